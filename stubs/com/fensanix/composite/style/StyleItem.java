/* Stand-in for the absent com.fensanix.composite library: a pooled, named set of formats (Border, Fill, Line, Font, markers). */
package com.fensanix.composite.style;

import com.fensanix.generic.attribute.AttributeSet;

/**
 * Types: 1 line, 2 area, 3 text. The attributes hold format objects of com.fensanix.graphics:
 * "Border" and "Line" a StrokeFormat, "Fill" a PaintFormat, "Font" a FontFormat, "MarkerBegin" and
 * "MarkerEnd" a MarkerFormat.
 */
public interface StyleItem {
	String getName();
	AttributeSet getAttributes();
}
