/* Stand-in for the absent com.fensanix.composite library: iterates over the child composites of a container. */
package com.fensanix.composite;

public interface BaseCompositeIterator {
	boolean hasNext();
	BaseComposite next();
}
