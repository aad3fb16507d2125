/* Stand-in for the absent com.fensanix.composite library: iterates over composites (e.g. the cell composites of a table). */
package com.fensanix.composite;

public interface CompositeIterator extends BaseCompositeIterator {
}
