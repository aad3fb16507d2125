/*
 * Empty bodies for every BFSVisitor callback; the class is abstract, so a subclass overrides only
 * the callbacks it needs and inherits no-ops for the rest.
 */
package com.fensanix.graph.algorithm;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;

public abstract class BFSVisitorAdapter implements BFSVisitor {

  public void startGraph(Graph graph) {
    // empty
  }

  public void endGraph(Graph graph) {
    // empty
  }

  public void visitNode(Graph graph, Node node, Node parent, int depth) {
    // empty
  }

  public void visitEdge(Graph graph, Edge edge, boolean isFirst) {
    // empty
  }
  
}
