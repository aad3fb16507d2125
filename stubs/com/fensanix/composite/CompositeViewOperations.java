/* Stand-in for the absent com.fensanix.composite library: operations on a whole composite view (modifier keys, content box, deep selection). */
package com.fensanix.composite;

import com.fensanix.generic.util.KeyStroke;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CompositeViewOperations {

	/** Selection-change events of views and groups. */
	private static final int SELECTION_EVENTS = 16;

	private static final int[] MODIFIER_KEYS = {KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT, KeyEvent.VK_META};

	private CompositeViewOperations() {
	}

	/** The modifier bits (ModifierConfig) of the modifier keys the view has as pressed. */
	public static int getModifierMask(CompositeView view) {
		int mask = 0;
		for (int code : MODIFIER_KEYS) {
			KeyStroke key = new KeyStroke(code);
			if (view.isKeyPressed(key)) {
				mask |= ModifierConfig.modifierForKey(key);
			}
		}
		return mask;
	}

	/**
	 * The box of the view's top-level content in world coordinates. mask: 1 box-shaped composites,
	 * 2 lines, 4 the primitives of box-shaped composites, 8 visible line labels. An empty result is
	 * the box (0, 0, 0, 0).
	 */
	public static BoundingBox getViewBoundingBox(CompositeView view, int mask) {
		Boundary u = null;
		for (BaseComposite c : CompositeUtilities.children(view)) {
			if (c instanceof CompositeLine) {
				CompositeLine line = (CompositeLine) c;
				if ((mask & 2) != 0) {
					u = union(u, line.getBoundingBox());
				}
				if ((mask & 8) != 0 && line.isSignVisible() && line.getLabelLocation() != null && line.getLabelSize() != null) {
					Coordinate at = line.getLabelLocation();
					Size s = line.getLabelSize();
					u = union(u, new Boundary(at.components[0], at.components[1], at.components[0] + s.extensions[0],
							at.components[1] + s.extensions[1]));
				}
			} else {
				if ((mask & 1) != 0) {
					u = union(u, c.getBoundingBox());
				}
				if ((mask & 4) != 0) {
					for (PrimitiveIterator it = c.getPrimitiveIterator(); it.hasNext();) {
						Primitive p = it.next();
						u = union(u, c instanceof Composite ? CompositeBBoxOperations.transform_createnew(
								((Composite) c).getCoordinateSytemTransform(1), p.getBoundingBox()) : p.getBoundingBox());
					}
				}
			}
		}
		return u == null ? new BoundingBox(0, 0, 0, 0) : new BoundingBox(u);
	}

	private static Boundary union(Boundary u, Boundary b) {
		if (b == null) {
			return u;
		}
		Boundary n = new Boundary(Math.min(b.left, b.right), Math.min(b.top, b.bottom), Math.max(b.left, b.right),
				Math.max(b.top, b.bottom));
		if (u != null) {
			n.union(u);
		}
		return n;
	}

	/** Disables selection-change events on the view and all its groups; returns who had them enabled. */
	public static Map recursiveEventDisable_SelectionChange(CompositeView view) {
		Map states = new LinkedHashMap();
		states.put(view, Boolean.valueOf(view.areEventsEnabled(SELECTION_EVENTS)));
		view.disableEvents(SELECTION_EVENTS);
		for (BaseComposite c : CompositeUtilities.allComposites(view)) {
			if (c instanceof CompositeGroup) {
				states.put(c, Boolean.valueOf(c.areEventsEnabled(SELECTION_EVENTS)));
				c.disableEvents(SELECTION_EVENTS);
			}
		}
		return states;
	}

	/** Enables selection-change events again where the map of recursiveEventDisable_SelectionChange had them. */
	public static void recursiveEventEnable_SelectionChange(CompositeView view, Map states) {
		for (Object o : states.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (Boolean.TRUE.equals(e.getValue())) {
				if (e.getKey() instanceof CompositeView) {
					((CompositeView) e.getKey()).enableEvents(SELECTION_EVENTS);
				} else {
					((BaseComposite) e.getKey()).enableEvents(SELECTION_EVENTS);
				}
			}
		}
	}

	/**
	 * Selects (or unselects) every composite of the view at any depth; inside a group only if the
	 * group allows child selection, and only selectable ones.
	 */
	public static void recursiveSelection(CompositeView view, boolean select) {
		select(view, select);
	}

	private static void select(CompositeContainer container, boolean select) {
		for (BaseComposite c : CompositeUtilities.children(container)) {
			if (!select || c.isSelectable()) {
				c.setSelected(select);
			}
			if (c instanceof CompositeGroup && (!select || ((CompositeGroup) c).isChildSelectionEnabled())) {
				select((CompositeGroup) c, select);
			}
		}
	}
}
