package com.fensanix.graph.model;

/**
 * This exception signals that a graph was modified while traversing
 * the graph with an {@link java.util.Iterator}, treating it as an illegal 
 * modification.
 * 
 *
 */
public class GraphModifiedException extends GraphDynamicException {
	
	/**
	 * Creates a graph modification exception with a default message.
	 */
	public GraphModifiedException() {
		// Delegates to the message constructor, so both constructors yield the same exception
		// type, one with a fixed default text.
		this("illegal comodification of graph during traversal detected");
	}
	
	
	/**
	 * Creates a graph modification exception with a given message.
	 * 
	 * @param message the message of this exception.
	 */
	public GraphModifiedException(String message) {
		super(message);
	}

}
