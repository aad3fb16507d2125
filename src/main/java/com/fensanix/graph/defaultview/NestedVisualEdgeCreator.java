/*
 * Creates visual edges between visual nodes, which may sit on the same level of a nested visual
 * graph or in different subgraphs. Each entry point first lets an optional controller veto the
 * edge. It then sends nodes that share a visual graph to connectNodesInContainer, and all others
 * to connectNodesAcrossHierarchy, which finds the deepest shared container and connects through
 * wrapper ports found there. Both paths either build a new edge in createVisualEdge or rewire a
 * given edge, then check node rules and the multiedge constraint. They add the edge to the model
 * and the view while graph events are muted, restore the saved event masks in a finally block, and
 * may move ports toward the midpoint between the nodes.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.NestedVisualEdgeCreationController;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeInfo;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for the creation of visual edges which link visual nodes on
 * different levels of a visual graph hierarchy.
 */
final class NestedVisualEdgeCreator {
    /**
     * The class holds only static methods; the private constructor keeps it from being
     * instantiated.
     */
    private NestedVisualEdgeCreator() {
        super();
    }
    /**
     * Creates a new visual edge between the given nodes, which may lie on
     * different levels of the hierarchy.
     */
    static final VisualEdge addCrossVisualEdgeToVisualSubgraph(
            VisualGraphView visualgraph, VisualNode source, VisualNode target, 
            VisualPort vsourceport, VisualPort vtargetport,
            String edgeStyle, String edgeGeometry, boolean giveControllerAFchance,
            boolean reassignports, boolean suppressEvents, boolean applyDegreesConstraint) {
        // The casts require the default node implementations, and the next statement casts the
        // view to DefaultVisualGraphView in the same way; other implementations fail here with a
        // ClassCastException.
        DefaultVisualNode vsource = (DefaultVisualNode)source, vtarget = (DefaultVisualNode)target;
        // Both branches below pass null as the template and true for assignnew, so this overload
        // always builds a fresh edge whose geometry and style come from the given pool names.
        VisualEdge result = null;
        // check if edge creation has to be cancelled
        NestedVisualEdgeCreationController nvecc = 
            ((DefaultVisualGraphView)visualgraph).getNestedVisualEdgeCreationController();
        // The controller is asked only when the flag is set and a controller is installed; a veto
        // returns null before anything is created or changed.
        if (giveControllerAFchance && nvecc != null && ! nvecc.preVisualEdgeCreate(visualgraph,vsource,vtarget) )
            return null;
        // must we connect nodes in the same level or across levels?
        if (vsource.getVisualGraphInternal() == vtarget.getVisualGraphInternal())
            result = connectNodesInContainer(visualgraph, vsource.getParentContainer(), 
                    vsource, vtarget, vsourceport, vtargetport, null, edgeGeometry, edgeStyle, true, reassignports, suppressEvents);
        else
            result = connectNodesAcrossHierarchy(visualgraph, vsource, vtarget, vsourceport, vtargetport, null, edgeGeometry, edgeStyle,true, reassignports, suppressEvents, applyDegreesConstraint);
        // Geometry is adjusted once, after either path has wired the edge, and only for a non-null
        // result.
        if (result != null)
            result.getComposite().adjustGeometry();
        return result;
    }
        
    /**
     * Connects the given nodes using an existing visual edge, either as a
     * template for a new edge or as the edge itself.
     */
    static final VisualEdge addCrossVisualEdgeToVisualSubgraph(
            VisualGraphView visualgraph, VisualEdge edgecopy, VisualNode source, 
            VisualNode target, VisualPort vsourceport,VisualPort vtargetport, 
            boolean giveControllerAchance, boolean assignnew, boolean reassignports, boolean suppressEvents, boolean applyDegreesConstraint) {
        // Here edgecopy must not be null: with assignnew true it is the template copied by
        // createVisualEdge, with assignnew false it is the very edge that gets rewired. Geometry
        // and style names are passed as null in both cases.
        DefaultVisualNode vsource = (DefaultVisualNode)source, vtarget = (DefaultVisualNode)target;
        VisualEdge result = null;
        // check if edge creation has to be cancelled
        NestedVisualEdgeCreationController nvecc = 
            ((DefaultVisualGraphView)visualgraph).getNestedVisualEdgeCreationController();
        // Same veto as in the other overload: when it fires, nothing has been touched yet.
        if (giveControllerAchance && nvecc != null && ! nvecc.preVisualEdgeCreate(visualgraph,vsource,vtarget) )
            return null;
        // must we connect nodes in the same level or across levels?
        if (vsource.getVisualGraphInternal() == vtarget.getVisualGraphInternal())
            result = connectNodesInContainer(visualgraph, vsource.getParentContainer(), 
                    vsource, vtarget, vsourceport, vtargetport, edgecopy, null, null, assignnew, reassignports, suppressEvents);
        else
            result = connectNodesAcrossHierarchy(visualgraph, vsource, vtarget, vsourceport, vtargetport, edgecopy, null, null, assignnew, reassignports, suppressEvents, applyDegreesConstraint);
        // Runs for both the copied and the rewired edge.
        if (result != null)
            result.getComposite().adjustGeometry();
        return result;
    }
    
