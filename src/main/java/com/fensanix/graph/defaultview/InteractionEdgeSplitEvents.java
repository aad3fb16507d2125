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

import java.io.Serializable;

/**
 * <code>InteractionEdgeSplitEvents</code> is an Helper class for managing Events.
 *
 */
final class InteractionEdgeSplitEvents implements Serializable {


    /**
     * Creates a new <code>InteractionEdgeSplitEvents</code> instance.
     *
     */
    private InteractionEdgeSplitEvents() {
    }


    /**
     * Both the public and the internal switch get the same mask, so the two stay in step.
     * Re-enabling has to mirror this exact pair.
     */
    static final void disableEdgesplitGraphEvents(final GraphObjectContainer goc) {
        // 780: event mask of the edgesplit related graph events
        goc.disableGraphEvents   (780);
        goc.disableGraphEventsInternal (780);
    }


    static final void enableEdgesplitGraphEvents(final GraphObjectContainer goc) {
        goc.enableGraphEvents   (780);
        goc.enableGraphEventsInternal (780);
    }

    

    /**
     * vgoc must be a DefaultVisualSubgraph or a DefaultVisualGraph; any other type fails the cast
     * in the else branch with a ClassCastException.
     */
    static final void disableEdgesplitVisualGraphEvents(final VisualGraphObjectContainer vgoc) {
        // 6156: event mask of the edgesplit related visual graph events
        vgoc.disableVisualGraphEvents  (6156);
        // For a subgraph the internal mask is set on its visualgraph field, not on the subgraph
        // itself, so internal events go off for that whole visual graph.
        if (vgoc instanceof DefaultVisualSubgraph) {
            ((DefaultVisualSubgraph)vgoc).visualgraph.disableVisualGraphEventsInternal(6156);
        }
        else
            ((DefaultVisualGraph)vgoc).disableVisualGraphEventsInternal(6156);
    }


    static final void enableEdgesplitVisualGraphEvents(final VisualGraphObjectContainer vgoc) {
        vgoc.enableVisualGraphEvents  (6156);      
        if (vgoc instanceof DefaultVisualSubgraph) {
            ((DefaultVisualSubgraph)vgoc).visualgraph.enableVisualGraphEventsInternal(6156);
        }
        else 
            ((DefaultVisualGraph)vgoc).enableVisualGraphEventsInternal(6156);
    }
    
    
    /**
     * The top level is switched first. Each visit then handles exactly one subgraph, and
     * visitSubgraphs is relied on to reach every nested level.
     */
    static final void enableEdgesplitGraphEventsRecursive(final Graph g) {
        // Enable the edgesplit events for the actual Level.
        enableEdgesplitGraphEvents(g);
        // Enable the edgesplit events for all Subgraph Levels recursively.
        g.visitSubgraphs(new GraphVisitor() {
            @Override
            public int getOrder() {return 1;}
            
            @Override
            public void visit(final Subgraph g, int level) {
                enableEdgesplitGraphEvents(g);
            }
        });
    }
    
    
    /**
     * This is the mirror of enableEdgesplitGraphEventsRecursive. Pair the two calls on the same
     * graph so every level is restored.
     */
    static final void disableEdgesplitGraphEventsRecursive(final Graph g) {
        // Disable the edgesplit events for the actual Level.
        disableEdgesplitGraphEvents(g);
        // Disable the edegesplit events for all Subgraph Levels recursively.
        g.visitSubgraphs(new GraphVisitor() {
            @Override
            public int getOrder() {return 1;}
            
            @Override
            public void visit(final Subgraph g, int level) {
                disableEdgesplitGraphEvents(g);
            }
        });
    }
    
    
    /**
     * The view itself goes through the same instanceof dispatch as a subgraph, so it must be
     * castable to DefaultVisualGraph.
     */
    static final void enableEdgesplitVisualGraphEventsRecursive(final VisualGraphView vgv) {
        // Enable the edgesplit events for the actual Level.
        enableEdgesplitVisualGraphEvents(vgv);
        // Enable the edgesplit events for all Subgraph Levels recursively.
        vgv.visitSubgraphs(new VisualGraphVisitor() {
            @Override
            public int getOrder() {return 1;}
            
            @Override
            public void visit(final VisualSubgraph vsg, final VisualGraph parent, 
                              final VisualGraph child, int level) {
                enableEdgesplitVisualGraphEvents(vsg);
            }
        });
    }


    static final void disableEdgesplitVisualGraphEventsRecursive(final VisualGraphView vgv) {
        // Disable the edgesplit events for the actual Level.
        disableEdgesplitVisualGraphEvents(vgv);
        // Disable the edegesplit events for all Subgraph Levels recursively.
        vgv.visitSubgraphs(new VisualGraphVisitor() {
            @Override
            public int getOrder() {return 1;}

            @Override
            public void visit(final VisualSubgraph vsg, final VisualGraph parent,
                              final VisualGraph child, int level) {
                disableEdgesplitVisualGraphEvents(vsg);
            }
        });
    }
}
