package com.fensanix.graph.layout;

import com.fensanix.generic.attribute.AttributeSet;

/**
 * 
 * This interface declares some extensions to the common Layout
 * interface to enable more specific graph visualizations such as
 * hierarchical layouts.
 * 
 * @see com.fensanix.graph.view.VisualGraph
 * @see com.fensanix.graph.layout.Layout
 *  
 */
public interface NodeLayout extends Layout {
    
    /**
     * Used for configuring that layout has no preference for some direction
     */
    public final static int DIRECTION_UNDEFINED = 0;
    
    /**
     * Used for configuring that layout works best from top to bottom
     */
    public final static int DIRECTION_TOP_TO_BOTTOM = 1;
    
    /**
     * Used for configuring that layout works best from left to right
     */
    public final static int DIRECTION_LEFT_TO_RIGHT = 2;
    
    /**
     * Used for configuring that layout works best from bottom to top
     */
    public final static int DIRECTION_BOTTOM_TO_TOP = 3;
    
    /**
     * Used for configuring that layout works best from right to left
     */
    public final static int DIRECTION_RIGHT_TO_LEFT = 4;
    
    
    /**
     * Returns the preferred layout direction of this NodeLayout
     * 
     * @return  the preferred layout direction of this NodeLayout
     */
    public int getDirection();
    
    
    /**
     * Implementations of this method have to ensure that it will only be called exactly once
     * at the beginning of the entire layout process.
     * 
     * @param expectedNodeCount the number of nodes expected to be added by this layout
     */
    public void beforeAddNodeHandler(int expectedNodeCount);
    

    
    /**
     * 
     * @param node
     * @return  true, iff the addition of <i>node</i> can be performed within this layouter does not extend the 
     *          number of layoutable entries that have been previously given as the expectation via the 
     *          beforeAddNodeHandler(int) method.
     */
    public boolean addNode(LayoutableNode node);
    
    
    
    /**
     * Implementations of this method have to ensure that it will only be called exactly once
     * at the beginning of the entire layout process.
     * 
     * @param expectedEdgeCount the number of edges expected to be added by this layout
     */
    public void beforeAddEdgeHandler(int expectedEdgeCount);
    
    
    /**
     * 
     * @param edge
     * @return  true, iff the addition of <i>edge</i> can be performed within this layouter does not extend the 
     *          number of layoutable entries that have been previously given as the expectation via the 
     *          beforeAddEdgeHandler(int) method.
     */
    public boolean addEdge(LayoutableEdge edge);
    
    
    
    /**
     * 
     * 
     * @see com.fensanix.graph.view.VisualNode
     * @see com.fensanix.graph.view.VisualEdge
     * 
     * @return  true, iff the previously registered "adapted" objects are suitable for a layout procedure. Otherwise, the
     *          application of the <a href="#layout">layout</a> method will possibly result in a IllegalArgumentException.
     */
    public boolean isGraphSuitable();
    
    
    /**
     * 
     * @param width 
     * @param height
     * @param withAnimation
     * @return  true, iff the layout procedure has been successfully applied
     */
    public boolean layout(int width, int height, boolean withAnimation);
    
    
    
    /**
     * This method returns a template for all possibly present layout attributes of nodes, represented by an AttributeSet
     * instance (or NULL, if not present).
     * 
     * @return an AttributeSet template (or NULL) for all possibly present layout attributes of nodes
     */
    public AttributeSet getNodeAttributesTemplate();
    
    
    /**
     * This method returns a template for all possibly present layout attributes of edges, represented by an AttributeSet
     * instance (or NULL, if not present).
     * 
     * @return an AttributeSet template (or NULL) for all possibly present layout attributes of edges
     */
    public AttributeSet getEdgeAttributesTemplate();


    /**
     * This method returns an estimated time (in milliseconds) for layouting the 
     * procedure. This "arrangingTime" is useful for user interface components (like 
     * progress bars) which have to give users the impression that the arranging 
     * of a graphics is in progress. A return value less or equal to Zero will be handled
     * as "time estimation not supported" and the caller will have to find another way
     * to changing the progress visualisation.
     * 
     * @return a return value less or equal to Zero will be handled as "time estimation 
     *         not supported"
     */
    public long getEstimatedArrangingTime();
    
    
    /**
     * Hands over the LayoutProgress to report to. The parameter is named as a dialog, but any
     * LayoutProgress implementation is accepted.
     */
    public void setProgressBar(LayoutProgress progressDialog);
    
    
    
    /**
     * Returns the preferred edge type for an edge with the given layout attributes.
     * 
     * @param edge  the layout attributes of an edge
     *                    
     * @return   the preferred edge type
     */
    public int getPreferEdgeType(AttributeSet edge);
}
