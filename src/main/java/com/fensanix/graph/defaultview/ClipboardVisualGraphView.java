/*
 * Keeps a registry of clipboards by ID, each holding up to three recent ClipboardItem snapshots of
 * a view's selection, and implements cut and copy on top of them. cut and copy wrap the work in
 * begin/end events and skip-set handling from ClipboardUtil, then call buildClipboardItem. That
 * method deep-copies the selected nodes and subgraphs first, then the edges rewired to those
 * copies, and for the DRAW_FREE drawing order also a list of the copies in drawing order. cut also
 * deletes the selection when something was copied, then re-runs layout. Maps from original to copy
 * for nodes, ports and edges let later steps find the copy of any original.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectComposite;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @exclude
 */
final class ClipboardVisualGraphView implements Serializable
{
  /* methods */

  final static int OFFSET_INCREMENT = 2 * 64;
  
  /**
   * Maps a clipboard ID to its instance; it is filled only by the static initializer at the end of
   * the class, which registers one instance under "default".
   */
  private static final HashMap clipboards;  

  public final static ClipboardVisualGraphView getClipboard(final Object clipboardID)
  {
    // Any ID that was never registered yields null, since HashMap.get returns null for an absent
    // key.
    return (ClipboardVisualGraphView) clipboards.get(clipboardID);
  }

  /**
   * Same lookup with the "default" key, the only key the static initializer registers.
   */
  public final static ClipboardVisualGraphView getClipboard() {
    return getClipboard("default");
  }

  /**
   * Private, so the static initializer's "default" instance is the only one the shown code
   * creates; items starts empty.
   */
  private ClipboardVisualGraphView()
  {
    this.items = new LinkedList();
  }

  final int getSize() {
    return this.items.size();
  }

  /**
   * Drops every stored item; the registry entry for this clipboard stays in place.
   */
  final void clear() {
    this.items.clear();
  }

  /**
   * Return the last ClipboardItem.
   */
  final ClipboardItem getClipboardItem() {
    // Returns null on an empty queue instead of calling get(-1); the newest item is always the
    // last element.
    return (this.items.isEmpty()) ? null : (ClipboardItem) this.items.get(this.items.size() - 1);
  }

  /**
   * Add a ClipboardItem to the queue.
   */
  final void addClipboardItem(ClipboardItem clipboardItem)
  {
    // Appending then trimming keeps at most three items: adding a fourth gives size 4, which is at
    // least 4, so the oldest is removed and three remain.
    this.items.add(clipboardItem);
    if (this.items.size() >= 4)
    {
      this.items.removeFirst();
    }
    
  }

  /**
   * Cut the selected nodes / edges to the clipboard.
   */
  final void cut(VisualGraphView visualGraphView, CompositeHierarchy compositeHierarchy)
  {
    // The end event is fired in the finally block, so every begin is paired with an end even when
    // cutting throws.
    ClipboardUtil.fireCutBegin(visualGraphView);
    
    try
    {
      // The skip set is taken before cutting and handed to postprocessSkipSet afterwards; true
      // marks this as a cut, where copy passes false.
      Set skipSet = ClipboardUtil.getSkipSet(visualGraphView, true);
      this.cutInternal(visualGraphView, compositeHierarchy);
      ClipboardUtil.postprocessSkipSet(skipSet);
    }
    finally
    {
      // The cast requires the view to be a DefaultVisualGraphView; layout runs after the deletion
      // so the remaining objects are laid out again, and it runs even if cutting failed.
      DefaultVisualGraphView dv = (DefaultVisualGraphView) visualGraphView;
      //
      dv.performLayout();
      dv.fireLayout();
      //
      ClipboardUtil.fireCutEnd(visualGraphView);
    }
  }

