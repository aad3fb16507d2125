/* Stand-in for the absent com.fensanix.composite library: the base of the events that composites and views fire. */
package com.fensanix.composite.event;

import java.util.EventObject;

/** The source is the composite or view the event is about (the proxy, where one wraps it). */
public abstract class CompositeEvent extends EventObject {

	protected CompositeEvent(Object source) {
		super(source);
	}
}
