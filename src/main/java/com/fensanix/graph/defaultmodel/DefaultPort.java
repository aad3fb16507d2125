package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.model.GraphObjectID;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;

import java.util.ArrayList;
import java.util.List;

/**
 * A straight forward implementation of a port interface.
 */
class DefaultPort implements Port
{
	/**
	 * -1 means no ID has been assigned yet.
	 */
	private long id;
	private PortDenotation denotation;
	Node node;

	/**
	 * Creates a new port with the given denotation.
	 * @param denotation the denotation that describes the provided semantics
	 */
	DefaultPort(PortDenotation denotation)
	{
		this.id = -1L;
		this.denotation = denotation;
		// Takes a fresh ID from GraphObjectID, because id was just set to -1.
		setID();
	}
	
	/**
	 * The copy keeps the original's ID and belongs to the given node. It gets its own copy of the
	 * denotation, so attribute changes on the copy do not reach the original.
	 */
	DefaultPort(Node node, DefaultPort copy)
	{
		id = copy.id;
		this.denotation = copy.denotation.deepCopy();
		this.node = node;
	}

	public long getID()
	{
		return id;
	}

	/**
	 * Returns the denotation of this port.
	 * @return the denotation of this port
	 */
	public PortDenotation getDenotation()
	{
		return denotation;
	}

	/**
	 * Returns the port that is wrapped by this port. In case this
	 * port is not a wrapper, <code>null</code> is returned.
	 *
	 * @return the potentially wrapped port
	 */
	public Port getWrappedPort()
	{
		// A plain port wraps nothing.
		return null;
	}

	public Port deepCopy(Node node) {
		return new DefaultPort(node, this);
	}

	/**
	 * Creates and return a string representation of the object.
	 *
	 * @return string representation of the object
	 */
	public String toString()
	{
		// fillInDump adds a single line, so the result is that line.
		ArrayList al = new ArrayList();
		this.fillInDump(al, 0);
		StringBuffer sb = new StringBuffer();
		for (Object s : al) {
			sb.append(s.toString());
		}
		return sb.toString();
	}

	void fillInDump(List al, int indent)
	{
		al.add(
			DefaultGraph.makeIndent(indent)
				+ "Port ["
				+ Debug.hashcode(this)
				+ "]"
				+ " id="
				+ id
				+ " name="
				+ this.getDenotation().getName()
				+ " inputPort="
				+ this.getDenotation().isInputPort()
				+ " outputPort="
				+ this.getDenotation().isOutputPort()
				+ " inputCardinality="
				+ this.getDenotation().getInputCardinality()
				+ " outputCardinality="
				+ this.getDenotation().getOutputCardinality()
				+ " node="
				+ (node == null ? "null" : Long.toString(node.getID()))
				+ " ["
				+ Debug.hashcode(node)
				+ "]");
	}

	/**
	 * Draws a new ID only when none is assigned, so repeated calls keep the first ID.
	 */
	void setID()
	{
		if (id == -1) setID(GraphObjectID.getNextID());
	}

	void setID(long id)
	{
		this.id = id;
	}

	void setNode(Node n)
	{
		this.node = n;
	}
}
