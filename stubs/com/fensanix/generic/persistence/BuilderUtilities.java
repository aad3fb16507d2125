/* Stand-in for the absent com.fensanix.generic library: typed look-up of attribute values for Builders. */
package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;

import java.util.Iterator;

/**
 * Looks up the first attribute of a name in a list. A String value (an XML attribute written
 * without a type) is converted to a requested value type such as Boolean, Integer or MetricExpression.
 */
public class BuilderUtilities {

	private BuilderUtilities() {
	}

	/** The first attribute named name, or null. */
	public static Attribute getAttributeMayBeNull(AttributeList list, String name) {
		Iterator it = list.get(name);
		return it.hasNext() ? (Attribute) it.next() : null;
	}

	/** Throws BuildException when the attribute is missing or its value is not of the class. */
	public static Object getAttributeValue(AttributeList list, String name, Class type) throws BuildException {
		return getAttributeValue(list, name, type, true);
	}

	/** Gives null for a missing attribute unless required. */
	public static Object getAttributeValue(AttributeList list, String name, Class type, boolean required)
			throws BuildException {
		Attribute attribute = getAttributeMayBeNull(list, name);
		if (attribute == null) {
			if (required)
				throw new BuildException("required attribute \"" + name + "\" is missing.");
			return null;
		}
		Object value = attribute.getValue();
		if (value == null || type == null || type.isInstance(value))
			return value;
		if (value instanceof String && XMLIOUtilities.typeName(type) != null) {
			try {
				return XMLIOUtilities.decode(XMLIOUtilities.typeName(type), (String) value);
			}
			catch (XMLParseException e) {
				throw new BuildException("attribute \"" + name + "\": " + e.getMessage());
			}
		}
		throw new BuildException("attribute \"" + name + "\" holds a " + value.getClass().getName()
				+ ", not a " + type.getName() + ".");
	}

	/** Gives null for a missing attribute; throws BuildException when the value is not of the class. */
	public static Object getAttributeValueMayBeNull(AttributeList list, String name, Class type) throws BuildException {
		return getAttributeValue(list, name, type, false);
	}
}
