/*
 * Builds the short-lived composites drawn during interaction: edge-split and group-drop highlights
 * configured by the view's InteractionHighlightConfiguration, three port markers (free, forbidden,
 * hit) that differ only in style, generic indicators, and applies a view's default edge geometry
 * and style to an edge's line. Each builder gets a fresh factory from CompositeFactory.newInstance
 * and a new composite. Most builders return null when a geometry, style or coordinate system
 * cannot be used.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemMetric;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.graph.view.InteractionHighlightConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.primitive2D.Rect2D;

final class InteractionComposites {

	/**
	 * Size of the port markers in bounding-box units, computed once when the class initializes and
	 * shared by all three port builders.
	 */
	public static final int portWidth;
    
	public static final int portHeight;
	
    
	static {
		// Both values come from identical arguments, so portWidth equals portHeight; each is
		// rounded to the nearest int.
		double pw = CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpressionValue(2d, 1, 65536);
		double ph = CoordinateSystemMetric.SOLE_CSMETRIC.convertMetricExpressionValue(2d, 1, 65536);
		portWidth = (int) Math.round(pw);
		portHeight = (int) Math.round(ph);
	}

	private InteractionComposites() {
	}
	
	
	/**
	 * The highlight's bounding box runs from 0 to extensions[0] horizontally and 0 to
	 * extensions[1] vertically of the configured size; a geometry or style failure yields null.
	 */
	static final Composite createEdgeSplitHighlight(VisualGraphView forView) {
		try {
			InteractionHighlightConfiguration ihc = forView.getInteractionHighlightConfiguration();
			CompositeFactory factory = CompositeFactory.newInstance();
			Composite edgeSplitHighlight = factory.newComposite((CoordinateSystem) null);
			edgeSplitHighlight.applyGeometry(GeometryPool.get(ihc.getEdgeSplitGeometry()));
			edgeSplitHighlight.applyStyle(StylePool.get(ihc.getEdgeSplitStyle()));
			Size size = ihc.getEdgeSplitSize();
			edgeSplitHighlight.setBoundingBox(0, size.extensions[0], 0, size.extensions[1]);

			return edgeSplitHighlight;
		} catch (GeometryNotSupportedException gnse) {
		} catch (StyleNotApplicableException snae) {
		}
		return null;
	}
	
	/**
	 * Same construction as the edge-split highlight, using the group-drop geometry, style and
	 * size.
	 */
	static final Composite createGroupDropHighlightComposite(VisualGraphView forView) {
		try {
			InteractionHighlightConfiguration ihc = forView.getInteractionHighlightConfiguration();
			CompositeFactory factory = CompositeFactory.newInstance();
			Composite nodeDropHighlight = factory.newComposite((CoordinateSystem) null);
			nodeDropHighlight.applyGeometry(GeometryPool.get(ihc.getGroupDropGeometry()));
			nodeDropHighlight.applyStyle(StylePool.get(ihc.getGroupDropStyle()));
			Size size = ihc.getGroupDropSize();
			nodeDropHighlight.setBoundingBox(0, size.extensions[0], 0, size.extensions[1]);
			return nodeDropHighlight;
		} catch (GeometryNotSupportedException gnse) {
		} catch (StyleNotApplicableException snae) {
		}
		return null;
	}
	
	/**
	 * The 200 by 200 rectangle matches the coordinate system parsed below, linear from 0 to 200 on
	 * both axes, so it fills the composite; setBoundingBox then sizes it to portWidth by
	 * portHeight. A parse or style failure yields null.
	 */
	static final Composite createFreePortComposite() {
		CoordinateSystem tlcs = null;
		try {
			Rect2D free_boundary = new Rect2D(0, 0, 200, 200);
			free_boundary.disableAttributableEvents();
			tlcs = CoordinateSystemPool.parse(CoordinateSystemUtilities.getCanonicalDescription(ScaleUtilities.getCanonicalDescription("Lin", 0.0, 200.0), 
																								ScaleUtilities.getCanonicalDescription("Lin", 0.0, 200.0)));
			CompositeFactory factory = CompositeFactory.newInstance();
			Composite portPC = factory.newComposite(tlcs);
			portPC.disableAttributableEvents();
			portPC.addPrimitive(free_boundary);
			portPC.applyStyle(StylePool.get("TenseFreePort"));
			portPC.setBoundingBox(0, portWidth, 0, portHeight);
			portPC.disableEvents(-1);
			return portPC;
		} catch (CoordinateSystemParseException csre) {
		} catch (StyleNotApplicableException snae) {
		}
		return null;
	}

	/**
	 * Same construction as the free-port marker, but styled with TenseForbiddenPort.
	 */
	static final Composite createForbiddenPortComposite() {
		CoordinateSystem tlcs = null;
		try {
			Rect2D forbidden_boundary = new Rect2D(0, 0, 200, 200);
			forbidden_boundary.disableAttributableEvents();
			tlcs = CoordinateSystemPool.parse(CoordinateSystemUtilities.getCanonicalDescription(ScaleUtilities.getCanonicalDescription("Lin", 0.0, 200.0), 
																								ScaleUtilities.getCanonicalDescription("Lin", 0.0, 200.0)));
			CompositeFactory factory = CompositeFactory.newInstance();
			Composite portPC = factory.newComposite(tlcs);
			portPC.addPrimitive(forbidden_boundary);
			portPC.disableAttributableEvents();
			portPC.applyStyle(StylePool.get("TenseForbiddenPort"));
			portPC.setBoundingBox(0, portWidth, 0, portHeight);
			portPC.disableEvents(-1);
			return portPC;
		} catch (CoordinateSystemParseException csre) {
		} catch (StyleNotApplicableException snae) {
		}
		return null;
	}
	
	/**
	 * Same construction as the free-port marker, but styled with TenseHitPort.
	 */
	static final Composite createHitPortComposite() {
		CoordinateSystem tlcs = null;
		try {
			Rect2D hit_boundary = new Rect2D(0, 0, 200, 200);
			hit_boundary.disableAttributableEvents();
			tlcs = CoordinateSystemPool.parse(CoordinateSystemUtilities.getCanonicalDescription(ScaleUtilities.getCanonicalDescription("Lin", 0.0, 200.0), 
																								ScaleUtilities.getCanonicalDescription("Lin", 0.0, 200.0)));
			CompositeFactory factory = CompositeFactory.newInstance();
			Composite portPC = factory.newComposite(tlcs);
			portPC.addPrimitive(hit_boundary);
			portPC.disableAttributableEvents();
			portPC.applyStyle(StylePool.get("TenseHitPort"));
			portPC.setBoundingBox(0, portWidth, 0, portHeight);
			portPC.disableEvents(-1);
			return portPC;
		} catch (CoordinateSystemParseException csre) {
		} catch (StyleNotApplicableException snae) {
		}
		return null;
	}	
	
	/**
	 * Attributable events are off while the style and bounding box are set and are turned back on
	 * afterwards. Unlike the builders above, a geometry or style failure still returns the
	 * composite created up to that point, not null.
	 */
	static final Composite getIndicator(String geometryDescriptor, String styleDescriptor, int width, int height) {
		Composite drawer = null;
		try {
			CompositeFactory factory = CompositeFactory.newInstance();
			drawer = factory.newComposite((CoordinateSystem) null);
			drawer.applyGeometry(GeometryPool.get(geometryDescriptor));
			drawer.disableAttributableEvents();
			drawer.applyStyle(StylePool.get(styleDescriptor));
			drawer.setBoundingBox(0, width, 0, height);
			drawer.enableAttributableEvents();
		} catch (GeometryNotSupportedException gnse) {
		} catch (StyleNotApplicableException snse) {
		}
		return drawer;
	}

	
	/**
	 * Returns true when the view names no default edge geometry or when the geometry is applied;
	 * returns false when GeometryPool gives null for the name or the line rejects the geometry.
	 */
	static final boolean applyDefaultEdgeGeometry(VisualGraphView forView, VisualEdge edge) {
		CompositeLine line = null;
		GeometryDescriptor edgeDefaultGeometry = null;
		if(forView.getDefaultEdgeGeometry() == null)
			return true;
		line = edge.getComposite();
		edgeDefaultGeometry = GeometryPool.get(forView.getDefaultEdgeGeometry());
		if(edgeDefaultGeometry != null)
			try {
				line.applyGeometry(edgeDefaultGeometry);
				return true;
			}
			catch (GeometryNotSupportedException gnse){
				return false;
			}
		return false;
	}
	
	/**
	 * Does nothing when the view names no default edge style or StylePool gives null for it; a
	 * style the line cannot take is ignored without any signal.
	 */
	static final void applyDefaultEdgeStyle(VisualGraphView forView, VisualEdge edge) {
		CompositeLine line = null;
		StyleDescriptor edgeDefaultStyle = null;
		if(forView.getDefaultEdgeStyle() == null)
			return;
		line = edge.getComposite();
		edgeDefaultStyle = StylePool.get(forView.getDefaultEdgeStyle());
		if(edgeDefaultStyle != null)
			try {
				line.applyStyle(edgeDefaultStyle);
			}
			catch (StyleNotApplicableException snae){
			}
	}
}
