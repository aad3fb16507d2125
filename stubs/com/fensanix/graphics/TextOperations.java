/* Stand-in for the absent com.fensanix.graphics library: shared text-rendering settings (anti-aliasing, fractional metrics). */
package com.fensanix.graphics;

import java.awt.font.FontRenderContext;

public class TextOperations {
	private boolean antiAliasing;
	private boolean fractionalMetrics;

	public void enableAntiAliasing() {
		antiAliasing = true;
	}

	public void disableAntiAliasing() {
		antiAliasing = false;
	}

	public void enableFractionalMetrics() {
		fractionalMetrics = true;
	}

	public void disableFractionalMetrics() {
		fractionalMetrics = false;
	}

	/** The context in which text is measured under the current settings. */
	public FontRenderContext getFontRenderContext() {
		return new FontRenderContext(null, antiAliasing, fractionalMetrics);
	}
}
