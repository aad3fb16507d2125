package com.fensanix.graph.defaultview;

import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.graph.persistence.GraphViewPersistenceFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualNode;

/**
 * Every method here throws DynamicException whatever its arguments, so no serializer or builder is
 * ever returned. The exception is unchecked, since no method declares it, and callers must expect
 * it at runtime.
 */
public final class GraphViewPersistenceFactoryImpl extends
        GraphViewPersistenceFactory {

    public Serializer newVisualEdgeSerializer(
            VisualEdge visualEdge, InternalIDPool internalIDPool) {
        throw new DynamicException("not yet implemented");
    }

    public Builder newVisualEdgeBuilder(InternalIDPool internalIDPool) {
        throw new DynamicException("not yet implemented");
    }

    public Serializer newVisualNodeSerializer(VisualNode visualNode,
            InternalIDPool internalIDPool) {
        throw new DynamicException("not yet implemented");
    }

    public Builder newVisualNodeBuilder(InternalIDPool internalIDPool) {
        throw new DynamicException("not yet implemented");
    }

    public Serializer newVisualSubgraphSerializer(VisualNode visualSubgraph,
            InternalIDPool internalIDPool) {
        throw new DynamicException("not yet implemented");
    }

    public Builder newVisualSubgraphBuilder(InternalIDPool internalIDPool) {
        throw new DynamicException("not yet implemented");
    }
}
