/* Stand-in for the absent com.fensanix.composite library: a composite was removed from a group (only the type is used here). */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEvent;

public class GroupRemoveCompositeEvent extends CompositeEvent {

	public GroupRemoveCompositeEvent(CompositeGroup source) {
		super(source);
	}
}
