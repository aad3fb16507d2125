/*
 * Checks image export preparation for every mode from MODE_ACTUAL_SIZE to MODE_NO_FIT. prepareView
 * must return the output size for the mode, turn anti-aliasing off as configured and set a
 * transform. resetView must then restore the view values, the viewport values and anti-aliasing.
 * Each mode calls the two as a pair.
 */
package com.fensanix.graph.view;

import static org.junit.Assert.*;

import com.fensanix.graph.view.image.ImageExportConfiguration;
import com.fensanix.graph.view.image.ImageExportViewConfigurator;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.RendererConfigurationUtil;
import org.junit.Test;

public class ImageExportTest {

	@Test
	public void prepareViewSizesTheOutputAndResetViewRestoresTheView() throws Exception {
		VisualGraphView view = DrawTest.sampleView();
		double[] viewValues = view.getViewValues(), viewportValues = view.getViewportValues();
		ImageExportConfiguration config = new ImageExportConfiguration();
		config.setWidth(500);
		config.setHeight(500);
		config.setInsets(10, 20, 0, 0);
		config.setAntialias(false);
		config.setRenderer(new DefaultRenderer());
		ImageExportViewConfigurator configurator = new ImageExportViewConfigurator(config);
		// Row k holds the expected extensions for mode value k. {1000, 500} is the 1000 by 500
		// extent of the sample content, and {500, 250} is that extent halved to fit a width of
		// 500.
		int[][] expected = { {}, {1000, 500}, {500, 500}, {500, 250}, {500, 500}, {500, 500}, {500, 500} };
		for (int mode = ImageExportConfiguration.MODE_ACTUAL_SIZE; mode <= ImageExportConfiguration.MODE_NO_FIT; mode++) {
			config.setMode(mode);
			Size size = configurator.prepareView(view);
			assertArrayEquals("mode " + mode, expected[mode], size.extensions);
			assertFalse(RendererConfigurationUtil.getBoolean(config.getRenderer().getConfiguration(), "anti_aliasing"));
			if (mode == ImageExportConfiguration.MODE_ACTUAL_SIZE) {
				double[] corner = { 100, 100 };
				// The transform maps the content corner (100,100) to (10,20), the first two
				// insets.
				config.getTransform().apply(corner);
				assertArrayEquals(new double[] { 10, 20 }, corner, 1e-9);
			}
			// resetView must come after each prepareView, since the next assertions check that the
			// original values and anti-aliasing are back before the next mode.
			configurator.resetView(view);
			assertArrayEquals(viewValues, view.getViewValues(), 0);
			assertArrayEquals(viewportValues, view.getViewportValues(), 0);
			assertTrue(RendererConfigurationUtil.getBoolean(config.getRenderer().getConfiguration(), "anti_aliasing"));
		}
	}
}
