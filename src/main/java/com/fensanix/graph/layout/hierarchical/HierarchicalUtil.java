/*
 * Lays out a directed graph in layers: backward edges in a greedy node order are reversed, nodes
 * get layers in sweeps, long edges are split by negative-id dummy vertices, rows are reordered by
 * barycenters, and coordinates, edge routes, ports and labels follow from the rows. All methods
 * work in place on the shared LGraph arrays and on the static layerBounds and labelVisibility
 * fields. Order matters: createIndexMatrix must run before insertDummyVetices, which extends its
 * rows. layerBounds exists only after assignCoordinates (run by balanceGraph) and is then read by
 * moveTo, adjustLayerDistance and the edge routers. Directions 0 and 2 stack layers along x, 1 and
 * 3 along y.
 */
package com.fensanix.graph.layout.hierarchical;

import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.generic.util.ArrayListLong;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.edge.LabelPlacement;
import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Each instance works on the one LGraph given to its constructor. The package-private option
 * fields are read by the layout steps, while layerBounds and labelVisibility are static and
 * therefore shared with every other instance.
 */
class HierarchicalUtil
{
  private LGraph graph;
  /**
   * Sentinel -1; greedyCycleRemoval starts its selection variables at this value and resets them
   * to 0 before they are read.
   */
  final int NONE = -1;
  final int LINK_TYPE_STRAIGHT = 1;
  final int LINK_TYPE_ORTHOGONAL = 2;
  final int LINK_TYPE_DIAMOND = 3;

  /**
   * Passed to assignCoordinates as the divisor for aligning a node inside the thickest node of its
   * layer. 0 turns the shift off, 1 moves a node by the whole size difference and 2 by half of it,
   * so a 40-wide node in a 60-wide layer moves 10 and ends up centred.
   */
  int nodeAlignment = 0;
  /**
   * When set, a source whose children list holds exactly one distinct vertex is treated as
   * port-aligned (arrangement 1) in setNodesBalancePoint. computeChildCenter then uses balance
   * points for a single child instead of the span of the children.
   */
  boolean adjustToPort = false;
  /**
   * When true, assignCoordinates ignores label sizes for layer gaps and balanceGraph skips
   * adjustLayerDistance, so every gap stays graph.layerDistance.
   */
  boolean fixedLayerDistane = false;
  /**
   * Static, so ensureLabelVisibility on any instance affects all of them. When set, layers are
   * numbered in steps of two so that an empty layer sits between real ones, balanceGraph halves
   * layerDistance, and layoutEdges places labels a second time and calls layoutLabel.
   */
  private static boolean labelVisibility = false;
  /**
   * One entry per layer: [0] is the coordinate of the layer's far edge along the layer axis and
   * [1] the gap after that layer. Written by assignCoordinates, shifted by adjustLayerDistance and
   * moveTo, and read by arrangeStraightRoute and arrangeMultiLevelRoute to place the first and
   * last bends.
   */
  private static int[][] layerBounds;
  /**
   * Mode passed to LayoutableNode.getBoundingBox. considerExternal sets it to 63 or 0; until then
   * it is 0.
   */
  private int boundingBoxMode;

  /**
   * @param graph The graph for layout.
   */
  HierarchicalUtil(LGraph graph)
  {
    this.graph = graph;
  }


  /**
   * Makes the adjacency acyclic. Nodes are peeled off into an order: all sinks repeatedly, then
   * all sources repeatedly, and when neither exists one chosen node is treated as a source. The
   * final order is every source in the order found, followed by the sinks. Every child link from a
   * node to a node earlier in that order is then turned around.
   */
  void greedyCycleRemoval()
  {
    int i, j, k, nodeCount = graph.nodes.length;
    // One row per node still in the working set. removeNode shifts rows down, so a row's position
    // is not the node index, and column 0 must be used to recover the node.
    int[][] nodeDegree = new int[nodeCount][3];
    int[] sourcesTmp = new int[nodeCount], sinksTmp = new int[nodeCount];
    int sourceCount = 0, sinkCount = 0, maxDelta = NONE, maxNodeIndex = NONE;
    boolean nodeRemoved;

    for (i = 0; i < graph.nodes.length; i++)
    {
      nodeDegree[i][0] = i; // position in nodes array
      nodeDegree[i][1] = graph.nodes[i].children.length; // out-degree
      nodeDegree[i][2] = graph.nodes[i].parents.length; // in-degree
    }

    while (nodeCount > 0)
    {
      do
      {
        // repeat until there is no node in G with outdegree=0
        nodeRemoved = false;
        // After removeNode the next row has moved into slot i, so i is decremented to test that
        // row as well.
        for (i = 0; i < nodeCount; i++)
          if (nodeDegree[i][1] == 0)
        {
          // Sinks are prepended, so the sink found last comes first: finding a and then b gives
          // [b, a]. A node that becomes a sink only after others were removed may point to those
          // earlier sinks, and this order keeps such links forward.
          for (k = sinkCount; k > 0; k--)
            sinksTmp[k] = sinksTmp[k - 1];
          sinksTmp[0] = nodeDegree[i][0];
          sinkCount++;
          nodeCount = removeNode(graph.nodes, nodeDegree, i, nodeCount);
          i--;
          nodeRemoved = true;
        }

        // repeat until there is no node in G with indegree=0 and outdegree>0
        for (i = 0; i < nodeCount; i++)
          if ((nodeDegree[i][2] == 0) && (nodeDegree[i][1] != 0))
        {
          // Sources are appended in the order they are found.
          sourcesTmp[sourceCount++] = nodeDegree[i][0];
          nodeCount = removeNode(graph.nodes, nodeDegree, i, nodeCount);
          i--;
          nodeRemoved = true;
        }
      }
      while (nodeRemoved);

      // One node is forced into the source list per round. The incoming links it still has from
      // remaining nodes will then point backward and get reversed below.
      if (nodeCount > 0)
      {
        // All nodes left in G have both an incoming and outgoing edge
        maxDelta = maxNodeIndex = 0;

        // First choice is the first remaining node with a parent already in the source list. The
        // second choice (next loop) is the first node with a child already in the sink list. Both
        // scans stop at the first hit.
        boolean nodeFound = false;
        for (i = 0; i < nodeCount && !nodeFound; i++)
        {
          LVertex v = graph.nodes[nodeDegree[i][0]];
          for (j = 0; j < v.parents.length && !nodeFound; j++)
          {
            for (k = 0; k < sourceCount; k++)
            {
              if (sourcesTmp[k] == v.parents[j])
              {
                maxNodeIndex = i;
                nodeFound = true;
                break;
              }
            }
          }
        }
        for (i = 0; i < nodeCount && !nodeFound; i++)
        {
          LVertex v = graph.nodes[nodeDegree[i][0]];
          for (j = 0; j < v.children.length && !nodeFound; j++)
          {
            for (k = 0; k < sinkCount; k++)
            {
              if (sinksTmp[k] == v.children[j])
              {
                maxNodeIndex = i;
                nodeFound = true;
                break;
              }
            }
          }
        }
        // if no node has been found yet with source or sink as predecessor or
        // successor respectively search for the node with the maximum difference
        // between out- and indegree
        if (!nodeFound)
        {
          // Only differences strictly above 0 replace the start values. If no remaining node has
          // more out-degree than in-degree, the first remaining row (index 0) is taken.
          for (i = 0; i < nodeCount; i++)
          {
            if (nodeDegree[i][1] - nodeDegree[i][2] > maxDelta)
            {
              maxNodeIndex = i;
              maxDelta = nodeDegree[i][1] - nodeDegree[i][2];
            }
          }
        }

        // The chosen node is removed like a source, which lowers its neighbours' degrees and can
        // create new sinks and sources for the next round.
        sourcesTmp[sourceCount++] = nodeDegree[maxNodeIndex][0];
        nodeCount = removeNode(graph.nodes, nodeDegree, maxNodeIndex, nodeCount);
      }
    }

    // store temporary sinksTmp at the end of sourcesTmp
    i = 0;
    while (i < sinkCount)
    {
      sourcesTmp[sourceCount++] = sinksTmp[i++];
    }

    // Return the nodes with edge reversed s.t. none is backward
    for (i = 1; i < sourceCount; i++)
    {
      // For each node v at position i, earlier positions are scanned from i-1 down to 0. A child
      // of v found there means that the link v->w points backward in the order.
      LVertex v = graph.nodes[sourcesTmp[i]];
      for (j = i - 1; j >= 0; j--)
      {
        for (k = 0; k < v.children.length; k++)
        {
          if (sourcesTmp[j] == v.children[k])
          {
            // v.children is rebuilt without entry k. Only that one occurrence is removed, so a
            // duplicate child link is found again on the rescan.
            int buf[] = new int[v.children.length - 1];
            for (int l = 0; l < k; l++)
              buf[l] = v.children[l];
            for (int l = k; l < v.children.length - 1; l++)
              buf[l] = v.children[l + 1];
            v.children = buf;
            LVertex w = graph.nodes[sourcesTmp[j]];
            // Removes the first occurrence of v from w.parents so that both adjacency lists stay
            // consistent.
            for (int p = 0; p < w.parents.length; p++)
            {
              if (w.parents[p] == sourcesTmp[i])
              {
                buf = new int[w.parents.length - 1];
                for (int l = 0; l < p; l++)
                  buf[l] = w.parents[l];
                for (int l = p; l < w.parents.length - 1; l++)
                  buf[l] = w.parents[l + 1];
                w.parents = buf;
                break;
              }
            }
            // Looks for the LEdge from v to w whose bit 1 is still clear, so that parallel edges
            // are marked one per removed link.
            LEdge edge = null;
            for (int l = 0; l < graph.edges.length; l++)
            {
              if (graph.edges[l].laEdge.getSourceNode().getUniqueID() == v.id &&
                graph.edges[l].laEdge.getTargetNode().getUniqueID() == w.id &&
                (((graph.edges[l].type) & 1) == 0)
                )
              {
                edge = graph.edges[l];
                break;
              }
            }
            if (edge == null)
            {
              System.err.println(" greedyCycleRemoval failed!");
              break;
            }
            // Bit 1 marks a reversed edge. reassignPorts swaps its port angles and
            // arrangeMultiLevelRoute flips its bend order.
            edge.type |= 1;
            // Redundant edges with the same two path ends get the same mark, so layoutEdges and
            // reassignPorts treat them like the main edge.
            for (int l = 0; l < graph.redundantEdges.length; l++)
            {
              LEdge rDup;
              if ((rDup = graph.redundantEdges[l]).path[0] == edge.path[0] &&
                rDup.path[1] == edge.path[1])
                rDup.type |= 1;
            }
            // The link is re-added through graph.addEdge with w's index first and v's second, the
            // reverse of the link removed above.
            graph.addEdge(graph.getNodeIndexById(w.id),
                          graph.getNodeIndexById(v.id));
            // Setting j to i and leaving the k loop makes the outer j-- restart the scan at i-1
            // over the shortened child list, so every backward child of v is found.
            j = i;
            break;
          }
        }
      }
    }
  }

  /**
   * Removes the row at index from the first count rows. Each child still present loses one
   * in-degree and each parent one out-degree, once per list entry, which matches how the degrees
   * were counted. Later rows then slide down, and count - 1 is returned. Neighbours that were
   * already removed are not among the first count rows and are skipped.
   */
  private int removeNode(LVertex[] nodes, int[][] nodeInfo, int index, int count)
  {
    int i, k;
    LVertex v = nodes[nodeInfo[index][0]];
    for (i = 0; i < v.children.length; i++)
    {
      for (int j = 0; j < count; j++)
      {
        if (nodeInfo[j][0] == v.children[i])
        {
          nodeInfo[j][2]--;
          break;
        }
      }
    }
    for (i = 0; i < v.parents.length; i++)
    {
      for (int j = 0; j < count; j++)
      {
        if (nodeInfo[j][0] == v.parents[i])
        {
          nodeInfo[j][1]--;
          break;
        }
      }
    }
    for (k = index; k < count - 1; k++)
      nodeInfo[k] = nodeInfo[k + 1];
    return count - 1;
  }

  /**
   * Assigns layers in sweeps. Each sweep collects unassigned nodes whose parents (with layering 1,
   * children) all received a layer in earlier sweeps, up to graphMaxWidth of them. Only after the
   * sweep do the collected nodes get the next layer number, so nodes picked in the same sweep
   * never depend on each other. For a chain a->b->c this yields layers 0, 1 and 2. A node on a
   * cycle never becomes eligible, so the adjacency is expected to be acyclic.
   */
  void coffmanGrahamLayering()
  {
    // Node indices collected in the current sweep; the array grows by half plus one when it is
    // full.
    int[] layerVec = new int[10];
    int layerCount = 0, i, j;
    boolean changed;
    // layering 1 assigns the layers from the sinks and inverts them afterwards
    boolean byParents = graph.layering != 1;
    graph.totalLayerCount = 0;

    for (i = 0; i < graph.nodes.length; i++)
      graph.nodes[i].layer = -1;

    do
    {
      changed = false;
      for (i = 0; i < graph.nodes.length; i++)
      {
        if (graph.nodes[i].layer == -1)
        {
          changed = true;
          if (!byParents)
          {
            if (graph.nodes[i].children.length > 0)
            {
              for (j = 0; j < graph.nodes[i].children.length; j++)
                if (graph.nodes[graph.nodes[i].children[j]].layer == -1)
                  break;
              if (j < graph.nodes[i].children.length)
                continue;
            }
          }
          else
          if (graph.nodes[i].parents.length > 0)
          {
            for (j = 0; j < graph.nodes[i].parents.length; j++)
              if (graph.nodes[graph.nodes[i].parents[j]].layer == -1)
                break;
            if (j < graph.nodes[i].parents.length)
              continue;
          }

          if (layerCount == layerVec.length)
          {
            int buf[] = new int[layerVec.length + layerVec.length / 2 + 1];
            System.arraycopy(layerVec, 0, buf, 0, layerVec.length);
            layerVec = buf;
          }
          layerVec[layerCount++] = i;
          // A positive graphMaxWidth caps the number of nodes per layer, except with layering 2.
          // The remaining eligible nodes wait for the next sweep.
          if (graph.graphMaxWidth > 0 &&
            layerCount >= graph.graphMaxWidth && graph.layering != 2)
            break;
        }
      }

      // With label visibility the layer number advances by 2, leaving an empty odd-numbered layer
      // between real ones for edge labels.
      if (changed)
      {
        for (j = 0; j < layerCount; j++)
          graph.nodes[layerVec[j]].layer = graph.totalLayerCount;
        layerCount = 0;
        graph.totalLayerCount += (labelVisibility ? 2 : 1);
      }
    }
    while (changed);
    // After the last real layer the count already includes one gap layer, and subtracting 1 drops
    // it. a->b->c then ends with layers 0, 2 and 4 and a totalLayerCount of 5.
    if (labelVisibility)
      graph.totalLayerCount--;
    // With layering 1 the layers were counted from the sinks, so they are mirrored: layer L
    // becomes totalLayerCount - 1 - L, which puts the sinks in the last layer.
    if (!byParents)
    {
      for (i = 0; i < graph.nodes.length; i++)
        graph.nodes[i].layer =
          graph.totalLayerCount - 1 - graph.nodes[i].layer;
    }
    return;
  }

  /**
   * Writes the static flag, so the setting applies to every instance, not just this one.
   */
  void ensureLabelVisibility(boolean value)
  {
    labelVisibility = value;
  }

