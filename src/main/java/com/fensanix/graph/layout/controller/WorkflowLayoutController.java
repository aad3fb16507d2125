/*
 * Sets up and runs a hierarchical node layout and a default edge layout for workflow graphs,
 * keeping each setting as a layout attribute under one of the two context names that init assigns.
 * Most settings have int, String and MetricExpression setters, plus getters that return a rounded
 * int or a copy of the stored expression. apply stamps the node layout context onto the nodes,
 * records the centers of all nested subgraphs, runs the base layout and, if rootFixed is set,
 * moves everything so the first node with no inbound edges lands at its own negated location. The
 * two subgraph hooks use the registered branch and sequence descriptions and the recorded centers
 * to tighten spacing, re-place start and stop nodes, and keep each subgraph where it was.
 * subgraphCenters is filled before the base layout runs and cleared after it.
 */
package com.fensanix.graph.layout.controller;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graph.layout.EdgeLayout;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.edge.DefaultEdgeLayout;
import com.fensanix.graph.layout.hierarchical.HierarchicalLayout;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowLayoutController extends GraphLayoutController {

	/**
	 * Edge type codes; isLoop and setLoop work with the attribute strings "Loop" and "Directed"
	 * rather than these ints.
	 */
	public static final int LINK_DIRECTED = 0;
	public static final int LINK_LOOP = 1;

	/**
	 * Direction codes 0 to 3, which getDirection and setDirection map to and from the "Direction"
	 * attribute strings.
	 */
	public static final int RightToLeft = 0;
	public static final int LeftToRight = 1;
	public static final int BottomToTop = 2;
	public static final int TopToBottom = 3;

	/**
	 * Describes a named workflow subgraph: the labels of its start and stop nodes and the node
	 * count at which it counts as empty. The spacing and fitting steps act on a subgraph only when
	 * its node count equals this emptyNodeCount.
	 */
	private static class CommonInfo {

		public final String name;
		public final String nameStartNode;
		public final String nameStopNode;
		public final int emptyNodeCount;

		public CommonInfo(String name, String startNode, String stopNode,
				int emptyNodeCount) {
			this.name = name;
			nameStartNode = startNode;
			nameStopNode = stopNode;
			this.emptyNodeCount = emptyNodeCount;
		}
	}

	/**
	 * Stored under the key "parent.name" by registerBranch; findBranchInfo builds the same key
	 * from the parent subgraph's label and the subgraph's own label.
	 */
	public static class BranchInfo extends CommonInfo {

		public final String nameParent;

		public BranchInfo(String parent, String name, String startNode,
				String stopNode, int emptyNodeCount) {
			super(name, startNode, stopNode, emptyNodeCount);
			nameParent = parent;
		}
	}

	/**
	 * Stored and looked up by name alone, which is matched against the subgraph's own label.
	 */
	public static class SequenceInfo extends CommonInfo {

		public SequenceInfo(String name, String startNode, String stopNode,
				int emptyNodeCount) {
			super(name, startNode, stopNode, emptyNodeCount);
		}
	};

	/**
	 * Kept in a field, not as a layout attribute, and stays null until one of its setters runs.
	 * adjustSubgraphSpacing subtracts it from the layer distance.
	 */
	private MetricExpression layerDistanceFirstLast;
	/**
	 * Maps a subgraph's unique ID, boxed as a Long, to the center of its bounding box as recorded
	 * at the start of apply. onEndVisualSubgraphLayout reads it, and apply clears it after the
	 * layout.
	 */
	private HashMap subgraphCenters = new HashMap();

	/**
	 * Registered BranchInfo objects keyed by "parentName.branchName".
	 */
	private final Map branches = new HashMap();
	/**
	 * Registered SequenceInfo objects keyed by sequence name.
	 */
	private final Map sequences = new HashMap();

	/**
	 * When true, onLayoutSubgraph sorts child nodes along the opposite axis to the one the current
	 * orientation would choose.
	 */
	private boolean justSwitched;

	/**
	 * When true, apply moves the finished layout so that it is anchored on the first root node.
	 */
	private boolean rootFixed = false;

	protected void init() {
		// The context names must be set before anything else here, because every setter and the
		// registration below address attributes through them.
		nodeLayoutContext = "_WorkflowLayout";
		edgeLayoutContext = "_EdgeLayout";
		// install the hierarchical node layout
		NodeLayout nodeLayout = new HierarchicalLayout();
		// Each layout is registered first and then bound to its context name, so the attribute
		// calls further down can find it.
		super.registerLayout(nodeLayout);
		super.addLayoutContext(nodeLayout.getName(), nodeLayoutContext);

		EdgeLayout edgeLayout = new DefaultEdgeLayout();
		super.registerLayout(edgeLayout);
		super.addLayoutContext(edgeLayout.getName(), edgeLayoutContext);

		// default node distance
		setNodeDistance((int) Math.round(Metric.SOLE_METRIC
				.convertMetricExpressionValue(7.5, 1,
						65536)));
		// default layer distance
		setLayerDistance((int) Math.round(Metric.SOLE_METRIC
				.convertMetricExpressionValue(18.75, 1,
						65536)));
		// deactivate forks
		setEdgeForkLength(0);
		// Fork length and offset are both zero, so no edge forks are drawn.
		setEdgeForkOffset(0);
		// set roundness
		setEdgeBendRounding((int) Math.round(Metric.SOLE_METRIC
				.convertMetricExpressionValue(1.0, 1,
						65536)));
		// set parallel edge distance
		setParallelEdgeDistance((int) Math.round(Metric.SOLE_METRIC
				.convertMetricExpressionValue(0.95, 1,
						65536)));
		// deactivate ensure labels interspace
		setLayoutAttribute(nodeLayoutContext, "Ensure labels interspace",
				Boolean.FALSE);
		// enable edge route keeping
		getLayoutService().setAttribute("keepEdgeRoute",
				Boolean.TRUE);
		// by default we layout the workflow with a horizontal orientation
		setVertical(false);
		// we want automatic reprocessing
		enableDynamicEdgeLayout(true);
		// Dynamic layout is enabled last, after every default above has been written.
		enableDynamicNodeLayout(true);
	}

	/**
	 * Returns false only for the two horizontal direction strings. A missing attribute or any
	 * other value counts as vertical, while getDirection reports LeftToRight for a missing
	 * attribute.
	 */
	public boolean isVertical() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(nodeLayoutContext,
				"Direction")) != null)) {
			String value = obtainedValue.toString();
			if (value.equals("Left to Right") || value.equals("Right to Left")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Chooses only "Top to Bottom" or "Left to Right"; the reversed directions can be set only
	 * through setDirection.
	 */
	public void setVertical(boolean value) {
		if (value) {
			super.setLayoutAttribute(nodeLayoutContext, "Direction",
					"Top to Bottom");
		}
		else {
			super.setLayoutAttribute(nodeLayoutContext, "Direction",
					"Left to Right");
		}
	}

	/**
	 * Stores the flag as a Boolean under "Adjust to port" in the node layout context.
	 */
	public void centerToPort(boolean value) {
		super.setLayoutAttribute(nodeLayoutContext, "Adjust to port", value ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Returns false when the attribute is absent; otherwise the stored value must be a Boolean,
	 * because it is cast before being read.
	 */
	public boolean isCenteredToPort() {
		Object obtainedValue;
		Boolean b;
		if (((obtainedValue = super.getLayoutAttribute(nodeLayoutContext,
				"Adjust to port")) != null)
				&& (b = (Boolean) obtainedValue).booleanValue()) {
			return true;
		}
		return false;
	}

	/**
	 * Same pattern as the other int getters: reads the stored MetricExpression, converts its value
	 * with the fixed arguments shown, rounds to an int, and returns 0 when nothing is stored.
	 */
	public int getEdgeForkLength() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Fork length")) != null)) {
			return (int) Math.round(Metric.SOLE_METRIC
					.convertMetricExpressionValue((MetricExpression) obtainedValue,
							65536));
		}
		return 0;
	}

	/**
	 * Returns deepCopy() of the stored expression rather than the stored object itself, or null
	 * when the attribute is unset.
	 */
	public MetricExpression getEdgeForkLengthExpression() {
		Object obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Fork length");
		MetricExpression result = null;
		if (obtainedValue != null) {
			result = ((MetricExpression) obtainedValue).deepCopy();
		}
		return result;
	}

	/**
	 * Wraps the int in a MetricExpression, passing the factor arguments in the reverse order from
	 * the one the getters use when they read it back.
	 */
	public void setEdgeForkLength(int value) {
		super.setLayoutAttribute(edgeLayoutContext, "Fork length",
				Metric.SOLE_METRIC.convertMetricExpression(value,
						65536, 1));
	}

	/**
	 * Rejects null with InvalidArgumentException. A parse failure throws before the attribute is
	 * touched, so the old value stays. The freshly parsed expression is stored without copying.
	 */
	public void setEdgeForkLength(String str)
			throws MetricExpressionParserException {
		if (str == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		MetricExpression expr = MetricExpressionParser.parse(str);
		super.setLayoutAttribute(edgeLayoutContext, "Fork length", expr);
	}

	/**
	 * Stores deepCopy() of the argument, not the caller's own object.
	 */
	public void setEdgeForkLength(MetricExpression expr) {
		if (expr == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		super.setLayoutAttribute(edgeLayoutContext, "Fork length",
				expr.deepCopy());
	}

	/**
	 * Reads "Fork offset" from the edge context; returns 0 when unset.
	 */
	public int getEdgeForkOffset() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Fork offset")) != null)) {
			return (int) Math.round(Metric.SOLE_METRIC
					.convertMetricExpressionValue((MetricExpression) obtainedValue,
							65536));
		}
		return 0;
	}

	public MetricExpression getEdgeForkOffsetExpression() {
		Object obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Fork offset");
		MetricExpression result = null;
		if (obtainedValue != null) {
			result = ((MetricExpression) obtainedValue).deepCopy();
		}
		return result;
	}

	/**
	 * Stored only in the edge layout context, like the fork length.
	 */
	public void setEdgeForkOffset(int value) {
		super.setLayoutAttribute(edgeLayoutContext, "Fork offset",
				Metric.SOLE_METRIC.convertMetricExpression(value,
						65536, 1));
	}

	public void setEdgeForkOffset(String str)
			throws MetricExpressionParserException {
		if (str == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		MetricExpression expr = MetricExpressionParser.parse(str);
		super.setLayoutAttribute(edgeLayoutContext, "Fork offset", expr);
	}

	public void setEdgeForkOffset(MetricExpression expr) {
		if (expr == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		super.setLayoutAttribute(edgeLayoutContext, "Fork offset",
				expr.deepCopy());
	}

	/**
	 * Reads only the edge context copy, although every setter writes both contexts.
	 */
	public int getParallelEdgeDistance() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Edges Distance")) != null)) {
			return (int) Math.round(Metric.SOLE_METRIC
					.convertMetricExpressionValue((MetricExpression) obtainedValue,
							65536));
		}
		return 0;
	}

	public MetricExpression getParallelEdgeDistanceExpression() {
		Object obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Edges Distance");
		MetricExpression result = null;
		if (obtainedValue != null) {
			result = ((MetricExpression) obtainedValue).deepCopy();
		}
		return result;
	}

	/**
	 * Writes the same distance to both the node and the edge layout contexts, so both layouts see
	 * one value.
	 */
	public void setParallelEdgeDistance(int value) {
		super.setLayoutAttribute(nodeLayoutContext, "Edges Distance",
				Metric.SOLE_METRIC.convertMetricExpression(value,
						65536, 1));
		super.setLayoutAttribute(edgeLayoutContext, "Edges Distance",
				Metric.SOLE_METRIC.convertMetricExpression(value,
						65536, 1));
	}

	public void setParallelEdgeDistance(String str)
			throws MetricExpressionParserException {
		if (str == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		MetricExpression expr = MetricExpressionParser.parse(str);
		super.setLayoutAttribute(nodeLayoutContext, "Edges Distance", expr);
		// The edge context gets deepCopy() of the parsed expression, so the two contexts do not
		// hold the same object.
		super.setLayoutAttribute(edgeLayoutContext, "Edges Distance", expr
				.deepCopy());
	}

	public void setParallelEdgeDistance(MetricExpression expr) {
		if (expr == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		super.setLayoutAttribute(nodeLayoutContext, "Edges Distance", expr
				.deepCopy());
		super.setLayoutAttribute(edgeLayoutContext, "Edges Distance", expr
				.deepCopy());
	}

	/**
	 * Returns the "Roundness" value; the separate "Bend rounding" flag is not consulted.
	 */
	public int getEdgeBendRounding() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Roundness")) != null)) {
			return (int) Math.round(Metric.SOLE_METRIC
					.convertMetricExpressionValue((MetricExpression) obtainedValue,
							65536));
		}
		return 0;
	}

	public MetricExpression getEdgeBendRoundingExpression() {
		Object obtainedValue = super.getLayoutAttribute(edgeLayoutContext,
				"Roundness");
		MetricExpression result = null;
		if (obtainedValue != null) {
			result = ((MetricExpression) obtainedValue).deepCopy();
		}
		return result;
	}

	/**
	 * "Bend rounding" is switched on only for a positive value; 0 or a negative value stores
	 * Boolean.FALSE, while the roundness amount is still stored.
	 */
	public void setEdgeBendRounding(int value) {
		super.setLayoutAttribute(edgeLayoutContext, "Bend rounding", value > 0 ? Boolean.TRUE : Boolean.FALSE);
		super.setLayoutAttribute(edgeLayoutContext, "Roundness",
				Metric.SOLE_METRIC.convertMetricExpression(value,
						65536, 1));
	}

	public void setEdgeBendRounding(String str)
			throws MetricExpressionParserException {
		if (str == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		MetricExpression expr = MetricExpressionParser.parse(str);
		// The flag is decided by the parsed expression's raw value field, not by a converted
		// value.
		super.setLayoutAttribute(edgeLayoutContext, "Bend rounding", expr.value > 0 ? Boolean.TRUE : Boolean.FALSE);
		super.setLayoutAttribute(edgeLayoutContext, "Roundness", expr.deepCopy());
	}

	public void setEdgeBendRounding(MetricExpression expr) {
		if (expr == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		super.setLayoutAttribute(edgeLayoutContext, "Bend rounding", expr.value > 0 ? Boolean.TRUE : Boolean.FALSE);
		super.setLayoutAttribute(edgeLayoutContext, "Roundness", expr
				.deepCopy());
	}

	/**
	 * Reads "Node Distance" from the node context; returns 0 when unset.
	 */
	public int getNodeDistance() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(nodeLayoutContext,
				"Node Distance")) != null)) {
			return (int) Math.round(Metric.SOLE_METRIC
					.convertMetricExpressionValue((MetricExpression) obtainedValue,
							65536));
		}
		return 0;
	}

	public MetricExpression getNodeDistanceExpression() {
		Object obtainedValue = super.getLayoutAttribute(nodeLayoutContext,
				"Node Distance");
		MetricExpression result = null;
		if (obtainedValue != null) {
			result = ((MetricExpression) obtainedValue).deepCopy();
		}
		return result;
	}

	/**
	 * Same wrapping as the other int setters, stored in the node layout context.
	 */
	public void setNodeDistance(int value) {
		super.setLayoutAttribute(nodeLayoutContext, "Node Distance",
				Metric.SOLE_METRIC.convertMetricExpression(value,
						65536, 1));
	}

	public void setNodeDistance(String str)
			throws MetricExpressionParserException {
		if (str == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		MetricExpression expr = MetricExpressionParser.parse(str);
		super.setLayoutAttribute(nodeLayoutContext, "Node Distance", expr);
	}

	public void setNodeDistance(MetricExpression expr) {
		if (expr == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		super.setLayoutAttribute(nodeLayoutContext, "Node Distance", expr
				.deepCopy());
	}

	/**
	 * Reads the field instead of a layout attribute; returns 0 while it is null.
	 */
	public int getLayerDistanceFirstLast() {
		if (layerDistanceFirstLast != null) {
			return (int) Math.round(Metric.SOLE_METRIC
					.convertMetricExpressionValue(layerDistanceFirstLast,
							65536));
		}
		return 0;
	}

	public MetricExpression getLayerDistanceFirstLastExpression() {
		MetricExpression result = null;
		if (layerDistanceFirstLast != null) {
			result = layerDistanceFirstLast.deepCopy();
		}
		return result;
	}

	/**
	 * Replaces the field outright; no layout attribute is written.
	 */
	public void setLayerDistanceFirstLast(int value) {
		layerDistanceFirstLast = Metric.SOLE_METRIC.convertMetricExpression(
				value, 65536, 1);
	}

	public void setLayerDistanceFirstLast(String str)
			throws MetricExpressionParserException {
		if (str == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		layerDistanceFirstLast = MetricExpressionParser.parse(str);
	}

	public void setLayerDistanceFirstLast(MetricExpression expr) {
		if (expr == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		layerDistanceFirstLast = expr.deepCopy();
	}

	/**
	 * Reads "Layer Distance" from the node context; returns 0 when unset.
	 */
	public int getLayerDistance() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(nodeLayoutContext,
				"Layer Distance")) != null)) {
			return (int) Math.round(Metric.SOLE_METRIC
					.convertMetricExpressionValue((MetricExpression) obtainedValue,
							65536));
		}
		return 0;
	}

	public MetricExpression getLayerDistanceExpression() {
		Object obtainedValue = super.getLayoutAttribute(nodeLayoutContext,
				"Layer Distance");
		MetricExpression result = null;
		if (obtainedValue != null) {
			result = ((MetricExpression) obtainedValue).deepCopy();
		}
		return result;
	}

	/**
	 * Stored in the node layout context, where adjustSubgraphSpacing later reads it through
	 * getLayerDistanceExpression.
	 */
	public void setLayerDistance(int value) {
		super.setLayoutAttribute(nodeLayoutContext, "Layer Distance",
				Metric.SOLE_METRIC.convertMetricExpression(value,
						65536, 1));
	}

	public void setLayerDistance(String str)
			throws MetricExpressionParserException {
		if (str == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		MetricExpression expr = MetricExpressionParser.parse(str);
		super.setLayoutAttribute(nodeLayoutContext, "Layer Distance", expr);
	}

	public void setLayerDistance(MetricExpression expr) {
		if (expr == null) {
			throw new InvalidArgumentException("given value must not null");
		}
		super.setLayoutAttribute(nodeLayoutContext, "Layer Distance", expr
				.deepCopy());
	}

	/**
	 * Uses the node's own attribute set, or else the default node set for this context; returns
	 * silently when neither exists. Writes "Order" and then hands the set back to the node. If the
	 * value is rejected, the exception is swallowed and the node is left unchanged.
	 */
	public void setNodeOrder(VisualNode node, int value) {
		try {
			AttributeSet nodeLayoutAttributeSet = node
					.getLayoutAttributeSet();
			if (nodeLayoutAttributeSet == null) {
				nodeLayoutAttributeSet = super.getNodeDefaultLayoutAttributes(nodeLayoutContext);
			}
			if (nodeLayoutAttributeSet == null) {
				return;
			}
			Attribute rankAtt = nodeLayoutAttributeSet.get("Order");
			rankAtt.setValue(new Integer(value));
			node.setLayoutAttributes(nodeLayoutAttributeSet);
		}
		catch (IllegalValueException ive) {
			// ignored
		}
		catch (ConstraintViolationException ive) {
			// ignored
		}
	}

	/**
	 * Codes 0 to 3 become names, so 2 becomes "Head" and 3 becomes "Tail". Any other code is
	 * passed as an Integer, and if the attribute rejects it, the exception is swallowed.
	 */
	public void setChildrenAlignment(VisualNode node, int alignment) {
		try {
			AttributeSet nodeLayoutAttributeSet = node
					.getLayoutAttributeSet();
			if (nodeLayoutAttributeSet == null) {
				nodeLayoutAttributeSet = super.getNodeDefaultLayoutAttributes(nodeLayoutContext);
			}
			if (nodeLayoutAttributeSet == null) {
				return;
			}
			Attribute rankAtt = nodeLayoutAttributeSet.get("Children Position");
			rankAtt.setValue(alignment >= 0 && alignment <= 3 ? new String[] {
					"CenterNodes", "CenterPorts", "Head", "Tail" }[alignment] : new Integer(alignment));
			node.setLayoutAttributes(nodeLayoutAttributeSet);
		}
		catch (IllegalValueException ive) {
			// ignored
		}
		catch (ConstraintViolationException ive) {
			// ignored
		}
	}

	/**
	 * Maps the stored string back to a code; a missing or unrecognised string yields LeftToRight.
	 */
	public int getDirection() {
		Object obtainedValue;
		if (((obtainedValue = super.getLayoutAttribute(nodeLayoutContext,
				"Direction")) != null)) {
			String value = obtainedValue.toString();
			if (value.equals("Left to Right")) {
				return LeftToRight;
			}
			else if (value.equals("Top to Bottom")) {
				return TopToBottom;
			}
			else if (value.equals("Bottom to Top")) {
				return BottomToTop;
			}
			else if (value.equals("Right to Left")) {
				return RightToLeft;
			}
		}
		return LeftToRight;
	}

	/**
	 * Unknown codes keep the initial "Left to Right", so every call writes some valid direction.
	 */
	public void setDirection(int direction) {
		String dir = "Left to Right";
		switch (direction) {
			case BottomToTop: {
				dir = "Bottom to Top";
				break;
			}
			case TopToBottom: {
				dir = "Top to Bottom";
				break;
			}
			case RightToLeft: {
				dir = "Right to Left";
				break;
			}
			case LeftToRight: {
				// Already set.
				break;
			}
		}
		super.setLayoutAttribute(nodeLayoutContext, "Direction", dir);
	}

	/**
	 * Check if given edge type is a LOOP
	 *
	 * @param edge edge to check
	 * @return boolean TRUE if is LOOP
	 */
	public boolean isLoop(LayoutableEdge edge) {
		// Returns false when the edge has no attribute set, no "Edge Type" attribute or a null
		// value; otherwise it compares the value's string form with "Loop".
		AttributeSet set = edge.getLayoutAttributeSet();
		if (set != null) {
			Attribute type = set.get("Edge Type");
			if (type != null) {
				Object value = type.getValue();
				if (value != null) {
					return value.toString().equals("Loop");
				}
			}
		}
		return false;
	}

	/**
	 * The default edge attribute set is fetched with the node layout context name.
	 */
	public void setLoop(LayoutableEdge edge, boolean value) {
		try {
			AttributeSet nodeLayoutAttributeSet = edge
					.getLayoutAttributeSet();
			if (nodeLayoutAttributeSet == null) {
				nodeLayoutAttributeSet = super.getEdgeDefaultLayoutAttributes(nodeLayoutContext);
				// A default set is attached to the edge before it is edited, and it is attached
				// again after the change below.
				edge.setLayoutAttributes(nodeLayoutAttributeSet);
			}

			Attribute rankAtt = nodeLayoutAttributeSet.get("Edge Type");
			// Creates a missing "Edge Type" attribute with the value "Directed" and adds it to the
			// set. A failure while creating it is only printed.
			if (rankAtt == null) {
				AttributeFactory factory = AttributeFactory.newInstance();
				try {
					rankAtt = factory.newAttribute("Edge Type", "Directed");
					nodeLayoutAttributeSet.add(rankAtt);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (value) {
				rankAtt.setValue("Loop");
			}
			else {
				rankAtt.setValue("Directed");
			}
			edge.setLayoutAttributes(nodeLayoutAttributeSet);
		}
		catch (IllegalValueException ive) {
			// ignored
		}
		catch (ConstraintViolationException ive) {
			// ignored
		}
	}

	/**
	 * Takes effect the next time onLayoutSubgraph runs.
	 */
	public void setJustSwitched(boolean value) {
		justSwitched = value;
	}

	public boolean isRootFixed() {
		return rootFixed;
	}

	public void setRootFixed(boolean rootFixed) {
		this.rootFixed = rootFixed;
	}

	/**
	 * The order matters: contexts are stamped first, centers are recorded before the base layout
	 * moves anything, and the anchoring shift runs after it. The result is whatever super.apply
	 * returned.
	 */
	public boolean apply() {
		{
			// Stamps the node layout context on each top-level node and, recursively, on
			// descendants that still carry it.
			Iterator it = getVisualGraphObjectContainer().getVisualNodes();
			while (it.hasNext()) {
				VisualNode child = (VisualNode) it.next();
				applyNodeLayoutContext(child, nodeLayoutContext);
			}
		}

		journalStartLayout();
		// Must run before super.apply, because the base layout moves the subgraphs whose old
		// centers are stored here.
		recordSubgraphCenters(getVisualGraphObjectContainer());

		boolean res = super.apply(false);
		if (rootFixed) {
			Coordinate cp = findRootNodeLocation();
			if (cp != null) {
				// The shift is skipped when the root is already at (0,0). For a root at (40,25),
				// every top-level node moves by (-40,-25).
				if (cp.components[0] != 0 || cp.components[1] != 0) {
					shiftNodes(getVisualGraphObjectContainer(), cp.components[0], cp.components[1]);
				}
			}
			// Edges are laid out again after the nodes have moved.
			applyEdgeLayout(false);
		}
		// Cleared so that centers from this run do not apply to the next one.
		subgraphCenters.clear();
		journalStopLayout();
		return res;
	}

	/**
	 * Depth-first walk that records each nested subgraph's bounding box center under its unique
	 * ID. Plain nodes are skipped, and a null container ends the recursion.
	 */
	private final void recordSubgraphCenters(VisualGraphObjectContainer vgoc) {
		if (vgoc != null) {
			Iterator it = vgoc.getVisualNodes();
			while (it.hasNext()) {
				VisualNode gnch = (VisualNode) it.next();
				if (gnch instanceof VisualSubgraph) {
					subgraphCenters.put(new Long(gnch.getUniqueID()), gnch
							.getComposite().getBoundingBox().getCenter());
					recordSubgraphCenters((VisualSubgraph) gnch);
				}
			}
		}
	}

	/**
	 * Spacing is tightened before the base handling and start and stop nodes are fitted after it.
	 * The subgraph is then re-placed on its recorded center. With a center of (200,100) and an
	 * 80x40 box, that is layout(160,80,240,120).
	 */
	protected void onEndVisualSubgraphLayout(VisualSubgraph vg) {
		final BranchInfo binfo = findBranchInfo(vg);
		final SequenceInfo sinfo = findSequenceInfo(vg);
		adjustSubgraphSpacing(vg, binfo, sinfo);
		super.onEndVisualSubgraphLayout(vg);
		fitSubgraphExtensions(vg, binfo, sinfo);
		Coordinate oldcent;
		if ((oldcent = (Coordinate) subgraphCenters.get(new Long(vg.getUniqueID()))) != null) {
			// keep old center if possible
			int width;
			int height;
			Boundary bnds = vg.getBoundingBox();
			width = bnds.getWidth();
			height = bnds.getHeight();
			// Integer division makes the box keep its exact width: for a width of 81, left is
			// center minus 40 and right is left plus 81.
			vg.layout(oldcent.getX() - width / 2, oldcent.getY() - height / 2,
					oldcent.getX() - width / 2 + width, oldcent.getY()
							- height / 2 + height);
		}
	}

	/**
	 * Orders the subgraph's children before handing them to apply. A vertical layout sorts them by
	 * x and a horizontal one by y, and justSwitched swaps this choice. Edges are appended after
	 * all nodes.
	 */
	protected void onLayoutSubgraph(VisualSubgraph vg) {
		final List cnch = new ArrayList();
		final List mnch = new ArrayList(vg.getVisualNodesCollection());
		if (isVertical() ^ justSwitched) {
			VisualOperations.xSortedVGOs(mnch);
		}
		else {
			VisualOperations.ySortedVGOs(mnch);
		}
		cnch.addAll(new CombinedCollection(mnch, vg
				.getVisualEdgesCollection()));
		apply(cnch, getNodeLayoutContext(), getEdgeLayoutContext(), false);
		final boolean error = super.error();
		if (error) {

		}
	}

	/**
	 * Returns a plain GraphLayoutController built from this controller and the given container.
	 */
	public LayoutController deepCopy(VisualGraphObjectContainer vgoc) {
		return new GraphLayoutController(this, vgoc);
	}

	/**
	 * Returns the location of the first top-level node, in iteration order, with an empty inbound
	 * edge list. Returns null when every node has an inbound edge, and apply then does no shift.
	 */
	private Coordinate findRootNodeLocation() {
		Iterator it = visualGraphObjectContainer.getVisualNodes();
		while (it.hasNext()) {
			VisualNode vn = (VisualNode) it.next();
			List inbound = vn.getNode().getInboundEdges();
			if (inbound.size() == 0) {
				return vn.getLocation();
			}
		}
		return null;
	}

	/**
	 * Moves each top-level node's box by (-dx, -dy) and keeps its width and height.
	 */
	private void shiftNodes(VisualGraphObjectContainer vgoc, int dx, int dy) {
		Iterator it = vgoc.getVisualNodes();
		while (it.hasNext()) {
			VisualNode vn = (VisualNode) it.next();
			Boundary b = vn.getBoundingBox();
			int x = - dx + b.left;
			int y = - dy + b.top;
			vn.layout(x, y, x + b.getWidth(), y + b.getHeight());
		}
	}

	/**
	 * Sets the context on the node. Inside a subgraph it recurses only into children whose current
	 * context is the very same String object as the field, so children with another context are
	 * left alone along with their descendants.
	 */
	private final void applyNodeLayoutContext(VisualNode gn, String nlc) {
		gn.setNodeLayoutContext(nlc);
		if (gn instanceof VisualSubgraph) {
			Iterator gnchs = ((VisualSubgraph) gn).getVisualNodes();
			while (gnchs.hasNext()) {
				VisualNode gnch = (VisualNode) gnchs.next();
				if (gnch.getNodeLayoutContext() == nodeLayoutContext) {
					gnch.setNodeLayoutContext(nlc);
					applyNodeLayoutContext(gnch, nlc);
				}
			}
		}
	}

	private final void adjustSubgraphSpacing(VisualSubgraph vg,
			BranchInfo binfo, SequenceInfo sinfo) {
		// The step runs only when at least one description is found and each description found has
		// an emptyNodeCount equal to the subgraph's node count. The branch description is
		// preferred for the stop node label.
		final int contentsSize = vg.getVisualNodeCount();
		if (((binfo != null) || (sinfo != null))
				&& ((binfo == null) || (contentsSize == binfo.emptyNodeCount))
				&& ((sinfo == null) || (contentsSize == sinfo.emptyNodeCount))) {
			final CommonInfo szeinfo = (binfo != null) ? binfo : sinfo;
			// The shift amount is the layer distance minus the first/last distance, each
			// converted, with the difference rounded.
			final int spc = (int) Math
					.round((Metric.SOLE_METRIC.convertMetricExpressionValue(
							getLayerDistanceExpression(), 65536) - Metric.SOLE_METRIC.convertMetricExpressionValue(
							getLayerDistanceFirstLastExpression(),
							65536)));
			List restnch = new ArrayList(contentsSize);
			Iterator it = vg.getVisualNodes();
			while (it.hasNext()) {
				restnch.add(it.next());
			}
			// Horizontal layouts sort the children by x and vertical ones by y, so index 0 is the
			// first node along the flow, and it never moves.
			if (!isVertical()) {
				VisualOperations.xSortedVGOs(restnch);
				for (int i = 1; i < contentsSize; ++i) {
					VisualNode nnch = (VisualNode) restnch.get(i);
					Boundary nb = nnch.getComposite().getBoundingBox();
					// Middle nodes all shift back by spc. The last node shifts by twice spc only
					// if it carries the stop node label. With start, task and stop and spc 20,
					// task moves by -20 and stop by -40.
					if (i < contentsSize - 1) {
						nb.left -= spc;
						nb.right -= spc;
					}
					else if (nnch.getNode().getLabel().equals(
							szeinfo.nameStopNode)) {
						nb.left -= spc * 2;
						nb.right -= spc * 2;
					}
					else {
						nb.left -= spc;
						nb.right -= spc;
					}
					nnch.getComposite().layout(nb.left, nb.top, nb.right,
							nb.bottom);
					// Edges attached to the node are adjusted after each individual move.
					nnch.adjustEdges();
				}
			}
			else {
				VisualOperations.ySortedVGOs(restnch);
				for (int i = 1; i < contentsSize; ++i) {
					VisualNode nnch = (VisualNode) restnch.get(i);
					Boundary nb = nnch.getComposite().getBoundingBox();
					if (i < contentsSize - 1) {
						nb.top -= spc;
						nb.bottom -= spc;
					}
					else if (nnch.getNode().getLabel().equals(
							szeinfo.nameStopNode)) {
						nb.top -= spc * 2;
						nb.bottom -= spc * 2;
					}
					else {
						nb.top -= spc;
						nb.bottom -= spc;
					}
					nnch.getComposite().layout(nb.left, nb.top, nb.right,
							nb.bottom);
					nnch.adjustEdges();
				}
			}
		}
	}

	private final void fitSubgraphExtensions(VisualSubgraph vg,
			BranchInfo binfo, SequenceInfo sinfo) {
		// Uses the same gate as adjustSubgraphSpacing. It fits only the start and stop nodes, and
		// only when the children's extent is smaller than the group's minimum size.
		final int contentsSize = vg.getVisualNodeCount();
		if (((binfo != null) || (sinfo != null))
				&& ((binfo == null) || (contentsSize == binfo.emptyNodeCount))
				&& ((sinfo == null) || (contentsSize == sinfo.emptyNodeCount))) {
			final CommonInfo szeinfo = (binfo != null) ? binfo : sinfo;
			CompositeGroup cg = vg.getCompositeGroup();
			final CoordinateSystem cs = cg.getCoordinateSystem();
			// Starts inverted, with the minimum corner at the scale maximum and the maximum corner
			// at the scale minimum, so the first child's edges replace both corners.
			Boundary contentsBounds = new Boundary((int) Math.round(cs
					.getScaleMaximum(0)), (int) Math
					.round(cs.getScaleMaximum(1)),
					(int) Math.round(cs
							.getScaleMinimum(0)),
					(int) Math.round(cs
							.getScaleMinimum(1)));
			BaseCompositeIterator mcgchs = cg.getCompositeIterator();
			while (mcgchs.hasNext()) {
				BaseComposite mcgch = mcgchs.next();
				// Line composites are left out, so only node shapes count towards the extent.
				if (!(mcgch instanceof CompositeLine)) {
					Composite mcgchc = (Composite) mcgch;
					Boundary childBounds = mcgchc.getBoundingBox();
					contentsBounds.left = Math.min(contentsBounds.left,
							childBounds.left);
					contentsBounds.top = Math.min(contentsBounds.top,
							childBounds.top);
					contentsBounds.right = Math.max(contentsBounds.right,
							childBounds.right);
					contentsBounds.bottom = Math.max(contentsBounds.bottom,
							childBounds.bottom);
				}
			}
			// Check if vg extensions are bounded by contents extensions
			Size ext = cg.getMinimumSize();
			int minExt[] = ext.extensions;
			if ((contentsBounds.getWidth() < minExt[0])
					|| (contentsBounds.getHeight() < minExt[1])) {
				// vg fitting needed.
				int centerX = (int) Math.round((cs
						.getScaleMinimum(0) + ((double) cs
						.getScaleRange(0)) * 0.5));
				int centerY = (int) Math.round((cs
						.getScaleMinimum(1) + ((double) cs
						.getScaleRange(1)) * 0.5));
				int borderRight = cg.getContentBorderRight();
				int borderBottom = cg.getContentBorderBottom();
				Iterator it = vg.getVisualNodes();
				while (it.hasNext()) {
					VisualNode nnch = (VisualNode) it.next();
					Composite nc = nnch.getComposite();
					Boundary nb = nc.getBoundingBox();
					int nodeWidth = nb.getWidth();
					int nodeHeight = nb.getHeight();
					// In a horizontal layout, a short extent centers the start and stop nodes
					// vertically, and a narrow extent pins the stop node to the right edge inside
					// the right border. With a scale maximum of 300, a border of 10 and a width of
					// 40, that gives left 250 and right 290.
					if (!isVertical()) {
						if (nnch.getNode().getLabel().equals(
								szeinfo.nameStartNode)) {
							if (contentsBounds.getHeight() < minExt[1]) {
								// With centerY 100 and a node height of 30, this gives top 85 and
								// bottom 115.
								nb.top = centerY - nodeHeight / 2;
								nb.bottom = centerY - nodeHeight / 2 + nodeHeight;
							}
							// The start node is laid out again and its edges adjusted even when
							// neither bound changed.
							nc.layout(nb.left, nb.top, nb.right, nb.bottom);
							nnch.adjustEdges();
						}
						else if (nnch.getNode().getLabel().equals(
								szeinfo.nameStopNode)) {
							if (contentsBounds.getHeight() < minExt[1]) {
								nb.top = centerY - nodeHeight / 2;
								nb.bottom = centerY - nodeHeight / 2 + nodeHeight;
							}
							if (contentsBounds.getWidth() < minExt[0]) {
								nb.left = (int) Math.round(cs
										.getScaleMaximum(0)
										- borderRight - nodeWidth);
								nb.right = (int) Math
										.round(cs
												.getScaleMaximum(0)
												- borderRight);
							}
							nc.layout(nb.left, nb.top, nb.right, nb.bottom);
							nnch.adjustEdges();
						}
					}
					else {
						if (nnch.getNode().getLabel().equals(
								szeinfo.nameStartNode)) {
							if (contentsBounds.getWidth() < minExt[0]) {
								nb.left = centerX - nodeWidth / 2;
								nb.right = centerX - nodeWidth / 2
										+ nodeWidth;
							}
							nc.layout(nb.left, nb.top, nb.right, nb.bottom);
							nnch.adjustEdges();
						}
						else if (nnch.getNode().getLabel().equals(
								szeinfo.nameStopNode)) {
							if (contentsBounds.getWidth() < minExt[0]) {
								nb.left = centerX - nodeWidth / 2;
								nb.right = centerX - nodeWidth / 2
										+ nodeWidth;
							}
							if (contentsBounds.getHeight() < minExt[1]) {
								nb.top = (int) Math
										.round(cs
												.getScaleMaximum(1)
												- borderBottom - nodeHeight);
								nb.bottom = (int) Math
										.round(cs
												.getScaleMaximum(1)
												- borderBottom);
							}
							nc.layout(nb.left, nb.top, nb.right, nb.bottom);
							nnch.adjustEdges();
						}
					}
				}
			}
		}
	}

	/**
	 * A later branch with the same parent and name replaces the earlier one. A null parent name is
	 * appended as the text "null".
	 */
	public void registerBranch(BranchInfo binfo) {
		branches.put(new StringBuffer().append(binfo.nameParent).append(".")
				.append(binfo.name).toString(), binfo);
	}

	/**
	 * A later sequence with the same name replaces the earlier one.
	 */
	public void registerSequence(SequenceInfo sinfo) {
		sequences.put(sinfo.name, sinfo);
	}

	/**
	 * Only a subgraph whose parent container is itself a subgraph can match; for any other parent
	 * this returns null. The key is the parent's label, a dot, and the subgraph's own label.
	 */
	private final BranchInfo findBranchInfo(VisualSubgraph vg) {
		final VisualGraphObjectContainer vgp = vg.getParentContainer();
		if (vgp instanceof VisualSubgraph) {
			final String bName = ((VisualSubgraph) vgp).getSubgraph()
					.getLabel();
			final String branchType = vg.getSubgraph().getLabel();
			return (BranchInfo) branches.get(new StringBuffer()
					.append(bName).append(".").append(branchType).toString());
		}
		return null;
	}

	/**
	 * Looked up by the subgraph's own label; returns null when no sequence was registered under
	 * it.
	 */
	private final SequenceInfo findSequenceInfo(VisualSubgraph vg) {
		return (SequenceInfo) sequences.get(vg.getSubgraph().getLabel());
	}

}
