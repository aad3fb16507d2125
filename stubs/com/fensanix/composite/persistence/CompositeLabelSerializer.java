/* Stand-in for the absent com.fensanix.composite library: turns a label composite into its attribute list. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;

/**
 * The keys of CompositeSerializer and, for a CompositeLabel, Text, Font, Paint and Stroke
 * (FormatIDMap ids), HorizontalAlignment, VerticalAlignment, Margins ("left,top,right,bottom"),
 * WordWrap and SizeAdjustmentMode.
 */
public class CompositeLabelSerializer extends CompositeSerializer {

	public CompositeLabelSerializer(Composite composite) {
		super(composite);
	}

	void write(AttributeList list) throws AttributeException, ConstraintViolationException {
		super.write(list);
		if (!(composite instanceof CompositeLabel))
			return;
		CompositeLabel label = (CompositeLabel) composite;
		add(list, "Text", label.getText());
		add(list, "Font", FormatIDMap.getID(label.getFont()));
		add(list, "Paint", FormatIDMap.getID(label.getPaint()));
		add(list, "Stroke", FormatIDMap.getID(label.getStroke()));
		add(list, "HorizontalAlignment", Integer.valueOf(label.getHorizontalAlignment()));
		add(list, "VerticalAlignment", Integer.valueOf(label.getVerticalAlignment()));
		add(list, "Margins", label.getMarginLeft() + "," + label.getMarginTop() + "," + label.getMarginRight() + "," + label.getMarginBottom());
		add(list, "WordWrap", Boolean.valueOf(label.isWordWrapEnabled()));
		add(list, "SizeAdjustmentMode", Integer.valueOf(label.getSizeAdjustmentMode()));
	}
}
