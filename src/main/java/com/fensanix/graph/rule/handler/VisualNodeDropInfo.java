/*
 * Carries the context of a node drop to VisualNodeDropHandler.nodeDrop: the top-level view, a
 * subgraph, the dropped nodes and the cursor position. All fields are final, but the nodes array
 * is kept as passed, not copied.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;

public class VisualNodeDropInfo {

  public final VisualGraphView toplevelview;

  public final VisualSubgraph visualsubgraph;

  public final VisualNode[] visualnodes;

  public final Coordinate cursorlocation;


  public VisualNodeDropInfo(
      final VisualGraphView toplevelview,
      final VisualSubgraph visualsubgraph,
      final VisualNode[] visualnodes,
      final Coordinate cursorlocation) {
    this.toplevelview = toplevelview;
    this.visualsubgraph = visualsubgraph;
    this.visualnodes = visualnodes;
    this.cursorlocation = cursorlocation;
  }
}
