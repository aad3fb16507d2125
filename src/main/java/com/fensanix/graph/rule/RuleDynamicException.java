package com.fensanix.graph.rule;

import com.fensanix.generic.util.DynamicException;

/** RuleDynamicExceptions are a generic type of exception thrown by
 * rule-classes when a certain precondition violation occurred.
 */
public class RuleDynamicException extends DynamicException {
	/**
	 * Carries only a message. No cause is attached.
	 */
	public RuleDynamicException(String string) {
		super(string);
	}
}
