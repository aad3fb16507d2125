/*
 * Reroutes orthogonal edge polylines so they go around rectangular obstacles instead of through
 * them. Each rectangle is inflated by distanceToNode, nudged so that touching sides stay one unit
 * apart, indexed in a QTree and turned into four sides. Edge segments and sides are intersected in
 * one SegmentArray, where edges use their array index and rectangles use index plus edge count.
 * Crossings are ordered per edge along its direction of travel, and for each crossing a walk
 * around the rectangle's perimeter from entry to exit replaces the edge segments inside it.
 * Depending on strategy, either one walk direction is picked per crossing, or both directions are
 * run for all edges and the better result per edge is kept; a BendMinimizer then tidies every
 * changed edge.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.generic.util.ArrayListLong;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Each routing run keeps its working data in the fields below, so one instance serves one run at a
 * time.
 */
class PathPlanner {
	
	/**
	 * Margin added on every side of each rectangle; computePath raises values of zero or below to
	 * 1, and edge endpoints are shifted by one more than this.
	 */
	int distanceToNode;
	
	/**
	 * Any value other than QUICK_SEARCH runs both walk directions, and any value other than
	 * MINIMIZED_BEND compares the two results by length alone.
	 */
	int strategy = MINIMIZED_BEND;
	
	/**
	 * A perimeter walk that needs more bend points than this is abandoned and the crossing stays
	 * as it is.
	 */
	int maxBendCount = 1000;
	
	/**
	 * Passed to SegmentArray.getIntersections; when it is exceeded, computePath returns this value
	 * itself instead of a crossing count.
	 */
	int maxNumberOfIntersection = 5000;	
	
	static int QUICK_SEARCH = 0;

	static int MINIMIZED_BEND = 1;

	static int SHORTEST_PATH = 2;

	/**
	 * After separateSquares, the entry at index i has ID index2ID(i), which ID2Index relies on.
	 */
	Square[] squares;
	
	/**
	 * Bend points from the forward walk; only the first sourceBendCount entries are valid.
	 */
	private Coordinate[] sourceBends;

	/**
	 * Bend points from the backward walk; only the first targetBendCount entries are valid.
	 */
	private Coordinate[] targetBends;

	private QTree quadTree;

	private int sourceBendCount, targetBendCount;

	private int intersectionCount;

	/**
	 * After resolveIntersections, holds only edge-to-rectangle crossings, with lineH the edge
	 * segment and lineV the rectangle side.
	 */
	private IntersectionInfo[] intersections;

	private EdgeElement[] edgeElements;

	/**
	 * Per edge, the rectangles the quadtree found to contain its shifted endpoints.
	 */
	private ArrayListLong[] edgeHits;

	/**
	 * 0 picks the shorter walk per crossing, 1 walks forward only, 2 walks backward only.
	 */
	private int searchPhase;

	/**
	 * Wraps each layout edge with its current coordinates, plans on the wrappers, then releases
	 * every wrapper. Each squares entry is an int array of at least five values.
	 */
	int getPath(LayoutableEdge[] edges, ArrayList squares) {
		edgeElements = new EdgeElement[edges.length];

		for (int i = 0; i < edges.length; i++) {
			edgeElements[i] = new EdgeElement();
			edgeElements[i].ledge = edges[i];
			edgeElements[i].coords = edges[i].getCoordinates();
		}
		
		int retVal = getPath(edgeElements, squares);
		for (int i = 0; i < edges.length; i++) {			
			edgeElements[i].release();
		}
		return retVal;
	}
	
	/**
	 * Plans directly on caller-owned elements; their coords are replaced and they are not
	 * released.
	 */
	int getPath(EdgeElement[] paths, ArrayList squares) {
		return computePath(paths, squares);
	}