    /**
     * Connects two nodes whose visual graph is the same. It returns null when a node rule fails,
     * creation fails, no model edge exists, a multiedge is rejected or the model throws a
     * GraphException; in the later of these cases the edge's port registrations are undone first.
     */
    private static final VisualEdge connectNodesInContainer(VisualGraphView callingview, VisualGraphObjectContainer container, 
            DefaultVisualNode source, DefaultVisualNode target,
            VisualPort vsourceport, VisualPort vtargetport,  
            VisualEdge edgecopy, String edgeGeometry, String edgeStyle, boolean assignnew, boolean reassignnewports, boolean suppressEvents) {
        VisualEdge result = null;
        // Only DefaultVisualSubgraph is unwrapped through its visualgraph field; any other
        // container is cast to DefaultVisualGraphView.
        DefaultVisualGraph visualgraph = container instanceof DefaultVisualSubgraph ? 
                ((DefaultVisualSubgraph)container).visualgraph: (DefaultVisualGraphView)container; 
        // Both rules are checked against the graph that will own the edge; if either fails, the
        // method falls through to the final return null without creating anything.
        boolean sourceFails = !RuleChecks.checkNodeRuleForAttachSource(callingview.getRuleConfiguration(), visualgraph, source);
        boolean targetFails = !RuleChecks.checkNodeRuleForAttachTarget(callingview.getRuleConfiguration(), visualgraph, target);
        // Self loops skip the multiedge scan below and are stored as isolated visual edges rather
        // than as model edges.
        boolean selfLoop = source == target; // is the edge a self loop?
        if ( !sourceFails && !targetFails) {
            if (assignnew) {
                // isDirectlyConnected is true here, so createVisualEdge itself refuses a multiedge
                // in a view whose graph is not a multigraph.
                result = createVisualEdge(callingview, container, edgecopy, source, target, vsourceport, vtargetport, edgeGeometry, edgeStyle,true);
            } else {
                // Rewiring path: the given edge keeps its identity and must be a
                // DefaultVisualEdge; only its endpoints and ports change.
                result = edgecopy;
                VisualNode oldsource = edgecopy.getVisualSource();
                VisualNode oldtarget = result.getVisualTarget();
                VisualGraphObjectContainer vcsource = oldsource != null ? oldsource.getParentContainer() : null;
                VisualGraphObjectContainer vctarget = oldtarget != null ?  oldtarget.getParentContainer() : null;
                long gtoldid = oldsource != null ? oldsource.getID() : -1, gssoldid = oldtarget != null ? oldtarget.getID(): -1;
                
                ((DefaultVisualEdge)result).setVisualSourceAndPort(source, vsourceport);
                ((DefaultVisualEdge)result).setVisualTargetAndPort(target, vtargetport);
                // register visual ports
                if(vsourceport != null)
                    VisualPortUtil.registerVisualEdge(vsourceport, result);
                // Ports are registered only when given; a null port leaves the endpoint attached
                // to the node alone.
                if(vtargetport != null)
                    VisualPortUtil.registerVisualEdge(vtargetport, result);
                // move model-related part
                result.getEdge().setSourceInternal(source.getNode());
                // The model edge is moved to the model nodes behind the new visual endpoints so
                // model and view name the same endpoints.
                result.getEdge().setTargetInternal(target.getNode());
                
                // Initial coordinates are set only after both endpoints and ports are in place,
                // since they depend on them.
                VisualEdgeUtil.setInitialCoordinates(result);
                
                // notify about the new edge
                visualgraph.fireEdgeAttachedSource(
                        3, result, result.getID(), result.getParentContainer(), null, null, -1, null);
                        // These notifications fire before the events are muted further down, so
                        // listeners receive them.
                        visualgraph.fireEdgeAttachedTarget(
                        3, result, result.getID(), result.getParentContainer(), null, null, -1, null);
            }
            if (result == null)
                return null; // couldn't create edge
            
            // A visual edge without a model edge cannot be added; its port registrations are
            // undone before giving up.
            if (result.getEdge() == null) { // couldn't create model edge ??!
                VisualPortUtil.unregisterVisualEdgeWithCheck(result);
                return null;
            }
            
            // reject multiedges
            DefaultVisualGraph graph = null;
            Edge model = result.getEdge();
            boolean canAdd = true, isInMultiedge = false;
            // The owning graph is resolved again, this time allowing any DefaultVisualGraph as
            // container.
            if (container instanceof DefaultVisualSubgraph) {
                graph = ((DefaultVisualSubgraph)container).visualgraph;
            } else if (container instanceof DefaultVisualGraph) {
                graph = (DefaultVisualGraph)container;
            }
            boolean allowMultiEdges = true;
            // The multigraph flag is read from the view's graph, the subgraph's model or the
            // graph's model, in that order of type tests.
            if (graph instanceof VisualGraphView) {
                VisualGraphView vgv = (VisualGraphView)graph;
                allowMultiEdges = vgv.getGraph().isMultiGraph();
            }
            else if (graph instanceof VisualSubgraph) {
                VisualSubgraph vsub = (VisualSubgraph)graph;
                allowMultiEdges = vsub.getSubgraph().isMultiGraph();
            }
            else
                allowMultiEdges = graph.getGraph().isMultiGraph();
            
            // Edges count as duplicates when source and target are the same objects; ports are not
            // compared here, unlike the cross-level scan. The loop keeps going after a match,
            // which does not change the outcome.
            if (!selfLoop && !allowMultiEdges) {
                Iterator vits = graph.getVisualEdges();
                while (vits.hasNext()) {
                    VisualEdge oldResult = (VisualEdge)vits.next();
                    if (oldResult.getVisualSource() == result.getVisualSource() &&
                    oldResult.getVisualTarget() == result.getVisualTarget())
                        isInMultiedge = true;
                }
            }
            canAdd = !isInMultiedge;
            
            if (!canAdd) {
                Debug.printWarning("edge creation: reject multiedge");
                VisualPortUtil.unregisterVisualEdgeWithCheck(result);
                return null;
            }
            
            // mute events while the edge is added; the masks are restored afterwards
            int swapMask = -1, swapMaskInternal = -1, swapMaskG = -1, swapMaskGInternal = -1;
            
            // The four current masks are saved before all events are disabled with -1. When
            // suppressEvents is true the saved values stay -1 and the finally block skips the
            // restore, so the caller's masks are left as they are.
            if (!suppressEvents) {
                swapMask = graph.getVisualGraphEventmask();
                swapMaskInternal = graph.getVisualGraphEventmaskInternal();
                swapMaskG = graph.getGraph().getEventmask();	
                swapMaskGInternal = graph.getGraph().getEventmaskInternal();
                graph.disableVisualGraphEvents(-1);
                graph.disableVisualGraphEventsInternal(-1);
                graph.getGraph().disableGraphEvents(-1);
                graph.getGraph().disableGraphEventsInternal(-1);
            }
            // Ports are assigned before the edge is added to any graph.
            try {
                ((DefaultVisualEdge)result).assignSourcePorts();
                ((DefaultVisualEdge)result).assignTargetPorts();
                
                
                // add to model and visual representations;
                // self loops are stored as isolated visual edges instead
                if (selfLoop) { 
                    // A null isInVisualSubgraph marks a graph that is not nested; otherwise the
                    // edge goes to the subgraph that holds this graph.
                    if (graph.isInVisualSubgraph == null)
                        graph.addIsolatedVisualEdge(result);
                    else
                        graph.isInVisualSubgraph.addIsolatedVisualEdge(result);
                } else {
                    if (graph.isInVisualSubgraph == null) {
                        // The model edge is added before the visual edge, so if addEdge throws a
                        // GraphException the visual edge is never added and the catch only has to
                        // unregister ports.
                        graph.getGraph().addEdge(model);
                        graph.addVisualEdge(result);
                    } else {
                        graph.isInVisualSubgraph.getSubgraph().addEdge(model);
                        graph.isInVisualSubgraph.addVisualEdge(result);
                    }
                }	
                
                // Ports are reassigned only once the edge is part of the graph.
                if (reassignnewports)
                    reassignPortsNearMidpoint(graph,result,source,target);
                
                return result;
            }
            catch (GraphException ge) {
                // Undoes the port registrations made by creation or rewiring, so a failed add
                // leaves no edge attached to the ports.
                VisualPortUtil.unregisterVisualEdgeWithCheck(result);
                return null;
            }
            finally {
                // Runs for every exit of the try block, including the early returns, so the
                // graph's event masks are always restored when they were saved.
                if (!suppressEvents) {
                    graph.enableVisualGraphEvents(swapMask);
                    graph.enableVisualGraphEventsInternal(swapMaskInternal);
                    graph.getGraph().enableGraphEvents(swapMaskG);
                    graph.getGraph().enableGraphEventsInternal(swapMaskGInternal);
                }
            }
        }
        return null;
    }

