/* Stand-in for the absent com.fensanix.composite library: checked exception of a style that cannot be applied to a composite. */
package com.fensanix.composite.style;

public class StyleNotApplicableException extends Exception {

	public StyleNotApplicableException(String message) {
		super(message);
	}
}
