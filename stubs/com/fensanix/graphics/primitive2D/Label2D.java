/* Stand-in for the absent com.fensanix.graphics library: a text primitive laid out in a box (x, y, width, height). */
package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.Primitive;

public class Label2D extends Primitive {
	private final int x, y, width, height;
	private String text = "";
	private FontFormat fontFormat;

	public Label2D(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Boundary getBoundingBox() {
		return new Boundary(x, y, x + width, y + height);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFontFormat(FontFormat fontFormat) {
		this.fontFormat = fontFormat;
	}

	public FontFormat getFont() {
		return fontFormat;
	}
}
