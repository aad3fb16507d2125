package com.fensanix.graph.layout.hierarchical;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graphics.Coordinate;

/**
 * <p/>
 * This class is used in Hierarchical layout algorithm to store
 * Edge-related information.
 */
class LEdge
{

    LayoutableEdge laEdge;
    /**
     * Holds REVERSE, DUMMY and LOOP; they are distinct powers of two, so they can be combined with
     * | and tested with &.
     */
    byte type; // describes the edge type
    /**
     * Entries are indexes into LGraph.nodes.
     */
    int path[]; // contains indexes of all nodes belonging to the edge in the LVertex[] array with nodes
    Coordinate[] coords;

    static final byte REVERSE = 1; // describes edge which are pointing backwards
    static final byte DUMMY = 2; // describes edges that partly consists of dummy nodes and edges
    static final byte LOOP = 4; // describes a loop edge
}
