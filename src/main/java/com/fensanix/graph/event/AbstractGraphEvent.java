/*
 * Holds the graph, subgraph and description shared by graph events. Each is set once by the
 * constructor and never changed, and a subclass such as EdgeEvent fills either the graph or the
 * subgraph, leaving the other null.
 */
package com.fensanix.graph.event;

import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Subgraph;

/**
 * AbstractGraphEvent contains the parts common to all graph events.
 */
abstract class AbstractGraphEvent implements GraphRootEvent {

    AbstractGraphEvent(Graph pGraph, Subgraph pSubgraph, String pDescription) {
        graph = pGraph;
        subgraph = pSubgraph;
        description = pDescription;
    }

    public String getDescription() {
        return description;
    }

    public Graph getGraph() {
        return graph;
    }

    public Subgraph getSubgraph() {
        return subgraph;
    }

    // --- Fields

    private Graph graph;
    private Subgraph subgraph;
    private String description;
}
