/* Stand-in for the absent com.fensanix.generic library: checked base of the attribute errors. */
package com.fensanix.generic.attribute;

import com.fensanix.generic.util.StaticException;

public class AttributeException extends StaticException {

	public AttributeException(String message) {
		super(message);
	}
}
