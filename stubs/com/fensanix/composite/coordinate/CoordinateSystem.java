/* Stand-in for the absent com.fensanix.composite library: the inner coordinate system of a composite: a linear scale (minimum, maximum) per axis. */
package com.fensanix.composite.coordinate;

import com.fensanix.generic.math.Transform2D;

/**
 * Axis 0 is x, axis 1 is y. A composite maps its system onto its box in the parent: the scale minimum
 * of x goes to the left edge and its maximum to the right edge, the y minimum to the top and the
 * maximum to the bottom. Instances of this class are immutable and shared (see CoordinateSystemPool).
 */
public class CoordinateSystem {

	/** The system of a new group: 0..1000 on both axes. */
	public static final CoordinateSystem DEFAULT_SYSTEM = new CoordinateSystem(0.0, 1000.0, 0.0, 1000.0);

	final double[] minimum;
	final double[] maximum;

	CoordinateSystem(double xMinimum, double xMaximum, double yMinimum, double yMaximum) {
		minimum = new double[] {xMinimum, yMinimum};
		maximum = new double[] {xMaximum, yMaximum};
	}

	public double getScaleMinimum(int axis) {
		return minimum[axis];
	}

	public double getScaleMaximum(int axis) {
		return maximum[axis];
	}

	public double getScaleRange(int axis) {
		return maximum[axis] - minimum[axis];
	}

	/** Maps a value of the axis linearly onto the interval from..to (minimum to from, maximum to to). */
	public double scale(int axis, int from, int to, double value) {
		return from + (value - minimum[axis]) * factor(axis, from, to);
	}

	/** The transform from this system onto the box left..right, top..bottom. */
	public Transform2D getTransform2D(int left, int right, int top, int bottom) {
		double sx = factor(0, left, right), sy = factor(1, top, bottom);
		return new Transform2D(sx, 0, left - minimum[0] * sx, 0, sy, top - minimum[1] * sy);
	}

	/** The transform from the box left..right, top..bottom back into this system. */
	public Transform2D getTransform2D_inverse(int left, int right, int top, int bottom) {
		double sx = factor(0, left, right), sy = factor(1, top, bottom);
		sx = sx == 0 ? 0 : 1 / sx;
		sy = sy == 0 ? 0 : 1 / sy;
		return new Transform2D(sx, 0, minimum[0] - left * sx, 0, sy, minimum[1] - top * sy);
	}

	/** Box units per unit of the axis; 0 for an empty scale. */
	private double factor(int axis, int from, int to) {
		double range = getScaleRange(axis);
		return range == 0 ? 0 : (to - from) / range;
	}

	/** The canonical description that CoordinateSystemPool.parse reads back. */
	public String toString() {
		return CoordinateSystemUtilities.getCanonicalDescription(
				ScaleUtilities.getCanonicalDescription(ScaleUtilities.LINEAR, minimum[0], maximum[0]),
				ScaleUtilities.getCanonicalDescription(ScaleUtilities.LINEAR, minimum[1], maximum[1]));
	}
}
