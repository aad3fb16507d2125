/* Stand-in for the absent com.fensanix.generic library: checked exception of an XML file that is not well-formed or not of the attribute-list form. */
package com.fensanix.generic.persistence;

public class XMLParseException extends Exception {

	public XMLParseException(String message) {
		super(message);
	}
}
