/* Stand-in for the absent com.fensanix.composite library: iterates over the primitives of a composite. */
package com.fensanix.composite;

import com.fensanix.graphics.Primitive;

public interface PrimitiveIterator {
	boolean hasNext();
	Primitive next();
}
