/* Stand-in for the absent com.fensanix.generic library: a 3x3 matrix of doubles, the backing store of Transform2D. */
package com.fensanix.generic.math;

/** Row-major: matrix[3 * row + column]; an affine 2D transform uses rows 0 and 1, row 2 is 0 0 1. */
public class Matrix33D {

	public final double[] matrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

	/** True if the affine transform held here has an inverse (non-zero, finite determinant). */
	public boolean isInvertible() {
		double det = matrix[0] * matrix[4] - matrix[1] * matrix[3];
		return det != 0 && !Double.isNaN(det) && !Double.isInfinite(det);
	}
}
