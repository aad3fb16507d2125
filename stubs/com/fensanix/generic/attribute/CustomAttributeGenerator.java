/* Stand-in for the absent com.fensanix.generic library: makes an attribute of a custom type from its persisted text. */
package com.fensanix.generic.attribute;

public interface CustomAttributeGenerator {

	Attribute generateCustomAttribute(String name, String value) throws AttributeException;
}
