/* Stand-in for the absent com.fensanix.composite library: names of the location adjustment hints of placed geometry items. */
package com.fensanix.composite.geometry;

/**
 * How a coordinate of a placed item follows its composite when that is resized: 0 none (fixed),
 * 1 proportional, 2 centred, 3 to the left, 4 to the right, 5 to the top, 6 to the bottom border.
 */
public class GeometryHintLocationAdjustment {

	private static final String[] NAMES = { "None", "Proportional", "Center", "Left", "Right", "Top", "Bottom" };

	private GeometryHintLocationAdjustment() {
	}

	public static String toString(int adjustment) {
		return NAMES[adjustment];
	}
}
