/* Stand-in for the absent com.fensanix.graphics library: draws primitives onto a device under a configuration. */
package com.fensanix.graphics.render;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;

public interface Renderer {
	RendererConfiguration getConfiguration();

	/** Draws one primitive of a composite onto the device; transform maps the composite's inner coordinates to the device. */
	void render(Primitive primitive, Device device, Transform2D transform);
}
