/* Stand-in for the absent com.fensanix.graphics library: thrown when an image could not be loaded and pooled. */
package com.fensanix.graphics;

public class ImagePoolingException extends Exception {
	public ImagePoolingException(String message) {
		super(message);
	}
}
