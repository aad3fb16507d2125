/*
 * Implements the GraphObject contract for nodes and edges: an ID, a label, a description and an
 * optional set of custom attributes, all reachable through one path-addressed attribute view. In
 * that view the top category is the object type ("Node", "Edge" or "GraphObject"), which holds
 * Label and Description, or "Custom", which holds the custom set. Callers use '.' in names, and it
 * is turned into ':' internally. Each mutator first changes the state through a shared internal
 * helper. Then, only when events are enabled and a listener is registered, it builds paired
 * new/old immutable sets nested under the category name and passes them to fireAttributesChanged.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.event.GraphEventMediator;
import com.fensanix.graph.event.VetoableGraphEventMediator;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphObject;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.GraphObjectID;
import com.fensanix.graph.model.Node;

import java.util.Iterator;

/**
 * default implementation of the GraphObject interface.<br>
 * this class reconciles the functionality of Node and Edge in one class.<br>
 */

abstract class AbstractGraphObject implements GraphObject {

	
	/* ******************************************************
	 * member variables (and constructors and cloning routines)
	 * ******************************************************/
	
	protected long id;
	
	/**
	 * Set once in the constructors from the runtime class, and used as the category name for label
	 * and description paths, e.g. "Node.Label" or "Edge.Description".
	 */
	protected String objecttype;
	protected String label;
	protected String description;
	
	/**
	 * Stays null while the object has no custom attributes, and removeCustomAttribute sets it back
	 * to null when it becomes empty, so every reader null-checks it.
	 */
	protected AttributeSet customAttributes;
	
	/* the graph containing this object */
	protected DefaultGraph graphinternal;
	
	/**
	 * Only one of the two conditions for firing; isAttributableActive also needs a registered
	 * listener.
	 */
	protected boolean doAttributableEvents;
	
	
	/**
	 * Delegates with the label "no label"; the description starts as "<empty>".
	 */
	public AbstractGraphObject() {
		this("no label");
	}
	
	
	/** creates a new default graph object with the specified label string */
	AbstractGraphObject(String label) {
		// -1 marks "no ID assigned yet"; setID() draws a fresh ID only while the value is -1.
		id = -1;
		this.label = label;
		description = "<empty>";
		objecttype = "GraphObject";
		// instanceof on this already sees the concrete subclass inside the constructor; a subclass
		// that is neither Node nor Edge keeps "GraphObject".
		if (this instanceof Node)
			objecttype = "Node";
		else if (this instanceof Edge)
			objecttype = "Edge";
		doAttributableEvents = true;
	}
	
	
	/**
	 * contructor needed for cloning the object.
	 * @param id the new id assigned to the object
	 * @param obj the object cloned from
	 */
	AbstractGraphObject(long id, AbstractGraphObject obj) {
		// The ID comes from the caller instead of the source object, so a clone can get its own
		// identity.
		this.id = id;
		this.label = obj.label;
		this.description = obj.description;
		objecttype = "GraphObject";
		if (this instanceof Node)
			objecttype = "Node";
		else if (this instanceof Edge)
			objecttype = "Edge";

		// The custom set is cloned instead of shared; if cloning throws, the copy keeps a null
		// custom set, i.e. no custom attributes.
		if (obj.customAttributes != null) {
			try {
				customAttributes = (AttributeSet) ((AttributeCollection) obj.customAttributes).clone();
			} catch (CloneNotSupportedException cnse) {}
		}

		// Listener and mediators are transient fields not set here, so a clone starts with none
		// registered but with events enabled.
		doAttributableEvents = true;
	}
	
	
	
	/* ******************************************************
	 * method implementations used by this class
	 * ******************************************************/
	
	/* ID-STUFF ********************************************/
	
	/**
	 * sets a new ID for this object.<br>
	 */
	public void setID() {
		// Idempotent: only the first call draws from GraphObjectID. setID(long) overwrites
		// unconditionally, and setting -1 lets setID() draw again.
		if (id == -1)
			id = GraphObjectID.getNextID();
	}
	
	/**
	 * sets a new ID for this object.<br>
	 */
	public void setID(long id) {
		this.id = id;
	}
	
	
	/**
	 * returns the ID of this graph object.<br>
	 * @return the ID of this graph object
	 */
	public long getID() {
		return id;
	}
	
	
	public long getUniqueID() {
		// Identity hash of this instance, unrelated to id; it is not stable across runs and
		// distinct objects can share a value.
		return System.identityHashCode(this);
	}
	
	
	
	/* LABEL-STUFF ********************************************/
	
