/* Stand-in for the absent com.fensanix.composite library: a listener to the cell selection of a composite table (no callback is used here). */
package com.fensanix.composite.event;

public interface CompositeTableSelectionListener {
}
