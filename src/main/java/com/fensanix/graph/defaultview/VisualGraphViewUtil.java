package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DebugTraceUtilities;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Intersection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of helper methods for {@link VisualGraphView} implementations.
 * 
 */
class VisualGraphViewUtil {
	/**
	 * A compile-time constant, so code guarded by it is removed by the compiler while it is false.
	 */
	final static boolean DISPLAY_DRAWINGORDER_CALLS = false;
	
	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private VisualGraphViewUtil() { }
	
	/**
	 * Calls startBulkModify() on <em>this</em> and all child subgraphs 
	 * of this VisualGraphView that are not set bulk modify by some other
	 * interested party. The subgraphs that are set to bulk modify by this
	 * method are tracked in the returned Set.
	 * <br>@param visualgraphview the VisualGraphView to start bulk modify for.
	 * 
	 * @return the Set containing those subgraphs of visualgraphview that have
	 *         been set to bulk modify by this method.
	 */
	static final Set recursiveStartBulkModify(final VisualGraphView 
																visualgraphview) {
		final HashSet set = new HashSet(32);
		// Only a view that is not already in bulk modify is started and recorded. A later
		// recursiveStopBulkModify therefore never ends a bulk modify that another party began.
		if(!((DefaultVisualGraphView)visualgraphview).bulkmodify) {
			visualgraphview.startBulkModify();
			set.add(visualgraphview);
		}
		visualgraphview.visitSubgraphs(new VisualGraphVisitor() {
			public int getOrder() {
				return 0;
			}

			public void visit(VisualSubgraph vsg, VisualGraph vg, 
											  VisualGraph parent, int level) {
				// The flag is read from the subgraph's graph vg, while startBulkModify() is called
				// on vsg. Only subgraphs started here go into the set.
				if(!((DefaultVisualGraph)vg).bulkmodify) {
					vsg.startBulkModify();
					/**
					 * register subgraphs that are set by this method to
					 * bulk modify - only these will be reset to non-bulk
					 * modify.
					 */
					set.add(vsg);
				}
			}
		});
		return set;
	}

	/**
	 * Calls stopBulkModify() on those subgraphs and <em>this</em> that have
	 * been set to bulk modify by the corresponding call to 
	 * {@link #recursiveStartBulkModify(VisualGraphView) 
	 * recursiveStartBulkModify(VisualGraphView visualgraphview)}
	 */
	static final void recursiveStopBulkModify(VisualGraphView visualgraphview,
	                                          final Set set) {
		visualgraphview.visitSubgraphs(new VisualGraphVisitor() {
			public int getOrder() {
				return 0;
			}

			public void visit(VisualSubgraph vsg, VisualGraph vg, 
											  VisualGraph parent, int level) {
				// Only subgraphs recorded by recursiveStartBulkModify are stopped. Passing a set
				// from another call stops other subgraphs.
				if(set.contains(vsg)) {
					vsg.stopBulkModify();
				}
			}
		});
		// The view itself is stopped after its subgraphs, the reverse of the start order.
		if(set.contains(visualgraphview)) {
			visualgraphview.stopBulkModify();
		}
	}

	/**
	 * Inserts the entries of <code>vgos</code> into <code>vgomap</code> and 
	 * <code>vgoproxymap</code> at the position that is defined by 
	 * <code>refvgo</code>.
	 * If <em>refvgo</em> is not <code>null</code>, the entries of
	 * <em>vgos</em> are inserted <em>behind</em> the entry of refvgo.
	 * Otherwise, the entries of <em>vgos</em> are placed at the front.
	 * <br>@param refvgo the VisualGraphObject to position <em>vgos</em>.
	 * <br>@param vgos the ArrayList of VisualGraphObjects to reorder in
	 *                 <em>vgomap</em> and <em>vgoproxymap</em>.
	 * <br>@param vgomap
	 * <br>@param vgoproxymap
	 * @return the last VisualGraphObject in <em>vgos</em>.
	 */
	static final VisualGraphObject 
	reorderDrawingOrderMaps(VisualGraphObject refvgo,
	                        ArrayList vgos,
	                        StableHashMap vgomap,
	                        StableHashMap vgoproxymap) {
		final VisualGraphObject lastvgo = refvgo;
		refvgo = lastvgo;
		for(int i = 0, ii = vgos.size(); i < ii; i++) {
			VisualGraphObject vgo = (VisualGraphObject)vgos.get(i);
			if(refvgo != null) {
				// Both maps are moved with the same anchor so that vgomap and vgoproxymap keep the
				// same order.
				vgomap.moveBehind(new Long(refvgo.getID()), 
				                  new Long(vgo.getID()));
			}
			else {
				vgomap.moveToBegin(new Long(vgo.getID()));
			}
			if(refvgo != null) {
				vgoproxymap.moveBehind(new Long(refvgo.getID()), 
				                       new Long(vgo.getID()));
			}
			else {
				vgoproxymap.moveToBegin(new Long(vgo.getID()));
			}
			// Each moved object becomes the anchor for the next one, so the objects keep their
			// list order behind refvgo. For example, with refvgo A and vgos [B, C], both maps end
			// up with ... A, B, C .... With a null refvgo, B goes to the begin and C directly
			// behind it.
			refvgo = vgo;
		}
		// Returns the last object of vgos. If vgos is empty, refvgo is returned unchanged, which
		// may be null.
		return refvgo;
	}
	
