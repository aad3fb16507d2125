/* Stand-in for the absent com.fensanix.composite library: the static pool of style descriptors by name. */
package com.fensanix.composite.style;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StylePool {

	private static final Map pool = new ConcurrentHashMap();

	private StylePool() {
	}

	/** The descriptor pooled under the name, or null (also for a null name). */
	public static StyleDescriptor get(String name) {
		return name == null ? null : (StyleDescriptor) pool.get(name);
	}

	/** Pools the descriptor under its name, replacing one of the same name. */
	public static void pool(StyleDescriptor descriptor) {
		pool.put(descriptor.getName(), descriptor);
	}
}
