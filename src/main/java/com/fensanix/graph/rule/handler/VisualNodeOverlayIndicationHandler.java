package com.fensanix.graph.rule.handler;

import java.util.Collection;

/**
 * A visual node overlay indication handler.
 */
public interface VisualNodeOverlayIndicationHandler {

  /**
   * Passes the handler to indicate visual nodes-over-visual nodes indications.
   *
   * @return A collection of visual nodes to be drawn as indications or null.
   */
  public Collection visualNodeOverlay(
      VisualNodeOverlayIndicationInfo infos);

  /**
   * @return boolean Indicating if the handler wants to recurse into the visual
   *         subgraphs.
   */
  public boolean recurseIntoVisualSubgraphs();
}
