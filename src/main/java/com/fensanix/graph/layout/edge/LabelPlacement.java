package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.UtilitiesLineLabel;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Helper class to place edge-labels of LayoutableGraphs.
 */
public class LabelPlacement {
	public int strategy = FIRSTFIT;

	public static final int FIRSTFIT = 0;
	public static final int BESTFIT = 1;

	public int distanceToLine = 0;
	public int distanceBetweenLabels = 0;
	private boolean flipped = false;

	final static int PLACEMENT_FREE = 0;
	final static int PLACEMENT_HEAD = 1;
	final static int PLACEMENT_CENTER = 2;
	final static int PLACEMENT_TAIL = 3;

	final static int ANCHOR_FREE = 0;
	final static int ANCHOR_BEGIN = 1;
	final static int ANCHOR_CENTER = 2;
	final static int ANCHOR_END = 3;

	/**
	 * Places the labels on the graph. Is given an Array of EdgeElements.
	 */
	public void arrangeLabels(EdgeElement[] arr, ArrayList constr, boolean wc) {
			if (wc) {
				arrangeWithCollisions(arr, constr); // now we need some collision magic
			} else {
				// Without collision handling, each label is placed on its own from its edge's
				// anchor and placement.
				for (int i = 0; i < arr.length; i++) {
					// always use the LayoutableEdges' anchor/placement
					arrangeLabel(arr[i], arr[i].ledge.getLabelAnchor(),arr[i].ledge.getLabelPlacement());
				}
			}
	}

	public void arrangeLabels(LayoutableEdge[] arr, ArrayList constr, boolean wc,int strategy) {
		// The strategy is stored on the instance and stays in effect for later calls.
		this.strategy = strategy;
		EdgeElement[] edges = new EdgeElement[arr.length];
		for (int i = 0; i < arr.length; i++) {
			edges[i] = new EdgeElement(arr[i]);
		}
			arrangeLabels(edges, constr, wc);
	}

	/**
	 * Places the label of the given Edge. Is NOT collision-aware!
	 */
	public void arrangeLabel(LayoutableEdge ledge) {
		arrangeLabel(ledge, ledge.getCoordinates(),ledge.getLabelAnchor(),ledge.getLabelPlacement());
	}

	public void arrangeLabel(LayoutableEdge ledge, Coordinate[] coords) {
		arrangeLabel(ledge, coords, ledge.getLabelAnchor(),ledge.getLabelPlacement());
	}

	public void arrangeLabel(LayoutableEdge ledge, Coordinate[] ncoords,
					int anchor, int placement) {
		if (ledge.hasLabel()) {
			// A null coordinate array falls back to the edge's own coordinates.
			EdgeElement edge = new EdgeElement(ledge, ncoords == null ? ledge
					.getCoordinates() : ncoords);
			// Marker sizes are copied so that the default location keeps clear of the markers.
			edge.beginMarkerSize = ledge.getMarkerBeginSize();
			edge.endMarkerSize = ledge.getMarkerEndSize();
		    arrangeLabel(edge, anchor,placement);
		}
	}

	/**
	 * arranges the label of a given edge, basic functionality all arrangers are
	 * built upon
	 * 
	 * @param edge
	 * @param anchor
	 * @param placement
	 */
	void arrangeLabel(EdgeElement edge, int anchor, int placement) {
		if (edge.ledge.hasLabel()) {
			Coordinate p = UtilitiesLineLabel.getDefaultLocation(edge.coords,
						null, null,
						edge.beginMarkerSize,
						edge.endMarkerSize, edge.ledge
								.getType(), edge.ledge.getLabelSize(),
						anchor, placement, distanceToLine, flipped);

			// A null location leaves the label where it was.
			if (p != null) edge.ledge.layoutLabel(p);
		}
	}

