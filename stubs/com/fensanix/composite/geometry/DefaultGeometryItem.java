/* Stand-in for the absent com.fensanix.composite library: a named geometry item of a type with attributes. */
package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.AttributeSet;

public class DefaultGeometryItem implements GeometryItem {

	private final int type;
	private final String name;
	private final AttributeSet attributes;

	public DefaultGeometryItem(int type, String name, AttributeSet attributes) {
		this.type = type;
		this.name = name;
		this.attributes = attributes;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}
}
