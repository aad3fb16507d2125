/* Stand-in for the absent com.fensanix.composite library: the x and y components of the points of a placed geometry item. */
package com.fensanix.composite.geometry;

public interface GeometryItemCoordinates {
	int[] getComponentsX();
	int[] getComponentsY();
}
