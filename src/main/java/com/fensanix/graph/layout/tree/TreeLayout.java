package com.fensanix.graph.layout.tree;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.LinkedListInt;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.LayoutProgress;
import com.fensanix.graph.layout.LayoutUtil;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graphics.BoundingBox;

/** Implementation of a arranging Tree
 * @see NodeLayout
 */
public class TreeLayout implements NodeLayout {

  	
  // ------------------------------------------------------------------------
  // Member-Variablen
  // ------------------------------------------------------------------------
  
  private String errorMessage;
  private AttributeSet layoutAttributes;
  private AttributeSet nodeAttributes;
  private AttributeSet attributes;
  private LayoutProgress progressBar;
  private TreeGraph graph = new TreeGraph();
  private long elapsedTime;
  private int direction;
  // Arrangement style: 3 = plain, 4 = radial, 5 = loop, 6 = HV.
  private int arrangeType;
  private int spareCounter = 0;

  /**
   * Builds the GRAPH set with its four settings, then lets updateAttributeSet derive direction and
   * editability from the default style Plain. A failure is only recorded in errorMessage, which
   * init later overwrites.
   */
  public TreeLayout () {
  	
    // Predefined constraints.
    Constraint styleConstraint;
    
    styleConstraint = LayoutUtil.parseConstraint(
      new ConstraintParser(),
      "value in ('Plain' | 'Radial' | 'Loop' | 'HV')"
    );

    direction = TreeGraph.LEFT_TO_RIGHT;
    
    AttributeFactory factory = AttributeFactory.newInstance();
    
    try {
      layoutAttributes = factory.newAttributeSet();
      AttributeSet graphAttributes = factory.newAttributeSet();
      layoutAttributes.add(
        factory.newAttribute("GRAPH", graphAttributes)
       );
      // Distance between nodes.
      graphAttributes.add(
        factory.newAttribute(
          "Node Distance",
          new MetricExpression(TreeLayoutConstants.NODE_DISTANCE_DEF),
          LayoutUtil.positiveMetricExpressionValue
        )
      );
      // Distance between layer.
      graphAttributes.add(
        factory.newAttribute(
          "Layer Distance",
	  new MetricExpression(TreeLayoutConstants.LAYER_DISTANCE_DEF),
          LayoutUtil.positiveMetricExpressionValue
        )
      );
      // Minimum radious parameter
      graphAttributes.add(
        factory.newAttribute(
	  "Minimum Radius",
	  new MetricExpression(TreeLayoutConstants.RADIUS_DEF),
	  LayoutUtil.positiveMetricExpressionValue
        )
      );
      // Tree arrangement style.
      graphAttributes.add(
        factory.newAttribute(
          "Style",
          "Plain",
          styleConstraint
        )
      );
      direction = TreeGraph.TOP_TO_BOTTOM;
	  updateAttributeSet(layoutAttributes);
    } catch (ConstraintViolationException e) {
      errorMessage = "creating of attributes failed: " +
                     e.getMessage();
    } catch (AttributeException e) {
      errorMessage = "creating of attributes failed: " +
                     e.getMessage();
    }
  }

