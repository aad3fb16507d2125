/*
 * Lays out a rooted tree around the origin by recursion, then shifts it so the smallest node x and
 * y land on the requested point. Each node's children get angular slices of a full turn, weighted
 * by subtree size. They are placed at the origin with their own subtrees, then pushed outward
 * along their angles until their padded bounds (crect) clear the parent's box and each other. A
 * node's crect grows to cover its whole subtree only after its children are placed, and the
 * parent's overlap tests rely on this. Edge routing and port choice then run over the shared
 * TreeGraph's edges.
 */
package com.fensanix.graph.layout.tree;

import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;

import java.awt.Rectangle;

/**
 * Arranges a rooted tree in a loop layout, placing the children of each node
 * at angles around it.
 */
class TreeLayoutLoop
{
  /**
   * Set from the mirrored argument on each call to arrange.
   */
  boolean SYMMETRIC;
  
  private TreeGraph graph;

  TreeLayoutLoop(TreeGraph graph)
  {
    this.graph = graph;
  }
  
  void arrange(TreeVertex root, int rootx, int rooty, boolean mirrored)
  {
    SYMMETRIC = mirrored;
    placeNode(root, 0.0, 0, 0, graph.layerDistance);
    // Only x and y of this rectangle are used, as running minimums over all node positions.
    Rectangle graphbounds = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
    for(int i=0; i<graph.nodes.length; i++)
    {
      graphbounds.x = Math.min(graphbounds.x, graph.nodes[i].x);
      graphbounds.y = Math.min(graphbounds.y, graph.nodes[i].y);
    }
    shiftSubtree(root, rootx - graphbounds.x, rooty - graphbounds.y);
  }
  
  private void placeNode(TreeVertex node, double lastAngle, int atX, int atY, int layerDistance)
  {
    // Centres the node on (atX, atY). Every call passes (0, 0), so each subtree is built around
    // the origin and moved afterwards. With dx 20, dy 10 and nodeDistance 8, the node gets x -10,
    // y -5 and crect (-14, -9, 28, 18).
    node.x = atX - (node.dx/2);
    node.y = atY - (node.dy/2);
    node.angle = lastAngle;
    node.crect.setBounds(atX - (node.dx/2) - (graph.nodeDistance/2),
                         atY - (node.dy/2) - (graph.nodeDistance/2),
                         node.dx + graph.nodeDistance, node.dy + graph.nodeDistance);
    int numChildren;
    if( (numChildren = node.children.length) != 0 ) // Node has children.
    {
      arrangeChildren(node, numChildren, lastAngle, layerDistance);
      // Runs after arrangeChildren has pushed the children out, so from here on crect covers the
      // whole subtree.
      for(int i=0; i<numChildren; i++)
        node.crect = node.crect.union(graph.nodes[node.children[i]].crect);
    }
  }
  
  private void arrangeChildren(TreeVertex node, int numChildren, double lastAngle, int layerDistance)
  {
    long[]   childWeight = new long[numChildren];
    // pi starts at zero. With a single child of positive weight it stays zero, so weight / pi[0]
    // is infinite and the slice is capped at PI/4.
    double[] pi = new double[1];
    double[] a;
    for(int i=0; i<numChildren; i++)
      graph.nodes[node.children[i]].estimatedBounds = subtreeSize(graph.nodes[node.children[i]]);
    for(int i=0; i<numChildren; i++)
      childWeight[i] = graph.nodes[node.children[i]].estimatedBounds;
    sortChildren(node);
    // The first weight pass is overwritten; this pass matches the weights to the sorted child
    // order.
    for(int i=0; i<numChildren; i++)
      childWeight[i] = graph.nodes[node.children[i]].estimatedBounds;
    // Keeps PI/4 free, split over both ends of the range, when there are two or more children and
    // the first parent's id is zero or more. The range ends point back toward the parent.
    a = computeChildAngles(0, 2*java.lang.Math.PI, childWeight, numChildren, pi, true,
        ((numChildren > 1) && (node.parents.length > 0) && (graph.nodes[node.parents[0]].id >= 0)) ? java.lang.Math.PI/4 : 0,
        true, true, layerDistance);
    // A child's angle is a[i] + lastAngle - PI, and it is pushed along angle - PI, that is, a[i] +
    // lastAngle. So a[i] = PI continues outward in the parent's own direction. A single child gets
    // exactly PI and keeps its parent's angle.
    for(int i=0; i<numChildren; i++)
      placeNode(graph.nodes[node.children[i]], a[i] + lastAngle - java.lang.Math.PI, 0, 0, layerDistance);
    resolveOverlaps(node, numChildren, layerDistance);
    separateChildren(node, numChildren);
  }
  
