/*
 * Keeps the visual layer of a graph model. Visual nodes, visual edges and isolated visual edges
 * are each held in an ordered map keyed by ID, each paired with a second map of their base
 * composites, and a further map holds every visual port. A list of composites is derived from
 * these maps in the selected drawing order. Adding or removing an element runs rule checks, then
 * vetoable pre-events, then updates the maps, port registrations and mediators, rebuilds the
 * composite list, and finally fires a notification, either at once or through the shared
 * EventQueue. A graph nested in a subgraph links back through isInVisualSubgraph, and drawing
 * order, rule registries and rehash requests pass across that nesting, while bulk-modify mode
 * holds back composite rebuilding until it is stopped.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.event.GraphEventMultiplexer;
import com.fensanix.graph.event.VetoableVisualGraphEventMediator;
import com.fensanix.graph.event.VetoableVisualGraphEventMediatorListener;
import com.fensanix.graph.event.VetoableVisualGraphListener;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualGraphEventMediator;
import com.fensanix.graph.event.VisualGraphEventMediatorListener;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.event.VisualGraphListener;
import com.fensanix.graph.event.VisualNodeEvent;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.GraphObjectID;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.rule.handler.VisualNodeDropHandler;
import com.fensanix.graph.rule.handler.VisualNodeDropInfo;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An instance is either a top-level view, when the runtime object is also a VisualGraphView, or
 * the inner graph of a DefaultVisualSubgraph reached through isInVisualSubgraph. Many methods
 * branch on which of the two it is: event sources, rule configuration lookup, rehash delegation
 * and veto handling all differ.
 */
class DefaultVisualGraph implements VisualGraph {
	
    static {
    	// load visual resources
    	GraphViewFactoryImpl.internalLoadResources();
    }

	/**
	 * Bit flags that select which sections fillInDump writes. They are combined in the static
	 * dump_state, so one setting governs the dumps of every instance.
	 */
	static final int DUMP_VISUALGRAPH_VISUALNODES=(1<<0);
	static final int DUMP_VISUALGRAPH_VISUALEDGES=(1<<1);
	static final int DUMP_VISUALGRAPH_VISUALPORTS=(1<<2);
	static final int DUMP_VISUALGRAPH_COMPOSITES=(1<<3);
	static final int DUMP_VISUALPORT_VISUALEDGES=(1<<4);
	static final int DUMP_VISUALEDGE_SOURCEANDTARGET=(1<<5);
	static final int DUMP_VISUALEDGE_MODELREFS=(1<<6);
	static final int DUMP_VISUALNODE_MODELREFS=(1<<7);
	static final int DUMP_VISUALNODE_NODEPORTS=(1<<8);
	static final int DUMP_COMPOSITE_PRIMITIVES=(1<<9);
	static final int DUMP_SELECTION=(1<<10);

	/**
	 * The default enables every dump flag except DUMP_SELECTION. Clearing a bit here removes that
	 * section from all toString output in the process.
	 */
	static int dump_state=DUMP_VISUALGRAPH_VISUALNODES|DUMP_VISUALGRAPH_VISUALEDGES|
	DUMP_VISUALGRAPH_VISUALPORTS|DUMP_VISUALGRAPH_COMPOSITES | DUMP_VISUALPORT_VISUALEDGES |
	DUMP_VISUALEDGE_SOURCEANDTARGET | DUMP_VISUALEDGE_MODELREFS | DUMP_VISUALNODE_MODELREFS | 
	DUMP_VISUALNODE_NODEPORTS | DUMP_COMPOSITE_PRIMITIVES;
	
	// flags
    boolean doVerify;
	
    // the graph model
    final Graph graph;   
    
    /**
     * Chooses how the composite list is ordered. With 0 it runs isolated edges, edges, nodes; with
     * 1 it runs nodes, edges, isolated edges; with 2 it follows the free order kept in vgoMap and
     * vgoproxyMap. Any other value leaves the list untouched on rehash.
     */
    private int drawingOrder;
    
    // visual nodes
    StableHashMap visualnodes;
    /**
     * Holds the base composite of each visual node under the same Long ID key as visualnodes.
     * StableHashMap keeps an order (it supports putBefore, putBehind and moveForward), so the two
     * maps must always be changed together or the composite order drifts from the node order.
     */
    StableHashMap visualnodeproxies;
       
    // edges
    StableHashMap visualedges;
    /**
     * Base composites of the visual edges, kept parallel to visualedges under the same IDs and in
     * the same order.
     */
    StableHashMap visualedgeproxies;
    
    // isolated edges
    StableHashMap isolatedvisualedges;
    /**
     * Base composites of the isolated edges. Isolated edges need no model edge and may have
     * detached ends, so they cannot be looked up through the model graph.
     */
    StableHashMap isolatedvisualedgeproxies;
    
    // additional data structures for the mapped drawing order (2)
    StableHashMap vgoMap;
    /**
     * The vgo maps are allocated only when the drawing order becomes 2, or when a clone copies
     * order 2. In every other order they are null, and code touching them must allow for that.
     * Both maps use the same ID keys, and their shared order spans all three categories.
     */
    StableHashMap vgoproxyMap;
    
    // all visual ports
    HashMap visualports;
    
    // all composites
    transient List composites;
    
    /**
     * While true, rehashCompositesInternal returns at once, so the composites list stays stale
     * until stopBulkModify rebuilds it.
     */
    transient boolean bulkmodify;
    
    // if this is part of a visual subgraph the reference to it is held here 
    DefaultVisualSubgraph isInVisualSubgraph;
    
    // flag that can be set to inhibit vetos on visualgraphevents
    boolean inhibitVetos;
    
    boolean automaticLayoutPerformed;
    
    // registry that knows all types of rulesets (can be null until ruleset is set)
    private RuleRegistry ruleRegistry;
    
   	/**
   	 * Bit mask that gates delivery to the public listener, the public mediator and the element's
   	 * own notification. It starts with all bits set. Bits 1 to 0x20 gate the add and remove
   	 * notifications, 0x40 layout, 0x80 edge split, 0x100 delete cascade, and 0x200 to 0x4000 the
   	 * six vetoable pre-events.
   	 */
   	private int visualGraphEventMask;
   	/**
   	 * Same bit layout as visualGraphEventMask, but it gates only the internal mediators. Disabling
   	 * a public bit therefore leaves the internal path working.
   	 */
   	private int visualGraphEventMaskInternal;
	/**
	 * Null, a single listener, or a GraphEventMultiplexer that combines several. The add and
	 * remove methods keep it in one of these forms.
	 */
	VisualGraphListener graphListener;
	/**
	 * Vetoable listener. It is consulted only while inhibitVetos is false, and any veto it raises
	 * aborts the pending add or remove.
	 */
	VetoableVisualGraphListener vgraphListener;
	/**
	 * Receives attribute-set change events from fireAttributableOnSetChanged. It may also be a
	 * multiplexer of several listeners.
	 */
	AttributableOnSetListener attributableOnSetListener;
	/**
	 * Public mediator. It is handed to every element as the element is added, and
	 * register...Recursive replaces it, moving its listeners across.
	 */
	VisualGraphEventMediator mediator;
	/**
	 * Internal counterpart of mediator. Its events are gated by visualGraphEventMaskInternal
	 * rather than by the public mask.
	 */
	VisualGraphEventMediator mediatorInternal;
	/**
	 * Public veto mediator. Like vgraphListener, it is skipped while inhibitVetos is set.
	 */
	VetoableVisualGraphEventMediator vmediator;
	/**
	 * Internal veto mediator. It is consulted before the public side, and inhibitVetos does not
	 * affect it.
	 */
	VetoableVisualGraphEventMediator vmediatorInternal;
	
	// bitmask indicating if certain events should be queued in the EventQueue singleton
	// 1 visualnodeadded
	// 2 visualnoderemoved
	// 4 visualedgeadded
	// 8 visualedgeremoved
	// 16 isolatedvisualedgeadded
	// 32 isolatedvisualedgeremoved
	private int eventQueueRequests;

	/**
	 * When true, fireLayout builds and sends no layout event at all.
	 */
	protected boolean automaticLayoutDisabled;

	/**
	 * Snapshot from saveVisualEdgeCoordinates, keyed by visual edge. A cascade edge recreated
	 * during node removal reads it to restore its shape. It is null when no snapshot exists.
	 */
	private transient HashMap savedVisualEdgeCoordinates;

	/**
	 * Creates default visual nodes and edges for the given graph.
	 * 
	 * @param graph
	 */
	DefaultVisualGraph(Graph graph) {
		// Passing null for all three names makes the main constructor fall back to the built-in
		// geometry and style names.
		this(graph, null, null, null);
	}

	/**
	 * Creates default visual nodes and edges for the given graph.
	 * 
	 * @param graph
	 */
	DefaultVisualGraph(Graph graph, String defaultNodeComposite, String defaultNodeStyle,
			String defaultEdgeStyle) {
        // The drawing order starts with nodes first, and no vgo maps are needed for that order.
        this.drawingOrder = VisualGraphView.DRAW_NODES_FIRST;
		this.graph=graph;
		// The node and edge maps are sized from the model counts, because one visual element is
		// created per model element below.
		this.visualnodes=new StableHashMap(graph.getNodeCount());
		this.visualnodeproxies=new StableHashMap(graph.getNodeCount());
		this.visualedges=new StableHashMap(graph.getEdgeCount());
		this.visualedgeproxies=new StableHashMap(graph.getEdgeCount());
		// Isolated edges have no model counterpart to count, so their maps start small.
		this.isolatedvisualedges=new StableHashMap(4);
		this.isolatedvisualedgeproxies=new StableHashMap(4);
		this.visualports=new HashMap(4);
		// ~0 sets every bit, so all public and internal events are enabled by default.
		this.visualGraphEventMask=~0;
		this.visualGraphEventMaskInternal=~0;
		// With no queue request bits set, every add and remove notification is dispatched
		// immediately instead of going through EventQueue.
		this.eventQueueRequests=0;
		this.mediator=new VisualGraphEventMediator();
		this.mediatorInternal=new VisualGraphEventMediator();
		this.vmediator=new VetoableVisualGraphEventMediator();
		this.vmediatorInternal=new VetoableVisualGraphEventMediator();
		// if this is a VisualGraphView the default elements are created in bulk modify mode
		try {
		    // A view enters bulk mode so that each element added below does not rebuild the
		    // composite list. The finally block leaves bulk mode even if creation throws.
		    if(this instanceof VisualGraphView) ((VisualGraphView) this).startBulkModify();
	    	// create default visualnodes
	    	GraphViewFactory visualfactory=GraphViewFactory.newInstance();
			// create visualnodes for each node
			for(Iterator it=graph.getNodes(); it.hasNext(); ) {
				// take model node
				Node node=(Node) it.next();
		
				// give model an empty visualnode
		        CoordinateSystem baseCoordinateSystem=null;
		        try {
		            // A coordinate system with both axes linear from 0 to 200, parsed again for
		            // each node. If parsing fails, baseCoordinateSystem stays null and null is
		            // passed to newComposite.
		            String csString="x=Lin[min=0.0;max=200.0],y=Lin[min=0.0;max=200.0]";
		            baseCoordinateSystem=CoordinateSystemPool.parse(csString);
		        } catch(CoordinateSystemParseException ex) {                
		        }
				// Each node gets its own fresh composite, so nodes never share geometry or style
				// state.
				CompositeFactory cfactory=CompositeFactory.newInstance();
		        Composite defaultNodeCom=cfactory.newComposite(baseCoordinateSystem);
		        try {
		            // The caller's geometry name is used when given, otherwise the default name.
		            // If the geometry or style is rejected, the exception is dropped and the node
		            // is still created with whatever the composite holds.
		            defaultNodeCom.applyGeometry(GeometryPool.get(
		                    defaultNodeComposite!=null ? defaultNodeComposite : "DefaultViusalnodeGeo"));
		            // set the correct style
		            defaultNodeCom.disableAttributableEvents();
		            // Attribute events on the composite and on each primitive are silenced while
		            // the style is applied. The finally block turns them back on, primitives first
		            // and then the composite, even when applyStyle throws.
		            for(PrimitiveIterator pit=defaultNodeCom.getPrimitiveIterator(); pit.hasNext(); ) {
		                pit.next().disableAttributableEvents();
		            }
		            try {
		                defaultNodeCom.applyStyle(StylePool.get(
		                        defaultNodeStyle!=null ? defaultNodeStyle : "DefaultViusalnodeStyle"));
		            } finally {
		                for(PrimitiveIterator pit=defaultNodeCom.getPrimitiveIterator(); pit.hasNext(); ) {
		                    pit.next().enableAttributableEvents();
		                }
		                defaultNodeCom.enableAttributableEvents();
		            }
		        } catch(GeometryNotSupportedException ex) {
		        } catch(StyleNotApplicableException ex) {
		        }
                // The bounding box is set on the composite before it is wrapped, and again on the
                // composite the visual node exposes, which need not be the same object.
                defaultNodeCom.setBoundingBox(0,1000,0,1000);
				VisualNode visualnode=GraphViewFactory.makeDefaultVisualNode(visualfactory,node,defaultNodeCom);

				// set a hard coded boundingbox
			    Composite composite=visualnode.getComposite();
                composite.setBoundingBox(0,1000,0,1000);
				// Added with no events, no rule checks and no loose-object check. The graph is not
				// live yet, and ruleRegistry is still null, so applyRuleRegistryToNode does
				// nothing.
				addVisualNodeInternal(visualnode,false,false,false);
			}
			// create visualedges for each edge
			for(Iterator it=graph.getEdges(); it.hasNext(); ) {				
				// Edges are created after all nodes, so both ends can be found with
				// getVisualNodeByID. A model endpoint without a visual node yields a null end.
				Edge medge=(Edge) it.next();
				// visualedge
				VisualEdge visualedge=visualfactory.newVisualEdge(medge,getVisualNodeByID(medge.getSource().getID()),getVisualNodeByID(medge.getTarget().getID()));
			    // The cast requires newVisualEdge to return a DefaultVisualEdgeCompositeLineProxy.
			    // Its compositeline field is the wrapped line whose events are silenced while
			    // styling.
			    DefaultVisualEdgeCompositeLineProxy proxy
			        =(DefaultVisualEdgeCompositeLineProxy) visualedge.getComposite();

			    try {
			        // The add call sits inside the same try block. An edge whose geometry or style
			        // is rejected is therefore skipped by the catch and gets no visual edge.
			        proxy.applyGeometry(GeometryPool.get("DefaultVisualedgeGeometry"));
			        // set correct style on the wrapped composite line
			        proxy.compositeline.disableAttributableEvents();
			        for(PrimitiveIterator pit=proxy.compositeline.getPrimitiveIterator(); pit.hasNext(); ) {
			            pit.next().disableAttributableEvents();
			        }
			        proxy.applyStyle(StylePool.get(
		                    defaultEdgeStyle!=null ? defaultEdgeStyle : "DefaultVisualedgeStyle"));
			        for(PrimitiveIterator pit=proxy.compositeline.getPrimitiveIterator(); pit.hasNext(); ) {
			            pit.next().enableAttributableEvents();
			        }
			        proxy.compositeline.enableAttributableEvents();
			        // add visual edge with port assignments, without rehashing composites
			        addVisualEdgeInternal(visualedge,true,true,true,false);
			    } catch(GeometryNotSupportedException ex) {
			    } catch(StyleNotApplicableException ex) {
			    }
			}
        } finally {
            // Leaving bulk mode makes a view rebuild its composite list once.
            if(this instanceof VisualGraphView) ((VisualGraphView) this).stopBulkModify();
        }
		// rebuild composites List
		rehashCompositesInternal();
	}
	
	/**
	 * A clone that includes every node, edge and isolated edge of the source.
	 */
	DefaultVisualGraph(Graph clonegraph, DefaultVisualGraph clonevg) {
		this(clonegraph,clonevg,true);
	}
	
