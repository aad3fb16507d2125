/*
 * Wraps registered NodeLayout and EdgeLayout engines in named layout contexts, each with its own
 * attribute set, and runs them over a visual graph. A layout call first copies nodes and edges
 * from a container or a mixed list into shared lists. It then drives the node engine of the
 * default context through counting, feeding, a suitability check, layout and finish. When edge
 * context awareness is on, it next saves or clears each edge's preferred route and has the edge
 * engine of the edge context relayout the edges against collected node and primitive bounding
 * boxes. Global options are held in an attribute set that is read again on each run. onBeginLayout
 * and onEndLayout track nesting depth, which decides whether stored routes are replayed, and the
 * whole configuration can be exported to and restored from nested attribute sets.
 */
package com.fensanix.graph.layout;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ProgressListener;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Also serves as the LayoutProgress sink handed to node engines through setProgressBar(this);
 * percentages reported by an engine are forwarded to every registered listener.
 */
public class GraphLayoutService implements LayoutService, LayoutProgress {

	/**
	 * Keys of the global attribute set; the two position values are read as ints on each run and
	 * passed to the node engine as the layout offset, defaulting to 0.
	 */
	public static final String X_POSITION="X_Position";
	public static final String Y_POSITION="Y_Position";
	/**
	 * When false, runLayout skips the edge phase, and layoutEdges returns false, because both
	 * check the field copied from this attribute by the last runLayout (initially true).
	 */
	public static final String LAYOUT_EDGE_CONTEXT_AWARE="LayoutEdgesContextAware";
	/**
	 * When true, nodes with both indegree and outdegree 0 are neither counted nor handed to the
	 * node engine.
	 */
	public static final String IGNORE_ISOLATED_NODES = "IgnoreIsolatedNodes";
	/**
	 * With both reassignment flags true, the node engine is asked to handle reassignment and
	 * routes are kept; with only this one true, reassignPorts runs before edge relayout instead.
	 */
	public static final String AUTO_EDGE_REASSIGNMENT = "AutomaticPortReassignment";
	public static final String AUTO_EDGE_REASSIGNMENT_DIRECTIONDEPENDENT = "AutomaticPortReassignmentDirectionDependent";
	/**
	 * Forces edge routes to be snapshotted before edge relayout even when the two reassignment
	 * flags are not both set.
	 */
	public static final String LAYOUT_EDGE_ALWAYS_KEEP_EDGE_ROUTE = "keepEdgeRoute";
	
	//configuration properties...
	public static final String SERVICE_ATTRIBUTES="GlobalProperties";
	/**
	 * Keys used in the nested attribute set built by getConfiguration and read back by
	 * setConfiguration and loadLayoutContext.
	 */
	public static final String LAYOUT_CONTEXTS="LayoutContexts";
	public static final String BASE_LAYOUT_ENGINE="BaseLayoutEngine";
	public static final String LAYOUT_ATTRIBUTES="LayoutAttributes";

	/**
	 * Name of the attribute on an edge's layout attribute set that holds an EdgeCoordinateInfo
	 * snapshot (edge type plus coordinates) of a kept route.
	 */
	public static final String PREFERREDCOORDS = "preferredCoords";

	/**
	 * Filled by collectFromContainer or collectFromList and cleared at the start of each of those
	 * calls, so they describe only the objects of the current call.
	 */
	private ArrayList nodes = new ArrayList();
	private ArrayList edges = new ArrayList();
	/**
	 * edgeMaps receives EdgeMap entries built by mapEdges; boundaries receives int[6] arrays {x0,
	 * y0, x1, y1, uid or -1, visited 1/0} built by addNodeBoxes; both go to the edge engine's
	 * relayout.
	 */
	private ArrayList edgeMaps = new ArrayList();
	/**
	 * Registered engines; registerLayoutEngine keeps engine names unique within each list.
	 */
	private ArrayList nodeLayouts = new ArrayList();
	private ArrayList edgeLayouts = new ArrayList();
	private ArrayList boundaries = new ArrayList();
	
	private AttributeSet attributes;
	/**
	 * After a successful constructor this holds two "None" entries, one node and one edge, with no
	 * engine.
	 */
	private GraphInfoCollection layoutContexts = new GraphInfoCollection();
	private ArrayList progressListeners = new ArrayList();
	/**
	 * Node layout context used by runLayout; an empty name passes isValidLayoutContext.
	 */
	private String defaultContext = "";
	private String edgeContext;
	/**
	 * An empty string means no error; error() reports true whenever it is non-empty.
	 */
	private String errorMessage = "";
	private boolean ignoreIsolatedNodes;
	private boolean portReassignment;
	private boolean directionDependentReassignment;
	private boolean edgesContextAware = true;
	/**
	 * Nesting level maintained by onBeginLayout/onEndLayout; relayoutEdges replays preferred
	 * routes only when it is above zero, and init only voids stored edge points at zero.
	 */
	private int layoutDepth;
	/**
	 * Set when routes are snapshotted (and in the constructor) and cleared by onEndLayout;
	 * relayoutEdges needs it together with a positive layoutDepth.
	 */
	private boolean routesPreserved;
	
	// stand for no base layout engine layout context
	private final String noContext = "None";

	/**
	 * Passed unchanged as the border argument of the edge engine's relayout; nothing in this class
	 * assigns it.
	 */
	public Boundary border;

	/**
	 * If any attribute creation throws, the remaining additions, including the two "None" context
	 * entries, are skipped and only errorMessage records the failure.
	 */
	public GraphLayoutService(){
		AttributeFactory factory = AttributeFactory.newInstance();
        try{
			attributes = factory.newAttributeSet();
			//default binding...
			attributes.add(factory.newAttribute(X_POSITION,new Integer(0)));
			attributes.add(factory.newAttribute(Y_POSITION,new Integer(0)));
			attributes.add(factory.newAttribute(IGNORE_ISOLATED_NODES, Boolean.FALSE));
			attributes.add(factory.newAttribute(AUTO_EDGE_REASSIGNMENT, Boolean.TRUE));
			attributes.add(factory.newAttribute(AUTO_EDGE_REASSIGNMENT_DIRECTIONDEPENDENT, Boolean.TRUE));
			attributes.add(factory.newAttribute(LAYOUT_EDGE_CONTEXT_AWARE, Boolean.TRUE));
			attributes.add(factory.newAttribute(LAYOUT_EDGE_ALWAYS_KEEP_EDGE_ROUTE, Boolean.FALSE));
			routesPreserved = true;
	
			// the layout context list always contains an entry
			// for no base layout engine, one for nodes and one for edges
			layoutContexts.add(noContext, (NodeLayout)null, null);
			layoutContexts.add(noContext, (EdgeLayout)null, null);
		}catch(ConstraintViolationException e){
			errorMessage = "creating of constrains failed: "+e.getMessage();
		}
		catch(AttributeException e){
            errorMessage = "creating of attributes failed: "+e.getMessage();
        }
    }

	//add new node layout
	public boolean registerLayoutEngine(NodeLayout layout){
		// Linear scan by name using equals, so matching is case-sensitive; a duplicate name
		// returns false and the list is left unchanged.
		for(int i=0; i<nodeLayouts.size(); ++i){
			NodeLayout l = (NodeLayout)nodeLayouts.get(i);
			if(l.getName().equals(layout.getName()))
			  return false;
		}
		// Otherwise returns the result of ArrayList.add, which is true.
		return nodeLayouts.add(layout);
	}

