/* Stand-in for the absent com.fensanix.generic library: checked exception of a Builder that cannot build an object from an attribute list. */
package com.fensanix.generic.persistence;

public class BuildException extends Exception {

	public BuildException(String message) {
		super(message);
	}
}
