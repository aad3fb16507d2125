package com.fensanix.graph.event;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;

/**
 * GraphEvent
 */
public class GraphEvent extends AbstractGraphEvent {

    /** A node was added to the graph */
    public static final int NODE_ADDED = 1;

    /** A node was removed from the graph */
    public static final int NODE_REMOVED = 2;

    /** An edge was added to the graph */
    public static final int EDGE_ADDED = 3;

    /** An edge was removed from the graph */
    public static final int EDGE_REMOVED = 4;

    /** A node is about to be added to the graph */
    public static final int PRE_NODE_ADD = 5;

    /** A node is about to be removed from the graph */
    public static final int PRE_NODE_REMOVE = 6;

    /** An edge is about to be added to the graph */
    public static final int PRE_EDGE_ADD = 7;

    /** An edge is about to be removed from the graph */
    public static final int PRE_EDGE_REMOVE = 8;

    /** An edge could not be attached to nodes in the graph */
    public static final int EDGE_ATTACH_REJECTED = 9;

    /** An edge is going to be split */
    public static final int PRE_EDGE_SPLIT = 10;

    /** An edge was split */
    public static final int EDGE_SPLIT = 11;

    /** A node will be deleted with connected edge merge */
    public static final int PRE_NODE_CASCADE_EDGES = 12;

    /** A node was deleted with connected edge merge */
    public static final int NODE_CASCADE_EDGES = 13;

    /**
     * Gives a short label for an id; for example, PRE_EDGE_SPLIT gives "E pre split". Unknown ids
     * give null.
     */
    public static final String id2string(int pID) {
        switch (pID) {
        case NODE_ADDED:
            return "N added";
        case NODE_REMOVED:
            return "N removed";
        case EDGE_ADDED:
            return "E added";
        case EDGE_REMOVED:
            return "E removed";
        case PRE_NODE_ADD:
            return "N pre add";
        case PRE_NODE_REMOVE:
            return "N pre remove";
        case PRE_EDGE_ADD:
            return "E pre add";
        case PRE_EDGE_REMOVE:
            return "E pre remove";
        case EDGE_ATTACH_REJECTED:
            return "E attach rejected";
        case PRE_EDGE_SPLIT:
            return "E pre split";
        case EDGE_SPLIT:
            return "E split";
        case PRE_NODE_CASCADE_EDGES:
            return "N pre delete e cascade";
        case NODE_CASCADE_EDGES:
            return "N delete e cascade";
        default:
            return null;
        }
    }

    /**
     * Gives the long text passed to the base class as the description. Unknown ids give null, and
     * the id itself is still stored unchecked.
     */
    private final static String describeId(int id) {
        switch (id) {
            case NODE_ADDED:
                return "A node was added to the graph";
            case NODE_REMOVED:
                return "A node was removed from the graph";
            case EDGE_ADDED:
                return "An edge was added to the graph";
            case EDGE_REMOVED:
                return "An edge was removed from the graph";
            case PRE_NODE_ADD:
                return "A node is about to be added to the graph";
            case PRE_NODE_REMOVE:
                return "A node is about to be removed from the graph";
            case PRE_EDGE_ADD:
                return "An edge is about to be added to the graph";
            case PRE_EDGE_REMOVE:
                return "An edge is about to be removed from the graph";
            case EDGE_ATTACH_REJECTED:
                return "An edge could not be attached to nodes in the graph";
            case PRE_EDGE_SPLIT:
                return "An edge is about to be split";
            case EDGE_SPLIT:
                return "An edge was split";
            case PRE_NODE_CASCADE_EDGES:
                return "A node is about to be deleted that will cause an edge merge.";
            case NODE_CASCADE_EDGES:
                return "A node was deleted that caused an edge merge.";
            default:
                return null;
        }
    }

    /**
     * Node constructors store -1 as the edge id and null as the edge. The edge constructors below
     * do the reverse: -1 as the node id and null as the node.
     */
    public GraphEvent(int pID, Graph pGraph, Node pNode, long pNodeID) {
        this(pID, pGraph, null, pNode, null, pNodeID, -1);
    }

    public GraphEvent(int pID, Subgraph pSubgraph, Node pNode, long pNodeID) {
        this(pID, null, pSubgraph, pNode, null, pNodeID, -1);
    }

    public GraphEvent(int pID, Graph pGraph, Edge pEdge, long pEdgeID) {
        this(pID, pGraph, null, null, pEdge, -1, pEdgeID);
    }

    public GraphEvent(int pID, Subgraph pSubgraph, Edge pEdge, long pEdgeID) {
        this(pID, null, pSubgraph, null, pEdge, -1, pEdgeID);
    }

