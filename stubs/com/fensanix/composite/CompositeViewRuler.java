/* Stand-in for the absent com.fensanix.composite library: the ruler of a view (Visible, Size in pixels), kept as attributes. */
package com.fensanix.composite;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.util.InvalidArgumentException;

public final class CompositeViewRuler {

	private AttributeSet attributes;

	CompositeViewRuler() {
		AttributeFactory f = AttributeFactory.newInstance();
		try {
			attributes = f.newAttributeSet();
			attributes.add(f.newAttribute("Visible", Boolean.FALSE));
			attributes.add(f.newAttribute("Size", Integer.valueOf(20)));
		} catch (Exception e) {
			throw new InvalidArgumentException("ruler defaults: " + e.getMessage());
		}
	}

	/** A copy of the ruler attributes. */
	public AttributeSet getAttributes() {
		return CompositeViewGrid.copy(attributes);
	}

	/** Merges the given attributes into the ruler's. */
	public void setAttributes(AttributeSet set) {
		try {
			attributes = attributes.merge(set);
		} catch (Exception e) {
			throw new InvalidArgumentException("ruler attributes: " + e.getMessage());
		}
	}

	public boolean isVisible() {
		Attribute a = attributes.get("Visible");
		return a != null && Boolean.TRUE.equals(a.getValue());
	}

	/** The ruler's breadth in device pixels. */
	public int getSize() {
		Attribute a = attributes.get("Size");
		return a != null && a.getValue() instanceof Number ? ((Number) a.getValue()).intValue() : 0;
	}
}
