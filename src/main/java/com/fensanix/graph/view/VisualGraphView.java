package com.fensanix.graph.view;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.util.ActionLog;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.event.ClipboardListener;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeDropHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandlerRegistry;
import com.fensanix.graph.view.event.VisualGraphViewListener;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.Collection;

/**
 * Several constant groups reuse the same numbers: DRAW_EDGES_FIRST, PASTE_ORIENTATION_NONE,
 * APPLICATION_CLIPBOARD_MODE and GROUP_HIGHLIGHTMODE_PLAIN are all 0, and CURSOR_COPY_ON_MOVE,
 * DRAGREPRESENTAION_COPY_SINGLE and HIGHLIGHT_COPY are all 100. A value only means something
 * together with the setter or key it is passed to. The MODE_MASK_* flags are single bits: 1024,
 * 2048, 4096 and 8192. They can be OR-ed into one int and tested independently. Each journalPre...
 * method is documented with a matching journalPost... method, and enableVetosWithStack has a
 * matching enableVetosFromStack. Call them in pairs so that the pushed or suspended state is
 * restored. The undo/redo depth defaults to 50, and -1 means unlimited.
 */
public interface VisualGraphView extends VisualGraph, CompositeView
{
    /** The default undo/redo depth. */
    public final static int DEFAULT_UNDOREDOLIMIT = 50;

    /** 
     * A graph drawing order containing first edges and than nodes.
     * This is the default order.
     */
    public final static int DRAW_EDGES_FIRST = 0;
    /** 
     * A graph drawing order containing first nodes and than edges.
     */
    public final static int DRAW_NODES_FIRST = 1;
    /** 
     * A graph drawing order where edges can be between 2 edges or between an edge and a node.
     */
    public final static int DRAW_FREE = 2;
    /** 
     * Copy/paste orientation to parent composite with parent location or preferred location
     * and size.
     */
    public final static int PASTE_ORIENTATION_NONE = 0;
    /** 
     * Copy/paste orientation to the right of the selection that is part of the current view.
     */
    public final static int PASTE_ORIENTATION_LEFT_TO_RIGHT = 1;
    /** 
     * Copy/paste orientation to the bottom of the selection that is part of the current view.
     */
    public final static int PASTE_ORIENTATION_TOP_TO_BOTTOM = 2;
    /** 
     * Copy/paste is done using the clipboard of the application.
     */
    public final static int APPLICATION_CLIPBOARD_MODE = 0;
    /** 
     * Copy/paste is done using the system clipboard of the application.
     */
    public final static int SYSTEM_CLIPBOARD_MODE = 1;
    /** 
     * A preference key for a mouse - binding which permits
     * to copy any dragged node. Should be placed after
     * a node has been selectd.
     * <br/>
     * Int. Needs an already selected node.
     */
    public final static int CURSOR_COPY_ON_MOVE = 100;
    /** 
     * {@link #CURSOR_COPY_ON_MOVE}. 
     */
    public final static Object CURSOR_KEY_COPY_ON_MOVE = new Integer(CURSOR_COPY_ON_MOVE);
    /** 
     * {@link #CURSOR_COPY_ON_MOVE}. 
     */
    public final static int DRAGREPRESENTAION_COPY_SINGLE = 100;
    /** 
     * {@link #CURSOR_COPY_ON_MOVE}. 
     */
    public final static Object DRAGREPRESENTAION_KEY_COPY_SINGLE = new Integer(DRAGREPRESENTAION_COPY_SINGLE);
    /** 
     * {@link #CURSOR_COPY_ON_MOVE}. 
     */
    public final static int DRAGREPRESENTAION_COPY_MULTI = 101;
    /** 
     * {@link #CURSOR_COPY_ON_MOVE}. 
     */
    public final static Object DRAGREPRESENTAION_KEY_COPY_MULTI = new Integer(DRAGREPRESENTAION_COPY_MULTI);
    /** 
     * {@link #CURSOR_COPY_ON_MOVE}. 
     */
    public final static int HIGHLIGHT_COPY = 100;
    /** 
     * {@link #CURSOR_COPY_ON_MOVE}.  
     */
    public final static Object HIGHLIGHT_KEY_COPY = new Integer(HIGHLIGHT_COPY); 
    
    /** Simple update mode for visual edges. */
    public final static int UPDATEMODE_SIMPLE = 1;
    /** Plain update mode for visual edges. */
    public final static int UPDATEMODE_PLAIN = 2;
    /** Orthogonal update mode for visual edges. */
    public final static int UPDATEMODE_ORTHOGONAL = 3;
    
    /** Flag marking that edge creation is currently in process. */
    public final static int MODE_MASK_EDGE_CREATION = 1 << 10;		    
    /** Flag marking that a zoom to a dragged rectangle is in process. */
    public final static int MODE_MASK_ZOOM_RECTANGLE = MODE_MASK_EDGE_CREATION << 1;		    
    /** Flag marking that autolayout is currently in process. */
    public final static int MODE_MASK_AUTOLAYOUT = MODE_MASK_ZOOM_RECTANGLE << 1;		    
    /** Flag marking that a node is currently moved while pushing a certain/shift dnd key. */
    public final static int MODE_MASK_COPY_ON_MOVE = MODE_MASK_AUTOLAYOUT << 1;	
    
    
    /** 
     * The <tt>GraphView</tt>s group highlighting mode is plain.
     * This implies that group highlighting handles any outer edge
     * to be highlighted.
     */
    public static final int GROUP_HIGHLIGHTMODE_PLAIN = 0;
    /** 
     * The <tt>GraphView</tt>s group highlighting mode is constrained.
     * This implies that group highlighting is only enabled for deep
     * dnd of edges but not for shifting outer edges of moved nodes.
     */
    public static final int GROUP_HIGHLIGHTMODE_CONSTRAINED = 1;

    
    /**
     * Destroys this view.
     */
    public void destroy();
    
