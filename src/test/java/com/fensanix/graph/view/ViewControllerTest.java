/*
 * Tests the graph controllers that tie a model graph to its visual views, using the builders from
 * ViewEditTest. Under the model-based controller, changes to the model appear in every view, and
 * folding and unfolding the selection change view and model alike. Under the client-server
 * controller, the first view is privileged and synchronize copies it to the other views.
 * DefaultControllerVerifier compares two views and throws AssertException on a difference.
 */
package com.fensanix.graph.view;

import static com.fensanix.graph.view.ViewEditTest.*;
import static org.junit.Assert.*;

import com.fensanix.generic.util.AssertException;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.defaultcontroller.DefaultControllerVerifier;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graphics.Boundary;
import java.lang.reflect.Method;
import java.util.Collections;
import org.junit.Test;

public class ViewControllerTest {

	@Test
	public void theModelBasedControllerMirrorsAddsAndRemoves() throws Exception {
		assertTrue(VF.loadResources());
		Graph g = GraphGeneration.treeGraph(2, 2);
		GraphController gc = GraphControllerFactory.newInstance().newModelBasedGraphController(g);
		// Two views over one controller; both must mirror the model changes below.
		VisualGraphView view = VF.newVisualGraphView(gc), other = VF.newVisualGraphView(gc);
		Node root = view.getVisualNodeByName("root").getNode();
		Node n = GraphModelFactory.makeDefaultNode(F, "n");
		g.addNode(n);
		Edge e = F.newEdge(root, n);
		g.addEdge(e);
		// The tree has three nodes, so adding n gives four visual nodes.
		assertEquals(4, view.getVisualNodeCount());
		assertSame(view.getVisualNodeByID(n.getID()), view.getVisualEdgeByID(e.getID()).getVisualTarget());
		assertSame(other.getVisualNodeByID(n.getID()), other.getVisualEdgeByID(e.getID()).getVisualTarget());
		// Each view holds its own visual node for n.
		assertNotSame(view.getVisualNodeByID(n.getID()), other.getVisualNodeByID(n.getID()));
		g.removeEdge(e);
		assertEquals(2, view.getVisualEdgeCount());
		assertEquals(2, other.getVisualEdgeCount());
		// removing a node takes its visual edges with it
		g.removeNode(root);
		// Removing root leaves three nodes; root held both tree edges, so no visual edge remains
		// in either view.
		assertEquals(3, view.getVisualNodeCount());
		assertEquals(0, view.getVisualEdgeCount());
		assertNull(view.getVisualNodeByName("root"));
		assertEquals(3, other.getVisualNodeCount());
		assertEquals(0, other.getVisualEdgeCount());
	}

	@Test
	public void foldAndUnfoldUnderTheModelBasedController() throws Exception {
		assertTrue(VF.loadResources());
		Graph g = GraphGeneration.treeGraph(2, 2);
		VisualGraphView view = VF.newVisualGraphView(GraphControllerFactory.newInstance().newModelBasedGraphController(g));
		view.selectAll();
		// Folding everything leaves one visual subgraph in the view and one node in the model.
		view.foldSelection();
		assertEquals(1, view.getVisualNodeCount());
		assertEquals(1, g.getNodeCount());
		assertTrue(view.getVisualNodes().next() instanceof VisualSubgraph);
		view.selectAll();
		// Unfolding brings back the three nodes and two edges.
		view.unfoldSelection();
		assertEquals(3, view.getVisualNodeCount());
		assertEquals(3, g.getNodeCount());
		assertEquals(2, view.getVisualEdgeCount());
	}

	@Test
	public void theClientServerControllerPrivilegesItsFirstView() throws Exception {
		assertTrue(VF.loadResources());
		Graph g = GraphGeneration.treeGraph(2, 2);
		GraphController gc = GraphControllerFactory.newInstance().newClientServerGraphController(g);
		VisualGraphView first = VF.newVisualGraphView(gc), second = VF.newVisualGraphView(gc);
		assertEquals(2, gc.getVisualGraphs().size());
		// the getter is only on the (package private) implementation
		Method privileged = gc.getClass().getMethod("getPriviledgedVisualGraph");
		// setAccessible lets invoke call the method even though its declaring class is not public.
		privileged.setAccessible(true);
		// The first view made on the controller is the privileged one.
		assertSame(first, privileged.invoke(gc));
		gc.setPriviledgedVisualGraph(second);
		assertSame(second, privileged.invoke(gc));
		try {
			// A view belonging to another controller is refused.
			gc.setPriviledgedVisualGraph(VF.newVisualGraphView(
					GraphControllerFactory.newInstance().newClientServerGraphController(g)));
			fail();
		} catch (InvalidArgumentException expected) {
		}
	}

	@Test
	public void synchronizeCopiesThePrivilegedViewToTheOthers() throws Exception {
		Graph g = F.newGraph();
		// view(g) makes the server view first, so it is privileged; the client is made after it.
		VisualGraphView server = view(g);
		GraphController gc = server.getGraphController();
		VisualGraphView client = VF.newVisualGraphView(gc);
		VisualNode p = node(g, server, "p", 0, 0), q = node(g, server, "q", 300, 0);
		VisualEdge pq = edge(g, server, p, q);
		p.getComposite().setBoundingBox(500, 600, 400, 500);
		gc.synchronize();
		// The box 500..600 x 400..500 set as (xmin, xmax, ymin, ymax) equals Boundary(500, 400,
		// 600, 500), so Boundary takes xmin, ymin, xmax, ymax.
		assertEquals(new Boundary(500, 400, 600, 500), client.getVisualNodeByID(p.getID()).getComposite().getBoundingBox());
		assertSame(client.getVisualNodeByID(q.getID()), client.getVisualEdgeByID(pq.getID()).getVisualTarget());
		DefaultControllerVerifier.verifyClientServer(server, client);
		server.setSelection(Collections.singletonList(q.getComposite()));
		// Deleting q also removes edge pq, so after synchronize the client has one node and no
		// edge.
		server.deleteSelection();
		p.getComposite().setBoundingBox(700, 800, 400, 500);
		gc.synchronize();
		assertNull(client.getVisualNodeByName("q"));
		assertEquals(new Boundary(700, 400, 800, 500), client.getVisualNodeByID(p.getID()).getComposite().getBoundingBox());
		assertEquals(1, client.getVisualNodeCount());
		assertEquals(0, client.getVisualEdgeCount());
		DefaultControllerVerifier.verifyClientServer(server, client);
	}

	@Test
	public void verifyClientServerComparesTwoViewsOfOneController() throws Exception {
		Graph g = GraphGeneration.treeGraph(2, 3);
		VisualGraphView server = view(g);
		GraphController gc = server.getGraphController();
		VisualSubgraph s = subgraph(g, server, "s");
		node(s.getSubgraph(), s, "c", 0, 0);
		server.setSelection(Collections.singletonList(server.getVisualNodeByName("root").getComposite()));
		server.deleteSelection();
		// deepCopy with the same controller registers the copy as a second view of it.
		VisualGraphView client = server.deepCopy(gc);
		assertEquals(2, gc.getVisualGraphs().size());
		DefaultControllerVerifier.verifyClientServer(server, client);
		// a node missing on the client is found
		client.removeVisualNode(client.getVisualNodeByName("c0"));
		// c0 is now missing only on the client, so the verifier must throw AssertException.
		try {
			DefaultControllerVerifier.verifyClientServer(server, client);
			fail();
		} catch (AssertException expected) {
		}
	}
}
