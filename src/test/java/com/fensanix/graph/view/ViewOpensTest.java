package com.fensanix.graph.view;

import static org.junit.Assert.*;

import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.model.GraphModelFactory;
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

	@Test
	public void theModelBasedControllerMirrorsTheModel() throws Exception {
		Graph graph = GraphGeneration.treeGraph(2, 2);
		GraphController controller = GraphControllerFactory.newInstance().newModelBasedGraphController(graph);
		VisualGraphView view = GraphViewFactory.newInstance().newVisualGraphView(controller);
		GraphModelFactory f = GraphModelFactory.newInstance();
		graph.addNode(GraphModelFactory.makeDefaultNode(f, "new"));
		assertEquals(4, view.getVisualNodeCount());
		assertNotNull(view.getVisualNodeByName("new"));
	}
}
