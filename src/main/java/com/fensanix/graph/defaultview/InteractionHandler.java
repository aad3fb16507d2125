/*
 * Shared base for the drag handlers of a graph view and of a subgraph. It keeps the graph, the
 * view or subgraph, the interaction provider and settings, plus a static top-level view whose
 * interaction object holds the shared positions map, the node-to-cascade-edge map and the pending
 * detach list. startActionAt uses the deep selection to decide whether a SpacePartition over the
 * view's nodes is built for the action. Subclasses then call setupSelectionMap and the scan
 * methods. These take the deepest selection of the top-level view, drop children of selected
 * objects, ask the graph view handler to highlight overlays, and record nodes or edges that detach
 * when moved.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Constructing a handler with a graph view sets toplevelview, so such a handler must exist before
 * any handler runs a method that reads toplevelview.interaction.
 */
abstract class InteractionHandler
  implements CompositeInteractionHandler {

    static final boolean TRACE_METHODS_CALLS = false;
    static final boolean TRACE_CROSS_MOVES = false;
    static final boolean TRACE_EDGESPLITS = false;
    static final boolean TRACE_DETACHONMOVE = false;
    static final boolean TRACE_EDGESPLIT_REQUEST_PROCESSING = false;

    static final boolean TRACE_REJECTIONS = false;
  
    /**
     * Source of the current selection; the scans build a selection hierarchy only when it is a
     * CompositeView or a CompositeGroup.
     */
    InteractionProvider      interactionprovider;
      
    DefaultVisualGraph       visualgraph;
    /**
     * Each constructor passes null for one of visualgraphview and visualsubgraph, so a handler
     * serves either a view or a subgraph.
     */
    DefaultVisualGraphView   visualgraphview;
    DefaultVisualSubgraph    visualsubgraph;
    /**
     * Created only for graph view handlers; a subgraph handler copies the top-level handler's
     * instance in its startActionAt.
     */
    transient InteractionHighlights    highlights;
  
    /**
     * Domain objects of the current selection, filled by setupSelectionMap and set back to null by
     * the subgraph handler at the end of each act and stop call.
     */
    Collection               selectionmap;

    // interaction settings
    private InteractionSettings interactionSettings;
     
    /**
     * While true, the detach scans skip every node and the loose-object test only checks
     * membership in the update list; the subgraph handler's stopActionAt resets it to false.
     */
    boolean postdrop;
  
    /** The topmost visual graph view */
    static DefaultVisualGraphView  toplevelview;
  
    ArrayList                check_nodes;
    ArrayList                check_edges;
     
    /**
     * Created by both constructors, but the detach scans always receive the top-level handler's
     * map; the subgraph handler clears only its own map in stopActionAt.
     */
    final HashMap            positions;

    /** used as buffer for edge/node interaction */
    SpacePartition spacePartition;

    /**
     * Graph view variant: besides storing the fields, it creates the highlight collector and makes
     * this view the static top-level view.
     */
    InteractionHandler(DefaultVisualGraphView  visualgraphview, 
                       DefaultVisualGraph      visualgraph,
                       InteractionProvider     interactionprovider,
                       InteractionSettings     interactionSettings) {
      initFields(visualgraphview, null, visualgraph, interactionprovider, interactionSettings);

      positions   = new HashMap();
    }

    
    /**
     * Subgraph variant: highlights stay null and toplevelview is left as it is, so a graph view
     * handler must already have set it.
     */
    InteractionHandler(DefaultVisualSubgraph   visualsubgraph,
                       DefaultVisualGraph      visualgraph,
                       InteractionProvider     interactionprovider,
                       InteractionSettings     interactionSettings) {
      initFields(null, visualsubgraph, visualgraph, interactionprovider, interactionSettings);

      positions   = new HashMap();
    }

   
    private final void initFields(DefaultVisualGraphView   visualgraphview,
                                  DefaultVisualSubgraph    visualsubgraph, 
                                  DefaultVisualGraph       visualgraph,
                                  InteractionProvider      interactionprovider,
                                  InteractionSettings      interactionSettings) {
      this.visualgraphview  = visualgraphview;
      this.visualsubgraph   = visualsubgraph;
      this.visualgraph      = visualgraph;
      this.interactionprovider = interactionprovider;
      this.interactionSettings = interactionSettings;

      // Only a handler with a graph view owns highlights and publishes its view; because
      // toplevelview is static, a later graph view handler replaces it for every handler.
      if (visualgraphview != null) {
        highlights = new InteractionHighlights();
        toplevelview = visualgraphview;      
      }
    }
    
    public InteractionSettings getInteractionSettings() {
      return interactionSettings;
    }

    InteractionHighlights getInteractionHighlights() {
      return highlights;
    }
    
    /** scans the selected nodes for overlays and detaches
     * @param view Composite View containing interaction 
     * @param contextTransform Transform from Viewport to world
     * @param excluded_objects objects (subgraph or node) that are skipped
     *                         for overlay highlighting
     * @param interactionInfo Interaction information            
     * @param x X world coordinate
     * @param y Y world coordinate
     * @param rawx X screen coordinate
     * @param rawy Y screen coordinate*/
    final void scanSelectedNodes(CompositeView view,
        Transform2D contextTransform, HashSet excluded_objects, 
        InteractionInfo interactionInfo, int x, int y, int rawx, int rawy,
        boolean doOverlay, boolean doDetach) {

     CompositeHierarchy selhierarchy = null;

    // With any provider other than a CompositeView or CompositeGroup, selhierarchy stays null and
    // the whole scan below is skipped.
    if (interactionprovider instanceof CompositeView) {
      CompositeView compositeview;
      compositeview = (CompositeView) interactionprovider;
  
      selhierarchy = CompositeHierarchyUtilities.buildLeveledSelectionHierarchy(compositeview, 1, 1);
    } else if (interactionprovider instanceof CompositeGroup) {
      CompositeGroup compositegroup;
      compositegroup = (CompositeGroup) interactionprovider;
      selhierarchy = CompositeHierarchyUtilities.buildLeveledSelectionHierarchy(compositegroup, 1, 1);
    } 

    if (selhierarchy != null) {
        /* get all selected nodes and subgraphs */ 
        StableHashMap selmap = VisualOperations.computeDeepestSelection(toplevelview);

        InteractionUtil.eliminateChildren(selmap);

        // All three lists are sized to the selection and handed to highlightNodeOverlays;
        // update_objects starts out holding every selected object.
        ArrayList update_nodes = new ArrayList(selmap.size());
        ArrayList update_edges = new ArrayList(selmap.size());
        ArrayList update_objects = new ArrayList(selmap.size());

        
        // fill list of new allocated edges/nodes and edges
        update_objects.addAll(selmap.keySet());

        if (view != null) {
          // Overlays are highlighted only when a view is given, its mode 1024 is off and this is
          // the graph view handler. Subgraph handlers pass null for excluded_objects and rely on
          // this type check, because the set is read only inside it.
          if (!view.isModeEnabled(1024)) {
            if (doOverlay && (this instanceof InteractionHandlerVisualGraphView)) {
              Iterator temp = selmap.keySet().iterator();

              while (temp.hasNext()) {
                Object selitem = temp.next();

                if (selitem instanceof VisualNode) {  
                  VisualNode  topnode;
                  topnode = (VisualNode) selitem;                  
                  if (!excluded_objects.contains(topnode)) {
                    ((InteractionHandlerVisualGraphView) this)
                        .highlightNodeOverlays(toplevelview, topnode, update_nodes,
                        update_edges, update_objects, interactionInfo, x, y, rawx, rawy);
                  }
                } 
              }
            }
          }
        }

        // Detach scanning recomputes the selection and also removes non-movable objects, so only
        // movable top-level items are scanned.
        if (doDetach) {
          Iterator iter;

          StableHashMap selected_moves;

          selected_moves = VisualOperations.computeDeepestSelection(toplevelview);
          InteractionUtil.eliminateNonMovable(selected_moves);
          InteractionUtil.eliminateChildren(selected_moves);

          if (selected_moves.keySet().size() >= 1) {
            boolean foundnode = false;
            iter = selected_moves.keySet().iterator();

            while (iter.hasNext()) {
              Object interactionobject;

              interactionobject = iter.next();

              // Nodes are skipped entirely while postdrop is set.
              if (interactionobject instanceof VisualNode && !postdrop) {
                VisualNode selectednode;
                selectednode = (VisualNode) interactionobject;
                foundnode = true;

                VisualEdge   detachededge;                
                // The scan uses the top-level handler's positions map rather than this handler's
                // own, so every handler works against one shared record.
                detachededge = 
                  InteractionNodeDetach.scanNodeForDetach
                    (toplevelview,
                     selected_moves, 
                     toplevelview.interaction.positions,
                     visualgraphview, 
                     visualsubgraph, 
                     visualgraph, 
                     (VisualNode) interactionobject);

                // A found edge is stored per node in the top-level interaction; a null result
                // leaves any earlier entry for that node in place.
                if (detachededge != null) {
                  toplevelview.interaction.visualnode2cascadeVisualEdge.put(interactionobject, detachededge);
                }  
              }    
            }
          }                
        }
     }

  } /* end of InteractionHandler.scanSelectedNodes */


    /** Collects the selected nodes that detach during a move into the given list. */  
  final void scanSelectedNodesForDetachOnMove(List detachnodes,
          int xstart, int ystart, int xend, int yend) {
    List selected;
  
    selected = interactionprovider.getSelection(); 

    // This local set shadows the selectionmap field, which this method leaves untouched.
    Collection selectionmap = new HashSet(selected.size());

    Iterator iterator = selected.iterator();

    /* fill selection map */
    while (iterator.hasNext()) {
      BaseComposite basecomposite;
      // Every selected element is cast to BaseComposite; composites that are not subgraph, node or
      // edge composites contribute nothing.
      basecomposite = (BaseComposite) iterator.next();

      Object candidate = null;

      if (basecomposite instanceof VisualSubgraphComposite) {
        VisualSubgraphComposite visualsubgraphcomposite;
        visualsubgraphcomposite = (VisualSubgraphComposite) basecomposite;
        candidate = visualsubgraphcomposite.getVisualSubgraph();
      } else if (basecomposite instanceof VisualNodeComposite) {
        VisualNodeComposite visualnodecomposite; 
        visualnodecomposite = (VisualNodeComposite) basecomposite; 
        candidate = visualnodecomposite.getVisualNode();
      } else if (basecomposite instanceof VisualEdgeComposite) { 
        VisualEdgeComposite visualedgecomposite; 
        visualedgecomposite = (VisualEdgeComposite) basecomposite; 
        candidate = visualedgecomposite.getVisualEdge();
      }

      if (candidate != null)
        selectionmap.add(candidate);
    }
   
    StableHashMap selmap;

    selmap = VisualOperations.computeDeepestSelection(toplevelview);
    InteractionUtil.eliminateNonMovable(selmap);
    InteractionUtil.eliminateChildren(selmap);

    /* keep only the movable top level objects of the selection */
    selectionmap.retainAll(selmap.keySet());
    // After retainAll, only objects that the provider selects and that are also movable top-level
    // items of the deep selection remain; an empty result leaves detachnodes unchanged.
    if (selectionmap.size() > 0) {
      iterator = selectionmap.iterator();

      while (iterator.hasNext()) {
        Object interactionobject = iterator.next();

        if (!postdrop && interactionobject instanceof VisualNode) {
          VisualNode initialselectednode;
          boolean detach;

          initialselectednode = (VisualNode) interactionobject;

          boolean doexit = false;

          /* skip nodes contained in a selected subgraph */
          VisualGraphObjectContainer parent; 

          // The walk climbs through each enclosing node or subgraph until it reaches a parent that
          // is not a VisualNode, setting doexit if any enclosing subgraph's composite group is
          // selected. For example, with node N inside selected subgraph S1, which sits in
          // unselected S2, N is not tested.
          parent = InteractionUtil.getParent(initialselectednode); 

          VisualNode selectednode = initialselectednode;
          while (parent != null) {
            if (parent instanceof VisualSubgraph) { 
              VisualSubgraph subgraph; 
              subgraph = (VisualSubgraph) parent; 

              if (subgraph.getCompositeGroup().isSelected()) {
                doexit = true;
              }
            }
            if (!(parent instanceof VisualNode))
              break;
            selectednode = (VisualNode) parent;
            parent = InteractionUtil.getParent(selectednode);
          }

          // The detach test gets the originally selected node, not the outermost ancestor reached
          // by the walk, together with both world points of the drag.
          if (!doexit) {
            detach = InteractionNodeDetach.scanVisualNodeForDetachOnMove(toplevelview, 
                                                  selmap,
                                                  toplevelview.interaction.positions,
                                                  visualgraph,
                                                  initialselectednode,
                                                  xstart,
                                                  ystart,
                                                  xend,
                                                  yend);

            // Nodes are appended to the caller's list; nothing is removed from it here.
            if (detach == true)
              detachnodes.add(initialselectednode);
          }
        }    
      } 
    }
  }

    /** Highlights the overlays of the selected nodes during a
    drag and drop operation. */
  final void scanSelectedNodesForOverlayEdgeCreation(CompositeView view,
          HashSet excluded_objects,
          List newnodes, List detachedges, 
          List interactionobjects, 
          InteractionInfo interactionInfo, int x, int y, int rawx, int rawy) {

    /* get all selected nodes and subgraphs */ 
    StableHashMap selmap = 
      VisualOperations.computeDeepestSelection(toplevelview);

    InteractionUtil.eliminateChildren(selmap);

    // This is the same overlay pass as in scanSelectedNodes, but the mode check uses the top-level
    // view instead of the given view, and the results go into the caller's lists.
    if (this instanceof InteractionHandlerVisualGraphView) { 
      if (view != null) {
        if (!toplevelview.isModeEnabled(1024)) {
          Iterator temp = selmap.keySet().iterator();

          while (temp.hasNext()) {
            Object selitem = temp.next();

            if (selitem instanceof VisualNode) {  
              VisualNode  topnode;
              topnode = (VisualNode) selitem;                  
              if (!excluded_objects.contains(topnode)) {
                ((InteractionHandlerVisualGraphView) this)
                .highlightNodeOverlays(toplevelview, topnode, newnodes,
                detachedges, interactionobjects, interactionInfo, x, y, rawx, rawy);
              }
            } 
          }
        }
      }
    }
  }

  /** setup the selection map, used for quick selection checks */
  final void setupSelectionMap() {

    List selected;
    selected = interactionprovider.getSelection(); 
  
    // create selection map of objects for quick checks
    if (selected.size() < 16) {
      // Below 16 selected composites a list is used, whose linear contains stays cheap for few
      // entries; from 16 upward a HashSet is used. For example, 5 selections build an ArrayList
      // and 40 build a HashSet.
      selectionmap = new ArrayList(selected.size());
    } else {
      selectionmap = new HashSet(selected.size());
    }

    Iterator iterator = selected.iterator(); 
    while (iterator.hasNext()) {
      BaseComposite basecomposite; 
      basecomposite = (BaseComposite) iterator.next(); 
      Object candidate = null;

      if (basecomposite instanceof VisualSubgraphComposite) {
        VisualSubgraphComposite  visualsubgraphcomposite; 
        visualsubgraphcomposite = (VisualSubgraphComposite) basecomposite; 
        candidate = visualsubgraphcomposite.getVisualSubgraph();
      } else if (basecomposite instanceof VisualNodeComposite) {
        VisualNodeComposite      visualnodecomposite; 
        visualnodecomposite = (VisualNodeComposite) basecomposite; 
        candidate = visualnodecomposite.getVisualNode();
      } else if (basecomposite instanceof VisualEdgeComposite) {  
        VisualEdgeComposite      visualedgecomposite; 
        visualedgecomposite = (VisualEdgeComposite) basecomposite; 
        candidate = visualedgecomposite.getVisualEdge();
      }
      if (candidate != null) 
        selectionmap.add(candidate);
    }
  }

  // CompositeInteractionHandler methods
  public void startActionAt(CompositeView view,
                            CompositeGroup group, 
                            InteractionInfo interactionInfo) {

    // A group action discards any partition left from an earlier action and stops here.
    if (group != null) {
      // don't do spacePartition buffering for group
      spacePartition = null;
      return;
    }
    
    Collection visualObjects = VisualOperations.getDeepSelection(toplevelview);

    // The loop stops at the first edge, so numEdges ends as 0 or 1; it only tells whether the deep
    // selection holds any edge, and without one no partition is built.
    int numEdges = 0;
    Iterator edgeIterator = visualObjects.iterator();

    while (edgeIterator.hasNext()) {
      Object obj;        
      obj = edgeIterator.next();

      if (obj instanceof VisualEdge) {
        numEdges++;
        break;
      }
    }

    if (numEdges > 0) {
      // The partition covers every visual node of the top-level view, in the coordinate system of
      // the given view.
      spacePartition = new SpacePartition(
      view.getCoordinateSystem(),
      toplevelview.getVisualNodesCollection(),
      1,
      10,
      10);
    } else {
      spacePartition = null;
    }
  }
}
