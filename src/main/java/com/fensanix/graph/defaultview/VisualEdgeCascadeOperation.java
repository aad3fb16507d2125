/*
 * Static helpers that set up a VisualEdge `ve` built from two existing edges, `info.ve_in` and
 * `info.ve_out`, using the values held in a VisualEdgeCascadeInfo. One helper copies the rule and
 * the line look (geometry, style, stroke, type, markers and sign) onto `ve`'s CompositeLine.
 * Another joins the two edges' coordinates into one polyline and updates a shared coordinate map.
 * A third moves `ve` onto new source and target ports and fires the matching detach and attach
 * events on the owning DefaultVisualGraph.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graphics.Coordinate;

import java.util.List;
import java.util.Map;

class VisualEdgeCascadeOperation {

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private VisualEdgeCascadeOperation(){}
	
	
	/**
	 * The rule is always set. Geometry and style are applied only when `view` is non-null. A named
	 * value is used unless it is null or "none" in any case, so "NONE" falls back to the view's
	 * default. A name the pool does not resolve also falls back to the default. Exceptions from
	 * applying are caught and ignored, and the later steps still run.
	 */
	final static void applyInfo2CascadeVisualEdge(VisualGraphView view, VisualEdgeCascadeInfo info, VisualEdge ve){
		
		CompositeLine cl = ve.getComposite();
		ve.setRule(info.cascadeEdgeRule);
		if(view != null){
			String defGStyle = view.getDefaultEdgeGeometry();
			GeometryDescriptor gd = null;
			if(info.cascadeEdgeGeometry == null || info.cascadeEdgeGeometry.equalsIgnoreCase("none")) gd = null;
			else gd = GeometryPool.get(info.cascadeEdgeGeometry);
			if(gd != null){
				try{
					cl.applyGeometry(gd);
				}
				catch(GeometryNotSupportedException e){
				}
			}
			else{
				if(defGStyle != null){
					gd = GeometryPool.get(defGStyle);
					try{
						cl.applyGeometry(gd);
					}
					catch(GeometryNotSupportedException e){
					}
				}
			}
			String defStyle = view.getDefaultEdgeStyle();
			StyleDescriptor sd = null;
			if(info.cascadeEdgeStyle == null || info.cascadeEdgeStyle.equalsIgnoreCase("none")) sd = null;
			else sd = StylePool.get(info.cascadeEdgeStyle);
			if(sd != null){
				try{
					cl.applyStyle(sd);
				}
				catch(StyleNotApplicableException e){
				}
			}
			else{
				if(defStyle != null){
					sd = StylePool.get(defStyle);
					try{
						cl.applyStyle(sd);
					}
					catch(StyleNotApplicableException e){
					}
				}
			}
		}
		// The remaining properties are copied from `info` whether or not `view` was given.
		cl.setStroke(info.cascadeEdgeStroke);
		cl.setType(info.cascadeEdgeType);
		cl.setMarkerBegin(info.cascadeEdgeMarkerBegin);
		cl.setMarkerEnd(info.cascadeEdgeMarkerEnd);
		cl.setSignPlacement(info.cascadeEdgeSignPosition);
		cl.setSignAnchor(info.cascadeEdgeSignLinePosition);
		cl.setSignVisible(info.cascadeEdgeSignVisible);
		cl.getSign().setAttributesTree(info.cascadeEdgeSignAttributes);
	}
	
	/**
	 * Each source edge's points come from `coordMap` when it has an entry for that edge, and
	 * otherwise from the edge's own CompositeLine. The points of `ve_in` come first, then those of
	 * `ve_out`. Each point is copied with `new Coordinate(...)`, so the new line gets its own
	 * Coordinate objects.
	 */
	final static void applyCoordinates2CascadeVisualEdge(Map coordMap, VisualEdgeCascadeInfo info, VisualEdge ve){
		
		Coordinate[] coord_first_edge = coordMap == null ? null : (Coordinate[]) coordMap.get(info.ve_in);
		Coordinate[] coord_second_edge = coordMap == null ? null : (Coordinate[]) coordMap.get(info.ve_out);
		if(coord_first_edge == null) coord_first_edge = info.ve_in.getComposite().getCoordinates();
		if(coord_second_edge == null) coord_second_edge = info.ve_out.getComposite().getCoordinates();
		Coordinate[] coord_new_edge = new Coordinate[coord_first_edge.length + coord_second_edge.length];
		int l_first = coord_first_edge.length;
		// For example, with 3 points in and 4 out, indexes 0 to 2 take `first[i]` and indexes 3 to
		// 6 take `second[i - 3]`, giving 7 points.
		for(int i = 0; i < coord_new_edge.length; i ++) coord_new_edge[i] = i < l_first ? new Coordinate(coord_first_edge[i]) : new Coordinate(coord_second_edge[i - l_first]);
		CompositeLine cl = ve.getComposite();
		cl.setCoordinates(coord_new_edge);
		// The map is updated only when it held both source edges: their entries are replaced by
		// one for `ve`. If only one was present, the map is left unchanged.
		if(coordMap != null && coordMap.containsKey(info.ve_in) && coordMap.containsKey(info.ve_out)){
			coordMap.remove(info.ve_in);
			coordMap.remove(info.ve_out);
			coordMap.put(ve, cl.getCoordinates());
		}
	}
	
	/**
	 * The graph that fires events is the subgraph's `visualgraph` or the parent itself. The old
	 * nodes, ports and id are saved first because the detach events report them after the edge has
	 * been cleared. Only the ports change: the same source and target nodes are set again.
	 */
	final static void applyPorts2CascadeVisualEdge(VisualEdge ve, VisualPort vp_source, VisualPort vp_target){
		
		VisualGraphObjectContainer parent = ve.getParentContainer();
		DefaultVisualGraph visualgraph;
		if(parent instanceof DefaultVisualSubgraph) visualgraph = ((DefaultVisualSubgraph)parent).visualgraph;
		else visualgraph = (DefaultVisualGraph)parent;
		VisualNode vn_source_old = ve.getVisualSource();
		VisualPort vp_source_old = ve.getVisualSourcePort();
		VisualNode vn_target_old = ve.getVisualTarget();
		VisualPort vp_target_old = ve.getVisualTargetPort();
		long id = ve.getID();
		// Source side: unregister from the old port, clear, fire detach with the old values, then
		// set the new port, register and fire attach.
		VisualPortUtil.unregisterVisualEdgeWithCheck(ve.getVisualSourcePort(), ve);
		((DefaultVisualEdge)ve).setVisualSourceAndPort(null, null);
		visualgraph.fireEdgeDetachedSource(12, ve, id, parent, vp_source_old, vn_source_old, vn_source_old.getID(), vn_source_old.getParentContainer());
		((DefaultVisualEdge)ve).setVisualSourceAndPort(vn_source_old, vp_source);
		VisualPortUtil.registerVisualEdgeWithCheck(vp_source, ve);
		visualgraph.fireEdgeAttachedSource(3, ve, id, parent, null, null, -1L, null);
		VisualPortUtil.unregisterVisualEdgeWithCheck(ve.getVisualTargetPort(), ve);
		((DefaultVisualEdge)ve).setVisualTargetAndPort(null, null);
		visualgraph.fireEdgeDetachedTarget(12, ve, id, parent, vp_target_old, vn_target_old, vn_target_old.getID(), vn_target_old.getParentContainer());
		// When one non-null port would serve both ends, the target is moved to another port of
		// `vn` that has the same deepest node.
		if(vp_source == vp_target && vp_source != null && vp_target != null){
			
			// source and target would share one port: look for another port of the same deepest node
			VisualNode vn = vp_target.getVisualNode();
			VisualNode vnd = vp_target.getDeepestVisualNode();
			VisualPort vp_different = null;
			for(VisualPort vp : (List<VisualPort>) vn.getVisualPorts()){
				VisualPort vp2 = vp;
				if(vp2 != vp_target && vp2.getDeepestVisualNode() == vnd){
					vp_different = vp2;
					break;
				}
			}
			// If no such port exists, the target stays null and no attach event is fired for it.
			if(vp_different != null){
				((DefaultVisualEdge)ve).setVisualTargetAndPort(vn_target_old, vp_different);
				VisualPortUtil.registerVisualEdgeWithCheck(vp_different, ve);
				visualgraph.fireEdgeAttachedTarget(3, ve, id, parent, null, null, -1L, null);
			}
		}
		else{
			((DefaultVisualEdge)ve).setVisualTargetAndPort(vn_target_old, vp_target);
			VisualPortUtil.registerVisualEdgeWithCheck(vp_target, ve);
			visualgraph.fireEdgeAttachedTarget(3, ve, id, parent, null, null, -1L, null);
		}
	}
}
