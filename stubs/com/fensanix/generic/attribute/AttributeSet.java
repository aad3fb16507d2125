/* Stand-in for the absent com.fensanix.generic library: attributes with unique names, possibly nested, found by colon paths. */
package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.Iterator;

/** Keeps the order of addition. Made by {@link AttributeFactory#newAttributeSet}. */
public class AttributeSet extends AbstractAttributeCollection {

	/** Separates the names of a path through nested sets, e.g. "Custom:a:b". */
	public static final String SEPARATOR = ":";

	AttributeSet() {
	}

	/** Refused if the name is taken, the set is immutable, or the value of the attribute breaks its constraint. */
	public void add(Attribute attribute) throws IllegalAttributeException, ConstraintViolationException {
		if (frozen)
			throw new IllegalAttributeException("the attribute set is immutable");
		if (get(attribute.getName()) != null)
			throw new IllegalAttributeException("the set has an attribute named \"" + attribute.getName() + "\" already");
		if (attribute.getConstraint() != null)
			attribute.getConstraint().check(attribute.getValue());
		attributes.add(attribute);
	}

	/** The attribute of that name in this set (not nested), or null. */
	public Attribute get(String name) {
		for (Attribute a : attributes)
			if (a.getName().equals(name))
				return a;
		return null;
	}

	/** Removes the attribute of that name from this set and returns it, or null. */
	public Attribute remove(String name) {
		checkNotFrozen();
		Attribute a = get(name);
		if (a != null)
			attributes.remove(a);
		return a;
	}

	/** The attributes at a colon path ("a:b:c", "*" matches any one name); a malformed path throws. */
	public Iterator find(String path) throws VisitException {
		return findAll(path).iterator();
	}

	/**
	 * A new set: a copy of this one into which the attributes of other are merged. A name only in other is added
	 * (as a copy); where both hold sets they are merged recursively, otherwise the value of other replaces ours.
	 */
	public AttributeSet merge(AttributeSet other) throws AttributeException, ConstraintViolationException {
		AttributeSet result;
		try {
			result = (AttributeSet) clone();
			for (Attribute theirs : other.attributes) {
				Attribute ours = result.get(theirs.getName());
				if (ours == null)
					result.add((Attribute) theirs.clone());
				else if (ours.getValue() instanceof AttributeSet && theirs.getValue() instanceof AttributeSet)
					ours.setValue(((AttributeSet) ours.getValue()).merge((AttributeSet) theirs.getValue()));
				else
					ours.setValue(theirs.cloneValue());
			}
		} catch (CloneNotSupportedException e) {
			throw new IllegalAttributeException("cannot copy for merge: " + e.getMessage());
		}
		return result;
	}
}
