/* Stand-in for the absent com.fensanix.graphics library: typed access to renderer settings ("anti_aliasing", "stroke_zoom", "suppress_selection_marker", ...). */
package com.fensanix.graphics.render;

public final class RendererConfigurationUtil {
	private RendererConfigurationUtil() {
	}

	/** The boolean stored under key; false when none is. */
	public static boolean getBoolean(RendererConfiguration config, String key) {
		return Boolean.TRUE.equals(config.values.get(key));
	}

	public static void setBoolean(RendererConfiguration config, String key, boolean value) {
		config.values.put(key, value);
	}
}
