/*
 * Holds the state shared by graph controllers: the model graph, the list of views registered
 * against it, an enabled flag, and an observable that every Observable method delegates to.
 * Subclasses supply doEnable and doDisable, which run only when the flag actually changes.
 */
package com.fensanix.graph.defaultcontroller;

import com.fensanix.generic.util.DefaultObservable;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.Observer;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.view.VisualGraphView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

abstract class AbstractGraphController implements GraphController, Serializable
{
	// serializable members	
	final Graph graph;
	/**
	 * Registered views, without duplicates, each built on the same Graph instance as graph.
	 */
	final ArrayList visualgraphs;
  
	/**
	 * Being transient, it is not written out when the controller is serialized.
	 */
	transient DefaultObservable observable;
	boolean enabled;
	
	public AbstractGraphController(Graph graph) 
	{
		this.graph = graph;
		this.visualgraphs = new ArrayList(1);
		observable = new DefaultObservable();
		enabled = true;
	}

	public void destroy()
	{
		visualgraphs.clear();
		observable.deleteObservers();
	}
	
	public final Graph getGraph() 
	{
		return graph;
	}

	protected abstract void doEnable();
	protected abstract void doDisable();
	
	public final boolean isEnabled()
	{
		return enabled;
	}
	
	public void enable()
	{
		if(!enabled)
		{
			// The flag flips before the hook runs, so doEnable already sees isEnabled() as true; a
			// repeated call does nothing.
			enabled = !enabled;
			doEnable();
		}
	}
	
	public void disable()
	{
		if(enabled)
		{
			enabled = !enabled;
			doDisable();
		}
	}
	
	public final List getVisualGraphs() 
	{
		// Read-only view over the live list, so later registrations show through it.
		return Collections.unmodifiableList(visualgraphs);
	}
	
	public final void addVisualGraphs(List visualgraphs)
	{
		if(visualgraphs == null)
		{
			throw new InvalidArgumentException("Argument may not be null.");
		}
		
		// Elements are added one by one, so a bad element throws after the earlier ones are
		// already registered.
		for(Object object : visualgraphs)
		{
			if(!(object instanceof VisualGraphView))
			{
				throw new InvalidArgumentException("expecting VisualGraphView instances in argument list.");
			}
			addVisualGraph((VisualGraphView)object);
		}
	}
	
	public void addVisualGraph(VisualGraphView visualgraph) 
	{
		if (visualgraph == null) 
		{
			throw new InvalidArgumentException("Argument may not be null.");
		}
		
		// The test uses identity, not equals: the view must wrap this exact model instance.
		if (visualgraph.getGraph() != this.graph) 
		{
			throw new InvalidArgumentException("wrong model instance for controller.");
		}

		// Adding a view that is already registered is silently ignored.
		if (!this.visualgraphs.contains(visualgraph)) 
		{
			this.visualgraphs.add(visualgraph);
		}
	}
	
	public void removeVisualGraph(VisualGraphView visualgraph) 
	{
		if (visualgraph == null) 
		{
			throw new InvalidArgumentException("Argument may not be null.");
		}

		if (!this.visualgraphs.contains(visualgraph)) 
		{
			throw new InvalidArgumentException("view not registered with controller.");
		}
		
		this.visualgraphs.remove(visualgraph);
	}
	
	public void addObserver(Observer obs)
	{
		observable.addObserver(obs);
	}

	public void deleteObserver(Observer obs)
	{
		observable.deleteObserver(obs);
	}

	public void setChanged()
	{
		observable.setChanged();
	}
	
	public void clearChanged()
	{
		observable.clearChanged();
	}
	
	public void notifyObservers()
	{
		observable.notifyObservers();
	}
	
	public void notifyObservers(Object arg)
	{
		observable.notifyObservers(arg);
	}
	
	public DefaultObservable getObservable()
	{
		return observable;
	}
	
	public Collection getObservers()
	{
		return observable.getObservers();
	}
	
	public void deleteObservers()
	{
		observable.deleteObservers();
	}
}
