/*
 * Aligns the bends next to the first and last points of edge paths that share an end node, moving
 * their middle segments onto one common line where possible. Node rectangles, grown by
 * minDistanceToNode, go into a QTree. adjustSegments sorts the edges once by source and once by
 * target, cuts each sorted list into runs with the same end node, and passes each run of two or
 * more to alignSegments. A move is kept only if the moved pieces hit no grown rectangle the old
 * pieces missed, which hasUnmatchedRect decides. The modified flag on each element carries state
 * from the source pass into the target pass.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutableEdge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

class SegmentLeveler {

	/**
	 * Each node rectangle is grown by this amount on every side, and the move limits in
	 * alignSegments sit one unit beyond it.
	 */
	int minDistanceToNode = 50;

	/**
	 * Wraps each edge in an EdgeElement, levels all of them together, and calls release on every
	 * wrapper only once leveling is finished.
	 */
	void arrange(final LayoutableEdge[] edges, final ArrayList rectLst) {
		final EdgeElement[] elements = new EdgeElement[edges.length];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = new EdgeElement(edges[i]);
		}
		arrange(elements, rectLst);
		for (int i = 0; i < elements.length; i++) {
			elements[i].release();
		}
	}

	/**
	 * Each rectLst entry must be an int[] of at least five values: four coordinates, grown outward
	 * by minDistanceToNode, and a fifth value passed through to insert. For example, {10, 20, 110,
	 * 70, k} is inserted as (-40, -30, 160, 120, k), so a segment passing within 50 of the node
	 * counts as a hit.
	 */
	void arrange(final EdgeElement[] elements, final ArrayList rectLst) {
		final QTree nodes = new QTree();
		for (int i = 0; i < rectLst.size(); i++) {
			final int[] rectInfo = (int[]) rectLst.get(i);
			nodes.insert(rectInfo[0] - minDistanceToNode,
					rectInfo[1] - minDistanceToNode, rectInfo[2]
							+ minDistanceToNode, rectInfo[3]
							+ minDistanceToNode, rectInfo[4]);
		}
		adjustSegments(nodes, elements);
	}

	/**
	 * Makes two passes over sorted copies of coords: the source pass works on the bends next to
	 * the first point, the target pass on those next to the last point. A run is a stretch of
	 * consecutive sorted elements whose end node has the same unique ID. Only runs with a second
	 * member reach alignSegments, because start_pos < end_pos needs one.
	 */
	void adjustSegments(final QTree tree, final EdgeElement[] coords) {
		int prev_source_x = -1;
		int prev_source_y = -1;
		int cur_source_x, cur_source_y;
		long cur_source_id = -1, prev_source_id = -1;
		int size;
		int start_pos = 0, end_pos = 0;
		final EdgeElement[] source_sorted = sortElements(coords, true);
		for (int i = 0; i < source_sorted.length; i++) {
			// The flag is cleared only here. Flags set in the source pass therefore stay in place
			// during the target pass, which keeps a short path whose windows overlap from being
			// moved a second time.
			source_sorted[i].modified = false;
			cur_source_x = source_sorted[i].coords[0].getX();
			cur_source_y = source_sorted[i].coords[0].getY();
			if (((cur_source_id = source_sorted[i].ledge.getSourceNode()
					.getUniqueID()) != prev_source_id)
					|| (cur_source_x != prev_source_x && prev_source_y != prev_source_y)) {
				// A new end node closes the previous run, and that run is aligned before start_pos
				// and end_pos move on to the current element.
				if (start_pos < end_pos) {
					alignSegments(start_pos, end_pos, source_sorted, tree, true);
				}
				end_pos = i;
				start_pos = i;
				prev_source_x = cur_source_x;
				prev_source_y = cur_source_y;
				prev_source_id = cur_source_id;
			} else {
				end_pos = i;
			}
		}
		// The last run has no following node to close it, so it is handled after the loop.
		if (start_pos < end_pos) {
			alignSegments(start_pos, end_pos, source_sorted, tree, true);
		}

		start_pos = 0;
		end_pos = 0;
		prev_source_x = -1;
		prev_source_y = -1;
		long cur_target_id = -1, prev_target_id = -1;
		// Moves made in the source pass are visible here, because both sorted arrays hold the same
		// element objects.
		final EdgeElement[] target_sorted = sortElements(coords, false);
		for (int i = 0; i < target_sorted.length; i++) {
			size = target_sorted[i].coords.length;
			cur_source_x = target_sorted[i].coords[size - 1].getX();
			cur_source_y = target_sorted[i].coords[size - 1].getY();
			if (((cur_target_id = target_sorted[i].ledge.getTargetNode()
					.getUniqueID()) != prev_target_id)
					|| (cur_source_x != prev_source_x && prev_source_y != prev_source_y)) {
				if (start_pos < end_pos) {
					alignSegments(start_pos, end_pos, target_sorted, tree,
							false);
				}
				end_pos = i;
				start_pos = i;
				prev_source_x = cur_source_x;
				prev_source_y = cur_source_y;
				prev_target_id = cur_target_id;
			} else {
				end_pos = i;
			}
		}
		if (start_pos < end_pos) {
			alignSegments(start_pos, end_pos, target_sorted, tree, false);
		}

	}

	/**
	 * Aligns the elements from start_pos to end_pos inclusive. Each element works on a window of
	 * four points: points 0..3 on the source side, or the last four on the target side. Points
	 * pos+1 and pos+2 form the middle segment that may move. Vertical middle segments come first:
	 * each one in turn is tried as the reference, and every other unmodified vertical segment is
	 * shifted to its x. Horizontal segments then follow the same steps along y.
	 */
	private void alignSegments(int start_pos, int end_pos,
			EdgeElement[] coorsds, QTree tree, boolean isSource) {
		int move_pos, x1, y1, x2, y2, x3, y3, x4, y4, pos;
		int move_pos_x;
		boolean isXAligned, isXAligned1, isXAligned2;
		int amount = 0;
		final int count = end_pos - start_pos + 1;
		final boolean[] isVertical = new boolean[count];
		final boolean[] wasModified = new boolean[count];
		boolean hasVertical = false;
		boolean hasHorizontal = false;
		for (int i = start_pos; i <= end_pos; i++) {
			wasModified[i - start_pos] = coorsds[i].modified;
			// Paths with fewer than four points have no movable middle segment. They are counted
			// in amount and keep isVertical false, which also keeps them out of the vertical
			// phase.
			if (coorsds[i].coords.length >= 4) {
				pos = isSource ? 0 : coorsds[i].coords.length - 4;
				x1 = coorsds[i].coords[pos].components[0];
				x2 = coorsds[i].coords[pos + 1].components[0];
				x3 = coorsds[i].coords[pos + 2].components[0];
				y1 = coorsds[i].coords[pos].components[1];
				y2 = coorsds[i].coords[pos + 1].components[1];
				y3 = coorsds[i].coords[pos + 2].components[1];
			} else {
				amount++;
				continue;
			}
			// Equal x on points pos+1 and pos+2 marks the middle segment as vertical; any other
			// case counts as horizontal.
			if (x2 == x3) {
				isVertical[i - start_pos] = true;
				hasVertical = true;
			} else {
				isVertical[i - start_pos] = false;
				hasHorizontal = true;
			}
		}

		// Nothing is done when no element of the run has four points.
		if (end_pos - start_pos - amount + 1 < 1) {
			return;
		}
		long arr[];
		if (hasVertical) {
			for (int i = 0; i < isVertical.length; i++) {
				if (isVertical[i]) {
					// The reference x comes from point 1 on the source side, or from the
					// third-to-last point on the target side, which is the slot pos + 1 names.
					move_pos = isSource ? 1 : coorsds[start_pos + i].coords.length - 3;
					move_pos_x = coorsds[start_pos + i].coords[move_pos].components[0];
					isXAligned = true;
					// Find x-move position and validate it
					for (int p = 0; p < isVertical.length; p++) {
						if (p != i) {
							if (isVertical[p]
									&& !coorsds[start_pos + p].modified) {
								int l;
								if ((l = coorsds[start_pos + p].coords.length) < 4) {
									continue;
								}
								pos = isSource ? 0 : l - 4;
								x1 = coorsds[start_pos + p].coords[pos].components[0];
								y1 = coorsds[start_pos + p].coords[pos].components[1];
								x2 = coorsds[start_pos + p].coords[pos + 1].components[0];
								y2 = coorsds[start_pos + p].coords[pos + 1].components[1];
								x3 = coorsds[start_pos + p].coords[pos + 2].components[0];
								y3 = coorsds[start_pos + p].coords[pos + 2].components[1];
								x4 = coorsds[start_pos + p].coords[pos + 3].components[0];
								y4 = coorsds[start_pos + p].coords[pos + 3].components[1];
								// if x-segment is already placed on correct position, do nothing
								if (move_pos_x == x2) {
									continue;
								}
								int bound1;
								int bound2;
								// The bounds keep the moved segment more than minDistanceToNode
								// away from both ends of the window. With minDistanceToNode 50, x1
								// = 100, x3 = 300 and x4 = 500, bound1 = 151 and bound2 = 449. A
								// reference x of 200 is accepted, while 460 fails and marks this
								// reference as unusable.
								if (x1 < x2) {
									bound1 = x1 + (minDistanceToNode + 1);
									bound2 = x4 - (minDistanceToNode + 1);
									// if vertical size too small then skip
									if (x3 > bound2) {
										continue;
									}
									// check if moving possible
									if (!(move_pos_x < bound2 && move_pos_x > bound1)) {
										isXAligned = false;
										continue;
									}
								} else {
									bound1 = x1 - (minDistanceToNode + 1);
									bound2 = x4 + (minDistanceToNode + 1);
									// if vertical size too small then skip
									if (x3 < bound2) {
										continue;
									}
									// check if moving possible
									if (!(move_pos_x > bound2 && move_pos_x < bound1)) {
										isXAligned = false;
										continue;
									}
								}

								// check if alignment doesn't create new
								// intersections
								isXAligned1 = true;
								isXAligned2 = true;
								// Three new pieces are queried against the grown nodes: the first
								// leg up to move_pos_x, the moved middle segment, and the last leg
								// from move_pos_x. A hit is accepted only if the matching old
								// piece already hit the same rectangles, so the move adds no
								// rectangle hit the old route lacked.
								if ((arr = tree.getHitRectList(bound1, y1,
										move_pos_x, y2)).length > 0) {
									isXAligned1 = !hasUnmatchedRect(arr, tree
											.getHitRectList(bound1, y1, x2, y2));
								}

								if (isXAligned1
										&& (arr = tree.getHitRectList(
												move_pos_x, y2, move_pos_x, y3)).length > 0) {
									isXAligned1 = !hasUnmatchedRect(arr, tree
											.getHitRectList(x2, y2, x3, y3));
								}
								if (isXAligned1
										&& isXAligned2
										&& (arr = tree.getHitRectList(
												move_pos_x, y3, bound2, y4)).length > 0) {
									isXAligned2 = !hasUnmatchedRect(arr, tree
											.getHitRectList(x3, y3, bound2, y4));
								}
								if (!isXAligned1 || !isXAligned2) {
									isXAligned = false;
								} else {
									// Both ends of the middle segment move, so it stays vertical
									// while the legs on either side stretch or shrink.
									coorsds[start_pos + p].coords[pos + 1].components[0] = move_pos_x;
									coorsds[start_pos + p].coords[pos + 2].components[0] = move_pos_x;
									// The flag locks only paths of four or five points, whose
									// source and target windows share middle points; longer paths
									// stay free for the target pass.
									if (l < 6) {
										coorsds[start_pos + p].modified = true;
									}
								}
							}
						}
					}
					// A failed reference puts back the flags this run's vertical edges had on
					// entry; coordinates already moved stay as they are.
					if (!isXAligned) {
						// restore modifications
						for (int m = 0; m < count; m++) {
							if (isVertical[m]) {
								coorsds[start_pos + m].modified = wasModified[m];
							}
						}
					} else {
						// The first reference that every other vertical segment could follow ends
						// the vertical phase.
						break;
					}
				}
			}
		}
		// The horizontal phase repeats the vertical one with x and y swapped, so move_pos_x holds
		// a y value here.
		if (hasHorizontal) {
			for (int i = 0; i < isVertical.length; i++) {
				if (coorsds[start_pos + i].coords.length >= 4
						&& !isVertical[i]) {
					move_pos = isSource ? 1 : coorsds[start_pos + i].coords.length - 3;
					move_pos_x = coorsds[start_pos + i].coords[move_pos].components[1];
					isXAligned = true;
					// Find y-move position and validate it
					for (int p = 0; p < isVertical.length; p++) {
						if (p != i) {
							if (!isVertical[p]
									&& !coorsds[start_pos + p].modified) {
								int l;
								if ((l = coorsds[start_pos + p].coords.length) < 4) {
									continue;
								}
								pos = isSource ? 0 : l - 4;
								x1 = coorsds[start_pos + p].coords[pos].components[0];
								y1 = coorsds[start_pos + p].coords[pos].components[1];
								x2 = coorsds[start_pos + p].coords[pos + 1].components[0];
								y2 = coorsds[start_pos + p].coords[pos + 1].components[1];
								x3 = coorsds[start_pos + p].coords[pos + 2].components[0];
								y3 = coorsds[start_pos + p].coords[pos + 2].components[1];
								x4 = coorsds[start_pos + p].coords[pos + 3].components[0];
								y4 = coorsds[start_pos + p].coords[pos + 3].components[1];
								// if y-segment is already placed on correct position, do nothing
								if (move_pos_x == y2) {
									continue;
								}
								int bound1, bound2;
								if (y1 < y2) {
									bound1 = y1 + (minDistanceToNode + 1);
									bound2 = y4 - (minDistanceToNode + 1);
									// if horizontal size too small then skip
									if (y3 > bound2) {
										continue;
									}
									// check if moving possible
									if (!(move_pos_x < bound2 && move_pos_x > bound1)) {
										isXAligned = false;
										continue;
									}
								} else {
									bound1 = y1 - (minDistanceToNode + 1);
									bound2 = y4 + (minDistanceToNode + 1);
									// if horizontal size too small then skip
									if (y3 < bound2) {
										continue;
									}
									// check if moving possible
									if (!(move_pos_x > bound2 && move_pos_x < bound1)) {
										isXAligned = false;
										continue;
									}
								}

								// check if alignment doesn't create new
								// intersections
								isXAligned1 = true;
								isXAligned2 = true;
								if ((arr = tree.getHitRectList(x1, bound1, x2,
										move_pos_x)).length > 0) {
									isXAligned1 = !hasUnmatchedRect(arr, tree
											.getHitRectList(x1, bound1, x2, y2));
								}

								if (isXAligned1
										&& (arr = tree.getHitRectList(x2,
												move_pos_x, x3, move_pos_x)).length > 0) {
									isXAligned1 = !hasUnmatchedRect(arr, tree
											.getHitRectList(x2, y2, x3, y3));
								}
								if (isXAligned1
										&& isXAligned2
										&& (arr = tree.getHitRectList(x3,
												move_pos_x, x4, bound2)).length > 0) {
									isXAligned2 = !hasUnmatchedRect(arr, tree
											.getHitRectList(x3, y3, x4, bound2));
								}
								if (!isXAligned1 || !isXAligned2) {
									isXAligned = false;
								} else {
									coorsds[start_pos + p].coords[pos + 1].components[1] = move_pos_x;
									coorsds[start_pos + p].coords[pos + 2].components[1] = move_pos_x;
									if (l < 6) {
										coorsds[start_pos + p].modified = true;
									}
								}
							}
						}
					}
					if (!isXAligned) {
						// restore modifications
						for (int m = 0; m < count; m++) {
							if (!isVertical[m]) {
								coorsds[start_pos + m].modified = wasModified[m];
							}
						}
					} else {
						// Success here ends the method, since no phase follows.
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns true when some ID in arr1 is missing from arr2. A null or empty arr1 gives false,
	 * but a non-null arr1 with a null arr2 gives true even when arr1 is empty.
	 */
	private boolean hasUnmatchedRect(long[] arr1, long[] arr2) {
		if (arr1 != null) {
			if (arr2 == null) {
				return true;
			}
			for (int j = 0; j < arr1.length; j++) {
				int otherInd = 0;
				while (otherInd < arr2.length && arr2[otherInd] != arr1[j]) {
					otherInd++;
				}
				if (otherInd == arr2.length) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sorts a copy, so the caller's array keeps its order. Ties on node ID are broken by point 1
	 * on the source side and by the last point on the target side, comparing x before y.
	 */
	private EdgeElement[] sortElements(final EdgeElement[] coords,
			final boolean bySource) {
		final EdgeElement[] tmpArr = new EdgeElement[coords.length];
		System.arraycopy(coords, 0, tmpArr, 0, coords.length);
		Arrays.sort(tmpArr, new Comparator() {
			public int compare(Object o1, Object o2) {
				long tmp1, tmp2;
				int c1_x, c1_y, c2_x, c2_y;
				final EdgeElement s1 = (EdgeElement) o1;
				final EdgeElement s2 = (EdgeElement) o2;
				int size1;
				int size2;
				if (bySource) {
					if ((tmp1 = s1.ledge.getSourceNode().getUniqueID()) < (tmp2 = s2.ledge.getSourceNode()
							.getUniqueID())) {
						return -1;
					} else if (tmp1 > tmp2) {
						return 1;
					}
					c1_x = s1.coords[1].getX();
					c1_y = s1.coords[1].getY();
					c2_x = s2.coords[1].getX();
					c2_y = s2.coords[1].getY();
				} else {
					if ((tmp1 = s1.ledge.getTargetNode().getUniqueID()) < (tmp2 = s2.ledge.getTargetNode()
							.getUniqueID())) {
						return -1;
					} else if (tmp1 > tmp2) {
						return 1;
					}
					size1 = s1.coords.length;
					size2 = s2.coords.length;
					c1_x = s1.coords[size1 - 1].getX();
					c1_y = s1.coords[size1 - 1].getY();
					c2_x = s2.coords[size2 - 1].getX();
					c2_y = s2.coords[size2 - 1].getY();
				}
				if (c1_x < c2_x) {
					return -1;
				} else if (c1_x > c2_x) {
					return 1;
				} else if (c1_y < c2_y) {
					return -1;
				} else if (c1_y > c2_y) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		return tmpArr;
	}
}
