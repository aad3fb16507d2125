/* Stand-in for the absent com.fensanix.generic library: checked exception: a string is not a version number. */
package com.fensanix.generic.util;

public class VersionNumberParseException extends StaticException {

	public VersionNumberParseException(String message) {
		super(message);
	}
}
