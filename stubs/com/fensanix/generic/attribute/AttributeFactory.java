/* Stand-in for the absent com.fensanix.generic library: makes attributes, attribute sets and lists, and immutable copies. */
package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

public class AttributeFactory {

	private static final AttributeFactory INSTANCE = new AttributeFactory();

	private AttributeFactory() {
	}

	public static AttributeFactory newInstance() {
		return INSTANCE;
	}

	public AttributeSet newAttributeSet() {
		return new AttributeSet();
	}

	public AttributeList newAttributeList() {
		return new AttributeList();
	}

	public Attribute newAttribute(String name, Object value)
			throws IllegalNameException, IllegalValueException, ConstraintViolationException {
		return newAttribute(name, value, null);
	}

	public Attribute newAttribute(String name, Object value, Constraint constraint)
			throws IllegalNameException, IllegalValueException, ConstraintViolationException {
		Attribute attribute = new Attribute(name, value);
		attribute.setConstraint(constraint);
		return attribute;
	}

	/** A copy that refuses new values; a nested collection is copied immutable too. */
	public Attribute immutableAttribute(Attribute attribute) {
		return (Attribute) copy(attribute);
	}

	/** A copy that refuses additions and removals, holding immutable copies of the attributes. */
	public AttributeSet immutableAttributeSet(AttributeSet set) {
		return (AttributeSet) copy(set);
	}

	private Object copy(Object original) {
		try {
			Object copy = original instanceof Attribute ? ((Attribute) original).clone() : ((AttributeSet) original).clone();
			freeze(copy);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void freeze(Object o) {
		if (o instanceof Attribute) {
			((Attribute) o).setMutable(false);
			freeze(((Attribute) o).getValue());
		} else if (o instanceof AbstractAttributeCollection) {
			AbstractAttributeCollection c = (AbstractAttributeCollection) o;
			c.frozen = true;
			for (Attribute a : c.attributes)
				freeze(a);
		}
	}
}
