/* Stand-in for the absent com.fensanix.graphics library: the named settings of a renderer. */
package com.fensanix.graphics.render;

import java.util.HashMap;
import java.util.Map;

public class RendererConfiguration {
	final Map<String, Object> values = new HashMap<>();
}
