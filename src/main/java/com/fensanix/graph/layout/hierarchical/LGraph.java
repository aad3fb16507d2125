/*
 * Keeps the working graph of the hierarchical layout: nodes and edges live in the arrays nodes and
 * edges, and each LVertex names its neighbours by their index in nodes rather than by reference.
 * Callers size the arrays with nodeCount and edgeCount, fill every node slot with addNode, and
 * only then call addEdge, because the first addEdge builds sortedNodeIndex from the node IDs. That
 * ID-sorted index serves the ID lookups by binary search. removeNode, removeEdge and addNodes
 * change nodes, so they rebuild the index and shift stored indexes to match.
 */
package com.fensanix.graph.layout.hierarchical;

import com.fensanix.generic.util.ArrayListLong;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graphics.BoundingBox;

/**
 * <p/>
 * This class is used in Hierarchical layout algorithm to store
 * Graph-related information and to provide access to Node-related informations
 * via Graph's methods.
 */
class LGraph
{

    int graphMaxWidth; // graph max width
    int nodeDistance; // minimal distance between nodes
    int layerDistance; // minimal distance between layers
    int layoutDirection; // current direction
    int layering; // layering option: top down, bottom up, free....
    int numberOfDummies;
    int totalLayerCount;
    LVertex nodes[]; // stores all nodes in the graph
    LEdge edges[]; // stores all non-redundant edges in the graph
    LEdge redundantEdges[]; // stores all redundant edges among the two vertices in the graph
    int indexMatrix[][]; // matrix assigning each layer its assigned nodes
    /**
     * Pairs of node ID and position in nodes, kept in ascending ID order; it is rebuilt when its
     * length no longer equals nodes.length or when sortNodesById is called.
     */
    private ID2IDX[] sortedNodeIndex;

    /**
     * Set by addEdge(int, int) when a node index is -1.
     */
    private String lastError;
    // directions//
    static final int LEFT_TO_RIGHT = 0;
    static final int TOP_TO_BOTTOM = 1;
    static final int RIGHT_TO_LEFT = 2;
    static final int BOTTOM_TO_TOP = 3;
    // layer assignment strategies//
    static final int LAYERING_TOP_DOWN = 0;
    static final int LAYERING_BOTTOM_UP = 1;
    static final int LAYERING_FREE = 2;

    /**
     * Number of node slots filled by addNode, which is also the next slot to fill; nodes appended
     * by addNodes are not counted, so getNodeList leaves them out.
     */
    private int addedNodeCount;
    /**
     * Number of filled edge slots; entries at or beyond it are the empty placeholders made by
     * edgeCount.
     */
    private int addedEdgeCount;

    /**
     * deletes all nodes and edges from the graph
     */
    void reset()
    {
        addedNodeCount = 0;
        addedEdgeCount = 0;
        // With the arrays dropped, nodeCount and edgeCount must be called again before any node or
        // edge is added.
        nodes = null;
        edges = null;
        numberOfDummies = 0;
        indexMatrix = null;
        totalLayerCount = 0;
        graphMaxWidth = 0;
    }

    /**
     * sets node count of a graph to ct
     */
    void nodeCount(int ct)
    {
        // Preallocates ct empty vertices that addNode then fills in order; adding more than ct
        // nodes runs past the array.
        nodes = new LVertex[ct];
        for (int i = 0; i < ct; i++)
        {
            nodes[i] = new LVertex();
        }
    }

    /**
     * sets edge count of a graph to ct
     */
    void edgeCount(int ct)
    {
        edges = new LEdge[ct];
        // Redundant edges start empty here and grow one at a time in addEdge.
        redundantEdges = new LEdge[0];
        for (int i = 0; i < ct; i++)
        {
            edges[i] = new LEdge();
        }
    }

