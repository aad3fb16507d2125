/* Stand-in for the absent com.fensanix.composite library: a row or column of a composite table. */
package com.fensanix.composite.defaultimpl.table;

public interface TableElement {
}
