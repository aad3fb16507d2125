package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.util.Assert;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that put a visual node or edge back where it was before a drag, drop or cross
 * move was rejected or vetoed.
 */
final class InteractionReject implements Serializable
{
  private InteractionReject()
  {
  }
  
  /**
   * rejectBackToOriginalConfiguration_Edge
   * 
   * @param vgv the visual graph view
   * @param ve the visual edge to reject
   * @param eci the original connection information of the edge
   * @param ve2containermap the map of visual edges to their original subgraphs
   */
  public final static void rejectBackToOriginalConfiguration(
    DefaultVisualGraphView vgv, VisualEdge ve, VisualEdgeConnectionInfo eci, 
    Map ve2containermap)
  {
    // A null entry means the edge had no recorded subgraph, so only its shape and connections are
    // restored below.
    VisualSubgraph origcontainer = 
      (VisualSubgraph)ve2containermap.get(ve); 
    VisualGraphObjectContainer desttotalcontainer = ve.getParentContainer();
    
    // 1st, re-align the edge composite
    Coordinate[] mo = 
      (Coordinate[])vgv.interaction.edgepositions.get(ve);
    // Without recorded pre-drag coordinates the edge keeps its current shape.
    if(mo != null) ve.getComposite().setCoordinates(mo);
    
    // 2nd, reconnect edge to original nodes        
    boolean iso1 = ve.getVisualSource() == null 
      || ve.getVisualTarget() == null
      || ve.getVisualSource() == ve.getVisualTarget();
    // iso2 describes the restored ends and decides how the edge is re-added to its original
    // subgraph.
    boolean iso2 = eci.vn_source == null 
      || eci.vn_target == null
      || eci.vn_source == eci.vn_target;
    
    // The edge is reconnected even when the container does not change.
    InteractionUtil.connect(
      ve, eci.vn_source, eci.vn_target, eci.vp_source, eci.vp_target);
    
    if(origcontainer == null || origcontainer == desttotalcontainer)
    {
      // no container change required (coordinates were updated already)
      return;
    }
    
    // Rules and vetoes are pushed off so that the intermediate state cannot be rejected while the
    // edge is moved between containers. They are restored in reverse order in the finally block.
    RuleConfiguration rc = vgv.getRuleConfiguration();
    vgv.enableVetosWithStack(false);
    vgv.getGraph().enableVetosWithStack(false);
    rc.enableRuleChecksWithStack(false);
    
    // 3rd, remove from desttotalcontainer
    try
    {
      if(iso1) 
        desttotalcontainer.removeIsolatedVisualEdge(ve);
      else 
      {
        // The visual edge is removed before the model edge. On re-add the order is reversed, so
        // the model edge exists before its visual edge.
        desttotalcontainer.removeVisualEdge(ve);
        desttotalcontainer.getGraphObjectContainer().removeEdge(ve.getEdge());
      }
            
      // 4th, re-add to origcontainer
      if(iso2) 
      {
        origcontainer.addIsolatedVisualEdge(ve);
      }
      else        
      {
        origcontainer.getGraphObjectContainer().addEdge(ve.getEdge());
        origcontainer.addVisualEdge(ve);
      }
    }
    catch (IllegalEdgeException e)
    {
    	// exception silently ignored
    }
    catch (IllegalNodeException e)
    {
    	// exception silently ignored
    }
    finally
    {
      // Pops in the opposite order of the pushes above, and runs even when an exception was
      // swallowed.
      rc.enableRuleChecksFromStack();
      vgv.getGraph().enableVetosFromStack();
      vgv.enableVetosFromStack();
    }
  }
  
  /**
   * rejectBackToOriginalConfiguration_Node
   * 
   * @param vgv the visual graph view
   * @param vn2info the map from visual nodes to their original subgraphs
   * @param vn2c the map passed on to the cross move
   * @param vn0 the visual node to reject
   * @param vmmo the move memento applied to the node afterwards
   */
  final static void rejectBackToOriginalConfiguration(
    VisualGraphView vgv, Map vn2info, Map vn2c, VisualNode vn0, 
    VisualNodeUtil.VNMoveMemento vmmo)
  {
    // 1st, re-align the node composite to orig pos/size (using existing 
    // parent in UI)
    VisualSubgraph originalcontainer = 
      (VisualSubgraph)vn2info.get(vn0);
    Composite simple = vn0.getComposite();
    // The conversions below act on this new Boundary, not on the instance held in
    // interaction.positions.
    Boundary rect = 
      new Boundary(
        (Boundary)((DefaultVisualGraphView)vgv).interaction.positions.get(simple));
    
    // 2nd, we need to perform coordinate transformation in case orig 
    // parent and new parent do not match. This implies that we first 
    // need to map from orig parent coords to GOCS.
    HashMap vno2vsmap = VisualOperations.computeVisualNode2VisualSubgraphMap(vgv);
    // This is the node's current parent, which can differ from its original subgraph after the
    // drag.
    VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer)vno2vsmap.get(vn0);
    
