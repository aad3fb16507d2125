/* Stand-in for the absent com.fensanix.graphics library: a width/height extension pair. */
package com.fensanix.graphics;

import java.io.Serializable;

public class Size implements Serializable {
	public int[] extensions;

	public Size(int width, int height) {
		extensions = new int[] { width, height };
	}

	public Size(int[] extensions) {
		this.extensions = extensions.clone();
	}

	public Size(Size other) {
		this(other.extensions);
	}
}
