/* Stand-in for the absent com.fensanix.generic library: unchecked exception for an unsupported method. */
package com.fensanix.generic.util;

public class UnsupportedMethodException extends DynamicException {

	public UnsupportedMethodException() {
	}

	public UnsupportedMethodException(String message) {
		super(message);
	}
}
