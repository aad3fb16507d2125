/* Stand-in for the absent com.fensanix.generic library: a named value with an optional constraint and a mutable flag. */
package com.fensanix.generic.attribute;

import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * The value may not be null; a value that is an {@link AttributeCollection} nests a collection under this name.
 * Cloning copies nested collections too.
 */
public class Attribute implements Cloneable {

	private final String name;
	private Object value;
	private Constraint constraint;
	private boolean mutable = true;

	/** The name must be non-empty and free of {@link AttributeSet#SEPARATOR}. */
	protected Attribute(String name, Object value) throws IllegalNameException, IllegalValueException {
		if (name == null || name.length() == 0 || name.indexOf(AttributeSet.SEPARATOR) >= 0)
			throw new IllegalNameException("illegal attribute name: \"" + name + "\"");
		if (value == null)
			throw new IllegalValueException("attribute \"" + name + "\" cannot hold null");
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/** Refused for an immutable attribute, a null value or a value that breaks the constraint. */
	public void setValue(Object value) throws IllegalValueException, ConstraintViolationException {
		if (!mutable)
			throw new IllegalValueException("attribute \"" + name + "\" is immutable");
		if (value == null)
			throw new IllegalValueException("attribute \"" + name + "\" cannot hold null");
		if (constraint != null)
			constraint.check(value);
		this.value = value;
	}

	public Constraint getConstraint() {
		return constraint;
	}

	/** The current value must satisfy the new constraint; null removes the constraint. */
	public void setConstraint(Constraint constraint) throws ConstraintViolationException {
		if (constraint != null)
			constraint.check(value);
		this.constraint = constraint;
	}

	public boolean isMutable() {
		return mutable;
	}

	public void setMutable(boolean mutable) {
		this.mutable = mutable;
	}

	/** The type of the current value, named after its class (e.g. "Integer", "AttributeSet"). */
	public AttributeType getType() {
		return new AttributeType(value.getClass().getSimpleName());
	}

	/** A copy of the value: nested collections are cloned, other values are shared. */
	public Object cloneValue() throws CloneNotSupportedException {
		return value instanceof AttributeCollection ? ((AttributeCollection) value).clone() : value;
	}

	public Object clone() throws CloneNotSupportedException {
		Attribute copy = (Attribute) super.clone();
		copy.value = cloneValue();
		return copy;
	}

	public String toString() {
		return name + "=" + value;
	}
}
