/* Stand-in for the absent com.fensanix.generic library: an RGB colour value kept in persisted settings. */
package com.fensanix.generic.persistence;

public class Color {

	private final int rgb;

	/** @param rgb the colour as 0xRRGGBB */
	public Color(int rgb) {
		this.rgb = rgb & 0xFFFFFF;
	}
}
