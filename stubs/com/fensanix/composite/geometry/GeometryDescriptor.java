/* Stand-in for the absent com.fensanix.composite library: a named geometry: a type, an inner coordinate system, attributes and placed items. */
package com.fensanix.composite.geometry;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.AttributeSet;

import java.util.Iterator;

/**
 * Types: 0 node composite, 1 line, 2 group (subgraph), 3 table, 4 swim lane, 5 label.
 * The items (GeometryDescriptorItem) are placed in the coordinate system of the descriptor.
 */
public interface GeometryDescriptor {
	int getType();
	String getName();
	CoordinateSystem getCoordinateSystem();
	/** Attributes of the whole geometry (MinimumSize, FoldedGeometry, ...); may be null. */
	AttributeSet getAttributes();
	/** The GeometryDescriptorItems in order. */
	Iterator iteratorItems();
}
