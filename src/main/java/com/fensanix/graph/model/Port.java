package com.fensanix.graph.model;

/**
 * Port.java is an interface for a <code>Port</code> instance.
 * All ports added to a node should have a unique ID.
 * A port contains a PortDenotation containing port
 * determines a multiplicity or even semantic. In order
 * to define a connection an <code>Edge</code> instance has to be
 * assigned to a <code>Port</code> instance.
 */
public interface Port {
    // //////////////////////////////////////////////////////////////////////////
    //
    //                                  Methods
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Returns the ID of this port.
     * @return long The ID
     */
    long getID();
    
    /**
     * Returns the PortDenotation of this port.
     * @return PortDenotation The PortDenotation
     */
    PortDenotation getDenotation();

    /**
     * Returns the wrapped port if the owner node of this port is not 
     * a subgraph node, otherwise returns null.
     * @return the wrapped port if the owner node of this port is not 
     * a subgraph node, otherwise null
     */
    Port getWrappedPort();

    /**
     * @param newNode
     * @return a copy of this port owned by newNode
     */
    Port deepCopy(Node newNode);
}
