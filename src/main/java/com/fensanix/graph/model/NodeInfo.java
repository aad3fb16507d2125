package com.fensanix.graph.model;

/**
 * Additional information associated with a <code>Node</code>.
 */
public interface NodeInfo {

    /**
     * Returns a copy of this info for the given node.
     */
    public NodeInfo deepCopy(Node newNode);
}
