package com.fensanix.graph.event;

import com.fensanix.generic.event.EventListenerTag;

/**
 * EdgeListener
 */
public interface EdgeListener extends EventListenerTag{

    /**
     * The edge pEvent.getEdge() was added to the graph.
     *
     * @param pEvent
     *            the event with data
     */
    void edgeAddedToGraph(EdgeEvent pEvent);

    /**
     * The edge pEvent.getEdge() was removed from the graph.
     *
     * @param pEvent
     *            the event with data
     */
    void edgeRemovedFromGraph(EdgeEvent pEvent);
}
