/* Stand-in for the absent com.fensanix.composite library: thrown by a vetoable listener to stop the operation an event announces. */
package com.fensanix.composite.event;

public class CompositeEventVetoException extends Exception {

	/** @param event the vetoed event */
	public CompositeEventVetoException(String message, CompositeEvent event) {
		super(message);
	}
}
