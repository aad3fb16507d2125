/* Stand-in for the absent com.fensanix.composite library: the registry of highlight representations of a view; the graph code only obtains it. */
package com.fensanix.composite;

public final class HighlightRegistry {

	HighlightRegistry() {
	}
}
