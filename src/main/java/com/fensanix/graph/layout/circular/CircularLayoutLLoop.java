/*
 * Computes a radial tree layout for an array of CircularVertex objects, where a vertex may carry
 * members arranged on a circle around it and its children are spread at angles around it. arrange
 * sizes every member circle first with computeMemberBounds, because internalArrange reads mdx, mdy
 * and gcsize. internalArrange then recurses: each subtree is laid out around the origin,
 * translated outward into place, and its crect is unioned into the parent's box. Angular space is
 * shared out by distributeAngles, distributeSpanAngles and computeAngleIntervals, the last of
 * which repeatedly calls resolveOverlaps and shiftIntervals while it grows the radius.
 */
package com.fensanix.graph.layout.circular;

import java.awt.Rectangle;

/**
 * Layout settings are fields the caller sets before arrange; the only per-call state is the vertex
 * array.
 */
class CircularLayoutLLoop {
  static final int WEIGHTED = 0;
  static final int SYMMETRIC = 1;
  static final int COMPACT = 2;

  double degree; // start angle of the root vertex
  double closeup; // gap angle left free for children of a vertex that has a parent
  /**
   * Padding added to every diagonal used for spacing, and to a leaf's crect.
   */
  int nodeDistance;
  /**
   * Extra width added to the middle child of an odd-sized father group in
   * arrangeChildrenWithMembers.
   */
  int edgeNodeDistance = 0;
  /**
   * Minimum extra distance, added to member circle radii, to the closest child distance and to the
   * radius grown in distributeAngles.
   */
  int preferRadius;
  /**
   * Only WEIGHTED is tested: it makes arrangeChildrenOnCircle size each child's angle by its
   * estimated bounds, and any other value spaces the children evenly.
   */
  int arrangement = WEIGHTED;
  // maximum deviation of a branch interval from its center angle
  double MaxBranchSlope = Math.PI / 2;

  /**
   * Amount the radius grows on each retry in computeAngleIntervals.
   */
  private int radiusStep = 300;
  /**
   * Every index held in members, children and parents resolves against this array, which arrange
   * sets.
   */
  private CircularVertex[] vertices;

  /**
   * Entry point: it sets the array, fills the member sizes that internalArrange reads, and centers
   * the root at the origin with angle degree.
   */
  void arrange(CircularVertex[] vertices, int rootIndex) {
    this.vertices = vertices;
    computeMemberBounds();
    internalArrange(vertices[rootIndex], degree, 0, 0);
  }

  /**
   * Moves a vertex, its members and, recursively, all descendants by one offset; crect is not
   * touched here, and each call site calls translateChildInfo just before.
   */
  private void translateSubtree(CircularVertex cv, int dx, int dy) {
    cv.x += dx;
    cv.y += dy;
    for (int z = 0; z < cv.members.length; z++) {
      vertices[cv.members[z]].x += dx;
      vertices[cv.members[z]].y += dy;
    }
    for (int z = 0; z < cv.children.length; z++)
      translateSubtree(vertices[cv.children[z]], dx, dy);
  }

  // computes diagonal in 1:1 scale, adds a scalefactor of 1000
  double Diagonal(int width, int height) {
    // Gives the plain Euclidean diagonal, e.g. Diagonal(300, 400) = sqrt(0.09 + 0.16) * 1000 =
    // 500.
    return Math.sqrt(width / 1000.0 * width / 1000.0 +
        height / 1000.0 * height / 1000.0) * 1000.0;
  }

  double Diagonal(Rectangle r) {
    return Diagonal(r.width, r.height);
  }

  /**
   * Lays out v and its whole subtree around (center_x, center_y) and leaves the bounding box of
   * everything placed in crect. Every call in this class passes 0, 0, so subtrees are built at the
   * origin and moved afterwards.
   */
  void internalArrange(CircularVertex v, double degree,
                       int center_x, int center_y) {
    v.gx = center_x;
    v.gy = center_y;
    v.x = center_x - (v.dx / 2);
    v.y = center_y - (v.dy / 2);
    v.angle = degree;

    // The member circle's center lies gcsize from the vertex opposite degree, so the vertex sits on
    // the circle with its members, and crect spans the whole member area.
    if (v.members.length > 0) {
      int x = (int) (center_x +
          v.gcsize * Math.cos(degree - Math.PI));
      int y = (int) (center_y +
          v.gcsize * Math.sin(degree - Math.PI));

      arrangeMembers(v, x, y, degree);

      // compute bounds of node and members...
      v.crect.setBounds(x - v.mdx / 2, y - v.mdy / 2,
          v.mdx, v.mdy);
    }
    else {
      // The box is the vertex padded by nodeDistance/2 on each side, e.g. dx 80 and nodeDistance
      // 20 give a width of 100 starting 50 left of center.
      v.crect.setBounds((int) (center_x - v.dx / 2 - nodeDistance / 2),
          (int) (center_y - v.dy / 2 - nodeDistance / 2),
          v.dx + nodeDistance, v.dy + nodeDistance);
    } // if there are no members...

    //arranging children...
    int numberOfChildren;
    if ((numberOfChildren = v.children.length) != 0) {
      // Without members the children go straight around the vertex; with members they are grouped
      // by the member they hang from.
      if (v.members.length == 0) {
        arrangeChildrenOnCircle(v, numberOfChildren, degree);
      }
      else {
        // Having a parent makes the group of children attached to v itself use the mirrored
        // spacing of distributeSpanAngles.
        arrangeChildrenWithMembers(v, degree, (v.parents.length > 0 ? true : false));
      } // if there exists no members...

      // union crect's of all children with crect of node:
      for (int z = 0; z < numberOfChildren; z++) {
        // This runs after the children were moved into place, so the box covers the whole subtree
        // that the grandparent later measures.
        v.crect = v.crect.union(vertices[v.children[z]].crect);
      }
    } // if there exist children...
  }

