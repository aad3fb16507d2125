/*
 * Takes a snapshot of a view's structure so that two snapshots can be compared later. For the view
 * and for each subgraph it visits, it stores one container record: the set of visual nodes, the
 * set of edges keyed by their source and target, and, for subgraphs, the fold state of the
 * composite group. It also keeps the view's paste orientation. isEqual matches the view by
 * identity and then the container key sets. It then compares each container record and finally the
 * paste orientation. The records hold references to live objects, so the comparison covers
 * membership and fold state, not positions.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class VisualGraphMemento 
{
	static final boolean MEMENTO_PRINT_DEBUG_MESSAGE = false;
	
	/**
	 * We store this to check for this in isEqual(VisualGraphMemento)
	 */
	private final VisualGraphView view;
	private final HashMap containerMementos;	
	private final int pasteOrientation;
	
	
	/**
	 * Two sets hold the same elements when their sizes match and nothing in s1 is left after
	 * removing s2. Example: {a,b} against {a,c} has equal sizes, but {b} remains, so the result is
	 * false.
	 */
	static final boolean isEqual(Set s1,Set s2)
	{
		if ( s1.size() != s2.size() )
			return false;
		// Copying s1 keeps the caller's set unchanged by removeAll.
		HashSet remains = new HashSet(s1);
		remains.removeAll(s2);
		if ( remains.size() != 0 )
			return false;
				
		return true;
	}
	public VisualGraphMemento(final VisualGraphView view)
	{
		this.view=view;
		containerMementos = new HashMap();		
		pasteOrientation=view.getPasteOrientation();
		// The view itself is recorded first, and then the visitor adds one record for each
		// subgraph.
		saveContainer(view);		
		view.visitSubgraphs(new VisualGraphVisitor() 
		{
			private final VisualGraphMemento owner=VisualGraphMemento.this;
			
			public void visit(VisualSubgraph subgraph,VisualGraph graph,VisualGraph parent,int level) 
			{
				owner.saveContainer(subgraph);
			}
	
			public int getOrder() 
			{
				return 0;
			}
		});
	}
	private final void saveContainer(VisualGraphObjectContainer vgoc)	
	{
		VGOCMemento vgocm = new VGOCMemento(vgoc);
		containerMementos.put(vgoc,vgocm);
	}
	/**
	 * Identifies an edge only by the identity of its visual source and target. Two edges joining
	 * the same pair of nodes therefore count as one set entry.
	 */
	private static class VisualEdgeKeyWrapper
	{
		private final VisualNode source,target;
		VisualEdgeKeyWrapper(VisualEdge edge)
		{
			source=edge.getVisualSource();
			target=edge.getVisualTarget();
		}
		public int hashCode()
		{
			// Null ends hash to fixed constants so that edges with a missing end can still be
			// stored. Equality uses ==, and identical ends always give identical hashes.
			return ((source==null) ? 1001 : source.hashCode())*37 +
				((target==null) ? 9009 : target.hashCode());
		}
		public boolean equals(Object a)
		{
			if ( !(a instanceof VisualEdgeKeyWrapper) )
				return false;
			VisualEdgeKeyWrapper other=(VisualEdgeKeyWrapper)a;
			if (other.source!=source||other.target!=target)
				return false;
			return true;
		}	
		public String toString()
		{
			StringBuffer buf=new StringBuffer();
			buf.append("VGOCMemento ");
			buf.append(this.hashCode());
			buf.append("  ");
			buf.append("src=");
			buf.append(Debug.hashcode(source));
			buf.append("  ");
			buf.append("trg=");
			buf.append(Debug.hashcode(target));
			return buf.toString();
		}		
	}
	private static class VGOCMemento
	{
		VGOCMemento(VisualGraphObjectContainer vgoc)
		{
			this.vgoc=vgoc;
			vnodes=new HashSet(vgoc.getVisualNodesCollection());
			// Only subgraphs carry a fold state. Other containers store -1, and isEqual ignores
			// the value for them.
			if( vgoc instanceof VisualSubgraph ) {
				this.foldstate = ((VisualSubgraph)vgoc).getCompositeGroup().getFoldState();
			} else {
				this.foldstate = -1;
			}
			
			vedges=new HashSet();
			Iterator it=vgoc.getVisualEdges();
			while ( it.hasNext() )
			{
				VisualEdge visualEdge=(VisualEdge)it.next();
				VisualEdgeKeyWrapper visualEdgeKey=new VisualEdgeKeyWrapper(visualEdge);
				vedges.add(visualEdgeKey);
			}
		}	
		final VisualGraphObjectContainer vgoc;
		final HashSet vnodes,vedges;
		final int foldstate;
		public boolean isEqual(VGOCMemento vgocMemento)
		{
			if( !VisualGraphMemento.isEqual(vnodes,vgocMemento.vnodes) ) {
				return false;
			}
			if( !VisualGraphMemento.isEqual(vedges,vgocMemento.vedges) ) {
				return false;
			}
			if( vgoc instanceof VisualSubgraph ) {
				if( vgocMemento.foldstate != foldstate ) {
					return false;
				}
			}
			return true;
		}
	}
	/**
	 * Comparison stops at the first difference: a different view, a different set of containers, a
	 * differing container record, and then the paste orientation.
	 */
	public boolean isEqual(VisualGraphMemento vgom)
	{
		if ( vgom.view != this.view )
			return false;
		if ( !isEqual(containerMementos.keySet(),vgom.containerMementos.keySet()) )
			return false;
		Iterator keys = this.containerMementos.keySet().iterator();
		while( keys.hasNext() ){
			VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer)keys.next();
			VGOCMemento thisVGOCMemento = (VGOCMemento)this.containerMementos.get(vgoc);
			VGOCMemento otherVGOCMemento = (VGOCMemento)vgom.containerMementos.get(vgoc);
			// The key sets already matched, so this guards against a container mapped to no
			// record.
			if( thisVGOCMemento==null || otherVGOCMemento==null ) {
				return false;
			}
			if( !thisVGOCMemento.isEqual(otherVGOCMemento) ) {
				return false;
			}			
		}
		if ( pasteOrientation!=vgom.pasteOrientation )
			return false;
		
		return true;
	}
}
