/*
 * Argument for VisualNodeDropHandler.showGroupDropHighlight: view, subgraph and nodes, with no
 * cursor location. Unlike VisualNodeDropInfo, its fields are public and not final, so a receiver
 * can reassign them.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

public class VisualNodeGroupDropHighlightInfo {

  public VisualGraphView toplevelview;

  public VisualSubgraph visualsubgraph;

  public VisualNode[] visualnodes;


  public VisualNodeGroupDropHighlightInfo(
      final VisualGraphView toplevelview,
      final VisualSubgraph visualsubgraph,
      final VisualNode[] visualnodes) {
    this.toplevelview = toplevelview;
    this.visualsubgraph = visualsubgraph;
    this.visualnodes = visualnodes;
  }
}
