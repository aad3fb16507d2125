package com.fensanix.graph.defaultview;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Snapshot of every edge that touches one visual node, taken from a starting container and from
 * each enclosing subgraph container. Edges found in the starting container go into the plain
 * lists, and edges from enclosing containers go into the "H" lists. All lookup maps are keyed by
 * the edge object.
 */
final class VisualNodeConnectionInfo
{
  final static boolean TRACE_EDGE_REMOVAL = false;
  final static boolean TRACE_EDGE_REAPPLY = false;
  
  /**
   * The node whose incident edges were collected. Ports are matched against it with
   * pointsToVisualNode.
   */
  final VisualNode vn;

  /**
   * The edges incident to the visual node in question, using the edge as the key, and the edge's
   * parent container as the map value.
   */
  final HashMap ve2vgoc;
  /**
   * Rule of each matched edge at collection time. This covers non-isolated and isolated edges
   * alike.
   */
  final HashMap ve2rule;
  /**
   * Only created when edges are deactivated; otherwise it is null, so check for null before
   * reading it. It holds isolated edges as well.
   */
  final HashMap ve2selection;  //Edge => selection-status

  // the outgoing non-isolated edges
  final List veSource;      // List of "VisualEdge" objects
  /**
   * Outgoing edges found in enclosing containers. They share the veSource2* maps below with
   * veSource.
   */
  final List veSourceH; // hierarchical
  
  /**
   * A loop edge (vn at both ends) is filed only as outgoing, so these maps also carry its
   * target-side endpoints.
   */
  final HashMap veSource2vnSource;    // shallow visual source node
  final HashMap veSource2vpSource;    // shallow visual source port
  final HashMap veSource2vnSourceDeep;    // deep visual source node
  final HashMap veSource2vpSourceDeep;    // deep visual source port

  final HashMap veSource2vnTarget;      // shallow visual target node
  final HashMap veSource2vpTarget;      // shallow visual target port
  final HashMap veSource2vnTargetDeep;  // deep visual target node
  final HashMap veSource2vpTargetDeep;  // deep visual target port

  // the incoming non-isolated edges
  final List veTarget;      // List of "VisualEdge" objects
  final List veTargetH; // hierarchical
  
  final HashMap veTarget2vnSource;    // shallow visual source node
  final HashMap veTarget2vpSource;    // shallow visual source port
  final HashMap veTarget2vnSourceDeep;    // deep visual source node
  final HashMap veTarget2vpSourceDeep;    // deep visual source port
  
  final HashMap veTarget2vnTarget;      // shallow visual target node
  final HashMap veTarget2vpTarget;      // shallow visual target port
  final HashMap veTarget2vnTargetDeep;  // deep visual target node
  final HashMap veTarget2vpTargetDeep;  // deep visual target port

  // the isolated edges
  final List iveSource;     // List of "VisualEdge" objects
  /**
   * An isolated loop edge goes only into iveLoop, never into iveSource or iveTarget.
   */
  final List iveTarget;     // List of "VisualEdge" objects
  final List iveLoop;     // List of "VisualEdge" objects
  final List iveSourceH; // hierarchical
  final List iveTargetH; // hierarchical
  final List iveLoopH; // hierarchical
  /**
   * Parent container of each matched isolated edge. Non-isolated edges are kept separately in
   * ve2vgoc.
   */
  final HashMap ive2vgoc;
  /**
   * For a loop or outgoing edge this is the source node; for an incoming edge it is the target
   * node.
   */
  final HashMap ive2vn;   // visual node - same for source + target
  final HashMap ive2vn_deep;   // deep visual node - same for source + target
  
  final HashMap ive2vp_source;   // only for source edges
  final HashMap ive2vp_source_deep;   // only for source edges
  
  final HashMap ive2vp_target;   // only for target edges
  final HashMap ive2vp_target_deep;   // only for target edges

  /**
   * One per matched edge across all visited containers. A loop edge counts once, not twice.
   */
  public int countConnections = 0;
  
  /**
   * Collect the source and target visual edges for a given visual node, looking at the
   * node's parent container and all enclosing containers.
   * @param vn    the visual node to be looked at 
   */
  public VisualNodeConnectionInfo(VisualNode vn)
  {
    // If the node has no parent container, nothing is collected and every list stays empty.
    this(vn.getParentContainer(), vn);  
  }
  
  /**
   * Collect the source and target visual edges for the given visual node, starting
   * at a specific parent container.
   * @param vgoc  the container to start the search in
   * @param vn    the visual node to be looked at
   */
  public VisualNodeConnectionInfo(VisualGraphObjectContainer vgoc, VisualNode vn)
  {
    this(vgoc, vn, true);
  }
  
