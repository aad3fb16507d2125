/*
 * Decides what happens to a node's edges after the node is dragged, then carries it out.
 * scanVisualNodeForDetachOnMove is a quick test: the rules must allow it, the node must have
 * edges, it must have moved, and its parent must not be ignored. scanNodeForDetach then does one
 * of three things. It can merge the node's one incoming and one outgoing edge into a single
 * cascaded edge, delete the adjacent edges, or only disconnect them from the node. It reads and
 * writes the view's interaction maps, undo journal and event masks in a fixed order: veto check,
 * journal, disable events, change the edges, re-enable events, fire the cascade events, adjust
 * edges.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detaches the adjacent edges of an interactively moved node, or replaces
 * its incoming and outgoing edge by one cascaded edge.
 */

final class InteractionNodeDetach implements Serializable {


    /**
     * Only static helpers are offered, so instances are never created.
     */
    private InteractionNodeDetach(){}


    /**
     * Returns true only when four checks pass in order: the detach-on-move rule allows it, the
     * node has at least one incoming or outgoing edge, the target differs from the origin, and the
     * parent key is not in ignoreVisualSubgraphSet. For example, origin (10,20) and target (10,20)
     * give false, while target (15,20) passes that check. Only the keys of ignoreVisualSubgraphSet
     * are consulted.
     */
    static final boolean scanVisualNodeForDetachOnMove(
                                                DefaultVisualGraphView view,
                                                Map ignoreVisualSubgraphSet,
                                                Map ignoreCompositesMap,
                                                DefaultVisualGraph _visualGraph,
                                                VisualNode vn,
                                                int origx,
                                                int origy,
                                                int targetx,
                                                int targety ){

        // The cast needs vn to be a DefaultVisualNode, because the parent lookup below reads its
        // internal visual graph.
        DefaultVisualNode node = (DefaultVisualNode)vn;
        VisualGraph visualGraph = _visualGraph;

        // scan rule detects, if detaching is forbidden
        if(!RuleChecks.checkNodeRuleForDetachOnMove(view.getRuleConfiguration(), visualGraph, vn)){
            return false; // do nothing
        }
        // OK, we are allowed to move the node
        int incount = VisualOperations.computeIncount(vn);
        int outcount= VisualOperations.computeOutcount(vn);
        if(incount==0 && outcount==0){
            //no connections, so it's pointless to delete
            return false;
        }
        if((targetx==origx) && (targety==origy))
            return false;

        // The parent key is the subgraph that holds the node's internal visual graph when there is
        // one, otherwise that visual graph itself. A null internal graph leaves the key null, and
        // then the ignore set is not checked.
        Object parentkey = null;
        if(node.getVisualGraphInternal()!=null
            && node.getVisualGraphInternal().isInVisualSubgraph!=null
        ){
            parentkey = node.getVisualGraphInternal().isInVisualSubgraph;
        }
        else{
            parentkey = node.getVisualGraphInternal();
        }
        if(parentkey != null){
            if(ignoreVisualSubgraphSet.containsKey(parentkey))
                return false; // do nothing
        }

        return true;
    }



