/* Stand-in for the absent com.fensanix.composite library: a coordinate system description that does not parse. */
package com.fensanix.composite.coordinate;

public class CoordinateSystemParseException extends Exception {

	public CoordinateSystemParseException(String message) {
		super(message);
	}
}
