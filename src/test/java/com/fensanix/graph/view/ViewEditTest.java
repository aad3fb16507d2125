/*
 * Tests editing a visual graph view under a client-server controller. It covers adding and
 * removing nodes, edges and subgraphs in view and model together, adjacency, edges across
 * subgraphs, selection and deletion, deep copies, attribute search, an interactive add and a label
 * move. The builders view, node, subgraph and edge add each model object to its graph before the
 * visual object goes into the view. The view requires that order: a visual node whose model node
 * is not in the graph is refused. ViewControllerTest reuses these builders.
 */
package com.fensanix.graph.view;

import static org.junit.Assert.*;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.InteractionInfo;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import org.junit.Test;

public class ViewEditTest {

	static final GraphModelFactory F = GraphModelFactory.newInstance();
	static final GraphViewFactory VF = GraphViewFactory.newInstance();

	/** An empty view over a new graph with a client-server controller. */
	static VisualGraphView view(Graph g) {
		// Resources must be loaded before views and default visual nodes are made; the test stops
		// here if loading fails.
		assertTrue(VF.loadResources());
		return VF.newVisualGraphView(GraphControllerFactory.newInstance().newClientServerGraphController(g));
	}

	/** A model node added to g and its default visual node (box x..x+100, y..y+100) added to v. */
	static VisualNode node(GraphObjectContainer g, VisualGraphObjectContainer v, String name, int x, int y) throws Exception {
		Node n = GraphModelFactory.makeDefaultNode(F, name);
		// The model node is added first; adding the visual node checks that its node is already in
		// the graph.
		g.addNode(n);
		Composite c = CompositeFactory.newInstance().newComposite(
				CoordinateSystemPool.parse("x=Lin[min=0.0;max=200.0],y=Lin[min=0.0;max=200.0]"));
		// Places a 100 by 100 box in a system running 0..200 on both axes: x=300, y=0 gives
		// 300..400 x 0..100.
		c.setBoundingBox(x, x + 100, y, y + 100);
		VisualNode vn = GraphViewFactory.makeDefaultVisualNode(VF, n, c);
		v.addVisualNode(vn);
		return vn;
	}

	/** A model subgraph added to g and its visual subgraph added to v. */
	static VisualSubgraph subgraph(GraphObjectContainer g, VisualGraphObjectContainer v, String name) throws Exception {
		Graph inner = F.newGraph();
		Subgraph s = F.newSubgraph(name, inner);
		g.addNode(s);
		// The visual subgraph gets its own visual graph over the inner graph and a composite group
		// as its shape.
		VisualSubgraph vs = VF.newVisualSubgraph(s, VF.newVisualGraph(inner),
				CompositeFactory.newInstance().newCompositeGroup(CoordinateSystem.DEFAULT_SYSTEM));
		v.addVisualNode(vs);
		return vs;
	}

	/**
	 * As with the other builders, the model edge is added to g before the visual edge joins a and
	 * b in v.
	 */
	static VisualEdge edge(Graph g, VisualGraphObjectContainer v, VisualNode a, VisualNode b) throws Exception {
		Edge e = F.newEdge(a.getNode(), b.getNode());
		g.addEdge(e);
		VisualEdge ve = VF.newVisualEdge(e, a, b);
		v.addVisualEdge(ve);
		return ve;
	}

	static String xy(Coordinate c) {
		// Formats the first two components as "x,y".
		return c.components[0] + "," + c.components[1];
	}

