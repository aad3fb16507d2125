/*
 * Wraps a CompositeView around the visual graph inherited from DefaultVisualGraph, so one object
 * is both the graph of visual nodes and edges and the interactive drawing surface. Pointer input
 * flows through preAction, startActionAt, actAt, stopActionAt and postAction, which add
 * zoom-to-rectangle, copy-on-move and edge-creation behaviour before or after delegating to the
 * wrapped view. Editing commands such as fold, unfold, delete, cut, copy and paste bracket their
 * model changes with journal calls, so an enabled UndoJournal records them as one step and a
 * requested rollback can restore a checkpoint. When a LayoutController is set, performLayout
 * reruns it after changes.
 */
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
import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.CompositeInteractionConfiguration;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.InteractionRegionCalculator;
import com.fensanix.composite.event.CompositeViewListener;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.VetoableCompositeViewListener;
import com.fensanix.composite.event.VetoableEventMediatorListener;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.command.Command;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graphics.CursorRegistry;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;
import java.util.Collection;
import java.util.Iterator;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualGraphOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.composite.geometry.DefaultGeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.DefaultStyleDescriptor;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import java.util.HashMap;
import com.fensanix.composite.CompositeGroupOperations;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandler;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveInfo;
import com.fensanix.graph.view.ClipboardOperationException;
import com.fensanix.graph.view.VisualEdgeComposite;
import java.util.Set;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.event.VisualGraphViewListener;
import com.fensanix.composite.CompositeViewGrid;
import com.fensanix.composite.CompositeViewRuler;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graphics.CoordinateOperations;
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
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.util.Assert;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graphics.FormatPool;
import java.util.HashSet;

/**
 * Most CompositeView methods are forwarded unchanged to compositeView. The ones that would let a
 * caller replace the composite list, the interaction handler, the region calculator or the info
 * value throw UnsupportedMethodException instead. The composite list is pushed by
 * rehashComposites, and the constructors install the handler, region calculator and info value
 * directly on compositeView.
 */
