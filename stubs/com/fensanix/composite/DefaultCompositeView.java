/* Stand-in for the absent com.fensanix.composite library: the plain composite view engine: keeps the live composite list, viewport, modes, selection and listeners, hit-tests by boxes and moves or resizes composites under the pointer; it paints nothing. */
package com.fensanix.composite;

import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.event.CompositeViewListener;
import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.EventMediatorListener;
import com.fensanix.composite.event.VetoableCompositeViewListener;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.event.VetoableEventMediatorListener;
import com.fensanix.composite.event.view.ViewAddCompositesEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.composite.event.view.ViewModeChangeEvent;
import com.fensanix.composite.event.view.ViewParameterChangeEvent;
import com.fensanix.composite.event.view.ViewRemoveCompositesEvent;
import com.fensanix.composite.event.view.ViewScrolledEvent;
import com.fensanix.composite.event.view.ViewSelectionChangeEvent;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.composite.util.RepaintManager;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.command.Command;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.DefaultObservable;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.KeyStroke;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CursorRegistry;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.BaseInteractable;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.interaction.InteractionProvider;
import com.fensanix.graphics.render.Renderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The outer view is the view's info value when that is a CompositeView (the graph view wraps this
 * engine and stores itself there), else the engine: handlers, hierarchy paths and events see it.
 * Interaction results (actAt, stopActionAt, postAction): 0 nothing, 1 selection box, 2 move,
 * 3 line point moved, 4 resize. Action codes given to handlers and composites: 0 resize, 1 no
 * geometry change, 2 move, 3 line point moved. View events without a listener method (selection,
 * mode, parameter, added or removed composites) go to the view's observers.
 */
public class DefaultCompositeView extends DefaultObservable implements CompositeView {

	private static final int ACT_RESIZE = 0, ACT_NONE = 1, ACT_MOVE = 2, ACT_MANIPULATE = 3;
	private static final int RES_NONE = 0, RES_SELECTION_BOX = 1, RES_MOVE = 2, RES_MANIPULATE = 3, RES_RESIZE = 4;
	private static final int EVENTS_SELECTION = 16, EVENTS_ORDER = 32, EVENTS_VIEW = 64;
	private static final int MODE_SELECT = 1, MODE_EDIT = 2, MODE_SELECTION_BOX = 8, MODE_ZOOM_RECTANGLE = 2048;
	/** Info mode bit of a step whose composites are held in place (fixing composites on interaction). */
	private static final int INFO_HELD = 0x8000;
	private static final int CURSOR_DEFAULT = 0, CURSOR_MOVE = 1, CURSOR_RESIZE = 3, CURSOR_POINT = 4;
	/** Resize handle sides. */
	private static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8;
	/** Pick distance in device pixels. */
	private static final double PICK_PIXELS = 4;

	private static final List<WeakReference<DefaultCompositeView>> VIEWS = new ArrayList<>();
	/** Handlers held weakly, so that a registration keeps neither a group nor its handler alive. */
	private static final Map<CompositeGroup, List<WeakReference<CompositeInteractionHandler>>> GROUP_HANDLERS = new WeakHashMap<>();

	/** The live list: the caller may change it; it is read at each use. */
	private List composites;
	/** The drawing order last seen, to detect reordering. */
	private List order;
	private Object infoValue;
	private int infoValueIdentifier;

	private Boundary bounds = new Boundary(0, 0, 1000, 1000);
	private final CoordinateSystem coordinateSystem = CoordinateSystem.DEFAULT_SYSTEM;
	private final CoordinateSystem referenceSystem = CoordinateSystem.DEFAULT_SYSTEM;
	private double[] viewValues = {0, 0, 1, 1};
	private double[] viewportValues = {0, 0, 1, 1};
	private boolean clipping = true;
	private final CompositeViewGrid grid = new CompositeViewGrid();
	private final CompositeViewRuler ruler = new CompositeViewRuler();
	private PaintFormat paint = PaintFormat.DEFAULT_PAINT_FORMAT_WHITE;
	/** The paint of the enabled modes (see revalidateModePaint). */
	private PaintFormat activePaint = paint;
	private final Map<String, PaintFormat> modePaints = new LinkedHashMap<>();
	private int modemask = MODE_SELECT | MODE_EDIT | MODE_SELECTION_BOX;
	private int eventmask = -1;

	private final List<CompositeViewListener> viewListeners = new ArrayList<>();
	private final List<VetoableCompositeViewListener> vetoableViewListeners = new ArrayList<>();
	private final EventMediator mediator = new EventMediator();
	private final VetoableEventMediator vetoableMediator = new VetoableEventMediator();

	private final List<BaseComposite> indicators = new ArrayList<>();
	private final List<Primitive> primitives = new ArrayList<>();
	private final List<BaseComposite> dragComposites = new ArrayList<>();
	private final Map<BaseComposite, Boundary> dragStartBoxes = new HashMap<>();
	private double[] dragStartWorld;
	private boolean dropping;
	private final Set<KeyStroke> pressedKeys = new LinkedHashSet<>();
	private final Map<KeyStroke, Command> keyCommands = new HashMap<>();

	private final CursorRegistry cursorRegistry = new CursorRegistry();
	private final DragRepresentationRegistry dragRepresentationRegistry = new DragRepresentationRegistry();
	private final HighlightRegistry highlightRegistry = new HighlightRegistry();
	private Object dragRepresentationKey;
	private Object highlightKey;
	private final CompositeInteractionConfiguration interactionConfiguration = new CompositeInteractionConfiguration(1);
	private int interactionHotspot;
	private boolean fixingComposites;
	private int autoScrollingStartDelay = 500;
	private int autoScrollingSpeed = 10;
	private final List<CompositeInteractionHandler> handlers = new ArrayList<>();
	private InteractionRegionCalculator regionCalculator;

	private RepaintManager repaintManager = new RepaintManager();
	private boolean repaintManagerEnabled = true;
	private int activeDrawflags;
	private boolean attendPrintingHints;
	private boolean printing;

	// the interaction in progress
	private boolean acting;
	private int action = ACT_NONE;
	private int result = RES_NONE;
	private final List<Acting> actingItems = new ArrayList<>();
	private final List<CompositeGroup> actionGroups = new ArrayList<>();
	private double[] startWorld;
	private Boundary selectionBox;
	private BaseComposite hovered;

	/** A composite taking part in the interaction in progress, with its state at the start. */
	private static final class Acting implements InteractionItem {
		final CompositeHierarchyPath path;
		final Boundary startBox;
		final Coordinate[] startPoints;
		/** Resize: the sides moved; line manipulation: the point moved. */
		final int handle;

		Acting(CompositeHierarchyPath path, int handle) {
			this.path = path;
			this.handle = handle;
			BaseComposite c = path.getLastPathComposite();
			startBox = c.getBoundingBox();
			startPoints = c instanceof CompositeLine ? copy(((CompositeLine) c).getCoordinates()) : null;
		}

		BaseComposite composite() {
			return path.getLastPathComposite();
		}
	}

	public DefaultCompositeView(List composites) {
		this.composites = composites != null ? composites : new ArrayList();
		order = new ArrayList(this.composites);
		synchronized (VIEWS) {
			VIEWS.removeIf(r -> r.get() == null);
			VIEWS.add(new WeakReference<>(this));
		}
	}

	// ---- event path for composites and group handlers (static) ----

