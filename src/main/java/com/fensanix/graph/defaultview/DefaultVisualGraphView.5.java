package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeGroupOperations;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeDropHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandler;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveInfo;
import com.fensanix.graph.view.ClipboardOperationException;
import com.fensanix.graph.view.NestedVisualEdgeCreationController;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DefaultVisualGraphView extends DefaultVisualGraph implements VisualGraphView
{
   /** whether a deletion of any element is active */
   boolean activeDeleteOperation = false;
   
   /** manager responsible for handling autoNestedCreateEdge-feature */
   private NestedVisualEdgeCreationController edgeCreationController;
   /** the shared internal clipboard */
   private final ClipboardVisualGraphView clipboardView = ClipboardVisualGraphView.getClipboard();
   /** indicates whether the pasted elements should be selected after pasting */
   private boolean selectPastedElements;
   /** determines relative alignment during paste. */
   private int pasteOrientation;
   /** marks the clipboard mode: 0 for the internal clipboard, 1 for the system clipboard. */
   private int clipboardMode;
   /** indicates whether to use the viewcenter during pasting. */
   private boolean pasteToCenter;
   
   /** the underlying composite view to perform ui-like view operations. */
   private final CompositeView compositeView; 
   /** an interaction handler to perform graph interactions. */
   final InteractionHandlerVisualGraphView interaction;
   /** accessing the underlying controller. */
   final GraphController graphcontroller;
   
   /** undojournal */
   UndoJournal undojournal;
   /** listener for undojournal */
   UndoListenerVisualGraphView undolistenerVisualGraph;
   /** indicates whether there is an undo or redo performed */
   boolean isUndoing,isRedoing;
   /** lock variable used to temporarily prevent layout notification */
   private boolean flagLayoutNotification;
   
   /** indicates whether journalling is enabled or disabled */
   private boolean journalActive;
   
   /** the currently indicated visual edge */
   private transient VisualEdge indicatedVisualEdge;
   /** a stored path in the composite hierarchy */
   private CompositeHierarchyPath hierarchyPath;
   /** controller instrument to perform layouts using the graph interaction of here */
   LayoutController layoutController;
   /** rule configuration to impose rules on the view */
   private final RuleConfiguration ruleConfiguration;
   /** registry for drop handlers */
   private final VisualNodeDropHandlerRegistry dropHandlerRegistry = new VisualNodeDropHandlerRegistry();
   /** suppresses the dynamic layout in performLayout */
   private boolean layoutSuspended = false;
   /** set while a subgraph is unfolded, suppresses the dynamic layout meanwhile */
   private boolean unfoldingSelection = false;
   
   /**
    * Unfolds the single selected <code>VisualSubgraph</code> into its parent container.
    * 
    * @return
    *       a layout start undoinfo if a dynamic layout is enabled, else <code>null</code>
    */
   UndoInfos.StartLayoutUndoInfo unfoldSelectionInternal()
   {
      // check first if the action is permitted
      CompositeHierarchy selection = compositeView.getSelectionHierarchy(0);
      // Unfolding needs exactly one selected path, and it must end in a non-empty subgraph.
      // Otherwise nothing is journalled and null is returned.
      if(selection == null || selection.size() == 0) {
         return null;
      }
      if(selection.size() > 1) {
         return null;
      }
      CompositeHierarchyPath path = selection.getHierarchyPathAt(0);
      BaseComposite sub = path.getLastPathComposite();
      if(!(sub instanceof VisualSubgraphComposite)) {
         return null;
      }
      VisualSubgraphComposite subcomposite = (VisualSubgraphComposite)sub;
      VisualSubgraph subgraph = subcomposite.getVisualSubgraph();
      DefaultVisualSubgraph dvsubgraph = (DefaultVisualSubgraph)subgraph;
      if(dvsubgraph.getVisualNodeCount() == 0) {
         return null;
      }
      // determine parent container for deletion of subgraph
      VisualGraphObjectContainer container = subgraph.getParentContainer();
      // A true result aborts the unfold. The check runs against the graph that owns the parent
      // container: this view, or the visualgraph of an enclosing DefaultVisualSubgraph.
      boolean res = RuleChecks.checkNodeRuleForMinimumInstanceCount(ruleConfiguration, 
            (container instanceof DefaultVisualSubgraph)?((DefaultVisualSubgraph)container).visualgraph:this, dvsubgraph);
      if(res) {
         return null;
      }
      boolean rejectedLooseNodesException = false;
      if(container instanceof VisualSubgraph) {
         // only a check for non-rejection-state of loose nodes, the viewparent is a subgraph
         res = RuleChecks.checkNodeRuleForAcceptLooseNodesIfGroup(ruleConfiguration, this, (VisualSubgraph)container);
         if(!res) {
            rejectedLooseNodesException = true;
         }
      } else if(container instanceof VisualGraphView) {
         // only a check for non-rejection-state of loose nodes, the viewparent is a graphview
         res = RuleChecks.checkGraphRuleForAcceptLooseObjects(ruleConfiguration, this);
         if(!res) {
            rejectedLooseNodesException = true;
         }
      }
      // When loose nodes are rejected, a single contained node with an indegree plus outdegree of
      // 0 blocks the whole unfold.
      if(rejectedLooseNodesException) {
         // loose nodes are rejected, so do not unfold if any contained node has no edges
         boolean exception = false;
         Iterator ns = dvsubgraph.getVisualNodes();
         while(ns.hasNext() && !exception) {
            VisualNode vn = (VisualNode)ns.next();
            Node n = vn.getNode();
            exception = n.getIndegree()+n.getOutdegree() == 0;
         }
         if(exception) {
            return null;
         }
      }
      // remember the journal state to restore it if the unfold fails
      UndoJournal.UndoJournalState state = null;
      if(undojournal != null) {
         state = undojournal.getState();
      }
      UndoInfos.StartLayoutUndoInfo layoutundoinfo = null;
      journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
      journalPreUnfold(dvsubgraph);
      GraphObjectContainer gcontainer = container.getGraphObjectContainer();
      // copy the contained elements to select them after unfolding
      List nodeCoupling = new ArrayList(dvsubgraph.getVisualNodesCollection());
      List edgeCoupling = new ArrayList(dvsubgraph.getVisualEdgesCollection());
      edgeCoupling.addAll(dvsubgraph.getIsolatedVisualEdgesCollection());
      // disable selection event distribution
      Map selectionenabled = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
      // The memento records the subgraph's node positions so that a rollback can put them back.
      VisualNodeUtil.VNMoveMemento movememento = new VisualNodeUtil.VNMoveMemento(dvsubgraph);
      // suppress the dynamic layout while unfolding
      unfoldingSelection = true;
      CompositeViewOperations.recursiveSelection(this,false);
      VisualSubgraphUnfoldOperation unfcane = new VisualSubgraphUnfoldOperation(this, dvsubgraph);
      boolean success = false;
      // Connections are taken off before the try block, and reapplyConnections in the finally
      // reattaches them on every path, including failure and rollback.
      unfcane.removeConnections();
      try
      {
         // The order matters: the visual subgraph is removed, then its model node, then the
         // contained nodes are moved. Each later step runs only if the earlier ones succeeded, and
         // success stays false on the first failure.
         container.removeVisualNode(dvsubgraph);
         gcontainer.removeNode(dvsubgraph.getSubgraph());
         success = unfcane.removeNodes();
         success = success?unfcane.addNodes(container,dvsubgraph,false):false;
         if(success)
         {
            if(undolistenerVisualGraph!=null && undojournal!=null && layoutController!=null) {
               if(layoutController.isDynamicEdgeLayoutEnabled() || layoutController.isDynamicNodeLayoutEnabled()) {
                  layoutundoinfo = undolistenerVisualGraph.createLayoutStartUndoInfo();
               }
            }
         }
      } 
      catch(IllegalNodeException ex)
      {
         // The finally block still runs here with success false, so the subgraph is restored
         // before this value is returned.
         return layoutundoinfo;
      } 
      finally 
      {
         // A failed or partial unfold is rolled back here. Rule checks and vetoes are switched off
         // so that re-adding the subgraph to the model and the view cannot be refused. Each
         // enable...WithStack call must be paired with its FromStack call, and the pops run in
         // reverse order.
         if(!success || !unfcane.isCompletelyUnfolded()) {
            ruleConfiguration.enableRuleChecksWithStack(false);
            enableVetosWithStack(false);
            getGraph().enableVetosWithStack(false);
            try
            {
               gcontainer.addNode(dvsubgraph.getSubgraph());
               container.addVisualNode(dvsubgraph);
               dvsubgraph.getCompositeGroup().adjustGeometry();
               // This nested push is popped in the inner finally, so the outer push from above is
               // still in effect when the catch and the outer finally run.
               enableVetosWithStack(false);
               getGraph().enableVetosWithStack(false);
               try {
                  movememento.apply(dvsubgraph);
                  // The memento puts the node positions back before the rejected nodes are handed
                  // to the container again.
                  unfcane.addRejectedNodes(container);
               } finally {
                  enableVetosFromStack();
                  getGraph().enableVetosFromStack();
               }
            } 
            catch(IllegalNodeException ex){}
            finally
            {
               enableVetosFromStack();
               getGraph().enableVetosFromStack();
               ruleConfiguration.enableRuleChecksFromStack();
            }
         }
         unfcane.reapplyConnections();
         rehashComposites();
         if(success) {
            Iterator nodes = nodeCoupling.iterator();
            while(nodes.hasNext()) {
               VisualNode node = (VisualNode)nodes.next();
               node.getComposite().setSelected(true);
            }
            Iterator edges = edgeCoupling.iterator();
            while(edges.hasNext()) {
               VisualEdge edge = (VisualEdge)edges.next();
               edge.getComposite().setSelected(true);
            }
         }
         unfoldingSelection = false;
         // reenable selection
         CompositeViewOperations.recursiveEventEnable_SelectionChange(this,selectionenabled);
         journalPostUnfold(unfcane.getVetoedNodes(),unfcane.getVetoedEdges());
         journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
         // restore the journal state if the unfold failed
         if(!success && state != null) {
            undojournal.setState(state);
         }
      }
      return layoutundoinfo;
   }
   
   public void deleteSelection()
   {
      // The call returns if nothing is selected or sub-selected, or if mode 2 is not enabled.
      if(!hasSelection() && !hasSubSelection() || !isModeEnabled(2)) {
         return;
      }
      // The rollback checkpoint is applied only after the finally block, so an exception
      // propagating out of the try skips applyPendingRollback.
      internalCheckpointRollbackState();
      try
      {
         journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
         // disable the control while operating on the selection
         if(graphcontroller != null) {
            graphcontroller.disable();
         }
         deleteSelectionInternal();
         performLayout();
         fireLayout();
      } finally {
         if(graphcontroller != null) {
            graphcontroller.enable();
         }
         journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
      }
      applyPendingRollback();
   }
   
   /**
    * This only drops the listener and mediator references. The graph contents are left as they
    * are.
    */
   public void destroy() {
      graphListener = null;
      vgraphListener = null;
      mediator = null;
      vmediator = null;
      mediatorInternal = null;
   }
   
   public GraphController getGraphController() {
      return graphcontroller;
   }
   
   void deleteSelectionInternal()
   {
      Map selectionenabled = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
      activeDeleteOperation = true;
      try {
         CompositeHierarchy slist = getSelectionHierarchy(0);
         slist.eliminateChildren();
         // PHASE1: look for possible multiple deletions of visual objects
         ArrayList nlist = new ArrayList(slist.size());
         ArrayList elist = new ArrayList(slist.size());
         CompositeHierarchyIterator it = slist.iterator();
         boolean res = false;
         while(it.hasNext()) {
            CompositeHierarchyPath hierpath = (CompositeHierarchyPath)it.next();
            BaseComposite bcomp = hierpath.getLastPathComposite();
            VisualNode node = null;
            if(bcomp instanceof VisualSubgraphComposite) {
               node = ((VisualSubgraphComposite)bcomp).getVisualSubgraph();
            }
            else if(bcomp instanceof VisualNodeComposite) {
               node = ((VisualNodeComposite)bcomp).getVisualNode();
            }
            if(node != null) {
               res = RuleChecks.checkRuleForDeletable(ruleConfiguration, DefaultVisualGraphView.this, node);
               if(!res) {
                  continue;
               }
               nlist.add(node);
            }
         }
         it = slist.iterator();
         while(it.hasNext()) {
            CompositeHierarchyPath hierpath = (CompositeHierarchyPath)it.next();
            BaseComposite bcomp = hierpath.getLastPathComposite();
            if(bcomp instanceof VisualEdgeComposite) {
               VisualEdge edge = ((VisualEdgeComposite)bcomp).getVisualEdge();
               res = RuleChecks.checkRuleForDeletable(ruleConfiguration, DefaultVisualGraphView.this, edge);
               if(!res) {
                  continue;
               }
               boolean deletable = true;
               // an end node that is not deleted itself has to allow the detaching of the edge
               VisualNode source = edge.getVisualSource();
               VisualNode target = edge.getVisualTarget();
               // A detach rule is consulted only for an end node that stays in the graph. A null
               // end skips its check.
               if(source != null) {
                  if(!nlist.contains(source)) {
                     deletable = RuleChecks.checkNodeRuleForDetachSource(ruleConfiguration, DefaultVisualGraphView.this, source);
                  }
               }
               if(target != null) {
                  if(!nlist.contains(target)
                        && !RuleChecks.checkNodeRuleForDetachTarget(ruleConfiguration, DefaultVisualGraphView.this, target)) {
                     deletable = false;
                  }
               }
               if(deletable) {
                  elist.add(edge);
               }
            }
         }
         // Edges are removed before nodes. Each removal keeps its own journal state, so one
         // refused edge is rewound and the loop moves on to the rest.
         Iterator elists = elist.iterator();
         while(elists.hasNext()) {
            VisualEdge edge = (VisualEdge)elists.next();
            VisualGraphObjectContainer container = edge.getParentContainer();
            if(container != null) {
               DefaultVisualEdge ved = (DefaultVisualEdge)edge;
               if(ved.getVisualGraphInternal() != null) {
                  CompositeLine composite = edge.getComposite();
                  composite.setSelected(false);
                  UndoJournal.UndoJournalState state = null;
                  try {
                     if(undojournal != null) {
                        state = undojournal.getState();
                     }
                     // An edge that is still known to the model container is removed from both the
                     // view and the model. Any other edge is treated as an isolated visual edge
                     // and only removed from the view.
                     if(edge.getEdge() != null
                           && container.getGraphObjectContainer().getEdgeByID(edge.getEdge().getID()) != null) {
                        container.removeVisualEdge(edge);
                        container.getGraphObjectContainer().removeEdge(edge.getEdge());
                     } else {
                        container.removeIsolatedVisualEdge(edge);
                     }
                  } catch(IllegalEdgeException ex) {
                     if(undojournal != null) {
                        if(state != null) {
                           undojournal.setState(state);
                        }
                     }
                  }
               }
            }
         }
         // remove the nodes
         Iterator nlists = nlist.iterator();
         HashMap subgraphremovemap = new HashMap(nlist.size());
         HashMap ids = new HashMap(nlist.size());
         while(nlists.hasNext()) {
            VisualNode node = (VisualNode)nlists.next();
            VisualGraphObjectContainer container = node.getParentContainer();
            if(container != null) {
               DefaultVisualNode dvn = (DefaultVisualNode)node;
               if(dvn.getVisualGraphInternal() != null) {
                  UndoJournal.UndoJournalState state = null;
                  try {
                     if(undojournal != null) {
                        state = undojournal.getState();
                     }
                     // The id is read before removal. The ids map, keyed by node, goes to the
                     // subgraph remove handlers together with the removed nodes.
                     long id = node.getID();
                     removeVisualNodeAndNodeWithEventMangling(container,node,true,true);
                     ids.put(node,new Long(id));
                     // Removed nodes are grouped by their parent subgraph, so each handler below
                     // is called once per subgraph with all of its removed nodes.
                     if(container instanceof VisualSubgraph) {
                        VisualSubgraph sgv = (VisualSubgraph)container;
                        List entries = (List)subgraphremovemap.get(sgv);
                        if(entries == null) {
                           entries = new ArrayList();
                        }
                        entries.add(node);
                        subgraphremovemap.put(sgv,entries);
                     }
                     // A removed subgraph is no longer under this view, so the final re-enable
                     // would not reach it. Its group's selection events are restored here from the
                     // saved map.
                     if(node instanceof VisualSubgraph) {
                        VisualSubgraph subgraphv = (VisualSubgraph)node;
                        CompositeGroupOperations.recursiveEventEnable_SelectionChange(subgraphv.getCompositeGroup(),selectionenabled);
                     }
                  } catch(IllegalNodeException ex) {
                     if(undojournal != null) {
                        if(state != null) {
                           undojournal.setState(state);
                        }
                     }
                  }
               }
            }
         }
         // look now for possible subgraphremove handlers to call
         Iterator subgraphs = subgraphremovemap.keySet().iterator();
         while(subgraphs.hasNext()) {
            VisualSubgraph sg = (VisualSubgraph)subgraphs.next();
            List nodes = (List)subgraphremovemap.get(sg);
            // The handler is looked up by the name the rule configuration gives for this subgraph.
            // If no handler is registered, nothing is called, and GraphExceptions from a handler
            // are ignored.
            String name = RuleChecks.checkNodeRuleForSubgraphRemoveHandlerName(ruleConfiguration, this, sg);
            VisualSubgraphRemoveHandler subgraphremovehandler = getVisualSubgraphRemoveHandlerRegistry().get(name);
            if(subgraphremovehandler != null) {
               try {
                  VisualNode[] nodesarray = new VisualNode[nodes.size()];
                  nodes.toArray(nodesarray);
                  VisualSubgraphRemoveInfo subgraphremovedinfo = new VisualSubgraphRemoveInfo(this,sg,nodesarray,ids);
                  subgraphremovehandler.subgraphRemove(subgraphremovedinfo);
               } catch(GraphException ex) {}
            }
         }
      } 
      finally 
      {
         // The flag is reset and selection events are re-enabled even if a removal throws.
         activeDeleteOperation = false;
         CompositeViewOperations.recursiveEventEnable_SelectionChange(this,selectionenabled);
         updateView(false);
      }
   }
   
   NestedVisualEdgeCreationController getNestedVisualEdgeCreationController()
   {
      return edgeCreationController;
   }
   
   void rehashComposites()
   {
      // pass the rehashed composites on to the composite view
      super.rehashComposites();
      if(compositeView == null) {
         return;
      }
      // During a bulk modification the composite view is not updated. It receives the composites
      // on a later rehash.
      if(!bulkmodify) {
         compositeView.setComposites(composites);
      }
   }
   
   public String toString()
   {
      StringBuffer ppSB = new StringBuffer();
      String tc = DefaultVisualGraph.makeIndent(0);
      ArrayList lines = new ArrayList();
      lines.add(tc+"VisualGraphView ["+Debug.hashcode(this)+"]"
            +" modemask="+Debug.bits(compositeView.getModemask())
            +((compositeView!=null)?(" csystem="+getCoordinateSystem()):(""))
            +((compositeView!=null)?(" refcsystem="+getReferenceCoordinateSystem()):(""))
            +" interaction="+Debug.hashcode(interaction)
            +" undo/redo: "+(undojournal!=null)
            );
      fillInDump(lines,0);
      Iterator it = lines.iterator();
      while(it.hasNext()) {
         Object pp = it.next();
         ppSB.append(pp.toString());
         ppSB.append("\n");
      }
      if((dump_state & 0x400) != 0) {
         InteractionDump.dumpSelections(this,ppSB);
      }
      return ppSB.toString();
   }
   
   final void performLayout()
   {
      if(layoutController == null) {
         return;
      }
      // The dynamic layout is skipped while suspended, while an unfold is running, or when no
      // layout controller is set.
      if(layoutSuspended || unfoldingSelection) {
         return;
      }
      layoutController.applyDynamic();
   }
   
   /**
    * Performs a single undo action reporting internally the state of the associated journal.
    * Performing a <code>undo</code> does do the following:<br/>
    * <ol>
    * <li>perform undo received from the undojournal</li>
    * <li>send a fire layout notification</li>
    * </ol>
    */
   public void undo()
   {
      if(!isModeEnabled(2)) {
         return;
      }
      if(undojournal == null) {
         return;
      }
      try {
         isUndoing = true;
         // deactivate handlers for nodedrop at beginning of undo
         getVisualNodeDropHandlerRegistry().disable();
         getVisualSubgraphRemoveHandlerRegistry().disable();
         undojournal.undo();
      } finally {
         isUndoing = false;
         updateView(false);
         // perform layout while layout, port and composite changes are not journalled
         undojournal.preChange();
         try {
            journalPreIgnoreLayoutChanges();
            journalPreIgnorePortChanges();
            journalPreIgnoreCompositeChanges();
            performLayout();
            fireLayout();
         } finally {
            journalPostIgnoreCompositeChanges();
            journalPostIgnorePortChanges();
            journalPostIgnoreLayoutChanges();
            undojournal.postChange();
            // activate again handlers
            getVisualNodeDropHandlerRegistry().enable();
            getVisualSubgraphRemoveHandlerRegistry().enable();
            verify();
         }
      }
   }
   
   /**
    * Repeats a single redo action.<br/>
    * Performing a single <code>redo</code> does do the following:<br/>
    * <ol>
    * <li>perform redo received from the undojournal</li>
    * <li>send a fire layout notification</li>
    * </ol>
    */
   public void redo()
   {
      if(!isModeEnabled(2)) {
         return;
      }
      if(undojournal == null) {
         return;
      }
      try {
         isRedoing = true;
         // deactivate handlers for nodedrop at beginning of redo
         getVisualNodeDropHandlerRegistry().disable();
         getVisualSubgraphRemoveHandlerRegistry().disable();
         undojournal.redo();
      } finally {
         isRedoing = false;
         updateView(false);
         // perform layout while layout, port and composite changes are not journalled
         undojournal.preChange();
         try {
            journalPreIgnoreLayoutChanges();
            journalPreIgnorePortChanges();
            journalPreIgnoreCompositeChanges();
            performLayout();
            fireLayout();
         } finally {
            journalPostIgnoreCompositeChanges();
            journalPostIgnorePortChanges();
            journalPostIgnoreLayoutChanges();
            undojournal.postChange();
            // activate again handlers for nodedrop at end of redo
            getVisualNodeDropHandlerRegistry().enable();
            getVisualSubgraphRemoveHandlerRegistry().enable();
            verify();
         }
      }
   }
   
   /** Kills/deactivates any recent registered undoinfo
    */
   public void killRecentUndoInfo()
   {
      if(undojournal == null) {
         return;
      }
      undojournal.killRecentUndoInfo();
   }

   /**
    * Returns <code>true</code>, if an undo is possible, else <code>false</code>.
    */
   public boolean undoPossible()
   {
      if(undojournal != null) {
         return undojournal.hasUndoEntry();
      }
      return false;
   }

   /**
    * Returns <code>true</code>, if a redo is possible, else <code>false</code>.
    */
   public boolean redoPossible()
   {
      if(undojournal != null) {
         return undojournal.hasRedoEntry();
      }
      return false;
   }

   /**
    * Flushes the contents of the journalstack.
    */
   public void clearUndoRedoHistory()
   {
      if(undojournal != null) {
         undojournal.clearHistory();
      }
   }

   /**
    * Dumps the contents of the undojournal.
    */
   public void dumpUndoRedoHistory()
   {
      if(undojournal != null) {
         System.err.println("undojournal:"+Debug.hashcode(this)+"\n"+undojournal.toString());
      }
   }

   /**
    * Returns the current mode of handling clipboard operations: 0 for the
    * internal clipboard, 1 for the system clipboard.
    */
   public int getClipboardMode() {
      return clipboardMode;
   }
   
   /**
    * Sets the mode of handling clipboard operations. Allowed values are
    * 0 (internal clipboard) and 1 (system clipboard).
    * 
    * @param mode
    *       the mode to use during clipboard operations
    */
   public void setClipboardMode(int mode) {
      // Only 0 (internal) and 1 (system) are accepted. Any other value throws and leaves the mode
      // unchanged.
      if(mode != 0 && mode != 1) {
         throw new InvalidArgumentException("can't set clipboard mode." +
         " reason: given clipboard mode is unknown.");
      }
      clipboardMode = mode;
   }
   
   /**
    * Returns the current pasting orientation of visual graph views.
    */
   public int getPasteOrientation() {
      return pasteOrientation;
   }
   
   /**
    * Sets the pasting orientation to use for paste operations.
    * 
    * @param orientation
    *       the orientation to set 
    */
   public void setPasteOrientation(int orientation) {
      this.pasteOrientation = orientation;
   }
   
   /**
    * If <code>true</code>, the view will select the elements pasted 
    * into the view.
    */
   public boolean isSelectPastedElements() {
      return selectPastedElements;
   }
   
   /**
    * Sets the flag to enable or disable auto selection on paste 
    * view operations.
    * 
    * @param flag
    *        the flag value to set.
    */
   public void setSelectPastedElements(boolean flag) {
      this.selectPastedElements = flag;
   }
   
   /**
    * Returns <code>true</code>, if contents should be pasted at center.
    */
   public boolean isPasteToCenter() {
      return pasteToCenter;
   }
   
   /**
    * Enables or disables paste at center of the view.
    */
   public void setPasteToCenter(boolean pasteAtCenter) {
      this.pasteToCenter = pasteAtCenter;
   }
   
   /**
    * Returns 0, if the clipboard is empty or nonempty if clipboard is nonempty.
    */
   public int getClipboardSize()
   {
      switch(clipboardMode) {
      case 1:
         // as there is only one system clipboard slot return just 1 if
         // the system clipboard contains valid contents
         if(SystemClipboardUtil.containsAcceptableContents()) {
            return 1;
         } else {
            return 0;
         }
      case 0:
         return clipboardView.getSize();
      default:
         return 0;
      }
   }
   
   /**
    * Clears the internal clipboard. This is only valid if the clipboard mode
    * is not the system clipboard mode.
    */
   public void clearClipboard()
   {
      // In system clipboard mode this call does nothing.
      switch(clipboardMode) {
      case 0:
         clipboardView.clear();
         break;
      default:
         break;
      }
   }
   
   public void cut() {
      if(!isModeEnabled(2)) {
         return;
      }
      switch(clipboardMode) {
      case 1: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         try {
            beginSelectionUndo();
            ClipboardUtil.fireCutBegin(this);
            try {
               Set nodeertragsv = ClipboardUtil.getSkipSet(this,true);
               // The selection is deleted only after the copy to the system clipboard succeeded.
               // Otherwise the selection stays in place.
               boolean result = SystemClipboardUtil.copyToClipboard(this,selhierarchy, true);
               if(result) {
                  // only if the copy operation was successful
                  // delete selection
                  deleteSelectionInternal();
               }
               ClipboardUtil.postprocessSkipSet(nodeertragsv);
            } finally {
               performLayout();
               fireLayout();
               ClipboardUtil.fireCutEnd(this);
               endSelectionUndo();
            }
         } catch(SerializeException ex) {
            throw new ClipboardOperationException(ex.getMessage());
         }
         break;
      }
      case 0: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         beginSelectionUndo();
         clipboardView.cut(this, selhierarchy);
         endSelectionUndo();
         break;
      }
      default:
         break;
      }
   }
   
   public void copy() {
      // Unlike cut, copy does not check mode 2, because it leaves the view unchanged.
      switch(clipboardMode) {
      case 1: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         ClipboardUtil.fireCopyBegin(this);
         try {
            SystemClipboardUtil.copyToClipboard(this,selhierarchy, false);
         } catch(SerializeException ex) {
            throw new ClipboardOperationException(ex.getMessage());
         } finally {
            ClipboardUtil.fireCopyEnd(this);
         }
         break;
      }
      case 0: {
         final CompositeHierarchy selhierarchy = getSelectionHierarchy(0);
         clipboardView.copy(this, selhierarchy);
         break;
      }
      default:
         break;
      }
   }
   
   public void paste() {
      // A null filter is passed to the filtering overload.
      paste((ViewBuilderFilter)null);
   }
}
