/* Stand-in for the absent com.fensanix.composite library: fired after a composite changed otherwise than by a move or resize. */
package com.fensanix.composite.event.single;

import com.fensanix.composite.Composite;
import com.fensanix.composite.event.CompositeEvent;

public class ChangedEvent extends CompositeEvent {

	public ChangedEvent(Composite composite) {
		super(composite);
	}
}
