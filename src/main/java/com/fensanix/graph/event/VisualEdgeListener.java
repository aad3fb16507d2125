/*
 * Callbacks for visual edge and isolated visual edge adds and removes, each receiving a
 * VisualEdgeEvent.
 */
package com.fensanix.graph.event;

import com.fensanix.generic.event.EventListenerTag;

public interface VisualEdgeListener extends EventListenerTag {

    public void visualEdgeAdded( VisualEdgeEvent e );

    public void visualEdgeRemoved( VisualEdgeEvent e );

    public void isolatedVisualEdgeAdded( VisualEdgeEvent e );

    public void isolatedVisualEdgeRemoved( VisualEdgeEvent e );

}
