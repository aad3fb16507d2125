/* Stand-in for the absent com.fensanix.composite library: fired after composites changed their place in the drawing order of a composite group. */
package com.fensanix.composite.event.group;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.event.CompositeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries the moved composites and, for each, its precursor before and after the change: the child
 * just before it in the container's drawing order (null when it is first).
 */
public class GroupCompositeOrderChangeEvent extends CompositeEvent {

	private final List composites;
	private final Map precursorsOld;
	private final Map precursorsNew;

	public GroupCompositeOrderChangeEvent(CompositeGroup container, List composites, Map precursorsOld, Map precursorsNew) {
		super(container);
		this.composites = new ArrayList(composites);
		this.precursorsOld = new HashMap(precursorsOld);
		this.precursorsNew = new HashMap(precursorsNew);
	}

	public CompositeGroup getCompositeGroup() {
		return (CompositeGroup) getSource();
	}

	/** The composites whose place changed. */
	public List getComposites() {
		return composites;
	}

	public BaseComposite getPrecursorOld(BaseComposite composite) {
		return (BaseComposite) precursorsOld.get(composite);
	}

	public BaseComposite getPrecursorNew(BaseComposite composite) {
		return (BaseComposite) precursorsNew.get(composite);
	}
}
