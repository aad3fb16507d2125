/*
 * Turns one visual subgraph into an attribute list: its fold state, an optional rule, the bounding
 * box as text, optional layout settings, the composite group's own serialized form, and nested
 * lists of nodes, edges and isolated edges built by per-element serializers. It then adds the
 * drawing order of the enclosing visual graph. The one filter and ID pool given to the constructor
 * are passed to every child serializer and also used for the draw-order list. Errors from the
 * attribute library are rethrown as SerializeException carrying the same message.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.persistence.CompositeConstants;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.defaultmodel.ModelConstants;
import com.fensanix.graph.persistence.ViewSerializerFilter;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;

import java.util.Iterator;

class VisualSubgraphSerializer implements Serializer {

	private ViewSerializerFilter filter;
	
	private VisualSubgraph subgraph;

	/**
	 * Shared with each node and edge serializer created below, so all IDs written by this
	 * serializer come from one pool instance.
	 */
	private final InternalIDPool idPool;
	
	public VisualSubgraphSerializer(final ViewSerializerFilter filter, final VisualSubgraph subgraph, final InternalIDPool idPool) {
		this.filter = filter;
		this.subgraph = subgraph;
		this.idPool = idPool;
	}

	public AttributeList serialize() throws SerializeException {
		final AttributeFactory af = AttributeFactory.newInstance();
		final AttributeList list = af.newAttributeList();
		try {
			// The fold state is taken from the composite group, not from the subgraph, and boxed
			// as an Integer attribute.
			list.add(af.newAttribute("Foldstate", new Integer(subgraph.getCompositeGroup().getFoldState())));
			if (null != subgraph.getRule()) list.add(af.newAttribute("Rule", subgraph.getRule()));
			Boundary b = subgraph.getBoundingBox();
			// Written as "left,right,top,bottom" in that order, so left 0, right 100, top 10 and
			// bottom 60 give "0,100,10,60".
			list.add(af.newAttribute("BoundingBox", b.left + "," + b.right + "," + b.top + "," + b.bottom));
			if (null != subgraph.getLayoutAttributeSet()) list.add(af.newAttribute("LayoutAttributes", subgraph.getLayoutAttributeSet()));
			// Each layout context is written only when it is non-null and non-empty, so an empty
			// string leaves no attribute at all.
			if (null != subgraph.getNodeLayoutContext() && subgraph.getNodeLayoutContext().length() > 0) list.add(af.newAttribute("LayoutContext", subgraph.getNodeLayoutContext()));
			if (null != subgraph.getEdgeLayoutContext() && subgraph.getEdgeLayoutContext().length() > 0) list.add(af.newAttribute("EdgeLayoutContext", subgraph.getEdgeLayoutContext()));
			// This cast requires the subgraph to be a DefaultVisualSubgraph; any other
			// implementation fails here with a ClassCastException.
			DefaultVisualSubgraph dvsg = (DefaultVisualSubgraph) subgraph;
			// Both the attribute name and the nested serializer are chosen by CompositeConstants
			// from the proxied composite group, so the tag varies with the group.
			list.add(af.newAttribute(CompositeConstants.getCompositeGroupTag(((DefaultAbstractCompositeGroupProxy) dvsg.cg_proxy).compositegroup), CompositeConstants.getSerializer(((DefaultAbstractCompositeGroupProxy) dvsg.cg_proxy).compositegroup).serialize()));

			//Nodes
			AttributeList nodes = af.newAttributeList();
			for (Iterator it = // all VisualNodes
					subgraph.getVisualNodes();it.hasNext();) {
				VisualNode vn = (VisualNode) it.next();
				VisualNodeSerializer vns =
					new VisualNodeSerializer(filter, vn, idPool);
				// Each node becomes one "Node" entry, added in the order the subgraph's iterator
				// returns them.
				nodes.add(
					af.newAttribute("Node", vns.serialize()));
			}
			list.add(af.newAttribute("Nodes", nodes));

			// Edges
			AttributeList edges = af.newAttributeList();
			for (Iterator it = // all VisualEdges
					subgraph.getVisualEdges(); it.hasNext();) {
				VisualEdge vn = (VisualEdge) it.next();
				// The third argument is false for regular edges and true for the isolated edges
				// serialized below.
				VisualEdgeSerializer ves = new VisualEdgeSerializer(filter, vn, false, idPool);
				edges.add(af.newAttribute("Edge", ves.serialize()));
			}
			list.add(af.newAttribute("Edges", edges));

			// Isolated edges
			AttributeList isolatededges = af.newAttributeList();
			for (Iterator it = subgraph.getIsolatedVisualEdges(); it.hasNext();) {
				VisualEdge vn = (VisualEdge) it.next();
				VisualEdgeSerializer ves = new VisualEdgeSerializer(filter, vn, true, idPool);
				isolatededges.add(af.newAttribute("Edge", ves.serialize()));
			}
			// Nodes, Edges and IsolatedEdges are added even when empty, so all three lists are
			// always present.
			list.add(af.newAttribute("IsolatedEdges", isolatededges));
			// Draw order comes from the whole visual graph that owns this subgraph, not from the
			// subgraph's own members.
			DefaultVisualGraph vg = ((DefaultVisualSubgraph) subgraph).visualgraph;
			list.add(af.newAttribute("DrawOrder", ModelConstants.getDrawingOrder(vg.internalGetDrawingOrder())));
			// An explicit ID list is attached only when the graph's drawing order value is 2.
			if (vg.internalGetDrawingOrder() == 2) {
				// attach DrawList if necessary
				int initialCapacity = (vg.getVisualNodeCount() + vg.getVisualEdgeCount() + vg.getIsolatedVisualEdgeCount()) * 12;
				StringBuffer drawOrder = new StringBuffer(initialCapacity);
				// IDs follow the key order of vgoMap, and a comma is appended after an entry only
				// while further keys remain.
				for (Iterator it = vg.vgoMap.keySet().iterator(); it.hasNext();) {
					VisualGraphObject vgo = (VisualGraphObject) vg.vgoMap.get(it.next());
					if (vgo instanceof VisualEdge) {
						VisualEdge vge = (VisualEdge) vgo;
						// A visual edge with no underlying model edge gets its ID from the visual
						// edge itself; otherwise the model edge supplies it.
						drawOrder.append(vge.getEdge() == null ? idPool.createEdgeID(vge) : idPool.createEdgeID(vge.getEdge())).append(it.hasNext() ? "," : "");
					} else if (vgo instanceof VisualNode) {
						VisualNode vn = (VisualNode) vgo;
						drawOrder.append(idPool.createNodeID(vn.getNode())).append(it.hasNext() ? "," : "");
					}
				}
				// An empty list adds no DrawOrderList attribute.
				if (drawOrder.length() > 0) {
					list.add(af.newAttribute("DrawOrderList", drawOrder.toString()));
				}
			}
		} catch (IllegalAttributeException e) { throw new SerializeException(e.getMessage());
		} catch (IllegalNameException e) { throw new SerializeException(e.getMessage());
		} catch (IllegalValueException e) { throw new SerializeException(e.getMessage());
		} catch (ConstraintViolationException e) { throw new SerializeException(e.getMessage()); }
		return list;
	}

}
