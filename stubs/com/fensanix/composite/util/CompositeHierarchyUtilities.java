/* Stand-in for the absent com.fensanix.composite library: builds hierarchy paths and hierarchies over the container tree. */
package com.fensanix.composite.util;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.CompositeContainer;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeView;
import com.fensanix.graphics.Boundary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Paths go up through BaseComposite.getBaseCompositeContainer() and down through the child lists of
 * CompositeContainers (groups and views). Hierarchies built from a container have it as root; they
 * list each composite after its container, children in drawing order.
 */
public final class CompositeHierarchyUtilities {

	private CompositeHierarchyUtilities() {
	}

	/** The path from the outermost container (the view, when the composite is in one) down to the composite. */
	public static CompositeHierarchyPath getCompositeHierarchyFor(BaseComposite composite) {
		LinkedList<BaseCompositeContainer> containers = new LinkedList<BaseCompositeContainer>();
		for (BaseCompositeContainer c = composite.getBaseCompositeContainer(); c != null;
				c = c instanceof BaseComposite ? ((BaseComposite) c).getBaseCompositeContainer() : null)
			containers.addFirst(c);
		return new CompositeHierarchyPath(containers, composite);
	}

	/** Every composite below the container, at any depth (hit is not used to filter). */
	public static CompositeHierarchy buildCompleteHierarchy(CompositeContainer container, int hit) {
		return collect(container, 1, Integer.MAX_VALUE, false);
	}

	/** The selected composites at depth fromLevel..toLevel below the container (1 = its children). */
	public static CompositeHierarchy buildLeveledSelectionHierarchy(CompositeContainer container, int fromLevel, int toLevel) {
		return collect(container, fromLevel, toLevel, true);
	}

	/** The composites at the ends of the paths, in order. */
	public static Collection buildCollectionFromHierarchy(CompositeHierarchy hierarchy) {
		List list = new ArrayList(hierarchy.size());
		for (CompositeHierarchyIterator i = hierarchy.iterator(); i.hasNext();)
			list.add(i.next().getLastPathComposite());
		return list;
	}

	/** Maps each composite at a path end to its path's buildTransform(mode). */
	public static Map buildTransformationMap(CompositeHierarchy hierarchy, int mode) {
		Map map = new HashMap();
		for (CompositeHierarchyIterator i = hierarchy.iterator(); i.hasNext();) {
			CompositeHierarchyPath p = i.next();
			map.put(p.getLastPathComposite(), p.buildTransform(mode));
		}
		return map;
	}

	/**
	 * The topmost composite at (x, y) in view coordinates that is an instance of one of the types (any
	 * type when none are given) and, with selectedOnly, selected; inner composites of an unfolded group
	 * (fold state other than 1) lie above the group. Null when there is none.
	 */
	public static CompositeHierarchyPath findZOrderedBaseCompositeHierarchyAt(CompositeView view, int x, int y,
			boolean selectedOnly, Class[] types) {
		List<BaseCompositeContainer> root = new ArrayList<BaseCompositeContainer>();
		root.add(view);
		return findAt(view, root, x, y, selectedOnly, types);
	}

	private static CompositeHierarchyPath findAt(CompositeContainer container, List<BaseCompositeContainer> path,
			double x, double y, boolean selectedOnly, Class[] types) {
		List<BaseComposite> children = children(container);
		for (int i = children.size() - 1; i >= 0; i--) {
			BaseComposite c = children.get(i);
			Boundary b = c.getBoundingBox();
			if (x < b.left || x > b.right || y < b.top || y > b.bottom)
				continue;
			if (c instanceof CompositeGroup && ((CompositeGroup) c).getFoldState() != 1) {
				double[] p = {x, y};
				((CompositeGroup) c).getCoordinateSystem().getTransform2D_inverse(b.left, b.right, b.top, b.bottom).apply(p);
				List<BaseCompositeContainer> inner = new ArrayList<BaseCompositeContainer>(path);
				inner.add((CompositeGroup) c);
				CompositeHierarchyPath found = findAt((CompositeGroup) c, inner, p[0], p[1], selectedOnly, types);
				if (found != null)
					return found;
			}
			if ((!selectedOnly || c.isSelected()) && isOfType(c, types))
				return new CompositeHierarchyPath(path, c);
		}
		return null;
	}

	private static boolean isOfType(BaseComposite c, Class[] types) {
		if (types == null || types.length == 0)
			return true;
		for (Class t : types)
			if (t.isInstance(c))
				return true;
		return false;
	}

	private static CompositeHierarchy collect(CompositeContainer root, int fromLevel, int toLevel, boolean selectedOnly) {
		List<CompositeHierarchyPath> paths = new ArrayList<CompositeHierarchyPath>();
		List<BaseCompositeContainer> path = new ArrayList<BaseCompositeContainer>();
		path.add(root);
		collect(root, path, 1, fromLevel, toLevel, selectedOnly, paths);
		return new CompositeHierarchy(paths);
	}

	private static void collect(CompositeContainer container, List<BaseCompositeContainer> path, int level, int fromLevel,
			int toLevel, boolean selectedOnly, List<CompositeHierarchyPath> paths) {
		for (BaseComposite c : children(container)) {
			if (level >= fromLevel && (!selectedOnly || c.isSelected()))
				paths.add(new CompositeHierarchyPath(path, c));
			if (c instanceof CompositeContainer && level < toLevel) {
				path.add((CompositeContainer) c);
				collect((CompositeContainer) c, path, level + 1, fromLevel, toLevel, selectedOnly, paths);
				path.remove(path.size() - 1);
			}
		}
	}

	private static List<BaseComposite> children(CompositeContainer container) {
		List<BaseComposite> list = new ArrayList<BaseComposite>();
		for (BaseCompositeIterator i = container.getCompositeIterator(); i.hasNext();)
			list.add(i.next());
		return list;
	}
}
