/* Stand-in for the absent com.fensanix.generic library: string splitting into arrays. */
package com.fensanix.generic.util;

import java.util.StringTokenizer;

public final class ArrayUtilities {

	private ArrayUtilities() {
	}

	/** Splits s at any of the delimiter characters; trim strips blanks around each token. Null for null. */
	public static String[] getStringTokenArray(String s, String delimiters, boolean trim) {
		if (s == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(s, delimiters);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			String t = st.nextToken();
			tokens[i] = trim ? t.trim() : t;
		}
		return tokens;
	}
}
