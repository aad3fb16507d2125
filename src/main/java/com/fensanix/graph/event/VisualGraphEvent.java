/*
 * Carries one change to a visual graph or visual subgraph: an event id from the constants below,
 * an optional attach or detach subtype, the affected visual node and edge with their numeric ids,
 * a port, and for splits two further edges and their containers. The short constructors delegate
 * to the graph/subgraph constructor that takes two split edges, passing -1 for absent ids and null
 * for absent references. The subtype constructor and the twelve-argument split constructor set
 * every field directly. All fields are final, id2string feeds toString, and describeEvent feeds
 * the superclass description.
 */
package com.fensanix.graph.event;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;

public class VisualGraphEvent extends AbstractVisualGraphEvent {

    //
    // constants
    //
    public static final int VISUALNODE_ADDED = 1;

    public static final int VISUALNODE_REMOVED = 2;

    public static final int VISUALEDGE_ADDED = 3;

    public static final int VISUALEDGE_REMOVED = 4;

    public static final int ISOLATED_VISUALEDGE_ADDED = 5;

    public static final int ISOLATED_VISUALEDGE_REMOVED = 6;

    public static final int VISUALEDGE_ATTACH_REJECTED = 7;

    public static final int LAYOUT = 8;

    public static final int EDGESPLIT = 9;

    public static final int VISUALNODE_DELETE_CASCADE = 10;

    public static final int VISUALNODE_PRE_ADD = 11;

    public static final int VISUALNODE_PRE_REMOVE = 12;

    public static final int VISUALEDGE_PRE_ADD = 13;

    public static final int VISUALEDGE_PRE_REMOVE = 14;

    public static final int ISOLATED_VISUALEDGE_PRE_ADD = 15;

    public static final int ISOLATED_VISUALEDGE_PRE_REMOVE = 16;

    /**
     * Attach and detach event ids jump to 40 to 43, leaving a gap after the pre-change ids 11 to
     * 16.
     */
    public static final int VISUALEDGE_ATTACHED_TO_SOURCE = 40;

    public static final int VISUALEDGE_ATTACHED_TO_TARGET = 41;

    public static final int VISUALEDGE_DETACHED_FROM_SOURCE = 42;

    public static final int VISUALEDGE_DETACHED_FROM_TARGET = 43;

    /**
     * These values are meant for the subtype read by getType, not for getID, so they share numbers
     * with event ids. For example, 1 is both VISUALNODE_ADDED and VISUALEDGE_ATTACHED_TO_NODE.
     */
    public static final int VISUALEDGE_ATTACHED_TO_NODE = 1;

    public static final int VISUALEDGE_ATTACHED_TO_PORT = 2;

    public static final int VISUALEDGE_ATTACHED_TO_NODE_AND_PORT = 3;

    /**
     * Detach subtypes use 10 to 12, the same numbers as the event ids VISUALNODE_DELETE_CASCADE,
     * VISUALNODE_PRE_ADD and VISUALNODE_PRE_REMOVE. Compare them only against getType.
     */
    public static final int VISUALEDGE_DETACHED_FROM_NODE = 10;

    public static final int VISUALEDGE_DETACHED_FROM_PORT = 11;

    public static final int VISUALEDGE_DETACHED_FROM_NODE_AND_PORT = 12;

    //
    // private instance fields
    //
    private final int eventId;

    /**
     * Is -1 for every event not built by the subtype constructor.
     */
    private final int type;

    /**
     * Is -1 when the constructor used was given no node.
     */
    private final long subjectVisualNodeId;

    private final VisualNode subjectVisualNode;

    /**
     * Is -1 when the constructor used was given no edge.
     */
    private final long subjectVisualEdgeId;

    private final VisualEdge subjectVisualEdge;

    /**
     * Where the subject edge lives. The split-edge constructor without explicit containers sets it
     * to the subgraph when one is given, and otherwise to the graph.
     */
    private final VisualGraphObjectContainer subjectVisualEdgeContainer;

    /**
     * Set only by the subtype constructor. It is null for every other event.
     */
    private final VisualPort subjectVisualPort;

    /**
     * The split edges and their containers stay null except in the two constructors that take
     * split edges.
     */
    private final VisualEdge splitEdge1;

    private final VisualGraphObjectContainer splitEdge1Container;

    private final VisualEdge splitEdge2;

    private final VisualGraphObjectContainer splitEdge2Container;

