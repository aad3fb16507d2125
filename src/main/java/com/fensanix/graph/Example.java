/*
 * Builds a three-node weighted graph, prints each node's distance from A, and then wraps the same
 * graph in a view through a client-server controller. That view is what gets laid out, saved and
 * reloaded, and rendered to SVG. The distances array is read alongside getNodeArray, so slot i
 * belongs to nodes[i]. The layout controller must be attached to the view before apply is called,
 * because apply gets no other reference to the view.
 */
package com.fensanix.graph;

import com.fensanix.graph.algorithm.SingleSourceShortestPath;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.layout.controller.GraphLayoutController;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.persistence.GraphPersistence;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphViewUtil;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The library's main path in a few lines: build a graph through the model
 * factory, run an algorithm on it, open a view over it, lay the view out,
 * save it and load it back, and write it as SVG.
 */
public final class Example {

	public static void main(String[] args) throws Exception {
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph graph = factory.newGraph();
		Node a = GraphModelFactory.makeDefaultNode(factory, "A");
		Node b = GraphModelFactory.makeDefaultNode(factory, "B");
		Node c = GraphModelFactory.makeDefaultNode(factory, "C");
		graph.addNodes(new Node[] {a, b, c});
		Edge ab = factory.newEdge(a, b);
		Edge bc = factory.newEdge(b, c);
		Edge ac = factory.newEdge(a, c);
		// Only the direct A-C edge gets an explicit weight. A-B and B-C keep whatever weight
		// newEdge gives them.
		ac.setWeight(5);
		graph.addEdges(new Edge[] {ab, bc, ac});
		// The result holds one distance per node, in the same order as graph.getNodeArray(), so
		// the loop below can pair distances[i] with nodes[i].
		int[] distances = new SingleSourceShortestPath().apply(graph, a);
		Node[] nodes = graph.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			System.out.println("A -> " + nodes[i].getLabel() + ": " + distances[i]);
		}
		// The view is built over a controller rather than over the graph itself. Later edits
		// through the view reach the graph by way of that controller.
		VisualGraphView view = GraphViewFactory.newInstance().newVisualGraphView(
				GraphControllerFactory.newInstance().newClientServerGraphController(graph));
		System.out.println("view: " + view.getVisualNodeCount() + " nodes, "
				+ view.getVisualEdgeCount() + " edges");
		GraphLayoutController layout = new GraphLayoutController();
		// Without this call, the layout controller has no view to arrange.
		view.setLayoutController(layout);
		// apply returns whether the named layout ran; the result is printed as true or false.
		System.out.println("hierarchical layout: " + layout.apply("Hierarchical"));
		File file = new File("example-view.xml");
		GraphPersistence.writeVisualGraphView(view, file);
		// The file is read back into a new, separate view, and only its node count is printed as a
		// check.
		System.out.println("loaded back: " + GraphPersistence.readVisualGraphView(file).getVisualNodeCount() + " nodes");
		// try-with-resources closes the SVG stream even if rendering throws.
		try (FileOutputStream svg = new FileOutputStream("example-view.svg")) {
			VisualGraphViewUtil.renderSVG(view, svg);
		}
		System.out.println("wrote example-view.xml and example-view.svg");
	}
}