  /**
   * Computes the angle of each child. Returns null if there are no children.
   * goleft - goright : between this angles are the children placed
   * childWeight      : weight of each child, determines the angle it takes
   * numChildren      : number of child nodes
   * pi               : pi[0] turns a weight into an angle (weight / pi[0])
   * adaptivePi       : pi[0] is adapted to the sum of the weights if there is more than one child
   * firstGapPi       : angle kept free at the start of the range
   * equalize         : use the weights; otherwise the children are spread evenly
   * mirrored         : stretch the angles to fill the range; otherwise they are shifted by half the free angle
   * layerDistance    : added to pi[0] when it is adapted
   */
  private double[] computeChildAngles(double goleft, double goright, long[] childWeight,
                                         int numChildren, double[] pi, boolean adaptivePi,
                                         double firstGapPi, boolean equalize, boolean mirrored, int layerDistance)
  {
    if( numChildren == 0 )
      return null;
    int    i;
    double a[] = new double[numChildren];
    double gap = 0;

    if( equalize )
    {
      double usedAngle = 0;
      double next = goleft + firstGapPi / 2;
      double goAngle = goright - goleft;
      double weightSum = 0;
      for(i=0; i<numChildren; i++)
        weightSum += childWeight[i];
      // Example: two children of weight 100, layerDistance 25 and gap PI/4 give pi[0] = max(25,
      // 200 / (2*PI - PI/8) + 25), about 58.95. Each weight / pi[0] is then about 1.70 and is
      // capped to PI/4.
      if( adaptivePi && numChildren > 1 )
        pi[0] = Math.max(pi[0] + layerDistance, ( weightSum / (goAngle - firstGapPi/2) ) + layerDistance);
      for(i=0; i<numChildren; i++)
      {
        gap = Math.min(Math.PI/4, ( childWeight[i] / pi[0] ) );
        usedAngle += gap;
      }
      // gap is the angle left after the capped slices and the first gap. In the example usedAngle
      // is PI/2 and gap is 2*PI - PI/2 - PI/4 = 5*PI/4.
      gap = goAngle - usedAngle - firstGapPi;
      if( mirrored )
      {
        for(i=0; i<a.length; i++)
        {
          // Scaling each slice by 1 + gap/usedAngle makes the slices sum to goAngle - firstGapPi,
          // filling the range. In the example the factor is 3.5 and each step is 7*PI/8, giving
          // angles 9*PI/16 and 23*PI/16, symmetric about PI.
          double step = ( Math.min(Math.PI/4, ( childWeight[i] / pi[0] ) ) ) * ( 1 + ( 1 / usedAngle ) * gap );
          next += step / 2;
          a[i] = next;
          next += step / 2;
        }
      }
      else
      {
        // Slices keep their capped size, and all of them are shifted by half the leftover angle.
        for(i=0; i<a.length; i++)
        {
          double step = Math.min(Math.PI / 4, childWeight[i] / pi[0]);
          next += step / 2;
          a[i] = next + gap / 2;
          next += step / 2;
        }
      }
    }
    else
    {
      // Ignores the weights and centres n equal slices of width (2*PI - firstGapPi)/n, starting
      // firstGapPi/2 after goleft.
      for(i=0; i<numChildren; i++)
        a[i] = goleft + ( 2*i + 1 )*(Math.PI - firstGapPi / 2) / numChildren + firstGapPi / 2;
    }
    return a;
  }
  
  private long subtreeSize(TreeVertex root)
  {
    // Weight is the sum of dx + dy over every node in the subtree; a lone 20 by 10 leaf weighs 30.
    long total = root.dx + root.dy;
    for(int i=0; i<root.children.length; i++)
      total += subtreeSize(graph.nodes[root.children[i]]);
    return total;
  }

  private void sortChildren(TreeVertex parent)
  {
    int n, i, j;
    // Only three or more children are reordered. The insertion sort uses a strict comparison, so
    // equal weights keep their order.
    if( ( n = parent.children.length ) > 2 )
    {
      for(i=1; i<n; i++)
      {
        long X = graph.nodes[parent.children[i]].estimatedBounds;
        int  Y = parent.children[i];
        j = i - 1;
        if(X < graph.nodes[parent.children[j]].estimatedBounds)
        {
          j = i - 1;
          while(j >= 0 && X < graph.nodes[parent.children[j]].estimatedBounds)
          {
          parent.children[j+1] = parent.children[j];
          j = j - 1;
          }
          parent.children[j+1] = Y;
        }
      }
      // Sorted entries at even positions fill the front and those at odd positions fill the back
      // from the end. Ascending s0..s4 becomes s0, s2, s4, s3, s1, putting the heaviest in the
      // middle of the angle range.
      int[] sortedC = new int[n];
      for(i=0, j=0; i<n; i+=2, j++)
        sortedC[j] = parent.children[i];
      j = n-1;
      for(i=1; i<n; i+=2)
      {
        sortedC[j] = parent.children[i];
        j = j - 1;
      }
      parent.children = sortedC;
    }
  }
  
