/*
 * Adds bridges to edge polylines where they cross, so one edge visibly hops over another. A public
 * entry point turns its input into EdgeElement objects and passes them to the third buildBridges,
 * which does the work. That method fills a SegmentArray with every segment and asks it for
 * crossings. It then sorts the crossings by the line that will carry the bridge, and clips and
 * merges them per segment. Finally drawBridge splices the bridge's points into that line's
 * coordinate array. The edges and verticalBridges fields must be set by buildBridges before any
 * sort, clip or draw helper runs.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Coordinate;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps its working state in instance fields for the length of one buildBridges call, so two calls
 * running at once on the same instance would overwrite each other's edges.
 */
class BridgeBuilder {

  /**
   * Chooses which line of each crossing gets the bridge: the vertical one when true, the
   * horizontal one when false.
   */
  boolean verticalBridges;
  /**
   * Set at the start of each buildBridges call. The clip, sort and draw helpers index into it
   * through the lineIndex stored in each IntersectionInfo.
   */
  EdgeElement[] edges;

  /**
   * Passed unchanged to SegmentArray.getIntersections for each build.
   */
  int maxNumberOfIntersection = 5000;

  /**
   * Wraps each layout edge, builds the bridges, then calls release() on every wrapper. It returns
   * the number of bridges drawn.
   */
  int buildBridges(LayoutableEdge[] ledges, String bridgeShape, 
      int bridgeWidth, int bridgeHeight, boolean createVerticalBridges) {
    // This local shadows the field; the field is only assigned inside the overload called below.
    EdgeElement[] edges = new EdgeElement[ledges.length];
    for (int i=0; i<edges.length; i++) {
      edges[i] = new EdgeElement(ledges[i]);
    }
    int retVal = buildBridges(edges, bridgeShape, bridgeWidth, bridgeHeight, 
        createVerticalBridges);
    // release() runs only after all bridges are spliced into the wrappers' coordinate arrays.
    for (int i=0; i<edges.length; i++) {
      edges[i].release();
    }
    return retVal;
  }

  /**
   * Builds bridges on raw polylines. Every element gets a null layout edge, so the clip step
   * always uses the default margin of 50 at segment ends.
   */
  int buildBridges(Coordinate[][] segments, String bridgeShape, 
      int bridgeWidth, int bridgeHeight, boolean createVerticalBridges) {
    EdgeElement[] edges = new EdgeElement[segments.length];
    for (int i=0; i<segments.length; i++) {
      edges[i] = new EdgeElement(null, segments[i]);
    }
    int retVal;
    retVal = buildBridges(edges, bridgeShape, bridgeWidth, bridgeHeight, 
        createVerticalBridges);
    return retVal;
  }

