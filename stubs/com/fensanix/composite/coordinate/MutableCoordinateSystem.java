/* Stand-in for the absent com.fensanix.composite library: a coordinate system of its own (not pooled) whose scales a group may change. */
package com.fensanix.composite.coordinate;

public class MutableCoordinateSystem extends CoordinateSystem {

	public MutableCoordinateSystem(DefaultMutableScaleLinear x, DefaultMutableScaleLinear y) {
		super(x.minimum, x.maximum, y.minimum, y.maximum);
	}

	/** A copy of the given system. */
	public MutableCoordinateSystem(CoordinateSystem source) {
		super(source.minimum[0], source.maximum[0], source.minimum[1], source.maximum[1]);
	}

	public void setScaleRange(int axis, double minimum, double maximum) {
		this.minimum[axis] = minimum;
		this.maximum[axis] = maximum;
	}
}
