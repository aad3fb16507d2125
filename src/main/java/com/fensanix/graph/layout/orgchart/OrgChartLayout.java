/*
 * Lays out a graph as an organisation chart: each node becomes a Vertex record below a synthetic
 * root at index 0, tree edges become parent and child indices, and recursive routines place each
 * subtree as a balanced block, a one-sided list or a two-sided list before the positions are
 * written back to the nodes. The host must call the methods in order: beforeAddNodeHandler before
 * addNode, beforeAddEdgeHandler before addEdge, beforeLayoutHandler before layout, then
 * afterLayoutHandler. Every phase reads the shared vertices and links arrays and records problems
 * in errorMessage, which error() and isGraphSuitable test. Each arrangement routine returns the
 * rectangles its subtree occupies, with the vertex's own region first, and computeSeparation uses
 * them to push sibling subtrees apart. Staff elements are moved out of the child lists and stacked
 * beside their parent.
 */
package com.fensanix.graph.layout.orgchart;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.LinkedListInt;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.LayoutProgress;
import com.fensanix.graph.layout.LayoutUtil;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;

import java.awt.Dimension;
import java.awt.Rectangle;

public class OrgChartLayout implements NodeLayout {

	/**
	 * Slot 0 is the synthetic root; slots 1 to vertexCount-1 hold the added nodes.
	 * beforeAddEdgeHandler sorts those slots by unique ID so indexOf can binary search them, and
	 * every parent and child index is stored only after that sort.
	 */
	private Vertex[] vertices;

	/**
	 * Edges accepted by addEdge, in arrival order. lineType is 0 for a new tree edge, 1 for an
	 * edge that repeats an existing parent link, and 2 for an association.
	 */
	private Link[] links;

	/**
	 * error() and isGraphSuitable call length() on this, so it must hold a string before they run;
	 * init sets it to the empty string, which means no error.
	 */
	private String errorMessage;

	/**
	 * Next free slot in vertices. beforeAddNodeHandler sets it to 1 for the root, so it equals the
	 * number of added nodes plus one.
	 */
	private int vertexCount = 0;

	private int linkCount = 0;

	/**
	 * Holds a start timestamp between beforeLayoutHandler and afterLayoutHandler, and the elapsed
	 * milliseconds after that.
	 */
	private long layoutTime;

	/**
	 * Set to the start time in beforeAddNodeHandler and turned into elapsed milliseconds in
	 * beforeLayoutHandler.
	 */
	private long initTime;

	private long inspectTime;

	private int direction;

	/**
	 * Pixel gap between sibling subtrees, converted from the metric attribute in
	 * beforeLayoutHandler.
	 */
	private int horizontalDistance;

	/**
	 * Pixel gap between a parent and the level below it; applyNodeLayout also subtracts it from
	 * every y coordinate.
	 */
	private int verticalDistance;

	/**
	 * Graph-wide arrangement, used when a node has no Arrangement of its own; the value "compact"
	 * makes layout search for the level at which listing should start.
	 */
	private String defaultArrangement;

	private LayoutProgress progressBar;

	/**
	 * Deepest level below the root, as set by computeLevels; it is only computed in compact mode.
	 */
	private int maxLevel;

	private AttributeSet layoutTemplate;

	private AttributeSet nodeTemplate;

	/**
	 * Set from which the GRAPH settings are read. It starts as layoutTemplate, so the template
	 * defaults apply until useAttribute replaces it.
	 */
	private AttributeSet layoutAttributeSet;

	private AttributeSet edgeTemplate;

	public OrgChartLayout() {
		ConstraintParser cp = new ConstraintParser();
		Constraint cons = null;
		Constraint cons2 = null;
		Constraint cons3 = null;
		try {
			// The per-node constraint allows 'Staff Element' and '' (use the graph default); the
			// graph-default constraint allows 'compact' but not 'Staff Element'.
			cons = cp.parse("value in ('Balanced center' | 'Balanced left' | 'Balanced right' | 'List left' | 'List right' | 'List double' | 'Staff Element' | '')");
			cons2 = cp.parse("value in ('' | 'Balanced center' | 'Balanced left' | 'Balanced right' | 'List left' | 'List right' | 'List double' | 'compact')");
			cons3 = cp.parse("value in ('Connector' | 'Association')");
		} catch (ConstraintParserException e) {
			this.errorMessage = new StringBuffer().append(
					"creating of attributes failed: ").append(e.getMessage())
					.toString();
		}
		direction = 1;
		AttributeFactory factory = AttributeFactory.newInstance();
		// A failure here is only recorded in errorMessage, so templates after the failing step
		// remain null.
		try {
			AttributeSet oc = factory.newAttributeSet();
			this.layoutTemplate = factory.newAttributeSet();
			// The GRAPH attribute wraps oc, so settings added to oc afterwards are visible through
			// layoutTemplate.
			this.layoutTemplate.add(factory.newAttribute("GRAPH", oc));
			oc.add(factory.newAttribute("Vertical Distance",
					new MetricExpression(OrgChartLayoutConstants.VERTICAL_DISTANCE_DEF),
					LayoutUtil.positiveMetricExpressionValue));
			oc.add(factory.newAttribute("Horizontal Distance", 
					new MetricExpression(OrgChartLayoutConstants.HORIZONTAL_DISTANCE_DEF),
					LayoutUtil.positiveMetricExpressionValue));

			oc.add(factory.newAttribute(OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC,
					"Balanced center", cons2));
			oc.add(factory.newAttribute("Free Node Placement", Boolean.FALSE));
			this.nodeTemplate = factory.newAttributeSet();
			this.nodeTemplate.add(factory.newAttribute("Pinned", Boolean.FALSE));
			this.nodeTemplate.add(factory.newAttribute("Arrangement", "", cons));
			this.layoutAttributeSet = layoutTemplate;
			this.edgeTemplate = factory.newAttributeSet();
			this.edgeTemplate.add(factory.newAttribute("Edge Type",
					"Connector", cons3));
		} catch (ConstraintViolationException e) {
			errorMessage = new StringBuffer().append(
					"creating of attributes failed: ").append(e.getMessage())
					.toString();
		} catch (AttributeException e) {
			errorMessage = new StringBuffer().append(
					"creating of attributes failed: ").append(e.getMessage())
					.toString();
		}
	}

	public void updateAttributeSet(AttributeSet graphLayoutAttributeSet) {

	}

	/**
	 * Clears errorMessage to the empty string, which error() and isGraphSuitable treat as no
	 * error.
	 */
	public void init() {
		vertexCount = 0;
		errorMessage = "";
	}

	public String getName() {
		return "OrgChart";
	}

	public int getDirection() {
		return this.direction;
	}

	public boolean isGraphSuitable() {
		inspectTime = System.currentTimeMillis();
		// The || short-circuits, so when an error is already recorded checkTree is skipped and the
		// graph is reported unsuitable.
		boolean suitable = !((errorMessage.length() > 0) || checkTree());
		inspectTime = System.currentTimeMillis() - inspectTime;
		return suitable;
	}

