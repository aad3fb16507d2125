/* Stand-in for the absent com.fensanix.composite library: a composite holding child composites in its inner coordinates; it can fold and fit its box to its content. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.event.CompositeGroupListener;
import com.fensanix.composite.event.VetoableCompositeGroupListener;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Anchor;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fold states: 1 folded, 2 unfolded. Size adjustment: 1 none, 2 fit the box to the content, 3 only
 * grow. The children are kept as given (often the proxies of the graph code), and each gets the
 * group's outer object as its container.
 */
public class DefaultCompositeGroup extends AbstractContainerComposite implements CompositeGroup {
	/** Event bits of size adjustment, of fold state changes and of child order changes. */
	static final int EVENTS_SIZE = 2048, EVENTS_FOLD = 4096, EVENTS_ORDER = 32;

	List children = new ArrayList();
	/** The drawing order last given to setComposites, to detect reordering. */
	List order = new ArrayList();
	boolean childSelection = true, childMovement = true, childManipulation = true;
	boolean dragSource = true, dropTarget = true;
	int sizeAdjustment = 1;
	boolean adjustToSingleChild = true, sizeAdjustmentEnabled = true;
	int foldPlacement;
	Anchor foldingAnchor, foldStateButtonAnchor;
	Size foldStateButtonSize = new Size(0, 0);
	/** The primitives (with their part names), geometry and style names of the unfolded state while folded. */
	ArrayList<Primitive> unfoldedPrimitives;
	HashMap<Primitive, String> unfoldedPartNames;
	String unfoldedGeometryName, unfoldedStyleName;
	int borderLeft, borderRight, borderTop, borderBottom;
	CompositeInteractionHandler handler;
	ArrayList<CompositeGroupListener> groupListeners = new ArrayList<CompositeGroupListener>();
	ArrayList<VetoableCompositeGroupListener> vetoableGroupListeners = new ArrayList<VetoableCompositeGroupListener>();

	static final class GroupState extends State implements CompositeGroupState {
		final int foldState, sizeAdjustment, borderLeft, borderRight, borderTop, borderBottom;
		final HashMap<Integer, Size> foldStateSizes;
		/** The geometry and style names of the unfolded group while it is folded, else null. */
		final String[] unfoldedNames;

		GroupState(DefaultCompositeGroup g) {
			super(g);
			unfoldedNames = g.unfoldedPrimitives == null ? null
					: new String[] {g.unfoldedGeometryName, g.unfoldedStyleName};
			foldState = g.foldState;
			sizeAdjustment = g.sizeAdjustment;
			borderLeft = g.borderLeft;
			borderRight = g.borderRight;
			borderTop = g.borderTop;
			borderBottom = g.borderBottom;
			foldStateSizes = new HashMap<Integer, Size>(g.foldStateSizes);
		}

		void restore(DefaultComposite c) {
			super.restore(c);
			DefaultCompositeGroup g = (DefaultCompositeGroup) c;
			if (g.foldState != foldState)
				g.swapGeometry(foldState);
			g.foldState = foldState;
			g.sizeAdjustment = sizeAdjustment;
			g.borderLeft = borderLeft;
			g.borderRight = borderRight;
			g.borderTop = borderTop;
			g.borderBottom = borderBottom;
			g.foldStateSizes = new HashMap<Integer, Size>(foldStateSizes);
		}
	}

	DefaultCompositeGroup(CoordinateSystem coordinateSystem) {
		super(coordinateSystem);
		foldable = true;
	}

	AbstractBaseComposite copy() {
		DefaultCompositeGroup g = (DefaultCompositeGroup) super.copy();
		g.children = new ArrayList();
		g.unfoldedPrimitives = unfoldedPrimitives == null ? null : new ArrayList<Primitive>(unfoldedPrimitives);
		g.unfoldedPartNames = unfoldedPartNames == null ? null : new HashMap<Primitive, String>(unfoldedPartNames);
		g.handler = null;
		g.groupListeners = new ArrayList<CompositeGroupListener>();
		g.vetoableGroupListeners = new ArrayList<VetoableCompositeGroupListener>();
		for (Object c : children)
			if (c instanceof AbstractBaseComposite)
				g.addComposite((BaseComposite) ((AbstractBaseComposite) c).copy());
		return g;
	}

