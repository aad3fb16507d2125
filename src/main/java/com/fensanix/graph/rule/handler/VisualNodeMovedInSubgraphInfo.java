package com.fensanix.graph.rule.handler;

import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;

/**
 * A visual node moved in subgraph info.
 */
public class VisualNodeMovedInSubgraphInfo {

  /** The current graphview. */
  public final VisualGraphView toplevelview;

  /** The current subgraph the node is now in. */
  public final VisualSubgraph  visualsubgraph;

  /** The nodes which have moved within the subgraph. */
  public final VisualNode[]    visualnodes;

  /** The new cursor location of the visual node. */
  public final Coordinate      cursorlocation;


  /**
   * Stores every argument as given, without null checks. The nodes array is held by reference, so
   * a caller changing it after construction changes what handlers see.
   */
  public VisualNodeMovedInSubgraphInfo(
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