	/*
	 * check if the built up graph is a tree kahns algorithmus for topological
	 * sorting
	 */
	private boolean checkTree() {
		// Kahn's algorithm: count in-degrees from the children arrays, take vertices whose
		// in-degree reaches zero, and count them; vertices never taken lie on a cycle. addEdge
		// already rejects a second parent, so a leftover can only mean a cycle. Example: root, A
		// and B with A→B and B→A give in-degrees 0, 1, 1; only the root is taken, so openNodes is
		// 1, not 3.
		int n = vertices.length;
		LinkedListInt q = new LinkedListInt();
		int[] ins = new int[n];
		// initialize number of ingoing edges
		for (int j = 0; j < vertices.length; j++) {
			Vertex v = vertices[j];
			for (int k = 0; k < v.children.length; k++) {
				ins[v.children[k]]++;
			}
		}
		for (int j = 0; j < n; j++) {
			if (ins[j] == 0)
				q.addLast(j);
		}
		int openNodes = 0;
		while (q.size() > 0) {
			// removeLast makes the list act as a stack; the order does not matter for counting.
			int idx = q.removeLast();
			openNodes++;
			for (int k = 0; k < vertices[idx].children.length; k++) {
				int m = vertices[idx].children[k];
				ins[m]--;
				if (ins[m] == 0) {
					q.addLast(m);
				}
			}
		}

		// Returns true on failure, which is why isGraphSuitable negates the result.
		if (openNodes != n) {
			errorMessage = "graph is not a tree!";
			return true;
		} else
			return false;

	}

	public void beforeAddNodeHandler(int nodeCount) {
		this.initTime = System.currentTimeMillis();
		// One extra slot for the root. Every slot is filled with an empty Vertex so addNode can
		// write into it.
		vertices = new Vertex[nodeCount + 1];
		for (int j = 0; j < nodeCount + 1; j++) {
			vertices[j] = new Vertex();
		}
		// add dummy root
		Vertex v = new Vertex();
		// The root has no node, so getArrangement gives it the default arrangement, and indexOf
		// never finds it.
		vertices[0] = v;
		v.children = new int[0];
		v.staffelements = new int[0];
		v.parent = -1;
		vertexCount = 1;
	}

	public boolean addNode(LayoutableNode node) {
		Vertex vertex = vertices[vertexCount];
		vertex.children = new int[0];
		vertex.staffelements = new int[0];
		vertex.node = node;
		// x and y start at the bounding-box centre. beforeLayoutHandler clears them unless free
		// placement is on, and the arrangement routines later overwrite them as left and top
		// edges.
		vertex.x = node.getBoundingBox().getCenterX();
		vertex.y = node.getBoundingBox().getCenterY();
		// odx and ody keep the node's own size; dx and dy may later grow in arrangeStaff to cover
		// the node's staff elements.
		vertex.dx = vertex.odx = node.getBoundingBox().getWidth();
		vertex.dy = vertex.ody = node.getBoundingBox().getHeight();
		vertex.parent = -1;
		vertex.pinned = isPinned(node);
		vertexCount++;
		return true;
	}

	private boolean isPinned(LayoutableNode node) {
		// A pinned node still takes part in the arrangement, but applyNodeLayout never moves it.
		return LayoutUtil.getAttributeBooleanValue(
				node.getLayoutAttributeSet(), "Pinned", false);
	}

	public void beforeAddEdgeHandler(int edgeCount) {
		// Must come before any edge is added, because addEdge resolves endpoints with the binary
		// search in indexOf and stores the resulting slot indices.
		sortVertices();
		linkCount = 0;
		this.links = new Link[edgeCount];
		Attribute gi = this.layoutAttributeSet
				.get("GRAPH");
		AttributeSet oc = (AttributeSet) gi.getValue();
		defaultArrangement = LayoutUtil.getAttributeStrValue(oc,
				OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "");

	}

	// arrangement codes: 0 balanced center, 1 balanced left, 2 balanced right,
	// 3 list left, 4 list right, 5 list double, 6 staff element
	private int getArrangement(LayoutableNode node) {
		// Null node (the root) or an empty node value falls back to defaultArrangement. An empty
		// or unmatched default, including "compact", gives 0. Example: a node value of "" with the
		// default "List right" gives 4.
		String arrangement = "";
		if (node != null)
			arrangement = LayoutUtil
					.getAttributeStrValue(node.getLayoutAttributeSet(),
							"Arrangement", defaultArrangement);
		if (arrangement.length() == 0)
			arrangement = defaultArrangement;

		if ((arrangement == null) || (arrangement.length() <= 0))
			return 0;
		if (arrangement.equals("Balanced center"))
			return 0;
		if (arrangement.equals("Balanced left"))
			return 1;
		if (arrangement.equals("Balanced right"))
			return 2;
		if (arrangement.equals("List left"))
			return 3;
		if (arrangement.equals("List right"))
			return 4;
		if (arrangement.equals("List double"))
			return 5;
		if (arrangement.equals("Staff Element"))
			return 6;
		return 0;
	}

	public boolean addEdge(LayoutableEdge vedge) {
		// Association edges are stored with lineType 2 and never enter the tree structure.
		String edgeType = LayoutUtil.getAttributeStrValue(vedge
				.getLayoutAttributeSet(), "Edge Type", "Connector");
		if (edgeType != null) {
			if (edgeType.equalsIgnoreCase("Association")) {
				links[linkCount] = new Link();
				int edgeLineType = vedge.getType();
				links[linkCount].externalType = edgeLineType;
				links[linkCount].lineType = 2;
				links[linkCount++].vedge = vedge;
				return true;
			}
		}
		int sourceVertex;
		int targetVertex;

		long sourceId = vedge.getSourceNode().getUniqueID();
		long targetId = vedge.getTargetNode().getUniqueID();
		// An edge from a node to itself is dropped. The links array shrinks by one so that its
		// length matches the stored links; for example, five edges with one self-loop leave four
		// slots.
		if (sourceId != targetId) {
			if ((sourceVertex = indexOf(sourceId)) == -1) {
				errorMessage = "source node not found!";
				return false;
			}
			if ((targetVertex = indexOf(targetId)) == -1) {
				errorMessage = "target node not found!";
				return false;
			}
			// A target that already has a parent is accepted only if the edge repeats that same
			// parent (lineType 1). Any other second parent makes the graph invalid.
			if (vertices[targetVertex].parent != -1) {
				if (vertices[targetVertex].parent == sourceVertex) {
					// this edge is already part of the tree
					links[linkCount] = new Link();
					links[linkCount].externalType = vedge.getType();
					links[linkCount].lineType = 1;
					links[linkCount++].vedge = vedge;
					return true;
				} else {
					errorMessage = "graph is not a tree!";
					return false;
				}
			}
			if (addChild(sourceVertex, targetVertex)) {
				links[linkCount] = new Link();
				links[linkCount].externalType = vedge.getType();
				links[linkCount++].vedge = vedge;
				return true;
			}
		} else {
			// correct size of edgearray
			Link tmp[] = new Link[links.length - 1];
			System.arraycopy(links, 0, tmp, 0, links.length - 1);
			links = tmp;
		}
		return false;
	}

