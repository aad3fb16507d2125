/* Stand-in for the absent com.fensanix.composite library: base of the visualizers of the row and column headers of a composite table. */
package com.fensanix.composite.defaultimpl.table;

public abstract class AbstractTableHeaderVisualizer {
}
