/*
 * Input to VisualNodeOverlayIndicationHandler.visualNodeOverlay: one node lying below and the
 * nodes laid over it, plus the view and cursor position. Only cursorlocation is final; the other
 * three fields may be reassigned after construction.
 */
package com.fensanix.graph.rule.handler;

import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Coordinate;

public class VisualNodeOverlayIndicationInfo {

  public VisualGraphView    toplevelview;

  public VisualNode         belowVisualNode;

  public VisualNode[]       overlayVisualNodes;

  public final Coordinate   cursorlocation;

  public VisualNodeOverlayIndicationInfo(
      final VisualGraphView toplevelview,
      final VisualNode belowVisualNode,
      final VisualNode[] overlayVisualNodes,
      final Coordinate cursorlocation) {
    this.toplevelview = toplevelview;
    this.belowVisualNode = belowVisualNode;
    this.overlayVisualNodes = overlayVisualNodes;
    this.cursorlocation = cursorlocation;

  }
}