	private boolean addChild(int parent, int child) {
		// Appends the child by copying the array one element longer, so adding k children costs
		// O(k²) copies in total.
		int tmp[] = new int[vertices[parent].children.length + 1];
		System.arraycopy(vertices[parent].children, 0, tmp, 0,
				vertices[parent].children.length);
		tmp[vertices[parent].children.length] = child;
		vertices[parent].children = tmp;
		vertices[child].parent = parent;
		return true;
	}

	private void arrangeStaffElements() {
		// For every vertex except the root, children with code 6 move into staffelements and keep
		// their relative order. The root is skipped, so staff elements directly under it stay
		// ordinary children. The arrangement codes must be set first. Example: children [4, 7, 9]
		// with 7 a staff element become children [4, 9] and staffelements [7].
		int cnt = 0;
		// move staff elements to their own array
		for (int k = 1; k < vertices.length; k++) {
			int staffelements = 0;
			for (int j = 0; j < vertices[k].children.length; j++) {
				if (vertices[vertices[k].children[j]].arrangement == 6) {
					staffelements++;
				}
			}
			if (staffelements > 0) {
				int[] tmp = vertices[k].children;
				vertices[k].children = new int[vertices[k].children.length
						- staffelements];
				vertices[k].staffelements = new int[staffelements];
				int from = 0;
				int to = 0;
				for (int j = 0; j < tmp.length; j++)
					if (vertices[tmp[j]].arrangement == 6)
						vertices[k].staffelements[from++] = tmp[j];
					else
						vertices[k].children[to++] = tmp[j];
			}
		}
	}

	public void useAttribute(AttributeSet parameterAttributeSet) {
		// A null set is recorded as an error but still stored, and beforeLayoutHandler reads the
		// GRAPH settings from whatever is stored here.
		if (parameterAttributeSet == null)
			this.errorMessage = "the parameter 'useAttribute' in the methode useAttribute cannot be null";
		this.layoutAttributeSet = parameterAttributeSet;
	}

	public void beforeLayoutHandler() {
		layoutTime = System.currentTimeMillis();
		// Turns initTime from a start timestamp into the milliseconds spent since
		// beforeAddNodeHandler.
		initTime = layoutTime - initTime;

		// Every parentless node becomes a child of the root, so a forest is laid out as one tree.
		// The loop starts at 1 so the root is never its own child.
		for (int j = 1; j < vertexCount; j++) {
			if (vertices[j].parent == -1)
				addChild(0, j);
		}
		Attribute gi = this.layoutAttributeSet
				.get("GRAPH");
		AttributeSet oc = (AttributeSet) gi.getValue();
		horizontalDistance = LayoutUtil
				.convertMetricValue(LayoutUtil.getAttributeMetricValue(oc, "Horizontal Distance",
						OrgChartLayoutConstants.HORIZONTAL_DISTANCE_DEF));
		verticalDistance = LayoutUtil
				.convertMetricValue(LayoutUtil.getAttributeMetricValue(oc, "Vertical Distance",
						OrgChartLayoutConstants.VERTICAL_DISTANCE_DEF));

		gi = this.layoutAttributeSet.get("GRAPH");
		oc = (AttributeSet) gi.getValue();
		defaultArrangement = LayoutUtil.getAttributeStrValue(oc,
				OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "");
		boolean free = LayoutUtil.getAttributeBooleanValue(oc,
				"Free Node Placement", false);

		// Without free placement all positions are zeroed. sortChildren then sees equal
		// coordinates, and its strict comparisons keep children in edge order.
		if (!free) {
			for (int j = 0; j < vertices.length; j++) {
				Vertex vertex = vertices[j];
				vertices[j].y = vertices[j].x = 0;
			}
		}
		// Codes must be set before arrangeStaffElements, which reads them to find staff elements.
		for (int k = 0; k < vertices.length; k++) {
			vertices[k].arrangement = getArrangement(vertices[k].node);
		}
		arrangeStaffElements();
	}

	/**
	 * The root's level is the default 0. Example: root→A→B gives A level 1, B level 2 and maxLevel
	 * 2.
	 */
	private void computeLevels(Vertex v) {
		for (int k = 0; k < v.children.length; k++) {
			vertices[v.children[k]].level = v.level + 1;
			computeLevels(vertices[v.children[k]]);
			maxLevel = Math.max(maxLevel, v.level + 1);
		}
	}

	/**
	 * All non-staff vertices at the given level or deeper become List right (4), and shallower
	 * ones Balanced center (0); slot 0 is not touched. Example with level 2: level-1 vertices are
	 * balanced, and levels 2 and below are listed.
	 */
	private void markLevels(int level) {
		for (int k = 1; k < vertices.length; k++) {
			if (vertices[k].arrangement != 6) {
				if (vertices[k].level >= level)
					vertices[k].arrangement = 4;
				else
					vertices[k].arrangement = 0;
			}
		}
	}

