/*
 * Declares a composite group bound to a visual subgraph that can be deep-copied onto a new visual
 * subgraph.
 */
package com.fensanix.graph.view;

import com.fensanix.composite.CompositeGroup;

public interface VisualSubgraphComposite extends VisualGraphObjectComposite,
        CompositeGroup {
    public VisualSubgraph getVisualSubgraph();
    
    public VisualSubgraphComposite deepCopyProxy(
            VisualSubgraph newVisualSubgraph);
}
