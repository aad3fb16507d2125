/* Stand-in for the absent com.fensanix.graphics library: an immutable line-end marker format (shape type, size, visibility). */
package com.fensanix.graphics;

import java.io.Serializable;

public final class MarkerFormat implements Serializable {
	/** No visible marker. */
	public static final MarkerFormat DEFAULT_MARKER_FORMAT = new MarkerFormat(0, 0, false);

	private final int type;
	private final int size;
	private final boolean visible;

	public MarkerFormat(int type, int size, boolean visible) {
		this.type = type;
		this.size = size;
		this.visible = visible;
	}

	public int getSize() {
		return size;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getCanonicalDescription() {
		return "Marker[type=" + type + ";size=" + size + ";visible=" + visible + "]";
	}
}
