/* Stand-in for the absent com.fensanix.composite library: a holder of composites: a group or a view; the parent of a composite. */
package com.fensanix.composite;

public interface BaseCompositeContainer {
}
