package com.fensanix.graph.algorithm;

import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Algorithm for the search of biconnected components, 
 * which are basically subgraphs that are not connected by articulation points
 * of the graph. 
 * Only an articulation point may belong to more than one biconnected 
 * component. 
 */
public class BiconnectedDFS extends DFS implements DFSVisitor {

  private List components;  
  private List biEdges;
  private LinkedList nodeStack;
  private HashMap firstEncountered;
  private HashMap lowPoints;
  private HashMap childCounts;
  private List articulationPoints;
  private Node root;
  private int componentCount;
  
  /**
   * Simple struct, representing a subgraph built by a set of 
   * edges of the original graph. 
   */
  public static class BiComponent {
    private ArrayList nodes;
    private ArrayList edges;
    BiComponent() {
      nodes = new ArrayList();
      edges = new ArrayList();
    }
    public ArrayList getNodes() {
      return nodes;
    }
    public ArrayList getEdges() {
      return edges;
    }
    /**
     * Returns all label names in a comma separated list.
     */
    public String toString() {
      StringBuffer sb;
      sb = new StringBuffer();
      int i = 0;
      Node node;
      for ( ; i < nodes.size(); ++i) {
        node = (Node) nodes.get(i);
        sb.append(node.getLabel());
        if (i != nodes.size() - 1) {
          sb.append(", ");
        }
      }
      return sb.toString();
    }
  }
  
  
  /**
   * Returns the list of biconnected components.
   */
  public List getBiconnectedComponents() {
    return components;
  }
    
  /**
   * Returns a list of articulation points or null.
   * Only an articulation point may belong to more than one biconnected
   * component.
   */
  public List getArticulationPoints() {
    return articulationPoints;
  }
  
  /**
   * Returns true if the number of components equals one.
   */
  public boolean isBiconnected() {
    // Only valid after apply. A graph without nodes yields no components and therefore false.
    if (components.size() == 1) {
      return true;
    }
    return false;
  }
  
