/*
 * Keeps several views of one graph in step with a single privileged view, which by default is the
 * first one registered. Registering a view checks it against the shared model. The first view
 * becomes privileged and gets this controller attached as both mediator and visual-event listener,
 * and enable and disable attach or detach the mediator listener. The event callbacks change no
 * view. Content moves only when synchronize() runs: it copies edges and then nodes from the
 * privileged view into the others through syncEdge and syncNode, prunes with syncViews what the
 * privileged view lacks, and then redraws each other view.
 */
package com.fensanix.graph.defaultcontroller;

import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.CompositeEvent;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.base.BCMouseEvent;
import com.fensanix.composite.event.base.BCSelectEvent;
import com.fensanix.composite.event.group.GroupAddCompositeEvent;
import com.fensanix.composite.event.group.GroupAddCompositesEvent;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupRemoveCompositeEvent;
import com.fensanix.composite.event.group.GroupRemoveCompositesEvent;
import com.fensanix.composite.event.group.GroupSelectionChangeEvent;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.event.line.LineChangedEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.event.view.ViewAddCompositeEvent;
import com.fensanix.composite.event.view.ViewAddCompositesEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewModeChangeEvent;
import com.fensanix.composite.event.view.ViewParameterChangeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositesEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.composite.event.view.ViewSelectionChangeEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.event.VisualEdgeEvent;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualGraphEventMediatorListener;
import com.fensanix.graph.event.VisualNodeEvent;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Boundary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

class ClientServerGraphController extends AbstractGraphController implements GraphController, VisualGraphEventMediatorListener, java.io.Serializable, EventMediatorListener
{
	// serializable fields		
	private VisualGraphView privilegedVisualGraph;

	ClientServerGraphController(Graph graph)
	{
		super(graph);
		// The null check runs after super(graph), so a null graph still fails construction with
		// InvalidArgumentException.
		if(graph == null)
		{
			throw new InvalidArgumentException("Argument may not be null.");
		}
	}

	/**
	 * Only the mediator listener is toggled; the visual-event listener added by
	 * setPriviledgedVisualGraph stays attached while the controller is disabled.
	 */
	protected void doEnable()
	{
		if(privilegedVisualGraph != null)
		{
			privilegedVisualGraph.addEventMediatorListener(this);
		}
	}
	
	protected void doDisable()
	{
		if(privilegedVisualGraph != null)
		{
			privilegedVisualGraph.removeEventMediatorListener(this);
		}
	}

	public void addVisualGraph(VisualGraphView visualgraph)
	{
		if(visualgraph == null)
		{
			throw new InvalidArgumentException("Argument may not be null.");
		}
		
		super.addVisualGraph(visualgraph);
		
		// A size of 1 right after the super call means this was the first view registered, so it
		// becomes privileged; later views are only added to the list.
		if(visualgraphs.size() == 1)
		{
			this.setPriviledgedVisualGraph(visualgraph);
			visualgraph.addEventMediatorListener(this);
		}
	}
	
	public void removeVisualGraph(VisualGraphView visualgraph)
	{
		super.removeVisualGraph(visualgraph);
		
		// Removing the privileged view detaches both listeners and leaves no privileged view, so
		// synchronize() does nothing until another view is made privileged.
		if(visualgraph == privilegedVisualGraph)
		{
			visualgraph.removeEventMediatorListener(this);
			visualgraph.removeVisualEventMediatorListener(this);
			privilegedVisualGraph = null;
		}
	}
	
	public void setPriviledgedVisualGraph(VisualGraphView visualgraph)
	{
		if(visualgraph == null)
		{
			throw new InvalidArgumentException("Argument may not be null.");
		}
		
		// Only a registered view qualifies, so addVisualGraph must be called first.
		if(!visualgraphs.contains(visualgraph))
		{
			throw new InvalidArgumentException("view not registered with controller.");
		}		
		
		if(this.privilegedVisualGraph != null)
		{
			// The visual-event listener moves from the old privileged view to the new one, so it
			// stays attached to just one view.
			this.privilegedVisualGraph.removeVisualEventMediatorListener(this);
		}
		
		this.privilegedVisualGraph = visualgraph;
		this.privilegedVisualGraph.addVisualEventMediatorListener(this);
	}
	
