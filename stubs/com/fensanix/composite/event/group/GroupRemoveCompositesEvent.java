/* Stand-in for the absent com.fensanix.composite library: composites were removed from a group (only the type is used here). */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEvent;

public class GroupRemoveCompositesEvent extends CompositeEvent {

	public GroupRemoveCompositesEvent(CompositeGroup source) {
		super(source);
	}
}
