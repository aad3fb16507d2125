package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for the Depth First Search algorithm, acts as base
 * for algorithms like biconnected components search etc.
 */
public class DFS {

  private int preCounter;
  private int postCounter;
  private int visitedCount;
  private List roots; // nodes where DFS begins, to identify connected parts
  /*
   * Would not need to store tree and back edges, because they are discriminated
   * by number of of pre-dfs-number of target compared to source.
   * However, even if we know its back edge,
   * we do not know which Node is the ancestor, as edges are undirected.
   */
  private List treeEdges;
  private List backEdges;
  private ArrayList dfsSequence; 
  /**
   * Node to 1-based preorder number; 0 means not yet visited.
   */
  private HashMap dfsNumbers;
  /**
   * Edge to 0 or 1. It becomes 1 once the edge is taken as a tree edge or reported as a back edge,
   * so each undirected edge is classified once.
   */
  private HashMap edgeStates;
  private HashMap postNumbers; 
  private HashMap parents;
  private HashMap adjacentEdges; 
  
  /**
   * Returns true for the case of a single tree being built.
   * @return boolean
   */
  public boolean isConnected() {
      // Only valid after apply. A graph without nodes gives no roots and therefore false.
      if (roots.size() == 1) {
          return true;
      }
      return false;
  }

  /**
   * Returns a List containing the root nodes of all connected components.
   * @return List
   */
  public List getRoots() {
      return roots;
  }

  /**
   * Returns the sequence of nodes as occurred during traversal.
   */
  public ArrayList getDFSSequence() {
    return dfsSequence;
  }
  
  /**
   * For a given node, returns an int representing the order in which
   * the graph was traversed. 
   */  
  public int getDFSNumber(Node node) {
      Integer num;
      num = (Integer)dfsNumbers.get(node);
      // Only nodes of the last applied graph have an entry; unboxing a missing one throws
      // NullPointerException.
      return num.intValue();
  }
  
  /**
   * For a given node, returns its dfs parent, or null, if the node has
   * not been visited.
   */
  public Node getDFSParent(Node node) {
      // null is returned both for tree roots and for nodes without an entry.
      Node parent;
      parent = (Node)parents.get(node);
      return parent;
  }
  
  /**
   * Package-level helpers that fill a map for every node or edge. BiconnectedDFS uses initNodeMap
   * for its child counts.
   */
  void initNodeMap(Graph graph, HashMap map, int init) {
    Node node;
    Iterator iter = graph.getNodes();
    while (iter.hasNext()) {
      node = (Node) iter.next();
      map.put(node, new Integer(init));
    }
  }
  
  void initNode2AdjacentEdgeMap(Graph graph, HashMap map) {    
    Node node;
    Iterator iter = graph.getNodes();
    while (iter.hasNext()) {
      node = (Node) iter.next();
      map.put(node, node.getAdjacentEdges());
    }
  }
  
  void initEdgeMap(Graph graph, HashMap map, int init) {    
    Edge edge;
    Iterator iter = graph.getEdges();
    while (iter.hasNext()) {
      edge = (Edge) iter.next();
      map.put(edge, new Integer(init));
    }
  }
  
  /**
   * uses null as start node.
   * @see #apply(Graph, DFSVisitor, Node)
   */
  public void apply(final Graph graph, DFSVisitor visitor) {
      apply(graph, visitor, null);
  }
  
