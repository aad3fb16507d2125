/* Stand-in for the absent com.fensanix.graphics library: the standard renderer; here it only keeps its configuration and draws nothing. */
package com.fensanix.graphics.render;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;

public class DefaultRenderer implements Renderer {
	private final RendererConfiguration configuration = new RendererConfiguration();

	public DefaultRenderer() {
		RendererConfigurationUtil.setBoolean(configuration, "anti_aliasing", true);
		RendererConfigurationUtil.setBoolean(configuration, "stroke_zoom", false);
		RendererConfigurationUtil.setBoolean(configuration, "suppress_selection_marker", false);
	}

	public RendererConfiguration getConfiguration() {
		return configuration;
	}

	/** The stand-in paints nothing. */
	public void render(Primitive primitive, Device device, Transform2D transform) {
	}
}
