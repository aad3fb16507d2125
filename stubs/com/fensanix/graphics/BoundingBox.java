/* Stand-in for the absent com.fensanix.graphics library: an axis-aligned box as x and y ranges (coordsX = {xmin, xmax}, coordsY = {ymin, ymax}). */
package com.fensanix.graphics;

import java.io.Serializable;

public class BoundingBox implements Serializable {
	public int[] coordsX;
	public int[] coordsY;

	public BoundingBox(int x0, int y0, int x1, int y1) {
		coordsX = new int[] { Math.min(x0, x1), Math.max(x0, x1) };
		coordsY = new int[] { Math.min(y0, y1), Math.max(y0, y1) };
	}

	public BoundingBox(Boundary b) {
		this(b.left, b.top, b.right, b.bottom);
	}

	public BoundingBox(BoundingBox b) {
		this(b.coordsX[0], b.coordsY[0], b.coordsX[1], b.coordsY[1]);
	}

	public int getWidth() {
		return coordsX[1] - coordsX[0];
	}

	public int getHeight() {
		return coordsY[1] - coordsY[0];
	}

	public int getCenterX() {
		return (int) Math.round((coordsX[0] + (double) coordsX[1]) / 2.0);
	}

	public int getCenterY() {
		return (int) Math.round((coordsY[0] + (double) coordsY[1]) / 2.0);
	}

	/** Closed test: points on the border are inside. */
	public boolean contains(int x, int y) {
		return x >= coordsX[0] && x <= coordsX[1] && y >= coordsY[0] && y <= coordsY[1];
	}

	public boolean intersect(BoundingBox b) {
		return b.coordsX[0] <= coordsX[1] && coordsX[0] <= b.coordsX[1]
				&& b.coordsY[0] <= coordsY[1] && coordsY[0] <= b.coordsY[1];
	}
}