    public static final String id2string( final int id ) {
        // Short labels used only by toString. Any value without a case, for example 17, returns
        // null and prints as "null".
        switch ( id ) {
        case VISUALNODE_ADDED:
            return "vn added";

        case VISUALNODE_REMOVED:
            return "vn removed";

        case VISUALEDGE_ADDED:
            return "ve added";

        case VISUALEDGE_REMOVED:
            return "ve removed";

        case ISOLATED_VISUALEDGE_ADDED:
            return "ve(iso) added";

        case ISOLATED_VISUALEDGE_REMOVED:
            return "ve(iso) removed";

        case VISUALEDGE_ATTACH_REJECTED:
            return "ve attach rejected";

        case LAYOUT:
            return "layout";

        case EDGESPLIT:
            return "ve split";

        case VISUALNODE_DELETE_CASCADE:
            return "vn delete ve cascade";

        case VISUALNODE_PRE_ADD:
            return "vn pre add";

        case VISUALNODE_PRE_REMOVE:
            return "vn pre remove";

        case VISUALEDGE_PRE_ADD:
            return "ve pre add";

        case VISUALEDGE_PRE_REMOVE:
            return "ve pre remove";

        case ISOLATED_VISUALEDGE_PRE_ADD:
            return "ve(iso) pre add";

        case ISOLATED_VISUALEDGE_PRE_REMOVE:
            return "ve(iso) pre remove";

        case VISUALEDGE_ATTACHED_TO_SOURCE:
            return "ve attached to source";

        case VISUALEDGE_ATTACHED_TO_TARGET:
            return "ve attached to target";

        case VISUALEDGE_DETACHED_FROM_SOURCE:
            return "ve detached from source";

        case VISUALEDGE_DETACHED_FROM_TARGET:
            return "ve detached from target";

        }
        return null;
    }

    private static final String describeEvent( final int id ) {
        // Full sentences handed to the superclass as the description. The case set matches
        // id2string, and unknown ids give null.
        switch ( id ) {
        case VISUALNODE_ADDED:
            return "A visualnode was added";

        case VISUALNODE_REMOVED:
            return "A visualnode was removed";

        case VISUALEDGE_ADDED:
            return "A visualedge was added";

        case VISUALEDGE_REMOVED:
            return "A visualedge was removed";

        case ISOLATED_VISUALEDGE_ADDED:
            return "An isolated visualedge was added";

        case ISOLATED_VISUALEDGE_REMOVED:
            return "An isolated visualedge was removed";

        case VISUALEDGE_ATTACH_REJECTED:
            return "A visualedge could not be attached";

        case LAYOUT:
            return "The current layout has to be applied";

        case EDGESPLIT:
            return "An edge was split";

        case VISUALNODE_DELETE_CASCADE:
            return "A delete on a visualnode triggered cascaded edge deletes";

        case VISUALNODE_PRE_ADD:
            return "A visualnode is about to be added";

        case VISUALNODE_PRE_REMOVE:
            return "A visualnode is about to be removed";

        case VISUALEDGE_PRE_ADD:
            return "A visualedge is about to be added";

        case VISUALEDGE_PRE_REMOVE:
            return "A visualedge is about to be removed";

        case ISOLATED_VISUALEDGE_PRE_ADD:
            return "An isolated visualedge is about to be added";

        case ISOLATED_VISUALEDGE_PRE_REMOVE:
            return "An isolated visualedge is about to be removed";

        case VISUALEDGE_ATTACHED_TO_SOURCE:
            return "A visualedge has been attached at it's source end";

        case VISUALEDGE_ATTACHED_TO_TARGET:
            return "A visualedge has been attached at it's target end";

        case VISUALEDGE_DETACHED_FROM_SOURCE:
            return "A visualedge has been detached at it's source end";

        case VISUALEDGE_DETACHED_FROM_TARGET:
            return "A visualedge has been detached at it's target end";

        }
        return null;
    }

    public VisualGraphEvent( final int eventId, final VisualGraph graph ) {
        // Graph-only event: both ids are -1 and every reference is null. Through the delegate, the
        // edge container and split containers all become the graph.
        this( eventId, graph, null, null, null, -1, -1, null, null );
    }

    public VisualGraphEvent( final int eventId, final VisualSubgraph subgraph ) {
        // Subgraph-only event, with the same defaults. The containers become the subgraph.
        this( eventId, null, subgraph, null, null, -1, -1, null, null );
    }

