/*
 * Static helpers for the interactive editing of a nested visual graph view. They filter maps of
 * action objects by resizability, movability and ancestry, and find the deepest drop-target
 * subgraph under a node, an edge or a point. To do that they walk down nested subgraphs with
 * per-level coordinate transforms and restore every temporary change after each probe. They also
 * connect and disconnect edges to ports, keeping port registration in step with the edge's own
 * source and target. Other helpers walk every subgraph through visitSubgraphs to rehash, adjust
 * edges, reset port drawing state, or record edge coordinates, connections, coordinate systems and
 * bounding boxes into caller-supplied maps. Queued events and undo records are replayed by
 * flushEventList, in list order.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers; the private constructor below keeps the class from being
 * instantiated.
 */
final class InteractionUtil implements Serializable
{
	private InteractionUtil()
	{
	}
	
	/**
	 * Returns true only for the action codes 2 and 3; every other value, including 0 and negative
	 * codes, gives false.
	 */
	static final boolean isMoveAction(int action)
	{
		return (action==2 ||
						action==3);
	}
	/**
	 * A null object gives false. Otherwise the object counts as selected if its own composite is
	 * selected or any BaseComposite on its hierarchy path is; path entries that are plain
	 * containers are skipped.
	 */
	final static boolean isSelectedItselfOrParent(VisualGraphObject vgo)
	{
		if (vgo==null) return false;
		//composites
		BaseComposite composite=vgo.getBaseComposite();
		if (composite.isSelected()) return true;

		//check whether any of composites' parents is selected
		CompositeHierarchyPath composites=CompositeHierarchyUtilities.getCompositeHierarchyFor(composite);
		// Starts at length()-2 and walks toward index 0, so the last entry of the path is never
		// tested here, only the entries before it.
		for (int i=composites.length()-2; i>=0; i--)
		{
			BaseCompositeContainer baseCompositeContainer=composites.getBaseCompositeContainer(i);
			if (baseCompositeContainer instanceof BaseComposite)
			{
				if (((BaseComposite)baseCompositeContainer).isSelected()) return true;
			}
		}
		return false;
	}
	
	/**
	 * Sorts the list in place: paste orientation 1 sorts by x, 2 sorts by y; any other orientation
	 * value leaves the list untouched.
	 */
	final static void sortToPasteOrientation(VisualGraphView visualgraphview, List list)
	{
		switch (visualgraphview.getPasteOrientation())
		{
			case 1:
				VisualOperations.xSortedVGOs(list);
				break;
				
			case 2:
				VisualOperations.ySortedVGOs(list);
				break;
		}
		//by default the order stays the same
	}
	
	/**
	 * Works only for AbstractVisualGraphObject instances because of the cast. It returns the view
	 * when the object sits directly in it, the enclosing subgraph when its graph is nested, and
	 * null when the object is in no graph or its graph is neither.
	 */
	final static VisualGraphObjectContainer getParent(VisualGraphObject vgo)
	{
		AbstractVisualGraphObject visualgraphobject=(AbstractVisualGraphObject)vgo;
		DefaultVisualGraph defaultvisualgraph=visualgraphobject.getVisualGraphInternal();
		if (defaultvisualgraph==null) return null;		//not in view tree
		if (defaultvisualgraph instanceof VisualGraphView) return defaultvisualgraph;		//directly in view
		if (defaultvisualgraph.isInVisualSubgraph!=null) return defaultvisualgraph.isInVisualSubgraph;
		return null;
	}
	
	/**
	 * Keys are copied into a list first, so entries can be removed from the live map while
	 * looping. Nodes whose composite is not resizable and edges whose composite is not manipulable
	 * are dropped; keys of any other type stay.
	 */
	final static void eliminateNotResizable(Map visualgraphobjects)
	{
		List vgo=new ArrayList(visualgraphobjects.keySet());
		for (Object anActionObject : vgo)
		{
			Object object;
			if ((object =anActionObject) instanceof VisualNode)
			{
				VisualNode visualnode=(VisualNode)object;
				if (!visualnode.getComposite().isResizable()) visualgraphobjects.remove(visualnode);
			}
			else if (object instanceof VisualEdge)
			{
				VisualEdge visualedge=(VisualEdge)object;
				if (!visualedge.getComposite().isManipulable()) visualgraphobjects.remove(visualedge);
			}
		}
	}

	/**
	 * Same snapshot-then-remove pattern as above; any VisualGraphObject key whose base composite
	 * is not movable is removed, and non-graph keys are left alone.
	 */
	public final static void eliminateNonMovable(Map visualgraphobjects)
	{
		List vgo=new ArrayList(visualgraphobjects.keySet());
		int n=vgo.size();
		for (int i=0; i<n; i++)
		{
			Object object;
			if ((object=vgo.get(i)) instanceof VisualGraphObject)
			{
				VisualGraphObject visualgraphobject=(VisualGraphObject)object;
				if (!visualgraphobject.getBaseComposite().isMovable()) visualgraphobjects.remove(object);
			}
		}
	}

