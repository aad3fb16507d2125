package com.fensanix.graph.layout.edge;

import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Separates segments of the parallell edges.
 */
class EdgeSeparator {
	/**
	 * Distance between neighbouring edges.
	 */
	int edgesDistance;

	/**
	 * Simmetric offset of starting forks of edges to spread from each other.
	 */
	int startForkOffset;

	/**
	 * Simmetric offset of end forks of edges to spread from each other. 
	 */
	int endForkOffset;

	/**
	 * Length of forks.
	 */
	int forkLength;

	/**
	 * Edges expanding is performed inside a rectangular boundary of source and
	 * target node.
	 */
	boolean restrictEdges = false;	

	/**
	 * Number of expanded segments.
	 */
	int expandedSegments;

	/**
	 * <code>EdgeElement</code> objects, incapsulating edges data.
	 */
	EdgeElement edges[];

	/**
	 * Array of hindrances, sorted from left to right. 
	 */
	int hindrancesHSorted[][];

	/**
	 * Array of hindrances, sorted from top to bottom. 
	 */
	int hindrancesVSorted[][];		

	/**
	 * Expands edges given as arrays of coordinates.
	 * 
	 * @return Number of expanded edge segments.
	 */
	int expand(
		Coordinate[][] edges,
		int edgesDistance,
		int startForkOffset,
		int endForkOffset,
		int forkLength) {
	  if(edgesDistance == 0 ||
	     edges == null ||
	     edges.length == 0)
	  {
	    return 0;
	  }
		
		// These elements carry no LayoutableEdge.
		this.edges = new EdgeElement[edges.length];
		for(int i = 0; i < edges.length; i++) {
			this.edges[i] = new EdgeElement(null, edges[i]);
		}

		expand(this.edges, null,
			   edgesDistance, startForkOffset,
			   endForkOffset, forkLength);

		// A fork gives an edge a new, longer coordinate array, so each result is written back into
		// the caller's slot.
		for(int i = 0; i < edges.length; i++) {
			edges[i] = this.edges[i].coords;
		}		

		return expandedSegments;
	}

	/**
	 * Expands <code>LayoutableEdges</code> object's coordinate.	 
	 * 
	 * @param edges Edge segments' coordinates.
	 * @param edgesDistance The distance between neighbouring edges.
	 * @param startForkOffset Offset of starting forks.
	 * @param endForkOffset Offset of end forks.
	 * @param forkLength Length of forks.
	 * 
	 * @return Number of expanded edge segments.
	 */
	int expand(
		LayoutableEdge[] edges,
		int edgesDistance,
		int startForkOffset,
		int endForkOffset,
		int forkLength)
	{
		if(edgesDistance == 0 || edges == null || edges.length == 0) {
			return 0;
		}
		
		int excluded = 0;
		this.edges = new EdgeElement[edges.length];
		for(int i = 0; i < edges.length; i++) {
			// Only edges of type 2 or 0 are expanded; the rest are left as they are.
			if(edges[i].getType() == 2 ||
			   edges[i].getType() == 0)
			{
				this.edges[i] = new EdgeElement(edges[i], edges[i].getCoordinates());
			} else {
				excluded++;
			}
		}

		// This repacks without null slots. Indices still match edges here because this.edges was
		// sized edges.length and filled at the same indices.
		if(excluded > 0) {
			EdgeElement[] nondirected = new EdgeElement[edges.length - excluded];
			int count = 0;
			for(int i = 0; i < this.edges.length; i++) {
				if(edges[i].getType() == 2 ||
				   edges[i].getType() == 0)
				{
					nondirected[count++] = this.edges[i];
				}
			}
			this.edges = nondirected;	
		}

		expand(this.edges, null,
			   edgesDistance, startForkOffset,
			   endForkOffset, forkLength);

		// Only kept edges are released, since excluded ones were never wrapped.
		for(int i = 0; i < this.edges.length; i++) {
			this.edges[i].release();
		}		

		return expandedSegments;
	}

	/**
	 * Expands edges segments, using <code>EdgeElement[]</code>
	 * resource as a source.
	 *
	 * @param edges Edge segments' coordinates.
	 * @param edgesDistance The distance between neighbouring edges.
	 * @param startForkOffset Offset of starting forks.
	 * @param endForkOffset Offset of end forks.
	 * @param forkLength Length of forks.
	 * 
	 * @return Number of expanded edge segments.
	 */
	int expand(
		EdgeElement[] edges,
		ArrayList hindrancesList,
		int edgesDistance,
		int startForkOffset,
		int endForkOffset,
		int forkLength)
	{
		expandedSegments = 0;
		// With fewer than two edges there is nothing to separate, so 0 is returned without
		// touching any field other than the count.
		if(edges == null ||
		   edges.length == 0 ||
		   edgesDistance == 0 ||
		   edges.length < 2)
		{
		  return 0;
		}
		
		this.edgesDistance = edgesDistance;
		this.startForkOffset = startForkOffset;
		this.endForkOffset = endForkOffset;
		this.forkLength = forkLength;
		this.edges = edges;

		//adding ForkInfo to the edges data
		for(int i = 0; i < edges.length; i++) {
			// Each call gets a fresh ForkInfo, so fork points and limits from an earlier run do
			// not carry over.
			this.edges[i].data = new ForkInfo(startForkOffset, endForkOffset);
		}

		// Order matters: isSegmentClear reads the hindrance arrays built here, and applyForks uses
		// the fork points and coordinates left by separateSegments.
		initHindrances(hindrancesList);
		separateSegments();
		applyForks();
		
		return expandedSegments;
	}

	/**
	 * Creates two helper arrays of hindrances sorted by left coordinate and
	 * by top coordinate.
	 *
	 * @param hindrancesList List of <code>int[]</code> elements, starting with
	 *                       {left, top, right, bottom}.
	 */
	private void initHindrances(ArrayList hindrancesList) {
		// With no list, the hindrance arrays are left empty.
		if(hindrancesList == null ) {
			hindrancesHSorted = new int[0][];
			hindrancesVSorted = new int[0][];
			return;
		}
		
		hindrancesHSorted = new int[hindrancesList.size()][];
		hindrancesVSorted = new int[hindrancesList.size()][];
		for(int i = 0; i < hindrancesList.size(); i++) {
			// The list's own int[] objects are stored, not copied. The widening below therefore
			// changes the caller's arrays, and passing the same list twice widens each rectangle
			// twice.
			hindrancesHSorted[i] = (int[])hindrancesList.get(i);		
			hindrancesVSorted[i] = new int[6];
			// Each rectangle grows by one unit on every side, so a segment lying exactly on a
			// border falls inside it under the strict tests of isSegmentClear.
			hindrancesHSorted[i][0]--;
			hindrancesHSorted[i][1]--;
			hindrancesHSorted[i][2]++;
			hindrancesHSorted[i][3]++;
			// Both arrays refer to the same int[] objects; only their order differs.
			hindrancesVSorted[i] = hindrancesHSorted[i];		
		}

		// This is a stable insertion sort by left edge (index 0).
		for(int i = 1; i < hindrancesHSorted.length; i++) {
			if(hindrancesHSorted[i][0] < hindrancesHSorted[i - 1][0]) {
				int[] cur = hindrancesHSorted[i];
				int j = i - 1;
				for( ; j >= 0; j--) {
					if(cur[0] < hindrancesHSorted[j][0]) {
						hindrancesHSorted[j + 1] = hindrancesHSorted[j];		
					} else {
						break;
					}
				}				
				hindrancesHSorted[j + 1] = cur;
			}
		}

		// This is a stable insertion sort by top edge (index 1).
		for(int i = 1; i < hindrancesVSorted.length; i++) {
			if(hindrancesVSorted[i][1] < hindrancesVSorted[i - 1][1]) {
				int[] cur = hindrancesVSorted[i];
				int j = i - 1;
				for( ; j >= 0; j--) {
					if(cur[1] < hindrancesVSorted[j][1]) {
						hindrancesVSorted[j + 1] = hindrancesVSorted[j];		
					} else {
						break;
					}
				}				
				hindrancesVSorted[j + 1] = cur;
			}
		}
	}

