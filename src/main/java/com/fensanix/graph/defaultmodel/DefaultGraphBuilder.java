/*
 * Rebuilds a Graph from a persisted AttributeList holding a Nodes list and an Edges list. Each
 * node, plain or subgraph, is built by its own builder, added to the graph and registered in the
 * shared InternalIDPool under its Id. Edges are read only afterwards, because each
 * DefaultEdgeBuilder looks its end nodes up in that pool.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributePersistenceUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;

import java.util.Iterator;

public class DefaultGraphBuilder implements Builder
{
    
    private final InternalIDPool idPool;
    
    /**
     * Carries a built node and, for subgraphs, the inner graph reported by the subgraph builder;
     * readNodes uses only the node.
     */
    private class NodeGraphPair
    {
        Node node;
        Graph graph;
    }
    
    
    public DefaultGraphBuilder(InternalIDPool idPool)
    {
        this.idPool = idPool;
    }

    
    /* (non-Javadoc)
     * @see com.fensanix.generic.persistence.Builder#build(com.fensanix.generic.attribute.AttributeList)
     */
    public Object build(AttributeList a) throws BuildException
    {
        Graph g = GraphModelFactory.newInstance().newGraph();
        AttributeSet customAttributes = null;
        if((customAttributes=AttributePersistenceUtilities.createCustomAttributes(a))!=null)
            g.setCustomAttributes(customAttributes);
        // Nodes must be read before Edges so that each edge's Link can resolve its node IDs
        // through the pool.
        readNodes((AttributeList)BuilderUtilities.getAttributeValue(a, "Nodes", AttributeList.class), g);
        readEdges((AttributeList)BuilderUtilities.getAttributeValue(a, "Edges", AttributeList.class), g);
        return g;
    }
    
    
    
    protected void readEdges(AttributeList a, Graph g) throws BuildException
    {
        AttributeList edgeAttrib;
        DefaultEdgeBuilder edgeBuilder = null;
        
        // Each Edge entry gets a fresh builder bound to this graph; a BuildException from any one
        // edge aborts the whole build.
        Iterator i = a.get("Edge");
        while(i.hasNext())
        {
            edgeAttrib = (AttributeList)((Attribute)i.next()).getValue();
            (edgeBuilder = new DefaultEdgeBuilder(g, this.idPool)).build(edgeAttrib);
        }
    }
    
    
    
    protected void readNodes(AttributeList a, Graph g) throws BuildException
    {
        AttributeList nodeAttrib;
        
        NodeGraphPair nodeGraphPair = null;
        String id = null;
        Iterator i = a.get("Node");
        while(i.hasNext())
        {
            nodeAttrib = (AttributeList)((Attribute)i.next()).getValue();
            String category = null;
            // Only the presence of Type matters: any value makes the entry a subgraph, and no
            // value makes it a plain node.
            if((category = (String)BuilderUtilities.getAttributeValueMayBeNull(nodeAttrib, "Type", String.class))==null)
                nodeGraphPair = createNode(nodeAttrib);
            else
                nodeGraphPair = createSubgraph(nodeAttrib);
            id = (String)BuilderUtilities.getAttributeValue(nodeAttrib, "Id", String.class);
            try
            {
                // If the graph rejects the node, the exception is swallowed and the node is also
                // kept out of the pool, so later edges naming its Id cannot resolve it.
                g.addNode(nodeGraphPair.node);
                this.idPool.addNode(id, nodeGraphPair.node);
            }
            catch (IllegalNodeException ine){}
        }
    }
    
    
    
    
    
    protected NodeGraphPair createNode(AttributeList nodeAttrib) throws BuildException
    {
        DefaultNodeBuilder nodeBuilder = null;
        Node n = (Node)(nodeBuilder = new DefaultNodeBuilder(idPool)).build(nodeAttrib);
        NodeGraphPair ret = new NodeGraphPair();
        ret.node = n;
        return ret;
    }
    
    
    
    protected NodeGraphPair createSubgraph(AttributeList nodeAttrib) throws BuildException
    {
        Subgraph n = null;
        DefaultSubgraphBuilder subgraphBuilder = null;
        n = (Subgraph)(subgraphBuilder = new DefaultSubgraphBuilder(idPool)).build(nodeAttrib);
        NodeGraphPair ret = new NodeGraphPair();
        ret.node = n;
        // The subgraph builder is kept in a variable so its inner graph can be fetched after build
        // returns.
        ret.graph = subgraphBuilder.getGraph();
        return ret;
    }
    
}
