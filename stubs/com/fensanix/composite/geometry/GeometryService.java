/* Stand-in for the absent com.fensanix.composite library: loads geometry files into the pools, knows item type names and makes primitives from items. */
package com.fensanix.composite.geometry;

import com.fensanix.composite.geometry.persistence.GeometryDescriptorBuilder;
import com.fensanix.composite.geometry.persistence.GeometryItemBuilder;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.persistence.XMLParseException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.primitive2D.Label2D;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A geometry file is an attribute list (the list/set/attribute XML of XMLIOUtilities) holding
 * "GeometryItem" lists (see GeometryItemBuilder) and "GeometryDescriptor" lists (see
 * GeometryDescriptorBuilder); all items are pooled before the descriptors.
 */
public class GeometryService {

	private static final int RECTANGLE_ITEM = 1, TEXT_ITEM = 2, ELEMENT_ITEM = 5;

	/** Item type names (as written in geometry files) to item types. */
	private static final Map itemTypes = new ConcurrentHashMap();
	/** The registered providers of additional items (such as the ports of a node). */
	private static final List providers = new CopyOnWriteArrayList();

	static {
		registerItem(RECTANGLE_ITEM, "Rectangle");
		registerItem(TEXT_ITEM, "Text");
		registerItem(ELEMENT_ITEM, "Element");
	}

	private GeometryService() {
	}

	/** Makes the name usable for the type in geometry files. */
	public static void registerItem(int type, String name) {
		itemTypes.put(name, Integer.valueOf(type));
	}

	/** The item type registered under the name, or -1. */
	public static int getItemType(String name) {
		Integer type = (Integer) itemTypes.get(name);
		return type == null ? -1 : type.intValue();
	}

	public static void registerGeometryItemProvider(GeometryItemProvider provider) {
		providers.add(provider);
	}

	public static void loadGeometriesFromResource(String resourceName, Class relativeTo) throws ReadException {
		loadGeometriesFromResource(resourceName, relativeTo, false);
	}

	/**
	 * Reads the geometry file, a resource relative to the class (a file path if the class is null),
	 * and pools its items and descriptors, replacing pooled ones of the same names. The file is read
	 * without DTD validation whatever validate says.
	 */
	public static void loadGeometriesFromResource(String resourceName, Class relativeTo, boolean validate) throws ReadException {
		try {
			AttributeList list = XMLIOUtilities.readXMLFile(resourceName, relativeTo);
			GeometryItemBuilder itemBuilder = new GeometryItemBuilder();
			for (Iterator it = list.get("GeometryItem"); it.hasNext();)
				GeometryItemPool.pool((GeometryItem) itemBuilder.build((AttributeList) ((Attribute) it.next()).getValue()));
			GeometryDescriptorBuilder builder = new GeometryDescriptorBuilder();
			for (Iterator it = list.get("GeometryDescriptor"); it.hasNext();)
				GeometryPool.pool((GeometryDescriptor) builder.build((AttributeList) ((Attribute) it.next()).getValue()));
		}
		catch (BuildException | XMLParseException e) {
			throw new ReadException(resourceName + ": " + e.getMessage());
		}
	}

	/**
	 * The primitive for a rectangle or text item, spanning its first two points in the coordinate
	 * system of the geometry; null for items that make no primitive (elements, ports...).
	 */
	public static Primitive createPrimitiveFromItem(GeometryDescriptorItem item) throws GeometryItemCreationException {
		GeometryItem geometryItem = item.getItem();
		if (geometryItem == null)
			throw new GeometryItemCreationException("geometry item of \"" + item.getName() + "\" is not pooled");
		int type = geometryItem.getType();
		if (type != RECTANGLE_ITEM && type != TEXT_ITEM)
			return null;
		int[] x = item.getCoordinates().getComponentsX(), y = item.getCoordinates().getComponentsY();
		if (x.length < 2 || y.length < 2)
			throw new GeometryItemCreationException("item \"" + item.getName() + "\" needs two points");
		if (type == RECTANGLE_ITEM)
			return new Rect2D(x[0], y[0], x[1], y[1]);
		Label2D label = new Label2D(x[0], y[0], x[1], y[1]);
		Attribute text = geometryItem.getAttributes() == null ? null : geometryItem.getAttributes().get("Text");
		label.setText(text == null ? "" : String.valueOf(text.getValue()));
		return label;
	}
}
