package com.fensanix.graph.defaultview;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.ClipboardOperationException;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.NestedVisualEdgeCreationController;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.event.VisualGraphViewListener;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

final class DefaultVisualGraphView extends DefaultVisualGraph
    implements VisualGraphView {
    /**
     * Source of the items for the internal clipboard (mode 0), fetched once when the view is
     * created.
     */
    private final ClipboardVisualGraphView clipboardView = ClipboardVisualGraphView.getClipboard();
    private int defaultMode;
    private final CompositeView compositeView;
    private int lastActionMode = 2;
    // 0: internal clipboard, 1: native system clipboard
    private int clipboardMode;   
    private final RuleConfiguration ruleConfiguration;
    /**
     * Holds the registered VisualGraphViewListeners, each at most once.
     */
    private Vector pendingVector = new Vector<>();
    private boolean compositeChangesIgnored;
    private boolean copiedFlagD;
    private boolean copyInProgress = false;
    private boolean pasteToCenter;
 
    UndoJournal undojournal;
    UndoListenerVisualGraphView undolistenerVisualGraph;
    UndoListenerGraph undolistenerGraph;
    UndoListenerCompositeView undolistenerComposite; 
    private boolean journalActive;
  
    private boolean enabled;
    private NestedVisualEdgeCreationController edgeCreationController;
    
    
    public void paste(ViewBuilderFilter viewbuilder) {
        // Every paste variant does nothing unless mode 2 is enabled. A clipboardMode other than 0
        // or 1 also makes it a no-op.
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                HashMap mapVisualNodes = new HashMap<>();
                HashMap mapVisualEdges = new HashMap<>();
                HashMap mapIsoVisualEdges = new HashMap<>();

                // Each paste is wrapped in beginPasteUndo and endPasteUndo, so it is journaled as
                // one action.
                beginPasteUndo();
                // Java evaluates these arguments left to right, so copyVisualNodes runs first and
                // fills mapVisualNodes and mapVisualEdges. The edge, isolated-edge and draw-order
                // copies then read those maps. Reordering the arguments would hand them empty
                // maps.
                PasteUtil.paste(this,clipboardItem.copyVisualNodes(mapVisualNodes,mapVisualEdges),
                                clipboardItem.copyVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyIsolatedVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyDraworder(mapVisualNodes, mapIsoVisualEdges),
                                clipboardItem.getPasteOrientation(),pasteToCenter);
                endPasteUndo();
                
                break;
            case 1:
                try {
                    // The clipboard is read before beginPasteUndo. A BuildException or
                    // ReadException therefore leaves this method before any journal action is
                    // opened, and no unmatched pre-action is left behind.
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);               
                    beginPasteUndo();                
                    PasteUtil.paste(this, pasteData.listVNodes,pasteData.listVEdges,pasteData.listIsoVEdges,pasteData.draworderlist,pasteData.pasteorientation,isPasteToCenter());   
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    public void paste(Coordinate coordinate) {
        paste(coordinate, null);
    }

    public void paste(Coordinate coordinate, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                HashMap mapVisualNodes = new HashMap<>();
                HashMap mapVisualEdges = new HashMap<>();
                HashMap mapIsoVisualEdges = new HashMap<>();

                beginPasteUndo();
                // Same left-to-right rule as the paste without a coordinate: nodes must be copied
                // first so the three shared maps are filled before edges, isolated edges and draw
                // order are copied.
                PasteUtil.paste(this, coordinate, clipboardItem.copyVisualNodes(mapVisualNodes,mapVisualEdges),
                                clipboardItem.copyVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyIsolatedVisualEdges(mapVisualNodes, mapVisualEdges, mapIsoVisualEdges),
                                clipboardItem.copyDraworder(mapVisualNodes, mapIsoVisualEdges),
                                clipboardItem.getPasteOrientation(),pasteToCenter);
                endPasteUndo();            
                break;
            case 1:
                try {
                    // Reading the clipboard happens outside the undo bracket, so a read or build
                    // failure never opens a journal action.
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.paste(this, coordinate,pasteData.listVNodes,pasteData.listVEdges,pasteData.listIsoVEdges,pasteData.draworderlist,pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }              
                break;
            }
        }
    }

    public void pasteStart() {
        pasteStart((ViewBuilderFilter)null);
    }
    
    public void pasteStart(ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                // Only nodes are pasted here. Passing null maps skips the node and edge mapping
                // that a full paste needs.
                PasteUtil.pasteStart(this, clipboardItem.copyVisualNodes(null,null), clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStart(this, pasteData.listVNodes, pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    public void pasteStop() {
    	pasteStop((ViewBuilderFilter)null);
    }
    
    public void pasteStop(ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2)) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteStop(this, clipboardItem.copyVisualNodes(null,null), clipboardItem.getPasteOrientation(),isPasteToCenter());                
                endPasteUndo();
                
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStop(this, pasteData.listVNodes, pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    public void pasteStart(VisualSubgraph visualSubgraph) {
    	pasteStart(visualSubgraph, null);
    }
    
    public void pasteStart(VisualSubgraph visualSubgraph, ViewBuilderFilter viewbuilder) {
        // A null subgraph makes this a silent no-op, as do a null node in pasteBefore and
        // pasteBehind.
        if (isModeEnabled(2) &&
            visualSubgraph != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteStart(this, visualSubgraph,
                                     clipboardItem.copyVisualNodes(null,null),
                                     clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStart(this, visualSubgraph,
                                         pasteData.listVNodes,
                                         pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

   
    public void pasteStop(VisualSubgraph visualSubgraph) {
    	pasteStop(visualSubgraph, null);
    }
    
    
    public void pasteStop(VisualSubgraph visualSubgraph, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2) &&
            visualSubgraph != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteStop(this, visualSubgraph,
                                    clipboardItem.copyVisualNodes(null,null),
                                    clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteStop(this, visualSubgraph,
                                        pasteData.listVNodes,
                                        pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    
    public void pasteBefore(VisualNode visualNode) {
    	pasteBefore(visualNode, null);
    }
    
    public void pasteBefore(VisualNode visualNode, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2) &&
            visualNode != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();
                PasteUtil.pasteBefore(this, visualNode,
                                      clipboardItem.copyVisualNodes(null,null),
                                      clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();
                    PasteUtil.pasteBefore(this, visualNode,
                                          pasteData.listVNodes,
                                          pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }

    
    public void pasteBehind(VisualNode visualNode) {
    	pasteBehind(visualNode, null);
    }
    
    public void pasteBehind(VisualNode visualNode, ViewBuilderFilter viewbuilder) {
        if (isModeEnabled(2) &&
            visualNode != null) {
            switch (clipboardMode) {
            case 0:
                ClipboardItem clipboardItem = clipboardView.getClipboardItem();
                beginPasteUndo();                
                PasteUtil.pasteBehind(this, visualNode,
                                      clipboardItem.copyVisualNodes(null,null),
                                      clipboardItem.getPasteOrientation(),isPasteToCenter());
                endPasteUndo();
                
                break;
            case 1:
                try {
                    SystemClipboardUtil.PasteData pasteData = SystemClipboardUtil.pasteFromClipboard(this, viewbuilder);
                    beginPasteUndo();                   
                    PasteUtil.pasteBehind(this, visualNode,pasteData.listVNodes,pasteData.pasteorientation,isPasteToCenter());
                    endPasteUndo();
                } catch (BuildException e) {
                    throw new ClipboardOperationException(e.getMessage());
                } catch (ReadException e) {
                    throw new ClipboardOperationException(e.getMessage());
                }
            }
        }
    }


   private final void beginSelectionUndo() {
        // The rollback checkpoint is taken before the pre-action is journaled. endSelectionUndo
        // applies any pending rollback only after the post-action.
        internalCheckpointRollbackState();
        journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
    }

    private final void endSelectionUndo() {
        journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
        applyPendingRollback();
    }

    private final void beginPasteUndo() {
        // Checkpoint first, then open the journal action with the current selection. endPasteUndo
        // closes it in reverse order.
        internalCheckpointRollbackState();
        journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));       
    }

    private final void endPasteUndo() {
        // The post-action captures the selection as it is after the paste. The pending rollback is
        // applied last.
        journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));        
        applyPendingRollback();
    }

    public RuleConfiguration getRuleConfiguration() {
        return ruleConfiguration;
    }

         
    public void startBulkModify() {
        super.startBulkModify();
    }

    public void stopBulkModify() {
        super.stopBulkModify();
        // The interaction data is rehashed once, after the whole bulk change has ended, instead of
        // once per modification.
        InteractionUtil.rehashAll(this);
    }

    
    public final VisualEdge createCrossVisualEdge(VisualNode start, VisualNode end) {
        // The casts throw if either node is not a DefaultVisualNode. An edge is created only when
        // both nodes belong to a graph and both graphs share the same non-null root container.
        // Otherwise the result is null.
        if(((DefaultVisualNode)start).getVisualGraphInternal() != null && ((DefaultVisualNode)end).getVisualGraphInternal() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() == ((DefaultVisualNode)end).getVisualGraphInternal().getRootContainer()) {

            // Without a default edge style or geometry no cross edge is built, and the caller gets
            // null.
            if(getDefaultEdgeStyle() == null) {
                return null;
            }
                
            if(getDefaultEdgeGeometry() == null) {
                return null;
            }
                
            return NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this, start, end, null, null, getDefaultEdgeStyle(), getDefaultEdgeGeometry(), true, true, true, true); 
        } else {
            return null;
        }
    }

    
    public final VisualEdge createCrossVisualEdge(VisualEdge original, VisualNode start, VisualNode end) {
        // Same root-container rule as the overload above. No default style or geometry is required
        // here, because the original edge is passed on instead.
        if(((DefaultVisualNode)start).getVisualGraphInternal() != null && ((DefaultVisualNode)end).getVisualGraphInternal() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() != null &&
           ((DefaultVisualNode)start).getVisualGraphInternal().getRootContainer() == ((DefaultVisualNode)end).getVisualGraphInternal().getRootContainer()) {
            return NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this, original, start, end, null, null, true, true, true, true, true); 
        } else {
            return null;
        }
    }

    public boolean isDropping() {
        // True only between journalPreDrop and journalPostDrop.
        return compositeChangesIgnored;
    }

  
    public String getRecentLayoutContext() {
        return null;
    }

  
    public void setRecentLayoutContext(String layoutKey) {
    }
    
  
    public boolean isSaveLayoutConfiguration() {
        // The save-layout setting is kept in copiedFlagD. Reading and writing go through this one
        // field.
        return copiedFlagD;
    }
    
  
    public void setSaveLayoutConfiguration(boolean saveLayout) {
        this.copiedFlagD = saveLayout;
    }

    public void setGroupHighlightMode(int groupHighlightMode) {
    }

    public int getGroupHighlightMode() {
        return 0;
    }

    
    public void addVisualGraphViewListener(VisualGraphViewListener listener) {
        // A listener that is already registered is not added again. Because of that, one remove
        // call below fully unregisters it.
        if (!this.pendingVector.contains(listener)) {
            pendingVector.add(listener);
        }
    }

    
    public void removeVisualGraphViewListener(VisualGraphViewListener listener) {
        pendingVector.remove(listener);
    }


    public void setRuleRegistry(RuleRegistry ruleRegistry, boolean doApplyRules) {
        // The old registry must be read before super replaces it. The event then carries the old
        // value and the one read back afterwards.
        RuleRegistry oldRuleRegistry = this.getRuleRegistry();
        super.setRuleRegistry(ruleRegistry, doApplyRules);
        fireRuleRegistryChanged(oldRuleRegistry, getRuleRegistry());
    }
    
    
  
    public void logCustomUndoRedo(CustomUndoRedo customUndoRedo) {          
        if(undojournal != null) {                
            // Without an undo journal the custom undo/redo is dropped silently. postChange is
            // called only after the info has been added to the journal.
            UndoInfos.CustomUndoInfo undoInfo = new UndoInfos.CustomUndoInfo(undojournal, customUndoRedo); 
            undojournal.addUndoInfo(undoInfo);
            undoInfo.postChange();
        }        
    }
    
   
    public void journalPreAction() {
        if(undojournal != null) {
            // The selection is collected only for the outermost action. Nested calls skip building
            // the collection and pass null.
            if(undojournal.getLevel() == 0) {
                journalPreAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                journalPreAction(null);
            }
        }
    }
    
   
    public void journalPostAction() {
        if(undojournal != null) {
            // Collects the selection only when the outermost action is being closed, mirroring the
            // level 0 check on the pre side.
            if(undojournal.getLevel() == 1) {
                journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                journalPostAction(null);
            }
        }
    }
    
   
    public void journalPreAction(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            // This dereferences undojournal whenever undolistenerVisualGraph is set, so the two
            // must be set together. Only the outermost action (level 0) keeps the given selection;
            // nested actions pass null and discard it.
            if(undojournal.getLevel() == 0) {
                undolistenerVisualGraph.startAction(selectionToJournal);
            } else {
                undolistenerVisualGraph.startAction(null);
            }
        }
    }
      
   
    public void journalPostAction(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            // Level 1 is taken as the outermost action still open, matching the level 0 test in
            // journalPreAction. Only that closing call records the selection; inner closes pass
            // null.
            if(undojournal.getLevel() == 1) {
                undolistenerVisualGraph.stopAction(selectionToJournal);
            } else {
                undolistenerVisualGraph.stopAction(null);
            }
        }
    }

    
    public void journalPreLayout(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startLayout(selectionToJournal);
        }
    }


    void journalPreLayout(UndoInfos.StartLayoutUndoInfo undoInfo) {
        if(undolistenerVisualGraph != null) {
            // The flag is set after this startLayout, so this call still records. Only a following
            // startLayout call is affected by it.
            undolistenerVisualGraph.startLayout(undoInfo);
            undolistenerVisualGraph.dismissNextStartLayoutCall = true;
        }
    }

   
    public void journalPostLayout(Collection selectionToJournal) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopLayout(selectionToJournal);
        }
    }

   
    public void journalPreDrop() {
        // Set before the listener check, so isDropping reports true for the whole drop even when
        // no undo listener is attached.
        compositeChangesIgnored = true;
        if(undolistenerVisualGraph != null) {
            if(undojournal.getLevel() == 0) {
                undolistenerVisualGraph.startDrop(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                undolistenerVisualGraph.startDrop(null);
            }
        }
    }
    
    
    public void journalPostDrop() {
        if(undolistenerVisualGraph != null) {
            if(undojournal.getLevel() == 1) {                                 
                undolistenerVisualGraph.stopDrop(CompositeHierarchyUtilities.buildCollectionFromHierarchy(compositeView.getSelectionHierarchy(1)));
            } else {
                undolistenerVisualGraph.stopDrop(null);
            }
        }
        // Cleared only after stopDrop, so isDropping stays true while the drop is being journaled.
        compositeChangesIgnored = false;
    }
    
    
    public void journalPreGenericTag() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startGenericTag();
        }
    }

    
    public void journalPostGenericTag() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopGenericTag();
        }
    }

    
    public void journalPreFold(ArrayList collapse, VisualGraphObject visualGraphObject) {
        if(undolistenerVisualGraph != null) {
            // startFold is recorded before the visual listener is disabled. All three listeners
            // then stay off until journalPostFold, so every pre-fold needs a matching post-fold or
            // undo logging stays switched off.
            undolistenerVisualGraph.startFold(collapse, visualGraphObject);
            undolistenerVisualGraph.disable();
            // NOTE: reenable by postFold !
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.disable();
        }
        if(undolistenerComposite != null) {
            undolistenerComposite.disable();
        }
    }
    
    public void journalPostFold(VisualSubgraph visualSubgraph, Set recentFoldedSources, Map visualEdges) {
        // Listeners are re-enabled in the reverse order of journalPreFold. The visual listener
        // comes back on before stopFold, so stopFold itself is recorded.
        if(undolistenerComposite != null) {                  
            undolistenerComposite.enable();
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.enable();
        }  
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.enable();
            undolistenerVisualGraph.stopFold(visualSubgraph, recentFoldedSources, visualEdges);    
        }       
    }
    
    public void journalPreUnfold(VisualSubgraph visualSubgraph) {
        if(undolistenerVisualGraph != null) {
            // Same bracket as folding: startUnfold is logged, then all listeners stay disabled
            // until journalPostUnfold re-enables them.
            undolistenerVisualGraph.startUnfold(visualSubgraph);
            undolistenerVisualGraph.disable();
            // NOTE: reenable by postUnfold !
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.disable();
        }
        if(undolistenerComposite != null) {
            undolistenerComposite.disable();
        }
    }
    
    
    public void journalPostUnfold(Set nestedFoldedSources, Map visualEdges) {     
        if(undolistenerComposite != null) {                  
            undolistenerComposite.enable();
        }
        if(undolistenerGraph != null) {
            undolistenerGraph.enable();
        }       
        if(undolistenerVisualGraph != null) {
            // Enabled before stopUnfold so the closing entry is journaled.
            undolistenerVisualGraph.enable();
            undolistenerVisualGraph.stopUnfold(nestedFoldedSources, visualEdges);    
        }
    }
    
    void journalRuleChange(VisualGraphObject object, String key,  String value) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.journalRuleChange(object, key, value);
        }
    }


    
    void journalPostNodeDrop(VisualSubgraph container, VisualNode node) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.journalPostNodeDrop(container, node);
        }
    }

   
    void journalPreVisualSourcePortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.preVisualSourcePortChange(this,
                                                              null,
                                                              visualEdge);
        }
    }

    void journalPreVisualTargetPortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.preVisualTargetPortChange(this,
                                                              null,
                                                              visualEdge);
        }
    }

    void journalVisualSourcePortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.visualSourcePortChange(visualEdge);
        }
    }

    void journalVisualTargetPortChange(VisualEdge visualEdge) {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.visualTargetPortChange(visualEdge);
        }
    }
      
    
    public void journalPreIgnorePortChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startIgnorePortChanges();
        }       
    }
    
    
    public void journalPostIgnorePortChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopIgnorePortChanges();
        }        
    }
    
      
    public void journalPreIgnoreRuleChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startIgnoreRuleChanges();
        }       
    }
    
    
    public void journalPostIgnoreRuleChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopIgnoreRuleChanges();
        }        
    }
    
      
    public void journalPreIgnoreLayoutChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.startIgnoreLayoutChanges();
        }       
    }
    
    
    public void journalPostIgnoreLayoutChanges() {
        if(undolistenerVisualGraph != null) {
            undolistenerVisualGraph.stopIgnoreLayoutChanges();
        }        
    }
    
    public void journalPreIgnoreCompositeChanges() {
        // While an undo or redo is running, this call leaves the composite listener as it is.
        // journalPostIgnoreCompositeChanges uses the same test, so a pair issued inside one undo
        // or redo changes nothing.
        if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
            return;
        } else if(undolistenerComposite != null) { 	
            undolistenerComposite.disable();
        }
    }

  
    public void journalPostIgnoreCompositeChanges() {
        // Must use the same test as journalPreIgnoreCompositeChanges so that enable and disable
        // stay paired.
        if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
            return;
        } else if(undolistenerComposite != null) {
            undolistenerComposite.enable();
        }
    }
    
    public void journalPreIgnoreCompositeChanges_CL() {
            // Switches off only composite line logging, not the whole composite listener, and does
            // nothing during undo or redo.
            if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
                return;
            } else if(undolistenerComposite != null) { 	
                undolistenerComposite.disableCompositeLineLogging();
            }
    }
    
    /**
     * Counterpart of journalPreIgnoreCompositeChanges_CL, with the same undo and redo guard so the
     * two stay balanced.
     */
    public void journalPostIgnoreCompositeChanges_CL() {
            if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
                return;
            } else if(undolistenerComposite != null) {
                undolistenerComposite.enableCompositeLineLogging();
            }
    }
    
    /**
     * Switches off composite logging only, and does nothing during undo or redo.
     */
    public void journalPreIgnoreCompositeChanges_C() {
            if(undojournal != null && (undojournal.isUndoChanging() || undojournal.isRedoChanging())) {
                return;
            } else if(undolistenerComposite != null) { 	
                undolistenerComposite.disableCompositeLogging();
            }
    }
}
