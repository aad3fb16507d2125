/*
 * Turns graph view editing callbacks into entries in an undo journal. Most callbacks build an
 * UndoInfo, add it to the journal and then call postChange on it. Paired start and stop callbacks
 * bracket compound edits such as actions, drops, layouts, tags, folds, edge splits and node
 * deletions with an edge cascade. Node and edge removals work in two phases: the vetoable
 * pre-remove callback builds the entry and pushes it on a LinkedList stack, and the matching
 * removed callback pops the newest one and journals it, so the two calls must pair up in last-in,
 * first-out order. The enabled flag and the ignore flags gate most callbacks, but several journal*
 * methods record without checking enabled.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.event.VetoableVisualGraphEventMediatorListener;
import com.fensanix.graph.event.VisualEdgeEvent;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualGraphEventMediatorListener;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.event.VisualNodeEvent;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Implements both the vetoable and the plain mediator listener so it sees the pre-events, where
 * state is captured before a removal, as well as the post-events, where entries are journaled.
 */
final class UndoListenerVisualGraphView implements
		VetoableVisualGraphEventMediatorListener,
		VisualGraphEventMediatorListener,
		UndoListener	{
	private final DefaultVisualGraphView graphView;
	private UndoJournal           journal;
	
	private boolean				  enabled;
    private boolean               ignorePortChanges;
    private boolean               ignoreLayoutChanges;
    private boolean               ignoreRuleChanges;
    /**
     * Cleared by journalPreNodeDeleteEdgeCascade and set again at the end of
     * visualNodeDeleteEdgeCascade, so edge removals reported during a cascade are not journaled a
     * second time by visualEdgeRemoved_Manual.
     */
    private boolean               recordEdgeRemoval;
    
	/**
	 * Starts enabled and recording edge removals, with all three ignore flags false.
	 */
	public UndoListenerVisualGraphView(DefaultVisualGraphView graphView,
									   UndoJournal journal) {
		this.graphView = graphView;
		this.journal = journal;
		this.enabled = true;
		this.recordEdgeRemoval = true;
	}
	
	public boolean isEnabled()	{ return enabled; }
	public void disable()		{ this.enabled = false; } 
	public void enable()		{ this.enabled = true; }
	
	final void verify() { 
	}
	
	/**
	 * Adds the start marker and raises the shared nesting counter that stopAction and stopDrop
	 * test.
	 */
	public void startAction(Collection actionSummary) {
		if( enabled ) {
			UndoInfo info = new UndoInfos.StartActionUndoInfo(journal, 
				    										  graphView, 
				    			                              actionSummary);
			journal.addUndoInfo(info);
			info.postChange();
			actionlevel++;
		}
	}
	
	/**
	 * Nesting depth shared by actions and drops; it starts at -1 so the outermost start brings it
	 * to 0. Example: start (-1 to 0), start (0 to 1), stop at 1 (no redo handling, to 0), stop at
	 * 0 (redo handling, to -1).
	 */
	int actionlevel = -1;
	public void stopAction(Collection actionSummary) {
		if( enabled ) {
			UndoInfo info = new UndoInfos.StopActionUndoInfo(journal,
															 graphView,
						        							 actionSummary);
			// The journal's return value is kept because the outermost stop acts on it.
			int preStopActionHandleResult = journal.addUndoInfo(info);
	        info.postChange();
	        
	        // Only the outermost stop touches lost redos: killLostRedos always runs there, and
	        // restoreLostRedos runs before it only when addUndoInfo returned 4.
	        if( actionlevel == 0 ) {
				if( preStopActionHandleResult == 4 )
					journal.restoreLostRedos();
				journal.killLostRedos();
	        }

			// Decremented after the test, so the test sees the depth of the start this stop
			// matches.
			actionlevel--;
		}
	}

	/**
	 * Mirrors startAction and uses the same counter, so a drop nested inside an action counts as
	 * an inner level.
	 */
	public void startDrop(Collection dropSummary) {
		if( enabled ) {
			UndoInfo info = new UndoInfos.StartDropUndoInfo(journal, 
					  						          	    graphView, 
					  						                dropSummary);
            journal.addUndoInfo(info);
            info.postChange();
			actionlevel++;
		}
	}
	
	/**
	 * Mirrors stopAction; only the stop that brings the shared counter back below 0 handles lost
	 * redos.
	 */
	public void stopDrop(Collection dropSummary) {
		if( enabled ) {
			UndoInfo info = new UndoInfos.StopDropUndoInfo(journal,
					  				   				       graphView,
					  				                       dropSummary);
            int preStopDropHandleResult = journal.addUndoInfo(info);
            info.postChange();
            
			if( actionlevel == 0 ) {
				if( preStopDropHandleResult == 4 )
					journal.restoreLostRedos();
				journal.killLostRedos();
			}

			actionlevel--;
		}
	}
	
	/**
	 * Builds a start-of-layout snapshot of the whole view: nodes of every subgraph, then top-level
	 * nodes, then edges of every subgraph, then top-level edges. It is not journaled here;
	 * startLayout(StartLayoutUndoInfo) stores it, and a later startLayout(Collection) journals it
	 * when dismissNextStartLayoutCall is set.
	 */
	final UndoInfos.StartLayoutUndoInfo createLayoutStartUndoInfo() {
		final Collection layoutObjects = new ArrayList(256);
		graphView.visitSubgraphs(new VisualGraphVisitor() {
			public int getOrder() {
				return 1;
			}
			
			public void visit(VisualSubgraph vs,
							  VisualGraph parent,
							  VisualGraph topmost,
							  int level) 	{
				layoutObjects.addAll(vs.getVisualNodesCollection());
			}
		});
		
		layoutObjects.addAll(graphView.getVisualNodesCollection());

		graphView.visitSubgraphs(new VisualGraphVisitor() {
			public int getOrder() {
				return 1;
			}
			
			public void visit(VisualSubgraph vs,
							  VisualGraph parent,
							  VisualGraph topmost,
							  int level) 	{
				layoutObjects.addAll(vs.getVisualEdgesCollection());
			}
		});
		layoutObjects.addAll(graphView.getVisualEdgesCollection());
		
		return new UndoInfos.StartLayoutUndoInfo(graphView.getLayoutController(),
                							     journal, 
                							     layoutObjects);
	}
	
	/**
	 * When true, the next startLayout(Collection) journals the stored layoutStartInfo instead of
	 * snapshotting its argument, then clears the flag so later calls behave normally.
	 */
	boolean dismissNextStartLayoutCall = false;
	public void startLayout(Collection layoutSummary) {
		if( enabled && !ignoreLayoutChanges ) {
			if( dismissNextStartLayoutCall ) {
				journal.addUndoInfo(layoutStartInfo);
				layoutStartInfo.postChange();
				dismissNextStartLayoutCall = false;
				return;
			}
			
			// Snapshot taken before the layout runs; stopLayout compares it with its own snapshot.
			layoutStartInfo = new UndoInfos.
				StartLayoutUndoInfo(graphView.getLayoutController(),
			                        journal,
			                        layoutSummary);
			journal.addUndoInfo(layoutStartInfo);
	        layoutStartInfo.postChange();
		}
	}
	
	/**
	 * Only stores the snapshot and journals nothing; it is journaled by the next
	 * startLayout(Collection) while dismissNextStartLayoutCall is true.
	 */
	final void startLayout(UndoInfos.StartLayoutUndoInfo startInfo) {
		if( enabled && !ignoreLayoutChanges ) {
			layoutStartInfo = startInfo;
        }
	}

	/**
	 * Start snapshot of the layout in progress; stopLayout trims it against the stop snapshot and
	 * then sets it to null.
	 */
	private UndoInfos.StartLayoutUndoInfo layoutStartInfo;
	/**
	 * Takes a stop snapshot, then trims both snapshots in three passes so that only changed
	 * entries remain, and journals the stop entry.
	 */
	public void stopLayout(Collection layoutSummary) {
		if( enabled && !ignoreLayoutChanges ) {
			UndoInfos.StopLayoutUndoInfo info = 
				new UndoInfos.StopLayoutUndoInfo(graphView.getLayoutController(),
										         journal,
										         layoutSummary);
			
			// drop the entries that did not change between start and stop
			if( layoutStartInfo != null ) {
				{
					// Boundary pass: a key missing from the stop map is dropped from the start map
					// only; a key whose boundaries are equal is dropped from both. Example: start
					// {A:b1, B:b2} and stop {A:b1, B:b3, C:b4} give start {B:b2} and stop {B:b3,
					// C:b4}, since keys found only in the stop map are kept.
					StableHashMap composite2boundary = layoutStartInfo.
						composite2boundary;
					StableHashMap other = info.composite2boundary;
					// Iterates over a copy of the keys, because entries are removed from the map
					// inside the loop.
					ArrayList keys = new ArrayList(composite2boundary.keySet());
					Iterator it = keys.iterator();
					while(it.hasNext()) {
						Object key = it.next();
						Boundary b = (Boundary)composite2boundary.get(key);
						Boundary bo = (Boundary)other.get(key);
						if( bo == null ) {
							composite2boundary.remove(key);
							continue;
						}
						if( bo.equals(b) ) {
							composite2boundary.remove(key);
							other.remove(key);
						}
					}
				}
				{
					// Coordinate pass, with the same rules as the boundary pass but comparing the
					// arrays element by element with equals.
					StableHashMap composite2coordinates = layoutStartInfo.
						composite2coordinates;
					StableHashMap other = info.composite2coordinates;
					ArrayList keys = new ArrayList(composite2coordinates.keySet());
					Iterator it = keys.iterator();
					while(it.hasNext()) {
						Object key = it.next();
						Coordinate[] coords = (Coordinate[])composite2coordinates.
							get(key);
						Coordinate[] otherCoords = (Coordinate[])other.get(key);
						if( otherCoords == null ) {	
							composite2coordinates.remove(key);
							continue;
						}
						// Arrays of different length are never treated as unchanged, so such keys
						// stay in both maps.
						if( otherCoords.length == coords.length ) {
							boolean similar = true;
							for(int i=0; i<otherCoords.length; i++) {
								if( !otherCoords[i].equals(coords[i]) ) {
									similar = false;
									break;
								}
							}
							if( similar ) {
								composite2coordinates.remove(key);
								other.remove(key);
							}
						}
					}
				}
				{
					// Edge layout pass, run over the keys left in the start coordinate map after
					// the previous pass. A key is dropped from both edge layout maps when
					// Comparison.safeEquals reports its two entries equal.
					StableHashMap composite2coordinates = layoutStartInfo.
						composite2coordinates;
					HashMap edge2layoutInfo = layoutStartInfo.
						edge2layoutInfo;
					HashMap other = info.edge2layoutInfo;
					ArrayList keys = new ArrayList(composite2coordinates.keySet());
					Iterator it = keys.iterator();
					while(it.hasNext()) {
						boolean similar = false;
						Object key = it.next();
						if( !Comparison.safeEquals(edge2layoutInfo.get(key),
							  		               other.get(key)) 		) {
							// This branch marks a key as unchanged only when the key is absent
							// from composite2coordinates.
							if( !composite2coordinates.containsKey(key) )
								similar = true;			// removal of edge
						}
						else
							similar = true;				// equal edge layout
						
						
						if( similar ) {
							edge2layoutInfo.remove(key);
							other.remove(key);
						}
					}
				}
			
				// Cleared so that a stopLayout without a fresh start skips the trimming.
				layoutStartInfo = null;
			}

			// killEmptyLayout runs after the trimmed stop entry is in the journal and before its
			// postChange.
			journal.addUndoInfo(info);
			journal.killEmptyLayout();
	        info.postChange();
		}
	}
	
	/**
	 * Generic tag markers are gated only by enabled, not by any of the ignore flags.
	 */
	public void startGenericTag() {
		if( enabled ) {
			UndoInfo info = new UndoInfos.StartGenericTagUndoInfo(journal);
			journal.addUndoInfo(info);
            info.postChange();
		}
	}
	
	public void stopGenericTag() {
		if( enabled ) {
			UndoInfo info = new UndoInfos.StopGenericTagUndoInfo(journal);
			journal.addUndoInfo(info);
            info.postChange();
		}
	}	

	/**
	 * The ignore flags are plain booleans rather than counters, so with nested start/stop pairs
	 * the first stop already ends the ignoring.
	 */
	public void startIgnorePortChanges() { ignorePortChanges = true; }
	public void stopIgnorePortChanges()  { ignorePortChanges = false; }
	
	public void startIgnoreRuleChanges()	{ ignoreRuleChanges = true; }
	public void stopIgnoreRuleChanges()		{ ignoreRuleChanges = false; }
	
	public void startIgnoreLayoutChanges()	{ ignoreLayoutChanges = true; }
	public void stopIgnoreLayoutChanges()	{ ignoreLayoutChanges = false; }
	
	/**
	 * Fold entry pending between startFold and stopFold; it is journaled at the start and
	 * completed with the fold result at the stop.
	 */
	private UndoInfos.FoldSelectionUndoInfo foldInfo;
	public void startFold(ArrayList primaryObjects, VisualGraphObject source) {
		if( enabled ) {
			foldInfo = new UndoInfos.FoldSelectionUndoInfo(journal,
														   graphView,	
														   source,
						                                   Collections.unmodifiableList(primaryObjects));
			journal.addUndoInfo(foldInfo);
		}
	}

	/**
	 * Must follow a startFold made while enabled; otherwise foldInfo is null. Resetting it
	 * afterwards ties each stop to a single start.
	 */
	public void stopFold(VisualSubgraph folded, Set vetoedNodeMapping, Map vetoedEdgeMapping) {
		if( enabled ) {
			foldInfo.setVisualSubgraph(folded);
			foldInfo.setVetoedVisualNodes(vetoedNodeMapping);
			foldInfo.setVetoedVisualEdges(vetoedEdgeMapping);
			foldInfo.postChange();
			foldInfo = null;
		}
	}
	
	/**
	 * Unfold entry pending between startUnfold and stopUnfold; the subgraph is set before
	 * journaling, and the vetoed mappings are set at the stop.
	 */
	private UndoInfos.UnfoldSelectionUndoInfo unfoldInfo;
	public void startUnfold(VisualSubgraph vs) {
		if( enabled ) {
			unfoldInfo = new UndoInfos.UnfoldSelectionUndoInfo(journal,
															   graphView);
			unfoldInfo.setVisualSubgraph(vs);
			journal.addUndoInfo(unfoldInfo);
		}
	}
	
	/**
	 * Must follow a startUnfold made while enabled, because it dereferences unfoldInfo.
	 */
	public void stopUnfold(Set vetoedNodeMapping, Map vetoedEdgeMapping) {
		if( enabled ) {
			unfoldInfo.setVetoedVisualNodes(vetoedNodeMapping);
			unfoldInfo.setVetoedVisualEdges(vetoedEdgeMapping);
			unfoldInfo.postChange();
			unfoldInfo = null;
		}
	}

	/**
	 * Journals without checking enabled or any ignore flag.
	 */
	public void journalPostNodeDrop(VisualSubgraph vs, VisualNode vn) {
		UndoInfo drop = new UndoInfos.VisualNodeDropUndoInfo(journal,
															 graphView,
															 vs,
															 vn);
		journal.addUndoInfo(drop);
		drop.postChange();
	}

	/**
	 * Shared by source and target port changes: the pre call creates and journals it (true for
	 * source, false for target), and the matching post call runs postChange. A second pre call
	 * before the post overwrites the pending entry.
	 */
	private UndoInfos.VisualPortChangeUndoInfo portChangeInfo;
	public void preVisualSourcePortChange(VisualGraph parent, VisualSubgraph vs, VisualEdge ve) {
		if( enabled && !ignorePortChanges ) {
			portChangeInfo = new UndoInfos.
				VisualPortChangeUndoInfo(journal, parent, vs, ve, true);
			journal.addUndoInfo(portChangeInfo);
		}
	}

	public void visualSourcePortChange(VisualEdge ve) {
		if( enabled && !ignorePortChanges ) {
			portChangeInfo.postChange();
			portChangeInfo = null;
		}
	}

	public void preVisualTargetPortChange(VisualGraph parent, VisualSubgraph vs, VisualEdge ve) {
		if( enabled && !ignorePortChanges ) {
			portChangeInfo = new UndoInfos.
				VisualPortChangeUndoInfo(journal, parent, vs, ve, false);
			journal.addUndoInfo(portChangeInfo);
		}
	}

	public void visualTargetPortChange(VisualEdge edge) {
		if( enabled && !ignorePortChanges ) {
			portChangeInfo.postChange();
			portChangeInfo = null;
		}
	}

	/**
	 * Additions need no pre-state, so pre-add does nothing and the entry is built after the add.
	 */
	public void vetoableVisualNodePreAdd(VisualGraphEvent gce)
											throws VisualGraphEventVetoException 	{}
	public void visualNodeAdded(VisualGraphEvent gce) {
		if( enabled ) {
			UndoInfo info = new UndoInfos.VisualNodeAddUndoInfo(journal,
						   	   	   						   graphView,
														   gce.getVisualGraph(),
														   gce.getVisualSubgraph(),
														   gce.getSubjectVisualNode());
				
			journal.addUndoInfo(info);
	        info.postChange();
		}
	}
	
	/**
	 * The VisualNodeEvent overloads take no part in journaling; only the VisualGraphEvent forms
	 * record.
	 */
	public void visualNodeAdded(VisualNodeEvent vne) {}
	public void visualPortAdded(VisualNodeEvent vne) {}
	public void visualPortRemoved(VisualNodeEvent vne) {}

	/**
	 * Builds the removal entry while the node is still present, and defers journaling to
	 * visualNodeRemoved through the stack.
	 */
	public void vetoableVisualNodePreRemove(VisualGraphEvent gce)
											throws VisualGraphEventVetoException {
		if( enabled ) {
			UndoInfos.VisualNodeRemoveUndoInfo info = new UndoInfos.VisualNodeRemoveUndoInfo(journal,
					  			  							  graphView,
															  gce.getVisualGraph(),
															  gce.getVisualSubgraph(),
															  gce.getSubjectVisualNode());
			stackVisualNodeRemove.addLast(info);
		}
	}

	/**
	 * LIFO pairing: pre(A), pre(B), removed(B), removed(A) journals B and then A, each with the
	 * entry captured for it.
	 */
	LinkedList stackVisualNodeRemove = new LinkedList();
	public void visualNodeRemoved(VisualGraphEvent gce) {
		if( enabled ) {
			// LinkedList.removeLast throws NoSuchElementException on an empty stack, so each
			// removed call needs an earlier pre-remove made while enabled.
			UndoInfo info = (UndoInfo)stackVisualNodeRemove.removeLast();

			journal.addUndoInfo(info);
            info.postChange();
		}
	}
	
	public void visualNodeRemoved(VisualNodeEvent vne) {}
	

	public void vetoableVisualEdgePreAdd(VisualGraphEvent gce)
											throws VisualGraphEventVetoException 	{}
	
	/**
	 * The last argument false marks the edge as not isolated; isolatedVisualEdgeAdded passes true.
	 */
	public void visualEdgeAdded(VisualGraphEvent gce) {
		if( enabled ) { 
			UndoInfo info = new UndoInfos.VisualEdgeAddUndoInfo(journal,
  	  			   				   	   				           graphView,
				  	  			   				           gce.getVisualGraph(),
				  	  			   				           gce.getVisualSubgraph(),
				  	  			   				           gce.getSubjectVisualEdge(),
				  	  			   				           false);
			journal.addUndoInfo(info);
            info.postChange();
		}
	}
	
	public void visualEdgeAdded(VisualEdgeEvent vee) {}

	/**
	 * Captures the edge before removal; the entry is popped in visualEdgeRemoved_Manual, because
	 * visualEdgeRemoved does nothing.
	 */
	public void vetoableVisualEdgePreRemove(VisualGraphEvent gce)
											throws VisualGraphEventVetoException {
		if( enabled ) {
			UndoInfos.VisualEdgeRemoveUndoInfo info = new UndoInfos.VisualEdgeRemoveUndoInfo(journal,
					  			  			                  graphView,
															  gce.getVisualGraph(),
															  gce.getVisualSubgraph(),
															  gce.getSubjectVisualEdge(),
															  false);
			stackVisualEdgeRemove.addLast(info);
		}
	}
	
	LinkedList stackVisualEdgeRemove = new LinkedList();
	public void visualEdgeRemoved(VisualGraphEvent gce) {}
	public void visualEdgeRemoved_Manual(VisualGraphEvent gce) {
		if( enabled ) {
			// Pops even when recordEdgeRemoval is false, so the stack stays balanced while a
			// cascade suppresses recording.
			UndoInfo info = (UndoInfo)stackVisualEdgeRemove.removeLast();
			if( recordEdgeRemoval ) {
				journal.addUndoInfo(info);
				info.postChange();
			}
		}
	}
	public void visualEdgeRemoved(VisualEdgeEvent vee) {}
	
	
	
	public void vetoableIsolatedVisualEdgePreAdd(VisualGraphEvent gce)
										throws VisualGraphEventVetoException 	{}
	
	public void isolatedVisualEdgeAdded(VisualGraphEvent gce) {
		if( enabled ) {
			UndoInfo info = new UndoInfos.VisualEdgeAddUndoInfo(journal,
  	  			   				   	   				           graphView,
				  	  			   				           gce.getVisualGraph(),
				  	  			   				           gce.getVisualSubgraph(),
				  	  			   				           gce.getSubjectVisualEdge(),
				  	  			   				           true);
			
			journal.addUndoInfo(info);
            info.postChange();
		}
	}
	public void isolatedVisualEdgeAdded(VisualEdgeEvent vee) {}

	public void vetoableIsolatedVisualEdgePreRemove(VisualGraphEvent gce)
											throws VisualGraphEventVetoException {
		if( enabled ) {
			UndoInfos.VisualEdgeRemoveUndoInfo info = new UndoInfos.VisualEdgeRemoveUndoInfo(journal,
					  			  			                  graphView,
															  gce.getVisualGraph(),
															  gce.getVisualSubgraph(),
															  gce.getSubjectVisualEdge(),
															  true);
			stackIsolatedVisualEdgeRemove.addLast(info);
		}
	}
	
	/**
	 * Kept apart from the plain edge stack so isolated and non-isolated removals cannot pop each
	 * other's entries.
	 */
	LinkedList stackIsolatedVisualEdgeRemove = new LinkedList();
	public void isolatedVisualEdgeRemoved(VisualGraphEvent gce) {
		if( enabled ) {
			UndoInfo info = (UndoInfo)stackIsolatedVisualEdgeRemove.removeLast();
			journal.addUndoInfo(info);
            info.postChange();
		}
	}
	public void isolatedVisualEdgeRemoved(VisualEdgeEvent vee) {}
	

	/**
	 * Attach, detach and layout events are not journaled by this listener.
	 */
	public void visualEdgeAttachedToSource(VisualGraphEvent gce) 	{}
	public void visualEdgeAttachedToTarget(VisualGraphEvent gce) 	{}
	public void visualEdgeAttachRejected(VisualGraphEvent gce)	{}
	public void visualEdgeDetachedFromSource(VisualGraphEvent gce)	{}
	public void visualEdgeDetachedFromTarget(VisualGraphEvent gce)	{}
	public void layout(VisualGraphEvent gce)	{}
	
	
	/**
	 * Edge split start entry: created by journalPreVisualEdgeSplit, filled by
	 * journalIntermediateVisualEdgeSplit and cleared at the end of visualEdgeSplit.
	 */
	private UndoInfos.StartVisualEdgeSplitUndoInfo splitInfo = null;
	
	/**
	 * The detach-on-move and adjacent-edge-delete markers bracket their operations and are
	 * journaled even when disabled.
	 */
	public final void journalPreDetachOnMove(VisualNode vn) {
		UndoInfo info = new UndoInfos.StartDetachOnMoveUndoInfo(journal, vn); 
		journal.addUndoInfo(info);
        info.postChange();
	}
	
	public final void journalPostDetachOnMove(VisualNode vn) {
		UndoInfo info = new UndoInfos.StopDetachOnMoveUndoInfo(journal, vn);
		journal.addUndoInfo(info);
        info.postChange();
	}

	public final void journalPreAdjacentEdgeDelete(VisualNode vn) {
		UndoInfo info = new UndoInfos.StartAdjacentEdgeDeleteUndoInfo(journal, vn); 
		journal.addUndoInfo(info);
        info.postChange();
	}
	
	public final void journalPostAdjacentEdgeDelete(VisualNode vn) {
		UndoInfo info = new UndoInfos.StopAdjacentEdgeDeleteUndoInfo(journal, vn);
		journal.addUndoInfo(info);
        info.postChange();
	}
	
	private boolean splitEdgeKept;
	
	/**
	 * Journals the start marker at once, without checking enabled, and remembers whether the split
	 * keeps the original edge.
	 */
	public void journalPreVisualEdgeSplit(boolean edgeKept) {
		splitInfo = new UndoInfos.StartVisualEdgeSplitUndoInfo(journal);
		journal.addUndoInfo(splitInfo);
		splitInfo.postChange();
		splitEdgeKept = edgeKept;
	}

	/**
	 * Fills the start entry after it is already in the journal; it needs a prior
	 * journalPreVisualEdgeSplit, or splitInfo is null.
	 */
	public void journalIntermediateVisualEdgeSplit(VisualNode vn,
			VisualGraphObjectContainer vnc, VisualEdge newedge1,
			VisualGraphObjectContainer vec1, VisualEdge newedge2,
			VisualGraphObjectContainer vec2, VisualEdge oedge,
			VisualGraphObjectContainer voec) {
		splitInfo.set(vn, vnc, newedge1, vec1, newedge2, vec2, oedge, voec);
		
	}

	/**
	 * Records a split in this order: split marker, model removal of the original edge unless kept,
	 * model additions of both new edges, visual additions of both new edges, a second split
	 * marker, then the stop marker carrying all objects and containers.
	 */
	public void visualEdgeSplit(VisualGraphEvent gce) {
		if( enabled ) {
			UndoInfo info = new UndoInfos.VisualEdgeSplitUndoInfo(journal);
			journal.addUndoInfo(info);
            info.postChange();
            
            UndoInfo i;
            VisualGraphObjectContainer re;
            
            // remove the original edge unless it is kept
            if( !splitEdgeKept ) {            
	        	// A DefaultVisualSubgraph container supplies its subgraph with a null graph; any
	        	// other container is cast to VisualGraphView and supplies its graph with a null
	        	// subgraph.
	        	re = gce.getSubjectVisualEdgeContainer();
	        	i = new UndoInfos.EdgeRemoveUndoInfo(journal, 
							       re instanceof DefaultVisualSubgraph ?
							       null :
							       ((VisualGraphView) re).getGraph(),
	    							re instanceof DefaultVisualSubgraph ?
	    							   ((DefaultVisualSubgraph)re).getSubgraph() :
	    							   null,
	    							gce.getSubjectVisualEdge().getEdge());
	        	journal.addUndoInfo(i);
	        	i.postChange();
            }

            re = gce.getNewSplitEdge1Container();
        	i = new UndoInfos.EdgeAddUndoInfo(journal,
        								re instanceof DefaultVisualSubgraph ?
        								null :
        								((VisualGraphView) re).getGraph(),
    									re instanceof DefaultVisualSubgraph ?
											((DefaultVisualSubgraph)re).getSubgraph() :
											null,
    									gce.getNewSplitEdge1().getEdge());

        	journal.addUndoInfo(i);
        	i.postChange();

            re = gce.getNewSplitEdge2Container();
        	i = new UndoInfos.EdgeAddUndoInfo(journal,
        									re instanceof DefaultVisualSubgraph ?
        											null :
            										((VisualGraphView) re).getGraph(),
											re instanceof DefaultVisualSubgraph ?
												((DefaultVisualSubgraph)re).getSubgraph() :
												null,
											gce.getNewSplitEdge2().getEdge());
            
        	journal.addUndoInfo(i);
        	i.postChange();
        	
            // Visual-level additions follow the model-level ones, with the same container rule and
            // isolated set to false.
            re = gce.getNewSplitEdge1Container();
            i = new UndoInfos.VisualEdgeAddUndoInfo(journal,
		   									graphView,
											re instanceof DefaultVisualSubgraph ?
											null :
									  		(VisualGraphView) re,
									  		re instanceof DefaultVisualSubgraph ?
									  		(DefaultVisualSubgraph) re :
									  		null,
									  		gce.getNewSplitEdge1(),
					false);

        	journal.addUndoInfo(i);
        	i.postChange();

            re = gce.getNewSplitEdge2Container();
            i = new UndoInfos.VisualEdgeAddUndoInfo(journal,
		   									graphView,
											re instanceof DefaultVisualSubgraph ?
											null :
									  		(VisualGraphView) re,
									  		re instanceof DefaultVisualSubgraph ?
									  		(DefaultVisualSubgraph) re :
									  		null,
									  		gce.getNewSplitEdge2(),
					false);

        	journal.addUndoInfo(i);
        	i.postChange();

			info = new UndoInfos.VisualEdgeSplitUndoInfo(journal);
			journal.addUndoInfo(info);
            info.postChange();
            
            info = new UndoInfos.StopVisualEdgeSplitUndoInfo(journal,
            												 gce.getSubjectVisualNode(), 
            												 gce.getSubjectVisualNodeContainer(), 
            												 gce.getSubjectVisualEdge(),
            												 gce.getSubjectVisualEdgeContainer(),
            												 gce.getNewSplitEdge1(),
            												 gce.getNewSplitEdge1Container(),
            												 gce.getNewSplitEdge2(),
            												 gce.getNewSplitEdge2Container());
			journal.addUndoInfo(info);
            info.postChange();
                                    
			// Reset so the next split starts with no pending entry and with the edge not kept.
			splitInfo = null;
			splitEdgeKept = false;
		}
		
	}
	
	/**
	 * When true, visualNodeDeleteEdgeCascade journals the edge cascade but leaves out the node
	 * removal.
	 */
	private boolean edgeCascadeOnly = false;
	
	void setEdgeCascadeOnly(boolean b) {
		edgeCascadeOnly = b;
	}
	
	/**
	 * Journals the cascade start, then visual removals of ve2 and ve3 (ve1 is not removed here),
	 * and pushes a node removal entry for visualNodeDeleteEdgeCascade to pop.
	 */
	public void journalPreNodeDeleteEdgeCascade(VisualNode vr,
			VisualGraphObjectContainer vncontainer, VisualEdge ve1,
			VisualGraphObjectContainer vec1, VisualEdge ve2,
			VisualGraphObjectContainer vec2, VisualEdge ve3,
			VisualGraphObjectContainer vec3) {
		
		// Cleared before the enabled test, so it is cleared even when disabled, while only an
		// enabled visualNodeDeleteEdgeCascade sets it back.
		recordEdgeRemoval = false;
		if( enabled ) {
			UndoInfo info = new UndoInfos.
				StartVisualNodeDeleteEdgeCascadeUndoInfo(journal, vr, vncontainer,
							  							 ve1, vec1,
							  							 ve2, vec2,
							  							 ve3, vec3);
			journal.addUndoInfo(info);
            info.postChange();
            
            info = new UndoInfos.VisualEdgeRemoveUndoInfo(journal,
															  graphView,
															  vec2 instanceof VisualGraphView ?
															  (VisualGraph)vec2 :
															  null,
															  vec2 instanceof VisualSubgraph ?
															  (VisualSubgraph)vec2 :
															  null,
															  ve2,
															  false);
            
            journal.addUndoInfo(info);
    		info.postChange();
            
            info = new UndoInfos.VisualEdgeRemoveUndoInfo(journal,
															  graphView,
															  vec3 instanceof VisualGraphView ?
															  (VisualGraph)vec3 :
															  null,
															  vec3 instanceof VisualSubgraph ?
															  (VisualSubgraph)vec3 :
															  null,
															  ve3,
															  false);
            
            journal.addUndoInfo(info);
    		info.postChange();

            info = new UndoInfos.VisualNodeRemoveUndoInfo(journal,
					  			  			                  graphView,
						  			  			              vncontainer instanceof VisualGraphView ?
						  			  			              (VisualGraphView)vncontainer :
						  			  			              null,
						  			  			          vncontainer instanceof VisualSubgraph ?
						  			  			          (VisualSubgraph)vncontainer :
						  			  			          null,
	  			  							              vr);
            stackNodeDeleteEdgeCascadeVNRemove.addLast(info);
		}
	}
	
	LinkedList stackNodeDeleteEdgeCascadeVNRemove = new LinkedList();
	/**
	 * Journals the addition of ve1, then the cascade stop, then the node removal popped from the
	 * stack, and restores edge removal recording.
	 */
	public void visualNodeDeleteEdgeCascade(VisualGraphEvent gce) {
		if( enabled ) {
			VisualNode n = gce.getSubjectVisualNode();
			VisualGraphObjectContainer nc = gce.getSubjectVisualNodeContainer();
			VisualEdge ve1 = gce.getSubjectVisualEdge();
			VisualGraphObjectContainer vec1 = gce.getSubjectVisualEdgeContainer();
			VisualEdge ve2 = gce.getOldEdge1();
			VisualGraphObjectContainer vec2 = gce.getOldEdge1Container();
			VisualEdge ve3 = gce.getOldEdge2();
			VisualGraphObjectContainer vec3 = gce.getOldEdge2Container();
			
 
			// The isolated flag is true when the edge's container no longer finds ve1 by its ID;
			// for example, a null lookup records ve1 as an isolated edge.
			UndoInfo info = new UndoInfos.VisualEdgeAddUndoInfo(journal,
					  												graphView,
					  												vec1 instanceof VisualGraph ?
					  												(VisualGraph)vec1 :
					  												null,
					  												vec1 instanceof VisualSubgraph ?
					  												(VisualSubgraph)vec1 :
					  												null,
					  												ve1, 
					  												
					  												gce.getSubjectVisualEdgeContainer().
					  													getVisualEdgeByID(gce.
					  														getSubjectVisualEdge().getID()) == null);
			
			journal.addUndoInfo(info);
            info.postChange();
			
			info = new UndoInfos.
				StopVisualNodeDeleteEdgeCascadeUndoInfo(journal, 
						gce.getSubjectVisualNodeID(), n, nc, ve1, vec1, ve2, vec2, ve3, vec3);

			journal.addUndoInfo(info);
            info.postChange();
            
			// Popped even when edgeCascadeOnly is set, so every pushed entry is consumed and the
			// stack stays balanced.
			UndoInfos.VisualNodeRemoveUndoInfo rInfo = (UndoInfos.VisualNodeRemoveUndoInfo)stackNodeDeleteEdgeCascadeVNRemove.removeLast();

			// the node removal is journaled unless only the edge
			// cascade is recorded
			if (!edgeCascadeOnly) {
				journal.addUndoInfo(rInfo);
	            rInfo.postChange();
			}
            
            recordEdgeRemoval = true;
		}
	}

	/**
	 * Records the old and new rule strings for the object; it is skipped while disabled or while
	 * rule changes are ignored.
	 */
	public void journalRuleChange(VisualGraphObject vo, String old, String nw) {
		if( enabled && !ignoreRuleChanges ) {
			UndoInfo info = new UndoInfos.RuleChangeUndoInfo(journal, vo, old, nw);
			journal.addUndoInfo(info);
			info.postChange();
		}
	}
}
