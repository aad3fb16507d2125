package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.util.Assert;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * This class provides static methods to verify the consistency
 * of <code>Graph</code> objects.
 *
 */
public class DefaultGraphVerifier {

    
    //##################################################
    //### HIDDEN CONSTRUCTOR 
    //##################################################
    
    /**
     * Hidden constructor.
     */
    private DefaultGraphVerifier(){}
    
    
    //##################################################
    //### STATIC INTERFACE 
    //##################################################
    /**
     * Verifies the correctness of the given graph.
     * @param g the <code>Graph</code> that gets verified.
     */
    public static final void verify(Graph g)
    {
        // Only directed graphs are accepted. Every failed check is reported through Assert rather
        // than as a return value.
        Assert.check(g.isDirected(), "Right now only directed Graphs are verifed!!");
        verifyEdges(g);
        verifyNodes(g);
    }
    
    
    public static final void verifyEdges(Graph g)
    {
        for(Iterator i = g.getEdges(); i.hasNext();)
        {
            Edge edge = (Edge)i.next();
            // An ID of -1 marks an edge that no graph has assigned an ID to.
            Assert.check(edge.getID() != -1,"edge is not added to graph");
            Assert.check(g.getEdgeByID(edge.getID())!=null,"graph contains unknown edge");
            Node source = edge.getSource();
            Node target = edge.getTarget();
            // Source and target must be non-null, since their IDs are read directly.
            Assert.check(g.getNodeByID(source.getID())!=null,"unknown source node");
            Assert.check(g.getNodeByID(target.getID())!=null,"unknown target node");
            
            // The same-graph check needs DefaultNode on both ends; any other node type fails
            // verification outright.
            if(source instanceof DefaultNode && target instanceof DefaultNode)
            {
                DefaultNode dnSource = (DefaultNode)source;
                DefaultNode dnTarget = (DefaultNode)target;
                Assert.check(dnSource.getGraph() == dnTarget.getGraph(),"source and target nodes are not in same graph!");
            }
            else
                Assert.fail("cannot verify that source and target nodes belong to same graph");
            
            Assert.check(source.getOutboundEdges().contains(edge),"edge redundancy violated outbound");
            Assert.check(target.getInboundEdges().contains(edge),"edge redundancy violated inbound");
            
            // This scans every node for every edge, so the cost grows as edges times nodes.
            verifyEdgeIsNotInDifferentInAndOutboundLists(edge, g);
        }
    }
    
    
    /**
     * Verifies that the given edge is not in the outboundlist of
     * one node and the inboundlist of another node.
     * Of course it might be in the outbound list of the source node
     * and in the inbound list of the target node.
     * @param edge the Edge that gets verified.
     * @param g the Graph whose nodes are checked.
     */
    public static final void verifyEdgeIsNotInDifferentInAndOutboundLists(Edge edge, Graph g)
    {
        // The owning node is matched by ID, not by identity.
        for(Iterator i = g.getNodes(); i.hasNext();)
        {
            Node n = (Node)i.next();
            Assert.check(!n.getOutboundEdges().contains(edge) || edge.getSource().getID() == n.getID(),
                    "Edge is outbound edge of two different nodes!!" + '\n' + "Edge: " + edge);
            Assert.check(!n.getInboundEdges().contains(edge) || edge.getTarget().getID() == n.getID(),
                    "Edge is inbound edge of two different nodes!!" + '\n' + "Edge: " + edge);
        }
    }
    