	/** The event mediator of the view holding c (found through c's containers), or null. */
	public static EventMediator eventMediatorFor(BaseComposite c) {
		DefaultCompositeView v = viewOf(c);
		return v == null ? null : v.mediator;
	}

	/** The vetoable event mediator of the view holding c, or null. */
	public static VetoableEventMediator vetoableEventMediatorFor(BaseComposite c) {
		DefaultCompositeView v = viewOf(c);
		return v == null ? null : v.vetoableMediator;
	}

	/** Registers a handler that views call for the given group (the outer group object). */
	public static void registerGroupInteractionHandler(CompositeGroup group, CompositeInteractionHandler handler) {
		synchronized (GROUP_HANDLERS) {
			List<WeakReference<CompositeInteractionHandler>> list = GROUP_HANDLERS.computeIfAbsent(group, g -> new ArrayList<>());
			list.removeIf(r -> r.get() == null || r.get() == handler);
			list.add(new WeakReference<>(handler));
		}
	}

	private static List<CompositeInteractionHandler> groupHandlers(CompositeGroup group) {
		synchronized (GROUP_HANDLERS) {
			List<CompositeInteractionHandler> list = new ArrayList<>();
			for (WeakReference<CompositeInteractionHandler> r : GROUP_HANDLERS.getOrDefault(group, Collections.emptyList())) {
				if (r.get() != null) {
					list.add(r.get());
				}
			}
			return list;
		}
	}

	private static DefaultCompositeView viewOf(BaseComposite c) {
		BaseCompositeContainer top = null;
		for (BaseCompositeContainer p = c.getBaseCompositeContainer(); p != null;
				p = p instanceof BaseComposite ? ((BaseComposite) p).getBaseCompositeContainer() : null) {
			top = p;
		}
		synchronized (VIEWS) {
			for (WeakReference<DefaultCompositeView> r : VIEWS) {
				DefaultCompositeView v = r.get();
				if (v != null && top != null && (top == v || top == v.infoValue)) {
					return v;
				}
			}
			for (WeakReference<DefaultCompositeView> r : VIEWS) {
				DefaultCompositeView v = r.get();
				if (v != null && top == null && containsSame(v.composites, c)) {
					return v;
				}
			}
		}
		return null;
	}

	private static boolean containsSame(List list, Object o) {
		for (Object e : list) {
			if (e == o) {
				return true;
			}
		}
		return false;
	}

	private CompositeView outer() {
		return infoValue instanceof CompositeView ? (CompositeView) infoValue : this;
	}

	// ---- info value ----

	public Object getInfoValue() {
		return infoValue;
	}

	public int getInfoValueIdentifier() {
		return infoValueIdentifier;
	}

	public void setInfoValue(int identifier, Object value) {
		infoValueIdentifier = identifier;
		infoValue = value;
	}

	// ---- the composite list ----

	public int getCompositeCount() {
		return composites.size();
	}

	public BaseCompositeIterator getCompositeIterator() {
		return CompositeUtilities.iterator(composites);
	}

	public void addComposite(BaseComposite composite) {
		addComposites(Collections.singletonList(composite));
	}

	public void addComposites(List list) {
		for (Object o : list) {
			composites.add(o);
			((BaseComposite) o).setBaseCompositeContainer(outer());
		}
		internalFireCompositesAddedEvent(list);
	}

	public void removeComposite(BaseComposite composite) {
		removeComposites(Collections.singletonList(composite));
	}

	public void removeComposites(List list) {
		List removed = new ArrayList();
		for (Object o : new ArrayList(list)) {
			if (composites.remove(o)) {
				removed.add(o);
				BaseComposite c = (BaseComposite) o;
				if (c.getBaseCompositeContainer() == outer()) {
					c.setBaseCompositeContainer(null);
				}
			}
		}
		internalFireCompositesRemovedEvent(removed);
	}

	public void removeAllComposites() {
		removeComposites(new ArrayList(composites));
	}

	/**
	 * Takes the list as the view's live composite list (each composite in it gets the outer view as
	 * its container). A new order of the same composites fires viewCompositeOrderChanged.
	 */
	public void setComposites(List list) {
		if (list != composites) {
			composites = list != null ? list : new ArrayList();
		}
		for (Object o : composites) {
			((BaseComposite) o).setBaseCompositeContainer(outer());
		}
		List now = new ArrayList(composites);
		if (now.size() == order.size() && !sameOrder(now, order) && sameMembers(now, order)) {
			Map before = DefaultCompositeGroup.precursors(order), after = DefaultCompositeGroup.precursors(now);
			List moved = DefaultCompositeGroup.moved(order, now);
			order = now;
			if (areEventsEnabled(EVENTS_ORDER)) {
				ViewCompositeOrderChangeEvent e = new ViewCompositeOrderChangeEvent(outer(), moved, before, after);
				for (CompositeViewListener l : new ArrayList<>(viewListeners)) {
					l.viewCompositeOrderChanged(e);
				}
				mediator.viewCompositeOrderChanged(e);
			}
		}
		order = now;
	}

