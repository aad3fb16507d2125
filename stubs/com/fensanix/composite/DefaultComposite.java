/* Stand-in for the absent com.fensanix.composite library: a box-shaped composite: a box in parent coordinates mapped onto its inner coordinate system. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.event.CompositeEventVetoException;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeListener;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;

/**
 * The box is kept in parent coordinates (left/right = x range, top/bottom = y range); the inner
 * coordinate system's scale range is mapped onto it, after the optional inner transform.
 */
public class DefaultComposite extends AbstractBaseComposite implements Composite {
	Boundary box = new Boundary(0, 0, 0, 0);
	/** The box when the interaction in progress started; null outside one. */
	Boundary actionStartBox;
	CoordinateSystem coordinateSystem;
	Transform2D transform;
	Size minimumSize = new Size(0, 0);
	int backgroundCursorID;
	boolean resizable = true, sideHandles = true, keepAspectRatio;
	ArrayList<CompositeListener> listeners = new ArrayList<CompositeListener>();
	ArrayList<VetoableCompositeListener> vetoableListeners = new ArrayList<VetoableCompositeListener>();

	/** What getState saves and applyState restores. */
	static class State implements CompositeState {
		final Boundary box;
		final CoordinateSystem coordinateSystem;
		final Transform2D transform;
		final int eventMask;
		final boolean selected;

		State(DefaultComposite c) {
			box = new Boundary(c.box);
			coordinateSystem = copy(c.coordinateSystem);
			transform = c.transform == null ? null : new Transform2D(c.transform);
			eventMask = c.eventMask;
			selected = c.selected;
		}

		public int getEventMask() {
			return eventMask;
		}

		void restore(DefaultComposite c) {
			c.box = new Boundary(box);
			c.coordinateSystem = copy(coordinateSystem);
			c.transform = transform == null ? null : new Transform2D(transform);
			c.selected = selected;
		}
	}

	DefaultComposite(CoordinateSystem coordinateSystem) {
		this.coordinateSystem = coordinateSystem == null ? CoordinateSystem.DEFAULT_SYSTEM : coordinateSystem;
	}

	/** Mutable systems belong to one composite, pooled ones are shared. */
	static CoordinateSystem copy(CoordinateSystem cs) {
		return cs instanceof MutableCoordinateSystem ? new MutableCoordinateSystem(cs) : cs;
	}

	AbstractBaseComposite copy() {
		DefaultComposite c = (DefaultComposite) super.copy();
		c.box = new Boundary(box);
		c.coordinateSystem = copy(coordinateSystem);
		c.transform = transform == null ? null : new Transform2D(transform);
		c.minimumSize = new Size(minimumSize);
		c.listeners = new ArrayList<CompositeListener>();
		c.vetoableListeners = new ArrayList<VetoableCompositeListener>();
		return c;
	}

	/** Inner coordinates to parent coordinates. */
	final Transform2D innerTransform() {
		Transform2D t = coordinateSystem.getTransform2D(box.left, box.right, box.top, box.bottom);
		return transform == null ? t : Transform2D.combine(transform, t);
	}

	Transform2D primitiveTransform(Transform2D transform) {
		return transform == null ? innerTransform() : Transform2D.combine(innerTransform(), transform);
	}

