/*
 * Marker type for listeners that a VetoableGraphEventMediator accepts; it adds no methods to
 * VetoableGraphListener.
 */
package com.fensanix.graph.event;

public interface VetoableGraphEventMediatorListener extends VetoableGraphListener {


}
