/* Stand-in for the absent com.fensanix.composite library: asked before a composite moves; may veto the move. */
package com.fensanix.composite.event;

import com.fensanix.composite.event.single.MoveEvent;

public interface VetoableCompositeListener {
	void vetoableCompositePreMoving(MoveEvent event) throws CompositeEventVetoException;
}
