/* Stand-in for the absent com.fensanix.composite library: interaction settings of a view. */
package com.fensanix.composite;

/** Drag representation mode: 2 shows one representation per selected item, 3 a single one, 1 the plain default. */
public final class CompositeInteractionConfiguration {

	private final int dragRepresentationMode;

	CompositeInteractionConfiguration(int dragRepresentationMode) {
		this.dragRepresentationMode = dragRepresentationMode;
	}

	public int getDragRepresentationMode() {
		return dragRepresentationMode;
	}
}
