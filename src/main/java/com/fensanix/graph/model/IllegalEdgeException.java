package com.fensanix.graph.model;

/**
 * IllegalEdgeException.java is an <code>GraphException</code> which will
 * be thrown whenever the application tries to add or remove illegal
 * <code>Edge</code> instances to/from a given <code>Graph</code> instance
 * via the appropriate methods. This will be the case whenever the edge
 * to be inserted has no source, no target, is the same edge as already
 * contained in the graph (no equality notion!) or both its source and its
 * target <code>Node</code> do not belong to this graph. And this exception
 * will be thrown whenever a not inserted <code>Edge</code> instance is
 * tried to be removed from a given <code>Graph</code> instance.
 *
 */
public class IllegalEdgeException extends GraphException {

    /**
     * Constructor.
     *
     * @param message Exception's message
     */
    public IllegalEdgeException(String message) {
        // Only the message is stored; no cause or offending edge is kept, so the message must
        // identify the edge if callers need it.
        super(message);
    }

}
