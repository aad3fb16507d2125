/* Stand-in for the absent com.fensanix.generic library: an affine 2D transform (3x3 matrix on column vectors). */
package com.fensanix.generic.math;

/**
 * A point p maps to M p with M = [a b tx; c d ty; 0 0 1] held row-major in a Matrix33D.
 * translate, scale, rotate and combine(Transform2D) concatenate like java.awt.geom.AffineTransform:
 * the added operation acts first on points (M = M * X). The static combine(a, b) applies a, then b.
 */
public class Transform2D {

	private final Matrix33D m = new Matrix33D();

	/** The identity. */
	public Transform2D() {
	}

	public Transform2D(Transform2D t) {
		set(t.m);
	}

	/** Maps (x, y) to (a x + b y + tx, c x + d y + ty). */
	public Transform2D(double a, double b, double tx, double c, double d, double ty) {
		setAffine(a, b, tx, c, d, ty);
	}

	public static Transform2D createTranslation(double tx, double ty) {
		return new Transform2D(1, 0, tx, 0, 1, ty);
	}

	public static Transform2D createScale(double sx, double sy) {
		return new Transform2D(sx, 0, 0, 0, sy, 0);
	}

	/** A new transform that applies first, then second. */
	public static Transform2D combine(Transform2D first, Transform2D second) {
		Transform2D t = new Transform2D(second);
		t.concatenate(first.m.matrix);
		return t;
	}

	/** The backing matrix itself: writing into it changes this transform. */
	public Matrix33D getMatrix33D() {
		return m;
	}

	public void set(Matrix33D matrix) {
		System.arraycopy(matrix.matrix, 0, m.matrix, 0, 9);
	}

	public void setToIdentity() {
		setAffine(1, 0, 0, 0, 1, 0);
	}

	/** Makes t act before this transform; returns this. */
	public Transform2D combine(Transform2D t) {
		concatenate(t.m.matrix);
		return this;
	}

	public void translate(double tx, double ty) {
		concatenate(new double[] {1, 0, tx, 0, 1, ty});
	}

	public void scale(double sx, double sy) {
		concatenate(new double[] {sx, 0, 0, 0, sy, 0});
	}

	/** Rotation by theta radians (from the x axis towards the y axis). */
	public void rotate(double theta) {
		double cos = Math.cos(theta), sin = Math.sin(theta);
		concatenate(new double[] {cos, -sin, 0, sin, cos, 0});
	}

	/** Replaces this transform by its inverse. */
	public void invert() throws MathException {
		if (!m.isInvertible()) {
			throw new MathException("transform is not invertible");
		}
		double[] a = m.matrix;
		double det = a[0] * a[4] - a[1] * a[3];
		setAffine(a[4] / det, -a[1] / det, (a[1] * a[5] - a[4] * a[2]) / det,
				-a[3] / det, a[0] / det, (a[3] * a[2] - a[0] * a[5]) / det);
	}

	/** Transforms the points (pts[0], pts[1]), (pts[2], pts[3]), ... in place. */
	public void apply(double[] pts) {
		double[] a = m.matrix;
		for (int i = 0; i + 1 < pts.length; i += 2) {
			double x = pts[i], y = pts[i + 1];
			pts[i] = a[0] * x + a[1] * y + a[2];
			pts[i + 1] = a[3] * x + a[4] * y + a[5];
		}
	}

	/** Transforms the points (xs[i], ys[i]) in place. */
	public void apply2(double[] xs, double[] ys) {
		double[] a = m.matrix;
		for (int i = 0; i < xs.length && i < ys.length; i++) {
			double x = xs[i], y = ys[i];
			xs[i] = a[0] * x + a[1] * y + a[2];
			ys[i] = a[3] * x + a[4] * y + a[5];
		}
	}

	/** Transforms the point pairs in place, rounding to whole numbers. */
	public void apply(int[] pts) {
		apply(pts, pts);
	}

	/** Writes the rounded images of the point pairs of src into dst (which may be src). */
	public void apply(int[] src, int[] dst) {
		double[] a = m.matrix;
		for (int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2) {
			double x = src[i], y = src[i + 1];
			dst[i] = (int) Math.round(a[0] * x + a[1] * y + a[2]);
			dst[i + 1] = (int) Math.round(a[3] * x + a[4] * y + a[5]);
		}
	}

	public void apply(Vector2 v) {
		double[] a = m.matrix;
		double x = v.x, y = v.y;
		v.x = a[0] * x + a[1] * y + a[2];
		v.y = a[3] * x + a[4] * y + a[5];
	}

	/** this = this * [x0 x1 x2; x3 x4 x5; 0 0 1]. */
	private void concatenate(double[] x) {
		double[] a = m.matrix;
		setAffine(a[0] * x[0] + a[1] * x[3], a[0] * x[1] + a[1] * x[4], a[0] * x[2] + a[1] * x[5] + a[2],
				a[3] * x[0] + a[4] * x[3], a[3] * x[1] + a[4] * x[4], a[3] * x[2] + a[4] * x[5] + a[5]);
	}

	private void setAffine(double a, double b, double tx, double c, double d, double ty) {
		double[] r = m.matrix;
		r[0] = a;
		r[1] = b;
		r[2] = tx;
		r[3] = c;
		r[4] = d;
		r[5] = ty;
		r[6] = 0;
		r[7] = 0;
		r[8] = 1;
	}
}