  /**
   * Creates an unconnected vertex with empty adjacency and a negative id of -(numberOfDummies +
   * 1), so the first one gets -1. It counts the vertex and hands it to graph.addNodes. Negative
   * ids are how removeDummyVertex and setPriorityByChildPort recognise dummies.
   */
  LVertex addDummyVetex()
  {
    LVertex[] dummyVertex = new LVertex[1];
    dummyVertex[0] = new LVertex();
    dummyVertex[0].id = (graph.numberOfDummies + 1) * -1;
    dummyVertex[0].children = new int[0];
    dummyVertex[0].parents = new int[0];
    graph.numberOfDummies++;
    graph.addNodes(dummyVertex);
    return dummyVertex[0];
  }


  /**
   * Replaces every regular edge whose ends are more than one layer apart by a chain through new
   * dummy vertices, one per skipped layer. Dummies are gathered in vertexVec and appended to
   * graph.nodes and to the indexMatrix rows only at the end, so createIndexMatrix must already
   * have run. createDummyChain gave each dummy the index oldVertextCount + creation position,
   * which is why the rows receive oldVertextCount + k.
   */
  void insertDummyVetices()
  {
    // inserts a chain of dummy vertices on each edge spanning more than one layer
    LVertex[] vertexVec = new LVertex[10];
    int oldVertextCount = graph.nodes.length;
    // One-element arrays act as counters shared with createDummyChain across calls. vPos holds the
    // number of dummies made so far, and virtualID holds the next negative id, starting at -1.
    int[] vPos = new int[]
    {0};
    int[] virtualID = new int[]
    {-1};
    // msP selects which label extent widens the label dummy. Directions 0 and 2 stack layers along
    // x, so the label width goes to dx; otherwise the label height goes to dy.
    int msP = 1;

    if (graph.layoutDirection == 0 ||
      graph.layoutDirection == 2)
      msP = 0;

    for (int aSide = 0; aSide < graph.edges.length; aSide++)
    {
      // Edges with bit 4 are routed around the layers by arrangeSideRoute and need no dummies.
      // Edges without an laEdge are skipped as well.
      if ((graph.edges[aSide].type & 4) != 0)
        continue;
      if (graph.edges[aSide].laEdge == null)
        continue;
      int sourceID = graph.edges[aSide].path[0],
        targetID = graph.edges[aSide].path[1];

      if (graph.nodes[targetID].layer > graph.nodes[sourceID].layer + 1)
      {
        // Bit 2 marks an edge with dummies, which layoutEdges then routes with
        // arrangeMultiLevelRoute.
        graph.edges[aSide].type |= 2;
        vertexVec = createDummyChain(graph.edges[aSide], virtualID, vertexVec,
          vPos, false);

        if (labelVisibility)
        {
          // The last dummy appended for this edge carries the label size. Chains are built from
          // the higher layer inward, so this is the dummy in the layer just after the lower of the
          // two end layers.
          LVertex dummy = vertexVec[vPos[0] - 1];
          if (graph.edges[aSide].laEdge.hasLabel())
          {
            if (msP == 0)
              dummy.dx = graph.edges[aSide].laEdge.getLabelSize().extensions[0];
            else
              dummy.dy = graph.edges[aSide].laEdge.getLabelSize().extensions[1];
          }
          // This replaces the accumulated priority set by createDummyChain with the target node's
          // priority.
          dummy.priority = graph.nodes[targetID].priority;
        }
      }
      else
      if (graph.nodes[sourceID].layer > graph.nodes[targetID].layer + 1)
      {
        // For an edge pointing to a lower layer, the chain is built from path[1] up to path[0], so
        // the same code walks from the lower layer upward.
        graph.edges[aSide].type |= 2;

        vertexVec = createDummyChain(graph.edges[aSide], virtualID, vertexVec,
          vPos, true);

        if (labelVisibility)
        {
          LVertex dummy = vertexVec[vPos[0] - 1];
          if (graph.edges[aSide].laEdge.hasLabel())
          {
            if (msP == 0)
              dummy.dx = graph.edges[aSide].laEdge.getLabelSize().extensions[0];
            else
              dummy.dy = graph.edges[aSide].laEdge.getLabelSize().extensions[1];
          }
          dummy.priority = graph.nodes[targetID].priority;
        }
      }
    }

    // Appends the dummies to the node array in creation order and adds each one to its layer row
    // after the real nodes. Nothing is done when no edge needed a chain.
    if (vPos[0] > 0)
    {
      LVertex[] buf = new LVertex[vPos[0]];
      System.arraycopy(vertexVec, 0, buf, 0, vPos[0]);
      graph.addNodes(buf);

      for (int k = 0; k < vPos[0]; k++)
      {
        int l = vertexVec[k].layer;
        int[] ind = new int[graph.indexMatrix[l].length + 1];
        System.arraycopy(graph.indexMatrix[l], 0,
                         ind, 0, graph.indexMatrix[l].length);
        ind[graph.indexMatrix[l].length] = oldVertextCount + k;
        graph.indexMatrix[l] = ind;
      }
    }
    // numberOfDummies becomes the number of chain dummies just added. removeDummyVertex and
    // assignCoordinates treat that many trailing nodes as dummies.
    graph.numberOfDummies = vPos[0];
    return;
  }

  /**
   * Sets the bounding-box mode for all later size queries (63 when external is true, 0 otherwise).
   * It then copies every node's box width and height into dx and dy, the sizes used for placement.
   */
  void considerExternal(boolean external)
  {
    boundingBoxMode = external ? 63 : 0;
    for (int i = 0; i < graph.nodes.length; i++)
    {
      BoundingBox bb = graph.nodes[i].node.getBoundingBox(boundingBoxMode);
      graph.nodes[i].dx = bb.getWidth();
      graph.nodes[i].dy = bb.getHeight();
    }
  }

  /**
   * Builds one chain from the lower-layered end (sourceID) to the higher-layered end (targetID),
   * creating dummies from the layer just before the target down to the one just after the source.
   * Each new dummy is spliced between the source and the current chain head: the source's child
   * entry and the head's parent entry are redirected to it, and it becomes the new head. For
   * layers 1 and 4 this gives source -> d(2) -> d(3) -> target. vertexVec is returned because
   * growing it replaces the array.
   */
  private LVertex[] createDummyChain(LEdge edge, int[] virtualID,
                                     LVertex[] vertexVec, int[] vPos,
                                     boolean isReversed)
  {
    int sourceID = isReversed ? edge.path[1] : edge.path[0];
    int targetID = isReversed ? edge.path[0] : edge.path[1];
    LVertex sourceVertex = graph.nodes[sourceID];
    LVertex targetVertex = graph.nodes[targetID];
    // j is the number of dummies. The new path has room for them plus both original ends, which
    // stay in its first and last slots.
    int j = targetVertex.layer - sourceVertex.layer - 1;
    int oldVertextCount = graph.nodes.length;

    int[] support = new int[j + 2];
    support[0] = edge.path[0];
    support[support.length - 1] = edge.path[1];
    edge.path = support;

    int k = targetVertex.layer - 1;
    while (k > sourceVertex.layer)
    {
      LVertex dummyVertex = new LVertex();
      dummyVertex.id = virtualID[0]--;
      dummyVertex.layer = k;
      dummyVertex.parents = new int[1];
      dummyVertex.parents[0] = sourceID;
      dummyVertex.children = new int[1];
      dummyVertex.children[0] = targetID;
      // Priority is the source's plus the current head's, so it accumulates along the chain: with
      // priorities 1 and 2, the dummies get 3 and then 4.
      dummyVertex.priority = sourceVertex.priority + targetVertex.priority;

      /* Replaces the edge (a,b) by an edge (a,x) incident to the source node S
       and a edge (x,b) incident to the target node T. */
      for (int l = 0; l < sourceVertex.children.length; l++)
        if (sourceVertex.children[l] == targetID)
        {
          // Dummies are not in graph.nodes yet; oldVertextCount + vPos[0] is the index they get
          // once insertDummyVetices appends them.
          sourceVertex.children[l] = oldVertextCount + vPos[0];
          break;
        }

      for (int l = 0; l < targetVertex.parents.length; l++)
        if (targetVertex.parents[l] == sourceID)
        {
          targetVertex.parents[l] = oldVertextCount + vPos[0];
          break;
        }
      // Dummies fill the path from its second-to-last slot backward, in creation order.
      edge.path[j--] = oldVertextCount + vPos[0];
      if (vPos[0] == vertexVec.length)
      {
        LVertex[] buf = new LVertex[vertexVec.length +
          vertexVec.length / 2 + 1];
        System.arraycopy(vertexVec, 0, buf, 0, vertexVec.length);
        vertexVec = buf;
      }

      vertexVec[vPos[0]] = dummyVertex;

      targetID = oldVertextCount + vPos[0];
      targetVertex = dummyVertex;
      vPos[0]++;
      k--;
    }
    return vertexVec;
  }

  /**
   * Undoes insertDummyVetices. Negative-id vertices are removed from every layer row. Each real
   * vertex whose child entry starts a dummy chain is relinked to the real vertex at the end of the
   * chain, and that vertex's parent entry for the last dummy is pointed back. Finally graph.nodes
   * is cut to its real part. This relies on dummies being the last numberOfDummies nodes, each
   * with a single child at children[0].
   */
  void removeDummyVertex()
  {
    int j = 0;
    for (int i = 0; i < graph.indexMatrix.length; i++)
      for (j = 0; j < graph.indexMatrix[i].length; j++)
    {
      LVertex v = graph.nodes[graph.indexMatrix[i][j]];
      if (v.id < 0)
      {
        int[] buf = new int[graph.indexMatrix[i].length - 1];
        System.arraycopy(graph.indexMatrix[i], 0, buf, 0, j);
        System.arraycopy(graph.indexMatrix[i], j + 1, buf, j,
                         graph.indexMatrix[i].length - j - 1);
        graph.indexMatrix[i] = buf;
        // j-- re-examines the slot that the next entry has just shifted into.
        j--;
      }
    }

    // Dummies are the last numberOfDummies entries of graph.nodes.
    for (int i = graph.nodes.length - graph.numberOfDummies;
         i < graph.nodes.length; i++)
    {
      // Only a dummy with a real first parent starts a chain. All of that parent's dummy children
      // are rewired in one go.
      if (graph.nodes[i].parents[0] < graph.nodes.length -
        graph.numberOfDummies)
      {
        int predecessOf = graph.nodes[i].parents[0];
        for (int l = 0; l < graph.nodes[predecessOf].children.length;
             l++)
        {
          int previous, node = graph.nodes[predecessOf].children[l];
          if (node < graph.nodes.length - graph.numberOfDummies)
            continue;
          // Follows children[0] until the index drops below the dummy range. It remembers the last
          // dummy so that the matching parent entry of the real child can be found.
          do
          {
            previous = node;
            node = graph.nodes[node].children[0];
          }
          while (node >= graph.nodes.length - graph.numberOfDummies);
          graph.nodes[predecessOf].children[l] = node;
          for (int child = 0; child < graph.nodes[node].parents.length;
               child++)
            if (graph.nodes[node].parents[child] == previous)
            {
              graph.nodes[node].parents[child] = predecessOf;
              break;
            }
        }
      }
    }
    LVertex[] realNode =
      new LVertex[graph.nodes.length - graph.numberOfDummies];
    System.arraycopy(graph.nodes, 0, realNode, 0, realNode.length);
    graph.nodes = realNode;
    graph.numberOfDummies = 0;
  }


  /**
   * Buckets node indices by layer: it counts the nodes per layer, allocates each row, reuses the
   * counts as fill positions, then fills in node order, so the nodes of a layer keep ascending
   * index order. Layers [0, 1, 0] give rows [0, 2] and [1]. Every layer must lie in
   * 0..totalLayerCount-1.
   */
  void createIndexMatrix()
  {
    int[] layerCount = new int[graph.totalLayerCount];
    graph.indexMatrix = new int[graph.totalLayerCount][2];

    for (int i = 0; i < graph.nodes.length; i++)
      layerCount[graph.nodes[i].layer]++;

    for (int j = 0; j < graph.totalLayerCount; j++)
    {
      graph.indexMatrix[j] = new int[layerCount[j]];
      layerCount[j] = 0;
    }

    for (int i = 0; i < graph.nodes.length; i++)
      graph.indexMatrix[graph.nodes[i].layer]
        [layerCount[graph.nodes[i].layer]++] = i;
  }

  /**
   * Orders nodes within layers to reduce crossings. Layer 0 is sorted by priority, then three
   * barycenter sweeps run: top-down, bottom-up and top-down again.
   */
  void crossingReduction()
  {
    // Also guards against a graph without layers, where indexMatrix[0] does not exist.
    if (!(graph.totalLayerCount > 0))
      return;

    sortLayerByPriority(0);

    for (int i = 0; i < graph.totalLayerCount - 1; i++)
      reorderLayer(i, i + 1);

    // Resets priorities to position * 0.01, so that the tie-breaker in the next sweep reflects the
    // order just produced.
    for (int i = 0; i < graph.indexMatrix.length; i++)
    {
      int count = graph.indexMatrix[i].length;
      for (int j = 0; j < count; j++)
        graph.nodes[graph.indexMatrix[i][j]].priority = (double) j * 0.01;
    }

    for (int i = graph.totalLayerCount - 1; i >= 1; i--)
      reorderLayer(i, i - 1);

    for (int i = 0; i < graph.indexMatrix.length; i++)
    {
      int count = graph.indexMatrix[i].length;
      for (int j = 0; j < count; j++)
        graph.nodes[graph.indexMatrix[i][j]].priority = (double) j * 0.01;
    }

    for (int i = 0; i < graph.totalLayerCount - 1; i++)
      reorderLayer(i, i + 1);
    return;
  }

  /**
   * Reorders layerToAdjust by the barycenters of its neighbours in layerToUse. It writes the new
   * order back into the row and into each node's matrixIndex, which hasCrossedEdges and the
   * coordinate steps read.
   */
  private void reorderLayer(int layerToUse, int layerToAdjust)
  {
    double[][] barycentersField =
      computeBarycenters(layerToUse, layerToAdjust);
    sortByPosition(barycentersField);
    for (int j = 0; j < barycentersField.length; j++)
    {
      graph.indexMatrix[layerToAdjust][j] = (int) barycentersField[j][1];
      graph.nodes[graph.indexMatrix[layerToAdjust][j]].matrixIndex = j;
    }
  }

  /**
   * Stable insertion sort of the rows by barycenter (column 0); ties keep their order because the
   * shift stops at equal values. Rows move as whole arrays, so column 1 travels with its node
   * index.
   */
  private void sortByPosition(double[][] barycentersField)
  {
    int key_a;
    double[] key = new double[2];
    for (int i = 1; i < barycentersField.length; i++)
      if (barycentersField[i][0] < barycentersField[i - 1][0])
    {
      key = barycentersField[i];
      for (key_a = i - 1; ( (key_a >= 0) &&
                           (key[0] < barycentersField[key_a][0]));
           key_a--)
      {
        barycentersField[key_a + 1] = barycentersField[key_a];
      }
      barycentersField[key_a + 1] = key;
    }
  }

  /**
   * Stable insertion sort of one layer row by ascending node priority, done in place on
   * graph.indexMatrix[layer].
   */
  private void sortLayerByPriority(int layer)
  {
    int nodeIndex[] = graph.indexMatrix[layer];
    for (int i = 1; i < nodeIndex.length; i++)
      if (graph.nodes[nodeIndex[i]].priority <
        graph.nodes[nodeIndex[i - 1]].priority)
      {
        int key = nodeIndex[i], j;
        for (j = i - 1; ( (j >= 0) &&
                         (graph.nodes[key].priority <
                          graph.nodes[nodeIndex[j]].priority)); j--)
          nodeIndex[j + 1] = nodeIndex[j];
        nodeIndex[j + 1] = key;
      }
    return;
  }

