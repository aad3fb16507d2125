/* Stand-in for the absent com.fensanix.generic library: maps the elements of an array to their indices. */
package com.fensanix.generic.util;

import java.util.HashMap;
import java.util.Map;

public final class IndexMap {

	private IndexMap() {
	}

	/** A map from each element to its Integer index in the array. */
	public static Map buildMap(Object[] elements) {
		Map<Object, Integer> map = new HashMap<>(elements.length * 2 + 1);
		for (int i = 0; i < elements.length; i++) {
			map.put(elements[i], Integer.valueOf(i));
		}
		return map;
	}
}
