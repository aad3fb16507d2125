package com.fensanix.graph.model;

import com.fensanix.graph.event.GraphListener;

/**
 * The <code>Subgraph</code> interface is the respective representative of an
 * abstracted subgraph, i.e. the subgraph as a node within a given graph.
 * Therefore a respective implementation of a <code>Subgraph</code> instance is
 * always owned by another <code>Subgraph</code> instance or <code>Graph</code>.
 * Additionally a <code>Subgraph</code> keeps a map of all wrapped
 * <code>Port</code> instances of all contained nodes that provide exactly
 * one port.
 */
public interface Subgraph extends Node, GraphObjectContainer {

    // //////////////////////////////////////////////////////////////////////////
    //
    // Accessors
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Returns the port used by its wrapped port
     * @param wrappedPortId
     * @return the port wrapping the port with the given ID
     */
    Port getPortByWrappedPortID(long wrappedPortId);

    /**
     * Adds the given graph listener to the subgraph instance.
     *
     * @param gl GraphListener to add
     */
    void addGraphListener(GraphListener gl);

    /**
     * Removes the given graph listener from the subgraph instance.
     *
     * @param gl GraphListener to be removed
     */
    void removeGraphListener(GraphListener gl);

    /**
     * Returns a complete deep copy of the Subgraph.
     * @return a complede deep copy of the subgraph
     */
    Subgraph deepCopy(Graph targetGraph);

    
    /**
     * Returns a deep copy of this Subgraph's Graph object.
     * @return a deep copy of this Subgraph's Graph object
     */
    public Graph deepCopyGraph();
    
    
    /**
     * Returns this subgraph's Graph object.
     * @return the internal Graph object of this subgraph's object 
     */
    Graph getGraphInternal();
}