  /** Update <tt>AttributeSet</tt> of this <tt>TreeLayout</tt>
   * @see Attribute
   */
  public void updateAttributeSet( AttributeSet layoutAttributes ) {
	   // Expects a GRAPH entry holding an AttributeSet, as the constructor builds. Layer Distance
	   // is editable only for HV and Plain, Minimum Radius only for Radial and Loop, because
	   // beforeLayoutHandler feeds just one of them into graph.layerDistance.
	   Attribute graphAttributes = layoutAttributes.get("GRAPH");
	   AttributeSet graphAttSet = (AttributeSet) graphAttributes.getValue();
	   Attribute neuAttribute;

	   String style = LayoutUtil.getAttributeStrValue( 
						graphAttSet, 
						"Style", 
						"Plain" 
			);
			
	   boolean layerDistanceIsUsed = style.equals("HV") || style.equals("Plain");
			
	    if( ( neuAttribute = graphAttSet.get( "Minimum Radius" )) != null ) {
		neuAttribute.setMutable( !layerDistanceIsUsed );
	    }

	    if( ( neuAttribute = graphAttSet.get( "Layer Distance" ) ) != null ) {
		neuAttribute.setMutable( layerDistanceIsUsed );
	    }

	    if( ( neuAttribute = graphAttSet.get( "Style" ) ) != null ) {
		String sStyle = (String)neuAttribute.getValue();

		if( sStyle.equals( "Plain" ) ) {	// assume layout is vertical
		    direction = TreeGraph.TOP_TO_BOTTOM;
		    return;
		}
		// Every style but Plain, unknown values included, ends left-to-right.
		if( sStyle.equals( "HV" ) || sStyle.equals("Loop")
		    || sStyle.equals( "Radial" ) ) {
		
		    direction = TreeGraph.LEFT_TO_RIGHT;
		    return;
		}
		direction = TreeGraph.LEFT_TO_RIGHT;
	    }
  }	// methodEnd updateAttributeSet	
	
  /**
   * Must run before error, isGraphSuitable or layout, which read errorMessage; it is null until
   * here unless construction failed.
   */
  public void init() {
    graph.reset();
    errorMessage = "";
  }

  public String getName() {
    return "Tree";
  }

  public int getDirection() {
    return direction;
  }

  /**
   * Several parents pass only when they are all the same node, as parallel edges from one parent
   * produce: parents {2, 2} pass, {2, 5} fail. A ring of single-parent nodes passes this test,
   * hence the separate cycle check.
   */
  public boolean isGraphSuitable() {
    if (errorMessage.length() > 0) return false;
    // Every element has more than one parent?
    for (int i=0; i<graph.nodes.length; i++) {
      // Each vertex has more than this parent?
      if (graph.nodes[i].parents.length > 1) {
        // For each parents.
        for (int j = 1; j < graph.nodes[i].parents.length; j++) {
          if (graph.nodes[i].parents[j] != graph.nodes[i].parents[0]) {
            // Fehler: keine Baum!
            errorMessage = "graph is not a tree!";
            return false;
          }
        }
      }
    }
    // Circle?
    if (hasCycle()) return false;
    return true;
  }

  /**
   * Topological count: start from nodes with in-degree 0 and release each child once its last
   * incoming edge is consumed. Parallel edges add and remove the same amount, so they cancel.
   * Nodes on or below a cycle are never released, leaving counter below n. Also sets errorMessage.
   */
  private boolean hasCycle() {
    int n = graph.nodes.length;
    LinkedListInt L = new LinkedListInt();
    int[] degrees = new int[n];
    // Count in-degrees for each node.
    for (int i=0; i<graph.nodes.length; i++) {
     TreeVertex v = graph.nodes[i];
      for (int j=0; j<v.children.length; j++) {
        degrees[v.children[j]]++;
      }
    }
    for (int i=0; i<n; i++) {
      if (degrees[i] == 0) {
        L.addLast(i);
      }
    }
    int counter = 0;
    while (L.size() > 0) {
      // Taking from the tail gives a depth-first order; only the count matters, so any order
      // works.
      int v = L.removeLast();
      counter++;
      for (int j=0; j<graph.nodes[v].children.length; j++) {
        degrees[graph.nodes[v].children[j]]--;
        if (degrees[graph.nodes[v].children[j]] == 0) {
          L.addLast(graph.nodes[v].children[j]);
        }
      }
    }
    if (counter != n) {
      errorMessage = "graph is not a tree!";
      return true;
    }
    return false;
  }

  public void beforeAddNodeHandler(int nodeCount) {
    elapsedTime = System.currentTimeMillis();
    graph.nodeCount(nodeCount);
  }

  public boolean addNode(LayoutableNode gNode) {
    TreeVertex node = graph.addNode(gNode);
    if (node != null) {
      return true;
    }
    return false;
  }

  public void beforeAddEdgeHandler(int edgeCount) {
    graph.edgeCount(edgeCount);
  }

