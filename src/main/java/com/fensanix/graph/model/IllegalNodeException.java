package com.fensanix.graph.model;

/**
 * IllegalNodeException.java is an <code>GraphException</code> which will
 * be thrown whenever the application tries to add or remove illegal
 * <code>Node</code> instances to/from a given <code>Graph</code> instance
 * via the appropriate methods. This will be the case whenever the node
 * to be inserted is already contained in the graph (equality test!) or
 * it does not belong to this graph.
 *
 */
public class IllegalNodeException extends GraphException {

    /**
     * Constructor.
     *
     * @param message Exception's message
     */
    public IllegalNodeException(String message) {
        // Only the message is stored; the offending node is not kept with the exception.
        super(message);
    }

}
