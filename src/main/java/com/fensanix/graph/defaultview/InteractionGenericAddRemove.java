/*
 * Adds and removes visual nodes and edges on either a DefaultVisualGraphView or a visual subgraph,
 * keeping each visual object and its model node or edge in step. On the top-level view each
 * operation switches the view's graphcontroller off while it works, and back on only if it had
 * been on. Node adds put the model node in first and the visual node second, and remove the model
 * node again if the visual add throws InvalidArgumentException; removals run the other way, visual
 * first and model second. The node add also uses the loose-object rules to decide whether a
 * dropped node is accepted in place or queued as a split request.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * <code>InteractionGenericAddRemove</code> is a helper class for adding and removing
 * visual nodes and edges to and from a <code>DefaultVisualGraphView</code> or a
 * <code>DefaultVisualSubgraph</code>. So there is no need for redundant implementation of the Methods.
 *
 */
final class InteractionGenericAddRemove implements Serializable {


    /**
     * Creates a new <code>InteractionGenericAddRemove</code> instance.
     *
     */
    private InteractionGenericAddRemove() {       
    }
    
    
    /**
     * Adds ve as an isolated visual edge; no model edge is added here. A container that is neither
     * a DefaultVisualGraphView nor a DefaultVisualSubgraph is left unchanged.
     */
    static final void genericAdd(final VisualGraphView      vgv, final VisualGraphObjectContainer vgoc, 
                                 final VisualEdge           ve) {
        if (vgoc instanceof DefaultVisualGraphView) {
            DefaultVisualGraphView dvgv = (DefaultVisualGraphView)vgoc;
            // Remembers whether the controller was on, so that only a controller this method
            // switched off is switched back on; a controller that was already off stays off.
            boolean batchProcess = dvgv.graphcontroller.isEnabled();
            if (batchProcess) dvgv.graphcontroller.disable();
            dvgv.addIsolatedVisualEdge(ve);
            if (batchProcess) dvgv.graphcontroller.enable();
        }
        else if (vgoc instanceof DefaultVisualSubgraph) {
            DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph) vgoc;
            dvsg.addIsolatedVisualEdge(ve);
        }
    }
    
    
    /**
     * Adds vn to vgoc and returns true. If the node is loose and loose nodes are not accepted, it
     * returns false instead: the node is laid out at its interaction position, possibly placed in
     * its mapped subgraph, and queued in the view's split requests. IllegalNodeException from the
     * model add and InvalidArgumentException from the visual add both reach the caller.
     */
    static final boolean genericAdd(final VisualGraphView      gv,
                                    final Map                  nodeSubgraphs,
                                    final Map                  subgraphNodes, 
                                          VisualGraphObjectContainer vgoc,
                                    final VisualNode           vn,
                                    final VisualNodeConnectionInfo vnci,
                                    final ArrayList            splitRequests,
                                    final ArrayList            looseEdges,
                                    final boolean              atSplitTime,
                                    final boolean              ignoreLooseBendedEdges,
                                    final int                  highlightRef,
                                    final int                  highlightRel) 
                  throws IllegalNodeException {
        boolean ok = true;
        Composite compositeNew= vn.getComposite();
        VisualSubgraph vgNew;

        if (vgoc instanceof DefaultVisualGraphView) {
            DefaultVisualGraphView dvgv = (DefaultVisualGraphView)vgoc;
            // At split time loose objects are always accepted and the node is never treated as
            // loose, so every split-time add takes the first branch below.
            boolean acceptLooseNodes = (atSplitTime || RuleChecks.checkGraphRuleForAcceptLooseObjects(gv.getRuleConfiguration(), (VisualGraph)vgoc));
            boolean looseNode = (atSplitTime) ? false : InteractionLooseObjects.isLooseObjectVGV(
                                                             (VisualGraphView)vgoc, vn, vnci,
                                                             splitRequests, looseEdges, 
                                                             ignoreLooseBendedEdges, highlightRef, highlightRel);
            if (acceptLooseNodes) {
                    // temporarily disable the graphcontroller
                    boolean batchProcess = dvgv.graphcontroller.isEnabled();                     
                    if (batchProcess) dvgv.graphcontroller.disable();
                    // The model node goes in before the visual node; if this add fails nothing
                    // else has changed yet, so only the controller is restored before rethrowing.
                    try {dvgv.getGraph().addNode(vn.getNode());}
                    catch (IllegalNodeException ine) {
                        if (batchProcess) dvgv.graphcontroller.enable();
                        throw ine;
                    }
                    try {
                        if (!atSplitTime)
                            dvgv.addVisualNode(vn);
                        else {
                            // During a split the visual add runs with rule checks pushed off
                            // through the configuration's stack, and the finally restores them
                            // from the stack even if the add throws.
                            dvgv.getRuleConfiguration().enableRuleChecksWithStack(false);
                            try {dvgv.addVisualNode(vn);}
                            finally {dvgv.getRuleConfiguration().enableRuleChecksFromStack();}
                        }
                        vn.getComposite().adjustGeometry();
                        vn.adjustEdges();
                    }
                    catch (InvalidArgumentException iae) {
                        // Rolls back the model node so that a failed visual add does not leave a
                        // model node without its visual node.
                        dvgv.getGraph().removeNode(vn.getNode());
                        throw iae;
                    }
                    finally {
                        if (batchProcess) dvgv.graphcontroller.enable();
                    }
            }
            else if (!acceptLooseNodes && !looseNode) {
                boolean batchProcess = dvgv.graphcontroller.isEnabled();
                VisualGraphView vgvTEMP = (VisualGraphView)vgoc;
                if (batchProcess) dvgv.graphcontroller.disable();
                RuleConfiguration ruleconfiguration = vgvTEMP.getRuleConfiguration();
                // Records the previous setting so that the finally below re-enables the
                // accept-loose-nodes check only if it was on before.
                boolean graphRuleCheckEnabled = ruleconfiguration.isGraphRuleCheckForAcceptLooseNodesEnabled();
                // we have to temporarily disable it to not produce an IllegalNodeException
                ruleconfiguration.enableGraphRuleCheckForAcceptLooseNodes(false);
                try {vgvTEMP.getGraph().addNode(vn.getNode());}
                catch (IllegalNodeException ine) {
                    if (graphRuleCheckEnabled) {
                        ruleconfiguration.enableGraphRuleCheckForAcceptLooseNodes(true);
                    }
                    if (batchProcess) dvgv.graphcontroller.enable();
                    throw ine;
                }
                try {
                    vgvTEMP.addVisualNode(vn);
                    vn.getComposite().adjustGeometry();
                }
                catch (InvalidArgumentException iae) {
                    vgvTEMP.getGraph().removeNode(vn.getNode());
                    throw iae;
                }
                finally {
                    // enable the graphruleCheckForAcceptLooseNodes
                    if (graphRuleCheckEnabled) {
                        ruleconfiguration.enableGraphRuleCheckForAcceptLooseNodes(true);
                    }
                    if (batchProcess) dvgv.graphcontroller.enable(); // enable the graphController                
                }
            }
            else {
                // Reached only when loose nodes are not accepted and vn is loose. The boundary is
                // looked up in the interaction's position map by the node's composite, so gv must
                // be a DefaultVisualGraphView with an entry for compositeNew, or the cast or the
                // layout call fails.
                Boundary interactedBoundary = (Boundary)((DefaultVisualGraphView)gv).interaction.positions.get(compositeNew);
                compositeNew.layout(interactedBoundary.left  , interactedBoundary.top,
                                    interactedBoundary.right , interactedBoundary.bottom );
                // nodeSubgraphs maps a node to the subgraph it should join; with no entry the node
                // is only laid out and queued, and it is not added to any container.
                vgNew = (VisualSubgraph)nodeSubgraphs.get(vn);
                if (vgNew != null) {
                    // The composite leaves the subgraph group's interaction cycle before the node
                    // is added to the subgraph's model and view.
                    vgNew.getCompositeGroup().dismissFromInteractionCycle(
                            vn.getComposite());
                    vgNew.getSubgraph().addNode(vn.getNode());
                    vgNew.addVisualNode(vn);
                    vn.getComposite().adjustGeometry();
                    vn.adjustEdges();
                }
                ((DefaultVisualGraphView)gv).interaction.splitRequests.add(vn);
                // false tells the caller that vn was not added to vgoc but left for split
                // handling.
                ok = false;
            }
        }
        else if (vgoc instanceof VisualSubgraph) {
            // Any VisualSubgraph takes this path, not only DefaultVisualSubgraph. There is no
            // controller toggling and no loose-object check here, and a failing model add
            // propagates before anything has changed.
            VisualSubgraph vsg = (VisualSubgraph)vgoc;
            vsg.getSubgraph().addNode(vn.getNode());
            try {
                vsg.addVisualNode(vn);
                vn.getComposite().adjustGeometry();
                vn.adjustEdges();
            }
            catch (InvalidArgumentException iae) {
                vsg.getSubgraph().removeNode(vn.getNode());
                throw iae;
            }
        }
        
        // A container that matches neither branch gets nothing added and still returns true.
        return ok;        
    }
    
    
    /**
     * Removes ve from vgoc. An edge found by ID among the container's visual edges loses both its
     * visual and its model edge; any other edge is removed as an isolated visual edge, with no
     * model edge touched.
     */
    static final void genericRemove(final VisualGraphView      vgv,
                                    final VisualGraphObjectContainer vgoc,
                                    final VisualEdge           ve) 
                  throws IllegalEdgeException {

            CompositeLine cline = ve.getComposite();
            // Deselects the line first, so it ends up deselected even if the removal below throws.
            cline.setSelected(false);
            
            if (vgoc instanceof DefaultVisualGraphView) {
                DefaultVisualGraphView dvgv = (DefaultVisualGraphView)vgoc;
                boolean batchProcess = dvgv.graphcontroller.isEnabled();                 
                if (batchProcess) dvgv.graphcontroller.disable();
                try {
                // The ID lookup decides whether ve is a registered edge with a model counterpart
                // or one that was added through the isolated-edge path.
                if (dvgv.getVisualEdgeByID(ve.getID()) != null) {
                    dvgv.removeVisualEdge(ve);
                    dvgv.getGraph().removeEdge(ve.getEdge());
                } else {
                    dvgv.removeIsolatedVisualEdge(ve);                    
                }   
                }
                finally {
                    // The finally restores the controller even when the visual or model removal
                    // throws.
                    if (batchProcess) dvgv.graphcontroller.enable();
                }
                
            }
            else if (vgoc instanceof DefaultVisualSubgraph) {
                DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph)vgoc;
                if (dvsg.getVisualEdgeByID(ve.getID()) != null) {
                    dvsg.removeVisualEdge(ve);
                    dvsg.getSubgraph().removeEdge(ve.getEdge());
                } else {
                    dvsg.removeIsolatedVisualEdge(ve);
                }
            }
    }


    /**
     * Removes vn from parent; only a DefaultVisualGraphView or a DefaultVisualSubgraph parent is
     * changed. vgv must be a DefaultVisualGraphView, because its graphcontroller is switched off
     * around the removal whichever kind of parent is used.
     */
    static final void genericRemove(final VisualGraphView vgv, final Object parent,
                                    final VisualNode vn) 
                  throws IllegalNodeException {
        DefaultVisualGraphView dvgv = (DefaultVisualGraphView)vgv;
        // temporarily disable the graphcontroller
        boolean batchProcess = dvgv.graphcontroller.isEnabled();                     
        if (batchProcess) dvgv.graphcontroller.disable();
        try {
            if (parent instanceof DefaultVisualGraphView) {
                DefaultVisualGraphView vgvParent = (DefaultVisualGraphView)parent;
                vgvParent.removeVisualNode(vn); // if the node removed without any exception...
                vgvParent.getGraph().removeNode(vn.getNode()); // the Graph get smaller too
            }
            else if (parent instanceof DefaultVisualSubgraph) {
                DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph)parent;
                dvsg.removeVisualNode(vn);  // if the node removed without any exception...
                dvsg.getSubgraph().removeNode(vn.getNode()); //the Graph get smaller too
            }       
        }
        finally {
            if (batchProcess) dvgv.graphcontroller.enable(); // enable the graphController
        }      
    }
    
}
