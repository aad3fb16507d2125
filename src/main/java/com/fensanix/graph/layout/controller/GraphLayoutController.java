/*
 * Registers the energy, org chart, hierarchical, tree, default edge and circular engines, copies
 * named variant contexts from the base contexts and gives each variant its own attributes, so
 * callers choose a layout by one of the public names. The node context starts as None and the edge
 * context ends as the edge engine's name. Before a subgraph is laid out the graph position is
 * moved to the group's content origin and put back afterwards; after the layout the group's
 * geometry is adjusted with some events held back. The two setters push one distance into all four
 * hierarchical direction contexts.
 */
package com.fensanix.graph.layout.controller;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.EdgeLayout;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.circular.CircularLayout;
import com.fensanix.graph.layout.circular.CircularLayoutConstants;
import com.fensanix.graph.layout.edge.DefaultEdgeLayout;
import com.fensanix.graph.layout.edge.EdgeLayoutConstants;
import com.fensanix.graph.layout.energy.EnergyLayout;
import com.fensanix.graph.layout.hierarchical.HierarchicalLayout;
import com.fensanix.graph.layout.hierarchical.HierarchicalLayoutConstants;
import com.fensanix.graph.layout.orgchart.OrgChartLayout;
import com.fensanix.graph.layout.orgchart.OrgChartLayoutConstants;
import com.fensanix.graph.layout.tree.TreeLayout;
import com.fensanix.graph.layout.tree.TreeLayoutConstants;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualSubgraph;

/**
 * 
 * Controller for the layout engines. Keeps track of the properties of the layout engines, their layouting context, and
 * possibly their sub layout engines. Helps in selecting the proper layout engines and their contexts for certain whole-
 * and subgraphs.
 * 
 */
public class GraphLayoutController extends LayoutController {
	/**
	 * Context names for the org chart variants; init copies each from the "OrgChart" context and
	 * sets its node arrangement.
	 */
	public static final String OrgChartBalanceCentered = "OrgChart Balanced Center";

	public static final String OrgChartBalanceLeft = "OrgChart Balanced Left";

	public static final String OrgChartBalanceRight = "OrgChart Balanced Right";

	public static final String OrgChartListLeft = "OrgChart List Left";

	public static final String OrgChartListRight = "OrgChart List Right";

	public static final String OrgChartListDouble = "OrgChart List Double";

	/**
	 * Context names for the four hierarchical directions; each gets its own Direction and Layer
	 * Distance in init, and the distance setters below write to all four.
	 */
	public static final String HierarchicalToLeft = "Hierarchical right to left";

	public static final String HierarchicalToRight = "Hierarchical left to right";

	public static final String HierarchicalToTop = "Hierarchical bottom to top";

	public static final String HierarchicalToBottom = "Hierarchical top to bottom";

	/**
	 * Context names for the tree variants, told apart by the Style attribute set in init.
	 */
	public static final String TreePlan = "Tree Plain";

	public static final String TreeRadial = "Tree Radial";

	public static final String TreeLoop = "Tree Loop";

	public static final String TreeHV = "Tree HV";

	public static final String Energy = "Energy";

	/**
	 * Used in init as the context key for the circular engine's radius, distance, angle and
	 * distribution attributes.
	 */
	public static final String Circular = "Circular";

	/**
	 * Starting value of edgeLayoutContext and the source from which the other edge contexts are
	 * copied.
	 */
	public static final String DefaultLinkLayout = "Edge Layout";

	public static final String RightAngleLinkLayout = "Bunched-Orthogonal";

	public static final String BunchedLinkLayout = "Bunched-Smooth";

	public static final String SimpleLinkLayout = "Plain";

	/**
	 * Starting node context, so no node layout context is chosen until a caller sets one.
	 */
	public static final String None = "None";

	/**
	 * Passes true so the base class is asked to set up contexts.
	 */
	public GraphLayoutController() {
		this(true);
	}

	public GraphLayoutController(boolean initContext) {
		super(initContext);
	}
	
	/**
	 * Copy constructor used by deepCopy to give the new container this controller's settings.
	 */
	public GraphLayoutController(GraphLayoutController c, VisualGraphObjectContainer gobjc) {
		super(c, gobjc);
	}

