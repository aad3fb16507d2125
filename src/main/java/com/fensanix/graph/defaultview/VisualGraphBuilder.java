/*
 * Reads a persisted attribute list and turns it into a populated visual graph. build hands off to
 * createVisualGraph, which does the work in this order: it gives the optional filter a first look
 * at the document, then creates either a full view (through createVisualGraphView) or a plain
 * visual graph and empties it. It then reads nodes, edges and isolated edges, and after that
 * restores draw order, rules, undo/redo and layout settings before the filter's second hook runs.
 * The node and edge builders share one InternalIDPool, which lets draw-order ids be resolved to
 * the objects they created.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.persistence.CompositeConstants;
import com.fensanix.composite.persistence.FormatIDMap;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.defaultmodel.ModelConstants;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.persistence.GraphPersistence;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.interaction.InteractionConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

public class VisualGraphBuilder
implements Builder
{
private Graph graph;
private boolean useVisualView;
/**
 * Optional; when null, neither filter hook runs.
 */
private ViewBuilderFilter filter;
/**
 * Holds a clone of the document's LayoutConfiguration set. It is never reset, so a build without
 * that attribute leaves the value from an earlier build in place.
 */
private AttributeSet layoutConfigurationSet;
/**
 * Shared with every node and edge builder created here; DrawOrderList ids are looked up in it
 * afterwards.
 */
private final InternalIDPool idPool;
/**
 * Constructor for VisualGraphBuilder.
 * @param graph
 */
public VisualGraphBuilder(Graph graph, InternalIDPool idPool)
{
	// Every shorter constructor chains to the four-argument one. They default to no filter and to
	// building a full VisualGraphView.
	this(null, graph, true, idPool);
}
/**
 * Constructor for VisualGraphBuilder.
 * @param filter
 * @param graph
 */
public VisualGraphBuilder(ViewBuilderFilter filter, Graph graph, InternalIDPool idPool)
{
	this(filter, graph, true, idPool);
}
/**
 * Constructor for VisualGraphBuilder.
 * @param graph
 * @param useVisualView 
 */
public VisualGraphBuilder(Graph graph, boolean useVisualView, InternalIDPool idPool)
{
	this(null, graph, useVisualView, idPool);
}
/**
 * Constructor for VisualGraphBuilder.
 * @param graph
 * @param useVisualView 
 */
public VisualGraphBuilder(
	ViewBuilderFilter filter, 
	Graph graph, 
	boolean useVisualView,
	InternalIDPool idPool)
{
	this.filter = filter;
	this.graph = graph;
	this.useVisualView = useVisualView;
	this.idPool = idPool;
}
/**
 * @see com.fensanix.generic.persistence.Builder#build(AttributeList)
 */
