package com.fensanix.graph.model;

import com.fensanix.generic.attribute.AttributableOnSet;

/**
 * PortDenotation.java is an interface for a <code>PortDenotation</code>
 * that determine a <code>Port</code> instance. A port denotation itself
 * does not cover its connected edges but rather is responsible to denote
 * the port's abilities if its associated node will connect to another node.
 * In this regard a port denotation determines a port's multiplicity or even
 * semantic. All port denotations should have a unique name, so that they
 * can easily be distinguished. Additionally a <code>PortDenotation</code> instance
 * might have different category the port itself which will be connected
 * to can fulfill or not.
 *
 */
public interface PortDenotation extends AttributableOnSet {
    // //////////////////////////////////////////////////////////////////////////
    //
    //                                  Flags
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * <code>PORTDENOTATION_FLAG_INPUT</code> is a flag that indicates
     * that this PortDenotation has input properties, that is the PortDenotation
     * is allowed to receive a number of Edges.
     */
    int PORTDENOTATION_FLAG_INPUT     = 0x01;
    
    /**
     * <code>PORTDENOTATION_FLAG_OUTPUT</code> is a flag that indicates
     * that this PortDenotation has output properties, that is the PortDenotation
     * is allowed to send a number of Edges.
     */
    int PORTDENOTATION_FLAG_OUTPUT    = 0x02;
    
    // //////////////////////////////////////////////////////////////////////////
    //
    //                                  Methods
    //
    // //////////////////////////////////////////////////////////////////////////


    /**
     * Returns the name of this PortDenotation instance
     * @return String The name of this PortDenotation
     */
    String getName();
    
    /**
     * Checks if this PortDenotation instance is connected to a "pure" primitive
     * port or a port of a subgraph.
     * @return true iff this PortDenotation's Port is a port of a subgraph
     */
    boolean isHierarchicalPort();
    
    
    /**
     * Checks if this PortDenotation instance determines
     * an input port, i.e. if its input cardinality is not zero.
     *
     * @return true if this PortDenotation instance determines a port allowed to receive edges
     */
    boolean isInputPort();
    
    
    /**
     * Checks if this PortDenotation instance determines
     * an output port, i.e. if its output cardinality is not zero.
     *
     * @return true if this PortDenotation instance determines a port allowed to send edges
     */
    boolean isOutputPort();


    /**
     * Returns the current input cardinality of this PortDenotation.
     *
     * @return int The input cardinality of this PortDenotation
     */
    int getInputCardinality();


    /**
     * Returns the current output cardinality of this PortDenotation.
     *
     * @return int The output cardinality of this PortDenotation
     */
    int getOutputCardinality();


    /**
     * Returns the current input acceptance level of this PortDenotation.
     *
     * @return int The input acceptance level of this PortDenotation
     */
    int getInputAcceptanceLevel();


    /**
     * Returns the current output acceptance level of this PortDenotation.
     *
     * @return int The output acceptance level of this PortDenotation
     */
    int getOutputAcceptanceLevel();

    /**
     * Returns a simple clone of this PortDenotation.
     *
     * @return PortDenotation The deep copy of this port denotation
     */
    PortDenotation deepCopy();
}