  /**
   * Returns one row per node of layerToAdjust: [0] is its barycenter and [1] its node index, while
   * the other two columns stay 0. Each neighbour contributes its 1-based position plus the node's
   * own priority, and the sum is divided by the degree once that many matches are found. Parents
   * at positions 0 and 2 with priority 0.01 give (1.01 + 3.01) / 2 = 2.01.
   */
  private double[][] computeBarycenters(int layerToUse, int layerToAdjust)
  {

    double[][] barycenterField =
      new double[graph.indexMatrix[layerToAdjust].length][4];
    double min = Double.MAX_VALUE, max = Double.MIN_VALUE;

    // Parents are used when layerToUse comes before layerToAdjust, as in a downward sweep;
    // children are used otherwise.
    boolean useParent = layerToUse < layerToAdjust ? true : false;
    int degree;
    for (int i = 0; i < graph.indexMatrix[layerToAdjust].length; i++)
    {
      int nodeIndex = graph.indexMatrix[layerToAdjust][i];
      double priority;
      degree = useParent ? graph.nodes[nodeIndex].parents.length :
          graph.nodes[nodeIndex].children.length;
      barycenterField[i][1] = nodeIndex;
      priority = graph.nodes[nodeIndex].priority;

      barycenterField[i][0] = 0;
      // A node without neighbours on that side is marked -1 here and placed later next to its
      // neighbour in the row.
      if (degree == 0)
        barycenterField[i][0] = -1;
      else
      {
        search:
        for (int j = 0; j < graph.indexMatrix[layerToUse].length; j++)
        {
          LVertex v = graph.nodes[graph.indexMatrix[layerToUse][j]];
          if (useParent)
          {
            for (int k = 0; k < v.children.length; k++)
            {
              if (v.children[k] == nodeIndex)
              {
                barycenterField[i][0] += priority + j + 1;
                // Each matching list entry counts once toward degree, so the search stops as soon
                // as all entries are accounted for.
                if (--degree == 0)
                {
                  barycenterField[i][0] /= (double) (
                    useParent ? graph.nodes[nodeIndex].parents.length :
                    graph.nodes[nodeIndex].children.length);
                  min = Math.min(min, barycenterField[i][0]);
                  max = Math.max(max, barycenterField[i][0]);
                  break search;
                }
              }
            }
          }
          else
          {
            for (int k = 0; k < v.parents.length; k++)
            {
              if (v.parents[k] == nodeIndex)
              {
                barycenterField[i][0] += priority + j + 1;
                if (--degree == 0)
                {
                  barycenterField[i][0] /= (double) (
                    useParent ? graph.nodes[nodeIndex].parents.length :
                    graph.nodes[nodeIndex].children.length);
                  min = Math.min(min, barycenterField[i][0]);
                  max = Math.max(max, barycenterField[i][0]);
                  break search;
                }
              }
            }
          }
        }
      }
    }

    // Nodes marked -1 are placed just after or before the value of their left neighbour (in slot
    // 0, the right one), offset by (i + 1) * 0.0001. The side is chosen by comparing priorities,
    // so slot 2 beside a 3.0 with a higher priority gets 3.0003. This keeps isolated nodes close
    // to where they were.
    for (int i = 0; i < barycenterField.length; i++)
      if (barycenterField[i][0] == -1)
    {
      if (i > 0)
      {
        if (graph.nodes[(int)barycenterField[i][1]].priority <
            graph.nodes[(int)barycenterField[i - 1][1]].priority)
          barycenterField[i][0] = barycenterField[i - 1][0] -
              (i + 1) * 0.0001;
        else
          barycenterField[i][0] = barycenterField[i - 1][0] +
              (i + 1) * 0.0001;
      }
      else
      if (barycenterField.length > 1)
      {
        if (graph.nodes[(int)barycenterField[i][1]].priority <
            graph.nodes[(int)barycenterField[i + 1][1]].priority)
          barycenterField[i][0] = barycenterField[i + 1][0] -
              (i + 1) * 0.0001;
        else
          barycenterField[i][0] = barycenterField[i + 1][0] +
              (i + 1) * 0.0001;
      }
    }
    return barycenterField;
  }



  /**
   * Translates the layout so the smallest node x and y become originX and originY. With layering
   * 2, the axis that centerNoLayeredGraph took from each node's own box stays unchanged: x for
   * directions 0 and 2, y for 1 and 3. The far edges in layerBounds move with the layer axis so
   * edge routing stays consistent. They are not touched with layering 2, where assignCoordinates
   * does not run.
   */
  void moveTo(int originX, int originY)
  {
    int i, boundLayer, minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
    boolean canMoveX = !((graph.layering == 2) &&
                         ((graph.layoutDirection == 0) ||
                          (graph.layoutDirection == 2))),
      canMoveY = !((graph.layering == 2) &&
                   ((graph.layoutDirection == 1) ||
                    (graph.layoutDirection == 3)));

    for (i = 0; i < graph.nodes.length; i++)
    {
      minX = Math.min(minX, graph.nodes[i].x);
      minY = Math.min(minY, graph.nodes[i].y);
    }
    int deltaX = minX - originX, deltaY = minY - originY;
    if((deltaX != 0) || (deltaY != 0))
    {
        for(i=0; i < graph.nodes.length; i++)
        {
            if(canMoveX)
                graph.nodes[i].x -= deltaX;
            if(canMoveY)
                graph.nodes[i].y -= deltaY;
        }
        if (graph.layering != 2)
        {
            if ((graph.layoutDirection != 1) &&
                (graph.layoutDirection != 3))
            {
                for (boundLayer = 0; boundLayer < layerBounds.length;
                         boundLayer++)
                {
                layerBounds[boundLayer][0] -= deltaX;
                }
            }
            else
            {
                for (boundLayer = 0; boundLayer < layerBounds.length;
                         boundLayer++)
                {
                layerBounds[boundLayer][0] -= deltaY;
                }
            }
        }
    }
  }

  /**
   * For each pair of adjacent layers whose edges cross (per hasCrossedEdges), discards the child
   * and parent lists between the two layers and rebuilds them from barycenter slots. A lower node
   * with an integral bcPos gets one parent at that upper slot; a fractional one gets the two slots
   * around it, so 1.5 gives slots 1 and 2. Only the vertex adjacency changes; the LEdge paths stay
   * as they are.
   */
  void rationalizeCrossedEdges()
  {
    int failedBendPoint, currentBendPoint;
    for (int i = 0; i < graph.indexMatrix.length - 1; i++)
    if (hasCrossedEdges(i))
    {
      assignBarycenterPositions(i, i + 1);
      /* Remarks:
          1. Remove old parent and child descriptions.
          2. Link according BarycenterPositions */

      // remove old graph dependencies
      for (int j = 0; j < graph.indexMatrix[i].length; j++)
        graph.nodes[graph.indexMatrix[i][j]].children = new int[0];

      for (int j = 0; j < graph.indexMatrix[i + 1].length; j++)
        graph.nodes[graph.indexMatrix[i + 1][j]].parents =
            new int[0];

      failedBendPoint = 0;
      for (int j = 0; j < graph.indexMatrix[i + 1].length; j++)
      {

        LVertex v = graph.nodes[graph.indexMatrix[i + 1][j]];
        // A node without parents takes the slot of the node before it, starting at 0, so it is
        // linked to a neighbour's parent instead of staying unconnected.
        if (v.bcPos == -1)
        {
          v.bcPos = failedBendPoint;
          currentBendPoint = failedBendPoint;
        }
        else
          currentBendPoint = (int) v.bcPos;
        failedBendPoint = currentBendPoint;

        // A bcPos equal to its integer part means one parent; otherwise the value lies between
        // slots floor and floor + 1.
        if (v.bcPos == (int) v.bcPos)
        {
          int occCounter = v.parents.length + 1;
          int[] ind = new int[occCounter];
          System.arraycopy(v.parents, 0, ind, 0, v.parents.length);
          v.parents = ind;
          v.parents[v.parents.length - 1] =
              graph.indexMatrix[i][currentBendPoint];
          ind = new int[graph.nodes[graph.indexMatrix[i]
                                   [currentBendPoint]].children.length + 1];
          System.arraycopy(graph.nodes[graph.indexMatrix[i][currentBendPoint]]
                           .children, 0, ind, 0,
                           graph.nodes[graph.indexMatrix[i][currentBendPoint]].
                           children
                           .length);
          graph.nodes[graph.indexMatrix[i][currentBendPoint]].children =
              ind;
          graph.nodes[graph.indexMatrix[i][currentBendPoint]].
              children[graph.nodes[graph.indexMatrix
                                   [i][currentBendPoint]].children.length - 1] =
              graph.indexMatrix[i + 1][j];

        }
        else
        {
          int occCounter = v.parents.length + 2;
          int[] ind = new int[occCounter];
          System.arraycopy(v.parents, 0, ind, 0, v.parents.length);
          v.parents = ind;

          v.parents[v.parents.length - 2] =
            graph.indexMatrix[i][currentBendPoint];
          v.parents[v.parents.length - 1] =
            graph.indexMatrix[i][currentBendPoint + 1];

          ind = new int[graph.nodes[graph.indexMatrix[i]
                                   [currentBendPoint]].children.length + 1];
          System.arraycopy(graph.nodes[graph.indexMatrix[i][currentBendPoint]]
                           .children, 0, ind, 0,
                           graph.nodes[graph.indexMatrix[i][currentBendPoint]].
                           children
                           .length);
          graph.nodes[graph.indexMatrix[i][currentBendPoint]].children =
              ind;
          graph.nodes[graph.indexMatrix[i][currentBendPoint]].
              children[graph.nodes[graph.indexMatrix
                                   [i][currentBendPoint]].children.length - 1] =
              graph.indexMatrix[i + 1][j];

          ind = new int[graph.nodes[graph.indexMatrix[i]
                                   [currentBendPoint + 1]].
                        children.length + 1];
          System.arraycopy(graph.nodes[graph.indexMatrix[i]
                           [currentBendPoint + 1]]
                           .children, 0, ind, 0,
                           graph.nodes[graph.indexMatrix[i]
                           [currentBendPoint + 1]].children.length);
          graph.nodes[graph.indexMatrix[i][currentBendPoint + 1]].children =
              ind;
          graph.nodes[graph.indexMatrix[i][currentBendPoint + 1]].
              children[graph.nodes[graph.indexMatrix
                                   [i][currentBendPoint + 1]].children.length -
              1] = graph.indexMatrix[i + 1][j];
        }
      }
    }
  }

  /**
   * Sets bcPos of each lower node to the mean position of its parents in the upper layer, or -1 if
   * it has none. Fractional values sharing a slot pair are then spread: the first half of the
   * group is rounded up, the last half down, and the middle element of an odd group stays
   * fractional. The group fills from the highest lower-layer position down, so three nodes at 0.5
   * in positions 2, 1 and 0 end as 1, 0.5 and 0.
   */
  private void assignBarycenterPositions(int upperLayer, int downerLayer)
  {
    // One list per upper slot, holding the lower nodes whose fractional bcPos lies just after that
    // slot.
    int[][] positionVec = new int[graph.indexMatrix[upperLayer].length][0];
    // determine all barycenters of the boxes of the next higher layer
    for (int l = graph.indexMatrix[downerLayer].length - 1; l >= 0; l--)
    {
      int nodeIndex = graph.indexMatrix[downerLayer][l];
      LVertex p, s = graph.nodes[nodeIndex];
      double bcPos = 0.;
      int degreeBuf = 0;
      for (int k = graph.indexMatrix[upperLayer].length - 1; k >= 0; k--)
      {
        p = graph.nodes[graph.indexMatrix[upperLayer][k]];
        for (int i = 0; i < p.children.length; i++)
          if (p.children[i] == nodeIndex)
        {
          degreeBuf++;
          bcPos += (double) k;
        }
      }
      s.bcPos = degreeBuf == 0 ? (double) -1 : bcPos / degreeBuf;
    }

    for (int l = graph.indexMatrix[downerLayer].length - 1; l >= 0; l--)
    {
      LVertex v = graph.nodes[graph.indexMatrix[downerLayer][l]];
      if (v.bcPos == (int) v.bcPos)
        continue;
      else
      {
        int insertPosition = (int) Math.floor(v.bcPos);
        int[] buf = new int[positionVec[insertPosition].length + 1];
        System.arraycopy(positionVec[insertPosition], 0,
                         buf, 0, positionVec[insertPosition].length);
        positionVec[insertPosition] = buf;
        positionVec[insertPosition][positionVec[insertPosition].length -
          1] = graph.indexMatrix[downerLayer][l];
      }
    }

    // assign new barycenter in case there are more than one value in this cell
    for (int l = 0; l < positionVec.length; l++)
      if (positionVec[l].length > 1)
    {
      for (int k = 0; k < positionVec[l].length / 2; k++)
        graph.nodes[positionVec[l][k]].bcPos =
          Math.ceil(graph.nodes[positionVec[l][k]].bcPos);
      for (int k = 0; k < positionVec[l].length / 2; k++)
        graph.nodes[positionVec[l][positionVec[l].length - 1 - k]].bcPos =
          Math.floor(graph.nodes[positionVec[l]
                     [positionVec[l].length - 1 - k]].bcPos);
    }
  }

  /**
   * Scans the upper layer from its highest position down, keeping currentMax, the lowest child
   * position seen so far, which starts at the last lower slot. A node with a child beyond
   * currentMax has an edge crossing one from an already scanned node. If the node at a higher
   * position has children at 3 and 4, a node at a lower position with a child at 4 returns true,
   * but one at 3, the shared boundary, does not. The children's matrixIndex values must match the
   * rows.
   */
  private boolean hasCrossedEdges(int upperLayer)
  {
    int currentMax = graph.indexMatrix[upperLayer + 1].length
      - 1;
    int upperBound, lowerBound;
    for (int k = graph.indexMatrix[upperLayer].length - 1; k >= 0; k--)
    {
      LVertex v = graph.nodes[graph.indexMatrix[upperLayer][k]];
      if (v.children.length > 0)
      {
        lowerBound = graph.indexMatrix[upperLayer + 1].length;
        upperBound = 0;
        for (int l = 0; l < v.children.length; l++)
        {
          int child = graph.nodes[v.children[l]].matrixIndex;

          upperBound = Math.max(upperBound, child);
          lowerBound = Math.min(lowerBound, child);
        }
        if (lowerBound > currentMax || upperBound > currentMax)
          return true;
        else
        if (lowerBound < currentMax)
          currentMax = lowerBound;
      }
    }
    return false;
  }

  /**
   * Runs the coordinate steps in their required order. Balance points come first, followed by
   * either subtree packing (layering 2) or row placement, rewiring of crossing layers, centring
   * over children, straightening of dummy chains and gap widening. The widening uses at least 30
   * per unit.
   */
  void balanceGraph(int minimumLayerDistance)
  {
    // With label visibility every other layer is empty, so halving the distance keeps the spacing
    // between real layers close to one layerDistance.
    if (labelVisibility)
      graph.layerDistance /= 2;
    setNodesBalancePoint();

    if (graph.layering == 2)
      centerNoLayeredGraph();
    else
    {

      // layout the nodes
      assignCoordinates(nodeAlignment);

      rationalizeCrossedEdges();

      centerGraph();

      straightMultiLevelEdges();

      if (!fixedLayerDistane)
        adjustLayerDistance(Math.max(30, minimumLayerDistance));
    }
  }

