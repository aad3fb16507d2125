/*
 * Helpers for the default graph view that react when a node is dragged over other nodes.
 * scorForOverlayHighlight looks up the overlay indication handler named by the node rules and
 * picks a container to scan. highlightOverlappingNodes then gives the handler every node whose box
 * intersects the dragged node's box, and adds the BaseComposite results to the shared
 * InteractionHighlights. scanForOverlayEdgeCreation instead picks the overlapping node nearest the
 * mouse as the other end of a new edge. It checks rules, ports, existing connections and port
 * cardinality, places highlight composites, and records the dragged node in the caller's forward
 * or backward list. Both scans use findSubgraphAt to find the subgraph under the mouse.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationHandler;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationInfo;
import com.fensanix.graph.view.InteractionHighlightConfiguration;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.DistanceOperations;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class InteractionNodeOverlay implements Serializable
{
  // prevent instantiation by hiding the constructor
  private InteractionNodeOverlay() {}

  /**
   * Runs the overlap highlighting for a dragged node and returns null on every path, so its only
   * effects are what the handler does and what is added to highlights. Nothing happens unless the
   * node rule names a handler and the view's registry holds a handler under that name.
   */
  static final VisualNode scorForOverlayHighlight(VisualGraphView view, VisualNode visualNode, InteractionHighlights highlights, int mouseX, int mouseY, int currentX, int currentY) {
    final String handlerName;
    VisualNodeOverlayIndicationHandler handler = null;
    // The assignments inside the condition run left to right and short-circuit, so the registry is
    // only queried once a name was found, and handler stays null otherwise.
    boolean handlerDefined = (handlerName=RuleChecks.checkNodeRuleForVisualNodeOverlayHandlerName(view.getRuleConfiguration(), view, visualNode))!=null && (handler=view.getVisualNodeOverlayIndicationHandlerRegistry().get(handlerName))!=null;
    if (!handlerDefined) return null;
    
    if (!handler.recurseIntoVisualSubgraphs()) {
      // Without recursion the scan covers the dragged node's siblings; a node with no parent
      // container lies directly in the view, so the view is scanned.
      VisualGraphObjectContainer container = visualNode.getParentContainer()==null ? view : visualNode.getParentContainer();
	    highlightOverlappingNodes(view, container, visualNode, highlights, handler, mouseX, mouseY);
    } else {
      // With recursion, the subgraph under the mouse decides. If none is found, the view is
      // scanned. Otherwise the node's own parent container is preferred, and the found subgraph is
      // used only when the node has no parent.
      VisualSubgraph parentContainer = findSubgraphAt(view, visualNode, mouseX, mouseY);
      VisualGraphObjectContainer scanContainer = parentContainer==null 
        ? view
        : (visualNode.getParentContainer()==null ? parentContainer : visualNode.getParentContainer());
      highlightOverlappingNodes(view, scanContainer, visualNode, highlights, handler, mouseX, mouseY);
    }
    
    return null;	
  }

  /**
   * Passes each node of container that overlaps visualNode to the handler. Each box goes through
   * the transform built from its own composite hierarchy before the intersection test, or is used
   * as is when that transform is null.
   */
  private static final void highlightOverlappingNodes(VisualGraphView view, VisualGraphObjectContainer container, VisualNode visualNode, InteractionHighlights highlights, VisualNodeOverlayIndicationHandler handler, int mouseX, int mouseY) {
    final Composite composite = visualNode.getComposite();
    final CompositeHierarchyPath compositeHierarchy = CompositeHierarchyUtilities.getCompositeHierarchyFor(composite);
    final Transform2D transformFromGlobal = compositeHierarchy.buildTransform(3);
    
    final Boundary draggedNodeBoundingBox = visualNode.getBoundingBox();
    Boundary draggedNodeBBParent = 
      (transformFromGlobal==null
        ? draggedNodeBoundingBox
        : CompositeBBoxOperations.transform_createnew(transformFromGlobal, draggedNodeBoundingBox));
      
    final Iterator iterator = container.getVisualNodes();
    while (iterator.hasNext()) {
      final VisualNode vnCurrent = (VisualNode)iterator.next();
      // The dragged node always overlaps itself, so it is skipped.
      if (vnCurrent==visualNode) continue;
      
      final CompositeHierarchyPath compositeHierarchyCurrent = CompositeHierarchyUtilities.getCompositeHierarchyFor(vnCurrent.getComposite());
      final Transform2D transformCurrentFromGlobal = compositeHierarchyCurrent.buildTransform(3);
      
      final Boundary bbNodeDefault = vnCurrent.getBoundingBox();
      Boundary bbNode = 
        (transformCurrentFromGlobal==null
          ? bbNodeDefault
          : CompositeBBoxOperations.transform_createnew(transformCurrentFromGlobal, bbNodeDefault));
      
      if (draggedNodeBBParent.intersect(bbNode)) {
	      // The handler gets the mouse position. Inside a DefaultVisualSubgraph it is first passed
	      // through the transform built from that subgraph's composite hierarchy, then rounded to
	      // integers, e.g. 12.5 becomes 13.
	      double[] coords = new double[]{mouseX, mouseY};
        if (container instanceof DefaultVisualSubgraph) {
          CompositeHierarchyPath compositeHierarchyParent = CompositeHierarchyUtilities.getCompositeHierarchyFor(((DefaultVisualSubgraph)container).getComposite());
          Transform2D transformToGlobalParent = compositeHierarchyParent.buildTransform(0);
          transformToGlobalParent.apply(coords);
        }
	      final Collection baseComponents = handler.visualNodeOverlay(new VisualNodeOverlayIndicationInfo(view, vnCurrent, new VisualNode[]{visualNode}, new Coordinate((int)Math.round(coords[0]), (int)Math.round(coords[1]))));
	      // The handler may return null. Elements that are not BaseComposite are ignored, and
	      // nothing is collected when highlights is null, although the handler still runs.
	      if (baseComponents!=null && highlights!=null) {
	        for (Object current : baseComponents) {
	          if (current instanceof BaseComposite) highlights.addBaseComposite((BaseComposite)current);
	        }
	      }
      }
    }
  }
  
  /**
   * Returns the nearest overlapping node that can be joined to visualNode by a new edge, or null
   * when the rules disable overlay edge creation, no node overlaps, or a later check fails. In
   * mode forward the candidate becomes the source and the dragged node the target; any other mode
   * besides none makes the dragged node the source.
   */
  static final VisualNode scanForOverlayEdgeCreation(VisualGraphView view, VisualNode visualNode, List forwardNodes, List backwardNodes, List preferredPorts, InteractionInfo interactionInfo, InteractionHighlights highlights, int mouseX, int mouseY) {
    final RuleConfiguration ruleConfiguration = view.getRuleConfiguration();
    final Composite composite = visualNode.getComposite();

    // check for overlay edge creation
    String overlayEdgeCreationMode = RuleChecks.checkNodeRuleForOverlayEdgeCreation(ruleConfiguration, view, visualNode);
    if (overlayEdgeCreationMode==null || overlayEdgeCreationMode.equalsIgnoreCase("none")) return null;
    
    VisualSubgraph visualSubgraph = findSubgraphAt(view, visualNode, mouseX, mouseY);
    VisualGraphObjectContainer container = visualSubgraph==null ? view : visualSubgraph;
    VisualGraphObjectContainer parentContainer = visualNode.getParentContainer();
    
    Transform2D transformToParentContainer = null;
    Transform2D transformToVisualSubgraph = null;
    Transform2D transformFromVisualSubgraph = null;
    BoundingBox bbDraggedNode = null;
    
    // The transform computed for the node's parent subgraph is later applied to the dragged box; a
    // parent that is not a VisualSubgraph leaves it null.
    if (parentContainer!=null && parentContainer instanceof VisualSubgraph) {
      transformToParentContainer = VisualOperations.computeTransformFromVisualSubgraph(view, (VisualSubgraph)parentContainer);
    }
    
    // When bit 0x8000 of the interaction mode is set, the box is computed from the interaction
    // info, with the parent transform combined into its context transform when one exists.
    // Otherwise a new BoundingBox is built from the composite's box.
    if (interactionInfo!=null && ((interactionInfo.getMode() & 0x8000)!=0)) {
      if (transformToParentContainer!=null) {
        InteractionInfo ii = interactionInfo;
        Transform2D transform2Target = Transform2D.combine(transformToParentContainer, ii.getContextTransform());
        InteractionInfo iiTarget = new InteractionInfo(transform2Target, ii.getLocation(), ii.getLocationStart(), ii.getMouseInfo(), ii.getKeymask(), ii.getHotspot());
        bbDraggedNode = composite.calculateBoundingBox(iiTarget);      
      } else {
        bbDraggedNode = composite.calculateBoundingBox(interactionInfo);      
      }
    } else {
      bbDraggedNode = new BoundingBox(composite.getBoundingBox());
    }

    if (visualSubgraph!=null) {
      transformFromVisualSubgraph = VisualOperations.computeTransformFromVisualSubgraph(view, visualSubgraph);
      transformToVisualSubgraph = VisualOperations.computeTransformToVisualSubgraph(view, visualSubgraph);
    }
    // Order matters: the parent transform is applied first, then the transform into the subgraph
    // under the mouse. The dragged box is then compared against the untransformed boxes of that
    // container's nodes.
    if (transformToParentContainer!=null) BBoxOperations.transform(transformToParentContainer, bbDraggedNode);
    if (transformToVisualSubgraph!=null) BBoxOperations.transform(transformToVisualSubgraph, bbDraggedNode);

    double distanceToMinimum = Double.MAX_VALUE;
    VisualNode candidate = null;
    final Iterator iterator = container.getVisualNodes();
    while (iterator.hasNext()) {
      final VisualNode vnCurrent = (VisualNode)iterator.next();
      Composite currentComposite = vnCurrent.getComposite();
      if (vnCurrent==visualNode) continue;
      // A node without visual ports cannot take an edge.
      if (vnCurrent.getVisualPorts().size()<1) continue;
      // The accept rule is checked against the graph owning the scanned container. A
      // DefaultVisualSubgraph supplies its visualgraph field; otherwise the container itself is
      // cast to VisualGraph.
      if (!RuleChecks.checkNodeRuleForAcceptOverlayEdgeCreation(
        ruleConfiguration, 
        container instanceof DefaultVisualSubgraph
          ? ((DefaultVisualSubgraph)container).visualgraph 
          : (VisualGraph)container,
        vnCurrent)) continue;
      // A pair where both composites are selected is skipped; the non-short-circuit & evaluates
      // both calls.
      if (composite.isSelected() & currentComposite.isSelected()) continue;
      
      BoundingBox bbNode = new BoundingBox(currentComposite.getBoundingBox());
      
      if (!bbNode.intersect(bbDraggedNode)) continue;

      // Among overlapping nodes, the one whose box centre is nearest the mouse wins; the strict
      // comparison keeps the first node met on a tie.
      double distance = DistanceOperations.distancePointToPoint(mouseX, mouseY, bbNode.getCenterX(), bbNode.getCenterY());
      if (distance<distanceToMinimum) {
	      distanceToMinimum = distance;
	      candidate = vnCurrent;
      }
    }
    
    if (candidate!=null) {
      // The accept rule is checked again, this time against the view instead of the container's
      // graph.
      if (!RuleChecks.checkNodeRuleForAcceptOverlayEdgeCreation(ruleConfiguration, view, candidate)) return null;
      boolean isForward = overlayEdgeCreationMode.equalsIgnoreCase("forward");
      VisualNode sourceNode = isForward ? candidate : visualNode;
      VisualNode targetNode = isForward ? visualNode : candidate;
      
      if (!RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration, view, sourceNode) || !RuleChecks.checkNodeRuleForAttachTarget(ruleConfiguration, view, targetNode)) return null;
      
      // check if source node contains output port and target nodes contains input port
      if (!InteractionUtil.hasOutputPorts(sourceNode)) return null;
      if (!InteractionUtil.hasInputPorts(targetNode)) return null;
      
      // check if the source node is already connected to the target node
      final List<Node> outboundNodes = sourceNode.getNode().getOutboundNodes();
      for (Node current : outboundNodes) {
        Node node = current;
        if (node==targetNode.getNode()) return null;
      }

      // check for available port candidates
      List<VisualPort> visualPortsSource = InteractionHandlerVisualGraphView.getSourceVisualPortCandidates(sourceNode, sourceNode==candidate ? preferredPorts : null);
      if (visualPortsSource.isEmpty()) return null;
      List<VisualPort> visualPortsTarget = InteractionHandlerVisualGraphView.getTargetVisualPortCandidates(targetNode, targetNode==candidate ? preferredPorts : null);
      if (visualPortsTarget.isEmpty()) return null;
        
      // Sums how many edges the chosen side's ports can take, compared with the nodes already
      // recorded in the list; a port with cardinality zero or less counts as unlimited. Example:
      // two source ports of output cardinality 1 give 2, so once forwardNodes holds two nodes a
      // third is refused.
      if (isForward && forwardNodes!=null) {
        int availableOutputs = 0;
        for (VisualPort current : visualPortsSource) {
          VisualPort vp = current;
          PortDenotation pd = vp.getPort().getDenotation();
          if (pd.getOutputCardinality()<=0) {
            availableOutputs = Integer.MAX_VALUE;
            break;
          } else {
            availableOutputs+=pd.getOutputCardinality();
          }
        }
        if (availableOutputs<=forwardNodes.size()) return null;
      } else if (backwardNodes!=null) {
        int availableInputs = 0;
        for (VisualPort current : visualPortsTarget) {
          VisualPort vp = current;
          PortDenotation pd = vp.getPort().getDenotation();
          if (pd.getInputCardinality()<=0) {
            availableInputs = Integer.MAX_VALUE;
            break;
          } else {
            availableInputs+=pd.getInputCardinality();
          }
        }
        if (availableInputs<=backwardNodes.size()) return null;
      }
          
      // place overlay highlight here
      final InteractionHighlightConfiguration highlightConfiguration = view.getInteractionHighlightConfiguration();
      if (highlightConfiguration!=null && highlightConfiguration.isDisplayOverlayEdgeCreationHighlight()) {
        final Composite composite1 = highlightConfiguration.createOverlayEdgeCreationHighlight();
        
        // set location left centered
        final int[] extensions = composite1.getSize().extensions;
        // Places the highlight just left of the dragged box and centres it vertically. Example:
        // box left 100 and centre y 50 with a highlight 20 wide and 10 high give location (80,
        // 45).
        int x = bbDraggedNode.coordsX[0] - extensions[0];
        int y = bbDraggedNode.getCenterY() - extensions[1] / 2;
        final Coordinate location = new Coordinate(x, y);
        composite1.setLocation(location);
        
        // bbDraggedNode was brought into the subgraph's space, so the placed highlight is
        // converted with the transform from that subgraph.
        if (transformFromVisualSubgraph!=null) {
          VisualOperations.convertCoordinates(composite1, transformFromVisualSubgraph);        
        }
        
        if (highlights!=null) highlights.addBaseComposite(composite1);
      }
       
      // place node fill highlight here
      if (highlightConfiguration!=null && highlightConfiguration.isDisplaySuperposedNodeHighlight()) {
        final Boundary bbOverlayNode = candidate.getComposite().getBoundingBox();
        final Composite composite1 = highlightConfiguration.createSuperposedNodeHighlight();
        // set location right of the node, vertically centered
        final int[] extensions = composite1.getSize().extensions;
        // The candidate's box is used untransformed, so the highlight sits on its right edge in
        // the candidate's own coordinates before the same conversion.
        final int x = bbOverlayNode.right;
        final int y = bbOverlayNode.getCenterY() - extensions[1] / 2;
        
        final Coordinate location = new Coordinate(x, y);
        composite1.setLocation(location);
        
        if (transformFromVisualSubgraph!=null) {
          VisualOperations.convertCoordinates(composite1, transformFromVisualSubgraph);        
        }
        
        if (highlights!=null) highlights.addBaseComposite(composite1);
      }
      
      // add to calculated nodes
      if (isForward && forwardNodes!=null) forwardNodes.add(visualNode);
      else if (backwardNodes!=null) backwardNodes.add(visualNode);
    }

    // A non-null candidate here has passed every check, and the dragged node was added to the
    // forward or backward list, which later calls count against port cardinality.
    return candidate;
  }
  
  /**
   * Searches the view recursively for a subgraph at the mouse point; callers treat null as the
   * point lying in no subgraph.
   */
  private static final VisualSubgraph findSubgraphAt(VisualGraphView view, VisualNode vn, int mouseX, int mouseY) {
    return InteractionUtil.findVisualSubgraphRecursive(view, null, vn, null, new int[]{mouseX, mouseY});
  }

}