  private void arrangeChildrenOnCircle(CircularVertex v,
                                       int numberOfChildren, double degree) {
    long[] estimated = new long[numberOfChildren];
    double[] gcs = new double[1];

    // A closeup gap is kept only with at least two children and a parent whose id is non-negative,
    // so a single child or a root spreads over the full circle.
    boolean hatVater;

    // arrange children out from here...
    if ( (numberOfChildren > 1) && (v.parents.length > 0) &&
        (vertices[v.parents[0]].id >= 0))
      hatVater = true;
    else
      hatVater = false;

    // compute diagonals of children + subtrees..
    for (int z = 0; z < numberOfChildren; z++) {
      // Sizes are stored on each child because the sort below reads them.
      vertices[v.children[z]].estimatedBounds =
          estimateBounds(vertices[v.children[z]]);
    }

    // sort the children by their estimated bounds and interleave them
    sortChildrenByEstimate(v);

    for(int z=0; z<numberOfChildren; z++){
      estimated[z] = vertices[v.children[z]].estimatedBounds;
    }
    // The radius in gcs starts at 0, and distributeAngles grows it only when there are two or more
    // children.
    double[] alpha = distributeAngles(0, 2 * Math.PI,
        estimated, numberOfChildren,
        gcs, true,
        (hatVater) ? closeup : 0,
        (arrangement == WEIGHTED),
        true);
    for (int z = 0; z < numberOfChildren; z++) {
      // A child's angle minus PI is its direction from v, so the children land at directions alpha
      // + degree. v's parent lies in direction degree, so the closeup gap, split across both ends
      // of 0..2PI, faces the parent.
      internalArrange(vertices[v.children[z]],
          alpha[z] + degree - Math.PI, 0, 0);
    }

    // put the children at their angle...
    placeChildrenOutward(v, numberOfChildren);

    // spread children, look at gaps between neighbours. 
    spreadAdjacentChildren(v, numberOfChildren);
  }

  /**
   * A cheap size proxy: mdx + mdy summed over the subtree, e.g. a 40x20 vertex with two 10x10 leaf
   * children gives 60 + 20 + 20 = 100.
   */
  private long estimateBounds(CircularVertex v) {
    long size = v.mdx + v.mdy;
    for(int z=0; z<v.children.length; z++) {
      size += estimateBounds(vertices[v.children[z]]);
    }

    return size;
  }

  // sort with insertion-sort
  private void sortChildrenByEstimate(CircularVertex v) {
    int k = v.children.length;
    // Two or fewer children need neither sorting nor interleaving.
    if(k <= 2) return;

    for(int o=1; o<k; o++) {
      // Ascending by estimatedBounds; equal values keep their order, since only strictly smaller
      // ones move.
      if(vertices[v.children[o]].estimatedBounds < vertices[v.children[o-1]].estimatedBounds) {
        int c = v.children[o];
        int i = o - 1;
        long est = vertices[c].estimatedBounds;
        while((i>= 0) && (est < vertices[v.children[i]].estimatedBounds)) {
          v.children[i+1] = v.children[i];
          i--;
        }
        v.children[i+1] = c;
      }
    }

    // even positions fill the array from the front, odd positions from the back
    int[] r1 = new int[k];
    // Sorted a<b<c<d<e becomes a,c,e,d,b: the largest sits in the middle and the two smallest at
    // the ends, which lie beside the parent gap.
    for(int z=0, y=0; z<k; z+=2, y++)
      r1[y] = v.children[z];
    for(int z=1, y=0; z<k; z+=2, y++)
      r1[k-1-y] = v.children[z];

    // The array is replaced, so every later loop sees the children in interleaved order.
    v.children = r1;
  }

  private void placeChildrenOutward(CircularVertex v, int numberOfChildren) {
    for (int z = 0; z < numberOfChildren; z++) {
      CircularVertex actChild = vertices[v.children[z]];

      // move the child away until it no longer overlaps the vertex
      double d=0, dist = 0;
      // Only the child's box moves in this probe, along its outward direction; d is the distance,
      // in steps of 100, at which it clears v's box.
      d = separateRectangles(v.crect, actChild.crect,
          0,
          actChild.angle - Math.PI,
          false, true);
      // The child never sits closer than preferRadius plus half of v's diagonal.
      dist = Math.max(d, preferRadius + v.getDiagonal() / 2);

      // v is at the origin, so this offset places the child dist from v's center along its
      // direction.
      int x = (int) (dist * Math.cos(actChild.angle - Math.PI));

      int y = (int) (dist * Math.sin(actChild.angle - Math.PI));

      actChild.translateChildInfo(x, y);
      translateSubtree(actChild, x, y);
    }
  }

