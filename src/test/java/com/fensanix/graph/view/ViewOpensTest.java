/*
 * Builds a view through the view and controller factories over a generated tree model and checks
 * that it mirrors the model: resources load, the tree's four nodes and three edges each get a
 * visual counterpart, and every visual node and edge has a composite, the nodes' composites having
 * positive width.
 */
package com.fensanix.graph.view;

import static org.junit.Assert.*;

import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphGeneration;
import java.util.Iterator;
import org.junit.Test;

public class ViewOpensTest {

	@Test
	public void aViewOpensOverAModel() throws Exception {
		assertTrue(GraphViewFactory.newInstance().loadResources());
		Graph graph = GraphGeneration.treeGraph(2, 3);
		VisualGraphView view = GraphViewFactory.newInstance().newVisualGraphView(
				GraphControllerFactory.newInstance().newClientServerGraphController(graph));
		assertEquals(4, view.getVisualNodeCount());
		assertEquals(3, view.getVisualEdgeCount());
		for (Iterator it = view.getVisualNodes(); it.hasNext();) {
			VisualNode vn = (VisualNode) it.next();
			assertNotNull(vn.getComposite());
			assertTrue(vn.getComposite().getBoundingBox().getWidth() > 0);
		}
		for (Iterator it = view.getVisualEdges(); it.hasNext();) {
			assertNotNull(((VisualEdge) it.next()).getComposite());
		}
	}
}
