/*
 * Computes hop-count shortest distances between all ordered node pairs with the Floyd–Warshall
 * scheme. The result is one row-major n*n int array where entry j*n+k is the distance from node j
 * to node k, and -1 means there is no path. Any nonzero adjacency entry counts as one hop, so edge
 * weights play no part.
 */
package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;

public class AllPairsShortestPath {

  public int[] apply(final Graph graph) throws GraphException {
    if (graph == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    final int n;
    n = graph.getNodeCount();
    final int[] adjacency;
    adjacency = graph.buildAdjacencyMatrix();
    final int[] dij;
    dij = new int[adjacency.length];    
    for (int i0 = 0, j0, d; i0 < n; ++i0) {
      for (j0 = 0; j0 < n; ++j0) {
        d = adjacency[i0 * n + j0];
        // this is like the matrix is initialized to 'infinity'
        dij[i0 * n + j0] = d == 0 ? Integer.MAX_VALUE : 1;
      }
      // A node's distance to itself is 0, even if it has a self-loop entry, which also lets the j
      // == i case be skipped below.
      dij[i0 * n + i0] = 0;  
    }    
    for (int i = 0, j, k; i < n; ++i) {
      for (j = 0; j < n; ++j) {
        // Skips only a zero j-to-i distance (j == i), where relaxing changes nothing; MAX_VALUE
        // passes here and is filtered by the next test.
        if (dij[j * n + i] > 0) {
          for (k = 0; k < n; ++k) {
            // Both MAX_VALUE tests run before the sum, so infinity is never added and cannot wrap
            // negative; e.g. for the path 0-1-2 with i=1, 1+1=2 < MAX_VALUE sets dij[0*3+2] to 2.
            if (dij[j * n + i] != Integer.MAX_VALUE 
                && dij[i * n + k] != Integer.MAX_VALUE
                && dij[j * n + i] + dij[i * n + k] < dij[j * n + k]) {
              dij[j * n + k] = dij[j * n + i] + dij[i * n + k];
            }
          }
        }
      }
    }    
    // unreachable pairs ('infinity') become -1
    for (int i1 = 0, j1; i1 < n; ++i1) {
      for (j1 = 0; j1 < n; ++j1) {
        if (dij[i1 * n + j1] == Integer.MAX_VALUE) {
          dij[i1 * n + j1] = -1;
        }
      }
    }   
    return dij;
  }
  
}