  /**
   * Returns the number of bridges drawn, or 0 when no intersection array comes back. Each drawn
   * bridge grows one edge's coords array by the shape's point count.
   */
  int buildBridges(EdgeElement[] edges, String bridgeShape, int bridgeWidth, 
      int bridgeHeight, boolean createVerticalBridges) {
    this.verticalBridges=createVerticalBridges;
    this.edges = edges;
    // Each segment is registered as its line index, its segment index and the two endpoint
    // coordinates. An edge with one coordinate contributes no segment.
    SegmentArray sarray = new SegmentArray(3*edges.length,10);
    for (int i=0; i<edges.length; i++) {
      for (int s=0; s<edges[i].coords.length-1; s++) {
        sarray.add(i, s, edges[i].coords[s].components[0],
            edges[i].coords[s].components[1],
            edges[i].coords[s+1].components[0],
            edges[i].coords[s+1].components[1]);
      }
    }
    IntersectionInfo[] inters;
    // A null result ends the build before any coordinate is changed.
    if ((inters=sarray.getIntersections(maxNumberOfIntersection))==null) return 0;
    // The count is fixed once per build, so every bridge in this build inserts the same number of
    // points.
    int segmentCount = computeSegmentCount(bridgeShape,bridgeWidth,bridgeHeight);
    IntersectionInfo[] intersections;
    // Sorting by the bridge-carrying line before clipping is required, because the clip step only
    // merges crossings that sit next to each other in the array.
    if (verticalBridges) {
      sortByVerticalLine(inters);
      intersections = clipVerticalBridges(inters,bridgeWidth);
    } else {
      sortByHorizontalLine(inters);
      intersections = clipHorizontalBridges(inters,bridgeWidth);
    }
    // Each drawn bridge shifts every later coordinate of its line by segmentCount places. Since
    // crossings are sorted by line, segment and position along the segment, adding the running
    // offset to a later crossing's stored segment index finds the right segment start. On the same
    // segment, that start is the previous bridge's last point.
    int segmentOffset=0;
    int lastLineSegment=-1;
    for (int i=0; i<intersections.length; i++) {
      if (verticalBridges) {
        // The offset applies to one line only, so it resets when the sorted order moves on to a
        // new line.
        if (intersections[i].lineV.lineIndex!=lastLineSegment) {
          segmentOffset = 0;
          lastLineSegment = intersections[i].lineV.lineIndex;
        }
      } else {
        if (intersections[i].lineH.lineIndex!=lastLineSegment) {
          segmentOffset = 0;
          lastLineSegment = intersections[i].lineH.lineIndex;
        }
      }
      // The width passed is the per-crossing width set by clipping, which may be widened to cover
      // a merged run.
      drawBridge(intersections[i],bridgeShape,intersections[i].w,bridgeHeight,!createVerticalBridges,
          segmentCount, segmentOffset);
      segmentOffset+=segmentCount;
    }
    return intersections.length;
  }