    /**
     * Gets the graphs drawing order.
     * In a {@link #DRAW_FREE} graph the visual edges
     * anchoring on eges can be visual parents of edges.
     * The slow recursive algorithms for rule evaluation are required.
     * 
     * @return The visual graphs drawing order.
     */
    public int getDrawingOrder();

    /**
     * Sets drawing order of the visual elements.
     * After all elements are inserted into a {@link #DRAW_FREE}
     * <tt>VisualGraphView</tt> a <tt>ClassCastException</tt>
     * may occurr when switching to {@link #DRAW_EDGES_FIRST} or {@link #DRAW_NODES_FIRST}.
     *
     * @param drawingOrder The new drawingOrder.
     */
    public void setDrawingOrder(int drawingOrder);

    /**
     * Get the dedicated GraphController for the GraphView. An error is thrown,
     * if no GraphController has been registered and the operation is demanded
     * for any model related operation.
     * 
     * @return The GraphController
     */
    public GraphController getGraphController();
    
    /**
     * Registers a NestedVisualEdgeCreationController for nested edge creation support.
     * 
     * @param controller The NestedVisualEdgeCreationController
     */
    public void registerNestedVisualEdgeCreationController(NestedVisualEdgeCreationController controller);

    /**
     * Unregisters a registered NestedVisualEdgeCreationController and returns the old one.
     * 
     * @return controller The previously registered NestedVisualEdgeCreationController
     */
    public NestedVisualEdgeCreationController unregisterNestedVisualEdgeCreationController();

    /**
     * Sets the visual edge updating mode.
     * @param mode The new visual edge updating mode.
     * @see #UPDATEMODE_SIMPLE
     * @see #UPDATEMODE_PLAIN
     * @see #UPDATEMODE_ORTHOGONAL
     */
    public void setVisualEdgeUpdateMode(int mode);
    /**
     * Returns the visual edge updating mode.
     * @return The visual edge updating mode.
     */
    public int getVisualEdgeUpdateMode();

    /**
     * Enables verification after underlying graph modifications.
     */
    public void enableVerify();

    /**
     * Disables verification after underlying graph modifications.
     */
    public void disableVerify();
    
    /**
     * Begins multiple port highlighting.
     * @see #highlightPorts(int[], int[], int[])
     * @see #endHighlighting()
     */
    public void beginHighlighting();
    
    /**
     * Ends multiple port highlighting and triggers the view to repaint.
     * @see #beginHighlighting()
     * @see #highlightPorts(int[], int[], int[])
     */
    public void endHighlighting();

    /**
     * Adds a bunch of ports to the draggedPorts set used
     * by the <tt>GraphPainterVisitor</tt> when painting.
     * 
     * Ports that will be part of drop or paste operations are inserted into
     * different rule categories according to corresponding edge rules (styles 1-2-3).
     * 
     * Note: The cursorPort is contained redundantly also in the according
     * draggedPorts-list for consistency to normal drop and paste operations.
     * Behaviour enforces slight differences in
     * the presentation logic for edge paint-position updating.
     * 
     * In case of multiple drop or paste operations ports will be removed one-by-one
     * after they are placed.
     * The painted motion port markers will disappear once the draggedPorts sets are empty.
     * @see #endHighlighting()
     * 
     * @param styleRuledMotionPorts1 Ports that will be assigned snap-position update mode 1.
     * @param styleRuledMotionPorts2 Ports that will be assigned snap-position update mode 2.
     * @param styleRuledMotionPorts3 Ports that will be assigned snap-position update mode 3.
     */
    public void highlightPorts(int[] styleRuledMotionPorts1, int[] styleRuledMotionPorts2, int[] styleRuledMotionPorts3);
    /**
     * For any nested edge that is not moved with a multiple node drop and therefore requires
     * to have its snap position updated.
     * Each nested view handles this movement in its own coordinate system
     * refering to its parent visualsupport.
     * The according multiple move information is gathered in the top view regions.
     * @param affectedEdge The affected edge.
     */
    public void highlightPorts(CompositeLine affectedEdge, int styleRuledMotionPort);
    /**
     * Positions and tags as visible those edges that represent insert highlights.
     * The edges are positioned between a source and a target node.
     * Furthermore, a boolean indicating the edge direction and a highlight type ID
     * need to be entered.
     * @param transientNode the node representing the transient move.
     * @param highlightType The type of highlighting desired.
     * @param ruleID The index of the rule.
     */
    public void highlightEdgeInsertsAndVisualNodeOverlays(VisualNode transientNode, int highlightType, int ruleID);

    /**
     * Highlights those nodes of a cross move that the subgraph of a cross graph
     * has to be placed onto to refer to the same ports of the main graph modified
     * by the move. 
     * @param moveRoot the transient root node.
     */
    public void highlightCrossGroupMoves(VisualNode moveRoot);

