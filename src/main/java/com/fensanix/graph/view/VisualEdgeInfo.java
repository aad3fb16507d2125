package com.fensanix.graph.view;

/**
 * <p/>
 * Additional visual information tied to a particular {@link VisualEdge} <br>
 * It is a companion to the {@link com.fensanix.graph.model.EdgeInfo}, which
 * represent information of logical nature. <br> Visual information is contained
 * by values that affect how the edge is displayed and interacted with. These
 * include {@link VisualEdgePath} objects.
 */
public interface VisualEdgeInfo
{
  /**
   * Creates a deep copy of this visual edge info. For any value that is stored
   * by this information there has to be a correct copy creation taking place.
   *
   * @return a deep copy of this object
   */
  VisualEdgeInfo deepCopy();
}
