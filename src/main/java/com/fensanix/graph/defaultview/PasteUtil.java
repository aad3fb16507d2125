/*
 * Pastes clipboard nodes and edges into a graph view in one of two ways. Free placement
 * (pasteElements) positions nodes and edges at a point, at a selection or at a cascading offset.
 * Chain splicing (the pasteChain methods) inserts deep copies of the nodes into existing edges
 * before or behind an anchor node, or at the start or end of a subgraph's edge sequence. Each
 * paste entry point that passes its checks fires a begin event, runs one strategy inside try, and
 * in finally performs and fires layout and sends the end event with the objects actually inserted.
 * Rule checks and clipboard listener vetoes decide which nodes are accepted, and edges of rejected
 * nodes are detached rather than dropped. A per-thread, per-view offset shifts repeated free
 * pastes into the same container by 128, and subgraphs pasted with a mismatched orientation are
 * transposed and relaid out recursively.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeUtilities;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.graph.event.ClipboardListener;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.layout.GraphLayoutService;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods plus two visitor classes; it is package-private and never instantiated
 * here, so every call goes through the static methods below.
 */
class PasteUtil {

	// <viewid, PasteOffsetEntry>
	private static final ThreadLocal offsetEntriesByView = new ThreadLocal() {

		// Runs on a thread's first get() and gives that thread an empty map; pasteElements adds
		// entries lazily.
		protected synchronized Object initialValue() {
			return new HashMap();
		}
	};

	/**
	 * Cascade state for one view: the container used by the previous free paste and how far that
	 * paste was shifted.
	 */
	private static class PasteOffsetEntry {

		/**
		 * Shift in graph units passed to the positioning calls. It grows by 128 for each free
		 * paste into the same container and drops to 0 when the container changes; see the trace
		 * in pasteElements.
		 */
		public int offset = 0;
		/**
		 * Identity hash code of the container that received the previous free paste into this
		 * view; it is compared with the current target to choose between resetting and growing the
		 * offset.
		 */
		public int sysidRecentVGOC;
	}


