/*
 * Callbacks from BFS: startGraph and endGraph bracket a run, visitNode reports node, parent and
 * depth, and visitEdge reports each scanned edge.
 */
package com.fensanix.graph.algorithm;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;

public interface BFSVisitor {
  
  void startGraph(Graph graph);
  
  void endGraph(Graph graph);
  
  void visitNode(Graph graph, Node node, Node parent, int depth);
  
  void visitEdge(Graph graph, Edge edge, boolean isFirst);
  
}
