/*
 * Lays out a tree top-down: each node's children sit one layer below it, from left to right. Each
 * child is pushed right until its subtree's rectangles clear those of earlier siblings by
 * nodeDistance, and the row is then centred under the node. Every arrange call returns a contour:
 * the node's own box, then the boxes of its whole subtree. Parents compare these contours to find
 * gaps. Edges are then routed with SimpleEdgeLayouter, and ports are set to fixed angles.
 */
package com.fensanix.graph.layout.tree;

import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;

import java.awt.Rectangle;

class TreeLayoutPlane
{
  private TreeGraph graph;
  
  TreeLayoutPlane(TreeGraph graph)
  {
    this.graph = graph;
  }
  
  void arrange(TreeVertex root, int rootx, int rooty)
  {
    this.arrange(root, rootx, rooty, graph.layerDistance, graph.nodeDistance);
  }
  
  Rectangle[] arrange(TreeVertex root, int rootx, int rooty, int layerDistance, int nodeDistance)
  {
    Rectangle rect = new Rectangle();
    Rectangle sbounds;
    Rectangle[][] subtreeRects;
    Rectangle[] result;
    root.y = rooty;
    if( root.children.length > 0 )
    {
      subtreeRects = this.internalArrangeChildern(root, rootx, rooty, layerDistance, nodeDistance);
      // sbounds spans the first rectangle of each child contour, which is the child's own box. The
      // first child's box starts at rootx.
      sbounds = this.computeBounds(subtreeRects);
      root.x = rootx;
      for(int i=0; i<root.children.length; i++)
      {
        // With root dx 40 and a children span of 100, the shift is -30. The span then runs from
        // rootx - 30 to rootx + 70, centred under the root at rootx + 20.
        this.shiftSubtree(graph.nodes[root.children[i]], (-sbounds.width + root.dx)/2, 0);
        this.shiftRectangles(subtreeRects[i], (-sbounds.width + root.dx)/2, 0);
      }
      result = this.flatten(subtreeRects);
      rect.setBounds(root.x, root.y, root.dx, root.dy);
      // The layer gap under the root counts as occupied in the contour. It is covered either by
      // lengthening the root box down or, for a root wider than its children, by lengthening the
      // first child's box up.
      if( root.dx <= sbounds.width )
        rect.height += layerDistance;
      else
      {
        result[0].y -= layerDistance;
        result[0].height += layerDistance;
      }
    }
    else
    {
      root.x = rootx;
      result = new Rectangle[0];
      // A leaf's box already includes the layer gap below it.
      rect.setBounds(root.x, root.y, root.dx, root.dy + layerDistance);
    }
    return this.prependRectangle(result, rect);
  }
  
  Rectangle[][] internalArrangeChildern(TreeVertex root, int rootx, int rooty, int layerDistance, int nodeDistance)
  {
    Rectangle[][] subtreeRects = new Rectangle[root.children.length][];
    int nextX = rootx;
    int nextY = rooty+root.dy + layerDistance;
    int hgap;
    for(int i=0; i<root.children.length; i++)
      subtreeRects[i] = this.arrange(graph.nodes[root.children[i]], nextX, nextY, layerDistance, nodeDistance);
    for(int i=1; i<root.children.length; i++)
    {
      // Earlier siblings are already shifted, so spacing is measured against their final places.
      // An earlier right edge at 50 and a left edge at 0 give 50 + nodeDistance.
      hgap = this.computeHorizontalGap(subtreeRects, i) + nodeDistance;
      // Clamping keeps children from moving left. This includes the case where no rectangles share
      // a vertical range and maxgap is still Integer.MIN_VALUE.
      if( hgap < 0 )
        hgap = 0;
      shiftSubtree(graph.nodes[root.children[i]], hgap, 0);
      shiftRectangles(subtreeRects[i], hgap, 0);
    }
    return subtreeRects;
  }
  
  private void shiftRectangles(Rectangle[] rcon, int dx, int dy)
  {
    for(int i=0; i<rcon.length; i++)
    {
      rcon[i].x += dx;
      rcon[i].y += dy;
    }
  }
  
