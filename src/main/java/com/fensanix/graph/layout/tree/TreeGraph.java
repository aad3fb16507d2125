package com.fensanix.graph.layout.tree;

import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graphics.BoundingBox;

/**
 * We want our own view to the graph.
 */
class TreeGraph {

  /** Distance between nodes in one level. */
  int nodeDistance;
  /** Distance between levels. */
  int layerDistance;
  /** Total Layer count. */
  int totalLayerCount;
  
  /**
   * Indices into this array are what TreeVertex.children and parents hold, so reordering it after
   * edges exist would make them point at other vertices.
   */
  TreeVertex[] nodes;
  /**
   * Preallocated by edgeCount; only the first addedEdgeCount slots hold an edge.
   */
  TreeEdge[] edges;
  
  // Direction of the arrangement.
  static final int LEFT_TO_RIGHT	= 0;
  static final int TOP_TO_BOTTOM	= 1;
  static final int RIGHT_TO_LEFT	= 2;
  static final int BOTTOM_TO_TOP	= 3;		
  
  private String errorMessage;
  private int addedNodeCount;
  private int addedEdgeCount;
  
  /**
   * Clears both arrays, so nodeCount and edgeCount must run again before anything is added.
   * Distances are kept.
   */
  void reset() {
    addedNodeCount = 0;
    addedEdgeCount = 0;
    nodes = null;
    edges = null;
    totalLayerCount = 0;
  }

  /**
   * Preallocates filled vertices so addNode(LayoutableNode) can take the next slot without growing
   * the array.
   */
  void nodeCount(int count) {
    nodes = new TreeVertex[count];
    for (int i=0; i<count; i++) {
      nodes[i] = new TreeVertex();
    }
  }

  void edgeCount(int count) {
    edges = new TreeEdge[count];
    for (int i=0; i<count; i++) {
      edges[i] = new TreeEdge();
    }
  }

  /**
   * Takes the next preallocated slot; adding more nodes than announced to nodeCount throws
   * ArrayIndexOutOfBoundsException. x and y start as the bounding-box center.
   */
  TreeVertex addNode(LayoutableNode gNode) {
    TreeVertex node = nodes[addedNodeCount++];
    node.node = gNode;
    node.id = gNode.getUniqueID();
    node.children = new int[0];
    node.parents = new int[0];
    // Get the center of the bounding box.
    BoundingBox extent = gNode.getBoundingBox(65535);
    node.x = extent.getCenterX();
    node.y = extent.getCenterY();
    node.dx = extent.getWidth();
    node.dy = extent.getHeight();
    return node;
  }

  /**
   * Nodes are sorted by id on the first edge, so all nodes must be added before any edge. A
   * self-loop, an edge with an end not added, or with test set a repeat of an earlier
   * source-target pair, returns null and drops the last, still unused slot, so the array ends as
   * long as the accepted edges when the announced count was exact.
   */
  TreeEdge addEdge(LayoutableEdge gEdge, boolean test) {
    // Before the first edge is added
    // the nodes have to be sorted.
    if (addedEdgeCount == 0) sortNodesById();
    // Get id of the source und target node.
    // If both are equal this edge is a loop.
    // In this case we return null.
    long sourceId = gEdge.getSourceNode().getUniqueID();
    long targetId = gEdge.getTargetNode().getUniqueID();
    if (sourceId != targetId) {
      // Test for equality of edges from source to target.
      // If so that edge is removed because a tree has only
      // uni directed edges.
      if (test) {
        for (int i=0; i<addedEdgeCount; i++) {
          // Remove edge.
          if (edges[i].laEdge.getSourceNode().getUniqueID() == sourceId &&
              edges[i].laEdge.getTargetNode().getUniqueID() == targetId) {
            TreeEdge[] erg = new TreeEdge[edges.length-1];
            System.arraycopy(edges, 0, erg, 0, edges.length-1);
            edges = erg;
            return null;
          }
        }  
      }
      // Get index of the source und target node.
      int sourceIndex = getNodeIndexById(sourceId);
      int targetIndex = getNodeIndexById(targetId);
      // Add edge.
      if (!addEdge(sourceIndex, targetIndex)) {
        TreeEdge[] erg = new TreeEdge[edges.length-1];
        System.arraycopy(edges, 0, erg, 0, edges.length-1);
        edges = erg;
        return null;
      }
      // Insert edge.
      edges[addedEdgeCount++].laEdge = gEdge;
      return edges[addedEdgeCount-1];
    }
    TreeEdge[] erg = new TreeEdge[edges.length-1];
    System.arraycopy(edges, 0, erg, 0, edges.length-1);
    edges = erg;
    return null;
  }

  /**
   * Add edge by nodeIndexes.
   * @param sourceNodeIndex int
   * @param targetNodeIndex int
   * @return boolean
   */
  boolean addEdge(int sourceNodeIndex, int targetNodeIndex) {
    // Plausibilities.
    if (sourceNodeIndex == -1) {
      // -1 is what getNodeIndexById returns for an unknown id.
      errorMessage = "source node not found!";
      return false;
    }
    if (targetNodeIndex == -1) {
      errorMessage = "target node not found!";
      return false;
    }
    // Build chain and parent list.
    // Add new child.
    int[] children = new int[nodes[sourceNodeIndex].children.length + 1];
    System.arraycopy(
      nodes[sourceNodeIndex].children,
      0,
      children,
      0,
      nodes[sourceNodeIndex].children.length
    );
    children[nodes[sourceNodeIndex].children.length] = targetNodeIndex;
    nodes[sourceNodeIndex].children = children;
    // Append new parent.
    int[] parents = new int[nodes[targetNodeIndex].parents.length + 1];
    System.arraycopy(
      nodes[targetNodeIndex].parents,
      0,
      parents,
      0,
      nodes[targetNodeIndex].parents.length
    );
    parents[nodes[targetNodeIndex].parents.length] = sourceNodeIndex;
    nodes[targetNodeIndex].parents = parents;
    return true;
  }

