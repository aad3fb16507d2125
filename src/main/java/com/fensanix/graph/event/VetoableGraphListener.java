/*
 * Callbacks invoked before a graph change takes effect. Throwing GraphEventVetoException from any
 * of them vetoes the node add or remove, edge add or remove, edge split, or cascaded edge delete
 * being reported.
 */
package com.fensanix.graph.event;

import com.fensanix.generic.event.EventListenerTag;

public interface VetoableGraphListener extends EventListenerTag {

	/**
	 * Each method is a veto point. Returning normally lets the change go ahead.
	 */
	public void vetoableNodePreAdd( GraphEvent e ) throws GraphEventVetoException;

	public void vetoableNodePreRemove( GraphEvent e )
		throws GraphEventVetoException;

	public void vetoableEdgePreAdd( GraphEvent e ) throws GraphEventVetoException;

	public void vetoableEdgePreRemove( GraphEvent e )
		throws GraphEventVetoException;

	public void vetoableEdgePreSplit( GraphEvent e )
		throws GraphEventVetoException;

	public void vetoableNodePreDeleteEdgeCascade( GraphEvent e )
		throws GraphEventVetoException;

}
