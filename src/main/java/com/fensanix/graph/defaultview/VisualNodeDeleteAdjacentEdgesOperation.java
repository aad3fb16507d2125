package com.fensanix.graph.defaultview;

import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that remove or unconnect the edges collected in a VisualNodeConnectionInfo around
 * a visual node being removed.
 */
class VisualNodeDeleteAdjacentEdgesOperation
{
  // deletes all visual edgs being non-isolated, unconnecting those that cannot be deleted
  static final void deleteAdjacentVisualEdges(DefaultVisualGraphView vgv, DefaultVisualSubgraph vgi, DefaultVisualGraph vg, VisualNode vn, VisualNodeRemoveInfo info, List laVEsBefore, boolean isSource, boolean canUnconnect)
  {
    Iterator itle = laVEsBefore.iterator();

    while (itle.hasNext())
    {
      VisualEdge ve = (VisualEdge)itle.next();
      VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer)info.vnConInfo.ve2vgoc.get(ve);

      // The edge must be present in the matching hier_ve_*2ive_now map; a missing entry fails on
      // unboxing. A true value makes the edge be removed as an isolated edge.
      final boolean alreadySetIn = ((Boolean)(isSource ? info.hier_ve_out2ive_now.get(ve) : info.hier_ve_in2ive_now.get(ve))).booleanValue();

      // A false result covers a selected edge under canUnconnect, a non-deletable edge, a rule
      // refusal and an IllegalEdgeException.
      if (!VisualNodeDeleteAdjacentEdgesOperation.deleteVisualEdge_nothrow(vgv, vgi, vg, vn, vgoc, ve, alreadySetIn, isSource, canUnconnect))
      {
        // Detaches the end on the node's side: the source end for outgoing edges, the target end
        // for incoming ones.
        VisualEdgeUtil.unconnectVisualEdge(vgoc, isSource ? ve.getVisualSource() : ve.getVisualTarget(), ve);
      }
    }
  }
  
  // deletes all unselected visual edgs being non-isolated, also deleting the corresponding logical edges if requested;
  // edges that are not deleted that way are unconnected from the visual node
  static final void deleteAdjacentVisualEdges(DefaultVisualGraphView vgv, VisualNode vn, VisualNodeConnectionInfo vnConInfo, List laVEsBefore, boolean isSource, boolean canUnconnect)
  {
    Iterator itLVEsBefore = laVEsBefore.iterator();
    
    while (itLVEsBefore.hasNext())
    {
      VisualEdge ve = (VisualEdge)itLVEsBefore.next();
      
      // Selected edges are skipped entirely in this overload.
      if (!ve.getComposite().isSelected())
      {
        VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer)vnConInfo.ve2vgoc.get(ve);
        
        GraphObjectContainer gomc = vgoc.getGraphObjectContainer();
        
        try
        {
          // A view container is used directly as the graph with no subgraph; otherwise the
          // subgraph and its graph are passed. canUnconnect is passed as false, so the
          // selected-edge branch in deleteVisualEdge never applies here.
          if (VisualNodeDeleteAdjacentEdgesOperation.deleteVisualEdge(vgv, (vgoc instanceof DefaultVisualGraphView) ? null : ((DefaultVisualSubgraph)vgoc), (vgoc instanceof DefaultVisualGraphView) ? ((DefaultVisualGraph)vgoc) : ((DefaultVisualSubgraph)vgoc).visualgraph, vn, vgoc, ve, false, isSource, false)
              && canUnconnect)
          {
            // The logical edge is removed from the model only when the visual edge was deleted and
            // canUnconnect is true; in every other case the else branch runs.
            gomc.removeEdge(ve.getEdge());
          }
          else
          {
            VisualEdgeUtil.unconnectVisualEdge(vgoc, isSource ? ve.getVisualSource() : ve.getVisualTarget(), ve);
          }
        }
        catch (IllegalEdgeException ex)
        {
          VisualEdgeUtil.unconnectVisualEdge(vgoc, isSource ? ve.getVisualSource() : ve.getVisualTarget(), ve);
        }
      }
    }
  }
  
  // deletes all visual edgs being isolated
  static final void deleteAdjacentIsolatedVisualEdges(DefaultVisualGraph vg, VisualNodeRemoveInfo info, List laIVEsBefore, boolean canUnconnect)
  {
    for (Iterator itIVEsBefore = laIVEsBefore.iterator(); itIVEsBefore.hasNext(); )
    {
      VisualEdge ive = (VisualEdge)itIVEsBefore.next();
      VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer)info.vnConInfo.ive2vgoc.get(ive);

      VisualNodeDeleteAdjacentEdgesOperation.deleteIsolatedVisualEdge_nothrow(vg, vgoc, ive, canUnconnect);
    }
  }
  
  // deletes all unselected visual edgs being isolated
  static final void deleteAdjacentIsolatedVisualEdges(VisualNodeConnectionInfo vnConInfo, List laIVEsBefore)
  {
    for (Iterator itIVEsBefore = laIVEsBefore.iterator(); itIVEsBefore.hasNext(); )
    {
      VisualEdge ive = (VisualEdge)itIVEsBefore.next();

      // As above, selected isolated edges are left untouched.
      if (!ive.getComposite().isSelected())
      {
        VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer)vnConInfo.ive2vgoc.get(ive);
        
        deleteIsolatedVisualEdge_nothrow((vgoc instanceof DefaultVisualGraphView) ? ((DefaultVisualGraph)vgoc) : ((DefaultVisualSubgraph)vgoc).visualgraph, vgoc, ive, false);
      }
    }
  }
  
  /**
   * 
   * @param vgv   the visual graph view, may be null
   * @param vgi   the visual subgraph, or null
   * @param vg    the visual graph
   * @param vn    the visual node the edge is attached to
   * @param vgoc  the parent container handling the visual edge
   * @param ve the visual edge regarded
   * @param alreadyRemoved true, if the edge is to be removed as an isolated visual edge
   * @param isSource
   * @param canUnconnect  if true, a selected edge is only unconnected from the visual node instead of being deleted
   * @return true, if the edge has been deleted
   */
  static final boolean deleteVisualEdge(DefaultVisualGraphView vgv, DefaultVisualSubgraph vgi, DefaultVisualGraph vg, VisualNode vn, VisualGraphObjectContainer vgoc, VisualEdge ve, boolean alreadyRemoved, boolean isSource, boolean canUnconnect) throws IllegalEdgeException
  {
    // check selected status ! -> no deletion, unconnect ONLY!
    if (canUnconnect && ve.getComposite().isSelected())
    {
      // When a subgraph is given, the edge is unconnected there; otherwise it is unconnected in
      // the view.
      if (vgi!=null)
      {
        VisualEdgeUtil.unconnectVisualEdge(vgi, vn, ve);
      }
      else
      {
        VisualEdgeUtil.unconnectVisualEdge(vgv, vn, ve);
      }
      
      return false;
    }
    
    // May be null when there is no view; it is still passed to the rule checks.
    final RuleConfiguration ruleConfig = vgv != null ? vgv.getRuleConfiguration() : null;

    // don't delete edges when isDeleteable says so
    if (!ve.getComposite().isDeletable()) return false;

    // The rule check concerns the far end: when vn is the source, the target is the node losing
    // the edge. A null far end skips the check.
    if (isSource)
    {
      VisualNode visualTarget = ve.getVisualTarget();
      if (visualTarget != null && !RuleChecks.checkNodeRuleForDetachTarget( ruleConfig, vg, visualTarget))
      {
        return false;
      }
    }
    else
    {
      VisualNode visualSource = ve.getVisualSource();
      if (visualSource != null && !RuleChecks.checkNodeRuleForDetachSource( ruleConfig, vg, visualSource))
      {
        return false;
      }
    }
        
    // The selection test above runs before the deletability test, so a selected but non-deletable
    // edge is still unconnected when canUnconnect is true.
    if (vgoc != null)
    {
      // alreadyRemoved chooses removal from the container's isolated-edge set instead of its
      // normal edge set.
      if (alreadyRemoved)
      {
        if (vgoc instanceof VisualSubgraph)
        {
          ((VisualSubgraph)vgoc).removeIsolatedVisualEdge(ve);
        }
        else
        {
          ((VisualGraphView)vgoc).removeIsolatedVisualEdge(ve);
        }
      }
      else
      {
        if (vgoc instanceof VisualSubgraph)
        {
          ((VisualSubgraph)vgoc).removeVisualEdge(ve);
        }
        else
        {
          ((VisualGraphView)vgoc).removeVisualEdge(ve);
        }
      }
    }
    else
      vg.removeVisualEdgeInternal(ve, true, true, true);
    
    return true;
  }

  // delete all the references to a visual edge: take care, this really is deleted, when the parent container is unknown!
  static final boolean deleteVisualEdge_nothrow(DefaultVisualGraphView vgv, DefaultVisualSubgraph vgi, DefaultVisualGraph vg, VisualNode vn, VisualGraphObjectContainer vgoc, VisualEdge ve, boolean alreadyRemoved, boolean isSource, boolean canUnconnect)
  {
    // Always overwritten. An IllegalEdgeException is reported as not deleted, so callers fall back
    // to unconnecting.
    boolean deleted = true;
    
    try
    {
      deleted = VisualNodeDeleteAdjacentEdgesOperation.deleteVisualEdge(vgv, vgi, vg, vn, vgoc, ve, alreadyRemoved, isSource, canUnconnect);
    }
    catch (IllegalEdgeException ex)
    {
      deleted = false;
    }

    return deleted;
  }
  
  /**
   * Unlike deleteVisualEdge, this method has no deletable check and no rule check.
   */
  static final boolean deleteIsolatedVisualEdge(DefaultVisualGraph vg, VisualGraphObjectContainer vgoc, VisualEdge ive, boolean canUnconnect) throws IllegalEdgeException
  {
    // check selected status
    if (canUnconnect && ive.getComposite().isSelected())
    {
      // A selected isolated edge under canUnconnect is neither deleted nor unconnected; it is left
      // exactly as it is.
      return false;
    }

    if (vgoc != null)
    {
      if (vgoc instanceof VisualSubgraph)
      {
        ((VisualSubgraph)vgoc).removeIsolatedVisualEdge( ive );
      }
      else
      {
        ((VisualGraphView)vgoc).removeIsolatedVisualEdge( ive );
      }
    }
    else
    {
      vg.removeIsolatedVisualEdgeInternal(ive, true);
    }
    
    return true;
  }

  // delete all the references to an isolated visual edge: take care, this really is deleted, when the parent container is unknown!
  static final boolean deleteIsolatedVisualEdge_nothrow(DefaultVisualGraph vg, VisualGraphObjectContainer vgoc, VisualEdge ive, boolean canUnconnect)
  {
    boolean deleted = true;
    
    try
    {
      deleted = VisualNodeDeleteAdjacentEdgesOperation.deleteIsolatedVisualEdge(vg, vgoc, ive, canUnconnect);
    }
    catch (IllegalEdgeException ex)
    {
      deleted = false;
    }

    return deleted;
  }
}
