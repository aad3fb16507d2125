/* Stand-in for the absent com.fensanix.composite library: turns a line composite into its attribute list. */
package com.fensanix.composite.persistence;

import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graphics.Coordinate;

/**
 * Keys: Name, Geometry, Style, Attributes, Type, Points ("x,y;x,y;..."), Stroke, MarkerBegin and
 * MarkerEnd (FormatIDMap ids), Label, LabelPositioning. CompositeLineBuilder reads it back.
 */
public class CompositeLineSerializer implements Serializer {

	private final CompositeLine line;

	public CompositeLineSerializer(CompositeLine line) {
		this.line = line;
	}

	public AttributeList serialize() throws SerializeException {
		AttributeList list = AttributeFactory.newInstance().newAttributeList();
		try {
			CompositeSerializer.writeBase(list, line);
			CompositeSerializer.add(list, "Type", Integer.valueOf(line.getType()));
			StringBuilder points = new StringBuilder();
			Coordinate[] coordinates = line.getCoordinates();
			for (int i = 0; i < coordinates.length; i++)
				points.append(i == 0 ? "" : ";").append(coordinates[i].components[0]).append(',').append(coordinates[i].components[1]);
			CompositeSerializer.add(list, "Points", points.toString());
			CompositeSerializer.add(list, "Stroke", FormatIDMap.getID(line.getStroke()));
			CompositeSerializer.add(list, "MarkerBegin", FormatIDMap.getID(line.getMarkerBegin()));
			CompositeSerializer.add(list, "MarkerEnd", FormatIDMap.getID(line.getMarkerEnd()));
			CompositeSerializer.add(list, "Label", line.getLabel());
			CompositeSerializer.add(list, "LabelPositioning", Integer.valueOf(line.getLabelPositioning()));
		}
		catch (AttributeException | ConstraintViolationException e) {
			throw new SerializeException("can't serialize line " + line.getName() + ": " + e.getMessage());
		}
		return list;
	}
}
