/* Stand-in for the absent com.fensanix.generic library: a length, a number with a unit of Metric (e.g. 2.5mm). */
package com.fensanix.generic.util.metric;

public class MetricExpression {

	/** The number, counted in {@link #unit}. */
	public double value;
	/** One of the unit codes of {@link Metric}: 0 cm, 1 mm, 2 in, 3 pt, 65536 coordinate units. */
	final int unit;

	/** An unknown unit code gives an InvalidArgumentException. */
	public MetricExpression(double value, int unit) {
		Metric.factor(unit);
		this.value = value;
		this.unit = unit;
	}

	public MetricExpression(MetricExpression expression) {
		this(expression.value, expression.unit);
	}

	public MetricExpression deepCopy() {
		return new MetricExpression(this);
	}

	/** The text form that {@link MetricExpressionParser#parse} reads back, e.g. "0.5cm". */
	public String toString() {
		boolean whole = value == Math.rint(value) && Math.abs(value) < 1e15;
		return (whole ? Long.toString((long) value) : Double.toString(value)) + Metric.symbol(unit);
	}
}
