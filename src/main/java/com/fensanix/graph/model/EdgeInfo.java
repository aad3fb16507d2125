package com.fensanix.graph.model;

/**
 * an interface which defines the necessary methods of an edge info
 */
public interface EdgeInfo {

  /**
   * Returns a deep copy of this edge info object for the given edge.
   * 
   * @param e
   *            an edge
   * @return a deep copy of this edge info object
   */
  public EdgeInfo deepCopy(Edge e);
}
