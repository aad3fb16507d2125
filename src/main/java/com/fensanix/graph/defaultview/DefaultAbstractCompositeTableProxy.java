/*
 * Wraps a CompositeTable so that table, composite, selection, attribute, event, interaction,
 * drawing and folding calls made on the wrapper all reach the wrapped instance. The constructor
 * hands the table to the DefaultAbstractCompositeProxy superclass and also keeps it in
 * compositetable, typed as CompositeTable, which is the only state this class adds. Each method
 * here calls the same-named method on compositetable with its arguments unchanged and in the same
 * order, and returns that call's result as is. Declared checked exceptions propagate without being
 * caught, and nothing is cached, validated or translated on the way. For the methods in this
 * class, the wrapper's results, side effects and required call order are therefore those of the
 * wrapped table.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeIterator;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer;
import com.fensanix.composite.defaultimpl.table.CompositeTableException;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.TableElement;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.CompositeTableSelectionListener;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableCompositeListener;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.CustomAttributeEditor;
import com.fensanix.generic.attribute.CustomAttributeRenderer;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;

import java.util.List;

/**
 * Package-private class with a package-private constructor, so only code in
 * com.fensanix.graph.defaultview can create or name it. It implements CompositeTable by
 * forwarding, so callers can use it wherever a CompositeTable is expected.
 */