    /**
     * adds a new node to the end of node array
     */
    LVertex addNode(LayoutableNode laNode)
    {
     LVertex node;
     node=nodes[addedNodeCount++];
     node.node=laNode;

     node.id= laNode.getUniqueID();
     node.children=new int[0];
     node.parents=new int[0];
     // Takes position and size from the first corner of bounding box 0.
     BoundingBox bb = laNode.getBoundingBox(0);
     node.x =bb.coordsX[0];
     node.y =bb.coordsY[0];
     node.dx =bb.getWidth();
     node.dy =bb.getHeight();
     // Priority falls slightly with insertion order; with 4 nodes the first gets (1 - 1/4) *
     // 0.0001 = 0.000075 and the last gets 0.
     node.priority = (1 - (double)addedNodeCount / (double)nodes.length) * 0.0001;
     // -1 marks a node not yet assigned to a layer.
     node.layer = -1;
     return node;
    }

    /**
     * adds a new edge to the edge array; redundant edges are moved to redundantEdges
     */
    LEdge addEdge(LayoutableEdge laEdge, boolean checkRedundant)
    {
      if ( addedEdgeCount==0){
          // Sorting once on the first edge assumes every node has already been added; IDs set
          // later would not be in the index, since its length already matches.
          sortNodesById();
      }
      long uid1=laEdge.getSourceNode().getUniqueID();
      long uid2=laEdge.getTargetNode().getUniqueID();

      // Self-loops are dropped and stored nowhere.
      if (uid1 == uid2){
         return null;
      }
      else
      {
        // Either index is -1 when that ID is not among the nodes; addEdge(int, int) then rejects
        // the edge.
        int iUid1 = getNodeIndexById(uid1);
        int iUid2 = getNodeIndexById(uid2);
        if (checkRedundant)
        {
           // An edge is redundant if an earlier edge has the same source and target IDs and either
           // the new edge joins its outer nodes directly or both port IDs are equal.
           for(int i = 0; i < addedEdgeCount; i++)
           {
              if (edges[i].laEdge.getSourceNode().getUniqueID() == uid1
                 && edges[i].laEdge.getTargetNode().getUniqueID() == uid2
                 && (
                        (laEdge.getSourceNode() == laEdge.getInnerSourceNode()
                           && laEdge.getTargetNode() == laEdge.getInnerTargetNode())
                        || (edges[i].laEdge.getSourcePortId() == laEdge.getSourcePortId()
                           && edges[i].laEdge.getTargetPortId() == laEdge.getTargetPortId())
                    )
                 )
              {
                     // prefer outer edge (position up)
                     if (laEdge.getSourceNode().getPortCoordinate(laEdge.getSourcePortId()).getY()
                           < edges[i].laEdge.getSourceNode().getPortCoordinate(edges[i].laEdge.getSourcePortId()).getY())
                     {
                        // The edge whose source port lies higher (smaller Y) stays in edges; the
                        // other one becomes the redundant entry.
                        LayoutableEdge l = edges[i].laEdge;
                        edges[i].laEdge = laEdge;
                        laEdge = l;
                     }
                     // The redundant edge never takes a slot, so one trailing placeholder slot is
                     // dropped to keep edges sized to the expected edge count.
                     LEdge[] newedges = new LEdge[edges.length-1];
                     System.arraycopy(edges,0,newedges,0,edges.length-1);
                     edges=newedges;
                     newedges = new LEdge[redundantEdges.length+1];
                     System.arraycopy(redundantEdges,0,newedges,0,redundantEdges.length);
                     newedges[redundantEdges.length]=new LEdge();
                     newedges[redundantEdges.length].laEdge=laEdge;
                     newedges[redundantEdges.length].path=new int[2];
                     newedges[redundantEdges.length].path[0]=iUid1;
                     newedges[redundantEdges.length].path[1]=iUid2;
                     redundantEdges=newedges;
                     // Like a self-loop or a failed link, a redundant edge returns null, so
                     // callers cannot tell these cases apart by the result.
                     return null;
                  }
               }
            }
        edges[addedEdgeCount].path=new int[2];
        edges[addedEdgeCount].path[0]=iUid1;
        edges[addedEdgeCount].path[1]=iUid2;
        edges[addedEdgeCount].type=0;
        // Stored and counted before the node indexes are checked below; an edge with a node not
        // added is taken out again together with its slot.
        edges[addedEdgeCount++].laEdge=laEdge;
        if (addEdge(iUid1,iUid2))
        {
            return edges[addedEdgeCount-1];
        }
        else
        {
            LEdge[] newedges = new LEdge[edges.length-1];
            // Removes the slot just used; e.g. with 5 slots and addedEdgeCount decremented to 2,
            // slots 0 and 1 are kept and slots 3 and 4 move to 2 and 3.
            System.arraycopy(edges,0,newedges,0,--addedEdgeCount);
            System.arraycopy(edges,addedEdgeCount+1,newedges,addedEdgeCount,newedges.length-addedEdgeCount);
            edges=newedges;
            return null; // source or target node does not exist!
        }
     }
    }

