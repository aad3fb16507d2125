/*
 * Implements every InteractionControl check by returning true and keeps no state. A subclass can
 * override only the checks it needs and inherit true for the rest.
 */
package com.fensanix.graph.view;

import java.io.Serializable;

/**
 * Control interaction between nodes, edges, and ports.
 * 
 * 
 */
public class InteractionControlAdapter implements InteractionControl, Serializable
{
    /**
     * Ignores both arguments; like every method here, the result never depends on the graph, edge
     * or port passed in.
     */
    public boolean preDragVisualEdge(VisualGraph graph, VisualEdge edge)
    {
        return true;
    }
    
    public boolean preDetachSource(VisualGraph graph, VisualEdge edge)
    {
        return true;
    }
    
    public boolean preDetachTarget(VisualGraph graph, VisualEdge edge)
    {
        return true;
    }
    
    public boolean preAttachSource(VisualGraph graph, VisualEdge edge, VisualPort port)
    {
        return true;
    }
    
    public boolean preAttachTarget(VisualGraph graph, VisualEdge edge, VisualPort port)
    {
        return true;
    }
    
    public boolean preHighlightPort(VisualGraph graph, VisualPort port)
    {
        return true;
    }
}