	/**
	 * Computes whether the specified segment is visually clear.
	 *
	 * @param x1 x-coordinate of segment start.
	 * @param y1 y-coordinate of segment start.
	 * @param x2 x-coordinate of segment end.
	 * @param y2 y-coordinate of segment end.
	 * @param edge Segment being checked.
	 * 
	 * @return <code>true</code> if segment is visually clear or
	 *         <code>false</code> otherwise.
	 */
	private boolean isSegmentClear(
		int x1, int y1, int x2, int y2, SegmentInfo edge)
	{
		// A first or last segment may move only while its start point stays within its end node's
		// bounding box. That is y for direction 1 or 2 and x otherwise.
		if(edge.segmentIndex == 0 ||
		   edge.segmentIndex == edges[edge.lineIndex].coords.length - 2)
		{
			if(edge.segmentIndex == 0) {
				EdgeElement edgeElement = edges[edge.lineIndex];
				LayoutableNode srcNode = edgeElement.ledge.getSourceNode();
				Boundary bounds = srcNode.getBoundingBox();
				if(edgeElement.sourceDirection == 1 ||
				   edgeElement.sourceDirection == 2)
				{
					if(y1 < bounds.top || y1 > bounds.bottom) {
						return false;
					}
				} else {
					if(x1 < bounds.left || x1 > bounds.right) {
						return false;
					}				
				}
			} else {
				EdgeElement edgeElement = edges[edge.lineIndex];
				LayoutableNode trgNode = edgeElement.ledge.getTargetNode();
				Boundary bounds = trgNode.getBoundingBox();
				if(edgeElement.targetDirection == 1 ||
				   edgeElement.targetDirection == 2)
				{
					if(y1 < bounds.top || y1 > bounds.bottom) {
						return false;
					}
				} else {
					if(x1 < bounds.left || x1 > bounds.right) {
						return false;
					}				
				}
			}
		}		
		
		if(x1 == x2) {
			if(y1 > y2) {
				int temp = y1;
				y1 = y2;
				y2 = temp;
			}
			
			for(int i = 0; i < hindrancesHSorted.length; i++) {
				// A hindrance whose index-5 value is non-zero is ignored, so every hindrance array
				// needs at least six entries.
				if(hindrancesHSorted[i][5] != 0) {
					continue;
				}
				
				//if this vertical segment crosses a hindrance lying between
				//the edge's end points
				if(hindrancesHSorted[i][0] < x1 && hindrancesHSorted[i][2] > x1) {
					if(hindrancesHSorted[i][1] < y2 && hindrancesHSorted[i][3] > y1) {
						// A crossing blocks the move only when the edge's first point lies left of
						// the hindrance and its last point right of it.
						if(edges[edge.lineIndex].coords[0].getX() < hindrancesHSorted[i][0] &&
						   edges[edge.lineIndex].coords[edges[edge.lineIndex].coords.length - 1].getX() > hindrancesHSorted[i][2])
						{
							return false;
						}
					}
				} else {
					// The array is ordered by left edge, so once a left edge reaches x1, no later
					// hindrance can strictly contain x1.
					if(hindrancesHSorted[i][0] >= x1) {
						return true;
					}
				}
			}
		} else {
			if(x1 > x2) {
				int temp = x1;
				x1 = x2;
				x2 = temp;
			}

			for(int i = 0; i < hindrancesVSorted.length; i++) {
				if(hindrancesVSorted[i][5] != 0) {
					continue;
				}
				
				// For a horizontal segment the same tests run with the axes swapped, over the
				// array ordered by top edge.
				if(hindrancesVSorted[i][3] > y1 && hindrancesVSorted[i][1] < y1) {
					if(hindrancesVSorted[i][2] > x1 && hindrancesVSorted[i][0] < x2) {
						if(edges[edge.lineIndex].coords[0].getY() < hindrancesVSorted[i][1] &&
						   edges[edge.lineIndex].coords[edges[edge.lineIndex].coords.length - 1].getY() > hindrancesVSorted[i][3])
						{						
							return false;								
						}
					}
				} else {
					if(hindrancesVSorted[i][1] >= y1) {
						return true;
					}
				}
			}
		}
		return true;
	}	

