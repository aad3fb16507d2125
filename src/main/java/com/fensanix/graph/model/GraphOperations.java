package com.fensanix.graph.model;

import com.fensanix.generic.util.Assert;
import com.fensanix.graph.algorithm.BiconnectedDFS;
import com.fensanix.graph.algorithm.DFS;
import com.fensanix.graph.algorithm.DFSVisitorAdapter;
import com.fensanix.graph.algorithm.TopologicalSort;

import java.util.Iterator;

/**
 * GraphOperations.java is the class of operations available for a given
 * graph instance.
 */
public final class GraphOperations {

    /**
     * Private constructor for preventing instances of this class.
     */
    private GraphOperations() {
    }

    /**
     * Checks if the given graph is connected or not.
     * 
     * @param graph The graph to check.
     * @return <code>true</code> if the graph is connected,
     *         <code>false</code> otherwise.
     */
    public static final boolean isConnected(Graph graph) {
        // The graph itself is switched to undirected for the call, so the original direction is
        // kept to restore it afterwards.
        boolean oldType = graph.isDirected();
        // Since graph connection is computed on undirected graphs,
        // we temporarily switch the type of the graph to UNDIRECTED
        // and reset the type at the end of the calculation.
        graph.setDirected(false);
        DFS dfs = new DFS();
        // A plain adapter is enough because only the connectivity result of the traversal is used.
        dfs.apply(graph, new DFSVisitorAdapter());
        graph.setDirected(oldType);
        return dfs.isConnected();
    }

    /**
     * Checks if the given undirected graph is biconnected or not, i.e. whether
     * there are no articulation points. Note that the given graph is
     * temporarily switched to UNDIRECTED in case it was DIRECTED.
     * 
     * @param graph The graph to check.
     * @return <code>true</code> if the given graph is biconnect,
     *         <code>false</code> otherwise.
     */
    public static final boolean isBiconnected(Graph graph) {
        // Saved so the caller's direction is restored once the biconnectivity check is done.
        boolean oldType = graph.isDirected();
        // Since biconnection is computed based on an undirected graph,
        // we temporarily switch the type of the graph to UNDIRECTED
        // and reset the type at the end of the calculation.
        graph.setDirected(false);

        BiconnectedDFS bcdfs = new BiconnectedDFS();
        bcdfs.apply(graph);
        graph.setDirected(oldType);
        return bcdfs.isBiconnected();
    }

    /**
     * Checks whether there are any cycles within the given graph.
     * 
     * @param graph The graph to check.
     * @return <code>true</code> if there are any cycles,
     *         <code>false</code> otherwise.
     */
    public static final boolean hasCycle(final Graph graph) {
        final TopologicalSort topoSort = new TopologicalSort();
        try {
            return topoSort.apply(graph, null);
        } catch (GraphException e) {
            // Any GraphException is reported through Assert.fail; the false below is reached only
            // if that call returns normally.
            Assert.fail("unexpected exception occured " + "during cycle detection");
        }
        return false; 
    }

    /**
     * Checks if the given graph is a tree or not.
     * 
     * @param graph The graph to check.
     * @return <code>true</code> if the graph is a tree <code>false</code>
     *         otherwise.
     */
    public static final boolean isTree(final Graph graph) {
        // True only when findRoot finds a root: connected, no directed cycle, one node of indegree
        // 0 and all others of indegree 1.
        return findRoot(graph) != null;
    }

    /**
     * Checks whether the given graph is binary tree or not.
     * 
     * @param graph The graph to check.
     * @return <code>true</code> whether the graph is a binary tree,
     *         <code>false</code> otherwise.
     */
    public static final boolean isBinaryTree(final Graph graph) {
        return findRootNode(graph, true) != null;
    }

    /**
     * Finds the root node within the given graph.
     * 
     * @param graph Graph to check for root.
     * @return The root node of the given graph or <code>null</code> if it
     *         does not contain one (e.g. in case of a non-tree graph).
     */
    public static final Node findRoot(final Graph graph) {
        return findRootNode(graph, false);
    }

    /**
     * Finds the root node of the given graph if it is a (binary) tree and if
     * it is connected. If the given graph is no (binary-)tree or if it is not
     * connected then <code>null</code> is returned.
     * 
     * @param graph
     *            Graph to check
     * @param binaryOnly
     *            If <code>true</code> then additionally the binary aspect
     *            is checked such that a graph is declared as wrong if any
     *            of its non-root nodes has an outdegree greater 2.
     * @return Root node of (binary-)tree or <code>null</code> if wrong type.
     */
    private static final Node findRootNode(final Graph graph,
            final boolean binaryOnly) {
        
        // Connectivity is tested on the undirected view and cycles on the directed view, so the
        // caller's direction must be restored on the way out.
        boolean oldType = graph.isDirected();
        // temporarily switch to UNDIRECTED since
        // connectivity is to be checked on undirected graphs
        graph.setDirected(false);
        Node root = null;
        DFS dfs = new DFS();
        dfs.apply(graph, new DFSVisitorAdapter());
        if (dfs.isConnected()) {
            // switch back to DIRECTED in order to check for cycles
            graph.setDirected(true);
            // hasCycle does not change the direction itself, so it runs on the directed view set
            // just above.
            if (!hasCycle(graph)) {
                boolean possibleTree = true;
                for (Iterator it = graph.getNodes(); it.hasNext();) {
                    final Node curr = (Node) it.next();
                    // Example: root r with children a and b has indegrees 0, 1, 1, so r becomes
                    // the root. Two nodes of indegree 0, or any node of indegree 2, rule the graph
                    // out.
                    if (curr.getIndegree() != 1) {
                        // only a single node with indegree 0 (the root)
                        // is allowed besides nodes with indegree 1
                        if (root != null || curr.getIndegree() != 0) {
                            possibleTree = false;
                            break;
                        }
                        root = curr;
                    }
                    // in case we want a binary tree remember that only the
                    // root node may have an outdegree greater 2!
                    if (binaryOnly && (root == null || curr != root)
                            && curr.getOutdegree() > 2) {
                        // A binary violation clears root and stops the loop. possibleTree stays
                        // true, so the null root is what makes the result null.
                        root = null;
                        break;
                    }
                }
                // root may already be set when a later node fails the indegree rule, so it is
                // discarded here.
                root = (!possibleTree ? null : root);
            }
        }
        // reset to original graph type
        graph.setDirected(oldType);
        return root;
    }
}
