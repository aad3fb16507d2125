/*
 * Argument for VisualNodeMovedInSubgraphHandler.showNodeMovedInSubgraphHighlight, holding the same
 * four final values as VisualNodeMovedInSubgraphInfo: view, subgraph, moved nodes and cursor
 * location. The constructor stores each as given, without null checks or copying the array.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;

public class VisualNodeMoveInSubgraphHighlightInfo {
    public final VisualGraphView toplevelview;

    public final VisualSubgraph visualsubgraph;

    public final VisualNode[] visualnodes;

    public final Coordinate cursorlocation;


    public VisualNodeMoveInSubgraphHighlightInfo(
        final VisualGraphView toplevelview,
        final VisualSubgraph visualsubgraph,
        final VisualNode[] visualnodes,
        final Coordinate cursorlocation) {
        this.toplevelview = toplevelview;
        this.visualsubgraph = visualsubgraph;
        this.visualnodes = visualnodes;
        this.cursorlocation = cursorlocation;
    }
}
