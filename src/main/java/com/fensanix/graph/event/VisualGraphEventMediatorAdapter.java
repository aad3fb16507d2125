/*
 * Implements every VisualGraphEventMediatorListener callback with an empty body, so a subclass
 * overrides only the events it cares about and can be passed straight to
 * VisualGraphEventMediator.addMediatorListener. Each method ignores its event, so calls for
 * unhandled events never throw or change state.
 */
package com.fensanix.graph.event;

/**
 * A VisualGraphEventMediatorListener with never fail behaviour.
 */

public class VisualGraphEventMediatorAdapter implements VisualGraphEventMediatorListener
{
    // graph-specific events

    public void visualNodeAdded(VisualGraphEvent pEvent) {}

    public void visualNodeRemoved(VisualGraphEvent pEvent) {}
    
    public void visualEdgeAdded(VisualGraphEvent pEvent) {}

    public void visualEdgeRemoved(VisualGraphEvent pEvent) {}

    public void isolatedVisualEdgeAdded(VisualGraphEvent pEvent) {}

    public void isolatedVisualEdgeRemoved(VisualGraphEvent pEvent) {}
    

    // edge-specific events

    public void visualEdgeAttachedToSource(VisualGraphEvent pEvent) {}
    
    public void visualEdgeAttachedToTarget(VisualGraphEvent pEvent) {}

    public void visualEdgeAttachRejected(VisualGraphEvent pEvent) {}

    public void visualEdgeDetachedFromSource(VisualGraphEvent pEvent) {}

    public void visualEdgeDetachedFromTarget(VisualGraphEvent pEvent) {}
    
    
    // composite events
    
    public void visualEdgeSplit(VisualGraphEvent pEvent) {}

    public void visualNodeDeleteEdgeCascade(VisualGraphEvent pEvent) {}    
    
    public void layout(VisualGraphEvent pEvent) {}    
    
    // node-specific events

    public void visualNodeAdded(VisualNodeEvent pEvent) {}

    /**
     * Overriding only the VisualNodeEvent or only the VisualGraphEvent overload of a name handles
     * just that event type; the other stays empty.
     */
    public void visualNodeRemoved(VisualNodeEvent pEvent) {}
    
     
    public void visualPortAdded(VisualNodeEvent pEvent) {}
    
    public void visualPortRemoved(VisualNodeEvent pEvent) {}

    
    
    // edge-specific events

    public void visualEdgeAdded(VisualEdgeEvent pEvent) {}

    /**
     * Empty like the rest; leaving any method unoverridden silently drops that event.
     */
    public void visualEdgeRemoved(VisualEdgeEvent pEvent) {}
    
    public void isolatedVisualEdgeAdded(VisualEdgeEvent pEvent) {}
    
    public void isolatedVisualEdgeRemoved(VisualEdgeEvent pEvent) {}

}