  private void spreadAdjacentChildren(CircularVertex v, int numberOfChildren
  ) {
    double d = 0;
    for (int z = 0; z < numberOfChildren; z++) {
      int y;
      // Neighbours are taken cyclically, the last with the first; with one child z equals y and
      // nothing is probed.
      if (z < numberOfChildren - 1)
        y = z + 1;
      else
        y = 0;
      if (z != y)
        d = Math.max(d, separateRectangles(
            vertices[v.children[z]].crect,
            vertices[v.children[y]].crect,
            vertices[v.children[z]].angle - Math.PI,
            vertices[v.children[y]].angle - Math.PI,
            true, true));
    }
    if (d != 0) {
      // Every child moves outward by the same d, so the ring widens evenly and the angles stay
      // unchanged.
      for (int z = 0; z < numberOfChildren; z++) {
        int x = (int) (d * Math.cos(vertices[v.children[z]].angle - Math.PI));
        int y = (int) (d * Math.sin(vertices[v.children[z]].angle - Math.PI));
        vertices[v.children[z]].translateChildInfo(x, y);
        translateSubtree(vertices[v.children[z]], x, y);
      }
    }
  }

  /**
   * Probes how far r1 and/or r2, as flagged by b1 and b2, must move along directions y1 and y2 to
   * stop intersecting. Each flagged box steps 100 per round, e.g. an overlap of 250 along the
   * direction gives 300. The boxes are moved in place and moved back by the total; 0 means they
   * did not intersect.
   */
  private double separateRectangles(Rectangle r1, Rectangle r2, double y1,
                                    double y2, boolean b1, boolean b2) {
    double cs = 0;
    int d = 100;

    if (r1.intersects(r2)) {
      do {
        cs = cs + d;
        if (b1) {
          r1.translate((int) (d * Math.cos(y1)),
              (int) (d * Math.sin(y1)));
        }
        if (b2) {
          r2.translate((int) (d * Math.cos(y2)),
              (int) (d * Math.sin(y2)));
        }
        // Once the total passes 1000000 the loop stops, and that total is still returned.
        if (cs > 1000000) {
          System.out.println("process borken!!!");
          break;
        }
      }
      while(r1.intersects(r2));

      if (b1) {
        r1.translate((int) (-cs * Math.cos(y1)),
            (int) (-cs * Math.sin(y1)));
      }
      if (b2) {
        r2.translate((int) (-cs * Math.cos(y2)),
            (int) (-cs * Math.sin(y2)));
      }
      return cs;
    }
    else
      return 0;
  }

  /**
   * Sizes each member circle. E.g. two members of diagonal 100, a vertex of diagonal 80,
   * nodeDistance 20 and preferRadius 50 give a sum of 240, biggest 60 and crdiag 100, so gcsize =
   * max(110, 340/2PI ≈ 54) = 110 and mdx = max(270, dx).
   */
  private void computeMemberBounds() {
    for (int x = 0; x < vertices.length; x++) {
      CircularVertex v;
      if ((v = vertices[x]).members.length > 0) {
        double biggestMember, sumMember,
            biggestVelement, crdiag, gcsize;

        biggestMember = 0;
        sumMember = 0;

        for (int y = 0; y < v.members.length; y++) {
          CircularVertex mv = vertices[v.members[y]];
          double memdim = Diagonal(mv.dx, mv.dy) + nodeDistance;

          biggestMember =
              Math.max(biggestMember, memdim / 2.0);
          sumMember = sumMember + memdim;
        }

        crdiag = Diagonal(v.dx, v.dy) + nodeDistance;

        biggestVelement = Math.max(biggestMember,
            crdiag / 2.0);

        // The radius is the larger of the biggest half diagonal plus preferRadius and the radius
        // whose circumference fits all diagonals end to end.
        gcsize =
            Math.max(biggestVelement + preferRadius,
            (sumMember + crdiag) / (2 * Math.PI));

        v.gcsize = gcsize;
        v.mdx = (int) Math.max(2 * gcsize + crdiag / 2, v.dx);
        v.mdy = (int) Math.max(2 * gcsize + crdiag / 2, v.dy);
      }
      else {
        // Without members the area is just the vertex box.
        v.mdx = v.dx;
        v.mdy = v.dy;
      }
    }
  }

