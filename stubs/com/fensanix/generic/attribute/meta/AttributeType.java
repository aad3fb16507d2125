/* Stand-in for the absent com.fensanix.generic library: the type of an attribute value, by name (e.g. "Integer"). */
package com.fensanix.generic.attribute.meta;

public final class AttributeType {

	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