	/**
	 * Collision-aware arranger, if there's a Collison the label will be moved
	 * along the edge
	 * 
	 * @param edges
	 * @param constraints
	 */
	private void arrangeWithCollisions(EdgeElement[] edges, ArrayList constraints) {
		int countLabels = 0;
		for (int i = 0; i < edges.length; i++) {
			if (edges[i].ledge.hasLabel()) countLabels++;
		}
		// With no labels, nothing is laid out and no arrays are built.
		if (countLabels == 0) return;
		Coordinate[][] coords = new Coordinate[countLabels][];
		int[][] boxes = new int[countLabels][4];
		int[] anchors = new int[countLabels];
		int[] placements = new int[countLabels];

		Coordinate[] locations = new Coordinate[countLabels];

		// now let's get our boundaries
		int count = 0;
		for (int i = 0; i < edges.length; i++) {
			if (edges[i].ledge.hasLabel()) {
				if (edges[i].coords != null) {
					coords[count] = edges[i].coords;
				} else {
					coords[count] = edges[i].ledge.getCoordinates();
				}

				Size boxSize = edges[i].ledge.getLabelSize();
				// get anchor and placement
				anchors[count] = edges[i].ledge.getLabelAnchor();
				placements[count] = edges[i].ledge.getLabelPlacement();
				
				locations[count] = UtilitiesLineLabel.getDefaultLocation(coords[count], null, null,
						edges[i].ledge.getMarkerBeginSize(), edges[i].ledge.getMarkerEndSize(),edges[i].ledge.getType(), 
						edges[i].ledge.getLabelSize(),edges[i].ledge.getLabelAnchor(),edges[i].ledge.getLabelPlacement(), 
						distanceToLine,flipped);
				// The box is {left, top, right, bottom}; location (10,20) with label size 30x12
				// gives {10,20,40,32}.
				if (locations[count] != null) {
					boxes[count][0] = locations[count].components[0];
					boxes[count][1] = locations[count].components[1];
					boxes[count][2] = boxes[count][0] + boxSize.extensions[0];
					boxes[count][3] = boxes[count][1] + boxSize.extensions[1];
				}
				count++;
			}
		}
		resolveCollisions(coords, boxes, constraints, anchors, placements);

		count = 0;
		// This must use the same hasLabel filter as the first pass, so that count indexes the same
		// label in the parallel arrays.
		for (int i = 0; i < edges.length; i++) {
			if (edges[i].ledge.hasLabel()) {
				// The Coordinate objects from the first pass are reused and overwritten with the
				// resolved top-left corner.
				// A null location leaves the label where it was.
				if (locations[count] != null) {
					locations[count].components[0] = boxes[count][0];
					locations[count].components[1] = boxes[count][1];
					edges[i].ledge.layoutLabel(locations[count]);
				}
				count++;
			}
		}
	}

	/**
	 * Builds a QTree out of the constraints, inserts the captions and checks
	 * for intersections, if needed the affected box is moved along its edge
	 * 
	 * @param coords
	 * @param boxes
	 * @param constraints
	 * @param anchors
	 * @param placements
	 */
	private void resolveCollisions(Coordinate[][] coords, int[][] boxes, ArrayList constraints,
			int[] anchors, int[] placements) {
		int[] rect;
		QTree tree = new QTree();
		// fill it with the constrained boundaries
		for (int i = 0; i < constraints.size(); i++) {
			// get the boundary
			rect = (int[]) constraints.get(i);
			// now insert the box
			if (rect[5] == 0) {
				// Only constraints whose index 5 is 0 enter the tree. Indices 0 to 3 are left,
				// top, right, bottom (the Insets below take top, left, bottom, right), and index 4
				// is the tree payload.
				tree.insert(rect[0], rect[1], rect[2], rect[3], rect[4]);
			}
		}
		// fill the tree with our edges to check boundaries
		for (int i = 0; i < boxes.length; i++) {
			if (tree.intersection(boxes[i][0], boxes[i][1], boxes[i][2],
					boxes[i][3])) {
				// Label intersects with given Box, lets move her along the
				// coords
				relocateLabel(coords[i], constraints, boxes, i, anchors[i],
						placements[i]);
			}
			// The box is inserted after the check and after any relocation, so each label is
			// tested only against constraints and earlier labels. It is padded by
			// distanceBetweenLabels on every side.
			tree.insert(boxes[i][0] - distanceBetweenLabels,
					boxes[i][1] - distanceBetweenLabels, boxes[i][2] + distanceBetweenLabels, boxes[i][3]
							+ distanceBetweenLabels, 0L);
		}
	}

