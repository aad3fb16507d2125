package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphObjectID;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Port wrapper that can wrap any port, either port or port wrapper,
 * to define alias for ports.
 */
class DefaultPortWrapper implements Port, Serializable {
	/**
	 * Starts at -1. Unlike DefaultPort, the constructor assigns no ID, so it stays -1 until
	 * setID() is called.
	 */
	private long id;
	private Port wrappedPort;
	Node node;

	/**
	 * Creates a port wrapper wrapping a given port.
	 * @param wrappedPort the port that shall be wrapped
	 */
	public DefaultPortWrapper(Port wrappedPort)
	{
		this.id = -1L;
		this.wrappedPort = wrappedPort;
	}

	/**
	 * node must be a DefaultSubgraph whose graph already holds the copied nodes. When the wrapped
	 * port is a DefaultPort, it is found by ID on the node with the same ID in that graph, so the
	 * copy points at ports of the new graph, not the original.
	 */
	public DefaultPortWrapper(Node node, DefaultPortWrapper copy) {
		this.id = copy.getID();
		Graph graph = ((DefaultSubgraph)node).graph;

		if (graph == null) {
			System.err.println("no graph !!!");
		}

		Node wrappedNode;

		if (copy.wrappedPort instanceof DefaultPort) {
			wrappedNode = graph.getNodeByID(((DefaultPort)copy.wrappedPort).node.getID());
		} else {
			wrappedNode = graph.getNodeByID(((DefaultPortWrapper)copy.wrappedPort).node.getID());
		}

		if(copy.wrappedPort instanceof DefaultPort || copy.wrappedPort instanceof DefaultPortWrapper) {
		    for (Port p : (List<Port>) wrappedNode.getPorts()) {
		        if (p.getID() == copy.wrappedPort.getID()) {
		            this.wrappedPort = p;
		        }
		    }
		}
	}

	public long getID()
	{
		return id;
	}

	/**
	 * Returns the denotation of the wrapped port.
	 * @return the denotation of this port
	 */
	public PortDenotation getDenotation()
	{
		// The wrapper has no denotation of its own; name, direction and cardinalities are those of
		// the wrapped port.
		return this.wrappedPort.getDenotation();
	}

	/**
	 * Returns the port wrapped by this one.
	 *
	 * @return the wrapped port
	 */
	public Port getWrappedPort()
	{
		return this.wrappedPort;
	}

	public Port deepCopy(Node n) {
		return new DefaultPortWrapper(n, this);
	}

	public void setID()
	{
		// Draws an ID only while none is assigned.
		if (id == -1) setID(GraphObjectID.getNextID());
	}

	public void setID(long id)
	{
		this.id = id;
	}

	public void setNode(Node n)
	{
		this.node = n;
	}

	void fillInDump(List al, int indent)
	{
		String indentString = DefaultGraph.makeIndent(indent);
		al.add(
			indentString
				+ "PortWrapper ["
				+ Debug.hashcode(this)
				+ "]"
				+ " id="
				+ id
				+ " node="
				+ (node != null ? Long.toString(node.getID()) : "nil")
				+ " ["
				+ Debug.hashcode(node)
				+ "]"
				+ " wrappedport="
				+ this.wrappedPort.getID()
				+ " ["
				+ Debug.hashcode(this.wrappedPort)
				+ "]");
	}

	public String toString()
	{
		ArrayList al = new ArrayList();
		fillInDump(al, 0);
		// fillInDump adds exactly one line.
		return al.get(0).toString();
	}
}
