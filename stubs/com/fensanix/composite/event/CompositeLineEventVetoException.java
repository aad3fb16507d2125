/* Stand-in for the absent com.fensanix.composite library: the veto of a line move. */
package com.fensanix.composite.event;

import com.fensanix.composite.event.line.LineMoveEvent;

public class CompositeLineEventVetoException extends CompositeEventVetoException {

	public CompositeLineEventVetoException(String message, LineMoveEvent event) {
		super(message, event);
	}
}
