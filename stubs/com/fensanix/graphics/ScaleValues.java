/* Stand-in for the absent com.fensanix.graphics library: the x and y scale factors of a view. */
package com.fensanix.graphics;

public class ScaleValues {
	public final double scaleX;
	public final double scaleY;

	public ScaleValues(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
