package com.fensanix.graph.model;

/**
 * Exception thrown whenever an operation is tried on a graph that
 * is not allowed on the graph's type.
 */
public class GraphTypeException extends GraphDynamicException {

    /**
     * Shared message texts, so callers raising this exception report a wrong graph type with the
     * same wording.
     */
    public static final String EXPECT_UNDIRECTED
        = "expecting undirected graph for operation.";
    
    public static final String EXPECT_DIRECTED
        = "expecting directed graph for operation.";
    
    /**
     * Default Constructor.
     */
    public GraphTypeException() {
        this("illegal comodification of graph during traversal detected");
    }

    /**
     * Constructor that takes a message.
     * 
     * @param message message
     */
    public GraphTypeException(String message) {
        super(message);
    }
}