    // A transform is only needed when the current parent is a different, nested VisualSubgraph.
    boolean ptransform = true;
    if(vgoc == originalcontainer)
    {
      ptransform = false;
    }
    else if(!(vgoc instanceof VisualSubgraph))
    {
      // mother container is not a nested vsg, so no transformation
      ptransform = false;
    }
    else ptransform = true;
    
    if(ptransform)
    {
      VisualSubgraph vgoc_vsg = (VisualSubgraph)vgoc;
      
      // transform from orig parent coords to coords in GOCS
      if(originalcontainer != null)
      {
        // With a null original container the stored rectangle is already in view coordinates, so
        // this step is skipped.
        VisualOperations.convertCoordinates(rect, 
          VisualOperations.computeTransformFromVisualSubgraph(vgv, originalcontainer));
      }
      
      // transform from coords in GOCS to coords of the current parent
      if(vgoc_vsg != null)
      {
        VisualOperations.convertCoordinates(rect, 
          VisualOperations.computeTransformToVisualSubgraph(vgv, vgoc_vsg));
      }
    }
    
    // align node to orig parent coords
    simple.layout(rect.left, rect.top, rect.right, rect.bottom);
    
    List splittedges = null; 
    
    // A null original container means the node came from the top level of the view.
    if(originalcontainer == null)
    {       
      if(((DefaultVisualGraphView)vgv).interaction.postdrop == true)
      {
        // drop was already processed, so the node is removed from its parent
        VisualGraphObjectContainer vgoc0 = InteractionUtil.getParent(vn0);
        // The node is removed from its parent only if that parent still holds it. The visual node
        // goes first, then the model node.
        if(vgoc0 != null && vgoc0.getVisualNodeByID(vn0.getID()) != null)
        {
          try
          {
            vgoc0.removeVisualNode(vn0);
            vgoc0.getGraphObjectContainer().removeNode(vn0.getNode());
          }
          catch (IllegalNodeException e)
          {
            // exception silently ignored
          }
        }
      }
      else
      {
        // move the node back to the view
        InteractionCrossGroup.crossMove(
          vgv, vn2info, vn2c, null, null, vn0, splittedges, vgv, null, 
          true, false, null, -1, -1);
      }
    }
    else
    {
      // move the node back to its original subgraph
      InteractionCrossGroup.crossMove(
        vgv, vn2info, vn2c, null, null, vn0, splittedges, null, originalcontainer, 
        true, false, null, -1, -1);
    }
    
    // Receives the same list that was handed to crossMove.
    InteractionCrossMoveVisualNode.reapplyRejectedConnections(
      (DefaultVisualGraphView)vgv, splittedges);
    
    // The memento is applied only after the node has reached its final container.
    vmmo.apply(vn0);
    
    // now update containing subgraphs/views
    VisualGraphObjectContainer cntr;
    // Walks up from the node through nested parents and adjusts the edges of every subgraph on the
    // way. It stops at the first parent that is not itself a node, so the cast in the update
    // clause is never reached for the view.
    for(VisualNode child = vn0; (cntr = InteractionUtil.getParent(child)) != null; 
        child = (VisualNode)cntr)
    {
      if(cntr instanceof VisualSubgraph)
      {
        VisualSubgraph vsg =(VisualSubgraph)cntr; 
        vsg.adjustEdges();
      }
      if(!(cntr instanceof VisualNode)) break;
    }
    
    // add pending split calls to interactionedit
    ((DefaultVisualGraphView)vgv).interaction.splitRequests.add(vn0);
    
