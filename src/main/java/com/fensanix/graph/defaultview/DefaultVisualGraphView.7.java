package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewGrid;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.CompositeViewRuler;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.rule.handler.VisualNodeDropHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandlerRegistry;
import com.fensanix.graph.view.InteractionHighlightConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.event.VisualGraphViewListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class DefaultVisualGraphView extends DefaultVisualGraph implements VisualGraphView {
	private static int copyCounter = 0;
	private static int copyCount = 0;
	
	private boolean copyInProgress = false;
	
	private boolean actionInProgress = false;
	
	/** Visual Graph Clipboard Listener*/
	final List clipboardlisteners;
	/** Composite View associated with View*/
	private final CompositeView compositeView;
	/** Interaction Handler - Split out of this class*/
	final InteractionHandlerVisualGraphView interaction;
    UndoJournal undojournal;
    UndoListenerCompositeView undolistenerComposite;
    UndoListenerVisualGraphView undolistenerVisualGraph;
    UndoListenerLayoutController undolistenerLController;
    private boolean journalActive;
    private boolean enabled;
    private boolean compositeChangesIgnored;
    private transient VisualEdge indicatedVisualEdge;
    private transient Composite indicatedComposite;
    private transient Composite indicatedCompositeSecond;
    private transient boolean indicatorActive;
    private CompositeHierarchyPath hierarchyPath;
    LayoutController layoutController;
    private final LayoutObserver layoutObserver = new LayoutObserver();
    private final LayoutAttributableListener layoutAttributableListener = new LayoutAttributableListener();
    private final InteractionHighlightConfiguration highlightConfiguration = new InteractionHighlightConfiguration();
    private final VisualNodeDropHandlerRegistry dropHandlerRegistry = new VisualNodeDropHandlerRegistry();
    private final VisualNodeMovedInSubgraphHandlerRegistry movedInSubgraphHandlerRegistry = new VisualNodeMovedInSubgraphHandlerRegistry();
    private final VisualNodeOverlayIndicationHandlerRegistry nodeOverlayIndicationHandlerRegistry = new VisualNodeOverlayIndicationHandlerRegistry();
    private final VisualSubgraphRemoveHandlerRegistry subgraphRemoveHandlerRegistry = new VisualSubgraphRemoveHandlerRegistry();
    /** Registered view listeners */
    private Vector viewListeners = new Vector<>();
    /** Selection hierarchy captured when copying on move */
    private CompositeHierarchy selectionHierarchy;
    /** Selection hierarchy without sub-nodes */
    private CompositeHierarchy copiedHierarchy;
    
    final UndoJournal getUndoJournal()
    {
        return undojournal;
    }
    
    /**
     * Without a layout controller reassignment counts as on. With one, it holds only when
     * reassignment is enabled and not direction dependent.
     */
    final boolean internalGetAutomaticPortReassignment()
    {
        boolean returnval;
        if (layoutController != null)
            returnval = 
                layoutController.getAutomaticPortReassignment() &&  
                (!layoutController.getAutomaticPortReassignmentDirectionDependent());
        else
            returnval = true;
        return returnval;
    }

	public void journalPostIgnoreCompositeChanges_C()
	{
		// Skipped while the journal is replaying an undo or redo, so the replay is not logged as a
		// new change; without a journal, logging is always re-enabled.
		if ((undojournal == null) || 
			( !((undojournal.isUndoChanging()) || (undojournal.isRedoChanging()) )) )
		{
			if (undolistenerComposite != null)
			{
				this.undolistenerComposite.enableCompositeLogging();
			}
		}
	}

	public void journalPreIgnoreCompositeChanges_CG()
	{
		// Same guard as the other journal hooks: no group-logging change while an undo or redo is
		// being applied.
		if ((undojournal == null) || 
			( !((undojournal.isUndoChanging()) || (undojournal.isRedoChanging()) )) )
		{
			if (undolistenerComposite != null)
			{
				this.undolistenerComposite.disableCompositeGroupLogging();
			}
		}
	}

	public void journalPostIgnoreCompositeChanges_CG()
	{
		// Re-enables group logging only outside undo/redo replay; it pairs with
		// journalPreIgnoreCompositeChanges_CG.
		if ((undojournal == null) || 
			( !((undojournal.isUndoChanging()) || (undojournal.isRedoChanging()) )) )
		{
			if (undolistenerComposite != null)
			{
				this.undolistenerComposite.enableCompositeGroupLogging();
			}
		}
	}
	

	public void journalPreVisualNodeRemove(VisualGraphEvent event)
	{
		// A veto from the undo listener is caught here, so it never reaches the caller; this hook
		// only records the pending removal.
		if (undolistenerVisualGraph != null)
			try {
				undolistenerVisualGraph.vetoableVisualNodePreRemove(event);
			}
			catch (VisualGraphEventVetoException e) {}
	}

	public void journalPreVisualEdgeRemove(VisualGraphEvent event)
	{
		if (undolistenerVisualGraph != null)
			try {
				undolistenerVisualGraph.vetoableVisualEdgePreRemove(event);
			}
			catch (VisualGraphEventVetoException e) {}
	}
	
	public void journalPreIsolatedVisualEdgeRemove(VisualGraphEvent event)
	{
		if (undolistenerVisualGraph != null)
			try {
				undolistenerVisualGraph.vetoableIsolatedVisualEdgePreRemove(event);
			}
			catch (VisualGraphEventVetoException e) {}
	}
	


	/**
	 * Journal hooks below do nothing when no undo listener for the graph is installed.
	 */
	public void journalPreDetachOnMove(VisualNode node)
	{
		if (undolistenerVisualGraph != null)
			undolistenerVisualGraph.journalPreDetachOnMove(node);
	}
	
	public void journalPostDetachOnMove(VisualNode node)
	{
		if (undolistenerVisualGraph != null)
			undolistenerVisualGraph.journalPostDetachOnMove(node);
	}
	
	public void journalPreAdjacentEdgeDelete(VisualNode node)
	{
		if (undolistenerVisualGraph != null)
			undolistenerVisualGraph.journalPreAdjacentEdgeDelete(node);
	}

	public void journalPostAdjacentEdgeDelete(VisualNode node)
	{
		if (undolistenerVisualGraph != null)
			undolistenerVisualGraph.journalPostAdjacentEdgeDelete(node);
	}


	public void journalPreVisualEdgeSplit(boolean operation)
	{
		if (undolistenerVisualGraph != null)
			undolistenerVisualGraph.journalPreVisualEdgeSplit(operation);
	}
	
	
	public void journalIntermediateVisualEdgeSplit(VisualNode intermediateNode,
		                                VisualGraphObjectContainer beforeContainer, VisualEdge beforeEdge,
		                                VisualGraphObjectContainer afterContainer, VisualEdge afterEdge,
		                                VisualGraphObjectContainer thisContainer, VisualEdge thisEdge,
		                                VisualGraphObjectContainer appendContainer)
	{
		if (undolistenerVisualGraph != null)
			undolistenerVisualGraph.
				journalIntermediateVisualEdgeSplit(intermediateNode,
					                                beforeContainer, beforeEdge,
					                                afterContainer, afterEdge,
					                                thisContainer, thisEdge,
					                                appendContainer);
	}


	public void journalPreNodeDeleteEdgeCascade(VisualNode node, VisualGraphObjectContainer beforeContainer, VisualEdge beforeEdge,
				                       						VisualGraphObjectContainer afterContainer, VisualEdge afterEdge,
				                       						VisualGraphObjectContainer thisContainer, VisualEdge thisEdge,
				                       						VisualGraphObjectContainer appendContainer)
	{
		if (undolistenerVisualGraph != null)
			undolistenerVisualGraph.
				journalPreNodeDeleteEdgeCascade(node, beforeContainer, beforeEdge, 
					                         afterContainer, afterEdge, thisContainer, 
					                         thisEdge, appendContainer);
	}

	/** Notifies all view listeners that the drawing order changed. */
	private final void fireDrawingOrderChanged() {
		// Iterates the Vector directly, so a listener must not add or remove view listeners during
		// the callback or the fail-fast iterator throws.
		for (VisualGraphViewListener listener : (Vector<VisualGraphViewListener>) viewListeners) {
			listener.drawingOrderChanged();
		}
	}

	/** Notifies all view listeners that the rule registry changed. */
	private final void fireRuleRegistryChanged(RuleRegistry oldRegistry, RuleRegistry newRegistry) {
		for (VisualGraphViewListener listener : (Vector<VisualGraphViewListener>) viewListeners) {
			listener.ruleRegistryChanged(oldRegistry, newRegistry);
		}
	}

	/** Notifies all view listeners that the layout controller changed. */
	private final void fireLayoutControllerChanged(LayoutController oldController, LayoutController newController) {
		for (VisualGraphViewListener listener : (Vector<VisualGraphViewListener>) viewListeners) {
			listener.layoutControllerChanged(oldController, newController);
		}
	}

	/** Filters out embedded DefaultVisualPortWrapper and returns VisualNode for
	 * Source of passed edge
	 * 
	 * @param edge Edge to get source of
	 * @return VisualNode of source
	 */
	public VisualNode resolveVisualSource(VisualEdge edge) {
		return resolveEndpointNode(edge, true);
	}

	/** Filters out embedded DefaultVisualPortWrapper and returns VisualPort for
	 * Source of passed edge
	 * 
	 * @param edge Edge to get source of
	 * @return VisualPort of source
	 */
	public VisualPort resolveVisualSourcePort(VisualEdge edge) {
		return resolveEndpointPort(edge, true);
	}

	/** Filters out embedded DefaultVisualPortWrapper and returns VisualNode for
	 * Target of passed edge
	 * 
	 * @param edge Edge to get target of
	 * @return VisualNode of target
	 */
	public VisualNode resolveVisualTarget(VisualEdge edge) {
		return resolveEndpointNode(edge, false);
	}

	/** Filters out embedded DefaultVisualPortWrapper and returns VisualPort for
	 * Target of passed edge
	 * 
	 * @param edge Edge to get target of
	 * @return VisualPort of target
	 */
	public VisualPort resolveVisualTargetPort(VisualEdge edge) {
		return resolveEndpointPort(edge, false);
	}
	
	/**
	 * Unwraps nested port wrappers until a plain port is left, e.g. wrapper(wrapper(P)) gives P's
	 * node. A missing endpoint port gives null; a null edge is not handled.
	 */
	private final VisualNode resolveEndpointNode(VisualEdge edge, boolean source) {
		VisualPort port = source ? edge.getVisualSourcePort() : edge.getVisualTargetPort();
		if (port == null) {
			return null;
		} else while (port instanceof DefaultVisualPortWrapper) {
			port = ((DefaultVisualPortWrapper)port).wrappedport;
		}
		return port.getVisualNode();		
	}

	/**
	 * Same unwrapping as resolveEndpointNode, but returns the innermost port itself.
	 */
	private final VisualPort resolveEndpointPort(VisualEdge edge, boolean source) {
		VisualPort port = source ? edge.getVisualSourcePort() : edge.getVisualTargetPort();
		if (port == null) {
			return null;
		} else while (port instanceof DefaultVisualPortWrapper) {
			port = ((DefaultVisualPortWrapper)port).wrappedport;
		}
		return port;		
	}

	
    /**
     * Set the <i>inhibitVetoes</i> flag for this view as well as for
     * the graphs reached by visiting its subgraphs.
     * 
     * @param inhibitVetoes If <b>true</b> then don't allow veto for VisualGraph
     *            operations.
     */
    private final void setInhibitVetosRecursive(final boolean inhibitVetoes) {
        // The view's own flag is set first; the visitor then sets the flag on the parent graph of
        // every visited subgraph.
        this.inhibitVetos = inhibitVetoes;
        visitSubgraphs(new VisualGraphVisitor() {
            
            public int getOrder() {
                return 1;
            }
            
            public void visit(final VisualSubgraph subgraph, 
                    final VisualGraph parent,
                    final VisualGraph graph,
                    final int level) {
                ((DefaultVisualGraph)parent).inhibitVetos = inhibitVetoes;
            }
        });
    }

	private LinkedList vetoStack = null;
	
	/** Pushes the current veto state and sets a new one
	 * 
	 * @param operation if true enables vetos, otherwise inhibits them
	 */
	public void enableVetosWithStack(boolean operation)
	{
		// The stack is created lazily and set back to null once emptied.
		if (vetoStack == null) vetoStack = new LinkedList();
		vetoStack.add((inhibitVetos == true?Boolean.TRUE:Boolean.FALSE));
    // operation true means vetoes allowed, so the inhibit flag is its negation.
    setInhibitVetosRecursive(!operation);
	}

	/** Restores the veto state last pushed by enableVetosWithStack
	 */
	public void enableVetosFromStack()
	{
		// Popping with nothing pushed is a no-op and leaves the current veto state unchanged.
		if ((vetoStack == null) || (vetoStack.size() == 0)) return;
		setInhibitVetosRecursive(((Boolean)vetoStack.removeLast()).booleanValue());
    //drop the stack once it is empty
    if (vetoStack.size() == 0) vetoStack = null;
	}
	
	/**
	 * Get the {@link InteractionHighlightConfiguration} used for highlighting 
	 * interactions with this view.
	 * 
	 * @return {@link InteractionHighlightConfiguration}
	 */
	public InteractionHighlightConfiguration getInteractionHighlightConfiguration() {
		return highlightConfiguration;
	}


	/**
	 * Get the VisualNodeDropHandlerRegistry of this view.
	 * 
	 * @return {@link VisualNodeDropHandlerRegistry}
	 */
	public VisualNodeDropHandlerRegistry getVisualNodeDropHandlerRegistry() {
		return dropHandlerRegistry;
	}

    /**
     * Get the VisualNodeMovedInSubgraphHandlerRegistry of this view.
     * 
     * @return {@link VisualNodeMovedInSubgraphHandlerRegistry}
     */
    public VisualNodeMovedInSubgraphHandlerRegistry getVisualNodeMovedInSubgraphHandlerRegistry() {
        return movedInSubgraphHandlerRegistry;
    }

    /**
     * Get the VisualNodeOverlayIndicationHandlerRegistry of this view.
     * 
     * @return {@link VisualNodeOverlayIndicationHandlerRegistry}
     */
    public VisualNodeOverlayIndicationHandlerRegistry getVisualNodeOverlayIndicationHandlerRegistry() {
        return nodeOverlayIndicationHandlerRegistry;
    }


    /**
     * Get the VisualSubgraphRemoveHandlerRegistry of this view.
     * 
     * @return {@link VisualSubgraphRemoveHandlerRegistry}
     */
    public VisualSubgraphRemoveHandlerRegistry getVisualSubgraphRemoveHandlerRegistry() {
        return subgraphRemoveHandlerRegistry;
    }

	/** Set Layout Controller Instance and process removal of previous and listen
	 * to Changes.
	 * 
	 * @param layoutController New LayoutController Instance
	 */
	public void setLayoutController(final LayoutController layoutController) {
		// The old controller is fully detached (observer, attribute listener, container link, undo
		// listener) before the field is replaced; passing the same instance detaches and
		// re-attaches it.
		if (this.layoutController != null) {
			this.layoutController.deleteObserver(this.layoutObserver);
			this.layoutController.removeAttributableOnSetListener(this.layoutAttributableListener);
			this.layoutController.setVisualGraphObjectContainer(null);
			if (this.undolistenerLController != null)
			{
				this.undolistenerLController.isEnabled();
				removeLayoutControllerUndoListener();
			}
			else if (this.undolistenerVisualGraph != null)
			{
				this.undolistenerVisualGraph.isEnabled();
			}
		}
		final LayoutController previousLayoutController = this.layoutController;
		this.layoutController = layoutController;
		if (this.layoutController != null) {
			this.layoutController.addObserver(this.layoutObserver);
			this.layoutController.addAttributableOnSetListener(this.layoutAttributableListener);
			this.layoutController.setVisualGraphObjectContainer(this);
			// An undo listener is added only when journaling is active, a journal exists and the
			// view is enabled.
			if ((this.journalActive == true) && (this.undojournal != null) && 
				(this.enabled == true))
			{
				addLayoutControllerUndoListener();
			}
		}
		
		// Listeners get the old and new controller even when either is null or both are the same.
		fireLayoutControllerChanged(previousLayoutController, this.layoutController);
	}

	/** Returns current LayoutController Instance
	 * 
	 * @return Current LayoutController Instance
	 */
	public LayoutController getLayoutController() {
		return this.layoutController;
	}

	/** Sets the key used for zooming to a rectangle
	 * 
	 * @param stroke key stroke, or null for none
	 */
	public void setZoomToRectangleKey(KeyStroke stroke) {
		// A null stroke stores modifier 0.
		int modifier = 0;
		if (stroke != null) {
			modifier = ModifierConfig.modifierForKey(stroke);
		}
		// The setting goes through static ModifierConfig calls that take no reference to this
		// view.
		ModifierConfig.setModifier(ModifierConfig.ZOOM_TO_RECTANGLE, modifier);
	}

	/** Returns the key used for zooming to a rectangle
	 * 
	 * @return key stroke for the configured modifier
	 */
	public KeyStroke getZoomToRectangleKey() {
		int modifier = ModifierConfig.getModifier(ModifierConfig.ZOOM_TO_RECTANGLE);
		return ModifierConfig.keyForModifier(modifier);
	}

	public CompositeViewRuler getRuler() {
		return compositeView.getRuler();
	}

	public CompositeViewGrid getGrid() {
		return compositeView.getGrid();
	}

	/** Copies the current selection for a move: copies it without notifying
	 * clipboard listeners, stores edge points, deselects it and enters mode 8192.
	 * 
	 */
	private void cutSelection() {
		/* Disable Non-Gui Operations*/
		final Map signalState = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
		final RuleRegistry rr  = getRuleRegistry();
		// Defaults to true when no graph rule exists, so the finally block then leaves nothing to
		// restore.
		boolean oldAcceptLooseObjects = true;
		if ((rr != null) && (rr.getGraphRule() != null)) {
			oldAcceptLooseObjects = rr.getGraphRule().isAcceptLooseObjects();
			// Loose objects are accepted while the copy is built; the previous setting is restored
			// in the finally block.
			rr.getGraphRule().setAcceptLooseObjects(true);
		}
		try{
			/* Get 'Real' Selection Hierarchy*/
			this.selectionHierarchy = compositeView.getSelectionHierarchy(0);
			/* Eliminate Sub-Nodes of Selection Hierarchy*/
			this.copiedHierarchy = selectionHierarchy.eliminateChildren();
			/* Create Temporary Local Listener Vector and Copy */
			final List tempListeners = new ArrayList(this.clipboardlisteners);
			this.clipboardlisteners.clear();		
			copy();
			this.clipboardlisteners.addAll(tempListeners);
			
			this.interaction.itemsCopiedOnMove = copyHierarchyOnMove(this.selectionHierarchy);

			// Edge points are stored only with a layout controller and a non-empty set of copied
			// items.
			if ((this.layoutController != null) && 
				(this.interaction.itemsCopiedOnMove != null) && 
				(this.interaction.itemsCopiedOnMove.size() > 0)) {
				//no new undos replace last one
				journalPreIgnoreCompositeChanges_CL();
				try {
					final Iterator it = this.interaction.itemsCopiedOnMove.iterator();
					while (it.hasNext()) {
						final VisualGraphObject visualGraphObject = (VisualGraphObject)it.next();
						if (visualGraphObject instanceof VisualEdge) {
							PasteUtil.internalStoreEdgePoints(this.layoutController, (VisualEdge)visualGraphObject);
						} else if (visualGraphObject instanceof VisualSubgraph) {
							final VisualSubgraph visualSubgraph = (VisualSubgraph)visualGraphObject;
							// A subgraph stores the points of its own edges, then the visitor
							// covers its nested subgraphs.
							PasteUtil.internalStoreEdgePoints(this.layoutController, visualSubgraph.getVisualEdgesCollection());
							visualSubgraph.visitSubgraphs(new PasteUtil.StoreEdgePointsVisitor(this.layoutController));
						}
					}
				} finally {
					//back to normal logging
					journalPostIgnoreCompositeChanges_CL();
				}
			}
			// Only top-level selected composites are deselected, because copiedHierarchy has the
			// sub-nodes removed.
			final CompositeHierarchyIterator it = this.copiedHierarchy.iterator();
			while (it.hasNext()) {
				BaseComposite hierarchyComposite = it.next().getLastPathComposite();
				hierarchyComposite.setSelected(false);
			}
			enableMode(8192);

		}
		finally {
			// The registry is read again here instead of reusing rr, so the old value goes to
			// whatever graph rule is current.
			if ((getRuleRegistry() != null) && (getRuleRegistry().getGraphRule() != null)) {
				getRuleRegistry().getGraphRule().setAcceptLooseObjects(oldAcceptLooseObjects);
			}
			CompositeViewOperations.recursiveEventEnable_SelectionChange(this, signalState);
		}
	}

}
