/*
 * Drives mouse drags of nodes, subgraphs and edges in a default visual graph view. A drag runs in
 * a fixed order. startActionAt snapshots positions, edge coordinates and which subgraph each node
 * and edge belongs to. actAt runs on each drag step and builds preview highlights for edge splits,
 * cross-group moves, overlay edges and edge attach/detach. stopActionAt commits the drop: it
 * spaces nodes, creates overlay edges, moves objects between groups, splits edges, rejects nodes
 * that may not stay, re-splits and restores selection. The snapshot fields are shared between
 * these calls and are emptied again in cleanup, so actAt and stopActionAt rely on a preceding
 * startActionAt.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.generic.util.StableHashSet;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.GraphRule;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphViewInteractionConfiguration;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handler for one DefaultVisualGraphView that keeps per-drag state in fields. Most of these fields
 * are replaced or cleared at the start of each drag and reset again by cleanup.
 */
final class InteractionHandlerVisualGraphView
extends InteractionHandler
implements Serializable
{
  /**
   * Hands the view, graph, provider and settings to the superclass and creates the working
   * collections. coordsystems is final, so it is created only here and is cleared rather than
   * replaced on each drag.
   */
  InteractionHandlerVisualGraphView(
    DefaultVisualGraphView view,
    DefaultVisualGraph vg,
    InteractionProvider ip,
    InteractionSettings is)
  {
    super(view,vg,ip,is);
    splitRequests=new StableHashSet();
    wasDropped=new HashSet();
    coordsystems=new HashMap();
    vsg2originalbbox=new HashMap();
    droppedVN=new ArrayList();
  }
  
  /**
   * Empty: all per-drag setup happens in startActionAt.
   */
  public void preAction(
    CompositeView view,
    CompositeGroup group,
    InteractionInfo info)
  {
  }
  
  /**
   * Snapshots the state that a drop may need to restore or compare against. It records subgraph
   * coordinate systems and boxes, edge connections, the boxes of the deepest selection, edge
   * coordinates, subgraph child indices, original node/edge-to-subgraph maps and the boxes of the
   * entire selection. The superclass is called only after all of this is recorded.
   */
  public final void startActionAt(
    CompositeView view,
    CompositeGroup group,
    InteractionInfo info)
  {
    // All later recording and highlighting in this drag reads from toplevelview, so it must be set
    // before anything else.
    toplevelview=visualgraphview;
    // coordsystems and vsg2originalbbox are cleared before refilling so that entries from an
    // earlier drag cannot survive into this one.
    coordsystems.clear();
    InteractionUtil.recordVisualSubgraphCoordinateSystems(
      toplevelview,coordsystems);
    vsg2originalbbox.clear();
    InteractionUtil.recordVisualSubgraphBBoxes(toplevelview,vsg2originalbbox);
    // ve2connectioninfo and visualnode2cascadeVisualEdge are replaced by new maps on every drag
    // instead of being cleared.
    ve2connectioninfo=new HashMap();
    InteractionUtil.recordVisualEdgeConnections(toplevelview,ve2connectioninfo);
    visualnode2cascadeVisualEdge=new HashMap();
    // Only the keys of this map are used here: each is a VisualGraphObject, and its composite's
    // box goes into positions, which finishNodeMoves later uses to push rejected isolated nodes
    // back.
    StableHashMap sm=VisualOperations.computeDeepestSelection(toplevelview);
          
    this.positions.clear();
    // record interesting positions...
    for (Iterator it=sm.keySet().iterator();it.hasNext();)
    {
      VisualGraphObject vgo=(VisualGraphObject)it.next();
      BaseComposite composite=vgo.getBaseComposite();
      positions.put(composite,composite.getBoundingBox());
    }
    
    // resplit later writes these recorded coordinates back onto each edge before it re-runs split
    // detection. saveVisualEdgeCoordinates is paired with killVisualEdgeCoordinates in cleanup.
    edgepositions=new HashMap();
    InteractionUtil.recordEdgePositions(visualgraphview,edgepositions);
    visualgraphview.saveVisualEdgeCoordinates();
      
    xindexmap=new HashMap();
    yindexmap=new HashMap();
    // Only selected nodes whose graph lies inside a subgraph get entries. Non-subgraph nodes are
    // stored with index -1.
    computeSubgraphNodeIndices(sm.keySet(),xindexmap,yindexmap);
      
    // Membership at drag start. stopActionAt compares against these maps to decide cross-group
    // moves and rejections, and to find the subgraph from which a re-split node is dismissed.
    vn2vsg_original=VisualOperations.computeVisualNode2VisualSubgraphMap(
      visualgraphview);
    ve2vsg_original=VisualOperations.computeVisualEdge2VisualSubgraphMap(
      visualgraphview);
          
    // Covers more than the deepest selection: allpositions holds a box per composite of the entire
    // selection and is passed to applyNodeEdgeIntersections on drop and in resplit.
    HashMap entiresubgraphselection=
      InteractionUtil.computeEntireSelection(toplevelview);
    
    allpositions=new HashMap();
    // now record allpositions...
    for (Iterator it=entiresubgraphselection.keySet().iterator();
         it.hasNext();)
    {
      Object o=it.next();
      BaseComposite composite=(BaseComposite)o;
      allpositions.put(composite,composite.getBoundingBox());
    }

    // Fresh sets, so the loops over splitRequests and wasDropped in stopActionAt only see entries
    // added during this drag.
    splitRequests=new StableHashSet();
    wasDropped=new HashSet();

    super.startActionAt(view, group, info);    
  }

  /**
   * Runs before each drag step so that highlights and detach candidates are rebuilt from scratch
   * instead of piling up across steps.
   */
  public final void preActAt()
  {
    highlights.clear(toplevelview);
    pendingDetachOnMove.clear();
  }
  
  /**
   * One drag step: it maps the start and current points into graph coordinates, works out the
   * selection, collects highlight candidates for the current action code and submits the
   * highlights at the end. The action code is stored in a field because helper methods read it
   * during the step.
   */
  public final void actAt(
    CompositeView view,
    CompositeGroup group,
    InteractionInfo info,
    int actionCode)
  {
    this.actionCode=actionCode;
    // The port-highlighting counter is reset per step, so it only counts work done in this step.
    InteractionPortHighlighting.STATISTICS_highlightPortsInternalSingleNode=
      0;
    
    // A MathException from invert is ignored, and the step goes on with tinverse as invert left
    // it.
    Transform2D t=info.getContextTransform();
    Transform2D tinverse=new Transform2D(t);
    try{ tinverse.invert(); }catch(MathException e){}
    Coordinate c0=info.getLocationStart();
    Coordinate c1=info.getLocation();
    // x0/y0 is where the drag began and x1/y1 is where the pointer is now, both still in raw view
    // coordinates.
    int x0=c0.components[0];
    int y0=c0.components[1];
    int x1=c1.components[0];
    int y1=c1.components[1];

    // setupSelectionMap prepares selectionmap for the helpers called below; the step sets it back
    // to null at the end.
    setupSelectionMap();

    // sms1 is the top-most selected objects, including non-movable ones. Its keys seed the
    // miscellaneous list used by overlay scanning, while the node and edge lists start empty.
    StableHashMap sms1=
      VisualOperations.computeDeepestSelection(visualgraphview);
    InteractionUtil.eliminateChildren(sms1);

    ArrayList check_nodes_highlight=new ArrayList(sms1.size());
    ArrayList check_edges_highlight=new ArrayList(sms1.size());
    ArrayList check_miscellaneous_highlight=new ArrayList(sms1.size());
    check_miscellaneous_highlight.addAll(sms1.keySet());

    // sms keeps only movable top-most objects. For action code 0 outside a post-drop,
    // non-resizable objects are dropped as well. This set drives edge-split and cross-group
    // highlighting.
    StableHashMap sms=
      VisualOperations.computeDeepestSelection(visualgraphview);
    InteractionUtil.eliminateNonMovable(sms);
    InteractionUtil.eliminateChildren(sms);
    
    if ((postdrop == false) && (this.actionCode == 0))
    {
        InteractionUtil.eliminateNotResizable(sms);
    }

    // Both points go into one array and are mapped by the inverse transform together. Indices 0-1
    // become tx0/ty0 and indices 2-3 become tx1/ty1 after rounding; Math.round rounds half up, so
    // 12.5 gives 13 and -12.5 gives -12.
    double[] newxy=new double[]
             { x0,y0,x1,y1 };
    
    // Attaching is only requested when the pointer is on hotspot 1.
    boolean attach=info.getHotspot() == 1;
    
    if (tinverse != null)
    {
      tinverse.apply(newxy);
    }
    
    // transformed locations; x1/y1 keep the raw location
    int tx0=(int)Math.round(newxy[0]);
    int ty0=(int)Math.round(newxy[1]);
    int tx1=(int)Math.round(newxy[2]);
    int ty1=(int)Math.round(newxy[3]);

    // deepest_size records the selection size for the helpers. A single VisualNode gives 1 and a
    // single object of any other kind gives 0. Otherwise the count is used as is, so three objects
    // give 3 and an empty selection gives 0.
    Object onlynode=null;

    if (sms.size() == 1)
    {
        onlynode=sms.keySet().iterator().next();
        
        if (onlynode instanceof VisualNode)
        {
            deepest_size=1;
        }
        else
        {
            deepest_size=0;
        }
    }
    else
    {
        deepest_size=sms.size();
    }

    // Edge attach/detach preview runs on every step with no exclusion list and with filtering on.
    // stopActionAt runs it again with filtering off.
    scanSelectedEdges_NEW(toplevelview,info,null,actionCode,true);
    
    // Mode bit 0x8000 picks the branch. Both branches only act for move actions, and only the
    // bit-set branch collects detach-on-move candidates and feeds them to the split checks.
    if ((info.getMode()&0x8000) != 0) 
    {
      if(InteractionUtil.isMoveAction(actionCode))
      {
          // Fills pendingDetachOnMove from the transformed start and current points. preActAt
          // cleared it before this step.
          scanSelectedNodesForDetachOnMove(
              pendingDetachOnMove,
              tx0,ty0,tx1,ty1);
          
          ArrayList nptr_intersections=new ArrayList();
          ArrayList eptr_intersections=new ArrayList();
          
          // edgeSplitApplicable decides whether the edge-split preview runs at all. autoconn is
          // the graph rule for single-position edge insertion, which also gates the cross-group
          // preview below.
          boolean edgeinsert=InteractionUtil.edgeSplitApplicable(
              toplevelview,pendingDetachOnMove,sms);
          
          boolean autoconn=
              RuleChecks.checkGraphRuleForEdgeInsertSinglePosition(
            visualgraphview.getRuleConfiguration(),visualgraphview);
          
          if(edgeinsert)
          {
              // Fills nptr_intersections and eptr_intersections with the nodes and edges that the
              // current drop point would split.
              InteractionEdgeHighlighting.highlightEdges(
                visualgraphview,
                sms,
                        pendingDetachOnMove,
                        nptr_intersections,
                        eptr_intersections,
                        null,
                        autoconn,
                        info,
                tx1,ty1);
          }

          // The cross-group preview only runs when no edge would be split, so an edge-split
          // highlight wins over a group-change highlight. The true flag here is the one
          // stopActionAt passes as false when it commits the move.
          if(autoconn && (eptr_intersections.size() == 0))
          {
            HashMap vn2vg_current=
                VisualOperations.computeVisualNode2VisualSubgraphMap(
              visualgraphview);
            HashMap ve2vg_current=
                VisualOperations.computeVisualEdge2VisualSubgraphMap(
              visualgraphview);
            
            InteractionCrossGroup.crossGraphMoves(
              visualgraphview,
              highlights,
              vn2vg_current,
              null,
              ve2vg_current,
              null,
              sms,
              true,
              nptr_intersections,
              null,
              null,null,
              new HashSet(),
              new HashSet(),
              attach,
              info,
              tx1,ty1,actionCode);
          }

          // Overlay edge creation preview gets the split-candidate nodes as a set. It gets the
          // transformed point for thresholds and the raw point x1/y1.
          scanSelectedNodesForOverlayEdgeCreation(visualgraphview,
                new HashSet(nptr_intersections),
                check_nodes_highlight,
                check_edges_highlight,
                check_miscellaneous_highlight,
                info,
                tx1,ty1,
                x1,y1);
      }
    }
    else
    {
      if(InteractionUtil.isMoveAction(actionCode))
      {
          ArrayList nptr_intersections=new ArrayList();
          ArrayList eptr_intersections=new ArrayList();
          
          // Same sequence as the other branch, but with no detach-on-move candidates, so a null
          // list is passed to the split checks.
          boolean edgeinsert=InteractionUtil.edgeSplitApplicable(
              toplevelview,null,sms);
          
          boolean autoconn=
              RuleChecks.checkGraphRuleForEdgeInsertSinglePosition(
                visualgraphview.getRuleConfiguration(),visualgraphview);
          
          if(edgeinsert)
          {
            InteractionEdgeHighlighting.highlightEdges(
                visualgraphview,
                sms,
                null,
                nptr_intersections,
                eptr_intersections,
                null,
                autoconn,
                info,
                tx1,ty1);
          }

          if(autoconn && (eptr_intersections.size() == 0))
          {
            HashMap vn2vg_current=
                VisualOperations.computeVisualNode2VisualSubgraphMap(
              visualgraphview);

            HashMap ve2vg_current=
                VisualOperations.computeVisualEdge2VisualSubgraphMap(
              visualgraphview);
            InteractionCrossGroup.crossGraphMoves(
              visualgraphview,
              highlights,
              vn2vg_current,
              null,
              ve2vg_current,
              null,
              sms,
              true,
              nptr_intersections,
              null,
              null,null,
              new HashSet(),
              new HashSet(),
              attach,
              info,
              tx1,ty1,actionCode);
          }

          // Node preview for this branch. The last flag is true for every action code except 0.
          scanSelectedNodes(view,t,
                new HashSet(nptr_intersections),
                info,
                tx1,ty1,x1,y1,
                true,
                actionCode != 0);          
      }
    }

    // The lists are per step only; the highlights collected into the shared highlights object are
    // submitted once, at the end.
    check_nodes_highlight.clear();
    check_edges_highlight.clear();
    check_miscellaneous_highlight.clear();
    
    // Submit all pending highlights for display...
    if (visualgraphview != null)
    {
      highlights.submit(visualgraphview);
    }
    
    selectionmap=null;
  }
  
  /**
   * Commits the drop. In order it: re-scans selected nodes, computes edge-split candidates,
   * autospaces, scans for overlay edges, commits cross-group moves with drawing-order fix-up,
   * creates overlay edges, re-scans edge attach/detach and applies edge splits. It then finishes
   * node moves, rejects nodes back, deselects dropped nodes, runs queued re-splits, reselects and
   * cleans up. Each step reads the model as the previous step left it, so the order matters.
   */
  public final void stopActionAt(
    CompositeView view,
    CompositeGroup group,
    InteractionInfo info,
    final int actionCode)
  {
      // The view handed in must be a DefaultVisualGraphView, or this cast throws
      // ClassCastException.
      final DefaultVisualGraphView realView=(DefaultVisualGraphView)view;
      
      Transform2D t=info.getContextTransform();
      Transform2D tinverse=new Transform2D(t);
      try{ tinverse.invert(); }catch(MathException e){}
      Coordinate c1=info.getLocation();
      final int x1=c1.components[0];
      final int y1=c1.components[1];

      // Only the drop point is mapped to graph coordinates here. The raw x1/y1 stay in use for
      // finishNodeMoves and overlay scoring.
      double[] newxy=new double[]
               { x1,y1 };

      boolean attach=info.getHotspot() == 1;
      
      if (t != null)
      {
        tinverse.apply(newxy);
      }
      
      // A copy of the selection at drop time, taken before any step changes it. Its keys are part
      // of the reselection loop at the end.
      StableHashMap sms=new StableHashMap(
        VisualOperations.computeDeepestSelection(visualgraphview));
      
      HashMap entiresubgraphselection=
        InteractionUtil.computeEntireSelection(toplevelview);
      
      // Boxes of the entire selection at drop time, recorded before any node is rejected back.
      prerejectpositions=new HashMap();
      // now record prerejectpositions...
      for (Iterator it=entiresubgraphselection.keySet().iterator();
           it.hasNext();)
      {
        Object o=it.next();
        BaseComposite composite=(BaseComposite)o;
        prerejectpositions.put(composite,composite.getBoundingBox());
      }
          
      setupSelectionMap();
      
      // With mode bit 0x8000, a final node scan runs at the drop point with no split candidates.
      if((info.getMode()&0x8000) != 0) 
      {
        scanSelectedNodes(
          view,
          t,
          null,
          info,
          (int)Math.round(newxy[0]),
          (int)Math.round(newxy[1]),
          x1,y1,false,true);              
      }

      // Movable top-most selection, used only to decide whether edge splitting applies to this
      // drop.
      StableHashMap nonmov_selection=
        VisualOperations.computeDeepestSelection(toplevelview);
      InteractionUtil.eliminateNonMovable(nonmov_selection);
      InteractionUtil.eliminateChildren(nonmov_selection);

      boolean edgeinsert=InteractionUtil.edgeSplitApplicable(
        toplevelview,null,nonmov_selection);

      // check_nodes and check_edges stay null unless this is a move action with edge insertion
      // applicable and no earlier step filled them. When they stay null, later steps treat every
      // selected node as a split non-candidate. cleanup sets both back to null.
      if(check_nodes == null)
      {
          if(InteractionUtil.isMoveAction(actionCode))
          {
              if(edgeinsert)
              {
                  check_nodes=new ArrayList();
                  check_edges=new ArrayList();
                  
                  boolean autoconn=
                      RuleChecks.checkGraphRuleForEdgeInsertSinglePosition(
                          visualgraphview.getRuleConfiguration(),visualgraphview);
                  
                  InteractionEdgeHighlighting.highlightEdges(
                    toplevelview,
                    nonmov_selection,
                    null,
                    check_nodes,
                    check_edges,
                    null,
                    autoconn,
                    info,
                    (int)Math.round(newxy[0]),
                    (int)Math.round(newxy[1]));
              }
          }
      }

      // Autospacing runs before overlay scanning so that overlays are judged on the spaced-out
      // positions.
      autospaceSelectedNodes();

      StableHashMap sms1=VisualOperations.computeDeepestSelection(
          visualgraphview);
      InteractionUtil.eliminateChildren(sms1);

      // Maps a dropped node to the node that scanForOverlayEdgeCreation reported for it. Only
      // non-null results are stored, and the edges are created after the cross-group move.
      StableHashMap postsplit2overlay=new StableHashMap(10);

      ArrayList check_nodes_highlight=new ArrayList(sms1.size());
      ArrayList check_edges_highlight=new ArrayList(sms1.size());
      ArrayList check_miscellaneous_highlight=new ArrayList(sms1.size());
      check_miscellaneous_highlight.addAll(sms1.keySet());
      
          // Overlay scanning runs for moves and after postDropVisualNode. Nodes listed in
          // check_nodes are skipped because they will split an edge instead.
          if(postdrop ||
             InteractionUtil.isMoveAction(actionCode))
          {
              for(Iterator i=sms1.keySet().iterator();
                  i.hasNext();)
              {
                  Object o=i.next();
                  if(o instanceof VisualNode)
                  {
                      VisualNode vnptr=(VisualNode)o;
                      if(
                            ((check_nodes == null) ||
                             (check_nodes.contains(vnptr) == false))
                      )
                      {
                        // Scoring is called with null highlights, so it only evaluates; the real
                        // highlights were already shown during actAt.
                        InteractionNodeOverlay.scorForOverlayHighlight(
                          visualgraphview,
                          vnptr,
                          null,
                          (int)Math.round(newxy[0]),
                          (int)Math.round(newxy[1]),
                          x1,y1);
                          VisualNode post=InteractionNodeOverlay.scanForOverlayEdgeCreation(visualgraphview,vnptr,
                                                                                           check_nodes_highlight,
                                                                                           check_edges_highlight,
                                                                                           check_miscellaneous_highlight,
                                                                                           info,
                                                                                           null,
                                                                                           (int)Math.round(newxy[0]),
                                                                                           (int)Math.round(newxy[1]));
                          if(post != null)
                          {
                              postsplit2overlay.put(vnptr,post);
                          }
                      }
                  }
              }
          }

      // The movable top-most selection is computed again because autospacing may have changed it.
      // This is the set that crossGraphMoves commits.
      StableHashMap nonmovableselection=
        VisualOperations.computeDeepestSelection(visualgraphview);
      InteractionUtil.eliminateNonMovable(nonmovableselection);
      InteractionUtil.eliminateChildren(nonmovableselection);
      
      // Every visual subgraph reachable from the view is passed on as the possible set of target
      // groups.
      HashSet selectedvss=InteractionUtil.computeAllVisualSubgraphs(toplevelview);

      // Filled by crossGraphMoves: rejected holds nodes that could not join their new group, and
      // the crossmove lists hold what did move.
      HashSet rejected=new HashSet();

      ArrayList crossmove_nodes=new ArrayList();
      ArrayList crossmove_edges=new ArrayList();

        if(InteractionUtil.isMoveAction(actionCode))
      {
          // Drawing-order maps are only built in DRAW_FREE mode; in every other mode both maps
          // stay null.
          HashMap drawingordermap=null;
          // drawing order 2: stacking
          boolean isstk=
              (realView.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE);
          if(isstk)
          {
              // Groups the moving objects by parent container. For example, nodes n1 and n2 in
              // subgraph A and n3 in the view give A->[n1,n2] and view->[n3]. The list is put back
              // on each pass, which is harmless for a list already stored.
              drawingordermap=new HashMap(nonmovableselection.size());
              for(Iterator i=nonmovableselection.keySet().iterator();
                    i.hasNext();)
                {
                    VisualGraphObject vgo=(VisualGraphObject)i.next();
                    VisualGraphObjectContainer vgopar=vgo.getParentContainer();
                    ArrayList l=(ArrayList)drawingordermap.get(vgopar);
                    if(l == null)
                    {
                        l=new ArrayList(10);
                    }
                    l.add(vgo);
                    drawingordermap.put(vgopar,l);
                }
          }

          HashMap drawingordermap_CROSS=null;
          
          if(isstk)
          {
              drawingordermap_CROSS=new HashMap();
          }
          
          // Commit pass of the group change, with the preview flag false. It receives the original
          // membership maps, the overlay pairs and the split candidates, and fills rejected and
          // the crossmove lists.
          InteractionCrossGroup.crossGraphMoves(
              visualgraphview,
              highlights,vn2vsg_original,
              postsplit2overlay,
              ve2vsg_original,
              drawingordermap_CROSS,
              nonmovableselection,
              false,
              check_nodes,
              check_edges,
              crossmove_nodes,
              crossmove_edges,
              selectedvss,
              rejected,attach,info,
              (int)Math.round(newxy[0]),(int)Math.round(newxy[1]),
              actionCode);

          if(isstk)
          {
            // Reorders drawing order using the parent map from before the move and the cross map
            // that crossGraphMoves filled.
            VisualGraphViewUtil.reorderDrawingOrderMapsAfterCrossMove(
              realView,
              drawingordermap,
              drawingordermap_CROSS);
            
            final HashMap drawingordermap_FINAL=drawingordermap;
            final HashMap drawingordermap_CROSS_FINAL=drawingordermap_CROSS;

            // The logged entry holds the same two map objects, not copies. Its undo does nothing,
            // while redo repeats the reordering with those maps.
            realView.logCustomUndoRedo(new CustomUndoRedo()
                    {
                        private final DefaultVisualGraphView view=realView;
                        private final Map parentMap=drawingordermap_FINAL;
                        private final Map childMap=drawingordermap_CROSS_FINAL;
                        public void undo(){};
                        public void redo()
                        {
                            VisualGraphViewUtil.
                                reorderDrawingOrderMapsAfterCrossMove(
                                    view,parentMap,childMap);
                        };
                    });
          }
      }
      
      // Creates the overlay edges found above. The container used is that of the overlaid node,
      // and the miscellaneous list is passed on as the exclusion list for port choice.
      if((postdrop) ||
         InteractionUtil.isMoveAction(actionCode))
      {
          for(Iterator i=postsplit2overlay.keySet().iterator();
               i.hasNext();)
          {
            VisualNode source=(VisualNode)i.next();
            VisualNode target=(VisualNode)postsplit2overlay.get(source);

            VisualGraphObjectContainer vgoc=target.getParentContainer();
            
            doNodeOverlay(vgoc,target,source,check_miscellaneous_highlight);
          }
      }
      
      // Second attach/detach pass after the group change. Edges in crossmove_edges are skipped,
      // and filtering is off, unlike the preview pass.
      scanSelectedEdges_NEW(toplevelview,info,crossmove_edges,actionCode,false);
      
      HashSet hs_remove=new HashSet();
      HashSet hs_remove_split=new HashSet();

      // Edge splits are applied only for move actions where splitting was applicable. They use the
      // boxes from startActionAt and the original membership maps.
      if(edgeinsert)
      {
        if(InteractionUtil.isMoveAction(actionCode))
        {
          InteractionEdgeSplit.applyNodeEdgeIntersections(
            allpositions,vn2vsg_original,ve2vsg_original,
              visualgraphview,
              check_nodes,
              check_edges,
              null,
              hs_remove,
              hs_remove_split,
              false,
              (int)Math.round(newxy[0]),(int)Math.round(newxy[1]));
        }
      }

      if(InteractionUtil.isMoveAction(actionCode))
      {
          // Called with the original node-to-subgraph map, so only nodes that stayed in their
          // original container are checked there.
          finishNodeMoves(
            vn2vsg_original,x1,y1);
      }
      
      // Handles nodes the group change rejected. A node with exactly one incoming and one outgoing
      // edge is left where it is. The others are sent back only when the subgraph they sit in now
      // differs from the one recorded at drag start.
      for(Iterator it=rejected.iterator();it.hasNext();)
      {
            DefaultVisualNode vnptr=(DefaultVisualNode)it.next();
            if(vnptr.getVisualGraphInternal() != null)
            {
                // vsgref is the subgraph the node's graph lies in now, while currentsubgraph is
                // the one recorded in vn2vsg_original.
                DefaultVisualSubgraph vsgref=vnptr.getVisualGraphInternal().isInVisualSubgraph;
            VisualSubgraph currentsubgraph=
                    (VisualSubgraph)vn2vsg_original.get(vnptr);
                
            int indeg=VisualOperations.computeIncount(vnptr);
            int outdeg=VisualOperations.computeOutcount(vnptr);

            if((indeg == 1) && (outdeg == 1))
            {
              continue;
            }
            
                if(currentsubgraph != vsgref)
                {
                    boolean ac=true;

                    // deepest_size is zeroed for the reject call and restored afterwards, so
                    // helpers do not treat it as part of a multi-selection.
                    int store=deepest_size;
                    deepest_size=0;

                    GraphRule gr=null;
                            
                    // Loose objects are allowed for the duration of the reject. ac keeps the
                    // earlier setting: true if there is no registry or the rule already accepted
                    // them, and false if it had to be switched on, so the restore below puts back
                    // exactly what was there.
                    if((toplevelview.getRuleRegistry() != null) &&
                       (ac = (gr=toplevelview.getRuleRegistry().getGraphRule()).isAcceptLooseObjects()) == false)
                    {
                      gr.setAcceptLooseObjects(true);
                    }

                    InteractionReject.rejectBackToOriginalConfiguration(
                      toplevelview,vn2vsg_original,ve2vsg_original,
                            vnptr,
                            new VisualNodeUtil.VNMoveMemento(vnptr));

                    if(toplevelview.getRuleRegistry() != null)
                    {
                      toplevelview.getRuleRegistry().getGraphRule().setAcceptLooseObjects(ac);
                    }
                  
                    deepest_size=store;
                }
            }
      }
      
      // Dropped nodes are taken out of the re-split queue and deselected. Event bit 2 is disabled
      // around setSelected(false), and afterwards the bits of the mask read beforehand are enabled
      // again.
      for(Iterator i=wasDropped.iterator();i.hasNext();)
      {
        VisualNode vnptr=(VisualNode)i.next();
        Composite comp=vnptr.getComposite();
        int ev_mask=comp.getEventMask();
            
        splitRequests.remove(vnptr);
        comp.disableEvents(2);
        comp.setSelected(false);
        comp.enableEvents(ev_mask);
      }

      // Current membership after all moves and rejects. Only nodes still found in this map are
      // re-split.
      HashMap vn2vsg_current=
        VisualOperations.computeVisualNode2VisualSubgraphMap(visualgraphview);

      List legal_resplits=new ArrayList(splitRequests);
      
      // Each pass takes the last element and removes it, so the index stays in range as the list
      // shrinks by one per pass.
      for(int idx=legal_resplits.size()-1;idx >=0;idx--)
      {
            VisualNode vnref=(VisualNode)legal_resplits.get(idx);
            legal_resplits.remove(vnref);
            
            HashMap splitselect=new HashMap();

          DefaultVisualGraph vgref=((DefaultVisualNode)vnref).getVisualGraphInternal();
      
          // The split selection maps the node to the subgraph its graph lies in now, which is null
          // for a node directly in the view.
          DefaultVisualSubgraph vsgref=(vgref == null ? null : vgref.isInVisualSubgraph);

          if(vn2vsg_current.containsKey(vnref) == true)
          {
          splitselect.put(vnref,vsgref);

          // Splitting works on selected objects, so the node is made selectable and selected here
          // and its earlier flags are restored after the split.
          boolean isel=vnref.getComposite().isSelectable();
          boolean isse=vnref.getComposite().isSelected();

          vnref.getComposite().setSelectable(true);
          vnref.getComposite().setSelected(true);

          if(visualgraphview.undojournal != null)
          {
            // Recording is blocked while restoring, and the finally block unblocks it even if a
            // step throws. A recent node-delete cascade is undone if there is one; otherwise the
            // split runs again inside the port and composite ignore brackets. In both cases the
            // recent split, cascade and move entries for the node are then removed from the
            // journal.
            visualgraphview.undojournal.blockRecording(true);
            try
            {
              UndoInfoCollection uic=
                  visualgraphview.undojournal.findRecentNodeDeleteEdgeCascade(vnref);
                  
              if(uic != null)
              {
                  InteractionUndoRedoInfos.undoSequence(realView,uic);
              }
              else
              {
                  visualgraphview.journalPreIgnorePortChanges();
                  visualgraphview.journalPreIgnoreCompositeChanges_CL();
                  
                  resplit(0,0,splitselect);
                  
                  visualgraphview.journalPostIgnoreCompositeChanges_CL();
                  visualgraphview.journalPostIgnorePortChanges();
              }
              visualgraphview.undojournal.killRecentEdgeSplit(vnref);
              visualgraphview.undojournal.killRecentNodeDeleteEdgeCascade(vnref);

              visualgraphview.undojournal.killRecentCompositeMoveInfo(vnref.getComposite());
            }
            finally
            {
              visualgraphview.undojournal.blockRecording(false);
            }
          }
          else
          {
              // With no undo journal, only the split runs, still inside the ignore brackets.
              visualgraphview.journalPreIgnorePortChanges();
              visualgraphview.journalPreIgnoreCompositeChanges_CL();

              resplit(0,0,splitselect);
              
              visualgraphview.journalPostIgnoreCompositeChanges_CL();
              visualgraphview.journalPostIgnorePortChanges();
          }
                  
          // A node that started in a subgraph is dismissed from that group's interaction cycle.
          VisualSubgraph vsg=(VisualSubgraph)vn2vsg_original.get(vnref);
          if(vsg != null)
          {
            CompositeGroup cg=vsg.getCompositeGroup();
            cg.dismissFromInteractionCycle(vnref.getComposite());
          }
          
          vnref.getComposite().setSelected(isse);
          vnref.getComposite().setSelectable(isel);
          }
      }

      // Reselects nodes from the drop-time selection, the dropped nodes and the re-split list that
      // ended up unselected, but only when they now sit in a subgraph.
      for(Iterator i=new CombinedCollection(sms.keySet(),new CombinedCollection(wasDropped,legal_resplits)).iterator();
                i.hasNext();)
      {
          Object o=i.next();
          if(o instanceof VisualNode)
          {   
              VisualNode vnptr=(VisualNode)o;
              Composite c=vnptr.getComposite();

              if(c.isSelected() == false)
              {
              VisualSubgraph vsgnow=(VisualSubgraph)vn2vsg_current.get(vnptr);
              if(vsgnow != null)
              {
                CompositeGroup cgref=vsgnow.getCompositeGroup();
              
                // Group event bit 0x1000000 and leaf bit 2 are disabled while selecting, and each
                // is re-enabled only if it was set before. For example, a leaf mask of 6 has bit
                // 2, so 2 is enabled again, while a mask of 4 re-enables nothing.
                int ev_mask_VSG=cgref.getEventMask();
                cgref.disableEvents(0x1000000);
                            
                int ev_mask_LEAF=c.getEventMask();
                c.disableEvents(2);
                            
                BaseCompositeContainer bcc=c.getBaseCompositeContainer();
                            
                // Inside a composite group the node is only selected if the group allows child
                // selection; in any other container it is selected unconditionally.
                if((bcc != null) && (bcc instanceof CompositeGroup))
                {
                  if(((CompositeGroup)bcc).isChildSelectionEnabled())
                  {
                    c.setSelected(true);
                  }
                }
                else
                {
                  c.setSelected(true);
                }
                                
                c.enableEvents(((ev_mask_LEAF & 2) != 0 ? 2 : 0));
                            
                cgref.enableEvents(((ev_mask_VSG & 0x1000000) != 0 ? 
                                            0x1000000 : 0));
            }
          }}
      }

      // cleanup resets per-drag state before verify checks the view.
      cleanup(actionCode);
      visualgraphview.verify();
  }
  
  /**
   * Removes whatever highlights the last drag step left on the view.
   */
  public void postAction(
    CompositeView view,
    CompositeGroup group,
    InteractionInfo info)
  {
      highlights.clear(toplevelview);
    }
  
    /**
     * Finds a port hit for each probe point. It first builds one VisualPortData per port of every
     * node composite in the full hierarchy, with the port position mapped by that composite's
     * cascaded transform. Then each point i is scanned with modifier[i], so y and modifier must be
     * at least as long as x.
     */
    final VisualPort[] highlightPorts(
      int[] x,int[] y,int[] modifier)
    {
        CompositeHierarchy hierarchy=
            toplevelview.getCompleteHierarchy(3);
        
        Map cascade_transforms=CompositeHierarchyUtilities.buildTransformationMap(
            hierarchy,3);
        
        ArrayList vpds=new ArrayList(128);
        
        // One coordinate buffer is reused for every port; the transform writes into it in place.
        double[] newxy=new double[2];

        for(CompositeHierarchyIterator cit=hierarchy.iterator();cit.hasNext();)
        {
            CompositeHierarchyPath chp=cit.next();
            
            BaseComposite leaf=chp.getLastPathComposite();
            
            if(leaf instanceof VisualNodeComposite)
            {
                VisualNode vn=((VisualNodeComposite)leaf).getVisualNode();
                
                Boundary bb=leaf.getBoundingBox();
                
                List s=vn.getVisualPorts();
                
                for(int port_i=0;port_i < s.size();port_i++)
                {
                    DefaultVisualPort vptr=
                        (DefaultVisualPort)s.get(port_i);
                    
                    Coordinate vpc0=vptr.getBoundingBoxCoordinate(bb);
                    
                    Transform2D t=(Transform2D)
                        cascade_transforms.get(leaf);
                    
                    newxy[0]=vpc0.components[0];
                    newxy[1]=vpc0.components[1];
                    
                    if(t != null)
                    {
                        t.apply(newxy);
                    }
                    
                    InteractionPortHighlighting.VisualPortData vpd=
                        new InteractionPortHighlighting.VisualPortData(vptr,newxy);
                    
                    vpds.add(vpd);
                }
            }
        }
        
        // The result has one entry per probe point, in the same order as the x array.
        VisualPort[] ret=new VisualPort[x.length];
        
        for(int i=0;i < x.length;i++)
        {
            VisualPort mp=InteractionPortHighlighting.scanForVisualPortHit(
                toplevelview,
                highlights,vpds,x[i],y[i],
                true,
                true,
                modifier[i]);
            
            ret[i]=mp;
        }
        
        return(ret);
    }
    
    /**
     * Probes both ends of the line, start first, using the same modifier for both.
     */
    final VisualPort[] highlightPorts(
      CompositeLine cLine,int idx_node)
    {
      Coordinate cs=cLine.getStartingLocation();
      Coordinate ce=cLine.getEndingLocation();
      
      int[] x=new int[] { cs.components[0],ce.components[0] };
      int[] y=new int[] { cs.components[1],ce.components[1] };
      int[] modifier=new int[] { idx_node,idx_node };
      
      return(highlightPorts(x,y,modifier));
    }
  
  /**
   * Collects candidate ports and scans each selected edge for attach or detach. Ports only come
   * from unselected node composites that have no selected Interactable ancestor. Action codes 2
   * and 3 add each port as both source and target, 5 only as source and 6 only as target. Any
   * other code leaves both lists empty.
   */
  final void scanSelectedEdges_NEW(
    DefaultVisualGraphView ref,
    InteractionInfo info,
    ArrayList vnarray,
    int actioncode,
    boolean checkfilter)
  {
    CompositeHierarchy ch_selected=
      toplevelview.getSelectionHierarchy(0);
    CompositeHierarchy ch_complete=
      toplevelview.getCompleteHierarchy(3);
    
    // Selected edges are placed with the transforms of the selection hierarchy, while port
    // positions use the transforms of the complete hierarchy.
    Map ch_selected_transforms=
      CompositeHierarchyUtilities.buildTransformationMap(
        ch_selected,3);
      
    Map allocation_transforms=
        CompositeHierarchyUtilities.buildTransformationMap(
            ch_complete,3);
      
    ArrayList sources=new ArrayList(128);
    ArrayList targets=new ArrayList(128);
    
    double[] newxy=new double[2];

    for(CompositeHierarchyIterator cit=ch_complete.iterator();cit.hasNext();)
    {
        CompositeHierarchyPath chp=cit.next();
        
        BaseComposite leaf=chp.getLastPathComposite();
        
        if(leaf instanceof VisualNodeComposite)
        {
            if(leaf.isSelected())
            {
                continue;
            }
            
            BaseCompositeContainer[] selection_ancestor_query=
                chp.getBaseCompositeContainerArray();
            
            boolean is_ancestor_selected=false;
            // Walks the path containers from the last index down and stops at the first
            // Interactable that is selected.
            for(int i=selection_ancestor_query.length-1;
                !is_ancestor_selected && (i >= 0);
                i--)
            {
                if(selection_ancestor_query[i] instanceof Interactable)
                {
                    is_ancestor_selected=((Interactable)selection_ancestor_query[i]).isSelected();
                }
            }

            if(is_ancestor_selected)
            {
                continue;
            }
            
            VisualNode vn=((VisualNodeComposite)leaf).getVisualNode();
            
            Boundary bb=leaf.getBoundingBox();
            
            List s=vn.getVisualPorts();
            
            for(int port_i=0;port_i < s.size();port_i++)
            {
                DefaultVisualPort vptr=
                    (DefaultVisualPort)s.get(port_i);
                
                Coordinate vpc0=vptr.getBoundingBoxCoordinate(bb);
                
                newxy[0]=vpc0.components[0];
                newxy[1]=vpc0.components[1];

                Transform2D t=(Transform2D)
                    allocation_transforms.get(leaf);
                
                if(t != null)
                {
                    t.apply(newxy);
                }
                
                InteractionPortHighlighting.VisualPortData vpd=
                    new InteractionPortHighlighting.VisualPortData(vptr,newxy);
                
                if((actioncode == 2) ||
                   (actioncode == 3) ||
                   (actioncode == 5))
                {
                    sources.add(vpd);
                }

                if((actioncode == 2) ||
                   (actioncode == 3) ||
                   (actioncode == 6))
                {
                    targets.add(vpd);
                }
            }                        
        }
    }

    for(CompositeHierarchyIterator cit=ch_selected.iterator();cit.hasNext();)
    {
        CompositeHierarchyPath chp=cit.next();
            
        BaseComposite leaf=chp.getLastPathComposite();
            
        if(leaf instanceof VisualEdgeComposite)
        {
            // Edges listed in vnarray are skipped; stopActionAt passes the edges already moved
            // across groups.
            if((vnarray != null) && (vnarray.contains(((VisualEdgeComposite)leaf).getVisualEdge()) == true))
            {
                continue;
            }

            VisualEdge ve=((VisualEdgeComposite)leaf).getVisualEdge();

            InteractionEdgeAttachDetach.scanSingleEdgeForAttachDetach(
               ref,
               info,
               highlights,
               ch_complete,
               sources,
               targets,
               ve,
               ch_selected_transforms,
               actioncode,
               checkfilter);
        }
    }
  }
    
    /**
     * Resets per-drag state after a drop. Edge positions are refreshed only for action codes other
     * than 0 and 1. Collections that may be null are guarded before clearing, and postdrop,
     * deepest_size and the pending split edge are reset.
     */
    final void cleanup(int actionCode)
    {
        check_edges=null;
        check_nodes=null;
        
        InteractionUtil.rehashAll(visualgraphview);
        
        if((actionCode != 0) &&
           (actionCode != 1))
        {
            InteractionUtil.updateAllEdgePositions(visualgraphview);
        }
        
        InteractionUtil.resetAllPorts(visualgraphview);
        
        postdrop=false;
        
        selectionmap=null;
        
        if(positions != null)
        {
            positions.clear();
        }
        if(edgepositions != null)
        {
            edgepositions.clear();
        }
        if(coordsystems != null)
        {
            coordsystems.clear();
        }
        if(vsg2originalbbox != null)
        {
            vsg2originalbbox.clear();
        }
        visualgraphview.killVisualEdgeCoordinates();
        if(splitRequests != null)
        {
            splitRequests.clear();
        }
        vePendingSinglePositionSplitMaster=null;
        deepest_size=0;
  }

  /**
   * Deals with selected nodes that are isolated and whose container does not accept loose nodes. A
   * node whose parent is not the view is forced back to its recorded box, and its edge removal or
   * detach is undone or it is queued for re-splitting. A node in the view that was copied on move
   * is removed; otherwise it is treated like the first case, without forcing resizability. Copies
   * still lying loose in the view are then removed when the rule checks call for it.
   */
  private final void finishNodeMoves(
    HashMap vn_current2vg_current,
    int x0,int y0)
  {
    StableHashMap sms=
      VisualOperations.computeDeepestSelection(visualgraphview);
    InteractionUtil.eliminateNonMovable(sms);
    InteractionUtil.eliminateChildren(sms);
          
    // Only nodes with neither incoming nor outgoing edges can be pushed back or removed below.
    HashSet isolated_nodes=new HashSet(sms.size());

    for(Iterator it=sms.keySet().iterator();it.hasNext();)
    {
      Object o=it.next();
      if(o instanceof VisualNode)
      {
        VisualNode vn=(VisualNode)o;
        int indeg=vn.getNode().getIndegree();
        int outdeg=vn.getNode().getOutdegree();
        if((indeg == 0) && (outdeg == 0))
        {
          isolated_nodes.add(vn);
        }
      }
    }

    for(Iterator it=sms.keySet().iterator();it.hasNext();)
    {
        Object o=it.next();
      
      if(o instanceof VisualNode)
      {
          VisualNode vnptr=(VisualNode)o;
          
          Composite composite=vnptr.getComposite();

          VisualGraphObjectContainer vpar=
              vnptr.getParentContainer();

          // only nodes still in their original container are handled, or
          //  nodes without a recorded container that sit in the top level view
          boolean skipped=(vn_current2vg_current.get(vnptr) != vpar);
          
          if(skipped &&
              ((vn_current2vg_current.get(vnptr) == null) && 
                      (vnptr.getParentContainer() == toplevelview)))
          {
              skipped=false;
          }

          if(skipped == false)
        {
          // Acceptance is true for any non-view parent unless the subgraph rule below says
          // otherwise. For a view parent it is the loose-objects graph rule. For a subgraph, the
          // group rule is checked against the view or subgraph graph above it, and any other kind
          // of parent leaves it true.
          boolean accept_vn=
              !(vpar instanceof VisualGraphView) ||
              RuleChecks.checkGraphRuleForAcceptLooseObjects(
                      visualgraphview.getRuleConfiguration(),visualgraphview);

          if(accept_vn &&
             (vpar instanceof VisualSubgraph))
          {
              VisualSubgraph vsg=(VisualSubgraph)vpar;
              
              VisualGraphObjectContainer g_above=vsg.getParentContainer();
              if(g_above instanceof VisualGraphView)
              {
                  accept_vn=
                      RuleChecks.checkNodeRuleForAcceptLooseNodesIfGroup(visualgraphview.getRuleConfiguration(),
                      ((VisualGraphView)g_above),
                      (VisualSubgraph)vpar);
              }
              else 
                  if(g_above instanceof VisualSubgraph)
                      {
                          accept_vn=
                              RuleChecks.checkNodeRuleForAcceptLooseNodesIfGroup(visualgraphview.getRuleConfiguration(),
                        ((DefaultVisualSubgraph)g_above).visualgraph,
                        (VisualSubgraph)vpar);
                      }

          }

          if((accept_vn == false) && isolated_nodes.contains(vnptr) == true)
          {
            // rect is the box recorded in startActionAt; without one nothing is restored.
            Boundary rect=
              (Boundary)positions.get(composite);
            
            boolean parentblowup=!(vpar instanceof VisualGraphView);

            if(rect != null)
            {
              if(parentblowup)
              {
                // push node back to its recorded location
                boolean reset_resize=true;
                // Resizing is allowed during layout so that the recorded width and height are
                // applied too, and the previous flag is restored afterwards.
                boolean was_resizable=composite.isResizable();
                composite.setResizable(reset_resize);
                composite.layout(rect.left,rect.top,rect.right,rect.bottom);
                composite.setResizable(was_resizable);

                UndoInfoCollection uic=null;
                UndoInfoCollection uic_dropoff=null;
                
                if(visualgraphview.undojournal != null)
                {
                  uic=visualgraphview.undojournal.findRecentAdjacentEdgeDelete(vnptr);
                  uic_dropoff=visualgraphview.undojournal.findRecentDetachOnMove(vnptr);
                }
                
                // A found entry implies the journal exists. A recent adjacent-edge delete is
                // undone first; failing that, a detach-on-move is undone. Only when neither exists
                // is the node queued for the re-split loop in stopActionAt.
                if(uic != null)
                {
                  InteractionUndoRedoInfos.undoSequence(visualgraphview,uic);
                  visualgraphview.undojournal.killRecentAdjacentEdgeDelete(vnptr);
                }
                else
                {
                  if(uic_dropoff != null)
                  {
                    InteractionUndoRedoInfos.undoSequence(visualgraphview,uic_dropoff);
                    visualgraphview.undojournal.killRecentDetachOnMove(vnptr);                    
                  }
                  else
                  {
                      splitRequests.add(vnptr);
                  }
                }
              
                if(visualgraphview.undojournal != null)
                {
                  visualgraphview.undojournal.killRecentCompositeMoveInfo(composite);
                }
              }
              else
              {
                UndoJournal undojournal=visualgraphview.undojournal;
                
                // deepest_size is zeroed across this branch and restored at its end.
                int store=deepest_size;
                deepest_size=0;
              
                if((itemsCopiedOnMove != null) &&
                    itemsCopiedOnMove.contains(vnptr) == true)
                {                
                  if(vpar != null)
                  {
                    // A copy made during the move is taken out of both the visual container and
                    // the graph model. IllegalNodeException is ignored, and the copy's undo
                    // entries are removed from the journal.
                    try
                    {
                      vpar.removeVisualNode(vnptr);
                      vpar.getGraphObjectContainer().removeNode(vnptr.getNode());
                    }
                    catch(IllegalNodeException e)
                    {
                    }
                  }
                  InteractionUndoRedoInfos.killVisualNodeCOM(
                    undojournal,vnptr);
                  InteractionUndoRedoInfos.killCompositeOrderChangeAfterCOM(
                    undojournal,vnptr.getComposite());
                  itemsCopiedOnMove.remove(vnptr);
                }
                else
                {
                  composite.layout(rect.left,rect.top,rect.right,rect.bottom);

                  UndoInfoCollection uic=null;
                  UndoInfoCollection uic_dropoff=null;
                  
                  if(visualgraphview.undojournal != null)
                  {
                    uic=visualgraphview.undojournal.findRecentAdjacentEdgeDelete(vnptr);
                    uic_dropoff=visualgraphview.undojournal.findRecentDetachOnMove(vnptr);
                  }
                  
                  if(uic != null)
                  {
                    InteractionUndoRedoInfos.undoSequence(visualgraphview,uic);
                    visualgraphview.undojournal.killRecentAdjacentEdgeDelete(vnptr);
                  }
                  else
                  {
                    if(uic_dropoff != null)
                    {
                      InteractionUndoRedoInfos.undoSequence(visualgraphview,uic_dropoff);
                      visualgraphview.undojournal.killRecentDetachOnMove(vnptr);                    
                    }
                    else
                    {
                      splitRequests.add(vnptr);
                    }
                  }
                  
                  if(visualgraphview.undojournal != null)
                  {
                    visualgraphview.undojournal.killRecentCompositeMoveInfo(composite);
                  }
                }

                deepest_size=store;
              }
            }
          }
        }
      }
    }

    if(itemsCopiedOnMove != null)
    {
      UndoJournal undojournal=visualgraphview.undojournal;
      
      // Iterates over a copy because matching nodes are removed from itemsCopiedOnMove inside the
      // loop.
      List l=new ArrayList(itemsCopiedOnMove);
      for(Iterator it=l.iterator();it.hasNext();)
      {
        VisualGraphObject vg=(VisualGraphObject)it.next();
        if(vg instanceof VisualNode)
        {
          VisualNode vn=(VisualNode)vg;

          VisualGraphObjectContainer vgc=vn.getParentContainer();            

          // A copy directly in the view is removed unless the maximum-instance check fails while
          // the legal-subgraph check passes.
          if((vgc == visualgraphview) &&
             !((RuleChecks.checkNodeRuleForMaximumInstanceCount2(visualgraphview.getRuleConfiguration(),
                                                               visualgraphview,
                                                               vn) == false) &&
              (RuleChecks.checkNodeRuleForLegalSubgraph(visualgraphview.getRuleConfiguration(),
                                                        visualgraphview,
                                                        vn,
                                                        null) == true)))
          {
            if(vgc != null)
            {
              RuleConfiguration rc=visualgraphview.getRuleConfiguration();
              
              // Rule checks and vetoes are switched off for the removal and switched back on in
              // finally, in reverse order of disabling.
              rc.enableRuleChecksWithStack(false);
              visualgraphview.getGraph().enableVetosWithStack(false);
              visualgraphview.enableVetosWithStack(false);
                try
                {                    
                    vgc.removeVisualNode(vn);
                    vgc.getGraphObjectContainer().removeNode(vn.getNode());
                }                    
                catch(IllegalNodeException e)
                {
                }
                finally
                {
                   visualgraphview.enableVetosFromStack();
                   visualgraphview.getGraph().enableVetosFromStack();
                   rc.enableRuleChecksFromStack();
                }
            }
            
            InteractionUndoRedoInfos.killVisualNodeCOM(
              undojournal,vn);
            InteractionUndoRedoInfos.killCompositeOrderChangeAfterCOM(
              undojournal,vn.getComposite());
            itemsCopiedOnMove.remove(vn);
          }
        }
      }
    }
  }

    /**
     * Re-runs edge split detection for the nodes in splitselection and applies the splits it
     * finds. Edge coordinates are first set back to those recorded at drag start. Edge rules in
     * insert mode 1 are switched to mode 3 only while highlighting runs, then set back to 1. The
     * memento taken at entry is applied after splitting, and the splits that were applied are
     * returned.
     */
    final List resplit(int x,int y,HashMap splitselection)
    {
        // Captured before any edge coordinate is touched, so that applying it at the end sees the
        // state from before this call.
        VisualGraphObjectMemento vgom=new VisualGraphObjectMemento(
          toplevelview,1);
        
        if(edgepositions != null)
        {
            Set s=edgepositions.keySet();
            Iterator it=s.iterator();
            while(it.hasNext())
            {
              VisualEdge key=(VisualEdge)it.next();
              Coordinate[] newc=(Coordinate[])edgepositions.get(key);           
              key.setCoordinates(newc);
            }
        }

        Set eInsertList=new HashSet();
        
        if(visualgraphview.getRuleRegistry() != null)
        {
          for(Iterator it=visualgraphview.getRuleRegistry().iterator();it.hasNext();)
          {
            Object o=it.next();
            if(o instanceof EdgeRule)
            {
                EdgeRule er=(EdgeRule)o;
                                    
                if(er.getEdgeInsertMode() == 1)
                {
                    eInsertList.add(er);
                    // switch the insert mode temporarily; restored below
                    er.setEdgeInsertMode(3);
                }
            }
          }
        }
                    
        ArrayList n_intersectionlist=new ArrayList();
        ArrayList e_intersectionlist=new ArrayList();
      
        // deepest_size is read and restored on the handler that the view holds, and is zero only
        // while highlighting.
        InteractionHandlerVisualGraphView interaction=visualgraphview.interaction;
        
        int store=interaction.deepest_size;
        
        interaction.deepest_size=0;
        
        InteractionEdgeHighlighting.highlightEdges(
          visualgraphview,
          splitselection,
          null,
          n_intersectionlist,
          e_intersectionlist,
          null,
          false,
            null,
          x,y);
        
        interaction.deepest_size=store;
                    
        for(Iterator it=eInsertList.iterator();it.hasNext();)
        {
          Object o=it.next();
          if(o instanceof EdgeRule)
          {
            EdgeRule er=(EdgeRule)o;
            er.setEdgeInsertMode(1);
          }
        }
        
        List s=
            InteractionEdgeSplit.applyNodeEdgeIntersections(
              allpositions,
              vn2vsg_original,
              ve2vsg_original,
              visualgraphview,
          n_intersectionlist,
          e_intersectionlist,
          new HashMap(),
          new ArrayList(),
          new ArrayList(),
              true,
              x,y);
      
        vgom.apply();

        return(s);
    }


    /**
     * Previews an edge insert for a single node. deepest_size is zeroed first. If no edge insert
     * is hit, a cross-group move is previewed instead for just that node, against every subgraph
     * of the view, with attach on and action code 2.
     */
    final void highlightEdgeInserts(
        DefaultVisualGraphView view,
        ArrayList nv_intersection,
        ArrayList ve_intersection,
        VisualNode that,
        InteractionInfo info,int x,int y)
    {
        deepest_size=0;
      
        boolean edgecreate=true;
        boolean nodesplit=false;
        
        boolean edgehighlightnowork=
            RuleChecks.checkGraphRuleForEdgeInsertSinglePosition(view.getRuleConfiguration(),view);
        
        boolean nodeedgehighlight_hits=
            InteractionEdgeHighlighting.
                highlightEdgeInsertsInternal(
                    highlights,
                    visualgraphview,
                    visualsubgraph,
                    InteractionEdgeHighlighting.createAllVisualEdgeList(view),
                    that,
                    null,
                    nv_intersection,
                    ve_intersection,
                    null,
                    edgecreate,
                    nodesplit,
                    edgehighlightnowork,
                    info,
                    x,y);
        
        if(nodeedgehighlight_hits == false)
        {
            HashMap sm=new HashMap();
            sm.put(that,null);
            
            HashMap vn_current2vg_current=VisualOperations.computeVisualNode2VisualSubgraphMap(
                visualgraphview);
            
            HashMap ve_current2vg_current=VisualOperations.computeVisualEdge2VisualSubgraphMap(
                visualgraphview);
    
            InteractionCrossGroup.crossGraphMoves(
              visualgraphview,
              highlights,
              vn_current2vg_current,
              null,
              ve_current2vg_current,
              null,
              sm,
              true,
              nv_intersection,
              null,
              null,null,
              InteractionUtil.computeAllVisualSubgraphs(toplevelview),
              null,
              true,
              info,
              x,y,
              2);
        }
    }

  /**
   * Prepares a node that has just been dropped into the view. The node is autospaced by the graph
   * rule: mode 2 spaces horizontally and mode 3 vertically. It is then selected, and postdrop is
   * set so that stopActionAt runs overlay handling even when the action code is not a move;
   * cleanup clears postdrop.
   */
  final void postDropVisualNode(VisualNode vnptr)
  {
    Composite composite=vnptr.getComposite();

    int chainmode=RuleChecks.checkGraphRuleForAutoSpace(
      visualgraphview.getRuleConfiguration(),
      visualgraphview);

    // 2: horizontal, 3: vertical auto spacing
    switch(chainmode)
    {
      case 2:
        VisualOperations.autospaceHorizontalAroundVisualNode(visualgraph,vnptr);
        if(visualgraph instanceof CompositeView)
        {
          ((CompositeView)visualgraph).updateView();
        }
        break;
      case 3:
        VisualOperations.autospaceVerticalAroundVisualNode(visualgraph,vnptr);
        if(visualgraph instanceof CompositeView)
        {
          ((CompositeView)visualgraph).updateView();
        }
        break;
      default:
        break;
    }

    composite.setSelected(true);
    postdrop=true;
  }

  /**
   * Lists the input ports of vn that can take one more incoming edge. A port is skipped if it
   * points to any VisualNode in vextermination. A negative acceptance level allows any depth;
   * otherwise the depth must match. A positive cardinality caps the edges whose target is this
   * port: with cardinality 2, a port with 2 such edges is left out and one with 1 is kept. Zero or
   * negative means no limit.
   */
  static final List getTargetVisualPortCandidates(VisualNode vn,List vextermination)
  {
    List vps=vn.getVisualPorts();
    ArrayList target_vps=new ArrayList();
    for(int i=0;i < vps.size();i++)
    {
      VisualPort visualport=(VisualPort)vps.get(i);
        
      boolean terminate=false;
      if(vextermination != null)
      {
        for(Iterator it=vextermination.iterator();it.hasNext() && (terminate == false);)
        {
          Object o=it.next();
          if(o instanceof VisualNode)
          {   
            if(visualport.pointsToVisualNode((VisualNode)o))
            {
              terminate=true;
              break;
            }
          }
        }
      }
        
      if(terminate)
      {
        continue;
      }
        
      PortDenotation pd=visualport.getPort().getDenotation();
      if(pd.isInputPort() == true)
      {
        if((pd.getInputAcceptanceLevel() < 0) || (visualport.getDepth() == pd.getInputAcceptanceLevel()))
        {
          int port_cardinality=pd.getInputCardinality();

          if(port_cardinality > 0)
          {
            int total_outgoing=0;
            List registered=visualport.getRegisteredVisualEdges();
            for(Iterator registered_i=registered.iterator();registered_i.hasNext();)
            {
              Object o=registered_i.next();

              VisualEdge vedge=(VisualEdge)o;
              // Despite its name, this counts edges whose target port is this port.
              if(vedge.getVisualTargetPort() == visualport)
              {
                total_outgoing++;
              }
            }
                
            if(total_outgoing < port_cardinality)
            {
              target_vps.add(visualport);
            }
          }
          else
          {
            target_vps.add(visualport);
          }
        }
      }
    }

    return(target_vps);
  }

  /**
   * Mirror of the target lookup for output ports. It counts edges whose source port is this port
   * against the output cardinality and uses the output acceptance level for the depth test.
   */
  static final List getSourceVisualPortCandidates(VisualNode vn,List vextermination)
  {
    List vps=vn.getVisualPorts();
    ArrayList source_vps=new ArrayList();

    for(int i=0;i < vps.size();i++)
    {
      VisualPort visualport=(VisualPort)vps.get(i);

      boolean terminate=false;
      if(vextermination != null)
      {
        for(Iterator it=vextermination.iterator();it.hasNext() && (terminate == false);)
        {
          Object o=it.next();
          if(o instanceof VisualNode)
          {
            if(visualport.pointsToVisualNode((VisualNode)o))
            {
              terminate=true;
              break;
            }
          }
        }
      }
        
      if(terminate)
      {
        continue;
      }
        
      PortDenotation pd=visualport.getPort().getDenotation();

      if(pd.isOutputPort() == true)
      {
        if((pd.getOutputAcceptanceLevel() < 0) || (visualport.getDepth() == pd.getOutputAcceptanceLevel()))
        {
          int port_cardinality=pd.getOutputCardinality();

          if(port_cardinality > 0)
          {
            int total_outgoing=0;
            List registered=visualport.getRegisteredVisualEdges();
            for(Iterator registered_i=registered.iterator();registered_i.hasNext();)
            {
              Object o=registered_i.next();

              VisualEdge vedge=(VisualEdge)o;
              if(vedge.getVisualSourcePort() == visualport)
              {
                total_outgoing++;
              }              
            }
                
            if(total_outgoing < port_cardinality)
            {
              source_vps.add(visualport);
            }
          }
          else
          {
            source_vps.add(visualport);
          }
        }
      }
    }

    return(source_vps);
  }

    /**
     * Autospaces every selected node and subgraph according to the graph rule: 1 means none, 2
     * horizontal and 3 vertical. Composites of any other kind are ignored. Edges are updated once
     * after all nodes are spaced, and not at all in mode 1.
     */
    private final void autospaceSelectedNodes()
    {
        // 1: no auto spacing, 2: horizontal, 3: vertical
        int chainmode=1;
        
        if((chainmode=RuleChecks.checkGraphRuleForAutoSpace(
                visualgraphview.getRuleConfiguration(),
                visualgraphview)
                        ) != 1)
      {
          Collection groups=visualgraphview.getSelection();
          for(Iterator it=groups.iterator();it.hasNext();)
        {
          Object composite=it.next();
          
          VisualNode vnptr=null;
          
          // A subgraph composite gives its VisualSubgraph, which is spaced like a node.
          if(composite instanceof VisualSubgraphComposite)
              {
              vnptr=
                ((VisualSubgraphComposite)composite).getVisualSubgraph();
              }
          else
          {
          if(composite instanceof VisualNodeComposite)
          {
            vnptr=((VisualNodeComposite)composite).getVisualNode();
          }}

          if(vnptr != null)
        {
              if(chainmode == 2)
          {
            VisualOperations.autospaceHorizontalAroundVisualNode(visualgraph,vnptr);
          }
          else
          {
              if(chainmode == 3)
              {
                  VisualOperations.autospaceVerticalAroundVisualNode(visualgraph,vnptr);
              }
          }}
        }

            visualgraphview.updateEdgesInternal();
      }
    }

    /**
     * Creates an edge between a node dropped onto another and the node it landed on. The overlay
     * rule for the resident node returns forward or backward, matched ignoring case; null or any
     * other text ends the call. Forward makes reponse the source and the resident the target. The
     * edge is only added when both share a parent container, and the target may be shifted away
     * afterwards.
     */
    static final void doNodeOverlay(
      VisualGraphObjectContainer vgoc,
      VisualNode reponse,VisualNode residentvisualnode,List vextermination)
    {
        Object prepresult=RuleChecks.checkNodeRuleForOverlayEdgeCreation(toplevelview.getRuleConfiguration(),
                                                                         toplevelview,
                residentvisualnode);

        if(prepresult == null)
        {
            return;
        }

        // false==backward
        boolean direction=false;
        
        if(prepresult.toString().equalsIgnoreCase("forward"))
        {
              direction=true;
        }
        else
              if(prepresult.toString().equalsIgnoreCase("backward"))
              {
            direction=false;
              }
              else
              {
                  return;
              }
        
        // The container's graph is used for the checks: a DefaultVisualSubgraph supplies its
        // visualgraph, and any other container is cast to VisualGraph.
        boolean graphrule_overlay_flag=
        RuleChecks.checkNodeRuleForAcceptOverlayEdgeCreation(toplevelview.getRuleConfiguration(),
                                                                 (vgoc instanceof DefaultVisualSubgraph ? 
                                                    ((DefaultVisualSubgraph)vgoc).visualgraph :
                                                    ((VisualGraph)vgoc)
                                                                                                  ),
                                                         reponse                                                         
                                                         );
        
        if(graphrule_overlay_flag == false)
          return;

        VisualNode vnsource=(direction == true ? reponse : residentvisualnode);
        VisualNode vntarget=(direction == true ? residentvisualnode : reponse);

        if(vnsource.getVisualPorts().isEmpty() || vntarget.getVisualPorts().isEmpty())
        {
          return;
        }
        
        if(RuleChecks.checkNodeRuleForAttachSource(toplevelview.getRuleConfiguration(),
                                                   (vgoc instanceof DefaultVisualSubgraph ? 
                                                    ((DefaultVisualSubgraph)vgoc).visualgraph :
                                                    ((VisualGraph)vgoc)
                                                                                                  ),
                                                         vnsource))
        {
          if(RuleChecks.checkNodeRuleForAttachTarget(toplevelview.getRuleConfiguration(),
                                                   (vgoc instanceof DefaultVisualSubgraph ? 
                                                    ((DefaultVisualSubgraph)vgoc).visualgraph :
                                                    ((VisualGraph)vgoc)
                                                                                                  ),
                                                         vntarget))
          {
            // The exclusion list only filters the ports of reponse; the resident node's ports are
            // taken without exclusions.
            List vps=
              getSourceVisualPortCandidates(vnsource,
                (vnsource == reponse ? vextermination : null));

            if(vps.isEmpty())
            {
              return;
            }

            List vps_target=
              getTargetVisualPortCandidates(vntarget,
                (vntarget == reponse ? vextermination : null));
            
            if(vps_target.isEmpty())
            {
              return;
            }
            
            GraphModelFactory gmf=GraphModelFactory.newInstance();
            GraphViewFactory gvf=GraphViewFactory.newInstance();
            
            // The model edge and its visual edge are created first; default geometry and style are
            // applied when configured, and unsupported ones are ignored.
            Edge eref=gmf.newEdge(vnsource.getNode(),vntarget.getNode());
            
            VisualEdge veNew=gvf.newVisualEdge(eref,vnsource,vntarget);

            {
                if(toplevelview.getDefaultEdgeGeometry() != null)
                {
                    GeometryDescriptor gref=GeometryPool.get(toplevelview.getDefaultEdgeGeometry());
                    if(gref != null)
                    {
                        try
                        {
                            veNew.getComposite().applyGeometry(gref);
                        }
                        catch(GeometryNotSupportedException gse)
                        {
                        }
                    }
                }

                if(toplevelview.getDefaultEdgeStyle() != null)
                {
                    StyleDescriptor sref=StylePool.get(toplevelview.getDefaultEdgeStyle());
                    if(sref != null)
                    {
                        try
                        {
                            veNew.getComposite().applyStyle(sref);
                        }
                        catch(StyleNotApplicableException sae)
                        {
                        }
                    }
                }
            }
            
            if(vnsource.getParentContainer() == vntarget.getParentContainer())
            {   
              // The model edge is added before the visual edge. A GraphException from either step
              // ends the call.
              try
              {
                vgoc.getGraphObjectContainer().addEdge(eref);
                vgoc.addVisualEdge(veNew);

                veNew.getComposite().adjustGeometry();
                int MODE=VisualGraphViewInteractionConfiguration.
                  getNodeOverlayEdgeCreationNodeDisplacementMode();
                int amount=(int)Math.round(
                  VisualGraphViewInteractionConfiguration.
                  getNodeOverlayEdgeCreationNodeDisplacement(65536));

                // 2: shift the target horizontally, 3: vertically
                switch(MODE)
                {
                  // Shifts the target horizontally by the overlap width plus the configured
                  // amount, to the left if its centre lies left of the source's. Example: source
                  // 0..100, target 80..180 and amount 10 give an overlap of 20, a shift of 30 and
                  // a target at 110..210.
                  case 2:
                  {
                    Boundary rect2=vntarget.getBoundingBox();
                    Boundary rect1=vnsource.getBoundingBox();
                    Rectangle intersect=new Rectangle(rect1.left,rect1.top,rect1.getWidth(),rect1.getHeight()).
                      intersection(new Rectangle(rect2.left,rect2.top,rect2.getWidth(),rect2.getHeight()));
                    int va=0;
                    int ub=0;
                    {
                      int xav=intersect.width;
                      va=xav+amount;
                      if(rect2.getCenterX() < rect1.getCenterX())
                      {
                        va*=-1;
                      }
                    }
                  
                  vntarget.getComposite().setBoundingBox(rect2.left+va,rect2.right+va,
                                                         rect2.top+ub,rect2.bottom+ub);
                  break;
                  }
                  // Vertical counterpart: it shifts the target by the overlap height plus the
                  // amount, upward if its centre lies above the source's.
                  case 3:
                  {
                    Boundary rect2=vntarget.getBoundingBox();
                    Boundary rect1=vnsource.getBoundingBox();
                    Rectangle intersect=new Rectangle(rect1.left,rect1.top,rect1.getWidth(),rect1.getHeight()).
                      intersection(new Rectangle(rect2.left,rect2.top,rect2.getWidth(),rect2.getHeight()));

                    int va=0;
                    int ub=0;
                    {
                      int yav=intersect.height;
                      ub=yav+amount;
                      if(rect2.getCenterY() < rect1.getCenterY())
                      {
                        ub*=-1;
                      }
                    }
                  
                  vntarget.getComposite().setBoundingBox(rect2.left+va,rect2.right+va,
                                                         rect2.top+ub,rect2.bottom+ub);
                  break;
                  }
                  default:
                  {
                    break;
                  }
                }

                // After any shift, the source end moves to the candidate source port nearest the
                // edge's ending location. The target end then moves to the candidate target port
                // nearest its starting location.
                vgoc.specificPortReassignmentVisualEdgeSource(veNew,
                                             new VisualPortAssignmentPredicate.ShortestDistancePredicate(
                                                                    veNew.getComposite().getEndingLocation(),
                                                                    new HashSet(vps)));
              
                vgoc.specificPortReassignmentVisualEdgeTarget(veNew,
                                             new VisualPortAssignmentPredicate.ShortestDistancePredicate(
                                                                    veNew.getComposite().getStartingLocation(),
                                                                    new HashSet(vps_target)));

                // A subgraph container resizes its group box to fit the new edge and any shifted
                // node.
                if(vgoc instanceof VisualSubgraph)
                {
                  ((VisualSubgraph)vgoc).getCompositeGroup().
                    adjustBoundingBoxToContent();
                }
              }
              catch(GraphException ge)
              {
                return;
              }
            }
          }
        }
    }

  /**
   * Records, for each VisualNode whose graph lies in a subgraph, its position among that
   * subgraph's subgraph children sorted by x and by y.
   */
  private static final void computeSubgraphNodeIndices(
    Collection nodes,
    HashMap xindexmap,HashMap yindexmap)
  {
    for(Iterator i=nodes.iterator();i.hasNext();)
    {
      Object o=i.next();
      if(o instanceof VisualNode)
      {
        VisualNode vn=(VisualNode)o;
        DefaultVisualGraph vg=((DefaultVisualNode)vn).getVisualGraphInternal();
        if(vg != null)
        {
          if(vg.isInVisualSubgraph != null)
          {
            DefaultVisualSubgraph vsg=vg.isInVisualSubgraph;
            int xindex=getSubgraphChildIndex(vn,vsg,true);
            int yindex=getSubgraphChildIndex(vn,vsg,false);

            xindexmap.put(vn,new Integer(xindex));
            yindexmap.put(vn,new Integer(yindex));
          }
        }
      }
    }
  }
  
  /**
   * Sorts the VisualSubgraph children of vsg by x or by y and returns the index of object. It
   * returns -1 when vsg is null, when object is not a VisualSubgraph, or when object is not among
   * those children.
   */
  private static final int getSubgraphChildIndex(VisualNode object,VisualSubgraph vsg,boolean xorder)
  {
    if(vsg == null)
    {
      return(-1);
    }
    
    if(object instanceof VisualSubgraph)
    {
      ArrayList li=new ArrayList();
      for(Iterator i=vsg.getVisualNodes();i.hasNext();)
      {
        VisualNode vndef=(VisualNode)i.next();
        if(vndef instanceof VisualSubgraph)
        {
          li.add(vndef);
        }
      }

      if(xorder)
      {
        VisualOperations.xSortedVGOs(li);
      }
      else
      {
        VisualOperations.ySortedVGOs(li);
      }
      
      return(li.indexOf(object));
    }
    
    return(-1);
  }

/**
 * Preview counterpart of the overlay step in stopActionAt: it scores and scans with the live
 * highlights object and returns the node the scan reports.
 */
final VisualNode highlightNodeOverlays(
        VisualGraphView ref,
        VisualNode that,
        List check_edges,
        List check_miscellaneous,
        List vnlist_old,
        InteractionInfo info,
        int threshold_x,
        int threshold_y,
        int raw_x,
        int raw_y
        )
{
    
    InteractionNodeOverlay.scorForOverlayHighlight(
            ref,
            that,
            highlights,threshold_x,threshold_y,raw_x,raw_y);
    
    VisualNode result=
                    (VisualNode)InteractionNodeOverlay.scanForOverlayEdgeCreation(
                    ref,
                    that,
                    check_edges,
                    check_miscellaneous,
                    vnlist_old,
                    info,
                    highlights,
                    threshold_x,
                    threshold_y);
    
    return(result);
}

/**
 * Nodes queued in finishNodeMoves for re-splitting at the end of stopActionAt; dropped nodes are
 * taken out, and cleanup empties it.
 */
StableHashSet splitRequests;

/**
 * Nodes deselected at the end of stopActionAt; the set is replaced on each drag.
 */
HashSet wasDropped;

/**
 * Composite boxes of the entire selection at drag start, used when edge splits are applied.
 */
HashMap allpositions;
HashMap vsg2originalbbox;

/**
 * Edge coordinates at drag start, written back to the edges by resplit.
 */
HashMap edgepositions;

final HashMap coordsystems;

HashMap ve2connectioninfo;
/**
 * Composite boxes of the entire selection at drop time, before any node is rejected back.
 */
HashMap prerejectpositions;
/**
 * Node and edge to subgraph maps at drag start, compared against the current maps on drop.
 */
HashMap vn2vsg_original;
HashMap ve2vsg_original;

HashMap visualnode2cascadeVisualEdge;

/**
 * Reset to null by cleanup after each drop.
 */
VisualEdge vePendingSinglePositionSplitMaster=null;

HashMap xindexmap;
HashMap yindexmap;

/**
 * Nodes copied during a move. It may be null, and finishNodeMoves removes entries as it deletes or
 * settles them.
 */
List itemsCopiedOnMove;

List droppedVN;

/**
 * Selection-size hint read by helpers. Several methods zero it around calls and restore it
 * afterwards; cleanup resets it to 0.
 */
int deepest_size;
private int actionCode;
  
/**
 * Detach-on-move candidates of the current drag step, cleared in preActAt and filled in actAt when
 * mode bit 0x8000 is set.
 */
List pendingDetachOnMove=new ArrayList();
}