	/**
	 * Sets the box with pre and post events: resize events when the size changes, else move
	 * events, which a vetoable listener may stop (the move is then dropped).
	 */
	final void moveTo(Boundary b) {
		b.normalize();
		if (b.left == box.left && b.right == box.right && b.top == box.top && b.bottom == box.bottom)
			return;
		Composite source = (Composite) outer();
		if (b.getWidth() != box.getWidth() || b.getHeight() != box.getHeight()) {
			ResizeEvent e = new ResizeEvent(source);
			fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePreResizing(e));
			box = b;
			fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePostResizing(e));
		} else {
			MoveEvent e = new MoveEvent(source);
			if (vetoed(e))
				return;
			fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePreMoving(e));
			box = b;
			fire(EVENTS_OWN, listeners, mediator(), l -> l.compositePostMoving(e));
		}
		contentChanged(parent);
	}

	private boolean vetoed(MoveEvent e) {
		if ((eventMask & EVENTS_OWN) == 0)
			return false;
		try {
			for (VetoableCompositeListener l : new ArrayList<VetoableCompositeListener>(vetoableListeners))
				l.vetoableCompositePreMoving(e);
			VetoableEventMediator m = vetoableMediator();
			if (m != null)
				m.vetoableCompositePreMoving(e);
			return false;
		} catch (CompositeEventVetoException x) {
			return true;
		}
	}

	/**
	 * Tells a group parent that adjusts its size that its content changed, through its
	 * adjustGeometry (a subgraph proxy then also adjusts the subgraph's edges).
	 */
	static void contentChanged(BaseCompositeContainer parent) {
		if (parent instanceof CompositeGroup) {
			CompositeGroup g = (CompositeGroup) parent;
			if (g.getSizeAdjustment() != 1 && g.internalEnabledSizeAdjustment())
				g.adjustGeometry();
		}
	}

	final void fireChanged() {
		ChangedEvent e = new ChangedEvent((Composite) outer());
		fire(EVENTS_OWN, listeners, mediator(), l -> l.compositeChanged(e));
	}

	public Boundary getBoundingBox() {
		return new Boundary(box);
	}

	public BoundingBox getBoundingBox(int depth) {
		return new BoundingBox(box);
	}

	public void setBoundingBox(int xmin, int xmax, int ymin, int ymax) {
		moveTo(new Boundary(xmin, ymin, xmax, ymax));
	}

	/** Places the composite in the given box (left, top, right, bottom). */
	public void layout(int left, int top, int right, int bottom) {
		setBoundingBox(left, right, top, bottom);
	}

	public int getBackgroundCursorID() {
		return backgroundCursorID;
	}

	public void setBackgroundCursorID(int backgroundCursorID) {
		this.backgroundCursorID = backgroundCursorID;
	}

	public Coordinate getLocation() {
		return new Coordinate(box.left, box.top);
	}

	/** Sets the box through the outer object, so a proxy's setBoundingBox (edge adjustment) takes part. */
	final void place(Boundary b) {
		((Composite) outer()).setBoundingBox(b.left, b.right, b.top, b.bottom);
	}

	public void setLocation(Coordinate location) {
		Boundary b = new Boundary(box);
		b.offset(location.components[0] - box.left, location.components[1] - box.top);
		place(b);
	}

	public void addToLocation(Size size) {
		Boundary b = new Boundary(box);
		b.offset(size.extensions[0], size.extensions[1]);
		place(b);
	}

	public void centerAtLocation(Coordinate coordinate) {
		Boundary b = new Boundary(box);
		b.offset(coordinate.components[0] - box.getWidth() / 2 - box.left, coordinate.components[1] - box.getHeight() / 2 - box.top);
		place(b);
	}

	public Size getMinimumSize() {
		return new Size(minimumSize);
	}

	public void setMinimumSize(Size size) {
		minimumSize = new Size(size);
	}

	public Size getSize() {
		return new Size(box.getWidth(), box.getHeight());
	}

	/** Keeps the upper left corner; the size is at least the minimum size. */
	public void setSize(Size size) {
		Boundary b = new Boundary(box);
		b.setWidth(Math.max(size.extensions[0], minimumSize.extensions[0]));
		b.setHeight(Math.max(size.extensions[1], minimumSize.extensions[1]));
		place(b);
	}

	public CompositeState getState() {
		return new State(this);
	}

	/** Restores the saved box and coordinate system quietly; the caller re-adjusts what depends on them. */
	public void applyState(CompositeState state) throws StateNotApplicableException {
		if (!(state instanceof State))
			throw new StateNotApplicableException("not a state of a composite: " + state);
		((State) state).restore(this);
	}

	public Transform2D getTransform() {
		return transform;
	}

	public void setTransform(Transform2D transform) {
		this.transform = transform;
		fireChanged();
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
		this.coordinateSystem = coordinateSystem == null ? CoordinateSystem.DEFAULT_SYSTEM : coordinateSystem;
		fireChanged();
	}

	/** 1: inner to container coordinates; otherwise the inverse (container to inner). */
	public Transform2D getCoordinateSytemTransform(int containerCoordinateSystem) {
		Transform2D t = innerTransform();
		if (containerCoordinateSystem != 1) {
			try {
				t.invert();
			} catch (MathException e) {
				t.setToIdentity();
			}
		}
		return t;
	}

	public void addCompositeListener(CompositeListener listener) {
		listeners.add(listener);
	}

	public void removeCompositeListener(CompositeListener listener) {
		listeners.remove(listener);
	}

	public void addVetoableCompositeListener(VetoableCompositeListener listener) {
		vetoableListeners.add(listener);
	}

	public void removeVetoableCompositeListener(VetoableCompositeListener listener) {
		vetoableListeners.remove(listener);
	}

	public Composite deepCopy() {
		return (Composite) copy();
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/** The box (as it was when the interaction started) moved by the pointer's travel since then. */
	public BoundingBox calculateBoundingBox(InteractionInfo interactionInfo) {
		Coordinate now = parentPoint(interactionInfo.getContextTransform(), interactionInfo.getLocation());
		Coordinate start = parentPoint(interactionInfo.getContextTransform(), interactionInfo.getLocationStart());
		int dx = now == null || start == null ? 0 : now.components[0] - start.components[0];
		int dy = now == null || start == null ? 0 : now.components[1] - start.components[1];
		Boundary b = actionStartBox != null ? actionStartBox : box;
		return new BoundingBox(b.left + dx, b.top + dy, b.right + dx, b.bottom + dy);
	}

	public boolean startAction(InteractionInfo info, int interactionAction) {
		actionStartBox = getBoundingBox();
		return super.startAction(info, interactionAction);
	}

	public void postActing(InteractionInfo info, int interactionAction) {
		actionStartBox = null;
		super.postActing(info, interactionAction);
	}

	public boolean preActing(InteractionInfo info, int interactionAction) {
		return interactionAction == 0 ? resizable : movable;
	}

	public void internalSetHasSideHandles(boolean hasSideHandles) {
		sideHandles = hasSideHandles;
	}

	public boolean internalGetHasSideHandles() {
		return sideHandles;
	}

	public void internalSetKeepAspectRatioAtCornerHandles(boolean keepAspectRatio) {
		this.keepAspectRatio = keepAspectRatio;
	}

	public boolean internalGetKeepAspectRatioAtCornerHandles() {
		return keepAspectRatio;
	}

	/** The descriptor's coordinate system becomes the inner one; its items become the primitives. */
	public void applyGeometry(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
		super.applyGeometry(descriptor);
		if (descriptor.getCoordinateSystem() != null)
			coordinateSystem = descriptor.getCoordinateSystem();
		fireChanged();
	}

	public void applyStyle(StyleDescriptor descriptor) throws StyleNotApplicableException {
		super.applyStyle(descriptor);
		fireChanged();
	}
}