  public boolean addEdge(LayoutableEdge gEdge) {
    // false means no duplicate test; self-loops are still rejected and reported as false.
    TreeEdge edge = graph.addEdge(gEdge, false);
    if (edge != null) {
      return true;
    }
    return false;
  }

  /**
   * Must precede beforeLayoutHandler, which reads GRAPH from this set.
   */
  public void useAttribute(AttributeSet attr) {
    if (attr == null) {
      errorMessage = "the parameter 'useAttribute' in the methode "
                   +"useAttribute cannot be null";
    }
    attributes = attr;
  }

  /**
   * Must run before layout: arrangeType chosen here selects the arranger in every later step.
   * Unknown styles fall back to Plain (3).
   */
  public void beforeLayoutHandler() {
	Attribute graphAttributes = attributes.get( "GRAPH" );
	AttributeSet graphAttSet = (AttributeSet) graphAttributes.getValue();
    String style = LayoutUtil.getAttributeStrValue(graphAttSet, "Style", "Plain");
    // Determine which layout algorithm is specified.

    if (style.equals("HV")) {
      arrangeType = 6;
    }
    else if (style.equals("Radial")) {
      arrangeType = 4;
    }
    else if (style.equals("Loop")) {
      arrangeType = 5;
    }
    else {
      arrangeType = 3;
    }
    // Badly we have to handle both layer distance attributes
    // for every arrangement style.
    // Try to use default values, when no value is specified.
    // Well depending on which style is set, layer distance
    // is between layers or the radious of the first layer.
    // See arrangement style for more informations.
    if (arrangeType == 6 ||
        arrangeType == 3) {
      graph.layerDistance = LayoutUtil.convertMetricValue(
        LayoutUtil.getAttributeMetricValue(
          graphAttSet,
          "Layer Distance",
          TreeLayoutConstants.LAYER_DISTANCE_DEF
        )
      );
    }
    else {
    // Radial and loop arrangement.
      graph.layerDistance = LayoutUtil.convertMetricValue(
        LayoutUtil.getAttributeMetricValue(
          graphAttSet,
          "Minimum Radius",
          TreeLayoutConstants.RADIUS_DEF
        )
      );
    }
    graph.nodeDistance = LayoutUtil.convertMetricValue(
      LayoutUtil.getAttributeMetricValue(
        graphAttSet,
        "Node Distance",
        TreeLayoutConstants.NODE_DISTANCE_DEF
      )
    );
  }

  /**
   * Make layout!
	 */
  public boolean layout(int x, int y, boolean setPorts) {
    // Order matters: insertRootNode leaves a single root for findRoot, arrangeTree writes
    // positions into the vertices, and applyNodeBounds copies them to the real nodes before edges
    // are routed. An empty graph skips every step and only reports earlier errors.
    if (graph.nodes.length != 0) {
      reportProgress(20);
      // Insert a root node to the graph when there are more than one.
      // Or throw out parents which are not our parents.
      insertRootNode();
			
      reportProgress(30);
      // Arrange nodes.
      arrangeTree(x, y);
      reportProgress(70);

      // Insert node layouts.
      applyNodeBounds();
      reportProgress(80);

      // Reassign ports if necessary.
      if (setPorts) {
        reassignPorts2();
      }
      reportProgress(90);
			
      arrangeEdges();
      reportProgress(100);
    }
    return !error();
  }

  private void reassignPorts2() {
    // Reassign ports for each edge.
    switch (arrangeType) {
      case 4:
        // Build radial arrangement.
        TreeLayoutRadial radialArranger = new TreeLayoutRadial(graph);
        radialArranger.reassignPorts();
        break;
      case 5:
        // Build a loop arrangement.
        TreeLayoutLoop loopArranger = new TreeLayoutLoop(graph);
        loopArranger.reassignPorts();
        break;
      case 6:
        // Build a H arrangement.
        TreeLayoutHV hvArranger = new TreeLayoutHV(graph);
        hvArranger.reassignPorts();
        break;
      default:
        // Build normal tree arrangement.
        TreeLayoutPlane planeArranger = new TreeLayoutPlane(graph);
        planeArranger.reassignPorts();
    }
  }
	
