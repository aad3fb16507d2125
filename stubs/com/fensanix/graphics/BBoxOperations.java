/* Stand-in for the absent com.fensanix.graphics library: maps boxes through a transform (the result covers the four mapped corners). */
package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

public final class BBoxOperations {
	private BBoxOperations() {
	}

	public static void transform(Transform2D t, Boundary b) {
		int[] r = cover(t, b.left, b.top, b.right, b.bottom);
		b.set(r[0], r[1], r[2], r[3]);
	}

	public static void transform(Transform2D t, BoundingBox b) {
		int[] r = cover(t, b.coordsX[0], b.coordsY[0], b.coordsX[1], b.coordsY[1]);
		b.coordsX[0] = r[0];
		b.coordsX[1] = r[2];
		b.coordsY[0] = r[1];
		b.coordsY[1] = r[3];
	}

	/** Returns {xmin, ymin, xmax, ymax} of the four corners of (x0, y0, x1, y1) mapped by t. */
	private static int[] cover(Transform2D t, int x0, int y0, int x1, int y1) {
		int[] r = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (int[] p : new int[][] { { x0, y0 }, { x1, y0 }, { x0, y1 }, { x1, y1 } }) {
			t.apply(p);
			r[0] = Math.min(r[0], p[0]);
			r[1] = Math.min(r[1], p[1]);
			r[2] = Math.max(r[2], p[0]);
			r[3] = Math.max(r[3], p[1]);
		}
		return r;
	}
}
