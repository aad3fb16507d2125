package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.event.EdgeEvent;
import com.fensanix.graph.event.EdgeListener;
import com.fensanix.graph.event.GraphEventMultiplexer;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.EdgeInfo;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphDynamicException;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is an implementation of an edge of a mediated graph.
 * <p>
 * A mediated edge simply handles the edge mediation process between 
 * two graph centric objects: edge and graph.
 */
class DefaultEdge extends AbstractGraphObject 
    implements Edge, DefaultEdgeInterface, Serializable
{
    private Node source;
    private Node target;
    private int weight;
    /**
     * Transient, so listeners are not serialized and are absent after deserialization.
     */
    private transient EdgeListener edgeListener;
    private EdgeInfo edgeInfo;
    private boolean marked;
    
    final static String DEFAULT_LABEL = "link";

    /**
     * This is the default constructor used in <code>Graph</code>
     * implementation methods for creating new edge instances.
     * <p>
     * In order to ensure the proper working of (node) graph 
     * substructure merging of to be contained subgraphs a 
     * static source and target node must be provided.
     * @param source this is the static source node of the new edge object
     *          previously created
     * @param target this is the static target node of the new edge object
     *          previously created
     * @param edgeInfo an optional edge info instance associated with the edge
     *          instance
     * @see Graph
     */
    DefaultEdge(
        final Node source, 
        final Node target, 
        final EdgeInfo edgeInfo) {
        // A new edge starts with weight 1 and unmarked. The given edgeInfo is kept by reference.
        super("link");
        this.source = source; 
        this.target = target;
        this.weight = 1;
        this.marked = false;
        this.edgeInfo = edgeInfo;
    }

    /**
     * Deep copy constructor. Creates a recursive copy of the passed
     * edge object but sets the specified source and target! nodes.
     * <p>
     * The copy ctor uses a super constructor that attains the originals 
     * ID and does <b>not</b> generate a new one.
     * @param source
     * @param target
     * @param original
     */
    DefaultEdge(
        final Node source, 
        final Node target, 
        final DefaultEdge original) {
        // The copy keeps the original's ID, weight and mark. edgeInfo is deep-copied with this new
        // edge as its owner. Listeners are not copied.
        super(original.getID(), original);
        this.source = source; 
        this.target = target;
        this.weight = original.weight;
        this.marked = original.marked; 
        this.edgeInfo = original.edgeInfo == null ? null : 
            original.edgeInfo.deepCopy(this);
    }

    /**
     * This is the default constructor used in <code>Graph</code>
     * implementation methods for creating new edge instances.
     * <p>
     * In order to ensure the proper working of (node) graph 
     * substructure merging of to be contained subgraphs a 
     * static source and target node must be provided.
     * @param source this is the static source node of the new edge object
     *          previously created
     * @param target this is the static target node of the new edge object
     *          previously created
     * @param customAttributes this sets initially the edge attribute hierarchies.
     * @param edgeInfo an optional edge info instance associated with the edge
     *          instance
     * @see Graph
     */
    DefaultEdge(
        final Node source, 
        final Node target, 
        final AttributeSet customAttributes,
        final EdgeInfo edgeInfo) {
        super("link");
        this.source = source; 
        this.target = target;
        this.weight = 1;
        this.marked = false;
        this.edgeInfo = edgeInfo;
        // The attribute set is stored by reference. createIsolatedCopy passes a clone so the two
        // edges do not share it.
        this.customAttributes = customAttributes;
    }

    /**
     * Adds an edge listner to this edge.
     * See the {@link com.fensanix.graph.event.EdgeListener EdgeListener interface} for 
     * methods that must be implemented by any class that wants to receive edge events.
     * @param listener 
     */
    public void addEdgeListener(final EdgeListener listener) {
        // Listeners are folded into a single multiplexed listener. The field is null while none
        // are registered.
        edgeListener = GraphEventMultiplexer.multiplex(edgeListener, listener);
    }

    /**
     * Removes an edge listner from this edge.
     * See the {@link com.fensanix.graph.event.EdgeListener EdgeListener interface} for 
     * methods that must be implemented for receiving edge events.
     * @param listener 
     */
    public void removeEdgeListener(final EdgeListener listener) {
        edgeListener = GraphEventMultiplexer.unmultiplex(edgeListener, listener);
    }

    /**
     * Creates an edge that has its source and target set to given nodes instances
     * and copies label, description and edge info to the new instance. The new edge
     * does not have any listeners and does not belong to a graph, yet.
     */
    public Edge createIsolatedCopy(
        final Node nsource,
        final Node ntarget) { 
        // The custom attributes are cloned so the copy can change them independently. If cloning
        // is unsupported, the copy has none. The edgeInfo, in contrast, is shared with this edge.
        AttributeSet customAttrs = null;
        if (super.customAttributes != null) {
            try {
                customAttrs = (AttributeSet)((AttributeCollection)
                    super.customAttributes).clone();
            } catch (CloneNotSupportedException ex) {
            }
        }
        final DefaultEdge result = 
            new DefaultEdge(nsource, ntarget, customAttrs, edgeInfo);
        result.setLabel(getLabel());
        result.description = description;
        return result;
    }

    /**
     * Use this method with care! Its unforseen for this method
     * to return null.
     * @return the source node
     */
    public Node getSource() { 
        return source; 
    }
    
    /**
     * Sets the source node for this edge. Should be called <b>only</b>
     * by graph model engine on graph attaching procedures.
     * @param source
     */
    public void setSourceInternal(final Node source) { 
        // deliver to be replaced source resources
        if (this.source != null) {
            ((DefaultNode)this.source).removeOutboundEdge(this);
        }
        // Only the old source's outbound list is updated here. The new source's edge lists are not
        // touched, so the caller must register the edge with it.
        this.source = source; 
    }

    /**
     * Use this method with care! Its unforseen for this method
     * to return null.
     * @return the target node
     */
    public Node getTarget() { 
        return target; 
    }
 
    /**
     * Sets the target node for this edge. Should be called <b>only</b>
     * by graph model engine on graph attaching procedures.
     * @param target
     */
    public void setTargetInternal(final Node target) { 
        // deliver to be replaced target resources
        if (this.target != null) {
            ((DefaultNode)this.target).removeInboundEdge(this);
        }
        // Only the old target's inbound list is updated here. The new target's edge lists are not
        // touched, so the caller must register the edge with it.
        this.target = target;
    }

    /**
     * @return the edge weight
     */
    public int getWeight() { 
        return weight; 
    }

    /**
     * @param weight the edge weight
     */
    public void setWeight(final int weight) { 
        this.weight = weight; 
    }

    /**
     * Sets the ID of this object.
     * @param newid
     */
    public void setID(final long newid) {
        // Visual graphs look up edges by this ID, so changing it affects which visual edge matches
        // this edge.
        this.id = newid;
    }

    /**
     * Returns the <code>EdgeInfo</code> instance associated with this edge.
     * @return the edge info instance for this edge
     */
    public EdgeInfo getEdgeInfo() {
        return this.edgeInfo;
    }

    /**
     * Sets the <code>EdgeInfo</code> instance associated with this edge.
     * @param edgeInfo the edge info instance associated with this edge instance
     */
    public void setEdgeInfo(final EdgeInfo edgeInfo) {
        this.edgeInfo = edgeInfo;
    }

    /**
     * Inverts the source and target attributes of this edge instance. 
     * <p>
     * This method is closed and does not notify the edge listener itself.
     * @see #setSourceInternal
     * @see #setTargetInternal
     */
    public void invert() {
        // The node incidence lists are updated before the fields are swapped. If an
        // IllegalEdgeException occurs, it is rethrown as GraphDynamicException and source and
        // target are not swapped.
        try {
            // first remove implicit "incidentiness" of source and target
            ((DefaultNodeInterface)source).removeOutboundEdge(this);
            ((DefaultNodeInterface)source).addInboundEdge(this);
            ((DefaultNodeInterface)target).removeInboundEdge(this);
            ((DefaultNodeInterface)target).addOutboundEdge(this);
        }
        catch (IllegalEdgeException ex) {
            throw new GraphDynamicException("inverting of edge failed due" +
                    " to illegaledge condition: " + ex);
        }
        final Node swapNode = source; 
        source = target; 
        target = swapNode;
    }

    /**
     * Creates a deep copy of this edge instance owning the provided source
     * and target nodes. The returned edge does not belong to a <code>Graph</code>
     * already.
     * @param source the source node of the resulting edge
     * @param target the target node of the resulting edge
     * @return the copied edge
     * @see com.fensanix.graph.model.Graph
     */
    public Edge deepCopy(final Node source, final Node target) {
        // Unlike createIsolatedCopy, this copy keeps the ID and deep-copies the edgeInfo.
        return new DefaultEdge(source, target, this);
    }

   /**
    * Returns the other endpoint of this edge if n is one endpoint.
    * If n is neither the source nor the target, null is returned.
    * @param n one endpoint of this edge
    * @return the opposite endpoint or null
    */
    public Node getOpposite(final Node n) {
        if (n != source && n != target) {
            return null;
        }
        // For a loop edge whose source and target are the same node, that node is returned.
        return n == source ? target : source;
    }

    /**
     * Creates a stringified dump of this instance.
     */
    public String toString() {
        final ArrayList dumpList = new ArrayList();
        fillInDump(dumpList, 0);
        final StringBuffer str = new StringBuffer();
        for (Iterator iter = dumpList.iterator(); iter.hasNext();) {
            str.append(iter.next().toString());
        }
        return str.toString();
    }

    /**
     * Fills in stringified information about this graph object
     * into the provided dump list.
     * @param dumpList
     * @param tabs
     */
    public void fillInDump(final List dumpList, final int tabs) {
        // Source and target IDs are read directly, so both nodes must be set before dumping.
        final String indent = DefaultGraph.makeIndent(tabs);
        dumpList.add(new StringBuffer()
                .append(indent)
                .append("Edge [")
                .append(Debug.hashcode(this)).append("]")
                .append(" mediator [")
                .append(Debug.hashcode(this.mediator)).append("]") 
                .append(" mediatorInternal [")
                .append(Debug.hashcode(this.mediatorInternal)).append("]")
                .append(" id=").append(getID())
                .append(", source=").append(source.getID())
                .append(" [").append(Debug.hashcode(source)).append("] ")
                .append(", target=").append(target.getID())
                .append(" [").append(Debug.hashcode(target)).append("] ")
                .toString());
    }

    /**
     * Fired on graph timing point when an edge is added to a graph.
     * The propagated graph may either be the instance to which the edge 
     * is added or another instance such as a deep copy.
     */
    void fireEdgeAdded(final Graph graph) {
        // The event is built only when someone will receive it. The edge listener is notified
        // before the mediator. The same applies to the three fire methods below.
        EdgeEvent event = null;
        if (edgeListener != null || mediator != null) {
            event = new EdgeEvent(
                    3, graph, this);
        }
        if (edgeListener != null) {
            edgeListener.edgeAddedToGraph(event);
        }
        if (mediator != null) {
            mediator.edgeAddedToGraph(event);
        }
    }


    /**
     * Fired on graph timing point when an edge is removed.
     * The propagated graph may either be the instance to which the edge 
     * is added or another instance such as a deep copy.
     */
    void fireEdgeRemoved(final Graph graph) {
        EdgeEvent event = null;
        if (edgeListener != null || mediator != null) {
            event = new EdgeEvent(
                    4, graph, this);
        }
        if (edgeListener != null) {
            edgeListener.edgeRemovedFromGraph(event);
        }
        if (mediator != null) {
            mediator.edgeRemovedFromGraph(event);
        }
    }

    /**
     * Fired on graph timing point when an edge is added to a graph.
     * In this case a <code>Subgraph</code> instance is passed as the 
     * graph context for this edge object.
     */
    void fireEdgeAdded(final Subgraph subgraph) {
        // This overload passes the subgraph rather than a graph as the event's graph context.
        EdgeEvent event = null;
        if (edgeListener != null || mediator != null) {
            event = new EdgeEvent(
                    3, subgraph, this);
        }
        if (edgeListener != null) {
            edgeListener.edgeAddedToGraph(event);
        }
        if (mediator != null) {
            mediator.edgeAddedToGraph(event);
        }
    }

    /**
     * Fired on graph timing point when an edge is removed.
     * In this case a <code>Subgraph</code> instance is passed as the 
     * graph context for this edge object.
     */
    void fireEdgeRemoved(final Subgraph subgraph) {
        // This overload passes the subgraph rather than a graph as the event's graph context.
        EdgeEvent event = null;
        if (edgeListener != null || mediator != null) {
            event = new EdgeEvent(
                    4, subgraph, this);
        }
        if (edgeListener != null) {
            edgeListener.edgeRemovedFromGraph(event);
        }
        if (mediator != null) {
            mediator.edgeRemovedFromGraph(event);
        }
    }
}
