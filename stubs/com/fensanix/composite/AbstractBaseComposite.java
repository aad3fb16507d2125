/* Stand-in for the absent com.fensanix.composite library: the state all composites share (name, flags, primitives, info slot, attribute tree, event mask, parent link). */
package com.fensanix.composite;

import com.fensanix.composite.event.EventMediator;
import com.fensanix.composite.event.VetoableEventMediator;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleDescriptorItem;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionDescriptor;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionItem;
import com.fensanix.graphics.render.Renderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Events go first to the composite's own listeners, then to the registered mediator or else the
 * one of the view above (DefaultCompositeView.eventMediatorFor). Their source is the proxy that
 * registered itself in info slot 2, if any, so listeners see the objects the graph code knows.
 */
abstract class AbstractBaseComposite implements BaseComposite, Cloneable {
	/** Event bit of the composite's own move, resize, change and line events. */
	static final int EVENTS_OWN = 2;
	static final AttributeFactory ATTRIBUTES = AttributeFactory.newInstance();

	String name;
	boolean deletable = true, movable = true, selectable = true, selected, selectionEnabled = true;
	boolean shadowVisible;
	int shadowColor;
	double shadowDirection;
	ArrayList<Primitive> primitives = new ArrayList<Primitive>();
	int infoId;
	Object info;
	String geometryName, styleName;
	int eventMask = -1;
	EventMediator mediator;
	VetoableEventMediator vetoableMediator;
	BaseCompositeContainer parent;
	AttributeSet attributes = ATTRIBUTES.newAttributeSet();
	ArrayList<AttributableOnSetListener> attributeListeners = new ArrayList<AttributableOnSetListener>();
	boolean attributeEvents = true;
	HashMap<String, Constraint> constraints = new HashMap<String, Constraint>();
	/** The geometry item name each primitive was made for (to match style items). */
	HashMap<Primitive, String> partNames = new HashMap<Primitive, String>();
	Interaction moveItem = new Interaction();

	/** The item and descriptor of the plain "move the whole composite" interaction. */
	static final class Interaction implements InteractionItem, InteractionDescriptor {
	}

	/** The object listeners and containers know: the proxy in info slot 2, else this. */
	final BaseComposite outer() {
		return infoId == 2 && info instanceof BaseComposite ? (BaseComposite) info : this;
	}

	final EventMediator mediator() {
		return mediator != null ? mediator : DefaultCompositeView.eventMediatorFor(this);
	}

	final VetoableEventMediator vetoableMediator() {
		return vetoableMediator != null ? vetoableMediator : DefaultCompositeView.vetoableEventMediatorFor(this);
	}

	/** Calls the own listeners, then the mediator, if the event bit is on. */
	final <L> void fire(int bit, List<? extends L> own, L mediatorListener, Consumer<L> call) {
		if ((eventMask & bit) == 0)
			return;
		for (L l : new ArrayList<L>(own))
			call.accept(l);
		if (mediatorListener != null)
			call.accept(mediatorListener);
	}

