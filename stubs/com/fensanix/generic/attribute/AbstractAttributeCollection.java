/* Stand-in for the absent com.fensanix.generic library: the ordered storage, path lookup, visit and deep clone shared by AttributeSet and AttributeList. */
package com.fensanix.generic.attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

abstract class AbstractAttributeCollection implements AttributeCollection {

	ArrayList<Attribute> attributes = new ArrayList<>();
	/** Set by {@link AttributeFactory#immutableAttributeSet}: no more additions or removals. */
	boolean frozen;

	public int size() {
		return attributes.size();
	}

	public Iterator iterator() {
		return Collections.unmodifiableList(attributes).iterator();
	}

	public void clear() {
		checkNotFrozen();
		attributes.clear();
	}

	void checkNotFrozen() {
		if (frozen)
			throw new UnsupportedOperationException("the attribute collection is immutable");
	}

	/**
	 * The attributes at a colon path such as "Nodes:layout context"; a segment "*" matches any name. Every segment
	 * but the last must name attributes holding collections.
	 */
	List<Attribute> findAll(String path) throws VisitException {
		if (path == null)
			throw new VisitException("no path given");
		String[] segments = path.split(AttributeSet.SEPARATOR, -1);
		List<AttributeCollection> level = List.of(this);
		List<Attribute> found = new ArrayList<>();
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].length() == 0)
				throw new VisitException("empty segment in attribute path \"" + path + "\"");
			List<AttributeCollection> next = new ArrayList<>();
			found.clear();
			for (AttributeCollection c : level)
				for (Attribute a : ((AbstractAttributeCollection) c).attributes)
					if (segments[i].equals("*") || segments[i].equals(a.getName())) {
						found.add(a);
						if (a.getValue() instanceof AbstractAttributeCollection)
							next.add((AttributeCollection) a.getValue());
					}
			level = next;
		}
		return found;
	}

	/** As find, but a malformed path gives no match. */
	public Iterator findNoThrow(String path) {
		try {
			return findAll(path).iterator();
		} catch (VisitException e) {
			return Collections.emptyIterator();
		}
	}

	public void visit(AttributeCollectionVisitor visitor) throws VisitException {
		visitor.beginVisit();
		walk(visitor, 0, "");
		visitor.endVisit();
	}

	private void walk(AttributeCollectionVisitor visitor, int level, String path) throws VisitException {
		for (Attribute a : new ArrayList<>(attributes)) {
			if (!visitor.acceptFilter(a, level, path))
				continue;
			visitor.enterAttribute(a, level, path);
			if (a.getValue() instanceof AbstractAttributeCollection) {
				AbstractAttributeCollection c = (AbstractAttributeCollection) a.getValue();
				String inner = path.length() == 0 ? a.getName() : path + AttributeSet.SEPARATOR + a.getName();
				visitor.enterAttributeCollection(c, level + 1, inner);
				c.walk(visitor, level + 1, inner);
				visitor.leaveAttributeCollection(c, level + 1, inner);
			}
			visitor.leaveAttribute(a, level, path);
		}
	}

	/** A deep, modifiable copy. */
	public Object clone() throws CloneNotSupportedException {
		AbstractAttributeCollection copy = (AbstractAttributeCollection) super.clone();
		copy.frozen = false;
		copy.attributes = new ArrayList<>(attributes.size());
		for (Attribute a : attributes)
			copy.attributes.add((Attribute) a.clone());
		return copy;
	}
}
