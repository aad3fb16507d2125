/* Stand-in for the absent com.fensanix.generic library: checked exception of a Serializer that cannot turn an object into an attribute list. */
package com.fensanix.generic.persistence;

public class SerializeException extends Exception {

	public SerializeException(String message) {
		super(message);
	}
}
