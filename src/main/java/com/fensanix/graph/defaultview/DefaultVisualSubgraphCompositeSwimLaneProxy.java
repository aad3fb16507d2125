package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeAttributes;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.geometry.persistence.GeometryPersistenceUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation for the interface VisualSubgraphComposite. It is a proxy
 * class for a composite of type com.fensanix.composite.CompositeSwimLane.
 * Calls of certain methods will be forwarded to the underlying composite. This
 * class can't be used directly in client code.
 */
class DefaultVisualSubgraphCompositeSwimLaneProxy
	extends DefaultAbstractCompositeSwimLaneProxy 
	implements VisualSubgraphComposite
{
	// ******************************************************************* //
	// ******************************************************************* //
	// ******************************************************************* //
	/*
	 * Instance variables
	 */
	
	/** 
	 * The visual subgraph this composite belongs to.
	 */
	private DefaultVisualSubgraph visualSubgraph;
	
	
	
	
	// ********************************************************************* //
	// ********************************************************************* //
	// ********************************************************************* //
    /*
     * Constructors
     */

	/**
	 * Creates a new <code>DefaultVisualSubgraphCompositeSwimLaneProxy</code>.
	 * 
	 * @param vsubgraph The <code>VisualSubgraph</code> to be associated with
	 *                  this composite.
     * @param composite the composite that is encapsulated in this proxy
	 */
	public DefaultVisualSubgraphCompositeSwimLaneProxy (
		DefaultVisualSubgraph vsubgraph,
		CompositeSwimLane     composite)
	{
		// The owner is kept here and handed back by both getVisualGraphObject and
		// getVisualSubgraph.
		super(composite);
		visualSubgraph = vsubgraph;
		
		// register the visual subgraph for attribute changes of this composite
		registerVisualGraphObjectAsAttributableOnSetListener(vsubgraph);
	}
	
	// ******************************************************************* //
    // ******************************************************************* //
    // ******************************************************************* //
	/*
	 * Accessors
	 */
 
	
	/**
	 * Returns the associated VisualNode.
	 * 
	 * @return the associated VisualNode.
	 */
	public VisualGraphObject getVisualGraphObject()
	{
	    // This returns the same object as getVisualSubgraph. Here the subgraph itself acts as the
	    // visual node that owns this composite.
	    return visualSubgraph;
	}
	
	
	/**
	 * Returns the associated VisualSubgraph.
	 * 
	 * @return the associated VisualSubgraph.
	 */
	public VisualSubgraph getVisualSubgraph()
	{
		return visualSubgraph;
	}


    /**
     * The swimlane is copied without its listeners. The new proxy then registers the copy's
     * subgraph as the listener. The copy must be a DefaultVisualSubgraph, or the cast throws
     * ClassCastException.
     */
    public VisualSubgraphComposite deepCopyProxy(VisualSubgraph copy)
    {
        // copy the composite without the listeners which are registered on the composite.
        CompositeSwimLane copiedcomposite = (CompositeSwimLane)swimlane.deepCopy(false);

        // create the new VisualNodeComposite
        return new DefaultVisualSubgraphCompositeSwimLaneProxy((DefaultVisualSubgraph)copy,copiedcomposite);
    }
	
	// ********************************************************************* //
    // ********************************************************************* //
    // ********************************************************************* //
	/*
	 * Overwritten methods of the Composite (extends VisualComposite) interface.
	 */
	
	
	 public void registerAdditionalInteractionHandler(CompositeInteractionHandler handler) {

	    // The Graph API reserves the additional interaction handler slot for itself, so this
	    // always throws.
	    throw new UnsupportedMethodException("registration of an additional " +
                    "interaction handler is not allowed. reason : the Graph API " +
                    "uses the additional interaction handler by itself");
     }
	
	
	
	/**
     * Currently this method will be unsupported.
     */
	public void addComposite(BaseComposite composite)
	{
	    // Children are owned by the VisualSubgraph and go through its node and edge methods. All
	    // direct child mutators here always throw.
	    throw new UnsupportedMethodException("adding of a composite is not allowed. " +
                "use addVisualNode() or addVisualEdge() from VisualSubgraph interface instead!");
	}
	
	
    
    /**
     * Currently this method will be unsupported.
     */
	public void removeComposite(BaseComposite composite)
	{
	 
	    throw new UnsupportedMethodException("removing of a composite is not allowed. " +
                "use removeVisualNode() or removeVisualEdge from VisualSubgraph interface instead!");
	}	
	
	
	/**
     * Currently this method will be unsupported.
     */
	public void addComposites(List composites)
	{
        throw new UnsupportedMethodException("adding of composites is not allowed. " +
                "use addVisualNode() or addVisualEdge() from VisualSubgraph interface instead!");
    }
    
    
    /**
     * Currently this method will be unsupported.
     */
	public void removeComposites(List composites)
	{
	    throw new UnsupportedMethodException("removing of composites is not allowed. " +
                "use removeVisualNode() or removeVisualEdge from VisualSubgraph interface instead!");	   
	}
	
    /**
     * Unsupports the setting of composites 
     */
    public void setComposites(List composites)
    {
        throw new UnsupportedMethodException("setting of composites is not allowed. " +
                "reason : the Graph API handles this by itself");
        
    }
    
    /**
     * Unsupports removing of all composite members 
     */
    public void removeAllComposites()
    {
        throw new UnsupportedMethodException("removing all composites is not allowed. " +
                "reason : the Graph API handles this by itself");
    }
	
	
	/**
	 * This method has the same functionality as the 
	 * original method belonging to the composite.
	 * However here the edges have to be adjusted
	 * after changing the bounds.
	 */
	public void setBoundingBox(
		int minX, 
		int minY, 
		int maxX, 
		int maxY)
	{
		// just forward to the original implementation
		super.setBoundingBox(minX,minY,maxX,maxY);
		
		// Edges are realigned only after the new bounds are set. First come the subgraph's own
		// edges, then the node and its enclosing composites.
		visualSubgraph.adjustEdges();
		internalAdjustEdgesHierarchical(visualSubgraph);
	}
	
	

	/**
	 * Lays out the composite and adjusts the edges afterwards.
	 */
	public void layout(int minx, int miny, int maxx, int maxy)
	{
	    super.layout(minx,miny,maxx,maxy);
	    
        // This uses the same order as setBoundingBox: the layout runs first, then the edges are
        // realigned against the new bounds.
        visualSubgraph.adjustEdges();
        internalAdjustEdgesHierarchical(visualSubgraph);        
	}
	


	
	/**
	 * NOT SUPPORTED!
	 */
	public Composite deepCopy()
	{
		// This always throws. Copies must be made through the visual node, which calls
		// deepCopyProxy.
		throw new UnsupportedMethodException("deepCopy not possible. " +
			"use deepCopy() from VisualNode interface instead!");
	}	
	
	


    /**
     * 
     * @see com.fensanix.composite.Composite#applyGeometry(com.fensanix.composite.geometry.GeometryDescriptor)
     */
    public void applyGeometry(GeometryDescriptor gdescriptor) throws GeometryNotSupportedException
    {
        // set the common CompositeGroup attributes
        compositegroup.setCoordinateSystem(CoordinateSystemUtilities.convertToMutableCoordinateSystem(gdescriptor.getCoordinateSystem()));
        
        // The node field of the visual subgraph holds its Subgraph model.
        Subgraph subgraph = (Subgraph)visualSubgraph.node;
        
        // remove all nodes and edges from the model and the visual object
        
        try 
        {
            // The model is emptied edges first, then nodes. The inner visual graph is emptied the
            // same way afterwards.
            Iterator it = subgraph.getEdges();
            while(it.hasNext())
            {
                Edge nextedge = (Edge)it.next();
                
                // remove from the subgraph
                subgraph.removeEdge(nextedge);
            }
            
            it = subgraph.getNodes();
            while(it.hasNext())
            {
                
                Node nextnode = (Node)it.next();
                
                // remove from the subgraph
                subgraph.removeNode(nextnode);
            }
            
            // Visual edges and nodes are removed with the internal methods of the inner visual
            // graph.
            it = visualSubgraph.visualgraph.getVisualEdges();
            while(it.hasNext())
            {
                VisualEdge visualedge = (VisualEdge)it.next();
                visualSubgraph.visualgraph.removeVisualEdgeInternal(visualedge);
            }
                        
            it = visualSubgraph.visualgraph.getVisualNodes();
            while(it.hasNext())
            {
                VisualNode visualnode = (VisualNode)it.next();
                visualSubgraph.visualgraph.removeVisualNodeInternal(visualnode);
            }
            
        } 
        catch (IllegalEdgeException  e) {
        } catch (IllegalNodeException e) {
        }        
        
        // check :
        visualSubgraph.visualgraph.verify();
        

        
      
        // This default stays in force unless a SizeAdjustment attribute is given. It is applied
        // only after all items are created.
        int sizeadjustment = 1;
        
        // apply the compositegroup attributes iff
        // there are some
        if(gdescriptor.getAttributes() != null)
        {
            // Attribute for CompositeGroup specific attributes

            // get the vertical border
            Attribute vborderattribute = gdescriptor.getAttributes().get("VerticalBorderToContent");
            // Each group attribute is optional. A missing key leaves the current setting of the
            // group unchanged.
            if(vborderattribute != null)
            {
                // Border values must be Integer objects, otherwise the cast throws
                // ClassCastException.
                int vborder = (Integer)vborderattribute.getValue();
                compositegroup.setVerticalContentBorder(vborder);
            }
            
            // get the horizontal border
            Attribute hborderattribute = gdescriptor.getAttributes().get("HorizontalBorderToContent");
            if(hborderattribute != null)
            {
                int hborder = (Integer)hborderattribute.getValue();
                compositegroup.setHorizontalContentBorder(hborder);
            }
            
            // get left contentborder
            Attribute leftcborderattribute = gdescriptor.getAttributes().get("ContentBorderLeft");
            if(leftcborderattribute  != null)
            {
                int leftcborder = (Integer)leftcborderattribute.getValue();
                compositegroup.setContentBorderLeft(leftcborder);                
            }

            // get right contentborder
            Attribute rightcborderattribute = gdescriptor.getAttributes().get("ContentBorderRight");
            if(rightcborderattribute  != null)
            {
                int rightcborder = (Integer)rightcborderattribute.getValue();
                compositegroup.setContentBorderRight(rightcborder);                
            }
            
            // get top contentborder
            Attribute topcborderattribute = gdescriptor.getAttributes().get("ContentBorderTop");
            if(topcborderattribute  != null)
            {
                int topcborder = (Integer)topcborderattribute.getValue();
                compositegroup.setContentBorderTop(topcborder);                
            }
            
            // get bottom contentborder
            Attribute bottomcborderattribute = gdescriptor.getAttributes().get("ContentBorderBottom");
            if(bottomcborderattribute  != null)
            {
                int bottomcborder = (Integer)bottomcborderattribute.getValue();
                compositegroup.setContentBorderBottom(bottomcborder);                
            }            

            // get Sizeadjustment
            Attribute sizeadjustment_attribute = gdescriptor.getAttributes().get("SizeAdjustment");
            if(sizeadjustment_attribute  != null)
            {
                // SizeAdjustment is given as text and turned into its constant by
                // CompositeAttributes.
                sizeadjustment = CompositeAttributes.sizeadjustmentToConstant((String)sizeadjustment_attribute.getValue());
            }
            
            Attribute foldable_attribute = gdescriptor.getAttributes().get("Foldable");
            if(foldable_attribute  != null)
            {
                compositegroup.setFoldable((Boolean)foldable_attribute.getValue());
            }
            
            Attribute foldedsize_attribute = gdescriptor.getAttributes().get("FoldedSize");
            if(foldedsize_attribute  != null)
            {
                try
                {
                    // The folded size is stored as a text list of integers. Text that cannot be
                    // parsed leaves the fold size unchanged.
                    int[] data = GeometryPersistenceUtilities.getIntegers((String)foldedsize_attribute.getValue());
                    compositegroup.setFoldStateSize(1, new Size(data));
                }
                catch(NumberFormatException e) {}
            }
            
            Attribute foldbuttonsize_attribute = gdescriptor.getAttributes().get("FoldStateButtonSize");
            if(foldbuttonsize_attribute  != null)
            {
                try
                {
                    // The button size has the same text format as FoldedSize and is skipped the
                    // same way when unparsable.
                    int[] data = GeometryPersistenceUtilities.getIntegers((String)foldbuttonsize_attribute.getValue());
                    compositegroup.setFoldStateButtonSize(new Size(data));
                }
                // no valid Format ignore this.
                catch(NumberFormatException e){}
            }
        }

        // This factory creates the model nodes, edges and subgraphs for the items below.
        GraphModelFactory modelfactory = GraphModelFactory.newInstance();	
        
        // go through the descriptor items
        // and create an object for each one of them
        List ports = new ArrayList();
        // Items are handled one at a time. A GeometryItemCreationException drops only the current
        // item, and the loop goes on with the next.
        Iterator it = gdescriptor.iteratorItems();
        while(it.hasNext())
        {
            try 
            {
                
                GeometryDescriptorItem item = (GeometryDescriptorItem)it.next();
                
                // -1. get the dictionary belonging to the item
                AttributeSet itemattrs_temp = item.getAttributes();
                
                // -2. Now compute the object which has to be created
                switch (item.getType())
                {
                    // Create elements as new composite in the graph
                    case  5 :
                    {
                        // The element attributes come from the nested item, not from the outer
                        // item.
                        AttributeSet elementattrs = item.getItem().getAttributes();
                        
                        Attribute element_name = elementattrs.get("ElementName");

                        // An element without a name cannot be looked up, so this item is dropped.
                        if(element_name == null)
                            throw new GeometryItemCreationException("can't create element. " +
                            		"reason : no element name is given");
                            
                        // The pooled descriptor found by name decides whether a node, an edge or a
                        // subgraph is created.
                        GeometryDescriptor elementdescriptor = GeometryPool.get((String)element_name.getValue());                        	

                        // the element descriptor decides which kind of ELEMENT will be created
                        GeometryItemCoordinates coordinates = item.getCoordinates();
                        // For edges, x[i] and y[i] form the i-th point of the line, so both arrays
                        // must have the same length.
                        int[] x = coordinates.getComponentsX();
                        int[] y = coordinates.getComponentsY();
                        
                        // reset the cache
                        VisualNode sourcenode = null;
                        VisualPort sourceport = null;
                        VisualNode targetnode = null;
                        VisualPort targetport = null;
                        
                        VisualNode node = null;
                        VisualEdge edge = null;
                        
                        List subports = null;
                        List subnodes = null;
                        List subedges = null; 
                        
                        // The descriptor type picks the kind of object created below.
                        switch(elementdescriptor.getType())
                        {
                        // the elementdescriptor belongs to a Node
                            case 0 :
                            {
                                // Node items must carry a Name attribute; its value must be a
                                // String.
                                String name = (String)itemattrs_temp.get("Name").getValue();
                                // The new model node starts with an empty port list.
                                Node newnode = modelfactory.newNode(name,new ArrayList());
                                
                                // use the visualnode constructor where the node model must be explicitly defined
                                // so we can use a certain node model to fill the visualnode with it
                                node = new DefaultVisualNode(newnode,elementdescriptor);
                                
                                // derive the composite from the descriptor!
                                Composite composite = node.getComposite();
                                
                                // set the bounds accordingly
                                composite.setBoundingBox(x[0],x[1],y[0],y[1]);
                                
                                // now add the composite to the graph model
                                try {
                                    
                                    // add node to the model!
                                    subgraph.addNode(newnode);
                                    
                                    // add the new created visual Node to the graph
                                    visualSubgraph.addVisualNode(node);
                                    
                                } catch (IllegalNodeException e) {
                                    // The model node is added before the visual node. A failure
                                    // here aborts the whole apply and leaves the items created so
                                    // far in place.
                                    throw new GeometryNotSupportedException("error while adding a created node");
                                }

                                // now check if a rule must be stored for this node
                                Attribute ruleattribute = itemattrs_temp.get("Rule");
                                
                                // check if there is a rule
                                if(ruleattribute != null)
                                {
                                    // store the rule here
                                    
                                    node.setRule(ruleattribute.getValue().toString());
                                }
                            }
                            break;
                            
                            // The edge ends are resolved from the Source and Target attributes.
                            // Only an edge with both node and port on each end is added to the
                            // model.
                            case 1 :
                            {
                                // we must do several steps.
                                // 1.) get the source of the edge
                                // 2.) get the target of the edge
                                
                                // -1. after getting source and target we must
                                // create the edge and bind it to the source and target
                                // if possible
                                
                                Attribute edge_source = itemattrs_temp.get("Source");
                                if(edge_source != null)
                                {

                                    // get the full source (nodename and maybe also portname)
                                    String fullsource = (String)edge_source.getValue();
                                    
                                    // The value is split on commas into a node name and an
                                    // optional port name. The lookup returns node and port, and
                                    // either one may be null.
                                    String[] data = GeometryUtilities.getStrings(fullsource,",");
                                    
                                    Object[] objects = DefaultVisualSubgraph.getNodeAndPortForConnection(data, visualSubgraph);
                                    
                                    sourcenode = (VisualNode)objects[0];
                                    sourceport = (VisualPort)objects[1];

                                    if(sourceport == null)
                                    {
                                        // no port found for the source
                                    }                        		
                                }
                                
                                Attribute edge_target = itemattrs_temp.get("Target");
                                if(edge_target != null)
                                {
                                    // get the full target (nodename and maybe also portname)
                                    String fulltarget = (String)edge_target.getValue();
                                    String[] data = GeometryUtilities.getStrings(fulltarget,",");
                                    
                                    Object[] objects = DefaultVisualSubgraph.getNodeAndPortForConnection(data, visualSubgraph);
                                    
                                    targetnode = (VisualNode)objects[0];
                                    targetport = (VisualPort)objects[1];                                
                                    
                                    if(targetport == null)
                                    {
                                        // no port found for the target
                                    }
                                }                            	    
                                
                                
                                // Each new edge gets a fresh CompositeLine from this factory.
                                CompositeFactory cfactory = CompositeFactory.newInstance();
                                
                                // edge
                                com.fensanix.graph.model.Edge edgemodel = null;
                                
                                // create Nodes, Edges and its composites
                                if(sourcenode != null && sourceport != null && targetnode != null && targetport != null)
                                {
                                    // get the modelobjects
                                    Node snode = (Node)sourcenode.getNode();
                                    // Both ends are resolved, so the edge is fully connected.
                                    Node tnode = (Node)targetnode.getNode();
                                    
                                    // Generate the edge model
                                    edgemodel = modelfactory.newEdge(snode, tnode);
                                    
                                    // create the edge
                                    edge = new DefaultVisualEdge(edgemodel,sourcenode,targetnode,cfactory.newCompositeLine());
                                 
                                    // create connection to source and target
                                    DefaultVisualEdge.connect(edge,sourcenode,sourceport,targetnode,targetport);
                                }
                                else if(sourcenode != null && sourceport != null)
                                {
                                    // get the modelobjects
                                    Node snode = (Node)sourcenode.getNode();
                                    // Only the source is resolved, so the model edge gets a null
                                    // target.
                                    Node tnode = null;
                                    
                                    // Generate the edge model
                                    edgemodel = modelfactory.newEdge(snode, tnode);
                                    
                                    edge = new DefaultVisualEdge(edgemodel,sourcenode,null,cfactory.newCompositeLine());
                                 
                                    // create connection to source and target
                                    DefaultVisualEdge.connect(edge,sourcenode,sourceport,targetnode,targetport);
                                }                                
                                else if(targetnode != null && targetport != null)
                                {
                                    // get the modelobjects
                                    Node snode = null;
                                    // Only the target is resolved, so the model edge gets a null
                                    // source.
                                    Node tnode = (Node)targetnode.getNode();
                                    
                                    // Generate the edge model
                                    edgemodel = modelfactory.newEdge(snode, tnode);
                                    
                                    edge = new DefaultVisualEdge(edgemodel,null,targetnode,cfactory.newCompositeLine());
                                 
                                    // create connection to source and target
                                    DefaultVisualEdge.connect(edge,sourcenode,sourceport,targetnode,targetport);
                                }                                
                                else 
                                {
                                    // get the modelobjects
                                    Node snode = null;
                                    // No end is resolved. The edge stays unconnected and connect
                                    // is not called.
                                    Node tnode = null;
                                    
                                    // Generate the edge model
                                    edgemodel = modelfactory.newEdge(snode, tnode);
                                    
                                    // an unconnected edge
                                    edge = new DefaultVisualEdge(edgemodel,null,null,cfactory.newCompositeLine());
                                }                                

                                // now that we have a visual edge and its model counterpart
                                // we have to set the composite coordinates.
                                // so lets derive them from the element descriptor of
                                // the newly created composite
                                CompositeLine compositeline = edge.getComposite();
                                // The descriptor is applied first because it brings its own
                                // polyline points. Those points are removed next and replaced by
                                // the item's points.
                                compositeline.applyGeometry(elementdescriptor);
                                
                                // remove the coordinates leaved by the polyline of the standard composite
                                compositeline.removeCoordinates(0,compositeline.getCoordinateCount());
                                
                                // finally we adjust its coordinates to the given coordinates
                                for (int i = 0;i < x.length;i++)
                                {
                                    // add each coordinate
                                    compositeline.addCoordinate(new Coordinate(x[i],y[i]));
                                }
                                
                                // update the core
                                edge.updatePosition();
                                
                                // now add the edge to the swimlane:
                                // fully connected edges are added to the model,
                                // all others as isolated edges
                                try 
                                {
                                    // This repeats the test used when the edge was created. Only
                                    // fully connected edges enter the subgraph model; all others
                                    // are kept as isolated visual edges.
                                    if(sourcenode != null && sourceport != null && targetnode != null && targetport != null)
                                    {
                                        subgraph.addEdge(edgemodel);
                                        
                                        visualSubgraph.addVisualEdgeInternal(edge, true, false, false, true);
                                    }
                                    else
                                    {
                                        visualSubgraph.addIsolatedVisualEdge(edge);
                                    }
                                }
                                catch(IllegalEdgeException e) {
                                    throw new GeometryNotSupportedException("error while adding a created edge");
                                }
                                catch(IllegalNodeException e) {
                                    throw new GeometryNotSupportedException("error while adding a created edge");
                                }

                                // now check if a rule must be stored for this edge 
                                Attribute ruleattribute = itemattrs_temp.get("Rule");
                                
                                // check if there is a rule
                                if(ruleattribute != null)
                                {
                                    // store the rule here
                                    edge.setRule(ruleattribute.getValue().toString());
                                }                                
                            }
                            break;

                            // A subgraph item gets its own new Graph and Subgraph model, named by
                            // its Name attribute.
                            case 2 :
                            {                        	
                                // get the attributes
                                
                                // -2. get the name
                                Attribute name = itemattrs_temp.get("Name");
                                
                                // -3. create the model graph and subgraph
                                Graph newgraph = modelfactory.newGraph();
                                Subgraph newsubgraph = modelfactory.newSubgraph((String)name.getValue(), newgraph);
                                
                                // use the visualnode constructor where the node model must be explicitly defined
                                // so we can use a certain node model to fill the visualnode with it
                                node = new DefaultVisualSubgraph(newgraph,newsubgraph,elementdescriptor);
                                ((VisualSubgraph)node).verify();
                                
                                // derive the composite from the descriptor!
                                Composite composite = node.getComposite();
                                // Bounds are set from the item coordinates in the same way as for
                                // a plain node.
                                composite.setBoundingBox(x[0],x[1],y[0],y[1]);
                                
                                // The parent is verified before the new subgraph is added to it.
                                visualSubgraph.verify();
                                
                                // now add the composite to the graph model
                                try {
                                    
                                    // add node to the model!
                                    subgraph.addNode(node.getNode());
                                    
                                    // add the new created visual Node to the graph
                                    visualSubgraph.addVisualNode(node);	 
                                    
                                } catch (IllegalNodeException e) {
                                    // A failed add aborts the whole apply, just as for plain
                                    // nodes.
                                    throw new GeometryNotSupportedException("error while adding a created subgraph");
                                }

                                // now check if a rule must be stored for this node 
                                Attribute ruleattribute = itemattrs_temp.get("Rule");
                                
                                // check if there is a rule
                                if(ruleattribute != null)
                                {
                                    // store the rule here
                                    node.setRule(ruleattribute.getValue().toString());
                                }                                
                            }
                        }
                    }break;
                    
                    // Only results that are VisualPorts count. Their model ports are collected for
                    // setPorts, and the visual ports go straight into the visual port list.
                    case  100 :
                    {
                        Object port = GraphGeometryService.createObjectFromItem(item);
                        if(port instanceof VisualPort)
                        {
                        	// we must add it to the ports of the node!
                        	com.fensanix.graph.model.Port modelport = ((VisualPort)port).getPort();
                        	
                        	// store it
                        	ports.add(modelport);
                        	
                        	// add to the visualports
                        	visualSubgraph.visualports.add(port);
                        }
                    }break;
                    
                    // Any other item type becomes a plain primitive. A null result means the item
                    // is skipped.
                    default :
                    {	
                        Primitive primitive = GeometryService.createPrimitiveFromItem(item);
                        
                        if (primitive == null)
                            continue;

                        // add it as a plain primitive
                        addPrimitive(primitive);
                        
                        
                    }
                }
            } 
            catch (GeometryItemCreationException e) {}        	
        }
        
        // Name and size adjustment are set only after all items exist.
        compositegroup.internalSetGeometryName(gdescriptor.getName());
        compositegroup.setSizeAdjustment(sizeadjustment);
        
        // The model's port list is replaced by the ports gathered from the port items. With no
        // port items it becomes empty.
        visualSubgraph.node.setPorts(ports);
        
        // This runs once, after all nodes, edges and primitives have been added.
        visualSubgraph.rehashComposites();
    }
    
    
	
    /**
     * Draws the encapsulated composite directly.
     */
    public void draw(Renderer renderer,Device device,Transform2D baseTransform)
    {
        // use composite directly 
        composite.draw(renderer,device,baseTransform);
    }
	
    /**
     * Draws the encapsulated composite directly.
     */
    public void draw(Renderer renderer,Device device,int x,int y,int width,int height)
    {
        // use composite directly 
        composite.draw(renderer,device,x,y,width,height);
    }
	
	
	
	
	
	
	
	
	
	
	// ********************************************************************* //
    // ********************************************************************* //
    // ********************************************************************* //
	/*
	 * Interface InteractionHandler
	 */
	
    public int actAt(InteractionInfo info)
	{
	    // The group handles the action, and its result is handed back to the caller and then to
	    // postActing.
	    int result= compositegroup.actAt(info);

		return result;
	}

    /**
     * Adjusts the edges of the encapsulated VisualSubgraph unless the
     * detach on move rule applies to an interested action.
     */
    public void postActing(InteractionInfo interactioninfo,int result)
    {
        // Edge ends are reset when the result is 0, or when the detach-on-move rule does not hold
        // for this subgraph. Otherwise they are left where they are.
        super.postActing(interactioninfo,result);
        
        // the only thing we need to consider is the detach on move rule
        if(result == 0
            || !(RuleChecks.checkNodeRuleForDetachOnMove(
            RuleUtil.resolveRuleConfig(visualSubgraph),
            visualSubgraph.getVisualGraphInternal(),
            visualSubgraph)))
        {
            // reset edge endings of the node and all its predecessor composites
            internalAdjustEdgesHierarchical(visualSubgraph);
        }
       
    }
    
    
    
    
}
