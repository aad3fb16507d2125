/* Stand-in for the absent com.fensanix.composite library: a mouse event on a composite (only the type is used here). */
package com.fensanix.composite.event.base;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.event.CompositeEvent;

public class BCMouseEvent extends CompositeEvent {

	public BCMouseEvent(BaseComposite source) {
		super(source);
	}
}
