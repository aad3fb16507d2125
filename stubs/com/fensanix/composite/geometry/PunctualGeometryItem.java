/* Stand-in for the absent com.fensanix.composite library: a geometry item located at one point that carries geometry values (name, hints). */
package com.fensanix.composite.geometry;

public interface PunctualGeometryItem {
	void addGeometryValue(Object key, Object value);
	Object getGeometryValue(Object key);
}
