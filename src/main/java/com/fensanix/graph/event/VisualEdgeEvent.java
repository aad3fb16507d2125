/*
 * Reports a visual edge, or an isolated visual edge, being added to or removed from a visual graph
 * or visual subgraph. Ids run from 1 to 4, and describeEvent maps them to the description given to
 * the superclass. Each constructor sets exactly one of graph and subgraph and leaves the other
 * null. The edge itself is kept for getVisualEdge.
 */
package com.fensanix.graph.event;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualSubgraph;

public class VisualEdgeEvent extends AbstractVisualGraphEvent {

    //
    // constants
    //
    public static final int VISUALEDGE_ADDED = 1;

    /**
     * The ids start at 1. An id of 0 matches no case in describeEvent, so its description is null.
     */
    public static final int VISUALEDGE_REMOVED = 2;

    public static final int ISOLATEDVISUALEDGE_ADDED = 3;

    public static final int ISOLATEDVISUALEDGE_REMOVED = 4;

    //
    // instance fields
    //
    private int eventId;

    /**
     * The edge being added or removed, exactly as passed to the constructor.
     */
    private VisualEdge visualEdge;

    //
    // constructors
    //

    private static final String describeEvent( final int id ) {
        // Ids outside 1 to 4 fall through to null, and that null becomes the superclass
        // description.
        switch ( id ) {
        case VISUALEDGE_ADDED:
            return "A visualedge was added to the visualgraph";

        case VISUALEDGE_REMOVED:
            return "A visualedge was removed from the visualgraph";

        case ISOLATEDVISUALEDGE_ADDED:
            return "An isolated visualedge was added to the visualgraph";

        case ISOLATEDVISUALEDGE_REMOVED:
            return "An isolated visualedge was removed from the visualgraph";

        }
        return null;
    }

    public VisualEdgeEvent( final int eventId, final VisualGraph graph,
                            final VisualEdge edge ) {
        // Graph-scoped: the subgraph slot is null.
        super( graph, null, describeEvent( eventId ) );
        this.eventId = eventId;
        this.visualEdge = edge;
    }

    public VisualEdgeEvent( final int eventId,
                            final VisualSubgraph subgraph, final VisualEdge edge ) {
        // Subgraph-scoped: the graph slot is null.
        super( null, subgraph, describeEvent( eventId ) );
        this.eventId = eventId;
        this.visualEdge = edge;
    }

    //
    // business interface
    //
    public int getID() {
        return this.eventId;
    }

    public VisualEdge getVisualEdge() {
        return this.visualEdge;
    }

}
