/* Stand-in for the absent com.fensanix.generic library: checked exception of a failed computation (e.g. a singular matrix). */
package com.fensanix.generic.math;

public class MathException extends Exception {

	public MathException(String message) {
		super(message);
	}
}
