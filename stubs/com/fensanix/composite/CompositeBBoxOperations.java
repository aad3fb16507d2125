/* Stand-in for the absent com.fensanix.composite library: maps composite boxes through transforms. */
package com.fensanix.composite;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;

public final class CompositeBBoxOperations {
	private CompositeBBoxOperations() {
	}

	/** Maps the box's corners through the transform, in place, and normalizes it. */
	public static void transform(Transform2D transform, Boundary box) {
		double[] p = {box.left, box.top, box.right, box.bottom};
		transform.apply(p);
		box.set((int) Math.round(p[0]), (int) Math.round(p[1]), (int) Math.round(p[2]), (int) Math.round(p[3]));
		box.normalize();
	}

	public static Boundary transform_createnew(Transform2D transform, Boundary box) {
		Boundary b = new Boundary(box);
		transform(transform, b);
		return b;
	}
}
