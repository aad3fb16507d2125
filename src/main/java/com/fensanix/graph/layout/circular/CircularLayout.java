/*
 * Lays out a graph by splitting its vertices into weakly connected components, arranging each
 * component in a circle through CircularGraphAdapter and CircularLayoutLLoop, and then setting the
 * components themselves around one larger circle. A caller allocates with beforeAddNodeHandler,
 * feeds every node through addNode, then allocates with beforeAddEdgeHandler and feeds the edges
 * through addEdge, sets attributes with useAttribute, and brackets layout with beforeLayoutHandler
 * and afterLayoutHandler. The shared vertices array is sorted by id before the first edge is
 * stored, and every child and parent entry is an index into that sorted array. Node positions are
 * written back through LayoutableNode.layout, and afterwards each stored edge is routed with
 * SimpleEdgeLayouter.
 */
package com.fensanix.graph.layout.circular;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.LayoutProgress;
import com.fensanix.graph.layout.LayoutUtil;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;
import com.fensanix.graphics.BoundingBox;

import java.awt.Rectangle;

/**
 * The CircularLayout divides the nodes of a graph into connected components, 
 * then arranges the subgraphs and optionally the biconnected components of the 
 * subgraphs (group biconnected = true) and places the components around a circle.<br>
 */
public class CircularLayout implements NodeLayout {
  /**
   * Internal represtentation of a node
   * @see LayoutableNode
   */
  private CircularVertex[] vertices;
  /**
   * the number of vertices
   */
  private int nodeCount;  
  
  /**
   * Internal represtentation of an edge
   * @see LayoutableEdge
   */
  private final class Edge {
    LayoutableEdge laEdge;
    boolean biconnected;
  }
  /**
   * internal edge representation array
   */
  private Edge[] edges;
  /**
   * number of edges
   */
  private int edgeCount;
  /**
   * error message if not empty or null error occured, use <code>error</code> to check
   * @see #error()
   */
  private String errorMessage;  
  /**
   * layout specific attribute template
   */
  private AttributeSet layoutAttributes;
  /**
   * node specific attribute template
   */
  private AttributeSet nodeAttributes;
  /**
   * attribute set to arrange with
   */
  private AttributeSet attributeSet;
  /**
   * time the layout method needs
   */
  private long layoutTime;
  /**
   * receiver of the layout progress in percent
   */
  private LayoutProgress progress;
  /**
   * unused flag, always false
   */
  private final boolean checkBounds = false;
  /**
   * unused flag, always false
   */
  private final boolean checkOverlap = false;
  
  /**
   * id of the first created node of the arranged graph
   */
  private long rootId;
  
