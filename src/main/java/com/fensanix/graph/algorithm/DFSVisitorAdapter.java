/*
 * Empty implementation of each DFSVisitor callback. Unlike BFSVisitorAdapter it is concrete, so it
 * can be passed directly when only the traversal's own results are wanted. BiconnectedDFS does
 * this to build a spanning forest and read its roots. Subclasses override just the callbacks they
 * need.
 */
package com.fensanix.graph.algorithm;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;

public class DFSVisitorAdapter implements DFSVisitor {

  public void startGraph(Graph graph) {
    // empty
  }

  public void endGraph(Graph graph) {
    // empty
  }

  public void startNode(Graph graph, Node node, Node parent) {
    // empty
  }

  public void endNode(Graph graph, Node node, Node parent) {
    // empty
  }

  public void beforeRecursion(Graph graph, Edge edge, Node target) {
    // empty
  }

  public void afterRecursion(Graph graph, Edge edge, Node target) {
    // empty
  }

  public void backEdge(Graph graph, Edge edge) {
    // empty
  }

  public void usedAdjacentNodeEncountered(Graph graph, Edge edge, 
      Node adjacentNode) {
    // empty
  }

  public void startDFSTree(Graph graph, Node node) {
    // empty
  }

}