  /**
   * Places members on the circle centered at (x, y), using the same radius formula as
   * computeMemberBounds, so it matches v.gcsize. The vertex takes the arc centered on direction
   * degree, and the members follow at increasing angles.
   */
  private void arrangeMembers(CircularVertex v, int x, int y, double degree){
    // arrange members on their circle...
    double biggestMember = 0;
    double memberSum = 0;
    double firstangle = 0;
    double biggestVelement = 0;
    double gcsize = 0;
    int memberCount;

    if ((memberCount = v.members.length) > 0) {
      for (int z = 0; z < v.members.length; z++) {
        CircularVertex mv = vertices[v.members[z]];
        double memdim = Diagonal(mv.dx, mv.dy) + nodeDistance;

        biggestMember =
            Math.max(biggestMember, memdim / 2.0);
        memberSum += memdim;
      }

      double nodedim = Diagonal(v.dx, v.dy) + nodeDistance;

      biggestVelement = Math.max(biggestMember, nodedim / 2);

      gcsize = Math.max(biggestVelement +
          preferRadius, (memberSum + nodedim) / (2 * Math.PI));

      // alpha2 is the angle left once each element takes diagonal/radius radians; the factor 1 +
      // alpha2/total equals 2PI/total, so the scaled arcs sum to exactly 2PI, e.g. raw arcs
      // totalling PI are each doubled.
      double alpha2 = (2 * Math.PI) - (memberSum + nodedim) / gcsize;
      // The first member starts half the vertex's scaled arc past degree, which centers the vertex
      // on degree as seen from the circle center.
      firstangle = degree + ((nodedim / gcsize) *
          (1 + ((1 / ((memberSum + nodedim) / gcsize)) * alpha2))) / 2;

      double lastangle = firstangle;
      double resOfGcsize = gcsize;
      for (int z = 0; z < memberCount; z++) {
        CircularVertex mv = vertices[v.members[z]];

        double alphak = (Diagonal(mv.dx, mv.dy) + nodeDistance) /
            resOfGcsize *
            (1 + (1 / ((memberSum + nodedim) / gcsize)) * alpha2);

        // Each member sits mid-arc; its angle is measured at the circle center and later sets the
        // center direction for its children.
        mv.angle = lastangle + alphak / 2;

        mv.x = x + (int) (gcsize * Math.cos(mv.angle)) -
            mv.dx / 2;
        mv.y = y + (int) (gcsize * Math.sin(mv.angle)) -
            mv.dy / 2;

        lastangle = mv.angle + alphak / 2;
      } // for members of the node...
    } // if node owns members...
  }

  // distance from the center of the vertex to the border of its crect,
  // looking in the opposite direction of its angle
  private int radiusToBorder(CircularVertex v) {
    double p_max, p;
    double alpha;
    Rectangle r;

    double newX = 0;
    double newY = 0;

    // direction:
    alpha = v.angle + Math.PI;

    r = v.crect;

    // left border:
    if (Math.cos(alpha) >= 0) {
      newX = r.x;
      p = Math.tan(alpha) * (newX - v.gx) + v.gy;
      if (p > r.y && p < r.y + r.height) {
        // the left border is hit
      }
      else {
        // If the line leaves through the top or bottom instead, that border is used, again on the
        // side opposite sin(alpha).
        if (Math.sin(alpha) >= 0) {
          newY = r.y;
          newX = (newY - v.gy) / Math.tan(alpha) + v.gx;
          p = newY;
        }
        else {
          newY = r.y + r.height;
          newX = (newY - v.gy) / Math.tan(alpha) + v.gx;
          p = newY;
        }
      }
    }
    else {// right border
      newX = r.x + r.width;
      p = Math.tan(alpha) * (newX - v.gx) + v.gy;
      if (p > r.y && p < r.y + r.height) {
        // the right border is hit
      }
      else {
        if (Math.sin(alpha) >= 0) {
          newY = r.y;
          newX = (newY - v.gy) / Math.tan(alpha) + v.gx;
          p = newY;
        }
        else {
          newY = r.y + r.height;
          newX = (newY - v.gy) / Math.tan(alpha) + v.gx;
          p = newY;
        }
      }
    }
    p_max = Math.sqrt((newX - v.gx) * (newX - v.gx) +
        (p - v.gy) * (p - v.gy));
    return (int) p_max;
  }

  // position of the member within v.members, or members.length if not found
  private int indexOfMember(CircularVertex v, int index) {
    // Compares vertex objects, so negative indices and non-members map to members.length, the
    // extra slot for children hanging on v itself.
    if(index >= 0)
      for(int z=0; z<v.members.length; z++) {
        if(vertices[v.members[z]] == vertices[index]) {
          return z;
        }
      }

    return v.members.length;
  }

