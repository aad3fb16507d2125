/* Stand-in for the absent com.fensanix.generic library: a mutable 2D vector of doubles. */
package com.fensanix.generic.math;

public class Vector2 {

	public double x;
	public double y;

	public Vector2() {
	}

	public Vector2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		this(v.x, v.y);
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void add(double dx, double dy) {
		x += dx;
		y += dy;
	}

	public void sub(double dx, double dy) {
		x -= dx;
		y -= dy;
	}

	/** this = a - b. */
	public void sub(Vector2 a, Vector2 b) {
		x = a.x - b.x;
		y = a.y - b.y;
	}

	public void scale(double factor) {
		x *= factor;
		y *= factor;
	}

	public double length() {
		return Math.sqrt(x * x + y * y);
	}
}
