package com.fensanix.graph.model;

import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphEventVetoException;

import java.util.Iterator;

/**
 * The root interface for all objects that can contain graph objects using 
 * sequential IDs. This currently includes graphs and subgraphs. 
 *
 * 
 */

public interface GraphObjectContainer {
    
	/**
	 * Turns on the graph events selected by eventmask. disableGraphEvents is its counterpart, and
	 * getEventmask reports the mask in force.
	 */
	public void enableGraphEvents( int eventmask);

	/**
	 * Turns off the graph events selected by eventmask.
	 */
	public void disableGraphEvents( int eventmask);
    
	/**
	 * Reads the mask governed by enableGraphEvents and disableGraphEvents.
	 */
	public int getEventmask();
    
	/**
	 * Internal counterpart of enableGraphEvents, taking the same mask form; getEventmaskInternal
	 * reads what it sets.
	 */
	public void enableGraphEventsInternal( int eventmask);

	/**
	 * Internal counterpart of disableGraphEvents.
	 */
	public void disableGraphEventsInternal( int eventmask);
    
	public int getEventmaskInternal();
    
    
    /**
     * Returns the root of the subgraph tree (the top-level graph).
     * 
     * @return the root of the subgraph tree
     */
    public GraphObjectContainer getRootContainer();
    
    
    /**
     * Returns the parent graph if it exists.
     * 
     * @return the parent graph
     */
    public GraphObjectContainer getParentContainer();
    
    
    /**
     * Returns the node with the given ID.
     * 
     * @param id the node ID
     * @return the node instance
     */
    public Node getNodeByID(final long id);
    
    
    /**
     * Returns the edge with the given ID.
     * 
     * @param id the edge ID
     * @return the edge instance
     */
    public Edge getEdgeByID(final long id);
    
    
    /**
     * Obtains the graph object with the given ID.
     * 
     * @param id the graph object ID
     * @return the graph object
     */
    public GraphObject getObjectByID(final long id);
    
    
    /**
     * Returns the number of nodes in the graph.
     * 
     * @return the number of nodes in the graph
     */
    public int getNodeCount();
    
    
    /**
     * Returns the number of edges in the graph.
     * 
     * @return the number of edges in the graph
     */
    public int getEdgeCount();
    
    
    /**
     * Returns an iterator for the nodes of this graph.
     * 
     * @return the node iterator.
     */
    public Iterator getNodes();
    
    
    /**
     * Returns an iterator for the edges of this graph.
     * 
     * @return the edge iterator.
     */
    public Iterator getEdges();
    
    
    /**
     * Adds an array of nodes to the graph.
     * 
     * @param nodes the nodes to be inserted.
     * @throws IllegalNodeException if the nodes are already bound to another 
     * graph
     */
    public void addNodes(Node[] nodes) throws IllegalNodeException;
    
    /**
     * Adds an array of edges to the graph.
     * 
     * @param edges the edges to be inserted.
     * @throws IllegalEdgeException if the edges are already bound to another 
     * graph
     * @throws IllegalNodeException if an edge refers to unknown nodes
     */
    public void addEdges(Edge[] edges) 
    	throws IllegalEdgeException, IllegalNodeException;
    
    /**
     * Adds the node to the graph.
     * 
     * @param n the node to be added.
     * @throws IllegalNodeException if the nodes are already bound to another 
     * graph
     */
    public void addNode(Node n) throws IllegalNodeException;
    
    /**
     * Removes the given node from the graph.
     * 
     * @param n the node to be removed.
     * @throws IllegalNodeException if the node is unknown to the graph
     */
    public void removeNode(Node n) throws IllegalNodeException;
    
    /**
     * Adds the given edge to the graph.
     * 
     * @param e the edge to be added.
     * @throws IllegalEdgeException if the the edge is already bound to another
     * graph
     * @throws IllegalNodeException if the node is unknown to the graph
     */
    public void addEdge(Edge e) 
    	throws IllegalEdgeException, IllegalNodeException;
    
    /**
     * Removes the given edges from the graph.
     * 
     * @param e the edge to be removed.
     * @throws IllegalEdgeException if the edges are unknown to the graph
     */
    public void removeEdge(Edge e) throws IllegalEdgeException;
    
    
    /**
     * Checks if the hosted edge is amid a multiedge. If the graph
     * is created to be multigraph, then it checks if the incidence set 
     * of the hosted edge has some other incidents. If the graph is not 
     * created to be multigraph then the method always returns 
     * <code>false</code>.
     * 
     * @param e an edge that is to be checked for multiplicity.
     * @return whether the edge is a multiedge
     */
    public boolean isMultiEdge(Edge e);
    
    
    /**
     * Returns the multiedge partner of the given edge if it exists,
     * and <code>null</code> otherwise. Warning!! A multedge may 
     * have more than one other multi-edge, but this function returns 
     * <b>only</b> the first such <code>Edge</code>.
     * 
     * @param e the edge for which we want to find the multigraph partner.
     * @return the edge's partner
     */
    public Edge findMultiEdge(Edge e);
    
    
    /**
     * Sets whether the graph is to be considered a <code>multigraph</code>. 
     * A multigraph is a graph that has at least on pair of nodes connected by 
     * more than one edge. The method checks for eventual legality of the 
     * graph's inner structure for the multigraph declaration - if there is at
     * least one pair of nodes connected by more than one edge.
     * 
     * @param multi whether the graph is a multigraph
     * @throws IllegalGraphException if the structure of the graph prevents 
     * this declaration
     */
    public void setMultiGraph(boolean multi) throws IllegalGraphException;
    
    
    /**
     * Checks if the graph is to be considered a <code>multigraph</code>.
     * 
     * @return whether the graph is a multigraph
     */
    public boolean isMultiGraph();
    
    
    /**
     * Checks, whether the graph is to be treated as a <code>digraph</code> 
     * (directed graph).
     * 
     * @return whether the graph is directed
     */
    public boolean isDirected();
    
    
    /**
     * Sets, whether the graph is to be treated as a <code>digraph</code> 
     * (directed graph).
     * 
     * @param directed whether the graph is directed
     */
    public void setDirected(boolean directed);
    
    
    /**
     * Returns the graph's adjacency matrix. This method is not supposed to be 
     * used frequently on big graphs because it returns an n-times-n integer 
     * matrix. It is mainly used to provide a quick adjacency representation of 
     * a digraph.
     * 
     * @return the adjacency matrix of the graph
     * @throws InappropriateGraphException if the graph is not a digraph
     */
    public int[] buildAdjacencyMatrix() throws InappropriateGraphException;
    
    
    /**
     * Returns an array of hosted nodes.
     * 
     * @return an array of hosted nodes
     */
    public Node[] getNodeArray();
    
    
    /**
     * Returns an array of edges in the graph.
     * 
     * @return an array of hosted edges
     */
    public Edge[] getEdgeArray();
    

