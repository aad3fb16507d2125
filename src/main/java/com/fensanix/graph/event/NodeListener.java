/*
 * Callbacks for node and port changes, each receiving a NodeEvent built with the matching
 * NodeEvent id.
 */
package com.fensanix.graph.event;

import com.fensanix.generic.event.EventListenerTag;

public interface NodeListener extends EventListenerTag {

	public void nodeAddedToGraph( NodeEvent e );

	public void nodeRemovedFromGraph( NodeEvent e );

	public void portAddedToNode( NodeEvent e );

	public void portRemovedFromNode( NodeEvent e );

}
