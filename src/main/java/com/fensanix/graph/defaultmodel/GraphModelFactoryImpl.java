/*
 * Implements GraphModelFactory by handing each request to the matching Default* class of this
 * package, so callers that work through the factory get the default implementations of ports,
 * nodes, subgraphs, edges and graphs. Every method builds and returns a new object; the factory
 * itself holds no fields. The shorter newNode and newEdge overloads delegate to their longer forms
 * with a null info object, so construction for those types is done in one place. The newSubgraph
 * overloads each call the DefaultSubgraph constructor directly.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.EdgeInfo;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.NodeInfo;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.model.Subgraph;

import java.util.List;

public class GraphModelFactoryImpl extends GraphModelFactory{

    /**
     * Only the name is supplied; the other settings are whatever this DefaultPortDenotation
     * constructor chooses.
     */
    public PortDenotation newPortDenotation(String name){
        return new DefaultPortDenotation(name);
    }

    public PortDenotation newPortDenotation(String name,
                               boolean input,
                               boolean output){
        // Adds the input and output flags to the name; the cardinalities are left to the
        // constructor.
        return new DefaultPortDenotation(name, input, output);
    }

    public PortDenotation newPortDenotation(String name,
                               boolean input,
                               boolean output,
                               int inputCardinality,
                               int outputCardinality){
        // Arguments are passed through unchanged and in the same order; the factory does no range
        // checks on the cardinalities.
        return new DefaultPortDenotation(name,
                                         input,
                                         output,
                                         inputCardinality,
                                         outputCardinality);
    }
    
    public PortDenotation newPortDenotation(String name, 
                               boolean hierarchical, 
                               boolean input,
                               boolean output,
                               int inputCardinality,
                               int outputCardinality){
        // Same as the five-argument form, plus the hierarchical flag placed second.
        return new DefaultPortDenotation(name, 
                                         hierarchical, 
                                         input,
                                         output,
                                         inputCardinality,
                                         outputCardinality);
    }


    public PortDenotation newPortDenotation(String name, 
    						   boolean hierarchical, 
						       boolean input,
						       boolean output,
						       int minInput,
						       int maxInput,
						       int minOutput,
						       int maxOutput){
	    // Takes separate lower and upper bounds for the input and output sides instead of one
	    // cardinality each, and forwards all eight arguments unchanged.
	    return new DefaultPortDenotation(name,
	                                     hierarchical,
							    		 input,
							    		 output,
							    		 minInput,
							    		 maxInput,
							    		 minOutput,
							    		 maxOutput);
    }    


    public Port newPort(PortDenotation pd){
        return new DefaultPort(pd);
    }

    
    /**
     * @see GraphModelFactory#newNode(String, List)
     */
    public Node newNode(String name, List ports){
        // Passing null as the NodeInfo keeps a single construction path through the three-argument
        // overload.
        return newNode(name, ports, null);
    }   


    /**
     * @see GraphModelFactory#newNode(String, List, NodeInfo)
     */
    public Node newNode(String name,List ports,NodeInfo fillers){
        return new DefaultNode(name, ports, fillers);
    }


	/**
	 * @see com.fensanix.graph.model.GraphModelFactory#newSubgraph(java.lang.String, com.fensanix.graph.model.Graph)
	 */
	public Subgraph newSubgraph(
		String name,
		Graph childgraph) {
		// Supplies null fillers directly to DefaultSubgraph instead of delegating to the
		// three-argument overload, so any change to subgraph creation has to be made in both
		// methods.
		return new DefaultSubgraph(
			name,
			null,
			childgraph);
	}

	/**
	 * @see com.fensanix.graph.model.GraphModelFactory#newSubgraph(java.lang.String, com.fensanix.graph.model.NodeInfo, com.fensanix.graph.model.Graph)
	 */
	public Subgraph newSubgraph(String name, NodeInfo fillers, Graph childgraph) {
		return new DefaultSubgraph(
			name,
			fillers,
			childgraph);
	}


    /**
     * @see GraphModelFactory#newEdge(Node, Node)
     */
    public Edge newEdge(Node source, Node target){
        // Delegates with a null EdgeInfo, as newNode does for nodes.
        return newEdge(source, target, null);
    }


    /**
     * @see GraphModelFactory#newEdge(Node, Node, EdgeInfo)
     */
	public Edge newEdge(Node source, Node target, EdgeInfo fillers){
        // Source and target are model nodes; no ports are passed, so an edge created here names no
        // ports.
        return new DefaultEdge(source, target, fillers);
    }


    /**
     * @see GraphModelFactory#newGraph()
     */
    public Graph newGraph(){
        // Each call returns a separate DefaultGraph instance.
        return new DefaultGraph();
    }

}
