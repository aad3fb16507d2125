package com.fensanix.graph.model;

/**
 * An interface for a factory of edge info objects.
 */
public interface EdgeInfoGenerator {

  /**
   * This method generates a new edge info instance based on the given string id.
   * @param id an id of the edge info instance
   * @return a new instance of that edge type
   */
  public abstract EdgeInfo generateEdgeInfo(String id);
}
