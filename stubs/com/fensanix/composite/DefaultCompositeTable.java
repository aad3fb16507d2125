/* Stand-in for the absent com.fensanix.composite library: a composite laid out as a table: column widths, row heights, headers, cell formats, a cell selection and cell composites. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.defaultimpl.table.AbstractTableHeaderVisualizer;
import com.fensanix.composite.defaultimpl.table.CompositeTableException;
import com.fensanix.composite.defaultimpl.table.CompositeTableModel;
import com.fensanix.composite.defaultimpl.table.TableElement;
import com.fensanix.composite.event.CompositeTableSelectionListener;
import com.fensanix.generic.attribute.CustomAttributeEditor;
import com.fensanix.generic.attribute.CustomAttributeRenderer;
import com.fensanix.generic.util.ArrayListInt;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Cells are addressed by (row, column); the table's inner coordinates start with the row header
 * column and the column header row when they are shown. Selection extents and element types: 0
 * cell, 1 row, 2 column. Formats are kept by name ("Background", "Cell:r:c", "Column:i", ...).
 */
public class DefaultCompositeTable extends AbstractContainerComposite implements CompositeTable {
	static final int DEFAULT_EXTENT = 100, CELL = 0, ROW = 1, COLUMN = 2;

	ArrayList<Integer> columnWidths = new ArrayList<Integer>(), rowHeights = new ArrayList<Integer>();
	HashMap<String, Object> formats = new HashMap<String, Object>();
	/** Cell composites by cell key (see key). */
	LinkedHashMap<Long, BaseComposite> cells = new LinkedHashMap<Long, BaseComposite>();
	LinkedHashSet<Long> selectedCells = new LinkedHashSet<Long>();
	ArrayListInt selectedRows = new ArrayListInt(), selectedColumns = new ArrayListInt();
	int activeRow = -1, activeColumn = -1;
	boolean gridVisible = true, upperLeftCellVisible = true, columnHeaders = true, rowHeaders = true;
	boolean[] gridVisibleByType = {true, true, true};
	int columnHeaderHeight = 20, rowHeaderWidth = 20, cellResizeMode, cellSelectionMode, selectionMode;
	boolean cellResize = true, cellSelection = true, columnSelection = true, rowSelection = true, rowPorts;
	Size minimumCellSize = new Size(0, 0), maximumCellSize = new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
	HashMap<Integer, Integer> rowMargins = new HashMap<Integer, Integer>(), columnMargins = new HashMap<Integer, Integer>();
	int margin;
	CompositeTableModel model;
	ArrayList<CompositeTableSelectionListener> selectionListeners = new ArrayList<CompositeTableSelectionListener>();
	CustomAttributeEditor spanEditor;
	CustomAttributeRenderer spanRenderer;
	AbstractTableHeaderVisualizer columnHeaderVisualizer, rowHeaderVisualizer;

	/** A row or column of the table. */
	static final class Element implements TableElement {
		final int type, index;

		Element(int type, int index) {
			this.type = type;
			this.index = index;
		}
	}

