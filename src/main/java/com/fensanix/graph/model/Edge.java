package com.fensanix.graph.model;

import com.fensanix.graph.event.EdgeListener;

/**
 * This interface is the basic edge interface for all graph objects in the
 * business layer. It defines source and target nodes.
 */
public interface Edge extends GraphObject {
  public void addEdgeListener(EdgeListener listener);
  
  public void removeEdgeListener(EdgeListener listener);
  
  /**
   * This method returns a new edge instance which is not part of a graph.
   * 
   * @param source
   *            the source node
   * @param target
   *            the target node
   * @return an instance of an edge implementation
   */
  public Edge createIsolatedCopy(Node source, Node target);

  public int getWeight();
  
  public void setWeight(int weight);
  
  public void setID(long id);

  public Node getSource();

  /**
   * DirectedMultiEdgeList hashes on source and target IDs. Change the source, target or direction
   * of an edge only while it is not stored in such a list, or it can no longer be found there.
   */
  public void setSourceInternal(Node source);

  /**
   * sets a new target node for this edge in the graph
   * 
   * @param target
   *            the new target
   */
  public void setTargetInternal(Node target);

  public Node getTarget();

  public EdgeInfo getEdgeInfo();

  /**
   * sets a new edge info for this edge
   * 
   * @param ei
   *            the new edge info
   */
  public void setEdgeInfo(EdgeInfo ei);

  /**
   * turns the source and target nodes in an edge object
   */
  public void invert();

  /**
   * Creates a deep copy of this edge with the given source and target nodes.
   * 
   * @param source
   *            the source node of the copy
   * @param target
   *            the target node of the copy
   * @return an edge with the given source and target nodes
   */
  public Edge deepCopy(Node source, Node target);

  public Node getOpposite(Node n);
}