	/**
	 * Computes positions of the set of collinear edges segments coordinates,
	 * which would make images of these segments visually distinctive.
	 *
	 * @param array Array of collinear segments.
	 *
	 * @return Array of corrected coordinates of segments from the input array.
	 *         The output array is in the same sequence as the input array.
	 */
	private int[] computeSeparatedPositions(SegmentInfo[] array) {
		int edgesDistance = this.edgesDistance;
		// This is half the spread needed if every segment took its own layer, and the starting
		// corridor is twice that on each side. For 3 segments and distance 10 it is 10, giving a
		// corridor of start ±20.
		int sectionWidth = (array.length - 1)*this.edgesDistance/2;
		int minX = array[0].startX - sectionWidth*2, maxX =
			array[0].startX + sectionWidth*2;
		int minY = array[0].startY - sectionWidth*2, maxY =
			array[0].startY + sectionWidth*2;

		int retVal[] = new int[array.length];
		
		int maxLayer = 0;
		ArrayListInt layers[] = new ArrayListInt[array.length];
		for(int i = 0; i < layers.length; i++) {
			layers[i] = new ArrayListInt();
		}
		layers[0].add(0);
		
		for(int i = 1; i < array.length; i++) {
			SegmentInfo si1 = array[i];

			int startS, endS, startO, endO;			
			if(array[0].verticalLine) {
				startS = (si1.forwardLine ? si1.startY : si1.endY);
				endS = (si1.forwardLine ? si1.endY : si1.startY);
			} else {
				startS = (si1.forwardLine ? si1.startX : si1.endX);
				endS = (si1.forwardLine ? si1.endX : si1.startX);
			}

			//discovering winning layer
			int winningLayer = 0;
			// Layers are filled greedily. A segment goes one above the highest layer holding a
			// segment it overlaps along the line, or into layer 0 if it overlaps none. At most one
			// layer is opened per segment, so array.length layers always suffice.
			for(int j = maxLayer; j >= 0; j--) {
				boolean found = false;
				for(int k = 0; k < layers[j].size(); k++) {
					SegmentInfo si2 = array[layers[j].get(k)];
					if(array[0].verticalLine) {
						startO = (si2.forwardLine ? si2.startY : si2.endY);
						endO = (si2.forwardLine ? si2.endY : si2.startY);
					} else {
						startO = (si2.forwardLine ? si2.startX : si2.endX);
						endO = (si2.forwardLine ? si2.endX : si2.startX);
					}					
					// The overlap test is strict, so segments that only touch at an end point may
					// share a layer.
					if(endS > startO && startS < endO) {
						//if crossing, goto next layer
						winningLayer = j + 1;
						if(winningLayer > maxLayer) {
							maxLayer++;
						}
						found = true;
						break;
					}
				}
				if(found) {
					break;
				}
			}
			layers[winningLayer].add(i);
		}		

		// This is half the spread actually needed, counted from the layers used, which can be
		// fewer than the segments.
		int range = maxLayer * this.edgesDistance/2;

		// With restrictEdges set, a group holding an edge's first or last segment spreads only
		// inside that end node's bounding box. This is across y for direction 1 or 2 and across x
		// otherwise, and the bounds replace the corridor on that axis.
		if(restrictEdges && (array[0].segmentIndex == 0 ||
			array[0].segmentIndex == edges[array[0].lineIndex].coords.length - 2))
		{
			EdgeElement edgeElement = edges[array[0].lineIndex];
			LayoutableNode srcNode;
			Boundary bounds;
			int sourceDirection;
			if(array[0].segmentIndex == 0) {
				srcNode = edgeElement.ledge.getSourceNode();
				bounds = srcNode.getBoundingBox();
				sourceDirection = edgeElement.sourceDirection;
			} else {
				srcNode = edgeElement.ledge.getTargetNode();				
				bounds = srcNode.getBoundingBox();
				sourceDirection = edgeElement.targetDirection;
			}

			if(sourceDirection == 1 ||
			   sourceDirection == 2)
			{
				minY = bounds.top;
				maxY = bounds.bottom;
			} else {
				minX = bounds.left;
				maxX = bounds.right;
			}			
		}
		
		int center;
		if(array[0].verticalLine) {
			center = array[0].startX;
			
			//discovering the edge mass
			int minP = Math.min(array[0].startY, array[0].endY);
			int maxP = Math.max(array[0].startY, array[0].endY);
			for(int i = 1; i < array.length; i++) {
				if(array[i].startY < array[i].endY) {
					minP = Math.min(minP, array[i].startY);
					maxP = Math.max(maxP, array[i].endY);
				} else {
					minP = Math.min(minP, array[i].endY);
					maxP = Math.max(maxP, array[i].startY);
				}
			}

			// Hindrances are walked by left edge and count only when their top or bottom lies
			// within minP..maxP. Those wholly left of center raise minX.
			for(int i = 0; i < hindrancesHSorted.length; i++) {
				if(hindrancesHSorted[i][2] <= center &&
				   ((hindrancesHSorted[i][1] >= minP &&
					 hindrancesHSorted[i][1] <= maxP) ||
				    (hindrancesHSorted[i][3] >= minP &&
					 hindrancesHSorted[i][3] <= maxP)))
				{
					minX = Math.max(minX, hindrancesHSorted[i][2]);
				}

				// The first counted hindrance wholly right of center is the nearest one, because
				// the walk is ordered by left edge, so it caps maxX and ends the loop.
				if(hindrancesHSorted[i][0] >= center &&
				   ((hindrancesHSorted[i][1] >= minP &&
					 hindrancesHSorted[i][1] <= maxP) ||
					(hindrancesHSorted[i][3] >= minP &&
					 hindrancesHSorted[i][3] <= maxP)))
				{
					maxX = Math.min(maxX, hindrancesHSorted[i][0]);
					break;
				}
			}

			// When center lies outside the free corridor, all segments collapse onto center.
			if(!(maxX >= center && minX <= center)) {
				edgesDistance = 0;
				range = 0;
			} else {
				// Here the spread does not fit on one side. If the whole corridor is narrower than
				// the spread, the distance shrinks and the group is centred: minX 0, maxX 20 and 3
				// segments give distance 6, range 6 and center 10, so positions 4, 10 and 16.
				// Otherwise center moves so the spread ends one unit inside the blocked side.
				if(maxX - center < range || center - minX < range) {
					if(maxX - minX < 2*range) {
						edgesDistance = (maxX - minX)/array.length;
						range = (array.length - 1)*edgesDistance/2;
						center = minX + (maxX - minX)/2;
					} else {
						if(maxX - center < range) {
							//shift left
							center = maxX - range - 1;
						} else {
							//shift right
							center = minX + range + 1;
						}
					}
				}
			}				
		} else {
			// This mirrors the vertical case with the axes swapped: the spread is along y and
			// hindrances are walked by top edge.
			center = array[0].startY;

			int minP = Math.min(array[0].startX, array[0].endX);
			int maxP = Math.max(array[0].startX, array[0].endX);
			for(int i = 1; i < array.length; i++) {
				if(array[i].startX < array[i].endX) {
					minP = Math.min(minP, array[i].startX);
					maxP = Math.max(maxP, array[i].endX);
				} else {
					minP = Math.min(minP, array[i].endX);
					maxP = Math.max(maxP, array[i].startX);
				}
			}

			for(int i = 0; i < hindrancesVSorted.length; i++) {
				if(hindrancesVSorted[i][3] <= center &&
				   ((hindrancesVSorted[i][0] >= minP &&
					 hindrancesVSorted[i][0] <= maxP) ||
				    (hindrancesVSorted[i][2] >= minP &&
					 hindrancesVSorted[i][2] <= maxP)))
				{
					minY = Math.max(minY, hindrancesVSorted[i][3]);
				}

				if(hindrancesVSorted[i][1] >= center &&
				   ((hindrancesVSorted[i][0] >= minP &&
					 hindrancesVSorted[i][0] <= maxP) ||
					(hindrancesVSorted[i][2] >= minP &&
					 hindrancesVSorted[i][2] <= maxP)))
				{
					maxY = Math.min(maxY, hindrancesVSorted[i][1]);
					break;
				}
			}

			if(!(maxY >= center && minY <= center)) {
				edgesDistance = 0;
				range = 0;
			} else {
				if(maxY - center < range || center - minY < range) {
					if(maxY - minY < 2*range) {
						edgesDistance = (maxY - minY)/array.length;
						range = (array.length - 1)*edgesDistance/2;
						center = minY + (maxY - minY)/2;
					} else {
						if(maxY - center < range) {
							//shift up
							center = maxY - range - 1;
						} else {
							//shift down
							center = minY + range + 1;
						}
					}
				}
			}
		}

		for(int i = 0; i < layers.length; i++) {
			for(int j = 0; j < layers[i].size(); j++) {
				// Each layer sits one edgesDistance from the next, centred on center. With layers
				// 0 to 2, edgesDistance 10 and center 100, range is 10, so the layers land at 90,
				// 100 and 110; segments sharing a layer share a position.
				retVal[layers[i].get(j)] = center - range + i*edgesDistance;
			}
		}
		
		return retVal;
	}
		
