/* Stand-in for the absent com.fensanix.composite library: the base of the events fired after composites changed their place in a container's drawing order. */
package com.fensanix.composite.event;

import com.fensanix.composite.BaseComposite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries the moved composites and, for each, its precursor before and after the change: the child
 * just before it in the container's drawing order (null when it is first).
 */
public abstract class CompositeOrderChangeEvent extends CompositeEvent {

	private final List composites;
	private final Map precursorsOld;
	private final Map precursorsNew;

	protected CompositeOrderChangeEvent(Object container, List composites, Map precursorsOld, Map precursorsNew) {
		super(container);
		this.composites = new ArrayList(composites);
		this.precursorsOld = new HashMap(precursorsOld);
		this.precursorsNew = new HashMap(precursorsNew);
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
