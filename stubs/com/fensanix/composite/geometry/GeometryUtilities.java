/* Stand-in for the absent com.fensanix.composite library: string helpers for geometry attribute values. */
package com.fensanix.composite.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class GeometryUtilities {

	private GeometryUtilities() {
	}

	/** The trimmed tokens of the string between the delimiter characters; "a, b" with "," gives {"a", "b"}. */
	public static String[] getStrings(String string, String delimiters) {
		List tokens = new ArrayList();
		for (StringTokenizer st = new StringTokenizer(string, delimiters); st.hasMoreTokens();)
			tokens.add(st.nextToken().trim());
		return (String[]) tokens.toArray(new String[tokens.size()]);
	}
}
