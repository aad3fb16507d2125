package com.fensanix.graph.defaultview;

import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.persistence.GraphViewPersistenceFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualNode;

/**
 * Hands out the default view's serializers and builders, without a filter. A subgraph is written
 * and read like a node: the node serializer writes it with its Type and SubgraphElements (through
 * VisualSubgraphSerializer) and the node builder reads it back through VisualSubgraphBuilder.
 * Edges are built outside a visual graph.
 */
public final class GraphViewPersistenceFactoryImpl extends
        GraphViewPersistenceFactory {

    public Serializer newVisualEdgeSerializer(
            VisualEdge visualEdge, InternalIDPool internalIDPool) {
        return new VisualEdgeSerializer(null, visualEdge, false, internalIDPool);
    }

    public Builder newVisualEdgeBuilder(InternalIDPool internalIDPool) {
        return new VisualEdgeBuilder(null, null, internalIDPool);
    }

    public Serializer newVisualNodeSerializer(VisualNode visualNode,
            InternalIDPool internalIDPool) {
        return new VisualNodeSerializer(null, visualNode, internalIDPool);
    }

    public Builder newVisualNodeBuilder(InternalIDPool internalIDPool) {
        return new VisualNodeBuilder(internalIDPool);
    }

    public Serializer newVisualSubgraphSerializer(VisualNode visualSubgraph,
            InternalIDPool internalIDPool) {
        return new VisualNodeSerializer(null, visualSubgraph, internalIDPool);
    }

    public Builder newVisualSubgraphBuilder(InternalIDPool internalIDPool) {
        return new VisualNodeBuilder(internalIDPool);
    }
}
