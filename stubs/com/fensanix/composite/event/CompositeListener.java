/* Stand-in for the absent com.fensanix.composite library: the callbacks of a single composite (change, move, resize). */
package com.fensanix.composite.event;

import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;

public interface CompositeListener {
	void compositeChanged(ChangedEvent event);
	void compositePreMoving(MoveEvent event);
	void compositePostMoving(MoveEvent event);
	void compositePreResizing(ResizeEvent event);
	void compositePostResizing(ResizeEvent event);
}