  /**
   * constructor creating the template
   */
  public CircularLayout() {
    // Builds the attribute template that layout later reads back. If a constraint fails to parse,
    // errorMessage is set and the matching constraint variable stays null.
    ConstraintParser cp = new ConstraintParser();    
    Constraint listConstraint = null;
    try{
      // Restricts the distribution attribute to exactly the two strategy names, Weighted or
      // Symmetrical.
      listConstraint = cp.parse("value in ('Weighted' | 'Symmetrical')");
    }
    catch(ConstraintParserException cpe) {
      errorMessage = "creating of attributes failed: "+cpe.getMessage();
    }
    Constraint deviationConstraint = null;
    Constraint wageConstraint = null;
    try{
      // The lower bound is the default divided by six and the upper bound is at least 90; with the
      // default of 60 the range is 10 to 90 degrees.
      deviationConstraint = cp.parse("value >= "+CircularLayoutConstants.DEVIATION_ANGLE_DEF/6+" && value <= "+Math.max(90, CircularLayoutConstants.DEVIATION_ANGLE_DEF));
      wageConstraint = cp.parse("value >= 0 && value <= 270");
    }
    catch(ConstraintParserException cpe) {
      errorMessage = "creating of attributes failed: "+cpe.getMessage();
    }
    AttributeFactory af = AttributeFactory.newInstance();
    try {
      layoutAttributes = af.newAttributeSet();
      AttributeSet graphAttributes = af.newAttributeSet();
      // The graph settings live in a nested set under the GRAPH category, and layout reads them
      // from that category.
      layoutAttributes.add(af.newAttribute(CircularLayoutConstants.GRAPH_CATEGORY_DESC, graphAttributes));
      graphAttributes.add(af.newAttribute(CircularLayoutConstants.RADIUS_DESC, new MetricExpression(CircularLayoutConstants.GRAPH_RADIUS_DEF),LayoutUtil.positiveMetricExpressionValue));
      graphAttributes.add(af.newAttribute(CircularLayoutConstants.NODE_DISTANCE_DESC, new MetricExpression(CircularLayoutConstants.NODE_DISTANCE_DEF),LayoutUtil.positiveMetricExpressionValue));
      // Rotation is added without a constraint, so any integer number of degrees is accepted.
      graphAttributes.add(af.newAttribute(CircularLayoutConstants.ROTATION_DEGREE_DESC, new Integer(CircularLayoutConstants.ROTATION_DEGREE_DEF)));
      graphAttributes.add(af.newAttribute(CircularLayoutConstants.DEVIATION_ANGLE_DESC, new Integer(CircularLayoutConstants.DEVIATION_ANGLE_DEF),deviationConstraint));
      graphAttributes.add(af.newAttribute(CircularLayoutConstants.WAGE_ANGLE_DESC, new Integer(CircularLayoutConstants.WAGE_ANGLE_DEF),wageConstraint));
      graphAttributes.add(af.newAttribute(CircularLayoutConstants.DISTRIBUTION_STRATEGY_DESC, CircularLayoutConstants.DISTRIBUTION_WEIGHTED,listConstraint));
      graphAttributes.add(af.newAttribute(CircularLayoutConstants.GROUP_BICONNECTED_DESC, Boolean.TRUE));
    } catch (ConstraintViolationException cve) {
      errorMessage = "creating of attributes failed: "+cve.getMessage();
    } catch (AttributeException ae) {
      errorMessage = "creating of attributes failed: "+ae.getMessage();
    }    
  }
  /**
   * @see com.fensanix.generic.util.observer.Observer#updateAttributeSet(com.fensanix.generic.attribute.AttributeSet)
   */ 
  public void updateAttributeSet(AttributeSet attributeSet) {}
  /**
   * @see com.fensanix.graph.layout.Layout#init()
   */
  public void init() {
    // Resets the counters so that addNode and addEdge fill the arrays from slot 0 again.
    nodeCount = 0;
    edgeCount = 0;
    // Clears any message, including one set by the constructor, so error() reports only problems
    // from this run.
    errorMessage = "";
  }
  /**
   * @see com.fensanix.graph.layout.Layout#getName()
   */  
  public String getName() {return CircularLayoutConstants.LAYOUT_NAME;}
  /**
   * @see com.fensanix.graph.layout.Layout#getDirection()
   */
  public int getDirection() {return 0;}
  /**
   * @see com.fensanix.graph.layout.Layout#isGraphSuitable()
   */
  public boolean isGraphSuitable() {return true;}
  /**
   * @see com.fensanix.graph.layout.Layout#getPreferEdgeType(AttributeSet)
   */
  public int getPreferEdgeType(AttributeSet layoutAttributes) {return 1;}
  
