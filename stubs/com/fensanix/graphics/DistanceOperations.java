/* Stand-in for the absent com.fensanix.graphics library: Euclidean distances between points and segments. */
package com.fensanix.graphics;

public final class DistanceOperations {
	private DistanceOperations() {
	}

	public static double distancePointToPoint(int x1, int y1, int x2, int y2) {
		return Math.hypot((double) x2 - x1, (double) y2 - y1);
	}

	public static double distancePointToPoint(Coordinate a, Coordinate b) {
		return distancePointToPoint(a.components[0], a.components[1], b.components[0], b.components[1]);
	}

	/** Distance from (px, py) to the closest point of the segment (x1, y1)-(x2, y2). */
	public static double distancePointToLineSegment(int px, int py, int x1, int y1, int x2, int y2) {
		double dx = (double) x2 - x1, dy = (double) y2 - y1;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len2));
		return Math.hypot(x1 + t * dx - px, y1 + t * dy - py);
	}
}