  /**
   * traverses the graph and builds the biconnected components.
   * @param graph
   */
  public void apply(Graph graph) {
    if (graph == null) {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    // With this instance as visitor, DFS calls the hooks below with this instance's own numbering.
    super.apply(graph, this, null);
  }
  
  /**
   * Simple struct, representing a subgraph built by a single edge.
   */
  private static class BiEdge {
    public Node source;
    public Node target;
    public BiEdge(Node source, Node target) {
      this.source = source;
      this.target = target;
    }
  }

  /**
   * @see DFSVisitor#startGraph(Graph)
   */
  public void startGraph(Graph graph) {
    components = new ArrayList();
    biEdges = new ArrayList();
    nodeStack = new LinkedList();
    firstEncountered = new HashMap();
    lowPoints = new HashMap();
    childCounts = new HashMap();
    articulationPoints = new ArrayList();
    componentCount = 0;
    // build a dfs tree first,to have a spanning forest,
    // then connect all trees by binary edges.
    DFS dfs = new DFS();
    dfs.apply(graph, new DFSVisitorAdapter(), null);
    Iterator rootIter = dfs.getRoots().iterator();
    if (rootIter.hasNext()) {
      root = (Node) rootIter.next();
      // The first root is joined to every other root by a BiEdge.
      while (rootIter.hasNext()) {
        Node next = (Node) rootIter.next();
        biEdges.add(new BiEdge(root, next));
      }
      // Every node starts with zero closed child components; startDFSTree then lowers each root to
      // -1.
      initNodeMap(graph, childCounts, 0);      
    }
  }

  /* (non-Javadoc)
   * @see DFSVisitor#endGraph(Graph)
   */
  public void endGraph(Graph graph) {
    biEdges = null;
    nodeStack = null;
    firstEncountered = null;
    lowPoints = null;
    childCounts = null;
  }
  
  /* (non-Javadoc)
   * @see DFSVisitor#startNode(Graph, Node, Node)
   */
  public void startNode(Graph graph, Node node, Node parent) {
    if (parent != null) {
      if (firstEncountered.get(parent) == null) {
        firstEncountered.put(parent, node);
      }
    }
    // The low point starts at the node's own DFS number and is only ever lowered.
    lowPoints.put(node, new Integer(getDFSNumber(node)));
  }

  /* (non-Javadoc)
   * @see DFSVisitor#endNode(Graph, Node, Node)
   */
  public void endNode(Graph graph, Node node, Node parent) {
    // A positive count marks an articulation point: one closed component for an inner node, two
    // for a root, which starts at -1.
    Integer count = null;
    if ((count = (Integer)childCounts.get(node)) != null) {
      if (count.intValue() > 0) {
        articulationPoints.add(node);
      }
    }
  }

  /**
   * @see DFSVisitor#beforeRecursion(Graph, Edge, Node)
   */
  public void beforeRecursion(Graph graph, Edge edge, Node target) {
    // Only tree-edge targets are pushed, so a DFS root never sits on the stack; it joins its
    // components as opposite.
    nodeStack.add(target);
  }

  /**
   * @see DFSVisitor#afterRecursion(Graph, Edge, Node)
   */
  public void afterRecursion(Graph graph, Edge edge, Node target) {    
    Node opposite;
    opposite = edge.getSource();
    if (opposite == target) {
      opposite = edge.getTarget();
    }
    // Here opposite is target's DFS parent, and the child's low point is passed up to it.
    if (((Integer) lowPoints.get(target)).intValue() 
            < ((Integer) lowPoints.get(opposite)).intValue()) {
        lowPoints.put(opposite, 
              new Integer(((Integer) lowPoints.get(target)).intValue()));
    }
    // Nothing in target's subtree reaches above opposite, so the part of that subtree still on the
    // stack, plus opposite, forms one component.
    if (((Integer) lowPoints.get(target)).intValue() >= 
      getDFSNumber(opposite)) {
      BiComponent comp = new BiComponent();
      Node node;
      node = (Node) nodeStack.getLast();
      // Nodes pushed since target have DFS numbers at least as high as target's. Nodes taken by
      // earlier components are already off the stack.
      while (getDFSNumber(node) >= getDFSNumber(target)) {
          nodeStack.removeLast();
          comp.nodes.add(node);
          if (nodeStack.size() == 0) {
            break;
          }
          node = (Node) nodeStack.getLast();
      }
      comp.nodes.add(opposite);
      components.add(comp);
      ++componentCount;
      childCounts.put(opposite, new Integer(
              ((Integer) childCounts.get(opposite)).intValue() + 1));
      Node dfsParent = getDFSParent(opposite);
      Node firstEnc = (Node) firstEncountered.get(opposite);
      if (dfsParent != null) {
        if (target == firstEnc) {
          biEdges.add(new BiEdge(dfsParent, firstEnc));
        }
      }
      if (target != firstEnc) {
          biEdges.add(new BiEdge(target, firstEnc));
      }
    }
  }

  /**
   * @see DFSVisitor#backEdge(Graph, Edge)
   */
  public void backEdge(Graph graph, Edge edge) {
    // empty
  }
  
  /**
   * @see DFSVisitor#usedAdjacentNodeEncountered(Graph, Edge, Node)
   */
  public void usedAdjacentNodeEncountered(Graph graph, Edge edge, 
          Node adjacentNode) {
    Node opposite;
    opposite = edge.getSource();
    if (opposite == adjacentNode) {
      opposite = edge.getTarget();
    }
    // Also runs for the edge back to the tree parent, which lowers the low point only to the
    // parent's number. The >= test in afterRecursion still holds then.
    if (getDFSNumber(adjacentNode) < 
      ((Integer) lowPoints.get(opposite)).intValue()) {
      lowPoints.put(opposite, new Integer(getDFSNumber(adjacentNode)));
    }
  }

  /**
   * @see DFSVisitor#startDFSTree(Graph, Node)
   */
  public void startDFSTree(Graph graph, Node node) {
    // -1 so that a root counts as an articulation point only after its second closed component.
    childCounts.put(node, new Integer(-1));
  }
}
