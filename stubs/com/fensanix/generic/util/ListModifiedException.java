/* Stand-in for the absent com.fensanix.generic library: unchecked exception: a list was changed under an iterator. */
package com.fensanix.generic.util;

public class ListModifiedException extends DynamicException {

	public ListModifiedException() {
	}
}
