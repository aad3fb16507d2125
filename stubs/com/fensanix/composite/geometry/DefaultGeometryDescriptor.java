/* Stand-in for the absent com.fensanix.composite library: a named geometry: type, coordinate system, items and attributes. */
package com.fensanix.composite.geometry;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultGeometryDescriptor implements GeometryDescriptor {

	private final int type;
	private final String name;
	private final CoordinateSystem coordinateSystem;
	private final List items;
	private final AttributeSet attributes;

	public DefaultGeometryDescriptor(int type, String name, CoordinateSystem coordinateSystem, List items) {
		this(type, name, coordinateSystem, items, null);
	}

	/** @param items GeometryDescriptorItems, copied */
	public DefaultGeometryDescriptor(int type, String name, CoordinateSystem coordinateSystem, List items, AttributeSet attributes) {
		this.type = type;
		this.name = name;
		this.coordinateSystem = coordinateSystem;
		this.items = Collections.unmodifiableList(new ArrayList(items));
		this.attributes = attributes;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}

	public Iterator iteratorItems() {
		return items.iterator();
	}
}
