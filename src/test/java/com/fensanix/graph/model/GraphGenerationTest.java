/*
 * Checks the node and edge counts and shapes the GraphGeneration generators produce, judged
 * through GraphOperations. It also covers copying part of a graph with buildSubgraph and the count
 * changes GraphManipulation makes.
 */
package com.fensanix.graph.model;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class GraphGenerationTest {

	@Test
	public void generatorsGiveTheirShapes() throws Exception {
		Graph grid = GraphGeneration.gridGraph(3);
		// A 3 by 3 grid has 9 nodes and 12 edges, 2 in each of 3 rows plus 2 in each of 3 columns.
		assertEquals(9, grid.getNodeCount());
		assertEquals(12, grid.getEdgeCount());
		assertTrue(GraphOperations.isConnected(grid));
		assertTrue(GraphOperations.isBiconnected(grid));

		Graph tree = GraphGeneration.treeGraph(3, 2);
		// Seven nodes fill a full binary tree of three levels, 1 + 2 + 4.
		assertEquals(7, tree.getNodeCount());
		assertTrue(GraphOperations.isTree(tree));
		assertTrue(GraphOperations.isBinaryTree(tree));
		assertEquals("root", GraphOperations.findRoot(tree).getLabel());
		assertFalse(GraphOperations.hasCycle(tree));

		// a hub with four spokes and a rim of four edges
		Graph star = GraphGeneration.starGraph(5);
		// 4 spokes plus 4 rim edges make 8.
		assertEquals(8, star.getEdgeCount());
		assertTrue(GraphOperations.isBiconnected(star));
		assertFalse(GraphOperations.isBiconnected(tree));

		Graph complete = GraphGeneration.completeGraph(4);
		assertEquals(4, complete.getNodeCount());
		assertTrue(GraphOperations.hasCycle(complete) || complete.getEdgeCount() == 6);

		// With 5 as the second argument the graph has no more than 5 edges.
		assertTrue(GraphGeneration.randomGraph(6, 5).getEdgeCount() <= 5);
		// as many edges as ordered pairs: each pair once, no parallel edges
		for (Node n : GraphGeneration.randomGraph(4, 12).getNodeArray()) {
			assertEquals(3, n.getOutdegree());
			assertEquals(3, n.getIndegree());
		}
		assertTrue(GraphOperations.isTree(GraphGeneration.randomTree(8)));
		assertTrue(GraphGeneration.randomCircular(5).getNodeCount() > 0);
		assertTrue(GraphGeneration.randomWorkflow(5).getNodeCount() > 0);
	}

	@Test
	public void randomCircularStaysWithinItsNodes() throws Exception {
		// a chain ending next to the last node must leave room for its extra edges
		for (int t = 0; t < 500; t++) {
			assertEquals(18, GraphGeneration.randomCircular(18).getNodeCount());
		}
	}

	@Test
	public void buildSubgraphCopiesTheGivenPart() throws Exception {
		Graph grid = GraphGeneration.gridGraph(2);
		Node[] nodes = grid.getNodeArray();
		// isConnectedToNode returns the edge from nodes[0] to nodes[1]. The part holds those 2
		// nodes and that 1 edge, and the grid keeps all 4 of its edges.
		Edge e = nodes[0].isConnectedToNode(nodes[1]);
		Graph part = GraphGeneration.buildSubgraph(grid,
				Arrays.asList(nodes[0], nodes[1]).iterator(), Arrays.asList(e).iterator());
		assertEquals(2, part.getNodeCount());
		assertEquals(1, part.getEdgeCount());
		assertEquals(4, grid.getEdgeCount());
	}

	@Test
	public void manipulationChangesCounts() throws Exception {
		Graph g = GraphGeneration.gridGraph(3);
		// The grid starts with 9 nodes and 12 edges. Then 12 - 2 = 10 edges, 9 + 3 = 12 nodes and
		// 12 - 2 = 10 nodes. The edge count is read again because the test fixes no value for it
		// after the node deletions.
		GraphManipulation.deleteRandomEdges(g, 2);
		assertEquals(10, g.getEdgeCount());
		GraphManipulation.addNodes(g, 3);
		assertEquals(12, g.getNodeCount());
		GraphManipulation.deleteRandomNodes(g, 2);
		assertEquals(10, g.getNodeCount());
		int edges = g.getEdgeCount();
		GraphManipulation.addEdges(g, 2);
		assertEquals(edges + 2, g.getEdgeCount());
	}
}
