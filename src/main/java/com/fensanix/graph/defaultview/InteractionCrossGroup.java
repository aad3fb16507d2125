/*
 * Static helpers that carry dragged visual nodes and edges between the top-level view and nested
 * visual subgraphs while a drag is in progress. crossGraphMoves is the entry point. It splits the
 * dragged objects into nodes and edges. Nodes flow through crossMoveVisualNodes and
 * crossMoveIntoSubgraph, and each single node is moved by crossMove. Edges flow through
 * settleMovedEdge and the edge variant of crossMove. When commit is false the transfers,
 * rejections and undo-journal trimming are carried out, and when it is true the code mostly
 * gathers drop highlights into the InteractionHighlights. Around every batch, selection events of
 * the affected containers are switched off and then fired once per container afterwards.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeDropHandler;
import com.fensanix.graph.rule.handler.VisualNodeDropInfo;
import com.fensanix.graph.rule.handler.VisualNodeGroupDropHighlightInfo;
import com.fensanix.graph.rule.handler.VisualNodeMoveInSubgraphHighlightInfo;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandler;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphInfo;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandler;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveInfo;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class grouping all interaction operations across group of visual
 * objects, subgraphs.
 *
 */
final class InteractionCrossGroup implements Serializable {
	/**
	 * Not instantiable.
	 */
	private InteractionCrossGroup() {
		// NOOP
	}

	/**
	 * Moves the specified node from the visual (sub)graph in which it 
	 * currently resides into the given target view or subgraph.
	 * 
	 * @param view - the visual graph view
	 * @param vn2vsgMap - mapping node->original subgraph
	 * @param vn2vgoconMap - dragged nodes mapping->subgraph/container
	 * @param addedNodes - list of added visual nodes
	 * @param addedEdges - list of added visual edges
	 * @param vn - the dragged node
	 * @param vnRejected - list passed on when the connections are reapplied
	 * @param toview - target visual graph view, used if tosg is null 
	 * @param tosg - drop target visual subgraph or null
	 * @param cutEdges - passed on to the generic add
	 * @param layout - not used
	 * @param iinfo - the interaction info
	 * @param mouseX - node drop position horizontal coordinate
	 * @param mouseY - node drop position vertical coordinate
	 * @return true if node was successfully transfered from the original graph 
	 * container to the target graph/subgraph in question 
	 */
	final static boolean crossMove
	    (VisualGraphView view, Map vn2vsgMap, Map vn2vgoconMap, ArrayList addedNodes, ArrayList addedEdges,
	     VisualNode vn, List vnRejected, VisualGraphView toview, VisualSubgraph tosg, boolean cutEdges, 
	     boolean layout, InteractionInfo iinfo, int mouseX, int mouseY) {
		// The view is cast to DefaultVisualGraphView because the method reads its undo journal and
		// its interaction fields, so any other VisualGraphView implementation fails here with a
		// ClassCastException.
		DefaultVisualGraphView dvgv = (DefaultVisualGraphView)view;
		Composite c = vn.getComposite();
		UndoJournal uj;
		// The journal state is captured before anything changes so that a failed move can reset
		// the journal to it further down. When the view has no journal, both uj and ujs stay null
		// and that reset is skipped.
		UndoJournal.UndoJournalState ujs = (uj = dvgv.getUndoJournal())==null
			?null : uj.getState();
		// The source container is taken from the live node-to-subgraph map and not from vn2vsgMap,
		// so it reflects where the node sits now. A node that is in no subgraph is treated as
		// living directly in the view.
		Map vn2sgMap = VisualOperations.computeVisualNode2VisualSubgraphMap(dvgv);
		VisualGraphObjectContainer vgoc;
		if((vgoc=(VisualGraphObjectContainer)vn2sgMap.get(vn)) == null)
			vgoc = dvgv;
		VisualSubgraph vsg = (VisualSubgraph) vn2vsgMap.get(vn);
		// Connection info is built against the subgraph recorded at drag start when there is one,
		// otherwise against the view. The same object is used to remove the connections, to
		// reapply them, and to restore edge coordinates on failure.
		VisualNodeConnectionInfo vnci = vsg != null
				? new VisualNodeConnectionInfo(vsg, vn)
				: new VisualNodeConnectionInfo(dvgv, vn);
		HashSet alcs = new HashSet();
		// The node's connections are detached before the node is removed. The returned map and the
		// alcs set are handed back to reapplyConnections after the try block, which runs whether
		// the move succeeded or not.
		Map removedConnections = InteractionCrossMoveVisualNode.removeConnections(dvgv, vnci, alcs);
		// The memento is applied once before genericAdd and once more after either outcome, so the
		// node ends with the state the memento recorded.
		VisualNodeUtil.VNMoveMemento vnmm = new VisualNodeUtil.VNMoveMemento(vn,true,true);
		boolean cs=false, ceh=false;
		boolean res = true;
		boolean erem = false;
		boolean revert = false;
		{
			// Selection and events under mask 2 are saved and switched off around the transfer.
			// They are restored after the two catch clauses.
			cs = c.isSelected();
			ceh = c.areEventsEnabled(2);
			c.disableEvents(2);
			c.setSelected(false);
			try {
				// Removal comes first. erem is set only once removal and verify have both
				// succeeded, and this is how the GraphException handler knows whether the node
				// must be put back into vgoc.
				InteractionGenericAddRemove.genericRemove(dvgv, vgoc, vn);
				dvgv.verify();
				erem = true;
				// The bounds recorded in interaction.allpositions before the drag are logged as
				// the move-undo entry, independent of the later coordinate conversion.
				Boundary oldbounds = (Boundary) dvgv.interaction.allpositions.get(c);
				BoundingBox icb = new BoundingBox(oldbounds);
				InteractionUndoRedoInfos.logVisualNodeMoveUndo
					(dvgv, c, icb);
				Boundary oldcurrbounds = vn.getBoundingBox();
				// convert from the source container into the target one
				if(vgoc instanceof VisualSubgraph) {
					// When the from-transform is a pure translation by (100, 50), a node at (10,
					// 10) inside the source subgraph ends at (110, 60) in view coordinates. The
					// to-transform of tosg is then applied on top.
					Transform2D t = VisualOperations.computeTransformFromVisualSubgraph
						(dvgv, (VisualSubgraph)vgoc);
					VisualOperations.convertCoordinates(c,t);					
				}
				if (tosg != null) {
					Transform2D t = VisualOperations.computeTransformToVisualSubgraph
						(dvgv, tosg);
					VisualOperations.convertCoordinates(c,t);
				}
				// The undo/redo entry pairs the bounds before and after both conversions, so undo
				// returns the node to its frame in the source container.
				Boundary newbounds = vn.getBoundingBox();
				InteractionUndoRedoInfos.logVisualNodeMoveUndoRedo
					(dvgv, c, new BoundingBox(oldcurrbounds), new BoundingBox(newbounds));
				// A non-null tosg takes precedence over toview as the drop container.
				VisualGraphObjectContainer newvgoc = tosg != null ? tosg
						: toview;
				// The rule check runs on the target's graph: the internal graph of tosg, or toview
				// cast to DefaultVisualGraph. Its result goes into genericAdd as the
				// notransparentdrop flag.
				boolean notransparentdrop = RuleChecks.checkGraphRuleForEdgeInsertSinglePosition
					(view.getRuleConfiguration(),tosg != null
						 ?((DefaultVisualSubgraph)tosg).visualgraph
						 :(DefaultVisualGraph)toview);
				vnmm.apply(vn);
				// genericAdd may return false without throwing. In that case res is false but
				// revert stays false, so the journal is reset to the snapshot but the kill steps
				// below are skipped.
				res = InteractionGenericAddRemove.genericAdd
					(dvgv,vn2vsgMap,vn2vgoconMap,
					 newvgoc,vn,vnci,
					 addedNodes,addedEdges,
					 cutEdges, 
					 notransparentdrop,
					 mouseX,mouseY);
				// Selection bookkeeping runs only after a successful add into a different
				// container. The node leaves the old container's selection map and joins the new
				// one's, and any container whose selection map is null is skipped.
				if(res && vgoc != newvgoc) {
					if(vgoc instanceof DefaultVisualGraphView) {
						DefaultVisualGraphView dvgvc = 
							(DefaultVisualGraphView)vgoc;
						if(dvgvc.interaction.selectionmap != null)
							dvgvc.interaction.selectionmap.remove(vn);
					     }
					else if(vgoc instanceof DefaultVisualSubgraph) {
						DefaultVisualSubgraph dvsgc = 
							(DefaultVisualSubgraph)vgoc;
						if(dvsgc.interaction.selectionmap != null)
							dvsgc.interaction.selectionmap.remove(vn);
					     }
					if(newvgoc instanceof DefaultVisualGraphView) {
						DefaultVisualGraphView dvgvc = 
							(DefaultVisualGraphView)newvgoc;
						if(dvgvc.interaction.selectionmap != null)
							dvgvc.interaction.selectionmap.add(vn);
					     }
					else if(newvgoc instanceof DefaultVisualSubgraph) {
						DefaultVisualSubgraph dvsgc = 
							(DefaultVisualSubgraph)newvgoc;
						if(dvsgc.interaction.selectionmap != null)
							dvsgc.interaction.selectionmap.add(vn);
					     }
				}
			} catch (GraphException e) {
				// A GraphException after removal puts the node back through the veto path. For a
				// node that came from a subgraph, edge highlighting is then run to find a
				// candidate edge for the node to split.
				if(erem == true) {
					InteractionReject.rejectBackAfterVetoInGenericRemove
						(dvgv, vgoc, vn);
					if(vgoc != null && vgoc instanceof VisualSubgraph) {
						HashMap vn2sg = new HashMap();
						ArrayList canddNodes = new ArrayList();
						ArrayList canddEdges = new ArrayList();
						vn2sg.put(vn,vgoc);
						InteractionEdgeHighlighting.highlightEdges
							(dvgv, vn2sg,  
							 null, canddNodes,  
							 canddEdges, null, 
							 false, iinfo, -1, -1);
						// Both candidate lists must be non-empty. Only the first candidate node
						// and the first candidate edge are used for the split.
						if (canddNodes.size() >= 1 &&
							canddEdges.size()>=1) {							
							VisualNode splitvn = (VisualNode)canddNodes.iterator().next();
							dvgv.splitEdge((VisualEdge)canddEdges.iterator().next(),splitvn);
						}
					}
				} else {
					// The exception came before removal completed, so only the pre-move
					// configuration has to be restored.
					InteractionReject.rejectBackBeforeCrossMove
						(dvgv, vgoc, vn);
				}
				res = false;
				revert = true;
			} catch (InvalidArgumentException e) {
				InteractionReject.rejectBackAfterVetoInGenericAdd
				    (dvgv, vn2vsgMap, vn);
				res = false;
				revert = true;
			}
			vnmm.apply(vn);
			c.setSelected(cs);
			if(ceh)
				c.enableEvents(2);
		}
		// Connections are reapplied on every path. Connections that cannot be reapplied are
		// collected in vnRejected for the caller.
		InteractionCrossMoveVisualNode.reapplyConnections
		    (dvgv, vnci, vnRejected, alcs, removedConnections, 
			 true, true);
		// On failure, edge coordinates are restored from interaction.edgepositions before the
		// journal is reset, so the reset state matches the edge geometry.
		if(res == false) {
			InteractionCrossMoveVisualNode.restoreEdgeCoordinates
				(vnci,dvgv.interaction.edgepositions);			
			if(uj != null && ujs != null) 
			{
				uj.setState(ujs);
				if(revert) {
					// A node copied on move loses its copy-on-move and order-change journal
					// entries and is dropped from itemsCopiedOnMove. Any other node loses only the
					// recent detach, adjacent-edge delete, cascade and composite-move entries made
					// for it.
					if(dvgv.interaction.itemsCopiedOnMove != null &&
					   dvgv.interaction.itemsCopiedOnMove.contains(vn)) {						
						InteractionUndoRedoInfos.killVisualNodeCOM
							(uj,vn);
						InteractionUndoRedoInfos.killCompositeOrderChangeAfterCOM
							(uj,vn.getComposite());
						dvgv.interaction.itemsCopiedOnMove.remove(vn);
					} else {
						uj.killRecentDetachOnMove(vn);
						uj.killRecentAdjacentEdgeDelete(vn);
						uj.killRecentNodeDeleteEdgeCascade(vn);
						uj.killRecentCompositeMoveInfo(vn.getComposite());
					}
				}
			}
		}
		dvgv.verify();
		return res;
	}
	