	public VisualGraph getPriviledgedVisualGraph()
	{
		return privilegedVisualGraph;
	}
	
	public void visualNodeAdded(VisualGraphEvent event)
	{
		// Events for nodes inside a subgraph are skipped; only top-level additions reach
		// handleNodeAdded.
		if(event.getVisualSubgraph() == null)
		{
			handleNodeAdded(event);
		}
	}
	
	private final void handleNodeAdded(VisualGraphEvent event)
	{
	}
	
	public void visualNodeRemoved(VisualGraphEvent event)
	{
	}
	
	public void visualEdgeAdded(VisualGraphEvent event)
	{
		handleEdgeAdded(event, true);
	}
	
	private void handleEdgeAdded(VisualGraphEvent event, boolean notifyListeners)
	{
	}
	
	public void visualEdgeRemoved(VisualGraphEvent event)
	{
		handleEdgeRemoved(event, true);
	}
	
	private void handleEdgeRemoved(VisualGraphEvent event, boolean notifyListeners)
	{
	}
	
	public void isolatedVisualEdgeAdded(VisualGraphEvent event)
	{
	}
	
	public void isolatedVisualEdgeRemoved(VisualGraphEvent event)
	{
	}
	
	public void visualEdgeSplit(VisualGraphEvent event)
	{
	}
	
	public void visualNodeDeleteEdgeCascade(VisualGraphEvent event)
	{
	}
	
	public void visualEdgeAttachedToSource(VisualGraphEvent event)
	{
	}
	
	public void visualEdgeAttachedToTarget(VisualGraphEvent event)
	{
	}
	
	public void visualEdgeAttachRejected(VisualGraphEvent event)
	{
	}
	
	public void visualEdgeDetachedFromSource(VisualGraphEvent event)
	{
	}
	
	public void visualEdgeDetachedFromTarget(VisualGraphEvent event)
	{
	}
	
	public void layout(VisualGraphEvent event)
	{
	}
	
	public void attributesChanged(AttributableOnSetEvent event)
	{
	}

 	/**
 	 * Mouse, selection, composite, group and view events from the mediator are accepted and
 	 * ignored.
 	 */
 	public void preSelect(BCSelectEvent event)
	{
		// ignore
	}
 	
 	public void postSelect(BCSelectEvent event)
	{
		// ignore
	}
   
	public void mouseEnter(BCMouseEvent event)
	{
		// ignore
	}
 	public void mouseExit(BCMouseEvent event)
	{
		// ignore
	}
 	  
	public void mouseDown(BCMouseEvent event)
	{
		// ignore
	}
 	
	public void mouseUp(BCMouseEvent event)
	{
		// ignore
	}
 	
	public void mouseClick(BCMouseEvent event)
	{
		// ignore
	}

	public void compositeChanged(LineChangedEvent event)
	{
		// ignore
	}

	public void compositePreManipulating(LineManipulationEvent event)
	{
		// ignore
	}
	
	public void compositeManipulating(LineManipulationEvent event)
	{
		// ignore
	}
	
	public void compositePostManipulating(LineManipulationEvent event)
	{
		// ignore
	}
   
	public void compositePreMoving(LineMoveEvent event)
	{
		// ignore
	}
   
	public void compositeMoving(LineMoveEvent event)
	{
		// ignore
	}
	public void compositePostMoving(LineMoveEvent event)
	{
		// ignore
	}

	public void compositeChanged(ChangedEvent event)
	{
		// ignore
	}
	public void compositePreMoving(MoveEvent event)
	{
		// ignore
	}	
	public void compositeMoving(MoveEvent event)
	{
		// ignore
	}
	public void compositePostMoving(MoveEvent event)
	{
		// ignore
	}
	
	public void compositePreResizing(ResizeEvent event)
	{
		// ignore
	}

	public void compositeResizing(ResizeEvent event)
	{
		// ignore
	}

