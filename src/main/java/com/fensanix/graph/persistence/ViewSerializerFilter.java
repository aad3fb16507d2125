package com.fensanix.graph.persistence;

import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

/**
 * interface to allow inspection or special handling of graph-components
 * during serialization (is invoked before and after a component is serialized).
 * The components passed to implementations may be incomplete or
 * inconsistent (e.g. nodes contained by subgraph built after
 * subgraph-serialization filter method invocation). Implementors of this
 * interface should not inspect components in a more than pure
 * read-only manner.
 */
public interface ViewSerializerFilter {
    /**
     * The before call gets only the component. The after call also receives the attribute list
     * produced for it, so serialized attributes can be inspected only there.
     */
    void beforeVisualEdgeSerialize(final VisualEdge edge);
    void afterVisualEdgeSerialize(final VisualEdge edge, final AttributeList attrs);

    void beforeIsolatedVisualEdgeSerialize(final VisualEdge edge);
    void afterIsolatedVisualEdgeSerialize(final VisualEdge edge, final AttributeList attrs);

    void beforeVisualNodeSerialize(final VisualNode node);
    void afterVisualNodeSerialize(final VisualNode node, final AttributeList attrs);

    void beforeVisualSubgraphSerialize(final VisualSubgraph subgraph);
    void afterVisualSubgraphSerialize(final VisualSubgraph subgraph, final AttributeList attrs);

    /**
     * This pair wraps the serialization of the whole graph view.
     */
    void beforeVisualGraphViewSerialize(final VisualGraphView graphView);
    void afterVisualGraphViewSerialize(final VisualGraphView graphView, final AttributeList attrs);
}