	/**
	 * Returns the width and height of the bounding box of slots 1 onward at their current
	 * positions.
	 */
	private Dimension getSize(int level) {
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int k = 1; k < vertices.length; k++) {
			minX = Math.min(minX, vertices[k].x);
			maxX = Math.max(maxX, vertices[k].x + vertices[k].dx);
			minY = Math.min(minY, vertices[k].y);
			maxY = Math.max(maxY, vertices[k].y + vertices[k].dy);
		}
		return new Dimension(maxX - minX, maxY - minY);
	}

	public boolean layout(int x, int y, boolean drawEdges) {
		// An empty vertex array skips straight to the error check.
		if (vertices.length != 0) {
			sortChildren();
			// calculate arrangement of staff element vertices
			for (int k = 0; k < vertices.length; k++) {
				// This first pass widens each parent's dx and dy to cover its staff elements, so
				// the subtree arrangement leaves room for them.
				arrangeStaff(vertices[k], verticalDistance, horizontalDistance);
			}
			reportProgress(30);
			// Compact mode starts lists at the deepest parent level (maxLevel-1) and moves the
			// start upward one level per pass. At the first pass where the chart is at least as
			// tall as wide, it restores the arrangement with lists starting one level deeper and
			// stops. Example: maxLevel 3 with k = 2 already tall enough re-arranges with level 3
			// marked and stops; if the chart never gets tall enough, the last pass lists every
			// level below the root.
			if (defaultArrangement.equals("compact")) {
				computeLevels(getRoot());
				// A tree with at most one level below the root gets a single pass with its
				// existing codes.
				if (maxLevel <= 1)
					arrangeSubtree(getRoot(), x, y, verticalDistance,
							horizontalDistance);
				for (int k = maxLevel - 1; k > 0; k--) {
					markLevels(k);
					arrangeSubtree(getRoot(), x, y, verticalDistance,
							horizontalDistance);
					Dimension size = getSize(k);
					if (size.height >= size.width) {
						if ((size.height < size.width) || (k >= maxLevel)) {
							break;
						} else {
							markLevels(k + 1);
							arrangeSubtree(getRoot(), x, y, verticalDistance,
									horizontalDistance);
							break;
						}
					}
				}
			} else
				// calculate arrangement of whole tree
				arrangeSubtree(getRoot(), x, y, verticalDistance,
						horizontalDistance);

			// The second pass places staff elements next to their parents' final positions.
			for (int k = 0; k < vertices.length; k++) {
				arrangeStaff(vertices[k], verticalDistance, horizontalDistance);
			}
			reportProgress(70);
			// changes the node position
			applyNodeLayout();
			// fix edge Ports
			if (drawEdges) {
				// Ports are only reassigned when the caller asks for edges to be drawn; edge
				// routing below runs in either case.
				assignPorts(links);
			}
			reportProgress(85);
			// arrange edges
			arrangeAssociations();
			reportProgress(100);
		}
		if (error())
			return false;
		return true;
	}

	public int getPreferEdgeType(AttributeSet arg0) {
		return 2;
	}

	/**
	 * arranges all edges with the SimpleEdgeLayouter
	 * 
	 * @return always true
	 */
	private boolean arrangeAssociations() {
		int cnt = 0;
		// Edges whose own type is 1 are routed as type 1, and every other edge as type 2.
		for (int k = 0; k < links.length; k++)
			arrangeEdge(
					links[k],
					(links[k].vedge.getType() == 1) ? 1 : 2);
		for (int k = 0; k < links.length; k++) {
			if ((links[k].lineType == 2)
					&& (links[k].externalType == 2)) {
				cnt++;
			}
		}
		if (cnt > 0) {
			LayoutableNode[] nodes = new LayoutableNode[vertices.length - 1];
			LayoutableEdge[] edges = new LayoutableEdge[cnt];

			for (int k = 1; k < vertices.length; k++) {
				nodes[k - 1] = vertices[k].node;
			}
			for (int k = 0, j = 0; k < links.length; k++) {
				if ((links[k].lineType == 2)
						&& (links[k].externalType == 2)
						&& (links[k].lineType == 2)) {
					edges[j++] = links[k].vedge;
				}
			}
		}
		return true;
	}

	public void afterLayoutHandler() {
		// After this, indexOf and the arrangement routines have no data; a new
		// beforeAddNodeHandler call is needed before another run.
		vertices = null;
		layoutTime = System.currentTimeMillis() - layoutTime;
	}

	public AttributeSet getLayoutAttributesTemplate() {
		return this.layoutTemplate;
	}

	public AttributeSet getNodeAttributesTemplate() {
		return this.nodeTemplate;
	}

	public AttributeSet getEdgeAttributesTemplate() {
		return this.edgeTemplate;
	}

	public boolean error() {

		if (errorMessage.length() > 0)
			return true;
		else
			return false;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public AttributeSet getReport() {
		AttributeFactory af = AttributeFactory.newInstance();
		AttributeSet attrSet = af.newAttributeSet();
		try {
			// vertexCount includes the root slot, so this value is the number of added nodes plus
			// one.
			attrSet.add(af.newAttribute("Number of d nodes", new Integer(
					vertexCount)));
			attrSet.add(af.newAttribute("inspecting time / ms", new Integer(
					(int) inspectTime)));
			attrSet.add(af.newAttribute("initialization time / ms",
					new Integer((int) initTime)));
			attrSet.add(af.newAttribute("Arranging time / ms", new Integer(
					(int) layoutTime)));
		} catch (ConstraintViolationException e) {
			this.errorMessage = e.getMessage();
		} catch (AttributeException e) {
			this.errorMessage = e.getMessage();
		}
		return attrSet;
	}

	public long getEstimatedArrangingTime() {
		// Five milliseconds per vertex slot; for example, 101 slots give 505.
		return (long) (vertexCount / 0.2);
	}

	public void setProgressBar(LayoutProgress bar) {
		progressBar = bar;
	}

	private int indexOf(long id) {
		// Binary search over slots 1 to vertexCount-1, which must be sorted by unique ID; returns
		// -1 when the ID is absent. Example: IDs 3, 8 and 12 in slots 1–3, searching 8, hits slot
		// 2 at once.
		int left = 1;
		int right = vertexCount - 1;
		int result;
		while (right >= left) {
			result = (left + right) / 2;
			if (vertices[result].node.getUniqueID() == id)
				return result;
			else if (vertices[result].node.getUniqueID() > id)
				right = result - 1;
			else
				left = result + 1;
		}
		return -1;
	}

	private void sortVertices() {
		// insertion sort
		Vertex vertex = null;
		Vertex a[] = this.vertices;
		// Insertion sort starting at slot 2, since slot 1 alone is already sorted. The k >= 1
		// bound keeps the root in slot 0.
		for (int j = 2; j < vertexCount; j++) {
			if (a[j].node.getUniqueID() < a[j - 1].node.getUniqueID()) {
				vertex = a[j];
				int k = j - 1;
				while ((k >= 1)
						&& (vertex.node.getUniqueID() < a[k].node.getUniqueID())) {
					a[k + 1] = a[k];
					k--;
				}
				a[k + 1] = vertex;
			}
		}
	}

	private Vertex getRoot() {
		return vertices[0];
	}

	private Rectangle[] arrangeSubtree(Vertex v, int x, int y, int vd, int hd) {
		// Code 6 reaches here only for staff elements directly under the root, which
		// arrangeStaffElements does not split off; like any other code, it falls through to
		// ListDouble.
		switch (v.arrangement) {
		case 0:
			return TreeBalance(v, x, y, vd, hd);
		case 1:
			return TreeBalanceLeft(v, x, y, vd, hd);
		case 2:
			return TreeBalanceRight(v, x, y, vd, hd);
		case 3:
			return TreeListLeft(v, x, y, vd, hd);
		case 4:
			return TreeListRight(v, x, y, vd, hd);
		case 5:
			return ListDouble(v, x, y, vd, hd);
		default:
			return ListDouble(v, x, y, vd, hd);
		}
	}

	private void arrangeStaff(Vertex v, int vd, int hd) {

		if (v.staffelements.length != 0) {
			int dxLeft = 0;
			int dxRight = 0;
			// Even-indexed staff elements go right of the parent's centre line and odd-indexed
			// ones go left. Each side's width is its widest element plus hd/2.
			for (int k = 0; k < v.staffelements.length; k += 2) {
				dxLeft = Math.max(dxLeft, vertices[v.staffelements[k]].dx
						+ hd / 2);
			}
			for (int k = 1; k < v.staffelements.length; k += 2) {
				dxRight = Math.max(dxRight, vertices[v.staffelements[k]].dx
						+ hd / 2);
			}
			// The box is twice the wider side, so the centre line stays in its middle. Example:
			// odx 100, widest left element 80 and hd 20 give 90 per side and dx 180; centerStaff
			// is x+90, and the node then moves to x+40 so that its own centre sits on that line.
			v.dx = Math.max(v.odx, Math.max(dxRight, dxLeft) * 2);
			int centerStaff = v.x + v.dx / 2;
			// Both stacks start vd/2 below the parent and grow downward, with vd/2 between
			// elements.
			int startUpResize = v.y + v.ody + vd / 2;
			int startDownResize = startUpResize;
			int staffHeight = v.y + v.ody;
			for (int j = 0, k = 0; k < v.staffelements.length; j++, k = j * 2) {
				vertices[v.staffelements[k]].x = centerStaff + hd / 2;
				vertices[v.staffelements[k]].y = startUpResize;
				startUpResize += vertices[v.staffelements[k]].dy + vd / 2;
			}
			startUpResize = Math.max(startUpResize, staffHeight);
			for (int k = 1; k < v.staffelements.length; k += 2) {
				vertices[v.staffelements[k]].x = centerStaff
						- vertices[v.staffelements[k]].dx - hd / 2;
				vertices[v.staffelements[k]].y = startDownResize;
				startDownResize += vertices[v.staffelements[k]].dy + vd / 2;
			}
			startDownResize = Math.max(startDownResize, staffHeight);
			// dy grows to reach the bottom of the longer stack, so a layout that uses dy reserves
			// room for the staff column.
			v.dy = Math.max(startDownResize, startUpResize) - v.y - vd / 2;
			v.x += (-v.odx + v.dx) / 2;
			// pin all nodes whose parent is a staff element
			for (int j = 1; j < vertexCount; j++) {
				if (vertices[vertices[j].parent].arrangement == 6)
					vertices[j].pinned = true;
			}
		}
	}

	Rectangle[][] internalArrangeChildern(Vertex v, int x, int y, int vd,
			int hd) {
		// Each child subtree is laid out at the same x, one level down (parent bottom plus vd),
		// before any separation is applied.
		Rectangle[][] cr = new Rectangle[v.children.length][];
		for (int k = 0; k < v.children.length; k++) {
			cr[k] = arrangeSubtree(vertices[v.children[k]], x, y + v.dy + vd,
					vd, hd);
		}
		// shift siblings right so their subtrees keep a separation
		for (int k = 1; k < v.children.length; k++) {
			// Shifts child k right by its largest horizontal overlap with earlier siblings plus
			// hd. If no rectangles overlap vertically, computeSeparation returns
			// Integer.MIN_VALUE, and the clamp leaves the child in place. Example: an earlier
			// sibling spanning x 0–100 and child k starting at 0 give 100, so with hd 20 the child
			// moves 120.
			int com = computeSeparation(cr, k);
			int s = com + hd;
			if (s < 0)
				s = 0;
			moveSubtree(vertices[v.children[k]], s, 0);
			shiftRectangles(cr[k], s, 0);
		}
		return cr;
	}

	Rectangle[] TreeBalance(Vertex v, int x, int y, int vd, int hd) {
		Rectangle r = new Rectangle();
		Rectangle[] cr;
		cr = null;
		Rectangle cu;
		v.y = y;
		if (v.children.length > 0) {
			Rectangle[][] cr2 = internalArrangeChildern(v, x, y, vd, hd);
			// Only the children's own rectangles count, so the parent is centred over the children
			// themselves, not over their whole subtrees. Example: children spanning 0–300 and dx
			// 100 give x = 100.
			cu = unionOfFirsts(cr2);
			// arrange v
			if (v.dx <= cu.width) {
				v.x = cu.x + (cu.width - v.dx) / 2;
			} else {
				v.x = x;
				// When the parent is wider than its children, the children move right by half the
				// difference.
				for (int k = 0; k < v.children.length; k++) {
					moveSubtree(vertices[v.children[k]], (-cu.width + v.dx) / 2,
							0);
					shiftRectangles(cr2[k], (-cu.width + v.dx) / 2, 0);
				}
			}
			cr = flatten(cr2);
			r.setBounds(v.x, v.y, v.dx, v.dy);
			// grow region down in order to balance
			if (v.dx <= cu.width)
				r.height += vd;
			else {
				cr[0].y -= vd;
				cr[0].height += vd;
			}
		} else {
			v.x = x;
			cr = new Rectangle[0];
			r.setBounds(v.x, v.y, v.dx, v.dy + vd);
		}
		return prepend(cr, r);
	}

	Rectangle[] TreeBalanceRight(Vertex v, int x, int y, int vd, int hd) {
		Rectangle r = new Rectangle();
		Rectangle[] cr;
		v.x = x;
		v.y = y;
		if (v.children.length > 0) {
			Rectangle[][] cr2 = internalArrangeChildern(v, x, y, vd, hd);
			Rectangle cu = unionOfFirsts(cr2);
			// When the parent is wider, all children move right by the full width difference; the
			// parent stays at x.
			if (v.dx > cu.width) {
				// reposition children accordingly
				for (int k = 0; k < v.children.length; k++) {
					moveSubtree(vertices[v.children[k]], v.dx - cu.width, 0);
					shiftRectangles(cr2[k], v.dx - cu.width, 0);
				}
			}
			cr = flatten(cr2);
			// region size
			r.setBounds(v.x, v.y, v.dx, v.dy);
			if (v.dx <= cu.width)
				r.height += vd;
			else {
				cr[0].y -= vd;
				cr[0].height += vd;
			}
		} else {
			cr = new Rectangle[0];
			r.setBounds(v.x, v.y, v.dx, v.dy + vd);
		}
		return prepend(cr, r);
	}

	Rectangle[] TreeBalanceLeft(Vertex v, int x, int y, int vd, int hd) {
		Rectangle r = new Rectangle();
		Rectangle[] cr;
		if (v.children.length > 0) {
			Rectangle[][] cr2 = internalArrangeChildern(v, x, y, vd, hd);
			Rectangle cu = unionOfFirsts(cr2);
			//
			// arrange v
			//
			if (v.dx <= cu.width) {
				v.x = cu.x + cu.width - v.dx;
			} else {
				// position v on top of leftmost node
				v.x = cu.x;
			}
			v.y = y;
			cr = flatten(cr2);
			r.setBounds(v.x, v.y, v.dx, v.dy);
			//
			// grow region downwards in order to balance
			//
			if (v.dx <= cu.width)
				r.height += vd;
			else {
				cr[0].y -= vd;
				cr[0].height += vd;
			}
		} else {
			v.x = x;
			v.y = y;
			cr = new Rectangle[0];
			r.setBounds(v.x, v.y, v.dx, v.dy + vd);
		}
		return prepend(cr, r);
	}

	Rectangle[] TreeListRight(Vertex v, int x, int y, int vd, int hd) {
		Rectangle[][] cr2 = new Rectangle[v.children.length + 1][];
		Rectangle[] cr = new Rectangle[0];
		Rectangle r = new Rectangle();
		// Children are stacked in one column starting hd right of the parent's centre line. Each
		// child starts below the full region height of the previous one. Example: dx 100 and hd 20
		// give x+70.
		int drn = v.dx / 2 + hd;
		if (v.children.length > 0) {
			int yy = 0;
			for (int k = 0; k < v.children.length; k++) {
				cr2[k] = arrangeSubtree(vertices[v.children[k]], x + drn, y
						+ v.dy + yy + vd, vd, hd);
				yy += unionOfArray(cr2[k]).height;
			}
			// A one-pixel-wide strip from the parent's bottom down past all children reserves the
			// vertical connector. It occupies the spare last group of cr2, which is still null
			// when unionOfAll runs, so unionOfAll skips it.
			Rectangle rhs = unionOfAll(cr2);
			rhs.x = x;
			rhs.y = y + v.dy;
			rhs.width = 1;
			// height for the invisible baseline
			rhs.height += vd;
			cr2[v.children.length] = new Rectangle[1];
			cr2[v.children.length][0] = rhs;
			// add invisible baseline rectangle
			cr = flatten(cr2);
			prepend(cr, rhs);
		}
		v.x = x;
		v.y = y;
		r.setBounds(v.x, v.y, v.dx, v.dy + vd);
		return prepend(cr, r);
	}

	Rectangle[] TreeListLeft(Vertex v, int x, int y, int vd, int hd) {
		Rectangle[][] cr2 = new Rectangle[v.children.length + 1][];
		Rectangle[] cr = new Rectangle[0];
		Rectangle r = new Rectangle();
		int drn = v.dx / 2 + hd;
		if (v.children.length > 0) {
			int yy = 0;
			for (int k = 0; k < v.children.length; k++) {
				cr2[k] = arrangeSubtree(vertices[v.children[k]], x + v.dx - drn,
						y + v.dy + yy + vd, vd, hd);
				yy += unionOfArray(cr2[k]).height;
			}
			int xx = 0;
			// Each child subtree is moved so that its right edge sits hd left of the parent's
			// centre line. Example: dx 100 and hd 20 put right edges at x+30.
			for (int k = 0; k < v.children.length; k++) {
				Rectangle lr = unionOfArray(cr2[k]);
				int rc = x + v.dx - drn - lr.x - lr.width;
				moveSubtree(vertices[v.children[k]], rc, 0);
				shiftRectangles(cr2[k], rc, 0);
			}
			Rectangle rhs = unionOfAll(cr2);
			// If a child extends left of x, every child and x itself move right by the overflow,
			// so the parent ends up above the shifted column.
			if (rhs.x < x) {
				for (int k = 0; k < v.children.length; k++) {
					moveSubtree(vertices[v.children[k]], x - rhs.x, 0);
					shiftRectangles(cr2[k], x - rhs.x, 0);
				}
				x += x - rhs.x;
			}
			rhs = unionOfAll(cr2);
			rhs.x = x + v.dx;
			rhs.y = y + v.dy;
			rhs.width = 1;
			// height for the invisible baseline
			rhs.height += vd;
			cr2[v.children.length] = new Rectangle[1];
			cr2[v.children.length][0] = rhs;
			// add the invisible baseline rectangle
			cr = flatten(cr2);
			prepend(cr, rhs);
		}
		v.x = x;
		v.y = y;
		r.setBounds(v.x, v.y, v.dx, v.dy + vd);
		return prepend(cr, r);
	}

	Rectangle[] ListDouble(Vertex v, int x, int y, int vd, int hd) {
		Rectangle[][] cr2 = new Rectangle[v.children.length + 1][];
		Rectangle[] cr = new Rectangle[0];
		Rectangle r = new Rectangle();
		int drn = hd / 2;
		if (v.children.length > 0) {
			int yy = 0;
			int k = 0;
			// The first half of the children (count/2, rounded down) form the column right of the
			// centre line; the rest form the left column. Example: five children put slots 0–1
			// right and 2–4 left. Each column restarts its vertical offset at 0.
			for (; k < v.children.length / 2; k++) {
				cr2[k] = arrangeSubtree(vertices[v.children[k]], x + v.dx / 2
						+ drn, y + v.dy + yy + vd, vd, hd);
				yy += unionOfArray(cr2[k]).height;
			}
			k = v.children.length / 2;
			yy = 0;
			for (; k < v.children.length; k++) {
				cr2[k] = arrangeSubtree(vertices[v.children[k]], x + v.dx / 2
						- drn, y + v.dy + yy + vd, vd, hd);
				yy += unionOfArray(cr2[k]).height;
			}
			k = v.children.length / 2;
			int xx = 0;
			// Left-column subtrees are right-aligned to hd/2 left of the parent's centre line.
			for (; k < v.children.length; k++) {
				Rectangle lr = unionOfArray(cr2[k]);
				int rc = x + v.dx / 2 - drn - lr.x - lr.width;
				moveSubtree(vertices[v.children[k]], rc, 0);
				shiftRectangles(cr2[k], rc, 0);
			}
			Rectangle rhs = unionOfAll(cr2);
			if (rhs.x < x) {
				for (k = 0; k < v.children.length; k++) {
					moveSubtree(vertices[v.children[k]], x - rhs.x, 0);
					shiftRectangles(cr2[k], x - rhs.x, 0);
				}
				x += x - rhs.x;
			}
			rhs = unionOfAll(cr2);
			rhs.x = x;
			rhs.y = y + v.dy;
			rhs.width = 1;
			// height for the invisible baseline
			rhs.height += vd;
			cr2[v.children.length] = new Rectangle[1];
			cr2[v.children.length][0] = rhs;
			// add the invisible base line rectangle
			cr = flatten(cr2);
			prepend(cr, rhs);
		}
		v.x = x;
		v.y = y;
		r.setBounds(v.x, v.y, v.dx, v.dy + vd);
		return prepend(cr, r);
	}

	// create new array with rectangle r as the first element.
	private Rectangle[] prepend(Rectangle[] s, Rectangle r) {

		// Copies s into slots 1 onward of a new array; s itself is unchanged.
		Rectangle[] t = new Rectangle[s.length + 1];
		System.arraycopy(s, 0, t, 1, s.length);
		t[0] = r;
		return t;
	}

	/**
	 * Bounding box of each group's first rectangle, i.e. each child's own region; empty input
	 * gives an empty rectangle at 0,0.
	 */
	private Rectangle unionOfFirsts(Rectangle[][] r) {
		int minX = 0, maxX = 0, minY = 0, maxY = 0;
		if (r.length > 0) {
			minX = Integer.MAX_VALUE;
			maxX = Integer.MIN_VALUE;
			minY = Integer.MAX_VALUE;
			maxY = Integer.MIN_VALUE;
			for (int k = 0; k < r.length; k++) {
				if (r[0] != null) {
					minX = Math.min(minX, r[k][0].x);
					maxX = Math.max(maxX, r[k][0].x + r[k][0].width);
					minY = Math.min(minY, r[k][0].y);
					maxY = Math.max(maxY, r[k][0].y + r[k][0].height);
				}
			}
		}
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Null groups are skipped, which matters for the list routines: their trailing group is still
	 * null when they call this.
	 */
	private Rectangle unionOfAll(Rectangle[][] r) {
		int minX = 0, maxX = 0, minY = 0, maxY = 0;
		if (r.length > 0) {
			minX = Integer.MAX_VALUE;
			maxX = Integer.MIN_VALUE;
			minY = Integer.MAX_VALUE;
			maxY = Integer.MIN_VALUE;
			for (int k = 0; k < r.length; k++) {
				if (r[k] != null) {
					for (int j = 0; j < r[k].length; j++) {
						minX = Math.min(minX, r[k][j].x);
						maxX = Math.max(maxX, r[k][j].x + r[k][j].width);
						minY = Math.min(minY, r[k][j].y);
						maxY = Math.max(maxY, r[k][j].y + r[k][j].height);
					}
				}
			}
		}
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Used to measure each list child's full height for stacking; an empty array gives an empty
	 * rectangle at 0,0.
	 */
	private Rectangle unionOfArray(Rectangle[] r) {
		int minX = 0, maxX = 0, minY = 0, maxY = 0;
		if (r.length > 0) {
			minX = Integer.MAX_VALUE;
			maxX = Integer.MIN_VALUE;
			minY = Integer.MAX_VALUE;
			maxY = Integer.MIN_VALUE;
			for (int k = 0; k < r.length; k++) {
				minX = Math.min(minX, r[k].x);
				maxX = Math.max(maxX, r[k].x + r[k].width);
				minY = Math.min(minY, r[k].y);
				maxY = Math.max(maxY, r[k].y + r[k].height);
			}
		}
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	private Rectangle[] flatten(Rectangle[][] r) {
		// Groups are joined in order, so the first child's own region ends up at index 0.
		// TreeBalance relies on this when it adjusts cr[0].
		int length = 0;
		for (int k = 0; k < r.length; k++)
			length += r[k].length;
		Rectangle[] t = new Rectangle[length];
		int total = 0;
		for (int k = 0; k < r.length; k++) {
			System.arraycopy(r[k], 0, t, total, r[k].length);
			total += r[k].length;
		}
		return t;
	}

	/**
	 * shifts every rectangle of the array r by the given offsets
	 * 
	 * @param r
	 *            array of rectangles
	 * @param newOriginX
	 *            x offset
	 * @param newOriginY
	 *            y offset
	 */
	private void shiftRectangles(Rectangle[] r, int newOriginX, int newOriginY) {
		// Changes the rectangles in place. Callers pair each call with moveSubtree so that regions
		// and vertex positions stay in step.
		for (int k = 0; k < r.length; k++) {
			r[k].x += newOriginX;
			r[k].y += newOriginY;
		}
	}

	/**
	 * returns the maximum separation value for subtree at index j
	 * 
	 * @param subtrees
	 *            region rectangles of every subtree
	 * @param j
	 *            index of the subtree compared with all subtrees before it
	 * @return the largest horizontal overlap of vertically overlapping
	 *         rectangles
	 */
	private int computeSeparation(Rectangle[][] subtrees, int j) {
		// First pass: an earlier rectangle counts if its top or bottom lies strictly inside a
		// later one, or if it encloses the later one vertically. The second pass swaps the roles.
		// The overlap is the earlier rectangle's right edge minus the later one's left edge.
		// Identical vertical spans pass the enclosing test.
		int maxComp = Integer.MIN_VALUE;
		for (int k = 0; k < j; k++) {
			for (int u = 0; u < subtrees[k].length; u++) {
				for (int n = 0; n < subtrees[j].length; n++) {
					boolean test1 = ((subtrees[k][u].y > subtrees[j][n].y && (subtrees[k][u].y < subtrees[j][n].y
							+ subtrees[j][n].height)));
					boolean test2 = (subtrees[k][u].y + subtrees[k][u].height > subtrees[j][n].y && (subtrees[k][u].y
							+ subtrees[k][u].height < subtrees[j][n].y + subtrees[j][n].height));
					if (!test1)
						test1 = test2;
					if (!test2)
						test2 = ((subtrees[k][u].y <= subtrees[j][n].y) && ((subtrees[k][u].y
								+ subtrees[k][u].height >= subtrees[j][n].y
								+ subtrees[j][n].height)));
					if (test1 || test2)
						maxComp = Math.max(maxComp, subtrees[k][u].x
								+ subtrees[k][u].width - subtrees[j][n].x);
				}
			}
		}
		for (int u = 0; u < subtrees[j].length; u++) {
			for (int k = 0; k < j; k++) {
				for (int n = 0; n < subtrees[k].length; n++) {
					boolean test1 = (subtrees[j][u].y > subtrees[k][n].y && (subtrees[j][u].y < subtrees[k][n].y
							+ subtrees[k][n].height));
					boolean test2 = (subtrees[j][u].y + subtrees[j][u].height > subtrees[k][n].y && (subtrees[j][u].y
							+ subtrees[j][u].height < subtrees[k][n].y
							+ subtrees[k][n].height));
					if (!test1)
						test1 = test2;
					if (!test2)
						test2 = ((subtrees[j][u].y >= subtrees[k][n].y) && ((subtrees[j][u].y
								+ subtrees[j][u].height <= subtrees[k][n].y
								+ subtrees[k][n].height)));
					if (test1 || test2)
						maxComp = Math.max(maxComp, subtrees[k][n].x
								+ subtrees[k][n].width - subtrees[j][u].x);
				}
			}
		}
		return maxComp;
	}

	private void moveSubtree(Vertex v, int dx, int dy) {
		// Staff elements are not among the children, so they are moved explicitly. The children
		// are moved recursively through moveSubtreeById.
		v.x += dx;
		v.y += dy;
		for (int k = 0; k < v.staffelements.length; k++) {
			vertices[v.staffelements[k]].x += dx;
			vertices[v.staffelements[k]].y += dy;
		}
		for (int k = 0; k < v.children.length; k++)
			moveSubtreeById(v.children[k], dx, dy);
	}

	private void moveSubtreeById(int v, int dx, int dy) {
		moveSubtree(vertices[v], dx, dy);
	}

	private void reportProgress(double percent) {
		if (progressBar != null)
			progressBar.setPercentage(percent);
	}

	private void applyNodeLayout() {
		// Slot 0 and pinned vertices are skipped. Each call passes left, top, right and bottom
		// from the node's own size. The root has zero size, so its children sit at y +
		// verticalDistance; subtracting it puts the first real level at the requested y.
		for (int k = 1; k < vertexCount; k++)
			if (!vertices[k].pinned)
				vertices[k].node.layout(vertices[k].x, vertices[k].y
						- verticalDistance, vertices[k].x + vertices[k].odx,
						vertices[k].y + vertices[k].ody - verticalDistance);
	}

	private void assignPorts(Link[] links) {
		Vertex source = null;
		Vertex target = null;
		for (int k = 0; k < links.length; k++) {
			if ((links[k] != null) && (links[k].vedge != null)
					&& !links[k].vedge.isDetached()) {
				// A missing endpoint would make indexOf return -1, so every edge reaching here
				// must connect nodes that addNode registered.
				source = vertices[indexOf(links[k].vedge.getSourceNode()
						.getUniqueID())];
				target = vertices[indexOf(links[k].vedge.getTargetNode()
						.getUniqueID())];

				// Associations take the next port. An edge into a staff element leaves at 270 and
				// enters at 180 if the target's centre lies right of the source's centre,
				// otherwise at 0.
				if (links[k].lineType == 2) {
					links[k].vedge.reassignToNextPort();
				} else if (target.arrangement == 6) {
					links[k].vedge.reassignSourceToPortByAngle(270);
					links[k].vedge.reassignTargetToPortByAngle((target.x + target.odx
							/ 2 > source.x + source.odx / 2) ? 180 : 0);
				} else {
					// Other tree edges use the source's code: balanced parents enter at 90, list
					// left at 0, list right at 180, and double lists choose 180 or 0 by comparing
					// the target's x with the source's centre.
					switch (source.arrangement) {
					case 0:
					case 1:
					case 2:
						links[k].vedge.reassignSourceToPortByAngle(270);
						links[k].vedge.reassignTargetToPortByAngle(90);
						break;
					case 5:
					case 6:
						links[k].vedge.reassignSourceToPortByAngle(270);
						links[k].vedge
								.reassignTargetToPortByAngle((target.x > source.x
										+ source.dx / 2) ? 180 : 0);
						break;
					case 3:
						links[k].vedge.reassignSourceToPortByAngle(270);
						links[k].vedge.reassignTargetToPortByAngle(0);
						break;
					case 4:
						links[k].vedge.reassignSourceToPortByAngle(270);
						links[k].vedge.reassignTargetToPortByAngle(180);
						break;
					}
				}
			}
		}
	}

	private void arrangeEdge(Link link, int edgeType) {
		SimpleEdgeLayouter sel = new SimpleEdgeLayouter();
		if (vertices != null) {
			Vertex source = null;
			Vertex target = null;
			source = vertices[indexOf(link.vedge.getSourceNode().getUniqueID())];
			target = vertices[indexOf(link.vedge.getTargetNode().getUniqueID())];
			int top = source.node.getBoundingBox().bottom;
			int bottom = target.node.getBoundingBox().top;
			// Bend distance is the vertical gap minus half the level gap. Example: source bottom
			// 100, target top 160 and verticalDistance 40 give 40. Without vertex data, the
			// layouter's own settings are used.
			sel.preferBendDistance = bottom - top - verticalDistance / 2;
			sel.bendAtCenter = false;
		}
		sel.arrangeEdge(link.vedge, edgeType);
	}

	private void sortChildren() {
		Vertex source;
		source = null;
		Vertex target;
		target = null;
		// Reorders each vertex's children, the root included, by current position before
		// arranging. Balanced parents sort by ascending x and lists by ascending y. Strict
		// comparisons leave equal positions in their existing order.
		for (int k = 0; k < vertexCount; k++) {
			source = vertices[k];
			switch (source.arrangement) {
			case 0:
			case 1:
			case 2:
				for (int j = 1; j < source.children.length; j++) {
					if (vertices[source.children[j]].x < vertices[source.children[j - 1]].x) {
						int node = source.children[j];
						int l;
						for (l = j - 1; (l >= 0)
								&& (vertices[node].x < vertices[source.children[l]].x); l--) {
							source.children[l + 1] = source.children[l];
						}
						source.children[l + 1] = node;
					}
				}
				break;
			case 5:
				// Double lists first sort by descending x, then sort each half by ascending y. The
				// second insertion sort stops at index count/2, so it never crosses into the first
				// half.
				for (int j = 1; j < source.children.length; j++) {
					if (vertices[source.children[j]].x > vertices[source.children[j - 1]].x) {
						int node = source.children[j];
						int l;
						for (l = j - 1; (l >= 0)
								&& (vertices[node].x > vertices[source.children[l]].x); l--) {
							source.children[l + 1] = source.children[l];
						}
						source.children[l + 1] = node;
					}
				}
				for (int j = 1; j < source.children.length / 2; j++) {
					if (vertices[source.children[j]].y < vertices[source.children[j - 1]].y) {
						int node = source.children[j];
						int l;
						for (l = j - 1; (l >= 0)
								&& (vertices[node].y < vertices[source.children[l]].y); l--) {
							source.children[l + 1] = source.children[l];
						}
						source.children[l + 1] = node;
					}
				}
				for (int j = source.children.length / 2 + 1; j < source.children.length; j++) {
					if (vertices[source.children[j]].y < vertices[source.children[j - 1]].y) {
						int node = source.children[j];
						int l;
						for (l = j - 1; (l >= source.children.length / 2)
								&& (vertices[node].y < vertices[source.children[l]].y); l--) {
							source.children[l + 1] = source.children[l];
						}
						source.children[l + 1] = node;
					}
				}
				break;
			case 3:
			case 4:
				for (int j = 1; j < source.children.length; j++) {
					if (vertices[source.children[j]].y < vertices[source.children[j - 1]].y) {
						int node = source.children[j];
						int l;
						for (l = j - 1; (l >= 0)
								&& (vertices[node].y < vertices[source.children[l]].y); l--) {
							source.children[l + 1] = source.children[l];
						}
						source.children[l + 1] = node;
					}
				}
				break;
			}
		}
	}

	/**
	 * Per-node layout record. x and y end up as the left and top edges, dx and dy are the space
	 * reserved including staff elements, and arrangement holds a code from getArrangement.
	 */
	private final class Vertex {
		LayoutableNode node;

		int parent;

		int[] children;

		int[] staffelements;

		int arrangement;

		int x;

		int y;

		int dx;

		int dy;

		int odx;

		int ody;

		int level;

		int order;

		boolean pinned;
	}

	/**
	 * externalType copies the edge's getType; lineType records how addEdge classified the edge.
	 */
	private final class Link {
		LayoutableEdge vedge;

		int lineType;

		int externalType;
	}

}
