package com.fensanix.graph.model;

/**
 * InappropriateGraphException.java is an <code>GraphException</code> which
 * will be thrown whenever the application tries to perform an operation on a
 * <code>Graph</code> instance which cannot be performed, result in an undefined
 * result, or the like.
 * <p>
 * Examples for such use-cases are:
 * <li>determining the root node of a cyclic graph,</li>
 * <li>topological sort on a cyclic graph</li>
 *
 */
public class InappropriateGraphException extends GraphException {

    /**
     * Constructor.
     *
     * @param message Exception's message
     */
    public InappropriateGraphException(String message) {
        // Only the message is stored, so it must say which operation the graph does not suit.
        super(message);
    }
}
