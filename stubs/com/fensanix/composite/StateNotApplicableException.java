/* Stand-in for the absent com.fensanix.composite library: thrown when a saved state does not fit the composite it is applied to. */
package com.fensanix.composite;

public class StateNotApplicableException extends Exception {
	public StateNotApplicableException(String message) {
		super(message);
	}
}
