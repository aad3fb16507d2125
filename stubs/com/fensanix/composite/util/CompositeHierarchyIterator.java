/* Stand-in for the absent com.fensanix.composite library: iterates over the paths of a CompositeHierarchy. */
package com.fensanix.composite.util;

import java.util.Iterator;

public class CompositeHierarchyIterator {

	private final Iterator<CompositeHierarchyPath> paths;

	CompositeHierarchyIterator(Iterator<CompositeHierarchyPath> paths) {
		this.paths = paths;
	}

	public boolean hasNext() {
		return paths.hasNext();
	}

	public CompositeHierarchyPath next() {
		return paths.next();
	}
}