	//add new edge layout
	public boolean registerLayoutEngine(EdgeLayout layout){
		for(int i=0; i<edgeLayouts.size(); ++i){
			EdgeLayout l = (EdgeLayout)edgeLayouts.get(i);
            if(l.getName().equals(layout.getName()))
              return false;
		}
		return edgeLayouts.add(layout);
	}

	/**
	 * get a list of layout engine names
	 */
	public String[] getNodeLayoutEngineList() {
		// Slot 0 first holds a single space, which sorts ahead of names starting with ordinary
		// printable characters, and is then overwritten with "None". Example: engines
		// "Tree","Circle" give [" ","Tree","Circle"], which sorts to [" ","Circle","Tree"] and
		// becomes ["None","Circle","Tree"].
		String[] engineList = new String[nodeLayouts.size()+1];

		engineList[0] = " ";
		for (int i=0; i<nodeLayouts.size(); i++)
			engineList[i+1] = ((NodeLayout)nodeLayouts.get(i)).getName();
		Arrays.sort(engineList); // make the list in sorted order
		engineList[0] = noContext;
		return engineList;
	}
	
	/**
	 * get a list of edge layout engine names
	 */
	public String[] getEdgeLayoutEngineList() {
		// Same placeholder trick as getNodeLayoutEngineList, so "None" comes first and the edge
		// engine names follow in sorted order.
		String[] engineList = new String[edgeLayouts.size()+1];
		engineList[0] = " ";
		for (int i=0; i<edgeLayouts.size(); i++)
			engineList[i+1] = ((EdgeLayout)edgeLayouts.get(i)).getName();
		Arrays.sort(engineList); // make the list in sorted order
		engineList[0] = noContext;
		return engineList;
	}

	/**
	 * get a list of layout contexts derived from a given layout engine
	 */
	public String[] getLayoutContextList(String layoutEngine) {
		List contexts = layoutContexts.getContextByLayoutEngine(layoutEngine);
		String [] array = new String[]{};
		// Passing a zero-length array makes toArray allocate a String[] of exactly the list's
		// size.
		return (String [])contexts.toArray(array);
	}


	/**
	 * add a new layout context
	 */
	public boolean addLayoutContext(String layoutEngine, String layoutContext)
	{
		// Null names and an empty context name are rejected before any engine lookup.
		if (layoutEngine == null || layoutContext == null || layoutContext.length() <= 0)
			return false;

		NodeLayout nodeLayout = null;
		EdgeLayout edgeLayout = null;
		//derive the new layout context from a layout engine
		int size = nodeLayouts.size();
		// Node engines are searched before edge engines, so if a node engine and an edge engine
		// share a name, the new context is based on the node engine; the context starts from that
		// engine's template attributes.
		for(int i=0; i<size; i++){
            nodeLayout = (NodeLayout)nodeLayouts.get(i);
            if(nodeLayout.getName().equals(layoutEngine))  // find the base layout engine
				return layoutContexts.add(layoutContext,
										  nodeLayout,
										  nodeLayout.getLayoutAttributesTemplate());
        }

		size = edgeLayouts.size();
		for(int i=0; i<size; i++){
            edgeLayout = (EdgeLayout)edgeLayouts.get(i);
            if(edgeLayout.getName().equals(layoutEngine))  // find the base layout engine
				return layoutContexts.add(layoutContext,
										  edgeLayout,
										  edgeLayout.getLayoutAttributesTemplate());
        }
		// No registered engine carries that name, so nothing is added.
		return false;
	}

	public boolean isValidLayoutContext(String context) {
		LayoutContextInfo info;

		// Null and empty names count as valid, so setDefaultLayoutContext accepts them too.
		if (context == null || context.length() == 0) {
			return true;
		}
		if ((info = layoutContexts.get(context)) != null) {
			return true;
		}
		return false;
	}

	// duplicate a layout context
	public AttributeSet duplicateLayoutContext(String context, String duplicateContext) {
		LayoutContextInfo info;

		// Both names must be present and the new name non-empty; the second clause repeats the
		// null check and only adds the length test.
		if (context == null || duplicateContext == null ||
			(duplicateContext != null && duplicateContext.length() <= 0)) {
			return null;
		}
		// the new name should be a unique one.
		if (layoutContexts.get(duplicateContext) != null) {
			return null;
		}
		if ((info = layoutContexts.get(context)) != null) {

			// we allow copying of any layout contexts except the noContext
			if (info.layoutContext.equals(noContext)) return null;

			try {
				AttributeSet set;
				// The new context receives a clone of the source context's attribute collection;
				// that same clone is then returned.
				set = (AttributeSet)((AttributeCollection)info.layoutAttribute).clone();
				// A context wraps either a node engine or an edge engine, so the non-null node
				// engine is used if present and the edge engine otherwise.
				if (info.layoutEngine != null) {
					layoutContexts.add(duplicateContext, info.layoutEngine, set);
				} else {
					layoutContexts.add(duplicateContext, info.edgeLayoutEngine, set);
				}
				return set;
			} catch(CloneNotSupportedException e){
				errorMessage = "creating of constrains failed: "+e.getMessage();
				return null;
			}
		}
		return null;
	}

	/**
	 * A null argument is not checked here; "None" is refused, and any other name is handed to the
	 * collection.
	 */
	public boolean removeLayoutContext(String layoutContext)
	{
		/**
		 * This is the base layout engine for default layout context,
		 * remove this will cause problem
		 */
		if(layoutContext.equals(noContext))
			return false;
		return layoutContexts.remove(layoutContext);
	}

	/**
	 * get a list of layout contexts
	 */

	public String[] getLayoutContextList()
	{
		return layoutContexts.getLayoutContextList();
	}

	/**
	 * get a list of node layout contexts
	 */
	public String[] getNodeLayoutContextList()
	{
		return layoutContexts.getNodeLayoutContextList();
	}

	/**
	 * get a list of edge layout contexts
	 */
	public String[] getEdgeLayoutContextList()
	{
		return layoutContexts.getEdgeLayoutContextList();
	}

	/**
	 * get a copy of layout attribute set
	 */
	public AttributeSet getLayoutAttributeSet(String layoutContext)
	{
		// Returns a clone rather than the stored collection, so edits reach the context only
		// through setLayoutAttributeSet; an unknown context or failed clone gives null.
		AttributeCollection attrColl = layoutContexts.getLayoutContextAttributeSet(layoutContext);
		AttributeSet attrSet = null;

		if (attrColl != null) {
			try {
				attrSet = (AttributeSet)attrColl.clone();
				return attrSet;
			} catch (CloneNotSupportedException e) {e.printStackTrace();}
		}
		return null;
	}

	/**
	 * set layout attribute set
	 */
	public boolean setLayoutAttributeSet(String layoutContext, AttributeSet attr)
	{
		return layoutContexts.setLayoutContextAttributeSet(layoutContext, attr);
	}

	/**
	 * get the default layout attributes for nodes
	 */
	public AttributeSet getNodeDefaultLayoutAttributes(String context)
	{
		// Only contexts built on a node engine have node defaults; edge-only contexts return null
		// without setting an error, while an unknown name sets errorMessage and also returns null.
		LayoutContextInfo info;
		AttributeCollection coll = null;
		AttributeSet set = null;

		if ((info = layoutContexts.get(context)) == null) {
			errorMessage = "Unknown graph context: "+context;
		} else {
			if (info.layoutEngine != null) {
				if ((coll = info.layoutEngine.getNodeAttributesTemplate()) != null) {
					try {
						set = (AttributeSet)coll.clone();
					} catch (CloneNotSupportedException e) {
						// Appends to, rather than replaces, any earlier message.
						errorMessage += e.getMessage();
					}
				}
			}
		}
		return set;
	}

