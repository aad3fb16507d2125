package com.fensanix.graph.view;

/**
 * Extra data attached to a VisualNode. Implementations must return an independent copy from
 * deepCopy.
 */
public interface VisualNodeInfo {
    
    /**
     * copy this instance
     * 
     * @return VisualNodeInfo
     */
    public VisualNodeInfo deepCopy();
}