	/**
	 * Removes every object that has a selected subgraph anywhere above it, so only the outermost
	 * selected objects remain. Example: node N in subgraph S1 in subgraph S2, with keys N and S2:
	 * N's parent S1 is not a key, the walk climbs to S1, finds S2 as a key and removes N.
	 */
	final static void eliminateChildren(Map visualgraphobjects)
	{
		List vgo=new ArrayList(visualgraphobjects.keySet());
		for (Object anActionObject : vgo)
		{
			Object visualgraphobject;
			if ((visualgraphobject=anActionObject) instanceof VisualGraphObject)
			{
				VisualGraphObject visualgraphobject2=(VisualGraphObject)visualgraphobject;
				VisualGraphObject visualgraphobject1=visualgraphobject2;
				// Climbs one container per pass; the walk stops at a null parent, at a removal, or
				// at the first container that is not a VisualNode.
				for (;;)
				{
					VisualGraphObjectContainer visualgraphobjectcontainer=getParent(visualgraphobject1);
					if (visualgraphobjectcontainer==null) break;
					if (visualgraphobjectcontainer instanceof VisualSubgraph)
					{
						VisualSubgraph visualsubgraph=(VisualSubgraph)visualgraphobjectcontainer;
						// Checks the live map, not the snapshot. If an ancestor subgraph was
						// already removed, the walk simply continues upward to the key that caused
						// that removal, so the outcome does not depend on iteration order.
						if (visualgraphobjects.containsKey(visualsubgraph))
						{
							visualgraphobjects.remove(visualgraphobject2);
							break;
						}
					}
					if (visualgraphobjectcontainer instanceof VisualNode) visualgraphobject1=(VisualNode)visualgraphobjectcontainer;
					else break;
				}
			}
		}
	}

	/**
	 * Builds a map from the graph passed as the visitor's second argument to the subgraph being
	 * visited, for every subgraph that visitSubgraphs reaches.
	 */
	final static HashMap makeVisualGraph2VisualSubgraphGraphMap(VisualGraph visualgraph)
	{
		final HashMap subgraphsByGraph=new HashMap();	//to map DefaultVisualGraph to DefaultVisualSubgraph
		visualgraph.visitSubgraphs(new VisualGraphVisitor(){
			public int getOrder()
			{
				return 0;
			}

			public void visit(VisualSubgraph visualsubgraph, VisualGraph visualgraph, VisualGraph visualgraph1, int i)
			{
				// If two visits pass the same graph, the later put overwrites the earlier
				// subgraph.
				subgraphsByGraph.put(visualgraph, visualsubgraph);
			}
		});
		return subgraphsByGraph;
	}
	
	/**
	 * Scans only the direct nodes of one graph, with no descent. A candidate must be a subgraph
	 * with fold state 2, a stamp below the given stamp (any stamp when stamp is null) and a
	 * drop-target group. Position 1 requires the object's whole box inside the candidate, position
	 * 2 its box centre, and position 3 the point xy. Every later match overwrites an earlier one,
	 * so the last match in node order is returned, or null if there is none.
	 */
	final static VisualSubgraph findVisualSubgraphFlat(Map zoomedBoundingBoxes, VisualGraph visualgraph, List actionobjects, VisualGraphObject visualgraphobject, Integer stamp, int position, int[] xy)
	{
		VisualSubgraph visualsubgraph = null;
		// Read once before the loop, so callers that temporarily relayout the object must do so
		// before calling.
		Boundary boundingbox1=visualgraphobject.getBaseComposite().getBoundingBox();
		Iterator avns = visualgraph.getVisualNodes();
		while (avns.hasNext())
		{
			VisualNode visualnode;
			if ((visualnode = (VisualNode)avns.next()) instanceof VisualSubgraph)
			{
				VisualSubgraph visualsubgraph1 = (VisualSubgraph)visualnode;
				if (visualsubgraph1.getCompositeGroup().getFoldState()==2)
				{
					// Example: a stamp of 5 admits subgraphs whose stamp is 4 or lower and rejects
					// a subgraph stamped 5.
					if (stamp==null || ((DefaultVisualSubgraph)visualsubgraph1).stamp<stamp.intValue())
					{
						if (visualsubgraph1.getCompositeGroup().isDropTarget())
						{
							Boundary boundingbox=null;
							// A box recorded in the supplied map overrides the subgraph's current
							// box; the subgraph's own box is used only when no entry exists.
							if(zoomedBoundingBoxes!=null)
								boundingbox = (Boundary)zoomedBoundingBoxes.get(visualsubgraph1);
							if(boundingbox==null){
								boundingbox=visualsubgraph1.getBoundingBox();
							}
							
							// With no action-object list, only the object itself is excluded as a
							// target, and only for positions 2 and 3.
							if (actionobjects==null)
							{
								switch(position)
								{
									case 1:
										if (boundingbox.contains(boundingbox1)) visualsubgraph = visualsubgraph1;
										break;
	
									case 2:
										if (visualgraphobject!=visualsubgraph1 && boundingbox.contains(boundingbox1.getCenterX(), boundingbox1.getCenterY())) visualsubgraph = visualsubgraph1;
										break;
	
									case 3:
										if ((visualgraphobject!=visualsubgraph1) && boundingbox.contains(xy[0], xy[1])) visualsubgraph = visualsubgraph1;
										break;
										
								}
							}
							else
							{
								// Here every subgraph in the action-object list is also rejected
								// as a target, in addition to the self-check for position 3.
								switch(position)
								{
									case 1:
										if (!actionobjects.contains(visualsubgraph1) && boundingbox.contains(boundingbox1)) visualsubgraph = visualsubgraph1;
										break;

									case 2:
										if (!actionobjects.contains(visualsubgraph1) && boundingbox.contains(boundingbox1.getCenterX(), boundingbox1.getCenterY())) visualsubgraph = visualsubgraph1;
										break;
										
									case 3:
										if (!actionobjects.contains(visualsubgraph1) && visualgraphobject!=visualsubgraph1 && boundingbox.contains(xy[0], xy[1])) visualsubgraph = visualsubgraph1;
										break;
										
								}
							}
						}
					}
				}
			}
		}
		return visualsubgraph;
	}
	
