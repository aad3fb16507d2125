/*
 * Rebuilds a Node from an attribute list of the shape DefaultNodeSerializer writes. It reads the
 * label and turns each "Ports" entry into a new Port, converts an optional "Info" string into
 * NodeInfo, and creates the node through GraphModelFactory. It then restores the custom attributes
 * and the "Attributes" set. Each port gets a fresh runtime ID, and the InternalIDPool given at
 * construction records which stored ID that port stands for and keeps the port under its new ID.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributePersistenceUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.GraphObjectInfoGeneratorRegistry;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.NodeInfo;
import com.fensanix.graph.model.NodeInfoGenerator;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultNodeBuilder implements com.fensanix.generic.persistence.Builder
{
	/**
	 * Pool fed by both createPort overloads with a stored-to-new ID mapping and the new port.
	 */
	private final InternalIDPool idPool;

	public DefaultNodeBuilder(InternalIDPool idPool)
	{
		this.idPool = idPool;
	}

	/**
	 * Label and Ports are read with getAttributeValue. Info and Attributes use the MayBeNull
	 * variant and are treated as optional.
	 */
	public Object build(AttributeList attributes) throws BuildException
	{
		String label = 
			(String)BuilderUtilities.getAttributeValue(
				attributes, "Label", String.class);
		AttributeList ports =
			(AttributeList)BuilderUtilities.getAttributeValue(
				attributes, "Ports", AttributeList.class);
		List plist = new ArrayList();
		for (Iterator it = ports.iterator(); it.hasNext();)
		{
			Attribute a = (Attribute)it.next();
			// A nested list value is the full port form written by DefaultNodeSerializer.getPorts.
			// Any other value is the short form, where the attribute name is the port name and its
			// value is the stored ID.
			if (a.getValue() instanceof AttributeList)
				plist.add(createPort((AttributeList)a.getValue()));
			else
				plist.add(createPort(a));
		}
		NodeInfo nodeInfo = null;
		String info = (String)BuilderUtilities.getAttributeValueMayBeNull(
				attributes, "Info", String.class);
		// If there is no Info entry, or no NodeInfoGenerator is registered, the node is created
		// with null NodeInfo.
		if (info != null)
		{
			NodeInfoGenerator gen = GraphObjectInfoGeneratorRegistry.getNodeInfoGenerator();
			if (gen != null)
				nodeInfo = gen.generateNodeInfo(info);
		}
		Node node = GraphModelFactory.newInstance().newNode(label, plist, nodeInfo);
		// restore the custom attributes
		AttributeSet custom = 
			AttributePersistenceUtilities.createCustomAttributes(attributes);
		if (custom != null)
			node.setCustomAttributes(custom);
		// The stored set is cloned and wrapped as the single attribute "Node" of a new set, the
		// shape the serializer unwraps when writing "Attributes". If any step throws, the trace is
		// printed and the node is still returned, without these attributes.
		AttributeCollection as =
			(AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(
					attributes, "Attributes", AttributeSet.class);
		if (as != null)
		{
			try
			{
				AttributeFactory af = AttributeFactory.newInstance();
				AttributeSet attrs = af.newAttributeSet();
				attrs.add(af.newAttribute("Node", as.clone()));
				node.setAttributes(attrs);
			}
			catch (ConstraintViolationException e)
			{
				e.printStackTrace();
			}
			catch (IllegalValueException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAttributeException e)
			{
				e.printStackTrace();
			}
			catch (IllegalNameException e)
			{
				e.printStackTrace();
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		return node;
	}
	
	// creates a port from a single attribute holding the port name and its id
	protected Port createPort(Attribute a)
	{
		String portName = a.getName();
		String portId = (String)a.getValue();
		Port port =
			GraphModelFactory.newInstance().newPort(GraphModelFactory.newInstance().newPortDenotation(
				portName));
		// Maps the stored ID to the newly assigned one, then registers the port under that new ID;
		// the list-based overload ends with the same two calls.
		idPool.mapPortIDs(portId, new Long(port.getID()));
		idPool.addPort(new Long(port.getID()), port);
		return port;
	}
	
	protected Port createPort(AttributeList portAttrs) throws BuildException
	{
		String portName = 
			(String)BuilderUtilities.getAttributeValue(
				portAttrs, "PortDenotationName", String.class);
		String portId = 
			(String)BuilderUtilities.getAttributeValue(
				portAttrs,
				"Id",
				String.class);
		Boolean hierarchical =
			(Boolean)BuilderUtilities.getAttributeValueMayBeNull(
				portAttrs, "Hierarchical", Boolean.class);
		// A missing Hierarchical entry counts as true. For example, name, Id, Input=true and
		// Output=false alone give a hierarchical input-only port with cardinalities 0 and 0.
		boolean hp = (hierarchical == null ? true : hierarchical.booleanValue());
		boolean input = 
			((Boolean)BuilderUtilities.getAttributeValue(
				portAttrs, "Input", Boolean.class)).booleanValue();
		boolean output = 
			((Boolean)BuilderUtilities.getAttributeValue(
				portAttrs, "Output", Boolean.class)).booleanValue();
		AttributeSet attrs = 
			(AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(
				portAttrs,
				"Attributes",
				AttributeSet.class);
		int inputCardinality = 0;
		int outputCardinality = 0;
		Object attribute;
		// The instanceof test also leaves the cardinality at 0 when the stored value is not an
		// Integer.
		if ((attribute =
			BuilderUtilities.getAttributeValueMayBeNull(
				portAttrs, "InputCardinality", Integer.class))
			!= null
			&& attribute instanceof Integer)
			inputCardinality = ((Integer)attribute).intValue();
		if ((attribute =
			BuilderUtilities.getAttributeValueMayBeNull(
				portAttrs, "OutputCardinality", Integer.class))
			!= null
			&& attribute instanceof Integer)
			outputCardinality = ((Integer)attribute).intValue();
		PortDenotation pd =
			GraphModelFactory.newInstance().newPortDenotation(
				portName, hp, input, output, inputCardinality, outputCardinality);
		// An empty set is skipped, matching the serializer, which writes Attributes only when it
		// is non-empty.
		if (attrs != null && attrs.size() > 0)
			pd.setAttributes(attrs);
		Port port =
			GraphModelFactory.newInstance().newPort(pd);
		idPool.mapPortIDs(portId, new Long(port.getID()));
		idPool.addPort(new Long(port.getID()), port);
		return port;
	}

}