	/**
	 * Maps the i-th try to the index of the segment to test, depending on
	 * where the search should start.
	 */
	private int spreadIndex(int i, int size, int placement) {
		// This yields the order in which segments are tried. With 6 coordinates (5 segments),
		// PLACEMENT_CENTER gives 2,1,3,0,4, PLACEMENT_HEAD gives 0,1,2,3,4, and TAIL or FREE gives
		// 4,3,2,1,0. Other values return i unchanged.
		switch (placement) {
		case PLACEMENT_CENTER:
			int center = (size / 2) - 1;
			if (i % 2 == 0) {
				if ((center + (i / 2)) >= size)
					i++;
			} else {
				if ((center - ((i + 1) / 2)) < 0)
					i++;
			}
			if ((i % 2 == 0) && (center + (i / 2)) < size) {
				center = center + (i / 2);
			} else if (center - ((i + 1) / 2) >= 0) {
				center = center - ((i + 1) / 2);
			}
			return center;
		case PLACEMENT_HEAD:
			return i;
		case PLACEMENT_TAIL:
		case PLACEMENT_FREE:
			i = size - 2 - i;
			break;
		default:
			break;
		}
		return i;
	}

	/**
	 * Tries to find a free place for the Label on the edge, if not possible the
	 * biggest free space will be taken
	 * 
	 * @param coords
	 * @param constraints
	 * @param boxes
	 * @param box
	 * @param anchor
	 * @param placement
	 */
	private void relocateLabel(Coordinate[] coords, ArrayList constraints, int[][] boxes, int box,
			int anchor, int placement) {

		Boundary bounds = new Boundary();
		int h = boxes[box][3] - boxes[box][1];
		int w = boxes[box][2] - boxes[box][0];
		int[] freeSpace;
		ArrayList spaces = new ArrayList();
		boolean isVertical;
		ArrayList subs;
		boolean noSpaceFound = false;

		for (int i = 0; i < coords.length - 1; i++) {
			int segment = spreadIndex(i, coords.length, anchor);
			// get bounds out of the current coordinate-seqmentpoints
			bounds.set(coords[segment].components[0], coords[segment].components[1],
					coords[segment + 1].components[0], coords[segment + 1].components[1]);
			// determine orientation
			isVertical = coords[segment].components[0] == coords[segment + 1].components[0];
			// Orientation is read from the raw points above, before normalize reorders the
			// corners.
			bounds.normalize();
			// inflate to get all Boundaries on the current Edge
			if (isVertical) {
				bounds.inflate(w, -1);
			} else {
				bounds.inflate(-1, h);
			}

			subs = buildCandidates(bounds, collectObstacles(bounds, constraints, boxes, box, 0),
					isVertical);
			freeSpace = null;
			strategy = FIRSTFIT;
			if (strategy == BESTFIT) {
				freeSpace = findFreeSlot(boxes[box], subs, bounds, isVertical, placement);
			} else {
				freeSpace = findFreeSlot(boxes[box], subs, bounds, isVertical, placement);
			}
			// We've found a slot, terminate!
			if (freeSpace != null) {
				// place label and terminate
				boxes[box][0] = freeSpace[0] + (freeSpace[2] - freeSpace[0] - w) / 2;
				boxes[box][2] = boxes[box][0] + w;
				boxes[box][1] = freeSpace[1] + (freeSpace[3] - freeSpace[1] - h) / 2;
				boxes[box][3] = boxes[box][1] + h;
				return;
			}
			// The best space of each segment is kept, and the largest of these is used if no
			// segment has a fitting slot.
			spaces.add(largestFreeSpace(boxes[box], subs));
		}
		freeSpace = largestFreeSpace(boxes[box], spaces);
		if (!noSpaceFound || freeSpace != null) {
			boxes[box][0] = freeSpace[0] + (freeSpace[2] - freeSpace[0] - w) / 2;
			boxes[box][2] = boxes[box][0] + w;
			boxes[box][1] = freeSpace[1] + (freeSpace[3] - freeSpace[1] - h) / 2;
			boxes[box][3] = boxes[box][1] + h;
		}
	}

