/* Stand-in for the absent com.fensanix.composite library: one placed item of a geometry: a pooled GeometryItem at coordinates, with attributes. */
package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.AttributeSet;

public interface GeometryDescriptorItem {
	/** The name of the placed item, e.g. "Background"; style items of the same name style it. */
	String getName();
	/** The type of the referenced GeometryItem. */
	int getType();
	/** The pooled GeometryItem this item places, or null if it is not pooled. */
	GeometryItem getItem();
	GeometryItemCoordinates getCoordinates();
	/** Attributes of this placement (Source, Target, Rule, location adjustment hints...); may be null. */
	AttributeSet getAttributes();
	boolean hasHints();
	/** The placement attributes as hints for the object made from the item. */
	AttributeSet getHints();
}
