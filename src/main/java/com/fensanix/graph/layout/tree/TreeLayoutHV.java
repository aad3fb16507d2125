/*
 * Places a tree by recursion, starting one layer below each node. The node's later children form a
 * column just right of the node, and its earlier children form a row to the right of that column.
 * It then routes every edge and picks ports from the final positions. All methods work on the
 * shared TreeGraph's nodes and edges, and reassignPorts reads the y values that arrange writes.
 */
package com.fensanix.graph.layout.tree;

import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;

import java.awt.Rectangle;

class TreeLayoutHV
{
  private TreeGraph graph;
  
  TreeLayoutHV(TreeGraph graph)
  {
    this.graph = graph;
  }
  
  void arrange(TreeVertex root, int rootx, int rooty)
  {
    arrangeTreeHV(root, rootx, rooty);
  }
  
  /**
   * The returned rectangle holds the right and bottom edges of the subtree
   * in its width and height.
   */
  Rectangle arrangeTreeHV(TreeVertex node, int curX, int curY)
  {
    // The width and height of this rectangle hold the right and bottom edges of the subtree, not
    // sizes.
    Rectangle nextSubtree = new Rectangle();
    int leftmostX = curX + node.dx;
    int downmostY = 0;
    int nextX = curX + node.dx + graph.nodeDistance;
    int nextY = curY + node.dy + graph.layerDistance;
    // Children from index length/2 onward are stacked downward at one x. With three children,
    // indices 1 and 2 go here and index 0 goes to the row. Each next child starts at the previous
    // subtree's bottom, which already includes layerDistance.
    for(int i=node.children.length / 2; i<node.children.length; i++)
    {
      TreeVertex snode = graph.nodes[node.children[i]];
      nextSubtree = arrangeTreeHV(snode, nextX, nextY);
      nextY = nextSubtree.height;
      leftmostX = Math.max(leftmostX, nextSubtree.width + graph.nodeDistance);
    }
    downmostY = nextY;
    nextY = curY + node.dy + graph.layerDistance;
    // The row of earlier children starts past the column's widest right edge plus nodeDistance.
    nextX = leftmostX;
    for(int i=0; i<node.children.length / 2; i++)
    {
      TreeVertex snode = graph.nodes[node.children[i]];
      nextSubtree = arrangeTreeHV(snode, nextX, nextY);
      nextX = nextSubtree.width + graph.nodeDistance;
      downmostY = Math.max(downmostY, nextSubtree.height + graph.layerDistance);
    }
    leftmostX = nextX;
    node.x = curX;
    node.y = curY;
    // A leaf at (0,0) with dx 10, dy 10 and layerDistance 25 returns (0,0,10,35): right edge 10,
    // bottom 35.
    nextSubtree.setBounds(curX, curY, leftmostX, downmostY);
    return nextSubtree;
  }
  
  void arrangeEdges()
  {
    SimpleEdgeLayouter layouter = new SimpleEdgeLayouter();
    for(int i=0; i<graph.edges.length; i++)
    {
      layouter.arrangeEdge(graph.edges[i].laEdge);
    }
  }
  
  void reassignPorts()
  {
    long         sourceID;
    long         targetID;
    TreeVertex   sourceNode;
    TreeVertex   targetNode;
    boolean      reversed;
    
    for(int i=0; i<graph.edges.length; i++)
    {
      if( graph.edges[i].laEdge.getSourceNode() != null &&
          graph.edges[i].laEdge.getTargetNode() != null &&
          ! graph.edges[i].laEdge.isDetached() )
      {
      sourceID = graph.edges[i].laEdge.getSourceNode().getUniqueID();
      targetID = graph.edges[i].laEdge.getTargetNode().getUniqueID();
      sourceNode = graph.getNodeById(sourceID);
      targetNode = graph.getNodeById(targetID);
      if( sourceNode != null && targetNode != null )
      {
        // An edge counts as reversed when its target starts more than layerDistance below the
        // source's bottom. Reversed edges get source port 270 and target port 180; the rest get 0
        // and 90.
        reversed = ( targetNode.y > sourceNode.y+sourceNode.dy+graph.layerDistance );
        graph.edges[i].laEdge.reassignSourceToPortByAngle( reversed ? 270 : 0 );
        graph.edges[i].laEdge.reassignTargetToPortByAngle( reversed ? 180 : 90 );
      }
    }
    }
  }
}
