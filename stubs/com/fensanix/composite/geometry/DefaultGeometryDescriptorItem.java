/* Stand-in for the absent com.fensanix.composite library: a placement of a pooled geometry item, looked up by name when used. */
package com.fensanix.composite.geometry;

import com.fensanix.generic.attribute.AttributeSet;

public class DefaultGeometryDescriptorItem implements GeometryDescriptorItem {

	private final String name, itemName;
	private final GeometryItemCoordinates coordinates;
	private final AttributeSet attributes;

	/** The item is looked up in GeometryItemPool under itemName when asked for, so it may be pooled later. */
	public DefaultGeometryDescriptorItem(String name, String itemName, GeometryItemCoordinates coordinates, AttributeSet attributes) {
		this.name = name;
		this.itemName = itemName;
		this.coordinates = coordinates;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	/** -1 when the item is not pooled. */
	public int getType() {
		GeometryItem item = getItem();
		return item == null ? -1 : item.getType();
	}

	public GeometryItem getItem() {
		return GeometryItemPool.get(itemName);
	}

	public GeometryItemCoordinates getCoordinates() {
		return coordinates;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}

	public boolean hasHints() {
		return attributes != null && attributes.size() > 0;
	}

	public AttributeSet getHints() {
		return attributes;
	}
}
