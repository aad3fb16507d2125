/* Stand-in for the absent com.fensanix.generic library: an attribute value is not acceptable (type, mutability). */
package com.fensanix.generic.attribute;

public class IllegalValueException extends AttributeException {

	public IllegalValueException(String message) {
		super(message);
	}
}