    /**
     * Finishes a move for one node. It returns the cascaded edge whenever cascade information was
     * built, and null when nothing was done or a veto aborted the move. It compares the node's
     * current box with its start box in view.interaction.allpositions. It reads and updates
     * view.interaction.edgepositions, and it disables parentView's graph controller during the
     * change and enables it again afterwards.
     */
    static final VisualEdge scanNodeForDetach(DefaultVisualGraphView view,
                                Map ignoreVisualSubgraphSet,
                                Map ignoreCompositesMap,
                                DefaultVisualGraphView parentView,
                                DefaultVisualSubgraph parentSubgraph,
                                DefaultVisualGraph _visualGraph,
                                VisualNode vn ){

        // The deletable rule check is switched off for the whole operation, so removing the
        // adjacent edges is not blocked by it. The finally block switches it back on only if it
        // was on before.
        RuleConfiguration conf = view.getRuleConfiguration();
        boolean lastflag = conf.getRuleCheckForDeletableFlag();
        conf.enableRuleCheckForDeletable(false);
        try{
            VisualGraph visualGraph = _visualGraph;

            if(!RuleChecks.checkNodeRuleForDetachOnMove(view.getRuleConfiguration(), visualGraph, vn
                        )){
                return null; // do nothing
            }
            // OK, we are allowed to move the node
            Composite compo = vn.getComposite();

            // The connection info collects vn's adjacent edges, grouped into source, target,
            // isolated and loop lists. The cascade test and both the delete and the detach
            // branches read these lists.
            VisualNodeConnectionInfo info = new VisualNodeConnectionInfo(vn.getParentContainer(), vn, false);
            // The general cascade rule is checked against the parent subgraph's visual graph when
            // a parent subgraph is given; otherwise parentView is cast to a VisualGraph.
            boolean docascade_general
                = RuleChecks.checkNodeRuleForApplyCascadeNodeDeleteHierarchical(view.getRuleConfiguration(),
                                                                ((parentSubgraph!=null)
                                                                ? parentSubgraph.visualgraph
                                                                : (VisualGraph)parentView)
                                                                , vn);
            boolean docascade11 = false;
            // A 1:1 cascade needs both the node rule and the connection shape reported by
            // isCascade11NodeDelete. Only then are the incoming and outgoing edges looked up
            // below.
            if(RuleChecks.checkNodeRuleFor11NodeDelete(view.getRuleConfiguration(), visualGraph, vn)
                && VisualNodeCascadeNodeDeleteOperation.isCascade11NodeDelete( info,
                        docascade_general)){
                docascade11=true;
            }
            // This flag decides whether edges that are not cascaded get deleted or only
            // disconnected.
            boolean deleteifdetached
                = RuleChecks.checkNodeRuleForCascadeDeleteEdges(view.getRuleConfiguration(), visualGraph, vn);

            Boundary b = (Boundary)view.interaction.allpositions.get(vn.getComposite());
            // A missing start box means the move was not recorded, and an equal box means the node
            // did not move. Both cases leave the edges untouched.
            if(b==null || b.equals(compo.getBoundingBox())) {
                return null; //no recorded or no changed position. do nothing
            }

            DefaultVisualNode node = (DefaultVisualNode)vn;
            Object parentkey = null;
            if(node.getVisualGraphInternal()!=null
                && node.getVisualGraphInternal().isInVisualSubgraph!=null
            ){
                parentkey = node.getVisualGraphInternal().isInVisualSubgraph;
            }
            else{
                parentkey = node.getVisualGraphInternal();
            }
            // The same parent-key rule as in scanVisualNodeForDetachOnMove applies: nodes under an
            // ignored subgraph or graph are skipped.
            if(parentkey != null){
                if(ignoreVisualSubgraphSet.containsKey(parentkey))
                    return null; // do nothing
            }



            VisualEdgeCascadeInfo vecinfo = null;

            VisualEdge inedge_cascade = (docascade11)
                                        ? VisualNodeCascadeNodeDeleteOperation.getVEIn(info): null;
            VisualEdge outedge_cascade = (docascade11)
                                        ? VisualNodeCascadeNodeDeleteOperation.getVEOut(info): null;
            HashMap cascadeedge_coords = null;
            boolean inedge_docascade = false;
            boolean outedge_docascade = false;

            boolean inedge_issel = false;
            boolean outedge_issel = false;
            boolean inedge_isolated = false;
            boolean outedge_isolated = false;
            // Selection and isolation are read for each edge of the pair. They decide below
            // whether the pair may be merged.
            if(inedge_cascade!=null){
                inedge_issel = inedge_cascade.getComposite().isSelected();
                inedge_isolated = (inedge_cascade.getParentContainer().getIsolatedVisualEdgeByID(inedge_cascade.getID())!=null);
            }
            if(outedge_cascade!=null){
                outedge_issel = outedge_cascade.getComposite().isSelected();
                outedge_isolated = (outedge_cascade.getParentContainer().getIsolatedVisualEdgeByID(outedge_cascade.getID())!=null);
            }

            // Cases: both edges selected returns null at once. Neither selected and neither
            // isolated builds the cascade. Any other mix leaves vecinfo null, and the code goes on
            // to the delete or detach branch.
            if(docascade11){
                // consider isolated or selected edges, don't cascade them:
                if(outedge_issel && inedge_issel){
                    return null;
                }
                else if(!outedge_issel && !inedge_issel){
                    if(!inedge_isolated && !outedge_isolated){
                        inedge_docascade = true;
                        outedge_docascade = true;
                        // collect all informations, which we will need for execute:
                        vecinfo
                            = new VisualEdgeCascadeInfo(inedge_cascade,
                                                    inedge_cascade.getRule(),
                                                    inedge_cascade.getVisualSource(), //oldsourcenode
                                                    inedge_cascade.getVisualSourcePort(),
                                                    inedge_cascade.getParentContainer(),

                                                    outedge_cascade,
                                                    outedge_cascade.getRule(),
                                                    outedge_cascade.getVisualSource(), //oldsourcenode
                                                    outedge_cascade.getVisualSourcePort(),
                                                    outedge_cascade.getParentContainer()
                                                );
                        //
                        // First get cached coordinates of the edges,
                        // fall back to the current composite coordinates.
                        //
                        Coordinate[] rawcoords_in = null;
                        Coordinate[] rawcoords_out = null;

                        // Cached coordinates from the drag are preferred. An edge with no cache
                        // entry, or a null edgepositions map, falls back to its composite's
                        // current coordinates.
                        if(view.interaction.edgepositions!=null){
                            rawcoords_in = (Coordinate[])view.interaction.edgepositions.get(inedge_cascade);
                            rawcoords_out = (Coordinate[])view.interaction.edgepositions.get(outedge_cascade);
                        }
                        if(rawcoords_in==null)
                            rawcoords_in = inedge_cascade.getComposite().getCoordinates();
                        if(rawcoords_out==null)
                            rawcoords_out = outedge_cascade.getComposite().getCoordinates();
                        cascadeedge_coords = new HashMap(2);
                        cascadeedge_coords.put(inedge_cascade, rawcoords_in);
                        cascadeedge_coords.put(outedge_cascade, rawcoords_out);
                    }
                }
            }
            //
            //==========================================================================
            // test, if the edges selected for the cascade cause an event veto.
            // if so, restore the node's position and return here immediately.
            //
            if(inedge_docascade && outedge_docascade){
                // The veto is tested before anything is changed. If a listener refuses the
                // cascade, the node goes back to the box stored for its composite in
                // ignoreCompositesMap.
                try{
                    visualGraph.getGraph().firePreCascadeNodeDeleteInternal(node.getNode(), null,
                              null,
                                vecinfo.ve_in.getEdge(),
                                vecinfo.ve_in.getEdge().getParentContainer(),
                                vecinfo.ve_out.getEdge(),
                                vecinfo.ve_out.getEdge().getParentContainer() );
                }
                catch(GraphEventVetoException gev){
                    // With no stored box the node stays where it was dropped, but the cascade is
                    // still abandoned. The journal pre/post calls wrap the restoring layout only
                    // when an undo journal exists.
                    Boundary bb = (Boundary)ignoreCompositesMap.get(compo);
                    if(bb!=null){
                        if(view.getUndoJournal()!=null){
                            view.journalPreIgnoreCompositeChanges();
                        }
                        compo.layout(bb.left, bb.top, bb.right, bb.bottom);
                        node.adjustEdges();
                        if(view.getUndoJournal()!=null){
                            view.journalPostIgnoreCompositeChanges();
                        }
                    }
                    return null; //just abort all.
                }
            }

            //==========================================================================

            if(parentView!=null && parentView.graphcontroller.isEnabled()){
                parentView.graphcontroller.disable();
            }

            if(inedge_docascade && outedge_docascade){
                // The journal entry is opened before any edge changes. The node-move undo that
                // follows copies the recorded start box into a new BoundingBox.
                view.journalPreNodeDeleteEdgeCascade(vn,
                                                    (parentSubgraph!=null)
                                                    ?parentSubgraph
                                                    :_visualGraph,
                                                    vecinfo.cascadeEdge,
                                                    vecinfo.cascadeEdgeVGOC,
                                                    vecinfo.ve_in,
                                                    vecinfo.inEdgeVGOC,
                                                    vecinfo.ve_out,
                                                    vecinfo.outEdgeVGOC );

                //MOVE-Change undo:
                b = (Boundary)view.interaction.allpositions.get(compo);
                BoundingBox newoldpositionrect = new BoundingBox(b);
                InteractionUndoRedoInfos.logVisualNodeMoveUndo(
                                                view,
                                                compo,
                                                newoldpositionrect);
            }


            // The event mask is saved first, so the geometry bit disabled next is turned back on
            // only if it was set before.
            int eventmask = compo.getEventMask();
            // disable node geometry events:
            compo.disableEvents(2);
            // Graph and visual graph events stay off until enableNodeDetachEvents is called
            // further down. This keeps listeners from seeing the half-removed edges.
            disableNodeDetachEvents(visualGraph);

            //first, make sure that the edges fully noticed that the receiver has gone.
            //this must happen BEFORE the actual edge is re-created.
            if(inedge_docascade && outedge_docascade){
                //disable fire events for some actions which are done below:
                VisualGraphObjectContainer veparent
                                                = inedge_cascade.getParentContainer();
                VisualGraphObjectContainer weparent
                                                = outedge_cascade.getParentContainer();

                // The cascade operation also silences the containers of the new edge and of both
                // old edges. The matching enableEvents call uses the same four arguments.
                VisualNodeCascadeNodeDeleteOperation.disableEvents((parentSubgraph!=null)
                                                    ?parentSubgraph:parentView,
                                                    vecinfo.cascadeEdgeVGOC,
                                                    veparent,
                                                    weparent
                                                    );

                if(!vecinfo.willCreateLoop || true){
                    // The model containers are read through the visual parents before the visual
                    // edges are removed. They are then used to remove the model edges as well.
                    GraphObjectContainer inedge_oldcontainer_un
                            = inedge_cascade.getParentContainer().getGraphObjectContainer();
                    GraphObjectContainer outedge_oldcontainer_un
                            = outedge_cascade.getParentContainer().getGraphObjectContainer();

                    //the edges disappear in all cases:
                    VisualEdgeUtil.removeVisualEdge_nothrow(veparent, inedge_cascade);
                    VisualEdgeUtil.removeVisualEdge_nothrow(weparent, outedge_cascade);
                    //remove the real edge from the data model also:
                    VisualEdgeUtil.removeEdge_nothrow(inedge_oldcontainer_un,  inedge_cascade.getEdge());
                    VisualEdgeUtil.removeEdge_nothrow(outedge_oldcontainer_un,  outedge_cascade.getEdge());
                }

                //re-create the cascaded edge, unless it would create a loop.
                if(!vecinfo.willCreateLoop){
                    VisualEdge cascadevise = vecinfo.cascadeEdge;
                    try{
                        vecinfo.cascadeEdgeVGOC.getGraphObjectContainer().addEdge(cascadevise.getEdge());
                        if(vecinfo.cascadeEdgeVGOC instanceof DefaultVisualSubgraph){
                            ((DefaultVisualSubgraph)vecinfo.cascadeEdgeVGOC).addVisualEdgeInternal(cascadevise,
                                                  true,
                                                  true,
                                                  true,
                                                  false
                                                );
                        }
                        else if(vecinfo.cascadeEdgeVGOC instanceof DefaultVisualGraphView){
                            ((DefaultVisualGraphView)vecinfo.cascadeEdgeVGOC).addVisualEdgeInternal(cascadevise,
                                                  true,
                                                  true,
                                                  true,
                                                  false
                                                );
                        }
                        // reapply all changes to the cascaded edge:
                        VisualEdgeCascadeOperation.applyInfo2CascadeVisualEdge(view, vecinfo, cascadevise);
                        //set the coordinates, if they are available.
                        VisualEdgeCascadeOperation.applyCoordinates2CascadeVisualEdge(cascadeedge_coords, vecinfo, cascadevise);
                        // ensure that now, the coordinates of the cascaded edge are
                        // put into the edgepositions hashmap.
                        if(view.interaction.edgepositions!=null){
                            view.interaction.edgepositions.put(cascadevise,
                                                cascadevise.getCoordinates());
                        }
                        //now rehash the subcomposites:
                        if(vecinfo.cascadeEdgeVGOC instanceof DefaultVisualSubgraph){
                            ((DefaultVisualSubgraph)vecinfo.cascadeEdgeVGOC).rehashComposites();
                        }
                        else if(vecinfo.cascadeEdgeVGOC instanceof DefaultVisualGraphView){
                            ((DefaultVisualGraphView)vecinfo.cascadeEdgeVGOC).rehashComposites();
                        }
                        cascadevise.getComposite().adjustGeometry();
                    }
                    catch(IllegalEdgeException iex){ }
                    catch(IllegalNodeException inx){ }
                }

                // The containers silenced before the removal are re-enabled here, whether or not
                // the cascaded edge was added.
                VisualNodeCascadeNodeDeleteOperation.enableEvents((parentSubgraph!=null)
                                                    ?parentSubgraph:parentView,
                                                    vecinfo.cascadeEdgeVGOC,
                                                    veparent,
                                                    weparent
                                                    );
            }
            // only if deletableIfDetached is true, then delete those edges which
            // got detached.
            else if(deleteifdetached){
                // With countConnections at zero there are no adjacent edges, and no journal entry
                // is written.
                if(info.countConnections>0){
                    //the journal calls bracket the explicit delete
                    //of the detached (previously adjacent) edges:
                    view.journalPreAdjacentEdgeDelete(vn);

                    // The non-isolated lists are deleted with the source flag true for edges
                    // leaving vn and false for edges entering it. The isolated lists are removed
                    // through their own helper.
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(view,
                                        vn, info, info.veSource, true, true );
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(view,
                                        vn, info, info.veSourceH, true, true );
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(view,
                                        vn, info, info.veTarget, false, true );
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(view,
                                        vn, info, info.veTargetH, false, true );
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(info, info.iveSource);
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(info, info.iveSourceH);
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(info, info.iveTarget);
                    VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(info, info.iveTargetH);
                    view.journalPostAdjacentEdgeDelete(vn);
                }
            }
            else{
                // Detaching only cuts the end of each edge that touches vn. Source lists lose
                // their source, target lists their target, and loops both ends. Selected edges are
                // left connected by unconnectVisualEdges.
                if(info.countConnections > 0){// else nothing to do here.
                    //disconnect only
                    view.journalPreDetachOnMove(vn);

                    unconnectVisualEdges(info.veSource,  true, false);
                    unconnectVisualEdges(info.veSourceH, true, false);
                    unconnectVisualEdges(info.veTarget,  false, true);
                    unconnectVisualEdges(info.veTargetH,  false, true);
                    unconnectVisualEdges(info.iveSource, true, false);
                    unconnectVisualEdges(info.iveSourceH,true, false);
                    unconnectVisualEdges(info.iveTarget, false, true);
                    unconnectVisualEdges(info.iveTargetH, false, true);
                    unconnectVisualEdges(info.iveLoop, true, true);
                    unconnectVisualEdges(info.iveLoopH,true,true);

                    view.journalPostDetachOnMove(vn);
                }
            }

            //====================================================================================================
            compo.enableEvents(((eventmask & 2)!=0)
                              ?2 : 0);
            // The geometry bit was switched back on just above only if the saved mask had it.
            // Detach events come back next, before the cascade events fire, so listeners receive
            // those events.
            enableNodeDetachEvents(visualGraph);

            if(inedge_docascade && outedge_docascade) {
                // The undo listener is told that only an edge cascade is being reported. The
                // finally block clears the flag even if a listener throws.
                if(view.undolistenerVisualGraph!=null){
                    view.undolistenerVisualGraph.setEdgeCascadeOnly(true);
                }
                try{
                    // The model listeners are notified first with the model edges and containers.
                    // Then the visual graph listeners get the visual edges and their containers.
                    visualGraph.getGraph().fireCascadeNodeDeleteInternal(  // to the datamodel listener
                              node.getNode(),
                              vecinfo.cascadeEdge.getEdge(),
                              vecinfo.cascadeEdge.getEdge().getParentContainer(),
                                vecinfo.ve_in.getEdge(),
                                vecinfo.inEdgeVGOC.getGraphObjectContainer(),
                                vecinfo.ve_out.getEdge(),
                                vecinfo.outEdgeVGOC.getGraphObjectContainer());
                    _visualGraph.fireVisualNodeDeleteEdgeCascade( // to the visualGraph listener
                        vn.getID(),
                        vn,
                        vecinfo.cascadeEdge,
                        vecinfo.cascadeEdgeVGOC,
                        inedge_cascade,
                        vecinfo.inEdgeVGOC,
                        outedge_cascade,
                        vecinfo.outEdgeVGOC);
                }
                finally{
                    if(view.undolistenerVisualGraph!=null){
                        view.undolistenerVisualGraph.setEdgeCascadeOnly(false);
                    }
                }

                //store the original container of the cascaded edge here now.
                if(view.interaction.ve2vsg_original!=null
                    && (vecinfo.cascadeEdge.getParentContainer() instanceof VisualSubgraph)
                    ){
                    // The cascaded edge's subgraph is recorded in ve2vsg_original, but only when
                    // the map exists and the edge's parent is a VisualSubgraph.
                    view.interaction.ve2vsg_original.put(vecinfo.cascadeEdge,
                                                vecinfo.cascadeEdge.getParentContainer());
                }
            }

            // adjust the composite and attached edges to match the new position
            node.adjustEdges();

            // The controller is enabled whenever it is disabled here, even if it was already
            // disabled before this method ran.
            if(parentView!=null){
                if(!parentView.graphcontroller.isEnabled()){
                    parentView.graphcontroller.enable();
                }
            }
            //insert children again into the rtree,
            //which have previously been deleted:
            if(parentSubgraph!=null)
                parentSubgraph.rehashComposites();

            // After this, vecinfo is non-null only on the cascade path. The cascaded edge is
            // returned even when willCreateLoop kept it out of the graph.
            return (vecinfo!=null)?vecinfo.cascadeEdge:null;

        }
        finally{
            // The flag is restored after the normal return, after the early returns and after any
            // exception.
            if(lastflag){
                conf.enableRuleCheckForDeletable(true);
            }
        }
    }


