/* Stand-in for the absent com.fensanix.generic library: an attribute cannot be added (e.g. its name is taken). */
package com.fensanix.generic.attribute;

public class IllegalAttributeException extends AttributeException {

	public IllegalAttributeException(String message) {
		super(message);
	}
}
