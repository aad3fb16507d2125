/* Stand-in for the absent com.fensanix.composite library: the canonical text of a scale, e.g. "Lin[min=0.0;max=200.0]". */
package com.fensanix.composite.coordinate;

public final class ScaleUtilities {

	/** The type name of a linear scale, the only type there is. */
	static final String LINEAR = "Lin";

	private ScaleUtilities() {
	}

	public static String getCanonicalDescription(String type, double minimum, double maximum) {
		return type + "[min=" + minimum + ";max=" + maximum + "]";
	}
}
