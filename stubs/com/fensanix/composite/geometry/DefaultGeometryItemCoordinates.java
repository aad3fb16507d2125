/* Stand-in for the absent com.fensanix.composite library: the x and y components of the points of a placed item. */
package com.fensanix.composite.geometry;

public class DefaultGeometryItemCoordinates implements GeometryItemCoordinates {

	private final int[] x, y;

	public DefaultGeometryItemCoordinates(int[] x, int[] y) {
		this.x = x;
		this.y = y;
	}

	public int[] getComponentsX() {
		return x;
	}

	public int[] getComponentsY() {
		return y;
	}
}
