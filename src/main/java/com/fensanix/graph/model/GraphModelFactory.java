package com.fensanix.graph.model;

import com.fensanix.generic.util.Factory;
import com.fensanix.generic.util.FactoryConfigurationError;

import java.util.ArrayList;
import java.util.List;

/**
 * The abstract <code>GraphModelFactory</code> is used to create instances of 
 * graph elements needed to build a graph model 
 * (graphs, nodes, edges, ports and port denotations). 
 * To access the available implementations of the <code>GraphModelFactory</code>
 * class, use the static method {@link #newInstance()}. 
 */
public abstract class GraphModelFactory {
	/**
	 * the factory finder
	 */
	private static Factory factoryFinder = new Factory();
	
	/**
	 * the cached factory instance (recent)
	 */
	private static GraphModelFactory cachedInstance = null;
	
	
	/**
	 * Returns a new port purpose object classified with a given type.
	 * 
	 * @param type a type denotation of the port
	 * @return a port denotation instance
	 */
	public abstract PortDenotation newPortDenotation
		(String type);
	
	
	/**
	 * Returns a new port purpose object classified with a given type 
	 * and directional information.
	 * 
	 * @param type a type denotation for the port
	 * @param isIn signals whether the port is an input port
	 * @param isOut signals whether the port is an output port
	 * @return a port denotation instance
	 */
	public abstract PortDenotation newPortDenotation
	        (String type, boolean isIn, boolean isOut);
	
	
	/**
	 * Returns a new port purpose object classified with a given type, 
	 * directional information and two bounds.
	 * 
	 * @param type a type denotation for the port
	 * @param isIn signals whether the port is an input port
	 * @param isOut signals whether the port is an output port
	 * @param lowerBound a lower bound for the port
	 * @param upperBound an upper bound for the port
	 * @return a port denotation instance
	 */
	public abstract PortDenotation newPortDenotation
	        (String type, boolean isIn, boolean isOut, 
	         int lowerBound, int upperBound);
	
	
	/**
	 * Returns a new port purpose object classified with a given type and 
	 * directional information. The port direction may change at runtime.
	 * 
	 * @param type a type denotation for the port
	 * @param isIn signals whether the port is an input port
	 * @param isOut signals whether the port is an output port
	 * @param isChangingIn signals whether the input port can change its mode at 
	 * runtime
	 * @param changingInMin a lower bound for the input port
	 * @param changingInMax an upper bound for the input port
	 * @return a port denotation instance
	 */
	public abstract PortDenotation newPortDenotation
	        (String type, boolean isIn, boolean isOut,  
	         boolean isChangingIn, int changingInMin, int changingInMax);
	
	
	/**
	 * Returns a new port purpose object classified with a given type and 
	 * directional information. The port direction may change at runtime.
	 * 
	 * @param type a type denotation for the port
	 * @param isIn signals whether the port is an input port
	 * @param isOut signals whether the port is an output port
	 * @param isChangingIn signals whether the input port can change its mode at 
	 * runtime
	 * @param changingInMin a lower bound for the number of the input port's 
	 * incoming edges
	 * @param changingInMax an upper bound for the number of the input port's 
	 * incoming edges
	 * @param changingOutMin a lower bound for the number of the output port's 
	 * outgoing edges
	 * @param changingOutMax an upper bound for the number of the output port's 
	 * outgoing edges
	 * @return a port denotation instance
	 */
	public abstract PortDenotation newPortDenotation
	        (String type, boolean isIn, boolean isOut, 
	         boolean isChangingIn, int changingInMin, int changingInMax,  
	         int changingOutMin, int changingOutMax);
	       
	
	
	/**
	 * Returns a new port instance of a given type with an anonymous label.
	 * 
	 * @param type a type denotation of the port
	 * @return a port instance with an anonymous label
	 */
	public abstract Port newPort(PortDenotation type);

	
	/**
	 * Returns a given type node instance with a given label.
	 * 
	 * @param label a label of the node
	 * @param porttypes a list of port denotations
	 * @return a given type node instance
	 */
	public abstract Node newNode(String label, List porttypes);
	
	
	/**
	 * Returns a given type node instance with a given label.
	 * 
	 * @param label a label of the node
	 * @param porttypes a list of port denotations
	 * @param info an instance of node information
	 * @return a given type node instance
	 */
	public abstract Node newNode(String label, List porttypes, 
	        NodeInfo info);
	
	
	
