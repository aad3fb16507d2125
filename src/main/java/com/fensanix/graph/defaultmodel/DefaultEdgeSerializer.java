/*
 * Turns one edge into an AttributeList that DefaultEdgeBuilder can read back. IDs for the edge and
 * its end nodes come from the shared InternalIDPool. Values equal to the builder's defaults, label
 * "link" and weight 1, are left out. Attribute and constraint errors surface as
 * SerializeException.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributePersistenceUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Edge;

public class DefaultEdgeSerializer implements Serializer
{
    
    private DefaultEdgeInterface edge;
    private final InternalIDPool idPool;
    
    public DefaultEdgeSerializer(DefaultEdgeInterface edge, InternalIDPool idPool)
    {
        this.edge = edge;
        this.idPool = idPool;
    }
    
    
    /* (non-Javadoc)
     * @see com.fensanix.generic.persistence.Serializer#serialize()
     */
    public AttributeList serialize() throws SerializeException
    {
        AttributeFactory af = null;
        AttributeList a = (af = AttributeFactory.newInstance()).newAttributeList();
        try
        {
            // Id goes first; it is the key under which the builder registers the rebuilt edge in
            // the pool.
            a.add(af.newAttribute("Id", this.idPool.createEdgeID(this.edge)));
            if(edge.getEdgeInfo()!=null)
                a.add(af.newAttribute("Info", edge.getEdgeInfo().toString()));
            
            String label = edge.getLabel();
            if(!label.equals("link"))
                a.add(af.newAttribute("Label", label));
            
            Attribute attr = null;
            AttributeSet as = null;
            // Attributes is written only when the edge has an "Edge" attribute holding a non-empty
            // set, the same wrapping the builder creates.
            if(((attr=edge.getAttributes().get("Edge"))!=null) && ((as=(AttributeSet)attr.getValue()) != null) && as.size() > 0)
                a.add(af.newAttribute("Attributes", as));
            
            AttributeSet customAttributes = null;
            if((customAttributes=edge.getCustomAttributes())!=null)
                a.add(af.newAttribute("CustomAttributes", AttributePersistenceUtilities.convertCustomAttributes(af,customAttributes)));
                
            int weight = edge.getWeight();
            if(weight != 1)
                a.add(af.newAttribute("Weight", new Integer(weight)));
                
            // Link is always added, since the builder reads it with getAttributeValue rather than
            // the MayBeNull variant.
            a.add(getLink(edge));
        }
        catch (AttributeException ae){ throw new SerializeException(ae.getMessage()); }
        catch (ConstraintViolationException cve){ throw new SerializeException(cve.getMessage()); }
        
        
        return a;
    }
    
    
    

    
    /**
     * Builds the Link attribute as "sourceID, targetID", for example "n1, n2"; a missing end
     * contributes an empty ID, giving ", n2". The comma is where the builder splits, and the space
     * is removed by its trim.
     */
    public Attribute getLink(Edge edge)
        throws ConstraintViolationException, AttributeException
    {
        
        
        String sourceID = "";
        String targetID = "";
        if(edge.getSource() != null)
            sourceID = this.idPool.createNodeID(edge.getSource());
        if(edge.getTarget() != null)
            targetID = this.idPool.createNodeID(edge.getTarget());
        return AttributeFactory.newInstance().newAttribute("Link", sourceID+", "+targetID);
    }
    
    
}
