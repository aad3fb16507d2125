/* Stand-in for the absent com.fensanix.composite library: a named style: type, items and attributes. */
package com.fensanix.composite.style;

import com.fensanix.generic.attribute.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultStyleDescriptor implements StyleDescriptor {

	private final int type;
	private final String name;
	private final List items;
	private final AttributeSet attributes;

	public DefaultStyleDescriptor(int type, String name, List items) {
		this(type, name, items, null);
	}

	/** @param items StyleDescriptorItems, copied */
	public DefaultStyleDescriptor(int type, String name, List items, AttributeSet attributes) {
		this.type = type;
		this.name = name;
		this.items = Collections.unmodifiableList(new ArrayList(items));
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

	public Iterator iteratorItems() {
		return items.iterator();
	}
}
