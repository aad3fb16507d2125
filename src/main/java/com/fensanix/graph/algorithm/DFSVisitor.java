/*
 * Callbacks from a DFS run. startGraph comes first and startDFSTree marks each new root. startNode
 * and endNode bracket each node, and the recursion hooks wrap each tree edge. backEdge fires once
 * per non-tree edge, usedAdjacentNodeEncountered fires for every already-numbered neighbour, and
 * endGraph comes last.
 */
package com.fensanix.graph.algorithm;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;

/**
 * Visitor interface to handle the DFS algo properly.
 */
public interface DFSVisitor {
    
    public void startGraph(Graph graph);

    public void endGraph(Graph graph);
    
    public void startNode(Graph graph, Node node, Node parent);

    public void endNode(Graph graph, Node node, Node parent);

    public void beforeRecursion(Graph graph, Edge edge, Node target);

    public void afterRecursion(Graph graph, Edge edge, Node target);
    
    public void backEdge(Graph graph, Edge edge);
    
    public void usedAdjacentNodeEncountered(Graph graph, Edge edge, 
            Node adjacentNode);
        
    public void startDFSTree(Graph graph, Node node);    
}