  /*
   * vertical bridges
   */
  private IntersectionInfo[] clipVerticalBridges(IntersectionInfo[] intersections, int bridgeWidth) {
    // Gives each crossing a width on its vertical segment. Crossings too near either end of the
    // segment get width 0. A run of crossings on one segment, each within bridgeWidth of the
    // previous, is folded into one wide bridge at the run's midpoint. Zero-width entries are then
    // removed. Example: a segment from y=0 to y=400 with width 40 and both margins 50 keeps only
    // crossings with y from 70 to 330.
    int lastVertSegmentIndex = -1;
    int lastVertLineIndex = -1;
    int firstIndex = -1;
    int lastIndex = -1;
    int bridgeBeginMargin=50,bridgeEndMargin=50;
    for (int i=0; i<intersections.length; i++) {
      Coordinate lineVbegin = edges[intersections[i].lineV.lineIndex].coords[intersections[i].lineV.segmentIndex];
      Coordinate lineVend = edges[intersections[i].lineV.lineIndex].coords[intersections[i].lineV.segmentIndex+1];
      // Margins start at 50 and take the marker size of the edge's first or last segment when the
      // crossing lies on one and the edge has a layout edge. Otherwise 50 stays in effect.
      bridgeBeginMargin=50; bridgeEndMargin=50;
      if (intersections[i].lineV.segmentIndex==0 && edges[intersections[i].lineV.lineIndex].ledge!=null) {
        bridgeBeginMargin=edges[intersections[i].lineV.lineIndex].ledge.getMarkerBeginSize();
      }
      if (intersections[i].lineV.segmentIndex==edges[intersections[i].lineV.lineIndex].coords.length-2 && edges[intersections[i].lineV.lineIndex].ledge!=null) {
        bridgeEndMargin=edges[intersections[i].lineV.lineIndex].ledge.getMarkerEndSize();
      }
      // check out of margins
      intersections[i].w = bridgeWidth;
      // Which end is the lower y depends on the segment's direction, so the begin margin is
      // applied at whichever end the segment starts from.
      if (lineVbegin.components[1]<lineVend.components[1]) {
        if (intersections[i].y<lineVbegin.components[1]+bridgeWidth/2+bridgeBeginMargin ||
            intersections[i].y>lineVend.components[1]-bridgeWidth/2-bridgeEndMargin) {
          intersections[i].w = 0;
        }
      } else {
        if (intersections[i].y<lineVend.components[1]+bridgeWidth/2+bridgeEndMargin||
            intersections[i].y>lineVbegin.components[1]-bridgeWidth/2-bridgeBeginMargin) {
          intersections[i].w = 0;
        }
      }
      // Merging is only tried between crossings on the same line and the same segment.
      if (intersections[i].lineV.lineIndex!=lastVertLineIndex) {
        // new line, start new bridge
        lastVertLineIndex = intersections[i].lineV.lineIndex;
      } else {
        if (intersections[i].lineV.segmentIndex==lastVertSegmentIndex) {
          // The distance is measured from the last crossing taken into the run, so a chain of
          // close crossings can span more than bridgeWidth in total.
          if ((intersections[i].y>=intersections[lastIndex].y && intersections[i].y-intersections[lastIndex].y<bridgeWidth)||
              (intersections[i].y<intersections[lastIndex].y && -intersections[i].y+intersections[lastIndex].y<bridgeWidth)) {
            lastIndex = i;
            // The run stays open and is only closed later. The last array element falls through so
            // a run that reaches the end of the array is still closed.
            if (i<intersections.length-1) continue;
          }
        }
      }
      // check margins
      for (int k=lastIndex; k>firstIndex; k--) {
        // lastIndex drops by one for each zero-width entry above firstIndex, and the next loop
        // raises firstIndex by one for each zero-width entry below the new lastIndex.
        if (intersections[k].w==0) {
          lastIndex--;
        }
      }
      for (int k=firstIndex; k<lastIndex; k++) {
        if (intersections[k].w==0) {
          firstIndex++;
        }
      }
      // A run of one entry needs no merge. Otherwise every member after the first is marked for
      // removal and the first takes on the run's span.
      if (lastIndex>firstIndex) {
        for (int k=firstIndex; k<lastIndex; k++) {
          intersections[k+1].w = 0;
        }
        // Example: crossings at y=100, 120 and 135 with width 40 give w=40+35=75 and
        // y=100+35/2=117, using integer division.
        intersections[firstIndex].w+=Math.abs(intersections[lastIndex].y-intersections[firstIndex].y);
        intersections[firstIndex].y+= (intersections[lastIndex].y-intersections[firstIndex].y)/2;
      }
      // Position i starts the next run. A crossing that did not join the previous run is processed
      // as that run's successor rather than as a member of it.
      lastVertSegmentIndex = intersections[i].lineV.segmentIndex;
      firstIndex = i;
      lastIndex = i;
    }
    // Entries with width 0 are removed here. The result keeps the sorted order, and every
    // remaining element has a non-zero width.
    int cwNull=0;
    for (int i=0; i<intersections.length; i++) {
      if (intersections[i].w==0) cwNull++;
    }
    if (cwNull>0) {
      IntersectionInfo[] nondouble=new IntersectionInfo[intersections.length-cwNull];
      int n=0;
      for (int i=0; i<intersections.length; i++) {
        if (intersections[i].w!=0) {
          nondouble[n++]=intersections[i];
        }
      }
      intersections = nondouble;
    }
    return intersections;
  }

