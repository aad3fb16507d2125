/* Stand-in for the absent com.fensanix.generic library: checked exception of a text that is no metric expression. */
package com.fensanix.generic.util.metric;

public class MetricExpressionParserException extends Exception {

	public MetricExpressionParserException(String message) {
		super(message);
	}
}
