/* Stand-in for the absent com.fensanix.generic library: the generators of custom attribute types, by type name. */
package com.fensanix.generic.attribute;

import java.util.HashMap;
import java.util.Map;

public final class CustomAttributeGeneratorRegistry {

	private static final Map<String, CustomAttributeGenerator> GENERATORS = new HashMap<>();

	private CustomAttributeGeneratorRegistry() {
	}

	public static synchronized boolean contains(String type) {
		return GENERATORS.containsKey(type);
	}

	public static synchronized CustomAttributeGenerator getGenerator(String type) {
		return GENERATORS.get(type);
	}
}
