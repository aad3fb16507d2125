/*
 * Static helpers that switch off, and later back on, the event kinds an edge split fires, each
 * given as a fixed mask, on a visual graph view or a model graph. The recursive variants handle
 * the root container first and then every nested subgraph, using a visitor that returns order 1.
 * Each per-container method applies the mask twice: once through the container's own enable or
 * disable method and once through an internal counterpart. For a visual subgraph, that internal
 * call goes to the default visual graph that owns it. Each enable method mirrors its disable
 * method with the same mask.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.GraphVisitor;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualSubgraph;

/**
 * <code>Edge Split Utility Operation</code> implementation
 * 
 * 
 */
class VisualNodeEdgeSplitOperation {

    /**
     * The private constructor keeps the class from being instantiated; every member is a static
     * helper.
     */
    private VisualNodeEdgeSplitOperation() {
    }

    /**
     * Enables the mask on the view itself before the traversal, so the root is covered even when
     * it has no subgraphs; the visitor ignores its depth and graph arguments.
     */
    final static void enableEdgesplitVisualGraphEventsRecursive(
            VisualGraphView vgv) {
        enableEdgesplitVisualGraphEvents(vgv);
        vgv.visitSubgraphs(new VisualGraphVisitor() {
            public int getOrder() {
                return 1;
            }

            public void visit(VisualSubgraph sub, VisualGraph vg,
                    VisualGraph ivg, int depth) {
                enableEdgesplitVisualGraphEvents(sub);
            }
        });
    }

    /**
     * Same traversal as the enable variant, but each container has the mask disabled instead.
     */
    final static void disableEdgesplitVisualGraphEventsRecursive(
            VisualGraphView vgv) {
        disableEdgesplitVisualGraphEvents(vgv);
        vgv.visitSubgraphs(new VisualGraphVisitor() {
            public int getOrder() {
                return 1;
            }

            public void visit(VisualSubgraph sub, VisualGraph vg,
                    VisualGraph ivg, int depth) {
                disableEdgesplitVisualGraphEvents(sub);
            }
        });
    }

    /**
     * Model graph counterpart of the visual traversal: the graph itself first, then each Subgraph
     * the visitor reaches.
     */
    final static void disableEdgesplitGraphEventsRecursive(Graph graph) {
        disableEdgesplitGraphEvents(graph);
        graph.visitSubgraphs(new GraphVisitor() {
            public int getOrder() {
                return 1;
            }

            public void visit(Subgraph sub, int depth) {
                disableEdgesplitGraphEvents(sub);
            }
        });
    }

    /**
     * Mirrors the model graph disable traversal, with the same order and mask.
     */
    final static void enableEdgesplitGraphEventsRecursive(Graph graph) {
        enableEdgesplitGraphEvents(graph);
        graph.visitSubgraphs(new GraphVisitor() {
            public int getOrder() {
                return 1;
            }

            public void visit(Subgraph sub, int depth) {
                enableEdgesplitGraphEvents(sub);
            }
        });
    }

    // 6156 is the mask of the visual graph events fired during an edge split
    final static void disableEdgesplitVisualGraphEvents(VisualGraphObjectContainer vgoc) {
        // The public disable runs first; the internal one then targets the subgraph's owning
        // visualgraph, or the container itself. The else branch requires any container that is not
        // a DefaultVisualSubgraph to be a DefaultVisualGraph.
        vgoc.disableVisualGraphEvents(6156);
        if (vgoc instanceof DefaultVisualSubgraph)
            ((DefaultVisualSubgraph) vgoc).visualgraph
                    .disableVisualGraphEventsInternal(6156);
        else
            ((DefaultVisualGraph) vgoc)
                    .disableVisualGraphEventsInternal(6156);
    }

    final static void enableEdgesplitVisualGraphEvents(VisualGraphObjectContainer vgoc) {
        // Mirrors the disable method: public enable first, then the internal enable on the owning
        // DefaultVisualGraph or on the container itself.
        vgoc.enableVisualGraphEvents(6156);
        if (vgoc instanceof DefaultVisualSubgraph)
            ((DefaultVisualSubgraph) vgoc).visualgraph
                    .enableVisualGraphEventsInternal(6156);
        else
            ((DefaultVisualGraph) vgoc)
                    .enableVisualGraphEventsInternal(6156);
    }

    // 780 is the mask of the model graph events fired during an edge split
    final static void disableEdgesplitGraphEvents(GraphObjectContainer goc) {
        // Unlike the visual variant, both the public and the internal disable are called on the
        // same container.
        goc.disableGraphEvents(780);
        goc.disableGraphEventsInternal(780);
    }

    final static void enableEdgesplitGraphEvents(GraphObjectContainer goc) {
        // Re-enables the mask through the same two calls that the model graph disable method uses.
        goc.enableGraphEvents(780);
        goc.enableGraphEventsInternal(780);
    }
}
