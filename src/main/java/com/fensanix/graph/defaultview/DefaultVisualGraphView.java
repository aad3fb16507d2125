package com.fensanix.graph.defaultview;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.util.ActionLog;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.RepaintManager;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.Observable;
import com.fensanix.generic.util.Observer;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.event.ClipboardListener;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.layout.controller.LayoutObserverPostLayoutInfo;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeDropHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandlerRegistry;
import com.fensanix.graph.view.InteractionHighlightConfiguration;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graph.view.NestedVisualEdgeCreationController;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

final class DefaultVisualGraphView extends
		DefaultVisualGraph
		implements VisualGraphView {

	
	/**
	 * Static, so one value is shared by every view instance.
	 */
	public static boolean COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE = false;
	static final String DEFAULT_EMPTYSUBGRAPH_GEOMETRY_NAME = "DefaultEmptySubgraphGeo";
	static final String DEFAULT_EMPTYSUBGRAPH_STYLE_NAME = "DefaultEmptySubgraphStyle";
	private static int copyCounter;
	private static int copyCount;
	private final ClipboardVisualGraphView clipboardView
		= ClipboardVisualGraphView.getClipboard();
	private boolean dragging;
	private int lastActionMode;
	private int clipboardMode;
	final List clipboardlisteners;
	private final CompositeView compositeView;
	final InteractionHandlerVisualGraphView interaction;
	final GraphController graphcontroller;
	UndoJournal undojournal;
	UndoListenerCompositeView undolistenerComposite;
	UndoListenerGraph undolistenerGraph;
	UndoListenerVisualGraphView undolistenerVisualGraph;
	UndoListenerLayoutController undolistenerLController;
	boolean isUndoing;
	boolean isRedoing;
	private boolean journalActive;
	private boolean enabled;
	private NestedVisualEdgeCreationController edgeCreationController;
	private int defaultMode = 2;
	private boolean compositeChangesIgnored;
	/**
	 * Only post-layout notifications from the layout controller are passed on to this view's own
	 * observers. Other layout updates are dropped.
	 */
	private final class LayoutObserver implements Observer {

		private final DefaultVisualGraphView owner;

		private LayoutObserver() {
			owner = DefaultVisualGraphView.this;
		}
		
		@Override
		public void update(Observable source, Object o) {
			if(o instanceof LayoutObserverPostLayoutInfo) {
				owner.setChanged();
				owner.notifyObservers(o);
			}
		}
		
		
	}
    boolean activeDeleteOperation = false;
    private boolean copyInProgress = false;
    private boolean actionInProgress = false;
    private transient VisualEdge indicatedVisualEdge;
    private transient Composite indicatedComposite;
    private transient Composite indicatedCompositeSecond;
    private transient boolean indicatorActive;
    private CompositeHierarchyPath hierarchyPath;
    private transient ActionLog actionLog;
    LayoutController layoutController;
	private final LayoutObserver layoutObserver = new LayoutObserver();
	private final LayoutAttributableListener layoutAttributableListener = new LayoutAttributableListener();
    private transient DefaultGraphInteractionRegionCalculator regionCalculator;
	private final InteractionHighlightConfiguration highlightConfiguration
		= new InteractionHighlightConfiguration();
	private final RuleConfiguration ruleConfiguration;
	private final VisualNodeDropHandlerRegistry dropHandlerRegistry = new VisualNodeDropHandlerRegistry();
	private final VisualNodeMovedInSubgraphHandlerRegistry movedInSubgraphHandlerRegistry = new VisualNodeMovedInSubgraphHandlerRegistry();
	private final VisualNodeOverlayIndicationHandlerRegistry nodeOverlayIndicationHandlerRegistry = new VisualNodeOverlayIndicationHandlerRegistry();
	private final VisualSubgraphRemoveHandlerRegistry subgraphRemoveHandlerRegistry = new VisualSubgraphRemoveHandlerRegistry();
    private boolean copiedFlag;
    private boolean wasEditingEnabledForDrag;
    private Vector pendingVector = new Vector();
    InteractionLayoutControllerOperations.DropStartInfo dropLCStartInfo = null;
    InteractionLayoutControllerOperations.InteractionStartInfo interactionLCStartInfo = null;

    int lastStopActionAtID;
    boolean wasSelectionAllowed;
    boolean wasEditingAllowed;
	private String defaultEdgeGeometry;
	private String defaultEdgeStyle;
	private String foldedSubgraphGeometry;
	private Size foldedSubgraphSize;
	private String foldedSubgraphStyle;
	private String emptySubgraphGeometry = DEFAULT_EMPTYSUBGRAPH_GEOMETRY_NAME;
	private String emptySubgraphStyle = DEFAULT_EMPTYSUBGRAPH_STYLE_NAME;
	private String foldedSubgraphRule;
    private boolean verifyRequired = false;
    private boolean insertAccepted = false;
    private LinkedList nodeQueue;
    private CompositeHierarchy hierarchy;
    private CompositeHierarchy copiedHierarchy;
    private Map copyMap;
	private transient UndoJournal.UndoJournalState checkpointState;
   	private transient boolean checkpointValid;
   	private int undoRedoLimit = 50;
   	private boolean pasteToCenter;

	DefaultVisualGraphView(final GraphController controller) {
		this(controller, null, null, null);
	}
	
	/**
	 * The composite view is built on the inherited composites. This view is stored as info value 2
	 * so handlers can reach it back from the composite view.
	 */
	DefaultVisualGraphView(
		final GraphController graphcontroller,
		String geometryName, String styleName, String ruleName) {
		super(graphcontroller.getGraph(), geometryName, styleName, ruleName);
		this.graphcontroller = graphcontroller;
		lastActionMode = 0;
		clipboardMode = 0;
		// A new view starts with dragging set to true.
		dragging = true;
		compositeView
			= CompositeFactory.newInstance().newCompositeView(composites);
		compositeView.addEventMediatorListener(new CViewMediatorListener());
		compositeView.addVetoableEventMediatorListener(new CViewVetoableMediatorListener(this));
		regionCalculator = new DefaultGraphInteractionRegionCalculator(this);
		compositeView.registerInteractionRegionCalculator(regionCalculator);
		compositeView.setInfoValue(2, this);
		createComposites();
		ruleConfiguration = new RuleConfiguration();
		interaction = new InteractionHandlerVisualGraphView(this, this, this,
			new InteractionSettings());
		compositeView.registerAdditionalInteractionHandler(interaction);
		rehashComposites();
		clipboardlisteners = new ArrayList();
		completeInitialization();
	}

	DefaultVisualGraphView(final GraphController controller,
			final DefaultVisualGraphView view) {
		this(controller, view, true);
	}
	
	/**
	 * With doContent false, the copy keeps the view settings but gets no nodes or edges from the
	 * source. The order matters here. The composite view has to exist before bounds, viewport,
	 * ruler and grid are copied. The view is registered with the controller before the layout
	 * controller is deep-copied against it. Undo is enabled before the layout-controller undo flag
	 * so that listener can attach.
	 */
	DefaultVisualGraphView(final GraphController graphcontroller,
		final DefaultVisualGraphView view, boolean doContent) {
		super(graphcontroller.getGraph(), view, doContent);
		registerVisualEventMediatorRecursive(mediator);
		registerVisualEventMediatorInternalRecursive(mediatorInternal);
		registerVetoableVisualEventMediatorRecursive(vmediator);
		registerVetoableVisualEventMediatorInternalRecursive(vmediatorInternal);
		this.graphcontroller = graphcontroller;
		lastActionMode = view.lastActionMode;
		clipboardMode = view.clipboardMode;
		dragging = view.dragging;
		compositeView
			= CompositeFactory.newInstance().newCompositeView(composites);
		// copy view params.
		Boundary b = view.getBoundingBox();
		compositeView.setBoundingBox(b.left, b.right, b.top, b.bottom);
		compositeView.setViewValues(view.getViewValues());
		// copy viewport values
		compositeView.setViewportValues(view.getViewportValues());
		compositeView.addEventMediatorListener(new CViewMediatorListener());
		compositeView.addVetoableEventMediatorListener(new CViewVetoableMediatorListener(this));
		regionCalculator = new DefaultGraphInteractionRegionCalculator(this);
		compositeView.registerInteractionRegionCalculator(regionCalculator);
		compositeView.setInfoValue(2, this);
		CompositeView vcompView = view.compositeView;
		// copy ruler view parameters
		if(getRuler() != null && vcompView.getRuler() != null) {
			compositeView.getRuler().setAttributes(
				vcompView.getRuler().getAttributes());
		}
		// copy grid view parameters
		if(getGrid() != null && vcompView.getGrid() != null) {
			compositeView.getGrid().setAttributes(
				vcompView.getGrid().getAttributes());
		}
		createComposites();
		defaultMode = view.defaultMode;
		ruleConfiguration = view.getRuleConfiguration().deepCopy();
		// create a new interactionhandler for the compositeview
		interaction = new InteractionHandlerVisualGraphView(this, this, this,
			new InteractionSettings(view.interaction.getInteractionSettings()
				));
		compositeView.registerAdditionalInteractionHandler(interaction);
		graphcontroller.addVisualGraph(this);
		// The copy gets its own layout controller bound to this view, not one shared with the
		// source, and observes it the same way.
		layoutController = view.layoutController == null ? null
				: view.layoutController.deepCopy(this);
		if(layoutController != null) {
			layoutController.addObserver(layoutObserver);
			layoutController.addAttributableOnSetListener(layoutAttributableListener);
		}
		if(view.journalActive) {
			enableUndoRedo();
		}
		if(view.enabled) {
			enableUndoRedoLayoutController();
		}
		clipboardlisteners = new ArrayList();
    	copiedFlag = view.copiedFlag;
    	defaultEdgeGeometry = view.defaultEdgeGeometry;
    	defaultEdgeStyle = view.defaultEdgeStyle;
    	foldedSubgraphGeometry = view.foldedSubgraphGeometry;
    	foldedSubgraphStyle = view.foldedSubgraphStyle;
    	// A new Size is made so that later changes to the copy's folded size do not affect the
    	// source.
    	foldedSubgraphSize = view.foldedSubgraphSize == null
    		? null : new Size(view.foldedSubgraphSize);
		completeInitialization();
		// Mode paints are copied last, after completeInitialization.
		compositeView.setModePaints(view.compositeView.getModePaints());
	}

	/**
	 * The argument is inverted: switching update mode off puts the region calculator into dummy
	 * mode.
	 */
	public final void setRegionUpdateMode(boolean updateMode) {
		if(regionCalculator != null) {
			regionCalculator.setDummy(!updateMode);
		}
	}
	
	/**
	 * Without a region calculator this reports false.
	 */
	public final boolean isRegionUpdateMode() {
		if(regionCalculator != null && !regionCalculator.isDummy()) {
			return true;
		}
		return false;
	}

///////////////////////////////////////////////////////////////////////////////
//BEGIN DEFAULT VISUALGRAPHVIEW IMPLEMENTATION
//
	
	public void addClipboardListener(ClipboardListener listener) {
		if(!clipboardlisteners.contains(listener)) {
			clipboardlisteners.add(listener);
		}
	}
	
	public void removeClipboardListener(ClipboardListener listener) {
		clipboardlisteners.remove(listener);
	}
	
	/**
	 * This returns the live list. Changes made by the caller affect which listeners are notified.
	 */
	final List getClipboardListeners() {
		return clipboardlisteners;	
	}
	
	public final boolean isUndoing() {
		return isUndoing;
	}
	
	public final boolean isRedoing() {
		return isRedoing;
	}
	
	public final boolean isUndoRedoEnabled() {
		return journalActive;
	}
	
	public int getUndoRedoLimit() {
		return undoRedoLimit;
	}
	
	/**
	 * The limit is stored even without a journal, so it takes effect when undo is enabled.
	 */
	public void setUndoRedoLimit(int limit) {
		this.undoRedoLimit = limit;
		if(undojournal != null) {
			undojournal.setUndoJournalEntryLimit(undoRedoLimit);
		}
	}
	
	/**
	 * Calling this again while the journal is active does nothing. The stored undoRedoLimit is
	 * applied to each newly created journal. The layout-controller listener is only attached if
	 * enableUndoRedoLayoutController was called first.
	 */
	public final void enableUndoRedo() {
		if(!journalActive) {
			journalActive = true;
			undojournal = new UndoJournal(this);
			undojournal.setUndoJournalEntryLimit(undoRedoLimit);
			undolistenerComposite = new UndoListenerCompositeView(this,
				undojournal);
			undojournal.addUndoListener(undolistenerComposite);
			addEventMediatorListener(undolistenerComposite);
			undolistenerGraph = new UndoListenerGraph(undojournal);
			undojournal.addUndoListener(undolistenerGraph);
			getGraph().addEventMediatorListenerInternal(undolistenerGraph);
			undolistenerVisualGraph = new UndoListenerVisualGraphView(this,
				undojournal);
			undojournal.addUndoListener(undolistenerVisualGraph);
			if(enabled) {
				addLayoutControllerUndoListener();
			}
			addVisualEventMediatorListenerInternal(undolistenerVisualGraph);
			addVetoableVisualEventMediatorListenerInternal(undolistenerVisualGraph);
		}
	}
	
	/**
	 * Every listener added in enableUndoRedo is detached and the journal is dropped. Re-enabling
	 * starts from an empty journal.
	 */
	public final void disableUndoRedo() {
		if(journalActive) {
			journalActive = false;
			undojournal.removeUndoListener(undolistenerComposite);
			removeEventMediatorListener(undolistenerComposite);
			undolistenerComposite = null;
			undojournal.removeUndoListener(undolistenerGraph);
			getGraph().removeEventMediatorListenerInternal(undolistenerGraph);
			undolistenerGraph = null;
			undojournal.removeUndoListener(undolistenerVisualGraph);
			
			removeLayoutControllerUndoListener();
			
			removeVisualEventMediatorListenerInternal(undolistenerVisualGraph);
			removeVetoableVisualEventMediatorListenerInternal(undolistenerVisualGraph);
			undolistenerVisualGraph = null;
			undojournal = null;
		}
	}

	
	/**
	 * The flag is kept even while undo is off, so a later enableUndoRedo picks it up. The listener
	 * itself is only attached while a journal exists.
	 */
	public final void enableUndoRedoLayoutController() {
		if(!enabled) {
			enabled = true;
			if(journalActive && undojournal != null) {
				addLayoutControllerUndoListener();
			}
		}
	}
	
	public final void disableUndoRedoLayoutController() {
		if(enabled) {
			enabled = false;
			if(journalActive) {
				removeLayoutControllerUndoListener();
			}
		}
	}
	
	/**
	 * Nothing is attached when no layout controller is set at this point. A controller assigned
	 * later is not tracked until undo is switched off and on again.
	 */
	private final void addLayoutControllerUndoListener() {
		if(layoutController != null) {
			undolistenerLController = new UndoListenerLayoutController(this,
				undojournal);
			undojournal.addUndoListener(undolistenerLController);
			layoutController.addAttributableOnSetListener(undolistenerLController);
		}
	}
	
	/**
	 * The listener reference guards removal, so calling this twice, or with no listener attached,
	 * does nothing.
	 */
	private final void removeLayoutControllerUndoListener() {
		if(undolistenerLController != null) {
			layoutController.removeAttributableOnSetListener(undolistenerLController);
			undojournal.removeUndoListener(undolistenerLController);
			undolistenerLController = null;
		}
	}
	
	public void setActionLog(ActionLog value) {
		actionLog = value;
	}
	
	public ActionLog getActionLog() {
		return actionLog;
	}
	
	public void removeIsolatedVisualEdge(VisualEdge edge)
			throws IllegalEdgeException {
		super.removeIsolatedVisualEdge(edge);
	}

	public void removeVisualEdge(VisualEdge edge)
			throws IllegalEdgeException {
		super.removeVisualEdge(edge);
	}

	public void removeVisualNode(VisualNode node)
		throws IllegalNodeException {
		super.removeVisualNode(node);
	}
	
	/**
	 * The pre-remove checks run first, as an argument, and their result is passed into the actual
	 * removal.
	 */
	void removeVisualNode(VisualNode node, boolean doRules, boolean binding,
		boolean isolatint, boolean isolating, boolean notAllToSubgraph)
		throws IllegalNodeException {
		removeVisualNodeInternal(node,
			// prep checks
			preRemoveVisualNodeInternal(node, null, binding, isolatint,
				isolating, notAllToSubgraph, doRules),
			doRules, binding, isolatint, isolating, notAllToSubgraph);
	}
	
	/**
	 * The node is added before its composite is bound to this view as its base container. Edges
	 * below follow the same order.
	 */
	public void addVisualNode(VisualNode node) {
		super.addVisualNode(node);
		node.getComposite().setBaseCompositeContainer(this);
	}

	/**
	 * Returns false both when the add is rejected and when the view transform cannot be inverted.
	 * In the second case nothing is added.
	 */
	public boolean internalAddVisualNodeWithInteractionExecution(InteractionInfo iinfo,
			VisualNode node, boolean doRules, boolean doEvents) {
		Coordinate c = iinfo.getLocation();
		int[] vec = { c.components[0], c.components[1] };
		boolean b = false;
		try {
			// The journal state is captured before the add. A rejected add can then be rolled back
			// so that it leaves no undo entry.
			UndoJournal.UndoJournalState state = null;
			if(undojournal != null) {
				state = undojournal.getState();
			}
			// The interaction location is in view coordinates. Applying the inverted view
			// transform maps it into graph coordinates, the space the super call places the node
			// in.
			Transform2D t = getViewTransform(null);
			t.invert();
			t.apply(vec);
			// Assigning b inside the condition makes the rollback run only on failure. It also
			// needs a journal that existed before the attempt, otherwise there is no state to
			// restore.
			if(!(b = super.internalAddVisualNodeWithInteractionExecution(iinfo, node, doRules,
				doEvents, iinfo.getHotspot() == 1,
				vec[0], vec[1]
			)) && undojournal != null && state != null) {
				undojournal.setState(state);
				undojournal.killRecentNodeAdd(node.getNode());
			}
		} catch(MathException me) {
		}
		return b;
	}
	
	public void addVisualEdge(VisualEdge edge) {
		super.addVisualEdge(edge);
		edge.getComposite().setBaseCompositeContainer(this);
	}
	
	public void addIsolatedVisualEdge(VisualEdge e) {
		super.addIsolatedVisualEdge(e);
		e.getComposite().setBaseCompositeContainer(this);
	}

	public int getDrawingOrder() {
		return internalGetDrawingOrder();
	}
	
	/**
	 * Only the constants 0, 1 and 2 are accepted. Composites are always rehashed, but the change
	 * event fires only when the order actually changed.
	 */
	public void setDrawingOrder(final int value) {
		if(value != 0
			&& value != 1
			&& value != 2) {
			throw new InvalidArgumentException("can't set drawing order. "
				+ "reason: given constant is not valid");
		}
		int previous = getDrawingOrder();
		internalSetDrawingOrder(value);
		rehashComposites();
		if(previous != getDrawingOrder()) {
			fireDrawingOrderChanged();
		}
	}

	public void registerNestedVisualEdgeCreationController(final NestedVisualEdgeCreationController ctrl) {
		edgeCreationController = ctrl;
	}
	
	public NestedVisualEdgeCreationController unregisterNestedVisualEdgeCreationController() {
		NestedVisualEdgeCreationController tmp = edgeCreationController;
		edgeCreationController = null;
		return tmp;
	}
	
	public void setVisualEdgeUpdateMode(int mode) {
		defaultMode = mode;
	}
	
	public int getVisualEdgeUpdateMode() {
		return defaultMode;
	}
	
	/**
	 * The flag is set on this graph and on every nested subgraph's graph, so verification applies
	 * to the whole hierarchy.
	 */
	public void enableVerify() {
		doVerify = true;
		visitSubgraphs(new VisualGraphVisitor() {

			private final DefaultVisualGraphView owner;

			{
				owner = DefaultVisualGraphView.this;
			}
			
			public int getOrder() {
				return 1;
			}

			public void visit(VisualSubgraph subgraph, VisualGraph graph,
					VisualGraph parentGraph, int depth) {
				((DefaultVisualGraph)graph).doVerify = true;
			}
			
		});
	}
	
	public void disableVerify() {
		doVerify = false;
		visitSubgraphs(new VisualGraphVisitor() {

			private final DefaultVisualGraphView owner;

			{
				owner = DefaultVisualGraphView.this;
			}
			
			public int getOrder() {
				return 1;
			}
			
			public void visit(VisualSubgraph subgraph, VisualGraph graph,
					VisualGraph parentGraph, int depth) {
				((DefaultVisualGraph)graph).doVerify = false;
			}
			
		});
	}

	public InteractionSettings getInteractionSettings() {
		return interaction.getInteractionSettings();
	}
	
	public void beginHighlighting() {
		interaction.getInteractionHighlights().clear(this);
	}
	
	public void endHighlighting() {
		interaction.getInteractionHighlights().submit(this);
	}

	public void highlightPorts(int[] x, int[] y, int[] n) {
		interaction.highlightPorts(x, y, n);
	}

	public void highlightPorts(CompositeLine line, int doPorts) {
		interaction.highlightPorts(line, doPorts);
	}

	public void highlightCrossGroupMoves(VisualNode node) {
	}

	public void highlightEdgeInsertsAndVisualNodeOverlays(
			VisualNode skip, int x, int y) {
		Transform2D t = getViewTransform(null);
		try {
			t.invert();
		} catch(MathException me) {
		}
		// The point is converted into graph coordinates and rounded to whole units. The
		// edge-insert and overlay checks get the converted point, and the overlay check also gets
		// the raw view point.
		double[] val = new double[] {
			x, y
		};
		if(t != null) {
			t.apply(val);
		}
		ArrayList inserts = new ArrayList();
		ArrayList overlays = new ArrayList();
		interaction.highlightEdgeInserts(this, inserts, overlays, skip, null,
			(int)Math.round(val[0]), (int)Math.round(val[1]));
		// Overlay highlighting is skipped when the skipped node already qualified as an edge
		// insert, so a node never shows both highlights.
		if(!inserts.contains(skip)) {
			interaction.highlightNodeOverlays(this, skip, null, null, null, null,
				(int)Math.round(val[0]), (int)Math.round(val[1]), x, y);
		}
	}
	
	public void clearHighlights() {
		interaction.getInteractionHighlights().clear(this);
	}
	
	/**
	 * The copy includes nodes and edges. deepCopyWithoutNodesAndEdges copies only the view
	 * settings.
	 */
	public VisualGraphView deepCopy(GraphController graphcontroller) {
		 return new DefaultVisualGraphView(graphcontroller, this);
	}
	
	public VisualGraphView deepCopyWithoutNodesAndEdges(GraphController graphcontroller) {
		 return new DefaultVisualGraphView(graphcontroller, this, false);
	}

	public void portsReassignment(VisualPortAssignmentPredicate portAssignement) {
		super.portsReassignment(portAssignement);
		updateView(true);
	}
	
// IMPLEMENTS COMPOSITEVIEW
	public RepaintManager getRepaintManager() {
		return compositeView.getRepaintManager();
	}
	
	public void setRepaintManager(RepaintManager rm) {
		compositeView.setRepaintManager(rm);
	}
	
	public void disableRepaintManager() {
		compositeView.disableRepaintManager();
	}
	
	public void enableRepaintManager() {
		compositeView.enableRepaintManager();
	}

	public boolean isRepaintManagerEnabled() {
		return compositeView.isRepaintManagerEnabled();
	}
	
	public int getActiveDrawflags() {
		return compositeView.getActiveDrawflags();
	}
	
	public PaintFormat getPaint() {
		return compositeView.getPaint();
	}

	public void setPaint(PaintFormat format) {
		compositeView.setPaint(format);
	}
	
	public Boundary getBoundingBox() {
		return compositeView.getBoundingBox();
	}

	public void setBoundingBox(int minx, int maxx, int miny, int maxy) {
		compositeView.setBoundingBox(minx, maxx, miny, maxy);
	}

	public Boundary getCompositeBoundingBox() {
		return compositeView.getCompositeBoundingBox();
	}
	
	public BoundingBox computeCompositeBoundingBox() {
		return compositeView.computeCompositeBoundingBox();
	}

	public CoordinateSystem getCoordinateSystem() {
		return compositeView.getCoordinateSystem();
	}
	
	public CoordinateSystem getReferenceCoordinateSystem() {
		return compositeView.getReferenceCoordinateSystem();
	}

	public CoordinateSystemMetric getCoordinateSystemMetric() {
		return compositeView.getCoordinateSystemMetric();
	}
	
	
	/**
	 * Selection boxes are not supported by this view. Both selection-box calls always throw.
	 */
	public Boundary internalGetSelectionBox() {
		throw new DynamicException("operation not supported");
	}
	
	public void internalClearSelectionBox() {
		throw new DynamicException("operation not supported");
	}

	public int[] getHorizontalScrollbarValues() {
		return compositeView.getHorizontalScrollbarValues();
	}

	public int[] getVerticalScrollbarValues() {
		return compositeView.getVerticalScrollbarValues();
	}

	public double[] getViewportValues() {
		return compositeView.getViewportValues();
	}
	
	public void setViewportValues(double[] value) {
		compositeView.setViewportValues(value);
	}
	
	public int getModemask() {
		return compositeView.getModemask();
	}

	public boolean isModeEnabled(int mode) {
		return compositeView.isModeEnabled(mode);
	}
	
	/**
	 * Each flag bit in the argument adds side effects beyond setting the mode. Under 0x400,
	 * whether mode 2 was on is remembered in wasEditingEnabledForDrag, then modes 2 and 1 are
	 * switched off. Under 0x800, the states of modes 2 and 1 are remembered, mode 2 is switched
	 * off and mode 1 is forced on. disableMode reads these saved flags to undo the changes.
	 */
	public void enableMode(int mode) {
		compositeView.enableMode(mode);
		if((mode & 0x400) != 0) {
			wasEditingEnabledForDrag = isModeEnabled(2);
			compositeView.disableMode(2);
			compositeView.disableMode(1);
		}
		if((mode & 0x800) != 0) {
			wasEditingAllowed = isModeEnabled(2);
			compositeView.disableMode(2);
			wasSelectionAllowed = isModeEnabled(1);
			if(!wasSelectionAllowed) {
				compositeView.enableMode(1);
			}
		}
        // Bit 0x1000 sets no lasting state here. It runs a layout, notifies listeners and repaints
        // without a full update.
        if((mode & 0x1000) != 0) {
        	performLayout();
        	fireLayout();
        	updateView(false);
        }			
	}

	/**
	 * The old mask is read before disabling, so restoring only happens for a bit that was set and
	 * is now being cleared. Clearing a bit that was never set leaves modes 1 and 2 alone.
	 */
	public void disableMode(int mode) {
		int oldmask = getModemask();
		compositeView.disableMode(mode);
		if((oldmask & mode & 0x400) != 0) {
			// 2048 is 0x800 and 1024 is 0x400. While the other bit is still enabled, mode 2 stays
			// off, so turning off only one of the two does not re-enable editing.
			if(!isModeEnabled(2048)
				&& wasEditingEnabledForDrag) {
				compositeView.enableMode(2);
			}
			// Mode 1 is always turned back on when 0x400 ends, whatever its state was before.
			compositeView.enableMode(1);
	        if(indicatorActive) {
	        	removeIndicator(indicatedVisualEdge.getComposite());
	        	removeIndicator(indicatedComposite);
	        	removeIndicator(indicatedCompositeSecond);
	        	indicatorActive = false;
	    		interaction.highlights.clear(this);	        	
	        }
		}		
		if((oldmask & mode & 0x800) != 0) {
			// This undoes the 0x800 changes from enableMode, but only when 0x400 is not also
			// active, since that bit keeps its own hold on modes 1 and 2.
			if(wasEditingAllowed && !isModeEnabled(1024)) {
				compositeView.enableMode(2);
			}
			if(!wasSelectionAllowed && !isModeEnabled(1024)) {
				compositeView.disableMode(1);
			}
		}
	}
	
	public boolean getClippingEnabled() {
		return compositeView.getClippingEnabled();
	}
	
	public void enableClipping(boolean clipping) {
		compositeView.enableClipping(clipping);
	}
	
	public double getScaleX() {
		return compositeView.getScaleX();
	}
	
	public void setScaleX(double x) {
		compositeView.setScaleX(x);
	}

	public double getScaleY() {
		return compositeView.getScaleY();
	}
	
	public void setScaleY(double x) {
		compositeView.setScaleY(x);
	}
	
	public int getInfoValueIdentifier() {
		return compositeView.getInfoValueIdentifier();
	}

}
