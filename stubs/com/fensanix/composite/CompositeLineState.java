/* Stand-in for the absent com.fensanix.composite library: a saved state of a composite line (points and settings). */
package com.fensanix.composite;

public interface CompositeLineState {
}
