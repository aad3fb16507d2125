package com.fensanix.graph.model;

import java.util.Iterator;
import java.util.Random;

/**
 * This class contains a set of methods for generating standard graphs 
 * according to some simple structure patterns. It provides, among other things, 
 * support for generation of full, digraphs, star graphs, random graphs, grid 
 * graphs and full binary and n-ary trees. 
 * 
 */
public class GraphGeneration {
	/**
	 * A convenience class that controls whether a child should be added or not. 
	 * Supposed to be subclassed by the client.
	 */
	public static abstract class TreeRandomizer {
		/**
		 * Subclasses draw from this generator inside predicate(); it is created unseeded, so
		 * results differ from run to run.
		 */
		protected Random random;
		
		/**
		 * Every subclass goes through this constructor, so random is never null when predicate()
		 * runs.
		 */
		public TreeRandomizer() {
			random = new Random();
		}
		
		/**
		 * Controls whether a node at the given level should have its child added
		 * or not.
		 *  
		 * @param nodelevel the level of the node being evaluated.
		 * @return true if the node should have a child added.
		 */
		public abstract boolean predicate(int nodelevel);
		
	}
	
	/**
	 * All members are static, so instances are never needed.
	 */
	private GraphGeneration() {
		
	}


	/**
	 * Returns a subgraph of a given graph with given nodes and edges. 
	 * 
	 * @param parentGraph the graph hosting the subgraph
	 * @param nodes the nodes.
	 * @param edges the edges.
	 * @return a subgraph with copied nodes and edges.
	 * @throws GraphException
	 */
	public final static Graph buildSubgraph(Graph parentGraph, Iterator nodes, Iterator edges) throws GraphException {
		// Starts from a copy of the parent's graph settings with no nodes or edges, so the
		// subgraph holds only what the iterators supply.
		Graph subgraph = parentGraph.deepCopyWithoutNodesAndEdges();
		
		while (nodes.hasNext()) {
			// Nodes are added before any edge so that edge endpoints can be resolved afterwards.
			subgraph.addNode(((Node) nodes.next()).deepCopy());
		}
		
		while (edges.hasNext()) {
			Edge edge = (Edge) edges.next();
			Node source = edge.getSource();
			Node target = edge.getTarget();
			// Endpoints are resolved by ID; if either one is not found, the method throws
			// IllegalEdgeException and returns no subgraph.
			Node sourceCopy = subgraph.getNodeByID(source.getID());
			Node targetCopy = subgraph.getNodeByID(target.getID());
			
			if (sourceCopy == null)
				throw new IllegalEdgeException("the edge with id=" + edge.getID() + 
						" refers" + " to an unknown edge in the subgraph");
			
			if (targetCopy == null)
				throw new IllegalEdgeException("the edge with id=" + edge.getID() + 
						" refers" + " to an unknown edge in the subgraph");
			
			// The edge copy is bound to the resolved endpoints instead of the original edge's
			// nodes.
			subgraph.addEdge(edge.deepCopy(sourceCopy, targetCopy));
		}
		
		return subgraph;
	}
	
	
	/**
	 * Returns a graph arranged in a grid pattern with 
	 * <code>arrangeConst</code> columns.
	 * 
	 * @param arrangeConst number of columns
	 * @return a grid graph
	 * @throws GraphException
	 */
	public static Graph gridGraph(final int arrangeConst) throws GraphException {
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		
		// Zero or a negative size yields an empty graph, not an exception.
		if (arrangeConst <= 0) {
			return ret;
		}
		
		// The n*n nodes are labelled in row-major order, so the node at row i, column j sits at
		// index i*n + j.
		Node[] nodeArray = new Node[arrangeConst * arrangeConst];
		
		for (int i = 0; i < arrangeConst * arrangeConst; i++) {
			nodeArray[i] = GraphModelFactory.makeDefaultNode(factory, Integer.toString(i));
		}
		
		// Each of n rows and n columns has n-1 links, giving 2n(n-1) edges; for n=3 that is 6
		// horizontal plus 6 vertical, 12 in all.
		Edge[] edgeArray = new Edge[2 * arrangeConst * (arrangeConst - 1)];
		
		int k = 0;
		
		// Horizontal edges run left to right within row i, for example 0->1 and 1->2 when n=3.
		for (int i = 0; i < arrangeConst; i++) {
			for (int j = 0; j < arrangeConst - 1; j++) {
				edgeArray[k++] = factory.newEdge(nodeArray[i * arrangeConst 
				                                           + j + 0],
				                                           nodeArray[i * arrangeConst 
				                                                     + j + 1]);
			}
		}
		
		
		// Vertical edges run top to bottom; here i is the column and j the row, for example 0->3
		// and 3->6 when n=3.
		for (int i = 0; i < arrangeConst; i++) {
			for (int j = 0; j < arrangeConst - 1; j++) {
				edgeArray[k++] = factory.newEdge(nodeArray[(j + 0) * arrangeConst 
				                                           + i],
				                                           nodeArray[(j + 1) * arrangeConst 
				                                                     + i]);
			}
		}
		
		
		// Nodes must be added before edges, because addEdges rejects edges that refer to nodes the
		// graph does not know.
		ret.addNodes(nodeArray);
		ret.addEdges(edgeArray);
		
		return ret;
	}
	
	
	/**
	 * Returns a star graph of <code>arrangeConst</code> nodes,
	 * with one central node and <code>arrangeConst</code> - 1 
	 * peripheral nodes connected in a circular pattern.  
	 * 
	 * @param arrangeConst number of nodes
	 * @return a star graph
	 * @throws GraphException
	 */
	public static Graph starGraph(final int arrangeConst) throws GraphException {
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		
		if (arrangeConst <= 0) {
			return ret;
		}
		
		// A single node gets no edges.
		if (arrangeConst == 1) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, ""));
		} else if (arrangeConst == 2) {
			Node source = GraphModelFactory.makeDefaultNode(factory, "0");
			Node sink = GraphModelFactory.makeDefaultNode(factory, "1");
			
			
			ret.addNode(source);
			ret.addNode(sink);
			
			ret.addEdge(factory.newEdge(source, sink));
		} else {
			// Node 0 is the hub and nodes 1..k form the rim.
			int k = arrangeConst-1;
			

			Node[] nodeArray = new Node[k + 1];
			
			for (int i = 0; i < k + 1; i++) {
				nodeArray[i] = GraphModelFactory.makeDefaultNode(factory, Integer.toString(i));
			}
			
			// k spokes plus k rim edges; for arrangeConst=5 that is 4 + 4 = 8 edges.
			Edge[] edgeArray = new Edge[k + k];
			
			int l = 0;
			
			for (int i = 0; i < k; i++) {
				edgeArray[l++] = factory.newEdge(nodeArray[0],nodeArray[i + 1]);
			}
			
			
			for (int i = 0; i < k; i++) {
				// The modulo wraps the last rim node back to node 1; for k=4 this gives 1->2,
				// 2->3, 3->4, 4->1. For k=2 the rim is the opposite pair 1->2 and 2->1.
				edgeArray[l++] = factory.newEdge(nodeArray[i + 1],
						nodeArray[(i + 1) % k + 1]);
			}
			
			
			ret.addNodes(nodeArray);
			ret.addEdges(edgeArray);
		}
		
		return ret;
	}
	
	
	/**
	 * Returns a tree with nodes having exactly <code>arrangeConst</code>
	 * children up to a maximum of <code> levelConst </code> levels, including
	 * the top-level root.
	 * 
	 * @param levelConst maximum number of levels in the tree
	 * @param arrangeConst maximum number of children per node
	 * @return a tree
	 * @throws GraphException
	 */
	public static Graph treeGraph(final int levelConst, 
	        final int arrangeConst) throws GraphException {
	    // A null randomizer means every node below the level limit gets all its children, which
	    // gives a full tree of 1 + a + a^2 + ... nodes; for 3 levels and 2 children that is 7.
	    return treeGraph(levelConst, arrangeConst, null);
	}
	
	
	/**
	 * Returns a tree with nodes having maximally <code>arrangeConst</code>
	 * children up to a maximum of <code> levelConst </code> levels, including
	 * the top-level root. The tree is built such that the children of a node 
	 * whose adress is to be randomly determined by the client.
	 * 
	 * <p>
	 * To build such a random tree, the client supplies the 
	 * <code>randomizer</code> object which must be subclassed from 
	 * {@link com.fensanix.graph.model.GraphGeneration.TreeRandomizer} and 
	 * implement the <code> predicate() </code> method to control the randomness 
	 * of a node to get children added or not. </p>
	 * 
	 * @param levelConst maximum number of levels in the tree
	 * @param arrangeConst maximum number of children per node
	 * @param randomizer a custom randomization predicate
	 * @return a random tree
	 * @throws GraphException
	 */
	public static Graph treeGraph(final int levelConst, final int arrangeConst,
	        TreeRandomizer randomizer) throws GraphException {
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph tree = factory.newGraph();
		final String rootLabel = "root";
		// The root is level 1, so levelConst of 1 or less yields the root alone.
		Node root = GraphModelFactory.makeDefaultNode(factory, rootLabel);
		
		tree.addNode(root);
		
		addTreeChildren(factory, tree, root, arrangeConst, levelConst, 1, 
		        randomizer);
		
		return tree;
	}
	

	/**
	 * Adds <code>arrangeConst</code> children to the given node for 
	 * which <code>randomizer.predicate()</code> prevails.
	 */
	private final static void addTreeChildren(GraphModelFactory factory, 
	        Graph tree, Node parent, int arrangeConst, int levelConst, 
	        int level, TreeRandomizer randomizer) throws GraphException {
		// The predicate is asked once per parent, not once per child, so a node gets either all
		// arrangeConst children or none. The level passed is the parent's level.
		if (level < levelConst && (randomizer == null 
		        || randomizer.predicate(level))) {
			final String childBase = "c";
			
			for (int i = 0; i < arrangeConst; i++) {
				// Child labels are c0, c1, ... under every parent, so labels repeat across the
				// tree.
				Node child = GraphModelFactory.makeDefaultNode(factory, childBase + i);
				
				tree.addNode(child);
				tree.addEdge(factory.newEdge(parent, child));
				// The recursion is depth-first, and its depth is bounded by levelConst.
				addTreeChildren(factory, tree, child, arrangeConst, levelConst, 
				        level + 1, randomizer);
			}
		}
	}
	
	
	/**
	 * Returns a digraph with <code>arrangeConst</code> nodes where every
	 * possible ordered pair of nodes is connected by an edge.
	 * 
	 * @param arrangeConst number of nodes
	 * @return a digraph
	 * @throws GraphException
	 */
	public static Graph completeGraph(final int arrangeConst) 
		throws GraphException {
		
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		
		for (int i = 0; i < arrangeConst; i++) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, Integer.toString(i)));
		}
		
		// Nodes are read back from the graph so that edges connect the instances the graph
		// actually holds.
		Node[] nodes = ret.getNodeArray();
		
		for (int j = 0; j < arrangeConst; j++) {
			for (int k = 0; k < arrangeConst; k++) {
				// Self-loops are skipped, which leaves n(n-1) edges; 4 nodes give 12.
				if (j != k) {
					ret.addEdge(factory.newEdge(nodes[j], nodes[k]));
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns a digraph with <code>arrangeConst</code> nodes where 
	 * randomly chosen nodes are connected by randomly created edges.
	 * 
	 * @param arrangeConst number of nodes
	 * @param edgecount number of edges
	 * @return a digraph
	 * @throws GraphException
	 */
	public static Graph randomGraph(final int arrangeConst, int edgecount) 
	        throws GraphException {
		
		
		// n(n-1) is the most edges possible without self-loops or repeated ordered pairs; 4 nodes
		// allow at most 12.
		if (edgecount > arrangeConst * arrangeConst - arrangeConst) {
			throw new IllegalGraphException("Attempting to insert too many"
			        + " edges in graph.");
		}
		
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		ret.setMultiGraph(false);
		
		for (int i = 0; i < arrangeConst; i++) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "label"));
		}
		
		Random source = new Random();
		Node sourceNode;
		Node sinkNode;
		Node[] nodes = ret.getNodeArray();
		
		while (ret.getEdgeCount() < edgecount) {
			sourceNode = null;
			sinkNode = null;
			
			do {
				sourceNode = nodes[source.nextInt(arrangeConst)];
				sinkNode = nodes[source.nextInt(arrangeConst)];
			} while (sourceNode == sinkNode);
			
			try {
				ret.addEdge(factory.newEdge(sourceNode, sinkNode));
			} catch (GraphException g) {
				// If addEdge refuses the edge, it is dropped and a new pair is drawn; only
				// accepted edges count toward edgecount.
				continue;
			}
			
		}
		
		return ret;
	}
	
	
	/**
	 * Returns a random digraph with <code>arrangeConst</code> nodes, spanned 
	 * by a random tree with some chains closed into cycles.
	 * 
	 * @param arrangeConst number of nodes
	 * @return a circular graph
	 * @throws GraphException
	 */
	public static Graph randomCircular(int arrangeConst) throws GraphException {
	    final int chain = 15;
	    final int lazyness = 5;
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		
		Random r = new Random();
		
		int i, k;
		
		for (i = 1; i <= arrangeConst; i++) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "label"));
		}
		
		Node[] nodes = ret.getNodeArray();
		
		for (i = 1; i < arrangeConst; i++) {
			// Each node i is attached to a random earlier node, so the graph is spanned by a tree
			// rooted at node 0.
			ret.addEdge(factory.newEdge(nodes[Math.abs(r.nextInt()) % i], 
			        nodes[i]));
			
			// A chain starts with a chance of about 5 in i, and only while more than chain+1 nodes
			// remain after i.
			if (Math.abs(r.nextInt()) % i < lazyness && i + chain + 1 < arrangeConst 
			        - 1) {
				// The chain consumes the next 15 nodes by advancing i itself; starting at 10 it
				// links 10->11 ... 24->25 and leaves i at 25.
				for (k = 0; k < chain; k++) {
					ret.addEdge(factory.newEdge(nodes[i], nodes[i + 1]));
					i++;
				}
				// This back edge closes the cycle; in the example above it is 24->10.
				ret.addEdge(factory.newEdge(nodes[i - 1], nodes[i - chain]));
				
				// Up to lazyness-1 extra edges lead into the middle of the chain (i - 7). The
				// bound is redrawn on every test, so the count varies.
				for (k = 0; k < Math.abs(r.nextInt()) % lazyness; k++) {
					ret.addEdge(factory.newEdge(nodes[i - 1 + k], 
					        nodes[i - chain / 2]));
				}
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Adds new modules that comprise a random workflow
	 */
	private static void addWorkflowBlocks(Graph ret, int start, int stop, 
			int modulesLeft) throws GraphException {
		GraphModelFactory factory = GraphModelFactory.newInstance();
		
		Random r = new Random();
		// Block length is capped at a tenth of the remaining modules, but never below 3.
		int maxBlock = Math.max(modulesLeft/10, 3);
		
		// With nothing left to place, start is linked directly to stop.
		if (modulesLeft == 0) {
			// basic block done -> connect
			Node[] nodes = ret.getNodeArray();
			ret.addEdge(factory.newEdge(nodes[start], nodes[stop]));
			return;
		} else if (modulesLeft == 1) {
			// This relies on getNodeArray listing the node just added last.
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "vertex"));
			Node[] nodes = ret.getNodeArray();
			ret.addEdge(factory.newEdge(nodes[start], 
					nodes[ret.getNodeCount()-1]));
			ret.addEdge(factory.newEdge(nodes[ret.getNodeCount()-1], 
					nodes[stop]));
			return;
		}
		
		boolean newStartEndEdge = false;
		
		// The bound works out as "more than 4 left": below 5 the test compares modulesLeft with
		// itself and fails.
		while (modulesLeft > ((modulesLeft < 5) ? modulesLeft : 4)) {
		// introduce a nested sub-block
			int subBlockSize = 2 * modulesLeft / 3;
			
			if (subBlockSize <= 0) {
				continue;
			}
			
			modulesLeft -= subBlockSize + 2;
			
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "sub-Begin"));
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "sub-End"));
			
			Node[] nodes = ret.getNodeArray();
			
			ret.addEdge(factory.newEdge(nodes[start], nodes[nodes.length-2]));
			
			// Only the first sub-block's end node is linked to stop.
			if (!newStartEndEdge) {
				ret.addEdge(factory.newEdge(nodes[nodes.length-1], nodes[stop]));
				newStartEndEdge = true;
			}
			
			// The recursion fills the sub-block between its own begin and end nodes, which are the
			// last two nodes added.
			addWorkflowBlocks(ret, nodes.length-2, nodes.length-1, subBlockSize);
		}
		
		boolean newLastBlockEdge = false;
		
		while (modulesLeft > 0) {	
			// Block length lies between 1 and min(modulesLeft, maxBlock), so each pass removes at
			// least one module.
			int blockSize = 1 + (Math.abs(r.nextInt()) % Math.min(modulesLeft, 
					maxBlock));
			
			modulesLeft -= blockSize;
			
			for (int i = 0; i < blockSize; i++) {
				ret.addNode(GraphModelFactory.makeDefaultNode(factory, "v"));
			}
			
			Node[] nodes = ret.getNodeArray();
			// connect start with the block begin
			ret.addEdge(factory.newEdge(nodes[start], 
					nodes[nodes.length-blockSize]));
			
			// Only the first plain block's last node is linked to stop.
			if (!newLastBlockEdge) {
				// connect the first block's end with stop
				ret.addEdge(factory.newEdge(nodes[nodes.length-1], nodes[stop]));
				newLastBlockEdge = true;
			}
			
			// The nodes of a block are chained in the order they were added.
			for (int i = 0; i < blockSize-1; i++) {
				ret.addEdge(factory.newEdge(nodes[nodes.length-blockSize+i], 
						nodes[nodes.length-blockSize+i+1]));
			}
		}
		
	}
	
	/**
	 * Returns a random workflow digraph with no directed cycles, leading from 
	 * a start node to an end node.
	 * 
	 * @param arrangeConst number of nodes
	 * @return a workflow graph
	 * @throws GraphException
	 */
	public static Graph randomWorkflow(int arrangeConst) 
			throws GraphException {
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		
		// 0 yields an empty graph and 1 yields only the start node. Start is always index 0 and
		// end is index 1.
		if (arrangeConst > 0) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "start"));
		}
		
		if (arrangeConst > 1) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "end"));
			
			// Two of the requested nodes are start and end, so arrangeConst-2 remain to place
			// between them.
			addWorkflowBlocks(ret, 0, 1, arrangeConst-2);
		}
		
		return ret;
	}
	
	
	/**
	 * Returns a digraph of <code>arrangeConst</code> nodes with no 
	 * directed cycles but with some extra chords attached.
	 * 
	 * @param arrangeConst number of nodes
	 * @param arrangeVar number of chords
	 * @return a workflow graph
	 * @throws GraphException
	 */
	public static Graph randomWorkflow_old(int arrangeConst, int arrangeVar) 
		throws GraphException {
		
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		int i;
		
		Random r = new Random();
		
		for (i = 1; i <= arrangeConst; i++) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "label"));
		}
		
		Node[] nodes = ret.getNodeArray();
		
		// Every edge goes from a lower to a higher index, so this spanning tree has no cycles.
		for (i = 1; i < arrangeConst; i++) {
			ret.addEdge(factory.newEdge(nodes[Math.abs(r.nextInt()) % i], 
			        nodes[i]));
		}
		
		for (i = 1; i <= arrangeVar; i++) {
			// Chords always go from the first half to the second half; for n=10, s is in 0..4 and
			// t is in 5..9. Index order is kept, so chords add no cycles.
			int s = Math.abs(r.nextInt()) % (arrangeConst / 2);
			int t = arrangeConst / 2 + Math.abs(r.nextInt()) % (arrangeConst 
			        / 2);
			ret.addEdge(factory.newEdge(nodes[s], nodes[t]));
		}
		
		return ret;
	}
	
	
	/**
	 * Returns a digraph of <code>arrangeConst</code> nodes that forms a 
	 * random tree.
	 * 
	 * @param arrangeConst number of nodes
	 * @return a random tree
	 * @throws GraphException
	 */
	public static Graph randomTree(int arrangeConst) throws GraphException {
		GraphModelFactory factory = GraphModelFactory.newInstance();
		Graph ret = factory.newGraph();
		int i;
		
		Random r = new Random();
		
		for (i = 1; i <= arrangeConst; i++) {
			ret.addNode(GraphModelFactory.makeDefaultNode(factory, "label"));
		}
		
		Node[] nodes = ret.getNodeArray();
		
		// Each node after the first gets exactly one lower-index parent, giving n-1 edges and a
		// tree rooted at node 0.
		for (i = 1; i < arrangeConst; i++) {
			ret.addEdge(factory.newEdge(nodes[Math.abs(r.nextInt()) % i], 
			        nodes[i]));
		}
		
		return ret;
	}

}