	/**
	 * Returns half the edge-to-rectangle crossings found before rerouting, 0 when there are no
	 * edges or no rectangles, or maxNumberOfIntersection when there are too many crossings.
	 */
	private int computePath(EdgeElement[] edges, ArrayList squares) {
		if (squares.size() == 0 || edges.length == 0) {
			// With nothing to route, no crossings are reported.
			return 0;
		}
			
		this.quadTree = new QTree();

		this.edgeElements = edges;

		// One spare slot, because addBendCoordinate refuses only after a count exceeds
		// maxBendCount.
		this.sourceBends = new Coordinate[this.maxBendCount + 1];
		this.targetBends = new Coordinate[this.maxBendCount + 1];

		this.squares = new Square[squares.size()];

		this.edgeHits = new ArrayListLong[edges.length];

		// The raised margin is stored back, so later runs on this instance also use at least 1.
		this.distanceToNode = this.distanceToNode <= 0 ? 1 : this.distanceToNode;
		
		for (int i = 0; i < squares.size(); i++) {
			int[] tmp = (int[]) squares.get(i);
			// Values 0 and 1 are reduced and values 2 and 3 increased by the margin; with margin
			// 1, bounds 10,10,50,30 become 9,9,51,31. Value 4 is passed on unchanged.
			this.squares[i] = new Square(tmp[0] - this.distanceToNode,
			        tmp[1] - this.distanceToNode, tmp[2] + this.distanceToNode,
			        tmp[3] + this.distanceToNode, index2ID(i), tmp[4]);
		}
		
		// Must run before the quadtree inserts and before the side segments are built, so both use
		// the nudged coordinates.
		this.separateSquares();		

		for (int i = 0; i < squares.size(); i++) {
			// pts[0] and pts[2] are opposite corners, and they bound the quadtree entry for the
			// rectangle's ID.
			this.quadTree.insert(this.squares[i].pts[0].x,
			        this.squares[i].pts[0].y, this.squares[i].pts[2].x,
			        this.squares[i].pts[2].y, this.squares[i].ID);
		}

		// Needs the filled quadtree, because addEdgeSegments queries it for endpoint hits.
		this.intersections = this.computeIntersections();		

		// too many intersection, give up.
		if (this.intersections == null) {			
			return maxNumberOfIntersection;
		}
		
		// resolve intersections and add intersections to the corresponding squares
		this.resolveIntersections();
		
		this.runSearchPhases();

		// A segment passing fully through a rectangle meets two of its sides, so halving the side
		// crossings approximates the number of rectangle passes.
		return this.intersectionCount / 2;
	}

	/**
	 * Otherwise all edges are first rerouted with forward walks and the results saved. Every edge
	 * is then reset to its earlier geometry and rerouted with backward walks, and each edge keeps
	 * whichever result the strategy prefers.
	 */
	private void runSearchPhases() {
		if (this.strategy == QUICK_SEARCH) {
			this.searchPhase = 0;
			this.processIntersectionGroups();
		} else {
			Coordinate[][] origCoordinates = new Coordinate[this.edgeElements.length][];
			Coordinate[][] planCoordinates = new Coordinate[this.edgeElements.length][];
			
			// Coordinates are copied one by one, so phase 2 starts from objects that phase 1 never
			// touched.
			for (int i = 0; i < origCoordinates.length; i++) {				
				origCoordinates[i] = new Coordinate[this.edgeElements[i]
				        .coords.length];				
				for (int j = 0; j < origCoordinates[i].length; j++) {
					origCoordinates[i][j] = new Coordinate(
					        this.edgeElements[i].coords[j]);					
				}				
			}			

			this.searchPhase = 1;
			this.processIntersectionGroups();
			// Only the arrays are copied; the phase 1 coordinate objects are shared.
			for (int i = 0; i < planCoordinates.length; i++) {
				planCoordinates[i] = new Coordinate[this.edgeElements[i].coords.length];
				System.arraycopy(this.edgeElements[i].coords, 0,
						planCoordinates[i], 0,
						this.edgeElements[i].coords.length);
			}			

			// Phase 1 marked perimeter points visited, and findCrossingPoint rejects a visited
			// exit, so without this reset phase 2 would fail on the same crossings.
			for (int i = 0; i < this.squares.length; i++) {
				for (int j = 0; j < this.squares[i].pts.length; j++) {
					this.squares[i].pts[j].visited = false;
				}
			}
			
			// Clearing modified limits the phase 2 bend minimization to edges rerouted in phase 2.
			for (int i = 0; i < origCoordinates.length; i++) {
				this.edgeElements[i].coords = origCoordinates[i];
				this.edgeElements[i].modified = false;
			}			

			this.searchPhase = 2;
			this.processIntersectionGroups();

			// Fewer coordinates win and a tie goes to the shorter path. For example, 5 forward
			// points beat 6 backward ones whatever their lengths, and the backward result stays
			// when counts and lengths are equal.
			if (this.strategy == MINIMIZED_BEND) {
				for (int i = 0; i < planCoordinates.length; i++) {
					if (this.edgeElements[i].coords.length > planCoordinates[i].length) {						
						this.edgeElements[i].coords = planCoordinates[i];
					}
					else if (this.edgeElements[i].coords.length == planCoordinates[i].length
					        && this.pathLength(planCoordinates[i],
					                planCoordinates[i].length) < this.pathLength(
					                this.edgeElements[i].coords,
					                this.edgeElements[i].coords.length)) {					
						this.edgeElements[i].coords = planCoordinates[i];
					}
				}
			} else {
				// Any other strategy compares lengths only and keeps the backward result on a tie.
				for (int i = 0; i < planCoordinates.length; i++) {
					if (this.pathLength(planCoordinates[i],
					        planCoordinates[i].length) < this.pathLength(
					        this.edgeElements[i].coords,
					        this.edgeElements[i].coords.length)) {						
						this.edgeElements[i].coords = planCoordinates[i];
					}
				}
			}
		}
	}

