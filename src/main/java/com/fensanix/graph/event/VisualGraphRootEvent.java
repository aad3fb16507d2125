package com.fensanix.graph.event;

import com.fensanix.graph.view.VisualGraph;

/**
 * An event that belongs to a visual graph.
 */
public interface VisualGraphRootEvent 
{
	/**
	 * A plain-text description of the event.
	 * @return A string description
	 */
	public String getDescription();
	
	/**
	 * The graph that the event belongs to
	 * @return A graph
	 */
	public VisualGraph getVisualGraph();
}
