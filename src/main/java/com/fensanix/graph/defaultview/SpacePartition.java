package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graphics.Boundary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

// ----------------------------------------------------------------------------
/**
 * cache class for quick access to visual objects by location
 */
// ............................................................................
class SpacePartition {
  // --------------------------------------------------------------------------
  private final CoordinateSystem coordinateSystem;
  /**
   * Cells are stored row by row: cell (c, r) sits at index r * columnCount + c.
   */
  private final Cell[] cells;
  private final int columnCount;
  private final int rowCount;
  /**
   * Cell size in logical units; set once in the constructor from the padded bounding box.
   */
  private double cellWidth;
  private double cellHeight;
  private double originX;
  private double originY;
  // --------------------------------------------------------------------------
  /**
   * Creates a new SpacePartition
   * @param cs the {@link CoordinateSystem}
   * @param items the {@link VisualGraphObject}s
   * @param mode specifies which of the given items are included when building
   *    the cache; valid values are the SPACEPARTITIONMODE... constants
   * @param columnCount number of columns (has to be > 0)
   * @param rowCount number of rows (has to be > 0)
   */
  SpacePartition(
    final CoordinateSystem cs,
    final Collection items, final int mode,
    final int columnCount, final int rowCount)
  {
    // initialize members
    this.coordinateSystem = cs;
    // set grid boundaries
    final double gw = cs.getScaleRange(0) + 1;
    final double gh = cs.getScaleRange(1) + 1;
    originX = cs.getScaleMinimum(0);
    originY = cs.getScaleMinimum(1);
    // The grid starts out as the coordinate system's scale range, one unit larger in each
    // direction.
    Boundary grid = new Boundary(
      (int)Math.round(originX), (int)Math.round(originY),
      (int)Math.round(originX + gw), (int)Math.round(originY + gh));
    // The union makes the grid also cover items lying outside the scale range; the origin then
    // moves to the combined top-left corner.
    final Boundary bbox = VisualOperations.computeBoundingBox(items);
    bbox.union(grid);
    originX = bbox.left;
    originY = bbox.top;
    // set grid size
    final double aw = bbox.getWidth() + 4;
    final double ah = bbox.getHeight() + 4;
    this.columnCount = columnCount;
    this.rowCount = rowCount;
    // Four units of padding are added before dividing; e.g. a combined box 96 wide with 10 columns
    // gives aw = 100 and cellWidth = 10.
    cellWidth = aw/columnCount;
    cellHeight = ah/rowCount;
    // Every cell is created up front, so lookups never meet a null cell.
    cells = new Cell[columnCount * rowCount];
    for (int r = 0; r < rowCount; r++)
      for (int c = 0; c < columnCount; c++)
        cells[r * columnCount + c] = new Cell();
    // populate cells
    for (final Iterator it = items.iterator(); it.hasNext();) {
      final Object o = it.next();
      // Every element must be a VisualGraphObject, otherwise the cast throws ClassCastException.
      final VisualGraphObject vgo = (VisualGraphObject)o;
      final BaseComposite bc = vgo.getBaseComposite();
      // A mode value not listed here matches no case, so the item is kept just as for
      // SPACEPARTITIONMODE_ALL_ITEMS.
      switch (mode) {
      case SPACEPARTITIONMODE_SELECTED_ITEMS_ONLY :
        if (!bc.isSelected()) continue;  // ignore unselected items
        break;
      case SPACEPARTITIONMODE_UNSELECTED_ITEMS_ONLY :
        if (bc.isSelected()) continue;   // ignore selected items
        break;
      case SPACEPARTITIONMODE_ALL_ITEMS : break;  // all items
      }
      final Boundary b = bc.getBoundingBox();
      // Edges are rounded to the nearest cell index, not truncated; with cellWidth 10, an offset
      // of 14 maps to column 1 and 15 to column 2.
      final int c0 = (int)Math.round((-originX + b.left)/cellWidth);
      final int c1 = (int)Math.round((-originX + b.right)/cellWidth);
      final int r0 = (int)Math.round((-originY + b.top)/cellHeight);
      final int r1 = (int)Math.round((-originY + b.bottom)/cellHeight);
      // An item is registered in every cell from (c0, r0) to (c1, r1) inclusive; indices outside
      // the grid are skipped.
      for (int r = r0; r <= r1; r++)
        for (int c = c0; c <= c1; c++)
          if (isValidCell(c, r))
            cells[r * columnCount + c].items.add(vgo);
    }
  }
  // --------------------------------------------------------------------------
  private final boolean isValidCell(final int c, final int r) {
    return !(c < 0 || c >= columnCount || r < 0 || r >= rowCount);
  }
  // --------------------------------------------------------------------------
  private final Cell cellAt(final int x, final int y) {
    final int c = (int)Math.round((-originX + x)/cellWidth);
    final int r = (int)Math.round((-originY + y)/cellHeight);
    if (!isValidCell(c, r)) return null;
    return cells[r * columnCount + c];
  }
  // --------------------------------------------------------------------------
  /**
   * Returns all visual objects that intersect with the given boundary.
   * @param b the boundary
   * @return the visual objects
   */
  public Collection getItemsAt(final Boundary b) {
    final int c0 = (int)Math.round((-originX + b.left)/cellWidth);
    final int c1 = (int)Math.round((-originX + b.right)/cellWidth);
    final int r0 = (int)Math.round((-originY + b.top)/cellHeight);
    final int r1 = (int)Math.round((-originY + b.bottom)/cellHeight);
    // A set is used because an item spanning several cells is stored in each of them but must
    // appear once.
    final Collection items = new HashSet((r1 - r0 + 1) * (c1 - c0));
    for (int r = r0; r <= r1; r++)
      for (int c = c0; c <= c1; c++)
        if (isValidCell(c, r))
          items.addAll(cells[r * columnCount + c].items);
    return items;
  }
  // --------------------------------------------------------------------------
  /**
   * Returns all visual objects that contains the given point.
   * @param x the location's x coordinate in logical coordinates
   * @param y the location's y coordinate in logical coordinates
   * @return the visual objects
   */
  public Collection getItemsAt(final int x, final int y) {
    // Returns the cell's own list, not a copy, holding every item registered in that cell; these
    // need not contain the point itself.
    final Cell cell = cellAt(x, y);
    if (cell == null) return emptyItems;  // location is outside the grid
    return cell.items;
  }
  // -------------------------------------------------------------------------
  public void dump() {
    System.err.println(Debug.hashcode(this) + " SpacePartition.dump");
    System.err.println("  " + coordinateSystem);
    for (int r = 0; r < rowCount; r++)
      for (int c = 0; c < columnCount; c++) {
        final Cell cell = cells[r * columnCount + c];
        if (cell.items.isEmpty()) continue;
        System.err.print("  cell [" + Debug.hashcode(cell) + "]  (" + c + ", " + r + ") = "
          + "  items: ");
        for (final Iterator it = cell.items.iterator(); it.hasNext();) {
          final VisualGraphObject vgo = (VisualGraphObject)it.next();
          final BaseComposite bc = vgo.getBaseComposite();
          final Boundary br = bc.getBoundingBox();
          System.err.print(Debug.hashcode(vgo) + " " + br.toString() + ",  ");
        }
        System.err.println();
      }
  }
  // --------------------------------------------------------------------------
  // .................................................... NESTED CLASS: Cell ..
  private static final class Cell {
    // ------------------------------------------------------------------------
    Collection items = new ArrayList(1);
  }
  // ------------------------------------------------------------------------
  //
  // MEMBERS
  //
  public static final int SPACEPARTITIONMODE_SELECTED_ITEMS_ONLY = 0;
  public static final int SPACEPARTITIONMODE_UNSELECTED_ITEMS_ONLY = 1;
  public static final int SPACEPARTITIONMODE_ALL_ITEMS = 2;
  // ------------------------------------------------------------------------
  private static final Collection emptyItems = Collections.unmodifiableCollection(
      new ArrayList(1));
  // ------------------------------------------------------------------------
} // class SPACEPARTITION
// ----------------------------------------------------------------------------
