/* Stand-in for the absent com.fensanix.composite library: a VetoableEventMediatorListener that vetoes nothing; subclasses override what they need. */
package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.MoveEvent;

public class VetoableEventMediatorAdapter implements VetoableEventMediatorListener {

	public VetoableEventMediatorAdapter() {
	}

	public void vetoableCompositePreMoving(MoveEvent event) throws CompositeEventVetoException {
	}

	public void vetoableCompositePreMoving(LineMoveEvent event) throws CompositeLineEventVetoException {
	}
}