    public VisualGraphEvent( final int eventId, final VisualGraph graph,
                             final VisualNode visualNode, final long subjectVisualNodeId ) {
        // Node event: the edge id is -1 and the edge is null.
        this( eventId, graph, null, visualNode, null, subjectVisualNodeId, -1,
              null, null );
    }

    public VisualGraphEvent( final int eventId,
                             final VisualSubgraph subgraph, final VisualNode visualNode,
                             final long subjectVisualNodeId ) {
        this( eventId, null, subgraph, visualNode, null, subjectVisualNodeId,
              -1, null, null );
    }

    public VisualGraphEvent( final int eventId, final VisualGraph graph,
                             final VisualEdge visualEdge, final long subjectVisualEdgeId ) {
        // Edge event: the node id is -1 and the node is null. The edge container is resolved to
        // the graph.
        this( eventId, graph, null, null, visualEdge, -1,
              subjectVisualEdgeId, null, null );
    }

    public VisualGraphEvent( final int eventId,
                             final VisualSubgraph subgraph, final VisualEdge visualEdge,
                             final long subjectVisualEdgeId ) {
        this( eventId, null, subgraph, null, visualEdge, -1,
              subjectVisualEdgeId, null, null );
    }

    public VisualGraphEvent( final int eventId, final int subtype,
                             final VisualEdge subjectVisualEdge, final long subjectVisualEdgeId,
                             final VisualGraphObjectContainer container,
                             final VisualPort subjectVisualPort, final VisualNode subjectVisualNode,
                             final long subjectVisualNodeId,
                             final VisualGraphObjectContainer subjectVisualNodeContainer ) {
        // The node container is not stored as a field. It goes into the superclass as either a
        // subgraph (graph null) or a VisualGraph (subgraph null). A container of any other type
        // throws ClassCastException at the cast. A null container passes null for both, so
        // getSubjectVisualNodeContainer later returns null.
        super( ( subjectVisualNodeContainer instanceof VisualSubgraph ) ? null
               : (VisualGraph) subjectVisualNodeContainer,
               ( subjectVisualNodeContainer instanceof VisualSubgraph ) ? (VisualSubgraph) subjectVisualNodeContainer
               : null, describeEvent( eventId ) );
        this.eventId = eventId;
        // Only this constructor records a subtype, such as VISUALEDGE_ATTACHED_TO_PORT.
        this.type = subtype;

        this.subjectVisualNodeId = subjectVisualNodeId;
        this.subjectVisualNode = subjectVisualNode;

        this.subjectVisualEdgeId = subjectVisualEdgeId;
        this.subjectVisualEdge = subjectVisualEdge;
        // Unlike the split constructors, the edge container here is taken as given and may differ
        // from the node's container.
        this.subjectVisualEdgeContainer = container;
        this.subjectVisualPort = subjectVisualPort;

        this.splitEdge1 = null;
        this.splitEdge1Container = null;
        this.splitEdge2 = null;
        this.splitEdge2Container = null;

    }

    public VisualGraphEvent( final int eventId, final VisualGraph graph,
                             final VisualSubgraph subgraph, final VisualNode subjectVisualNode,
                             final VisualEdge subjectVisualEdge, final long subjectVisualNodeId,
                             final long subjectVisualEdgeId, final VisualEdge splitVisualEdge1,
                             final VisualEdge splitVisualEdge2 ) {
        super( graph, subgraph, describeEvent( eventId ) );
        this.eventId = eventId;
        // No subtype applies to these events.
        this.type = -1;

        this.subjectVisualNodeId = subjectVisualNodeId;
        this.subjectVisualNode = subjectVisualNode;

        this.subjectVisualEdgeId = subjectVisualEdgeId;
        this.subjectVisualEdge = subjectVisualEdge;
        // When both graph and subgraph are passed, the subgraph wins. For example, graph G with
        // subgraph S yields S for the subject edge container and for both split containers.
        this.subjectVisualEdgeContainer = ( subgraph != null ) ? subgraph
                                          : graph;
        this.subjectVisualPort = null;

        this.splitEdge1 = splitVisualEdge1;
        // Both split edges are assumed to live in the same container as the subject edge.
        this.splitEdge1Container = ( subgraph != null ) ? subgraph : graph;
        this.splitEdge2 = splitVisualEdge2;
        this.splitEdge2Container = ( subgraph != null ) ? subgraph : graph;
    }

