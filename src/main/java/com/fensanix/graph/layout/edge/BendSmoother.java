/*
 * Rounds the right-angle corners of axis-parallel polylines by replacing each corner point with a
 * run of points on a quarter circle. The per-polyline routine does all the work. The edge-element
 * and coordinate-array variants store the new arrays back and return the total number of interior
 * points, while the edge variants read through getCoordinates and write through setCoordinates.
 * Arc size and point count come from unitSize, and any unitSize below 100 leaves every polyline
 * unchanged.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Coordinate;

class BendSmoother {

    int roundBends(EdgeElement[] edgeElements, int unitSize) {
        int numBends = 0;
        for (int i = 0; i < edgeElements.length; i++) {
            edgeElements[i].coords =
                    roundBends(edgeElements[i].coords, unitSize);
            // Counts the interior points of the rounded polyline, so each arc adds arcResolution -
            // 1 to the total and a two-point edge adds 0.
            numBends += edgeElements[i].coords.length - 2;
        }
        return numBends;
    }


    int roundBends(Coordinate[][] coords, int unitSize) {
        int numBends = 0;
        for (int i = 0; i < coords.length; i++) {
            coords[i] = roundBends(coords[i], unitSize);
            numBends += coords[i].length - 2;
        }
        return numBends;
    }


    void roundBends(LayoutableEdge[] edges, int unitSize) {
        Coordinate[] newCoords = null;
        for (int i = 0; i < edges.length; i++) {
            // Each edge receives a new array whenever at least one corner was rounded; otherwise
            // it gets back the array it returned.
            newCoords = roundBends(edges[i].getCoordinates(), unitSize);
            edges[i].setCoordinates(newCoords);
        }
    }


    void roundBends(LayoutableEdge edge, int unitSize) {
        Coordinate[] newCoords = null;
        newCoords = roundBends(edge.getCoordinates(), unitSize);
        edge.setCoordinates(newCoords);
    }


    Coordinate[] roundBends(Coordinate[] coords, int unitSize) {

        // Example: unitSize 500 gives 10 points per arc and a radius cap of 250. Any unitSize
        // under 100 gives arcResolution 0 or 1, which skips the loop; this also keeps
        // arcResolution - 1, the divisor of the angle step, at least 1.
        int arcResolution = unitSize / 50;
        int numCoordinates = coords.length;
        int maxRadius = unitSize / 2;

        if (arcResolution > 1)
            for (int i = 0; i < numCoordinates - 2; i++) {

                int x1 = coords[i].components[0];
                int y1 = coords[i].components[1];
                int x2 = coords[i + 1].components[0];
                int y2 = coords[i + 1].components[1];
                int x3 = coords[i + 2].components[0];
                int y3 = coords[i + 2].components[1];

                // Only a corner between a vertical and a horizontal segment is rounded; straight
                // runs, repeated points and diagonal segments all fall through to continue.
                if (x1 == x2) {

                    if (x2 == x3)
                        continue;

                    if (y2 == y3) {

                        if (y1 == y2)
                            continue;

                        // Radius is the smallest of maxRadius, half the outgoing segment and the
                        // whole incoming segment. Example: (0,0),(0,100),(60,100) with unitSize
                        // 500 gives min(250, 30, 100) = 30 and the BOTTOM_RIGHT pattern.
                        if (y1 < y2) {
                            if (x3 < x2) {
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                BOTTOM_LEFT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (x2 - x3) / 2),
                                                    (y2 - y1)), false);
                            } else {
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                BOTTOM_RIGHT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (x3 - x2) / 2),
                                                    (y2 - y1)), false);
                            }
                        } else {
                            if (x3 < x2) {
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                TOP_RIGHT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (x2 - x3) / 2),
                                                    (y1 - y2)), false);
                            } else {
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                TOP_LEFT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (x3 - x2) / 2),
                                                    (y1 - y2)), false);
                            }
                        }

                    } else
                        continue;

                } else if (y1 == y2) {

                    if (y2 == y3)
                        continue;

                    if (x2 == x3) {

                        if (x1 == x2)
                            continue;

                        // Corners whose first segment is horizontal pass reverse = true, so
                        // replaceBendWithArc stores the arc points back to front.
                        if (x1 < x2) {
                            if (y3 < y2)
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                BOTTOM_LEFT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (y2 - y3) / 2),
                                                    (x2 - x1)), true);
                            else
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                TOP_RIGHT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (y3 - y2) / 2),
                                                    (x2 - x1)), true);
                        } else {
                            if (y3 < y2)
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                BOTTOM_RIGHT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (y2 - y3) / 2),
                                                    (x1 - x2)), true);
                            else
                                coords =
                                        replaceBendWithArc(
                                                coords,
                                                i + 1,
                                                TOP_LEFT,
                                                arcResolution,
                                                Math.min(
                                                    Math.min(maxRadius, (y3 - y2) / 2),
                                                    (x1 - x2)), true);
                        }

                    } else
                        continue;

                } else
                    continue;

                // The array is now arcResolution - 1 entries longer. With the loop's own
                // increment, i lands on the last arc point, which becomes the first point of the
                // next triple.
                numCoordinates += arcResolution - 1;

                // jump over the inserted arc points
                i += arcResolution - 1;
            }

        return coords;
    }


    /**
     * Each constant selects one of four sign patterns for the sine and cosine terms in
     * replaceBendWithArc.
     */
    private static final int BOTTOM_LEFT = 0;
    private static final int BOTTOM_RIGHT = 1;
    private static final int TOP_LEFT = 2;
    private static final int TOP_RIGHT = 3;


    // replaces the bend at index by arcResolution points on a quarter circle of the given radius
    private Coordinate[] replaceBendWithArc(
            Coordinate[] coords, int index, int newCurve, int arcResolution,
            int radius,
            boolean reverse) {

        // The corner point itself is dropped and the arcResolution arc points take its slot, which
        // is why the new array grows by only arcResolution - 1.
        int oldX = coords[index].components[0];
        int oldY = coords[index].components[1];

        Coordinate[] newCoords =
                new Coordinate[coords.length + arcResolution - 1];

        System.arraycopy(coords, 0, newCoords, 0, index);
        // Angle step between arc points: point 0 sits at angle 0 and point arcResolution - 1 at
        // π/2, so 10 points lie 10 degrees apart.
        double angle = Math.PI / 2 / (arcResolution - 1);
        // The part after the corner is copied to the end of the new array, leaving slots index to
        // index + arcResolution - 1 free for the arc.
        System.arraycopy(
                coords, index + 1, newCoords, index + arcResolution,
                coords.length - index - 1);

        switch (newCurve) {
            case BOTTOM_LEFT:
                for (int i = 0; i < arcResolution; i++) {
                    // Each value is cast to int, which truncates toward zero, before the radius is
                    // added or subtracted.
                    int newX = (int) (radius * Math.cos(i * angle) + oldX) - radius;
                    int newY = (int) (-radius * Math.sin(-i * angle) + oldY) - radius;
                    if (reverse) {
                        newCoords[index + arcResolution - i - 1] =
                                new Coordinate(newX, newY);
                    } else {
                        newCoords[index + i] = new Coordinate(newX, newY);
                    }
                }
                break;

            case BOTTOM_RIGHT:
                for (int i = 0; i < arcResolution; i++) {
                    // With corner (0,100) and radius 30, point 0 is (0,70) on the vertical segment
                    // and the last point is (30,100) on the horizontal one, in the order the path
                    // (0,0),(0,100),(60,100) runs.
                    int newX = (int) (-radius * Math.cos(-i * angle) + oldX) + radius;
                    int newY = (int) (radius * Math.sin(i * angle) + oldY) - radius;
                    if (reverse) {
                        newCoords[index + arcResolution - i - 1] =
                                new Coordinate(newX, newY);
                    } else {
                        newCoords[index + i] = new Coordinate(newX, newY);
                    }
                }
                break;

            case TOP_LEFT:
                for (int i = 0; i < arcResolution; i++) {
                    int newX = (int) (-radius * Math.cos(i * angle) + oldX) + radius;
                    int newY = (int) (radius * Math.sin(-i * angle) + oldY) + radius;
                    if (reverse) {
                        newCoords[index + arcResolution - i - 1] =
                                new Coordinate(newX, newY);
                    } else {
                        newCoords[index + i] = new Coordinate(newX, newY);
                    }
                }
                break;

            case TOP_RIGHT:
                for (int i = 0; i < arcResolution; i++) {
                    int newX = (int) (radius * Math.cos(i * angle) + oldX) - radius;
                    int newY = (int) (-radius * Math.sin(i * angle) + oldY) + radius;
                    // Reverse example: corner (10,0), reached from (-20,0) and left toward
                    // (10,50), radius 25. The arc is stored from (-15,0) on the incoming segment
                    // to (10,25) on the outgoing one.
                    if (reverse) {
                        newCoords[index + arcResolution - i - 1] =
                                new Coordinate(newX, newY);
                    } else {
                        newCoords[index + i] = new Coordinate(newX, newY);
                    }
                }
                break;

            default:
                break;
        }

        // Every slot except the arc slots is filled by the two copies above; the loops fill the
        // arc slots for the four defined patterns.
        return newCoords;
    }
}