    /**
     * Cuts the chosen ends of every edge in the list, using each edge's own parent container.
     * Edges whose composite is selected are skipped, so they keep both ends.
     */
    private static final void unconnectVisualEdges(
                                List vectorwithedges,
                                boolean unconnect_source,
                                boolean unconnect_target ){

        // The raw list is read as a list of VisualEdge, so any other element type would fail with
        // a ClassCastException.
        for (VisualEdge element : (List<VisualEdge>) vectorwithedges) {
            VisualEdge ve = element;
            // selected edges stay connected
            if(!ve.getComposite().isSelected()){
                if(unconnect_source){
                    VisualEdgeUtil.unconnectVisualEdge(ve.getParentContainer(),
                                        ve.getVisualSource(), ve);
                }
                if(unconnect_target){
                    VisualEdgeUtil.unconnectVisualEdge(ve.getParentContainer(),
                                        ve.getVisualTarget(), ve);
                }
            }
        }
    }


    // suppresses graph and visual graph events while edges are detached
    static final void disableNodeDetachEvents(VisualGraph vg){

         // The model graph's public and internal event channels are masked with one value, and the
         // visual graph's two channels with another. The cast needs the visual graph to be a
         // DefaultVisualGraph.
         vg.getGraph().disableGraphEvents(195);

         vg.getGraph().disableGraphEventsInternal(195);

         vg.disableVisualGraphEvents(1539);

         ((DefaultVisualGraph)vg).disableVisualGraphEventsInternal(1539);

    }


    /**
     * Undoes disableNodeDetachEvents with the same masks, visual graph first and then the model
     * graph. Each disable call must be followed by this call, as scanNodeForDetach does on its
     * normal path.
     */
    static final void enableNodeDetachEvents(VisualGraph vg){

         vg.enableVisualGraphEvents(1539);

         ((DefaultVisualGraph)vg).enableVisualGraphEventsInternal(1539);

         vg.getGraph().enableGraphEvents(195);

         vg.getGraph().enableGraphEventsInternal(195);

    }


}
