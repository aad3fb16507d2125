/* Stand-in for the absent com.fensanix.composite library: an EventMediatorListener that ignores every event; subclasses override what they need. */
package com.fensanix.composite.event;

import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;

public class EventMediatorAdapter implements EventMediatorListener {

	public EventMediatorAdapter() {
	}

	public void attributesChanged(AttributableOnSetEvent event) {
	}

	public void compositeChanged(ChangedEvent event) {
	}

	public void compositePreMoving(MoveEvent event) {
	}

	public void compositePostMoving(MoveEvent event) {
	}

	public void compositePreResizing(ResizeEvent event) {
	}

	public void compositePostResizing(ResizeEvent event) {
	}

	public void compositePreMoving(LineMoveEvent event) {
	}

	public void compositePostMoving(LineMoveEvent event) {
	}

	public void compositePreManipulating(LineManipulationEvent event) {
	}

	public void compositePostManipulating(LineManipulationEvent event) {
	}

	public void groupFoldStatePreChange(GroupFoldStateChange change) {
	}

	public void groupFoldStateChanged(GroupFoldStateChange change) {
	}

	public void groupSizeAdjusted(GroupSizeAdjustmentEvent event) {
	}

	public void viewScrolled(ViewScrolledEvent event) {
	}

	public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent event) {
	}
}
