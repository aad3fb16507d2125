/*
 * Holds a set of named attributes on behalf of an owner object and tells registered listeners when
 * that set changes. Mutators look attributes up by name in the held set, update or remove them in
 * place, then call fireAttributesChanged, which dispatches only while events are enabled. Events
 * start disabled, so enableAttributableEvents must be called before any listener hears of a
 * change. Methods that return the whole set hand back the result of clone rather than the field
 * itself, and exceptions from the attribute library while adding or setting values are caught and
 * dropped.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.ConstraintViolationException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements a attribute container.
 */
final class AttributableOnSetImpl implements AttributableOnSet {

    /**
     * Passed as the source of every event fired, so listeners see the owner rather than this
     * helper.
     */
    private final AttributableOnSet owner;
    private AttributeSet attributes;
    /**
     * Kept in registration order; a listener added twice is notified twice, and one removal drops
     * only its first occurrence.
     */
    private final ArrayList listeners;
    /**
     * Left at the Java default of false by both constructors, so new instances and copies fire
     * nothing until enabled.
     */
    private boolean eventsEnabled;

    public AttributableOnSetImpl(final AttributableOnSet owner) {
        this.owner = owner;
        this.attributes = AttributeFactory.newInstance().newAttributeSet();
        listeners = new ArrayList(1);
    }

    /**
     * Takes only the attribute set of source, through clone; its listeners and event flag are not
     * carried over, so the copy starts with no listeners and events disabled.
     */
    public AttributableOnSetImpl(final AttributableOnSet owner, 
            final AttributableOnSetImpl source) {
        this.owner = owner;
        listeners = new ArrayList(1);
        try {
            attributes = (AttributeSet)((AttributeCollection)
                source.attributes).clone();
        } catch (CloneNotSupportedException ex) { }
    }

    void addAttribute(final Attribute attribute) {
        try {
            attributes.add(attribute);
        } catch (IllegalAttributeException ex) {
        } catch (ConstraintViolationException ex) {
        }
        // Fires whether or not the add above succeeded.
        fireAttributesChanged();
    }

    void removeAttribute(final Attribute attribute) {
        // Removal goes by the name of the given attribute, so any held attribute with that name is
        // removed; the event fires only when remove returned something.
        if (attributes.remove(attribute.getName()) != null) {
            fireAttributesChanged();
        }
    }

    public void addAttributableOnSetListener(
            final AttributableOnSetListener listener) {
        listeners.add(listener);
    }

    public void removeAttributableOnSetListener(
            final AttributableOnSetListener listener) {
        listeners.remove(listener);
    }

    public void enableAttributableEvents() {
        this.eventsEnabled = true;
    }

    public void disableAttributableEvents() {
        this.eventsEnabled = false;
    }

    public boolean areAttributableEventsEnabled() {
        return eventsEnabled;
    }

    public AttributeSet getAttributes() {
        try {
            final AttributeSet result = (AttributeSet)((AttributeCollection)
                    attributes).clone();
            return result;
        } catch (CloneNotSupportedException ex) { }
        return null;
    }

    public void setAttributes(final AttributeSet values) {
        boolean somethingChanged = false;
        // Only names already held are updated; attributes in values without a match are skipped,
        // not added, and at most one event fires per call. Example: held {a, b} and values {b, c}
        // set b, skip c and fire once.
        for (final Iterator iter = values.iterator(); iter.hasNext(); ) {
            final Attribute newAttr = (Attribute)iter.next();
            final Attribute oldAttr;
            if ((oldAttr = attributes.get(newAttr.getName())) != null) {
                // Counts as a change as soon as a name matches, even if setValue then throws.
                somethingChanged = true;
                try {
                    oldAttr.setValue(newAttr.getValue());
                } catch (IllegalValueException ex) {
                } catch (ConstraintViolationException ex) {
                }
            }
        }
        if (somethingChanged) {
            fireAttributesChanged();
        }
    }

    public AttributeSet getAttributesTree() {
        try {
            final AttributeSet result = (AttributeSet)((AttributeCollection)
                    attributes).clone();
            return result;
        } catch (CloneNotSupportedException ex) { }
        return null;
    }

    public void setAttributesTree(AttributeSet values) {
        // FIXME
    }

    public void setAttribute(final Attribute attribute) {
        final Attribute found;
        // An unknown name is a no-op with no event, unlike addAttribute.
        if ((found = attributes.get(attribute.getName())) != null) {
            try {
                found.setValue(attribute.getValue());
            } catch (IllegalValueException ex) {
            } catch (ConstraintViolationException ex) {
            }
            fireAttributesChanged();
        }
    }

    public Attribute getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttributeValue(String name, Object value) {
        Attribute found;
        if ((found = (Attribute)attributes.get(name)) != null) {
            try {
                found.setValue(value);
            } catch (IllegalValueException ex) {
            } catch (ConstraintViolationException ex) {
            }
            fireAttributesChanged();
        }
    }

    public Object getAttributeValue(String name) {
        Attribute found;
        if ((found = (Attribute)attributes.get(name)) != null) {
            return found.getValue();
        }
        return null;
    }

    public AttributeType getAttributeType(String name) {
        Attribute found;
        if ((found = (Attribute)attributes.get(name)) != null) {
            return found.getType();
        }
        return null;
    }

    private final void fireAttributesChanged() {
        if (eventsEnabled) {
            // Iterates over a snapshot so a listener may add or remove listeners during dispatch
            // without disturbing this loop.
            for (final Iterator iter = new ArrayList(listeners).iterator(); 
                    iter.hasNext(); ) {
                final AttributableOnSetListener l =
                    (AttributableOnSetListener)iter.next();
                // Each listener gets its own new event, with the owner as source and the remaining
                // fields null.
                l.attributesChanged(new AttributableOnSetEvent(
                        2, 
                        this.owner, 
                        null, 
                        null,
                        null,
                        null));
            }
        }
    }
}