	/**
	 * Called by relocateLabel(), places the label in the given slot depending
	 * on orientation and placement
	 * 
	 * @param box
	 * @param subs
	 * @param bounds
	 * @param isVertical
	 * @param placement
	 * @return int-array containing position-informations for the label
	 */
	private int[] findFreeSlot(int[] box, ArrayList subs, Boundary bounds, boolean isVertical,
			int placement) {
		int h = box[3] - box[1];
		int w = box[2] - box[0];
		int[] sub;
		// This is the line's position across the segment: the x of a vertical segment or the y of
		// a horizontal one.
		int center = isVertical ? bounds.getCenterX() : bounds.getCenterY();
		int size = subs.size();

		// CENTER straddles the line. BEGIN and FREE try left or above first, then right or below,
		// and END tries the reverse, each offset by distanceToLine. The slot keeps the candidate's
		// full extent along the line.
		switch (placement) {
		case ANCHOR_CENTER:
			if (isVertical) {
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[3] - sub[1] < h || sub[2] - sub[0] < w) {
						continue;
					} else if (sub[0] <= center - w / 2 && sub[2] >= center + w / 2) {
						return new int[] { center - w / 2, sub[1], center + w / 2, sub[3] };
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[2] - sub[0] < w || sub[3] - sub[1] < h) {
						continue;
					} else if (sub[1] <= center - h / 2 && sub[3] >= center + h / 2) {
						return new int[] { sub[0], center - h / 2, sub[2], center + h / 2 };
					}
				}
			}
			break;
		case ANCHOR_BEGIN:
		case ANCHOR_FREE:
			if (isVertical) {
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[3] - sub[1] < h || sub[2] - sub[0] < w) {
						continue;
					} else if (sub[0] <= center - w) {
						return new int[] { center - w - distanceToLine, sub[1], center - distanceToLine,
								sub[3] };
					}
				}
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if ((sub[3] - sub[1] < h) || (sub[2] - sub[0] < w)) {
						continue;
					} else if (sub[2] >= center + w) {
						return new int[] { center + distanceToLine, sub[1],
								center + w + distanceToLine, sub[3] };
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[2] - sub[0] < w || sub[3] - sub[1] < h) {
						continue;
					} else if (sub[1] <= center - h) {
						return new int[] { sub[0], center - h - distanceToLine, sub[2],
								center - distanceToLine };
					}
				}
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[2] - sub[0] < w || sub[3] - sub[1] < h) {
						continue;
					} else if (sub[3] >= center + h) {
						return new int[] { sub[0], center + distanceToLine, sub[2],
								center + h + distanceToLine };
					}
				}
			}
			break;
		case ANCHOR_END:
			if (isVertical) {
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[3] - sub[1] < h || sub[2] - sub[0] < w) {
						continue;
					}
					if (sub[2] >= center + w) {
						return new int[] { center + distanceToLine, sub[1],
								center + w + distanceToLine, sub[3] };
					}
				}

				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[3] - sub[1] < h || sub[2] - sub[0] < w) {
						continue;
					}
					if (sub[0] <= center - w) {
						return new int[] { center - w - distanceToLine, sub[1], center - distanceToLine,
								sub[3] };
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[2] - sub[0] < w || sub[3] - sub[1] < h) {
						continue;
					}
					if (sub[3] >= center + h) {
						return new int[] { sub[0], center + distanceToLine, sub[2],
								center + h + distanceToLine };
					}
				}
				for (int i = 0; i < size; i++) {
					sub = (int[]) subs.get(i);
					if (sub[2] - sub[0] < w || sub[3] - sub[1] < h) {
						continue;
					}
					if (sub[1] <= center - h) {
						return new int[] { sub[0], center - h - distanceToLine, sub[2],
								center - distanceToLine };
					}
				}
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Called by the relocate-routine if there's no position for a
	 * label, the largest free subBox will be used
	 * 
	 * @param box
	 * @param subs
	 * @return subBox which is most appropriate for the label
	 */
	private int[] largestFreeSpace(int[] box, ArrayList subs) {
		int largest = 0, area = 0;
		int index = 0;
		int h = 0, w = 0;
		int i;
		int[] tbox;
		for (i = 0; i < subs.size(); i++) {
			tbox = (int[]) subs.get(i);
			if (tbox[2] <= tbox[0] || tbox[3] <= tbox[1]) {
				continue;
			}
			w = tbox[2] - tbox[0];
			h = tbox[3] - tbox[1];
			area = w * h;
			// Using <= means ties go to the later entry. If no entry has positive width and
			// height, index 0 is returned.
			if (largest <= area) {
				index = i;
				largest = area;
			}
		}
		return (int[]) subs.get(index);
	}

	/**
	 * Collects the constraints and the already placed labels that intersect
	 * the given bounds (obstacles)
	 * 
	 * @param bounds
	 * @param constraints
	 * @param boxes
	 * @param box
	 * @param border
	 * @return obstacles in the label-area
	 */
	private Boundary[] collectObstacles(Boundary bounds, ArrayList constraints, int[][] boxes, int box,
			int border) {
		Boundary[] obstacles = new Boundary[0];
		Boundary[] tmpobs;
		int[] obstacle;
		// intersect bounds with constraints
		for (int i = 0; i < constraints.size(); i++) {
			obstacle = (int[]) constraints.get(i);
			// constrainted rect?
			if (obstacle[5] == 0 && bounds.intersect(new Insets(obstacle[1], obstacle[0], obstacle[3], obstacle[2]))) {
				// intersection?
				tmpobs = new Boundary[obstacles.length + 1];
				System.arraycopy(obstacles, 0, tmpobs, 0, obstacles.length);
				tmpobs[obstacles.length] = new Boundary(obstacle[0], obstacle[1],
						obstacle[2], obstacle[3]);
				obstacles = tmpobs;
			}
		}
		// intersect bounds with the labels placed before this one
		Boundary tmpbox = new Boundary();
		for (int i = 0; i < box; i++) {
			tmpbox.set(boxes[i][0], boxes[i][1], boxes[i][2], boxes[i][3]);
			// border is 0 from relocateLabel, so this leaves the box unchanged there.
			tmpbox.inflate(-border);
			// The earlier label is grown by distanceBetweenLabels and then clipped to bounds, so
			// the obstacle never reaches past the searched area.
			tmpbox.left = Math.max(bounds.left, tmpbox.left - distanceBetweenLabels);
			tmpbox.right = Math.min(bounds.right, tmpbox.right + distanceBetweenLabels);
			tmpbox.top = Math.max(bounds.top, tmpbox.top - distanceBetweenLabels);
			tmpbox.bottom = Math.min(bounds.bottom, tmpbox.bottom + distanceBetweenLabels);
			if (!tmpbox.intersect(bounds)) {
				continue;
			}
			tmpobs = new Boundary[obstacles.length + 1];
			System.arraycopy(obstacles, 0, tmpobs, 0, obstacles.length);
			tmpobs[obstacles.length] = new Boundary(tmpbox);
			obstacles = tmpobs;
		}
		return obstacles;
	}

	/**
	 * Candidates are part of the edge where a label would fit
	 * 
	 * @param bounds
	 * @param obstacles
	 * @param isVertical
	 * @return Arraylist with the candidates
	 */
	private ArrayList buildCandidates(Boundary bounds, Boundary[] obstacles,
			final boolean isVertical) {
		// Obstacles are sorted by top for vertical segments and by left otherwise;
		// computeRowExtent and computeColumnExtent stop at the first obstacle past the cut line,
		// so they depend on this order.
		Arrays.sort(obstacles, new Comparator<Boundary>() {
			public int compare(Boundary first, Boundary second) {
				if (isVertical) {
					if (first.top < second.top) {
						return -1;
					}
					if (first.top > second.top) {
						return 1;
					}
				} else {
					if (first.left < second.left) {
						return -1;
					}
					if (first.left > second.left) {
						return 1;
					}
				}
				return 0;
			}
		});
		int center = isVertical ? bounds.getCenterX() : bounds.getCenterY();
		ArrayList candidates = addCandidates(obstacles, 0, bounds.left, bounds.right, bounds.top,
				bounds.bottom, center, isVertical, new ArrayList());

		if (isVertical) {
			// use horizontal obstacles
			for (int i = 0; i < obstacles.length; i++) {
				// try to find an extended candidate
				int[] left = new int[] { bounds.left }, right = new int[] { bounds.right };
				// Candidates below this obstacle run from its bottom to the bounds' bottom,
				// narrowed by obstacles that straddle that row.
				computeRowExtent(obstacles, center, obstacles[i].bottom, left, right);
				// add further cadidates
				candidates = addCandidates(obstacles, i + 1, left[0], right[0],
						obstacles[i].bottom, bounds.bottom, center, true, candidates);
			}
		} else {
			for (int i = 0; i < obstacles.length; i++) {
				// try to find an extended candidate
				int[] top = new int[] { bounds.top }, bottom = new int[] { bounds.bottom };
				computeColumnExtent(obstacles, center, obstacles[i].right, top, bottom);
				// add further cadidates
				candidates = addCandidates(obstacles, i + 1, obstacles[i].right, bounds.right,
						top[0], bottom[0], center, false, candidates);
			}
		}
		return candidates;
	}

	private void computeRowExtent(Boundary[] obstacles, int center, int y1, int[] left, int[] right) {
		for (int i = 0; i < obstacles.length; i++) {
			// Sorted by top, so no later obstacle can reach y1.
			if (obstacles[i].top > y1)
				break;
			if (obstacles[i].bottom <= y1)
				continue;
			// Obstacles starting left of the center line push the left edge right, and others pull
			// the right edge left.
			if (obstacles[i].left <= center) {
				left[0] = Math.max(left[0], obstacles[i].right);
			} else {
				right[0] = Math.min(right[0], obstacles[i].left);
			}
		}
	}

	private void computeColumnExtent(Boundary[] obstacles, int center, int x1, int[] top, int[] bottom) {
		for (int i = 0; i < obstacles.length; i++) {
			if (obstacles[i].left > x1)
				break;
			if (obstacles[i].right <= x1)
				continue;
			if (obstacles[i].top <= center) {
				top[0] = Math.max(top[0], obstacles[i].bottom);
			} else {
				bottom[0] = Math.min(bottom[0], obstacles[i].top);
			}
		}
	}

	/**
	 * Adds available areas from the given candidatebounds, split by the
	 * obstacles from collectObstacles()
	 * 
	 * @param obstacles
	 * @param fromIndex
	 * @param x1
	 * @param x2
	 * @param y1
	 * @param y2
	 * @param center
	 * @param isVertical
	 * @param candidates
	 */
	private ArrayList addCandidates(Boundary[] obstacles, int fromIndex, int x1, int x2, int y1,
			int y2, int center, boolean isVertical, ArrayList candidates) {
		// This array is added first and then mutated through c in the loop below, so the list
		// always holds at least one entry.
		int[] c = new int[] { x1, y1, x2, y2 };
		candidates.add(c);
		if (isVertical) {
			// build horizontal candidates
			for (int i = fromIndex; i < obstacles.length; i++) {
				// This caps the far side of the latest candidate at this obstacle's top before
				// cloning; that array may already be in the list, so the trim shows there. The
				// clone gets the full bottom y2 back, so with bounds 0..100 and an obstacle top at
				// 40, the first candidate becomes 0..40 and the next starts as 0..100.
				c[3] = obstacles[i].top;
				c = (int[]) c.clone();
				c[3] = y2;
				if (obstacles[i].right >= center && obstacles[i].left <= center)
					continue;
				if (obstacles[i].right > center) {
					if (c[2] > obstacles[i].left)
						continue;
				} else {
					if (c[0] < obstacles[i].right)
						continue;
				}
				candidates.add(c);
			}
		} else {
			// build vertical candidates
			for (int i = fromIndex; i < obstacles.length; i++) {
				// Same aliasing as the vertical branch: the latest candidate's right side is cut
				// at the obstacle's left, and the clone gets x2 back.
				c[2] = obstacles[i].left;
				c = (int[]) c.clone();
				c[2] = x2;
				// An obstacle that spans the center line yields no new candidate.
				if (obstacles[i].bottom >= center && obstacles[i].top <= center)
					continue;
				if (obstacles[i].bottom > center) {
					if (c[3] > obstacles[i].top)
						continue;
				} else {
					if (c[1] < obstacles[i].bottom)
						continue;
				}
				candidates.add(c);
			}
		}
		return candidates;
	}
}// LabelPlacement