	/**
	 * get the default layout attributes for edges
	 */
	public AttributeSet getEdgeDefaultLayoutAttributes(String context)
	{
		// Edge defaults also come from the node engine's edge template; a context built on an
		// EdgeLayout returns null. A clone failure here replaces the error message instead of
		// appending to it.
		LayoutContextInfo info;
		AttributeCollection coll = null;
		AttributeSet set = null;

		if ((info = layoutContexts.get(context)) == null) {
			errorMessage = "Unknown graph context: "+context;
		} else {
			if (info.layoutEngine != null) {
				if ((coll = info.layoutEngine.getEdgeAttributesTemplate()) != null) {
					try {
						set = (AttributeSet)coll.clone();
					} catch (CloneNotSupportedException e) {
						errorMessage = e.getMessage();
					}
				}
			}
		}
		return set;
	}

	public boolean error()
	{
		// True until errorMessage is cleared again by prepareNodeLayout or init.
		if (errorMessage.length() > 0)
			return true;
		return false;
	}

	/**
	 * get the last error message
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	public AttributeSet getLayoutReport(String context)
	{
		// The report comes from whichever engine the context wraps; unknown contexts and "None"
		// (no engine) give null.
		LayoutContextInfo info = layoutContexts.get(context);

		if (info == null) {
			return null;
		}
		if (info.layoutEngine != null) {
			return info.layoutEngine.getReport();
		} else if (info.edgeLayoutEngine != null) {
			return info.edgeLayoutEngine.getReport();
		}

		return null;
	}

	public void addProgressListener(ProgressListener l)
	{
		// Duplicate registration is ignored, compared with equals through contains.
		if(!progressListeners.contains(l)){
			progressListeners.add(l);
		}
	}

	public void removeProgressListener(ProgressListener l)
	{
        progressListeners.remove(l);
    }

	/**
	 * Call order matters: reset the error, recount objects, then give the engine the progress
	 * sink, init, attributes, node count hint, nodes, edge count hint, edges, and only then check
	 * suitability before beforeLayoutHandler.
	 */
	private void prepareNodeLayout()
	{
		LayoutContextInfo info = layoutContexts.get(defaultContext);
		errorMessage = "";
        countObjects();
		if (info != null && info.hasMember()) {
			info.layoutEngine.setProgressBar(this);
			info.layoutEngine.init(); // reset the layout engine
			info.layoutEngine.useAttribute(info.layoutAttribute);
			info.layoutEngine.beforeAddNodeHandler(info.numOfNodeMember);
			addNodesToEngine(info);
			info.layoutEngine.beforeAddEdgeHandler(info.numOfEdgeMember);
			addEdgesToEngine(info);

			// On an unsuitable graph the engine's message is kept and the counters are reset
			// before returning; runLayout and finishLayout then consult info.hasMember() for
			// whether to call the engine.
			if (!info.layoutEngine.isGraphSuitable()) {
				errorMessage = info.layoutEngine.getErrorMessage();
				info.resetObjectCounter();
				return;
			}
			info.layoutEngine.beforeLayoutHandler();
		}
	}

	/**
	 * Resets the counters of every context, then counts into the default context only, using the
	 * same node and edge filters as addNodesToEngine and addEdgesToEngine, so the count hints
	 * given to the engine match what is actually added.
	 */
	private void countObjects()
	{
		Iterator keyIterator = layoutContexts.getIterator();

		while (keyIterator.hasNext()) {
			LayoutContextInfo info = (LayoutContextInfo)keyIterator.next();
			if (info != null)
				info.resetObjectCounter();
		}

		// Precondition: the default context must resolve to an entry, as info is not null-checked;
		// runLayout calls this path only when it does.
		LayoutContextInfo info = layoutContexts.get(defaultContext);

		for (int i = 0; i < nodes.size(); i++) {
			VisualNode node = (VisualNode)nodes.get(i);
			if (shouldLayoutNode(node)) {
				info.incrementNodeCount();
			}
		}

		for(int i=0;i<edges.size();++i){
			VisualEdge edge = (VisualEdge)edges.get(i);

			// Edges missing either visual endpoint, or marked detached, are neither counted nor
			// added.
			if ((edge.getVisualSource() == null) ||
				(edge.getVisualTarget() == null) ||
				edge.isDetached()) {
				continue;
			}
			// clean up self-loops for layout engine
			if (edge.getVisualSource() == edge.getVisualTarget()) {
				int nCount = edge.getCoordinateCount();
				if (nCount > 2) {
					edge.removeCoordinates(1, nCount - 2);
				}
			}
			info.incrementEdgeCount();
		}
	}

	public boolean setDefaultLayoutContext(String context)
	{
		// Validity is checked through isValidLayoutContext, so null and empty names are accepted
		// here as well.
		if(isValidLayoutContext(context)){
			defaultContext = context;
			return true;
		}
		return false;
	}

	/**
	 * Clears all four shared lists so results of an earlier call cannot leak in; isolated edges of
	 * the container are collected along with ordinary ones.
	 */
	private void collectFromContainer(VisualGraphObjectContainer container) {
		nodes.clear();
		edges.clear();
		edgeMaps.clear();
		boundaries.clear();

		nodes.addAll(container.getVisualNodesCollection());
		edges.addAll(container.getVisualEdgesCollection());
		edges.addAll(container.getIsolatedVisualEdgesCollection());
	}

	private void collectFromList(List list) {
		nodes.clear();
		edges.clear();
		edgeMaps.clear();
		boundaries.clear();

		// Objects that are neither VisualNode nor VisualEdge are ignored.
		for (Object o: list) {
			if (o instanceof VisualNode) {
				nodes.add(o);
			} else if (o instanceof VisualEdge) {
				edges.add(o);
			}
		} //for
	}

	//layout whatever we take from list
	public boolean layout(List dataList, String nodeContext, String edgeContext) {
		collectFromList(dataList);
		// A null context argument keeps the previously set context.
		if (nodeContext != null) defaultContext = nodeContext;
		if (edgeContext != null) this.edgeContext = edgeContext;
		return runLayout();
	}

	public boolean layout(VisualGraphObjectContainer container,
						  String nodeContext,
						  String edgeContext)
	{
		collectFromContainer(container);
		if (nodeContext != null) defaultContext = nodeContext;
		if (edgeContext != null) this.edgeContext = edgeContext;
		return runLayout();
	}