	/**
	 * Order matters: each engine is registered and its base context added before
	 * duplicateLayoutContext copies from it, and the variant attributes are set only after the
	 * copies exist.
	 */
	protected void init() {

		this.nodeLayoutContext = None;
		this.edgeLayoutContext = DefaultLinkLayout;

		// init node layout
		NodeLayout nl = new EnergyLayout();
		registerLayout(nl);
		addLayoutContext(nl.getName(), nl.getName());

		nl = new OrgChartLayout();
		registerLayout(nl);
		addLayoutContext(nl.getName(), nl.getName());
		duplicateLayoutContext("OrgChart", OrgChartBalanceCentered);
		duplicateLayoutContext("OrgChart", OrgChartBalanceLeft);
		duplicateLayoutContext("OrgChart", OrgChartBalanceRight);
		duplicateLayoutContext("OrgChart", OrgChartListLeft);
		duplicateLayoutContext("OrgChart", OrgChartListRight);
		duplicateLayoutContext("OrgChart", OrgChartListDouble);

		nl = new HierarchicalLayout();
		registerLayout(nl);
		addLayoutContext(nl.getName(), nl.getName());
		duplicateLayoutContext("Hierarchical", HierarchicalToLeft);
		duplicateLayoutContext("Hierarchical", HierarchicalToRight);
		duplicateLayoutContext("Hierarchical", HierarchicalToTop);
		duplicateLayoutContext("Hierarchical", HierarchicalToBottom);

		nl = new TreeLayout();
		registerLayout(nl);
		addLayoutContext(nl.getName(), nl.getName());
		duplicateLayoutContext("Tree", TreeRadial);
		duplicateLayoutContext("Tree", TreePlan);
		duplicateLayoutContext("Tree", TreeLoop);
		duplicateLayoutContext("Tree", TreeHV);

		// init edge layout
		EdgeLayout el = new DefaultEdgeLayout();
		// register standard edge layout
		registerLayout(el);
		addLayoutContext(el.getName(), el.getName());
		// Replaces the DefaultLinkLayout name set above with the name the edge engine reports.
		edgeLayoutContext = el.getName();

		nl = new CircularLayout();
		registerLayout(nl);
		addLayoutContext(nl.getName(), nl.getName());

		// setup parameters for layout engines and contexts
		// OrgChart specific parameters
		setLayoutAttribute(OrgChartBalanceCentered, OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "Balanced center");
		// Each org chart variant differs from the others only in this arrangement text.
		setLayoutAttribute(OrgChartBalanceLeft, OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "Balanced left");
		setLayoutAttribute(OrgChartBalanceRight, OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "Balanced right");
		setLayoutAttribute(OrgChartListLeft, OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "List left");
		setLayoutAttribute(OrgChartListRight, OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "List right");
		setLayoutAttribute(OrgChartListDouble, OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "List double");

		// Tree specific parameters
		setLayoutAttribute(TreePlan, "Style", "Plain");
		setLayoutAttribute(TreePlan, "Layer Distance", TreeLayoutConstants.LAYER_DISTANCE_DEF);
		setLayoutAttribute(TreePlan, "Node Distance", TreeLayoutConstants.NODE_DISTANCE_DEF);
		setLayoutAttribute(TreeRadial, "Style", "Radial");
		setLayoutAttribute(TreeRadial, "Minimum Radius", TreeLayoutConstants.RADIUS_DEF);
		setLayoutAttribute(TreeLoop, "Style", "Loop");
		setLayoutAttribute(TreeHV, "Style", "HV");

		setLayoutAttribute(Circular, "Minimum Radius",
				CircularLayoutConstants.GRAPH_RADIUS_DEF);
		setLayoutAttribute(Circular, "Minimum Node Distance",
				CircularLayoutConstants.NODE_DISTANCE_DEF);
		// The two angle limits are stored as boxed Integer values.
		setLayoutAttribute(Circular, "Maximum Deviation Angle", new Integer(75));
		setLayoutAttribute(Circular, "Minimum Wedge Angle", new Integer(100));
		setLayoutAttribute(Circular, "Distribution", "Weighted");

		setLayoutAttribute(HierarchicalToLeft, "Direction",
				"Right to Left");
		setLayoutAttribute(HierarchicalToLeft, "Layer Distance",
				HierarchicalLayoutConstants.LAYER_DISTANCE_DEF);

		setLayoutAttribute(HierarchicalToRight, "Direction",
				"Left to Right");
		setLayoutAttribute(HierarchicalToRight, "Layer Distance",
				HierarchicalLayoutConstants.LAYER_DISTANCE_DEF);

		setLayoutAttribute(HierarchicalToTop, "Direction",
				"Bottom to Top");
		setLayoutAttribute(HierarchicalToTop, "Layer Distance",
				HierarchicalLayoutConstants.LAYER_DISTANCE_DEF);

		setLayoutAttribute(HierarchicalToBottom, "Direction",
				"Top to Bottom");
		setLayoutAttribute(HierarchicalToBottom, "Layer Distance",
				HierarchicalLayoutConstants.LAYER_DISTANCE_DEF);

		// init edge layout
		duplicateLayoutContext(DefaultLinkLayout, DefaultLinkLayout);
		// DefaultLinkLayout is configured before it is copied below, so the copies start from
		// these values and then override Style, sizes and distances.
		setLayoutAttribute(DefaultLinkLayout, "Path detecting", Boolean.TRUE);
		setLayoutAttribute(DefaultLinkLayout, "Style",
				"Arc");
		setLayoutAttribute(DefaultLinkLayout, "Avoid Overlaps", Boolean.TRUE);
		setLayoutAttribute(DefaultLinkLayout, "Edges Distance",
				EdgeLayoutConstants.EDGE_SEGMENT_DISTANCE_DEF);
		setLayoutAttribute(DefaultLinkLayout, "Bend rounding", Boolean.TRUE);
		setLayoutAttribute(DefaultLinkLayout, "Roundness",
				EdgeLayoutConstants.ROUNDING_VALUE_DEF);

		// Bunched edges use the "2 Sides" style with width twice the height and rounded bends.
		duplicateLayoutContext(DefaultLinkLayout, BunchedLinkLayout);
		setLayoutAttribute(BunchedLinkLayout, "Path detecting", Boolean.TRUE);
		setLayoutAttribute(BunchedLinkLayout, "Style",
				"2 Sides");
		setLayoutAttribute(BunchedLinkLayout, "Width", new MetricExpression(2.0,
				1));
		setLayoutAttribute(BunchedLinkLayout, "Height", new MetricExpression(1.0,
				1));
		setLayoutAttribute(BunchedLinkLayout, "Avoid Overlaps", Boolean.TRUE);
		setLayoutAttribute(BunchedLinkLayout, "Fork length", new MetricExpression(1.0,
				1));
		setLayoutAttribute(BunchedLinkLayout, "Edges Distance", new MetricExpression(1.2,
				1));
		setLayoutAttribute(BunchedLinkLayout, "Bend rounding", Boolean.TRUE);

		// The right-angle edges use square style with no bend rounding, and enable leveling and
		// auto placement.
		duplicateLayoutContext(DefaultLinkLayout, RightAngleLinkLayout);
		setLayoutAttribute(RightAngleLinkLayout, "Path detecting", Boolean.TRUE);
		setLayoutAttribute(RightAngleLinkLayout, "Style",
				"Square");
		setLayoutAttribute(RightAngleLinkLayout, "Width", new MetricExpression(1.7,
				1));
		setLayoutAttribute(RightAngleLinkLayout, "Height", new MetricExpression(1.0,
				1));
		setLayoutAttribute(RightAngleLinkLayout, "Avoid Overlaps", Boolean.TRUE);
		setLayoutAttribute(RightAngleLinkLayout, "Edges Distance", new MetricExpression(1.5,
				1));
		setLayoutAttribute(RightAngleLinkLayout, "Fork offset", new MetricExpression(.5,
				1));
		setLayoutAttribute(RightAngleLinkLayout, "Bend rounding", Boolean.FALSE);
		setLayoutAttribute(RightAngleLinkLayout, "Segment leveling", Boolean.TRUE);
		setLayoutAttribute(RightAngleLinkLayout, "Auto placement", Boolean.TRUE);

		// The plain style turns off overlap avoidance, rounding, leveling and auto placement,
		// keeping only path detection.
		duplicateLayoutContext(DefaultLinkLayout, SimpleLinkLayout);
		setLayoutAttribute(SimpleLinkLayout, "Path detecting", Boolean.TRUE);
		setLayoutAttribute(SimpleLinkLayout, "Style",
				"None");
		setLayoutAttribute(SimpleLinkLayout, "Avoid Overlaps", Boolean.FALSE);
		setLayoutAttribute(SimpleLinkLayout, "Bend rounding", Boolean.FALSE);
		setLayoutAttribute(SimpleLinkLayout, "Segment leveling", Boolean.FALSE);
		setLayoutAttribute(SimpleLinkLayout, "Auto placement", Boolean.FALSE);

		// Edge layout runs dynamically while node layout stays off, isolated nodes are skipped,
		// and each layout is animated.
		enableDynamicEdgeLayout(true);
		enableDynamicNodeLayout(false);
		// skip isolated nodes during layout
		setIgnoreIsolatedNodes(true);
		// do an animation for each layout
		enableAnimation(true);
		setAnimateDuration(1000);
	}