	final CompositeGroup group() {
		return (CompositeGroup) outer();
	}

	Collection members() {
		return children;
	}

	/** The visible children under the pointer, topmost last. */
	List<BaseComposite> hitMembers(InteractionInfo info) {
		List<BaseComposite> hit = new ArrayList<BaseComposite>();
		if (foldState == FOLDED)
			return hit;
		InteractionInfo in = inner(info);
		for (Object c : children)
			if (c instanceof BaseComposite && ((BaseComposite) c).hits(in) != null)
				hit.add((BaseComposite) c);
		return hit;
	}

	/** The top composite view above the group, or null. */
	final CompositeView view() {
		BaseCompositeContainer p = parent;
		while (p instanceof BaseComposite && !(p instanceof CompositeView))
			p = ((BaseComposite) p).getBaseCompositeContainer();
		return p instanceof CompositeView ? (CompositeView) p : null;
	}

	final void attach(Object child) {
		if (child instanceof BaseComposite)
			((BaseComposite) child).setBaseCompositeContainer(group());
	}

	final void detach(Object child) {
		if (child instanceof BaseComposite && ((BaseComposite) child).getBaseCompositeContainer() == group())
			((BaseComposite) child).setBaseCompositeContainer(null);
	}

	/** A list of the group's own; a list handed in by setComposites is copied before changing it. */
	final List own() {
		if (!(children instanceof ArrayList))
			children = new ArrayList(children);
		return children;
	}

	void contentChanged() {
		if (sizeAdjustment != 1 && sizeAdjustmentEnabled)
			adjustBoundingBoxToContent();
	}

	public boolean isChildSelectionEnabled() {
		return childSelection;
	}

	public void enableChildSelection(boolean flag) {
		childSelection = flag;
	}

	public boolean isChildMovementEnabled() {
		return childMovement;
	}

	public void enableChildMovement(boolean flag) {
		childMovement = flag;
	}

	public boolean isChildManipulationEnabled() {
		return childManipulation;
	}

	public void enableChildManipulation(boolean flag) {
		childManipulation = flag;
	}

	public boolean isDragSource() {
		return dragSource;
	}

	public void setDragSource(boolean flag) {
		dragSource = flag;
	}

	public boolean isDropTarget() {
		return dropTarget;
	}

	public void setDropTarget(boolean flag) {
		dropTarget = flag;
	}

	public int getSizeAdjustment() {
		return sizeAdjustment;
	}

	public void setSizeAdjustment(int mode) {
		sizeAdjustment = mode;
		contentChanged();
	}

	public boolean isAdjustSizeToSingleChild() {
		return adjustToSingleChild;
	}

	public void setAdjustSizeToSingleChild(boolean flag) {
		adjustToSingleChild = flag;
	}

	public int getFoldPlacement() {
		return foldPlacement;
	}

	public void setFoldPlacement(int placement) {
		foldPlacement = placement;
	}

	public Anchor getFoldingAnchor() {
		return foldingAnchor;
	}

	public void setFoldingAnchor(Anchor a) {
		foldingAnchor = a;
	}

	/**
	 * Folding keeps the point of the box given by the folding anchor (else by the fold placement,
	 * see CompositeAttributes) in place, takes the size stored for the new state and shows the
	 * folded geometry; the children are hidden while folded.
	 */
	public void setFoldState(int state) {
		if (state == foldState)
			return;
		GroupFoldStateChange e = new GroupFoldStateChange(group());
		fire(EVENTS_FOLD, groupListeners, mediator(), l -> l.groupFoldStatePreChange(e));
		foldStateSizes.put(foldState, getSize());
		Size size = foldStateSizes.get(state);
		if (size != null) {
			Anchor a = foldingAnchor != null ? foldingAnchor : CompositeAttributes.placementAnchor(foldPlacement);
			double x = box.left + a.x * box.getWidth(), y = box.top + a.y * box.getHeight();
			int left = (int) Math.round(x - a.x * size.extensions[0]), top = (int) Math.round(y - a.y * size.extensions[1]);
			box = new Boundary(left, top, left + size.extensions[0], top + size.extensions[1]);
		}
		swapGeometry(state);
		foldState = state;
		fire(EVENTS_FOLD, groupListeners, mediator(), l -> l.groupFoldStateChanged(e));
		DefaultComposite.contentChanged(parent);
	}

