/*
 * Rebuilds one Edge from a persisted AttributeList, reversing what DefaultEdgeSerializer writes.
 * The Link value names source and target node IDs, which are resolved through the shared
 * InternalIDPool, so those nodes must be registered before the edge is built. The new edge is
 * added to the graph when both ends resolved, registered in the pool under its Id, and then given
 * its label, weight and nested attributes. Label and weight fall back to the same defaults the
 * serializer leaves out.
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
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.EdgeInfo;
import com.fensanix.graph.model.EdgeInfoGenerator;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.GraphObjectInfoGeneratorRegistry;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;

public class DefaultEdgeBuilder implements Builder{

    
    /**
     * May be null; then the edge is only registered in the pool and is not added to any graph.
     */
    private Graph graph;
    private final InternalIDPool idPool;
    
    public DefaultEdgeBuilder(Graph graph, InternalIDPool idPool)
    {
        this.graph = graph;
        this.idPool = idPool;
    }
    
    
    /* (non-Javadoc)
     * @see com.fensanix.generic.persistence.Builder#build(com.fensanix.generic.attribute.AttributeList)
     */
    public Object build(AttributeList a) throws BuildException
    {
        // Link holds "sourceID, targetID"; it is split at the first comma and both halves are
        // trimmed, so "n1, n2" yields "n1" and "n2". A Link without a comma makes indexOf return
        // -1 and substring throw.
        String link = (String)BuilderUtilities.getAttributeValue(a, "Link", String.class);
        String edgeID = (String)BuilderUtilities.getAttributeValue(a, "Id", String.class);
        String[] idPair = new String[2];
        idPair[0] = link.substring(0, link.indexOf(','));
        idPair[1] = link.substring(link.indexOf(',') + 1);
        
        String sourceID = idPair[0].trim();
        String targetID = idPair[1].trim();
        
        EdgeInfo edgeInfo = null;
        String info = null;
        EdgeInfoGenerator egi = null;
        // Info becomes an EdgeInfo only when a generator is registered; otherwise the text is
        // dropped and the edge gets null info.
        if((info = (String)BuilderUtilities.getAttributeValueMayBeNull(a, "Info", String.class))!=null)
            if((egi=GraphObjectInfoGeneratorRegistry.getEdgeInfoGenerator())!=null)
                edgeInfo =  egi.generateEdgeInfo(info);
        
        // Both node IDs are looked up in the pool, so the nodes must have been registered by
        // earlier node building.
        Edge edge = GraphModelFactory.newInstance().newEdge(idPool.getNode(sourceID), idPool.getNode(targetID), edgeInfo);
        AttributeSet customAttributes = null;
        if((customAttributes=AttributePersistenceUtilities.createCustomAttributes(a))!=null)
            edge.setCustomAttributes(customAttributes);
        
        
        try
        {
            // An edge whose source or target did not resolve stays out of the graph but is still
            // registered in the pool under its Id.
            if(graph != null)
                if((edge.getSource() != null) && (edge.getTarget() != null)) 
                    graph.addEdge(edge);
            idPool.addEdge(edgeID, edge);
            
            
            // If addEdge or the pool registration throws, the label, weight and attributes below
            // are skipped, and the build fails.
            String label = null;
            // A missing Label or Weight falls back to "link" or 1, the values the serializer
            // omits, so a round trip keeps them.
            if((label = (String)BuilderUtilities.getAttributeValueMayBeNull(a, "Label", String.class))==null)
                edge.setLabel("link");
            else
                edge.setLabel(label);
            
            
            Integer weight = null;
            if((weight = (Integer)BuilderUtilities.getAttributeValueMayBeNull(a, "Weight", Integer.class))==null)
                edge.setWeight(1);
            else
                edge.setWeight(weight.intValue());
                
            AttributeSet attribs = null;
            if((attribs = (AttributeSet)BuilderUtilities.getAttributeValueMayBeNull(a, "Attributes", AttributeSet.class))!=null)
            {
                try
                {
                    AttributeFactory af = AttributeFactory.newInstance();
                    AttributeSet attr = af.newAttributeSet();
                    // The read set is cloned and wrapped under the name "Edge", the key the
                    // serializer looks up when writing Attributes back.
                    attr.add(af.newAttribute("Edge",attribs.clone()));
                    edge.setAttributes(attr);
                }
                catch (ConstraintViolationException cve)
                {
                    // Any failure here only prints a stack trace; the edge is still returned,
                    // without these attributes.
                    cve.printStackTrace();
                }
                catch (IllegalValueException ive)
                {
                    ive.printStackTrace();
                }
                catch (IllegalAttributeException iae)
                {
                    iae.printStackTrace();
                }
                catch (IllegalNameException ine)
                {
                    ine.printStackTrace();
                }
                catch (CloneNotSupportedException cnse)
                {
                    cnse.printStackTrace();
                }
                
            }
        }
        catch (IllegalEdgeException iee)
        {
            // A rejection by the graph or the pool becomes a BuildException naming the edge ID,
            // which propagates out of the graph build as well.
            throw new BuildException("Edge " + edgeID + " could not be added: " + iee.getMessage());
        }
        catch (IllegalNodeException ine)
        {
            throw new BuildException("Edge " + edgeID + " could not be added: " + ine.getMessage());
        }
        return edge;
    }
    
}
