package com.fensanix.graph.view;

import com.fensanix.composite.CompositeLine;

/**
 * The composite representations for edges in the VisualGraphView. The edges in
 * the VisualGraphView are in fact {@link CompositeLine} objects..
 *
 * @see CompositeLine
 */
public interface VisualEdgeComposite
    extends VisualGraphObjectComposite, CompositeLine
{

  /**
   * Returns the {@link VisualEdge} object related to this edge composite (if
   * this information is known).
   */
  VisualEdge getVisualEdge();

  /**
   * Copy of this composite made for the supplied visual edge, much as VisualEdge.deepCopy takes
   * the new endpoints.
   */
  VisualEdgeComposite deepCopyProxy(VisualEdge visualEdge);

}