final class DefaultVisualGraphView extends
		DefaultVisualGraph
		implements VisualGraphView {

	
	/**
	 * Static and public, so switching it affects every view. When true, setting the empty-subgraph
	 * geometry or style pools a renamed copy of the descriptor, and getSubgraphGeometryName and
	 * getSubgraphStyleName return the copy's numbered name instead of the configured one.
	 */
	public static boolean COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE = false;
	static final String DEFAULT_EMPTYSUBGRAPH_GEOMETRY_NAME = "DefaultEmptySubgraphGeo";
	static final String DEFAULT_EMPTYSUBGRAPH_STYLE_NAME = "DefaultEmptySubgraphStyle";
	/**
	 * Static counters shared by all views. They supply the numeric suffix of the pooled descriptor
	 * copies, and each setDefaultEmptySubgraphGeometry or setDefaultEmptySubgraphStyle call bumps
	 * the matching counter before the copy is named.
	 */
	private static int emptySubgraphGeometryCopies;
	private static int emptySubgraphStyleCopies;
	/**
	 * Internal clipboard used when clipboardMode is 0. It is obtained once, from
	 * ClipboardVisualGraphView.getClipboard, when the view is constructed.
	 */
	private final ClipboardVisualGraphView clipboardView
		= ClipboardVisualGraphView.getClipboard();
	private boolean dragging;
	private int lastActionMode;
	/**
	 * 0 selects the internal clipboardView and 1 the system clipboard through SystemClipboardUtil;
	 * setClipboardMode rejects any other value.
	 */
	private int clipboardMode;
	/**
	 * Registered ClipboardListeners, held without duplicates. cutSelection empties this list for
	 * the duration of its internal copy() so that call notifies no one, and copyHierarchyOnMove
	 * asks each listener whether to veto each copied object.
	 */
	final List clipboardlisteners;
	/**
	 * The wrapped view, created from the inherited composites list. Nearly every drawing,
	 * selection, mode, key and event call of this class is forwarded to it.
	 */
	private final CompositeView compositeView;
	/**
	 * Extra interaction handler registered on compositeView. It holds the highlights, the queue of
	 * dropped nodes and the items copied on move, which the action and drop methods of this class
	 * read and clear.
	 */
	final InteractionHandlerVisualGraphView interaction;
	final GraphController graphcontroller;
	/**
	 * Non-null only between enableUndoRedo and disableUndoRedo. The journal helpers test it, or
	 * the undo listeners created with it, before every use.
	 */
	UndoJournal undojournal;
	/**
	 * Undo listeners created together with the journal. Each is registered both with the journal
	 * and with the event source it records: the composite view, the logical graph, the visual
	 * graph and the layout controller.
	 */
	UndoListenerCompositeView undolistenerComposite;
	UndoListenerGraph undolistenerGraph;
	UndoListenerVisualGraphView undolistenerVisualGraph;
	UndoListenerLayoutController undolistenerLController;
	/**
	 * Set only while undojournal.undo or undojournal.redo runs inside undo and redo; both flags
	 * are reset in finally blocks.
	 */
	boolean isUndoing;
	boolean isRedoing;
	/**
	 * True after enableUndoRedo. The copy constructor reads it, so a deep copy journals too when
	 * the source did.
	 */
	private boolean journalActive;
	/**
	 * Controls whether the layout controller's attribute changes are journalled. It is independent
	 * of journalActive, so it can be switched on before journaling and takes effect once
	 * journaling is enabled.
	 */
	private boolean enabled;
	/**
	 * Optional hook. While the edge-creation indicator is drawn, its preVisualEdgeCreate is asked
	 * whether an edge between the start node and the destination node may be offered.
	 */
	private NestedVisualEdgeCreationController edgeCreationController;
	/**
	 * Visual edge update mode, 2 unless set. Here it is only stored, returned and copied by the
	 * copy constructor.
	 */
	private int defaultMode = 2;
	/**
	 * True between journalPreDrop and journalPostDrop. While it is set, actAt skips its dynamic
	 * layout, viewScrolled skips applyDynamic and isDropping reports true.
	 */
	private boolean compositeChangesIgnored;
	/**
	 * Forwards only the LayoutObserverPostLayoutInfo notifications of the layout controller to
	 * this view's observers, which setChanged and notifyObservers route to compositeView. Any
	 * other notification is dropped.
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
    /**
     * True only while deleteSelectionInternal runs. It makes CViewMediatorListener skip relayouts
     * on attribute changes, and it is passed on to removeVisualNodeInternal.
     */
    boolean activeDeleteOperation = false;
    /**
     * Set by copyHierarchyOnMove once at least one copy was added, and cleared by
     * reselectCopiedItems or removeCopiedItems. While it is set, getCursorID can offer the
     * copy-on-move cursor.
     */
    private boolean copyInProgress = false;
    /**
     * True from actAt until stopActionAt. Meanwhile CViewMediatorListener ignores composite moves
     * and resizes, because actAt runs its own dynamic layout for each drag step.
     */
    private boolean actionInProgress = false;
    /**
     * Temporary edge and highlight rectangles shown as indicators while an edge is being created.
     * indicatorActive records whether they are currently added, and every removal path checks it
     * before calling removeIndicator.
     */
    private transient VisualEdge indicatedVisualEdge;
    private transient Composite indicatedComposite;
    private transient Composite indicatedCompositeSecond;
    private transient boolean indicatorActive;
    /**
     * Path of the source node picked in startActionAt during edge creation. It is null when no
     * acceptable source port lay near the start point, and stopActionAt clears it once the edge is
     * handled.
     */
    private CompositeHierarchyPath hierarchyPath;
    /**
     * Optional recorder. When set, startActionAt, actAt and stopActionAt report their
     * InteractionInfo to it before doing anything else.
     */
    private transient ActionLog actionLog;
    /**
     * Optional; while it is null every layout step is skipped. It is package-visible so the copy
     * constructor can deep copy another view's controller.
     */
    LayoutController layoutController;
	/**
	 * Single instances, so setLayoutController can detach from the previous controller exactly the
	 * observer and listener it attached.
	 */
	private final LayoutObserver layoutObserver = new LayoutObserver();
	private final LayoutAttributableListener layoutAttributableListener = new LayoutAttributableListener();
    /**
     * Registered on compositeView at construction. setRegionUpdateMode toggles its dummy flag
     * rather than replacing it.
     */
    private transient DefaultGraphInteractionRegionCalculator regionCalculator;
	private final InteractionHighlightConfiguration highlightConfiguration
		= new InteractionHighlightConfiguration();
	/**
	 * Rule checks consulted by delete, fold, unfold, edge creation and copy-on-move. Each view
	 * holds its own instance, and internal repair steps switch its checks off and on again through
	 * a stack.
	 */
	private final RuleConfiguration ruleConfiguration;
	/**
	 * Handler registries owned by this view. undo and redo disable the drop and subgraph-remove
	 * registries while journal entries are replayed and enable them again afterwards.
	 */
	private final VisualNodeDropHandlerRegistry dropHandlerRegistry = new VisualNodeDropHandlerRegistry();
	private final VisualNodeMovedInSubgraphHandlerRegistry movedInSubgraphHandlerRegistry = new VisualNodeMovedInSubgraphHandlerRegistry();
	private final VisualNodeOverlayIndicationHandlerRegistry nodeOverlayIndicationHandlerRegistry = new VisualNodeOverlayIndicationHandlerRegistry();
	private final VisualSubgraphRemoveHandlerRegistry subgraphRemoveHandlerRegistry = new VisualSubgraphRemoveHandlerRegistry();
    private boolean copiedFlag;
    /**
     * State of mode 2 saved when edge-creation mode is enabled; disableMode uses it to decide
     * whether to turn mode 2 back on.
     */
    private boolean wasEditingEnabledForDrag;
    private Vector pendingVector = new Vector();
    /**
     * Layout controller state captured by dropStart and reapplied once by dropStop; it is null
     * outside a drop.
     */
    InteractionLayoutControllerOperations.DropStartInfo dropLCStartInfo = null;
    /**
     * Captured in startActionAt when a controller exists. actAt reads its automaticEdgeLayout
     * flag, and postAction reapplies it and then clears it.
     */
    InteractionLayoutControllerOperations.InteractionStartInfo interactionLCStartInfo = null;

    /**
     * Result of compositeView.stopActionAt, reset to 0 by preAction. postAction runs a layout only
     * when it is neither 0 nor 1.
     */
    int lastStopActionAtID;
    /**
     * States of modes 1 and 2 saved when zoom-to-rectangle mode is enabled; disableMode restores
     * them when that mode ends.
     */
    boolean wasSelectionAllowed;
    boolean wasEditingAllowed;
	/**
	 * Names handed to edge creation. createCrossVisualEdge returns null while either of them is
	 * unset.
	 */
	private String defaultEdgeGeometry;
	private String defaultEdgeStyle;
	private String foldedSubgraphGeometry;
	private Size foldedSubgraphSize;
	private String foldedSubgraphStyle;
	/**
	 * Pool names used for new subgraphs while descriptor copying is off; the setters accept only
	 * names already in the pool.
	 */
	private String emptySubgraphGeometry = DEFAULT_EMPTYSUBGRAPH_GEOMETRY_NAME;
	private String emptySubgraphStyle = DEFAULT_EMPTYSUBGRAPH_STYLE_NAME;
	/**
	 * Rule for subgraphs created by folding. When null, getDefaultFoldedSubgraphRule falls back to
	 * the registry's default node rule.
	 */
	private String foldedSubgraphRule;
	private String recentLayoutContext;
    private boolean verifyRequired = false;
    private boolean insertAccepted = false;
    private LinkedList nodeQueue;
    private CompositeHierarchy hierarchy;
    private CompositeHierarchy copiedHierarchy;
    private Map copyMap;
	/**
	 * Journal state taken by the first internalCheckpointRollbackState call of an operation.
	 * applyPendingRollback restores it when a rollback was requested and clears it in every case.
	 */
	private transient UndoJournal.UndoJournalState checkpointState;
   	private transient boolean checkpointValid;
   	/**
   	 * Kept even while no journal exists, so enableUndoRedo can apply it to the next journal it
   	 * creates.
   	 */
   	private int undoRedoLimit = VisualGraphView.DEFAULT_UNDOREDOLIMIT;
   	private boolean pasteToCenter;

	DefaultVisualGraphView(final GraphController controller) {
		this(controller, null, null, null);
	}
	
	/**
	 * Creates the view for the controller's graph. The wrapped CompositeView has to exist before
	 * createComposites and rehashComposites run, because both hand composites to it. The view
	 * registers itself with the controller, and only after that does rehashComposites push the
	 * full composite list.
	 */
	DefaultVisualGraphView(
		final GraphController graphcontroller,
		String geometryName, String styleName, String ruleName) {
		super(graphcontroller.getGraph(), geometryName, styleName, ruleName);
		this.graphcontroller = graphcontroller;
		lastActionMode = 0;
		clipboardMode = 0;
		dragging = true;
		// compositeView is still null while the superclass constructor runs; from here on the
		// wrapped view is built from the inherited composites list.
		compositeView
			= CompositeFactory.newInstance().newCompositeView(composites);
		compositeView.addEventMediatorListener(new CViewMediatorListener());
		compositeView.addVetoableEventMediatorListener(new CViewVetoableMediatorListener(this));
		// The region calculator and the info value are set on compositeView directly, because this
		// class's own registerInteractionRegionCalculator and setInfoValue throw.
		regionCalculator = new DefaultGraphInteractionRegionCalculator(this);
		compositeView.registerInteractionRegionCalculator(regionCalculator);
		compositeView.setInfoValue(2, this);
		// Points every existing node, edge and isolated edge proxy at this view as its container,
		// so toFront and the other z-order methods treat them as top-level composites.
		createComposites();
		ruleConfiguration = new RuleConfiguration();
		interaction = new InteractionHandlerVisualGraphView(this, this, this,
			new InteractionSettings());
		// Registered on compositeView directly, because registerAdditionalInteractionHandler on
		// this class throws.
		compositeView.registerAdditionalInteractionHandler(interaction);
		graphcontroller.addVisualGraph(this);
		rehashComposites();
		clipboardlisteners = new ArrayList();
		// Installs the default mode paints; the copy constructor replaces them with the source
		// view's paints afterwards.
		completeInitialization();
	}

	DefaultVisualGraphView(final GraphController controller,
			final DefaultVisualGraphView view) {
		this(controller, view, true);
	}
	
	/**
	 * Copies another view: view geometry, rules, interaction settings, the layout controller and
	 * the journaling switches. With doContent false the superclass copy leaves out the nodes and
	 * edges; deepCopyWithoutNodesAndEdges uses that.
	 */
	DefaultVisualGraphView(final GraphController graphcontroller,
		final DefaultVisualGraphView view, boolean doContent) {
		super(graphcontroller.getGraph(), view, doContent);
		// Registers the inherited mediators, plain, internal and vetoable, with this graph and its
		// subgraphs before anything else is set up.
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
		// vcompView is the source's wrapped view. Ruler and grid attributes are copied only when
		// both views have one, since either may be null.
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
		// The source's RuleConfiguration is not assigned directly; deepCopy supplies the instance
		// this view holds.
		ruleConfiguration = view.getRuleConfiguration().deepCopy();
		// create a new interactionhandler for the compositeview
		interaction = new InteractionHandlerVisualGraphView(this, this, this,
			new InteractionSettings(view.interaction.getInteractionSettings()
				));
		compositeView.registerAdditionalInteractionHandler(interaction);
		graphcontroller.addVisualGraph(this);
		// The controller copy is built against this view and then observed the same way
		// setLayoutController would observe it, but no layoutControllerChanged event is fired.
		layoutController = view.layoutController == null ? null
				: view.layoutController.deepCopy(this);
		if(layoutController != null) {
			layoutController.addObserver(layoutObserver);
			layoutController.addAttributableOnSetListener(layoutAttributableListener);
		}
		// Journaling is switched on only if the source had it. enableUndoRedo runs before
		// enableUndoRedoLayoutController, so the second call attaches the controller's undo
		// listener at once when both switches are on.
		if(view.journalActive) {
			enableUndoRedo();
		}
		if(view.enabled) {
			enableUndoRedoLayoutController();
		}
		clipboardlisteners = new ArrayList();
    	// saveLayoutConfiguration and the edge and folded-subgraph defaults are copied field by
    	// field; the folded size goes through a new Size.
    	saveLayoutConfiguration = view.saveLayoutConfiguration;
    	defaultEdgeGeometry = view.defaultEdgeGeometry;
    	defaultEdgeStyle = view.defaultEdgeStyle;
    	foldedSubgraphGeometry = view.foldedSubgraphGeometry;
    	foldedSubgraphStyle = view.foldedSubgraphStyle;
    	foldedSubgraphSize = view.foldedSubgraphSize == null
    		? null : new Size(view.foldedSubgraphSize);
		completeInitialization();
		// Runs after completeInitialization, so the source view's mode paints replace the defaults
		// installed just before.
		compositeView.setModePaints(view.compositeView.getModePaints());
	}

	/**
	 * Passing true turns off the calculator's dummy flag and false turns it on; without a
	 * calculator nothing happens.
	 */
	public final void setRegionUpdateMode(boolean updateMode) {
		if(regionCalculator != null) {
			regionCalculator.setDummy(!updateMode);
		}
	}
	
	/**
	 * False when there is no calculator or it is in dummy mode.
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
		// A listener already in the list is not added again.
		if(!clipboardlisteners.contains(listener)) {
			clipboardlisteners.add(listener);
		}
	}
	
	public void removeClipboardListener(ClipboardListener listener) {
		clipboardlisteners.remove(listener);
	}
	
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
	 * The limit is stored and, if a journal exists, applied to it at once; otherwise
	 * enableUndoRedo applies it later.
	 */
	public void setUndoRedoLimit(int limit) {
		this.undoRedoLimit = limit;
		if(undojournal != null) {
			undojournal.setUndoJournalEntryLimit(undoRedoLimit);
		}
	}
	
	/**
	 * Creates a fresh journal with undoRedoLimit and registers three undo listeners: one on
	 * compositeView events, one on the logical graph's internal events and one on the visual
	 * graph's internal and vetoable events. The layout controller listener is added only if
	 * enableUndoRedoLayoutController was called before. Calling this while journaling is active
	 * does nothing, so existing history is kept.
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
	 * Detaches every listener from both the journal and its event source, then drops the journal
	 * with its history. The layout controller listener is removed before undojournal is cleared,
	 * because removeLayoutControllerUndoListener uses the journal.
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
	 * Turns on journaling of layout controller attribute changes. While journaling itself is off,
	 * only the flag is remembered and enableUndoRedo attaches the listener later.
	 */
	public final void enableUndoRedoLayoutController() {
		if(!enabled) {
			enabled = true;
			if(journalActive && undojournal != null) {
				addLayoutControllerUndoListener();
			}
		}
	}
	
	/**
	 * Clears the flag and, if journaling is active, detaches the listener.
	 */
	public final void disableUndoRedoLayoutController() {
		if(enabled) {
			enabled = false;
			if(journalActive) {
				removeLayoutControllerUndoListener();
			}
		}
	}
	
	/**
	 * Does nothing without a layout controller; setLayoutController attaches the listener when a
	 * controller is set later while journaling and the flag are both on.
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
	 * Does nothing when no listener is attached. It detaches from the current layoutController, so
	 * it has to run before that field changes.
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
	 * The pre-removal checks run first, as the argument expression, and their result is handed to
	 * removeVisualNodeInternal together with the same flags.
	 */
	void removeVisualNode(VisualNode node, boolean notify, boolean checkRules,
		boolean cascade11, boolean cascadeDeleteEdges, boolean forceCascade)
		throws IllegalNodeException {
		removeVisualNodeInternal(node,
			// prep checks
			preRemoveVisualNodeInternal(node, null, checkRules, cascade11,
				cascadeDeleteEdges, forceCascade, notify),
			notify, checkRules, cascade11, cascadeDeleteEdges, forceCascade);
	}
	
	/**
	 * After the superclass adds the node, its composite is pointed at this view as container,
	 * which toFront and the other z-order methods test against.
	 */
	public void addVisualNode(VisualNode node) {
		super.addVisualNode(node);
		node.getComposite().setBaseCompositeContainer(this);
	}

	/**
	 * Converts the interaction location into model coordinates and adds the node there. If the add
	 * fails and a journal exists, the journal is reset to its state before the attempt and the
	 * node's recent add entry is dropped, so a refused add leaves no undo step. It also returns
	 * false when the view transform cannot be inverted.
	 */
	public boolean internalAddVisualNodeWithInteractionExecution(InteractionInfo iinfo,
			VisualNode node, boolean doRules, boolean doEvents) {
		Coordinate c = iinfo.getLocation();
		int[] vec = { c.components[0], c.components[1] };
		boolean b = false;
		try {
			UndoJournal.UndoJournalState state = null;
			if(undojournal != null) {
				state = undojournal.getState();
			}
			// Inverting the view transform maps the screen location back to model space; with a
			// view transform that only scales by 2, a location of (200, 100) becomes (100, 50).
			Transform2D t = getViewTransform(null);
			t.invert();
			t.apply(vec);
			// A hotspot of 1 in the interaction info is passed to the superclass as true, any
			// other hotspot as false.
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
	
	/**
	 * Same container assignment as addVisualNode, here for an edge composite;
	 * addIsolatedVisualEdge below does the same.
	 */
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
	 * Accepts only 0, 1 and 2 and throws InvalidArgumentException for anything else. The
	 * composites are rehashed for the new order, and listeners hear drawingOrderChanged only when
	 * the stored order really changed, so setting 1 twice fires once.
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
	
	/**
	 * Returns the controller that was registered, or null, so a caller can restore it later.
	 */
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
	 * Sets doVerify on this graph and on the graph of every subgraph reached by visitSubgraphs;
	 * disableVerify clears it in the same places.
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
	
	/**
	 * Clears the current highlights. endHighlighting submits what was collected in between, so
	 * callers bracket their highlight calls with the two methods.
	 */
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

	/**
	 * Takes screen coordinates and converts them to model coordinates through the inverted view
	 * transform. Edges the node could be inserted into are highlighted first; node overlays are
	 * highlighted only if skip was not returned among the insert candidates. Both the rounded
	 * model coordinates and the original screen coordinates are passed to the overlay
	 * highlighting.
	 */
	public void highlightEdgeInsertsAndVisualNodeOverlays(
			VisualNode skip, int x, int y) {
		Transform2D t = getViewTransform(null);
		try {
			t.invert();
		} catch(MathException me) {
		}
		double[] val = new double[] {
			x, y
		};
		if(t != null) {
			t.apply(val);
		}
		// Both lists are filled by highlightEdgeInserts; only inserts is read afterwards.
		ArrayList inserts = new ArrayList();
		ArrayList overlays = new ArrayList();
		interaction.highlightEdgeInserts(this, inserts, overlays, skip, null,
			(int)Math.round(val[0]), (int)Math.round(val[1]));
		if(!inserts.contains(skip)) {
			interaction.highlightNodeOverlays(this, skip, null, null, null, null,
				(int)Math.round(val[0]), (int)Math.round(val[1]), x, y);
		}
	}
	
	public void clearHighlights() {
		interaction.getInteractionHighlights().clear(this);
	}
	
	/**
	 * The copy is built against the given controller, which is also where the new view registers
	 * itself.
	 */
	public VisualGraphView deepCopy(GraphController graphcontroller) {
		 return new DefaultVisualGraphView(graphcontroller, this);
	}
	
	public VisualGraphView deepCopyWithoutNodesAndEdges(GraphController graphcontroller) {
		 return new DefaultVisualGraphView(graphcontroller, this, false);
	}

	/**
	 * Refreshes with update4Drag true, so the edges of this graph and of every subgraph are
	 * updated for the reassigned ports before repainting.
	 */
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
	 * Selection box access is not offered through this view; actAt and stopActionAt read the box
	 * from compositeView directly.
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
	 * Enables the bits on compositeView and then adjusts other modes. Edge creation saves mode 2
	 * and switches modes 2 and 1 off; zoom-to-rectangle saves modes 2 and 1, switches 2 off and 1
	 * on; auto-layout runs a layout, notifies and repaints at once. A mask holding several of
	 * these bits applies each adjustment in that order.
	 */
	public void enableMode(int mode) {
		compositeView.enableMode(mode);
		if((mode & VisualGraphView.MODE_MASK_EDGE_CREATION) != 0) {
			wasEditingEnabledForDrag = isModeEnabled(2);
			compositeView.disableMode(2);
			compositeView.disableMode(1);
		}
		if((mode & VisualGraphView.MODE_MASK_ZOOM_RECTANGLE) != 0) {
			wasEditingAllowed = isModeEnabled(2);
			compositeView.disableMode(2);
			wasSelectionAllowed = isModeEnabled(1);
			if(!wasSelectionAllowed) {
				compositeView.enableMode(1);
			}
		}
        if((mode & VisualGraphView.MODE_MASK_AUTOLAYOUT) != 0) {
        	performLayout();
        	fireLayout();
        	updateView(false);
        }			
	}

	/**
	 * Works out from the mask before the call which bits are really cleared, so disabling a mode
	 * that was not on changes nothing else. Clearing edge creation restores mode 2 only if zoom
	 * mode is off and mode 2 was on before, turns mode 1 on again and removes any edge indicator.
	 * Clearing zoom mode restores modes 2 and 1 unless edge creation is active.
	 */
	public void disableMode(int mode) {
		int oldmask = getModemask();
		compositeView.disableMode(mode);
		// With oldmask holding only the zoom bit, disabling the edge-creation mask gives zero
		// here, so nothing in this block runs.
		if((oldmask & mode & VisualGraphView.MODE_MASK_EDGE_CREATION) != 0) {
			if(!isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)
				&& wasEditingEnabledForDrag) {
				compositeView.enableMode(2);
			}
			compositeView.enableMode(1);
	        // Removes the indicator edge and both highlight rectangles, then clears the
	        // interaction highlights.
	        if(indicatorActive) {
	        	removeIndicator(indicatedVisualEdge.getComposite());
	        	removeIndicator(indicatedComposite);
	        	removeIndicator(indicatedCompositeSecond);
	        	indicatorActive = false;
	    		interaction.highlights.clear(this);	        	
	        }
		}		
		if((oldmask & mode & VisualGraphView.MODE_MASK_ZOOM_RECTANGLE) != 0) {
			if(wasEditingAllowed && !isModeEnabled(VisualGraphView.MODE_MASK_EDGE_CREATION)) {
				compositeView.enableMode(2);
			}
			if(!wasSelectionAllowed && !isModeEnabled(VisualGraphView.MODE_MASK_EDGE_CREATION)) {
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

    /**
     * @see CompositeView#getInfoValue
     */
    public Object getInfoValue() {
        return compositeView.getInfoValue();
    }

    /**
     * Overridden with this method throwing an {@link UnsupportedMethodException}.
     *
     * @see CompositeView#setInfoValue
     */
    public void setInfoValue(Object l) {
        throw new UnsupportedMethodException(
            "not supported for visual graph view");
    }

    /**
     * Overridden with this method throwing an {@link UnsupportedMethodException}.
     *
     * @see CompositeView#setInfoValue
     */
    public void setInfoValue(int hint, Object l) {
        throw new UnsupportedMethodException(
                "not supported for visual graph view");
    }

    /**
     * @see CompositeView#getInteractionConfiguration
     */
    public CompositeInteractionConfiguration getInteractionConfiguration() {
        return compositeView.getInteractionConfiguration();
    }

    /**
     * @see CompositeView#getInteractionHotspot
     */
    public int getInteractionHotspot() {
        return compositeView.getInteractionHotspot();
    }

    /**
     * @see CompositeView#setInteractionHotspot
     */
    public void setInteractionHotspot(int diag) {
        compositeView.setInteractionHotspot(diag);
    }

    /**
     * Overridden to throw an {@link UnsupportedMethodException}.
     */
    public void registerAdditionalInteractionHandler(CompositeInteractionHandler interactionHandler) {
        throw new UnsupportedMethodException(
                "registration of an additional interaction handler is not supported by a VisualGraphView");
    }

    /**
     * @see CompositeView#getCompleteHierarchy
     */
    public CompositeHierarchy getCompleteHierarchy(int hit) {
        return compositeView.getCompleteHierarchy(hit);
    }

    /**
     * @see CompositeView#getSelectionHierarchy
     */
    public CompositeHierarchy getSelectionHierarchy(int hit) {
        return compositeView.getSelectionHierarchy(hit);
    }

    /**
     * @see CompositeView#getViewValues
     */
    public double[] getViewValues() {
        return compositeView.getViewValues();
    }

    /**
     * @see CompositeView#setViewValues
     */
    public void setViewValues(double[] values) {
        compositeView.setViewValues(values);
    }

    /**
     * @see CompositeView#setViewportAndViewValues
     */
    public void setViewportAndViewValues(double[] viewport, double[] vv) {
        compositeView.setViewportAndViewValues(viewport, vv);
    }

    /**
     * @see CompositeView#addPrimitive
     */
    public void addPrimitive(Primitive prim) {
        compositeView.addPrimitive(prim);
    }

    /**
     * @see CompositeView#removePrimitive
     */
    public void removePrimitive(Primitive prim) {
        compositeView.removePrimitive(prim);
    }

    /**
     * @see CompositeView#getCompositeCount
     */
    public int getCompositeCount() {
        return compositeView.getCompositeCount();
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void addComposite(BaseComposite composite) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void removeComposite(BaseComposite composite) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void addComposites(List composites) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void removeComposites(List composites) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Returns the {@link BaseCompositeIterator} of the
     * {@link CompositeView} wrapped by this
     * <code>DefaultVisualGraphView</code>.
     */
    public BaseCompositeIterator getCompositeIterator() {
        return compositeView.getCompositeIterator();
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void setComposites(List composites) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void removeAllComposites() {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    public void addIndicator(BaseComposite composite) {
        compositeView.addIndicator(composite);
    }

    public void removeIndicator(BaseComposite composite) {
        compositeView.removeIndicator(composite);
    }

    public void addIndicators(List composites) {
        compositeView.addIndicators(composites);
    }

    public void removeIndicators(List composites) {
        compositeView.removeIndicators(composites);
    }

    public void removeAllIndicators() {
        compositeView.removeAllIndicators();
    }

    /**
     * Brings the {@link BaseComposite} to the "front" of this
     * <code>DefaultVisualGraphView</code>, or of the visual subgraph whose
     * {@link DefaultVisualSubgraphCompositeGroupProxy} contains it.
     *
     * @param composite
     *            The {@link BaseComposite} to be brought there.
     * @see CompositeView#toFront
     */

    public void toFront(BaseComposite composite) {
        // A composite held by the wrapped view or by this view is reordered in this graph; one
        // held by a subgraph group proxy is reordered in that subgraph's graph, and the subgraph
        // is rehashed. Any other container leaves the order unchanged. Rehashing pushes the new
        // order to the composites that are drawn.
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveToFront(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();
            VisualGraphViewUtil.moveToFront(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * Brings the {@link BaseComposite} to the "back" of this
     * <code>DefaultVisualGraphView</code>, or of the visual subgraph whose
     * {@link DefaultVisualSubgraphCompositeGroupProxy} contains it.
     *
     * @param composite
     *            The {@link BaseComposite} to be brought there.
     * @see CompositeView#toBack
     */
    public void toBack(BaseComposite composite) {
        // Same dispatch by container as toFront.
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveToBack(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();

            VisualGraphViewUtil.moveToBack(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * Moves the passed {@link BaseComposite} forward one position within the
     * list of composites.
     *
     * @param composite
     *            The {@link BaseComposite}.
     * @see CompositeView#moveForward
     */
    public void moveForward(BaseComposite composite) {
        // Same dispatch by container as toFront, moving by one position.
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveForward(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();
            VisualGraphViewUtil.moveForward(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * Moves the slot of the specified {@link BaseComposite} backward one
     * position within the list of composites.
     *
     * @param composite
     *            The {@link BaseComposite}.
     * @see CompositeView#moveBackward
     */
    public void moveBackward(BaseComposite composite) {
        // Same dispatch by container as toFront, moving back by one position.
        BaseCompositeContainer container =
            composite.getBaseCompositeContainer();
        if (container == compositeView || container == this) {
            VisualGraphViewUtil.moveBackward(this, composite);
            this.rehashComposites();
        }
        else if (container instanceof DefaultVisualSubgraphCompositeGroupProxy) {
            DefaultVisualSubgraphCompositeGroupProxy proxy =
                (DefaultVisualSubgraphCompositeGroupProxy) container;
            DefaultVisualSubgraph vsg =
                (DefaultVisualSubgraph) proxy.getVisualSubgraph();
            VisualGraphViewUtil.moveBackward(vsg.visualgraph, composite);
            vsg.rehashComposites();
        }
    }

    /**
     * @see CompositeView#addPressedKey
     */
    public boolean addPressedKey(KeyStroke key) {
        return compositeView.addPressedKey(key);
    }

    /**
     * @see CompositeView#removePressedKey
     */
    public boolean removePressedKey(KeyStroke key) {
        return compositeView.removePressedKey(key);
    }

    /**
     * @see CompositeView#isKeyPressed
     */
    public boolean isKeyPressed(KeyStroke key) {
        return compositeView.isKeyPressed(key);
    }

    /**
     * @see CompositeView#addKeyCommand
     */
    public void addKeyCommand(KeyStroke key, Command cmd) {
        compositeView.addKeyCommand(key, cmd);
    }

    /**
     * @see CompositeView#removeKeyCommand
     */
    public void removeKeyCommand(KeyStroke key) {
        compositeView.removeKeyCommand(key);
    }

    /**
     * @see CompositeView#clearPressedKeyCache
     */
    public void clearPressedKeyCache() {
        compositeView.clearPressedKeyCache();
    }

    /**
     * @see CompositeView#addDragComposite
     */
    public void addDragComposite(BaseComposite composite) {
        compositeView.addDragComposite(composite);
    }

    /**
     * @see CompositeView#removeDragComposite
     */
    public void removeDragComposite(BaseComposite composite) {
        compositeView.removeDragComposite(composite);
    }

    /**
     * @see CompositeView#dragStart
     */
    public void dragStart() {
        compositeView.dragStart();
    }

    /**
     * @see CompositeView#dragStop
     */
    public void dragStop() {
        compositeView.dragStop();
    }

    /**
     * @see CompositeView#dragAt
     */
    public void dragAt(InteractionInfo info) {
        compositeView.dragAt(info);
    }


    /**
     * Overriden so the state of the {@link LayoutController}, if there is one,
     * is recorded before the drop starts on the internal {@link CompositeView}.
     *
     * @see CompositeView#dropStart
     */
    public void dropStart() {
        if (layoutController != null) {
             dropLCStartInfo =
                 new InteractionLayoutControllerOperations.
                 DropStartInfo
                 (this,
                  layoutController,
                  !isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE));
        }
        compositeView.dropStart();
    }

    /**
     * Overriden so the layout contexts of the dropped {@link VisualNode}s are
     * assigned and, if a drop start was recorded, the layout is reapplied and
     * performed.
     *
     * @see CompositeView#dropStop
     */
    public void dropStop() {
        compositeView.dropStop();
        // Each node queued by postDropVisualNode gets its layout contexts assigned once. The queue
        // is emptied from the front, so nodes are handled in drop order.
        while (interaction.droppedVN.size() > 0)
        {
        	VisualNode vn = (VisualNode)interaction.droppedVN.remove(0);
        	VisualNodeUtil.assignLayoutContexts(vn, true, true);
        }

        // The controller state recorded at dropStart is reapplied only once; the recorded info is
        // cleared before the layout runs.
        if (layoutController != null && dropLCStartInfo != null) {
            dropLCStartInfo.reapply(layoutController);
            dropLCStartInfo=null;
            performLayout();
            fireLayout();
        }
    }

    /**
     * @see CompositeView#getAutoScrollingStartDelay
     */
    public int getAutoScrollingStartDelay() {
        return compositeView.getAutoScrollingStartDelay();
    }

    /**
     * @see CompositeView#setAutoScrollingStartDelay
     */
    public void setAutoScrollingStartDelay(int i) {
        compositeView.setAutoScrollingStartDelay(i);
    }

    /**
     * @see CompositeView#getAutoScrollingSpeed
     */
    public int getAutoScrollingSpeed() {
        return compositeView.getAutoScrollingSpeed();
    }

    /**
     * @see CompositeView#setAutoScrollingSpeed
     */
    public void setAutoScrollingSpeed(int i) {
        compositeView.setAutoScrollingSpeed(i);
    }

    /**
     * @see CompositeView#getCursorRegistry
     */
    public CursorRegistry getCursorRegistry() {
        return compositeView.getCursorRegistry();
    }

    /**
     * @see CompositeView#getEventmask
     */
    public int getEventmask() {
        return compositeView.getEventmask();
    }

    /**
     * @see CompositeView#areEventsEnabled
     */
    public boolean areEventsEnabled(int events) {
        return compositeView.areEventsEnabled(events);
    }

    /**
     * Overridden.
     *
     * @see CompositeView#enableEvents
     */
    public void enableEvents(int events) {
        compositeView.enableEvents(events);
    }

    /**
     * Overridden.
     *
     * @see CompositeView#disableEvents
     */
    public void disableEvents(int events) {
        compositeView.disableEvents(events);
    }

    /**
     * @see CompositeView#addCompositeViewListener
     */
    public void addCompositeViewListener(CompositeViewListener cvl) {
        compositeView.addCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#removeCompositeViewListener
     */
    public void removeCompositeViewListener(CompositeViewListener cvl) {
        compositeView.removeCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#addVetoableCompositeViewListener
     */
    public void addVetoableCompositeViewListener(VetoableCompositeViewListener cvl) {
        compositeView.addVetoableCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#removeVetoableCompositeViewListener
     */
    public void removeVetoableCompositeViewListener(VetoableCompositeViewListener cvl) {
        compositeView.removeVetoableCompositeViewListener(cvl);
    }

    /**
     * @see CompositeView#addEventMediatorListener
     */
    public void addEventMediatorListener(EventMediatorListener eml) {
        compositeView.addEventMediatorListener(eml);
    }

    /**
     * @see CompositeView#removeEventMediatorListener
     */
    public void removeEventMediatorListener(EventMediatorListener eml) {
        compositeView.removeEventMediatorListener(eml);
    }

    /**
     * @see CompositeView#addVetoableEventMediatorListener
     */
    public void addVetoableEventMediatorListener(VetoableEventMediatorListener veml) {
        compositeView.addVetoableEventMediatorListener(veml);
    }

    /**
     * @see CompositeView#removeVetoableEventMediatorListener
     */
    public void removeVetoableEventMediatorListener(VetoableEventMediatorListener veml) {
        compositeView.removeVetoableEventMediatorListener(veml);
    }

    /**
     * Overriden to throw an {@link UnsupportedMethodException}.
     */
    public void registerInteractionRegionCalculator(InteractionRegionCalculator calculator) {
        throw new UnsupportedMethodException("not supported by the VisualGraphView");
    }

    /**
     * @see CompositeView#updateView
     */
    public void updateView() {
        this.updateView(true);
    }

    /**
     * Updates the view. If <code>update4Drag</code> is <code>true</code>,
     * the edges of this graph and of all its subgraphs are updated first.
     *
     * @param update4Drag
     *            If <code>true</code> the edges are updated before the
     *            <code>CompositeView</code> is updated.
     */
    public void updateView(boolean update4Drag) {
        if (update4Drag) {
            updateEdgesInternal();
            this.visitSubgraphs(new VisualGraphVisitor() {
                public int getOrder() {
                    return 1;
                }

                public void visit(VisualSubgraph subgraph,
                        VisualGraph context, VisualGraph top, int depth) {
                    ((DefaultVisualGraph) context).updateEdges();
                }

            });
        }
        compositeView.updateView();
    }

    /**
     * Provides the view transform of the internal {@link CompositeView}.
     *
     * @return The view transform of the internal {@link CompositeView}.
     * @see CompositeView#getViewTransform
     */
    public Transform2D getViewTransform(Transform2D parentTransform) {
        return compositeView.getViewTransform(parentTransform);
    }

    /**
     * Draws the <code>DefaultVisualGraphView</code> with the passed
     * {@link Renderer} by calling {@link CompositeView#draw} on the internal
     * {@link CompositeView}, enclosed in an SVG group for an {@link SVGDevice}.
     *
     * @param renderer
     *            The {@link Renderer}.
     */
    public void draw(Renderer renderer, Device device, Transform2D transform) {
        if (device instanceof SVGDevice) {
            enterGraphGroup((SVGDevice) device);
        }
        compositeView.draw(renderer, device, transform);
        if (device instanceof SVGDevice) {
            leaveGraphGroup((SVGDevice) device);
        }
    }

    /**
     * Draws the <code>DefaultVisualGraphView</code> with the passed
     * {@link Renderer} by calling {@link CompositeView#draw} on the
     * internal {@link CompositeView}, enclosed in an SVG group for an
     * {@link SVGDevice}.
     *
     * @param renderer
     *            The {@link Renderer}.
     * @param events
     *            The drawing flags; if bit 0x1000 is set, the ports of the
     *            visual nodes of this graph and of its subgraphs are drawn too.
     */
    public void draw(final Renderer renderer, final Device device, final Transform2D transform, final int events) {
        if (device instanceof SVGDevice) {
            enterGraphGroup((SVGDevice) device);
        }
        compositeView.draw(renderer, device, transform, events);
        if ((events & 0x1000) != 0) {
            final Transform2D viewTransform = getViewTransform(transform);
            for (Iterator it = this.getVisualNodes(); it.hasNext();) {
                DefaultVisualNode vn = (DefaultVisualNode) it.next();
                ((DefaultAbstractCompositeProxy) vn.getComposite())
                        .drawPorts(renderer, device, viewTransform, vn
                                .getVisualPorts());
            }

            this.visitSubgraphs(new VisualGraphVisitor() {

                public int getOrder() {
                    return 1;
                }

                public void visit(VisualSubgraph subgraph, VisualGraph context,
                        VisualGraph top, int depth) {
                    // For nodes inside a subgraph, the subgraph's transform is combined with the
                    // view transform, so ports are drawn where the nested nodes appear.
                    Transform2D vsgTransform =
                        VisualOperations
                                .computeTransformFromVisualSubgraph(
                                        DefaultVisualGraphView.this, subgraph);
                    vsgTransform = Transform2D.combine(vsgTransform, viewTransform);
                    for (Iterator it = subgraph.getVisualNodes(); it.hasNext();) {
                        DefaultVisualNode vn =
                            (DefaultVisualNode) it.next();
                        DefaultAbstractCompositeProxy proxy =
                            (DefaultAbstractCompositeProxy) vn
                                .getComposite();
                        proxy.drawPorts(renderer, device, vsgTransform, vn
                                .getVisualPorts());
                    }
                }
            });
        }

        if (device instanceof SVGDevice) {
            leaveGraphGroup((SVGDevice) device);
        }
    }

    /**
     * Enters the "VisualGraph" SVG group and writes a "Graph" group holding
     * the custom attributes of the graph, if it has any.
     *
     * @param device
     *            an SVG device
     */
    private final void enterGraphGroup(SVGDevice device) {
        // The "Graph" group is closed again within this method, but "VisualGraph" stays open until
        // leaveGraphGroup, so everything the wrapped view draws lands inside it.
        device.enterGroup("VisualGraph", null);
        device.enterGroup("Graph", null);
        if (graph.getCustomAttributes() != null) {
            device.addCustomInfo("CustomAttributes", graph
                    .getCustomAttributes());
        }
        device.leaveGroup();
    }

    /**
     * Leaves the "VisualGraph" SVG group.
     */
    private final void leaveGraphGroup(SVGDevice device) {
        device.leaveGroup();
    }

    /**
     * @see CompositeView#setAttendPrintingHints
     */
    public void setAttendPrintingHints(boolean on) {
        compositeView.setAttendPrintingHints(on);
    }

    /**
     * @see CompositeView#getAttendPrintingHints
     */
    public boolean getAttendPrintingHints() {
        return compositeView.getAttendPrintingHints();
    }

    /**
     * @see CompositeView#isPrinting
     */
    public boolean isPrinting() {
        return compositeView.isPrinting();
    }

    /**
     * @see CompositeView#print
     */
    public void print(final Renderer renderer, final Device device, final Transform2D transform,
            BoundingBox bbox, int printingHints) {
        compositeView.print(renderer, device, transform, bbox, printingHints);
    }

    /**
     * @see CompositeView#internalFireCompositesAddedEvent
     */
    public void internalFireCompositesAddedEvent(List composites) {
        compositeView.internalFireCompositesAddedEvent(composites);
    }

    /**
     * @see CompositeView#internalFireCompositesRemovedEvent
     */
    public void internalFireCompositesRemovedEvent(List composites) {
        compositeView.internalFireCompositesRemovedEvent(composites);
    }

    /**
     * @see CompositeView#internalFireSelectionChangeEvent
     */
    public void internalFireSelectionChangeEvent(List composites) {
        compositeView.internalFireSelectionChangeEvent(composites);
    }

    /**
     * Returns the viewport coordinates corresponding to the passed model
     * coordinates.
     *
     * @param mx
     *            The x coordinate within the model's coordinates system.
     * @param my
     *            The y coordinate within the model's coordinates system.
     * @return The coordinates within the viewport corresponding to the passed
     *         model coordinates (mx, my).
     * @see CompositeView#getViewportCoordinates
     */
    public double[] getViewportCoordinates(double mx, double my) {
        return compositeView.getViewportCoordinates(mx, my);
    }

    /**
     * @see CompositeView#addObserver
     */
    public void addObserver(Observer observer) {
        compositeView.addObserver(observer);
    }

    /**
     * @see CompositeView#deleteObserver
     */
    public void deleteObserver(Observer observer) {
        compositeView.deleteObserver(observer);
    }

    /**
     * @see CompositeView#getObservers
     */
    public Collection getObservers() {
        return compositeView.getObservers();
    }

    /**
     * @see CompositeView#notifyObservers
     */
    public void notifyObservers() {
        compositeView.notifyObservers();
    }

    /**
     * @see CompositeView#notifyObservers
     */
    public void notifyObservers(Object arg) {
        compositeView.notifyObservers(arg);
    }

    /**
     * @see CompositeView#setChanged
     */
    public void setChanged() {
        compositeView.setChanged();
    }

    /**
     * @see CompositeView#clearChanged
     */
    public void clearChanged() {
        compositeView.clearChanged();
    }

    /**
     * @see CompositeView#deleteObservers
     */
    public void deleteObservers() {
        compositeView.deleteObservers();
    }

    /**
     * @see CompositeView#isActing
     */
    public boolean isActing() {
        // The null check covers calls made before the constructor has assigned compositeView.
        return (compositeView != null) ? compositeView.isActing() : false;
    }

    /**
     * Zoom mode takes precedence and returns 2. While a copy-on-move is in progress, 100 is
     * returned only if a cursor is registered under the copy-on-move key; in all other cases the
     * wrapped view decides.
     */
    public int getCursorID(final InteractionInfo dd) {
        if (isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)) {
            return 2;
        }
        if (copyInProgress) {
            CursorRegistry reg = compositeView.getCursorRegistry();
            if (reg.get(VisualGraphView.CURSOR_KEY_COPY_ON_MOVE) != null) {
                return 100;
            }
            else {
                return compositeView.getCursorID(dd);
            }
        }
        else {
            return compositeView.getCursorID(dd);
        }
    }

    /**
     * @see CompositeView#getSelectionBoundingBox
     */
    public Boundary getSelectionBoundingBox() {
        return compositeView.getSelectionBoundingBox();
    }

    /**
     * @see CompositeView#hasSelection
     */
    public boolean hasSelection() {
        return compositeView.hasSelection();
    }

    /**
     * @see CompositeView#hasMultiSelection
     */
    public boolean hasMultiSelection() {
        return compositeView.hasMultiSelection();
    }

    /**
     * @see CompositeView#getSelection
     */
    public List getSelection() {
        return compositeView.getSelection();
    }

    /**
     * @see CompositeView#setSelection
     */
    public void setSelection(List selectedComposites) {
        compositeView.setSelection(selectedComposites);
    }

    /**
     * @see CompositeView#hasSubSelection
     */
    public boolean hasSubSelection() {
        return compositeView.hasSubSelection();
    }

    /**
     * @see CompositeView#dismissFromInteractionCycle
     */
    public void dismissFromInteractionCycle(BaseInteractable ia) {
        compositeView.dismissFromInteractionCycle(ia);
    }

    /**
     * @see CompositeView#getInteractionProviders
     */
    public List getInteractionProviders() {
        return compositeView.getInteractionProviders();
    }

    /**
     * @see CompositeView#getCurrentInteractionItemFor
     */
    public InteractionItem getCurrentInteractionItemFor(BaseInteractable ia) {
        return compositeView.getCurrentInteractionItemFor(ia);
    }

    /**
     * @see CompositeView#descriptorChanged
     */
    public void descriptorChanged(BaseInteractable provider,
            InteractionDescriptor iDescr, InteractionItem oldItem) {
        compositeView.descriptorChanged(provider, iDescr, oldItem);
    }

    /**
     * @see CompositeView#select
     */
    public void select(BaseInteractable provider, boolean addToSelection) {
        compositeView.select(provider, addToSelection);
    }

    /**
     * @see CompositeView#selectAll
     */
    public void selectAll() {
        compositeView.selectAll();
    }

    /**
     * @see CompositeView#unselect
     */
    public void unselect(BaseInteractable provider, boolean addToSelection) {
        compositeView.unselect(provider, addToSelection);
    }

    /**
     * @see CompositeView#unselect
     */
    public void unselect(List providers) {
        compositeView.unselect(providers);
    }

    /**
     * @see CompositeView#unselectAll
     */
    public void unselectAll() {
        compositeView.unselectAll();
    }

    /**
     * @see CompositeView#selectSubsequent
     */
    public void selectSubsequent(InteractionProvider ip) {
        compositeView.selectSubsequent(ip);
    }

    /**
     * @see CompositeView#unselectSubsequent
     */
    public void unselectSubsequent(InteractionProvider ip) {
        compositeView.unselectSubsequent(ip);
    }


    /**
	 * Hits nothing while mode 2048 is enabled or the zoom-to-rectangle
	 * modifiers are pressed.
	 *
	 * @see CompositeView#hitsAt
	 */
	public int hitsAt(final InteractionInfo dd) {

		int hits = 0;
		final int modifiers = CompositeViewOperations.getModifierMask(compositeView);
		if (!isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)
				&& !ModifierConfig.matches(
						ModifierConfig.ZOOM_TO_RECTANGLE, modifiers)) {
			hits = compositeView.hitsAt(dd);
		}
		return hits;
	}

    /**
     * Selects nothing while mode 2048 is enabled or the zoom-to-rectangle
     * modifiers are pressed.
     *
     * @see CompositeView#selectAt
     */
	public int selectAt(final InteractionInfo dd) {

        int nOldSelection = 0;

		final int modifiers = CompositeViewOperations.getModifierMask(compositeView);
		if (!isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)
				&& !ModifierConfig.matches(
						ModifierConfig.ZOOM_TO_RECTANGLE, modifiers)) {
			nOldSelection = compositeView.selectAt(dd);

		}

        return nOldSelection;
	}

    /**
     * @see CompositeView#selectContaining
     */
    public int selectContaining(InteractionInfo pp, Boundary selectionBox) {
        return compositeView.selectContaining(pp, selectionBox);
    }

    /**
     * @see CompositeView#mouseDownAt
     */
    public int mouseDownAt(InteractionInfo dd) {
        return compositeView.mouseDownAt(dd);
    }

    /**
     * @see CompositeView#mouseUpAt
     */
    public int mouseUpAt(InteractionInfo dd) {
        return compositeView.mouseUpAt(dd);
    }

    /**
     * @see CompositeView#mouseMoveAt
     */
    public int mouseMoveAt(InteractionInfo dd) {
        return compositeView.mouseMoveAt(dd);
    }

    /**
     * Passes the click on to the internal {@link CompositeView}, journaling
     * the composites of the selection hierarchy before and after.
     *
     * @see CompositeView#mouseClickAt
     */
    public int mouseClickAt(InteractionInfo dd) {
        try {
            journalPreAction(CompositeHierarchyUtilities
                    .buildCollectionFromHierarchy(compositeView
                            .getSelectionHierarchy(1)));
            return compositeView.mouseClickAt(dd);
        }
        finally
        {
            journalPostAction(CompositeHierarchyUtilities
                    .buildCollectionFromHierarchy(compositeView
                            .getSelectionHierarchy(1)));
        }
    }

    /**
     * Returns the last {@link VisualNodeComposite} in the list, not looking
     * at the first element.
     *
     * @param composites
     * @return the composite found, or <code>null</code> if there is none
     */
    private VisualNodeComposite findLastVisualNodeComposite(final List composites)
    {
    	for(int i = composites.size()-1; i > 0; i--)
    	{
    		if(composites.get(i) instanceof VisualNodeComposite)
    		{
    			return (VisualNodeComposite)composites.get(i);
    		}
    	}
    	return null;
    }

	/**
	 * @see com.fensanix.composite.CompositeView#actAt(InteractionInfo)
	 */
	public int actAt(InteractionInfo info) {
		// actionInProgress stays true until stopActionAt, which keeps CViewMediatorListener from
		// relayouting on every intermediate move of the drag.
		actionInProgress = true;
		if (actionLog != null) actionLog.addActAt(this, info);
		
		final int mask=info.getKeymask();
		
		// Zoom mode follows the modifiers. Pressing the zoom-to-rectangle modifiers while a
		// selection box exists enables it and clears mode 8; zoom mode without a box ends it; zoom
		// mode with mode 8 still set clears mode 8.
		if((ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, mask)) 
				&& !(this.isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE))
				&& compositeView.internalGetSelectionBox() != null) {
			enableMode(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE);
			disableMode(8);
		} else if(this.isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE) 
				&& compositeView.internalGetSelectionBox() == null) {
			disableMode(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE);
		} else if(this.isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE) 
				&& this.isModeEnabled(8)) {
			disableMode(8);
		}
		
		// The wrapped view performs the actual drag step; its return code selects the layout work
		// done at the end of this method.
		int ret = compositeView.actAt(info);
		
		
		// if we're in connecting mode, draw a temporary edge that is indicative
		if (compositeView.isModeEnabled(VisualGraphView.MODE_MASK_EDGE_CREATION)) {
			// No source node was picked in startActionAt, so any indicator left from an earlier
			// step is removed.
			if (this.hierarchyPath == null || this.hierarchyPath.isEmpty()) {
				if (this.indicatorActive) {
					indicatorActive = false;
					removeIndicator(this.indicatedVisualEdge.getComposite());
					removeIndicator(this.indicatedComposite);
					removeIndicator(this.indicatedCompositeSecond);
				}
			} else {
				// get location
				VisualNodeComposite vnc = findLastVisualNodeComposite(this.hierarchyPath.getCompositeList());
				
				if (vnc != null) {
					// The indicators are rebuilt on every act step, so the ones from the previous
					// step are removed first.
					if (this.indicatorActive) {
						removeIndicator(this.indicatedVisualEdge.getComposite());
						removeIndicator(this.indicatedComposite);
						removeIndicator(this.indicatedCompositeSecond);
						// update active indication stuff
						this.indicatorActive = false;
					}
					VisualNode startNode = vnc.getVisualNode();
					Coordinate location = info.getLocation();
					int[] coords_ = location.components;
					Coordinate sLocation = info.getLocationStart();
					int[] scoords = sLocation.components;
					// Both the current and the start location are converted to model coordinates.
					// If the transform cannot be inverted, the exception is swallowed and they
					// stay in screen coordinates.
					double[] coords = new double[] { coords_[0], coords_[1] };
					double[] scoords_ = new double[] { scoords[0],
							scoords[1] };
					
					// get scale
					Transform2D scale = this.getViewTransform(new Transform2D());
					try {
						scale.invert();
						scale.apply(coords);
						scale.apply(scoords_);
					} catch (MathException e1) {}
					
					Composite c = startNode.getComposite();
					// get composite at actpoint, check if it's a visual node & return it
					Transform2D compHTransform = hierarchyPath.buildTransform(3);
					Boundary boundo = c.getBoundingBox();
					CompositeBBoxOperations.transform(compHTransform, boundo);
					// get destination hierarchy path
					CompositeHierarchyPath destHierarchyPath = CompositeHierarchyUtilities
							.findZOrderedBaseCompositeHierarchyAt(compositeView, coords_[0], coords_[1], false, new Class[] {
													VisualNodeComposite.class,
													VisualSubgraphComposite.class});
					
					
					// Highlights ports near the start point and near the current point, each
					// within the snap distance; destPorts[1] is the port found near the current
					// point. indicatedVisualEdge is passed for the snap distance and is null until
					// the first indicator edge is built.
					final VisualPort[] destPorts = interaction.highlightPorts(
							new int[] { (int) Math.round(scoords_[0]),
									(int) Math.round(coords[0]) }, 
							new int[] { (int) Math.round(scoords_[1]),
									(int) Math.round(coords[1]) },
							new int[] { VisualGraphOperations.findSnapToPortDistance(
									this.indicatedVisualEdge, this),
									VisualGraphOperations.findSnapToPortDistance(
											this.indicatedVisualEdge, this) });
					
					// if any of the containers is a group that is not folded, stop here!
					if (destHierarchyPath != null) {
						final BaseCompositeContainer[] containers = destHierarchyPath.getBaseCompositeContainerArray();
						for (int i = 0; i < containers.length; i++) {
							if (containers[i] instanceof CompositeGroup) {
								int foldState = ((CompositeGroup) containers[i]).getFoldState();
								if (foldState != 2) {
									destHierarchyPath = null;
									break;
								}
							}
						}
					}

					// boundb, the destination rectangle, stays null unless a destination node
					// passes every check below. A snapped destination port wins over the composite
					// found under the pointer, and its node's hierarchy becomes the destination
					// path.
					Boundary boundb = null;
					
					// if we found a VNC at the destination, draw a green highlighting rect
					if (destPorts != null && destPorts.length > 1 && destPorts[1] != null) {
						vnc = (VisualNodeComposite) destPorts[1].getVisualNode().getComposite();
						destHierarchyPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(vnc);
					} else if(destHierarchyPath != null && !destHierarchyPath.isEmpty()) {
						vnc = findLastVisualNodeComposite(destHierarchyPath.getCompositeList());
					}

					// The second highlight is prepared only if the destination node has ports, the
					// edge creation controller (when set) agrees, and destNode passes the
					// attach-source rule check; otherwise the previous second highlight is
					// removed.
					if(vnc != null) {
						final VisualNode destNode = vnc.getVisualNode();
						final Composite  sc = destNode.getComposite();
						if (destNode.getVisualPorts().size() > 0) {
							if (edgeCreationController == null || edgeCreationController
									.preVisualEdgeCreate(this, startNode, destNode)) {
								if (RuleChecks.checkNodeRuleForAttachSource(
									ruleConfiguration, this, destNode)) {
								
									// Falls back to the source path when there is no destination
									// path.
									Transform2D boundingTransform = (destHierarchyPath != null ? destHierarchyPath : hierarchyPath).buildTransform(3);
									boundb = sc.getBoundingBox();
									CompositeBBoxOperations.transform(boundingTransform, boundb);
								} else {
									this.removeIndicator(this.indicatedCompositeSecond);
								}
							} else {
								this.removeIndicator(this.indicatedCompositeSecond);
							}
						} else {
							this.removeIndicator(this.indicatedCompositeSecond);
						}
					} else {
						this.removeIndicator(this.indicatedCompositeSecond);
					}
					
					// get a new VisualEdge for indication purposes
					if (!this.indicatorActive) {
						// get a new VE
						this.indicatedVisualEdge = GraphViewFactory.newInstance()
								.newVisualEdge(null, null, null);
						// disable events
						this.indicatedVisualEdge.getComposite()
								.disableAttributableEvents();
						// set the geometry
						InteractionComposites.applyDefaultEdgeGeometry(this, indicatedVisualEdge);
						// set the style
						final PrimitiveIterator it = indicatedVisualEdge.getComposite().getSign()
								.getPrimitiveIterator();
						// The sign's primitives have their attribute events turned off before the
						// default style is applied and on again after it; the composite's own
						// events, turned off before the geometry, come back on once both are
						// applied.
						while (it.hasNext()) {
							it.next().disableAttributableEvents();
						}
						InteractionComposites.applyDefaultEdgeStyle(this, indicatedVisualEdge);
						final PrimitiveIterator it2 = indicatedVisualEdge
								.getComposite().getSign()
								.getPrimitiveIterator();
						while (it2.hasNext()) {
							((Primitive)it2.next()).enableAttributableEvents();
						}
						this.indicatedVisualEdge.getComposite()
								.enableAttributableEvents();

						// set the coordinates of the new edge
						CompositeLine ivEdgeComp = indicatedVisualEdge.getComposite();
						// indicatorActive is false on every path that reaches this block, so the
						// indicator edge is built anew on each act step. Its end points are the
						// model-space start and current locations, rounded to whole units.
						int xs = (int) Math.round(scoords_[0]);
						int ys = (int) Math.round(scoords_[1]);
						int xe = (int) Math.round(coords[0]);
						int ye = (int) Math.round(coords[1]);
						// Type 1 gets a straight two-point line; types 0, 2 and 3 get an
						// orthogonal four-point route that bends halfway along the longer axis.
						// For start (0, 0) and end (100, 40) the horizontal span wins, giving (0,
						// 0), (50, 0), (50, 40), (100, 40); the halving is integer division, so a
						// span of 101 bends at 50. Other types get no coordinates here.
						switch (ivEdgeComp.getType()) {
						case 1:
							ivEdgeComp
									.setCoordinates(new Coordinate[] {
											new Coordinate(xs, ys),
											new Coordinate(xe, ye) });
							break;
						case 0:
						case 2:
						case 3: {
							if (Math.abs(xe - xs) > Math.abs(ye - ys)) {
								ivEdgeComp
										.setCoordinates(new Coordinate[] {
													new Coordinate(xs, ys),
													new Coordinate(
															xs
																	+ (xe - xs)
																	/ 2, ys),
													new Coordinate(
															xs
																	+ (xe - xs)
																	/ 2, ye),
													new Coordinate(xe, ye) });
							} else {
								ivEdgeComp.setCoordinates(new Coordinate[] {
										new Coordinate(xs, ys),
										new Coordinate(xs, ys
												+ (ye - ys) / 2),
										new Coordinate(xe, ys
												+ (ye - ys) / 2),
										new Coordinate(xe, ye) });
							}
							break;
						}
						}
						// make sure that we have visible edges at highly scaled views
						ivEdgeComp.adjustGeometry(getViewTransform(null), 
								new ScaleValues(getScaleX(), getScaleY()));

						// set composite
						indicatedComposite = InteractionComposites.getIndicator("ConnectHighlight", 
								"ConnectHighlight", 400, 
								400);
						// The first highlight is laid out over the source node's box computed
						// above.
						indicatedComposite.layout(boundo.left, boundo.top,
								boundo.right, boundo.bottom);
						addIndicator(this.indicatedVisualEdge.getComposite());
						addIndicator(this.indicatedComposite);

						VisualNode sn = null;
						VisualNode dn = null;
						
						if (this.hierarchyPath.getLastPathComposite() != null &&
								(this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite || 
										this.hierarchyPath.getLastPathComposite() instanceof VisualSubgraphComposite)
										) {
							sn = this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite ?
									((VisualNodeComposite) this.hierarchyPath.getLastPathComposite()).getVisualNode(): 
									((VisualSubgraphComposite) this.hierarchyPath.getLastPathComposite()).getVisualSubgraph();
						}
						
						if (destHierarchyPath != null) {
							if (destHierarchyPath.getLastPathComposite() != null &&
									(
									destHierarchyPath.getLastPathComposite() instanceof VisualNodeComposite || 
									destHierarchyPath.getLastPathComposite() instanceof VisualSubgraphComposite
									)) {
								dn = destHierarchyPath.getLastPathComposite() instanceof VisualNodeComposite ?
									((VisualNodeComposite) destHierarchyPath.getLastPathComposite()).getVisualNode(): 
									((VisualSubgraphComposite) destHierarchyPath.getLastPathComposite()).getVisualSubgraph();
							}
						}
						
						// The second highlight needs both a computed destination box and at least
						// one input port on dn, the node or subgraph behind the last composite of
						// the destination path.
						if (boundb != null 
								&& VisualNodeUtil.getInputPorts(dn) > 0) {
							indicatedCompositeSecond = InteractionComposites.getIndicator("ConnectHighlight", 
									"ConnectHighlight", 400, 
									400);
							indicatedCompositeSecond.layout(boundb.left, boundb.top,
									boundb.right, boundb.bottom);
							this.addIndicator(this.indicatedCompositeSecond);
						}
						
						// update active indication stuff
						this.indicatorActive = true;
					}
				}
			}
		}
		
		// Return codes 2 to 6 from the wrapped view trigger a dynamic layout with composite
		// changes kept out of the journal, unless a drop is in progress. Codes 4 to 6 also run the
		// edge layout when the interaction start info asked for automatic edge layout.
		switch(ret) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
	            if (!compositeChangesIgnored&&layoutController!=null) {
	                journalPreIgnoreCompositeChanges();
	                layoutController.applyDynamic();
	            	if (this.interactionLCStartInfo != null &&
	            			interactionLCStartInfo.automaticEdgeLayout &&
	            			(ret == 4
	            			|| ret == 5
	            			|| ret == 6)) {
	            		layoutController.applyEdgeLayout();
	            	}
	                journalPostIgnoreCompositeChanges();
	            }
				break;
			default:
				;
		}
		return ret;
	}
	
	/**
	 * @see com.fensanix.composite.CompositeView#preAction(InteractionInfo)
	 */
	public void preAction(InteractionInfo info) {
		// Starts an interaction: resets the stop result, lets the wrapped view prepare, suspends
		// journaling of layout changes until postAction, checkpoints the journal for a possible
		// rollback and opens a journal action with the current selection.
		lastStopActionAtID = 0;
		compositeView.preAction(info);
	    journalPreIgnoreLayoutChanges();
	    internalCheckpointRollbackState();
	    
	    final Collection selection = CompositeHierarchyUtilities.buildCollectionFromHierarchy(
	    		compositeView.getSelectionHierarchy(1));
	    
	    journalPreAction(selection);
	}

	/**
	 * @see com.fensanix.composite.CompositeView#startActionAt(InteractionInfo)
	 */
	public void startActionAt(InteractionInfo info) {
		
		final int keymask = info.getKeymask();
	    
		if (actionLog != null) actionLog.addStartActionAt(this, info);
		// Copy-on-move modifiers with mode 2 enabled call cutSelection, which adds copies of the
		// selection, selects them instead of the originals and enters copy-on-move mode before the
		// wrapped view starts the drag.
		if (!ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask) 
				&& !isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)) {
			final int mask=info.getKeymask();
			//	cut on move
			if(ModifierConfig.matches(ModifierConfig.COPY_ON_MOVE, mask)
					&& (compositeView.getModemask()&2)>0) {
				cutSelection();
			}
		}
		if (ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask)) {
			enableMode(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE);
		}
		
		// The controller state is captured before the drag begins, so postAction can reapply it.
		if (layoutController != null) {
			interactionLCStartInfo =
					new InteractionLayoutControllerOperations.InteractionStartInfo(
							this, layoutController,
							!isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE));
		}
		
		// automaticLayoutDisabled stays true until postAction resets it.
		this.automaticLayoutDisabled = true;

		compositeView.startActionAt(info);
		
        // With composite fixing on during a copy-move, the drag uses the copy drag representation
        // key and the copy highlight key.
        if (isFixingCompositesOnInteraction() && isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE)) {
			internalSetDragRepresentationKey(dragRepresentationKey());
			internalSetHighlightKey(VisualGraphView.HIGHLIGHT_KEY_COPY);
		}
    	// If the action is not allowed, the copies added by cutSelection are removed again.
    	if (isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE) && !info.isActionAllowed()) {
    		removeCopiedItems();
    	}
    	
    	if (ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask)) {
    		disableMode(8);
    	}
    	
    	// Edge creation starts only without zoom modifiers. Mode 1 is switched off for the drag,
    	// the start point is converted to model coordinates, and the nearest port within snap
    	// distance decides the source. hierarchyPath stays null if no port is found or its node
    	// fails the attach-source rule, and actAt then draws no indicator.
    	if (this.isModeEnabled(VisualGraphView.MODE_MASK_EDGE_CREATION) &&
    			!ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask)) {
    		disableMode(1);
    		
    		final Coordinate location = info.getLocation();
			final int coordinates[] = location.components;
			double[] coords = new double[] {coordinates[0], coordinates[1]};
			
			// get scale
			Transform2D scale = this.getViewTransform(new Transform2D());
			try {
				scale.invert();
				scale.apply(coords);
			} catch (MathException e1) {}
			
			// get the composite at coordinates--if not found, return null
			this.hierarchyPath = null;
			VisualPort[] srcPorts = interaction.highlightPorts(
					new int[] { (int) Math.round(coords[0]) }, 
					new int[] { (int) Math.round(coords[1]) },
					new int[] { VisualGraphOperations.findSnapToPortDistance(
							null, this) });
			if (srcPorts != null && srcPorts.length > 0 && srcPorts[0] != null) {
				final VisualNode vn = srcPorts[0].getVisualNode();
				if (vn != null && RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration, 
						this, vn)) {
					this.hierarchyPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(vn.getComposite());
				}
			}
    	}
	}
	
	public int stopActionAt(InteractionInfo info) {
		if (actionLog != null) actionLog.addStopActionAt(this, info);
		
		// The selection box and the selection are read before the wrapped view ends the action, so
		// the zoom below uses the box as dragged and the selection can be put back afterwards.
		final Boundary selection = compositeView.internalGetSelectionBox();
		
		final List selectedObjects=compositeView.getSelection();

		lastStopActionAtID = 0;
		
		lastStopActionAtID=compositeView.stopActionAt(info);
		
		// Ends the window opened in actAt.
		actionInProgress = false;
		// A copy-move ends by selecting the copies inside copied subgraphs and clearing the copy
		// state.
		if (this.isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE) &&
				!this.isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)) {
			reselectCopiedItems(info);
		}
		if(this.isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)) {
	        // Results 0 and 1 with a box zoom so the box fills the visible region. With a visible
	        // region of 800 x 600, a box of 200 x 100 and a current scale of 1.5, sx = 4 and sy =
	        // 6, the smaller 4 is used and the new scale is 6.0. Each axis is clamped to 0.01 to
	        // 10, so a current scale of 3 would give 12 and be cut to 10. The viewport is then
	        // centred on the box.
	        if ((lastStopActionAtID == 1 || lastStopActionAtID == 0) && selection!=null) {
				selection.normalize();
				// get rectangle of visible part
				final Boundary vr = VisualOperations.computeVisibleRegion(this);
				final double sx=(double)vr.getWidth()/selection.getWidth();
				final double sy=(double)vr.getHeight()/selection.getHeight();	
				double scale=Math.min(sx,sy);
				final double scaleX = scale * getScaleX();
				final double scaleY = scale * getScaleY();
				final double scaleX1 = Math.min(10.0, scaleX);
				final double scaleY1 = Math.min(10.0, scaleY);
				final double scaleX2 = Math.max(0.01, scaleX1);
				final double scaleY2 = Math.max(0.01, scaleY1);
				setScaleX(scaleX2);
				setScaleY(scaleY2);
		
				VisualOperations.translateViewportAroundCenter(this,
						selection.getCenterX(), selection.getCenterY());
				
				
			}
			// Restores the selection from before the stop, so a zoom drag does not change what is
			// selected.
			compositeView.setSelection(selectedObjects);

	        
		} else 
			
		if (this.isModeEnabled(VisualGraphView.MODE_MASK_EDGE_CREATION)) {
			// get location
			final Coordinate location = info.getLocation();
			final int [] coords_ = location.components;

			// remove the indicator
			if (this.indicatorActive) {
				this.removeIndicator(this.indicatedVisualEdge.getComposite());
				this.removeIndicator(this.indicatedComposite);
				this.removeIndicator(this.indicatedCompositeSecond);
				
				// update active indication stuff
				this.indicatorActive = false;
			}
			
			// The edge is completed only if startActionAt picked a node or a subgraph as source.
			if (this.hierarchyPath != null && !this.hierarchyPath.isEmpty() &&
					(this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite ||
							this.hierarchyPath.getLastPathComposite() instanceof VisualSubgraphComposite)) {
			
				// get composite at cursor location
				CompositeHierarchyPath destHierarchyPath = null;
				
				// Look into anchor
				final VisualPort destPorts[] = interaction.highlightPorts(indicatedVisualEdge.getComposite(),
						VisualGraphOperations.findSnapToPortDistance(indicatedVisualEdge, this));
				// Unlike actAt, the destination comes only from a port snapped near the indicator
				// edge's geometry, not from the composite under the pointer.
				if (destPorts != null && destPorts.length > 1 && destPorts[1] != null) {
					destHierarchyPath = 
						CompositeHierarchyUtilities.getCompositeHierarchyFor(destPorts[1].getVisualNode().getComposite());
				}
				
				// A destination inside any group whose fold state is not 2 is discarded.
				if (destHierarchyPath != null) {
					final BaseCompositeContainer[] containers = destHierarchyPath
							.getBaseCompositeContainerArray();
					for (int i = 0; i < containers.length; i++) {
						if (containers[i] instanceof CompositeGroup) {
							int foldState = ((CompositeGroup) containers[i])
									.getFoldState();
							if (foldState != 2) {
								destHierarchyPath = null;
								break;
							}
						}
					}
				}

				// deal appropriately with the edge and context menu and all that
				if (destHierarchyPath != null && !destHierarchyPath.isEmpty()) {
					//retrieve src and dest node
					VisualNode srcVisualNode = null;
					VisualNode tgtVisualNode = null;
					if (this.hierarchyPath.getLastPathComposite() != null) {
						srcVisualNode = this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite?
								((VisualNodeComposite) this.hierarchyPath.getLastPathComposite()).getVisualNode():
								((VisualSubgraphComposite) this.hierarchyPath.getLastPathComposite()).getVisualSubgraph();
					}
					if (destHierarchyPath.getLastPathComposite() != null) {
						tgtVisualNode = destHierarchyPath.getLastPathComposite() instanceof VisualNodeComposite?
								((VisualNodeComposite) destHierarchyPath.getLastPathComposite()).getVisualNode():
								((VisualSubgraphComposite) destHierarchyPath.getLastPathComposite()).getVisualSubgraph();
					}
					
					// create an edge
					VisualEdge vedge = null;
					
					// The edge is created when the source has an output port and the target an
					// input port. The layout controller test comes last in the condition, so the
					// edge is still created without a controller and only the layout step is
					// skipped.
					if (VisualNodeUtil.getOutputPorts(srcVisualNode) > 0 && 
							VisualNodeUtil.getInputPorts(tgtVisualNode) > 0 && 
							(vedge = DefaultVisualGraphOperations.createVisualEdgeBetweenNodes(this, srcVisualNode, tgtVisualNode, 
									destPorts[0], destPorts[1], defaultEdgeStyle, defaultEdgeGeometry)) != null &&
							// "kick" the layouter to make a first try!
							layoutController != null) {
						// For an edge placed in this view, the dynamic layout runs with dynamic
						// edge layout forced on and attribute events off, and both are restored
						// afterwards; if the controller's edge layout context is "none", the edge
						// only gets initial coordinates. An edge placed in a subgraph uses the
						// subgraph's edge layout context instead, where a null context counts as
						// not "none".
						boolean bb= vedge.getParentContainer() == this;
						if (bb) {
							if(!layoutController.getEdgeLayoutContext().equalsIgnoreCase("none")) {
								final boolean enabled=layoutController.areAttributableEventsEnabled();
								layoutController.disableAttributableEvents();
								try {
									final boolean enableDynamicEdgeLayout=layoutController.isDynamicEdgeLayoutEnabled();
									layoutController.enableDynamicEdgeLayout(true);
									layoutController.applyDynamic();
									layoutController.enableDynamicEdgeLayout(enableDynamicEdgeLayout);
								} finally {
									if(enabled) {
										layoutController.enableAttributableEvents();
									}
								}
							} else {
                                VisualEdgeUtil.setInitialCoordinates(vedge);
                            }
						} else {
							final VisualSubgraph subgraph = (VisualSubgraph) vedge.getParentContainer();
							if(subgraph!=null && (subgraph.getEdgeLayoutContext()==null || 
								(!subgraph.getEdgeLayoutContext().equalsIgnoreCase("none")))) {
								final boolean enabled=layoutController.areAttributableEventsEnabled();
								layoutController.disableAttributableEvents();
								try {
									final boolean enableDynamicEdgeLayout=layoutController.isDynamicEdgeLayoutEnabled();
									layoutController.enableDynamicEdgeLayout(true);
									layoutController.applyDynamic();
									layoutController.enableDynamicEdgeLayout(enableDynamicEdgeLayout);
								} finally {
									if(enabled) {
										layoutController.enableAttributableEvents();
									}
								}
							} else {
                                VisualEdgeUtil.setInitialCoordinates(vedge);
                            }
						}
					}
					
					// Mode 1 is enabled just long enough to select the new edge when
					// isSelectPastedElements is on, and it is disabled again even if the selection
					// throws.
					enableMode(1);
					try {
						// if enabled...
						if (vedge != null && isSelectPastedElements()) vedge.getBaseComposite().setSelected(true);
					} finally {
						disableMode(1);
					}
				}
				this.hierarchyPath = null;
			}
		}
		// The interaction handler cleans up with the stop result, which is also returned.
		interaction.cleanup(lastStopActionAtID);
		
		return lastStopActionAtID;
	}
	
	/**
	 * @see com.fensanix.composite.CompositeView#postAction(InteractionInfo)
	 */
	public int postAction(InteractionInfo info) {
		// Finishes the interaction in a fixed order: the wrapped view first, then the edge reset,
		// resuming layout journaling paused in preAction, reapplying the controller state and
		// re-enabling automatic layout. A stop result other than 0 and 1 then runs a layout,
		// journalled as a layout step when a dynamic layout is enabled.
		final int ret = compositeView.postAction(info);
		InteractionUtil.resetAllVisualEdges(this);
		journalPostIgnoreLayoutChanges();
		
		if (this.layoutController != null && this.interactionLCStartInfo != null) {
			interactionLCStartInfo.reapply(this.layoutController);
		}
		this.automaticLayoutDisabled = false;

		if (lastStopActionAtID != 0 && lastStopActionAtID != 1) {
			if (layoutController != null && interactionLCStartInfo != null 
					&& ( layoutController.isDynamicEdgeLayoutEnabled() 
							|| layoutController.isDynamicNodeLayoutEnabled())) {
				journalPreLayout(interactionLCStartInfo.slInfo);
			}
			performLayout();
			fireLayout();
		}
		if (this.layoutController != null && this.interactionLCStartInfo != null) {
			this.interactionLCStartInfo = null;
		}

		// Zoom mode ends here and mode 8 is turned on again; when zoom mode is off and items were
		// copied during the interaction, the end of the paste is signalled instead.
		if (this.isModeEnabled(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE)) {
			disableMode(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE);
			enableMode(8);
		} else if (copiedHierarchy != null && copiedHierarchy.size() > 0) {
			// items were copied during the interaction, signal the end of pasting
			ClipboardUtil.firePasteEnd(this,null);
		}
        //	journal instrumentation and cleanup for next interaction
        journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(
                compositeView.getSelectionHierarchy(1)));
        // Runs after the journal action is closed, so a requested rollback restores the checkpoint
        // taken in preAction. The copy state is cleared afterwards in every case, and the visual
        // undo listener verifies itself last.
        applyPendingRollback();
		copiedHierarchy = null;
		interaction.itemsCopiedOnMove = null;
        if (undolistenerVisualGraph!=null) undolistenerVisualGraph.verify();
        
		return ret;
	}

	/**
	 * @see VisualGraphView#postDropVisualNode(VisualNode)
	 */
	public void postDropVisualNode(VisualNode vn) {
		// Setting the rule to its current value re-applies it when a rule registry exists. The
		// node is then queued for dropStop, which assigns its layout contexts.
		if (getRuleRegistry() != null) {
			vn.setRule(vn.getRule());
		}
		interaction.droppedVN.add(vn);
		interaction.postDropVisualNode(vn);
	}

	/**
	 * @see com.fensanix.graph.view.VisualGraph#getDefaultEdgeGeometry()
	 */
	public String getDefaultEdgeGeometry() {
		return defaultEdgeGeometry;
	}
	
	/**
	 * 
	 * @param geom
	 */
	public void setDefaultEdgeGeometry(final String geom) {
		this.defaultEdgeGeometry = geom;
	}
	
	/**
	 * @see com.fensanix.graph.view.VisualGraph#getDefaultEdgeStyle()
	 */
	public String getDefaultEdgeStyle() {
		return defaultEdgeStyle;
	}
	
	/**
	 * 
	 * @param style
	 */
	public void setDefaultEdgeStyle(final String style) {
		this.defaultEdgeStyle = style;
	}

    private int foldCounter = 0;

    // true while a fold operation is in progress
    private boolean folding = false;

    public void setDefaultFoldedSubgraphRule(String rule) {
        foldedSubgraphRule = rule;
    }

    /**
     * Falls back to the registry's default node rule when no rule was set; returns null when
     * neither exists.
     */
    public String getDefaultFoldedSubgraphRule() {
        String rule = foldedSubgraphRule;
        if (rule == null && getRuleRegistry() != null) {
            rule = getRuleRegistry().getDefaultNodeRule();
        }
        return rule;
    }

    public String getDefaultFoldedSubgraphGeometry() {
        return foldedSubgraphGeometry;
    }

    /**
     * The name is also stored as the "FoldedGeometry" attribute of the current subgraph geometry
     * descriptor, so the pooled descriptor carries it.
     */
    public void setDefaultFoldedSubgraphGeometry(String geometryName) {
        foldedSubgraphGeometry = geometryName;
        setGeometryAttribute("FoldedGeometry", geometryName);
    }

    public String getDefaultFoldedSubgraphStyle() {
        return foldedSubgraphStyle;
    }

    /**
     * The name is also stored as the "FoldedStyle" attribute of the current subgraph style
     * descriptor.
     */
    public void setDefaultFoldedSubgraphStyle(String styleName) {
        foldedSubgraphStyle = styleName;
        setStyleAttribute("FoldedStyle", styleName);
    }

    public String getDefaultEmptySubgraphGeometry() {
        return emptySubgraphGeometry;
    }

    /**
     * Accepts only names already in the GeometryPool and throws InvalidArgumentException
     * otherwise. With COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE on, a copy of the descriptor is
     * pooled under a new numbered name, which later folds use. The folded geometry attribute is
     * then written again, because setGeometryAttribute targets the descriptor named by
     * getSubgraphGeometryName, which now names the new copy.
     */
    public void setDefaultEmptySubgraphGeometry(String geometryName) {
        GeometryDescriptor descr = GeometryPool.get(geometryName);
        if (descr != null) {
            emptySubgraphGeometry = geometryName;
            if (COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE) {
                // Masking the sign bit before adding 1 keeps the counter cycling: from 0 it
                // becomes 1, naming the copy "DefaultEmptySubgraphGeo.1"; from Integer.MAX_VALUE
                // it becomes Integer.MIN_VALUE, which yields no suffix, and the next call gives 0
                // + 1 = 1.
                emptySubgraphGeometryCopies = (emptySubgraphGeometryCopies & 0x7FFFFFFF) + 1;
                AttributeSet attributes = descr.getAttributes();
                // If the mutable copy fails, the original attribute set is used for the copy.
                try {
                    attributes = (AttributeSet) AttributeOperations
                            .getMutableCopy(attributes);
                } catch (Exception e) {
                }
                List itemList = new ArrayList();
                Iterator i = descr.iteratorItems();
                while (i.hasNext()) {
                    itemList.add(i.next());
                }
                // The copy is named by getSubgraphGeometryName, which already includes the counter
                // value set above.
                GeometryDescriptor gd = new DefaultGeometryDescriptor(
                        2, getSubgraphGeometryName(), descr
                                .getCoordinateSystem(), itemList, attributes);
                GeometryPool.pool(gd);
            }
            String foldedSubgraphGeometry = getDefaultFoldedSubgraphGeometry();
            if (foldedSubgraphGeometry != null) {
                setGeometryAttribute("FoldedGeometry",
                        getDefaultFoldedSubgraphGeometry());
            }
            return;
        }
        throw new InvalidArgumentException("Geometry \"" + geometryName
                + "\" is not defined!");
    }

    public String getDefaultEmptySubgraphStyle() {
        return emptySubgraphStyle;
    }

    /**
     * Same scheme as setDefaultEmptySubgraphGeometry, using the StylePool and
     * emptySubgraphStyleCopies.
     */
    public void setDefaultEmptySubgraphStyle(String styleName) {
        StyleDescriptor descr = StylePool.get(styleName);
        if (descr != null) {
            emptySubgraphStyle = styleName;
            if (COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE) {
                emptySubgraphStyleCopies = (emptySubgraphStyleCopies & 0x7FFFFFFF) + 1;
                AttributeSet attributes = descr.getAttributes();
                try {
                    attributes = (AttributeSet) AttributeOperations
                            .getMutableCopy(attributes);
                } catch (Exception e) {
                }
                List itemList = new ArrayList();
                Iterator i = descr.iteratorItems();
                while (i.hasNext()) {
                    itemList.add(i.next());
                }
                StyleDescriptor sd = new DefaultStyleDescriptor(
                        3, getSubgraphStyleName(), itemList,
                        attributes);
                StylePool.pool(sd);
            }
            String foldedSubgraphStyle = getDefaultFoldedSubgraphStyle();
            if (foldedSubgraphStyle != null) {
                setStyleAttribute("FoldedStyle", getDefaultFoldedSubgraphStyle());
            }
            return;
        }
        throw new InvalidArgumentException("Style \"" + styleName
                + "\" is not defined!");
    }

    /**
     * size must not be null. The attribute holds both extensions as text, so a size with
     * extensions 120 and 80 is stored as "120, 80".
     */
    public void setDefaultFoldedSubgraphSize(Size size) {
        foldedSubgraphSize = size;
        int[] se = size.extensions;
        setGeometryAttribute("FoldedSize", "" + se[0] + ", " + se[1]);
    }

    /**
     * Returns a new Size built from the stored one, or null when none was set.
     */
    public Size getDefaultFoldedSubgraphSize() {
        if (foldedSubgraphSize == null)
            return null;
        return new Size(foldedSubgraphSize);
    }

    /**
     * Rebuilds the attribute set of the geometry descriptor named by getSubgraphGeometryName with
     * key set to value, then pools a new descriptor with the same type, name, coordinate system
     * and items. That descriptor must already be pooled. Each existing attribute is copied with
     * its constraint and a cloned value; one that fails to copy, or to accept value, is left out.
     */
    private void setGeometryAttribute(String key, Object value) {
        GeometryDescriptor geometryDescr = GeometryPool.get(getSubgraphGeometryName());
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet oldAttributes = geometryDescr.getAttributes();
        AttributeSet attributes = null;
        if (oldAttributes == null) {
            attributes = factory.newAttributeSet();
            try {
                attributes.add(factory.newAttribute(key, value));
            } catch (Throwable ex) {
            }
        }
        else {
            attributes = factory.newAttributeSet();
            Iterator i = oldAttributes.iterator();
            while (i.hasNext()) {
                Attribute attribute = (Attribute) i.next();
                try {
                    if (attribute.getName().equals(key)) {
                        attributes.add(factory.newAttribute(key, value,
                                                            attribute.
                                                            getConstraint()));
                    }
                    else {
                        attributes.add(factory.newAttribute(attribute.getName(),
                                attribute.cloneValue(), attribute.getConstraint()));
                    }
                } catch (IllegalNameException ex1) {
                } catch (IllegalValueException ex1) {
                } catch (ConstraintViolationException ex1) {
                } catch (CloneNotSupportedException ex1) {
                }catch (IllegalAttributeException ex2) {
                }
            }
            // If key is still missing, including when its constrained copy failed above, it is
            // added without a constraint.
            if (attributes.get(key) == null) {
                try {
                    attributes.add(factory.newAttribute(key, value));
                } catch (IllegalAttributeException ex2) {
                } catch (IllegalNameException ex1) {
                } catch (IllegalValueException ex1) {
                } catch (ConstraintViolationException ex1) {
                }
            }
        }
        List itemList = new ArrayList();
        Iterator i = geometryDescr.iteratorItems();
        while (i.hasNext()) {
            itemList.add(i.next());
        }
        GeometryDescriptor gd = new DefaultGeometryDescriptor(geometryDescr
                .getType(), geometryDescr.getName(), geometryDescr
                .getCoordinateSystem(), itemList, attributes);
        GeometryPool.pool(gd);
    }

    /**
     * Unlike the geometry variant, it changes the style descriptor's own attribute set in place,
     * adding key or setting its value and ignoring failures, then pools a new descriptor with the
     * same type, name and items around that set.
     */
    private void setStyleAttribute(String key, Object value) {
        StyleDescriptor styleDescr = StylePool.get(getSubgraphStyleName());
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet attributes = styleDescr.getAttributes();
        if (attributes == null) {
            attributes = factory.newAttributeSet();
            try {
                attributes.add(factory.newAttribute(key, value));
            } catch (Throwable ex) {
            }
        }
        else {
            Attribute attribute = attributes.get(key);
            try {
                if (attribute == null) {
                    attributes.add(factory.newAttribute(key, value));
                }
                else {
                    attribute.setValue(value);
                }
            } catch (Throwable ex1) {
            }
        }
        List itemList = new ArrayList();
        Iterator i = styleDescr.iteratorItems();
        while (i.hasNext()) {
            itemList.add(i.next());
        }
        StyleDescriptor sd = new DefaultStyleDescriptor(styleDescr.getType(),
                styleDescr.getName(), itemList, attributes);
        StylePool.pool(sd);
    }

    /**
     * Tries to split ve by inserting node and returns the two new edges, or an array of two nulls
     * when refused. The insert-mode check of the edge rule must give a value that is not negative
     * and not 1, the node must not prohibit edge splits, and it must accept being both source and
     * target. The new edges are read from the result event whose ID is 9.
     */
    public VisualEdge[] splitEdge(VisualEdge ve, VisualNode node) {
        VisualEdge[] res = new VisualEdge[2];
        int splittable = RuleChecks.checkEdgeRuleForEdgeInsertMode(
                ruleConfiguration, this, ve);
        if (splittable >= 0 && splittable != 1) {
            if (RuleChecks.checkNodeRuleForProhibitEdgeSplit(
                    ruleConfiguration, this, node)) {
                return res;
            }
            if (!RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration,
                    this, node)
                    ||
                    !RuleChecks.checkNodeRuleForAttachTarget(ruleConfiguration,
                    this, node)) {
                return res;
            }
            // The split routine needs maps from nodes and from edges to their subgraphs, computed
            // for the whole view.
            HashMap nodesToSubgraphs = VisualOperations
                    .computeVisualNode2VisualSubgraphMap(this);
            HashMap edgesToSubgraphs = VisualOperations
                    .computeVisualEdge2VisualSubgraphMap(this);
            ArrayList vnodes = new ArrayList();
            ArrayList vedges = new ArrayList();
            vnodes.add(node);
            vedges.add(ve);
            List result = InteractionEdgeSplit.applyNodeEdgeIntersections(
                    null, nodesToSubgraphs, edgesToSubgraphs, this, vnodes,
                    vedges, new HashMap(), new ArrayList(),
                    new ArrayList(), true, -1, -1);
            for (Iterator i = result.iterator(); i.hasNext();) {
                Object o = i.next();
                if (o instanceof VisualGraphEvent
                        && ((VisualGraphEvent) o).getID() == 9)
                {
                    VisualGraphEvent vge = (VisualGraphEvent) o;
                    res[0] = vge.getNewSplitEdge1();
                    res[1] = vge.getNewSplitEdge2();
                }
            }
            interaction.vePendingSinglePositionSplitMaster = null;
        }
        return res;
    }

    /**
     * Wraps foldSelectionInternal in a journal action with the graph controller disabled, then
     * runs the layout. When the fold returned layout start info, it is journalled before the
     * layout runs, and the action is closed last.
     */
    public void foldSelection() {
        journalPreAction();
        // As in deleteSelection, the controller must not mirror the view's own model edits back.
        if (graphcontroller != null) {
            graphcontroller.disable();
        }
        Object undoInfo;
        try {
            undoInfo = foldSelectionInternal();
        } finally {
            if (graphcontroller != null) {
                graphcontroller.enable();
            }
        }
        if (undoInfo != null) {
            journalPreLayout((UndoInfos.StartLayoutUndoInfo) undoInfo);
        }
        performLayout();
        fireLayout();
        journalPostAction();
    }

    public void unfoldSelection() {
        journalPreAction();
        // As in deleteSelection, the controller must not mirror the view's own model edits back.
        if (graphcontroller != null) {
            graphcontroller.disable();
        }
        Object undoInfo;
        try {
            undoInfo = unfoldSelectionInternal();
        } finally {
            if (graphcontroller != null) {
                graphcontroller.enable();
            }
        }
        if (undoInfo != null) {
            journalPreLayout((UndoInfos.StartLayoutUndoInfo) undoInfo);
        }
        performLayout();
        fireLayout();
        journalPostAction();
    }

    /**
     * Folds the selected nodes into a new subgraph inside their common container and returns
     * layout start info, or null. It refuses when fewer than two items are selected, they sit in
     * different containers, fewer than two usable nodes remain, or the target prohibits loose
     * nodes and no node has an edge leaving the selection.
     */
    UndoInfos.StartLayoutUndoInfo foldSelectionInternal() {
        CompositeHierarchy selection = compositeView
                .getSelectionHierarchy(1);
        if (selection == null || selection.size() < 2) {
            return null;
        }
        boolean sameSpace = true;
        BaseCompositeContainer space = null;
        // Compares each item's container with the first one; the loop stops at the first mismatch.
        for (CompositeHierarchyIterator i = selection.iterator(); i.hasNext() && sameSpace;) {
            CompositeHierarchyPath path = i.next();
            BaseComposite baseComposite = path.getLastPathComposite();
            BaseCompositeContainer baseCompositeContainer = baseComposite
                    .getBaseCompositeContainer();
            if (space == null) {
                space = baseCompositeContainer;
            }
            if (baseCompositeContainer != space) {
                sameSpace = false;
            }
        }
        if (!sameSpace) {
            return null;
        }
        // Re-reads the selection one level deep below the common container, which is either a
        // CompositeView or a group.
        CompositeHierarchy selSubHier = null;
        if (space instanceof CompositeView) {
            selSubHier = CompositeHierarchyUtilities
                    .buildLeveledSelectionHierarchy((CompositeView) space,
                    1, 1);
        }
        else {
            selSubHier = CompositeHierarchyUtilities
                    .buildLeveledSelectionHierarchy((CompositeGroup) space,
                    1, 1);
        }
        List visualNodes = new ArrayList(selSubHier.size());
        String foldedRule = getDefaultFoldedSubgraphRule();
        // When the folded subgraph would not accept loose nodes, unconnected nodes, those with
        // in-degree plus out-degree 0, are left out of the fold.
        boolean pRemoveUnconns = !RuleChecks
                .checkNodeRuleForAcceptLooseNodesIfGroup(ruleConfiguration,
                this, foldedRule);
        for (CompositeHierarchyIterator i = selSubHier.iterator(); i.hasNext();) {
            CompositeHierarchyPath path = i.next();
            BaseComposite bc = path.getLastPathComposite();
            VisualNode vNode = null;
            if (bc instanceof VisualSubgraphComposite) {
                vNode = ((VisualSubgraphComposite) bc).getVisualSubgraph();
            }
            else if (bc instanceof VisualNodeComposite) {
                vNode = ((VisualNodeComposite) bc).getVisualNode();
            }
            else
                continue;
            if ((vNode != null && pRemoveUnconns && vNode.getNode()
                    .getIndegree() + vNode.getNode().getOutdegree() == 0)
                    || vNode == null) {
                continue;
            }
            visualNodes.add(vNode);
        }
        if (visualNodes == null || visualNodes.size() < 2) {
            return null;
        }
        VisualGraphObjectContainer visualTargetSpace = null;
        boolean targetNodeProhibitLooseNodes = false;
        if (space instanceof CompositeView) {
            targetNodeProhibitLooseNodes = !RuleChecks
                    .checkGraphRuleForAcceptLooseObjects(ruleConfiguration,
                    this);
            visualTargetSpace = this;
        }
        else {
            targetNodeProhibitLooseNodes = !RuleChecks
                    .checkNodeRuleForAcceptLooseNodesIfGroup(
                    ruleConfiguration, this,
                    ((VisualSubgraphComposite) space).getVisualSubgraph());
            visualTargetSpace = ((VisualSubgraphComposite) space)
                    .getVisualSubgraph();
        }
        // With selection {A, B} and only an edge from A to B, every edge stays inside, restricted
        // stays true and the fold is refused; an edge from A to an unselected C sets it false.
        if (targetNodeProhibitLooseNodes) {
            // the fold is refused if no selected node has an edge leading outside the selection
            boolean restricted = true;
            for (int i = visualNodes.size() - 1; i >= 0 && restricted; --i) {
                VisualNode vn = (VisualNode) visualNodes.get(i);
                VisualNodeConnectionInfo cinfo = new VisualNodeConnectionInfo(
                        this, vn);
                if (cinfo.veSource.size() != 0) {
                    for (Iterator j = cinfo.veSource.iterator(); j.hasNext();) {
                        VisualEdge e = (VisualEdge) j.next();
                        if (!visualNodes.contains(e.getVisualTarget())) {
                            restricted = false;
                            break;
                        }
                    }
                }
                if (cinfo.veTarget.size() != 0) {
                    for (Iterator j = cinfo.veTarget.iterator(); j.hasNext();) {
                        VisualEdge e = (VisualEdge) j.next();
                        if (!visualNodes.contains(e.getVisualSource())) {
                            restricted = false;
                            break;
                        }
                    }
                }
            }
            if (restricted) {
                return null;
            }
        }
        // Selection-change events stay off for the whole fold and are switched back on in the
        // finally block from the saved map.
        Map handlerList = CompositeViewOperations
                .recursiveEventDisable_SelectionChange(this);
        VisualSubgraph vesubgraph = null;
        // The first collected node is passed as dropNode both to the journal and to
        // createSubgraph.
        VisualNode dropNode = (VisualNode) visualNodes.get(0);
        // The journal state is saved so a failed fold can reset it at the end.
        UndoJournal.UndoJournalState state = null;
        if (undojournal != null) {
            state = undojournal.getState();
        }
        UndoInfos.StartLayoutUndoInfo undoInfo = null;
        ArrayList foldedStuff = new ArrayList(visualNodes);
        journalPreAction(CompositeHierarchyUtilities
                .buildCollectionFromHierarchy(selection));
        journalPreFold(foldedStuff, dropNode);
        boolean dropped = false;
        folding = true;
        CompositeViewOperations.recursiveSelection(this, false);
        // The fold runs in steps: detach connections, create the subgraph, remove the nodes from
        // the container, add them to the subgraph and adjust it. Each later step runs only if the
        // earlier one succeeded, and the finally block reapplies connections in every case.
        VisualSubgraphFoldOperation vsfop = new VisualSubgraphFoldOperation(
                this, visualTargetSpace, visualNodes);
        vsfop.removeConnections();
        try {
            vesubgraph = vsfop
                    .createSubgraph(dropNode, getSubgraphGeometryName(), getSubgraphStyleName());
            if (vesubgraph != null && vsfop.removeNodes()) {
                dropped = vsfop.addNodes(vesubgraph);
                if (dropped) {
                    vsfop.adjustSubgraph(vesubgraph);
                    if (undolistenerVisualGraph != null && undojournal != null
                            && layoutController != null
                            && (layoutController.isDynamicEdgeLayoutEnabled() || layoutController
                            .isDynamicNodeLayoutEnabled())) {
                        undoInfo = undolistenerVisualGraph
                                .createLayoutStartUndoInfo();
                    }
                    else {
                        undoInfo = null;
                    }
                }
            }
        }
        finally {
            if (vesubgraph != null) {
                // A subgraph that was created but not filled is removed again from view and model,
                // with rule checks and vetoes on the model and on this view switched off and
                // restored from their stacks afterwards.
                if (!dropped) {
                    ruleConfiguration.enableRuleChecksWithStack(false);
                    graph.enableVetosWithStack(false);
                    enableVetosWithStack(false);
                    try {
                        visualTargetSpace.removeVisualNode(vesubgraph);
                        visualTargetSpace.getGraphObjectContainer()
                                .removeNode(vesubgraph.getSubgraph());
                    } catch (IllegalNodeException e) {
                    } finally {
                        enableVetosFromStack();
                        graph.enableVetosFromStack();
                        ruleConfiguration.enableRuleChecksFromStack();
                    }
                }
                else {
                    // A successful fold copies the node and edge layout contexts from the target
                    // container when it is layoutable, otherwise from the layout controller.
                    if (visualTargetSpace instanceof LayoutableNode) {
                        vesubgraph
                                .setNodeLayoutContext(((LayoutableNode) visualTargetSpace)
                                        .getNodeLayoutContext());
                        vesubgraph
                                .setEdgeLayoutContext(((LayoutableNode) visualTargetSpace)
                                        .getEdgeLayoutContext());
                    }
                    else if (layoutController != null) {
                        vesubgraph.setNodeLayoutContext(layoutController
                                .getNodeLayoutContext());
                        vesubgraph.setEdgeLayoutContext(layoutController
                                .getEdgeLayoutContext());
                    }
                }
            }
            vsfop.reapplyConnections(vesubgraph);
            rehashComposites();
            if (vesubgraph != null && vesubgraph.getComposite().isSelectable()
                    && dropped) {
                vesubgraph.getComposite().setSelected(true);
            }
            folding = false;
            CompositeViewOperations.recursiveEventEnable_SelectionChange(this,
                    handlerList);
            journalPostFold(vesubgraph, vsfop.getVetoedNodes(), vsfop
                    .getVetoedEdges());
            journalPostAction(CompositeHierarchyUtilities
                    .buildCollectionFromHierarchy(compositeView
                    .getSelectionHierarchy(1)));
            updateView(true);
            // The journal is reset only after journalPostFold and journalPostAction, so a failed
            // fold leaves none of what they recorded.
            if (!dropped && state != null) {
                undojournal.setState(state);
            }
        }
        return undoInfo;
    }
   /** indicates whether the pasted elements should be selected after pasting */
   private boolean selectPastedElements;
   /** determines relative alignment during paste. */
   private int pasteOrientation;
   /** lock variable used to temporarily prevent layout notification */
   private boolean flagLayoutNotification;
   /** suppresses the dynamic layout in performLayout */
   private boolean layoutSuspended = false;
   /** set while a subgraph is unfolded, suppresses the dynamic layout meanwhile */
   private boolean unfoldingSelection = false;
   
   /**
    * Unfolds the single selected <code>VisualSubgraph</code> into its parent container.
    * 
    * @return
    *       a layout start undoinfo if a dynamic layout is enabled, else <code>null</code>
    */
   UndoInfos.StartLayoutUndoInfo unfoldSelectionInternal()
   {
      // check first if the action is permitted
      CompositeHierarchy selection = compositeView.getSelectionHierarchy(0);
      // The selection is read at level 0 here, unlike the fold. Exactly one selected item is
      // required, and it must be a subgraph with at least one node.
      if(selection == null || selection.size() == 0) {
         return null;
      }
      if(selection.size() > 1) {
         return null;
      }
      CompositeHierarchyPath path = selection.getHierarchyPathAt(0);
      BaseComposite sub = path.getLastPathComposite();
      if(!(sub instanceof VisualSubgraphComposite)) {
         return null;
      }
      VisualSubgraphComposite subcomposite = (VisualSubgraphComposite)sub;
      VisualSubgraph subgraph = subcomposite.getVisualSubgraph();
      DefaultVisualSubgraph dvsubgraph = (DefaultVisualSubgraph)subgraph;
      if(dvsubgraph.getVisualNodeCount() == 0) {
         return null;
      }
      // determine parent container for deletion of subgraph
      VisualGraphObjectContainer container = subgraph.getParentContainer();
      // A true result from the minimum-instance-count check, made against the graph that owns the
      // parent container, stops the unfold.
      boolean res = RuleChecks.checkNodeRuleForMinimumInstanceCount(ruleConfiguration, 
            (container instanceof DefaultVisualSubgraph)?((DefaultVisualSubgraph)container).visualgraph:this, dvsubgraph);
      if(res) {
         return null;
      }
      boolean rejectedLooseNodesException = false;
      if(container instanceof VisualSubgraph) {
         // only a check for non-rejection-state of loose nodes, the viewparent is a subgraph
         res = RuleChecks.checkNodeRuleForAcceptLooseNodesIfGroup(ruleConfiguration, this, (VisualSubgraph)container);
         if(!res) {
            rejectedLooseNodesException = true;
         }
      } else if(container instanceof VisualGraphView) {
         // only a check for non-rejection-state of loose nodes, the viewparent is a graphview
         res = RuleChecks.checkGraphRuleForAcceptLooseObjects(ruleConfiguration, this);
         if(!res) {
            rejectedLooseNodesException = true;
         }
      }
      if(rejectedLooseNodesException) {
         // loose nodes are rejected, so do not unfold if any contained node has no edges
         boolean exception = false;
         // For a subgraph with nodes A and B where B has in-degree and out-degree 0, the loop
         // stops at B and the unfold is refused.
         Iterator ns = dvsubgraph.getVisualNodes();
         while(ns.hasNext() && !exception) {
            VisualNode vn = (VisualNode)ns.next();
            Node n = vn.getNode();
            exception = n.getIndegree()+n.getOutdegree() == 0;
         }
         if(exception) {
            return null;
         }
      }
      // remember the journal state to restore it if the unfold fails
      UndoJournal.UndoJournalState state = null;
      if(undojournal != null) {
         state = undojournal.getState();
      }
      UndoInfos.StartLayoutUndoInfo layoutundoinfo = null;
      journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
      journalPreUnfold(dvsubgraph);
      GraphObjectContainer gcontainer = container.getGraphObjectContainer();
      // copy the contained elements to select them after unfolding
      List nodeCoupling = new ArrayList(dvsubgraph.getVisualNodesCollection());
      List edgeCoupling = new ArrayList(dvsubgraph.getVisualEdgesCollection());
      edgeCoupling.addAll(dvsubgraph.getIsolatedVisualEdgesCollection());
      // disable selection event distribution
      Map selectionenabled = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
      // Remembers the node positions inside the subgraph, so they can be put back if the unfold is
      // rolled back.
      VisualNodeUtil.VNMoveMemento movememento = new VisualNodeUtil.VNMoveMemento(dvsubgraph);
      // suppress the dynamic layout while unfolding
      unfoldingSelection = true;
      CompositeViewOperations.recursiveSelection(this,false);
      VisualSubgraphUnfoldOperation unfcane = new VisualSubgraphUnfoldOperation(this, dvsubgraph);
      boolean success = false;
      unfcane.removeConnections();
      try
      {
         // The subgraph is removed from view and model before its nodes move out. If that throws
         // IllegalNodeException, null is returned, but the finally block still puts the subgraph
         // back.
         container.removeVisualNode(dvsubgraph);
         gcontainer.removeNode(dvsubgraph.getSubgraph());
         success = unfcane.removeNodes();
         success = success?unfcane.addNodes(container,dvsubgraph,false):false;
         if(success)
         {
            if(undolistenerVisualGraph!=null && undojournal!=null && layoutController!=null) {
               if(layoutController.isDynamicEdgeLayoutEnabled() || layoutController.isDynamicNodeLayoutEnabled()) {
                  layoutundoinfo = undolistenerVisualGraph.createLayoutStartUndoInfo();
               }
            }
         }
      } 
      catch(IllegalNodeException ex)
      {
         return layoutundoinfo;
      } 
      finally 
      {
         // A failed or partial unfold re-adds the subgraph to model and view, restores node
         // positions and returns rejected nodes to the container, with rule checks and vetoes off.
         // The nested push and pop pairs keep both veto stacks balanced.
         if(!success || !unfcane.isCompletelyUnfolded()) {
            ruleConfiguration.enableRuleChecksWithStack(false);
            enableVetosWithStack(false);
            getGraph().enableVetosWithStack(false);
            try
            {
               gcontainer.addNode(dvsubgraph.getSubgraph());
               container.addVisualNode(dvsubgraph);
               dvsubgraph.getCompositeGroup().adjustGeometry();
               enableVetosWithStack(false);
               getGraph().enableVetosWithStack(false);
               try {
                  movememento.apply(dvsubgraph);
                  unfcane.addRejectedNodes(container);
               } finally {
                  enableVetosFromStack();
                  getGraph().enableVetosFromStack();
               }
            } 
            catch(IllegalNodeException ex){}
            finally
            {
               enableVetosFromStack();
               getGraph().enableVetosFromStack();
               ruleConfiguration.enableRuleChecksFromStack();
            }
         }
         unfcane.reapplyConnections();
         rehashComposites();
         // Only after a successful unfold are the former contents selected.
         if(success) {
            Iterator nodes = nodeCoupling.iterator();
            while(nodes.hasNext()) {
               VisualNode node = (VisualNode)nodes.next();
               node.getComposite().setSelected(true);
            }
            Iterator edges = edgeCoupling.iterator();
            while(edges.hasNext()) {
               VisualEdge edge = (VisualEdge)edges.next();
               edge.getComposite().setSelected(true);
            }
         }
         unfoldingSelection = false;
         // reenable selection
         CompositeViewOperations.recursiveEventEnable_SelectionChange(this,selectionenabled);
         journalPostUnfold(unfcane.getVetoedNodes(),unfcane.getVetoedEdges());
         journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
         // restore the journal state if the unfold failed
         if(!success && state != null) {
            undojournal.setState(state);
         }
      }
      return layoutundoinfo;
   }
   
   /**
    * Does nothing unless something is selected or sub-selected and mode 2 is on; the condition
    * parses as (!a && !b) || !c. The graph controller is disabled while the model changes, and it
    * is re-enabled and the journal action closed even if deletion throws. A requested rollback is
    * applied only after a normal end.
    */
   public void deleteSelection()
   {
      if(!hasSelection() && !hasSubSelection() || !isModeEnabled(2)) {
         return;
      }
      internalCheckpointRollbackState();
      try
      {
         journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
         // disable the control while operating on the selection
         if(graphcontroller != null) {
            graphcontroller.disable();
         }
         deleteSelectionInternal();
         performLayout();
         fireLayout();
      } finally {
         if(graphcontroller != null) {
            graphcontroller.enable();
         }
         journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
      }
      applyPendingRollback();
   }
   
   public void destroy() {
      graphListener = null;
      vgraphListener = null;
      mediator = null;
      vmediator = null;
      mediatorInternal = null;
   }
   
   public GraphController getGraphController() {
      return graphcontroller;
   }
   
   /**
    * Deletes the selected items in two passes: first it decides which nodes and edges may go, then
    * it removes edges before nodes. Only entries left in the selection hierarchy after
    * eliminateChildren count. A removal that throws IllegalEdgeException or IllegalNodeException
    * resets the journal to its state before that item, and deletion continues with the next item.
    */
   void deleteSelectionInternal()
   {
      Map selectionenabled = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
      activeDeleteOperation = true;
      try {
         CompositeHierarchy slist = getSelectionHierarchy(0);
         slist.eliminateChildren();
         // PHASE1: look for possible multiple deletions of visual objects
         ArrayList nlist = new ArrayList(slist.size());
         ArrayList elist = new ArrayList(slist.size());
         CompositeHierarchyIterator it = slist.iterator();
         boolean res = false;
         while(it.hasNext()) {
            CompositeHierarchyPath hierpath = (CompositeHierarchyPath)it.next();
            BaseComposite bcomp = hierpath.getLastPathComposite();
            VisualNode node = null;
            if(bcomp instanceof VisualSubgraphComposite) {
               node = ((VisualSubgraphComposite)bcomp).getVisualSubgraph();
            }
            else if(bcomp instanceof VisualNodeComposite) {
               node = ((VisualNodeComposite)bcomp).getVisualNode();
            }
            if(node != null) {
               res = RuleChecks.checkRuleForDeletable(ruleConfiguration, DefaultVisualGraphView.this, node);
               if(!res) {
                  continue;
               }
               nlist.add(node);
            }
         }
         // An edge is deletable if its own rule allows it and each end node that is not itself
         // being deleted allows detaching. For an edge from A to B with A also selected, only B's
         // detach-target rule is checked.
         it = slist.iterator();
         while(it.hasNext()) {
            CompositeHierarchyPath hierpath = (CompositeHierarchyPath)it.next();
            BaseComposite bcomp = hierpath.getLastPathComposite();
            if(bcomp instanceof VisualEdgeComposite) {
               VisualEdge edge = ((VisualEdgeComposite)bcomp).getVisualEdge();
               res = RuleChecks.checkRuleForDeletable(ruleConfiguration, DefaultVisualGraphView.this, edge);
               if(!res) {
                  continue;
               }
               boolean deletable = true;
               // an end node that is not deleted itself has to allow the detaching of the edge
               VisualNode source = edge.getVisualSource();
               VisualNode target = edge.getVisualTarget();
               if(source != null) {
                  if(!nlist.contains(source)) {
                     deletable = RuleChecks.checkNodeRuleForDetachSource(ruleConfiguration, DefaultVisualGraphView.this, source);
                  }
               }
               if(target != null) {
                  if(!nlist.contains(target)
                        && !RuleChecks.checkNodeRuleForDetachTarget(ruleConfiguration, DefaultVisualGraphView.this, target)) {
                     deletable = false;
                  }
               }
               if(deletable) {
                  elist.add(edge);
               }
            }
         }
         Iterator elists = elist.iterator();
         while(elists.hasNext()) {
            VisualEdge edge = (VisualEdge)elists.next();
            VisualGraphObjectContainer container = edge.getParentContainer();
            if(container != null) {
               DefaultVisualEdge ved = (DefaultVisualEdge)edge;
               if(ved.getVisualGraphInternal() != null) {
                  CompositeLine composite = edge.getComposite();
                  composite.setSelected(false);
                  UndoJournal.UndoJournalState state = null;
                  try {
                     if(undojournal != null) {
                        state = undojournal.getState();
                     }
                     // An edge whose model edge is found by ID in the container's graph is removed
                     // from view and model; otherwise it is removed as an isolated visual edge.
                     if(edge.getEdge() != null
                           && container.getGraphObjectContainer().getEdgeByID(edge.getEdge().getID()) != null) {
                        container.removeVisualEdge(edge);
                        container.getGraphObjectContainer().removeEdge(edge.getEdge());
                     } else {
                        container.removeIsolatedVisualEdge(edge);
                     }
                  } catch(IllegalEdgeException ex) {
                     if(undojournal != null) {
                        if(state != null) {
                           undojournal.setState(state);
                        }
                     }
                  }
               }
            }
         }
         // remove the nodes
         Iterator nlists = nlist.iterator();
         HashMap subgraphremovemap = new HashMap(nlist.size());
         HashMap ids = new HashMap(nlist.size());
         while(nlists.hasNext()) {
            VisualNode node = (VisualNode)nlists.next();
            VisualGraphObjectContainer container = node.getParentContainer();
            if(container != null) {
               DefaultVisualNode dvn = (DefaultVisualNode)node;
               if(dvn.getVisualGraphInternal() != null) {
                  UndoJournal.UndoJournalState state = null;
                  try {
                     if(undojournal != null) {
                        state = undojournal.getState();
                     }
                     // The ID is read before removal and kept per node for the subgraph remove
                     // handlers.
                     long id = node.getID();
                     removeVisualNodeAndNodeWithEventMangling(container,node,true,true);
                     ids.put(node,new Long(id));
                     // Nodes removed from a subgraph are grouped by that subgraph for the handlers
                     // below.
                     if(container instanceof VisualSubgraph) {
                        VisualSubgraph sgv = (VisualSubgraph)container;
                        List entries = (List)subgraphremovemap.get(sgv);
                        if(entries == null) {
                           entries = new ArrayList();
                        }
                        entries.add(node);
                        subgraphremovemap.put(sgv,entries);
                     }
                     // A removed subgraph gets selection-change events back on its own composite
                     // group from the saved map.
                     if(node instanceof VisualSubgraph) {
                        VisualSubgraph subgraphv = (VisualSubgraph)node;
                        CompositeGroupOperations.recursiveEventEnable_SelectionChange(subgraphv.getCompositeGroup(),selectionenabled);
                     }
                  } catch(IllegalNodeException ex) {
                     if(undojournal != null) {
                        if(state != null) {
                           undojournal.setState(state);
                        }
                     }
                  }
               }
            }
         }
         // look now for possible subgraphremove handlers to call
         Iterator subgraphs = subgraphremovemap.keySet().iterator();
         // For each subgraph that lost nodes, the handler named by its rule receives the removed
         // nodes and their IDs; a GraphException from the handler is ignored.
         while(subgraphs.hasNext()) {
            VisualSubgraph sg = (VisualSubgraph)subgraphs.next();
            List nodes = (List)subgraphremovemap.get(sg);
            String name = RuleChecks.checkNodeRuleForSubgraphRemoveHandlerName(ruleConfiguration, this, sg);
            VisualSubgraphRemoveHandler subgraphremovehandler = getVisualSubgraphRemoveHandlerRegistry().get(name);
            if(subgraphremovehandler != null) {
               try {
                  VisualNode[] nodesarray = new VisualNode[nodes.size()];
                  nodes.toArray(nodesarray);
                  VisualSubgraphRemoveInfo subgraphremovedinfo = new VisualSubgraphRemoveInfo(this,sg,nodesarray,ids);
                  subgraphremovehandler.subgraphRemove(subgraphremovedinfo);
               } catch(GraphException ex) {}
            }
         }
      } 
      finally 
      {
         // Cleared, events restored and the view refreshed even if deletion throws.
         activeDeleteOperation = false;
         CompositeViewOperations.recursiveEventEnable_SelectionChange(this,selectionenabled);
         updateView(false);
      }
   }
   
   NestedVisualEdgeCreationController getNestedVisualEdgeCreationController()
   {
      return edgeCreationController;
   }
   
   void rehashComposites()
   {
      // pass the rehashed composites on to the composite view
      super.rehashComposites();
      // compositeView is null until the constructor assigns it, so earlier calls only rehash the
      // superclass state.
      if(compositeView == null) {
         return;
      }
      // During bulk modification the list is not pushed; stopBulkModify rehashes everything
      // afterwards.
      if(!bulkmodify) {
         compositeView.setComposites(composites);
      }
   }
   
   /**
    * Builds a debug dump: a header with mode mask, coordinate systems, the interaction handler and
    * whether undo is on, then the lines from fillInDump, then the selections when bit 0x400 of
    * dump_state is set.
    */
   public String toString()
   {
      StringBuffer ppSB = new StringBuffer();
      String tc = DefaultVisualGraph.makeIndent(0);
      ArrayList lines = new ArrayList();
      lines.add(tc+"VisualGraphView ["+Debug.hashcode(this)+"]"
            +((compositeView!=null)?(" modemask="+Debug.bits(compositeView.getModemask())):(""))
            +((compositeView!=null)?(" csystem="+getCoordinateSystem()):(""))
            +((compositeView!=null)?(" refcsystem="+getReferenceCoordinateSystem()):(""))
            +" interaction="+Debug.hashcode(interaction)
            +" undo/redo: "+(undojournal!=null)
            );
      fillInDump(lines,0);
      Iterator it = lines.iterator();
      while(it.hasNext()) {
         Object pp = it.next();
         ppSB.append(pp.toString());
         ppSB.append("\n");
      }
      if((dump_state & 0x400) != 0) {
         InteractionDump.dumpSelections(this,ppSB);
      }
      return ppSB.toString();
   }
   
   /**
    * Runs the controller's dynamic layout unless there is no controller, layout is suspended or an
    * unfold is in progress. Callers pair it with fireLayout.
    */
   final void performLayout()
   {
      if(layoutController == null) {
         return;
      }
      if(layoutSuspended || unfoldingSelection) {
         return;
      }
      layoutController.applyDynamic();
   }
   
   /**
    * Performs a single undo action reporting internally the state of the associated journal.
    * Performing a <code>undo</code> does do the following:<br/>
    * <ol>
    * <li>perform undo received from the undojournal</li>
    * <li>send a fire layout notification</li>
    * </ol>
    */
   public void undo()
   {
      // Needs mode 2 and an active journal; otherwise nothing happens.
      if(!isModeEnabled(2)) {
         return;
      }
      if(undojournal == null) {
         return;
      }
      try {
         isUndoing = true;
         // deactivate handlers for nodedrop at beginning of undo
         getVisualNodeDropHandlerRegistry().disable();
         getVisualSubgraphRemoveHandlerRegistry().disable();
         undojournal.undo();
      } finally {
         isUndoing = false;
         // This cleanup runs even if the undo throws: repaint, then a layout between preChange and
         // postChange with layout, port and composite changes kept out of the journal, then the
         // handlers come back and the view verifies.
         updateView(false);
         // perform layout while layout, port and composite changes are not journalled
         undojournal.preChange();
         try {
            journalPreIgnoreLayoutChanges();
            journalPreIgnorePortChanges();
            journalPreIgnoreCompositeChanges();
            performLayout();
            fireLayout();
         } finally {
            journalPostIgnoreCompositeChanges();
            journalPostIgnorePortChanges();
            journalPostIgnoreLayoutChanges();
            undojournal.postChange();
            // activate again handlers
            getVisualNodeDropHandlerRegistry().enable();
            getVisualSubgraphRemoveHandlerRegistry().enable();
            verify();
         }
      }
   }
   
   /**
    * Repeats a single redo action.<br/>
    * Performing a single <code>redo</code> does do the following:<br/>
    * <ol>
    * <li>perform redo received from the undojournal</li>
    * <li>send a fire layout notification</li>
    * </ol>
    */
   public void redo()
   {
      // Mirrors undo step for step, with the redo flag and undojournal.redo.
      if(!isModeEnabled(2)) {
         return;
      }
      if(undojournal == null) {
         return;
      }
      try {
         isRedoing = true;
         // deactivate handlers for nodedrop at beginning of redo
         getVisualNodeDropHandlerRegistry().disable();
         getVisualSubgraphRemoveHandlerRegistry().disable();
         undojournal.redo();
      } finally {
         isRedoing = false;
         updateView(false);
         // perform layout while layout, port and composite changes are not journalled
         undojournal.preChange();
         try {
            journalPreIgnoreLayoutChanges();
            journalPreIgnorePortChanges();
            journalPreIgnoreCompositeChanges();
            performLayout();
            fireLayout();
         } finally {
            journalPostIgnoreCompositeChanges();
            journalPostIgnorePortChanges();
            journalPostIgnoreLayoutChanges();
            undojournal.postChange();
            // activate again handlers for nodedrop at end of redo
            getVisualNodeDropHandlerRegistry().enable();
            getVisualSubgraphRemoveHandlerRegistry().enable();
            verify();
         }
      }
   }
   
   /** Kills/deactivates any recent registered undoinfo
    */
   public void killRecentUndoInfo()
   {
      if(undojournal == null) {
         return;
      }
      undojournal.killRecentUndoInfo();
   }

   /**
    * Returns <code>true</code>, if an undo is possible, else <code>false</code>.
    */
   public boolean undoPossible()
   {
      if(undojournal != null) {
         return undojournal.hasUndoEntry();
      }
      return false;
   }

   /**
    * Returns <code>true</code>, if a redo is possible, else <code>false</code>.
    */
   public boolean redoPossible()
   {
      if(undojournal != null) {
         return undojournal.hasRedoEntry();
      }
      return false;
   }

   /**
    * Flushes the contents of the journalstack.
    */
   public void clearUndoRedoHistory()
   {
      if(undojournal != null) {
         undojournal.clearHistory();
      }
   }

   /**
    * Dumps the contents of the undojournal.
    */
   public void dumpUndoRedoHistory()
   {
      if(undojournal != null) {
         System.err.println("undojournal:"+Debug.hashcode(this)+"\n"+undojournal.toString());
      }
   }

   /**
    * Returns the current mode of handling clipboard operations: 0 for the
    * internal clipboard, 1 for the system clipboard.
    */
   public int getClipboardMode() {
      return clipboardMode;
   }
   
   /**
    * Sets the mode of handling clipboard operations. Allowed values are
    * 0 (internal clipboard) and 1 (system clipboard).
    * 
    * @param mode
    *       the mode to use during clipboard operations
    */
   public void setClipboardMode(int mode) {
      if(mode != 0 && mode != 1) {
         throw new InvalidArgumentException("can't set clipboard mode." +
         " reason: given clipboard mode is unknown.");
      }
      clipboardMode = mode;
   }
   
   /**
    * Returns the current pasting orientation of visual graph views.
    */
   public int getPasteOrientation() {
      return pasteOrientation;
   }
   
   /**
    * Sets the pasting orientation to use for paste operations.
    * 
    * @param orientation
    *       the orientation to set 
    */
   public void setPasteOrientation(int orientation) {
      this.pasteOrientation = orientation;
   }
   
   /**
    * If <code>true</code>, the view will select the elements pasted 
    * into the view.
    */
   public boolean isSelectPastedElements() {
      return selectPastedElements;
   }
   
   /**
    * Sets the flag to enable or disable auto selection on paste 
    * view operations.
    * 
    * @param flag
    *        the flag value to set.
    */
   public void setSelectPastedElements(boolean flag) {
      this.selectPastedElements = flag;
   }
   
   /**
    * Returns <code>true</code>, if contents should be pasted at center.
    */
   public boolean isPasteToCenter() {
      return pasteToCenter;
   }
   
   /**
    * Enables or disables paste at center of the view.
    */
   public void setPasteToCenter(boolean pasteAtCenter) {
      this.pasteToCenter = pasteAtCenter;
   }
   
   /**
    * Returns 0, if the clipboard is empty or nonempty if clipboard is nonempty.
    */
   public int getClipboardSize()
   {
      // Mode 1 reports 1 or 0 depending on whether the system clipboard holds contents
      // SystemClipboardUtil accepts; mode 0 reports the internal clipboard's size; any other mode
      // reports 0.
      switch(clipboardMode) {
      case 1:
         // as there is only one system clipboard slot return just 1 if
         // the system clipboard contains valid contents
         if(SystemClipboardUtil.containsAcceptableContents()) {
            return 1;
         } else {
            return 0;
         }
      case 0:
         return clipboardView.getSize();
      default:
         return 0;
      }
   }
   
   /**
    * Clears the internal clipboard. This is only valid if the clipboard mode
    * is not the system clipboard mode.
    */
   public void clearClipboard()
   {
      switch(clipboardMode) {
      case 0:
         clipboardView.clear();
         break;
      default:
         break;
      }
   }
   
   /**
    * Requires mode 2. In mode 1 the selection is serialized to the system clipboard and deleted
    * only if that succeeded, between cut begin and end notifications and inside a journal action;
    * the skip set is taken before and post-processed after. A SerializeException becomes
    * ClipboardOperationException. Mode 0 hands the whole cut to the internal clipboard inside a
    * journal action.
    */
   public void cut() {
      if(!isModeEnabled(2)) {
         return;
      }
      switch(clipboardMode) {
      case 1: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         try {
            beginSelectionUndo();
            ClipboardUtil.fireCutBegin(this);
            try {
               Set nodeertragsv = ClipboardUtil.getSkipSet(this,true);
               boolean result = SystemClipboardUtil.copyToClipboard(this,selhierarchy, true);
               if(result) {
                  // only if the copy operation was successful
                  // delete selection
                  deleteSelectionInternal();
               }
               ClipboardUtil.postprocessSkipSet(nodeertragsv);
            } finally {
               // The layout, the cut end notification and closing the journal action run even if
               // serialization fails.
               performLayout();
               fireLayout();
               ClipboardUtil.fireCutEnd(this);
               endSelectionUndo();
            }
         } catch(SerializeException ex) {
            throw new ClipboardOperationException(ex.getMessage());
         }
         break;
      }
      case 0: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         beginSelectionUndo();
         clipboardView.cut(this, selhierarchy);
         endSelectionUndo();
         break;
      }
      default:
         break;
      }
   }
   
   /**
    * Unlike cut, copy needs no mode 2. Mode 1 writes to the system clipboard between copy begin
    * and end notifications, sending the end even on failure; mode 0 copies into the internal
    * clipboard without journaling.
    */
   public void copy() {
      switch(clipboardMode) {
      case 1: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         ClipboardUtil.fireCopyBegin(this);
         try {
            SystemClipboardUtil.copyToClipboard(this,selhierarchy, false);
         } catch(SerializeException ex) {
            throw new ClipboardOperationException(ex.getMessage());
         } finally {
            ClipboardUtil.fireCopyEnd(this);
         }
         break;
      }
      case 0: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         clipboardView.copy(this, selhierarchy);
         break;
      }
      default:
         break;
      }
   }
   
   public void paste() {
      paste((ViewBuilderFilter)null);
   }
    private boolean saveLayoutConfiguration;
    
    
    /**
     * Requires mode 2. In mode 0 the clipboard item is copied into new objects: Java evaluates the
     * arguments left to right, so copyVisualNodes fills mapVisualNodes before the edge copies look
     * up their end nodes in it, and the draw order is built from both maps. In mode 1 the
     * clipboard is read before the journal action opens, so a read failure throws without leaving
     * an open action.
     */
    public void paste(ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                HashMap mapVisualNodes = new HashMap<>();
                HashMap mapVisualEdges = new HashMap<>();
                HashMap mapIsoVisualEdges = new HashMap<>();

                beginPasteUndo();
                PasteUtil.paste(this,clipboardItem.copyVisualNodes(mapVisualNodes,mapVisualEdges),
                                clipboardItem.copyVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyIsolatedVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyDraworder(mapVisualNodes, mapIsoVisualEdges),
                                clipboardItem.getPasteOrientation(),pasteToCenter);
                endPasteUndo();
                
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);               
                    beginPasteUndo();                
                    PasteUtil.paste(this, pasteData.listVNodes,pasteData.listVEdges,pasteData.listIsoVEdges,pasteData.draworderlist,pasteData.pasteorientation,isPasteToCenter());   
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    /**
     * Same as paste, but PasteUtil places the contents at coordinate.
     */
    public void paste(Coordinate coordinate) {
        paste(coordinate, null);
    }

    public void paste(Coordinate coordinate, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                HashMap mapVisualNodes = new HashMap<>();
                HashMap mapVisualEdges = new HashMap<>();
                HashMap mapIsoVisualEdges = new HashMap<>();

                beginPasteUndo();
                PasteUtil.paste(this, coordinate, clipboardItem.copyVisualNodes(mapVisualNodes,mapVisualEdges),
                                clipboardItem.copyVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyIsolatedVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyDraworder(mapVisualNodes, mapIsoVisualEdges),
                                clipboardItem.getPasteOrientation(),pasteToCenter);
                endPasteUndo();            
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.paste(this, coordinate,pasteData.listVNodes,pasteData.listVEdges,pasteData.listIsoVEdges,pasteData.draworderlist,pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }              
                break;
            }
        }
    }

    public void pasteStart() {
        pasteStart((ViewBuilderFilter)null);
    }
    
    /**
     * Pastes only the node copies, with no maps, using pasteStart placement; the same two-mode
     * pattern, with clipboard reads before the journal action, repeats in the variants below.
     */
    public void pasteStart(ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteStart(this, clipboardItem.copyVisualNodes(null,null), clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStart(this, pasteData.listVNodes, pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    public void pasteStop() {
    	pasteStop((ViewBuilderFilter)null);
    }
    
    /**
     * Same pattern as pasteStart, with pasteStop placement.
     */
    public void pasteStop(ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteStop(this, clipboardItem.copyVisualNodes(null,null), clipboardItem.getPasteOrientation(),isPasteToCenter());                
                endPasteUndo();
                
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStop(this, pasteData.listVNodes, pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    public void pasteStart(VisualSubgraph visualSubgraph) {
    	pasteStart(visualSubgraph, null);
    }
    
    /**
     * Same pattern relative to a subgraph; nothing happens when visualSubgraph is null.
     */
    public void pasteStart(VisualSubgraph visualSubgraph, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2) &&
            visualSubgraph != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteStart(this, visualSubgraph,
                                     clipboardItem.copyVisualNodes(null,null),
                                     clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStart(this, visualSubgraph,
                                         pasteData.listVNodes,
                                         pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

   
    public void pasteStop(VisualSubgraph visualSubgraph) {
    	pasteStop(visualSubgraph, null);
    }
    
    
    /**
     * Same pattern relative to a subgraph; nothing happens when visualSubgraph is null.
     */
    public void pasteStop(VisualSubgraph visualSubgraph, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2) &&
            visualSubgraph != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteStop(this, visualSubgraph,
                                    clipboardItem.copyVisualNodes(null,null),
                                    clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStop(this, visualSubgraph,
                                        pasteData.listVNodes,
                                        pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    
    public void pasteBefore(VisualNode visualNode) {
    	pasteBefore(visualNode, null);
    }
    
    /**
     * Same pattern relative to a node; nothing happens when visualNode is null.
     */
    public void pasteBefore(VisualNode visualNode, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2) &&
            visualNode != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteBefore(this, visualNode,
                                      clipboardItem.copyVisualNodes(null,null),
                                      clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteBefore(this, visualNode,
                                          pasteData.listVNodes,
                                          pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    
    public void pasteBehind(VisualNode visualNode) {
    	pasteBehind(visualNode, null);
    }
    
    /**
     * Same pattern relative to a node; nothing happens when visualNode is null.
     */
    public void pasteBehind(VisualNode visualNode, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2) &&
            visualNode != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();                
                PasteUtil.pasteBehind(this, visualNode,
                                      clipboardItem.copyVisualNodes(null,null),
                                      clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();                   
                    PasteUtil.pasteBehind(this, visualNode,pasteData.listVNodes,pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }


   /**
    * Checkpoints the journal and then opens an action with the current selection; endSelectionUndo
    * closes it and applies a requested rollback. The paste pair below does the same.
    */
   private final void beginSelectionUndo() {
        internalCheckpointRollbackState();
        journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
    }

    private final void endSelectionUndo() {
        journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
        applyPendingRollback();
    }

    private final void beginPasteUndo() {
        internalCheckpointRollbackState();
        journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));       
    }

    private final void endPasteUndo() {
        journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));        
        applyPendingRollback();
    }

    public RuleConfiguration getRuleConfiguration() {
        return ruleConfiguration;
    }

         
    public void startBulkModify() {
        super.startBulkModify();
    }

    /**
     * After bulk changes everything is rehashed at once, which also pushes the composite list that
     * rehashComposites held back.
     */
    public void stopBulkModify() {
        super.stopBulkModify();
        InteractionUtil.rehashAll(this);
    }

    
    /**
     * Creates an edge between nodes that may sit in different subgraphs, using the default edge
     * style and geometry. Returns null unless both nodes belong to graphs with the same non-null
     * root container and both defaults are set.
     */
    public final VisualEdge createCrossVisualEdge(VisualNode start, VisualNode end) {
        if(((DefaultVisualNode)start).getVisualGraphInternal() != null && ((DefaultVisualNode)end).getVisualGraphInternal() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() == ((DefaultVisualNode)end).getVisualGraphInternal().getRootContainer()) {

            if(getDefaultEdgeStyle() == null) {
                return null;
            }
                
            if(getDefaultEdgeGeometry() == null) {
                return null;
            }
                
            return NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this, start, end, null, null, getDefaultEdgeStyle(), getDefaultEdgeGeometry(), true, true, true, true); 
        } else {
            return null;
        }
    }

    
    /**
     * Same container check, but the edge is created from original, so the default style and
     * geometry are not needed.
     */
    public final VisualEdge createCrossVisualEdge(VisualEdge original, VisualNode start, VisualNode end) {
        if(((DefaultVisualNode)start).getVisualGraphInternal() != null && ((DefaultVisualNode)end).getVisualGraphInternal() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() == ((DefaultVisualNode)end).getVisualGraphInternal().getRootContainer()) {
            return NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this, original, start, end, null, null, true, true, true, true, true); 
        } else {
            return null;
        }
    }

    /**
     * True between journalPreDrop and journalPostDrop.
     */
    public boolean isDropping() {
        return compositeChangesIgnored;
    }

  
    public String getRecentLayoutContext() {
        return recentLayoutContext;
    }

  
    public void setRecentLayoutContext(String layoutKey) {
        recentLayoutContext = layoutKey;
    }
    
  
    public boolean isSaveLayoutConfiguration() {
        return saveLayoutConfiguration;
    }
    
  
    public void setSaveLayoutConfiguration(boolean saveLayout) {
        this.saveLayoutConfiguration = saveLayout;
    }

    public void setGroupHighlightMode(int groupHighlightMode) {
    }

    public int getGroupHighlightMode() {
        return 0;
    }

    
    /**
     * A listener already registered is not added again.
     */
    public void addVisualGraphViewListener(VisualGraphViewListener listener) {
        if (!this.viewListeners.contains(listener)) {
            viewListeners.add(listener);
        }
    }

    
    public void removeVisualGraphViewListener(VisualGraphViewListener listener) {
        viewListeners.remove(listener);
    }


    /**
     * The old registry is read before the superclass replaces it, so listeners receive both.
     */
    public void setRuleRegistry(RuleRegistry ruleRegistry, boolean doApplyRules) {
        RuleRegistry oldRuleRegistry = this.getRuleRegistry();
        super.setRuleRegistry(ruleRegistry, doApplyRules);
        fireRuleRegistryChanged(oldRuleRegistry, getRuleRegistry());
    }
    
    
  
    /**
     * Without a journal the entry is dropped; otherwise it is added and postChange is called on it
     * at once.
     */
    public void logCustomUndoRedo(CustomUndoRedo customUndoRedo) {          
        if(undojournal != null) {                
            UndoInfos.CustomUndoInfo undoInfo = new UndoInfos.CustomUndoInfo(undojournal, customUndoRedo); 
            undojournal.addUndoInfo(undoInfo);
            undoInfo.postChange();
        }        
    }
    
   
    /**
     * Records the current selection only when the journal level is 0, and nested calls pass null;
     * journalPostAction records it only at level 1. Both do nothing without a journal.
     */
    public void journalPreAction() {
        if(undojournal != null) {
            if(undojournal.getLevel() == 0) {
                journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                journalPreAction(null);
            }
        }
    }
    
   
    public void journalPostAction() {
        if(undojournal != null) {
            if(undojournal.getLevel() == 1) {
                journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                journalPostAction(null);
            }
        }
    }
    
   
    /**
     * Same level rule for a caller-supplied selection; a null visual undo listener means
     * journaling is off and nothing happens.
     */
    public void journalPreAction(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            if(undojournal.getLevel() == 0) {
                undolistenerVisualGraph.startAction(selectionToJournal);
            } else {
                undolistenerVisualGraph.startAction(null);
            }
        }
    }
      
   
    public void journalPostAction(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            if(undojournal.getLevel() == 1) {
                undolistenerVisualGraph.stopAction(selectionToJournal);
            } else {
                undolistenerVisualGraph.stopAction(null);
            }
        }
    }

    
    public void journalPreLayout(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startLayout(selectionToJournal);
        }
    }


    /**
     * Starts the layout step from info captured before the change and sets
     * dismissNextStartLayoutCall on the listener.
     */
    void journalPreLayout(UndoInfos.StartLayoutUndoInfo undoInfo) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startLayout(undoInfo);
            undolistenerVisualGraph.dismissNextStartLayoutCall = true;
        }
    }

   
    public void journalPostLayout(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopLayout(selectionToJournal);
        }
    }

   
    /**
     * Sets compositeChangesIgnored for the whole drop even without journaling; journalPostDrop
     * clears it as its last step.
     */
    public void journalPreDrop() {
        compositeChangesIgnored = true;
        if(undolistenerVisualGraph != null) {
            if(undojournal.getLevel() == 0) {
                undolistenerVisualGraph.startDrop(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                undolistenerVisualGraph.startDrop(null);
            }
        }
    }
    
    
    public void journalPostDrop() {
        if(undolistenerVisualGraph != null) {
            if(undojournal.getLevel() == 1) {                                 
                undolistenerVisualGraph.stopDrop(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                undolistenerVisualGraph.stopDrop(null);
            }
        }
        compositeChangesIgnored = false;
    }
    
    
    public void journalPreGenericTag() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startGenericTag();
        }
    }

    
    public void journalPostGenericTag() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopGenericTag();
        }
    }

    
    /**
     * Starts the fold entry and pauses all three undo listeners, so the fold's individual changes
     * are not journalled; journalPostFold resumes them in reverse order and closes the entry with
     * the fold results.
     */
    public void journalPreFold(ArrayList collapse, VisualGraphObject visualGraphObject) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startFold(collapse, visualGraphObject);
            undolistenerVisualGraph.disable();
            // NOTE: reenable by postFold !
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.disable();
        }
        if(undolistenerComposite != null) {
            undolistenerComposite.disable();
        }
    }
    
    public void journalPostFold(VisualSubgraph visualSubgraph, Set recentFoldedSources, Map visualEdges) {
        if(undolistenerComposite != null) {                  
            undolistenerComposite.enable();
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.enable();
        }  
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.enable();
            undolistenerVisualGraph.stopFold(visualSubgraph, recentFoldedSources, visualEdges);    
        }       
    }
    
    /**
     * Same pairing for an unfold, closed by journalPostUnfold.
     */
    public void journalPreUnfold(VisualSubgraph visualSubgraph) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startUnfold(visualSubgraph);
            undolistenerVisualGraph.disable();
            // NOTE: reenable by postUnfold !
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.disable();
        }
        if(undolistenerComposite != null) {
            undolistenerComposite.disable();
        }
    }
    
    
    public void journalPostUnfold(Set nestedFoldedSources, Map visualEdges) {     
        if(undolistenerComposite != null) {                  
            undolistenerComposite.enable();
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.enable();
        }       
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.enable();
            undolistenerVisualGraph.stopUnfold(nestedFoldedSources, visualEdges);    
        }
    }
    
    void journalRuleChange(VisualGraphObject object, String key,  String value) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.journalRuleChange(object, key, value);
        }
    }


    
    void journalPostNodeDrop(VisualSubgraph container, VisualNode node) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.journalPostNodeDrop(container, node);
        }
    }

   
    /**
     * Port changes are journalled with this view and a null second argument passed to the
     * listener.
     */
    void journalPreVisualSourcePortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.preVisualSourcePortChange(this,
                                                              null,
                                                              visualEdge);
        }
    }

    void journalPreVisualTargetPortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.preVisualTargetPortChange(this,
                                                              null,
                                                              visualEdge);
        }
    }

    void journalVisualSourcePortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.visualSourcePortChange(visualEdge);
        }
    }

    void journalVisualTargetPortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.visualTargetPortChange(visualEdge);
        }
    }
      
    
    public void journalPreIgnorePortChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startIgnorePortChanges();
        }       
    }
    
    
    public void journalPostIgnorePortChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopIgnorePortChanges();
        }        
    }
    
      
    public void journalPreIgnoreRuleChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startIgnoreRuleChanges();
        }       
    }
    
    
    public void journalPostIgnoreRuleChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopIgnoreRuleChanges();
        }        
    }
    
      
    public void journalPreIgnoreLayoutChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startIgnoreLayoutChanges();
        }       
    }
    
    
    public void journalPostIgnoreLayoutChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopIgnoreLayoutChanges();
        }        
    }
    
    /**
     * Does nothing while the journal is replaying an undo or redo; otherwise pauses the composite
     * undo listener. The _CL, _C and _CG variants pause only line, composite or group logging
     * under the same rule.
     */
    public void journalPreIgnoreCompositeChanges() {
        if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
            return;
        } else if(undolistenerComposite != null) { 	
            undolistenerComposite.disable();
        }
    }

  
    public void journalPostIgnoreCompositeChanges() {
        if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
            return;
        } else if(undolistenerComposite != null) {
            undolistenerComposite.enable();
        }
    }
    
    public void journalPreIgnoreCompositeChanges_CL() {
            if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
                return;
            } else if(undolistenerComposite != null) { 	
                undolistenerComposite.disableCompositeLineLogging();
            }
    }
    
    public void journalPostIgnoreCompositeChanges_CL() {
            if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
                return;
            } else if(undolistenerComposite != null) {
                undolistenerComposite.enableCompositeLineLogging();
            }
    }
    
    public void journalPreIgnoreCompositeChanges_C() {
            if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
                return;
            } else if(undolistenerComposite != null) { 	
                undolistenerComposite.disableCompositeLogging();
            }
    }
    /** Registered view listeners */
    private Vector viewListeners = new Vector<>();
    /** Selection hierarchy captured when copying on move */
    private CompositeHierarchy selectionHierarchy;
    
    final UndoJournal getUndoJournal()
    {
        return undojournal;
    }
    
    /**
     * True without a controller; with one, true only when automatic port reassignment is on and
     * not direction-dependent.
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

	/**
	 * Same condition as the other variants, written as no journal or not replaying.
	 */
	public void journalPostIgnoreCompositeChanges_C()
	{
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
		if ((undojournal == null) || 
			( !((undojournal.isUndoChanging()) || (undojournal.isRedoChanging()) )) )
		{
			if (undolistenerComposite != null)
			{
				this.undolistenerComposite.enableCompositeGroupLogging();
			}
		}
	}
	

	/**
	 * Feeds a pre-remove event to the visual undo listener; a veto from it is ignored. The edge
	 * and isolated-edge variants below do the same.
	 */
	public void journalPreVisualNodeRemove(VisualGraphEvent event)
	{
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
	 * Unwraps any chain of DefaultVisualPortWrapper, so a wrapper around a wrapper around port p
	 * resolves to p and then to p's node. A missing port gives null.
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

	/**
	 * Saved inhibitVetos values, last in first out; the list is created on the first push and
	 * dropped again once emptied.
	 */
	private LinkedList vetoStack = null;
	
	/** Pushes the current veto state and sets a new one
	 * 
	 * @param operation if true enables vetos, otherwise inhibits them
	 */
	public void enableVetosWithStack(boolean operation)
	{
		// With inhibitVetos false, enableVetosWithStack(false) pushes FALSE and inhibits vetoes on
		// this graph and every subgraph; the matching enableVetosFromStack pops FALSE and lifts
		// the inhibition. Calls must be paired, as in the fold and unfold repair code.
		if (vetoStack == null) vetoStack = new LinkedList();
		vetoStack.add((inhibitVetos == true?Boolean.TRUE:Boolean.FALSE));
    setInhibitVetosRecursive(!operation);
	}

	/** Restores the veto state last pushed by enableVetosWithStack
	 */
	public void enableVetosFromStack()
	{
		// A pop with nothing pushed does nothing.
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
		// The old controller is detached from this view's observer, attribute listener, container
		// and undo listener before the new one is attached, so its events stop reaching this view.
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
			// The undo listener is attached only when journaling and controller journaling are
			// both on.
			if ((this.journalActive == true) && (this.undojournal != null) && 
				(this.enabled == true))
			{
				addLayoutControllerUndoListener();
			}
		}
		
		// Listeners are told even when the same controller is set again.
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
		// null clears the modifier to 0. The setting goes through static ModifierConfig calls that
		// take no view, and hitsAt, selectAt, actAt and startActionAt read it through
		// ModifierConfig.matches.
		int modifier = 0;
		if (stroke != null) {
			modifier = ModifierConfig.modifierForKey(stroke);
		}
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
		// The graph rule is forced to accept loose objects while copies are added, and its
		// previous value is put back in finally.
		boolean oldAcceptLooseObjects = true;
		if ((rr != null) && (rr.getGraphRule() != null)) {
			oldAcceptLooseObjects = rr.getGraphRule().isAcceptLooseObjects();
			rr.getGraphRule().setAcceptLooseObjects(true);
		}
		try{
			/* Get 'Real' Selection Hierarchy*/
			this.selectionHierarchy = compositeView.getSelectionHierarchy(0);
			/* Eliminate Sub-Nodes of Selection Hierarchy*/
			this.copiedHierarchy = selectionHierarchy.eliminateChildren();
			/* Create Temporary Local Listener Vector and Copy */
			final List tempListeners = new ArrayList(this.clipboardlisteners);
			// The listeners are removed for the internal copy() and restored in finally; copy()
			// follows clipboardMode, so it may write to the system clipboard.
			this.clipboardlisteners.clear();		
			try {
				copy();
			} finally {
				this.clipboardlisteners.addAll(tempListeners);
			}
			
			// Adds the copies to the view and selects them; their list is kept on the interaction
			// handler for stopActionAt or removeCopiedItems.
			this.interaction.itemsCopiedOnMove = copyHierarchyOnMove(this.selectionHierarchy);

			// Edge points are stored for copied edges and for edges inside copied subgraphs, with
			// composite-line logging paused.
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
							PasteUtil.internalStoreEdgePoints(this.layoutController, visualSubgraph.getVisualEdgesCollection());
							visualSubgraph.visitSubgraphs(new PasteUtil.StoreEdgePointsVisitor(this.layoutController));
						}
					}
				} finally {
					//back to normal logging
					journalPostIgnoreCompositeChanges_CL();
				}
			}
			// The originals are deselected, so only the copies take part in the drag.
			final CompositeHierarchyIterator it = this.copiedHierarchy.iterator();
			while (it.hasNext()) {
				BaseComposite hierarchyComposite = it.next().getLastPathComposite();
				hierarchyComposite.setSelected(false);
			}
			// Entering copy-on-move mode makes CViewVetoableMediatorListener check copy rules on
			// every move.
			enableMode(VisualGraphView.MODE_MASK_COPY_ON_MOVE);

		}
		finally {
			if ((getRuleRegistry() != null) && (getRuleRegistry().getGraphRule() != null)) {
				getRuleRegistry().getGraphRule().setAcceptLooseObjects(oldAcceptLooseObjects);
			}
			CompositeViewOperations.recursiveEventEnable_SelectionChange(this, signalState);
		}
	}

	private boolean active;

	private transient DefaultGraphInteractionRegionCalculator interactionRegionCalculator;

	private CompositeHierarchy movedHierarchy;

	/** Set when a rollback has been requested. */
	private transient boolean rollbackRequested;

    /**
     * Deep copies every copyable node, subgraph and edge of the hierarchy, adds the copies to this
     * view and selects them. One map serves both directions: original node to copy, and copy edge
     * to original edge, so lookups by an original node find its copy and by a copy edge find its
     * original. Copies get ID -1, and children of groups with child movement disabled are skipped.
     */
    private final List copyHierarchyOnMove(final CompositeHierarchy hierarchy) {
		final Map oldMap = copyMap = new HashMap();
		final ArrayList retList = new ArrayList(hierarchy.size());
		final CompositeHierarchyIterator iter = hierarchy.iterator();
		for (; iter.hasNext();) {
			final CompositeHierarchyPath chp = (CompositeHierarchyPath) iter.next();
			final BaseComposite lastcomp = chp.getLastPathComposite();
			// Children of groups that don't allow child movement are skipped.
			BaseCompositeContainer bcc = chp.getDeepestBaseCompositeContainer();
			if (bcc instanceof CompositeGroup) {
				final CompositeGroup childGroup = (CompositeGroup) bcc;
				if (!childGroup.isChildMovementEnabled()) {
					continue;
				}
			}
			VisualGraphObject object = null;
			if (lastcomp instanceof VisualNodeComposite) {
				final VisualNodeComposite vnc = (VisualNodeComposite) lastcomp;
				object = vnc.getVisualNode();
			} else if (lastcomp instanceof VisualSubgraphComposite) {
				final VisualSubgraphComposite vnsc = (VisualSubgraphComposite) lastcomp;
				object = vnsc.getVisualSubgraph();
			} else if (lastcomp instanceof VisualEdgeComposite) {
				final VisualEdgeComposite veg = (VisualEdgeComposite) lastcomp;
				object = veg.getVisualEdge();
			}
			if (object == null) {
				continue;
			}
			// Objects that fail the copy rule are skipped without making a copy.
			if (RuleChecks.checkRuleForCopyable(ruleConfiguration, this, object)) {
				final VisualGraphObject objectCopy = object.deepCopy();
                boolean enqueue = true;
				// Keep a map of the originals to the deep copies.
				if (object instanceof VisualNode) {
					final DefaultVisualNode dnc = (DefaultVisualNode) objectCopy;
					oldMap.put(object, objectCopy);
					// For subgraphs, the child VisualNodes are mapped as well.
					if (object instanceof VisualSubgraph && objectCopy instanceof VisualSubgraph) {
						final VisualSubgraph vsgOrig = (VisualSubgraph) object;
						final VisualSubgraph vsgCopy = (VisualSubgraph) objectCopy;
						mapSubgraphNodes(oldMap, vsgOrig, vsgCopy);
					}
					// the copy gets an id of -1 so that a new id is assigned
					// when it is added
					dnc.getNode().setID(-1);
					dnc.setID(-1);
					// undo the transform for the copy
					final Boundary bound = dnc.getBoundingBox();
					final Transform2D transform = chp.buildTransform(3);
					CompositeBBoxOperations.transform(transform, bound);
					dnc.layout(bound.left, bound.top, bound.right, bound.bottom);
				} else if (object instanceof VisualEdge) {
					final DefaultVisualEdge dvec = (DefaultVisualEdge) objectCopy;
					if (dvec.getEdge() != null) {
						dvec.getEdge().setID(-1);
					}
					dvec.setID(-1);
					// and undo the transform
					final Coordinate[] coords = dvec.getComposite().getCoordinates();
					final Transform2D transform = chp.buildTransform(3);
					if (transform != null) {
						CoordinateOperations.transform(transform, coords);
					}
					dvec.getComposite().setCoordinates(coords);
					// Map the edge copy back to the original edge for later
					// cross VisualEdge setup.
					oldMap.put(objectCopy, object);
				}
				// With listeners, each one is asked in turn and a veto from any of them drops the
				// copy; the original is deselected whether or not a veto occurs.
				if (clipboardlisteners.size() > 0) {
					for (final Iterator i = clipboardlisteners.iterator(); i.hasNext();) {
						final ClipboardListener cl = (ClipboardListener) i.next();
						try {
							object.getBaseComposite().setSelected(false);
							cl.vetoableCopyOnMove(this, hierarchy, object, objectCopy);
						} catch (final VisualGraphEventVetoException e) {
							// suppress copy attempt
							enqueue = false;
							// remove original from selection
							object.getBaseComposite().setSelected(false);
						}
					}
					if (enqueue) {
						retList.add(objectCopy);
					}
				} else {
					object.getBaseComposite().setSelected(false);
					retList.add(objectCopy);
				}
			}
		}
		// mark the begin of a paste event
		if (hierarchy != null && hierarchy.size() > 0 && retList.size() > 0) {
			ClipboardUtil.firePasteBegin(this, null);
            copyInProgress = true;
		}
		// Remembers the last entry of the drawing-order map before copies are added, as the anchor
		// for reordering below.
		VisualGraphObject vgoCommand = null;
		if (vgoMap != null) {
			vgoCommand = (VisualGraphObject) vgoMap.getLast();
		}
		// rule checks are disabled while the copied nodes are added
		ruleConfiguration.enableRuleChecksWithStack(false);
		// A node the graph refuses with IllegalNodeException is skipped; rule checks come back
		// from the stack in finally.
		try {
			for (final Iterator i = retList.iterator(); i.hasNext();) {
				final VisualGraphObject obj = (VisualGraphObject) i.next();
				if (obj instanceof VisualNode) {
					final VisualNode vnode = (VisualNode) obj;
					try {
						// Port numbers are reset before the model node is added, and the visual
						// ports are matched to the model afterwards.
						vnode.getNode().internalResetPortNumbers();
						graph.addNode(vnode.getNode());
						ClipboardUtil.fixPortsFromModel(vnode);
						addVisualNode(vnode);
						vnode.getBaseComposite().setSelected(true);
					} catch (final IllegalNodeException e) {
						// silently suppress
					}
				}
			}
		} finally {
			ruleConfiguration.enableRuleChecksFromStack();
		}
		// now restore all edges
		final List tmpRetList = new ArrayList(retList);
		for (final Iterator i = tmpRetList.iterator(); i.hasNext();) {
			final VisualGraphObject obj = (VisualGraphObject) i.next();
			if (obj instanceof VisualEdge) {
				VisualEdge vedge = (VisualEdge) obj;
                // Original edge of this copy, found through the reverse mapping.
                final VisualEdge origEdge = (VisualEdge) oldMap.get(vedge);
				final VisualPort originalSrcPort = origEdge.getVisualSourcePort();
				final VisualPort originalTargetPort = origEdge.getVisualTargetPort();
                // The ends are the deepest nodes behind the original ports, or the plain visual
                // ends when a port is missing.
                final VisualNode origSrcVisualNode =
                    originalSrcPort != null ?
                        originalSrcPort.getDeepestVisualNode() :
                        origEdge.getVisualSource();
                final VisualNode origTargetVisualNode =
                    originalTargetPort != null ?
                        originalTargetPort.getDeepestVisualNode() :
                        origEdge.getVisualTarget();
				// Copied end nodes are looked up in the map by their original; the hierarchy path
				// locates the original within the copied selection.
				VisualNode copySrcNode =
					origSrcVisualNode != null ?
					    findCopiedVisualNode(origSrcVisualNode,
							hierarchy.findHierarchyPath(origSrcVisualNode.getComposite()),
							oldMap) :
						null;
				VisualNode copyTargetNode =
					origTargetVisualNode != null ?
					    findCopiedVisualNode(origTargetVisualNode,
							hierarchy.findHierarchyPath(origTargetVisualNode.getComposite()),
							oldMap) :
						null;
				// With both ends copied: different copied nodes get a cross edge from
				// NestedVisualEdgeCreator, with ports matched by denotation name and the original
				// coordinates applied; the same copied node at both ends gets the edge added as
				// isolated to its container and connected at both ends.
				if (copySrcNode != null && copyTargetNode != null) {
                    final VisualPort vpsrcCopy =
						copySrcNode.getVisualPortByName(originalSrcPort.getPort().getDenotation().getName());
                    final VisualPort vptargetCopy =
						copyTargetNode.getVisualPortByName(originalTargetPort.getPort().getDenotation().getName());
					// See if we need to add a cross edge to a subgraph.
					if (copySrcNode != copyTargetNode) {
						final VisualEdge crossVisualEdge =
							NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this, vedge, copySrcNode,
									copyTargetNode, null, null, false, false, true, true, false);
						vedge = crossVisualEdge;
                        final VisualGraphObjectContainer crossContainer = crossVisualEdge.getParentContainer();
						crossContainer.specificPortReassignmentVisualEdge(vedge, new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
								originalSrcPort.getPort().getDenotation().getName(), copySrcNode), new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
								originalTargetPort.getPort().getDenotation().getName(), copyTargetNode));
						vedge.getComposite().setCoordinates(origEdge.getComposite().getCoordinates());
					} else {
						final VisualGraphObjectContainer vgoc = copySrcNode.getParentContainer();
						// transform original spline to new parent comp
						if (vgoc instanceof VisualSubgraph) {
							transformEdgeToSubgraph((VisualSubgraph) vgoc, vedge);
						}
						vgoc.addIsolatedVisualEdge(vedge);
						InteractionUtil.connectSource(vedge, copySrcNode, vpsrcCopy);
						InteractionUtil.connectTarget(vedge, copyTargetNode, vptargetCopy);
					}
				} else if (copySrcNode != null) {
					// only the source is copied
					final VisualGraphObjectContainer vgoc = copySrcNode.getParentContainer();
					// transform original spline to new parent comp
					if (vgoc instanceof VisualSubgraph) {
						transformEdgeToSubgraph((VisualSubgraph) vgoc, vedge);
					}
					vgoc.addIsolatedVisualEdge(vedge);
					InteractionUtil.connectSource(vedge, copySrcNode, copySrcNode.getVisualPortByName(originalSrcPort.getPort().getDenotation().getName()));
				} else if (copyTargetNode != null) {
					// only the target is copied
					final VisualGraphObjectContainer vgoc = copyTargetNode.getParentContainer();
					// transform original spline to new parent comp
					if (vgoc instanceof VisualSubgraph) {
						transformEdgeToSubgraph((VisualSubgraph) vgoc, vedge);
					}
					vgoc.addIsolatedVisualEdge(vedge);
					InteractionUtil.connectTarget(vedge, copyTargetNode, copyTargetNode.getVisualPortByName(originalTargetPort.getPort().getDenotation().getName()));
				} else {
					// With neither end copied the edge copy stays isolated in this view; with one
					// end copied, as above, it joins that node's container and is connected at
					// that end only.
					addIsolatedVisualEdge(vedge);
				}
				vedge.getBaseComposite().setSelected(true);
			}
		}
		// In free drawing order the copies are moved next to the remembered anchor and the maps
		// reordered. A custom undo entry repeats the reordering on redo; its undo is empty.
		if (retList.size() > 0 && internalGetDrawingOrder() == VisualGraphView.DRAW_FREE && vgoMap != null && vgoproxyMap != null) {
			VisualGraphViewUtil.reorderDrawingOrderMaps(vgoCommand, retList, vgoMap, vgoproxyMap);
			VisualGraphViewUtil.reorderVisualGraphVGOMaps2DrawingOrder(this);
			final VisualGraphObject object2 = vgoCommand;
			logCustomUndoRedo(new CustomUndoRedo() {
				private final VisualGraphObject sourceObject = object2;

				private final ArrayList sourceList = retList;

				private final DefaultVisualGraph sourceGraph = DefaultVisualGraphView.this;

				public void undo() {
				}

				public void redo() {
					VisualGraphViewUtil.reorderDrawingOrderMaps(sourceObject, sourceList, sourceGraph.vgoMap, sourceGraph.vgoproxyMap);
					VisualGraphViewUtil.reorderVisualGraphVGOMaps2DrawingOrder(sourceGraph);
				}
			});
			rehashComposites();
		}
		return retList;
	}

	/*
	 * Looks up the copy of a VisualNode in the passed in map. If none is
	 * found, the subgraphs of the hierarchy path are walked from the deepest
	 * one upwards for a copied ancestor, and from there down again.
	 */
	private final VisualNode findCopiedVisualNode(final VisualNode sourceNode, final CompositeHierarchyPath hierarchyPath, final Map map) {
		VisualNode copyNode = (VisualNode) map.get(sourceNode);
		if (copyNode == null && hierarchyPath != null) {
			final BaseCompositeContainer[] bccArray = hierarchyPath.getBaseCompositeContainerArray();
			VisualSubgraph commonAncestor = null;
			int startIndex = bccArray.length - 1;
			while (startIndex >= 0) {
				if (bccArray[startIndex] instanceof VisualSubgraphComposite) {
					final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex];
					commonAncestor = (VisualSubgraph) map.get(vsgc.getVisualSubgraph());
					if (commonAncestor != null) {
						break;
					}
				}
				startIndex--;
			}
			startIndex++;
			if (startIndex >= 0 && commonAncestor != null) {
				while (startIndex < bccArray.length && bccArray[startIndex] instanceof VisualSubgraphComposite) {
					final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex];
					commonAncestor = (VisualSubgraph) commonAncestor.getVisualNodeByID(vsgc.getVisualSubgraph().getID());
					startIndex++;
				}
			}
		}
		return copyNode;
	}

	/*
	 * Transforms the spline of an edge to be enclosed by its new parent
	 * composite.
	 */
	private final void transformEdgeToSubgraph(final VisualSubgraph parentSubgraph, final VisualEdge edge) {
		if (parentSubgraph != null) {
			final CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(parentSubgraph.getCompositeGroup());
			// Applies the subgraph group's path transform to the edge's coordinates before the
			// edge is added to that subgraph.
			final Transform2D transform = path.buildTransform(0);
			if (transform != null) {
				final Coordinate[] coords = edge.getComposite().getCoordinates();
				CoordinateOperations.transform(transform, coords);
				edge.getComposite().setCoordinates(coords);
			}
		}
	}

	/*
	 * Maps the nested VisualNodes of an original subgraph to the nodes with
	 * the same id in its copy, recursing into nested subgraphs.
	 */
	private final void mapSubgraphNodes(final Map oldMap, final VisualSubgraph vsgOrig, final VisualSubgraph vsgCopy) {
        // Nested nodes are matched by the original's ID inside the copy; nested subgraphs recurse,
        // so every level of a deeper tree is mapped too.
        final Iterator iterOrig = vsgOrig.getVisualNodes();
		while (iterOrig.hasNext()) {
            final VisualNode vnOrig = (VisualNode) iterOrig.next();
            final VisualNode vnCopy = vsgCopy.getVisualNodeByID(vnOrig.getID());
			if (vnCopy != null) {
				oldMap.put(vnOrig, vnCopy);
				if (vnOrig instanceof VisualSubgraph && vnCopy instanceof VisualSubgraph) {
					final VisualSubgraph vsgOrig2 = (VisualSubgraph) vnOrig;
					final VisualSubgraph vsgCopy2 = (VisualSubgraph) vnCopy;
					mapSubgraphNodes(oldMap, vsgOrig2, vsgCopy2);
				}
			}
		}
	}

	/**
	 * Leaves copy-on-move mode. If a copy was made, the copies of items that lay inside copied
	 * subgraphs are selected, found by walking from the deepest copied ancestor down by ID with
	 * selection events off; then all copy state is cleared.
	 */
	private final void reselectCopiedItems(final InteractionInfo interactionInfo) {
		disableMode(VisualGraphView.MODE_MASK_COPY_ON_MOVE);
		if (copyInProgress) {
			final Map retMap = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
			try {
				for (final CompositeHierarchyIterator iter = copiedHierarchy.iterator(); iter.hasNext();) {
					VisualSubgraph vsg = null;
					final CompositeHierarchyPath hierarchyPath = (CompositeHierarchyPath) iter.next();
					final BaseCompositeContainer[] bccArray = hierarchyPath.getBaseCompositeContainerArray();
					int startIndex = bccArray.length - 1;
					while (startIndex >= 0) {
						if (bccArray[startIndex] instanceof CompositeGroup) {
							final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex];
							vsg = (VisualSubgraph) copyMap.get(vsgc.getVisualSubgraph());
							if (vsg != null) {
								break;
							}
						}
						startIndex--;
					}
					if (vsg != null) {
						for (; startIndex < bccArray.length - 1; startIndex++) {
							final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex + 1];
							vsg = (VisualSubgraph) vsg.getVisualNodeByID(vsgc.getVisualSubgraph().getID());
						}
						final BaseComposite lastPathComposite = hierarchyPath.getLastPathComposite();
						if (lastPathComposite instanceof VisualSubgraphComposite) {
							// select the copy
							final VisualSubgraphComposite vsc = (VisualSubgraphComposite) lastPathComposite;
							final VisualSubgraph lastsubgraph = vsc.getVisualSubgraph();
							final VisualNode vnc = vsg.getVisualNodeByID(lastsubgraph.getID());
							if (vnc != null) {
								vnc.getComposite().setSelected(true);
							}
						} else if (lastPathComposite instanceof VisualNodeComposite) {
							// select the copy
							final VisualNodeComposite vnc = (VisualNodeComposite) lastPathComposite;
							final VisualNode lastnode = vnc.getVisualNode();
							final VisualNode vice = vsg.getVisualNodeByID(lastnode.getID());
							if (vice != null) {
								vice.getComposite().setSelected(true);
							}
						} else if (lastPathComposite instanceof VisualEdgeComposite) {
							final VisualEdgeComposite vec = (VisualEdgeComposite) lastPathComposite;
							final VisualEdge lastedge = vec.getVisualEdge();
							VisualEdge vice = vsg.getVisualEdgeByID(lastedge.getID());
							if (vice == null) {
								vice = vsg.getIsolatedVisualEdgeByID(lastedge.getID());
							}
							if (vice != null) {
								vice.getComposite().setSelected(true);
							}
						}
					}
				}
			} finally {
				CompositeViewOperations.recursiveEventEnable_SelectionChange(this, retMap);
			}
			interaction.itemsCopiedOnMove = null;
			movedHierarchy = null;
			copiedHierarchy = null;
			copyInProgress = false;
		}
	}

	/**
	 * Leaves copy-on-move mode and, if a copy was made, removes each copy from its visual
	 * container and the model. A copy with no container is skipped, and any failure moves on to
	 * the next copy.
	 */
	private final void removeCopiedItems() {
		disableMode(VisualGraphView.MODE_MASK_COPY_ON_MOVE);
		if (copyInProgress) {
			for (final Iterator iter = interaction.itemsCopiedOnMove.iterator(); iter.hasNext();) {
				try {
					final VisualGraphObject o = (VisualGraphObject) iter.next();
					final VisualGraphObjectContainer vogoc = o.getParentContainer();
					if (vogoc == null) {
						continue;
					}
					final GraphObjectContainer goc = vogoc.getGraphObjectContainer();
					if (o instanceof VisualNode) {
						final VisualNode vn = (VisualNode) o;
						vogoc.removeVisualNode(vn);
						goc.removeNode(vn.getNode());
					} else if (o instanceof VisualEdge) {
						final VisualEdge ve = (VisualEdge) o;
						vogoc.removeVisualEdge(ve);
						goc.removeEdge(ve.getEdge());
					}
				} catch (final Exception e) {
					// failures while removing are ignored
				}
			}
			interaction.itemsCopiedOnMove = null;
			movedHierarchy = null;
			copiedHierarchy = null;
			copyInProgress = false;
		}
	}

	/**
	 * Only the first call before applyPendingRollback takes effect, so nested operations such as a
	 * paste inside an interaction keep the outermost checkpoint.
	 */
	public void internalCheckpointRollbackState() {
		if (undojournal != null) {
			// Checkpoint, unless already done.
			if (checkpointState == null) {
				checkpointState = undojournal.getState();
			}
		}
	}

	/**
	 * Ignored without a journal or while the journal reports isChanging.
	 */
	public void requestRollback() {
		if (undojournal != null && !undojournal.isChanging()) {
			rollbackRequested = true;
		}
	}

	/**
	 * Restores the checkpoint only when a rollback was requested and a checkpoint exists, then
	 * rehashes, relayouts and notifies. The finally block clears both the request and the
	 * checkpoint every time, so a request made without a checkpoint is dropped. A listener that
	 * calls requestRollback during deleteSelection gets the whole deletion undone when
	 * deleteSelection reaches this call.
	 */
	final void applyPendingRollback() {
		try {
			if (checkpointState != null && undojournal != null && rollbackRequested) {
				undojournal.setStateWithUndo(checkpointState);
				undojournal.killEmptyActionAndRestoreLostRedos();
				InteractionUtil.rehashAll(this);
				performLayout();
				// Inform any listeners that something happened in this graph.
				fireLayout();
			}
		} finally {
			rollbackRequested = false;
			checkpointState = null;
		}
	}

	public boolean isRollbackActive() {
		return rollbackRequested;
	}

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

		/**
		 * Relayouts after attribute changes that affect layout; it is skipped during deletion,
		 * without a controller that supports dynamic layout, or when the controller state has its
		 * 2 bit set. Node and subgraph composites trigger on a changed Geometry Foldable attribute
		 * or on any path matching "*:Text"; edge composites trigger on Sign, or on Line Type,
		 * MarkerBegin or MarkerEnd. A node change matching both conditions lays out twice.
		 */
		public void attributesChanged(AttributableOnSetEvent event) {
			if (view.activeDeleteOperation || view.layoutController == null
					|| (!view.layoutController.isDynamicLayoutSupported())
					|| (view.layoutController.getState() & 2) != 0)
				return;
			if (event.getAttributableOnSet() instanceof VisualNodeComposite
					|| event.getAttributableOnSet() instanceof VisualSubgraphComposite) {
				AttributeSet as = event.getChangedAttributesTree();
				if (as == null)
					return;
				Attribute attribute = as.get("Geometry");
				if (attribute != null) {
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
					if (type != null || markerbegin != null
							|| markerend != null) {
						view.performLayout();
						view.fireLayout();
					}
				}
			}
		}

		/**
		 * Calls applyDynamic directly rather than performLayout, so scrolling relayouts even while
		 * an unfold is in progress; only a drop or a missing controller stops it.
		 */
		public void viewScrolled(ViewScrolledEvent event) {
			if (view.compositeChangesIgnored || view.layoutController == null)
				return;
			view.layoutController.applyDynamic();
		}

		/**
		 * Moves during an action are left to actAt; outside one they relayout unless the
		 * controller state has its 2 bit set. Resizes follow the same rule.
		 */
		public void compositePostMoving(MoveEvent event) {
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

		/**
		 * Ignored while the journal replays undo or redo; otherwise the layout runs with the
		 * visual undo listener paused, so it is not journalled with the fold change.
		 */
		public void groupFoldStateChanged(GroupFoldStateChange groupChange) {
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
		 * In copy-on-move mode, moving a selected node or subgraph whose rule forbids copying is
		 * vetoed, which stops the copy drag; other composites pass unchecked.
		 */
		public void vetoableCompositePreMoving(MoveEvent event)
				throws CompositeEventVetoException {
			Composite comp = event.getComposite();
			if (comp instanceof VisualNodeComposite) {
				VisualNodeComposite vnc = (VisualNodeComposite) comp;
				VisualNode vn = vnc.getVisualNode();
				if (view.compositeView.isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE)
						&& vnc.isSelected()
						&& (!RuleChecks.checkRuleForCopyable(ruleConfiguration, view, vn))) {
					throw new CompositeEventVetoException("", event);
				}
			} else if (comp instanceof VisualSubgraphComposite) {
				VisualSubgraphComposite vsc = (VisualSubgraphComposite) comp;
				VisualSubgraph vg = vsc.getVisualSubgraph();
				if (view.compositeView.isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE)
						&& vsc.isSelected()
						&& (!RuleChecks.checkRuleForCopyable(ruleConfiguration, view, vg))) {
					throw new CompositeEventVetoException("", event);
				}
			} else {
				return;
			}
		}

		/**
		 * Same check for selected edge lines.
		 */
		public void vetoableCompositePreMoving(LineMoveEvent event)
				throws CompositeLineEventVetoException {
			CompositeLine comp = event.getCompositeLine();
			if (comp instanceof VisualEdgeComposite) {
				VisualEdgeComposite vec = (VisualEdgeComposite) comp;
				VisualEdge ve = vec.getVisualEdge();
				if (view.compositeView.isModeEnabled(VisualGraphView.MODE_MASK_COPY_ON_MOVE)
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

		/**
		 * Watches "Common options:Nodes:Relayout nodes on change" on the controller and switches
		 * auto-layout mode to match when its value really changes; both the old and the new value
		 * must be non-null. Changing it from false to true calls enableMode, which runs a layout
		 * at once.
		 */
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
						if (o != null
								&& oldValue != null
								&& !o.equals(oldValue)) {
							boolean b = ((Boolean) o).booleanValue();
							if (b)
								view.enableMode(VisualGraphView.MODE_MASK_AUTOLAYOUT);
							else
								view.disableMode(VisualGraphView.MODE_MASK_AUTOLAYOUT);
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

		// vg is the graph that owns the container: the container itself, or the visualgraph of a
		// subgraph.
		VisualGraph vg = (vgoc instanceof VisualGraph) ? (VisualGraph) vgoc
				: ((DefaultVisualSubgraph) vgoc).visualgraph;
		VisualSubgraph vsg = (vgoc instanceof VisualSubgraph) ? (VisualSubgraph) vgoc
				: null;

		// pre-checks
		VisualNodeRemoveInfo vni = null;
		// The pre-checks depend on the container type; a subgraph reporting no change ends the
		// call without removing anything.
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
		if (vni != null) {
			// ////////////////////////////////////////////////////////////
			// support of undo/redo

			Object cehs = null;
			// In a cascade delete that is not rejected, a resulting loop that loops are not
			// allowed to form falls back to a generic journal tag. Otherwise the pre-remove events
			// are fired first, and a veto resets the journal state and returns before anything is
			// removed.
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

					// Events on the containers involved stay off, and node removal is not
					// journalled, until the cascade is finished below.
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

			// The model node is removed after the visual node.
			vgoc.getGraphObjectContainer().removeNode(vn.getNode());

			if (vni.isCascade11DeleteOperation && !vni.rejectCascade) {
				VisualEdge ve_in = vni.veCascadeInfo.ve_in;
				VisualEdge ve_out = vni.veCascadeInfo.ve_out;
				VisualGraphObjectContainer vgoc_in = vni.veCascadeInfo.inEdgeVGOC;
				VisualGraphObjectContainer vgoc_out = vni.veCascadeInfo.outEdgeVGOC;

				// The loop case only closes the generic tag; no cascade events follow.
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

					// Fires the cascade events and then the removal events; the edge-cascade-only
					// and inhibited node pre-remove flags on the undo listeners are reset in
					// finally.
					VisualNodeCascadeNodeDeleteOperation
							.enableEvents(vgoc,
									vni.veCascadeInfo.cascadeEdgeVGOC,
									vgoc_in, vgoc_out);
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
					
						journalPostAction(CompositeHierarchyUtilities
								.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));

						// we remember the rule change as undoable
						if (this.undolistenerVisualGraph != null) {
							this.undolistenerVisualGraph.journalRuleChange(vn,
									oldRule, vn.getRule());
						}

						((DefaultVisualGraph) vg).fireVisualNodeRemoved(vn,
								oldWorldID);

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
	 * Pauses both the visual and the logical graph undo listeners, and the Post variant resumes
	 * them; the node-adding pair below does the same.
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
	 * Makes the journal join the following entries to the previous group until
	 * journalPostJoinWithPrevious is called.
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
	 * Installs paint formats for three modes: mode 0 with sub-mode 2, edge creation and
	 * zoom-to-rectangle. A failure in any step skips the remaining ones and keeps whatever
	 * compositeView had.
	 */
	private final void completeInitialization() {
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
									VisualGraphView.MODE_MASK_EDGE_CREATION);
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
									VisualGraphView.MODE_MASK_ZOOM_RECTANGLE);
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
	 * Drag representation mode 2 picks the multi key when more than one top-level item is selected
	 * and the single key otherwise; mode 3 and all other modes use the single key.
	 */
	private Object dragRepresentationKey() {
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
	private String getSubgraphStyleName() {
		// When copying is enabled, the name carries the static counter as a suffix. An emptySubgraphStyleCopies of
		// 0 gives "DefaultEmptySubgraphStyle", and 3 gives "DefaultEmptySubgraphStyle.3". All
		// views share this counter.
		if (DefaultVisualGraphView.COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE)
			return DEFAULT_EMPTYSUBGRAPH_STYLE_NAME
					+ (emptySubgraphStyleCopies > 0 ? "." + emptySubgraphStyleCopies : "");
		return getDefaultEmptySubgraphStyle();
	}

	/**
	 * Answers the default subgraph geometry. By default the intrinsic subgraph
	 * geometry is answered.
	 * 
	 * @return String
	 */
	private String getSubgraphGeometryName() {
		// Uses the same scheme with emptySubgraphGeometryCopies, so a value of 2 gives
		// "DefaultEmptySubgraphGeo.2".
		if (DefaultVisualGraphView.COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE)
			return DEFAULT_EMPTYSUBGRAPH_GEOMETRY_NAME
					+ (emptySubgraphGeometryCopies > 0 ? "." + emptySubgraphGeometryCopies : "");
		return getDefaultEmptySubgraphGeometry();
	}

	/**
	 * Sets this view as the base composite container of all node, edge and
	 * isolated edge proxies.
	 */
	private final void createComposites() {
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
