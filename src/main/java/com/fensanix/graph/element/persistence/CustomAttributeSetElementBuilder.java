/*
 * Builds one AttributeSet from a parsed AttributeList in three passes, in a fixed order. First,
 * each subset name found in the shared registry becomes one nested attribute. Next, each
 * referenced set found there is merged in. Last, each inline attribute description becomes a typed
 * attribute with an optional constraint and a mutability flag. Names missing from the registry are
 * skipped without error. Attribute, constraint, parse and number-conversion failures are rethrown
 * as BuildException, so a build fails as a whole rather than returning a partial set.
 */
package com.fensanix.graph.element.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.CustomAttributeGenerator;
import com.fensanix.generic.attribute.CustomAttributeGeneratorRegistry;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;

import java.util.HashMap;
import java.util.Iterator;

public class CustomAttributeSetElementBuilder 
	implements Builder
{
	/**
	 * Registry mapping a set name to an AttributeSet; it is stored as given, so later changes by
	 * the caller are seen by later builds, and this class only reads it.
	 */
	private HashMap attributeSets;
	
	public CustomAttributeSetElementBuilder(final HashMap attributeSets)
	{
		this.attributeSets = attributeSets;
	}
	
	public Object build(final AttributeList list) throws BuildException
	{
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet attributeSet = factory.newAttributeSet();
		Attribute attribute;
		String attributeName;
		AttributeSet existingAttributeSet;
		AttributeSet subSet;
		
		// The value of each subset entry, taken as a string, is looked up in the registry; the
		// whole registered set is then added as a single attribute named after it, not copied
		// member by member.
		for(Iterator iter = list.get(ElementConstants.ATTRIBUTESUBSET); iter.hasNext(); )
		{
			attribute = (Attribute)iter.next();
			attributeName= attribute.getValue().toString();
			// check if subset is registered
			// insert it into set if needed
			if((existingAttributeSet = (AttributeSet)attributeSets.get(attributeName))!=null)
			{
				try {
					attributeSet.add(factory.newAttribute(attributeName,existingAttributeSet));
				}catch(IllegalAttributeException ex) {
					throw new BuildException("failed to build custom attribute: "+ex.getMessage());
				}
				catch(IllegalNameException ex) {
					throw new BuildException("failed to build custom attribute: "+ex.getMessage());
				}
				catch(IllegalValueException ex) {
					throw new BuildException("failed to build custom attribute: "+ex.getMessage());
				}
				catch(ConstraintViolationException ex) {
					throw new BuildException("failed to build custom attribute: "+ex.getMessage());
				}
			}
		
		}
		// Each merge returns a new set that replaces attributeSet, so later merges and the inline
		// attributes below build on the merged result, including the subsets added above.
		for(Iterator iter = list.get(ElementConstants.ATTRIBUTESETREFERENCE); iter.hasNext(); )
		{
			attribute = (Attribute)iter.next();
			attributeName= attribute.getValue().toString();
			// check if referenced set is registered
			// merge it into the set if so
			if((existingAttributeSet = (AttributeSet)attributeSets.get(attributeName))!=null)
			{
				try {
					attributeSet = (AttributeSet)attributeSet.merge(existingAttributeSet);
				}
				catch(AttributeException ex) {
					throw new BuildException("failed to build custom attribute: "+ex.getMessage());
				}
				catch(ConstraintViolationException ex) {
					throw new BuildException("failed to build custom attribute: "+ex.getMessage());
				}
				
			}
		
		}
		for(Iterator it = list.get(ElementConstants.ATTRIBUTE); it.hasNext(); )
		{
			Attribute attrValue = (Attribute)it.next();
			AttributeList attrList = (AttributeList)attrValue.getValue();
			// Name, Type and InitialValue use getAttributeValue, while Mutable and Constraint use
			// the MayBeNull variant and so are treated as optional.
			String name = (String)BuilderUtilities.getAttributeValue(attrList,ElementConstants.ATTRIBUTENAME,String.class);
			String type = (String)BuilderUtilities.getAttributeValue(attrList,ElementConstants.ATTRIBUTETYPE,String.class);
			Boolean boolObj =(Boolean)BuilderUtilities.getAttributeValueMayBeNull(attrList,ElementConstants.ATTRIBUTEMUTABLE,Boolean.class);
			
			// Mutable defaults to true when the entry is absent.
			boolean isMutable = true;
			
			if (boolObj!=null) isMutable = boolObj.booleanValue();
			
			// Read under the literal key "Constraint"; when present, the expression is parsed once
			// per attribute with a fresh parser.
			String attributeConstraint = (String)BuilderUtilities.getAttributeValueMayBeNull(attrList,"Constraint",String.class);
			String initialValue = (String)BuilderUtilities.getAttributeValue(attrList,ElementConstants.ATTRIBUTEINITIALVALUE,String.class);
			
			Constraint newConstraint = null;
			if (attributeConstraint!=null)
			{
				ConstraintParser parser = new ConstraintParser();
				try {
					// A parse failure stops the build, since the attribute must not be built
					// without its constraint.
					newConstraint = parser.parse(attributeConstraint);
				}
				catch(ConstraintParserException ex) {
					throw new BuildException("failed to build custom attribute: "+ex.getMessage());
				}
				
			}
			
			attribute=null;
			try
			{
				// The built-in types are matched by exact, case-sensitive name: type "Double" with
				// value "2.5" gives a Double of 2.5, while "Integer" with "abc" throws
				// NumberFormatException, caught below as IllegalArgumentException. Boolean never
				// throws, and any text other than "true" (in any case) gives false.
				if (type.equals("Integer"))
				{
					attribute = factory.newAttribute(name,new Integer(initialValue),newConstraint);
				}
				else if (type.equals("Double"))
				{
					attribute = factory.newAttribute(name,new Double(initialValue),newConstraint);
				}
				else if (type.equals("Boolean"))
				{
					attribute = factory.newAttribute(name,new Boolean(initialValue),newConstraint);
				}
				
				// A registered generator takes priority, even over a built-in type, and replaces
				// any attribute made above; the constraint is set afterwards because the generator
				// receives only the name and the raw value.
				if (CustomAttributeGeneratorRegistry.contains(type)==true)
				{
					CustomAttributeGenerator generator = CustomAttributeGeneratorRegistry.getGenerator(type);
					attribute = generator.generateCustomAttribute(name,initialValue);
					attribute.setConstraint(newConstraint);
				}
				
				// Any other type name falls back to a String attribute that holds the initial
				// value as it was read.
				if(attribute==null)
				{
					attribute = factory.newAttribute(name,initialValue.toString(),newConstraint);
				}
				// Mutability is applied last, so it holds whichever of the three paths built the
				// attribute.
				attribute.setMutable(isMutable);
				attributeSet.add(attribute);
			}
			catch (AttributeException ex)
			{
				throw new BuildException("failed to build custom attribute: "+ex.getMessage());
			}
			catch (ConstraintViolationException ex)
			{
				throw new BuildException("failed to build custom attribute: "+ex.getMessage());
			}
			catch (IllegalArgumentException ex)
			{
				// e.g. the initial value can't be converted to the given type
				throw new BuildException("failed to build custom attribute: "+ex.getMessage());
			}
		}
		
		return attributeSet;
	}
}
