/*
 * A graph node that holds a complete inner graph. Almost every graph operation, event setting,
 * listener call and event-firing call is forwarded to that inner graph, and casts to DefaultGraph
 * reach its internal add, remove and mediator methods. The subgraph's own port list holds
 * DefaultPortWrapper objects around ports of inner nodes. Both constructors build these wrappers,
 * and addNode and removeNode keep them in step. After an add or remove, the code walks the parent
 * chain upward so that each enclosing subgraph re-syncs its wrappers with the level below. When
 * the inner graph's doVerify flag is set, node edits are checked before and after by
 * DefaultSubgraphVerifier.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphEventMediator;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.GraphListener;
import com.fensanix.graph.event.VetoableGraphEventMediator;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphObject;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalGraphException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.InappropriateGraphException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.NodeInfo;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.model.Subgraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DefaultSubgraph
    extends DefaultNode implements Subgraph
{
    /**
     * The inner graph model, fixed for the object's lifetime. Several methods cast it to
     * DefaultGraph, so any other Graph implementation fails with a ClassCastException.
     */
    public final Graph graph;
    /**
     * The enclosing subgraph, or null at the outermost level. It is set by an enclosing subgraph's
     * constructor or addNode and cleared by its removeNode. The port-propagation loops follow it
     * upward.
     */
    DefaultSubgraph parent;

    /**
     * constructs a new <tt>DefaultSubgraph</tt> with name <tt>name</tt>, 
     * additional info <tt>nd</tt> and Graph data model <tt>g</tt>.
     * Ports from nodes in <tt>g</tt> which designate subgraph ports will be 
     * wrapped.
     * @param name the name
     * @param nd optional additional information about the node
     * @param g the Graph data model for this subgraph
     */
    public DefaultSubgraph(
        String name,
        NodeInfo nd,
        Graph g)
    {
        // The port list starts empty and receives wrappers in the loop below.
        super(name, new ArrayList(), nd);
        // After this assignment the inner graph gets a back-link to this subgraph, which is why g
        // must be a DefaultGraph.
        this.graph = g;
        ((DefaultGraph) graph).isInSubgraph = this;
        for (Iterator it = g.getNodes(); it.hasNext();) {
            Node n = (Node) it.next();
            List ports = n.getPorts();
            // Inner subgraphs get this object as parent, so that later node edits inside them
            // propagate wrappers up to this level.
            if (n instanceof Subgraph)
                ((DefaultSubgraph) n).parent = this;
            for (int i = 0; i < ports.size(); ++i) {
                Port port = (Port) ports.get(i);
                PortDenotation pd = port.getDenotation();
                // Only hierarchical ports are wrapped; an inner node with three ports, one of them
                // hierarchical, adds one wrapper here.
                if (pd.isHierarchicalPort()) {
                    DefaultPortWrapper pw = new DefaultPortWrapper(port);
                    pw.setID();
                    pw.setNode(this);
                    this.ports.add(pw);
                }
            }
        }
    }

    /**
     * Creates a copy of <tt>asg</tt> backed by the graph model <tt>g</tt>.
     * @param asg the subgraph to copy
     * @param g the Graph data model for the copy
     */
    public 
        DefaultSubgraph(DefaultSubgraph asg, Graph g)
    {
        // No arguments are passed to a superclass constructor, so each inherited field is set
        // here. The copy keeps asg's ID, label, description and flags, but starts with empty edge
        // lists of capacity 2 and no node listener.
        id = asg.getID();
        label = asg.label;
        description = asg.description;
        objecttype = "GraphObject";
        objecttype = "Node";
        doAttributableEvents = true;
        in_edges = new ArrayList(2);
        out_edges = new ArrayList(2);
        nodeListener = null;
        flags = asg.flags;

        // The clone is taken through AttributeCollection, so asg's custom attributes must be an
        // AttributeCollection at run time.
        if (asg.customAttributes != null) {
            try {
                customAttributes =
                    (AttributeSet)((AttributeCollection) asg.customAttributes).clone();
            } catch (CloneNotSupportedException e) {
            }
        }

        this.graph = g;
        ((DefaultGraph) graph).isInSubgraph = this;

        // Wrappers are rebuilt from g rather than copied from asg, so each one wraps a port of the
        // new graph.
        ports = new ArrayList();
        for (Iterator it = g.getNodes(); it.hasNext();) {
            Node n = (Node) it.next();
            List ports = n.getPorts();
            for (int i = 0; i < ports.size(); ++i) {
                Port port = (Port) ports.get(i);
                if (port.getDenotation().isHierarchicalPort()) {
                    DefaultPortWrapper pw = new DefaultPortWrapper(port);
                    pw.setNode(this);
                    pw.setID();
                    // The copy keeps the original wrapper IDs by looking up asg's wrapper for a
                    // port with the same ID. If g's port 42 matches a wrapper in asg with ID 7,
                    // the new wrapper takes ID 7. Without a match, the ID from setID() stays.
                    Port p = asg.getPortByWrappedPortID(port.getID());
                    if (p != null) {
                        pw.setID(p.getID());
                    }
                    this.ports.add(pw);
                }
            }
            if (n instanceof DefaultSubgraph)
                ((DefaultSubgraph) n).parent = this;
        }
        // Node info is copied last and deep-copied against the new subgraph; a null nodeInfo stays
        // null.
        nodeInfo = asg.nodeInfo == null ? null : asg.nodeInfo.deepCopy(this);
    }

    /**
     * This returns the top-level graph of the inner model, not the direct parent;
     * getParentContainer gives the parent.
     */
    public GraphObjectContainer getRootContainer()
    {
        return ((DefaultGraph) graph).getToplevelGraph();
    }

    public GraphObjectContainer getParentContainer()
    {
        return parent;
    }

    /**
     * Event-mask state lives in the inner graph, and all six mask methods here only forward to it.
     */
    public void enableGraphEvents(int eventMask)
    {
        graph.enableGraphEvents(eventMask);
    }

    public void disableGraphEvents(int eventMask)
    {
        graph.disableGraphEvents(eventMask);
    }

    public int getEventmask()
    {
        return graph.getEventmask();
    }

    public void enableGraphEventsInternal(int eventMask)
    {
        graph.enableGraphEventsInternal(eventMask);
    }

    public void disableGraphEventsInternal(int eventMask)
    {
        graph.disableGraphEventsInternal(eventMask);
    }

    public int getEventmaskInternal()
    {
        return graph.getEventmaskInternal();
    }

    public boolean isDirected()
    {
        return graph.isDirected();
    }

    /**
     * Directedness and multigraph settings are stored in the inner graph.
     */
    public void setDirected(boolean directed)
    {
        graph.setDirected(directed);
    }

    public boolean isMultiGraph()
    {
        return graph.isMultiGraph();
    }

    public void setMultiGraph(boolean multi) throws IllegalGraphException
    {
        graph.setMultiGraph(multi);
    }

    public int[] buildAdjacencyMatrix() throws InappropriateGraphException
    {
        return graph.buildAdjacencyMatrix();
    }

    /**
     * Only objects inside the inner graph are found.
     */
    public GraphObject getObjectByID(long id)
    {
        return graph.getObjectByID(id);
    }

    /**
     * Appends this node's wrappers to l, so l must be mutable. The ports of l then become this
     * node's ports.
     */
    public void setPorts(List l)
    {
        // Only DefaultPortWrapper entries of the current list are carried into l. For example, a
        // current list [w1, p1] and l = [p2] become [p2, w1], so wrappers survive and every other
        // port is replaced.
        for (Iterator it  = ports.iterator(); it.hasNext();) {
            Port p = (Port) it.next();
            if (p instanceof DefaultPortWrapper)
                l.add(p);
        }
        super.setPorts(l);
    }

    /**
     * This is a linear scan by the wrapped port's ID, returning the first match or null. The copy
     * constructor and the verifier use it.
     */
    public Port getPortByWrappedPortID(long id)
    {
        for (int i = 0; i < ports.size(); ++i) {
            Port p = (Port) ports.get(i);
            if ((p instanceof DefaultPortWrapper)
                && ((DefaultPortWrapper) p).getWrappedPort().getID() == id)
                return p;
        }
        return null;
    }

    public int getEdgeCount()
    {
        return graph.getEdgeCount();
    }

    public void addEdge(Edge edge)
        throws IllegalEdgeException, IllegalNodeException
    {
        // These checks come before the inner graph sees the edge, so a null edge or an edge with a
        // null end never reaches addEdgeInternal.
        if (edge == null) {
            throw new IllegalEdgeException("cannot add null Edge.");
        }
        if (edge.getSource() == null || edge.getTarget() == null) {
            throw new IllegalEdgeException(
                "the edge must have valid source and target node pointers.");
        }
        ((DefaultGraph) graph).addEdgeInternal(edge);
    }

    public void addEdges(Edge[] edges)
        throws IllegalEdgeException, IllegalNodeException
    {
        if (edges == null) {
            throw new IllegalEdgeException("Cannot add null Edge[] array.");
        }
        // Edges are added one at a time; if one throws, the earlier edges stay added.
        for (int i = 0; i < edges.length; i++)
            addEdge(edges[i]);
    }

    /**
     * There is no null check here, unlike addEdge; the argument goes straight to
     * removeEdgeInternal.
     */
    public void removeEdge(Edge e) throws IllegalEdgeException
    {
        ((DefaultGraph) graph).removeEdgeInternal(e);
    }

    public Edge getEdgeByID(long id)
    {
        return graph.getEdgeByID(id);
    }

    public Edge[] getEdgeArray()
    {
        return graph.getEdgeArray();
    }

    public Iterator getEdges()
    {
        return graph.getEdges();
    }

    public boolean isMultiEdge(Edge e)
    {
        return graph.isMultiEdge(e);
    }

    public Edge findMultiEdge(Edge e)
    {
        return graph.findMultiEdge(e);
    }

    public int getNodeCount()
    {
        return graph.getNodeCount();
    }

    public void addNode(Node node) throws IllegalNodeException
    {
        // Verification before and after the change brackets the edit. Wrapping happens only after
        // addNodeInternal succeeds, so a rejected node gets no wrappers.
        verify();
        ((DefaultGraph) graph).addNodeInternal(node);
        List ports = node.getPorts();
        List l = new ArrayList(ports);
        for (Iterator it = l.iterator(); it.hasNext();) {
            Port port = (Port) it.next();
            PortDenotation pd = port.getDenotation();
            if (pd.isHierarchicalPort()) {
                DefaultPortWrapper pw = new DefaultPortWrapper(port);
                pw.setNode(this);
                pw.setID();
                this.ports.add(pw);
            }
        }
        // A nested subgraph's parent is set so that edits inside it later propagate up to this
        // level.
        if (node instanceof DefaultSubgraph)
            ((DefaultSubgraph) node).parent = this;
        // propagate the new port wrappers up the subgraph hierarchy
        DefaultSubgraph graph = this, g;
        // The local variable graph shadows the field here. Each step asks the next ancestor to
        // wrap its direct child's ports. With A containing B containing C, adding to C first makes
        // B wrap C's new wrappers, then A wrap B's. The bottom-up order is needed because each
        // level wraps what the level below just added.
        while (graph != null) {
            g = graph;
            graph = graph.parent;
            if (graph != null) {
                graph.rehashPortWrapperAfterAdd(g);
            }
        }
        verify();
    }

    public void addNodes(Node[] nodes) throws IllegalNodeException
    {
        if (nodes == null) {
            throw new IllegalNodeException("cannot add null array of nodes.");
        }
        for (int i = 0; i < nodes.length; i++)
            addNode(nodes[i]);
    }

    public void removeNode(Node node) throws IllegalNodeException
    {
        // Each hierarchical port of the node loses the wrapper that wraps that exact object, and
        // the wrapper's node is cleared. A port without a wrapper is passed over.
        verify();
        List l = node.getPorts();       
        for (Iterator it = l.iterator(); it.hasNext();) {
            Port port = (Port) it.next();
            PortDenotation pd = port.getDenotation();
            if (pd.isHierarchicalPort()) {
                boolean found = false;
                for (int j = this.ports.size() - 1; j >= 0; --j) {
                    Port q = (Port) this.ports.get(j);
                    if ((q instanceof DefaultPortWrapper)
                        && ((DefaultPortWrapper) q).getWrappedPort() == port) {
                        found = true;
                        DefaultPortWrapper pw = (DefaultPortWrapper) q;
                        pw.setNode(null);
                        this.ports.remove(pw);
                        break;
                    }
                }
            }
        }
        ((DefaultGraph) graph).removeNodeInternal(node);
        // A removed subgraph is detached from this parent, so later edits inside it no longer
        // propagate here.
        if (node instanceof DefaultSubgraph)
            ((DefaultSubgraph) node).parent = null;
        // drop stale port wrappers up the subgraph hierarchy
        DefaultSubgraph graph = this;
        // Each ancestor in turn drops wrappers whose wrapped port no longer belongs to any node in
        // its graph. The walk goes from bottom to top, because the ancestor one level up sees the
        // shortened port list below.
        while (graph != null) {
            graph = graph.parent;
            if (graph != null) {
                graph.rehashPortWrapperAfterRemove();
            }
        }
        verify();
    }

    public Node getNodeByID(long id)
    {
        return graph.getNodeByID(id);
    }

    public Node[] getNodeArray()
    {
        return graph.getNodeArray();
    }

    public Iterator getNodes()
    {
        return graph.getNodes();
    }

    public void addGraphListener(GraphListener l)
    {
        graph.addGraphListener(l);
    }

    public void removeGraphListener(GraphListener l)
    {
        graph.removeGraphListener(l);
    }

    public void verify()
    {
        // This does nothing unless the inner graph's doVerify flag is set.
        if (((DefaultGraph) graph).doVerify) {
            DefaultSubgraphVerifier.verify(this);
        }
    }

    /**
     * Not supported; use {@link #deepCopy(Graph)} instead.
     */
    public Node deepCopy()
    {
        throw new UnsupportedMethodException("deepCopy without parameters is not supported");
    }

    /**
     * The parameter shadows the field. deepCopyGraph can supply the graph to pass here, and
     * wrapper IDs carry over wherever its port IDs match this subgraph's wrapped ports.
     */
    public Subgraph deepCopy(Graph graph)
    {
        return new DefaultSubgraph(this, graph);
    }

    public Graph deepCopyGraph()
    {
        return graph.deepCopy();
    }

    // proxy methods GraphEventMediator
    public void fireNodePreRemove(Node toDelete) throws GraphEventVetoException
    {
        // Like the listener methods, event firing goes to the inner graph; a veto reaches the
        // caller as GraphEventVetoException.
        graph.fireNodePreRemove(toDelete);
    }

    public void fireNodeRemoved(Node deleted, long context)
    {
        graph.fireNodeRemoved(deleted, context);
    }

    public void firePreEdgeSplitInternal(
        Node splitNode,
        long portID,
        Edge oldEdge,
        GraphObjectContainer oldContainer,
        Edge addedEdge,
        GraphObjectContainer newContainer,
        Edge removedEdge,
        GraphObjectContainer formerContainer)
        throws GraphEventVetoException
    {
        graph.firePreEdgeSplitInternal(
            splitNode,
            portID,
            oldEdge,
            oldContainer,
            addedEdge,
            newContainer,
            removedEdge,
            formerContainer);
    }

    public GraphEvent fireEdgeSplitInternal(
        Node splitNode,
        long portID,
        Edge oldEdge,
        GraphObjectContainer oldContainer,
        Edge addedEdge,
        GraphObjectContainer newContainer,
        Edge removedEdge,
        GraphObjectContainer formerContainer)
    {
        return graph.fireEdgeSplitInternal(
            splitNode,
            portID,
            oldEdge,
            oldContainer,
            addedEdge,
            newContainer,
            removedEdge,
            formerContainer);
    }

    public void firePreCascadeNodeDeleteInternal(
        Node preCascadeNode,
        Edge oldEdge0,
        GraphObjectContainer oldContainer0,
        Edge newEdge0,
        GraphObjectContainer newContainer0,
        Edge remEdge0,
        GraphObjectContainer containerOfEdges)
        throws GraphEventVetoException
    {
        graph.firePreCascadeNodeDeleteInternal(
            preCascadeNode,
            oldEdge0,
            oldContainer0,
            newEdge0,
            newContainer0,
            remEdge0,
            containerOfEdges);
    }

    public GraphEvent fireCascadeNodeDeleteInternal(
        Node
        deletedNode,
        Edge oldEdge0,
        GraphObjectContainer oldContainer0,
        Edge newEdge0,
        GraphObjectContainer newContainer0,
        Edge remEdge0,
        GraphObjectContainer containerOfEdges)
    {
        return graph.fireCascadeNodeDeleteInternal(
            deletedNode,
            oldEdge0,
            oldContainer0,
            newEdge0,
            newContainer0,
            remEdge0,
            containerOfEdges);
    }

    /**
     * The mediator is registered with the inner graph first and then with this object as a node.
     * The two vetoable and internal variants below follow the same order.
     */
    public void registerEventMediator(GraphEventMediator mediator)
    {
        ((DefaultGraph) graph).registerEventMediator(mediator);
        super.registerEventMediator(mediator);
    }

    public  void registerEventMediatorInternal(GraphEventMediator mediator)
    {
        ((DefaultGraph) graph).registerEventMediatorInternal(mediator);
        super.registerEventMediatorInternal(mediator);
    }

    public void registerVetoableEventMediator(VetoableGraphEventMediator
        mediator)
    {
        ((DefaultGraph) graph).registerVetoableEventMediator(mediator);
        super.registerVetoableEventMediator(mediator);        
    }


    /**
     * Each port of child g that this subgraph does not yet wrap, compared by identity and whether
     * hierarchical or not, gets a new wrapper owned by this. New wrappers are collected in l and
     * appended after the scan, so the list being searched does not grow during the loop.
     */
    final void rehashPortWrapperAfterAdd(DefaultSubgraph g)
    {
        List remain = g.getPorts();
        List l = new ArrayList();
        for (int i = 0; i < remain.size(); ++i) {
            Port port = (Port) remain.get(i);
            boolean found = false;
            for (int j = 0; j < ports.size(); ++j) {
                Port q = (Port) ports.get(j);
                if ((q instanceof DefaultPortWrapper)
                    && ((DefaultPortWrapper) q).getWrappedPort() == port) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                DefaultPortWrapper pw = new DefaultPortWrapper(port);
                pw.setNode(this);
                pw.setID();
                l.add(pw);
            }
        }
        ports.addAll(l);
    }

    /**
     * The loop runs backward, so removing a wrapper never shifts entries still to be visited.
     * Ports that are not wrappers are kept. A wrapper stays only if some node of the inner graph
     * holds its wrapped port, compared by identity.
     */
    final void rehashPortWrapperAfterRemove()
    {
        for (int i = ports.size() - 1; i >= 0; --i) {
            Port port = (Port) ports.get(i);
            if (!(port instanceof DefaultPortWrapper))
                continue;
            DefaultPortWrapper pw = (DefaultPortWrapper) port;
            boolean found = false;
            for (Iterator it = graph.getNodes(); !found && it.hasNext();) {
                Node n = (Node) it.next();
                List l = n.getPorts();
                for (int j = 0; !found && j < l.size(); ++j) {
                    Port p = (Port) l.get(j);
                    if (pw.getWrappedPort() == p) {
                        found = true;
                    }
                }
            }
            if (!found) {
                this.ports.remove(pw);
            }
        }
    }

    /**
     * Lines come from fillInDump, and each one is followed by a newline.
     */
    public String toString()
    {
        List l = new ArrayList();
        fillInDump(l, 0);

        StringBuffer sb = new StringBuffer();
        for (Iterator it = l.iterator(); it.hasNext();)
            sb.append(it.next().toString()).append("\n");
        return sb.toString();
    }

    /**
     * The header shows the hash codes of this subgraph and its parent. The inner graph is then
     * dumped one indent level deeper, and a closing brace ends the block.
     */
    public void fillInDumpSubgraph(List l, int indent)
    {
        String s = DefaultGraph.makeIndent(indent);
        l.add(
            s
                + ("Subgraph [" + Debug.hashcode(this) + "] ")
                + ("parent-Subgraph=" + Debug.hashcode(parent) + " {"));
        ((DefaultGraph) graph).fillInDump(l, indent + 1);
        l.add(s + "}");
    }

    /**
     * DefaultSubgraphVerifier compares the subgraph against the model returned here.
     */
    public Graph getGraphInternal()
    {
        return graph;
    }

}
