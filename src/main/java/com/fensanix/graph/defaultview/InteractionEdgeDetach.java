/*
 * Detaches one end of a visual edge, either its source (detachSource) or its target
 * (detachTarget), provided the edge rules in the view's rule configuration allow it. Each detach
 * method first marks the edge detached, then runs the rule check twice: once directly and once
 * through the matching pre-check method. If either check rejects, the method puts the flag back.
 * When the rules pass and dnd is false, an edge found in its container is removed from the model
 * graph and re-added as an isolated edge, either in place or, with deep set, in the container of
 * the deepest node at its remaining end. An edge not found in its container is only unregistered
 * from its old port, and only that path fires a detached event.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;

import java.io.Serializable;
import java.util.Iterator;

final class InteractionEdgeDetach implements Serializable {
    
    /**
     * Gates the stderr trace line at the start of each method; it starts false and no code here
     * sets it.
     */
    private static boolean traceEnabled = false;
    
    /**
     * Only static helpers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private InteractionEdgeDetach() {}
    
    /**
     * Returns the rule configuration's verdict on detaching the edge's source inside vgt;
     * detachSource calls it as its second check.
     */
    static final boolean preDetachSource(DefaultVisualGraphView view, VisualGraph vgt, VisualEdge edge) {
        if (traceEnabled)
            System.err.println("InteractionEdgeDetach.preDetachSource()");              
        return RuleChecks.checkEdgeRuleForDetachSource(view.getRuleConfiguration(), vgt, edge);        
    }
    
    /**
     * Target counterpart of preDetachSource, used as the second check in detachTarget.
     */
    static final boolean preDetachTarget(DefaultVisualGraphView view, VisualGraph vgt, VisualEdge edge) {
        if (traceEnabled)
            System.err.println("InteractionEdgeDetach.preDetachTarget()");          
        return RuleChecks.checkEdgeRuleForDetachTarget(view.getRuleConfiguration(), vgt, edge);        
    }
       
    
    /**
     * Detaches the source end of edge and returns whether the rules allowed it. The container is
     * vgt when it is non-null, else subgraph, and the rule checks then use subgraph.visualgraph,
     * so at least one of the two must be set. With dnd true only the checks run and the edge is
     * left as it is, yet true is still returned when they pass.
     */
    static final boolean detachSource(DefaultVisualGraphView view, DefaultVisualGraph vgt, 
    		DefaultVisualSubgraph subgraph, VisualEdge edge, boolean dnd, boolean deep) throws IllegalEdgeException {
        
        if (traceEnabled)
            System.err.println("InteractionEdgeDetach.detachSource()");   
        // The detached flag is set before the rule checks and is restored when they reject.
        final boolean wasdetached = edge.isDetached();
        // Without dnd, a successful detach leaves the flag true, so the edge reports itself
        // detached afterward.
        if (!dnd)
        	((DefaultVisualEdge)edge).setDetached(true);
        // Both checks evaluate the same source-detach rule; && skips the second when the first
        // fails.
        if (RuleChecks.checkEdgeRuleForDetachSource(view.getRuleConfiguration(), vgt != null ? vgt :
        	subgraph.visualgraph,edge) &&
           preDetachSource(view, vgt != null ? vgt :
           	subgraph.visualgraph,edge)) {
        	
        	if (!dnd) {
	            VisualGraphObjectContainer container = (vgt != null ? vgt : subgraph);
	            // Old node, port and rule are read before setVisualSourceAndPort clears the source
	            // further down; node and port are reported in the event.
	            VisualNode   oldnode = edge.getVisualSource();
	            VisualPort   oldport = edge.getVisualSourcePort();
	            String       oldrule = edge.getRule(); 
	                        
	            long id = edge.getID();
	            VisualGraphObjectContainer oldContainer;
	            boolean found = false;
	            // An edge the container knows by ID is rewired structurally. Otherwise the else
	            // branch only unregisters it from its old source port. Only that branch sets
	            // found, so only it fires the event.
	            if (container.getVisualEdgeByID(edge.getID()) != null) {
	                if (subgraph == null) {
	                	// With deep, the edge follows its target end to the deepest node behind
	                	// the target port and is re-homed in that node's parent container.
	                	if (deep) {
	                		VisualPort targetPort = edge.getVisualTargetPort();
	                		VisualNode  targetNode = targetPort.getDeepestVisualNode();	                		
	                		VisualGraphObjectContainer insertGraph = targetNode.getParentContainer();
	                		VisualPort newtargetport;
	                		// If that deepest node already sits in vgt, the edge stays here. It is
	                		// removed without unregistering (flags true, true, false), dropped
	                		// from the model graph, given a null model source and kept as an
	                		// isolated edge.
	                		if (insertGraph == vgt) {
	                			vgt.removeVisualEdgeWithoutUnregister(edge, true, true, false);
	                			vgt.getGraph().removeEdge(edge.getEdge());
	                			edge.getEdge().setSourceInternal(null);
	                			vgt.addIsolatedVisualEdge(edge);
	                		}
	                		else {
	                			// Otherwise the edge moves down: it is fully removed from vgt, its
	                			// model target becomes the deep node, it is visually reconnected
	                			// to the deepest port and added there as isolated.
	                			newtargetport = targetPort.getDeepestVisualPort();
	                			vgt.removeVisualEdge(edge);
	                			vgt.getGraph().removeEdge(edge.getEdge());
	                			edge.getEdge().setSourceInternal(null);
	                    	    edge.getEdge().setTargetInternal(targetNode.getNode());
	                    	    InteractionUtil.connectTarget(edge, targetNode, newtargetport);
	                    	    insertGraph.addIsolatedVisualEdge(edge);
	                    	    CompositeHierarchyPath hpath;
	                    	    Transform2D t = null;
		                	    // Coordinates are converted only when the new container is not the
		                	    // view and its composite has a hierarchy path whose transform
		                	    // built with argument 0 is non-null.
		                	    if (!(insertGraph instanceof VisualGraphView) &&
		                	    	(hpath = CompositeHierarchyUtilities.getCompositeHierarchyFor(((VisualSubgraph)insertGraph).getComposite())) != null &&
		                	    	(t = hpath.buildTransform(0)) != null) {
		                	    	VisualOperations.convertCoordinates(edge,t);
		                	    }
	                		}
	                	}
	                	else {
		                    // Without deep, the edge always stays in vgt as an isolated edge with
		                    // a null model source.
		                    vgt.removeVisualEdgeWithoutUnregister(edge, true, true, false);
		                    vgt.getGraph().removeEdge(edge.getEdge());
		                    edge.getEdge().setSourceInternal(null);
		                    vgt.addIsolatedVisualEdge(edge);
	                	}
	                } 
	                else {
	                    // Same choice as the top-level case, but with the subgraph as home and its
	                    // own model subgraph.
	                    if (deep) {
	                    	VisualPort targetPort = edge.getVisualTargetPort();
	                		VisualNode  targetNode = targetPort.getDeepestVisualNode();					
	                		VisualGraphObjectContainer insertGraph = targetNode.getParentContainer();
	                		VisualPort newtargetport;					
	                		if (insertGraph == subgraph) {
	                			subgraph.removeVisualEdgeWithoutUnregister(edge, true, true, false);
	                			subgraph.getSubgraph().removeEdge(edge.getEdge());
	                			edge.getEdge().setSourceInternal(null);
	                			subgraph.addIsolatedVisualEdge(edge);
	                		}
	                		else {
	                			newtargetport = targetPort.getDeepestVisualPort();
	                			CompositeHierarchyPath hpath;
	                			Transform2D t;
	                			// Before the edge leaves the subgraph, its coordinates go through
	                			// this subgraph's hierarchy transform built with argument 1. After
	                			// insertion, they go through the new container's transform built
	                			// with argument 0.
	                			if ((hpath = CompositeHierarchyUtilities.getCompositeHierarchyFor(subgraph.getComposite())) != null &&
	                				(t = hpath.buildTransform(1)) != null) {
	                				VisualOperations.convertCoordinates(edge,t);
	                			}
	                			subgraph.removeVisualEdge(edge);
		                	    subgraph.getSubgraph().removeEdge(edge.getEdge());
		                	    edge.getEdge().setSourceInternal(null);
		                	    edge.getEdge().setTargetInternal(targetNode.getNode());
		                	    InteractionUtil.connectTarget(edge, targetNode, newtargetport);
		                	    insertGraph.addIsolatedVisualEdge(edge);
		                	    CompositeHierarchyPath hpath2;
		                	    Transform2D t2 = null;
			                	    if (!(insertGraph instanceof VisualGraphView) &&
			                	    	(hpath2 = CompositeHierarchyUtilities.getCompositeHierarchyFor(((VisualSubgraph)insertGraph).getComposite())) != null &&
			                	    	(t2 = hpath2.buildTransform(0)) != null) {
			                	    	VisualOperations.convertCoordinates(edge,t2);
			                	    }                
	                		}
	                	}
	                	else {
		                    subgraph.removeVisualEdgeWithoutUnregister(edge, true, true, false);
		                    subgraph.getSubgraph().removeEdge(edge.getEdge());
		                    edge.getEdge().setSourceInternal(null);
		                    subgraph.addIsolatedVisualEdge(edge);
	                	}
	                }
	            } 
	            else {
	                // Fallback for an edge the container does not list by ID; oldnode is
	                // dereferenced next, so a missing visual source fails the assert here.
	                Assert.check(edge.getVisualSource() != null, "input object must not be null");
	                for (Iterator it2 = oldnode.getVisualPorts().iterator(); it2.hasNext();) {
	                    VisualPort p = (VisualPort) it2.next();
	                    // Only the port that both has the edge registered and is its recorded
	                    // source port is unregistered. A port that is not a DefaultVisualPort is
	                    // cast to DefaultVisualPortWrapper, so any other port type throws
	                    // ClassCastException.
	                    if (p.isRegistered(edge) && edge.getVisualSourcePort() == p) {
	                        if (p instanceof DefaultVisualPort) {
		                        DefaultVisualPort dEp = (DefaultVisualPort) p;
		                        dEp.unregister(edge);
	                        }
	                        else {
	                        	DefaultVisualPortWrapper dep = (DefaultVisualPortWrapper) p;
	                        	dep.unregister(edge);
	                        }
	                        found = true;
	                    }
	                }
	            }
	            
	            ((DefaultVisualEdge)edge).setVisualSourceAndPort(null, null);
	            // Reapplies the rule read at the start, so the edge ends with the same rule it had
	            // before the removal steps.
	            edge.setRule(oldrule);
	            if (found) {
	                oldContainer = edge.getParentContainer();
	                // The event is fired on the DefaultVisualGraph owning the edge's current
	                // container: a subgraph's visualgraph, or the container itself cast directly.
	                DefaultVisualGraph parent = ((oldContainer instanceof VisualSubgraph) ? ((DefaultVisualSubgraph)oldContainer).visualgraph : ((DefaultVisualGraph)oldContainer));
	                parent.fireEdgeDetachedSource(12, edge, id, container, oldport, oldnode, oldnode.getID(), oldnode.getParentContainer());
	            }
        	}
            // Reached whether or not dnd skipped the structural work.
            return true;
        } 
        else {
            if (!dnd)
            	((DefaultVisualEdge)edge).setDetached(wasdetached);
            return false;
        }
    }
			
	
	/**
	 * Mirror of detachSource for the target end. The deep path follows the source port to its
	 * deepest node, the removal flags are true, false, true, and the model keeps a source while
	 * its target is nulled.
	 */
	static final boolean detachTarget(DefaultVisualGraphView view, DefaultVisualGraph vgt, DefaultVisualSubgraph subgraph, VisualEdge edge, boolean dnd, boolean deep) throws IllegalEdgeException {
        if (traceEnabled)
            System.err.println("InteractionEdgeDetach.detachTarget()"); 
        final boolean wasdetached = edge.isDetached();
        if (!dnd)
        	((DefaultVisualEdge)edge).setDetached(true);
        if (RuleChecks.checkEdgeRuleForDetachTarget(view.getRuleConfiguration(),vgt != null ? vgt :
        	subgraph.visualgraph,edge) &&                      
            preDetachTarget(view,vgt != null ? vgt :
            	subgraph.visualgraph,edge)) {
        	
        	if (!dnd) {
	            VisualGraphObjectContainer container = (vgt != null ? vgt : subgraph);
	            // Old target node, port and rule are saved for the event and for restoring the
	            // rule after the removal steps.
	            VisualNode   oldnode = edge.getVisualTarget();
	            VisualPort   oldport = edge.getVisualTargetPort();
	            String       oldrule = edge.getRule(); 
	                        
	            boolean found = false;
	            long id = edge.getID();
		        
	            if (container.getVisualEdgeByID(edge.getID()) != null) {   	
	                if (subgraph == null) {
	                	if (deep) {
	                		VisualPort newsourceport;
	                		VisualPort sourcePort = edge.getVisualSourcePort();
	                    	VisualNode sourceNode = sourcePort.getDeepestVisualNode();
	                    	VisualGraphObjectContainer insertGraph = sourceNode.getParentContainer();
	                    	// When the deepest source node already sits in vgt, the edge stays
	                    	// here as an isolated edge with a null model target.
	                    	if (insertGraph == vgt) {
	                    		vgt.removeVisualEdgeWithoutUnregister(edge, true, false, true);
		                        vgt.getGraph().removeEdge(edge.getEdge());
		                        edge.getEdge().setTargetInternal(null);
		                        vgt.addIsolatedVisualEdge(edge);
	                    	}
	                    	else {
	                    		// Otherwise the model source is reset to the deep node, and the
	                    		// edge is reconnected to the deepest source port before being
	                    		// added to that node's container.
	                    		newsourceport = sourcePort.getDeepestVisualPort();
		                        vgt.removeVisualEdge(edge);
		                        vgt.getGraph().removeEdge(edge.getEdge());
		                        edge.getEdge().setSourceInternal(sourceNode.getNode());
		                        edge.getEdge().setTargetInternal(null);
		                        InteractionUtil.connectSource(edge, sourceNode, newsourceport);
		                        insertGraph.addIsolatedVisualEdge(edge);
		                        CompositeHierarchyPath hpath;
		                	    Transform2D t = null;
			                	    if (!(insertGraph instanceof VisualGraphView) &&
			                	    	(hpath = CompositeHierarchyUtilities.getCompositeHierarchyFor(((VisualSubgraph)insertGraph).getComposite())) != null &&
			                	    	(t = hpath.buildTransform(0)) != null) {
			                	    	VisualOperations.convertCoordinates(edge,t);
			                	    } 
	                    	}
	                	}
	                	else {
		                    vgt.removeVisualEdgeWithoutUnregister(edge, true, false, true);
		                    vgt.getGraph().removeEdge(edge.getEdge());
		                    edge.getEdge().setTargetInternal(null);
		                    vgt.addIsolatedVisualEdge(edge);
	                	}
	                } 
	                else {
	                    if (deep) {
	                    	VisualPort newsourceport;
	                		VisualPort sourcePort = edge.getVisualSourcePort();
	                    	VisualNode sourceNode = sourcePort.getDeepestVisualNode();
	                    	VisualGraphObjectContainer insertGraph = sourceNode.getParentContainer();
	                    	if (insertGraph == subgraph) {
	                    		subgraph.removeVisualEdgeWithoutUnregister(edge, true, false, true);
		                        subgraph.getSubgraph().removeEdge(edge.getEdge());
		                        edge.getEdge().setTargetInternal(null);
		                        subgraph.addIsolatedVisualEdge(edge);
	                    	}
	                    	else {
	                    		newsourceport = sourcePort.getDeepestVisualPort();
		                    	CompositeHierarchyPath hpath;
		                    	Transform2D t;
		                        // As in detachSource, the outgoing subgraph's transform (argument
		                        // 1) is applied before removal, and the receiving container's
		                        // (argument 0) after insertion.
		                        if ((hpath = CompositeHierarchyUtilities.getCompositeHierarchyFor(subgraph.getComposite())) != null &&
		                        	(t = hpath.buildTransform(1)) != null) {
		                        	VisualOperations.convertCoordinates(edge,t);
		                        }                            
		                        subgraph.removeVisualEdge(edge);
		                        subgraph.getSubgraph().removeEdge(edge.getEdge());
		                        edge.getEdge().setSourceInternal(sourceNode.getNode());
		                        edge.getEdge().setTargetInternal(null);
		                        InteractionUtil.connectSource(edge, sourceNode, newsourceport);
		                        insertGraph.addIsolatedVisualEdge(edge);
		                        CompositeHierarchyPath hpath2;
		                	    Transform2D t2 = null;
			                	    if (!(insertGraph instanceof VisualGraphView) &&
			                	    	(hpath2 = CompositeHierarchyUtilities.getCompositeHierarchyFor(((VisualSubgraph)insertGraph).getComposite())) != null &&
			                	    	(t2 = hpath2.buildTransform(0)) != null) {
			                	    	VisualOperations.convertCoordinates(edge,t2);
			                	    } 
	                    	}
	                	}
	                	else {
		                    subgraph.removeVisualEdgeWithoutUnregister(edge, true, false, true);
		                    subgraph.getSubgraph().removeEdge(edge.getEdge());
		                    edge.getEdge().setTargetInternal(null);
		                    subgraph.addIsolatedVisualEdge(edge);
	                	}
	                }
	            } 
	            else {
	                // Fallback when the container does not list the edge: the edge is unregistered
	                // from the old node's port that is both registered and its recorded target
	                // port.
	                Assert.check(edge.getVisualTarget() != null, "input object must not be null");
	                for (Iterator it2 = oldnode.getVisualPorts().iterator(); it2.hasNext();) {
	                    VisualPort p = (VisualPort) it2.next();
	                    if (p.isRegistered(edge) && edge.getVisualTargetPort() == p) {
	                        if (p instanceof DefaultVisualPort) {
		                        DefaultVisualPort dEp = (DefaultVisualPort) p;
		                        dEp.unregister(edge);
	                        }
	                        else {
	                        	DefaultVisualPortWrapper dep = (DefaultVisualPortWrapper) p;
	                        	dep.unregister(edge);
	                        }
	                        found = true;
	                    }
	                }
	            }
	            
	            ((DefaultVisualEdge)edge).setVisualTargetAndPort(null, null);
	            edge.setRule(oldrule);
	            // The event goes to the graph owning the edge's current container, reporting the
	            // old target node, its port and its parent container.
	            if (found) {
	        		VisualGraphObjectContainer parentContainer = edge.getParentContainer();
	                DefaultVisualGraph parent = ((parentContainer instanceof VisualSubgraph) ? ((DefaultVisualSubgraph)parentContainer).visualgraph : ((DefaultVisualGraph)parentContainer));
	                parent.fireEdgeDetachedTarget(12, edge, id, container, oldport, oldnode, oldnode.getID(), oldnode.getParentContainer());
	            }
        	}
            return true;
        } 
        else {            
            if (!dnd)
            	((DefaultVisualEdge)edge).setDetached(wasdetached);
            return false;            
        }        
    }
}