  /**
   * some division of the layout method is calculated, so we can give some progress
   * @param percentage new progress value 
   */
  private void updateProgress(double percentage) {
    if (progress!=null){progress.setPercentage(percentage);}
  }  
  /**
   * @see com.fensanix.graph.layout.Layout#beforeAddNodeHandler(int)
   */
  public void beforeAddNodeHandler(int nodeTotal) {
    // Every slot gets a fresh vertex, so addNode can write fields without a null check; addNode
    // must not be called more than nodeTotal times.
    vertices = new CircularVertex[nodeTotal];
    for (int i=0;i<nodeTotal;) {vertices[i++] = new CircularVertex();}
  }
  /**
   * @see com.fensanix.graph.layout.Layout#addNode(LayoutableNode)
   */
  public boolean addNode(LayoutableNode node) {
    // nodeCount is the next free slot and afterwards the number of nodes added.
    CircularVertex v = vertices[nodeCount++];
    v.node = node;
    v.id = node.getUniqueID();
    // Empty arrays rather than null let addEdge append and clone copy without special cases.
    v.children = new int[0];
    v.parents = new int[0];
    v.members = new int[0];
    // The width and height are truncated to int and used as the vertex size when component bounds
    // are computed.
    v.dx = (int)node.getBoundingBox(65535).getWidth();
    v.dy = (int)node.getBoundingBox(65535).getHeight();
    // The first node added becomes the root; in layout its component starts from it.
    if (nodeCount==1){rootId = v.id;}
    return true;
  }  
  /**
   * @see com.fensanix.graph.layout.Layout#beforeAddEdgeHandler(int)
   */
  public void beforeAddEdgeHandler(int edgeTotal) {
    // Slots are allocated for all edges, but self-loops are never stored, so trailing slots can
    // keep a null laEdge.
    edges = new Edge[edgeTotal];
    for (int i=0;i<edgeTotal;) {edges[i++] = new Edge();}
  }
  /**
   * @see com.fensanix.graph.layout.Layout#addEdge(LayoutableEdge)
   */
  public boolean addEdge(LayoutableEdge laEdge) {
    // Sorting happens once, before the first edge, so findVertexIndex can do a binary search; all
    // nodes must therefore be added before any edge.
    if (edgeCount==0){sortVerticesById();}
    long sourceId = laEdge.getSourceNode().getUniqueID(); 
    long targetId = laEdge.getTargetNode().getUniqueID(); 
    // A self-loop returns success but is not stored, so it gets no child or parent link and is not
    // routed.
    if(sourceId==targetId) {return true;}
    edges[edgeCount].biconnected = false;
    edges[edgeCount++].laEdge = laEdge;
    // Both indices refer to positions in the sorted array, which remapIndices later translates
    // into positions inside each component.
    int sourceIdx = findVertexIndex(sourceId);
    int targetIdx = findVertexIndex(targetId);
    if(sourceIdx==-1){errorMessage="source node not found!";return false;}
    if(targetIdx==-1){errorMessage="target node not found!";return false;}
    //store child
    int[] temp = new int[vertices[sourceIdx].children.length+1];
    // The array grows by one per edge through a copy; parallel edges add the same index again.
    System.arraycopy(vertices[sourceIdx].children,0,temp,0,vertices[sourceIdx].children.length);
    temp[vertices[sourceIdx].children.length] = targetIdx;
    vertices[sourceIdx].children = temp;
    //store parent
    temp = new int[vertices[targetIdx].parents.length+1];
    System.arraycopy(vertices[targetIdx].parents,0,temp,0,vertices[targetIdx].parents.length);
    temp[vertices[targetIdx].parents.length] = sourceIdx;
    vertices[targetIdx].parents = temp;
    return true;
  }
  /**
   * @see com.fensanix.graph.layout.Layout#useAttribute(com.fensanix.generic.attribute.AttributeSet)
   */    
  public void useAttribute(AttributeSet attributeSet) {
    if (attributeSet==null){
      errorMessage = "The parameter 'useAttribute' in the methode useAttribute cannot be null";
    }
    this.attributeSet = attributeSet;
  }
  /**
   * @see com.fensanix.graph.layout.Layout#beforeLayoutHandler()
   */     
  public void beforeLayoutHandler() {
    // Holds the start time, and afterLayoutHandler turns it into the elapsed time.
    layoutTime = System.currentTimeMillis();
    // With no edges addEdge never sorted, so the sort happens here, leaving the vertices in id
    // order either way.
    if (edgeCount==0){sortVerticesById();}  
  }
  /**
   * @see com.fensanix.graph.layout.Layout#layout(int, int, boolean)
   */   
  public boolean layout(int originX,int originY,boolean allowEdgePortRearrangement) {
    // useAttribute must have been called first; the graph settings are read from the nested set
    // under the GRAPH category.
    Attribute a = attributeSet.get(CircularLayoutConstants.GRAPH_CATEGORY_DESC);
    AttributeSet as = (AttributeSet)a.getValue();
    updateProgress(10);
    int preferredRadius = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(as, CircularLayoutConstants.RADIUS_DESC,CircularLayoutConstants.GRAPH_RADIUS_DEF));
    int interNodeDistance = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(as, CircularLayoutConstants.NODE_DISTANCE_DESC,CircularLayoutConstants.NODE_DISTANCE_DEF));
    int degree = LayoutUtil.getAttributeIntValue(as,CircularLayoutConstants.ROTATION_DEGREE_DESC,CircularLayoutConstants.ROTATION_DEGREE_DEF);
    int deviation = LayoutUtil.getAttributeIntValue(as, CircularLayoutConstants.DEVIATION_ANGLE_DESC, CircularLayoutConstants.DEVIATION_ANGLE_DEF);
    int wage = LayoutUtil.getAttributeIntValue(as, CircularLayoutConstants.WAGE_ANGLE_DESC, CircularLayoutConstants.WAGE_ANGLE_DEF);
    boolean biconnected = LayoutUtil.getAttributeBooleanValue(as, CircularLayoutConstants.GROUP_BICONNECTED_DESC, CircularLayoutConstants.GROUP_BICONNECTED_DEF);
    // Weighted maps to 0 and any other string maps to 1; this integer becomes the arrangement
    // value of the loop layouter.
    int distribution = LayoutUtil.getAttributeStrValue(as, CircularLayoutConstants.DISTRIBUTION_STRATEGY_DESC,CircularLayoutConstants.DISTRIBUTION_WEIGHTED).equals(CircularLayoutConstants.DISTRIBUTION_WEIGHTED)?0:1;
    updateProgress(20);
    CircularVertex[][] groupedVertices = splitComponents();
    CircularVertex[][] mv = new CircularVertex[groupedVertices.length][];
    for (int i=0;i<groupedVertices.length;i++) {
      CircularGraphAdapter gc = new CircularGraphAdapter();
      gc.groupBiconnectedGraphs = biconnected;
      // Each component is converted starting from the position of the first added node; components
      // that do not hold it start at index 0.
      mv[i] = gc.convertGraph(groupedVertices[i],findGroupIndex(groupedVertices[i],rootId));
      if (mv!=null) {
        CircularLayoutLLoop cl = new CircularLayoutLLoop();
        cl.nodeDistance = interNodeDistance;
        cl.preferRadius = preferredRadius;
        // Angles are stored in degrees but CircularLayoutLLoop takes radians, so 90 becomes about
        // 1.571.
        cl.degree = Math.toRadians(degree);
        cl.closeup = Math.toRadians(wage);
        cl.arrangement = distribution;
        cl.MaxBranchSlope = Math.toRadians(deviation);
        cl.arrange(mv[i],gc.getRootIndex());
        // This spans 20 to 50. With 3 components it reports 30, 40 and then 50, after 20 was
        // already reported.
        updateProgress(20d+30d*(i+1)/groupedVertices.length);
      }
    }    
    // Progress jumps from 50 to 70 here, before the components are placed.
    updateProgress(70);
    // The converted groups are placed, not the raw groups, so positions come from the arrangement
    // done in the loop.
    placeComponents(mv,interNodeDistance,originX,originY);
    updateProgress(85);
    // Ports are reassigned before the edges are routed, so the routing uses the new ports.
    if (allowEdgePortRearrangement) {reassignEdgePorts();}
    updateProgress(90);        
    arrangeEdges();
    updateProgress(100);   
    // Even after a complete run, any message set on the way turns the result into false.
    if (!error()){return true;}
    return false;
  }
  /**
   * recursively assigns a component number to all vertices connected to the given vertex
   * @param rootIndex index of the vertex to start with
   * @param leafCount counter of the vertices assigned so far
   * @param treeDepth component number to assign
   */
  private void assignDepth(int rootIndex, int[] leafCount, int treeDepth) {    
    // A deep of -1 marks an unvisited vertex; setting it before recursing stops cycles from
    // looping forever.
    if (vertices[rootIndex].deep==-1) {       
      vertices[rootIndex].deep = treeDepth;
      // A one-element array serves as a counter that the recursive calls can update, because an
      // int argument would be copied.
      leafCount[0]++;
      for (int i=0; i < vertices[rootIndex].children.length;i++) {                        
        assignDepth(vertices[rootIndex].children[i],leafCount,treeDepth);
      }
      // Parents are followed as well as children, so edge direction is ignored and components are
      // weakly connected; recursion depth can grow to the size of a component.
      for (int i=0; i < vertices[rootIndex].parents.length;i++) {                        
        assignDepth(vertices[rootIndex].parents[i],leafCount,treeDepth);
      }
    }
  }
  /**
   * splits the vertices into connected components, following children and parents
   * @return the vertices grouped by component
   */
  private CircularVertex[][] splitComponents() {
    CircularVertex[][] rVertices = (CircularVertex[][])null;
    int rootDistance = 0;
    int componentCount = 0;
    int[] pLeafCount = {0};
    int[] componentSizes = new int[10];
    // All vertices are marked unvisited before the walk starts.
    for (int i=0;i<vertices.length;) {vertices[i++].deep = -1;}
    // The walk starts at vertex 0, so at least one vertex is needed; the first component gets
    // number 0.
    assignDepth(0,pLeafCount,rootDistance++);
    componentSizes[componentCount] = pLeafCount[0];
    // If one walk reached every vertex, the original array is returned as the only group, with no
    // cloning and no index remapping.
    if(pLeafCount[0]==vertices.length){
      rVertices = new CircularVertex[1][];
      rVertices[0] = vertices;
    } else {      
      componentCount++;
      for (int i=0; i < vertices.length;i++) {
        // Each vertex still unvisited starts a new component. Example: if vertices 0 and 1 are
        // linked and vertex 2 is alone, then 0 and 1 get 0 and vertex 2 gets 1.
        if (vertices[i].deep==-1) {
          pLeafCount[0] = 0;
          assignDepth(i,pLeafCount,rootDistance++);
          // Grows the size table by ten slots before the last slot would be used; the first
          // componentCount entries are kept.
          if (componentCount == componentSizes.length-1) {
            int[] temp = new int[componentCount + 10];
            System.arraycopy(componentSizes,0,temp, 0, componentCount);
            componentSizes = temp;
          }
          componentSizes[componentCount++] = pLeafCount[0];        
        }
      }
      rVertices = new CircularVertex[componentCount][];
      // Each group is sized to exactly the number of vertices the walk counted for its component.
      for (int i=0;i<componentCount; i++) {rVertices[i] = new CircularVertex[componentSizes[i]];}
      remapIndices(rVertices);
    } 
    return rVertices;
  }
  /**
   * copies the vertices into their component groups and maps the child and
   * parent indices to the indices inside the group
   * @param mixedGroup array of vertex groups
   */
  private void remapIndices(CircularVertex[][] mixedGroup) {
    int[][] rndx;
    rndx = new int[mixedGroup.length][];
    for (int k=0; k < rndx.length;k++) {rndx[k] = new int[mixedGroup[k].length];} 
    int[] linearIndex;
    linearIndex = new int[mixedGroup.length];
    for (int k=0; k < linearIndex.length;) {linearIndex[k++]=0;}    
    // Vertices are scanned in id order, so each group keeps id order, and rndx records the
    // original index of each group member.
    for (int i=0;i<vertices.length;i++) {
      int component = vertices[i].deep;
      rndx[component][linearIndex[component]] = i;
      // Clones are stored so the remapping below leaves the index arrays of the shared vertices
      // array untouched.
      mixedGroup[component][linearIndex[component]++] = (CircularVertex)vertices[i].clone();
    }                                               
    for (int i=0; i <mixedGroup.length;i++) {
      for (int j=0; j < mixedGroup[i].length;j++) {
        CircularVertex nv = mixedGroup[i][j];
        for (int c=0;c<nv.children.length;c++) {
          int childIndex = nv.children[c];
          // A linear search turns an original index into a group-local one. Example: if group 0
          // holds original vertices 0 and 2, then child 2 becomes 1. A neighbour always lies in
          // the same component, so a match exists.
          for (int k=0;k<rndx[i].length;k++){if (rndx[i][k]==childIndex) {nv.children[c] = k; break;}}
        }                       
        for (int c=0;c<nv.parents.length;c++) {
          int parentIndex = nv.parents[c];
          for (int k=0;k<rndx[i].length;k++){if (rndx[i][k]==parentIndex) {nv.parents[c] = k; break;}}
        }
      }
    }
  } 
  /**
   * reassigns every attached edge to its next port
   */
  private void reassignEdgePorts() {
    for (int i=0;i<edges.length;i++) {
      // Null checks skip the slots left empty by self-loops; detached edges keep their ports.
      if (edges[i].laEdge!=null && !edges[i].laEdge.isDetached()) {
        edges[i].laEdge.reassignToNextPort();
      }
    }       
  }
  /**
   * routes all edges with the simple edge layouter
   * @return always true
   */
  private boolean arrangeEdges() {
    SimpleEdgeLayouter el = new SimpleEdgeLayouter();
    for (int j=0;j<edges.length;j++) {
      if(edges[j].laEdge!=null){        
        // Edge types 0 and 1 are routed in mode 1 and every other type in mode 2.
        el.arrangeEdge(edges[j].laEdge,edges[j].laEdge.getType()!=1&&edges[j].laEdge.getType()!=0?2:1);
      }
    }    
    return true;
  }
  
  /**
   * @see com.fensanix.graph.layout.Layout#afterLayoutHandler()
   */
  public void afterLayoutHandler() {
    // Gives the milliseconds since beforeLayoutHandler, which getReport shows.
    layoutTime = System.currentTimeMillis()-layoutTime;
  }
  /**
   * @see com.fensanix.graph.layout.Layout#getLayoutAttributesTemplate()
   */
  public AttributeSet getLayoutAttributesTemplate() {return layoutAttributes;}
  /**
   * @see com.fensanix.graph.layout.Layout#getNodeAttributesTemplate()
   */
  public AttributeSet getNodeAttributesTemplate() {return nodeAttributes;}  
  /**
   * @see com.fensanix.graph.layout.Layout#getEdgeAttributesTemplate()
   */
  public AttributeSet getEdgeAttributesTemplate() {return null;}
  /**
   * @see com.fensanix.graph.layout.Layout#error()
   */
  public boolean error() {
    // Only a non-empty message counts as an error.
    if (errorMessage.length() > 0) {return true;}
    return false;
  }
  /**
   * @see com.fensanix.graph.layout.Layout#getErrorMessage()
   */
  public String getErrorMessage() {return errorMessage;}
  /**
   * @see com.fensanix.graph.layout.Layout#getReport()
   */
  public AttributeSet getReport() {
    AttributeFactory af = AttributeFactory.newInstance();
    AttributeSet as = af.newAttributeSet();
    try {
      as.add(af.newAttribute("Number of arranged nodes",new Integer(nodeCount)));
      // The elapsed time is cast to int for the report attribute.
      as.add(af.newAttribute("Total Time / ms",new Integer((int)layoutTime)));
    } catch (ConstraintViolationException cve) {
      errorMessage = cve.getMessage();
    } catch (AttributeException ae) {
      errorMessage = ae.getMessage();
    }
    return as;
  }
  /**
   * @see com.fensanix.graph.layout.Layout#getEstimatedArrangingTime()
   */
  public long getEstimatedArrangingTime() {
    return 0;
  }
  /**
   * @see com.fensanix.graph.layout.Layout#setProgressBar(LayoutProgress)
   */  
  public void setProgressBar(LayoutProgress progressBar) {progress = progressBar;}   
  
  /**
   * sorts the vertices by id (insertion sort)
   */
  private void sortVerticesById() {
    // Insertion sort shifts larger ids right until the held vertex fits, so ids 5, 3, 4 become 3,
    // 4, 5 in two passes; already sorted input costs one comparison per vertex.
    CircularVertex dummy = null;
    for (int n=1;n<vertices.length;n++) {
      if (vertices[n].id < vertices[n-1].id) {
        dummy = vertices[n];
        int e;
        for (e = n-1;(e>=0) && (dummy.id<vertices[e].id);e--){vertices[e+1] = vertices[e];}
        vertices[e+1] = dummy;               
      }
    }
  }
  /**
   * binary search
   * @param guid key search for
   * @return -1 if vertex not found, otherwise its index
   */
  private int findVertexIndex(long guid) {
    // The search needs vertices sorted by id, which sortVerticesById ensures before the first
    // edge.
    int first = 0;
    int last = vertices.length-1;
    while (first<=last) {
      // Halves the range on every miss, so a thousand vertices take at most about ten probes.
      int pos = (first + last)/2;
      if (vertices[pos].id==guid) {return pos;}
      else if (vertices[pos].id>guid) {last = pos-1;}
      else {first = pos+1;}
    }    
    return -1;
  }
  /**
   * linear search inside one component group
   * @param group vertices of one component
   * @param guid key search for
   * @return index of the vertex inside the group, 0 if the group does not hold it
   */
  private int findGroupIndex(CircularVertex[] group, long guid) {
    // The 0 fallback makes a group without the root start from its lowest-id vertex, because
    // groups keep id order.
    for (int k=0;k<group.length;k++) {if (group[k].id==guid) {return k;}}
    return 0;
  }
  /**
   * places the components around a circle and moves the nodes to their
   * final positions relative to the origin
   */
  private void placeComponents(CircularVertex[][] groups, int minDistance, int originX, int originY) {
    // Each group's bounds run from the smallest x and y to the largest right and bottom edge,
    // using the vertex sizes dx and dy.
    Rectangle[] groupBound = new Rectangle[groups.length];
    for (int j=0;j<groups.length;j++) {
      int xmin = Integer.MAX_VALUE;
      int ymin = Integer.MAX_VALUE;
      int xmax = Integer.MIN_VALUE;
      int ymax = Integer.MIN_VALUE;
      for (int k=0; k < groups[j].length; k++) {
        xmin = Math.min(xmin,groups[j][k].x);
        ymin = Math.min(ymin,groups[j][k].y);
        xmax = Math.max(xmax,groups[j][k].x+groups[j][k].dx);
        ymax = Math.max(ymax,groups[j][k].y+groups[j][k].dy);          
      }
      groupBound[j] = new Rectangle(xmin,ymin,xmax-xmin,ymax-ymin);
    }
    
    double radiant, rightAngle, slideVector, componentSize;
    radiant = rightAngle = slideVector = componentSize = 0;
    int xdim = Integer.MAX_VALUE;
    int ydim = Integer.MAX_VALUE;
    for (int i=0; i < groupBound.length;i++) {
      // Each component needs its diagonal plus minDistance along the big circle.
      componentSize = Math.sqrt( Math.pow(groupBound[i].width,2) + Math.pow(groupBound[i].height,2) ) + minDistance;
      slideVector = Math.max(slideVector,componentSize);
      rightAngle+= componentSize;
    }
    // The radius is large enough for the summed sizes to fit on the circumference and for the
    // largest component to fit across it. Example: two 30 by 40 components with distance 10 take
    // 60 each, and 120/(2π) is about 19.1, so the radius becomes 30.
    radiant =  Math.max(rightAngle/(2*Math.PI),slideVector/2);        
    
    // Converts the first component's size into an arc angle, which is its size divided by the
    // radius.
    double dummyAngle = ((Math.sqrt( Math.pow(groupBound[0].width,2) + Math.pow(groupBound[0].height,2))) + minDistance) / radiant;
    double startAngle = 0;
    // Combined with the half-arc added in the loop, the first centre lies a full arc from angle 0;
    // in the example both arcs are 2 radians, so the centres sit at 2 and 4.
    double gravityAngle = startAngle + dummyAngle/2;
    for (int i=0; i < groupBound.length;i++) {
      dummyAngle = ((Math.sqrt( Math.pow(groupBound[i].width,2) + Math.pow(groupBound[i].height,2))) + minDistance) / radiant;
      gravityAngle+= dummyAngle/2;            
      // The target centre lies on the circle, shifted by half the radius plus half the largest
      // size.
      int componentBoundX = (int)(radiant*Math.cos(gravityAngle)+radiant/2+slideVector/2);
      int componentBoundY = (int)(radiant*Math.sin(gravityAngle)+radiant/2+slideVector/2);
      // The stored location becomes the offset from the current bounds centre to the target, and
      // subtracting it moves the group so that its centre lands on the target.
      groupBound[i].setLocation(
        groupBound[i].x+groupBound[i].width/2-componentBoundX,
        groupBound[i].y+groupBound[i].height/2-componentBoundY);
      for (int j=0;j<groups[i].length;j++) {
        // Moves each vertex of the group by the offset computed above.
        groups[i][j].x-= groupBound[i].x;
        groups[i][j].y-= groupBound[i].y;
        // The smallest coordinates over all groups are tracked, so the final positions start at 0
        // before the origin is added.
        xdim = Math.min(xdim,groups[i][j].x);
        // The smallest x and y over all groups are subtracted below so that the whole drawing
        // starts at the origin.
        ydim = Math.min(ydim,groups[i][j].y);
      }      
      // Adds the second half of the arc, so the next centre is half of each neighbour's arc
      // further on.
      gravityAngle+= dummyAngle/2;
    } 
    for (int i=0; i < groups.length;i++) {
      for (int j =0 ;j < groups[i].length;j++) {
        if(groups[i][j].node!=null){
          BoundingBox bb = groups[i][j].node.getBoundingBox(0);
          // The node gets left, top, right and bottom coordinates, with its size taken from its
          // own bounding box.
          groups[i][j].node.layout(
            groups[i][j].x-xdim+originX,groups[i][j].y-ydim+originY,
            groups[i][j].x+bb.getWidth()-xdim+originX,groups[i][j].y+bb.getHeight()-ydim+originY);
        }
      }
    }       
  }  
}