	// find all adjacent vertical/horizontal squares and separate them with 1-pixel unit.
	private void separateSquares() {
		// there is some kind of sorting agreement between individual square points.
		// here we also rely in the fact, that utilized java.util.Arrays.sort
		// implementation is stable, i.e. for elements that
		// define equal order from the applied comparator keeps the order of input elements.
		final int len = squares.length;
		// el is the next offset within a run of overlapping sides; the other two variables hold
		// the run's shared coordinate and the farthest extent reached so far.
		int el, y, x;
		
		// modify x and y coordinates 
		Arrays.sort(squares, new Comparator() {

			// Puts rectangles whose pts[0]-pts[1] side shares a y next to each other, ordered by
			// increasing x.
			public int compare(Object arg0, Object arg1) {
				Square s0 = (Square) arg0;
				Square s1 = (Square) arg1;
			
				if (s0.pts[0].y < s1.pts[0].y) {
					return -1;
				} else if (s0.pts[0].y > s1.pts[0].y) {
					return 1;
				} else if (s0.pts[0].x < s1.pts[0].x) {
					return -1;
				} else if (s0.pts[0].x > s1.pts[0].x) {
					return 1;
				}

				return 0;
			}
		});		

		// First pass: among rectangles whose pts[0]-pts[1] side lies on one y, each one starting
		// before the running far x is moved by el, and el grows. Spans 0-20, 5-15 and 8-30 at y 10
		// end at y 10, 11 and 12; a following span 40-50 resets el to 1 and stays at 10.
		el = 1;

		y = squares[0].pts[0].y;
		x = squares[0].pts[1].x;
		for (int i = 1; i < len; i++) {
			if (y == squares[i].pts[0].y) {
				
				if (x > squares[i].pts[0].x) {
					squares[i].pts[0].y += el;
					squares[i].pts[1].y += el++;
				} else {
					el = 1;
				}

				if (x < squares[i].pts[1].x) {
					x = squares[i].pts[1].x;
				}
			} else {
				y = squares[i].pts[0].y;
				x = squares[i].pts[1].x;
			}
		}

		Arrays.sort(squares, new Comparator() {

			public int compare(Object arg0, Object arg1) {
				Square s0 = (Square) arg0;
				Square s1 = (Square) arg1;
				
				if (s0.pts[3].y < s1.pts[3].y) {
					return -1;
				} else if (s0.pts[3].y > s1.pts[3].y) {
					return 1;
				} else if (s0.pts[3].x < s1.pts[3].x) {
					return -1;
				} else if (s0.pts[3].x > s1.pts[3].x) {
					return 1;
				}

				return 0;
			}
		});
		
		// Second pass applies the same rule to the pts[2]-pts[3] side, sorted by pts[3], moving
		// overlapped sides toward smaller y.
		el = 1;

		y = squares[0].pts[2].y;
		x = squares[0].pts[2].x;
		for (int i = 1; i < len; i++) {
			if (y == squares[i].pts[2].y) {				
				if (x > squares[i].pts[0].x) {
					squares[i].pts[2].y -= el;
					squares[i].pts[3].y -= el++;
				} else {
					el = 1;
				}

				if (x < squares[i].pts[2].x) {
					x = squares[i].pts[2].x;
				}
			} else {
				y = squares[i].pts[2].y;
				x = squares[i].pts[2].x;
			}
		}

		Arrays.sort(squares, new Comparator() {

			public int compare(Object arg0, Object arg1) {
				Square s0 = (Square) arg0;
				Square s1 = (Square) arg1;
				
				if (s0.pts[0].x < s1.pts[0].x) {
					return -1;
				} else if (s0.pts[0].x > s1.pts[0].x) {
					return 1;
				} else if (s0.pts[0].y < s1.pts[0].y) {
					return -1;
				} else if (s0.pts[0].y > s1.pts[0].y) {
					return 1;
				}

				return 0;
			}
		});
		
		// Third pass moves the pts[3]-pts[0] side toward larger x when its span starts before the
		// running far y of its run.
		el = 1;

		x = squares[0].pts[0].x;
		y = squares[0].pts[3].y;
		for (int i = 1; i < len; i++) {
			if (x == squares[i].pts[0].x) {				
				if (y > squares[i].pts[1].y) {
					squares[i].pts[0].x += el;
					squares[i].pts[3].x += el++;
				} else {
					el = 1;
				}

				if (y < squares[i].pts[3].y) {
					y = squares[i].pts[3].y;
				}
			} else {
				x = squares[i].pts[0].x;
				y = squares[i].pts[3].y;
			}
		}

		Arrays.sort(squares, new Comparator() {

			public int compare(Object arg0, Object arg1) {
				Square s0 = (Square) arg0;
				Square s1 = (Square) arg1;
				
				if (s0.pts[1].x < s1.pts[1].x) {
					return -1;
				} else if (s0.pts[1].x > s1.pts[1].x) {
					return 1;
				} else if (s0.pts[1].y < s1.pts[1].y) {
					return -1;
				} else if (s0.pts[1].y > s1.pts[1].y) {
					return 1;
				}

				return 0;
			}
		});
		
		// Fourth pass moves the pts[1]-pts[2] side toward smaller x under the same rule.
		el = 1;

		x = squares[0].pts[1].x;
		y = squares[0].pts[2].y;
		for (int i = 1; i < len; i++) {
			if (x == squares[i].pts[1].x) {				
				if (y > squares[i].pts[1].y) {
					squares[i].pts[1].x -= el;
					squares[i].pts[2].x -= el++;
				} else {
					el = 1;
				}

				if (y < squares[i].pts[2].y) {
					y = squares[i].pts[2].y;
				}
			} else {
				x = squares[i].pts[1].x;
				y = squares[i].pts[2].y;
			}
		}		

		// sort on square ID
		for (int i = 1; i < len; i++) {
			// Insertion sort restores ascending ID order, which the four sorts above had permuted,
			// so squares[i] again has ID index2ID(i).
			if (squares[i].ID < squares[i - 1].ID) {
				Square tmp = squares[i];
				int j = i - 1;
				while (j >= 0 && tmp.ID < squares[j].ID) {
					squares[j + 1] = squares[j];
					j--;
				}
				squares[j + 1] = tmp;
			}
		}
	}

