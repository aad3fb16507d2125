/*
 * Saves which visual objects are selected in the view and in each of its subgraphs, and restores
 * that selection later. The map holds one list of selected objects for each container. apply walks
 * the same containers as the constructor. For each container it clears every object's selection
 * flag and then selects the recorded objects.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualSubgraph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class VisualGraphSelectionMemento implements Serializable
{
	final HashMap map=new HashMap();
	VisualGraphSelectionMemento(VisualGraphView view)
	{
		saveSelection(view);
		view.visitSubgraphs(new VisualGraphVisitor() 
		{
			private final VisualGraphSelectionMemento owner=VisualGraphSelectionMemento.this;
			
			public void visit(VisualSubgraph subgraph,VisualGraph graph,VisualGraph parent,int level) 
			{
				owner.saveSelection(subgraph);
			}

			public int getOrder() {
				return 0;
			}
		});
		
	}
	private final void saveSelection(VisualGraphObjectContainer vgoc)
	{
		ArrayList objects=new ArrayList();
		Iterator it=vgoc.getVisualGraphObjects();
		while ( it.hasNext() )
		{
			VisualGraphObject vgo=(VisualGraphObject)it.next();
			if ( vgo.getBaseComposite().isSelected() )
				objects.add(vgo);
		}
		map.put(vgoc,objects);
	}
	private final void restoreSelection(VisualGraphObjectContainer vgoc)
	{
		ArrayList objects=(ArrayList)map.get(vgoc);
		// A container that was not recorded, such as a subgraph created after the snapshot,
		// returns here with its selection left unchanged.
		if ( objects==null )
			return;
		
		Iterator it=vgoc.getVisualGraphObjects();
		while ( it.hasNext() )
		{
			VisualGraphObject vgo=(VisualGraphObject)it.next();
			// Every flag is cleared first, so objects selected after the snapshot end up
			// deselected.
			vgo.getBaseComposite().setSelected(false);
		}
		
		it=objects.iterator();
		while ( it.hasNext() )
		{
			VisualGraphObject vgo=(VisualGraphObject)it.next();
			vgo.getBaseComposite().setSelected(true);
		}		
	}	
	public final void apply(VisualGraphView view)
	{
		restoreSelection(view);		
		view.visitSubgraphs(new VisualGraphVisitor() 
		{
			private final VisualGraphSelectionMemento owner=VisualGraphSelectionMemento.this;
			
			public void visit(VisualSubgraph subgraph,VisualGraph graph,VisualGraph parent,int level) 
			{
				owner.restoreSelection(subgraph);
			}
	
			public int getOrder() {
				return 0;
			}
		});		
	}
}
