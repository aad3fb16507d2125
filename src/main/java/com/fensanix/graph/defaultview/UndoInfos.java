/*
 * Undo records for a visual graph editor. Each nested class extends AbstractUndoInfo with its own
 * integer code and snapshots the state it needs, either in its constructor or in postChange. On
 * undo or redo it writes that state back through the view, graph, layout controller or composite
 * APIs. Every postChange asks the journal to drop the record when isMeaningful reports no change.
 * Start and Stop records bracket compound steps: they switch graph events off and on and fire
 * summary events, or save and restore the selection through the shared currentSelectionsOld stack.
 * The static helpers resolve ports by name, place subgraphs along the paste axis, and save and
 * restore edge layout attributes.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupOperations;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeCollectionVisitor;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.AssertException;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.layout.GraphLayoutService;
import com.fensanix.graph.layout.LayoutService;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.BaseInteractable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

final class UndoInfos
{
	/**
	 * Private constructor, so the class is never instantiated; it only groups the static helpers
	 * and the nested record classes.
	 */
	private UndoInfos()
	{}
	
	/**
	 * Switches off graph-model events and visual-graph events, passing -1 to both, on the visual
	 * graph that owns the container. A VisualGraph is used directly; any other container is cast
	 * to DefaultVisualSubgraph and reached through its visualgraph field, so a container of
	 * another class throws ClassCastException. When several containers of one graph are passed in
	 * turn, the same graph simply receives the calls again. The cascade and split records call
	 * this and enableEvents on the node container and on all three edge containers, so the steps
	 * between a Start and a Stop record replay with these events off.
	 */
	static final void disableEvents(VisualGraphObjectContainer vgoc)
	{
		if(vgoc instanceof VisualGraph)
		{
			VisualGraph vg = (VisualGraph)vgoc;
			vg.getGraph().disableGraphEvents(-1);
			vg.disableVisualGraphEvents(-1);
		}
		else
		{
			DefaultVisualSubgraph vsg = (DefaultVisualSubgraph)vgoc;
			vsg.visualgraph.getGraph().disableGraphEvents(-1);
			vsg.visualgraph.disableVisualGraphEvents(-1);
		}
	}
	
	/**
	 * Inverse of disableEvents: the same dispatch by container type, again passing -1 to the
	 * graph-event switch and to the visual-graph-event switch.
	 */
	static final void enableEvents(VisualGraphObjectContainer vgoc)
	{
		if(vgoc instanceof VisualGraph)
		{
			VisualGraph vg = (VisualGraph)vgoc;
			vg.getGraph().enableGraphEvents(-1);
			vg.enableVisualGraphEvents(-1);
		}
		else
		{
			DefaultVisualSubgraph vsg = (DefaultVisualSubgraph)vgoc;
			vsg.visualgraph.getGraph().enableGraphEvents(-1);
			vsg.visualgraph.enableVisualGraphEvents(-1);
		}
	}
		
	/**
	 * Linear search of vn's visual ports for the first one whose port denotation name equals that
	 * of vp_old. Returns null when no port matches or vn has no ports; a null vn throws
	 * NullPointerException. Records call it when a saved port is no longer attached to a visual
	 * node (its getVisualNode() is null), so that a live port with the same name can be found on
	 * the saved node instead.
	 */
	static final VisualPort resolveVisualPortByName(VisualNode vn, VisualPort vp_old)
	{
		Iterator vps = vn.getVisualPorts().iterator();
		while(vps.hasNext())
		{
			VisualPort vp = (VisualPort)vps.next();
			if (vp.getPort().getDenotation().getName().equals(vp_old.getPort().getDenotation().getName()))
				return vp;
		}
				
		return null;
	}
	
	/**
	 * Narrower form of resolveVisualPortByName: a port only matches when it also points to the
	 * leaf visual node dvn. Among same-named ports of one node, this picks the one that leads to
	 * the same nested node as before. The first match in iteration order wins, and null is
	 * returned when there is none.
	 */
	static final VisualPort resolveVisualPortByNameAndLeafVisualNode(VisualNode vn, VisualPort vp_old, VisualNode dvn)
	{
		Iterator vps = vn.getVisualPorts().iterator();
		while(vps.hasNext())
		{
			VisualPort vp = (VisualPort)vps.next();
			if (vp.pointsToVisualNode(dvn) && vp.getPort().getDenotation().getName().equals(vp_old.getPort().getDenotation().getName()))
				return vp;
		}
				
		return null;
	}
	
	/**
	 * Makes sure each end port of ve lists the edge. For the source port and then the target port,
	 * when present and not already registering ve, the concrete DefaultVisualPort or
	 * DefaultVisualPortWrapper registers it. The isRegistered test keeps a port from holding the
	 * same edge twice. A null end is skipped, and a port of any other class is left untouched.
	 */
	static final void registerVisualEdgeIfNeeded(VisualEdge ve)
	{
		VisualPort vp_source = ve.getVisualSourcePort();
		if (vp_source != null)
		{
			if (!vp_source.isRegistered(ve))
			{
				if (vp_source instanceof DefaultVisualPort)
					((DefaultVisualPort)vp_source).register(ve);
				else
				if (vp_source instanceof DefaultVisualPortWrapper)
					((DefaultVisualPortWrapper)vp_source).register(ve);
			}
		}
		
		VisualPort vp_target = ve.getVisualTargetPort();
		if (vp_target != null)
		{
			if (!vp_target.isRegistered(ve))
			{
				if (vp_target instanceof DefaultVisualPort)
					((DefaultVisualPort)vp_target).register(ve);
				else
				if (vp_target instanceof DefaultVisualPortWrapper)
					((DefaultVisualPortWrapper)vp_target).register(ve);
			}
		}
	}
	
	//paste orientation 1 sorts along y, 2 sorts along x
	static final void moveToIndex(VisualGraphView vgv, VisualSubgraph vsg, VisualNode vn, VisualSubgraph vn_subgraph, int index)
	{
		// Only paste orientations 1 and 2 define a sibling order; any other value returns at once
		// and leaves the subgraph where it is.
		if (vgv.getPasteOrientation() != 1
				&&
			vgv.getPasteOrientation() != 2)
			return;
				
		// Builds the sibling list: every child subgraph of vsg except vn_subgraph, the one being
		// placed. The loop runs from the end, so removing by index never shifts entries that still
		// have to be checked.
		ArrayList neighbours = new ArrayList(vsg.getVisualNodesCollection());
		for(int i = neighbours.size()-1; i >= 0; i--)
		{
			VisualNode vnx = (VisualNode)neighbours.get(i);
			
			if (!(vnx instanceof VisualSubgraph))
				neighbours.remove(i);
			
			if (vnx == vn_subgraph)
				neighbours.remove(i);
		}
		
		// The siblings are sorted along the paste axis, and the shifts below measure against
		// positions in this sorted order.
		if (vgv.getPasteOrientation() == 1)
			VisualOperations.ySortedVGOs(neighbours);
		else
		if (vgv.getPasteOrientation() == 2)
			VisualOperations.xSortedVGOs(neighbours);
		
		// An index of -1 means no position was recorded, so nothing moves. Index 0 puts
		// vn_subgraph in front of the first sibling: both edges move by the center distance minus
		// one, so its center ends one pixel before the sibling's. Example with orientation 1:
		// sibling center y is 100 and own center y is 50, so dy is 50 and top and bottom each move
		// down by 49. With no siblings there is nothing to align to, and the box stays.
		if (index != -1)
		{
			if (index == 0)
			{
				if (neighbours.size() > 0)
				{
					Boundary bbox = vn_subgraph.getBoundingBox();
					int left = bbox.left;
					int right = bbox.right;
					int top = bbox.top;
					int bottom = bbox.bottom;
					
					VisualSubgraph vnx = (VisualSubgraph)neighbours.get(0);
					Boundary vnx_bbox = vnx.getBoundingBox();
					
					if (vgv.getPasteOrientation() == 1)
					{
						int dy = vnx_bbox.getCenterY() - bbox.getCenterY();
						vn_subgraph.layout(left, top + dy - 1, right, bottom + dy - 1);
					}
					else
					if (vgv.getPasteOrientation() == 2)
					{
						int dx = vnx_bbox.getCenterX() - bbox.getCenterX();
						vn_subgraph.layout(left + dx - 1, top, right + dx - 1, bottom);
					}
				}
			}
			else
			{
				// An index n greater than 0 puts vn_subgraph just behind sibling n-1 in sorted
				// order, one pixel past that sibling's center. Example with orientation 2: sibling
				// center x is 300 and own center x is 120, so dx is 180 and both horizontal edges
				// move right by 181. The index must not exceed the number of siblings, or get
				// throws IndexOutOfBoundsException.
				if (neighbours.size() > 0)
				{
					Boundary bbox = vn_subgraph.getBoundingBox();
					int left = bbox.left;
					int right = bbox.right;
					int top = bbox.top;
					int bottom = bbox.bottom;
					
					VisualSubgraph vnx = (VisualSubgraph)neighbours.get(index-1);
					Boundary vnx_bbox = vnx.getBoundingBox();
					
					if (vgv.getPasteOrientation() == 1)
					{
						int dy = vnx_bbox.getCenterY() - bbox.getCenterY();
						vn_subgraph.layout(left, top + dy + 1, right, bottom + dy + 1);
					}
					else
					if (vgv.getPasteOrientation() == 2)
					{
						int dx = vnx_bbox.getCenterX() - bbox.getCenterX();
						vn_subgraph.layout(left + dx + 1, top, right + dx + 1, bottom);
					}
				}
			}
		}
	}
	
	/**
	 * Returns vn's position among vsg's child subgraphs after sorting them along the paste axis:
	 * along x for orientation 2 and along y for every other value, including values that
	 * moveToIndex ignores. Example: siblings at y 10 and y 50 with vn at y 30 sort to [10, vn,
	 * 50], giving 1. The result is -1 when vn is not a VisualSubgraph, because the counting loops
	 * only look at subgraphs.
	 */
	static final int computeIndexSimple(VisualGraphView vgv, VisualSubgraph vsg, VisualNode vn)
	{
		ArrayList neighbours = new ArrayList(vsg.getVisualNodesCollection());
		for(int i = neighbours.size()-1; i >= 0; i--)
		{
			VisualNode vnx = (VisualNode)neighbours.get(i);
			
			if (!(vnx instanceof VisualSubgraph))
				neighbours.remove(i);
		}
		
		// vn is added when missing, so the index also tells where vn would fall even when it is
		// not currently a child of vsg. The contains test keeps it from appearing twice, so each
		// loop finds exactly one position for it.
		if (!neighbours.contains(vn))
			neighbours.add(vn);
		
		int index = -1;
		
		switch(vgv.getPasteOrientation())
		{
			default:
				VisualOperations.ySortedVGOs(neighbours);
				for(int i = neighbours.size()-1; i >= 0; i--)
				{
					VisualNode vnx = (VisualNode)neighbours.get(i);
					if (vnx instanceof VisualSubgraph)
					{
						if (vnx == vn)
							index = i;
					}
				}
			break;
			
			case 2:
				VisualOperations.xSortedVGOs(neighbours);
				for(int i = neighbours.size()-1; i >= 0; i--)
				{
					VisualNode vnx = (VisualNode)neighbours.get(i);
					if (vnx instanceof VisualSubgraph)
					{
						if (vnx == vn)
							index = i;
					}
				}
			break;
		}
		
		return index;
	}
	
	/**
	 * Works like computeIndexSimple, but searches for the visual subgraph that encloses node's own
	 * internal visual graph, and adds nothing to the list. node must be a DefaultVisualNode or the
	 * cast throws. When node has no internal visual graph, the search target stays null and the
	 * result is -1. When that graph is not inside a subgraph, the graph object itself becomes the
	 * search target.
	 */
	static final int computeIndex(VisualGraphView vgv, VisualSubgraph vsg, VisualNode node)
	{
		Object vn = null;
		if (((DefaultVisualNode)node).getVisualGraphInternal() != null)
		{
			vn = ((DefaultVisualNode)node).getVisualGraphInternal();
			if (((DefaultVisualGraph)vn).isInVisualSubgraph != null)
				vn = ((DefaultVisualGraph)vn).isInVisualSubgraph;
		}
	
		ArrayList neighbours = new ArrayList(vsg.getVisualNodesCollection());
		for(int i = neighbours.size()-1; i >= 0; i--)
		{
			VisualNode vnx = (VisualNode)neighbours.get(i);
			if (!(vnx instanceof VisualSubgraph))
				neighbours.remove(i);
		}
				
		int index = -1;
		
		// Orientation 2 sorts along x; every other value falls to default and sorts along y,
		// matching computeIndexSimple.
		switch(vgv.getPasteOrientation())
		{
			default:
				VisualOperations.ySortedVGOs(neighbours);
				for(int i = neighbours.size()-1; i >= 0; i--)
				{
					VisualNode vnx = (VisualNode)neighbours.get(i);
					if (vnx instanceof VisualSubgraph)
					{
						if (vn != null && vnx == vn)
							index = i;
					}
				}
			break;
			
			case 2:
				VisualOperations.xSortedVGOs(neighbours);
				for(int i = neighbours.size()-1; i >= 0; i--)
				{
					VisualNode vnx = (VisualNode)neighbours.get(i);
					if (vnx instanceof VisualSubgraph)
					{
						if (vn != null && vnx == vn)
							index = i;
					}
				}
			break;
		}
		
		return index;
	}
	
	/**
	 * Total visual edge count: the view's own edges plus the edges of every subgraph that
	 * visitSubgraphs reaches.
	 */
	static final int countVisualEdgesRecursive(VisualGraphView vgv)
	{
		// Mutable holder for the running sum. The anonymous visitor below cannot assign to a local
		// variable of this method, so it adds into this object's field instead.
		class WrapI
		{
			int count;
		}
		
		final WrapI wrapper = new WrapI();
		
		wrapper.count += vgv.getVisualEdgeCount();
		vgv.visitSubgraphs(new VisualGraphVisitor()
		{
			public int getOrder() { return 1; }
			
			public void visit(VisualSubgraph vsg, VisualGraph parentGraph, VisualGraph childGraph, int nestingLevel)
			{
				wrapper.count += vsg.getVisualEdgeCount();
			}
		});
		return wrapper.count;
	}
	
	/**
	 * Refreshes edge geometry across the hierarchy: the view first updates its own edges, then the
	 * visitor calls updatePosition on each edge of every visited subgraph. StopActionUndoInfo.redo
	 * runs this after restoring the selection.
	 */
	private static final void updateEdgePositions(VisualGraphView vgv)
	{
		vgv.updateEdges();
		vgv.visitSubgraphs(new VisualGraphVisitor()
		{
			public int getOrder() { return 0; }
			
			public void visit(VisualSubgraph vsg, VisualGraph parentGraph, VisualGraph childGraph, int nestingLevel)
			{
				Iterator ve_iterator = vsg.getVisualEdges();
				while(ve_iterator.hasNext())
				{
					VisualEdge ve = (VisualEdge)ve_iterator.next();
					ve.updatePosition();
				}
			}
		});
	}
	
	/**
	 * Uses Assert.check to verify that each edge end having both a node and a port uses a port
	 * that belongs to that node; an end missing either one is not checked. The port-change record
	 * and the edge add and remove records call this around their undo.
	 */
	private static final void assertPortsMatchNodes(VisualEdge ve)
	{
		VisualNode vnSrc = ve.getVisualSource();
		VisualPort vpSrc = ve.getVisualSourcePort();
		if(vnSrc != null && vpSrc != null)
			Assert.check(vnSrc == vpSrc.getVisualNode());

		VisualNode vnTarget = ve.getVisualTarget();
		VisualPort vpTarget = ve.getVisualTargetPort();
		if(vnTarget != null && vpTarget != null)
			Assert.check(vnTarget == vpTarget.getVisualNode());
	}
	
	/**
	 * Shared stack of saved selection-event states, one entry per open bracket. The Start and Stop
	 * action and drop records push the map returned by recursiveEventDisable_SelectionChange when
	 * they enter a bracket, and pop the newest entry to re-enable events when they leave it.
	 * Because the field is static, the brackets of every view and journal push and pop on this one
	 * list, in last-in-first-out order.
	 */
	static LinkedList currentSelectionsOld = new LinkedList();
	/**
	 * Set to the newest StartGenericTagUndoInfo each time one is constructed.
	 */
	static StartGenericTagUndoInfo laststart;

	/**
	 * Stores the edge's layout attribute set under the edge, but only when a layout controller
	 * exists. With a null controller the map stays empty, so restoreLayoutAttributes and the
	 * descriptions have nothing for that edge.
	 */
	private static final void saveLayoutAttributes(LayoutController layoutController, VisualEdge ve, HashMap edge2layoutInfo)
	{
		if(layoutController != null)
		{
			AttributeSet layoutAttributes = ve.getLayoutAttributeSet();
			edge2layoutInfo.put(ve, layoutAttributes);
		}
	}

	/**
	 * Writes the saved layout attributes back onto each edge, but only when the controller's
	 * layout service is a GraphLayoutService. Each set runs with the edge's attributable events
	 * off, and finally turns them back on only if they were on before, so a failing set does not
	 * change the edge's event state. internalLoadEdgePoints then reloads that edge's points into
	 * the service. The map is a HashMap, so edges come back in no fixed order.
	 */
	private static final void restoreLayoutAttributes(LayoutController layoutController, HashMap edge2layoutInfo)
	{
		if(layoutController != null)
		{
			LayoutService layoutService = layoutController.getLayoutService();
			if(layoutService instanceof GraphLayoutService)
			{
				//update layout attributes
				boolean attributeEventsEnabled;
				for(Iterator itEdges = edge2layoutInfo.keySet().iterator(); itEdges.hasNext();)
				{
					VisualEdge ve = (VisualEdge)itEdges.next();
					attributeEventsEnabled = ve.areAttributableEventsEnabled();
					ve.disableAttributableEvents();
					try
					{
						AttributeSet layoutAttributes = (AttributeSet)edge2layoutInfo.get(ve);
						ve.setLayoutAttributes(layoutAttributes);
					}
					finally
					{
						if(attributeEventsEnabled)
						{
							ve.enableAttributableEvents();
						}
					}
					
					//reload the edge points into the layout service
					((GraphLayoutService)layoutService).internalLoadEdgePoints(ve);
				}
			}
		}
	}
	
	/**
	 * Short debug tag made of a kind prefix plus Debug.hashcode. Subgraph composites are tested
	 * first, so a composite that is both a subgraph and a node composite gets VSG_C. A null
	 * argument or any other type falls through to the ???= prefix. CompositeOrderChangeUndoInfo
	 * uses this for composites and for their possibly null neighbours.
	 */
	protected static final String getVGOCompositeHashcode(BaseComposite bc)
	{
		if (bc instanceof VisualSubgraphComposite)
		{
			return "VSG_C=" + Debug.hashcode(bc);
		}
		else
		if (bc instanceof VisualNodeComposite)
		{
			return "VN_C=" + Debug.hashcode(bc);
			
		}
		else
		if (bc instanceof VisualEdgeComposite)
		{
			return "VE_C=" + Debug.hashcode(bc);
			
		}
		else
		{
			return "???=" + Debug.hashcode(bc);
		}
	}
	
	/**
	 * Renders an attribute tree as text for the layout records' descriptions, one line per
	 * attribute. Each line starts with the journal indent two levels deeper than the current
	 * level, then 16 spaces per nesting level, then the attribute's toString. Collections print
	 * nothing of their own. The buffer field is replaced on every build, so one instance must not
	 * build two trees at the same time.
	 */
	private static class AttributeToStringVisitor
		implements AttributeCollectionVisitor
	{
		/**
		 * buffer accumulating the string description
		 */
		private StringBuffer buffer;
		
		/**
		 * flag telling the visitor whether it is about to visit the first attribute
		 */
		private boolean firstAttribute;
		
		AttributeToStringVisitor()
		{}
		
		/**
		 * Builds a string buffer describing an AttributeCollection's subtree
		 * rooted at a collection root.
		 * <p>
		 * @param root the root of the AttributeCollection's subtree
		 * @return a StringBuffer describing the content of the attribute collection's subtree
		 */
		StringBuffer buildStringBuffer(AttributeCollection root)
		{
			// A fresh buffer is made on every call, so a buffer returned earlier is never appended
			// to again. The capacity of 512 only avoids early growth.
			buffer = new StringBuffer(512);
	
			try
			{
				// visit drives beginVisit, enterAttribute and the other callbacks of this visitor
				// in tree order.
				root.visit(this);
			}
			catch(VisitException ve)
			{
				//this is not expected to happen
				throw new AssertException("tostringvisitor is not expected to throw any exception at all. exception was: "+ve);
			}
	
			return buffer;
		}
	
		public void beginVisit()
		{
			//the first visited attribute gets no leading line break
			firstAttribute = true;
		}
		
		public void endVisit()
		{}
		
		public void enterAttribute(Attribute attribute, int k, String completePath)
		{
			String desc = attribute.toString();
			
			// Turns nesting depth into spaces: an attribute at depth 2 gets 32 spaces after the
			// journal indent.
			int indent = k * 16;

			if(firstAttribute)
			{
				firstAttribute = false;
			}
			else
			{
				//terminate the last line
				buffer.append('\n');
			}
			
			//print the depth level indent
			buffer.append(UndoJournal.makeIndent(UndoJournal.indentLevel + 2));
			// Reserves room for the spaces, the description and the next line break in one step;
			// this does not change the text.
			buffer.ensureCapacity(buffer.length() + indent + desc.length() + 1);
			for(int i = 0; i < indent; ++i)
				buffer.append(' ');
			
			buffer.append(desc);
		}
		
		public void leaveAttribute(Attribute attribute, int k, String completePath)
		{
		}
		
		public void enterAttributeCollection(AttributeCollection ac, int k, String completePath)
		{}
		
		public void leaveAttributeCollection(AttributeCollection ac, int k, String completePath)
		{}
		
		
		/**
		 * Every attribute is accepted, so the whole tree is printed.
		 */
		public boolean acceptFilter(Attribute attribute, int nestingLevel, String completePath)
		{
			return true;
		}
	}
	
	
	
	//-CustomUndoInfo---------------------------------------------------------
	//
    static final class CustomUndoInfo extends AbstractUndoInfo
    {
    	//-Members-------------------------------------------------------------
    	//
    	private final CustomUndoRedo customUndoRedo;
    	
        /**
         * Wraps an application-supplied CustomUndoRedo. Undo and redo run the base bookkeeping
         * first and then delegate to it, and the description appends its toString. The object is
         * stored as given, so a null one makes undo, redo and getDescription throw
         * NullPointerException.
         */
        public CustomUndoInfo(
    		UndoJournal uj,
    		CustomUndoRedo customUndoRedo)
        {
        	super(uj, 121);
        	
        	this.customUndoRedo = customUndoRedo;
        }        
        
        public boolean isMeaningful()
        {
           	return true;
        }

        /**
         * Every record in this file follows this pattern: after the base postChange, the journal
         * is asked to drop the record when isMeaningful reports that nothing changed. Here
         * isMeaningful is always true, so this record is never dropped this way.
         */
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Base bookkeeping runs before the custom code, and redo below uses the same order.
         */
        public void undo() throws UndoImpossibleException
        {
           	super.undo();
           	
           	customUndoRedo.undo();
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
        	customUndoRedo.redo();
        }
        
        public String getDescription()
        {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(super.getDescription());
        	
        	buffer.append(" custom info: ");
        	buffer.append(customUndoRedo.toString());
        	
        	return buffer.toString();
        }
    }
    
    
    
	//-LCEdgeContextChangeUndoInfo--------------------------------------------------------
	//
    static final class LCEdgeContextChangeUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------
    	//
    	final VisualGraphView vgv;
    	final LayoutController lc;
    	
    	final String oldLayoutContext;
    	final String newLayoutContext;

    	final Map oldEdgeLayoutAttributes; //<edge, attributeset>
    	final Map oldEdgeLayoutContext; //<node, old layout context>
    	
    	final boolean viewContext;
    	
        /**
         * Keeps the controller-wide edge layout context strings from before and after the change.
         * It also keeps the maps the controller returns for the previous per-edge layout
         * attributes and the previous per-node edge contexts. The maps are stored by reference
         * here, not copied.
         */
        public LCEdgeContextChangeUndoInfo(
        		UndoJournal uj,
        		VisualGraphView vgv,
        		LayoutController lc,
        		String oldLayoutContext,
        		String newLayoutContext)
        {
        	super(uj, 112);
        	
        	this.vgv = vgv;
        	this.lc = lc;
        	
        	this.oldLayoutContext = oldLayoutContext;
        	this.newLayoutContext = newLayoutContext;
        	
        	this.oldEdgeLayoutAttributes = lc.getPreviousEdgeLayoutAttributeMap();
        	this.oldEdgeLayoutContext = lc.getPreviousEdgeLayoutContextMap();

        	// viewContext is false only when the layout domain is 1 and the view's selection
        	// hierarchy at level 1 is not empty. In that case redo writes the new context onto
        	// each node key of oldEdgeLayoutContext instead of onto the controller. Every other
        	// case, including any other domain value, is treated as a controller-wide change.
        	if (lc.getLayoutDomain() == 1)
			{
				if (vgv.getSelectionHierarchy(1).size() == 0)
					viewContext = true;
				else
					viewContext = false;
			}
			else
			{
				viewContext = true;
			}
        }        
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * The restore runs between the journalPreIgnore calls for layout, port and composite
         * changes and the matching journalPostIgnore calls. The post calls are made in reverse
         * order inside finally, so the pairs stay balanced even when restoring throws.
         */
        public void undo() throws UndoImpossibleException
        {
           	super.undo();
           	
			vgv.journalPreIgnoreLayoutChanges();
			vgv.journalPreIgnorePortChanges();
			vgv.journalPreIgnoreCompositeChanges();

			try
			{
           		// The controller-wide context is restored only for a view-wide change, but the
           		// per-node contexts are restored in both cases. Each node is set with its
           		// attributable events off, and they are switched back on in finally only if they
           		// were on before.
           		if (viewContext)
           		{
           			lc.setEdgeLayoutContext(oldLayoutContext);
           		}
           		
           		for(Iterator itKey = oldEdgeLayoutContext.keySet().iterator(); itKey.hasNext();)
           		{
           			VisualNode vn = (VisualNode)itKey.next();
           			String oldLocal_layoutContext = (String)oldEdgeLayoutContext.get(vn);
           			
	           		boolean eventsEnabled = vn.areAttributableEventsEnabled();
	           		vn.disableAttributableEvents();
	           		try
	           		{
		           		vn.setEdgeLayoutContext(oldLocal_layoutContext);
	           		}
	           		finally
	           		{
	           			if (eventsEnabled)
	           				vn.enableAttributableEvents();
	           		}
           		}
           		           		
           		//restore edge layout attributes
           		//
           		for(Iterator itKey = oldEdgeLayoutAttributes.keySet().iterator(); itKey.hasNext();)
           		{
           			VisualEdge ve = (VisualEdge)itKey.next();
           			
           			// Each edge gets its saved attribute set back independently, with the same
           			// event handling as the nodes above. The keys come out in whatever order the
           			// map yields them.
           			AttributeSet as = (AttributeSet)oldEdgeLayoutAttributes.get(ve);
           			
           			boolean attributeEventsEnabled = ve.areAttributableEventsEnabled();
   					ve.disableAttributableEvents();
   					try
   					{
   						ve.setLayoutAttributes(as);
   					}
   					finally
   					{
   						if(attributeEventsEnabled)
   						{
   							ve.enableAttributableEvents();
   						}
   					}
           		}
			}
			finally
			{
			vgv.journalPostIgnoreCompositeChanges();
			vgv.journalPostIgnorePortChanges();
			vgv.journalPostIgnoreLayoutChanges();
			}
        }
        
        /**
         * Redo reapplies only the new context string, either controller-wide or onto each node
         * key, inside the same journal-ignore bracket. The saved edge layout attributes are used
         * only by undo, and here the nodes' attributable events are not switched off.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
			vgv.journalPreIgnoreLayoutChanges();
			vgv.journalPreIgnorePortChanges();
			vgv.journalPreIgnoreCompositeChanges();

			try
			{
				if (viewContext)
        		{
        			lc.setEdgeLayoutContext(newLayoutContext);
        		}
        		else
        		{
           			Iterator itKey = oldEdgeLayoutContext.keySet().iterator();
        			while(itKey.hasNext())
        			{
        				VisualNode vn = (VisualNode)itKey.next();
        				vn.setEdgeLayoutContext(newLayoutContext);
        			}
        		}
			}
			finally
			{
			vgv.journalPostIgnoreCompositeChanges();
			vgv.journalPostIgnorePortChanges();
			vgv.journalPostIgnoreLayoutChanges();
			}
        }
    }
    
    
    
	//-LCNodeContextChangeUndoInfo--------------------------------------------------------
	//
    static final class LCNodeContextChangeUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------
    	//
    	final VisualGraphView vgv;
    	final LayoutController lc;
    	
    	final String oldLayoutContext;
    	final String newLayoutContext;

    	final Map oldNodeLayoutAttributes; //<node, attributeset>
    	final Map oldNodeLayoutContext; //<node, old layout context>
    	
    	final boolean viewContext;
    	
        /**
         * Node-context counterpart of LCEdgeContextChangeUndoInfo. It reads the controller's
         * previous node layout attributes and node contexts, and decides viewContext by the same
         * rule.
         */
        public LCNodeContextChangeUndoInfo(
        		UndoJournal uj,
        		VisualGraphView vgv,
        		LayoutController lc,
        		String oldLayoutContext,
        		String newLayoutContext)
        {
        	super(uj, 111);
        	
        	this.vgv = vgv;
        	this.lc = lc;
        	
        	this.oldLayoutContext = oldLayoutContext;
        	this.newLayoutContext = newLayoutContext;
        	
        	this.oldNodeLayoutAttributes = lc.getPreviousNodeLayoutAttributeMap();
        	this.oldNodeLayoutContext = lc.getPreviousNodeLayoutContextMap();

        	if (lc.getLayoutDomain() == 1)
			{
				if (vgv.getSelectionHierarchy(1).size() == 0)
					viewContext = true;
				else
					viewContext = false;
			}
			else
			{
				viewContext = true;
			}
        }        
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Same order as the edge variant's undo and the same journal-ignore bracket. The
         * difference is that the per-node contexts and node layout attributes are set without
         * switching off the nodes' attributable events.
         */
        public void undo() throws UndoImpossibleException
        {
           	super.undo();
           	
			vgv.journalPreIgnoreLayoutChanges();
			vgv.journalPreIgnorePortChanges();
			vgv.journalPreIgnoreCompositeChanges();

			try
			{
           		if (viewContext)
           		{
           			lc.setNodeLayoutContext(oldLayoutContext);
           		}
           		
           		for(Iterator itKey = oldNodeLayoutContext.keySet().iterator(); itKey.hasNext();)
           		{
           			VisualNode vn = (VisualNode)itKey.next();
           			String oldLocal_layoutContext = (String)oldNodeLayoutContext.get(vn);
           			
           			vn.setNodeLayoutContext(oldLocal_layoutContext);
           		}
           		
           		//restore node layout attributes
           		//
           		for(Iterator itKey = oldNodeLayoutAttributes.keySet().iterator(); itKey.hasNext();)
           		{
           			VisualNode vn = (VisualNode)itKey.next();
           			AttributeSet as = (AttributeSet)oldNodeLayoutAttributes.get(vn);
           			vn.setLayoutAttributes(as);
           		}
			}
			finally
			{
			vgv.journalPostIgnoreCompositeChanges();
			vgv.journalPostIgnorePortChanges();
			vgv.journalPostIgnoreLayoutChanges();
			}
        }
        
        /**
         * Redo sets the new node context either controller-wide or on every node key, as the edge
         * variant does.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
			vgv.journalPreIgnoreLayoutChanges();
			vgv.journalPreIgnorePortChanges();
			vgv.journalPreIgnoreCompositeChanges();

			try
			{
				if (viewContext)
        		{
        			lc.setNodeLayoutContext(newLayoutContext);
        		}
        		else
        		{
           			Iterator itKey = oldNodeLayoutContext.keySet().iterator();
        			while(itKey.hasNext())
        			{
        				VisualNode vn = (VisualNode)itKey.next();
        				vn.setNodeLayoutContext(newLayoutContext);
        			}
        		}
			}
			finally
			{
			vgv.journalPostIgnoreCompositeChanges();
			vgv.journalPostIgnorePortChanges();
			vgv.journalPostIgnoreLayoutChanges();
			}
        }
    }
    
    
    
	//-LayoutControllerAttributeChangeUndoInfo--------------------------------------------------------
	//
    static final class LayoutControllerAttributeChangeUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------
    	//
    	private final LayoutController controller;
    	
    	private final String attributeName;
    	private final Object oldValue;
    	private final Object newValue;

        /**
         * Records one controller attribute change as its colon-separated path plus the values
         * before and after. Undo and redo both go through applyValue, so only that single
         * attribute is written back.
         */
        public LayoutControllerAttributeChangeUndoInfo(
        		UndoJournal uj,
        		LayoutController controller,
        		String attributeName,
        		Object oldValue,
        		Object newValue)
        {
        	super(uj, 7);
        	this.controller = controller;
        	this.attributeName = attributeName;
        	this.oldValue = oldValue;
        	this.newValue = newValue;
        }        
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
           	super.undo();
           	
           	applyValue(oldValue);
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
        	applyValue(newValue);
        }
        
        /**
         * Builds a nested attribute set from the ':'-separated attribute name,
         * puts the given value at its leaf and applies the tree to the controller.
         */
        private final void applyValue(Object attributeValue) throws UndoImpossibleException
        {
			try
			{
				// Example: the name layout:spacing:x with value 5 yields a set holding layout,
				// which holds a set holding spacing, which holds x = 5. StringTokenizer skips
				// empty tokens, so layout::x is handled like layout:x, and a name without colons
				// becomes one top-level attribute.
				StringTokenizer tokenizer = new StringTokenizer(attributeName,":");
				AttributeFactory attributeFactory = AttributeFactory.newInstance();
				AttributeSet attributes = attributeFactory.newAttributeSet();
				AttributeSet current = attributes;
				while(tokenizer.hasMoreTokens())
				{
					String token = tokenizer.nextToken();
					if(tokenizer.hasMoreTokens())
					{
						//we're adding an intermediary attributeset to build up
						//the hierarchical structure required by the ':' notation
						AttributeSet as = attributeFactory.newAttributeSet();
						current.add(attributeFactory.newAttribute(token,as));
						current = as;
					}
					else
					{
						//we've reached a leaf position on the path
						current.add(attributeFactory.newAttribute(token,attributeValue));
					}
				}
				controller.setAttributesTree(attributes);
			}
			catch(IllegalAttributeException iae)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
			catch(IllegalNameException ine)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
			catch(IllegalValueException ive)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
			catch(ConstraintViolationException ive)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
        }
        
        
        /**
         * Adds nothing to the base description.
         */
        public String getDescription()
        {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(super.getDescription());
        	
        	return buffer.toString();
        }
    }
	
     
    
    //-StopLayoutUndoInfo---------------------------------------------------------------------
    //	
    static final class StopLayoutUndoInfo extends AbstractUndoInfo
    {
    	final StableHashMap composite2coordinates; //edge -> coordinates
    	final StableHashMap composite2boundary;    //node -> boundary
    	final HashMap cg2coordSystem; //folded subgraph -> double[4] coordsystem
    	final HashMap edge2layoutInfo; //edge -> layout attributes
    	
    	private final LayoutController layoutController;
    	
        /**
         * Snapshots the layout of the given objects when the record is built: the bounding box of
         * each visual node, the coordinate-system extent of each visual subgraph whose group has
         * fold state 2, and each edge's coordinates and, with a controller, its layout attributes.
         * Objects that are neither nodes nor edges are ignored. Only redo writes this snapshot
         * back; undo leaves the earlier state to the StartLayoutUndoInfo that opened the bracket.
         */
        public StopLayoutUndoInfo(
        		LayoutController layoutController,
        		UndoJournal uj,
        		Collection vgos)
        {
        	super(uj, 55);
        	
        	this.layoutController = layoutController;
        	
			//collect the coordinates of each edge and the boundary of each node
        	composite2coordinates = new StableHashMap(vgos.size());
        	//
        	//associate each edge with its layout info
        	edge2layoutInfo = new HashMap(vgos.size());
        	//
        	//associate each node with its bounding box
        	composite2boundary = new StableHashMap(vgos.size());
        	//
        	//associate for each folded composite group its coordinate system
        	cg2coordSystem = new HashMap(vgos.size());
			for(Iterator it = vgos.iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();
				if(vgo instanceof VisualNode)
				{
					VisualNode vnode = (VisualNode)vgo;
					Composite composite = vnode.getComposite();
					Boundary boundary = composite.getBoundingBox();
					composite2boundary.put(vgo,boundary);
					
					// The subgraph test sits inside the node branch, so a subgraph gets both its
					// box and, when its group has fold state 2, its extent.
					if (vgo instanceof VisualSubgraph)
					{
						VisualSubgraph vnode_vsg = (VisualSubgraph)vgo;
						CompositeGroup cg = vnode_vsg.getCompositeGroup();
						if (cg.getFoldState() == 2)
						{
							CoordinateSystem cs = cg.getCoordinateSystem();
							// The extent is stored as [minX, minY, maxX, maxY], read from axes 0
							// and 1. This is the order in which the 8-argument layout call and the
							// description read it back.
							double csa[] = new double[4];
							csa[0] = cs.getScaleMinimum(0);
							csa[1] = cs.getScaleMinimum(1);
							csa[2] = cs.getScaleMaximum(0);
							csa[3] = cs.getScaleMaximum(1);
							cg2coordSystem.put(vgo, csa);
						}
					}
				}
				else
				if(vgo instanceof VisualEdge)
				{
					VisualEdge vedge = (VisualEdge)vgo;
					CompositeLine composite = vedge.getComposite();
					Coordinate[] coordinates = composite.getCoordinates();
					composite2coordinates.put(vgo,coordinates);
					
					// Edge layout attributes are recorded only when a layout controller was given.
					saveLayoutAttributes(layoutController, vedge, edge2layoutInfo);
				}
			}
        }        
       
        public boolean isMeaningful()
        {
           	return true;
        }
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }
		
		/**
		 * Undo has nothing to restore here; the state from before the layout belongs to the
		 * matching StartLayoutUndoInfo.
		 */
		public void undo() throws UndoImpossibleException
		{
           	super.undo();
		}
		
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
			// Replays the snapshot onto the nodes. A composite group whose fold state is 2 at redo
			// time is laid out with its saved extent as well as its box. Every other node, grouped
			// or not, gets only its box.
			for(Iterator it = composite2boundary.keySet().iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();

				//for visualnodes, set the boundary
				if(vgo instanceof VisualNode)
				{
					VisualNode vnode = (VisualNode)vgo;
					Composite composite = vnode.getComposite();
					Boundary boundary = (Boundary)composite2boundary.get(vgo);
					
					if (composite instanceof CompositeGroup)
					{
						CompositeGroup cg = (CompositeGroup)composite;
						if (cg.getFoldState() == 2)
						{
							double csa[] = (double[])cg2coordSystem.get(vgo);
							cg.layout(
								boundary.left,
								boundary.top,
								boundary.right,
								boundary.bottom,
								csa[0], csa[1], csa[2], csa[3]);
						}
						else
						{
							composite.layout(
								boundary.left,
								boundary.top,
								boundary.right,
								boundary.bottom);
						}
					}
					else
					{
						composite.layout(
							boundary.left,
							boundary.top,
							boundary.right,
							boundary.bottom);
					}
				}
			}
			
			for(Iterator it = composite2coordinates.keySet().iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();

				if(vgo instanceof VisualEdge)
				{
					//for edges, set the coordinates after all nodes are laid out
					VisualEdge vedge = (VisualEdge)vgo;
					CompositeLine composite = vedge.getComposite();
					Coordinate[] coordinates = (Coordinate[])composite2coordinates.get(vgo);
					composite.setCoordinates(coordinates);
				}
			}
			
			// Layout attributes go back last, after all geometry is in place, and each one is
			// reloaded into the layout service.
			restoreLayoutAttributes(layoutController, edge2layoutInfo);
        }
		
		/**
		 * Debug text with one line per node: hash, node label, composite name, box and, for
		 * subgraphs with a saved extent, the extent and its ranges. Then comes one line per edge
		 * with its coordinates, then each edge's layout attributes. Example: minX 0 and maxX 200
		 * print rangeX=200.0. Casting the keys to VisualNode works because the constructor puts
		 * only nodes into composite2boundary.
		 */
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			
			for(Iterator it = composite2boundary.keySet().iterator(); it.hasNext(); )
			{
				VisualNode vn = (VisualNode)it.next();
				Boundary bbox = (Boundary)composite2boundary.get(vn);
				
				buffer.append("\n");
				buffer.append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
				buffer.append("[");
				buffer.append(Debug.hashcode(vn));
				buffer.append("]");
				buffer.append(" ");
				buffer.append(vn.getNode().getLabel());
				buffer.append("/");
				buffer.append(vn.getComposite().getName());
				buffer.append(" bbox=");
				buffer.append(bbox.toString());
				if (vn instanceof VisualSubgraph)
				{
					double csa[] = (double[])cg2coordSystem.get(vn);
					if (csa != null)
					{
						buffer.append(" cs=[");
						buffer.append("minX=");
						buffer.append(csa[0]);
						buffer.append(",");
						buffer.append("minY=");
						buffer.append(csa[1]);
						buffer.append(",");
						buffer.append("maxX=");
						buffer.append(csa[2]);
						buffer.append(",");
						buffer.append("maxY=");
						buffer.append(csa[3]);
						buffer.append(";");
						buffer.append(" ");
						buffer.append("rangeX=");
						buffer.append(csa[2] - csa[0]);
						buffer.append(",");
						buffer.append("rangeY=");
						buffer.append(csa[3] - csa[1]);
						buffer.append("]");
					}
				}
			}
			
			for(Iterator it = composite2coordinates.keySet().iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();
				Coordinate[] coordinates = (Coordinate[])composite2coordinates.get(vgo);
				buffer.append("\n");
				buffer.append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
				buffer.append("[");
				buffer.append(Debug.hashcode(vgo));
				buffer.append("]");
				buffer.append(" coords=");
				buffer.append(Arrays.asList(coordinates).toString());
			}
			
			//log layoutattributes for edges
			Iterator itVEdges = edge2layoutInfo.keySet().iterator();
			while(itVEdges.hasNext())
			{
				VisualEdge ve = (VisualEdge)itVEdges.next();
				AttributeSet as = (AttributeSet)edge2layoutInfo.get(ve);
				buffer.append("\n");
				buffer.append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
				buffer.append("[");
				buffer.append(Debug.hashcode(ve));
				buffer.append("]");
				buffer.append(" attributes=");
				// A missing or empty attribute set prints nil; otherwise the visitor's lines start
				// on a new line.
				if (as == null || as.size() <= 0)
					buffer.append("nil");
				else
				{
					AttributeToStringVisitor visitor = new AttributeToStringVisitor();
			    	StringBuffer buf = visitor.buildStringBuffer(as);
			    	buffer.append("\n");
			    	buffer.append(buf);
				}
			}
			
			return buffer.toString();
		}
    }
    
    
    
    //-StartLayoutUndoInfo---------------------------------------------------------------------
    //	
    static final class StartLayoutUndoInfo extends AbstractUndoInfo
    {
    	final StableHashMap composite2coordinates; //edge -> coordinates
    	final StableHashMap composite2boundary;    //node -> boundary
    	final HashMap cg2coordSystem; //folded subgraph -> double[4] coordsystem
    	final HashMap edge2layoutInfo;
    	
    	private final LayoutController layoutController;
    	
        /**
         * Same snapshot as StopLayoutUndoInfo, but taken before the layout runs. Here undo writes
         * it back and redo does nothing, because the later state belongs to the Stop record.
         */
        public StartLayoutUndoInfo(
        		LayoutController layoutController,
        		UndoJournal uj,
        		Collection vgos)
        {
        	super(uj, 54);
        	
        	this.layoutController = layoutController;
        	
			//collect the coordinates of each edge and the boundary of each node
        	composite2coordinates = new StableHashMap(vgos.size());
			composite2boundary = new StableHashMap(vgos.size());
			cg2coordSystem = new HashMap(vgos.size());
        	edge2layoutInfo = new HashMap(vgos.size());
			for(Iterator it = vgos.iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();
				if(vgo instanceof VisualNode)
				{
					VisualNode vnode = (VisualNode)vgo;
					Composite composite = vnode.getComposite();
					Boundary boundary = composite.getBoundingBox();
					composite2boundary.put(vgo,boundary);
					
					if (vgo instanceof VisualSubgraph)
					{
						VisualSubgraph vsg = (VisualSubgraph)vgo;
						CompositeGroup cg = vsg.getCompositeGroup();
						if (cg.getFoldState() == 2)
						{
							CoordinateSystem cs = cg.getCoordinateSystem();
							double csa[] = new double[4];
							csa[0] = cs.getScaleMinimum(0);
							csa[1] = cs.getScaleMinimum(1);
							csa[2] = cs.getScaleMaximum(0);
							csa[3] = cs.getScaleMaximum(1);
							cg2coordSystem.put(vgo, csa);
						}
					}
				}
				else
				if(vgo instanceof VisualEdge)
				{
					VisualEdge vedge = (VisualEdge)vgo;
					CompositeLine composite = vedge.getComposite();
					Coordinate[] coordinates = composite.getCoordinates();
					composite2coordinates.put(vgo,coordinates);
					
					saveLayoutAttributes(layoutController, vedge, edge2layoutInfo);
				}
			}
        }        
       
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }
		
		/**
		 * Restores the nodes first, using the saved extent for groups whose fold state is 2 at
		 * undo time. Edge coordinates follow, and edge layout attributes come last.
		 */
		public void undo() throws UndoImpossibleException
		{
           	super.undo();
           	
			for(Iterator it = composite2boundary.keySet().iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();

				//for visualnodes, set the boundary
				if(vgo instanceof VisualNode)
				{
					VisualNode vnode = (VisualNode)vgo;
					Composite composite = vnode.getComposite();
					Boundary boundary = (Boundary)composite2boundary.get(vgo);
					
					if (composite instanceof CompositeGroup)
					{
						CompositeGroup cg = (CompositeGroup)composite;
						if (cg.getFoldState() == 2)
						{
							double csa[] = (double[])cg2coordSystem.get(vgo);
							cg.layout(
								boundary.left,
								boundary.top,
								boundary.right,
								boundary.bottom,
								csa[0], csa[1], csa[2], csa[3]);
						}
						else
						{
							composite.layout(
								boundary.left,
								boundary.top,
								boundary.right,
								boundary.bottom);
						}
					}
					else
					{
						composite.layout(
							boundary.left,
							boundary.top,
							boundary.right,
							boundary.bottom);
					}
				}
			}
			
			for(Iterator it = composite2coordinates.keySet().iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();

				//for edges, set the coordinates after all nodes are laid out
				if(vgo instanceof VisualEdge)
				{
					VisualEdge vedge = (VisualEdge)vgo;
					CompositeLine composite = vedge.getComposite();
					Coordinate[] coordinates = (Coordinate[])composite2coordinates.get(vgo);
					composite.setCoordinates(coordinates);
				}
			}
			
			restoreLayoutAttributes(layoutController, edge2layoutInfo);
		}
		
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
		}
		
        public boolean isMeaningful()
        {
           	return true;
        }

		/**
		 * Same text layout as StopLayoutUndoInfo.getDescription.
		 */
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			
			for(Iterator it = composite2boundary.keySet().iterator(); it.hasNext(); )
			{
				VisualNode vn = (VisualNode)it.next();
				Boundary bbox = (Boundary)composite2boundary.get(vn);
				
				buffer.append("\n");
				buffer.append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
				buffer.append("[");
				buffer.append(Debug.hashcode(vn));
				buffer.append("]");
				buffer.append(" ");
				buffer.append(vn.getNode().getLabel());
				buffer.append("/");
				buffer.append(vn.getComposite().getName());
				buffer.append(" bbox=");
				buffer.append(bbox.toString());
				if (vn instanceof VisualSubgraph)
				{
					double csa[] = (double[])cg2coordSystem.get(vn);
					if (csa != null)
					{
						buffer.append(" cs=[");
						buffer.append("minX=");
						buffer.append(csa[0]);
						buffer.append(",");
						buffer.append("minY=");
						buffer.append(csa[1]);
						buffer.append(",");
						buffer.append("maxX=");
						buffer.append(csa[2]);
						buffer.append(",");
						buffer.append("maxY=");
						buffer.append(csa[3]);
						buffer.append(";");
						buffer.append(" ");
						buffer.append("rangeX=");
						buffer.append(csa[2] - csa[0]);
						buffer.append(",");
						buffer.append("rangeY=");
						buffer.append(csa[3] - csa[1]);
						buffer.append("]");
					}
				}
			}
			
			for(Iterator it = composite2coordinates.keySet().iterator(); it.hasNext(); )
			{
				VisualGraphObject vgo = (VisualGraphObject)it.next();
				Coordinate[] coordinates = (Coordinate[])composite2coordinates.get(vgo);
				buffer.append("\n");
				buffer.append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
				buffer.append("[");
				buffer.append(Debug.hashcode(vgo));
				buffer.append("]");
				buffer.append(" coords=");
				buffer.append(Arrays.asList(coordinates).toString());
			}
			
			//log layoutattributes for edges
			Iterator itVEdges = edge2layoutInfo.keySet().iterator();
			while(itVEdges.hasNext())
			{
				VisualEdge ve = (VisualEdge)itVEdges.next();
				AttributeSet as = (AttributeSet)edge2layoutInfo.get(ve);
				buffer.append("\n");
				buffer.append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
				buffer.append("[");
				buffer.append(Debug.hashcode(ve));
				buffer.append("]");
				buffer.append(" attributes=");
				if (as == null || as.size() <= 0)
					buffer.append("nil");
				else
				{
					AttributeToStringVisitor visitor = new AttributeToStringVisitor();
			    	StringBuffer buf = visitor.buildStringBuffer(as);
			    	buffer.append("\n");
			    	buffer.append(buf);
				}
			}
			
			return buffer.toString();
		}
    }
    
    
    
	//-UnfoldSelectionUndoInfo----------------------------------------------------------
	//
	static final class UnfoldSelectionUndoInfo extends AbstractUndoInfo
	{
		//-Members---------------------------------------------------------
		//
		private final VisualGraphView view;
		private VisualGraphObjectContainer parentContainer;
		private VisualSubgraph subgraph;
		/**
		 * The subgraph's children as they were when setVisualSubgraph ran; undo folds exactly
		 * these back in.
		 */
		private List visualNodes;
		private Set vetoedVisualNodes;
		/**
		 * Maps each vetoed edge to the VisualEdgeConnectionInfo holding the ends, ports and rule
		 * that undo gives back.
		 */
		private Map vetoedVisualEdges;
		private VisualNodeUtil.VNMoveMemento moveMemento;
		
		/**
		 * Only the view is known at construction; the subgraph and the vetoed nodes and edges
		 * arrive later through the setters. undo and redo call keySet on vetoedVisualEdges, and
		 * undo reads visualNodes, so setVisualSubgraph and setVetoedVisualEdges must have run
		 * first.
		 */
		public UnfoldSelectionUndoInfo(UndoJournal uj, VisualGraphView vgv)
		{
			super(uj, 101);
			this.view = vgv;
		}
		
		/**
		 * Captures the parent container, a copy of the child list and a move memento of vsg. It
		 * must therefore run while vsg still holds the children and still sits in its parent.
		 */
		void setVisualSubgraph(VisualSubgraph vsg)
		{
			this.subgraph = vsg;
			this.parentContainer = vsg.getParentContainer();
			this.visualNodes = new ArrayList(vsg.getVisualNodesCollection());
			//add move memento
			this.moveMemento = new VisualNodeUtil.VNMoveMemento(vsg);
		}
		
		void setVetoedVisualNodes(Set vetoedVisualNodes)
		{
			this.vetoedVisualNodes = vetoedVisualNodes;
		}
		
		void setVetoedVisualEdges(Map vetoedVisualEdges)
		{
			this.vetoedVisualEdges = vetoedVisualEdges;
		}
		
		public void postChange()
		{
			super.postChange();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}
		
		/**
		 * Refolds the unfolded children. With selection events and dynamic layout suspended,
		 * everything is deselected and the subgraph goes back into its parent when nothing was
		 * vetoed. The children and their connections then move into it, and vetoed edges get their
		 * saved ends and rule back. The finally block restores the dynamic layout flags, runs
		 * applyDynamic once and re-enables selection events from the saved states.
		 */
		public void undo() throws UndoImpossibleException
		{
			super.undo();
			
			Map old_selection_states = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);
			//block dynamic layout while restoring
			LayoutController lc = view.getLayoutController();
			// The dynamic layout flags are read before being cleared, so finally can restore
			// exactly the previous values, including after a caught exception.
			boolean old_lc_dynamicNodeLayout = false;
			boolean old_lc_dynamicEdgeLayout = false;
			if (lc != null)
			{
				old_lc_dynamicNodeLayout = lc.isDynamicNodeLayoutEnabled();
				old_lc_dynamicEdgeLayout = lc.isDynamicEdgeLayoutEnabled();
					
				lc.enableDynamicNodeLayout(false);
				lc.enableDynamicEdgeLayout(false);
			}
			
			try
			{
				// Everything is deselected before any node moves; selection events are already
				// disabled at this point.
				CompositeViewOperations.recursiveSelection(view, false);
				
				VisualSubgraphFoldOperation fold_op =
					new VisualSubgraphFoldOperation(
						view,
						parentContainer,
						this.visualNodes,
						this.vetoedVisualNodes,
						vetoedVisualEdges.keySet());
				
				// The first saved child serves as the position reference when the subgraph is
				// reinserted, so visualNodes must not be empty.
				VisualNode old_vn = (VisualNode)visualNodes.get(0);
				// The subgraph is re-added only when no node and no edge was vetoed. This mirrors
				// redo, which removes the subgraph from its parent only in that same case.
				if (vetoedVisualNodes == null || vetoedVisualNodes.isEmpty())
				{
				if (vetoedVisualEdges == null || vetoedVisualEdges.isEmpty())
				{
					this.parentContainer.getGraphObjectContainer().addNode(this.subgraph.getNode());
					// The visual parent gets the subgraph through its internal add method for
					// either parent kind. A parent of any other class still receives the model
					// node but no visual entry.
					if (this.parentContainer instanceof DefaultVisualGraphView)
						((DefaultVisualGraphView)this.parentContainer).addVisualNodeInternal(
							this.subgraph,
							old_vn, false, true, true, false);
					else
					if (this.parentContainer instanceof DefaultVisualSubgraph)
						((DefaultVisualSubgraph)this.parentContainer).addVisualNodeInternal(
							this.subgraph,
							old_vn, false, true, true, false);
				}
				}
				
				// Order matters: connections come off before the nodes leave the parent, the
				// subgraph returns to its remembered position, and the connections are reapplied
				// only after the nodes are inside it.
				fold_op.removeConnections();
				fold_op.removeNodes();
				
				//push old subgraph to its old location
				if (moveMemento != null)
					moveMemento.apply(subgraph);
				
				fold_op.addNodes(this.subgraph);
				fold_op.reapplyConnections(this.subgraph);
	
				for(Iterator itVE = vetoedVisualEdges.keySet().iterator(); itVE.hasNext(); )
				{
					VisualEdge ve = (VisualEdge)itVE.next();
					VisualEdgeConnectionInfo connectionInfo = (VisualEdgeConnectionInfo)vetoedVisualEdges.get(ve);
					if (connectionInfo != null)
					{
						// Moves each vetoed edge back to the ends saved in its connection info.
						// The edge belongs in the isolated set when a saved end is missing or both
						// saved ends are the same node. Example: an edge now connected at both
						// ends whose saved target is null is first removed from the regular edges
						// and the model. Its changed source is then reconnected, and it is added
						// again as an isolated edge.
						VisualGraphObjectContainer vgoc = ve.getParentContainer();
						boolean is_isolated = VisualEdgeUtil.isIsolated(ve);
						boolean is_isolated_target_connected =
							connectionInfo.vn_source == null || connectionInfo.vn_target == null || connectionInfo.vn_source == connectionInfo.vn_target;
						
						//remove edge from vgoc when it is isolated now but won't be afterwards, or vice versa
						if (is_isolated && !is_isolated_target_connected)
						{
							vgoc.removeIsolatedVisualEdge(ve);
						}
						else
						if (!is_isolated && is_isolated_target_connected)
						{
							vgoc.removeVisualEdge(ve);
							vgoc.getGraphObjectContainer().removeEdge(ve.getEdge());
						}
		
						// An end is reconnected only when it differs from the saved one and both a
						// node and a port were saved for it. An end saved as null is not
						// disconnected here.
						boolean sourceChanged = ve.getVisualSource() != connectionInfo.vn_source;
						boolean targetChanged = ve.getVisualTarget() != connectionInfo.vn_target;
						
						if (sourceChanged && connectionInfo.vn_source != null && connectionInfo.vp_source != null)
							VisualEdgeUtil.connectVisualEdgeSource(ve, connectionInfo.vn_source, connectionInfo.vp_source);
						if (targetChanged && connectionInfo.vn_target != null && connectionInfo.vp_target != null)
							VisualEdgeUtil.connectVisualEdgeTarget(ve, connectionInfo.vn_target, connectionInfo.vp_target);
						
						if (is_isolated_target_connected && !is_isolated)
						{
							vgoc.addIsolatedVisualEdge(ve);
						}
						else
						if (!is_isolated_target_connected && is_isolated)
						{
							vgoc.getGraphObjectContainer().addEdge(ve.getEdge());
							vgoc.addVisualEdge(ve);
						}
						
	                    //restore the edge's rule
						ve.setRule(connectionInfo.rule);
					}
				}
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
			catch(IllegalEdgeException ine)
			{
				return;
			}
			finally
			{
				if (lc != null)
				{
					lc.enableDynamicEdgeLayout(old_lc_dynamicEdgeLayout);
					lc.enableDynamicNodeLayout(old_lc_dynamicNodeLayout);
					
					lc.applyDynamic();
				}
				
				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, old_selection_states);
			}
		}
        
        /**
         * Unfolds again. The subgraph's connections and nodes are removed, the nodes are added to
         * the subgraph's parent, and their connections are reapplied; the operation receives the
         * vetoed nodes and edges. The subgraph itself leaves view and model only when nothing was
         * vetoed.
         */
        public void redo() throws UndoImpossibleException
		{
			super.redo();
			
			Map old_selection_states = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);
			//block dynamic layout while restoring
			LayoutController lc = view.getLayoutController();
			boolean old_lc_dynamicNodeLayout = false;
			boolean old_lc_dynamicEdgeLayout = false;
			if (lc != null)
			{
				old_lc_dynamicNodeLayout = lc.isDynamicNodeLayoutEnabled();
				old_lc_dynamicEdgeLayout = lc.isDynamicEdgeLayoutEnabled();
					
				lc.enableDynamicNodeLayout(false);
				lc.enableDynamicEdgeLayout(false);
			}

			try
			{
				VisualSubgraphUnfoldOperation unfold_op =
					new VisualSubgraphUnfoldOperation(
						view,
						subgraph,
						vetoedVisualNodes,
						vetoedVisualEdges.keySet());
				
				// The parent containers are read before the operation moves anything.
				VisualGraphObjectContainer vgoc = subgraph.getParentContainer();
				GraphObjectContainer goc = vgoc.getGraphObjectContainer();
				
				unfold_op.removeConnections();
				
				unfold_op.removeNodes();
							
				unfold_op.addNodes(vgoc, subgraph, false);
				unfold_op.reapplyConnections();
	
				if (vetoedVisualNodes == null || vetoedVisualNodes.isEmpty())
				{
				if (vetoedVisualEdges == null || vetoedVisualEdges.isEmpty())
				{
					vgoc.removeVisualNode(subgraph);
					goc.removeNode(subgraph.getSubgraph());
				}
				}
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
			finally
			{
				if (lc != null)
				{
					lc.enableDynamicEdgeLayout(old_lc_dynamicEdgeLayout);
					lc.enableDynamicNodeLayout(old_lc_dynamicNodeLayout);
					
					lc.applyDynamic();
				}
				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, old_selection_states);
			}
		}
        
        public boolean isMeaningful()
        {
           	return true;
        }
	}

	
	
	//-FoldSelectionUndoInfo------------------------------------------------------
	//
	static final class FoldSelectionUndoInfo extends AbstractUndoInfo
	{
		//-Members---------------------------------------------------------
		//
		private VisualGraphView view;
		private VisualSubgraph subgraph;
		private VisualGraphObjectContainer parentContainer;
		
		private VisualGraphObject visualGraphObject;
		private List selectedObjects;
		
		private Set vetoedVisualNodes;
		private Map vetoedVisualEdges;
		private VisualNodeUtil.VNMoveMemento moveMemento;
		
		/**
		 * Records the folding of selectedObjects into a new subgraph placed relative to vgo. The
		 * list is stored as given, not copied. The subgraph and the vetoes arrive through the
		 * setters once the fold has produced them.
		 */
		public FoldSelectionUndoInfo(UndoJournal uj, VisualGraphView vgv, VisualGraphObject vgo, List selectedObjects)
		{
			super(uj, 100);
			this.view = vgv;
			this.visualGraphObject = vgo;
			this.selectedObjects = selectedObjects;
		}
		
		/**
		 * A null subgraph is accepted and leaves the parent and the memento null; undo and redo,
		 * however, dereference subgraph.
		 */
		void setVisualSubgraph(VisualSubgraph vsg)
		{
			this.subgraph = vsg;
			
			if (subgraph != null)
			{
				this.parentContainer = vsg.getParentContainer();
				//add move memento
				this.moveMemento = new VisualNodeUtil.VNMoveMemento(vsg);
			}
		}
		
		void setVetoedVisualNodes(Set vetoedVisualNodes)
		{
			this.vetoedVisualNodes = vetoedVisualNodes;
		}
		
		void setVetoedVisualEdges(Map vetoedVisualEdges)
		{
			this.vetoedVisualEdges = vetoedVisualEdges;
		}
		
		public void postChange()
		{
			super.postChange();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}
		
		/**
		 * Undoes the fold by unfolding the subgraph without vetoes, then removes the subgraph from
		 * its parent in view and model whatever was vetoed. Finally the vetoed edges move back to
		 * their saved ends. Unlike UnfoldSelectionUndoInfo.undo, the edges' rules are not restored
		 * here.
		 */
		public void undo() throws UndoImpossibleException
		{
			super.undo();
			
			Map old_selection_states = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);

			//block dynamic layout while restoring
			LayoutController lc = view.getLayoutController();
			boolean old_lc_dynamicNodeLayout = false;
			boolean old_lc_dynamicEdgeLayout = false;
			if (lc != null)
			{
				old_lc_dynamicNodeLayout = lc.isDynamicNodeLayoutEnabled();
				old_lc_dynamicEdgeLayout = lc.isDynamicEdgeLayoutEnabled();
					
				lc.enableDynamicNodeLayout(false);
				lc.enableDynamicEdgeLayout(false);
			}

			try
			{
				CompositeViewOperations.recursiveSelection(view, false);

				VisualSubgraphUnfoldOperation unfold_op =
					new VisualSubgraphUnfoldOperation(
						view,
						subgraph);

				VisualGraphObjectContainer vgoc = subgraph.getParentContainer();
				GraphObjectContainer goc = vgoc.getGraphObjectContainer();
				
				unfold_op.removeConnections();
				unfold_op.removeNodes();

				unfold_op.addNodes(vgoc, subgraph, false);
				unfold_op.reapplyConnections();

				vgoc.removeVisualNode(subgraph);
				goc.removeNode(subgraph.getSubgraph());

				for(Iterator it = vetoedVisualEdges.keySet().iterator(); it.hasNext(); )
				{
					VisualEdge ve = (VisualEdge)it.next();
					VisualEdgeConnectionInfo connectionInfo = (VisualEdgeConnectionInfo)vetoedVisualEdges.get(ve);
					if (connectionInfo != null)
					{
						VisualGraphObjectContainer vgoc2 = ve.getParentContainer();
						// Same isolated-or-connected transition as in
						// UnfoldSelectionUndoInfo.undo, applied to each edge's current container.
						boolean is_isolated = VisualEdgeUtil.isIsolated(ve);
						boolean is_isolated_target_connected =
							connectionInfo.vn_source == null || connectionInfo.vn_target == null || connectionInfo.vn_source == connectionInfo.vn_target;
						
						//remove edge from vgoc when it is isolated now but won't be afterwards, or vice versa
						if (is_isolated && !is_isolated_target_connected)
						{
							vgoc2.removeIsolatedVisualEdge(ve);
						}
						else
						if (!is_isolated && is_isolated_target_connected)
						{
							vgoc2.removeVisualEdge(ve);
							vgoc2.getGraphObjectContainer().removeEdge(ve.getEdge());
						}
		
						boolean sourceChanged = ve.getVisualSource() != connectionInfo.vn_source;
						boolean targetChanged = ve.getVisualTarget() != connectionInfo.vn_target;
						
						if (sourceChanged && connectionInfo.vn_source != null && connectionInfo.vp_source != null)
							VisualEdgeUtil.connectVisualEdgeSource(ve, connectionInfo.vn_source, connectionInfo.vp_source);
						if (targetChanged && connectionInfo.vn_target != null && connectionInfo.vp_target != null)
							VisualEdgeUtil.connectVisualEdgeTarget(ve, connectionInfo.vn_target, connectionInfo.vp_target);
						
						if (is_isolated_target_connected && !is_isolated)
						{
							vgoc2.addIsolatedVisualEdge(ve);
						}
						else
						if (!is_isolated_target_connected && is_isolated)
						{
							vgoc2.getGraphObjectContainer().addEdge(ve.getEdge());
							vgoc2.addVisualEdge(ve);
						}
					}
				}
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
			catch(IllegalEdgeException ine)
			{
				return;
			}
			finally
			{
				if (lc != null)
				{
					lc.enableDynamicEdgeLayout(old_lc_dynamicEdgeLayout);
					lc.enableDynamicNodeLayout(old_lc_dynamicNodeLayout);
					
					lc.applyDynamic();
				}

				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, old_selection_states);
			}
		}
        
        /**
         * Refolds the selection. The subgraph is added to its old parent in model and view next to
         * visualGraphObject, the selected objects' connections and nodes move into it, and it
         * takes its remembered position before the connections are reapplied.
         */
        public void redo() throws UndoImpossibleException
		{
			super.redo();

			Map old_selection_states = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);

			//block dynamic layout while restoring
			LayoutController lc = view.getLayoutController();
			boolean old_lc_dynamicNodeLayout = false;
			boolean old_lc_dynamicEdgeLayout = false;
			if (lc != null)
			{
				old_lc_dynamicNodeLayout = lc.isDynamicNodeLayoutEnabled();
				old_lc_dynamicEdgeLayout = lc.isDynamicEdgeLayoutEnabled();
					
				lc.enableDynamicNodeLayout(false);
				lc.enableDynamicEdgeLayout(false);
			}

			try
			{
				VisualSubgraphFoldOperation fold_op =
					new VisualSubgraphFoldOperation(
						view,
						parentContainer,
						selectedObjects,
						vetoedVisualNodes,
						vetoedVisualEdges.keySet());

				this.parentContainer.getGraphObjectContainer().addNode(this.subgraph.getNode());
				if (this.parentContainer instanceof DefaultVisualGraphView)
					((DefaultVisualGraphView)this.parentContainer).addVisualNodeInternal(
						this.subgraph,
						this.visualGraphObject, false, true, true, false);
				else
				if (this.parentContainer instanceof DefaultVisualSubgraph)
					((DefaultVisualSubgraph)this.parentContainer).addVisualNodeInternal(
						this.subgraph,
						this.visualGraphObject, false, true, true, false);

				fold_op.removeConnections();
				fold_op.removeNodes();

				//push old subgraph to new location
				if (moveMemento != null)
					moveMemento.apply(subgraph);
	
				fold_op.addNodes(this.subgraph);
				fold_op.reapplyConnections(this.subgraph);
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
			finally
			{
				if (lc != null)
				{
					lc.enableDynamicEdgeLayout(old_lc_dynamicEdgeLayout);
					lc.enableDynamicNodeLayout(old_lc_dynamicNodeLayout);
					
					lc.applyDynamic();
				}
				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, old_selection_states);
			}
		}
        
        public boolean isMeaningful()
        {
           	return true;
        }
        
		/**
		 * Identifies the record by the subgraph's hash only.
		 */
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());

			buffer.append(" ");
			buffer.append("visualsubgraph=");
			buffer.append(Debug.hashcode(subgraph));
			return buffer.toString();
		}
        
	}
	
	
	
	//-StopVisualNodeDeleteEdgeCascadeUndoInfo------------------------------------------------------
	//
    static final class StopVisualNodeDeleteEdgeCascadeUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private final long eventId;
    	private final VisualNode visualNode;
    	private final VisualGraphObjectContainer nodeContainer;
    	private final VisualEdge firstEdge;
    	private final VisualGraphObjectContainer firstEdgeContainer;
    	private final VisualEdge secondEdge;
    	private final VisualGraphObjectContainer secondEdgeContainer;
    	private final VisualEdge thirdEdge;
    	private final VisualGraphObjectContainer thirdEdgeContainer;
    	
        /**
         * Closes a node delete that cascades over three edges, each edge with its own container.
         * eventId is carried into the visual event that redo fires.
         */
        public StopVisualNodeDeleteEdgeCascadeUndoInfo(
        	UndoJournal uj,
            long eventId,
            VisualNode visualNode, 
            VisualGraphObjectContainer nodeContainer, 
            VisualEdge firstEdge,
            VisualGraphObjectContainer firstEdgeContainer,
            VisualEdge secondEdge,
            VisualGraphObjectContainer secondEdgeContainer,
            VisualEdge thirdEdge,
            VisualGraphObjectContainer thirdEdgeContainer)
        {
        	super(uj, 91);
        	
        	this.eventId = eventId;
        	this.visualNode = visualNode;
        	this.nodeContainer = nodeContainer;
        	this.firstEdge = firstEdge;
        	this.firstEdgeContainer = firstEdgeContainer;
        	this.secondEdge = secondEdge;
        	this.secondEdgeContainer = secondEdgeContainer;
        	this.thirdEdge = thirdEdge;
        	this.thirdEdgeContainer = thirdEdgeContainer;
        }
        
        public final VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Paired with StartVisualNodeDeleteEdgeCascadeUndoInfo.undo, which switches events back
         * on. Everything undone between those two calls runs with events off on the node container
         * and on all three edge containers.
         */
        public void undo() throws UndoImpossibleException
        {
        	super.undo();

        	disableEvents(nodeContainer);
        	
        	disableEvents(firstEdgeContainer);
        	disableEvents(secondEdgeContainer);
        	disableEvents(thirdEdgeContainer);
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
        	// Redo re-enables the containers' events through the operation class and then
        	// announces the finished cascade: first the model's cascade-delete notification, then
        	// visual event code 10. Code 10 is the same code that
        	// StartVisualEdgeSplitUndoInfo.undo fires.
        	VisualNodeCascadeNodeDeleteOperation.enableEvents(
        		nodeContainer,
        		firstEdgeContainer,
        		secondEdgeContainer,
        		thirdEdgeContainer);

       		// The event carries the container as graph or as subgraph, whichever it is, plus the
       		// saved eventId, the node, the first edge's id (or -1 when there is no first edge),
       		// and all three edges with their containers.
       		VisualGraphEvent vge = new VisualGraphEvent(
      			10,
       			nodeContainer instanceof VisualGraph ? (VisualGraph)nodeContainer : null,
       			nodeContainer instanceof VisualSubgraph ? (VisualSubgraph)nodeContainer : null,
       			eventId,
       			visualNode,
       			firstEdge == null ? -1L : firstEdge.getID(),
       			firstEdge, firstEdgeContainer,
       			secondEdge, secondEdgeContainer,
       			thirdEdge, thirdEdgeContainer);

       		// The container is either a DefaultVisualGraph or, in every other case, cast to
       		// DefaultVisualSubgraph, whose subgraph and owning visual graph then fire the events.
       		// The model notification reads every edge's model edge, so all three edges must be
       		// non-null for this call.
       		if (nodeContainer instanceof DefaultVisualGraph)
        	{
	        	((DefaultVisualGraph)nodeContainer).getGraph().fireCascadeNodeDeleteInternal(
	               	visualNode.getNode(),
	               	firstEdge.getEdge(),
	               	firstEdgeContainer.getGraphObjectContainer(),
	               	secondEdge.getEdge(),
	               	secondEdgeContainer.getGraphObjectContainer(),
	               	thirdEdge.getEdge(),
	               	thirdEdgeContainer.getGraphObjectContainer());
	        	
	        	((DefaultVisualGraph)nodeContainer).fireSingleEvent(vge);
        	}
        	else
        	{
        		((DefaultVisualSubgraph)nodeContainer).getSubgraph().fireCascadeNodeDeleteInternal(
            		visualNode.getNode(),
            		firstEdge.getEdge(),
            		firstEdgeContainer.getGraphObjectContainer(), 
               		secondEdge.getEdge(),
               		secondEdgeContainer.getGraphObjectContainer(), 
               		thirdEdge.getEdge(),
               		thirdEdgeContainer.getGraphObjectContainer());
        		
        		((DefaultVisualSubgraph)nodeContainer).visualgraph.fireSingleEvent(vge);
        	}
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }
    }
    
    
    
	//-StartVisualNodeDeleteEdgeCascadeUndoInfo------------------------------------------------------
	//
    static final class StartVisualNodeDeleteEdgeCascadeUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private final VisualNode visualNode;
    	private final VisualGraphObjectContainer nodeContainer;
    	private final VisualEdge firstEdge;
    	private final VisualGraphObjectContainer firstEdgeContainer;
    	private final VisualEdge secondEdge;
    	private final VisualGraphObjectContainer secondEdgeContainer;
    	private final VisualEdge thirdEdge;
    	private final VisualGraphObjectContainer thirdEdgeContainer;
    	
        /**
         * Opens the cascade bracket. It holds the same node, edges and containers as the Stop
         * record, but no event id.
         */
        public StartVisualNodeDeleteEdgeCascadeUndoInfo(
        	UndoJournal uj,
            VisualNode visualNode, 
            VisualGraphObjectContainer nodeContainer, 
            VisualEdge firstEdge,
            VisualGraphObjectContainer firstEdgeContainer,
            VisualEdge secondEdge,
            VisualGraphObjectContainer secondEdgeContainer,
            VisualEdge thirdEdge,
            VisualGraphObjectContainer thirdEdgeContainer)
        {
        	super(uj, 90);
        	
        	this.visualNode = visualNode;
        	this.nodeContainer = nodeContainer;
        	this.firstEdge = firstEdge;
        	this.firstEdgeContainer = firstEdgeContainer;
        	this.secondEdge = secondEdge;
        	this.secondEdgeContainer = secondEdgeContainer;
        	this.thirdEdge = thirdEdge;
        	this.thirdEdgeContainer = thirdEdgeContainer;
        }
        
        public final VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Undo ends the reversed bracket. The visual event uses code 9 with the node's own id, and
         * events are switched back on for all four containers. The model then gets a
         * pre-edge-split notification, with any veto ignored, followed by the edge-split
         * notification and the visual event. These are the same notifications
         * StopVisualEdgeSplitUndoInfo.redo sends, except that the edge id is passed as -1.
         */
        public void undo() throws UndoImpossibleException
        {
        	super.undo();

       		VisualGraphEvent vge = new VisualGraphEvent(
      			9,
       			nodeContainer instanceof VisualGraph ? (VisualGraph)nodeContainer : null,
       			nodeContainer instanceof VisualSubgraph ? (VisualSubgraph)nodeContainer : null,
       			visualNode.getID(),
       			visualNode,
       			firstEdge.getID(),
       			firstEdge, firstEdgeContainer,
       			secondEdge, secondEdgeContainer,
       			thirdEdge, thirdEdgeContainer);        	
        	
        	enableEvents(nodeContainer);
        	
        	enableEvents(firstEdgeContainer);
        	enableEvents(secondEdgeContainer);
        	enableEvents(thirdEdgeContainer);

        	if (nodeContainer instanceof DefaultVisualGraph)
        	{
        		// A listener's veto is caught and dropped, so the split notification after it is
        		// always sent.
        		try
				{
        			((DefaultVisualGraph)nodeContainer).getGraph().firePreEdgeSplitInternal(
        				visualNode.getNode(),
        				-1L,
        				firstEdge.getEdge(),
        				firstEdgeContainer.getGraphObjectContainer(),
        				secondEdge.getEdge(),
        				secondEdgeContainer.getGraphObjectContainer(), 
        				thirdEdge.getEdge(),
        				thirdEdgeContainer.getGraphObjectContainer());
				}
				catch(GraphEventVetoException gevte)
				{}
				((DefaultVisualGraph)nodeContainer).getGraph().fireEdgeSplitInternal(
					visualNode.getNode(),
     				-1L,
     				firstEdge.getEdge(),
     				firstEdgeContainer.getGraphObjectContainer(),
     				secondEdge.getEdge(),
     				secondEdgeContainer.getGraphObjectContainer(), 
     				thirdEdge.getEdge(),
     				thirdEdgeContainer.getGraphObjectContainer());

				((DefaultVisualGraph)nodeContainer).fireSingleEvent(vge);
        	}
        	else
        	{
        		try
        		{
        			((DefaultVisualSubgraph)nodeContainer).getSubgraph().firePreEdgeSplitInternal(
        				visualNode.getNode(),
        				-1L,
        				firstEdge.getEdge(),
        				firstEdgeContainer.getGraphObjectContainer(),
        				secondEdge.getEdge(),
        				secondEdgeContainer.getGraphObjectContainer(), 
        				thirdEdge.getEdge(),
        				thirdEdgeContainer.getGraphObjectContainer());
				}
				catch(GraphEventVetoException gevte)
				{}
				((DefaultVisualSubgraph)nodeContainer).getSubgraph().fireEdgeSplitInternal(
					visualNode.getNode(),
     				-1L,
     				firstEdge.getEdge(),
     				firstEdgeContainer.getGraphObjectContainer(),
     				secondEdge.getEdge(),
     				secondEdgeContainer.getGraphObjectContainer(), 
     				thirdEdge.getEdge(),
     				thirdEdgeContainer.getGraphObjectContainer());

				((DefaultVisualSubgraph)nodeContainer).visualgraph.fireSingleEvent(vge);
        	}
        }
        
        /**
         * Redo opens the bracket. It sends the pre-cascade-delete and node pre-remove
         * notifications, ignoring vetoes, and then switches events off on all four containers
         * until StopVisualNodeDeleteEdgeCascadeUndoInfo.redo switches them on again.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
        	if (nodeContainer instanceof DefaultVisualGraph)
        	{
        		try
				{
		        	((DefaultVisualGraph)nodeContainer).getGraph().firePreCascadeNodeDeleteInternal(
		               	visualNode.getNode(),
		               	firstEdge.getEdge(),
		               	firstEdgeContainer.getGraphObjectContainer(), 
		               	secondEdge.getEdge(),
		               	secondEdgeContainer.getGraphObjectContainer(), 
		               	thirdEdge.getEdge(),
		               	thirdEdgeContainer.getGraphObjectContainer());
        		
        			((DefaultVisualGraph)nodeContainer).getGraph().fireNodePreRemove(visualNode.getNode());
				}
				catch(GraphEventVetoException gevte)
				{}
        	}
        	else
        	{
        		try
				{
        			((DefaultVisualSubgraph)nodeContainer).getSubgraph().firePreCascadeNodeDeleteInternal(
                		visualNode.getNode(),
                		firstEdge.getEdge(),
                		firstEdgeContainer.getGraphObjectContainer(), 
                		secondEdge.getEdge(),
                		secondEdgeContainer.getGraphObjectContainer(), 
                		thirdEdge.getEdge(),
                		thirdEdgeContainer.getGraphObjectContainer());
        		
        			((DefaultVisualSubgraph)nodeContainer).getSubgraph().fireNodePreRemove(visualNode.getNode());
				}
				catch(GraphEventVetoException gevte)
				{}
        	}

        	VisualNodeCascadeNodeDeleteOperation.disableEvents(
        		nodeContainer,
        		firstEdgeContainer,
        		secondEdgeContainer,
        		thirdEdgeContainer);
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }
    }
    
    
    
	//-StopVisualEdgeSplitUndoInfo------------------------------------------------------
	//
    static final class StopVisualEdgeSplitUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private final VisualNode visualNode;
    	private final VisualGraphObjectContainer nodeContainer;
    	private final VisualEdge firstEdge;
    	private final VisualGraphObjectContainer firstEdgeContainer;
    	private final VisualEdge secondEdge;
    	private final VisualGraphObjectContainer secondEdgeContainer;
    	private final VisualEdge thirdEdge;
    	private final VisualGraphObjectContainer thirdEdgeContainer;
    	
    	/**
    	 * When true, undo leaves out the node pre-remove notification.
    	 */
    	private boolean inhibitNodePreRemove;
    	
        /**
         * Closes an edge-split bracket and holds the node, the three edges and their containers.
         * inhibitNodePreRemove starts false and can be set through the setter.
         */
        public StopVisualEdgeSplitUndoInfo(
        	UndoJournal uj,
            VisualNode visualNode, 
            VisualGraphObjectContainer nodeContainer, 
            VisualEdge firstEdge,
            VisualGraphObjectContainer firstEdgeContainer,
            VisualEdge secondEdge,
            VisualGraphObjectContainer secondEdgeContainer,
            VisualEdge thirdEdge,
            VisualGraphObjectContainer thirdEdgeContainer)
        {
        	super(uj, 81);
        	
        	this.visualNode = visualNode;
        	this.nodeContainer = nodeContainer;
        	this.firstEdge = firstEdge;
        	this.firstEdgeContainer = firstEdgeContainer;
        	this.secondEdge = secondEdge;
        	this.secondEdgeContainer = secondEdgeContainer;
        	this.thirdEdge = thirdEdge;
        	this.thirdEdgeContainer = thirdEdgeContainer;
        	
        	this.inhibitNodePreRemove = false;
        }
        
        public final void setInhibitNodePreRemove(boolean inhibitNodePreRemove)
        {
        	this.inhibitNodePreRemove = inhibitNodePreRemove;
        }
        
        public final VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Undo starts reversing the split. It sends the pre-cascade-delete notification, then node
         * pre-remove unless inhibited, with vetoes ignored, and then switches events off on all
         * four containers. StartVisualEdgeSplitUndoInfo.undo later switches them on again and
         * announces the cascade delete.
         */
        public void undo() throws UndoImpossibleException
        {
        	super.undo();

        	// This dispatch tests DefaultVisualSubgraph first and casts every other container to
        	// DefaultVisualGraphView, the reverse of the cascade records' test.
        	if (nodeContainer instanceof DefaultVisualSubgraph)
        	{
        		DefaultVisualSubgraph vsg = (DefaultVisualSubgraph)nodeContainer;
        		
        		try
        		{
        			vsg.getSubgraph().firePreCascadeNodeDeleteInternal(
        				visualNode.getNode(),
        				firstEdge.getEdge(),
        				firstEdgeContainer.getGraphObjectContainer(),
        				secondEdge.getEdge(),
        				secondEdgeContainer.getGraphObjectContainer(),
        				thirdEdge.getEdge(),
        				thirdEdgeContainer.getGraphObjectContainer());
        		
        			if (!inhibitNodePreRemove)
        				vsg.getSubgraph().fireNodePreRemove(visualNode.getNode());
				}
				catch(GraphEventVetoException gevte)
				{}
        	}
        	else
        	{
        		DefaultVisualGraphView vgv = (DefaultVisualGraphView)nodeContainer;
        		
        		try
        		{
        			vgv.getGraph().firePreCascadeNodeDeleteInternal(
        				visualNode.getNode(),
        				firstEdge.getEdge(),
        				firstEdgeContainer.getGraphObjectContainer(),
        				secondEdge.getEdge(),
        				secondEdgeContainer.getGraphObjectContainer(),
        				thirdEdge.getEdge(),
        				thirdEdgeContainer.getGraphObjectContainer());

        			if (!inhibitNodePreRemove)
        				vgv.getGraph().fireNodePreRemove(visualNode.getNode());
				}
				catch(GraphEventVetoException gevte)
				{}
        	}

        	VisualNodeCascadeNodeDeleteOperation.disableEvents(
        		nodeContainer,
        		firstEdgeContainer,
        		secondEdgeContainer,
        		thirdEdgeContainer);
        }
        
        /**
         * Redo finishes the split. Events are switched back on, then the pre-split and split
         * notifications are sent with the first model edge's id, or -1 when there is none. Finally
         * visual event code 9 goes out through the owning visual graph or view.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
        	UndoInfos.enableEvents(nodeContainer);
        	UndoInfos.enableEvents(firstEdgeContainer);
        	UndoInfos.enableEvents(secondEdgeContainer);
        	UndoInfos.enableEvents(thirdEdgeContainer);
        	
        	if (nodeContainer instanceof DefaultVisualSubgraph)
        	{
        		DefaultVisualSubgraph vsg = (DefaultVisualSubgraph)nodeContainer;
        	
        		try
				{
					vsg.getSubgraph().firePreEdgeSplitInternal(
						visualNode.getNode(),
						firstEdge.getEdge() == null ? -1L : firstEdge.getEdge().getID(),
						firstEdge.getEdge(),
						firstEdgeContainer.getGraphObjectContainer(),
						secondEdge.getEdge(),
						secondEdgeContainer.getGraphObjectContainer(), 
						thirdEdge.getEdge(),
						thirdEdgeContainer.getGraphObjectContainer());
				}
				catch(GraphEventVetoException gevte)
				{}
				vsg.getSubgraph().fireEdgeSplitInternal(
					visualNode.getNode(),
     				firstEdge.getEdge() == null ? -1L : firstEdge.getEdge().getID(),
     				firstEdge.getEdge(),
     				firstEdgeContainer.getGraphObjectContainer(),
     				secondEdge.getEdge(),
     				secondEdgeContainer.getGraphObjectContainer(), 
     				thirdEdge.getEdge(),
     				thirdEdgeContainer.getGraphObjectContainer());
     			
     			vsg.visualgraph.fireSingleEvent(new VisualGraphEvent(
     				9,
         			nodeContainer instanceof VisualGraph ? (VisualGraph)nodeContainer : null,
         			nodeContainer instanceof VisualSubgraph ? (VisualSubgraph)nodeContainer : null,
         			visualNode.getID(),
         			visualNode,
         			firstEdge.getID(),
         			firstEdge, firstEdgeContainer,
         			secondEdge, secondEdgeContainer,
         			thirdEdge, thirdEdgeContainer));
        	}
        	else
        	{
        		DefaultVisualGraphView vgv = (DefaultVisualGraphView)nodeContainer;
        	
        		try
				{
					vgv.getGraph().firePreEdgeSplitInternal(
						visualNode.getNode(),
						firstEdge.getEdge() == null ? -1L : firstEdge.getEdge().getID(),
						firstEdge.getEdge(),
						firstEdgeContainer.getGraphObjectContainer(),
						secondEdge.getEdge(),
						secondEdgeContainer.getGraphObjectContainer(), 
						thirdEdge.getEdge(),
						thirdEdgeContainer.getGraphObjectContainer());
				}
				catch(GraphEventVetoException gevte)
				{}
				vgv.getGraph().fireEdgeSplitInternal(
					visualNode.getNode(),
     				firstEdge.getEdge() == null ? -1L : firstEdge.getEdge().getID(),
     				firstEdge.getEdge(),
     				firstEdgeContainer.getGraphObjectContainer(),
     				secondEdge.getEdge(),
     				secondEdgeContainer.getGraphObjectContainer(), 
     				thirdEdge.getEdge(),
     				thirdEdgeContainer.getGraphObjectContainer());

     			vgv.fireSingleEvent(new VisualGraphEvent(
     				9,
         			nodeContainer instanceof VisualGraph ? (VisualGraph)nodeContainer : null,
         			nodeContainer instanceof VisualSubgraph ? (VisualSubgraph)nodeContainer : null,
         			visualNode.getID(),
         			visualNode,
         			firstEdge.getID(),
         			firstEdge, firstEdgeContainer,
         			secondEdge, secondEdgeContainer,
         			thirdEdge, thirdEdgeContainer));
        	}
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }
    }
    
    
    
	//-StartVisualEdgeSplitUndoInfo------------------------------------------------------
	//
    static final class StartVisualEdgeSplitUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private VisualNode visualNode = null;
    	private VisualGraphObjectContainer nodeContainer = null;
    	private VisualEdge firstEdge = null;
    	private VisualGraphObjectContainer firstEdgeContainer = null;
    	
    	private VisualEdge secondEdge = null;
    	private VisualGraphObjectContainer secondEdgeContainer = null;
    	private VisualEdge thirdEdge = null;
    	private VisualGraphObjectContainer thirdEdgeContainer = null;
    	
    	
        /**
         * Constructed before the split's edges exist, with every field null. set fills in the
         * node, edges and containers, and must be called before undo or redo, which dereference
         * them.
         */
        public StartVisualEdgeSplitUndoInfo(UndoJournal uj)
        {
        	super(uj, 80);
        }
        
        public final void set(
            VisualNode visualNode, 
            VisualGraphObjectContainer nodeContainer, 
            VisualEdge firstEdge,
            VisualGraphObjectContainer firstEdgeContainer,
            VisualEdge secondEdge,
            VisualGraphObjectContainer secondEdgeContainer,
            VisualEdge thirdEdge,
            VisualGraphObjectContainer thirdEdgeContainer)
        {
        	this.visualNode = visualNode;
        	this.nodeContainer = nodeContainer;
        	this.firstEdge = firstEdge;
        	this.firstEdgeContainer = firstEdgeContainer;
        	this.secondEdge = secondEdge;
        	this.secondEdgeContainer = secondEdgeContainer;
        	this.thirdEdge = thirdEdge;
        	this.thirdEdgeContainer = thirdEdgeContainer;
        }
        
        public final VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Undo closes the reversed split. Events go back on, then the model's cascade-delete
         * notification is sent, followed by visual event code 10 carrying the node's id and the
         * first edge's id, or -1 when there is no first edge.
         */
        public void undo() throws UndoImpossibleException
        {
        	super.undo();

        	VisualNodeCascadeNodeDeleteOperation.enableEvents(
        		nodeContainer, 
        		firstEdgeContainer,
        		secondEdgeContainer,
        		thirdEdgeContainer);
        
        	if (nodeContainer instanceof DefaultVisualSubgraph)
        	{
	        	DefaultVisualSubgraph vsg = (DefaultVisualSubgraph)nodeContainer;
		        vsg.getSubgraph().fireCascadeNodeDeleteInternal(
		           	visualNode.getNode(),
		           	firstEdge.getEdge(), 
		           	firstEdgeContainer.getGraphObjectContainer(),
		           	secondEdge.getEdge(), 
		        	secondEdgeContainer.getGraphObjectContainer(),
		           	thirdEdge.getEdge(), 
		        	thirdEdgeContainer.getGraphObjectContainer());
		        	
 		        vsg.visualgraph.fireSingleEvent(new VisualGraphEvent(
	               	10,
        			nodeContainer instanceof VisualGraph ? (VisualGraph)nodeContainer : null,
        			nodeContainer instanceof VisualSubgraph ? (VisualSubgraph)nodeContainer : null,
	               	visualNode.getID(),
	               	visualNode,
					firstEdge == null ? -1L : firstEdge.getID(),
					firstEdge, firstEdgeContainer,
					secondEdge, secondEdgeContainer,
					thirdEdge, thirdEdgeContainer));
        	}
        	else
        	{
	        	DefaultVisualGraphView vgv = (DefaultVisualGraphView)nodeContainer;
		        vgv.getGraph().fireCascadeNodeDeleteInternal(
		           	visualNode.getNode(),
		           	firstEdge.getEdge(), 
		           	firstEdgeContainer.getGraphObjectContainer(),
		           	secondEdge.getEdge(), 
		        	secondEdgeContainer.getGraphObjectContainer(),
		           	thirdEdge.getEdge(), 
		        	thirdEdgeContainer.getGraphObjectContainer());
		        	
 		        vgv.fireSingleEvent(new VisualGraphEvent(
	               	10,
        			nodeContainer instanceof VisualGraph ? (VisualGraph)nodeContainer : null,
        			nodeContainer instanceof VisualSubgraph ? (VisualSubgraph)nodeContainer : null,
	               	visualNode.getID(),
	               	visualNode,
					firstEdge == null ? -1L : firstEdge.getID(),
					firstEdge, firstEdgeContainer,
					secondEdge, secondEdgeContainer,
					thirdEdge, thirdEdgeContainer));
        	}
        }
        
        /**
         * Redo opens the bracket by switching events off on all four containers;
         * StopVisualEdgeSplitUndoInfo.redo turns them back on and announces the split.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
        	disableEvents(nodeContainer);
        	disableEvents(firstEdgeContainer);
        	disableEvents(secondEdgeContainer);
        	disableEvents(thirdEdgeContainer);
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }
    }
    
    
    
	//-StopAdjacentEdgeDeleteUndoInfo------------------------------------------------------
	//
    static final class StopAdjacentEdgeDeleteUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private final VisualNode visualNode;
    	
        /**
         * Marker that closes an adjacent-edge delete for visualNode. Undo and redo do nothing
         * beyond the base class; the node is kept for getVisualNode and the description.
         */
        public StopAdjacentEdgeDeleteUndoInfo(UndoJournal uj, VisualNode visualNode)
        {
        	super(uj, 71);
        	
        	this.visualNode = visualNode;
        }
        
        public VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
        	super.undo();
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        }
        
        /**
         * Describes the node by hash, label, node description and composite name.
         */
        public String getDescription()
        {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(super.getDescription());
        	
        	buffer.append(" VN [");
        	buffer.append(Debug.hashcode(visualNode));
        	buffer.append("]");
        	buffer.append(" ");
        	buffer.append(visualNode.getNode().getLabel());
        	buffer.append("(");
        	buffer.append(visualNode.getNode().getDescription());
        	buffer.append(")");
        	buffer.append("/");
        	buffer.append(visualNode.getComposite().getName());
        	
        	return buffer.toString();
        }
    }
    
    
    
	//-StartAdjacentEdgeDeleteUndoInfo------------------------------------------------------
	//
    static final class StartAdjacentEdgeDeleteUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private final VisualNode visualNode;
    	
        /**
         * Marker that opens the adjacent-edge delete bracket. It behaves the same as the Stop
         * marker, with its own code.
         */
        public StartAdjacentEdgeDeleteUndoInfo(
        	UndoJournal uj,
        	VisualNode visualNode)
        {
        	super(uj, 70);
        	
        	this.visualNode = visualNode;
        }
        
        public VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
        	super.undo();
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        }
        
        public String getDescription()
        {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(super.getDescription());
        	
        	buffer.append(" VN [");
        	buffer.append(Debug.hashcode(visualNode));
        	buffer.append("]");
        	buffer.append(" ");
        	buffer.append(visualNode.getNode().getLabel());
        	buffer.append("(");
        	buffer.append(visualNode.getNode().getDescription());
        	buffer.append(")");
        	buffer.append("/");
        	buffer.append(visualNode.getComposite().getName());
        	
        	return buffer.toString();
        }
    }
    
    
    
	//-StopDetachOnMoveUndoInfo------------------------------------------------------
	//
    static final class StopDetachOnMoveUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private final VisualNode visualNode;
    	
        /**
         * Marker that closes a detach-on-move for visualNode. Undo and redo only run the base
         * class.
         */
        public StopDetachOnMoveUndoInfo(
        	UndoJournal uj,
        	VisualNode visualNode)
        {
        	super(uj, 61);
        	
        	this.visualNode = visualNode;
        }
        
        public VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
        	super.undo();
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        }
        
        public String getDescription()
        {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(super.getDescription());
        	
        	buffer.append(" VN [");
        	buffer.append(Debug.hashcode(visualNode));
        	buffer.append("]");
        	buffer.append(" ");
        	buffer.append(visualNode.getNode().getLabel());
        	buffer.append("(");
        	buffer.append(visualNode.getNode().getDescription());
        	buffer.append(")");
        	buffer.append("/");
        	buffer.append(visualNode.getComposite().getName());
        	
        	return buffer.toString();
        }
    }
    
    
    
	//-StartDetachOnMoveUndoInfo------------------------------------------------------
	//
    static final class StartDetachOnMoveUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------	
    	private final VisualNode visualNode;
    	
        /**
         * Marker that opens the detach-on-move bracket, with the same behaviour as its Stop
         * counterpart.
         */
        public StartDetachOnMoveUndoInfo(
        	UndoJournal uj,
        	VisualNode visualNode)
        {
        	super(uj, 60);

        	this.visualNode = visualNode;
        }
        
        public VisualNode getVisualNode()
        {
        	return visualNode;
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
        	super.undo();
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        }
        
        public String getDescription()
        {
        	StringBuffer buffer = new StringBuffer();
        	buffer.append(super.getDescription());
        	
        	buffer.append(" VN [");
        	buffer.append(Debug.hashcode(visualNode));
        	buffer.append("]");
        	buffer.append(" ");
        	buffer.append(visualNode.getNode().getLabel());
        	buffer.append("(");
        	buffer.append(visualNode.getNode().getDescription());
        	buffer.append(")");
        	buffer.append("/");
        	buffer.append(visualNode.getComposite().getName());
        	
        	return buffer.toString();
        }
    }
    
    
    
	//-StopDropUndoInfo--------------------------------------------------------
	//
	static final class StopDropUndoInfo extends AbstractUndoInfo
	{
		//-Members-----------------------------------------------------------
		//
		private final VisualGraphView view;
		private Collection objects;
		
		/**
		 * Closes a drop bracket. objects is copied into a new list, or an empty one when null, so
		 * later changes to the caller's collection do not reach the record.
		 */
		public StopDropUndoInfo(UndoJournal uj, VisualGraphView vgv, Collection objects)
		{
			super(uj, 53);
			this.view = vgv;
			
			if (objects == null)
				this.objects = new ArrayList(1);
			else
				this.objects = new ArrayList(objects);
		}
		
		public void postChange()
		{
			super.postChange();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}
		
		/**
		 * Undo enters the reversed bracket. It saves and disables selection events over the whole
		 * view, pushes the saved states onto currentSelectionsOld and deselects everything.
		 * StartDropUndoInfo.undo later reselects its objects and pops that entry.
		 */
		public void undo() throws UndoImpossibleException
		{
			super.undo();

			if (currentSelectionsOld != null)
			{
				Map map = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);
				currentSelectionsOld.add(map);

				CompositeViewOperations.recursiveSelection(view, false);
			}
		}
		
		/**
		 * Redo leaves the bracket. It reselects the dropped objects, then pops the newest saved
		 * state and re-enables selection events from it. With an empty stack, events are not
		 * re-enabled.
		 */
		public void redo() throws UndoImpossibleException
		{
			super.redo();
			
			for (Iterator it = objects.iterator(); it.hasNext(); )
			{
				Object obj = it.next();
				// BaseInteractable is tested first and selected directly. Visual nodes and edges
				// are selected through their composites, and any other object is skipped.
				if (obj instanceof BaseInteractable)
					((BaseInteractable)obj).setSelected(true);
				else
				if (obj instanceof VisualNode)
					((VisualNode)obj).getComposite().setSelected(true);
				else
				if (obj instanceof VisualEdge)
					((VisualEdge)obj).getComposite().setSelected(true);
			}

 			Map map = null;
			if (currentSelectionsOld != null && currentSelectionsOld.size() > 0)
				map = (Map)currentSelectionsOld.removeLast();
			
			if (map != null)
			{
				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, map);
			}
		}
		
        public boolean isMeaningful()
        {
           	return true;
        }
	}



	//-StartDropUndoInfo--------------------------------------------------------
	//
	static final class StartDropUndoInfo extends AbstractUndoInfo
	{
		//-Members-----------------------------------------------------------
		//
		private final VisualGraphView view;
		private Collection objects;
		
		/**
		 * Opens a drop bracket, copying objects the same way as StopDropUndoInfo.
		 */
		public StartDropUndoInfo(UndoJournal uj, VisualGraphView vgv, Collection objects)
		{
			super(uj, 52);
			this.view = vgv;
			
			if (objects == null)
				this.objects = new ArrayList(1);
			else
				this.objects = new ArrayList(objects);
		}
		
		public void postChange()
		{
			super.postChange();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}
		
		/**
		 * Undo leaves the reversed bracket: it reselects the objects selected before the drop and
		 * pops the state that StopDropUndoInfo.undo pushed.
		 */
		public void undo() throws UndoImpossibleException
		{
			super.undo();
			
			for (Iterator it = objects.iterator(); it.hasNext(); )
			{
				Object obj = it.next();
				if (obj instanceof BaseInteractable)
					((BaseInteractable)obj).setSelected(true);
				else
				if (obj instanceof VisualNode)
					((VisualNode)obj).getComposite().setSelected(true);
				else
				if (obj instanceof VisualEdge)
					((VisualEdge)obj).getComposite().setSelected(true);
			}

			Map map = null;
			if (currentSelectionsOld != null && currentSelectionsOld.size() > 0)
				map = (Map)currentSelectionsOld.removeLast();
			
			if (map != null)
			{
				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, map);
			}
		}
		
		/**
		 * Redo enters the bracket: it pushes the disabled selection-event state and clears the
		 * selection until StopDropUndoInfo.redo pops it.
		 */
		public void redo() throws UndoImpossibleException
		{
			super.redo();
			
			if (currentSelectionsOld != null)
			{
				Map map = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);
				currentSelectionsOld.add(map);

				CompositeViewOperations.recursiveSelection(view, false);
			}
		}
		
        public boolean isMeaningful()
        {
           	return true;
        }
	}


    
	//-StopGenericTagUndoInfo-----------------------------------------------------------------------
	//
    static final class StopGenericTagUndoInfo extends AbstractUndoInfo
    {
        /**
         * Marker that closes a generic tag bracket; undo and redo only run the base class.
         */
        public StopGenericTagUndoInfo(UndoJournal uj)
        {
        	super(uj, 57);
        }
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
           	super.undo();
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        }

        public boolean isMeaningful()
        {
           	return true;
        }
    }
    
    
    
	//-StartGenericTagUndoInfo-----------------------------------------------------------------------
	//	
    static final class StartGenericTagUndoInfo extends AbstractUndoInfo
    {
        /**
         * Marker that opens a generic tag bracket; constructing one also stores it in laststart.
         */
        public StartGenericTagUndoInfo(UndoJournal uj)
        {
        	super(uj, 56);
        	
        	laststart = this;
        }        
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
           	super.undo();
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        }

        public boolean isMeaningful()
        {
           	return true;
        }
    }
    
    
    
	//-StartActionUndoInfo--------------------------------------------------------
	//
    static final class StartActionUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------
        //
		private final VisualGraphView view;
		private Collection objects;
    	
        /**
         * Opens an action bracket over the objects selected when the action starts. They are
         * copied into a new list, which is empty when objects is null.
         */
        public StartActionUndoInfo(UndoJournal uj, VisualGraphView vgv, Collection objects)
        {
        	super(uj, 50);
        	this.view = vgv;
        	
        	if (objects == null)
        		this.objects = new ArrayList(1);
        	else
        		this.objects = new ArrayList(objects);
        }        
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Undo leaves the reversed bracket. It reselects the saved objects and re-enables
         * selection events from the state popped off currentSelectionsOld, which
         * StopActionUndoInfo.undo pushed.
         */
        public void undo() throws UndoImpossibleException
        {
           	super.undo();

			for (Iterator it = objects.iterator(); it.hasNext(); )
			{
				Object obj = it.next();
				if (obj instanceof BaseInteractable)
					((BaseInteractable)obj).setSelected(true);
				else
				if (obj instanceof VisualNode)
					((VisualNode)obj).getComposite().setSelected(true);
				else
				if (obj instanceof VisualEdge)
					((VisualEdge)obj).getComposite().setSelected(true);
			}

			Map map = null;
			if (currentSelectionsOld != null && currentSelectionsOld.size() > 0)
				map = (Map)currentSelectionsOld.removeLast();
			
			if (map != null)
			{
				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, map);
			}
        }
        
        /**
         * Redo enters the bracket. It saves and disables selection events, pushes that state and
         * deselects everything, so the inner steps replay with selection events disabled until
         * StopActionUndoInfo.redo pops the state.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();
        	
        	if (currentSelectionsOld != null)
        	{
        		Map map = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);
        		currentSelectionsOld.add(map);

				CompositeViewOperations.recursiveSelection(view, false);
        	}
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }
		
		/**
		 * Lists the objects' composite tags, eight per line: with ten objects, the first eight
		 * share a line and a line break comes before the ninth. Objects that are not one of the
		 * three composite kinds print nothing but still count toward the eight. An empty list
		 * appends empty selection directly after the base text.
		 */
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			int bound = 0;

			buffer.append(super.getDescription());
		    if (objects.size() == 0)
		    {
		    	buffer.append("empty selection");
		    }
		    else
		    	buffer.append("\n").append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
		    for (Iterator it = objects.iterator(); it.hasNext(); )
		    {
		    	if (bound == 8)
		    	{
		    		bound = 0;
		    		buffer.append("\n").append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
		    	}
		       	bound++;
		    	
				Object obj = it.next();

		       	if (obj instanceof VisualSubgraphComposite)
		       	{
		       		buffer.append(" VSG_C=").append(Debug.hashcode(obj));
		       	}
		       	else
		       	if (obj instanceof VisualNodeComposite)
		       	{
		       		buffer.append(" VN_C=").append(Debug.hashcode(obj));
		       		
		       	}
		       	else
		       	if (obj instanceof VisualEdgeComposite)
		       	{
		       		buffer.append(" VE_C=").append(Debug.hashcode(obj));
		       		
		       	}
			}
			return buffer.toString();
		}
    }
    
    
    
	//-StopActionUndoInfo--------------------------------------------------------
	//
    static final class StopActionUndoInfo extends AbstractUndoInfo
    {
    	//-Members-----------------------------------------------------------
        //
		private final VisualGraphView view;
		private Collection objects;
    	
        /**
         * Closes an action bracket over the objects selected when the action ends, copying them
         * the same way.
         */
        public StopActionUndoInfo(UndoJournal uj, VisualGraphView vgv, Collection objects)
        {
        	super(uj, 51);
        	this.view = vgv;
        	
        	if (objects == null)
        		this.objects = new ArrayList(1);
        	else
        		this.objects = new ArrayList(objects);
        }        
        
        public void postChange()
        {
        	super.postChange();
        	
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        /**
         * Undo enters the reversed bracket: it pushes the disabled selection state and clears the
         * selection.
         */
        public void undo() throws UndoImpossibleException
        {
           	super.undo();
           	
			if (currentSelectionsOld != null)
			{
				Map map = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);
				currentSelectionsOld.add(map);

				CompositeViewOperations.recursiveSelection(view, false);
			}
        }
        
        /**
         * Redo reselects the final objects, pops the saved state and re-enables selection events,
         * then refreshes the positions of all edges in the view and its subgraphs.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();

			for (Iterator it = objects.iterator(); it.hasNext(); )
			{
				Object obj = it.next();
				if (obj instanceof BaseInteractable)
					((BaseInteractable)obj).setSelected(true);
				else
				if (obj instanceof VisualNode)
					((VisualNode)obj).getComposite().setSelected(true);
				else
				if (obj instanceof VisualEdge)
					((VisualEdge)obj).getComposite().setSelected(true);
			}

 			Map map = null;
			if (currentSelectionsOld != null && currentSelectionsOld.size() > 0)
				map = (Map)currentSelectionsOld.removeLast();
			
			if (map != null)
			{
				CompositeViewOperations.recursiveEventEnable_SelectionChange(view, map);
			}

			updateEdgePositions(view);
        }
        
        public boolean isMeaningful()
        {
           	return true;
        }
		
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			int bound = 0;

			buffer.append(super.getDescription());
		    if (objects.size() == 0)
		    {
		    	buffer.append("empty selection");
		    }
		    else
		    	buffer.append("\n").append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
		    for (Iterator it = objects.iterator(); it.hasNext(); )
		    {
		    	if (bound == 8)
		    	{
		    		bound = 0;
		    		buffer.append("\n").append(UndoJournal.makeIndent(UndoJournal.indentLevel + 1));
		    	}
		       	bound++;
		    	
				Object obj = it.next();

		       	if (obj instanceof VisualSubgraphComposite)
		       	{
		       		buffer.append(" VSG_C=").append(Debug.hashcode(obj));
		       	}
		       	else
		       	if (obj instanceof VisualNodeComposite)
		       	{
		       		buffer.append(" VN_C=").append(Debug.hashcode(obj));
		       		
		       	}
		       	else
		       	if (obj instanceof VisualEdgeComposite)
		       	{
		       		buffer.append(" VE_C=").append(Debug.hashcode(obj));
		       		
		       	}
			}
			return buffer.toString();
		}
    }
        
        
    
	//-VisualNodeDropUndoInfo-------------------------------------------------------
	//
	static final class VisualNodeDropUndoInfo extends AbstractUndoInfo
	{
		//-Members---------------------------------------------------------
		//
		private final VisualGraphView view;
		private final VisualSubgraph subgraph;
		
		private final VisualNode visualNode;
		private int index;
		/**
		 * The subgraph enclosing the dropped node's visual graph; it is set only once postChange
		 * has found an index.
		 */
		private VisualSubgraph nodeParentSubgraph;
		
		/**
		 * Records a drop of vn into vsg. The index starts at -1 and is filled in only by
		 * postChange.
		 */
		public VisualNodeDropUndoInfo(UndoJournal uj, VisualGraphView vgv, VisualSubgraph vsg, VisualNode vn)
		{
			super(uj, 21);
			this.view = vgv;
			this.subgraph = vsg;
			this.visualNode = vn;
			
			this.index = -1;
		}
		
		/**
		 * After the drop, computeIndex finds where the subgraph enclosing vn sits among vsg's
		 * child subgraphs. Only a found index, 0 or more, is stored, together with that subgraph.
		 * The local index shadows the field.
		 */
		public void postChange()
		{
			super.postChange();

			int index = computeIndex(this.view, this.subgraph, this.visualNode);

			if (index >= 0)
			{
				this.index = index;
				
				DefaultVisualGraph vnvg = ((DefaultVisualNode)visualNode).getVisualGraphInternal();
				this.nodeParentSubgraph = vnvg != null ? vnvg.isInVisualSubgraph : null;
			}

			if (!isMeaningful())
				undojournal.requestKill(this);
		}
		
		/**
		 * Undo restores nothing itself.
		 */
		public void undo() throws UndoImpossibleException
		{
			super.undo();
		}
		
		/**
		 * Redo moves the enclosing subgraph to the recorded index along the paste axis; with an
		 * index of -1, moveToIndex leaves it alone.
		 */
		public void redo() throws UndoImpossibleException
		{
			super.redo();
			
			moveToIndex(this.view, this.subgraph, visualNode, nodeParentSubgraph, this.index);
		}
		
        public boolean isMeaningful()
        {
           	return true;
        }
	}
    
    
    
	//-VisualEdgeSplitUndoInfo----------------------------------------------------------------------
	//    
	static final class VisualEdgeSplitUndoInfo extends AbstractUndoInfo
	{
    	/**
    	 * Holds nothing. isMeaningful is always false, so every postChange asks the journal to
    	 * kill this record right after it is made.
    	 */
    	public VisualEdgeSplitUndoInfo(UndoJournal uj)
    	{
    		super(uj, 20);
    	}
    	
    	public void postChange()
    	{
    		super.postChange();
           	
    		if (!isMeaningful())
				undojournal.requestKill(this);
    	}
    	
     	public void undo() throws UndoImpossibleException
     	{
           	super.undo();
     	}

     	public void redo() throws UndoImpossibleException
     	{
           	super.redo();
     	}
     	
    	public boolean isMeaningful()
    	{
    		return false;
    	}
    }
	
    
    
	//-RuleChangeUndoInfo------------------------------------------------------
	//
	static final class RuleChangeUndoInfo extends AbstractUndoInfo
	{
		//-Members---------------------------------------------------------
		//
		private final VisualGraphObject visualGraphObject;
		private final String oldRule;
		private final String newRule;
		
		/**
		 * Keeps the rule names before and after the change; undo and redo set them back through
		 * setRule.
		 */
		public RuleChangeUndoInfo(UndoJournal uj, VisualGraphObject vgo, String oldRule, String newRule)
		{
			super(uj, 23);
			
			this.visualGraphObject = vgo;
			this.oldRule = oldRule;
			this.newRule = newRule;
		}
		
		public VisualGraphObject getVisualGraphObject()
		{ 
			return visualGraphObject;
		}
		
		public boolean isMeaningful()
		{
			return true;
		}

		public void postChange()
		{
			super.postChange();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}

		public void undo() throws UndoImpossibleException
		{
			super.undo();
			visualGraphObject.setRule(oldRule);
		}

		public void redo() throws UndoImpossibleException
		{
			super.redo();
			visualGraphObject.setRule(newRule);
		}
		
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(" visualgraphobject[");
			buffer.append(Debug.hashcode(visualGraphObject));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("oldrule=");
			buffer.append(oldRule);
			buffer.append(", ");
			buffer.append("newrule=");
			buffer.append(newRule);
			
			return buffer.toString();
		}
	}
	
	
	
	//-VisualPortChangeUndoInfo-------------------------------------------------------
	//
	static final class VisualPortChangeUndoInfo extends AbstractUndoInfo
	{
		//-Members---------------------------------------------------------
		//
		private final VisualGraph graph;
		private final VisualSubgraph subgraph;
		
		private final VisualEdge visualEdge;
		private final boolean isSource;

		private final VisualPort oldPort;
		private VisualPort newPort;

		private final VisualNode oldNode;
		private final VisualNode oldDeepestNode;
		
		private VisualNode newNode;
		private VisualNode newDeepestNode;
		
		/**
		 * Captures the changing end's port, its visual node and its deepest visual node before the
		 * change; isSource chooses the source or the target end. The state after the change is
		 * read in postChange.
		 */
		public VisualPortChangeUndoInfo(UndoJournal uj, VisualGraph graph, VisualSubgraph vsg, VisualEdge visualEdge, boolean isSource)
		{
			super(uj, 22);
			this.graph = graph;
			this.subgraph = vsg;
			this.visualEdge = visualEdge;
			this.isSource = isSource;
			
			oldPort = isSource ? visualEdge.getVisualSourcePort() : visualEdge.getVisualTargetPort();
			oldNode = oldPort == null ? null : oldPort.getVisualNode();
			oldDeepestNode = oldPort == null ? null : oldPort.getDeepestVisualNode();
		}
		
		public VisualEdge getVisualEdge() { return visualEdge; }
		
		public void postChange()
		{
			super.postChange();

			// The new port and nodes are read once the change is done. isMeaningful then compares
			// the port objects by identity.
			newPort = isSource ? visualEdge.getVisualSourcePort() : visualEdge.getVisualTargetPort();
			newNode = newPort == null ? null : newPort.getVisualNode();
			newDeepestNode = newPort == null ? null : newPort.getDeepestVisualNode();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}
		
		/**
		 * Undo reconnects the end to its old port. A null old port means the end had none. An old
		 * port that is no longer attached to a visual node is replaced by the same-named port of
		 * the old node that leads to the old deepest node.
		 */
		public void undo() throws UndoImpossibleException
		{
			super.undo();

			assertPortsMatchNodes(visualEdge);
			
			VisualNode visualNodeSource = visualEdge.getVisualSource();
			VisualNode visualNodeTarget = visualEdge.getVisualTarget();

			VisualPort vPSource = visualEdge.getVisualSourcePort();
			VisualPort vPTarget = visualEdge.getVisualTargetPort();

			VisualPort oldPortResolved = null;
			if (oldPort == null)
			{
				oldPortResolved = null;
			}
			else
			{
				if (oldPort.getVisualNode() == null)
				{
					oldPortResolved = resolveVisualPortByNameAndLeafVisualNode(oldNode, oldPort, oldDeepestNode);
				}
				else
				{
					oldPortResolved = oldPort;
				}
			}
			
			if (isSource)
			{
				// When both saved values are null, the end is cleared. Otherwise the edge first
				// gets a node on that end with no port: the old port's node when the end is
				// currently empty, or the resolved port's node after the edge is unregistered from
				// its current port. connectSource then attaches the resolved port to whatever node
				// the end now has.
				if (oldNode == null && oldPort == null)
				{
					InteractionUtil.connectSource(visualEdge, null, null);
				}
				else
				{
					if (visualNodeSource == null && oldPort != null)
					{
						((DefaultVisualEdge)visualEdge).setVisualSourceAndPort(oldPort.getVisualNode(), null);
					}
					else
					if (visualNodeSource != null && oldPort != null)
					{
						//source is already some other port, we have to kill its reference
						//to the current visualedge so as not to leave any dangling references
						//to this visualedge in some existing port's edges() collection.
						if (vPSource != null)
						{
							if (vPSource.isRegistered(visualEdge))
							{
								if (vPSource instanceof DefaultVisualPort)
									((DefaultVisualPort)vPSource).unregister(visualEdge);
								else
									((DefaultVisualPortWrapper)vPSource).unregister(visualEdge);
							}
						}

						((DefaultVisualEdge)visualEdge).setVisualSourceAndPort(oldPortResolved.getVisualNode(), null);
					}
				}
				
				InteractionUtil.connectSource(
					visualEdge,
					visualEdge.getVisualSource(),
					oldPortResolved);
			}
			else
			{
				// The target end follows the same steps as the source end.
				if (oldNode == null && oldPort == null)
				{
					InteractionUtil.connectTarget(visualEdge, null, null);
				}
				else
				{
					if (visualNodeTarget == null && oldPort != null)
					{
						((DefaultVisualEdge)visualEdge).setVisualTargetAndPort(oldPort.getVisualNode(), null);
					}
					else
					if (visualNodeTarget != null && oldPort != null)
					{
						//target is already some other port, we have to kill its reference
						//to the current visualedge so as not to leave any dangling references
						//to this visualedge in some existing port's edges() collection.
						if (vPTarget != null)
						{
							if (vPTarget.isRegistered(visualEdge))
							{
								if (vPTarget instanceof DefaultVisualPort)
									((DefaultVisualPort)vPTarget).unregister(visualEdge);
								else
									((DefaultVisualPortWrapper)vPTarget).unregister(visualEdge);
							}
						}

						((DefaultVisualEdge)visualEdge).setVisualTargetAndPort(oldPortResolved.getVisualNode(), null);
					}
				}

				InteractionUtil.connectTarget(
					visualEdge,
					visualEdge.getVisualTarget(),
					oldPortResolved);
			}
			
			// Only the changed end is recomputed: updatePosition gets true for that end and false
			// for the other.
			visualEdge.updatePosition(isSource, !isSource);

			assertPortsMatchNodes(visualEdge);
		}
		
		/**
		 * Redo resolves the new port the same way and connects the new node and port directly,
		 * without the unregister step that undo performs.
		 */
		public void redo() throws UndoImpossibleException
		{
			super.redo();
			
			VisualPort newPortResolved = null;
			if (newPort == null)
			{
				newPortResolved = null;
			}
			else
			{
				if (newPort.getVisualNode() == null)
				{
					newPortResolved = resolveVisualPortByNameAndLeafVisualNode(newNode, newPort, newDeepestNode);
				}
				else
				{
					newPortResolved = newPort;
				}
			}
			
			if (isSource)
			{
				InteractionUtil.connectSource(
					visualEdge,
					newNode,
					newPortResolved);
			}
			else
			{
				InteractionUtil.connectTarget(
					visualEdge,
					newNode,
					newPortResolved);
			}
			
			visualEdge.updatePosition(isSource, !isSource);
		}
		
		/**
		 * The record is kept only when the end moved to a different port object. Reconnecting to
		 * the same port, or going from null to null, is dropped in postChange.
		 */
		public boolean isMeaningful()
		{
			if (oldPort != newPort)
				return true;
			else
				return false;
		}
		
		/**
		 * vn0 and vp0 are the old node and port, vn1 and vp1 the new ones, each followed by its
		 * port name or nil.
		 */
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(" ");
			buffer.append("visualedge [");
			buffer.append(Debug.hashcode(visualEdge));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("id=");
			buffer.append(visualEdge.getID());
			buffer.append(" ");
			
			buffer.append(" ");
			buffer.append("source=");
			buffer.append(isSource);
			buffer.append(" ");
			buffer.append("vn0 [");
			buffer.append(Debug.hashcode(oldNode));
			buffer.append("]");
			buffer.append(" ");
			buffer.append(" vp0 [");
			buffer.append(Debug.hashcode(oldPort));
			buffer.append("]");
			buffer.append(" ");
			
			buffer.append(oldPort != null ? oldPort.getPort().getDenotation().getName() : "nil");
			buffer.append(" ");
			buffer.append("vn1 [");
			buffer.append(Debug.hashcode(newNode));
			buffer.append("]");
			buffer.append(" ");
			buffer.append(" vp1 [");
			buffer.append(Debug.hashcode(newPort));
			buffer.append("]");
			buffer.append(" ");
			
			buffer.append(newPort != null ? newPort.getPort().getDenotation().getName() : "nil");
			return buffer.toString();
		}
	}
	
    
    
	//-VisualEdgeRemoveUndoInfo-------------------------------------------------------------------------
	//
	static final class VisualEdgeRemoveUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
    	private final VisualGraphView view;
    	private final VisualGraph graph;
    	private final VisualSubgraph subgraph;
    	
    	final VisualEdge visualedge;
    	private final Edge edge;
    	private final VisualPort sourcePort;
    	private final VisualPort targetPort;
    	private final VisualNode sourceNode;
    	private final VisualNode targetNode;
    	private final VisualNode sourceDeepestNode;
    	private final VisualNode targetDeepestNode;
    	private final boolean isolated;
    	private final String rule;
    	
    	/**
    	 * The edge's successor in its container's ordered edge map, regular or isolated, so undo
    	 * can reinsert the edge at the same place.
    	 */
    	private final VisualEdge successorEdge;
    	/**
    	 * The successor in the free drawing order; null unless the drawing order was DRAW_FREE
    	 * when the edge was removed.
    	 */
    	private final VisualGraphObject drawingOrderObject;
    	
    	/**
    	 * Captured before removal: the model edge, both ports, nodes and deepest nodes, the rule,
    	 * and the neighbours in edge order and drawing order. subgraph selects the container; when
    	 * it is null, graph must be a DefaultVisualGraphView.
    	 */
    	public VisualEdgeRemoveUndoInfo(UndoJournal uj, VisualGraphView vgv, VisualGraph graph, VisualSubgraph subgraph, VisualEdge visualedge, boolean isolated)
    	{
    		super(uj, 17);
    		
    		this.view = vgv;
    		this.graph = graph;
    		this.subgraph = subgraph;
    		this.visualedge = visualedge;
    		edge = visualedge.getEdge();
    		sourcePort = visualedge.getVisualSourcePort();
    		targetPort = visualedge.getVisualTargetPort();
    		sourceNode = visualedge.getVisualSource();
    		targetNode = visualedge.getVisualTarget();

    		if (visualedge.getVisualSourcePort() != null)
    			sourceDeepestNode = visualedge.getVisualSourcePort().getDeepestVisualNode();
    		else
    			sourceDeepestNode = null;
    		
    		if (visualedge.getVisualTargetPort() != null)
    			targetDeepestNode = visualedge.getVisualTargetPort().getDeepestVisualNode();
    		else
    			targetDeepestNode = null;
    		
    		this.isolated = isolated;
    		
    		rule = ((AbstractVisualGraphObject)visualedge).getRule();

    		if (subgraph != null)
    		{
				DefaultVisualSubgraph dvs = (DefaultVisualSubgraph)subgraph;
				//mark edges
				successorEdge = isolated ?
					(VisualEdge)dvs.visualgraph.isolatedvisualedges.getSuccessor(new Long(visualedge.getID()))
					:
					(VisualEdge)dvs.visualgraph.visualedges.getSuccessor(new Long(visualedge.getID()));
				
				if (dvs.visualgraph.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
					drawingOrderObject = (VisualGraphObject)dvs.visualgraph.vgoMap.getSuccessor(new Long(visualedge.getID()));
				else
					drawingOrderObject = null;
			}
			else
			{
				DefaultVisualGraphView dvgv = (DefaultVisualGraphView)graph;
				
				successorEdge = isolated ?
					(VisualEdge)dvgv.isolatedvisualedges.getSuccessor(new Long(visualedge.getID()))
					:
					(VisualEdge)dvgv.visualedges.getSuccessor(new Long(visualedge.getID()));

				if (dvgv.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
					drawingOrderObject = (VisualGraphObject)dvgv.vgoMap.getSuccessor(new Long(visualedge.getID()));
				else
					drawingOrderObject = null;
			}
    	}
    	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	/**
      	 * Puts the edge back. The subgraph group's size adjustment is off and rule checks are
      	 * pushed off for the whole restore, and both are restored in finally. Detached saved ports
      	 * are resolved by name and leaf node. The edge's ports are cleared, its ends are set
      	 * directly, it is inserted before its saved successor, and then both ends are connected.
      	 * Finally its rule and geometry are restored.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();

			CompositeGroup cg = null;
			if(this.subgraph != null)
				cg = this.subgraph.getCompositeGroup();
			
			if(cg != null)
				cg.internalEnableSizeAdjustment(false);
			
			RuleConfiguration ruleConfiguration = view.getRuleConfiguration();
			
			//suppress rule checks while restoring
			ruleConfiguration.enableRuleChecksWithStack(false);
			
			try
			{
				VisualPort sourcePortResolved = null;
				if (sourcePort != null)
				{
					if (sourcePort.getVisualNode() == null)
					{
						sourcePortResolved = resolveVisualPortByNameAndLeafVisualNode(sourceNode, sourcePort, sourceDeepestNode);
					}
					else
					{
						sourcePortResolved = sourcePort;
					}
				}
				VisualPort targetPortResolved = null;
				if (targetPort != null)
				{
					if (targetPort.getVisualNode() == null)
					{
						targetPortResolved = resolveVisualPortByNameAndLeafVisualNode(targetNode, targetPort, targetDeepestNode);
					}
					else
					{
						targetPortResolved = targetPort;
					}
				}
					
				DefaultVisualEdge defaultVisualEdge = (DefaultVisualEdge)visualedge;
					
				if (subgraph == null)
				{
					DefaultVisualGraphView dvgv = (DefaultVisualGraphView)graph;
					if (isolated)
					{
						// killPorts clears whatever ports the edge still holds before its ends are
						// set directly and connect runs.
						InteractionUtil.killPorts(visualedge);

						defaultVisualEdge.setVisualSourceAndPort(sourceNode, sourcePortResolved);
						defaultVisualEdge.setVisualTargetAndPort(targetNode, targetPortResolved);

						dvgv.addIsolatedVisualEdgeDefaultInternal(
								this.visualedge,
								successorEdge,
								true);

						InteractionUtil.connect(
							visualedge,
							sourceNode,
							targetNode,
							sourcePortResolved,
							targetPortResolved);
					}
					else
					{
						InteractionUtil.killPorts(visualedge);

						// A non-isolated edge also gets its model edge back before being added, so
						// the container receives an edge that still refers to it.
						defaultVisualEdge.setVisualSourceAndPort(sourceNode, sourcePortResolved);
						defaultVisualEdge.setVisualTargetAndPort(targetNode, targetPortResolved);
						
						//add edge to its graph
						defaultVisualEdge.setEdge(edge);

						dvgv.addVisualEdgeInternal(
							visualedge,
							successorEdge,
							true,
							true,
							true,
							true,
							true);
	
						InteractionUtil.connect(
							visualedge,
							sourceNode,
							targetNode,
							sourcePortResolved,
							targetPortResolved);
					}

					// In free drawing order, the edge is placed again relative to its saved
					// drawing-order successor in both the object map and the proxy map, and the
					// composites are rehashed.
					if (dvgv.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
					{
						if (drawingOrderObject != null)
						{
 							dvgv.vgoMap.moveBefore(new Long(drawingOrderObject.getID()), new Long(visualedge.getID()));
 							dvgv.vgoproxyMap.moveBefore(new Long(drawingOrderObject.getID()), new Long(visualedge.getID()));
 							dvgv.rehashComposites();
 						}
					}
				}
				else
				{
					DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph)subgraph;

					if (isolated)
					{
						InteractionUtil.killPorts(visualedge);

						defaultVisualEdge.setVisualSourceAndPort(sourceNode, sourcePortResolved);
						defaultVisualEdge.setVisualTargetAndPort(targetNode, targetPortResolved);

						dvsg.addIsolatedVisualEdgeDefaultInternal(
								this.visualedge,
								successorEdge,
								true);

						InteractionUtil.connect(
							visualedge,
							sourceNode,
							targetNode,
							sourcePortResolved,
							targetPortResolved);
					}
					else
					{
						InteractionUtil.killPorts(visualedge);

						defaultVisualEdge.setVisualSourceAndPort(sourceNode, sourcePortResolved);
						defaultVisualEdge.setVisualTargetAndPort(targetNode, targetPortResolved);

						//add edge to its graph
						defaultVisualEdge.setEdge(edge);

						dvsg.addVisualEdgeInternal(
							visualedge,
							successorEdge,
							true,
							true,
							true,
							true,
							true);

						InteractionUtil.connect(
							visualedge,
							sourceNode,
							targetNode,
							sourcePortResolved,
							targetPortResolved);
					}
					
					if (dvsg.visualgraph.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
					{
						if (drawingOrderObject != null)
						{
 							dvsg.visualgraph.vgoMap.moveBefore(new Long(drawingOrderObject.getID()), new Long(visualedge.getID()));
 							dvsg.visualgraph.vgoproxyMap.moveBefore(new Long(drawingOrderObject.getID()), new Long(visualedge.getID()));
 							dvsg.rehashComposites();
						}
					}
				}
					
				visualedge.setRule(rule);
				visualedge.getComposite().adjustGeometry();
			}
			finally
			{
				ruleConfiguration.enableRuleChecksFromStack();
				
				if (cg != null)
					cg.internalEnableSizeAdjustment(true);
			}

			assertPortsMatchNodes(visualedge);
     	}

      	/**
      	 * Redo removes the edge again, from graph when that is set and otherwise from subgraph. A
      	 * non-isolated edge is then also disconnected from both ends. An IllegalEdgeException ends
      	 * redo quietly after finally restores rule checks and size adjustment.
      	 */
      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
			CompositeGroup cg = null;
			if(this.subgraph != null)
				cg = this.subgraph.getCompositeGroup();
			
			if(cg != null)
				cg.internalEnableSizeAdjustment(false);
			
			RuleConfiguration ruleConfiguration = view.getRuleConfiguration();
			ruleConfiguration.enableRuleChecksWithStack(false);
			
			try
			{
				if (graph != null)
				{
					if(this.isolated)
					{
						graph.removeIsolatedVisualEdge(this.visualedge);
					}
					else
					{
						graph.removeVisualEdge(this.visualedge);
		
						InteractionUtil.connect(
							visualedge,
							null,
							null,
							null,
							null);
					}
				}
				else
				{
					if(this.isolated)
					{
						this.subgraph.removeIsolatedVisualEdge(this.visualedge);
					}
					else
					{
						this.subgraph.removeVisualEdge(this.visualedge);

						InteractionUtil.connect(
							visualedge,
							null,
							null,
							null,
							null);
					}
				}
			}
			catch(IllegalEdgeException ive)
			{
				return;
			}
			finally
			{
				ruleConfiguration.enableRuleChecksFromStack();
				
				if(cg != null)
					cg.internalEnableSizeAdjustment(true);
			}
		}
      	
		public boolean isMeaningful()
		{
			return true;
		}
		
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(VisualEdgeUtil.longDescription(graph, subgraph, visualedge, sourceNode, sourcePort, targetNode, targetPort));
			buffer.append(" ");
			buffer.append("isolated=");
			buffer.append(isolated);
			return buffer.toString();
		}
    }
    
    
    
	//-VisualEdgeAddUndoInfo-------------------------------------------------------------------------
	//
	static final class VisualEdgeAddUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
    	private final VisualGraphView view;
    	private final VisualGraph graph;
    	private final VisualSubgraph subgraph;
    	
    	final VisualEdge visualedge;
    	final Edge edge;
    	private final VisualPort sourcePort;
    	private final VisualPort targetPort;
    	private final VisualNode sourceNode;
    	private final VisualNode targetNode;
    	private final VisualNode sourceDeepestNode;
    	private final VisualNode targetDeepestNode;
    	private final boolean isolated;
    	private final String rule;
    	
    	/**
    	 * Captures the edge's ends and rule when the record is built, and redo re-creates exactly
    	 * these connections, so the edge must already have them at that point. graph is used when
    	 * it is non-null, otherwise subgraph.
    	 */
    	public VisualEdgeAddUndoInfo(UndoJournal uj, VisualGraphView vgv, VisualGraph graph, VisualSubgraph subgraph, VisualEdge visualedge, boolean isolated)
    	{
    		super(uj, 16);
    		
    		this.view = vgv;
    		this.graph = graph;
    		this.subgraph = subgraph;
    		
    		this.visualedge = visualedge;
    		edge = visualedge.getEdge();
    		sourcePort = visualedge.getVisualSourcePort();
    		targetPort = visualedge.getVisualTargetPort();
    		sourceNode = visualedge.getVisualSource();
    		targetNode = visualedge.getVisualTarget();
    		
    		sourceDeepestNode = visualedge.getVisualSourcePort() == null ? null : visualedge.getVisualSourcePort().getDeepestVisualNode();
    		targetDeepestNode = visualedge.getVisualTargetPort() == null ? null : visualedge.getVisualTargetPort().getDeepestVisualNode();
    		
    		this.isolated = isolated;

    		rule = visualedge.getRule();
    	}
    	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	/**
      	 * Undo removes the edge only while it still has an internal visual graph, so an edge
      	 * already taken out elsewhere is left alone. An IllegalEdgeException is ignored.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();
           	
			CompositeGroup cg = null;
			if(this.subgraph != null)
				cg = this.subgraph.getCompositeGroup();
			
			if(cg != null)
				cg.internalEnableSizeAdjustment(false);
			
			try
			{
				if (graph != null)
				{
					if (((DefaultVisualEdge)visualedge).getVisualGraphInternal() != null)
					{
						if(this.isolated)
						{
							graph.removeIsolatedVisualEdge(this.visualedge);
						}
						else
						{
							graph.removeVisualEdge(this.visualedge);
						}
					}
				}
				else
				{
					if (((DefaultVisualEdge)visualedge).getVisualGraphInternal() != null)
					{
						if(this.isolated)
						{
							this.subgraph.removeIsolatedVisualEdge(this.visualedge);
						}
						else
						{
							this.subgraph.removeVisualEdge(this.visualedge);
						}
					}
				}
			}
			catch(IllegalEdgeException ive)
			{
			}
			finally
			{
				if(cg != null)
					cg.internalEnableSizeAdjustment(true);
			}

			assertPortsMatchNodes(visualedge);
     	}

      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
			CompositeGroup cg = null;
			if(this.subgraph != null)
				cg = this.subgraph.getCompositeGroup();
			
			if(cg != null)
				cg.internalEnableSizeAdjustment(false);
			
			try
			{
					// A detached saved port is replaced: by name alone when no deepest node was
					// known, otherwise by name and leaf node.
					VisualPort vPSourceResolved = null;
					if (sourcePort != null)
					{
						if (sourcePort.getVisualNode() == null)
						{
							if (sourceDeepestNode == null)
							{
								vPSourceResolved = resolveVisualPortByName(sourceNode, sourcePort);
							}
							else
							{
								//a node can have several ports with the same name, pointing differently
								//deep into the subgraph hierarchy, so the leaf node is used as well
								vPSourceResolved = resolveVisualPortByNameAndLeafVisualNode(sourceNode, sourcePort, sourceDeepestNode);
							}
						}
						else
						{
							vPSourceResolved = sourcePort;
						}
					}
					VisualPort vPTargetResolved = null;
					if (targetPort != null)
					{
						if (targetPort.getVisualNode() == null)
						{
							if (targetDeepestNode == null)
							{
								vPTargetResolved = resolveVisualPortByName(targetNode, targetPort);
							}
							else
							{
								vPTargetResolved = resolveVisualPortByNameAndLeafVisualNode(targetNode, targetPort, targetDeepestNode);
							}
						}
						else
						{
							vPTargetResolved = targetPort;
						}
					}
					
					// Unlike VisualEdgeRemoveUndoInfo, this uses the public add methods, so the
					// edge is not put back at any particular position.
					if (graph != null)
					{
						InteractionUtil.killPorts(visualedge);

						((DefaultVisualEdge)visualedge).setVisualSourceAndPort(sourceNode, vPSourceResolved);
						((DefaultVisualEdge)visualedge).setVisualTargetAndPort(targetNode, vPTargetResolved);
						
						if (this.isolated)
						{
							graph.addIsolatedVisualEdge(this.visualedge);
						}
						else
						{
							//add edge to its graph
							((DefaultVisualEdge)visualedge).setEdge(edge);
							graph.addVisualEdge(this.visualedge);
						}
						
						InteractionUtil.connect(
							visualedge,
							sourceNode,
							targetNode,
							vPSourceResolved,
							vPTargetResolved);
					}
					else
					{
						InteractionUtil.killPorts(visualedge);

						((DefaultVisualEdge)visualedge).setVisualSourceAndPort(sourceNode, vPSourceResolved);
						((DefaultVisualEdge)visualedge).setVisualTargetAndPort(targetNode, vPTargetResolved);
	
						if (this.isolated)
						{
							subgraph.addIsolatedVisualEdge(this.visualedge);
						}
						else
						{
							//add edge to its graph
							((DefaultVisualEdge)visualedge).setEdge(edge);
	
							subgraph.addVisualEdge(this.visualedge);
						}
						
						InteractionUtil.connect(
							visualedge,
							sourceNode,
							targetNode,
							vPSourceResolved,
							vPTargetResolved);
					}
					
					visualedge.setRule(rule);
					visualedge.getComposite().adjustGeometry();
			}
			finally
			{
				if (cg != null)
					cg.internalEnableSizeAdjustment(true);
			}
		}
      	
		public boolean isMeaningful()
		{
			return true;
		}
		
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(VisualEdgeUtil.longDescription(graph, subgraph, visualedge, sourceNode, sourcePort, targetNode, targetPort));
			buffer.append(" ");
			buffer.append("isolated=");
			buffer.append(isolated);
			return buffer.toString();
		}
    }
    
    
    
	//-VisualNodeRemoveUndoInfo-------------------------------------------------------------------------
	//
	static final class VisualNodeRemoveUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
		final VisualGraphView visualgraphview;
    	final VisualGraph visualgraph;
    	final VisualSubgraph visualsubgraph;
    	final VisualNode visualnode;
    	
    	private final VisualNodeUtil.VNMoveMemento moveMemento;
    	
    	/**
    	 * The node's position among sibling subgraphs along the paste axis, or -1; it is set only
    	 * when the node lived in a subgraph.
    	 */
    	int index;
    	
    	private final VisualNode successorNode;
    	private final VisualGraphObject drawingOrderObject;
    	
    	/**
    	 * Captured before removal: a move memento of the node, its sibling index when it is inside
    	 * a subgraph, its successor in the container's node order and, under DRAW_FREE, its
    	 * drawing-order successor. When visualsubgraph is null, visualgraphview must be a
    	 * DefaultVisualGraphView.
    	 */
    	public VisualNodeRemoveUndoInfo(UndoJournal uj, VisualGraphView visualgraphview, VisualGraph visualgraph, VisualSubgraph visualsubgraph, VisualNode visualnode)
    	{
    		super(uj, 15);
    		
    			this.index = -1;
    			
    			this.visualgraphview = visualgraphview;
    			this.visualgraph = visualgraph;
    			this.visualsubgraph = visualsubgraph;
    			this.visualnode = visualnode;
    			this.moveMemento = new VisualNodeUtil.VNMoveMemento(visualnode, true, false);
    			
    			if (visualsubgraph != null)
    			{
    				int index = UndoInfos.computeIndexSimple(visualgraphview, visualsubgraph, visualnode);
    				
    				if (index >= 0)
    					this.index = index;
    				
    				DefaultVisualSubgraph dvs = (DefaultVisualSubgraph)
    					visualsubgraph;
    				
    				//mark nodes in drawing order
    				successorNode = (VisualNode)dvs.visualgraph.visualnodes.getSuccessor(new Long(visualnode.getID()));
    				
    				if (dvs.visualgraph.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
    					drawingOrderObject = (VisualGraphObject)dvs.visualgraph.vgoMap.getSuccessor(new Long(visualnode.getID()));
    				else
    					drawingOrderObject = null;
    			}
    			else
    			{
    				DefaultVisualGraphView dvgv = (DefaultVisualGraphView)visualgraphview;
    				//mark nodes in drawing order
    				successorNode = (VisualNode)dvgv.visualnodes.getSuccessor(new Long(visualnode.getID()));
    				
    				if (dvgv.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
    					drawingOrderObject = (VisualGraphObject)dvgv.vgoMap.getSuccessor(new Long(visualnode.getID()));
    				else
    					drawingOrderObject = null;
    			}
    	}
    	
    	public VisualNode getVisualNode() { return this.visualnode; }
    	
      	public boolean isMeaningful()
      	{
      		return true;
      	}
      	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	/**
      	 * Re-adds the node with its group's size adjustment and its own attributable events off,
      	 * both restored in finally. A subgraph with a recorded index is first moved back among its
      	 * siblings. The node is then inserted before its saved successor, or added plainly when it
      	 * had none. Its drawing order and position are restored and its geometry adjusted.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();

			CompositeGroup cg = null;
			if(this.visualsubgraph != null)
				cg = this.visualsubgraph.getCompositeGroup();
			
			if(cg != null)
				cg.internalEnableSizeAdjustment(false);
			
			boolean events_enabled =  this.visualnode.areAttributableEventsEnabled();
			
			this.visualnode.disableAttributableEvents();
			
			try
			{
				//remember, index != -1 is only set when visualsubgraph is not null!
				if(index != -1 && this.visualnode instanceof VisualSubgraph)
				{
					UndoInfos.moveToIndex(this.visualgraphview, this.visualsubgraph, this.visualnode, (VisualSubgraph)this.visualnode, index);
				}
					
				if(visualsubgraph == null)
				{
					DefaultVisualGraph dvg = (DefaultVisualGraph)visualgraph;
					
					if (successorNode != null)
					{
						dvg.addVisualNodeInternal(
							visualnode,
							successorNode,
							true,
							true,
							true,
							true
							);
					}
					else
					{
						dvg.addVisualNodeInternal(
							visualnode,
							true,
							true,
							true
							);
					}
					
					if (dvg.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
					{
						if (drawingOrderObject != null)
						{
							dvg.vgoMap.moveBefore(new Long(drawingOrderObject.getID()), new Long (visualnode.getID()));
							dvg.vgoproxyMap.moveBefore(new Long(drawingOrderObject.getID()), new Long (visualnode.getID()));
							dvg.rehashComposites();
						}
					}
					
					//push old node to its old location
					moveMemento.apply(visualnode);

					visualnode.getComposite().adjustGeometry();
				}
				else
				{
					DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph)
						visualsubgraph;
					
					if (successorNode != null)
					{
						dvsg.addVisualNodeInternal(
							visualnode,
							successorNode,
							true,
							true,
							false,
							false
							);
					}
					else
					{
						dvsg.addVisualNodeInternal(
							visualnode,
							true,
							false,
							false
							);
					}
					
					if (dvsg.visualgraph.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE)
					{
						if (drawingOrderObject != null)
						{
							dvsg.visualgraph.vgoMap.moveBefore(new Long(drawingOrderObject.getID()), new Long(visualnode.getID()));
							dvsg.visualgraph.vgoproxyMap.moveBefore(new Long(drawingOrderObject.getID()), new Long(visualnode.getID()));
							dvsg.rehashComposites();
						}
					}
					
					//push old node to its old location
					moveMemento.apply(visualnode);
					
					visualnode.getComposite().adjustGeometry();
				}
     		}
			finally
			{
				if (events_enabled)
					this.visualnode.enableAttributableEvents();
				
				if(cg != null)
					cg.internalEnableSizeAdjustment(true);
			}
     	}

      	/**
      	 * Redo removes the node again. An IllegalNodeException ends redo after the finally block
      	 * restores events and size adjustment.
      	 */
      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
           	CompositeGroup cg = null;
           	if(this.visualsubgraph != null)
           		cg = this.visualsubgraph.getCompositeGroup();
           	
           	if(cg != null)
           		cg.internalEnableSizeAdjustment(false);
           	
           	boolean events_enabled = this.visualnode.areAttributableEventsEnabled();
           	
           	this.visualnode.disableAttributableEvents();
           	
           	try
           	{
				if(visualgraph != null)
					visualgraph.removeVisualNode(this.visualnode);
				else
					visualsubgraph.removeVisualNode(this.visualnode, true);
				
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
			finally
			{
			   	if (events_enabled)
			   		this.visualnode.enableAttributableEvents();

 				if(cg != null)
					cg.internalEnableSizeAdjustment(true);
			}
		}
      	

		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(visualnode instanceof VisualSubgraph ? " vsg " : " vn ");
			buffer.append("[");
			buffer.append(Debug.hashcode(visualnode));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("parent ");
			buffer.append(visualsubgraph == null ? "vgv ["+Debug.hashcode(visualgraph)+"]" : "vsg ["+Debug.hashcode(visualsubgraph)+"]");
			return buffer.toString();
		}
    }
    
    
    
	//-VisualNodeAddUndoInfo-------------------------------------------------------------------------
	//
	static final class VisualNodeAddUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
    	private final VisualGraphView view;
    	private final VisualGraph graph;
    	private final VisualSubgraph subgraph;

    	private final VisualNode visualNode;
    	
    	private final VisualNodeUtil.VNMoveMemento moveMemento;
    	
    	/**
    	 * The move memento is taken at construction so that redo can put the node back where it
    	 * was.
    	 */
    	public VisualNodeAddUndoInfo(UndoJournal uj, VisualGraphView view, VisualGraph graph, VisualSubgraph subgraph, VisualNode visualNode)
    	{
    		super(uj, 14);
    		
    			this.view = view;
    			this.graph = graph;
    			this.subgraph = subgraph;
    			this.visualNode = visualNode;
    			
    			this.moveMemento = new VisualNodeUtil.VNMoveMemento(visualNode, true, false);
    	}
	    	
    	public VisualNode getVisualNode() { return this.visualNode; }
    	
      	public boolean isMeaningful()
      	{
      		return true;
      	}
      	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	/**
      	 * Undo removes the node, from graph when that is set and otherwise from subgraph, with
      	 * size adjustment and the node's attributable events off. An illegal node ends undo
      	 * quietly.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();

           	CompositeGroup cg = null;
           	if(this.subgraph != null)
           		cg = this.subgraph.getCompositeGroup();
           	
           	if(cg != null)
           		cg.internalEnableSizeAdjustment(false);
           	
           	boolean events_enabled = this.visualNode.areAttributableEventsEnabled();
           	
           	this.visualNode.disableAttributableEvents();
           	
           	try
           	{
				if(graph != null)
				{
					graph.removeVisualNode(this.visualNode);
				}
				else
				{
					subgraph.removeVisualNode(this.visualNode, true);
				}
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
			finally
			{
			   	if (events_enabled)
			   		this.visualNode.enableAttributableEvents();
			   	
				if(cg != null)
					cg.internalEnableSizeAdjustment(true);
			}
     	}

      	/**
      	 * Redo re-adds the node, to graph through its public method or to subgraph through the
      	 * internal one, then applies the memento and adjusts the geometry.
      	 */
      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
			CompositeGroup cg = null;
			if(this.subgraph != null)
				cg = this.subgraph.getCompositeGroup();
			
			if(cg != null)
				cg.internalEnableSizeAdjustment(false);
			
			boolean events_enabled = this.visualNode.areAttributableEventsEnabled();
			
			this.visualNode.disableAttributableEvents();
			
			try
			{
				if(graph != null)
					graph.addVisualNode(this.visualNode);
				else
					((DefaultVisualSubgraph)subgraph).addVisualNodeInternal(this.visualNode, true, false, false);
				
				//push old node to its old location
				moveMemento.apply(visualNode);
				
				this.visualNode.getComposite().adjustGeometry();
			}
			finally
			{
			   	if (events_enabled)
			   		this.visualNode.enableAttributableEvents();
			   	
				if(cg != null)
					cg.internalEnableSizeAdjustment(true);
			}
		}
      	

		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(visualNode instanceof VisualSubgraph ? " vsg " : " vn ");
			buffer.append("[");
			buffer.append(Debug.hashcode(visualNode));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("parent ");
			buffer.append(subgraph == null ? "vgv ["+Debug.hashcode(graph)+"]" : "vsg ["+Debug.hashcode(subgraph)+"]");
			return buffer.toString();
		}
    }
    
    
    
	//-EdgeRemoveUndoInfo--------------------------------------------------------------------------
	//
	static final class EdgeRemoveUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
    	private final Graph graph;
    	private final Subgraph subgraph;
    	
    	final Edge edge;
    	private final Node sourceNode;
    	private final Node targetNode;
    	
    	/**
    	 * Keeps the container and the edge's source and target at construction; graph takes
    	 * precedence over subgraph in undo and redo.
    	 */
    	public EdgeRemoveUndoInfo(UndoJournal uj, Graph graph, Subgraph subgraph, Edge edge)
    	{
    		super(uj, 13);

    		this.graph = graph;
    		this.subgraph = subgraph;
    		this.edge = edge;
    		sourceNode = edge.getSource();
    		targetNode = edge.getTarget();
    	}
    	
    	/**
    	 * Derives graph or subgraph from the container's type; a container that is neither leaves
    	 * both null.
    	 */
    	public EdgeRemoveUndoInfo(UndoJournal uj, GraphObjectContainer goc, Edge edge)
    	{
    		super(uj, 13);

    		graph = goc instanceof Graph ? (Graph)goc : null;
    		subgraph = goc instanceof Subgraph ? (Subgraph)goc : null; 
    		this.edge = edge;
    		sourceNode = edge.getSource();
    		targetNode = edge.getTarget();
    	}
	    	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	/**
      	 * The saved ends are written back before the edge is re-added, so the model receives the
      	 * edge with the ends it had when it was removed. Illegal edge or node exceptions end undo
      	 * quietly.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();
           	
			edge.setSourceInternal(sourceNode);
			edge.setTargetInternal(targetNode);

			try
			{
				if(graph != null)
				{
					graph.addEdge(this.edge);
				}
				else
				{
					subgraph.addEdge(this.edge);
				}
			}
			catch(IllegalEdgeException ive)
			{
				return;
			}
			catch(IllegalNodeException ive)
			{
				return;
			}
     	}
 
      	/**
      	 * Redo also resets the ends before removing the edge again.
      	 */
      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
			edge.setSourceInternal(sourceNode);
			edge.setTargetInternal(targetNode);
			
			try
			{
				if(graph != null)
				{
					graph.removeEdge(this.edge);
				}
				else
				{
					subgraph.removeEdge(this.edge);
				}
			}
			catch(IllegalEdgeException ive)
			{
				return;
			}
		}
      	
      	
      	public boolean isMeaningful()
      	{
      		return true;
      	}
      	

		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(" ");
			buffer.append("(sub)graph [");
			buffer.append(subgraph == null ? Debug.hashcode(graph) : Debug.hashcode(subgraph));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("edge [");
			buffer.append(Debug.hashcode(edge));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("edge-source [");
			buffer.append(Debug.hashcode(edge.getSource()));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("edge-target [");
			buffer.append(Debug.hashcode(edge.getTarget()));
			buffer.append("]");
			return buffer.toString();
		}
    }
 
    
    
	//-EdgeAddUndoInfo--------------------------------------------------------------------------
	//
	static final class EdgeAddUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
    	private final Graph graph;
    	private final Subgraph subgraph;
    	
    	final Edge edge;
    	private final Node sourceNode;
    	private final Node targetNode;
    	
    	/**
    	 * Mirror of EdgeRemoveUndoInfo: undo removes the edge and redo adds it back, both after
    	 * resetting the saved ends.
    	 */
    	public EdgeAddUndoInfo(UndoJournal uj, Graph graph, Subgraph subgraph, Edge edge)
    	{
    		super(uj, 12);

    		this.graph = graph;
    		this.subgraph = subgraph;
    		this.edge = edge;
    		sourceNode = edge.getSource();
    		targetNode = edge.getTarget();
    	}
	    	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();
           	
			edge.setSourceInternal(sourceNode);
			edge.setTargetInternal(targetNode);

			try
			{
				if(graph != null)
				{
					graph.removeEdge(this.edge);
				}
				else
				{
					subgraph.removeEdge(this.edge);
				}
			}
			catch(IllegalEdgeException ive)
			{
				return;
			}
     	}
 
      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
			edge.setSourceInternal(sourceNode);
			edge.setTargetInternal(targetNode);
			
			try
			{
				if(graph != null)
				{
					graph.addEdge(this.edge);
				}
				else
				{
					subgraph.addEdge(this.edge);
				}
			}
			catch(IllegalNodeException ive)
			{
				return;
			}
			catch(IllegalEdgeException ive)
			{
				return;
			}
		}
      	
      	
      	public boolean isMeaningful()
      	{
      		return true;
      	}
      	

		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(" ");
			buffer.append("(sub)graph [");
			buffer.append(subgraph == null ? Debug.hashcode(graph) : Debug.hashcode(subgraph));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("edge [");
			buffer.append(Debug.hashcode(edge));
			buffer.append("]");
			return buffer.toString();
		}
    }
 
    
    
	//-NodeRemoveUndoInfo--------------------------------------------------------------------------
	//
	static final class NodeRemoveUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
    	private final Graph graph;
    	private final Subgraph subgraph;

    	private final Node node;
    	
    	private boolean inhibitNodePreRemove;
    	
    	/**
    	 * Here inhibitNodePreRemove is fixed at construction, whereas NodeAddUndoInfo takes it
    	 * through a setter.
    	 */
    	public NodeRemoveUndoInfo(UndoJournal uj, Graph graph, Subgraph subgraph, Node node, boolean inhibitNodePreRemove)
    	{
    		super(uj, 11);

    		this.graph = graph;
    		this.subgraph = subgraph;
    		this.node = node;
    		
    		this.inhibitNodePreRemove = inhibitNodePreRemove;
    	}
	    	
    	public Node getNode() { return this.node; }
    	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	/**
      	 * Undo re-adds the node to graph, or to subgraph when graph is null.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();

			try
			{
				if(graph != null)
					graph.addNode(this.node);
				else
					subgraph.addNode(this.node);
				
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
     	}

      	/**
      	 * When inhibitNodePreRemove is set, both event masks are read first and 128 is disabled on
      	 * the public and internal masks during the removal. The masks read beforehand are then
      	 * passed back to the enable calls.
      	 */
      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
			try
			{
				if(graph != null)
				{
					int em = graph.getEventmask();
					int emi = graph.getEventmaskInternal();

					if (inhibitNodePreRemove)
					{
						graph.disableGraphEvents(128);
						graph.disableGraphEventsInternal(128);
					}
					
					graph.removeNode(this.node);
					
					if (inhibitNodePreRemove)
					{
						graph.enableGraphEvents(em);
						graph.enableGraphEventsInternal(emi);
					}
				}
				else
				{
					int em = subgraph.getEventmask();
    				int emi = subgraph.getEventmaskInternal();

					if (inhibitNodePreRemove)
					{
						subgraph.disableGraphEvents(128);
						subgraph.disableGraphEventsInternal(128);
					}
					
				    subgraph.removeNode(this.node);
				    
				    if (inhibitNodePreRemove)
				    {
						subgraph.enableGraphEvents(em);
						subgraph.enableGraphEventsInternal(emi);
				    }
				}
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
		}
      	
      	public boolean isMeaningful()
      	{
      		return true;
      	}
      	

		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(" ");
			buffer.append("(sub)graph [");
			buffer.append(subgraph == null ? Debug.hashcode(graph) : Debug.hashcode(subgraph));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("node [");
			buffer.append(Debug.hashcode(node));
			buffer.append("]");
			return buffer.toString();
		}
    }
    
    
    
	//-NodeAddUndoInfo--------------------------------------------------------------------------
	//
	static final class NodeAddUndoInfo extends AbstractUndoInfo
	{
    	//-Members------------------------------------------------------------
    	//
    	private final Graph graph;
    	private final Subgraph subgraph;

    	private final Node node;

    	private boolean inhibitNodePreRemove;
    	
    	public NodeAddUndoInfo(UndoJournal uj, Graph graph, Subgraph subgraph, Node node)
    	{
    		super(uj, 10);

    		this.graph = graph;
    		this.subgraph = subgraph;
    		this.node = node;

    		this.inhibitNodePreRemove = false;
    	}
	    	
    	
    	public void setInhibitNodePreRemove(boolean inhibitNodePreRemove)
    	{
    		this.inhibitNodePreRemove = inhibitNodePreRemove;
    	}
    	
    	public Node getNode() { return this.node; }
    	
      	public void postChange()
      	{
      		super.postChange();
            	
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}
			  	
      	/**
      	 * Undo removes the node, masking events the same way NodeRemoveUndoInfo.redo does when
      	 * inhibitNodePreRemove is set.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();

			try
			{
				if(graph != null)
				{
					int em = graph.getEventmask();
					int emi = graph.getEventmaskInternal();
					
					if (inhibitNodePreRemove)
					{
						graph.disableGraphEvents(128);
						graph.disableGraphEventsInternal(128);
					}
					
					graph.removeNode(this.node);
					
					if (inhibitNodePreRemove)
					{
						graph.enableGraphEvents(em);
						graph.enableGraphEventsInternal(emi);
					}
				}
				else
				{
					int em = subgraph.getEventmask();
					int emi = subgraph.getEventmaskInternal();

					if (inhibitNodePreRemove)
					{
						subgraph.disableGraphEvents(128);
						subgraph.disableGraphEventsInternal(128);
					}
					
					subgraph.removeNode(this.node);
				    
					if (inhibitNodePreRemove)
				    {
						subgraph.enableGraphEvents(em);
						subgraph.enableGraphEventsInternal(emi);
				    }
				}
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
      	}

      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
           	
			try
			{
				if(graph != null)
					graph.addNode(this.node);
				else
					subgraph.addNode(this.node);
				
			}
			catch(IllegalNodeException ine)
			{
				return;
			}
		}
      	
      	
      	public boolean isMeaningful()
      	{
      		return true;
      	}
      	

		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.getDescription());
			buffer.append(" ");
			buffer.append("(sub)graph [");
			buffer.append(subgraph == null ? Debug.hashcode(graph) : Debug.hashcode(subgraph));
			buffer.append("]");
			buffer.append(" ");
			buffer.append("node [");
			buffer.append(Debug.hashcode(node));
			buffer.append("]");
			return buffer.toString();
		}
    }
    
	
	
	//-AttributeChangeUndoInfo--------------------------------------------------------------------------
	//
    static final class AttributeChangeUndoInfo extends AbstractUndoInfo
    {
     	private final AttributableOnSet target;
		private final String attributeName;
		private final Object oldValue;
		private final Object newValue;
		
        /**
         * Same path-building scheme as LayoutControllerAttributeChangeUndoInfo, applied to any
         * AttributableOnSet.
         */
        public AttributeChangeUndoInfo(UndoJournal uj, AttributableOnSet target, String attributeName, Object oldValue, Object newValue)
        {
           	super(uj, 6);

           	this.target = target;
           	this.attributeName = attributeName;
           	this.oldValue = oldValue;
           	this.newValue = newValue;
        }        
        
        public boolean isMeaningful()
        {
           	return true;
        }

        public void postChange()
        {
        	super.postChange();
        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
           	super.undo();
        	applyValue(oldValue);
        }

        public void redo() throws UndoImpossibleException
        {
			super.redo();
            applyValue(newValue);
        }
        
        /**
         * Builds a nested attribute set from the ':'-separated attribute name,
         * puts the given value at its leaf and applies the tree to the target.
         */
        private final void applyValue(Object attributeValue) throws UndoImpossibleException
        {
			try
			{
				StringTokenizer tokenizer = new StringTokenizer(attributeName,":");
				AttributeFactory attributeFactory = AttributeFactory.newInstance();
				AttributeSet attributes = attributeFactory.newAttributeSet();
				AttributeSet current = attributes;
				while(tokenizer.hasMoreTokens())
				{
					String token = tokenizer.nextToken();
					if(tokenizer.hasMoreTokens())
					{
						//we're adding an intermediary attributeset to build up
						//the hierarchical structure required by the ':' notation
						AttributeSet as = attributeFactory.newAttributeSet();
						current.add(attributeFactory.newAttribute(token,as));
						current = as;
					}
					else
					{
						//we've reached a leaf position on the path
						current.add(attributeFactory.newAttribute(token,attributeValue));
					}
				}
				target.setAttributesTree(attributes);
			}
			catch(IllegalAttributeException iae)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
			catch(IllegalNameException ine)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
			catch(IllegalValueException ive)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
			catch(ConstraintViolationException ive)
			{
				throw new UndoImpossibleException("exception while restoring the value of the attribute");
			}
        }
    }

    
    
	//-CompositeGroupSizeAdjustmentUndoInfo--------------------------------------------------------------------------
	//
    static final class CompositeGroupSizeAdjustmentUndoInfo extends AbstractUndoInfo
    {
    	private CompositeGroup group;
    	private CompositeGroupState oldState;
    	private CompositeGroupState newState;
    	
    	/**
    	 * Holds the group's state before and after the change; undo and redo apply one of the two.
    	 */
    	public CompositeGroupSizeAdjustmentUndoInfo(UndoJournal uj, CompositeGroup group, CompositeGroupState oldState, CompositeGroupState newState)
    	{
    		super(uj, 5);
			this.group = group;
			this.oldState = oldState;
			this.newState = newState;
    	}
    	
      	public boolean isMeaningful()
      	{
      		return true;
      	}

      	public void postChange()
      	{
      		super.postChange();
      		if (!isMeaningful())
      			undojournal.requestKill(this);
      	}

      	/**
      	 * Attributes-changed events are disabled recursively over the group and restored from the
      	 * returned map in finally. A StateNotApplicableException ends undo quietly.
      	 */
      	public void undo() throws UndoImpossibleException
      	{
           	super.undo();

			Map events_enabled = CompositeGroupOperations.recursiveEventDisable_AttributesChanged(group);
			try
			{
				group.applyState(this.oldState);
			}
			catch(StateNotApplicableException snae)
			{
				return;
			}
			finally
			{
				CompositeGroupOperations.recursiveEventEnable_AttributesChanged(group, events_enabled);
			}
     	}

      	public void redo() throws UndoImpossibleException
      	{
           	super.redo();
    
			Map events_enabled = CompositeGroupOperations.recursiveEventDisable_AttributesChanged(group);
			try
			{
				group.applyState(this.newState);
			}
			catch(StateNotApplicableException snae)
			{
				return;
			}
			finally
			{
				CompositeGroupOperations.recursiveEventEnable_AttributesChanged(group, events_enabled);
			}
       }
 
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer(256);
			buffer.append(super.getDescription());
	
			buffer.append(" CG [");
			buffer.append(Debug.hashcode(group));
			buffer.append("] ");
			buffer.append(group.getName());
			
			return buffer.toString();
		}
   }

    
	
	//-GroupFoldUndoInfo------------------------------------------------------
	//
	static final class GroupFoldUndoInfo extends AbstractUndoInfo
	{
		//-Members---------------------------------------------------------
		//
		private final CompositeGroup group;
		private final boolean wasFolded;
		
		/**
		 * prev tells whether the group was folded before the change.
		 */
		public GroupFoldUndoInfo(UndoJournal uj, CompositeGroup dgroup, boolean prev)
		{
			super(uj, 4);
			this.group = dgroup;
			this.wasFolded = prev;
		}
		
		public void postChange()
		{
			super.postChange();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}

	   	/**
	   	 * Undo sets fold state 2 when wasFolded is true and 1 otherwise; redo sets the other
	   	 * value.
	   	 */
	   	public void undo() throws UndoImpossibleException
	   	{
	   		super.undo();

	   		group.setFoldState(wasFolded ? 2 : 1);
	   	}

	   	public void redo() throws UndoImpossibleException
	   	{
	   		super.redo();
	   		
	   		group.setFoldState(wasFolded ? 1 : 2);
	   	}
		
		
		public boolean isMeaningful()
		{
			return true;
		}
	}
    

	
	//-CompositeOrderChangeUndoInfo-------------------------------------------------------------
	//
	static final class CompositeOrderChangeUndoInfo extends AbstractUndoInfo
	{
		//-Members------------------------------------------------------------
		//
		private final VisualGraphObjectContainer container;
		private final List composites;
		/**
		 * Maps each composite to its neighbour before the change, while newNeighbors holds the
		 * neighbour after it. A null neighbour makes applyCompositeOrder move the composite to the
		 * beginning.
		 */
		private final Map oldNeighbors;
		private final Map newNeighbors;
		
		/**
		 * The list and both maps are stored as given, so remove and the removeByPrecursor methods
		 * change the caller's objects in place.
		 */
		public CompositeOrderChangeUndoInfo(UndoJournal uj, VisualGraphObjectContainer container, List composites, Map oldNeighbors, Map newNeighbors)
		{
			super(uj, 3);
			
			this.container = container;
			this.composites = composites;
			this.oldNeighbors = oldNeighbors;
			this.newNeighbors = newNeighbors;
		}
		
		public void postChange()
		{
			super.postChange();
			
			if (!isMeaningful())
				undojournal.requestKill(this);
		}
		
		/**
		 * An empty composite list means there is nothing to reorder, and postChange then drops the
		 * record.
		 */
		public boolean isMeaningful()
		{
			if (composites.size() > 0)
				return true;
			return false;
		}
		
		public boolean contains(BaseComposite bc)
		{
			if (composites != null && composites.contains(bc))
				return true;
			else
				return false;
		}
		
		/**
		 * Removes one composite and its neighbour entries. It returns true only when that leaves
		 * the record empty, and false also when bc was not present.
		 */
		public boolean remove(BaseComposite bc)
		{
			if (composites != null && composites.contains(bc))
			{
				composites.remove(bc);
				oldNeighbors.remove(bc);
				newNeighbors.remove(bc);
				
				boolean empty = composites.isEmpty();
				
				return empty;
			}
			return false;
		}
		
		/**
		 * Removes all composites whose old neighbour is the given precursor.
		 * <p>
		 * @param precursor the old neighbour to look for
		 * @return true if any composite was removed
		 */
		public boolean removeByPrecursorOld(BaseComposite precursor)
		{
			// Matches are collected first and removed afterwards, so the list is never changed
			// while it is being iterated.
			ArrayList found = new ArrayList(composites.size());
			for(Iterator it = composites.iterator(); it.hasNext(); )
			{
				BaseComposite bc = (BaseComposite)it.next();
				BaseComposite bc2 = (BaseComposite)oldNeighbors.get(bc);
				if (bc2 == precursor)
					found.add(bc);
			}
			
			for(int i = 0; i < found.size(); i++)
			{
				BaseComposite bc = (BaseComposite)found.get(i);
				
				composites.remove(bc);
				oldNeighbors.remove(bc);
				newNeighbors.remove(bc);
			}
			
			if (found.size() > 0)
				return true;
			return false;
		}

		/**
		 * Removes all composites whose new neighbour is the given precursor.
		 * <p>
		 * @param precursor the new neighbour to look for
		 * @return true if any composite was removed
		 */
		public boolean removeByPrecursorNew(BaseComposite precursor)
		{
			ArrayList found = new ArrayList(composites.size());
			for(Iterator it = composites.iterator(); it.hasNext(); )
			{
				BaseComposite bc = (BaseComposite)it.next();
				BaseComposite bc2 = (BaseComposite)newNeighbors.get(bc);
				if (bc2 == precursor)
					found.add(bc);
			}
			
			for(int i = 0; i < found.size(); i++)
			{
				BaseComposite bc = (BaseComposite)found.get(i);
				
				composites.remove(bc);
				oldNeighbors.remove(bc);
				newNeighbors.remove(bc);
			}
			
			if (found.size() > 0)
				return true;
			return false;
		}
		
		/**
		 * Undo gives each composite its old neighbour in list order and rehashes the container's
		 * composites once at the end. A container of any other class is left unchanged.
		 */
		public void undo() throws UndoImpossibleException
		{
			super.undo();

			if (container instanceof DefaultVisualGraphView)
			{
				DefaultVisualGraphView dvgv = (DefaultVisualGraphView)container;

				Iterator it = composites.iterator();
				while(it.hasNext())
				{
					BaseComposite bc = (BaseComposite)it.next();
					BaseComposite old = (BaseComposite)oldNeighbors.get(bc);
					applyCompositeOrder(dvgv, bc, old);
				}
				
				dvgv.rehashComposites();
			}
			else
			if (container instanceof DefaultVisualSubgraph)
			{
				DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph)container;
				
				Iterator it = composites.iterator();
				while(it.hasNext())
				{
					BaseComposite bc = (BaseComposite)it.next();
					
					BaseComposite old = (BaseComposite)oldNeighbors.get(bc);
					
					applyCompositeOrder(dvsg.visualgraph, bc, old);
				}
				
				dvsg.rehashComposites();
			}
		}

		public void redo() throws UndoImpossibleException
		{
			super.redo();

			if (container instanceof DefaultVisualGraphView)
			{
				DefaultVisualGraphView dvgv = (DefaultVisualGraphView)container;

				Iterator it = composites.iterator();
				while(it.hasNext())
				{
					BaseComposite bc = (BaseComposite)it.next();
					
					BaseComposite ne = (BaseComposite)newNeighbors.get(bc);
					
					applyCompositeOrder(dvgv, bc, ne);
				}
				
				dvgv.rehashComposites();
			}
			else
			if (container instanceof DefaultVisualSubgraph)
			{
				DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph)container;
				
				Iterator it = composites.iterator();
				while(it.hasNext())
				{
					BaseComposite bc = (BaseComposite)it.next();
					
					BaseComposite ne = (BaseComposite)newNeighbors.get(bc);
					
					applyCompositeOrder(dvsg.visualgraph, bc, ne);
				}
				
				dvsg.rehashComposites();
			}
		}
		
		/**
		 * The container must be a VisualGraphView or a VisualSubgraph, or the cast throws. Each
		 * composite prints as its tag followed by its old and new neighbour tags in parentheses.
		 */
		public String getDescription()
		{
			StringBuffer buffer = new StringBuffer(256);
			buffer.append(super.getDescription());
			
			if (container instanceof VisualGraphView)
			{
				buffer.append("VGV [");
				buffer.append(Debug.hashcode(container));
				buffer.append("] ");
			}
			else
			{
				CompositeGroup cg = ((VisualSubgraph)container).getCompositeGroup();
				buffer.append("VSG [");
				buffer.append(Debug.hashcode(container));
				buffer.append("] ");
				buffer.append("(");
				buffer.append("CG [");
				buffer.append(Debug.hashcode(cg));
				buffer.append("] ");
				buffer.append(cg.getName());
				buffer.append(")");
				buffer.append(" ");
			}
			
			Iterator it = composites.iterator();
			while(it.hasNext())
			{
				BaseComposite bc = (BaseComposite)it.next();
				
				BaseComposite old = (BaseComposite)oldNeighbors.get(bc);
				BaseComposite ne = (BaseComposite)newNeighbors.get(bc);
				
				buffer.append(getVGOCompositeHashcode(bc));
				
				buffer.append("("+getVGOCompositeHashcode(old)+"/"+getVGOCompositeHashcode(ne)+")");
			}
			
			return buffer.toString();
		}		
		
		/**
		 * Reorders only when the drawing order is not DRAW_FREE. With a null neighbour, any
		 * composite kind moves to the beginning of its node or edge maps. With a neighbour, only
		 * plain node composites move, placed behind the neighbour's node in both node maps, while
		 * subgraph and edge composites stay where they are. An edge is looked up in the regular
		 * map first and otherwise moved in the isolated maps.
		 */
		private final void applyCompositeOrder(DefaultVisualGraph dvg, BaseComposite bc1, BaseComposite bc0)
		{
			if (dvg.internalGetDrawingOrder() != VisualGraphView.DRAW_FREE)
			{
				if (bc1 instanceof VisualSubgraphComposite)
				{
					VisualSubgraph vsg1 = ((VisualSubgraphComposite)bc1).getVisualSubgraph();
					
					Long key1 = new Long(vsg1.getID());
					
					if (bc0 == null)
					{
						dvg.visualnodes.moveToBegin(key1);
						dvg.visualnodeproxies.moveToBegin(key1);
					}
				}
				else
				if (bc1 instanceof VisualNodeComposite)
				{
					VisualNode vn1 = ((VisualNodeComposite)bc1).getVisualNode();
					
					Long key1 = new Long(vn1.getID());

					if (bc0 == null)
					{
						dvg.visualnodes.moveToBegin(key1);
						dvg.visualnodeproxies.moveToBegin(key1);
					}
					else
					{
						VisualNode vn0 = null;
						if (bc0 instanceof VisualSubgraphComposite)
						{
 							vn0 = ((VisualSubgraphComposite)bc0).getVisualSubgraph();
						}
						else
						if (bc0 instanceof VisualNodeComposite)
						{
							vn0 = ((VisualNodeComposite)bc0).getVisualNode();
						}
						
						if (vn0 != null)
						{
							Long key0 = new Long(vn0.getID());
								
							dvg.visualnodes.moveBehind(key0, key1);
							dvg.visualnodeproxies.moveBehind(key0, key1);
						}
					}
				}
				else
				if (bc1 instanceof VisualEdgeComposite)
				{
					VisualEdge ve1 = ((VisualEdgeComposite)bc1).getVisualEdge();
					
					Long key1 = new Long(ve1.getID());
					
					if (bc0 == null)
					{
						if (dvg.visualedges.get(key1) != null)
						{
							dvg.visualedges.moveToBegin(key1);
							dvg.visualedgeproxies.moveToBegin(key1);
						}
						else
						{
							dvg.isolatedvisualedges.moveToBegin(key1);
							dvg.isolatedvisualedgeproxies.moveToBegin(key1);
						}
					}
				}
			}
		}
	}
        
    
    
	//-CompositeLineUndoInfo-----------------------------------------------------------------------
	//
    static final class CompositeLineUndoInfo extends AbstractUndoInfo
    {
    	//-Members########################################################
    	//
        private final VisualGraphView view;
        private final CompositeLine line;
        private final Coordinate[] oldCoordinates;
        private Coordinate[] newCoordinates;
        
        /**
         * The old coordinates are read at construction, the new ones in postChange.
         */
        public CompositeLineUndoInfo(UndoJournal uj, VisualGraphView vgv, CompositeLine composite)
        {
            super(uj, 2);
            
            this.view = vgv;
            this.line = composite;
            this.oldCoordinates = composite.getCoordinates();
        }        

        public CompositeLine getCompositeLine() { return line; }
        
        public void postChange()
        {
        	super.postChange();
            
        	newCoordinates = line.getCoordinates();

        	if (!isMeaningful())
        		undojournal.requestKill(this);
        }

        public void undo() throws UndoImpossibleException
        {
           	super.undo();

           	line.setCoordinates(oldCoordinates);
        }
        
        public void redo() throws UndoImpossibleException
        {
        	super.redo();

        	line.setCoordinates(newCoordinates);
        }
        
        /**
         * The record is kept when the point count differs or any point differs by equals. For
         * example, old (0,0),(10,0) against new (0,0),(10,5) differs at the second point.
         */
        public boolean isMeaningful()
        {
        	if (oldCoordinates.length != newCoordinates.length)
        		return true;
        	else
        	{
        		for(int i = 0; i < oldCoordinates.length; i++)
        			if (!oldCoordinates[i].equals(newCoordinates[i]))
        				return true;
        		
        		return false;
        	}
        }
		
        public String getDescription()
		{
			StringBuffer buffer = new StringBuffer(256);
			buffer.append(super.getDescription());
			buffer.append(" ");
			buffer.append("CL");
			buffer.append(" ");
			buffer.append(Debug.hashcode(line));

			buffer.append("    ");
			buffer.append("coords0");
			buffer.append(" ");
			buffer.append((oldCoordinates == null ? "nil" : Arrays.asList(oldCoordinates).toString()));

			buffer.append("    ");
			buffer.append("coords1");
			buffer.append(" ");
			buffer.append((newCoordinates == null ? "nil" : Arrays.asList(newCoordinates).toString()));

			return buffer.toString();
		}
    }
    
    
    
	//-CompositeUndoInfo-----------------------------------------------------------------------
	//
    static final class CompositeUndoInfo extends AbstractUndoInfo
    {
    	//-Members########################################################
    	//
        private final Composite composite;
        
        /**
         * Boundary before the change, mapped through buildTransform(3) when the composite has a
         * hierarchy path.
         */
        private final Boundary oldBoundary;
        private Boundary newBoundary;
        
        /**
         * Transform from buildTransform(2), used to map stored boundaries back when they are
         * written; null when there is no hierarchy path.
         */
        private Transform2D transform;
        /**
         * Sibling positions set through setXindex or setYindex; -1 means not recorded.
         */
        private int xIndex = -1;
        private int yIndex = -1;
        
        private CompositeGroup group;
        
        /**
         * Computes the stored boundary. The values [left, top, right, bottom] pass through the
         * path's transform and are rounded with Math.round, so 10.5 becomes 11 and 10.4 becomes
         * 10. Without a path, the raw bounding box is kept and transform stays null.
         */
        public CompositeUndoInfo(UndoJournal uj, Composite composite)
        {
            super(uj, 1);
            
            this.composite = composite;
            
			CompositeHierarchyPath chp =
				CompositeHierarchyUtilities.getCompositeHierarchyFor(composite);
			
			if (chp != null)
			{
				Boundary old_untransformedBoundary = composite.getBoundingBox();
				
				Transform2D tpapply = chp.buildTransform(3);
				this.transform = chp.buildTransform(2);

				double[] corner = new double[4];
				
				corner[0] = old_untransformedBoundary.left;
				corner[1] = old_untransformedBoundary.top;
				
				corner[2] = old_untransformedBoundary.right;
				corner[3] = old_untransformedBoundary.bottom;

				tpapply.apply(corner);
				
				this.oldBoundary =
					new Boundary(
							(int)Math.round(corner[0]),(int)Math.round(corner[1]), 
							(int)Math.round(corner[2]),(int)Math.round(corner[3]));
			}
			else
			{
				this.oldBoundary = composite.getBoundingBox();
			}
			
			//only when we're inside a managed subgraph (= compositegroup)
			BaseCompositeContainer container = this.composite.getBaseCompositeContainer();
			// When the composite's container is a CompositeGroup whose size adjustment is not 1
			// and that group is a subgraph proxy, the subgraph's composites are rehashed.
			if (container != null && container instanceof CompositeGroup)
			{
				this.group = (CompositeGroup)container;
				
				if (group.getSizeAdjustment() != 1)
				{
					if (this.group instanceof DefaultVisualSubgraphCompositeGroupProxy)
					{
						VisualSubgraph vsgf = ((DefaultVisualSubgraphCompositeGroupProxy)this.group).getVisualSubgraph();
						((DefaultVisualSubgraph)vsgf).rehashComposites();
					}
				}
			}
        }

        public Composite getComposite() { return composite; }
        
        /**
         * Maps the stored old boundary back through transform, rounding each value; without a
         * transform it returns a fresh Boundary with the same values.
         */
        public Boundary getBBoxStart()
        {
        	if (transform != null)
        	{
        		double[] unit = new double[4];
        		unit[0] = oldBoundary.left;
        		unit[1] = oldBoundary.top;
        		unit[2] = oldBoundary.right;
        		unit[3] = oldBoundary.bottom;
        		transform.apply(unit);
        		return new Boundary(
        				(int)Math.round(unit[0]), (int)Math.round(unit[1]),
        				(int)Math.round(unit[2]), (int)Math.round(unit[3]));
        	}
        	else
        	{ //return a copy
        		return new Boundary(oldBoundary.left,oldBoundary.top,oldBoundary.right,oldBoundary.bottom);
        	}
        }
		
        /**
         * Reads the boundary after the change the same way the constructor does, and drops the
         * record when it equals the old one. The rehash is repeated only if the composite is still
         * in the same group.
         */
        public void postChange()
        {
        	super.postChange();

			CompositeHierarchyPath hierarchyPath =
				CompositeHierarchyUtilities.getCompositeHierarchyFor(composite);
			
			if (hierarchyPath != null)
			{
				Boundary old_untransformedBoundary = composite.getBoundingBox();
				
				Transform2D tpapply = hierarchyPath.buildTransform(3);
				
				double[] corner = new double[4];

				corner[0] = old_untransformedBoundary.left;
				corner[1] = old_untransformedBoundary.top;
				
				corner[2] = old_untransformedBoundary.right;
				corner[3] = old_untransformedBoundary.bottom;

				tpapply.apply(corner);

				this.newBoundary =
					new Boundary(
						(int)Math.round(corner[0]),(int)Math.round(corner[1]), 
						(int)Math.round(corner[2]),(int)Math.round(corner[3]));
			}
			else
			{
				newBoundary = composite.getBoundingBox();
			}
			
			if (!isMeaningful())
				undojournal.requestKill(this);

			//only when we're still inside the same managed subgraph (= compositegroup)
			BaseCompositeContainer container = this.composite.getBaseCompositeContainer();
			if (container != null && container instanceof CompositeGroup)
			{
				CompositeGroup cg = (CompositeGroup)container;
				
				if (cg == group && group.getSizeAdjustment() != 1)
				{
					if (this.group instanceof DefaultVisualSubgraphCompositeGroupProxy)
					{
						VisualSubgraph vsgf = ((DefaultVisualSubgraphCompositeGroupProxy)this.group).getVisualSubgraph();
						((DefaultVisualSubgraph)vsgf).rehashComposites();
					}
				}
			}
        }

        public void setXindex(int xIndex)
        {
        	this.xIndex = xIndex;
        }
        
        public void setYindex(int yIndex)
        {
        	this.yIndex = yIndex;
        }
        
        /**
         * Writes a boundary with the group's size adjustment and the composite's attributable
         * events off, both restored in finally. setBoundingBox takes left, right, top, bottom, so
         * the transformed array [l, t, r, b] is passed as v[0], v[2], v[1], v[3].
         */
        private final void setBoundsTransformed(Composite composite, int left, int top, int right, int bottom)
        {
        	if (this.group != null)
        		this.group.internalEnableSizeAdjustment(false);
        	
        	boolean events_enabled = composite.areAttributableEventsEnabled();
			
			composite.disableAttributableEvents();
			
			try
			{
				if (this.transform != null)
				{
					double[] v = new double[4];
					v[0] = left;
					v[1] = top;
					v[2] = right;
					v[3] = bottom;
					this.transform.apply(v);
					composite.setBoundingBox(
						(int)Math.round(v[0]), (int)Math.round(v[2]), (int)Math.round(v[1]), (int)Math.round(v[3]));
				}
				else
				{
					composite.setBoundingBox(left, right, top, bottom);
				}
			}
			finally
			{
				if (events_enabled)
					composite.enableAttributableEvents();
				
				if (this.group != null)
					this.group.internalEnableSizeAdjustment(true);
			}
        }
        
        /**
         * Undo writes the old boundary back and lets the node adjust its edges.
         */
        public void undo() throws UndoImpossibleException
        {
           	super.undo();

           	setBoundsTransformed(composite,oldBoundary.left, oldBoundary.top, oldBoundary.right, oldBoundary.bottom);

			if (this.composite instanceof VisualNodeComposite)
			{
				VisualNode visualnode = ((VisualNodeComposite)this.composite).getVisualNode();
				visualnode.adjustEdges();
				
				//restore the node's position relative to its sibling subgraphs
				if (xIndex != -1 || yIndex != -1)
				{
					// This applies only when the node's visual graph lives inside a visual
					// subgraph. The other subgraphs in that container are the siblings, sorted
					// along y for orientation 1 with yIndex, or along x for orientation 2 with
					// xIndex.
					DefaultVisualGraph dvg = ((DefaultVisualNode)visualnode).getVisualGraphInternal();
					if (dvg != null && dvg.isInVisualSubgraph != null)
					{
						VisualGraphObjectContainer vgoc = dvg.isInVisualSubgraph;
						
						ArrayList siblings = new ArrayList();
						Iterator it = vgoc.getVisualNodes();
						while(it.hasNext())
						{
							Object obj = it.next();
							if (obj instanceof VisualSubgraph && obj != visualnode)
								siblings.add(obj);
						}
						
						if (siblings.size() > 0)
						{
							int orientation = ((VisualGraphView)vgoc.getRootContainer()).getPasteOrientation();
							
							if (vgoc.getRootContainer() != null && yIndex != -1 &&
								orientation == 1)
							{
								VisualOperations.ySortedVGOs(siblings);
								
								// Index 0 puts the center one pixel before the first sibling's
								// center, and index n one pixel past sibling n-1's center, the
								// same rule moveToIndex uses. Example: sibling center y 80, old
								// center y 30 and yIndex 0 give dy 50 and a shift of 49. An index
								// above the sibling count leaves the old boundary in place.
								if (yIndex == 0)
								{
									VisualNode refnode = (VisualNode)siblings.get(0);
									Composite refcomposite = refnode.getComposite();
									Boundary refboundary = refcomposite.getBoundingBox();

									int dy = refboundary.getCenterY() - this.oldBoundary.getCenterY();

									setBoundsTransformed(composite,
										oldBoundary.left, oldBoundary.top + dy - 1, oldBoundary.right, oldBoundary.bottom + dy - 1);
								}
								else
								{
									if (siblings.size() >= yIndex)
									{
										VisualNode refnode = (VisualNode)siblings.get(yIndex-1);
										Composite refcomposite = refnode.getComposite();
										Boundary refboundary = refcomposite.getBoundingBox();

										int dy = refboundary.getCenterY() - this.oldBoundary.getCenterY();

										setBoundsTransformed(composite,
											this.oldBoundary.left, this.oldBoundary.top + dy + 1, this.oldBoundary.right, this.oldBoundary.bottom + dy + 1);
									}
								}
							}
							else
							if (vgoc.getRootContainer() != null && xIndex != -1 &&
								orientation == 2)
							{
								VisualOperations.xSortedVGOs(siblings);

								if (xIndex == 0)
								{
									VisualNode refnode = (VisualNode)siblings.get(0);
									Composite refcomposite = refnode.getComposite();
									Boundary refboundary = refcomposite.getBoundingBox();

									int dx = refboundary.getCenterX() - this.oldBoundary.getCenterX();

									setBoundsTransformed(composite,
										oldBoundary.left + dx - 1, oldBoundary.top, oldBoundary.right + dx - 1, oldBoundary.bottom);
								}
								else
								{
									if (siblings.size() >= xIndex)
									{
										VisualNode refnode = (VisualNode)siblings.get(xIndex-1);
										Composite refcomposite = refnode.getComposite();
										Boundary refboundary = refcomposite.getBoundingBox();

										int dx = refboundary.getCenterX() - this.oldBoundary.getCenterX();

										setBoundsTransformed(composite,
											oldBoundary.left + dx + 1, oldBoundary.top, oldBoundary.right + dx + 1, oldBoundary.bottom);
									}
								}
							}
						}
					}
				}
			}
        }
        
        /**
         * Redo writes the new boundary and adjusts the edges; the sibling index is not applied.
         */
        public void redo() throws UndoImpossibleException
        {
        	super.redo();

        	setBoundsTransformed(composite,newBoundary.left,newBoundary.top,newBoundary.right,newBoundary.bottom);

			if (this.composite instanceof VisualNodeComposite)
			{
				((VisualNodeComposite)this.composite).getVisualNode().adjustEdges();
			}
        }
        
        /**
         * The record is kept only when the boundary changed according to equals.
         */
        public boolean isMeaningful()
        {
			if (!this.oldBoundary.equals(this.newBoundary))
				return true;
			else
				return false;
        }
        
        public String getDescription()
        {
        	StringBuffer buffer = new StringBuffer(256);
        	buffer.append(super.getDescription());
        	buffer.append(" ");
        	buffer.append("C");
        	buffer.append(" ");
        	buffer.append(Debug.hashcode(composite));
        	
        	buffer.append("    ");
        	buffer.append("bounds0");
        	buffer.append(" ");
        	buffer.append(oldBoundary);

        	buffer.append("    ");
        	buffer.append("bounds1");
        	buffer.append(" ");
        	buffer.append(newBoundary);
        	
			return buffer.toString();
        }
    }
}
