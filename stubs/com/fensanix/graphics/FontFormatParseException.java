/* Stand-in for the absent com.fensanix.graphics library: thrown when a Font format description could not be parsed. */
package com.fensanix.graphics;

public class FontFormatParseException extends Exception {
	public FontFormatParseException(String message) {
		super(message);
	}
}
