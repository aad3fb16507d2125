/* Stand-in for the absent com.fensanix.graphics library: interaction constants and their names. */
package com.fensanix.graphics.interaction;

public final class InteractionConstants {
	/** The interaction location is the top-left corner of what is placed or moved. */
	public static final int HOTSPOT_CORNER = 0;

	private static final String[] HOTSPOT_NAMES = { "Corner", "Center" };

	private InteractionConstants() {
	}

	public static String hotspot2String(int hotspot) {
		return hotspot >= 0 && hotspot < HOTSPOT_NAMES.length ? HOTSPOT_NAMES[hotspot] : Integer.toString(hotspot);
	}

	/** Inverse of {@link #hotspot2String}; names are matched ignoring case, unknown text gives HOTSPOT_CORNER. */
	public static int hotspot2Constant(String name) {
		for (int i = 0; i < HOTSPOT_NAMES.length; i++) {
			if (HOTSPOT_NAMES[i].equalsIgnoreCase(name.trim())) {
				return i;
			}
		}
		try {
			return Integer.parseInt(name.trim());
		} catch (NumberFormatException e) {
			return HOTSPOT_CORNER;
		}
	}
}
