/* Stand-in for the absent com.fensanix.composite library: a pooled, named kind of geometry element (rectangle, port, element...) with attributes. */
package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.AttributeSet;

/** Types: 1 rectangle, 2 text, 5 element (a pooled element placed in a group); others are registered by GeometryService.registerItem. */
public interface GeometryItem {
	int getType();
	String getName();
	AttributeSet getAttributes();
}
