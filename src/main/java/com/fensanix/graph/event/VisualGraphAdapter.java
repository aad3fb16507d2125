/*
 * Implements every VisualGraphListener callback with an empty body. A subclass overrides only the
 * notifications it needs, covering node and edge changes, edge attach and detach at either end,
 * rejected attaches, splits, cascaded deletes and layout requests.
 */
package com.fensanix.graph.event;

public class VisualGraphAdapter implements VisualGraphListener {

	public void visualNodeAdded( VisualGraphEvent e ) {}

	public void visualNodeRemoved( VisualGraphEvent e ) {}

	public void visualEdgeAdded( VisualGraphEvent e ) {}

	public void visualEdgeRemoved( VisualGraphEvent e ) {}

	public void isolatedVisualEdgeAdded( VisualGraphEvent e ) {}

	public void isolatedVisualEdgeRemoved( VisualGraphEvent e ) {}

	public void visualEdgeAttachedToSource( VisualGraphEvent e ) {}

	public void visualEdgeAttachedToTarget( VisualGraphEvent e ) {}

	public void visualEdgeAttachRejected( VisualGraphEvent e ) {}

	public void visualEdgeDetachedFromSource( VisualGraphEvent e ) {}

	public void visualEdgeDetachedFromTarget( VisualGraphEvent e ) {}

	/**
	 * Does nothing here. The matching description in VisualGraphEvent says the current layout has
	 * to be applied.
	 */
	public void layout( VisualGraphEvent e ) {}

	public void visualEdgeSplit( VisualGraphEvent e ) {}

	public void visualNodeDeleteEdgeCascade( VisualGraphEvent e ) {}

}
