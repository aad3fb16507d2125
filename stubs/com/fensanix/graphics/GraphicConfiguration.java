/* Stand-in for the absent com.fensanix.graphics library: process-wide graphics settings. */
package com.fensanix.graphics;

public final class GraphicConfiguration {
	private static final TextOperations TEXT_OPERATIONS = new TextOperations();

	private GraphicConfiguration() {
	}

	/** The one shared TextOperations instance. */
	public static TextOperations getTextOperationsInstance() {
		return TEXT_OPERATIONS;
	}
}