	/**
	 * Options are reread from the global attribute set on each run, so changes made through
	 * setAttribute take effect at the next layout.
	 */
	private boolean runLayout() {
		boolean result = true;
		int xOffset = LayoutUtil.getAttributeIntValue(attributes, X_POSITION, 0);
		int yOffset = LayoutUtil.getAttributeIntValue(attributes, Y_POSITION, 0);
		ignoreIsolatedNodes = LayoutUtil.getAttributeBooleanValue(attributes, IGNORE_ISOLATED_NODES, false);
		portReassignment = LayoutUtil.getAttributeBooleanValue(attributes, AUTO_EDGE_REASSIGNMENT, true);
		directionDependentReassignment = LayoutUtil.getAttributeBooleanValue(attributes, AUTO_EDGE_REASSIGNMENT_DIRECTIONDEPENDENT, true);
		edgesContextAware = LayoutUtil.getAttributeBooleanValue(attributes, LAYOUT_EDGE_CONTEXT_AWARE, true);
		boolean alwaysKeepRoutes = LayoutUtil.getAttributeBooleanValue(attributes, LAYOUT_EDGE_ALWAYS_KEEP_EDGE_ROUTE, false);

		LayoutContextInfo info = layoutContexts.get(defaultContext);
		// True only when the default context exists and is not "None"; it gates the node phase and
		// the route snapshotting in the edge phase.
		boolean mayRelayoutEdges = (info != null && !info.layoutContext.equals(noContext));

		// first phase: layout the Nodes
		if (mayRelayoutEdges) {
			prepareNodeLayout();
			if (info.hasMember() && result) {
				// The engine is told to handle reassignment only when both reassignment flags are
				// true; on failure its message becomes the service's error.
				result = info.layoutEngine.layout(xOffset, yOffset, portReassignment && directionDependentReassignment);
				if(result==false){
					errorMessage = info.layoutEngine.getErrorMessage();
				}
			}
			// Runs even after a failed layout, so listeners are always reset to 0% once the node
			// phase is entered.
			finishLayout();
		}

		// second phase: layout  the edges
		if(edgesContextAware && result){
			// Routes are snapshotted only when the node engine actually ran with members and
			// either both reassignment flags or keepEdgeRoute are set; otherwise every edge's
			// stored PREFERREDCOORDS is dropped.
			if (mayRelayoutEdges && info.hasMember() && ((portReassignment && directionDependentReassignment) || alwaysKeepRoutes)) {
				//store edge coordinates if needed...
				keepAllEdgesRoutes();
				routesPreserved = true;
			}
			else { //otherwise remove edge coordinates....
				clearPreferredCoords();
			}
			// relayoutEdges returns true on each of its return paths, so once this phase runs the
			// overall result is true.
			result = relayoutEdges();
		}

		return result;
	}

	/**
	 * Every collected edge must be a LayoutableEdge; detached edges keep their port.
	 */
	private void reassignPorts() {
		for(Object o : edges){
			LayoutableEdge edge = (LayoutableEdge)o;
			if(edge.isDetached()) continue;
			edge.reassignToNextPort();
		}
		// Points stored by the edge engine no longer match the new ports, so they are voided by
		// passing null, unless the edge context is missing or "None".
		LayoutContextInfo info = layoutContexts.get(edgeContext);
		if (info != null && !info.layoutContext.equals(noContext)) {
			//reset stored edge positions (to avoid problems on repositioning nodes)
			info.edgeLayoutEngine.storePreferEdgePoints(null);
		}
	}

	/**
	 * Snapshots an edge's current coordinates and type into PREFERREDCOORDS. Attributable events
	 * are suppressed during the change and re-enabled only if they were on before, which the
	 * finally block guarantees even on early return.
	 */
	public void keepCurrentEdgesRoute(LayoutableEdge edge) {
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet layoutSet = edge.getLayoutAttributeSet();
		Attribute edgePreferred = null;
		boolean bAttrEventsEnabled = ((VisualEdge) edge).areAttributableEventsEnabled();
		((VisualEdge) edge).disableAttributableEvents();
		try {
			// An existing set with fewer than 3 points (no bends) drops its snapshot. With no set
			// at all, a new set holding the snapshot is created even for a straight edge.
			if (layoutSet != null && edge.getCoordinateCount() < 3) {
				layoutSet.remove(PREFERREDCOORDS);     // use the original one
				edge.setLayoutAttributes(layoutSet);
				return;
			}
			// first time get the preferred coordinates
			if (layoutSet == null) {
			   layoutSet = factory.newAttributeSet();
			} else {
			   edgePreferred = layoutSet.get(PREFERREDCOORDS);
			}
			try {
				EdgeCoordinateInfo coordInfo = new EdgeCoordinateInfo(edge);
				if (edgePreferred == null) {
					edgePreferred = factory.newAttribute(PREFERREDCOORDS, coordInfo);
					// The attribute is kept immutable, so an update must briefly make it mutable,
					// set the value and lock it again.
					edgePreferred.setMutable(false);
					layoutSet.add(edgePreferred);
				} else {
					edgePreferred.setMutable(true);
					edgePreferred.setValue(coordInfo);
					edgePreferred.setMutable(false);
				}
			} catch (Exception e) {}

			edge.setLayoutAttributes(layoutSet);
		}
		finally {
			if (bAttrEventsEnabled) {
				((VisualEdge) edge).enableAttributableEvents();
			}
		}
	}

	// register the edge only
	public void internalRegisterEdge(VisualEdge edge)
	{
		// saving the preferred edge coordinates for passing to the layout engine
		AttributeSet layoutSet = edge.getLayoutAttributeSet();
		if (layoutSet != null) {
			Attribute edgePreferred = layoutSet.get(PREFERREDCOORDS);
			if (edgePreferred != null) {
				EdgeCoordinateInfo coordInfo = (EdgeCoordinateInfo) edgePreferred.getValue();
				if (coordInfo.type == edge.getType()) {
					LayoutContextInfo info = layoutContexts.get(edgeContext);
					if ((info != null) && (info.edgeLayoutEngine != null)) {
						// swap for store the preferred edge coords
						Coordinate[] swapCoordinates = (Coordinate[])edge.getCoordinates().clone();
						edge.setCoordinates(coordInfo.coords);
						info.edgeLayoutEngine.storePreferEdgePoints(edge, true);
						edge.setCoordinates(swapCoordinates);
					}
				}
			}
		}
	}

	// Load only the edge points.
	public void internalLoadEdgePoints(VisualEdge edge)
	{
		AttributeSet layoutSet = edge.getLayoutAttributeSet();
		// for laying out grouped edges
		if (layoutSet != null) {
			Attribute edgePreferred = layoutSet.get(PREFERREDCOORDS);
			if (edgePreferred != null) {
				EdgeCoordinateInfo coordInfo = (EdgeCoordinateInfo) edgePreferred.getValue();
				if (coordInfo.type != edge.getType()) {
					layoutSet.remove(PREFERREDCOORDS);
					boolean bAttrEventsEnabled = edge.areAttributableEventsEnabled();
					edge.disableAttributableEvents();
					try {
						edge.setLayoutAttributes(layoutSet);
					}
					finally {
						if (bAttrEventsEnabled) {
							edge.enableAttributableEvents();
						}
					}
				} else {
					edge.setCoordinates(coordInfo.coords);
				}
			}
		}
	}

	/**
	 * Per edge: a matching snapshot restores the stored route and the edge is skipped; a stale
	 * snapshot is removed and the edge falls through; edges without a usable snapshot lose their
	 * bends and become a straight line from first to last point, except edges of type 3.
	 */
	private final void applyPreferredEdgeCoords(){
		for(Object o : edges){
			Coordinate[] arr;
			VisualEdge edge = (VisualEdge)o;
			AttributeSet layoutSet = edge.getLayoutAttributeSet();
			// for laying out grouped edges
			if (layoutSet != null) {
				Attribute edgePreferred = layoutSet.get(PREFERREDCOORDS);
				if(edgePreferred!=null){
					EdgeCoordinateInfo coordInfo = (EdgeCoordinateInfo) edgePreferred.getValue();
					if(coordInfo.type != edge.getType()) {
						layoutSet.remove(PREFERREDCOORDS);
						boolean bAttrEventsEnabled = edge.areAttributableEventsEnabled();
						edge.disableAttributableEvents();
						try {
							edge.setLayoutAttributes(layoutSet);
						} finally {
							if (bAttrEventsEnabled) {
								edge.enableAttributableEvents();
							}
						}
					} else {
						// reset the edge points to the preferred ones
						edge.setCoordinates((Coordinate[])coordInfo.coords);
						continue;
				   }
			   }
			}

			int nCount = edge.getCoordinateCount();
			if ((nCount > 2) && (edge.getType() != 3)) {
				arr = new Coordinate[2];
				arr[0] = (Coordinate)edge.getCoordinateAt(0);
				arr[1] = (Coordinate)edge.getCoordinateAt(nCount - 1);
				edge.setCoordinates(arr); // a straight line
			}
		}
	}