    /**
     * Connects nodes in different visual graphs by placing the edge in their deepest shared
     * container, between the outermost nodes below that container on each path. Ports there come
     * from wrapper ports or from the node itself, and the method returns null on any rejection or
     * failure.
     */
    private static final VisualEdge connectNodesAcrossHierarchy(VisualGraphView callingview, 
            DefaultVisualNode source, DefaultVisualNode target,
            VisualPort vsourceport, VisualPort vtargetport, 
            VisualEdge edgecopy, String edgeGeometry, String edgeStyle, boolean assignnewedge, boolean reassignnewports, boolean suppressEvents, boolean applyDegreesConstraint) {
        VisualEdge result = null;
        // compute the path from both nodes towards the top level
        ArrayList sourceHierarchy = InteractionUtil.computeHierarchy(source);
        ArrayList targetHierarchy = InteractionUtil.computeHierarchy(target);
        // look up the common ancestor container
        VisualNode sourceNode = null;
        VisualNode targetNode = null;
        VisualGraphObjectContainer ancestor = null;
        // lastfound keeps the last index where both lists hold the same container. Example: [view,
        // S1, S2] for the source and [view, S1] for the target match at 0 and 1, so lastfound is
        // 1, the ancestor is S1, sourceNode becomes S2 and targetNode the target itself.
        int level = 0, lastfound = -1;
        Iterator sit = sourceHierarchy.iterator();
        Iterator tit = targetHierarchy.iterator();
        while (sit.hasNext() && tit.hasNext()){
            VisualGraphObjectContainer vgoc1 = (VisualGraphObjectContainer)sit.next();
            VisualGraphObjectContainer vgoc2 = (VisualGraphObjectContainer)tit.next();
            if (vgoc1 == vgoc2) {
                ancestor = vgoc1;
                lastfound = level;
            }
            level++;
        }
        // No shared container at index 0 or later means the nodes are in unrelated graphs.
        if (lastfound < 0)
            return null; // components belong to different graphs
        
        // pick the node below the common ancestor on the path to the
        // source/target, unless the ancestor directly contains it
        
        if (lastfound < (sourceHierarchy.size()-1))
            sourceNode = (VisualNode)sourceHierarchy.get(lastfound+1);
        else 
            sourceNode = source;
        // When the target's list ends at the ancestor, the target lies directly inside it and is
        // used as is.
        if (lastfound < (targetHierarchy.size()-1))
            targetNode = (VisualNode)targetHierarchy.get(lastfound+1);
        else
            targetNode = target;	
        
        // collect the wrapper ports on the ancestor level which point to the
        // given ports or nodes
        List cpsourceport = collectWrappedPorts(ancestor,source,vsourceport);
        List ctargetport = collectWrappedPorts(ancestor,target,vtargetport);
        
        // fall back to the node's own ports if the ancestor contains it directly
        
        if (cpsourceport.isEmpty() && source.getParentContainer() == ancestor) {
            if (vsourceport != null)
                cpsourceport.add(vsourceport);
            cpsourceport.addAll(source.getVisualPorts());
        }
        if (ctargetport.isEmpty() && target.getParentContainer() == ancestor) {
            if (vtargetport != null)
                ctargetport.add(vtargetport);
            ctargetport.addAll(target.getVisualPorts());
        }
        // our edge only will use the first included port of each list
        VisualPort fsourceport = null, ftargetport = null;
        // Only the first candidate becomes the chosen port; the full lists are still used for the
        // free-capacity search and the multiedge scan.
        if (!cpsourceport.isEmpty())
            fsourceport = (VisualPort)cpsourceport.get(0);
        if (!ctargetport.isEmpty()) 
            ftargetport = (VisualPort)ctargetport.get(0);
        
        // test if we must cancel here
        boolean proceed = true;
        // The degree check runs only when both chosen ports exist. Each chosen port's node is
        // checked in its own graph, and the original source and target in their parents' graphs.
        if (applyDegreesConstraint && fsourceport != null && ftargetport != null) {
            VisualGraphObjectContainer cont = source.getParentContainer();
            VisualGraph graph = cont instanceof DefaultVisualSubgraph ?
                    ((DefaultVisualSubgraph)cont).visualgraph : (VisualGraph)cont;
            VisualNode fsnode = fsourceport.getVisualNode();
            VisualGraphObjectContainer fscont = fsnode.getParentContainer();
            VisualGraph fsgraph = fscont instanceof DefaultVisualSubgraph ?
                    ((DefaultVisualSubgraph)fscont).visualgraph : (VisualGraph)fscont;
            VisualGraphObjectContainer tcont = target.getParentContainer();
            VisualGraph tgraph = tcont instanceof DefaultVisualSubgraph ?
                    ((DefaultVisualSubgraph)tcont).visualgraph : (VisualGraph)tcont;
            VisualNode ftnode = ftargetport.getVisualNode();
            VisualGraphObjectContainer ftcont = ftnode.getParentContainer();
            VisualGraph ftgraph = ftcont instanceof DefaultVisualSubgraph ?
                    ((DefaultVisualSubgraph)ftcont).visualgraph : (VisualGraph)ftcont;
            boolean sourceFails = !RuleChecks.checkNodeRuleForAttachSource(callingview.getRuleConfiguration(),fsgraph,fsnode);
            boolean targetFails = !RuleChecks.checkNodeRuleForAttachTarget(callingview.getRuleConfiguration(),ftgraph,ftnode);
            // When the chosen source port belongs to another node, such as a wrapper on a subgraph
            // node, and the hierarchical degree rule applies to the real source, the real source
            // must also pass the attach rule.
            if (!sourceFails && (fsnode != source) && RuleChecks.checkNodeRuleForApplyDegreesHierarchical(callingview.getRuleConfiguration(),graph,source)) {
                sourceFails = !RuleChecks.checkNodeRuleForAttachSource(callingview.getRuleConfiguration(),graph,source);
            }
            // Same extra check for the target side, used only when the port's own node has passed.
            if (!targetFails && (ftnode != target) && RuleChecks.checkNodeRuleForApplyDegreesHierarchical(callingview.getRuleConfiguration(),tgraph,target)) {
                targetFails = !RuleChecks.checkNodeRuleForAttachTarget(callingview.getRuleConfiguration(),tgraph,target);
            }
            proceed = !sourceFails && !targetFails;
        }
        
        if (!proceed)
            return null;
        // create the new edge; re-route source/target if applicable
        if (assignnewedge) {
            // sourceHierarchy.get(lastfound) is the ancestor, so the new edge lives there between
            // the two outermost nodes. isDirectlyConnected is false, which skips
            // createVisualEdge's multiedge test; the port-aware scan further down replaces it.
            result = createVisualEdge(callingview, (VisualGraphObjectContainer)sourceHierarchy.get(lastfound), edgecopy, 
                    sourceNode,targetNode,cpsourceport.size() > 0 ? (VisualPort)cpsourceport.get(0) : null,ctargetport.size() > 0 ? (VisualPort)ctargetport.get(0): null,edgeGeometry, edgeStyle,false);
        } else {
            // look for an output port and an input port with free capacity
            VisualPort freeSourcePort = null, freeTargetPort = null;
            // Takes the first output port that is unlimited (cardinality 0 or less) or still below
            // its limit. Example: cardinality 2 with outdegree 1 is free, outdegree 2 is skipped.
            for (int i = 0; i < cpsourceport.size(); i++) {
                VisualPort candidate = (VisualPort)cpsourceport.get(i);
                PortDenotation denotation = candidate.getPort().getDenotation();
                if (denotation.isOutputPort() && (denotation.getOutputCardinality() <= 0
                        || candidate.getOutdegree(true) < denotation.getOutputCardinality())) {
                    freeSourcePort = candidate;
                    break;
                }
            }
            // Same search on the target side, using input ports, input cardinality and indegree.
            for (int i = 0; i < ctargetport.size(); i++) {
                VisualPort candidate = (VisualPort)ctargetport.get(i);
                PortDenotation denotation = candidate.getPort().getDenotation();
                if (denotation.isInputPort() && (denotation.getInputCardinality() <= 0
                        || candidate.getIndegree(true) < denotation.getInputCardinality())) {
                    freeTargetPort = candidate;
                    break;
                }
            }
            // If either side has no free port, result stays null and the method returns null
            // below, leaving the given edge untouched.
            if (freeSourcePort != null && freeTargetPort != null) {
                result = edgecopy;
                // The chosen ports are replaced so that the later connection and the multiedge
                // scan use the free ports.
                fsourceport = freeSourcePort;
                ftargetport = freeTargetPort;
                ((DefaultVisualEdge)result).setVisualSourceAndPort(sourceNode, 
                        freeSourcePort);
                ((DefaultVisualEdge)result).setVisualTargetAndPort(targetNode, freeTargetPort);
                result.getEdge().setSourceInternal(sourceNode.getNode());
                result.getEdge().setTargetInternal(targetNode.getNode());
            }
        }
        if (result == null)
            return null;
        if (result.getEdge() == null){ // couldn't create model edge ??!
            VisualPortUtil.unregisterVisualEdgeWithCheck(result);
            return null;
        }
        Edge model = result.getEdge(); 
        
        // mute events while the edge is added; the masks are restored afterwards
        int swapMask = -1, swapMaskInternal = -1, swapMaskG = -1, swapMaskGInternal = -1;
        // Events are muted on the ancestor's graph, the one that receives the edge.
        DefaultVisualGraph graph = ancestor instanceof DefaultVisualSubgraph ?
                ((DefaultVisualSubgraph)ancestor).visualgraph : (DefaultVisualGraph)ancestor;
                
                if (!suppressEvents) {
                    swapMask = graph.getVisualGraphEventmask();
                    swapMaskInternal = graph.getVisualGraphEventmaskInternal();
                    swapMaskG = graph.getGraph().getEventmask();	
                    swapMaskGInternal = graph.getGraph().getEventmaskInternal();
                    graph.disableVisualGraphEvents(-1);
                    graph.disableVisualGraphEventsInternal(-1);
                    graph.getGraph().disableGraphEvents(-1);
                    graph.getGraph().disableGraphEventsInternal(-1);
                }
                
                try {
                    // Nodes without ports are refused here even though a result may already exist,
                    // so its registrations are undone.
                    if (source.getVisualPorts().isEmpty() || target.getVisualPorts().isEmpty()) {
                        // cancel if nodes have no ports
                        VisualPortUtil.unregisterVisualEdgeWithCheck(result);
                        return null;
                    }
                    
                    if (fsourceport == null || ftargetport == null)
                        return result; // no ports to connect: the edge is not added
                    
                    // reject multiedges
                    boolean allowMultiEdges = true;
                    // If the ancestor matches none of the three types, allowMultiEdges stays true
                    // and no duplicate scan runs.
                    if (ancestor instanceof VisualGraphView) {
                        VisualGraphView vgv = (VisualGraphView)ancestor;
                        allowMultiEdges = vgv.getGraph().isMultiGraph();
                    }
                    else if (ancestor instanceof VisualSubgraph) {
                        VisualSubgraph vsub = (VisualSubgraph)ancestor;
                        allowMultiEdges = vsub.getSubgraph().isMultiGraph();
                    } else if (ancestor instanceof VisualGraph) {
                        VisualGraph vgc = (VisualGraph)ancestor;
                        allowMultiEdges = vgc.getGraph().isMultiGraph();
                    }
                    boolean canAdd = true, isInMultiedge = false;
                    if (!allowMultiEdges) {
                        Iterator vits = ancestor.getVisualEdges();
                        while (vits.hasNext()) {
                            VisualEdge oldResult = (VisualEdge)vits.next();
                            // A duplicate needs the same end nodes and also a source port and a
                            // target port that are among the candidates or equal to the chosen
                            // ports.
                            if (oldResult.getVisualSource() == result.getVisualSource() &&
                            oldResult.getVisualTarget() == result.getVisualTarget() && 
                            (cpsourceport.contains(oldResult.getVisualSourcePort())||fsourceport == oldResult.getVisualSourcePort()) &&
                            (ctargetport.contains(oldResult.getVisualTargetPort())|| ftargetport == oldResult.getVisualTargetPort()))
                                isInMultiedge = true;
                        }
                    }
                    canAdd = !isInMultiedge;
                    
                    if (canAdd) {
                        // add to model and visual representations
                        ancestor.getGraphObjectContainer().addEdge(model);
                        ancestor.addVisualEdge(result);
                        // Connection through the chosen ports happens only after the edge is in
                        // the ancestor, and the position is refreshed afterwards from the new
                        // attachments.
                        if (fsourceport != null)
                            InteractionUtil.connectSource(result,result.getVisualSource(),fsourceport);
                        if (ftargetport != null)
                            InteractionUtil.connectTarget(result,result.getVisualTarget(),ftargetport);
                        result.updatePosition();
                        // The constrained variant is used because source and target lie in
                        // different coordinate frames than the ancestor.
                        if (reassignnewports)
                            reassignConstrainedPortsNearMidpoint(callingview,ancestor,result,source,target);
                        
                        return result;
                    }
                    else { // reject
                        Debug.printWarning("edge creation: reject multiedge");
                        VisualPortUtil.unregisterVisualEdgeWithCheck(result);
                        return null;
                    }		
                }
                catch (GraphException ge) {
                    VisualPortUtil.unregisterVisualEdgeWithCheck(result);
                    return null;
                }
                finally {
                    if (!suppressEvents) {
                        graph.enableVisualGraphEvents(swapMask);
                        graph.enableVisualGraphEventsInternal(swapMaskInternal);
                        graph.getGraph().enableGraphEvents(swapMaskG);
                        graph.getGraph().enableGraphEventsInternal(swapMaskGInternal);
                    }
                }
    }
    
