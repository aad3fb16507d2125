/*
 * Holds the string keys the persistence builders use to read entries from parsed AttributeLists,
 * along with an inline DTD for the list, attribute and set XML that those lists come from. Several
 * constants share a value: "Name" is the value of NAME, ATTRIBUTENAME, REPOSITORY_CATEGORY_NAME
 * and REPOSITORY_ITEM_NAME, and "Type" is the value of TYPE, ATTRIBUTETYPE and
 * REPOSITORY_ITEM_TYPE. Such keys differ only by the list they are read from. Changing a value
 * here changes what every reader looks up.
 */
package com.fensanix.graph.element.persistence;

public interface ElementConstants
{	
	/**
	 * In the DTD, list and set elements may nest any mix of list, attribute and set. An attribute
	 * needs a name from a fixed enumeration plus a value, with an optional type of String or
	 * Integer. A set needs a free-text name, while a list name is optional and enumerated.
	 */
	public static final String dtd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
									 "<!DOCTYPE "+
									 "list [\n"+
									 "    <!ELEMENT attribute EMPTY>\n"+
									 "    <!ATTLIST attribute\n"+
									 "    name (Name | ElementsName | Geometry | Location | Style | Rule | Type | InitialValue | AttributeSetReference | TemplateName | Description | NodeLayout | EdgeLayout) #REQUIRED\n"+
									 "        value CDATA #REQUIRED\n"+
									 "        type (String | Integer) #IMPLIED\n"+
									 ">\n"+
									 "    <!ELEMENT list (list | attribute | set)*>\n"+
									 "    <!ATTLIST list\n"+
									 "    name (Locations |Geometries | Styles | Rules | NodeElement | EdgeElement | Attribute | Attributes | AttributesTemplate) #IMPLIED\n"+
									 ">\n"+
									 "<!ELEMENT set (list | attribute | set)*>\n"+
									 " <!ATTLIST set\n"+
									 "     name CDATA #REQUIRED>\n"+
									 "]>";
	
	
	// Node and Edge related
	public static final String NODEELEMENT = "NodeElement";
	/**
	 * EDGEELEMENT matches the EdgeElement list name enumerated in the DTD.
	 */
	public static final String EDGEELEMENT = "EdgeElement";
	public static final String DEFAULTEDGEELEMENT = "DefaultEdgeElement";
	
	/**
	 * NAME, GEOMETRY, STYLE and RULE are the element-level keys EdgeElementBuilder reads; only
	 * RULE may be absent there.
	 */
	public static final String NAME = "Name";
	public static final String TYPE = "Type";
	public static final String STYLE = "Style";
	public static final String GEOMETRY = "Geometry";
	public static final String RULE = "Rule";
	
	public static final String NODE_LAYOUT = "NodeLayout";
	public static final String EDGE_LAYOUT = "EdgeLayout";
	
	public static final String DESCRIPTION = "Description";
	
	//Attribute related
	public static final String ATTRIBUTENAME = "Name";
	/**
	 * ATTRIBUTETYPE selects Integer, Double, Boolean, a registered generator, or the String
	 * fallback in CustomAttributeSetElementBuilder.
	 */
	public static final String ATTRIBUTETYPE = "Type";
	/**
	 * Read as an optional Boolean; when absent, attributes are mutable.
	 */
	public static final String ATTRIBUTEMUTABLE = "Mutable";
	public static final String ATTRIBUTEINITIALVALUE = "InitialValue";
	
	
	/**
	 * ATTRIBUTES is the outer list EdgeElementBuilder iterates, and ATTRIBUTE is each inline
	 * attribute description inside it.
	 */
	public static final String ATTRIBUTES = "Attributes";
	public static final String ATTRIBUTE = "Attribute";
	public static final String ATTRIBUTESTEMPLATE = "AttributesTemplate";
	public static final String TEMPLATENAME = "TemplateName";
	/**
	 * A reference merges a registered set into the result, while a subset adds it as a single
	 * nested attribute.
	 */
	public static final String ATTRIBUTESETREFERENCE = "AttributeSetReference";
	public static final String ATTRIBUTESUBSET = "AttributeSubset";
	
	//Location
	public static final String LOCATIONS = "Locations";
	public static final String LOCATION = "Location";
	
	// Geometry
	public static final String GEOMETRIES = "Geometries";
	
	// Styles
	public static final String STYLES = "Styles";
	
	// Rules
	public static final String RULES = "Rules";
	
	public static final String ELEMENTSNAME = "ElementsName";
	
	// Layout Repository related
	public static final String REPOSITORY = "Repository";
	/**
	 * Keys for repository categories and their items, nested under REPOSITORY.
	 */
	public static final String REPOSITORY_CATEGORY = "Category";
	public static final String REPOSITORY_CATEGORY_NAME = "Name";
	public static final String REPOSITORY_CATEGORY_INSETS = "Insets";
	public static final String REPOSITORY_CATEGORY_ITEM_WIDTH = "ItemWidth";
	public static final String REPOSITORY_CATEGORY_ITEM_HEIGHT = "ItemHeight";
	public static final String REPOSITORY_CATEGORY_HORIZONTAL_SPACING = "HorizontalSpacing";
	public static final String REPOSITORY_CATEGORY_VERTICAL_SPACING = "VerticalSpacing";
	public static final String REPOSITORY_CATEGORY_GRADIENT_COLOR_END = "GradientColorEnd";
	public static final String REPOSITORY_CATEGORY_GRADIENT_COLOR_START = "GradientColorStart";
	public static final String REPOSITORY_CATEGORY_GRADIENT_START_POSITION = "GradientStartPosition";
	public static final String REPOSITORY_CATEGORY_GRADIENT_END_POSITION = "GradientEndPosition";
	public static final String REPOSITORY_CATEGORY_ITEMS = "CategoryItems";
	public static final String REPOSITORY_ITEM = "Item";
	public static final String REPOSITORY_ITEM_TYPE = "Type";
	public static final String REPOSITORY_ITEM_NAME = "Name";
	public static final String REPOSITORY_ITEM_ICON = "Icon";
	public static final String REPOSITORY_ITEM_ICON_PATH = "ImagePath";
	public static final String REPOSITORY_ITEM_ICON_CLASS = "ReferenceClass";
	public static final String REPOSITORY_ITEM_TOOLTIP = "ToolTip";

	public static final String REPOSITORY_ITEMTYPE_SHAPE = "Shape";
	public static final String REPOSITORY_ITEMTYPE_LAYOUT = "Layout";
	public static final String REPOSITORY_ITEMTYPE_COMMAND = "Command";
	
	public static final String REPOSITORY_ITEM_LAYOUTTYPE = "LayoutType";
	public static final String REPOSITORY_ITEM_LAYOUTTYPE_NODE = "Node";
	public static final String REPOSITORY_ITEM_LAYOUTTYPE_EDGE = "Edge";		
		
}
