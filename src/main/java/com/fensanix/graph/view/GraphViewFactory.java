package com.fensanix.graph.view;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.util.Factory;
import com.fensanix.generic.util.FactoryConfigurationError;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class for all specific GraphViewFactories supplies all important forms
 * of the newFactory method for creating new VisualNodes, VisualEdges, and Ports. 
 *
 * 
 */
public abstract class GraphViewFactory
{
    /**
     * Shared by all callers of newInstance to resolve the implementation class name.
     */
    private static Factory factoryFinder = new Factory();
    
    /**
     * Makes a new VisualPortDenotation. Is used e.g. for the VisualEdges
     */
    public abstract VisualPortDenotation newVisualPortDenotation(double[] angles);
    
    /**
     * creates a new VisualPort.
     * @param portDenotation
     * @param x
     * @param y
     * @param port
     * @return
     */
    public abstract VisualPort newVisualPort(VisualPortDenotation portDenotation, int x, int y, Port port);
    
    
    public abstract VisualNode newVisualNode(Node node, GeometryDescriptor descriptor) 
    	throws GeometryNotSupportedException;

	public abstract VisualNode newVisualNode(Node node, VisualNodeInfo info, 
    	GeometryDescriptor descriptor) 
    	throws GeometryNotSupportedException;

    /**
     * Factory method for creating new VisualNodes.
     * @param node
     * @param ports
     * @param composite
     * @return
     */
    public abstract VisualNode newVisualNode(Node node, List ports, Composite composite);
    
    /**
     * To be overloaded by the concrete factory.
     * @param node
     * @param ports
     * @param info
     * @param composite
     * @return
     */
    public abstract VisualNode newVisualNode(Node node, List ports, VisualNodeInfo info, Composite composite);
    
    public abstract VisualSubgraph newVisualSubgraph(Graph supergraph,
    	Subgraph subgraph, GeometryDescriptor descriptor) 
    	throws GeometryNotSupportedException;
    
    public abstract VisualSubgraph newVisualSubgraph(Graph supergraph,
        	Subgraph subgraph, VisualNodeInfo info, 
        	GeometryDescriptor descriptor) 
        	throws GeometryNotSupportedException;
        
    /**
     * To be overloaded by a specific factory for returning a concrete 
     * subgraph instance
     * @param subgraph
     * @param supergraph
     * @param group
     * @return
     */
    public abstract VisualSubgraph newVisualSubgraph(Subgraph subgraph, 
    	VisualGraph supergraph, CompositeGroup group);
    
    /**
     * To be overloaded by a specific factory for returning a concrete 
     * subgraph instance
     * @param subgraph
     * @param info
     * @param supergraph
     * @param group
     * @return
     */
    public abstract VisualSubgraph newVisualSubgraph(Subgraph subgraph, VisualNodeInfo info,
    	VisualGraph supergraph, CompositeGroup group);
    
    public abstract VisualEdge newVisualEdge(Edge edge, VisualNode source, VisualNode target, 
    	VisualPort in, VisualPort out, VisualEdgeInfo info, CompositeLine line);

	public abstract VisualEdge newVisualEdge(Edge edge, VisualNode source, VisualNode target, 
    	VisualPort in, VisualPort out, CompositeLine line);
	
    public abstract VisualEdge newVisualEdge(Edge edge, VisualNode source, VisualNode target, 
        	VisualPort in, VisualPort out, VisualEdgeInfo info);

	public abstract VisualEdge newVisualEdge(Edge edge, VisualNode source, VisualNode target, 
    	VisualEdgeInfo info, CompositeLine line);

	public abstract VisualEdge newVisualEdge(Edge edge, VisualNode source, VisualNode target, 
    	CompositeLine line);

    /**
     * To be overloaded by a specific factory for returning a concrete 
     * edge instance.
     * @param edge
     * @param source
     * @param target
     * @return
     */
	public abstract VisualEdge newVisualEdge(Edge edge, VisualNode source, 
	    VisualNode target);
	
	/**
	 * To be overloaded by a specific factory for returning a concrete 
     * edge instance.
	 * @param edge
	 * @param source
	 * @param target
	 * @param info
	 * @return
	 */
	public abstract VisualEdge newVisualEdge(Edge edge, VisualNode source, 
    	VisualNode target, VisualEdgeInfo info);
    
    /**
     * To be overloaded by the concrete GraphViewFactory.
     * @param graph
     * @param coordinateSystemClassName
     * @param compositeviewClassName
     * @param interactionControlClassName
     * @return
     */
    public abstract VisualGraph newVisualGraph(Graph graph, String coordinateSystemClassName,
            String compositeviewClassName, String interactionControlClassName);

    /**
     * creates a new VisualGraph with a default CoordinateSystem
     * @param graph
     * @return
     */
    public abstract VisualGraph newVisualGraph(Graph graph);
    
    /**
     * will be overloaded to create a concrete VisualGraphView 
     * @param controller
     * @param dropHandlerClassName
     * @param nodeMovedInSubgraphHandlerClassName
     * @param subgraphRemoveHandlerClassName
     * @return
     */
    public abstract VisualGraphView newVisualGraphView(GraphController controller,
	    String dropHandlerClassName, String nodeMovedInSubgraphHandlerClassName,
            String subgraphRemoveHandlerClassName);