	/**
	 * Only edges changed in the current pass go to BendMinimizer, together with the quadtree and
	 * the edge's endpoint hits, or null when there are none. The skip counters are reset for each
	 * edge because the minimizer object is shared.
	 */
	private void minimizeModifiedEdges() {
		BendMinimizer mEr = new BendMinimizer();
		for (int i = 0; i < edgeElements.length; i++) {
			if (edgeElements[i].modified) {
				mEr.skipFromStart = 0;
				mEr.skipFromEnd = 0;
				long[] edgeHits = null;
				if (this.edgeHits[i] != null && this.edgeHits[i].size() > 0) {
					edgeHits = this.edgeHits[i].toArray();
				}
				edgeElements[i].coords = mEr.minimizeBends(
				        edgeElements[i].coords, quadTree, edgeHits);
			}
		}
	}

	/**
	 * Every edge segment and every rectangle side become segments of one SegmentArray; the result
	 * is null when the crossings exceed maxNumberOfIntersection.
	 */
	private final IntersectionInfo[] computeIntersections() {
		SegmentArray sArr = new SegmentArray(
		        edgeElements.length * 4 + squares.length * 6, 40);

		this.addEdgeSegments(sArr);
		this.addSquareSides(sArr);

		return sArr.getIntersections(maxNumberOfIntersection);
	}

	/**
	 * Needs at least two coordinates per edge. The first segment's start and the last segment's
	 * end move by distanceToNode + 1 along the axis given by the direction code, and each moved
	 * endpoint is looked up in the quadtree, filling edgeHits.
	 */
	private final void addEdgeSegments(SegmentArray sArr) {
		for (int i = 0; i < edgeElements.length; i++) {

			int j = 0;
			int len = edgeElements[i].coords.length - 1;
			int sx = edgeElements[i].coords[j].components[0];
			int sy = edgeElements[i].coords[j].components[1];
			int ex = edgeElements[i].coords[j + 1].components[0];
			int ey = edgeElements[i].coords[j + 1].components[1];

			this.edgeHits[i] = new ArrayListLong();

			int d2n = distanceToNode + 1;

			// Codes 1 and 2 shift x, codes 3 and 4 shift y; for a one-segment edge, whose only
			// segment is also its last, the end is moved in this same step.
			switch (edgeElements[i].sourceDirection) {
				case 1:
					if (len == 1) {
						ex -= d2n;
					}
					sx -= d2n;
					break;
				case 2:
					if (len == 1) {
						ex -= d2n;
					}
					sx += d2n;
					break;
				case 3:
					if (len == 1) {
						ey -= d2n;
					}
					sy -= d2n;
					break;
				case 4:
					if (len == 1) {
						ey -= d2n;
					}
					sy += d2n;
				default:
					break;
			}

			this.quadTree.pointInsideSquare(sx, sy, this.edgeHits[i]);			
			sArr.add(i, j++, sx, sy, ex, ey);
			

			// Five coordinates give len 4: segment 0 is added above, inner segments 1 and 2 here,
			// and segment 3 below as the last.
			for (; j < len - 1; j++) {
				sArr.add(i, j, edgeElements[i].coords[j].components[0],
				        edgeElements[i].coords[j].components[1],
				        edgeElements[i].coords[j + 1].components[0],
				        edgeElements[i].coords[j + 1].components[1]);
			}

			// Only edges with two or more segments reach this branch; a one-segment edge looks up
			// its unshifted end coordinate instead.
			if (j < len) {
				sx = edgeElements[i].coords[j].components[0];
				sy = edgeElements[i].coords[j].components[1];
				ex = edgeElements[i].coords[j + 1].components[0];
				ey = edgeElements[i].coords[j + 1].components[1];

				switch (edgeElements[i].targetDirection) {
					case 1:
						ex -= d2n;
						break;
					case 2:
						ex += d2n;
						break;
					case 3:
						ey -= d2n;
						break;
					case 4:
						ey += d2n;
					default:
						break;
				}

				this.quadTree.pointInsideSquare(ex, ey, this.edgeHits[i]);
				sArr.add(i, j, sx, sy, ex, ey);
			} else {
				sx = edgeElements[i].coords[j].components[0];
				sy = edgeElements[i].coords[j].components[1];
				this.quadTree.pointInsideSquare(sx, sy, this.edgeHits[i]);
			}
		}
	}

