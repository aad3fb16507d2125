/* Stand-in for the absent com.fensanix.composite library: turns the names used in geometry attributes into composite constants. */
package com.fensanix.composite;

import com.fensanix.graphics.Anchor;

public final class CompositeAttributes {
	/** Fold placements 0..8: the folded box keeps this point of the unfolded one. */
	private static final String[] PLACEMENTS = {"TopLeft", "Top", "TopRight", "Left", "Center", "Right", "BottomLeft", "Bottom", "BottomRight"};
	/** Size adjustments 1..3 (see DefaultCompositeGroup). */
	private static final String[] SIZE_ADJUSTMENTS = {"None", "Adjust", "Grow"};

	private CompositeAttributes() {
	}

	/** A placement name (or its number); unknown names give 0, top left. */
	public static int foldplacementToConstant(String name) {
		return constant(name, PLACEMENTS, 0, 0);
	}

	/** "None" 1, "Adjust" 2, "Grow" 3 (or the number); unknown names give 1. */
	public static int sizeadjustmentToConstant(String name) {
		return constant(name, SIZE_ADJUSTMENTS, 1, 1);
	}

	private static int constant(String name, String[] names, int first, int fallback) {
		String n = name == null ? "" : name.trim();
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(n))
				return first + i;
		try {
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The point of a box a fold placement keeps (0..1 on each axis). */
	static Anchor placementAnchor(int placement) {
		int p = placement < 0 || placement >= PLACEMENTS.length ? 0 : placement;
		return new Anchor(p % 3 / 2.0, p / 3 / 2.0);
	}
}
