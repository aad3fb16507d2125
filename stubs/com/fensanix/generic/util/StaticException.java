/* Stand-in for the absent com.fensanix.generic library: checked base exception of the graph code. */
package com.fensanix.generic.util;

public class StaticException extends Exception {

	public StaticException(String message) {
		super(message);
	}
}