    /**
     * Takes the rounded midpoint of the two node centers, for example centers (10,20) and (31,40)
     * give (21,30), and hands a ShortestDistancePredicate built on it to the container's
     * reassignment. Self loops are left unchanged.
     */
    private static final void reassignPortsNearMidpoint(VisualGraphObjectContainer container, VisualEdge edge, DefaultVisualNode vsource, DefaultVisualNode vtarget) {
        if (vsource == vtarget)
            return;	
        Boundary boundary1 = vsource.getBoundingBox();
        Boundary boundary2 = vtarget.getBoundingBox();
        Coordinate midpoint = new Coordinate((int)Math.round((boundary1.getCenterX()+boundary2.getCenterX())*0.5),
                (int)Math.round((boundary1.getCenterY()+boundary2.getCenterY())*0.5));
        container.specificPortReassignmentVisualEdge(edge, new VisualPortAssignmentPredicate.ShortestDistancePredicate(midpoint));	
    }
    
    /**
     * Like the method above, but the node bounds are first mapped into the container's
     * coordinates, and each end is reassigned separately with a predicate tied to its own node.
     */
    private static final void reassignConstrainedPortsNearMidpoint(VisualGraphView callingview, VisualGraphObjectContainer container, VisualEdge edge, DefaultVisualNode vsource, DefaultVisualNode vtarget) {
        if (vsource == vtarget)
            return;	
        VisualGraphObjectContainer cs = vsource.getParentContainer(), ct = vtarget.getParentContainer();
        Boundary boundary1 = vsource.getBoundingBox();
        Boundary boundary2 = vtarget.getBoundingBox();
        // A parent that is not the view is cast to VisualSubgraph, and its node bounds are
        // converted into view coordinates.
        if (!(cs instanceof VisualGraphView))
            VisualOperations.convertCoordinates(boundary1,VisualOperations.computeTransformFromVisualSubgraph(callingview,(VisualSubgraph)cs));
        if (!(ct instanceof VisualGraphView))
            VisualOperations.convertCoordinates(boundary2,VisualOperations.computeTransformFromVisualSubgraph(callingview,(VisualSubgraph)ct));
        // For a subgraph container the view coordinates are then converted into that subgraph's
        // frame, so the midpoint is computed where the ports live.
        if (container instanceof VisualSubgraph) {
            Transform2D reverse = VisualOperations.computeTransformToVisualSubgraph(callingview,(VisualSubgraph)container);
            VisualOperations.convertCoordinates(boundary1, reverse);
            VisualOperations.convertCoordinates(boundary2, reverse);
        }
        // now compute new ports
        Coordinate midpoint = new Coordinate((int)Math.round((boundary1.getCenterX()+boundary2.getCenterX())*0.5),
                (int)Math.round((boundary1.getCenterY()+boundary2.getCenterY())*0.5));
        // Each predicate is built with its own node, so the source end is chosen among the
        // source's ports and the target end among the target's.
        container.specificPortReassignmentVisualEdgeSource(edge, new VisualPortAssignmentPredicate.ConstrainedShortestDistancePredicate(midpoint,vsource));
        container.specificPortReassignmentVisualEdgeTarget(edge, new VisualPortAssignmentPredicate.ConstrainedShortestDistancePredicate(midpoint,vtarget));
    }
    
