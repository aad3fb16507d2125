package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.DragRepresentationRegistry;
import com.fensanix.composite.HighlightRegistry;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeLineEventVetoException;
import com.fensanix.composite.event.EventMediatorAdapter;
import com.fensanix.composite.event.VetoableEventMediatorAdapter;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.Observable;
import com.fensanix.generic.util.Observer;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.layout.controller.LayoutObserverPostLayoutInfo;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeDropHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandlerRegistry;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A default visual graph view. Provides an undo journal one each view.
 */
final class DefaultVisualGraphView extends DefaultVisualGraph implements
		VisualGraphView {

	/**
	 * for test
	 */
	public static boolean COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE = false;

	/**
	 * Whether a delete operation is currently active; suppresses relayouts
	 * on attribute changes.
	 */
	boolean activeDeleteOperation = false;

	/**
	 * Name suffix counters for the copied default subgraph descriptors
	 * (geometry and style).
	 */
	private static int copyCounter;
	/**
	 * Counter for the style name suffix; copyCounter serves the geometry name.
	 */
	private static int copyCount;

	/**
	 * the associated composite view
	 */
	private final CompositeView compositeView;

	/**
	 * the interaction handler
	 */
	final InteractionHandlerVisualGraphView interaction;
	/**
	 * the layout controller
	 */
	LayoutController layoutController;

	/**
	 * The undo journal associated with the composite changes.
	 */
	UndoJournal undojournal;

	private int lastActionMode;

	/**
	 * The undo listeners for model and view.
	 */
	UndoListenerGraph undolistenerGraph;
	UndoListenerVisualGraphView undolistenerVisualGraph;

	/**
	 * Whether composite changes are currently ignored; suppresses dynamic
	 * layout on scrolling.
	 */
	private boolean compositeChangesIgnored;

	/**
	 * Set while an action is in progress; suppresses relayouts after moves
	 * and resizes.
	 */
	private boolean actionInProgress = false;

	private transient VisualEdge indicatedVisualEdge;

	/**
	 * The rule configuration.
	 */
	private final RuleConfiguration ruleConfiguration;

	/**
	 * The visual node drop handler registry.
	 */
	private final VisualNodeDropHandlerRegistry dropHandlerRegistry = new VisualNodeDropHandlerRegistry();

	/**
	 * The visual node moved in subgraph handler registry.
	 */
	private final VisualNodeMovedInSubgraphHandlerRegistry movedInSubgraphHandlerRegistry = new VisualNodeMovedInSubgraphHandlerRegistry();

	/**
	 * The visual node overlay indication handler registry.
	 */
	private final VisualNodeOverlayIndicationHandlerRegistry nodeOverlayIndicationHandlerRegistry = new VisualNodeOverlayIndicationHandlerRegistry();

	/**
	 * The registry for removing a subgraph from a graph.
	 */
	private final VisualSubgraphRemoveHandlerRegistry subgraphRemoveHandlerRegistry = new VisualSubgraphRemoveHandlerRegistry();

	/**
	 * Relayouts the view on relevant composite changes.
	 */
	private class CViewMediatorListener extends EventMediatorAdapter {

		// the view
		private final DefaultVisualGraphView view;

		/**
		 * Constructor
		 */
		private CViewMediatorListener() {
			super();
			this.view = DefaultVisualGraphView.this;
		}

		public void attributesChanged(AttributableOnSetEvent event) {
			// No relayout happens while a delete operation is active, when no layout controller is
			// set, when dynamic layout is unsupported, or while the controller state has the bit
			// with value 2 set.
			if (view.activeDeleteOperation || view.layoutController == null
					|| (!view.layoutController.isDynamicLayoutSupported())
					|| (view.layoutController.getState() & 2) != 0)
				return;
			if (event.getAttributableOnSet() instanceof VisualNodeComposite
					|| event.getAttributableOnSet() instanceof VisualSubgraphComposite) {
				AttributeSet as = event.getChangedAttributesTree();
				if (as == null)
					return;
				// A geometry change triggers a relayout only when the changed tree contains
				// Foldable.
				Attribute attribute = as.get("Geometry");
				if (attribute != null) {
					// The Geometry value is cast to AttributeSet; any other value type throws
					// ClassCastException.
					AttributeSet geometry = (AttributeSet) attribute.getValue();
					Attribute foldable = geometry.get("Foldable");
					if (foldable != null) {
						view.performLayout();
						view.fireLayout();
					}
				}
				// Check for Renaming
				Iterator it = as.findNoThrow("*:Text");
				if (it.hasNext()) {
					view.performLayout();
					view.fireLayout();
				}
			} else if (event.getAttributableOnSet() instanceof VisualEdgeComposite) {
				AttributeSet as = event.getChangedAttributesTree();
				if (as == null)
					return;
				Attribute attribute = as.get("Sign");
				if (attribute != null) {
					view.performLayout();
					view.fireLayout();
				}
				attribute = as.get("Line");
				if (attribute != null) {
					AttributeSet line = (AttributeSet) attribute.getValue();
					Attribute type = line.get("Type");
					Attribute markerbegin = line.get("MarkerBegin");
					Attribute markerend = line.get("MarkerEnd");
					// A change to any of Type, MarkerBegin or MarkerEnd triggers a relayout; other
					// line attributes do not.
					if (type != null || markerbegin != null
							|| markerend != null) {
						view.performLayout();
						view.fireLayout();
					}
				}
			}
		}

		public void viewScrolled(ViewScrolledEvent event) {
			// Scrolling applies the dynamic layout unless composite changes are ignored or no
			// controller is set.
			if (view.compositeChangesIgnored || view.layoutController == null)
				return;
			view.layoutController.applyDynamic();
		}

		public void compositePostMoving(MoveEvent event) {
			// Moves made while an action is in progress are not laid out; resizes below follow the
			// same rule.
			if (view.actionInProgress)
				return;
			if (view.layoutController == null
					|| (view.layoutController.getState() & 2) != 0)
				return;
			view.performLayout();
			view.fireLayout();
		}

		public void compositePostResizing(ResizeEvent event) {
			if (view.actionInProgress)
				return;
			if (view.layoutController == null
					|| (view.layoutController.getState() & 2) != 0)
				return;
			view.performLayout();
			view.fireLayout();
		}

		public void groupFoldStateChanged(GroupFoldStateChange groupChange) {
			// Fold changes caused by undo or redo are not laid out again. For other fold changes,
			// the visual-graph undo listener is turned off while the layout runs, so the layout's
			// own changes are not journaled. It is turned back on afterwards.
			if (view.undojournal != null
					&& (view.undojournal.isUndoChanging() || view.undojournal
							.isRedoChanging()))
				return;

			if (view.undolistenerVisualGraph != null)
				view.undolistenerVisualGraph.disable();
			view.performLayout();
			view.fireLayout();
			if (view.undolistenerVisualGraph != null)
				view.undolistenerVisualGraph.enable();
		}

	}

	/**
	 * Vetoes copy-moves of selected nodes, subgraphs and edges whose rules
	 * do not allow copying.
	 */
	private class CViewVetoableMediatorListener extends
			VetoableEventMediatorAdapter {

		// the view
		private final DefaultVisualGraphView view;

		/**
		 * Constructor
		 * 
		 * @param view
		 *            the view
		 */
		CViewVetoableMediatorListener(DefaultVisualGraphView view) {
			super();
			this.view = view;
		}

		/**
		 * A move is vetoed only when mode 8192 is enabled on the composite view, the composite is
		 * selected, and the rule configuration forbids copying its node or subgraph. Other
		 * composite types are never vetoed.
		 */
		public void vetoableCompositePreMoving(MoveEvent event)
				throws CompositeEventVetoException {
			Composite comp = event.getComposite();
			if (comp instanceof VisualNodeComposite) {
				VisualNodeComposite vnc = (VisualNodeComposite) comp;
				VisualNode vn = vnc.getVisualNode();
				if (view.compositeView.isModeEnabled(8192)
						&& vnc.isSelected()
						&& (!RuleChecks.checkRuleForCopyable(ruleConfiguration, view, vn))) {
					throw new CompositeEventVetoException("", event);
				}
			} else if (comp instanceof VisualSubgraphComposite) {
				VisualSubgraphComposite vsc = (VisualSubgraphComposite) comp;
				VisualSubgraph vg = vsc.getVisualSubgraph();
				if (view.compositeView.isModeEnabled(8192)
						&& vsc.isSelected()
						&& (!RuleChecks.checkRuleForCopyable(ruleConfiguration, view, vg))) {
					throw new CompositeEventVetoException("", event);
				}
			} else {
				return;
			}
		}

		/**
		 * Edge lines follow the same copy rule; lines that are not edge composites are never
		 * vetoed.
		 */
		public void vetoableCompositePreMoving(LineMoveEvent event)
				throws CompositeLineEventVetoException {
			CompositeLine comp = event.getCompositeLine();
			if (comp instanceof VisualEdgeComposite) {
				VisualEdgeComposite vec = (VisualEdgeComposite) comp;
				VisualEdge ve = vec.getVisualEdge();
				if (view.compositeView.isModeEnabled(8192)
						&& vec.isSelected()
						&& (!RuleChecks.checkRuleForCopyable(ruleConfiguration, view, ve))) {
					throw new CompositeLineEventVetoException("", event);
				}
			} else {
				return;
			}
		}

	}

	/**
	 * the layout change observer
	 */
	private final class LayoutObserver implements Observer {

		// the wrapping view
		private final DefaultVisualGraphView view;

		/**
		 * Constructor
		 */
		private LayoutObserver() {
			super();
			this.view = DefaultVisualGraphView.this;
		}

		/**
		 * Only LayoutObserverPostLayoutInfo arguments are passed on to this view's observers; any
		 * other argument is dropped.
		 */
		public void update(Observable o, Object arg) {
			if (!(arg instanceof LayoutObserverPostLayoutInfo))
				return;
			view.setChanged();
			view.notifyObservers(arg);
		}

	}

	/**
	 * listen for attribute changes of the design
	 */
	private final class LayoutAttributableListener implements
			AttributableOnSetListener {

		// the wrapping view
		private final DefaultVisualGraphView view;

		/**
		 * Constructor
		 */
		private LayoutAttributableListener() {
			super();
			this.view = DefaultVisualGraphView.this;
		}

		public void attributesChanged(AttributableOnSetEvent event) {
			// First check Common options:Nodes:Relayout nodes on change option
			AttributeSet tree = null;
			if ((tree = event.getChangedAttributesTree()) != null
					&& tree.get("Common options") != null) {
				AttributeSet map = (AttributeSet) tree.get("Common options")
						.getValue();
				if (map.get("Nodes") != null) {
					AttributeSet map2 = (AttributeSet) map.get("Nodes")
							.getValue();
					if (map2.get("Relayout nodes on change") != null) {
						Object o = map2.get("Relayout nodes on change")
								.getValue();
						Object oldValue = event
								.getOldValueTree("Common options:Nodes:Relayout nodes on change");
						// Mode 4096 is switched only when both the new and the old value exist and
						// differ. For example, a change from false to true calls enableMode(4096).
						// The new value must be a Boolean.
						if (o != null
								&& oldValue != null
								&& !o.equals(oldValue)) {
							boolean b = ((Boolean) o).booleanValue();
							if (b)
								view.enableMode(4096);
							else
								view.disableMode(4096);
						}
					}
				}
			}
		}

	}

	/**
	 * Removes the given visual node and its logical node from the container,
	 * journaling the change for undo and cascading the adjacent edges where
	 * required.
	 */
	final void removeVisualNodeAndNodeWithEventMangling(
			VisualGraphObjectContainer vgoc, VisualNode vn,
			boolean removeFlag, boolean fireEvents)
			throws IllegalNodeException {
		// first remember current state of the undo journal for what may
		// go wrong
		UndoJournal.UndoJournalState previousState = this.undojournal == null ? null
				: this.undojournal.getState();

		// vgoc must be a VisualGraph or a DefaultVisualSubgraph; any other type fails the cast
		// here.
		VisualGraph vg = (vgoc instanceof VisualGraph) ? (VisualGraph) vgoc
				: ((DefaultVisualSubgraph) vgoc).visualgraph;
		VisualSubgraph vsg = (vgoc instanceof VisualSubgraph) ? (VisualSubgraph) vgoc
				: null;

		// pre-checks
		VisualNodeRemoveInfo vni = null;
		// A subgraph signals that it stays unchanged by throwing an exception. The method then
		// returns with nothing journaled and nothing removed.
		if (vgoc instanceof DefaultVisualGraphView) {
			DefaultVisualGraphView defaultVisualGraphView = (DefaultVisualGraphView) vgoc;
			vni = defaultVisualGraphView.preRemoveVisualNodeInternal(vn,
					null, true, false, false, fireEvents, false);
		} else if (vgoc instanceof DefaultVisualSubgraph) {
			try {
				DefaultVisualSubgraph defaultVisualSubgraph = (DefaultVisualSubgraph) vgoc;
				vni = defaultVisualSubgraph.preRemoveVisualNodeInternal(
						vn, false, true, false, false, fireEvents);
			} catch (VisualSubgraphUnchangedNotificationException e) {
				return;
			}
		} else {
			Assert.fail("unknown visual graph object container type");
		}
		// A null result from the pre-checks means nothing is journaled and nothing is removed.
		if (vni != null) {
			// ////////////////////////////////////////////////////////////
			// support of undo/redo

			Object cehs = null;
			// The branch taken here must agree with the same test repeated after the removal, so
			// that each journalPre call is closed by its own journalPost call. A cascade that
			// would create a loop while loops are not allowed falls back to the generic tag pair.
			if (vni.isCascade11DeleteOperation && !vni.rejectCascade) {
				VisualEdge ve_in = vni.veCascadeInfo.ve_in;
				VisualEdge ve_out = vni.veCascadeInfo.ve_out;
				Edge e_in = ve_in.getEdge();
				Edge e_out = ve_out.getEdge();
				// veto on visual graph and logical graph level now
				if (vni.veCascadeInfo.willCreateLoop
						&& (!this.interaction.getInteractionSettings()
								.isAllowLoops())) {
					// => no cascade :-(
					journalPreGenericTag();
				} else {

					// first inhibit previous selection from undo
					journalPreAction(CompositeHierarchyUtilities
							.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));

					HashSet edges = new HashSet(vgoc.getVisualEdgesCollection());
					edges.addAll(vgoc.getIsolatedVisualEdgesCollection());

					// The pre-removal events fire after journalPreAction has opened its entry. On
					// a veto, the journal state saved at the start is restored, which drops that
					// entry. Nothing has been removed at this point.
					try {
						vg.getGraph().firePreCascadeNodeDeleteInternal(
								vn.getNode(), null, null, e_in,
								e_in.getParentContainer(), e_out,
								e_out.getParentContainer());
						((DefaultVisualGraph) vg).fireVisualNodePreRemove(
								vn);
						((DefaultVisualGraph) vg).getGraph()
								.fireNodePreRemove(vn.getNode());
					} catch (GraphEventVetoException ex) {
						// we propagate the veto
						if (previousState != null && this.undojournal != null)
							this.undojournal.setState(previousState);
						return;
					} catch (VisualGraphEventVetoException ex) {
						// we propagate the veto
						if (previousState != null && this.undojournal != null)
							this.undojournal.setState(previousState);
						return;
					}

					this.journalPreNodeDeleteEdgeCascade(vn, vgoc,
							vni.veCascadeInfo.cascadeEdge,
							vni.veCascadeInfo.cascadeEdgeVGOC, ve_in,
							vni.veCascadeInfo.inEdgeVGOC, ve_out,
							vni.veCascadeInfo.outEdgeVGOC);

					// Events on the four containers stay disabled from here until the matching
					// enableEvents call below. That call comes before the post-removal events are
					// fired.
					VisualNodeCascadeNodeDeleteOperation.disableEvents(
							vgoc,
							vni.veCascadeInfo.cascadeEdgeVGOC,
							vni.veCascadeInfo.inEdgeVGOC,
							vni.veCascadeInfo.outEdgeVGOC);

					// ignore events caused by this action on undo
					this.journalPreIgnoreNodeRemoval();

				}
			} else {
				journalPreGenericTag();
			}

			if (removeFlag) {
				vn.getComposite().setSelected(false);
			}
			// we have to remember the rule in the best case
			String oldRule = vn.getRule();
			// The rule and the ID are read before the removal because the removal events and the
			// undo rule change below are given these earlier values.
			long oldWorldID = vn.getID();
			// remove the object from the view
			if (vgoc instanceof DefaultVisualGraphView) {
				DefaultVisualGraphView defaultVisualGraphView = (DefaultVisualGraphView) vgoc;
				defaultVisualGraphView.removeVisualNodeInternal(vn,
						vni, true, true, false, false,
						activeDeleteOperation);
			} else if (vgoc instanceof DefaultVisualSubgraph) {
				DefaultVisualSubgraph defaultVisualSubgraph = (DefaultVisualSubgraph) vgoc;
				defaultVisualSubgraph.removeVisualNodeInternal(vn,
						vni, true, true, false, false,
						activeDeleteOperation);
			} else {
				Assert.fail("unknown visual graph object container type");
			}

			// The logical node is removed only after its visual node has been removed from the
			// container.
			vgoc.getGraphObjectContainer().removeNode(vn.getNode());

			if (vni.isCascade11DeleteOperation && !vni.rejectCascade) {
				VisualEdge ve_in = vni.veCascadeInfo.ve_in;
				VisualEdge ve_out = vni.veCascadeInfo.ve_out;
				VisualGraphObjectContainer vgoc_in = vni.veCascadeInfo.inEdgeVGOC;
				VisualGraphObjectContainer vgoc_out = vni.veCascadeInfo.outEdgeVGOC;

				// This is the same test as in the pre-journal step. The two must stay in step, or
				// a generic tag would be closed as an action, or an action as a generic tag.
				if (vni.veCascadeInfo.willCreateLoop
						&& (!this.interaction.getInteractionSettings()
								.isAllowLoops())) {
					journalPostGenericTag();
					return;
				} else {
					// re-enable undo journalization
					this.journalPostIgnoreNodeRemoval();
					VisualEdge cedge = vni.veCascadeInfo.cascadeEdge;
					Edge eedge = cedge.getEdge();

					VisualNodeCascadeNodeDeleteOperation
							.enableEvents(vgoc,
									vni.veCascadeInfo.cascadeEdgeVGOC,
									vgoc_in, vgoc_out);
					// The finally block clears the node pre-remove inhibit and the
					// edge-cascade-only flag, even when an event listener throws.
					try {

						vg
								.getGraph()
								.fireCascadeNodeDeleteInternal(
										vn.getNode(),
										eedge,
										eedge.getParentContainer(),
										ve_in.getEdge(),
										vgoc_in.getGraphObjectContainer(),
										ve_out.getEdge(),
										vgoc_out.getGraphObjectContainer());

						// we care about the remove of the physical edge
						if (this.undolistenerVisualGraph != null)
							this.undolistenerVisualGraph
									.setEdgeCascadeOnly(true);

						((DefaultVisualGraph) vg)
								.fireVisualNodeDeleteEdgeCascade(oldWorldID, vn,
										cedge, cedge.getParentContainer(),
										ve_in, vgoc_in, ve_out, vgoc_out);
					
						// This closes the action opened by journalPreAction and records the
						// selection as it is after the removal.
						journalPostAction(CompositeHierarchyUtilities
								.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));

						// we remember the rule change as undoable
						if (this.undolistenerVisualGraph != null) {
							this.undolistenerVisualGraph.journalRuleChange(vn,
									oldRule, vn.getRule());
						}

						((DefaultVisualGraph) vg).fireVisualNodeRemoved(vn,
								oldWorldID);

						// Node pre-remove journaling is inhibited only around fireNodeRemoved; the
						// finally block clears it again.
						if (this.undolistenerGraph != null)
							this.undolistenerGraph.inhibitNodePreRemove(true);

						((DefaultVisualGraph) vg).getGraph().fireNodeRemoved(
								vn.getNode(), oldWorldID);
					} finally {
						if (this.undolistenerGraph != null)
							this.undolistenerGraph.inhibitNodePreRemove(false);
						if (this.undolistenerVisualGraph != null)
							this.undolistenerVisualGraph
									.setEdgeCascadeOnly(false);
					}

				}
			} else {
				journalPostGenericTag();
			}

		}
	}

	/**
	 * Turns off both undo listeners until journalPostIgnoreNodeRemoval is called; either listener
	 * may be null. The node-adding pair below does the same.
	 */
	final void journalPreIgnoreNodeRemoval() {
		if (this.undolistenerVisualGraph != null)
			this.undolistenerVisualGraph.disable();
		if (this.undolistenerGraph != null)
			this.undolistenerGraph.disable();
	}

	final void journalPostIgnoreNodeRemoval() {
		if (this.undolistenerVisualGraph != null)
			this.undolistenerVisualGraph.enable();
		if (this.undolistenerGraph != null)
			this.undolistenerGraph.enable();
	}

	final void journalPreIgnoreNodeAdding() {
		if (this.undolistenerVisualGraph != null)
			this.undolistenerVisualGraph.disable();
		if (this.undolistenerGraph != null)
			this.undolistenerGraph.disable();
	}

	final void journalPostIgnoreNodeAdding() {
		if (this.undolistenerVisualGraph != null)
			this.undolistenerVisualGraph.enable();
		if (this.undolistenerGraph != null)
			this.undolistenerGraph.enable();
	}

	/**
	 * Joins the following journal entries to the previous group until journalPostJoinWithPrevious
	 * is called. It does nothing while no visual-graph undo listener is set.
	 */
	public void journalPreJoinWithPrevious() {
		if (this.undolistenerVisualGraph != null) {
			this.undojournal.setJoinInfosToPreviousGroup(true);
		}
	}

	public void journalPostJoinWithPrevious() {
		if (this.undolistenerVisualGraph != null) {
			this.undojournal.setJoinInfosToPreviousGroup(false);
		}
	}

	/**
	 * Method revalidateModePaint.
	 * 
	 * @see com.fensanix.graph.view.VisualGraphView#revalidateModePaint()
	 */
	public void revalidateModePaint() {
		this.compositeView.revalidateModePaint();
	}

	/**
	 * Method setModePaint.
	 * 
	 * @param paintInfo
	 *            PaintFormat
	 * @param mode
	 *            int
	 * @see com.fensanix.graph.view.VisualGraphView#setModePaint(PaintFormat,
	 *      int)
	 */
	public void setModePaint(PaintFormat paintInfo, int mode) {
		this.compositeView.setModePaint(paintInfo, mode);
	}

	/**
	 * Method setModePaint.
	 * 
	 * @param paintInfo
	 *            PaintFormat
	 * @param mode
	 *            int
	 * @param subMode
	 *            int
	 * @see com.fensanix.graph.view.VisualGraphView#setModePaint(PaintFormat,
	 *      int, int)
	 */
	public void setModePaint(PaintFormat paintInfo, int mode, int subMode) {
		this.compositeView.setModePaint(paintInfo, mode, subMode);
	}

	/**
	 * Method getModePaint.
	 * 
	 * @param mode
	 *            int
	 * @return PaintFormat
	 * @see com.fensanix.graph.view.VisualGraphView#getModePaint(int)
	 */
	public PaintFormat getModePaint(int mode) {
		return this.compositeView.getModePaint(mode);
	}

	/**
	 * Method getModePaints.
	 * 
	 * @return AttributeList
	 * @see com.fensanix.graph.view.VisualGraphView#getModePaints()
	 */
	public AttributeList getModePaints() {
		return this.compositeView.getModePaints();
	}

	/**
	 * Method setModePaints.
	 * 
	 * @param l
	 *            AttributeList
	 * @see com.fensanix.graph.view.VisualGraphView#setModePaints(AttributeList)
	 */
	public void setModePaints(AttributeList l) {
		this.compositeView.setModePaints(l);
	}

	/**
	 * Sets three default mode paints. An exception stops at the failing entry: paints set before
	 * it remain, and later ones are not set.
	 */
	private final void applyDefaultModePaints() {
		try {
			this
					.setModePaint(
							FormatPool
									.parsePaintFormat(PaintFormat
											.getCanonicalDescription(
													0,
													-4144960,
													-4144960,
													0,
													0,
													50,
													false)),
									0,
									2);
			this
					.setModePaint(
							FormatPool
									.parsePaintFormat(PaintFormat
											.getCanonicalDescription(
													0,
													-1118482,
													-1118482,
													0,
													0,
													50,
													false)),
									1024);
			this
					.setModePaint(
							FormatPool
									.parsePaintFormat(PaintFormat
											.getCanonicalDescription(
													0,
													-2236929,
													-2236929,
													0,
													0,
													50,
													false)),
									2048);
		} catch (Exception x) {
			// no go
		}
	}

	/**
	 * Method getDragRepresentationRegistry.
	 * 
	 * @return DragRepresentationRegistry
	 * @see com.fensanix.composite.CompositeView#getDragRepresentationRegistry()
	 */
	public DragRepresentationRegistry getDragRepresentationRegistry() {
		return this.compositeView.getDragRepresentationRegistry();
	}

	/**
	 * Method internalSetDragRepresentationKey.
	 * 
	 * @param key
	 *            Object
	 * @see com.fensanix.composite.CompositeView#internalSetDragRepresentationKey(Object)
	 */
	public void internalSetDragRepresentationKey(Object key) {
		this.compositeView.internalSetDragRepresentationKey(key);
	}

	/**
	 * Drag representation mode 2 picks the multi key when the selection hierarchy still holds more
	 * than one entry after eliminateChildren. Mode 3 and every other mode give the single key.
	 */
	private Object resolveDragRepresentationKey() {
		Object key = VisualGraphView.DRAGREPRESENTAION_KEY_COPY_SINGLE;
		switch (this.compositeView.getInteractionConfiguration()
				.getDragRepresentationMode()) {
		case 2:
			CompositeHierarchy ch = this
					.getSelectionHierarchy(0);
			ch.eliminateChildren();
			if (ch.size() > 1)
				key = VisualGraphView.DRAGREPRESENTAION_KEY_COPY_MULTI;
			else
				key = VisualGraphView.DRAGREPRESENTAION_KEY_COPY_SINGLE;
			break;
		case 3:
			key = VisualGraphView.DRAGREPRESENTAION_KEY_COPY_SINGLE;
			break;
		default:
		}
		return key;
	}

	/**
	 * Method isFixingCompositesOnInteraction.
	 * 
	 * @return boolean
	 * @see com.fensanix.composite.CompositeView#isFixingCompositesOnInteraction()
	 */
	public boolean isFixingCompositesOnInteraction() {
		return this.compositeView.isFixingCompositesOnInteraction();
	}

	/**
	 * Method enableFixingCompositesOnInteraction.
	 * 
	 * @param on
	 *            boolean
	 * @see com.fensanix.composite.CompositeView#enableFixingCompositesOnInteraction(boolean)
	 */
	public void enableFixingCompositesOnInteraction(boolean on) {
		this.compositeView.enableFixingCompositesOnInteraction(on);
	}

	/**
	 * Method getHighlightRegistry.
	 * 
	 * @return HighlightRegistry
	 * @see com.fensanix.composite.CompositeView#getHighlightRegistry()
	 */
	public HighlightRegistry getHighlightRegistry() {
		return this.compositeView.getHighlightRegistry();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fensanix.composite.CompositeView#internalSetHighlightKey(java.lang
	 * .Object)
	 */
	public void internalSetHighlightKey(Object key) {
		this.compositeView.internalSetHighlightKey(key);
	}

	/**
	 * Answers the default subgraph style. By default the intrinsic subgraph
	 * style is answered.
	 * 
	 * @return String
	 */
	private String defaultEmptySubgraphStyleName() {
		// When copying is enabled, the name carries the static counter as a suffix. A copyCount of
		// 0 gives "DefaultEmptySubgraphStyle", and 3 gives "DefaultEmptySubgraphStyle.3". All
		// views share this counter.
		if (DefaultVisualGraphView.COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE)
			return "DefaultEmptySubgraphStyle"
					+ (copyCount > 0 ? "." + copyCount : "");
		return getDefaultEmptySubgraphStyle();
	}

	/**
	 * Answers the default subgraph geometry. By default the intrinsic subgraph
	 * geometry is answered.
	 * 
	 * @return String
	 */
	private String defaultEmptySubgraphGeometryName() {
		// Uses the same scheme with copyCounter, so a value of 2 gives
		// "DefaultEmptySubgraphGeo.2".
		if (DefaultVisualGraphView.COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE)
			return "DefaultEmptySubgraphGeo"
					+ (copyCounter > 0 ? "." + copyCounter : "");
		return getDefaultEmptySubgraphGeometry();
	}

	/**
	 * Sets this view as the base composite container of all node, edge and
	 * isolated edge proxies.
	 */
	private final void rebindProxyContainers() {
		// Every value in the three proxy maps must be a BaseComposite, or the cast fails.
		Iterator bcit = this.visualnodeproxies.values().iterator();
		while (bcit.hasNext()) {
			BaseComposite bc = (BaseComposite) bcit.next();
			bc.setBaseCompositeContainer(this);
		}
		bcit = this.visualedgeproxies.values().iterator();
		while (bcit.hasNext()) {
			BaseComposite bc = (BaseComposite) bcit.next();
			bc.setBaseCompositeContainer(this);
		}
		bcit = this.isolatedvisualedgeproxies.values().iterator();
		while (bcit.hasNext()) {
			BaseComposite bc = (BaseComposite) bcit.next();
			bc.setBaseCompositeContainer(this);
		}
	}

}
