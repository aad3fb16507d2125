/*
 * Registers port geometry with the shared GeometryService when the class is initialized, and turns
 * port geometry descriptors into visual ports. Calling any static method here, including the empty
 * init(), runs those registrations before geometries are loaded. The loading methods delegate to
 * GeometryService. createObjectFromItem reads denotation attributes from a descriptor's item,
 * builds a model port from them and wraps it in a visual port placed at the descriptor's first
 * coordinate.
 */
package com.fensanix.graph.view.geometry;

import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLParseException;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualPort;

public class GraphGeometryService {

	static {
		// Registers the port item type under two spellings of its name.
		GeometryService.registerItem(NodeGeometryItem.PORT_ITEM, "Port");
		GeometryService.registerItem(NodeGeometryItem.PORT_ITEM, "port");
		// Lets geometry code ask for a visual node's ports as additional items.
		GeometryService.registerGeometryItemProvider(new GraphGeometryItemProvider());
	}
	
	private GraphGeometryService() {}
	
	/**
	 * Has no body; calling it triggers class initialization, which runs the static registrations
	 * above once.
	 */
	public final static void init() {}
	
	/**
	 * Because this is a static method, calling it initializes the class, so the port registrations
	 * are in place before loading starts.
	 */
	public final static void loadGeometriesFromResource(String resourceName, Class relativeTo) throws ReadException {
		GeometryService.loadGeometriesFromResource(resourceName, relativeTo);
	}
	
	/**
	 * Same as above, but passes the validate flag through, which can also raise XMLParseException.
	 */
	public final static void loadGeometriesFromResource(String resourceName, Class relativeTo, boolean validate) throws XMLParseException, ReadException {
		GeometryService.loadGeometriesFromResource(resourceName, relativeTo, validate);
	}
	
  /**
   * Only PORT_ITEM is supported, and each call returns a newly built attribute set.
   */
  public final static AttributeSet getItemAttributes(int itemType) {
  	switch (itemType) {
    	case NodeGeometryItem.PORT_ITEM :
    		return createItemAttributes();
    	default :
    		// Any other type, e.g. 0, ends here with an unchecked exception instead of a null
    		// result.
    		throw new UnsupportedMethodException("item type not supported");
  	}
  }
	
  /**
   * Builds only port items: the descriptor supplies the position, name and hints, and its item
   * supplies the denotation attributes.
   */
  public final static Object createObjectFromItem(GeometryDescriptorItem item) throws GeometryItemCreationException {
    GraphModelFactory gmf = GraphModelFactory.newInstance();
    GraphViewFactory gvf = GraphViewFactory.newInstance();

    GeometryItemCoordinates coordinates = item.getCoordinates();
  	GeometryItem geometryItem = item.getItem();
  	switch (geometryItem.getType()) {
    	case NodeGeometryItem.PORT_ITEM :
    		// Only the first X and Y components are used, as the port's position; an empty array
    		// throws ArrayIndexOutOfBoundsException.
    		int[] coordsX = coordinates.getComponentsX();
        int[] coordsY = coordinates.getComponentsY();
    		
    		AttributeSet attributes = geometryItem.getAttributes();
    		// Absent attributes come back null here; the name and both interval bounds are
    		// required, and the rest get defaults below.
    		Attribute name = attributes.get("DenotationName");
    		Attribute hierarchical = attributes.get("DenotationHierarchicalPort");
    		Attribute input = attributes.get("DenotationInputPort");
    		Attribute output = attributes.get("DenotationOutputPort");
    		Attribute bbegin = attributes.get("DenotationIntervalBegin");
    		Attribute bend = attributes.get("DenotationIntervalEnd");
        Attribute icard = attributes.get("DenotationInputCardinality");
        Attribute ocard = attributes.get("DenotationOutputCardinality");
        Attribute iacceptance = attributes.get("DenotationInputAcceptanceLevel");
        Attribute oacceptance = attributes.get("DenotationOutputAcceptanceLevel");
    		if (name == null)
    			throw new GeometryItemCreationException("invalid port denotation definition : the name of the denotation is not given");
    		if (bbegin == null)
    			throw new GeometryItemCreationException("invalid port denotation definition : the begin of the bounded interval for the denotation is not given");
    		if (bend == null)
    			throw new GeometryItemCreationException("invalid port denotation definition : the end of the bounded interval for the denotation is not given");
    		// Both bound values are cast to Double, so any other value type raises
    		// ClassCastException. For example, begin 0.0 and end 1.0 give the interval {0.0, 1.0}.
    		double[] interval = new double[] {
    				((Double) bbegin.getValue()).doubleValue(), 
    				((Double) bend.getValue()).doubleValue()
    		};
    		
        // Defaults for absent attributes: hierarchical, input and output are true, cardinalities
        // are 0 and acceptance levels are -1. A cardinality or acceptance value that is not an
        // Integer also falls back to its default. A boolean flag that is present but holds a
        // non-Boolean value throws ClassCastException.
        Port port = gmf.newPort(gmf.newPortDenotation(
    			(String)          name.getValue(), 
    			hierarchical == null ? true : ((Boolean) hierarchical.getValue()).booleanValue(),
          input        == null ? true : ((Boolean) input.getValue()).booleanValue(),
          output       == null ? true : ((Boolean) output.getValue()).booleanValue(),
          icard        == null || !(icard.getValue() instanceof Integer) ? 0 : ((Integer)icard.getValue()).intValue(),
          ocard        == null || !(ocard.getValue() instanceof Integer) ? 0 : ((Integer)ocard.getValue()).intValue(),
          iacceptance  == null || !(iacceptance.getValue() instanceof Integer) ? -1 : ((Integer)iacceptance.getValue()).intValue(),
          oacceptance  == null || !(oacceptance.getValue() instanceof Integer) ? -1 : ((Integer)oacceptance.getValue()).intValue())
        );
        VisualPort visualPort = gvf.newVisualPort(
        		gvf.newVisualPortDenotation(interval), coordsX[0], 
        				coordsY[0], port);
        // The descriptor's name is always stored on the visual port; hints are added only when the
        // descriptor has them.
        visualPort.addGeometryValue("GeometryName", item.getName());
        if(item.hasHints()) {
          visualPort.addGeometryValue("GeometryHints", item.getHints());
        }
        return visualPort;
    	default :
    		// Other item types fail here with a checked exception, unlike getItemAttributes, which
    		// throws an unchecked one.
    		throw new GeometryItemCreationException("can't create geometry item. reason: given item type is not supported.");
  	}
	}
	
	/**
	 * Builds the template of required port attributes, each holding Integer 0 as its value.
	 */
	private final static AttributeSet createItemAttributes() {
		try {
    	AttributeFactory AF = AttributeFactory.newInstance();
    	AttributeSet attributes = AF.newAttributeSet();
    	attributes.add(AF.newAttribute("DenotationName", new Integer(0)));
    	attributes.add(AF.newAttribute("DenotationIntervalBegin", new Integer(0)));
    	attributes.add(AF.newAttribute("DenotationIntervalEnd", new Integer(0)));
			return attributes;
		} catch (IllegalAttributeException e) {
			;
		} catch (IllegalNameException e) {
			;
		} catch (IllegalValueException e) {
			;
		} catch (ConstraintViolationException e) {
			;
		}
		// Reached only after one of the four caught exceptions; each one is swallowed and replaced
		// by this unchecked exception, which does not carry it along.
		throw new DynamicException("can't create item attributes");
	}

}