  /**
   * Groups v's children by their parent member, gives each group an angle interval around the
   * member circle, spreads each group inside its interval, then places each child just outside the
   * circle at its angle.
   */
  private void arrangeChildrenWithMembers(CircularVertex v, double degree,
                                          boolean hasFather) {
    double[] winkelZs;

    int numberOfChildren = v.children.length;
    int numberOfMembers = v.members.length;
    int max = Math.max(numberOfChildren, numberOfMembers);

    // One slot per member plus one for v's own children; the max + 1 size also leaves room for the
    // father group's per-child widths later.
    long anzahlBranch[] = new long[max + 1];
    double winkelMember[] = new double[max + 1];
    double[] gcsa = new double[1];

    winkelZs = null;

    int[][] membersC = new int[numberOfMembers + 1][];
    int[] memberCCs = new int[numberOfMembers + 1];

    // gcsa[0] starts at half the member area's diagonal and is the radius at which the children's
    // near borders are placed; computeAngleIntervals may enlarge it.
    gcsa[0] = Diagonal(v.mdx, v.mdy) / 2;

    // collect the children according to their member-father
    for (int z = 0; z < numberOfChildren; z++) {
      // A counting pass sizes each row of membersC, then a fill pass stores each child's position
      // in v.children.
      int index = indexOfMember(v,
          vertices[v.children[z]].parentMember);
      memberCCs[index]++;
    }

    for (int z = 0; z < memberCCs.length; z++) {
      membersC[z] = new int[memberCCs[z]];
      memberCCs[z] = 0;
    }
    for (int z = 0; z < numberOfChildren; z++) {
      int index = indexOfMember(v,
          vertices[v.children[z]].parentMember);
      membersC[index][memberCCs[index]++] = z;
    }

    for (int z = 0; z < anzahlBranch.length; z++) {
      anzahlBranch[z] = 0;
    }

    for (int x = 0; x < membersC.length; x++) {
      for (int y = 0; y < membersC[x].length; y++) {
        // Each child is first laid out at the origin only so it has a layout whose getDiagonal can
        // be summed; it is laid out again below with its final angle.
        internalArrange(vertices[v.children[membersC[x][y]]], 0, 0, 0);
        anzahlBranch[x] += vertices[v.children[membersC[x][y]]].getDiagonal();
      }
      if (x < membersC.length - 1) {
        // A member group is centered on the member's angle minus PI, so after the later angle - PI
        // its children point outward past that member; v's own group gets degree + PI and points
        // past v.
        winkelMember[x] = vertices[v.members[x]].angle - Math.PI;

      }
      else {
        winkelMember[x] = degree + Math.PI;
      }
    }

    // With a father, v's own group width is rebuilt from mirrored pairs, each counting twice the
    // larger diagonal, plus twice an odd middle child's diagonal and edgeNodeDistance, e.g.
    // diagonals 100, 40, 60 give 200 + 80 + edgeNodeDistance.
    if (memberCCs[membersC.length - 1] > 0 && hasFather) {  // Type = 2
      anzahlBranch[membersC.length - 1] = 0;
      for (int y = 0; y < memberCCs[membersC.length - 1] / 2; y++) {
        int a = (int) vertices[
            v.children[membersC[membersC.length - 1][y]]
            ].getDiagonal();
        int b = (int) vertices[v.children[
            membersC[membersC.length - 1][memberCCs[membersC.length - 1] - y - 1]
            ]].getDiagonal();
        anzahlBranch[membersC.length - 1] += Math.max(a, b) * 2.0;
      }
      if (memberCCs[membersC.length - 1] % 2 != 0) {
        anzahlBranch[membersC.length - 1] += (int) (2.0 * vertices[
                v.children[membersC[membersC.length - 1][
                memberCCs[membersC.length - 1] / 2]]].
                getDiagonal() + edgeNodeDistance);
      }
    } // if... (== Type 2)

    double[][] winkelZ = computeAngleIntervals(anzahlBranch, winkelMember,
        numberOfMembers + 1, MaxBranchSlope,
        gcsa);

    int ccN = membersC.length;
    // In the father case the last group is left out here and is spread by distributeSpanAngles
    // below.
    if (hasFather && memberCCs[membersC.length - 1] > 0) // Type = 2
      ccN--;

    for (int w = 0; w < ccN; w++) {
      if (membersC[w].length > 0) {
        long branch[] = new long[membersC[w].length];
        int xs = 0;
        for (int y = 0; y < membersC[w].length; y++) {
          branch[xs++] = vertices[v.children[membersC[w][y]]].getDiagonal();
        }

        // Each member group fills its interval in proportion to its children's diagonals, with a
        // fixed radius and no gap.
        winkelZs = distributeAngles(winkelZ[w][0], winkelZ[w][1],
            branch, membersC[w].length,
            gcsa, false, 0,
            true, true);
        for (int y = 0; y < membersC[w].length; y++) {
          vertices[v.children[membersC[w][y]]].angle =
              winkelZs[y];
        }
      }
    }

    // compute angles for the subtree of the father...
    if (hasFather && memberCCs[membersC.length - 1] > 0) {
      int xs = 0;

      // Pair partners get the same width max(a, b) at mirrored positions, so they take equal spans
      // equally far from the interval ends.
      for (int y = 0; y < memberCCs[membersC.length - 1] / 2; y++) {
        int a = (int) vertices[
            v.children[membersC[membersC.length - 1][y]]].
            getDiagonal();
        int b = (int) vertices[
            v.children[membersC[membersC.length - 1][memberCCs[membersC.length - 1] - y - 1]]].
            getDiagonal();
        anzahlBranch[xs] = Math.max(a, b);
        anzahlBranch[xs] = Math.max(a, b);
        anzahlBranch[memberCCs[membersC.length - 1] - xs - 1] =
            Math.max(a, b);
        xs++;
      }
      if (memberCCs[membersC.length - 1] % 2 != 0) {
        anzahlBranch[xs] = (int) (2.0 * vertices[
            v.children[membersC[membersC.length - 1][memberCCs[membersC.length - 1] / 2]]].
            getDiagonal() + edgeNodeDistance);
      }

      winkelZs = distributeSpanAngles(winkelZ[ccN][0], winkelZ[ccN][1],
          anzahlBranch,
          memberCCs[membersC.length - 1],
          gcsa[0]);

      for (int y = 0; y < memberCCs[membersC.length - 1]; y++) {
        vertices[v.children[membersC[membersC.length - 1][y]]].angle =
            winkelZs[y];
      }
    }

    int cx, cy;

    // The member circle's center, the same point internalArrange derived from v's center and
    // gcsize.
    cx = v.x + v.dx / 2 +
        (int) (v.gcsize * Math.cos(degree - Math.PI));
    cy = v.y + v.dy / 2 +
        (int) (v.gcsize * Math.sin(degree - Math.PI));

    for (int w = 0; w < numberOfChildren; w++) {
      CircularVertex actChild = vertices[v.children[w]];
      // Laid out again at the origin with the final angle, so its box and dist follow that
      // orientation.
      internalArrange(actChild, actChild.angle, 0, 0);

      // put at border...

      double dist = radiusToBorder(actChild);

      int x=0, y=0;
      // The child's center goes gcsa[0] + dist from the circle center, so its border facing v
      // lands on the circle of radius gcsa[0].
      x = cx + (int) ((gcsa[0] + dist) * Math.cos(actChild.angle - Math.PI));

      y = cy + (int) ((gcsa[0] + dist) * Math.sin(actChild.angle - Math.PI));

      actChild.translateChildInfo(x,y);
      translateSubtree(actChild, x,y);
    }
  }