    /**
     * Clears highlights from any edges. An implied call to {@link #beginHighlighting()} is performed.
     */
    public void clearHighlights();

    /**
     * Drops a transient visual node into the view.
     * @param gNode the transient visual node to be dropped into this view.
     */
    public void postDropVisualNode(VisualNode gNode);
    
    /**
     * Folds all currently selected subgraphs.
     */
    public void foldSelection();
    
    /**
     * Unfolds all currently selected subgraphs.
     */
    public void unfoldSelection();
    
    /**
     * Splits the specified edge.
     * @param oldEdge the edge.
     * @param inNode the node to be inserted in the edges path. 
     * @return <code>VisualEdge[]</code> the newly created edges.
     */
    public VisualEdge[] splitEdge(VisualEdge oldEdge, VisualNode inNode);
    
    /**
     * Gets the default edge geometry used within this graph view.
     * @return String The currently registered default edge geometry
     */
    public String getDefaultEdgeGeometry();

    /**
     * Sets the default edge geometry used within this VisualGraphView.
     * @param defaultEdgeGeometry The currently registered default edge geometry used within this VisualGraphView
     */
    public void setDefaultEdgeGeometry(String defaultEdgeGeometry);

    /**
     * Returns the default style for visual edges.
     * @return The default style for visual edges.
     */
    public String getDefaultEdgeStyle();
    /**
     * Sets the default style for visual edges and applies it to all edges.
     * @param defaultEdgeStyle The default edge style.
     */
    public void setDefaultEdgeStyle(String defaultEdgeStyle);

    /**
     * Sets the default rule used for folded subgraphs within
     * this VisualGraphView.
     * @param The default subgraph rule
     */
    public void setDefaultFoldedSubgraphRule(String defaultFoldedSubgraphRule);
    /**
     * Gets the default rule used for folded subgraphs within
     * this VisualGraphView.
     * @return The default subgraph rule
     */
    public String getDefaultFoldedSubgraphRule();

    /**
     * Sets the default size used for folded subgraphs within
     * this VisualGraphView.
     * @param The default subgraph size
     */
    public void setDefaultFoldedSubgraphSize(Size defaultFoldedSubgraphSize);
    /**
     * Gets the default size used for folded subgraphs within
     * this VisualGraphView.
     * @return The default subgraph size
     */
    public Size getDefaultFoldedSubgraphSize();

    /**
     * Sets the default geometry used for folded subgraphs within
     * this VisualGraphView.
     * @param The default subgraph geometry
     */
    public void setDefaultFoldedSubgraphGeometry(String defaultFoldedSubgraphGeometry);
    /**
     * Gets the default geometry used for folded subgraphs within
     * this VisualGraphView.
     * @return The default subgraph geometry
     */
    public String getDefaultFoldedSubgraphGeometry();

    /**
     * Sets the default style used for folded subgraphs within
     * this VisualGraphView.
     * @param The default subgraph style
     */
    public void setDefaultFoldedSubgraphStyle(String defaultFoldedSubgraphStyle);

    /**
     * Gets the default style used for folded subgraphs within
     * this VisualGraphView.
     * @return The default subgraph style
     */
    public String getDefaultFoldedSubgraphStyle();
    
    /**
     * Sets the default geometry used for empty subgraphs within
     * this VisualGraphView.
     * @param The default subgraph style
     */
    public void setDefaultEmptySubgraphGeometry(String defaultEmptySubgraphGeometry);

    /**
     * Gets the default geometry used for empty subgraphs within
     * this VisualGraphView.
     * @return The default empty subgraph geometry
     */
    public String getDefaultEmptySubgraphGeometry();
    
    /**
     * Sets the default style for empty subgraphs within this <code>VisualGraphView</code>
     * to parameter <code>style</code>. 
     * @param style The default style for empty subgraphs.
     */
    public void setDefaultEmptySubgraphStyle(String style);

    /**
     * Returns the current default style for subgraph items.
     * @return The currently set default style for subgraph items.
     */
    public String getDefaultEmptySubgraphStyle();
    
    /**
     * An operation encapsulating the whole subtree below the <tt>CompositeView</tt>.
     * Some models may need several requests to the nodes for performance and memory usage.
     * Furthermore, the visual edges of the view are processed independently.
     * Such an occurence needs the entire llayout operation to take palce.
     * 
     * @param recursive A boolean indicating whether or not
     *        to update recursively the contained composites.
     */
    public void updateView(boolean recursive);
    
    /**
     * Deletes the current selection.
     */
    public void deleteSelection();

    /**
     * Creates a deep copy of the current view.
     * @param gc The target <code>GraphController</code>.
     * @return The deep copied view.
     */
    public VisualGraphView deepCopy(GraphController gc);
    
    /**
     * Creates a deep copy of the current view but does not 
     * take over its underlying nodes and edges.
     * @param gc The target <code>GraphController</code>.
     * @return The deep copied view.
     */
    public VisualGraphView deepCopyWithoutNodesAndEdges(GraphController gc);
    
    /**
     * Adds a clipboard listener.
     * @param listener a clipboard listener.
     */
    public void addClipboardListener(ClipboardListener listener);
    /**
     * Removes a clipboard listener.
     * @param listener The listener to be removed.
     */
    public void removeClipboardListener(ClipboardListener listener);

