/*
 * Turns a visual graph into an AttributeList. When the graph is a view, view-wide settings come
 * first: edge defaults, rules, viewport and view values, bounding box, paste direction, hotspot,
 * undo flag, layout controller data and paints. Then come the root's ruler and grid, the nodes,
 * the attached edges, the isolated edges, the drawing order and the format pool. Nodes and edges
 * are handed to VisualNodeSerializer and VisualEdgeSerializer, which share the same filter and ID
 * pool. When a filter is present and the graph is a view, its before hook runs first and its after
 * hook runs at the end. The after hook receives the result, or null when an attribute or
 * constraint error occurs.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.persistence.FormatIDMap;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.defaultmodel.ModelConstants;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.persistence.ViewSerializerFilter;
import com.fensanix.graph.rule.Rule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.rule.persistence.RuleSerializer;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.interaction.InteractionConstants;

import java.util.Iterator;

/**
 * A serializer for a VisualGraph.
 * 
 */
public class VisualGraphSerializer implements Serializer {

	/**
	 * May be null, in which case no hooks run. The same filter is passed on to every node and edge
	 * serializer.
	 */
	private ViewSerializerFilter filter;

	private VisualGraph graph;
	/**
	 * Shared with the nested serializers, so that node and edge IDs written in the drawing order
	 * match the IDs written in the Nodes and Edges lists.
	 */
	private final InternalIDPool idPool; 

public VisualGraphSerializer(ViewSerializerFilter filter,
		VisualGraph graph, final InternalIDPool idPool) {
	super();
	this.filter = filter;
	this.graph = graph;
	this.idPool = idPool;
}

public AttributeList serialize() throws SerializeException {
	
	AttributeFactory afactory = AttributeFactory.newInstance();

	AttributeList result = afactory.newAttributeList();

	// The before hook runs outside the try block, so an error thrown here skips the after hook.
	if (filter != null) {
		if (graph instanceof VisualGraphView) {
			VisualGraphView view = (VisualGraphView) graph;
			filter.beforeVisualGraphViewSerialize(view);
		}
	}

	try {

		if (graph instanceof VisualGraphView) {
			final VisualGraphView view = (VisualGraphView) graph;
			if( view.getDefaultEdgeStyle()!=null ) {
				result.add(afactory.newAttribute("DefaultVisualEdgeStyle", view.getDefaultEdgeStyle()));
			}
			if( view.getDefaultEdgeGeometry()!=null ) {
				result.add(afactory.newAttribute("DefaultVisualEdgeGeometry", view.getDefaultEdgeGeometry()));
			}
			final RuleRegistry rr = view.getRuleRegistry();
			// Each rule becomes its own "Rule" entry. The default edge rule and node rule are
			// added only when they are set. The whole list is stored under "Rules".
			if( rr!=null ) {
				// in the form GraphPersistence.readRules reads back for VisualGraphBuilder
				final AttributeList rules = afactory.newAttributeList();
				for (Iterator it = rr.iterator(); it.hasNext();) {
					rules.add(afactory.newAttribute("Rule", new RuleSerializer((Rule)it.next()).serialize()));
				}
				if( rr.getDefaultEdgeRule()!=null ) {
					rules.add(afactory.newAttribute("DefaultEdgeRule", rr.getDefaultEdgeRule()));
				}
				if( rr.getDefaultNodeRule()!=null ) {
					rules.add(afactory.newAttribute("DefaultNodeRule", rr.getDefaultNodeRule()));
				}
				result.add(afactory.newAttribute("Rules", rules));
			}
			
			result.add(afactory.newAttribute("ViewportValues", CoordinateSystemUtilities.toString(view.getViewportValues())));
			result.add(afactory.newAttribute("ViewValues", CoordinateSystemUtilities.toString(view.getViewValues())));
			final Boundary boundingBox = view.getBoundingBox();
			// Stored as one comma-separated string in the order left, right, top, bottom.
			result.add(afactory.newAttribute("BoundingBox", 
					boundingBox.left+","+
					boundingBox.right+","+
					boundingBox.top+","+
					boundingBox.bottom));
			result.add(afactory.newAttribute("Direction", ModelConstants.getPasteDirection(view.getPasteOrientation())));			
			result.add(afactory.newAttribute("InteractionHotspot", InteractionConstants.hotspot2String(view.getInteractionHotspot())));			
			result.add(afactory.newAttribute("Undoredo", new Boolean(view.isUndoRedoEnabled())));
			LayoutController lc = view.getLayoutController();
			if( lc!=null ) {
				if( lc.getNodeLayoutContext()!=null ) {
					result.add(afactory.newAttribute("LayoutControllerContext", lc.getNodeLayoutContext()));
				}
				if( lc.getEdgeLayoutContext()!=null ) {
					result.add(afactory.newAttribute("LayoutControllerEdgeContext", lc.getEdgeLayoutContext()));
				}
			}
			// With no layout controller, the value comes from the view's auto-layout mode bit.
			// With a controller, it is the controller's dynamic node layout flag.
			final boolean automaticLayout;
			if( lc == null ) {
				// automatic layout mode
				automaticLayout = view.isModeEnabled(VisualGraphView.MODE_MASK_AUTOLAYOUT);
			} else {
				automaticLayout = lc.isDynamicNodeLayoutEnabled();
			}
			result.add(afactory.newAttribute("AutomaticLayout", new Boolean(automaticLayout)));
			// The full layout configuration is written only when the view asks for it and a
			// controller exists.
			if( view.isSaveLayoutConfiguration() && lc!=null ) {
				result.add(afactory.newAttribute("LayoutConfiguration", lc.getConfiguration(lc.getUsingLayoutContexts())));				
			}
			
			final AttributeList modepaints = view.getModePaints();
			result.add(afactory.newAttribute("Paint", modepaints));
			
		}
		
		// Serialize the ruler of root object.
		result.add(afactory.newAttribute("Ruler", ((VisualGraphView)graph.getRootContainer()).getRuler().getAttributes()));
		
		// Serialize the grid of root object.
		result.add(afactory.newAttribute("Grid", ((VisualGraphView)graph.getRootContainer()).getGrid().getWriteOutAttributes()));
		
		// One "Node" entry for each visual node, in the order the graph's iterator returns them.
		AttributeList nodeList = afactory.newAttributeList();

		// Iterate all nodes in this graph.
		for (Iterator nodes = graph.getVisualNodes(); nodes.hasNext();) {

			VisualNode node = (VisualNode) nodes.next();

			VisualNodeSerializer pser = new VisualNodeSerializer(
					filter, node, idPool);

			AttributeList nodeObject = pser.serialize();

			nodeList.add(afactory.newAttribute("Node", nodeObject));
		}
		
		result.add(afactory.newAttribute("Nodes", nodeList));
		

		// Serialize "normal" attached edges of this graph
		serializeEdges(result);

		// Serialize all isolated edges of this graph.
		nodeList = afactory.newAttributeList();

		// Isolated edges pass true to the edge serializer, while attached edges in serializeEdges
		// pass false.
		for (Iterator edges = graph.getIsolatedVisualEdges(); edges
				.hasNext();) {

			VisualEdge edge = (VisualEdge) edges.next();

			VisualEdgeSerializer pser = new VisualEdgeSerializer(
					filter, edge, true, idPool);

			AttributeList edgeObject = pser.serialize();

			nodeList
					.add(afactory.newAttribute("Edge", edgeObject));
		}

		result.add(afactory.newAttribute("IsolatedEdges", nodeList));
		
		// This cast requires the graph to be a DefaultVisualGraph. Its failure is not caught by
		// the handlers below.
		DefaultVisualGraph defaultGraph = (DefaultVisualGraph)graph;	
		result.add(afactory.newAttribute("DrawOrder", ModelConstants.getDrawingOrder(defaultGraph.internalGetDrawingOrder())));
		// custom drawing order
		if(defaultGraph.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE) {
			// The initial capacity allows twelve characters per object. Example: 10 nodes, 5
			// attached edges and 0 isolated edges give 15 × 12 = 180.
			StringBuffer sb = new StringBuffer((defaultGraph.getVisualNodeCount()+defaultGraph.getVisualEdgeCount()+
					defaultGraph.getIsolatedVisualEdgeCount())*12);
			// Walks the graph's own object map in key order. An edge is written by its model
			// edge's ID when it has one, and otherwise by its own ID. A node is written by its
			// model node's ID. A comma follows each entry while more keys remain.
			for (Iterator iter = defaultGraph.vgoMap.keySet().iterator(); iter.hasNext();) {
				Object obj = defaultGraph.vgoMap.get(iter.next());
				if( obj instanceof VisualEdge ) {
					VisualEdge ve = (VisualEdge)obj;
					sb.append((ve.getEdge()==null) ? 
							idPool.createEdgeID(ve) : idPool.createEdgeID(ve.getEdge()));
					sb.append(iter.hasNext() ? "," : "");
				} else if( obj instanceof VisualNode ) {
					VisualNode vn = (VisualNode)obj;
					sb.append(idPool.createNodeID(vn.getNode()));
					sb.append(iter.hasNext() ? "," : "");
				}
			}
			// An empty list is left out rather than written as an empty string.
			if (sb.length() > 0) {
				result.add(afactory.newAttribute("DrawOrderList", sb.toString()));
			}							
		}
		
		AttributeList formats = AttributeFactory.newInstance().newAttributeList();
		FormatIDMap.addFormats(formats);
		result.add(AttributeFactory.newInstance().newAttribute("FormatPool", formats));

		// The after hook gets the completed result. The error paths below pass null instead and
		// then rethrow as a SerializeException carrying only the message.
		if (filter != null)
			if (graph instanceof VisualGraphView) {
				VisualGraphView view = (VisualGraphView) graph;
				filter.afterVisualGraphViewSerialize(view, result);
			}


	} catch (AttributeException e) {
		if (filter != null)
			if (graph instanceof VisualGraphView) {
				VisualGraphView view = (VisualGraphView) graph;
				filter.afterVisualGraphViewSerialize(view, null);
			}
		throw new SerializeException(e.getMessage());
	} catch (ConstraintViolationException e) {
		if (filter != null)
			if (graph instanceof VisualGraphView) {
				VisualGraphView view = (VisualGraphView) graph;
				filter.afterVisualGraphViewSerialize(view, null);
			}
		throw new SerializeException(e.getMessage());
	}

	return result;

}
	/**
	 * Writes the attached edges under "Edges". Being protected, it can be overridden, but
	 * serialize still calls it between "Nodes" and "IsolatedEdges".
	 */
	protected void serializeEdges(AttributeList result) throws AttributeException, ConstraintViolationException, SerializeException {
		AttributeList edgeList = AttributeFactory.newInstance().newAttributeList();
		
		for(Iterator edges= graph.getVisualEdges();edges.hasNext();) {
			
			VisualEdge edge = (VisualEdge)edges.next();
			
			VisualEdgeSerializer pser = new	VisualEdgeSerializer(filter,edge,false,idPool);
			
			edgeList.add( AttributeFactory.newInstance().newAttribute("Edge", pser.serialize()));
		}

		result
				.add(AttributeFactory.newInstance().newAttribute("Edges", edgeList));
	}
}
