/*
 * Keeps lookup tables from ids to model ports, nodes, edges and graphs, and to visual edges, nodes
 * and ports. The add methods fill them and the getters read them. Ports resolve in two steps:
 * mapPortIDs links a string id to a Long key, and addPort links that key to the Port, so getPort
 * needs both calls. The create*ID methods build keys by joining an object's id and its hashCode
 * with a hyphen. clear replaces all eight maps, and dumpPool prints the port, visual port and
 * visual node tables to standard error.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * InternalIDPool
 */
public class InternalIDPool 
{
	// internal mapping of model ports, nodes, edges, graphs
	// by their ids to actual object instances
	private Map portsById = new HashMap();
	/**
	 * Maps a model port id string to the Long key used in portsById; mapPortIDs fills it.
	 */
	private Map portIdMap = new HashMap();
	/**
	 * Holds nodes and subgraphs alike, because getSubgraph also reads from this map.
	 */
	private Map nodes = new HashMap();
	private Map edges = new HashMap();
	private Map graphs = new HashMap();
	
	// mapping of ids to visual edges, nodes and ports
	private Map visualEdges = new HashMap(); 
	private Map visualNodes = new HashMap();
	private Map visualPorts = new HashMap();
	
	public final void addPort(Long portMappingId, Port port)
	{
		this.portsById.put(portMappingId, port);
	}
	
	public final void addNode(String stringId, Node node)
	{
		this.nodes.put(stringId, node);
	}
	
	public final void addEdge(String stringId, Edge edge)
	{
		this.edges.put(stringId, edge);
	}
	
	public final void addGraph(String stringId, Graph graph)
	{
		this.graphs.put(stringId, graph);
	}
	
    /**
     * Creates an id from the port's id and its hash code.
     * 
     * @param port
     * @return the id.
     */
    public String createPortID(Port port) 
    {
        // A port whose getID gives p1 and whose hashCode is 42 yields "p1-42". Adding the hash
        // code keeps objects that share an id apart when their hash codes differ.
        return port.getID() + "-" + port.hashCode();
    }
    
    public final Port getPort(String portId)
    {
        // An unmapped portId gives a null key. HashMap then looks up its null key, so the result
        // is null unless a port was added under a null mapping id.
        Long nkey = (Long)portIdMap.get(portId);
        Port res = (Port)portsById.get(nkey);
		return res;
    }
    
    public final String createEdgeID(Edge edge)
    {
    	return edge.getID() + "-" + edge.hashCode();
    }
    
    public final String createEdgeID(VisualEdge edge)
    {
    	return edge.getID() + "-" + edge.hashCode();
    }
    
    public final Edge getEdge(String edgeID)
    {
    	Edge e = (Edge)edges.get(edgeID);
    	return e;
    }
    
    public final String createNodeID(Node node)
    {
    	return node.getID() + "-" + node.hashCode();
    }
    
    public final String createNodeID(VisualNode node)
    {
    	return node.getID() + "-" + node.hashCode();
    }
    
    public final Node getNode(String nodeID)
    {
    	Node node = (Node)nodes.get(nodeID);
    	return node;
    }
    
    public final Subgraph getSubgraph(String subgraphID)
    {
    	// A subgraph must have been registered through addNode under this id. If a plain Node is
    	// stored there, the cast fails with ClassCastException.
    	Subgraph sg = (Subgraph)nodes.get(subgraphID);
    	return sg;
    }
    
    public final Graph getGraph(String graphID)
    {
    	Graph g = (Graph)graphs.get(graphID);
    	return g;
    }
    
    public final void mapPortIDs(String model, Long visual)
    {
    	portIdMap.put(model, visual);
    }
    
    public final VisualGraphObject getVisualGraphObject(String id)
    {
    	// Edges are checked first, so if an id is in both maps the visual edge is returned. Visual
    	// ports are never returned by this method.
    	VisualGraphObject vgo = (VisualGraphObject)visualEdges.get(id);
    	if(vgo == null)
    	{
    		vgo = (VisualGraphObject)visualNodes.get(id);
    	}
    	return vgo;
    }
    
    public final VisualEdge getVisualEdge(String id)
    {
    	VisualEdge e = (VisualEdge)visualEdges.get(id);
    	return e;
    }
    
    public final void addVisualEdge(String id, VisualEdge edge)
    {
    	this.visualEdges.put(id, edge);
    }
    
    public final VisualNode getVisualNode(String id)
    {
    	VisualNode n = (VisualNode)visualNodes.get(id);
    	return n;
    }
    
    public final void addVisualNode(String id, VisualNode node)
    {
    	this.visualNodes.put(id, node);
    }
    
    public final VisualPort getVisualPort(String id)
    {
    	VisualPort vp = (VisualPort)this.visualPorts.get(id);
    	return vp;
    }
    
    public final void addVisualPort(String id, VisualPort port)
    {
    	this.visualPorts.put(id, port);
    }
    
    public void dumpPool()
    {
    	System.err.println("--------------------------------------------------");
    	System.err.println("Dump ID-Map Pool.");
    	System.err.println("Ports. " + Debug.hashcode(portIdMap));
    	System.err.println("OLD ID\t\tNEW ID"); 
    	// Each mapping is printed as old string id and new Long key.
    	for (Iterator iter = portIdMap.entrySet().iterator(); iter.hasNext();) 
		{
			Map.Entry portIDMapping = (Map.Entry) iter.next();
			String oldID = (String)portIDMapping.getKey();
			Long newID = (Long)portIDMapping.getValue();
			System.err.println(oldID+"\t\t"+newID.longValue());
			// Resolving through getPort shows whether both steps of the port mapping lead to a
			// port; it prints null when addPort was never called for that key.
			System.err.println("Matching port: "+getPort(oldID));
		}
    	
    	System.err.println("VisualPorts. " + Debug.hashcode(visualPorts));
    	System.err.println("OLD ID\t\tPort"); 
    	for (Iterator iter = visualPorts.entrySet().iterator(); iter.hasNext();) 
		{
			Map.Entry portIDMapping = (Map.Entry) iter.next();
			String oldID = (String)portIDMapping.getKey();
			VisualPort port = (VisualPort)portIDMapping.getValue();
			System.err.println(oldID+"\t\t"+port);
		}
    	
    	System.err.println("VisualNodes. " + Debug.hashcode(visualNodes));
    	System.err.println("OLD ID\t\tNodes"); 
    	for (Iterator iter = visualNodes.entrySet().iterator(); iter.hasNext();) 
		{
			Map.Entry nodeIDMapping = (Map.Entry) iter.next();
			String oldID = (String)nodeIDMapping.getKey();
			VisualNode node = (VisualNode)nodeIDMapping.getValue();
			System.err.println(oldID+"\t\t"+node);
		}
    }
    
    public final void clear()
    {
    	// Fresh maps replace the old ones instead of emptying them, and the graphs table is reset
    	// along with the rest.
    	this.portsById = new HashMap();
    	this.portIdMap = new HashMap();
    	this.nodes = new HashMap();
    	this.edges = new HashMap();
    	this.visualEdges = new HashMap();
    	this.visualNodes = new HashMap();
    	this.visualPorts = new HashMap();
    	this.graphs = new HashMap();
    }
}