	/**
	 * Helper method for {@link DefaultVisualGraphView} - may be called on
	 * a VisualGraphView to reorder the VisualGraphObjects of previously 
	 * associated 
	 * VisualSubgraphs in one of the internal maps that hold 
	 * VisualGraphObjects ({@link DefaultVisualGraph#vgoMap},
	 * {@link DefaultVisualGraph#vgoproxyMap},
	 * {@link DefaultVisualGraph#composites}), after the VisualSubgraphs 
	 * have been moved to the new container.
	 * <br>@param vgorefobjects Map containing entries like:<br>
	 *                          <em>container - ArrayList</em><br>
	 *                          where <em>container</em> is either the 
	 *                          DefaultVisualGraphView that contains the moved
	 *                          VisualSubgraphs, or a DefaultVisualSubgraph,
	 *                          and the ArrayList contains the moved
	 *                          VisualSubgraphs.
	 * For each found ArrayList of reordered VisualSubgraphs, the corresponding
	 * entry in <em>vgomap</em> is retrieved, which is identified by either
	 * <em>container</em> being a DefaultVisualGraphView or a 
	 * DefaultVisualSubgraph.
	 * Note that both maps, <em>vgorefobjects</em> and <em>vgomap</em>, 
	 * should have the same keyset!
	 * <br>@param newctr the DefaultVisualGraphView that holds the moved
	 *                   VisualSubgraphs.
	 * <br>@param vgomap Map containing entries like:<br>
	 *                   <em>container - VisualGraphObject[]</em><br>
	 *                   identifying the VisualGraphObject of
	 *                   <em>container</em>, after which all VisualSubgraphs
	 *                   of <em>container</em> have had to be moved by previous
	 *                   method calls.
	 */
	static final void 
	reorderDrawingOrderMapsAfterCrossMove(DefaultVisualGraphView newctr,
	                                      Map vgorefobjects,
	                                      Map vgomap) {
		VisualGraphObjectContainer vgoc = null;
		Object[] vgos = null;
		for(Iterator entries = vgorefobjects.keySet().iterator(); 
			entries.hasNext(); ) {
			vgoc = (VisualGraphObjectContainer)entries.next();
			ArrayList movedvgos = null;
			// A container with no list, or an empty one, is skipped. Its reference object in
			// vgomap is then left untouched.
			if((movedvgos = (ArrayList)vgorefobjects.get(vgoc)) == null ||
				movedvgos.isEmpty()) {
				continue;
			}
			// For each non-empty moved list, only the entry of vgomap for the outer key is
			// processed. This is why both maps are expected to share the same keyset.
			for(Iterator keys = vgomap.keySet().iterator(); keys.hasNext(); ) {
				if(!vgoc.equals(keys.next())) {
					continue;
				}
				vgos = (Object[])vgomap.get(vgoc);
				VisualGraphObject refvgo = (VisualGraphObject)vgos[0];
				DefaultVisualSubgraph ctrparent=vgoc instanceof DefaultVisualSubgraph?
				                                        (DefaultVisualSubgraph)vgoc : 
				                                        null;
				StableHashMap vgomap2reorder = ctrparent == null ? 
				                               newctr.vgoMap 
				                               : ctrparent.visualgraph.vgoMap;
				StableHashMap vgoproxymap2reorder = ctrparent==null?
				                                    newctr.vgoproxyMap
				                                    : 
				                                    ctrparent.visualgraph.
					                                    vgoproxyMap;
				//reorder vgo maps accounting for drawing order:
				if(newctr.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE && 
					vgomap2reorder != null && 
					vgoproxymap2reorder != null) {
					refvgo = reorderDrawingOrderMaps(refvgo,
					                                 movedvgos,
													vgomap2reorder,
													 vgoproxymap2reorder);
					//adjust the node/edge maps of the container to the
					//drawing order:
					reorderVisualGraphVGOMaps2DrawingOrder(ctrparent != null ? 
					                                               ctrparent.
					                                               visualgraph
					                                               : newctr);
					
					//update composite drawingorder:
					if(ctrparent != null) {
						ctrparent.rehashComposites();
					}
					else {
						newctr.rehashComposites();
					}
					//update vgos for further reorderings:
					vgos[0] = refvgo;
				}
			}
		}
	}
	
	/**
	 * Moves <em>composite</em> in the appropriate VisualNode/VisualEdge map
	 * to the end of the map, which defines the "front" in the drawing process.
	 * <br>@param vgo2sort1 the DefaultVisualGraph where <em>composite</em>
	 *                      belongs to.
	 * <br>@param composite the BaseComposite to move to front in
	 *                       <em>vgo2sort1</em>.
	 */
	static final void moveToFront(final DefaultVisualGraph vgo2sort1, 
								  final BaseComposite composite) {
		if(composite instanceof VisualSubgraphComposite) {
			final VisualSubgraph vsg = ((VisualSubgraphComposite)composite).
										getVisualSubgraph();
			final Long vsgid = new Long(vsg.getID());
			vgo2sort1.visualnodes.moveToEnd(vsgid);
			vgo2sort1.visualnodeproxies.moveToEnd(vsgid);
			// vgoMap and vgoproxyMap may be null, so they are moved only when present. The node
			// maps are always expected to exist.
			if(vgo2sort1.vgoMap != null) {
				vgo2sort1.vgoMap.moveToEnd(vsgid);
			}
			if(vgo2sort1.vgoproxyMap!= null) {
				vgo2sort1.vgoproxyMap.moveToEnd(vsgid);
			}
		}
		else
		if(composite instanceof VisualNodeComposite) {
			final VisualNode vn = ((VisualNodeComposite)composite).
								  getVisualNode();
			final Long vnid = new Long(vn.getID());
			vgo2sort1.visualnodes.moveToEnd(vnid);
			vgo2sort1.visualnodeproxies.moveToEnd(vnid);
			if(vgo2sort1.vgoMap != null) {
				vgo2sort1.vgoMap.moveToEnd(vnid);
			}
			if(vgo2sort1.vgoproxyMap != null) {
				vgo2sort1.vgoproxyMap.moveToEnd(vnid);
			}
		}
		else
		if(composite instanceof VisualEdgeComposite) {
			final VisualEdge ve = ((VisualEdgeComposite)composite).
								  getVisualEdge();
			final Long veid = new Long(ve.getID());
			// An edge that is a key in visualedges is handled as non-isolated. Any other edge is
			// moved in the isolated edge maps instead.
			if(vgo2sort1.visualedges.get(veid) != null) {
				vgo2sort1.visualedges.moveToEnd(veid);
				vgo2sort1.visualedgeproxies.moveToEnd(veid);
			}
			else {
				vgo2sort1.isolatedvisualedges.moveToEnd(veid);
				vgo2sort1.isolatedvisualedgeproxies.moveToEnd(veid);
			}
			if(vgo2sort1.vgoMap != null) {
				vgo2sort1.vgoMap.moveToEnd(veid);
			}
			if(vgo2sort1.vgoproxyMap != null) {
				vgo2sort1.vgoproxyMap.moveToEnd(veid);
			}
		}
	}
	
	/**
	 * Moves <em>composite</em> in the appropriate VisualNode/VisualEdge map
	 * to the begin of the map, which defines the "back" in the drawing process.
	 * <br>@param vgo2sort1 the DefaultVisualGraph where <em>composite</em>
	 *                      belongs to.
	 * <br>@param composite the BaseComposite to move to back in
	 *                       <em>vgo2sort1</em>.
	 */
	static final void moveToBack(final DefaultVisualGraph vgo2sort1, 
					 			 final BaseComposite composite) {
		if(composite instanceof VisualSubgraphComposite) {
			final VisualSubgraph vsg = ((VisualSubgraphComposite)composite).
										getVisualSubgraph();
			final Long vsgid = new Long(vsg.getID());
			vgo2sort1.visualnodes.moveToBegin(vsgid);
			vgo2sort1.visualnodeproxies.moveToBegin(vsgid);
			if(vgo2sort1.vgoMap != null) {
				vgo2sort1.vgoMap.moveToBegin(vsgid);
			}
			if(vgo2sort1.vgoproxyMap != null) {
				vgo2sort1.vgoproxyMap.moveToBegin(vsgid);
			}
		}
		else
		if(composite instanceof VisualNodeComposite) {
			final VisualNode vn = ((VisualNodeComposite)composite).
								  getVisualNode();
			final Long vnid = new Long(vn.getID());
			vgo2sort1.visualnodes.moveToBegin(vnid);
			vgo2sort1.visualnodeproxies.moveToBegin(vnid);
			if(vgo2sort1.vgoMap != null) {
				vgo2sort1.vgoMap.moveToBegin(vnid);
			}
			if(vgo2sort1.vgoproxyMap != null) {
				vgo2sort1.vgoproxyMap.moveToBegin(vnid);
			}
		}
		else
		if(composite instanceof VisualEdgeComposite) {
			final VisualEdge ve = ((VisualEdgeComposite)composite).
								  getVisualEdge();
			final Long veid = new Long(ve.getID());
			// The same split as in moveToFront applies: edges found in visualedges stay there, and
			// all others are moved in the isolated maps.
			if(vgo2sort1.visualedges.get(veid) != null) {
				vgo2sort1.visualedges.moveToBegin(veid);
				vgo2sort1.visualedgeproxies.moveToBegin(veid);
			}
			else {
				vgo2sort1.isolatedvisualedges.moveToBegin(veid);
				vgo2sort1.isolatedvisualedgeproxies.moveToBegin(veid);
			}
			if(vgo2sort1.vgoMap != null) {
				vgo2sort1.vgoMap.moveToBegin(veid);
			}
			if(vgo2sort1.vgoproxyMap != null) {
				vgo2sort1.vgoproxyMap.moveToBegin(veid);
			}
		}	
	}
	
