/*
 * Keeps the start and end fork points of one edge and the longest fork allowed at each end; a fork
 * counts as present once its point has been set.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.graphics.Coordinate;

class ForkInfo {

   private Coordinate startPoint, endPoint;

   private int maxEndForkLen, maxStartForkLen;

    ForkInfo(int maxStartForkLen, int maxEndForkLen) {
        this.maxStartForkLen = maxStartForkLen;
        this.maxEndForkLen = maxEndForkLen;
    }

    final Coordinate getEndPoint() {
        return this.endPoint;
    }

    final void setEndPoint(Coordinate endPoint) {
        this.endPoint = new Coordinate(endPoint);
    }

    final int getMaxEndForkLen() {
        return this.maxEndForkLen;
    }

    final void setMaxEndForkLen(int maxEndForkLen) {
        this.maxEndForkLen = maxEndForkLen;
    }

    final int getMaxStartForkLen() {
        return this.maxStartForkLen;
    }

    final void setMaxStartForkLen(int maxStartForkLen) {
        this.maxStartForkLen = maxStartForkLen;
    }

    final Coordinate getStartPoint() {
        return this.startPoint;
    }

    /**
     * Stores a copy, so later changes to the caller's Coordinate do not move the fork point.
     */
    final void setStartPoint(Coordinate startPoint) {
        this.startPoint = new Coordinate(startPoint);
    }

    /**
     * No method resets a point to null, so once set, the fork stays reported.
     */
    final boolean hasStartFork() {

        if (this.startPoint != null) {

            return true;
        }

        return false;
    }

    final boolean hasEndFork() {

        if (this.endPoint != null) {

            return true;
        }

        return false;
    }

}
