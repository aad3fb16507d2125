/*
 * Holds a four-corner outline, built as an axis-aligned box, that can be rotated about a stored
 * origin, pushed along its angle, shifted, merged with another outline and grown, then read back
 * as a bounding Rectangle. init or setPoints must run before anything else, since every other
 * method reads pts, and only init records the origin and angle that rotate and translate use.
 */
package com.fensanix.graph.layout.circular;

import java.awt.Rectangle;

class Contour {
	/**
	 * Corners in the order top-left, top-right, bottom-right, bottom-left as init and union lay
	 * them out; inflate depends on this order.
	 */
	int[][] pts;

	int expansion;

	int xOrigin, yOrigin;

	int diagonal;

	int topSide;

	double angle;

	/**
	 * Example: corners (0,0) and (3,4) give expansion 4 (the height), diagonal 5, and topSide
	 * equal to yOrigin minus 0.
	 */
	final void init(int x1, int y1, int x2, int y2, int xOrigin,
			int yOrigin, double angle) {
		pts = new int[4][2];

		pts[0][0] = x1;
		pts[0][1] = y1;
		pts[1][0] = x2;
		pts[1][1] = y1;
		pts[2][0] = x2;
		pts[2][1] = y2;
		pts[3][0] = x1;
		pts[3][1] = y2;

		int w = x2 - x1;
		int h = y2 - y1;
		expansion = h;
		topSide = yOrigin - y1;
		diagonal = (int) Math.sqrt(h * h + w * w);

		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
		this.angle = angle;
	}

	/**
	 * Keeps the four given arrays themselves, so later moves also change the caller's arrays;
	 * origin, angle and topSide keep their old values.
	 */
	final void setPoints(int[] tl, int[] tr, int[] br, int[] bl) {
		pts = new int[4][2];
		pts[0] = tl;
		pts[1] = tr;
		pts[2] = br;
		pts[3] = bl;

		int h = bl[1] - tl[1];
		int w = tr[0] - tl[0];
		expansion = h;
		diagonal = (int) Math.sqrt(h * h + w * w);
	}

	/**
	 * Turns by the difference from the stored angle, so calls with absolute angles do not add up.
	 * Example: a 90 degree step takes a corner at (xOrigin+10, yOrigin) to (xOrigin, yOrigin-10).
	 */
	final void rotate(double angle) {
		double sin = Math.sin(angle - this.angle);
		double cos = Math.cos(angle - this.angle);

		int x, y;
		for (int i = 0; i < pts.length; i++) {
			x = pts[i][0];
			y = pts[i][1];

			pts[i][0] = (int) ((x - xOrigin) * cos + (y - yOrigin) * sin)
					+ xOrigin;
			pts[i][1] = (int) ((x - xOrigin) * -sin + (y - yOrigin) * cos)
					+ yOrigin;
		}
		this.angle = angle;
	}

	/**
	 * Unlike move, this leaves the origin in place, so a later rotate turns about the old origin.
	 */
	final void translate(int distance) {
		int dx = (int) (distance * Math.cos(angle));
		int dy = (int) (distance * Math.sin(angle));

		for (int i = 0; i < pts.length; i++) {
			pts[i][0] += dx;
			pts[i][1] += dy;
		}
	}

	final void shiftHorizontally(int distance) {
		for (int i = 0; i < pts.length; i++) {
			pts[i][0] += distance;
		}
	}

	final void move(int dx, int dy) {
		for (int i = 0; i < pts.length; i++) {
			pts[i][0] += dx;
			pts[i][1] += dy;
		}
		xOrigin += dx;
		yOrigin += dy;
	}

	final void union(Contour b) {
		int newX1 = Math.min(minX(), b.minX());
		int newX2 = Math.max(maxX(), b.maxX());
		int newY1 = Math.min(minY(), b.minY());
		int newY2 = Math.max(maxY(), b.maxY());

		pts[0][0] = newX1;
		pts[0][1] = newY1;
		pts[1][0] = newX2;
		pts[1][1] = newY1;
		pts[2][0] = newX2;
		pts[2][1] = newY2;
		pts[3][0] = newX1;
		pts[3][1] = newY2;
	}

	/**
	 * Each corner moves outward, so the box widens by 2*dx and heightens by 2*dy.
	 */
	final void inflate(int dx, int dy) {
		pts[0][0] -= dx;
		pts[0][1] -= dy;
		pts[1][0] += dx;
		pts[1][1] -= dy;
		pts[2][0] += dx;
		pts[2][1] += dy;
		pts[3][0] -= dx;
		pts[3][1] += dy;
	}

	Rectangle getRectangle() {
		int minX = minX();
		int maxX = maxX();
		int minY = minY();
		int maxY = maxY();

		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	final int minX() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < pts.length; i++) {
			min = Math.min(min, pts[i][0]);
		}
		return min;
	}

	final int maxX() {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < pts.length; i++) {
			max = Math.max(max, pts[i][0]);
		}
		return max;
	}

	final int minY() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < pts.length; i++) {
			min = Math.min(min, pts[i][1]);
		}
		return min;
	}

	final int maxY() {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < pts.length; i++) {
			max = Math.max(max, pts[i][1]);
		}
		return max;
	}
}
