/*
 * Holds the interval of direction angles in degrees that a port accepts, keeping its own copy of
 * the array on construction, on deep copy and when read. Acceptance normalises the angle and
 * treats a start greater than the end as an interval that wraps through 0.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.view.VisualPortDenotation;

import java.io.Serializable;

final class DefaultVisualPortDenotation implements VisualPortDenotation, Serializable {
	private double[] interval;

	public DefaultVisualPortDenotation(final double interval[]) {
		this.interval = new double[interval.length];
		System.arraycopy(interval, 0, this.interval, 0, this.interval.length);
	}
	
	public DefaultVisualPortDenotation(DefaultVisualPortDenotation source) {
		this.interval = new double[source.interval.length];
		System.arraycopy(source.interval, 0, this.interval, 0, this.interval.length);
	}

	public double[] getBoundedInterval() {
		double interval_copy[] = new double[this.interval.length];
		System.arraycopy(this.interval, 0, interval_copy, 0, this.interval.length);
		return interval_copy;
	}

	/**
	 * Angles outside 0..360 are wrapped first, so -30 becomes ((-30 % 360) + 360) % 360 = 330.
	 * With the interval [300, 30], 330 is accepted by the wrap-around branch, while 100 is
	 * rejected.
	 */
	public boolean isDirectionAccepted(double angle) {
		if (angle < 0 || angle > 360) {
			angle = ((angle % 360) + 360) % 360;
		}
		if (this.interval[0] > this.interval[1]) {
			if ((angle >= this.interval[0] && angle <= 360) || (angle >= 0 && angle <= this.interval[1])) {
				return true;
			}
		} else if (angle >= this.interval[0] && angle <= this.interval[1]) {
			return true;
		}
		return false;
	}

    public VisualPortDenotation deepCopy() {
        return new DefaultVisualPortDenotation(this);
    }

	public String toString () {
		StringBuffer sb = new StringBuffer();
		sb.append("VisualPortDenotation ").append("(").append(Debug.hashcode(this)).append(") ").append("[").append("ival_begin=").append(this.interval[0]).append(", ");
		sb.append("ival_end=").append(this.interval[1]).append(" ]");
		return sb.toString();
	}
}