	/**
	 * Node entry point: the search starts with the view both as view and as the top graph to scan.
	 */
	final static VisualSubgraph findVisualSubgraphRecursive(VisualGraphView view, List actionobjects, VisualNode visualgraphobject, Integer gen, int[] point)
	{
		VisualSubgraph targetNode=findNestedVisualSubgraph(view,actionobjects,view,visualgraphobject,gen,point);
		return targetNode;
	}
	
	/**
	 * Descends level by level. Each pass probes one graph for a containing subgraph and, on a hit,
	 * continues inside that subgraph's graph. exactfit trails one pass behind, so the loop returns
	 * the deepest hit. Example: S1 at top, S2 inside S1: pass 1 finds S1, pass 2 sets exactfit to
	 * S1 and finds S2, pass 3 sets exactfit to S2 and finds nothing, so S2 is returned. No hit at
	 * top level returns null.
	 */
	private final static VisualSubgraph findNestedVisualSubgraph(VisualGraphView view,List actionobjects, VisualGraph visualgraph, VisualNode visualgraphobject, Integer gen,int[] point)
	{
		// The view's recorded boxes override live subgraph boxes during every probe below.
		HashMap vsg2originalbbox =((DefaultVisualGraphView)view).interaction.vsg2originalbbox;

		VisualSubgraph parentSG=null;		//the VisualSubgraph in which the node finds a new parent
		VisualSubgraph child=null;			//the VisualSubgraph containing the node in the "correct" coordinate system

		VisualSubgraph exactfit=null;

		// The first pass uses this default-constructed transform; later passes replace it with the
		// transform from the view into the current parent subgraph.
		Transform2D t=new Transform2D();			//transform to convert the node coordinates to the "correct" coordinates
		int[] newxy=((point!=null) ? new int[2] : null);
	
		int left, right, top, bottom;
		do
		{
			//keep the parent that became direct parent in the previous iteration as "candidate" parent,
			//in case we find no direct parent in this one
			exactfit=parentSG;
			
			//position the node to be checked for grouping correctly within visualgraph
			if (parentSG!=null)
			{
				//adjust coordinates
				t=VisualOperations.computeTransformToVisualSubgraph(view, parentSG);
			}
			
			// Point mode uses position 3. The transformed point is written into the caller's array
			// only for the duration of the probe.
			if (point!=null)
			{
				//check for pointcontainment
				
				newxy[0]=point[0];
				newxy[1]=point[1];
				
				t.apply(newxy);
				
				// The original point is kept in left and top so it can be written back after the
				// probe; right and bottom are not used in this branch.
				left=point[0];
				right=point[0];
				top=point[1];
				bottom=point[1];
				
				point[0]=newxy[0];
				point[1]=newxy[1];
				//find child into which to be grouped, if any
				child=findVisualSubgraphFlat(vsg2originalbbox, visualgraph, actionobjects, visualgraphobject, gen, 3, point);
				// Restoring here means every pass transforms the original point with a freshly
				// computed transform, and the caller's array is unchanged on return.
				point[0]=left;
				point[1]=top;
			}
			else
			{
				//adjust coordinate space for the node
				left=visualgraphobject.getBoundingBox().left;
				right=visualgraphobject.getBoundingBox().right;
				top=visualgraphobject.getBoundingBox().top;
				bottom=visualgraphobject.getBoundingBox().bottom;
			
				// Corners are packed as left, top, right, bottom so the transform can map both
				// corner points in one call.
				double[] corners=new double[]{left, top, right, bottom};
				//transform the corners in double arithmetic, then round them back to integers
				t.apply(corners);
				
				// Temporarily lays the node out at the transformed rectangle, because the flat
				// search reads the node's own bounding box.
				visualgraphobject.layout((int)Math.round(corners[0]),
				                         (int)Math.round(corners[1]),
				                         (int)Math.round(corners[2]),
				                         (int)Math.round(corners[3]));
				
				//find child into which to be grouped, if any
				child=findVisualSubgraphFlat(vsg2originalbbox, visualgraph, actionobjects, visualgraphobject, gen, 2, null);
				
				// Puts the node back at its original rectangle, so each pass transforms the
				// untouched box and the node ends where it started.
				visualgraphobject.layout(left, top, right, bottom);
			}
			if (child!=null)
			{
				parentSG=child;
				// Continues in the hit subgraph's own graph; this requires the hit to be a
				// DefaultVisualSubgraph.
				visualgraph=((DefaultVisualSubgraph)child).visualgraph;
			}
		} while (child!=null);
		return exactfit;
	}

	
	
	
	
	
	/**
	 * Edge entry point. All event bits of the line are disabled while probing, because the probe
	 * temporarily rewrites the line's coordinates. The finally block re-enables the bits of the
	 * saved mask, also when the search throws.
	 */
	final static VisualSubgraph findVisualSubgraphRecursive(VisualGraphView view, List actionobjects, VisualEdge visualgraphobject, int[] point)
	{
		
		/*suppress all events of the line while probing*/
		CompositeLine compositeline=visualgraphobject.getComposite();
		int oldmask=compositeline.getEventMask();
		try
		{
			compositeline.disableEvents(~0);
			return findNestedVisualSubgraphAlongEdge(view,actionobjects,view,visualgraphobject,point);
		}
		finally
		{
			compositeline.enableEvents(oldmask);
		}
	}

