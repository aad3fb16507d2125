/* Stand-in for the absent com.fensanix.composite library: the unit conversions (Metric) used for sizes in composite coordinates (unit 65536). */
package com.fensanix.composite.coordinate;

import com.fensanix.generic.util.metric.Metric;

public class CoordinateSystemMetric extends Metric {

	public static final CoordinateSystemMetric SOLE_CSMETRIC = new CoordinateSystemMetric();

	private CoordinateSystemMetric() {
	}
}
