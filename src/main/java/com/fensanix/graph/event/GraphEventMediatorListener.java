package com.fensanix.graph.event;

/**
 * This class defines the GraphEventMediatorListener interface. This is simply the interface, that is implemented
 * by listeners registered at the GraphEventMediator, which dispatches graph-events to them.
 */
public interface GraphEventMediatorListener extends GraphListener, NodeListener, EdgeListener {
}
