/* Stand-in for the absent com.fensanix.composite library: parses the values of geometry attributes (metric expressions, sizes, anchors). */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Size;

public final class GeometryDescriptionUtilities {
	/** The coordinate unit of the metric. */
	private static final int UNIT = 65536;

	private GeometryDescriptionUtilities() {
	}

	/** A plain number (coordinate units) or a metric expression such as "5mm", rounded to coordinate units. */
	public static int parseMetricExpressionValue(String expression, String message) throws GeometryNotSupportedException {
		if (expression == null)
			throw new GeometryNotSupportedException(message);
		try {
			return (int) Math.round(Double.parseDouble(expression.trim()));
		} catch (NumberFormatException e) {
			try {
				return (int) Math.round(CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpressionValue(MetricExpressionParser.parse(expression), UNIT));
			} catch (MetricExpressionParserException x) {
				throw new GeometryNotSupportedException(message);
			}
		}
	}

	/** "width, height", each a value as parseMetricExpressionValue reads it. */
	public static Size parseMetricExpressionSize(String expression, String message) throws GeometryNotSupportedException {
		String[] parts = expression == null ? new String[0] : expression.split(",");
		if (parts.length != 2)
			throw new GeometryNotSupportedException(message);
		return new Size(parseMetricExpressionValue(parts[0], message), parseMetricExpressionValue(parts[1], message));
	}

	/** "x, y" as fractions of a box (0..1), or a fold placement name such as "TopLeft". */
	public static Anchor parseAnchor(String expression, String message) throws GeometryNotSupportedException {
		if (expression == null)
			throw new GeometryNotSupportedException(message);
		String[] parts = expression.split(",");
		try {
			if (parts.length == 2)
				return new Anchor(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		} catch (NumberFormatException e) {
			throw new GeometryNotSupportedException(message);
		}
		int placement = CompositeAttributes.foldplacementToConstant(expression);
		if (placement == 0 && !expression.trim().equalsIgnoreCase("TopLeft") && !expression.trim().equals("0"))
			throw new GeometryNotSupportedException(message);
		return CompositeAttributes.placementAnchor(placement);
	}
}