	/**
	 * Moves <em>composite</em> forward in the appropriate VisualNode/VisualEdge 
	 * map by intersecting <em>composite</em> with the appropriate geometric
	 * element in <em>vgo2sort1</em> in the appropriate 
	 * VisualNode/VisualEdge map. The VisualNode/VisualEdge that
	 * <em>composite</em> is behind (in front of) after the map reordering
	 * is the VisualNode/VisualEdge represented by the geometric element
	 * that was intersected first.
	 * <br>Note that if <em>composite</em> is behind (in front of) all other 
	 * elements in the corresponding VisualNode/VisualEdge map, no reordering 
	 * of the map will occur.
	 * <br>@param vgo2sort1 the DefaultVisualGraph where <em>composite</em>
	 *                      belongs to.
	 * <br>@param composite the BaseComposite to move forward in
	 *                       <em>vgo2sort1</em>.
	 */
	static final void moveForward(final DefaultVisualGraph vgo2sort1, 
								  final BaseComposite composite) {
		if(vgo2sort1.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE) {
			// composites is filled in vgoproxyMap order, so index cindex + 1 is the first
			// intersecting composite that comes after this one. Nothing is moved when the
			// composite is already last among its intersections.
			final ArrayList composites=new ArrayList(METHODSINGLELISTSIZE);
			int cindex = -1;
			if((cindex =computeIntersections(vgo2sort1, composite, composites)) 
				< composites.size() - 1) {
				final BaseComposite behind = (BaseComposite)
											 composites.get(cindex + 1);
				VisualGraphObject behindobj2place = null;
				VisualGraphObject objtoplace = null;
				if(behind instanceof VisualSubgraphComposite) {
					behindobj2place = ((VisualSubgraphComposite)behind).
									  getVisualSubgraph();
				}
				else
				if(behind instanceof VisualNodeComposite) {
					behindobj2place = ((VisualNodeComposite)behind).
									  getVisualNode();
				}
				else
				if(behind instanceof VisualEdgeComposite) {
					behindobj2place = ((VisualEdgeComposite)behind).
									  getVisualEdge();
				}
				if(composite instanceof VisualSubgraphComposite) {
					objtoplace=((VisualSubgraphComposite)composite).
								getVisualSubgraph();
				}
				else
				if(composite instanceof VisualNodeComposite) {
					objtoplace = ((VisualNodeComposite)composite).
								 getVisualNode();
				}
				else
				if(composite instanceof VisualEdgeComposite) {
					objtoplace = ((VisualEdgeComposite)composite).
								 getVisualEdge();
				}
				final Long vgo_id_calling = new Long(objtoplace.getID());
				final Long vgo_id_arg = new Long(behindobj2place.getID());
				
				// The objects between the two in vgoMap are split by kind, because the intersected
				// object may be of a different kind than the moved one. The node or edge map is
				// then reordered behind the first object of the moved object's own kind.
				final List vgosbetweenargarg = vgo2sort1.vgoMap.
								 				internalEntriesBetween(vgo_id_arg, 
									 			 vgo_id_calling);
				final List vnsbetweenargarg = new ArrayList(vgosbetweenargarg.
					size());
				final List vesbetweenargarg = new ArrayList(vgosbetweenargarg.
					size());
				final List ivesbetweenargarg = new ArrayList(vgosbetweenargarg.
					size());
				final boolean objtoplace_node = objtoplace instanceof VisualNode;
				splitVGOList(vgosbetweenargarg, vnsbetweenargarg, 
						vesbetweenargarg, ivesbetweenargarg);
				//move
				if(objtoplace_node && vnsbetweenargarg.size() > 0) {
					final VisualNode behindvn = (VisualNode)vnsbetweenargarg.
												get(0);
					final Long behindvnid = new Long(behindvn.getID());
					vgo2sort1.visualnodes.moveBehind(behindvnid, vgo_id_calling);
					vgo2sort1.visualnodeproxies.moveBehind(behindvnid, 
							vgo_id_calling);
				}
				else
				if(!objtoplace_node) {
					final VisualEdge objtoplace_ve=(VisualEdge)objtoplace;
					if(VisualEdgeUtil.isIsolated(objtoplace_ve) && 
						ivesbetweenargarg.size() > 0) {
						final VisualEdge behindve = (VisualEdge)ivesbetweenargarg.
													get(0);
						final Long behindveid=new Long(behindve.getID());
						vgo2sort1.isolatedvisualedges.moveBehind(behindveid, 
																vgo_id_calling);
						vgo2sort1.isolatedvisualedgeproxies.moveBehind(behindveid, 
																	vgo_id_calling);
					}
					else
					if(vesbetweenargarg.size() > 0) {
						final VisualEdge behindve = (VisualEdge)vesbetweenargarg.
													get(0);
						final Long behindveid = new Long(behindve.getID());
						vgo2sort1.visualedges.moveBehind(behindveid, vgo_id_calling);
						vgo2sort1.visualedgeproxies.moveBehind(behindveid, 
																vgo_id_calling);
					}
				}
				// vgoMap and vgoproxyMap are always moved behind the intersected object itself,
				// whatever happened in the kind maps.
				vgo2sort1.vgoMap.moveBehind(vgo_id_arg, vgo_id_calling);
				vgo2sort1.vgoproxyMap.moveBehind(vgo_id_arg, vgo_id_calling);
			}
		}
		else {
			// Outside drawing order 2, only objects of the same kind are intersected. Nodes and
			// subgraphs are intersected with visualnodeproxies, isolated edges with
			// isolatedvisualedgeproxies, and other edges with visualedgeproxies. Only that kind's
			// two maps are reordered.
			if(composite instanceof VisualSubgraphComposite) {
				final VisualSubgraph vn = ((VisualSubgraphComposite)composite).
										   getVisualSubgraph();
				final Long vnid = new Long(vn.getID());
				final ArrayList composites = new ArrayList(
											 METHODSINGLELISTSIZE);
				int cindex = -1;
				if((cindex = computeIntersectionsVN(vgo2sort1, (Composite)composite,
					composites)) < composites.size() - 1) {
					VisualNode behindvn = null;					
					final Composite behind = (Composite)composites.
												 get(cindex + 1);
					if(behind instanceof VisualSubgraphComposite) {
						// A VisualSubgraph can be stored as a VisualNode, so subgraphs and nodes
						// share the node maps.
						behindvn=((VisualSubgraphComposite)behind).
								 getVisualSubgraph();
					}
					else
					if(behind instanceof VisualNodeComposite) {
						behindvn=((VisualNodeComposite)behind).getVisualNode();
					}
					final Long behindvnid = new Long(behindvn.getID());
					vgo2sort1.visualnodes.moveBehind(behindvnid, vnid);
					vgo2sort1.visualnodeproxies.moveBehind(behindvnid, vnid);
				}
			}
			else
			if(composite instanceof VisualNodeComposite) {
				final VisualNode vn = ((VisualNodeComposite)composite).
									  getVisualNode();
				final Long vnid = new Long(vn.getID());
				final ArrayList composites = new ArrayList(
											 METHODSINGLELISTSIZE);
				int cindex = -1;
				if((cindex = computeIntersectionsVN(vgo2sort1, (Composite)composite,
					composites)) < composites.size() - 1) {
					VisualNode behindvn = null;					
					final Composite behind = (Composite)composites.
												 get(cindex + 1);
					if(behind instanceof VisualSubgraphComposite) {
						behindvn=((VisualSubgraphComposite)behind).
								 getVisualSubgraph();
					}
					else
					if(behind instanceof VisualNodeComposite) {
						behindvn=((VisualNodeComposite)behind).getVisualNode();
					}
					final Long behindvnid = new Long(behindvn.getID());
					vgo2sort1.visualnodes.moveBehind(behindvnid, vnid);
					vgo2sort1.visualnodeproxies.moveBehind(behindvnid, vnid);
				}
			}
			else
			if(composite instanceof VisualEdgeComposite) {
				final VisualEdge ve = ((VisualEdgeComposite)composite).
									  getVisualEdge();
				final Long veid = new Long(ve.getID());
				if(VisualEdgeUtil.isIsolated(ve)) {
					final ArrayList composites = new ArrayList(
												 METHODSINGLELISTSIZE);
					int cindex = -1;
					if((cindex = computeIntersectionsIVE(vgo2sort1, 
														  (CompositeLine)
														  composite,
														  composites)) < 
						composites.size() - 1) {
						final CompositeLine behind = (CompositeLine)composites.
													 get(cindex + 1);
						final VisualEdge behindve = ((VisualEdgeComposite)
													 behind).getVisualEdge();
						final Long behindveid = new Long(behindve.getID());
						vgo2sort1.isolatedvisualedges.moveBehind(behindveid, veid);
						vgo2sort1.isolatedvisualedgeproxies.moveBehind(behindveid, veid);
					}
				}
				else {
					final ArrayList composites = new ArrayList(
												 METHODSINGLELISTSIZE);
					int cindex = -1;
					if((cindex = computeIntersectionsVE(vgo2sort1, 
						                                (CompositeLine)composite,
														 composites)) < 
						composites.size() - 1) {
						final CompositeLine behind = (CompositeLine)
													 composites.get(cindex + 1);
						final VisualEdge behindve = ((VisualEdgeComposite)behind).
													 getVisualEdge();
						final Long behindveid = new Long(behindve.getID());
						vgo2sort1.visualedges.moveBehind(behindveid, veid);
						vgo2sort1.visualedgeproxies.moveBehind(behindveid, veid);
					}
				}
			}
		}
	}