	/**
	 * Moves the specified edge from the visual (sub)graph in which it 
	 * currently resides into the given target view or subgraph.
	 * 
	 * @param view - the visual graph view
	 * @param ve - the dragged edge
	 * @param toview - target visual graph view or null for target subgraph 
	 * @param tosg - drop target visual subgraph or null
	 */
	final static void crossMove(VisualGraphView view, VisualEdge ve, VisualGraphView toview, VisualSubgraph tosg) {
		// The edge's selection and events under mask 2 are saved and switched off, and they are
		// restored at the end of the method.
		CompositeLine cl = ve.getComposite();
		boolean sel, ceh;
		sel = cl.isSelected();
		ceh = cl.areEventsEnabled(2);
		cl.disableEvents(2);
		cl.setSelected(false);
		//
		Map ve2sgMap = VisualOperations.computeVisualEdge2VisualSubgraphMap(view);
		VisualGraphObjectContainer vgoc;
		if((vgoc=(VisualGraphObjectContainer)ve2sgMap.get(ve)) == null)
			vgoc = view;
		// No move happens when the edge's internal graph or its source container already is the
		// requested target: toview when given, otherwise tosg compared with the subgraph of the
		// edge's graph.
		if(toview != null) {
			if(toview == ((DefaultVisualEdge)ve).getVisualGraphInternal())
				return;
			if(vgoc == toview)
				return;
		} else if((((DefaultVisualEdge)ve).getVisualGraphInternal() != null &&
			        ((DefaultVisualEdge)ve).getVisualGraphInternal().isInVisualSubgraph
			        == tosg) || vgoc == tosg) {
			return;
		}
		//
		try {
			// The rule and the pre-conversion coordinates are read before removal. The rule is
			// written back after genericAdd, and the coordinates feed the undo/redo log.
			String rule = ve.getRule();
			Coordinate coords[] = ve.getCoordinates();
			InteractionGenericAddRemove.genericRemove(view, vgoc, ve);
			if(vgoc instanceof VisualSubgraph) {
				Transform2D t = VisualOperations.computeTransformFromVisualSubgraph
					(view, (VisualSubgraph)vgoc);
				VisualOperations.convertCoordinates(ve,t);					
			}
			if (tosg != null) {
				Transform2D t = VisualOperations.computeTransformToVisualSubgraph
					(view, tosg);
				VisualOperations.convertCoordinates(ve,t);
			}
			// The undo/redo entry pairs the coordinates in the source frame with those after both
			// conversions.
			InteractionUndoRedoInfos.logVisualEdgeMoveUndoRedo	
				(view, cl, coords, ve.getCoordinates());
			VisualGraphObjectContainer newvgoc = tosg != null ? tosg
				: toview;
			InteractionGenericAddRemove.genericAdd
				(view,newvgoc,ve);				
			ve.setRule(rule);		
			{
				// reconnect to the matching ports of the target container
				VisualPort vsp = ve.getVisualSourcePort();
				VisualPort vtp = ve.getVisualTargetPort();
				// The ports of the target's graph are collected. When tosg is null, toview must be
				// a non-null DefaultVisualGraphView for this cast to succeed.
				HashSet origportset = tosg != null 
					? new HashSet(((DefaultVisualSubgraph)tosg).visualgraph.visualports.values())
					:	new HashSet(((DefaultVisualGraphView)toview).visualports.values());
				// An endpoint port that is not already part of the target is replaced by the port
				// resolveVisualPort finds among the target ports, and the edge is reconnected to
				// that port's node. If no port is resolved, both the node and the port passed to
				// the connect call are null.
				if(vsp != null) {
					if(origportset.contains(vsp) == false) {
						VisualPort resport = InteractionUtil.resolveVisualPort(origportset,vsp);
						VisualNode vnsrc = resport == null ? null : resport.getVisualNode();
						InteractionUtil.connectSource(ve, vnsrc,resport);
					}
				}
				if(vtp != null) {
					if(origportset.contains(vtp) == false) {
						VisualPort resport = InteractionUtil.resolveVisualPort(origportset,vtp);
						VisualNode vntrg = resport == null ? null : resport.getVisualNode();
						InteractionUtil.connectTarget(ve, vntrg,resport);
					}
				}
			}
			// The same selection-map transfer as for nodes. An exception thrown earlier in the try
			// block skips this step.
			if(vgoc != newvgoc) {
				if(vgoc instanceof DefaultVisualGraphView) {
					DefaultVisualGraphView dvgvc = 
						(DefaultVisualGraphView)vgoc;
					if(dvgvc.interaction.selectionmap != null)
						dvgvc.interaction.selectionmap.remove(ve);
				     }
				else if(vgoc instanceof DefaultVisualSubgraph) {
					DefaultVisualSubgraph dvsgc = 
						(DefaultVisualSubgraph)vgoc;
					if(dvsgc.interaction.selectionmap != null)
						dvsgc.interaction.selectionmap.remove(ve);
				     }
				if(newvgoc instanceof DefaultVisualGraphView) {
					DefaultVisualGraphView dvgvc = 
						(DefaultVisualGraphView)newvgoc;
					if(dvgvc.interaction.selectionmap != null)
						dvgvc.interaction.selectionmap.add(ve);
				     }
				else if(newvgoc instanceof DefaultVisualSubgraph) {
					DefaultVisualSubgraph dvsgc = 
						(DefaultVisualSubgraph)newvgoc;
					if(dvsgc.interaction.selectionmap != null)
						dvsgc.interaction.selectionmap.add(ve);
				     }
			}							
		} catch (GraphException e) {
		} catch (InvalidArgumentException e) {
			// The target refused the edge after genericRemove took it out: it goes back into its
			// source container with vetoes off, and then to where it was before the drag.
			if(ve.getParentContainer() == null) {
				// Vetoes are switched off so the re-add into the source container cannot be
				// refused again. The finally block restores the previous veto setting even if
				// genericAdd throws.
				view.enableVetosWithStack(false);
				try {
					InteractionGenericAddRemove.genericAdd(view, vgoc, ve);
				} finally {
					view.enableVetosFromStack();
				}
				// With the edge back in its container, it is then returned to its pre-drag
				// configuration.
				InteractionReject.rejectBackBeforeCrossMove((DefaultVisualGraphView)view, ve);
			}
		}
		// Restores the selection and event state saved at the start, after a normal move and after
		// either exception.
		cl.setSelected(sel);
		if (ceh)
			cl.enableEvents(2);
	}

