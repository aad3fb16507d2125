/* Stand-in for the absent com.fensanix.graphics library: a relative anchor point in a box (0..1 on each axis). */
package com.fensanix.graphics;

import java.io.Serializable;

public class Anchor implements Serializable {
	public final double x;
	public final double y;

	public Anchor(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