	/**
	 * Limits forks lengths to prevent overlapping of forks whilst sharing same
	 * nodes at their endpoints.
	 */
	private final void limitForkLengths() {
		ArrayList bunchPoints = collectBunchPoints();

		for(int k = 0; k < bunchPoints.size(); k++) {
			// Slack starts at startForkOffset and only shrinks, so no limit set here exceeds it,
			// for start and end forks alike.
			int bulk = startForkOffset;
			BunchPointInfo bpinfo = (BunchPointInfo)bunchPoints.get(k);
			
			//`bulk` will contain minimal slack, for all edges
			//that are incoming to specific sharing node
			for(int i = 0; i < bpinfo.incomingEdges.size(); i++) {
				bulk = Math.min(bulk,
					getForkSlack(edges[bpinfo.incomingEdges.get(i)], true));
			}			

			//`bulk` will contain minimal slack, for all edges
			//that are outgoing to specific sharing node
			for(int i = 0; i < bpinfo.outgoingEdges.size(); i++) {
				bulk = Math.min(bulk,
					getForkSlack(edges[bpinfo.outgoingEdges.get(i)], false));
			}			

			//incoming slack and outgoing slack is the same
			bulk = Math.max(0, bulk);

			//finally, updating limitations of fork lengths for edges
			for(int i = 0; i < bpinfo.incomingEdges.size(); i++) {
				// incomingEdges holds the edges whose source is this node and port, so their start
				// forks are limited. outgoingEdges holds the edges ending here, so their end forks
				// are limited.
				edges[bpinfo.incomingEdges.get(i)].data.setMaxStartForkLen(
					Math.min(edges[bpinfo.incomingEdges.get(i)].data.getMaxStartForkLen(), bulk));
			}

			for(int i = 0; i < bpinfo.outgoingEdges.size(); i++) {
				edges[bpinfo.outgoingEdges.get(i)].data.setMaxEndForkLen(
					Math.min(edges[bpinfo.outgoingEdges.get(i)].data.getMaxEndForkLen(), bulk));
			}		
		}
	}

	/**
	 * Splits edges into groups, sharing same node/port pairs.
	 * 
	 * @return List of <code>BunchPointInfo</code> elements, 
	 *         completed with edges, sharing corresponding node/port
	 *         pairs.  
	 */
	private ArrayList collectBunchPoints() {
		ArrayList retVal = new ArrayList(10);
		
		for(int i = 0; i < edges.length; i++) {
			// A point is keyed by node unique ID together with port id; the same node on another
			// port is a separate point.
			long srcId = edges[i].ledge.getSourceNode().getUniqueID();
			long portid = edges[i].ledge.getSourcePortId();
			
			BunchPointInfo bpinfo = null;
			for(int j = 0; j < retVal.size(); j++) {
				if(((BunchPointInfo)retVal.get(j)).portid == portid
				   && ((BunchPointInfo)retVal.get(j)).nodeid == srcId)
				{
					bpinfo = (BunchPointInfo)retVal.get(j);
					break;
				}
			}

			if(bpinfo == null) {
				bpinfo = new BunchPointInfo(srcId, portid);
				retVal.add(bpinfo);
			}

			// An edge whose source and target are the same node and port lands in both lists of
			// one point.
			bpinfo.incomingEdges.add(i);
		
			long trgId = edges[i].ledge.getTargetNode().getUniqueID();
			portid = edges[i].ledge.getTargetPortId();
			
			bpinfo = null;
			for(int j = 0; j < retVal.size(); j++) {
				if(((BunchPointInfo)retVal.get(j)).portid == portid
				   && ((BunchPointInfo)retVal.get(j)).nodeid == trgId)
				{
					bpinfo = (BunchPointInfo)retVal.get(j);
					break;
				}
			}

			if(bpinfo == null) {
				bpinfo = new BunchPointInfo(trgId, portid);
				retVal.add(bpinfo);
			}

			bpinfo.outgoingEdges.add(i);
		}

		return retVal;
	}

	/**
	 * Returns the diference between current and potential length of
	 * the corresponding fork. If the lengths of all forks, starting
	 * from the same bunch point, will be equal to the minimal of
	 * their maximal potential lengths, they will not overlap.
	 *
	 * @param edge The edge, which corersponding fork diference will
	 *             be computed.
	 * @param fromStart Defines which corner will be examined (start
	 *                  or end). 
	 * 
	 * @return Slack of the edge in the specified corner.
	 */
	private final int getForkSlack(EdgeElement edge, boolean fromStart) {
		// Slack is the length of the first (or last) segment minus 100, so a first segment from
		// (0,0) to (150,0) gives 50. It can be negative; limitForkLengths clamps it at 0.
		if(fromStart) {
			// Equal y marks a horizontal segment, measured along x; otherwise it is measured along
			// y.
			if(edge.coords[0].components[1] == edge.coords[1].components[1]) {
				int delta = (edge.coords[1].components[0] - edge.coords[0].components[0]);
				return (edge.coords[0].components[0] <
						edge.coords[1].components[0] ? delta : -delta) - 100;
			}
			
			int delta = (edge.coords[1].components[1] - edge.coords[0].components[1]);
			return (edge.coords[0].components[1] <
					edge.coords[1].components[1] ? delta : -delta) - 100;
		}
		
		if(edge.coords[edge.coords.length - 1].components[1] ==
		   edge.coords[edge.coords.length - 2].components[1])
		{
			int delta = (edge.coords[edge.coords.length - 1].components[0] -
						 edge.coords[edge.coords.length - 2].components[0]);
			return (edge.coords[edge.coords.length - 2].components[0] <
					edge.coords[edge.coords.length - 1].components[0] ?
					delta : -delta) - 100;
		}
		
		int delta = (edge.coords[edge.coords.length - 1].components[1] -
					 edge.coords[edge.coords.length - 2].components[1]);
		return (edge.coords[edge.coords.length - 2].components[1] <
				edge.coords[edge.coords.length - 1].components[1] ?
				delta : -delta) - 100;		
	}