  /**
   * When deactivateEdges is true, each matched edge has its selection state stored in ve2selection
   * and is then deselected without firing events.
   */
  public VisualNodeConnectionInfo(VisualGraphObjectContainer vgoc, VisualNode vn, boolean deactivateEdges)
  {
    this.vn = vn;
    // initial capacities are estimates
    ve2vgoc = new HashMap(23);
    ve2rule = new HashMap(23);
    veSource = new ArrayList(8);
    veSourceH = new ArrayList(8);
    veSource2vnSource = new HashMap(23);
    veSource2vpSource = new HashMap(23);
    veSource2vnSourceDeep = new HashMap(23);
    veSource2vpSourceDeep = new HashMap(23);
    veSource2vnTarget = new HashMap(23);
    veSource2vpTarget = new HashMap(23);
    veSource2vnTargetDeep = new HashMap(23);
    veSource2vpTargetDeep = new HashMap(23);
    
    veTarget = new ArrayList(8);
    veTargetH = new ArrayList(8);
    veTarget2vnSource = new HashMap(23);
    veTarget2vpSource = new HashMap(23);
    veTarget2vnSourceDeep = new HashMap(23);
    veTarget2vpSourceDeep = new HashMap(23);
    veTarget2vnTarget = new HashMap(23);
    veTarget2vpTarget = new HashMap(23);
    veTarget2vnTargetDeep = new HashMap(23);
    veTarget2vpTargetDeep = new HashMap(23);
    
    iveSource = new ArrayList(8);
    iveTarget = new ArrayList(8);
    iveLoop = new ArrayList(8);
    iveSourceH = new ArrayList(8);
    iveTargetH = new ArrayList(8);
    iveLoopH = new ArrayList(8);
    ive2vgoc = new HashMap(23);
    ive2vn = new HashMap(23);
    ive2vn_deep = new HashMap(23);
    ive2vp_source = new HashMap(23);
    ive2vp_source_deep = new HashMap(23);
    ive2vp_target = new HashMap(23);
    ive2vp_target_deep = new HashMap(23);

    // Left null when not deactivating, because only the deactivating path writes to it.
    ve2selection = deactivateEdges ? new HashMap(24) : null;
    
    countConnections = 0;
    
    // The starting container is collected first, into the plain lists; only after that do
    // enclosing containers fill the "H" lists.
    collectEdgeConnections(vn, vgoc, deactivateEdges);
    
    // The search climbs only out of subgraphs. A container of any other kind is the top level, so
    // there is nothing above it.
    if (vgoc instanceof VisualSubgraph)
    {
      collectHierarchyEdgeConnections(vn, ((VisualSubgraph)vgoc).getParentContainer(), deactivateEdges, 1);
    }
  }

