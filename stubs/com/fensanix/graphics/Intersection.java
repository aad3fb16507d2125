/* Stand-in for the absent com.fensanix.graphics library: intersection tests of line segments with segments and boxes. */
package com.fensanix.graphics;

public final class Intersection {
	private Intersection() {
	}

	/** True when the closed segments (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4) share a point. */
	public static boolean intersectLineSegments(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		long d1 = orientation(x3, y3, x4, y4, x1, y1);
		long d2 = orientation(x3, y3, x4, y4, x2, y2);
		long d3 = orientation(x1, y1, x2, y2, x3, y3);
		long d4 = orientation(x1, y1, x2, y2, x4, y4);
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
			return true;
		}
		return (d1 == 0 && onSegment(x3, y3, x4, y4, x1, y1)) || (d2 == 0 && onSegment(x3, y3, x4, y4, x2, y2))
				|| (d3 == 0 && onSegment(x1, y1, x2, y2, x3, y3)) || (d4 == 0 && onSegment(x1, y1, x2, y2, x4, y4));
	}

	/** True when the segment crosses or touches one of the four sides of the box. */
	public static boolean intersectLineBoundary(int x1, int y1, int x2, int y2, Boundary b) {
		return crossesSides(x1, y1, x2, y2, b.left, b.top, b.right, b.bottom);
	}

	public static boolean intersectLineBBox(int x1, int y1, int x2, int y2, BoundingBox b) {
		return crossesSides(x1, y1, x2, y2, b.coordsX[0], b.coordsY[0], b.coordsX[1], b.coordsY[1]);
	}

	/** True when both ends of the segment, and so the whole segment, lie inside the closed box. */
	public static boolean boundaryContainsLineSegment(int x1, int y1, int x2, int y2, Boundary b) {
		return b.contains(x1, y1) && b.contains(x2, y2);
	}

	public static boolean containsBBoxLineSegment(int x1, int y1, int x2, int y2, BoundingBox b) {
		return b.contains(x1, y1) && b.contains(x2, y2);
	}

	private static boolean crossesSides(int x1, int y1, int x2, int y2, int l, int t, int r, int b) {
		return intersectLineSegments(x1, y1, x2, y2, l, t, r, t) || intersectLineSegments(x1, y1, x2, y2, r, t, r, b)
				|| intersectLineSegments(x1, y1, x2, y2, l, b, r, b) || intersectLineSegments(x1, y1, x2, y2, l, t, l, b);
	}

	private static long orientation(long ax, long ay, long bx, long by, long px, long py) {
		return Long.signum((bx - ax) * (py - ay) - (by - ay) * (px - ax));
	}

	private static boolean onSegment(int ax, int ay, int bx, int by, int px, int py) {
		return px >= Math.min(ax, bx) && px <= Math.max(ax, bx) && py >= Math.min(ay, by) && py <= Math.max(ay, by);
	}
}
