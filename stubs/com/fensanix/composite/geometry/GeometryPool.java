/* Stand-in for the absent com.fensanix.composite library: the static pool of geometry descriptors by name. */
package com.fensanix.composite.geometry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeometryPool {

	private static final Map pool = new ConcurrentHashMap();

	private GeometryPool() {
	}

	/** The descriptor pooled under the name, or null (also for a null name). */
	public static GeometryDescriptor get(String name) {
		return name == null ? null : (GeometryDescriptor) pool.get(name);
	}

	/** Pools the descriptor under its name, replacing one of the same name. */
	public static void pool(GeometryDescriptor descriptor) {
		pool.put(descriptor.getName(), descriptor);
	}
}
