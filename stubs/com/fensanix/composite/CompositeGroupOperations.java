/* Stand-in for the absent com.fensanix.composite library: switches events of a group and everything inside it. */
package com.fensanix.composite;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class CompositeGroupOperations {
	/** The selection-change event bit, as CompositeViewOperations uses it. */
	private static final int SELECTION_EVENTS = 16;

	private CompositeGroupOperations() {
	}

	/** The group and all composites below it, parents first. */
	private static List<BaseComposite> tree(CompositeGroup group) {
		List<BaseComposite> all = new ArrayList<BaseComposite>();
		all.add(group);
		for (int i = 0; i < all.size(); i++)
			if (all.get(i) instanceof CompositeGroup)
				for (BaseCompositeIterator it = ((CompositeGroup) all.get(i)).getCompositeIterator(); it.hasNext();)
					all.add(it.next());
		return all;
	}

	/** Disables the attribute events of the group's tree; the map tells which had them on. */
	public static Map recursiveEventDisable_AttributesChanged(CompositeGroup group) {
		Map<BaseComposite, Boolean> states = new IdentityHashMap<BaseComposite, Boolean>();
		for (BaseComposite c : tree(group)) {
			states.put(c, c.areAttributableEventsEnabled());
			c.disableAttributableEvents();
		}
		return states;
	}

	public static void recursiveEventEnable_AttributesChanged(CompositeGroup group, Map states) {
		for (BaseComposite c : tree(group))
			if (Boolean.TRUE.equals(states.get(c)))
				c.enableAttributableEvents();
	}

	/** Enables selection-change events again in the group's tree where the map (of CompositeViewOperations) had them on. */
	public static void recursiveEventEnable_SelectionChange(CompositeGroup group, Map states) {
		for (BaseComposite c : tree(group))
			if (Boolean.TRUE.equals(states.get(c)))
				c.enableEvents(SELECTION_EVENTS);
	}
}
