/*
 * Straightens axis-parallel edge polylines by dropping redundant points and by sliding a corner so
 * that a step becomes a single bend, as long as the shifted segments pass the QTree checks. The
 * node-array entry point builds a QTree from each node's bounding box, and the tree entry point
 * runs the per-polyline pass on every polyline; the edge-array entry point reads each edge's
 * coordinates, runs that pass and writes the results back. The skipFromStart and skipFromEnd
 * fields limit where corners may move. Both per-polyline passes mutate the Coordinate objects they
 * are given and shift array entries in place, returning a trimmed copy only when points were
 * dropped.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;

class BendMinimizer {

    /**
     * Corner moves are refused for every i up to and including skipFromStart, so with the default
     * 0 the first point of a polyline is never shifted by a corner move.
     */
    int skipFromStart = 0;
    /**
     * Corner moves are refused for i >= numCoords - 2 - skipFromEnd; at 0 this test never fires,
     * because both loops already stop below numCoords - 2, and each further step excludes one more
     * position at the tail.
     */
    int skipFromEnd = 0;


    /**
     * All polylines are collected first so one pass handles the batch; each possibly shorter
     * result is then handed back through setCoordinates.
     */
    void minimizeBends(LayoutableEdge[] edges, LayoutableNode[] nodes) {
        Coordinate[][] coords = new Coordinate[edges.length][];
        for (int i = 0; i < coords.length; i++)
            coords[i] = edges[i].getCoordinates();
        minimizeBends(coords, nodes);
        for (int i = 0; i < coords.length; i++)
            edges[i].setCoordinates(coords[i]);
    }


    void minimizeBends(Coordinate[][] coords, LayoutableNode[] nodes) {
        // create smoothing tree
        QTree tree = new QTree();
        for (int i = 0; i < nodes.length; i++) {
            // Each node contributes the two corners at index 0 and 1 of its bounding box, tagged
            // with its unique ID.
            BoundingBox b = nodes[i].getBoundingBox(65535);
            tree.insert(b.coordsX[0], b.coordsY[0], b.coordsX[1], b.coordsY[1],
                    nodes[i].getUniqueID());
        }
        minimizeBends(coords, tree);
    }


    void minimizeBends(Coordinate[][] coords, QTree tree) {
        // Each polyline is replaced by the returned array, which is a new shorter array only when
        // points were removed; pathCount is passed as null.
        for (int i = 0; i < coords.length; i++)
            coords[i] = minimizeBends(coords[i], tree, null);
    }


    /**
     * Minimize bends of the given polygon. We use a <code>QTree</code> to do
     * faster intersection detection
     *
     * @param coords the coordinates of the polygon. Will be altered
     * @param tree   A <code>QTree</code> with known nodes (i.e. circles if
     *               the edge is a polygon)
     * @return The minimized coordinates (if successful)
     */
    Coordinate[] minimizeBends2(Coordinate[] coords, QTree tree, long[] pathCount) {

        // numCoords is the logical length: removeCoordinate shifts entries forward without
        // shrinking the array, so the tail holds stale entries until the final trim.
        int numCoords = coords.length;
        // One-element arrays that the tree calls fill in; their values are compared when deciding
        // whether a move is accepted.
        long[] pBool1 = new long[1];
        long[] pBool2 = new long[1];
        long[] pBool3 = new long[1];

        // Looks at four consecutive points, i to i+3. After a removal the index steps back so the
        // shortened run is checked again; the skip test at the top also swallows the negative
        // indices such a step back can produce.
        for (int i = 0; i < numCoords - 3; i++) {
            if (i <= skipFromStart || i >= numCoords - 2 - skipFromEnd) {
                continue;
            }
            int x1 = coords[i].components[0];
            int y1 = coords[i].components[1];
            int x2 = coords[i + 1].components[0];
            int y2 = coords[i + 1].components[1];
            int x3 = coords[i + 2].components[0];
            int y3 = coords[i + 2].components[1];
            int x4 = coords[i + 3].components[0];
            int y4 = coords[i + 3].components[1];

            if (x1 == x2) {

                // With a vertical first segment and a horizontal third one, point i+2 is dropped
                // and i is decremented, so the loop increment lands on the same i again.
                if (y3 == y4) {
                    // remove one point
                    removeCoordinate(coords, i + 2);
                    numCoords--;
                    i--;

                } else {
                    // Candidate path: horizontal from point i to (x3, y1), then vertical to point
                    // i+2.
                    int newX = x3;
                    int newY = y1;
                    boolean result1 = tree.intersection(
                            x1, y1, newX, newY, pathCount, pBool1);
                    // The move is accepted when neither new segment hits the tree, or when point
                    // i+1 lies inside a square and the values written into pBool1, pBool2 and
                    // pBool3 are all equal.
                    boolean result2 = tree.intersection(
                            newX, newY, x3, y3, pathCount, pBool2);
                    // check if we just moved into a circle
                    if ((!result1 && !result2) || (tree.pointInsideSquare(x2, y2, pBool3) &&
                            pBool3[0] == pBool1[0] && pBool3[0] == pBool2[0])) {
                        // remove two points
                        coords[i + 2].components[1] = newY;
                        // Point i+2 now holds (x3, y1); removing index i twice drops the original
                        // points i and i+1.
                        removeCoordinate(coords, i);
                        removeCoordinate(coords, i);
                        numCoords -= 2;
                        i -= 2;

                    } else {
                        // Fallback path: vertical from point i+1 to (x2, y4), then horizontal to
                        // point i+3, checked with the tree calls that take no pathCount or
                        // out-values.
                        newX = x2;
                        newY = y4;
                        if (!(tree.intersection(x2, y2, newX, newY) || tree.intersection(
                                newX, newY, x4, y4))) {
                            // remove two points
                            coords[i + 1].components[1] = newY;
                            // Point i+1 now holds (x2, y4); removing index i+2 twice drops the
                            // original points i+2 and i+3.
                            removeCoordinate(coords, i + 2);
                            removeCoordinate(coords, i + 2);
                            numCoords -= 2;
                            i -= 2;
                        }
                    }
                }

            } else if (y1 == y2) {

                // Mirror of the vertical case with the axes swapped: a horizontal first segment
                // and a vertical third segment drop point i+2.
                if (x3 == x4) {
                    // remove one point
                    removeCoordinate(coords, i + 2);
                    numCoords--;
                    i--;

                } else {
                    // Candidate path: vertical from point i to (x1, y3), then horizontal to point
                    // i+2.
                    int newX = x1;
                    int newY = y3;
                    boolean result1 = tree.intersection(
                            x1, y1, newX, newY, pathCount, pBool1);
                    boolean result2 = tree.intersection(
                            newX, newY, x3, y3, pathCount, pBool2);
                    // check if we just moved into a circle
                    if ((!result1 && !result2) || (tree.pointInsideSquare(x2, y2, pBool3) &&
                            pBool3[0] == pBool1[0] && pBool3[0] == pBool2[0])) {
                        // remove two points
                        coords[i + 2].components[0] = newX;
                        removeCoordinate(coords, i);
                        removeCoordinate(coords, i);
                        numCoords -= 2;
                        i -= 2;

                    } else {
                        newX = x4;
                        newY = y2;
                        if (!(tree.intersection(x2, y2, newX, newY) || tree.intersection(
                                newX, newY, x4, y4))) {
                            // remove two points
                            coords[i + 1].components[0] = newX;
                            removeCoordinate(coords, i + 2);
                            removeCoordinate(coords, i + 2);
                            numCoords -= 2;
                            i -= 2;
                        }
                    }

                }
            }
        }

        if (numCoords != coords.length) {
            Coordinate[] temp = new Coordinate[numCoords];
            System.arraycopy(coords, 0, temp, 0, numCoords);
            return temp;
        }
        return coords;
    }


    /**
     * Minimize bends of the given polygon. We use a <code>QTree</code> to do
     * faster intersection detection
     *
     * @param coords the coordinates of the polygon. Will be altered
     * @param tree   A <code>QTree</code> with known nodes (i.e. circles if
     *               the edge is a polygon)
     * @return The minimized coordinates (if successful)
     */
    Coordinate[] minimizeBends(Coordinate[] coords, QTree tree, long[] pathCount) {

        // Same bookkeeping as above: numCoords counts the valid entries while removals shift the
        // array in place.
        int numCoords = coords.length;
        long[] pBool1 = new long[1];
        long[] pBool2 = new long[1];
        long[] pBool3 = new long[1];

        for (int i = 0; i < numCoords - 2; i++) {
            int x1 = coords[i].components[0];
            int y1 = coords[i].components[1];
            int x2 = coords[i + 1].components[0];
            int y2 = coords[i + 1].components[1];
            int x3 = coords[i + 2].components[0];
            int y3 = coords[i + 2].components[1];
            if (x1 == x2) {

                // Three points on one vertical line: the middle one is dropped and the scan
                // restarts at 0, since the removal joins earlier points into new triples.
                if (x2 == x3) {
                    // remove one point
                    removeCoordinate(coords, i + 1);
                    numCoords--;
                    i = -1;

                } else {

                    // Collinear points are removed at any position, but corner moves honour the
                    // skip limits; i equal to skipFromStart is refused as well.
                    if (i <= skipFromStart || i >= numCoords - 2 - skipFromEnd) {
                        continue;
                    }
                    // Point i moves to (x3, y1) and point i+1 is dropped. With no obstacles,
                    // (-10,0),(0,0),(0,10),(10,10),(20,10) at i = 1 first becomes
                    // (-10,0),(10,0),(10,10),(20,10); the rescan then moves point 1 again, ending
                    // at (-10,0),(20,0),(20,10).
                    int newX = x3;
                    int newY = y1;
                    boolean result1 =
                            tree.intersection(x1, y1, newX, newY, pathCount, pBool1);
                    boolean result2 =
                            tree.intersection(newX, newY, x3, y3, pathCount, pBool2);
                    // check if we just moved into a circle
                    if ((!result1 && !result2) || (tree.pointInsideSquare(x2, y2, pBool3) &&
                            pBool3[0] == pBool1[0] && pBool3[0] == pBool2[0])) {

                        coords[i].components[0] = newX;
                        coords[i].components[1] = newY;
                        removeCoordinate(coords, i + 1);
                        numCoords--;
                        // After a move the scan resumes at skipFromStart, because the loop
                        // increment turns skipFromStart - 1 into skipFromStart.
                        i = skipFromStart - 1;
                    }
                }
            } else if (y1 == y2) {

                // Three points on one horizontal line: the middle one is dropped and the scan
                // restarts at 0.
                if (y2 == y3) {
                    // remove one point
                    removeCoordinate(coords, i + 1);
                    numCoords--;
                    i = -1;

                } else {

                    if (i <= skipFromStart || i >= numCoords - 2 - skipFromEnd) {
                        continue;
                    }
                    // Mirror move: point i goes to (x1, y3), so the path runs vertically from
                    // there and horizontally on to point i+2.
                    int newX = x1;
                    int newY = y3;
                    boolean result1 =
                            tree.intersection(x1, y1, newX, newY, pathCount, pBool1);
                    boolean result2 =
                            tree.intersection(newX, newY, x3, y3, pathCount, pBool2);
                    // check if we just moved into a circle
                    if ((!result1 && !result2) || (tree.pointInsideSquare(x2, y2, pBool3) &&
                            pBool3[0] == pBool1[0] && pBool3[0] == pBool2[0])) {

                        coords[i].components[0] = newX;
                        coords[i].components[1] = newY;
                        removeCoordinate(coords, i + 1);
                        numCoords--;
                        i = skipFromStart - 1;
                    }
                }
            }
        }

        // Only the first numCoords entries are valid, so they are copied into an exactly sized
        // array.
        if (numCoords != coords.length) {
            Coordinate[] temp = new Coordinate[numCoords];
            System.arraycopy(coords, 0, temp, 0, numCoords);
            return temp;
        }
        return coords;
    }


    // shifts all following coordinates one position to the front
    private void removeCoordinate(Coordinate[] array, int index) {
        // The last slot keeps its old reference, so the array length never changes; callers track
        // the valid count themselves.
        for (int m = index; m < array.length - 1; m++)
            array[m] = array[m + 1];
    }
}
