/* Stand-in for the absent com.fensanix.graphics library: an immutable line format (style, width, ARGB colour), pooled by its canonical description. */
package com.fensanix.graphics;

import java.io.Serializable;

public final class StrokeFormat implements Serializable {
	/** Solid, width 1, opaque black. */
	public static final StrokeFormat DEFAULT_STROKE_FORMAT = new StrokeFormat(0, 1, 0xFF000000);

	final int style;
	final int width;
	final int color;

	StrokeFormat(int style, int width, int color) {
		this.style = style;
		this.width = width;
		this.color = color;
	}

	/** Style -1 draws no line; width and colour (ARGB) as given. */
	public static String getCanonicalDescription(int style, int width, int color) {
		return "Stroke[style=" + style + ";width=" + width + ";color=" + FormatPool.color(color) + "]";
	}

	public String getCanonicalDescription() {
		return getCanonicalDescription(style, width, color);
	}
}
