/*
 * Supports removing a node that sits between exactly one incoming and one outgoing visual edge.
 * isCascade11NodeDelete tests for that shape on a VisualNodeConnectionInfo, and getVEIn and
 * getVEOut fetch the edge on each side. disableEvents and enableEvents switch event delivery off
 * and back on for four containers around the change. enableEvents mirrors disableEvents call for
 * call, with the same masks, so a change made between the two calls leaves the events switched on
 * again afterwards.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;

class VisualNodeCascadeNodeDeleteOperation
{
	/**
	 * Tells whether the node has exactly one incoming and one outgoing visual edge,
	 * optionally counting the edges held in the H lists as well.
	 */
	static final boolean isCascade11NodeDelete(VisualNodeConnectionInfo vnci, boolean incMPortEdges){
		// With incMPortEdges the plain and H lists are summed per side. For example, veTarget 0
		// plus veTargetH 1 and veSource 1 plus veSourceH 0 gives true, while without the flag the
		// same node gives false because veTarget is empty.
		if (incMPortEdges)
			if ( (   vnci.veTarget.size()
					+vnci.veTargetH.size()==1)
				&&(   vnci.veSource.size()
						+vnci.veSourceH.size()==1))
				return true;
			else
				return false;
		else
			if (   (vnci.veTarget.size()==1)
				&&(vnci.veSource.size()==1))
				return true;
			else
				return false;
				
	}
	/**
	 * Prefers the plain list and falls back to the first H-list edge; it relies on one of the two
	 * lists being non-empty, as holds after isCascade11NodeDelete has returned true.
	 */
	static final VisualEdge getVEIn(VisualNodeConnectionInfo vnci){
		if (vnci.veTarget.size()>0)
			return (VisualEdge)vnci.veTarget.get(0);
		else
			return (VisualEdge)vnci.veTargetH.get(0);
	}
	/**
	 * Same fallback order as getVEIn, applied to the outgoing side.
	 */
	static final VisualEdge getVEOut(VisualNodeConnectionInfo vnci){
		if (vnci.veSource.size()>0)
			return (VisualEdge)vnci.veSource.get(0);
		else
			return (VisualEdge)vnci.veSourceH.get(0);
	}

    /**
     * Disables the graph events and the visual graph events, both the external
     * and the internal ones, of each of the given containers.
     */
    static final void disableEvents
        (VisualGraphObjectContainer veContainer,
            VisualGraphObjectContainer leafContainer,
            VisualGraphObjectContainer grandContainer,
            VisualGraphObjectContainer grandGrandContainer)
    {
    	// Each container is handled on its own, so a visual graph that several containers share is
    	// switched once per container.
    	disableContainerEvents(veContainer);
    	disableContainerEvents(leafContainer);
    	disableContainerEvents(grandContainer);
    	disableContainerEvents(grandGrandContainer);
    }
    
    static final void enableEvents
	    (VisualGraphObjectContainer veContainer,
	     VisualGraphObjectContainer leafContainer,
		 VisualGraphObjectContainer grandContainer,
		 VisualGraphObjectContainer grandGrandContainer)
	{
		enableContainerEvents(veContainer);
		enableContainerEvents(leafContainer);
		enableContainerEvents(grandContainer);
		enableContainerEvents(grandGrandContainer);
	}
    
    // 910 is the graph event mask, 7182 the visual graph event mask
    private static final void disableContainerEvents(VisualGraphObjectContainer vgoc){
    	if (vgoc instanceof VisualGraph){ 
    		VisualGraph vgApex = (VisualGraph)vgoc;
    		vgApex.getGraph().disableGraphEvents(910);
		    vgApex.getGraph().disableGraphEventsInternal(910);
		    vgApex.disableVisualGraphEvents(7182);
		    ((DefaultVisualGraph)vgApex).disableVisualGraphEventsInternal(7182);
    	}else{
    		((DefaultVisualSubgraph)vgoc).visualgraph.getGraph().disableGraphEvents(910);
    		((DefaultVisualSubgraph)vgoc).visualgraph.getGraph().disableGraphEventsInternal(910);
    		((DefaultVisualSubgraph)vgoc).visualgraph.disableVisualGraphEvents(7182);
		    ((DefaultVisualSubgraph)vgoc).visualgraph.disableVisualGraphEventsInternal(7182);
    	}
    }
    /**
     * Reverses disableContainerEvents, using the same masks and the same choice of graph for each
     * container.
     */
    private static final void enableContainerEvents(VisualGraphObjectContainer vgoc){
    	if (vgoc instanceof VisualGraph){ 
    		VisualGraph vgApex = (VisualGraph)vgoc;
    		vgApex.getGraph().enableGraphEvents(910);
		    vgApex.getGraph().enableGraphEventsInternal(910);
		    vgApex.enableVisualGraphEvents(7182);
		    ((DefaultVisualGraph)vgApex).enableVisualGraphEventsInternal(7182);
    	}else{
    		((DefaultVisualSubgraph)vgoc).visualgraph.getGraph().enableGraphEvents(910);
		    ((DefaultVisualSubgraph)vgoc).visualgraph.getGraph().enableGraphEventsInternal(910);
		    ((DefaultVisualSubgraph)vgoc).visualgraph.enableVisualGraphEvents
		        (7182);
		    ((DefaultVisualSubgraph)vgoc).visualgraph.enableVisualGraphEventsInternal
		        (7182);
    	}
    }
}