	DefaultCompositeTable(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);
	}

	static long key(int row, int column) {
		return ((long) row << 32) | (column & 0xffffffffL);
	}

	AbstractBaseComposite copy() {
		DefaultCompositeTable t = (DefaultCompositeTable) super.copy();
		t.columnWidths = new ArrayList<Integer>(columnWidths);
		t.rowHeights = new ArrayList<Integer>(rowHeights);
		t.formats = new HashMap<String, Object>(formats);
		t.cells = new LinkedHashMap<Long, BaseComposite>();
		for (Map.Entry<Long, BaseComposite> e : cells.entrySet())
			if (e.getValue() instanceof AbstractBaseComposite)
				t.cells.put(e.getKey(), (BaseComposite) ((AbstractBaseComposite) e.getValue()).copy());
		t.selectedCells = new LinkedHashSet<Long>();
		t.selectedRows = new ArrayListInt();
		t.selectedColumns = new ArrayListInt();
		t.gridVisibleByType = gridVisibleByType.clone();
		t.rowMargins = new HashMap<Integer, Integer>(rowMargins);
		t.columnMargins = new HashMap<Integer, Integer>(columnMargins);
		t.selectionListeners = new ArrayList<CompositeTableSelectionListener>();
		return t;
	}

	static int get(ArrayList<Integer> sizes, int i) {
		return i < sizes.size() ? sizes.get(i) : DEFAULT_EXTENT;
	}

	static void set(ArrayList<Integer> sizes, int i, int value) {
		while (sizes.size() <= i)
			sizes.add(DEFAULT_EXTENT);
		sizes.set(i, value);
	}

	/** Moves entry from to position to in a list of sizes (grown as needed). */
	static void move(ArrayList<Integer> sizes, int from, int to) throws CompositeTableException {
		if (from < 0 || to < 0 || from >= sizes.size() || to >= sizes.size())
			throw new CompositeTableException("no such row or column: " + from + " -> " + to);
		sizes.add(to, sizes.remove(from));
	}

	/** Renumbers the cell-keyed data after a row or column moved from one index to another. */
	void renumber(boolean rows, int from, int to) {
		LinkedHashMap<Long, BaseComposite> moved = new LinkedHashMap<Long, BaseComposite>();
		for (Map.Entry<Long, BaseComposite> e : cells.entrySet()) {
			int r = (int) (e.getKey() >> 32), c = (int) (long) e.getKey();
			int i = rows ? r : c;
			int n = i == from ? to : from < to && i > from && i <= to ? i - 1 : from > to && i >= to && i < from ? i + 1 : i;
			moved.put(rows ? key(n, c) : key(r, n), e.getValue());
		}
		cells = moved;
		selectedCells.clear();
	}

	final Object format(String name) {
		return formats.get(name);
	}

	final void format(String name, Object value) {
		if (value == null)
			formats.remove(name);
		else
			formats.put(name, value);
	}

	public int getActiveColumn() {
		return activeColumn;
	}

	public int getActiveRow() {
		return activeRow;
	}

	public void setColumnWidth(int columnIndex, int width) {
		set(columnWidths, columnIndex, Math.max(minimumCellSize.extensions[0], Math.min(width, maximumCellSize.extensions[0])));
	}

	public int getColumnWidth(int columnIndex) {
		return get(columnWidths, columnIndex);
	}

	public void setRowHeight(int rowIndex, int height) {
		set(rowHeights, rowIndex, Math.max(minimumCellSize.extensions[1], Math.min(height, maximumCellSize.extensions[1])));
	}

	public int getRowHeight(int rowIndex) {
		return get(rowHeights, rowIndex);
	}

	public void clearColumnRanges() {
		columnWidths.clear();
	}

	public void clearRowRanges() {
		rowHeights.clear();
	}

	public boolean isGridVisible() {
		return gridVisible;
	}

	public void setGridVisible(boolean visible) {
		gridVisible = visible;
	}

	public boolean isGridVisible(int elementType) {
		return gridVisibleByType[elementType];
	}

	public void setGridVisible(int elementType, boolean visible) {
		gridVisibleByType[elementType] = visible;
	}

	public boolean isUpperLeftCellVisible() {
		return upperLeftCellVisible;
	}

	public void setUpperLeftCellVisible(boolean visible) {
		upperLeftCellVisible = visible;
	}

	public int getColumnHeaderHeight() {
		return columnHeaderHeight;
	}

	public void setColumnHeaderHeight(int height) {
		columnHeaderHeight = height;
	}

	public boolean isShowColumnHeaders() {
		return columnHeaders;
	}

	public void setColumnHeadersVisible(boolean visible) {
		columnHeaders = visible;
	}

	public int getRowHeaderWidth() {
		return rowHeaderWidth;
	}

	public void setRowHeaderWidth(int width) {
		rowHeaderWidth = width;
	}

	public boolean isShowRowHeaders() {
		return rowHeaders;
	}

	public void setRowHeadersVisible(boolean visible) {
		rowHeaders = visible;
	}

	public int getCellResizeMode() {
		return cellResizeMode;
	}

	public void setCellResizeMode(int mode) {
		cellResizeMode = mode;
	}

	public boolean isCellResizeEnabled() {
		return cellResize;
	}

	public void setCellResizeEnabled(boolean enabled) {
		cellResize = enabled;
	}

	/** The cell's own paint, else its row's, else its column's. */
	public PaintFormat getCellPaintFormat(int rowIndex, int columnIndex) {
		Object p = format("Cell:" + rowIndex + ":" + columnIndex);
		return (PaintFormat) (p != null ? p : getRowPaintFormat(rowIndex) != null ? getRowPaintFormat(rowIndex) : getColumnPaintFormat(columnIndex));
	}

	public void setCellPaintFormat(int rowIndex, int columnIndex, PaintFormat paintFormat) {
		format("Cell:" + rowIndex + ":" + columnIndex, paintFormat);
	}

	public PaintFormat getColumnPaintFormat(int index) {
		return (PaintFormat) format("Column:" + index);
	}

	public void setColumnPaintFormat(int index, PaintFormat paintFormat) {
		format("Column:" + index, paintFormat);
	}

	public PaintFormat getRowPaintFormat(int index) {
		return (PaintFormat) format("Row:" + index);
	}

	public void setRowPaintFormat(int index, PaintFormat paintFormat) {
		format("Row:" + index, paintFormat);
	}

	public PaintFormat getBackgroundPaintFormat() {
		return (PaintFormat) format("Background");
	}

	public void setBackgroundPaintFormat(PaintFormat paintFormat) {
		format("Background", paintFormat);
	}

	public PaintFormat getSelectedCellPaintFormat() {
		return (PaintFormat) format("SelectedCell");
	}

	public void setSelectedCellPaintFormat(PaintFormat paintFormat) {
		format("SelectedCell", paintFormat);
	}

	public PaintFormat getSelectedColumnHeaderPaintFormat() {
		return (PaintFormat) format("SelectedColumnHeader");
	}

	public void setSelectedColumnHeaderPaintFormat(PaintFormat paintFormat) {
		format("SelectedColumnHeader", paintFormat);
	}

	public PaintFormat getSelectedRowHeaderPaintFormat() {
		return (PaintFormat) format("SelectedRowHeader");
	}

	public void setSelectedRowHeaderPaintFormat(PaintFormat paintFormat) {
		format("SelectedRowHeader", paintFormat);
	}

	public PaintFormat getColumnHeaderPaintFormat() {
		return (PaintFormat) format("ColumnHeader");
	}

	public void setColumnHeaderPaintFormat(PaintFormat paintFormat) {
		format("ColumnHeader", paintFormat);
	}

	public PaintFormat getRowHeaderPaintFormat() {
		return (PaintFormat) format("RowHeader");
	}

	public void setRowHeaderPaintFormat(PaintFormat paintFormat) {
		format("RowHeader", paintFormat);
	}

	public FontFormat getColumnHeaderFontFormat() {
		return (FontFormat) format("ColumnHeaderFont");
	}

	public void setColumnHeaderFontFormat(FontFormat fontFormat) {
		format("ColumnHeaderFont", fontFormat);
	}

	public FontFormat getRowHeaderFontFormat() {
		return (FontFormat) format("RowHeaderFont");
	}

	public void setRowHeaderFontFormat(FontFormat fontFormat) {
		format("RowHeaderFont", fontFormat);
	}

	public StrokeFormat getGridStrokeFormat() {
		return (StrokeFormat) format("Grid");
	}

	public void setGridStrokeFormat(StrokeFormat gridStrokeFormat) {
		format("Grid", gridStrokeFormat);
	}

	public StrokeFormat getColumnHeaderStrokeFormat() {
		return (StrokeFormat) format("ColumnHeaderStroke");
	}

	public void setColumnHeaderStrokeFormat(StrokeFormat strokeFormat) {
		format("ColumnHeaderStroke", strokeFormat);
	}

	public StrokeFormat getRowHeaderStrokeFormat() {
		return (StrokeFormat) format("RowHeaderStroke");
	}

	public void setRowHeaderStrokeFormat(StrokeFormat strokeFormat) {
		format("RowHeaderStroke", strokeFormat);
	}

	// selection of cells, rows and columns

	/** Adds the cell (extent 0), its row (1) or its column (2) to the selection; returns the number of selected cells. */
	public int setSelection(int row, int column, int extent) {
		if (extent == ROW && rowSelection && selectedRows.indexOf(row) < 0)
			selectedRows.add(row);
		else if (extent == COLUMN && columnSelection && selectedColumns.indexOf(column) < 0)
			selectedColumns.add(column);
		else if (extent == CELL && cellSelection)
			selectedCells.add(key(row, column));
		activeRow = row;
		activeColumn = column;
		return selectedCells.size();
	}

	public void clearSelection() {
		selectedCells.clear();
		selectedRows = new ArrayListInt();
		selectedColumns = new ArrayListInt();
		activeRow = activeColumn = -1;
	}

	/** Takes extent rows or columns (element type 1 or 2) from index from out of the selection; type 0 takes all cells of those rows. */
	public void removeSelection(int extent, int from, int elementType) {
		if (elementType == COLUMN)
			selectedColumns = without(selectedColumns, from, extent);
		else if (elementType == ROW)
			selectedRows = without(selectedRows, from, extent);
		else
			selectedCells.removeIf(k -> (int) (k >> 32) >= from && (int) (k >> 32) < from + extent);
	}

	private static ArrayListInt without(ArrayListInt list, int from, int extent) {
		ArrayListInt kept = new ArrayListInt();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i) < from || list.get(i) >= from + extent)
				kept.add(list.get(i));
		return kept;
	}

	public ArrayListInt getSelectedColumns() {
		return selectedColumns;
	}

	public ArrayListInt getSelectedRows() {
		return selectedRows;
	}

	/** The selected cells as coordinates (x column, y row). */
	public List getSelectedCells() {
		List list = new ArrayList();
		for (long k : selectedCells)
			list.add(new Coordinate((int) k, (int) (k >> 32)));
		return list;
	}

	public boolean isCellSelectionEnabled() {
		return cellSelection;
	}

	public void setCellSelectionEnabled(boolean b) {
		cellSelection = b;
	}

	public boolean isColumnSelectionEnabled() {
		return columnSelection;
	}

	public void setColumnSelectionEnabled(boolean b) {
		columnSelection = b;
	}

	public boolean isRowSelectionEnabled() {
		return rowSelection;
	}

	public void setRowSelectionEnabled(boolean enabled) {
		rowSelection = enabled;
	}

	public void setRowPortsEnabled(boolean enabled) {
		rowPorts = enabled;
	}

	public boolean areRowPortsEnabled() {
		return rowPorts;
	}

	public void addTableSelectionListener(CompositeTableSelectionListener l) {
		selectionListeners.add(l);
	}

	public void removeSelectionListener(CompositeTableSelectionListener l) {
		selectionListeners.remove(l);
	}

	/** The composites of the selected cells, rows and columns. */
	public List getSelectedComposites() {
		List list = new ArrayList();
		for (Map.Entry<Long, BaseComposite> e : cells.entrySet()) {
			long k = e.getKey();
			if (selectedCells.contains(k) || selectedRows.indexOf((int) (k >> 32)) >= 0 || selectedColumns.indexOf((int) k) >= 0)
				list.add(e.getValue());
		}
		return list;
	}

	public void removeSelectedCompositesFromModel() {
		cells.values().removeAll(getSelectedComposites());
		clearSelection();
	}

	public void setCustomSpanAttributeEditor(CustomAttributeEditor editor) {
		spanEditor = editor;
	}

	public void setCustomSpanAttributeRenderer(CustomAttributeRenderer renderer) {
		spanRenderer = renderer;
	}

	public void setColumnHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
		columnHeaderVisualizer = visualizer;
	}

	public void setRowHeaderVisualizer(AbstractTableHeaderVisualizer visualizer) {
		rowHeaderVisualizer = visualizer;
	}

	public void moveColumn(int fromIndex, int toIndex) throws CompositeTableException {
		move(columnWidths, fromIndex, toIndex);
		renumber(false, fromIndex, toIndex);
	}

	public void moveRow(int fromIndex, int toIndex) throws CompositeTableException {
		move(rowHeights, fromIndex, toIndex);
		renumber(true, fromIndex, toIndex);
	}

	public CompositeTableModel getModel() {
		return model;
	}

	public void setModel(CompositeTableModel model) throws CompositeTableException {
		if (model == null)
			throw new CompositeTableException("a table needs a model");
		this.model = model;
		cells.clear();
		clearSelection();
	}

	public int getCellSelectionMode() {
		return cellSelectionMode;
	}

	public void setCellSelectionMode(int mode) {
		cellSelectionMode = mode;
	}

	public void setMinimumCellSize(Size size) {
		minimumCellSize = new Size(size);
	}

	public void setMaximumCellSize(Size size) {
		maximumCellSize = new Size(size);
	}

	public TableElement getTableColumn(int index) {
		return new Element(COLUMN, index);
	}

	public TableElement getTableRow(int index) {
		return new Element(ROW, index);
	}

	public void setRowMargin(int index, int margin) {
		rowMargins.put(index, margin);
	}

	public void setColumnMargin(int index, int margin) {
		columnMargins.put(index, margin);
	}

	public void setMargin(int margin) {
		this.margin = margin;
		rowMargins.clear();
		columnMargins.clear();
	}

	/** The cell's box in inner coordinates, inside its row and column margins. */
	public Boundary getCellBounds(int row, int column) {
		int x = rowHeaders ? rowHeaderWidth : 0, y = columnHeaders ? columnHeaderHeight : 0;
		for (int i = 0; i < column; i++)
			x += getColumnWidth(i);
		for (int i = 0; i < row; i++)
			y += getRowHeight(i);
		int mx = columnMargins.getOrDefault(column, margin), my = rowMargins.getOrDefault(row, margin);
		return new Boundary(x + mx, y + my, x + getColumnWidth(column) - mx, y + getRowHeight(row) - my);
	}

	public CompositeIterator getCellComposites() {
		return CompositeUtilities.iterator(cells.values());
	}

	// the table as interaction provider of its cell composites

	Collection members() {
		return cells.values();
	}

	List<BaseComposite> hitMembers(InteractionInfo info) {
		InteractionInfo in = inner(info);
		List<BaseComposite> hit = new ArrayList<BaseComposite>();
		for (BaseComposite c : cells.values())
			if (c.hits(in) != null)
				hit.add(c);
		return hit;
	}

	public int actAt(InteractionInfo info) {
		return info.getMode();
	}

	public int getCursorID(InteractionInfo interactionInfo) {
		return backgroundCursorID;
	}

	public boolean hasSelection() {
		return !getSelection().isEmpty() || !selectedCells.isEmpty() || selectedRows.size() > 0 || selectedColumns.size() > 0;
	}

	public boolean hasSubSelection() {
		for (BaseComposite c : cells.values())
			if (c instanceof CompositeGroup && ((CompositeGroup) c).hasSelection())
				return true;
		return false;
	}

	public int postAction(InteractionInfo info) {
		return info.getMode();
	}

	public void preAction(InteractionInfo info) {
	}

	public void selectAll() {
		for (BaseComposite c : cells.values())
			c.setSelected(true);
	}

	public int selectContaining(InteractionInfo info, Boundary selectionRange) {
		int n = 0;
		for (BaseComposite c : cells.values())
			if (selectionRange.contains(c.getBoundingBox())) {
				c.setSelected(true);
				n++;
			}
		return n;
	}

	public void setInfoValue(Object infoValue) {
		setInfoValue(0, infoValue);
	}

	public void setSelection(List elements) {
		for (BaseComposite c : cells.values())
			c.setSelected(elements.contains(c));
	}

	public void startActionAt(InteractionInfo info) {
		startMoveItems();
	}

	public int stopActionAt(InteractionInfo info) {
		currentItems.clear();
		return info.getMode();
	}

	public void unselect(List items) {
		for (Object c : items)
			((BaseInteractable) c).setSelected(false);
	}

	public void unselectAll() {
		unselect(getSelection());
		clearSelection();
	}

	// folding: a folded table shows only its box of the folded size

	public void setFoldState(int state) {
		if (state == foldState)
			return;
		foldStateSizes.put(foldState, getSize());
		Size size = foldStateSizes.get(state);
		foldState = state;
		if (size != null)
			setSize(size);
	}

	/** A table is visible unless folded. */
	public boolean isVisible() {
		return foldState != FOLDED;
	}

	public void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
	}
}
