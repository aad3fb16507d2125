/* Stand-in for the absent com.fensanix.graphics library: lays out the text of a label with a font format. */
package com.fensanix.graphics;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

public class TextFormatter {
	/** The width and height (rounded up) of text set in the given font format. */
	public Size measure(String text, FontFormat font) {
		Font f = new Font(font.family, (font.weight >= 600 ? Font.BOLD : Font.PLAIN) | (font.italic ? Font.ITALIC : 0), font.size);
		Rectangle2D r = f.getStringBounds(text, GraphicConfiguration.getTextOperationsInstance().getFontRenderContext());
		return new Size((int) Math.ceil(r.getWidth()), (int) Math.ceil(r.getHeight()));
	}
}
