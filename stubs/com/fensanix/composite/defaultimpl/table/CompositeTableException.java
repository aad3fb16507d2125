/* Stand-in for the absent com.fensanix.composite library: checked exception of a table operation (move, model change) that cannot be done. */
package com.fensanix.composite.defaultimpl.table;

public class CompositeTableException extends Exception {

	public CompositeTableException(String message) {
		super(message);
	}
}
