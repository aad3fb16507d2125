package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Methods in this class implement all necessary functions for re-connecting
 * edges of -- typically -- collapsed or moved nodes or subgraphs. As such,
 * the methods encapsulate in the reconnection only those changes which are 
 * missing if a VisualNode is moved, e.g. from a top-level to a subgraph.</p>
 *  
 */
class InteractionCrossMoveVisualNode {
	static final boolean TRACE_EDGE_REMOVAL = false;
	static final boolean TRACE_EDGE_REAPPLY = false;
	/**
	 * Removes all connections (edges) for the given node -- or subgraph --
	 * denoted by info. Before removal, the size adjustments of all affected
	 * VisualSubgraphs are reset to normal and recorded in the returned Map.
	 * @param info VisualNodeConnectionInfo.
	 * @param removedVisualEdges Set which records edges whose regular removal
	 *  failed and which have been isolated instead.
	 * @return Map of VisualSubgraphs to their previous size adjustment.  
	 */
	static final Map removeConnections(DefaultVisualGraphView view,
	 		VisualNodeConnectionInfo info, Set removedVisualEdges) {
		// -- record size adjustments -- 
		final HashMap veConnectionInfo = new HashMap(info.countConnections);
		// This must run before any edge is removed. It sets every affected subgraph's size
		// adjustment to 1, and the returned map holds only the values that were different from 1.
		recordSizeAdjustments(info, veConnectionInfo);
		// -- remove source and target visual edges
		removeSourceVisualEdges(view, info, info.veSource, removedVisualEdges);
		// Regular source and target edges are removed first, then the isolated ones, then loops.
		// Each kind is handled both for the plain list and for the H list.
		removeSourceVisualEdges(view, info, info.veSourceH, removedVisualEdges);
		removeTargetVisualEdges(view, info, info.veTarget, removedVisualEdges);
		removeTargetVisualEdges(view, info, info.veTargetH, removedVisualEdges);
		// -- unconnect isolated source visual edges
		removeIsolatedSourceEdges(view, info, info.iveSource, removedVisualEdges);
		removeIsolatedSourceEdges(view, info, info.iveSourceH, removedVisualEdges);
		// -- unconnect isolated target visual edges
		removeIsolatedTargetEdges(view, info, info.iveTarget, removedVisualEdges);
		removeIsolatedTargetEdges(view, info, info.iveTargetH, removedVisualEdges);
		// -- unconnect isolated loop visual edges
		removeIsolatedLoopEdges(view, info, info.iveLoop, removedVisualEdges);
		removeIsolatedLoopEdges(view, info, info.iveLoopH, removedVisualEdges);
		// -- done
		return veConnectionInfo;
	}
	/**
	 * Reestablishes connections for the given node. Actually performs the
	 * the counterpart to removeConnections(VisualNodeConnectionInfo, Set).
	 * @param info VisualNodeConnectionInfo.
	 * @param failedVisualEdges Optional List for failures.
	 * @param removedVisualEdges Optional Set of visual edges, which have been
	 * 	removed. If != null, the edges contained in this Set are skipped.
	 * @param veConnectionInfo Optional Map of size adjustments to restore.
	 */
	static final void reapplyConnections(DefaultVisualGraphView view,
					VisualNodeConnectionInfo info, List failedVisualEdges,
					Set removedVisualEdges, Map veConnectionInfo,
					boolean creatingUndoRedo, boolean initiallyReplacedEdges) {
		final HashMap ve2connectioninfo =
			view.interaction.ve2connectioninfo;
		// The automatic port reassignment setting is read once and applied to every reconnected
		// edge.
		final boolean automaticPortAssignment;
		automaticPortAssignment =
			view.internalGetAutomaticPortReassignment();
		// Edges listed in removedVisualEdges were already left isolated during removal, so each
		// reapply step skips them.
		reapplySourceEdges(view, ve2connectioninfo, 
			info, info.veSource, failedVisualEdges, removedVisualEdges,
			initiallyReplacedEdges, automaticPortAssignment, creatingUndoRedo);
		reapplySourceEdges(view, ve2connectioninfo, 
				info, info.veSourceH, failedVisualEdges, removedVisualEdges,
				initiallyReplacedEdges, automaticPortAssignment, creatingUndoRedo);
		reapplyTargetEdges(view, ve2connectioninfo,
				info, info.veTarget, failedVisualEdges, removedVisualEdges,
				initiallyReplacedEdges, automaticPortAssignment, creatingUndoRedo);
		reapplyTargetEdges(view, ve2connectioninfo,
				info, info.veTargetH, failedVisualEdges, removedVisualEdges,
				initiallyReplacedEdges, automaticPortAssignment, creatingUndoRedo);
		reapplyIsolatedSourceEdges(view,
				info, info.iveSource, removedVisualEdges, creatingUndoRedo);
		reapplyIsolatedSourceEdges(view,
				info, info.iveSourceH, removedVisualEdges, creatingUndoRedo);
		reapplyIsolatedTargetEdges(view,
				info, info.iveTarget, removedVisualEdges, creatingUndoRedo);
		reapplyIsolatedTargetEdges(view,
				info, info.iveTargetH, removedVisualEdges, creatingUndoRedo);
		reapplyIsolatedLoopEdges(info, info.iveLoop, removedVisualEdges, creatingUndoRedo);
		reapplyIsolatedLoopEdges(info, info.iveLoopH, removedVisualEdges, creatingUndoRedo);
		// -- restore original sizes
		if (veConnectionInfo != null)
			restoreSizeAdjustments(veConnectionInfo);
	}
	/**
	 * Restores coordinates of the VisualEdges of the given
	 * VisualNodeConnectionInfo from the given Map.
	 * @param info VisualNodeConnectionInfo.
	 * @param veConnectionInfo Map with coordinates.
	 */
	static final void restoreEdgeCoordinates(VisualNodeConnectionInfo info,
			Map veConnectionInfo) {
		restoreEdgeCoordinatesOf(info.veSource, veConnectionInfo);
		restoreEdgeCoordinatesOf(info.veSourceH, veConnectionInfo);
		restoreEdgeCoordinatesOf(info.veTarget, veConnectionInfo);
		restoreEdgeCoordinatesOf(info.veTargetH, veConnectionInfo);
		restoreEdgeCoordinatesOf(info.iveLoop, veConnectionInfo);
		restoreEdgeCoordinatesOf(info.iveLoopH, veConnectionInfo);
	}
	private static final void restoreEdgeCoordinatesOf(List l, Map m) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			final Coordinate[] coords = (Coordinate[]) m.get(ve);
			// Edges without recorded coordinates keep their current shape.
			if (coords != null)
				ve.getComposite().setCoordinates(coords);
		}
	}
	
	/**
	 * Records each VisualGraphObjectContainer which is connected with a
	 * VisualEdge represented by info.
	 * @param info VisualNodeConnectionInfo, representing all edges which are 
	 * reconnected.
	 * @param m Map for VisualSubgraph and their current sizeAdjustment to
	 * allow restoration with different adjustment.
	 */
	private static final void recordSizeAdjustments(VisualNodeConnectionInfo info,
			Map m) {
		// A subgraph can appear once per edge. For example, a subgraph at 3 holding two edges is
		// recorded as 3 and reset to 1 on the first visit. On the second visit it reads 1 and is
		// not recorded again, so the original 3 survives.
		final Iterator iter = info.ve2vgoc.values().iterator();
		while (iter.hasNext()) {
			final Object o = iter.next();
			if (o instanceof VisualSubgraph) {
				final VisualSubgraph vsubg = (VisualSubgraph) o;
				final CompositeGroup cg =  vsubg.getCompositeGroup();
				final int sa = cg.getSizeAdjustment();
				if (sa != 1) {
					m.put(vsubg, new Integer(sa));
					cg.setSizeAdjustment(1);
				}
			}
		}
	}
	/**
	 * Only subgraphs recorded by recordSizeAdjustments are touched. Subgraphs whose adjustment
	 * already was 1 keep whatever they have now.
	 */
	private static final void restoreSizeAdjustments(Map m) {
		final Iterator iter = m.keySet().iterator();
		while (iter.hasNext()) {
			final VisualSubgraph vsubg = (VisualSubgraph) iter.next();
			final CompositeGroup g = vsubg.getCompositeGroup();
			g.setSizeAdjustment(((Integer) m.get(vsubg)).intValue());
		}
	}
	/**
	 * Removes the given edges, whose source is the node; edges which cannot be
	 * removed are recorded and kept as isolated edges connected to their target.
	 */
	private static final void removeSourceVisualEdges(DefaultVisualGraphView view,
			VisualNodeConnectionInfo info, List l, Set removedVisualEdges) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			boolean removed = false;
			final VisualGraphObjectContainer parentContainer = 
				(VisualGraphObjectContainer) info.ve2vgoc.get(ve);
			// removed is set only after removeVisualEdge succeeds, so the fallback below knows
			// whether the visual edge is already gone. A failure in the model's removeEdge must
			// not call removeVisualEdge a second time.
			try {
				parentContainer.removeVisualEdge(ve);
				removed = true;
				parentContainer.getGraphObjectContainer().removeEdge(ve.getEdge());
			}
			catch (IllegalEdgeException ex) {
				// -- internal error
				removedVisualEdges.add(ve);
				// -- now connect target
				final RuleConfiguration rc =
					view.getRuleConfiguration();
				// Rule checks and vetoes are pushed off for the fallback and popped in reverse
				// order in the finally block. Keep each push paired with exactly one pop, even
				// when the fallback throws.
				rc.enableRuleChecksWithStack(false);
				view.enableVetosWithStack(false);
				view.getGraph().enableVetosWithStack(false);
				try {
					if (!removed)
						parentContainer.removeVisualEdge(ve);
					parentContainer.getGraphObjectContainer().removeEdge(ve.getEdge());
					// The edge is removed from the graph, then kept as an isolated edge hanging
					// only on its original target, with the recorded target node and port.
					VisualEdgeUtil.connectVisualEdgeTarget(ve,
						(VisualNode) info.veSource2vnTarget.get(ve),
						(VisualPort) info.veSource2vpTarget.get(ve));
					parentContainer.addIsolatedVisualEdge(ve);
					// Positions recorded in view.interaction.edgepositions are put back after the
					// edge is re-added as isolated. Edges without an entry keep their current
					// coordinates.
					final Coordinate[] coords = (Coordinate[]) view.interaction.edgepositions.get(ve);
					if (coords != null)
						ve.getComposite().setCoordinates(coords);
				}
				catch (IllegalEdgeException ie2) {
				}
				finally {
					// Pops in reverse order of the pushes above, so the enclosing enable states
					// come back as they were.
					view.getGraph().enableVetosFromStack();
					view.enableVetosFromStack();
					rc.enableRuleChecksFromStack();
				}
			}
		}
	}
	/**
	 * Removes the given edges, whose target is the node; edges which cannot be
	 * removed are recorded and kept as isolated edges connected to their source.
	 */
	private static final void removeTargetVisualEdges(DefaultVisualGraphView view,
			VisualNodeConnectionInfo info, List l, Set removedVisualEdges) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			boolean removed = false;
			final VisualGraphObjectContainer parentContainer = 
				(VisualGraphObjectContainer) info.ve2vgoc.get(ve);
			try {
				parentContainer.removeVisualEdge(ve);
				// removed is set only after removeVisualEdge succeeds, so the fallback below knows
				// whether the visual edge is already gone. A failure in the model's removeEdge
				// must not call removeVisualEdge a second time.
				removed = true;
				parentContainer.getGraphObjectContainer().removeEdge(ve.getEdge());
			}
			catch (IllegalEdgeException ex) {
				// -- internal error
				removedVisualEdges.add(ve);
				// -- now connect source
				final RuleConfiguration rc =
					view.getRuleConfiguration();
				rc.enableRuleChecksWithStack(false);
				view.enableVetosWithStack(false);
				view.getGraph().enableVetosWithStack(false);
				try {
					if (!removed)
						parentContainer.removeVisualEdge(ve);
					parentContainer.getGraphObjectContainer().removeEdge(ve.getEdge());
					// The edge is removed from the graph, then kept as an isolated edge hanging
					// only on its original source, with the recorded source node and port.
					VisualEdgeUtil.connectVisualEdgeSource(ve,
							(VisualNode) info.veTarget2vnSource.get(ve),
							(VisualPort) info.veTarget2vpSource.get(ve));
					parentContainer.addIsolatedVisualEdge(ve);
					final Coordinate[] coords = (Coordinate[]) view.interaction.edgepositions.get(ve);
					if (coords != null)
						ve.getComposite().setCoordinates(coords);
				}
				catch (IllegalEdgeException ie2) {
				}
				finally {
					view.getGraph().enableVetosFromStack();					
					view.enableVetosFromStack();
					rc.enableRuleChecksFromStack();
				}
			}
		}
	}
	/**
	 * Removes the given isolated source edges; on failure they are recorded
	 * and unconnected from the node.
	 */
	private static final void removeIsolatedSourceEdges(DefaultVisualGraphView view,
			VisualNodeConnectionInfo info, List l, Set removedVisualEdges) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			// Isolated edges are looked up in ive2vgoc, not in ve2vgoc.
			final VisualGraphObjectContainer vgoc =
				(VisualGraphObjectContainer) info.ive2vgoc.get(ve);
			try {
				vgoc.removeIsolatedVisualEdge(ve);
			}
			catch (IllegalEdgeException ex) {
				// -- internal error
				removedVisualEdges.add(ve);
				// -- now unconnect from source, add isolated
				final RuleConfiguration rc =
					view.getRuleConfiguration();
				rc.enableRuleChecksWithStack(false);
				view.enableVetosWithStack(false);
				view.getGraph().enableVetosWithStack(false);
				try {
					// As a fallback, the edge is detached from the node recorded in ive2vn, and
					// its stored positions are then reapplied if any exist.
					VisualEdgeUtil.unconnectVisualEdge(vgoc,
						(VisualNode) info.ive2vn.get(ve), ve);
					final Coordinate[] coords = (Coordinate[]) view.interaction.edgepositions.get(ve);
					if (coords != null)
						ve.getComposite().setCoordinates(coords);
				}
				finally {
					view.getGraph().enableVetosFromStack();
					view.enableVetosFromStack();
					rc.enableRuleChecksFromStack();
				}
			}
		}
	}
	/**
	 * Removes the given isolated target edges; on failure they are recorded
	 * and unconnected from the node.
	 */
	private static final void removeIsolatedTargetEdges(DefaultVisualGraphView view,
			VisualNodeConnectionInfo info, List l, Set removedVisualEdges) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			final VisualGraphObjectContainer vgoc =
				(VisualGraphObjectContainer) info.ive2vgoc.get(ve);
			try {
				vgoc.removeIsolatedVisualEdge(ve);
			}
			catch (IllegalEdgeException ex) {
				// -- internal error
				removedVisualEdges.add(ve);
				// -- now unconnect from target, add isolated
				final RuleConfiguration rc =
					view.getRuleConfiguration();
				rc.enableRuleChecksWithStack(false);
				view.enableVetosWithStack(false);
				view.getGraph().enableVetosWithStack(false);
				try {
					VisualEdgeUtil.unconnectVisualEdge(vgoc,
						(VisualNode) info.ive2vn.get(ve), ve);
					final Coordinate[] coords = (Coordinate[]) view.interaction.edgepositions.get(ve);
					if (coords != null)
						ve.getComposite().setCoordinates(coords);				}
				finally {
					view.getGraph().enableVetosFromStack();
					view.enableVetosFromStack();
					rc.enableRuleChecksFromStack();
				}
			}
		}
	}
	/**
	 * Removes the given isolated loop edges; on failure they are recorded
	 * and unconnected from the node.
	 */
	private static final void removeIsolatedLoopEdges(DefaultVisualGraphView view,
			VisualNodeConnectionInfo info, List l, Set removedVisualEdges) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			final VisualGraphObjectContainer vgoc =
				(VisualGraphObjectContainer) info.ive2vgoc.get(ve);
			try {
				vgoc.removeIsolatedVisualEdge(ve);
			}
			catch (IllegalEdgeException ex) {
				// -- internal error
				removedVisualEdges.add(ve);
				// -- now unconnect from the node, add isolated
				final RuleConfiguration rc =
					view.getRuleConfiguration();
				rc.enableRuleChecksWithStack(false);
				view.enableVetosWithStack(false);
				view.getGraph().enableVetosWithStack(false);
				try {
					VisualEdgeUtil.unconnectVisualEdge(vgoc,
							(VisualNode) info.ive2vn.get(ve), ve);
					final Coordinate[] coords = (Coordinate[]) view.interaction.edgepositions.get(ve);
					if (coords != null)
						ve.getComposite().setCoordinates(coords);				
				}
				finally {
					view.getGraph().enableVetosFromStack();
					view.enableVetosFromStack();
					rc.enableRuleChecksFromStack();
				}
			}
		}
	}
	/**
	 * <p>Reapplies source edges of the given node-connection-info info.
	 * Performs the actual new connection.</p>
	 * <p>Edges contained in selectionsettings are skipped; edges which cannot
	 * be reconnected are added to f, if given.</p>
	 */
	private static final void reapplySourceEdges(DefaultVisualGraphView view,
			Map ve2connectioninfo, VisualNodeConnectionInfo info, List l, List f, Set selectionsettings,
			boolean enforceOriginalSourceDeepAndTarget, boolean automaticPortReassignment, boolean creatingUndoRedo) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			// -- do we skip the ve
			if (selectionsettings != null)
				if (selectionsettings.contains(ve))
					continue;
			// --
			final VisualNode vnSourceTmp =
				(VisualNode) info.veSource2vnSourceDeep.get(ve);
			final VisualNode vnTargetTmp =
				(VisualNode) info.veSource2vnTargetDeep.get(ve);
			final VisualPort vpSourceTmp =
				(VisualPort) info.veSource2vpSourceDeep.get(ve);
			final VisualPort vpTargetTmp =
				(VisualPort) info.veSource2vpTargetDeep.get(ve);
			final VisualNode vnSource, vnTarget;
			final VisualPort vpSource, vpTarget;
			final VisualEdge tmp;
			// -- if we enforce the ends of veSource, we still allow for changes in the target's
			// -- parentcontainer
			if (enforceOriginalSourceDeepAndTarget) {
				if (isEdgeSelected(info, ve)) {
					if ((vnTargetTmp == null ||
						 (!InteractionUtil.isSelectedItselfOrParent(vnTargetTmp)))) {
						final VisualGraphObjectContainer vgoc =
							(VisualGraphObjectContainer) info.ve2vgoc.get(ve);
						// vnSourceTmp must be non-null on this path, since its parent container
						// becomes the edge's new home.
						final VisualGraphObjectContainer vgocTarget =
							vnSourceTmp.getParentContainer();
						moveEdgeToContainer(view, info, ve, vnSourceTmp, vpSourceTmp,
								vgoc, vgocTarget, true, creatingUndoRedo);
						ve.setRule((String) info.ve2rule.get(ve));
						restoreEdgeSelection(info, ve);
						moveSelectionBetweenContainers(vgoc, vgocTarget, ve);
						continue;
					}
				}
				vnSource = vnSourceTmp;
				vnTarget = vnTargetTmp;
				vpSource = vpSourceTmp;
				vpTarget = vpTargetTmp;
			}
			else {
				vnSource = vnSourceTmp;
				vnTarget = vnTargetTmp;
				vpSource = vpSourceTmp;
				vpTarget = vpTargetTmp;
			}
			// A null result means the edge could not be reconnected; it then goes to f when a list
			// is given. The rule is looked up by the original ve, not by the returned edge.
			tmp = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(view, ve,
				vnSource, vnTarget, vpSource, vpTarget, false, false,
				false, true/*updateVisuals*/, false);
			if (tmp != null) {
				reassignShortestDistancePorts(tmp, vnSource, vnTarget, automaticPortReassignment);
				tmp.setRule((String) info.ve2rule.get(ve));
				restoreEdgeSelection(info, tmp);
			}
			else
				if (f != null)
					f.add(ve);
		}
	}
	/**
	 * <p>Reapplies target edges of the given node-connection-info info.
	 * Performs the actual new connection.</p>
	 * <p>Edges contained in selectionsettings are skipped; edges which cannot
	 * be reconnected are added to f, if given.</p>
	 */
	private static final void reapplyTargetEdges(DefaultVisualGraphView view,
			Map ve2connectioninfo, VisualNodeConnectionInfo info, List l, List f, Set selectionsettings,
			boolean enforceOriginalSourceDeepAndTarget, boolean automaticPortReassignment, boolean creatingUndoRedo) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			// -- do we skip the ve
			if (selectionsettings != null)
				if (selectionsettings.contains(ve))
					continue;
			// --
			final VisualNode vnSourceTmp =
				(VisualNode) info.veTarget2vnSourceDeep.get(ve);
			final VisualNode vnTargetTmp =
				(VisualNode) info.veTarget2vnTargetDeep.get(ve);
			final VisualPort vpSourceTmp =
				(VisualPort) info.veTarget2vpSourceDeep.get(ve);
			final VisualPort vpTargetTmp =
				(VisualPort) info.veTarget2vpTargetDeep.get(ve);
			final VisualNode vnSource, vnTarget;
			final VisualPort vpSource, vpTarget;
			final VisualEdge tmp;
			// -- if we enforce the ends of veTarget, we still allow for changes in the source's
			// -- parentcontainer
			if (enforceOriginalSourceDeepAndTarget) {
				if (isEdgeSelected(info, ve)) {
					if ((vnSourceTmp == null ||
						(!InteractionUtil.isSelectedItselfOrParent(vnSourceTmp)))) {
						final VisualGraphObjectContainer vgoc =
							(VisualGraphObjectContainer) info.ve2vgoc.get(ve);
						// vnTargetTmp must be non-null on this path, since its parent container
						// becomes the edge's new home.
						final VisualGraphObjectContainer vgocTarget =
							vnTargetTmp.getParentContainer();
						moveEdgeToContainer(view, info, ve, vnTargetTmp, vpTargetTmp,
							vgoc, vgocTarget, false, creatingUndoRedo);
						ve.setRule((String) info.ve2rule.get(ve));
						restoreEdgeSelection(info, ve);
						moveSelectionBetweenContainers(vgoc, vgocTarget, ve);
						continue;
					}
				}
				vnSource = vnSourceTmp;
				vnTarget = vnTargetTmp;
				vpSource = vpSourceTmp;
				vpTarget = vpTargetTmp;
			}
			else {
				vnSource = vnSourceTmp;
				vnTarget = vnTargetTmp;
				vpSource = vpSourceTmp;
				vpTarget = vpTargetTmp;
			}
			tmp = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(view, ve,
				vnSource, vnTarget, vpSource, vpTarget, false, false,
				false, true/*updateVisuals*/, false);
			if (tmp != null) {
				reassignShortestDistancePorts(tmp, vnSource, vnTarget, automaticPortReassignment);
				tmp.setRule((String) info.ve2rule.get(ve));
				restoreEdgeSelection(info, tmp);
			}
			else
				if (f != null)
					f.add(ve);
		}
	}
	/**
	 * Moves the isolated source edges into the container of their deep node
	 * and reconnects their source.
	 */
	private static final void reapplyIsolatedSourceEdges(DefaultVisualGraphView view,
			VisualNodeConnectionInfo info, List l, Set selectionsettings, boolean creatingUndoRedo) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			// -- do we skip the ve
			if (selectionsettings != null)
				if (selectionsettings.contains(ve))
					continue;
			// --
			final VisualNode vnDeep = (VisualNode) info.ive2vn_deep.get(ve);
			final VisualPort vp = (VisualPort) info.ive2vp_source_deep.get(ve);
			final VisualGraphObjectContainer vgocSource =
				(VisualGraphObjectContainer) info.ive2vgoc.get(ve);
			final VisualGraphObjectContainer vgocTarget =
				vnDeep.getParentContainer();
			moveEdgeToContainer(view, info, ve, vnDeep, vp, vgocSource, vgocTarget, true, creatingUndoRedo);
			ve.setRule((String) info.ve2rule.get(ve));
			restoreEdgeSelection(info, ve);
		}		
	}
	/**
	 * Moves the isolated target edges into the container of their deep node
	 * and reconnects their target.
	 */
	private static final void reapplyIsolatedTargetEdges(DefaultVisualGraphView view,
			VisualNodeConnectionInfo info, List l, Set selectionsettings, boolean creatingUndoRedo) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			// -- do we skip the ve
			if (selectionsettings != null)
				if (selectionsettings.contains(ve))
					continue;
			// --
			final VisualNode vnDeep = (VisualNode) info.ive2vn_deep.get(ve);
			final VisualPort vp = (VisualPort) info.ive2vp_target_deep.get(ve);
			final VisualGraphObjectContainer vgocSource =
				(VisualGraphObjectContainer) info.ive2vgoc.get(ve);
			final VisualGraphObjectContainer vgocTarget =
				vnDeep.getParentContainer();
			moveEdgeToContainer(view, info, ve, vnDeep, vp, vgocSource, vgocTarget, false, creatingUndoRedo);
			ve.setRule((String) info.ve2rule.get(ve));
			restoreEdgeSelection(info, ve);
		}
	}
	/**
	 * Adds the isolated loop edges to the container of their node and
	 * reconnects source and target.
	 */
	private static final void reapplyIsolatedLoopEdges(VisualNodeConnectionInfo info, List l, Set selectionsettings,
		boolean creatingUndoRedo) {
		final Iterator iter = l.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			// -- do we skip the ve
			if (selectionsettings != null)
				if (selectionsettings.contains(ve))
					continue;
			// --
			final VisualNode vn = (VisualNode) info.ive2vn.get(ve);
			final VisualPort vpSource = (VisualPort) info.ive2vp_source.get(ve);
			final VisualPort vpTarget = (VisualPort) info.ive2vp_target.get(ve);
			final VisualGraphObjectContainer vgocTarget = vn.getParentContainer();
			// A loop edge is re-added to the node's current parent container, which may differ
			// from the container it was removed from.
			vgocTarget.addIsolatedVisualEdge(ve);
			ve.setRule((String) info.ve2rule.get(ve));
			// -- now reestablish source and target, with correct reassignment
			InteractionUtil.connectSource(ve, vn, vpSource);
			vgocTarget.specificPortReassignmentVisualEdgeSource(ve,
				new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
					vpSource.getPort().getDenotation().getName(), vn));
			((DefaultVisualEdge) ve).setVisualSourceAndPort(vn, vpSource);
			// -- target
			InteractionUtil.connectTarget(ve, vn, vpTarget);
			vgocTarget.specificPortReassignmentVisualEdgeTarget(ve,
					new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
						vpTarget.getPort().getDenotation().getName(), vn));
			((DefaultVisualEdge) ve).setVisualTargetAndPort(vn, vpTarget);
			restoreEdgeSelection(info, ve);
		}
	}
	/**
	 * Tries to reconnect previously rejected edges; edges reconnected
	 * successfully are removed from the given List.
	 */
	static final void reapplyRejectedConnections(DefaultVisualGraphView view, 
			List rejected) {
		final HashMap ve2connectioninfo = view.interaction.ve2connectioninfo;
		final boolean automaticPortReassignment = 
			view.internalGetAutomaticPortReassignment();
		// Nothing is attempted without a rejected list or without recorded connection info on the
		// view.
		if (rejected == null || ve2connectioninfo == null)
			return;
		final Iterator iter = rejected.iterator();
		while (iter.hasNext()) {
			final VisualEdge ve = (VisualEdge) iter.next();
			final VisualEdgeConnectionInfo vei =
				(VisualEdgeConnectionInfo) ve2connectioninfo.get(ve);
			if (vei == null) 
				continue;
			final VisualEdge vetmp = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(view, ve,
				vei.vn_source_deep, vei.vn_target_deep, vei.vp_source_deep, vei.vp_target_deep,
				false /*isTransient*/, false, false, true, false);
			if (vetmp != null) {
				reassignShortestDistancePorts(vetmp, vei.vn_source_deep, vei.vn_target_deep, 
					automaticPortReassignment);
				vetmp.setRule(vei.rule);
				restoreRejectedEdgeSelection(vetmp, vei);
				iter.remove();
			}
		}		
	}
	/**
	 * Moves the selection entry of the given object from one container's
	 * selection map to the other's.
	 */
	private static final void moveSelectionBetweenContainers(
			VisualGraphObjectContainer from, VisualGraphObjectContainer to, VisualGraphObject vgo) {
		// Nothing changes when both containers are the same. Only view and subgraph selection maps
		// are updated, and a container without a selection map is skipped.
		if (from != to) {
			if (from instanceof DefaultVisualGraphView) {
				final DefaultVisualGraphView vgv = (DefaultVisualGraphView) from;
				if (vgv.interaction.selectionmap != null)
					vgv.interaction.selectionmap.remove(vgo);
			}
			else if (from instanceof DefaultVisualSubgraph) {
				final DefaultVisualSubgraph vsubg = (DefaultVisualSubgraph) from;
				if (vsubg.interaction.selectionmap != null)
					vsubg.interaction.selectionmap.remove(vgo);
			}
			if (to instanceof DefaultVisualGraphView) {
				final DefaultVisualGraphView vgv = (DefaultVisualGraphView) to;
				if (vgv.interaction.selectionmap != null)
					vgv.interaction.selectionmap.add(vgo);
			}
			else if (to instanceof DefaultVisualSubgraph) {
				final DefaultVisualSubgraph vsubg = (DefaultVisualSubgraph) to;
				if (vsubg.interaction.selectionmap != null)
					vsubg.interaction.selectionmap.add(vgo);
			}
		}
	}
	/**
	 * Returns the recorded selection state of the given edge, false if none.
	 */
	private static final boolean isEdgeSelected(VisualNodeConnectionInfo info, VisualEdge ve) {
		// An edge without a recorded selection counts as not selected.
		final Boolean b = (Boolean) info.ve2selection.get(ve);
		if (b == null)
			return false;
		return b.booleanValue();
	}
	/**
	 * Restores the edge-selection with respect to the edge-connection-info
	 * info.
	 */
	private static final void restoreEdgeSelection(VisualNodeConnectionInfo info, VisualEdge tmp) {
		final Boolean b = (Boolean) info.ve2selection.get(tmp);
		// Events are switched off around setSelected and switched back on in reverse order in
		// finally, so restoring the selection fires no events. Edges without a recorded state are
		// not touched.
		if (b != null) {
			try {
				tmp.getBaseComposite().disableEvents(2);
				tmp.getBaseComposite().disableAttributableEvents();
				tmp.getComposite().setSelected(b.booleanValue());
			}
			finally {
				tmp.getBaseComposite().enableAttributableEvents();
				tmp.getBaseComposite().enableEvents(2);
			}				
		}		
	}
	/**
	 * Restores the edge-selection with respect to the edge-connection-info
	 * info.
	 */
	private static final void restoreRejectedEdgeSelection(VisualEdge tmp, 
			VisualEdgeConnectionInfo info) {
		// Events are switched off around setSelected and switched back on in reverse order in
		// finally, so the restored selection fires no events.
		try {
			tmp.getBaseComposite().disableEvents(2);
			tmp.getBaseComposite().disableAttributableEvents();
			tmp.getComposite().setSelected(info.selected);
		}
		finally {
			tmp.getBaseComposite().enableAttributableEvents();
			tmp.getBaseComposite().enableEvents(2);
		}						
	}
	/**
	 * Re-enforces the source-port and the target-port of the given edge with respect
	 * to a newly-assigned source/target-port but applying a shortest-distance predicate.
	 * Does nothing if automaticPortReassignment is false.
	 */
	private static final void reassignShortestDistancePorts(VisualEdge vetmp, VisualNode vnSource,
			VisualNode vnTarget, boolean automaticPortReassignment) {
		if (automaticPortReassignment) {
			// The edge's current visual ends may differ from the recorded deep nodes vnSource and
			// vnTarget. Both are needed for the transforms below and must be non-null.
			final VisualNode vns = vetmp.getVisualSource();
			final VisualNode vnt = vetmp.getVisualTarget();
			final VisualGraphObjectContainer parent = vetmp.getParentContainer();
			// An edge without a parent container keeps its ports unchanged.
			if (parent != null) {
				// -- 1. calculate shortest Coordinate with respect to the locations
				// 		 of the source and the target nodes in absolute distances 
				// 		 reapply predicate
				final Coordinate c1 = vnSource.getBoundingBox().getCenter();
				final Coordinate c2 = vnTarget.getBoundingBox().getCenter();
				// -- we need to determine the appropiate transformations
				final CompositeHierarchyPath chp1 =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(vnSource.getComposite());
				final CompositeHierarchyPath chp2 =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(vnTarget.getComposite());
				final CompositeHierarchyPath chp3 =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(vns.getComposite());
				final CompositeHierarchyPath chp4 =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(vnt.getComposite());
				final Transform2D t1 = chp1.buildTransform(3);
				final Transform2D t2 = chp4.buildTransform(2);
				final Transform2D t3 = chp2.buildTransform(3);
				final Transform2D t4 = chp3.buildTransform(2);
				// -- transform c1 in the relative location of vnt and c2 accordingly
				CoordinateOperations.transform(new Transform2D[] { t1, t2 }, c1);
				CoordinateOperations.transform(new Transform2D[] { t3, t4 }, c2);
				parent.specificPortReassignmentVisualEdge(vetmp,
					new VisualPortAssignmentPredicate.ConstrainedShortestDistancePredicate(c2, vnSource),
					new VisualPortAssignmentPredicate.ConstrainedShortestDistancePredicate(c1, vnTarget));
			}
		}
	}
	/**
	 * <p>Moves a given VisualEdge from its previous VisualGraphObjectContainer to
	 * another and reestablishes the connection, i.e. source or target VisualNode, to
	 * the moved edge according to the previously connected port.</p>
	 * @param view DefaultVisualGraphView.
	 * @param info VisualNodeConnectionInfo.
	 * @param ve VisualEdge to move.
	 * @param vnRef VisualNode to reconnect.
	 * @param vpRef VisualPort to reconnect.
	 * @param vgocSource VisualGraphObjectContainer to move from.
	 * @param vgocTarget VisualGraphObjectContainer to add to.
	 * @param isSource If true, the source is reconnected, otherwise the target.
	 * @param createUndoRedoAction If true, an undo/redo action for the changed
	 *  coordinates is logged.
	 */
	private static final void moveEdgeToContainer(DefaultVisualGraphView view, final VisualNodeConnectionInfo info, 
			final VisualEdge ve,
			final VisualNode vnRef, final VisualPort vpRef, 
			final VisualGraphObjectContainer vgocSource, final VisualGraphObjectContainer vgocTarget,
			final boolean isSource, boolean createUndoRedoAction) {
		// The coordinates are captured before any conversion, so the undo action can put back the
		// exact previous shape.
		final Coordinate[] coordinates = ve.getCoordinates(); 
		final Transform2D t1;
		// Coordinates coming from the top-level view need no conversion out. Coordinates coming
		// from a subgraph are first brought out of it, then into the target subgraph if there is
		// one.
		if (vgocSource instanceof VisualGraphView)
			t1 = new Transform2D();
		else {
			t1 = VisualOperations.computeTransformFromVisualSubgraph(view,
					(VisualSubgraph) vgocSource);
		}
		// -- unassign ports
		InteractionUtil.killPorts(ve);
		// -- apply transformation, then reconnect
		VisualOperations.convertCoordinates(ve, t1);
		if (vgocTarget instanceof VisualSubgraph)
			VisualOperations.convertCoordinates(ve,
					VisualOperations.computeTransformToVisualSubgraph(view,
							(VisualSubgraph) vgocTarget));
		// -- create custom undo/redo
		if (createUndoRedoAction) {
			final Coordinate[] coordinates2 = ve.getCoordinates();
			// This undo action only swaps coordinates. The container move and reconnection are not
			// part of it.
			view.logCustomUndoRedo(new CustomUndoRedo() {
				private final VisualEdge edge = ve;
				private final Coordinate[] previousCoordinates = coordinates;
				private final Coordinate[] currentCoordinates = coordinates2;
	
				public void undo() {
					edge.setCoordinates(previousCoordinates);
				}
				public void redo() {
					edge.setCoordinates(currentCoordinates);
				}
				public String toString() {
					return "CustomUndoRedo for cross-graph moves:coords1=" + previousCoordinates +
						", coords2=" + currentCoordinates;
				}
						
			});
		}
		// The edge is added as isolated first, so that only the end named by isSource is
		// connected. The other end stays as it was.
		vgocTarget.addIsolatedVisualEdge(ve);
		if (isSource) {
			InteractionUtil.connectSource(ve, vnRef, vpRef);
			// -- set automatic port reassignment
			vgocTarget.specificPortReassignmentVisualEdgeSource(ve,
				new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
						vpRef.getPort().getDenotation().getName(), vnRef));
			((DefaultVisualEdge) ve).setVisualSourceAndPort(vnRef, vpRef);
		}
		else {
			InteractionUtil.connectTarget(ve, vnRef, vpRef);
			vgocTarget.specificPortReassignmentVisualEdgeTarget(ve,
				new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
						vpRef.getPort().getDenotation().getName(), vnRef));				
			((DefaultVisualEdge) ve).setVisualTargetAndPort(vnRef, vpRef);
		}
	}
}
