/*
 * Fires a queued VisualGraphEvent through the DefaultVisualGraph it belongs to. For a subgraph
 * event, it fires through the subgraph's owning visual graph. Any other object, or an event with
 * neither a graph nor a subgraph, raises DynamicException.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.DynamicException;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualSubgraph;

/**
* @see EventQueueDispatcher
*/
class VisualGraphEventDispatcher implements EventQueueDispatcher
{
public void dispatch(Object obj)
{
    if(!(obj instanceof VisualGraphEvent))
    {
        throw new DynamicException("can't dispatch event. reason: the given " + 
            "object is not a VisualGraphEvent");
    }
    VisualGraphEvent vge = (VisualGraphEvent)obj;
    VisualGraph vg = vge.getVisualGraph();
    VisualSubgraph subview = vge.getVisualSubgraph();
    // The graph reference takes precedence when an event carries both a graph and a subgraph.
    if(vg!=null)
    {
         ((DefaultVisualGraph)vg).fireSingleEvent(vge);
    }
    else if(subview!=null)
    {
         ((DefaultVisualSubgraph)subview).visualgraph.fireSingleEvent(vge);
    }
    else
    {
        throw new DynamicException("can't dispatch event. reason: " + 
            "invalid VisualGraph event");
    }
}
}
