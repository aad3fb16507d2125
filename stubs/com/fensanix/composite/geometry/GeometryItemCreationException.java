/* Stand-in for the absent com.fensanix.composite library: checked exception of an item of a geometry from which no object or primitive can be made. */
package com.fensanix.composite.geometry;

public class GeometryItemCreationException extends Exception {

	public GeometryItemCreationException(String message) {
		super(message);
	}
}