	/**
	 * returns the string label assigned to this object.<br>
	 * @return the string label assigned to this graph object
	 */
	public String getLabel() {
		return label;
	}
	
	
	/**
	 * assigns a String label to this object.<br>
	 * @param newLabel the string to be assigned as the object's label
	 */
	public void setLabel(String newLabel) {
		
		// All sets stay null unless events are active; null sets make internalSetName skip
		// recording and make fireAttributesChanged return at once.
		AttributeFactory fac = null;
		AttributeSet newAttributes = null;
		AttributeSet oldAttributes = null;
		AttributeSet newCategory = null;
		AttributeSet oldCategory = null;
		
		if (isAttributableActive()) {
			fac = AttributeFactory.newInstance();
			newAttributes = fac.newAttributeSet();
			oldAttributes = fac.newAttributeSet();
			newCategory = fac.newAttributeSet();
			oldCategory = fac.newAttributeSet();
		}
		
		// The label changes here whether or not events are active; the helper only fills the
		// categories when they are non-null.
		internalSetName(fac, newLabel, newCategory, oldCategory);
		
		// Both categories are filled only when the label actually changed, e.g. setLabel("a") on a
		// label "a" leaves them empty, nothing is wrapped and no event fires.
		if (newCategory != null && newCategory.size() > 0 && oldCategory != null && oldCategory.size() > 0) {
			try {
				// For a Node renamed from "a" to "b" the payloads become new {Node:{Label:"b"}}
				// and old {Node:{Label:"a"}}.
				newAttributes.add(
						fac.immutableAttribute(
						fac.newAttribute(
								objecttype, 
								fac.immutableAttributeSet(newCategory))));
				oldAttributes.add(
						fac.immutableAttribute(
						fac.newAttribute(
								objecttype, 
								fac.immutableAttributeSet(oldCategory))));
			} catch (IllegalAttributeException iae) {
			} catch (IllegalNameException ine) {
			} catch (IllegalValueException ive) {
			} catch (ConstraintViolationException cve) {}
		}
		
		// Null is passed when inactive; the wrapping into immutable sets happens only for payloads
		// that exist.
		fireAttributesChanged(
				newAttributes != null ? fac.immutableAttributeSet(newAttributes) : null, 
				oldAttributes != null ? fac.immutableAttributeSet(oldAttributes) : null);
	}
	
	
	/**
	 * Shared by setLabel and setAttributes; it records the plain "Label" key and leaves wrapping
	 * under the object type to the caller.
	 */
	protected final void internalSetName(AttributeFactory fac, String newLabel, AttributeSet newCategory, AttributeSet oldCategory) {
		// Calls equals on the current label, so label must be non-null here; an equal value
		// changes nothing and records nothing.
		if (!label.equals(newLabel)) {
			String oldLabel = label;
			label = newLabel;
			// Null categories mean the caller is not tracking changes, so the new value is set
			// without a record.
			if (newCategory != null && oldCategory != null) {
				try {
					newCategory.add(fac.immutableAttribute(fac.newAttribute("Label", label)));
					oldCategory.add(fac.immutableAttribute(fac.newAttribute("Label", oldLabel)));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
		}
	}
	
	
	
	/* DESCRIPTION-STUFF ********************************************/
	
	/**
	 * returns the string description assigned to this object.<br>
	 * @return the string description assigned to this graph object
	 */
	public String getDescription() {
		return description;
	}
	
	
	/**
	 * assigns a String description to this object.<br>
	 * @param newDescription the string to be assigned as the object's description
	 */
	public void setDescription(String newDescription) {
		
		AttributeFactory fac = null;
		AttributeSet newAttributes = null;
		AttributeSet oldAttributes = null;
		AttributeSet newCategory = null;
		AttributeSet oldCategory = null;
		
		if (isAttributableActive()) {
			fac = AttributeFactory.newInstance();
			newAttributes = fac.newAttributeSet();
			oldAttributes = fac.newAttributeSet();
			newCategory = fac.newAttributeSet();
			oldCategory = fac.newAttributeSet();
		}

		// Same flow as setLabel, with Description instead of Label.
		internalSetDescription(fac, newDescription, newCategory, oldCategory);
		
		if (newCategory != null && newCategory.size() > 0 && oldCategory != null && oldCategory.size() > 0) {
			try {
				newAttributes.add(
						fac.immutableAttribute(
						fac.newAttribute(
								objecttype, 
								fac.immutableAttributeSet(newCategory))));
				oldAttributes.add(
						fac.immutableAttribute(
						fac.newAttribute(
								objecttype, 
								fac.immutableAttributeSet(oldCategory))));
			} catch (IllegalAttributeException iae) {
			} catch (IllegalNameException ine) {
			} catch (IllegalValueException ive) {
			} catch (ConstraintViolationException cve) {}
		}
		
		fireAttributesChanged(
				newAttributes != null ? fac.immutableAttributeSet(newAttributes) : null, 
				oldAttributes != null ? fac.immutableAttributeSet(oldAttributes) : null);
	}
	
	
	/**
	 * Same contract as internalSetName, for the "Description" key.
	 */
	protected final void internalSetDescription(AttributeFactory fac, String newDescription, AttributeSet newCategory, AttributeSet oldCategory) {
		// The current description must be non-null; an unchanged value records nothing.
		if (!description.equals(newDescription)) {
			String oldDescription = description;
			description = newDescription;
			if (newCategory != null && oldCategory != null) {
				try {
					newCategory.add(fac.immutableAttribute(fac.newAttribute("Description", description)));
					oldCategory.add(fac.immutableAttribute(fac.newAttribute("Description", oldDescription)));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
		}
	}
	
	
	
	/* CUSTOM-ATTRIBUTE-STUFF ********************************************/

	/**
	 * sets a new custom attribute for this object.<br>
	 * @param newAttr the attribute to be added
	 */
	public void addCustomAttribute(Attribute newAttr) {
		// Created on first use, so an object without custom attributes keeps null.
		if (customAttributes == null)
			customAttributes = AttributeFactory.newInstance().newAttributeSet();
		try {
			// The add happens before any event work; if it throws, control jumps to the outer
			// catch and no event fires.
			customAttributes.add(newAttr);
			
			AttributeFactory fac = null;
			AttributeSet newAttributes = null;
			AttributeSet oldAttributes = null;
			AttributeSet newCategory = null;
			AttributeSet oldCategory = null;
			
			if (isAttributableActive()) {
				fac = AttributeFactory.newInstance();
				newAttributes = fac.newAttributeSet();
				oldAttributes = fac.newAttributeSet();
				newCategory = fac.newAttributeSet();
				oldCategory = fac.newAttributeSet();
			}

			Attribute attr;
			// Copies every custom attribute, not only the one just added, into both categories, so
			// both payloads hold the full set as it is after the add.
			for (Iterator i = customAttributes.iterator(); i.hasNext();) {
				attr = (Attribute) i.next();
				if (newCategory != null && oldCategory != null) {
					try {
						// Each attribute is cloned before wrapping, so the payload does not hold
						// the stored attribute objects themselves.
						newCategory.add(fac.immutableAttribute((Attribute) attr.clone()));
						oldCategory.add(fac.immutableAttribute((Attribute) attr.clone()));
					} catch (IllegalAttributeException iae) {
					} catch (ConstraintViolationException cve) {
					} catch (CloneNotSupportedException cnse) {}
				}
			}
			
			// Unlike setLabel, this wraps even when the categories are empty, which yields a
			// "Custom" entry holding an empty set.
			if (newAttributes != null && oldAttributes != null) {
				try {
					newAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									"Custom", 
									fac.immutableAttributeSet(newCategory))));
					oldAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									"Custom", 
									fac.immutableAttributeSet(oldCategory))));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
			
			fireAttributesChanged(
					newAttributes != null ? fac.immutableAttributeSet(newAttributes) : null, 
					oldAttributes != null ? fac.immutableAttributeSet(oldAttributes) : null);
		} catch (IllegalAttributeException iae) {
		} catch (ConstraintViolationException cve) {}
	}
	
	
	/**
	 * removes an attribute with the specified name from the object's CustomAttributes.<br>
	 * @param name the name of the attribute to be removed
	 */
	public void removeCustomAttribute(String name) {
		Attribute removed = null;
		if (customAttributes != null) {
			// remove returns the removed attribute or null; null means the name was absent and
			// nothing is reported.
			removed = customAttributes.remove(name);
		
			if (removed != null) {
				AttributeFactory fac = null;
				AttributeSet newAttributes = null;
				AttributeSet oldAttributes = null;
				AttributeSet newCategory = null;
				AttributeSet oldCategory = null;
				
				if (isAttributableActive()) {
					fac = AttributeFactory.newInstance();
					newAttributes = fac.newAttributeSet();
					oldAttributes = fac.newAttributeSet();
					newCategory = fac.newAttributeSet();
					oldCategory = fac.newAttributeSet();
				}

				Attribute attr;
				// Iterates after the removal, so both payloads list the attributes that remain.
				for (Iterator i = customAttributes.iterator(); i.hasNext();) {
					attr = (Attribute) i.next();
					if (newCategory != null && oldCategory != null) {
						try {
							newCategory.add(fac.immutableAttribute((Attribute) attr.clone()));
							oldCategory.add(fac.immutableAttribute((Attribute) attr.clone()));
						} catch (IllegalAttributeException iae) {
						} catch (ConstraintViolationException cve) {
						} catch (CloneNotSupportedException cnse) {}
					}
				}
				
				if (newAttributes != null && oldAttributes != null) {
					try {
						newAttributes.add(
								fac.immutableAttribute(
								fac.newAttribute(
										"Custom", 
										fac.immutableAttributeSet(newCategory))));
						oldAttributes.add(
								fac.immutableAttribute(
								fac.newAttribute(
										"Custom", 
										fac.immutableAttributeSet(oldCategory))));
					} catch (IllegalAttributeException iae) {
					} catch (IllegalNameException ine) {
					} catch (IllegalValueException ive) {
					} catch (ConstraintViolationException cve) {}
				}
				
				fireAttributesChanged(
						newAttributes != null ? fac.immutableAttributeSet(newAttributes) : null, 
						oldAttributes != null ? fac.immutableAttributeSet(oldAttributes) : null);
			}
			
			// An emptied set goes back to null, so getCustomAttributes returns null and
			// getAttributes leaves out "Custom".
			if (customAttributes.size() == 0)
				customAttributes = null;
		}
	}
	
	
	/**
	 * returns a clone of the AttributeSet that hold the custom attributes of
	 * this object.<br>
	 * @return the plain AttributeSet containing the custom attributes' data
	 */
	public AttributeSet getCustomAttributes() {
		// Returns null, not an empty set, when there are no custom attributes.
		if (customAttributes == null)
			return null;
		
		try {
			// Hands out a clone instead of the field; a failed clone also gives null, the same
			// result as having no custom attributes.
			return (AttributeSet) ((AttributeCollection) customAttributes).clone();
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}
	
	
	/**
	 * sets the given attribute as custom attribute.<br>
	 * @return true if no custom attribute with that name existed before
	 */
	public boolean assertCustomAttribute(Attribute attr) throws IllegalNameException, IllegalValueException, ConstraintViolationException {
		// A null attribute throws InvalidArgumentException, not one of the declared exceptions.
		if (attr == null)
			throw new InvalidArgumentException("can't set attribute. reason: given attribute must not be null");
		
		boolean isNew = false;
		
		// Splits at the last separator: "a.b.c" becomes name "a:b:c", path "a:b", last "c"; a
		// plain "x" gives path "" and last "x".
		String name = attr.getName().replace('.', ':');
		String path = name.indexOf(':') != -1 ? name.substring(0, name.lastIndexOf(':')) : "";
		String last = name.indexOf(':') != -1 ? name.substring(name.lastIndexOf(':') + 1) : name;

		try {
			// Checked before writing: true when there is no custom set yet or the full path is
			// absent.
			isNew = customAttributes == null || AttributeOperations.findByPath(customAttributes, name) == null;

			// The leaf is rebuilt under its last name segment, keeping the value, the constraint
			// and the mutability of the given attribute.
			Attribute last_attr = AttributeFactory.newInstance().newAttribute(last, attr.getValue(), attr.getConstraint());
			last_attr.setMutable(attr.isMutable());
			AttributeSet as;
			// For a path, createAttributeSetPath nests the leaf in sets along the path; the result
			// is merged through setCustomAttributes, which also fires the event.
			if (path.length() > 0)
				as = AttributeOperations.createAttributeSetPath(path, last_attr);
			else {
				as = AttributeFactory.newInstance().newAttributeSet();
				as.add(last_attr);
			}
			setCustomAttributes(as);
		} catch (IllegalAttributeException iae) {}

		return isNew;
	}
	
	
	public boolean assertCustomAttribute(String name, Object value) throws IllegalNameException, IllegalValueException, ConstraintViolationException {
		// Convenience form; the built attribute carries no constraint.
		return assertCustomAttribute(AttributeFactory.newInstance().newAttribute(name, value));
	}
	

	/**
	 * (re)sets the attribute set containing custom attributes to a cloned/plain
	 * representation of the given parameter.
	 * @param attrs the plain attribute set containing the attributes to be added.
	 */
	public void setCustomAttributes(AttributeSet attrs) {
		
		AttributeFactory fac = null;
		AttributeSet newAttributes = null;
		AttributeSet oldAttributes = null;
		AttributeSet newCategory = null;
		AttributeSet oldCategory = null;
		// Filled by the merge with what it reports as changed; stays null when inactive, so the
		// merge then runs without tracking.
		AttributeSet changes = null;
		
		if (isAttributableActive()) {
			fac = AttributeFactory.newInstance();
			newAttributes = fac.newAttributeSet();
			oldAttributes = fac.newAttributeSet();
			newCategory = fac.newAttributeSet();
			oldCategory = fac.newAttributeSet();
			changes = fac.newAttributeSet();
		}
		
		// The merge returns the set that replaces the field, and the changes set is read
		// afterwards as the event payload.
		customAttributes = AttributeUtilities.mergeCustomAttributes(customAttributes, attrs, changes);
		
		
		if (changes != null && changes.size() > 0) {
			Attribute attr;
			for (Iterator i = changes.iterator(); i.hasNext();) {
				attr = (Attribute) i.next();
				try {
					// The same change is cloned into both categories, so the new and old payloads
					// hold the same content.
					newCategory.add(fac.immutableAttribute((Attribute) attr.clone()));
					oldCategory.add(fac.immutableAttribute((Attribute) attr.clone()));
				} catch (IllegalAttributeException iae) {
				} catch (ConstraintViolationException cve) {
				} catch (CloneNotSupportedException cnse) {}
			}
		}
		
		// Wraps only when the merge reported changes, so a merge that changes nothing fires no
		// event.
		if (newCategory != null && newCategory.size() > 0 && oldCategory != null && oldCategory.size() > 0) {
			try {
				newAttributes.add(
						fac.immutableAttribute(
						fac.newAttribute(
								"Custom", 
								fac.immutableAttributeSet(newCategory))));
				oldAttributes.add(
						fac.immutableAttribute(
						fac.newAttribute(
								"Custom", 
								fac.immutableAttributeSet(oldCategory))));
			} catch (IllegalAttributeException iae) {
			} catch (IllegalNameException ine) {
			} catch (IllegalValueException ive) {
			} catch (ConstraintViolationException cve) {}
		}
		
		fireAttributesChanged(
				newAttributes != null ? fac.immutableAttributeSet(newAttributes) : null, 
				oldAttributes != null ? fac.immutableAttributeSet(oldAttributes) : null);
	}
	
	

	/* PARENT-CONTAINER-STUFF ********************************************/
	
	/**
	 * returns the parent GraphObjectContainer for this graph object.<br>
	 * @return the GraphObjectContainer containing this object
	 */
	public GraphObjectContainer getParentContainer() {
		// Null when the object is in no graph; when the owning graph's isInSubgraph is set, that
		// container is returned instead of the graph.
		if (graphinternal == null)
			return null;
		else {
			if (graphinternal.isInSubgraph != null)
				return graphinternal.isInSubgraph;
			else
				return graphinternal;
		}
	}
	

	
	/* EVENT-STUFF ********************************************/
	
	protected transient GraphEventMediator mediator;
	/**
	 * The register methods only store these; nothing in this class reads them.
	 */
	protected transient GraphEventMediator mediatorInternal;
	protected transient VetoableGraphEventMediator vmediator;
	
	
	/**
	 * registers an event mediator (callback) to be called when a change has been 
	 * made to this graph object.<br>
	 * @param mediator the event mediator to be registered
	 */
	public void registerEventMediator(GraphEventMediator mediator) { 
		// Holds one mediator per kind: registering replaces the previous one, and null clears it.
		this.mediator = mediator;
	}
	
	
	/**
	 * registers an internal event mediator (callback) to be called when a change has been 
	 * made to this graph object.<br>
	 * @param mediator the event mediator to be registered
	 */
	public void registerEventMediatorInternal(GraphEventMediator mediator) { 
		this.mediatorInternal = mediator;
	}

	
	/**
	 * registers an event mediator (callback) to be called when a change to this 
	 * graph object is about to be made.<br>
	 * @param mediator the event mediator to be registered
	 */
	public void registerVetoableEventMediator(VetoableGraphEventMediator mediator) { 
		this.vmediator = mediator;
	}

	
	
	/* ATTRIBUTES ******************************************/
	
	public Attribute getAttribute(String name) {
		
		// Both a null name and a name containing ':' throw InvalidArgumentException; callers must
		// separate with '.'.
		if (name == null)
			throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
		
		if (name.indexOf(":") != -1)
			throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
		
		// Splits at the first separator: "Node.Label" gives "Node" and "Label", and "Custom.a.b"
		// gives "Custom" and "a:b".
		String modname = name.replace('.', ':');
		
		String nodename;
		String restofname;
		
		// Without a separator the whole name is the category and restofname stays "".
		nodename = name;
		restofname = ""; 
		
		if (modname.indexOf(':') != -1) {
			nodename = modname.substring(0, modname.indexOf(':'));
			restofname = modname.substring(modname.indexOf(':') + 1);
		}
		
		Object obj = null; // returned object
		Constraint c = null;
		
		boolean mutable = true;
		
		Attribute result = null;
		
		/* basic attribute? */
		if (nodename.equals(objecttype)) {
			// "Node.Label" and "Node.Description" give the string; "Node" alone gives a set with
			// both; any other rest, e.g. "Node.Color", leaves obj null.
			if (restofname.equals("Label")) {
				obj = getLabel();
			} else
			if (restofname.equals("Description")) {
				obj = getDescription();
			} else {
				if (restofname.length() == 0) {
					try {
						// A failure while building the set is swallowed and the method returns
						// null.
						obj = buildLabelDescriptionAttributes(AttributeFactory.newInstance());
					} catch (Exception e) {}
				}
			}
		} else 

		/* custom attribute? */
		if (nodename.equals("Custom")) {
			try {
				if (customAttributes != null) {
					if (restofname.length() > 0 ) {
						// Resolves the nested path and keeps the stored constraint and mutability
						// for the result.
						Attribute attr = AttributeOperations.findByPath(customAttributes, restofname);
						if (attr != null) {
							obj = attr.getValue();
							c = attr.getConstraint();
							mutable = attr.isMutable();
						}
					} else {
						// "Custom" alone returns a clone of the whole custom set.
						obj = getCustomAttributes();
					}
				}
			} catch (Exception e) {}
		}

		// The result is named with the caller's dotted name; it is null when nothing matched or
		// creation failed.
		if (obj != null) {
			try {
				Attribute attr = AttributeFactory.newInstance().newAttribute(name, obj, c);
				attr.setMutable(mutable);
				result = attr;
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	public void setAttribute(Attribute attr) throws IllegalValueException, ConstraintViolationException {
		if (attr == null)
			throw new InvalidArgumentException("can't set attribute. reason: given attribute must not be null");
		// Only name and value are used; the constraint and mutability of the given attribute are
		// ignored.
		setAttributeValue(attr.getName(), attr.getValue());
	}
	
	public Object getAttributeValue(String name) {
		Attribute attr = getAttribute(name);
		// Null both for unknown names and for attributes whose value is null.
		return (attr != null ? attr.getValue() : null);
	}
	
	
	public void setAttributeValue(String name, Object value) throws IllegalValueException, ConstraintViolationException {

		if (name == null)
			throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
		
		if (name.indexOf(":") != -1)
			throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
		
		String modname = name.replace('.', ':');
		
		String nodename;
		String restofname;
		
		nodename = name;
		restofname = ""; 
		
		if (modname.indexOf(':') != -1) {
			nodename = modname.substring(0, modname.indexOf(':'));
			restofname = modname.substring(modname.indexOf(':') + 1);
		}
		
		// isKnownCategoryName is true for "Node", "Custom" and any custom path whose value is
		// itself a set; for these the value must be an AttributeSet, or IllegalValueException is
		// thrown.
		if (isKnownCategoryName(name)) {
			if (value instanceof AttributeSet) {
				AttributeSet as = getAttributes();
				// Edits the snapshot from getAttributes and writes it back with setAttributes,
				// which fires the event; if the path is not found, control falls through to the
				// branches below.
				Attribute attr = AttributeOperations.findByPath(as, modname);
				if (attr != null) {
					attr.setValue(value);
					setAttributes(as);
					return;
				}
			} else
				throw new IllegalValueException("Value must be of type AttributeSet when setting a category attribute!");
		}

		/* basic attribute? */
		if (nodename.equals(objecttype)) {
			// The value is cast to String, so a non-String throws ClassCastException; other names
			// under the object type are silently ignored.
			if (restofname.equals("Label")) {
				setLabel((String) value);
				return;
			} else
			if (restofname.equals("Description")) {
				setDescription((String) value);
				return;
			}
		} else 

		/* custom attribute? */
		if (nodename.equals("Custom")) {

			// For "Custom.a.b" restofname is "a:b", so path is "a" and last is "b".
			String path = restofname.indexOf(':') != -1 ? restofname.substring(0, restofname.lastIndexOf(':')) : "";
			String last = restofname.indexOf(':') != -1 ? restofname.substring(restofname.lastIndexOf(':') + 1) : restofname;
			
			try {
				AttributeSet as = null;
				// An existing path is overwritten and an unknown one is ignored
				// (assertCustomAttribute creates new ones); bare "Custom" casts the value to
				// AttributeSet and merges it.
				if (restofname.length() > 0) {
					if (customAttributes != null && AttributeOperations.findByPath(customAttributes, restofname) != null) {
						Attribute attr = AttributeFactory.newInstance().newAttribute(last, value);
						if (path.length() > 0)
							as = AttributeOperations.createAttributeSetPath(path, attr);
						else {
							as = AttributeFactory.newInstance().newAttributeSet();
							as.add(attr);
						}
					}
				} else {
					as = (AttributeSet) value;
				}
				if (as != null)
					setCustomAttributes(as);
			} catch (IllegalValueException ive) {
				// The declared exceptions and ClassCastException are rethrown; any other failure
				// is swallowed.
				throw ive;
			} catch (ConstraintViolationException cve) {
				throw cve;
			} catch (ClassCastException cce) {
				throw cce;
			} catch (Exception e) {}
			
		}
		
	}
	
	
	public AttributeType getAttributeType(String name) {
		// Throws UnsupportedMethodException on every call.
		throw new UnsupportedMethodException("operation not supported!");
	}
	
	
	public AttributeSet getAttributes() {
		
		// Builds a fresh snapshot shaped {objecttype:{Label, Description}, Custom:{...}}; the
		// Custom entry is present only when custom attributes exist.
		AttributeFactory fac = AttributeFactory.newInstance();
		AttributeSet newCategory = fac.newAttributeSet();
		
		try {
			AttributeSet as = buildLabelDescriptionAttributes(fac);
			newCategory.add(fac.newAttribute(objecttype, as));
		} catch (AttributeException ae) {
		} catch (ConstraintViolationException cve) {}
		
		if (customAttributes != null) {
			AttributeSet as = fac.newAttributeSet();
			Attribute attr;
			for (Iterator i = customAttributes.iterator(); i.hasNext(); ) {
				attr = (Attribute) i.next();
				try {
					// Only the top-level custom attributes are cloned one by one; one that fails
					// to clone or add is skipped.
					as.add((Attribute) attr.clone());
				} 
				catch (CloneNotSupportedException cnse) {}
				catch (IllegalAttributeException iae) {}
				catch (ConstraintViolationException cve) {}
			}
			
			try {
				newCategory.add(fac.newAttribute("Custom", as));
			} catch (IllegalAttributeException iae) {
			} catch (IllegalNameException ine) {
			} catch (IllegalValueException ive) {
			} catch (ConstraintViolationException cve) {}
		}
		
		return newCategory;
	}
	
	
	/**
	 * Null throws InvalidArgumentException; a category that is missing from the set leaves that
	 * part unchanged.
	 */
	public void setAttributes(AttributeSet category) {
		if (category == null)
			throw new InvalidArgumentException("Argument may not be null.");
		
		AttributeFactory fac = null;
		AttributeSet newAttributes = null;
		AttributeSet oldAttributes = null;
		
		if (isAttributableActive()) {
			fac = AttributeFactory.newInstance();
			newAttributes = fac.newAttributeSet();
			oldAttributes = fac.newAttributeSet();
		}
		
		/* handle object type category */
		Attribute attr = category.get(objecttype);
		if (attr != null) {
			
			AttributeSet newCategory = null;
			if (isAttributableActive()) {
				newCategory = fac.newAttributeSet();
			}
			
			// The old-side collector exists only when changes are tracked.
			AttributeSet oldCategory = newCategory != null ? fac.newAttributeSet() : null;
			// The category value is cast to AttributeSet; a missing Label or Description leaves
			// that field as it is.
			AttributeSet as = (AttributeSet) attr.getValue();
			attr = as.get("Label");
			if (attr != null)
				internalSetName(fac, (String) attr.getValue(), newCategory, oldCategory);
			
			attr = as.get("Description");
			if (attr != null)
				internalSetDescription(fac, (String) attr.getValue(), newCategory, oldCategory);
			
			// Unlike setLabel, old and new are wrapped separately, each only when it holds
			// entries.
			if (oldCategory != null && oldCategory.size() > 0) {
				try {
					oldAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									objecttype, 
									fac.immutableAttributeSet(oldCategory))));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
			
			if (newCategory != null && newCategory.size() > 0) {
				try {
					newAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									objecttype, 
									fac.immutableAttributeSet(newCategory))));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
		}
		
		/* handle custom category */
		attr = category.get("Custom");
		if (attr != null) {
			AttributeSet newCategory = null;
			AttributeSet oldCategory = null;
			AttributeSet changes = null;
			if (isAttributableActive()) {
				newCategory = fac.newAttributeSet();
				oldCategory = fac.newAttributeSet();
				changes = fac.newAttributeSet();
			}
			
			// Same merge as setCustomAttributes, applied to the "Custom" category value.
			customAttributes = AttributeUtilities.mergeCustomAttributes(customAttributes, (AttributeSet) attr.getValue(), changes);
			
			if (changes != null && changes.size() > 0) {
				Attribute a;
				for (Iterator i = changes.iterator(); i.hasNext();) {
					a = (Attribute) i.next();
					try {
						newCategory.add(fac.immutableAttribute((Attribute) a.clone()));
						oldCategory.add(fac.immutableAttribute((Attribute) a.clone()));
					} catch (IllegalAttributeException iae) {
					} catch (ConstraintViolationException cve) {
					} catch (CloneNotSupportedException cnse) {}
				}
			}
		
			if (newCategory != null && newCategory.size() > 0 && oldCategory != null && oldCategory.size() > 0) {
				try {
					newAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									"Custom", 
									fac.immutableAttributeSet(newCategory))));
					oldAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									"Custom", 
									fac.immutableAttributeSet(oldCategory))));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
		}
		
		// Both categories are reported in one event.
		fireAttributesChanged(
				newAttributes != null ? fac.immutableAttributeSet(newAttributes) : null, 
				oldAttributes != null ? fac.immutableAttributeSet(oldAttributes) : null);
	}
	
	
	/**
	 * Flat form: Description at top level, no Label and no object-type wrapper; "Custom" is built
	 * as in getAttributes.
	 */
	public AttributeSet getAttributesTree() {
		AttributeFactory fac = AttributeFactory.newInstance();
		AttributeSet newCategory = fac.newAttributeSet();
		try {
			newCategory.add(fac.newAttribute("Description", description));
		} catch (AttributeException ae) {
		}  catch (ConstraintViolationException cve) {}
		
		if (customAttributes != null) {
			AttributeSet as = fac.newAttributeSet();
			Attribute attr;
			for (Iterator i = customAttributes.iterator(); i.hasNext(); ) {
				attr = (Attribute) i.next();
				try {
					as.add((Attribute) attr.clone());
				} 
				catch (CloneNotSupportedException cnse) {}
				catch (IllegalAttributeException iae) {}
				catch (ConstraintViolationException cve) {}
			}
			
			try {
				newCategory.add(fac.newAttribute("Custom", as));
			} catch (IllegalAttributeException iae) {
			} catch (IllegalNameException ine) {
			} catch (IllegalValueException ive) {
			} catch (ConstraintViolationException cve) {}
		}
		
		return newCategory; 
	}
	
	
	public void setAttributesTree(AttributeSet tree) {
		if (tree == null)
			throw new InvalidArgumentException("Argument may not be null.");
		
		AttributeFactory fac = null;
		AttributeSet newAttributes = null;
		AttributeSet oldAttributes = null;
		
		if (isAttributableActive()) {
			fac = AttributeFactory.newInstance();
			newAttributes = fac.newAttributeSet();
			oldAttributes = fac.newAttributeSet();
		}
		
		/* handle object type category */
		Attribute attr = tree.get("Description");
		if (attr != null) {
			
			AttributeSet newCategory = null;
			if (isAttributableActive()) {
				newCategory = fac.newAttributeSet();
			}
			
			internalSetDescription(fac, (String) attr.getValue(), newCategory, oldAttributes);
			
			if (newCategory != null && newCategory.size() > 0) {
				try {
					newAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									objecttype, 
									fac.immutableAttributeSet(newCategory))));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
		}
		
		/* handle custom category */
		attr = tree.get("Custom");
		if (attr != null) {
			AttributeSet newCategory = null;
			AttributeSet oldCategory = null;
			AttributeSet changes = null;
			if (isAttributableActive()) {
				newCategory = fac.newAttributeSet();
				oldCategory = fac.newAttributeSet();
				changes = fac.newAttributeSet();
			}
			
			// Same merge and change tracking as in setAttributes.
			customAttributes = AttributeUtilities.mergeCustomAttributes(customAttributes, (AttributeSet) attr.getValue(), changes);
			
			if (changes != null && changes.size() > 0) {
				Attribute a;
				for (Iterator i = changes.iterator(); i.hasNext();) {
					a = (Attribute) i.next();
					try {
						newCategory.add(fac.immutableAttribute((Attribute) a.clone()));
						oldCategory.add(fac.immutableAttribute((Attribute) a.clone()));
					} catch (IllegalAttributeException iae) {
					} catch (ConstraintViolationException cve) {
					} catch (CloneNotSupportedException cnse) {}
				}
			}
		
			if (newCategory != null && newCategory.size() > 0 && oldCategory != null && oldCategory.size() > 0) {
				try {
					newAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									"Custom", 
									fac.immutableAttributeSet(newCategory))));
					oldAttributes.add(
							fac.immutableAttribute(
							fac.newAttribute(
									"Custom", 
									fac.immutableAttributeSet(oldCategory))));
				} catch (IllegalAttributeException iae) {
				} catch (IllegalNameException ine) {
				} catch (IllegalValueException ive) {
				} catch (ConstraintViolationException cve) {}
			}
		}
		
		fireAttributesChanged(
				newAttributes != null ? fac.immutableAttributeSet(newAttributes) : null, 
				oldAttributes != null ? fac.immutableAttributeSet(oldAttributes) : null);
	}
	
	
	
	public void addAttributableOnSetListener(AttributableOnSetListener listener) {
		if (listener == null)
			throw new InvalidArgumentException("Argument may not be null.");
		// The multiplexer merges the new listener into the field, which holds either one listener
		// or a composite; unmultiplex takes one back out.
		attributableOnSetListener = 
			AttributableOnSetEventMultiplexer.multiplex(attributableOnSetListener, listener);
	}
	
	public void removeAttributableOnSetListener(AttributableOnSetListener listener) {
		if (listener == null)
			throw new InvalidArgumentException("Argument may not be null.");
		attributableOnSetListener = 
			AttributableOnSetEventMultiplexer.unmultiplex(attributableOnSetListener, listener);
	}
	
	/**
	 * Toggling keeps the registered listeners; enabling resumes notification on later changes
	 * only.
	 */
	public void enableAttributableEvents() {
		doAttributableEvents = true;
	}
	
	public void disableAttributableEvents() {
		doAttributableEvents = false;
	}
	
	public boolean areAttributableEventsEnabled() {
		return doAttributableEvents;
	}
	

	
	
	/* ******************************************************
	 * helper method implentations used by this class only.
	 * ******************************************************/

	private transient AttributableOnSetListener attributableOnSetListener;
	
	private void fireAttributesChanged(AttributeSet newAttributes, AttributeSet oldAttributes) {
		// Returns at once when events are disabled or no listener is registered.
		if (!isAttributableActive())
			return;
		// Skips notification when the new payload is an empty set, e.g. after a setLabel that
		// changed nothing.
		if (newAttributes == null || newAttributes.size() != 0)
			if (newAttributes == null || oldAttributes.size() != 0) {
				// The event carries this object as source together with the new and old payloads.
				attributableOnSetListener.attributesChanged(
						new AttributableOnSetEvent(2, 
								this, newAttributes, oldAttributes, null, null));
			}
	}
	
	private final boolean isAttributableActive() {
		// Both must hold; disabling events or having no listener skips all payload building in the
		// mutators.
		return doAttributableEvents && attributableOnSetListener != null;
	}
	
	
	/**
	 * Label is added before Description; used by getAttribute for a bare object-type name and by
	 * getAttributes.
	 */
	private AttributeSet buildLabelDescriptionAttributes(AttributeFactory fac) throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException {
		AttributeSet as = fac.newAttributeSet();
		as.add(fac.newAttribute("Label", label));
		as.add(fac.newAttribute("Description", description));
		return as;
	}
	
	
	protected boolean isKnownCategoryName(String name) {
		// Runs a full getAttribute lookup and tests whether the value found is an AttributeSet.
		return (getAttributeValue(name) instanceof AttributeSet);
	}
	
}
