package com.fensanix.graph.view;

import com.fensanix.composite.CompositeLine;
import com.fensanix.graph.event.VisualEdgeListener;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.model.Edge;

/**
 * Represents a {@link com.fensanix.graph.model.Edge} visually, inside a
 * {@link VisualGraphObjectContainer} along with some additional information,
 * like the visual endpoints of the this object.
 */
public interface VisualEdge extends VisualGraphObject, LayoutableEdge
{

  /**
   * Retrieve the associated {@link CompositeLine} object.
   *
   * @return the line
   */
  CompositeLine getComposite();

  /**
   * Retrieve the associated {@link Edge} object.
   */
  Edge getEdge();

  /**
   * Visual companion to the logical EdgeInfo; setVisualEdgeInfo replaces the whole object.
   */
  VisualEdgeInfo getVisualEdgeInfo();

  void setVisualEdgeInfo(VisualEdgeInfo info);

  /**
   * End nodes of the edge; the port getters below give the specific VisualPort at each end.
   */
  VisualNode getVisualSource();

  VisualNode getVisualTarget();

  VisualPort getVisualSourcePort();

  VisualPort getVisualTargetPort();

  void addVisualEdgeListener(VisualEdgeListener listener);

  void removeVisualEdgeListener(VisualEdgeListener listener);

  /**
   * Triggers a point reassignment recomputation
   *
   * @param endPointsOnly if true, the polygonal path of the composite line will
   *      not be modified
   * @param notify if true, a listener will be notified with this change.
   */
  void updatePosition(boolean endPointsOnly, boolean notify);

  /**
   * Triggers a point reassignment without polygonal changes or notification of
   * listeners.
   */
  void updatePosition();
  
  boolean isDetached();

  /**
   * @param isoEdgeCopy if the edge is isolated, this is ignored 
   */
  VisualEdge deepCopy(Edge isoEdgeCopy, VisualNode source, VisualNode target,
		  						VisualPort sourcePort, VisualPort targetPort);

}
