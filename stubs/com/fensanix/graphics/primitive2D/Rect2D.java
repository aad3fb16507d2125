/* Stand-in for the absent com.fensanix.graphics library: an axis-aligned rectangle primitive between two corners (x1, y1) and (x2, y2). */
package com.fensanix.graphics.primitive2D;

import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Primitive;

public class Rect2D extends Primitive {
	private final int x1, y1, x2, y2;

	public Rect2D(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public Boundary getBoundingBox() {
		return new Boundary(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
	}
}
