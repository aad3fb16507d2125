/* Stand-in for the absent com.fensanix.generic library: checked exception of a document that cannot be read. */
package com.fensanix.generic.persistence;

public class ReadException extends Exception {

	public ReadException(String message) {
		super(message);
	}
}