	/**
	 * Removes PREFERREDCOORDS from every collected edge that has a layout set, suppressing
	 * attributable events around each write-back.
	 */
	private void clearPreferredCoords(){
		for(Object o : edges){
			VisualEdge edge = (VisualEdge)o;
			AttributeSet layoutSet = edge.getLayoutAttributeSet();
			if (layoutSet != null) {
				layoutSet.remove(PREFERREDCOORDS);
				boolean bAttrEventsEnabled = edge.areAttributableEventsEnabled();
				edge.disableAttributableEvents();
				try {
					edge.setLayoutAttributes(layoutSet);
				} finally {
				   if (bAttrEventsEnabled) {
					   edge.enableAttributableEvents();
				   }
			   }
			}
		}
	}


	/**
	 * Snapshots the current route of every collected edge, detached ones included.
	 */
	private void keepAllEdgesRoutes(){
		for(Object o : edges){
			LayoutableEdge edge = (LayoutableEdge)o;
			keepCurrentEdgesRoute(edge);	    
		}
	}


	/**
	 * Adds the type to '0', so 0..9 map to digits; for example 2 gives '2'.
	 */
	public static final char edgetypeToChar(int type){
		return (char)('0'+type);
	}

	/**
	 * Builds "t x0 y0 x1 y1 ... " with a trailing space; type '2' and points (10,20),(30,40) give
	 * "2 10 20 30 40 ".
	 */
	public static final String coordsToStr(Coordinate[] coordinates, char type){
		String res = new String(type+" ");
		for(int i=0; i<coordinates.length; ++i){
			res = new String(res+coordinates[i].getX()+" "+coordinates[i].getY()+" ");
		}
		return res;
	}

	/**
	 * An odd token count means a leading type token: "2 10 20 30 40" has 5 tokens and yields '2',
	 * while "10 20" yields 'x'. The type is read from the raw first character, so the string must
	 * not start with whitespace.
	 */
	public static final char strToType(String str){
		StringTokenizer tokenizer = new StringTokenizer(str);
		int tk_length = tokenizer.countTokens();
		boolean oddTkLen = ((tk_length%2)!=0)?true:false;
		if(!oddTkLen) {
			return (char)'x';
		}
		return (char)str.charAt(0);
	}

	/**
	 * Drops the type token when the count is odd, then reads pairs as ints: "2 10 20 30 40" gives
	 * 2 coordinates (10,20) and (30,40). An empty string gives an empty array, and a non-integer
	 * token makes Integer.parseInt throw NumberFormatException.
	 */
	public static final Coordinate[] strToCoords(String str){
		StringTokenizer tokenizer = new StringTokenizer(str);
		int tk_length = tokenizer.countTokens();
		boolean oddTkLen = ((tk_length%2)!=0)?true:false;
		int coords_counter = 0;

		//looking for type character...
		if(oddTkLen&&(tk_length>0)){
			//type character is always the first...
			tokenizer.nextToken();
			--tk_length;
		}

		Coordinate[] result = new Coordinate[tk_length/2];

		while(tokenizer.hasMoreTokens()){
			String tk1 = tokenizer.nextToken();
			String tk2 = tokenizer.nextToken();
			result[coords_counter++]=new Coordinate(Integer.parseInt(tk1),Integer.parseInt(tk2));
		}
		return result;
	}

	public boolean layoutEdges(VisualGraphObjectContainer container,
							   String edgeContext,
							   String nodeContext)
	{
		// Uses edgesContextAware as copied by the last runLayout (true before any run).
		if(!edgesContextAware) return false;

		//get edges and nodes
		collectFromContainer(container);
		// Unlike layout, both contexts are assigned even when the arguments are null.
		this.edgeContext = edgeContext;
		this.defaultContext = nodeContext;
		return relayoutEdges();
	}

	//relayout whatever we take from list
	public boolean layoutEdges(List dataList,
							   String edgeContext,
							   String nodeContext) {
		if(!edgesContextAware) return false;
		collectFromList(dataList);
		this.edgeContext = edgeContext;
		this.defaultContext = nodeContext;
		return relayoutEdges();
	}

	/**
	 * Port reassignment runs only when reassignment is on but not direction-dependent, because the
	 * direction-dependent case is handed to the node engine in runLayout. It happens before the
	 * context check, so it runs even when the edge context is missing or "None".
	 */
	private boolean relayoutEdges() {
		LayoutContextInfo info = layoutContexts.get(edgeContext);
		layoutContexts.get(defaultContext);
		//the addition edge reassignment code
		portReassignment = LayoutUtil.getAttributeBooleanValue( attributes, AUTO_EDGE_REASSIGNMENT, true);
		directionDependentReassignment = LayoutUtil.getAttributeBooleanValue(
				attributes, AUTO_EDGE_REASSIGNMENT_DIRECTIONDEPENDENT, true);
		if (!directionDependentReassignment && portReassignment)
			reassignPorts();

		if (info == null || info.layoutContext.equals(noContext)) {
			// do nothing for this new view
			return true;
		}

		// Inside a nested layout with routes preserved, edges get their snapshot routes back and
		// the engine stores them as preferred points before relayout.
		if ((layoutDepth > 0) && routesPreserved) {
			applyPreferredEdgeCoords();
			//store the preferred edge points which will be passed to the layout engine
			info.edgeLayoutEngine.storePreferEdgePoints(edges);
		}

		// Builds edgeMaps and boundaries, then drives the engine in the fixed order: attributes,
		// before handler, relayout, after handler.
		if(edges.size() > 0 && info!=null){
			collectEdgeContainers(); // boxes & map for edges relayout
			info.edgeLayoutEngine.useAttribute(info.layoutAttribute);
			info.edgeLayoutEngine.beforeLayoutHandler();
			info.edgeLayoutEngine.relayout(edgeMaps, boundaries, border);
			info.edgeLayoutEngine.afterLayoutHandler();

		}
		return true;
	}

	/**
	 * Takes the parent container from the first node (null with no nodes), mapEdges fills edgeMaps
	 * and marks entered subgraphs in nodePath, and the parent is appended before boxes are
	 * collected.
	 */
	private void collectEdgeContainers() {
		VisualGraphObjectContainer parent = null;
		ArrayList nodePath = new ArrayList();

		if (edges.size() == 0)
			return;

		parent = (nodes.size()==0)?null: ((VisualNode)nodes.get(0)).getParentContainer();
		// look for parent folded subgraphs and remap edges & subgraph recursively
		mapEdges(nodePath, parent);

		// endpoints are in top-level coordinates - just collect the boxes
		nodePath.add(parent);
		collectNodeBoxes(nodePath);
	}

	/**
	 * Walks up the container chain, appending each container until it reaches `until` or a
	 * VisualGraphView, so the path lists the innermost container first; the path is not cleared
	 * here.
	 */
	private void collectParentsUntil(VisualGraphObjectContainer child, VisualGraphObjectContainer until,
										ArrayList path) {
		if (child == until || child instanceof VisualGraphView) return;
		path.add(child);
		collectParentsUntil(child.getParentContainer(), until, path);
	}

