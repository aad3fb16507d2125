/*
 * Runs a breadth-first search over a graph's node array and reports each node and scanned edge to
 * a BFSVisitor. The shorter apply overloads lead into the four-argument form. That form indexes
 * the nodes and resets the per-node visited flags, parents and depths. It then calls searchFrom
 * for the start node and, when searchAllComponents is set, for each still unvisited node until all
 * are reached. All this state lives in fields that each apply call overwrites.
 */
package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.IndexMap;
import com.fensanix.generic.util.LinkedListInt;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphModifiedException;
import com.fensanix.graph.model.Node;

import java.util.List;
import java.util.Map;

public class BFS {

  private ArrayListInt visited;
  private ArrayListInt parents;
  private ArrayListInt depths;
  private LinkedListInt queue;
  private int visitedCount;
  private Node[] nodeArray;
  private Map nodeIndex;
  
  public void apply(Graph graph, BFSVisitor visitor) throws GraphException {
    apply(graph, visitor, true);
  }
  
  public void apply(Graph graph, BFSVisitor visitor, Node start) 
    throws GraphException {
    apply(graph, visitor, start, true);
  }
  
  public void apply(Graph graph, BFSVisitor visitor, 
      boolean searchAllComponents) throws GraphException {
    // With no nodes there is no start node, so the visitor gets no calls at all, not even
    // startGraph or endGraph.
    if (graph.getNodeCount() > 0) {
      apply(graph, visitor, graph.getNodeArray()[0], searchAllComponents);
    }
  }
  
  public void apply(Graph graph, BFSVisitor visitor, Node start, 
      boolean searchAllComponents) throws GraphException {
    nodeArray = graph.getNodeArray();
    nodeIndex = IndexMap.buildMap(nodeArray);
    final int N = graph.getNodeCount();
    // Per-node state indexed like nodeArray: visited is 0 or 1, and parent index and depth stay -1
    // until the node is reached.
    visited = new ArrayListInt(N, 0);
    parents = new ArrayListInt(N, -1);
    depths = new ArrayListInt(N, -1);
    visitedCount = 0;
    // start must be a node of this graph so that the index lookup finds it.
    int startIndex = ((Integer) nodeIndex.get(start)).intValue();
    visitor.startGraph(graph);
    searchFrom(graph, visitor, startIndex);
    if (searchAllComponents) {
      // Each pass rescans from index 0 for the first unvisited node and searches its whole
      // component; visitedCount grows every pass, so the loop ends once every node is reached.
      while (visitedCount < N) {
        for (int i = 0; i < N; ++i) {
          if (visited.get(i) == 0) {
            searchFrom(graph, visitor, i);
            break;
          }
        }
      }
    }
    visitor.endGraph(graph);
  }
  
  private void searchFrom(Graph graph, BFSVisitor visitor,
      int startIndex) throws GraphException {
    // Version snapshot: if the graph changes during the traversal, GraphModifiedException is
    // thrown, checked before each node visit and each edge.
    final int initialVersionID = graph.getVersionID();
    queue = new LinkedListInt();
    int currentIndex;
    if (graph.getNodeCount() > 0) {
      int parentIndex;
      Node node;
      // The start node is its own parent; this self-reference is how a root is recognised when
      // dequeued and reported with a null parent.
      parents.set(startIndex, startIndex);
      visited.set(startIndex, 1);
      ++visitedCount;
      depths.set(startIndex, 0);
      queue.add(startIndex);
      while (queue.size() > 0) {
        currentIndex = queue.removeFirst();
        node = nodeArray[currentIndex];
        parentIndex = parents.get(currentIndex);
        Node parent =  currentIndex == parentIndex 
        	? null : nodeArray[parentIndex];
        if (initialVersionID != graph.getVersionID()) {
          throw new GraphModifiedException();
        }
	visitor.visitNode(graph, node, parent, depths.get(currentIndex));
        for (Edge edge : (List<Edge>) nodeArray[currentIndex].getAdjacentEdges()) {
          if (initialVersionID != graph.getVersionID()) {
            throw new GraphModifiedException();
          }
          // Directed graphs follow an edge to its target; undirected ones take the end opposite
          // the current node.
          int adjIndex = ((Integer) nodeIndex.get(graph.isDirected() ? edge.getTarget()
              : edge.getOpposite(node))).intValue();
	  // isFirst is true exactly when this edge reaches a not yet visited node, i.e. when it
	  // becomes a BFS tree edge.
	  visitor.visitEdge(graph, edge, visited.get(adjIndex) == 0);      
          if (visited.get(adjIndex) == 0) {
            parents.set(adjIndex, currentIndex);
            visited.set(adjIndex, 1);
            ++visitedCount;
            // Each depth is one more than the depth of the node it was reached from, giving the
            // hop count from this component's start.
            depths.set(adjIndex, depths.get(currentIndex) + 1);
            queue.add(adjIndex);
          }
        }
      }
    }
  }
  
}
