/*
 * Merges an incoming edge and an outgoing edge into one cascade edge that runs from the far end of
 * the first to the far end of the second. The constructor copies style, sign and rule from ve_in's
 * composite (only the end marker comes from ve_out) and resolves the deepest node and port at both
 * outer ends. When both ends are the same node, it builds a port-less loop edge in that node's
 * parent container. Otherwise HierarchyUtil finds the common container and the end nodes and
 * ports, and a cascade edge is built and attach events fired. The result is left in cascadeEdge
 * and the related fields, unregistered, for the caller to use.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeInfo;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.StrokeFormat;

/* package private */ class VisualEdgeCascadeInfo {
  
  /**
   * The edges being merged: the cascade edge starts where ve_in starts and ends where ve_out ends.
   */
  final VisualEdge
      ve_in,
      ve_out;
  
  final String
      ve_in_rule,
      ve_out_rule;
  
  final VisualGraphObjectContainer
      inEdgeVGOC;
  
  final VisualNode
      inEdgeSourceVN;
  
  final VisualPort
      inEdgeSourceVP;
  
  final VisualGraphObjectContainer
      outEdgeVGOC;
  
  final VisualNode
      outEdgeTargetVN;
  
  final VisualPort
      outEdgeTargetVP;
  
  VisualGraphObjectContainer
      cascadeEdgeVGOC;
  
  VisualNode
      cascadeEdgeSourceVN,
      cascadeEdgeTargetVN;
  
  VisualPort
      cascadeEdgeSourceVP,
      cascadeEdgeTargetVP;
  
  VisualEdge
      cascadeEdge;
  
  String  cascadeEdgeGeometry;
  String  cascadeEdgeStyle;
  StrokeFormat cascadeEdgeStroke;
  /**
   * The empty default is always replaced in the constructor by ve_in_rule, which may itself be
   * null.
   */
  String  cascadeEdgeRule = "";
  int     cascadeEdgeType;
  MarkerFormat cascadeEdgeMarkerBegin;
  MarkerFormat cascadeEdgeMarkerEnd;
  
  AttributeSet    cascadeEdgeSignAttributes;
  boolean         cascadeEdgeSignVisible;
  int             cascadeEdgeSignPosition;
  int             cascadeEdgeSignLinePosition;
  
  /**
   * True when both outer ends resolve to the identical deepest node.
   */
  boolean   willCreateLoop = false;
  
  
  /**
   * All computation happens here: the caller passes the two edges with their rules, end nodes,
   * ports and containers, and afterwards reads cascadeEdge and its container, nodes and ports.
   */
  VisualEdgeCascadeInfo(VisualEdge          ve_in,
      String              ve_in_rule,
      VisualNode          inEdgeSourceVN,
      VisualPort          inEdgeSourceVP,
      VisualGraphObjectContainer  inEdgeVGOC,
      
      VisualEdge          ve_out,
      String              ve_out_rule,
      VisualNode          outEdgeTargetVN,
      VisualPort          outEdgeTargetVP,
      VisualGraphObjectContainer  outEdgeVGOC
  ) {
    this.ve_in = ve_in;
    this.ve_in_rule = ve_in_rule;
    
    this.ve_out = ve_out;
    this.ve_out_rule = ve_out_rule;
    
    this.inEdgeVGOC = inEdgeVGOC;
    this.inEdgeSourceVN = inEdgeSourceVN;
    this.inEdgeSourceVP = inEdgeSourceVP;
    
    this.outEdgeVGOC = outEdgeVGOC;
    this.outEdgeTargetVN = outEdgeTargetVN;
    this.outEdgeTargetVP = outEdgeTargetVP;
    
    this.cascadeEdgeRule = ve_in_rule;
    CompositeLine compositeIn = ve_in.getComposite();
    CompositeLine compositeOut = ve_out.getComposite();
    cascadeEdgeGeometry = compositeIn.getGeometryName();
    cascadeEdgeStyle = compositeIn.getStyleName();
    cascadeEdgeStroke = compositeIn.getStroke();
    cascadeEdgeType = compositeIn.getType();
    cascadeEdgeMarkerBegin = compositeIn.getMarkerBegin();
    // The end marker comes from the outgoing edge because the cascade edge ends where ve_out ends;
    // every other style value comes from ve_in.
    cascadeEdgeMarkerEnd = compositeOut.getMarkerEnd();
    cascadeEdgeSignAttributes = compositeIn.getSign().getAttributesTree();
    cascadeEdgeSignVisible = compositeIn.isSignVisible();
    cascadeEdgeSignPosition = compositeIn.getSignPlacement();
    cascadeEdgeSignLinePosition = compositeIn.getSignAnchor();
    
    // Ends are resolved through the ports down to the deepest node and port, so nested structures
    // are reached at their innermost level.
    VisualNode in_VN = ve_in.getVisualSourcePort().getDeepestVisualNode();
    VisualNode out_VN = ve_out.getVisualTargetPort().getDeepestVisualNode();
    VisualPort in_VP = ve_in.getVisualSourcePort().getDeepestVisualPort();
    VisualPort out_VP = ve_out.getVisualTargetPort().getDeepestVisualPort();
    
    // Reference comparison: the two ends must be the same node object, not merely equal ones.
    willCreateLoop = (in_VN == out_VN);
    
    if(willCreateLoop) {
      
      // The loop lives in the container that directly holds the node.
      cascadeEdgeVGOC = in_VN.getParentContainer();
      cascadeEdgeSourceVN = in_VN;
      cascadeEdgeSourceVP = in_VP;
      cascadeEdgeTargetVN = out_VN;
      cascadeEdgeTargetVP = out_VP;
      
      createLoopEdge(this);
      
      // A loop needs no hierarchy scan, so the constructor stops here.
      return;
    }
    
    // find ancestor of in/out VG(O/E)C
    CompositeHierarchyPath h_src = CompositeHierarchyUtilities.getCompositeHierarchyFor(in_VN.getComposite());
    CompositeHierarchyPath h_tar = CompositeHierarchyUtilities.getCompositeHierarchyFor(out_VN.getComposite());
    
    BaseCompositeContainer[] bccArr_src = h_src.getBaseCompositeContainerArray();
    BaseCompositeContainer[] bccArr_tar = h_tar.getBaseCompositeContainerArray();
    
    // The scan fills this shared array by position: 0 holds the container, 3 and 4 the source node
    // and port, and 5 and 6 the target node and port. Slots 1 and 2 are not read here.
    Object[] ancestor_Parent_N1_P1 = HierarchyUtil.createDataFor_Parent_Node_Port();
    
    HierarchyUtil.scanHierarchyFor_Parent_Node_Port(ancestor_Parent_N1_P1, bccArr_src, bccArr_tar, in_VN, in_VP, out_VN, out_VP);
    
    cascadeEdgeVGOC = (VisualGraphObjectContainer)ancestor_Parent_N1_P1[0];
    
    cascadeEdgeSourceVN = (VisualNode)ancestor_Parent_N1_P1[3];
    cascadeEdgeSourceVP = (VisualPort)ancestor_Parent_N1_P1[4];
    
    cascadeEdgeTargetVN = (VisualNode)ancestor_Parent_N1_P1[5];
    cascadeEdgeTargetVP = (VisualPort)ancestor_Parent_N1_P1[6];
    
    createCascadeEdge(this);
  }
  
  /**
   * Creates a model edge between the two nodes' model nodes and a view edge with explicit ports
   * and no VisualEdgeInfo. The edge is not added to any container.
   */
  private static final void createCascadeEdge(VisualEdgeCascadeInfo info) {
    VisualNode cascadeEdgeSourceVN = info.cascadeEdgeSourceVN;
    VisualNode cascadeEdgeTargetVN = info.cascadeEdgeTargetVN;
    
    VisualPort cascadeEdgeSourceVP = info.cascadeEdgeSourceVP;
    VisualPort cascadeEdgeTargetVP = info.cascadeEdgeTargetVP;
    // Get the factories to build everything we need.
    final GraphModelFactory modelFactory = GraphModelFactory.newInstance();
    final GraphViewFactory viewFactory = GraphViewFactory.newInstance();
    
    info.cascadeEdge = viewFactory
        .newVisualEdge(
            modelFactory.newEdge(cascadeEdgeSourceVN.getNode(), cascadeEdgeTargetVN.getNode()),
            cascadeEdgeSourceVN, cascadeEdgeTargetVN,
            cascadeEdgeSourceVP, cascadeEdgeTargetVP
            ,(VisualEdgeInfo)null);
    // do NOT directly register
    
    if (info.cascadeEdgeVGOC != null) {
      // A subgraph container is mapped to the DefaultVisualGraph it belongs to; any other
      // container must itself be a DefaultVisualGraph.
      DefaultVisualGraph visualgraph = 
          info.cascadeEdgeVGOC instanceof VisualSubgraph ? 
              ((DefaultVisualSubgraph)info.cascadeEdgeVGOC).visualgraph : (DefaultVisualGraph)info.cascadeEdgeVGOC;
              
              // Attach events are fired for an end only when both its node and its port are set;
              // the target check is independent of the source check.
              if (cascadeEdgeSourceVN != null) 
                if (cascadeEdgeSourceVP != null) {
                  visualgraph.fireEdgeAttachedSource(3,
                      info.cascadeEdge, -1, null, null, null, -1, null);
                }
                
                if (cascadeEdgeTargetVN != null) 
                  if (cascadeEdgeTargetVP != null) {
                    visualgraph.fireEdgeAttachedTarget(3,
                        info.cascadeEdge, -1, null, null, null, -1, null);
                  }
    }
    
  }
  
  /**
   * Builds a loop edge between the same node twice, with no ports and without firing attach
   * events; cascadeEdgeVGOC is not used here.
   */
  private static final void createLoopEdge(VisualEdgeCascadeInfo info) {
    
    VisualNode cascadeEdgeSourceVN = info.cascadeEdgeSourceVN;
    VisualNode cascadeEdgeTargetVN = info.cascadeEdgeTargetVN;
    
    
    // Get the factory to build the model edge.
    final GraphModelFactory modelFactory = GraphModelFactory.newInstance();
    
    // Unlike createCascadeEdge, the view edge here is built without ports.
    Edge cascadeEdge = modelFactory.newEdge(cascadeEdgeSourceVN.getNode(), cascadeEdgeTargetVN.getNode());
    info.cascadeEdge = GraphViewFactory.newInstance()
        .newVisualEdge(
            cascadeEdge,
            cascadeEdgeSourceVN, cascadeEdgeTargetVN)
            ;
    // do NOT directly register
  }
  
}