	/**
	 * Each collected edge gets an EdgeMap using the default node engine's preferred edge type (2
	 * if the context is missing or "None"). For edges whose inner endpoints are known, parent
	 * subgraphs are walked from the outermost (end of tempPath) inward; what persists is the
	 * EdgeMap entries and nodePath additions made by accumulateSubgraphTransform, since the
	 * accumulated transforms stay local.
	 */
	private void mapEdges(ArrayList nodePath, VisualGraphObjectContainer nearestParent) {
		// scan edges and enumerate endpoints
		LayoutContextInfo info;
		ArrayList tempPath = new ArrayList();
		int edgeType = 2;

		info = layoutContexts.get(defaultContext);
		if (info != null && !info.layoutContext.equals(noContext)) {
			// note that the layout attributes may be null for particular layout engine
			edgeType = info.layoutEngine.getPreferEdgeType(info.layoutAttribute);
		}
		for (int i = 0; i < edges.size(); i++) {
			LayoutableEdge edge = (LayoutableEdge)edges.get(i);
			LayoutableNode innerSource;
			LayoutableNode innerTarget;

			edgeMaps.add(new EdgeMap(edge, edgeType));
			innerSource = edge.getInnerSourceNode();
			innerTarget = edge.getInnerTargetNode();
			if ((innerSource != null) && (innerTarget != null)) {
				Transform2D srcTransform = new Transform2D();
				int j;

				// get non-folded parents hierarchy lower than top level
				tempPath.clear();   // collect parents up to nearest common parent
				collectParentsUntil(((VisualNode)innerSource).getParentContainer(),
									nearestParent, tempPath);
				for (j = tempPath.size()-1; j >= 0; j--) {
					VisualSubgraph isubgr = (VisualSubgraph)tempPath.get(j);
					srcTransform = accumulateSubgraphTransform(isubgr, srcTransform, nodePath, nearestParent);
				}

				collectParentsUntil(((VisualNode)innerTarget).getParentContainer(),
									nearestParent, tempPath);
				Transform2D trgtTransform = new Transform2D();
				for (j = tempPath.size()-1; j >= 0; j--) {
					VisualSubgraph isubgr = (VisualSubgraph)tempPath.get(j);
					trgtTransform = accumulateSubgraphTransform(isubgr, trgtTransform, nodePath, nearestParent);
				}
			}
		}

	}

	/**
	 * Returns the incoming transform unchanged for non-VisualNode containers. Otherwise it
	 * combines that transform with the subgraph's coordinate-system transform, and it stops at
	 * subgraphs already in nodePath or folded, which prevents visiting one twice.
	 */
	private Transform2D accumulateSubgraphTransform(VisualGraphObjectContainer subgraph, Transform2D srcTransform,
											ArrayList nodePath, VisualGraphObjectContainer nearestParent) {
		Transform2D whole;
		ArrayList tempPath = new ArrayList();
		int edgeType = 2;
		LayoutContextInfo info;

		if (!(subgraph instanceof VisualNode)) return srcTransform;
		VisualSubgraph vsub = (VisualSubgraph)subgraph;
		// Edges inside a subgraph take the preferred edge type of that subgraph's own node
		// context.
		info = layoutContexts.get(vsub.getNodeLayoutContext());
		if (info != null && !info.layoutContext.equals(noContext)) {
			// note that the layout attributes may be null for particular layout engine
			edgeType = info.layoutEngine.getPreferEdgeType(info.layoutAttribute);
		}
		Composite scomp = ((VisualNode)subgraph).getComposite();
		Transform2D stransf = scomp.getCoordinateSytemTransform(1);
		whole = Transform2D.combine(srcTransform, stransf);
		if (nodePath.indexOf(subgraph) >= 0 || isFolded(vsub)) return whole;
		// only recurse into unvisited, expanded subgraphs
		nodePath.add(subgraph);
		// scan child edges and add edge endpoints
		Iterator iter = vsub.getAllVisualEdges();
		for(; iter.hasNext();){
			LayoutableEdge edge = (LayoutableEdge)iter.next();
			boolean found = false;
			long id = edge.getUniqueID();
			int i = edgeMaps.size()-1;

			// An edge already mapped (matched by unique ID over all entries) is not mapped again.
			for (; i >= 0; i--) {
				EdgeMap em = (EdgeMap)edgeMaps.get(i);
				if (em.edge.getUniqueID() == id) {
					found = true;
					break;
				}
			}

			if (!found) {
				Coordinate src = edge.getCoordinateAt(0);
				int[] coords = new int[2];
				// need to pass array for helper coordinates
				whole.apply(src.components, coords);
				coords[0] -= src.components[0];
				coords[1] -= src.components[1];
				edgeMaps.add(new EdgeMap(edge, coords, edgeType));

				// accumulate the same transform up the hierarchy until expanded top-level
				VisualNode innerSource = (VisualNode)edge.getInnerSourceNode();
				VisualNode innerTarget = (VisualNode)edge.getInnerTargetNode();

				// Nested subgraphs below this one are descended the same way, each restarting from
				// this subgraph's whole transform.
				if ((innerSource != null) && (innerTarget != null)) {
					Transform2D transform2D = whole;
					tempPath.clear();
					collectParentsUntil(innerSource.getParentContainer(), subgraph, tempPath);

					for (int k = tempPath.size()-1; k >= 0; k--) {
						transform2D = accumulateSubgraphTransform((VisualSubgraph)tempPath.get(k), transform2D,
																  nodePath, subgraph);
					}

					collectParentsUntil(innerTarget.getParentContainer(), subgraph, tempPath);
					transform2D = whole;
					for (int k = tempPath.size()-1; k >= 0; k--) {
						transform2D = accumulateSubgraphTransform((VisualSubgraph)tempPath.get(k), transform2D,
																  nodePath, subgraph);
					}
				}
			}

		}

		return whole;
	}

	/**
	 * For each top-level node, expanded subgraphs entered during mapping (present in nodePath)
	 * contribute their children's boxes in world coordinates first; then the node's own box is
	 * added untransformed.
	 */
	private void collectNodeBoxes(ArrayList nodePath) {
		int i;
		// recursively scan all nodes&subgraphs and add
		// boundaries indexed by node unique ids
		for (i = 0; i < nodes.size(); i++) {
			boolean visited;
			LayoutableNode vnode = (LayoutableNode)nodes.get(i);

			visited = (nodePath.indexOf(vnode) != -1);
			if (visited) {
				Transform2D worldTR = new Transform2D();
				collectChildBoxes((VisualSubgraph)vnode, worldTR, nodePath);
			}
			// fill bounding boxes
			addNodeBoxes(vnode, null, visited);
		}
	}

	/**
	 * World transform = this subgraph's coordinate-system transform combined with the parent's;
	 * only children in nodePath are recursed into, but every child's box is added.
	 */
	private void collectChildBoxes(VisualGraphObjectContainer parent, Transform2D parentTR, ArrayList nodePath) {
		Composite composite = ((VisualNode)parent).getComposite();
		Transform2D transf = composite.getCoordinateSytemTransform(1);
		boolean visited;

		Transform2D worldTR = Transform2D.combine(transf, parentTR);
		Iterator it = parent.getVisualNodes();
		for(; it.hasNext();){
			LayoutableNode vnode = (LayoutableNode)it.next();
			visited = (nodePath.indexOf(vnode) != -1);
			if (visited) {		// only pass through expanded regions
				collectChildBoxes((VisualGraphObjectContainer)vnode, worldTR, nodePath);
			}
			// fill bounding boxes
			addNodeBoxes(vnode, worldTR, visited);
		}
	}

