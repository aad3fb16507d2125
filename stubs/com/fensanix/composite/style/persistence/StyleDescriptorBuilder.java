/* Stand-in for the absent com.fensanix.composite library: builds a style descriptor from its attribute list. */
package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.DefaultStyleDescriptor;
import com.fensanix.composite.style.DefaultStyleDescriptorItem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list holds Name, Type (a number), an optional Attributes set and Item lists in order, each
 * with Name (the styled part) and Item (the name of the pooled StyleItem).
 */
public class StyleDescriptorBuilder implements Builder {

	public Object build(AttributeList list) throws BuildException {
		List items = new ArrayList();
		for (Iterator it = list.get("Item"); it.hasNext();) {
			AttributeList item = (AttributeList) ((Attribute) it.next()).getValue();
			items.add(new DefaultStyleDescriptorItem((String) BuilderUtilities.getAttributeValue(item, "Name", String.class),
				(String) BuilderUtilities.getAttributeValue(item, "Item", String.class)));
		}
		return new DefaultStyleDescriptor(((Integer) BuilderUtilities.getAttributeValue(list, "Type", Integer.class)).intValue(),
			(String) BuilderUtilities.getAttributeValue(list, "Name", String.class), items,
			(AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(list, "Attributes", AttributeSet.class));
	}
}
