/* Stand-in for the absent com.fensanix.generic library: thrown by Assert when a check fails. */
package com.fensanix.generic.util;

public class AssertException extends RuntimeException {

	public AssertException(String message) {
		super(message);
	}
}