    /**
     * Sets the <tt>ActionLog</tt> to be used within this <tt>GraphView</tt>.
     * This is used for performing undo/redo operations.
     * @param actionLog the <tt>ActionLog</tt>.
     */
    public void setActionLog(ActionLog actionLog);
    
    /**
     * Gets the <tt>ActionLog</tt> currently used within this <tt>GraphView</tt>.
     * @return The currently used <tt>ActionLog</tt>.
     */
    public ActionLog getActionLog();
    
    /**
     * (De)activates region based view update mode within this <code>VisualGraphView</code>.
     * Used by the "Zoom rectangle" mode.
     * @param regionUpdateMode The new region-update mode's state.
     */
    public void setRegionUpdateMode(boolean regionUpdateMode);
    
    /**
     * Gets the current region-update mode's state.
     * @return The current region-update mode's state.
     */
    public boolean isRegionUpdateMode();
    
    /**
     * Sets the key-stroke to start the "zoom rectangle"-mode.
     */
    public void setZoomToRectangleKey(KeyStroke zoomToRectangleKey);
    
    /**
     * Gets the key-stroke to start the "zoom rectangle"-mode.
     */
    public KeyStroke getZoomToRectangleKey();

    /**
     * Returns the layout controller to be used from this view.
     *  
     * @return The layout controller.
     */
	public LayoutController getLayoutController();

	/**
	 * Sets the layout controller to be used within the view.
	 * 
	 * @param lc The layout controller to be used within the view.
	 */
	public void setLayoutController(LayoutController lc);

    /**
     * Adds a <code>VisualGraphViewListener</code>.
     * @param vgvl
     * @see com.fensanix.graph.view.event
     */
    public void addVisualGraphViewListener(VisualGraphViewListener vgvl);
    /**
     * Removes a <code>VisualGraphViewListener</code>.
     * @param vgvl
     * @see com.fensanix.graph.view.event
     */
    public void removeVisualGraphViewListener(VisualGraphViewListener vgvl);
    
    /**
     * Checks whether undo/redo has been enabled for this view.
     * 
     * @return <code>true</code> iff undoredo has been enabled.
     */
    public boolean isUndoRedoEnabled();
    /** Enables undo/redo support for this GraphModel. */
    public void enableUndoRedo();
    /** Enables undo/redo support for this GraphModel and the associated LayoutController. */
    public void enableUndoRedoLayoutController();
    /** Disables undo/redo support for this GraphModel. */
    public void disableUndoRedo();
   
    /**
     * Get the undo/redo depth.
     * @return the undo/redo depth. -1 iff unlimited.
     */
    public int getUndoRedoLimit();
    /**
     * Set the undo/redo depth.
     * @param undoRedoLimit the depth. -1 iff unlimited.
     */
    public void setUndoRedoLimit(int undoRedoLimit);
    /**
     * Checks whether an undo operation is possible.
     * 
     * @return true
     *         iff undo is legal.
     */
    public boolean undoPossible();
    /**
     * Checks whether a redo operation is possible.
     * 
     * @return true
     *         iff redo is legal.
     */
    public boolean redoPossible();
    /**
     * Checks whether currently an undo operation is being executed.
     * 
     * @return true
     *         iff undo is active.
     */
    public boolean isUndoing();
    /**
     * Checks whether currently an redo operation is being executed.
     * 
     * @return true
     *         iff redo is active.
     */
    public boolean isRedoing();
    /** Recover the GraphModel to a previous state. */
    public void undo();
    /** Recover the GraphModel to a previous state. */
    public void redo();
    /**
     * A graph model may undo/redo non-graph-model specific events when
     * it logs itself inside an action.
     * This is achieved by this method which allows to log <tt>CustomUndoRedo</tt>s.
     * <br>
     * A "simple" subclass may write a <tt>CustomUndo</tt> and a
     * <tt>CustomRedo</tt> that do not re-instantiate the according classes.
     * @param cru The <tt>CustomUndoRedo</tt> to be logged.
     */
    public void logCustomUndoRedo(CustomUndoRedo cru);

    /**
     * Removes the last <code>Undo</code> element from the undo-cache. 
     */
    public void killRecentUndoInfo();

    /**
     * Clears the undo/redo history.
     */
    public void clearUndoRedoHistory();

    /**
     * Dumps the undo/redo history.
     */
    public void dumpUndoRedoHistory();

    /**
     * Returns the clipboard mode.
     * 
     * @return int The clipboard mode [one of <tt>APPLICATION_CLIPBOARD_MODE</tt> or
     * <tt>SYSTEM_CLIPBOARD_MODE</tt>]
     */
    public int getClipboardMode();
    
    /**
     * Sets  the clipboard mode.
     * 
     * @param  The clipboard mode [one of <tt>APPLICATION_CLIPBOARD_MODE</tt> or
     * <tt>SYSTEM_CLIPBOARD_MODE</tt>]
     */
    public void setClipboardMode(int clipboardMode);
    
    /**
     * Returns the clipboard size.
     * 
     * @return The clipboard size.
     */
    public int getClipboardSize();
    
    /**
     * Clears the clipboard.
     */
    public void clearClipboard();
    
    /**
     * Returns the paste orientation used by the paste operation.
     * 
     * @return the paste orientation.
     */
    public int getPasteOrientation();
    
