/*
 * Snapshots the layout controller's dynamic node and edge layout flags, turns the layouts off for
 * a drop or an interaction, and restores the saved flags afterwards. Each holder records the flags
 * in its constructor and switches the layouts off while attributable events are disabled; reapply
 * puts the recorded values back. Callers must call reapply on the same controller to undo the
 * change. InteractionStartInfo also captures a layout-start undo record and keeps edge layout on
 * when the selection involves any edge.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraphComposite;

class InteractionLayoutControllerOperations {

  public InteractionLayoutControllerOperations() {
  }

  /**
   * Used for drops; both dynamic layouts are switched off without any condition.
   */
  static final class DropStartInfo {
    boolean automaticNodeLayout;
    boolean automaticEdgeLayout;
    boolean enabledPathDetection;


    DropStartInfo(DefaultVisualGraphView visualgraphview,
                  LayoutController layoutcontroller,
                  boolean selectionSchedulerDropInfoEnabled) {
      automaticNodeLayout    = layoutcontroller.isDynamicNodeLayoutEnabled();
      automaticEdgeLayout    = layoutcontroller.isDynamicEdgeLayoutEnabled();
      // Set to false here and not changed anywhere in this class.
      enabledPathDetection   = false;

      // Events are disabled around the changes and re-enabled in finally, so an exception from an
      // enable call still leaves events switched on.
      try {
        layoutcontroller.disableAttributableEvents();

        layoutcontroller.enableDynamicEdgeLayout(false);
        layoutcontroller.enableDynamicNodeLayout(false);
      } finally {
        layoutcontroller.enableAttributableEvents();
      }

    }

    /**
     * Restores exactly the flags captured by the constructor, whatever was set on the controller
     * in between.
     */
    void reapply(LayoutController layoutcontroller) {
      try {
        layoutcontroller.disableAttributableEvents();

        layoutcontroller.enableDynamicEdgeLayout(automaticEdgeLayout);
        layoutcontroller.enableDynamicNodeLayout(automaticNodeLayout);
      } finally {
        layoutcontroller.enableAttributableEvents();
      }
    }
  }


  /**
   * Used at the start of an interaction; unlike DropStartInfo, it may leave edge layout on.
   */
  static final class InteractionStartInfo  {
    UndoInfos.StartLayoutUndoInfo slInfo;
    boolean automaticNodeLayout;
    boolean automaticEdgeLayout;
    boolean enabledPathDetection;

    InteractionStartInfo(DefaultVisualGraphView visualgraphview,
                         LayoutController layoutcontroller,
                         boolean selectionSchedulerDropInfoEnabled) {
      // No undo record is taken when the view has no undo listener.
      slInfo = (visualgraphview.undolistenerVisualGraph != null) ?
                (visualgraphview.undolistenerVisualGraph.createLayoutStartUndoInfo()) : null;

      automaticNodeLayout    = layoutcontroller.isDynamicNodeLayoutEnabled();
      automaticEdgeLayout    = layoutcontroller.isDynamicEdgeLayoutEnabled();
      enabledPathDetection   = false;

      try {
        layoutcontroller.disableAttributableEvents();

        /* the edge layout is disabled if the selection holds only nodes and
          subgraphs without incoming or outgoing edges */
        if (automaticEdgeLayout) {
          // Edge layout is turned off only if every top-level selected item is a node or subgraph
          // whose recursive in and out counts are zero. Two isolated nodes turn it off; a selected
          // edge, or a node with one incoming edge, keeps it on. An empty selection also turns it
          // off, because the loop never clears the flag.
          boolean usable_drop;
          usable_drop = true;

          CompositeHierarchy selected;

          selected = visualgraphview.getSelectionHierarchy(0);
          // Children are removed first, so only the outermost selected items are tested.
          selected.eliminateChildren();

          CompositeHierarchyIterator iterator = selected.iterator();

          hierarchysearch:
            while (iterator.hasNext()) {
              CompositeHierarchyPath path;
              BaseComposite pathcomposite;
              path = iterator.next();
              pathcomposite = path.getLastPathComposite();

              VisualNode visualnode;
              visualnode = null;

              if (pathcomposite instanceof VisualSubgraphComposite) {
                VisualSubgraphComposite  visualsubgraphcomposite;
                visualsubgraphcomposite = (VisualSubgraphComposite) pathcomposite;
                visualnode              = visualsubgraphcomposite.getVisualSubgraph();
              } else if (pathcomposite instanceof VisualNodeComposite) {
                visualnode = ((VisualNodeComposite) pathcomposite).getVisualNode();
              } else {
                usable_drop = false;
                break hierarchysearch;
              }

              if ((VisualOperations.computeIncountRecursively(visualgraphview, visualnode) != 0)
                  || (VisualOperations.computeOutcountRecursively(visualgraphview, visualnode) != 0)) {
                usable_drop = false;
                break hierarchysearch;
              }
            }

          if (usable_drop)
            layoutcontroller.enableDynamicEdgeLayout(false);
        }


        // Node layout is disabled regardless of what the selection holds.
        layoutcontroller.enableDynamicNodeLayout(false);
      }
      finally {
        layoutcontroller.enableAttributableEvents();
      }

    }

    /**
     * Restores both saved flags, including edge layout when the constructor left it on; slInfo is
     * not touched.
     */
    void reapply(LayoutController layoutcontroller)  {
      try {
        layoutcontroller.disableAttributableEvents();

        layoutcontroller.enableDynamicEdgeLayout(automaticEdgeLayout);
        layoutcontroller.enableDynamicNodeLayout(automaticNodeLayout);
      } finally {
        layoutcontroller.enableAttributableEvents();
      }
    }
    
  }

}