    /**
     * Builds an edge in one of three ways: a fresh model and visual edge, a deep copy of a
     * template that has no model edge over a fresh model edge, or a deep copy of a template
     * together with an isolated copy of its model edge. Each way returns null for a refused
     * multiedge.
     */
    private static final VisualEdge createVisualEdge(VisualGraphView graphview, VisualGraphObjectContainer container, VisualEdge edgecopy, VisualNode source, VisualNode target, VisualPort vsourceport, VisualPort vtargetport, String edgeGeometry, String edgeStyle, boolean isDirectlyConnected) {
        // use factories
        GraphModelFactory modelFactory = GraphModelFactory.newInstance();
        GraphViewFactory viewFactory = GraphViewFactory.newInstance();
        DefaultVisualGraph graph = null;
        VisualEdge result = null;
        Edge model = null;
        boolean selfLoop = source == target; // is the edge a self loop?
        // graph stays null for other containers; it is used for the multiedge test and for the
        // attach events.
        if (container instanceof DefaultVisualSubgraph) {
            graph = ((DefaultVisualSubgraph)container).visualgraph;
        } else if (container instanceof DefaultVisualGraph) {
            graph = ((DefaultVisualGraph)container);
        }
        
        if (edgecopy == null) {
            // The multiedge test runs only for directly connected edges that are not self loops in
            // a view whose graph is not a multigraph, and it returns before any visual edge
            // exists.
            model = modelFactory.newEdge(source.getNode(), target.getNode());
            // abort if we have a multiedge
            if (!selfLoop && isDirectlyConnected && !graphview.getGraph().isMultiGraph() && graph.getGraph().isMultiEdge(model))
                return null;
            
            // create the visual edge for the new model edge
            result = viewFactory.newVisualEdge(model, source, target, vsourceport, vtargetport, (VisualEdgeInfo)null);
            // apply the requested geometry and style, if any
            CompositeLine cl = result.getComposite();
            GeometryDescriptor descr = null;
            // A name unknown to the pool is skipped, and a descriptor the line rejects is ignored,
            // so the edge keeps its default geometry or style.
            if (edgeGeometry != null && (descr = GeometryPool.get(edgeGeometry)) != null) {
                try {
                    cl.applyGeometry(descr);
                } catch (GeometryNotSupportedException gnse) {
                    // ignored
                }
            }
            StyleDescriptor anotherdescr = null;
            if (edgeStyle != null && (anotherdescr = StylePool.get(edgeStyle)) != null) {
                try {
                    cl.applyStyle(anotherdescr);
                } catch (StyleNotApplicableException snae) {
                    // ignored
                }
            }
            // Attach events fire only for ends that were given a port.
            if (source != null && vsourceport != null)
                graph.fireEdgeAttachedSource(3, result, -1, null, null, null, -1, null); 
            if (target != null && vtargetport != null)
                graph.fireEdgeAttachedTarget(3, result, -1, null, null, null, -1, null); 
        }
        else if (edgecopy.getEdge() == null) {
            // the template has no model edge; create a new one
            model = modelFactory.newEdge(source.getNode(), target.getNode());
            // abort if we have a multiedge
            if (!selfLoop && isDirectlyConnected && !graphview.getGraph().isMultiGraph() && graph.getGraph().isMultiEdge(model))
                return null;
            // The template's visual settings are copied onto the new model edge and endpoints.
            result = edgecopy.deepCopy(model,source,target,vsourceport,vtargetport);
            if (source != null && vsourceport != null)
                graph.fireEdgeAttachedSource(3, result, -1, null, null, null, -1, null); 
            if (target != null && vtargetport != null)
                graph.fireEdgeAttachedTarget(3, result, -1, null, null, null, -1, null); 	
        }
        
        else {
            // copy both the model edge and the visual edge
            model = edgecopy.getEdge().createIsolatedCopy(source.getNode(), target.getNode());
            // abort if we have a multiedge
            if (!selfLoop && isDirectlyConnected && !graphview.getGraph().isMultiGraph() && graph.getGraph().isMultiEdge(model))
                return null;
            // The model edge is copied for the new model nodes, so the template's own model edge
            // stays with its old endpoints.
            result = edgecopy.deepCopy(model,source,target,vsourceport,vtargetport);
            
            if (source != null && vsourceport != null)
                graph.fireEdgeAttachedSource(3, result, -1, null, null, null, -1, null); 
            if (target != null && vtargetport != null)
                graph.fireEdgeAttachedTarget(3, result, -1, null, null, null, -1, null); 
            
            
        }
        
        return result;
    }
    
