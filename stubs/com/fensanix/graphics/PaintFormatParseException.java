/* Stand-in for the absent com.fensanix.graphics library: thrown when a Paint format description could not be parsed. */
package com.fensanix.graphics;

public class PaintFormatParseException extends Exception {
	public PaintFormatParseException(String message) {
		super(message);
	}
}
