/*
 * Validates and performs the attachment of one end of a visual edge to a node's port, across the
 * top-level visual graph and nested subgraphs. preAttachSource and preAttachTarget decide whether
 * an end may attach, by comparing the request with whatever is already at the edge's other end.
 * attachSource_NEW and attachTarget_NEW run that check: on rejection they set a drawing state on
 * the deepest port, and otherwise, unless checkOnly is set, they delegate to attachEdge and then
 * re-run adjustEdges. attachEdge picks a graph or a subgraph as each side's container, moves the
 * edge between containers and converts its coordinates, creates or rewires the model edge once
 * both ends have nodes, and fires the attach events.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;

import java.io.Serializable;

final class InteractionEdgeAttach implements Serializable
{
  
  /**
   * Private and false, and nothing in this class assigns it, so the trace lines only print if the
   * initializer is changed.
   */
  private static boolean showAttachTrace = false;
  
  private InteractionEdgeAttach()
  {
    
  }
  
  
  /**
   * Returns false when sourcePort is the very port the edge's target already uses. When loops are
   * disallowed, it also returns false when sourceNode is the edge's current target node. Example:
   * with the target on node A at port p, a request for (A,p) fails, and (A,q) fails only if loops
   * are disallowed. An edge without a target always passes.
   */
  static final boolean preAttachSource(InteractionSettings settings, VisualEdge edge, VisualNode sourceNode, VisualPort sourcePort)
  {
    if (showAttachTrace) System.err.println("InteractionEdgeAttach.preAttachSource()");
    
    if (edge.getVisualTargetPort() != null && edge.getVisualTargetPort() == sourcePort) return false;
    
    if (!settings.isAllowLoops())
    {
      if (edge.getVisualTarget() != null && edge.getVisualTarget() == sourceNode) return false;
    }
    
    return true;
  }
  
  
  /**
   * Mirror of preAttachSource, checking the requested target against the edge's current source
   * port and node.
   */
  static final boolean preAttachTarget(InteractionSettings settings, VisualEdge edge, VisualNode targetNode, VisualPort targetPort)
  {
    if (showAttachTrace) System.err.println("InteractionEdgeAttach.preAttachTarget()");
    
    if (edge.getVisualSourcePort() != null && edge.getVisualSourcePort() == targetPort) return false;
    
    if (!settings.isAllowLoops())
    {
      if (edge.getVisualSource() != null && edge.getVisualSource() == targetNode) return false;
    }
    
    return true;
  }
  
  
  /**
   * The drawing state on rejection is set even when checkOnly is true, so sourcePort must be
   * non-null whenever the check can fail. On success with checkOnly false, attachEdge runs with
   * fromSource true, and sourceNode.adjustEdges() then runs again after the call to attachEdge
   * already made for it.
   */
  static final void attachSource_NEW(
      InteractionSettings settings,
      DefaultVisualGraph sourceVisualGraph, 
      DefaultVisualSubgraph sourceVisualSubgraph, 
      VisualEdge edge, 
      DefaultVisualGraph targetVisualGraph, 
      DefaultVisualSubgraph targetVisualSubgraph, 
      VisualNode sourceNode, 
      VisualPort sourcePort, 
      VisualNode targetNode, 
      VisualPort targetPort,
      boolean checkOnly) throws IllegalEdgeException, IllegalNodeException
  {
    if (showAttachTrace)
    {
      if (!checkOnly) System.err.println("InteractionEdgeAttach.attachSource()");
    }
    
    boolean check = preAttachSource(settings, edge, sourceNode, sourcePort);
    if (!check)
    {
      VisualPort deepest = sourcePort.getDeepestVisualPort();
      deepest.setDrawingState(11);
      
      return;
    }
    
    if (!checkOnly)
    {
      attachEdge(
          sourceVisualGraph, 
          sourceVisualSubgraph, 
          (DefaultVisualEdge)edge, 
          targetVisualGraph, 
          targetVisualSubgraph, 
          sourceNode, 
          sourcePort, 
          targetNode, 
          targetPort, 
          true);
      
      
      sourceNode.adjustEdges();
    }
  }
  
  
  /**
   * Mirror of attachSource_NEW for the target end. attachEdge is called with fromSource false, and
   * the deepest target port is marked on rejection.
   */
  static final void attachTarget_NEW(
      InteractionSettings settings,
      DefaultVisualGraph sourceVisualGraph, 
      DefaultVisualSubgraph sourceVisualSubgraph, 
      VisualEdge edge, 
      DefaultVisualGraph targetVisualGraph, 
      DefaultVisualSubgraph targetVisualSubgraph, 
      VisualNode sourceNode, 
      VisualPort sourcePort, 
      VisualNode targetNode, 
      VisualPort targetPort,
      boolean checkOnly) throws IllegalEdgeException, IllegalNodeException
  {
    if (showAttachTrace)
    {
      if (!checkOnly) System.err.println("InteractionEdgeAttach.attachSource()");
    }
    
    boolean check = preAttachTarget(settings, edge, targetNode, targetPort);
    if (!check)
    {
      VisualPort deepest = targetPort.getDeepestVisualPort();
      deepest.setDrawingState(11);
      return;
    }
      
    if (!checkOnly)
    {
      
      attachEdge(
          sourceVisualGraph, 
          sourceVisualSubgraph, 
          (DefaultVisualEdge)edge, 
          targetVisualGraph, 
          targetVisualSubgraph, 
          sourceNode, 
          sourcePort, 
          targetNode, 
          targetPort, 
          false);
      
      
      targetNode.adjustEdges();
    }
  }
  
  
  /**
   * For each side, a non-null graph argument wins as the container; otherwise the subgraph is
   * used. A hierarchy path is built only for a side whose graph argument is null, so the subgraph
   * must be non-null there. The native id is read before any change, and the same id goes into
   * every event fired.
   */
  private static final void attachEdge(
      DefaultVisualGraph sourceVisualGraph, 
      DefaultVisualSubgraph sourceVisualSubgraph, 
      DefaultVisualEdge edge, 
      DefaultVisualGraph targetVisualGraph, 
      DefaultVisualSubgraph targetVisualSubgraph, 
      VisualNode sourceNode, 
      VisualPort sourcePort, 
      VisualNode targetNode, 
      VisualPort targetPort,
      boolean fromSource) throws IllegalEdgeException, IllegalNodeException
  {
    CompositeHierarchyPath sourcehierarchy = sourceVisualGraph==null ? CompositeHierarchyUtilities.getCompositeHierarchyFor(sourceVisualSubgraph.getComposite()) : null;
    CompositeHierarchyPath targethierarchy = targetVisualGraph==null ? CompositeHierarchyUtilities.getCompositeHierarchyFor(targetVisualSubgraph.getComposite()) : null;
    
    VisualGraphObjectContainer sourceVisualContainer = sourceVisualGraph!=null ? (VisualGraphObjectContainer)sourceVisualGraph : (VisualGraphObjectContainer)sourceVisualSubgraph;
    VisualGraphObjectContainer targetVisualContainer = targetVisualGraph!=null ? (VisualGraphObjectContainer)targetVisualGraph : (VisualGraphObjectContainer)targetVisualSubgraph;
    
    long nativeid = edge.getID();
    
    // When the edge crosses containers and the end being attached has a node, the source
    // hierarchy's transform (built with 1) is applied first. The target hierarchy's transform
    // (built with 0) is applied after the move, so the points pass through both paths.
    if (sourceVisualContainer != targetVisualContainer && (fromSource ? sourceNode != null : targetNode != null))
    {
      if (sourcehierarchy != null)
      {
        Transform2D t = sourcehierarchy.buildTransform(1);
        
        if (t != null) VisualOperations.convertCoordinates(edge, t);
      }
    }
    
    
    // Loop on a single node: only the requested end is set and registered, and no model edge is
    // created or rewired in this branch.
    if (sourceNode != null && targetNode != null && sourceNode == targetNode)
    {
      if (sourceVisualContainer != targetVisualContainer)
      {
        sourceVisualContainer.removeIsolatedVisualEdge(edge);
        targetVisualContainer.addIsolatedVisualEdge(edge);
        
        if (targethierarchy != null)
        {
          Transform2D t = targethierarchy.buildTransform(0);
          
          if (t != null) VisualOperations.convertCoordinates(edge, t);
        }
      }
      
      
      if (fromSource)
      {
        edge.setVisualSourceAndPort(sourceNode, sourcePort);
        VisualPortUtil.registerVisualEdgeWithCheck(sourcePort, edge);
        
        // Events go through the source subgraph's owning visualgraph when a source subgraph was
        // given, and otherwise through the source graph. The container argument is always the
        // source container.
        if (sourceVisualSubgraph != null)
          sourceVisualSubgraph.visualgraph.fireEdgeAttachedSource(3, edge, nativeid, sourceVisualContainer, sourcePort, sourceNode, sourceNode.getID(), sourceNode.getParentContainer());
        else
          sourceVisualGraph.fireEdgeAttachedSource(3, edge, nativeid, sourceVisualContainer, sourcePort, sourceNode, sourceNode.getID(), sourceNode.getParentContainer());
      } 
      else
      {
        edge.setVisualTargetAndPort(targetNode, targetPort);
        VisualPortUtil.registerVisualEdgeWithCheck(targetPort, edge);
        
        if (sourceVisualSubgraph != null)
          sourceVisualSubgraph.visualgraph.fireEdgeAttachedTarget(3, edge, nativeid, sourceVisualContainer, targetPort, targetNode, targetNode.getID(), targetNode.getParentContainer());
        else
          sourceVisualGraph.fireEdgeAttachedTarget(3, edge, nativeid, sourceVisualContainer, targetPort, targetNode, targetNode.getID(), targetNode.getParentContainer());
      }
    }
    
    else if (sourceNode != null && targetNode != null)
    {
      
      // Once both ends have distinct nodes the edge is backed by a model edge, so it leaves the
      // source container's isolated edges and is never added back as isolated.
      sourceVisualContainer.removeIsolatedVisualEdge(edge);
      
      Edge sourceedge = null;
      // Without a model edge a new one is made from the factory. An existing one instead has both
      // endpoints rewritten through the internal setters.
      if (edge.getEdge() == null)
      {      
        GraphModelFactory factory = GraphModelFactory.newInstance();
        sourceedge = factory.newEdge(sourceNode.getNode(), targetNode.getNode());
        edge.setEdge(sourceedge);
      }
      else
      {
        sourceedge = edge.getEdge();
        sourceedge.setSourceInternal(sourceNode.getNode());
        sourceedge.setTargetInternal(targetNode.getNode());
      }
      
      // Both ends are set and registered here, whichever end was requested, so the visual edge
      // matches the model edge's two endpoints.
      edge.setVisualSourceAndPort(sourceNode, sourcePort);
      VisualPortUtil.registerVisualEdgeWithCheck(sourcePort, edge);
      
      if (sourceVisualSubgraph != null)
        sourceVisualSubgraph.visualgraph.fireEdgeAttachedSource(3, edge, nativeid, sourceVisualContainer, sourcePort, sourceNode, sourceNode.getID(), sourceNode.getParentContainer());
      else
        sourceVisualGraph.fireEdgeAttachedSource(3, edge, nativeid, sourceVisualContainer, sourcePort, sourceNode, sourceNode.getID(), sourceNode.getParentContainer());
      
      edge.setVisualTargetAndPort(targetNode, targetPort);
      VisualPortUtil.registerVisualEdgeWithCheck(targetPort, edge);
      
      if (sourceVisualSubgraph != null)
        sourceVisualSubgraph.visualgraph.fireEdgeAttachedTarget(3, edge, nativeid, sourceVisualContainer, targetPort, targetNode, targetNode.getID(), targetNode.getParentContainer());
      else
        sourceVisualGraph.fireEdgeAttachedTarget(3, edge, nativeid, sourceVisualContainer, targetPort, targetNode, targetNode.getID(), targetNode.getParentContainer());
      
      // The model edge joins the target container's model, and the visual edge joins the target
      // container through addVisualEdgeInternal, whichever side is a graph.
      targetVisualContainer.getGraphObjectContainer().addEdge(sourceedge);
        
      if (targetVisualGraph != null)
      {
        DefaultVisualGraph g = targetVisualGraph;
        g.addVisualEdgeInternal(edge, true, false, false, true);
      }
      else
      {
        DefaultVisualSubgraph g = targetVisualSubgraph;
        g.addVisualEdgeInternal(edge, true, false, false, true);
      }
      
      
      if (sourceVisualContainer != targetVisualContainer)
      {
        if (targethierarchy != null)
        {
          Transform2D t = targethierarchy.buildTransform(0);
          
          if (t != null) VisualOperations.convertCoordinates(edge, t);
        }
      }
      
    }
    
    else if ((fromSource && sourceNode != null) || (!fromSource && targetNode != null))
    {
      if (sourceVisualContainer != targetVisualContainer)
      {
        sourceVisualContainer.removeIsolatedVisualEdge(edge);
        targetVisualContainer.addIsolatedVisualEdge(edge);
        
        if (targethierarchy != null)
        {
          Transform2D t = targethierarchy.buildTransform(0);
          
          if (t != null) VisualOperations.convertCoordinates(edge, t);
        }
      }
      
      
      if (fromSource)
      {
        edge.setVisualSourceAndPort(sourceNode, sourcePort);
        VisualPortUtil.registerVisualEdgeWithCheck(sourcePort, edge);
        
        if (sourceVisualSubgraph != null)
          sourceVisualSubgraph.visualgraph.fireEdgeAttachedSource(3, edge, nativeid, sourceVisualContainer, sourcePort, sourceNode, sourceNode.getID(), sourceNode.getParentContainer());
        else
          sourceVisualGraph.fireEdgeAttachedSource(3, edge, nativeid, sourceVisualContainer, sourcePort, sourceNode, sourceNode.getID(), sourceNode.getParentContainer());
      } 
      else
      {
        edge.setVisualTargetAndPort(targetNode, targetPort);
        VisualPortUtil.registerVisualEdgeWithCheck(targetPort, edge);
        
        if (sourceVisualSubgraph != null)
          sourceVisualSubgraph.visualgraph.fireEdgeAttachedTarget(3, edge, nativeid, sourceVisualContainer, targetPort, targetNode, targetNode.getID(), targetNode.getParentContainer());
        else
          sourceVisualGraph.fireEdgeAttachedTarget(3, edge, nativeid, sourceVisualContainer, targetPort, targetNode, targetNode.getID(), targetNode.getParentContainer());
      }
      
    }
    
    // Runs for the attached node in every branch, including when no branch above matched, as long
    // as that end's node is non-null.
    if (fromSource && sourceNode != null) sourceNode.adjustEdges();
    if (!fromSource && targetNode != null) targetNode.adjustEdges();
    
  }
  
}
