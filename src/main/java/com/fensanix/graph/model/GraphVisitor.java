package com.fensanix.graph.model;

/**
 * Provides the interface definition for all graph visitor implementations.
 * When traversing some non-hierarchical structure a visitor will be able to
 * do its work on various types of Subgraphs as well as on Edges and Nodes.
 * <p>
 * Every visited subgraph is visited in either <i>pre-order</i> or in
 * <i>post-order</i> where any possible subgraphs contained in a graph are
 * traversed as part of the graph traversal. If, e.g., a pre-order nested
 * traversal on a graph is performed and the first item traversed is a subgraph,
 * then after having traversed in pre-order after having visited the subgraph
 * itself, will the sub-subgraph be traversed immediately following thereafter.
 *
 * @see     <code>Subgraph</code>
 * @see     <code>Node</code>
 * @see     <code>Edge</code>
 */
public interface GraphVisitor {
    /**
     * Indicates that the visitor encounters nested subgraphs in pre-order,
     * i.e. every non-hierarchical subgraph is visited <i>before</i> its nested
     * subgraphs are visited.
     */
    int PRE_ORDER       = 0;
    
    /**
     * Indicates that the visitor encounters nested
     * subgraphs in post-order, i.e. every non-hierarchical subgraph is visited
     * <i>after</i> its nested subgraphs are visited.
     */
    int POST_ORDER      = 1;



    /**
     * Returns the traversal order of this visitor.
     * 
     * @return  Integer The traversal order.
     */
    int getOrder();

    /**
     * Visits the given subgraph depending on the given visitor order.
     * 
     * @param subgraph      Subgraph to visit
     * @param visitOrder    Visitor traversal order
     */
    void visit(Subgraph subgraph, int visitOrder);
}
