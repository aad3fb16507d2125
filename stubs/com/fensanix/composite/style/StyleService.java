/* Stand-in for the absent com.fensanix.composite library: loads style files into the pools. */
package com.fensanix.composite.style;

import com.fensanix.composite.style.persistence.StyleDescriptorBuilder;
import com.fensanix.composite.style.persistence.StyleItemBuilder;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.persistence.XMLParseException;

import java.util.Iterator;

/**
 * A style file is an attribute list (the list/set/attribute XML of XMLIOUtilities) holding
 * "StyleItem" lists (see StyleItemBuilder) and "StyleDescriptor" lists (see
 * StyleDescriptorBuilder); all items are pooled before the descriptors.
 */
public class StyleService {

	private StyleService() {
	}

	public static void loadStylesFromResource(String resourceName, Class relativeTo) throws ReadException {
		loadStylesFromResource(resourceName, relativeTo, false);
	}

	/**
	 * Reads the style file, a resource relative to the class (a file path if the class is null), and
	 * pools its items and descriptors, replacing pooled ones of the same names. The file is read
	 * without DTD validation whatever validate says.
	 */
	public static void loadStylesFromResource(String resourceName, Class relativeTo, boolean validate) throws ReadException {
		try {
			AttributeList list = XMLIOUtilities.readXMLFile(resourceName, relativeTo);
			StyleItemBuilder itemBuilder = new StyleItemBuilder();
			for (Iterator it = list.get("StyleItem"); it.hasNext();)
				StyleItemPool.pool((StyleItem) itemBuilder.build((AttributeList) ((Attribute) it.next()).getValue()));
			StyleDescriptorBuilder builder = new StyleDescriptorBuilder();
			for (Iterator it = list.get("StyleDescriptor"); it.hasNext();)
				StylePool.pool((StyleDescriptor) builder.build((AttributeList) ((Attribute) it.next()).getValue()));
		}
		catch (BuildException | XMLParseException e) {
			throw new ReadException(resourceName + ": " + e.getMessage());
		}
	}
}
