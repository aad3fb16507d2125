/* Stand-in for the absent com.fensanix.composite library: a composite was added to a group (only the type is used here). */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEvent;

public class GroupAddCompositeEvent extends CompositeEvent {

	public GroupAddCompositeEvent(CompositeGroup source) {
		super(source);
	}
}