	/**
	 * Creates forks of edges coordinates.
	 */
	private final void applyForks() {
		// With all three settings zero, no fork is added and no limits are computed.
		if(startForkOffset == 0 && endForkOffset == 0 && forkLength == 0) {
			return;
		}
		limitForkLengths();

		// These flags live outside the loop, but each is set for the current edge before it is
		// read.
		boolean startHorizontal = false;
		boolean startReversed = false;
		boolean endHorizontal = false;
		boolean endReversed = false;
		for(int i = 0; i < edges.length; i++) {
			if(!edges[i].data.hasStartFork() && !edges[i].data.hasEndFork()) {
				continue;
			}
			
			Coordinate[] crds = edges[i].coords;

			if(!(startForkOffset > 0 || endForkOffset > 0 || forkLength > 0)) {
				continue;
			}
		
			//checking ends' directions
			if(edges[i].data.hasStartFork()) {
				startHorizontal = (crds[0].components[1] == crds[1].components[1]);
				if(startHorizontal) {
					startReversed = (crds[0].components[0] > crds[1].components[0]);
				} else {
					startReversed = (crds[0].components[1] > crds[1].components[1]);
				}
			}
			if(edges[i].data.hasEndFork()) {
				endHorizontal = (crds[crds.length - 2].components[1] ==
								 crds[crds.length - 1].components[1]);
				if(endHorizontal) {
					endReversed = (crds[crds.length - 2].components[0] >
								   crds[crds.length - 1].components[0]);
				} else {
					endReversed = (crds[crds.length - 2].components[1] >
								   crds[crds.length - 1].components[1]);
				}
			}
		
			//creating new coordinates
			Coordinate[] newCrds = new Coordinate[crds.length +
												  (edges[i].data.hasStartFork() ? 2 : 0) +
												  (edges[i].data.hasEndFork() ? 2 : 0)];
			System.arraycopy(crds, 0, newCrds, (edges[i].data.hasStartFork() ? 2 : 0), crds.length);
			// The edge now holds a new array, and any reference to the old array does not see the
			// forks.
			edges[i].coords = newCrds;

			if(edges[i].data.hasStartFork()) {
				//first
				newCrds[0] = edges[i].data.getStartPoint();
				newCrds[1] = new Coordinate(newCrds[0]);
			
				int startFlexibleOffset = startForkOffset;
				if(edges[i].data.hasStartFork()) {
					startFlexibleOffset = Math.max(
						0, Math.min(startFlexibleOffset,
									edges[i].data.getMaxStartForkLen() - forkLength));
				}
				// The first bend stays within maxStartForkLen - forkLength and the second within
				// maxStartForkLen. Offset 10, forkLength 20 and limit 25 give 5 and 25.
				int startCompleteOffset = Math.min(startFlexibleOffset + forkLength,
				    (edges[i].data.hasStartFork() ? edges[i].data.getMaxStartForkLen() : Integer.MAX_VALUE));
				//fork offsets are computed, checking ends' directions
				if(startHorizontal) {
					if(!startReversed) {
						newCrds[1].components[0] += startFlexibleOffset;
						newCrds[2].components[0] += startCompleteOffset;
					} else {
						newCrds[1].components[0] -= startFlexibleOffset;
						newCrds[2].components[0] -= startCompleteOffset;						
					}
				} else {
					if(!startReversed) {
						newCrds[1].components[1] += startFlexibleOffset;
						newCrds[2].components[1] += startCompleteOffset;						
					} else {
						newCrds[1].components[1] -= startFlexibleOffset;
						newCrds[2].components[1] -= startCompleteOffset;
					}
				}
			}

			if(edges[i].data.hasEndFork()) {
				//last
				int endFlexibleOffset = endForkOffset;
				if(edges[i].data.hasEndFork()) {
					endFlexibleOffset = Math.max(
						0, Math.min(endFlexibleOffset,
									edges[i].data.getMaxEndForkLen() - forkLength));
				}
				int endCompleteOffset = Math.min(
							endFlexibleOffset + forkLength,
							(edges[i].data.hasEndFork() ? edges[i].data.getMaxEndForkLen() :
								Integer.MAX_VALUE));
				// At the end this mirrors the start: the last point is the recorded end point and
				// the one before is a copy moved back by the flexible offset. The old last point
				// moves by the complete offset.
				newCrds[newCrds.length - 1] = edges[i].data.getEndPoint();
				newCrds[newCrds.length - 2] = new Coordinate(newCrds[newCrds.length - 1]);

				if(endHorizontal) {
					if(!endReversed) {
						newCrds[newCrds.length - 2].components[0] -= endFlexibleOffset;
						newCrds[newCrds.length - 3].components[0] -= endCompleteOffset;
					} else {
						newCrds[newCrds.length - 2].components[0] += endFlexibleOffset;
						newCrds[newCrds.length - 3].components[0] += endCompleteOffset;					
					}
				} else {
					if(!endReversed) {
						newCrds[newCrds.length - 2].components[1] -= endFlexibleOffset;
						newCrds[newCrds.length - 3].components[1] -= endCompleteOffset;
					} else {
						newCrds[newCrds.length - 2].components[1] += endFlexibleOffset;
						newCrds[newCrds.length - 3].components[1] += endCompleteOffset;
					}				
				}			
			}
		}
	}

	/**
	 * Composes straight line array from edges, all straight lines are sections
	 * between two successive points in each edge.
	 *
	 * @return Array of <code>SegmentInfo</code> elements, describing edges and
	 *         their sections.
	 */
	final SegmentInfo[] getSegmentArray() {
		// There is one SegmentInfo per pair of consecutive points, so edges with 3 and 4 points
		// give 2 + 3 = 5 segments.
		int arrayLength = 0;
		for(int i = 0; i < edges.length; i++) {
			arrayLength += (edges[i].coords.length - 1);
		}

		SegmentInfo retVal[] = new SegmentInfo[arrayLength];
		int count = 0;
		for(int i = 0; i < edges.length; i++) {
			int crdn = edges[i].coords.length - 1;
			for(int j = 0; j < crdn; j++) {
				retVal[count++] = 
					new SegmentInfo(
						i, j,
						edges[i].coords[j].components[0],
						edges[i].coords[j].components[1],
						edges[i].coords[j + 1].components[0],
						edges[i].coords[j + 1].components[1]);
			}
		}	

		return retVal;
	}	

	/**
	 * Sorts the array of segments by general orientation:
	 * leftmost upper segment points - in the beginning of an array.
	 *
	 * @param array Array of segments.
	 */
	private final void sortSegments(SegmentInfo[] array) {
		// Vertical segments come first, ordered by x and then starting y; horizontal ones are
		// ordered by y and then starting x. The bunch methods compare only neighbours in this
		// order, so near-parallel segments must end up adjacent.
		Arrays.sort(array, new Comparator() {
				public int compare(Object o1, Object o2) {
					SegmentInfo e1 = (SegmentInfo)o1;
					SegmentInfo e2 = (SegmentInfo)o2;

					if(e1.verticalLine != e2.verticalLine) {
						return e1.verticalLine ? -1 : 1;
					}

					int start1_x = (e1.forwardLine ? e1.startX : e1.endX); 
					int start2_x = (e2.forwardLine ? e2.startX : e2.endX); 						
					int start1_y = (e1.forwardLine ? e1.startY : e1.endY); 
					int start2_y = (e2.forwardLine ? e2.startY : e2.endY); 
					
					if(e1.verticalLine) {
						if(start1_x < start2_x) {
							return -1;
						} else if(start1_x > start2_x) {
							return 1;
						} else {
							if(start1_y < start2_y) {
								return -1;
							} else if(start1_y > start2_y) {
								return 1;
							}
						}
					} else {
						if(start1_y < start2_y) {
							return -1;
						} else if(start1_y > start2_y) {
							return 1;
						} else {
							if(start1_x < start2_x) {
								return -1;
							} else if(start1_x > start2_x) {
								return 1;
							}
						}
					}
					
					return 0;
				}						
			});		
	}	