	/**
	 * Shows the folded geometry and style (if pooled) when folding and the saved unfolded ones when
	 * unfolding.
	 */
	final void swapGeometry(int state) {
		if (state == FOLDED) {
			unfoldedPrimitives = primitives;
			unfoldedPartNames = partNames;
			unfoldedGeometryName = geometryName;
			unfoldedStyleName = styleName;
			GeometryDescriptor folded = foldedGeometry == null ? null : GeometryPool.get(foldedGeometry);
			if (folded != null) {
				makePrimitives(folded);
				geometryName = folded.getName();
			}
			restyle(foldedStyle);
		} else if (unfoldedPrimitives != null) {
			primitives = unfoldedPrimitives;
			partNames = unfoldedPartNames;
			geometryName = unfoldedGeometryName;
			unfoldedPrimitives = null;
			restyle(unfoldedStyleName);
		}
	}

	/** Applies the pooled style of the name, if any. */
	final void restyle(String name) {
		StyleDescriptor sd = name == null ? null : StylePool.get(name);
		try {
			if (sd != null)
				super.applyStyle(sd);
		} catch (StyleNotApplicableException e) {
			// the look stays as it is
		}
	}

	public void toggleFoldState() {
		setFoldState(foldState == FOLDED ? UNFOLDED : FOLDED);
	}

	public Anchor getFoldStateButtonAnchor() {
		return foldStateButtonAnchor;
	}

	public void setFoldStateButtonAnchor(Anchor a) {
		foldStateButtonAnchor = a;
	}

	public Size getFoldStateButtonSize() {
		return new Size(foldStateButtonSize);
	}

	public void setFoldStateButtonSize(Size s) {
		foldStateButtonSize = new Size(s);
	}

	public int getHorizontalContentBorder() {
		return borderLeft;
	}

	public void setHorizontalContentBorder(int b) {
		borderLeft = borderRight = b;
	}

	public int getVerticalContentBorder() {
		return borderTop;
	}

	public void setVerticalContentBorder(int b) {
		borderTop = borderBottom = b;
	}

	public int getContentBorderLeft() {
		return borderLeft;
	}

	public void setContentBorderLeft(int b) {
		borderLeft = b;
	}

	public int getContentBorderRight() {
		return borderRight;
	}

	public void setContentBorderRight(int b) {
		borderRight = b;
	}

	public int getContentBorderTop() {
		return borderTop;
	}

	public void setContentBorderTop(int b) {
		borderTop = b;
	}

	public int getContentBorderBottom() {
		return borderBottom;
	}

	public void setContentBorderBottom(int b) {
		borderBottom = b;
	}

	/** The union of the children's boxes in inner coordinates, null without children. */
	public BoundingBox computeCompositeBoundingBox() {
		Boundary u = null;
		for (Object c : children) {
			if (!(c instanceof BaseComposite) || c instanceof CompositeLine && ((CompositeLine) c).getCoordinateCount() == 0)
				continue;
			Boundary b = ((BaseComposite) c).getBoundingBox();
			if (u == null)
				u = new Boundary(b);
			else
				u.union(b);
		}
		return u == null ? null : new BoundingBox(u);
	}