  // assign small piece on circle for each branch...
  // may enlarge the radius in gcsa[0]
  private double[] distributeAngles(double firstangle, double lastangle,
                                    long[] branches, int numberOfBranches,
                                    double[] gcsa,
                                    boolean resizePerElement, double firstgap,
                                    boolean fixgap, boolean symmetric) {

    // Callers here only pass a positive count.
    if (numberOfBranches == 0)
      return null;

    double[] angles = new double[numberOfBranches];
    double gcs;
    double angle;

    if (fixgap) {
      // The first half of the gap comes before the first branch; with symmetric scaling the other
      // half ends up after the last one.
      angle = firstangle + firstgap / 2;
      gcs = 0;
      double angleSum = 0;

      for (int y = 0; y < numberOfBranches; y++)
        gcs += branches[y];

      // The grown radius stays in gcsa[0] for the caller.
      if (resizePerElement && numberOfBranches > 1)
        gcsa[0] = Math.max(gcsa[0] + preferRadius,
            gcs / (lastangle - firstangle - firstgap / 2) + preferRadius);

      for (int y = 0; y < numberOfBranches; y++)
        angleSum += Math.min(Math.PI / 4, branches[y] / gcsa[0]);
      // remaining free angle
      gcs = (lastangle - firstangle - angleSum - firstgap);

      if (symmetric)
        for (int y = 0; y < angles.length; y++) {
          // The arcs are stretched to fill the free angle, e.g. two PI/4 arcs over 2PI with no gap
          // leave 3PI/2 free, the factor is 4, and the angles are PI/2 and 3PI/2.
          double f = Math.min(Math.PI / 4, branches[y] / gcsa[0]) *
              (1 + ((1 / angleSum) * gcs));
          angles[y] = angle + f / 2;
          angle = angle + f / 2 + f / 2;

        } // for
      else
        for (int y = 0; y < angles.length; y++) {
          double f = Math.min(Math.PI / 4, branches[y] / gcsa[0]);

          angles[y] = angle + f / 2;
          // Unscaled arcs are shifted by half the free angle, which centers the block in the
          // range.
          angles[y] += gcs / 2;
          angle = angle + f / 2 + f / 2;

        } // for
    }
    else {
      for (int y = 0; y < numberOfBranches; y++) {
        // Even spacing over 2PI minus the gap, e.g. four branches with no gap get PI/4, 3PI/4,
        // 5PI/4 and 7PI/4; the radius is left unchanged.
        angles[y] = firstangle +
            ((2 * y + 1) * (Math.PI - firstgap / 2)) /
            numberOfBranches + firstgap / 2;
      }
    }

    return angles;
  }

  // assign small piece on circle for each branch...
  // weighted, symmetric...
  private double[] distributeSpanAngles(double firstangle, double lastangle,
                                        long[] branches, int numberOfBranches,
                                        double gcsa) {

    if (numberOfBranches == 0)
      return null;

    double[] angles = new double[numberOfBranches];
    double gcs, angle;

    angle = firstangle;
    double angleSum = 0;

    for (int y = 0; y < numberOfBranches; y++)
      angleSum += Math.min(Math.PI, branches[y] / gcsa);

    // remaining free angle
    gcs = (lastangle - firstangle - angleSum);

    for (int y = 0; y < angles.length; y++) {
      double f = Math.min(Math.PI, branches[y] / gcsa) *
          (1 + ((1 / angleSum) * gcs));
      angles[y] = angle + f / 2;

      // correction of the middle angle for an odd number of branches
      if ( (numberOfBranches % 2 != 0) && (y == numberOfBranches / 2))
        angles[y] -= f / 4;

      angle = angle + f / 2 + f / 2;

    } // for

    return angles;
  }

