/* Stand-in for the absent com.fensanix.composite library: the model holding the cells of a composite table. */
package com.fensanix.composite.defaultimpl.table;

public interface CompositeTableModel {
}
