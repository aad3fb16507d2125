/*
 * Marker type for listeners accepted by VetoableVisualGraphEventMediator; it declares nothing
 * beyond VetoableVisualGraphListener.
 */
package com.fensanix.graph.event;

public interface VetoableVisualGraphEventMediatorListener
	extends VetoableVisualGraphListener {


}
