/* Stand-in for the absent com.fensanix.generic library: an object whose attributes can be read and set as an AttributeSet, with change events. */
package com.fensanix.generic.attribute;

import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.constraint.ConstraintViolationException;

/** The table-like form (getAttributes) is flat per category, the tree form (getAttributesTree) nests. */
public interface AttributableOnSet {

	AttributeSet getAttributes();

	void setAttributes(AttributeSet attributes);

	AttributeSet getAttributesTree();

	void setAttributesTree(AttributeSet attributes);

	Attribute getAttribute(String name);

	Object getAttributeValue(String name);

	void setAttributeValue(String name, Object value) throws IllegalValueException, ConstraintViolationException;

	void addAttributableOnSetListener(AttributableOnSetListener listener);

	void removeAttributableOnSetListener(AttributableOnSetListener listener);

	void enableAttributableEvents();

	void disableAttributableEvents();

	boolean areAttributableEventsEnabled();
}
