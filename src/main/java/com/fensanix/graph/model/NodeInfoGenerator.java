package com.fensanix.graph.model;

/**
 * Generates a <code>NodeInfo</code> for
 * the given name.
 */
public interface NodeInfoGenerator {
    /**
     * Generates a <code>NodeInfo</code> based on a node name.
     * 
     * @param nodeName Name of the node to be created
     */
    NodeInfo generateNodeInfo(String nodeName);
}
