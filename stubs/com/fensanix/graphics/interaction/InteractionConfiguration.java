/* Stand-in for the absent com.fensanix.graphics library: process-wide interaction settings by key. */
package com.fensanix.graphics.interaction;

import java.util.HashMap;
import java.util.Map;

public final class InteractionConfiguration {
	private static final Map<String, Object> SETTINGS = new HashMap<>();

	private InteractionConfiguration() {
	}

	public static synchronized void put(String key, Object value) {
		SETTINGS.put(key, value);
	}

	/** The value stored under key, or null. */
	public static synchronized Object get(String key) {
		return SETTINGS.get(key);
	}
}
