package com.fensanix.graph.layout.edge;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Coordinate;

/**
 * Working copy of a graph edge's path and marker data. Unlike EdgeElement it has no offset, so
 * release writes the coordinates back unchanged.
 */
class IntEdge {
    /**
     * Edge object of the underlying graph
     */
    LayoutableEdge ledge;

    /**
     * Coordinates of the edge path
     */
    Coordinate[] coords;

    /**
     * Direction of the edge start
     */
    int sourceDirection;

    /**
     * Direction of the edge end position
     */
    int targetDirection;

    /**
     * Space needed for the marker on source side
     */
    int beginMarkerSize;

    /**
     * Space needed for the marker on target side
     */
    int endMarkerSize;

    /**
     * Indicates if the edge path is modified
     */
    boolean modified;

    public IntEdge() {

    }

    /**
     * Constructor.
     *
     * @param ledge edge of the underlying graph
     * @param coords coordinates of the edge path
     */
    public IntEdge(LayoutableEdge ledge, Coordinate[] coords) {

        this.ledge = ledge;
        this.coords = coords;
    }

    /**
     * Constructor.
     *
     * @param ledge edge of the underlying graph
     */
    public IntEdge(LayoutableEdge ledge) {

        this.ledge = ledge;

        this.coords = ledge.getCoordinates();

    }

    /**
     * The coordinates are copied, so changes to the clone's path leave this edge's path untouched,
     * while ledge is shared. A null coords array raises NullPointerException here.
     */
    public Object clone() {

        IntEdge newIEdge = new IntEdge();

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
     * Update the underlying graph with changes.
     */
    public void release() {

        ledge.setCoordinates(this.coords);
    }

}
