/*
 * Builds a minimum spanning forest the Kruskal way. It copies the nodes without edges and sorts
 * the original edges by ascending weight. It then adds each edge whose ends lie in different
 * UnionFind sets and merges those sets. Ends are matched to the copy by node ID, and each added
 * edge is created new by GraphModelFactory.
 */
package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.IndexMap;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.UnionFind;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class MinimumSpanningTree implements TransformAlgorithm {
  
  public Graph apply(final Graph graph) throws GraphException {
    if (graph == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    
    final Graph T;
    T = graph.deepCopyWithoutEdges();
    final Node[] nodes;
    nodes = T.getNodeArray();
    final Map nodeIndex;
    nodeIndex = IndexMap.buildMap(nodes);
    
    final LinkedList edges;
    edges = new LinkedList();
    Iterator iter = graph.getEdges();
    while (iter.hasNext()) {
      edges.add(iter.next());
    }
    Collections.sort(edges, new Comparator() {
      public int compare(final Object o1, final Object o2) {
        // Weight difference as comparator gives ascending order, so the cheapest edge is taken off
        // the front first.
        return ((Edge) o1).getWeight() - ((Edge) o2).getWeight();
      }
    });
    
    
    final UnionFind W;
    // UnionFind works on positions in the copy's node array, reached through nodeIndex after
    // mapping each original end to its copy by ID.
    W = new UnionFind(graph.getNodeCount());
    
    
    while (edges.size() > 0) {
      // take the remaining edge with the lowest weight
      final Edge e;
      e = (Edge) edges.removeFirst();
      final int s, t;
      s = W.find(((Integer) nodeIndex.get(
          T.getNodeByID(e.getSource().getID()))).intValue());
      t = W.find(((Integer) nodeIndex.get(
          T.getNodeByID(e.getTarget().getID()))).intValue());
      // Equal roots mean the edge would close a cycle, so it is dropped; e.g. once a-b and b-c are
      // added, a-c finds one root and is skipped.
      if (s != t) {
        W.union(s, t);
        Node sn;
        sn = nodes[((Integer) nodeIndex.get(T.getNodeByID(e.getSource().getID()))).intValue()];
        Node tn;
        tn = nodes[((Integer) nodeIndex.get(T.getNodeByID(e.getTarget().getID()))).intValue()];
        T.addEdge(GraphModelFactory.newInstance().newEdge(sn, tn));
      }
    }
    return T;
  }
}
