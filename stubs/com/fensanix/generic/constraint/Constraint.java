/* Stand-in for the absent com.fensanix.generic library: a condition on attribute values, parsed from an expression by ConstraintParser. */
package com.fensanix.generic.constraint;

import java.util.function.Predicate;

public final class Constraint {

	private final String expression;
	private final Predicate<Object> condition;

	Constraint(String expression, Predicate<Object> condition) {
		this.expression = expression;
		this.condition = condition;
	}

	/** Throws if the value does not satisfy the condition. */
	public void check(Object value) throws ConstraintViolationException {
		if (!condition.test(value))
			throw new ConstraintViolationException("value \"" + value + "\" violates the constraint " + expression);
	}

	/** The expression text, which {@link ConstraintParser#parse} reads back. */
	public String toString() {
		return expression;
	}
}