	/**
	 * Sides are numbered 0 to 3 in corner order and carry the rectangle's ID as line index, which
	 * keeps them apart from edge indices.
	 */
	private final void addSquareSides(SegmentArray sArr) {
		for (int i = 0; i < squares.length; i++) {
			int id = index2ID(i);
			sArr.add(id, 0, squares[i].pts[0].x, squares[i].pts[0].y,
			        squares[i].pts[1].x, squares[i].pts[1].y);
			sArr.add(id, 1, squares[i].pts[1].x, squares[i].pts[1].y,
			        squares[i].pts[2].x, squares[i].pts[2].y);
			sArr.add(id, 2, squares[i].pts[2].x, squares[i].pts[2].y,
			        squares[i].pts[3].x, squares[i].pts[3].y);
			sArr.add(id, 3, squares[i].pts[3].x, squares[i].pts[3].y,
			        squares[i].pts[0].x, squares[i].pts[0].y);
		}
	}

	// add intersection informations to corresponding square
	private final void resolveIntersections() {
		// Line indices below the edge count are edges, the rest are rectangle IDs. Edge-to-edge
		// crossings are dropped, and rectangle-to-rectangle crossings go to both rectangles with
		// flag 1. Edge-to-rectangle crossings are counted and turned so that lineH is the edge.
		intersectionCount = 0;
		SegmentInfo tmp;
		Square s0, s1;

		for (int i = 0; i < intersections.length; i++) {
			if (intersections[i].lineH.lineIndex >= edgeElements.length
			        && intersections[i].lineV.lineIndex < edgeElements.length) {
				tmp = intersections[i].lineH;
				intersections[i].lineH = intersections[i].lineV;
				intersections[i].lineV = tmp;
				intersectionCount++;
			} else if (intersections[i].lineH.lineIndex < edgeElements.length
			        && intersections[i].lineV.lineIndex >= edgeElements.length) {
				intersectionCount++;
			} else if (intersections[i].lineH.lineIndex >= edgeElements.length
			        && intersections[i].lineV.lineIndex >= edgeElements.length) {
				s0 = this.squares[this.ID2Index(intersections[i].lineH.lineIndex)];
				s0.add(intersections[i].x, intersections[i].y,
				        intersections[i].lineV, (byte) 1);
				s1 = this.squares[this.ID2Index(intersections[i].lineV.lineIndex)];
				s1.add(intersections[i].x, intersections[i].y,
				        intersections[i].lineH, (byte) 1);
			}
		}

		// Sized exactly, because the loop below accepts the same edge-to-rectangle pairs the loop
		// above counted.
		IntersectionInfo[] tmpStore = new IntersectionInfo[intersectionCount];

		int counter = 0;
		for (int i = 0; i < intersections.length; i++) {

			if (intersections[i].lineH.lineIndex < edgeElements.length
			        && intersections[i].lineV.lineIndex >= edgeElements.length) {
				int lineIndex = intersections[i].lineH.lineIndex;
				int segIndex = intersections[i].lineH.segmentIndex;

				// forwardLine tells whether the edge segment runs toward larger x (or larger y
				// when vertical); a segment from (40,5) to (10,5) is not forward.
				if (!intersections[i].lineH.verticalLine) {
					intersections[i].lineH.forwardLine = edgeElements[lineIndex].coords[segIndex].components[0] <= edgeElements[lineIndex].coords[segIndex + 1].components[0];
				} else {
					intersections[i].lineH.forwardLine = edgeElements[lineIndex].coords[segIndex].components[1] <= edgeElements[lineIndex].coords[segIndex + 1].components[1];
				}

				tmpStore[counter++] = intersections[i];
			}
		}

		// Ordered by edge, then segment, then position in the segment's direction of travel, so
		// each rectangle below receives an edge's crossings in the order the edge meets them.
		Arrays.sort(tmpStore, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				IntersectionInfo r1, r2;
				r1 = (IntersectionInfo) arg0;
				r2 = (IntersectionInfo) arg1;

				if (r1.lineH.lineIndex < r2.lineH.lineIndex) {
					return -1;
				} else if (r1.lineH.lineIndex > r2.lineH.lineIndex) {
					return 1;
				} else if (r1.lineH.segmentIndex < r2.lineH.segmentIndex) {
					return -1;
				} else if (r1.lineH.segmentIndex > r2.lineH.segmentIndex) {
					return 1;
				} else {
					if (r1.lineH.verticalLine) {
						if (r1.lineH.forwardLine) {
							if (r1.y < r2.y) {
								return -1;
							} else {
								return 1;
							}
						} else {
							if (r1.y > r2.y) {
								return -1;
							} else {
								return 1;
							}
						}
					} else {
						if (r1.lineH.forwardLine) {
							if (r1.x < r2.x) {
								return -1;
							} else {
								return 1;
							}
						} else {
							if (r1.x > r2.x) {
								return -1;
							} else {
								return 1;
							}
						}
					}
				}
			}
		});

		// Flag 0 marks edge crossings, as opposed to flag 1 for points shared between rectangles.
		for (int i = 0; i < tmpStore.length; i++) {
			s1 = this.squares[this.ID2Index(tmpStore[i].lineV.lineIndex)];
			s1.add(tmpStore[i].x, tmpStore[i].y, tmpStore[i].lineH, (byte) 0);
		}

		this.intersections = this.removeDuplicateIntersections(tmpStore);
	}

	/**
	 * Entries for the same edge at the same point, adjacent after sorting, count once. Sequence
	 * numbers restart at 0 for each edge and follow travel order: an edge meeting (5,0), (5,0) and
	 * (9,0) keeps two entries numbered 0 and 1. The array is rebuilt only when duplicates exist.
	 */
	private IntersectionInfo[] removeDuplicateIntersections(
	        IntersectionInfo[] items) {
		int dseq = 0;
		int lineHIndex = -1;
		int x = -1;
		int y = -1;
		int currSeq = 0;

		for (int i = 0; i < items.length; i++) {
			if (items[i].lineH.lineIndex != lineHIndex || x != items[i].x
			        || y != items[i].y) {
				x = items[i].x;
				y = items[i].y;

				if (items[i].lineH.lineIndex != lineHIndex) {
					currSeq = 0;
					lineHIndex = items[i].lineH.lineIndex;
				}

				items[i].sequence = currSeq++;
			} else {
				dseq++;
			}
		}

		IntersectionInfo[] tmp = items;
		if (dseq != 0) {
			lineHIndex = -1;
			x = -1;
			y = -1;
			tmp = new IntersectionInfo[items.length - dseq];

			int tmpseq = 0;
			currSeq = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i].lineH.lineIndex != lineHIndex
				        || x != items[i].x || y != items[i].y) {
					x = items[i].x;
					y = items[i].y;

					if (items[i].lineH.lineIndex != lineHIndex) {
						currSeq = 0;
						lineHIndex = items[i].lineH.lineIndex;

						items[i].sequence = currSeq++;
					} else {
						items[i].sequence = currSeq++;
					}
					tmp[tmpseq++] = items[i];
				}
			}
		}

		return tmp;
	}

	/**
	 * Groups consecutive crossings by edge and processes a group only when it has at least two
	 * entries, so an edge meeting a side just once is not rerouted.
	 */
	private final void processIntersectionGroups() {
		int currIndex = -1;
		int start = 0;
		int end = 0;

		for (int i = 0; i < intersections.length; i++) {
			if (intersections[i].lineH.lineIndex != currIndex) {
				if (end > start) {
					this.processGroup(start, end, currIndex);
				}

				end = i;
				start = i;
				currIndex = intersections[i].lineH.lineIndex;
			} else {
				end = i;
			}
		}

		// last line
		if (end > start) {
			this.processGroup(start, end, currIndex);
		}

		this.minimizeModifiedEdges();
	}

	/**
	 * addedLen is shared by every extendPath call for this edge and holds the net count of
	 * coordinates inserted so far. Under QUICK_SEARCH the phase is reset per edge, and the
	 * direction chosen at its first rerouted crossing stays for its later crossings, because later
	 * calls walk only that way.
	 */
	private void processGroup(int start, int end, int lineIndex) {
		int idx;
		int[] addedLen = new int[1];
		addedLen[0] = 0;

		if (this.strategy == QUICK_SEARCH) {
			this.searchPhase = 0;
		}

		for (int i = start; i <= end; i++) {
			idx = this.extendPath(i, addedLen);
			// Skips the later crossings that the inserted detour already covers, as reported by
			// extendPath.
			i += idx;
		}
	}

	/**
	 * Replaces the edge coordinates between this crossing and the walk's exit point with the
	 * walked bend points. Returns how many following crossings of this edge the detour covers, or
	 * 0 or less when nothing was inserted.
	 */
	private final int extendPath(int intersectionIndex, int[] addedLen) {
		IntersectionInfo ip = intersections[intersectionIndex];
		Square sq = null;
		int rateOfReuse = 0;
		int toBeReplace = 0;
		int sizeCorrection = 0;

		this.resetBendCounts();

		PointInfo npS = null, npT = null;

		if (this.searchPhase == 0 || this.searchPhase == 1) {
			npS = this.findCrossingPoint(ip.lineH.lineIndex, ip.x, ip.y,
			        ip.lineH.lineIndex, ip.lineV.lineIndex, ip.lineV.segmentIndex, true);
		}		

		if (this.searchPhase == 0 || this.searchPhase == 2) {
			npT = this.findCrossingPoint(ip.lineH.lineIndex, ip.x, ip.y,
			        ip.lineH.lineIndex, ip.lineV.lineIndex, ip.lineV.segmentIndex, false);
		}		

		// When neither allowed direction finds an exit, the crossing is left as it is.
		if (npS == null && npT == null) {
			return 0;
		}		

		// Set before the checks below, so the edge is still passed to the bend minimizer when one
		// of them returns early.
		edgeElements[ip.lineH.lineIndex].modified = true;

		Coordinate[] coords = null;
		PointInfo pi;

		// QUICK_SEARCH fixes the phase here: the only walk that succeeded, or else the shorter one
		// by pathLength.
		if (this.searchPhase == 0) {
			if (npS == null) {
				this.searchPhase = 2;
			}
			else if (npT == null) {
				this.searchPhase = 1;
			}
			else if (this.pathLength(sourceBends, sourceBendCount) < this.pathLength(targetBends, targetBendCount)) {
				this.searchPhase = 1;
			} else {
				this.searchPhase = 2;
			}
		}		

		if (this.searchPhase == 1) {
			pi = npS;
			toBeReplace = sourceBendCount;
			coords = sourceBends;
		} else {
			pi = npT;
			toBeReplace = targetBendCount;
			coords = targetBends;
		}		

		pi.visited = true;

		// Number of edge segments from the entry segment to the exit segment; an exit on an
		// earlier segment is not used.
		int idx = pi.segmentIndex - ip.lineH.segmentIndex;
		if (idx < 0) {			
			return 0;
		}

		// Finds the later crossing record at the exit point. Its sequence minus the entry's gives
		// the crossings passed over, one fewer when the exit point is incoming. Without such a
		// record rateOfReuse stays 0 and nothing is spliced.
		for (int i = intersectionIndex + 1; i < intersections.length; i++) {
			if (intersections[i].lineH.lineIndex == pi.ownerID
			        && intersections[i].lineV.lineIndex == pi.id
			        && intersections[i].x == pi.x && intersections[i].y == pi.y) {
				rateOfReuse = intersections[i].sequence - intersections[intersectionIndex].sequence;
				if (rateOfReuse != 0 && pi.inComing) {
					rateOfReuse--;
				}
				break;
			}
		}

		if (rateOfReuse <= 0) {
			return rateOfReuse;
		}

		Coordinate[] origCoords = edgeElements[ip.lineH.lineIndex].coords;
		// With 5 coordinates, entry on segment 1, exit on segment 2, addedLen 0 and 3 bends, the
		// new array has 5 - 1 + 3 = 7 entries: coords 0 and 1, the three bends, then coords 3 and
		// 4. coords 2 is dropped and addedLen becomes 2.
		Coordinate[] nCoords = new Coordinate[origCoords.length - idx + toBeReplace];

		// Segment indices refer to the unedited geometry, so the net insertions made so far are
		// added to find the entry in the current array.
		idx = ip.lineH.segmentIndex + addedLen[0];
		System.arraycopy(origCoords, 0, nCoords, 0, idx + 1);
		System.arraycopy(coords, 0, nCoords, idx + 1, toBeReplace);

		System.arraycopy(origCoords, idx + pi.segmentIndex
		        - ip.lineH.segmentIndex + 1, nCoords, idx + 1 + toBeReplace,
		        origCoords.length - (idx + 1 + (pi.segmentIndex - ip.lineH.segmentIndex)));

		edgeElements[ip.lineH.lineIndex].coords = nCoords;

		sizeCorrection -= pi.segmentIndex - ip.lineH.segmentIndex;		
		sizeCorrection += toBeReplace;
		addedLen[0] += sizeCorrection;		

		return rateOfReuse;
	}

	// squares are sorted!
	private final PointInfo findCrossingPoint(int lineIndex, int x, int y,
	        int ownerID, int lineV, int segI, boolean forward) {
		// Walks the perimeter of rectangle lineV from the point recorded at (x, y) for ownerID,
		// collecting bends in the forward or backward buffer. It ends at the next point where edge
		// lineIndex meets this rectangle, or continues on a neighboring rectangle. It returns null
		// when the entry is missing, the exit was already visited, the buffer is full or the
		// perimeter runs out.
		Square sq = this.squares[this.ID2Index(lineV)];
		sq.sortPoints();

		int pIndex;

		if ((pIndex = sq.serachIndex(x, y, ownerID)) == -1) {
			return null;
		}

		if (!this.addBendCoordinate(sq.pts[pIndex].x, sq.pts[pIndex].y, forward)) {
			return null;
		}

		sq.pts[pIndex].visited = true;

		int nIndex;
		// Each other perimeter point is visited at most once, stepping forward or backward from
		// pIndex, and points at the entry position are skipped.
		for (int i = pIndex; i < sq.size + pIndex - 1; i++) {
			nIndex = sq.getNextIndex(pIndex, i, forward);			
			if (sq.pts[nIndex].x == x && sq.pts[nIndex].y == y) {
				continue;
			}

			int tmp = sq.getEdgeIndexAtPoint(nIndex, lineIndex);

			if (tmp != -1) {
				if (sq.pts[tmp].visited) {
					return null;
				} else if (!this.addBendCoordinate(sq.pts[tmp].x, sq.pts[tmp].y, forward)) {
					return null;
				} else {
					return sq.pts[tmp];
				}
			}

			int tmpSIndex = sq.getCrossedSquareIndexAt(nIndex,
			        this.edgeHits[lineIndex]);
			// When getCrossedSquareIndexAt reports a point shared with another rectangle, the walk
			// continues on that rectangle from there. The current ID is passed as owner, matching
			// how resolveIntersections gives each rectangle the other one's side info.
			if (tmpSIndex != -1) {
				return this.findCrossingPoint(lineIndex,
				        sq.pts[tmpSIndex].x, sq.pts[tmpSIndex].y, 
				        sq.ID,
				        sq.pts[tmpSIndex].ownerID,
				        sq.pts[tmpSIndex].segmentIndex, forward);
			}

			// Any other perimeter point, such as a corner, becomes a bend.
			if (!this.addBendCoordinate(sq.pts[nIndex].x, sq.pts[nIndex].y, forward)) {
				return null;
			}
		}

		// this should not happen. Something went wrong.
		return null;
	}

	private final void resetBendCounts() {
		this.targetBendCount = this.sourceBendCount = 0;
	}

	/**
	 * Refuses once either counter has passed maxBendCount, whichever buffer is being filled; since
	 * the buffers hold maxBendCount + 1 entries, the last accepted write goes to index
	 * maxBendCount.
	 */
	private final boolean addBendCoordinate(int x, int y, boolean forward) {
		if (this.sourceBendCount > this.maxBendCount || this.targetBendCount > this.maxBendCount) {
			return false;
		}

		if (forward) {			
			this.sourceBends[this.sourceBendCount++] = new Coordinate(x, y);
		} else {			
			this.targetBends[this.targetBendCount++] = new Coordinate(x, y);
		}
		return true;
	}

	/**
	 * Adds up the lengths of the first noOfEl points, taking segments as axis-parallel: equal x
	 * means add |dy|, otherwise add |dx|. (0,0),(0,5),(3,5) gives 8.
	 */
	private final int pathLength(Coordinate[] c, int noOfEl) {
		int length = 0;

		for (int i = 0; i < noOfEl - 1; i++) {
			if (c[i].components[0] == c[i + 1].components[0]) {
				if (c[i].components[1] <= c[i + 1].components[1]) {
					length += -c[i].components[1] + c[i + 1].components[1];
				} else {					
					length += -c[i + 1].components[1] + c[i].components[1];
				}
			} else {
				if (c[i].components[0] <= c[i + 1].components[0]) {
					length += -c[i].components[0] + c[i + 1].components[0];
				} else {					
					length += -c[i + 1].components[0] + c[i].components[0];
				}
			}
		}
		return length;
	}

	/**
	 * Rectangle IDs follow the edge indices, so one line-index range covers both kinds of segment;
	 * with 4 edges, rectangle 0 has ID 4.
	 */
	private final int index2ID(int index) {
		return index + edgeElements.length;
	}

	final int ID2Index(int id) {
		return id - edgeElements.length;
	}	
}