    public VisualGraphEvent( final int eventId, final VisualGraph graph,
                             final VisualSubgraph subgraph, final long subjectVisualNodeId,
                             final VisualNode subjectVisualNode, final long subjectVisualEdgeId,
                             final VisualEdge subjectVisualEdge,
                             final VisualGraphObjectContainer subjectVisualEdgeContainer,
                             final VisualEdge splitVisualEdge1,
                             final VisualGraphObjectContainer newSplitVisualEdge1Container,
                             final VisualEdge splitVisualEdge2,
                             final VisualGraphObjectContainer newSplitVisualEdge2Container ) {
        // Unlike the constructor above, each edge carries its own container, so a split can place
        // its edges in different containers.
        super( graph, subgraph, describeEvent( eventId ) );
        this.eventId = eventId;
        this.type = -1;

        this.subjectVisualNodeId = subjectVisualNodeId;
        this.subjectVisualNode = subjectVisualNode;

        this.subjectVisualEdgeId = subjectVisualEdgeId;
        this.subjectVisualEdge = subjectVisualEdge;
        this.subjectVisualEdgeContainer = subjectVisualEdgeContainer;
        this.subjectVisualPort = null;

        this.splitEdge1 = splitVisualEdge1;
        this.splitEdge1Container = newSplitVisualEdge1Container;
        this.splitEdge2 = splitVisualEdge2;
        this.splitEdge2Container = newSplitVisualEdge2Container;
    }

    //
    // business interface
    //
    public int getID() {
        return this.eventId;
    }

    public int getType() {
        return this.type;
    }

    public long getSubjectVisualNodeID() {
        return this.subjectVisualNodeId;
    }

    public VisualNode getSubjectVisualNode() {
        return this.subjectVisualNode;
    }

    public VisualGraphObjectContainer getSubjectVisualNodeContainer() {
        // Derives the node container from the superclass rather than from a stored field. The
        // subgraph is preferred, and the graph is used only when no subgraph was set.
        if ( getVisualSubgraph() != null ) {
            return getVisualSubgraph();
        } else {
            return getVisualGraph();
        }
    }

    public VisualPort getSubjectVisualPort() {
        return this.subjectVisualPort;
    }

    public long getSubjectVisualEdgeID() {
        return this.subjectVisualEdgeId;
    }

    public VisualEdge getSubjectVisualEdge() {
        return this.subjectVisualEdge;
    }

    public VisualGraphObjectContainer getSubjectVisualEdgeContainer() {
        return this.subjectVisualEdgeContainer;
    }

    public VisualEdge getNewSplitEdge1() {
        return this.splitEdge1;
    }

    public VisualGraphObjectContainer getNewSplitEdge1Container() {
        return this.splitEdge1Container;
    }

    public VisualEdge getNewSplitEdge2() {
        return this.splitEdge2;
    }

    public VisualGraphObjectContainer getNewSplitEdge2Container() {
        return this.splitEdge2Container;
    }

    /**
     * The "old edge" getters read the same fields as the "new split edge" getters. Which meaning
     * applies depends on what the code that built the event passed in those slots.
     */
    public VisualEdge getOldEdge1() {
        return this.splitEdge1;
    }

    public VisualGraphObjectContainer getOldEdge1Container() {
        return this.splitEdge1Container;
    }

    public VisualEdge getOldEdge2() {
        return this.splitEdge2;
    }

    public VisualGraphObjectContainer getOldEdge2Container() {
        return this.splitEdge2Container;
    }

    public String toString() {
        int id = this.getID();
        StringBuffer sb = new StringBuffer();
        // The label comes from id2string, so an unknown id prints "description=null".
        sb.append( "VisualGraphEvent [" ).append( "description=" ).append(
            id2string( id ) ).append( ", " );
        // Only a graph that is a VisualGraphView is printed, as vgv. In every other case,
        // including a plain VisualGraph or a subgraph-only event, the subgraph is printed as vsg,
        // and that subgraph may be null.
        if ( getVisualGraph() instanceof VisualGraphView ) {
            sb.append( "vgv=" ).append(
                Debug.hashcode( getVisualGraph() ) );
        } else {
            sb.append( "vsg=" ).append(
                Debug.hashcode( getVisualSubgraph() ) );
        }
        sb.append( "]" );
        return sb.toString();
    }
}
