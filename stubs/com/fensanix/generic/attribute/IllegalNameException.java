/* Stand-in for the absent com.fensanix.generic library: an attribute name is not acceptable. */
package com.fensanix.generic.attribute;

public class IllegalNameException extends AttributeException {

	public IllegalNameException(String message) {
		super(message);
	}
}
