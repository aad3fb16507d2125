/* Stand-in for the absent com.fensanix.generic library: an editor of custom attribute values that a table composite can be given. */
package com.fensanix.generic.attribute;

public interface CustomAttributeEditor {
}
