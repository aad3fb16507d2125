/*
 * Decides whether a node in a graph view or a subgraph counts as loose. The decision uses the
 * node's connection info, the enclosing subgraph found for it and the list of nodes already
 * updated. The graph view test calls a node loose when no subgraph encloses it. The subgraph test
 * first runs edge insert highlighting over all edges and calls a node loose when a subgraph is
 * found.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Checks for loose objects during an interaction.
 */
final class InteractionLooseObjects implements Serializable {

  private InteractionLooseObjects() {
  }
  
  /** perform a lightweight search for an eventual loose object */
  static final boolean isLooseObjectVGV(VisualGraphView       visualgraphview,
                                        VisualNode            visualnode,
                                        VisualNodeConnectionInfo visualnodeconnectioninfo,
                                        ArrayList             update_nodes,
                                        ArrayList             update_edges,
                                        boolean               use_coordinates,
                                        int                   context_x,
                                        int                   context_y) {

    // A null connection info is accepted here and treated like zero connections; any connection
    // makes the node not loose.
    if ( visualnodeconnectioninfo != null && visualnodeconnectioninfo.countConnections > 0)
      return false;

    DefaultVisualGraphView defaultvisualgraphview;
    defaultvisualgraphview = (DefaultVisualGraphView) visualgraphview;

    // After a drop no subgraph search is made: the node is loose exactly when it is absent from
    // update_nodes.
    if (defaultvisualgraphview.interaction.postdrop) {
      return !update_nodes.contains(visualnode);
    } else {
      VisualSubgraph subgraph;
      // The context point is searched only when use_coordinates is set; otherwise null is passed
      // in place of a point.
      subgraph =  InteractionUtil.findVisualSubgraphRecursive(visualgraphview,
                                                      null,
                                                      visualnode,
                                                      null,
                                                      use_coordinates ? 
                                                      new int[]{context_x, context_y} : null);

      return ((subgraph == null) && (!update_nodes.contains(visualnode)));
    }
  }
  
  /**
   * Unlike isLooseObjectVGV, this method needs a non-null connection info, and the view must be a
   * DefaultVisualGraphView for the cast below.
   */
  static final boolean isLooseObjectVSG(VisualGraphView       visualgraphview,
                                        VisualNode            visualnode,
                                        VisualNodeConnectionInfo visualnodeconnectioninfo,
                                        ArrayList             update_nodes,
                                        ArrayList             update_edges,
                                        InteractionInfo       interactionInfo,
                                        boolean               use_coordinates,
                                        int                   context_x,
                                        int                   context_y) {
    /* a connected node is not loose */
    if (visualnodeconnectioninfo.countConnections > 0)
      return false;

    // Edge insert highlighting over every edge of the view runs before the test and receives the
    // same update lists that the final check reads.
    InteractionEdgeHighlighting.highlightEdgeInsertsInternal(
        null,
        (DefaultVisualGraphView) visualgraphview,
        null,
        InteractionEdgeHighlighting.createAllVisualEdgeList(visualgraphview),
        visualnode,
        null,
        update_nodes,
        update_edges,
        null,
        true,
        true,
        use_coordinates,
        interactionInfo,
        context_x,
        context_y);

    VisualSubgraph visualsubgraph; {
      visualsubgraph =  
        InteractionUtil.findVisualSubgraphRecursive(
                      visualgraphview, 
                      null, 
                      visualnode, 
                      null, 
                      use_coordinates ? new int[] {context_x, context_y} : null);

      // Here a node is loose only when an enclosing subgraph is found and the node is not in
      // update_nodes, the reverse of the subgraph condition in isLooseObjectVGV.
      return ((visualsubgraph != null) && (!update_nodes.contains(visualnode)));
    }
  }


}
