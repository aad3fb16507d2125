/*
 * Changes an existing graph in place by deleting random edges or nodes, adding random new edges,
 * or appending default nodes. The deletion methods copy the graph's elements into an array,
 * shuffle it with MathUtil.randomPermutation, and remove elements from the front. addEdges keeps
 * one list of nodes that can still take outgoing edges and one of nodes that can still take
 * incoming edges, and drops nodes from them as they fill up.
 */
package com.fensanix.graph.model;

import com.fensanix.generic.math.MathUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * This class defines utility methods for manipulation of graphs.
 * 
 */
public final class GraphManipulation {
	
	private GraphManipulation() {
	
	}


	public final static void deleteRandomEdges(final Graph graph, 
			final int edgeCount) throws GraphException {
		
		// The request is capped at the current edge count, so asking for more than exist removes
		// at most every edge.
		final int deletions = Math.min(edgeCount, graph.getEdgeCount());
		
		Edge[] edgeArray = new Edge[graph.getEdgeCount()];
		int i = 0;

		for (Iterator it = graph.getEdges(); it.hasNext();) {
			edgeArray[i++] = (Edge) it.next();
		}
		
		MathUtil.randomPermutation(edgeArray);
		
		// The loop also stops once the graph has no edges left.
		for (int k = 0; k < deletions && graph.getEdgeCount() > 0; k++) {
			graph.removeEdge(edgeArray[k]);
		}
		
	}
	
	
	public final static void deleteRandomNodes(final Graph graph, 
			final int nodeCount) throws GraphException {
		
		final int deletions = Math.min(nodeCount, graph.getNodeCount());
		
		Node[] nodeArray = new Node[graph.getNodeCount()];
		
		int i = 0;
		
		for (Iterator it = graph.getNodes(); it.hasNext();) {
			nodeArray[i++] = (Node) it.next();
		}
		
		MathUtil.randomPermutation(nodeArray);
		
		for (int k = 0; k < deletions && graph.getNodeCount() > 0; k++) {
			graph.removeNode(nodeArray[k]);
		}
		
	}
	
	
	public static final void addEdges(final Graph graph, final int edgeCount) 
	        throws GraphException {
		
	    final int arrangeConst = graph.getNodeCount();
		// A digraph with no loops on n nodes holds at most n*n-n edges; for example, 4 nodes hold
		// 12, so a graph with 12 edges gets nothing added.
		if (graph.getEdgeCount() >= arrangeConst * arrangeConst - arrangeConst)
		    return;
	    
	    Node[] nodes = graph.getNodeArray();
	    ArrayList sources = new ArrayList();
	    ArrayList targets = new ArrayList();
	    for (int i = 0; i < nodes.length; i++) {
	    	Node node = nodes[i];
	    	
	    	// At most edgeCount source candidates are kept, and only nodes whose outdegree is
	    	// below n-1.
	    	if (sources.size() < edgeCount && node.getOutdegree() < (arrangeConst - 1))
	    		sources.add(node);
	    	if (node.getIndegree() < (arrangeConst - 1))
	    		targets.add(node);
	    }
	
	    GraphModelFactory factory = GraphModelFactory.newInstance();
	    Random source = new Random();
	    for (int i = 0; i < edgeCount; i++) {
	    	int k = source.nextInt(sources.size());
	    	Node s = (Node) sources.get(k);
	    		Node t = null;
	    		int w = -1;
	    		// The scan takes the first target that differs from s and is not already connected
	    		// from it; if there is none, the method returns, possibly with fewer than
	    		// edgeCount edges added.
	    		for (int j = 0; j < targets.size(); j++) {
	    			w=j;
	    			t = (Node) targets.get(w);
		    		if (s != t && s.isConnectedToNode(t) == null)
		    			break;
		    		t = null;
	    		}
	    		if (t == null) return;
	    		graph.addEdge(factory.newEdge(s, t));
	    		// A node that has filled up leaves its list, and the method stops once either list
	    		// is empty.
	    		if (s.getOutdegree() == (arrangeConst - 1)) 
	    			if (swapRemoveAt(sources, k) == 0) return;
	    		if (t.getIndegree() == (arrangeConst - 1)) 
	    			if (swapRemoveAt(targets, w) == 0) return;
	    }
	}

	/**
	 * Removes the element by moving the last element into its slot, so list order is not kept;
	 * returns the new size.
	 */
	private static int swapRemoveAt(final ArrayList a, final int index) {
	    swapElements(a, index, a.size() - 1);
	    
	    a.remove(a.size() - 1);
	    return a.size();
	}


	private static void swapElements(ArrayList a, int i, int j) {
	    // ArrayList.set returns the old value, which lets a single line swap the two slots.
	    a.set(i, a.set(j, a.get(i)));
        
    }


    public static final void addNodes(final Graph graph, final int nodeCount) 
			throws GraphException {
		// At least one node is always added, even when nodeCount is zero or negative; nodes are
		// labelled "new node 0", "new node 1" and so on.
		final int nNodes = Math.max(nodeCount, 1);
		final GraphModelFactory factory = GraphModelFactory.newInstance();
		for(int n = 0; n<nNodes; n++) {
			Node tempNode=GraphModelFactory.makeDefaultNode(factory, 
			        "new node " + n);
			graph.addNode(tempNode);
		}
	}

}
