/*
 * Finds, for an edge whose two end nodes may sit inside nested subgraphs, the innermost container
 * both ends share and the node and port through which each end enters it. The results are stored
 * in a seven-slot Object array addressed by the INDEX constants: createDataFor_Parent_Node_Port
 * makes the array and scanHierarchyFor_Parent_Node_Port fills it. Each end climbs through its
 * parent subgraphs, and at each step the port is replaced by the enclosing subgraph's port mapped
 * from the previous port's ID.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.generic.util.Assert;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraphComposite;

class HierarchyUtil {

    /**
     * INDEX_VGOC always receives the common container; only one of INDEX_VG and INDEX_VSG is
     * written per scan, depending on that container's type.
     */
    static final int INDEX_VGOC     = 0;
    static final int INDEX_VG       = 1;
    static final int INDEX_VSG      = 2;
    
    static final int INDEX_VN_SOURCE       = 3;
	static final int INDEX_VP_SOURCE       = 4;
	static final int INDEX_VN_TARGET       = 5;
	static final int INDEX_VP_TARGET       = 6;
    
    /**
     * Seven slots match the indexes 0 through 6 defined above.
     */
    static final Object[] createDataFor_Parent_Node_Port() {
        return new Object[7];
    }

	static final void scanHierarchyFor_Parent_Node_Port(Object[] data,
		BaseCompositeContainer[] sourceHierarchy, BaseCompositeContainer[] targetHierarchy,
		VisualNode sourceNode, VisualPort sourcePort, VisualNode targetNode, VisualPort targetPort) {
	    
        // k stops at the first level where the hierarchies differ or at the length of the shorter
        // one. Example: source [view, sgA, sgB] and target [view, sgA, sgC] give k = 2, so the
        // common container is sgA.
        int k;  
        for(k = 0; k < sourceHierarchy.length && k < targetHierarchy.length; k++)
	    	if(sourceHierarchy[k] != targetHierarchy[k]) 
		        break;
	
        // Requires both hierarchies to begin with the same container so that k is at least 1.
        BaseCompositeContainer lastCommonContainer = sourceHierarchy[k - 1];
        
        if(lastCommonContainer instanceof VisualSubgraphComposite) {
            data[INDEX_VSG] = (DefaultVisualSubgraph)((VisualSubgraphComposite)lastCommonContainer).getVisualSubgraph();
            data[INDEX_VGOC] = data[INDEX_VSG];
        }
        else if(lastCommonContainer instanceof VisualGraphView) {
            data[INDEX_VG] = (DefaultVisualGraphView)lastCommonContainer;
            data[INDEX_VGOC] = data[INDEX_VG];
        }
        else Assert.fail("unknown parent container type");
        
        // climb from each end node up to the common container, mapping the port at every level
        data[INDEX_VN_SOURCE] = sourceNode;
        data[INDEX_VP_SOURCE] = sourcePort;
        // Example: a source node whose parent is sgB, with sgB inside the common sgA. The node's
        // parent sgB is not sgA, so the node becomes sgB and the port becomes sgB's port for the
        // old port's ID; sgB's parent is sgA, so the loop ends. Every container passed on the way
        // must be a DefaultVisualSubgraph.
        while(((VisualNode)data[INDEX_VN_SOURCE]).getParentContainer() != data[INDEX_VGOC]) {
            VisualGraphObjectContainer visualContainer = ((VisualNode) data[INDEX_VN_SOURCE]).getParentContainer();
			if(visualContainer == data[INDEX_VGOC]) continue;
			{
				data[INDEX_VN_SOURCE] = (VisualNode)((VisualNode)data[INDEX_VN_SOURCE]).getParentContainer();
				data[INDEX_VP_SOURCE] = ((DefaultVisualSubgraph)data[INDEX_VN_SOURCE]).getVisualPortByWrappedPortID(((VisualPort)data[INDEX_VP_SOURCE]).getID());
			}
		}
        
		// Same climb for the target end, writing to the target slots.
		data[INDEX_VN_TARGET] = targetNode;
        data[INDEX_VP_TARGET] = targetPort;
        while(((VisualNode)data[INDEX_VN_TARGET]).getParentContainer() != data[INDEX_VGOC]) {
            VisualGraphObjectContainer visualContainer = ((VisualNode) data[INDEX_VN_TARGET]).getParentContainer();
			if(visualContainer == data[INDEX_VGOC]) continue;
			{
				data[INDEX_VN_TARGET] = (VisualNode)((VisualNode)data[INDEX_VN_TARGET]).getParentContainer();
				data[INDEX_VP_TARGET] = ((DefaultVisualSubgraph)data[INDEX_VN_TARGET]).getVisualPortByWrappedPortID(((VisualPort)data[INDEX_VP_TARGET]).getID());
			}
		}
	}
}