    /**
     * Sets the paste orientation.
     * 
     * @param pasteOrientation
     *            The new paste orientation.
     */
    public void setPasteOrientation(int pasteOrientation);
    
    /**
     * Checks whether the <tt>GraphView</tt> has been configured
     * to select pasted elements.
     * 
     * @return boolean indicating whether pasted elements
     *         are automatically selected.
     */
    public boolean isSelectPastedElements();
    
    /**
     * Determines whether pasted elements shall be selected.
     * 
     * @param selectPastedElements A boolean indicating whether pasted elements
     *        shall selected.
     */
    public void setSelectPastedElements(boolean selectPastedElements);
    
    /**
     * Tells whether paste operations paste by default to the center of the view.
     * @param pasteToCenter a boolean indicating the behaviour of plain paste operations.
     */
    public void setPasteToCenter(final boolean pasteToCenter); 

    /**
     * Checks whether paste operations paste by default to the center of the view.
     * @return a boolean indicating the operation's behaviour.
     */
    public boolean isPasteToCenter();
    
    /**
     * Cut the selected elements into the clipboard.
     * @throws ClipboardOperationException
     */
    public void cut() throws ClipboardOperationException;

    /**
     * Copy the selected elements into the clipboard.
     * @throws ClipboardOperationException
     */
    public void copy() throws ClipboardOperationException;

    /**
     * Paste the selected elements from the clipboard using the paste location of the clipboard.
     * @throws ClipboardOperationException
     */
    public void paste() throws ClipboardOperationException;

    /**
     * Paste the selected elements from the clipboard using the paste location of the clipboard.
     * @param vbf filter which configures the clipboard paste operation.
     * @throws ClipboardOperationException
     */
    public void paste(ViewBuilderFilter vbf) throws ClipboardOperationException;

    /**
     * Paste the selected elements to the specified location.
     * @param location The location to be used for the paste operation.
     * @throws ClipboardOperationException
     */
    public void paste(Coordinate location) throws ClipboardOperationException;

    /**
     * Paste the selected elements to the specified location.
     * @param location The location to be used for the paste operation.
     * @param vbf filter which configures the clipboard paste operation.
     * @throws ClipboardOperationException
     */
    public void paste(Coordinate location, ViewBuilderFilter vbf) throws ClipboardOperationException;

	/**
	 * Start paste operation. Currently used to paste copied compounds while moving a compound.
	 * @throws ClipboardOperationException
	 */
	public void pasteStart() throws ClipboardOperationException;

	/**
	 * Start paste operation. Currently used to paste copied compounds while moving a compound.
	 * @param vbf filter which configures the clipboard paste operation.
	 * @throws ClipboardOperationException
	 */
	public void pasteStart(ViewBuilderFilter vbf) throws ClipboardOperationException;

    /**
     * Start paste operation and insert items at the specified index into the specified
     * parent <code>Composite</code>.
     * Currently used to paste copied compounds while moving a compound..
     * @param parentVsg The <code>VisualSubgraph</code> to add the compound to.
     * @throws ClipboardOperationException
     */
    public void pasteStart(VisualSubgraph parentVsg) throws ClipboardOperationException;

    /**
     * Start paste operation and insert items at the specified index into the specified
     * parent <code>Composite</code>.
     * Currently used to paste copied compounds while moving a compound.
     * @param parentVsg The <code>VisualSubgraph</code> to add the compound to.
     * @param vbf filter which configures the clipboard paste operation.
     * @throws ClipboardOperationException
     */
    public void pasteStart(VisualSubgraph parentVsg, ViewBuilderFilter vbf) throws ClipboardOperationException;
	
	/**
	 * Stop paste operation. Currently used to paste copied compounds while moving a compound.
	 * @throws ClipboardOperationException
	 */
	public void pasteStop() throws ClipboardOperationException;

	/**
	 * Stop paste operation. Currently used to paste copied compounds while moving a compound.
	 * @param vbf filter which configures the clipboard paste operation.
	 * @throws ClipboardOperationException
	 */
	public void pasteStop(ViewBuilderFilter vbf) throws ClipboardOperationException;
    
    /**
     * Stop paste operation and insert items at the specified index into the specified
     * parent <code>Composite</code>.
     * Currently used to paste copied compounds while moving a compound.
     * @param parentVsg The <code>VisualSubgraph</code> to add the compound to.
     * @throws ClipboardOperationException
     */
    public void pasteStop(VisualSubgraph parentVsg) throws ClipboardOperationException;

    /**
     * Stop paste operation and insert items at the specified index into the specified
     * parent <code>Composite</code>.
     * Currently used to paste copied compounds while moving a compound.
     * @param parentVsg The <code>VisualSubgraph</code> to add the compound to.
     * @param vbf filter which configures the clipboard paste operation.
     * @throws ClipboardOperationException
     */
    public void pasteStop(VisualSubgraph parentVsg, ViewBuilderFilter vbf) throws ClipboardOperationException;
	
	/**
	 * Paste the selected elements relative to the specified node.
	 * @param v The node to be used to paste the elements before.
	 * @throws ClipboardOperationException
	 */
	public void pasteBefore(VisualNode v) throws ClipboardOperationException;

	/**
	 * Paste the selected elements relative to the specified node.
	 * @param v The node to be used to paste the elements before.
	 * @param vbf filter which configures the clipboard paste operation.
	 * @throws ClipboardOperationException
	 */
	public void pasteBefore(VisualNode v, ViewBuilderFilter vbf) throws ClipboardOperationException;

