/* Stand-in for the absent com.fensanix.composite library: hands the events of all composites of a view on to the registered mediator listeners. */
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A view owns one; it registers it with each composite it holds (registerEventMediator), and the
 * composites call it like any of their listeners. Listeners are called in registration order, on a
 * copy of the list, so a listener may add or remove listeners while an event is dispatched.
 */
public class EventMediator implements EventMediatorListener {

	private final List<EventMediatorListener> listeners = new ArrayList<EventMediatorListener>();

	public void addEventMediatorListener(EventMediatorListener listener) {
		listeners.add(listener);
	}

	public void removeEventMediatorListener(EventMediatorListener listener) {
		listeners.remove(listener);
	}

	private void fire(Consumer<EventMediatorListener> call) {
		for (EventMediatorListener l : new ArrayList<EventMediatorListener>(listeners))
			call.accept(l);
	}

	public void attributesChanged(AttributableOnSetEvent event) { fire(l -> l.attributesChanged(event)); }
	public void compositeChanged(ChangedEvent event) { fire(l -> l.compositeChanged(event)); }
	public void compositePreMoving(MoveEvent event) { fire(l -> l.compositePreMoving(event)); }
	public void compositePostMoving(MoveEvent event) { fire(l -> l.compositePostMoving(event)); }
	public void compositePreResizing(ResizeEvent event) { fire(l -> l.compositePreResizing(event)); }
	public void compositePostResizing(ResizeEvent event) { fire(l -> l.compositePostResizing(event)); }
	public void compositePreMoving(LineMoveEvent event) { fire(l -> l.compositePreMoving(event)); }
	public void compositePostMoving(LineMoveEvent event) { fire(l -> l.compositePostMoving(event)); }
	public void compositePreManipulating(LineManipulationEvent event) { fire(l -> l.compositePreManipulating(event)); }
	public void compositePostManipulating(LineManipulationEvent event) { fire(l -> l.compositePostManipulating(event)); }
	public void groupFoldStatePreChange(GroupFoldStateChange change) { fire(l -> l.groupFoldStatePreChange(change)); }
	public void groupFoldStateChanged(GroupFoldStateChange change) { fire(l -> l.groupFoldStateChanged(change)); }
	public void groupSizeAdjusted(GroupSizeAdjustmentEvent event) { fire(l -> l.groupSizeAdjusted(event)); }
	public void groupCompositeOrderChanged(com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent event) { fire(l -> l.groupCompositeOrderChanged(event)); }
	public void viewScrolled(ViewScrolledEvent event) { fire(l -> l.viewScrolled(event)); }
	public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent event) { fire(l -> l.viewCompositeOrderChanged(event)); }
}
