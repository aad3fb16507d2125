/* Stand-in for the absent com.fensanix.composite library: builds a geometry descriptor from its attribute list. */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.geometry.DefaultGeometryDescriptor;
import com.fensanix.composite.geometry.DefaultGeometryDescriptorItem;
import com.fensanix.composite.geometry.DefaultGeometryItemCoordinates;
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
 * The list holds Name, Type (a number, see GeometryDescriptor), an optional CoordinateSystem
 * description ("x=Lin[min=0.0;max=200.0],y=Lin[min=0.0;max=200.0]"), an optional Attributes set
 * and Item lists in order. An Item holds Name, Item (the name of the pooled GeometryItem), X and Y
 * (the point components, "0,200") and an optional Attributes set.
 */
public class GeometryDescriptorBuilder implements Builder {

	public Object build(AttributeList list) throws BuildException {
		String name = (String) BuilderUtilities.getAttributeValue(list, "Name", String.class);
		String cs = (String) BuilderUtilities.getAttributeValueMayBeNull(list, "CoordinateSystem", String.class);
		CoordinateSystem coordinateSystem = null;
		try {
			if (cs != null)
				coordinateSystem = CoordinateSystemPool.parse(cs);
		}
		catch (CoordinateSystemParseException e) {
			throw new BuildException("geometry \"" + name + "\": " + e.getMessage());
		}
		List items = new ArrayList();
		for (Iterator it = list.get("Item"); it.hasNext();) {
			AttributeList item = (AttributeList) ((Attribute) it.next()).getValue();
			try {
				items.add(new DefaultGeometryDescriptorItem(
					(String) BuilderUtilities.getAttributeValue(item, "Name", String.class),
					(String) BuilderUtilities.getAttributeValue(item, "Item", String.class),
					new DefaultGeometryItemCoordinates(
						GeometryPersistenceUtilities.getIntegers((String) BuilderUtilities.getAttributeValue(item, "X", String.class)),
						GeometryPersistenceUtilities.getIntegers((String) BuilderUtilities.getAttributeValue(item, "Y", String.class))),
					(AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(item, "Attributes", AttributeSet.class)));
			}
			catch (NumberFormatException e) {
				throw new BuildException("geometry \"" + name + "\": bad coordinates " + e.getMessage());
			}
		}
		return new DefaultGeometryDescriptor(
			((Integer) BuilderUtilities.getAttributeValue(list, "Type", Integer.class)).intValue(), name, coordinateSystem, items,
			(AttributeSet) BuilderUtilities.getAttributeValueMayBeNull(list, "Attributes", AttributeSet.class));
	}
}