	/**
	 * Moves <em>composite</em> backward in the appropriate
	 * VisualNode/VisualEdge map by intersecting <em>composite</em> with the 
	 * appropriate geometric
	 * element in <em>vgo2sort1</em> in the appropriate VisualNode/VisualEdge
	 * map. The VisualNode/VisualEdge that
	 * <em>composite</em> is behind (in front of) after the map reordering
	 * is the VisualNode/VisualEdge represented by the geometric element
	 * that was intersected first from end.
	 * <br>Note that if <em>composite</em> is behind (in front of) all other 
	 * elements in the corresponding map, no reordering of the map will occur.
	 * <br>@param vgo2sort1 the DefaultVisualGraph where <em>composite</em>
	 *                      belongs to.
	 * <br>@param composite the BaseComposite to move backward in
	 *                       <em>vgo2sort1</em>.
	 */
	static final void moveBackward(final DefaultVisualGraph vgo2sort1, 
								   final BaseComposite composite) {
		if(vgo2sort1.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE) {
			final ArrayList composites = new ArrayList(METHODSINGLELISTSIZE);
			int cindex = -1;
			// cindex > 0 means an intersecting composite comes before this one, at cindex - 1.
			// When the composite is first, or is not found, nothing moves.
			if((cindex = computeIntersections(vgo2sort1, composite, composites)) 
				> 0) {
				final BaseComposite behind = (BaseComposite)composites.
											 get(cindex - 1);
				VisualGraphObject behindobj2place = null;
				VisualGraphObject objtoplace = null;
				if(composite instanceof VisualSubgraphComposite) {
					objtoplace = ((VisualSubgraphComposite)composite).
								getVisualSubgraph();
				}
				else
				if(composite instanceof VisualNodeComposite) {
					objtoplace = ((VisualNodeComposite)composite).
								 getVisualNode();
				}
				else
				if(composite instanceof VisualEdgeComposite) {
					objtoplace = ((VisualEdgeComposite)composite).
								 getVisualEdge();
				}
				if(behind instanceof VisualSubgraphComposite) {
					behindobj2place = ((VisualSubgraphComposite)behind).
									  getVisualSubgraph();
				}
				else
				if(behind instanceof VisualNodeComposite) {
					behindobj2place = ((VisualNodeComposite)behind).
									  getVisualNode();
				}
				else
				if(behind instanceof VisualEdgeComposite) {
					behindobj2place = ((VisualEdgeComposite)behind).
									  getVisualEdge();
				}
				
				
				final Long vgo_id_calling = new Long(objtoplace.getID());
				final Long vgo_id_arg = new Long(behindobj2place.getID());
				
				final List vgosbetweenargarg = vgo2sort1.vgoMap.
								 				internalEntriesBetween(vgo_id_arg, 
									 			 vgo_id_calling);
				
				final List vnsbetweenargarg = new ArrayList(vgosbetweenargarg.
					size());
				final List vesbetweenargarg = new ArrayList(vgosbetweenargarg.
					size());
				final List ivesbetweenargarg = new ArrayList(vgosbetweenargarg.
					size());
				final boolean objtoplace_node = objtoplace instanceof VisualNode;
				splitVGOList(vgosbetweenargarg, vnsbetweenargarg, 
						vesbetweenargarg, ivesbetweenargarg);
				//move
				if(objtoplace_node && vnsbetweenargarg.size() > 0) {
					final VisualNode behindvn = (VisualNode)vnsbetweenargarg.
												get(0);
					final Long behindvnid = new Long(behindvn.getID());
					// moveBefore mirrors the moveBehind of moveForward, which places the object
					// ahead of the first same-kind object found between the two.
					vgo2sort1.visualnodes.moveBefore(behindvnid, vgo_id_calling);
					vgo2sort1.visualnodeproxies.moveBefore(behindvnid, 
							vgo_id_calling);
				}
				else
				if(!objtoplace_node) {
					final VisualEdge objtoplace_ve = (VisualEdge)objtoplace;
					if(VisualEdgeUtil.isIsolated(objtoplace_ve) && 
						ivesbetweenargarg.size() > 0) {
						final VisualEdge behindve = (VisualEdge)ivesbetweenargarg.
													get(0);
						final Long behindveid = new Long(behindve.getID());
						vgo2sort1.isolatedvisualedges.moveBefore(behindveid, 
																vgo_id_calling);
						vgo2sort1.isolatedvisualedgeproxies.moveBefore(behindveid, 
																vgo_id_calling);
					}
					else
					if(vesbetweenargarg.size() > 0) {
						final VisualEdge behindve = (VisualEdge)vesbetweenargarg.
													get(0);
						final Long behindveid = new Long(behindve.getID());
						vgo2sort1.visualedges.moveBefore(behindveid, vgo_id_calling);
						vgo2sort1.visualedgeproxies.moveBefore(behindveid, 
																vgo_id_calling);
					}
				}
				// As in moveForward, both drawing-order maps are moved relative to the intersected
				// object itself.
				vgo2sort1.vgoMap.moveBefore(vgo_id_arg, vgo_id_calling);
				vgo2sort1.vgoproxyMap.moveBefore(vgo_id_arg, vgo_id_calling);
			}
		}
		else {
			if(composite instanceof VisualSubgraphComposite) {
				final VisualSubgraph vscalling = ((VisualSubgraphComposite)composite).
										       getVisualSubgraph();
				final Long vscallingid = new Long(vscalling.getID());	
				final ArrayList composites = new ArrayList(METHODSINGLELISTSIZE);
		 	 	int cindex = -1;
				// The same kind-specific intersection rules as in moveForward apply. The neighbour
				// at cindex - 1 becomes the anchor for moveBefore.
				if((cindex = computeIntersectionsVN(vgo2sort1, (Composite)composite, composites)) > 0) {
					final Composite behind = (Composite)composites.get(cindex - 1);
					VisualNode behindvn = null;					
					if(behind instanceof VisualSubgraphComposite) {
						behindvn = ((VisualSubgraphComposite)behind).
					 		   	    getVisualSubgraph();
					}
					else
					if(behind instanceof VisualNodeComposite) {
						behindvn = ((VisualNodeComposite)behind).getVisualNode();
					}
					final Long behindvnid = new Long(behindvn.getID());
					vgo2sort1.visualnodes.moveBefore(behindvnid, vscallingid);
					vgo2sort1.visualnodeproxies.moveBefore(behindvnid, vscallingid);
				}			
			}
			else
			if(composite instanceof VisualNodeComposite) {
				final VisualNode vncalling = ((VisualNodeComposite)composite).
										       getVisualNode();
				final Long vncallingid = new Long(vncalling.getID());	
				final ArrayList composites = new ArrayList(METHODSINGLELISTSIZE);
		 	 	int cindex = -1;
				if((cindex = computeIntersectionsVN(vgo2sort1, (Composite)composite, composites)) > 0) {
					final Composite behind = (Composite)composites.get(cindex - 1);
					VisualNode behindvn = null;					
					if(behind instanceof VisualSubgraphComposite) {
						behindvn = ((VisualSubgraphComposite)behind).
					 		   	    getVisualSubgraph();
					}
					else
					if(behind instanceof VisualNodeComposite) {
						behindvn = ((VisualNodeComposite)behind).getVisualNode();
					}
					final Long behindvnid = new Long(behindvn.getID());
					vgo2sort1.visualnodes.moveBefore(behindvnid, vncallingid);
					vgo2sort1.visualnodeproxies.moveBefore(behindvnid, vncallingid);
				}			
			}
			else
			if(composite instanceof VisualEdgeComposite) {
				final VisualEdge vecalling = ((VisualEdgeComposite)composite).
										       getVisualEdge();
				final Long vecallingid = new Long(vecalling.getID());
				if(VisualEdgeUtil.isIsolated(vecalling)) {
					final ArrayList composites = new ArrayList(METHODSINGLELISTSIZE);
		 	 		int cindex = -1;
					if((cindex = computeIntersectionsIVE(vgo2sort1, 
														  (CompositeLine)
														  composite, composites)) 
														  > 0) {
						final CompositeLine behind = (CompositeLine)composites.
											         get(cindex - 1);
						final VisualEdge behindve = ((VisualEdgeComposite)
													 behind).getVisualEdge();
						final Long behindveid = new Long(behindve.getID());
						vgo2sort1.isolatedvisualedges.moveBefore(behindveid, 
																vecallingid);
						vgo2sort1.isolatedvisualedgeproxies.moveBefore(behindveid, 
																vecallingid);
					}
				}
				else {
					final ArrayList composites = new ArrayList(METHODSINGLELISTSIZE);
					int cindex = -1;
					if((cindex = computeIntersectionsVE(vgo2sort1, 
														(CompositeLine)
														composite, composites)) > 0) {
						final CompositeLine behind = (CompositeLine)composites.
											         get(cindex - 1);
						final VisualEdge behindve = ((VisualEdgeComposite)
													 behind).getVisualEdge();
						final Long behindveid = new Long(behindve.getID());
						vgo2sort1.visualedges.moveBefore(behindveid, vecallingid);
						vgo2sort1.visualedgeproxies.moveBefore(behindveid, vecallingid);
					}
				}
			}	
		}
	}
	