    public static final void verifyNodes(Graph g)
    {
        //The edges of a node are contained in the graph.
        //The list of outbound nodes contains the target node of all outbound edges.
        //The list of inbound nodes contains all source nodes of the inbound edges.
        //All adjacent nodes of a node are contained in the graph.
        for(Iterator i = g.getNodes(); i.hasNext();)
        {
            Node n = (Node)i.next();
            Assert.check(n.getID()!=-1,"node is not added to the graph"+'\n'+"Node: "+n);
            Assert.check(g.getNodeByID(n.getID())!=null,"Unknown node in graph!"+'\n'+"Node: "+n);
            verifyOutboundEdges(n, g);
            verifyInboundEdges(n,g);
            verifyAdjacentNodesOf(n, g);
            
            // Subgraph nodes are also checked with their own verifier.
            if(n instanceof Subgraph)
                DefaultSubgraphVerifier.verify((Subgraph)n);
        }
    }
    
    
    
    
    
    /**
     * Each adjacent node must be in g and backed by at least one edge in the matching direction.
     */
    public static final void verifyAdjacentNodesOf(Node n, Graph g)
    {
    	for(Iterator i = n.getOutboundNodes().iterator(); i.hasNext();)
        {
            Node adjacentNode = (Node)i.next();
            Assert.check(g.getNodeByID(adjacentNode.getID())!=null,"unknown node in outboundNodes list of node: "+n);
            Assert.check(hasEdgeBetween(n,adjacentNode, n.getOutboundEdges()),"no outbound edge to adjacent node");
        }
    	for(Iterator i = n.getInboundNodes().iterator(); i.hasNext();)
        {
            Node adjacentNode = (Node)i.next();
            Assert.check(g.getNodeByID(adjacentNode.getID())!=null,"unknown node in inboundNodes list of node: "+n);
            Assert.check(hasEdgeBetween(adjacentNode, n, n.getInboundEdges()),"no inbound edge to adjacent node");
        }
    }
    
    
    
    /**
     * Copies the iterator into a list so membership can be tested with contains.
     */
    private static final List toList(Iterator i)
    {
        List l = new ArrayList();
        while(i.hasNext())
            l.add(i.next());
        return l;
    }
    
    
    
    /**
     * Direction matters: only an edge from n1 to n2 counts, with both ends compared by ID.
     */
    private static final boolean hasEdgeBetween(Node n1, Node n2, List l)
    {
        for(Iterator i = l.iterator(); i.hasNext();)
        {
            Edge e = (Edge)i.next();
            if(e.getSource().getID() == n1.getID() && e.getTarget().getID() == n2.getID())
                return true;
        }
        return false;
    }
    
    
    /**
     * Verifies the outbound edges of the given node.
     * All outbound edges of a node must be contained in the graph.
     * The target node of every outbound edge is in a list of all outbound Nodes.
     * @param n the Node for which the outboundEdges get verified.
     * @param g the Graph that contains the Node.
     */
    private static final void verifyOutboundEdges(Node n, Graph g)
    {
        // The graph's edge list is rebuilt on each call, once per node, so verifyNodes costs nodes
        // times edges.
        List gEdges = toList(g.getEdges());
        for(Iterator i = n.getOutboundEdges().iterator(); i.hasNext();)
        {
            Edge e = (Edge)i.next();
            Assert.check(gEdges.contains(e),"unknown edge in outboundEdges list of node: "+n);
            Assert.check(n.getOutboundNodes().contains(e.getTarget()),"unknown target node in outboundEdge: "+e);
        }
    }
    
    /**
     * Verifies the inbound edges of the given node.
     * All inbound edges of a node must be contained in the graph.
     * The source node of every inbound edge is contained in the list of inbound nodes.
     * @param n the Node for which the inboundEdges get verified.
     * @param g the Graph that contains the Node.
     */
    private static final void verifyInboundEdges(Node n, Graph g)
    {
    	List gEdges = toList(g.getEdges());
        for(Iterator i = n.getInboundEdges().iterator(); i.hasNext();)
        {
            Edge e = (Edge)i.next();
            Assert.check(gEdges.contains(e),"unknown edge in outboundEdges list of node: "+n);
            Assert.check(n.getInboundNodes().contains(e.getSource()),"unknown source node in outboundEdge: "+e);
        }
    }
    
    
}
