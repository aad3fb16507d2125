package com.fensanix.graph.layout.swimlane;

/**
 * Used to store the additional information
 * of a LayoutableNode needed by this layout.
 */
class SwimlaneData {
    /**
     * Values for the type field.
     */
    static final int DATA = 0;
    static final int ACTIVITY = 1;
    static final int CASE = 2;

    int laneID;
    int type;
    int expansionFactor;
    int usingports;
    byte inputPort;
    byte outputPort;
}