	/**
	 * Groups neighbouring horizontal segments into bunches and spreads
	 * the overlapping ones of each bunch apart.
	 * 
	 * @param array Array, that represents segments.
	 */
	private final void bunchHorizontalSegments(SegmentInfo[] array) {
		ArrayList bunchList = new ArrayList();
		ArrayList rearrangements = new ArrayList();
		int startBunch = 0;		
		for(int i = 0; i < array.length; i++) {
			if(i < array.length - 1) {
				// Neighbours may be up to 3*edgesDistance/2 apart in y (15 for distance 10). This
				// drops to 0 when either is its edge's first or last segment, so end segments
				// bunch only at the very same y.
				int correctedRange = (array[i].segmentIndex != 0
							  &&
							  array[i + 1].segmentIndex != 0
							  &&
							  array[i].segmentIndex != edges[array[i].lineIndex].coords.length - 2
							  &&
							  array[i + 1].segmentIndex != edges[array[i + 1].lineIndex].coords.length - 2 ?
							  3*edgesDistance/2 : 0);
				
				if(!array[i].verticalLine && !array[i + 1].verticalLine) {
					boolean joinable = !(array[i].lineIndex == array[i + 1].lineIndex && edges[array[i].lineIndex].ledge != null &&
					   edges[array[i].lineIndex].ledge.getSourceNode() ==
					   edges[array[i + 1].lineIndex].ledge.getTargetNode() &&
					   edges[array[i].lineIndex].ledge.getTargetNode() !=
					   edges[array[i + 1].lineIndex].ledge.getSourceNode());

					//segments of a self-looping edge are not bunched together
					for(int j = startBunch; j < i + 1 && joinable && edges[array[i + 1].lineIndex].ledge != null; j++) {
						if(j != i && array[i + 1].lineIndex == array[j].lineIndex &&
						   edges[array[j].lineIndex].ledge.getSourceNode() ==
						   edges[array[i + 1].lineIndex].ledge.getTargetNode() &&
						   edges[array[j].lineIndex].ledge.getTargetNode() ==
						   edges[array[i + 1].lineIndex].ledge.getSourceNode())
						{
							joinable = false;
						}
					}

					if(joinable &&
					   array[i].startX != array[i].endX &&
					   array[i + 1].startX != array[i + 1].endX &&
					   array[i + 1].startY - array[i].startY <= correctedRange)
					{
						if(bunchList.size() == 0) {
							bunchList.add(array[i]);
						}
						bunchList.add(array[i + 1]);
						// The bunch stays open and is processed at the first pair that fails; the
						// last index always fails.
						continue;
					}
				}
			}

			//breaking bunch
			startBunch = i + 1;
			if(bunchList.size() > 0) {
				//sorting the bunch by starting x
				SegmentInfo s2 = null;
				for(int j = 1; j < bunchList.size(); j++) {			
					SegmentInfo s1 = (SegmentInfo)bunchList.get(j - 1);
					int x1 = (s1.forwardLine ? s1.startX : s1.endX);
					s2 = (SegmentInfo)bunchList.get(j);
					int x2 = (s2.forwardLine ? s2.startX : s2.endX);
					if(x2 > x1) {
						continue;
					}

					int k = j - 1;
					for( ; k >= 0; k--) {
						SegmentInfo s3 = (SegmentInfo)bunchList.get(k);
						int x3 = (s3.forwardLine ? s3.startX : s3.endX);
						if(x2 < x3) {
							bunchList.set(k + 1, s3);
						} else {
							break;
						}
					}
					bunchList.set(k + 1, s2);
				}				

				int minX, maxX;
				SegmentInfo curSegment;
				minX = (curSegment = (SegmentInfo)bunchList.get(0)).forwardLine ? curSegment.startX : curSegment.endX;
				maxX = curSegment.forwardLine ? curSegment.endX : curSegment.startX;
				
				// j runs up to bunchList.size() so the last group is flushed after the final
				// segment.
				for(int j = 1; j <= bunchList.size(); j++) {
					if(j < bunchList.size()) {
						SegmentInfo siN = (SegmentInfo)bunchList.get(j);
						int minX2 = siN.forwardLine ? siN.startX : siN.endX;
						int maxX2 = siN.forwardLine ? siN.endX : siN.startX;
						// This sweeps left to right. A segment joins the current group when it
						// starts strictly before the group's right end and lies within
						// 3*edgesDistance/2 of curSegment in y.
						if(minX2 < maxX &&
						   Math.abs(siN.startY - curSegment.startY) <
						   3*edgesDistance/2)
						{
							if(siN.startY != curSegment.startY &&
							   !isSegmentClear(
								siN.startX,
								curSegment.startY,
								siN.endX,
								curSegment.endY, siN))
							{
								// A segment that cannot be moved clear is left out and does not
								// start a new group.
								continue;
							}
												
							minX = Math.min(minX, minX2);
							maxX = Math.max(maxX, maxX2);							

							if(siN.startY != curSegment.startY) {
								// The joining segment is snapped onto curSegment's y, both in its
								// SegmentInfo and in the edge's coordinates. The group is then
								// collinear before computeSeparatedPositions spreads it.
								siN.startY = curSegment.startY;
								siN.endY = curSegment.startY;
								Coordinate c1 = edges[siN.lineIndex].coords[siN.segmentIndex];
								Coordinate c2 = edges[siN.lineIndex].coords[siN.segmentIndex + 1];
								c1.setY(curSegment.startY);
								c2.setY(curSegment.startY);								
							}

							if(rearrangements.size() == 0) {
								rearrangements.add(curSegment);
							}
							rearrangements.add(siN);
							continue;
						}

						// This starts a new group; the previous one is applied just below.
						minX = minX2;
						maxX = maxX2;
						curSegment = siN;
					}
					
					if(rearrangements.size() != 0) {
						SegmentInfo[] arr = (SegmentInfo [])rearrangements.toArray(new SegmentInfo[0]);
						sortByCrossingOrder(arr);
						applyPositions(arr);
						rearrangements.clear();
					}
				}
				bunchList.clear();
			}
		}
	}

