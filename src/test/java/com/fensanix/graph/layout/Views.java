/*
 * Helpers shared by the layout tests through a static import. They build a visual view over a
 * client-server controller, make small graphs from index pairs, and copy a container's nodes and
 * edges into lists. They also look nodes up by label and assert that boxes do not overlap and that
 * edges follow a direction. Every check reads node boxes from the bounding box of each node's
 * composite.
 */
package com.fensanix.graph.layout;

import static org.junit.Assert.*;

import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Boundary;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Views of graphs for the layout tests, and the checks on the coordinates that come back. */
final class Views {

	/**
	 * One model factory serves every helper and every test that imports it.
	 */
	static final GraphModelFactory F = GraphModelFactory.newInstance();

	static VisualGraphView view(Graph graph) throws Exception {
		// Resources are loaded, and the load asserted, before each view is made.
		assertTrue(GraphViewFactory.newInstance().loadResources());
		return GraphViewFactory.newInstance().newVisualGraphView(
				GraphControllerFactory.newInstance().newClientServerGraphController(graph));
	}

	/** A view of the graph with the controller attached, animation off. */
	static VisualGraphView view(Graph graph, LayoutController controller) throws Exception {
		VisualGraphView view = view(graph);
		// Animation is turned off before the controller is attached.
		controller.enableAnimation(false);
		view.setLayoutController(controller);
		return view;
	}

	/** A graph of the given nodes and of edges between the nodes at the index pairs. */
	static Graph graph(int nodes, int... pairs) throws Exception {
		Graph g = F.newGraph();
		Node[] n = new Node[nodes];
		for (int i = 0; i < nodes; i++) {
			// Labels run n0 to n(nodes - 1), which node() looks up.
			g.addNode(n[i] = GraphModelFactory.makeDefaultNode(F, "n" + i));
		}
		// pairs is read two at a time as source and target indices, so graph(3, 0, 1, 1, 2) gives
		// n0 to n1 and n1 to n2. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			g.addEdge(F.newEdge(n[pairs[i]], n[pairs[i + 1]]));
		}
		return g;
	}

	static List<VisualNode> nodes(VisualGraphObjectContainer container) {
		List<VisualNode> list = new ArrayList<VisualNode>();
		// The iterator is raw, so each element is cast. The list keeps the container's iteration
		// order.
		for (Iterator it = container.getVisualNodes(); it.hasNext();) {
			list.add((VisualNode) it.next());
		}
		return list;
	}

	static List<VisualEdge> edges(VisualGraphObjectContainer container) {
		List<VisualEdge> list = new ArrayList<VisualEdge>();
		for (Iterator it = container.getVisualEdges(); it.hasNext();) {
			list.add((VisualEdge) it.next());
		}
		return list;
	}

	static Boundary box(Object node) {
		// It takes Object so that elements of untyped lists can be passed. Anything but a
		// VisualNode throws ClassCastException.
		return ((VisualNode) node).getComposite().getBoundingBox();
	}

	static VisualNode node(VisualGraphObjectContainer container, String label) {
		for (VisualNode n : nodes(container)) {
			// Returns the first node whose model label matches, or null if none does.
			if (label.equals(n.getNode().getLabel())) {
				return n;
			}
		}
		return null;
	}

	/** No two node boxes overlap. */
	static void assertNoOverlap(VisualGraphObjectContainer container) {
		List<VisualNode> list = nodes(container);
		for (int i = 0; i < list.size(); i++) {
			for (int j = i + 1; j < list.size(); j++) {
				Boundary a = box(list.get(i)), b = box(list.get(j));
				assertFalse("nodes overlap",
						a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom);
			}
		}
	}

	/** Each edge leads the given way: dx, dy = 0, 1 downwards, 1, 0 to the right and so on. */
	static void assertEdgesPoint(VisualGraphObjectContainer container, int dx, int dy) {
		for (VisualEdge e : edges(container)) {
			Boundary s = box(e.getVisualSource()), t = box(e.getVisualTarget());
			// && binds before ||, so each clause pairs a sign with one side test. With 1, 0 the
			// check is s.right <= t.left, and touching boxes pass.
			assertTrue("edge against the layout direction",
					dy > 0 && s.bottom <= t.top || dy < 0 && t.bottom <= s.top
					|| dx > 0 && s.right <= t.left || dx < 0 && t.right <= s.left);
		}
	}
}
