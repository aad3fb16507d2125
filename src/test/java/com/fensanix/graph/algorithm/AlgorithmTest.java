/*
 * Runs each graph algorithm on small graphs whose answers are traced by hand, mostly the four-node
 * "diamond". The helpers share the fields g, a, b, c and d. diamond rebuilds all of them, and add
 * and link act on whatever g currently holds, so they work only after g has been set. index
 * converts a node into its position in getNodeArray, which is how the distance and all-pairs
 * arrays are read.
 */
package com.fensanix.graph.algorithm;

import static org.junit.Assert.*;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * The algorithms on small graphs whose answers are worked out by hand.
 */
public class AlgorithmTest {

	/**
	 * A single factory serves every graph in the class.
	 */
	static final GraphModelFactory F = GraphModelFactory.newInstance();

	/**
	 * Reassigned on each diamond call, so a test that builds two diamonds checks only the second
	 * one afterwards.
	 */
	Graph g;
	Node a, b, c, d;

	/** a->b (1), b->c (1), a->c (5), c->d (2). */
	Graph diamond(boolean directed) throws Exception {
		g = F.newGraph();
		g.setDirected(directed);
		a = add("a"); b = add("b"); c = add("c"); d = add("d");
		link(a, b, 1); link(b, c, 1); link(a, c, 5); link(c, d, 2);
		return g;
	}

	Node add(String label) throws Exception {
		Node n = GraphModelFactory.makeDefaultNode(F, label);
		g.addNode(n);
		return n;
	}

	Edge link(Node s, Node t, int weight) throws Exception {
		Edge e = F.newEdge(s, t);
		e.setWeight(weight);
		g.addEdge(e);
		return e;
	}

	/**
	 * Returns -1 for a node that is not in g.
	 */
	int index(Node n) {
		return java.util.Arrays.asList(g.getNodeArray()).indexOf(n);
	}

	/**
	 * Each entry is the label followed by the depth. With false as the last argument, only nodes
	 * reachable from start are visited; compare the three-argument call below, which also reaches
	 * a and b.
	 */
	String bfsOrder(Node start) throws Exception {
		final List<String> seen = new ArrayList<String>();
		new BFS().apply(g, new BFSVisitorAdapter() {
			public void visitNode(Graph graph, Node node, Node parent, int depth) {
				seen.add(node.getLabel() + depth);
			}
		}, start, false);
		return seen.toString();
	}

	@Test
	public void breadthFirstSearch() throws Exception {
		diamond(true);
		// From a, the nodes b and c are one edge away and d is two away (via c). Starting at c,
		// only d can be reached along edge directions.
		assertEquals("[a0, b1, c1, d2]", bfsOrder(a));
		assertEquals("[c0, d1]", bfsOrder(c));
		// undirected: edges are followed both ways
		diamond(false);
		// Undirected, b, a and d all touch c, so all three sit at depth 1.
		assertEquals("[c0, b1, a1, d1]", bfsOrder(c));
	}

	@Test
	public void breadthFirstSearchOfEmptyGraphVisitsNothing() throws Exception {
		final List<Node> seen = new ArrayList<Node>();
		new BFS().apply(F.newGraph(), new BFSVisitorAdapter() {
			public void visitNode(Graph graph, Node node, Node parent, int depth) {
				seen.add(node);
			}
		});
		assertTrue(seen.isEmpty());
	}

	@Test
	public void breadthFirstSearchStartsAndEndsTheGraph() throws Exception {
		diamond(true);
		final List<String> calls = new ArrayList<String>();
		new BFS().apply(g, new BFSVisitorAdapter() {
			public void startGraph(Graph graph) {
				calls.add("start");
			}
			public void endGraph(Graph graph) {
				calls.add("end");
			}
			public void visitNode(Graph graph, Node node, Node parent, int depth) {
				calls.add(node.getLabel());
			}
		}, c);
		// After the reachable c and d, the unreached a and b are still visited, all between the
		// start and end calls.
		assertEquals("[start, c, d, a, b, end]", calls.toString());
	}

	@Test
	public void depthFirstSearch() throws Exception {
		diamond(true);
		DFS dfs = new DFS();
		dfs.apply(g, new DFSVisitorAdapter(), a);
		assertTrue(dfs.isConnected());
		assertEquals(1, dfs.getRoots().size());
		// DFS numbers start at 1, and d is the fourth node reached (a, b, c, d).
		assertEquals(1, dfs.getDFSNumber(a));
		assertEquals(4, dfs.getDFSNumber(d));
		assertNull(dfs.getDFSParent(a));
		assertSame(c, dfs.getDFSParent(d));
	}

	@Test
	public void biconnectedComponentsAndArticulationPoints() throws Exception {
		diamond(false);
		BiconnectedDFS bi = new BiconnectedDFS();
		bi.apply(g);
		assertFalse(bi.isBiconnected());
		// The triangle a-b-c and the single edge c-d form the two components. c is the only node
		// they share.
		assertEquals(2, bi.getBiconnectedComponents().size());
		assertEquals(1, bi.getArticulationPoints().size());
		assertSame(c, bi.getArticulationPoints().get(0));
	}

	@Test
	public void topologicalSortFindsOrderAndCycles() throws Exception {
		diamond(true);
		Node[] ordered = new Node[4];
		// false means no cycle was found, and ordered is filled. The added d->a edge closes a
		// cycle, which gives true.
		assertFalse(new TopologicalSort().apply(g, ordered));
		assertArrayEquals(new Node[] {a, b, c, d}, ordered);
		link(d, a, 1);
		assertTrue(new TopologicalSort().apply(g, new Node[4]));
	}

