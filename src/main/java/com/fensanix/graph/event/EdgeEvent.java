/*
 * Reports an edge being added to or removed from either a graph or a subgraph. The description is
 * derived from the id at construction.
 */
package com.fensanix.graph.event;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Subgraph;

/**
 * EdgeEvent
 */
public class EdgeEvent extends AbstractGraphEvent {

    /** An edge was added to the graph */
    public static final int EDGE_ADDED = 3;

    /** An edge was removed from the graph */
    public static final int EDGE_REMOVED = 4;

    /**
     * Returns null for any id other than EDGE_ADDED and EDGE_REMOVED, so such an event has a null
     * description.
     */
    private final static String describeId(int id) {
        switch (id) {
            case EDGE_ADDED:
                return "An edge was added to the graph";
            case EDGE_REMOVED:
                return "An edge was removed from the graph";
            default:
                return null;
        }
    }

    /**
     * The graph form leaves the subgraph null, and the subgraph form below leaves the graph null.
     */
    public EdgeEvent(int pID, Graph pGraph, Edge pEdge) {
        super(pGraph, null, describeId(pID));
        id = pID;
        edge = pEdge;
    }

    public EdgeEvent(int pID, Subgraph pSubgraph, Edge pEdge) {
        super(null, pSubgraph, describeId(pID));
        id = pID;
        edge = pEdge;
    }

    public int getID() {
        return id;
    }

    public Edge getEdge() {
        return edge;
    }

    // --- Fields

    private int id;

    private Edge edge;
}
