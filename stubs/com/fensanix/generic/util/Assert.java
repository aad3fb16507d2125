/* Stand-in for the absent com.fensanix.generic library: assertion helpers that throw AssertException. */
package com.fensanix.generic.util;

public final class Assert {

	private Assert() {
	}

	public static void check(boolean condition) {
		check(condition, "assertion failed");
	}

	public static void check(boolean condition, String message) {
		if (!condition) {
			throw new AssertException(message);
		}
	}

	public static void fail() {
		fail("assertion failed");
	}

	public static void fail(String message) {
		throw new AssertException(message);
	}
}
