/* Stand-in for the absent com.fensanix.generic library: a hash set that iterates in insertion order. */
package com.fensanix.generic.util;

import java.util.Collection;
import java.util.LinkedHashSet;

public class StableHashSet extends LinkedHashSet {

	public StableHashSet() {
	}

	public StableHashSet(int initialCapacity) {
		super(initialCapacity);
	}

	public StableHashSet(Collection c) {
		super(c);
	}
}
