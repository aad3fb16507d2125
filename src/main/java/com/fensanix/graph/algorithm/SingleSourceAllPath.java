package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.IndexMap;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Finds all paths from a single source to the other nodes in the graph.
 * </p>
 * <p>
 * Like {@link com.fensanix.graph.algorithm.SingleSourceShortestPath}, the
 * algorithm settles the nodes in the order of their distance from the source
 * node. For every settled node each path found so far from the source to
 * that node is concatenated with the edges leaving it. Concatenations that
 * overlap, that yield a loop or that exceed the optional maximum length are
 * skipped, all others are added to the paths of the target node.
 * </p>
 * <p><b>Directed graphs</b>:<br>
 * Only edges leading away from a node are followed, and the path from the
 * source node to itself is initialized as a loop.
 * </p>
 */
public class SingleSourceAllPath
{
   /**
    * Graph searched on every call; set once at construction and never null.
    */
   private final Graph                       graph;
   /**
    * Optional; when null the search is never interrupted.
    */
   private final SingleSourceAllPathFeedback feedback;
   
   /**
    * Constructor.
    * 
    * @param graph input graph. must be an instance of
    * {@link Graph Graph}.
    * @param feedback optional callback feedback interface.
    * @throws InvalidArgumentException for invalid arguments.
    */
   public SingleSourceAllPath(Graph graph, SingleSourceAllPathFeedback feedback) 
   {
      if (graph==null)
         throw new InvalidArgumentException("Argument may not be null.");
      this.graph = graph;
      this.feedback = feedback;
   }
   
   /**
    * Generates the map of paths between the source node and the other nodes
    * of the graph.
    * <p>
    * The value to a key of type  
    * {@link com.fensanix.graph.model.Node Node} in 
    * that map is a  <code>NodePath[]</code> vector, which contains the 
    * paths found from the source node to the key node.
    * 
    * @param source source node.
    * @throws InvalidArgumentException for invalid arguments.
    * @return Map
    */
   public Map generatePathMap(Node source) {
      // A maxLength of -1 disables the length bound, because only values above zero are checked.
      return generatePathMap(source,-1);
   }
   