  /*
   * horizontal bridges
   */
  private IntersectionInfo[] clipHorizontalBridges(IntersectionInfo[] intersections,
      int bridgeWidth) {
    // Mirrors the vertical clip along x on the horizontal segment. The merge step also requires
    // the run's first entry to still have a non-zero width.
    int lastVertSegmentIndex = -1;
    int lastVertLineIndex = -1;
    int firstIndex = -1;
    int lastIndex = -1;
    int bridgeBeginMargin=50,bridgeEndMargin=50;
    for (int i=0; i<intersections.length; i++) {
      Coordinate lineHbegin = edges[intersections[i].lineH.lineIndex].coords[intersections[i].lineH.segmentIndex];
      Coordinate lineHend = edges[intersections[i].lineH.lineIndex].coords[intersections[i].lineH.segmentIndex+1];
      // Each crossing starts at full width before the margin test. The margins are reset per
      // crossing so that an earlier edge's marker size does not carry over.
      intersections[i].w = bridgeWidth;
      bridgeBeginMargin=50; bridgeEndMargin=50;
      if (intersections[i].lineH.segmentIndex==0 && edges[intersections[i].lineH.lineIndex].ledge!=null) {
        bridgeBeginMargin=edges[intersections[i].lineH.lineIndex].ledge.getMarkerBeginSize();
      }
      if (intersections[i].lineH.segmentIndex==edges[intersections[i].lineH.lineIndex].coords.length-2 && edges[intersections[i].lineH.lineIndex].ledge!=null) {
        bridgeEndMargin=edges[intersections[i].lineH.lineIndex].ledge.getMarkerEndSize();
      }
      // A segment that runs toward smaller x has its begin margin applied at the larger-x end.
      if (lineHbegin.components[0]<lineHend.components[0]) {
        if (intersections[i].x<lineHbegin.components[0]+bridgeWidth/2+bridgeBeginMargin ||
            intersections[i].x>lineHend.components[0]-bridgeWidth/2-bridgeEndMargin) {
          intersections[i].w = 0;
        }
      } else {
        if (intersections[i].x<lineHend.components[0]+bridgeWidth/2+bridgeEndMargin ||
            intersections[i].x>lineHbegin.components[0]-bridgeWidth/2-bridgeBeginMargin) {
          intersections[i].w = 0;
        }
      }
      // The variable names say "Vert", but here they track the horizontal line and its segment.
      if (intersections[i].lineH.lineIndex!=lastVertLineIndex) {
        // new line, start new bridge
        lastVertLineIndex = intersections[i].lineH.lineIndex;
      } else {
        if (intersections[i].lineH.segmentIndex==lastVertSegmentIndex) {
          // Joins the open run when within bridgeWidth of the run's last member on either side.
          if ((intersections[i].x>=intersections[lastIndex].x && intersections[i].x-intersections[lastIndex].x<bridgeWidth)||
              (intersections[i].x<intersections[lastIndex].x && -intersections[i].x+intersections[lastIndex].x<bridgeWidth)) {
            lastIndex = i;
            if (i<intersections.length-1) continue;
          }
        }
      }
      // check margins
      for (int k=lastIndex; k>firstIndex; k--) {
        // Trims zero-width entries from the open run before any merge, the same way as the
        // vertical clip.
        if (intersections[k].w==0) {
          lastIndex--;
        }
      }
      for (int k=firstIndex; k<lastIndex; k++) {
        if (intersections[k].w==0) {
          firstIndex++;
        }
      }
      // The extra test skips the merge when the first remaining entry of the run has width 0.
      if (lastIndex>firstIndex && intersections[firstIndex].w!=0) {
        for (int k=firstIndex; k<lastIndex; k++) {
          intersections[k+1].w = 0;
        }
        intersections[firstIndex].w+=Math.abs(intersections[lastIndex].x-intersections[firstIndex].x);
        intersections[firstIndex].x+=(intersections[lastIndex].x-intersections[firstIndex].x)/2;
      }
      lastVertSegmentIndex = intersections[i].lineH.segmentIndex;
      firstIndex = i;
      lastIndex = i;
    }
    // Compacts the array to crossings that still have a width, so drawBridge never sees a
    // zero-width bridge.
    int cwNull=0;
    for (int i=0; i<intersections.length; i++) {
      if (intersections[i].w==0) cwNull++;
    }
    if (cwNull>0) {
      IntersectionInfo[] nondouble=new IntersectionInfo[intersections.length-cwNull];
      int n=0;
      for (int i=0; i<intersections.length; i++) {
        if (intersections[i].w!=0) {
          nondouble[n++]=intersections[i];
        }
      }
      intersections = nondouble;
    }
    return intersections;
  }

