/* Stand-in for the absent com.fensanix.graphics library: the part of an interactable hit by an interaction (supplied by the engine). */
package com.fensanix.graphics.interaction;

public interface InteractionItem {
}
