/*
 * Supplies the labels and defaults from which SwimlaneLayout builds its graph, edge and node
 * attribute templates, and which SwimLane reads for its margins and minimum width. The private
 * constructor blocks instances.
 */
package com.fensanix.graph.layout.swimlane;

public class SwimlaneConstants {
    // name of the layout
    public static final String LAYOUT_NAME = "SwimLane";

    // graph category
    public static final String DESCRIPTION_GRAPH_CATEGORY = "Graph Options";
    public static final String MIN_LAYER_DISTANCE_DESC = "Layer Distance";
    /**
     * 40 * 40 gives 1600; SwimlaneLayout uses it as the default for both the node distance and the
     * layer distance, under a non-negative constraint.
     */
    public static final int MIN_LAYER_DISTANCE_DEF = 40 * 40;
    public static final String MIN_NODE_DISTANCE_DESC = "Min node Distance";
    public static final int MIN_NODE_DISTANCE_DEF = 40 * 40;
    public static final String ARRANGEMENT_DESC = "Arrangement";
    /**
     * SwimlaneLayout quotes these three texts into a value-in constraint on the Arrangement
     * attribute, with Sequential as the default.
     */
    public static final String ARRANGEMENT_SEQUENTIAL = "Sequential";
    public static final String ARRANGEMENT_SEQUENTIAL_DISTRIBUTED = "Sequential Distributed";
    public static final String ARRANGEMENT_PARALLEL = "Parallel";

    public static final String EDGE_CATEGORY_DESC = "Edge Options";
    public static final String EDGE_ROUNDING_DESC = "Edge Rounding";
    /**
     * The default of 150 lies inside the 0 to 200 range that SwimlaneLayout checks for edge
     * rounding.
     */
    public static final int EDGE_ROUNDING_DEF = 150;
    public static final String EDGE_SEGMENT_DISTANCE_DESC = "Edge Distance";
    public static final int EDGE_SEGMENT_DISTANCE_DEF = 100;

    public static final String LANE_CATEGORY_DESC = "Swimlanes Options";
    public static final String SWIMLANE_MIN_WEIGHT_DESC = "Min Lane Width";
    /**
     * 7500 / 25 gives 300, which is also the default of each margin below; SwimLane reads it as
     * its default width and writes its width back under this label.
     */
    public static final int SWIMLANE_MIN_WEIGHT_DEF = 7500 / 25;
    public static final String SWIMLANE_MARGIN_TOP_DESC = "Lane Margin Top";
    public static final int SWIMLANE_MARGIN_TOP_DEF = 7500 / 25;
    public static final String SWIMLANE_MARGIN_BOTTOM_DESC = "Lane Margin Bottom";
    public static final int SWIMLANE_MARGIN_BOTTOM_DEF = 7500 / 25;
    public static final String SWIMLANE_MARGIN_LEFT_DESC = "Lane Margin Left";
    public static final int SWIMLANE_MARGIN_LEFT_DEF = 7500 / 25;


    public static final String NODE_CATEGORY_DESC = "Node Options";
    public static final String NODE_LANE_ID_DESC = "Lane ID";
    public static final int NODE_LANE_ID_DEF = 0;
    public static final String NODE_PINNED_DESC = "Pinned";
    public static final boolean NODE_PINNED_DEF = false;
    public static final String EXPANSION_FACTOR_DESC = "Node expansion";
    public static final int EXPANSION_FACTOR_DEF = 100;


    // don´t instantiate this class
    private SwimlaneConstants() {
    }
}
