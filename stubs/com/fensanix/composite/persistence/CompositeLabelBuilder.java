/* Stand-in for the absent com.fensanix.composite library: rebuilds a label composite from the attribute list CompositeLabelSerializer writes. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

public class CompositeLabelBuilder extends CompositeBuilder {

	Composite create(AttributeList list, CoordinateSystem cs) {
		return CompositeFactory.newInstance().newCompositeLabel(cs);
	}

	void restore(Composite composite, AttributeList list) throws BuildException {
		CompositeLabel label = (CompositeLabel) composite;
		String s;
		if ((s = (String) value(list, "Text", String.class)) != null)
			label.setText(s);
		if ((s = (String) value(list, "Font", String.class)) != null)
			label.setFont((FontFormat) FormatIDMap.getFormat(s));
		if ((s = (String) value(list, "Paint", String.class)) != null)
			label.setPaint((PaintFormat) FormatIDMap.getFormat(s));
		if ((s = (String) value(list, "Stroke", String.class)) != null)
			label.setStroke((StrokeFormat) FormatIDMap.getFormat(s));
		Integer i;
		if ((i = (Integer) value(list, "HorizontalAlignment", Integer.class)) != null)
			label.setHorizontalAlignment(i.intValue());
		if ((i = (Integer) value(list, "VerticalAlignment", Integer.class)) != null)
			label.setVerticalAlignment(i.intValue());
		if ((s = (String) value(list, "Margins", String.class)) != null) {
			int[] m = CompositeConstants.getComponents(s);
			label.setMargins(m[0], m[1], m[2], m[3]);
		}
		Boolean wrap = (Boolean) value(list, "WordWrap", Boolean.class);
		if (wrap != null)
			label.enableWordWrap(wrap.booleanValue());
		if ((i = (Integer) value(list, "SizeAdjustmentMode", Integer.class)) != null)
			label.setSizeAdjustmentMode(i.intValue());
	}
}
