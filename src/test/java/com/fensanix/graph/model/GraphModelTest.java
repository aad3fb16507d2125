/*
 * Checks the graph model through its public calls. It covers building and querying nodes and
 * edges, subgraphs with inner graphs, simple and undirected graphs, a directed multi-edge list,
 * the errors for bad nodes and edges, and listener events, event masks and vetoes. The node and
 * edge helpers create an element through the shared factory and add it at once, so their
 * exceptions come from addNode and addEdge. The default model's verifiers run on some finished
 * graphs.
 */
package com.fensanix.graph.model;

import static org.junit.Assert.*;

import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.graph.defaultmodel.DefaultGraphVerifier;
import com.fensanix.graph.defaultmodel.DefaultSubgraphVerifier;
import com.fensanix.graph.event.GraphAdapter;
import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.VetoableGraphListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

public class GraphModelTest {

	static final GraphModelFactory F = GraphModelFactory.newInstance();

	static Node node(Graph g, String label) throws Exception {
		Node n = GraphModelFactory.makeDefaultNode(F, label);
		g.addNode(n);
		return n;
	}

	static Edge edge(Graph g, Node s, Node t) throws Exception {
		Edge e = F.newEdge(s, t);
		g.addEdge(e);
		return e;
	}

	@Test
	public void buildEditAndQueryAModel() throws Exception {
		Graph g = F.newGraph();
		Node a = node(g, "a"), b = node(g, "b"), c = node(g, "c");
		Edge ab = edge(g, a, b), ac = edge(g, a, c), cb = edge(g, c, b);
		assertEquals(5, a.getPorts().size());
		assertEquals(3, g.getNodeCount());
		assertEquals(3, g.getEdgeCount());
		// Lookups by ID return the same instances.
		assertSame(b, g.getNodeByID(b.getID()));
		assertSame(ac, g.getEdgeByID(ac.getID()));
		// a has edges to b and c, and b has edges from a and c.
		assertEquals(2, a.getOutdegree());
		assertEquals(2, b.getIndegree());
		// in a directed graph the degree is the outdegree
		assertEquals(1, c.getDegree());
		// isConnectedToNode follows direction: from a to b it gives ab, and from b to a it gives
		// null.
		assertSame(ab, a.isConnectedToNode(b));
		assertNull(b.isConnectedToNode(a));
		assertSame(c, cb.getOpposite(b));
		int count = 0;
		for (Iterator it = g.getNodes(); it.hasNext(); it.next()) {
			count++;
		}
		assertEquals(3, count);
		// 3 nodes give a flat 3 * 3 = 9 entry matrix.
		int[] m = g.buildAdjacencyMatrix();
		assertEquals(9, m.length);

		// labels and custom attributes through the attribute paths
		a.addCustomAttribute(AttributeFactory.newInstance().newAttribute("weight", Integer.valueOf(7)));
		// Built-in values sit under the Node. path, custom ones under Custom. with their own name.
		assertEquals("a", a.getAttribute("Node.Label").getValue());
		assertEquals(Integer.valueOf(7), a.getAttribute("Custom.weight").getValue());

		// multigraph by default; a second a->b edge is a multiedge
		Edge ab2 = edge(g, a, b);
		assertTrue(g.isMultiEdge(ab2));
		g.removeEdge(ab2);
		// Once removed, the edge has no parent container.
		assertNull(ab2.getParentContainer());

		// ab2 is already removed, so the copy has the three original edges.
		Graph copy = g.deepCopy();
		assertEquals(3, copy.getNodeCount());
		assertEquals(3, copy.getEdgeCount());

		// Removing c takes ac and cb with it, which leaves only ab.
		g.removeNode(c);
		assertEquals(2, g.getNodeCount());
		assertEquals(1, g.getEdgeCount());
		DefaultGraphVerifier.verify(g);
	}

	@Test
	public void subgraphHoldsItsInnerGraph() throws Exception {
		Graph g = F.newGraph();
		// The subgraph wraps a graph of its own. Its inner nodes and edge count toward it, while g
		// counts only s and outer.
		Subgraph s = F.newSubgraph("s", F.newGraph());
		g.addNode(s);
		Node inner1 = GraphModelFactory.makeDefaultNode(F, "i1");
		Node inner2 = GraphModelFactory.makeDefaultNode(F, "i2");
		s.addNode(inner1);
		s.addNode(inner2);
		s.addEdge(F.newEdge(inner1, inner2));
		Node outer = node(g, "o");
		// An edge can end at the subgraph node itself.
		edge(g, outer, s);
		assertEquals(2, s.getNodeCount());
		assertEquals(1, s.getEdgeCount());
		assertEquals(2, g.getNodeCount());
		DefaultSubgraphVerifier.verify(s);
		DefaultGraphVerifier.verify(g);
	}

