package com.fensanix.graph.layout;

/**
 * 
 * This interface applies the <a href="Layoutable.html">Layoutable</a> interface
 * to a whole graph, whereas the one applies only to single entities.
 * 
 * @see com.fensanix.graph.view.VisualGraph
 * @see com.fensanix.graph.layout.Layoutable
 * @see com.fensanix.graph.layout.LayoutableNode
 * @see com.fensanix.graph.layout.LayoutableEdge
 * @see com.fensanix.generic.attribute.Attribute
 * @see com.fensanix.generic.attribute.AttributeSet
 * 
 */
public interface LayoutableGraph {
    

}
