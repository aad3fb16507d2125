/* Stand-in for the absent com.fensanix.composite library: the callbacks of a composite line (move, point manipulation). */
package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;

public interface CompositeLineListener {
	void compositePreMoving(LineMoveEvent event);
	void compositePostMoving(LineMoveEvent event);
	void compositePreManipulating(LineManipulationEvent event);
	void compositePostManipulating(LineManipulationEvent event);
}
