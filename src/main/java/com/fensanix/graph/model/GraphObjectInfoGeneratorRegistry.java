package com.fensanix.graph.model;

import com.fensanix.generic.util.DynamicException;

/**
 * This class is responsible for storing the topology generator implementations
 * to be used for topology information retrieval within the Edge and Node
 * implementation classes of the default model.
 */
public final class GraphObjectInfoGeneratorRegistry {

    /**
     * EdgeInfoGenerator to be used.
     */
    private static EdgeInfoGenerator _edgeInfoGenerator;

    /**
     * NodeInfoGenerator to be used.
     */
    private static NodeInfoGenerator _nodeInfoGenerator;

    /**
     * Declared private c'tor will forbid instanciation of this class since
     * it only manages some static members.
     */
    private GraphObjectInfoGeneratorRegistry() {
    }

    /**
     * This method registeres a new instance of an edge info generator.
     * 
     * @param edgeInfoGenerator EdgeInfoGenerator to register.
     */
    public static void register(final EdgeInfoGenerator edgeInfoGenerator) {
        // Null is rejected here, so the getter returns null only before the first registration or
        // after clear().
        if (edgeInfoGenerator == null) {
            throw new DynamicException("the EdgeInfoGenerator to register "
                    + "must not be 'null'");
        }

        // A later registration replaces the earlier one; only the latest generator is kept.
        _edgeInfoGenerator = edgeInfoGenerator;
    }

    /**
     * This method registeres a new instance of an node info generator.
     * 
     * @param nodeInfoGenerator NodeInfoGenerator to register.
     */
    public static void register(final NodeInfoGenerator nodeInfoGenerator) {
        if (nodeInfoGenerator == null) {
            throw new DynamicException("the NodeInfoGenerator to register "
                    + "must not be 'null'");
        }

        _nodeInfoGenerator = nodeInfoGenerator;
    }

    /**
     * Returns the current EdgeInfoGenerator.
     * 
     * @return EdgeInfoGenerator
     */
    public static EdgeInfoGenerator getEdgeInfoGenerator() {
        // Null until an edge generator is registered, or after clear().
        return _edgeInfoGenerator;
    }

    /**
     * Returns the current NodeInfoGenerator.
     * 
     * @return NodeInfoGenerator
     */
    public static NodeInfoGenerator getNodeInfoGenerator() {
        return _nodeInfoGenerator;
    }

    /**
     * Resets this GraphObjectInfoGeneratorRegistry.
     */
    public static void clear() {
        // Both slots are reset together; each must be registered again before its getter returns
        // non-null.
        _edgeInfoGenerator = null;
        _nodeInfoGenerator = null;
    }
}