	private static boolean sameOrder(List a, List b) {
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) != b.get(i)) {
				return false;
			}
		}
		return true;
	}

	private static boolean sameMembers(List a, List b) {
		Map<Object, Boolean> ids = new java.util.IdentityHashMap<>();
		for (Object o : b) {
			ids.put(o, Boolean.TRUE);
		}
		for (Object o : a) {
			if (ids.remove(o) == null) {
				return false;
			}
		}
		return ids.isEmpty();
	}

	public void internalFireCompositesAddedEvent(List list) {
		order = new ArrayList(composites);
		if (!list.isEmpty() && areEventsEnabled(EVENTS_ORDER)) {
			tellObservers(new ViewAddCompositesEvent(outer()));
		}
	}

	public void internalFireCompositesRemovedEvent(List list) {
		order = new ArrayList(composites);
		if (!list.isEmpty() && areEventsEnabled(EVENTS_ORDER)) {
			tellObservers(new ViewRemoveCompositesEvent(outer()));
		}
	}

	private void tellObservers(Object event) {
		setChanged();
		notifyObservers(event);
	}

	// ---- geometry, viewport, scale ----

	public Boundary getBoundingBox() {
		return new Boundary(bounds);
	}

	public void setBoundingBox(int minx, int maxx, int miny, int maxy) {
		bounds = new Boundary(minx, miny, maxx, maxy);
		tellObservers(new ViewParameterChangeEvent(outer()));
	}

	/** The union of the top-level composites' boxes in world coordinates; MAX/MIN values when empty. */
	public Boundary getCompositeBoundingBox() {
		Boundary u = new Boundary(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		for (Object o : composites) {
			Boundary b = ((BaseComposite) o).getBoundingBox();
			u.left = Math.min(u.left, Math.min(b.left, b.right));
			u.top = Math.min(u.top, Math.min(b.top, b.bottom));
			u.right = Math.max(u.right, Math.max(b.left, b.right));
			u.bottom = Math.max(u.bottom, Math.max(b.top, b.bottom));
		}
		return u;
	}

	public BoundingBox computeCompositeBoundingBox() {
		return new BoundingBox(getCompositeBoundingBox());
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public CoordinateSystem getReferenceCoordinateSystem() {
		return referenceSystem;
	}

	public CoordinateSystemMetric getCoordinateSystemMetric() {
		return CoordinateSystemMetric.SOLE_CSMETRIC;
	}

	public double[] getViewValues() {
		return viewValues.clone();
	}

	public void setViewValues(double[] values) {
		viewValues = merge(viewValues, values);
		fireViewScrolled();
	}

	public double[] getViewportValues() {
		return viewportValues.clone();
	}

	public void setViewportValues(double[] values) {
		viewportValues = merge(viewportValues, values);
		fireViewScrolled();
	}

	public void setViewportAndViewValues(double[] viewport, double[] view) {
		viewportValues = merge(viewportValues, viewport);
		viewValues = merge(viewValues, view);
		fireViewScrolled();
	}

	private static double[] merge(double[] old, double[] values) {
		double[] v = old.clone();
		System.arraycopy(values, 0, v, 0, Math.min(values.length, v.length));
		return v;
	}

	public double getScaleX() {
		return viewValues[2];
	}

	public void setScaleX(double x) {
		viewValues[2] = x;
		fireViewScrolled();
	}

	public double getScaleY() {
		return viewValues[3];
	}

	public void setScaleY(double y) {
		viewValues[3] = y;
		fireViewScrolled();
	}

	private void fireViewScrolled() {
		if (!areEventsEnabled(EVENTS_VIEW)) {
			return;
		}
		ViewScrolledEvent e = new ViewScrolledEvent(outer());
		for (CompositeViewListener l : new ArrayList<>(viewListeners)) {
			l.viewScrolled(e);
		}
		mediator.viewScrolled(e);
	}

	/** World units per device pixel along x and y. */
	private double[] deviceScale() {
		double w = Math.max(1, bounds.right - bounds.left), h = Math.max(1, bounds.bottom - bounds.top);
		return new double[] {viewportValues[2] * viewValues[2] * w / referenceSystem.getScaleRange(0),
				viewportValues[3] * viewValues[3] * h / referenceSystem.getScaleRange(1)};
	}

	/**
	 * World to device: the world point (viewport x, viewport y) goes to the top left of the view's
	 * box shifted by the view offset; the reference system's range fills the box at scale 1.
	 * A given transform receives the result and is returned.
	 */
	public Transform2D getViewTransform(Transform2D transform) {
		double[] k = deviceScale();
		Transform2D t = new Transform2D(k[0], 0, bounds.left + viewValues[0] - viewportValues[0] * k[0],
				0, k[1], bounds.top + viewValues[1] - viewportValues[1] * k[1]);
		if (transform == null) {
			return t;
		}
		transform.set(t.getMatrix33D());
		return transform;
	}

	/** The world point shown at the device point (mx, my). */
	public double[] getViewportCoordinates(double mx, double my) {
		double[] p = {mx, my};
		try {
			Transform2D t = getViewTransform(null);
			t.invert();
			t.apply(p);
		} catch (MathException e) {
			// a zero scale: no world point, the device point is returned
		}
		return p;
	}

	/** {value, extent, minimum, maximum} of a horizontal scrollbar over the coordinate system. */
	public int[] getHorizontalScrollbarValues() {
		return scrollbar(0);
	}

	public int[] getVerticalScrollbarValues() {
		return scrollbar(1);
	}

	private int[] scrollbar(int axis) {
		double extent = referenceSystem.getScaleRange(axis) / (viewportValues[2 + axis] * viewValues[2 + axis]);
		return new int[] {(int) Math.round(viewportValues[axis]), (int) Math.round(extent),
				(int) Math.round(coordinateSystem.getScaleMinimum(axis)), (int) Math.round(coordinateSystem.getScaleMaximum(axis))};
	}

	public boolean getClippingEnabled() {
		return clipping;
	}

	public void enableClipping(boolean clipping) {
		this.clipping = clipping;
	}

	public CompositeViewGrid getGrid() {
		return grid;
	}

	public CompositeViewRuler getRuler() {
		return ruler;
	}

	/** The paint shown now: the mode paint of the enabled modes, else the one set by setPaint. */
	public PaintFormat getPaint() {
		return activePaint;
	}

	public void setPaint(PaintFormat format) {
		paint = format;
		revalidateModePaint();
		tellObservers(new ViewParameterChangeEvent(outer()));
	}

	// ---- modes and mode paints ----

	public int getModemask() {
		return modemask;
	}

	public boolean isModeEnabled(int mode) {
		return (modemask & mode) == mode;
	}

	public void enableMode(int mode) {
		setModemask(modemask | mode);
	}

	public void disableMode(int mode) {
		setModemask(modemask & ~mode);
	}

	private void setModemask(int mask) {
		if (mask != modemask) {
			modemask = mask;
			revalidateModePaint();
			tellObservers(new ViewModeChangeEvent(outer()));
		}
	}

	private static String modeKey(int mode, int subMode) {
		return subMode < 0 ? Integer.toString(mode) : mode + "/" + subMode;
	}

	public PaintFormat getModePaint(int mode) {
		return modePaints.get(modeKey(mode, -1));
	}

	public void setModePaint(PaintFormat paint, int mode) {
		setModePaint(paint, mode, -1);
	}

	/** A paint for the mode while the sub-mode bits are enabled too. */
	public void setModePaint(PaintFormat paint, int mode, int subMode) {
		if (paint == null) {
			modePaints.remove(modeKey(mode, subMode));
		} else {
			modePaints.put(modeKey(mode, subMode), paint);
		}
		revalidateModePaint();
	}

	/** One set per mode paint: Mode, SubMode (-1 for none), Paint (canonical description). */
	public AttributeList getModePaints() {
		AttributeFactory f = AttributeFactory.newInstance();
		AttributeList list = f.newAttributeList();
		try {
			for (Map.Entry<String, PaintFormat> e : modePaints.entrySet()) {
				String[] k = e.getKey().split("/");
				AttributeSet set = f.newAttributeSet();
				set.add(f.newAttribute("Mode", Integer.valueOf(k[0])));
				set.add(f.newAttribute("SubMode", Integer.valueOf(k.length > 1 ? Integer.parseInt(k[1]) : -1)));
				set.add(f.newAttribute("Paint", e.getValue().getCanonicalDescription()));
				list.add(f.newAttribute("ModePaint", set));
			}
		} catch (Exception e) {
			throw new InvalidArgumentException("mode paints: " + e.getMessage());
		}
		return list;
	}

	/** Replaces the mode paints by those of a list as getModePaints makes it. */
	public void setModePaints(AttributeList paints) {
		modePaints.clear();
		for (Iterator it = paints.iterator(); it.hasNext();) {
			Object value = ((Attribute) it.next()).getValue();
			if (value instanceof AttributeSet) {
				AttributeSet set = (AttributeSet) value;
				try {
					modePaints.put(modeKey(((Number) set.get("Mode").getValue()).intValue(),
							((Number) set.get("SubMode").getValue()).intValue()),
							FormatPool.parsePaintFormat((String) set.get("Paint").getValue()));
				} catch (Exception e) {
					throw new InvalidArgumentException("mode paint " + set + ": " + e.getMessage());
				}
			}
		}
		revalidateModePaint();
	}

	/**
	 * Picks the paint shown now: that of the highest enabled mode bit having one (a sub-mode entry
	 * first, if its bits are enabled), else mode 0's, else the view's paint.
	 */
	public void revalidateModePaint() {
		PaintFormat p = null;
		for (int bit = 30; bit >= -1 && p == null; bit--) {
			int mode = bit < 0 ? 0 : 1 << bit;
			if (mode != 0 && !isModeEnabled(mode)) {
				continue;
			}
			for (Map.Entry<String, PaintFormat> e : modePaints.entrySet()) {
				String[] k = e.getKey().split("/");
				if (Integer.parseInt(k[0]) == mode && k.length > 1 && isModeEnabled(Integer.parseInt(k[1]))) {
					p = e.getValue();
				}
			}
			if (p == null) {
				p = modePaints.get(modeKey(mode, -1));
			}
		}
		activePaint = p != null ? p : paint;
	}

	// ---- events and listeners ----

	public int getEventmask() {
		return eventmask;
	}

	public boolean areEventsEnabled(int events) {
		return (eventmask & events) == events;
	}

	public void enableEvents(int events) {
		eventmask |= events;
	}

	public void disableEvents(int events) {
		eventmask &= ~events;
	}

	public void addCompositeViewListener(CompositeViewListener listener) {
		viewListeners.add(listener);
	}

	public void removeCompositeViewListener(CompositeViewListener listener) {
		viewListeners.remove(listener);
	}

	public void addVetoableCompositeViewListener(VetoableCompositeViewListener listener) {
		vetoableViewListeners.add(listener);
	}

	public void removeVetoableCompositeViewListener(VetoableCompositeViewListener listener) {
		vetoableViewListeners.remove(listener);
	}

	public void addEventMediatorListener(EventMediatorListener listener) {
		mediator.addEventMediatorListener(listener);
	}

	public void removeEventMediatorListener(EventMediatorListener listener) {
		mediator.removeEventMediatorListener(listener);
	}

	public void addVetoableEventMediatorListener(VetoableEventMediatorListener listener) {
		vetoableMediator.addVetoableEventMediatorListener(listener);
	}

	public void removeVetoableEventMediatorListener(VetoableEventMediatorListener listener) {
		vetoableMediator.removeVetoableEventMediatorListener(listener);
	}

	/** Tells the observers about a selection change, if the selection differs from oldSelection. */
	public void internalFireSelectionChangeEvent(List oldSelection) {
		if (areEventsEnabled(EVENTS_SELECTION) && (oldSelection == null || !sameSelection(oldSelection, getSelection()))) {
			tellObservers(new ViewSelectionChangeEvent(outer()));
		}
	}

	private static boolean sameSelection(List a, List b) {
		return a.size() == b.size() && sameMembers(a, b);
	}

	// ---- hierarchy ----

	/** Paths to every composite, at any depth, from the outer view. */
	public CompositeHierarchy getCompleteHierarchy(int hit) {
		return CompositeHierarchyUtilities.buildCompleteHierarchy(outer(), hit);
	}

	/** Paths to every selected composite, at any depth, from the outer view. */
	public CompositeHierarchy getSelectionHierarchy(int hit) {
		return CompositeHierarchyUtilities.buildLeveledSelectionHierarchy(outer(), 1, Integer.MAX_VALUE);
	}

	// ---- indicators, primitives, drag composites ----

	public void addIndicator(BaseComposite composite) {
		if (composite != null && !indicators.contains(composite)) {
			indicators.add(composite);
		}
	}

	public void removeIndicator(BaseComposite composite) {
		indicators.remove(composite);
	}

	public void addIndicators(List list) {
		for (Object o : list) {
			addIndicator((BaseComposite) o);
		}
	}

	public void removeIndicators(List list) {
		indicators.removeAll(list);
	}

	public void removeAllIndicators() {
		indicators.clear();
	}

	public void addPrimitive(Primitive primitive) {
		if (primitive != null) {
			primitives.add(primitive);
		}
	}

	public void removePrimitive(Primitive primitive) {
		primitives.remove(primitive);
	}

	public void addDragComposite(BaseComposite composite) {
		if (composite != null && !dragComposites.contains(composite)) {
			dragComposites.add(composite);
		}
	}

	public void removeDragComposite(BaseComposite composite) {
		dragComposites.remove(composite);
		dragStartBoxes.remove(composite);
	}

	// ---- keys ----

	/** True if the key was not pressed before. */
	public boolean addPressedKey(KeyStroke key) {
		return pressedKeys.add(key);
	}

	/** True if the key was pressed. */
	public boolean removePressedKey(KeyStroke key) {
		return pressedKeys.remove(key);
	}

	public boolean isKeyPressed(KeyStroke key) {
		return pressedKeys.contains(key);
	}

	public void clearPressedKeyCache() {
		pressedKeys.clear();
	}

	public void addKeyCommand(KeyStroke key, Command command) {
		keyCommands.put(key, command);
	}

	public void removeKeyCommand(KeyStroke key) {
		keyCommands.remove(key);
	}

	// ---- registries and configuration ----

	public CursorRegistry getCursorRegistry() {
		return cursorRegistry;
	}

	/**
	 * 1 over a movable selected composite (or while moving), 3 over a resize handle (or while
	 * resizing), 4 over a line point that can be dragged, else the hit composite's background
	 * cursor, else 0.
	 */
	public int getCursorID(InteractionInfo info) {
		if (acting) {
			return action == ACT_MOVE ? CURSOR_MOVE : action == ACT_RESIZE ? CURSOR_RESIZE
					: action == ACT_MANIPULATE ? CURSOR_POINT : CURSOR_DEFAULT;
		}
		double[] w = world(info, false);
		CompositeHierarchyPath p = actionTarget(w);
		if (p == null) {
			return CURSOR_DEFAULT;
		}
		BaseComposite c = p.getLastPathComposite();
		if (c.isSelected() && isModeEnabled(MODE_EDIT)) {
			if (resizeHandle(p, w) != 0) {
				return CURSOR_RESIZE;
			}
			if (linePoint(p, w) >= 0) {
				return CURSOR_POINT;
			}
			if (c.isMovable()) {
				return CURSOR_MOVE;
			}
		}
		return c instanceof Composite ? ((Composite) c).getBackgroundCursorID() : CURSOR_DEFAULT;
	}

	public DragRepresentationRegistry getDragRepresentationRegistry() {
		return dragRepresentationRegistry;
	}

	public void internalSetDragRepresentationKey(Object key) {
		dragRepresentationKey = key;
	}

	public HighlightRegistry getHighlightRegistry() {
		return highlightRegistry;
	}

	public void internalSetHighlightKey(Object key) {
		highlightKey = key;
	}

	public CompositeInteractionConfiguration getInteractionConfiguration() {
		return interactionConfiguration;
	}

	public int getInteractionHotspot() {
		return interactionHotspot;
	}

	public void setInteractionHotspot(int hotspot) {
		interactionHotspot = hotspot;
	}

	/** While on, moved composites keep their place until the interaction stops. */
	public boolean isFixingCompositesOnInteraction() {
		return fixingComposites;
	}

	public void enableFixingCompositesOnInteraction(boolean on) {
		fixingComposites = on;
	}

	public int getAutoScrollingStartDelay() {
		return autoScrollingStartDelay;
	}

	public void setAutoScrollingStartDelay(int delay) {
		autoScrollingStartDelay = delay;
	}

	public int getAutoScrollingSpeed() {
		return autoScrollingSpeed;
	}

	public void setAutoScrollingSpeed(int speed) {
		autoScrollingSpeed = speed;
	}

	public void registerAdditionalInteractionHandler(CompositeInteractionHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void registerInteractionRegionCalculator(InteractionRegionCalculator calculator) {
		regionCalculator = calculator;
	}

	// ---- repainting and drawing ----

	public RepaintManager getRepaintManager() {
		return repaintManager;
	}

	public void setRepaintManager(RepaintManager manager) {
		repaintManager = manager;
	}

	public void enableRepaintManager() {
		repaintManagerEnabled = true;
	}

	public void disableRepaintManager() {
		repaintManagerEnabled = false;
	}

	public boolean isRepaintManagerEnabled() {
		return repaintManagerEnabled;
	}

	private void requestRepaint(Boundary region) {
		if (repaintManagerEnabled && repaintManager != null && region != null) {
			repaintManager.requestRepaint(region);
		}
	}

	/** Takes in the current order of the composite list and asks for a repaint of the whole view. */
	public void updateView() {
		setComposites(composites);
		revalidateModePaint();
		requestRepaint(getBoundingBox());
	}

	/** The flags of the draw call in progress, 0 outside drawing. */
	public int getActiveDrawflags() {
		return activeDrawflags;
	}

	public void draw(Renderer renderer, Device device, Transform2D transform) {
		draw(renderer, device, transform, 0);
	}

	/**
	 * Has each composite (with clipping, those meeting the visible region), then the indicators and
	 * drag composites, draw themselves with the given world-to-device transform (the view transform
	 * if null).
	 */
	public void draw(Renderer renderer, Device device, Transform2D transform, int flags) {
		drawWithin(renderer, device, transform, flags, clipping ? visibleRegion() : null);
	}

	private void drawWithin(Renderer renderer, Device device, Transform2D transform, int flags, Boundary region) {
		Transform2D t = transform != null ? transform : getViewTransform(null);
		activeDrawflags = flags;
		try {
			for (Object o : new ArrayList(composites)) {
				BaseComposite c = (BaseComposite) o;
				if (region == null || region.intersect(normalized(c.getBoundingBox()))) {
					c.draw(renderer, device, new Transform2D(t));
				}
			}
			for (BaseComposite c : new ArrayList<>(indicators)) {
				c.draw(renderer, device, new Transform2D(t));
			}
			for (BaseComposite c : new ArrayList<>(dragComposites)) {
				c.draw(renderer, device, new Transform2D(t));
			}
		} finally {
			activeDrawflags = 0;
		}
	}

	/** The world region the view box shows. */
	private Boundary visibleRegion() {
		double[] p = {bounds.left, bounds.top, bounds.right, bounds.bottom};
		try {
			Transform2D t = getViewTransform(null);
			t.invert();
			t.apply(p);
		} catch (MathException e) {
			return null;
		}
		return new Boundary((int) Math.floor(Math.min(p[0], p[2])), (int) Math.floor(Math.min(p[1], p[3])),
				(int) Math.ceil(Math.max(p[0], p[2])), (int) Math.ceil(Math.max(p[1], p[3])));
	}

	private static Boundary normalized(Boundary b) {
		return new Boundary(Math.min(b.left, b.right), Math.min(b.top, b.bottom), Math.max(b.left, b.right),
				Math.max(b.top, b.bottom));
	}

	/** Draws the composites meeting the given world box (all if null) with the printing flag set. */
	public void print(Renderer renderer, Device device, Transform2D transform, BoundingBox bbox, int printingHints) {
		printing = true;
		try {
			Boundary region = bbox == null ? null : normalized(new Boundary(bbox.coordsX[0], bbox.coordsY[0],
					bbox.coordsX[bbox.coordsX.length - 1], bbox.coordsY[bbox.coordsY.length - 1]));
			drawWithin(renderer, device, transform, attendPrintingHints ? printingHints : 0, region);
		} finally {
			printing = false;
		}
	}

	public boolean getAttendPrintingHints() {
		return attendPrintingHints;
	}

	public void setAttendPrintingHints(boolean on) {
		attendPrintingHints = on;
	}

	public boolean isPrinting() {
		return printing;
	}

	// ---- selection ----

	/** The selected top-level composites in drawing order. */
	public List getSelection() {
		List list = new ArrayList();
		for (Object o : composites) {
			if (((BaseComposite) o).isSelected()) {
				list.add(o);
			}
		}
		return list;
	}

	/** Selects exactly the given composites (any depth). */
	public void setSelection(List list) {
		List old = getSelection();
		for (BaseComposite c : CompositeUtilities.allComposites(this)) {
			if (c.isSelected() && !containsSame(list, c)) {
				c.setSelected(false);
			}
		}
		for (Object o : list) {
			((BaseComposite) o).setSelected(true);
		}
		internalFireSelectionChangeEvent(old);
	}

	/** The union of the selected top-level composites' boxes, or an empty box. */
	public Boundary getSelectionBoundingBox() {
		Boundary u = null;
		for (Object o : getSelection()) {
			Boundary b = normalized(((BaseComposite) o).getBoundingBox());
			if (u == null) {
				u = b;
			} else {
				u.union(b);
			}
		}
		return u != null ? u : new Boundary();
	}

	public boolean hasSelection() {
		return !getSelection().isEmpty();
	}

	public boolean hasMultiSelection() {
		return getSelection().size() > 1;
	}

	/** True if a composite inside a group is selected. */
	public boolean hasSubSelection() {
		for (BaseComposite c : CompositeUtilities.allComposites(this)) {
			if (c.isSelected() && !containsSame(composites, c)) {
				return true;
			}
		}
		return false;
	}

	public void select(BaseInteractable item, boolean addToSelection) {
		List old = getSelection();
		if (!addToSelection) {
			clearSelection();
		}
		item.setSelected(true);
		internalFireSelectionChangeEvent(old);
	}

	public void selectAll() {
		List old = getSelection();
		for (Object o : composites) {
			BaseComposite c = (BaseComposite) o;
			if (c.isSelectable()) {
				c.setSelected(true);
			}
		}
		internalFireSelectionChangeEvent(old);
	}

	public void unselect(BaseInteractable item, boolean addToSelection) {
		List old = getSelection();
		item.setSelected(false);
		internalFireSelectionChangeEvent(old);
	}

	public void unselect(List items) {
		List old = getSelection();
		for (Object o : items) {
			((BaseInteractable) o).setSelected(false);
		}
		internalFireSelectionChangeEvent(old);
	}

	/** Unselects every composite at any depth. */
	public void unselectAll() {
		List old = getSelection();
		clearSelection();
		internalFireSelectionChangeEvent(old);
	}

	private void clearSelection() {
		for (BaseComposite c : CompositeUtilities.allComposites(this)) {
			if (c.isSelected()) {
				c.setSelected(false);
			}
		}
	}

	/** Selects the selectable children of a container. */
	public void selectSubsequent(InteractionProvider provider) {
		setChildrenSelected(provider, true);
	}

	public void unselectSubsequent(InteractionProvider provider) {
		setChildrenSelected(provider, false);
	}

	private void setChildrenSelected(InteractionProvider provider, boolean select) {
		if (provider instanceof CompositeContainer) {
			List old = getSelection();
			for (BaseComposite c : CompositeUtilities.children((CompositeContainer) provider)) {
				if (!select || c.isSelectable()) {
					c.setSelected(select);
				}
			}
			internalFireSelectionChangeEvent(old);
		}
	}

	/** Takes the item out of the interaction in progress. */
	public void dismissFromInteractionCycle(BaseInteractable item) {
		actingItems.removeIf(a -> a.composite() == item);
	}

	/** The view and the groups holding selected composites. */
	public List getInteractionProviders() {
		List list = new ArrayList();
		list.add(outer());
		for (BaseComposite c : CompositeUtilities.allComposites(this)) {
			if (c instanceof CompositeGroup && !((CompositeGroup) c).getSelection().isEmpty()) {
				list.add(c);
			}
		}
		return list;
	}

	/** The item by which the composite takes part in the interaction in progress, or null. */
	public InteractionItem getCurrentInteractionItemFor(BaseInteractable item) {
		for (Acting a : actingItems) {
			if (a.composite() == item) {
				return a;
			}
		}
		return null;
	}

	/** A changed descriptor invalidates the item: the composite leaves the interaction in progress. */
	public void descriptorChanged(BaseInteractable item, InteractionDescriptor descriptor, InteractionItem oldItem) {
		actingItems.removeIf(a -> a.composite() == item || a == oldItem);
	}

	/** The selection box being drawn, in world coordinates, or null. */
	public Boundary internalGetSelectionBox() {
		return selectionBox == null ? null : new Boundary(selectionBox);
	}

	// ---- hit-testing and selecting ----

	/** The device location of the info (or its start) in world coordinates. */
	private double[] world(InteractionInfo info, boolean start) {
		Coordinate c = start && info.getLocationStart() != null ? info.getLocationStart() : info.getLocation();
		if (c == null) {
			c = info.getLocationStart();
		}
		return getViewportCoordinates(c.components[0], c.components[1]);
	}

	private double pickDistance() {
		double[] k = deviceScale();
		return PICK_PIXELS / Math.max(1e-9, Math.min(Math.abs(k[0]), Math.abs(k[1])));
	}

	private CompositeHierarchyPath hitAt(double[] w) {
		return CompositeUtilities.hitAt(outer(), w[0], w[1], pickDistance(), false);
	}

	/**
	 * The composite of the path that an interaction takes: the deepest one whose group allows
	 * child selection; null for no path.
	 */
	private static CompositeHierarchyPath target(CompositeHierarchyPath p) {
		while (p != null) {
			BaseCompositeContainer holder = p.getDeepestBaseCompositeContainer();
			if (!(holder instanceof CompositeGroup) || ((CompositeGroup) holder).isChildSelectionEnabled()) {
				return p;
			}
			BaseCompositeContainer[] cs = p.getBaseCompositeContainerArray();
			List up = new ArrayList();
			for (int i = 0; i < cs.length - 1; i++) {
				up.add(cs[i]);
			}
			p = new CompositeHierarchyPath(up, (BaseComposite) holder);
		}
		return null;
	}

	/** Shift held: selecting adds to (or toggles within) the selection. */
	private static boolean adding(InteractionInfo info) {
		return (info.getKeymask() & java.awt.event.InputEvent.SHIFT_DOWN_MASK) != 0;
	}

	/** The number of composites at the location (the hit composite and the groups above it). */
	public int hitsAt(InteractionInfo info) {
		CompositeHierarchyPath p = hitAt(world(info, false));
		return p == null ? 0 : p.length() - 1;
	}

	/**
	 * Selects the composite at the location (with shift held, toggles it within the
	 * selection; a click on a selected composite keeps the selection); a click on nothing clears the
	 * selection. Needs mode 1. Returns the number of top-level composites selected before.
	 */
	public int selectAt(InteractionInfo info) {
		List old = getSelection();
		if (!isModeEnabled(MODE_SELECT)) {
			return old.size();
		}
		CompositeHierarchyPath p = target(hitAt(world(info, false)));
		boolean add = adding(info);
		if (p == null) {
			if (!add) {
				clearSelection();
			}
		} else {
			BaseComposite c = p.getLastPathComposite();
			if (add) {
				c.setSelected(!c.isSelected() && c.isSelectable());
			} else if (!c.isSelected()) {
				clearSelection();
				if (c.isSelectable()) {
					c.setSelected(true);
				}
			}
		}
		internalFireSelectionChangeEvent(old);
		return old.size();
	}

	/**
	 * Selects the composites lying wholly in the world box (descending into groups that allow child
	 * selection when the group itself is not inside); without shift the selection is
	 * replaced. Returns the number selected by the box.
	 */
	public int selectContaining(InteractionInfo info, Boundary box) {
		List old = getSelection();
		if (box == null) {
			return 0;
		}
		if (info == null || !adding(info)) {
			clearSelection();
		}
		List<BaseComposite> found = new ArrayList<>();
		List<BaseCompositeContainer> root = new ArrayList<>();
		root.add(outer());
		collectInside(outer(), root, normalized(box), found);
		for (BaseComposite c : found) {
			c.setSelected(true);
		}
		internalFireSelectionChangeEvent(old);
		return found.size();
	}

	private static void collectInside(CompositeContainer container, List<BaseCompositeContainer> path, Boundary box,
			List<BaseComposite> found) {
		for (BaseComposite c : CompositeUtilities.children(container)) {
			if (!c.isSelectable() && !(c instanceof CompositeGroup)) {
				continue;
			}
			if (box.contains(CompositeUtilities.rootBox(new CompositeHierarchyPath(path, c)))) {
				if (c.isSelectable()) {
					found.add(c);
				}
			} else if (CompositeUtilities.isOpenGroup(c) && ((CompositeGroup) c).isChildSelectionEnabled()) {
				path.add((CompositeGroup) c);
				collectInside((CompositeGroup) c, path, box, found);
				path.remove(path.size() - 1);
			}
		}
	}

	/** Passes a mouse press to the composite at the location; returns hitsAt. */
	public int mouseDownAt(InteractionInfo info) {
		return mouseAt(info, c -> c.mouseDown(info));
	}

	public int mouseUpAt(InteractionInfo info) {
		return mouseAt(info, c -> c.mouseUp(info));
	}

	/** Selects as selectAt does, then passes the click to the composite at the location; returns hitsAt. */
	public int mouseClickAt(InteractionInfo info) {
		selectAt(info);
		return mouseAt(info, c -> c.mouseClick(info));
	}

	private int mouseAt(InteractionInfo info, java.util.function.Consumer<BaseComposite> call) {
		CompositeHierarchyPath p = hitAt(world(info, false));
		if (p != null) {
			call.accept(p.getLastPathComposite());
		}
		return p == null ? 0 : p.length() - 1;
	}

	/** Tells composites the pointer entered or left them; returns hitsAt. */
	public int mouseMoveAt(InteractionInfo info) {
		CompositeHierarchyPath p = hitAt(world(info, false));
		BaseComposite now = p == null ? null : p.getLastPathComposite();
		if (now != hovered) {
			if (hovered != null) {
				hovered.mouseExit(info);
			}
			if (now != null) {
				now.mouseEnter(info);
			}
			hovered = now;
		}
		return p == null ? 0 : p.length() - 1;
	}

	// ---- interaction ----

	/** The sides of the path's composite whose edge lies at the world point (resizable, selected box composites only). */
	private int resizeHandle(CompositeHierarchyPath p, double[] w) {
		BaseComposite c = p.getLastPathComposite();
		if (!(c instanceof Composite) || !((Composite) c).isResizable() || !c.isSelected() || !resizeAllowed(p)) {
			return 0;
		}
		Boundary b = CompositeUtilities.rootBox(p);
		double d = pickDistance();
		if (!CompositeUtilities.inBox(b, w[0], w[1], d)) {
			return 0;
		}
		int sides = 0;
		sides |= Math.abs(w[0] - b.left) <= d ? LEFT : Math.abs(w[0] - b.right) <= d ? RIGHT : 0;
		sides |= Math.abs(w[1] - b.top) <= d ? TOP : Math.abs(w[1] - b.bottom) <= d ? BOTTOM : 0;
		return sides;
	}

	/**
	 * The composite an action at the world point takes: in mode 2 a shown selected composite whose
	 * resize handle lies there (the handles of the selection lie on top), else the one hit.
	 */
	private CompositeHierarchyPath actionTarget(double[] w) {
		if (isModeEnabled(MODE_EDIT)) {
			for (CompositeHierarchyIterator it = getSelectionHierarchy(0).iterator(); it.hasNext();) {
				CompositeHierarchyPath p = it.next();
				if (resizeHandle(p, w) != 0 && groupsOf(p).stream().noneMatch(g -> g.getFoldState() == 1)) {
					return p;
				}
			}
		}
		return target(hitAt(w));
	}

	/** The point of a selected manipulable line at the world point, or -1. */
	private int linePoint(CompositeHierarchyPath p, double[] w) {
		BaseComposite c = p.getLastPathComposite();
		if (!(c instanceof CompositeLine) || !((CompositeLine) c).isManipulable() || !c.isSelected() || !resizeAllowed(p)) {
			return -1;
		}
		double[] f = w.clone();
		p.buildTransform(2).apply(f);
		double[] d = {0, 0, pickDistance(), 0};
		p.buildTransform(2).apply(d);
		return CompositeUtilities.pointAt((CompositeLine) c, f[0], f[1], Math.hypot(d[2] - d[0], d[3] - d[1]));
	}

	private static boolean resizeAllowed(CompositeHierarchyPath p) {
		BaseCompositeContainer holder = p.getDeepestBaseCompositeContainer();
		return !(holder instanceof CompositeGroup) || ((CompositeGroup) holder).isChildManipulationEnabled();
	}

	/** Groups on the path below the root, outermost first. */
	private static List<CompositeGroup> groupsOf(CompositeHierarchyPath p) {
		List<CompositeGroup> list = new ArrayList<>();
		BaseCompositeContainer[] cs = p.getBaseCompositeContainerArray();
		for (int i = 1; i < cs.length; i++) {
			if (cs[i] instanceof CompositeGroup) {
				list.add((CompositeGroup) cs[i]);
			}
		}
		return list;
	}

	private void addActionGroups(CompositeHierarchyPath p) {
		for (CompositeGroup g : groupsOf(p)) {
			if (!actionGroups.contains(g)) {
				actionGroups.add(g);
			}
		}
	}

	/** Calls the view's handlers, then those of the groups of the action. */
	private void callHandlers(java.util.function.BiConsumer<CompositeInteractionHandler, CompositeGroup> call) {
		for (CompositeInteractionHandler h : new ArrayList<>(handlers)) {
			call.accept(h, null);
		}
		for (CompositeGroup g : new ArrayList<>(actionGroups)) {
			for (CompositeInteractionHandler h : groupHandlers(g)) {
				call.accept(h, g);
			}
		}
	}

	/** Starts an interaction: the groups at the location take part; the handlers' preAction runs. */
	public void preAction(InteractionInfo info) {
		actingItems.clear();
		actionGroups.clear();
		selectionBox = null;
		action = ACT_NONE;
		result = RES_NONE;
		CompositeHierarchyPath p = hitAt(world(info, true));
		if (p != null) {
			addActionGroups(p);
		}
		CompositeView v = outer();
		callHandlers((h, g) -> h.preAction(v, g, info));
	}

	/**
	 * Decides the action at the start location: a selection box in mode 2048, or in mode 8 over
	 * nothing; with mode 2, a resize at a handle of a selected resizable composite, moving a point of
	 * a selected line, else moving the selected movable composites (the one hit selected first,
	 * in mode 1). Each acting composite gets preActing (false leaves it out) and startAction. A hit
	 * that sets nothing in motion marks the info as not allowed.
	 */
	public void startActionAt(InteractionInfo info) {
		acting = true;
		actingItems.clear();
		selectionBox = null;
		startWorld = world(info, true);
		action = ACT_NONE;
		result = RES_NONE;
		CompositeHierarchyPath hit = actionTarget(startWorld);
		if (isModeEnabled(MODE_ZOOM_RECTANGLE) || hit == null && isModeEnabled(MODE_SELECTION_BOX)) {
			result = RES_SELECTION_BOX;
			selectionBox = new Boundary(round(startWorld[0]), round(startWorld[1]), round(startWorld[0]), round(startWorld[1]));
		} else if (hit != null && isModeEnabled(MODE_EDIT)) {
			int sides = resizeHandle(hit, startWorld);
			int point = linePoint(hit, startWorld);
			if (sides != 0) {
				startActing(hit, ACT_RESIZE, RES_RESIZE, sides, info);
			} else if (point >= 0) {
				startActing(hit, ACT_MANIPULATE, RES_MANIPULATE, point, info);
			} else {
				BaseComposite c = hit.getLastPathComposite();
				if (!c.isSelected() && isModeEnabled(MODE_SELECT) && c.isSelectable()) {
					List old = getSelection();
					if (!adding(info)) {
						clearSelection();
					}
					c.setSelected(true);
					internalFireSelectionChangeEvent(old);
				}
				startMoving(info);
			}
		}
		if (hit != null) {
			addActionGroups(hit);
			if (actingItems.isEmpty() && result != RES_SELECTION_BOX) {
				info.setActionAllowed(false);
			}
		}
		CompositeView v = outer();
		callHandlers((h, g) -> h.startActionAt(v, g, info));
	}

	private void startActing(CompositeHierarchyPath p, int act, int res, int handle, InteractionInfo info) {
		Acting a = new Acting(p, handle);
		if (a.composite().preActing(info, act)) {
			action = act;
			result = res;
			actingItems.add(a);
			a.composite().startAction(info, act);
			addActionGroups(p);
		}
	}

	/** Collects the selected movable composites without a selected ancestor, in unfolded groups allowing child movement. */
	private void startMoving(InteractionInfo info) {
		CompositeHierarchy h = getSelectionHierarchy(0).eliminateChildren();
		for (CompositeHierarchyIterator it = h.iterator(); it.hasNext();) {
			CompositeHierarchyPath p = it.next();
			if (p.getLastPathComposite().isMovable() && movableWithin(p)) {
				Acting a = new Acting(p, 0);
				if (a.composite().preActing(info, ACT_MOVE)) {
					actingItems.add(a);
					addActionGroups(p);
				}
			}
		}
		if (!actingItems.isEmpty()) {
			action = ACT_MOVE;
			boolean linesOnly = true;
			for (Acting a : actingItems) {
				linesOnly &= a.composite() instanceof CompositeLine;
				a.composite().startAction(info, ACT_MOVE);
			}
			result = linesOnly ? RES_MANIPULATE : RES_MOVE;
		}
	}

	private static boolean movableWithin(CompositeHierarchyPath p) {
		for (CompositeGroup g : groupsOf(p)) {
			if (g.getFoldState() == 1) {
				return false;
			}
		}
		BaseCompositeContainer holder = p.getDeepestBaseCompositeContainer();
		return !(holder instanceof CompositeGroup) || ((CompositeGroup) holder).isChildMovementEnabled();
	}

	/**
	 * One step: grows the selection box, or moves/resizes the acting composites by the pointer's
	 * way since the start (in steps of the grid when it snaps); while fixing composites on
	 * interaction, moved composites stay put and the info gets mode bit 0x8000 instead. Then the
	 * handlers' preActAt and actAt run and the affected region is given to the repaint manager.
	 */
	public int actAt(InteractionInfo info) {
		if (!acting) {
			return RES_NONE;
		}
		double[] w = world(info, false);
		if (result == RES_SELECTION_BOX) {
			selectionBox = new Boundary(selectionBox.left, selectionBox.top, round(w[0]), round(w[1]));
		} else if (fixingComposites && action == ACT_MOVE) {
			// the composites stay put: the handlers compute where they would be from the info
			info.setMode(info.getMode() | INFO_HELD);
		} else {
			applyStep(w);
		}
		callHandlers((h, g) -> h.preActAt());
		CompositeView v = outer();
		callHandlers((h, g) -> h.actAt(v, g, info, action));
		requestRepaint(regionCalculator != null ? regionCalculator.calculateRegion() : actingDeviceRegion());
		return result;
	}

	private void applyStep(double[] w) {
		for (Acting a : new ArrayList<>(actingItems)) {
			double[] d = {startWorld[0], startWorld[1], w[0], w[1]};
			a.path.buildTransform(2).apply(d);
			int dx = grid.snap(round(d[2] - d[0])), dy = grid.snap(round(d[3] - d[1]));
			BaseComposite c = a.composite();
			Boundary s = a.startBox;
			if (action == ACT_MOVE && c instanceof Composite) {
				((Composite) c).setBoundingBox(s.left + dx, s.right + dx, s.top + dy, s.bottom + dy);
			} else if (action == ACT_MOVE && c instanceof CompositeLine) {
				Coordinate[] pts = copy(a.startPoints);
				for (Coordinate p : pts) {
					p.components[0] += dx;
					p.components[1] += dy;
				}
				((CompositeLine) c).setCoordinates(pts);
			} else if (action == ACT_RESIZE) {
				int l = Math.min(s.left, s.right), r = Math.max(s.left, s.right);
				int t = Math.min(s.top, s.bottom), b = Math.max(s.top, s.bottom);
				l = (a.handle & LEFT) != 0 ? Math.min(l + dx, r - 1) : l;
				r = (a.handle & RIGHT) != 0 ? Math.max(r + dx, l + 1) : r;
				t = (a.handle & TOP) != 0 ? Math.min(t + dy, b - 1) : t;
				b = (a.handle & BOTTOM) != 0 ? Math.max(b + dy, t + 1) : b;
				((Composite) c).setBoundingBox(l, r, t, b);
			} else if (action == ACT_MANIPULATE) {
				Coordinate p = a.startPoints[a.handle];
				((CompositeLine) c).setCoordinateAt(a.handle, new Coordinate(p.components[0] + dx, p.components[1] + dy));
			}
		}
	}

	/** The device box around the acting composites, or null. */
	private Boundary actingDeviceRegion() {
		Boundary u = null;
		Transform2D t = getViewTransform(null);
		for (Acting a : actingItems) {
			Boundary b = CompositeUtilities.rootBox(a.path);
			double[] p = {b.left, b.top, b.right, b.bottom};
			t.apply(p);
			Boundary d = normalized(new Boundary(round(p[0]), round(p[1]), round(p[2]), round(p[3])));
			if (u == null) {
				u = d;
			} else {
				u.union(d);
			}
		}
		return u;
	}

	/**
	 * Ends the interaction at the location: the final step is applied, each acting composite gets
	 * stopAction, the handlers' stopActionAt runs (with info mode bit 0x8000 after a held move),
	 * then each composite gets postActing. A selection box selects what it contains (not in zoom
	 * mode 2048) and is cleared.
	 */
	public int stopActionAt(InteractionInfo info) {
		if (!acting) {
			return RES_NONE;
		}
		double[] w = world(info, false);
		if (result == RES_SELECTION_BOX) {
			Boundary box = new Boundary(selectionBox.left, selectionBox.top, round(w[0]), round(w[1]));
			if (!isModeEnabled(MODE_ZOOM_RECTANGLE) && isModeEnabled(MODE_SELECT)) {
				selectContaining(info, box);
			}
			selectionBox = null;
		} else {
			applyStep(w);
			if (fixingComposites && action == ACT_MOVE) {
				// moved only now: the handlers still see a held step
				info.setMode(info.getMode() | INFO_HELD);
			}
		}
		acting = false;
		List<Acting> done = new ArrayList<>(actingItems);
		for (Acting a : done) {
			a.composite().stopAction(info, action);
		}
		CompositeView v = outer();
		callHandlers((h, g) -> h.stopActionAt(v, g, info, action));
		for (Acting a : done) {
			a.composite().postActing(info, action);
		}
		requestRepaint(getBoundingBox());
		return result;
	}

	/** Runs the handlers' postAction and forgets the interaction; returns its result. */
	public int postAction(InteractionInfo info) {
		acting = false;
		selectionBox = null;
		CompositeView v = outer();
		callHandlers((h, g) -> h.postAction(v, g, info));
		actingItems.clear();
		actionGroups.clear();
		dragRepresentationKey = null;
		highlightKey = null;
		int r = result;
		result = RES_NONE;
		action = ACT_NONE;
		return r;
	}

	public boolean isActing() {
		return acting;
	}

	/** Remembers where the drag composites are; dragAt then moves them with the pointer. */
	public void dragStart() {
		dragStartBoxes.clear();
		dragStartWorld = null;
		for (BaseComposite c : dragComposites) {
			dragStartBoxes.put(c, c.getBoundingBox());
		}
	}

	/** Moves the drag composites by the pointer's way since the first dragAt after dragStart. */
	public void dragAt(InteractionInfo info) {
		double[] w = world(info, false);
		if (dragStartWorld == null) {
			dragStartWorld = w;
		}
		int dx = grid.snap(round(w[0] - dragStartWorld[0])), dy = grid.snap(round(w[1] - dragStartWorld[1]));
		for (BaseComposite c : new ArrayList<>(dragComposites)) {
			Boundary s = dragStartBoxes.get(c);
			if (s == null) {
				dragStartBoxes.put(c, s = c.getBoundingBox());
			}
			if (c instanceof Composite) {
				((Composite) c).setBoundingBox(s.left + dx, s.right + dx, s.top + dy, s.bottom + dy);
			}
		}
	}

	public void dragStop() {
		dragStartBoxes.clear();
		dragStartWorld = null;
	}

	/** A drop begins: composites may be added until dropStop. */
	public void dropStart() {
		dropping = true;
	}

	/** The drop is over: the drag composites are discarded and the new order is taken in. */
	public void dropStop() {
		if (dropping) {
			dropping = false;
			dragComposites.clear();
			dragStartBoxes.clear();
			setComposites(composites);
		}
	}

	private static int round(double d) {
		return (int) Math.round(d);
	}

	private static Coordinate[] copy(Coordinate[] pts) {
		if (pts == null) {
			return new Coordinate[0];
		}
		Coordinate[] c = new Coordinate[pts.length];
		for (int i = 0; i < pts.length; i++) {
			c[i] = new Coordinate(pts[i]);
		}
		return c;
	}
}