  private void resolveOverlaps(TreeVertex root, int numChildren, int layerDistance)
  {
    double distance;
    TreeVertex   node;
    for(int i=0; i<numChildren; i++)
    {
      node = graph.nodes[root.children[i]];
      // The parent's crect is still only its own padded box at the origin, so it overlaps the
      // child's subtree. Only the child moves, along angle - PI.
      distance = computeSeparation(root.crect, node.crect, 0, node.angle - Math.PI, false, true);
      // The push is at least layerDistance plus half the parent box's diagonal. crect is moved
      // apart from the nodes because shiftSubtree leaves crect alone.
      distance = Math.max(distance, layerDistance + (diagonalLength(root) / 2));
      int dx = (int) (distance * java.lang.Math.cos(node.angle - Math.PI));
      int dy = (int) (distance * java.lang.Math.sin(node.angle - Math.PI));
      node.crect.translate(dx, dy);
      shiftSubtree(node, dx, dy);
    }
  }
  
  private double diagonalLength(TreeVertex node)
  {
    // Gives the diagonal of crect in the same units; a 30 by 40 box yields 50.
    return java.lang.Math.sqrt(((double)node.crect.width/1000)*
                          ((double)node.crect.width/1000) + ((double)node.crect.height/1000)*((double)node.crect.height/1000)) * 1000;
  }
  
  private void separateChildren(TreeVertex root, int numChildren)
  {
    double move = 0;
    int next;
    for(int i=0; i<numChildren; i++)
    {
      // The last child is paired with the first, so every neighbour pair around the circle is
      // checked. With one child next equals i and nothing moves.
      next = (( i < numChildren - 1 ) ? ( i + 1 ) : 0 );
      if( i != next)
        move = Math.max(move, computeSeparation(graph.nodes[root.children[i]].crect,
                                                graph.nodes[root.children[next]].crect,
                                                graph.nodes[root.children[i]].angle - Math.PI,
                                                graph.nodes[root.children[next]].angle - Math.PI, true, true));
    }
    // All children move outward by the same largest needed distance, each along its own angle.
    if( move != 0 )
      for(int i=0; i<numChildren; i++)
      {
      int dx = (int) (move * java.lang.Math.cos(graph.nodes[root.children[i]].angle - Math.PI));
      int dy = (int) (move * java.lang.Math.sin(graph.nodes[root.children[i]].angle - Math.PI));
      graph.nodes[root.children[i]].crect.translate(dx, dy);
      shiftSubtree(graph.nodes[root.children[i]], dx, dy);
      }
  }
  
  /**
   * Moves rect1 in n1 direction and rect2 in n2 direction (as enabled by move1 and move2)
   * in steps till they don't overlap, moves them back and returns the distance that was needed.
   */
  private double computeSeparation(Rectangle rect1, Rectangle rect2, double n1, double n2, boolean move1, boolean move2)
  {
    double total = 0;
    // The distance grows in steps of 100, so a non-zero result is a multiple of 100. Rectangles
    // that do not intersect at the start give 0.
    int    delta = 100;
    int    dx, dy;
    if( rect1.intersects(rect2) )
    {
      do
      {
        total += delta;
        if(move1)
        {
          dx = (int) (delta * java.lang.Math.cos(n1));
          dy = (int) (delta * java.lang.Math.sin(n1));
          rect1.translate(dx, dy);
        }
        if(move2)
        {
          dx = (int) (delta * java.lang.Math.cos(n2));
          dy = (int) (delta * java.lang.Math.sin(n2));
          rect2.translate(dx, dy);
        }
        // Stops once the distance passes 1000000, prints a message and returns the total reached.
        if( total > 1000000)
        {
          System.out.println("Tree Layout failed!");
          break;
        }
      }
      while( rect1.intersects(rect2) );
      // Moves the rectangles back so the caller applies the returned distance itself.
      if(move1)
      {
        dx = (int) (- total * java.lang.Math.cos(n1));
        dy = (int) (- total * java.lang.Math.sin(n1));
        rect1.translate(dx, dy);
      }
      if(move2)
      {
        dx = (int) (- total * java.lang.Math.cos(n2));
        dy = (int) (- total * java.lang.Math.sin(n2));
        rect2.translate(dx, dy);
      }
    }
    return total;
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
    SimpleEdgeLayouter layouter = new SimpleEdgeLayouter();
    int edgeType = -1;
    for(int i=0; i<graph.edges.length; i++)
    {
      edgeType = graph.edges[i].laEdge.getType();
      
      // Edges of type 0 or 1 are routed with 1 as the second argument, all others with 2.
      layouter.arrangeEdge(graph.edges[i].laEdge, (edgeType == 1 || edgeType == 0) ? 1 : 2);
    }
  }
  
  public void reassignPorts()
  {
    for(int i=0; i<graph.edges.length; i++)
      graph.edges[i].laEdge.reassignToNextPort();
  }
  
 }