  /**
   * Orders crossings by horizontal line index, then segment index, then x in the direction the
   * segment runs. This gives the order in which the bridges will appear along the edge.
   */
  private void sortByHorizontalLine(IntersectionInfo[] intersections) {
    Arrays.sort(intersections, new Comparator() {
      public int compare(Object a, Object b) {
        IntersectionInfo segment1 = (IntersectionInfo)a;
        IntersectionInfo segment2 = (IntersectionInfo)b;
        // The two lineIndex tests are exhaustive once the indices differ, so the trailing return 0
        // is not reached from this branch.
        if (segment1.lineH.lineIndex!=segment2.lineH.lineIndex) {
          if (segment1.lineH.lineIndex<segment2.lineH.lineIndex) return -1;
          else if (segment1.lineH.lineIndex>segment2.lineH.lineIndex) return 1;
        }
        else {
          if (segment1.lineH.segmentIndex!=segment2.lineH.segmentIndex) {
            if (segment1.lineH.segmentIndex<segment2.lineH.segmentIndex) return -1;
            else if (segment1.lineH.segmentIndex>segment2.lineH.segmentIndex) return 1;
          }
          else {
            // Both crossings share this segment at this point, so the second one's segment gives
            // the direction for both.
            Coordinate begI = edges[segment2.lineH.lineIndex].coords[segment2.lineH.segmentIndex];
            Coordinate endI = edges[segment2.lineH.lineIndex].coords[segment2.lineH.segmentIndex+1];
            // On a segment going left, larger x comes first. A segment with equal endpoint x
            // values leaves its crossings unordered.
            if (begI.components[0]<endI.components[0]) {
              if (segment1.x<segment2.x) return -1;
              else if (segment1.x>segment2.x) return 1;
            } else if (begI.components[0]>endI.components[0]) {
              if (segment1.x<segment2.x) return 1; 
              else if (segment1.x>segment2.x) return -1;
            } else return 0;

          }
        }
        return 0;
      }
    });
  }

  /**
   * Same ordering as the horizontal sort, but by vertical line and y in the direction each
   * vertical segment runs.
   */
  private void sortByVerticalLine(IntersectionInfo[] intersections) {
    Arrays.sort(intersections, new Comparator() {
      public int compare(Object a, Object b) {
        IntersectionInfo segment1 = (IntersectionInfo)a;
        IntersectionInfo segment2 = (IntersectionInfo)b;
        if (segment1.lineV.lineIndex!=segment2.lineV.lineIndex) {
          if (segment1.lineV.lineIndex<segment2.lineV.lineIndex) return -1;
          else if (segment1.lineV.lineIndex>segment2.lineV.lineIndex) return 1;
        } else {
          if (segment1.lineV.segmentIndex!=segment2.lineV.segmentIndex) {
            if (segment1.lineV.segmentIndex<segment2.lineV.segmentIndex) return -1;
            else if (segment1.lineV.segmentIndex>segment2.lineV.segmentIndex) return 1;
          } else {
            // Direction is decided by comparing the segment's endpoint y values.
            Coordinate begI = edges[segment2.lineV.lineIndex].coords[segment2.lineV.segmentIndex];
            Coordinate endI = edges[segment2.lineV.lineIndex].coords[segment2.lineV.segmentIndex+1];
            if (begI.components[1]<endI.components[1]) {
              if (segment1.y<segment2.y) return -1;
              else if (segment1.y>segment2.y) return 1;
            } else if (begI.components[1]>endI.components[1]) {
              if (segment1.y<segment2.y) return 1; 
              else if (segment1.y>segment2.y) return -1;
            } else return 0;

          }
        }
        return 0;
      }
    });
  }

