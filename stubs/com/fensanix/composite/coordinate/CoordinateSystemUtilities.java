/* Stand-in for the absent com.fensanix.composite library: the canonical text of a coordinate system and of value lists, and mutable copies. */
package com.fensanix.composite.coordinate;

public final class CoordinateSystemUtilities {

	private CoordinateSystemUtilities() {
	}

	/** "x=" + x scale + ",y=" + y scale, e.g. "x=Lin[min=0.0;max=200.0],y=Lin[min=0.0;max=200.0]". */
	public static String getCanonicalDescription(String xScale, String yScale) {
		return "x=" + xScale + ",y=" + yScale;
	}

	/** A new mutable copy of the system. */
	public static MutableCoordinateSystem convertToMutableCoordinateSystem(CoordinateSystem system) {
		return new MutableCoordinateSystem(system);
	}

	/** The values separated by commas, as getDoubles reads them back. */
	public static String toString(double[] values) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.length; i++)
			b.append(i == 0 ? "" : ",").append(values[i]);
		return b.toString();
	}

	/** Reads comma-separated numbers; an empty text gives no values. */
	public static double[] getDoubles(String text) {
		String t = text.trim();
		if (t.isEmpty())
			return new double[0];
		String[] parts = t.split(",");
		double[] values = new double[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Double.parseDouble(parts[i].trim());
		return values;
	}
}
