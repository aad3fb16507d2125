/*
 * Reacts to visual nodes being dropped, possibly throwing GraphException, and answers whether
 * group drop highlighting is shown.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.graph.model.GraphException;

public interface VisualNodeDropHandler {

  public boolean nodeDrop(
      VisualNodeDropInfo infos) throws GraphException;

  public boolean showGroupDropHighlight(
      VisualNodeGroupDropHighlightInfo infos);
}