	@Test
	public void simpleAndUndirectedGraphs() throws Exception {
		Graph g = F.newGraph();
		// Both settings are made while the graph is empty, since the end of this test shows
		// setMultiGraph is refused once nodes exist.
		g.setMultiGraph(false);
		g.setDirected(false);
		Node a = node(g, "a"), b = node(g, "b");
		edge(g, a, b);
		try {
			edge(g, a, b);
			fail("a second edge in a simple graph");
		} catch (IllegalEdgeException expected) {
		}
		assertFalse(g.isMultiGraph());
		assertFalse(g.isDirected());
		// In the undirected graph b counts the a-b edge in its degree although b is its target.
		assertEquals(1, b.getDegree());
		// removing a node of an undirected graph drops its edges
		g.removeNode(a);
		assertEquals(1, g.getNodeCount());
		assertEquals(0, g.getEdgeCount());
		assertEquals(0, b.getDegree());
		// a multigraph setting is refused once the graph has nodes
		try {
			g.setMultiGraph(true);
			fail("setMultiGraph on a non-empty graph");
		} catch (IllegalGraphException expected) {
		}
	}

	@Test
	public void anEdgeListFindsAndRemovesTheEdgeAddedToIt() throws Exception {
		Graph g = F.newGraph();
		Node a = node(g, "a"), b = node(g, "b");
		Edge ab = edge(g, a, b);
		// The list stands on its own, outside any graph, and remove returns true for an edge it
		// holds.
		DirectedMultiEdgeList list = new DirectedMultiEdgeList();
		list.add(ab);
		assertTrue(list.contains(ab));
		assertTrue(list.remove(ab));
		assertEquals(0, list.size());
		// the adjacent edges of an undirected graph are such a list as well
		Graph u = F.newGraph();
		u.setDirected(false);
		Node c = node(u, "c"), d = node(u, "d");
		Edge cd = edge(u, c, d);
		// Here the list is reached through c's adjacent edges.
		assertTrue(c.getAdjacentEdges().contains(cd));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		Graph g = F.newGraph(), other = F.newGraph();
		Node a = node(g, "a"), x = node(other, "x");
		try {
			edge(g, a, x);
			fail("edge to a node of another graph");
		} catch (IllegalNodeException expected) {
		}
		try {
			edge(g, a, a);
			fail("self loop");
		} catch (IllegalEdgeException expected) {
		}
		try {
			g.addNode(x);
			fail("node of another graph");
		} catch (IllegalNodeException expected) {
		}
		// None of the three refused calls left an edge behind.
		assertEquals(0, g.getEdgeCount());
	}

	@Test
	public void listenersVetoesAndMasks() throws Exception {
		Graph g = F.newGraph();
		final List<String> seen = new ArrayList<String>();
		g.addGraphListener(new GraphAdapter() {
			public void nodeAdded(GraphEvent e) {
				seen.add("+" + e.getSubjectNode().getLabel());
			}
			public void nodeRemoved(GraphEvent e) {
				seen.add("-" + e.getSubjectNode().getLabel());
			}
			public void edgeAdded(GraphEvent e) {
				seen.add("+edge");
			}
		});
		Node a = node(g, "a"), b = node(g, "b");
		edge(g, a, b);
		g.removeNode(b);
		// Removing b also takes the a to b edge. Only nodeRemoved is overridden for removals, so
		// no edge removal is recorded.
		assertEquals("[+a, +b, +edge, -b]", seen.toString());

		// With the node-added mask off, quiet is added but not reported, so seen stays at 4. The
		// mask is turned back on before the vetoes.
		g.disableGraphEvents(Graph.EVENT_MASK_NODE_ADDED);
		node(g, "quiet");
		assertEquals(4, seen.size());
		g.enableGraphEvents(Graph.EVENT_MASK_NODE_ADDED);

		// Only node and edge adds are vetoed. Removals, splits and cascades pass.
		g.addVetoableGraphListener(new VetoableGraphListener() {
			public void vetoableNodePreAdd(GraphEvent e) throws GraphEventVetoException {
				throw new GraphEventVetoException("no", e);
			}
			public void vetoableNodePreRemove(GraphEvent e) {
			}
			public void vetoableEdgePreAdd(GraphEvent e) throws GraphEventVetoException {
				throw new GraphEventVetoException("no", e);
			}
			public void vetoableEdgePreRemove(GraphEvent e) {
			}
			public void vetoableEdgePreSplit(GraphEvent e) {
			}
			public void vetoableNodePreDeleteEdgeCascade(GraphEvent e) {
			}
		});
		try {
			// A vetoed node add surfaces as IllegalNodeException, and a vetoed edge add as
			// IllegalEdgeException.
			node(g, "vetoed");
			fail("veto ignored");
		} catch (IllegalNodeException expected) {
		}
		try {
			edge(g, a, g.getNodeArray()[1]);
			fail("veto ignored");
		} catch (IllegalEdgeException expected) {
		}
		// a and quiet remain, since b was removed and vetoed was refused.
		assertEquals(2, g.getNodeCount());
	}
}