	/**
	 * Groups neighbouring vertical segments into bunches and spreads
	 * the overlapping ones of each bunch apart.
	 * 
	 * @param array Array, that represents segments.
	 */
	private final void bunchVerticalSegments(SegmentInfo[] array) {
		// This works as bunchHorizontalSegments does, with x and y swapped.
		ArrayList bunchList = new ArrayList();
		ArrayList rearrangements = new ArrayList();
		int startBunch = 0;		
		for(int i = 0; i < array.length; i++) {
			if(i < array.length - 1) {
				int correctedRange = (array[i].segmentIndex != 0
							  &&
							  array[i + 1].segmentIndex != 0
							  &&
							  array[i].segmentIndex != edges[array[i].lineIndex].coords.length - 2
							  &&
							  array[i + 1].segmentIndex != edges[array[i + 1].lineIndex].coords.length - 2 ?
							  3*edgesDistance/2 : 0);
				
				if(array[i].verticalLine && array[i + 1].verticalLine) {
					boolean joinable = !(array[i].lineIndex == array[i + 1].lineIndex && edges[array[i].lineIndex].ledge != null &&
					   edges[array[i].lineIndex].ledge.getSourceNode() ==
					   edges[array[i + 1].lineIndex].ledge.getTargetNode() &&
					   edges[array[i].lineIndex].ledge.getTargetNode() !=
					   edges[array[i + 1].lineIndex].ledge.getSourceNode());

					//segments of a self-looping edge are not bunched together
					for(int j = startBunch; j < i + 1 && joinable && edges[array[i + 1].lineIndex].ledge != null; j++) {
						if(j != i && array[i + 1].lineIndex == array[j].lineIndex &&
						   edges[array[j].lineIndex].ledge.getSourceNode() ==
						   edges[array[i + 1].lineIndex].ledge.getTargetNode() &&
						   edges[array[j].lineIndex].ledge.getTargetNode() ==
						   edges[array[i + 1].lineIndex].ledge.getSourceNode())
						{
							joinable = false;
						}
					}

					if(joinable &&
					   array[i].startY != array[i].endY &&
					   array[i + 1].startY != array[i + 1].endY &&
					   array[i + 1].startX - array[i].startX <= correctedRange)
					{
						if(bunchList.size() == 0) {
							bunchList.add(array[i]);
						}
						bunchList.add(array[i + 1]);
						continue;
					}
				}
			}

			//breaking bunch
			startBunch = i + 1;
			if(bunchList.size() > 0) {
				//sorting the bunch by starting y
				SegmentInfo s2 = null;
				for(int j = 1; j < bunchList.size(); j++) {			
					SegmentInfo s1 = (SegmentInfo)bunchList.get(j - 1);
					int y1 = (s1.forwardLine ? s1.startY : s1.endY);
					s2 = (SegmentInfo)bunchList.get(j);
					int y2 = (s2.forwardLine ? s2.startY : s2.endY);
					if(y2 > y1) {
						continue;
					}

					int k = j - 1;
					for( ; k >= 0; k--) {
						SegmentInfo s3 = (SegmentInfo)bunchList.get(k);
						int y3 = (s3.forwardLine ? s3.startY : s3.endY);
						if(y2 < y3) {
							bunchList.set(k + 1, s3);
						} else {
							break;
						}
					}
					bunchList.set(k + 1, s2);
				}				

				int minY, maxY;
				SegmentInfo curSegment;			
				minY = (curSegment = (SegmentInfo)bunchList.get(0)).forwardLine ? curSegment.startY : curSegment.endY;
				maxY = curSegment.forwardLine ? curSegment.endY : curSegment.startY;
				
				for(int j = 1; j <= bunchList.size(); j++) {
					if(j < bunchList.size()) {
						SegmentInfo siN = (SegmentInfo)bunchList.get(j);
						int minY2 = siN.forwardLine ? siN.startY : siN.endY;
						int maxY2 = siN.forwardLine ? siN.endY : siN.startY;
						if(minY2 < maxY &&
						   Math.abs(siN.startX - curSegment.startX) <
						   3*edgesDistance/2)
						{
							if(siN.startX != curSegment.startX &&
							   !isSegmentClear(
								curSegment.startX,
								siN.startY,
								curSegment.endX,
								siN.endY, siN))
							{
								continue;
							}
												
							minY = Math.min(minY, minY2);
							maxY = Math.max(maxY, maxY2);							
							
							if(siN.startX != curSegment.startX) {
								siN.startX = curSegment.startX;
								siN.endX = curSegment.startX;
								Coordinate c1 = edges[siN.lineIndex].coords[siN.segmentIndex];
								Coordinate c2 = edges[siN.lineIndex].coords[siN.segmentIndex + 1];
								c1.setX(curSegment.startX);
								c2.setX(curSegment.startX);								
							}

							if(rearrangements.size() == 0) {
								rearrangements.add(curSegment);
							}
							rearrangements.add(siN);
							continue;
						}

						minY = minY2;
						maxY = maxY2;
						curSegment = siN;
					}
					
					if(rearrangements.size() != 0) {
						SegmentInfo[] arr = (SegmentInfo [])rearrangements.toArray(new SegmentInfo[0]);
						sortByCrossingOrder(arr);
						applyPositions(arr);
						rearrangements.clear();
					}
				}
			}
			bunchList.clear();
		}
	}

	/**
	 * Makes bunches of horizontal and vertical segments visually distinctive.
	 */
	private final void separateSegments() {
		//composing segment's straight lines array
		SegmentInfo[] array = getSegmentArray();		
		
		//sorting straight lines
		sortSegments(array);

		//the main part -- separating lines
		bunchHorizontalSegments(array);
		bunchVerticalSegments(array);
	}	

	/**
	 * Makes edges' segments expansion, using bending
	 * forks - if specified.
	 *
	 * @param array Array of <code>SegmentInfo</code> elements, describing each
	 *              corrected segment of each edge.
	 */
	private final void applyPositions(SegmentInfo[] array) {
		int i;
		int length = array.length;
		
		int[] correctedCoords = computeSeparatedPositions(array);
		for(i = 0; i < length; i++) {
			Coordinate c1 = edges[array[i].lineIndex].coords[array[i].segmentIndex];
			Coordinate c2 = edges[array[i].lineIndex].coords[array[i].segmentIndex + 1];	
			
			//copying fork starting points
			if(startForkOffset > 0 || endForkOffset > 0 || forkLength > 0) {
				// A two-point edge has one segment that is both first and last, so both fork
				// points are recorded for it.
				if(array[i].segmentIndex == 0) {
					edges[array[i].lineIndex].data.setStartPoint(c1);
					if(edges[array[i].lineIndex].coords.length == 2) {
						edges[array[i].lineIndex].data.setEndPoint(c2);
					}
				} else if(array[i].segmentIndex == edges[array[i].lineIndex].coords.length - 2) {
					edges[array[i].lineIndex].data.setEndPoint(c2);
					if(edges[array[i].lineIndex].coords.length == 2) {
						edges[array[i].lineIndex].data.setStartPoint(c1);
					}					
				}				
			}
			//correcting segment coordinates
			if(array[i].verticalLine) {
				// Only the cross-axis value moves. Neighbouring segments share these Coordinate
				// objects, so the segments joined to this one stretch or shrink with it.
				c1.components[0] = correctedCoords[i];
				c2.components[0] = correctedCoords[i];
			} else {
				c1.components[1] = correctedCoords[i];
				c2.components[1] = correctedCoords[i];
			}
		}					

		// Every segment of the group is counted, including any left in place.
		expandedSegments += length;
	}

	/**
	 * Reverse coordinates of edge with specified index.
	 * 
	 * @param edgeIndex Index of edge.
	 * @param segIndex Index of segment inside edge.
	 * 
	 * @return New segment index.
	 */
	final int reverseCoordinate(int edgeIndex, int segIndex) {
		int len = edges[edgeIndex].coords.length;
		for(int i = 0; i < len/2; i++) {
			Coordinate c = edges[edgeIndex].coords[i];
			edges[edgeIndex].coords[i] = edges[edgeIndex].coords[len - 1 - i];
			edges[edgeIndex].coords[len - 1 - i] = c;
		}

		// This returns the new index of the segment's former start point, one past its new segment
		// index. With 4 points, segment 0 becomes segment 2 and 3 is returned. Reversing twice
		// restores the array.
		return (len - 1) - segIndex;
	}

