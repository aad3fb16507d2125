/*
 * Builds small graph views for the tests in this package and finds their parts again by label.
 * view makes a graph, wraps it in a view through a client-server controller and moves every node
 * into a row. The other helpers read nodes, edges, the first subgraph, box strings and edge chains
 * back out of any container. F is one model factory shared by view and by the tests that import
 * it.
 */
package com.fensanix.graph.defaultview;

import static org.junit.Assert.*;

import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Views for the undo, clipboard, fold and split tests: nodes n0, n1, ... placed in a row. */
final class UndoTestViews {

	static final GraphModelFactory F = GraphModelFactory.newInstance();

	/** A view over nodes n0..n(count-1) with edges between the index pairs; node i at x = 100 + 200 i. */
	static VisualGraphView view(int count, int... pairs) throws Exception {
		// pairs is read two at a time as source and target indexes, so view(3, 0, 1, 0, 2) gives
		// edges n0 to n1 and n0 to n2; an odd length throws on its last half pair.
		Graph g = F.newGraph();
		Node[] n = new Node[count];
		for (int i = 0; i < count; i++) {
			g.addNode(n[i] = GraphModelFactory.makeDefaultNode(F, "n" + i));
		}
		for (int i = 0; i < pairs.length; i += 2) {
			g.addEdge(F.newEdge(n[pairs[i]], n[pairs[i + 1]]));
		}
		// The assertion fails the test at once if loading the view resources reports false.
		assertTrue(GraphViewFactory.newInstance().loadResources());
		VisualGraphView view = GraphViewFactory.newInstance().newVisualGraphView(
				GraphControllerFactory.newInstance().newClientServerGraphController(g));
		for (int i = 0; i < count; i++) {
			// setBoundingBox takes left, right, top, bottom, so node 1 gets left 300, right 360,
			// top 100 and bottom 140, and box prints it as [300,100,360,140].
			node(view, "n" + i).getComposite().setBoundingBox(100 + 200 * i, 160 + 200 * i, 100, 140);
		}
		return view;
	}

	/**
	 * Searches by label and returns the first match, or null when none is found, which tests use
	 * to check that a node is gone.
	 */
	static VisualNode node(VisualGraphObjectContainer c, String label) {
		for (VisualNode n : nodes(c)) {
			if (label.equals(n.getNode().getLabel())) {
				return n;
			}
		}
		return null;
	}

	static List<VisualNode> nodes(VisualGraphObjectContainer c) {
		return list(c.getVisualNodes());
	}

	/**
	 * Drains the iterator into a new raw list; the typed helpers above and below hand it on
	 * through an unchecked conversion.
	 */
	static List list(Iterator it) {
		List list = new ArrayList();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	static List<VisualEdge> edges(VisualGraphObjectContainer c) {
		return list(c.getVisualEdges());
	}

	/**
	 * Returns the first VisualSubgraph among the container's nodes, or null when there is none.
	 */
	static VisualSubgraph subgraph(VisualGraphObjectContainer c) {
		for (VisualNode n : nodes(c)) {
			if (n instanceof VisualSubgraph) {
				return (VisualSubgraph) n;
			}
		}
		return null;
	}

	/**
	 * The selection is made of the nodes' composites, not the nodes themselves.
	 */
	static void select(VisualGraphView view, VisualNode... nodes) {
		List list = new ArrayList();
		for (VisualNode n : nodes) {
			list.add(n.getComposite());
		}
		view.setSelection(list);
	}

	/** "left,top,right,bottom" of a node's box. */
	static String box(VisualNode n) {
		return n.getComposite().getBoundingBox().toString();
	}

	/** Gives the view an edge rule that lets nodes split its edges, on every edge. */
	static void splittable(VisualGraphView view) {
		RuleRegistry r = new RuleRegistry();
		r.put(new EdgeRule("flow"));
		view.setRuleRegistry(r);
		for (VisualEdge e : edges(view)) {
			e.setRule("flow");
		}
	}

	/** The edges of a container as "source>target" labels. */
	static String chain(VisualGraphObjectContainer c) {
		// Each edge adds a leading space, so edges n0 to n1 and n1 to n2 give " n0>n1 n1>n2"; the
		// casts expect both ends to be VisualNodes.
		String s = "";
		for (VisualEdge e : edges(c)) {
			s += " " + ((VisualNode) e.getVisualSource()).getNode().getLabel() + ">"
					+ ((VisualNode) e.getVisualTarget()).getNode().getLabel();
		}
		return s;
	}
}