	@Test
	public void shortestPaths() throws Exception {
		diamond(true);
		// b costs 1, and c costs 2 through b, which beats the direct 5. d is c plus 2, giving 4.
		int[] dist = new SingleSourceShortestPath().apply(g, a);
		assertEquals(0, dist[index(a)]);
		assertEquals(1, dist[index(b)]);
		assertEquals(2, dist[index(c)]);
		assertEquals(4, dist[index(d)]);
		Map paths = new SingleSourceShortestPath().generatePathMap(g, a);
		NodePath[] toD = (NodePath[]) paths.get(d);
		assertEquals(1, toD.length);
		assertArrayEquals(new Node[] {a, b, c, d}, toD[0].getPath());

		// all pairs counts edges, not weights
		int[] all = new AllPairsShortestPath().apply(g);
		int n = g.getNodeCount();
		// Results are row-major, at source * n + target. a->c->d has two edges, and d cannot reach
		// a in the directed graph, which gives -1.
		assertEquals(2, all[index(a) * n + index(d)]);
		assertEquals(-1, all[index(d) * n + index(a)]);
		// undirected: the path from the source to itself holds no edge
		diamond(false);
		// The source's own entry is a path of weight 0 with no edge list.
		NodePath toA = ((NodePath[]) new SingleSourceShortestPath().generatePathMap(g, a).get(a))[0];
		assertEquals(0, toA.getWeight());
		assertNull(toA.getPathEdges());
	}

	@Test
	public void shortestPathsTakeTheLightestOfParallelEdges() throws Exception {
		diamond(true);
		// heavier twins of a->b (1) and c->d (2), met after them
		link(a, b, 3);
		link(c, d, 7);
		int[] dist = new SingleSourceShortestPath().apply(g, a);
		assertEquals(1, dist[index(b)]);
		// The lighter twins win: d is 1 + 1 + 2 = 4, not a total using the 7.
		assertEquals(4, dist[index(d)]);
		NodePath[] toD = (NodePath[]) new SingleSourceShortestPath().generatePathMap(g, a).get(d);
		assertEquals(1, toD.length);
		assertEquals(4, toD[0].getWeight());
	}

	@Test
	public void shortestPathsExtendEveryShortestPathToANode() throws Exception {
		diamond(true);
		// a-b-c and a light twin of a-c both weigh 2, so d goes on from both
		link(a, c, 2);
		Map paths = new SingleSourceShortestPath().generatePathMap(g, a);
		// Both paths to c are extended by c->d, so d also has two.
		assertEquals(2, ((NodePath[]) paths.get(c)).length);
		assertEquals(2, ((NodePath[]) paths.get(d)).length);
	}

	@Test
	public void allPairsCountsParallelEdgesAsOneStep() throws Exception {
		diamond(true);
		link(a, b, 1);
		int[] all = new AllPairsShortestPath().apply(g);
		int n = g.getNodeCount();
		assertEquals(1, all[index(a) * n + index(b)]);
	}

	@Test
	public void allPathsFromOneSource() throws Exception {
		diamond(true);
		Map paths = new SingleSourceAllPath(g, null).generatePathMap(a);
		// Every path is kept, not only the shortest: a-b-c and a-c reach c, and each continues to
		// d.
		assertEquals(2, ((NodePath[]) paths.get(c)).length);
		assertEquals(2, ((NodePath[]) paths.get(d)).length);
		// With 2, only one path to d remains. Of a-b-c-d and a-c-d, only the latter has two edges.
		assertEquals(1, ((NodePath[]) new SingleSourceAllPath(g, null).generatePathMap(a, 2).get(d)).length);
	}

	@Test
	public void allPathsSettleByWeightAndExpandEachNodeOnce() throws Exception {
		g = F.newGraph();
		g.setDirected(true);
		a = add("a"); b = add("b"); c = add("c"); d = add("d");
		Node e = add("e");
		add("unreachable");
		// Weights: b 5, e 8, c 9 via e against 10 via b, d 10, and b again at 11.
		link(a, b, 5); link(b, c, 5); link(a, e, 8); link(e, c, 1); link(c, d, 1); link(d, b, 1);
		Map paths = new SingleSourceAllPath(g, null).generatePathMap(a);
		// e (8) is settled before c (9), so both a-b-c and a-e-c go on to d
		assertEquals(2, ((NodePath[]) paths.get(d)).length);
		// a-b and a-e-c-d-b, once each
		assertEquals(2, ((NodePath[]) paths.get(b)).length);
	}

	@Test
	public void spanningTreeAndTransitiveClosure() throws Exception {
		diamond(false);
		// The undirected diamond keeps a-b (1), b-c (1) and c-d (2), and drops a-c (5).
		Graph tree = new MinimumSpanningTree().apply(g);
		assertEquals(4, tree.getNodeCount());
		assertEquals(3, tree.getEdgeCount());
		// the heavy edge a-c is left out
		Node ta = tree.getNodeByID(a.getID()), tc = tree.getNodeByID(c.getID());
		assertNull(ta.isConnectedToNode(tc));
		assertNotNull(tc.isConnectedToNode(tree.getNodeByID(d.getID())));

		diamond(true);
		Graph closure = new TransitiveClosure().apply(g);
		// The reachable pairs are a to b, c and d; b to c and d; and c to d, six in all.
		assertEquals(6, closure.getEdgeCount());
		// The input graph keeps its directed flag after the closure is built.
		assertTrue(g.isDirected());
	}
}
