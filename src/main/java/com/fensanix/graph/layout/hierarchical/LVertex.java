package com.fensanix.graph.layout.hierarchical;

import com.fensanix.graph.layout.LayoutableNode;

/**
 * <p/>
 * This class is used in Hierarchical layout algorithm to store
 * Node-related information.
 */

class LVertex
{
    LayoutableNode node;
    long id;
    /**
     * addNode sets this to -1 before any layer is assigned.
     */
    int layer;
    int x;
    int y;
    int dx;
    int dy;
    int balancePointSource;
    int balancePointTarget;
    /**
     * Set by addNode to a value in [0, 0.0001) that is larger for earlier nodes.
     */
    double priority;
    static final int CHILDREN_POS_CENTER_TO_AREA = 0;
    static final int CHILDREN_POS_CENTER_TO_PORT = 1;
    static final int CHILDREN_POS_HEAD = 2;
    static final int CHILDREN_POS_TAIL = 3;
    int childrenArrangement = CHILDREN_POS_CENTER_TO_AREA;


    /**
     * Both arrays hold indexes into LGraph.nodes, and LGraph.removeNode renumbers them.
     */
    int children[]; // consists of indexes of child nodes
    int parents[]; // consists of indexes of parent nodes
    int matrixIndex;
    int minPos; // minimal computed position (left) some child has to be placed to
    int maxPos; // maximal computed position (right) some child has to be placed to
    double bcPos; // defines position of the node depending on its' children position
    int sgID; // subgraph ID



}
