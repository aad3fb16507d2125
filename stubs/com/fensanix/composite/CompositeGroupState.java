/* Stand-in for the absent com.fensanix.composite library: a saved state of a composite group including its children and fold state. */
package com.fensanix.composite;

public interface CompositeGroupState extends CompositeState {
}