	public void compositePostResizing(ResizeEvent event)
	{
		// ignore
	}

	public void groupAddedComposite(GroupAddCompositeEvent event)
	{
	}
	
	public void groupRemovedComposite(GroupRemoveCompositeEvent event)
	{
	}
	
	public void groupAddedComposites(GroupAddCompositesEvent event)
	{
	}
	
	public void groupRemovedComposites(GroupRemoveCompositesEvent event)
	{
	}
  
	public void groupSelectionChanged(GroupSelectionChangeEvent event)
	{
	}	
	
	public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent event)
	{
	}	
	
  public void groupFoldStatePreChange(GroupFoldStateChange change)
  {
  }
  
  public void groupFoldStateChanged(GroupFoldStateChange change)
  {
  }
	
  public void groupSizeAdjusted(GroupSizeAdjustmentEvent event)
  {
  }
  
	public void viewAddedComposite(ViewAddCompositeEvent event)
	{
		// ignore
	}
	
	public void viewAddedComposites(ViewAddCompositesEvent event)
	{
		// ignore
	}
	
	public void viewRemovedComposite(ViewRemoveCompositeEvent event)
	{
		// ignore
	}
	
	public void viewRemovedComposites(ViewRemoveCompositesEvent event)
	{
		// ignore
	}
  
	public void viewSelectionChanged(ViewSelectionChangeEvent event)
	{
		// ignore
	}	
	
	public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent event)
	{
		// ignore
	}	
	
 	public void viewModeChanged(ViewModeChangeEvent event)
	{
		// ignore
	}	
 	
  public void viewParameterChanged(ViewParameterChangeEvent event)
  {
  	// ignore
  }
	
	/**
	 * Drops from the target what the source no longer holds, edges before their nodes; the
	 * source's nodes and edges were copied by syncNode and syncEdge.
	 */
	private void syncViews(CompositeView source, CompositeView target)
	{
		// Both casts assume the views are VisualGraph instances; any other view fails with
		// ClassCastException.
		VisualGraph sourceGraph = (VisualGraph)source;
		VisualGraph targetGraph = (VisualGraph)target;
		try
		{
			// Iterating over a snapshot lets removeVisualEdge change the target's collection
			// without disturbing the loop.
			Iterator edgeIter = new ArrayList(targetGraph.getVisualEdgesCollection()).iterator();
			while (edgeIter.hasNext())
			{
				VisualEdge edge = (VisualEdge)edgeIter.next();
				// Matching is by ID, so an edge stays as long as the privileged view has one with
				// the same ID, whatever its contents.
				if (sourceGraph.getVisualEdgeByID(edge.getID()) == null)
				{
					targetGraph.removeVisualEdge(edge);
				}
			}
			Iterator nodeIter = new ArrayList(targetGraph.getVisualNodesCollection()).iterator();
			while (nodeIter.hasNext())
			{
				VisualNode node = (VisualNode)nodeIter.next();
				if (sourceGraph.getVisualNodeByID(node.getID()) == null)
				{
					targetGraph.removeVisualNode(node);
				}
			}
		}
		catch (GraphException ex) { }
	}
	
	/**
	 * Gives every other view a copy of the node, found by model id, at the node's bounds.
	 */
	private void syncNode(VisualNode sourceNode, CompositeEvent sourceEvent)
	{
		// The bounds are read once and reused for every target view.
		Boundary b = sourceNode.getComposite().getBoundingBox();
		for (int i = 0; i < visualgraphs.size(); i++)
		{
			VisualGraphView visualgraph = (VisualGraphView)visualgraphs.get(i);
			if (visualgraph != privilegedVisualGraph)
			{
				VisualNode targetNode = visualgraph.getVisualNodeByID(sourceNode.getID());
				if (targetNode == null)
				{
					// A missing node is added as a deep copy bound to the same model node.
					visualgraph.addVisualNode(sourceNode.deepCopy(sourceNode.getNode()));
				}
				else if (!b.equals(targetNode.getComposite().getBoundingBox()))
				{
					// An existing node is only moved or resized, and only when its box differs.
					// For example, source bounds of left 10, right 50, top 5, bottom 25 are
					// written into a copy that still sits at 0, 40, 0, 20.
					targetNode.getComposite().setBoundingBox(b.left, b.right, b.top, b.bottom);
				}
			}
		}
	}
	
	/**
	 * Gives every other view lacking it a copy of the edge between its copies of the ends and
	 * their ports; isolated edges are left alone.
	 */
	private void syncEdge(VisualEdge edge)
	{
		// Edges that the privileged view cannot find by ID are skipped.
		if (privilegedVisualGraph.getVisualEdgeByID(edge.getID()) == null)
		{
			return;
		}
		// Both ends are synced first, so each target view holds the node copies that the new edge
		// is wired to; the event argument is unused here.
		syncNode(edge.getVisualSource(), null);
		syncNode(edge.getVisualTarget(), null);
		for (int i = 0; i < visualgraphs.size(); i++)
		{
			VisualGraphView visualgraph = (VisualGraphView)visualgraphs.get(i);
			if (visualgraph != privilegedVisualGraph && visualgraph.getVisualEdgeByID(edge.getID()) == null)
			{
				// Ends and ports are looked up by ID in the target view, so the copy connects that
				// view's own objects, not the privileged view's.
				visualgraph.addVisualEdge(edge.deepCopy(edge.getEdge(),
					visualgraph.getVisualNodeByID(edge.getVisualSource().getID()),
					visualgraph.getVisualNodeByID(edge.getVisualTarget().getID()),
					visualgraph.getVisualPortByID(edge.getVisualSourcePort().getID()),
					visualgraph.getVisualPortByID(edge.getVisualTargetPort().getID())));
			}
		}
	}
	
	/**
   * Synchronizes the other views of the graph with the content of the 
   * privileged view.
	 */
	public void synchronize()
	{
		// Example: the privileged view holds nodes 1 and 2 joined by edge 5, and another view
		// holds node 3. The edge pass adds 1, 2 and 5 there, the node pass aligns their bounds,
		// and syncViews then removes node 3.
		if(privilegedVisualGraph != null)
		{
			Iterator edgeIter = privilegedVisualGraph.getAllVisualEdges();
			while (edgeIter.hasNext())
			{
				VisualEdge edge = (VisualEdge)edgeIter.next();
				syncEdge(edge);
			}
			
			// The node pass also covers nodes that have no edges, and it refreshes the bounds of
			// nodes the edge pass already copied.
			Iterator nodeIter = privilegedVisualGraph.getVisualNodes();
			while (nodeIter.hasNext())
			{
				VisualNode node = (VisualNode)nodeIter.next();
				syncNode(node, null);
			}
			// Pruning runs after all copying, so syncViews compares against fully updated views;
			// each view is then redrawn.
			for (int i = 0; i < visualgraphs.size(); i++)
			{
				VisualGraphView visualgraph = (VisualGraphView)visualgraphs.get(i);
				if (visualgraph != privilegedVisualGraph)
				{
					syncViews(privilegedVisualGraph, visualgraph);
					visualgraph.updateView();
				}
			}
		}
	}

	/**
	 * Does nothing, whatever the argument.
	 */
	public void synchronize(Object o)
	{
	}

  
	public void visualNodeAdded(VisualNodeEvent event)
	{
	}
	
	public void visualNodeRemoved(VisualNodeEvent event)
	{
	}
	
	public void visualPortAdded(VisualNodeEvent event)
	{
	}
	
	public void visualPortRemoved(VisualNodeEvent event)
	{
	}

	public void visualEdgeAdded(VisualEdgeEvent event)
	{
	}
	
	public void visualEdgeRemoved(VisualEdgeEvent event)
	{
	}
	
	public void isolatedVisualEdgeAdded(VisualEdgeEvent event)
	{
	}
	
	public void isolatedVisualEdgeRemoved(VisualEdgeEvent event)
	{
	}
  
	public void viewScrolled(ViewScrolledEvent event)
	{
	}

}
