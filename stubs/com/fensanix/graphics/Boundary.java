/* Stand-in for the absent com.fensanix.graphics library: an integer rectangle given by its left, top, right and bottom sides. */
package com.fensanix.graphics;

import java.awt.Insets;
import java.io.Serializable;

public class Boundary implements Serializable {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Boundary() {
	}

	public Boundary(int left, int top, int right, int bottom) {
		set(left, top, right, bottom);
	}

	public Boundary(Boundary other) {
		set(other);
	}

	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public void set(Boundary other) {
		set(other.left, other.top, other.right, other.bottom);
	}

	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	public void setWidth(int width) {
		right = left + width;
	}

	public void setHeight(int height) {
		bottom = top + height;
	}

	public int getCenterX() {
		return (int) Math.round(getCenterDX());
	}

	public int getCenterY() {
		return (int) Math.round(getCenterDY());
	}

	public double getCenterDX() {
		return (left + (double) right) / 2.0;
	}

	public double getCenterDY() {
		return (top + (double) bottom) / 2.0;
	}

	public Coordinate getCenter() {
		return new Coordinate(getCenterX(), getCenterY());
	}

	/** True when the box has no area (right <= left or bottom <= top). */
	public boolean isEmpty() {
		return right <= left || bottom <= top;
	}

	/** Closed test: points on the border are inside. */
	public boolean contains(int x, int y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public boolean contains(Boundary b) {
		return b.left >= left && b.right <= right && b.top >= top && b.bottom <= bottom;
	}

	/** Tests whether the two closed boxes share at least one point; neither box changes. */
	public boolean intersect(Boundary b) {
		return b.left <= right && left <= b.right && b.top <= bottom && top <= b.bottom;
	}

	/** As {@link #intersect(Boundary)} with a rectangle held in Insets (top, left, bottom, right). */
	public boolean intersect(Insets r) {
		return r.left <= right && left <= r.right && r.top <= bottom && top <= r.bottom;
	}

	public void inflate(int d) {
		inflate(d, d);
	}

	/** Moves left/right outwards by dx and top/bottom by dy (negative values shrink). */
	public void inflate(int dx, int dy) {
		left -= dx;
		right += dx;
		top -= dy;
		bottom += dy;
	}

	/** Swaps sides so that left <= right and top <= bottom. */
	public void normalize() {
		if (left > right) {
			int t = left;
			left = right;
			right = t;
		}
		if (top > bottom) {
			int t = top;
			top = bottom;
			bottom = t;
		}
	}

	public void offset(int dx, int dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	/** Grows this box to cover b as well. */
	public void union(Boundary b) {
		left = Math.min(left, b.left);
		top = Math.min(top, b.top);
		right = Math.max(right, b.right);
		bottom = Math.max(bottom, b.bottom);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Boundary)) {
			return false;
		}
		Boundary b = (Boundary) o;
		return left == b.left && top == b.top && right == b.right && bottom == b.bottom;
	}

	public int hashCode() {
		return ((left * 31 + top) * 31 + right) * 31 + bottom;
	}

	public String toString() {
		return "[" + left + "," + top + "," + right + "," + bottom + "]";
	}
}
