/* Stand-in for the absent com.fensanix.composite library: the selection inside a group changed (only the type is used here). */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEvent;

public class GroupSelectionChangeEvent extends CompositeEvent {

	public GroupSelectionChangeEvent(CompositeGroup source) {
		super(source);
	}
}