	/**
	 * Same level-by-level descent as the node variant, but stamps are not checked, point mode uses
	 * position 3 and line mode uses position 1, so the whole line box must fit inside a candidate.
	 * The deepest hit is returned, or null.
	 */
	private final static VisualSubgraph findNestedVisualSubgraphAlongEdge(VisualGraphView view, List actionobjects, VisualGraph visualgraph, VisualEdge visualgraphobject, int[] point)
	{
		VisualSubgraph parentSG=null;		//the VisualSubgraph in which the node finds a new parent
		VisualSubgraph child=null;			//the VisualSubgraph containing the node in the "correct" coordinate system

		VisualSubgraph exactfit=null;

		VisualGraph parentGraph=visualgraph;
		
		Transform2D t=new Transform2D();			//transform to convert the node coordinates to the "correct" coordinates
		int[] newxy=((point!=null) ? new int[2] : null);
	
		HashMap vsg2originalbbox=((DefaultVisualGraphView)view).interaction.vsg2originalbbox;

		CompositeLine compositeline=visualgraphobject.getComposite();

		do
		{
			//keep the parent that became direct parent in the previous iteration as "candidate" parent,
			//in case we find no direct parent in this one
			exactfit=parentSG;
			
			//position the node to be checked for grouping correctly within visualgraph
			if (parentSG!=null)
			{
				//adjust coordinates
				t=VisualOperations.computeTransformToVisualSubgraph(view, parentSG);
			}
			
			if (point!=null)
			{
				// Unlike the node variant, the original point is backed up in newxy and the
				// caller's array itself is transformed, then restored from the backup after the
				// probe.
				newxy[0]=point[0];
				newxy[1]=point[1];
				t.apply(point);
				//check for pointcontainment
				//find child into which to be grouped, if any
				child=findVisualSubgraphFlat(vsg2originalbbox, parentGraph, actionobjects, visualgraphobject, null, 3, point);
				point[0]=newxy[0];
				point[1]=newxy[1];
			}
			else
			{
				// The line's coordinates are saved and written back after probing, so each pass
				// converts the original geometry and the line is unchanged on return.
				Coordinate[] saved = compositeline.getCoordinates();
				
				VisualOperations.convertCoordinates(visualgraphobject, t);
				//find child into which to be grouped, if any
				child=findVisualSubgraphFlat(vsg2originalbbox, parentGraph, actionobjects, visualgraphobject, null, 1, null);
				compositeline.setCoordinates(saved);
			}
			if (child!=null)
			{
				parentSG=child;
				parentGraph=((DefaultVisualSubgraph)child).visualgraph;
			}
		} while (child!=null);
		return exactfit;
	}

	/**
	 * Moves the line's start (seendpoint true) or end (false) to the port's bounding-box
	 * coordinate; the other end is left as it is.
	 */
	final static void moveCompositeLineToPort(CompositeLine compositeline, VisualPort visualport, boolean seendpoint)
	{
		Coordinate location_port = visualport.getBoundingBoxCoordinate();
		
		if (seendpoint) compositeline.setStartingLocation(location_port);
		else compositeline.setEndingLocation(location_port);
	}

	/**
	 * Maps each selected object to the subgraph whose interaction provider holds it. The view's
	 * own selection is added last with a null value, so an object selected in both ends up mapped
	 * to null. Use containsKey to tell a top-level selection from an unselected object, since get
	 * returns null for both.
	 */
	final static HashMap computeEntireSelection(VisualGraphView view)
	{
		final HashMap selection=new HashMap();

		view.visitSubgraphs(new VisualGraphVisitor(){
			public void visit(VisualSubgraph visualsubgraph, VisualGraph visualgraph1, VisualGraph visualgraph2, int i)
			{
				Iterator it=((DefaultVisualSubgraph)visualsubgraph).interaction.interactionprovider.getSelection().iterator();
				while (it.hasNext())
				{
					selection.put(it.next(), visualsubgraph);
				}
			}
			
			public int getOrder()
			{
				return 0;
			}
		});
		
		Iterator it=((DefaultVisualGraphView)view).interaction.interactionprovider.getSelection().iterator();
		while (it.hasNext()) selection.put(it.next(), null);
		return selection;
	}

	/**
	 * Detaches the edge from its ports while keeping its source and target nodes. For each end
	 * that has a port, the edge is unregistered only if the port reports it registered. A port
	 * that is not a DefaultVisualPort is treated as a DefaultVisualPortWrapper, and any other port
	 * type fails on the cast.
	 */
	static void killPorts(VisualEdge visualedge)
	{
		boolean found;
		if (visualedge.getVisualSourcePort()!=null)
		{
			VisualPort visualport;
			if ((found=(visualport=visualedge.getVisualSourcePort()).isRegistered(visualedge)) && visualport instanceof DefaultVisualPort)
			{
				((DefaultVisualPort)visualport).unregister(visualedge);
			}
			else if (found)
			{
				DefaultVisualPortWrapper vpw=(DefaultVisualPortWrapper)visualport;
				vpw.unregister(visualedge);
			}
			((DefaultVisualEdge)visualedge).setVisualSourceAndPort(visualedge.getVisualSource(), null);
		}
		if (visualedge.getVisualTargetPort()!=null)
		{
			VisualPort visualport;
			if ((found=(visualport=visualedge.getVisualTargetPort()).isRegistered(visualedge)) && visualport instanceof DefaultVisualPort)
			{
				((DefaultVisualPort)visualport).unregister(visualedge);
			}
			else if (found)
			{
				DefaultVisualPortWrapper vpw=(DefaultVisualPortWrapper)visualport;
				vpw.unregister(visualedge);
			}
			((DefaultVisualEdge)visualedge).setVisualTargetAndPort(visualedge.getVisualTarget(), null);
		}
	}
	
