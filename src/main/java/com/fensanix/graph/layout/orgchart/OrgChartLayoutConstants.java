/*
 * Holds the display labels and default values for the org chart layout's graph, node and edge
 * attributes, along with the layout name, the category names and the error text for a graph that
 * is not a tree. Every member is static, and the constructor has package access, so only classes
 * in this package can create an instance.
 */
package com.fensanix.graph.layout.orgchart;

import com.fensanix.generic.util.metric.MetricExpression;

public class OrgChartLayoutConstants {
    // name of the layout
    public static final String LAYOUT_NAME = "OrgChart";

    // layout attributes
    public static final String VERTICAL_DISTANCE_DESC = "Vertical Distance";
    /**
     * Each distance default is one object held in a static field, so every reader of the field
     * gets that same object; both are built from the same arguments.
     */
    public static final MetricExpression VERTICAL_DISTANCE_DEF = new MetricExpression(10.0, 1);
    public static final String HORIZONTAL_DISTANCE_DESC = "Horizontal Distance";
    public static final MetricExpression HORIZONTAL_DISTANCE_DEF = new MetricExpression(10.0, 1);
    public static String DEFAULT_NODE_ARRANGEMENT_DESC = "Default Node Arrangement";
    public static String DEFAULT_NODE_ARRANGEMENT_DEF = "";

    // node attributes
    public static final String NODE_PINNED_DESC = "Pinned";
    public static final String ARRANGEMENT_DESC = "Arrangement";
    public static final String CHILDREN_BALANCE_CENTER = "Balanced center";
    public static final String CHILDREN_BALANCE_LEFT = "Balanced left";
    public static final String CHILDREN_BALANCE_RIGHT = "Balanced right";
    public static final String CHILDREN_LIST_LEFT = "List left";
    public static final String CHILDREN_LIST_RIGHT = "List right";
    public static final String CHILDREN_LIST_DOUBLE = "List double";


    public static final String STAFF_ELEMENT = "Staff Element";
    public static final String COMPACT = "compact";
    public static final String FREE_NODE_PLACEMENT_DESC = "Free Node Placement";
    public static final boolean FREE_NODE_PLACEMENT_DEF = false;

    // edge attributes
    public static final String LINK_TYPE_DESC = "Edge Type";
    /**
     * These are the two values paired with the Edge Type label.
     */
    public static final String LINK_TYPE_CONNECTOR = "Connector";
    public static final String LINK_TYPE_ASSOCIATION = "Association";

    // attribute categories
    public static final String DESCRIPTION_GRAPH_CATEGORY = "GRAPH";
    /**
     * Category names here are upper case, unlike the longer category texts of the swimlane
     * constants.
     */
    public static final String DESCRIPTION_NODE_CATEGORY = "NODE";
    public static final String DESCRIPTION_EDGE_CATEGORY = "EDGE";

    public final static String ERROR_NO_TREE = "graph is not a tree!";



    // don´t instantiate this class
    OrgChartLayoutConstants() {

    }

}
