package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualPort;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the highlighting indicators and ports of an interaction.
 */
final class InteractionHighlights {

  private final ArrayList composites;
  private final ArrayList ports;
  /**
   * Counts composites plus ports over every submit since the last clear. For example, 3 composites
   * and 2 ports submitted twice give 10.
   */
  private int             indicatorCount;

  InteractionHighlights() {
    composites = new ArrayList();
    ports      = new ArrayList();
  }
  
  /** adds a composite to the highlight list 
    @param basecomposite Composite Object to hightlight
    @see #addVisualPort */
  final void addBaseComposite(BaseComposite basecomposite) {
    composites.add(basecomposite);
  }

  /** adds a port to the highlight list (this performs special highlighting)
    @see #addBaseComposite */
  final void addVisualPort(VisualPort visualport) {
    ports.add(visualport);
  }

  /** fills composite list in*/
  final void addAll(List additionalcomposites) {
    composites.addAll(additionalcomposites);
  }  

  /** Removes all highlighting indicators from the view */  
  final void clear(VisualGraphView visualgraphview) {
    int i;  

    for (i = 0; i < composites.size(); i++) {
      BaseComposite basecomposite;
      basecomposite = (BaseComposite) composites.get(i);
      visualgraphview.removeIndicator(basecomposite);
    }

    for (i = 0; i < ports.size(); i++) {
      VisualPort visualport;
      visualport = (VisualPort) ports.get(i);
      // Ports are not view indicators; they are reset by drawing state 0 instead of being removed.
      visualport.setDrawingState(0);
    }

    indicatorCount = 0;
    composites.clear();
    ports.clear();
  }

  final void submit(VisualGraphView visualgraphview) {
    int i;

    // submit leaves the lists filled so clear can remove the same indicators later. Every entry
    // must be a Composite, or the cast fails.
    for (i = 0; i < composites.size(); i++) {
      Composite composite;
      composite = (Composite) composites.get(i);
      visualgraphview.addIndicator(composite);
    }

    indicatorCount += composites.size();
    indicatorCount += ports.size();
  }

}
