/* Stand-in for the absent com.fensanix.graphics library: the standard renderer; here it only keeps its configuration. */
package com.fensanix.graphics.render;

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
}