	/** A copy with the same settings and no listeners, mediators, parent or info value. */
	AbstractBaseComposite copy() {
		try {
			AbstractBaseComposite c = (AbstractBaseComposite) super.clone();
			c.primitives = new ArrayList<Primitive>();
			c.partNames = new HashMap<Primitive, String>();
			for (Primitive p : primitives) {
				Primitive q = serialCopy(p);
				c.primitives.add(q);
				if (partNames.containsKey(p))
					c.partNames.put(q, partNames.get(p));
			}
			c.info = null;
			c.infoId = 0;
			c.mediator = null;
			c.vetoableMediator = null;
			c.parent = null;
			c.selected = false;
			c.attributes = copy(attributes);
			c.attributeListeners = new ArrayList<AttributableOnSetListener>();
			c.constraints = new HashMap<String, Constraint>(constraints);
			c.moveItem = new Interaction();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T serialCopy(T object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("cannot copy " + object, e);
		}
	}

	static AttributeSet copy(AttributeSet set) {
		try {
			return (AttributeSet) set.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Maps a pointer location through the inverse of the interaction's context transform. */
	static Coordinate parentPoint(Transform2D context, Coordinate location) {
		if (location == null || context == null)
			return location;
		Transform2D t = new Transform2D(context);
		try {
			t.invert();
		} catch (MathException e) {
			return location;
		}
		double[] p = {location.components[0], location.components[1]};
		t.apply(p);
		return new Coordinate((int) Math.round(p[0]), (int) Math.round(p[1]));
	}

	public void internalEnableSelection(boolean enable) {
		selectionEnabled = enable;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShadowVisible() {
		return shadowVisible;
	}

	public void setShadowVisible(boolean set) {
		shadowVisible = set;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int color) {
		shadowColor = color;
	}

	public double getShadowDirection() {
		return shadowDirection;
	}

	public void setShadowDirection(double dir) {
		shadowDirection = dir;
	}

	/** Plain composites keep their primitives in inner coordinates, so nothing needs adjusting. */
	public void adjustGeometry() {
	}

	public void adjustGeometry(Transform2D transform, ScaleValues scaleVals) {
		adjustGeometry();
	}

	public void addPrimitive(Primitive primitive) {
		primitives.add(primitive);
	}

	public void removePrimitive(Primitive primitive) {
		primitives.remove(primitive);
		partNames.remove(primitive);
	}

	public PrimitiveIterator getPrimitiveIterator() {
		final Iterator<Primitive> i = new ArrayList<Primitive>(primitives).iterator();
		return new PrimitiveIterator() {
			public boolean hasNext() {
				return i.hasNext();
			}

			public Primitive next() {
				return i.next();
			}
		};
	}

	public void removeAllPrimitives() {
		primitives.clear();
		partNames.clear();
	}

	public int getInfoValueIdentifier() {
		return infoId;
	}

	public Object getInfoValue() {
		return info;
	}

	public void setInfoValue(int identifier, Object info) {
		this.infoId = identifier;
		this.info = info;
	}

	public void registerAttributeConstraint(String attrName, Constraint constraint) {
		constraints.put(attrName, constraint);
	}

	public void unregisterAttributeConstraint(String attrName) {
		constraints.remove(attrName);
	}

	public String getGeometryName() {
		return geometryName;
	}

	public void internalSetGeometryName(String geometryName) {
		this.geometryName = geometryName;
	}

	/**
	 * Replaces the primitives by those made from the descriptor's items (items that make none are
	 * skipped) and keeps the descriptor's attributes as the "Geometry" entry of the attribute tree.
	 */
	public void applyGeometry(GeometryDescriptor descriptor) throws GeometryNotSupportedException {
		if (descriptor == null)
			throw new GeometryNotSupportedException("no geometry given");
		makePrimitives(descriptor);
		geometryName = descriptor.getName();
		if (descriptor.getAttributes() != null)
			storeQuietly("Geometry", copy(descriptor.getAttributes()));
	}

	/** The primitives made from the descriptor's items become the composite's. */
	final void makePrimitives(GeometryDescriptor descriptor) {
		primitives = new ArrayList<Primitive>();
		partNames = new HashMap<Primitive, String>();
		for (Iterator i = descriptor.iteratorItems(); i.hasNext();) {
			GeometryDescriptorItem item = (GeometryDescriptorItem) i.next();
			try {
				Primitive p = GeometryService.createPrimitiveFromItem(item);
				if (p != null) {
					primitives.add(p);
					partNames.put(p, item.getName());
				}
			} catch (GeometryItemCreationException e) {
				// an item that makes no primitive is left out
			}
		}
	}

	public String getStyleName() {
		return styleName;
	}

	public void internalSetStyleName(String styleName) {
		this.styleName = styleName;
	}

	/**
	 * Each primitive takes the formats of the style item named like the part it was made for, else
	 * those of the first item: Border or Line as stroke, Fill as paint. The first item's formats
	 * also go to applyFormats.
	 */
	public void applyStyle(StyleDescriptor descriptor) throws StyleNotApplicableException {
		if (descriptor == null)
			throw new StyleNotApplicableException("no style given");
		HashMap<String, AttributeSet> byName = new HashMap<String, AttributeSet>();
		AttributeSet first = null;
		for (Iterator i = descriptor.iteratorItems(); i.hasNext();) {
			StyleDescriptorItem item = (StyleDescriptorItem) i.next();
			if (item.getItem() == null || item.getItem().getAttributes() == null)
				continue;
			byName.put(item.getName(), item.getItem().getAttributes());
			if (first == null)
				first = item.getItem().getAttributes();
		}
		if (first != null) {
			for (Primitive p : primitives) {
				AttributeSet formats = byName.getOrDefault(partNames.get(p), first);
				Object stroke = value(formats, "Border", "Line"), paint = value(formats, "Fill", null);
				if (stroke instanceof StrokeFormat)
					p.setStroke((StrokeFormat) stroke);
				if (paint instanceof PaintFormat)
					p.setPaint((PaintFormat) paint);
			}
			applyFormats(first);
		}
		styleName = descriptor.getName();
	}

	/** The value of the first of the two attributes present, or null. */
	static Object value(AttributeSet set, String name, String alternative) {
		Attribute a = set.get(name);
		if (a == null && alternative != null)
			a = set.get(alternative);
		return a == null ? null : a.getValue();
	}

	/** Lets a composite take the formats of its own (line, label) from a style item. */
	void applyFormats(AttributeSet formats) {
	}

	/** Puts a top-level entry into the attribute tree without an event. */
	final void storeQuietly(String key, Object value) {
		attributes.remove(key);
		try {
			attributes.add(ATTRIBUTES.newAttribute(key, value));
		} catch (AttributeException | ConstraintViolationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void enableEvents(int eventType) {
		eventMask |= eventType;
	}

	public void disableEvents(int eventType) {
		eventMask &= ~eventType;
	}

	public boolean areEventsEnabled(int eventType) {
		return (eventMask & eventType) == eventType;
	}

	public int getEventMask() {
		return eventMask;
	}

	public void setEventMask(int eventMask) {
		this.eventMask = eventMask;
	}

	public void registerEventMediator(EventMediator mediator) {
		this.mediator = mediator;
	}

	public void registerVetoableEventMediator(VetoableEventMediator mediator) {
		this.vetoableMediator = mediator;
	}

	public BaseCompositeContainer getBaseCompositeContainer() {
		return parent;
	}

	public void setBaseCompositeContainer(BaseCompositeContainer parent) {
		this.parent = parent;
	}

	/** Hands each primitive to the renderer, which paints it; the composite itself paints nothing. */
	public void draw(Renderer renderer, Device device, Transform2D transform) {
		for (Primitive p : new ArrayList<Primitive>(primitives))
			renderer.render(p, device, primitiveTransform(transform));
	}

	/** Maps the primitives' coordinates onto the device; a line keeps its in its container's coordinates. */
	Transform2D primitiveTransform(Transform2D transform) {
		return transform;
	}

	public void draw(Renderer renderer, Device device, int x, int y, int w, int h) {
	}

	public void drawComposite(Renderer renderer, Device device, Transform2D transform) {
		draw(renderer, device, transform);
	}

	// attributes: one tree of attribute sets; set* merges the given leaves and reports old values by path

	public Attribute getAttribute(String name) {
		Iterator i = attributes.findNoThrow(name);
		return i.hasNext() ? (Attribute) i.next() : null;
	}

	public void setAttribute(Attribute attribute) throws IllegalValueException, ConstraintViolationException {
		setAttributeValue(attribute.getName(), attribute.getValue());
	}

	public Object getAttributeValue(String name) {
		Attribute a = getAttribute(name);
		return a == null ? null : a.getValue();
	}

	public void setAttributeValue(String name, Object value) throws IllegalValueException, ConstraintViolationException {
		Constraint c = constraints.get(name);
		if (c != null)
			c.check(value);
		AttributeSet tree = ATTRIBUTES.newAttributeSet();
		try {
			String[] path = name.split(AttributeSet.SEPARATOR);
			AttributeSet level = tree;
			for (int i = 0; i < path.length - 1; i++) {
				AttributeSet inner = ATTRIBUTES.newAttributeSet();
				level.add(ATTRIBUTES.newAttribute(path[i], inner));
				level = inner;
			}
			level.add(ATTRIBUTES.newAttribute(path[path.length - 1], value));
		} catch (IllegalValueException e) {
			throw e;
		} catch (AttributeException e) {
			throw new IllegalValueException(e.getMessage());
		}
		setAttributesTree(tree);
	}

	public AttributeType getAttributeType(String name) {
		Attribute a = getAttribute(name);
		return a == null ? null : a.getType();
	}

	public AttributeSet getAttributes() {
		return copy(attributes);
	}

	public void setAttributes(AttributeSet attributes) {
		setAttributesTree(attributes);
	}

	public AttributeSet getAttributesTree() {
		return copy(attributes);
	}

	public void setAttributesTree(AttributeSet changes) {
		Map<String, Object> old = new LinkedHashMap<String, Object>();
		merge(attributes, changes, "", old);
		if (!attributeEvents)
			return;
		AttributableOnSetEvent e = new AttributableOnSetEvent(2, (AttributableOnSet) outer(), changes, changes, old, old);
		fire(-1, attributeListeners, mediator(), l -> l.attributesChanged(e));
	}

	/** Merges the leaves of changes into target, recording replaced values by colon path. */
	private void merge(AttributeSet target, AttributeSet changes, String prefix, Map<String, Object> old) {
		for (Iterator i = changes.iterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			Attribute ours = target.get(a.getName());
			String path = prefix + a.getName();
			try {
				if (ours != null && ours.getValue() instanceof AttributeSet && a.getValue() instanceof AttributeSet) {
					merge((AttributeSet) ours.getValue(), (AttributeSet) a.getValue(), path + AttributeSet.SEPARATOR, old);
					continue;
				}
				Object value = a.cloneValue();
				if (ours == null) {
					target.add(ATTRIBUTES.newAttribute(a.getName(), value));
				} else {
					old.put(path, ours.getValue());
					ours.setValue(value);
				}
				attributeChanged(path, value);
			} catch (AttributeException | ConstraintViolationException | CloneNotSupportedException e) {
				// a value the tree refuses is left out; the others still apply
			}
		}
	}

	/** Lets a composite take over tree values that mirror its own settings. */
	void attributeChanged(String path, Object value) {
		if (path.equals("Name") && value instanceof String)
			name = (String) value;
	}

	public void addAttributableOnSetListener(AttributableOnSetListener listener) {
		attributeListeners.add(listener);
	}

	public void removeAttributableOnSetListener(AttributableOnSetListener listener) {
		attributeListeners.remove(listener);
	}

	public void enableAttributableEvents() {
		attributeEvents = true;
	}

	public void disableAttributableEvents() {
		attributeEvents = false;
	}

	public boolean areAttributableEventsEnabled() {
		return attributeEvents;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		if (!selectable)
			selected = false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean select) {
		if (!select || selectable && selectionEnabled)
			selected = select;
	}

	public void internalSetSelected(boolean select) {
		selected = select;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	public InteractionItem getMoveItem() {
		return moveItem;
	}

	public InteractionDescriptor getInteractionDescriptor() {
		return moveItem;
	}

	/** Pointer notifications need no reaction from a plain composite. */
	public void mouseEnter(InteractionInfo info) {
	}

	public void mouseExit(InteractionInfo info) {
	}

	public void mouseDown(InteractionInfo info) {
	}

	public void mouseUp(InteractionInfo info) {
	}

	public void mouseClick(InteractionInfo info) {
	}

	/** The move item if the pointer lies on the composite, else null. */
	public InteractionItem hits(InteractionInfo info) {
		Coordinate p = parentPoint(info.getContextTransform(), info.getLocation());
		return p != null && getBoundingBox().contains(p.components[0], p.components[1]) ? moveItem : null;
	}

	public InteractionItem select(InteractionInfo info) {
		InteractionItem item = hits(info);
		if (item != null)
			setSelected(true);
		return item;
	}

	public InteractionItem internalSelect(InteractionInfo info) {
		InteractionItem item = hits(info);
		if (item != null && selectable)
			selected = true;
		return item;
	}

	/** Whether the composite takes part in an action (0 resize, 1 line point manipulation, 2 and 3 move). */
	public boolean preActing(InteractionInfo info, int interactionAction) {
		return movable;
	}

	public void postActing(InteractionInfo info, int interactionAction) {
	}

	public boolean startAction(InteractionInfo info, int interactionAction) {
		return preActing(info, interactionAction);
	}

	public void stopAction(InteractionInfo info, int interactionAction) {
	}
}