	/**
	 * Sets the inner scale to the content plus the borders (mode 3 only widens it) and the box to
	 * the same extent at one parent unit per inner unit, keeping the content where it is.
	 */
	public void adjustBoundingBoxToContent() {
		BoundingBox content = computeCompositeBoundingBox();
		if (content == null || foldState == FOLDED || children.size() == 1 && !adjustToSingleChild)
			return;
		double[] min = {content.coordsX[0] - borderLeft, content.coordsY[0] - borderTop};
		double[] max = {content.coordsX[1] + borderRight, content.coordsY[1] + borderBottom};
		for (int axis = 0; axis < 2 && sizeAdjustment == 3; axis++) {
			min[axis] = Math.min(min[axis], coordinateSystem.getScaleMinimum(axis));
			max[axis] = Math.max(max[axis], coordinateSystem.getScaleMaximum(axis));
		}
		double[] corner = {min[0], min[1]};
		innerTransform().apply(corner);
		Boundary b = new Boundary((int) Math.round(corner[0]), (int) Math.round(corner[1]),
			(int) Math.round(corner[0] + max[0] - min[0]), (int) Math.round(corner[1] + max[1] - min[1]));
		boolean same = b.left == box.left && b.right == box.right && b.top == box.top && b.bottom == box.bottom;
		for (int axis = 0; axis < 2; axis++)
			same &= min[axis] == coordinateSystem.getScaleMinimum(axis) && max[axis] == coordinateSystem.getScaleMaximum(axis);
		if (same)
			return;
		CompositeGroupState old = (CompositeGroupState) getState();
		MutableCoordinateSystem cs = coordinateSystem instanceof MutableCoordinateSystem
			? (MutableCoordinateSystem) coordinateSystem : new MutableCoordinateSystem(coordinateSystem);
		for (int axis = 0; axis < 2; axis++)
			cs.setScaleRange(axis, min[axis], max[axis]);
		coordinateSystem = cs;
		box = b;
		GroupSizeAdjustmentEvent e = new GroupSizeAdjustmentEvent(group(), old, (CompositeGroupState) getState());
		fire(EVENTS_SIZE, groupListeners, mediator(), l -> l.groupSizeAdjusted(e));
		DefaultComposite.contentChanged(parent);
	}

	public void adjustGeometry() {
		contentChanged();
	}

	/**
	 * Moves the selected children by (dx, dy) inner units, snapped to a grid of magnetism units
	 * when magnetism is positive, and keeps them margin units inside the inner scale range.
	 */
	public void layout(int cursor, int flags, int magnetism, int margin, double x, double y, double dx, double dy) {
		for (Object c : getSelection()) {
			if (!(c instanceof Composite) || !((Composite) c).isMovable())
				continue;
			Composite child = (Composite) c;
			Boundary b = child.getBoundingBox();
			double nx = b.left + dx, ny = b.top + dy;
			if (magnetism > 0) {
				nx = Math.round(nx / magnetism) * magnetism;
				ny = Math.round(ny / magnetism) * magnetism;
			}
			nx = Math.max(coordinateSystem.getScaleMinimum(0) + margin, Math.min(nx, coordinateSystem.getScaleMaximum(0) - margin - b.getWidth()));
			ny = Math.max(coordinateSystem.getScaleMinimum(1) + margin, Math.min(ny, coordinateSystem.getScaleMaximum(1) - margin - b.getHeight()));
			child.setLocation(new Coordinate((int) Math.round(nx), (int) Math.round(ny)));
		}
	}

	/** The view calls the handler for this group in its interaction cycle. */
	public void registerAdditionalInteractionHandler(CompositeInteractionHandler h) {
		handler = h;
		DefaultCompositeView.registerGroupInteractionHandler(group(), h);
	}

	public void addCompositeGroupListener(CompositeGroupListener listener) {
		groupListeners.add(listener);
	}

	public void removeCompositeGroupListener(CompositeGroupListener listener) {
		groupListeners.remove(listener);
	}

	public void addVetoableCompositeGroupListener(VetoableCompositeGroupListener listener) {
		vetoableGroupListeners.add(listener);
	}

	public void removeVetoableCompositeGroupListener(VetoableCompositeGroupListener listener) {
		vetoableGroupListeners.remove(listener);
	}

	/**
	 * Copies the group's settings and those children that are engine composites; children the
	 * graph code wraps in proxies are copied by their owners and set again with setComposites.
	 */
	public CompositeGroup deepCopy(boolean cutConnections) {
		return (CompositeGroup) copy();
	}

	/** No listener of this engine takes group add, remove or selection events. */
	public void internalFireCompositesAddedEvent(List comps) {
	}

	public void internalFireCompositesRemovedEvent(List comps) {
	}

	public void internalFireSelectionChangeEvent(List comps) {
	}

	public boolean internalEnabledSizeAdjustment() {
		return sizeAdjustmentEnabled;
	}

	public void internalEnableSizeAdjustment(boolean flag) {
		sizeAdjustmentEnabled = flag;
	}

	public CompositeState getState() {
		return new GroupState(this);
	}

	/** The geometry and style names that a folded group's state shows when unfolded; null if it is not folded. */
	public static String[] unfoldedNames(CompositeState state) {
		return state instanceof GroupState ? ((GroupState) state).unfoldedNames : null;
	}

