/* Stand-in for the absent com.fensanix.generic library: a value breaks the constraint of its attribute. */
package com.fensanix.generic.constraint;

import com.fensanix.generic.util.StaticException;

public class ConstraintViolationException extends StaticException {

	public ConstraintViolationException(String message) {
		super(message);
	}
}
