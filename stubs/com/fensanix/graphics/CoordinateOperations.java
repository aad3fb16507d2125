/* Stand-in for the absent com.fensanix.graphics library: transforms and differences of coordinates. */
package com.fensanix.graphics;

import com.fensanix.generic.math.Transform2D;

public final class CoordinateOperations {
	private CoordinateOperations() {
	}

	/** Maps the first two components of c through t, in place. */
	public static void transform(Transform2D t, Coordinate c) {
		t.apply(c.components);
	}

	public static void transform(Transform2D t, Coordinate[] cs) {
		for (Coordinate c : cs) {
			transform(t, c);
		}
	}

	/** Applies the transforms one after another, the first one first; null entries are skipped. */
	public static void transform(Transform2D[] ts, Coordinate c) {
		for (Transform2D t : ts) {
			if (t != null) {
				transform(t, c);
			}
		}
	}

	/** Returns transformed copies; the given coordinates stay unchanged. A null transform copies only. */
	public static Coordinate[] transform_createnew(Transform2D t, Coordinate[] cs) {
		Coordinate[] result = new Coordinate[cs.length];
		for (int i = 0; i < cs.length; i++) {
			result[i] = new Coordinate(cs[i]);
			if (t != null) {
				transform(t, result[i]);
			}
		}
		return result;
	}

	/** a - b, component by component. */
	public static Coordinate difference(Coordinate a, Coordinate b) {
		int[] d = new int[Math.min(a.components.length, b.components.length)];
		for (int i = 0; i < d.length; i++) {
			d[i] = a.components[i] - b.components[i];
		}
		return new Coordinate(d);
	}
}
