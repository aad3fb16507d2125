/* Stand-in for the absent com.fensanix.composite library: the static pool of style items by name. */
package com.fensanix.composite.style;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StyleItemPool {

	private static final Map pool = new ConcurrentHashMap();

	private StyleItemPool() {
	}

	/** The item pooled under the name, or null (also for a null name). */
	public static StyleItem get(String name) {
		return name == null ? null : (StyleItem) pool.get(name);
	}

	/** Pools the item under its name, replacing one of the same name. */
	public static void pool(StyleItem item) {
		pool.put(item.getName(), item);
	}
}
