/* Stand-in for the absent com.fensanix.composite library: the static pool of geometry items by name. */
package com.fensanix.composite.geometry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeometryItemPool {

	private static final Map pool = new ConcurrentHashMap();

	private GeometryItemPool() {
	}

	/** The item pooled under the name, or null (also for a null name). */
	public static GeometryItem get(String name) {
		return name == null ? null : (GeometryItem) pool.get(name);
	}

	/** Pools the item under its name, replacing one of the same name. */
	public static void pool(GeometryItem item) {
		pool.put(item.getName(), item);
	}
}
