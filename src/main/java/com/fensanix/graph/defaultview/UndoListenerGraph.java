/*
 * Records undo entries for graph model changes while enabled. Each node or edge add or remove
 * builds an undo info from the event's graph, subgraph and subject, adds it to the journal, then
 * calls postChange. A node deletion that cascades into edges records two edge removals, and may
 * also record a re-added edge. A separate flag is passed into every node-removal info.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphEventMediatorAdapter;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.Subgraph;

/**
 * Default listener for graph changes.
 * Writes undo info in the journal for changes to the model 
 * graph objects. 
 */
final class UndoListenerGraph extends GraphEventMediatorAdapter implements
    UndoListener {

  private UndoJournal journal;

  private boolean enabled;

  /**
   * Passed to each NodeRemoveUndoInfo created while set, and kept until inhibitNodePreRemove
   * changes it; enable and disable leave it alone.
   */
  private boolean nodePreRemoveInhibited = false;

  /**
   * Constructor.
   * 
   * @param journal the associated journal
   */
  public UndoListenerGraph(UndoJournal journal) {
    this.journal = journal;
    enabled = true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fensanix.graph.defaultview.UndoListener#isEnabled()
   */
  public boolean isEnabled() {
    return enabled;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fensanix.graph.defaultview.UndoListener#disable()
   */
  public void disable() {
    enabled = false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fensanix.graph.defaultview.UndoListener#enable()
   */
  public void enable() {
    enabled = true;
  }

  public void nodeAdded(GraphEvent ge) {
    if (!enabled)
      return;
    UndoInfo ui = new UndoInfos.NodeAddUndoInfo(journal, ge.getGraph(), ge
        .getSubgraph(), ge.getSubjectNode());
    journal.addUndoInfo(ui);
    ui.postChange();
  }

  public void inhibitNodePreRemove(boolean inh) {
    nodePreRemoveInhibited = inh;
  }

  public void nodeRemoved(GraphEvent ge) {
    if (!enabled)
      return;
    UndoInfo ui = new UndoInfos.NodeRemoveUndoInfo(journal, ge.getGraph(), ge
        .getSubgraph(), ge.getSubjectNode(), nodePreRemoveInhibited);
    journal.addUndoInfo(ui);
    ui.postChange();
  }

  public void edgeAdded(GraphEvent ge) {
    if (!enabled)
      return;
    UndoInfo ui = new UndoInfos.EdgeAddUndoInfo(journal, ge.getGraph(), ge
        .getSubgraph(), ge.getSubjectEdge());
    journal.addUndoInfo(ui);
    ui.postChange();
  }

  public void edgeRemoved(GraphEvent ge) {
    if (!enabled)
      return;
    UndoInfo ui = new UndoInfos.EdgeRemoveUndoInfo(journal, ge.getGraph(), ge
        .getSubgraph(), ge.getSubjectEdge());
    journal.addUndoInfo(ui);
    ui.postChange();
  }

  /**
   * The journal gets the two edge removals first and the possible re-add last.
   */
  public void nodeDeleteEdgeCascade(GraphEvent ge) {
    if (!enabled)
      return;
    //#progn deleted first edge
    UndoInfo ui = new UndoInfos.EdgeRemoveUndoInfo(journal, ge
        .getOldEdge1Container(), ge.getOldEdge1());
    journal.addUndoInfo(ui);
    ui.postChange();
    //#progn deleted second edge
    ui = new UndoInfos.EdgeRemoveUndoInfo(journal, ge.getOldEdge2Container(), ge
        .getOldEdge2());
    journal.addUndoInfo(ui);
    ui.postChange();
    //#progn maybe undo of re-added edge
    if (ge.getSubjectEdge() != null
        && ge.getSubjectEdgeContainer() != null
        && ge.getSubjectEdgeContainer().getEdgeByID(
            ge.getSubjectEdge().getID()) != null) {
      //#progn the combinatory re-adding took place - undo
      GraphObjectContainer goc = ge.getSubjectEdge().getParentContainer();
      Graph g = goc instanceof Graph ? (Graph) goc : null;
      Subgraph sg = goc instanceof Subgraph ? (Subgraph) goc : null;
      ui = new UndoInfos.EdgeAddUndoInfo(journal, g, sg, ge.getSubjectEdge());
      journal.addUndoInfo(ui);
      ui.postChange();
    }
  }

}
