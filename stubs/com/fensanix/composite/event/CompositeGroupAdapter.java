/* Stand-in for the absent com.fensanix.composite library: a CompositeGroupListener that ignores every event; subclasses override what they need. */
package com.fensanix.composite.event;

import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;

public class CompositeGroupAdapter implements CompositeGroupListener {

	public void groupFoldStatePreChange(GroupFoldStateChange change) {
	}

	public void groupFoldStateChanged(GroupFoldStateChange change) {
	}

	public void groupSizeAdjusted(GroupSizeAdjustmentEvent event) {
	}
}
