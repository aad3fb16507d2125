/*
 * Carries what a layout observer receives after a layout: the controller that ran it and one of
 * the EDGE_LAYOUT, NODE_LAYOUT or DYNAMIC_LAYOUT type codes. The container getters ask the
 * controller afresh on each call.
 */
package com.fensanix.graph.layout.controller;

import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;

public final class LayoutObserverPostLayoutInfo {
    //
    // constants
    //
    
    public static final int EDGE_LAYOUT = 0;
    public static final int NODE_LAYOUT = 1;
    public static final int DYNAMIC_LAYOUT = 2;
    
    //
    // members
    //
    
    public final LayoutController controller;
    public final int layoutType;
    
    //
    // package interface
    //
    
    LayoutObserverPostLayoutInfo(LayoutController controller,
            int layoutType) {
        this.controller = controller;
        this.layoutType = layoutType;
    }
    
    //
    // public interface
    //
    
    public final VisualGraphObjectContainer getVisualGraphObjectContainer() {
        return controller.getVisualGraphObjectContainer();
    }
    
    public final VisualGraphView getVisualGraphView() {
        VisualGraphObjectContainer voc;
        
        // Returns the controller's current container only when it is a VisualGraphView and null
        // otherwise, so callers must check for null.
        if((voc = controller.getVisualGraphObjectContainer()) 
                instanceof VisualGraphView) {
            return (VisualGraphView)voc;
        } else {
            return null;
        }
    }
}
