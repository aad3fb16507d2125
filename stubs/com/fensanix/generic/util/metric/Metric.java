/* Stand-in for the absent com.fensanix.generic library: the units of length and their conversions. */
package com.fensanix.generic.util.metric;

import com.fensanix.generic.util.InvalidArgumentException;

/**
 * Unit codes: 0 centimetre "cm", 1 millimetre "mm", 2 inch "in", 3 point "pt" (1/72 in) and 65536 the
 * coordinate unit of the graph "px", a hundred of which make a millimetre.
 */
public class Metric {

	public static final Metric SOLE_METRIC = new Metric();

	private static final int[] CODES = {0, 1, 2, 3, 65536};
	private static final String[] SYMBOLS = {"cm", "mm", "in", "pt", "px"};
	/** Millimetres per unit, by position in CODES. */
	private static final double[] MM = {10.0, 1.0, 25.4, 25.4 / 72.0, 0.01};

	protected Metric() {
	}

	public static Metric getInstance() {
		return SOLE_METRIC;
	}

	public double convertMetricExpressionValue(double value, int fromUnit, int toUnit) {
		return fromUnit == toUnit ? value : value * factor(fromUnit) / factor(toUnit);
	}

	public double convertMetricExpressionValue(MetricExpression expression, int toUnit) {
		return convertMetricExpressionValue(expression.value, expression.unit, toUnit);
	}

	public MetricExpression convertMetricExpression(double value, int fromUnit, int toUnit) {
		return new MetricExpression(convertMetricExpressionValue(value, fromUnit, toUnit), toUnit);
	}

	static double factor(int unit) {
		return MM[index(unit)];
	}

	static String symbol(int unit) {
		return SYMBOLS[index(unit)];
	}

	/** The unit code of a symbol such as "mm", or -1. */
	static int unitOf(String symbol) {
		for (int i = 0; i < SYMBOLS.length; i++)
			if (SYMBOLS[i].equalsIgnoreCase(symbol))
				return CODES[i];
		return -1;
	}

	private static int index(int unit) {
		for (int i = 0; i < CODES.length; i++)
			if (CODES[i] == unit)
				return i;
		throw new InvalidArgumentException("unknown unit: " + unit);
	}
}
