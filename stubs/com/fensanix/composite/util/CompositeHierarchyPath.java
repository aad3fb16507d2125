/* Stand-in for the absent com.fensanix.composite library: the chain of containers from a root (usually the view) down to one composite. */
package com.fensanix.composite.util;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The entries are the containers, outermost (the root) first, then the composite itself; length()
 * counts all of them. The root's own coordinates are the reference frame of buildTransform.
 */
public class CompositeHierarchyPath {

	private final BaseCompositeContainer[] containers;
	private final BaseComposite last;

	/** @param containers the containers, outermost first; @param last the composite at the end */
	public CompositeHierarchyPath(List containers, BaseComposite last) {
		this.containers = (BaseCompositeContainer[]) containers.toArray(new BaseCompositeContainer[containers.size()]);
		this.last = last;
	}

	public int length() {
		return containers.length + (last == null ? 0 : 1);
	}

	public boolean isEmpty() {
		return length() == 0;
	}

	public BaseComposite getLastPathComposite() {
		return last;
	}

	/** The container at depth i, 0 being the root. */
	public BaseCompositeContainer getBaseCompositeContainer(int i) {
		return containers[i];
	}

	public BaseCompositeContainer[] getBaseCompositeContainerArray() {
		return containers.clone();
	}

	/** The container that holds the composite directly, or null when there is none. */
	public BaseCompositeContainer getDeepestBaseCompositeContainer() {
		return containers.length == 0 ? null : containers[containers.length - 1];
	}

	/** All entries: the containers, then the composite. */
	public List getCompositeList() {
		List list = new ArrayList(Arrays.asList(containers));
		if (last != null)
			list.add(last);
		return list;
	}

	/**
	 * Composes the coordinate transforms of the containers below the root (each maps its inner system
	 * onto its box in its parent). Modes: 0 root frame to the composite's inner system, 1 the inner
	 * system to the root frame, 2 root frame to the frame the composite's box lives in, 3 that frame
	 * to the root frame. A composite without a coordinate system (a line) adds nothing itself.
	 */
	public Transform2D buildTransform(int mode) {
		if (mode < 0 || mode > 3)
			throw new IllegalArgumentException("transform mode " + mode);
		boolean inverse = mode == 0 || mode == 2;
		List<Composite> chain = new ArrayList<Composite>();
		for (int i = 1; i < containers.length; i++)
			if (containers[i] instanceof Composite)
				chain.add((Composite) containers[i]);
		if (mode <= 1 && last instanceof Composite)
			chain.add((Composite) last);
		Transform2D t = new Transform2D();
		if (inverse) {
			for (Composite c : chain)
				t = Transform2D.combine(t, step(c, true));
		} else {
			for (int i = chain.size() - 1; i >= 0; i--)
				t = Transform2D.combine(t, step(chain.get(i), false));
		}
		return t;
	}

	private static Transform2D step(Composite c, boolean inverse) {
		Boundary b = c.getBoundingBox();
		return inverse ? c.getCoordinateSystem().getTransform2D_inverse(b.left, b.right, b.top, b.bottom)
				: c.getCoordinateSystem().getTransform2D(b.left, b.right, b.top, b.bottom);
	}
}
