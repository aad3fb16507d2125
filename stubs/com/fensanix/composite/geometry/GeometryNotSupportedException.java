/* Stand-in for the absent com.fensanix.composite library: checked exception of a geometry that cannot be applied to a composite. */
package com.fensanix.composite.geometry;

public class GeometryNotSupportedException extends Exception {

	public GeometryNotSupportedException(String message) {
		super(message);
	}
}
