/* Stand-in for the absent com.fensanix.composite library: the grid of a view (Visible, Snap, Spacing), kept as attributes. */
package com.fensanix.composite;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.InvalidArgumentException;

/** With Snap on, the view moves and resizes composites in steps of Spacing world units. */
public final class CompositeViewGrid {

	private AttributeSet attributes;

	CompositeViewGrid() {
		AttributeFactory f = AttributeFactory.newInstance();
		try {
			attributes = f.newAttributeSet();
			attributes.add(f.newAttribute("Visible", Boolean.FALSE));
			attributes.add(f.newAttribute("Snap", Boolean.FALSE));
			attributes.add(f.newAttribute("Spacing", Integer.valueOf(10)));
		} catch (Exception e) {
			throw new InvalidArgumentException("grid defaults: " + e.getMessage());
		}
	}

	/** A copy of the grid attributes. */
	public AttributeSet getAttributes() {
		return copy(attributes);
	}

	/** A copy of the attributes a saved view keeps. */
	public AttributeSet getWriteOutAttributes() {
		return copy(attributes);
	}

	/** Merges the given attributes into the grid's. */
	public void setAttributes(AttributeSet set) {
		try {
			attributes = attributes.merge(set);
		} catch (Exception e) {
			throw new InvalidArgumentException("grid attributes: " + e.getMessage());
		}
	}

	/** The distance d rounded to the grid spacing when snapping is on, else d. */
	int snap(int d) {
		Attribute snap = attributes.get("Snap");
		Attribute spacing = attributes.get("Spacing");
		if (snap == null || !Boolean.TRUE.equals(snap.getValue()) || spacing == null
				|| !(spacing.getValue() instanceof Number)) {
			return d;
		}
		int s = ((Number) spacing.getValue()).intValue();
		return s > 0 ? Math.round((float) d / s) * s : d;
	}

	static AttributeSet copy(AttributeSet set) {
		try {
			return (AttributeSet) set.clone();
		} catch (CloneNotSupportedException e) {
			throw new InvalidArgumentException(e.getMessage());
		}
	}
}
