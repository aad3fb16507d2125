/* Stand-in for the absent com.fensanix.graphics library: an axis-aligned rectangle primitive (x, y, width, height). */
package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Primitive;

public class Rect2D extends Primitive {
	private final int x, y, width, height;

	public Rect2D(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Boundary getBoundingBox() {
		return new Boundary(x, y, x + width, y + height);
	}
}