  /**
   * Appends at the end regardless of id, so the new vertex's index is the old length. It is
   * neither counted in addedNodeCount nor placed in id order.
   */
  void addNode(TreeVertex vertex) {
    TreeVertex[] erg = new TreeVertex[nodes.length + 1];
    System.arraycopy(nodes, 0, erg, 0, nodes.length);
    erg[nodes.length] = vertex;
    nodes = erg;
  }

  /**
   * Insertion sort ascending by id; the binary search in getNodeIndexById relies on this order.
   * The strict comparison keeps equal ids in their relative order.
   */
  void sortNodesById() {
    TreeVertex insertNode = null;
    for (int i=1; i<nodes.length; i++) {
      if (nodes[i].id < nodes[i-1].id) {
        insertNode = nodes[i];
        // Find right position.
        int j = i-1;
        while (j >= 0 && insertNode.id < nodes[j].id) {
          nodes[j+1] = nodes[j];
          j--;
        }
        nodes[j+1] = insertNode;
      }
    }
  }

  /**
   * Returns index of node with LastID id. If no such node exists -1 is returned.
   * @param id long
   * @return int
   */
  int getNodeIndexById(long id) {
    // Use binary search to find the right Node.
    // Nodes are sorted by id.
    int left = 0;
    // An empty array gives right = -1, so the loop is skipped and -1 returned.
    int right = nodes.length - 1;
    int middle;
    while (right >= left) {
      middle = (left + right)/2;
      if (nodes[middle].id == id) {
        return middle;
      }
      else if (nodes[middle].id > id) {
        right = middle - 1;
      }
      else {
        left = middle + 1;
      }
    }
    return -1;
  }

  /**
   * Returns node with LastID id. If no such node exists null is returned.
   * @param id long
   * @return TreeVertex
   */
  TreeVertex getNodeById(long id) {
    int erg;

    if ((erg = getNodeIndexById(id)) == -1) {
      return null;
    }
    else {
      return nodes[erg];
    }
  }

  TreeEdge getEdgeByID(long idSource, long idTarget) {
    int erg;

    if ((erg = getEdgeIndexByID(idSource, idTarget)) == -1) {
      return null;
    }
    else {
      return edges[erg];
    }
  }

  /**
   * Matches either direction, source-to-target first, so (a, b) and (b, a) can find the same edge.
   */
  int getEdgeIndexByID(long idSource, long idTarget) {
    // Do linear search, edges are not sorted.
    for(int i=0; i<addedEdgeCount; i++) {
      if (
        edges[i].laEdge.getSourceNode().getUniqueID() == idSource &&
        edges[i].laEdge.getTargetNode().getUniqueID() == idTarget
      ) {
        return i;
      }
    }
    // Try other direction.
    for(int i=0; i<addedEdgeCount; i++) {
      if (
        edges[i].laEdge.getSourceNode().getUniqueID() == idTarget &&
        edges[i].laEdge.getTargetNode().getUniqueID() == idSource
      ) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Unlinks the found edge's target from its source in both adjacency lists, removing only the first matching
   * entry in each. With erase false the edge also leaves edges and addedEdgeCount drops by one.
   * Nothing happens when no edge joins the ids in either direction.
   */
  void removeEdge(long id1, long id2, boolean erase) {
    int edgeIndex;
    if ((edgeIndex = getEdgeIndexByID(id1, id2)) != -1) {
      // Sort nodes.
      sortNodesById();
      // Nodes.
      TreeVertex child = getNodeById(edges[edgeIndex].laEdge.getTargetNode().getUniqueID());
      TreeVertex parent = getNodeById(edges[edgeIndex].laEdge.getSourceNode().getUniqueID());
      // Not parent.
      for(int i=0, j=0; i < child.parents.length; j++) {
        if (nodes[child.parents[i]].id == parent.id) {
          int[] parentsErg = new int[child.parents.length-1];
          // Before elem.
          for(j=0; j<i; j++) {
            parentsErg[j] = child.parents[j];
          }
          for(int k=i; k<child.parents.length-1; k++) {
            parentsErg[k] = child.parents[k+1];
          }
          child.parents = parentsErg;
          break;
        }
        else {
          i++;
        }
      }
      // Remove from child us parent.
      for(int i=0, j=0; i < parent.children.length; j++) {
        if (nodes[parent.children[i]].id == child.id) {
          int[] childrenErg = new int[parent.children.length-1];
          // Before elem.
          for(j=0; j<i; j++) {
            childrenErg[j] = parent.children[j];
          }
          for(int k=i; k<parent.children.length-1; k++) {
            childrenErg[k] = parent.children[k+1];
          }
          parent.children = childrenErg;
          break;
        }
        else {
          i++;
        }
      }
      // Remove edge from our edge list.
      if (erase==false) {
        TreeEdge[] erg = new TreeEdge[this.edges.length - 1];
        for(int i=0; i<edgeIndex; i++) {
          erg[i] = edges[i];
        }
        for(int i=edgeIndex+1; i<edges.length; i++) {
          erg[i-1] = edges[i];
        }
        edges = erg;
        addedEdgeCount--;
      }
      // End sorted.
      sortNodesById();
    }
    else {
       return;
    }
  }

}
