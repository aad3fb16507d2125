package com.fensanix.graph.model;

import com.fensanix.graph.event.NodeListener;

import java.util.List;

/**
 * Node.java resembles a <code>Node</code> interface which represents
 * the counterpart for an actual graph node.
 * <p>
 * The equality of two <code>Node</code> instances might be decided in a conclusive in
 * conjunction the <code>equals</code> method of any implementation of this
 * interface as it's denotion itself by the identity is used.
 *
 * @see com.fensanix.graph.event.NodeEvent
 */
public interface Node extends GraphObject {
    // //////////////////////////////////////////////////////////////////////////
    //
    //                                  Methods
    //
    // //////////////////////////////////////////////////////////////////////////

   
    /**
     * Returns the degree of this <code>Node</code> instance.
     * The degree of a node equals its indegree plus its outdegree.
     * 
     * @return degree of this node
     */
    int getDegree();

    
    /**
     * Returns the indegree of this <code>Node</code> instance, i.e. the number
     * of outgoing relations that has its target at this node.
     * 
     * @return indegree of this node
     */
    int getIndegree();

    /**
     * Returns the outdegree of this <code>Node</code> instance, i.e. the number
     * of outgoing relations that has its source at this node.
     * 
     * @return outdegree of this node
     */
    int getOutdegree();

    /**
     * Returns a list of all the edges that are connected to/from this node.
     * This method is equivalent to iterating over the concatenated lists 
     * returned by getInboundEdges() and getOutboundEdges().
     * @return a list ArrayList instance (that must not be modified) of all 
     * the edges connected to/from this node.
     */    
    List getAdjacentEdges();
    
    /**
     * Returns a list of all the nodes that are connected to/from this node.
     * This method is equivalent to iterating over the concatenated lists 
     * returned by getInboundNodes() and getOutboundNodes().
     * @return a list ArrayList instance (that must not be modified) of all 
     * the nodes connected to/from this node.
     */    
    List getAdjacentNodes();
    
    /**
     * Provides direct access to the list of all inbound edges of this node.
     * @return a  List instance (that must not be modified) of all 
     * the edges connected to this node.
     */    
    List getInboundEdges();

    /**
     * Provides direct access to the list of all outbound edges of this node.
     * @return a List instance (that must not be modified) of all 
     * the edges connected from this node.
     */    
    List getOutboundEdges();
    /**
     * Provides direct access to the list of all inbound nodes of this node.
     * @return a List instance (that must not be modified) of all 
     * the nodes connected to this node.
     */    
    List getInboundNodes();
    /**
     * Provides direct access to the list of all outbound nodes of this node.
     * @return a List instance (that must not be modified) of all 
     * the nodes connected from this node.
     */    
    List getOutboundNodes();    
    
    /**
     * Returns the edge that is connected from  the given node.
     * 
     * @param node
     * @return The edge pointing from the given source node to this node,
     * or null if there is none.
     */
    Edge isConnectedFromNode(Node node);
    

      
    /**
     * Returns the edge that is connected from this node to the given node.
     * 
     * @param node
     * @return The edge pointing from this node to the given target node,
     * or null if there is none.
     */
    Edge isConnectedToNode(Node node);
    
    
    // //////////////////////////////////////////////////////////////////////////
    //
    //                               Accessor
    //
    // //////////////////////////////////////////////////////////////////////////


    /**
     * Returns the <code>NodeInfo</code> instance associated with the
     * <code>Node</code>.
     * 
     * @return <code>NodeInfo</code> instance associated with the node
     * @see <code>NodeInfo</code>
     */
    NodeInfo getNodeInfo();

    /**
     * Sets the <code>NodeInfo</code> instance to be used from this node.
     * 
     * @param nodeInfo node's <code>NodeInfo</code>
     * @see <code>NodeInfo</code>
     */
    void setNodeInfo(NodeInfo nodeInfo);


    // //////////////////////////////////////////////////////////////////////////
    //
    //                                  Ports
    //
    // //////////////////////////////////////////////////////////////////////////

    
    /**
     * Retrieves specific port based on specified ID.
     * 
     * @param portID ID of port
     * @return Port instance
     */
    Port getPortByID(long portID);


    /**
     * <code>Port</code> instances associated with this node.
     *
     * @return List List of ports associated with this node
     */
    List getPorts();


    /**
     * Sets the Ports of this node. Wrapped ports of the subgraph port map
     * of a subgraph node are replaced with the ports in this list and added
     * to the subgraph port map if necessary.
     * The port numbers will be renumbered
     * @param ports
     */
    public void setPorts(List ports);
    
    // //////////////////////////////////////////////////////////////////////////
    //
    //                                  Listener
    //
    // //////////////////////////////////////////////////////////////////////////


    /**
     * Adds the given node listener to the node instance.
     * If the node is child of a graph and not treadsafe,
     * the graph must have a lock
     * @param nl The node listener to be added
     */
    void addNodeListener(NodeListener nl);


    /**
     * Removes the given node listener from the node instance.
     * If the node is child of a graph and not treadsafe,
     * the graph must have a lock
     * @param nl The node listener to be removed
     */
    void removeNodeListener(NodeListener nl);


    // //////////////////////////////////////////////////////////////////////////
    //
    //                               Other Methods
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Returns a clone of this node; will NOT clone the id
     */
    Node deepCopy();
    
    /**
     * Sets the id needed to be able to locate a node that has been deserialized
     * @param id
     */
    void setID(long id);

    
    /**
     * Resets the port numbers of this node.
     */
    void internalResetPortNumbers();

}
