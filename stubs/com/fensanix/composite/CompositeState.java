/* Stand-in for the absent com.fensanix.composite library: a saved state of a composite that applyState restores (undo). */
package com.fensanix.composite;

public interface CompositeState {
	int getEventMask();
}