  private final void collectEdgeConnections(VisualNode vn, VisualGraphObjectContainer vgoc, boolean deactivateEdges)
  {
    // Checks the node's own parent rather than vgoc, so a detached node yields no edges even when
    // a container is given.
    if ((vn.getParentContainer() == null) || (vgoc == null)) return;    // this is invalid vn to be looked at!

    for (Iterator itVE = vgoc.getVisualEdges(); itVE.hasNext(); )
    {
      boolean match_source = false, match_target = false;

      VisualEdge ve = null;

      ve = (VisualEdge)itVE.next();

      // Non-isolated edges are read as always having both ports; isolated edges below are
      // null-checked instead.
      match_source = ve.getVisualSourcePort().pointsToVisualNode(vn);
      match_target = ve.getVisualTargetPort().pointsToVisualNode(vn);

      // Bookkeeping and deactivation happen once per edge, before it is filed as outgoing or
      // incoming.
      if (match_source || match_target)
      {
      // if regarded vnSource is part of the current edge, decide where is matches
      // in the hierarchy.
        countConnections++;
        
        ve2vgoc.put(ve, ve.getParentContainer());
        ve2rule.put(ve, ve.getRule());
        
        if (deactivateEdges)
        {
          // remember the selection state, then deselect the edge without firing events
          ve2selection.put(ve, ve.getBaseComposite().isSelected() ? Boolean.TRUE : Boolean.FALSE);
          deselectEdgeQuietly(ve);
        }
      }      
      
      // Source wins: an edge matching both ends lands only in the outgoing structures.
      if (match_source)
      {
        veSource.add(ve);
        veSource2vnSource.put(ve, ve.getVisualSource());
        veSource2vpSource.put(ve, ve.getVisualSourcePort());
        
        veSource2vnSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualNode());
        veSource2vpSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualPort());
        
        veSource2vnTarget.put(ve, ve.getVisualTarget());
        veSource2vpTarget.put(ve, ve.getVisualTargetPort());
        
        veSource2vnTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualNode());
        veSource2vpTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualPort());
      }
      else if (match_target)
      {
        veTarget.add(ve);
        veTarget2vnSource.put(ve, ve.getVisualSource());
        veTarget2vpSource.put(ve, ve.getVisualSourcePort());
        
        veTarget2vnSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualNode());
        veTarget2vpSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualPort());
        
        veTarget2vnTarget.put(ve, ve.getVisualTarget());
        veTarget2vpTarget.put(ve, ve.getVisualTargetPort());
        
        veTarget2vnTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualNode());
        veTarget2vpTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualPort());
      }
    }
    
    for (Iterator itVE = vgoc.getIsolatedVisualEdges(); itVE.hasNext(); )
    {
      boolean match_isolated_source = false;
      boolean match_isolated_target = false;

      VisualEdge ive = null;

      ive = (VisualEdge)itVE.next();

      // An isolated edge may lack a port on one side; a missing port counts as no match.
      match_isolated_source = (ive.getVisualSourcePort()!=null) ? ive.getVisualSourcePort().pointsToVisualNode(vn) : false;
      match_isolated_target = (ive.getVisualTargetPort()!=null) ? ive.getVisualTargetPort().pointsToVisualNode(vn) : false;

      if (match_isolated_source || match_isolated_target)
      {
        countConnections++;
        ive2vgoc.put(ive, ive.getParentContainer());

        ve2rule.put(ive, ive.getRule());

        if (deactivateEdges)
        {
          // remember the selection state, then deselect the edge without firing events
          ve2selection.put(ive, ive.getBaseComposite().isSelected() ? Boolean.TRUE : Boolean.FALSE);
          deselectEdgeQuietly(ive);
        }
      }

      // A loop is tested first so that it is not also filed as source-only.
      if (match_isolated_source && match_isolated_target)
      {
        iveLoop.add(ive);
        ive2vn.put(ive, ive.getVisualSource());
        ive2vp_source.put(ive, ive.getVisualSourcePort());
        ive2vp_target.put(ive, ive.getVisualTargetPort());
        
        // A loop records one deep node, taken from the source port, because both ends point to the
        // same node.
        ive2vn_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualNode());
        ive2vp_source_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualPort());
        ive2vp_target_deep.put(ive, ive.getVisualTargetPort().getDeepestVisualPort());
      }
      else if (match_isolated_source)
      {
        iveSource.add(ive);
        ive2vn.put(ive, ive.getVisualSource());
        ive2vp_source.put(ive, ive.getVisualSourcePort());
        
        ive2vn_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualNode());
        ive2vp_source_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualPort());
      }
      else if (match_isolated_target)
      {
        iveTarget.add(ive);
        ive2vn.put(ive, ive.getVisualTarget());
        ive2vp_target.put(ive, ive.getVisualTargetPort());
        
        ive2vn_deep.put(ive, ive.getVisualTargetPort().getDeepestVisualNode());
        ive2vp_target_deep.put(ive, ive.getVisualTargetPort().getDeepestVisualPort());
      }
    }
  }
  
  /**
   * Same matching as collectEdgeConnections, but it fills the "H" lists and then recurses into the
   * next enclosing subgraph. level starts at 1 for the first enclosing container.
   */
  private final void collectHierarchyEdgeConnections(VisualNode vn, VisualGraphObjectContainer vgoc, boolean deactivateEdges, int level)
  {
    if ((vn.getParentContainer() == null) || (vgoc == null)) return;    // this is invalid vn to be looked at!

    for (Iterator itVE = vgoc.getVisualEdges(); itVE.hasNext(); )
    {
      boolean match_source = false, match_target = false;

      VisualEdge ve = null;

      ve = (VisualEdge)itVE.next();

      match_source = ve.getVisualSourcePort().pointsToVisualNode(vn);
      match_target = ve.getVisualTargetPort().pointsToVisualNode(vn);

      if (match_source || match_target)
      {
      // if regarded vnSource is part of the current edge, decide where is matches
        countConnections++;
        ve2vgoc.put(ve, ve.getParentContainer());
        ve2rule.put(ve, ve.getRule());

        if (deactivateEdges)
        {
          // remember the selection state, then deselect the edge without firing events
          ve2selection.put(ve, ve.getBaseComposite().isSelected() ? Boolean.TRUE : Boolean.FALSE);
          deselectEdgeQuietly(ve);
        }
      }

      if (match_source)
      {
        veSourceH.add(ve);
        veSource2vnSource.put(ve, ve.getVisualSource());
        veSource2vpSource.put(ve, ve.getVisualSourcePort());
        
        veSource2vnSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualNode());
        veSource2vpSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualPort());
      
        veSource2vnTarget.put(ve, ve.getVisualTarget());
        veSource2vpTarget.put(ve, ve.getVisualTargetPort());
       
        veSource2vnTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualNode());
        veSource2vpTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualPort());
      }
      else if (match_target)
      {
        veTargetH.add(ve);
        veTarget2vnSource.put(ve, ve.getVisualSource());
        veTarget2vpSource.put(ve, ve.getVisualSourcePort());
        
        veTarget2vnSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualNode());
        veTarget2vpSourceDeep.put(ve, ve.getVisualSourcePort().getDeepestVisualPort());
        
        veTarget2vnTarget.put(ve, ve.getVisualTarget());
        veTarget2vpTarget.put(ve, ve.getVisualTargetPort());
        
        veTarget2vnTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualNode());
        veTarget2vpTargetDeep.put(ve, ve.getVisualTargetPort().getDeepestVisualPort());
      }
    }
    
    for (Iterator itVE = vgoc.getIsolatedVisualEdges(); itVE.hasNext(); )
    {
      boolean match_isolated_source = false;
      boolean match_isolated_target = false;

      VisualEdge ive = null;

      ive = (VisualEdge)itVE.next();

      match_isolated_source = (ive.getVisualSourcePort()!=null) ? ive.getVisualSourcePort().pointsToVisualNode(vn) : false;
      match_isolated_target = (ive.getVisualTargetPort()!=null) ? ive.getVisualTargetPort().pointsToVisualNode(vn) : false;

      if (match_isolated_source || match_isolated_target)
      {
        countConnections++;
        ive2vgoc.put(ive, ive.getParentContainer());

        ve2rule.put(ive, ive.getRule());

        if (deactivateEdges)
        { // remember the selection state, then deselect the edge without firing events
          ve2selection.put(ive, ive.getBaseComposite().isSelected() ? Boolean.TRUE : Boolean.FALSE);
          deselectEdgeQuietly(ive);
        }
      }

      if (match_isolated_source && match_isolated_target)
      {
        iveLoopH.add(ive);
        ive2vn.put(ive, ive.getVisualSource());
        ive2vp_source.put(ive, ive.getVisualSourcePort());
        ive2vp_target.put(ive, ive.getVisualTargetPort());
        
        ive2vn_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualNode());
        ive2vp_source_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualPort());
        ive2vp_target_deep.put(ive, ive.getVisualTargetPort().getDeepestVisualPort());
      }
      else if (match_isolated_source)
      {
        iveSourceH.add(ive);
        ive2vn.put(ive, ive.getVisualSource());
        ive2vp_source.put(ive, ive.getVisualSourcePort());
        
        ive2vn_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualNode());
        ive2vp_source_deep.put(ive, ive.getVisualSourcePort().getDeepestVisualPort());
      }
      else if (match_isolated_target)
      {
        iveTargetH.add(ive);

        ive2vn.put(ive, ive.getVisualTarget());
        ive2vp_target.put(ive, ive.getVisualTargetPort());
      
        ive2vn_deep.put(ive, ive.getVisualTargetPort().getDeepestVisualNode());
        ive2vp_target_deep.put(ive, ive.getVisualTargetPort().getDeepestVisualPort());
      }
    }
    
    // Recursion stops at the first container that is not a subgraph.
    if (vgoc instanceof VisualSubgraph)
    {
      // continue with the next enclosing container
      collectHierarchyEdgeConnections(vn, ((VisualSubgraph)vgoc).getParentContainer(), deactivateEdges, level+1);
    }
  }
  
  /**
   * Deselects the edge with events on its base composite suppressed, so listeners never see this
   * change.
   */
  private final void deselectEdgeQuietly(VisualEdge ve)
  {
    try
    {
      // Events are disabled on the base composite while the selection is changed on the composite.
      ve.getBaseComposite().disableEvents(2);
      ve.getBaseComposite().disableAttributableEvents();
      ve.getComposite().setSelected(false);
    }
    finally
    {
      // Re-enabled in the reverse order of disabling, and inside finally so events come back even
      // if deselection throws.
      ve.getBaseComposite().enableAttributableEvents();
      ve.getBaseComposite().enableEvents(2);
    }
  }
}
