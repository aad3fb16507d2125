/* Stand-in for the absent com.fensanix.composite library: a style item for a named part, looked up in the pool when used. */
package com.fensanix.composite.style;

public class DefaultStyleDescriptorItem implements StyleDescriptorItem {

	private final String name, itemName;

	/** The item is looked up in StyleItemPool under itemName when asked for, so it may be pooled later. */
	public DefaultStyleDescriptorItem(String name, String itemName) {
		this.name = name;
		this.itemName = itemName;
	}

	public String getName() {
		return name;
	}

	public StyleItem getItem() {
		return StyleItemPool.get(itemName);
	}
}