    // do updates and updating ports
    if(originalcontainer != null)
    {
      ((DefaultVisualSubgraph)originalcontainer).visualgraph.updateEdgesInternal();
      ((DefaultVisualSubgraph)originalcontainer).rehashComposites();
    }
    else
    {
      ((DefaultVisualGraphView)vgv).updateEdgesInternal();
    }
  } 
  
  /**
   * Puts an edge back to its pre-drag ends and shape before a cross move. Any failure is
   * swallowed, and the saved event mask is restored in the finally block.
   */
  final static void rejectBackBeforeCrossMove(
      DefaultVisualGraphView vgv, VisualEdge ve)
  {
    CompositeLine cmp = ve.getComposite();
    
    // events of mask 4096 are suppressed while the edge is reconnected
    int cnt = cmp.getEventMask();
    
    try
    {
      cmp.disableEvents(4096);
      
      // adjust endpoints of visual edge
      VisualEdgeConnectionInfo eci =
        (VisualEdgeConnectionInfo)vgv.interaction.ve2connectioninfo.get(ve);
      
      // Without recorded connection info the ends stay as they are. Each end is only reconnected
      // when both its node and its port were recorded.
      if(eci != null)
      {
        // 1st, re-reconnect edge to original nodes
        if(eci.vn_source != null && eci.vp_source != null)
        VisualEdgeUtil.connectVisualEdgeSource(ve, eci.vn_source, eci.vp_source);
        
        if(eci.vn_target != null && eci.vp_target != null)
        VisualEdgeUtil.connectVisualEdgeTarget(ve, eci.vn_target, eci.vp_target);
      }
      
      // 2nd, re-set edge composite to pre-drag coords
      Coordinate mo[] = 
        (Coordinate[])vgv.interaction.edgepositions.get(ve);
      cmp.setCoordinates(mo);
      
      // drop the recorded composite move from the undo journal
      if(vgv.undojournal != null)
      {
        // Otherwise undo would replay the move that has just been reverted here.
        vgv.undojournal.killRecentCompositeMoveInfo(cmp);
      }
    }
    catch (Throwable e)
    {
      // errors are silently ignored
    }
    finally
    {
      cmp.enableEvents(cnt);
    }
  }
  
  /**
   * rejectBackBeforeCrossMove
   * 
   * @param vgv
   * @param desttotalcontainer
   * @param vn
   */
  final static void rejectBackBeforeCrossMove(
    DefaultVisualGraphView vgv, VisualGraphObjectContainer desttotalcontainer, 
    VisualNode vn)
  {
    // re-set node composite to pre-drag coords
    Composite simple = vn.getComposite();
    // Without a recorded rectangle the node keeps its current bounds.
    Boundary rect = (Boundary)vgv.interaction.positions.get(simple);
    if(rect != null)
    simple.layout(rect.left, rect.top, rect.right, rect.bottom);
    
    VisualGraphObjectContainer parent;
    for(VisualNode child = vn; (parent = InteractionUtil.getParent(child)) != null; 
        child = (VisualNode)parent)
    {
      if(parent instanceof VisualSubgraph)
      {
        VisualSubgraph vsg = (VisualSubgraph)parent; 
        vsg.adjustEdges();
      }
      if(!(parent instanceof VisualNode)) break;
    }
    
    // Only one journal sequence is undone. The detach-on-move lookup runs only when neither
    // edge-delete lookup found anything. If nothing is found, the node is queued as a split
    // request instead.
    if(vgv.undojournal == null)
    {
      // no undo journal, cancel add request
      vgv.interaction.splitRequests.add(vn);
    }
    else
    {
      // cancel add request
      UndoInfoCollection uic = 
        vgv.undojournal.findRecentNodeDeleteEdgeCascade(vn);
      if(uic == null)
      {
        uic = vgv.undojournal.findRecentAdjacentEdgeDelete(vn);
      }
      
      UndoInfoCollection uic2 = 
        uic == null ? vgv.undojournal.findRecentDetachOnMove(vn) : null ;
        
      if(uic != null)
      {
        InteractionUndoRedoInfos.undoSequence(vgv, uic);
      }
      else if(uic2 != null)
      {
        InteractionUndoRedoInfos.undoSequence(vgv, uic2);
      }
      else
      {
        // cancel add request
        vgv.interaction.splitRequests.add(vn);
      }
    }
    
    // do updates and updating ports
    if(desttotalcontainer instanceof DefaultVisualSubgraph)
    {
      ((DefaultVisualSubgraph)desttotalcontainer).visualgraph.updateEdgesInternal();
      ((DefaultVisualSubgraph)desttotalcontainer).rehashComposites();
    }
    else
    {
      ((DefaultVisualGraphView)desttotalcontainer).updateEdgesInternal();
    }
  }
  
  /**
   * rejectBackAfterVetoInGenericAdd
   * 
   * @param vgv
   * @param vn2c
   * @param vn
   */
  final static void rejectBackAfterVetoInGenericAdd(
      DefaultVisualGraphView vgv, Map vn2c, 
      VisualNode vn)
    {
      // No recorded subgraph means the node goes back into the view itself.
      VisualGraphObjectContainer desttotalcontainer = 
        (VisualSubgraph)vn2c.get(vn); 
      if(desttotalcontainer == null) desttotalcontainer = vgv;
      
      Composite simple = vn.getComposite();
      
      // nodes that were copied on move are not re-added
      if(vgv.interaction.itemsCopiedOnMove == null ||
         !vgv.interaction.itemsCopiedOnMove.contains(vn))
      {
        // re-set node composite to pre-drag coords
        Boundary rect0 = (Boundary)vgv.interaction.positions.get(simple);
        if(rect0 != null)
        simple.layout(rect0.left, rect0.top, rect0.right, rect0.bottom);
        
        // disable all rules and vetoes while re-adding
        vgv.getRuleConfiguration().enableRuleChecksWithStack(false);
        vgv.getGraph().enableVetosWithStack(false);
        vgv.enableVetosWithStack(false);
        
        try
        {
          // re-add the node
          desttotalcontainer.getGraphObjectContainer().addNode(vn.getNode());
          // The model node is added before its visual node.
          desttotalcontainer.addVisualNode(vn); 
          
          if(vgv.undojournal == null)
          {
            // no undo journal, cancel add request
            vgv.interaction.splitRequests.add(vn);
          }
          else
          {
            // cancel add request
            UndoInfoCollection uic = 
              vgv.undojournal.findRecentNodeDeleteEdgeCascade(vn);
            if(uic == null)
            {
              uic = vgv.undojournal.findRecentAdjacentEdgeDelete(vn);
            }
            
            UndoInfoCollection uic2 = 
              uic == null ? vgv.undojournal.findRecentDetachOnMove(vn) : null ;
              
            if(uic != null)
            {
              InteractionUndoRedoInfos.undoSequence(vgv, uic);
            }
            else if(uic2 != null)
            {
              InteractionUndoRedoInfos.undoSequence(vgv, uic2);
            }
            else
            {
              // cancel add request
              vgv.interaction.splitRequests.add(vn);
            }
          }
          
        }
        catch (IllegalNodeException e)
        {
        	// exception silently ignored
        }
        finally
        {
          // Pops in the opposite order of the pushes above.
          vgv.enableVetosFromStack();
          vgv.getGraph().enableVetosFromStack();
          vgv.getRuleConfiguration().enableRuleChecksFromStack();
        }
      }
      
      // do updates and updating ports
      if(desttotalcontainer instanceof DefaultVisualSubgraph)
      {
        ((DefaultVisualSubgraph)desttotalcontainer).visualgraph.
          updateEdgesInternal();
        ((DefaultVisualSubgraph)desttotalcontainer).rehashComposites();
      }
      else
      {
        ((DefaultVisualGraphView)desttotalcontainer).updateEdgesInternal();
      }
    }
  
  /**
   * rejectBackAfterVetoInGenericRemove
   * 
   * @param vgv
   * @param originalcontainer
   * @param vn
   */
  final static void rejectBackAfterVetoInGenericRemove(
    VisualGraphView vgv, VisualGraphObjectContainer originalcontainer,
    VisualNode vn)
  {
    Composite simple = vn.getComposite();
    
    boolean oldstatus = false;
    // The enabled state is captured inside the condition, so the controller is re-enabled in the
    // finally block only if it was enabled before.
    if(oldstatus = 
      ((DefaultVisualGraphView)vgv).graphcontroller.isEnabled())
    {
      // temporarily disable the controller while the node is re-added
      ((DefaultVisualGraphView)vgv).graphcontroller.disable();
    }

    // re-add the node with all rules and vetoes disabled
    vgv.getRuleConfiguration().enableRuleChecksWithStack(false);
    vgv.getGraph().enableVetosWithStack(false);
    vgv.enableVetosWithStack(false);
    
    try
    {
      // A container that is neither a view nor a subgraph gets no node, but the stored rectangle
      // is still applied.
      if(originalcontainer instanceof VisualGraphView)
      {
        ((VisualGraphView)originalcontainer).getGraph().addNode(vn.getNode());
        ((VisualGraphView)originalcontainer).addVisualNode(vn);
      }
      else if(originalcontainer instanceof VisualSubgraph)
      {
        ((VisualSubgraph)originalcontainer).getSubgraph().addNode(vn.getNode());
        ((DefaultVisualSubgraph)originalcontainer).addVisualNode(vn);
      }
      
      // re-set node composite to pre-drag coords
      Boundary rect = (Boundary)((DefaultVisualGraphView)vgv).interaction.positions.get(simple);
      if(rect != null)
      simple.layout(rect.left, rect.top, rect.right, rect.bottom);      
    }
    catch (GraphException e)
    {
      Assert.fail("unexpected exception occured");
    }
    finally
    {
      vgv.enableVetosFromStack();
      vgv.getGraph().enableVetosFromStack();
      vgv.getRuleConfiguration().enableRuleChecksFromStack();
      
      if(oldstatus)
      {
        // restore enabled status of the controller
        ((DefaultVisualGraphView)vgv).graphcontroller.enable();
      }
    }
  } 
}