	/**
	 * Paste the selected elements relative to the specified node.
	 * @param v The node to be used to paste the elements behind.
	 * @throws ClipboardOperationException
	 */
	public void pasteBehind(VisualNode v) throws ClipboardOperationException;

	/**
	 * Paste the selected elements relative to the specified node.
	 * @param v The node to be used to paste the elements behind.
	 * @param vbf filter which configures the clipboard paste operation.
	 * @throws ClipboardOperationException
	 */
	public void pasteBehind(VisualNode v, ViewBuilderFilter vbf) throws ClipboardOperationException;
    

    /**
     * Returns the <code>RuleConfiguration</code> of the view. 
     * @return RuleConfiguration
     */
    public RuleConfiguration getRuleConfiguration();
    
    /**
     * Gets the <code>InteractionSettings</code> object used by
     * this <code>VisualGraphView</code>.
     * @return The <code>InteractionSettings</code> object.
     */
    public InteractionSettings getInteractionSettings();
    
    /**
     * Accessor to the <code>InteractionHighlightConfiguration</code>.
     * @return The <code>InteractionHighlightConfiguration</code>.
     */
    public InteractionHighlightConfiguration getInteractionHighlightConfiguration();
    
    /**
     * Accessor for the registry of the <code>VisualNodeDropHandler</code>s. 
     * @return The registry of the <code>VisualNodeDropHandler</code>s. 
     */
    public VisualNodeDropHandlerRegistry getVisualNodeDropHandlerRegistry();
    
    /**
     * Per-view handler registry, exposed in the same way as getVisualNodeDropHandlerRegistry.
     */
    public VisualNodeMovedInSubgraphHandlerRegistry getVisualNodeMovedInSubgraphHandlerRegistry();
    
    /**
     * Per-view handler registry, exposed in the same way as getVisualNodeDropHandlerRegistry.
     */
    public VisualNodeOverlayIndicationHandlerRegistry getVisualNodeOverlayIndicationHandlerRegistry();
    
    /**
     * Per-view handler registry, exposed in the same way as getVisualNodeDropHandlerRegistry.
     */
    public VisualSubgraphRemoveHandlerRegistry getVisualSubgraphRemoveHandlerRegistry();
    
    /**
     * Intended to use to request a rollback, i.e. terminates the current <code>ControllerState</code>.
     */
    public void requestRollback();
    
    /**
     * If a rollback has been requested, true is returned. 
     * This is implicitly used by certain popup-menu-interaction-handlers as if they were activated.
     * @return - if this instance is rolling back.
     * @see #requestRollback() 
     */
    public boolean isRollbackActive();
    /** 
     * Tells the view whether to highlight all group elements
     * or to only highlight constrained group elements.
     *
     * @param mode the mode to be used. 
     */
    public void setGroupHighlightMode(int mode);
    /** 
     * Returns the currently used group highlighting mode.
     *
     * @return  the mode (one of <tt>GROUP_HIGHLIGHTMODE_XY))</tt>
     * @see #setGroupHighlightMode(int)
     * @see #GROUP_HIGHLIGHTMODE_PLAIN
     * @see #GROUP_HIGHLIGHTMODE_CONSTRAINED
     */
    public int getGroupHighlightMode();

    public boolean isDropping();

	/**
	 * Adds the corresponding nested <code>VisualEdge</code>s to the respective owning local <code>VisualGraphView</code>
	 * (composite-hierarchy) to a cross-<code>VisualEdge</code> and returns the cross-edge.
	 * Note: The foreign <code>VisualNode</code>s are replaced with proxy nodes.
	 * @param source Either a <code>VisualNode</code> or a <code>VisualGraphView</code> of the group that the cross-<code>VisualEdge</code> originates at.
     * @param target Either a <code>VisualNode</code> or a <code>VisualGraphView</code> of the group that the cross-<code>VisualEdge</code> ends in.
	 * @return The cross-<code>VisualEdge</code> with nested instances.
	 */
	public VisualEdge createCrossVisualEdge(VisualNode source, VisualNode target);

	/**
	 * Adds the corresponding nested <code>VisualEdge</code>s to the respective owning local <code>VisualGraphView</code>
	 * (composite-hierarchy) to a cross-<code>VisualEdge</code> and returns the cross-edge.
	 * Note: The foreign <code>VisualNode</code>s are replaced with proxy nodes.
	 * Use case: upon executing model update (copy of the foreign ports) and updating this back to this view 
	 * (mapping the copied ports back to the originals) a potential infinite loop could occur because 
	 * the copy of the port is not the original.
	 * To avoid this, the edge to be copied is passed to the factory and the connection set up accordingly.
	 * @param connector The anonymous <code>CompositeLine</code> returned by the cloned model.
	 * @param source Either a <code>VisualNode</code> or a <code>VisualGraphView</code> of the group that the cross-<code>VisualEdge</code> originates at.
     * @param target Either a <code>VisualNode</code> or a <code>VisualGraphView</code> of the group that the cross-<code>VisualEdge</code> ends in.
	 * @return The cross-<code>VisualEdge</code> with nested instances.
	 */
	public VisualEdge createCrossVisualEdge(VisualEdge connector, VisualNode source, VisualNode target);
	
