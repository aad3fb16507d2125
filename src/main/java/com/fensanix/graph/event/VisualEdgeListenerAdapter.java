/*
 * Empty implementations of all four VisualEdgeListener callbacks. Subclass it and override only
 * the events that matter.
 */
package com.fensanix.graph.event;

public class VisualEdgeListenerAdapter implements VisualEdgeListener {

    public void isolatedVisualEdgeAdded( VisualEdgeEvent e ) {
        // NOOP
    }

    public void isolatedVisualEdgeRemoved( VisualEdgeEvent e ) {
        // NOOP
    }

    public void visualEdgeAdded( VisualEdgeEvent e ) {
        // NOOP
    }

    public void visualEdgeRemoved( VisualEdgeEvent e ) {
        // NOOP
    }

}