  private int computeHorizontalGap(Rectangle[][] subtreeRects, int last)
  {
    // Result is the furthest any earlier sibling's rectangle reaches past the left edge of a
    // rectangle of child last that shares its vertical range.
    int maxgap = Integer.MIN_VALUE;
    boolean match = false;
    for(int i=0; i<last; i++)
      for(int j=0; j<subtreeRects[i].length; j++)
        for(int k=0; k<subtreeRects[last].length; k++)
        {
          // Ranges match when one top or bottom lies strictly inside the other range or one range
          // contains the other. Ranges that only touch do not match.
          match = ( subtreeRects[i][j].y > subtreeRects[last][k].y && subtreeRects[i][j].y < subtreeRects[last][k].y + subtreeRects[last][k].height );
          if( ! match )
            match = ( subtreeRects[i][j].y + subtreeRects[i][j].height > subtreeRects[last][k].y &&
                      subtreeRects[i][j].y + subtreeRects[i][j].height < subtreeRects[last][k].y + subtreeRects[last][k].height);
          if( ! match )
            match = ( subtreeRects[i][j].y <= subtreeRects[last][k].y &&
                      subtreeRects[i][j].y + subtreeRects[i][j].height >= subtreeRects[last][k].y + subtreeRects[last][k].height);
      if( match )
        maxgap = Math.max(maxgap, subtreeRects[i][j].x + subtreeRects[i][j].width - subtreeRects[last][k].x);
        }
    // Same tests with the roles of the two rectangles swapped.
    for(int k=0; k<subtreeRects[last].length; k++)
      for(int i=0; i<last; i++)
        for(int j=0; j<subtreeRects[i].length; j++)
        {
          match = ( subtreeRects[last][k].y > subtreeRects[i][j].y && subtreeRects[last][k].y < subtreeRects[i][j].y + subtreeRects[i][j].height );
          if( ! match )
            match = ( subtreeRects[last][k].y + subtreeRects[last][k].height > subtreeRects[i][j].y &&
                      subtreeRects[last][k].y + subtreeRects[last][k].height < subtreeRects[i][j].y + subtreeRects[i][j].height);
          if( ! match )
            match = ( subtreeRects[last][k].y >= subtreeRects[i][j].y && subtreeRects[last][k].y +
                      subtreeRects[last][k].height <= subtreeRects[i][j].y + subtreeRects[i][j].height);
      if( match )
        maxgap = Math.max(maxgap, subtreeRects[i][j].x + subtreeRects[i][j].width - subtreeRects[last][k].x);
        }
    return maxgap;
  }
  
  private Rectangle[] prependRectangle(Rectangle[] subtreeRects, Rectangle rect)
  {
    // Putting the root first makes index 0 of every contour the node's own box, which
    // computeBounds relies on.
    Rectangle[] result = new Rectangle[subtreeRects.length+1];
    System.arraycopy(subtreeRects, 0, result, 1, subtreeRects.length);
    result[0] = rect;
    return result;
  }
  
  private Rectangle computeBounds(Rectangle[][] subtreeRects)
  {
    int left = 0;
    int right = 0;
    int down = 0;
    int up = 0;
    if( subtreeRects.length > 0 )
    {
      left = Integer.MAX_VALUE;
      right = Integer.MIN_VALUE;
      down = Integer.MAX_VALUE;
      up = Integer.MIN_VALUE;
      for(int i=0; i<subtreeRects.length; i++)
      {
        if( subtreeRects[0] != null )
        {
          left = Math.min(left, subtreeRects[i][0].x);
          right = Math.max(right, subtreeRects[i][0].x + subtreeRects[i][0].width);
          down = Math.min(down, subtreeRects[i][0].y);
          up = Math.max(up, subtreeRects[i][0].y + subtreeRects[i][0].height);
        }
      }
    }
    return new Rectangle(left, down, right - left, up - down);
  }
  
  /**
   * Concatenates child contours in child order, so index 0 is the first child's box.
   */
  private Rectangle[] flatten(Rectangle[][] subtreeRects)
  {
    int total = 0;
    for(int i=0; i<subtreeRects.length; i++)
      total += subtreeRects[i].length;
    Rectangle[] result = new Rectangle[total];
    int nextpos = 0;
    for(int i=0; i<subtreeRects.length; i++)
    {
      System.arraycopy(subtreeRects[i], 0, result, nextpos, subtreeRects[i].length);
      nextpos += subtreeRects[i].length;
    }
    return result;
  }
  
  private void shiftSubtree(TreeVertex root, int xshift, int yshift)
  {
    root.x += xshift;
    root.y += yshift;
    for(int i=0; i<root.children.length; i++)
      shiftSubtree(graph.nodes[root.children[i]], xshift, yshift);
  }
  
  void arrangeEdges()
  {
    // Does nothing without an edge array, and skips edges with no laEdge.
    if( graph.edges == null )
      return;
    SimpleEdgeLayouter layouter = new SimpleEdgeLayouter();
    for(int i=0; i<graph.edges.length; i++)
      if( graph.edges[i].laEdge != null )
        layouter.arrangeEdge(graph.edges[i].laEdge);
  }
  
  void reassignPorts()
  {
    // Every non-null edge gets source port 270 and target port 90, whatever the node positions.
    double topPortAng = 270;
    double bottomPortAng = 90;
    for(int i=0; i<graph.edges.length; i++)
      if( graph.edges[i] != null )
      {
        graph.edges[i].laEdge.reassignSourceToPortByAngle(topPortAng);
        graph.edges[i].laEdge.reassignTargetToPortByAngle(bottomPortAng);
      }
  }
  
}