	/** initial capacity of the ArrayLists that collect intersecting
	 *  composites. */
	final static int METHODSINGLELISTSIZE = 25;
	
	/**
	 * Computes the intersections of all VisualSubgraphComposites/
	 * VisualNodeComposites<br>of <em>vgo2sort1</em> (coordinates are taken
	 * from the values of the ProxyMap entries) with <em>composite</em> that
	 * is represented by a VisualSubgraphComposite/VisualNodeComposite.
	 * <br>@param vgo2sort1
	 * <br>@param composite The VisualSubgraphComposite/VisualNodeComposite to
	 *              determine all intersections with
	 * 				<em>vgo2sort1</em>
	 * <br>@param composites The ArrayList to read all intersecting Composites
	 *              from (ordered from index 0 to size()).
	 * @return the index of <em>composite</em> in <em>composites</em>
	 */
	static final int computeIntersectionsVN(final DefaultVisualGraph 
															 vgo2sort1,
											final Composite composite, 
											final ArrayList composites) {
		// Intersection here is by bounding boxes only.
		final Boundary b = composite.getBoundingBox();
		int calling_c_identity_index = -1;
		// Proxies are visited in map order, so composites lists the hits in drawing order. The
		// composite itself is matched by identity and added at its own position.
		for(Iterator keys=vgo2sort1.visualnodeproxies.keySet().iterator();
			keys.hasNext(); ) {
			final Composite vgc = (Composite)vgo2sort1.
								  visualnodeproxies.get(keys.next());
			if(composite == vgc) {
					composites.add(composite);
					calling_c_identity_index = composites.size() - 1;
			}
			else {
				final Boundary vgcb = vgc.getBoundingBox();
				// A null bounding box of the composite means no other composite is added. Only the
				// composite itself can then appear in the list.
				if(b != null && b.intersect(vgcb)) {
					composites.add(vgc);
					continue;
				}	
			}
		}
		// Returns -1 when the composite is not a value of visualnodeproxies.
		return calling_c_identity_index;
	}
	
	/**
	 * Computes the intersections of all VisualEdgeComposites<br>
	 * of <em>vgo2sort1</em> (coordinates are taken
	 * from the values of the ProxyMap entries) with <em>composite</em> that
	 * is represented by a VisualEdgeComposite.
	 * <br>@param vgo2sort1
	 * <br>@param composite The VisualEdgeComposite to determine all 
	 *                      intersections with (VisualEdgeComposites contained
	 *                      in <em>vgo2sort1</em>).
	 * <br>@param composites The ArrayList to write all intersecting
	 *                        VisualEdgeComposites to. The returned
	 *                        ArrayList contains the entries in order from 
	 *                        index 
	 *                        0 to size(). 
	 * @return the index of <em>composite</em> in <em>composites</em>
	 */
	static final int computeIntersectionsVE(final DefaultVisualGraph 
															 vgo2sort1,
											final CompositeLine composite, 
											final ArrayList composites) {
		return computeLineIntersections(vgo2sort1.visualedgeproxies, 
		                                composite, 
		                                composites);
	}
	
