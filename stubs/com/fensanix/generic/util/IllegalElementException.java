/* Stand-in for the absent com.fensanix.generic library: unchecked exception for a missing or illegal list element. */
package com.fensanix.generic.util;

public class IllegalElementException extends DynamicException {

	public IllegalElementException() {
	}

	public IllegalElementException(String message) {
		super(message);
	}
}
