/* Stand-in for the absent com.fensanix.generic library: small numeric helpers. */
package com.fensanix.generic.math;

import java.util.Random;

public final class MathUtil {

	private static final Random RANDOM = new Random();

	private MathUtil() {
	}

	/** Shuffles the array in place (Fisher-Yates). */
	public static void randomPermutation(Object[] a) {
		for (int i = a.length - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			Object t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	public static double radtoDeg(double radians) {
		return Math.toDegrees(radians);
	}
}