	/**
	 * Computes the intersections of all isolated VisualEdgeComposites<br>
	 * of <em>vgo2sort1</em> (coordinates are taken
	 * from the values of the ProxyMap entries) with <em>composite</em> that
	 * is represented by a VisualEdgeComposite.
	 * <br>@param vgo2sort1
	 * <br>@param composite The VisualEdgeComposite to determine all 
	 *                      intersections with (VisualEdgeComposites contained
	 *                      in <em>vgo2sort1</em>).
	 * <br>@param composites The ArrayList to write all intersecting
	 *                        VisualEdgeComposites to. The returned
	 *                        ArrayList contains the entries in order from 
	 *                        index 
	 *                        0 to size(). 
	 * @return the index of <em>composite</em> in <em>composites</em>
	 */
	static final int computeIntersectionsIVE(final DefaultVisualGraph 
															 vgo2sort1,
											final CompositeLine composite, 
											final ArrayList composites) {
		return computeLineIntersections(vgo2sort1.isolatedvisualedgeproxies, 
		                                composite, 
		                                composites);
	}
	
	/**
	 * Computes the intersections of all CompositeLines contained as values
	 * in <em>proxymap</em> with <em>composite</em>.
	 * <br>@param proxymap the proxy map holding the CompositeLines to
	 *                     intersect with.
	 * <br>@param composite The CompositeLine to determine all 
	 *                      intersections with.
	 * <br>@param composites The ArrayList to write all intersecting
	 *                        CompositeLines to. The returned
	 *                        ArrayList contains the entries in order from 
	 *                        index 
	 *                        0 to size(). 
	 * @return the index of <em>composite</em> in <em>composites</em>
	 */
	private static final int computeLineIntersections(final Map proxymap,
													  final CompositeLine composite,
													  final ArrayList composites) {
		final Coordinate[] ccs = composite.getCoordinates();
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		int x3 = 0;
		int y3 = 0;
		int x4 = 0;
		int y4 = 0;
		int cindex = -1;
		for(Iterator keys=proxymap.keySet().iterator(); keys.hasNext(); ) {
			final CompositeLine vgc = (CompositeLine)proxymap.get(keys.next());
			if(composite == vgc) {
				composites.add(composite);
				cindex = composites.size() - 1;
			}
			else {
				// A line with fewer than two coordinates has no segment and is never added.
				final Coordinate[] vgccs = vgc.getCoordinates();
				boolean addedcs = false;
				// Each polyline with n coordinates has n - 1 segments, and every segment pair is
				// tested. For example, 4 and 3 coordinates give at most 3 × 2 = 6 tests. The loops
				// stop at the first hit so a line is added only once.
				for(int i = 0; i < ccs.length - 1 && !addedcs; i++) {
					x1 = ccs[i].components[0];
					y1 = ccs[i].components[1];
					x2 = ccs[i + 1].components[0];
					y2 = ccs[i + 1].components[1];
					for(int ii = 0; ii < vgccs.length - 1 && !addedcs; ii++) {
						x3 = vgccs[ii].components[0];
						y3 = vgccs[ii].components[1];
						x4 = vgccs[ii + 1].components[0];
						y4 = vgccs[ii + 1].components[1];
						if(Intersection.intersectLineSegments(x1, y1, x2, y2, 
																x3, y3, x4, y4)) {
							composites.add(vgc);
							addedcs = true;
						}
					}
				}
			}
		}		
		// Returns -1 when composite is not a value of proxymap.
		return cindex;
	}

	/**
	 * Computes the intersections of all VisualSubgraphComposites/
	 * VisualNodeComposites/[VisualEdgeComposite]s<br>
	 * of <em>vgo2sort1</em> (coordinates are taken
	 * from the values of the ProxyMap entries) with <em>composite</em> that
	 * is represented by either a VisualNodeComposite/VisualEdgeComposite.
	 * <br>@param vgo2sort1
	 * <br>@param composite The VisualSubgraphComposite/VisualNodeComposite to determine all 
	 *                      intersections with (VisualSubgraphComposites/
	 *                      VisualNodeComposites/[VisualEdgeComposite]s)
	 * <br>@param composites The ArrayList to write all intersecting
	 *                        Composites to. The returned
	 *                        ArrayList contains the entries in order from 
	 *                        index 
	 *                        0 to size(). 
	 * @return the index of <em>composite</em> in <em>composites</em>
	 */
	static final int computeIntersections(final DefaultVisualGraph vgo2sort1,
										  final BaseComposite composite, 
										  final ArrayList composites) {
		// The moved composite is a box (Composite), a polyline (CompositeLine) or neither. Exactly
		// one of b and cc is used for the tests below, and if it is neither, only the composite
		// itself can be added.
		final Composite bcc = composite instanceof Composite ?
							  (Composite)composite : null;
		final CompositeLine bclc = composite instanceof CompositeLine ?
				                   (CompositeLine)composite : null;
		final Boundary b = bcc == null ? null : bcc.getBoundingBox();
		final Coordinate[] cc = bclc == null ? null : bclc.getCoordinates();
		int x0 = 0;
		int y0 = 0;
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		int x3 = 0;
		int y3 = 0;
		// A line composite must have at least one coordinate here, since cc[0] is read.
		if(cc != null) {
			x0 = cc[0].components[0];
			y0 = cc[0].components[1];
			x1 = cc[cc.length - 1].components[0];
			y1 = cc[cc.length - 1].components[1];
		}
		int cindex = -1;
		for(final Iterator keys=vgo2sort1.vgoproxyMap.keySet().iterator(); 
			keys.hasNext(); ) {
			final BaseComposite vgc = (BaseComposite)vgo2sort1.
								  vgoproxyMap.get(keys.next());
			if(composite == vgc) {
				composites.add(composite);
				cindex = composites.size() - 1;
			}
			else
			if(vgc instanceof Composite) {
				final Composite vgcc = (Composite)vgc;
				final Boundary vgcb = vgcc.getBoundingBox();
				// Box against box is tested first. If the moved composite is a line, each of its
				// segments is tested for lying inside the other box or crossing its border.
				if(b != null && b.intersect(vgcb)) {
					composites.add(vgc);
					continue;
				}
				else
				if(cc != null) {
					for(int i = 0; i < cc.length - 1; i++) {
						x1 = cc[i].components[0];
						y1 = cc[i].components[1];
						x2 = cc[i + 1].components[0];
						y2 = cc[i + 1].components[1];
						if(Intersection.boundaryContainsLineSegment(x1, y1, x2, y2,
							 		  					 		    vgcb) ||
						   Intersection.intersectLineBoundary(x1, y1, x2, y2, 
									                          vgcb)) {
							composites.add(vgc);
							// break keeps each intersected composite in the list only once.
							break;
						}
					}
				}
			}
			else
			if(vgc instanceof CompositeLine) {
				final CompositeLine ve = (CompositeLine)vgc;
				final Coordinate[] vgccs = ve.getCoordinates();
				// For a box against another line, each segment of that line is tested against the
				// box.
				if(b != null) {	
					for(int i=0; i < vgccs.length - 1; i++) {
						x2 = vgccs[i].components[0];
						y2 = vgccs[i].components[1];
						x3 = vgccs[i + 1].components[0];
						y3 = vgccs[i + 1].components[1];
						if(Intersection.boundaryContainsLineSegment(x2, y2, x3, y3,
																	b) ||
							Intersection.intersectLineBoundary(x2, y2, x3, y3, b)) {
							composites.add(vgc);
							break;
						}
					}
				}
				else
				if(cc != null) {
					boolean added = false;
					for(int i=0; i < cc.length - 1 && !added; i++) {
						x0 = cc[i].components[0];
						y0 = cc[i].components[1];
						x1 = cc[i + 1].components[0];
						y1 = cc[i + 1].components[1];
						for(int ii=0; ii < vgccs.length - 1 && !added; ii++) {
							x2 = vgccs[ii].components[0];
							y2 = vgccs[ii].components[1];
							x3 = vgccs[ii + 1].components[0];
							y3 = vgccs[ii + 1].components[1];
							if(Intersection.intersectLineSegments(x0, 
							                                      y0, 
							                                      x1, 
							                                      y1,
														          x2, 
														          y2,
														          x3,
														          y3)) {
								composites.add(vgc);
								added = true;
							}
						}
					}
				}
			}
		}		
		// Returns -1 when composite is not a value of vgoproxyMap.
		return cindex;
	}	
	
