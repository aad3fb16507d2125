/*
 * Controller contract tying one model Graph to the views registered with it. Views can be added or
 * removed and one made privileged, the controller can be enabled or disabled, and synchronize
 * brings the views into step.
 */
package com.fensanix.graph.controller;

import com.fensanix.generic.util.Observable;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.view.VisualGraphView;

import java.util.List;

public interface GraphController extends Observable
{
	public void destroy();

	public Graph getGraph();
	
	public boolean isEnabled();
	
	public void disable();

	public void enable();
	
	public List getVisualGraphs();

	public void addVisualGraphs(List visualgraphs);
	
	/**
	 * registers the visual graph with this controller.
	 */
	public void addVisualGraph(VisualGraphView visualgraph);

	public void removeVisualGraph(VisualGraphView visualgraph);
	
	public void setPriviledgedVisualGraph(VisualGraphView visualgraph);

	public void synchronize();

	public void synchronize(Object object);
}
