/*
 * Static consistency checks for a subgraph against its inner graph, each reported through
 * Assert.check and each requiring a directed subgraph. verify first runs DefaultGraphVerifier on
 * the inner graph, then checks port wrappers, node count and edge count. The wrapper check walks
 * every distinct port of every inner node and requires a matching DefaultPortWrapper on the
 * subgraph.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.util.Assert;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;

import java.util.HashSet;
import java.util.Iterator;

public class DefaultSubgraphVerifier
{

    /**
     * The private constructor leaves only the static methods for use.
     */
    private DefaultSubgraphVerifier()
    {}

    public final static void verify(Subgraph sg)
    {
        Assert.check(
            sg.isDirected(),
            "Right now only directed Subgraphs are verified!");
        Graph g = sg.getGraphInternal();

        DefaultGraphVerifier.verify(g);
        verifyPortWrappers(sg);
        verifyNodeCount(sg);
        verifyEdgeCount(sg);
    }

    public final static void verifyPortWrappers(Subgraph sg)
    {
        Assert.check(
            sg.isDirected(),
            "Right now only directed Subgraphs are verified!");

        Graph g = sg.getGraphInternal();

        // Iterate over all ports in the internal graph
        for (Iterator it = getAllKnownPorts(g); it.hasNext();) {
            // Every port of every inner node, hierarchical or not, must have a wrapper found by
            // ID. That wrapper must be a DefaultPortWrapper whose wrapped port has the same ID and
            // is equal to the port.
            Port p = (Port) it.next();
            Port wp = sg.getPortByWrappedPortID(p.getID());
            Assert.check(
                wp != null,
                "graph model contains a port which has no associated portwrapper in the subgraph");
            Assert.check(
                wp instanceof DefaultPortWrapper,
                "Unknown port wrapper type");
            DefaultPortWrapper pw = (DefaultPortWrapper) wp;
            Assert.check(
                p.getID() == pw.getWrappedPort().getID(),
                "DefaultPortWrapper has different ID than its wrapped port");
            Assert.check(
                pw.getWrappedPort().equals(p),
                "DefaultPortWrapper wraps a wrong port model");
        }
    }

    public final static void verifyNodeCount(Subgraph sg)
    {
        Assert.check(
            sg.isDirected(),
            "Right now only directed Subgraphs are verified!");
        Graph g = sg.getGraphInternal();
        // DefaultSubgraph forwards its counts to the inner graph, so for it these two count checks
        // hold unless getGraphInternal returns some other graph.
        Assert.check(
            sg.getNodeCount() == g.getNodeCount(), 
            "Subgraph has a different node count than its internal graph model has!");
    }

    public final static void verifyEdgeCount(Subgraph sg)
    {
        Assert.check(
            sg.isDirected(),
            "Right now only directed Subgraphs are verified!");
        Graph g = sg.getGraphInternal();
        Assert.check(
            sg.getEdgeCount() == g.getEdgeCount(), 
            "Subgraph has a different edge count than its internal graph model has!");
    }

    public final static Iterator getAllKnownPorts(Graph graph)
    {
        // The HashSet removes ports that appear in more than one node's list, by equals and
        // hashCode; its iteration order is unspecified.
        HashSet ports = new HashSet();
        for (Iterator it = graph.getNodes(); it.hasNext();) {
            Node n = (Node) it.next();
            ports.addAll(n.getPorts());
        }
        return ports.iterator();

    }

}
