/* Stand-in for the absent com.fensanix.composite library: rebuilds a composite (also a group) from the attribute list CompositeSerializer writes. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.Size;

/**
 * Makes the composite, applies the pooled geometry and style of the saved names (a name that is
 * not pooled is only recorded), then restores the saved coordinate system, box, name, attributes
 * and group settings. Primitives come from the geometry only.
 */
public class CompositeBuilder implements Builder {

	/** The group tag (CompositeConstants) of the kind of group to build, or null for a plain composite. */
	private final String tag;

	public CompositeBuilder() {
		this(null);
	}

	CompositeBuilder(String tag) {
		this.tag = tag;
	}

	public Object build(AttributeList list) throws BuildException {
		String description = (String) value(list, "CoordinateSystem", String.class);
		CoordinateSystem cs = null;
		try {
			if (description != null)
				cs = CoordinateSystemPool.parse(description);
		}
		catch (CoordinateSystemParseException e) {
			throw new BuildException(e.getMessage());
		}
		Composite composite = create(list, cs);
		restoreBase(composite, list);
		if (cs != null)
			composite.setCoordinateSystem(composite instanceof CompositeGroup ? CoordinateSystemUtilities.convertToMutableCoordinateSystem(cs) : cs);
		int[] box = CompositeConstants.getComponents((String) BuilderUtilities.getAttributeValue(list, "BoundingBox", String.class));
		composite.setBoundingBox(box[0], box[1], box[2], box[3]);
		restore(composite, list);
		return composite;
	}

	/** A new composite of the kind this builder makes, in the coordinate system (null: the default). */
	Composite create(AttributeList list, CoordinateSystem cs) throws BuildException {
		CompositeFactory factory = CompositeFactory.newInstance();
		if (tag == null)
			return factory.newComposite(cs);
		if (tag.equals(CompositeConstants.SWIMLANE)) {
			GeometryDescriptor geometry = GeometryPool.get((String) value(list, "Geometry", String.class));
			if (geometry == null)
				throw new BuildException("a swim lane needs a pooled geometry");
			try {
				return factory.newCompositeSwimLane(geometry);
			}
			catch (GeometryNotSupportedException e) {
				throw new BuildException(e.getMessage());
			}
		}
		CoordinateSystem mutable = CoordinateSystemUtilities.convertToMutableCoordinateSystem(cs != null ? cs : CoordinateSystem.DEFAULT_SYSTEM);
		return tag.equals(CompositeConstants.SWIMLANEPOOL) ? factory.newCompositeSwimLanePool(mutable) : factory.newCompositeGroup(mutable);
	}

	/** Restores the settings of the kind after box and attributes; the fold state, then the saved unfolded size, last. */
	void restore(Composite composite, AttributeList list) throws BuildException {
		if (!(composite instanceof CompositeGroup))
			return;
		CompositeGroup group = (CompositeGroup) composite;
		Integer sizeAdjustment = (Integer) value(list, "SizeAdjustment", Integer.class);
		if (sizeAdjustment != null)
			group.setSizeAdjustment(sizeAdjustment.intValue());
		Boolean foldable = (Boolean) value(list, "Foldable", Boolean.class);
		if (foldable != null)
			group.setFoldable(foldable.booleanValue());
		Integer placement = (Integer) value(list, "FoldPlacement", Integer.class);
		if (placement != null)
			group.setFoldPlacement(placement.intValue());
		String folded = (String) value(list, "FoldedGeometry", String.class);
		if (folded != null)
			group.setFoldedGeometry(folded);
		if ((folded = (String) value(list, "FoldedStyle", String.class)) != null)
			group.setFoldedStyle(folded);
		Integer foldState = (Integer) value(list, "FoldState", Integer.class);
		if (foldState != null)
			group.setFoldState(foldState.intValue());
		String unfolded = (String) value(list, "UnfoldedSize", String.class);
		if (unfolded != null)
			group.setFoldStateSize(2, new Size(CompositeConstants.getComponents(unfolded)));
	}

	/** Applies the saved geometry and style, then sets name and attributes. */
	static void restoreBase(BaseComposite composite, AttributeList list) throws BuildException {
		String geometryName = (String) value(list, "Geometry", String.class);
		String styleName = (String) value(list, "Style", String.class);
		GeometryDescriptor geometry = GeometryPool.get(geometryName);
		StyleDescriptor style = StylePool.get(styleName);
		try {
			if (geometry != null)
				composite.applyGeometry(geometry);
			else if (geometryName != null)
				composite.internalSetGeometryName(geometryName);
			if (style != null)
				composite.applyStyle(style);
			else if (styleName != null)
				composite.internalSetStyleName(styleName);
		}
		catch (GeometryNotSupportedException | StyleNotApplicableException e) {
			throw new BuildException(e.getMessage());
		}
		String name = (String) value(list, "Name", String.class);
		if (name != null)
			composite.setName(name);
		AttributeSet attributes = (AttributeSet) value(list, "Attributes", AttributeSet.class);
		if (attributes != null)
			composite.setAttributes(attributes);
	}

	/** The value of the first attribute of the name, of the type, or null. */
	static Object value(AttributeList list, String name, Class type) throws BuildException {
		return BuilderUtilities.getAttributeValueMayBeNull(list, name, type);
	}
}
