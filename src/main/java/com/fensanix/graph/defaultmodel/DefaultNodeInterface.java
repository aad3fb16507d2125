package com.fensanix.graph.defaultmodel;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.Node;

/**
 * Interface to default node for internal use.
 */
interface DefaultNodeInterface extends Node {
	
	/**
	 * Sets the ID of the node.
	 */
	public void setID();
	
    /**
     * Sets the ID of the node to the given ID.
     * @param id the new ID
     */
    public void setID(long id);

	/**
	 * Sets the parent graph.
	 *
	 * @param g the parent graph
	 */
	public void setGraph(Graph g);
	
	/**
	 * Returns the parent graph of this node.
	 *
	 * @return the parent graph
	 */
	public Graph getGraph();

	/**
	 * Adds an incoming edge.
	 *
	 * @param e the edge
	 *
	 * @throws IllegalEdgeException in case the edge cannot be added
	 */
	public void addInboundEdge(Edge e) throws IllegalEdgeException;

	/**
	 * Adds an outgoing edge.
	 *
	 * @param e the edge
	 *
	 * @throws IllegalEdgeException in case the edge cannot be added
	 */
	public void addOutboundEdge(Edge e) throws IllegalEdgeException;
	
	/**
	 * Removes all edges which have Node as either their source or target.
	 *
	 * @param graph the graph for which this operation is to be performed
	 * @param node the node for which all edges are to be removed
	 * @param keepLoops flag used to indicate whether loops shall be kept
	 */
	public void removeEdgesForNode(DefaultGraph graph, Node node, boolean keepLoops);
	
	/**
	 * Removes an incoming edge.
	 *
	 * @param e the edge
	 */
	public void removeInboundEdge(Edge e);

	/**
	 * Removes an outgoing edge.
	 *
	 * @param e the edge
	 */
	public void removeOutboundEdge(Edge e);
}
