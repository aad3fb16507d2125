/* Stand-in for the absent com.fensanix.composite library: fired after composites changed their place in the drawing order of a composite group. */
package com.fensanix.composite.event.group;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeOrderChangeEvent;

import java.util.List;
import java.util.Map;

public class GroupCompositeOrderChangeEvent extends CompositeOrderChangeEvent {

	public GroupCompositeOrderChangeEvent(CompositeGroup container, List composites, Map precursorsOld, Map precursorsNew) {
		super(container, composites, precursorsOld, precursorsNew);
	}

	public CompositeGroup getCompositeGroup() {
		return (CompositeGroup) getSource();
	}
}
