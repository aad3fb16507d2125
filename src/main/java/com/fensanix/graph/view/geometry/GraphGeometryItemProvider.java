/*
 * Supplies the visual ports of a visual node as extra geometry items for its composite, and
 * nothing for any other kind of composite.
 */
package com.fensanix.graph.view.geometry;

import com.fensanix.composite.Composite;
import com.fensanix.composite.geometry.GeometryItemProvider;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;

import java.util.List;

/**
 * Provides the underlying graphs ports of a visual node as additional items.
 */
public class GraphGeometryItemProvider implements GeometryItemProvider {

  public List getAdditionalItemsFor(Composite composite) {
    // Other composites get null rather than an empty list, so callers must handle null.
    if (!(composite instanceof VisualNodeComposite)) {
      return null;
    }
    VisualNodeComposite vncomp = (VisualNodeComposite) composite;
    VisualNode node = vncomp.getVisualNode();
    // The node's port list is returned directly from the node.
    return node.getVisualPorts();
  }

}