	/**
	 * Boxes are deduplicated by unique ID, which is narrowed from long to int. The box is stored
	 * as {x0, y0, x1, y1, uid, visited}; primitives of the node that stick out of it are added as
	 * extra entries with uid -1. Example: node box (0,0,100,50) and a primitive (90,10,130,30)
	 * adds {90,10,130,30,-1,v} because 130 > 100.
	 */
	private void addNodeBoxes(LayoutableNode vnode, Transform2D worldTR, boolean visited) {
		int uid = (int)vnode.getUniqueID();
		for (int idx = boundaries.size()-1; idx >= 0; idx--) {
			int[] arr = (int[])boundaries.get(idx);
			if (arr[4] == uid) return; // ensure we don't add same node twice
		}

		BoundingBox box;
		int j = 0;
		box = vnode.getBoundingBox(0);
		// transform container bounding box
		int[] arr = new int[6];
		if (worldTR == null) {    // top container - just copy coords
			arr[j++] = box.coordsX[0];
			arr[j++] = box.coordsY[0];
			arr[j++] = box.coordsX[1];
			arr[j++] = box.coordsY[1];
		} else {
			int[] coords = new int[4];
			coords[j++] = box.coordsX[0];
			coords[j++] = box.coordsY[0];
			coords[j++] = box.coordsX[1];
			coords[j++] = box.coordsY[1];
			// transform the two corner points of the box
			worldTR.apply(coords, coords);
			j = 0;
			arr[j++] = coords[0];
			arr[j++] = coords[1];
			arr[j++] = coords[2];
			arr[j++] = coords[3];
		}

		arr[j++] = uid;
		arr[j++] = (visited) ? 1 : 0;	// sign of visitedness
		boundaries.add(arr);

		// if the node is folded, ignore its contents (except its groups)
		if (vnode instanceof VisualSubgraph && isFolded((VisualSubgraph)vnode))
			return;
		// check bounding boxes of primitives composing this vnode
		Transform2D transf = ((VisualNode)vnode).getComposite().
									getCoordinateSytemTransform(1);
		// Primitive bounds are mapped with the node's own coordinate-system transform, further
		// combined with the world transform for nested nodes.
		if (worldTR != null) transf = Transform2D.combine(transf, worldTR);

		PrimitiveIterator it = ((VisualNode)vnode).getComposite().getPrimitiveIterator();
		for(;it.hasNext();){
			Primitive primitive = (Primitive)it.next();
			Boundary boundary = primitive.getBoundingBox();
			if (transf != null) BBoxOperations.transform(transf, boundary);
			if ((boundary.left < arr[0]) || (boundary.right > arr[2]) ||
				(boundary.top < arr[1]) || (boundary.bottom > arr[3])) {
				// add the primitive coords only if they are out of group box
				boundaries.add(new int[]{boundary.left, boundary.top, boundary.right, boundary.bottom,
										 -1, (visited) ? 1 : 0});
			}
		}
	}

	/**
	 * Assumes the default context exists, which runLayout ensures; the after handler runs only for
	 * contexts with members, and progress is reset in every case.
	 */
	private void finishLayout(){
		LayoutContextInfo info = layoutContexts.get(defaultContext);
		if(info.hasMember())
		  info.layoutEngine.afterLayoutHandler();
		resetProgress();
	}

	/**
	 * Only fold state 1 counts as folded.
	 */
	private final boolean isFolded(VisualSubgraph subgraph){
		CompositeGroup group = subgraph.getCompositeGroup();
		if(group.getFoldState()==1)
		  return true;
		else
		  return false;
	}

	private final boolean shouldLayoutNode(VisualNode node) {
		if (!ignoreIsolatedNodes) {
			return true;
		}
		// With the option on, a node is skipped only when its underlying node has neither incoming
		// nor outgoing edges.
		if (node.getNode().getIndegree() == 0 && node.getNode().getOutdegree() == 0) {
			return false;
		}
		return true;
	}

	private boolean addNodesToEngine(LayoutContextInfo context)
	{
		// Uses the same filter as countObjects, so the number of nodes added matches the hint
		// given to beforeAddNodeHandler.
		for(int i=0; i<nodes.size(); ++i) {
			VisualNode node = (VisualNode)nodes.get(i);
			if (shouldLayoutNode(node)) {
				context.layoutEngine.addNode(node);
			}
		}
		return true;
	}

	private boolean addEdgesToEngine(LayoutContextInfo context)
	{
		for(int i=0; i<edges.size(); ++i){
			VisualEdge edge = (VisualEdge)edges.get(i);

			// Same filter as countObjects, so the added edges match the hint given to
			// beforeAddEdgeHandler.
			if ((edge.getVisualSource() == null) ||
				(edge.getVisualTarget() == null) ||
				edge.isDetached()) {
				continue;
			}
			context.layoutEngine.addEdge(edge);
		}
		return true;
	}

	/**
	 * LayoutProgress callback: forwards the engine's percentage to each listener in registration
	 * order.
	 */
	public void setPercentage(double p)
	{
		for (int i = 0; i < this.progressListeners.size(); i++){
			ProgressListener progressListener = (ProgressListener)this.progressListeners.get(i);
            progressListener.setPercentage(p);
        }
    }

	private void resetProgress()
	{
		for (int i = 0; i < this.progressListeners.size(); i++){
			ProgressListener progressListener = (ProgressListener)this.progressListeners.get(i);
            progressListener.setPercentage(0.0);
        }
    }

	public boolean setLayoutAttribute(String context, String name, Object value){
		return layoutContexts.setLayoutAttribute(context, name, value);
	}

	public Object getLayoutAttribute(String context, String name){
		return layoutContexts.getLayoutAttribute(context, name);
	}

	public Object getAttribute(String key)
	{
		// Looks up the exact name first, then the pattern "*:"+key; the first match's value is
		// returned, and null is returned when nothing matches.
		if(attributes != null){
			try{
				Iterator ati = attributes.findNoThrow(key);
				if(!ati.hasNext())
					ati = attributes.find("*:"+key);

				if(ati.hasNext()){
	               Attribute attribute = null;
				   attribute = (Attribute)ati.next();
                   return attribute.getValue();
				}
				return null;
			}catch(VisitException e){
	           e.printStackTrace();
			}
		}
		return null;
	}

	public void setAttribute(String key, Object value) {
		try{
			// Same two-step lookup as getAttribute; an unknown key is silently ignored, and a
			// rejected value is only printed.
			Iterator ati = attributes.findNoThrow(key);
			if(!ati.hasNext())
				ati = attributes.findNoThrow("*:"+key);

			if(ati.hasNext()){
				Attribute attribute = null;
				attribute = (Attribute)ati.next();
				attribute.setValue(value);
			}
        }catch(ConstraintViolationException e){
	       e.printStackTrace();
		}catch(IllegalValueException e){
	       e.printStackTrace();
		}
	}

	/**
	 * Returns a clone of the global set, so callers change options through setAttribute rather
	 * than through this result.
	 */
	public AttributeSet getAttribute() {
		try{
			return (AttributeSet)((AttributeCollection)attributes).clone();
		}catch(CloneNotSupportedException e){
		   e.printStackTrace();
		}
		return null;
	}