	/**
	 * Returns a given type subgraph instance with a given label and a host graph.
	 * 
	 * @param label a label of the subgraph
	 * @param hostgraph the host graph of the subgraph
	 * @return a given type node instance
	 */
	public abstract Subgraph newSubgraph(String label, Graph hostgraph);
	
	/**
	 * Returns a given type subgraph instance with a given label and a host graph.
	 * 
	 * @param label a label of the subgraph
	 * @param info an instance of node information
	 * @param hostgraph the host graph of the subgraph
	 * @return a given type node instance
	 */
	public abstract Subgraph newSubgraph(String label, NodeInfo info, 
	        Graph hostgraph);
	
	
	/**
	 * Returns a given type edge instance with a given source and target nodes.
	 * 
	 * @param sourceNode a source node of the edge
	 * @param targetNode a target node of the edge
	 * @return a given type edge instance
	 */
	public abstract Edge newEdge(Node sourceNode, Node targetNode);
	
	
	/**
	 * Returns an edge of a given type and with given default layout information 
	 * that connects given source and target nodes.
	 * 
	 * @param sourceNode a source node of the edge
	 * @param targetNode a target node of the edge
	 * @param edgeInfo an instance of edge information
	 * @return a given type edge instance
	 */
	public abstract Edge newEdge(Node sourceNode, Node targetNode, 
	        EdgeInfo edgeInfo);
	
	
	/**
	 * Creates a new graph.
	 * 
	 * @return a new graph
	 */
	public abstract Graph newGraph();
	
	
	/**
	 * Creates a default node in a graph with the given default label.
	 * 
	 * @param modelFactory the graph model factory
	 * @param defLabel the default label.
	 * @return a factory generated default node with a default name.
	 */
	public static final Node makeDefaultNode(GraphModelFactory modelFactory, 
			String defLabel) {
		// Each call builds five new ports, each with its own denotation, so no port is shared
		// between nodes. This overload and the one below must stay in step.
		final List portclasslist = new ArrayList();
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port1")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port2")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port3")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port4")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port5")));
		return modelFactory.newNode(defLabel, portclasslist);
	}
	
	
	/**
	 * Creates a default node in a graph with the given default label, 
	 * and with the given node information.
	 * 
	 * @param modelFactory the graph model factory
	 * @param defLabel the default label.
	 * @param info custom or standard node information used
	 * 
	 * @return a factory generated default node with a default name.
	 */
	public static final Node makeDefaultNode(GraphModelFactory modelFactory, 
			String defLabel, NodeInfo info) {
		final List portclasslist = new ArrayList();
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port1")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port2")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port3")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port4")));
		portclasslist.add(modelFactory.newPort(modelFactory.newPortDenotation
		        ("port5")));
		return modelFactory.newNode(defLabel, portclasslist, info);
	}
	
	
	/**
	 * Obtains a new instance of a <code>GraphModelFactory</code>. 
	 * This static method creates a new instance of the factory class found 
	 * for " <code>com.fensanix.graph.model.GraphModelFactory</code> ", 
	 * falling back to 
	 * " <code>com.fensanix.graph.defaultmodel.GraphModelFactoryImpl</code> ".
	 * 
	 * @return new instance of the <code>GraphModelFactory</code>
	 */
	public static GraphModelFactory newInstance() {
		// Looks up the implementation class name, falling back to the default implementation when
		// none is configured.
		String factoryName = factoryFinder.findFactory(
				"com.fensanix.graph.model.GraphModelFactory", 
				"com.fensanix.graph.defaultmodel.GraphModelFactoryImpl");
		
		// A null name means no implementation could be located at all, so this fails with
		// FactoryConfigurationError.
		if (factoryName == null) {
			throw new FactoryConfigurationError
			        ("no default implementation found");
		} else if (cachedInstance != null 
		        && cachedInstance.getClass().getName().equals(factoryName)) {
			// reuse the cached instance if it is of the requested class
			return cachedInstance;
		}
		
		// From here on, each call creates a fresh factory instance.
		GraphModelFactory factory = null;
		
		try {
			Class spiClass = Class.forName(factoryName);
			// The implementation needs an accessible no-argument constructor.
			factory = (GraphModelFactory) spiClass.newInstance();
			return factory;
		} catch (ClassNotFoundException x) {
			// Reflection failures are rethrown as the unchecked FactoryConfigurationError, so
			// callers do not have to declare checked exceptions.
			throw new FactoryConfigurationError(x);
		} catch (IllegalAccessException x) {
			throw new FactoryConfigurationError(x);
		} catch (InstantiationException x) {
			throw new FactoryConfigurationError(x);
		}
		
	}
	
}