	/**
	 * Splits <em>vgos</em> into
	 * VisualNode/VisualEdge list.
	 * <br>@param vgos The List of VisualGraphObjects to split up in 
	 *                 <em>vns</em>, <em>ves</em> and <em>ives</em>.
	 * <br>@param vns List that is assumed to be empty, where all
	 *                VisualNode VisualGraphObjects of <em>vgos</em> are added
	 *                to, in the same order than they occurred in <em>vgos</em>.
	 * <br>@param ves List that is assumed to be empty, where all non-isolated
	 *                VisualEdge VisualGraphObjects of <em>vgos</em> are added
	 *                to, in the same order than they occurred in <em>vgos</em>.
	 * <br>@param ives List that is assumed to be empty, where all isolated
	 *                 VisualEdge VisualGraphObjects of <em>vgos</em> are added
	 *                  to, in the same order than they occurred in 
	 *                 <em>vgos</em>.
	 */
	static final void splitVGOList(final List vgos,
								   final List vns,
								   final List ves,
								   final List ives) {
		// The relative order of vgos is kept in each output list. Objects that are neither nodes
		// nor edges are dropped, and subgraphs go to vns as VisualNodes.
		for(final Iterator objs = vgos.iterator(); objs.hasNext(); ) {
			final VisualGraphObject vgo = (VisualGraphObject)objs.next();
			if(vgo instanceof VisualNode) {
				vns.add(vgo);
			}
			else
			if(vgo instanceof VisualEdge) {
				final VisualEdge ve = (VisualEdge)vgo;
				if(VisualEdgeUtil.isIsolated(ve)) {
					ives.add(ve);
				}
				else {
					ves.add(ve);
				}
			}
		}
	}
	
	/**
	 * Places all BaseComposites of the given vgos accordingly to their
	 * drawing order.
	 * <br>@param vgo2sort1 The DefaultVisualGraph to reorder all BaseComposites
	 *                      in vgos synchronously in visualnodes/visualedges/
	 *                      isolatedvisualedges.
	 */
	static final void reorderVisualGraphVGOMaps2DrawingOrder(final 
															DefaultVisualGraph 
															vgo2sort1) { 	
		// Each kind keeps its last placed object as the anchor for the next object of that kind.
		VisualNode refvnalign = null;
		VisualEdge refveiso = null;
		VisualEdge refve = null;
		// vgoMap is walked in drawing order. The first object of each kind goes to the begin of
		// its map, and each later one goes directly behind the previous one of its kind. For
		// example, a vgoMap of [n1, e1, n2, ie1] gives visualnodes [n1, n2, ...], visualedges [e1,
		// ...] and isolatedvisualedges [ie1, ...]. Entries not in vgoMap end up after these.
		for(final Iterator keys = vgo2sort1.vgoMap.keySet().iterator();
			keys.hasNext(); ) {			
			final VisualGraphObject vgonext = (VisualGraphObject)vgo2sort1.vgoMap.
												get(keys.next());
			Long nextid = new Long(vgonext.getID());
			if(vgonext instanceof VisualNode) {
				if(refvnalign == null) {
					vgo2sort1.visualnodes.moveToBegin(nextid);
					// The proxy maps are moved with the same keys as the object maps so both stay
					// in the same order.
					vgo2sort1.visualnodeproxies.moveToBegin(nextid);
				}
				else {
					Long refvnid = new Long(refvnalign.getID());
					vgo2sort1.visualnodes.moveBehind(refvnid, nextid);
					vgo2sort1.visualnodeproxies.moveBehind(refvnid, nextid);
				}
				refvnalign = (VisualNode)vgonext;
			}
			else
			if(vgonext instanceof VisualEdge) {
				final VisualEdge vednext = (VisualEdge)vgonext;
				if(VisualEdgeUtil.isIsolated(vednext)) {
					if(refveiso == null) {
						vgo2sort1.isolatedvisualedges.moveToBegin(nextid);
						vgo2sort1.isolatedvisualedgeproxies.moveToBegin(nextid);
					}
					else {
						final Long refveisoid = new Long(refveiso.getID());
						vgo2sort1.isolatedvisualedges.moveBehind(refveisoid, 
																nextid);
						vgo2sort1.isolatedvisualedgeproxies.moveBehind(refveisoid, 
																nextid);
					}
					refveiso = vednext;
				}
				else {
					if(refve == null) {
						vgo2sort1.visualedges.moveToBegin(nextid);
						vgo2sort1.visualedgeproxies.moveToBegin(nextid);
					}
					else {
						final Long refveid = new Long(refve.getID());
						vgo2sort1.visualedges.moveBehind(refveid, nextid);
						vgo2sort1.visualedgeproxies.moveBehind(refveid, nextid);
					}
					refve = vednext;
				}
			}
		}
	}
	