	@Test
	public void addAndRemoveNodesEdgesAndSubgraphs() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 0);
		// five ports: centre, then the middle of the top, bottom, left and right side
		StringBuilder ports = new StringBuilder();
		for (Iterator it = a.getVisualPorts().iterator(); it.hasNext();) {
			ports.append(xy(((VisualPort) it.next()).getBoundingBoxCoordinate())).append(' ');
		}
		assertEquals("50,50 50,0 50,100 0,50 100,50 ", ports.toString());
		VisualEdge ab = edge(g, view, a, b);
		Coordinate[] line = ab.getComposite().getCoordinates();
		// The edge runs from a's centre port (50,50) to b's centre port; b's box 300..400 x 0..100
		// puts that at 350,50.
		assertEquals("50,50", xy(line[0]));
		assertEquals("350,50", xy(line[line.length - 1]));
		VisualSubgraph s = subgraph(g, view, "s");
		VisualNode c = node(s.getSubgraph(), s, "c", 0, 0);
		assertSame(s, c.getParentContainer());
		// Nodes d and e are added between startBulkModify and stopBulkModify; the counts show both
		// present afterwards.
		view.startBulkModify();
		node(g, view, "d", 600, 0);
		node(g, view, "e", 900, 0);
		view.stopBulkModify();
		// Five visual nodes (a, b, s, d, e; c lives in s) and six composites, the five nodes plus
		// edge ab.
		assertEquals(5, view.getVisualNodeCount());
		assertEquals(6, view.getCompositeCount());
		assertEquals(5, g.getNodeCount());

		// Each removal is made in the view and then in the model, with the edge removed before its
		// node.
		view.removeVisualEdge(ab);
		g.removeEdge(ab.getEdge());
		view.removeVisualNode(a);
		g.removeNode(a.getNode());
		s.removeVisualNode(c);
		s.getSubgraph().removeNode(c.getNode());
		assertEquals(0, s.getVisualNodeCount());
		view.removeVisualNode(s);
		g.removeNode(s.getSubgraph());
		// b, d and e remain, each with one composite.
		assertEquals(3, view.getVisualNodeCount());
		assertEquals(0, view.getVisualEdgeCount());
		assertEquals(3, view.getCompositeCount());
		assertEquals(3, g.getNodeCount());
		assertNull(view.getVisualNodeByName("a"));
	}

	@Test
	public void adjacentNodesInADirectedView() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 0), c = node(g, view, "c", 600, 0);
		edge(g, view, a, b);
		edge(g, view, a, c);
		// like the adjacent edges, the nodes at the far end of the outbound edges
		assertEquals(2, a.getAdjacentVisualEdges().size());
		// The list follows edge creation order, b then c.
		assertEquals(Arrays.asList(new Object[] {b, c}), a.getAdjacentVisualNodes());
		// c has only an inbound edge, so it lists no adjacent nodes; adjacency follows edge
		// direction.
		assertTrue(c.getAdjacentVisualNodes().isEmpty());
	}

	@Test
	public void edgesAcrossSubgraphsGoToTheDeepestCommonContainer() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualSubgraph s = subgraph(g, view, "s");
		VisualSubgraph b = subgraph(s.getSubgraph(), s, "b"), d = subgraph(s.getSubgraph(), s, "d");
		VisualNode x = node(b.getSubgraph(), b, "x", 0, 0), y = node(d.getSubgraph(), d, "y", 0, 0);
		VisualNode t = node(g, view, "t", 0, 0);
		// x is in b and y in d, both inside s, so the edge goes into s. Its ends are lifted to s's
		// children b and d, and the model edge goes into s's subgraph.
		VisualEdge xy = VisualGraphOperations.createVisualEdge(view,
				x, (VisualPort) x.getVisualPorts().get(0), y, (VisualPort) y.getVisualPorts().get(0));
		assertSame(s, xy.getParentContainer());
		assertSame(b, xy.getVisualSource());
		assertSame(d, xy.getVisualTarget());
		assertNotNull(s.getSubgraph().getEdgeByID(xy.getID()));
		// nodes whose deepest common container is the view
		VisualSubgraph u = subgraph(g, view, "u");
		VisualNode z = node(u.getSubgraph(), u, "z", 0, 0);
		// z is in u and x is in b inside s; the only common container is the view, so the ends
		// become u and s.
		VisualEdge zx = VisualGraphOperations.createVisualEdge(view,
				z, (VisualPort) z.getVisualPorts().get(0), x, (VisualPort) x.getVisualPorts().get(0));
		assertSame(view, zx.getParentContainer());
		assertSame(u, zx.getVisualSource());
		assertSame(s, zx.getVisualTarget());
		assertNotNull(g.getEdgeByID(zx.getID()));

		// without a default edge geometry and style no cross edge is made
		assertNull(view.createCrossVisualEdge(t, y));
		view.setDefaultEdgeGeometry("DefaultVisualedgeGeometry");
		view.setDefaultEdgeStyle("DefaultVisualedgeStyle");
		// t is in the view and y in d inside s, so the cross edge joins t to s in the view.
		VisualEdge ty = view.createCrossVisualEdge(t, y);
		assertSame(view, ty.getParentContainer());
		assertSame(t, ty.getVisualSource());
		assertSame(s, ty.getVisualTarget());
		assertNotNull(g.getEdgeByID(ty.getID()));
		// y and x both lie inside s, so this edge also goes into s, giving it two edges.
		VisualEdge yx = view.createCrossVisualEdge(y, x);
		assertSame(s, yx.getParentContainer());
		assertEquals(2, s.getVisualEdgeCount());
	}

	@Test
	public void selectAndDeleteTheSelection() throws Exception {
		Graph g = GraphGeneration.treeGraph(2, 3);
		VisualGraphView view = view(g);
		VisualSubgraph s = subgraph(g, view, "s");
		VisualNode c = node(s.getSubgraph(), s, "c", 0, 0);
		view.selectAll();
		// Eight: the five top-level nodes (root, its three children, s) and root's three edges. c
		// inside s is not selected.
		assertEquals(8, view.getSelection().size());
		assertFalse(VisualOperations.getDeepSelection(view).contains(c));
		// Recursive selection adds c, making nine, and maps c to s as its deepest container.
		VisualOperations.recursiveSelection(view, true);
		assertEquals(9, VisualOperations.getDeepSelection(view).size());
		assertSame(s, VisualOperations.computeDeepestSelection(view).get(c));
		VisualOperations.recursiveSelection(view, false);
		assertTrue(view.getSelection().isEmpty());
		assertTrue(VisualOperations.getDeepSelection(view).isEmpty());
		// deleting with nothing selected changes nothing
		view.deleteSelection();
		// Nothing is selected here, so all five nodes remain.
		assertEquals(5, view.getVisualNodeCount());

		view.setSelection(Collections.singletonList(view.getVisualNodeByName("root").getComposite()));
		assertEquals(1, view.getSelection().size());
		view.deleteSelection();
		// the root goes with its three edges, in the view and in the model
		assertNull(view.getVisualNodeByName("root"));
		// The three children and s remain.
		assertEquals(4, view.getVisualNodeCount());
		assertEquals(0, view.getVisualEdgeCount());
		assertEquals(4, g.getNodeCount());
		assertEquals(0, g.getEdgeCount());
		// a node selected inside a subgraph
		c.getComposite().setSelected(true);
		// Setting selected on c's composite directly is enough for deleteSelection to remove c
		// from the subgraph and its model.
		view.deleteSelection();
		assertEquals(0, s.getVisualNodeCount());
		assertEquals(0, s.getSubgraph().getNodeCount());
	}

	@Test
	public void aVisualNodeNeedsItsModelNodeInTheGraph() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		Node n = GraphModelFactory.makeDefaultNode(F, "n");
		// n was never added to g, so adding its visual node is refused and the view stays empty.
		Composite c = CompositeFactory.newInstance().newComposite(CoordinateSystem.DEFAULT_SYSTEM);
		try {
			view.addVisualNode(GraphViewFactory.makeDefaultVisualNode(VF, n, c));
			fail();
		} catch (InvalidArgumentException expected) {
		}
		assertEquals(0, view.getVisualNodeCount());
	}

	@Test
	public void deepCopiesOfAView() throws Exception {
		Graph g = GraphGeneration.treeGraph(2, 3);
		VisualGraphView view = view(g);
		VisualSubgraph s = subgraph(g, view, "s");
		node(s.getSubgraph(), s, "c", 0, 0);
		VisualNode root = view.getVisualNodeByName("root");
		root.getComposite().setBoundingBox(10, 110, 20, 120);
		view.setDefaultEdgeStyle("DefaultVisualedgeStyle");
		// The model is copied first; the view copy is then attached to a controller over that
		// copy.
		Graph g2 = g.deepCopy();
		VisualGraphView copy = view.deepCopy(GraphControllerFactory.newInstance().newClientServerGraphController(g2));
		assertSame(g2, copy.getGraph());
		// Five nodes (root, three children, s), three edges and eight composites; s keeps its
		// inner node c.
		assertEquals(5, copy.getVisualNodeCount());
		assertEquals(3, copy.getVisualEdgeCount());
		assertEquals(8, copy.getCompositeCount());
		VisualNode copiedRoot = copy.getVisualNodeByID(root.getID());
		assertNotSame(root, copiedRoot);
		// The box set as (10, 110, 20, 120) prints as xmin, ymin, xmax, ymax.
		assertEquals("[10,20,110,120]", copiedRoot.getComposite().getBoundingBox().toString());
		assertEquals(1, ((VisualSubgraph) copy.getVisualNodeByName("s")).getVisualNodeCount());
		assertEquals("DefaultVisualedgeStyle", copy.getDefaultEdgeStyle());

		// Copies the view's settings, such as the default edge style, but no nodes, edges or
		// composites.
		VisualGraphView empty = view.deepCopyWithoutNodesAndEdges(
				GraphControllerFactory.newInstance().newClientServerGraphController(F.newGraph()));
		assertEquals(0, empty.getVisualNodeCount());
		assertEquals(0, empty.getCompositeCount());
		assertEquals("DefaultVisualedgeStyle", empty.getDefaultEdgeStyle());
		// the source view is untouched
		assertEquals(5, view.getVisualNodeCount());

		// with verify on, the copy is made as well
		view.enableVerify();
		VisualGraphView verified = view.deepCopy(
				GraphControllerFactory.newInstance().newClientServerGraphController(g.deepCopy()));
		assertEquals(5, verified.getVisualNodeCount());
		assertEquals(3, verified.getVisualEdgeCount());
	}

	@Test
	public void findObjectsByAttributeValue() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode alpha = node(g, view, "Alpha", 0, 0);
		node(g, view, "beta", 300, 0);
		VisualSubgraph s = subgraph(g, view, "outer");
		VisualNode inner = node(s.getSubgraph(), s, "alphabet", 0, 0);
		// The search ignores case and matches substrings, and it looks inside subgraphs. "ALPHA"
		// finds "Alpha" and "alphabet" but not "beta".
		Collection found = VisualGraphViewUtil.findElementsWithAttributeValue(view, "ALPHA");
		assertEquals(2, found.size());
		assertTrue(found.containsAll(Arrays.asList(new Object[] {alpha, inner})));
		assertTrue(VisualGraphViewUtil.findElementsWithAttributeValue(view, "gamma").isEmpty());
		assertTrue(VisualGraphViewUtil.containsAttributeValue(alpha.getNode(), "lph"));
		assertFalse(VisualGraphViewUtil.containsAttributeValue(alpha.getNode(), "beta"));
	}

	@Test
	public void interactiveAddToTheGraphInsideASubgraph() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		Graph ig = F.newGraph();
		Subgraph sg = F.newSubgraph("s", ig);
		g.addNode(sg);
		// The inner visual graph is made on its own and handed to the visual subgraph.
		VisualGraph inner = VF.newVisualGraph(ig);
		VisualSubgraph s = VF.newVisualSubgraph(sg, inner,
				CompositeFactory.newInstance().newCompositeGroup(CoordinateSystem.DEFAULT_SYSTEM));
		view.addVisualNode(s);
		Node n = GraphModelFactory.makeDefaultNode(F, "n");
		sg.addNode(n);
		Composite c = CompositeFactory.newInstance().newComposite(CoordinateSystem.DEFAULT_SYSTEM);
		c.setBoundingBox(0, 100, 0, 100);
		VisualNode vn = GraphViewFactory.makeDefaultVisualNode(VF, n, c);
		// the nested graph is no view: the node is checked against the subgraph holding it
		InteractionInfo info = new InteractionInfo(null, new Coordinate(50, 50), new Coordinate(50, 50), 1, 0, 0);
		// Returns true, and the node is then found through s by name.
		assertTrue(inner.internalAddVisualNodeWithInteractionExecution(info, vn, true, true, false, 50, 50));
		assertSame(vn, s.getVisualNodeByName("n"));
	}

	@Test
	public void aLabelNodeMovedInASubgraphCarriesTheEdgeOutside() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualSubgraph s = subgraph(g, view, "s");
		Node m = GraphModelFactory.makeDefaultNode(F, "m");
		s.getSubgraph().addNode(m);
		// The node's shape is a label composite boxed 300..400 x 0..100 in a 0..200 system.
		Composite label = CompositeFactory.newInstance().newCompositeLabel(
				CoordinateSystemPool.parse("x=Lin[min=0.0;max=200.0],y=Lin[min=0.0;max=200.0]"));
		label.setBoundingBox(300, 400, 0, 100);
		VisualNode l = GraphViewFactory.makeDefaultVisualNode(VF, m, label);
		s.addVisualNode(l);
		s.getComposite().setBoundingBox(1000, 2000, 0, 1000);
		VisualNode t = node(g, view, "t", 0, 500);
		VisualEdge tl = VisualGraphOperations.createVisualEdge(view,
				t, (VisualPort) t.getVisualPorts().get(0), l, (VisualPort) l.getVisualPorts().get(0));
		// t's centre is 50,550. The label end 1350,50 matches the label centre (350,50) shifted by
		// s's box origin (1000,0).
		assertEquals("50,550 1350,50", VisualOperationsTest.line(tl));
		// a move action (mode 1) with no detach-on-move rule: the end follows the label's centre
		InteractionInfo info = new InteractionInfo(null, new Coordinate(350, 50), new Coordinate(350, 50), 1, 0, 0);
		// The label's box moves from y 0..100 to 200..300 between preActing and postActing. Its
		// centre goes from (350,50) to (350,250), and the edge end from 1350,50 to 1350,250.
		l.getComposite().preActing(info, 1);
		l.getComposite().setBoundingBox(300, 400, 200, 300);
		l.getComposite().postActing(info, 1);
		assertEquals("50,550 1350,250", VisualOperationsTest.line(tl));
	}
}
