/* Stand-in for the absent com.fensanix.composite library: computes the region of a view that an ongoing interaction affects. */
package com.fensanix.composite;

import com.fensanix.graphics.Boundary;

public interface InteractionRegionCalculator {

	/** The affected region in device coordinates. */
	Boundary calculateRegion();
}