	/**
	 * Used internally to associate composites represented by a BaseComposite
	 * of <em>vg</em> with the corresponding VisualGraphObject contained in
	 * the given <em>vg</em> to verify that the VisualGraphObject of 
	 * BaseComposites and the VisualNodes/VisualEdges of the given VisualGraph
	 * {@link DefaultVisualGraph#visualnodes}/{@link DefaultVisualGraph#visualedges}
	 * are already associated with the synchronized order.
	 * <br>@param vg The VisualGraphView containing the BaseComposites in the
	 *               order in which they reside afterwards in
	 *               {@link DefaultVisualGraph#composites}
	 * @return <code>null</code> if the VisualGraphObjects of
 	 *         {@link DefaultVisualGraph#vgoMap} are already
 	 *         correctly associated with the order of VisualNodes/VisualEdges
 	 *         contained in the given <em>vg</em>, the first found BaseComposite
 	 *         that occurs in an incorrect position in
	 *         {@link DefaultVisualGraph#composites} in relation to the order
	 *         <em>vg</em> defines for the BaseComposites of VisualNode and
	 *         VisualEdge type.
	 */
	static final BaseComposite verifyDrawingOrderMaps(DefaultVisualGraph vg) {
		// Outside drawing order 2 there is nothing to check, so null is returned.
		if(vg.internalGetDrawingOrder() != VisualGraphView.DRAW_FREE) {
			return null;
		}
		final Set s_nodes = vg.visualnodes.entrySet();
		final Set s_edges = vg.visualedges.entrySet();
		final Set s_iso_edges = vg.isolatedvisualedges.entrySet();
		// The three kind maps are walked in step with vgoMap, one element per object of that kind.
		// The first object whose kind map is exhausted or yields a different element returns its
		// composite. Entries left in a kind map after vgoMap ends are not checked.
		for(Iterator keys = s_nodes.iterator(), keys2 = s_edges.iterator(),
					 keys3 = s_iso_edges.iterator(), keys4 = vg.vgoMap.keySet().
					 										  iterator(); 
			keys4.hasNext(); ) {
			final VisualGraphObject vgo = (VisualGraphObject)vg.
										  vgoMap.get(keys4.next());
			if(vgo instanceof VisualNode) {
				final VisualNode vn = (VisualNode)vgo;
				if(!keys.hasNext()) {
					return vgo.getBaseComposite();
				}
				else
				if(((Map.Entry)keys.next()).getValue() != vn) {
					return vgo.getBaseComposite();
				}
			}
			else
			if(vgo instanceof VisualEdge) {
				final VisualEdge ve = (VisualEdge)vgo;
				if(VisualEdgeUtil.isIsolated(ve)) {
					if(!keys3.hasNext()) {
						return vgo.getBaseComposite();
					}	
					else
					if(((Map.Entry)keys3.next()).getValue() != ve) {
						return vgo.getBaseComposite();
					}
				}
				else {
					if(!keys2.hasNext()) {
						return vgo.getBaseComposite();
					}	
					else
					if(((Map.Entry)keys2.next()).getValue() != ve) {
						return vgo.getBaseComposite();
					}
				}	
			}
		}
		return null;
	}
	
	/**
	 * Traces the Composite drawing order of the given VisualGraph.
	 * <br>@param vg Used to indicate the drawing order that is entered
	 *               as line in the trace.
	 * <br>@param label Is added as first word of each traced line
	 */
	static final void traceDrawingOrder(DefaultVisualGraph vg, String label) {
		// With no composites list nothing is traced.
		if(vg.composites == null) {
			return;
		}
		for(Iterator iter = ((List)vg.composites).iterator(); 
		    iter.hasNext(); ) {
			final BaseComposite bc = (BaseComposite)iter.next();
			traceBaseComposite(bc, label, false);
		}
	}
	
	/**
	 * Traces the drawing order of the BaseComposites of the given BaseCompositeMap.
	 * <br>@param map
	 * <br>@param label
	 */
	static final void traceBaseCompositeMap(final Map map, final String label) {
		for(final Iterator keys = map.keySet().iterator(); keys.hasNext(); ) {
			final BaseComposite bc = (BaseComposite)map.get(keys.next());
			traceBaseComposite(bc, label, false);
		}
	}

	/**
	 * Traces the drawing order of the VisualGraphObjects of the given VOGMap.
	 * <br>@param map
	 * <br>@param label
	 */
	static final void traceVisualGraphObjectMap(final Map map, 
												      final String label) {
		for(final Iterator keys = map.keySet().iterator(); keys.hasNext(); ) {
			final VisualGraphObject vgo = (VisualGraphObject)map.get(keys.next());
			traceVisualGraphObject(vgo, label, false);
		}
	}

	/**
	 * Traces the drawing order of the VisualGraphObjects of the given VOGMap,
	 * marking the one whose BaseComposite is <em>bcc</em>.
	 * <br>@param map
	 * <br>@param bcc
	 * <br>@param label
	 */
	static final void traceVisualGraphObjectMap(final Map map, 
												final BaseComposite bcc,
											    final String label) {
		VisualGraphObject vgo = null;
		for(final Iterator keys = map.keySet().iterator(); keys.hasNext(); ) {
			vgo = (VisualGraphObject)map.get(keys.next());
			// Objects whose BaseComposite is bcc are marked with " x".
			traceVisualGraphObject(vgo, label, vgo.getBaseComposite() == bcc);
		}
	}

	//trace methods
	/**
	 * Traces the drawing order of the Visual[Node/Edge] BaseComposites of the 
	 * given vg as it is defined in its node, edge and isolated edge maps.
	 * <br>@param vg
	 * <br>@param markbcc a BaseComposite contained in <em>vg</em> to mark 
	 *                    differently in the trace of the vgo-maps of 
	 *                    <em>vg</em>.
	 */
	static final void traceVisualGraphVGOMaps(final DefaultVisualGraph vg,
											  final BaseComposite markbcc) {
		VisualGraphObject vgo = null;
		for(final Iterator keys = vg.visualnodes.keySet().iterator(); 
			keys.hasNext(); ) {
			vgo = (VisualGraphObject)vg.visualnodes.get(keys.next());
			// Nodes are traced first, then edges, then isolated edges, each in its map order.
			traceVisualGraphObject(vgo, "  ", vgo.getBaseComposite() == markbcc);
		}
		for(final Iterator keys = vg.visualedges.keySet().iterator(); 
			keys.hasNext(); ) {
			vgo = (VisualGraphObject)vg.visualedges.get(keys.next());
			traceVisualGraphObject(vgo, "  ", vgo.getBaseComposite() == markbcc);
		}
		for(final Iterator keys = vg.isolatedvisualedges.keySet().iterator(); 
			keys.hasNext(); ) {
			vgo = (VisualGraphObject)vg.isolatedvisualedges.get(keys.next());
			traceVisualGraphObject(vgo, "  ", vgo.getBaseComposite() == markbcc);
		}
	}
	
	/**
	 * Traces the given <em>bc</em>.
	 * <br>@param bc
	 * <br>@param label the prefix to trace text
	 * <br>@param mark used to mark/unmark <em>bc</em>. Meaning of 
	 *                 marked/unmarked is decided by the caller.
	 */
	static final void traceBaseComposite(final BaseComposite bc, 
							                  final String label,
							                  final boolean mark) {
		// "c" marks a Composite and "cl" any other BaseComposite. A trailing " x" marks bc.
		DebugTraceUtilities.traceLine(label, "" + (bc instanceof Composite ? 
						 "c" : "cl") + " [" + Debug.hashcode(bc) + "]" + " " + 
						 bc.getName() + (mark ? " x" : ""));
	}

	/**
	 * Traces the given <em>vgo</em>.
	 * <br>@param vgo
	 * <br>@param label the prefix to trace text
	 * <br>@param unitmarked used to mark/unmark <em>vgo</em>. Meaning of 
	 *                        marked/unmarked is decided by the caller.
	 */
	static final void traceVisualGraphObject(final VisualGraphObject vgo,
								                  final String label,
								                  final boolean unitmarked) {
		// Any non-node is cast to VisualEdge, so the map must hold only nodes and edges. The label
		// is left out when there is no graph object.
		DebugTraceUtilities.traceLine(label, "" + (vgo instanceof VisualNode ? 
						"vn" : VisualEdgeUtil.isIsolated((VisualEdge)vgo) ? 
							   "ive" : "ve") + " [" + Debug.hashcode(vgo) + "]" 
							 + " [" + Debug.hashcode(vgo.getBaseComposite()) + 
							 "]"
							 + " " + ((vgo.getGraphObject() != null)?vgo.getGraphObject().getLabel() : "") + (unitmarked ? 
							      " x" : ""));
	}
	
}