 /**
  * For each regular edge, stores where edges leave the source vertex (balancePointSource) and
  * arrive at the target (balancePointTarget), as an offset along the in-layer axis from the box
  * start. The source's childrenArrangement picks the mode: 0 the centre, 1 the port position, 2
  * the far end, 3 the start. When port offsets differ on a node with arrangement 1, the point is
  * marked -1 and the span minPos..maxPos is kept. The final loop turns that span into its
  * midpoint, so ports at 20 and 60 give 40.
  */
 void setNodesBalancePoint() {
   int pA;
   // downBound is true for directions 1 and 3, where layers stack along y and nodes sit side by
   // side along x, so widths are used; otherwise heights are used.
   boolean downBound = graph.layoutDirection != 0 &&
       graph.layoutDirection != 2;
   BoundingBox dim;
   for (int i = 0; i < graph.edges.length; i++) {
     if (graph.edges[i].laEdge == null ||
         ( (graph.edges[i].type & 4) != 0))
       continue;

     LayoutableNode source = graph.edges[i].laEdge.getSourceNode();
     LayoutableNode target = graph.edges[i].laEdge.getTargetNode();
     LVertex
         sV = graph.getNodeById(source.getUniqueID()),
         tV = graph.getNodeById(target.getUniqueID());

     int scm = sV.childrenArrangement;
     // Collects distinct children, so parallel links to one child count once for the adjustToPort
     // rule.
     ArrayListInt ali = new ArrayListInt();
     for (int k = 0; k < sV.children.length; k++)
       if (ali.indexOf(sV.children[k]) == -1) {
         ali.add(sV.children[k]);
       }

     if (ali.size() == 1 && adjustToPort &&
         scm == 0) {
       scm = 1;
     }

     switch (scm) {
       case 0:
         dim = source.getBoundingBox(boundingBoxMode);
         if (downBound)
           sV.balancePointSource = dim.getWidth() / 2;
         else
           sV.balancePointSource = dim.getHeight() / 2;
         break;

       case 1:
         dim = source.getBoundingBox(boundingBoxMode);
         Coordinate sP = source.getPortCoordinate(graph.edges[i].laEdge.
                                                  getSourcePortId());
         if (downBound) {
           pA = (sP.getX() - dim.coordsX[0]);
         }
         else {
           pA = (sP.getY() - dim.coordsY[0]);
         }

         if (downBound) {
           // A port past 90% of the extent is pushed half an extent further: width 100 and a port
           // offset of 95 give 145.
           if (pA >
               9 * dim.getWidth() / 10)
             pA += +dim.getWidth() / 2;

         }
         else {
           if (pA >
               9 * dim.getHeight() / 10)
             pA += dim.getHeight() / 2;

         }

         // A non-zero value means an earlier edge has already set the point. Range mode is used
         // only if both values lie below the extent and the node's own arrangement is 1, not one
         // upgraded by adjustToPort. Otherwise the smaller offset wins.
         if (sV.balancePointSource != 0) {
           if (pA < (downBound ? dim.getWidth() : dim.getHeight()) &&
               sV.balancePointSource < (downBound ? dim.getWidth() : dim.getHeight())
               && sV.childrenArrangement == 1) {
             if (sV.balancePointSource != pA) {
               if (sV.balancePointSource != -1) {
                 sV.minPos = sV.maxPos = sV.balancePointSource;
                 sV.balancePointSource = -1;
               }
               sV.minPos = Math.min(sV.minPos, pA);
               sV.maxPos = Math.max(sV.maxPos, pA);
               // break leaves the switch, so the -1 marker is not overwritten by pA below.
               break;
             }
           }
           else {
             pA = Math.min(sV.balancePointSource, pA);
           }
         }
         sV.balancePointSource = pA;
         break;

       case 2:
         // Arrangements 2 and 3 query the box in mode 0, whatever boundingBoxMode is.
         dim = source.getBoundingBox(0);
         if (downBound) sV.balancePointSource = dim.getWidth();
         else sV.balancePointSource = dim.getHeight();
         break;

       case 3:
         dim = source.getBoundingBox(0);
         if (downBound) sV.balancePointSource = 0;
         else sV.balancePointSource = 0;
         break;
     }

     // The target side also uses the source's arrangement, but without the 90% push.
     switch (scm) {
       case 0:
         dim = target.getBoundingBox(boundingBoxMode);
         if (downBound)
           tV.balancePointTarget = dim.getWidth() / 2;
         else
           tV.balancePointTarget = dim.getHeight() / 2;
         break;

       case 1:
         dim = target.getBoundingBox(boundingBoxMode);
         Coordinate sP = target.getPortCoordinate(graph.edges[i].laEdge.
                                       getTargetPortId());
         if (downBound) {
           pA = sP.getX() - dim.coordsX[0];
           if (tV.balancePointTarget != 0) {
             if (pA < dim.getWidth() &&
                 tV.balancePointTarget < dim.getWidth()
                 && sV.childrenArrangement == 1) {
               if (tV.balancePointTarget != pA) {
                 if (tV.balancePointTarget != -1) {
                   tV.minPos = tV.maxPos = tV.balancePointTarget;
                   tV.balancePointTarget = -1;
                 }
                 tV.minPos = Math.min(tV.minPos, pA);
                 tV.maxPos = Math.max(tV.maxPos, pA);
                 break;
               }
             }
             else {
               pA = Math.min(tV.balancePointTarget, pA);
             }
           }
         }

         else {
           pA = sP.getY() - dim.coordsY[0];
           if (tV.balancePointTarget != 0) {
             if (pA < dim.getHeight() &&
                 tV.balancePointTarget < dim.getHeight()
                 && sV.childrenArrangement == 1) {
               if (tV.balancePointTarget != pA) {
                 if (tV.balancePointTarget != -1) {
                   tV.minPos = tV.maxPos = tV.balancePointTarget;
                   tV.balancePointTarget = -1;
                 }
                 tV.minPos = Math.min(tV.minPos, pA);
                 tV.maxPos = Math.max(tV.maxPos, pA);
                 break;
               }
             }
             else {
               pA = Math.min(tV.balancePointTarget, pA);
             }
           }
         }
         tV.balancePointTarget = pA;
         break;

       case 2:
         dim = target.getBoundingBox(0);
         if (downBound) tV.balancePointTarget = dim.getWidth();
         else tV.balancePointTarget = dim.getHeight();
         break;

       case 3:
         dim = target.getBoundingBox(0);
         if (downBound) tV.balancePointTarget = 0;
         else tV.balancePointTarget = 0;
         break;
     }
   }

   // Resolves range mode: a -1 marker becomes minPos + (maxPos - minPos) / 2. The source marker is
   // checked first.
   for (int i = 0; i < graph.nodes.length; i++) {
     if (graph.nodes[i].balancePointSource == -1) {
       graph.nodes[i].balancePointSource =
           graph.nodes[i].minPos + (graph.nodes[i].maxPos -
                                    graph.nodes[i].minPos) / 2;
     }
     else if (graph.nodes[i].balancePointTarget == -1) {
       graph.nodes[i].balancePointTarget =
           graph.nodes[i].minPos + (graph.nodes[i].maxPos -
                                    graph.nodes[i].minPos) / 2;
     }
   }
 }

 /**
  * Returns the in-layer coordinate (x when vertical, else y) over which the given children are
  * centred, after sorting childArray in place by matrixIndex. Arrangement 2 uses the first child's
  * position plus its balance point, and arrangement 3 the last child's. By default it takes the
  * midpoint between the start of the last child and the end of the first; assignCoordinates gives
  * higher positions smaller coordinates, so this spans all children. In port mode it uses the
  * median child, or the midpoint of the two middle ones. With no children it returns 0.
  */
 private int computeChildCenter(LVertex v, int[] childArray,
                                int childrenCount, boolean vertical, boolean
                                fireEvent)
 {
   int p, x = 0, m = 0, m1, m2;
   LVertex first, second;

   if (childrenCount > 0)
   {

     // sort the children by their position inside the layer
     for (int j = 1; j < childrenCount; j++) {
         if (graph.nodes[childArray[j]].matrixIndex <
             graph.nodes[childArray[j-1]].matrixIndex) {
             x = childArray[j];

             for (p = j - 1;
                  (p >= 0 &&
                   (graph.nodes[x].matrixIndex <
                    graph.nodes[(childArray[p])].matrixIndex));
                  p--) {
                 childArray[p + 1] = childArray[p];
             }
             childArray[p + 1] = x;
         }
     }

     switch (v.childrenArrangement)
     {
       case 2:
         first = graph.nodes[childArray[0]];
         m = x = (vertical ? first.x : first.y) +
           (fireEvent ? first.balancePointSource : first.balancePointTarget);
         break;

       case 3:
         first = graph.nodes[childArray[childrenCount - 1]];
         m = x = (vertical ? first.x : first.y) +
           (fireEvent ? first.balancePointSource : first.balancePointTarget);
         break;

       default:

         if (
           (!adjustToPort || childrenCount != 1) &&
           v.childrenArrangement != 1)
         {
           first = graph.nodes[childArray[childrenCount - 1]];
           m = vertical ? first.x : first.y;
           second = graph.nodes[childArray[0]];
           x = vertical ? (second.x + second.dx) :
             (second.y + second.dy);
         }
         else
         {
           // m1 and m2 are the middle indices: with 5 children both are 2, and with 4 they are 2
           // and 1.
           m2 = childrenCount % 2 != 0 ? m1 = childrenCount / 2 :
             (m1 = childrenCount / 2) - 1;

           first = graph.nodes[childArray[m2]];
           x = (vertical ? first.x : first.y) +
             (fireEvent ? first.balancePointSource : first.balancePointTarget);
           second = graph.nodes[childArray[m1]];
           m = (vertical ? second.x : second.y) +
             (fireEvent ? second.balancePointSource : second.balancePointTarget);
         }
     }
   }
   // Midpoint of m and x. For arrangements 2 and 3 both are equal, so the value is unchanged.
   // fireEvent has chosen source over target balance points above.
   m = m + (x - m) / 2;
   return m;
 }

  /**
   * Places nodes in rows. Each layer occupies a band along the layer axis as thick as its thickest
   * node, and nodes are spaced within it by their size plus nodeDistance, starting at 0. Layers
   * are separated by max(layerDistance, label gap), and directions 2 and 3 run toward negative
   * coordinates. Each layer's far edge and gap are recorded in layerBounds, and matrixIndex is
   * reset to the row position.
   */
  private void assignCoordinates(int sharpBalanceRatio)
  {

    int firstX = 0, firstY = 0, localDimension, localDimension2;
    localDimension = 0;
    localDimension2 = 0;

    layerBounds = new int[graph.totalLayerCount][2];
    int[] layerDist = new int[graph.totalLayerCount];

    // The gap before a layer holding the end of a labelled edge must fit the label: its extent
    // along the layer axis plus 400, stored at the index of the preceding layer.
    if (!fixedLayerDistane)
    {
      for (int i = 0; i < graph.edges.length; i++)
        if (graph.edges[i].laEdge != null && graph.edges[i].laEdge.hasLabel())
      {
        int layer1, layerDist1;
        LVertex t = graph.nodes[graph.edges[i].path[
          graph.edges[i].path.length - 1]];

        layer1 = t.layer;
        if (graph.layoutDirection == 0 ||
          graph.layoutDirection == 2)
          layerDist1 =
            graph.edges[i].laEdge.getLabelSize().extensions[0];
        else
          layerDist1 =
            graph.edges[i].laEdge.getLabelSize().extensions[1];

        // A labelled edge ending in layer 0 has no gap before it and adds nothing.
        if (layer1 > 0)
          layerDist[layer1 - 1] = Math.max(layerDist[layer1 - 1],
                                           layerDist1 + 400);
      }

      for (int i = 0; i < graph.redundantEdges.length; i++)
        if (graph.redundantEdges[i].laEdge.hasLabel())
      {
        int j, k;
        LVertex t = graph.nodes[graph.redundantEdges[i].path[1]];

        k = t.layer;
        if (graph.layoutDirection == 0 ||
          graph.layoutDirection == 2)
          j =
            graph.redundantEdges[i].laEdge.getLabelSize().extensions[0];
        else
          j =
            graph.redundantEdges[i].laEdge.getLabelSize().extensions[1];

        if (k > 0)
          layerDist[k - 1] = Math.max(layerDist[k - 1],
                                      j + 400);
      }
    }

    int k, i, j;
    switch (graph.layoutDirection)
    {

      case 0:
        for (k = 0; k < graph.indexMatrix.length; k++)
        {
          // Rows are walked from the highest position down, so position 0 gets the largest
          // in-layer coordinate. Later steps rely on this; shiftVertexIfFree, for example,
          // compares with position xIndex - 1.
          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)
          {
            j = graph.indexMatrix[k][i];
            graph.nodes[j].y = firstY;
            graph.nodes[j].x = firstX;
            graph.nodes[j].matrixIndex = i;

            firstY += (int) graph.nodes[j].dy + graph.nodeDistance;
            if (localDimension < (int) (graph.nodes[j].dx))
              localDimension = (int) (graph.nodes[j].dx);
          }

          // Dummies take the full layer thickness, so a dummy in a layer whose thickest node is 60
          // gets dx 60.
          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)
            if (graph.indexMatrix[k][i] >= graph.nodes.length - graph.numberOfDummies)
            {
              graph.nodes[graph.indexMatrix[k][i]].dx = localDimension;
            }

          // Aligns narrower nodes within the band: with ratio 2, a 40-wide node in a 60-wide band
          // moves 10, which centres it.
          if (sharpBalanceRatio != 0) {
              for (i = graph.indexMatrix[k].length - 1; i >= 0; i--) {
                  j = graph.indexMatrix[k][i];

                  graph.nodes[j].x += ( (localDimension - (int) graph.nodes[j].dx) /
                                       sharpBalanceRatio);
              }
          }

          // For nodes 40 and 60 wide, a layerDistance of 100 and no labels, the far edge is 60 and
          // the next layer starts at 160.
          layerBounds[k][0] = firstX + localDimension;
          layerBounds[k][1] = graph.layerDistance;
          firstY = 0;
          firstX += localDimension +
            Math.max(graph.layerDistance, layerDist[k]);
          localDimension = 0;
        }
        break;

