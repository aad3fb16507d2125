/* Stand-in for the absent com.fensanix.generic library: reads a metric expression such as "5mm", "1.5 cm" or "-2in". */
package com.fensanix.generic.util.metric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetricExpressionParser {

	private static final Pattern FORM = Pattern.compile(
			"\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)\\s*([a-zA-Z]+)\\s*");

	private MetricExpressionParser() {
	}

	/** A number followed by a unit symbol of {@link Metric} (cm, mm, in, pt, px). */
	public static MetricExpression parse(String text) throws MetricExpressionParserException {
		Matcher m = text == null ? null : FORM.matcher(text);
		if (m == null || !m.matches())
			throw new MetricExpressionParserException("not a metric expression: " + text);
		int unit = Metric.unitOf(m.group(2));
		if (unit < 0)
			throw new MetricExpressionParserException("unknown unit \"" + m.group(2) + "\" in: " + text);
		return new MetricExpression(Double.parseDouble(m.group(1)), unit);
	}
}
