/*
 * A one-method callback that takes a view plus source and target nodes and returns a boolean.
 */
package com.fensanix.graph.view;

public interface NestedVisualEdgeCreationController
{
  boolean preVisualEdgeCreate
      (VisualGraphView view, VisualNode source, VisualNode target);
}