	/**
	 * Connects the source first, then the target, each by the rules of connectSource and
	 * connectTarget. An end given a node without a port, or a port without a node, is left
	 * unchanged.
	 */
	static void connect(VisualEdge visualedge, VisualNode srcVN, VisualNode tgtVN, VisualPort srcVP, VisualPort tgtVP)
	{
		connectSource(visualedge, srcVN, srcVP);
		connectTarget(visualedge, tgtVN, tgtVP);
	}

	/**
	 * Returns the containers above the object, outermost first, ending with its direct subgraph or
	 * graph; the object itself is not included. Example: node N in subgraph S1 inside view V gives
	 * [V, S1]. Every graph on the way must be set, since it is dereferenced without a null check.
	 */
	final static ArrayList computeHierarchy(VisualGraphObject visualgraphobject)
	{
		LinkedList results=new LinkedList();
	
		AbstractVisualGraphObject visualgraphobject1=(AbstractVisualGraphObject)visualgraphobject;
		AbstractVisualGraphObject visualgraphobject2=visualgraphobject1;
		for (;;)
		{
			DefaultVisualGraph defaultvisualgraph=visualgraphobject2.getVisualGraphInternal();
			// A nested graph records its enclosing subgraph; the walk continues from that
			// subgraph, which belongs to the next graph up.
			if (defaultvisualgraph.isInVisualSubgraph!=null)
			{
				results.addFirst(defaultvisualgraph.isInVisualSubgraph);
				visualgraphobject2=defaultvisualgraph.isInVisualSubgraph;
			}
			else
			{
				results.addFirst(defaultvisualgraph);
				return new ArrayList(results);
			}
		}
	}

	/**
	 * Three cases. With both node and port, the edge leaves its old port, takes the new source and
	 * port, and registers with the new port unless it already is. With both null, it leaves its
	 * old port and gets no source. With only one of them null, nothing changes.
	 */
	static void connectSource(VisualEdge visualedge, VisualNode visualsource, VisualPort visualport)
	{
		if (visualsource!=null && visualport!=null)
		{
			boolean found;
			if (visualedge.getVisualSourcePort()!=null)
			{
				VisualPort visualport1;
				if ((found=(visualport1=visualedge.getVisualSourcePort()).isRegistered(visualedge)) && visualport1 instanceof DefaultVisualPort)
				{
					((DefaultVisualPort)visualport1).unregister(visualedge);
				}
				else if (found)
				{
					DefaultVisualPortWrapper vpw=(DefaultVisualPortWrapper)visualport1;
					vpw.unregister(visualedge);
				}
			}
			((DefaultVisualEdge)visualedge).setVisualSourceAndPort(visualsource, visualport);
			// Reconnecting to the same port first unregisters and then registers again, so the
			// port ends up holding the edge once.
			if (visualport!=null && !visualport.isRegistered(visualedge))
			{
				if (visualport instanceof DefaultVisualPort)
				{
					((DefaultVisualPort)visualport).register(visualedge);
				}
				else
				{
					((DefaultVisualPortWrapper)visualport).register(visualedge);
				}
			}
		}
		else if (visualsource==null && visualport==null)
		{
			boolean found;
			if (visualedge.getVisualSourcePort()!=null)
			{
				VisualPort visualport2;
				if ((found=(visualport2=visualedge.getVisualSourcePort()).isRegistered(visualedge)) && visualport2 instanceof DefaultVisualPort)
				{
					((DefaultVisualPort)visualport2).unregister(visualedge);
				}
				else if (found)
				{
					DefaultVisualPortWrapper vpw=(DefaultVisualPortWrapper)visualport2;
					vpw.unregister(visualedge);
				}
			}
			((DefaultVisualEdge)visualedge).setVisualSourceAndPort(null, null);
		}
	}
	
	/**
	 * Mirror of connectSource for the target end, with the same three cases: both set, both null,
	 * or only one null, which changes nothing.
	 */
	static void connectTarget(VisualEdge visualedge, VisualNode visualtarget, VisualPort visualport)
	{
		if (visualtarget!=null && visualport!=null)
		{
			boolean found;
			if (visualedge.getVisualTargetPort()!=null)
			{
				VisualPort visualport1;
				if ((found=(visualport1=visualedge.getVisualTargetPort()).isRegistered(visualedge)) && visualport1 instanceof DefaultVisualPort)
				{
					((DefaultVisualPort)visualport1).unregister(visualedge);
				}
				else if (found)
				{
					DefaultVisualPortWrapper vpw=(DefaultVisualPortWrapper)visualport1;
					vpw.unregister(visualedge);
				}
			}
			((DefaultVisualEdge)visualedge).setVisualTargetAndPort(visualtarget, visualport);
			if (visualport!=null && !visualport.isRegistered(visualedge))
			{
				if (visualport instanceof DefaultVisualPort)
				{
					((DefaultVisualPort)visualport).register(visualedge);
				}
				else
				{
					((DefaultVisualPortWrapper)visualport).register(visualedge);
				}
			}
		}
		else if (visualtarget==null && visualport==null)
		{
			boolean found;
			if (visualedge.getVisualTargetPort()!=null)
			{
				VisualPort visualport2;
				if ((found=(visualport2=visualedge.getVisualTargetPort()).isRegistered(visualedge)) && visualport2 instanceof DefaultVisualPort)
				{
					((DefaultVisualPort)visualport2).unregister(visualedge);
				}
				else if (found)
				{
					DefaultVisualPortWrapper vpw=(DefaultVisualPortWrapper)visualport2;
					vpw.unregister(visualedge);
				}
			}
			((DefaultVisualEdge)visualedge).setVisualTargetAndPort(null, null);
		}
	}
	
