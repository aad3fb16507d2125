/*
 * Holds the names and default values of the edge layout's options. Each DESC string is an option's
 * display label and the matching DEF field is its default, as a Boolean, String or
 * MetricExpression. Groups of plain strings list the choices of a selectable option. Nothing here
 * is computed, and the category names and the zero length are package-private, so only code in
 * this package sees them.
 */
package com.fensanix.graph.layout.edge;

import com.fensanix.generic.util.metric.MetricExpression;

public class EdgeLayoutConstants {

    public static final String LAYOUT_NAME = "Edge Layout";

    /**
     * Minimum distance from edges to node borders.
     */
    public static final String MIN_DISTANCE_TO_NODE_DESC = "Minimum distance to nodes";

    /**
     * Default distance to nodes; the second MetricExpression argument is 1 here and in every other
     * option default, unlike DEFAULT_ZERO_LENGTH below.
     */
    public static final MetricExpression MIN_DISTANCE_TO_NODE_DEF = new MetricExpression(2.0, 1);

    /**
     * Minimum distance to edge markers.
     */
    public static final String MIN_DISTANCE_TO_MARKER_DESC = "Distance to marker";

    public static final MetricExpression MIN_DISTANCE_TO_MARKER_DEF = new MetricExpression(1.0, 1);

    /**
     * Automatic path detection.
     */
    public static final String AUTO_PATH_DETECTING_DESC = "Path detecting";

    public static final Boolean AUTO_PATH_DETECTING_DEF = Boolean.TRUE;


    /**
     * Reassignment of edges to ports.
     */
    public static final String REASSIGN_PORTS_DESC = "reassign edges";

    /**
     * Off by default, while path detecting above defaults to on.
     */
    public static final Boolean REASSIGN_PORTS_DEF = Boolean.FALSE;

    /**
     *  Routing strategy and its options.
     */
    public static final String PATH_DETECTING_STRATEGY_DESC = "Routing strategy";

    /**
     * The three strings below are the choices for the routing strategy; this class declares no
     * default for that option.
     */
    public static final String PATH_DETECTING_FAST = "Quick";

    public static final String PATH_DETECTING_MIN_BEND = "Minimal bends";

    public static final String PATH_DETECTING_SHORTEST_PATH = "Shortest path";

    /**
     *  Whether the original edge path is considered.
     */
    public static final String CONSIDERING_ORIGINAL_EDGE_PATH_DESC = "Consider original edge path";

    /**
     * Choices for whether the original edge path is considered; the Limited choice pairs with the
     * tolerance limit below.
     */
    public static final String CONSIDERING_ORIGINAL_EDGE_PATH_ALWAYS = "Always";

    public static final String CONSIDERING_ORIGINAL_EDGE_PATH_NEVER = "Never";

    public static final String CONSIDERING_ORIGINAL_EDGE_PATH_LIMITED = "Limited";

    public static final String LIMIT_OF_TOLERANCE_DESC = "Limit of tolerance";

    /**
     * Default tolerance of 10.0, the largest MetricExpression default in this class.
     */
    public static final MetricExpression LIMIT_OF_TOLERANCE_DEF = new MetricExpression(10.0, 1);

    /**
     * Holds the same text as CONSIDERING_ORIGINAL_EDGE_PATH_LIMITED, so String.equals treats the
     * two as one choice.
     */
    public static final String CONSIDERING_ORIGINAL_EDGE_PATH_DEE = "Limited";


    public static final String AVOID_OVERPLAPPING_DESC = "Avoid Overlaps";

    public static final Boolean AVOID_OVERPLAPPING_DEF = Boolean.TRUE;

    public static final String RESTRICT_EDGES_DESC = "Restriction in node area";

    public static final Boolean RESTRICT_EDGES_DEF = Boolean.FALSE;


    public static final String EDGE_SEGMENT_DISTANCE_DESC = "Edges Distance";
    /**  Distance between edge segments */
    public static final MetricExpression EDGE_SEGMENT_DISTANCE_DEF = new MetricExpression(1.5, 1);

    public static final String FORK_OFFSET_DESC = "Fork offset";
    /**  Default fork offset */
    public static final MetricExpression FORK_OFFSET_DEF = new MetricExpression(0.0, 1);

    public static final String FORK_LENGTH_DESC = "Fork length";
    /**  Default fork length */
    public static final MetricExpression FORK_LENGTH_DEF = new MetricExpression(0.0, 1);

