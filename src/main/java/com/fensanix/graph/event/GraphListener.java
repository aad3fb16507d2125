/*
 * Callbacks for changes to a graph. Nodes and edges are reported both before (pre) and after being
 * added or removed, with matching pairs for edge splits and cascaded edge deletes, plus notice of
 * a rejected edge attach. Every callback receives a GraphEvent.
 */
package com.fensanix.graph.event;

import com.fensanix.generic.event.EventListenerTag;

public interface GraphListener extends EventListenerTag {

	public void nodePreAdd( GraphEvent e );

	public void nodeAdded( GraphEvent e );

	public void nodePreRemove( GraphEvent e );

	public void nodeRemoved( GraphEvent e );

	public void edgePreAdd( GraphEvent e );

	public void edgeAdded( GraphEvent e );

	public void edgePreRemove( GraphEvent e );

	public void edgeRemoved( GraphEvent e );

	public void edgeAttachRejected( GraphEvent e );

	public void edgePreSplit( GraphEvent e );

	public void edgeSplit( GraphEvent e );

	public void nodePreDeleteEdgeCascade( GraphEvent e );

	public void nodeDeleteEdgeCascade( GraphEvent e );

}
