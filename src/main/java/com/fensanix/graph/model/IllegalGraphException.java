package com.fensanix.graph.model;

/**
 * IllegalGraphException.java is an <code>GraphException</code> which will
 * be thrown whenever the application tries to add/remove a
 * <code>Subgraph</code> instance to/from the <code>Graph</code> the
 * <code>Subgraph</code> is contained in, or to/from any <code>Subgraph</code>
 * that is a direct or indirect child of the <code>Subgraph</code>, or to a
 * another unrelated <code>Graph</code> instance. Besides the exception is
 * thrown when the <code>Subgraph</code> to be removed is not contained in
 * this <code>Graph</code> instance. And finally it will be thrown when a
 * certain <code>GraphObject</code> instance should be added to or removed
 * from a <code>graph</code> to which the <code>Subgraph</code> belongs and
 * the respective is contained in a <code>Subgraph</code> which does not
 * belong to this <code>Graph</code> instance.
 *
 */
public class IllegalGraphException extends GraphException {

    /**
     * Constructor.
     * 
     * @param message Exception's message
     */
    public IllegalGraphException(String message) {
        // Only the message reaches GraphException; no cause or involved subgraph is kept, so the
        // message must name which of the documented cases occurred.
        super(message);
    }
}
