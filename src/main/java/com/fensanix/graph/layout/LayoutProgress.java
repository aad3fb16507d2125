/*
 * Callback through which a layout reports how far it has progressed.
 */
package com.fensanix.graph.layout;

public interface LayoutProgress {
  void setPercentage(double progress);
}