    /**
     * Returns the currently recent applied layout context name.
     * @return A <code>String</code> describing the recent layout context.
     */
    public String getRecentLayoutContext();
    
    /**
     * Sets the recent applied layout context name.
     * The layout configuration of this GraphModel
     * can be stored in a map and retrieved by that context
     * name.
     * @param layoutContext The new recent applied layout context name.
     */
    public void setRecentLayoutContext(String layoutContext);
    
    /**
     * Checks whether layout configurations will be saved to
     * and retrieved from the application preferences. 
     * @return <tt>true</tt> iff permanently saved to application preferences.
     */
    public boolean isSaveLayoutConfiguration();
    
    /**
     * Configures the GraphModel to save layout configurations
     * to the application preferences. Useful to reuse a past configuration
     * or to exchange a configuration between multiple GraphModels for
     * testing.
     * @param saveLayoutConfiguration A flag to indicate whether or not
     *        to save the layout configuration.
     */
    public void setSaveLayoutConfiguration(boolean saveLayoutConfiguration);
     
    /**
     * Resolves the visual owner of the source-end of the given
     * <code>VisualEdge</code>.
     * @param edge The <code>VisualEdge</code> to be processed.
     * @return The <code>VisualNode</code> to be the source end's owner.
     *         <code>null</code> iff not available.
     */
    public VisualNode resolveVisualSource(final VisualEdge edge);
    
    /**
     * For the given <code>VisualEdge</code> the <code>VisualPort</code> at its source end is resolved.
     * @param edge The <code>VisualEdge</code> to be processed.
     * @return <code>VisualPort</code> The <code>VisualPort</code> or <i>null</i> if not used.
     */
    public VisualPort resolveVisualSourcePort(final VisualEdge edge);
    
    /**
     * Resolves the visual owner of the target-end of the given
     * <code>VisualEdge</code>.
     * @param edge The <code>VisualEdge</code> to be processed.
     * @return The <code>VisualNode</code> to be the target end's owner.
     *         <code>null</code> iff not available.
     */
    public VisualNode resolveVisualTarget(final VisualEdge edge);
    
    /**
     * For the given <code>VisualEdge</code> the <code>VisualPort</code> at its target end is resolved.
     * @param edge The <code>VisualEdge</code> to be processed.
     * @return <code>VisualPort</code> The <code>VisualPort</code> or <i>null</i> if not used.
     */
    public VisualPort resolveVisualTargetPort(final VisualEdge edge);

	/**
	 * Adds a node and executes the according interactions.
	 * @param info the <code>InteractionInfo</code>.
	 * @param node the node.
	 * @param activeParent characterizing the insertion parent as one originating from a controller.
	 * @param geomInheritance tells whether parent geometry inheritance is desired.
	 * @return boolean <tt>true</tt> iff the insertion has been handled.
	 */
	public boolean internalAddVisualNodeWithInteractionExecution(final InteractionInfo info, final VisualNode node, final boolean activeParent, final boolean geomInheritance);

	/**
	 * Pushes the flag for enabling vetos onto the stack
	 * and sets the flag as provided by the caller.
	 */
	public void enableVetosWithStack(boolean enabled);

	/**
	 * Restores the flag for enabling vetos to its value
	 * before it was last pushed to the stack.
	 */
	public void enableVetosFromStack();
	
	/**
	 * Used to save/store the current <code>VisualGraphView</code> state.
	 * This feature is intended to be used by tools implementing an <code>Undo/Redo</code>-feature.
	 */
	public void internalCheckpointRollbackState();

	/**
	 * Pre composite state change notifications of the <code>VisualGraphView</code> children
	 * are ignored when for example using flash layout.
	 * Additionally, view responsibility for layout tasks is handed over to the
	 * <code>VisualGraphContainer</code>.
	 * Finally, nested view updates are suspended.
	 * @see #journalPostIgnoreCompositeChanges()
	 */
	public void journalPreIgnoreCompositeChanges();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> flash layout.
	 * @see #journalPreIgnoreCompositeChanges()
	 */
	public void journalPostIgnoreCompositeChanges();
	
	/**
	 * Pre composite-label state change notifications of the <code>VisualGraphView</code> children
	 * are ignored when for example using flash layout.
	 * Additionally, view responsibility for layout tasks is handed over to the
	 * <code>VisualGraphContainer</code>.
	 * Finally, nested view updates are suspended.
	 * @see #journalPostIgnoreCompositeChanges_CL()
	 */
	public void journalPreIgnoreCompositeChanges_CL();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> flash layout.
	 * @see #journalPreIgnoreCompositeChanges_CL()
	 */
	public void journalPostIgnoreCompositeChanges_CL();

	/**
	 * Pre composite-container state change notifications of the <code>VisualGraphView</code> children
	 * are ignored when for example using flash layout.
	 * Additionally, view responsibility for layout tasks is handed over to the
	 * <code>VisualGraphContainer</code>.
	 * Finally, nested view updates are suspended.
	 * @see #journalPostIgnoreCompositeChanges_C()
	 */
	public void journalPreIgnoreCompositeChanges_C();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> flash layout.
	 * @see #journalPreIgnoreCompositeChanges_C()
	 */
	public void journalPostIgnoreCompositeChanges_C();

