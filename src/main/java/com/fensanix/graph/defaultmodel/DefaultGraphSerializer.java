/*
 * Writes a whole graph into an AttributeList with optional CustomAttributes, a Nodes list and an
 * Edges list, the layout DefaultGraphBuilder reads. Each node and edge is serialized by its own
 * serializer, and all of them share one InternalIDPool, so node IDs and edge links come from the
 * same pool. Edges passed in separately are appended after the graph's own edges in the same Edges
 * list.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributePersistenceUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Graph;

import java.util.Collection;
import java.util.Iterator;

public class DefaultGraphSerializer implements Serializer
{

    private Graph graph;
    private final InternalIDPool idPool;
    /**
     * Optional extra edges to write along with the graph's own; null means none.
     */
    private Collection extraEdges;

    public DefaultGraphSerializer(Graph g, InternalIDPool pool)
    {
        this(g,pool,null);
    }
    
    
    public DefaultGraphSerializer(Graph g, InternalIDPool pool, Collection edgeCollection)
    {
        graph = g;
        idPool = pool;
        extraEdges = edgeCollection;
    }
    
    /* (non-Javadoc)
     * @see com.fensanix.generic.persistence.Serializer#serialize()
     */
    public AttributeList serialize() throws SerializeException
    {
        AttributeFactory af = null;
        AttributeList a = (af = AttributeFactory.newInstance()).newAttributeList();
        
        AttributeSet customAttributes = null;
        // Custom attributes are written only when present; if adding them fails, the error is
        // ignored and the list is written without them.
        if((customAttributes=graph.getCustomAttributes())!=null)
        {
            AttributeList customList = AttributePersistenceUtilities.convertCustomAttributes(af,customAttributes);
            try
            {
                a.add(af.newAttribute("CustomAttributes", customList));
            }
            catch (IllegalAttributeException iae){}
            catch (IllegalNameException ine){}
            catch (IllegalValueException ive){}
            catch (ConstraintViolationException cve){}
        }
        
        Iterator i=null;
        AttributeList atr = null;
        
        atr=af.newAttributeList();
        i = graph.getNodes();
        // Each node is cast to DefaultNodeInterface; an attribute error while adding one node
        // drops just that node from the list.
        while(i.hasNext())
            try
            {
                atr.add(af.newAttribute("Node", (new DefaultNodeSerializer((DefaultNodeInterface)i.next(), idPool)).serialize()));
            }
            catch (IllegalAttributeException iae){}
            catch (IllegalNameException ine){}
            catch (IllegalValueException ive){}
            catch (ConstraintViolationException cve){}
        try
        {
            a.add(af.newAttribute("Nodes", atr));
        }
        catch (IllegalAttributeException iae) {}
        catch (IllegalNameException ine){}
        catch (IllegalValueException ive){}
        catch (ConstraintViolationException cve){}
        
        // A fresh list collects the edges; as with nodes, an attribute error skips one edge, but a
        // SerializeException from DefaultEdgeSerializer ends the whole call.
        atr=af.newAttributeList();
        i = graph.getEdges();
        while(i.hasNext())
            try
            {
                atr.add(af.newAttribute("Edge", (new DefaultEdgeSerializer((DefaultEdgeInterface)i.next(), idPool)).serialize()));
            }
            catch (IllegalAttributeException iae){}
            catch (IllegalNameException ine){}
            catch (IllegalValueException ive){}
            catch (ConstraintViolationException cve){}
        
        // Extra edges land in the same list after the graph's edges, so the builder reads them
        // back as ordinary edges of this graph.
        if(extraEdges != null)
        {
            Iterator j = extraEdges.iterator();
            while(j.hasNext())
                try
                {
                    DefaultEdgeInterface edge = (DefaultEdgeInterface)j.next();
                    atr.add(af.newAttribute("Edge", (new DefaultEdgeSerializer(edge, idPool)).serialize()));
                }
                catch (IllegalAttributeException iae){}
                catch (IllegalNameException ine){}
                catch (IllegalValueException ive){}
                catch (ConstraintViolationException cve){}
        }
        
        
        try
        {
            // Edges is added even when empty; the builder reads it with getAttributeValue, not the
            // MayBeNull variant.
            a.add(af.newAttribute("Edges", atr));
        }
        catch (IllegalAttributeException iae){}
        catch (IllegalNameException ine){}
        catch (IllegalValueException ive){}
        catch (ConstraintViolationException cve){}
        
        return a;
    }

}
