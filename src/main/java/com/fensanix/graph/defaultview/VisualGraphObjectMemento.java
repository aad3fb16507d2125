/*
 * Records the geometry of a view's visual objects and can write it back later. The flags form a
 * bitmask: 1 records edge coordinates, 2 records node bounding boxes, and 3 records both. The
 * constructor visits every subgraph and then the view itself. It stores values in maps keyed by
 * the objects. apply then pushes the stored values back onto those same objects, edges before
 * nodes.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.HashMap;
import java.util.Iterator;

class VisualGraphObjectMemento 
{
	public final static int RECORDFLAG_VISUALEDGE_COORDINATES = 1;
	public final static int RECORDFLAG_VISUALNODE_BOUNDARIES = 2;
	
	private final HashMap edgeCoordinates;
	private final HashMap nodeBoundaries;
	private final int flags;
	private final VisualGraphView view;

	public VisualGraphObjectMemento(final VisualGraphView view,final int flags)
	{
		this.view=view;
		this.edgeCoordinates = new HashMap();
		this.nodeBoundaries = new HashMap();
		this.flags=flags;
		view.visitSubgraphs(new VisualGraphVisitor() 
				{
				private final VisualGraphObjectMemento owner=VisualGraphObjectMemento.this;
				
					public void visit(VisualSubgraph subgraph,VisualGraph graph,VisualGraph parent,int level) 
					{
						owner.saveContainerState(subgraph);
					}
			
					public int getOrder() {
						return 1;
					}
				});
		// The view is saved last. Because the maps are keyed by object, any object reached from
		// several containers keeps the value read here.
		saveContainerState(view);
	}

	private final void saveContainerState(VisualGraphObjectContainer vc)
	{
		if ( (flags&RECORDFLAG_VISUALEDGE_COORDINATES)!=0)
		{
			Iterator it=vc.getAllVisualEdges();
			while ( it.hasNext() ) {
				VisualEdge ve=(VisualEdge)it.next();
				edgeCoordinates.put(ve,ve.getCoordinates());
			}
		}
		if ( (flags&RECORDFLAG_VISUALNODE_BOUNDARIES)!=0)
		{			
			Iterator it = vc.getVisualNodes();
			while ( it.hasNext() ) {
				VisualNode vn = (VisualNode)it.next();
				// The box value is stored as returned by the node. apply later reads its left,
				// right, top and bottom fields.
				nodeBoundaries.put(vn,vn.getBoundingBox());
			}
		}
	}
	
	public void apply() 
	{
		if ( (flags&RECORDFLAG_VISUALEDGE_COORDINATES)!=0) {
			Iterator it = edgeCoordinates.keySet().iterator();
			while ( it.hasNext() ) {
				VisualEdge ve = (VisualEdge)it.next();
				Coordinate[] coords = (Coordinate[])edgeCoordinates.get(ve);
				ve.setCoordinates(coords);
			}
		}
		if ( (flags&RECORDFLAG_VISUALNODE_BOUNDARIES)!=0) {	
			Iterator it = nodeBoundaries.keySet().iterator();
			while ( it.hasNext() ) {
				VisualNode vn = (VisualNode)it.next();
				Boundary b = (Boundary)nodeBoundaries.get(vn);
				// The box is restored through the node's composite, with the arguments in the
				// order left, right, top, bottom.
				vn.getComposite().setBoundingBox(b.left,b.right,b.top,b.bottom);
			}			
		}	
	}		
}
