package com.fensanix.graph.event;

/**
 * An exception to VisualGraphEvent that can be thrown back to the event
 * source.
 */
public class VisualGraphEventVetoException extends Exception
{
    /**
     * The event being vetoed. It is stored as given and may be null.
     */
    private final VisualGraphEvent graphEvent;
    
    public VisualGraphEventVetoException(String pMsg, VisualGraphEvent pGraphEvent) {
        super(pMsg);
        graphEvent = pGraphEvent;
    }
    
    public VisualGraphEvent getGraphEvent() {
        return graphEvent;
    }
}