	/**
	 * Looks for the wrapper in the set that points to vp; plain ports are skipped. It returns null
	 * when none matches, and when several match it returns the last one in HashSet iteration
	 * order, which is unspecified.
	 */
	static VisualPort resolveVisualPort(HashSet tgtPorts, VisualPort vp)
	{
		VisualPort tplvp=null;
		Iterator it=tgtPorts.iterator();
		while (it.hasNext())
		{
			VisualPort candidate=null;
			if ((candidate=(VisualPort)it.next()) instanceof DefaultVisualPortWrapper)
			{
				if (((DefaultVisualPortWrapper)candidate).pointsToVisualPort(vp))
				{
					tplvp=candidate;
				}
			}
		}
		return tplvp;
	}

	/**
	 * Visits with order 1; every visited subgraph must be a DefaultVisualSubgraph and the view a
	 * DefaultVisualGraphView, because of the casts.
	 */
	final static void rehashAll(VisualGraphView visualgraphview)
	{
		/*rehash the composites of every nested subgraph, then those of the view itself*/
		visualgraphview.visitSubgraphs(new VisualGraphVisitor(){
			public int getOrder()
			{
				return 1;
			}
			
			public void visit(VisualSubgraph visualsubgraph, VisualGraph visualgraph, VisualGraph parentVisualGraph, int depth)
			{
				((DefaultVisualSubgraph)visualsubgraph).rehashComposites();
			}
		});
		((DefaultVisualGraphView)visualgraphview).rehashComposites();
	}
	
	/**
	 * Same as the view variant, but rooted at one subgraph; the visitor's parameter shadows the
	 * outer subgraph, and the outer one is rehashed after the loop.
	 */
	final static void rehashAll(VisualSubgraph visualsubgraph)
	{
		/*rehash the composites of every nested subgraph, then those of the subgraph itself*/
		visualsubgraph.visitSubgraphs(new VisualGraphVisitor(){
			public int getOrder()
			{
				return 1;
			}
			
			public void visit(VisualSubgraph visualsubgraph, VisualGraph visualgraph, VisualGraph parentVisualGraph, int depth)
			{
				((DefaultVisualSubgraph)visualsubgraph).rehashComposites();
			}
		});
		((DefaultVisualSubgraph)visualsubgraph).rehashComposites();
	}
	
	/**
	 * Adjusts the edges of every visited subgraph first and updates the view's own edges last.
	 */
	final static void updateAllEdgePositions(VisualGraphView view)
	{
		view.visitSubgraphs(new VisualGraphVisitor()
		{
			public int getOrder()
			{
				return 1;
			}

			public void visit(VisualSubgraph visualSubgraph,
			                  VisualGraph visualGraph,
			                  VisualGraph visualGraph1,
			                  int i)
			{
				((DefaultVisualSubgraph)visualSubgraph).adjustEdges();
			}
		});
		((DefaultVisualGraphView)view).updateEdges();
	}	
	
	/**
	 * Replays the list in order without clearing it. An event is fired on its own graph, or, when
	 * that is null, on the graph held by its subgraph, so one of the two must be set. UndoInfo
	 * entries go to the view's undo journal only when a journal exists, and are otherwise dropped.
	 * Other element types are ignored.
	 */
	final static void flushEventList(DefaultVisualGraphView view, List eventList) {
		Iterator it=eventList.iterator();
		while (it.hasNext()) {
			Object o=it.next();
			if(o instanceof VisualGraphEvent) {
				VisualGraphEvent vge=(VisualGraphEvent)o;
				VisualGraph vg = vge.getVisualGraph();
				if(vg!=null) {
					((DefaultVisualGraph)vg).fireSingleEvent(vge);
				} else {
					DefaultVisualSubgraph dvsg=(DefaultVisualSubgraph)vge.getVisualSubgraph();
					dvsg.visualgraph.fireSingleEvent(vge);
				}
			} else if (o instanceof UndoInfo) {
				UndoInfo u=(UndoInfo)o;
				if(view.undojournal!=null) {
					view.undojournal.addUndoInfo(u);
				}
			}
		}
	}
	
	/**
	 * Checks only the view's direct nodes; an empty view gives false.
	 */
	final static boolean hasAnyVisualSubgraph(VisualGraphView visualGraphView){
		Iterator it=visualGraphView.getVisualNodes();
		while(it.hasNext()){
			Object next=it.next();
			if(next instanceof VisualSubgraph) return true;
		}
		return false;
	}
	/**
	 * Sets drawing state 0 on every port of every node, first in each visited subgraph, then for
	 * the view's direct nodes.
	 */
	final static void resetAllPorts(VisualGraphView visualgraphview)
	{
		/*reset the drawing state of all ports, in nested subgraphs and in the view itself*/
		visualgraphview.visitSubgraphs(new VisualGraphVisitor(){
			public int getOrder()
			{
				return 1;
			}
			
			public void visit(VisualSubgraph visualsubgraph, VisualGraph visualgraph, VisualGraph parentVisualGraph, int depth)
			{
				Iterator it=visualsubgraph.getVisualNodes();
				while (it.hasNext())
				{
					VisualNode visualnode=(VisualNode)it.next();
					Iterator it1=visualnode.getVisualPorts().iterator();
					while (it1.hasNext())
					{
						VisualPort visualport=(VisualPort)it1.next();
						visualport.setDrawingState(0);
					}
				}
			}
		});
		
		Iterator it=visualgraphview.getVisualNodes();
		while (it.hasNext()) {
			VisualNode visualnode=(VisualNode)it.next();
			Iterator it1=visualnode.getVisualPorts().iterator();
			while (it1.hasNext())
			{
				VisualPort visualport=(VisualPort)it1.next();
				visualport.setDrawingState(0);
			}
		}
	}
	
