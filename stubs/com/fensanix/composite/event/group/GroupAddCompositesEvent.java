/* Stand-in for the absent com.fensanix.composite library: composites were added to a group (only the type is used here). */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEvent;

public class GroupAddCompositesEvent extends CompositeEvent {

	public GroupAddCompositesEvent(CompositeGroup source) {
		super(source);
	}
}