    /**
     * links the nodes at the given indexes as parent and child
     */
    boolean addEdge(int sourceIndex, int targetIndex)
    {
        if (sourceIndex==-1)
        {
            lastError="source node not found!";
            return false;
        }

        if (targetIndex==-1)
        {
            lastError="target node not found!";
            return false;
        }

        // Each link grows children and parents by one copy; with checkRedundant false the same
        // target can appear here more than once.
        int newlist[]=new int[nodes[sourceIndex].children.length+1];
        System.arraycopy(nodes[sourceIndex].children,0,newlist,0,nodes[sourceIndex].children.length);
        newlist[nodes[sourceIndex].children.length]=targetIndex;
        nodes[sourceIndex].children=newlist;

        newlist=new int[nodes[targetIndex].parents.length+1];
        System.arraycopy(nodes[targetIndex].parents,0,newlist,0,nodes[targetIndex].parents.length);
        newlist[nodes[targetIndex].parents.length]=sourceIndex;
        nodes[targetIndex].parents=newlist;
        return true;
    }

    /**
     * Appends vertices without counting them in addedNodeCount; the length change makes the next
     * ID lookup rebuild sortedNodeIndex.
     */
    void addNodes(LVertex nodes2add[])
    {
        LVertex newList[]=new LVertex[nodes.length+nodes2add.length];
        System.arraycopy(nodes,0,newList,0,nodes.length);
        System.arraycopy(nodes2add,0,newList,nodes.length,nodes2add.length);
        nodes=newList;
    }

    /**
     * Insertion sort by ID, which keeps equal IDs in their array order.
     */
    void sortNodesById()
    {
        if (sortedNodeIndex == null || sortedNodeIndex.length != nodes.length)
           sortedNodeIndex = new ID2IDX[nodes.length];
        int i, j;
        for (i = 0; i < nodes.length; i++)
        {
            sortedNodeIndex[i] = new ID2IDX(nodes[i].id, i);
        }
        for(i = 1; i < sortedNodeIndex.length; i++)
        {
            if (sortedNodeIndex[i].nodeId < sortedNodeIndex[i-1].nodeId)
            {
                ID2IDX tmp = sortedNodeIndex[i];
                j = i - 1;
                while (j >= 0 && tmp.nodeId < sortedNodeIndex[j].nodeId)
                {
                   sortedNodeIndex[j + 1] = sortedNodeIndex[j];
                   j--;
                }
                sortedNodeIndex[j+1] = tmp;
            }
        }
    }

    /**
     * Binary search over sortedNodeIndex; e.g. for IDs [3, 7, 9] and id 9, m = 1 holds 7 < 9, so L
     * = 2, and m = 2 matches. Returns -1 when no node has the ID.
     */
    int getNodeIndexById(long id)
    {
        if (sortedNodeIndex == null || sortedNodeIndex.length != nodes.length)
           sortNodesById();
        int L = 0;
        int R = sortedNodeIndex.length - 1;
        int m;
        while(R >= L)
        {
            m = (L + R) / 2;
            if (sortedNodeIndex[m].nodeId == id && sortedNodeIndex[m].index != -1)
               return sortedNodeIndex[m].index;
            if (sortedNodeIndex[m].nodeId > id)
               R = m - 1;
            else
               L = m + 1;
        }
        return -1; // no node found!
    }

