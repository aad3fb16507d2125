/* Stand-in for the absent com.fensanix.composite library: the callbacks of a composite group (fold state, size adjustment, child order). */
package com.fensanix.composite.event;

import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;

public interface CompositeGroupListener {
	/** Before the fold state changes: the group still has the state being left. */
	void groupFoldStatePreChange(GroupFoldStateChange change);
	void groupFoldStateChanged(GroupFoldStateChange change);
	void groupSizeAdjusted(GroupSizeAdjustmentEvent event);
	/** After children changed their place in the group's drawing order; ignored unless overridden. */
	default void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent event) {
	}
}
