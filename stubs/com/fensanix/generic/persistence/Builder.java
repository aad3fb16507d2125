/* Stand-in for the absent com.fensanix.generic library: builds an object from its attribute-list form. */
package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.AttributeList;

public interface Builder {

	Object build(AttributeList list) throws BuildException;
}
