/* Stand-in for the absent com.fensanix.graphics library: a point with integer components (x, y[, z]). */
package com.fensanix.graphics;

import java.io.Serializable;

public class Coordinate implements Serializable {
	public int[] components;

	public Coordinate() {
		this(0, 0);
	}

	public Coordinate(int x, int y) {
		components = new int[] { x, y };
	}

	public Coordinate(int x, int y, int z) {
		components = new int[] { x, y, z };
	}

	public Coordinate(int[] components) {
		this.components = components.clone();
	}

	public Coordinate(Coordinate other) {
		this(other.components);
	}

	public int getX() {
		return components[0];
	}

	public int getY() {
		return components[1];
	}

	public void setX(int x) {
		components[0] = x;
	}

	public void setY(int y) {
		components[1] = y;
	}

	/** "(x,y)": the form in which edge coordinate infos are saved and read back. */
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < components.length; i++) {
			sb.append(i > 0 ? "," : "").append(components[i]);
		}
		return sb.append(')').toString();
	}
}
