package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Subgraph;

import java.util.Iterator;

/**
 * <tt>DefaultSubgraphSerializer</tt> is the default serializer for Subgraph objects.
 * A <tt>DefaultSubgraphSerializer</tt> creates a <tt>AttributeList</tt> containing
 * the Subgraph elements. To create the proper <tt>AttributeList</tt>, the
 * nodes and the edges of the Subgraph are serialized by calling
 * the corresponding <tt>DefaultNodeSerializer</tt> and
 * <tt>DefaultEdgeSerializer</tt>.
 */
public class DefaultSubgraphSerializer implements Serializer
{

    private Subgraph subgraph; // this is the subgraph object to serialize
    private final InternalIDPool idPool;

    public DefaultSubgraphSerializer(Subgraph subgraph, InternalIDPool idPool)
    {
        this.subgraph = subgraph;
        this.idPool = idPool;
    }

    /**
     * The result holds "Nodes" followed by "Edges", each with one "Node" or "Edge" entry per
     * element in iteration order.
     */
    public AttributeList serialize() throws SerializeException
    {

        AttributeFactory factory = AttributeFactory.newInstance();

        AttributeList subgraphList = factory.newAttributeList();
        // If a nested serializer fails, its SerializeException is passed on. A rejected attribute
        // name or value is thrown as a SerializeException. No partial list is returned.
        try {
            // Step 1:
            // write nodes
            // this is done one-by-one
            AttributeList nodeList = factory.newAttributeList();
            Iterator i = subgraph.getNodes();
            while (i.hasNext()) {
                // Every node must implement DefaultNodeInterface and every edge
                // DefaultEdgeInterface, or the cast throws ClassCastException.
                DefaultNodeInterface node = (DefaultNodeInterface) i.next();
                nodeList.add(
                    factory.newAttribute(
                        "Node",
                        new DefaultNodeSerializer(node, idPool).serialize()));
            }
            subgraphList.add(factory.newAttribute("Nodes", nodeList));
            // Step 2:
            // write edges
            AttributeList edgeList = factory.newAttributeList();
            Iterator j = subgraph.getEdges();
            while (j.hasNext()) {
                DefaultEdgeInterface edge = (DefaultEdgeInterface) j.next();
                edgeList.add(
                    factory.newAttribute(
                        "Edge",
                        new DefaultEdgeSerializer(edge, idPool).serialize()));
            }
            subgraphList.add(factory.newAttribute("Edges", edgeList));
        } catch (IllegalAttributeException e) {
            throw new SerializeException(e.getMessage());
        } catch (IllegalNameException e) {
            throw new SerializeException(e.getMessage());
        } catch (IllegalValueException e) {
            throw new SerializeException(e.getMessage());
        } catch (ConstraintViolationException e) {
            throw new SerializeException(e.getMessage());
        }
        return subgraphList;

    }

}
