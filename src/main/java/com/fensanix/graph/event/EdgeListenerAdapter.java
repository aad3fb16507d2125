package com.fensanix.graph.event;

/**
 * EdgeListenerAdapter
 */
public class EdgeListenerAdapter implements EdgeListener {
    /**
     * The edge pEvent.getEdge() was added to the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgeAddedToGraph(EdgeEvent pEvent) {
    }

    /**
     * The edge pEvent.getEdge() was removed from the graph.
     *
     * @param pEvent
     *            the event with data
     */
    public void edgeRemovedFromGraph(EdgeEvent pEvent) {
    }
}