	public LayoutController deepCopy(VisualGraphObjectContainer newContainer) {
		return new GraphLayoutController(this, newContainer);
	}

	/**
	 * The group's event mask is saved, part of it switched off for adjustGeometry, and restored
	 * before the superclass hook runs, so that hook sees the events as before.
	 */
	protected void onEndVisualSubgraphLayout(VisualSubgraph vsg) {
		CompositeGroup g = vsg.getCompositeGroup();
		int mask = g.getEventMask();
		g.disableEvents(6144);
		g.adjustGeometry();
		g.enableEvents(mask);
		super.onEndVisualSubgraphLayout(vsg);
	}

	/**
	 * Lays the subgraph out relative to its group's content area and restores the controller's
	 * graph position, so other layouts keep the old origin.
	 */
	protected void onLayoutSubgraph(VisualSubgraph vsg) {
		CompositeGroup cg = vsg.getCompositeGroup();

		// get the coordinate system of the graph node
		CoordinateSystem cs = cg.getCoordinateSystem();
		int[] pos = getGraphPosition();
		// adjust positions of nodes to border
		int dx = 0, dy = 0;
		// With size adjustment 1 the scale minimum is added; example: a minimum of -3.6 rounds to
		// -4, and a left border of 5 gives x = 1.
		if (cg.getSizeAdjustment() == 1) {
			dx = (int)Math.round(cs.getScaleMinimum(0));
			dy = (int)Math.round(cs.getScaleMinimum(1));
		}
		setGraphPosition(dx + cg.getContentBorderLeft(), dy + cg.getContentBorderTop());
		// An empty subgraph skips the layout but still gets its old position back.
		if (vsg.getVisualNodeCount() > 0)
			super.onLayoutSubgraph(vsg);
		setGraphPosition(pos[0], pos[1]);
	}

