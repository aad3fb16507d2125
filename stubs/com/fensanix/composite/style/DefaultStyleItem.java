/* Stand-in for the absent com.fensanix.composite library: a named style item of a type with format attributes. */
package com.fensanix.composite.style;

import com.fensanix.generic.attribute.AttributeSet;

public class DefaultStyleItem implements StyleItem {

	private final String name;
	private final AttributeSet attributes;

	public DefaultStyleItem(int type, String name, AttributeSet attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}
}
