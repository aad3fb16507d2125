package com.fensanix.graph.algorithm;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Node;

import java.util.HashSet;

public class NodePath {
  
  private Node[] nodes;
  private Edge[] pathEdges;
  private HashSet interiorNodes;
  
  /**
   * nodes needs at least two entries, the first and last being the ends. With one entry the
   * capacity is -1 and HashSet throws IllegalArgumentException.
   */
  public NodePath(Node[] nodes, Edge[] edges) {
    this.nodes = nodes;
    pathEdges = edges;
    interiorNodes = new HashSet(nodes.length - 2);
    for (int i0 = 1, N = nodes.length - 1; i0 < N; ++i0) {
      interiorNodes.add(nodes[i0]);
    }
  }

  /**
   * Returns the number of edges of this path.
   */
  public int getLength() {
    // Two equal nodes stand for an empty path at one node. Otherwise the length is nodes minus
    // one, e.g. [a,b,c] gives 2.
    if (nodes.length == 2 && nodes[0] == nodes[1]) {
      return 0;
    }
    return nodes.length - 1;
  }
  
  /**
   * Returns the weight of this path. The weight is determined by 
   * adding all edge weights of the path.
   */
  public int getWeight() {
    int weight = 0;
    // A path built without an edge array weighs 0.
    if (pathEdges == null) {
      return weight;
    }
    for (int i = 0; i < pathEdges.length; ++i) {
      weight += (pathEdges[i].getWeight());
    }
    return weight;
  }
  
  /**
   * Returns the startNode of this path.
   */
  public Node getStartNode() {
    return nodes[0];
  }
  
  /**
   * Returns the last node of this path.
   */
  public Node getStopNode() {
    return nodes[nodes.length - 1];
  }
  
  /**
   * Returns the Nodes of this path.
   */
  public Node[] getPath() {
    // The internal array; it is not copied.
    return nodes;
  }
  
  /**
   * Returns the Edges of this path.
   */
  public Edge[] getPathEdges() {
    return pathEdges;
  }

  /**
   * Returns true if the first and last nodes are equal.
   */
  public boolean isLoop() {
    if (nodes[0] == nodes[nodes.length - 1]) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns true if the start or stop node of the given path is an
   * interior node of this path.
   */
  public boolean overlaps(NodePath path) {
    // Only the other path's end nodes are checked, against this path's nodes other than its ends.
    Node[] pnodes = path.nodes;
    if (interiorNodes.contains(pnodes[0])
      || interiorNodes.contains(pnodes[pnodes.length - 1])) {
      return true;
    }
    return false;
  }
  
  public boolean concatenatesToLoop(NodePath path) {
    Node[] pnodes = path.nodes;
    // True when path ends where this path starts.
    if (nodes[0] == pnodes[pnodes.length - 1]) {
      return true;
    }
    return false;
  }
  
  /**
   * Appends the given path to this path. 
   * No check is performed.
   * @param path
   * @return
   */
  public final NodePath concatenate(NodePath path) {
    Node[] pn = path.nodes;
    Edge[] pe = path.pathEdges;
    
    final Node[] nn;
    // The last node of this path is taken to be the first of path and is kept once: [a,b] with
    // [b,c,d] gives [a,b,c,d], from 2+3-1 nodes.
    nn = new Node[this.nodes.length + pn.length - 1];
    final Edge[] ne;
    // Unlike getWeight, this requires both edge arrays to be non-null.
    ne = new Edge[this.pathEdges.length + pe.length];
        
    System.arraycopy(this.nodes, 0, nn, 0, this.nodes.length - 1);
    System.arraycopy(pn, 0, nn, this.nodes.length - 1, pn.length);
    System.arraycopy(this.pathEdges, 0, ne, 0, this.pathEdges.length);
    System.arraycopy(pe, 0, ne, this.pathEdges.length, pe.length);
    return new NodePath(nn, ne);
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer(64);
    sb.append("NodePath");
    sb.append(" loop=");
    sb.append(isLoop() ? "t" : "f");
    sb.append(" weight=");
    sb.append(getWeight());
    sb.append(" [");
    for (int i = 0; i < nodes.length; ++i) {
      if (i != 0) {
        sb.append(",");
      }
      sb.append(nodes[i].getID());
      sb.append("(");
      sb.append(nodes[i].getLabel());
      sb.append(")");
    }
    sb.append("]");
    return sb.toString();
  }
  
  
}
