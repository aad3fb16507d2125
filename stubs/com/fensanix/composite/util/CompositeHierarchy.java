/* Stand-in for the absent com.fensanix.composite library: a list of hierarchy paths, one per composite (e.g. the selection of a view). */
package com.fensanix.composite.util;

import com.fensanix.composite.BaseComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class CompositeHierarchy {

	private final List<CompositeHierarchyPath> paths;

	/** @param paths CompositeHierarchyPath elements, in order */
	public CompositeHierarchy(List paths) {
		this.paths = new ArrayList<CompositeHierarchyPath>(paths);
	}

	public int size() {
		return paths.size();
	}

	public CompositeHierarchyPath getHierarchyPathAt(int i) {
		return paths.get(i);
	}

	public CompositeHierarchyIterator iterator() {
		return new CompositeHierarchyIterator(paths.iterator());
	}

	/** The path that ends at the composite, or null. */
	public CompositeHierarchyPath findHierarchyPath(BaseComposite composite) {
		for (CompositeHierarchyPath p : paths)
			if (p.getLastPathComposite() == composite)
				return p;
		return null;
	}

	/** Removes the paths of composites that lie inside another composite of this hierarchy; returns this. */
	public CompositeHierarchy eliminateChildren() {
		Set<Object> ends = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		for (CompositeHierarchyPath p : paths)
			ends.add(p.getLastPathComposite());
		paths.removeIf(p -> {
			for (Object container : p.getBaseCompositeContainerArray())
				if (ends.contains(container))
					return true;
			return false;
		});
		return this;
	}
}