  /**
   * Returns the number of points each bridge inserts into its line: 3 for "2 Sides" and 4 for "3
   * Sides" and "Square".
   */
  private int computeSegmentCount(String bridgeShape, int bridgeWidth, int bridgeHeight) {
    int segmentCount;
    if (bridgeShape.equals("2 Sides")) segmentCount=3;
    else if (bridgeShape.equals("3 Sides")) segmentCount=4;
    else if (bridgeShape.equals("Square")) segmentCount=4;
    else {
      // Any other shape string gets one point per 50 units of width plus one per 50 of height, at
      // least 4. Example: width 300 and height 100 give 6+2=8; width 120 and height 60 give 3,
      // raised to 4.
      segmentCount=Math.max(bridgeWidth/50+bridgeHeight/50,4);
    }
    return segmentCount;
  }

  /**
   * Leaves numInsert empty slots starting at pos and shifts coordinates pos and above up by
   * numInsert. The caller must fill every slot.
   */
  private void insertCoordinates(int lineIndex, int pos, int numInsert) {
    Coordinate[] newCoords = new Coordinate[edges[lineIndex].coords.length+numInsert];
    System.arraycopy(edges[lineIndex].coords, 0, newCoords, 0, pos);
    // Replaces the edge's array, so any earlier reference to the old coords array keeps the old
    // points.
    System.arraycopy(edges[lineIndex].coords, pos, newCoords, pos+numInsert, edges[lineIndex].coords.length-pos);
    edges[lineIndex].coords = newCoords;
  }