  /**
   * Applies a depth first search on the given graph.
   * The specified visitor is used for callbacks, see DFSVisitor interface.
   * If the visitor argument is null, an exception is thrown. Try to build
   * at least methods for DFSVisitorAdapter, then.
   * It is needed in most cases to call methods
   * to retrieve the roots and number of connected components, etc. 
   */
  public void apply(final Graph graph, DFSVisitor visitor, Node startNode) {
      if (graph == null) {
        throw new InvalidArgumentException("Argument may not be null.");
      }
      if (visitor == null) {
    	  throw new InvalidArgumentException("Argument may not be null."); 
      }
      // Counters start at 1 so that 0 in dfsNumbers can mark unvisited nodes.
      preCounter = 1;
      postCounter = 1;
      visitedCount = 0;
      roots = new ArrayList();
      treeEdges = new ArrayList();
      backEdges = new ArrayList();
      dfsSequence = new ArrayList();
      dfsNumbers = new HashMap(graph.getNodeCount());
      postNumbers = new HashMap(graph.getNodeCount());
      edgeStates = new HashMap(graph.getEdgeCount());
      parents = new HashMap();
      adjacentEdges = new HashMap(graph.getNodeCount()); 
      initNodeMap(graph, dfsNumbers, 0);
      initNodeMap(graph, postNumbers, 0);
      initNode2AdjacentEdgeMap(graph, adjacentEdges);
      initEdgeMap(graph, edgeStates, 0);
      // startGraph runs before anything is numbered. endGraph is called only when the graph has
      // nodes.
      visitor.startGraph(graph);
      Iterator iter;
      iter = graph.getNodes();
      if (iter.hasNext()) {
        roots = new ArrayList();
        Node node;
        if (startNode == null) {
          // can be anything, but seems a nice start point
          node = (Node) iter.next();
        } else {
          node = startNode;
        }
        visitor.startDFSTree(graph, node);
        visit(graph, visitor, node, null);
        // Every node still numbered 0 starts a new tree, taken in the graph's node order.
        if (visitedCount < graph.getNodeCount()) {
          iter = graph.getNodes();
          while (iter.hasNext()) {
            node = (Node) iter.next();
            if (((Integer)dfsNumbers.get(node)).intValue() == 0) {
              visitor.startDFSTree(graph, node);
              visit(graph, visitor, node, null);
            }
          }
        }
        visitor.endGraph(graph);
      }
    }
    
    /**
     * Visits the node, specifies also the node's parent.
     * @param graph
     * @param visitor
     * @param node
     * @param parent
     */
    private void visit(final Graph graph, DFSVisitor visitor,              
    		Node node,
            Node parent) {
      Edge edge;
      Node adjacentNode;
      Integer adjNodeVisitCount;
      Integer visitState;
      
      if (parent == null) {
        roots.add(node);
      }
      dfsSequence.add(node);      
      // Preorder number: for a path a-b-c started at a, a gets 1, b gets 2 and c gets 3.
      dfsNumbers.put(node, new Integer(preCounter));
      ++visitedCount;
      parents.put(node, parent);
      visitor.startNode(graph, node, parent);     
      preCounter++;
      Iterator adjIter = ((List) adjacentEdges.get(node)).iterator();
      while (adjIter.hasNext()) {
        edge = (Edge)adjIter.next();
        adjacentNode = edge.getSource();
        
        // For a self-loop both ends are this node, which is already numbered, so the edge is
        // treated as a back edge.
        if (adjacentNode == node) {
          // we eventually got an edge with source node, but want target:
          adjacentNode = edge.getTarget();
        }
        adjNodeVisitCount = (Integer) dfsNumbers.get(adjacentNode);
        if (adjNodeVisitCount.intValue() == 0) {
          // this is a tree edge (in directed graph)
          treeEdges.add(edge);
          // Marked so that the same edge, seen again from the child's side, is not reported as a
          // back edge.
          edgeStates.put(edge, new Integer(1));
          visitor.beforeRecursion(graph, edge, adjacentNode);
          // Recursive, so stack depth equals the depth of the DFS tree.
          visit(graph, visitor, adjacentNode, node);	
          visitor.afterRecursion(graph, edge, adjacentNode);
        } else {
          // this is a back edge
          visitState = (Integer) edgeStates.get(edge);
          // no need to have DFSEdge objects but flags in a hashmap.
          if (visitState == null || visitState.intValue() == 0) {
            edgeStates.put(edge,  new Integer(1));
            backEdges.add(edge);
            visitor.backEdge(graph, edge);            
          }
          // Called on every encounter of an already numbered node. This includes the edge back to
          // the tree parent and edges already reported as back edges.
          visitor.usedAdjacentNodeEncountered(graph, edge, adjacentNode);
        }
      }
      visitor.endNode(graph, node, parent);
      // Postorder number, also starting at 1.
      postNumbers.put(node, new Integer(postCounter));
      ++postCounter;
    }
    
}
