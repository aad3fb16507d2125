/*
 * Holds the visual graph, visual subgraph and description shared by visual graph events. The
 * constructor sets all three, and the class offers getters but no setters. Its package-private
 * constructor means only classes in this package can extend it.
 */
package com.fensanix.graph.event;

import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualSubgraph;

/**
 * AbstractVisualGraphEvent contains the parts common to all visual graph events.
 */
abstract class AbstractVisualGraphEvent implements VisualGraphRootEvent {

    AbstractVisualGraphEvent(VisualGraph pVisualGraph,
            VisualSubgraph pVisualSubgraph, String pDescription) {
        visualGraph = pVisualGraph;
        visualSubgraph = pVisualSubgraph;
        description = pDescription;
    }

    public VisualGraph getVisualGraph() {
        return visualGraph;
    }

    public VisualSubgraph getVisualSubgraph() {
        return visualSubgraph;
    }

    public String getDescription() {
        return description;
    }

    // --- Fields

    private VisualGraph visualGraph;
    private VisualSubgraph visualSubgraph;
    private String description;
}
