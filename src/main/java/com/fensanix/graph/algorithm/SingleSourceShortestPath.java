package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.IndexMap;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Finds the shortest path from a single source to all other nodes in the graph.  
 * </p>
 * <p>
 * The distances of the direct neighbours of the source node are initialized
 * with the weights of the connecting edges.
 * In each round the unsettled node minNode_i with the shortest distance from
 * the source is settled, and the distance of every unsettled node adjacent
 * to minNode_i is lowered to the distance of minNode_i plus the weight of the
 * connecting edge, if that sum is smaller. 
 * This is repeated until all nodes in the graph have been processed.
 * </p> 
 * <p><b>Directed graphs</b>:<br>
 * Only edges leading away from a node are followed.
 * </p>  
 */
public class SingleSourceShortestPath
{
   /**
    * Calculates the shortest distance from the source node to all other 
    * nodes in the graph.
    * 
    * @param graph the graph holding the source node which must be an instance
    * of {@link Graph Graph}.
    * @param source the source node.
    * 
    * @throws InvalidArgumentException for invalid arguments.
    * 
    * @return int[] shortest distance
    * from the source node to all other nodes. if the distance from
    * source to target node equals <code>Integer.MAX_VALUE</code>, the 
    * distance is set to -1.
    * @throws GraphException
    */
   public int[] apply(Graph graph, Node source) throws GraphException {
      if (graph == null)
         throw new InvalidArgumentException("Argument may not be null.");
      if (source == null)
         throw new InvalidArgumentException("Argument may not be null.");
      // get node index array mapping indices to nodes.
      Node[] nodes;
      // distances is indexed through indices, so it must line up with nodes; the selection loop
      // reads distances[j] for nodes[j].
      Map    indices   = IndexMap.buildMap(nodes=graph.getNodeArray());
      // get number of nodes in graph.
      int    nodeCount = graph.getNodeCount();
      // Source is settled from the start, so it is never chosen as minNode and keeps distance 0.
      Set    settled   = new HashSet(); // contains Node elements.
      settled.add(source);
      // initialize distance vector for the source node with max value (infinite).
      int[] distances = new int[nodeCount];
      // set distances to max.
      for (int i = 0; i < nodeCount; i++)
         distances[i] = Integer.MAX_VALUE;

      Edge tmp;
      Node src, trg;
      // init distance to/from those adjacent edges.
      Iterator it  = source.getAdjacentEdges().iterator();
      // Seeds direct neighbours with their edge weight; with parallel edges the lightest one
      // wins. In undirected graphs source's own slot may be written here, and it is reset to 0
      // after the loop.
      while (it.hasNext()) {
         tmp = (Edge)it.next();
         // Directed: only the target side of an outgoing edge is reachable.
         if (graph.isDirected()) {
            src = tmp.getTarget();
            distances[((Integer)indices.get(src)).intValue()] = Math.min(
                  distances[((Integer)indices.get(src)).intValue()], tmp.getWeight());
            continue;
         }
         src = tmp.getSource();
         trg = tmp.getTarget();
         distances[((Integer)indices.get(src)).intValue()] = Math.min(
               distances[((Integer)indices.get(src)).intValue()], tmp.getWeight());
         distances[((Integer)indices.get(trg)).intValue()] = Math.min(
               distances[((Integer)indices.get(trg)).intValue()], tmp.getWeight());
      }
      // init distance to source.
      distances[((Integer)indices.get(source)).intValue()] = 0;

      // node to be settled in the next round.
      Node minNode = null;
      int  dist    = 0;

      // nodeCount - 1 rounds, one per node other than source.
      for(int i=1; i<nodeCount; i++){
         // locate the minimum distance vertex from all available vertices/distances.
         dist = Integer.MAX_VALUE;
         for (int j = 0; j < nodeCount; j++) {
            if (settled.contains(nodes[j])) continue;
            // Strict < takes the first unsettled node in array order on ties; MAX_VALUE entries
            // never qualify.
            if (distances[j]<dist) {
               dist    = distances[j];
               minNode = nodes[j];
            }
         }
         // no node found with non-max distance.
         if (minNode==null) continue;
         // now we settle the node.
         settled.add(minNode);
         // edge weights from minNode to its neighbours.
         int[] tmpPred = new int[nodeCount];
         // initialize weight vector for adjacent nodes to max (infinite).
         for (int k = 0; k < tmpPred.length; k++)
            tmpPred[k] = Integer.MAX_VALUE;
         // iterate over adjacent edges.
         it  = minNode.getAdjacentEdges().iterator();
         // tmpPred[k] is the weight of the edge from minNode to nodes[k], MAX_VALUE if none; it is
         // rebuilt each round.
         while (it.hasNext()) {
            tmp = (Edge)it.next();
            if (graph.isDirected()) {
               src = tmp.getTarget();
               tmpPred[((Integer)indices.get(src)).intValue()] = Math.min(
                     tmpPred[((Integer)indices.get(src)).intValue()], tmp.getWeight());
               continue;
            }
            src = tmp.getSource();
            trg = tmp.getTarget();
            tmpPred[((Integer)indices.get(src)).intValue()] = Math.min(
                  tmpPred[((Integer)indices.get(src)).intValue()], tmp.getWeight());
            tmpPred[((Integer)indices.get(trg)).intValue()] = Math.min(
                  tmpPred[((Integer)indices.get(trg)).intValue()], tmp.getWeight());
         }// end while
         // relax the distances of the unsettled nodes via minNode.
         for(int k=0; k<nodeCount; k++){
            // discover all nodes that are not settled yet.
            if(!settled.contains(nodes[k])){
               // minNode must be reachable from source.
               if(distances[((Integer)indices.get(minNode)).intValue()]==Integer.MAX_VALUE)continue;
               // discover only nodes with an edge from minNode.
               if (tmpPred[k] != Integer.MAX_VALUE) {
                  // if source->minNode+weight(k) < source->k -> lower distance of k.
                  if (distances[((Integer)indices.get(minNode)).intValue()]+
                      tmpPred[k]<distances[k]) {
                      // For example, minNode at 4, edge weight 3 and k at 9: k drops to 7, while a
                      // tie leaves k unchanged. The reachability check above keeps MAX_VALUE plus
                      // a weight from wrapping to a negative sum.
                      distances[k] = distances[((Integer)indices.get(minNode)).intValue()]+
                                     tmpPred[k];
                  }
               }
            } // settled
         } // all nodes k
      } // gen nodes
      // mark unreachable nodes with -1.
      for(int i=0; i<distances.length; i++)
         if(distances[i]==Integer.MAX_VALUE)
            distances[i] = -1;
      // Indexed in the order of graph.getNodeArray(); source is 0 and unreachable nodes are -1.
      return distances;
   }
   
