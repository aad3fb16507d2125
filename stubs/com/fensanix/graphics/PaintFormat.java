/* Stand-in for the absent com.fensanix.graphics library: an immutable fill format (style, two ARGB colours, pattern, gradient, texture key, gradient midpoint, cyclic flag), pooled by its canonical description. */
package com.fensanix.graphics;

import java.awt.Color;
import java.io.Serializable;

public final class PaintFormat implements Serializable {
	public static final PaintFormat DEFAULT_PAINT_FORMAT_BLACK = new PaintFormat(0, 0xFF000000, 0xFF000000, 0, 0, null, 50, false);
	public static final PaintFormat DEFAULT_PAINT_FORMAT_WHITE = new PaintFormat(0, 0xFFFFFFFF, 0xFFFFFFFF, 0, 0, null, 50, false);

	final int style;
	final int color;
	final int color2;
	final int pattern;
	final int gradient;
	final String texture;
	final int midpoint;
	final boolean cyclic;

	PaintFormat(int style, int color, int color2, int pattern, int gradient, String texture, int midpoint, boolean cyclic) {
		this.style = style;
		this.color = color;
		this.color2 = color2;
		this.pattern = pattern;
		this.gradient = gradient;
		this.texture = texture;
		this.midpoint = midpoint;
		this.cyclic = cyclic;
	}

	public static String getCanonicalDescription(int style, int color, int color2, int pattern, int gradient, int midpoint, boolean cyclic) {
		return getCanonicalDescription(style, color, color2, pattern, gradient, null, midpoint, cyclic);
	}

	/**
	 * Style -1 fills nothing; colours are ARGB; texture is the key of an image in {@link ImagePool}
	 * or null.
	 */
	public static String getCanonicalDescription(int style, int color, int color2, int pattern, int gradient, String texture, int midpoint, boolean cyclic) {
		return "Paint[style=" + style + ";color=" + FormatPool.color(color) + ";color2=" + FormatPool.color(color2)
				+ ";pattern=" + pattern + ";gradient=" + gradient + ";texture=" + FormatPool.text(texture)
				+ ";midpoint=" + midpoint + ";cyclic=" + cyclic + "]";
	}

	public String getCanonicalDescription() {
		return getCanonicalDescription(style, color, color2, pattern, gradient, texture, midpoint, cyclic);
	}

	/** The main (foreground) colour. */
	public Color getColor() {
		return new Color(color, true);
	}
}
