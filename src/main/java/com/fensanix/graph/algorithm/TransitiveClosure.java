package com.fensanix.graph.algorithm;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;

import java.util.Iterator;

/**
 * <p>
 * This class creates a transitive closure over a graph.  It does so by 
 * adding links from every node to every reachable node in a copy of the graph.
 * </p>
 *
 */
public class TransitiveClosure implements TransformAlgorithm
{
 /**
  * BFS visitor that adds an edge in the copy from the origin to every node the traversal reaches.
  */
 private static class TClosureVisitor implements BFSVisitor
 {
  private Graph  graph;
  private Node   origin;
  
  TClosureVisitor() {}
  
  void setParameters(Graph graph, Node origin)
  {
   this.graph  = graph;
   this.origin = origin;
  }
  
  public void startGraph(Graph graph) {}
  public void endGraph(Graph graph)   {}
  public void visitEdge(Graph graph, Edge edge, boolean tree) {}	
  
  public void visitNode(Graph graph, Node node, Node parent, int depth)
  {
   // node and origin belong to the traversed graph; their counterparts in the copy are found by
   // ID, so IDs must survive deepCopyWithoutEdges.
   Node originNode = this.graph.getNodeByID(this.origin.getID());
   Node currNode = this.graph.getNodeByID(node.getID());
   
   // No edge is added from a node to itself.
   if(originNode != currNode) {
    GraphModelFactory factory = GraphModelFactory.newInstance();
    
    try {
     // A GraphException from addEdge is ignored, so one rejected edge does not stop the closure.
     this.graph.addEdge(factory.newEdge(originNode, currNode));
    }
    catch(GraphException ge) {
     // edges that cannot be added are ignored
    }
   }
  } // end visitNode
  
 } // end TClosureVisitor
 
	/**
  * Applies this algorithm to the given data.
  * 
  * @return the resulting transformed graph.
  * @throws GraphException.
  */
	public Graph apply(Graph graph) throws GraphException
	{
  // Saved so the input graph's directed flag can be restored after traversal.
  boolean  directed = graph.isDirected();
  // undirected graphs are traversed as if they were directed
  
  graph.setDirected(true);
  
  // create a deep copy without the edges, and connect it
  Graph                copy    = graph.deepCopyWithoutEdges();
  // Edges go into copy, not graph, so the traversal never sees the edges it creates.
  BFS                  bfs     = new BFS();
  TClosureVisitor      visitor = new TClosureVisitor();
  Iterator             iter  = graph.getNodes();
  
  while(iter.hasNext()) {
   Node node = (Node)iter.next();
   // visit every node in graph
   visitor.setParameters(copy, node);
   // One visitor is reused; its origin is reset before each BFS.
   bfs.apply(graph, visitor, node, false);
  }
  
  // restore directed data
  graph.setDirected(directed);
  
  return copy;
 } // end apply
 
}