	/**
	 * Constructor for cloning visualgraph.
	 * <li/>uses cloned obj to init datamembers
	 * <li/>uses ids of cloned nodes to find other objects
	 * 
	 * @param clonegraph
	 * @param clonevg
	 * @param addElements if true the cloned items will be added
	 */
	DefaultVisualGraph(Graph clonegraph, DefaultVisualGraph clonevg, boolean addElements) {
		
		// The source is checked before copying. This does something only when the source has
		// doVerify set.
		clonevg.verify();
		
		this.graph=clonegraph;
		// The source counts size the maps of the copy.
		int visualNodeCount=clonevg.getVisualNodeCount();
		int visualEdgeCount=clonevg.getVisualEdgeCount();
		int isolatedVisualEdgeCount=clonevg.getIsolatedVisualEdgeCount();
		
		// The order is copied straight into the field instead of through internalSetDrawingOrder,
		// so the vgo maps are built separately further down.
		this.drawingOrder=clonevg.drawingOrder;
		
		this.visualnodes=new StableHashMap(visualNodeCount);
		this.visualnodeproxies=new StableHashMap(visualNodeCount);
		
		this.visualedges=new StableHashMap(visualEdgeCount);
		this.visualedgeproxies=new StableHashMap(visualEdgeCount);
		
		this.isolatedvisualedges=new StableHashMap(isolatedVisualEdgeCount);
		this.isolatedvisualedgeproxies=new StableHashMap(isolatedVisualEdgeCount);
		
		// Four port slots per node is only an initial size; the map grows as needed.
		this.visualports=new HashMap(visualNodeCount*4);
		
		// The masks, queue requests and verify flag are copied. Listeners are not: graphListener,
		// vgraphListener and attributableOnSetListener stay null, and fresh, empty mediators are
		// created.
		this.visualGraphEventMask=clonevg.visualGraphEventMask;
		this.visualGraphEventMaskInternal=clonevg.visualGraphEventMaskInternal;
		
		this.eventQueueRequests=clonevg.eventQueueRequests;
		
		this.doVerify=clonevg.doVerify;
		// create adhoc listeners
		this.mediator=new VisualGraphEventMediator();
		this.mediatorInternal=new VisualGraphEventMediator();
		this.vmediator=new VetoableVisualGraphEventMediator();
		this.vmediatorInternal=new VetoableVisualGraphEventMediator();
		
		// create cloned elements
		if(addElements) {
			// visual nodes and the ports they contain
			for(Iterator it=clonevg.getVisualNodes(); it.hasNext(); ) {			    
			    // Each node is deep-copied against the model node of the same ID in clonegraph.
			    // The copy keeps its ID, so later lookups by the source's IDs find it.
			    VisualNode vnode=(VisualNode) it.next();
			    DefaultVisualNode dupvnode=(DefaultVisualNode) 
			            vnode.deepCopy(clonegraph.getNodeByID(vnode.getID()));
				dupvnode.setVisualGraphInternal(this);
				// Copies go straight into the maps and bypass addVisualNodeInternal. No rule
				// checks, vetoes, events or mediator registration happen for them.
				putVisualGraphObject(this.visualnodes,this.visualnodeproxies,dupvnode,null,false);
				// add ports
		    	for(Iterator dvpiter=dupvnode.getVisualPorts().iterator(); dvpiter.hasNext(); ) {
		    		VisualPort vport=(VisualPort) dvpiter.next();
		    		// Ports are registered under their own IDs, so the edge copies below can find
		    		// them by the source ports' IDs.
		    		this.visualports.put(new Long(vport.getID()),vport);
		    	}
			}
			// visual edges with wired up nodes and visualport
			for(Iterator it=clonevg.getVisualEdges(); it.hasNext(); ) {
			    // Edges are copied after all nodes and ports, so both ends and both ports of each
			    // copy can be resolved by the source's IDs.
			    VisualEdge cloneedge=(VisualEdge) it.next();
				DefaultVisualEdge dupedge=(DefaultVisualEdge) 
				        cloneedge.deepCopy(clonegraph.getEdgeByID(cloneedge.getID()),
				                   this.getVisualNodeByID(cloneedge.getVisualSource().getID()),
				                   this.getVisualNodeByID(cloneedge.getVisualTarget().getID()),
				                   this.getVisualPortByID(cloneedge.getVisualSourcePort().getID()),
				                   this.getVisualPortByID(cloneedge.getVisualTargetPort().getID()));
				dupedge.setVisualGraphInternal(this);
				putVisualGraphObject(this.visualedges,this.visualedgeproxies,dupedge,null,false);
			}
			// isolated visual edges
			for(Iterator it=clonevg.getIsolatedVisualEdges(); it.hasNext(); ) {
			    // An isolated edge may lack either end, so each end and each port below is
			    // resolved only when present, and null is passed otherwise.
			    VisualEdge clonedge=(VisualEdge) it.next();
			    // the model edge may be null; otherwise copy it isolated between the copied source/target nodes
			    Edge msource=(clonedge.getEdge()==null)
			            ? null 
			            : clonedge.getEdge().createIsolatedCopy(
		                        (clonedge.getVisualSource()==null) 
			                        ? null : clonegraph.getNodeByID(clonedge.getVisualSource().getNode().getID()),
		                        (clonedge.getVisualTarget()==null) 
			                        ? null : clonegraph.getNodeByID(clonedge.getVisualTarget().getNode().getID()));

				// The copy gets the isolated model edge built above, or null when the source edge
				// had no model edge.
				DefaultVisualEdge dupedge=(DefaultVisualEdge) 
			            clonedge.deepCopy(msource,
					               (clonedge.getVisualSource()==null)
					                   ? null : this.getVisualNodeByID(clonedge.getVisualSource().getID()),
					               (clonedge.getVisualTarget()==null)
					                   ? null : this.getVisualNodeByID(clonedge.getVisualTarget().getID()),
					               (clonedge.getVisualSourcePort()==null)
					                   ? null : this.getVisualPortByID(clonedge.getVisualSourcePort().getID()),
					               (clonedge.getVisualTargetPort()==null)
					                   ? null : this.getVisualPortByID(clonedge.getVisualTargetPort().getID()));
				dupedge.setVisualGraphInternal(this);
				putVisualGraphObject(this.isolatedvisualedges,this.isolatedvisualedgeproxies,dupedge,null,false);				
			}			
	            
			// Only drawing order 2 needs vgo maps. Every other order derives the composite order
			// from the category maps alone.
			switch(this.drawingOrder) {
			    case 2:
		            // copy the rendering order of the cloned visualgraph
					if(clonevg.vgoMap==null || clonevg.vgoproxyMap==null) {
					    vgoMap=new StableHashMap(visualNodeCount+visualEdgeCount+isolatedVisualEdgeCount);
					    vgoproxyMap=new StableHashMap(visualNodeCount+visualEdgeCount+isolatedVisualEdgeCount);
					    populateVgoMap(1);
					} else {
					    vgoMap=new StableHashMap(clonevg.vgoMap.size());
					    vgoproxyMap=new StableHashMap(clonevg.vgoproxyMap.size());
					    // The copy walks the source's free order and places each copy under the
					    // same key, so both graphs list their composites identically. A key that
					    // is not a node is looked up among the edges first, then among the
					    // isolated edges.
					    for(Iterator keysit=clonevg.vgoMap.keySet().iterator(); keysit.hasNext(); ) {
					        Object key=keysit.next();
					        Object vgo=clonevg.vgoMap.get(key);
					        if(vgo instanceof VisualNode) {
					            Object dup=visualnodes.get(key);
					            Object dupcom=visualnodeproxies.get(key);
					            vgoMap.put(key,dup);
					            vgoproxyMap.put(key,dupcom);
					        } else {
					            Object dup=visualedges.get(key);
					            if(dup!=null) {
					                Object dupcom=visualedgeproxies.get(key);
					                vgoMap.put(key,dup);
					                vgoproxyMap.put(key,dupcom);
					            } else {
					                dup=isolatedvisualedges.get(key);
					                Object dupcom=isolatedvisualedgeproxies.get(key);
					                vgoMap.put(key,dup);
					                vgoproxyMap.put(key,dupcom);
					            }				            
					        }
					    }
					}
		            break;
			    default:  		        
			        break;
		    }
		}
        // copy ruleregistry and set it to all contained elements
        if(clonevg.ruleRegistry!=null) {
            // The copy gets its own registry from deepCopy, and every contained object is switched
            // to it. getVisualGraphObjects must therefore return only AbstractVisualGraphObject
            // instances.
            this.ruleRegistry=clonevg.ruleRegistry.deepCopy();
            for(Iterator it=getVisualGraphObjects(); it.hasNext(); ) {
                AbstractVisualGraphObject ago=(AbstractVisualGraphObject) it.next();
                ago.setRuleRegistry(this.ruleRegistry);
            }
        }
		// rebuild all data structures
		rehashCompositesInternal();
        verify();
	}
    
    /**
     * Returns the raw order value: 0, 1 or 2, or whatever was last set.
     */
    final int internalGetDrawingOrder() {
        return this.drawingOrder;
    }
    
    /**
     * Convenience form that fills the vgo maps and pushes the order into nested subgraphs.
     */
    final void internalSetDrawingOrder(int order) {
        internalSetDrawingOrder(order,true,true);
    }

