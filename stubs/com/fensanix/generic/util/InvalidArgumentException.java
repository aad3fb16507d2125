/* Stand-in for the absent com.fensanix.generic library: unchecked exception for an invalid argument. */
package com.fensanix.generic.util;

public class InvalidArgumentException extends DynamicException {

	public InvalidArgumentException(String message) {
		super(message);
	}
}
