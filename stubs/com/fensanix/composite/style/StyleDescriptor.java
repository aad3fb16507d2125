/* Stand-in for the absent com.fensanix.composite library: a named style: a type, attributes and items that style the parts of a composite. */
package com.fensanix.composite.style;

import com.fensanix.generic.attribute.AttributeSet;

import java.util.Iterator;

public interface StyleDescriptor {
	int getType();
	String getName();
	/** Attributes of the whole style (FoldedStyle, ...); may be null. */
	AttributeSet getAttributes();
	/** The StyleDescriptorItems in order. */
	Iterator iteratorItems();
}
