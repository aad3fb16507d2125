package com.fensanix.graph.defaultview;

import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.InteractionInfo;

/**
 * Plays a host window's pointer calls on a view of nodes a (1000..2000 x 1000..1600) and b
 * (5000..6000 x 1000..1600) joined by an edge, and an isolated node c (5000..6000 x 4000..4600): 10 x 6
 * mm at 100 units a millimetre, the size the code's defaults in mm suit. Device and world coordinates
 * agree at the view's initial viewport.
 */
final class InteractionHost {

	static final GraphModelFactory F = GraphModelFactory.newInstance();
	static final GraphViewFactory GVF = GraphViewFactory.newInstance();

	final Graph graph = F.newGraph();
	final VisualGraphView view;
	int hotspot;
	private Coordinate start;

	InteractionHost() throws Exception {
		GVF.loadResources();
		for (String name : new String[] {"a", "b", "c"}) {
			graph.addNode(GraphModelFactory.makeDefaultNode(F, name));
		}
		graph.addEdge(F.newEdge(model("a"), model("b")));
		view = GVF.newVisualGraphView(GraphControllerFactory.newInstance().newClientServerGraphController(graph));
		node("a").getComposite().setBoundingBox(1000, 2000, 1000, 1600);
		node("b").getComposite().setBoundingBox(5000, 6000, 1000, 1600);
		node("c").getComposite().setBoundingBox(5000, 6000, 4000, 4600);
		view.enableUndoRedo();
	}

	Node model(String name) {
		for (java.util.Iterator it = graph.getNodes(); it.hasNext();) {
			Node n = (Node) it.next();
			if (name.equals(n.getLabel())) {
				return n;
			}
		}
		return null;
	}

	VisualNode node(String name) {
		return view.getVisualNodeByName(name);
	}

	VisualEdge edge() {
		return (VisualEdge) view.getVisualEdges().next();
	}

	/** A subgraph s over 8000..10000 x 1000..5000 holding a node i. */
	VisualSubgraph subgraph() throws Exception {
		Graph inner = F.newGraph();
		Subgraph s = F.newSubgraph("s", inner);
		graph.addNode(s);
		VisualSubgraph vs = GVF.newVisualSubgraph(inner, s, GeometryPool.get("DefaultEmptySubgraphGeo"));
		view.addVisualNode(vs);
		Node i = GraphModelFactory.makeDefaultNode(F, "i");
		s.addNode(i);
		vs.addVisualNode(GVF.newVisualNode(i, GeometryPool.get("DefaultViusalnodeGeo")));
		vs.getComposite().setBoundingBox(8000, 10000, 1000, 5000);
		vs.getVisualNodeByName("i").getComposite().setBoundingBox(100, 300, 100, 300);
		return vs;
	}

	InteractionInfo info(int x, int y, int keys) {
		return new InteractionInfo(view.getViewTransform(null), new Coordinate(x, y), start, 1, keys, hotspot);
	}

	void click(int x, int y) {
		start = new Coordinate(x, y);
		view.mouseDownAt(info(x, y, 0));
		view.mouseUpAt(info(x, y, 0));
		view.mouseClickAt(info(x, y, 0));
	}

	/** Presses at (x, y) and starts an action, as the host does when the pointer begins to drag. */
	void press(int x, int y, int keys) {
		start = new Coordinate(x, y);
		view.mouseDownAt(info(x, y, keys));
		view.preAction(info(x, y, keys));
		view.startActionAt(info(x, y, keys));
	}

	void moveTo(int x, int y, int keys) {
		view.mouseMoveAt(info(x, y, keys));
		view.actAt(info(x, y, keys));
	}

	void release(int x, int y, int keys) {
		view.stopActionAt(info(x, y, keys));
		view.postAction(info(x, y, keys));
		view.mouseUpAt(info(x, y, keys));
	}

	void drag(int x0, int y0, int x1, int y1, int keys) {
		press(x0, y0, keys);
		moveTo((x0 + x1) / 2, (y0 + y1) / 2, keys);
		moveTo(x1, y1, keys);
		release(x1, y1, keys);
	}
}
