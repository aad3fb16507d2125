/* Stand-in for the absent com.fensanix.generic library: prints debug trace lines. */
package com.fensanix.generic.util;

public final class DebugTraceUtilities {

	private DebugTraceUtilities() {
	}

	public static void traceLine(String line) {
		System.err.println(line);
	}

	public static void traceLine(String label, String line) {
		System.err.println(label + line);
	}
}