    /** Bridge parameters */
    public static final String BRIDGE_STYLE_DESC = "Style";
    /**
     * The default is its own "Arc" literal, equal in text to BRIDGE_STYLE_ARC, so an equals
     * comparison matches either field.
     */
    public static final String BRIDGE_STYLE_DEF = "Arc";
    public static final String BRIDGE_STYLE_SQUARE = "Square";
    public static final String BRIDGE_STYLE_TWO_SIDES = "2 Sides";
    public static final String BRIDGE_STYLE_THREE_SIDES = "3 Sides";
    public static final String BRIDGE_STYLE_ARC = "Arc";
    public static final String BRIDGE_STYLE_NONE = "None";

    /** Bridge footing */
    public static final String BRIDGE_FOOTING_DESC = "Footing";
    /**
     * Choices for which segments carry the bridge footing; no default is declared for this option.
     */
    public static final String BRIDGE_FOOTING_VERTICAL_SEGMENT = "Vertical lines";
    public static final String BRIDGE_FOOTING_HORIZONTAL_SEGMENT = "Horizontal lines";

    /** Bridge width */
    public static final String BRIDGE_WIDTH_DESC = "Width";
    public static final MetricExpression BRIDGE_WIDTH_DEF = new MetricExpression(2.0, 1);

    /** Bridge height */
    public static final String BRIDGE_HEIGHT_DESC = "Height";
    public static final MetricExpression BRIDGE_HEIGHT_DEF = new MetricExpression(1.75, 1);


    public static final String BEND_ROUNDING_DESC = "Bend rounding";

    /**
     * Bend rounding defaults to off; its roundness default of 2.5 is declared separately below.
     */
    public static final Boolean BEND_ROUNDING_DEF = Boolean.FALSE;

    public static final String ROUNDING_VALUE_DESC = "Roundness";

    public static final MetricExpression ROUNDING_VALUE_DEF = new MetricExpression(2.5D, 1);


    /**
     * Alignment of edge segments.
     */
    public static final String SEGMENT_LEVELING_DESC = "Segment leveling";

    public static final Boolean SEGMENT_LEVELING_DEF = Boolean.TRUE;

    /**
     * Automatic placement of edge labels.
     */
    public static final String AUTO_LABEL_PLACEMENT_DESC = "Auto placement";

    public static final Boolean AUTO_LABEL_PLACEMENT_DEF = Boolean.TRUE;

    public static final String LABEL_PLACEMENT_STRATEGY_DESC = "Placement strategy";

    public static final String LABEL_PLACEMENT_FIRSTFIT = "First fit";

    public static final String LABEL_PLACEMENT_BESTFIT = "Best fit";

    /**
     * Refers to the best-fit constant instead of repeating its text, so the two always stay equal.
     */
    public static final String LABEL_PLACEMENT_STRATEGY_DEF = LABEL_PLACEMENT_BESTFIT;


    /**
     * Outer margin of edge labels.
     */
    public static final String LABEL_OUTER_MARGIN_DESC = "Margin";

    public static final MetricExpression LABEL_OUTER_MARGIN_DEF = new MetricExpression(1.0, 1);

    public static final String LABEL_DISTANCE_TO_EDGE_DECS = "Distance to edge";

    public static final MetricExpression LABEL_DISTANCE_TO_EDGE_DEF = new MetricExpression(0.0, 1);

    /**
     * Category descriptions of the layout options.
     */
    static final String GRAPH_CATEGORY_DESC = "Options";
    /**
     * Category headings that group the options; unlike the labels above they are package-private.
     */
    static final String BRIDGE_CATEGORY_DESC = "BRIDGE BUILDING";
    static final String PATHFINDING_CATEGORY_DESC = "PATH FINDING";
    static final String BENDROUNDING_CATEGORY_DESC = "ROUNDING BENDS";
    static final String PARALLELEDGE_CATEGORY_DESC = "DISPERSING OVERLAPS";
    static final String LEVELING_CATEGORY_DESC = "SEGMENT LEVELING";
    static final String LABELING_CATEGORY_DESC = "LABEL PLACEMENT";

    /**
     * Zero length whose second argument differs from the option defaults; visible only inside this
     * package.
     */
    static final MetricExpression DEFAULT_ZERO_LENGTH = new MetricExpression(0.0, 65536);

    /**
     * Package-private constructor; every member is static, so nothing needs an instance.
     */
    EdgeLayoutConstants() {

    }

}
