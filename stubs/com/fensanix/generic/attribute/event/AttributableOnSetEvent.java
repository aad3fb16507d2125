/* Stand-in for the absent com.fensanix.generic library: the changed attributes of an AttributableOnSet, table-like and as a tree, with old values by path. */
package com.fensanix.generic.attribute.event;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.AttributeSet;

import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Map;

/** Any of the sets and maps may be null. The old-value maps are keyed by colon path. */
public class AttributableOnSetEvent extends EventObject {

	private final AttributeSet changed;
	private final AttributeSet changedTree;
	private final Map oldValues;
	private final Map oldValuesTree;

	public AttributableOnSetEvent(int id, AttributableOnSet source, AttributeSet changed, AttributeSet changedTree,
			Map oldValues, Map oldValuesTree) {
		super(source);
		this.changed = changed;
		this.changedTree = changedTree;
		this.oldValues = oldValues;
		this.oldValuesTree = oldValuesTree;
	}

	public AttributableOnSet getAttributableOnSet() {
		return (AttributableOnSet) getSource();
	}

	public AttributeSet getChangedAttributes() {
		return changed;
	}

	public AttributeSet getChangedAttributesTree() {
		return changedTree;
	}

	public boolean hasOldValues() {
		return oldValues != null && !oldValues.isEmpty();
	}

	public boolean hasOldValuesTree() {
		return oldValuesTree != null && !oldValuesTree.isEmpty();
	}

	/** The paths that have an old value. */
	public Iterator iteratorOldValues() {
		return oldValues == null ? Collections.emptyIterator() : oldValues.keySet().iterator();
	}

	public Iterator iteratorOldValuesTree() {
		return oldValuesTree == null ? Collections.emptyIterator() : oldValuesTree.keySet().iterator();
	}

	public Object getOldValue(String path) {
		return oldValues == null ? null : oldValues.get(path);
	}

	public Object getOldValueTree(String path) {
		return oldValuesTree == null ? null : oldValuesTree.get(path);
	}
}