    /**
     * will be overloaded to create a concrete VisualGraphView with default 
     * handlers.
     * @param controller
     * @return
     */
    public abstract VisualGraphView newVisualGraphView(GraphController controller);
    
    /**
     * The generic way to create a new VisualNode without a special info.
     * @param factory
     * @param node
     * @param composite
     * @return
     */
    public static final VisualNode makeDefaultVisualNode(GraphViewFactory factory, Node node, 
    	Composite composite)
    {
    	// Passes a null info, which the four-argument form forwards unchanged to newVisualNode.
    	return makeDefaultVisualNode(factory, node, composite, null);
    }
    
    /**
     * The default way to create a new VisualNode. If no <code>info</code> is supplied, 
     * the standard info will be used.
     * @param factory
     * @param node
     * @param composite
     * @param info
     * @return
     */
    public static final VisualNode makeDefaultVisualNode(GraphViewFactory factory, Node node, 
    	Composite composite, VisualNodeInfo info)
    {
        // Ports are placed by their index in the node's list: 0 centre, 1 at yMin, 2 at yMax, 3 at
        // xMin, 4 at xMax. Ports past index 4 get no VisualPort. A node without ports gets an
        // empty list.
        List ports = node.getPorts(); 
        List list = new ArrayList();
       
        // create the standard ports: center first, then the middle of each side
        
        CoordinateSystem coord = composite.getCoordinateSystem();
        // The bounds are rounded to whole coordinates.
        int xMin = (int) Math.round(coord.getScaleMinimum(0));
        int xMax = (int) Math.round(coord.getScaleMaximum(0));
        int yMin = (int) Math.round(coord.getScaleMinimum(1));
        int yMax = (int) Math.round(coord.getScaleMaximum(1));
        // The midpoints are taken from the unrounded bounds and rounded afterwards. For example, a
        // scale of 0 to 5 gives round(2.5) = 3.
        int xMed = (int) Math.round(
                (coord.getScaleMinimum(0) + coord.getScaleMaximum(0)) / 2.0
        );
        int yMed = (int) Math.round(
                (coord.getScaleMinimum(1) + coord.getScaleMaximum(1)) / 2.0
        );
       
        // The centre port accepts the full 0..360 range. Each side port gets a 90-degree range,
        // and the xMax port's range 315..45 wraps through 0.
        if (ports.size() > 0)
            list.add(factory.newVisualPort(
            	factory.newVisualPortDenotation(new double[] {0.0, 360.0}), 
            	xMed, yMed, (Port) ports.get(0))
            );
        if (ports.size() > 1)
            list.add(factory.newVisualPort(
            	factory.newVisualPortDenotation(new double[] {45.0, 135.0}), 
            	xMed, yMin, (Port) ports.get(1))
            );
        if (ports.size() > 2)
            list.add(factory.newVisualPort(
            	factory.newVisualPortDenotation(new double[] {225.0, 315.0}), 
            	xMed, yMax, (Port) ports.get(2))
            );
        if (ports.size() > 3)
            list.add(factory.newVisualPort(
            	factory.newVisualPortDenotation(new double[] {135.0, 225.0}), 
            	xMin, yMed, (Port) ports.get(3))
            );
        if (ports.size() > 4)
            list.add(factory.newVisualPort(
            	factory.newVisualPortDenotation(new double[] {315.0, 45.0}), 
            	xMax, yMed, (Port) ports.get(4))
            );
       
        return factory.newVisualNode(node, list, info, composite);
    }
    
    public abstract boolean loadResources();
    
	private static GraphViewFactory cachedInstance;
	
    /**
     * Static method to obtain an concrete GraphViewFactory. The Factory
     * looks up an implementation class name for this class; if none is
     * configured, GraphViewFactoryImpl is used as the default implementation.
     * The found implementation is instantiated and returned.
	 * @return the GraphViewFactory 
     */
    public static GraphViewFactory newInstance()
    {
        // let the factory find an implementation-class-name
    	String viewFactoryClassName = GraphViewFactory.class.getName();
        String fallbackClassName = "com.fensanix.graph.defaultview.GraphViewFactoryImpl";
        // The fallback name is passed in, but a null result is still possible and is turned into a
        // FactoryConfigurationError.
        String factoryName = factoryFinder.findFactory(viewFactoryClassName, fallbackClassName);
        
        if (factoryName == null)
            throw new FactoryConfigurationError("no default implementation found");
        
        // A cached instance is reused only while its class matches the name currently configured.
        if (cachedInstance != null && cachedInstance.getClass().getName().equals(factoryName))
			return cachedInstance;
        
        GraphViewFactory f = null;
        try
        {
            // instantiate the implementation class that was found
            Class clazz = Class.forName(factoryName);
            // The implementation needs an accessible no-argument constructor. Each call that gets
            // here returns a new instance, and reflective failures are rethrown as
            // FactoryConfigurationError.
            return (GraphViewFactory) clazz.newInstance();
        }
        catch (ClassNotFoundException e1)
        {
			throw new FactoryConfigurationError(e1);
        }
        catch (IllegalAccessException e2)
        {
			throw new FactoryConfigurationError(e2);
        }
        catch (InstantiationException e3)
        {
			throw new FactoryConfigurationError(e3);
        }
        
    }
}
