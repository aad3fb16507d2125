package com.fensanix.graph.model;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.graph.event.GraphEventMediator;
import com.fensanix.graph.event.VetoableGraphEventMediator;

import java.util.List;

/**
 * The <code>GraphObject</code> interface serves as a root interface for all 
 * objects that comprise a graph (nodes, edges and subgraphs) and may be 
 * used for generalized treatment. A <code>GraphObject</code> implements 
 * the method in {@link  com.fensanix.generic.attribute.AttributableOnSet} 
 * interface that enables custom information storage and a set of methods that 
 * expose the object's label and description. In addition, it is possible to 
 * register different {@link GraphEventMediator} and 
 * {@link VetoableGraphEventMediator} objects to a graph object.
 * 
 * 
 * @see Graph
 * @see Node
 * @see Edge
 */
public interface GraphObject extends AttributableOnSet {

	/**
	 * Obtains the ID of the graph object.
	 * 
	 * @return the ID of the graph object
	 */
	public long getID();

	/**
	 * Obtains the <b>unique</b> ID of the graph object across graphs.
	 * 
	 * @return the unique ID of the graph object
	 */
	public long getUniqueID();
	
	/**
	 * Obtains the label of the graph object.
	 * 
	 * @return the label of the graph object
	 */
	public String getLabel();
	/**
	 * Sets the label for the graph object.
	 * 
	 * @param label the label to set
	 */
	public void setLabel(String label);


	/**
	 * Gets the textual description of the graph object.
	 * 
	 * @return the graph object description
	 */
	public String getDescription();
	/**
	 * Sets the textual description of the graph object.
	 * 
	 * @param description the graph object description
	 */
	public void setDescription(String description);

	
	/**
	 * Adds the custom attribute to the graph object.
	 * 
	 * @param attribute the attribute to be added
	 */
	public void addCustomAttribute(Attribute attribute);
	/**
	 * Removes the custom attribute from the graph object.
	 * 
	 * @param id the name of the custom attribute to be removed
	 */
	public void removeCustomAttribute(String id);
	
	/**
	 * Obtains the set of custom attributes.
	 * 
	 * @return the set of custom attributes
	 */
	public AttributeSet getCustomAttributes();
	/**
	 * Sets the custom attributes.
	 * 
	 * @param customAttr the custom attributes to set
	 */
	public void setCustomAttributes(AttributeSet customAttr);
	
	
	/**
	 * Assigns a new value to the given attribute.
	 */
	public boolean assertCustomAttribute(String ns, Object value) 
	throws IllegalValueException, ConstraintViolationException, 
		IllegalNameException;
	
	/**
	 * Assigns a new value to the given attribute.
	 */
	public boolean assertCustomAttribute(Attribute attrib) 
	throws IllegalValueException, ConstraintViolationException, 
		IllegalNameException;
	
	
	/**
	 * Obtains the parent graph of the object.
	 * 
	 * @return the parent graph of the object
	 */
    public GraphObjectContainer getParentContainer();
	

	/**
	 * Registers a graph event mediator to the graph object.
	 * 
	 * @param ev the event mediator
	 */
	public void registerEventMediator(GraphEventMediator ev);
	
	/**
	 * Registers a graph event mediator to the graph object within a progagation
	 * cycle.
	 * 
	 * @param ev the event mediator
	 */
	public void registerEventMediatorInternal(GraphEventMediator ev);
	
	
	/**
	 * Registers a vetoable graph event mediator to the graph object.
	 * 
	 * @param vge the event mediator
	 */
	public void registerVetoableEventMediator(VetoableGraphEventMediator vge);
	
	
	/**
	 * Fills in the given dump list with diagnostic information about the 
	 * graph object, degree of which depends on the level parameter.
	 * 
	 * 
	 * @param temp the temporal dump information
	 * @param level the dump level
	 */
	public void fillInDump(List temp, int level);
	
}
