package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeSet;

/**
 * 
 * Implementations of this interface define methods for getting and setting general
 * layout attributes. All graph layout components (layouters and extensions such as decorators)
 * and graph visualizations have access to all AttributeSets of all layoutable objects. In return,
 * all of them must be prepare to deal with certain expected or unknown behaviours as
 * caused by undisclosed layouting or additional external layout entities.
 * 
 * @see com.fensanix.graph.view.VisualGraph
 * @see com.fensanix.graph.layout.GraphLayout 
 * @see com.fensanix.graph.layout.GraphLayoutProvider
 * 
 */
public interface Layoutable {
    
    /**
     * This method should return an ID which is unique among all
     * other Layoutable elements of an application. 
     * 
     * @return  the unique ID a layoutable object
     */
    public long getUniqueID();

    /**
     * Returns the currently assigned layout context. A empty String (NULL) for this context
     * indicates the absence of an active layout context. However, if a layout context has
     * been set, the according layouter is excepted be used for laying out this layoutable
     * element.
     * 
     * @return the currenty assigned layout context
     */
    public String getLayoutContext();
    

    /**
     * Forces the layouter register under <i>context</i> to ignore this element
     * during layouting.
     * 
     *@param context    the name of the layouter
     */
    public void setLayoutContext(String context);
    
    
    public void setNodeLayoutContext(String context);
    
    
    public String getNodeLayoutContext();
    
    
    public String getEdgeLayoutContext();
    
    
    public void setEdgeLayoutContext(String context);
    

    /**
     * The set may be null. The LayoutUtil getters then return their defaults, and setAttribute
     * returns false.
     */
    public void setLayoutAttributes(AttributeSet attributes);
    

    /**
     * LayoutUtil reads and writes single values of this set by attribute name. Its changeAttribute
     * also searches attribute values that are themselves AttributeSets.
     */
    public AttributeSet getLayoutAttributeSet();

    
}
