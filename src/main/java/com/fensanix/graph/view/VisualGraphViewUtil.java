/*
 * Exports a VisualGraphView as SVG, and finds or configures visual graph objects. The shorter
 * renderSVG overloads fill in defaults: close the stream, use HTML colors, go to elements, no
 * padding, and unit view and viewport. The full overload changes the view's clipping, view,
 * viewport, events and text settings, draws onto an SVGDevice, and undoes those changes in a
 * finally block. findElementsWithAttributeValue walks containers recursively and uses
 * containsAttributeValue for case-insensitive substring matching over string attributes and nested
 * attribute sets. setDefaultEdgeType copies one edge's geometry, style and rule into the view's
 * defaults.
 */
package com.fensanix.graph.view;

import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.element.ElementPool;
import com.fensanix.graph.model.GraphObject;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.GraphicConfiguration;
import com.fensanix.graphics.TextOperations;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.render.DefaultRenderer;
import com.fensanix.graphics.render.RendererConfiguration;
import com.fensanix.graphics.render.RendererConfigurationUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class VisualGraphViewUtil {
	
	private VisualGraphViewUtil() {
	}
	
	public static void renderSVG(VisualGraphView vgv, OutputStream out) {
		renderSVG(vgv, out, true);
	}
	
	public static void renderSVG(VisualGraphView vgv, OutputStream out, boolean closeStream) {
		renderSVG(vgv, out, closeStream, true);
	}
	
	public static void renderSVG(VisualGraphView vgv, OutputStream out, boolean closeStream, boolean useHTMLColors) {
		renderSVG(vgv, out, closeStream, useHTMLColors, true);
	}
	
	public synchronized static void renderSVG(VisualGraphView vgv, OutputStream out, boolean closeStream, boolean useHTMLColors, boolean gotoElements) {
		renderSVG(vgv, out, closeStream, useHTMLColors, gotoElements, null);
	}
	
	public synchronized static void renderSVG(VisualGraphView vgv, OutputStream out, boolean closeStream, boolean useHTMLColors, boolean gotoElements, Boundary padding) {		
		// Both arrays default to {0, 0, 1, 1}, and the full overload puts them on the view only
		// for the duration of the export.
		double view[] = { 0, 0, 1, 1 };	
		double viewport[] = { 0, 0, 1, 1 };
	    renderSVG(vgv, out, closeStream, useHTMLColors, gotoElements, padding, view, viewport);
	}
	
	public synchronized static void renderSVG(VisualGraphView vgv, OutputStream out, boolean closeStream, boolean useHTMLColors, boolean gotoElements, Boundary padding, double[] view, double[] viewport) {		
		
		// Clipping, view and viewport are captured first so the finally block can put them back,
		// even when rendering throws.
		boolean clip = vgv.getClippingEnabled();
		
		double oldView[] = vgv.getViewValues();
		double oldViewport[] = vgv.getViewportValues();
		
		SVGDevice svgDevice = null;

		TextOperations to = GraphicConfiguration.getTextOperationsInstance();
		
		try {
			// Events under mask 64 stay off while the view values are swapped, and the finally
			// block re-enables the same mask.
			vgv.disableEvents(64);
			vgv.enableClipping(false);
			vgv.setViewValues(view);
			vgv.setViewportValues(viewport);
			to.enableAntiAliasing();
			to.enableFractionalMetrics();
			
			Coordinate offset = null;
			BoundingBox bbox = CompositeViewOperations.getViewBoundingBox(    		     
	    		vgv, 
	    		1023);
			// The first bbox corner becomes left/top and the second becomes right/bottom.
			Boundary boundary = new Boundary(bbox.coordsX[0], bbox.coordsY[0], bbox.coordsX[1], bbox.coordsY[1]);
						
			Transform2D trafo = vgv.getViewTransform(null);
			
			// This maps the boundary through the view transform, so the page size matches what the
			// view draws.
			CompositeBBoxOperations.transform(trafo, boundary);
			
			// Padding only grows the area outward, so left 10 with padding.left 5 becomes 5.
			if (padding != null) {
				boundary.left -= padding.left;
				boundary.top  -= padding.top;
				boundary.right += padding.right;
				boundary.bottom += padding.bottom;
			}
			
			// An offset is made only when the top-left corner is off the origin, and the device
			// gets null otherwise.
			if (boundary.left != 0 || boundary.top != 0) {
				offset = new Coordinate(boundary.left, boundary.top);				
			}
	   		
			svgDevice = SVGDevice.getDevice(vgv.getPaint().getColor(), offset);

			DefaultRenderer dr = new DefaultRenderer();
			RendererConfiguration config = dr.getConfiguration();
			// Selection markers are suppressed so the SVG shows no interactive selection state.
			RendererConfigurationUtil.setBoolean(config, "suppress_selection_marker", true);

			svgDevice.setOptimization(3, gotoElements);
			svgDevice.setOptimization(4, useHTMLColors);

			svgDevice.setOutput(out);
			svgDevice.initiate();

			svgDevice.setPaintFormat(vgv.getPaint());
			// Draws a background rectangle in the view's paint that covers the padded boundary, so
			// left 5 and right 105 give a width of 100.
			svgDevice.drawRect(2, boundary.left, boundary.top, boundary.right - boundary.left, boundary.bottom - boundary.top);
	         
			vgv.draw(dr, svgDevice, new Transform2D(), 2147483646);
			
		} catch (Exception ex) {		
			// Any failure is rethrown unchecked, and the finally block still restores the view.
			throw new RuntimeException("SVG export failed", ex);
		} finally {
		    vgv.enableClipping(clip);
			vgv.setViewValues(oldView);
			vgv.setViewportValues(oldViewport);
			vgv.enableEvents(64);
			// Text anti-aliasing and fractional metrics are switched off unconditionally, not
			// returned to their earlier state.
			to.disableAntiAliasing();
			to.disableFractionalMetrics();
		    	
		    // svgDevice is still null if the failure happened before the device was created. The
		    // device is disposed before the stream is optionally closed.
		    if (svgDevice != null) {		    	
		    	svgDevice.dispose();		    	
		    	if (closeStream)
		    		svgDevice.closeStream();
		    }
		}		
	}
	
	public static Collection findElementsWithAttributeValue( VisualGraphObjectContainer graphObjectContainer, String value) {
		// The value is lowercased once here, and containsAttributeValue lowercases it again for
		// each attribute.
		value = value.toLowerCase();
		Collection result = new ArrayList();

		Iterator i = graphObjectContainer.getVisualGraphObjects();
		while (i.hasNext()) {			
			VisualGraphObject vgo = (VisualGraphObject)i.next();

			// A nested container is searched before it is tested itself, so its matching
			// descendants come before it in the result.
			if (vgo instanceof VisualGraphObjectContainer)
				result.addAll(findElementsWithAttributeValue( (VisualGraphObjectContainer)vgo, value));

			GraphObject go = vgo.getGraphObject();

			// An object matches if its own attributes match, or the attributes of its model object
			// match.
			if (containsAttributeValue(vgo, value)
					|| go != null && containsAttributeValue(go, value))
				result.add(vgo);
		}
		
		return result;
	}
	
	
	public static boolean containsAttributeValue(AttributableOnSet aos, String value) {
		return containsAttributeValue(aos.getAttributes(), value);
	}
	
	
	public static boolean containsAttributeValue(AttributeSet attrs, String value) {
	    Iterator it = attrs.iterator();
	    
	    while (it.hasNext()) {
	    	Attribute attr = (Attribute)it.next();
	    	
	        // Values that are neither String nor AttributeSet are skipped, and nested sets are
	        // searched recursively.
	        if (attr.getValue() instanceof String) {
			    if (attr.getValue().toString().toLowerCase().indexOf(value.toLowerCase()) != -1) {
			        return true;
			    }
	        } else if (attr.getValue() instanceof AttributeSet) {
	        	if (containsAttributeValue((AttributeSet)attr.getValue(), value))
	        		return true;
	        }
	    }
	    
	    return false;
	}

	
	public static final void setDefaultEdgeType(VisualGraphView vgv, String edgeID) {
		// The edge comes from the global ElementPool by ID, and nothing changes if the result is
		// not a VisualEdge.
		VisualGraphObject vgo = ElementPool.get(edgeID);
		
		if (vgo instanceof VisualEdge) {
			VisualEdge ve = (VisualEdge)vgo;
			CompositeLine clp = ve.getComposite();
			String geom = clp.getGeometryName();
			String style = clp.getStyleName();
			String rule = ve.getRule();
			
			vgv.setDefaultEdgeGeometry(geom);
			vgv.setDefaultEdgeStyle(style);
			
			// A null rule leaves the registry's current default edge rule untouched.
			if (rule != null)
				vgv.getRuleRegistry().setDefaultEdgeRule(rule);
		}		
	}	
}
