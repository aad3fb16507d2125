package com.fensanix.graph.defaultview;

import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.view.VisualGraphView;

import java.util.Iterator;

/**
 * Undo/redo listener for layout controller.
 * This listener handles the changes in the LayoutController side,
 * if changes in both sides can matter for an Undo/Redo. 
 */
class UndoListenerLayoutController implements AttributableOnSetListener,
    UndoListener {

  private final UndoJournal journal;

  private final VisualGraphView graphView;

  private boolean enabled;

  /**
   * A null journal is accepted; attributesChanged then records nothing.
   */
  UndoListenerLayoutController(VisualGraphView graphView,
      UndoJournal journal) {
    this.graphView = graphView;
    this.journal = journal;
    this.enabled = true;
  }

  /*
   * (non-Javadoc)
   * @see com.fensanix.graph.defaultview.UndoListener#isEnabled()
   */
  public final boolean isEnabled() {
    return enabled;
  }

  /*
   * (non-Javadoc)
   * @see com.fensanix.graph.defaultview.UndoListener#enable()
   */
  public final void enable() {
    enabled = true;
  }

  /*
   * (non-Javadoc)
   * @see com.fensanix.graph.defaultview.UndoListener#disable()
   */
  public final void disable() {
    enabled = false;
  }

  /**
   * Only changes on a LayoutController are recorded. An attribute counts only if it has a non-null
   * old value and a unique name match in the changed-attributes tree, and a VisitException skips
   * just that attribute.
   */
  public void attributesChanged(AttributableOnSetEvent event) {
    if (!enabled || journal == null)
      return; // invisible to undo
    AttributableOnSet s = event.getAttributableOnSet();
    if (!(s instanceof LayoutController))
      return;
    LayoutController lctl = (LayoutController) s;
    AttributeSet changedAttributes = event.getChangedAttributesTree();
    if (!event.hasOldValuesTree())
      return;
    for (Iterator i = event.iteratorOldValuesTree(); i.hasNext();) {
      String attributeName = (String) i.next();
      Object oldValue = event.getOldValueTree(attributeName);
      if (oldValue == null)
        continue;
      // FIXME this is not correct, if we are looking at a path - we have to visit really 
      // along the given parts. the thing here just goes by the attribute name. 
      try {
        Iterator j = changedAttributes.find(attributeName);
        if (!j.hasNext())
          continue;
        Attribute attr = (Attribute) j.next();
        // only a unique match is recorded
        if (j.hasNext())
          continue;
        UndoInfo ui = null;
        // The two layout-context attributes get their own info types, which also take the graph
        // view. Both cast the old and new values to String, so these attributes must hold strings.
        if (attributeName.equals("Nodes:layout context"))
          ui = new UndoInfos.LCNodeContextChangeUndoInfo(journal, graphView,
              lctl, (String) oldValue, (String) attr.getValue());
        else if (attributeName.equals("Edges:layout context"))
          ui = new UndoInfos.LCEdgeContextChangeUndoInfo(journal, graphView,
              lctl, (String) oldValue, (String) attr.getValue());
        else
          ui = new UndoInfos.LayoutControllerAttributeChangeUndoInfo(journal,
              lctl, attributeName, oldValue, attr.getValue());
        if (ui == null)
          continue;
        journal.addUndoInfo(ui);
        ui.postChange();
      } catch (VisitException e) {}
    }
  }
}
