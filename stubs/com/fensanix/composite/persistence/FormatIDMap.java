/* Stand-in for the absent com.fensanix.composite library: the formats of a document under short ids, written once as its "FormatPool". */
package com.fensanix.composite.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.graphics.FontFormat;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.MarkerFormat;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serializers write a format (stroke, paint, font or marker) as the id getID gives; addFormats then
 * writes every id with the format's canonical description. Builders read those with readFormats
 * and look the ids up with getFormat. The map is static: clear it before and after a document.
 */
public class FormatIDMap {

	/** Canonical description to id, in order of registration. */
	private static final Map ids = new LinkedHashMap();
	/** Id to format. */
	private static final Map formats = new HashMap();

	private FormatIDMap() {
	}

	/** The id of the format, registering it if new; null for null. */
	static synchronized String getID(Object format) {
		if (format == null)
			return null;
		String description = describe(format);
		String id = (String) ids.get(description);
		if (id == null) {
			for (int n = ids.size() + 1; formats.containsKey(id = "F" + n); n++)
				;
			ids.put(description, id);
			formats.put(id, format);
		}
		return id;
	}

	/** The format read or registered under the id, or null. */
	public static synchronized Object getFormat(String id) {
		return formats.get(id);
	}

	public static synchronized void clear() {
		ids.clear();
		formats.clear();
	}

	/** Adds an attribute id = canonical description for each registered format. */
	public static synchronized void addFormats(AttributeList list) throws SerializeException {
		AttributeFactory factory = AttributeFactory.newInstance();
		try {
			for (Iterator it = ids.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				list.add(factory.newAttribute((String) entry.getValue(), entry.getKey()));
			}
		}
		catch (Exception e) {
			throw new SerializeException("can't write the formats: " + e.getMessage());
		}
	}

	/** Registers the formats of a list that addFormats wrote, under their ids. */
	public static synchronized void readFormats(AttributeList list) throws BuildException {
		for (Iterator it = list.iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			String description = String.valueOf(attribute.getValue());
			Object format;
			try {
				if (description.startsWith("Stroke"))
					format = FormatPool.parseStrokeFormat(description);
				else if (description.startsWith("Paint"))
					format = FormatPool.parsePaintFormat(description);
				else if (description.startsWith("Font"))
					format = FormatPool.parseFontFormat(description);
				else
					format = FormatPool.parseMarkerFormat(description);
			}
			catch (Exception e) {
				throw new BuildException("can't read format " + attribute.getName() + ": " + e.getMessage());
			}
			ids.put(description, attribute.getName());
			formats.put(attribute.getName(), format);
		}
	}

	private static String describe(Object format) {
		if (format instanceof StrokeFormat)
			return ((StrokeFormat) format).getCanonicalDescription();
		if (format instanceof PaintFormat)
			return ((PaintFormat) format).getCanonicalDescription();
		if (format instanceof FontFormat)
			return ((FontFormat) format).getCanonicalDescription();
		return ((MarkerFormat) format).getCanonicalDescription();
	}
}
