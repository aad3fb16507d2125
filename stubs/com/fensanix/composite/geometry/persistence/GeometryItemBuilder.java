/* Stand-in for the absent com.fensanix.composite library: builds a geometry item from its attribute list. */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.geometry.DefaultGeometryItem;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;

/**
 * The list holds Name, Type (a name registered with GeometryService.registerItem, such as
 * "Rectangle" or "Port", or the number) and an optional Attributes set.
 */
public class GeometryItemBuilder implements Builder {

	public Object build(AttributeList list) throws BuildException {
		String name = (String) BuilderUtilities.getAttributeValue(list, "Name", String.class);
		Object type = BuilderUtilities.getAttributeValue(list, "Type", null);
		int itemType = type instanceof Integer ? ((Integer) type).intValue() : GeometryService.getItemType(type.toString());
		if (itemType < 0) {
			try {
				itemType = Integer.parseInt(type.toString().trim());
			}
			catch (NumberFormatException e) {
				throw new BuildException("unknown geometry item type \"" + type + "\" of item \"" + name + "\"");
			}
		}
		return new DefaultGeometryItem(itemType, name,
			(AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(list, "Attributes", AttributeSet.class));
	}
}