    /**
     * Fires an event that indicates the modification of the hosted node. This 
     * event is one of the three introduction events a node triggers in the 
     * contained graph.
     * 
     * @param n the node that underwent a pre-removal from graph
     */
    public void fireNodePreRemove(final Node n) 
    	throws GraphEventVetoException;
    
    
    /**
     * Fires an event that indicates the removal of the hosted node. This event 
     * is one of the three introduction events a node triggers in the contained 
     * graph.
     * 
     * @param n the node that underwent a remove from the graph
     * @param oldID the ID of the removed node
     */
    public void fireNodeRemoved(final Node n, final long oldID);

    
    /**
     * Fires an event that indicates the splitting of the edge during 
     * newly created node encapsulating. This event is one of the three 
     * introduction events an edge triggers in the contained 
     * graph.
     * 
     * @param n the newly introduced node
     * @param oldID the ID of the old edge
     * @param outEdge the newly introduced outgoing edge
     * @param outHost the graph that hosts the <code>outEdge</code>
     * @param inEdge the newly introduced incoming edge
     * @param inHost the graph that hosts the <code>inEdge</code>
     * @param splitEdge the edge that has caused the split (initiative edge)
     * @param splitter the host of the <code>inEdge</code>
     */
    public void firePreEdgeSplitInternal(final Node n, final long oldID,
            final Edge outEdge, final GraphObjectContainer outHost, 
    		    final Edge inEdge, final GraphObjectContainer inHost, 
    		        final Edge splitEdge, final GraphObjectContainer 
    		        	splitter) throws GraphEventVetoException;
    
    /**
     * Fires an event that indicates the splitting of the edge during 
     * newly created node encapsulating. This event is one of the three 
     * introduction events an edge triggers in the contained 
     * graph.
     * 
     * @param n the newly introduced node
     * @param oldID the ID of the old edge
     * @param outEdge the newly introduced outgoing edge
     * @param outHost the graph that hosts the <code>outEdge</code>
     * @param inEdge the newly introduced incoming edge
     * @param inHost the graph that hosts the <code>inEdge</code>
     * @param splitEdge the edge that has caused the split (initiative edge)
     * @param splitter the host of the <code>inEdge</code>
     */
    public GraphEvent fireEdgeSplitInternal(final Node n, final long oldID,
            final Edge outEdge, final GraphObjectContainer outHost, 
    		    final Edge inEdge, final GraphObjectContainer inHost, 
    		        final Edge splitEdge, final GraphObjectContainer 
    		        	splitter);
    
    
    /**
     * Fires a <i>pre-cascade</i> event that indicates decapsulating of a 
     * node. 
     * This event is one of the three decapsulation events a node triggers in 
     * the contained graph. This event is fired when en edge is being deleted 
     * from the model thus generating the cascaded effect of removing of the 
     * contained node
     * 
     * @param n the node that underwent a pre-removal from graph
     * @param inEdge the node's incoming edge
     * @param ingraph the graph that contains the node's incoming edge
     * @param outEdge the node's outgoing edge
     * @param outgraph the graph that contains the node's outgoing edge
     * @param initEdge the edge that has caused the cascade (initiative edge)
     * @param initcontainer the host of the <code>initEdge</code>
     */
    public void firePreCascadeNodeDeleteInternal(final Node n, 
            final Edge inEdge, final GraphObjectContainer ingraph, 
            final Edge outEdge, final GraphObjectContainer outgraph,
            final Edge initEdge, final GraphObjectContainer 
            initcontainer) throws GraphEventVetoException;
    
    
    /**
     * Fires a cascade event that indicates decapsulating of a node. This 
     * event is one of the three decapsulation events a node triggers in 
     * the contained graph. This event is fired when en edge is being deleted 
     * from the model thus generating the cascaded effect of removing of the 
     * contained node
     * 
     * @param n the node that underwent a pre-removal from graph
     * @param inEdge the node's incoming edge
     * @param ingraph the graph that contains the node's incoming edge
     * @param outEdge the node's outgoing edge
     * @param outgraph the graph that contains the node's outgoing edge
     * @param initEdge the edge that has caused the cascade (initiative edge)
     * @param initcontainer the host of the <code>initEdge</code>
     */
    public GraphEvent fireCascadeNodeDeleteInternal(final Node n, 
            final Edge inEdge, final GraphObjectContainer ingraph, 
            final Edge outEdge, final GraphObjectContainer outgraph,
            final Edge initEdge, final GraphObjectContainer 
            initcontainer);
}
