/* Stand-in for the absent com.fensanix.generic library: locates the implementation class configured for a factory. */
package com.fensanix.generic.util;

/** Finds the implementation class name of a factory: the system property named by the key, else the default. */
public class Factory {

	public String findFactory(String key, String defaultClassName) {
		String configured = System.getProperty(key);
		return configured != null && configured.trim().length() > 0 ? configured.trim() : defaultClassName;
	}
}