  /**
   * Copy the selected nodes / edges to the clipboard.
   */
  void copy(VisualGraphView visualGraphView, CompositeHierarchy compositeHierarchy)
  {
    ClipboardUtil.fireCopyBegin(visualGraphView);

    try
    {
      Set skipSet = ClipboardUtil.getSkipSet(visualGraphView, false);
      // Passes remove=false, and unlike cut nothing is deleted and no layout is run.
      this.buildClipboardItem(visualGraphView, compositeHierarchy, false);
      ClipboardUtil.postprocessSkipSet(skipSet);
    }
    finally
    {
      ClipboardUtil.fireCopyEnd(visualGraphView);
    }
  }

  /**
   * Cut the selected nodes / edges to the clipboard.
   */
  private final void cutInternal(VisualGraphView visualGraphView, CompositeHierarchy compositeHierarchy)
  {
    // Deletion happens only when a clipboard item was stored, so a selection whose objects were
    // all skipped stays in place.
    if (this.buildClipboardItem(visualGraphView, compositeHierarchy, true))
    {
      //
      // delete the selected nodes / edges
      //
      DefaultVisualGraphView dv = (DefaultVisualGraphView) visualGraphView;
      dv.deleteSelectionInternal();
    }
  }

  /**
   * Copy the selected nodes / edges into a new clipboard item; returns false if nothing was copied.
   */
  private final boolean buildClipboardItem(VisualGraphView visualGraphView, CompositeHierarchy compositeHierarchy, boolean remove)
  {
    // Runs before the three iterations below, so all of them see the hierarchy as it is after this
    // call.
    compositeHierarchy.eliminateChildren();

    try
    {
      // Paired with journalPostIgnorePortChanges in the finally block, so the two calls bracket
      // all copying even on an exception or early return.
      visualGraphView.journalPreIgnorePortChanges();
      //
      ArrayList clipboardVisualNodes = new ArrayList();
      ArrayList clipboardVisualEdges = new ArrayList();
      ArrayList isolatedClipboardVisualEdges = new ArrayList();

      // Collects the objects ClipboardUtil says to skip; the drawing-order step later consults it
      // to leave them out.
      HashSet skipSet = new HashSet();
      
      // Original-to-copy maps: nodes (including subgraphs) and ports are filled in the first pass,
      // edges in the second; the edge pass and the drawing-order step read them.
      Map visualNodeCopyMap = new HashMap();
      Map visualPortCopyMap = new HashMap();
      Map visualEdgeCopyMap = new HashMap();
      //
      // visual non-edge objects first
      //
      {
        // First pass copies only nodes and subgraphs, so every copied endpoint and port is in the
        // maps before any edge looks it up.
        CompositeHierarchyIterator compositeHierarchyIterator = compositeHierarchy.iterator();

        while(compositeHierarchyIterator.hasNext())
        {
          CompositeHierarchyPath compositeHierarchyPath = compositeHierarchyIterator.next();

          BaseComposite baseComposite = compositeHierarchyPath.getLastPathComposite();

          {
            if (baseComposite instanceof VisualGraphObjectComposite)
            {
              VisualGraphObjectComposite visualGraphObjectComposite = (VisualGraphObjectComposite) baseComposite;
              VisualGraphObject visualGraphObject = visualGraphObjectComposite.getVisualGraphObject();
              // A true result leaves the object out of the clipboard entirely; it is recorded in
              // skipSet instead.
              boolean doSkipOrForceWarning = ClipboardUtil.skipVisualGraphObject(visualGraphView, visualGraphObject, remove);
              if (doSkipOrForceWarning)
              {
                skipSet.add(visualGraphObject);
                continue; // don't push into clipboard
              }
            }
          }
          // Tested before VisualNodeComposite, so a composite that matches both types takes this
          // branch.
          if (baseComposite instanceof VisualSubgraphComposite)
          {
            VisualSubgraphComposite visualSubgraphComposite = (VisualSubgraphComposite) baseComposite;

            VisualSubgraph visualSubgraphOriginal = visualSubgraphComposite.getVisualSubgraph();
            VisualSubgraph visualSubgraphCopy = (VisualSubgraph) visualSubgraphOriginal.deepCopy();

            // Only objects that isParentless accepts have their copy laid out at the boundary from
            // transformBoundary; other copies keep the boundary the deep copy carried.
            if (ClipboardUtil.isParentless(compositeHierarchy, visualSubgraphOriginal))
            {
              Boundary worldBoundary = ClipboardUtil.transformBoundary(compositeHierarchy, visualSubgraphOriginal);
                           
              visualSubgraphCopy.layout(worldBoundary.left, worldBoundary.top, worldBoundary.right, worldBoundary.bottom);
            }

            visualNodeCopyMap.put(visualSubgraphOriginal, visualSubgraphCopy);

            List visualPortsOriginal = visualSubgraphOriginal.getVisualPorts();
            List visualPortsCopy = visualSubgraphCopy.getVisualPorts();

            // Ports are paired by position, which relies on the deep copy listing its ports in the
            // same order and at least as many; for example, original port 2 maps to copy port 2.
            for (int i = 0; i < visualPortsOriginal.size(); i++)
            {
              VisualPort visualPortOriginal = (VisualPort) visualPortsOriginal.get(i);
              VisualPort visualPortCopy = (VisualPort) visualPortsCopy.get(i);

              visualPortCopyMap.put(visualPortOriginal, visualPortCopy);
            }

            //
            // append
            clipboardVisualNodes.add(visualSubgraphCopy);
          }
          else if (baseComposite instanceof VisualNodeComposite)
          {
            VisualNodeComposite visualNodeComposite = (VisualNodeComposite) baseComposite;

            VisualNode visualNodeOriginal = visualNodeComposite.getVisualNode();
            VisualNode visualNodeCopy = (VisualNode) visualNodeOriginal.deepCopy();
            Boundary worldBoundary = null;
            // Unlike the subgraph branch, a null boundary here leaves the copy at its copied
            // position instead of calling layout.
            if (ClipboardUtil.isParentless(compositeHierarchy, visualNodeOriginal))
            {
              // transform to root system
              worldBoundary = ClipboardUtil.transformBoundary(compositeHierarchy, visualNodeOriginal);
              if(worldBoundary != null)
                  visualNodeCopy.layout(worldBoundary.left, worldBoundary.top, worldBoundary.right, worldBoundary.bottom);
            }
            visualNodeCopyMap.put(visualNodeOriginal, visualNodeCopy);

            List visualPortsOriginal = visualNodeOriginal.getVisualPorts();
            List visualPortsCopy = visualNodeCopy.getVisualPorts();

            for (int i = 0; i < visualPortsOriginal.size(); i++)
            {
              VisualPort visualPortOriginal = (VisualPort) visualPortsOriginal.get(i);
              VisualPort visualPortCopy = (VisualPort) visualPortsCopy.get(i);

              visualPortCopyMap.put(visualPortOriginal, visualPortCopy);
            }

            //
            // append
            clipboardVisualNodes.add(visualNodeCopy);
          }
        }
      }
      //
      // visual edges now
      //
      {
        // Second pass over the same hierarchy copies only edges, now that the node and port maps
        // are complete.
        CompositeHierarchyIterator compositeHierarchyIterator = compositeHierarchy.iterator();

        while(compositeHierarchyIterator.hasNext())
        {
          CompositeHierarchyPath compositeHierarchyPath = compositeHierarchyIterator.next();

          BaseComposite baseComposite = compositeHierarchyPath.getLastPathComposite();

          boolean doSkipOrForceWarning = false;
          {
            if ((baseComposite instanceof VisualGraphObjectComposite))
            {
              VisualGraphObjectComposite visualGraphObjectComposite = (VisualGraphObjectComposite) baseComposite;
              VisualGraphObject visualGraphObject = visualGraphObjectComposite.getVisualGraphObject();
              // The skip check repeats for every object; a skipped node is added to the set again,
              // which the set ignores as a duplicate.
              doSkipOrForceWarning = ClipboardUtil.skipVisualGraphObject(visualGraphView, visualGraphObject, remove);
              if (doSkipOrForceWarning)
              {
                skipSet.add(visualGraphObject);
                continue; // don't push into clipboard
              }
            }
          }
          if (baseComposite instanceof VisualEdgeComposite)
          {
            VisualEdgeComposite visualEdgeComposite = (VisualEdgeComposite) baseComposite;

            VisualEdge visualEdgeOriginal = visualEdgeComposite.getVisualEdge();

            ClipboardUtil.VisualEdgeCopyInfo visualEdgeCopyInfo = new ClipboardUtil.VisualEdgeCopyInfo(visualEdgeOriginal, compositeHierarchy);

            // An endpoint that was not copied, because it was unselected or skipped, has no map
            // entry, so the copied edge gets null for that node or port.
            VisualNode visualNodeSourceCopy = (visualEdgeCopyInfo.vnSourceOrig != null) ? 
              (VisualNode) visualNodeCopyMap.get(visualEdgeCopyInfo.vnSourceOrig) : null;
            VisualNode visualNodeTargetCopy = (visualEdgeCopyInfo.vnTargetOrig != null) ?
              (VisualNode) visualNodeCopyMap.get(visualEdgeCopyInfo.vnTargetOrig) : null;

            VisualPort visualPortSourceCopy = (visualEdgeCopyInfo.vpSourceOrig != null) ?
              (VisualPort) visualPortCopyMap.get(visualEdgeCopyInfo.vpSourceOrig) : null;
            VisualPort visualPortTargetCopy = (visualEdgeCopyInfo.vpTargetOrig != null) ?
              (VisualPort) visualPortCopyMap.get(visualEdgeCopyInfo.vpTargetOrig) : null;

            // The edge's model edge, when present, is deep-copied against the copied endpoints'
            // model nodes, so the visual copy and its model copy refer to the same copied nodes.
            VisualEdge visualEdgeCopy = (VisualEdge) visualEdgeOriginal.deepCopy(
              (visualEdgeOriginal.getEdge() != null) ? visualEdgeOriginal.getEdge().deepCopy(
                (visualNodeSourceCopy != null) ? visualNodeSourceCopy.getNode() : null, 
                (visualNodeTargetCopy != null) ? visualNodeTargetCopy.getNode() : null) : null,
              visualNodeSourceCopy, visualNodeTargetCopy, visualPortSourceCopy, visualPortTargetCopy);

            visualEdgeCopyMap.put(visualEdgeOriginal, visualEdgeCopy);

            // Replacement coordinates from VisualEdgeCopyInfo, when present, override the
            // coordinates carried by the deep copy.
            if (visualEdgeCopyInfo.veCoordinatesNew != null)
            {
              visualEdgeCopy.setCoordinates(visualEdgeCopyInfo.veCoordinatesNew);
            }

            // Isolated edges go into their own list, which is passed to ClipboardItem separately
            // from the other edges.
            if (visualEdgeCopyInfo.isolated)
            {
              isolatedClipboardVisualEdges.add(visualEdgeCopy);
            }
            else
            {
              clipboardVisualEdges.add(visualEdgeCopy);
            }
          }
        }
      }

      // An item is stored only if some node, edge or isolated edge was copied; otherwise false
      // tells cutInternal not to delete anything.
      if (((clipboardVisualNodes != null) && (clipboardVisualNodes.size() > 0)) || 
          ((clipboardVisualEdges != null) && (clipboardVisualEdges.size() > 0)) || 
          ((isolatedClipboardVisualEdges != null) && (isolatedClipboardVisualEdges.size() > 0)))
      {
		DefaultVisualGraphView dv = (DefaultVisualGraphView) visualGraphView;
        //
        // index values for the drawing order (only built for drawing order 2)
        //
        ArrayList clipboardDrawingIndexList = null;
        {
          // The drawing-order list is built only for DRAW_FREE; for any other order it stays null
          // and ClipboardItem receives null.
          if (dv.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
          {
            clipboardDrawingIndexList = new ArrayList(50); // for every value present in the 'vgoproxyMap'

            // Walks every object the view maps and appends the copy of each one found in the
            // hierarchy, so the list follows the iteration order of vgoproxyMap. Objects in
            // skipSet were never copied, so their lookup yields null and null is appended.
            Iterator iterator = dv.vgoproxyMap.keySet().iterator();

            while (iterator.hasNext())
            {
              Object vgoproxy = iterator.next();

              BaseComposite vgocomp = (BaseComposite) dv.vgoproxyMap.get(vgoproxy);

              CompositeHierarchyPath compositeHierarchyPath = compositeHierarchy.findHierarchyPath(vgocomp);
              if (compositeHierarchyPath != null)
              {
                //
                // in hierarchy -> insert copy
                //
                if (vgocomp instanceof VisualSubgraphComposite)
                {
                  VisualSubgraphComposite vscomp = (VisualSubgraphComposite) vgocomp;
                  //
                  // load copied node, insert
                  //
                  VisualSubgraph visualSubgraphCopy = (VisualSubgraph) visualNodeCopyMap.get(vscomp.getVisualSubgraph());

                  clipboardDrawingIndexList.add(visualSubgraphCopy);
                }
                else if (vgocomp instanceof VisualNodeComposite)
                {
                  VisualNodeComposite vncomp = (VisualNodeComposite) vgocomp;
                  //
                  // load copied node, insert
                  //
                  VisualNode visualNodeCopy = (VisualNode) visualNodeCopyMap.get(vncomp.getVisualNode());

                  clipboardDrawingIndexList.add(visualNodeCopy);
                }
                else if (vgocomp instanceof VisualEdgeComposite)
                {
                  VisualEdgeComposite vecomp = (VisualEdgeComposite) vgocomp;
                  //
                  // load copied edge, insert
                  //
                  VisualEdge visualEdgeCopy = (VisualEdge) visualEdgeCopyMap.get(vecomp.getVisualEdge());

                  clipboardDrawingIndexList.add(visualEdgeCopy);
                }
              }
            }

            //
            // group the parentless objects by their parent subgraph and append them in the subgraph's order
            //
            HashMap subgraphMap = new HashMap();
            {
              // Groups each selected, non-skipped, parentless object under its parent container;
              // an object that is neither node nor edge is grouped under the null key.
              CompositeHierarchyIterator compositeHierarchyIterator = compositeHierarchy.iterator();

              while(compositeHierarchyIterator.hasNext())
              {
                CompositeHierarchyPath compositeHierarchyPath = compositeHierarchyIterator.next();

                BaseComposite baseComposite = compositeHierarchyPath.getLastPathComposite();
                //
                VisualGraphObject visualGraphObject = ((VisualGraphObjectComposite) baseComposite).getVisualGraphObject();
                //
                if (skipSet.contains(visualGraphObject))
                {
                  continue;
                }
                VisualNode vn = (visualGraphObject instanceof VisualNode) ? (VisualNode) visualGraphObject : null;
                VisualEdge ve = (visualGraphObject instanceof VisualEdge) ? (VisualEdge) visualGraphObject : null;

                // Objects whose parent is also in the hierarchy are left out here, since the first
                // loop already appended them.
                if (vn != null && !ClipboardUtil.isParentless(compositeHierarchy, vn))
                {
                  continue;
                }
                else if ((ve != null) && (!ClipboardUtil.isParentless(compositeHierarchy, ve)))
                {
                  continue;
                }
                //
                // parentless
                //
                VisualSubgraph vgoProxyParent = null;
                {
                  if (visualGraphObject instanceof VisualNode)
                  {
                    VisualNode vnode = (VisualNode) visualGraphObject;

                    if (ClipboardUtil.isParentless(compositeHierarchy, vnode))
                    {
                      vgoProxyParent = (VisualSubgraph) visualGraphObject.getParentContainer();
                    }
                  }
                  else if (visualGraphObject instanceof VisualEdge)
                  {
                    VisualEdge vedge = (VisualEdge) visualGraphObject;

                    if (ClipboardUtil.isParentless(compositeHierarchy, vedge))
                    {
                      vgoProxyParent = (VisualSubgraph) visualGraphObject.getParentContainer();
                    }
                  }
                }
                //
                ArrayList visualGraphObjectCompositeList = (ArrayList) subgraphMap.get(vgoProxyParent);
                // The first object of a parent starts a new list; later puts store the same list
                // again under the same key.
                if (visualGraphObjectCompositeList == null)
                {
                  visualGraphObjectCompositeList = new ArrayList(25);
                }
                visualGraphObjectCompositeList.add(visualGraphObject);

                subgraphMap.put(vgoProxyParent, visualGraphObjectCompositeList);
              }
            }

            // Each parent's group is appended after the objects from the first loop.
            Iterator subgraphIterator = subgraphMap.keySet().iterator();

            while(subgraphIterator.hasNext())
            {
              // The cast requires each parent to be a DefaultVisualSubgraph, so that its inner
              // vgoMap can be read below.
              DefaultVisualSubgraph vgosubgraph = (DefaultVisualSubgraph) subgraphIterator.next();

              ArrayList al = (ArrayList) subgraphMap.get(vgosubgraph);

              if (al.size() == 1)
              {
                VisualGraphObject visualGraphObject = (VisualGraphObject) al.get(0);
                clipboardDrawingIndexList.add(visualGraphObject);
              }
              else if (al.size() > 1)
              {
                // With several objects in a group, their order comes from the parent's vgoMap
                // iteration, and the copies of the members are appended in that order.
                Iterator vgoIterator = vgosubgraph.visualgraph.vgoMap.keySet().iterator();

                while(vgoIterator.hasNext())
                {
                  Object vgoproxy = vgoIterator.next();

                  Object obj = vgosubgraph.visualgraph.vgoMap.get(vgoproxy);
                  if (al.contains(obj))
                  {
                    if (obj instanceof VisualNode)
                    {
                      VisualNode visualNode = (VisualNode) obj;
                      VisualNode visualNodeCopy = (VisualNode) visualNodeCopyMap.get(visualNode);

                      clipboardDrawingIndexList.add(visualNodeCopy);
                    }
                    else if (obj instanceof VisualEdge)
                    {
                      VisualEdge visualEdge = (VisualEdge) obj;
                      VisualEdge visualEdgeCopy = (VisualEdge) visualEdgeCopyMap.get(visualEdge);

                      clipboardDrawingIndexList.add(visualEdgeCopy);
                    }
                  }
                }
              }
            }
          }
        }
        //
        // append
        //
        this.addClipboardItem(new ClipboardItem(visualGraphView, clipboardVisualNodes, clipboardVisualEdges, 
          isolatedClipboardVisualEdges, clipboardDrawingIndexList, visualGraphView.getPasteOrientation()));
        
        // True tells cutInternal that the selection was stored and may now be deleted.
        return true;
      }
      else
      {
        return false;
      }
    }
    finally
    {
      // Always runs, matching journalPreIgnorePortChanges even when copying throws or returns
      // false.
      visualGraphView.journalPostIgnorePortChanges();
    }
  }


  /* members */

  //
  // transient
  //
  private transient LinkedList items;

  /**
   * Registers the single "default" clipboard that getClipboard() returns.
   */
  static
  {
    clipboards = new HashMap();
    clipboards.put("default", new ClipboardVisualGraphView());
  }
}
