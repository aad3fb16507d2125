/* Stand-in for the absent com.fensanix.composite library: builds a style item from its attribute list. */
package com.fensanix.composite.style.persistence;

import com.fensanix.composite.style.DefaultStyleItem;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graphics.FormatPool;

import java.util.Iterator;

/**
 * The list holds Name, Type (a number, see StyleItem) and the formats as descriptions that
 * FormatPool parses: Border and Line (stroke), Fill (paint), Font (font), MarkerBegin and
 * MarkerEnd (marker). Other attributes are kept as they are.
 */
public class StyleItemBuilder implements Builder {

	public Object build(AttributeList list) throws BuildException {
		String name = (String) BuilderUtilities.getAttributeValue(list, "Name", String.class);
		int type = ((Integer) BuilderUtilities.getAttributeValue(list, "Type", Integer.class)).intValue();
		AttributeFactory factory = AttributeFactory.newInstance();
		AttributeSet attributes = factory.newAttributeSet();
		try {
			for (Iterator it = list.iterator(); it.hasNext();) {
				Attribute attribute = (Attribute) it.next();
				String key = attribute.getName();
				Object value = attribute.getValue();
				if (key.equals("Name") || key.equals("Type"))
					continue;
				if (value instanceof String) {
					if (key.equals("Border") || key.equals("Line"))
						value = FormatPool.parseStrokeFormat((String) value);
					else if (key.equals("Fill"))
						value = FormatPool.parsePaintFormat((String) value);
					else if (key.equals("Font"))
						value = FormatPool.parseFontFormat((String) value);
					else if (key.startsWith("Marker"))
						value = FormatPool.parseMarkerFormat((String) value);
				}
				attributes.add(factory.newAttribute(key, value));
			}
		}
		catch (Exception e) {
			throw new BuildException("style item \"" + name + "\": " + e.getMessage());
		}
		return new DefaultStyleItem(type, name, attributes);
	}
}
