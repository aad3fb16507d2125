/* Stand-in for the absent com.fensanix.generic library: debugging helpers (identity hash codes, bit strings, warnings). */
package com.fensanix.generic.util;

public final class Debug {

	private Debug() {
	}

	/** The identity hash code of the object in hex ("null" for null). */
	public static String hashcode(Object o) {
		return o == null ? "null" : Integer.toHexString(System.identityHashCode(o));
	}

	/** The 32 bits of the value, most significant first. */
	public static String bits(int value) {
		StringBuilder sb = new StringBuilder(32);
		for (int i = 31; i >= 0; i--) {
			sb.append((value >>> i & 1) == 0 ? '0' : '1');
		}
		return sb.toString();
	}

	public static void printDebugInfo(String message) {
		System.err.println("DEBUG: " + message);
	}

	public static void printWarning(String message) {
		System.err.println("WARNING: " + message);
	}
}
