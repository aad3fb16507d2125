/*
 * Input to VisualSubgraphRemoveHandler.subgraphRemove, with a private map from each visual node to
 * its former ID as a Long.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Map;

public class VisualSubgraphRemoveInfo {

  public VisualGraphView      toplevelview;

  public VisualSubgraph       visualsubgraph;

  public VisualNode[]         visualnodes;

  private final Map           visualNodeOldIDs;


  public VisualSubgraphRemoveInfo(
      final VisualGraphView toplevelview,
      final VisualSubgraph visualsubgraph,
      final VisualNode[] visualnodes,
      final Map visualNodeOldIDs) {
    this.toplevelview = toplevelview;
    this.visualsubgraph = visualsubgraph;
    this.visualnodes = visualnodes;
    this.visualNodeOldIDs = visualNodeOldIDs;
  }


  public final long getVisualNodeOldID(
      final VisualNode visualnode) {
    final Long oldID;
    // The map must be non-null and its values Long. This returns -1 when the node has no entry or
    // maps to null: with n1 mapped to 42L, n1 gives 42 and n2 gives -1, so a real ID of -1 looks
    // the same as a missing one.
    if ((oldID = (Long) visualNodeOldIDs.get(visualnode)) != null) {
      return oldID.longValue();
    }
    return -1;
  }
}