  /*
   * horizontalBridge: the bridge is drawn into the horizontal line of the
   * intersection, otherwise into the vertical one
   */
  private void drawBridge(IntersectionInfo inters, String bridgeShape, int bridgeWidth, 
      int bridgeHeight, boolean horizontalBridge, int segmentCount, int offset) {
    // Points are written as int coordinates. The Arc branch truncates its trigonometric results to
    // int.
    int x=0,y=0;
    // The offset turns the crossing's stored segment index into the current index after earlier
    // bridges on the same line have been inserted.
    int lineHbegPos=inters.lineH.segmentIndex+offset,
    lineVbegPos=inters.lineV.segmentIndex+offset;
    double phi=0,phiStep;
    boolean isRising = false;
    // The segment endpoints are read before insertCoordinates replaces the array. After that,
    // writes go into the new array starting one slot past the segment start.
    if (horizontalBridge) {
      Coordinate lineHbeg = edges[inters.lineH.lineIndex].coords[lineHbegPos],
      lineHend = edges[inters.lineH.lineIndex].coords[lineHbegPos+1];
      insertCoordinates(inters.lineH.lineIndex,lineHbegPos+1,segmentCount);
      // isRising means the segment runs toward larger x. The bridge points are then written from
      // the left side to the right, and otherwise in reverse, so the polyline keeps its direction.
      if (lineHbeg.getX()<lineHend.getX()) isRising = true;
    } else {
      Coordinate lineVbeg = edges[inters.lineV.lineIndex].coords[lineVbegPos],
      lineVend = edges[inters.lineV.lineIndex].coords[lineVbegPos+1];
      insertCoordinates(inters.lineV.lineIndex,lineVbegPos+1,segmentCount);
      if (lineVbeg.getY()<lineVend.getY()) isRising = true;
    }
    // Only the four named shapes write points here. The shape string must match the one given to
    // computeSegmentCount so the number written equals the number inserted.
    if (bridgeShape.equals("Arc")) {
      // The arc uses segmentCount-1 angle steps over a half circle. Its width radius is
      // bridgeWidth/2 and its height radius is bridgeHeight/2, half the height of the polygon
      // shapes.
      phiStep=Math.PI/(segmentCount-1);
      if (horizontalBridge) {
        if (isRising) {
          for (int i=0; i<segmentCount-1; i++) {
            // Example with segmentCount 4 and phiStep pi/3: the steps give x offsets of -w/2, -w/4
            // and +w/4 and a rise of 0, then h/2 times sin 60 degrees twice. Negative y offsets
            // put the bump above the line, and the final point closes at +w/2.
            x = (int)(inters.x+(-bridgeWidth/2*Math.cos(i*phiStep)));
            y = (int)(inters.y+(bridgeHeight/2*Math.sin(-i*phiStep)));
            edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(x,y);
          }
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
        } else {
          // A falling segment writes the same arc points in reverse order, starting from the right
          // end.
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
          for (int i=segmentCount-2; i>=0; i--) {
            x = (int)(-bridgeWidth/2*Math.cos(i*phiStep)+inters.x);
            y = (int)(bridgeHeight/2*Math.sin(-i*phiStep)+inters.y);
            edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(x,y);
          }
        }
      } else {
        if (isRising) {
          for (int i=0; i<segmentCount-1; i++) {
            // On a vertical line the bump goes toward larger x. y runs from -w/2 through the
            // cosine, and the fixed point at +w/2 closes the arc.
            x = (int)(bridgeHeight/2*Math.sin(i*phiStep)+inters.x);
            y = (int)(-bridgeWidth/2*Math.cos(-i*phiStep)+inters.y);
            edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(x,y);
          }
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
        } else {
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
          for (int i=segmentCount-2; i>=0; i--) {
            x = (int)(bridgeHeight/2*Math.sin(i*phiStep)+inters.x);
            y = (int)(-bridgeWidth/2*Math.cos(-i*phiStep)+inters.y);
            edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(x,y);
          }
        }
      }
    } else if (bridgeShape.equals("Square")) {
      // Square inserts four corners: two on the line at plus and minus half the width, and two
      // offset by the full bridgeHeight.
      if (horizontalBridge) {
        if (isRising) {
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y);
          // For horizontal bridges the raised corners sit at y minus bridgeHeight.
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
        } else {
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y);
        }
      } else {
        if (isRising) {
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y-bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y-bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y+bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
        } else {
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y+bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y-bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y-bridgeWidth/2);
        }
      }
    } else if (bridgeShape.equals("3 Sides")) {
      // 3 Sides is a trapezoid: it leaves the line at half width and its top edge spans one third
      // of the width on each side.
      if (horizontalBridge) {
        if (isRising) {
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y);
          // Integer division applies. Width 40 gives 20 at the base and 13 at the top.
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/3,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/3,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
        } else {
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/3,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/3,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y);
        }
      } else {
        if (isRising) {
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y-bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y-bridgeWidth/3);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y+bridgeWidth/3);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
        } else {
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y+bridgeWidth/3);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y-bridgeWidth/3);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y-bridgeWidth/2);
        }
      }
    } else if (bridgeShape.equals("2 Sides")) {
      // 2 Sides is a triangle: it leaves the line at half width and peaks over the crossing point.
      if (horizontalBridge) {
        if (isRising) {
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y);
          // The peak sits bridgeHeight above the line, directly over the crossing's x.
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
        } else {
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x+bridgeWidth/2,inters.y);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x,inters.y-bridgeHeight);
          edges[inters.lineH.lineIndex].coords[++lineHbegPos] = new Coordinate(inters.x-bridgeWidth/2,inters.y);
        }
      } else {
        if (isRising) {
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y-bridgeWidth/2);
          // Vertical bridges peak toward larger x, at the crossing's y.
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
        } else {
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y+bridgeWidth/2);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x+bridgeHeight,inters.y);
          edges[inters.lineV.lineIndex].coords[++lineVbegPos] = new Coordinate(inters.x,inters.y-bridgeWidth/2);
        }
      }
    }
  }

}