	public void applyState(CompositeState state) throws StateNotApplicableException {
		if (!(state instanceof GroupState))
			throw new StateNotApplicableException("not a state of a composite group: " + state);
		((GroupState) state).restore(this);
	}

	/** A group descriptor may also name the folded geometry and size. */
	public void applyGeometry(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
		super.applyGeometry(descriptor);
		coordinateSystem = new MutableCoordinateSystem(coordinateSystem);
		AttributeSet a = descriptor.getAttributes();
		Object v;
		if (a != null && (v = value(a, "FoldedGeometry", null)) instanceof String)
			foldedGeometry = (String) v;
		if (a != null && (v = value(a, "FoldedSize", null)) instanceof String)
			setFoldStateSize(FOLDED, GeometryDescriptionUtilities.parseMetricExpressionSize((String) v, "bad folded size"));
	}

	/** A group style may name the folded style. */
	public void applyStyle(StyleDescriptor descriptor) throws StyleNotApplicableException {
		super.applyStyle(descriptor);
		Object v = descriptor.getAttributes() == null ? null : value(descriptor.getAttributes(), "FoldedStyle", null);
		if (v instanceof String)
			foldedStyle = (String) v;
	}

	void attributeChanged(String path, Object value) {
		super.attributeChanged(path, value);
		if (path.equals("Geometry:Foldable") && value instanceof Boolean)
			foldable = (Boolean) value;
	}

	/** Draws its own primitives, then visits the children with the group's inner transform; a folded group shows none. */
	public void draw(Renderer renderer, Device device, Transform2D transform) {
		super.draw(renderer, device, transform);
		if (foldState == FOLDED)
			return;
		Transform2D t = transform == null ? innerTransform() : Transform2D.combine(innerTransform(), transform);
		for (Object c : new ArrayList(children))
			if (c instanceof BaseComposite)
				((BaseComposite) c).draw(renderer, device, t);
	}

	// children

	public int getCompositeCount() {
		return children.size();
	}

	public void addComposite(BaseComposite comp) {
		own().add(comp);
		attach(comp);
		contentChanged();
	}

	public void removeComposite(BaseComposite comp) {
		if (own().remove(comp)) {
			detach(comp);
			contentChanged();
		}
	}

	public void addComposites(List comps) {
		own().addAll(comps);
		for (Object c : comps)
			attach(c);
		contentChanged();
	}

	public void removeComposites(List comps) {
		own().removeAll(comps);
		for (Object c : comps)
			detach(c);
		contentChanged();
	}

	/**
	 * The given list becomes the child list as it is (a live list stays live). A new order of the
	 * same children fires groupCompositeOrderChanged with those that moved.
	 */
	public void setComposites(List comps) {
		Map<Object, Object> kept = new IdentityHashMap<Object, Object>();
		for (Object c : comps)
			kept.put(c, c);
		for (Object c : new ArrayList(children))
			if (!kept.containsKey(c))
				detach(c);
		children = comps;
		for (Object c : comps)
			attach(c);
		List now = new ArrayList(comps), moved = new ArrayList();
		Map before = precursors(order), after = precursors(now);
		if (now.size() == order.size() && before.keySet().equals(after.keySet()))
			moved = moved(order, now);
		order = now;
		if (!moved.isEmpty()) {
			GroupCompositeOrderChangeEvent e = new GroupCompositeOrderChangeEvent(group(), moved, before, after);
			fire(EVENTS_ORDER, groupListeners, mediator(), l -> l.groupCompositeOrderChanged(e));
		}
		contentChanged();
	}

