/* Stand-in for the absent com.fensanix.graphics library: maps cursor keys to the cursors a host registers. */
package com.fensanix.graphics;

import java.util.HashMap;
import java.util.Map;

public class CursorRegistry {
	private final Map<Object, Object> cursors = new HashMap<>();

	public void put(Object key, Object cursor) {
		cursors.put(key, cursor);
	}

	/** The cursor registered under key, or null. */
	public Object get(Object key) {
		return cursors.get(key);
	}
}
