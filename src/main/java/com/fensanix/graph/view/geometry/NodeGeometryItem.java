/*
 * Declares the geometry item type id used for ports.
 */
package com.fensanix.graph.view.geometry;

import com.fensanix.composite.geometry.GeometryItem;

public interface NodeGeometryItem extends GeometryItem {
  /** Type id. */
  public static int PORT_ITEM = 100;
}
