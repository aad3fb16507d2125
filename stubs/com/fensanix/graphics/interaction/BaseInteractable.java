/* Stand-in for the absent com.fensanix.graphics library: an interactable whose selection can be set. */
package com.fensanix.graphics.interaction;

public interface BaseInteractable extends Interactable {
	void setSelected(boolean selected);
}
