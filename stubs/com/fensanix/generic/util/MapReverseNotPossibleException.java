/* Stand-in for the absent com.fensanix.generic library: checked exception: a map is not injective and cannot be reversed. */
package com.fensanix.generic.util;

public class MapReverseNotPossibleException extends StaticException {

	public MapReverseNotPossibleException(String message) {
		super(message);
	}
}
