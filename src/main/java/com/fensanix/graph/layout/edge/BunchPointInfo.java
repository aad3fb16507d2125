package com.fensanix.graph.layout.edge;

import com.fensanix.generic.util.ArrayListInt;

/**
 * Point where arcs meet, keyed by node id and port id; both arc lists start empty after
 * construction.
 */
class BunchPointInfo {

    long nodeid;  

    long  portid;

    /** Incoming arcs for this point. */
    ArrayListInt incomingEdges;

    /** Outgoing arcs for this point. */
    ArrayListInt outgoingEdges;
 
    /**
     * Constructor for a bunch point.
     * @param nodeid
     * @param portid
     */
    BunchPointInfo(long nodeid, long portid) {
        
        this.nodeid  = nodeid;

        this.portid = portid;

        incomingEdges = new ArrayListInt();

        outgoingEdges = new ArrayListInt();
    }
}
