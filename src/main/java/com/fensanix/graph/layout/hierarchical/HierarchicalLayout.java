package com.fensanix.graph.layout.hierarchical;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.LayoutProgress;
import com.fensanix.graph.layout.LayoutUtil;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Size;

/**
 * <p>
 * This layout arranges the nodes hierarchically and is especially suitable for
 * graphs which represent a dependency relation between its nodes, e.g. UML-dia-grams.
 * <p>
 * To achieve the readable layout and to avoid overlapping lines and labels,
 * the vertices of the input graph are reordered by removing cycles, assigning the vertices
 * to different layers, inserting dummy vertices at edges spanning more than two
 * layers and reducing crossings between two adjacent layers.
 * After that all the vertices are placed at the result graph,
 * where each vertex is centered to the adjacent vertices or edges if necessary.
 * <p>
 * The instance variable <code>labelInterspace</code> tells if the layout
 * try to ensure the visibility of labels on nodes.
 * <p>
 * The instance variable <code>direction</code> represents the current direction
 * of the layout.
 * <p>
 * @see com.fensanix.graph.layout.NodeLayout
 */
public class HierarchicalLayout
    implements NodeLayout {

  // the error message, empty if no error occurred
  private String errorMessage;
  private AttributeSet layoutAttributes;
  private AttributeSet nodeAttributes;
  private AttributeSet edgeAttributes;
  // are used to set the values of the attributes in the layoutAttSet
  private AttributeSet attributeSet;
  // the graph currently arranged and the progress monitor
  private LayoutProgress progress;
  private LGraph graph = new LGraph();
  private long totalTime;
  private long cycleRemovalTime;
  private long layeringTime;
  private long dummyInsertionTime;
  private long crossingReductionTime;
  private long centeringTime = 0;
  // informs, if edge labels have enough space to be laid out completely
  private boolean labelInterspace;
  // reports if the same distance between each pair of layers should be kept
  private boolean fixedLayerDistance;
  private boolean adjustToPort;
  // 0 == head, 1 == tail, 2 == middle
  private static int nodeAlignment = 0;

  // is used to provide the needed algorithmic steps to the main traverse
  // method
  private HierarchicalUtil util;
  // the current direction of the layout
  private int direction;
  static boolean test;
  // if true a simplex layout arrangement of the vertexs is done
  private boolean simplexArrangement;
  // regards the bounding box and the visible box
  private boolean considerExternal;

  /**
   * Constructs an instance of "Hierarchical Layout" by creating its attributes
   */
  public HierarchicalLayout() {
    // the set of the constraints for the defined attributes
    Constraint cNumberOfNodes, cDirection,
        cLayering, cType, cAlignment, cChildrenPos, cArrangement;
    ConstraintParser parser;
    // One parser is reused for every constraint.
    cNumberOfNodes = LayoutUtil.parseConstraint(parser = new ConstraintParser(),
                                                "value >= 0");
    cDirection = LayoutUtil.parseConstraint(parser,
        "value in ('Top to Bottom' | 'Left to Right' | 'Bottom to Top' | 'Right to Left')");
    cLayering = LayoutUtil.parseConstraint(parser,
        "value in ('Top-Down' | 'Bottom-Up' | 'Free')");
    cType = LayoutUtil.parseConstraint(parser,
                                       "value in ('Directed' | 'Loop')");
    cAlignment = LayoutUtil.parseConstraint(parser,
                                            "value in ('Head' | 'Middle' | 'Tail')");
    cChildrenPos = LayoutUtil.parseConstraint(parser,
        "value in ('Head' | 'CenterPorts' | 'CenterNodes' | 'Tail')");
    cArrangement = LayoutUtil.parseConstraint(parser, "value in ('Simplex' | 'Tree')");
    // no direction known yet
    direction = 0;
    AttributeFactory factory;
    factory = AttributeFactory.newInstance();

    try {
    	
      layoutAttributes = factory.newAttributeSet();
      // the graph attribute set, containing all graphweited information
      AttributeSet graphAttSet;
      graphAttSet = factory.newAttributeSet();

      // add attrributset witch contains all information about the graph
      layoutAttributes.add(factory.newAttribute("GRAPH", graphAttSet));

      // the attribute node distance, represents the vertical
      // distance between two nodes on the same layer
      graphAttSet.add(factory.newAttribute("Node Distance",
                                           new MetricExpression(
          HierarchicalLayoutConstants.NODE_DISTANCE_DEF),
                                           LayoutUtil.positiveMetricExpressionValue));

      // the attribute, specifying withch algorithm shall be used to order the
      // nodes in layers
      graphAttSet.add(factory.newAttribute("Layering Strategy",
                                           "Top-Down", cLayering));

      // the Layer distance represents the distance spaned between the maximum
      // voertex high on a layer and the maximum vertex on the next layer
      graphAttSet.add(factory.newAttribute("Layer Distance",
                                           new MetricExpression(
          HierarchicalLayoutConstants.LAYER_DISTANCE_DEF),
                                           LayoutUtil.positiveMetricExpressionValue));
      // determines, if the same distance should be kept between the layers
      graphAttSet.add(factory.newAttribute("Fixed layer distance",
          HierarchicalLayoutConstants.FIXED_LAYER_DISTANCE_DEF));

      // attribute, which gives the maximum of nodes on a layer.
      // The default value is 0 this means that there are no layermax width
      // --> normal layout algorithm
      graphAttSet.add(factory.newAttribute("Maximum nodes on Layer",
                                           new Integer(0), cNumberOfNodes));
      // attribute, which gives the direction in which the layers are arranged
      graphAttSet.add(factory.newAttribute("Direction", "Top to Bottom", cDirection));

      // This matches the Top to Bottom default, code 1 in getDirection. updateAttributeSet sets it
      // again from the attribute below.
      direction = 1;
      // consider external bounds
      graphAttSet.add(factory.newAttribute("Consider Vertex External",
                                           HierarchicalLayoutConstants.
                                           NODE_CONSIDER_EXTERNAL_DEF));

      // the node attribute set contains informations which concerns the funktionality of the nodes
      AttributeSet nodeAttSet;
      nodeAttSet = factory.newAttributeSet();
      layoutAttributes.add(factory.newAttribute("NODE", nodeAttSet));

      // indecates, if the egdes are aligned so that they start and end at the
      // head, in the middle or at the end of a node on each side
      nodeAttSet.add(factory.newAttribute("Node Alignment",
                                          "Head", cAlignment));
      nodeAttSet.add(factory.newAttribute("Node Arrangement",
                                          "Tree", cArrangement));
      // if true, the nodes and its labels are adjusted to the incoming and
      // outgoing edges, otherwise the attached edges are direct to the
      // specific position at the node
      nodeAttSet.add(factory.newAttribute("Adjust to port",
                                          Boolean.FALSE));

      // ensure appearing of node labels
      // create the LABEL attributes
      AttributeSet labelAttSet;
      labelAttSet = factory.newAttributeSet();
      layoutAttributes.add(factory.newAttribute("LABEL", labelAttSet));
      labelAttSet.add(factory.newAttribute("Ensure labels interspace",
                                           HierarchicalLayoutConstants.
                                           ENSURE_LABEL_INTERSPACE_DEF));

      // this attributes are edge specific, which means that every edge can
      // be treated individual, by specifie attributes
      // create the EDGE attributes
      edgeAttributes = factory.newAttributeSet();
      // determines the prefered edgetype.
      edgeAttributes.add(factory.newAttribute("Edge Type",
                                              "Directed", cType));

      //create the Node attributes
      nodeAttributes = factory.newAttributeSet();
      // determines the priority of the node and its children
      nodeAttributes.add(factory.newAttribute("Order", new Integer( -1)));
      nodeAttributes.add(factory.newAttribute("Children Position",
                                              "CenterNodes", cChildrenPos));
      // This applies the Free-layering mutability rules and the direction code to the defaults.
      updateAttributeSet(layoutAttributes);
    }
    // is thrown if the default value does not suit the constraint
    catch (ConstraintViolationException ex) {
      // On failure the constructor still completes, with partly filled attribute sets and this
      // message recorded.
      errorMessage =
          "creating of attributes failed: " + ex.getMessage();
    }
    // is thrown if the attribute is not registered also at
    // the factory, that means that the class and this class do not work properly
    catch (AttributeException ex) {
      errorMessage =
          "creating of attributes failed: " + ex.getMessage();
    }
  }

  /**
   * Prepares the Layout for the adding of the nodes
   * which should be layouted
   */
  public void init() {
    // This clears the vertices and edges from the previous run and any earlier error.
    graph.reset();
    errorMessage = "";
    totalTime = System.currentTimeMillis();
  }

  public String getName() {
    return "Hierarchical";
  }

  /**
   * returns the current direction in which the layout is currently arranged.
   * If the results doesn't match to the current arrangement of the nodes
   * node orientation will be required.
   * The direction is represented as
   * <ul>
   * <li> 1 for top to bottom
   * <li> 2 for left to right
   * <li> 3 for bottom to top
   * <li> 4 for right to left
   * <li> 0 otherwise
   * </ul>
   * @return the direction in which the layout is currently arranged.
   */

  public int getDirection() {
    return direction;
  }

  /**
   * Checks if the hierarchical algorithm is working best with the given Graph
   * @return is true because it works allways properly
   */
  public boolean isGraphSuitable() {
    //the algorithm works allways properly
    return true;
  }

  /**
   * Prepares the Layout for the adding of the given number of nodes.
   * So it's not called before each addNode(node) method is called,
   * which will announce the number of the nodes that are be added.
   * @param numberOfNodes the number of nodes which will be passed
   */
  public void beforeAddNodeHandler(int numberOfNodes) {
    //prepares the layout for the required number of nodes
    graph.nodeCount(numberOfNodes);

  }

  /**
   * These method passes a node to the layout which is layouted in a later time.
   * It can determine if the layout is suitable for the given node.
   *
   * @param node the Node should be drawn
   * @return if the node is supported
   */
  public boolean addNode(LayoutableNode node) {
    return addNodeToGraph(node, graph);
  }

  /**
   * Checks if thenode can be added properly to the given graph and adds it
   * also to the global graph of the layout
   *
   * @param node the node wich should be added
   * @param graph the graph to whitch the node should be added in addition to the local graph
   */
  private boolean addNodeToGraph(LayoutableNode node, LGraph graph) {
    String temp;
    LVertex vertex = graph.addNode(node);

    // set the children arrangement (where to place the children vertices at
    // their parent,
    // head or tail or center at node or center at all of its ports)
    // center at nodes = 0, center at ports = 1, head = 2, tail = 3
    if ( (temp =
          LayoutUtil.getAttributeStrValue(node.getLayoutAttributeSet(),
                                          "Children Position", "CenterNodes")).
        equals("Head")) {
      // The mapping is 0 for CenterNodes, 1 for CenterPorts, 2 for Head and 3 for Tail. A missing
      // or unknown value falls back to 0.
      vertex.childrenArrangement = 2;
    }
    else if (temp.equals("Tail")) {
      vertex.childrenArrangement = 3;
    }
    else if (temp.equals("CenterPorts")) {
      vertex.childrenArrangement = 1;
    }
    else {
      vertex.childrenArrangement = 0;
    }
    //--------------set priority of this vertex
    int prio = -1;
    if ( (prio = LayoutUtil.getAttributeIntValue(node.getLayoutAttributeSet(),
        "Order", -1)) >= 0) {
      // The Order value is scaled to a small fraction. For example, Order 5 gives a priority of
      // 0.0005. A negative Order leaves the vertex priority unchanged.
      vertex.priority = prio*0.0001;
    }

    if (vertex != null) {
      return true;
    }
    return false;
  }

  /**
   * Prepares the Layout for the adding of the given number of edges.
   * So it's not called before each addEdge(edge) method is called,
   * which will announce the number of the edges that are added.
   * @param numberOfEdges the number of the edges which will be arranged
   */
  public void beforeAddEdgeHandler(int numberOfEdges) {
    //prepares the graph for the required number of edges
    graph.edgeCount(numberOfEdges);
  }

  /**
   * These method adds an Edge to the layout which is layouted in a later time.
   * It can determine if the layout is suitable for the given edge and if its
   * source and target nodes aren't added, its failed returns false.
   *
   * @param edge the edge which should be added
   * @return if the edge has been added to the layout
   */
  public boolean addEdge(LayoutableEdge edge) {
    return addEdge(edge, graph);
  }

  /**
   * Adds the edge to the global graph and the given local graph
   *
   * @param edge the whitch should be added to the graph
   * @param graph the graph which shold get the edge
   *
   * @return if true is returned the edges has been added to the
   *         graph or false otherwise
   */
  boolean addEdge(LayoutableEdge edge, LGraph graph) {
    LEdge laEdge;
    String temp;
    //adds the edge to the graph and layout algorithm
    if ( (laEdge = graph.addEdge(edge, edge.getType() == 2)) != null) {
      //----------set the value of attribute in the layout algorithm
      if ( (temp = LayoutUtil.getAttributeStrValue(edge.getLayoutAttributeSet(),
          "Edge Type", "Directed"))
          != null && temp.equalsIgnoreCase("Loop")) {
        // mark the edge as loop edge
        laEdge.type |= 4;
      }
    }
    if (laEdge != null) {
      return true;
    }
    return false;
  }

  /**
   * Takes the given set of defined attributes and saves it for the later work of the algorithm
   *
   * @param layoutAttSet the set of attributes
   */
  public void useAttribute(AttributeSet layoutAttSet) {
    if (layoutAttSet == null) {
      errorMessage =
          "the parameter 'useAttribute' in the methode useAttribute cannot be null";
      return;
    }
    // ---------check all Edgeconfigurations and remove the Edge specific-Attributes from
    //             layoutAtSet, because they are not be handled from the core layout module
    if (layoutAttSet.get("EDGE") != null) {
      // The EDGE entry is removed from the caller's set itself, not from a copy made here.
      layoutAttSet.remove("EDGE");
    }
    attributeSet = layoutAttSet;
  }

  /**
   * Takes all Attributes form the attributeSet and read it from the nodes, so that the correct
   * inforamtion are used for the processing of the Hierarchical Layout of the graph
   */
  public void beforeLayoutHandler() {
    // temp attribute and attributeset for the getted attributeSet
    Attribute tempAtt;
    // needed to get the values from the temparray
    AttributeSet tempAttSet;
    String dir;
    String alig;

    String layer;
    // get the GRAPH attribute set from the attribute set,
    // which contains all information about the whole graph
    tempAtt = attributeSet.get("GRAPH");
    // useAttribute must have supplied a set containing GRAPH and NODE before this runs.
    tempAttSet = (AttributeSet) tempAtt.getValue();

    // set the new node distance
    graph.nodeDistance = LayoutUtil.convertMetricValue(LayoutUtil.
        getAttributeMetricValue(tempAttSet,
                                "Node Distance",
                                HierarchicalLayoutConstants.NODE_DISTANCE_DEF));

    // set the new layer distance
    graph.layerDistance = LayoutUtil.convertMetricValue(LayoutUtil.
        getAttributeMetricValue(tempAttSet,
                                "Layer Distance",
                                HierarchicalLayoutConstants.LAYER_DISTANCE_DEF));
    //distance of the hierarchical layers should be used?
    fixedLayerDistance = LayoutUtil.getAttributeBooleanValue(tempAttSet,
        "Fixed layer distance", false);
    //set the layout direction
    if ( (dir =
          LayoutUtil.getAttributeStrValue(tempAttSet, "Direction",
                                          "Bottom to Top")).
        equals("Left to Right")) {
      // graph.layoutDirection uses its own codes: 0 left to right, 1 top to bottom, 2 right to
      // left, 3 bottom to top. A value that matches none of these leaves the previous code in
      // place.
      graph.layoutDirection = 0;
    }
    else if (dir.equals("Right to Left")) {
      graph.layoutDirection = 2;
    }
    else if (dir.equals("Bottom to Top")) {
      graph.layoutDirection = 3;
    }
    else if (dir.equals("Top to Bottom")) {
      graph.layoutDirection = 1;
    }

    considerExternal =
        LayoutUtil.getAttributeBooleanValue(tempAttSet,
                                            "Consider Vertex External", true);
    // the maximum how more nodes can be in one layer
    graph.graphMaxWidth = LayoutUtil.getAttributeIntValue(tempAttSet,
        "Maximum nodes on Layer", 0);
    // the algorithm how the nodes should be arranged
    if ( (layer =
          LayoutUtil.getAttributeStrValue(tempAttSet, "Layering Strategy",
                                          "Top-Down")).equals("Top-Down")) {
      graph.layering = 0;
    }
    else if (layer.equals("Bottom-Up")) {
      graph.layering = 1;
    }
    else {
      graph.layering = 2;
    }

    // get the NODE attribute set from the attribute set,
    // which contains all information about the whole nodes



    tempAtt = attributeSet.get("NODE");
    tempAttSet = (AttributeSet) tempAtt.getValue();

    // special lage method for the nodes and edges, for special layout
    // adjust node to got the information about the ports
    adjustToPort = LayoutUtil.getAttributeBooleanValue(tempAttSet,
        "Adjust to port", false);

    // shall all nodes of this layout arranged as simplex or tree
    simplexArrangement = (LayoutUtil.getAttributeStrValue(tempAttSet,
        "Node Arrangement", "Tree").equals("Simplex"));

    // central alignment of the nodes in one layer
    if ( (alig = LayoutUtil.getAttributeStrValue(tempAttSet, "Node Alignment",
        "Middle")).equals("Head")) {
      // nodeAlignment is static, so the last beforeLayoutHandler call sets it for every instance.
      // 0 is head, 1 is tail and 2 is middle.
      nodeAlignment = 0;
    }
    else if (alig.equals("Tail")) {
      nodeAlignment = 1;
    }
    else {
      nodeAlignment = 2;
    }

    // get the LABEL attribut set and get the ensure Label interspace attribute
    // value
    tempAtt = attributeSet.get("LABEL");
    if (tempAtt != null) {
      tempAttSet = (AttributeSet) tempAtt.getValue();
    }
    // If there is no LABEL set, tempAttSet still holds the NODE set, and the lookup runs against
    // it with the default false.
    labelInterspace = LayoutUtil.getAttributeBooleanValue(tempAttSet,
        "Ensure labels interspace", false);


    //------------get the TEST attribute set
    tempAtt = attributeSet.get("TEST");
    if (tempAtt != null) {
      tempAttSet = (AttributeSet) tempAtt.getValue();
    }

//------get the test flag for the balancing
    test = LayoutUtil.getAttributeBooleanValue(tempAttSet,
                                               "BC Balancing", false);

  }

  /**
   * Takes all the nodes added to Graph in the addNode(node) method
   * and calculates their new position, so that the nodes doesn't touch and are
   * arranged in the hierarchical order from the given originX and originY coordinate
   *
   * @param originX the left top coordinate of the old graph box
   * @param originY the left top coordinate of the old graph box
   * @param test if true the ports are reassigned
   * @return is true if the Layout change has been performed without errors
   *         or false otherwise
   */
  public boolean layout(int originX, int originY, boolean test) {
    int startx = originX, starty = originY;
    // With no nodes, no subgraphs are built and only the error state decides the result.
    if (graph.nodes.length != 0) { // prevent trying if nodes are 0
      int subGraphsNumber,
          shift;
      /******************* Split graph into subgraphs *********************/
      subGraphsNumber = this.assignSubgraphIds();
      LGraph[] laSubGraphs = new LGraph[subGraphsNumber];
      for (int laSubGraphIndex = 0; laSubGraphIndex < subGraphsNumber;
           laSubGraphIndex++) {
        /*******************Rank Assignment**********************/
        laSubGraphs[laSubGraphIndex] = createSubgraph(graph,
            laSubGraphIndex + 1, subGraphsNumber);
        // A new HierarchicalUtil is created for each subgraph, so every setting passed to it must
        // be repeated inside the loop.
        util = new HierarchicalUtil(laSubGraphs[laSubGraphIndex]);
        util.considerExternal(considerExternal);
        // Progress runs from 15 to 100 for each subgraph, so with several subgraphs the value
        // starts again every time.
        reportProgress(15);
        // Each time field first holds a start timestamp and is then replaced by the elapsed time.
        // Only the last subgraph's durations survive.
        cycleRemovalTime = System.currentTimeMillis();

        // removes all loops from the loaded graph, so the algorithm works right
        removeLoopEdges(laSubGraphs[laSubGraphIndex]);
        //set the border of the node by the current label for ensuring the labels interspace
        util.ensureLabelVisibility(labelInterspace);
        util.greedyCycleRemoval();
        // Ports are reassigned both here and after the nodes are laid out, only when the test
        // parameter is true.
        if (test) {
          util.reassignPorts();
        }
        reportProgress(45);
        layeringTime = System.currentTimeMillis();
        cycleRemovalTime = layeringTime - cycleRemovalTime;
        // Do the rank assignment
        util.coffmanGrahamLayering();
        dummyInsertionTime = System.currentTimeMillis();
        layeringTime = dummyInsertionTime - layeringTime;

        reportProgress(60);

        /***************** INSERTING OF DUMMY VERTICES *****************/
        util.createIndexMatrix();
        util.insertDummyVetices();
        crossingReductionTime = System.currentTimeMillis();
        dummyInsertionTime = crossingReductionTime - dummyInsertionTime;

        /***************** CROSSING-REDUCTION *****************/
        util.setPriorityByChildPort();

        util.crossingReduction();
        reportProgress(70);

        /******************CALCULATING OF X-COORDINATION *****************/
        centeringTime = System.currentTimeMillis();
        crossingReductionTime = centeringTime - crossingReductionTime;
        // set the fixedLayerDistance value into the localUtilObject. It is used in
        // the balanceGraph() method
        util.fixedLayerDistane = fixedLayerDistance;
        util.adjustToPort = adjustToPort;
        util.nodeAlignment = nodeAlignment;
        // balance the graph by x-coordinates
        util.balanceGraph(50);
        centeringTime = System.currentTimeMillis() - centeringTime;
        reportProgress(80);
        // This runs after balancing and before moveTo, so the shifted vertex is moved along with
        // the rest.
        if (simplexArrangement) {
          alignEndpoints(laSubGraphs[laSubGraphIndex]);
        }
        shift = 0;
        // For left-to-right layouts, shift is the largest horizontal offset between bounding box 0
        // and bounding box 63 among layer-0 vertices. It is subtracted from the origin in moveTo.
        if (laSubGraphs[laSubGraphIndex].layoutDirection == 0) {
          for (int i = 0; i < laSubGraphs[laSubGraphIndex].nodes.length; i++) {
            if (laSubGraphs[laSubGraphIndex].nodes[i].layer == 0) {
              shift =
                  Math.max(shift,
                           laSubGraphs[laSubGraphIndex].nodes[i].node.
                           getBoundingBox(0).coordsX[0] -
                           laSubGraphs[laSubGraphIndex].nodes[i].node.
                           getBoundingBox(LayoutableNode.BBOXMASK_INCLUDE_EXTERNALS_ALL).coordsX[0]);
            }
          }
        }
        // first move the new nodes to the origin and move them to the
        // originX, originY
        util.moveTo(originX - shift, originY);
        // The next subgraph starts at the start point plus the extent this one reached, taken
        // along one axis only, because computeGraphSize fills just the axis across the layers. For
        // example, with a start of (0, 0), a vertical layout, the widest vertex ending at x = 200
        // and a node distance of 30, the next origin is (230, 0).
        Size size = computeGraphSize(laSubGraphs[laSubGraphIndex], startx, starty);
        originX = startx + size.extensions[0];
        originY = starty + size.extensions[1];
        layoutNodes(laSubGraphs[laSubGraphIndex], originX, originY);

        if (test) {
          util.reassignPorts();
        }
        reportProgress(90);

        // Now make edges layout and make them stabile (put the dummy vetices of
        // the edge in a
        // straight line)
        util.layoutEdges();
        reportProgress(100);
      }
      /*******************Align the disconnected Sub-Graphs************************/
      alignSubgraphs(laSubGraphs);
    }
    // finish the layout algorithm
    if (!error()) {
      return true;
    }
    return false;
  }

  void alignSubgraphs(LGraph[] laSubGraphs) {
    int i;
    if (laSubGraphs.length < 2) {
      return;
    }
    // Only right-to-left (2) and bottom-to-top (3) are aligned, and only when the layering is not
    // Free.
    if (graph.layoutDirection == 0 ||
        graph.layoutDirection == 1 ||
        graph.layering == 2) {
      return;
    }
    int maxX, minX, maxY, minY;
    minX = Integer.MAX_VALUE;
    minY = Integer.MAX_VALUE;
    maxX = Integer.MIN_VALUE;
    maxY = Integer.MIN_VALUE;
    for (int subGraphIndex = 0; subGraphIndex < laSubGraphs.length; subGraphIndex++) {
      // Only the first nodes.length - numberOfDummies entries are scanned, so dummy vertices are
      // expected at the end of the array.
      for (i = 0;
           i < laSubGraphs[subGraphIndex].nodes.length - laSubGraphs[subGraphIndex].numberOfDummies;
           i++) {
        minX = Math.min(minX, laSubGraphs[subGraphIndex].nodes[i].x);
        minY = Math.min(minY, laSubGraphs[subGraphIndex].nodes[i].y);
        maxX = Math.max(maxX,
                        laSubGraphs[subGraphIndex].nodes[i].x + laSubGraphs[subGraphIndex].nodes[i].dx);
        maxY = Math.max(maxY,
                        laSubGraphs[subGraphIndex].nodes[i].y + laSubGraphs[subGraphIndex].nodes[i].dy);
      }
    }
    for (int subGraphIndex = 0; subGraphIndex < laSubGraphs.length; subGraphIndex++) {
      int sgMaxX, sgMaxY, xShift = 0, yShift = 0,
          sgMinX, sgMinY;
      sgMinX = Integer.MAX_VALUE;
      sgMinY = Integer.MAX_VALUE;
      sgMaxX = Integer.MIN_VALUE;
      sgMaxY = Integer.MIN_VALUE;
      for (i = 0;
           i < laSubGraphs[subGraphIndex].nodes.length - laSubGraphs[subGraphIndex].numberOfDummies;
           i++) {
        sgMinX = Math.min(sgMinX, laSubGraphs[subGraphIndex].nodes[i].x);
        sgMinY = Math.min(sgMinY, laSubGraphs[subGraphIndex].nodes[i].y);
        sgMaxX = Math.max(sgMaxX,
                          laSubGraphs[subGraphIndex].nodes[i].x + laSubGraphs[subGraphIndex].nodes[i].dx);
        sgMaxY = Math.max(sgMaxY,
                          laSubGraphs[subGraphIndex].nodes[i].y + laSubGraphs[subGraphIndex].nodes[i].dy);
      }
      // Right-to-left subgraphs are pushed so that their right edges meet the overall maximum x.
      // Bottom-to-top subgraphs are aligned on their bottom edges. For example, an overall maxY of
      // 500 and a subgraph maxY of 320 give a yShift of 180.
      if (laSubGraphs[subGraphIndex].layoutDirection == 2) {
        xShift = maxX - sgMaxX;
      }
      else {
        yShift = maxY - sgMaxY;
      }

      if (xShift != 0 || yShift != 0) {
        for (i = 0; i < laSubGraphs[subGraphIndex].nodes.length; i++) {
          if (laSubGraphs[subGraphIndex].nodes[i].node != null) {
            //--move only the node cause the layout of the edges is fixed now and
            // do not need to be finaly layouted
            BoundingBox bb = laSubGraphs[subGraphIndex].nodes[i].node.getBoundingBox(0);
            int dx = 0, dy = 0;
            if (considerExternal) {
              BoundingBox ebb = laSubGraphs[subGraphIndex].nodes[i].node.getBoundingBox(LayoutableNode.BBOXMASK_INCLUDE_EXTERNALS_ALL);
              dx = -ebb.coordsX[0] + bb.coordsX[0];
              dy = -ebb.coordsY[0] + bb.coordsY[0];
            }
            // Only the node bounds are moved. The vertex x and y fields keep their earlier values.
            laSubGraphs[subGraphIndex].nodes[i].node.layout(laSubGraphs[subGraphIndex].nodes[i].x +
                xShift + dx,
                laSubGraphs[subGraphIndex].nodes[i].y + yShift + dy,
                laSubGraphs[subGraphIndex].nodes[i].x + xShift + dx + bb.getWidth(),
                laSubGraphs[subGraphIndex].nodes[i].y + yShift + dy + bb.getHeight());
          }
        }
      }
    }
  }

  /**
   * Creates the graph containing the vertices and edges of one subgraph.
   *
   * @param laGraph the graph whose settings are taken over
   * @param laSubGraphIndex the id of the subgraph
   * @param subGraphsNumber the number of subgraphs
   * @return the given graph if there is only one subgraph, otherwise the new subgraph
   */
  private LGraph createSubgraph(LGraph laGraph,
                                int laSubGraphIndex, int subGraphsNumber) {
    LGraph graph;
    int graphIndex = 0,
        edgeIndex = 0;
    // With a single subgraph the layout graph itself is returned, so the following steps work
    // directly on the whole graph.
    if (subGraphsNumber == 1) {
      return laGraph;
    }

    graph = new LGraph();
    graph.graphMaxWidth = laGraph.graphMaxWidth;
    graph.nodeDistance = laGraph.nodeDistance;
    graph.layerDistance = laGraph.layerDistance;
    graph.layoutDirection = laGraph.layoutDirection;
    graph.layering = laGraph.layering;

    // Nodes are counted first because nodeCount must be given the exact number before
    // addNodeToGraph is called.
    for (int i = 0; i < this.graph.nodes.length; i++) {
      if (this.graph.nodes[i].sgID == laSubGraphIndex) {
        graphIndex++;
      }
    }
    // set number of subgraph
    graph.nodeCount(graphIndex);
    for (int i = 0; i < this.graph.nodes.length; i++) {
      if (this.graph.nodes[i].sgID == laSubGraphIndex) {
        // Each node is added again through addNodeToGraph, so its Children Position and Order
        // attributes are read again into the new vertex.
        addNodeToGraph(this.graph.nodes[i].node, graph);
      }
    }

    edgeIndex = 0;
    // Edges are assigned by the subgraph of their first path vertex. This is enough because the
    // flood gives both endpoints the same id. The counting pass must come before edgeCount, which
    // sizes the graph before any edge is added.
    for (int i = 0; i < this.graph.edges.length; i++) {
      if (this.graph.nodes[this.graph.edges[i].path[0]].sgID ==
          laSubGraphIndex) {
        edgeIndex++;
      }
    }
    for (int i = 0; i < this.graph.redundantEdges.length; i++) {
      if (this.graph.nodes[this.graph.redundantEdges[i].path[0]].sgID ==
          laSubGraphIndex) {
        edgeIndex++;
      }
    }
    graph.edgeCount(edgeIndex);
    for (int i = 0; i < this.graph.edges.length; i++) {
      if (this.graph.nodes[this.graph.edges[i].path[0]].sgID ==
          laSubGraphIndex) {
        addEdge(this.graph.edges[i].laEdge, graph);
      }
    }
    for (int i = 0; i < this.graph.redundantEdges.length; i++) {
      if (this.graph.nodes[this.graph.redundantEdges[i].path[0]].sgID ==
          laSubGraphIndex) {
        addEdge(this.graph.redundantEdges[i].laEdge, graph);
      }
    }
    return graph;
  }

  private int assignSubgraphIds() {
    int counter = 0;
    LVertex[] priorityVetices = new LVertex[graph.nodes.length];
    System.arraycopy(graph.nodes, 0, priorityVetices,
                     0, graph.nodes.length);

    // Priortity sort priorityVetices
    LVertex act;
    int o = 0;

    // This is an insertion sort by ascending priority. It is stable because equal priorities are
    // not shifted, so vertices with the same Order keep the order in which they were added.
    for (int i = 1; i < priorityVetices.length; i++) {
      if (priorityVetices[i].priority < priorityVetices[i - 1].priority) {
        act = priorityVetices[i];
        // Einfuegen
        for (o = i - 1; o >= 0; o--) {
          if (act.priority < priorityVetices[o].priority) {
            priorityVetices[o + 1] = priorityVetices[o];
            continue;
          }
          break;
        }
        priorityVetices[o + 1] = act;
      }
    }

    // The array is sorted by ascending priority, so walking it backwards lets the highest-priority
    // vertex without a subgraph seed the next id. Ids start at 1, and an sgID below 1 means not
    // yet assigned.
    for (int i = priorityVetices.length - 1; i >= 0;
         i--) {
      if (priorityVetices[i].sgID < 1) {
        assignSubgraphId(priorityVetices[i], ++counter);
      }
    }
    return counter;
  }

  private void assignSubgraphId(LVertex node, int sgId) {
    // The flood marks every vertex reachable through children or parents with the same id. The
    // inequality check stops the revisit of a vertex that already carries this id.
    if (node.sgID != sgId) {
      node.sgID = sgId;
      for (int i = 0; i < node.children.length; i++) {
        assignSubgraphId(graph.nodes[node.children[i]], sgId);
      }
      for (int i = 0; i < node.parents.length; i++) {
        assignSubgraphId(graph.nodes[node.parents[i]], sgId);
      }
    }
  }

  /**
   * Updates the attributeSet and the special values for the graph layout
   *
   * @param laAttSet the attributeSet which the user changes
   */
  public void updateAttributeSet(AttributeSet laAttSet) {
    Attribute layoutAtt;
    AttributeSet graphAttSet;
    String attValue;
    // update the mutable attributes of the graph-attribute, when the
    // layering is set to free
    layoutAtt = laAttSet.get("GRAPH");
    graphAttSet = (AttributeSet) layoutAtt.getValue();
    attValue = LayoutUtil.getAttributeStrValue(graphAttSet,
                                               "Layering Strategy", "");

    // A missing strategy reads as an empty string, so the three layer settings stay mutable. Free
    // layering locks all three.
    boolean isFree = attValue.equals("Free");
    layoutAtt = graphAttSet.get("Maximum nodes on Layer");
    if (layoutAtt != null) {
      layoutAtt.setMutable(!isFree);
    }
    // set layer distancee to mutable = true

    layoutAtt = graphAttSet.get("Layer Distance");
    if (layoutAtt != null) {
      layoutAtt.setMutable(!isFree);
    }
    // The same for the fixedLayerDistanceAtribute
    layoutAtt = graphAttSet.get("Fixed layer distance");
    if (layoutAtt != null) {
      layoutAtt.setMutable(!isFree);
    }
    // if layout direction attribute is changed set direction to changed
    // one
    if (graphAttSet != null &&
        (layoutAtt = graphAttSet.get("Direction")) != null) {
      attValue = (String) layoutAtt.getValue();
      // The direction field uses a different encoding from graph.layoutDirection: 1 to 4, with 0
      // for an unknown value.
      if (attValue.equals("Left to Right")) {
        direction = 2;
      }
      else if (attValue.equals("Top to Bottom")) {
        direction = 1;
      }
      else if (attValue.equals("Right to Left")) {
        direction = 4;
      }
      else if (attValue.equals("Bottom to Top")) {
        direction = 3;
      }
      else {
        direction = 0;
      }
    }
  }

  /**
   * Returns the prefered EdgeType, which is the the Hierarchicals Layout default
   * value.
   *
   * @param layoutAttSet the known attSet, which hold the informationen about the
   *   currently arranged graph, typically it is the layoutEditor's attributeSet
   * @return the edge type which is prefered by the layout
   */
  public int getPreferEdgeType(AttributeSet layoutAttSet) {
    // Type 2 is the edge type that addEdge passes on with the flag set.
    return 2;
  }

  /**
   * Remove all loop edges from the global graph
   */
  private void removeLoopEdges() {
    removeLoopEdges(graph);
  }

  /**
   * Remove all loop edges from the given graph
   */
  private void removeLoopEdges(LGraph graph) {
    for (int i = 0; i < graph.edges.length; i++) {
      // Only edges carrying bit 4 from addEdge are removed.
      if ( (graph.edges[i].type & 4) != 0) {
        graph.removeEdge(graph.edges[i], true);
      }
    }
  }

  /**
   * Updates the actual time, which the layout took for its operation
   */
  public void afterLayoutHandler() {
    totalTime = System.currentTimeMillis() - totalTime;

  }

  // make a report about the progress
  private void reportProgress(double percentage) {
    if (progress != null) {
      progress.setPercentage(percentage);
    }
  }

  /**
   * Returns the AttributeSet which contains all neccessary layout values, formated as
   * special Attributes objects, which will be used in the
   * configuration process of the EditorLayout.
   * Builds an instance variable witch contains information about this layouts
   * possibilitys for configurations
   * An example
   * formated AttributeSet as following:
   * layoutSet = factory.newAttributeSet();
   *      layoutSet.add(factory.newAttribute("Node Distance", new Integer(5),
   *                                          LayoutUtil.defaultIntValue));
   *      layoutSet.add(factory.newAttribute("Use basic edges",
   *                                          Boolean.TRUE));
   *      return layoutSet;
   *
   * @return the attributeset of all supported values
   */
  public AttributeSet getLayoutAttributesTemplate() {
    return layoutAttributes;
  }

  /**
   * Returns the AttributeSet which contains all NODE specific attributes, which
   * has the template AttributeSet of all attribute which are necessary, to paint
   * the node special informations into it. These attributes will be used in the
   * configuration process of the NodeSettingsPane.
   * @return the Attributeset of all supported values
   */
  public AttributeSet getNodeAttributesTemplate() {
    return nodeAttributes;
  }

  /**
   * Returns the AttributeSet which contains all EDGE specific attributes, which
   * has the template AttributeSet of all attribute which are necessary, to paint
   * the edge special informations into it. These attributes will be used in the
   * configuration process of the edgeSettingsPane.
   * @return the Attributeset of all supported values
   */
  public AttributeSet getEdgeAttributesTemplate() {
    return edgeAttributes;
  }

  /**
   * Returns if an error has been occured in the messed process
   *
   * @return if an error has occured
   */
  public boolean error() {
    // errorMessage must be non-null here. init sets it to an empty string.
    if (errorMessage.length() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Returns the detailed errormessage, if error returns true,
   * so it is only called if an error has been occoured
   * before.
   *
   * @return the errormessage
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Creates a report of processed work, it shall include some statistical
   * informations about the layout like, number if listed nodes, duration
   * of execution, arranged nodes and edges.
   * @return the report
   */
  public AttributeSet getReport() {
    AttributeSet report = null;
    AttributeFactory factory = AttributeFactory.newInstance();
    report = factory.newAttributeSet();
    try {
      // number of arranges nodes
      report.add(factory.newAttribute("Number of arranged nodes",
                                      new Integer(graph.nodes != null ?
          graph
          .nodes.length - graph.numberOfDummies : 0)));
      report.add(factory.newAttribute("Cycle Removal took/ ms",
      // helps to know whats the cycle removal needs
                                      new Integer( (int) cycleRemovalTime)));
      // helps to know whats the rank assignement is needs
      report.add(factory.newAttribute("Layering took / ms",
                                      new Integer( (int) layeringTime)));
      // helps to know whats the insertion of dummy vetices is needs
      report.add(factory.newAttribute("Inserting DummyVetices took / ms",
                                      new Integer( (int) dummyInsertionTime)));
      // helps to know whats the ordering is needs
      report.add(factory.newAttribute("Crossing Reduction took / ms",
                                      new Integer( (int) crossingReductionTime)));
      // helps to know whats the assignemt is needs
      report.add(factory.newAttribute("Centering of Graph took / ms",
                                      new Integer( (int) centeringTime)));

      //general information
      report.add(factory.newAttribute("Total Time / ms",
                                      new Integer( (int) totalTime)));
    }
    catch (ConstraintViolationException exc) {
      errorMessage = exc.getMessage();
    }
    catch (AttributeException exc) {
      errorMessage = exc.getMessage();
    }

    return report;
  }

  /**
   * Returns and estimation which amout of time will be needed, to make the
   * layout of the passed graph.
   *
   * @return is the estimated time in milleseconds
   */
  public long getEstimatedArrangingTime() {
    // This allows 5 ms per node. For example, 40 nodes give 200 ms.
    return (long) (graph.nodes.length / 0.2);
  }

  /**
   * Takes an progress variable and uses it in case of progress
   * announcments.
   * @param progress
   */
  public void setProgressBar(LayoutProgress progress) {
    this.progress = progress;
  }

  /**
   * This method is called only if simplexArrangement is true. When there are
   * more than two layers and the first and the last layer contain only one
   * vertex each, it centers the vertex of the last layer to the vertex of
   * the first layer.
   */
  private void alignEndpoints() {
    alignEndpoints(graph);
  }

  /**
   * Centers the vertex of the last layer of the given graph to the vertex of
   * its first layer.
   * @param graph the graph currently laid out
   */
  private void alignEndpoints(LGraph graph) {
    LVertex first, last;
    // This needs more than two layers, with exactly one vertex in both the first and the last
    // layer. Otherwise nothing moves.
    if (graph.indexMatrix == null || graph.indexMatrix.length <= 2 ||
        graph.indexMatrix[0].length != 1 ||
        graph.indexMatrix[graph.indexMatrix.length - 1].length != 1) {
      return;
    }

    first = graph.nodes[graph.indexMatrix[0][0]];
    last = graph.nodes[graph.indexMatrix[graph.indexMatrix.length - 1][0]];

    if (graph.layoutDirection == 0 ||
        graph.layoutDirection == 2) {
      // The centers are matched across the layers. For example, a first vertex at y = 10 with dy =
      // 40 has its center at 30, and a last vertex at y = 200 with dy = 20 has its center at 210,
      // which gives a shift of -180.
      int shift = first.y + first.dy / 2 - (last.y + last.dy / 2);
      last.y = last.y + shift;
    }
    else {
      int shift = first.x + first.dx / 2 - (last.x + last.dx / 2);
      last.x = last.x + shift;
    }
  }

  /**
   * Layout the nodes of the given graph regarding the intended bounds
   * @param laGraph the graph contening the vetices and edges to layout
   * @param originX the x coordinate of start position
   * @param originY the y coordinate of start position
   */
  private void layoutNodes(LGraph laGraph, int originX, int originY) {
    int dx = 0;
    int dy = 0;

    for (int i = 0; i < laGraph.nodes.length; i++) {
      // Vertices without a node, such as inserted dummies, get no bounds.
      if (laGraph.nodes[i].node != null) {
        BoundingBox bb = laGraph.nodes[i].node.getBoundingBox(0);
        if (considerExternal) {
          BoundingBox ebb = laGraph.nodes[i].node.getBoundingBox(LayoutableNode.BBOXMASK_INCLUDE_EXTERNALS_ALL);
          // The offset between the top-left corners of box 0 and box 63 is added to the vertex
          // position. For example, box 0 at x = 50 and box 63 at x = 40 give dx = 10. Without
          // considerExternal, dx and dy stay 0.
          dx = -ebb.coordsX[0] + bb.coordsX[0];
          dy = -ebb.coordsY[0] + bb.coordsY[0];
        }
            laGraph.nodes[i].node.layout(laGraph.nodes[i].x +
                                               dx,
                                               laGraph.nodes[i].y +
                                               dy,
                                               laGraph.nodes[i].x +
                                               bb.getWidth() +
                                               dx,
                                               laGraph.nodes[i].y + dy +
                                               bb.getHeight());
      }

    }
  }

  /**
   * Computes the Size of the given Graph and returns that
   * @param currGraph the graph to compute the size
   */
  private Size computeGraphSize(LGraph currGraph, int startX, int startY){
    int sizeX = 0;
    int sizeY = 0;
    // Only the axis across the layers is measured: y for left-to-right and right-to-left (codes 0
    // and 2), x otherwise. The other extension stays 0, so subgraphs are placed side by side and
    // never along the layer axis.
    boolean horizontal = (currGraph.layoutDirection == 0 ||
                          currGraph.layoutDirection == 2);
    for (int i = 0; i < currGraph.nodes.length; i++) {
      if(horizontal){
        sizeY = Math.max(sizeY, currGraph.nodes[i].y + currGraph.nodes[i].dy - startY);
      }else{
        sizeX = Math.max(sizeX, currGraph.nodes[i].x + currGraph.nodes[i].dx - startX);
      }
    }
    if(horizontal){
      // The node distance of the whole layout graph is added as the gap before the next subgraph.
      sizeY += this.graph.nodeDistance;
    }else{
      sizeX += this.graph.nodeDistance;
    }
    return new Size(sizeX, sizeY);
  }
}
