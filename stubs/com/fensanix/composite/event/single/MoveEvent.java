/* Stand-in for the absent com.fensanix.composite library: fired before and after a composite is moved (pre/post pair around one change of its box). */
package com.fensanix.composite.event.single;

import com.fensanix.composite.Composite;
import com.fensanix.composite.event.CompositeEvent;

public class MoveEvent extends CompositeEvent {

	public MoveEvent(Composite composite) {
		super(composite);
	}

	public Composite getComposite() {
		return (Composite) getSource();
	}
}
