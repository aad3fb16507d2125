/*
 * Creates the serializer and builder objects used to persist and rebuild edges, nodes and
 * subgraphs of the default model. Each method passes the caller's InternalIDPool unchanged to the
 * object it creates. Edges and nodes are cast to this package's DefaultEdgeInterface and
 * DefaultNodeInterface, so an edge or node from another model implementation causes a
 * ClassCastException. Subgraphs are passed without a cast.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.persistence.GraphModelPersistenceFactory;

public final class GraphModelPersistenceFactoryImpl extends
		GraphModelPersistenceFactory {
	/** @see com.fensanix.graph.persistence.GraphModelPersistenceFactory#newEdgeSerializer(Edge, InternalIDPool)*/
	public Serializer newEdgeSerializer(Edge edge, InternalIDPool internalIDPool) {
		// The cast means only edges from the default model can be serialized here.
		return new DefaultEdgeSerializer((DefaultEdgeInterface) edge, internalIDPool);
	}

	/**  @see com.fensanix.graph.persistence.GraphModelPersistenceFactory#newEdgeBuilder(InternalIDPool)*/
	public Builder newEdgeBuilder(InternalIDPool internalIDPool) {
		// Only the ID pool is supplied; the builder's first constructor argument is null.
		return new DefaultEdgeBuilder(null, internalIDPool);
	}

	/**
	 * @see com.fensanix.graph.persistence.GraphModelPersistenceFactory#newNodeSerializer(Node, InternalIDPool)
	 */
	public Serializer newNodeSerializer(Node node, InternalIDPool internalIDPool) {
		// As with edges, a node that does not implement DefaultNodeInterface fails at this cast.
		return new DefaultNodeSerializer((DefaultNodeInterface) node, internalIDPool);
	}

	/**
	 * @see com.fensanix.graph.persistence.GraphModelPersistenceFactory#newNodeBuilder(InternalIDPool)
	 */
	public Builder newNodeBuilder(InternalIDPool internalIDPool) {
		return new DefaultNodeBuilder(internalIDPool);
	}

	/**
	 * @see com.fensanix.graph.persistence.GraphModelPersistenceFactory#newSubgraphSerializer(Subgraph, InternalIDPool)
	 */
	public Serializer newSubgraphSerializer(Subgraph subgraph, InternalIDPool internalIDPool) {
		// The subgraph goes through uncast, unlike nodes and edges.
		return new DefaultSubgraphSerializer(subgraph,internalIDPool);
	}

	/**
	 * @see com.fensanix.graph.persistence.GraphModelPersistenceFactory#newSubgraphBuilder(InternalIDPool)
	 */
	public Builder newSubgraphBuilder(InternalIDPool internalIDPool) {
		return new DefaultSubgraphBuilder(internalIDPool);
	}

}