      case 1:
        for (k = 0; k < graph.indexMatrix.length; k++)
        {
          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)
          {
            j = graph.indexMatrix[k][i];
            graph.nodes[j].y = firstY;
            graph.nodes[j].x = firstX;
            graph.nodes[j].matrixIndex = i;

            firstX += (int) graph.nodes[j].dx + graph.nodeDistance;
            if (localDimension2 < (int) (graph.nodes[j].dy))
              localDimension2 = (int) (graph.nodes[j].dy);
          }

          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)
            if (graph.indexMatrix[k][i] >= graph.nodes.length - graph.numberOfDummies)
          {
            graph.nodes[graph.indexMatrix[k][i]].dy = localDimension2;
          }

          if (sharpBalanceRatio != 0) {
              for (i = graph.indexMatrix[k].length - 1; i >= 0; i--) {
                  j = graph.indexMatrix[k][i];

                  graph.nodes[j].y += ( (localDimension2 - (int) graph.nodes[j].dy) /
                                       sharpBalanceRatio);
              }
           }

          layerBounds[k][0] = firstY + localDimension2;
          layerBounds[k][1] = graph.layerDistance;
          firstX = 0;
          firstY += localDimension2 +
            Math.max(graph.layerDistance, layerDist[k]);
          localDimension2 = 0;
        }
        break;
      case 2:
        for (k = 0; k < graph.indexMatrix.length; k++)
        {
          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)
          {
            j = graph.indexMatrix[k][i];
            graph.nodes[j].y = firstY;
            // Layers grow toward negative x, so a node ends at firstX rather than starting there.
            graph.nodes[j].x = firstX - (int) graph.nodes[j].dx;
            graph.nodes[j].matrixIndex = i;

            firstY += (int) graph.nodes[j].dy + graph.nodeDistance;
            if (localDimension < (int) (graph.nodes[j].dx))
              localDimension = (int) (graph.nodes[j].dx);
          }

          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)

            if (graph.indexMatrix[k][i] >= graph.nodes.length - graph.numberOfDummies)
          {
            // Dummies are moved so that their widened box still ends at firstX, the layer's
            // starting edge.
            graph.nodes[graph.indexMatrix[k][i]].x -=
              localDimension - (int) (graph.nodes[graph.indexMatrix[k][i]].dx);
            graph.nodes[graph.indexMatrix[k][i]].dx = localDimension;
          }

          if (sharpBalanceRatio != 0) {
              for (i = graph.indexMatrix[k].length - 1; i >= 0; i--) {
                  j = graph.indexMatrix[k][i];

                  graph.nodes[j].x -= ( (localDimension - (int) graph.nodes[j].dx) /
                                       sharpBalanceRatio);
              }
          }

          layerBounds[k][0] = firstX - localDimension;
          layerBounds[k][1] = graph.layerDistance;
          firstY = 0;
          firstX -= localDimension +
              Math.max(graph.layerDistance, layerDist[k]);
          localDimension = 0;
        }
        break;

      case 3:
        for (k = 0; k < graph.indexMatrix.length; k++)
        {
          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)
          {
            j = graph.indexMatrix[k][i];
            graph.nodes[j].y = firstY - (int) graph.nodes[j].dy;
            graph.nodes[j].x = firstX;
            graph.nodes[j].matrixIndex = i;

            firstX += (int) graph.nodes[j].dx + graph.nodeDistance;
            if (localDimension2 < (int) (graph.nodes[j].dy))
              localDimension2 = (int) (graph.nodes[j].dy);
          }

          for (i = graph.indexMatrix[k].length - 1; i >= 0; i--)

            if (graph.indexMatrix[k][i] >= graph.nodes.length - graph.numberOfDummies)
          {
            graph.nodes[graph.indexMatrix[k][i]].y -=
              localDimension2 -
              (int) (graph.nodes[graph.indexMatrix[k][i]].dy);
            graph.nodes[graph.indexMatrix[k][i]].dy = localDimension2;
          }

          if (sharpBalanceRatio != 0) {
              for (i = graph.indexMatrix[k].length - 1; i >= 0; i--) {
                  j = graph.indexMatrix[k][i];

                  graph.nodes[j].y -= ( (localDimension2 - (int) graph.nodes[j].dy) /
                                       sharpBalanceRatio);
              }
          }

          layerBounds[k][0] = firstY - localDimension2;
          layerBounds[k][1] = graph.layerDistance;
          firstX = 0;
          firstY = firstY - localDimension2 -
              Math.max(graph.layerDistance, layerDist[k]);
          localDimension2 = 0;
        }
        break;

      default:
        break;
    }
  }



  /**
   * Collects the children of the upper node (layer j, position k) found in the next layer at
   * positions child down to 0, stopping once all its child entries are matched. It sets changed[0]
   * if any were found, puts their centre (using target balance points) into range[0], and returns
   * the lowest position found, or child unchanged if there is none. centerGraph passes this back
   * as the next start, so a node lower in the row only searches below its neighbour's children.
   */
  private int locateChildren(int j, int k, int child, int[] range, boolean[]
                             changed, boolean vertical)
  {
    LVertex v = graph.nodes[graph.indexMatrix[j][k]];
    int i, c, remaining = v.children.length, aLength = 0;

    int[] a = new int[remaining];
    changed[0] = false;

    for (i = child; i >= 0 && remaining > 0; i--)
        for (c = 0; c < v.children.length; c++) {
            if (v.children[c] == graph.indexMatrix[j + 1][i]) {
                child = i;
                a[aLength++] = graph.indexMatrix[j + 1][i];
                changed[0] = true;
                remaining--;
                break;
            }
        }

    range[0] = computeChildCenter(v, a, aLength, vertical, false);

    return child;
  }

  /**
   * Gathers the upper-layer nodes, from nodeLayerIndex down, that list the lower node at
   * childLayerIndex as a child. It returns the lowest such position (nodeLayerIndex if there is
   * none) so that centerGraph can skip them as one group. Before the first match, the walk ends at
   * the first child entry that differs. range[0] gets the centre of the group using source balance
   * points or, if the group is empty, the node's own position plus balancePointSource.
   */
  private int locateParents(int parentLayerIndex, int nodeLayerIndex,
                            int childLayerIndex, int[] range,
                            boolean vertical)
  {
    int p, p1, i;
    boolean isComputed = false;
    LVertex v = graph.nodes[graph.indexMatrix[parentLayerIndex][nodeLayerIndex]];
    p1 = nodeLayerIndex;
    int[] a = new int[5];
    i = 0;
    if (v.children.length > 0)
    {
      for (p = nodeLayerIndex; p >= 0; p--)
      {
        LVertex v2 = graph.nodes[graph.indexMatrix[parentLayerIndex][p]];
        for (int l = 0; l < v2.children.length; l++)
        {
          if (v2.children[l] ==
            graph.indexMatrix[parentLayerIndex + 1][childLayerIndex])
          {
            p1 = p;
            if (i == a.length)
            {
              // The array starts with room for 5 entries and doubles when full.
              int[] buf = new int[2 * a.length];
              System.arraycopy(a, 0, buf, 0, a.length);
              a = buf;
            }
            a[i++] = graph.indexMatrix[parentLayerIndex][p];
            isComputed = true;
            break;
          }

          if (!isComputed)
          {
            p = -1;
            break;
          }
        }
      }
    }

    if (i > 0)
      range[0] = computeChildCenter(v, a, i, vertical, true);
    else
    if (vertical)
      range[0] = graph.nodes[graph.indexMatrix[parentLayerIndex][nodeLayerIndex]].x +
        graph.nodes[graph.indexMatrix[parentLayerIndex][nodeLayerIndex
                  ]].balancePointSource;
    else
      range[0] = graph.nodes[graph.indexMatrix[parentLayerIndex][nodeLayerIndex]].y +
        graph.nodes[graph.indexMatrix[parentLayerIndex][nodeLayerIndex
                  ]].balancePointSource;
    return p1;
  }


  /**
   * Layering 2: places trees instead of rows. Each node first takes its x (directions 0 and 2) or
   * y (1 and 3) from its own bounding box. Every root in layer 0, from the last position to the
   * first, is then laid out by layoutSubtree and shifted so that its subtree starts where the
   * previous one ended, plus nodeDistance.
   */
  void centerNoLayeredGraph()
  {
    boolean vertical = graph.layoutDirection == 0 ||
      graph.layoutDirection == 2;
    int i, j, k, pX, pY;

    for (i = 0; i < graph.indexMatrix.length; i++)
    {
      for(j=graph.indexMatrix[i].length-1; j >=0 ; j--)
      {
        if(graph.nodes[graph.indexMatrix[i][j]].node != null)
        {
          if(vertical)
              graph.nodes[graph.indexMatrix[i][j]].x =
                  graph.nodes[graph.indexMatrix[i][j]].node.
                    getBoundingBox(boundingBoxMode).coordsX[0];
          else
              graph.nodes[graph.indexMatrix[i][j]].y =
                  graph.nodes[graph.indexMatrix[i][j]].node.
                    getBoundingBox(boundingBoxMode).coordsY[0];
        }
      }
    }

    k = graph.indexMatrix[0].length - 1;

    pX = 0;
    pY = 0;

    LVertex s;
    Boundary bRect;
    for(; k >= 0; k--)
    {
        bRect=layoutSubtree(s=graph.nodes[graph.indexMatrix[0][k]]);
        if (vertical)
        {
            shiftSubtree(s, 0, pY - bRect.top);
            pY += bRect.getHeight() + graph.nodeDistance;
        }
        else
        {
            shiftSubtree(s, pX - bRect.left, 0);
            pX += bRect.getWidth() + graph.nodeDistance;
        }
    }
  }


  /**
   * Recursively lays out the subtree below v and returns its bounding box. The children from
   * sortedChildren are laid out first and stacked along the in-layer axis, and a real child lying
   * before its real parent along the layer axis is moved level with it. v is then placed at the
   * children's centre minus its own balance point. If some child subtrees overlap v's in-layer
   * band and lie within 300 past it along the layer axis, v moves beside them and earlier subtrees
   * are pushed aside to make room.
   */
  private Boundary layoutSubtree(LVertex v)
  {
      int DISJOINT_MARGIN=300;
      int[] a;
      boolean vertical = graph.layoutDirection == 0 ||
          graph.layoutDirection == 2;

      Boundary resultBRect=new Boundary(v.x,v.y,
          v.x+v.dx,v.y+v.dy);

      if((a = sortedChildren(v)).length>0)
      {
          int i, x, y, offset = 0, position = 0, firstHit = -1, lastHit = -1;
          boolean stopSearch;
          Boundary[] comparisonArray=new Boundary[a.length];
          // lay out the subtrees of the children one after another
          for (int p = a.length-1; p >=0; p--) {
              comparisonArray[p] = layoutSubtree(graph.nodes[a[p]]);
              LVertex child = graph.nodes[a[p]];
              x = 0;
              y = 0;

              switch(graph.layoutDirection)
              {
                  case 0:
                      if ((v.id > 0) && (child.id > 0) &&
                          (child.x < v.x)) {
                          x = v.x - child.x;
                      }
                      // Moves the subtree so its top lands on offset, then advances offset past
                      // its new bottom plus nodeDistance. An offset of 0 and a box from 50 to 90
                      // give a shift of -50 and a next offset of 40 + nodeDistance.
                      y = -comparisonArray[p].top + offset;
                      offset = comparisonArray[p].bottom + graph.nodeDistance + y;
                      break;
                  case 1:
                      if ((v.id > 0) && (child.id > 0) &&
                          (child.y < v.y)) {
                          y = v.y - child.y;
                      }
                      x = -comparisonArray[p].left + offset;
                      offset = comparisonArray[p].right + graph.nodeDistance + x;
                      break;
                  case 2:
                      if ((v.id > 0) && (child.id > 0) &&
                          (child.x + child.dx >= v.x + v.dx)) {
                          x = v.x + v.dx - 1 - child.x - child.dx;
                      }
                      y = -comparisonArray[p].top + offset;
                      offset = comparisonArray[p].bottom + graph.nodeDistance + y;
                      break;
                  case 3:
                      if ((v.id > 0) && (child.id > 0) &&
                          (child.y + child.dy >= v.y + v.dy)) {
                          y = v.y + v.dy - 1 - child.y - child.dy;
                      }
                      x = -comparisonArray[p].left + offset;
                      offset = comparisonArray[p].right + graph.nodeDistance + x;
                      break;
                  default:
                      break;
              }
              comparisonArray[p].offset(x, y);
              shiftSubtree(child, x, y);
          }
          int[] b = new int[a.length];
          for (int p = a.length-1; p >=0; p--)
              b[p] = a[p];
          i = computeChildCenter(v, b, b.length, !vertical, false);
          // The position is set only with several children or one real child; a single dummy child
          // leaves it at 0.
          if(b.length>1||graph.nodes[b[0]].id>=0)
              position=i-v.balancePointSource;

          // find the child subtrees overlapping the parent
          if(v.id>0)
          for (int p = a.length-1; p >=0; p--)
              if(!comparisonArray[p].isEmpty())
          {
              stopSearch=false;
              switch(graph.layoutDirection)
              {
              case 0:
                  // A child subtree counts as a hit when it overlaps v's in-layer band, widened by
                  // nodeDistance on each side, and its near edge lies less than DISJOINT_MARGIN
                  // beyond v's far edge.
                  if(position-graph.nodeDistance<comparisonArray[p].bottom&&
                     position+v.dy+graph.nodeDistance>comparisonArray[p].top)
                      stopSearch=comparisonArray[p].left<v.x+v.dx+DISJOINT_MARGIN;
                  break;
              case 1:
                  if(position-graph.nodeDistance<comparisonArray[p].right&&
                     position+v.dx+graph.nodeDistance>comparisonArray[p].left)
                      stopSearch=comparisonArray[p].top<v.y+v.dy+DISJOINT_MARGIN;
                  break;
              case 2:
                  if(position-graph.nodeDistance<comparisonArray[p].bottom&&
                     position+v.dy+graph.nodeDistance>comparisonArray[p].top)
                      stopSearch=comparisonArray[p].right>v.x-DISJOINT_MARGIN;
                  break;
              case 3:
                  if(position-graph.nodeDistance<comparisonArray[p].right&&
                     position+v.dx+graph.nodeDistance>comparisonArray[p].left)
                      stopSearch=comparisonArray[p].bottom>v.y-DISJOINT_MARGIN;
                  break;
              default:
                  break;
              }

              if(stopSearch)
              {
                  // The loop runs downward, so firstHit is the highest hit position and lastHit
                  // the lowest of the others.
                  if(firstHit==-1) firstHit=p;
                  else lastHit=p;
              }
          }

          if(firstHit!=-1)
          {
              // With one hit, v goes beside it; with several, beside the one just after their
              // midpoint, so hits 4 and 1 give 3.
              i = lastHit == -1 ? firstHit : (firstHit+lastHit)/2+1;
              LVertex s=graph.nodes[a[i]];
              resultBRect.set(comparisonArray[a.length-1]);
              resultBRect.union(comparisonArray[firstHit]);
              if (vertical) {
                  if (lastHit != -1)
                      position=comparisonArray[i].bottom+graph.nodeDistance;

                  if(s.parents.length==1)
                  {
                      // A child with v as its only parent decides the side by which half of the
                      // children it is in. A child with other parents decides by whether those
                      // parents have a lower matrixIndex.
                      if(i<a.length/2)
                      {
                          position=comparisonArray[i].top-v.dy-graph.nodeDistance;
                          i--;
                      }
                      else
                          position=comparisonArray[i].bottom+graph.nodeDistance;
                  }
                  else
                  {
                      for (int p = 0; p < s.parents.length; p++)
                      {
                          if(graph.nodes[s.parents[p]]!=v)
                          {
                              if(graph.nodes
                                 [s.parents[p]].matrixIndex<v.matrixIndex)
                                  position=comparisonArray[i].top-v.dy-
                                      graph.nodeDistance;
                              else
                                  position=comparisonArray[i].bottom+
                                      graph.nodeDistance;
                          }
                      }
                  }
                  y = v.dy + graph.nodeDistance;
                  x = 0;
                  // Subtrees before i are shifted by v's thickness plus nodeDistance. A subtree
                  // already beyond v and clear of its neighbour stays where it is, and the shift
                  // for the ones after it shrinks by its height.
                  for (int p = i - 1; p >= 0; p--)
                  {
                      if(((graph.layoutDirection == 0 &&
                           comparisonArray[p].left > v.x + v.dx) ||
                          (graph.layoutDirection == 2 &&
                           comparisonArray[p].right < v.x)) &&
                         p < a.length - 1 &&
                         comparisonArray[p].top >= comparisonArray[p + 1].bottom +
                           graph.nodeDistance)
                          y -= comparisonArray[p].getHeight();
                      else
                      {
                          comparisonArray[p].offset(x,y);
                          shiftSubtree(graph.nodes[a[p]], x, y);
                          resultBRect.union(comparisonArray[p]);
                      }
                  }
              }
              else
              {
                   if (lastHit != -1)
                       position=comparisonArray[i].right+graph.nodeDistance;

                   if(s.parents.length==1)
                   {
                       if(i<a.length/2)
                       {
                           position=comparisonArray[i].left-v.dx-
                                      graph.nodeDistance;
                           i--;
                       }
                       else position=comparisonArray[i].right+graph.nodeDistance;
                   }
                   else
                   {
                       for(int p = 0; p <s.parents.length; p++)
                       {
                           if (graph.nodes[s.parents[p]]!=v)
                           {
                               if(graph.nodes
                                  [s.parents[p]].matrixIndex<v.matrixIndex)
                                   position=comparisonArray[i].left-v.dx-graph.nodeDistance;
                               else
                                   position=comparisonArray[i].right+graph.nodeDistance;
                           }
                       }
                   }
                   y = 0;
                   x = v.dx + graph.nodeDistance;
                   for(int p = i - 1; p >= 0; p--)
                   {
                       if(((graph.layoutDirection == 1 &&
                            comparisonArray[p].top > v.y + v.dy) ||
                           (graph.layoutDirection == 3 &&
                            comparisonArray[p].bottom < v.y)) &&
                          p < a.length - 1 &&
                          comparisonArray[p].left >= comparisonArray[p + 1].right +
                            graph.nodeDistance)
                           x -= comparisonArray[p].getWidth();
                       else
                       {
                           comparisonArray[p].offset(x,y);
                           shiftSubtree(graph.nodes[a[p]],x,y);
                           resultBRect.union(comparisonArray[p]);
                       }
                   }
               }
          }
          else
          {
              // With no hit, the result is the union of the non-empty child boxes.
              boolean first = true;
              for (int p = 0; p < comparisonArray.length; p++) {
                  if (!comparisonArray[p].isEmpty()) {
                      if (first)
                          resultBRect.set(comparisonArray[p]);
                      else
                          resultBRect.union(comparisonArray[p]);
                      first = false;
                  }
              }
          }
            if (vertical)
                v.y = position;
            else
                v.x = position;

            // Only real vertices add their own box; dummies contribute nothing beyond their
            // subtree.
            if(v.id>0)
            {
                resultBRect.left=Math.min(resultBRect.left,v.x);
                resultBRect.top=Math.min(resultBRect.top,v.y);
                resultBRect.right=Math.max(resultBRect.right,v.x+v.dx);
                resultBRect.bottom=Math.max(resultBRect.bottom,v.y+v.dy);
            }

        }
        return resultBRect;
    }

  /**
   * Moves v by (x, y) and recursively moves the children kept by sortedChildren. A child with
   * several parents therefore moves only with the parent that has the highest matrixIndex. A zero
   * shift does nothing.
   */
  private void shiftSubtree(LVertex v, int x, int y)
  {
    int[] a;
    if (x != 0 || y != 0)
    {
      v.y += y;
      v.x += x;
      if ((a = sortedChildren(v)).length > 0)
      {
        for (int p = a.length - 1; p >= 0; p--)
          shiftSubtree(graph.nodes[a[p]], x, y);
      }

    }

  }

  /**
   * Returns a sorted copy of v's children, ordered by matrixIndex, keeping only those that belong
   * to v's subtree. A child with one parent is always kept; a child with several is kept only if v
   * has the highest matrixIndex among them. Repeated entries that end up adjacent are then
   * dropped, and v.children itself is left unchanged.
   */
  private int[] sortedChildren(LVertex v)
  {
    int[] a = new int[v.children.length];
    System.arraycopy(v.children, 0, a, 0, a.length);

    int j, p, i;
    for (int l = 1; l < a.length; l++)
      if ( (graph.nodes[a[l]].matrixIndex <
            graph.nodes[a[l - 1]].matrixIndex))
    {
      i = a[l];
      for (j = l - 1;
           (j >= 0 && (graph.nodes[i].matrixIndex <
                       graph.nodes[a[j]].
                       matrixIndex));
           j--)
      {
        a[j + 1] = a[j];
      }
      a[j + 1] = i;
    }

    // drop children whose rightmost parent is another vertex
    for (p = 0; p < a.length; p++)
    {
      boolean allExit = false;
      if (graph.nodes[a[p]].parents.length > 1)
      {
        j = 0;
        for (int k = 0; k < graph.nodes[a[p]].parents.length; k++) {
            j=Math.max(j,
                       graph.nodes[graph.nodes[a[p]].parents[k]].
                       matrixIndex);
        }
        allExit = !(v.matrixIndex == j);
      }

      if (allExit)
      {
        int[] buf = new int[a.length - 1];
        System.arraycopy(a, 0, buf, 0, p);
        System.arraycopy(a, p + 1, buf, p, a.length - p - 1);
        a = buf;
        p--;
      }
    }

    // drop consecutive duplicates
    for (int k = 1; k < a.length; k++)
      if (a[k] == a[k - 1])
    {
      int[] buf = new int[a.length - 1];
      System.arraycopy(a, 0, buf, 0, k);
      System.arraycopy(a, k + 1, buf, k, a.length - k - 1);
      a = buf;
      k--;
    }

    return a;
  }


  /**
   * Centres parents over their children along the in-layer axis. The first pass runs from the
   * second-to-last layer up to layer 0, and for each upper node from the highest position down
   * compares the parents' centre (locateParents) with the children's centre (locateChildren). If
   * the children's centre is larger, the node and all lower positions of its layer move by the
   * difference, which keeps the spacing since lower positions have larger coordinates. A negative
   * difference is carried in minStrecheAmount and triggers a second, top-down pass that shifts
   * lower-layer nodes instead.
   */
  void centerGraph()
  {
    int i;
    int h;
    boolean isComputed = false;

    boolean[] changed = new boolean[1];

    // vertical is true for directions 1 and 3, where the in-layer axis is x.
    boolean vertical = graph.layoutDirection != 0 &&
      graph.layoutDirection != 2;
    int[] minRange = new int[]
    {
      0};
    int[] maxRange = new int[]
    {
      0};
    for (int i0 = graph.indexMatrix.length - 2; i0 >= 0; i0--)
    {
      i = graph.indexMatrix[i0 + 1].length - 1;
      int minStrecheAmount = 0;

      for (int i1 = graph.indexMatrix[i0].length - 1; i1 >= 0; i1--)
      {
        int current = i1;
        // locateParents returns the lowest position of the parent group, and the loop's i1--
        // continues below it, so the group is handled only once.
        i1 = locateParents(i0, current, i, minRange, vertical);
        i = locateChildren(i0, current, i, maxRange, changed, vertical);
        int streckhAmount;
        if (changed[0])
        {
          // With the children centred at 120, the parents at 80 and nothing carried, the node and
          // those at lower positions move by 40.
          streckhAmount = maxRange[0] - minRange[0] + minStrecheAmount;
          if (streckhAmount > 0)
          {
            if (!vertical)
            {
              for (int l = current; l >= 0; l--)
                graph.nodes[graph.indexMatrix[i0][l]].y += streckhAmount;
            }
            else
            {
              for (int l = current; l >= 0; l--)
                graph.nodes[graph.indexMatrix[i0][l]].x += streckhAmount;
            }
          }
          else
          if (streckhAmount < 0)
          {
            isComputed = true;
            minStrecheAmount -= streckhAmount;
          }
        }
      }
    }

    if (isComputed)
      for (int i0 = 0; i0 < graph.indexMatrix.length - 1; i0++)
    {
      i = graph.indexMatrix[i0 + 1].length - 1;
      int minStrecheAmount = 0;

      for (int i1 = graph.indexMatrix[i0].length - 1; i1 >= 0; i1--)
      {
        int streckhAmount;
        int current = i1;
        i1 = locateParents(i0, current, i, minRange, vertical);
        h = locateChildren(i0, current, i, maxRange, changed, vertical);

        if (changed[0])
        {
          if ( (streckhAmount =minRange[0] - maxRange[0] + minStrecheAmount) > 0)
          {
            if (!vertical)
            {
              for (int l = i; l >= 0; l--)
                graph.nodes[graph.indexMatrix[i0 + 1][l]].y += streckhAmount;
            }
            else
            {
              for (int l = i; l >= 0; l--)
                graph.nodes[graph.indexMatrix[i0 + 1][l]].x += streckhAmount;
            }

          }

          // The next child search starts just below the lowest child found for this node.
          i = h - (h > 0 ? 1 : 0);
        }
      }
    }
  }

  /**
   * Straightens dummy chains. graph.edges is first sorted in place: chains come before direct
   * edges and are ordered by the smallest, then the largest, in-layer coordinate of their dummies,
   * while edges without an laEdge compare equal to all. Each chain's dummies are then moved onto
   * the line of its first dummy where there is room. A single dummy whose source has only dummy
   * children is aligned with the source port.
   */
  void straightMultiLevelEdges()
  {
    int i, cP;
    // vertical is true for directions 0 and 2, where dummies sit along y.
    boolean vertical = !(graph.layoutDirection != 0 &&
      graph.layoutDirection != 2);

    final LVertex[] nodes = graph.nodes;
    Arrays.sort(graph.edges,
                new Comparator()
    {
      public int compare(Object e1, Object e2)
      {
        LEdge edge1 = (LEdge) e1, edge2 = (LEdge) e2;
        if (edge1.laEdge == null || edge2.laEdge == null)
          return 0;
        if (edge1.path.length == 2 && edge2.path.length == 2)
          return 0;
        if (edge1.path.length == 2 && edge2.path.length != 2)
          return 1;
        if (edge1.path.length != 2 && edge2.path.length == 2)
          return -1;

        int minEdge1 = Integer.MAX_VALUE, minEdge2 = Integer.MAX_VALUE,
          maxEdge1 = Integer.MIN_VALUE, maxEdge2 = Integer.MIN_VALUE, i;
        LVertex v;
        for (i = 1; i <= edge1.path.length - 2; i++)
        {
          v = nodes[edge1.path[i]];
          if (vertical)
          {
            minEdge1 = Math.min(v.y, minEdge1);
            maxEdge1 = Math.max(v.y, maxEdge1);
          }
          else
          {
            minEdge1 = Math.min(v.x, minEdge1);
            maxEdge1 = Math.max(v.x, maxEdge1);
          }
        }
        for (i = 1; i <= edge2.path.length - 2; i++)
        {
          v = nodes[edge2.path[i]];
          if (vertical)
          {
            minEdge2 = Math.min(v.y, minEdge2);
            maxEdge2 = Math.max(v.y, maxEdge2);
          }
          else
          {
            minEdge2 = Math.min(v.x, minEdge2);
            maxEdge2 = Math.max(v.x, maxEdge2);
          }
        }

        if (minEdge1 < minEdge2)
          return -1;
        if (minEdge1 > minEdge2)
          return 1;
        if (maxEdge1 < maxEdge2)
          return -1;
        if (maxEdge1 > maxEdge2)
          return 1;
        return 0;
      }
    });

loop : for (i = 0; i < graph.edges.length; i++)
    {
      if (graph.edges != null && graph.edges[i] != null &&
        graph.edges[i].path !=
        null && graph.edges[i].path.length != 2)
      {
        alignEdgeBends(graph.edges[i], vertical);

        if (graph.edges[i].path.length == 3)
          // there is only a bend in the path
        {
          // continue loop moves on to the next edge as soon as one real child is found.
          LVertex s = graph.nodes[graph.edges[i].path[0]];
          // only when all children of the source are dummies
          for (cP = 0; cP < s.children.length; cP++)
            if (graph.nodes[s.children[cP]].id > -1)
              continue loop;
          LVertex v = graph.nodes[graph.edges[i].path[1]];
          // Adds the port's offset from the box start to the source's position, which puts the
          // dummy level with the port.
          BoundingBox bb = s.node.getBoundingBox(boundingBoxMode);
          if (!vertical)
            v.x = s.x + s.node.getPortCoordinate(graph.edges[i].laEdge.
                                                 getSourcePortId()).getX() -
              bb.coordsX[0];
          else
            v.y = s.y + s.node.getPortCoordinate(graph.edges[i].laEdge.
                                                 getSourcePortId()).getY() -
              bb.coordsY[0];
        }
      }
    }
  }


  private void alignEdgeBends(LEdge path, boolean bottomUp)
  {
    // the first bend determines the line the other bends are moved to
    int maxBendPoint2 = Integer.MIN_VALUE;
    if (1 <= path.path.length - 2)
    {
      LVertex v = graph.nodes[path.path[1]];
      if (bottomUp)
      {
        maxBendPoint2 = Math.max(v.y + (int) v.dy / 2, maxBendPoint2);
      }
      else
      {
        maxBendPoint2 = Math.max(v.x + (int) v.dx / 2, maxBendPoint2);
      }
    }

    LVertex v;
    int bendDistance;
    for (int p = 1; p <= path.path.length - 2; p++)
    {
      v = graph.nodes[path.path[p]];
      if (bottomUp)
      {
        bendDistance = maxBendPoint2 - (v.y + (int) v.dy / 2);
      }
      else
      {
        bendDistance = maxBendPoint2 - (v.x + (int) v.dx / 2);
      }

      if (bendDistance != 0)
        shiftVertexIfFree(v.layer, v.matrixIndex, bendDistance, bottomUp);
    }
  }


  /**
   * Moves the vertex at (layer, xIndex) by distance along the in-layer axis, unless that brings it
   * within nodeDistance of the neighbour at xIndex - 1, which sits at larger coordinates. Position
   * 0 always moves. With the neighbour at 200 and a nodeDistance of 20, a vertex at 150 may move
   * by up to 30.
   */
  private boolean shiftVertexIfFree(int layer, int xIndex, int distance,
                                    boolean bottomUp)
  {
    LVertex v;
    if (bottomUp)
    {
      v = graph.nodes[graph.indexMatrix[layer][xIndex]];
      if ( (xIndex == 0) ||
          (v.y + distance + graph.nodeDistance <=
           graph.nodes[graph.indexMatrix[layer][xIndex - 1]].y))
      {
        v.y += distance;
      }
    }
    else
    {
      v = graph.nodes[graph.indexMatrix[layer][xIndex]];
      if ( (xIndex == 0) || (v.x + distance + graph.nodeDistance <=
          graph.nodes[graph.indexMatrix[layer][xIndex - 1]].x))
      {
        v.x += distance;
      }
    }
    return true;
  }


  /**
   * Widens each gap between layers j and j+1 by layerDistanceForSingle times the largest count
   * found there. That count is half the child count of an upper node, or half the parent count of
   * a lower node with several parents, rounded down. An odd count drops by one when the middle
   * neighbour in the list has its centre level with the node, because that edge runs straight.
   * Five children with the middle one aligned give 4 / 2 = 2 units.
   */
  void adjustLayerDistance(int layerDistanceForSingle)
  {
    if (graph.indexMatrix.length == 0)
      return;
    int i, l, k, dynamicDist;

    boolean vertical = graph.layoutDirection == 0 ||
      graph.layoutDirection == 2;
    int[] layerDist = new int[graph.indexMatrix.length - 1];
    for (int j = 0; j < graph.indexMatrix.length - 1; j++)
    {
      dynamicDist = 0;
      for (k = 0; k < graph.indexMatrix[j].length; k++)
      {
        LVertex v = graph.nodes[graph.indexMatrix[j][k]];
        if ( (i = v.children.length) % 2 != 0)
        {
          LVertex succ = graph.nodes[v.children[i / 2]];
          if ( ( (vertical && (v.y + (int) v.dy / 2 ==
            succ.y +
            (int) succ.dy / 2)) ||
                (!vertical && (v.x + (int) v.dx / 2 ==
                               succ.x + (int) succ.dx / 2))
          ))
            i--;
        }
        dynamicDist = Math.max(dynamicDist, i / 2);
      }
      layerDist[j] = dynamicDist * layerDistanceForSingle;

      dynamicDist = 0;
      for (k = 0; k < graph.indexMatrix[j + 1].length; k++)
      {
        LVertex v = graph.nodes[graph.indexMatrix[j + 1][k]];
        if ( (i = v.parents.length) > 1)
        {
          if (i % 2 != 0)
          {
            LVertex predeccess = graph.nodes[v.parents[i / 2]];
            if ( ( (vertical && (v.y + (int) v.dy / 2 ==
              predeccess.y +
              (int) predeccess.dy / 2)) ||
                  (!vertical && (v.x + (int) v.dx / 2 ==
                                 predeccess.x +
                                 (int) predeccess.dx / 2))))
              i--;
          }
          dynamicDist = Math.max(dynamicDist, i / 2);
        }
      }
      layerDist[j] = Math.max(layerDist[j],
                              dynamicDist * layerDistanceForSingle);
    }

    // range accumulates the extra gaps, so layer k moves by the sum for all gaps before it, and
    // the gap after layer k-1 grows by its own amount.
    int range = 0;
    switch (graph.layoutDirection)
    {
      case 0:
        for (k = 1; k < graph.indexMatrix.length; k++)
        {
          range += layerDist[k - 1];
          for (l = 0; l < graph.indexMatrix[k].length; l++)
          {
            graph.nodes[graph.indexMatrix[k][l]].x += range;
          }
          layerBounds[k][0] += range;
          layerBounds[k - 1][1] += layerDist[k - 1];
        }
        break;
      case 1:
        for (k = 1; k < graph.indexMatrix.length; k++)
        {
          range += layerDist[k - 1];
          for (l = 0; l < graph.indexMatrix[k].length; l++)
          {
            graph.nodes[graph.indexMatrix[k][l]].y += range;
          }
          layerBounds[k][0] += range;
          layerBounds[k - 1][1] += layerDist[k - 1];

        }
        break;
      case 2:

        for (k = 1; k < graph.indexMatrix.length; k++)
        {
          range += layerDist[k - 1];
          for (l = 0; l < graph.indexMatrix[k].length; l++)
          {
            graph.nodes[graph.indexMatrix[k][l]].x -= range;
          }
          layerBounds[k][0] -= range;
          layerBounds[k - 1][1] += layerDist[k - 1];
        }
        break;
      case 3:

        for (k = 1; k < graph.indexMatrix.length; k++)
        {
          range += layerDist[k - 1];
          for (l = 0; l < graph.indexMatrix[k].length; l++)
          {
            graph.nodes[graph.indexMatrix[k][l]].y -= range;
          }
          layerBounds[k][0] -= range;
          layerBounds[k - 1][1] += layerDist[k - 1];
        }
        break;
      default:
        break;
    }
  }


  /**
   * Routes all edges, main and redundant, and writes the results to them. With layering 2 each
   * edge goes to SimpleEdgeLayouter.arrangeEdge. Otherwise the LEdge type bits choose the route: 4
   * a side route, 2 a route through dummies, anything else a direct route. Status 1 marks a
   * straight edge (laEdge type 1) and 2 any other; detached non-straight edges are skipped.
   * Coordinates are set only after all routes exist, since the direct router reads each edge's
   * current first coordinate.
   */
  void layoutEdges()
  {
    LEdge[] edge;
    boolean vertical = graph.layoutDirection == 0 ||
      graph.layoutDirection == 2;
    int straightCount = 0, polyLineCount = 0;
    if (graph.redundantEdges.length == 0)
      edge = graph.edges;
    else
    {
      edge = new LEdge[graph.edges.length + graph.redundantEdges.length];
      System.arraycopy(graph.edges, 0, edge, 0, graph.edges.length);
      System.arraycopy(graph.redundantEdges, 0, edge,
                       graph.edges.length, graph.redundantEdges.length);
    }

    if (graph.layering == 2)
    {
      SimpleEdgeLayouter edgeLayouter = new SimpleEdgeLayouter();
      for (int i = 0; i < edge.length; i++)
        if (edge[i] != null && edge[i].laEdge != null)
      {
        edgeLayouter.arrangeEdge(edge[i].laEdge);
      }
      return;
    }
    Coordinate[][] eC = new Coordinate[edge.length][];
    for (int i = 0; i < edge.length; i++)
    {
      if (edge[i] != null && edge[i].laEdge != null)
      {
        int status;
        if (edge[i].laEdge.getType() == 1)
        {
          straightCount++;
          status = 1;
        }
        else
        {
          status = 2;
          if (edge[i].laEdge.isDetached())
          {
            polyLineCount++;
            continue;
          }
        }

        // Without an index matrix there are no rows to route through, and the method returns
        // before writing any coordinates.
        if (graph.indexMatrix == null)
          return;
        LEdge e = edge[i];
        // a redundant edge takes the route of its main edge if both use the same ports
        if (i > graph.edges.length - 1)
        {
          LayoutableNode source = edge[i].laEdge.getSourceNode(),
            target = edge[i].laEdge.getTargetNode();
          long sID = graph.getNodeIndexById(source.getUniqueID()),
            tID = graph.getNodeIndexById(target.getUniqueID());

          // Takes the first main edge with the same end nodes. Its route is reused only if both
          // source and target ports coincide; otherwise the redundant edge is routed on its own.
          for (int j = 0; j < graph.edges.length; j++)
          {
            LEdge e1 = graph.edges[j];
            if (e1.path[0] == sID && e1.path[e1.path.length - 1] == tID)
            {
              Coordinate p0 = source.getPortCoordinate(edge[i].laEdge.
                  getSourcePortId()),
                p1 = source.getPortCoordinate(e1.laEdge.getSourcePortId());
              Coordinate z0 = target.getPortCoordinate(edge[i].laEdge.
                  getTargetPortId()),
                z1 = target.getPortCoordinate(e1.laEdge.getTargetPortId());
              if(p0.equals(p1)&&z0.equals(z1))
                  e = e1;
              break;
            }
          }
        }
        // The type bits of e pick the router, so a redundant edge reusing a main edge also gets
        // that edge's kind of route.
        if ((e.type & 4) != 0)
          eC[i] = arrangeSideRoute(e);
        else if ((e.type & 2) != 0)
          eC[i] = arrangeMultiLevelRoute(e, status);
        else
          eC[i] = arrangeStraightRoute(e, status);

        placeEdgeLabel(e, eC[i], vertical, status);
      }
    }

    // eC_ holds the routes of the non-detached edges in order and is used only for the second
    // label placement.
    int arraySupport = edge.length - polyLineCount;
    if (arraySupport > 0)
    {
      Coordinate[][] eC_ = new Coordinate[arraySupport][];

      int k = 0;
      for (int i = 0; i < edge.length; i++)
        if (edge[i] != null && edge[i].laEdge != null && !edge[i].laEdge.isDetached())
        eC_[k++] = eC[i];

      if(labelVisibility)
      {
        k = 0;
        for (int i = 0; i < edge.length; i++)
          if (edge[i] != null && edge[i].laEdge != null && !edge[i].laEdge.isDetached())
        {
          int status = edge[i].laEdge.getType() != 0 &&
            edge[i].laEdge.getType() != 2 ? 1 : 2;
          placeEdgeLabel(edge[i], eC_[k++], vertical, status);
        }
      }
    }

    // The label location is read before setCoordinates and handed to layoutLabel afterwards.
    Coordinate labelOrigin = null;
    for (int i = 0; i < edge.length; i++)
    {
      if (edge[i] != null && edge[i].laEdge != null && !edge[i].laEdge.isDetached())
      {
        if(labelVisibility)
          labelOrigin = edge[i].laEdge.getLabelLocation();
        edge[i].laEdge.setCoordinates(eC[i]);
        if(labelVisibility)
          edge[i].laEdge.layoutLabel(labelOrigin);
      }
    }
  }

  /**
   * Sets the preferred bend distance for a direct edge and lets SimpleEdgeLayouter compute the
   * route without bending at the centre. Toward a later layer, the distance runs from the edge's
   * first coordinate to the far edge of the source layer, plus half the gap after it. Otherwise it
   * is half the gap before the source layer. A far edge at 160, a first coordinate at 100 and a
   * gap of 100 give 60 + 50 = 110.
   */
  private Coordinate[] arrangeStraightRoute(LEdge lP, int status)
  {
    int vertical;
    int srcLayer = graph.nodes[lP.path[0]].layer;
    int tarLayer = graph.nodes[lP.path[lP.path.length - 1]].layer;
    if (graph.layoutDirection != 1 &&
      graph.layoutDirection != 3)
    {
      if (srcLayer < tarLayer)
        vertical = Math.abs(layerBounds[srcLayer][0] -
                            lP.laEdge.getCoordinateAt(0).getX()) +
          layerBounds[srcLayer][1] / 2;
      else
        vertical = layerBounds[srcLayer - 1][1] / 2;
    }
    else
    {
      if (srcLayer < tarLayer)
        vertical = Math.abs(layerBounds[srcLayer][0] -
                            lP.laEdge.getCoordinateAt(0).getY()) +
          layerBounds[srcLayer][1] / 2;
      else
        vertical = layerBounds[srcLayer - 1][1] / 2;
    }

    // The distance is also stored in lP.coords as the x of a single coordinate.
    lP.coords = new Coordinate[1];
    lP.coords[0] = new Coordinate(vertical, 0);

    SimpleEdgeLayouter edgeLayouter = new SimpleEdgeLayouter();
    edgeLayouter.bendAtCenter = false;
    edgeLayouter.preferBendDistance = vertical;
    return edgeLayouter.getArrangedCoords(lP.laEdge, lP.laEdge.getCoordinates(),
                                          lP.laEdge.getMarkerBeginSize(),
                                          lP.laEdge.getMarkerEndSize(), status);

  }

  /**
   * Builds a four-point detour for a side edge: from its first coordinate out beyond the layers
   * strictly between its ends, across, and back to its last coordinate. In directions 0 and 2 it
   * passes gStretch below the largest y among the endpoints and the bottoms of the position-0
   * nodes of those layers. In 1 and 3 it passes gStretch left of the smallest x among the
   * endpoints and the last nodes of those layers. Endpoints at y 300 and 340, a layer bottom at
   * 420 and a gStretch of 150 put the detour at y 570.
   */
  private Coordinate[] arrangeSideRoute(LEdge e)
  {
    int src = graph.nodes[e.path[0]].layer,
      tar = graph.nodes[e.path[e.path.length - 1]].layer;
    int firstLayer = Math.min(src, tar),
      lastLayer = Math.max(src, tar);
    Coordinate[] pointField = new Coordinate[4];
    pointField[0] = e.laEdge.getCoordinateAt(0);
    pointField[3] = e.laEdge.getCoordinateAt(e.laEdge.getCoordinateCount() -
                                             1);
    // consider the labelSize during layout
    int lstr;
    // Clearance is the largest of a quarter of nodeDistance, the bigger arrow marker plus 100, and
    // (set below) the label's extent across the detour.
    int gStretch = Math.max(graph.nodeDistance / 4, Math.max(e.laEdge.
        getMarkerBeginSize(),
        e.laEdge.
        getMarkerEndSize()) + 100);
    if (graph.indexMatrix == null)
      return e.laEdge.getCoordinates();
    switch (graph.layoutDirection)
    {
      case 0:
      case 2:

        lstr = Math.max(pointField[0].getY(), pointField[3].getY());

        // consider layer-Distance and labelSize
        for (tar = firstLayer + 1; tar < lastLayer; tar++)
          lstr = Math.max(lstr,
                          graph.nodes[graph.indexMatrix[tar][0]].y +
                          graph.nodes[graph.indexMatrix[tar][0]].dy);
        gStretch = Math.max(gStretch, e.laEdge.getLabelSize().extensions[1]);
        pointField[1] = new Coordinate(pointField[0].getX(), lstr + gStretch);
        pointField[2] = new Coordinate(pointField[3].getX(), lstr + gStretch);

        break;
      case 1:
      case 3:

        lstr = Math.min(pointField[0].getX(), pointField[3].getX());
        for (tar = firstLayer + 1; tar < lastLayer; tar++)

          lstr = Math.min(lstr, (graph.nodes[
            graph.indexMatrix[tar][graph.indexMatrix[tar].length - 1]].x));
        gStretch = Math.max(gStretch, e.laEdge.getLabelSize().extensions[0]);
        pointField[1] = new Coordinate(lstr - gStretch, pointField[0].getY());
        pointField[2] = new Coordinate(lstr - gStretch, pointField[3].getY());

        break;
      default:
        break;
    }
    return pointField;
  }

  /**
   * Routes an edge through its dummies. Each dummy contributes an entry and an exit point on its
   * centre line, at its two faces along the layer axis. The segments from the source port to the
   * first bend and from the last bend to the target port come from SimpleEdgeLayouter, with bend
   * distances taken from layerBounds. The pieces are then joined, some points are dropped, and the
   * label is placed.
   */
  private Coordinate[] arrangeMultiLevelRoute(LEdge e,
                                              int status)
  {

    Coordinate[] s = new Coordinate[2];
    s[0] = e.laEdge.getSourceNode().getPortCoordinate(e.laEdge.
        getSourcePortId());
    s[1] = e.laEdge.getTargetNode().getPortCoordinate(e.laEdge.
        getTargetPortId());

    int sL = graph.nodes[e.path[0]].layer,
      tL = graph.nodes[e.path[e.path.length - 1]].layer, startFlag = 0,
      bendFlag = 0, lS = e.path.length - 2;

    // two bend points for every dummy vertex of the path
    Coordinate[] bendPoints = new Coordinate[lS * 2];
    // bendCounter steps by 2 because each dummy adds two points.
    int bendCounter = 0, k = 0;
    while (k < lS)
    {
      LVertex n = graph.nodes[e.path[k + 1]];
      switch (graph.layoutDirection)
      {
        case 0:
          bendPoints[bendCounter] = new Coordinate(n.x, n.y + n.dy / 2);
          bendPoints[bendCounter + 1] = new Coordinate(n.x + n.dx,
              n.y + n.dy / 2);
          // For non-straight edges, from the second dummy on, the entry is pulled back by half the
          // layer distance and the previous exit moves to the same layer-axis coordinate. The jog
          // between two dummies thus becomes one segment across the layer axis.
          if (status == 2 && k > 0)
          {
            bendPoints[bendCounter].components[0] -= graph.layerDistance / 2;
            bendPoints[bendCounter - 1].components[0] =
              bendPoints[bendCounter].components[0];
          }
          startFlag = 2;
          bendFlag = 1;
          break;

        case 1:
          bendPoints[bendCounter] = new Coordinate(n.x + n.dx / 2, n.y);
          bendPoints[bendCounter + 1] = new Coordinate(n.x + n.dx / 2,
              n.y + n.dy);
          if (status == 2 && k > 0)
          {
            bendPoints[bendCounter].components[1] -= graph.layerDistance / 2;
            bendPoints[bendCounter - 1].components[1] =
              bendPoints[bendCounter].components[1];
          }
          startFlag = 4;
          bendFlag = 3;
          break;

        case 2:
          bendPoints[bendCounter] = new Coordinate(n.x + n.dx,
              n.y + n.dy / 2);
          bendPoints[bendCounter + 1] = new Coordinate(n.x, n.y + n.dy / 2);
          if (status == 2 && k > 0)
          {
            bendPoints[bendCounter].components[0] += graph.layerDistance / 2;
            bendPoints[bendCounter - 1].components[0] =
              bendPoints[bendCounter].components[0];
          }
          startFlag = 1;
          bendFlag = 2;
          break;

        case 3:
          bendPoints[bendCounter] = new Coordinate(n.x + n.dx / 2,
              n.y + n.dy);
          bendPoints[bendCounter + 1] = new Coordinate(n.x + n.dx / 2, n.y);
          if (status == 2 && k > 0)
          {
            bendPoints[bendCounter].components[1] += graph.layerDistance / 2;
            bendPoints[bendCounter - 1].components[1] =
              bendPoints[bendCounter].components[1];
          }
          startFlag = 3;
          bendFlag = 4;
          break;

        default:
          break;
      }
      k++;
      bendCounter += 2;
    }

    // For edges marked as reversed (bit 1), the bend list is flipped end to end before the end
    // segments are attached.
    if ( (e.type & 1) != 0)
    {
      for (int j = 0; j < bendPoints.length / 2; j++)
      {
        Coordinate buffxC = bendPoints[j];
        bendPoints[j] = bendPoints[bendPoints.length - j - 1];
        bendPoints[bendPoints.length - j - 1] = buffxC;
      }
    }

    // route from the source port to the first bend
    Coordinate[] buffBendPoints = new Coordinate[2];
    buffBendPoints[0] = s[0];
    buffBendPoints[1] = bendPoints[0];
    int bendDistance;
    // Uses the same distance rule as arrangeStraightRoute, measured from the source port.
    if (graph.layoutDirection != 1 &&
      graph.layoutDirection != 3)
    {
      if (sL < tL)
        bendDistance = Math.abs(layerBounds[sL][0] -
                               buffBendPoints[0].getX()) + layerBounds[sL][1] / 2;
      else
        bendDistance = layerBounds[sL - 1][1] / 2;
    }
    else
    {
      if (sL < tL)
        bendDistance = Math.abs(layerBounds[sL][0] -
                               buffBendPoints[0].getY()) + layerBounds[sL][1] / 2;
      else
        bendDistance = layerBounds[sL - 1][1] / 2;
    }

    SimpleEdgeLayouter mpeS = new SimpleEdgeLayouter();
    mpeS.bendAtCenter = false;
    mpeS.preferBendDistance = bendDistance;

    Coordinate[] points = mpeS.getArrangedCoords(e.laEdge, buffBendPoints, e.laEdge.getMarkerBeginSize(), 0,
                                                 status);

    // route from the last bend to the target port
    buffBendPoints[0] = bendPoints[bendPoints.length - 1];
    buffBendPoints[1] = s[1];
    // When the target is in a later layer, the last segment is measured against the layer before
    // it; otherwise the distance is half the gap after the target layer.
    if (graph.layoutDirection != 1 &&
      graph.layoutDirection != 3)
    {
      if (sL < tL)
        bendDistance = Math.abs(layerBounds[tL - 1][0] -
                    buffBendPoints[0].getX()) + layerBounds[tL - 1][1] / 2;
      else
        bendDistance = layerBounds[tL][1] / 2;
    }
    else
    {
      if (sL < tL)
        bendDistance = Math.abs(layerBounds[tL - 1][0] -
                    buffBendPoints[0].getY()) + layerBounds[tL - 1][1] / 2;
      else
        bendDistance = layerBounds[tL][1] / 2;
    }

    mpeS.preferBendDistance = bendDistance;
    Coordinate[] endegewinn = mpeS.getArrangedCoords(e.laEdge, buffBendPoints, 0, e.laEdge.getMarkerEndSize(),
                                                     sL < tL ? startFlag : bendFlag,
                                                     sL > tL ? startFlag : bendFlag, status);
    // Only the inner bends, all but the first and last, are copied between the two computed end
    // segments.
    Coordinate[] sw = new Coordinate[
      points.length + endegewinn.length + bendPoints.length - 2];
    System.arraycopy(points, 0, sw, 0, points.length);
    System.arraycopy(bendPoints, 1, sw, points.length, bendPoints.length - 2);
    System.arraycopy(endegewinn, 0, sw, sw.length - endegewinn.length,
                     endegewinn.length);

    // remove points lying on a straight line with their neighbours
    int comparison = 0;
    // Counts the interior points whose two neighbours share an x or a y value, and the copy below
    // leaves them out. For example, (0,10) between (0,0) and (0,20) is dropped.
    for (int j = 1; j < sw.length - 1; j++)
    {
      if (sw[j - 1].components[0] == sw[j + 1].components[0] ||
        sw[j - 1].components[1] == sw[j + 1].components[1])
        comparison++;
    }

    if (comparison != 0)
    {
      Coordinate[] mlS = new Coordinate[sw.length - comparison];
      mlS[0] = sw[0];
      comparison = 1;
      for (int j = 1; j < sw.length - 1; j++) {
          if (!(sw[j - 1].components[0] == sw[j + 1].components[0]) &&
              !(sw[j - 1].components[1] == sw[j + 1].components[1]))
        mlS[comparison++] = sw[j];
      }
      mlS[mlS.length - 1] = sw[sw.length - 1];
      sw = mlS;
    }
     LabelPlacement labelPlacement=new LabelPlacement();
     labelPlacement.arrangeLabel(e.laEdge, sw);
    return sw;
  }

    /**
     * Chooses the argument passed to LabelPlacement.arrangeLabel from the route's shape. A
     * non-straight route gets a label here only with four points: 3 when the first leg's extent
     * along x (directions 0 and 2) or y is shorter than the last leg's, otherwise 1. A straight
     * route with three points gets 3 when its first segment is diagonal and 1 otherwise; any other
     * straight route gets 2.
     */
    private void placeEdgeLabel(LEdge appEdge, Coordinate[] coordMatrix,
                                boolean vertical, int arrangement)
    {
      LabelPlacement labelPlacement=new LabelPlacement();
      if(arrangement==2)
      {
        if(coordMatrix.length==4)
        {
          if(vertical)
          {
            if (Math.abs(coordMatrix[1].getX() - coordMatrix[0].getX())
              < Math.abs(coordMatrix[3].getX() - coordMatrix[2].getX()))
              labelPlacement.arrangeLabel(appEdge.laEdge, coordMatrix, 3, 2);
            else
              labelPlacement.arrangeLabel(appEdge.laEdge, coordMatrix, 1, 2);
          }
          else
          {
            if(Math.abs(coordMatrix[1].getY()-coordMatrix[0].getY())<
              Math.abs(coordMatrix[3].getY()-coordMatrix[2].getY()))
              labelPlacement.arrangeLabel(appEdge.laEdge, coordMatrix, 3,
                  2);
            else
              labelPlacement.arrangeLabel(appEdge.laEdge, coordMatrix, 1,
                  2);
          }
        }
      }
      else if(coordMatrix.length==3)
      {
        if((coordMatrix[1].getY()!=coordMatrix[0].getY())&&
          (coordMatrix[1].getX()!=coordMatrix[0].getX()))
          labelPlacement.arrangeLabel(appEdge.laEdge, coordMatrix, 3,
              2);
        else
          labelPlacement.arrangeLabel(appEdge.laEdge,coordMatrix, 1,
              2);
      }
      else
        labelPlacement.arrangeLabel(appEdge.laEdge, coordMatrix, 2,
            2);
    }

      /**
       * Re-attaches both ends of every main and redundant edge to ports chosen by angle.
       */
      void reassignPorts()
  {
    reassignEdgePorts(graph.edges);

    if(graph.redundantEdges!=null)
      reassignEdgePorts(graph.redundantEdges);
  }

  /**
   * Side edges (bit 4) get the same angle at both ends, 270 in directions 0 and 2 and 180 in 1 and
   * 3, so the detour leaves and re-enters on one side. Other edges get a source angle and a target
   * angle 180 apart for each direction; these are swapped for reversed edges (bit 1), whose
   * adjacency runs the other way. Edges lacking an end node, and detached edges, keep their ports.
   */
  private void reassignEdgePorts(LEdge es[])
  {
    double angleBySource=0.0,angleByTarget=0.0;
    for (int i = 0; i < es.length; i++)
    {
      if (es[i] == null || es[i].laEdge == null ||
          es[i].laEdge.getSourceNode() == null
          || es[i].laEdge.getTargetNode() == null ||
          es[i].laEdge.isDetached())
        continue;

      if ((es[i].type & 4) != 0)
      {
        switch (graph.layoutDirection)
        {
          case 0:
          case 2:
            es[i].laEdge.reassignSourceToPortByAngle(270.0);
            es[i].laEdge.reassignTargetToPortByAngle(270.0);

            break;

          case 1:
          case 3:
            es[i].laEdge.reassignSourceToPortByAngle(180.0);
            es[i].laEdge.reassignTargetToPortByAngle(180.0);
            break;

          default:
            break;
        }
      }
      else
      {
        switch (graph.layoutDirection)
        {
          case 0:
            angleBySource=0.0;
            angleByTarget=180.0;
            break;

          case 1:
            angleBySource=270.0;
            angleByTarget=90.0;
            break;

          case 2:
            angleBySource=180;
            angleByTarget=0.0;
            break;

          case 3:
            angleBySource=90.0;
            angleByTarget=270.0;
            break;

          default:
            break;
        }

        if ( (es[i].type & 1) == 0)
        {
          es[i].laEdge.reassignSourceToPortByAngle(angleBySource);
          es[i].laEdge.reassignTargetToPortByAngle(angleByTarget);
        }
        else
        {
          es[i].laEdge.reassignSourceToPortByAngle(angleByTarget);
          es[i].laEdge.reassignTargetToPortByAngle(angleBySource);
        }
      }
    }
  }

  /**
   * Writes positions back to the real nodes, the first nodes.length - numberOfDummies entries.
   * Each gets the rectangle starting at (x, y) with its current box size in boundingBoxMode.
   */
  void releaseNodePosition()
  {
    for (int i = 0; i < graph.nodes.length - graph.numberOfDummies; i++)
    {
      BoundingBox bb = graph.nodes[i].node.getBoundingBox(boundingBoxMode);
      graph.nodes[i].node.layout(graph.nodes[i].x,
                                 graph.nodes[i].y,
                                 graph.nodes[i].x + bb.getWidth(),
                                 graph.nodes[i].y + bb.getHeight());
    }
  }

  /**
   * Gives every node whose priority is still -1 a value from its in-layer coordinate (x in
   * directions 1 and 3, else y), from 1.0 at the smallest coordinate down to 0.9 at the largest.
   * fieldSpan is ten times the range and at least 10. With coordinates from 0 to 500, a node at
   * 250 gets 1 - 250/5000 = 0.95.
   */
  void setPriorityByPosition()
  {
    double fieldSpan;
    int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
    boolean vertical = graph.layoutDirection != 0 &&
      graph.layoutDirection != 2;
    boolean hasAssigned = false;
    for (int i = 0; i < graph.nodes.length; i++)
    {
      LVertex v = graph.nodes[i];
      if (v.priority == -1)
      {
        if (vertical)
        {
          if (min > v.x)
            min = v.x;
          if (max < v.x)
            max = v.x;
        }
        else
        {
          if (min > v.y)
            min = v.y;
          if (max < v.y)
            max = v.y;
        }
        hasAssigned = true;
      }
    }
    if (hasAssigned)
    {
      fieldSpan = Math.max(max - min, 1) / 0.1;
      for (int i = 0; i < graph.nodes.length; i++)
      {
        LVertex v = graph.nodes[i];
        if (v.priority == -1)
        {
          if (vertical)
            v.priority = 1.0 - (double) (v.x - min) / fieldSpan;
          else
            v.priority = 1.0 - (double) (v.y - min) / fieldSpan;
        }
      }
    }
  }


  /**
   * For each node with several children, nudges the children's priorities by the angle of the port
   * each edge leaves from. Dummy chains are followed to the real child to find the LEdge, and
   * edgeBag holds the edges already used so that parallel links map to distinct LEdges. Angles are
   * measured around the centre of the node's box extended by all its port positions, turned per
   * layout direction and made non-negative before pi/2 is added. Unless all angles are equal, each
   * priority rises by angle / (2 pi) * 0.1.
   */
  void setPriorityByChildPort()
  {
    int target, minX, maxX, minY, maxY;
    int middleOfField;
    LEdge t = null;
    boolean portsDiffer;
    ArrayListLong edgeBag = new ArrayListLong();

    for (int i = 0; i < graph.nodes.length; i++)
      if (graph.nodes[i].children.length > 1)
    {
      LVertex s = graph.nodes[i];

      double[] a = new double[s.children.length];
      portsDiffer = false;
      minX = s.x;
      minY = s.y;
      maxX = s.x + (int) s.dx;
      maxY = s.y + (int) s.dy;
      edgeBag.clear();
      for (int k = 0; k < s.children.length; k++)
      {
        // follow the dummy chain to the real child
        LVertex ch = graph.nodes[graph.nodes[i].children[k]];
        long lastTarget = ch.id;
        while (lastTarget < 0)
        {
          ch = graph.nodes[ch.children[0]];
          lastTarget = ch.id;
        }

        if ( (t = graph.getEdgeByID(s.id, lastTarget, edgeBag)) != null)
        {
          edgeBag.add(t.laEdge.getUniqueID());
          Coordinate p = s.node.getPortCoordinate(t.laEdge.getSourcePortId());
          // A missing port coordinate ends the whole method, leaving later nodes unchanged.
          if (p == null)
            return;
          minX = Math.min(minX, p.getX());
          maxX = Math.max(maxX, p.getX());
          minY = Math.min(minY, p.getY());
          maxY = Math.max(maxY, p.getY());

        }
      }

      middleOfField = minX + (maxX - minX) / 2;
      target = minY + (maxY - minY) / 2;
      edgeBag.clear();
      for (int k = 0; k < s.children.length; k++)
      {
        LVertex ch = graph.nodes[graph.nodes[i].children[k]];
        long lastTarget1 = ch.id;
        while (lastTarget1 < 0)
        {
          ch = graph.nodes[ch.children[0]];
          lastTarget1 = ch.id;
        }
        if ( (t = graph.getEdgeByID(s.id, lastTarget1, edgeBag)) != null)
        {
          edgeBag.add(t.laEdge.getUniqueID());
          Coordinate p = s.node.getPortCoordinate(t.laEdge.getSourcePortId());
          if (p == null)
            return;
          // The y difference is negated so that angles grow counter-clockwise on a plane whose y
          // axis points down.
          a[k] = Math.atan2( -p.getY() + target,
                            p.getX() - middleOfField);
          switch (graph.layoutDirection)
          {
            case 0:
              a[k] -= Math.PI;
              break;
            case 1:
              a[k] = Math.PI / 2.0 - a[k];
              break;
            case 2:
              a[k] = -a[k];
              break;
            case 3:
              a[k] += Math.PI / 2.0;
              break;
            default:
              break;
          }

          // Two additions of 2 pi bring any angle no lower than -4 pi back to a non-negative
          // value.
          if (a[k] < 0.0)
            a[k] += 2.0 * Math.PI;
          if (a[k] < 0.0)
            a[k] += 2.0 * Math.PI;

          a[k] += Math.PI / 2.;
          if (a[0] != a[k])
          {
            portsDiffer = true;
          }

        }
      }
      if (portsDiffer)
        for (int k = 0; k < s.children.length; k++)
          graph.nodes[graph.nodes[i].children[k]].priority += a[k] /
            ( (double) 2 * Math.PI) * 0.1;
    }
  }

  /**
   * Adds 100 divided by each node's box centre (x in directions 1 and 3, y otherwise) to its
   * priority. The double cast is applied to the quotient, after the division.
   */
  void setPriorityByChildPosition()
  {
    if (graph.layoutDirection != 0 &&
         graph.layoutDirection != 2)
      {
        for (int i = 0; i < graph.nodes.length; i++)
          graph.nodes[i].priority +=
              (double) (100 / graph.nodes[i].node.getBoundingBox(boundingBoxMode).
                       getCenterX());
      }
      else
      {
        for (int i = 0; i < graph.nodes.length; i++)
          graph.nodes[i].priority +=
              (double) (100 / graph.nodes[i].node.getBoundingBox(boundingBoxMode).
                       getCenterY());
      }
  }
}
