package com.fensanix.graph.layout.hierarchical;

import com.fensanix.generic.util.metric.MetricExpression;

/**
 * <p/>
 * This class defines the parameters to be passed to the layout algorithm
 */
public class HierarchicalLayoutConstants
{
    // Name of the layout algorithm
    public static final String LAYOUT_NAME = "Hierarchical";
    // minimum distance between nodes
    public static final String NODE_DISTANCE_DESC = "Node Distance";
    /**
     * Default for the parameter named by NODE_DISTANCE_DESC.
     */
    public static final MetricExpression NODE_DISTANCE_DEF = new MetricExpression(7.5, 1);
    // minimum distance between layers
    public static final String LAYER_DISTANCE_DESC = "Layer Distance";
    /**
     * Default for the parameter named by LAYER_DISTANCE_DESC.
     */
    public static final MetricExpression LAYER_DISTANCE_DEF = new MetricExpression(20.0, 1);
    // fixed distance between layers
    public static final String FIXED_LAYER_DISTANCE_DESC = "Fixed layer distance";
    /**
     * Autoboxed, so this is the shared Boolean.FALSE instance; compare with equals, not ==.
     */
    public static final Boolean  FIXED_LAYER_DISTANCE_DEF = false;
    // description parameter Layering strategy
    public static final String LAYERING_STRATEGY_DESC ="Layering Strategy";
    // options for parameter Layering strategy
    public static final String LAYERING_STRATEGY_TOP_DOWN = "Top-Down";
    /**
     * Listed in the same order as LGraph's LAYERING_* codes 0 to 2.
     */
    public static final String LAYERING_STRATEGY_BOTTOM_UP ="Bottom-Up";
    public static final String LAYERING_STRATEGY_FREE ="Free";

    // maximum nodes on Layer
    public static final String MAX_LAYER_WIDTH_DESC ="Maximum nodes on Layer";
    // no restriction of layer width
    public static final int MAX_LAYER_WIDTH_DEF = 0;

    /**
     * The *_DESC strings name parameters; the other strings are the values those parameters
     * accept.
     */
    public static final String GRAPH_DIRECTION_DESC = "Direction";
    // values for graph direction
    public static final String DIRECTION_LEFT_TO_RIGHT = "Left to Right";
    /**
     * Listed in the same order as LGraph's direction codes 0 to 3.
     */
    public static final String DIRECTION_TOP_TO_BOTTOM = "Top to Bottom";
    public static final String DIRECTION_RIGHT_TO_LEFT = "Right to Left";
    public static final String DIRECTION_BOTTOM_TO_TOP = "Bottom to Top";

    // alignment of nodes on same layers
    public static final String NODE_ALIGNMENT_DESC = "Node Alignment";
    /**
     * These share text with NODE_CHILD_ARRANGEMENT_HEAD and TAIL, so only the parameter name tells
     * the two sets apart.
     */
    public static final String NODE_ALIGNMENT_HEAD = "Head";
    public static final String NODE_ALIGNMENT_MIDDLE = "Middle";
    public static final String NODE_ALIGNMENT_TAIL = "Tail";
    // center position of node to port position
    public static final String NODE_CENTER_TO_PORT_DESC = "Adjust to port";

    // node arrangement: tree or simplex
    public static final String NODE_ARRANGEMENT_DESC = "Node Arrangement";
    /**
     * Values accepted by the parameter named NODE_ARRANGEMENT_DESC.
     */
    public static final String NODE_ARRANGEMENT_TREE ="Tree";
    public static final String NODE_ARRANGEMENT_SIMPLEX ="Simplex";

    public static final String NODE_CONSIDER_EXTERNAL = "Consider Vertex External";
    public static final Boolean NODE_CONSIDER_EXTERNAL_DEF = true;
    // options for parameter Node Layer
    public static final String NODE_LAYER_DESC = "Layer";
    // options for parameter node order
    public static final String NODE_ORDER_DESC = "Order";

    // options for child arrangement
    public static final String NODE_CHILD_ARRANGEMENT_HEAD = "Head";
    /**
     * The order here differs from the CHILDREN_POS_* codes in LVertex, so mapping by position
     * would be wrong.
     */
    public static final String NODE_CHILD_ARRANGEMENT_CENTER_NODES = "CenterNodes";
    public static final String NODE_CHILD_ARRANGEMENT_CENTER_PORTS = "CenterPorts";
    public static final String NODE_CHILD_ARRANGEMENT_TAIL = "Tail";
    // options for parameter Children Position
    public static final String NODE_CHILD_ARRANGEMENT_DESC = "Children Position";
    // default value for  NODE_CHILD_ARRANGEMENT_DESC
    public static final String NODE_CHILD_ARRANGEMENT_DEF = NODE_CHILD_ARRANGEMENT_CENTER_NODES;

    // OPTIONS FOR EDGE
    // options for parameter Edge Type
    public static final String EDGE_TYPE_DESC = "Edge Type";
    public static final String EDGE_TYPE_DIRECTED = "Directed";
    public static final String EDGE_TYPE_LOOP = "Loop";

    public static final String ENSURE_LABEL_INTERSPACE_DESC = "Ensure labels interspace";
    public static final Boolean ENSURE_LABEL_INTERSPACE_DEF = false;

    /**
     * Category names that group the parameters above.
     */
    public static final String GRAPH_CATEGORY_DESC = "GRAPH";
    public static final String NODE_CATEGORY_DESC = "NODE";
    public static final String EDGE_CATEGORY_DESC = "EDGE";
    public static final String EDGE_LABEL_CATEGORY_DESC = "LABEL";
    /**
     * Package-private, so only code in this package can use it.
     */
    static final MetricExpression DEFAULT_ZERO_LENGTH = new MetricExpression(0.0, 65536);
}
