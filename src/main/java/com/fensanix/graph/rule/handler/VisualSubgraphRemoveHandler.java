package com.fensanix.graph.rule.handler;

import com.fensanix.graph.model.GraphException;

/**
 * Receives subgraph removals; implementations may signal failure with GraphException.
 */
public interface VisualSubgraphRemoveHandler {

  /**
   * Passes the handler to react to visual subgraph removal.
   */
  public void subgraphRemove(
      VisualSubgraphRemoveInfo infos) throws GraphException;
}