	/**
	 * Moves the dragged nodes into the visual subgraphs they were dropped on,
	 * or out of their subgraphs into the view.
	 * 
	 * @return map node->Boolean, TRUE for nodes that were rejected
	 */
	private final static Map crossMoveVisualNodes
	    (VisualGraphView view, InteractionHighlights iinfos, boolean commit,
	     Map vn2vsgMap, Map vn2vgoconMap, Map dragnodecenter, Map itemized, ArrayList addedNodes, ArrayList addedEdges,
	     List targetNodes, HashSet alcs, HashSet rejectedEdges, int flowid,
	     boolean overridenodepositions, InteractionInfo iinfo, int mouseX, int mouseY) {
		// Per-node maps share the key space of targetNodes: rmMap holds the original selection,
		// vgo2stateMap the composite state, nodeCenters the center in view coordinates, and res
		// the outcome. In res, FALSE means considered and TRUE means rejected.
		DefaultVisualGraphView dvgv = (DefaultVisualGraphView)view;
		RuleConfiguration rconf = view.getRuleConfiguration();
		// nodes dropped on a subgraph
		List dcn = new ArrayList();
		// nodes leaving their subgraph
		List looseNodes = new ArrayList();
		HashMap oldBoundsMap = new HashMap(targetNodes.size());
		HashMap rmMap = new HashMap(targetNodes.size());
		HashMap nodeCenters = new HashMap(targetNodes.size());
		HashMap vgo2stateMap = new HashMap(targetNodes.size());
		HashMap targetVisualSubgraph = new HashMap(targetNodes.size());
		HashMap vnmemos = new HashMap(targetNodes.size());
		HashMap vnids = new HashMap(targetNodes.size());
		HashMap res = new HashMap(targetNodes.size());
		for(Iterator iter = targetNodes.iterator(); iter.hasNext();) 
		{
			VisualNode vn = (VisualNode)iter.next();
			Composite c = vn.getComposite();
			VisualSubgraph vsg;
			// A node inside a subgraph whose group is not a drag source is skipped here and again
			// in the final restore loop, so it gets no entry in res.
			if((vsg = (VisualSubgraph) vn2vsgMap.get(vn)) != null && !vsg.getCompositeGroup().isDragSource()) {
				continue;
			}
			CompositeState cs = c.getState();
			// The bounds are saved before converting to view coordinates. The conversion exists
			// only to compute the center and to find the subgraph under the node. The layout call
			// at the end of each iteration puts the original bounds back.
			Boundary oldbounds = c.getBoundingBox();
			rmMap.put(vn, c.isSelected() ? Boolean.TRUE : Boolean.FALSE);
			vgo2stateMap.put(vn, cs);
			if(vsg != null) {
				VisualOperations.convertCoordinates(c,
					VisualOperations.computeTransformFromVisualSubgraph(view, vsg));
			}
			Boundary newpos = c.getBoundingBox();
			nodeCenters.put(vn,new Coordinate(newpos.getCenterX(),newpos.getCenterY()));
			VisualSubgraph tn;
			// The subgraph search is tagged with the flow stamp. When positions are overridden,
			// the mouse position is used instead of the node position.
			if((tn = InteractionUtil.findVisualSubgraphRecursive
				(view, targetNodes, vn, new Integer(flowid), 
				 overridenodepositions ? new int[]{mouseX,mouseY}
			        : null)) != null) {
				// A selected node over a selected target subgraph is not treated as dropped, so it
				// gets no memento and no res entry.
				if(!tn.getCompositeGroup().isSelected() || !c.isSelected()) {
					dcn.add(vn);
					oldBoundsMap.put(vn, oldbounds);
					targetVisualSubgraph.put(vn, tn);
					vnmemos.put(vn,new VisualNodeUtil.VNMoveMemento(vn));
					vnids.put(vn,new Long(vn.getID()));		
					res.put(vn,Boolean.FALSE);
				}
			} else if(vsg != null) {
				// A node that sits in a subgraph but is over no target subgraph is leaving its
				// subgraph for the view.
				looseNodes.add(vn);
				oldBoundsMap.put(vn, oldbounds);
				vnmemos.put(vn,new VisualNodeUtil.VNMoveMemento(vn));
				vnids.put(vn,new Long(vn.getID()));
				res.put(vn,Boolean.FALSE);
			}
			// Restores the pre-conversion bounds for every processed node, including those not
			// classified as dropped or loose.
			c.layout(oldbounds.left, oldbounds.top,
					 oldbounds.right, oldbounds.bottom);
		}
		// group the dropped nodes by their target subgraph
		HashMap sg2nodes = new HashMap();
		// Dropped nodes are grouped by target subgraph so that each subgraph is processed once,
		// with all of its nodes.
		for(Iterator iter = dcn.iterator(); iter.hasNext();) {
			VisualNode vn = (VisualNode)iter.next();
			VisualSubgraph tn = (VisualSubgraph)targetVisualSubgraph.get(vn);
			List nodes;
			if((nodes = (List)sg2nodes.get(tn)) == null)
				nodes = new ArrayList();
			nodes.add(vn);
			sg2nodes.put(tn, nodes);
		}
		HashMap highlightNodes = new HashMap();
		HashMap highlightBounds = new HashMap();
		HashMap movedNodes = new HashMap();
		for(Iterator isg = sg2nodes.keySet().iterator(); isg.hasNext();) {
			VisualSubgraph tn = (VisualSubgraph)isg.next();
			List nodes = (List)sg2nodes.get(tn);
			// A copy is iterated because nodes that stay in their own subgraph are removed from
			// both nodes and dcn inside the loop.
			for(Iterator iter = new ArrayList(nodes).iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				Composite c = vn.getComposite();
				CompositeState cs = (CompositeState)vgo2stateMap.get(vn);
				VisualSubgraph vsg = (VisualSubgraph)vn2vsgMap.get(vn);
				VisualSubgraph target = (VisualSubgraph)targetVisualSubgraph.get(vn);
				// node stays in its own subgraph
				if(vsg == target) {
					// With commit and a registered node-moved-in-subgraph handler, such nodes are
					// only gathered for a highlight. When positions are not overridden, the node
					// bounds are converted into view coordinates for it.
					if(commit && target != null) {
						String hName;
						if((hName = RuleChecks.checkNodeRuleForNodeMovedInSubgraphHandlerName
							(rconf, view, target)) != null
							&& view.getVisualNodeMovedInSubgraphHandlerRegistry().get(hName) != null) {
							if(overridenodepositions) {
								List hnodes;
								if((hnodes = (List)highlightNodes.get(tn)) == null)
									hnodes = new ArrayList();
								hnodes.add(vn);
								highlightNodes.put(tn, hnodes);
							} else {
								Boundary bounds = c.getBoundingBox();
								if(target != null) {
									VisualOperations.convertCoordinates(bounds,
										VisualOperations.computeTransformFromVisualSubgraph(view, target));
								}
								List hnodes;
								if((hnodes = (List)highlightNodes.get(tn)) == null)
									hnodes = new ArrayList();
								hnodes.add(vn);
								// The bounds entry per subgraph is overwritten by each node, so
								// only the last node's bounds are used for that highlight.
								highlightBounds.put(tn, bounds);
								highlightNodes.put(tn, hnodes);
							}
						}
					} else {
						// Without commit, a node is reported as moved inside its subgraph only
						// when a handler is registered and the position recorded in
						// interaction.positions differs from its current bounds.
						String hName;
						Boundary boundary;
						if(!commit && tn != null
							&& (hName = RuleChecks.checkNodeRuleForNodeMovedInSubgraphHandlerName
								(rconf, view, tn)) != null
							&& view.getVisualNodeMovedInSubgraphHandlerRegistry().get(hName) != null
							&& (boundary = (Boundary)dvgv.interaction.positions.get(c)) != null
							&& !boundary.equals(c.getBoundingBox())) {
							List mnodes;
							if((mnodes = (List)movedNodes.get(tn)) == null)
								mnodes = new ArrayList();
							mnodes.add(vn);
							movedNodes.put(tn, mnodes);
						}
					}
					// Nodes that stay in their own subgraph get their event mask back here and are
					// left out of the cross moves.
					c.setEventMask(cs.getEventMask());
					nodes.remove(vn);
					dcn.remove(vn);
				}
			}
		}
		// Highlight nodes are only gathered when a handler was registered, so h is expected to be
		// non-null here.
		for(Iterator isg = highlightNodes.keySet().iterator(); isg.hasNext();) {
			VisualSubgraph tn = (VisualSubgraph)isg.next();
			List nodes = (List)highlightNodes.get(tn);
			String hName = RuleChecks.checkNodeRuleForNodeMovedInSubgraphHandlerName(rconf, view, tn);
			VisualNodeMovedInSubgraphHandler h = view.getVisualNodeMovedInSubgraphHandlerRegistry().get(hName);
			VisualNode[] moved = new VisualNode[nodes.size()];
			CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(tn.getComposite());
			// The mouse position is passed through the hierarchy transform of the subgraph's
			// composite and rounded to integers before being given to the handler.
			Transform2D t = path.buildTransform(0);
			double[] pos = {mouseX, mouseY};
			t.apply(pos);
			nodes.toArray(moved);
			// The handler decides whether a highlight is shown at all. It is placed either by the
			// mouse-based adjustment or around the stored node bounds.
			if(h.showNodeMovedInSubgraphHighlight(new VisualNodeMoveInSubgraphHighlightInfo(view, tn,
					moved, new Coordinate((int)Math.round(pos[0]), (int)Math.round(pos[1]))))) {
				Composite hc = InteractionComposites.createGroupDropHighlightComposite(view);
				if(overridenodepositions) {
					Transform2D tf = null;
					if(tn != null)
						tf = VisualOperations.computeTransformFromVisualSubgraph(view, tn);
					InteractionGroupDropHighlight.adjustGroupDropHighlightPosition(view, tf, new int[]{mouseX, mouseY},
							tn, nodes, hc);
				} else {
					Boundary boundary = (Boundary)highlightBounds.get(tn);
					// The offsets are zero, so the highlight matches the stored bounds. With
					// center (100, 60), width 40 and height 20, the layout is (80, 50, 120, 70).
					// Integer halving makes a width of 41 give a box 40 wide.
					int halfWidth = boundary.getWidth() / 2;
					int halfHeight = boundary.getHeight() / 2;
					int offsetY = 0;
					int offsetX = 0;
					hc.layout(boundary.getCenterX() - offsetX - halfWidth, boundary.getCenterY() - offsetY - halfHeight,
							boundary.getCenterX() + offsetX + halfWidth, boundary.getCenterY() + offsetY + halfHeight);
				}
				iinfos.addBaseComposite(hc);
			}
		}
		// Nodes moved inside their own subgraph without commit are reported to the handler with
		// the transformed mouse position. The handler is looked up again because the map holds
		// only nodes.
		for(Iterator isg = movedNodes.keySet().iterator(); isg.hasNext();) {
			VisualSubgraph tn = (VisualSubgraph)isg.next();
			List nodes = (List)movedNodes.get(tn);
			String hName;
			VisualNodeMovedInSubgraphHandler h;
			if((hName = RuleChecks.checkNodeRuleForNodeMovedInSubgraphHandlerName(rconf, view, tn)) != null
				&& (h = view.getVisualNodeMovedInSubgraphHandlerRegistry().get(hName)) != null) {
				VisualNode[] moved = new VisualNode[nodes.size()];
				CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(tn.getComposite());
				Transform2D t = path.buildTransform(0);
				double[] pos = {mouseX, mouseY};
				t.apply(pos);
				nodes.toArray(moved);
				h.nodeMovedInSubgraph(new VisualNodeMovedInSubgraphInfo(view, tn, moved,
						new Coordinate((int)Math.round(pos[0]), (int)Math.round(pos[1]))));
			}
		}
		for(Iterator iter = new ArrayList(dcn).iterator(); iter.hasNext();) {
			VisualNode vn = (VisualNode)iter.next();
			Composite c = vn.getComposite();
			CompositeState cs = (CompositeState)vgo2stateMap.get(vn);
			VisualSubgraph tn;
			if((tn = (VisualSubgraph)targetVisualSubgraph.get(vn)) == null && view.getVisualNodeByID(vn.getID()) != null) {
				c.setEventMask(cs.getEventMask());
				List nodes;
				if((nodes = (List)sg2nodes.get(tn)) != null)
					nodes.remove(vn);
				dcn.remove(vn);
			}
		}
		Set targets;
		// Target subgraphs stay keys even when their node list has been emptied, which is why the
		// per-target loop checks for empty lists.
		if(!(targets = sg2nodes.keySet()).isEmpty()) {
			HashMap transfered = new HashMap(dcn.size());
			HashMap selections = new HashMap(dcn.size());
			HashMap eventStates = new HashMap(dcn.size());
			List viewSelection = null;
			boolean viewEvents = view.areEventsEnabled(16);
			// suspend selection events while moving
			for(Iterator iter = dcn.iterator(); iter.hasNext();) {
				// Selection events are suspended once per source container. A source subgraph gets
				// mask 16777216 switched off and its selection saved only if events were on. The
				// view gets mask 16 switched off and its selection captured on the first node that
				// came from the view.
				VisualNode vn = (VisualNode)iter.next();
				VisualSubgraph vsg;
				if((vsg = (VisualSubgraph)vn2vsgMap.get(vn)) != null) {
					if(eventStates.get(vsg) == null) {
						CompositeGroup cg = vsg.getCompositeGroup();
						boolean enabled = cg.areEventsEnabled(16777216);
						eventStates.put(vsg, enabled ? Boolean.TRUE : Boolean.FALSE);
						cg.disableEvents(16777216);
						if(enabled)
							selections.put(vsg, cg.getSelection());
					}
					continue;
				}
				if(viewSelection == null) {
					view.disableEvents(16);
					viewSelection = view.getSelection();
				}
			}
			// Target subgraphs are suspended the same way, except those already recorded as a
			// source.
			for(Iterator isg = targets.iterator(); isg.hasNext();) {
				VisualSubgraph tn = (VisualSubgraph)isg.next();
				if(eventStates.get(tn) != null)
					continue;
				CompositeGroup cg = tn.getCompositeGroup();
				boolean enabled = cg.areEventsEnabled(16777216);
				eventStates.put(tn, enabled ? Boolean.TRUE : Boolean.FALSE);
				cg.disableEvents(16777216);
				if(enabled)
					selections.put(tn, cg.getSelection());
			}
			List rejectedConnections = new ArrayList(32);
			for(Iterator isg = targets.iterator(); isg.hasNext();) {
				VisualSubgraph tn = (VisualSubgraph)isg.next();
				List nodes;
				if((nodes = (List)sg2nodes.get(tn)) != null && !nodes.isEmpty()) {
					// Nodes are moved in paste orientation order. Before the first move into a
					// subgraph, itemized records that subgraph's last vgoMap entry.
					InteractionUtil.sortToPasteOrientation(dvgv, nodes);
					if(itemized != null && itemized.get(tn) == null)
						itemized.put(tn, new Object[]{((DefaultVisualSubgraph)tn).visualgraph.vgoMap.getLast()});
					// The caller's vn2vgoconMap and dragnodecenter arrive in the vn2sgMap and
					// vn2vgoconMap parameters of crossMoveIntoSubgraph. Its per-node results
					// overwrite the FALSE defaults in res.
					Map dropped = crossMoveIntoSubgraph(dvgv, iinfos, commit, nodeCenters, vn2vsgMap, vnmemos, vnids,
							vn2vgoconMap, dragnodecenter, transfered, tn, addedNodes, addedEdges, nodes,
							rejectedConnections, alcs, rejectedEdges, flowid, overridenodepositions, iinfo,
							mouseX, mouseY);
					for(Iterator iter = nodes.iterator(); iter.hasNext();) {
						VisualNode vn = (VisualNode)iter.next();
						Boolean b;
						if((b = (Boolean)dropped.get(vn)) != null)
							res.put(vn, b);
					}
				}
			}
			// Connections rejected during all target moves are reapplied together once, after
			// every move has finished.
			InteractionCrossMoveVisualNode.reapplyRejectedConnections(dvgv, rejectedConnections);
			rejectedConnections.clear();
			HashSet notified = new HashSet(dcn.size());
			// For every node that was not rejected, its source container's events are switched
			// back on and one selection change is fired with the saved selection. The notified set
			// makes this happen once per container.
			for(Iterator iter = dcn.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				Boolean b;
				if((b = (Boolean)res.get(vn)) != null && b.booleanValue())
					continue;
				VisualSubgraph vsg;
				if((vsg = (VisualSubgraph)vn2vsgMap.get(vn)) != null) {
					Boolean enabled = (Boolean)eventStates.get(vsg);
					if(enabled.booleanValue() && !notified.contains(vsg)) {
						CompositeGroup cg = vsg.getCompositeGroup();
						List sel = (List)selections.get(vsg);
						cg.enableEvents(16777216);
						cg.internalFireSelectionChangeEvent(sel);
						notified.add(vsg);
					}
					continue;
				}
				if(viewEvents && !notified.contains(view)) {
					view.enableEvents(16);
					view.internalFireSelectionChangeEvent(viewSelection);
					notified.add(view);
				}
			}
			// Targets that had events on get them back and fire their saved selection. Entries for
			// all targets exist because every target was recorded above.
			for(Iterator isg = targets.iterator(); isg.hasNext();) {
				VisualSubgraph tn = (VisualSubgraph)isg.next();
				Boolean enabled = (Boolean)eventStates.get(tn);
				if(enabled.booleanValue()) {
					CompositeGroup cg = tn.getCompositeGroup();
					List sel = (List)selections.get(tn);
					cg.enableEvents(16777216);
					cg.internalFireSelectionChangeEvent(sel);
				}
			}
			// Each source subgraph that lost nodes to an accepted drop tells its remove handler,
			// and the moved nodes are recorded in interaction.wasDropped.
			for(Iterator isg = transfered.keySet().iterator(); isg.hasNext();) {
				VisualSubgraph vsg = (VisualSubgraph)isg.next();
				if(vsg != null) {
					List nodes = (List)transfered.get(vsg);
					notifySubgraphRemove(view, vsg, nodes, vnids);
					Iterator iter = nodes.iterator();
					while(iter.hasNext())
						dvgv.interaction.wasDropped.add(iter.next());
				}
			}
		}
		// Nodes leaving their subgraph for the view are only moved when commit is false.
		if(looseNodes != null && !looseNodes.isEmpty() && !commit) {
			List moving = new ArrayList(looseNodes.size());
			for(Iterator iter = looseNodes.iterator(); iter.hasNext();) {
				DefaultVisualNode dvn = (DefaultVisualNode)iter.next();
				dvn.getVisualGraphInternal();
				moving.add(dvn);
			}
			HashMap transfered = new HashMap(moving.size());
			HashMap selections = new HashMap(moving.size());
			HashMap eventStates = new HashMap(moving.size());
			List selection = view.getSelection();
			boolean viewEvents = view.areEventsEnabled(16);
			view.disableEvents(16);
			// The view's last vgoMap entry is recorded in itemized once, before any node is added
			// to the view.
			if(itemized != null && moving.size() > 0 && itemized.get(dvgv) == null)
				itemized.put(dvgv, new Object[]{dvgv.vgoMap.getLast()});
			// Events under mask 16777216 are switched off once for each subgraph that currently
			// holds a moving node, and the prior state is kept for re-enabling.
			for(Iterator iter = moving.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				VisualGraphObjectContainer parent;
				if(!((parent = vn.getParentContainer()) instanceof VisualGraphView)) {
					VisualSubgraph vsg = (VisualSubgraph)parent;
					CompositeGroup cg = vsg.getCompositeGroup();
					if(eventStates.get(vsg) == null) {
						eventStates.put(vsg, cg.areEventsEnabled(16777216) ? Boolean.TRUE : Boolean.FALSE);
						cg.disableEvents(16777216);
					}
				}
			}
			List rejectedConnections = new ArrayList(32);
			InteractionUtil.sortToPasteOrientation(dvgv, moving);
			for(Iterator iter = moving.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				// Each loose node is moved into the view with no target subgraph and cutEdges
				// false. The caller's dragnodecenter map is passed in the vn2vgoconMap position.
				if(crossMove(view, vn2vsgMap, dragnodecenter, addedNodes, addedEdges, vn, rejectedConnections,
						view, null, false, overridenodepositions, iinfo, mouseX, mouseY)) {
					// Successful moves are grouped by the subgraph the node came from, and that
					// subgraph's selection is read after the first node leaves it.
					VisualSubgraph vsg = (VisualSubgraph)vn2vsgMap.get(vn);
					List nodes;
					if((nodes = (List)transfered.get(vsg)) == null)
						nodes = new ArrayList();
					nodes.add(vn);
					transfered.put(vsg, nodes);
					if(selections.get(vsg) == null)
						selections.put(vsg, vsg.getCompositeGroup().getSelection());
					continue;
				}
				// A failed move marks the node as rejected in the result.
				res.put(vn, Boolean.TRUE);
			}
			InteractionCrossMoveVisualNode.reapplyRejectedConnections(dvgv, rejectedConnections);
			rejectedConnections.clear();
			// Subgraphs that lost nodes get their events back and fire their selection. Then the
			// view fires its captured selection if its events were on at the start.
			for(Iterator isg = transfered.keySet().iterator(); isg.hasNext();) {
				VisualSubgraph vsg = (VisualSubgraph)isg.next();
				List sel = (List)selections.get(vsg);
				Boolean enabled = (Boolean)eventStates.get(vsg);
				if(enabled.booleanValue()) {
					CompositeGroup cg = vsg.getCompositeGroup();
					cg.enableEvents(16777216);
					cg.internalFireSelectionChangeEvent(sel);
				}
			}
			if(viewEvents) {
				view.enableEvents(16);
				view.internalFireSelectionChangeEvent(selection);
			}
			// Remove handlers are told only after the events are back on.
			for(Iterator isg = transfered.keySet().iterator(); isg.hasNext();) {
				VisualSubgraph vsg = (VisualSubgraph)isg.next();
				notifySubgraphRemove(view, vsg, (List)transfered.get(vsg), vnids);
			}
		}
		// Without commit, every processed node gets back its selection flag and event mask from
		// before the drag. The same drag-source rule as the first loop selects the nodes.
		if(!commit) {
			// restore selection and event state of the dragged nodes
			for(Iterator iter = targetNodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				Composite c = vn.getComposite();
				VisualSubgraph vsg;
				if((vsg = (VisualSubgraph)vn2vsgMap.get(vn)) != null && !vsg.getCompositeGroup().isDragSource())
					continue;
				CompositeState cs = (CompositeState)vgo2stateMap.get(vn);
				c.setSelected(((Boolean)rmMap.get(vn)).booleanValue());
				c.setEventMask(cs.getEventMask());
			}
		}
		// Nodes that were neither dropped nor loose have no entry, so callers must handle null
		// values.
		return res;
	}
	
