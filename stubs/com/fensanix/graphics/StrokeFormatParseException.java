/* Stand-in for the absent com.fensanix.graphics library: thrown when a Stroke format description could not be parsed. */
package com.fensanix.graphics;

public class StrokeFormatParseException extends Exception {
	public StrokeFormatParseException(String message) {
		super(message);
	}
}
