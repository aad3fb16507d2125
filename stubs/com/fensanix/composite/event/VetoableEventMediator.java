/* Stand-in for the absent com.fensanix.composite library: asks the registered vetoable mediator listeners before a composite of a view moves. */
package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.MoveEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A view owns one and registers it with each composite it holds (registerVetoableEventMediator).
 * Listeners are asked in registration order; the first veto propagates to the composite, which then
 * leaves the operation undone.
 */
public class VetoableEventMediator implements VetoableEventMediatorListener {

	private final List<VetoableEventMediatorListener> listeners = new ArrayList<VetoableEventMediatorListener>();

	public void addVetoableEventMediatorListener(VetoableEventMediatorListener listener) {
		listeners.add(listener);
	}

	public void removeVetoableEventMediatorListener(VetoableEventMediatorListener listener) {
		listeners.remove(listener);
	}

	public void vetoableCompositePreMoving(MoveEvent event) throws CompositeEventVetoException {
		for (VetoableEventMediatorListener l : new ArrayList<VetoableEventMediatorListener>(listeners))
			l.vetoableCompositePreMoving(event);
	}

	public void vetoableCompositePreMoving(LineMoveEvent event) throws CompositeLineEventVetoException {
		for (VetoableEventMediatorListener l : new ArrayList<VetoableEventMediatorListener>(listeners))
			l.vetoableCompositePreMoving(event);
	}
}
