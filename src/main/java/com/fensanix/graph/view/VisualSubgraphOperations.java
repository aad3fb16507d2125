/*
 * Static helpers for visual subgraphs; the class cannot be instantiated.
 */
package com.fensanix.graph.view;

import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;

public class VisualSubgraphOperations {
  private VisualSubgraphOperations() {}

  public static final VisualPort getVisualPortWrapper(
      VisualSubgraph visualSubgraph, VisualPort innerVisualPort) {
    Subgraph subgraph = visualSubgraph.getSubgraph();
    // Two lookups: the model subgraph finds the port that wraps the inner port's ID, and that
    // port's ID then selects the matching visual port.
    Port wrapperPort = subgraph.getPortByWrappedPortID(innerVisualPort.getID());
    return visualSubgraph.getVisualPortByID(wrapperPort.getID());
  }

}
