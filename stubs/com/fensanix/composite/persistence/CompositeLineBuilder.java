/* Stand-in for the absent com.fensanix.composite library: rebuilds a line composite from the attribute list CompositeLineSerializer writes. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.StrokeFormat;

/** Applies the pooled geometry and style of the saved names, then restores the saved line settings. */
public class CompositeLineBuilder implements Builder {

	public Object build(AttributeList list) throws BuildException {
		CompositeLine line = CompositeFactory.newInstance().newCompositeLine();
		CompositeBuilder.restoreBase(line, list);
		Integer i;
		if ((i = (Integer) CompositeBuilder.value(list, "Type", Integer.class)) != null)
			line.setType(i.intValue());
		String s = (String) CompositeBuilder.value(list, "Points", String.class);
		if (s != null && s.trim().length() > 0) {
			String[] points = s.split(";");
			Coordinate[] coordinates = new Coordinate[points.length];
			try {
				for (int k = 0; k < points.length; k++)
					coordinates[k] = new Coordinate(CompositeConstants.getComponents(points[k]));
			}
			catch (NumberFormatException e) {
				throw new BuildException("bad line points \"" + s + "\"");
			}
			line.setCoordinates(coordinates);
		}
		if ((s = (String) CompositeBuilder.value(list, "Stroke", String.class)) != null)
			line.setStroke((StrokeFormat) FormatIDMap.getFormat(s));
		if ((s = (String) CompositeBuilder.value(list, "MarkerBegin", String.class)) != null)
			line.setMarkerBegin((MarkerFormat) FormatIDMap.getFormat(s));
		if ((s = (String) CompositeBuilder.value(list, "MarkerEnd", String.class)) != null)
			line.setMarkerEnd((MarkerFormat) FormatIDMap.getFormat(s));
		if ((s = (String) CompositeBuilder.value(list, "Label", String.class)) != null)
			line.setLabel(s);
		if ((i = (Integer) CompositeBuilder.value(list, "LabelPositioning", Integer.class)) != null)
			line.setLabelPositioning(i.intValue());
		return line;
	}
}