    LVertex getNodeById(long id)
    {
        int v = getNodeIndexById(id);
        if (v == -1) return null;
        else return nodes[v];
    }

    LEdge getEdgeByID(long sourceID, long targetID, ArrayListLong forbiddenEdgeIDs)
    {
        int v=getEdgeIndexByID(sourceID,targetID, forbiddenEdgeIDs);
        if (v==-1)
            return null;
        else
            return edges[v];
    }

    /**
     * The first pass looks for the edge in the given direction, the second for one stored in the
     * opposite direction. Edges whose LayoutableEdge ID is in forbidden are skipped, so callers
     * can reach a further parallel edge.
     */
    int getEdgeIndexByID(long sourceID, long targetID, ArrayListLong forbidden){
        for (int j=0;j<edges.length;j++ ){
           if (edges[j] != null && edges[j].laEdge != null
                 && edges[j].laEdge.getSourceNode().getUniqueID() == sourceID
                 && edges[j].laEdge.getTargetNode().getUniqueID() == targetID
                 && (forbidden == null || !forbidden.contains(edges[j].laEdge.getUniqueID())))
              return j;
        }
        for (int j=0;j<edges.length;j++ ){
           if (edges[j] != null && edges[j].laEdge != null
                 && edges[j].laEdge.getSourceNode().getUniqueID() == targetID
                 && edges[j].laEdge.getTargetNode().getUniqueID() == sourceID
                 && (forbidden == null || !forbidden.contains(edges[j].laEdge.getUniqueID())))
              return j;
        }
        return -1;
    }
    /**
     * Matches by LayoutableEdge ID and expects every slot of edges to hold an LEdge with a laEdge.
     */
    int getEdgeIndexByID(LEdge edge){
       long id = edge.laEdge.getUniqueID();
       for (int j=0;j<edges.length;j++ ){
         if (edges[j].laEdge.getUniqueID()==id)
             return j;
        }
        return -1;
    }

    void removeNode(LVertex n)
    {
      // Before any edge is added the ID index may not exist yet, so it is built here.
      if ( addedEdgeCount==0){
          sortNodesById();
      }
        int index=getNodeIndexById(n.id);
        if (index!=-1)
        {
            // Each removeEdge call unlinks the first parent, shrinking n.parents, so the loop ends
            // once the list is empty; the child loop below works the same way.
            while (n.parents.length!=0 )
            {
                removeEdge(nodes[n.parents[0]].id,n.id, false);
            }
            while (n.children.length!=0 )
            {
                removeEdge(n.id,nodes[n.children[0]].id, false);
            }
            // Removing the node compacts nodes, so every stored index above it drops by one; e.g.
            // removing index 2 turns a child index 4 into 3.
            for (int i=0; i<nodes.length; i++)
            {
                LVertex act = nodes[i];
                for (int j = 0; j < act.children.length; j++)
                {
                   if (act.children[j] > index)
                      act.children[j]--;
                }
                for (int j = 0; j < act.parents.length; j++)
                {
                   if (act.parents[j] > index)
                      act.parents[j]--;
                }
            }
            shiftPathIndexes(edges, index);
            shiftPathIndexes(redundantEdges, index);
            LVertex[] newNodes=new LVertex[nodes.length-1];
            for (int i=0; i<index;i++){
                newNodes[i]=nodes[i];
            }
            for (int i=index+1; i<nodes.length; i++){
                newNodes[i-1]=nodes[i];
            }
            nodes=newNodes;
            // Only a node that addNode had counted lowers addedNodeCount; nodes appended by
            // addNodes sit beyond it.
            if (index < addedNodeCount)
                addedNodeCount--;
            // The indexes changed, so the ID index must be rebuilt before the next lookup.
            sortNodesById();
        }
    }