  /**
   * Also overwrites arrangeType from the given set, so a call between beforeLayoutHandler and
   * layout can change which arranger layout uses. Returns 1 for curved edges (Radial, Loop) and 2
   * for straight ones.
   */
  public int getPreferEdgeType(AttributeSet attr) {
	Attribute graphAttributes = attr.get( "GRAPH" );
	AttributeSet graphAttSet = (AttributeSet) graphAttributes.getValue();
    String style = LayoutUtil.getAttributeStrValue(graphAttSet, "Style", "Plain");
    // Determine which layout algorithm is specified.
    if (style.equals("HV")) {
      arrangeType = 6;
    }
    else if (style.equals("Radial")) {
      arrangeType = 4;
    }
    else if (style.equals("Loop")) {
      arrangeType = 5;
    }
    else {
      arrangeType = 3;
    }
    switch (arrangeType) {
      case 4:
      case 5:
        // Curved edges.
        return 1;
      default:
        // straight edges.
        return 2;
    }
  }
  
  /**
   * Second pass on a fresh arranger with only edge computation enabled; node positions come from
   * the vertices already stored in graph. Always returns true.
   */
  private boolean arrangeEdges() {
    // Reassign ports for each edge.
    switch (arrangeType) {
      case 4:
        // Reassign edge ports.
        arrangeTreeRadial(0, 0, false, true);
        break;
      case 5:
        // Reassign edge ports.
        arrangeTreeLoop(0, 0, false, true);
        break;
      case 6:
        // Reassign edge ports.
        arrangeTreeHV(findRoot(), 0, 0, false, true);
        break;
      default:
        // Reassign edge ports.
        arrangeTreePlane(findRoot(), 0, 0, false, true);
        break;
    }
    return true;
  }

  /**
   * Vertices without a LayoutableNode, such as the dummy root from insertRootNode, are skipped. x
   * and y are passed as the top-left corner, with size from getBoundingBox(0).
   */
  private void applyNodeBounds() {
    for (int i = 0; i < graph.nodes.length; i++) {
      if (graph.nodes[i].node != null) {
        graph.nodes[i].node.getBoundingBox(0);
        graph.nodes[i].node.getBoundingBox(65535);
        int translateX = 0;
        int translateY = 0;
        BoundingBox box = graph.nodes[i].node.getBoundingBox(0);

        graph.nodes[i].node.layout(
          graph.nodes[i].x+translateX,
          graph.nodes[i].y+translateY,
          graph.nodes[i].x + translateX + box.getWidth(),
          graph.nodes[i].y + translateY + box.getHeight()
        ); 
      }
    }
  }

  public void afterLayoutHandler() {
    elapsedTime = System.currentTimeMillis() - elapsedTime;
  }

  public AttributeSet getLayoutAttributesTemplate() {
    return layoutAttributes;
  }

  public AttributeSet getNodeAttributesTemplate() {
    return nodeAttributes;
  }

  public AttributeSet getEdgeAttributesTemplate() {
    return null;
  }

