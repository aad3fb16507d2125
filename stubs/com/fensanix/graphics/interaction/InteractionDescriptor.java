/* Stand-in for the absent com.fensanix.graphics library: describes how an interactable may be manipulated (supplied by the engine). */
package com.fensanix.graphics.interaction;

public interface InteractionDescriptor {
}