	/**
	 * Sorts segments according to rule: found first point, where lines of two
	 * segments diverge and handle direction of departure.  
	 * 
	 * @param array Array of segments.
	 */
	private final void sortByCrossingOrder(SegmentInfo[] array) {
		Arrays.sort(array, new Comparator() {
		public int compare(Object o1, Object o2) {
			SegmentInfo s1 = (SegmentInfo)o1;
			SegmentInfo s2 = (SegmentInfo)o2;
					
			Coordinate c1 = null, c2 = null; 							
			int dst = -1, dstprev = -1, dst1 = -1, dst2 = -1;
			int reverseMultiplier = 0;
			int startIndex1, startIndex2;

			// When the segments run opposite ways, s1's edge is reversed so both are walked the
			// same way during comparison.
			if(s1.forwardLine == s2.forwardLine) {
				startIndex1 = s1.segmentIndex;
				startIndex2 = s2.segmentIndex;
			} else {
				startIndex1 = reverseCoordinate(
					s1.lineIndex, s1.segmentIndex) - 1;
				startIndex2 = s2.segmentIndex;
			}

			Coordinate[] coordinates1 = edges[s1.lineIndex].coords;
			Coordinate[] coordinates2 = edges[s2.lineIndex].coords;

			// Both edges are walked backward from the segments until their points differ, to find
			// where they split. A walk that runs out keeps its last point.
			for(int i = startIndex1, j = startIndex2;
				i >= 0 || j >= 0;)
			{
				if(i >= 0) {
					c1 = coordinates1[i--];
				}
				if(j >= 0) {
					c2 = coordinates2[j--];
				}

				if(c1.equals(c2)) {
					//edges haven't divided yet
					continue;
				} else {
					i++;
					j++;
					//`dstprev` is the course of the starting segment
					dstprev = getCourse(coordinates1[startIndex1 + 1], 
							coordinates1[startIndex1]);
					if(i < coordinates1.length + 1) {
						dst1 = getCourse(coordinates1[i + 1], coordinates1[i]);
					}					
					if(j < coordinates2.length + 1) {						
						dst2 = getCourse(coordinates2[j + 1], coordinates2[j]);
					}
					
					if(dst1 == dst2) {
						if(i > 0) {
							dst1 = getCourse(coordinates1[i], coordinates1[i - 1]);
						}
						if(j > 0) {
							dst2 = getCourse(coordinates2[j], coordinates2[j - 1]);
						}								
						if(dst1 == dst2) {								
							dst = dst1;
						} else {
							if(i < coordinates1.length + 1) {
								dst = getCourse(coordinates1[i + 1], coordinates1[i]);
							} else if(j < coordinates2.length + 1) {
								dst = getCourse(coordinates2[j + 1], coordinates2[j]);
							}
							if(i > 0) {
								c1 = coordinates1[i - 1];
							}
							if(j > 0) {
								c2 = coordinates2[j - 1];
							}	
						}
					} else {
						if(i < coordinates1.length - 2) {
							dst = getCourse(coordinates1[i + 2], coordinates1[i + 1]);
						} else {
							if(j < coordinates2.length - 2) {
								dst = getCourse(coordinates2[j + 2], coordinates2[j + 1]);
							}
						}
					}
					break;
				}
			}

			// If no split lies behind, both edges are walked forward instead.
			if(dst == -1) {
				int i = startIndex1;
				int j = startIndex2;					
				for(;;) {
					if(i < coordinates1.length || j < coordinates1.length) {
						if(i < coordinates1.length) {
							c1 = coordinates1[i++];
						}
						if(j < coordinates2.length) {
							c2 = coordinates2[j++];
						}
						if(c1.equals(c2)) {
							continue;
						}
						i--;
						j--;								
						dstprev = getCourse(coordinates1[startIndex1], coordinates1[startIndex1 + 1]);
						if(i > 0) {						
							dst1 = getCourse(coordinates1[i - 1], coordinates1[i]);
						}
						if(j > 0) {
							dst2 = getCourse(coordinates2[j - 1], coordinates2[j]);
						}								
						if(dst1 == dst2) {
							if(i < coordinates1.length - 1) {
								dst1 = getCourse(coordinates1[i], coordinates1[i + 1]);
							}
							if(j < coordinates2.length - 1) {
								dst2 = getCourse(coordinates2[j], coordinates2[j + 1]);
							}							
							if(dst1 ==  dst2) {								
								dst = dst1;
							} else {
								if(i > 0) {
									dst = getCourse(coordinates1[i - 1], coordinates1[i]);
								} else if(j > 0) {
									dst = getCourse(coordinates2[j - 1], coordinates2[j]);
								}								

								if(i < coordinates1.length - 1) {
									c1 = coordinates1[i + 1];
								}
								if(j < coordinates2.length - 1) {
									c2 = coordinates2[j + 1];
								}
							}
						} else {
							if(i > 1) {
								dst = getCourse(coordinates1[i - 2], coordinates1[i - 1]);
							} else if(j > 1) {
								dst = getCourse(coordinates2[j - 2], coordinates2[j - 1]);
							}									
						}
						break;
					} else {
						break;
					}
				}
			}
						
			// This undoes the reversal, so edge coordinates are unchanged once compare returns.
			if(s1.forwardLine != s2.forwardLine) {
				reverseCoordinate(s1.lineIndex, s1.segmentIndex);				
			}			

			int retVal = 0;
			// dst is a getCourse value; if it is still -1, the pair compares equal.
			switch(dst) {
			case 0:
			case 1:
				//horizontal divergence
				retVal = (c1.components[0] <
						  c2.components[0] ? -1 : 1);
				if(dst == 1) {
					retVal *= -1;
				}
				break;
			case 2:
			case 3:
				//vertical divergence
				retVal = (c2.components[1] <
						  c1.components[1] ? -1 : 1);
				if(dst == 3) {
					retVal *= -1;
				}
				break;
			}

			//inverting parameters also change sequence
			if(dstprev == 1 || dstprev == 2) {
				retVal *= -1;
			}
						
			return retVal;
		}
		});				
	}
	
	/**
	 * Finds course by two coordinates. 
	 * 
	 * @param src Beginning coordinate.
	 * @param target Ending coordinate.
	 * 
	 * @return -1 - if both coordinates are equal.
	 *         0 - if same x and y increasing.
	 *         1 - if same x and y not increasing.
	 *         2 - if x increasing.
	 *         3 - if x decreasing.
	 */
	final int getCourse(Coordinate src, Coordinate target) {
		if(src.equals(target)) {
			return -1;
		}

		// Any change in x yields 2 or 3 whatever y does; 0 and 1 occur only when x is equal.
		if(src.components[0] == target.components[0]) {
			if(src.components[1] < target.components[1]) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if(src.components[0] < target.components[0]) {
				return 2;
			} else {
				return 3;
			}
		}
	}	
}
