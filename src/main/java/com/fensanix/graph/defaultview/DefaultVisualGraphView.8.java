package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.util.ActionLog;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.event.ClipboardListener;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.InteractionHighlightConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class DefaultVisualGraphView extends DefaultVisualGraph implements VisualGraphView {

	private static int copyCounter;

	private static int copyCount;

    /**
     * Clipboard view, if any.
     */
    private final ClipboardVisualGraphView clipboardView =
        ClipboardVisualGraphView.getClipboard();

	private boolean active;

	final List clipboardlisteners;

	final InteractionHandlerVisualGraphView interaction;

	UndoJournal undojournal;

	private boolean enabled;

	private boolean copyInProgress = false;

	private CompositeHierarchyPath hierarchyPath;

	private transient ActionLog actionLog;

	private final LayoutObserver layoutObserver = new LayoutObserver();

	private final LayoutAttributableListener layoutAttributableListener = new LayoutAttributableListener();

	private transient DefaultGraphInteractionRegionCalculator interactionRegionCalculator;

	private final InteractionHighlightConfiguration highlightConfiguration =
		new InteractionHighlightConfiguration();

	private final RuleConfiguration ruleConfiguration;

	private CompositeHierarchy movedHierarchy;

	private CompositeHierarchy copiedHierarchy;

	private Map copyMap;

	/** Checkpoint for rollback. Might be <code>null</code>. */
	private transient UndoJournal.UndoJournalState checkpointState;

	/** Set when a rollback has been requested. */
	private transient boolean rollbackRequested;

    private final List copyHierarchyOnMove(final CompositeHierarchy hierarchy) {
		// The map is keyed both ways. Node and subgraph entries go from original to copy, while
		// edge entries go from copy to original. Both the edge pass below and reselectCopiedItems
		// depend on this. It is kept in copyMap after the method returns.
		final Map oldMap = copyMap = new HashMap();
		final ArrayList retList = new ArrayList(hierarchy.size());
		final CompositeHierarchyIterator iter = hierarchy.iterator();
		for (; iter.hasNext();) {
			final CompositeHierarchyPath chp = (CompositeHierarchyPath) iter.next();
			final BaseComposite lastcomp = chp.getLastPathComposite();
			// Children of groups that don't allow child movement are skipped.
			BaseCompositeContainer bcc = chp.getDeepestBaseCompositeContainer();
			if (bcc instanceof CompositeGroup) {
				final CompositeGroup childGroup = (CompositeGroup) bcc;
				if (!childGroup.isChildMovementEnabled()) {
					continue;
				}
			}
			VisualGraphObject object = null;
			if (lastcomp instanceof VisualNodeComposite) {
				final VisualNodeComposite vnc = (VisualNodeComposite) lastcomp;
				object = vnc.getVisualNode();
			} else if (lastcomp instanceof VisualSubgraphComposite) {
				final VisualSubgraphComposite vnsc = (VisualSubgraphComposite) lastcomp;
				object = vnsc.getVisualSubgraph();
			} else if (lastcomp instanceof VisualEdgeComposite) {
				final VisualEdgeComposite veg = (VisualEdgeComposite) lastcomp;
				object = veg.getVisualEdge();
			}
			if (object == null) {
				continue;
			}
			// Objects the copy rule rejects get no copy and stay selected.
			if (RuleChecks.checkRuleForCopyable(ruleConfiguration, this, object)) {
				final VisualGraphObject objectCopy = object.deepCopy();
                boolean enqueue = true;
				// Keep a map of the originals to the deep copies.
				if (object instanceof VisualNode) {
					final DefaultVisualNode dnc = (DefaultVisualNode) objectCopy;
					oldMap.put(object, objectCopy);
					// For subgraphs, the child VisualNodes are mapped as well.
					if (object instanceof VisualSubgraph && objectCopy instanceof VisualSubgraph) {
						final VisualSubgraph vsgOrig = (VisualSubgraph) object;
						final VisualSubgraph vsgCopy = (VisualSubgraph) objectCopy;
						mapSubgraphNodes(oldMap, vsgOrig, vsgCopy);
					}
					// the copy gets an id of -1 so that a new id is assigned
					// when it is added
					dnc.getNode().setID(-1);
					dnc.setID(-1);
					// undo the transform for the copy
					final Boundary bound = dnc.getBoundingBox();
					final Transform2D transform = chp.buildTransform(3);
					CompositeBBoxOperations.transform(transform, bound);
					dnc.layout(bound.left, bound.top, bound.right, bound.bottom);
				} else if (object instanceof VisualEdge) {
					final DefaultVisualEdge dvec = (DefaultVisualEdge) objectCopy;
					if (dvec.getEdge() != null) {
						dvec.getEdge().setID(-1);
					}
					dvec.setID(-1);
					// and undo the transform
					final Coordinate[] coords = dvec.getComposite().getCoordinates();
					final Transform2D transform = chp.buildTransform(3);
					if (transform != null) {
						CoordinateOperations.transform(transform, coords);
					}
					dvec.getComposite().setCoordinates(coords);
					// Map the edge copy back to the original edge for later
					// cross VisualEdge setup.
					oldMap.put(objectCopy, object);
				}
				// Each listener sees the original already deselected. A veto from any one listener
				// drops the copy, but the remaining listeners are still called.
				if (clipboardlisteners.size() > 0) {
					for (final Iterator i = clipboardlisteners.iterator(); i.hasNext();) {
						final ClipboardListener cl = (ClipboardListener) i.next();
						try {
							object.getBaseComposite().setSelected(false);
							cl.vetoableCopyOnMove(this, hierarchy, object, objectCopy);
						} catch (final VisualGraphEventVetoException e) {
							// suppress copy attempt
							enqueue = false;
							// remove original from selection
							object.getBaseComposite().setSelected(false);
						}
					}
					if (enqueue) {
						retList.add(objectCopy);
					}
				} else {
					object.getBaseComposite().setSelected(false);
					retList.add(objectCopy);
				}
			}
		}
		// mark the begin of a paste event
		if (hierarchy != null && hierarchy.size() > 0 && retList.size() > 0) {
			ClipboardUtil.firePasteBegin(this, null);
            copyInProgress = true;
		}
		// This is taken before any copy is added, so it is the last entry from before the paste.
		// The drawing order is later rebuilt around it.
		VisualGraphObject vgoCommand = null;
		if (vgoMap != null) {
			vgoCommand = (VisualGraphObject) vgoMap.getLast();
		}
		// rule checks are disabled while the copied nodes are added
		ruleConfiguration.enableRuleChecksWithStack(false);
		try {
			for (final Iterator i = retList.iterator(); i.hasNext();) {
				final VisualGraphObject obj = (VisualGraphObject) i.next();
				if (obj instanceof VisualNode) {
					final VisualNode vnode = (VisualNode) obj;
					// The order is fixed: reset the port numbers, add the model node, sync the
					// visual ports from the model, then add the visual node. A node the graph
					// rejects is not added to the view.
					try {
						vnode.getNode().internalResetPortNumbers();
						graph.addNode(vnode.getNode());
						ClipboardUtil.fixPortsFromModel(vnode);
						addVisualNode(vnode);
						vnode.getBaseComposite().setSelected(true);
					} catch (final IllegalNodeException e) {
						// silently suppress
					}
				}
			}
		} finally {
			ruleConfiguration.enableRuleChecksFromStack();
		}
		// now restore all edges
		final List tmpRetList = new ArrayList(retList);
		for (final Iterator i = tmpRetList.iterator(); i.hasNext();) {
			final VisualGraphObject obj = (VisualGraphObject) i.next();
			if (obj instanceof VisualEdge) {
				VisualEdge vedge = (VisualEdge) obj;
                final VisualEdge origEdge = (VisualEdge) oldMap.get(vedge);
				final VisualPort originalSrcPort = origEdge.getVisualSourcePort();
				final VisualPort originalTargetPort = origEdge.getVisualTargetPort();
                // With a port, the endpoint is the deepest node owning that port. Without one, it
                // is the edge's direct source.
                final VisualNode origSrcVisualNode =
                    originalSrcPort != null ?
                        originalSrcPort.getDeepestVisualNode() :
                        origEdge.getVisualSource();
                final VisualNode origTargetVisualNode =
                    originalTargetPort != null ?
                        originalTargetPort.getDeepestVisualNode() :
                        origEdge.getVisualTarget();
				// This is null when the endpoint was not copied.
				VisualNode copySrcNode =
					origSrcVisualNode != null ?
					    findCopiedVisualNode(origSrcVisualNode,
							hierarchy.findHierarchyPath(origSrcVisualNode.getComposite()),
							oldMap) :
						null;
				VisualNode copyTargetNode =
					origTargetVisualNode != null ?
					    findCopiedVisualNode(origTargetVisualNode,
							hierarchy.findHierarchyPath(origTargetVisualNode.getComposite()),
							oldMap) :
						null;
				// Here both original ports must be non-null, because their denotation names are
				// read.
				if (copySrcNode != null && copyTargetNode != null) {
                    final VisualPort vpsrcCopy =
						copySrcNode.getVisualPortByName(originalSrcPort.getPort().getDenotation().getName());
                    final VisualPort vptargetCopy =
						copyTargetNode.getVisualPortByName(originalTargetPort.getPort().getDenotation().getName());
					// See if we need to add a cross edge to a subgraph.
					if (copySrcNode != copyTargetNode) {
						final VisualEdge crossVisualEdge =
							NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this, vedge, copySrcNode,
									copyTargetNode, null, null, false, false, true, true, false);
						vedge = crossVisualEdge;
                        final VisualGraphObjectContainer crossContainer = crossVisualEdge.getParentContainer();
						crossContainer.specificPortReassignmentVisualEdge(vedge, new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
								originalSrcPort.getPort().getDenotation().getName(), copySrcNode), new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(
								originalTargetPort.getPort().getDenotation().getName(), copyTargetNode));
						vedge.getComposite().setCoordinates(origEdge.getComposite().getCoordinates());
					} else {
						// When both ends are the same copied node, the edge lives in that node's
						// parent container.
						final VisualGraphObjectContainer vgoc = copySrcNode.getParentContainer();
						// transform original spline to new parent comp
						if (vgoc instanceof VisualSubgraph) {
							transformEdgeToSubgraph((VisualSubgraph) vgoc, vedge);
						}
						vgoc.addIsolatedVisualEdge(vedge);
						InteractionUtil.connectSource(vedge, copySrcNode, vpsrcCopy);
						InteractionUtil.connectTarget(vedge, copyTargetNode, vptargetCopy);
					}
				} else if (copySrcNode != null) {
					// only the source is copied
					final VisualGraphObjectContainer vgoc = copySrcNode.getParentContainer();
					// transform original spline to new parent comp
					if (vgoc instanceof VisualSubgraph) {
						transformEdgeToSubgraph((VisualSubgraph) vgoc, vedge);
					}
					vgoc.addIsolatedVisualEdge(vedge);
					InteractionUtil.connectSource(vedge, copySrcNode, copySrcNode.getVisualPortByName(originalSrcPort.getPort().getDenotation().getName()));
				} else if (copyTargetNode != null) {
					// only the target is copied
					final VisualGraphObjectContainer vgoc = copyTargetNode.getParentContainer();
					// transform original spline to new parent comp
					if (vgoc instanceof VisualSubgraph) {
						transformEdgeToSubgraph((VisualSubgraph) vgoc, vedge);
					}
					vgoc.addIsolatedVisualEdge(vedge);
					InteractionUtil.connectTarget(vedge, copyTargetNode, copyTargetNode.getVisualPortByName(originalTargetPort.getPort().getDenotation().getName()));
				} else {
					// Neither end was copied. The edge goes into this view with the coordinates
					// set above.
					addIsolatedVisualEdge(vedge);
				}
				vedge.getBaseComposite().setSelected(true);
			}
		}
		// This runs only in drawing order mode 2 and only when something was copied. Copies are
		// placed relative to vgoCommand.
		if (retList.size() > 0 && internalGetDrawingOrder() == 2 && vgoMap != null && vgoproxyMap != null) {
			VisualGraphViewUtil.reorderDrawingOrderMaps(vgoCommand, retList, vgoMap, vgoproxyMap);
			VisualGraphViewUtil.reorderVisualGraphVGOMaps2DrawingOrder(this);
			final VisualGraphObject object2 = vgoCommand;
			logCustomUndoRedo(new CustomUndoRedo() {
				private final VisualGraphObject sourceObject = object2;

				// The returned list is the same object held here, so later changes to it affect
				// redo.
				private final ArrayList sourceList = retList;

				private final DefaultVisualGraph sourceGraph = DefaultVisualGraphView.this;

				public void undo() {
				}

				public void redo() {
					VisualGraphViewUtil.reorderDrawingOrderMaps(sourceObject, sourceList, sourceGraph.vgoMap, sourceGraph.vgoproxyMap);
					VisualGraphViewUtil.reorderVisualGraphVGOMaps2DrawingOrder(sourceGraph);
				}
			});
			rehashComposites();
		}
		return retList;
	}

	/*
	 * Looks up the copy of a VisualNode in the passed in map. If none is
	 * found, the subgraphs of the hierarchy path are walked from the deepest
	 * one upwards for a copied ancestor, and from there down again.
	 */
	private final VisualNode findCopiedVisualNode(final VisualNode sourceNode, final CompositeHierarchyPath hierarchyPath, final Map map) {
		VisualNode copyNode = (VisualNode) map.get(sourceNode);
		if (copyNode == null && hierarchyPath != null) {
			final BaseCompositeContainer[] bccArray = hierarchyPath.getBaseCompositeContainerArray();
			VisualSubgraph commonAncestor = null;
			// After the upward walk, startIndex points at the matched subgraph, or at -1 when none
			// matched. The increment then starts the descent one level deeper. For example, a
			// match at index 1 resumes at index 2.
			int startIndex = bccArray.length - 1;
			while (startIndex >= 0) {
				if (bccArray[startIndex] instanceof VisualSubgraphComposite) {
					final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex];
					commonAncestor = (VisualSubgraph) map.get(vsgc.getVisualSubgraph());
					if (commonAncestor != null) {
						break;
					}
				}
				startIndex--;
			}
			startIndex++;
			if (startIndex >= 0 && commonAncestor != null) {
				while (startIndex < bccArray.length && bccArray[startIndex] instanceof VisualSubgraphComposite) {
					final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex];
					commonAncestor = (VisualSubgraph) commonAncestor.getVisualNodeByID(vsgc.getVisualSubgraph().getID());
					startIndex++;
				}
			}
		}
		return copyNode;
	}

	/*
	 * Transforms the spline of an edge to be enclosed by its new parent
	 * composite.
	 */
	private final void transformEdgeToSubgraph(final VisualSubgraph parentSubgraph, final VisualEdge edge) {
		// A null parent or a null transform leaves the coordinates unchanged.
		if (parentSubgraph != null) {
			final CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(parentSubgraph.getCompositeGroup());
			final Transform2D transform = path.buildTransform(0);
			if (transform != null) {
				final Coordinate[] coords = edge.getComposite().getCoordinates();
				CoordinateOperations.transform(transform, coords);
				edge.getComposite().setCoordinates(coords);
			}
		}
	}

	/*
	 * Maps the nested VisualNodes of an original subgraph to the nodes with
	 * the same id in its copy, recursing into nested subgraphs.
	 */
	private final void mapSubgraphNodes(final Map oldMap, final VisualSubgraph vsgOrig, final VisualSubgraph vsgCopy) {
        // Nested nodes with no same-id counterpart in the copy are left unmapped.
        final Iterator iterOrig = vsgOrig.getVisualNodes();
		while (iterOrig.hasNext()) {
            final VisualNode vnOrig = (VisualNode) iterOrig.next();
            final VisualNode vnCopy = vsgCopy.getVisualNodeByID(vnOrig.getID());
			if (vnCopy != null) {
				oldMap.put(vnOrig, vnCopy);
				if (vnOrig instanceof VisualSubgraph && vnCopy instanceof VisualSubgraph) {
					final VisualSubgraph vsgOrig2 = (VisualSubgraph) vnOrig;
					final VisualSubgraph vsgCopy2 = (VisualSubgraph) vnCopy;
					mapSubgraphNodes(oldMap, vsgOrig2, vsgCopy2);
				}
			}
		}
	}

	private final void reselectCopiedItems(final InteractionInfo interactionInfo) {
		// The mode is disabled even when no copy is in progress.
		disableMode(8192);
		if (copyInProgress) {
			// Selection events stay off while the copies are reselected. The finally block
			// restores them with the returned state.
			final Map retMap = CompositeViewOperations.recursiveEventDisable_SelectionChange(this);
			try {
				for (final CompositeHierarchyIterator iter = copiedHierarchy.iterator(); iter.hasNext();) {
					VisualSubgraph vsg = null;
					final CompositeHierarchyPath hierarchyPath = (CompositeHierarchyPath) iter.next();
					final BaseCompositeContainer[] bccArray = hierarchyPath.getBaseCompositeContainerArray();
					int startIndex = bccArray.length - 1;
					// This walks from the deepest container upwards to the first one whose
					// subgraph has a copy. It then descends by id inside that copy to the matching
					// nested subgraph.
					while (startIndex >= 0) {
						if (bccArray[startIndex] instanceof CompositeGroup) {
							final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex];
							vsg = (VisualSubgraph) copyMap.get(vsgc.getVisualSubgraph());
							if (vsg != null) {
								break;
							}
						}
						startIndex--;
					}
					// Paths without a copied ancestor subgraph are skipped. Top-level copies were
					// already selected while copying.
					if (vsg != null) {
						for (; startIndex < bccArray.length - 1; startIndex++) {
							final VisualSubgraphComposite vsgc = (VisualSubgraphComposite) bccArray[startIndex + 1];
							vsg = (VisualSubgraph) vsg.getVisualNodeByID(vsgc.getVisualSubgraph().getID());
						}
						final BaseComposite lastPathComposite = hierarchyPath.getLastPathComposite();
						if (lastPathComposite instanceof VisualSubgraphComposite) {
							// select the copy
							final VisualSubgraphComposite vsc = (VisualSubgraphComposite) lastPathComposite;
							final VisualSubgraph lastsubgraph = vsc.getVisualSubgraph();
							final VisualNode vnc = vsg.getVisualNodeByID(lastsubgraph.getID());
							if (vnc != null) {
								vnc.getComposite().setSelected(true);
							}
						} else if (lastPathComposite instanceof VisualNodeComposite) {
							// select the copy
							final VisualNodeComposite vnc = (VisualNodeComposite) lastPathComposite;
							final VisualNode lastnode = vnc.getVisualNode();
							final VisualNode vice = vsg.getVisualNodeByID(lastnode.getID());
							if (vice != null) {
								vice.getComposite().setSelected(true);
							}
						} else if (lastPathComposite instanceof VisualEdgeComposite) {
							final VisualEdgeComposite vec = (VisualEdgeComposite) lastPathComposite;
							final VisualEdge lastedge = vec.getVisualEdge();
							// Copied edges may be stored either as regular or as isolated edges,
							// so both are searched.
							VisualEdge vice = vsg.getVisualEdgeByID(lastedge.getID());
							if (vice == null) {
								vice = vsg.getIsolatedVisualEdgeByID(lastedge.getID());
							}
							if (vice != null) {
								vice.getComposite().setSelected(true);
							}
						}
					}
				}
			} finally {
				CompositeViewOperations.recursiveEventEnable_SelectionChange(this, retMap);
			}
			// Clearing this state ends the copy, so a later call does nothing until the next copy.
			interaction.itemsCopiedOnMove = null;
			movedHierarchy = null;
			copiedHierarchy = null;
			copyInProgress = false;
		}
	}

	private final void removeCopiedItems() {
		disableMode(8192);
		if (copyInProgress) {
			// The copies list must be set whenever copyInProgress is true.
			for (final Iterator iter = interaction.itemsCopiedOnMove.iterator(); iter.hasNext();) {
				try {
					final VisualGraphObject o = (VisualGraphObject) iter.next();
					final VisualGraphObjectContainer vogoc = o.getParentContainer();
					// Items that have already been detached are skipped.
					if (vogoc == null) {
						continue;
					}
					final GraphObjectContainer goc = vogoc.getGraphObjectContainer();
					if (o instanceof VisualNode) {
						final VisualNode vn = (VisualNode) o;
						// The visual object is removed before its model object.
						vogoc.removeVisualNode(vn);
						goc.removeNode(vn.getNode());
					} else if (o instanceof VisualEdge) {
						final VisualEdge ve = (VisualEdge) o;
						vogoc.removeVisualEdge(ve);
						goc.removeEdge(ve.getEdge());
					}
				} catch (final Exception e) {
					// failures while removing are ignored
				}
			}
			interaction.itemsCopiedOnMove = null;
			movedHierarchy = null;
			copiedHierarchy = null;
			copyInProgress = false;
		}
	}

	public void internalCheckpointRollbackState() {
		if (undojournal != null) {
			// Checkpoint, unless already done.
			if (checkpointState == null) {
				checkpointState = undojournal.getState();
			}
		}
	}

	public void requestRollback() {
		// Requests made while the journal is changing are ignored.
		if (undojournal != null && !undojournal.isChanging()) {
			rollbackRequested = true;
		}
	}

	final void applyPendingRollback() {
		try {
			if (checkpointState != null && undojournal != null && rollbackRequested) {
				// The order is fixed: restore the journal state, clean up the journal, rehash,
				// then lay out and notify.
				undojournal.setStateWithUndo(checkpointState);
				undojournal.killEmptyActionAndRestoreLostRedos();
				InteractionUtil.rehashAll(this);
				performLayout();
				// Inform any listeners that something happened in this graph.
				fireLayout();
			}
		} finally {
			// The request and the checkpoint are always cleared, even when no rollback ran or it
			// threw. Each checkpoint is used at most once.
			rollbackRequested = false;
			checkpointState = null;
		}
	}

	/**
	 * This is true from requestRollback until the next applyPendingRollback.
	 */
	public boolean isRollbackActive() {
		return rollbackRequested;
	}
}
