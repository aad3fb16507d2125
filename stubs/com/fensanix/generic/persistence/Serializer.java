/* Stand-in for the absent com.fensanix.generic library: turns an object into its attribute-list form. */
package com.fensanix.generic.persistence;

import com.fensanix.generic.attribute.AttributeList;

public interface Serializer {

	AttributeList serialize() throws SerializeException;
}