   /**
    * Calculates the shortest path from the source node to all other
    * nodes in the graph and returns a map of paths to all reachable nodes.
    * <p>
    * The value to a key of type {@link Node Node} in that map is a
    * <code>NodePath[]</code> vector holding the shortest paths from the 
    * source node to the key node.
    * 
    * @param graph the graph holding the source node.
    * @param source the source node.
    * 
    * @throws InvalidArgumentException for invalid arguments.
    * 
    * @return Map
    * shortest paths (key of type Node, the target, value the shortest
    * paths from the source node to the target).
    * @throws GraphException
    */
   public Map generatePathMap(Graph graph, Node source) throws GraphException {
      if (graph == null)
         throw new InvalidArgumentException("Argument may not be null.");
      if (source == null)
         throw new InvalidArgumentException("Argument may not be null.");
      // get node index array mapping indices to nodes.
      Node[] nodes;
      // The source entry starts as {source, source} with no edges, and source is settled before
      // any round.
      Map    indices   = IndexMap.buildMap(nodes=graph.getNodeArray());
      // get number of nodes in graph.
      int    nodeCount = graph.getNodeCount();
      // initialize distance vector for the source node with max 
      // value (infinite).
      int[] distances = new int[nodeCount];
      // initialize path map.
      Map paths = new HashMap(nodeCount);
      // set distances to max.
      for (int i = 0; i < nodeCount; i++)
         distances[i] = Integer.MAX_VALUE;

      Set settled = new HashSet(); // contains Node elements.
      settled.add(source);
      
      Node trg, src;
      Edge tmp;
      // init paths to adjacent edges.
      Iterator it  = source.getAdjacentEdges().iterator();
      while (it.hasNext()) {
         tmp = (Edge)it.next();
         // Directed: each outgoing edge seeds its target with a one-edge path and the edge weight;
         // of several parallel edges the lightest wins.
         if (graph.isDirected()) {
            
            trg = tmp.getTarget();
            if (tmp.getWeight() > distances[((Integer)indices.get(trg)).intValue()])
               continue;
            paths.put(trg,new NodePath[]{new NodePath(new Node[]{source,trg},
                                       new Edge[]{tmp})});
            distances[((Integer)indices.get(trg)).intValue()] = tmp.getWeight();
            continue;
         }
         src = tmp.getSource();
         trg = tmp.getTarget();
         if (tmp.getWeight() <= distances[((Integer)indices.get(src)).intValue()]) {
            paths.put(src,new NodePath[]{new NodePath(new Node[]{source,src},
                       new Edge[]{tmp})});
            distances[((Integer)indices.get(src)).intValue()] = tmp.getWeight();
         }
         if (tmp.getWeight() <= distances[((Integer)indices.get(trg)).intValue()]) {
            paths.put(trg,new NodePath[]{new NodePath(new Node[]{source,trg},
                       new Edge[]{tmp})});
            distances[((Integer)indices.get(trg)).intValue()] = tmp.getWeight();
         }
      }
      // init distance to source.
      distances[((Integer)indices.get(source)).intValue()] = 0;
      // path from source to source is 0/empty.
      paths.put(source,new NodePath[]{
                new NodePath(new Node[]{source,source},null)});

      // node to be settled in the next round.
      Node minNode = null;
      int  dist    = 0;

      // Same rounds as apply, but each relaxation also rebuilds the stored paths.
      for(int i=1; i<nodeCount; i++){
         // locate the minimum distance vertex from all available vertices/distances.
         dist = Integer.MAX_VALUE;
         for (int j = 0; j < nodeCount; j++) {
            if (settled.contains(nodes[j]))
               continue;
            if(distances[j]<dist){
               dist = distances[j];
               minNode = nodes[j];
            }
         }
         // no node found with non-max distance.
         if(minNode==null) continue;
         // now we settle the node.
         settled.add(minNode);
         // initialize map of paths from minNode to the direct neighbors
         // that have an edge.
         Map pathMinNode = new HashMap(nodeCount);
         // initialize weight vector for adjacent nodes to max (infinite).
         int[] tmpPred = new int[nodeCount];
         for (int k = 0; k < tmpPred.length; k++)
            tmpPred[k] = Integer.MAX_VALUE;
         // iterate over adjacent edges.
         it  = minNode.getAdjacentEdges().iterator();
         // pathMinNode holds one single-edge path per neighbour and tmpPred holds its weight, so
         // the two stay in step.
         while (it.hasNext()) {
            tmp = (Edge)it.next();
            if (graph.isDirected()) {
               trg = tmp.getTarget();
               // of several parallel edges the lightest is kept.
               if (tmp.getWeight() > tmpPred[((Integer)indices.get(trg)).intValue()])
                  continue;
               pathMinNode.put(trg, new NodePath[]{new NodePath(
                     new Node[]{minNode,trg},new Edge[]{tmp})});
               tmpPred[((Integer)indices.get(trg)).intValue()] = tmp.getWeight();
               continue;
            }
            src = tmp.getSource();
            trg = tmp.getTarget();
            if (tmp.getWeight() <= tmpPred[((Integer)indices.get(src)).intValue()]) {
               pathMinNode.put(src, new NodePath[]{new NodePath(new Node[]{minNode,src},
                                                   new Edge[]{tmp})});
               tmpPred[((Integer)indices.get(src)).intValue()] = tmp.getWeight();
            }
            if (tmp.getWeight() <= tmpPred[((Integer)indices.get(trg)).intValue()]) {
               pathMinNode.put(trg, new NodePath[]{new NodePath(new Node[]{minNode,trg},
                                                   new Edge[]{tmp})});
               tmpPred[((Integer)indices.get(trg)).intValue()] = tmp.getWeight();
            }
         }
         // now we need to calculate for all unsettled nodes the 
         // distance from source to minNode + the distance
         // from minNode to them.
         for(int k=0; k<nodeCount; k++){
            // discover all nodes that are not settled yet.
            if (!settled.contains(nodes[k])) {
               // discover only nodes with an edge from minNode.
               if (tmpPred[k] != Integer.MAX_VALUE) {
                  // Relaxation runs only for unsettled neighbours of a reachable minNode, because
                  // MAX_VALUE plus a weight would wrap negative.
                  int minIndex = ((Integer)indices.get(minNode)).intValue();
                  // discover only distance(source,min)<inf.
                  if (distances[minIndex] != Integer.MAX_VALUE) {
                     // minnode - k.
                     if (distances[minIndex] + tmpPred[k] < distances[k]) {
                        // Every stored path to minNode is extended, so a strictly shorter distance
                        // leaves k with one path per shortest path to minNode.
                        NodePath[] p1s = (NodePath[])paths.get(minNode);
                        NodePath[] p3s = new NodePath[p1s.length];
                        for (int m = 0; m < p1s.length; m++) {
                           NodePath p1  = p1s[m];
                           NodePath p2  = ((NodePath[])pathMinNode.
                                           get(nodes[k]))[0];
            
                           // concatenate paths.
                           Node n1[] = p1.getPath();
                           Edge e1[] = p1.getPathEdges();
                           Node n2[] = p2.getPath();
                           Edge e2[] = p2.getPathEdges();
                           // minNode ends p1 and starts p2, so it is kept once. For example,
                           // [s,a,m] and [m,k] give [s,a,m,k]: 3 + 2 - 1 = 4 nodes and 2 + 1 = 3
                           // edges.
                           Node n3[] = new Node[n1.length+n2.length-1];
                           Edge e3[] = new Edge[e1.length+e2.length];
            
                           // All of n1 except its last node, then all of n2 starting at that
                           // position.
                           System.arraycopy(n1,0,n3,0,n1.length-1);
                           System.arraycopy(n2,0,n3,n1.length-1,n2.length);
                           System.arraycopy(e1,0,e3,0,e1.length);
                           System.arraycopy(e2,0,e3,e1.length,e2.length);
                           p3s[m] = new NodePath(n3, e3);
                        }
                        // The old paths to k are longer than the new ones and are discarded.
                        paths.remove(nodes[k]);
                        paths.put(nodes[k],p3s);
                        // set minimum distance from source 2 k.
                        distances[k]= distances[minIndex] + tmpPred[k];
                     }
                     else if (distances[minIndex] + tmpPred[k] ==
                              distances[k]) {
                        // Equal distance: each extension of a path to minNode is an alternative
                        // shortest path and is appended, not substituted, and distances[k] stays
                        // as it is.
                        NodePath[] p1s = (NodePath[])paths.get(minNode);
                        for (int m = 0; m < p1s.length; m++) {
                           NodePath p1  = p1s[m];
                           NodePath p2  = ((NodePath[])pathMinNode.
                                           get(nodes[k]))[0];
            
                           // concatenate paths.
                           Node n1[] = p1.getPath();
                           Edge e1[] = p1.getPathEdges();
                           Node n2[] = p2.getPath();
                           Edge e2[] = p2.getPathEdges();
                           Node n3[] = new Node[n1.length+n2.length-1];
                           Edge e3[] = new Edge[e1.length+e2.length];
            
                           System.arraycopy(n1,0,n3,0,n1.length-1);
                           System.arraycopy(n2,0,n3,n1.length-1,n2.length);
                           System.arraycopy(e1,0,e3,0,e1.length);
                           System.arraycopy(e2,0,e3,e1.length,e2.length);
            
                           // add path to minnode - k. in this case the new path 
                           // is an alternative
                           // path yielding the same distance.
                           NodePath[] tmpPaths = (NodePath[])paths.remove(nodes[k]);
                           // increase capacity
                           NodePath[] tmpPaths2 = new NodePath[tmpPaths.length+1];
                           // tmpPaths is non-null here, because a finite distances[k] is only
                           // ever written together with a path entry for k.
                           System.arraycopy(tmpPaths,0,tmpPaths2,0,tmpPaths.length);
                           tmpPaths2[tmpPaths.length] = new NodePath(n3,e3);
                           paths.put(nodes[k],tmpPaths2);
                        }
                     }
                  } // dist(source,min)<inf
               }
            }// settled.
         } // all nodes k
      } // gen nodes
      // mark unreachable nodes with -1.
      for(int i=0; i<distances.length; i++)
         if(distances[i]==Integer.MAX_VALUE)
            distances[i] = -1;
      // Keys are the reached nodes; each value array starts with the first shortest path found.
      return paths;
   }
}