  // computes an angle interval around the center angle of each branch;
  // enlarges radiusVector[0] until the intervals fit
  private double[][] computeAngleIntervals(long[] branches,
                                           double[] centerVector,
                                           int numberOfValues,
                                           double maxBranchSlope,
                                           double[] radiusVector) {

    if (numberOfValues == 0)
      return null;

    double[][] winkelZ = new double[numberOfValues][2];
    double sumDiag = 0;

    double mx = 0;
    double grad = 0;

    for (int y = 0; y < numberOfValues; y++) {
      // The centers come from members laid out at increasing angles, followed by v's own group, so
      // they ascend.
      sumDiag += branches[y];
      mx = Math.max(mx, branches[y]);
    }

    // The radius is at least large enough for all branches to fit end to end around the circle.
    radiusVector[0] = Math.max(radiusVector[0], sumDiag / (2 * Math.PI));

    int y = 0;
    // An interval wider than 2 * maxBranchSlope grows the radius by radiusStep and restarts the
    // scan from the first branch.
    while (y < numberOfValues) {
      double ny = branches[y] / radiusVector[0];
      if (ny > 2 * maxBranchSlope) {
        radiusVector[0] += radiusStep;
        y = 0;
        grad = 0;
      }
      else {
        winkelZ[y][0] = centerVector[y] - ny / 2;
        winkelZ[y][1] = centerVector[y] + (ny / 2);
        grad += ny;
        y++;
      }
    }

    int count = 0;
    // Only the first n-1 intervals are moved; the last one, v's own group, acts as a fixed wall
    // whose end minus 2PI and whose start bound them on both sides.
    while (resolveOverlaps(branches, centerVector, winkelZ, numberOfValues - 1,
        winkelZ[numberOfValues - 1][1] - 2 * Math.PI,
        winkelZ[numberOfValues - 1][0],
        maxBranchSlope) > .1) {
      // After more than 200 retries the loop stops with the current intervals.
      if (count++ > 200) {
        System.out.println("> overflow?");
        break;
      }
      radiusVector[0] += radiusStep;
      // The last interval keeps its width from the first pass, so the borders stay the same on
      // every retry.
      for (y = 0; y < numberOfValues - 1; y++) {
        double ny = branches[y] / radiusVector[0];
        if (ny > 2 * maxBranchSlope) {
          sumDiag += (ny - 2 * maxBranchSlope);
          ny = 2 * maxBranchSlope;
        }

        winkelZ[y][0] = centerVector[y] - ny / 2;
        winkelZ[y][1] = centerVector[y] + (ny / 2);
      }
    }

    return winkelZ;
  }

  /**
   * Pushes the first interval past the left border, the last one back inside the right border,
   * then separates overlapping middle intervals. It returns the total shift that could not be
   * absorbed, and above 0.1 this makes computeAngleIntervals grow the radius.
   */
  private double resolveOverlaps(long[] branches, double[] centerVector,
                                 double[][] winkelZ, int numberOfValues,
                                 double homeLeftBorder, double homeRightBorder,
                                 double maxBranchSlope) {
    double totalLength = 0;
    double s, s1;

    if (numberOfValues > 0) {
      // keep the first interval behind the left border
      s = Math.max(0, homeLeftBorder - winkelZ[0][0]);
      s1 = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
          maxBranchSlope, 0, false,
          s, homeLeftBorder, homeRightBorder);
      // Only the absorbed part s - s1 is applied to the first interval itself.
      winkelZ[0][0] += (s - s1);
      winkelZ[0][1] += (s - s1);
      totalLength += s1;
    }

