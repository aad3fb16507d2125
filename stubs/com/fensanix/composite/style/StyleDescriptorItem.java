/* Stand-in for the absent com.fensanix.composite library: one item of a style: the pooled StyleItem for the part of the same name. */
package com.fensanix.composite.style;

public interface StyleDescriptorItem {
	/** The name of the styled part: the name of a geometry descriptor item. */
	String getName();
	/** The pooled StyleItem, or null if it is not pooled. */
	StyleItem getItem();
}
