package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.IndexMap;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.LinkedListInt;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;

import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * This algorithms sorts the vertices of a directed graph in a  topology that 
 * guarantees that elements the indegree of which equals zero will be produced 
 * before the elements they are pointed to. This guarantees that in an sorted 
 * array of verices no
 * vertex will be preceded by vertices it points to.
 * </p>
 * <p>
 * The algorithm works as follows:
 * <ul>
 * <li>Compute the indegrees of all vertices. Maintain their counts in a table.
 * <li>Build a queue (or stack) of all vertices the indegree of which amounts
 * to zero. 
 * <li>Start popping vertices from the queue and generating the ordered 
 * array representing the graph. Each time you pop a node from the list, 
 * decrease the indegrees of all its neighbours. If a nieghbour of the 
 * popped node results with zero indegree, push the neighbour onto the 
 * queue.
 * <li>Continue until the the queue is empty.
 * </ul>
 * The algorithm above needs an array of size equal to the number of vertices 
 * in the graph and works in linear
 * time. Each edge is examined exactly once, and a vertex enters the queue
 * only after all edges involving it have been examined and only thereafter
 * sets out to fill the array cells.
 * </p>
 */
public class TopologicalSort
{ 
   /**
    * Constructor.
    */
   public TopologicalSort()
   {
      super();
   }
   
   /**
    * Sorts the nodes in ascending ordering in ordered such that
    * no predecessor follows the node.
    * 
    * @param graph incoming graphs. 
    * @param ordered output arrays, for cyclical graphs contains at least empty
    * elements. may be <code>null</code>.
    * @return boolean <code>true</code> if a cycle was detected, 
    * <code>false</code> for no cycle in the graph. if no nodes exist in the 
    * graph, the default value <code>false</code> is returned.
    * @throws InvalidArgumentException for null arguments.
    * @throws GraphException
    */
   public boolean apply(Graph graph, final Node[] ordered) 
   throws GraphException
   {
      if(graph==null)
         throw new InvalidArgumentException("Argument may not be null.");
      Node[] nodes = null;
      // This variant accepts a null ordered and then only reports whether a cycle exists.
      return hasCycle(ordered,nodes=graph.getNodeArray(),
                      IndexMap.buildMap(nodes),graph.getNodeCount());
   }
   
   /**
    * Sorts the nodes of the subgraph in ascending ordering in ordered such 
    * that
    * no predecessor follows the subnode.
    * 
    * @param subgraph incoming graph. 
    * @param ordered output arrays, for cyclical graphs contains at least empty
    * elements.
    * @return boolean <code>true</code> if a cycle was detected, 
    * <code>false</code> for no cycle in the graph. if no nodes exist in the 
    * graph, the default value <code>false</code> is returned.
    * @throws InvalidArgumentException for null arguments.
    * @throws GraphException
    */
   public boolean apply(Subgraph subgraph, final Node[] ordered) 
   throws GraphException
   {
      if(subgraph==null)
         throw new InvalidArgumentException("Argument may not be null.");
      if(ordered==null)
         throw new InvalidArgumentException("Argument may not be null.");
      final Node[] nodes;
      // Here ordered is required.
      return  hasCycle(ordered,nodes=subgraph.getNodeArray(),
                       IndexMap.buildMap(nodes),subgraph.getNodeCount());
   }
      
   /**
    * Returns true when some node never reaches indegree zero. ordered must hold at least nodeCount
    * entries; on a cycle only the first stackT + 1 are filled.
    */
   private final boolean hasCycle(
      final Node[] ordered, final Node[] nodes, Map indices, final int nodeCount
   ) {
      // position of the last numbered element.
      int stackT = -1;
      // construct queue.
      LinkedListInt queue = new LinkedListInt();
      // count table for the indegrees of all verices. 
      int[] indegrees = new int[nodeCount];
      // populate count table with inDegree counts.
      for(int i=0; i<nodeCount; i++)
         indegrees[ i ] = nodes[ i ].getIndegree();
      // push all verices onto queue that have an indegree of zero.
      for(int i=0; i<nodeCount; i++)
         if(nodes[i].getIndegree()==0)
            queue.addLast(i);
      
      int index;
      // removeLast after addLast takes the newest entry, so the list works as a stack; any order
      // of zero-indegree nodes still gives a valid sort.
      while(queue.size()>0){
         // add element.
         stackT++;
         // pop element from stack
         index = queue.removeLast();
         // number the popped element.
         if(ordered!=null)
            ordered[ stackT ] = nodes[ index ];
         
         // now decrease indegrees of all neighbours.
         for(Iterator it=nodes[index].getOutboundNodes().iterator(); 
             it.hasNext();){
            int i;
            // Every outbound node must be in indices, since its index is unboxed directly. Only
            // the local indegrees copy is decremented; the nodes are not changed.
            indegrees[ i = ((Integer)(indices.get(it.next()))).intValue() ]--;
            // if indegree becomes zero,
            if(indegrees[ i ]==0)
               // add to stack.
               queue.addLast(i);
         } // neighbours
      } // stack
      // cycle ? 
      if (stackT==nodeCount-1)
         // no.    
         return false;
      else
         // yep.
         return true;
   }
}