public Object build(AttributeList result)
throws BuildException
{
	// Uses the graph given at construction.
	return createVisualGraph(result, graph);
}
VisualGraph createVisualGraph(AttributeList result, Graph graph)
throws BuildException
{
	VisualGraph vg = null;
	try
	{
    	// Hooks run only for full views, because afterVisualGraphViewBuild casts the result to
    	// VisualGraphView.
    	if (filter!=null && useVisualView)
    	{
    		// The three object lists are taken out of the document so that the filter sees only
    		// the view-level attributes. The array order is edges, isolated edges, nodes.
    		Iterator it[] = {
    			result.remove("Edges"),
    			result.remove("IsolatedEdges"),
    			result.remove("Nodes")
    		};
    		filter.beforeVisualGraphViewBuild(result);
    		// Any exception while re-adding the removed entries is reported as an invalid document
    		// structure.
    		try
    		{
    			// re-add nodes first, then edges, then isolated edges
    			for(Iterator i : new Iterator[]{it[2], it[0], it[1]})
    			{
    				while(i.hasNext())
    				{
    					result.add((Attribute)i.next());
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			throw new BuildException(
    				"can't build VisualGraphView. reason: invalid document structure");
    		}
    	}
    	
    	if (useVisualView)
    	{
    		vg = this.createVisualGraphView(result);
    	}
    	else
    	{
            // Without a full view there is no viewport, paint, ruler or grid; only the graph-level
            // settings below apply.
            vg = GraphViewFactory.newInstance().newVisualGraph(graph);
    	}
    	// The cast requires both factory results to be DefaultVisualGraph, whose draw-order setter
    	// and maps are used below.
    	DefaultVisualGraph rvd = (DefaultVisualGraph)vg;
		vg.startBulkModify();
		// Removes any objects the new graph already holds, so that only the document's content
		// remains.
		this.clearGraph(vg);
    	String drawOrder = (String)BuilderUtilities.getAttributeValueMayBeNull(
                  result, "DrawOrder", stringClass);
    	if (drawOrder!=null)
    	{
            rvd.internalSetDrawingOrder(
				ModelConstants.getDrawingOrder(drawOrder), false, false);
        }
          // Nodes
         AttributeList nodes = (AttributeList)BuilderUtilities.getAttributeValue(
            result, "Nodes", attributeListClass);
        // Nodes is mandatory, unlike Edges and IsolatedEdges. It is read first so that the edge
        // builders run against a graph that already holds the nodes.
        this.readNodes(vg, nodes, idPool);
         // Edges
         AttributeList edges = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(
            result, "Edges", attributeListClass);
         if (edges!=null)
         {
             this.readEdges(vg, edges, idPool);
         }
         // Isolated VisualEdges
        AttributeList isolatededges = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(
            result, "IsolatedEdges", attributeListClass);
        if (isolatededges!=null)
        {
            this.readIsolatedEdges(vg, isolatededges, idPool);
        }
            // Draw order
        String drawOrderList = (String)BuilderUtilities.getAttributeValueMayBeNull(
            result, "DrawOrderList", stringClass);
        if (drawOrderList!=null)
        {
            // The draw-order maps are replaced by new ones sized to the total object count. For
            // example, "12,5,9" inserts objects 12, 5 and 9 in that sequence. Ids the pool does
            // not know are skipped, so those objects are absent from the new maps.
            StringTokenizer tok = new StringTokenizer(drawOrderList,",");
			int cnt = rvd.getVisualNodeCount()+rvd.getVisualEdgeCount()+
				rvd.getIsolatedVisualEdgeCount();
            rvd.vgoMap = new StableHashMap(cnt);
            rvd.vgoproxyMap = new StableHashMap(cnt);
            while(tok.hasMoreTokens())
            {
                String idStr = tok.nextToken();
                VisualGraphObject vgo = idPool.getVisualGraphObject(idStr);
                if (vgo!=null)
                {
                    // Both maps are keyed by object id; the proxy map stores each object's base
                    // composite.
                    rvd.vgoMap.put(new Long(vgo.getID()), vgo);
                    rvd.vgoproxyMap.put(
						new Long(vgo.getID()), vgo.getBaseComposite());
                }
            }
            // Brings the freshly filled maps into line with the drawing order.
            VisualGraphViewUtil.reorderVisualGraphVGOMaps2DrawingOrder(rvd);
        }

        final AttributeList ruleList = (AttributeList)BuilderUtilities
			.getAttributeValueMayBeNull(result, "Rules", attributeListClass);
		// The rule list may be null; the registry is replaced only when readRules yields one.
		final RuleRegistry rr = GraphPersistence.readRules(ruleList);
		if (rr!=null) vg.setRuleRegistry(rr, true);
		
		if(vg instanceof VisualGraphView)
		{
    		// Undoredo is required for views and is unboxed directly. createVisualGraphView
    		// disabled undo/redo, so it can only be switched on here, after every object has been
    		// added.
    		final Boolean undoredo = (Boolean)BuilderUtilities.getAttributeValue(
                result, "Undoredo", booleanClass);
    		if(undoredo)
    		{
    			((VisualGraphView)vg).enableUndoRedo();
    		}
    		else
    		{
    			((VisualGraphView)vg).disableUndoRedo();
    		}
		}

		if(vg instanceof VisualGraphView) {
			// Optional; only its string form is passed to the view.
			Object object = BuilderUtilities.getAttributeValueMayBeNull(result, "LayoutControllerContext", stringClass);
			if (object != null){
				String lcc = object.toString();
				((VisualGraphView) vg).setRecentLayoutContext(lcc);
			}
		}
		if(vg instanceof VisualGraphView) {
			final VisualGraphView view = (VisualGraphView)vg;
    		final Boolean auto = (Boolean)BuilderUtilities.getAttributeValueMayBeNull(
                result, "AutomaticLayout", booleanClass);
    		if(auto!=null) {
				final boolean al = auto.booleanValue();
				final LayoutController lc = view.getLayoutController();
				// Without a layout controller, the auto-layout mode bit on the view is toggled.
				// With one, the same flag switches the controller's dynamic node layout instead.
				if (lc==null) {
					if(al) {
						view.enableMode(VisualGraphView.MODE_MASK_AUTOLAYOUT);
					}else {
						view.disableMode(VisualGraphView.MODE_MASK_AUTOLAYOUT);
					}
				}
				else {
					lc.enableDynamicNodeLayout(al);
				}
			}
		}
		if(vg instanceof VisualGraphView) {
        	final Object val = BuilderUtilities.getAttributeValueMayBeNull(
				result, "LayoutConfiguration", attributeSetClass);
			if(val!=null) {
				final AttributeCollection as = (AttributeSet)val;
				try {
					// A clone is stored, so later changes to the document's set do not reach the
					// value returned by getLayoutConfigurationSet. A failed clone leaves the
					// previous value.
					layoutConfigurationSet = (AttributeSet)as.clone();
				}
				catch (CloneNotSupportedException e) {
					;
				}
			}
		}
		
		// Same remove, hook, re-add sequence as before the build. This time the filter also
		// receives the finished view, and the lists return in the order nodes, edges, isolated
		// edges.
		if (filter!=null && useVisualView)
		{
    		Iterator it[] = {
    			result.remove("Edges"),
    			result.remove("IsolatedEdges"),
    			result.remove("Nodes")
    		};
			filter.afterVisualGraphViewBuild(result, (VisualGraphView)vg);
			try
			{
				// re-add nodes first, then edges, then isolated edges
				for(Iterator i : new Iterator[]{it[2], it[0], it[1]})
				{
					while(i.hasNext())
					{
						result.add((Attribute)i.next());
					}
				}
			}
			catch(Exception e)
			{
				throw new BuildException(
					"can't build VisualGraphView. reason: invalid document structure");
			}
		}
	}
	finally
	{
    	// Closes the bulk modification opened after the graph was created, even when reading
    	// fails.
    	if(vg!=null) vg.stopBulkModify();
    }
    return vg;
	}
	
 /**
  * ViewportValues, ViewValues and BoundingBox are mandatory; every other view attribute here is
  * optional.
  */
 VisualGraphView createVisualGraphView(AttributeList result)
 throws BuildException
 {
     // create ClientServerGraphController and VisualGraphView
     GraphController gcontroller = 
		GraphControllerFactory.newInstance().newClientServerGraphController(graph);
     VisualGraphView vgv = 
		GraphViewFactory.newInstance().newVisualGraphView(gcontroller);
    // Undo/redo stays off while the document is loaded; createVisualGraph decides later whether to
    // enable it.
    vgv.disableUndoRedo();
    // read viewport values
    String vpString = (String)BuilderUtilities.getAttributeValue(
        result, "ViewportValues",stringClass);
    // Parsed into doubles and applied together with ViewValues in a single call.
    double[] vpValues = CoordinateSystemUtilities.getDoubles(vpString);
    // Default Edge
    String defStyle = (String)BuilderUtilities.getAttributeValueMayBeNull(
        result, "DefaultVisualEdgeStyle", stringClass);
    if (defStyle!=null)
    {
        vgv.setDefaultEdgeStyle(defStyle);
    }
    String defGeom = (String)BuilderUtilities.getAttributeValueMayBeNull(
			result, "DefaultVisualEdgeGeometry", stringClass);
    if (defGeom!=null)
    {
        vgv.setDefaultEdgeGeometry(defGeom);
    }
    String valueString = (String)BuilderUtilities.getAttributeValue(
        result, "ViewValues",stringClass);
    double[] valueValues = CoordinateSystemUtilities.getDoubles(valueString);
    vgv.setViewportAndViewValues(vpValues, valueValues);
    String bbString = (String)BuilderUtilities.getAttributeValue(
        result, "BoundingBox",stringClass);
    // At least four integer components are needed; they are passed in order to setBoundingBox.
    int[] bbValues = CompositeConstants.getComponents(bbString);
    vgv.setBoundingBox(
		bbValues[0],bbValues[1],bbValues[2],bbValues[3]);
    String direction = (String)BuilderUtilities.getAttributeValueMayBeNull(
        result, "Direction", stringClass);
    if(direction!=null) {
		vgv.setPasteOrientation(ModelConstants.getPasteDirection(direction));
    }
	// FormatIDMap is static shared state. It is cleared and then refilled from this document's
	// FormatPool, so that format names looked up afterwards, such as a Paint name, resolve against
	// this document only.
	FormatIDMap.clear();
    AttributeList formatpool = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull(
        result, "FormatPool", attributeListClass);
    if(formatpool!=null) {
		FormatIDMap.readFormats(formatpool);
    }
    // set paint of view, if defined
	final Attribute mp = AttributeOperations.getFirstAttributeInList(
		result, "Paint");
	if(mp!=null)
	{
		// Paint is either a list of per-mode paints or a single format name. A single name is used
		// both as mode 0's paint and as the view paint.
		if(mp.getValue() instanceof AttributeList)
		{
    		vgv.setModePaints((AttributeList)mp.getValue());
		}
		else if(mp.getValue() instanceof String)
		{
			final String name = (String)mp.getValue();
			final PaintFormat f = (PaintFormat)FormatIDMap.getFormat(name);
    		vgv.setModePaint(f, 0);
    		vgv.setPaint(f);
		}
	}
    // interaction hotspot
    String hotspot = (String)BuilderUtilities.getAttributeValueMayBeNull(
        result, "InteractionHotspot", stringClass);
    if (hotspot!=null)
    {
        vgv.setInteractionHotspot(InteractionConstants.hotspot2Constant(hotspot));
    }
    // Rulerattributes
	final AttributeSet ruler = 
        (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(
	        result, "Ruler", attributeSetClass);
	if (ruler!=null)
	{
        vgv.getRuler().setAttributes(ruler);
	}
	// Gridattributes
	final AttributeSet grid = 
        (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(
            result, "Grid", attributeSetClass);
	if (grid!=null)
	{
        vgv.getGrid().setAttributes(grid);
	}
    return vgv;
 }
 /**
  * Same loop as readEdges, but the edge builder is created with the extra true flag. The builder
  * receives vg at construction, and the object returned by build is not used here.
  */
 void readIsolatedEdges(VisualGraph vg, AttributeList elist, InternalIDPool idPool)
 throws BuildException
 {
    VisualEdgeBuilder resb = new VisualEdgeBuilder(filter, vg, true, idPool);
	try
	{
    	if (vg instanceof VisualGraphView)
    	{
			((VisualGraphView)vg).startBulkModify();
    	}
        // Each "Edge" entry's value must be an AttributeList; any other value fails the cast.
        Iterator iter = elist.get("Edge");
        while(iter.hasNext())
        {
    	   Attribute resAtt = (Attribute)iter.next();
    	   AttributeList res = (AttributeList)resAtt.getValue();
    	   resb.build(res);
        }
	}
	finally
	{
    	if (vg instanceof VisualGraphView)
    	{
    		((VisualGraphView)vg).stopBulkModify();
    	}
	}
 }
 /**
  * Edges are built one per "Edge" entry. Unlike nodes, they are not added here, because the
  * builder is handed vg directly.
  */
 void readEdges(VisualGraph vg, AttributeList elist, InternalIDPool idPool)
 throws BuildException
 {
	VisualEdgeBuilder resb = new VisualEdgeBuilder(filter, vg, idPool);
	try
	{
    	if (vg instanceof VisualGraphView)
    	{
			((VisualGraphView)vg).startBulkModify();
    	}
        Iterator iter = elist.get("Edge");
        while(iter.hasNext())
        {
    	   Attribute resAtt = (Attribute)iter.next();
    	   AttributeList res = (AttributeList)resAtt.getValue();
    	   resb.build(res);
        }
	}
	finally
	{
    	if (vg instanceof VisualGraphView)
    	{
    		((VisualGraphView)vg).stopBulkModify();
    	}
	}
 }
 void readNodes(VisualGraph vg, AttributeList nlist, InternalIDPool idPool)
 throws BuildException
 {
    // The node builder gets no graph, so each built node is added to vg explicitly in the loop
    // below.
    VisualNodeBuilder resb = new VisualNodeBuilder(filter, idPool);
	try
	{
    	if (vg instanceof VisualGraphView)
    	{
			((VisualGraphView)vg).startBulkModify();
    	}
        Iterator iter = nlist.get("Node");
        while(iter.hasNext())
        {
    	   Attribute resAtt = (Attribute)iter.next();
    	   AttributeList res = (AttributeList)resAtt.getValue();
    	   vg.addVisualNode((VisualNode)resb.build(res));
        }
	}
	finally
	{
    	if (vg instanceof VisualGraphView)
    	{
    		((VisualGraphView)vg).stopBulkModify();
    	}
	}
 }
 /**
  * Edges are removed before nodes. Each collection is copied first, so that removal does not
  * change what is being iterated. Edges or nodes the graph rejects are skipped.
  */
 private void clearGraph(VisualGraph vg)
 {
	try
	{
    	if (vg instanceof VisualGraphView)
    	{
    		((VisualGraphView)vg).startBulkModify();
    	}
    	// remove all edges
    	Collection vedges = new ArrayList(vg.getVisualEdgesCollection());
    	for(Iterator iter = vedges.iterator(); iter.hasNext();)
    	{
    		 try
    		 {
    			 vg.removeVisualEdge((VisualEdge)iter.next());
    		 }
    		 catch(IllegalEdgeException e)
    		 {
    			 ;
    		 }
    	}
    	// remove all nodes
    	Collection vnodes = new ArrayList(vg.getVisualNodesCollection());
    	for(Iterator iter = vnodes.iterator(); iter.hasNext();)
    	{
    		 try
    		 {
    			 vg.removeVisualNode((VisualNode)iter.next());
    		 }
    		 catch(IllegalNodeException e)
    		 {
    			 ;
    		 }
    	}
	}
	finally
	{
    	if (vg instanceof VisualGraphView)
    	{
    		((VisualGraphView)vg).stopBulkModify();
    	}
	}
 }
 /**
 * @return the internally used layout configuration set
 */
public AttributeSet getLayoutConfigurationSet()
{
	// Null until a full-view build has read a LayoutConfiguration attribute.
	return layoutConfigurationSet;
}
	/**
	 * Class tokens that the BuilderUtilities lookups use to check the type of each attribute
	 * value.
	 */
	private static final Class stringClass = String.class;
	private static final Class attributeListClass = AttributeList.class;
	private static final Class booleanClass = Boolean.class;
	private static final Class attributeSetClass = AttributeSet.class;
}