    /**
     * Leaves both split edges null; only the longer constructors set them.
     */
    public GraphEvent(int pID, Graph pGraph, Subgraph pSubgraph, Node pNode,
            Edge pEdge, long pNodeID, long pEdgeID) {
        this(pID, pGraph, pSubgraph, pNode, pEdge, pNodeID, pEdgeID, null,
                null);
    }

    /**
     * The container fields stay null with this constructor; only the twelve-argument one sets
     * them.
     */
    public GraphEvent(int pID, Graph pGraph, Subgraph pSubgraph, Node pNode,
            Edge pEdge, long pNodeID, long pEdgeID, Edge pNewSplit1,
            Edge pNewSplit2) {
        super(pGraph, pSubgraph, describeId(pID));
        id = pID;
        subjectNode = pNode;
        subjectEdge = pEdge;
        subjectNodeID = pNodeID;
        subjectEdgeID = pEdgeID;
        newSplitEdge1 = pNewSplit1;
        newSplitEdge2 = pNewSplit2;
    }

    /**
     * @param pID int the event id.
     * @param pSubjectNodeID long the subject node id.
     * @param pSubjectNode Node the subject node.
     * @param pGraph Graph the graph.
     * @param pParent Subgraph the parent subgraph.
     * @param pSubjectEdgeID long the subject edge id.
     * @param pSubjectEdge Edge the subject edge.
     * @param pSubjectEdgeContainer the parent graph object container of the
     * subject edge
     * @param pNewSplitEdge1 Edge the split edge 1.
     * @param pNewSplitEdge1Container the parent graph object container of split
     * edge 1
     * @param pNewSplitEdge2 Edge the split edge 2.
     * @param pNewSplitEdge2Container the parent graph object container of split
     * edge 2
     */
    public GraphEvent(int pID, long pSubjectNodeID, Node pSubjectNode,
            Graph pGraph, Subgraph pParent, long pSubjectEdgeID,
            Edge pSubjectEdge, GraphObjectContainer pSubjectEdgeContainer,
            Edge pNewSplitEdge1, GraphObjectContainer pNewSplitEdge1Container,
            Edge pNewSplitEdge2, GraphObjectContainer pNewSplitEdge2Container) {
        // The argument order differs from the other constructors: node id and node come before the
        // graph. pParent becomes the event's subgraph.
        super(pGraph, pParent, describeId(pID));
        id = pID;
        subjectNodeID = pSubjectNodeID;
        subjectNode = pSubjectNode;

        subjectEdgeID = pSubjectEdgeID;
        subjectEdge = pSubjectEdge;
        subjectEdgeContainer = pSubjectEdgeContainer;

        newSplitEdge1 = pNewSplitEdge1;
        newSplitEdge2 = pNewSplitEdge2;
        newSplitEdge1Container = pNewSplitEdge1Container;
        newSplitEdge2Container = pNewSplitEdge2Container;
    }

    /**
     * No constructor checks the id against the constants above.
     */
    public int getID() {
        return id;
    }

    public long getSubjectNodeID() {
        return subjectNodeID;
    }

    public Node getSubjectNode() {
        return subjectNode;
    }

    public long getSubjectEdgeID() {
        return subjectEdgeID;
    }

    public Edge getSubjectEdge() {
        return subjectEdge;
    }

    public GraphObjectContainer getSubjectEdgeContainer() {
        return subjectEdgeContainer;
    }

    public Edge getNewSplitEdge1() {
        return newSplitEdge1;
    }

    public GraphObjectContainer getNewSplitEdge1Container() {
        return newSplitEdge1Container;
    }

    public Edge getNewSplitEdge2() {
        return newSplitEdge2;
    }

    public GraphObjectContainer getNewSplitEdge2Container() {
        return newSplitEdge2Container;
    }

    // aliases of the split edge accessors

    public Edge getOldEdge1() {
        return newSplitEdge1;
    }

    public GraphObjectContainer getOldEdge1Container() {
        return newSplitEdge1Container;
    }

    public Edge getOldEdge2() {
        return newSplitEdge2;
    }

    public GraphObjectContainer getOldEdge2Container() {
        return newSplitEdge2Container;
    }



    // --- Fields

    private int id;

    /**
     * Set to -1 by the edge-only constructors.
     */
    private long subjectNodeID;

    private Node subjectNode;

    /**
     * Set to -1 by the node-only constructors.
     */
    private long subjectEdgeID;

    private Edge subjectEdge;

    /**
     * Set only by the twelve-argument constructor; null otherwise.
     */
    private GraphObjectContainer subjectEdgeContainer;

    /**
     * Set only by the two longest constructors; null otherwise.
     */
    private Edge newSplitEdge1;

    private Edge newSplitEdge2;

    private GraphObjectContainer newSplitEdge1Container;

    private GraphObjectContainer newSplitEdge2Container;
}
