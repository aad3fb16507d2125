package com.fensanix.graph.layout.tree;

import com.fensanix.graph.layout.LayoutableEdge;

/**
 * Edge object to put informations on an edge between to nodes.
 */
class TreeEdge {

  /**
   * Filled by TreeGraph.addEdge; null in any slot no accepted edge has taken.
   */
  LayoutableEdge laEdge;

}