	/**
	 * Paste without an explicit coordinate. The view's paste orientation chooses chain insertion
	 * (1 or 2) or free placement, and edge points are then registered with the layout service. All
	 * three lists must be non-null because their sizes are read up front. When orientation differs
	 * from the view's paste orientation, pasted subgraphs are transposed.
	 */
	static final void paste(VisualGraphView visualgraph,
	                        List vnlist, List velist, List istvelist,
	                        List orderedObjects,
	                        int orientation,
	                        boolean scroll) {
		// Despite its name this list also carries the edges, so listeners of the begin event see
		// every object offered for pasting.
		List inputNodeList = new ArrayList(vnlist.size()+velist.size()+istvelist.size());
		inputNodeList.addAll(vnlist);
		inputNodeList.addAll(velist);
		inputNodeList.addAll(istvelist);
		// Fired before the try block, so if it throws, neither layout nor the end event runs.
		ClipboardUtil.firePasteBegin(visualgraph, inputNodeList); //-- FIRE --

		// The strategies fill this with what was actually inserted; vetoed or filtered objects
		// never appear, so it can be shorter than the input.
		ArrayList outputPastedList = new ArrayList(vnlist.size()+velist.size()+istvelist.size());
		try {
			switch(visualgraph.getPasteOrientation()) {
			// Chain modes splice the nodes into an existing edge chain instead of placing them
			// freely; edges in velist and istvelist are not inserted on these paths.
			case 1:
			case 2:
				/*
				 * Check if:
				 * 1. there is exactly one node selected
				 * 2. if that node is contained in a subgraph: check if subgraph is accepting
				 *
				 * If 2. is negative, then the nodes won't be pasted.
				 */
				Map scl = ClipboardUtil.getChildlessSelection(visualgraph);
				// Exactly one selected leaf object, and it is a node: it becomes the anchor. A
				// selected edge, a multi-selection or no selection falls through to the last-node
				// case below.
				if(scl.size() == 1 &&
				   scl.keySet().iterator().next() instanceof VisualNode) {

					VisualNode vn = (VisualNode)scl.keySet().iterator().next();
					// A selected subgraph receives the chain at the start of its edge sequence.
					// The break runs even when the rule check fails, so a rejecting subgraph gets
					// nothing and the last-node fallback is not tried.
					if(vn instanceof VisualSubgraph) {
						VisualSubgraph vsg = (VisualSubgraph)vn;
						if(RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, vsg))
							pasteChainIntoSubgraph(visualgraph, vsg, vnlist, outputPastedList, orientation, scroll);
						break;
					}

					boolean ok = true;
					VisualGraphObjectContainer parent = vn.getParentContainer();
					// No rule check applies when the parent is the root graph; only a subgraph
					// parent must accept the paste.
					if(parent instanceof VisualSubgraph) {
						VisualSubgraph parentvsg = (VisualSubgraph)parent;
						ok = RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, parentvsg);
					}

					// a VisualSubgraph is expected to accept the paste, but the parent
					// of a selected node may very well reject it --> check
					if(ok)
						pasteChainBehindNode(visualgraph, vn, vnlist, outputPastedList, orientation, scroll);
                    // Ends the case whether or not the parent accepted, so a rejected anchor node
                    // does not fall back to the last node.
                    break;
				}

				// With no single selected node, the chain is anchored on the node from
				// getLastVisualNode and inserted before it. If that returns null nothing is
				// pasted, yet the finally block still lays out and fires the end event with an
				// empty list.
				VisualNode vlvn = ClipboardUtil.getLastVisualNode(visualgraph);
				if(vlvn != null) {
					boolean ok = true;
					VisualGraphObjectContainer parent = vlvn.getParentContainer();
					if(parent instanceof VisualSubgraph) {
						VisualSubgraph pvsg = (VisualSubgraph)parent;
						ok = RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, pvsg);
					}

					// a VisualSubgraph is expected to accept the paste, but the parent
					// of a selected node may very well reject it --> check
					if(ok)
						pasteChainBeforeNode(visualgraph, vlvn, vnlist, outputPastedList, orientation, scroll);
				}
				break;
			default:
				// Free placement without a coordinate; pasteElements derives the target from the
				// current selection.
				pasteElements(visualgraph, null, vnlist, velist, istvelist, orderedObjects, outputPastedList, orientation, scroll);
				break;
			}

			// Reached after every branch. Subgraphs in vnlist also have their nested edges
			// registered, and the per-edge overload skips any edge lacking a source or target.
			internalStoreEdgePoints(visualgraph, vnlist, velist, istvelist);

		} finally {
			// The view must be a DefaultVisualGraphView. Layout and the end event sit in finally,
			// so listeners get an end event even when a strategy throws.
			DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
			dvg.performLayout();
			dvg.fireLayout(); // NB: local instance fire
			// Receives whatever was inserted before any exception, so it can be a partial result.
			ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
		}
	}

	/**
	 * Free paste at a given point, whatever the view's paste orientation. Unlike the overload
	 * above, edge points are loaded back from the layout service after insertion instead of being
	 * registered.
	 */
	static final void paste(VisualGraphView visualgraph,
	                        Coordinate pasteCoordinate,
	                        List vnlist, List velist, List istvelist,
	                        List orderedObjects,
	                        int orientation,
	                        boolean scroll) {
		List inputNodeList = new ArrayList(vnlist.size()+velist.size()+istvelist.size());
		inputNodeList.addAll(vnlist);
		inputNodeList.addAll(velist);
		inputNodeList.addAll(istvelist);
		ClipboardUtil.firePasteBegin(visualgraph, inputNodeList); //-- FIRE --

		ArrayList outputPastedList = new ArrayList(vnlist.size()+velist.size()+istvelist.size());
		try {
			pasteElements(visualgraph, pasteCoordinate, vnlist, velist, istvelist, orderedObjects, outputPastedList, orientation, scroll);
			// Runs only if pasteElements returned normally; an early return inside it, such as for
			// a rejecting target subgraph, still reaches this line.
			internalLoadEdgePoints(visualgraph, vnlist, velist, istvelist);
		} finally {
			DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
			dvg.performLayout();
			dvg.fireLayout(); // NB: local instance fire
			ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
		}
	}

	/**
	 * Inserts the chain so that its last node ends up directly before start. A rejecting parent
	 * subgraph aborts before the begin event, so listeners see neither begin nor end; a root-graph
	 * parent is not checked.
	 */
	static final void pasteBefore(VisualGraphView visualgraph,
	                              VisualNode start,
	                              List vnlist,
	                              int orientation,
	                              boolean scroll) {

		VisualGraphObjectContainer vgoc = start.getParentContainer();
		if(vgoc instanceof VisualSubgraph) {
			VisualSubgraph vsg = (VisualSubgraph)vgoc;
			if(!RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, vsg))
				return; // abort
		}

		// Only nodes are reported, since this path never pastes edges.
		ClipboardUtil.firePasteBegin(visualgraph, vnlist); //-- FIRE --

		ArrayList outputPastedList = new ArrayList(vnlist.size());
		try {
			pasteChainBeforeNode(visualgraph, start, vnlist, outputPastedList, orientation, scroll);
		} finally {
			DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
			dvg.performLayout();
			dvg.fireLayout(); // NB: local instance fire
			ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
		}
	}

	/**
	 * Mirror of pasteBefore: the chain follows start, with the first pasted node directly behind
	 * it, and it has the same early abort without events.
	 */
	static final void pasteBehind(VisualGraphView visualgraph,
	                              VisualNode start,
	                              List vnlist,
	                              int orientation,
	                              boolean scroll) {
		VisualGraphObjectContainer vgoc = start.getParentContainer();
		if(vgoc instanceof VisualSubgraph) {
			VisualSubgraph vsg = (VisualSubgraph)vgoc;
			if(!RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, vsg))
				return; // abort
		}

		ClipboardUtil.firePasteBegin(visualgraph, vnlist); //-- FIRE --

		ArrayList outputPastedList = new ArrayList(vnlist.size());
		try {
			pasteChainBehindNode(visualgraph, start, vnlist, outputPastedList, orientation, scroll);
		} finally {
			DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
			dvg.performLayout();
			dvg.fireLayout(); // NB: local instance fire
			ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
		}
	}

	/**
	 * Chains the nodes in at the start of the single selected subgraph. Any other selection, or a
	 * subgraph whose rules reject the paste, returns silently without firing begin or end.
	 */
	static final void pasteStart(VisualGraphView visualgraph,
	                             List vnlist,
	                             int orientation,
	                             boolean scroll) {
		/*
		 * Check if:
		 * 1. there is exactly one subgraph selected
		 * 2. if the selected subgraph's rules accept the paste
		 */
		Map scl = ClipboardUtil.getChildlessSelection(visualgraph);
		VisualSubgraph singleselection = null;
		// Keys of the childless selection are the selected objects. Only a lone subgraph
		// qualifies; a selected plain node or edge leaves singleselection null.
		if(scl.size() == 1 && scl.keySet().iterator().next() instanceof VisualSubgraph)
			singleselection = (VisualSubgraph)scl.keySet().iterator().next();

		if( singleselection != null &&
		    RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, singleselection)) {

			ClipboardUtil.firePasteBegin(visualgraph, vnlist); //-- FIRE --

			ArrayList outputPastedList = new ArrayList(vnlist.size());
			try {
				pasteChainIntoSubgraph(visualgraph, singleselection, vnlist, outputPastedList, orientation, scroll);
			} finally {
				DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
				dvg.performLayout();
				dvg.fireLayout(); // NB: local instance fire
				ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
			}
		}
	}

	/**
	 * Same as above with an explicit target. The target must be non-null, belong to this exact
	 * view instance as its root container, and accept the paste; otherwise nothing happens and no
	 * event fires.
	 */
	static final void pasteStart(VisualGraphView visualgraph,
	                             VisualSubgraph start,
	                             List vnlist,
	                             int orientation,
	                             boolean scroll) {
		if(start != null && start.getRootContainer() == visualgraph &&
		   RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, start)) {

			ClipboardUtil.firePasteBegin(visualgraph, vnlist); //-- FIRE --

			ArrayList outputPastedList = new ArrayList(vnlist.size());
			try {
				pasteChainIntoSubgraph(visualgraph, start, vnlist, outputPastedList, orientation, scroll);
			} finally {
				DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
				dvg.performLayout();
				dvg.fireLayout(); // NB: local instance fire
				ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
			}
		}
	}

	/**
	 * Like pasteStart, but the chain is appended behind the source of the subgraph's last edge
	 * instead of in front of the first edge's target.
	 */
	static final void pasteStop(VisualGraphView visualgraph,
	                            List vnlist,
	                            int orientation,
	                            boolean scroll) {
		/*
		 * Check if:
		 * 1. there is exactly one subgraph selected
		 * 2. if the selected subgraph's rules accept the paste
		 */
		Map scl = ClipboardUtil.getChildlessSelection(visualgraph);
		VisualSubgraph singleselection = null;
		if(scl.size() == 1 && scl.keySet().iterator().next() instanceof VisualSubgraph)
			singleselection = (VisualSubgraph)scl.keySet().iterator().next();

		if( singleselection != null &&
		    RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, singleselection)) {

			ClipboardUtil.firePasteBegin(visualgraph, vnlist); //-- FIRE --

			ArrayList outputPastedList = new ArrayList(vnlist.size());
			try {
				pasteChainAfterLastEdge(visualgraph, singleselection, vnlist, outputPastedList, orientation, scroll);
			} finally {
				DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
				dvg.performLayout();
				dvg.fireLayout(); // NB: local instance fire
				ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
			}
		}
	}

	/**
	 * Explicit-target variant of pasteStop, with the same null, ownership and rule checks as the
	 * explicit pasteStart.
	 */
	static final void pasteStop(VisualGraphView visualgraph,
	                            VisualSubgraph stop,
	                            List vnlist,
	                            int orientation,
	                            boolean scroll) {
		if(stop != null && stop.getRootContainer() == visualgraph &&
		   RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, stop)) {

			ClipboardUtil.firePasteBegin(visualgraph, vnlist); //-- FIRE --

			ArrayList outputPastedList = new ArrayList(vnlist.size());
			try {
				pasteChainAfterLastEdge(visualgraph, stop, vnlist, outputPastedList, orientation, scroll);
			} finally {
				DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;
				dvg.performLayout();
				dvg.fireLayout(); // NB: local instance fire
				ClipboardUtil.firePasteEnd(visualgraph, outputPastedList); //-- FIRE --
			}
		}
	}


	/**
	 * Free placement. The target container is chosen in priority order: the composite under
	 * vgcoord, then a single selected subgraph, then the parent subgraph of a single selected
	 * object (which also yields a coordinate and enables autoscroll), else the root graph. Nodes
	 * are vetoed or accepted first, edges follow with rejected ends detached, and draw order and
	 * selection are updated last.
	 */
	private static final void pasteElements(final VisualGraphView visualgraph, Coordinate vgcoord,
	                                        List vnlist, List velist, List istvelist,
	                                        List orderedObjects,
	                                        List outputPastedList,
	                                        int orientation, boolean scroll) {
		/*
		 * If there is a selection, it will be used as a default paste
		 * base if no explicit coordinates are given.
		 */
		Map scl = ClipboardUtil.getChildlessSelection(visualgraph);
        // Graph-space focus point, meaningful only when the single-selection branch sets
        // autoscroll.
        int focusX = -1;
        int focusY = -1;
        boolean autoscroll = false;
		DefaultVisualSubgraph vsg = null;
		DefaultVisualGraphView dvg = (DefaultVisualGraphView)visualgraph;

		if(vgcoord != null) {
			// Deepest composite at the point. A node composite yields the node's parent subgraph,
			// or the root when that parent is not a subgraph; a subgraph composite yields that
			// subgraph; anything else yields the root.
			Composite composite =
					CompositeUtilities.findDeepestCompositeAt(visualgraph, vgcoord.components[0], vgcoord.components[1]);

            if (composite instanceof VisualNodeComposite) {
            	VisualNode vn = ((VisualNodeComposite)composite).getVisualNode();
            	vsg = null;
            	if(vn.getParentContainer() instanceof VisualSubgraph) {
            		// Subgraph targets are cast to DefaultVisualSubgraph because later steps use
            		// its visualgraph field and rehashComposites.
            		vsg = (DefaultVisualSubgraph)vn.getParentContainer();
                }
            } else if (composite instanceof VisualSubgraphComposite) {
                vsg = (DefaultVisualSubgraph)((VisualSubgraphComposite)composite).getVisualSubgraph();
            } else {
                vsg = null;
            }
        } else if( scl.size() == 1 && scl.keySet().iterator().next() instanceof VisualSubgraph) {
			// A lone selected subgraph becomes the target, and vgcoord stays null for the
			// positioning calls.
			vsg = (DefaultVisualSubgraph)scl.keySet().iterator().next();
		} else if(vgcoord == null && scl.size() == 1) {
			// if a single composite is selected (subgraph or not), then scroll the view
			// to that composite

			int compositeMinX = Integer.MAX_VALUE;
			int compositeMinY = Integer.MAX_VALUE;
			int compositeMaxX = Integer.MIN_VALUE;
			int compositeMaxY = Integer.MIN_VALUE;

			// The selection map has exactly one key here, so the loop reads a single box; keys
			// that are not graph objects are skipped.
			for (Iterator iter = scl.keySet().iterator(); iter.hasNext();) {

				Object next = iter.next();
				if( ! (next instanceof VisualGraphObject))
                    continue;

                VisualGraphObject vgo = (VisualGraphObject)next;
                Boundary bb = vgo.getBaseComposite().getBoundingBox();

				// subgraphs have the intermediate (virtual) elements applied as a
				// child transformation. during paste, that transformation is ignored/
				// disturbed, making calculations with bounding boxes fail.
				// workaround: convert child transformed elements 1:1 into an always
				// bulletproof parent coordinate space (= without transformation)
				if(vgo.getParentContainer() != null &&
						vgo.getParentContainer() instanceof VisualSubgraph) {
					// The selected object's parent subgraph also becomes the paste target, so
					// pasted content goes into that same subgraph.
					VisualSubgraph vsgselection = (VisualSubgraph)vgo.getParentContainer();
					VisualOperations.convertCoordinates(bb,
							VisualOperations.computeTransformFromVisualSubgraph(visualgraph, vsgselection));
					vsg = (DefaultVisualSubgraph)vsgselection;
				}

				compositeMinX = Math.min(compositeMinX, bb.left);
				compositeMinY = Math.min(compositeMinY, bb.top);
				compositeMaxX = Math.max(compositeMaxX, bb.right);
				compositeMaxY = Math.max(compositeMaxY, bb.bottom);
			}

            // Shifts the selection box by 128 on both axes, the same step as the cascade offset; a
            // box from 100,40 to 200,90 becomes 228,168 to 328,218.
            Boundary focusingBoundary = new Boundary(compositeMinX + 128, compositeMinY + 128,
                                                     compositeMaxX + 128, compositeMaxY + 128);
			// Taken before the view transform is applied; the final autoscroll test and
			// translateViewportAroundCenter use these untransformed values.
			focusX = focusingBoundary.getCenterX();
            focusY = focusingBoundary.getCenterY();
			VisualOperations.convertCoordinates(focusingBoundary, visualgraph.getViewTransform(null));
			// vgcoord is read from the boundary after the view-transform conversion above.
			vgcoord = new Coordinate(focusingBoundary.getCenterX(), focusingBoundary.getCenterY());
            autoscroll = true;
		}

        // In DRAW_FREE order this is the last object in the target's draw-order map before
        // pasting, and pasted objects are later moved to follow it. Null means they are moved to
        // the front instead.
        VisualGraphObject referenceVGO = null;
        int previousSizeAdjust = 1;
        if(vsg == null) {
            if(dvg.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE) {
                referenceVGO = (VisualGraphObject)dvg.vgoMap.getLast();
            }
        } else {
            // A target subgraph whose rules reject the paste ends the method with nothing inserted
            // and its size adjustment untouched.
            if(!RuleChecks.checkNodeRuleForAcceptPasteIfGroup(visualgraph.getRuleConfiguration(), visualgraph, vsg))
                return;
            // When the group's size adjustment is not 1, an undo-only entry is logged that
            // reapplies the group's present state, so undoing the paste restores the adjusted
            // layout; the matching redo-only entry is logged near the end.
            if(vsg.getCompositeGroup().getSizeAdjustment() != 1) {
                // only UNDO the explicit state -- do NOT REDO a -possibly combined- former state.
                final CompositeGroup cg = vsg.getCompositeGroup();
                final CompositeState state = vsg.getCompositeGroup().getState();
                visualgraph.logCustomUndoRedo(new CustomUndoRedo() {
                    public void undo() {
                        // Undo is best effort: a state that no longer applies is dropped silently.
                        try { cg.applyState(state); } catch(StateNotApplicableException snae) { /* ignore */ }
                    }

                    public void redo() {
                        // nothing to redo
                    }
                });
            }
            previousSizeAdjust = vsg.getCompositeGroup().getSizeAdjustment();
            // Held at 1 while nodes and edges are inserted and positioned, then restored from
            // previousSizeAdjust near the end.
            vsg.getCompositeGroup().setSizeAdjustment(1);

            // For a subgraph target the anchor comes from the subgraph's inner view, whose drawing
            // order is checked separately from the outer view's.
            if(vsg.visualgraph.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
                referenceVGO = (VisualGraphObject)vsg.visualgraph.vgoMap.getLast();
        }

		// Union box of all pasted nodes and edges, taken from their geometry before anything is
		// repositioned; with nothing to paste it is the inverted MAX/MIN box.
		Boundary selBnd = computeBoundingBox(vnlist, new CombinedCollection(velist, istvelist));
		// Everything inserted by this call, in insertion order, for the final selection step.
		ArrayList temporaryPasteList = new ArrayList();

		// Container passed to veto checks and compared for the cascade offset.
		VisualGraphObjectContainer pastevgoc = (vsg==null)? visualgraph : vsg;
		Integer hcviewid = new Integer(System.identityHashCode(visualgraph));
		PasteOffsetEntry entry = (PasteOffsetEntry)((HashMap)offsetEntriesByView.get()).get(hcviewid);
		int pasteoffset = 0;
		int currentsystemidvgoc = System.identityHashCode(pastevgoc);

		// Seeding sysidRecentVGOC with the current container makes the first paste take the
		// increment branch. Traced into one container, the offsets are 128, 256, 384; after
		// switching containers they are 0, then 128 on the next paste there.
		if(entry == null) {
			entry = new PasteOffsetEntry();
			entry.sysidRecentVGOC = currentsystemidvgoc;
			((HashMap)offsetEntriesByView.get()).put(hcviewid, entry);
		}
		if(currentsystemidvgoc != entry.sysidRecentVGOC)
			entry.offset = 0;
		else
			entry.offset += 128;

		entry.sysidRecentVGOC = currentsystemidvgoc;
		pasteoffset = entry.offset;

		// cache edge coordinates
		Map edgeCoordinates = null;
		if(velist != null || istvelist != null) {
			// Edge points are captured before any node is inserted or positioned and are handed to
			// positionVisualEdge per edge. The map stays null only when both edge lists are null.
			edgeCoordinates = new HashMap((velist == null? 0 : velist.size()) +
			                              (istvelist == null? 0 : istvelist.size()));
			if(velist != null) {
				for(Iterator it=velist.iterator(); it.hasNext(); ) {
					VisualEdge ve = (VisualEdge)it.next();
					edgeCoordinates.put(ve, ve.getComposite().getCoordinates());
				}
			}
			if(istvelist != null) {
				for(Iterator it=istvelist.iterator(); it.hasNext(); ) {
					VisualEdge ve = (VisualEdge)it.next();
					edgeCoordinates.put(ve, ve.getComposite().getCoordinates());
				}
			}
		}

		// Visible region computed once before insertion and shared by every positioning call.
		Boundary vnbnd = VisualOperations.computeVisibleRegion(visualgraph);
        // mark issue with edges (to detect which nodes are unpastable)
        HashSet truevnl = new HashSet(vnlist.size());
        // truevnl ends up holding loose nodes, those touched by no pasted edge; nodes A, B, C with
        // an edge from A to B leave only C. truevnlrejects collects every dropped node so that its
        // edges can be detached below.
        HashSet truevnlrejects = new HashSet(vnlist.size());
        truevnl.addAll(vnlist);
        if(velist != null) {
            Iterator it = velist.iterator();
            while(it.hasNext()) {
                VisualEdge ve = (VisualEdge)it.next();
                truevnl.remove(ve.getVisualSource());
                truevnl.remove(ve.getVisualTarget());
            }
        }
        if(istvelist != null) {
            Iterator it = istvelist.iterator();
            while(it.hasNext()) {
                VisualEdge ve = (VisualEdge)it.next();
                truevnl.remove(ve.getVisualSource());
                truevnl.remove(ve.getVisualTarget());
            }
        }

		for(Iterator it=vnlist.iterator(); it.hasNext(); ) {
			boolean transpose = false;
			// A mismatch between the given orientation and the view's paste orientation makes
			// every pasted subgraph transposed and relaid out.
			if(orientation != visualgraph.getPasteOrientation())
				transpose = true;

			VisualNode vn = (VisualNode)it.next();
			// Happens before the veto check, so a subgraph that is then rejected has already been
			// transposed.
			if(transpose && vn instanceof VisualSubgraph)
				switchVisualSubgraphDirection(visualgraph, (VisualSubgraph)vn);

			// A failed veto check drops the node; its edges are detached later rather than
			// dropped.
			if(!ClipboardUtil.checkPasteVetoPass(visualgraph, pastevgoc, vn, null)) {
				truevnlrejects.add(vn); // register for edge detachment
				continue; // drop pasteees
			}

	        if(vsg == null) {
                // Only loose nodes need the graph rule to accept loose objects; nodes joined by a
                // pasted edge skip this check.
                if(truevnl.contains(vn) && !RuleChecks.checkGraphRuleForAcceptLooseObjects(visualgraph.getRuleConfiguration(), visualgraph)) {
                    truevnlrejects.add(vn); // register for edge detachment
                    continue; // drop pasteee
                }

	            ClipboardUtil.positionVisualNode(visualgraph, vnbnd, selBnd, pasteoffset, vgcoord, vn);
				// Nodes are inserted before any edge, so connected edges find both ends already
				// present.
				ClipboardUtil.insertVisualNode(visualgraph, visualgraph, vn, outputPastedList, truevnlrejects, scroll);
				temporaryPasteList.add(vn);

	        } else {
                // Inside a subgraph, the subgraph's node rule decides whether loose nodes are
                // accepted.
                if(truevnl.contains(vn) && !RuleChecks.checkNodeRuleForAcceptLooseNodesIfGroup(visualgraph.getRuleConfiguration(), visualgraph, vsg)) {
                    truevnlrejects.add(vn); // register for edge detachment
                    continue; // drop pasteee
                }

                ClipboardUtil.positionVisualNode(visualgraph, vsg, vnbnd, selBnd, pasteoffset, vgcoord, vn);
				ClipboardUtil.insertVisualNode(visualgraph, vsg, vn, outputPastedList, truevnlrejects, scroll);
				temporaryPasteList.add(vn);

	        }
		}

		// An edge failing the veto check is skipped entirely and is neither listed nor selected.
		// An edge whose source or target was rejected loses that end, in both the model and the
		// visual connection, and is added as an isolated edge instead.
		if(velist != null) {
			for(Iterator it=velist.iterator(); it.hasNext(); ) {
				try {
					VisualEdge ve = (VisualEdge)it.next();

					if(!ClipboardUtil.checkPasteVetoPass(visualgraph, pastevgoc, ve, null))
						continue;

					boolean detach = false;

					if(truevnlrejects.contains(ve.getVisualSource())) {
						detach = true;
						ve.getEdge().setSourceInternal(null);
						InteractionUtil.connectSource(ve, null, null);
					}
					if(truevnlrejects.contains(ve.getVisualTarget())) {
						detach = true;
						ve.getEdge().setTargetInternal(null);
						InteractionUtil.connectTarget(ve, null, null);
					}

					// Connected edges enter the graph model before the view; isolated edges are
					// added to the view only.
					if(vsg == null) {
						if(detach) {
							visualgraph.addIsolatedVisualEdge(ve);
						} else {
							visualgraph.getGraph().addEdge(ve.getEdge());
							visualgraph.addVisualEdge(ve);
						}

			            // assumes edge ends are in graph!
						ClipboardUtil.positionVisualEdge(visualgraph, vnbnd, selBnd, pasteoffset, vgcoord, ve, (Coordinate[])edgeCoordinates.get(ve));
						outputPastedList.add(ve);
						ve.getComposite().adjustGeometry();

					} else {
						if(detach) {
							vsg.addIsolatedVisualEdge(ve);
						} else {
							vsg.getSubgraph().addEdge(ve.getEdge());
							vsg.addVisualEdge(ve);
						}

						ClipboardUtil.positionVisualEdge(visualgraph, vsg, vnbnd, selBnd, pasteoffset, vgcoord, ve, (Coordinate[])edgeCoordinates.get(ve));
						outputPastedList.add(ve);
						ve.getComposite().adjustGeometry();
					}

					temporaryPasteList.add(ve);
				} catch(IllegalEdgeException e) {
					// A model exception while adding the edge skips it without listing or
					// selecting it; a detachment already done is not reverted.
					continue;
				} catch(IllegalNodeException ine) {
					continue;
				}
			}
		}

		// Isolated edges always enter as isolated edges of the target and never the graph model.
		// Rejected ends are still detached, and these edges are not wrapped in the exception
		// handling used above.
		if(istvelist != null) {
			for(Iterator it=istvelist.iterator(); it.hasNext(); ) {
				VisualEdge ve = (VisualEdge)it.next();

				if(!ClipboardUtil.checkPasteVetoPass(visualgraph, pastevgoc, ve, null))
					continue;

				// just select a suitable target container
				// assumes edge ends are NOT in graph!
				if(truevnlrejects.contains(ve.getVisualSource())) {
					ve.getEdge().setSourceInternal(null);
					InteractionUtil.connectSource(ve, null, null);
				}
				if(truevnlrejects.contains(ve.getVisualTarget())) {
					ve.getEdge().setTargetInternal(null);
					InteractionUtil.connectTarget(ve, null, null);
				}

				if(vsg == null) {
					visualgraph.addIsolatedVisualEdge(ve);

					ClipboardUtil.positionVisualEdge(visualgraph, vnbnd, selBnd, pasteoffset, vgcoord, ve, (Coordinate[])edgeCoordinates.get(ve));
					outputPastedList.add(ve);
					ve.getComposite().adjustGeometry();

				} else {
					vsg.addIsolatedVisualEdge(ve);

					ClipboardUtil.positionVisualEdge(visualgraph, vsg, vnbnd, selBnd, pasteoffset, vgcoord, ve, (Coordinate[])edgeCoordinates.get(ve));
					outputPastedList.add(ve);
					ve.getComposite().adjustGeometry();
				}

				temporaryPasteList.add(ve);
			}
		}

        // Only for the single-selection base: the viewport is re-centred on the focus point when
        // that point lies outside the region now visible.
        if(autoscroll) {
            Boundary mappedRegion = VisualOperations.computeVisibleRegion(visualgraph);
            if(!mappedRegion.contains(focusX, focusY))
                VisualOperations.translateViewportAroundCenter(visualgraph, focusX, focusY);
        }

        // re-order data structures -- actual VGOs
        if(vsg == null) {
            // Draw order is rewritten only when an order was supplied and the view draws in
            // DRAW_FREE mode. Each object moves behind the previous one: anchor R and objects X,
            // Y, Z give R, X, Y, Z. With no anchor, X moves to the front, then Y goes behind X and
            // Z behind Y.
            if( orderedObjects != null &&
                    dvg.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE) {
                final VisualGraphObject anchorObj = referenceVGO;
                Long beforeID = (referenceVGO != null)? new Long(referenceVGO.getID()) : null;
                int N = orderedObjects.size();
                for(int kk=0; kk < N; kk++) {
                    VisualGraphObject vgo = (VisualGraphObject)orderedObjects.get(kk);
                    Long vgoid = new Long(vgo.getID());
                    if(referenceVGO == null) {
                        dvg.vgoMap.moveToBegin(vgoid);
                        // vgoMap and vgoproxyMap receive identical moves so they stay in step.
                        dvg.vgoproxyMap.moveToBegin(vgoid);
                    } else {
                        dvg.vgoMap.moveBehind(beforeID, vgoid);
                        dvg.vgoproxyMap.moveBehind(beforeID, vgoid);
                    }
                    referenceVGO = vgo;
                    beforeID = new Long(referenceVGO.getID());
                }

    			// After the explicit moves, the maps are brought in line with the drawing order
    			// and composite lookups are rebuilt.
    			VisualGraphViewUtil.reorderVisualGraphVGOMaps2DrawingOrder(dvg);
                dvg.rehashComposites();

                // Logged only when an undo journal exists. Undo is empty, and redo replays the
                // same moves from the captured anchor and list; the list is captured by reference,
                // so it must not be changed after this call.
                if(dvg.undojournal != null) {
                	final VisualGraphObject anchorObj2 = anchorObj;
                    final List vgolist = orderedObjects;
                    final DefaultVisualGraphView localdvg = dvg;
                    // only REDO the vgo ordering
                    dvg.logCustomUndoRedo(new CustomUndoRedo() {
                        public void undo() { /* nothing to undo */ }

                        public void redo() {
                        	VisualGraphObject refVGO = anchorObj2;
                            Long beforeID = (refVGO != null)? new Long(refVGO.getID()) : null;
                            int N = vgolist.size();
                            for(int kk=0; kk < N; kk++) {
                                VisualGraphObject vgo = (VisualGraphObject)vgolist.get(kk);
                                Long vgoid = new Long(vgo.getID());
                                if(refVGO == null) {
                                    localdvg.vgoMap.moveToBegin(vgoid);
                                    localdvg.vgoproxyMap.moveToBegin(vgoid);
                                } else {
                                    localdvg.vgoMap.moveBehind(beforeID, vgoid);
                                    localdvg.vgoproxyMap.moveBehind(beforeID, vgoid);
                                }
                                refVGO = vgo;
                                beforeID = new Long(refVGO.getID());
                            }

                            localdvg.rehashComposites();
                        }
                    });

                }
            }
        } else {
            // Subgraph variant: the moves happen in the subgraph's inner view maps, while the undo
            // journal checked is the outer view's.
            if(orderedObjects != null && vsg.visualgraph.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE) {
            	final DefaultVisualSubgraph targetSubgraph = vsg;
                final VisualGraphObject anchorObj = referenceVGO;
                Long beforeID = (referenceVGO != null)? new Long(referenceVGO.getID()) : null;
                int N = orderedObjects.size();
                for(int kk=0; kk < N; kk++) {
                	VisualGraphObject vgo = (VisualGraphObject)orderedObjects.get(kk);
                    Long vgoid = new Long(vgo.getID());
                    if(referenceVGO == null) {
                        targetSubgraph.visualgraph.vgoMap.moveToBegin(vgoid);
                        targetSubgraph.visualgraph.vgoproxyMap.moveToBegin(vgoid);
                    } else {
                        targetSubgraph.visualgraph.vgoMap.moveBehind(beforeID, vgoid);
                        targetSubgraph.visualgraph.vgoproxyMap.moveBehind(beforeID, vgoid);
                    }
                    referenceVGO = vgo;
                    beforeID = new Long(referenceVGO.getID());
                }

    			VisualGraphViewUtil.reorderVisualGraphVGOMaps2DrawingOrder(vsg.visualgraph);
                vsg.rehashComposites();

                if(dvg.undojournal != null) {
                	final VisualGraphObject anchorObj2 = anchorObj;
                    final List vgolist = orderedObjects;
                    dvg.logCustomUndoRedo(new CustomUndoRedo() {
                        public void undo() { /* nothing to undo */ }

                        public void redo() {
                        	VisualGraphObject refVGO = anchorObj2;
                            Long beforeID = (refVGO != null)? new Long(refVGO.getID()) : null;
                            int N = vgolist.size();
                            for(int kk=0; kk < N; kk++) {
                                VisualGraphObject vgo = (VisualGraphObject)vgolist.get(kk);
                                Long vgoid = new Long(vgo.getID());
                                if(refVGO == null) {
                                    targetSubgraph.visualgraph.vgoMap.moveToBegin(vgoid);
                                    targetSubgraph.visualgraph.vgoproxyMap.moveToBegin(vgoid);
                                } else {
                                    targetSubgraph.visualgraph.vgoMap.moveBehind(beforeID, vgoid);
                                    targetSubgraph.visualgraph.vgoproxyMap.moveBehind(beforeID, vgoid);
                                }
                                refVGO = vgo;
                                beforeID = new Long(refVGO.getID());
                            }

                            targetSubgraph.rehashComposites();
                        }
                    });

                }
            }
        }

        // Restores the size adjustment held aside above. When it is not 1, a redo-only entry
        // reapplies the state reached now, pairing with the undo-only entry logged before
        // insertion.
        if(vsg != null) {
            vsg.getCompositeGroup().setSizeAdjustment(previousSizeAdjust);
            if(vsg.getCompositeGroup().getSizeAdjustment() != 1) {
                // only REDO the explicit state -- do NOT UNDO a -possibly combined- former state.
                final CompositeGroup cg = vsg.getCompositeGroup();
                final CompositeState state = vsg.getCompositeGroup().getState();
                visualgraph.logCustomUndoRedo(new CustomUndoRedo() {
                    public void undo() {
                        // nothing to undo
                    }

                    public void redo() {
                        try { cg.applyState(state); } catch(StateNotApplicableException snae) { /* ignore */ }
                    }
                });
            }
        }

        // Selection-change events are turned off across the view, all objects are deselected and
        // the pasted ones selected, then events are restored from the saved map.
        if(visualgraph.isSelectPastedElements()) {
            Map oldselmap = CompositeViewOperations.recursiveEventDisable_SelectionChange(visualgraph);
    		CompositeViewOperations.recursiveSelection(visualgraph, false);
    		for (Iterator it = temporaryPasteList.iterator(); it.hasNext();) {
    			VisualGraphObject ve = (VisualGraphObject)it.next();
    			ve.getBaseComposite().setSelected(true);
    		}
    		CompositeViewOperations.recursiveEventEnable_SelectionChange(visualgraph, oldselmap);
        }

		// Reached on every exit past the target check, including when every node was vetoed.
		visualgraph.updateView(false);
	}

	/**
	 * Splices copies in front of the target of the subgraph's first edge. Iterating from the last
	 * node backwards and splitting the inbound edge of the newest node keeps list order: a first
	 * edge from S to T with a, b, c gives S, c, T, then S, b, c, T, then S, a, b, c, T.
	 */
	private static final void pasteChainIntoSubgraph(VisualGraphView visualgraph,
	                                                 VisualSubgraph vsg,
	                                                 List vnlist, List out,
	                                                 int orientation,
	                                                 boolean scroll) {
		// Veto removal uses the iterator of the list passed in, so the caller's list loses vetoed
		// nodes as well.
		vnlist = filterPasteNodes(visualgraph, vsg, vnlist, orientation);

		// With no edge in the subgraph there is nothing to split, and nothing is inserted.
		VisualEdge ve = ClipboardUtil.getFirstVisualEdge(visualgraph, vsg);
		if(ve == null)
			return; // no edge to split

		RuleRegistry rr = vsg.getRuleRegistry();
		String rule = ve.getRule();
		if(rule != null && rr != null) {
			EdgeRule er = (EdgeRule)rr.get(rule);
			// An edge rule with insert mode 1 stops the paste here. An edge without a rule, or a
			// subgraph without a registry, skips this check.
			if(er.getEdgeInsertMode() == 1)
				return; // not directly
		}

		// connect each incoming edge only to the last node
		// save this last node and use it later as a new "to"
		HashSet scrampleIgnore = new HashSet();
		VisualNode lastNode = ve.getVisualTarget();
		for(int index=vnlist.size()-1; index >= 0; index--){
			VisualNode vnOrig = (VisualNode)vnlist.get(index);
			// Deep copies are inserted, so the listed nodes themselves never enter the graph and
			// can be pasted again.
			VisualNode vn = (VisualNode)vnOrig.deepCopy();
			boolean transpose = false;
			if(orientation != visualgraph.getPasteOrientation())
				transpose = true;
			if(transpose && vn instanceof VisualSubgraph)
				switchVisualSubgraphDirection(visualgraph, (VisualSubgraph)vn);

			// An empty set is passed where pasteElements passes its reject set.
			ClipboardUtil.insertVisualNode(visualgraph, vsg, vn, out, scrampleIgnore, scroll);
			// Splits the edge currently entering lastNode, so each copy lands between the chain
			// start and the previously inserted copy.
			visualgraph.splitEdge(ClipboardUtil.getInboundVisualEdge(vsg, lastNode), vn);

			lastNode = vn;
		}
	}

	/**
	 * Appends copies behind the source of the subgraph's last edge, walking forward and splitting
	 * each newest node's outbound edge: a last edge from S to T with a, b, c gives S, a, T, then
	 * S, a, b, T, then S, a, b, c, T. Unlike the first-edge variant, no edge rule is consulted.
	 */
	private static final void pasteChainAfterLastEdge(VisualGraphView visualgraph,
	                                                  VisualSubgraph vsg,
	                                                  List vnlist, List out,
	                                                  int orientation,
	                                                  boolean scroll) {
		vnlist = filterPasteNodes(visualgraph, vsg, vnlist, orientation);

		VisualEdge ve = ClipboardUtil.getLastVisualEdge(visualgraph, vsg);
		if(ve == null)
			return; // no edge to split

		// connect each outgoing edge only to the last node
		// save this last node and use it later as a new "from"
		HashSet scrampleIgnore = new HashSet();
		VisualNode lastNode = ve.getVisualSource();
		for(int index=0; index < vnlist.size(); index++){
			VisualNode vnOrig = (VisualNode)vnlist.get(index);
			VisualNode vn = (VisualNode)vnOrig.deepCopy();
			boolean transpose = false;
			if(orientation != visualgraph.getPasteOrientation())
				transpose = true;
			if(transpose && vn instanceof VisualSubgraph)
				switchVisualSubgraphDirection(visualgraph, (VisualSubgraph)vn);

			ClipboardUtil.insertVisualNode(visualgraph, vsg, vn, out, scrampleIgnore, scroll);
			visualgraph.splitEdge(ClipboardUtil.getOutboundVisualEdge(vsg, lastNode), vn);

			lastNode = vn;
		}
	}

	private static final void pasteChainBeforeNode(VisualGraphView visualgraph,
	                                               VisualNode vn,
	                                               List vnlist, List out,
	                                               int orientation,
	                                               boolean scroll) {
		if(vn == null || vnlist == null || vnlist.size() <= 0)
			return;

		// Incoming edges of the anchor. The insert-mode rule is checked only when there is exactly
		// one, and a mode below 0 or equal to 1 cancels the paste before anything is filtered or
		// inserted.
		ArrayList incount = VisualOperations.computeIncountList(vn);

		if(incount.size() == 1) {
			VisualEdge edge = (VisualEdge)incount.get(0);
			int mod = RuleChecks.checkEdgeRuleForEdgeInsertMode(visualgraph.getRuleConfiguration(), visualgraph, edge);
			if(mod < 0 || mod == 1)
				return; // we are stretching a single chain of nodes
		}

		VisualGraphObjectContainer vgoc = vn.getParentContainer();
		// An anchor without a parent, or one in another view, is ignored.
		if(vgoc == null || vgoc.getRootContainer() != visualgraph)
			// the node is not part of this view
			return;

		vnlist = filterPasteNodes(visualgraph, vgoc, vnlist, orientation);

		// connect each incoming edge only to the last node
		// save this last node and use it later as a new "to"
		HashSet scrampleIgnore = new HashSet();
		// Starts at the anchor; after each splice the new copy becomes the node whose inbound edge
		// is split next, as in pasteChainIntoSubgraph.
		VisualNode lastNode = vn;

		// insert from the back so that list ordering is preserved.
		// new elements take position of the old elements, therefore their
		// order changes
		for(int index=vnlist.size()-1; index >= 0; index--){
			VisualNode vnOrig = (VisualNode)vnlist.get(index);
			VisualNode vstart = (VisualNode)vnOrig.deepCopy();
			boolean transpose = false;
			if(orientation != visualgraph.getPasteOrientation())
				transpose = true;

			if(transpose && vstart instanceof VisualSubgraph)
				switchVisualSubgraphDirection(visualgraph, (VisualSubgraph)vstart);
			// The copy is inserted unconnected and is joined to the chain by the split below.
			ClipboardUtil.insertVisualNodeAcceptLoose(visualgraph, vgoc, vstart, out, scrampleIgnore, scroll);

			// no hard precondition on edge found, but still possible
			VisualEdge ve = ClipboardUtil.getInboundVisualEdge(vgoc, lastNode);
			// A missing inbound edge ends the loop, leaving the copy just inserted unconnected and
			// the remaining nodes unpasted.
			if(ve == null)
				return;
			visualgraph.splitEdge(ve, vstart);

			lastNode = vstart;
		}
	}

	/**
	 * Behind-variant of pasteChainBeforeNode, with the same single-edge rule check and ownership
	 * test. Copies are taken front to back, each spliced into the outbound edge of the previous
	 * one, so a, b, c after anchor N give N, a, b, c followed by N's former successor.
	 */
	private static final void pasteChainBehindNode(VisualGraphView visualgraph,
	                                               VisualNode vn,
	                                               List vnlist, List out,
	                                               int orientation,
	                                               boolean scroll) {
		if(vn == null || vnlist == null || vnlist.size() <= 0)
			return;

		ArrayList outcount = VisualOperations.computeOutcountList(vn);
		if(outcount.size() == 1) {
			VisualEdge edge = (VisualEdge)outcount.get(0);
			int mod = RuleChecks.checkEdgeRuleForEdgeInsertMode(visualgraph.getRuleConfiguration(), visualgraph, edge);
			if(mod < 0 || mod == 1)
				return; // we are stretching a single chain of nodes
		}

		VisualGraphObjectContainer vgoc = vn.getParentContainer();
		if(vgoc == null || vgoc.getRootContainer() != visualgraph)
			// the node is not part of this view
			return;

		vnlist = filterPasteNodes(visualgraph, vgoc, vnlist, orientation);

		HashSet scrampleIgnore = new HashSet();
		VisualNode lastNode = vn;
		for(int index=0; index < vnlist.size(); index++){
			VisualNode vnOrig = (VisualNode)vnlist.get(index);
			VisualNode vstart = (VisualNode)vnOrig.deepCopy();
			boolean transpose = false;
			if(orientation != visualgraph.getPasteOrientation())
				transpose = true;

			// Inserted without scrolling. Transposition follows insertion here, and
			// centerVisualNode then applies the scroll flag.
			ClipboardUtil.insertVisualNodeAcceptLoose(visualgraph, vgoc, vstart, out, scrampleIgnore, false);
			if(transpose && vstart instanceof VisualSubgraph)
				switchVisualSubgraphDirection(visualgraph, (VisualSubgraph)vstart);
			ClipboardUtil.centerVisualNode(vgoc, vstart, scroll);

			// no hard precondition on edge found, but still possible
			VisualEdge ve = ClipboardUtil.getOutboundVisualEdge(vgoc, lastNode);
			// As in the before-variant, a missing outbound edge stops the chain with the last copy
			// left unconnected.
			if(ve == null)
				return;
			visualgraph.splitEdge(ve, vstart);

			lastNode = vstart;
		}
	}

	/**
	 * Sorts the candidates along x for orientation 1 or along y for 2, leaving other values
	 * unsorted, then removes nodes vetoed by a clipboard listener. The returned list is the same
	 * object that was passed in.
	 */
	private static final List filterPasteNodes(VisualGraphView visualgraph,
	                                           VisualGraphObjectContainer vgoc,
	                                           List vnlist,
	                                           int orientation) {
		// direction-align the filtered list
		switch(orientation) {
		case 1:
			VisualOperations.xSortedVGOs(vnlist);
			break;
		case 2:
			VisualOperations.ySortedVGOs(vnlist);
			break;
		default:
			break;
		}

		for(Iterator scaniter = vnlist.iterator(); scaniter.hasNext(); ) {
			VisualNode nodetocheck = (VisualNode)scaniter.next();

			// filter out all invalid nodes
			if(!passesPasteVeto(visualgraph, vgoc, nodetocheck, null))
				scaniter.remove();
		}
		return vnlist;
	}

	/**
	 * Loads edge point coordinates from the layout service of the view's layout controller.
	 *
	 * @param view the VisualGraphView whose layout controller is used.
	 * @param vnlist the pasted nodes; edges of contained subgraphs are loaded.
	 * @param velist the pasted edges, may be null.
	 * @param istvelist the pasted isolated edges, may be null.
	 */
	static final void internalLoadEdgePoints(VisualGraphView view, Collection vnlist,
	                                         Collection velist, Collection istvelist) {
		// Without a layout controller nothing is loaded. For each pasted subgraph, its own edges
		// are loaded first and the visitor then covers nested subgraphs; the two edge lists
		// follow.
		LayoutController lc = view.getLayoutController();
		if(lc == null)
			return;

		for(Iterator vnit=vnlist.iterator(); vnit.hasNext(); ) {
			VisualNode vn = (VisualNode)vnit.next();
			if(vn instanceof VisualSubgraph) {
				VisualSubgraph vsg = (VisualSubgraph)vn;

				PasteUtil.internalLoadEdgePoints(lc, vsg.getVisualEdgesCollection()); // 1st lvl subgraph edges, precedes child visualgraphs
				vsg.visitSubgraphs(new LoadEdgePointsVisitor(lc));
			}
		}

		if(velist != null)
			PasteUtil.internalLoadEdgePoints(lc, velist);
		if(istvelist != null)
			PasteUtil.internalLoadEdgePoints(lc, istvelist);
	}
	/**
	 * Loads edge point coordinates from the layout service.
	 *
	 * @param vec the VisualEdge elements whose edge points are loaded.
	 */
	static final void internalLoadEdgePoints(LayoutController lc, Collection vec) {
		for(Iterator it = vec.iterator(); it.hasNext(); ) {
			VisualEdge ve = (VisualEdge)it.next();
			PasteUtil.internalLoadEdgePoints(lc, ve);
		}
	}
	/**
	 * Loads edge point coordinates from the layout service; edges without
	 * source or target are skipped.
	 *
	 * @param ve the VisualEdge whose edge points are loaded.
	 */
	static final void internalLoadEdgePoints(LayoutController lc, VisualEdge ve) {
		// Edges with a missing end are skipped, such as those whose endpoints were rejected and
		// detached during the paste. The controller's layout service must be a GraphLayoutService,
		// or the cast fails.
		if(ve.getVisualSource() == null || ve.getVisualTarget() == null)
			return;
		GraphLayoutService gls = (GraphLayoutService)lc.getLayoutService();
		gls.internalLoadEdgePoints(ve);
	}


	/**
	 * Registers edges with the layout service of the view's layout controller.
	 *
	 * @param view the VisualGraphView whose layout controller is used.
	 * @param vnlist the pasted nodes; edges of contained subgraphs are registered.
	 * @param velist the pasted edges, may be null.
	 * @param istvelist the pasted isolated edges, may be null.
	 */
	static final void internalStoreEdgePoints(VisualGraphView view, Collection vnlist,
	                                          Collection velist, Collection istvelist) {
		// Same walk as internalLoadEdgePoints, but each edge is registered with the layout service
		// instead of having its points loaded.
		LayoutController lc = view.getLayoutController();
		if(lc == null)
			return;

		for(Iterator vnit=vnlist.iterator(); vnit.hasNext(); ) {
			VisualNode vn = (VisualNode)vnit.next();
			if(vn instanceof VisualSubgraph) {
				VisualSubgraph vsg = (VisualSubgraph)vn;

				PasteUtil.internalStoreEdgePoints(lc, vsg.getVisualEdgesCollection()); // 1st lvl subgraph edges, precedes child visualgraphs
				vsg.visitSubgraphs(new StoreEdgePointsVisitor(lc));
			}
		}

		if(velist != null)
			PasteUtil.internalStoreEdgePoints(lc, velist);
		if(istvelist != null)
			PasteUtil.internalStoreEdgePoints(lc, istvelist);
	}
	/**
	 * Registers edges with the layout service.
	 *
	 * @param vec the VisualEdge elements to register.
	 */
	static final void internalStoreEdgePoints(LayoutController lc, Collection vec) {
		for(Iterator it = vec.iterator(); it.hasNext(); ) {
			VisualEdge ve = (VisualEdge)it.next();
			PasteUtil.internalStoreEdgePoints(lc, ve);
		}
	}
	/**
	 * Registers an edge with the layout service; edges without source or
	 * target are skipped.
	 *
	 * @param ve the VisualEdge to register.
	 */
	static final void internalStoreEdgePoints(LayoutController lc, VisualEdge ve) {
		// Edges lacking an end are never registered; the controller's service must be a
		// GraphLayoutService.
		if(ve.getVisualSource() == null || ve.getVisualTarget() == null)
			return;
		GraphLayoutService gls = (GraphLayoutService)lc.getLayoutService();
		gls.internalRegisterEdge(ve);
	}



	/**
	 * Visitor that registers the edges of each subgraph it is handed; getOrder returns 0 here,
	 * while the transposing visitor returns 1.
	 */
	static final class StoreEdgePointsVisitor implements VisualGraphVisitor {

		private final LayoutController lc;

		public StoreEdgePointsVisitor(LayoutController lc) {
			this.lc = lc;
		}

		public int getOrder() { return 0; }

		public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int level) {
			PasteUtil.internalStoreEdgePoints(this.lc, vsg.getVisualEdgesCollection());
		}

    }

	/**
	 * Counterpart of StoreEdgePointsVisitor that loads the edge points of each visited subgraph.
	 */
	static final class LoadEdgePointsVisitor implements VisualGraphVisitor {

		private final LayoutController lc;

		public LoadEdgePointsVisitor(LayoutController lc) {
			this.lc = lc;
		}

		public int getOrder() { return 0; }

		public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int level) {
			PasteUtil.internalLoadEdgePoints(this.lc, vsg.getVisualEdgesCollection());
		}

    }

	/**
	 * Asks each registered clipboard listener in list order. The first
	 * VisualGraphEventVetoException returns false without asking the rest, no listeners means
	 * true, and other exceptions pass to the caller.
	 */
	private static final boolean passesPasteVeto(VisualGraphView visualgraph,
	                                             VisualGraphObjectContainer insertTarget,
	                                             VisualGraphObject visualobject,
	                                             VisualGraphView sourceview) {

		DefaultVisualGraphView dvgv = (DefaultVisualGraphView)visualgraph;
		List llist = dvgv.getClipboardListeners();

		for(int kk=0; kk < llist.size(); kk++) {
			ClipboardListener cl = (ClipboardListener)llist.get(kk);
			try {
				cl.vetoablePaste(visualgraph, insertTarget, visualobject, sourceview);
			} catch(VisualGraphEventVetoException veg) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Union of the base composites' bounding boxes across both lists. Boxes from 0,0 to 10,10 and
	 * from 5,-3 to 20,8 give 0,-3 to 20,10; empty input gives left and top at Integer.MAX_VALUE
	 * and right and bottom at Integer.MIN_VALUE.
	 */
	private static final Boundary computeBoundingBox(List vnlist, List vlist) {
		int selboundaryUL = Integer.MAX_VALUE;
		int selboundaryUT = Integer.MAX_VALUE;
		int selboundaryUR = Integer.MIN_VALUE;
		int selboundaryUB = Integer.MIN_VALUE;

		for(Iterator it = new CombinedCollection(vnlist,vlist).iterator(); it.hasNext();) {
			VisualGraphObject vgo = (VisualGraphObject)it.next();
	        Boundary bnd = vgo.getBaseComposite().getBoundingBox();

			selboundaryUL = Math.min(selboundaryUL, bnd.left);
			selboundaryUT = Math.min(selboundaryUT, bnd.top);
			selboundaryUR = Math.max(selboundaryUR, bnd.right);
			selboundaryUB = Math.max(selboundaryUB, bnd.bottom);
		}

		return new Boundary(selboundaryUL, selboundaryUT, selboundaryUR, selboundaryUB);
	}



	// applies the layout to the subgraph regardless of whether autolayout is enabled in the respective view
	static final boolean applyLayoutToVSGSorted(VisualGraphView visualgraph,
	                                            VisualSubgraph vsg,
	                                            List vnlist,
	                                            List velist,
	                                            boolean yaxis) {
		// Sorts vnlist along y or x, points the layout controller at vsg for one apply call using
		// its current node and edge contexts, then points it back at the root view. Without a view
		// or a controller it returns true, and without a view vnlist is not sorted.
		if(visualgraph == null)
			return true;

		if(yaxis)
			VisualOperations.ySortedVGOs(vnlist);
		else
			VisualOperations.xSortedVGOs(vnlist);

		LayoutController lc = visualgraph.getLayoutController();
		if(lc == null)
			return true;

		// The controller targets the subgraph only for this call; the reset below sets it to the
		// root view, not to whatever container was set before.
		lc.setVisualGraphObjectContainer(vsg);
		String ncl = lc.getNodeLayoutContext();
		String ecl = lc.getEdgeLayoutContext();

		boolean retval = lc.apply(new CombinedCollection(vnlist, velist), ncl, ecl);

		lc.setVisualGraphObjectContainer(visualgraph);
		return retval;
	}


	/**
	 * Swaps the group's borders across the diagonal: vertical with horizontal, left with top and
	 * right with bottom, so left 4 and top 10 become left 10 and top 4. The two extensions of fold
	 * state 1 are swapped too, turning 80 by 30 into 30 by 80.
	 */
	private static void transposeSubgraphLayout(VisualSubgraph vsg) {
		CompositeGroup cg = vsg.getCompositeGroup();

		// disable attributable events while the borders are swapped
		boolean oldTag = cg.areAttributableEventsEnabled();
		// Events are re-enabled afterwards only if they were enabled on entry, so a group that was
		// already muted stays muted.
		cg.disableAttributableEvents();

		int vcb = cg.getVerticalContentBorder();
		int hcb = cg.getHorizontalContentBorder();
		int cbl = cg.getContentBorderLeft();
		int cbt = cg.getContentBorderTop();
		int cbr = cg.getContentBorderRight();
		int cbb = cg.getContentBorderBottom();
		cg.setVerticalContentBorder(hcb);
		cg.setHorizontalContentBorder(vcb);
		cg.setContentBorderLeft(cbt);
		cg.setContentBorderTop(cbl);
		cg.setContentBorderRight(cbb);
		cg.setContentBorderBottom(cbr);

		int[] ext = cg.getFoldStateSize(1).extensions;
		cg.setFoldStateSize(1, new Size(ext[1], ext[0]));

		if(oldTag)
			cg.enableAttributableEvents();
	}

	/**
	 * Transposes the subgraph and all child subgraphs.
	 */
	static final void switchVisualSubgraphDirection(VisualGraphView visualgraph, VisualSubgraph vsg) {
		// The visitor relays out each nested subgraph handed to it by visitSubgraphs; the outer
		// subgraph is relaid out last, after visitSubgraphs returns.
		vsg.visitSubgraphs(new VisualGraphVisitor() {
			private final VisualGraphView targetView;

			{
				// Instance initializer capturing the view; the visit callback passes it to
				// relayoutSubgraph.
				this.targetView = visualgraph;
			}

			public int getOrder() {
				return 1;
			}

			public void visit(VisualSubgraph child, VisualGraph vg2, VisualGraph vg, int depth) {
				// layout and adjust recursively
				relayoutSubgraph(this.targetView, child);
			}

		});

		relayoutSubgraph(visualgraph, vsg);
	}


	private static final void relayoutSubgraph(VisualGraphView visualgraph, VisualSubgraph vsg) {
		// Borders are transposed before the layout call. Nodes and edges are copied into fresh
		// lists, so sorting never touches the subgraph's own collections, and nodes are ordered
		// along y when the view's paste orientation is 2, else along x.
		transposeSubgraphLayout(vsg);
		applyLayoutToVSGSorted(visualgraph, vsg,
		                       new ArrayList(vsg.getVisualNodesCollection()),
					           new ArrayList(vsg.getVisualEdgesCollection()),
					           visualgraph.getPasteOrientation() == 2);
		vsg.getComposite().adjustGeometry();
	}


}
