/*
 * Wraps one layoutable edge with a working copy of its path points, optionally shifted by a
 * two-value offset, plus per-edge routing data such as directions, marker sizes and fork info.
 * Shifting happens on construction with an offset and in updateCoordinates; release undoes it and
 * writes the points back to the edge.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Coordinate;

class EdgeElement {


    LayoutableEdge ledge;

    Coordinate[] coords;

    int sourceDirection;

    int targetDirection;

    int beginMarkerSize;

    int endMarkerSize;

    int hs;

    int ht;

    boolean modified;

    int[] offset;

    ForkInfo data;


    EdgeElement() {

    }

    /**
     * Shifts each given point in place, so the caller's Coordinate objects change too; with offset
     * (5, -3) the point (10, 10) becomes (15, 7). Null coords leave coords null.
     */
    EdgeElement(LayoutableEdge ledge, int[] offset, Coordinate[] coords) {

        this.ledge = ledge;

        this.offset =  offset;

        if (coords != null) {

            this.coords = coords;

            if (offset != null) {

                for (int i = 0; i < coords.length; i++) {

                    this.coords[i].components[0] = this.coords[i].components[0] + offset[0];

                    this.coords[i].components[1] = this.coords[i].components[1] + offset[1];

                }
            }
        }
    }

    EdgeElement(LayoutableEdge ledge, Coordinate[] coords) {

        this.ledge = ledge;

        this.coords = coords;
    }

    EdgeElement(LayoutableEdge ledge) {

        this.ledge = ledge;

        this.coords = ledge.getCoordinates();

    }

    final int getOffsetX() {

        if (this.offset == null) {

            return 0;
        }

        return this.offset[0];
    }

    final int getOffsetY() {

        if (this.offset == null) {

            return 0;
        }

        return this.offset[1];
    }

    /**
     * Copies each point into a new Coordinate, so moving the clone's points leaves these
     * untouched.
     */
    public Object clone() {

        EdgeElement newIEdge = new EdgeElement();

        newIEdge.ledge = this.ledge;

        newIEdge.beginMarkerSize = this.beginMarkerSize;

        newIEdge.endMarkerSize = this.endMarkerSize;

        newIEdge.sourceDirection = this.sourceDirection;

        newIEdge.targetDirection = this.targetDirection;

        newIEdge.modified = this.modified;

        newIEdge.coords = new Coordinate[this.coords.length];

        for (int i = 0; i < coords.length; i++) {

            newIEdge.coords[i] = new Coordinate(this.coords[i]);
        }

        return newIEdge;

    }


    /**
     * Rereads the edge's points and applies the offset the same way the offset-taking constructor
     * does.
     */
    void updateCoordinates() {
        this.coords = ledge.getCoordinates();

        if (this.offset != null) {
            for (int i = 0; i < coords.length; i++) {
                this.coords[i].components[0] = this.coords[i].components[0] + this.offset[0];
                this.coords[i].components[1] = this.coords[i].components[1] + this.offset[1];
            }
        }
    }

    /**
     * Subtracts the offset first, turning (15, 7) back into (10, 10) for offset (5, -3); each
     * shift needs exactly one release, or the points end up off by the offset.
     */
    void release() {

        if (offset != null) {

            for (int i = 0; i < coords.length; i++) {

                coords[i].components[0] = coords[i].components[0] - offset[0];

                coords[i].components[1] = coords[i].components[1] - offset[1];
            }
        }

        ledge.setCoordinates(this.coords);
    }

}
