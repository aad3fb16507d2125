/* Stand-in for the absent com.fensanix.generic library: null-safe equality and hash codes. */
package com.fensanix.generic.util;

public final class Comparison {

	private Comparison() {
	}

	public static boolean safeEquals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean safeEqualsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static int safeHashCode(Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
