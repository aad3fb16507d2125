/* Stand-in for the absent com.fensanix.composite library: parses integer lists of geometry files. */
package com.fensanix.composite.geometry.persistence;

import com.fensanix.composite.geometry.GeometryUtilities;

public class GeometryPersistenceUtilities {

	private GeometryPersistenceUtilities() {
	}

	/** The integers of a comma or blank separated list: "120, 80" gives {120, 80}; NumberFormatException otherwise. */
	public static int[] getIntegers(String string) {
		String[] tokens = GeometryUtilities.getStrings(string, ", \t");
		int[] values = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++)
			values[i] = Integer.parseInt(tokens[i]);
		return values;
	}
}
