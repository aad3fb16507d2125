/* Stand-in for the absent com.fensanix.generic library: a constraint expression cannot be parsed. */
package com.fensanix.generic.constraint;

import com.fensanix.generic.util.StaticException;

public class ConstraintParserException extends StaticException {

	public ConstraintParserException(String message) {
		super(message);
	}
}