class DefaultAbstractCompositeTableProxy extends
	DefaultAbstractCompositeProxy implements CompositeTable {

    /**
     * Target of every forwarding call below. It is package-visible and not final, so same-package
     * code can reassign it; the methods here would then reach the new target, while the reference
     * the superclass received in the constructor is not changed by that assignment.
     */
    CompositeTable compositetable;

    /**
     * Folded geometry and style are read and written by name as plain strings. The wrapper passes
     * the name through without checking that a geometry or style of that name exists.
     */
    public String getFoldedGeometry() {
	return compositetable.getFoldedGeometry();
    }

    public String getFoldedStyle() {
	return compositetable.getFoldedStyle();
    }

    public void setFoldedGeometry(String geometryName) {
	compositetable.setFoldedGeometry(geometryName);
    }

    public void setFoldedStyle(String styleName) {
	compositetable.setFoldedStyle(styleName);
    }


    /**
     * Active column and row indexes are returned exactly as the wrapped table reports them; no
     * range check or offset is applied here.
     */
    public int getActiveColumn() {
        return compositetable.getActiveColumn();
    }

    public int getActiveRow() {
        return compositetable.getActiveRow();
    }

    /**
     * The same table reference goes to the superclass and into compositetable, so table-specific
     * calls need no cast. Nothing here checks for null: with a null table every forwarding method
     * in this class would throw NullPointerException.
     */
    DefaultAbstractCompositeTableProxy(CompositeTable table) {
	super(table);
	this.compositetable = table;
    }

    /**
     * Column and row indexes are not range-checked here; what happens on a negative or too-large
     * index, or on a zero or negative size, is decided by the wrapped table.
     */
    public void setColumnWidth(int columnIndex, int width) {
	compositetable.setColumnWidth(columnIndex, width);
    }

    public int getColumnWidth(int columnIndex) {
	return compositetable.getColumnWidth(columnIndex);
    }

    public void setRowHeight(int rowIndex, int height) {
	compositetable.setRowHeight(rowIndex, height);
    }

    public int getRowHeight(int rowIndex) {
	return compositetable.getRowHeight(rowIndex);
    }

    /**
     * Clearing column and row ranges is forwarded as two separate calls; clearing one kind does
     * not clear the other through this wrapper.
     */
    public void clearColumnRanges() {
	compositetable.clearColumnRanges();
    }

    public void clearRowRanges() {
	compositetable.clearRowRanges();
    }

    /**
     * Grid visibility has two forms, one for the whole table and one per element type. Each is
     * forwarded separately, so the wrapper never derives one from the other.
     */
    public boolean isGridVisible() {
	return compositetable.isGridVisible();
    }

    public void setGridVisible(boolean visible) {
	compositetable.setGridVisible(visible);
    }

    public boolean isGridVisible(int elementType) {
	return compositetable.isGridVisible(elementType);
    }

    public void setGridVisible(int elementType, boolean visible) {
	compositetable.setGridVisible(elementType, visible);
    }

    /**
     * Visibility flag of the upper-left cell, where the row-header and column-header areas meet.
     */
    public boolean isUpperLeftCellVisible() {
	return compositetable.isUpperLeftCellVisible();
    }

    public void setUpperLeftCellVisible(boolean visible) {
	compositetable.setUpperLeftCellVisible(visible);
    }

    /**
     * Header height and width are ints passed through unchanged, including zero or negative
     * values.
     */
    public int getColumnHeaderHeight() {
	return compositetable.getColumnHeaderHeight();
    }

    public void setColumnHeaderHeight(int height) {
	compositetable.setColumnHeaderHeight(height);
    }

    /**
     * The getter is named isShowColumnHeaders while its setter is setColumnHeadersVisible; both
     * keep their interface names so this class implements CompositeTable.
     */
    public boolean isShowColumnHeaders() {
	return compositetable.isShowColumnHeaders();
    }

    public void setColumnHeadersVisible(boolean visible) {
	compositetable.setColumnHeadersVisible(visible);
    }

    public int getRowHeaderWidth() {
	return compositetable.getRowHeaderWidth();
    }

    public void setRowHeaderWidth(int width) {
	compositetable.setRowHeaderWidth(width);
    }

    /**
     * Row-header visibility uses the same getter and setter naming pattern as the column headers
     * above.
     */
    public boolean isShowRowHeaders() {
	return compositetable.isShowRowHeaders();
    }

    public void setRowHeadersVisible(boolean visible) {
	compositetable.setRowHeadersVisible(visible);
    }

    /**
     * Cell resize mode is an int code forwarded unchanged; the wrapper does not validate the code
     * against any set of modes.
     */
    public int getCellResizeMode() {
	return compositetable.getCellResizeMode();
    }

    public void setCellResizeMode(int mode) {
	compositetable.setCellResizeMode(mode);
    }

    /**
     * The enabled flag is kept apart from the resize mode above; each has its own getter and
     * setter on the wrapped table.
     */
    public boolean isCellResizeEnabled() {
	return compositetable.isCellResizeEnabled();
    }

    public void setCellResizeEnabled(boolean enabled) {
	compositetable.setCellResizeEnabled(enabled);
    }

    /**
     * The row index comes before the column index here, in both the getter and the setter below.
     */
    public PaintFormat getCellPaintFormat(int rowIndex, int columnIndex) {
	return compositetable.getCellPaintFormat(rowIndex, columnIndex);
    }

    public void setCellPaintFormat(int rowIndex, int columnIndex,
	    PaintFormat paintFormat) {
	compositetable.setCellPaintFormat(rowIndex, columnIndex, paintFormat);
    }

    /**
     * Column and row paint formats are addressed by a single index each and forwarded without a
     * bounds check.
     */
    public PaintFormat getColumnPaintFormat(int index) {
	return compositetable.getColumnPaintFormat(index);
    }

    public void setColumnPaintFormat(int index, PaintFormat paintFormat) {
	compositetable.setColumnPaintFormat(index, paintFormat);
    }

    public PaintFormat getRowPaintFormat(int index) {
	return compositetable.getRowPaintFormat(index);
    }

    public void setRowPaintFormat(int index, PaintFormat paintFormat) {
	compositetable.setRowPaintFormat(index, paintFormat);
    }

    /**
     * Table background paint format; null is passed through unchanged if given.
     */
    public PaintFormat getBackgroundPaintFormat() {
	return compositetable.getBackgroundPaintFormat();
    }

    public void setBackgroundPaintFormat(PaintFormat paintFormat) {
	compositetable.setBackgroundPaintFormat(paintFormat);
    }

    /**
     * Paint formats for selected cells and selected headers are separate properties from the
     * normal header formats further down.
     */
    public PaintFormat getSelectedCellPaintFormat() {
	return compositetable.getSelectedCellPaintFormat();
    }

    public void setSelectedCellPaintFormat(PaintFormat paintFormat) {
	compositetable.setSelectedCellPaintFormat(paintFormat);
    }

    public PaintFormat getSelectedColumnHeaderPaintFormat() {
	return compositetable.getSelectedColumnHeaderPaintFormat();
    }

    public void setSelectedColumnHeaderPaintFormat(PaintFormat paintFormat) {
	compositetable.setSelectedColumnHeaderPaintFormat(paintFormat);
    }

    public PaintFormat getSelectedRowHeaderPaintFormat() {
	return compositetable.getSelectedRowHeaderPaintFormat();
    }

    public void setSelectedRowHeaderPaintFormat(PaintFormat paintFormat) {
	compositetable.setSelectedRowHeaderPaintFormat(paintFormat);
    }

    public PaintFormat getColumnHeaderPaintFormat() {
	return compositetable.getColumnHeaderPaintFormat();
    }

    public void setColumnHeaderPaintFormat(PaintFormat paintFormat) {
	compositetable.setColumnHeaderPaintFormat(paintFormat);
    }

    public PaintFormat getRowHeaderPaintFormat() {
	return compositetable.getRowHeaderPaintFormat();
    }

    public void setRowHeaderPaintFormat(PaintFormat paintFormat) {
	compositetable.setRowHeaderPaintFormat(paintFormat);
    }

    /**
     * Header font formats for column and row headers are stored on the wrapped table, not on the
     * wrapper.
     */
    public FontFormat getColumnHeaderFontFormat() {
	return compositetable.getColumnHeaderFontFormat();
    }

    public void setColumnHeaderFontFormat(FontFormat fontFormat) {
	compositetable.setColumnHeaderFontFormat(fontFormat);
    }

    public FontFormat getRowHeaderFontFormat() {
	return compositetable.getRowHeaderFontFormat();
    }

    public void setRowHeaderFontFormat(FontFormat fontFormat) {
	compositetable.setRowHeaderFontFormat(fontFormat);
    }

    /**
     * Stroke formats for the grid lines and for each header area, each forwarded as its own
     * getter/setter pair.
     */
    public StrokeFormat getGridStrokeFormat() {
	return compositetable.getGridStrokeFormat();
    }

    public void setGridStrokeFormat(StrokeFormat gridStrokeFormat) {
	compositetable.setGridStrokeFormat(gridStrokeFormat);
    }

    public StrokeFormat getColumnHeaderStrokeFormat() {
	return compositetable.getColumnHeaderStrokeFormat();
    }

    public void setColumnHeaderStrokeFormat(StrokeFormat strokeFormat) {
	compositetable.setColumnHeaderStrokeFormat(strokeFormat);
    }

    public StrokeFormat getRowHeaderStrokeFormat() {
	return compositetable.getRowHeaderStrokeFormat();
    }

    public void setRowHeaderStrokeFormat(StrokeFormat strokeFormat) {
	compositetable.setRowHeaderStrokeFormat(strokeFormat);
    }

    /**
     * Returns the wrapped table's int result unchanged; the wrapper adds no meaning to it.
     * Argument order is row, column, extent.
     */
    public int setSelection(int row, int column, int extent) {
	return compositetable.setSelection(row, column, extent);
    }

    /**
     * Clears the wrapped table's selection; the wrapper has no selection state of its own to
     * reset.
     */
    public void clearSelection() {
	compositetable.clearSelection();
    }

    /**
     * Arguments keep the order extent, from, elementType, which differs from setSelection's row,
     * column, extent order; keep that in mind when calling.
     */
    public void removeSelection(int extent, int from, int elementType) {
	compositetable.removeSelection(extent, from, elementType);
    }

    /**
     * Returns the same ArrayListInt reference the wrapped table returned; the wrapper does not
     * wrap or copy it.
     */
    public ArrayListInt getSelectedColumns() {
	return compositetable.getSelectedColumns();
    }

    public ArrayListInt getSelectedRows() {
	return compositetable.getSelectedRows();
    }

    /**
     * Raw List from the wrapped table, returned as the same reference; callers must cast its
     * elements.
     */
    public List getSelectedCells() {
	return compositetable.getSelectedCells();
    }

    /**
     * Cell, column and row selection are enabled by three independent flags, each forwarded as its
     * own call.
     */
    public boolean isCellSelectionEnabled() {
	return compositetable.isCellSelectionEnabled();
    }

    public void setCellSelectionEnabled(boolean b) {
	compositetable.setCellSelectionEnabled(b);
    }

    public boolean isColumnSelectionEnabled() {
	return compositetable.isColumnSelectionEnabled();
    }

    public void setColumnSelectionEnabled(boolean b) {
	compositetable.setColumnSelectionEnabled(b);
    }

    public boolean isRowSelectionEnabled() {
	return compositetable.isRowSelectionEnabled();
    }

    public void setRowSelectionEnabled(boolean enabled) {
	compositetable.setRowSelectionEnabled(enabled);
    }

    /**
     * Row ports flag; the getter is named areRowPortsEnabled rather than following the is-prefix
     * pattern.
     */
    public void setRowPortsEnabled(boolean enabled) {
	compositetable.setRowPortsEnabled(enabled);
    }

    public boolean areRowPortsEnabled() {
	return compositetable.areRowPortsEnabled();
    }

    /**
     * Add and remove use different names, addTableSelectionListener and removeSelectionListener.
     * The listener is registered with the wrapped table itself, since the wrapper keeps no
     * listener list.
     */
    public void addTableSelectionListener(CompositeTableSelectionListener l) {
	compositetable.addTableSelectionListener(l);
    }

    public void removeSelectionListener(CompositeTableSelectionListener l) {
	compositetable.removeSelectionListener(l);
    }
    
    /**
     * Raw List of selected composites, returned as the same reference the wrapped table gives.
     */
    public List getSelectedComposites() {
	return compositetable.getSelectedComposites();
    }

    /**
     * Removal acts on the model held by the wrapped table, the same one getModel returns.
     */
    public void removeSelectedCompositesFromModel() {
	compositetable.removeSelectedCompositesFromModel();
    }

    /**
     * Custom editor and renderer for the span attribute are handed to the wrapped table as is.
     */
    public void setCustomSpanAttributeEditor(CustomAttributeEditor editor) {
	compositetable.setCustomSpanAttributeEditor(editor);
    }

    public void setCustomSpanAttributeRenderer(CustomAttributeRenderer renderer) {
	compositetable.setCustomSpanAttributeRenderer(renderer);
    }

    /**
     * Header visualizers for column and row headers are set independently.
     */
    public void setColumnHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
	compositetable.setColumnHeaderVisualizer(visualizer);
    }

    public void setRowHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
	compositetable.setRowHeaderVisualizer(visualizer);
    }

    /**
     * Any CompositeTableException from the wrapped table reaches the caller unchanged, since this
     * method neither catches nor wraps it.
     */
    public void moveColumn(int fromIndex, int toIndex) throws CompositeTableException {
	compositetable.moveColumn(fromIndex, toIndex);
    }
    
    public void moveRow(int fromIndex, int toIndex) throws CompositeTableException {
	compositetable.moveRow(fromIndex, toIndex);
    }

    /**
     * Getter and setter reach the same model on the wrapped table; setModel can throw
     * CompositeTableException straight from the wrapped table.
     */
    public CompositeTableModel getModel() {
	return compositetable.getModel();
    }

    public void setModel(CompositeTableModel model) throws CompositeTableException{
	compositetable.setModel(model);
    }

    /**
     * Cell selection mode is a separate property from setSelectionMode at the end of this class;
     * each goes to its own method.
     */
    public int getCellSelectionMode() {
	return compositetable.getCellSelectionMode();
    }

    public void setCellSelectionMode(int mode) {
	compositetable.setCellSelectionMode(mode);
    }

    /**
     * Minimum and maximum cell sizes are set separately, and the wrapper does not check that the
     * minimum is at most the maximum.
     */
    public void setMinimumCellSize(Size size) {
	compositetable.setMinimumCellSize(size);
    }

    public void setMaximumCellSize(Size size) {
	compositetable.setMaximumCellSize(size);
    }

    /**
     * Column and row descriptors are fetched by index; the TableElement returned is whatever the
     * wrapped table returns.
     */
    public TableElement getTableColumn(int index) {
	return compositetable.getTableColumn(index);
    }

    public TableElement getTableRow(int index) {
	return compositetable.getTableRow(index);
    }

    /**
     * Margins can be set per row, per column, or for the whole table through setMargin, each
     * forwarded as its own call.
     */
    public void setRowMargin(int index, int margin) {
	compositetable.setRowMargin(index, margin);
    }

    public void setColumnMargin(int index, int margin) {
	compositetable.setColumnMargin(index, margin);
    }

    public void setMargin(int margin) {
	compositetable.setMargin(margin);
    }

    /**
     * Interaction entry point; the int result from the wrapped table is returned unchanged.
     */
    public int actAt(InteractionInfo info) {
	return compositetable.actAt(info);
    }

    /**
     * Attribute-set and composite listeners are registered on the wrapped table.
     */
    public void addAttributableOnSetListener(AttributableOnSetListener listener) {
	compositetable.addAttributableOnSetListener(listener);
    }

    public void addCompositeListener(CompositeListener listener) {
	compositetable.addCompositeListener(listener);
    }

    /**
     * Primitives are added to the wrapped table's own primitive collection.
     */
    public void addPrimitive(Primitive p) {
	compositetable.addPrimitive(p);
    }

    /**
     * The offset is passed unchanged; the wrapper does not add it to any location of its own.
     */
    public void addToLocation(Size offset) {
	compositetable.addToLocation(offset);
    }

    public void addVetoableCompositeListener(VetoableCompositeListener listener) {
	compositetable.addVetoableCompositeListener(listener);
    }

    /**
     * Two overloads: one without arguments and one given the prior transform and scale values;
     * each is forwarded to its own overload.
     */
    public void adjustGeometry() {
	compositetable.adjustGeometry();
    }

    public void adjustGeometry(Transform2D transformBefore, ScaleValues scale) {
	compositetable.adjustGeometry(transformBefore, scale);
    }

    /**
     * Geometry, state and style application each throw their own checked exception, passed through
     * untouched.
     */
    public void applyGeometry(GeometryDescriptor descriptor)
	    throws GeometryNotSupportedException {
	compositetable.applyGeometry(descriptor);
    }

    public void applyState(CompositeState state)
	    throws StateNotApplicableException {
	compositetable.applyState(state);
    }

    public void applyStyle(StyleDescriptor descriptor)
	    throws StyleNotApplicableException {
	compositetable.applyStyle(descriptor);
    }

    /**
     * Event enablement is queried per event mask; the mask int goes through as given.
     */
    public boolean areAttributableEventsEnabled() {
	return compositetable.areAttributableEventsEnabled();
    }

    public boolean areEventsEnabled(int eventMask) {
	return compositetable.areEventsEnabled(eventMask);
    }

    public void centerAtLocation(Coordinate location) {
	compositetable.centerAtLocation(location);
    }

    /**
     * Returns the wrapped table's copy itself; the wrapper does not put the copy inside a new
     * proxy.
     */
    public Composite deepCopy() {
	return compositetable.deepCopy();
    }

    /**
     * Forwards the container, selection descriptor and interaction item in their original order.
     */
    public void descriptorChanged(BaseInteractable container,
	    InteractionDescriptor selectionDescriptor,
	    InteractionItem interactionItem) {
	compositetable.descriptorChanged(container, selectionDescriptor, interactionItem);
    }

    /**
     * Attribute events and masked events are disabled by separate calls on the wrapped table.
     */
    public void disableAttributableEvents() {
	compositetable.disableAttributableEvents();
    }

    public void disableEvents(int eventMask) {
	compositetable.disableEvents(eventMask);
    }

    /**
     * Integer overload taking a parent origin and a width and height; the other overload takes a
     * parent transform instead.
     */
    public void draw(Renderer renderer, Device device, int parentX,
	    int parentY, int w, int h) {
	compositetable.draw(renderer, device, parentX, parentY, w, h);
    }

    public void draw(Renderer renderer, Device device,
	    Transform2D parentTransform) {
	compositetable.draw(renderer, device, parentTransform);
    }

    /**
     * Separate from draw; both forward to the same-named method so which one the wrapped table
     * runs depends on the call made here.
     */
    public void drawComposite(Renderer renderer, Device device,
	    Transform2D parentTransform) {
	compositetable.drawComposite(renderer, device, parentTransform);
    }

    public void enableAttributableEvents() {
	compositetable.enableAttributableEvents();
    }

    public void enableEvents(int eventMask) {
	compositetable.enableEvents(eventMask);
    }

    /**
     * Attribute lookups by name go to the wrapped table; an unknown name is handled there.
     */
    public Attribute getAttribute(String name) {
	return compositetable.getAttribute(name);
    }

    public AttributeSet getAttributes() {
	return compositetable.getAttributes();
    }

    public AttributeSet getAttributesTree() {
	return compositetable.getAttributesTree();
    }

    public AttributeType getAttributeType(String name) {
	return compositetable.getAttributeType(name);
    }

    public Object getAttributeValue(String name) {
	return compositetable.getAttributeValue(name);
    }

    public int getBackgroundCursorID() {
	return compositetable.getBackgroundCursorID();
    }

    /**
     * Container link lives on the wrapped table; setBaseCompositeContainer below writes that same
     * link.
     */
    public BaseCompositeContainer getBaseCompositeContainer() {
	return compositetable.getBaseCompositeContainer();
    }

    public Boundary getBoundingBox() {
	return compositetable.getBoundingBox();
    }

    /**
     * Row first, then column, matching the cell paint format accessors.
     */
    public Boundary getCellBounds(int row, int column) {
	return compositetable.getCellBounds(row, column);
    }

    public CoordinateSystem getCoordinateSystem() {
	return compositetable.getCoordinateSystem();
    }

    /**
     * Transform for the given coordinate system type int, from the wrapped table.
     */
    public Transform2D getCoordinateSytemTransform(int systemType) {
	return compositetable.getCoordinateSytemTransform(systemType);
    }

    public InteractionItem getCurrentInteractionItemFor(BaseInteractable container) {
	return compositetable.getCurrentInteractionItemFor(container);
    }

    public int getCursorID(InteractionInfo interactionInfo) {
	return compositetable.getCursorID(interactionInfo);
    }

    /**
     * Event mask as an int, read from the wrapped table; setEventMask replaces it there.
     */
    public int getEventMask() {
	return compositetable.getEventMask();
    }

    public String getGeometryName() {
	return compositetable.getGeometryName();
    }

    /**
     * Info value read without an identifier; setInfoValue has matching one- and two-argument forms
     * below.
     */
    public Object getInfoValue() {
	return compositetable.getInfoValue();
    }

    public int getInfoValueIdentifier() {
	return compositetable.getInfoValueIdentifier();
    }

    public InteractionDescriptor getInteractionDescriptor() {
	return compositetable.getInteractionDescriptor();
    }

    /**
     * Removes the given interactable from the wrapped table's interaction cycle.
     */
    public void dismissFromInteractionCycle(BaseInteractable interactable) {
	compositetable.dismissFromInteractionCycle(interactable);
    }

    /**
     * Raw List of interaction providers, returned as the same reference the wrapped table gives.
     */
    public List getInteractionProviders() {
	return compositetable.getInteractionProviders();
    }

    public Coordinate getLocation() {
	return compositetable.getLocation();
    }

    public Size getMinimumSize() {
	return compositetable.getMinimumSize();
    }

    public InteractionItem getMoveItem() {
	return compositetable.getMoveItem();
    }

    /**
     * Name read from the wrapped table; setName writes it there.
     */
    public String getName() {
	return compositetable.getName();
    }

    public PrimitiveIterator getPrimitiveIterator() {
	return compositetable.getPrimitiveIterator();
    }

    /**
     * Raw List of selected elements, returned as the same reference the wrapped table gives.
     */
    public List getSelection() {
	return compositetable.getSelection();
    }

    public Boundary getSelectionBoundingBox() {
	return compositetable.getSelectionBoundingBox();
    }

    /**
     * Shadow colour is an int and direction a double, both stored on the wrapped table.
     */
    public int getShadowColor() {
	return compositetable.getShadowColor();
    }

    public double getShadowDirection() {
	return compositetable.getShadowDirection();
    }

    public Size getSize() {
	return compositetable.getSize();
    }

    /**
     * State object from the wrapped table; applyState above is the matching write path.
     */
    public CompositeState getState() {
	return compositetable.getState();
    }

    public String getStyleName() {
	return compositetable.getStyleName();
    }

    public Transform2D getTransform() {
	return compositetable.getTransform();
    }

    /**
     * Multi-, plain and sub-selection checks are three separate queries forwarded as is.
     */
    public boolean hasMultiSelection() {
	return compositetable.hasMultiSelection();
    }

    public boolean hasSelection() {
	return compositetable.hasSelection();
    }

    public boolean hasSubSelection() {
	return compositetable.hasSubSelection();
    }

    /**
     * Two hit tests: one returns the InteractionItem hit, the other an int result; both pass the
     * same info through.
     */
    public InteractionItem hits(InteractionInfo info) {
	return compositetable.hits(info);
    }

    public int hitsAt(InteractionInfo info) {
	return compositetable.hitsAt(info);
    }

    /**
     * These internal methods are public here because the interface requires them; they reach the
     * wrapped table's internal methods directly.
     */
    public void internalEnableSelection(boolean enabled) {
	compositetable.internalEnableSelection(enabled);
    }

    public InteractionItem internalSelect(InteractionInfo info) {
	return compositetable.internalSelect(info);
    }

    public void internalSetGeometryName(String geometryName) {
	compositetable.internalSetGeometryName(geometryName);
    }

    public void internalSetSelected(boolean selected) {
	compositetable.internalSetSelected(selected);
    }

    public void internalSetStyleName(String styleName) {
	compositetable.internalSetStyleName(styleName);
    }

    /**
     * Deletable, movable, resizable and selectable are independent flags, each with its own setter
     * further down.
     */
    public boolean isDeletable() {
	return compositetable.isDeletable();
    }

    public boolean isMovable() {
	return compositetable.isMovable();
    }

    public boolean isResizable() {
	return compositetable.isResizable();
    }

    public boolean isSelectable() {
	return compositetable.isSelectable();
    }

    public boolean isSelected() {
	return compositetable.isSelected();
    }

    public boolean isShadowVisible() {
	return compositetable.isShadowVisible();
    }

    /**
     * Layout receives the parent area as x, y, width and height in that order.
     */
    public void layout(int parentX, int parentY, int parentWidth,
	    int parentHeight) {
	compositetable.layout(parentX, parentY, parentWidth, parentHeight);
    }

    /**
     * Each mouse event has a void form and an int-returning At form; they are forwarded
     * separately, so calling one does not call the other.
     */
    public void mouseClick(InteractionInfo interactionInfo) {
	compositetable.mouseClick(interactionInfo);
    }

    public int mouseClickAt(InteractionInfo interactionInfo) {
	return compositetable.mouseClickAt(interactionInfo);
    }

    public void mouseDown(InteractionInfo interactionInfo) {
	compositetable.mouseDown(interactionInfo);
    }

    public int mouseDownAt(InteractionInfo interactionInfo) {
	return compositetable.mouseDownAt(interactionInfo);
    }

    public void mouseEnter(InteractionInfo interactionInfo) {
	compositetable.mouseEnter(interactionInfo);
    }

    public void mouseExit(InteractionInfo interactionInfo) {
	compositetable.mouseExit(interactionInfo);
    }

    public int mouseMoveAt(InteractionInfo interactionInfo) {
	return compositetable.mouseMoveAt(interactionInfo);
    }

    public void mouseUp(InteractionInfo interactionInfo) {
	compositetable.mouseUp(interactionInfo);
    }

    public int mouseUpAt(InteractionInfo interactionInfo) {
	return compositetable.mouseUpAt(interactionInfo);
    }

    /**
     * Pre- and post-action hooks come in two shapes each: with an explicit action type and
     * without.
     */
    public void postActing(InteractionInfo info, int actionType) {
	compositetable.postActing(info, actionType);
    }

    public int postAction(InteractionInfo info) {
	return compositetable.postAction(info);
    }

    public boolean preActing(InteractionInfo info, int actionType) {
	return compositetable.preActing(info, actionType);
    }

    public void preAction(InteractionInfo info) {
	compositetable.preAction(info);
    }

    /**
     * Constraint registered per attribute name on the wrapped table; unregisterAttributeConstraint
     * below removes it there.
     */
    public void registerAttributeConstraint(String attributeName,
	    Constraint constraint) {
	compositetable.registerAttributeConstraint(attributeName, constraint);
    }

    /**
     * Event mediators and vetoable event mediators are registered on the wrapped table by separate
     * calls.
     */
    public void registerEventMediator(EventMediator mediator) {
	compositetable.registerEventMediator(mediator);
    }

    public void registerVetoableEventMediator(VetoableEventMediator mediator) {
	compositetable.registerVetoableEventMediator(mediator);
    }

    /**
     * Clears every primitive held by the wrapped table.
     */
    public void removeAllPrimitives() {
	compositetable.removeAllPrimitives();
    }

    public void removeAttributableOnSetListener(
	    AttributableOnSetListener listener) {
	compositetable.removeAttributableOnSetListener(listener);
    }

    public void removeCompositeListener(CompositeListener listener) {
	compositetable.removeCompositeListener(listener);
    }

    public void removePrimitive(Primitive p) {
	compositetable.removePrimitive(p);
    }

    public void removeVetoableCompositeListener(
	    VetoableCompositeListener listener) {
	compositetable.removeVetoableCompositeListener(listener);
    }

    /**
     * Two select overloads: one selects a container with an add-to-selection flag, the other
     * selects from interaction info and returns the item.
     */
    public void select(BaseInteractable container, boolean addToSelection) {
	compositetable.select(container, addToSelection);
    }

    public InteractionItem select(InteractionInfo info) {
	return compositetable.select(info);
    }

    public void selectAll() {
	compositetable.selectAll();
    }

    public int selectAt(InteractionInfo info) {
	return compositetable.selectAt(info);
    }

    public int selectContaining(InteractionInfo info, Boundary selectionRange) {
	return compositetable.selectContaining(info, selectionRange);
    }

    public void selectSubsequent(InteractionProvider item) {
	compositetable.selectSubsequent(item);
    }

    /**
     * Both IllegalValueException and ConstraintViolationException come straight from the wrapped
     * table.
     */
    public void setAttribute(Attribute attribute) throws IllegalValueException,
	    ConstraintViolationException {
	compositetable.setAttribute(attribute);
    }

    /**
     * Whole attribute sets and attribute trees are replaced by separate calls.
     */
    public void setAttributes(AttributeSet set) {
	compositetable.setAttributes(set);
    }

    public void setAttributesTree(AttributeSet tree) {
	compositetable.setAttributesTree(tree);
    }

    public void setAttributeValue(String name, Object value)
	    throws IllegalValueException, ConstraintViolationException {
	compositetable.setAttributeValue(name, value);
    }

    public void setBackgroundCursorID(int backgroundCursorID) {
	compositetable.setBackgroundCursorID(backgroundCursorID);
    }

    public void setBaseCompositeContainer(BaseCompositeContainer e) {
	compositetable.setBaseCompositeContainer(e);
    }

    /**
     * Position and size given as x, y, width, height in that order, with no validation here.
     */
    public void setBoundingBox(int x, int y, int w, int h) {
	compositetable.setBoundingBox(x, y, w, h);
    }

    public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
	compositetable.setCoordinateSystem(coordinateSystem);
    }

    public void setDeletable(boolean deletable) {
	compositetable.setDeletable(deletable);
    }

    public void setEventMask(int eventFlag) {
	compositetable.setEventMask(eventFlag);
    }

    /**
     * Two-argument form tags the value with an identifier; the one-argument form sets the value
     * alone.
     */
    public void setInfoValue(int infoValueIdentifier, Object infoValue) {
	compositetable.setInfoValue(infoValueIdentifier, infoValue);
    }

    public void setInfoValue(Object infoValue) {
	compositetable.setInfoValue(infoValue);
    }

    /**
     * Location and size are stored on the wrapped table; the wrapper keeps no geometry of its own.
     */
    public void setLocation(Coordinate coordinate) {
	compositetable.setLocation(coordinate);
    }

    public void setMinimumSize(Size minimumSize) {
	compositetable.setMinimumSize(minimumSize);
    }

    public void setMovable(boolean b) {
	compositetable.setMovable(b);
    }

    public void setName(String entityName) {
	compositetable.setName(entityName);
    }

    public void setResizable(boolean resizable) {
	compositetable.setResizable(resizable);
    }

    public void setSelectable(boolean selectable) {
	compositetable.setSelectable(selectable);
    }

    public void setSelected(boolean selected) {
	compositetable.setSelected(selected);
    }

    /**
     * List-based overload, distinct from the int setSelection(row, column, extent) above.
     */
    public void setSelection(List elements) {
	compositetable.setSelection(elements);
    }

    public void setShadowColor(int shadowColor) {
	compositetable.setShadowColor(shadowColor);
    }

    public void setShadowDirection(double shadowDirection) {
	compositetable.setShadowDirection(shadowDirection);
    }

    public void setShadowVisible(boolean b) {
	compositetable.setShadowVisible(b);
    }

    /**
     * The Size argument is passed unchanged as the new size, despite its parameter name.
     */
    public void setSize(Size coordinate) {
	compositetable.setSize(coordinate);
    }

    public void setTransform(Transform2D transform) {
	compositetable.setTransform(transform);
    }

    /**
     * Action start and stop each exist with and without an action type, forwarded to the matching
     * overload.
     */
    public boolean startAction(InteractionInfo info, int actionType) {
	return compositetable.startAction(info, actionType);
    }

    public void startActionAt(InteractionInfo info) {
	compositetable.startActionAt(info);
    }

    public void stopAction(InteractionInfo info, int actionType) {
	compositetable.stopAction(info, actionType);
    }

    public int stopActionAt(InteractionInfo info) {
	return compositetable.stopActionAt(info);
    }

    /**
     * Removes the constraint registered under that attribute name on the wrapped table.
     */
    public void unregisterAttributeConstraint(String attributeName) {
	compositetable.unregisterAttributeConstraint(attributeName);
    }

    /**
     * Unselect by container with a flag, by a raw list of items, or all at once, each forwarded
     * separately.
     */
    public void unselect(BaseInteractable container, boolean addToSelection) {
	compositetable.unselect(container, addToSelection);
    }

    public void unselect(List items) {
	compositetable.unselect(items);
    }

    public void unselectAll() {
	compositetable.unselectAll();
    }

    public void unselectSubsequent(InteractionProvider item) {
	compositetable.unselectSubsequent(item);
    }

    /**
     * Iterator over cell composites, returned as the wrapped table creates it.
     */
    public CompositeIterator getCellComposites() {
	return compositetable.getCellComposites();
    }

    /**
     * Fold state and its button cursor are ints stored on the wrapped table.
     */
    public int getFoldState() {
	return compositetable.getFoldState();
    }

    public int getFoldStateButtonCursor() {
	return compositetable.getFoldStateButtonCursor();
    }

    /**
     * Size for a given fold state flag; the setter below stores a size per flag on the wrapped
     * table.
     */
    public Size getFoldStateSize(int foldStateFlag) {
	return compositetable.getFoldStateSize(foldStateFlag);
    }

    public boolean isFoldable() {
	return compositetable.isFoldable();
    }

    public void setFoldable(boolean foldable) {
	compositetable.setFoldable(foldable);
    }

    public void setFoldState(int state) {
	compositetable.setFoldState( state );
    }

    public void setFoldStateButtonCursor(int cursorID) {
	compositetable.setFoldStateButtonCursor(cursorID);
    }

    public void setFoldStateSize(int foldStateFlag, Size size) {
	compositetable.setFoldStateSize(foldStateFlag, size);
    }

    /**
     * Visibility as reported by the wrapped table.
     */
    public boolean isVisible() {
	return compositetable.isVisible();
    }

    /**
     * Overall selection mode, separate from setCellSelectionMode above; each reaches its own
     * method on the wrapped table.
     */
    public void setSelectionMode(int selectionMode) {
	compositetable.setSelectionMode(selectionMode);
    }
}
