/* Stand-in for the absent com.fensanix.composite library: asked before a composite line moves; may veto the move. */
package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineMoveEvent;

public interface VetoableCompositeLineListener {
	void vetoableCompositePreMoving(LineMoveEvent event) throws CompositeLineEventVetoException;
}
