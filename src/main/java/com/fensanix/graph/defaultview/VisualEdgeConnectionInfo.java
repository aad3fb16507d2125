/*
 * Immutable snapshot of one edge's connection: its source and target nodes and ports, the deepest
 * node and port resolved from each port, its rule and whether its line is selected. The shorter
 * constructors chain down to the full one. The one-argument form reads the edge's current
 * endpoints.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;

class VisualEdgeConnectionInfo {

	public final VisualEdge ve;
	public final VisualNode vn_source, vn_target, vn_source_deep, vn_target_deep;
	public final VisualPort vp_source, vp_target, vp_source_deep, vp_target_deep;
	public final String rule;
	public final boolean selected;

	public VisualEdgeConnectionInfo(VisualEdge ve){
		
		this(ve, ve.getVisualSource(), ve.getVisualSourcePort(), ve.getVisualTarget(), ve.getVisualTargetPort());
	}
	
	public VisualEdgeConnectionInfo(VisualEdge ve, VisualNode vn_source, VisualPort vp_source, VisualNode vn_target, VisualPort vp_target){
		
		// Deep values are null for a null port. The rule and selection are always read from `ve`,
		// even when the endpoints passed in differ from its current ones.
		this(ve, vn_source, vp_source, vn_target, vp_target, vp_source != null ? vp_source.getDeepestVisualNode() : null, vp_source != null ? vp_source.getDeepestVisualPort() : null,
			 vp_target != null ? vp_target.getDeepestVisualNode() : null, vp_target != null ? vp_target.getDeepestVisualPort() : null,
			 ve.getRule(), ve.getComposite().isSelected());
	}
	
	public VisualEdgeConnectionInfo(VisualEdge ve, VisualNode vn_source, VisualPort vp_source, VisualNode vn_target, VisualPort vp_target,
			 						VisualNode vn_source_deep, VisualPort vp_source_deep, VisualNode vn_target_deep, VisualPort vp_target_deep, String rule, boolean selected) {
		
		this.ve = ve;
		this.vn_source = vn_source;
		this.vp_source = vp_source;
		this.vn_source_deep = vn_source_deep;
		this.vp_source_deep = vp_source_deep;
		this.vn_target = vn_target;
		this.vp_target = vp_target;
		this.vn_target_deep = vn_target_deep;
		this.vp_target_deep = vp_target_deep;
		this.rule = rule;
		this.selected = selected;
	}
}