   /**
    * Generates the map of paths between the source node and the other nodes
    * of the graph, bounding the length of each path to maxLength.
    * <p>
    * The value to a key of type  
    * {@link com.fensanix.graph.model.Node Node} in 
    * that map is a  <code>NodePath[]</code> vector, which contains the 
    * paths found from the source node to the key node.
    * 
    * @param source source node.
    * @param maxLength maximum length of each path, a value &lt;= 0 for 
    * unbounded path length.
    * @throws InvalidArgumentException for invalid arguments.
    * @return Map
    */
   public Map generatePathMap(Node source, int maxLength)
   {
      if (source == null)
         throw new InvalidArgumentException("Argument may not be null.");
      // get node index array mapping indices to nodes.
      Node[] nodes;
      // nodes and indices come from the same array, so distances[j] belongs to nodes[j] and
      // indices.get(node) gives that j.
      Map    indices   = IndexMap.buildMap(nodes=graph.getNodeArray());
      // get number of nodes in graph.
      int    nodeCount = graph.getNodeCount();
      // initialize distance vector for the source node with max value (infinite).
      int[] distances = new int[nodeCount];
      // initialize path map.
      Map paths = new HashMap(nodeCount);
      // set distances to max.
      for (int i = 0; i < nodeCount; i++)
         distances[i] = Integer.MAX_VALUE;

      // set collection containing settled/numbered nodes.
      Set settledNodes = new HashSet(); // contains Node elements.
      // add source node.
      settledNodes.add(source);

      // update path for source: directed graph, path between source and source
      // is the loop. undirected graph, path between source and source is the node,
      // no edges.
      Iterator it = source.getAdjacentEdges().iterator();
      // initialise paths to the direct neighbours:
      while (it.hasNext()) { // iterate over adjacent edges.
         Edge    tmp = (Edge)it.next();
         // Directed: only the target of each outgoing edge becomes a neighbour. If several edges
         // lead to the same node, the last one iterated decides both the stored path and the
         // distance.
         if (graph.isDirected()) {
            // get opposite node adjacent to tmp.
            Node neighbour = tmp.getTarget();
            paths.put(neighbour,new NodePath[]{
               new NodePath(new Node[] {source,neighbour},
                            new Edge[] {tmp})});
            // distance from source to neighbour is the edge weight.
            distances[((Integer)indices.get(neighbour)).intValue()] =
               tmp.getWeight();
            continue;
         }
         // Undirected: both endpoints are written. Where an endpoint is source itself, the stored
         // path is {source, source} with no edges.
         Node src = tmp.getSource();
         Node trg = tmp.getTarget();
         // the path to source and target is the edge between them.
         paths.put(src, new NodePath[] {
            new NodePath(new Node[] {source,src},
                         source!=src ? new Edge[] {tmp} : null)});
         paths.put(trg,new NodePath[] {
            new NodePath(new Node[] {source,trg},
                         source!=trg ? new Edge[] {tmp} : null)});
         distances[((Integer)indices.get(src)).intValue()] = tmp.getWeight();
         distances[((Integer)indices.get(trg)).intValue()] = tmp.getWeight();
      }
      // Placed after the edge loop so it replaces any entry that a self-loop edge wrote for
      // source.
      if (graph.isDirected())
         // the path between source and source is a loop containing
         // only source.
         paths.put(
            source, new NodePath[] {new NodePath(new Node[] {source,source},
                                                 null)});
      // init distance of source to source to 0.
      distances[((Integer)indices.get(source)).intValue()] = 0;

      // node to be settled in the next iteration.
      Node minNode = null;

      // Source is settled already, so nodeCount - 1 rounds can settle every other node.
      for(int i=1; i<nodeCount; i++){
         // find node with min distance in distance vector from source and 
         // store it as minNode.
         int dist = Integer.MAX_VALUE;
         minNode = null;
         for (int j = 0; j < nodeCount; j++) {
            if(settledNodes.contains(nodes[j]))continue;
            // Strict < keeps the first unsettled node in array order among equal distances; nodes
            // still at MAX_VALUE are never picked.
            if(distances[j]<dist){
               dist = distances[j];
               minNode = nodes[j];
            }
         }
         // no node found with non-max distance.
         if(minNode==null) continue;
         // now we settle the node.
         if (feedback != null && !feedback.nextW())
            // user interrupt
            return paths;
         // Reached only when nextW allowed continuation; a false return hands back the partial
         // map.
         settledNodes.add(minNode);
         // initialize map of paths from minNode to the direct neighbors
         // that have an edge.
         Map pathMinNode = new HashMap(nodeCount);
         // weight of the edge stored in pathMinNode for each neighbour.
         Map weightMinNode = new HashMap(nodeCount);
         // iterate over adjacent edges.
         it = minNode.getAdjacentEdges().iterator();
         // Mirrors the source initialisation: one single-edge path from minNode per neighbour, the
         // last parallel edge winning. An undirected edge also writes an entry keyed by minNode
         // itself, with nodes {minNode, minNode}.
         while (it.hasNext()) {
            Edge    tmp = (Edge)it.next();
            if (graph.isDirected()) {
               // get opposite node adjacent to tmp.
               Node neighbour = tmp.getTarget();
               pathMinNode.put(neighbour, new NodePath[] {new NodePath(
                  new Node[] {minNode, neighbour}, new Edge[] {tmp})});
               weightMinNode.put(neighbour, new Integer(tmp.getWeight()));
               continue;
            }
            Node src = tmp.getSource();
            Node trg = tmp.getTarget();
            pathMinNode.put(src, new NodePath[] {new NodePath(
                               new Node[] {minNode,src}, new Edge[] {tmp})});
            pathMinNode.put(trg, new NodePath[] {new NodePath(
                               new Node[] {minNode,trg}, new Edge[] {tmp})});
            weightMinNode.put(src, new Integer(tmp.getWeight()));
            weightMinNode.put(trg, new Integer(tmp.getWeight()));
         }
         
         // retrieve index of minNode.
         int distSource2Node = ((Integer)indices.get(minNode)).intValue();
         // retrieve info on paths from source to minNode.
         NodePath[] nodePathS2Node = (NodePath[])paths.get(minNode);
         // only expand minNode if it is reachable from source.
         if(distances[distSource2Node]!=Integer.MAX_VALUE){
            // iterate over all nodes and concatenate path vector of source 
            // node to minNode with
            // path vector minNode to all other nodes.
            for(int k=0; k<nodeCount; k++){
               // distSource2Node holds minNode's index in nodes, not a distance.
               NodePath[] nodePathN2K = (NodePath[])pathMinNode.get(nodes[k]);
               // nextK is polled once per k, before the edge test, so nodeCount times for each
               // reachable settled node.
               if (feedback != null && !feedback.nextK())
                  // user interrupt
                  return paths;
               // no edge from minNode to nodes[k].
               if (nodePathN2K == null)
                  continue;
               NodePath pathN2K = nodePathN2K[0];
               // Loop paths, such as the {minNode, minNode} entry, are never used for extension.
               if (pathN2K.isLoop())
                  // path from minNode to node k is loop, ignore.
                  continue;
               for(int m=0; m<nodePathS2Node.length; m++){
                  if (nodePathS2Node[m].isLoop())
                     // path from source node to minNode is loop, ignore.
                     continue;
                  // The bound applies only when maxLength > 0, and equal length is kept. For
                  // example, lengths 3 and 1 with maxLength 3 give 4 and are skipped; with
                  // maxLength 4 they are kept.
                  if (maxLength > 0 && maxLength < nodePathS2Node[m].getLength() + pathN2K.getLength())
                     // path from concatenation is longer,
                     // ignore.
                     continue;
                  // filter out overlapping paths.
                  if (nodePathS2Node[m].overlaps(pathN2K))
                     // continue to next path.
                     continue;
                  // look for loop yielded by concatenation of paths.
                  if (nodePathS2Node[m].concatenatesToLoop(pathN2K))
                     // continue to next path.
                     continue;
                  // concatenatable path discovered: append it to the paths
                  // from source to node k.
                  NodePath[] nodePathS2K =
                     (NodePath[])paths.remove(nodes[k]);
                  // Grows the array by one: earlier paths keep their positions and the new one
                  // goes last. The entry was removed above, so the put below re-adds it whether or
                  // not it existed.
                  NodePath[] tmp2 = new NodePath[nodePathS2K != null ? nodePathS2K.length + 1 : 1];
                  if (nodePathS2K != null)
                     // there are existing paths.
                     System.arraycopy(nodePathS2K, 0, tmp2, 0, nodePathS2K.length);
                  tmp2[nodePathS2K != null ? nodePathS2K.length : 0] = 
                     nodePathS2Node[m].concatenate(pathN2K);
                  // replace old array of paths from source to node k with new array.
                  paths.put(nodes[k], tmp2);
                  // the new distance is dist(source to minNode) + edge weight, if shorter.
                  distances[k]= Math.min(distances[k], distances[distSource2Node]
                     + ((Integer)weightMinNode.get(nodes[k])).intValue());
               } // paths from source to minNode
            } // all nodes k
         }// dist==max
      } // gen nodes
      // Nodes never reached have no key at all, rather than an empty array.
      return paths;
   }
}
