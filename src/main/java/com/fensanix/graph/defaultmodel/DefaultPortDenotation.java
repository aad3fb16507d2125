/*
 * Holds the fixed description of a port: its name, whether it is hierarchical, whether it takes
 * input and output, two cardinalities and two acceptance levels. The shorter constructors delegate
 * step by step down to the full one, filling in defaults on the way. The copy constructor repeats
 * every field and builds new attribute support seeded from the original's. Attribute storage and
 * on-set listener handling are forwarded to an AttributableOnSetImpl created with this object as
 * its owner.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.graph.model.PortDenotation;

import java.io.Serializable;

/**
 * Default implementation of a PortDenotation.
 */
class DefaultPortDenotation implements PortDenotation, Serializable
{
	private String name;
	/**
	 * These flags and numbers are final and set only at construction; a different description
	 * needs a new denotation object.
	 */
	private final boolean hierarchical;
	private final boolean input;
	private final boolean output;
	private final int inputCardinality;
	private final int outputCardinality;
	private final int inputAcceptanceLevel;
	private final int outputAcceptanceLevel;
	
	/**
	 * Per-instance attribute support; every attribute, event and listener method below forwards to
	 * it unchanged.
	 */
	private AttributableOnSetImpl attributableSupport;

	/**
	 * Creates a new port denotation for the given name.
	 * @param name the name of the port
	 */
	DefaultPortDenotation(String name)
	{
		// In the name-only form, new DefaultPortDenotation("a") ends as hierarchical, input and
		// output true, cardinalities 0 and 0, and acceptance levels -1 and -1.
		this(name, true, true);
	}

	/**
	 * Creates a new port denotation for the given name.
	 * @param name the name of the port
	 */
	DefaultPortDenotation(String name, boolean input, boolean output)
	{
		// Hierarchical defaults to true and both cardinalities default to 0.
		this(name, true, input, output, 0, 0);
	}
	
	DefaultPortDenotation(
		String name,
		boolean input,
		boolean output,
		int inputCardinality,
		int outputCardinality)
	{
		this(name, true, input, output, inputCardinality, outputCardinality);
	}
	
	/**
	 * Creates a new port denotation for the given name.
	 * @param name the name of the port
	 */
	DefaultPortDenotation(
		String name,
		boolean hierarchical,
		boolean input,
		boolean output,
		int inputCardinality,
		int outputCardinality)
	{
		// The acceptance levels are -1 for every constructor except the full one and the copy
		// constructor.
		this(name, hierarchical, input, output, inputCardinality, outputCardinality, -1, -1);
	}

	/**
	 * Creates a new port denotation for the given name.
	 * @param name the name of the port
	 */
	DefaultPortDenotation(
		String name,
		boolean hierarchical,
		boolean input,
		boolean output,
		int inputCardinality,
		int outputCardinality,
		int inputAcceptanceLevel,
		int outputAcceptanceLevel)
	{
		this.name = name;
		this.hierarchical = hierarchical;
		this.input = input;
		this.output = output;
		this.inputCardinality = inputCardinality;
		this.outputCardinality = outputCardinality;
		this.inputAcceptanceLevel = inputAcceptanceLevel;
		this.outputAcceptanceLevel = outputAcceptanceLevel;
		this.attributableSupport = new AttributableOnSetImpl(this);
	}
	
	/**
	 * A new AttributableOnSetImpl is built from the original's support object, with this copy as
	 * its owner.
	 */
	DefaultPortDenotation(DefaultPortDenotation copy)
	{
		this.name = copy.name;
		this.hierarchical = copy.hierarchical;
		this.input = copy.input;
		this.output = copy.output;
		this.inputCardinality = copy.inputCardinality;
		this.outputCardinality = copy.outputCardinality;
		this.inputAcceptanceLevel = copy.inputAcceptanceLevel;
		this.outputAcceptanceLevel = copy.outputAcceptanceLevel;
		this.attributableSupport = 
			new AttributableOnSetImpl(this, copy.attributableSupport);
	}

	public String getName() {
		return name;
	}

	public boolean isHierarchicalPort() {
		return hierarchical;
	}

	public boolean isInputPort() {
		return input;
	}

	public boolean isOutputPort() {
		return output;
	}

	public int getInputCardinality() {
		return inputCardinality;
	}
	
	public int getOutputCardinality() {
		return outputCardinality;
	}
	
	public int getInputAcceptanceLevel()
	{
		return inputAcceptanceLevel;
	}
	
	public int getOutputAcceptanceLevel()
	{
		return outputAcceptanceLevel;
	}

	/**
	 * DefaultPort's copy constructor calls this, so a copied port holds its own denotation object.
	 */
	public PortDenotation deepCopy() {
		return new DefaultPortDenotation(this);
	}

	public void addAttributableOnSetListener(AttributableOnSetListener l)
	{
		this.attributableSupport.addAttributableOnSetListener(l);
	}
	
	public void removeAttributableOnSetListener(AttributableOnSetListener l)
	{
		this.attributableSupport.removeAttributableOnSetListener(l);
	}

	public void enableAttributableEvents()
	{
		attributableSupport.enableAttributableEvents();
	}
	
	public void disableAttributableEvents()
	{
		attributableSupport.disableAttributableEvents();
	}
	
	public boolean areAttributableEventsEnabled()
	{
		return attributableSupport.areAttributableEventsEnabled();
	}

	/**
	 * Attribute getters and setters forward directly; DefaultNodeBuilder calls setAttributes here
	 * only with a non-empty set.
	 */
	public AttributeSet getAttributes()
	{
		return attributableSupport.getAttributes();
	}

	public AttributeSet getAttributesTree()
	{
		return attributableSupport.getAttributesTree();
	}

	public void setAttributes(AttributeSet attrs)
	{
		attributableSupport.setAttributes(attrs);
	}

	public void setAttributesTree(AttributeSet tree)
	{
		attributableSupport.setAttributesTree(tree);
	}

	public Attribute getAttribute(String name)
	{
		return attributableSupport.getAttribute(name);
	}

	public AttributeType getAttributeType(String name)
	{
		return attributableSupport.getAttributeType(name);
	}

	public Object getAttributeValue(String name)
	{
		return attributableSupport.getAttributeValue(name);
	}

	public void setAttribute(Attribute a)
	{
		attributableSupport.setAttribute(a);
	}

	public void setAttributeValue(String name, Object value)
	{
		attributableSupport.setAttributeValue(name, value);
	}

}
