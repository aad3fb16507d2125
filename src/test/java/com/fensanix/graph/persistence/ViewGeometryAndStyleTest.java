/*
 * Checks that geometries and styles loaded from XML resources into the shared pools are applied by
 * name when a view is made, and that a node built from a geometry gets ports from the geometry's
 * port items. GeometryPool and StylePool are static: loadResources fills them first, then the two
 * resources add the names used here, which later lookups and the view constructor resolve. Missing
 * or malformed resources must raise ReadException from both the geometry loader and the style
 * loader.
 */
package com.fensanix.graph.persistence;

import static org.junit.Assert.*;

import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graph.view.style.GraphStyleService;
import java.util.ArrayList;
import java.util.Iterator;
import org.junit.Test;

public class ViewGeometryAndStyleTest {

	@Test
	public void geometriesAndStylesLoadedFromXMLAreUsedByName() throws Exception {
		assertTrue(GraphViewFactory.newInstance().loadResources());
		GraphGeometryService.loadGeometriesFromResource("shapes-geometry.xml", getClass());
		GraphStyleService.loadStylesFromResource("shapes-styles.xml", getClass());
		assertEquals(0, GeometryPool.get("Wide").getType());
		assertNotNull(StylePool.get("DashedEdge"));
		Graph g = GraphGeneration.treeGraph(2, 2);
		// The view is made with a node geometry name, a node style name and an edge style name,
		// each of which every visual object should report.
		VisualGraphView view = GraphViewFactory.newInstance().newVisualGraphView(
				GraphControllerFactory.newInstance().newClientServerGraphController(g), "Wide", "WideStyle", "DashedEdge");
		for (Iterator it = view.getVisualNodes(); it.hasNext();) {
			VisualNode vn = (VisualNode) it.next();
			assertEquals("Wide", vn.getComposite().getGeometryName());
			assertEquals("WideStyle", vn.getComposite().getStyleName());
		}
		// Only the first visual edge is checked for the edge style.
		assertEquals("DashedEdge", ((VisualEdge) view.getVisualEdges().next()).getComposite().getStyleName());
		// a node made from the geometry gets the ports its port items describe
		Node w = GraphModelFactory.newInstance().newNode("w", new ArrayList());
		g.addNode(w);
		VisualNode vw = GraphViewFactory.newInstance().newVisualNode(w, GeometryPool.get("Wide"));
		view.addVisualNode(vw);
		StringBuilder ports = new StringBuilder();
		for (Object o : vw.getVisualPorts()) {
			VisualPort p = (VisualPort) o;
			ports.append(p.getPort().getDenotation().getName()).append(p.getPort().getDenotation().isInputPort() ? " in " : " out ")
					.append(p.getCoordinate().components[0]).append(',').append(p.getCoordinate().components[1]).append(';');
		}
		// Expected result: a port named in, as input, at 0,50, and a port named out, as output, at
		// 400,50, as placed by the Wide geometry's port items.
		assertEquals("in in 0,50;out out 400,50;", ports.toString());
	}

	@Test
	public void missingAndMalformedFilesAreRefused() throws Exception {
		// The first name has no resource at all and the second is malformed XML; each is tried
		// against both loaders.
		String[] bad = {"no-such-geometry.xml", "malformed.xml"};
		for (String name : bad) {
			try {
				GraphGeometryService.loadGeometriesFromResource(name, getClass());
				fail(name + " read as geometries");
			} catch (ReadException expected) {
			}
			try {
				GraphStyleService.loadStylesFromResource(name, getClass());
				fail(name + " read as styles");
			} catch (ReadException expected) {
			}
		}
	}
}
