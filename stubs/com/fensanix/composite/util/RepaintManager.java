/* Stand-in for the absent com.fensanix.composite library: collects the regions a view asks to repaint; it paints nothing. */
package com.fensanix.composite.util;

import com.fensanix.graphics.Boundary;

import java.util.ArrayList;
import java.util.List;

public class RepaintManager {

	private final List<Boundary> requests = new ArrayList<Boundary>();

	/** Records a copy of the region (device coordinates). */
	public void requestRepaint(Boundary region) {
		requests.add(new Boundary(region));
	}
}