    /**
     * Lowers path entries above index; entries equal to index are left as they are.
     */
    private static void shiftPathIndexes(LEdge[] list, int index)
    {
        if (list == null) return;
        for (LEdge e : list)
            if (e != null && e.path != null)
                for (int j = 0; j < e.path.length; j++)
                    if (e.path[j] > index) e.path[j]--;
    }

    /**
     * Goes by the endpoint IDs, so the first edge found with those endpoints is removed, which
     * need not be e itself.
     */
    void removeEdge(LEdge e, boolean sourceTargetRemoved)
    {
       removeEdge(e.laEdge.getSourceNode().getUniqueID(), e.laEdge.getTargetNode().getUniqueID(), sourceTargetRemoved);
    }

    void removeEdge(long sourceID, long targetID, boolean sourceTargetRemoved)
    {
       int v = getEdgeIndexByID(sourceID, targetID, null);
       if (v!=-1)
       {
          // Rebuilt first so lookups see nodes appended since the last sort.
          sortNodesById();
          LVertex ns = getNodeById(sourceID);
          LVertex nt = getNodeById(targetID);
          int i, j;
          int[] newList;
          boolean linked = false;
          // Only the first matching parent entry is removed, so each parallel link needs its own
          // call.
          for (i = 0; i < nt.parents.length; i++)
          {
             if (nodes[nt.parents[i]].id == ns.id)
             {
                newList = new int[nt.parents.length - 1];
                for (j = 0; j < i; j++)
                   newList[j] = nt.parents[j];
                for (j = i; j < nt.parents.length - 1; j++)
                   newList[j] = nt.parents[j + 1];
                nt.parents = newList;
                linked = true;
                break;
             }
          }
          for (i = 0; i < ns.children.length; i++)
          {
             if (nodes[ns.children[i]].id == nt.id)
             {
                newList = new int[ns.children.length - 1];
                for (j = 0; j < i; j++)
                   newList[j] = ns.children[j];
                for (j = i; j < ns.children.length - 1; j++)
                   newList[j] = ns.children[j + 1];
                ns.children = newList;
                break;
             }
          }

          // When true, the nodes are unlinked but the LEdge stays in edges and the count is
          // unchanged. When no source-to-target link was found, the edge stays as well.
          if (!sourceTargetRemoved && linked)
          {
             LEdge[] newList2 = new LEdge[edges.length - 1];
             for (i = 0; i < v; i++) newList2[i] = edges[i];
             for (i = v+1; i < edges.length; i++) newList2[i - 1] = edges[i];
             edges = newList2;
             addedEdgeCount--;
          }
          sortNodesById();
       }
    }

    LayoutableEdge[] getEdgeList(){
        LayoutableEdge list[]=new LayoutableEdge[addedEdgeCount];
        for (int i=0;i<addedEdgeCount;i++){
            list[i]=edges[i].laEdge;
        }
        return list;
    }

    /**
     * Nodes with a negative ID are skipped but the array keeps its full length, so the skipped
     * places remain null at the end; e.g. three nodes with one negative ID give [a, b, null].
     */
    LayoutableNode[] getNodeList(){
        LayoutableNode list[]=new LayoutableNode[addedNodeCount];
        int cnt=0;
        for (int j=0;j<addedNodeCount;j++){
            if (nodes[j].id>=0)
            {
            list[cnt++]= nodes[j].node;
            }
        }
        return list;
    }

    /**
     * One entry of sortedNodeIndex, linking a node ID to the node's position in nodes.
     */
    private static class ID2IDX{
        private long nodeId;
        private int index;

        private ID2IDX(long id, int idx)
        {
            nodeId = id;
            index = idx;
        }
    }
}