	/**
	 * Collects each visited subgraph, the subgraphs directly inside it and the subgraphs directly
	 * in the view. The HashSet drops those reached more than once.
	 */
	final static HashSet computeAllVisualSubgraphs(VisualGraphView view)
	{
		final HashSet set=new HashSet();
		view.visitSubgraphs(new VisualGraphVisitor()
		{
			public int getOrder()
			{
				return 1;
			}
		
			public void visit(VisualSubgraph visualsubgraph,
											VisualGraph visualgraph1,
											VisualGraph visualgraph2,
											int i)
			{
				set.add(visualsubgraph);
				Iterator vgos=visualsubgraph.getVisualNodes();
				while (vgos.hasNext())
				{
					VisualNode next=(VisualNode)vgos.next();
					if(next instanceof VisualSubgraph) set.add(next);
				}
			}
		});
		Iterator vgos=view.getVisualNodes();
		while (vgos.hasNext())
		{
			Object next=vgos.next();
			if(next instanceof VisualSubgraph) set.add(next);
		}
		return set;
	}
	
	/**
	 * Clears the detached flag on every edge returned for the view and for each visited subgraph;
	 * each edge must be a DefaultVisualEdge.
	 */
	final static void resetAllVisualEdges(VisualGraphView view)
	{
		Iterator visualedges=view.getAllVisualEdges();
		while (visualedges.hasNext())
		{
			DefaultVisualEdge visualedge=(DefaultVisualEdge)visualedges.next();
			visualedge.setDetached(false);
		}

		view.visitSubgraphs(new VisualGraphVisitor()
		{
			
			public int getOrder()
			{
				return 0;
			}
			
			public void visit(VisualSubgraph visualsubgraph,
											VisualGraph visualgraph,
											VisualGraph visualgraph1,
											int i)
			{
				Iterator visualedges=visualsubgraph.getAllVisualEdges();
				while (visualedges.hasNext())
				{
					DefaultVisualEdge visualedge=(DefaultVisualEdge)visualedges.next();
					visualedge.setDetached(false);
				}
			}
		});
	}
	
	/**
	 * Fills the caller's map with edge-to-coordinates entries, view edges first, then each visited
	 * subgraph's edges. An edge reported twice keeps the last coordinates read.
	 */
	final static void recordEdgePositions(VisualGraphView visualgraphview, HashMap vgeCoords)
	{
		Iterator visualedges=visualgraphview.getAllVisualEdges();
		while (visualedges.hasNext())
		{
			DefaultVisualEdge visualedge=(DefaultVisualEdge)visualedges.next();
			vgeCoords.put(visualedge, visualedge.getCoordinates());
		}

		visualgraphview.visitSubgraphs(new VisualGraphVisitor()
		{
			
			public int getOrder()
			{
				return 0;
			}
			
			public void visit(VisualSubgraph visualsubgraph,
											VisualGraph visualgraph,
											VisualGraph visualgraph1,
											int i)
			{
				Iterator visualedges=visualsubgraph.getAllVisualEdges();
				while (visualedges.hasNext())
				{
					DefaultVisualEdge visualedge=(DefaultVisualEdge)visualedges.next();
					vgeCoords.put(visualedge, visualedge.getCoordinates());
				}
			}
		});
	}
	
	/**
	 * Stores a new VisualEdgeConnectionInfo for every edge of the view and of each visited
	 * subgraph, taken when this method runs, into the caller's map.
	 */
	final static void recordVisualEdgeConnections(VisualGraphView visualgraphview, HashMap vgeConnectInfo)
	{
		Iterator visualedges=visualgraphview.getAllVisualEdges();
		while (visualedges.hasNext())
		{
			DefaultVisualEdge visualedge=(DefaultVisualEdge)visualedges.next();
			vgeConnectInfo.put(visualedge, new VisualEdgeConnectionInfo(visualedge));
		}

		visualgraphview.visitSubgraphs(new VisualGraphVisitor()
		{
			
			public int getOrder()
			{
				return 0;
			}
			
			public void visit(VisualSubgraph visualsubgraph,
											VisualGraph visualgraph,
											VisualGraph visualgraph1,
											int i)
			{
				Iterator visualedges=visualsubgraph.getAllVisualEdges();
				while (visualedges.hasNext())
				{
					DefaultVisualEdge visualedge=(DefaultVisualEdge)visualedges.next();
					vgeConnectInfo.put(visualedge, new VisualEdgeConnectionInfo(visualedge));
				}
			}
		});
	}

