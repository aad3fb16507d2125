/*
 * Finds existing edges that nodes from a map of nodes to subgraphs could be inserted into,
 * gathering highlight and split candidates for each node. highlightEdges sorts the nodes by the
 * view's paste orientation and collects every visual edge of the view and its subgraphs once
 * through createAllVisualEdgeList. It then calls highlightEdgeInsertsInternal for each node that
 * has ports. highlightEdgeInsertsInternal checks the node rules, lets
 * InteractionEdgeSplit.scanNodeForEdgeCrossing fill three lists, and appends them to the caller's
 * collections. A success flag is carried from one node's call to the next.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class InteractionEdgeHighlighting implements Serializable {
    
    private InteractionEdgeHighlighting() {}
    
    /**
     * Returns true only when the rules allow the insert and the crossing scan succeeds. With multi
     * set, the target subgraph is searched recursively from the node and insertorientation,
     * passing the point (x, y) only when series is set. Without multi, or when no subgraph is
     * found, the rules are checked against the view itself.
     */
    static final boolean highlightEdgeInsertsInternal(InteractionHighlights highlights, DefaultVisualGraphView view, DefaultVisualSubgraph subgraph, List allEdges, VisualNode node, List excludeEdges, ArrayList newHighlights, ArrayList newSplits, Integer insertorientation, boolean multi, boolean seriesEdgeAttached, boolean series, InteractionInfo info, int x, int y) {
        node.getComposite();
        
        // outputs of the edge crossing scan
        ArrayList hls = new ArrayList();
        ArrayList sps = new ArrayList();
        ArrayList igs = new ArrayList();
        
        Boundary saveLayout = null;
        try {
	        {
	            VisualSubgraph _vsub;
	            if (!multi)
	            	_vsub = null;
	            else {
	            	if (series)
	            		_vsub = InteractionUtil.findVisualSubgraphRecursive(view, null, node, insertorientation, new int[]{x, y});
	            	else
	            		_vsub = InteractionUtil.findVisualSubgraphRecursive(view, null, node, insertorientation, null);
	            }
	            
	            // Rule: Check if visual node disallows edge splits
	            if (_vsub != null && node.getRule() != null && RuleChecks.checkNodeRuleForDisallowEdgeSplitRule(view.getRuleConfiguration(),((DefaultVisualSubgraph)_vsub).visualgraph, _vsub, node.getRule())) {
	                // The split rule is checked only when a subgraph was found and the node has a
	                // rule; a match ends the attempt before any scan.
	                return false;
	            }
	            boolean success = false;
	            // Rule: Do we allow an edge insert for this node (including subgraph)
	            RuleConfiguration cfg = view.getRuleConfiguration();
	            if (_vsub != null) {
		            if (!RuleChecks.checkNodeRuleForLegalSubgraph(cfg,((DefaultVisualSubgraph)_vsub).visualgraph, node, _vsub)) {
		                return false;
		            }
		            // The scan runs only when checkNodeRuleForMaximumInstanceCount returns false;
		            // when it returns true, success stays false and no list is touched.
		            if (!RuleChecks.checkNodeRuleForMaximumInstanceCount(cfg,((DefaultVisualSubgraph)_vsub).visualgraph, node)) {
		                success = InteractionEdgeSplit.scanNodeForEdgeCrossing(view, ((DefaultVisualSubgraph)_vsub).visualgraph, (DefaultVisualSubgraph)_vsub, allEdges, node, excludeEdges, hls, sps, igs, multi, seriesEdgeAttached, series, info, x, y, insertorientation);            
			            
			            // hls goes to highlights, sps to newHighlights and igs to newSplits, each
			            // only when that target is non-null.
			            if (highlights != null)
			            	highlights.addAll(hls);         
			            if (newHighlights != null)
			            	newHighlights.addAll(sps);                	
			            if (newSplits != null)
			            	newSplits.addAll(igs);                	
		            }
	            }
	            else {
	            	if (!RuleChecks.checkNodeRuleForLegalSubgraph(cfg,view, node, null)) {
		                return false;
		            }
		            if (!RuleChecks.checkNodeRuleForMaximumInstanceCount(cfg,view, node)) {
		                // At view level the view serves as the graph scope, and the subgraph
		                // argument is passed through unchanged.
		                success = InteractionEdgeSplit.scanNodeForEdgeCrossing(view, view, subgraph,allEdges, node, excludeEdges, hls, sps, igs, multi, seriesEdgeAttached, series, info, x, y,insertorientation);            
			            
			            if (highlights != null)
			            	highlights.addAll(hls);      
			            if (newHighlights != null)
			            	newHighlights.addAll(sps);                
			            if (newSplits != null)
			            	newSplits.addAll(igs);             	
		            }
	            }            
	            return success;
	        }
        }
    	finally {
    		if (saveLayout != null) {
    			node.layout(saveLayout.left, saveLayout.top, saveLayout.right, saveLayout.bottom);
    		}
    	}        
    }
    
    static final void highlightEdges(VisualGraphView view, Map highlightingObjects, List excludeEdges, ArrayList newHighlights, ArrayList newSplits, Integer insertorientation, boolean seriesEdgeAttached, InteractionInfo info, int x, int y) {    	
        
        // multi makes each node's insert search subgraphs recursively.
        boolean multi = InteractionUtil.hasAnyVisualSubgraph(view);
        
        // Keys are copied so sorting leaves the map untouched. Orientation 2 sorts by y, 1 by x,
        // and any other value keeps the map's iteration order.
        ArrayList allVisualNodes = new ArrayList(highlightingObjects.keySet());
        new ArrayList(highlightingObjects.keySet());
        
        // sort visual node list by y or x coordinates depending on the paste orientation
        if (view != null && view.getPasteOrientation() == 2) 
        	VisualOperations.ySortedVGOs(allVisualNodes);        
        else if (view != null &&  view.getPasteOrientation() == 1)        	
        	VisualOperations.xSortedVGOs(allVisualNodes);
		
        // Built once and shared by every node's scan.
        List allEdges = InteractionEdgeHighlighting.createAllVisualEdgeList(view);
        
        // Passed as each call's seriesEdgeAttached and updated after it. With seriesEdgeAttached
        // set, results success, success, failure give the inputs false, true, true, false over
        // four calls.
        boolean seriesEdgeDetected = false;
        for (Iterator it = allVisualNodes.iterator(); it.hasNext();) {
            Object vgo = it.next();
            VisualSubgraph vsub;
            // Nodes without visual ports are skipped.
            if (vgo instanceof VisualNode && ((VisualNode)vgo).getVisualPorts().size() > 0) {
                
                vsub = (VisualSubgraph) highlightingObjects.get(vgo);
                VisualNode node = (VisualNode) vgo;
                Composite composite = node.getComposite();                                
                {                	
                    Boundary bbox = composite.getBoundingBox();
                    double[] topleft = new double[] {bbox.left, bbox.top,
                                                    bbox.right, bbox.bottom};
                    
                    // For a node mapped to a subgraph, the bounding box values go through the
                    // subgraph's transform and are rounded with Math.round (12.5 becomes 13). The
                    // composite is laid out there for the scan, then restored from the saved bbox.
                    if (vsub != null) {
                    	Transform2D t = VisualOperations.computeTransformFromVisualSubgraph(view,vsub);
                    	t.apply(topleft);
                    	composite.layout((int)Math.round(topleft[0]), (int)Math.round(topleft[1]), (int)Math.round(topleft[2]), (int)Math.round(topleft[3]));
                    	
                    	// seriesEdgeDetected lands in the callee's seriesEdgeAttached parameter
                    	// and this method's seriesEdgeAttached in its series; the subgraph
                    	// argument is always null.
                    	boolean success = highlightEdgeInsertsInternal(((DefaultVisualGraphView)view).interaction.highlights,(DefaultVisualGraphView)view, null, allEdges, node, excludeEdges, newHighlights, newSplits, insertorientation, multi, seriesEdgeDetected, seriesEdgeAttached,info, x, y); 
                    	seriesEdgeDetected = seriesEdgeAttached && success;
                    	composite.layout(bbox.left, bbox.top, bbox.right, bbox.bottom);
                    }
                    else {                    	
                    	boolean success = highlightEdgeInsertsInternal(((DefaultVisualGraphView)view).interaction.highlights, (DefaultVisualGraphView)view, null, allEdges, node, excludeEdges, newHighlights, newSplits, insertorientation, multi, seriesEdgeDetected, seriesEdgeAttached,info,x,y); 
                    	seriesEdgeDetected = seriesEdgeAttached && success;
                    }                    	
                }	                 
            }
        }
    }        
        
	/**
	 * Returns a new list holding the connected and isolated edges of every subgraph the visitor
	 * reaches, followed by the view's own connected and isolated edges.
	 */
	static final List createAllVisualEdgeList(VisualGraphView view) {
		List allEdges = new ArrayList();
		view.visitSubgraphs(new VisualGraphVisitor() {
				private final List edges;
				{
					// The instance initializer binds the outer list, so visit appends straight
					// into allEdges.
					edges = allEdges;
				}
				public int getOrder() {
					return 1;
				}

				public void visit(VisualSubgraph vgt, VisualGraph vparent, VisualGraph vparentparent, int depth) {
					edges.addAll(vgt.getVisualEdgesCollection());
					edges.addAll(vgt.getIsolatedVisualEdgesCollection());
				}
			});
		allEdges.addAll(view.getVisualEdgesCollection());
		allEdges.addAll(view.getIsolatedVisualEdgesCollection());	
		
		return allEdges;
	}
}
