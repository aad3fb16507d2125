/*
 * Declares boolean checks, each given the visual graph and the edge or port involved, for dragging
 * an edge, detaching or attaching its ends, and highlighting a port; extending Serializable makes
 * implementations serializable.
 */
package com.fensanix.graph.view;

import java.io.Serializable;

/**
 * Control interaction between nodes, edges, and ports.
 * 
 * 
 */
public interface InteractionControl extends Serializable
{
    
    boolean preDragVisualEdge(VisualGraph graph, VisualEdge edge);
    
    boolean preDetachSource(VisualGraph graph, VisualEdge edge);
    
    boolean preDetachTarget(VisualGraph graph, VisualEdge edge);
    
    boolean preAttachSource(VisualGraph graph, VisualEdge edge, VisualPort port);
    
    boolean preAttachTarget(VisualGraph graph, VisualEdge edge, VisualPort port);
    
    boolean preHighlightPort(VisualGraph graph, VisualPort port);
}
