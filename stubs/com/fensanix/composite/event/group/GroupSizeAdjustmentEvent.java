/* Stand-in for the absent com.fensanix.composite library: fired after a composite group adjusted its size to its children, with its states before and after. */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.event.CompositeEvent;

public class GroupSizeAdjustmentEvent extends CompositeEvent {

	private final CompositeGroupState stateOld;
	private final CompositeGroupState stateCurrent;

	public GroupSizeAdjustmentEvent(CompositeGroup group, CompositeGroupState stateOld, CompositeGroupState stateCurrent) {
		super(group);
		this.stateOld = stateOld;
		this.stateCurrent = stateCurrent;
	}

	public CompositeGroup getCompositeGroup() {
		return (CompositeGroup) getSource();
	}

	public CompositeGroupState getStateOld() {
		return stateOld;
	}

	public CompositeGroupState getStateCurrent() {
		return stateCurrent;
	}
}
