/*
 * Holds the attribute names used as keys when graph objects are written out, as string constants.
 * Some serializers write the same text as literals instead, for example "Rule", "Node" and "Edge"
 * in VisualGraphSerializer, so a rename here does not reach them.
 */
package com.fensanix.graph.defaultview;

public class VisualGraphObjectAttributes 
{
	/**
	 * Has a private constructor and only static constants, so it cannot be instantiated.
	 */
	private VisualGraphObjectAttributes() {
	}
	public static final String ATTRIBUTENAME_RULE = "Rule";
	public static final String ATTRIBUTENAME_EDGERULE = "Edge Rule";
	public static final String ATTRIBUTENAME_NODERULE = "Node Rule";
	public static final String ATTRIBUTENAME_LAYOUT = "Layout";
	public static final String ATTRIBUTENAME_PINNED = "Pinned";
	public static final String ATTRIBUTENAME_MODELEDGE = "ModelEdge";
	public static final String ATTRIBUTENAME_MODELNODE = "ModelNode";
	public static final String ATTRIBUTENAME_VIEWEDGE = "ViewEdge";
	public static final String ATTRIBUTENAME_VIEWNODE = "ViewNode";
	public static final String ATTRIBUTENAME_COMPOSITE = "Composite";
	public static final String ATTRIBUTENAME_VISUALEDGE = "VisualEdge";
	public static final String ATTRIBUTENAME_VISUALEDGENAME = "visualedgename";
	public static final String ATTRIBUTENAME_EDGENAME = "edgename";
	public static final String ATTRIBUTENAME_EDGE = "Edge";
	public static final String ATTRIBUTENAME_CUSTOMATTRIBUTES = "CustomAttributes";
	public static final String ATTRIBUTENAME_VISUALNODENAME = "visualnodename";
	public static final String ATTRIBUTENAME_VISUALNODE = "VisualNode";
	public static final String ATTRIBUTENAME_NODENAME = "nodename";
	public static final String ATTRIBUTENAME_NODE = "Node";
	public static final String ATTRIBUTENAME_VISUALSUBGRAPHNAME = "visualsubgraphname";
	public static final String ATTRIBUTENAME_VISUALSUBGRAPH = "VisualSubgraph";
	public static final String ATTRIBUTENAME_SUBGRAPHNAME = "subgraphname";
	public static final String ATTRIBUTENAME_SUBGRAPH = "Subgraph";
}
