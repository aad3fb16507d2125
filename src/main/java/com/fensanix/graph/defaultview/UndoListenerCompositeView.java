/*
 * Records undo entries in the journal for changes to a composite view: attribute changes,
 * composite moves and resizes, line edits and moves, group order, size and fold changes, and view
 * order changes. Single-shot events build an undo info, add it to the journal and call postChange
 * at once. Move, resize and line changes come in pre/post pairs instead. The pre handler adds the
 * info to the journal and pushes it on a per-object stack, and the matching post handler pops it
 * and calls postChange. The master switch gates every handler, and three category switches gate
 * composite, line and group logging.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.event.EventMediatorAdapter;
import com.fensanix.composite.event.group.GroupCompositeOrderChangeEvent;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.event.group.GroupSizeAdjustmentEvent;
import com.fensanix.composite.event.line.LineManipulationEvent;
import com.fensanix.composite.event.line.LineMoveEvent;
import com.fensanix.composite.event.single.ChangedEvent;
import com.fensanix.composite.event.single.MoveEvent;
import com.fensanix.composite.event.single.ResizeEvent;
import com.fensanix.composite.event.view.ViewCompositeOrderChangeEvent;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Undo/redo listener for composite view. 
 * Writes undo information in the journal of the instance.  
 */
final class UndoListenerCompositeView extends EventMediatorAdapter
    implements UndoListener {
  /**
   * The associated view.
   */
  private final DefaultVisualGraphView graphView;
  /**
   * The associated journal.
   */
  private final UndoJournal journal;

  /**
   * Master switch: while false, every event handler returns before touching the journal.
   */
  private boolean enabled;
  /**
   * Category switches: the line switch gates the line pre/post helpers, the composite switch gates
   * move and resize, and the group switch gates group size and fold events; the two order-change
   * handlers and attributesChanged ignore all three.
   */
  private boolean compositeLineLogging;
  private boolean compositeLogging;
  private boolean compositeGroupLogging;

  /**
   * Each map goes from a composite or line to a list used as a stack of undo infos whose pre event
   * has arrived but whose post event has not; an entry is removed once its list empties, so a key
   * is present only while it has pending pairs.
   */
  private final HashMap compositeMoveUndoInfos;
  private final HashMap compositeResizeUndoInfos;
  private final HashMap compositeLineUndoInfos;

  /**
   * Constructor.
   * @param graphView the associated view
   * @param journal the associated journal
   */
  public UndoListenerCompositeView(DefaultVisualGraphView graphView,
      UndoJournal journal) {
    this.graphView = graphView;
    this.journal = journal;
    // All switches start on, so a new listener records everything until told otherwise.
    this.enabled = true;
    this.compositeLineLogging = true;
    this.compositeLogging = true;
    this.compositeGroupLogging = true;
    compositeMoveUndoInfos = new HashMap();
    compositeResizeUndoInfos = new HashMap();
    compositeLineUndoInfos = new HashMap();
  }

  /*
   * (non-Javadoc)
   * @see com.fensanix.graph.defaultview.UndoListener#isEnabled()
   */
  public boolean isEnabled() {
    return enabled;
  }

  /*
   * (non-Javadoc)
   * @see com.fensanix.graph.defaultview.UndoListener#enable()
   */
  public void enable() {
    enabled = true;
  }

  /*
   * (non-Javadoc)
   * @see com.fensanix.graph.defaultview.UndoListener#disable()
   */
  public void disable() {
    enabled = false;
  }

  /**
   * @return true, if this listener is logging state modifications of CompositeLines
   */
  public boolean isEnabledCompositeLineLogging() {
    return compositeLineLogging;
  }

  /**
   * Enables logging of state modifications of CompositeLines.
   */
  public void enableCompositeLineLogging() {
    compositeLineLogging = true;
  }

  /**
   * Disables logging of state modifications of CompositeLines.
   */
  public void disableCompositeLineLogging() {
    compositeLineLogging = false;
  }

  /**
   * @return true, if this listener is logging state modifications of Composites
   */
  public boolean isEnabledCompositeLogging() {
    return compositeLogging;
  }

  /**
   * Enables logging of state modifications of Composites.
   */
  public void enableCompositeLogging() {
    compositeLogging = true;
  }

  /**
   * Disables logging of state modifications of Composites.
   */
  public void disableCompositeLogging() {
    compositeLogging = false;
  }

  /**
   * @return true, if this listener is logging state modifications of CompositeGroups
   */
  public boolean isEnabledCompositeGroupLogging() {
    return compositeGroupLogging;
  }

  /**
   * Enables logging of state modifications of CompositeGroups.
   */
  public void enableCompositeGroupLogging() {
    compositeGroupLogging = true;
  }

  /**
   * Disables logging of state modifications of CompositeGroups.
   */
  public void disableCompositeGroupLogging() {
    compositeGroupLogging = false;
  }

  /**
   * For each name in the event's old-values tree, finds the changed attribute by name and records
   * old and new value. A name is skipped when its old value is null, when it has no match, or when
   * it matches two or more attributes. A VisitException from the lookup skips only that name.
   */
  public void attributesChanged(AttributableOnSetEvent event) {
    if (!enabled || journal == null)
      return; // invisible to undo
    AttributableOnSet a = event.getAttributableOnSet();
    AttributeSet changedAttributes = event.getChangedAttributesTree();
    // Without old values there is nothing an undo could restore, so nothing is recorded.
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
        UndoInfo ui = new UndoInfos.AttributeChangeUndoInfo(journal, a, attributeName,
            oldValue, attr.getValue());
        journal.addUndoInfo(ui);
        // postChange is called only after the info is in the journal.
        ui.postChange();
      } catch (VisitException e) {}
    }
  }

  /**
   * Line manipulation and line move events both go through the same helpers, so they share one
   * pending stack per line.
   */
  public void compositePreManipulating(LineManipulationEvent lme) {
    compositePreLineChange(lme.getCompositeLine());
  }

  public void compositePostManipulating(LineManipulationEvent lme) {
    compositePostLineChange(lme.getCompositeLine());
  }

  public void compositePreMoving(LineMoveEvent lme) {
    compositePreLineChange(lme.getCompositeLine());
  }

  public void compositePostMoving(LineMoveEvent lme) {
    compositePostLineChange(lme.getCompositeLine());
  }

  /**
   * Changed events record nothing.
   */
  public void compositeChanged(ChangedEvent ce) {
    //FIXME Who delivers a ChangedEvent to UndoListenerCompositeView?
  }

  /**
   * The info goes into the journal here, before the move, and is also kept so the post event can
   * complete it.
   */
  public void compositePreMoving(MoveEvent me) {
    if (!enabled || !compositeLogging)
      return;
    Composite c = me.getComposite();
    UndoInfo ui = new UndoInfos.CompositeUndoInfo(journal, c);
    journal.addUndoInfo(ui);
    List l;
    if ((l = (List) compositeMoveUndoInfos.get(c)) == null) {
      l = new ArrayList(3);
      compositeMoveUndoInfos.put(c, l);
    }
    l.add(ui);
  }

  /**
   * Pops the newest pending info for the composite. For example, with nested pres A then B, the
   * first post completes B and the second completes A. With no pending pre, for instance because
   * logging was off at pre time, it returns quietly.
   */
  public void compositePostMoving(MoveEvent me) {
    if (!enabled || !compositeLogging)
      return;
    Composite c = me.getComposite();
    List l;
    if ((l = (List) compositeMoveUndoInfos.get(c)) == null || l.size() == 0)
      return;
    UndoInfos.CompositeUndoInfo cui = (UndoInfos.CompositeUndoInfo) l
        .remove(l.size() - 1);
    if (l.size() == 0)
      compositeMoveUndoInfos.remove(c);
    cui.postChange();
    // For subgraph composites, also stores an index from the interaction handler. Paste
    // orientation 1 reads yindexmap, 2 reads xindexmap, and any other value stores nothing. A
    // missing handler, map or entry leaves the index unset.
    if (c instanceof VisualSubgraphComposite) {
      VisualSubgraph vsg = ((VisualSubgraphComposite) c).getVisualSubgraph();
      InteractionHandlerVisualGraphView ihvgv = graphView.interaction;
      switch (graphView.getPasteOrientation()) {
      case 1:
        Integer im;
        if (ihvgv != null && ihvgv.yindexmap != null
            && (im = (Integer) ihvgv.yindexmap.get(vsg)) != null)
          cui.setYindex(im.intValue());
        break;
      case 2:
        if (ihvgv != null && ihvgv.xindexmap != null
            && (im = (Integer) ihvgv.xindexmap.get(vsg)) != null)
          cui.setXindex(im.intValue());
        break;
      }
    }
  }

  /**
   * Works like compositePreMoving but with its own map, so a resize and a move on the same
   * composite do not pop each other's infos.
   */
  public void compositePreResizing(ResizeEvent re) {
    if (!enabled || !compositeLogging)
      return;
    Composite c = re.getComposite();
    UndoInfo ui = new UndoInfos.CompositeUndoInfo(journal, c);
    journal.addUndoInfo(ui);
    List l;
    if ((l = (List) compositeResizeUndoInfos.get(c)) == null) {
      l = new ArrayList(3);
      compositeResizeUndoInfos.put(c, l);
    }
    l.add(ui);
  }

  public void compositePostResizing(ResizeEvent re) {
    if (!enabled || !compositeLogging)
      return;
    Composite c = re.getComposite();
    List l;
    if ((l = (List) compositeResizeUndoInfos.get(c)) == null || l.size() == 0)
      return;
    UndoInfos.CompositeUndoInfo cui = (UndoInfos.CompositeUndoInfo) l
        .remove(l.size() - 1);
    if (l.size() == 0)
      compositeResizeUndoInfos.remove(c);
    cui.postChange();
  }

  /**
   * The edge test below also appears in compositePostLineChange. It casts the visual edge to
   * DefaultVisualEdge, so any other edge type under a VisualEdgeComposite would throw
   * ClassCastException.
   */
  void compositePreLineChange(CompositeLine cl) {
    if (!enabled || !compositeLineLogging)
      return;
    if (cl instanceof VisualEdgeComposite
        && ((DefaultVisualEdge) ((VisualEdgeComposite) cl).getVisualEdge())
            .isUpdatingPosition())
      return;
    UndoInfos.CompositeLineUndoInfo cui = new UndoInfos.CompositeLineUndoInfo(
        journal, graphView, cl);
    journal.addUndoInfo(cui);
    List l;
    if ((l = (List) compositeLineUndoInfos.get(cl)) == null) {
      l = new ArrayList(3);
      compositeLineUndoInfos.put(cl, l);
    }
    l.add(cui);
  }

  /**
   * Mirrors compositePreLineChange: pops the newest pending info for this line, drops the map
   * entry when its list empties, then completes the info.
   */
  void compositePostLineChange(CompositeLine cl) {
    if (!enabled || !compositeLineLogging)
      return;
    if (cl instanceof VisualEdgeComposite
        && ((DefaultVisualEdge) ((VisualEdgeComposite) cl).getVisualEdge())
            .isUpdatingPosition())
      return;
    List l;
    if ((l = (List) compositeLineUndoInfos.get(cl)) == null || l.size() == 0)
      return;
    UndoInfos.CompositeLineUndoInfo cui = (UndoInfos.CompositeLineUndoInfo) l
        .remove(l.size() - 1);
    if (l.size() == 0)
      compositeLineUndoInfos.remove(cl);
    cui.postChange();
  }

  /**
   * Copies the event's composites and snapshots each one's old and new precursor into maps, so the
   * undo info does not depend on the event afterwards. The group must be a VisualSubgraphComposite
   * or the cast throws.
   */
  public void groupCompositeOrderChanged(GroupCompositeOrderChangeEvent ocevt) {
    if (!enabled)
      return;
    CompositeGroup g = ocevt.getCompositeGroup();
    ArrayList composites = new ArrayList(ocevt.getComposites());
    HashMap precursorsOld = new HashMap(composites.size());
    HashMap precursorsNew = new HashMap(composites.size());
    for (int i = 0; i < composites.size(); ++i) {
      BaseComposite c = (BaseComposite) composites.get(i);
      precursorsOld.put(c, ocevt.getPrecursorOld(c));
      precursorsNew.put(c, ocevt.getPrecursorNew(c));
    }
    UndoInfos.CompositeOrderChangeUndoInfo cochgui = new UndoInfos.CompositeOrderChangeUndoInfo(
        journal, ((VisualSubgraphComposite) g).getVisualSubgraph(), composites,
        precursorsOld, precursorsNew);
    journal.addUndoInfo(cochgui);
    cochgui.postChange();
  }

  /**
   * Passes both the old and the current group state, so one info can go either way.
   */
  public void groupSizeAdjusted(GroupSizeAdjustmentEvent evt) {
    if (!enabled || !compositeGroupLogging)
      return;
    CompositeGroup g = evt.getCompositeGroup();
    UndoInfos.CompositeGroupSizeAdjustmentUndoInfo uicgsa = new UndoInfos.CompositeGroupSizeAdjustmentUndoInfo(
        journal, g, evt.getStateOld(), evt.getStateCurrent());
    journal.addUndoInfo(uicgsa);
    uicgsa.postChange();
  }

  /**
   * Runs before the fold change, so the flag compares the group's fold state as it is before the
   * change with 1.
   */
  public void groupFoldStatePreChange(GroupFoldStateChange evt) {
    if (!enabled || !compositeGroupLogging)
      return;
    CompositeGroup g = evt.getCompositeGroup();
    UndoInfos.GroupFoldUndoInfo uifu = new UndoInfos.GroupFoldUndoInfo(journal,
        g, g.getFoldState() != 1);
    journal.addUndoInfo(uifu);
    uifu.postChange();
  }

  /**
   * Same snapshot as groupCompositeOrderChanged, but the target is the VisualGraphView held as the
   * composite view's info value.
   */
  public void viewCompositeOrderChanged(ViewCompositeOrderChangeEvent ocevt) {
    if (!enabled)
      return;
    CompositeView cv = ocevt.getCompositeView();
    ArrayList composites = new ArrayList(ocevt.getComposites());
    HashMap precursorsOld = new HashMap(composites.size());
    HashMap precursorsNew = new HashMap(composites.size());
    for (int i = 0; i < composites.size(); ++i) {
      BaseComposite c = (BaseComposite) composites.get(i);
      precursorsOld.put(c, ocevt.getPrecursorOld(c));
      precursorsNew.put(c, ocevt.getPrecursorNew(c));
    }
    UndoInfos.CompositeOrderChangeUndoInfo cochgui = new UndoInfos.CompositeOrderChangeUndoInfo(
        journal, (VisualGraphView) cv.getInfoValue(), composites, precursorsOld,
        precursorsNew);
    journal.addUndoInfo(cochgui);
    cochgui.postChange();
  }
}
