/* Stand-in for the absent com.fensanix.composite library: turns a composite (also a group) into its attribute list. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.DefaultCompositeGroup;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graphics.Boundary;

/**
 * Keys: Name, Geometry and Style (the pooled descriptor names), Attributes, BoundingBox
 * ("left,right,top,bottom" in the parent), CoordinateSystem (its description); for a group also
 * SizeAdjustment, Foldable, FoldPlacement, FoldState, FoldedGeometry, FoldedStyle and, while folded,
 * UnfoldedSize ("width,height"). Formats are written as
 * FormatIDMap ids. CompositeBuilder reads it back.
 */
public class CompositeSerializer implements Serializer {

	final Composite composite;

	public CompositeSerializer(Composite composite) {
		this.composite = composite;
	}

	public AttributeList serialize() throws SerializeException {
		AttributeList list = AttributeFactory.newInstance().newAttributeList();
		try {
			write(list);
		}
		catch (AttributeException | ConstraintViolationException e) {
			throw new SerializeException("can't serialize composite " + composite.getName() + ": " + e.getMessage());
		}
		return list;
	}

	/** Adds the keys of the composite to the list; subclasses add theirs. */
	void write(AttributeList list) throws AttributeException, ConstraintViolationException {
		writeBase(list, composite);
		Boundary b = composite.getBoundingBox();
		add(list, "BoundingBox", b.left + "," + b.right + "," + b.top + "," + b.bottom);
		if (composite.getCoordinateSystem() != null)
			add(list, "CoordinateSystem", composite.getCoordinateSystem().toString());
		if (composite instanceof CompositeGroup) {
			CompositeGroup group = (CompositeGroup) composite;
			add(list, "SizeAdjustment", Integer.valueOf(group.getSizeAdjustment()));
			add(list, "Foldable", Boolean.valueOf(group.isFoldable()));
			add(list, "FoldPlacement", Integer.valueOf(group.getFoldPlacement()));
			add(list, "FoldState", Integer.valueOf(group.getFoldState()));
			add(list, "FoldedGeometry", group.getFoldedGeometry());
			add(list, "FoldedStyle", group.getFoldedStyle());
			if (group.getFoldState() == 1)
				add(list, "UnfoldedSize", group.getFoldStateSize(2).extensions[0] + "," + group.getFoldStateSize(2).extensions[1]);
		}
	}

	/** Name, Geometry, Style and a non-empty Attributes set of any composite. */
	static void writeBase(AttributeList list, BaseComposite c) throws AttributeException, ConstraintViolationException {
		add(list, "Name", c.getName());
		// a folded group is saved with its unfolded look; FoldState folds it again on loading
		String[] unfolded = c instanceof CompositeGroup
				? DefaultCompositeGroup.unfoldedNames(((CompositeGroup) c).getState()) : null;
		add(list, "Geometry", unfolded != null ? unfolded[0] : c.getGeometryName());
		add(list, "Style", unfolded != null ? unfolded[1] : c.getStyleName());
		AttributeSet attributes = c.getAttributes();
		if (attributes != null && attributes.size() > 0)
			add(list, "Attributes", attributes);
	}

	/** Adds name = value unless the value is null. */
	static void add(AttributeList list, String name, Object value) throws AttributeException, ConstraintViolationException {
		if (value != null)
			list.add(AttributeFactory.newInstance().newAttribute(name, value));
	}
}
