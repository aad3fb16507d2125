/* Stand-in for the absent com.fensanix.graphics library: a container that offers its selected interactables. */
package com.fensanix.graphics.interaction;

import java.util.List;

public interface InteractionProvider {
	/** The selected elements. */
	List getSelection();
}
