/* Stand-in for the absent com.fensanix.generic library: checked exception of a document that cannot be written. */
package com.fensanix.generic.persistence;

public class WriteException extends Exception {

	public WriteException(String message) {
		super(message);
	}
}
