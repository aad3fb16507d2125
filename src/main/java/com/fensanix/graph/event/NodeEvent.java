/*
 * Describes a node, or a port on a node, being added to or removed from a graph or subgraph. The
 * event id selects one of four constants, and describeEvent turns that id into the description
 * handed to the superclass. Each constructor fills exactly one of graph and subgraph and passes
 * null for the other. The port is set only by the two constructors that take one.
 */
package com.fensanix.graph.event;

import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;

public class NodeEvent extends AbstractGraphEvent {

    //
    // constants
    //

    public static final int NODE_ADDED = 0;

    public static final int NODE_REMOVED = 1;

    public static final int PORT_ADDED = 2;

    public static final int PORT_REMOVED = 3;

    //
    // instance fields
    //
    private int eventId;

    /**
     * The node the event is about, whether the event id names a node change or a port change.
     */
    private Node node;

    /**
     * Stays null when the event was built by a constructor without a port argument, so callers of
     * getPort must handle null for NODE_ADDED or NODE_REMOVED events built that way.
     */
    private Port port;

    //
    // constructors
    //

    private static final String describeEvent( final int id ) {
        // Any id outside 0 to 3 matches no case and yields null, and that null becomes the
        // superclass description.
        switch ( id ) {
        case NODE_ADDED:
            return "A node was added to the graph";

        case NODE_REMOVED:
            return "A node was removed from the graph";

        case PORT_ADDED:
            return "A port was added to a node in the graph";

        case PORT_REMOVED:
            return "A port was removed from a node in the graph";

        }
        return null;
    }

    public NodeEvent( final int eventId, final Graph graph, final Node node ) {
        // Graph-scoped form: the subgraph slot is null.
        super( graph, null, describeEvent( eventId ) );
        this.eventId = eventId;
        this.node = node;
    }

    public NodeEvent( final int eventId, final Subgraph subgraph,
                      final Node node ) {
        // Subgraph-scoped form: the graph slot is null.
        super( null, subgraph, describeEvent( eventId ) );
        this.eventId = eventId;
        this.node = node;
    }

    public NodeEvent( final int eventId, final Graph graph, final Node node,
                      final Port port ) {
        super( graph, null, describeEvent( eventId ) );
        this.eventId = eventId;
        this.node = node;
        this.port = port;
    }

    public NodeEvent( final int eventId, final Subgraph subgraph,
                      final Node node, final Port port ) {
        super( null, subgraph, describeEvent( eventId ) );
        this.eventId = eventId;
        this.node = node;
        this.port = port;
    }

    //
    // business interface
    //
    public int getID() {
        return this.eventId;
    }

    public Node getNode() {
        return this.node;
    }

    public Port getPort() {
        return this.port;
    }

}