    if (numberOfValues > 1) {
      // keep the last interval before the right border
      s = Math.max(0, winkelZ[numberOfValues - 1][1] - homeRightBorder);
      s1 = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
          maxBranchSlope,
          numberOfValues - 1, true, s,
          homeLeftBorder, homeRightBorder);
      winkelZ[numberOfValues - 1][0] -= (s - s1);
      winkelZ[numberOfValues - 1][1] -= (s - s1);
      totalLength += s1;
    }

    // Border violations are reported before any middle overlap is handled.
    if (totalLength > .1)
      return totalLength;

    for (int z = 1; z < numberOfValues - 1; z++) {
      // Check for overlapp:
      double d = Math.max(0, winkelZ[z - 1][1] - winkelZ[z][0]);
      double d1 = Math.max(0, winkelZ[z][1] - winkelZ[z + 1][0]);
      if (d != 0 || d1 != 0) {

        // The neighbours on the side with the smaller overlap are pushed first, then the other
        // side by its overlap plus whatever the first push left over.
        if (d1 > d) { // shift left first
          s = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
              maxBranchSlope, z,
              true, d,
              homeLeftBorder, homeRightBorder);

          double s2 = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
              maxBranchSlope, z,
              false, d1 + s,
              homeLeftBorder, homeRightBorder);
          if (s2 > .1) {
            // If the first push needed nothing but the second left some, z itself moves by that
            // remainder and the first side is pushed again; any remainder is added to the total.
            if (s < .1) { s1 = s2; // shift other direction...
          winkelZ[z][0] -= s1;
          winkelZ[z][1] -= s1;
          s2 = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
              maxBranchSlope, z, true, s1,
              homeLeftBorder, homeRightBorder);
          winkelZ[z][0] += (s2);
          winkelZ[z][1] += (s2);
            }
            totalLength += s2;
          }
        }
        else {
          s = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
              maxBranchSlope, z,
              false, d1,
              homeLeftBorder, homeRightBorder);

          double s2 = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
              maxBranchSlope, z,
              true, d + s,
              homeLeftBorder, homeRightBorder);
          if (s2 > .1) {
            if (s < .1) { s1 = s2; // other direction...
          winkelZ[z][0] += s1;
          winkelZ[z][1] += s1;
          s2 = shiftIntervals(branches, centerVector, winkelZ, numberOfValues,
              maxBranchSlope, z, false,
              s1, homeLeftBorder, homeRightBorder);
          winkelZ[z][0] -= s2;
          winkelZ[z][1] -= s2;
            }

            totalLength += s2;
          }
        }
      }
    } // for

    return totalLength;
  }

  // return: additional s for gaps. Modifies winkelZ. Called from
  // resolveOverlaps() only
  private double shiftIntervals(long[] branches, double[] centerVector,
                                double[][] winkelZ, int nod, double MaxAlp,
                                int c, boolean b, double s,
                                double homeLeftBorder, double homeRightBorder) {
    // A shift of 0.1 or less is ignored and reports 0.
    if (s > .1) {
      double s1, alp;
      double s2 = 0.0;
      double startShift = s;

      if (b) {
        int y;
        for (y = c; y > 0; y--) {
          // compute gap...
          double gap = winkelZ[y - 1][1] - winkelZ[y][0];
          if (gap < s) {
            if (gap < 0) {
              // Free space absorbs part of the push; once 0.1 or less remains, the walk stops.
              s += gap;
              if (s <= 0.1)
                break;
            }
            else {
              s = gap;
            }
          }
          else if (gap > s) {
            // When the overlap exceeds the remaining push, the intervals already moved are moved
            // back by startShift - s and the full start shift is reported.
            for (int x = y; x < c; x++) {
              // add gap...
              winkelZ[x][0] += startShift - s;
              winkelZ[x][1] += startShift - s;
            }
            return startShift;
          }
          alp = Math.abs(winkelZ[y - 1][0] - s - centerVector[y - 1]);

          // If the neighbour's edge would end up more than MaxAlp from its center, the excess is
          // taken back from the intervals between and counted as unabsorbed, except for zero-width
          // branches.
          if (alp > MaxAlp) {

            if (branches[y - 1] != 0) { // empty branches are not limited
          s1 = alp - MaxAlp;
          for (int x = y; x < c; x++) {
            // add gap...
            winkelZ[x][0] += s1;
            winkelZ[x][1] += s1;
          }
          s -= s1;
          s2 += s1;
            }
          }
          winkelZ[y - 1][0] -= s;
          winkelZ[y - 1][1] -= s;
        }

        // An interval pushed past the home border is pulled back along with those between, and
        // that amount also counts as unabsorbed.
        if (winkelZ[y][0] < homeLeftBorder) {
          s = homeLeftBorder - winkelZ[y][0];
          for (int x = y; x < c; x++) {
            // add gap...
            winkelZ[x][0] += s;
            winkelZ[x][1] += s;
          }
          s2 += s;
        }
        return s2;
      }
      else {
        int y;
        for (y = c; y < nod - 1; y++) {
          double gap = winkelZ[y][1] - winkelZ[y + 1][0];
          if (gap < s) {
            if (gap < 0) {
              s += gap;
              if (s <= 0.1)
                break;
            }
            else {
              s = gap;
            }
          }
          else if (gap > s) {
            for (int x = y; x > c; x--) {
              // add gap...
              winkelZ[x][0] -= startShift - s;
              winkelZ[x][1] -= startShift - s;

            }
            return startShift;
          }

          // Mirrors the left-side walk, checking the neighbour's far edge against MaxAlp.
          alp = Math.abs(winkelZ[y + 1][1] + s - centerVector[y + 1]);
          if (alp > MaxAlp) {
            if (branches[y + 1] != 0) { // empty branches are not limited
          s1 = alp - MaxAlp;
          for (int x = y; x > c; x--) {
            // add gap...
            winkelZ[x][0] -= s1;
            winkelZ[x][1] -= s1;
          }
          s -= s1;
          s2 += s1;
            }
          }
          winkelZ[y + 1][0] += s;
          winkelZ[y + 1][1] += s;
        }

        // Mirrors the left-side border check against homeRightBorder.
        if (winkelZ[y][1] > homeRightBorder) {
          s = winkelZ[y][1] - homeRightBorder;
          for (int x = y; x > c; x--) {
            // add gap...
            winkelZ[x][0] -= s;
            winkelZ[x][1] -= s;
          }
          s2 += s;
        }
        return s2;
      }
    }

    return 0.0;
  }

}