  public boolean error() {
    if (errorMessage.length() > 0) return true;
    return false;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public AttributeSet getReport() {
    AttributeSet report = null;
    AttributeFactory factory = AttributeFactory.newInstance();

    report = factory.newAttributeSet();
    try {
      // nodes is null after reset until nodeCount runs, hence the 0.
      report.add(
        factory.newAttribute(
          "Number of arranged nodes",
          new Integer(graph.nodes != null ? graph.nodes.length : 0)
        )
      );
      // elapsedTime is a duration only after afterLayoutHandler; before that it holds a raw
      // timestamp too large for int.
      report.add(
        factory.newAttribute(
          "Total Time / ms",
          new Integer((int)elapsedTime))
      );
    }
    catch(ConstraintViolationException e) {
      errorMessage = e.getMessage();
    }
    catch(AttributeException e) {
      errorMessage = e.getMessage();
    }
    return report;
  }

  public long getEstimatedArrangingTime() {
    // 0.2 per node, truncated: 12 nodes give 2, fewer than 5 give 0. Requires nodes to be
    // allocated.
    return (long)(graph.nodes.length * 0.2);
  }

  public void setProgressBar(LayoutProgress progress) {
    progressBar = progress;
  }

  private void reportProgress(double percent) {
    if (progressBar != null) {
      progressBar.setPercentage(percent);
    }
  }

  /**
   * Create a dummy root node, if graph has more then one root.
	 */
  private  void insertRootNode() {
    // Count root nodes.
    int rootCount = 0;
    // First pass counts parentless nodes, trims extra parents and drops repeated children; the
    // second hangs all roots under one appended dummy root. Example: 6 nodes with roots 0, 2 and 5
    // give a root at index 6 with children {0, 2, 5}.
    for (int i=0; i<graph.nodes.length; i++) {
      // Root found?
      if (graph.nodes[i].parents.length == 0) {
        rootCount++;
      } else if (graph.nodes[i].parents.length > 1) {
    	  // Clean up parents list.
          // There are more then one parent node in the list.
    	  // Filter all except the first parent.
    	  // Traverse all, except the first.
    	  for (int j = 1; j < graph.nodes[i].parents.length; j++) {
    	    // Remove parent from child.
    	    int child = i;
    	    int parent = graph.nodes[i].parents[j]; 
    	    graph.removeEdge(parent, child, false);
          }
      }
      // There are more then one same childs?
      // Filter.
      removeDuplicateChildren(graph.nodes[i]);
    }
    // Build root node if necessary.
    if (rootCount > 1) {
      // Insert node.
      TreeVertex root = new TreeVertex();
      root.id = -1;	// -1 =^ no reference to any node
      root.children = new int[0];
      root.parents = new int[0];
      graph.addNode(root);
      // Append childs.
      root.children = new int[rootCount];
      int index = 0;
      // Stops before the appended root at nodes.length - 1. Afterwards that root is the only
      // parentless node, so findRoot returns it.
      for (int i=0; i<graph.nodes.length - 1; i++) {
        if (graph.nodes[i].parents.length == 0) {
          graph.nodes[i].parents = new int[1];
          graph.nodes[i].parents[0] = graph.nodes.length - 1;
          root.children[index++] = i;
        }
      }
    }
  }

  /**
   * Keeps the first occurrence of each child index; j-- rechecks the slot the shift just filled.
   * Example: {3, 4, 3, 3} becomes {3, 4}.
   */
  private void removeDuplicateChildren(TreeVertex node) {
    int firstEqualIndex;

    for (int i=0; i < node.children.length - 1; i++) {
      firstEqualIndex = i + 1;
      for (int j=firstEqualIndex; j < node.children.length; j++) {
        if (node.children[i] == node.children[j]) {
          int[] erg = new int[node.children.length - 1];
          // Copy before.
          System.arraycopy(node.children, 0, erg, 0, j);
          // Copy after.
          System.arraycopy(
            node.children,
            j + 1,
            erg,
            j,
            node.children.length - 1 - j
          );
          node.children = erg;
          // Step back.
          j--;
        }
      }
    }
  }

  /**
   * First parentless node; when every node has a parent, nodes[0] stands in. Throws on an empty
   * array, which layout avoids by checking the length first.
   */
  private final TreeVertex findRoot() {
    for (int i=0; i<graph.nodes.length; i++) {
      if (graph.nodes[i].parents.length == 0) {
        return graph.nodes[i];
      }
    }
    // We need a root, otherwise
    // we could not arrange our nodes.
    // We use a dummy root.
    return graph.nodes[0];
  }

  private final void arrangeTree(int x, int y) {
    switch (arrangeType) {
      case 4:
      // Build radial arrangement.
      arrangeTreeRadial(x, y, true, false);
      break;
      case 5:
      // Build a loop arrangement.
      arrangeTreeLoop(x, y, true, false);
      break;
      case 6:
      // Build a H arrangement.
      arrangeTreeHV(findRoot(), x, y, true, false);
      break;
      default:
      // Build normal tree arrangement.
      arrangeTreePlane(findRoot(), x, y, true, false);
    }
  }

  /**
   * angle is in degrees; the pivot is the root's center.
   */
  void rotateTree(double angle) {
    TreeVertex root;

    if ((root =  findRoot()) != null) {
      rotateSubTree(
        root,
        root.x + root.dx / 2,
        root.y + root.dy / 2,
        Math.toRadians(angle)
      );
    }
  }

  /**
   * Turns each vertex center by rotateAngle radians about (mx, my), treating x and y as the
   * top-left corner; halves use integer division, so dx 5 gives offset 2. Positions are truncated
   * to int, so repeated rotations drift. Recursion follows children and assumes no cycle.
   */
  void rotateSubTree(
    TreeVertex node,
    int mx,
    int my,
    double rotateAngle
  ) {
    double radians;
    double radius;

    // Comute old radius.
    radius = Math.sqrt(
      Math.pow(node.x + node.dx/2 - mx, 2) +
      Math.pow(node.y + node.dy/2 - my, 2)
    );
    // Compute old angle.
    radians = Math.atan2(
      (node.y + node.dy / 2) - my,
      (node.x + node.dx / 2) - mx
    );
    // Compute new position.
    node.x = (int)(radius * Math.cos(radians - rotateAngle)) + mx -
             node.dx / 2;
    node.y = (int)(radius * Math.sin(radians - rotateAngle)) + my -
             node.dy / 2;
    // Rotate children.
    for (int i=0; i<node.children.length; i++) {
     rotateSubTree(graph.nodes[node.children[i]], mx, my, rotateAngle);
    }
  }

  /**
   * When compute with edges only the root node is needed to be
   * specified by us.
   */
  void arrangeTreeHV(
    TreeVertex root,
    int x,
    int y,
    boolean reassignPorts,
    boolean computeEdges
  ) {
    // reassignPorts true runs node placement from root; computeEdges true computes edges. Each
    // call makes a new arranger, so only graph carries state between the two passes.
    TreeLayoutHV hvArranger;

    // Create a new obj.
    hvArranger = new TreeLayoutHV(graph);
    if (reassignPorts) {
      // Layout node.
      hvArranger.arrange(root, x, y);
    }
    if (computeEdges) {
      // Reassign ports.
      hvArranger.arrangeEdges();
    }
  }

  void arrangeTreePlane(
    TreeVertex root,
    int x,
    int y,
    boolean reassignPorts,
    boolean computeEdges
  ) {
    TreeLayoutPlane planeArranger;

    // Create a new obj.
    planeArranger = new TreeLayoutPlane(graph);
    if (reassignPorts) {
      // Layout node.
      planeArranger.arrange(root, x, y);
    }
    if (computeEdges) {
      // Reassign ports.
      planeArranger.arrangeEdges();
    }
  }

  void arrangeTreeRadial(
    int x,
    int y,
    boolean reassignPorts,
    boolean computeEdges
  ) {
    // As arrangeTreeHV, but the root is found here through findRoot.
    TreeLayoutRadial radialArranger;

    // Create a new obj.
    radialArranger = new TreeLayoutRadial(graph);
    if (reassignPorts) {
      // Layout node.
      radialArranger.arrange(findRoot(), x, y);
    }
    if (computeEdges) {
      // Reassign ports.
      radialArranger.arrangeEdges();
    }
  }

  void arrangeTreeLoop(
    int x,
    int y,
    boolean reassignPorts,
    boolean computeEdges
  ) {
    // As arrangeTreeRadial, using the loop arranger.
    TreeLayoutLoop radialArranger;

    // Create a new obj.
    radialArranger = new TreeLayoutLoop(graph);
    if (reassignPorts) {
      // Layout node.
      radialArranger.arrange(findRoot(), x, y, true);
    }
    if (computeEdges) {
      // reassign ports.
      radialArranger.arrangeEdges();
    }
  }
}