    /**
     * Does nothing when the order is unchanged. A move to 0 or 1 drops the vgo maps. A move to 2
     * allocates them and, if update is true, fills them from the current order; for example, going
     * from 1 to 2 calls populateVgoMap(1), giving nodes, edges, isolated edges. The composite list
     * is not rebuilt here.
     */
    final void internalSetDrawingOrder(int order, boolean update, boolean propagate) {
        if(this.drawingOrder!=order) {
            switch(order) {
                case 0:
                case 1:
                    this.vgoMap=null;
                    this.vgoproxyMap=null;
                    break;
                case 2:
                    int size=visualnodes.size()+visualedges.size()+isolatedvisualedges.size();
                    this.vgoMap=new StableHashMap(size);
                    this.vgoproxyMap=new StableHashMap(size);
                    // populateVgoMap reads this.drawingOrder before the next assignment overwrites
                    // it, so the previous fixed order seeds the free order.
                    if(update) populateVgoMap(this.drawingOrder);
                    break;
                default:
                    break;
            }
            this.drawingOrder=order;
            // With propagate, each nested subgraph's inner graph gets the same order through the
            // two-step overload. That overload recurses into its own nested subgraphs.
            if(propagate) {
                for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
                    VisualNode vn=(VisualNode) visualnodes.get(it.next());
                    if(vn instanceof DefaultVisualSubgraph) {
                        ((DefaultVisualSubgraph) vn).visualgraph.internalSetDrawingOrder(order);
                    }
                }
            }
        }
    }

    /**
     * Fills the vgo maps in the order of the given drawing order.
     */
    private final void populateVgoMap(int from) {
        // Appends every current element category by category, so the free order begins as a copy
        // of fixed order from. With 0, isolated edges come first; with 1, nodes come first; any
        // other value adds nothing and leaves the vgo maps empty.
        switch(from) {
            case 0:
                // isolated edges
                for(Iterator it=isolatedvisualedges.keySet().iterator(); it.hasNext(); ) {
                    Object id=it.next();
                    Object vgo=isolatedvisualedges.get(id);
                    Object proxyvgo=isolatedvisualedgeproxies.get(id);
                    vgoMap.put(id,vgo);
                    vgoproxyMap.put(id,proxyvgo);
                }
                // visual edges
                for(Iterator it=visualedges.keySet().iterator(); it.hasNext(); ) {
                    Object id=it.next();
                    Object vgo=visualedges.get(id);
                    Object proxyvgo=visualedgeproxies.get(id);
                    vgoMap.put(id,vgo);
                    vgoproxyMap.put(id,proxyvgo);
                }
                // nodes
                for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
                    Object id=it.next();
                    Object vgo=visualnodes.get(id);
                    Object proxyvgo=visualnodeproxies.get(id);
                    vgoMap.put(id,vgo);
                    vgoproxyMap.put(id,proxyvgo);
                }
                break;
            case 1:
                // nodes
                for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
                    Object id=it.next();
                    Object vgo=visualnodes.get(id);
                    Object proxyvgo=visualnodeproxies.get(id);
                    vgoMap.put(id,vgo);
                    vgoproxyMap.put(id,proxyvgo);
                }
                // visual edges
                for(Iterator it=visualedges.keySet().iterator(); it.hasNext(); ) {
                    Object id=it.next();
                    Object vgo=visualedges.get(id);
                    Object proxyvgo=visualedgeproxies.get(id);
                    vgoMap.put(id,vgo);
                    vgoproxyMap.put(id,proxyvgo);
                }
                // isolated edges
                for(Iterator it=isolatedvisualedges.keySet().iterator(); it.hasNext(); ) {
                    Object id=it.next();
                    Object vgo=isolatedvisualedges.get(id);
                    Object proxyvgo=isolatedvisualedgeproxies.get(id);
                    vgoMap.put(id,vgo);
                    vgoproxyMap.put(id,proxyvgo);
                }
                break;
            default:
                // nothing to be done here
                break;
        }
    }
    
    /**
     * A nested graph hands the rebuild to the subgraph that holds it instead of rebuilding its own
     * list. A top-level graph rebuilds directly.
     */
    void rehashComposites() {
        if(isInVisualSubgraph!=null) {
            isInVisualSubgraph.rehashComposites();
        } else {
		    rehashCompositesInternal();
        }
    }

    /**
     * Rebuilds the list of composites in the current drawing order (not while in bulk modify mode).
     */
    final void rehashCompositesInternal() {
        // In bulk mode nothing happens. In order 2 the list is a new ArrayList copied from
        // vgoproxyMap, so it reflects the free order only as of this call.
        if(!bulkmodify) {
            switch(this.drawingOrder) {
                case 0:
                    // Order 0 lists isolated edges, then edges, then nodes.
                    this.composites=new CombinedCollection(
                            isolatedvisualedgeproxies.values(),
		                	new CombinedCollection(visualedgeproxies.values(),visualnodeproxies.values()));
                    break;
                case 1:
                    // Order 1 lists nodes, then edges, then isolated edges.
                    this.composites=new CombinedCollection(
                		    new CombinedCollection(visualnodeproxies.values(),visualedgeproxies.values()),
                		    isolatedvisualedgeproxies.values());
                    break;
                case 2:
                    Collection vgoproxies=vgoproxyMap.values();
                    this.composites=new ArrayList(vgoproxies.size());
                    this.composites.addAll(vgoproxies);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Walks every node's ports and adds only those whose ID is not yet registered. Unlike
     * internalAddVisualPorts, it neither resyncs port IDs with the model nor replaces existing
     * entries.
     */
    final void rehashVisualPortsAfterAdd() {
    	Iterator it=getVisualNodes();
    	while(it.hasNext()) {
    		VisualNode vn=(VisualNode) it.next();
    		for(Iterator vpit=vn.getVisualPorts().iterator(); vpit.hasNext(); ) {
    			VisualPort vp=(VisualPort) vpit.next();
    			if(!visualports.containsKey(new Long(vp.getID())))
    				visualports.put(new Long(vp.getID()),vp);
    		}
    	}
    }
        
	/**
	 * @see com.fensanix.graph.view.VisualGraphObjectContainer#getRootContainer()
	 */
	public VisualGraphObjectContainer getRootContainer() {
		// Null for a standalone graph that is not a view, and for a nested graph whose outermost
		// subgraph does not sit in a view.
		return getToplevelVisualGraphView();
	}
	
	/**
	 * Null at top level. Otherwise it is the parent container of the subgraph that holds this
	 * graph, not that subgraph itself.
	 */
	public VisualGraphObjectContainer getParentContainer() {
		if(isInVisualSubgraph==null)
			return null;
		else
			return isInVisualSubgraph.getParent();
	}
	
	/**
	 * The model-side counterpart: the subgraph's model container when nested, otherwise the whole
	 * graph.
	 */
	public GraphObjectContainer getGraphObjectContainer() {
		if(isInVisualSubgraph!=null)
			return isInVisualSubgraph.getSubgraph();
		else
			return getGraph();
	}

	/**
	 * When listeners are multiplexed, membership is checked in the multiplexer's list. A single
	 * listener is compared with equals.
	 */
	public boolean isVisualGraphListener(VisualGraphListener listener) {
		if(graphListener==null) 
			return false;
		if(graphListener instanceof GraphEventMultiplexer) 
			return ((GraphEventMultiplexer) graphListener).listenersToArrayList().contains(listener);
		else
			return graphListener.equals(listener);
	}
		
    /**
     * Merges the new listener into the existing one, possibly producing a GraphEventMultiplexer.
     */
    public void addVisualGraphListener(VisualGraphListener listener) {
 		graphListener=GraphEventMultiplexer.multiplex(graphListener,listener);
    }
    
    public void removeVisualGraphListener(VisualGraphListener listener) {
 		// Takes the listener out of the multiplexed set; the field may become a single listener or
 		// null.
 		graphListener=GraphEventMultiplexer.unmultiplex(graphListener,listener);
    }
    
    public void addVetoableVisualGraphListener(VetoableVisualGraphListener listener) {
 		vgraphListener=GraphEventMultiplexer.multiplex(vgraphListener,listener);
    }
    
    public void removeVetoableVisualGraphListener(VetoableVisualGraphListener listener) {
 		vgraphListener=GraphEventMultiplexer.unmultiplex(vgraphListener,listener);
    }

    /**
     * Mediator listeners are attached to the current public mediator.
     * registerVisualEventMediatorRecursive moves them over when the mediator is replaced.
     */
    public void addVisualEventMediatorListener(VisualGraphEventMediatorListener listener) {
        mediator.addMediatorListener(listener);
    }

    public void removeVisualEventMediatorListener(VisualGraphEventMediatorListener listener) {
        mediator.removeMediatorListener(listener);
    }
	
    public void addVetoableVisualEventMediatorListener(VetoableVisualGraphEventMediatorListener listener) {
        // Vetoable mediator listeners. They are skipped whenever inhibitVetos is set.
        vmediator.addMediatorListener(listener);
    }
    
    public void removeVetoableVisualEventMediatorListener(VetoableVisualGraphEventMediatorListener listener) {
        vmediator.removeMediatorListener(listener);
    }

    /**
     * @param vgm
     */
    void addVisualEventMediatorListenerInternal(VisualGraphEventMediatorListener vgm) {
        // Internal variant. Its events follow visualGraphEventMaskInternal and ignore the public
        // mask.
        mediatorInternal.addMediatorListener(vgm);
    }

    /**
     * @param vgm
     */
    void removeVisualEventMediatorListenerInternal(VisualGraphEventMediatorListener vgm) {
        mediatorInternal.removeMediatorListener(vgm);
    }
    
    /**
     * @param vgm
     */
    void addVetoableVisualEventMediatorListenerInternal(VetoableVisualGraphEventMediatorListener vgm) {
        vmediatorInternal.addMediatorListener(vgm);
    }
    
    /**
     * @param vgm
     */
    void removeVetoableVisualEventMediatorListenerInternal(VetoableVisualGraphEventMediatorListener vgm) {
        vmediatorInternal.removeMediatorListener(vgm);
    }

    /**
     * 
     * set a/another VisualEventMediator to the VisualElements contained in this VisualGraph.
     * 
     * @param vgm The registered VisualEventMediator
     */
    void registerVisualEventMediatorRecursive(VisualGraphEventMediator vgm) {
        // move the current mediator listeners to the new mediator
	    if (mediator != null && vgm != null) {
            // Listeners are copied into a list first because removeMediatorListener changes the
            // collection being walked. Each one moves to vgm, so nothing registered on the old
            // mediator is lost.
            ArrayList<VisualGraphEventMediatorListener> copy = new ArrayList<VisualGraphEventMediatorListener>(mediator.getListeners());
            for (VisualGraphEventMediatorListener mlis : copy) {
		         vgm.addMediatorListener(mlis);
                 mediator.removeMediatorListener(mlis);
             }
        }
		
        // When vgm is null, the move is skipped, the listeners stay on the old mediator, and every
        // element below is given null.
        mediator = vgm;
        // Hands vgm to each edge, isolated edge and node held directly by this graph.
        for(Iterator it=visualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualedges.get(it.next());
            vgo.registerVisualEventMediator(vgm);
        }
        for(Iterator it=isolatedvisualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) isolatedvisualedges.get(it.next());
            vgo.registerVisualEventMediator(vgm);
        }
        for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualnodes.get(it.next());
            vgo.registerVisualEventMediator(vgm);
        }
    }
    
    /**
     * 
     * set a/another internal VisualEventMediator to the VisualElements contained in this VisualGraph.
     * 
     * @param vgm The registered VisualEventMediator
     */
    void registerVisualEventMediatorInternalRecursive(VisualGraphEventMediator vgm) {
        // move the current mediator listeners to the new mediator
	    if (mediatorInternal != null && vgm != null) {
            // Moves the internal mediator's listeners to the replacement the same way as for the
            // public mediator, through a copied list.
            ArrayList<VisualGraphEventMediatorListener> copy = new ArrayList<VisualGraphEventMediatorListener>(mediatorInternal.getListeners());
            for (VisualGraphEventMediatorListener mlis : copy) {
		         vgm.addMediatorListener(mlis);
                 mediatorInternal.removeMediatorListener(mlis);
             }
        }
		
        // A null vgm leaves the old listeners in place and clears the internal mediator on every
        // element.
        mediatorInternal = vgm;
        for(Iterator it=visualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualedges.get(it.next());
            vgo.registerVisualEventMediatorInternal(vgm);
        }
        for(Iterator it=isolatedvisualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) isolatedvisualedges.get(it.next());
            vgo.registerVisualEventMediatorInternal(vgm);
        }
        for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualnodes.get(it.next());
            vgo.registerVisualEventMediatorInternal(vgm);
        }
    }
    
    /**
     * @param vm
     */
    void registerVetoableVisualEventMediatorRecursive(VetoableVisualGraphEventMediator vm) {
        // move the current mediator listeners to the new mediator
	    if (vmediator != null && vm != null) {
            // Moves the vetoable mediator's listeners to vm through a copied list, so removal
            // during the walk is safe.
            ArrayList<VetoableVisualGraphEventMediatorListener> copy = new ArrayList<VetoableVisualGraphEventMediatorListener>(vmediator.getListeners());
            for (VetoableVisualGraphEventMediatorListener mlis : copy) {
		         vm.addMediatorListener(mlis);
                 vmediator.removeMediatorListener(mlis);
             }
        }
		
        // Every element below then reports vetoable events to vm, or to nothing if vm is null.
        vmediator = vm;
        for(Iterator it=visualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualedges.get(it.next());
            vgo.registerVetoableVisualEventMediator(vm);
        }
        for(Iterator it=isolatedvisualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) isolatedvisualedges.get(it.next());
            vgo.registerVetoableVisualEventMediator(vm);
        }
        for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualnodes.get(it.next());
            vgo.registerVetoableVisualEventMediator(vm);
        }
    }
    
    /**
     * @param vm
     */
    void registerVetoableVisualEventMediatorInternalRecursive(VetoableVisualGraphEventMediator vm) {
        // move the current mediator listeners to the new mediator
	    if (vmediatorInternal != null && vm != null) {
            // Same move for the internal vetoable mediator. Internal vetoes ignore inhibitVetos.
            ArrayList<VetoableVisualGraphEventMediatorListener> copy = new ArrayList<VetoableVisualGraphEventMediatorListener>(vmediatorInternal.getListeners());
            for (VetoableVisualGraphEventMediatorListener mlis : copy) {
		         vm.addMediatorListener(mlis);
                 vmediatorInternal.removeMediatorListener(mlis);
             }
        }
		
        // Replaces the field, then pushes vm to each edge, isolated edge and node.
        vmediatorInternal = vm;
        for(Iterator it=visualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualedges.get(it.next());
            vgo.registerVetoableVisualEventMediatorInternal(vm);
        }
        for(Iterator it=isolatedvisualedges.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) isolatedvisualedges.get(it.next());
            vgo.registerVetoableVisualEventMediatorInternal(vm);
        }
        for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
            AbstractVisualGraphObject vgo=(AbstractVisualGraphObject) visualnodes.get(it.next());
            vgo.registerVetoableVisualEventMediatorInternal(vm);
        }
    }
    
    /**
     * Enables the given bits of the eventmask.
     * 
     * @param eventmask
     */
   	public void enableVisualGraphEvents(int eventmask) {
   	    // ORs bits in. For example, with a mask of 0x0, enableVisualGraphEvents(0x5) yields 0x5,
   	    // which re-enables node-added and edge-added dispatch.
   	    visualGraphEventMask|=eventmask;
   	}

    public void disableVisualGraphEvents(int eventmask) {
        // Clears the given bits. For example, disabling 4 on the default ~0 stops the public side
        // of dispatchVisualEdgeAdded, including the edge's own fireVisualEdgeAdded, while the
        // internal mediator still runs.
        visualGraphEventMask&=~eventmask;
    }

    void enableVisualGraphEventsInternal(int eventmask) {
        // Internal mask counterpart; bits set here gate only the internal mediators.
        visualGraphEventMaskInternal|=eventmask;
    }
    
    void disableVisualGraphEventsInternal(int eventmask) {
        visualGraphEventMaskInternal&=~eventmask;
    }

    public void addAttributableOnSetListener(AttributableOnSetListener avsl) {
 		// The listener is multiplexed with any existing one, so several listeners can receive
 		// attribute changes.
 		attributableOnSetListener=AttributableOnSetEventMultiplexer.multiplex(attributableOnSetListener, avsl);
    }

    public void removeAttributableOnSetListener(AttributableOnSetListener avsl) {
 		attributableOnSetListener=AttributableOnSetEventMultiplexer.unmultiplex(attributableOnSetListener,avsl);
    }

    /**
     * Bits follow the list above eventQueueRequests. For example, enabling 4 makes
     * fireVisualEdgeAdded queue its event instead of dispatching it.
     */
    public void enableEventQueueRequests(int requests) {
        eventQueueRequests|=requests;
    }
    
    public void disableEventQueueRequests(int requests) { 
        eventQueueRequests&=~requests;
    }

    /**
     * Dispatches everything in the process-wide EventQueue singleton, including events queued by
     * other graphs.
     */
    public void flushQueuedEvents() {
        EventQueue queue=EventQueue.getInstance();
        queue.dispatchEvents();
    }
	
    final void eventqueueAdd(VisualGraphEvent vgevent) {
        EventQueue queue=EventQueue.getInstance();
        // The event goes into the shared singleton; nothing is dispatched until flushQueuedEvents
        // or another dispatchEvents call.
        queue.queueEvent(vgevent);        
    } 
     
    /**
     * Re-dispatches a queued event by its ID. IDs 1 to 6 take subject, graph and subgraph from the
     * event rather than from this instance, but the masks consulted are this instance's at
     * dispatch time. IDs 7 to 10 go straight to their dispatchers, and any other ID is ignored.
     */
    final void fireSingleEvent(VisualGraphEvent vgevent) {
        switch(vgevent.getID()) {
	        case 1:
	            dispatchVisualNodeAdded(vgevent,vgevent.getSubjectVisualNode(),vgevent.getVisualGraph(),vgevent.getVisualSubgraph());
	            break;
	        case 2:
	            dispatchVisualNodeRemoved(vgevent,vgevent.getSubjectVisualNode(),vgevent.getVisualGraph(),vgevent.getVisualSubgraph());
	            break;
	        case 3:
	            dispatchVisualEdgeAdded(vgevent,vgevent.getSubjectVisualEdge(),vgevent.getVisualGraph(),vgevent.getVisualSubgraph());
	            break;
	        case 4:
	            dispatchVisualEdgeRemoved(vgevent,vgevent.getSubjectVisualEdge(),vgevent.getVisualGraph(),vgevent.getVisualSubgraph());
	            break;
	        case 5:
	            dispatchIsolatedVisualEdgeAdded(vgevent,vgevent.getSubjectVisualEdge(),vgevent.getVisualGraph(),vgevent.getVisualSubgraph());
	            break;
	        case 6:
	            dispatchIsolatedVisualEdgeRemoved(vgevent,vgevent.getSubjectVisualEdge(),vgevent.getVisualGraph(),vgevent.getVisualSubgraph());
	            break;
	        case 7:
	            dispatchEdgeAttachRejected(vgevent);
	            break;
	        case 8:
	            dispatchLayout(vgevent);
	            break;
	        case 9:
	            dispatchVisualEdgeSplit(vgevent);
	            break;
	        case 10:
	            dispatchVisualNodeDeleteEdgeCascade(vgevent);
	            break;
	        default:
	            break;
        }
        
    }
	
    // vetoable pre-add of a visualnode
    final void fireVisualNodePreAdd(VisualNode vn) throws VisualGraphEventVetoException {
		// When nested, the event source is the holding subgraph, so listeners see the subgraph
		// rather than this inner graph.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(11,this,vn,vn.getID())
		    : new VisualGraphEvent(11,isInVisualSubgraph,vn,vn.getID());
		// The internal veto mediator is consulted first and ignores inhibitVetos. A
		// VisualGraphEventVetoException from any party propagates at once, so later parties are
		// not asked.
		if((visualGraphEventMaskInternal&0x200)!=0) {
			if(vmediatorInternal!=null)
				vmediatorInternal.vetoableVisualNodePreAdd(vgevent);					
		}
		// Public vetoes need bit 0x200 and are skipped entirely while inhibitVetos is true.
		if((visualGraphEventMask&0x200)!=0) {
			if(vgraphListener!=null && !inhibitVetos)
				vgraphListener.vetoableVisualNodePreAdd(vgevent);
			if(vmediator!=null && !inhibitVetos)
				vmediator.vetoableVisualNodePreAdd(vgevent);
		}
    }
    
    // dispatch of visualnodeadded
    final void fireVisualNodeAdded(VisualNode vn) {
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(1,this,vn,vn.getID())
		    : new VisualGraphEvent(1,isInVisualSubgraph,vn,vn.getID());
		// With queue bit 1 set, the event waits in EventQueue and fireSingleEvent later routes it
		// to dispatchVisualNodeAdded.
		if((eventQueueRequests&1)!=0) {
		    eventqueueAdd(vgevent);
		} else {
		    dispatchVisualNodeAdded(vgevent,vn,this,isInVisualSubgraph);
		}
    }
	
    // vetoable pre-remove of a visualnode
    final void fireVisualNodePreRemove(VisualNode vn) throws VisualGraphEventVetoException {
		// Pre-remove follows the same pattern as pre-add, with event ID 12 and bit 0x400.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(12,this,vn,vn.getID())
		    : new VisualGraphEvent(12,isInVisualSubgraph,vn,vn.getID());
		if((visualGraphEventMaskInternal&0x400)!=0) {
			if(vmediatorInternal!=null)
				vmediatorInternal.vetoableVisualNodePreRemove(vgevent);					
		}
		if((visualGraphEventMask&0x400)!=0) {
			if(vgraphListener!=null && !inhibitVetos)
				vgraphListener.vetoableVisualNodePreRemove(vgevent);
			if(vmediator!=null && !inhibitVetos)
				vmediator.vetoableVisualNodePreRemove(vgevent);
		}
    }
    
    // dispatch of visualnoderemoved
    final void fireVisualNodeRemoved(VisualNode vn, long id) {
		// The ID is passed in separately because removal resets the node's own ID to -1.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(2,this,vn,id)
		    : new VisualGraphEvent(2,isInVisualSubgraph,vn,id);
		if((eventQueueRequests&2)!=0) {
		    eventqueueAdd(vgevent);
		} else {
		    dispatchVisualNodeRemoved(vgevent,vn,this,isInVisualSubgraph);
		}
    }
	
    // dispatch of visualnodeadded
    private final void dispatchVisualNodeAdded(VisualGraphEvent vgevent, VisualNode vn, VisualGraph vg, VisualSubgraph subg) {    
		// The internal mediator goes first under the internal mask. The public listener, the
		// public mediator and the node's own notification follow under public bit 1. The node is
		// told about the subgraph when nested, otherwise about the graph.
		if((visualGraphEventMaskInternal&1)!=0) {
 			if(mediatorInternal!=null) {
 			    mediatorInternal.visualNodeAdded(vgevent);					
 			}
		}
		if((visualGraphEventMask&1)!=0) {
			if(graphListener!=null) 
				graphListener.visualNodeAdded(vgevent);
			if(mediator!=null) {
			    mediator.visualNodeAdded(vgevent);					
			}
			if(subg!=null)
				((DefaultVisualNode) vn).fireVisualNodeAdded(subg);
			else
				((DefaultVisualNode) vn).fireVisualNodeAdded(vg);
		}
    }
	
    // dispatch of visualnoderemoved
    private final void dispatchVisualNodeRemoved(VisualGraphEvent vgevent, VisualNode vn, VisualGraph vg, VisualSubgraph subg) {    
		// Mirror of the node-added dispatch for removal, using bit 2 on both masks.
		if((visualGraphEventMaskInternal&2)!=0) {
 			if(mediatorInternal!=null) {
 			    mediatorInternal.visualNodeRemoved(vgevent);					
 			}
		}
		if((visualGraphEventMask&2)!=0) {
			if(graphListener!=null) 
				graphListener.visualNodeRemoved(vgevent);
			if(mediator!=null) {
			    mediator.visualNodeRemoved(vgevent);					
			}
			if(subg!=null)
				((DefaultVisualNode) vn).fireVisualNodeRemoved(subg);
			else
				((DefaultVisualNode) vn).fireVisualNodeRemoved(vg);
		}
    }

	/**
	 * Returns early when graphListener, mediator and mediatorInternal are all null; the node's own
	 * port notification is then skipped too. Neither event mask is consulted.
	 */
	final void fireVisualPortAdded(VisualNode vn, VisualPort vp) {
		if(graphListener==null && mediator==null && mediatorInternal==null)
			return;
		VisualNodeEvent vevent=(isInVisualSubgraph==null)
		    ? new VisualNodeEvent(2,this,vn,vp) 
		    : new VisualNodeEvent(2,isInVisualSubgraph,vn,vp);
 		if(mediatorInternal!=null)
 			mediatorInternal.visualPortAdded(vevent);
		if(mediator!=null)
			mediator.visualPortAdded(vevent);
		if(isInVisualSubgraph==null)
			((DefaultVisualNode) vn).fireVisualPortAdded(this,vp);
		else
			((DefaultVisualNode) vn).fireVisualPortAdded(isInVisualSubgraph,vp);
	}
	
	/**
	 * Port removal follows the same early return and order as port addition.
	 */
	final void fireVisualPortRemoved(VisualNode vn, VisualPort vp) {
		if(graphListener==null && mediator==null && mediatorInternal==null)
			return;
		VisualNodeEvent vevent=(isInVisualSubgraph==null)
		    ? new VisualNodeEvent(3,this,vn,vp) 
		    : new VisualNodeEvent(3,isInVisualSubgraph,vn,vp);
 		if(mediatorInternal!=null)
 			mediatorInternal.visualPortRemoved(vevent);
		if(mediator!=null)
			mediator.visualPortRemoved(vevent);
		if(isInVisualSubgraph==null)
			((DefaultVisualNode) vn).fireVisualPortRemoved(this,vp);
		else
			((DefaultVisualNode) vn).fireVisualPortRemoved(isInVisualSubgraph,vp);
	}
	
    /**
     * Edge pre-add veto, with ID 13 and bit 0x800 on both masks.
     */
    final void fireVisualEdgePreAdd(VisualEdge ve) throws VisualGraphEventVetoException {
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(13,this,ve,ve.getID())
		    : new VisualGraphEvent(13,isInVisualSubgraph,ve,ve.getID());
		if((visualGraphEventMaskInternal&0x800)!=0) {
			if(vmediatorInternal!=null)
				vmediatorInternal.vetoableVisualEdgePreAdd(vgevent);					
		}
		if((visualGraphEventMask&0x800)!=0) {
			if(vgraphListener!=null && !inhibitVetos)
				vgraphListener.vetoableVisualEdgePreAdd(vgevent);
			if(vmediator!=null && !inhibitVetos)
				vmediator.vetoableVisualEdgePreAdd(vgevent);
		}
    }    

    // dispatch of visualedgeadded
    final void fireVisualEdgeAdded(VisualEdge ve) {
		// With queue bit 4 set, the event is queued; otherwise it is dispatched now.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(3,this,ve,ve.getID())
		    : new VisualGraphEvent(3,isInVisualSubgraph,ve,ve.getID());
		if((eventQueueRequests&4)!=0) {
		    eventqueueAdd(vgevent);
		} else {
		    dispatchVisualEdgeAdded(vgevent,ve,this,isInVisualSubgraph);
		}
    }

    /**
     * Edge pre-remove veto, with ID 14 and bit 0x1000. removeVisualEdgeInternal also inspects the
     * internal bit to decide whether to journal explicitly.
     */
    final void fireVisualEdgePreRemove(VisualEdge ve) throws VisualGraphEventVetoException {
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(14,this,ve,ve.getID())
		    : new VisualGraphEvent(14,isInVisualSubgraph,ve,ve.getID());
		if((visualGraphEventMaskInternal&0x1000)!=0) {
			if(vmediatorInternal!=null)
				vmediatorInternal.vetoableVisualEdgePreRemove(vgevent);					
		}
		if((visualGraphEventMask&0x1000)!=0) {
			if(vgraphListener!=null && !inhibitVetos)
				vgraphListener.vetoableVisualEdgePreRemove(vgevent);
			if(vmediator!=null && !inhibitVetos)
				vmediator.vetoableVisualEdgePreRemove(vgevent);
		}
    }    

    // dispatch of visualedgeremoved
    final void fireVisualEdgeRemoved(VisualEdge ve, long id) {
		// Takes a saved ID because the edge's own ID is reset to -1 before this is called.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(4,this,ve,id)
		    : new VisualGraphEvent(4,isInVisualSubgraph,ve,id);
		if((eventQueueRequests&8)!=0) {
		    eventqueueAdd(vgevent);
		} else {
		    dispatchVisualEdgeRemoved(vgevent,ve,this,isInVisualSubgraph);
		}
    }
    
    // dispatch of visualedgeadded
    private final void dispatchVisualEdgeAdded(VisualGraphEvent vgevent, VisualEdge ve, VisualGraph vg, VisualSubgraph subg) {
		// The internal mediator goes first under internal bit 4; the public parties and the edge's
		// own notification follow under public bit 4.
		if((visualGraphEventMaskInternal&4)!=0) {
 			if(mediatorInternal!=null) {
 			    mediatorInternal.visualEdgeAdded(vgevent);					
 			}
		}

		if((visualGraphEventMask&4)!=0) {
			if(graphListener!=null) 
				graphListener.visualEdgeAdded(vgevent);
			if(mediator!=null) {
			    mediator.visualEdgeAdded(vgevent);					
			}
			if(subg!=null) {
				((DefaultVisualEdge) ve).fireVisualEdgeAdded(subg);
			} else {
				((DefaultVisualEdge) ve).fireVisualEdgeAdded(vg);
			} 			    
		}
    }
    
    // dispatch of visualedgeremoved
    private final void dispatchVisualEdgeRemoved(VisualGraphEvent vgevent, VisualEdge ve, VisualGraph vg, VisualSubgraph subg) {
		// Removal counterpart, using bit 8 on both masks.
		if((visualGraphEventMaskInternal&8)!=0) {
 			if(mediatorInternal!=null) {
 			    mediatorInternal.visualEdgeRemoved(vgevent);					
 			}
		}

		if((visualGraphEventMask&8)!=0) {
			if(graphListener!=null) 
				graphListener.visualEdgeRemoved(vgevent);
			if(mediator!=null) {
			    mediator.visualEdgeRemoved(vgevent);					
			}
			if(subg!=null) {
				((DefaultVisualEdge) ve).fireVisualEdgeRemoved(subg);
			} else {
				((DefaultVisualEdge) ve).fireVisualEdgeRemoved(vg);
			} 			    
		}
    }
	
    /**
     * Isolated edge pre-add veto, with ID 15 and bit 0x2000.
     */
    final void fireIsolatedVisualEdgePreAdd(VisualEdge ve) throws VisualGraphEventVetoException {
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(15,this,ve,ve.getID())
		    : new VisualGraphEvent(15,isInVisualSubgraph,ve,ve.getID());
		if((visualGraphEventMaskInternal&0x2000)!=0) {
			if(vmediatorInternal!=null)
				vmediatorInternal.vetoableIsolatedVisualEdgePreAdd(vgevent);					
		}
		if((visualGraphEventMask&0x2000)!=0) {
			if(vgraphListener!=null && !inhibitVetos)
				vgraphListener.vetoableIsolatedVisualEdgePreAdd(vgevent);
			if(vmediator!=null && !inhibitVetos)
				vmediator.vetoableIsolatedVisualEdgePreAdd(vgevent);
		}
    }    
    
    // dispatch of isolatedvisualedgeadded
    final void fireIsolatedVisualEdgeAdded(VisualEdge ve) {
		// With queue bit 0x10 set, the event is queued instead of dispatched.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(5,this,ve,ve.getID())
		   : new VisualGraphEvent(5,isInVisualSubgraph,ve,ve.getID());
		if((eventQueueRequests&0x10)!=0) {
		    eventqueueAdd(vgevent);
		} else {
		    dispatchIsolatedVisualEdgeAdded(vgevent,ve,this,isInVisualSubgraph);
		}
    }

    /**
     * Isolated edge pre-remove veto, with ID 16 and bit 0x4000.
     */
    final void fireIsolatedVisualEdgePreRemove(VisualEdge ve) throws VisualGraphEventVetoException {
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(16,this,ve,ve.getID())
		    : new VisualGraphEvent(16,isInVisualSubgraph,ve,ve.getID());
		if((visualGraphEventMaskInternal&0x4000)!=0) {
			if(vmediatorInternal!=null)
				vmediatorInternal.vetoableIsolatedVisualEdgePreRemove(vgevent);					
		}
		if((visualGraphEventMask&0x4000)!=0) {
			if(vgraphListener!=null && !inhibitVetos)
				vgraphListener.vetoableIsolatedVisualEdgePreRemove(vgevent);
			if(vmediator!=null && !inhibitVetos)
				vmediator.vetoableIsolatedVisualEdgePreRemove(vgevent);
		}
    }    
    
    // dispatch of isolatedvisualedgeremoved
    final void fireIsolatedVisualEdgeRemoved(VisualEdge ve) {
		// With queue bit 0x20 set, the event is queued instead of dispatched.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(6,this,ve,ve.getID())
		    : new VisualGraphEvent(6,isInVisualSubgraph,ve,ve.getID());
		if((eventQueueRequests&0x20)!=0) {
		    eventqueueAdd(vgevent);
		} else {
		    dispatchIsolatedVisualEdgeRemoved(vgevent,ve,this,isInVisualSubgraph);
		}
    }
	
    // dispatch of isolatedvisualedgeadded
    private final void dispatchIsolatedVisualEdgeAdded(VisualGraphEvent vgevent, VisualEdge ve, VisualGraph vg, VisualSubgraph subg) {
    	// The internal mediator goes first under bit 0x10, then the public listener, the public
    	// mediator and the edge itself under public bit 0x10.
    	if((visualGraphEventMaskInternal&0x10)!=0) {
    		if(mediatorInternal!=null)
    			mediatorInternal.isolatedVisualEdgeAdded(vgevent);					
		}
    	if((visualGraphEventMask&0x10)!=0) {
			if(graphListener!=null) 
				graphListener.isolatedVisualEdgeAdded(vgevent);
			if(mediator!=null)
				mediator.isolatedVisualEdgeAdded(vgevent);
			if(subg!=null)
				((DefaultVisualEdge) ve).fireIsolatedVisualEdgeAdded(subg);
			else
				((DefaultVisualEdge) ve).fireIsolatedVisualEdgeAdded(vg);
    	}
    }
    
    // dispatch of isolatedvisualedgeremoved
    private final void dispatchIsolatedVisualEdgeRemoved(VisualGraphEvent vgevent, VisualEdge ve, VisualGraph vg, VisualSubgraph subg) {
    	// Removal counterpart, using bit 0x20.
    	if((visualGraphEventMaskInternal&0x20)!=0) {
    		if(mediatorInternal!=null)
    			mediatorInternal.isolatedVisualEdgeRemoved(vgevent);					
		}
    	if((visualGraphEventMask&0x20)!=0) {
			if(graphListener!=null) 
				graphListener.isolatedVisualEdgeRemoved(vgevent);
			if(mediator!=null)
				mediator.isolatedVisualEdgeRemoved(vgevent);
			if(subg!=null)
				((DefaultVisualEdge) ve).fireIsolatedVisualEdgeRemoved(subg);
			else
				((DefaultVisualEdge) ve).fireIsolatedVisualEdgeRemoved(vg);
    	}
    }
	
    // dispatch of visualedgeattach events at sourceend of an edge
    final void fireEdgeAttachedSource(int siid, VisualEdge ve, long eid, VisualGraphObjectContainer econ, VisualPort fromvp, VisualNode fromvn, long fnid, VisualGraphObjectContainer fngco) {
		// Attach and detach events carry an explicit sub ID and the container details of both
		// sides. They are built here without consulting either event mask.
		VisualGraphEvent vgevent=new VisualGraphEvent(
		        40,siid,ve,eid,econ,fromvp,fromvn,fnid,fngco);
        dispatchEdgeAttachedToSource(vgevent);
    }

    // dispatch of visualedgeattach events at targetend of an edge
    final void fireEdgeAttachedTarget(int siid, VisualEdge ve, long eid, VisualGraphObjectContainer econ, VisualPort fromvp, VisualNode fromvn, long fnid, VisualGraphObjectContainer fngco) {
		// Target-end counterpart, using event ID 41.
		VisualGraphEvent vgevent=new VisualGraphEvent(
		        41,siid,ve,eid,econ,fromvp,fromvn,fnid,fngco);
        dispatchEdgeAttachedToTarget(vgevent);
    }
    
    // dispatch of failed visualedgeattach events
    final void fireEdgeAttachRejected(VisualEdge ve) {
		// A rejected attach uses event ID 7; fireSingleEvent routes a queued one straight to
		// dispatchEdgeAttachRejected.
		VisualGraphEvent vgevent=(isInVisualSubgraph==null)
		    ? new VisualGraphEvent(7,this,ve,ve.getID())
		    : new VisualGraphEvent(7,isInVisualSubgraph,ve,ve.getID());
    	dispatchEdgeAttachRejected(vgevent);
    }

	// dispatch of visualedgedetach events at sourceend of an edge
    final void fireEdgeDetachedSource(int siid, VisualEdge ve, long eid, VisualGraphObjectContainer econ, VisualPort fromvp, VisualNode fromvn, long fnid, VisualGraphObjectContainer fngco) {
		// Source-end detach, using event ID 42.
		VisualGraphEvent vgevent=new VisualGraphEvent(
		        42,siid,ve,eid,econ,fromvp,fromvn,fnid,fngco);
        dispatchEdgeDetachedFromSource(vgevent);
    }

    // dispatch of visualedgedetach events at targetend of an edge
    final void fireEdgeDetachedTarget(int siid, VisualEdge ve, long eid, VisualGraphObjectContainer econ, VisualPort fromvp, VisualNode fromvn, long fnid, VisualGraphObjectContainer fngco) {
		// Target-end detach, using event ID 43.
		VisualGraphEvent vgevent=new VisualGraphEvent(
		        43,siid,ve,eid,econ,fromvp,fromvn,fnid,fngco);
        dispatchEdgeDetachedFromTarget(vgevent);
    }
    
    // dispatch of visualedgeattached_source event (has already been created) 
    private final void dispatchEdgeAttachedToSource(VisualGraphEvent vgevent) {
	    // Attach, detach and reject events always go to the internal mediator, the public listener
	    // and the public mediator in that order, whatever the masks say.
	    if(mediatorInternal!=null)
	        mediatorInternal.visualEdgeAttachedToSource(vgevent);
		if(graphListener!=null) 
			graphListener.visualEdgeAttachedToSource(vgevent);
		if(mediator!=null)
		    mediator.visualEdgeAttachedToSource(vgevent);
	}

    // dispatch of visualedgeattached_target event (has already been created)
    private final void dispatchEdgeAttachedToTarget(VisualGraphEvent vgevent) {
	    if(mediatorInternal!=null)
	        mediatorInternal.visualEdgeAttachedToTarget(vgevent);
		if(graphListener!=null) 
			graphListener.visualEdgeAttachedToTarget(vgevent);
		if(mediator!=null) 
		    mediator.visualEdgeAttachedToTarget(vgevent);
	}
	
    // dispatch of visualedgeattachrejected event (has already been created)
    private final void dispatchEdgeAttachRejected(VisualGraphEvent vgevent) {
	    if(mediatorInternal!=null)
	        mediatorInternal.visualEdgeAttachRejected(vgevent);
		if(graphListener!=null) 
			graphListener.visualEdgeAttachRejected(vgevent);
		if(mediator!=null) 
		    mediator.visualEdgeAttachRejected(vgevent);
	}
	
    // dispatch of visualedgedetachedsource event (has already been created) 
    private final void dispatchEdgeDetachedFromSource(VisualGraphEvent vgevent) {
	    if(mediatorInternal!=null)
	        mediatorInternal.visualEdgeDetachedFromSource(vgevent);
		if(graphListener!=null) 
			graphListener.visualEdgeDetachedFromSource(vgevent);
		if(mediator!=null)
		    mediator.visualEdgeDetachedFromSource(vgevent);
	}

    // dispatch of visualedgedetachedtarget event (has already been created)
    private final void dispatchEdgeDetachedFromTarget(VisualGraphEvent vgevent) {
	    if(mediatorInternal!=null)
	        mediatorInternal.visualEdgeDetachedFromTarget(vgevent);
		if(graphListener!=null) 
			graphListener.visualEdgeDetachedFromTarget(vgevent);
		if(mediator!=null) 
		    mediator.visualEdgeDetachedFromTarget(vgevent);
	}
        
	// dispatch of visualedgesplit event
	private final void dispatchVisualEdgeSplit(VisualGraphEvent vgevent) {
    	// Edge-split events are gated by bit 0x80 on each mask.
    	if((visualGraphEventMaskInternal&0x80)!=0) {
    		if(mediatorInternal!=null)
    			mediatorInternal.visualEdgeSplit(vgevent);
		}
    	if((visualGraphEventMask&0x80)!=0) {
			if(graphListener!=null) 
				graphListener.visualEdgeSplit(vgevent);
			if(mediator!=null)
			    mediator.visualEdgeSplit(vgevent);
		}
	}
    
    /**
     * At top level the event carries this graph and a null subgraph; when nested it carries a null
     * graph and the holding subgraph. The incoming edge ID is -1 when there is no incoming edge.
     */
    final void fireVisualNodeDeleteEdgeCascade(long nid, VisualNode vn, VisualEdge in_e, VisualGraphObjectContainer in_e_vgoc, VisualEdge out_e, VisualGraphObjectContainer out_e_vgoc, VisualEdge loop_e, VisualGraphObjectContainer loop_e_vgoc) {
		VisualGraphEvent vgevent=new VisualGraphEvent(
                10, (isInVisualSubgraph==null) ? this : null, (isInVisualSubgraph==null) ? null : isInVisualSubgraph, nid, vn, (in_e==null) ? -1L : in_e.getID(), in_e, in_e_vgoc, out_e, out_e_vgoc, loop_e, loop_e_vgoc);
        dispatchVisualNodeDeleteEdgeCascade(vgevent);
    }
    
	private final void dispatchVisualNodeDeleteEdgeCascade(VisualGraphEvent vgevent) {
    	// The delete-cascade event is gated by bit 0x100 on each mask.
    	if((visualGraphEventMaskInternal&0x100)!=0) {
    		if(mediatorInternal!=null)
    			mediatorInternal.visualNodeDeleteEdgeCascade(vgevent);
		}
    	if((visualGraphEventMask&0x100)!=0) {
			if(graphListener!=null) 
				graphListener.visualNodeDeleteEdgeCascade(vgevent);
			if(mediator!=null)
			    mediator.visualNodeDeleteEdgeCascade(vgevent);
		}
    }
    
    /**
     * The layout event goes out only while automatic layout is enabled, and then only under bit
     * 0x40.
     */
    final void fireLayout() {
        if(!this.automaticLayoutDisabled)
            dispatchLayout(isInVisualSubgraph==null ? new VisualGraphEvent(8, this) :
            				new VisualGraphEvent(8, isInVisualSubgraph));
    }
	
	private final void dispatchLayout(VisualGraphEvent vgevent) {
    	if((visualGraphEventMaskInternal&0x40)!=0) {
    		if(mediatorInternal!=null)
    			mediatorInternal.layout(vgevent);
		}
    	if((visualGraphEventMask&0x40)!=0) {
			if(graphListener!=null) 
				graphListener.layout(vgevent);
			if(mediator!=null)
			    mediator.layout(vgevent);
		}
	}
    
    /**
     * 
     * 
     * @param modified
     * @param isnew
     * @param wasnew
     */
    final void fireAttributableOnSetChanged(AttributableOnSet modified, AttributeSet isnew, AttributeSet wasnew) {
        // check shortcuts
        if(attributableOnSetListener==null)
            // nothing to fire
            return;
        // Returns early when isnew is non-null and empty, and also when isnew is non-null and
        // wasnew is empty. An event is built only when isnew is null or both sets have entries.
        if (isnew!=null && isnew.size()==0)
            // no new or modified Attributes
            return;
        if (isnew!=null && wasnew.size()==0)
            return;
        
        // create event
        AttributableOnSetEvent vgvsevent=new AttributableOnSetEvent(
                							2,
                							modified,isnew,wasnew,null,null);
	    // Event type 2 is sent with the modified object and both attribute sets; the two trailing
	    // arguments are null.
	    attributableOnSetListener.attributesChanged(vgvsevent);
    }
    
    public Graph getGraph() {
        return graph;
    }
   
    // order: isolated visual edges, visual edges, visual nodes
	public Iterator getVisualGraphObjects() {
		// Lists isolated edges, then edges, then nodes, the same as drawing order 0. The free
		// order in vgoMap is not followed here.
		return new CombinedCollection(
		        isolatedvisualedges.values(),
                new CombinedCollection(
                        visualedges.values(),
                        visualnodes.values())).iterator();
    }
	
	public Iterator getVisualNodes() {
        return visualnodes.values().iterator();
    }
	
	public Collection getVisualNodesCollection() {
	    // Read-only view; adding or removing through it is refused, so changes must go through the
	    // add and remove methods.
	    return Collections.unmodifiableCollection(visualnodes.values());
	}
    
    public Iterator getVisualEdges() {
        return visualedges.values().iterator();
    }
    
	public Collection getVisualEdgesCollection() {
	    return Collections.unmodifiableCollection(visualedges.values());
	}
    
    public Iterator getIsolatedVisualEdges() {
        return isolatedvisualedges.values().iterator();
    }
	
	public Collection getIsolatedVisualEdgesCollection() {
	    return Collections.unmodifiableCollection(isolatedvisualedges.values());
	}
    
    /**
     * Connected edges come first, then isolated ones.
     */
    public Iterator getAllVisualEdges() {
        return new CombinedCollection(
                visualedges.values(),isolatedvisualedges.values()).iterator();
    }

	public void addVisualNode(VisualNode vn) {
        // The public add fires events and runs both the rule checks and the loose-object check.
        addVisualNodeInternal(vn,true,true,true);
    }
    
    final void addVisualNodeDefaultInternal(VisualNode vn) {
        // Same behaviour as the public add, for package callers.
        addVisualNodeInternal(vn,true,true,true);
    }
    
    final void addVisualNodeDefaultInternal(VisualNode vn, boolean checkRules) {
        // Lets package callers skip rule checks while still firing events and checking loose
        // objects when rules are checked.
        addVisualNodeInternal(vn,true,checkRules,true);
    }

    final void addVisualNodeInternal(VisualNode vn) {
        // Quiet add with no events, rule checks or loose-object check. The vetoable pre-add still
        // runs inside the main overload.
        addVisualNodeInternal(vn,false,false,false);
    }

    /**
     * @param vn
     * @param dofire
     * @param checkRules
     * @param checkLooseObjects
     */
    final void addVisualNodeInternal(VisualNode vn, boolean dofire, boolean checkRules, boolean checkLooseObjects) {
        // Without a reference object, the node is appended at the end of its map and of the vgo
        // maps.
        addVisualNodeInternal(vn,null,false,dofire,checkRules,checkLooseObjects);
    }
    
    /**
     * @param vn
     * @param insertObject
     * @param insertBefore
     * @param dofire
     * @param checkRules
     * @param checkLooseObjects
     */
    final void addVisualNodeInternal(VisualNode vn, VisualGraphObject insertObject, boolean insertBefore, boolean dofire, boolean checkRules, boolean checkLooseObjects) {        
        // check input
        internalIsValidVisualNode(vn);

        // check rule: add only if ruleset allows it
        applyRuleRegistryToNode(vn);
        // The configuration is the view's own, the holding subgraph's resolved one, or null for a
        // standalone graph. RuleChecks receives it unchanged.
        RuleConfiguration rc = internalGetRuleConfiguration();
        boolean violatesMaxTypeInstanceCount = false;
        boolean violatesLooseObjectsCount = false;
        boolean violatesSubgraphContainmentCount = false;
        // The checks run only with checkRules. checkNodeRuleForMaximumInstanceCount returns true
        // on a violation, while the loose-object and legal-subgraph checks return true when
        // allowed, hence the negations. The loose-object check applies only at top level with
        // checkLooseObjects.
        if(checkRules) {
            // check maximum
            violatesMaxTypeInstanceCount = 
                RuleChecks.checkNodeRuleForMaximumInstanceCount(rc, this, vn);
            // check loose objects
            violatesLooseObjectsCount = 
                (checkLooseObjects && isInVisualSubgraph == null) &&
                (! RuleChecks.checkGraphRuleForAcceptLooseObjects(rc, this));
            // check subgraphcontainment
            violatesSubgraphContainmentCount = 
                (isInVisualSubgraph != null) ?
                    (!RuleChecks.checkNodeRuleForLegalSubgraph(rc, this, vn, isInVisualSubgraph)) :
                    (!RuleChecks.checkNodeRuleForLegalSubgraph(rc, this, vn, null));
        }
        
        // On rejection, the registry and rule just set by applyRuleRegistryToNode are cleared
        // again before the exception is thrown.
        if(violatesMaxTypeInstanceCount || violatesLooseObjectsCount || violatesSubgraphContainmentCount)
        {
            vn.setRuleRegistry(null);
            vn.setRule(null);
            throw new InvalidArgumentException("VisualNode can't be added to VisualGraph");
        }
        
		// mechanism call (to fire veto events)
    	try {
    		// Vetoes run after the rule checks and before anything is stored. A veto becomes an
    		// InvalidArgumentException that carries the node's debug hash.
    		fireVisualNodePreAdd(vn);
    	} catch(VisualGraphEventVetoException ex) {
    		throw new InvalidArgumentException("veto occured for addition of VisualNode ["+Debug.hashcode(vn)+"]");
    	}
        
        // if its a subgraph ensure that it uses the same verification setting
        if(vn instanceof VisualSubgraph)
            ((DefaultVisualSubgraph) vn).visualgraph.doVerify=doVerify;
		
        // initialize internal structures
        ((DefaultVisualNode) vn).setID(vn.getNode().getID());
        
        // attach the mediators
        registerNodeMediators(vn);
        // store visualnode in internal map and the vpart
        putVisualGraphObject(visualnodes,visualnodeproxies,vn,insertObject,insertBefore);
        // The ID was set from the model node just above, because every map is keyed by it. In free
        // order, the node also enters the vgo maps at the same position relative to insertObject.
        putVgoMapping(vn,insertObject,insertBefore);
        // Port IDs are synced to their model ports and the ports are registered here, so edges
        // added later can find them by ID.
        internalAddVisualPorts(vn);
        // The rehash is delegated upward when nested, and it does nothing while in bulk mode.
        rehashComposites();
		     
        ((DefaultVisualNode) vn).setVisualGraphInternal(this);
        
        // set the layoutcontexts
        VisualNodeUtil.assignLayoutContexts(vn,true, true);
        
        // push our drawing order
        if(vn instanceof DefaultVisualSubgraph) 
            ((DefaultVisualSubgraph) vn).visualgraph.internalSetDrawingOrder(drawingOrder);
                
        // mechanism call (to fire events)
		if(dofire)
			fireVisualNodeAdded(vn);
	}
    
    /**
     * Add path used by interaction. It reports rejection by returning false instead of throwing,
     * and it may remove the node from the model when the drop is not allowed. Unlike
     * addVisualNodeInternal, it runs the veto before the rule checks, and it does not assign
     * layout contexts.
     */
    public boolean internalAddVisualNodeWithInteractionExecution(
            InteractionInfo iinfo, 
            VisualNode vn, 
            boolean dofire, 
            boolean checkLooseObjects,
            boolean isPlacedAt,
            int screenx,
            int screeny) {
                
        // check input
        internalIsValidVisualNode(vn);
        
    	try {
    		// A veto here only prints a warning and returns false; nothing has been stored yet.
    		fireVisualNodePreAdd(vn);
    	} catch(VisualGraphEventVetoException ex) {
            Debug.printWarning("VisualNodePreAdd vetoed! TODO : generate exception");
            return false;
    	}   
        
        // if its a subgraph ensure that it uses the same verification setting
        if(vn instanceof VisualSubgraph)
            ((DefaultVisualSubgraph) vn).visualgraph.doVerify=doVerify;
        
        // check rule: add only if ruleset allows it; on violation the node is removed from the model again
        applyRuleRegistryToNode(vn);
        // The composite reference is taken up front because the drop branches clear its selection
        // after the model node is removed.
        RuleConfiguration rc = internalGetRuleConfiguration();
        // helpful refs
        Composite vn_com = vn.getComposite();
        // Placement rules apply only when checkLooseObjects is true; otherwise the node is stored
        // without any placement check.
        if(checkLooseObjects) {
	        // This branch runs for a top-level view whose rules reject loose objects. The node
	        // must then land on a subgraph, on an edge it can be inserted into, or on an overlay
	        // target.
	        if(isInVisualSubgraph == null && (this instanceof VisualGraphView)
	                && !RuleChecks.checkGraphRuleForAcceptLooseObjects(rc, this)) {
	            // loose objects are not accepted on the toplevel graph
	            ArrayList objlist = new ArrayList();
	            ArrayList targets = new ArrayList();
	            // The screen point is passed only when isPlacedAt; otherwise the subgraph is
	            // searched from the node alone.
	            VisualSubgraph overSubgraph = InteractionUtil.findVisualSubgraphRecursive(((VisualGraphView) this), null, vn, null, isPlacedAt ? new int[]{screenx,screeny} : null);
	            // Over a subgraph, the maximum count is checked against that subgraph's inner
	            // graph rather than this one; true means the limit is exceeded.
	            if(overSubgraph != null) {
	                // is over a subgraph
	                if(RuleChecks.checkNodeRuleForMaximumInstanceCount(rc, ((DefaultVisualSubgraph)overSubgraph).visualgraph, vn)) {
	                    return false;
	                }
	            } else {
	                // is above the toplevel graph
	                if(RuleChecks.checkNodeRuleForMaximumInstanceCount(rc, this, vn)) {
	                    return false;
	                }
	            }
	            // overSubgraph may be null here, which asks whether the node may sit at top level.
	            if(! (RuleChecks.checkNodeRuleForLegalSubgraph(rc, this, vn, overSubgraph))) {
	                return false;
	            }
	            // check if dropped above a "special" object
	            boolean justcheck = true;
	            boolean highlightEdgeInserts = false;
	            // The single-position rule is passed through to the edge-insert scan.
	            boolean singlePortPerOrientation = RuleChecks.checkGraphRuleForEdgeInsertSinglePosition(rc, this);
	            // Runs in check mode (justcheck true, highlightEdgeInserts false) over all edges
	            // of the view. Only whether objlist ends up containing vn is used below.
	            InteractionEdgeHighlighting.highlightEdgeInsertsInternal(
	                    null, 
	                    (DefaultVisualGraphView)this, 
	                    null, 
	                    InteractionEdgeHighlighting.createAllVisualEdgeList((DefaultVisualGraphView)this), 
	                    vn, 
	                    null, 
	                    objlist, 
	                    targets,
	                    null,
	                    justcheck, highlightEdgeInserts, singlePortPerOrientation,
	                    iinfo, screenx, screeny);
	            // iinfo must be non-null on this path, because its location supplies the integer
	            // coordinates for the overlay scans.
	            Coordinate location = iinfo.getLocation();
	            int xx = location.components[0];
	            int yy = location.components[1];
	            // Overlay highlight pass; it returns nothing that is used here.
	            InteractionNodeOverlay.scorForOverlayHighlight(((VisualGraphView) this), vn, null, screenx, screeny, xx, yy);
	            // A non-null result means the drop would create an edge via an overlay, so the
	            // node counts as connected.
	            VisualNode overlayEdgeOverlay = 
	                InteractionNodeOverlay.scanForOverlayEdgeCreation(((VisualGraphView) this), vn, null, 
	                        null, null, iinfo, null, xx, yy);
	            // The node is loose when it is over no subgraph, cannot be inserted into an edge,
	            // and has no overlay target.
	            if(overSubgraph == null && !objlist.contains(vn) && overlayEdgeOverlay == null) {
                    // not connected to anything: the node is dropped unless a drop handler rejects that
                    boolean dropNode = true;
                    
                    // The drop handler name comes from the graph rule and is looked up in the root
                    // view's registry. When no handler is found, dropNode stays true.
                    String defaultDropHandlerRuleName = RuleChecks.checkGraphRuleForDropHandlerName(rc, this);
                    VisualGraphObjectContainer topmostContainer;
                    VisualNodeDropHandler idh;
                    if((topmostContainer = getRootContainer()) != null && 
                            (topmostContainer instanceof VisualGraphView) &&
                            (idh = ((VisualGraphView) topmostContainer)
                                    .getVisualNodeDropHandlerRegistry().get(defaultDropHandlerRuleName)) != null) {
                        try {
                            Boundary bbox = vn.getComposite().getBoundingBox();
                            // The handler gets this view, the single node and the centre of its
                            // bounding box, and its return value decides the drop. A
                            // GraphException leaves dropNode true.
                            dropNode = idh.nodeDrop(new VisualNodeDropInfo(
                                    (VisualGraphView)this, 
                                    null, 
                                    new VisualNode[]{vn}, 
                                    new Coordinate(bbox.getCenterX(), bbox.getCenterY())));
                        } catch (GraphException e) {
                        }
                    }
                    if (dropNode) {
                        // must clear the selection here because nothing points to vn anymore
                        vn_com.setSelected(false);
                        try {
                            // Only the model node is removed; the visual node was never stored
                            // here. A failure to remove it is ignored.
                            getGraph().removeNode(vn.getNode());
                        } catch (IllegalNodeException ex) {
                        }
                        // The composite list is rebuilt directly on this instance, not delegated
                        // upward.
                        rehashCompositesInternal();
                        return false;                
                    }
	            }
	        } else {
	            // check if vn can exist in the subgraph it is placed over
	            VisualSubgraph overSubgraph = (this instanceof VisualGraphView) ? InteractionUtil.findVisualSubgraphRecursive(((VisualGraphView) this), null, vn, null, isPlacedAt ? new int[]{screenx,screeny} : null) : isInVisualSubgraph;
	            // This branch runs when loose objects are accepted, or when this is not a
	            // top-level view. Only the maximum count and subgraph legality are checked. A graph
	            // that is not a view is checked against the subgraph that holds it.
	            if(overSubgraph != null) {
	                // is over a subgraph
	                if(RuleChecks.checkNodeRuleForMaximumInstanceCount(rc, ((DefaultVisualSubgraph)overSubgraph).visualgraph, vn)) {
	                    // True means the maximum count would be exceeded, so the node is refused
	                    // without touching the model.
	                    return false;
	                }
	            } else {
	                // is above the toplevel graph
	                if(RuleChecks.checkNodeRuleForMaximumInstanceCount(rc, this, vn)) {
	                    return false;
	                }
	            }
	            // Unlike a count violation, an illegal subgraph placement removes the node from
	            // the model as well as refusing it.
	            if(! (RuleChecks.checkNodeRuleForLegalSubgraph(rc, this, vn, overSubgraph))) {
	                vn_com.setSelected(false);
	                // cant place node in this subgraph, drop it
	                try {
	                    getGraph().removeNode(vn.getNode());
	                } catch (IllegalNodeException ex) {
	                }
	                rehashCompositesInternal();
	                
	                return false;                
	            }
	        }
        }
        
        // If the model no longer holds a node with this ID, the method reports success without
        // storing the visual node.
        Node rn = getGraph().getNodeByID(vn.getNode().getID());
        if(rn == null) {
            // node is not in the model
            return true;
        }
        
        // initialize internal structures
        ((DefaultVisualNode) vn).setID(vn.getNode().getID());
	        
        // Registration follows the same sequence as addVisualNodeInternal, except that the node is
        // always appended at the end.
        registerNodeMediators(vn);
		     
        // store visualnode in internal map and the vpart
        putVisualGraphObject(visualnodes,visualnodeproxies,vn,null,false);
        // No reference object is given, so in free order the node goes to the end of the vgo maps.
        putVgoMapping(vn,null,false);
        internalAddVisualPorts(vn);
        rehashComposites();
          
        ((DefaultVisualNode) vn).setVisualGraphInternal(this);
        
        if(vn instanceof DefaultVisualSubgraph) {
            ((DefaultVisualSubgraph) vn).visualgraph.internalSetDrawingOrder(drawingOrder);
        }                        
            
		// The added event fires only after the node, its ports and its graph link are all in
		// place.
		if (dofire) {
			fireVisualNodeAdded(vn);
		}
		return true;
    }
    
	// stores the object and its base composite, before/behind oref if given
    private final void putVisualGraphObject(StableHashMap hm, StableHashMap chm, VisualGraphObject vgo, VisualGraphObject oref, boolean before) {
        // The reference is honoured only when it is stored in hm; otherwise the object is
        // appended. For example, with order 1,2,3, a reference with ID 2 and before set places the
        // new ID between 1 and 2. The composite map gets the same placement, so both stay
        // parallel.
        Long lid=new Long(vgo.getID());
        if(oref!=null && hm.containsValue(oref)) {
            Long lrefid=new Long(oref.getID()); 
            if(before) {
            	hm.putBefore(lrefid,lid,vgo);
            	chm.putBefore(lrefid,lid,vgo.getBaseComposite());
            } else {
            	hm.putBehind(lrefid,lid,vgo);
            	chm.putBehind(lrefid,lid,vgo.getBaseComposite());
            }
        } else {
            hm.put(lid,vgo);
            chm.put(lid,vgo.getBaseComposite());                
        }
    }
   
    // stores the object in the vgo maps if drawing order 2 is active
    private final void putVgoMapping(VisualGraphObject ago, VisualGraphObject oref, boolean before) {
        // Only the free order has vgo maps to maintain; in the fixed orders this does nothing.
        if(drawingOrder==VisualGraphView.DRAW_FREE) {
            Long lid=new Long(ago.getID());
            // Falls back to appending when no reference is given or the reference is missing from
            // vgoMap.
            if(oref==null || (!vgoMap.containsValue(oref)) ) {
                vgoMap.put(lid, ago);
                vgoproxyMap.put(lid, ago.getBaseComposite());
            } else {
                Long lrefid=new Long(oref.getID());
                if(before) {
                    vgoMap.putBefore(lrefid, lid, ago);
                    vgoproxyMap.putBefore(lrefid, lid, ago.getBaseComposite());
                } else {
                    vgoMap.putBehind(lrefid, lid, ago);
                    vgoproxyMap.putBehind(lrefid, lid, ago.getBaseComposite());
                }
            }
        }
    }

    // removes the object from the given maps and the vgo maps
    final void internalDestroyVGOMapping(StableHashMap hm, StableHashMap chm, VisualGraphObject vgo) {
        // Removes the ID from the category maps and, when present, from the vgo maps, keeping all
        // of them aligned.
        Long lid=new Long(vgo.getID());
        hm.remove(lid);
        chm.remove(lid);
		if(vgoMap!=null)
		    vgoMap.remove(lid);
		if(vgoproxyMap!=null)
		    vgoproxyMap.remove(lid);
    }
    
    // helperfct for addVisualNode
    private final void registerNodeMediators(VisualNode vn) {
        // Each node gets all four of this graph's current mediators, so its own events reach the
        // same parties.
        DefaultVisualNode dvn=(DefaultVisualNode) vn;
        dvn.registerVisualEventMediator(mediator);
        dvn.registerVisualEventMediatorInternal(mediatorInternal);
        dvn.registerVetoableVisualEventMediator(vmediator);
        dvn.registerVetoableVisualEventMediatorInternal(vmediatorInternal);
    }

    // helperfct for removeVisualNode
    private final void unregisterNodeMediators(VisualNode vn) {
        DefaultVisualNode dvn=(DefaultVisualNode) vn;
        // Passing null detaches the node from all four mediators after removal.
        dvn.registerVisualEventMediator(null);
        dvn.registerVisualEventMediatorInternal(null);
        dvn.registerVetoableVisualEventMediator(null);
        dvn.registerVetoableVisualEventMediatorInternal(null);
    }

    // helperfct for addVisualEdge
    private final void registerEdgeMediators(VisualEdge ve) {
        // Same wiring as for nodes, for connected and isolated edges.
        DefaultVisualEdge dve=(DefaultVisualEdge) ve;
        dve.registerVisualEventMediator(mediator);
        dve.registerVisualEventMediatorInternal(mediatorInternal);
        dve.registerVetoableVisualEventMediator(vmediator);
        dve.registerVetoableVisualEventMediatorInternal(vmediatorInternal);
    }

    // helperfct for removeVisualEdge
    private final void unregisterEdgeMediators(VisualEdge ve) {
        DefaultVisualEdge dve=(DefaultVisualEdge) ve;
        dve.registerVisualEventMediator(null);
        dve.registerVisualEventMediatorInternal(null);
        dve.registerVetoableVisualEventMediator(null);
        dve.registerVetoableVisualEventMediatorInternal(null);
    }
    
    /**
     * @param vn
     */
    private final void applyRuleRegistryToNode(VisualNode vn) {
        // With a registry, a null or unknown rule name falls back to the default node rule, and a
        // known name is set again as is. A subgraph's inner graph gets the same registry with its
        // old rule names kept, through the overridable two-argument setRuleRegistry.
        if(ruleRegistry!=null) {
            vn.setRuleRegistry(ruleRegistry);
            if(vn.getRule()==null) {
                vn.setRule(ruleRegistry.getDefaultNodeRule());
            } else if(ruleRegistry.get(vn.getRule())==null) {
                // unknown rule name
                vn.setRule(ruleRegistry.getDefaultNodeRule());
            } else {
                vn.setRule(vn.getRule());
            }
            if(vn instanceof VisualSubgraph) {
                RuleRegistry rreg=ruleRegistry;
            	DefaultVisualGraph dvg=((DefaultVisualSubgraph) vn).visualgraph;
            	dvg.setRuleRegistry(rreg,true);
            }
        }
    }
    
    /**
     * Rejects null, an ID already stored in visualnodes, and a node whose model node has ID -1.
     */
    final void internalIsValidVisualNode(VisualNode vn) {
        if(vn==null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        if(visualnodes.containsKey(new Long(vn.getID()))) {
            throw new InvalidArgumentException("VisualNode with id "+Long.toString(vn.getID())+" is already in visualgraph");
        }
        if(vn.getNode().getID()==-1) {
            throw new InvalidArgumentException("Associated model Node not found for VisualNode, add it to the Graph before adding the VisualNode");            
        }
    }
    
    final void internalAddVisualPorts(VisualNode vn) {
        internalAddVisualPorts(vn.getVisualPorts());
    }
 
    /**
     * Syncs the ID of DefaultVisualPort and DefaultVisualPortWrapper instances with their model
     * port before registering; other port types keep their own ID. A later port with the same ID
     * replaces the earlier entry.
     */
    final void internalAddVisualPorts(Collection vps) {
        for(Iterator it=vps.iterator(); it.hasNext(); ) {
            VisualPort vp=(VisualPort) it.next();
            if(vp instanceof DefaultVisualPort)
                ((DefaultVisualPort) vp).setID(vp.getPort().getID());
            else if(vp instanceof DefaultVisualPortWrapper)
			    ((DefaultVisualPortWrapper) vp).setID(vp.getPort().getID());           
            visualports.put(new Long(vp.getID()),vp);                
        }
    }

    /**
     * Ports are removed by ID from an array copy; an ID that is not registered is simply ignored.
     */
    final void internalRemoveVisualPorts(Collection vps) {
	    // copy to an array before removing
        VisualPort vports[]=new VisualPort[vps.size()];
        vps.toArray(vports);
        for(int i=0, n=vports.length; i<n; i++) {
    	    visualports.remove(new Long(vports[i].getID()));
        }            
    }

    // remove, delete children, unlink
    public void removeVisualNode(VisualNode currentvn) throws IllegalNodeException {
 		// The public removal notifies and checks rules but runs no cascades.
 		removeVisualNodeInternal(currentvn,true,true,false,false,false);
	}

    final void removeVisualNodeDefaultInternal(VisualNode currentvn) throws IllegalNodeException {
		// Same flags as the public remove, for package callers.
		removeVisualNodeInternal(currentvn,true,true,false,false,false);
    }

    final void removeVisualNodeInternal(VisualNode currentvn) throws IllegalNodeException {
		// Quiet removal with no events, no rule checks and no cascades. A top-level graph still
		// asks for vetoes, because the pre-remove sees no precomputed info.
		removeVisualNodeInternal(currentvn,false,false,false,false,false);
    }

	// unlinks the incident edges, sets ids to -1
    final void removeVisualNodeInternal( VisualNode currentvn,boolean notify,boolean checkrules,boolean cascade11, boolean cascadeDeleteEdges, boolean forcecascade) throws IllegalNodeException { 
        // Two phases: the first validates, precomputes a VisualNodeRemoveInfo and fires the veto;
        // the second does the removal using that info. A veto or rule failure in the first phase
        // throws before anything changes.
        removeVisualNodeInternal(
            currentvn, 
            preRemoveVisualNodeInternal(currentvn, null, checkrules, cascade11, cascadeDeleteEdges, forcecascade, notify),
            notify, checkrules, cascade11, cascadeDeleteEdges, forcecascade);
	}

	// checks the removal and returns the precomputed actions
    final VisualNodeRemoveInfo preRemoveVisualNodeInternal(VisualNode currentvn, VisualNodeRemoveInfo precomputed, boolean checkrules,boolean cascade11, boolean cascadeDeleteEdges, boolean forcecascade, boolean notify) throws IllegalNodeException {        
        if(currentvn==null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        
        // The node must be stored under its ID as this very instance.
        nodeInGraphCheck(currentvn);
        
        verify();

        // check rule: rollback if not allowed to be removed
        RuleConfiguration rc = internalGetRuleConfiguration();

        if(checkrules) {
            // The deletable rule must allow removal. A true result from the minimum-count check
            // means removal would go below the minimum.
            if(!RuleChecks.checkRuleForDeletable(rc, this, currentvn)) {
                throw new IllegalNodeException("VisualNode can't be removed from VisualGraph");
            }
            if(RuleChecks.checkNodeRuleForMinimumInstanceCount(rc, this, currentvn)) {
        	    throw new IllegalNodeException("VisualNode can't be removed from VisualGraph");
            }
        }

        // The info is computed only when none was passed in, rules or cascades are requested, and
        // the graph is not in bulk mode; otherwise it stays null and the removal takes the plain
        // unlink path.
        if (precomputed==null && (checkrules || cascade11 || cascadeDeleteEdges) && !this.bulkmodify) {
            precomputed=new VisualNodeRemoveInfo((isInVisualSubgraph!=null) ? isInVisualSubgraph : this, currentvn, checkrules, cascade11, cascadeDeleteEdges, forcecascade, false);
        }

        // The veto runs only at top level, and is skipped there when an accepted 1-1 cascade is
        // planned without notify. On a veto, the record the undo listener just stacked for this
        // removal is dropped before throwing.
        if ( isInVisualSubgraph==null && (precomputed==null || notify || !precomputed.isCascade11DeleteOperation || precomputed.rejectCascade)) {
            try {
                fireVisualNodePreRemove(currentvn);
            } catch(VisualGraphEventVetoException ex) {
                DefaultVisualGraphView toplevelvgv=(DefaultVisualGraphView) getToplevelVisualGraphView();
                if(toplevelvgv!=null && toplevelvgv.undolistenerVisualGraph!=null)
                    toplevelvgv.undolistenerVisualGraph.stackVisualNodeRemove.removeLast(); // remove unnecessary stackrecord
                throw new IllegalNodeException("veto occured for removal of VisualNode ["+Debug.hashcode(currentvn)+"]");
            }
        }

        return precomputed;
	}

	// unlinks the incident edges, sets ids to -1
	// USE PRECOMPUTED ACTIONS
    final void removeVisualNodeInternal( VisualNode currentvn, VisualNodeRemoveInfo dec, boolean notify,boolean checkrules,boolean cascade11, boolean cascadeDeleteEdges, boolean forcecascade) { 
        // The second phase does not throw checked exceptions; failures inside cascades are
        // swallowed or surface as runtime exceptions.
        if(currentvn==null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        
        // save id
        long nodeid=currentvn.getID();
        // loop cascades are always handled
        int allowLoopCascade=1;
        
        // reset rules
        if(ruleRegistry!=null && currentvn.getRule()!=null) {
            // Registry and rule are cleared only when this graph has a registry and the node
            // carries a rule.
            currentvn.setRuleRegistry(null);
            currentvn.setRule(null);
        }
        
        // change the layoutcontexts of this element to indicate that it is deleted
        currentvn.setEdgeLayoutContext("None");
        // Both layout contexts are set to None, which marks the node as deleted for layout.
        currentvn.setNodeLayoutContext("None");

        // helper later
		VisualEdge ce_in=(dec!=null && dec.isCascade11DeleteOperation &&!dec.rejectCascade) ? dec.veCascadeInfo.ve_in : null;
		// ce_in and ce_out are set only for an accepted 1-1 cascade, in which the node's in-edge
		// and out-edge are replaced by one cascade edge.
		VisualEdge ce_out=(dec!=null && dec.isCascade11DeleteOperation &&!dec.rejectCascade) ? dec.veCascadeInfo.ve_out : null;

        // disable the deletable rule check while removing, restore it afterwards
        RuleConfiguration rc_in_grandparent = internalGetRuleConfiguration();
		// Remembers whether deletable checks were on, and switches them off so the edge removals
		// triggered below are not refused. The outer finally turns them back on only if they had
		// been on.
		boolean deletable_set = (rc_in_grandparent!=null) ? rc_in_grandparent.getRuleCheckForDeletableFlag() : false;
        if(rc_in_grandparent!=null) {
        	rc_in_grandparent.enableRuleCheckForDeletable(false);
        }

		try {
			// the cascade-1-1 operation - or the normal case.
			if (dec!=null && dec.isCascade11DeleteOperation && !dec.rejectCascade) {
			    // Each edge's container comes from the precomputed info, and the Herei flags say
			    // whether that edge is currently isolated, which decides which remove call
			    // applies.
			    Object H_in=dec.vnConInfo.ve2vgoc.get(ce_in);
			    Object H_out=dec.vnConInfo.ve2vgoc.get(ce_out);
			    
			    boolean Herei_in=((Boolean) dec.hier_ve_in2ive_now.get(ce_in)).booleanValue();
			    boolean Herei_out=((Boolean) dec.hier_ve_out2ive_now.get(ce_out)).booleanValue();

 		    	// allowLoopCascade is 1, so both edges are removed even when the cascade edge
 		    	// would form a loop.
 		    	if(!dec.veCascadeInfo.willCreateLoop || allowLoopCascade!=0)
 		    	{
					if(Herei_in)
						VisualEdgeUtil.removeIsolatedVisualEdge_nothrow((VisualGraphObjectContainer) H_in, ce_in);
					else
						VisualEdgeUtil.removeVisualEdge_nothrow((VisualGraphObjectContainer) H_in, ce_in);
					if(Herei_out)
						VisualEdgeUtil.removeIsolatedVisualEdge_nothrow((VisualGraphObjectContainer) H_out, ce_out);
					else
						VisualEdgeUtil.removeVisualEdge_nothrow((VisualGraphObjectContainer) H_out, ce_out);
 		    	}
			} else if (dec!=null && dec.isCascadeDeleteEdgesOperation) {
				// The adjacent-edge operation needs the top-level view: this instance if it is
				// one, otherwise the root container when that is a view. Otherwise it stays null.
				DefaultVisualGraphView DVGV=(this instanceof DefaultVisualGraphView) ? (DefaultVisualGraphView)this : null;
				DefaultVisualSubgraph DVSG=(isInVisualSubgraph);

				VisualGraphObjectContainer rootContainer;
				if(DVGV==null && (rootContainer=getRootContainer()) instanceof DefaultVisualGraphView) DVGV=(DefaultVisualGraphView)rootContainer;

				// delete all adjacent Edges
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(DVGV,DVSG,this,currentvn,dec,dec.vnConInfo.veSource,true,forcecascade);
				// Four lists of connected edges, from the source side and the target side, are
				// deleted; the boolean marks the source-side lists.
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(DVGV,DVSG,this,currentvn,dec,dec.vnConInfo.veSourceH,true,forcecascade);
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(DVGV,DVSG,this,currentvn,dec,dec.vnConInfo.veTarget,false,forcecascade);
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentVisualEdges(DVGV,DVSG,this,currentvn,dec,dec.vnConInfo.veTargetH,false,forcecascade);
				
				// Six lists of isolated edges, including loops, are deleted as well.
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(this,dec,dec.vnConInfo.iveSource,forcecascade);
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(this,dec,dec.vnConInfo.iveSourceH,forcecascade);
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(this,dec,dec.vnConInfo.iveTarget,forcecascade);
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(this,dec,dec.vnConInfo.iveTargetH,forcecascade);
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(this,dec,dec.vnConInfo.iveLoop,forcecascade);
				VisualNodeDeleteAdjacentEdgesOperation.deleteAdjacentIsolatedVisualEdges(this,dec,dec.vnConInfo.iveLoopH,forcecascade);				
			} else {
	            // unconnect the edges registered at the ports of the node
	            VisualGraphObjectContainer parent=(this instanceof DefaultVisualGraphView) ? this : isInVisualSubgraph;
	            Iterator vpit = currentvn.getVisualPorts().iterator();
	            while(vpit.hasNext()) {
	                VisualPort vp=(VisualPort) vpit.next();

	                // The registration list is copied, because unconnecting an edge changes it
	                // during the walk.
	                for(Iterator eit=new ArrayList(vp.getRegisteredVisualEdges()).iterator(); eit.hasNext(); ) {
	                    VisualEdge ce=(VisualEdge) eit.next();
	                    VisualEdgeUtil.unconnectVisualEdge(parent,currentvn,ce);
	                }
	            }
            }
			
            // remove the ports and unregister the remaining edges
            Iterator itr=currentvn.getVisualPorts().iterator();
            // After any of the three paths, each port is unregistered from visualports and given
            // ID -1. Any edge still registered there is unregistered, and the matching end of the
            // edge is cleared while its node reference is kept.
            while(itr.hasNext()) {
                VisualPort vp=(VisualPort) itr.next();
                // delete
                visualports.remove(new Long(vp.getID()));
                if(vp instanceof DefaultVisualPort)
                    ((DefaultVisualPort) vp).setID(-1);
                else if(vp instanceof DefaultVisualPortWrapper)
                    ((DefaultVisualPortWrapper) vp).setID(-1);
            	
                for(Iterator vpeit=new ArrayList(vp.getRegisteredVisualEdges()).iterator(); vpeit.hasNext(); ) {
	                VisualEdge curvpe=(VisualEdge) vpeit.next();
	                // Edges already unregistered earlier in this walk are skipped.
	                if(!vp.isRegistered(curvpe)) continue;
	                if(vp instanceof DefaultVisualPort)
        	            ((DefaultVisualPort) vp).unregister(curvpe);				    
	                else
        	            ((DefaultVisualPortWrapper) vp).unregister(curvpe);				    
        	        
					if (vp == curvpe.getVisualSourcePort()) {
        	            ((DefaultVisualEdge) curvpe)
        	                    .setVisualSourceAndPort(curvpe.getVisualSource(), null);
					}
	                if (vp == curvpe.getVisualTargetPort()) {
        	            ((DefaultVisualEdge) curvpe)
        	                    .setVisualTargetAndPort(curvpe.getVisualTarget(), null);
					}
	            }
            }            
			
			// delete it
            internalDestroyVGOMapping(visualnodes,visualnodeproxies,currentvn);
            // The rehash runs after the node leaves the maps, so its composite drops out of the
            // list.
            rehashComposites();
            
    		((DefaultVisualNode) currentvn).setVisualGraphInternal(null);

            // The finally block ensures the mediators are detached and the cascade edge is
            // recreated even if a removed-event listener throws.
            try {
                if(notify)
                    fireVisualNodeRemoved(currentvn,nodeid);
        	} finally {
    		    // unregister mediators
       		    unregisterNodeMediators(currentvn);
    
    		    // re-create the cascade edge
    		    if(dec!=null && dec.isCascade11DeleteOperation && !dec.rejectCascade) {
    		        // A non-loop cascade edge is added to its container's model, then to its
    		        // visual graph with both ports assigned. The saved info and coordinates are
    		        // applied, and it is registered in the interaction's edge positions when those
    		        // exist. Model failures are ignored.
    		        if (!dec.veCascadeInfo.willCreateLoop) {
    		            VisualGraphObjectContainer cscdvgoc=dec.veCascadeInfo.cascadeEdgeVGOC; 
    		            VisualEdge cascadeEdge=dec.veCascadeInfo.cascadeEdge;
    	    			try {
    			            cscdvgoc.getGraphObjectContainer().addEdge(cascadeEdge.getEdge());

    				        // Only DefaultVisualSubgraph and DefaultVisualGraphView containers get
    				        // the visual edge; other container types receive only the model edge.
    				        if (cscdvgoc instanceof DefaultVisualSubgraph) {
    						    ((DefaultVisualSubgraph) cscdvgoc).addVisualEdgeInternal(cascadeEdge,true,true,true,false);
    				        } else if (cscdvgoc instanceof DefaultVisualGraphView) {
    						    ((DefaultVisualGraphView) cscdvgoc).addVisualEdgeInternal(cascadeEdge,true,true,true,false);
    				        }
    	                    VisualEdgeCascadeOperation.applyInfo2CascadeVisualEdge(getToplevelVisualGraphView(),dec.veCascadeInfo, cascadeEdge);
    					        
    					    // readd its predecessors coordinates if any were stored
    					    VisualEdgeCascadeOperation.applyCoordinates2CascadeVisualEdge(this.savedVisualEdgeCoordinates, dec.veCascadeInfo, cascadeEdge);
    					        
    					    // The position is recorded only when the root view's interaction has
    					    // already built its map.
    					    HashMap edgepositions;
    					    if(getRootContainer() != null && 
    					            getRootContainer() instanceof DefaultVisualGraphView && 
    					            (edgepositions = ((DefaultVisualGraphView) getRootContainer()).interaction.edgepositions) != null) {
    					        // register cascade edge if the interaction has already been initialized
    					        edgepositions.put(cascadeEdge, cascadeEdge.getCoordinates());
    					    }
    					        
    					    // This graph and, when different, the cascade edge's container are
    					    // both rehashed, because the edge may live outside this graph.
    					    rehashComposites();
                            if(cscdvgoc != this) {
                                if(cscdvgoc instanceof DefaultVisualGraphView) 
                                    ((DefaultVisualGraphView) cscdvgoc).rehashComposites();                                    
                                else if(cscdvgoc instanceof DefaultVisualSubgraph) 
                                    ((DefaultVisualSubgraph)cscdvgoc).rehashComposites();
                            }
    			            // The position is updated before adjustGeometry, so the geometry fits
    			            // the final ends.
    			            cascadeEdge.updatePosition();
    					    cascadeEdge.getComposite().adjustGeometry();
    			        } catch(IllegalEdgeException ex) {
    				    } catch(IllegalNodeException ex) {
                        }
    		        } else if (allowLoopCascade!=0) {
    		            // A loop cascade edge is re-added as an isolated edge, and its ports come
    		            // from the info instead of being assigned.
    		            VisualGraphObjectContainer cscdvgoc=dec.veCascadeInfo.cascadeEdgeVGOC;
    		            VisualPort cascadeEdgeSourceVP=dec.veCascadeInfo.cascadeEdgeSourceVP;
    		            VisualPort cascadeEdgeTargetVP=dec.veCascadeInfo.cascadeEdgeTargetVP;
    		            VisualEdge cascadeEdge=dec.veCascadeInfo.cascadeEdge;
    		            // a loop is re-added as isolated visual edge
    		            if (cscdvgoc instanceof DefaultVisualSubgraph) {
    		                ((DefaultVisualSubgraph) cscdvgoc).visualgraph.addIsolatedVisualEdgeDefaultInternal(cascadeEdge);
    		            } else if (cscdvgoc instanceof DefaultVisualGraphView) {
    		                ((DefaultVisualGraphView) cscdvgoc).addIsolatedVisualEdgeDefaultInternal(cascadeEdge);
    		            }
    		            // The isolated loop gets the saved info, ports and coordinates in this
    		            // order before its position is updated.
    		            VisualEdgeCascadeOperation.applyInfo2CascadeVisualEdge(getToplevelVisualGraphView(),dec.veCascadeInfo, cascadeEdge);
    		            VisualEdgeCascadeOperation.applyPorts2CascadeVisualEdge(cascadeEdge, cascadeEdgeSourceVP, cascadeEdgeTargetVP);
    		            VisualEdgeCascadeOperation.applyCoordinates2CascadeVisualEdge(this.savedVisualEdgeCoordinates, dec.veCascadeInfo, cascadeEdge);
    		            HashMap edgepositions;
    		            if(getRootContainer() != null && 
    		                    getRootContainer() instanceof DefaultVisualGraphView && 
    		                    (edgepositions = ((DefaultVisualGraphView) getRootContainer()).interaction.edgepositions) != null) {
    		                edgepositions.put(cascadeEdge, cascadeEdge.getCoordinates());
    		            }
    		            rehashComposites();
    		            if(cscdvgoc != this) {
    		                if(cscdvgoc instanceof DefaultVisualGraphView) 
    		                    ((DefaultVisualGraphView) cscdvgoc).rehashComposites();                                    
    		                else if(cscdvgoc instanceof DefaultVisualSubgraph) 
    		                    ((DefaultVisualSubgraph)cscdvgoc).rehashComposites();
    		            }
    		            cascadeEdge.updatePosition();
    		            cascadeEdge.getComposite().adjustGeometry();
		   			}
                }
                ((DefaultVisualNode) currentvn).setID(-1);
            } 
        } finally {
        	// The deletable check is restored only when it had been on, so an already disabled
        	// flag stays disabled.
        	if(rc_in_grandparent!=null && deletable_set) {
        		rc_in_grandparent.enableRuleCheckForDeletable(true);
        	}            
        }
	}
    
    public void addVisualEdge(VisualEdge ve) {
 		// The public add fires events, assigns ports at both ends and rebuilds the composite list.
 		addVisualEdgeInternal(ve,true,true,true,true);
	}
    
    final void addVisualEdgeInternal(VisualEdge ve) {
 		// Quiet variant: no event, but ports are still assigned and the composite list is still
 		// rebuilt.
 		addVisualEdgeInternal(ve,false,true,true,false);
	}
    
    final void addVisualEdgeDefaultInternal(VisualEdge ve) {
 		addVisualEdgeInternal(ve,true,true,true,true);
	}

    final void addVisualEdgeInternal(VisualEdge ve, boolean doevent, boolean assignsource, boolean assigntarget, boolean listeners) {
 		addVisualEdgeInternal(ve,null,false,doevent,assignsource,assigntarget,listeners);        
	}
    
    /**
     * Checks, in order: non-null, no parent container, model edge present (ID not -1), and both
     * visual ends set with model nodes present. Both ends must exist before adding; isolated edges
     * have their own path.
     */
    final void addVisualEdgeInternal(VisualEdge ve, VisualEdge insertObject, boolean insertBefore, boolean doevent, boolean assignsource, boolean assigntarget, boolean listeners) {        

        if(ve==null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        
        // do some consistency tests
        if(ve.getParentContainer()!=null) {
            throw new InvalidArgumentException("VisualEdge is already added to a VisualGraphObjectContainer.");
        }
        if(ve.getEdge().getID()==-1) {
	            throw new InvalidArgumentException("Associated model Edge not found for VisualEdge, add it to the Graph before adding the VisualEdge");            
        }
        if(ve.getVisualSource()==null) {
            throw new InvalidArgumentException("VisualEdge has null source.");
        }
        if(ve.getVisualSource().getNode().getID()==-1) {
                throw new InvalidArgumentException("VisualEdge has source with unknown model Node." +
                " Please add the Node to the model GraphObjectContainer before adding the VisualEdge.");            
        }
        if(ve.getVisualTarget()==null) {
            throw new InvalidArgumentException("VisualEdge has null target.");
        }
        if(ve.getVisualTarget().getNode().getID()==-1) {
                throw new InvalidArgumentException("VisualEdge has target with unknown model Node." +
                " Please add the Node to the model GraphObjectContainer before adding the VisualEdge.");            
        }

		// mechanism call (to fire veto events)
    	try {
    		// The veto runs before the registry is assigned, so a vetoed edge is left unchanged.
    		fireVisualEdgePreAdd(ve);
    	} catch(VisualGraphEventVetoException ex) {
    		throw new InvalidArgumentException("veto occured for addition of VisualEdge ["+Debug.hashcode(ve)+"]");
    	}
        
        // assign registry and rule
        if(ruleRegistry!=null) {
            // Rule resolution matches nodes: a null or unknown name falls back to the default edge
            // rule.
            ve.setRuleRegistry(ruleRegistry);
            if(ve.getRule()==null) {
                ve.setRule(ruleRegistry.getDefaultEdgeRule());
            } else if(ruleRegistry.get(ve.getRule())==null) {
                // unknown rule name
                ve.setRule(ruleRegistry.getDefaultEdgeRule());
            } else {
                ve.setRule(ve.getRule());
            }
        }

        // set id, add to hashmap
	    ((DefaultVisualEdge) ve).setID(ve.getEdge().getID());

	    // Mediators are attached before storage, so events fired during port assignment reach
	    // them.
	    registerEdgeMediators(ve);
        
        // store
        putVisualGraphObject(visualedges,visualedgeproxies,ve,insertObject,insertBefore);
        // In free order the edge is placed relative to insertObject, or appended when that is
        // missing.
        putVgoMapping(ve,insertObject,insertBefore);
            	
        ((DefaultVisualEdge)ve).setVisualGraphInternal(this);
        
        // connect at ports
        if(assignsource) {
            ((DefaultVisualEdge) ve).assignSourcePorts();
        }
        // Ports are assigned only after the edge is stored and linked to this graph, so
        // assignSourcePorts and assignTargetPorts see it in place.
        if(assigntarget) {
            ((DefaultVisualEdge) ve).assignTargetPorts();             
        }
        // rehash composites
        if(listeners) {
            // The listeners flag controls only the composite rehash; the constructor passes false
            // to avoid a rebuild per edge.
            rehashComposites();
        }
		
        // The position is always refreshed, whatever the flags, so the line follows its ports.
        ve.updatePosition();
        
		// mechanism call (to fire events)
		if(doevent) {
			fireVisualEdgeAdded(ve);
		}
	}

    public void removeVisualEdge(VisualEdge ve) throws IllegalEdgeException {
 		// The public removal fires events and unlinks both ends.
 		removeVisualEdgeInternal(ve,true,true,true);
    }
    
    final void removeVisualEdgeInternal(VisualEdge ve) throws IllegalEdgeException {
 		// Quiet variant: both ends are unlinked, but no removed event fires.
 		removeVisualEdgeInternal(ve,false,true,true);
    }
    
    final void removeVisualEdgeDefaultInternal(VisualEdge ve) throws IllegalEdgeException {
 		removeVisualEdgeInternal(ve,true,true,true);
    }

    final void removeVisualEdgeWithoutUnregister(VisualEdge ve, boolean doevent, boolean unlinksource, boolean unlinktarget) throws IllegalEdgeException {
 		// Passes the caller's flags straight through; false for an end leaves that port
 		// registration and that end of the edge untouched.
 		removeVisualEdgeInternal(ve,doevent,unlinksource,unlinktarget);
    }
    
    /**
     * Note: answers the toplevel, even if this is actually a DefaultVisualSubgraph.
     * 
     * @return
     */
    final VisualGraphView getToplevelVisualGraphView() {
        // A nested graph walks up subgraph parents to the outermost subgraph and returns the graph
        // holding it, but only if that graph is a view; otherwise it returns null.
        if(this instanceof VisualGraphView) return (VisualGraphView) this;
        DefaultVisualSubgraph ivgvs=isInVisualSubgraph;
        if(ivgvs==null) return null;
        while(ivgvs.getParent()!=null) ivgvs=(DefaultVisualSubgraph) ivgvs.getParent();
        if(! (ivgvs.getVisualGraphInternal() instanceof VisualGraphView)) return null;
        return (VisualGraphView) ivgvs.getVisualGraphInternal();
    }
 
	// removes the edge at both port targets, also informs them
    final void removeVisualEdgeInternal(VisualEdge ve, boolean doevent, boolean unlinksource, boolean unlinktarget)
    	throws IllegalEdgeException {      
		
		if(ve==null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}

		// first of all try if this visualedges exists - or throw
	    if(!visualedges.containsKey(new Long(ve.getID()))) {
            // The full dump of this graph goes to standard error before the exception is thrown.
            System.err.println(this.toString());
			throw new IllegalEdgeException("visualedge ["+Debug.hashcode(ve)+"] id="+ve.getID()+" not in graph");
	    }
   	    
        RuleConfiguration rc = internalGetRuleConfiguration();

		// The deletable rule is always checked here; callers that must bypass it switch the flag
		// off on the configuration.
		if(!RuleChecks.checkRuleForDeletable(rc, this, ve)) {
		    throw new IllegalEdgeException("VisualEdge can't be removed from VisualGraph");
		}
		
		// Null when there is no top-level view; the undo journaling below is then skipped.
		DefaultVisualGraphView DVGV=(DefaultVisualGraphView)getToplevelVisualGraphView();

    	try {
    		fireVisualEdgePreRemove(ve);
    		// veto passed, journal the removal if the internal pre-remove events are disabled
    		if(DVGV!=null && DVGV.undolistenerVisualGraph!=null && ((visualGraphEventMaskInternal&0x1000)==0)) {
    	        DVGV.journalPreVisualEdgeRemove(isInVisualSubgraph!=null 
    		                ? new VisualGraphEvent(14,isInVisualSubgraph,ve,ve.getID())
    		                : new VisualGraphEvent(14,this,ve,ve.getID()));
    		}
    	} catch(VisualGraphEventVetoException ex) {
    		if(DVGV!=null && DVGV.undolistenerVisualGraph!=null) {
    			// On a veto, the record just stacked for this removal is dropped before throwing.
    			DVGV.undolistenerVisualGraph.stackVisualEdgeRemove.removeLast(); // remove unnecessary stackrecord
    		}   	        
    		throw new IllegalEdgeException("veto occured for removal of VisualEdge ["+Debug.hashcode(ve)+"]");
    	}
		
		long id=ve.getID();
        
	    if(DVGV!=null && DVGV.undolistenerVisualGraph!=null) {
    	    // The undo listener is told of the removal before the ends are unlinked, while the
    	    // edge still has its ports.
    	    DVGV.undolistenerVisualGraph.visualEdgeRemoved_Manual(
    	            isInVisualSubgraph!=null 
    	                ? new VisualGraphEvent(4,isInVisualSubgraph,ve,id) 
    	                : new VisualGraphEvent(4,this,ve,id));
    	}
		
        // The node is captured before clearing, because setVisualSourceAndPort(null,null) drops
        // both. Ports that are not DefaultVisualPort are cast to DefaultVisualPortWrapper.
        if(unlinksource && ve.getVisualSourcePort()!=null) {
		    VisualPort vp=ve.getVisualSourcePort();
		    VisualNode vn=ve.getVisualSource();
            if(vp instanceof DefaultVisualPort)
                ((DefaultVisualPort) vp).unregister(ve);
            else
                ((DefaultVisualPortWrapper) vp).unregister(ve);
            ((DefaultVisualEdge) ve).setVisualSourceAndPort(null,null);
		    fireEdgeDetachedSource(12,ve,ve.getID(), isInVisualSubgraph==null ? this : isInVisualSubgraph,vp,vn,vn.getID(),vn.getParentContainer());
        }
        // The target end is handled the same way and fires a target detach with sub ID 12.
        if(unlinktarget && ve.getVisualTargetPort()!=null) {
		    VisualPort vp=ve.getVisualTargetPort();
		    VisualNode vn=ve.getVisualTarget();
            if(vp instanceof DefaultVisualPort)
                ((DefaultVisualPort) vp).unregister(ve);
            else
                ((DefaultVisualPortWrapper) vp).unregister(ve);
            ((DefaultVisualEdge) ve).setVisualTargetAndPort(null,null);
      	    fireEdgeDetachedTarget(12,ve,ve.getID(), isInVisualSubgraph==null ? this : isInVisualSubgraph,vp,vn,vn.getID(),vn.getParentContainer());
        }

        // Removes the edge from the edge maps and any vgo maps, then rebuilds the composite list.
        internalDestroyVGOMapping(visualedges,visualedgeproxies,ve);
		rehashComposites();
       
        // The rule, the graph link and the ID (-1) are cleared, so the edge passes the
        // parent-container check if it is added again.
        ve.setRuleRegistry(null);
        ve.setRule(null);
		((DefaultVisualEdge) ve).setVisualGraphInternal(null);
        ((DefaultVisualEdge) ve).setID(-1);

        // The removed event uses the saved ID, and mediators are detached even if a listener
        // throws.
        try {
	        if(doevent)
	            fireVisualEdgeRemoved(ve,id);
		} finally {
		    unregisterEdgeMediators(ve);
		}
    }

    public void addIsolatedVisualEdge(VisualEdge ve) {
           // The public isolated add always fires its added event.
           addIsolatedVisualEdgeDefaultInternal(ve);
    }

    final void addIsolatedVisualEdgeDefaultInternal(VisualEdge ve) {
           addIsolatedVisualEdgeDefaultInternal(ve,null,false);
    }
    
    /**
     * Isolated edges need no model edge and no ends. A missing ID (-1) is replaced with a fresh
     * one, and only then is the duplicate check made.
     */
    final void addIsolatedVisualEdgeDefaultInternal(VisualEdge ve, VisualEdge insertObject, boolean insertBefore) {
        if(ve==null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        if(ve.getParentContainer()!=null) {
            throw new InvalidArgumentException("VisualEdge is already added to a VisualGraphObjectContainer.");
        }
            
        // mechanism call (to fire veto events)
    	try {
    		// The veto runs before any rule or ID assignment.
    		fireIsolatedVisualEdgePreAdd(ve);
    	} catch(VisualGraphEventVetoException ex) {
    		throw new InvalidArgumentException("veto occured for addition of isolated VisualEdge ["+Debug.hashcode(ve)+"]");
    	}

        // assign registry and rule
        if(ruleRegistry!=null) {
            // Rule resolution matches connected edges: a null or unknown name falls back to the
            // default edge rule.
            ve.setRuleRegistry(ruleRegistry);
            if(ve.getRule()==null) {
                ve.setRule(ruleRegistry.getDefaultEdgeRule());
            } else if(ruleRegistry.get(ve.getRule())==null) {
                // unknown rule name
                ve.setRule(ruleRegistry.getDefaultEdgeRule());
            } else {
                ve.setRule(ve.getRule());
            }
        }

		// assign id if needed
		if(ve.getID()==-1) {
		    ((DefaultVisualEdge) ve).setID(GraphObjectID.getNextID());
		}
		// check if edge already present
		if(isolatedvisualedges.containsKey(new Long(ve.getID()))) {
	        throw new InvalidArgumentException("VisualEdge added already.");
	    }
			
        // assign ref to this visualgraph
		((DefaultVisualEdge) ve).setVisualGraphInternal(this);
       
        // Mediators are attached after the graph link is set and before storage.
        registerEdgeMediators(ve);
        
        // finally add it
		putVisualGraphObject(isolatedvisualedges,isolatedvisualedgeproxies,ve,insertObject,insertBefore);
        putVgoMapping(ve,insertObject,insertBefore);
                        
        // now rehash
        rehashComposites();
        
        // Always fired; it is queued instead of dispatched when queue bit 0x20 is not set but 0x10
        // is.
        fireIsolatedVisualEdgeAdded(ve);
	}
    
    final void removeIsolatedVisualEdgeDefaultInternal(VisualEdge ve) throws IllegalEdgeException {
           // Package default: the ends of the edge are detached as well.
           removeIsolatedVisualEdgeInternal(ve,true);
    }

    public void removeIsolatedVisualEdge(VisualEdge ve) throws IllegalEdgeException {
		removeIsolatedVisualEdgeInternal(ve,true);
    }
    
    public void removeIsolatedVisualEdge(VisualEdge ve, boolean dealwithload) throws IllegalEdgeException {
 		// With dealwithload false, the edge leaves the graph but both ends stay attached to their
 		// ports.
 		removeIsolatedVisualEdgeInternal(ve,dealwithload);
    }    
    
    // this also detaches its ends if any were connected
    public void removeIsolatedVisualEdgeInternal(VisualEdge ve, boolean dealwithload) throws IllegalEdgeException {
    	
        if(ve==null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        
   		// first of all try if this visualedges exists - or throw
	    if(!isolatedvisualedges.containsKey(new Long(ve.getID()))) {
       		// Membership is checked by ID in the isolated map only; a connected edge with that ID
       		// does not count.
       		throw new IllegalEdgeException("visualedge not in graph");
   		}
			
   		RuleConfiguration rc = internalGetRuleConfiguration();
   		if(!RuleChecks.checkRuleForDeletable(rc, this, ve)) {
   		    throw new IllegalEdgeException("VisualEdge can't be removed from VisualGraph");
   		}
   		
    	try {
    		fireIsolatedVisualEdgePreRemove(ve);
    	} catch(VisualGraphEventVetoException ex) {
	        // On a veto, the last isolated-edge record is dropped from the undo stack before
	        // throwing.
	        DefaultVisualGraphView dvgv=(DefaultVisualGraphView) getToplevelVisualGraphView();
	        if(dvgv!=null && dvgv.undolistenerVisualGraph!=null) {
	            dvgv.undolistenerVisualGraph.stackIsolatedVisualEdgeRemove.removeLast(); // remove unnecessary stackrecord
	        }
    		throw new IllegalEdgeException("veto occured for removal of isolated VisualEdge ["+Debug.hashcode(ve)+"]");
    	}
	    
        // Each end is detached only when its node and port exist and the port still registers the
        // edge; a detach event with sub ID 12 then fires.
        if(dealwithload) {
        	// detach the ends
            DefaultVisualEdge dve=(DefaultVisualEdge) ve;
        	
            VisualNode vnsource=ve.getVisualSource();
            VisualPort vpsource=ve.getVisualSourcePort();
            VisualNode vntarget=ve.getVisualTarget();
            VisualPort vptarget=ve.getVisualTargetPort();
            
            if(vnsource!=null && vpsource!=null && vpsource.isRegistered(ve)) {
                if(vpsource instanceof DefaultVisualPort)                    
    			    ((DefaultVisualPort) vpsource).unregister(ve);
    			else
                    ((DefaultVisualPortWrapper) vpsource).unregister(ve);
                dve.setVisualSourceAndPort(null,null);        
		    	fireEdgeDetachedSource(12,ve,ve.getID(), isInVisualSubgraph==null ? this : isInVisualSubgraph,vpsource,vnsource,vnsource.getID(),vnsource.getParentContainer());        
	        }
            if(vntarget!=null && vptarget!=null && vptarget.isRegistered(ve)) {        
                if(vptarget instanceof DefaultVisualPort)
         			((DefaultVisualPort) vptarget).unregister(ve);
    			else
                    ((DefaultVisualPortWrapper) vptarget).unregister(ve);
	    		dve.setVisualTargetAndPort(null,null);
                fireEdgeDetachedTarget(12,ve,ve.getID(), isInVisualSubgraph==null ? this : isInVisualSubgraph,vptarget,vntarget,vntarget.getID(),vntarget.getParentContainer());        
            }
        }
        
        // Removes the edge from the isolated maps and any vgo maps, then rebuilds the composite
        // list.
        internalDestroyVGOMapping(isolatedvisualedges,isolatedvisualedgeproxies,ve);
        rehashComposites();
	    
		((DefaultVisualEdge) ve).setVisualGraphInternal(null);

		// Unlike removeVisualEdgeInternal, the edge keeps its ID and rule, so adding it again
		// reuses that ID.
		try {
	        fireIsolatedVisualEdgeRemoved(ve);
		} finally {
		    unregisterEdgeMediators(ve);
		}
    }	
    
    public int getVisualEdgecount() {
 		return visualedges.size();
    }
    
    public int getIsolatedVisualEdgecount() {
 		return isolatedvisualedges.size();
    }

    public VisualNode getVisualNodeByID(long id) {
        return (VisualNode) visualnodes.get(new Long(id));
    }
    
    /**
     * Scans in map order and returns the first node whose model label equals the argument, or null
     * when none matches.
     */
    public VisualNode getVisualNodeByName(String label) {
        for(Iterator it=visualnodes.keySet().iterator(); it.hasNext(); ) {
            VisualNode vn=(VisualNode) visualnodes.get(it.next());
            Node mn=vn.getNode();
            if(mn.getLabel().equals(label)) return vn;
        }
        return null;        
    }

    public VisualEdge getVisualEdgeByID(long id) {
        return (VisualEdge) visualedges.get(new Long(id));
    }
    
    public VisualEdge getIsolatedVisualEdgeByID(long id) {
        return (VisualEdge) isolatedvisualedges.get(new Long(id));
    }
    
    public VisualPort getVisualPortByID(long id) {
        return (VisualPort) visualports.get(new Long(id));
    }
    
    public int getVisualNodeCount() {
        return visualnodes.size();
    }

    public int getVisualEdgeCount() {
        return visualedges.size();
    }
    
    public int getIsolatedVisualEdgeCount() {
        return isolatedvisualedges.size();
    }

    public VisualGraph deepCopy(Graph clonegraph) {
    	DefaultVisualGraph newvg;
    	// A full clone that includes every element.
    	newvg=new DefaultVisualGraph(clonegraph,this);
   		return newvg;
    }

    public VisualGraph deepCopyWithoutNodesAndEdges(Graph clonegraph) {
    	// Copies the settings, order and rule registry, but no nodes, edges or ports.
    	DefaultVisualGraph newvg=new DefaultVisualGraph(clonegraph,this,false);
   		return newvg;
    }

    public void verify() {
    	// Verification runs only when doVerify is set, so calls from removal and cloning cost
    	// nothing otherwise.
    	if(doVerify) {
    	    DefaultVisualGraphVerifier.verify(this);
        }
    }
    
    void updateEdgesInternal() {
    	// Refreshes connected edges first, then isolated ones.
    	for(Iterator it=getVisualEdges(); it.hasNext(); ) {
    	    VisualEdge ve=(VisualEdge) it.next();
    	    ve.updatePosition();
        }
    	for(Iterator it=getIsolatedVisualEdges(); it.hasNext(); ) {
    	    VisualEdge ve=(VisualEdge) it.next();
    	    ve.updatePosition();
        }        
    }
		
    /**
     * The ID must map to this very instance; another object that carries a stored ID is rejected.
     */
    final void nodeInGraphCheck(VisualNode vn) throws IllegalNodeException {
		boolean idcheck=true,objeqcheck=true;
		Long idvn=new Long(vn.getID());
		VisualNode readvn=(VisualNode) visualnodes.get(idvn);
		try {
			idcheck=visualnodes.containsKey(new Long(vn.getID()));
			objeqcheck=(readvn==vn);
		} finally {
			if (idcheck==false || objeqcheck==false) {
				throw new IllegalNodeException("visualnode is not in graph");
			}
		}
	}
	
    void nodeRangeCheck(int nodeidx) throws IllegalNodeException { 
		// Valid indexes run from 0 to the node count minus 1; with 3 nodes, index 3 fails.
		if (!(nodeidx >= 0 && nodeidx < visualnodes.size())) {
		    throw new IllegalNodeException("visualnode index out of bounds");
		}
	}
	
    void edgeRangeCheck(int edgeidx) throws IllegalEdgeException {
		// The same bounds rule applied to the edge count.
		if (!(edgeidx >= 0 && edgeidx < visualedges.size())) {
		    throw new IllegalEdgeException("visualedge index out of bounds");
		}
	}
	
    public void specificPortReassignmentVisualEdgeSource(VisualEdge ve, VisualPortAssignmentPredicate preds) {
        // The source must exist; afterwards only the source side is refreshed, with
        // updatePosition(true,false).
        VisualNode vn=ve.getVisualSource(); if (vn == null) {
            throw new InvalidArgumentException("can't reassign the VisualEdge to another port. reason: the given VisualEdge is not connected to a source VisualNode");
        }
        specificPortReassignmentSingleConnection(ve,ve.getVisualSource(),true,preds);
        ve.updatePosition(true,false);
    }

    public void specificPortReassignmentVisualEdgeTarget(VisualEdge ve, VisualPortAssignmentPredicate predt) {
        // The target variant refreshes with updatePosition(false,true).
        VisualNode vn=ve.getVisualTarget(); if (vn == null) {
            throw new InvalidArgumentException("can't reassign the VisualEdge to another port. reason: the given VisualEdge is not connected to a target VisualNode");
        }
        specificPortReassignmentSingleConnection(ve,ve.getVisualTarget(),false,predt);
        ve.updatePosition(false,true);
    }

    /**
     * Each end has its own predicate; the source end is moved before the target end is even
     * checked.
     */
    public void specificPortReassignmentVisualEdge(VisualEdge ve, VisualPortAssignmentPredicate preds, VisualPortAssignmentPredicate predt) {
        VisualNode vn=ve.getVisualSource(); if (vn == null) {
            throw new InvalidArgumentException("can't reassign the VisualEdge to another port. reason: the given VisualEdge is not connected to a source VisualNode");
        }
        specificPortReassignmentSingleConnection(ve,ve.getVisualSource(),true,preds);
        vn=ve.getVisualTarget(); if (vn == null) {
            throw new InvalidArgumentException("can't reassign the VisualEdge to another port. reason: the given VisualEdge is not connected to a target VisualNode");
        }
        specificPortReassignmentSingleConnection(ve,ve.getVisualTarget(),false,predt);
        ve.updatePosition();
    }
    
    /**
     * Same as the two-predicate form, with one predicate used for both ends.
     */
    public void specificPortReassignmentVisualEdge(VisualEdge ve, VisualPortAssignmentPredicate pred) {
        VisualNode vn=ve.getVisualSource(); if (vn == null) {
            throw new InvalidArgumentException("can't reassign the VisualEdge to another port. reason: the given VisualEdge is not connected to a source VisualNode");
        }
        specificPortReassignmentSingleConnection(ve,ve.getVisualSource(),true,pred);
        vn=ve.getVisualTarget(); if (vn == null) {
            throw new InvalidArgumentException("can't reassign the VisualEdge to another port. reason: the given VisualEdge is not connected to a target VisualNode");
        }
        specificPortReassignmentSingleConnection(ve,ve.getVisualTarget(),false,pred);
        ve.updatePosition();
    }

	/**
	 * Finds the port of vn that currently holds this end, asks the predicate for a destination and
	 * moves the registration there. The node's assigningSource and assigningTarget flags are set
	 * for the duration and cleared afterwards.
	 */
	void specificPortReassignmentSingleConnection(VisualEdge ve, VisualNode vn, boolean source, VisualPortAssignmentPredicate pred) {
 		VisualNode vs=ve.getVisualSource(), vt=ve.getVisualTarget();
 		
 		VisualPort prevps=ve.getVisualSourcePort(), prevpt=ve.getVisualTargetPort();
		((DefaultVisualNode)vn).assigningSource=source;
		((DefaultVisualNode)vn).assigningTarget=!source;
 		
        for(Iterator it=vn.getVisualPorts().iterator(); it.hasNext(); ) {
            VisualPort curvp=(VisualPort) it.next();
            if(curvp.isRegistered(ve)) if((source && ve.getVisualSourcePort()==curvp) || (!source && ve.getVisualTargetPort()==curvp)) {
                // A null destination keeps the edge where it is; a destination must be one of vn's
                // own ports.
                VisualPort destvp=pred.apply(this,ve,vn,curvp,source);
	            // the destination port must belong to the node
                if(destvp!=null && (vn.getVisualPortByID(destvp.getID())==null))
    	            throw new InvalidArgumentException("can't reassign the VisualEdge to another port. reason: the destination port doesn't belong to the" + (source ?  " source" : " target") + " VisualNode");                    

                // The move happens only when the destination differs from the current port and is
                // not a port already used by either end of this edge.
                if((destvp!=null) && curvp!=destvp && (!source || ve.getVisualTargetPort()==null || ve.getVisualTargetPort()!=destvp) && (ve.getVisualSourcePort()==null || ve.getVisualSourcePort()!=destvp) ) 
				if(destvp!=null && curvp!=destvp) {
	                // The current port's class decides the unregister and register casts, so the
	                // destination must be of the same class.
	                if(curvp instanceof DefaultVisualPort) {
                        ((DefaultVisualPort) curvp).unregister(ve);
        	        	if(source) {
        		        	((DefaultVisualEdge) ve).setVisualSourceAndPort(null,null);
        	        		if (vs!=null && prevps!=null) fireEdgeDetachedSource(12,ve,ve.getID(), ve.getParentContainer(),prevps,vs,vs.getID(),vs.getParentContainer());
        	        	} else {
                            ((DefaultVisualEdge) ve).setVisualTargetAndPort(null,null);
        	        		if (vt!=null && prevpt!=null) fireEdgeDetachedTarget(12,ve,ve.getID(), ve.getParentContainer(),prevpt,vt,vt.getID(),vt.getParentContainer());
        	        	}
	                    ((DefaultVisualPort) destvp).register(ve);
	                    if(source) {
						   	((DefaultVisualEdge) ve).setVisualSourceAndPort(vs,destvp);
				            // The attach event is fired with sub ID 3 and no previous port or
				            // node; the detach before it carried the previous ones.
				            if (vs!=null && destvp!=null) fireEdgeAttachedSource(3,ve,ve.getID(), ve.getParentContainer(),null,null,-1,null);
		                } else {
						   	((DefaultVisualEdge) ve).setVisualTargetAndPort(vt,destvp);
				            if (vt!=null && destvp!=null) fireEdgeAttachedTarget(3,ve,ve.getID(), ve.getParentContainer(),null,null,-1,null);
				        }	                    
	                } else {
                        ((DefaultVisualPortWrapper) curvp).unregister(ve);
	        	        if(source) {
        		        	((DefaultVisualEdge) ve).setVisualSourceAndPort(null,null);
        	        		if (vs!=null && prevps!=null) fireEdgeDetachedSource(12,ve,ve.getID(), ve.getParentContainer(),prevps,vs,vs.getID(),vs.getParentContainer());
        	        	} else {
                            ((DefaultVisualEdge) ve).setVisualTargetAndPort(null,null);
        	        		if (vt!=null && prevpt!=null) fireEdgeDetachedTarget(12,ve,ve.getID(), ve.getParentContainer(),prevpt,vt,vt.getID(),vt.getParentContainer());
        	        	}
      	                ((DefaultVisualPortWrapper) destvp).register(ve);
	                    if(source) {
						   	((DefaultVisualEdge) ve).setVisualSourceAndPort(vs,destvp);
				            if (vs!=null && destvp!=null) fireEdgeAttachedSource(3,ve,ve.getID(), ve.getParentContainer(),null,null,-1,null);
		                } else {
						   	((DefaultVisualEdge) ve).setVisualTargetAndPort(vt,destvp);
				            if (vt!=null && destvp!=null) fireEdgeAttachedTarget(3,ve,ve.getID(), ve.getParentContainer(),null,null,-1,null);
				        }	                    
					}
				}
				// Only the first port holding this end is handled.
				break;
            }
        }
        ((DefaultVisualNode)vn).assigningTarget=false;
        ((DefaultVisualNode)vn).assigningSource=false;
	}
	
	/**
	 * Runs the predicate on both ends of each connected edge; isolated edges are not included.
	 */
	public void portsReassignment(VisualPortAssignmentPredicate pred) {
        for(Iterator it=getVisualEdges(); it.hasNext(); ) {
            VisualEdge ve=(VisualEdge) it.next();
            VisualNode vs=ve.getVisualSource(), vt=ve.getVisualTarget();
	        if (vs!=null) {
				specificPortReassignmentSingleConnection(ve,vs,true,pred); 
	        }
	        if (vt!=null) {
				specificPortReassignmentSingleConnection(ve,vt,false,pred); 
			}
		}
	}
	
    /**
     * Only DefaultVisualSubgraph nodes are visited, with depth growing by one per level. For
     * example, if A holds B, order 0 visits A at depth 0 and then B at depth 1, while order 1
     * visits B first. Any other order visits nothing and does not descend.
     */
    static final void visitSubgraphs(VisualGraph vg, VisualGraphVisitor vgv, int depth) {
        for(Iterator it = vg.getVisualNodes(); it.hasNext(); ) {
            VisualNode vn=(VisualNode) it.next();
            if(vn instanceof DefaultVisualSubgraph) {
                DefaultVisualSubgraph vsubg=(DefaultVisualSubgraph) vn;
                DefaultVisualGraph vsg=vsubg.visualgraph;
                switch(vgv.getOrder()) {
                    case 0:
                        // visit before children
                        vgv.visit(vsubg,vsg,vg,depth);
                        visitSubgraphs(vsg,vgv,depth+1);
                        break;
                    case 1:
                        // visit after children
                        visitSubgraphs(vsg,vgv,depth+1);
                        vgv.visit(vsubg,vsg,vg,depth);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
	public void visitSubgraphs(VisualGraphVisitor vgv) {
	    visitSubgraphs(this,vgv,0);
	}

	/**
	 * Sets the rule registry to all contained elements and nested subgraphs.
	 * 
	 * @param vsub
	 */
	public void setRuleRegistry(RuleRegistry vsub) {
    	// through the two-argument form, which a view overrides to tell its listeners
    	setRuleRegistry(vsub,false);
	}
	
	/**
	 * The two-argument form always propagates into nested subgraphs.
	 */
	public void setRuleRegistry(RuleRegistry vsub, boolean useoldrulenames) {
    	setRuleRegistryInternal(vsub,useoldrulenames,true);
	}
	    
	/**
	 * Nodes are updated only if the registry has a default node rule. Visual and isolated edges
	 * are updated only if it has a default edge rule. A null registry clears every element's
	 * registry and rule.
	 */
	void setRuleRegistryInternal(RuleRegistry vsub, boolean useoldrulenames, boolean prog) {
	    // For example, with a default node rule X and useoldrulenames set, a node whose rule is
	    // unknown gets X and a node with a known rule keeps it. Without useoldrulenames every node
	    // gets X. A null registry ignores useoldrulenames.
	    ruleRegistry=vsub;
	    useoldrulenames=useoldrulenames && vsub!=null;
        String defnoderulename=(vsub!=null)?vsub.getDefaultNodeRule():null;
        if(vsub==null || defnoderulename!=null) for(Iterator it=getVisualNodes(); it.hasNext(); ) {
            VisualNode vn=(VisualNode) it.next();
            vn.setRuleRegistry(vsub);
            if(useoldrulenames && vn.getRule()!=null) {
                if(vn.getRule()!=null && vsub.get(vn.getRule())==null) {
                    vn.setRule(defnoderulename);
                } else {
                    vn.setRule(vn.getRule());                    
                }
            } else {
                vn.setRule(defnoderulename);
            }
        }
        String defedgerulename=(vsub!=null)?vsub.getDefaultEdgeRule():null;
        if(vsub==null || defedgerulename!=null) for(Iterator it=getVisualEdges(); it.hasNext(); ) {
            VisualEdge ve=(VisualEdge) it.next();
            ve.setRuleRegistry(vsub);
            if(useoldrulenames && ve.getRule()!=null) {
                if(ve.getRule()!=null && vsub.get(ve.getRule())==null) {
                    ve.setRule(defedgerulename);
                } else {
                    ve.setRule(ve.getRule());                    
                }
            } else {
                ve.setRule(defedgerulename);
            }            
        }
        if(vsub==null || defedgerulename!=null) for(Iterator it=getIsolatedVisualEdges(); it.hasNext(); ) {
            VisualEdge ve=(VisualEdge) it.next();
            ve.setRuleRegistry(vsub);
            if(useoldrulenames && ve.getRule()!=null) {
                if(ve.getRule()!=null && vsub.get(ve.getRule())==null) {
                    ve.setRule(defedgerulename);
                } else {
                    ve.setRule(ve.getRule());                    
                }
            } else {
                ve.setRule(defedgerulename);
            } 
        }
	    // Nested graphs are visited top-down and set with useoldrulenames true and prog false,
	    // since visitSubgraphs already reaches every depth.
	    if(prog) {
	        VisualGraphVisitor vgv=new VisualGraphVisitor() {
                public int getOrder() {
                    return 0;
                }

                public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph toplevel, int depth) {
                    ((DefaultVisualGraph) vg).setRuleRegistryInternal(vsub,true,false);
                }
            };
            visitSubgraphs(vgv);
	    }
	}
	
    public void startBulkModify() {
        // There is no nesting count: one stopBulkModify ends bulk mode however many starts came
        // before.
        bulkmodify=true;
    }
    
    public void stopBulkModify() {
        bulkmodify=false;
        // Leaving bulk mode rebuilds the list that adds and removes skipped in the meantime.
        rehashComposites();
    }
       
    public RuleRegistry getRuleRegistry() {
        return ruleRegistry;
    }
    
    public int getVisualGraphEventmask() {
    	return visualGraphEventMask;
    }

    int getVisualGraphEventmaskInternal() {
    	return visualGraphEventMaskInternal;
    }

    
    /**
     * Collects dump lines at level 0 and joins them with newlines.
     */
    public String toString() {
    	ArrayList sb=new ArrayList();
    	fillInDump(sb,0);
    	StringBuffer newsb=new StringBuffer();
    	for(Iterator it=sb.iterator(); it.hasNext(); )
    		newsb.append(it.next().toString()).append("\n");
    	return newsb.toString();
    }
    
    /**
     * Four spaces per level; for example, level 2 gives eight spaces.
     */
    static final String makeIndent(int level) {
    	char indent[]=new char[level*4];
    	for(int i=0, n=indent.length; i<n; i++) {
    		indent[i]=' ';
    	}
    	return new String(indent);
    }
    
    void fillInDump(List sb, int level) {
    	String indent=makeIndent(level);
        sb.add(indent+"VisualGraph ["+Debug.hashcode(this)+"]"
                    +" graph"+" [ "+Debug.hashcode(getGraph())+"]"
                    +" isInVisualSubgraph"+" [ "+Debug.hashcode(isInVisualSubgraph)+"]"
                    +" eventmask"+" [ "+Debug.bits(visualGraphEventMask)+"]"
                    +" verify: "+doVerify);

    	// The node section is always written when its flag is set, even with zero nodes.
    	if((dump_state&DUMP_VISUALGRAPH_VISUALNODES)!=0) {
	        sb.add(indent+"visualnodes #"+visualnodes.size()+" {");
	        for(Iterator it=getVisualNodes(); it.hasNext(); ) {
	            VisualNode vn=(VisualNode) it.next();
	    		((DefaultVisualNode) vn).fillInDump(sb,level+1);
	    	}
	        sb.add(indent+"}");
    	}
    	
    	if((dump_state&DUMP_VISUALGRAPH_VISUALPORTS)!=0) {
    	    ArrayList sortedPorts=null;
	        // Ports are sorted by owning node ID, with ports that have no node placed first. Plain
	        // ports are written first, then wrappers.
	        Collections.sort(sortedPorts=new ArrayList(visualports.values()),new Comparator() {
                public int compare(Object o1, Object o2) {
                    VisualPort vp1=(VisualPort) o1;
                    VisualPort vp2=(VisualPort) o2;
                    if(vp1.getVisualNode()==null) return -1;
                    if(vp2.getVisualNode()==null) return 1;
                    return (int) (((VisualPort) o1).getVisualNode().getID()-((VisualPort) o2).getVisualNode().getID());
                }
	        });
	        sb.add(indent+"visualports #"+sortedPorts.size()+" {");
	        for(Iterator it=sortedPorts.iterator(); it.hasNext(); ) {
	            VisualPort vp=(VisualPort) it.next();
	            if (vp instanceof DefaultVisualPort) ((DefaultVisualPort) vp).fillInDump(sb,level+1);
    	    }
	        for(Iterator it=sortedPorts.iterator(); it.hasNext(); ) {
	            VisualPort vp=(VisualPort) it.next();
	            if (vp instanceof DefaultVisualPortWrapper) ((DefaultVisualPortWrapper) vp).fillInDump(sb,level+1);
    	    }
	        sb.add(indent+"}");
    	} 

    	// The edge and isolated-edge sections are written only when non-empty.
    	if((dump_state&DUMP_VISUALGRAPH_VISUALEDGES)!=0) {
	        if (visualedges.size()>0) {
		        sb.add(indent+"visualedges #"+visualedges.size()+" {");
		        for(Iterator it=getVisualEdges(); it.hasNext(); ) {
		            VisualEdge ve=(VisualEdge) it.next();
		    		((DefaultVisualEdge) ve).fillInDump(sb,level+1);
		    	}
		        sb.add(indent+"}");
            }
	        if (isolatedvisualedges.size()>0) {
		        sb.add(indent+"isolatedvisualedges #"+isolatedvisualedges.size()+" {");
		        for(Iterator it=getIsolatedVisualEdges(); it.hasNext(); ) {
		            VisualEdge ve=(VisualEdge) it.next();
		    		((DefaultVisualEdge) ve).fillInDump(sb,level+1);
		    	}
		        sb.add(indent+"}");
            }
    	}
    	
    	if((dump_state&DUMP_VISUALGRAPH_COMPOSITES)!=0) {
        	sb.add(indent+"CompositeS {");
        	String indent2=makeIndent(level+1);
        	// Walks the current composite list, which must have been built, and expects each entry
        	// to be a BaseComposite. Each class name is shortened to the part after its last dot.
        	for(Iterator it=composites.iterator(); it.hasNext(); ) {
        	    BaseComposite basecom=(BaseComposite) it.next();
        	    sb.add(indent2+Debug.hashcode(basecom)
        	            +" "+(basecom.getClass().getName().length()>basecom.getClass().getName().lastIndexOf(".")+1?basecom.getClass().getName().substring(basecom.getClass().getName().lastIndexOf(".")+1):basecom.getClass().getName()) +" ["+Debug.hashcode(basecom)+"] "+basecom.getBoundingBox()+" "
        	            +" coordsystem: "+((basecom instanceof Composite) ? (Debug.hashcode(((Composite) basecom).getCoordinateSystem())+"  "+((Composite) basecom).getCoordinateSystem().toString()) : "no cs")
        	            +" coords: "+((basecom instanceof CompositeLine) ? Arrays.asList(((CompositeLine) basecom).getCoordinates()).toString() : "-")
        	            +" folding: "+((basecom instanceof CompositeGroup) ? ((CompositeGroup) basecom).isFoldable() : false));
			    if(basecom instanceof Composite) {
        	    	String indent3=makeIndent(level+1);
        	    	sb.add(indent3+"primitives {");
        	        Composite com=(Composite) basecom;
        	        for(PrimitiveIterator pit=com.getPrimitiveIterator(); pit.hasNext(); ) {
		            	Primitive primi=pit.next();
        	    		String indent4=makeIndent(level+2);
	        	    	String pds="  paint ["+Debug.hashcode(primi.getPaint())+"] "+"  stroke ["+Debug.hashcode(primi.getStroke())+"]"+"  font ["+Debug.hashcode(primi.getFont())+"]";                		    	    
            	    	sb.add(indent4+primi.toString()+pds);
    		        }
        	    	indent3=makeIndent(level+1);
        	    	sb.add(indent3+"}");
	        	}

	        	// Composite lines also dump their sign composite and its primitives one level
	        	// deeper.
	        	if (basecom instanceof CompositeLine) {
                	Composite com=((CompositeLine) basecom).getSign();
        	    	String indent3=makeIndent(level+1);
        	    	sb.add(indent3+Debug.hashcode(com)
        	            +" "+(com.getClass().getName().length()>com.getClass().getName().lastIndexOf(".")+1?com.getClass().getName().substring(com.getClass().getName().lastIndexOf(".")+1):com.getClass().getName())+" ["+Debug.hashcode(com)+"] "+com.getBoundingBox()+" "
        	            +" coordsystem: "+Debug.hashcode(com.getCoordinateSystem())+"  "+com.getCoordinateSystem().toString()+" folding: "+((com instanceof CompositeGroup) ? ((CompositeGroup) com).isFoldable() : false));
            		String indent4=makeIndent(level+2);
    	        	sb.add(indent4+"primitives {");
        	        for(PrimitiveIterator pit=com.getPrimitiveIterator(); pit.hasNext(); ) {
		            	Primitive primi=pit.next();
        	    		String indent5=makeIndent(level+3);
	        	    	String pds="  paint ["+Debug.hashcode(primi.getPaint())+"] "+"  stroke ["+Debug.hashcode(primi.getStroke())+"]"+"  font ["+Debug.hashcode(primi.getFont())+"]";                		    	    
            	    	sb.add(indent5+primi.toString()+pds);
    		        }
            	    indent4=makeIndent(level+2);
    	        	sb.add(indent4+"}");
            	    indent3=makeIndent(level+1);
    	        	sb.add(indent3+"}");
    	        }
        	}    	
        	indent=makeIndent(level);
        	sb.add(indent+"}");
    	}
	}	
    	    
	public void updateEdges() {
	    updateEdgesInternal();
	}
        
    /**
     * Removes the given visual port from the registered ports.
     *  
     * @param vp
     */
    final void removeRegisteredVisualPort(VisualPort vp) {
        visualports.remove(new Long(vp.getID()));
    }
    
    final Collection internalGetVisualPorts() {
        return visualports.values();
    }
    
    /**
     * 
     * get the local ruleconfig or resolve it through the containing subgraph
     * 
     * @return
     */
    final RuleConfiguration internalGetRuleConfiguration() {
        if(this instanceof VisualGraphView) {
            return ((VisualGraphView) this).getRuleConfiguration();
        } else if(isInVisualSubgraph!=null) {
            return RuleUtil.resolveRuleConfig(isInVisualSubgraph);
        } else {
            return null;
        }
    }
    
    /**
     * Snapshots the coordinates of connected edges only, keyed by edge; each call replaces the
     * previous snapshot.
     */
    final void saveVisualEdgeCoordinates() {
        savedVisualEdgeCoordinates = new HashMap();
        for(Iterator it = getVisualEdges(); it.hasNext(); ) {
            VisualEdge vedge = (VisualEdge) it.next();
            CompositeLine com = vedge.getComposite();
            savedVisualEdgeCoordinates.put(vedge, com.getCoordinates());
        }
    }

    final void killVisualEdgeCoordinates() {
        // Dropping the snapshot stops later cascade recreations from restoring old shapes.
        savedVisualEdgeCoordinates = null;
    }

    /**
     * 
     * @param base of type VisualSubgraphComposite, VisualEdgeComposite, VisualNodeComposite
     */
    void stepFront(BaseComposite base) {
        // Subgraph composites are tested first, so they take this path even if they would also
        // match the node test.
        if(base instanceof VisualSubgraphComposite) {
            VisualSubgraph vsub = ((VisualSubgraphComposite) base).getVisualSubgraph();
            // The same ID is moved in both the object map and its composite map, keeping them
            // parallel, before the list is rebuilt.
            visualnodes.moveForward(new Long(vsub.getID()));
            visualnodeproxies.moveForward(new Long(vsub.getID()));
            rehashComposites();
        } else if(base instanceof VisualNodeComposite) {
            VisualNode vs = ((VisualNodeComposite) base).getVisualNode();
            visualnodes.moveForward(new Long(vs.getID()));
            visualnodeproxies.moveForward(new Long(vs.getID()));
            rehashComposites();
        } else if(base instanceof VisualEdgeComposite) {
            VisualEdge visualEdge = ((VisualEdgeComposite) base).getVisualEdge();
            // Edge composites move in the edge maps; isolated edges are not handled here.
            visualedges.moveForward(new Long(visualEdge.getID()));
            visualedgeproxies.moveForward(new Long(visualEdge.getID()));
            rehashComposites();
        }
    }

}