	/**
	 * The members of a reordered list that moved, in their old order: all but a longest run kept
	 * in the same relative order. Put back one by one behind their old precursors, they restore
	 * the old order.
	 */
	static List moved(List old, List now) {
		Map<Object, Integer> at = new IdentityHashMap<Object, Integer>();
		for (int i = 0; i < old.size(); i++)
			at.put(old.get(i), i);
		int[] index = new int[now.size()], tail = new int[now.size()], back = new int[now.size()];
		int length = 0;
		for (int i = 0; i < now.size(); i++) {
			index[i] = at.get(now.get(i));
			int lo = 0, hi = length;
			while (lo < hi) {
				int mid = (lo + hi) / 2;
				if (index[tail[mid]] < index[i])
					lo = mid + 1;
				else
					hi = mid;
			}
			back[i] = lo > 0 ? tail[lo - 1] : -1;
			tail[lo] = i;
			length = Math.max(length, lo + 1);
		}
		Map<Object, Object> kept = new IdentityHashMap<Object, Object>();
		for (int i = length > 0 ? tail[length - 1] : -1; i >= 0; i = back[i])
			kept.put(now.get(i), now.get(i));
		List moved = new ArrayList();
		for (Object c : old)
			if (!kept.containsKey(c))
				moved.add(c);
		return moved;
	}

	/** Each child of the list with the child before it (null for the first). */
	static Map precursors(List list) {
		Map map = new IdentityHashMap();
		for (int i = 0; i < list.size(); i++)
			map.put(list.get(i), i == 0 ? null : list.get(i - 1));
		return map;
	}

	public void removeAllComposites() {
		for (Object c : children)
			detach(c);
		children = new ArrayList();
	}

	public BaseCompositeIterator getCompositeIterator() {
		return CompositeUtilities.iterator(children);
	}

	// interaction with the children

	public int getCursorID(InteractionInfo info) {
		List<BaseComposite> hit = hitMembers(info);
		BaseComposite top = hit.isEmpty() ? null : hit.get(hit.size() - 1);
		return top instanceof Composite ? ((Composite) top).getBackgroundCursorID() : backgroundCursorID;
	}

	public boolean hasSelection() {
		return !getSelection().isEmpty();
	}

	public void setSelection(List comps) {
		for (Object c : children)
			if (c instanceof BaseComposite)
				((BaseComposite) c).setSelected(childSelection && comps.contains(c));
	}

	/** Whether a child group has a selection of its own. */
	public boolean hasSubSelection() {
		for (Object c : children)
			if (c instanceof CompositeGroup && (((CompositeGroup) c).hasSelection() || ((CompositeGroup) c).hasSubSelection()))
				return true;
		return false;
	}

	/** Selects the item unless child selection is off. */
	public void select(BaseInteractable item, boolean add) {
		if (childSelection)
			super.select(item, add);
	}

	public void selectAll() {
		if (childSelection)
			setSelection(children);
	}

	public void unselect(List comps) {
		for (Object c : comps)
			if (c instanceof BaseInteractable)
				((BaseInteractable) c).setSelected(false);
	}

	public void unselectAll() {
		unselect(children);
	}

	/** Selects the children lying inside the range (given in the info's coordinates); returns their number. */
	public int selectContaining(InteractionInfo info, Boundary range) {
		Transform2D context = inner(info).getContextTransform();
		Coordinate a = parentPoint(context, new Coordinate(range.left, range.top));
		Coordinate b = parentPoint(context, new Coordinate(range.right, range.bottom));
		Boundary r = new Boundary(a.components[0], a.components[1], b.components[0], b.components[1]);
		r.normalize();
		int n = 0;
		for (Object c : children)
			if (c instanceof BaseComposite && r.contains(((BaseComposite) c).getBoundingBox())) {
				((BaseComposite) c).setSelected(childSelection);
				n++;
			}
		return n;
	}

	// the interaction cycle is handed to the registered handler with the view above and the group

	public int actAt(InteractionInfo info) {
		CompositeView v = view();
		if (handler != null && v != null)
			handler.actAt(v, group(), info, info.getMode());
		return info.getMode();
	}

	public void preAction(InteractionInfo info) {
		CompositeView v = view();
		if (handler != null && v != null)
			handler.preAction(v, group(), info);
	}

	public void startActionAt(InteractionInfo info) {
		CompositeView v = view();
		startMoveItems();
		if (handler != null && v != null)
			handler.startActionAt(v, group(), info);
	}

	public int stopActionAt(InteractionInfo info) {
		CompositeView v = view();
		if (handler != null && v != null)
			handler.stopActionAt(v, group(), info, info.getMode());
		currentItems.clear();
		return info.getMode();
	}

	public int postAction(InteractionInfo info) {
		CompositeView v = view();
		if (handler != null && v != null)
			handler.postAction(v, group(), info);
		return info.getMode();
	}
}
