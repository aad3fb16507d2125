/*
 * Keeps one node rectangle as a ring of points: its four corners plus points added for edges at
 * its border. add appends a point and marks the ring for sorting, and sortPoints then orders the
 * points clockwise, one side at a time. The lookup methods scan neighbours with equal coordinates,
 * which relies on that order, and getNextIndex steps around the ring in either direction.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.generic.util.ArrayListLong;

class Square {

	/**
	 * These are owner type tags for points: EDGE for an edge point, RECT for a rectangle corner.
	 */
	static final byte EDGE = 0;
	static final byte RECT = 1;

	int ID;
	PointInfo[] pts;
	/**
	 * Counts the points held; since add grows pts by exactly one each time, it matches pts.length.
	 */
	int size;
	boolean modified;
	PointInfo LeftTop;
	PointInfo RightBottom;
	int nodeId;

	/**
	 * Corners are stored clockwise from (x1, y1): (x1, y1), (x2, y1), (x2, y2), (x1, y2). LeftTop
	 * and RightBottom are therefore slots 0 and 2.
	 */
	Square(int x1, int y1, int x2, int y2, int id, int nodeId) {
		this.ID = id;
		this.pts = new PointInfo[4];
		this.nodeId = nodeId;
		this.pts[size++] = new PointInfo(id, x1, y1, id, 0, RECT);
		this.pts[size++] = new PointInfo(id, x2, y1, id, 1, RECT);
		this.pts[size++] = new PointInfo(id, x2, y2, id, 2, RECT);
		this.pts[size++] = new PointInfo(id, x1, y2, id, 3, RECT);
		this.LeftTop = pts[0];
		this.RightBottom = pts[2];
	}

	/**
	 * The array is copied on every call. For an EDGE point, the nearest earlier point owned by the
	 * same line becomes incoming and the new point gets inComing false; slot 0 is not scanned. If
	 * no such point exists, the new point keeps its constructed flag.
	 */
	final void add(int x, int y, SegmentInfo segInfo, byte type) {
		final int oldSize;
		final PointInfo[] otherPts = new PointInfo[(oldSize = pts.length) + 1];
		System.arraycopy(pts, 0, otherPts, 0, oldSize);
		pts = otherPts;
		pts[oldSize] = new PointInfo(ID, x, y, segInfo.lineIndex,
				segInfo.segmentIndex, type);
		size++;
		if (type == EDGE) {
			for (int i = pts.length - 2; i > 0; i--) {
				if (pts[i].ownerID == segInfo.lineIndex) {
					pts[i].inComing = true;
					pts[oldSize].inComing = false;
					break;
				}
			}
		}
		modified = true;
	}

	/**
	 * Splits the points after slot 0 into four runs (top, right, bottom, left) by matching a
	 * coordinate to the border, then insertion-sorts each run. Top is sorted by rising x, right by
	 * rising y, bottom by falling x and left by falling y. On equal coordinates an EDGE point
	 * moves ahead of points already placed, and slot 0 never moves.
	 */
	final void sortPoints() {
		if (modified) {
			int startTopPos, endTopPos;
			int startRightPos, endRightPos;
			int startBottomPos, endBottomPos;
			int startLeftPos, endLeftPos;
			PointInfo tmp;
			PointInfo bottom, top;
			/* top part sort */
			top = pts[1];
			bottom = pts[3];
			startTopPos = 1;
			endTopPos = 1;
			for (int i = 1; i < size; i++) {
				if (pts[i].y == pts[0].y) {
					tmp = pts[endTopPos];
					pts[endTopPos++] = pts[i];
					pts[i] = tmp;
				}
			}
			startRightPos = endTopPos;
			endRightPos = endTopPos;
			/* top sort */
			for (int i = startTopPos; i < endTopPos; i++) {
				if (pts[i].x <= pts[i - 1].x) {
					final PointInfo v = pts[i];
					int j = i - 1;
					while (j >= startTopPos) {
						if (v.x < pts[j].x || (v.x == pts[j].x)
								&& v.ownerType == EDGE) {
							pts[j + 1] = pts[j];
							if (j-- == startTopPos) {
								break;
							}
						} else {
							break;
						}
					}
					pts[j + 1] = v;
				}
			}
			/* right part sort */
			for (int i = endTopPos; i < size; i++) {
				if (pts[i].x == top.x) {
					tmp = pts[endRightPos];
					pts[endRightPos++] = pts[i];
					pts[i] = tmp;
				}
			}
			/* right sort */
			for (int i = startRightPos + 1; i < endRightPos; i++) {
				if (pts[i].y <= pts[i - 1].y) {
					final PointInfo v = pts[i];
					int j = i - 1;
					while (j >= startRightPos) {
						if (v.y < pts[j].y || (v.y == pts[j].y)
								&& v.ownerType == EDGE) {
							pts[j + 1] = pts[j];
							if (j-- == startRightPos) {
								break;
							}
						} else {
							break;
						}
					}
					pts[j + 1] = v;
				}
			}
			startBottomPos = endRightPos;
			endBottomPos = endRightPos;
			/* bottom part sort */
			for (int i = endRightPos; i < size; i++) {
				if (pts[i].y == RightBottom.y) {
					tmp = pts[endBottomPos];
					pts[endBottomPos++] = pts[i];
					pts[i] = tmp;
				}
			}
			/* bottom sort */
			for (int i = startBottomPos + 1; i < endBottomPos; i++) {
				if (pts[i].x >= pts[i - 1].x) {
					final PointInfo v = pts[i];
					int j = i - 1;
					while (j >= startBottomPos) {
						if (v.x > pts[j].x || (v.x == pts[j].x)
								&& v.ownerType == EDGE) {
							pts[j + 1] = pts[j];
							if (j-- == startBottomPos) {
								break;
							}
						} else {
							break;
						}
					}
					pts[j + 1] = v;
				}
			}
			startLeftPos = endBottomPos;
			endLeftPos = endBottomPos;
			/* left part sort */
			for (int i = endBottomPos; i < size; i++) {
				if (pts[i].x == bottom.x) {
					tmp = pts[endLeftPos];
					pts[endLeftPos++] = pts[i];
					pts[i] = tmp;
				}
			}
			/* left sort */
			for (int i = startLeftPos + 1; i < endLeftPos; i++) {
				if (pts[i].y >= pts[i - 1].y) {
					final PointInfo v = pts[i];
					int j = i - 1;
					while (j >= startLeftPos) {
						if (v.y > pts[j].y || (v.y == pts[j].y)
								&& v.ownerType == EDGE) {
							pts[j + 1] = pts[j];
							if (j-- == startLeftPos) {
								break;
							}
						} else {
							break;
						}
					}
					pts[j + 1] = v;
				}
			}
			modified = false;
		}
	}

	/**
	 * Does a linear scan and returns the first point at (x, y) with owner id, or -1 if none
	 * matches.
	 */
	int serachIndex(int x, int y, int id) {
		for (int i = 0; i < size; i++) {
			if (pts[i].x == x && pts[i].y == y && id == pts[i].ownerID) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans the block of points that share the coordinates of pts[index], forward from index and
	 * then backward, for an EDGE point of ownerId. After sortPoints, such points sit next to each
	 * other.
	 */
	int getEdgeIndexAtPoint(final int index, final int ownerId) {
		final PointInfo p = pts[index];
		for (int i = index; i < pts.length; i++) {
			if (pts[i].ownerType == EDGE && pts[i].ownerID == ownerId) {
				return i;
			}
			if (i + 1 >= pts.length || p.x != pts[i + 1].x || p.y != pts[i + 1].y) {
				break;
			}
		}
		for (int i = index - 1; i > 0; i--) {
			if (p.x != pts[i].x || p.y != pts[i].y) {
				break;
			}
			if (pts[i].ownerType == EDGE && pts[i].ownerID == ownerId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Uses the same block scan, but looks for a corner of another square whose owner is not in
	 * all; a null all excludes none.
	 */
	int getCrossedSquareIndexAt(int index, ArrayListLong all) {
		final PointInfo p = pts[index];
		for (int i = index; i < pts.length; i++) {
			if (pts[i].ownerType == RECT && pts[i].ownerID != ID 
					&& ( all == null || 
					all.indexOf(pts[i].ownerID) == -1)) {
				return i;
			}
			if (i + 1 >= pts.length || p.x != pts[i + 1].x || p.y != pts[i + 1].y) {
				break;
			}
		}
		for (int i = index - 1; i > 0; i--) {
			if (p.x != pts[i].x || p.y != pts[i].y) {
				break;
			}
			if (pts[i].ownerType == RECT && pts[i].ownerID != ID 
					&& ( all == null || 
					all.indexOf(pts[i].ownerID) == -1)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Forward order returns the slot after end, wrapping around: with size 6 and end 5 it gives 0.
	 * Otherwise it wraps 2*start - end - 1 into range: with start 1, end 4 and size 6 this is -3,
	 * and because Java's % keeps the sign, the result is 6 + (-3) = 3.
	 */
	int getNextIndex(final int start, final int end,
			final boolean straightOrder) {
		if (straightOrder) {
			return (end + 1) % size;
		}
		int next = (2 * start - end - 1) % size;
		if (next < 0) {
			return size + next;
		} else {
			return next;
		}
	}
}