	/**
	 * With no set yet, the whole set is cloned. Otherwise each incoming attribute replaces the
	 * same-named one with a clone, while attributes absent from the incoming set are kept.
	 */
	public void setAttribute(AttributeSet set){
		try{
			if(attributes == null){
				attributes = (AttributeSet)((AttributeCollection)set).clone();
			} else {
				// merge attribute set
				for(Iterator it = set.iterator(); it.hasNext();){
					Attribute attr = (Attribute)it.next();
					attributes.remove(attr.getName());
					try{
						attributes.add((Attribute)attr.clone());
					} catch(IllegalAttributeException e){
						e.printStackTrace();
					}catch(ConstraintViolationException e){
						e.printStackTrace();
					}
				}
			}
		} catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears the error; at top level (depth 0) it also voids edge points stored by the current
	 * edge engine so data from an older view is not reused.
	 */
	public void init(){
		errorMessage = "";
		LayoutContextInfo info = layoutContexts.get(edgeContext);

		if (layoutDepth == 0 && info != null && !info.layoutContext.equals(noContext)) {
			info.edgeLayoutEngine.storePreferEdgePoints(null); // void any old edges view data
		}
	}

	/**
	 * Produces {GlobalProperties: global clone, LayoutContexts: {name: {BaseLayoutEngine,
	 * LayoutAttributes}}}. contextsConf is added first and filled afterwards through the same
	 * reference. Any exception stops the loop, records the error and returns what was built so
	 * far.
	 */
	public AttributeSet getConfiguration(String[] contexts){
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet config = factory.newAttributeSet(), contextsConf = factory.newAttributeSet();
		try{
			//set global attributes
			config.add(factory.newAttribute(SERVICE_ATTRIBUTES,this.getAttribute()));
			config.add(factory.newAttribute(LAYOUT_CONTEXTS, contextsConf));

			String[] layoutContextsArr = contexts!=null?contexts:this.getLayoutContextList();


			for(int i=0;i<layoutContextsArr.length;++i){
				// empty layout context is not saveable
				if(layoutContextsArr[i].equals(noContext)) continue;

				AttributeSet layoutContextConf = factory.newAttributeSet();
				contextsConf.add(factory.newAttribute(layoutContextsArr[i], layoutContextConf));

				LayoutContextInfo info = layoutContexts.get(layoutContextsArr[i]);
				AttributeSet laCoAttributes = this.getLayoutAttributeSet(layoutContextsArr[i]);

				String baseEngineName = "";
				if(info.layoutEngine!=null){
					baseEngineName = info.layoutEngine.getName();
				} else {
					baseEngineName = info.edgeLayoutEngine.getName();
				}

				layoutContextConf.add(factory.newAttribute(BASE_LAYOUT_ENGINE, baseEngineName));
				layoutContextConf.add(factory.newAttribute(LAYOUT_ATTRIBUTES, laCoAttributes));
			}
		}
		catch(Exception e){
			errorMessage = "saving data failed!"+e.getMessage();
		}
		return config;
	}

	/**
	 * Nothing is restored unless GlobalProperties is present, not even the contexts. Each context
	 * is loaded in turn; a failing one records errorMessage and the loop continues, while a clone
	 * failure is ignored silently.
	 */
	public void setConfiguration(AttributeSet conf){
		Attribute atConf = null;
		if(conf==null) return;
		atConf = conf.get(SERVICE_ATTRIBUTES);
		if(atConf!=null){
		   try{
			   this.setAttribute((AttributeSet)((AttributeSet)atConf.getValue()).clone());
			   AttributeSet contextsConf = null;
			   if((atConf = conf.get(LAYOUT_CONTEXTS))!=null){
		           for(Iterator it=(contextsConf = (AttributeSet)atConf.getValue()).iterator();it.hasNext();){
				   atConf = (Attribute)it.next();
				   loadLayoutContext(atConf);
			   }

			   }
		   }catch(CloneNotSupportedException e){
		   }
		}
	}

	/**
	 * An unknown context is recreated from its saved base engine name, which must be a registered
	 * engine. Saved attributes are then merged into the context's current set, adding missing
	 * ones, and the result is stored back.
	 */
	private boolean loadLayoutContext(Attribute attr){
        //layout context
		String context = null;

		if((context = attr.getName())==null){
			errorMessage = "Layout context is not specified!";
			return false;
		}
		context = context.toString();


		if(!context.equals(noContext)) {
			AttributeSet layoutContext = (AttributeSet)attr.getValue();
			boolean valid = ((layoutContexts.get(context))!=null);

			if(!valid){
				//context not registered...
				//try to restore it...
				Attribute layoutEngine = null;
				String baseLineEngine ="";
				if((layoutEngine = layoutContext.get(BASE_LAYOUT_ENGINE))==null){
					errorMessage = "missing of a base layout-engine! layoutContext: "+context;
					return false;
				} else {
					baseLineEngine = ((Attribute)layoutEngine).getValue().toString();
				}
				if(!addLayoutContext(baseLineEngine, context)){
					errorMessage = "Creating of the layout context: "+context+" failed because of the missing of the base"+
						" Layout-context: "+baseLineEngine;
					return false;
				}
			}
			Attribute layoutAttribute = null;
			//set layout attributes
			if((layoutAttribute = layoutContext.get(LAYOUT_ATTRIBUTES))!=null){
				AttributeSet layAttSet = getLayoutAttributeSet(context);
				mergeAttributes(layAttSet,(AttributeSet)layoutAttribute.getValue() ,true);
				setLayoutAttributeSet(context,layAttSet);
			}
		}
		return true;
	}

	/**
	 * Merges `copyFrom` into `source` recursively and returns whether anything changed. Nested
	 * sets are merged (and added as clones when missing and addMissing is set). Leaf values are
	 * overwritten only on mutable targets; the target's constraint is cleared first so it cannot
	 * reject the new value, then the incoming constraint and mutability are copied. An exception
	 * stops the merge and returns the changes made so far.
	 */
	public static boolean mergeAttributes(AttributeSet source, AttributeSet copyFrom, boolean addMissing){
		boolean changed = false;
		Iterator it = copyFrom.iterator();
		Attribute a;
		try{
			while(it.hasNext()){
				a = (Attribute)it.next();
				Attribute mine = source.get(a.getName());

				if(a.getValue() instanceof AttributeSet){
					if(mine == null && addMissing){
						mine = (Attribute)a.clone();
						source.add(mine);
						changed = true;
					}
					AttributeSet c = mine!=null?(AttributeSet)mine.getValue():null;
					if(c!=null) changed = mergeAttributes(c, (AttributeSet)a.getValue(), addMissing) || changed;
				} else {
					if(mine != null){
						if(mine.isMutable()){
							mine.setConstraint(null);
							mine.setValue(a.getValue());
							mine.setConstraint(a.getConstraint());
							mine.setMutable(a.isMutable());
							changed = true;
						}
					} else if(addMissing){
						source.add((Attribute)a.clone());
						changed = true;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return changed;
	}

	/**
	 * Forwards to whichever engine the context wraps; "None" and unknown names are ignored.
	 */
	public void updateLayoutAttributeSet(String context, AttributeSet attrs)
	{
		if (context.equals(noContext)) {
			return;
		}

		LayoutContextInfo info = layoutContexts.get(context);
		if (info != null) {
			if (info.layoutEngine != null) {
				info.layoutEngine.updateAttributeSet(attrs);
			} else {
				info.edgeLayoutEngine.updateAttributeSet(attrs);
			}
		}
	}
	
	/**
	 * Calls are expected in begin/end pairs; the counter itself is not checked for balance.
	 */
	public void onBeginLayout() {
		layoutDepth++;
	}
	
	/**
	 * Clearing routesPreserved stops later nested edge relayouts from replaying routes until
	 * runLayout snapshots them again.
	 */
	public void onEndLayout() {
		layoutDepth--;
		routesPreserved = false;
	}
	
	/**
	 * Gives null for null, "None" and unknown names; an empty name passes the validity check but
	 * is looked up like any other.
	 */
	public String getBaseLayoutEngine(String context) {
		LayoutContextInfo info = null;

		if (context != null && isValidLayoutContext(context) &&
			!context.equals(noContext)) {

			if ((info = layoutContexts.get(context)) != null) {
				if (info.layoutEngine != null) {
					return info.layoutEngine.getName();
				} else {
					return info.edgeLayoutEngine.getName();
				}
			}
		}

		return null;
	}
}
