/*
 * Flattens one node into an attribute list for persistence. It writes an ID from the shared
 * InternalIDPool, the optional info text, the label, the "Node" attribute set, and custom
 * attributes. It ends with either the nested contents of a subgraph or one nested list per port.
 * The keys match those DefaultNodeBuilder reads back, and port IDs come from the same pool as the
 * node ID.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributePersistenceUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.model.Subgraph;

import java.util.Iterator;

class DefaultNodeSerializer implements Serializer
{
	private DefaultNodeInterface node;
	private final InternalIDPool idPool;
	
	public DefaultNodeSerializer(DefaultNodeInterface node, 
			InternalIDPool idPool)
	{
		this.node = node;
		this.idPool = idPool;
	}

	public AttributeList serialize() throws SerializeException
	{
		AttributeFactory af = AttributeFactory.newInstance();
		AttributeList attributes = af.newAttributeList();
		// Attribute-factory failures are rethrown as SerializeException carrying only the original
		// message.
		try
		{
			attributes.add(af.newAttribute("Id",idPool.createNodeID(this.node)));
			if (node.getNodeInfo() != null)
				attributes.add(af.newAttribute("Info", this.node.getNodeInfo().toString()));
			attributes.add(af.newAttribute("Label", this.node.getLabel()));
			// Only the set held under "Node" is written, renamed to "Attributes" and only when
			// non-empty; the builder wraps it back under "Node".
			Attribute a = this.node.getAttributes().remove("Node");
			if (a != null)
			{
				AttributeSet attrs = 
					(AttributeSet)a.getValue();
				if (attrs != null && attrs.size() > 0)
				{
					attributes.add(
						af.newAttribute("Attributes", attrs));
				}
			}
			AttributeSet custom = this.node.getCustomAttributes();
			if (custom != null)
			{
				attributes.add(af.newAttribute(
						"CustomAttributes",
						AttributePersistenceUtilities.convertCustomAttributes(af,custom)));
			}
			// A subgraph is written as Type "Subgraph" plus its nested elements and gets no Ports
			// entry; every other node gets Ports instead.
			if (this.node instanceof Subgraph)
			{
				attributes.add(
						af.newAttribute ("Type", "Subgraph"));
				Subgraph subgraph = (Subgraph)this.node;
				DefaultSubgraphSerializer s = 
					new DefaultSubgraphSerializer(subgraph,idPool);
				attributes.add(af.newAttribute("SubgraphElements",
						s.serialize()));
			}
			else
			{
				attributes.add(af.newAttribute("Ports",	getPorts()));
			}
		}
		catch (IllegalAttributeException e) { throw new SerializeException(e.getMessage()); }
		catch (IllegalNameException e) { throw new SerializeException(e.getMessage()); }
		catch (IllegalValueException e) { throw new SerializeException(e.getMessage()); }
		catch (ConstraintViolationException e) { throw new SerializeException(e.getMessage()); }
		return attributes;
	}
	
	/**
	 * Each port becomes one "Port" entry holding a nested list, in the order getPorts iterates.
	 * Hierarchical, both direction flags and both cardinalities are always written.
	 */
	AttributeList getPorts()
		throws IllegalNameException, ConstraintViolationException,
			IllegalValueException, IllegalAttributeException
	{
		AttributeFactory af = AttributeFactory.newInstance();
		AttributeList attributes = af.newAttributeList();
		for (Iterator it = node.getPorts().iterator(); it.hasNext();)
		{
			AttributeList attrs = af.newAttributeList();
			Port port = (Port) it.next();
			PortDenotation pd = port.getDenotation();
			attrs.add(
				af.newAttribute("PortDenotationName", pd.getName()));
			// The stored port ID comes from the pool; DefaultNodeBuilder later maps it to the ID
			// of the port rebuilt from this entry.
			attrs.add(af.newAttribute("Id", this.idPool.createPortID(port)));
			attrs.add(
				af.newAttribute(
					"Hierarchical",
					(pd.isHierarchicalPort() ? Boolean.TRUE : Boolean.FALSE)));
			attrs.add(
				af.newAttribute ("Input", (pd.isInputPort() ? Boolean.TRUE : Boolean.FALSE)));
			attrs.add(
				af.newAttribute("Output", (pd.isOutputPort() ? Boolean.TRUE : Boolean.FALSE)));
			attrs.add(
				af.newAttribute("InputCardinality", new Integer(pd.getInputCardinality())));
			attrs.add(
				af.newAttribute("OutputCardinality", new Integer(pd.getOutputCardinality())));
			AttributeSet as = pd.getAttributes();
			// Denotation attributes are written only when the set is non-empty.
			if (as != null && as.size() > 0)
			{
				attrs.add(
					af.newAttribute("Attributes", as));
			}
			attributes.add(af.newAttribute("Port", attrs));
		}
		return attributes;
	}


}
