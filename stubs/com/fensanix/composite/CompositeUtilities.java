/* Stand-in for the absent com.fensanix.composite library: finds the composites of a view at a position and walks its composite tree. */
package com.fensanix.composite;

import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Positions are world coordinates of the view: the coordinates its top-level composites lie in. */
public final class CompositeUtilities {

	private CompositeUtilities() {
	}

	/** Iterates over a snapshot of the composites. */
	static CompositeIterator iterator(Collection composites) {
		final Iterator i = new ArrayList(composites).iterator();
		return new CompositeIterator() {
			public boolean hasNext() {
				return i.hasNext();
			}

			public BaseComposite next() {
				return (BaseComposite) i.next();
			}
		};
	}

	/** The deepest box-shaped composite at (x, y), the front-most first; null if there is none. */
	public static Composite findDeepestCompositeAt(CompositeView view, int x, int y) {
		CompositeHierarchyPath p = hitAt(view, x, y, 0, true);
		return p != null && p.getLastPathComposite() instanceof Composite ? (Composite) p.getLastPathComposite() : null;
	}

	/**
	 * The path to the front-most composite at (x, y): boxes widened by tol, lines within tol of a
	 * segment (skipped with boxesOnly). The children of a group that is not folded (fold state 1)
	 * lie above it and are searched first, in the group's inner coordinates.
	 */
	static CompositeHierarchyPath hitAt(CompositeView view, double x, double y, double tol, boolean boxesOnly) {
		List<BaseCompositeContainer> path = new ArrayList<>();
		path.add(view);
		return hitIn(view, path, x, y, tol, boxesOnly);
	}

	private static CompositeHierarchyPath hitIn(CompositeContainer container, List<BaseCompositeContainer> path,
			double x, double y, double tol, boolean boxesOnly) {
		List<BaseComposite> children = children(container);
		for (int i = children.size() - 1; i >= 0; i--) {
			BaseComposite c = children.get(i);
			if (c instanceof CompositeLine ? boxesOnly || !nearLine((CompositeLine) c, x, y, tol)
					: !inBox(c.getBoundingBox(), x, y, tol)) {
				continue;
			}
			if (isOpenGroup(c)) {
				CompositeGroup g = (CompositeGroup) c;
				Boundary b = g.getBoundingBox();
				double[] p = {x, y};
				g.getCoordinateSystem().getTransform2D_inverse(b.left, b.right, b.top, b.bottom).apply(p);
				double width = Math.abs(b.right - b.left);
				double scale = width > 0 ? g.getCoordinateSystem().getScaleRange(0) / width : 1;
				path.add(g);
				CompositeHierarchyPath inner = hitIn(g, path, p[0], p[1], tol * scale, boxesOnly);
				path.remove(path.size() - 1);
				if (inner != null) {
					return inner;
				}
			}
			return new CompositeHierarchyPath(path, c);
		}
		return null;
	}

	static boolean inBox(Boundary b, double x, double y, double tol) {
		return x >= Math.min(b.left, b.right) - tol && x <= Math.max(b.left, b.right) + tol
				&& y >= Math.min(b.top, b.bottom) - tol && y <= Math.max(b.top, b.bottom) + tol;
	}

	/** The index of the point of the line within tol of (x, y), or -1. */
	static int pointAt(CompositeLine line, double x, double y, double tol) {
		Coordinate[] pts = line.getCoordinates();
		for (int i = 0; pts != null && i < pts.length; i++) {
			if (Math.hypot(pts[i].components[0] - x, pts[i].components[1] - y) <= tol) {
				return i;
			}
		}
		return -1;
	}

	private static boolean nearLine(CompositeLine line, double x, double y, double tol) {
		Coordinate[] pts = line.getCoordinates();
		if (pts == null || pts.length == 0) {
			return false;
		}
		if (pts.length == 1) {
			return pointAt(line, x, y, tol) == 0;
		}
		for (int i = 1; i < pts.length; i++) {
			double ax = pts[i - 1].components[0], ay = pts[i - 1].components[1];
			double dx = pts[i].components[0] - ax, dy = pts[i].components[1] - ay;
			double len2 = dx * dx + dy * dy;
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len2));
			if (Math.hypot(ax + t * dx - x, ay + t * dy - y) <= tol) {
				return true;
			}
		}
		return false;
	}

	static boolean isOpenGroup(BaseComposite c) {
		return c instanceof CompositeGroup && ((CompositeGroup) c).getFoldState() != 1;
	}

	static List<BaseComposite> children(CompositeContainer container) {
		List<BaseComposite> list = new ArrayList<>();
		for (BaseCompositeIterator it = container.getCompositeIterator(); it.hasNext();) {
			list.add(it.next());
		}
		return list;
	}

	/** Every composite below the container at any depth, parents before their children. */
	static List<BaseComposite> allComposites(CompositeContainer container) {
		List<BaseComposite> list = new ArrayList<>();
		for (BaseComposite c : children(container)) {
			list.add(c);
			if (c instanceof CompositeContainer) {
				list.addAll(allComposites((CompositeContainer) c));
			}
		}
		return list;
	}

	/** The box of the path's composite in the coordinates of the path's root. */
	static Boundary rootBox(CompositeHierarchyPath path) {
		Boundary b = path.getLastPathComposite().getBoundingBox();
		double[] p = {b.left, b.top, b.right, b.bottom};
		path.buildTransform(3).apply(p);
		return new Boundary((int) Math.floor(Math.min(p[0], p[2])), (int) Math.floor(Math.min(p[1], p[3])),
				(int) Math.ceil(Math.max(p[0], p[2])), (int) Math.ceil(Math.max(p[1], p[3])));
	}
}
