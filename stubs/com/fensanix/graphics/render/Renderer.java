/* Stand-in for the absent com.fensanix.graphics library: draws primitives onto a device under a configuration. */
package com.fensanix.graphics.render;

public interface Renderer {
	RendererConfiguration getConfiguration();
}
