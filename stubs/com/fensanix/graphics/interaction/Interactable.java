/* Stand-in for the absent com.fensanix.graphics library: something the user can select. */
package com.fensanix.graphics.interaction;

public interface Interactable {
	boolean isSelected();
}