	/**
	 * Settles one dragged edge. crossGraphMoves passes its edgeCoordinates as ve2sg, meaning the
	 * source subgraph; ve2target as ve2vgoMap, the target container; and ve2mouseTarget as
	 * edgeCoordinates, the container under the mouse. The edge stays put when source and target
	 * match, unless a non-deletable edge was pointed at another container, in which case it is
	 * rejected. It is rejected when it would leave or enter a subgraph but the deletable rule
	 * fails. Otherwise it is cross-moved when commit is false.
	 */
	private final static void settleMovedEdge
	    (VisualGraphView view, InteractionHighlights iinfos, boolean commit, Map ve2sg, Map ve2vgoMap, Map edgeCoordinates, 
		 ArrayList rejectedEdges, VisualEdge ve) {
		RuleConfiguration rconf = view.getRuleConfiguration();
		CompositeLine cl = ve.getComposite();
        // The old graph is the source subgraph's internal graph, or the view when the edge had no
        // source subgraph.
        VisualSubgraph vsg;
        // source container
        VisualGraph vgold = (vsg = (VisualSubgraph)ve2sg.get(ve)) != null ? 
        	((DefaultVisualSubgraph)vsg).visualgraph :
        	view;
		// target container
        VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer)(ve2vgoMap.get(ve));
        VisualSubgraph tosg = null;
        if(vgoc instanceof VisualSubgraph)
        	tosg = (VisualSubgraph)vgoc;
		// The event mask is saved and all events are switched off with -1. The finally block
		// restores the mask on every return path.
		int maskprior = cl.getEventMask();
		try {
			cl.disableEvents(-1);
			// The conversion into view coordinates is followed by writing back, index by index,
			// the coordinates read just before it.
			Coordinate[] coords = cl.getCoordinates();
			if(vsg != null) {
				Transform2D t = VisualOperations.computeTransformFromVisualSubgraph
					(view, vsg);
				VisualOperations.convertCoordinates(ve,t);
			}
			for(int i=0;i<coords.length;i++)
				cl.setCoordinateAt(i,coords[i]);
			// dropped into the container it already resides in
			if(tosg == vsg) {
				// The same-container case also covers view to view, where both are null. rdb is
				// the container found under the mouse.
				VisualGraphObjectContainer rdb = 
				    (VisualGraphObjectContainer)edgeCoordinates.get
				    (ve);
				// Without commit, a non-deletable edge is rejected only when the mouse points at a
				// container other than its own. It is then listed in rejectedEdges if that list is
				// given.
				if(!commit && !RuleChecks.checkRuleForDeletable(rconf,vgold, ve)
					&& rdb != null && rdb != vsg) {
					InteractionReject.rejectBackBeforeCrossMove((DefaultVisualGraphView)view, ve);
					if(rejectedEdges != null) 
		    			rejectedEdges.add(ve);
				}
				return;
			}
			// A target of the view with the edge already found by ID in the view needs no move.
			if(tosg == null 
			   && view.getVisualEdgeByID
			   (ve.getID()) != null) {
				return;
			}
		    // Leaving or entering a subgraph requires the edge to be deletable in its old graph.
		    // Otherwise it is rejected without commit, and in every case nothing more is done.
		    if(((tosg != null && tosg != vsg) 
		         || vsg != null)
		    		&& !RuleChecks.checkRuleForDeletable(rconf,vgold, ve)) {
		    	if(!commit) {
					InteractionReject.rejectBackBeforeCrossMove((DefaultVisualGraphView)view, ve);
					if(rejectedEdges != null) 
						rejectedEdges.add(ve);
		    	}
				return;
		     }
			// Only without commit is the edge moved: into tosg with no target view, or out to the
			// view, after which the source subgraph rehashes its composites.
			if(!commit) {
				if(tosg != null && tosg != vsg) {
					crossMove(view, ve, null, tosg);
				} else if(vsg != null) {
					crossMove(view, ve, view, null);
					if(vsg != null)
						((DefaultVisualSubgraph)vsg).rehashComposites();
				}
			}
		} finally {
			cl.enableEvents(maskprior);
		}
	}

	/**
	 * Looks up the subgraph-remove handler named by the rule configuration for sg. If one is
	 * registered, it receives the transferred nodes as an array together with the id map. When no
	 * name or no handler is found, nothing happens.
	 */
	private final static void notifySubgraphRemove(VisualGraphView gv, VisualSubgraph sg, List nodes,
	    Map id2vn) {
		VisualSubgraphRemoveHandler h = null;
		String hName;
		if ((hName = RuleChecks.checkNodeRuleForSubgraphRemoveHandlerName
			(gv.getRuleConfiguration(), gv, sg)) != null) {
			h = gv.getVisualSubgraphRemoveHandlerRegistry().get(hName);
		}
		if (h != null) {
			try {
				VisualNode[] transfered = new VisualNode[nodes.size()];
				nodes.toArray(transfered);
				h.subgraphRemove(new VisualSubgraphRemoveInfo(gv, sg,
						transfered, id2vn));
			} catch (GraphException gx) {
				// a rejecting handler is ignored
			}
		}
	}

	/**
	 * Entry point for settling a drag across containers. Node transfers run only when gid is 2 or
	 * 3 and the view contains at least one subgraph at top level. Edge settling runs whenever
	 * edges are dragged. Without commit, rejectedEdges is cleared first and then receives both
	 * rejected nodes and, through the node path, other rejected items.
	 */
	final static void crossGraphMoves(DefaultVisualGraphView dvgv, InteractionHighlights iinfos, 
			Map ve2subg, Map vn2sgMap,
			Map edgeCoordinates, Map transferedIds, Map dragging, boolean commit,
			ArrayList addedNodes, ArrayList addedEdges,
			ArrayList rejectedEdges,
			ArrayList transferedDraggedEdges, HashSet veprae, HashSet vnrejected,
			boolean overrideMDP, InteractionInfo iinfo, int mouseX, int mouseY, int gid) {
		if(commit == false) 
			rejectedEdges.clear();
		// One stamp per call is passed to the subgraph searches of all nodes in this drag.
		int flowid = AbstractVisualGraphObject.Stamp.getCurrentStamp();
		boolean containonesubgraphs = false;
		// Only top-level visual nodes are checked for a subgraph. The scan stops at the first one
		// found.
		Iterator visualNodes = dvgv.getVisualNodes();
		while(visualNodes.hasNext()) {
			Object o = visualNodes.next();
			if(o instanceof VisualSubgraph) {
				containonesubgraphs = true;
				break;
			}
		}
		ArrayList draggedNodes = new ArrayList();
		ArrayList draggedEdges = new ArrayList();
		// Dragged keys that are neither nodes nor edges are ignored.
		for(Iterator iter = dragging.keySet().iterator(); iter.hasNext();) {
			Object o = iter.next();
			if(o instanceof VisualNode) {
				draggedNodes.add(o);
				continue;
			}
			if(o instanceof VisualEdge)
				draggedEdges.add(o);
		}
		if(draggedNodes.isEmpty() == false && containonesubgraphs == true &&
				 (gid == 2 || gid == 3)) {
			ArrayList transferedDraggedVN = new ArrayList();
			// A node is skipped when its parent, either its subgraph or its internal graph, is
			// dragged too, or when its composite is not movable. The parent's move carries such a
			// node along.
			for(Iterator iter = draggedNodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				DefaultVisualGraph vgi = ((DefaultVisualNode)vn).getVisualGraphInternal();
				Composite c = vn.getComposite();
				Object parent;
				if(vgi != null && vgi.isInVisualSubgraph != null)
					parent = vgi.isInVisualSubgraph;
				else
					parent = vgi;
				// skip nodes whose parent is dragged as well
				if((parent != null && dragging.containsKey(parent)) || !c.isMovable())
					continue;
				transferedDraggedVN.add(vn);
			}
			if(!transferedDraggedVN.isEmpty()) {
				// The maps are passed by position, so ve2subg, vn2sgMap, edgeCoordinates and
				// transferedIds become vn2vsgMap, vn2vgoconMap, dragnodecenter and itemized inside
				// crossMoveVisualNodes.
				Map dropped = crossMoveVisualNodes(dvgv, iinfos, commit, ve2subg, vn2sgMap, edgeCoordinates,
						transferedIds, addedNodes, addedEdges, transferedDraggedVN, veprae, vnrejected, flowid,
						overrideMDP, iinfo, mouseX, mouseY);
				if(!commit) {
					UndoJournal undojournal = dvgv.undojournal;
					List itemsCopiedOnMove = dvgv.interaction.itemsCopiedOnMove;
					List droppedVN = dvgv.interaction.droppedVN;
					for(Iterator iter = dropped.keySet().iterator(); iter.hasNext();) {
						VisualNode vn = (VisualNode)iter.next();
						// For each rejected node, the journal entries of its failed drop are
						// removed.
						if(((Boolean)dropped.get(vn)).booleanValue()) {
							rejectedEdges.add(vn);
							// A node copied on move is removed from its container and from the
							// graph model. An IllegalNodeException ends that removal, but the
							// copy-on-move and order-change entries are still removed.
							if(itemsCopiedOnMove != null && itemsCopiedOnMove.contains(vn)) {
								VisualGraphObjectContainer parentContainer;
								if((parentContainer = vn.getParentContainer()) != null) {
									try {
										parentContainer.removeVisualNode(vn);
										parentContainer.getGraphObjectContainer().removeNode(vn.getNode());
									} catch (IllegalNodeException e) {
									}
								}
								InteractionUndoRedoInfos.killVisualNodeCOM(undojournal, vn);
								InteractionUndoRedoInfos.killCompositeOrderChangeAfterCOM(undojournal,
										vn.getComposite());
								continue;
							}
							// Any other rejected node loses its drop entry and its order-change
							// entry.
							InteractionUndoRedoInfos.killVisualNodeDrop(undojournal, vn, droppedVN);
							InteractionUndoRedoInfos.killCompositeOrderChange(undojournal, vn.getComposite(), false);
						}
					}
				}
			}
		}
		// The first pass finds the target container of every eligible edge. An edge is eligible
		// when it is movable, neither endpoint is dragged, and either commit is true or it is
		// still in a container.
		if(!draggedEdges.isEmpty()) {
			HashMap ve2target = new HashMap(draggedEdges.size());
			HashMap ve2mouseTarget = new HashMap(draggedEdges.size());
			Iterator iter = draggedEdges.iterator();
			while(iter.hasNext()) {
				RuleConfiguration rconf = dvgv.getRuleConfiguration();
				VisualEdge ve = (VisualEdge)iter.next();
				VisualEdgeConnectionInfo veci = (VisualEdgeConnectionInfo)dvgv.interaction.ve2connectioninfo.get(ve);
				VisualNode vsrc = ve.getVisualSource();
				VisualNode vtgt = ve.getVisualTarget();
				CompositeLine cl;
				if((cl = ve.getComposite()).isMovable() && !dragging.containsKey(vsrc)
					&& !dragging.containsKey(vtgt) && (commit || ve.getParentContainer() != null)) {
					// Commit or a missing endpoint makes that side detachable. Otherwise the
					// endpoint must pass its detach rule. When the hierarchical-degree rule
					// applies to the deep endpoint from the connection info, that deep endpoint
					// must pass it too.
					boolean sourceDetachable = commit || vsrc == null
						|| (RuleChecks.checkNodeRuleForDetachSource(rconf, dvgv, vsrc)
							&& (!RuleChecks.checkNodeRuleForApplyDegreesHierarchical(rconf, dvgv, veci.vn_source_deep)
								|| RuleChecks.checkNodeRuleForDetachSource(rconf, dvgv, veci.vn_source_deep)));
					boolean targetDetachable = commit || vtgt == null
						|| (RuleChecks.checkNodeRuleForDetachTarget(rconf, dvgv, vtgt)
							&& (!RuleChecks.checkNodeRuleForApplyDegreesHierarchical(rconf, dvgv, veci.vn_target_deep)
								|| RuleChecks.checkNodeRuleForDetachTarget(rconf, dvgv, veci.vn_target_deep)));
					// A non-detachable edge is put back to its original configuration without
					// commit. It gets no ve2target entry, so the suspend and resume loops skip it.
					if(!commit && (!sourceDetachable || !targetDetachable)) {
						InteractionReject.rejectBackToOriginalConfiguration(dvgv, ve,
								(VisualEdgeConnectionInfo)dvgv.interaction.ve2connectioninfo.get(ve), edgeCoordinates);
						continue;
					}
					VisualSubgraph vsg;
					// An edge from a subgraph is converted into view coordinates only for the hit
					// test, and converted back after it. Events are switched off during each
					// conversion.
					if((vsg = (VisualSubgraph)edgeCoordinates.get(ve)) != null) {
						Transform2D t = VisualOperations.computeTransformFromVisualSubgraph(dvgv, vsg);
						int mask = cl.getEventMask();
						cl.disableEvents(-1);
						VisualOperations.convertCoordinates(cl, t);
						cl.enableEvents(mask);
					}
					VisualSubgraph tosg;
					// The container under the edge is its target, or the view when no subgraph is
					// hit. With overrideMDP, the container under the mouse is found separately.
					if((tosg = InteractionUtil.findVisualSubgraphRecursive(dvgv, null, ve, null)) != null)
						ve2target.put(ve, tosg);
					else
						ve2target.put(ve, dvgv);
					if(overrideMDP) {
						VisualSubgraph mousesg;
						if((mousesg = InteractionUtil.findVisualSubgraphRecursive(dvgv, null, ve,
								new int[]{mouseX, mouseY})) != null)
							ve2mouseTarget.put(ve, mousesg);
						else
							ve2mouseTarget.put(ve, dvgv);
					}
					if(vsg != null) {
						Transform2D t = VisualOperations.computeTransformToVisualSubgraph(dvgv, vsg);
						int mask = cl.getEventMask();
						cl.disableEvents(-1);
						VisualOperations.convertCoordinates(cl, t);
						cl.enableEvents(mask);
					}
				}
			}
			// Without commit, events are suspended for each container that changes: the target and
			// the source, when they differ and are not both the view. Each container's selection
			// is saved only if its events were on.
			HashMap selections = null;
			HashMap eventStates = null;
			if(!commit) {
				// suspend selection events of all affected containers
				selections = new HashMap(draggedEdges.size());
				eventStates = new HashMap(draggedEdges.size());
				for(Iterator ie = draggedEdges.iterator(); ie.hasNext();) {
					VisualEdge ve = (VisualEdge)ie.next();
					VisualGraphObjectContainer target;
					VisualSubgraph vsg;
					if((target = (VisualGraphObjectContainer)ve2target.get(ve)) != null
						&& (vsg = (VisualSubgraph)edgeCoordinates.get(ve)) != target
						&& (vsg != null || dvgv != target)) {
						if(target instanceof VisualGraphView) {
							if(eventStates.get(dvgv) == null) {
								VisualGraphView tview = (VisualGraphView)target;
								boolean enabled = tview.areEventsEnabled(16);
								eventStates.put(tview, enabled ? Boolean.TRUE : Boolean.FALSE);
								tview.disableEvents(16);
								if(enabled)
									selections.put(tview, tview.getSelection());
							}
						} else if(target instanceof VisualSubgraph) {
							VisualSubgraph tsg = (VisualSubgraph)target;
							if(eventStates.get(tsg) == null) {
								CompositeGroup cg = tsg.getCompositeGroup();
								boolean enabled = cg.areEventsEnabled(16777216);
								eventStates.put(tsg, enabled ? Boolean.TRUE : Boolean.FALSE);
								cg.disableEvents(16777216);
								if(enabled)
									selections.put(tsg, cg.getSelection());
							}
						}
						// An edge from the view suspends the view's own events. An edge from a
						// subgraph suspends that subgraph's group events.
						if(vsg == null) {
							if(eventStates.get(dvgv) == null) {
								boolean enabled = dvgv.areEventsEnabled(16);
								eventStates.put(dvgv, enabled ? Boolean.TRUE : Boolean.FALSE);
								dvgv.disableEvents(16);
								if(enabled)
									selections.put(dvgv, dvgv.getSelection());
							}
							continue;
						}
						if(eventStates.get(vsg) == null) {
							CompositeGroup cg = vsg.getCompositeGroup();
							boolean enabled = cg.areEventsEnabled(16777216);
							eventStates.put(vsg, enabled ? Boolean.TRUE : Boolean.FALSE);
							cg.disableEvents(16777216);
							if(enabled)
								selections.put(vsg, cg.getSelection());
						}
					}
				}
			}
			// The second pass settles each edge that passes the same movability checks as the
			// first pass.
			for(Iterator ie = draggedEdges.iterator(); ie.hasNext();) {
				VisualEdge ve = (VisualEdge)ie.next();
				if(ve.getComposite().isMovable()
					&& !dragging.containsKey(ve.getVisualSource()) && !dragging.containsKey(ve.getVisualTarget())
					&& (commit || ve.getParentContainer() != null)) {
					settleMovedEdge(dvgv, iinfos, commit, edgeCoordinates, ve2target, ve2mouseTarget,
							transferedDraggedEdges, ve);
					VisualGraphObjectContainer target;
					// For an edge that was not rejected and has a target, transferedIds records
					// that target's last vgoMap entry, once per target.
					if(transferedIds != null && !transferedDraggedEdges.contains(ve)
						&& (target = (VisualGraphObjectContainer)ve2target.get(ve)) != null) {
						DefaultVisualSubgraph dvsg = target instanceof DefaultVisualSubgraph
								? (DefaultVisualSubgraph)target : null;
						if(transferedIds.get(target) == null) {
							transferedIds.put(target,
									dvsg != null ? new Object[]{dvsg.visualgraph.vgoMap.getLast()}
									: new Object[]{((DefaultVisualGraphView)target).vgoMap.getLast()});
						}
					}
				}
			}
			// Sources are resumed before targets. Each container fires its saved selection once,
			// and only if its events were on when suspended.
			if(!commit) {
				// resume selection events and fire the collected changes
				HashSet notified = new HashSet(draggedEdges.size());
				for(Iterator ie = draggedEdges.iterator(); ie.hasNext();) {
					VisualEdge ve = (VisualEdge)ie.next();
					VisualGraphObjectContainer target;
					VisualSubgraph vsg;
					if((target = (VisualGraphObjectContainer)ve2target.get(ve)) != null
						&& (vsg = (VisualSubgraph)edgeCoordinates.get(ve)) != target
						&& (vsg != null || dvgv != target)) {
						if(vsg == null) {
							if(!notified.contains(dvgv) && ((Boolean)eventStates.get(dvgv)).booleanValue()) {
								dvgv.enableEvents(16);
								dvgv.internalFireSelectionChangeEvent((List)selections.get(dvgv));
								notified.add(dvgv);
							}
							continue;
						}
						if(!notified.contains(vsg)) {
							CompositeGroup cg = vsg.getCompositeGroup();
							if(((Boolean)eventStates.get(vsg)).booleanValue()) {
								cg.enableEvents(16777216);
								cg.internalFireSelectionChangeEvent((List)selections.get(vsg));
								notified.add(vsg);
							}
						}
					}
				}
				for(Iterator ie = draggedEdges.iterator(); ie.hasNext();) {
					VisualEdge ve = (VisualEdge)ie.next();
					VisualGraphObjectContainer target;
					VisualSubgraph vsg;
					if((target = (VisualGraphObjectContainer)ve2target.get(ve)) != null
						&& (vsg = (VisualSubgraph)edgeCoordinates.get(ve)) != target
						&& (vsg != null || dvgv != target)) {
						if(target instanceof VisualGraphView) {
							VisualGraphView tview = (VisualGraphView)target;
							if(!notified.contains(tview) && ((Boolean)eventStates.get(tview)).booleanValue()) {
								tview.enableEvents(16);
								tview.internalFireSelectionChangeEvent((List)selections.get(tview));
								notified.add(tview);
							}
							continue;
						}
						if(target instanceof VisualSubgraph) {
							VisualSubgraph tsg = (VisualSubgraph)target;
							if(!notified.contains(tsg)) {
								CompositeGroup cg = tsg.getCompositeGroup();
								if(((Boolean)eventStates.get(tsg)).booleanValue()) {
									cg.enableEvents(16777216);
									cg.internalFireSelectionChangeEvent((List)selections.get(tsg));
									notified.add(tsg);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the given style to all edges registered at the ports of the
	 * specified node.
	 */
	private final static void applyStyleToConnectedEdges(VisualNode vn, String styleName) {
		// Every edge registered at any port of the node receives the named style.
		for(Iterator ip = vn.getVisualPorts().iterator(); ip.hasNext();) {
			VisualPort port = (VisualPort)ip.next();
			// The registered edges are copied before iteration, so that applying a style cannot
			// disturb the port's list while it is being walked.
			ArrayList edges = new ArrayList(port.getRegisteredVisualEdges());
			for(Iterator ie = edges.iterator(); ie.hasNext();) {
				VisualEdge ve = (VisualEdge)ie.next();
				CompositeLine cl = ve.getComposite();
				StyleDescriptor sd;
				// The style is looked up for each edge. An unknown name leaves the edges
				// unchanged, and an edge that refuses the style is skipped.
				if((sd = StylePool.get(styleName)) != null) {
					try {
						cl.applyStyle(sd);
					} catch (StyleNotApplicableException e) {
					}
				}
			}
		}
	}

	/**
	 * Offers the unconnected nodes to the drop handler of the target subgraph,
	 * or shows the group drop highlight while dragging. Nodes which are not
	 * accepted are moved back to their original configuration.
	 */
	private final static void dropLooseNodes(DefaultVisualGraphView dvgv, InteractionHighlights iinfos,
			boolean commit, Map nodeCenters, Map vn2vsgMap, Map vnmemos, Map vnids, Map vn2vgoconMap,
			VisualSubgraph tosg, ArrayList addedNodes, List looseNodes, Map rejectRanges,
			boolean overridenodepositions, int mouseX, int mouseY) {
		// Works on a copy. With commit, nodes already in addedNodes are left out, and the caller's
		// list is not changed in that case.
		List nodes = new ArrayList(looseNodes);
		if(commit) {
			for(Iterator iter = looseNodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				if(addedNodes != null && addedNodes.contains(vn)) {
					nodes.remove(vn);
				}
			}
		}
		// Nodes are grouped by source subgraph so that each subgraph's remove handler is told once
		// after an accepted drop.
		HashMap sg2nodes = new HashMap();
		for(Iterator iter = nodes.iterator(); iter.hasNext();) {
			VisualNode vn = (VisualNode)iter.next();
			VisualSubgraph vsg;
			if((vsg = (VisualSubgraph)vn2vsgMap.get(vn)) != null) {
				List sgnodes;
				if((sgnodes = (List)sg2nodes.get(vsg)) == null)
					sgnodes = new ArrayList();
				sgnodes.add(vn);
				sg2nodes.put(vsg, sgnodes);
			}
		}
		VisualNodeDropHandler h = null;
		String hName;
		// The drop handler name comes from the rule configuration of the target subgraph. Without
		// a name or a registered handler, the non-commit path rejects every node.
		if((hName = RuleChecks.checkNodeRuleForDropHandlerName(dvgv.getRuleConfiguration(), dvgv, tosg)) != null)
			h = dvgv.getVisualNodeDropHandlerRegistry().get(hName);
		if(commit) {
			if(h != null) {
				VisualNode[] dropped = new VisualNode[nodes.size()];
				nodes.toArray(dropped);
				// With commit, the handler only decides whether a group drop highlight is shown.
				// No node is moved.
				if(h.showGroupDropHighlight(new VisualNodeGroupDropHighlightInfo(dvgv, tosg, dropped))) {
					Composite hc = InteractionComposites.createGroupDropHighlightComposite(dvgv);
					Transform2D t = null;
					if(tosg != null)
						t = VisualOperations.computeTransformFromVisualSubgraph(dvgv, tosg);
					if(overridenodepositions) {
						InteractionGroupDropHighlight.adjustGroupDropHighlightPosition(dvgv, t,
								new int[]{mouseX, mouseY}, tosg, nodes, hc);
					} else {
						// center the highlight on the first node
						Coordinate center = (Coordinate)nodeCenters.get(nodes.get(0));
						int[] components = center.components;
						Size size = hc.getSize();
						int[] extensions = size.extensions;
						// The highlight is centered on the first node, which expects at least one
						// node left after the commit filter. With center (100, 60) and size 40 by
						// 21, halfHeight 10.5 rounds to 11, which gives (80, 49, 120, 70).
						double halfWidth = extensions[0] / 2.0;
						double halfHeight = extensions[1] / 2.0;
						hc.layout(components[0] - (int)Math.round(halfWidth), components[1] - (int)Math.round(halfHeight),
								components[0] - (int)Math.round(halfWidth) + extensions[0],
								components[1] - (int)Math.round(halfHeight) + extensions[1]);
					}
					// Without an InteractionHighlights to receive it, the highlight composite is
					// created but not registered anywhere.
					if(iinfos != null) {
						iinfos.addBaseComposite(hc);
						return;
					}
				}
			}
		} else if(h != null) {
			// vetoed starts true, so a GraphException from the handler counts as a veto.
			boolean vetoed = true;
			try {
				InteractionUtil.sortToPasteOrientation(dvgv, nodes);
				VisualNode[] dropped = new VisualNode[nodes.size()];
				CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(tosg.getComposite());
				Transform2D t = path.buildTransform(0);
				double[] pos = {mouseX, mouseY};
				t.apply(pos);
				nodes.toArray(dropped);
				vetoed = h.nodeDrop(new VisualNodeDropInfo(dvgv, tosg, dropped,
						new Coordinate((int)Math.round(pos[0]), (int)Math.round(pos[1]))));
			} catch (GraphException e) {
			}
			// On a veto, each node is returned to its original configuration. The journal cursors
			// before and after that return are stored in rejectRanges so the caller can trim
			// exactly those entries.
			if(vetoed) {
				for(Iterator iter = nodes.iterator(); iter.hasNext();) {
					VisualNode vn = (VisualNode)iter.next();
					UndoInfoCollectionItem before = null;
					UndoInfoCollectionItem after = null;
					if(dvgv.undojournal != null)
						before = dvgv.undojournal.getRecentCursor();
					InteractionReject.rejectBackToOriginalConfiguration(dvgv, vn2vsgMap, vn2vgoconMap, vn,
							(VisualNodeUtil.VNMoveMemento)vnmemos.get(vn));
					if(dvgv.undojournal != null)
						after = dvgv.undojournal.getRecentCursor();
					if(before != null && after != null)
						rejectRanges.put(vn, new UndoInfoCollectionItem[]{before, after});
				}
			} else {
				// On acceptance, the source subgraphs are told first. Accepted nodes are then
				// removed from the caller's looseNodes list and recorded as dropped, so the caller
				// sees only the nodes that remain.
				for(Iterator isg = sg2nodes.keySet().iterator(); isg.hasNext();) {
					VisualSubgraph vsg = (VisualSubgraph)isg.next();
					notifySubgraphRemove(dvgv, vsg, (List)sg2nodes.get(vsg), vnids);
				}
				for(Iterator iter = nodes.iterator(); iter.hasNext();) {
					VisualNode vn = (VisualNode)iter.next();
					looseNodes.remove(vn);
					dvgv.interaction.wasDropped.add(vn);
				}
			}
		} else {
			// With no handler and no commit, every node is rejected and its journal range is
			// recorded.
			for(Iterator iter = nodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				UndoInfoCollectionItem before = null;
				UndoInfoCollectionItem after = null;
				if(dvgv.undojournal != null)
					before = dvgv.undojournal.getRecentCursor();
				InteractionReject.rejectBackToOriginalConfiguration(dvgv, vn2vsgMap, vn2vgoconMap, vn,
						(VisualNodeUtil.VNMoveMemento)vnmemos.get(vn));
				if(dvgv.undojournal != null)
					after = dvgv.undojournal.getRecentCursor();
				if(before != null && after != null)
					rejectRanges.put(vn, new UndoInfoCollectionItem[]{before, after});
			}
		}
	}

	/**
	 * Moves the given nodes into the target subgraph and applies the loose 
	 * node and drop handler rules of that subgraph.
	 * 
	 * @return map node->Boolean, TRUE for nodes that were rejected
	 */
	private final static Map crossMoveIntoSubgraph(DefaultVisualGraphView dvgv, InteractionHighlights iinfos,
			boolean commit, Map nodeCenters, Map vn2vsgMap, Map vnmemos, Map vnids, Map vn2sgMap,
			Map vn2vgoconMap, Map transfered, VisualSubgraph tosg, ArrayList addedNodes, ArrayList addedEdges,
			List nodes, List rejectedConnections, HashSet alcs, HashSet rejectedNodes, int flowid,
			boolean overridenodepositions, InteractionInfo iinfo, int mouseX, int mouseY) {
		RuleConfiguration rconf = dvgv.getRuleConfiguration();
		// Every node starts as not rejected in res and accepted in accepted. The steps below only
		// change these defaults.
		HashMap res = new HashMap();
		HashMap accepted = new HashMap();
		HashMap undoRanges = new HashMap();
		if(((DefaultVisualSubgraph)tosg).visualgraph.vgoMap != null) {
			VisualGraphObject last = (VisualGraphObject)((DefaultVisualSubgraph)tosg).visualgraph.vgoMap.getLast();
		}
		for(Iterator iter = nodes.iterator(); iter.hasNext();) {
			VisualNode vn = (VisualNode)iter.next();
			res.put(vn, Boolean.FALSE);
			accepted.put(vn, Boolean.TRUE);
		}
		CompositeState state = null;
		// Without commit, the target group's state is saved so that it can be reapplied when every
		// node ends up loose.
		if(!commit) {
			if(tosg != null)
				state = tosg.getCompositeGroup().getState();
			for(Iterator iter = nodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				VisualSubgraph vsg = (VisualSubgraph)vn2vsgMap.get(vn);
				// When a node from a subgraph enters a swim lane pool, automatic lane indexing and
				// layouting are switched off for the move and set back to their earlier values
				// afterwards.
				boolean indexing = true;
				boolean layouting = true;
				// suspend automatic swim lane handling while moving
				if(vsg != null && tosg.getCompositeGroup() instanceof CompositeSwimLanePool) {
					CompositeSwimLanePool pool = (CompositeSwimLanePool)tosg.getCompositeGroup();
					indexing = pool.isAutomaticSwimLaneIndexing();
					layouting = pool.isAutomaticSwimLaneLayouting();
					pool.setAutomaticSwimLaneIndexing(false);
					pool.setAutomaticSwimLaneLayouting(false);
				}
				// The journal cursors around each move bound the entries that move created.
				// Without a journal, both stay null.
				UndoInfoCollectionItem before = null;
				UndoInfoCollectionItem after = null;
				if(dvgv.undojournal != null)
					before = dvgv.undojournal.getRecentCursor();
				// Each node is moved on its own into tosg with no target view and cutEdges false.
				boolean moved = crossMove(dvgv, vn2vsgMap, vn2vgoconMap, addedNodes, addedEdges, vn,
						rejectedConnections, null, tosg, false, overridenodepositions, iinfo, mouseX, mouseY);
				if(dvgv.undojournal != null)
					after = dvgv.undojournal.getRecentCursor();
				undoRanges.put(vn, new UndoInfoCollectionItem[]{before, after});
				if(vsg != null && tosg.getCompositeGroup() instanceof CompositeSwimLanePool) {
					CompositeSwimLanePool pool = (CompositeSwimLanePool)tosg.getCompositeGroup();
					pool.setAutomaticSwimLaneIndexing(indexing);
					pool.setAutomaticSwimLaneLayouting(layouting);
				}
				// A failed move marks the node as rejected and not accepted.
				if(!moved) {
					res.put(vn, Boolean.TRUE);
					accepted.put(vn, Boolean.FALSE);
				}
			}
		}
		// A node that cannot be found by ID in tosg is marked not accepted. Its res value is reset
		// to FALSE, even if it was set to TRUE just above.
		if(!commit) {
			for(Iterator iter = nodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				if(tosg.getVisualNodeByID(vn.getID()) == null) {
					res.put(vn, Boolean.FALSE);
					accepted.put(vn, Boolean.FALSE);
				}
			}
		}
		// When the target does not accept loose nodes, connected nodes stay. A node counts as
		// connected when it has connections and is not pending detach on move.
		if(!RuleChecks.checkNodeRuleForAcceptLooseNodesIfGroup(rconf, dvgv, tosg)) {
			List connected = new ArrayList(nodes.size());
			for(Iterator iter = nodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				VisualNodeConnectionInfo vnci;
				if((vnci = new VisualNodeConnectionInfo(vn)).countConnections > 0
					&& !dvgv.interaction.pendingDetachOnMove.contains(vn))
					connected.add(vn);
			}
			List looseNodes = new ArrayList();
			// A loose candidate is unconnected, absent from vn2sgMap (the caller's vn2vgoconMap),
			// and still accepted. If it was not added to addedNodes, it goes to the drop handler.
			for(Iterator iter = nodes.iterator(); iter.hasNext();) {
				VisualNode vn = (VisualNode)iter.next();
				Boolean b;
				if(!connected.contains(vn) && (vn2sgMap == null || vn2sgMap.get(vn) == null)
					&& ((b = (Boolean)accepted.get(vn)) == null || b.booleanValue())) {
					VisualSubgraph vsg = (VisualSubgraph)vn2vsgMap.get(vn);
					if(!addedNodes.contains(vn)) {
						looseNodes.add(vn);
						continue;
					}
					// An added node that came from a subgraph is recorded as transferred from that
					// subgraph.
					if(vsg != null) {
						List sgnodes;
						if((sgnodes = (List)transfered.get(vsg)) == null)
							sgnodes = new ArrayList();
						sgnodes.add(vn);
						transfered.put(vsg, sgnodes);
						continue;
					}
					// Any other added node is rejected without commit. It is put back only when
					// tosg is not in alcs, and then the journal entries of its move are removed.
					if(!commit)
						rejectedNodes.add(vn);
					if(!commit && !alcs.contains(tosg)) {
						InteractionReject.rejectBackToOriginalConfiguration(dvgv, vn2vsgMap, vn2vgoconMap, vn,
								(VisualNodeUtil.VNMoveMemento)vnmemos.get(vn));
						res.put(vn, Boolean.TRUE);
						UndoInfoCollectionItem[] items;
						if((items = (UndoInfoCollectionItem[])undoRanges.get(vn)) != null && dvgv.undojournal != null)
							dvgv.undojournal.removeBetween(items[0], items[1]);
					}
				}
			}
			if(!looseNodes.isEmpty()) {
				HashMap rejectRanges = new HashMap(looseNodes.size());
				dropLooseNodes(dvgv, iinfos, commit, nodeCenters, vn2vsgMap, vnmemos, vnids, vn2vgoconMap, tosg,
						addedNodes, looseNodes, rejectRanges, overridenodepositions, mouseX, mouseY);
				// When every node is still loose after the handler, the target group's saved state
				// is reapplied while the journal ignores composite changes. Any exception from the
				// reapply is swallowed.
				if(tosg != null && state != null && looseNodes.containsAll(nodes)) {
					if(dvgv.undojournal != null)
						dvgv.journalPreIgnoreCompositeChanges_CG();
					try {
						tosg.getCompositeGroup().applyState(state);
					} catch (Exception e) {
					} finally {
						if(dvgv.undojournal != null)
							dvgv.journalPostIgnoreCompositeChanges_CG();
					}
				}
				// Nodes still loose without commit request a split, are marked rejected, and have
				// the journal entries of their move removed.
				if(!commit) {
					for(Iterator iter = looseNodes.iterator(); iter.hasNext();) {
						VisualNode vn = (VisualNode)iter.next();
						dvgv.interaction.splitRequests.add(vn);
						res.put(vn, Boolean.TRUE);
						UndoInfoCollectionItem[] items;
						if((items = (UndoInfoCollectionItem[])undoRanges.get(vn)) != null && dvgv.undojournal != null) {
							UndoInfoCollectionItem[] rejectItems;
							if((rejectItems = (UndoInfoCollectionItem[])rejectRanges.get(vn)) != null) {
								// check whether the reject range lies within the move range
								UndoInfoCollectionItem item = items[0];
								boolean containsStart = false;
								boolean containsEnd = false;
								// The walk follows next from the start of the move range up to its
								// end, so it expects the end to be reachable from the start.
								for(; item != items[1]; item = item.next) {
									if(item == rejectItems[0])
										containsStart = true;
									if(item == rejectItems[1])
										containsEnd = true;
								}
								if(item == items[1]) {
									if(item == rejectItems[0])
										containsStart = true;
									if(item == rejectItems[1])
										containsEnd = true;
								}
								// A reject range inside the move range is covered by the move
								// range's removal. If only its start lies inside, the move range
								// is stretched to its end. For example, move range A to D with
								// reject range C to F becomes A to F.
								if(containsStart && containsEnd) {
									rejectRanges.remove(vn);
								} else if(containsStart) {
									items[1] = rejectItems[1];
									rejectRanges.remove(vn);
								}
							}
							// Removes the entries between the two cursors and then the end item,
							// so the range's last entry goes as well.
							dvgv.undojournal.removeBetween(items[0], items[1]);
							dvgv.undojournal.removeAt(items[1]);
						}
					}
					// Reject ranges that were not merged into a move range are removed on their
					// own in the same way.
					for(Iterator iter = rejectRanges.keySet().iterator(); iter.hasNext();) {
						VisualNode vn = (VisualNode)iter.next();
						UndoInfoCollectionItem[] items;
						if((items = (UndoInfoCollectionItem[])rejectRanges.get(vn)) != null && dvgv.undojournal != null) {
							dvgv.undojournal.removeBetween(items[0], items[1]);
							dvgv.undojournal.removeAt(items[1]);
						}
					}
				}
			}
		} else {
			// When loose nodes are accepted and commit is false, the target's drop handler, if
			// any, is offered every node still accepted.
			String hName;
			VisualNodeDropHandler h;
			if(!commit && (hName = RuleChecks.checkNodeRuleForDropHandlerName(rconf, dvgv, tosg)) != null
				&& (h = dvgv.getVisualNodeDropHandlerRegistry().get(hName)) != null) {
				ArrayList dropNodes = new ArrayList();
				for(Iterator iter = nodes.iterator(); iter.hasNext();) {
					VisualNode vn = (VisualNode)iter.next();
					Boolean b;
					if((b = (Boolean)accepted.get(vn)) != null && !b.booleanValue())
						continue;
					dropNodes.add(vn);
				}
				// A GraphException leaves vetoed true, so it counts as a rejection of all offered
				// nodes.
				boolean vetoed = true;
				try {
					VisualNode[] dropped = new VisualNode[dropNodes.size()];
					CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(tosg.getComposite());
					Transform2D t = path.buildTransform(0);
					double[] pos = {mouseX, mouseY};
					t.apply(pos);
					dropNodes.toArray(dropped);
					vetoed = h.nodeDrop(new VisualNodeDropInfo(dvgv, tosg, dropped,
							new Coordinate((int)Math.round(pos[0]), (int)Math.round(pos[1]))));
				} catch (GraphException e) {
				}
				// Vetoed nodes are marked rejected and put back. If the view has a default edge
				// style, it is applied to their connected edges.
				if(vetoed) {
					for(Iterator iter = dropNodes.iterator(); iter.hasNext();) {
						VisualNode vn = (VisualNode)iter.next();
						res.put(vn, Boolean.TRUE);
						InteractionReject.rejectBackToOriginalConfiguration(dvgv, vn2vsgMap, vn2vgoconMap, vn,
								(VisualNodeUtil.VNMoveMemento)vnmemos.get(vn));
						if(dvgv.getDefaultEdgeStyle() != null)
							applyStyleToConnectedEdges(vn, dvgv.getDefaultEdgeStyle());
					}
				} else {
					// Accepted nodes from a subgraph are recorded per source subgraph, and the
					// caller tells each of those subgraphs' remove handlers.
					for(Iterator iter = dropNodes.iterator(); iter.hasNext();) {
						VisualNode vn = (VisualNode)iter.next();
						VisualSubgraph vsg;
						if((vsg = (VisualSubgraph)vn2vsgMap.get(vn)) != null) {
							List sgnodes;
							if((sgnodes = (List)transfered.get(vsg)) == null)
								sgnodes = new ArrayList();
							sgnodes.add(vn);
							transfered.put(vsg, sgnodes);
						}
					}
				}
			}
		}
		// Holds TRUE for each node rejected in any step and FALSE for every other node in nodes.
		return res;
	}
}