	/**
	 * Records only subgraphs whose group uses a MutableCoordinateSystem, storing a new instance
	 * built from the current one; subgraphs with other coordinate systems get no entry.
	 */
	final static void recordVisualSubgraphCoordinateSystems(VisualGraphView visualgraphview, HashMap vsgCS)
	{
		visualgraphview.visitSubgraphs(new VisualGraphVisitor()
		{
			public int getOrder()
			{
				return 0;
			}

			public void visit(VisualSubgraph visualsubgraph,
			                  VisualGraph visualgraph,
			                  VisualGraph visualgraph1,
			                  int i)
			{
				CompositeGroup compositeGroup=visualsubgraph.getCompositeGroup();
				if (compositeGroup.getCoordinateSystem() instanceof MutableCoordinateSystem)
				{
					vsgCS.put(visualsubgraph,
										new MutableCoordinateSystem((MutableCoordinateSystem)compositeGroup.getCoordinateSystem()));
				}
			}
		});
	}

	/**
	 * Stores, for every visited subgraph, the Boundary object its group returns at this moment.
	 */
	final static void recordVisualSubgraphBBoxes(VisualGraphView visualgraphview, HashMap vsgBBoxes)
	{
		visualgraphview.visitSubgraphs(new VisualGraphVisitor()
		{
			public int getOrder()
			{
				return 0;
			}
			
			public void visit(VisualSubgraph visualsubgraph, VisualGraph visualgraph, VisualGraph visualgraph1, int i)
			{
				CompositeGroup compositeGroup=visualsubgraph.getCompositeGroup();
				Boundary bbox=compositeGroup.getBoundingBox();
				vsgBBoxes.put(visualsubgraph, bbox);
			}
		});
	}

	/**
	 * True only if every key is a node that either has no incoming and no outgoing edges counted
	 * recursively, or is listed in firstmovesubgraph. Any edge key makes it false, other key types
	 * are ignored, and an empty map gives true. Example: a node with incount 1 that is not in the
	 * list gives false.
	 */
	final static boolean edgeSplitApplicable(VisualGraphView visualgraphview, List firstmovesubgraph, Map visualgraphobjects)
	{
		boolean found=true;
		Iterator it=visualgraphobjects.keySet().iterator();
		while (it.hasNext())
		{
			Object o;
			if ((o=it.next()) instanceof VisualNode)
			{
				VisualNode visualnode=(VisualNode)o;
				int incount=VisualOperations.computeIncountRecursively(visualgraphview, visualnode);
				int outcount=VisualOperations.computeOutcountRecursively(visualgraphview, visualnode);
				if (!((incount==0 && outcount==0) || (firstmovesubgraph!=null && firstmovesubgraph.contains(visualnode))))
				{
					found=false;
					break;
				}
			}
			else if (o instanceof VisualEdge)
			{
				found=false;
				break;
			}
		}
		return found;
	}

	/**
	 * Sorts in place by the centre x of each port's deepest node. With portIn false, compare(a,b)
	 * is centre(b) minus centre(a), so larger x comes first: centres 10 and 40 give 30, placing
	 * the 40 port first. portIn true reverses this to ascending x, and equal centres keep their
	 * order.
	 */
	final static void xSortVisualPorts(ArrayList portsToSort, final boolean portIn)
	{
		Collections.sort(portsToSort, new Comparator()
		{
			public int compare(Object obj0, Object obj1)
			{
				VisualPort vp0=(VisualPort)obj0;
				VisualPort vp1=(VisualPort)obj1;

				VisualNode vn0=vp0.getDeepestVisualNode();VisualNode vn1=vp1.getDeepestVisualNode();
				
				Boundary bbox0=vn0.getBoundingBox();
				Boundary bbox1=vn1.getBoundingBox();

				int sign=((portIn) ? -1 : 1);
				return sign*(bbox1.getCenterX()-bbox0.getCenterX());
			}
		});;
	}
	
	/**
	 * Same as xSortVisualPorts but on the centre y: portIn false sorts by descending y, portIn
	 * true by ascending y.
	 */
	final static void ySortVisualPorts(ArrayList _portsToSort, final boolean _portIn)
	{
		Collections.sort(_portsToSort, new Comparator()
		{
			public int compare(Object obj0, Object obj1)
			{
				VisualPort vp0=(VisualPort)obj0;
				VisualPort vp1=(VisualPort)obj1;

				VisualNode vn0=vp0.getDeepestVisualNode();VisualNode vn1=vp1.getDeepestVisualNode();
				
				Boundary bbox0=vn0.getBoundingBox();
				Boundary bbox1=vn1.getBoundingBox();

				int sign=((_portIn) ? -1 : 1);
				return sign*(bbox1.getCenterY()-bbox0.getCenterY());
			}
		});;
	}
	
	
	/**
	 * Stops at the first port whose denotation is an output port; a node without ports gives
	 * false.
	 */
	final static boolean hasOutputPorts(VisualNode visualnode)
	{
		boolean result=false;
		Iterator it=visualnode.getVisualPorts().iterator();
		while (it.hasNext())
		{
			VisualPort visualport=(VisualPort)it.next();
			if (visualport.getPort().getDenotation().isOutputPort())
			{
				result=true;
				break;
			}
		}
		return result;
	}

	/**
	 * Stops at the first port whose denotation is an input port; a node without ports gives false.
	 */
	final static boolean hasInputPorts(VisualNode visualnode)
	{
		boolean result=false;
		Iterator it=visualnode.getVisualPorts().iterator();
		while (it.hasNext())
		{
			VisualPort visualport=(VisualPort)it.next();
			if (visualport.getPort().getDenotation().isInputPort())
			{
				result=true;
				break;
			}
		}
		return result;
	}
	
}