    /**
     * Finds the wrapper ports that point at the given port, or at the node when no port is given.
     * In a subgraph it scans the subgraph's ports and returns the ports they wrap; at the top
     * level it scans every node's ports and returns the wrappers themselves.
     */
    private static final List collectWrappedPorts(VisualGraphObjectContainer container, VisualNode toreference, VisualPort vport) {
        // A new mutable list is returned each time, empty when nothing matches; callers append
        // fallback ports to it.
        List result = new ArrayList();
        Iterator it, vit;
        if (container instanceof VisualSubgraph) {
            vit = ((VisualSubgraph)container).getVisualPorts().iterator();
            while (vit.hasNext()) {
                VisualPort vp = (VisualPort)vit.next();
                if (vp instanceof DefaultVisualPortWrapper) {
                    DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper)vp;
                    if (vport == null && vp.pointsToVisualNode(toreference))
                        result.add(dvpw.wrappedport);
                    else {
                        if (vp.pointsToVisualPort(vport))
                            result.add(dvpw.wrappedport);	
                    }
                }
            }
        }
        else {
            // the top level: look for wrapper ports on all of its nodes
            vit = ((VisualGraphView)container).getVisualNodes();
            while (vit.hasNext()) {
                VisualNode vn = (VisualNode)vit.next();
                it = vn.getVisualPorts().iterator();
                while (it.hasNext()) {
                    VisualPort vp = (VisualPort)it.next();
                    if (vp instanceof DefaultVisualPortWrapper) {
                        if (vport == null && vp.pointsToVisualNode(toreference))
                            result.add(vp);
                        else {
                            if (vp.pointsToVisualPort(vport))
                                result.add(vp);	
                        }
                    }
                }
            }
        }
        return result;
    }
}