	/**
	 * Pre composite-geometry-impl state change notifications of the <code>VisualGraphView</code> children
	 * are ignored when for example using flash layout.
	 * Additionally, view responsibility for layout tasks is handed over to the
	 * <code>VisualGraphContainer</code>.
	 * Finally, nested view updates are suspended.
	 * @see #journalPostIgnoreCompositeChanges_CG()
	 */
	public void journalPreIgnoreCompositeChanges_CG();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> flash layout.
	 * @see #journalPreIgnoreCompositeChanges_CG()
	 */
	public void journalPostIgnoreCompositeChanges_CG();

	/**
	 * Pre port state change notifications of the <code>VisualGraphView</code> children
	 * are ignored when for example using flash layout.
	 * Additionally, view responsibility for layout tasks is handed over to the
	 * <code>VisualGraphContainer</code>.
	 * Finally, nested view updates are suspended.
	 * @see #journalPostIgnorePortChanges()
	 */
	public void journalPreIgnorePortChanges();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> flash layout.
	 * @see #journalPreIgnorePortChanges()
	 */
	public void journalPostIgnorePortChanges();

	/**
	 * Pre rule state change notifications of the <code>VisualGraphView</code> children
	 * are ignored when for example using flash layout.
	 * Additionally, view responsibility for layout tasks is handed over to the
	 * <code>VisualGraphContainer</code>.
	 * Finally, nested view updates are suspended.
	 * @see #journalPostIgnoreRuleChanges()
	 */
	public void journalPreIgnoreRuleChanges();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> flash layout.
	 * @see #journalPreIgnoreRuleChanges()
	 */
	public void journalPostIgnoreRuleChanges();

	/**
	 * Pre layout state change notifications of the <code>VisualGraphView</code> children
	 * are ignored when for example using flash layout.
	 * Additionally, view responsibility for layout tasks is handed over to the
	 * <code>VisualGraphContainer</code>.
	 * Finally, nested view updates are suspended.
	 * @see #journalPostIgnoreLayoutChanges()
	 */
	public void journalPreIgnoreLayoutChanges();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> flash layout.
	 * @see #journalPreIgnoreLayoutChanges()
	 */
	public void journalPostIgnoreLayoutChanges();

	/**
	 * Generic tag to signal the ignorance of changes propagated to the composite domain.
	 * @see #journalPostGenericTag()
	 */
	public void journalPreGenericTag();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> generic tag.
	 * @see #journalPreGenericTag()
	 */
	public void journalPostGenericTag();

	/**
	 * States the begin of some distinct action each
	 * inner logging of attributes encapsulates a modify of an underlying part together
	 * with a rollback state-oriented set of objects.
	 * Such an <i>action</i> may be a modify.
	 * @see #journalPostAction()
	 */
	public void journalPreAction();

	/**
	 * States the end of some distinct action, each
	 * inner logging of attributes encapsulates a modify of an underlying part together
	 * with a rollback state-oriented set of objects.
	 * @see #journalPreAction()
	 */
	public void journalPostAction();

	/**
	 * States the begin of some distinct and record-spanning action, each
	 * inner logging of attributes encapsulates a modify of an underlying part together
	 * with a rollback state-oriented set of objects.
	 * Such an <i>action</i> may be a copy of multiple records.
	 * @param items the mapped transient representations of the modified items.
	 * @see #journalPostAction(java.util.Collection)
	 */
	public void journalPreAction(final Collection items);

	/**
	 * States the end of some distinct action, each
	 * inner logging of attributes encapsulates a modify of an underlying part together
	 * with a rollback state-oriented set of objects.
	 * @param items the mapped transient representations of the modified items.
	 * @see #journalPreAction(java.util.Collection)
	 */
	public void journalPostAction(final Collection items);

	/**
	 * Tag encapsulating the dropping routines of a move operation
	 * perform a potential modify freeing the tag from propagating potential
	 * modifies into the parent region holder.
	 * @see #journalPostDrop()
	 */
	public void journalPreDrop();

	/**
	 * Undoes the modify of the pre action invoked upon activation of the <code>VisualGraphView</code> drop tag.
	 * @see #journalPreDrop()
	 */
	public void journalPostDrop();

	/**
	 * Starts to record all layout modifies into the containing flash-layout-model.
	 * Affected layouts are tagged as <code>modified</code> to be recoverable.
	 * Before accessing layout data explicitly request the layout
	 * via <code>getLayout</code>.
	 * Calling this method implies that the <code>VisualGraphView</code> handles model and
	 * layout controller internals by its own responsibility.
	 * @param layouts the copies the transient layout objects to be dropped.
	 * @see #journalPostLayout(java.util.Collection)
	 */
	public void journalPreLayout(final Collection layouts);
	
	/**
	 * Creates and returna an action-actionLogOn(...) region.
	 * Part of a flash layout configuration.
	 * Stops recording all flash layout capable modifies into the containing flash-layout-model.
	 * Calling this method implies that the <code>VisualGraphView</code> handles model and
	 * layout controller internals by its own responsibility.
	 * @param layouts the copies the transient layout objects dropped.
	 * @see #journalPreLayout(java.util.Collection)
	 */
	public void journalPostLayout(final Collection layouts);

	/**
	 * Implies that subsequent undo/redo actions are joined in descending chronological order.
	 */
	public void journalPreJoinWithPrevious(); 

	/**
	 * Prohibits joining all further undo/redo actions with one preceding.
	 */
	public void journalPostJoinWithPrevious();
}
