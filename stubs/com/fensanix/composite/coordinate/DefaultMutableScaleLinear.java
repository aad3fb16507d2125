/* Stand-in for the absent com.fensanix.composite library: a linear scale from a minimum to a maximum, one axis of a MutableCoordinateSystem. */
package com.fensanix.composite.coordinate;

public class DefaultMutableScaleLinear {

	final double minimum;
	final double maximum;

	public DefaultMutableScaleLinear(double minimum, double maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}
}