	/**
	 * Sets the default distance of the nodes of the hierarchical node layout contexts.
	 * 
	 * @param defaultNodeDistance
	 */
	public void setDefaultNodeDistance(int defaultNodeDistance) {
		// The same converted value goes to every direction context; the base "Hierarchical"
		// context keeps its own value.
		setLayoutAttribute(HierarchicalToLeft, "Node Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultNodeDistance, 65536, 1));
		setLayoutAttribute(HierarchicalToRight, "Node Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultNodeDistance, 65536, 1));
		setLayoutAttribute(HierarchicalToTop, "Node Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultNodeDistance, 65536, 1));
		setLayoutAttribute(HierarchicalToBottom, "Node Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultNodeDistance, 65536, 1));
	}

	/**
	 * Sets the default distance of the layers of the hierarchical node layout contexts.
	 * 
	 * @param defaultLayerDistance
	 */
	public void setDefaultLayerDistance(int defaultLayerDistance) {
		// Same conversion as setDefaultNodeDistance, applied to Layer Distance, overwriting the
		// defaults from init in all four direction contexts.
		setLayoutAttribute(HierarchicalToLeft, "Layer Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultLayerDistance, 65536, 1));
		setLayoutAttribute(HierarchicalToRight, "Layer Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultLayerDistance, 65536, 1));
		setLayoutAttribute(HierarchicalToTop, "Layer Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultLayerDistance, 65536, 1));
		setLayoutAttribute(HierarchicalToBottom, "Layer Distance", Metric.SOLE_METRIC.convertMetricExpression(defaultLayerDistance, 65536, 1));
	}

}
