/* Stand-in for the absent com.fensanix.generic library: a renderer of custom attribute values that a table composite can be given. */
package com.fensanix.generic.attribute;

public interface CustomAttributeRenderer {
}
