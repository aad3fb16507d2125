/* Stand-in for the absent com.fensanix.generic library: checked exception for an invalid key. */
package com.fensanix.generic.util;

public class InvalidKeyException extends StaticException {

	public InvalidKeyException(String message) {
		super(message);
	}
}
