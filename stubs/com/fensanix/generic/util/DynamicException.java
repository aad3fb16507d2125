/* Stand-in for the absent com.fensanix.generic library: unchecked base exception of the graph code. */
package com.fensanix.generic.util;

public class DynamicException extends RuntimeException {

	public DynamicException() {
	}

	public DynamicException(String message) {
		super(message);
	}
}
