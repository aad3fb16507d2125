/* Stand-in for the absent com.fensanix.generic library: a path lookup or a visit over an attribute collection failed. */
package com.fensanix.generic.attribute;

public class VisitException extends AttributeException {

	public VisitException(String message) {
		super(message);
	}
}
