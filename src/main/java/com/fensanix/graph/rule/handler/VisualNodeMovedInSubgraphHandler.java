package com.fensanix.graph.rule.handler;

/**
 * A visual node moved in subgraph handler.
 */
public interface VisualNodeMovedInSubgraphHandler {

  /**
   * Passes the handler a visual node moved in subgraph event.
   */
  public void nodeMovedInSubgraph(
      VisualNodeMovedInSubgraphInfo infos);

  /**
   * Allows the handler to control when to draw the visual node moved in subgraph
   * highlights.
   */
  public boolean showNodeMovedInSubgraphHighlight(
      VisualNodeMoveInSubgraphHighlightInfo infos);
}
