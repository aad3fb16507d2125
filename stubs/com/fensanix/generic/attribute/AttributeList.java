/* Stand-in for the absent com.fensanix.generic library: an ordered list of attributes in which names may repeat (the persistence form). */
package com.fensanix.generic.attribute;

import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Made by {@link AttributeFactory#newAttributeList}. */
public class AttributeList extends AbstractAttributeCollection {

	AttributeList() {
	}

	/** Refused if the list is immutable or the value of the attribute breaks its constraint. */
	public void add(Attribute attribute) throws IllegalAttributeException, ConstraintViolationException {
		if (frozen)
			throw new IllegalAttributeException("the attribute list is immutable");
		if (attribute.getConstraint() != null)
			attribute.getConstraint().check(attribute.getValue());
		attributes.add(attribute);
	}

	/** The attributes of that name, in order. */
	public Iterator get(String name) {
		return named(name).iterator();
	}

	/** Removes the attributes of that name and returns them, in order. */
	public Iterator remove(String name) {
		checkNotFrozen();
		List<Attribute> removed = named(name);
		attributes.removeAll(removed);
		return removed.iterator();
	}

	private List<Attribute> named(String name) {
		List<Attribute> result = new ArrayList<>();
		for (Attribute a : attributes)
			if (a.getName().equals(name))
				result.add(a);
		return result;
	}
}
