/* Stand-in for the absent com.fensanix.composite library: fired before and after the fold state of a composite group changes (the group holds the state). */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEvent;

public class GroupFoldStateChange extends CompositeEvent {

	public GroupFoldStateChange(CompositeGroup group) {
		super(group);
	}

	public CompositeGroup getCompositeGroup() {
		return (CompositeGroup) getSource();
	}
}
