/*
 * Static helpers for clipboard cut, copy and paste in a visual graph view. getSkipSet runs the cut
 * or copy rule checks over the reduced selection and silently deselects every object that fails.
 * postprocessSkipSet reselects those objects afterwards, so the two calls bracket an operation.
 * Pasted nodes are inserted into a target container, and a failed insert is rolled back with rule
 * checks and vetoes switched off. Nodes and edges are placed by shifting them so their original
 * bounding-box center lands on a chosen point. Clipboard listeners are notified and may veto
 * pastes, and VisualEdgeCopyInfo records which edge endpoints fall inside a copied composite
 * hierarchy.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.event.ClipboardEvent;
import com.fensanix.graph.event.ClipboardListener;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private final holder of static methods; it keeps no state, so every call depends only on
 * its arguments and the objects they reach.
 */
final class ClipboardUtil {
	/**
	 * skipVisualGraphObject - call appropriate rules checks to determine whether copy or cut should be
	 * vetoed.
	 */
	final static boolean skipVisualGraphObject(VisualGraphView vgv, VisualGraphObject vgo, boolean isCut) {
		// A cut is checked against the cutable rule and a copy against the copyable rule; the
		// object is skipped exactly when the chosen rule check returns false.
		if (isCut) {
			if (!RuleChecks.checkRuleForCutable(vgv.getRuleConfiguration(), vgv, vgo)) {
				return true;
			}
		}
		else {
			if (!RuleChecks.checkRuleForCopyable(vgv.getRuleConfiguration(), vgv, vgo)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the node sits in a subgraph whose composite group has no path in the
	 * given hierarchy; a parent that is not a subgraph gives false.
	 */
	final static boolean isParentless(CompositeHierarchy ch, VisualNode vn) {
		VisualGraphObjectContainer vec = null;
		if (!((vec = vn.getParentContainer()) instanceof VisualSubgraph))
			return false;
		else if (ch.findHierarchyPath(((VisualSubgraph)vec).getCompositeGroup()) != null)
			return false;
		else
			return true;
	}
	
	/**
	 * Same test as the node overload, applied to an edge's parent container.
	 */
	final static boolean isParentless(CompositeHierarchy ch, VisualEdge ve) {
		VisualGraphObjectContainer vec = null;
		if (!((vec = ve.getParentContainer()) instanceof VisualSubgraph))
			return false;
		else if (ch.findHierarchyPath(((VisualSubgraph)vec).getCompositeGroup()) != null)
			return false;
		else
			return true;
	}
	
	/**
	 * Maps the node's composite bounding box through the transform built from the node's path in
	 * the hierarchy. It gives null when the parent is not a subgraph or when no transform is
	 * built; BBoxOperations.transform changes bb in place, and that box is what is returned.
	 */
	final static Boundary transformBoundary(CompositeHierarchy ch, VisualNode vn) {
		VisualGraphObjectContainer vec = null;
		if (!((vec = vn.getParentContainer()) instanceof VisualSubgraph))
			return null;
		else {
			CompositeHierarchyPath chp = ch.findHierarchyPath(vn.getComposite());
			Transform2D xform2D = chp.buildTransform(3);
			if (xform2D == null)
				return null;
			else {
				Boundary bb = vn.getComposite().getBoundingBox();
				BBoxOperations.transform(xform2D, bb);
				return bb;
			}
		}
	}
	
	/**
	 * Gives transformed edge points only when the edge lies in a subgraph whose group is outside
	 * the hierarchy; otherwise the result is null. VisualEdgeCopyInfo stores this result as
	 * veCoordinatesNew.
	 */
	final static Coordinate[] transformCoordinates(CompositeHierarchy ch, VisualEdge ve) {
		VisualGraphObjectContainer vec = null;
		if (!((vec = ve.getParentContainer()) instanceof VisualSubgraph))
			return null;
		else if (ch.findHierarchyPath(((VisualSubgraph)vec).getCompositeGroup()) != null)
			return null;
		else {
			CompositeHierarchyPath chp = ch.findHierarchyPath(ve.getComposite());
			Transform2D xform2D = chp.buildTransform(3);
			if (xform2D == null)
				return null;
			else {
				// The coordinate array returned by the composite is transformed in place by
				// CoordinateOperations and handed back to the caller.
				Coordinate[] coordinates = ve.getComposite().getCoordinates();
				CoordinateOperations.transform(xform2D, coordinates);
				return coordinates;
			}
		}
	}
	
	/**
	 * Starts from the deepest selected objects and removes entries whose ancestors are also
	 * selected, so a copied container is not copied a second time through its children. The caller
	 * gets a read-only view.
	 */
	final static Map getChildlessSelection(VisualGraphView vgv) {
		StableHashMap selection = VisualOperations.computeDeepestSelection(vgv);
		InteractionUtil.eliminateChildren(selection);
		return Collections.unmodifiableMap(selection);
	}
	
	/**
	 * Copies each visual port's ID from its model port. Only DefaultVisualPort and
	 * DefaultVisualPortWrapper are updated; other port types keep their IDs.
	 */
	final static void fixPortsFromModel(VisualNode vn) {
		Iterator itVP = vn.getVisualPorts().iterator();
		while (itVP.hasNext()) {
			VisualPort vp = (VisualPort)itVP.next();
			if (vp instanceof DefaultVisualPort) {
				DefaultVisualPort dvp = (DefaultVisualPort)vp;
				dvp.setID(dvp.getPort().getID());
			}
			else if (vp instanceof DefaultVisualPortWrapper) {
				DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper)vp;
				dvpw.setID(dvpw.getPort().getID());
			}
		}
	}

	final static void insertVisualNode(VisualGraphView vgv, VisualGraphObjectContainer vgoc,
			VisualNode vn, List conflictList, Set vetoedObjects, boolean canCenterInSubgraph) {
		// Centers the node in the target subgraph's coordinate system before insertion. For
		// example, with an x scale of 0..200, a horizontal border of 10 and a node width of 40:
		// xIncrement=100, xStart=100-20=80 (clamped to at least 1), then xStart=10+0+80=90, and
		// the node is laid out from 70 to 110.
		if (canCenterInSubgraph) {
			if (vgoc instanceof VisualSubgraph) {
				VisualSubgraph vsg = (VisualSubgraph)vgoc;
				CoordinateSystem vgvcs = vsg.getCompositeGroup().getCoordinateSystem();
				int xIncrement = (int)Math.floor(
						(vgvcs.getScaleMaximum(0) - vgvcs.getScaleMinimum(0)) / 2.0);
				int yIncrement = (int)Math.floor(
						(vgvcs.getScaleMaximum(1) - vgvcs.getScaleMinimum(1)) / 2.0);
				
				int xStart = xIncrement - 2 * vsg.getCompositeGroup().getHorizontalContentBorder();
				// The clamp keeps the start position positive when twice the border exceeds half
				// the scale range.
				xStart = Math.max(xStart, 1);
				int yStart = yIncrement - 2 * vsg.getCompositeGroup().getVerticalContentBorder();
				yStart = Math.max(yStart, 1);
				
				xStart = vsg.getCompositeGroup().getHorizontalContentBorder()
					+ (int)Math.floor(vgvcs.getScaleMinimum(0) + xStart);
				yStart = vsg.getCompositeGroup().getVerticalContentBorder()
					+ (int)Math.floor(vgvcs.getScaleMinimum(1) + yStart);

				Boundary vnBB = vn.getBoundingBox();
				// xEnd becomes the left edge plus the full width, so the layout keeps the node's
				// width even when the width is odd.
				int xEnd = xStart - vnBB.getWidth() / 2;
				xEnd += vnBB.getWidth();
				int yEnd = yStart - vnBB.getHeight() / 2;
				yEnd += vnBB.getHeight();
				
				vn.layout(xStart - vnBB.getWidth() / 2, yStart - vnBB.getHeight() / 2, xEnd, yEnd);
			}
		}
		
		// Model and view are updated in a fixed order: port numbers are reset, the model node is
		// added, visual port IDs are synced to the model, and only then is the visual node added.
		// conflictList receives the node only if every earlier step succeeds.
		try {
			vn.getNode().internalResetPortNumbers();
			vgoc.getGraphObjectContainer().addNode(vn.getNode());
			ClipboardUtil.fixPortsFromModel(vn);
			vgoc.addVisualNode(vn);
			conflictList.add(vn);
			vn.getComposite().adjustGeometry();
		}
		catch (InvalidArgumentException e) {
			RuleConfiguration rcCfg = vgv.getRuleConfiguration();
			rcCfg.enableRuleChecksWithStack(false);
			vgv.enableVetosWithStack(false);
			vgv.getGraph().enableVetosWithStack(false);
			try {
				vgoc.getGraphObjectContainer().removeNode(vn.getNode());
				// vetoedObjects gets the node only when removal succeeds; if removeNode throws
				// IllegalNodeException, the node is in neither list.
				vetoedObjects.add(vn);
			}
			catch (IllegalNodeException iae) {
				// don't worry about things not going as we expect as a result of this
				// construction
			}
			finally {
				vgv.getGraph().enableVetosFromStack();
				vgv.enableVetosFromStack();
				rcCfg.enableRuleChecksFromStack();
			}
		}
		catch (GraphException e) {
			RuleConfiguration rcCfg = vgv.getRuleConfiguration();
			rcCfg.enableRuleChecksWithStack(false);
			vgv.enableVetosWithStack(false);
			vgv.getGraph().enableVetosWithStack(false);
			try {
				vgoc.getGraphObjectContainer().removeNode(vn.getNode());
				vetoedObjects.add(vn);
			}
			catch (IllegalNodeException iae) {
				// don't worry about things not going as we expect as a result of this
				// construction
			}
			finally {
				vgv.getGraph().enableVetosFromStack();
				vgv.enableVetosFromStack();
				rcCfg.enableRuleChecksFromStack();
			}
		}
	}
	
	/**
	 * Applies the same centering arithmetic as insertVisualNode, without touching the model or the
	 * container.
	 */
	final static void centerVisualNode(VisualGraphObjectContainer vgoc, VisualNode vn, boolean canCenterInSubgraph) {
		if (canCenterInSubgraph) {
			if (vgoc instanceof VisualSubgraph) {
				VisualSubgraph vsg = (VisualSubgraph)vgoc;
				CoordinateSystem vgvcs = vsg.getCompositeGroup().getCoordinateSystem();
				int xIncrement = (int)Math.floor(
						(vgvcs.getScaleMaximum(0) - vgvcs.getScaleMinimum(0)) / 2.0);
				int yIncrement = (int)Math.floor(
						(vgvcs.getScaleMaximum(1) - vgvcs.getScaleMinimum(1)) / 2.0);
				
				int xStart = xIncrement - 2 * vsg.getCompositeGroup().getHorizontalContentBorder();
				xStart = Math.max(xStart, 1);
				int yStart = yIncrement - 2 * vsg.getCompositeGroup().getVerticalContentBorder();
				yStart = Math.max(yStart, 1);
				
				xStart = vsg.getCompositeGroup().getHorizontalContentBorder()
					+ (int)Math.floor(vgvcs.getScaleMinimum(0) + xStart);
				yStart = vsg.getCompositeGroup().getVerticalContentBorder()
					+ (int)Math.floor(vgvcs.getScaleMinimum(1) + yStart);

				Boundary vnBB = vn.getBoundingBox();
				int xEnd = xStart - vnBB.getWidth() / 2;
				xEnd += vnBB.getWidth();
				int yEnd = yStart - vnBB.getHeight() / 2;
				yEnd += vnBB.getHeight();
				
				vn.layout(xStart - vnBB.getWidth() / 2, yStart - vnBB.getHeight() / 2, xEnd, yEnd);
			}
		}
	}
	
	/**
	 * When the target is the view itself, the graph rule is forced to accept loose objects during
	 * the insert, and its previous setting is restored afterwards. With no rule registry or graph
	 * rule, the insert runs with no change.
	 */
	final static void insertVisualNodeAcceptLoose(VisualGraphView vgv, VisualGraphObjectContainer vgoc,
			VisualNode vn, List conflictList, Set vetoedObjects, boolean canCenterInSubgraph) {
		if (vgoc instanceof VisualGraphView) {
			boolean acceptLoose = true;
			if (vgv.getRuleRegistry() != null && vgv.getRuleRegistry().getGraphRule() != null) {
				acceptLoose = vgv.getRuleRegistry().getGraphRule().isAcceptLooseObjects();
				vgv.getRuleRegistry().getGraphRule().setAcceptLooseObjects(true);
			}
			insertVisualNode(vgv, vgoc, vn, conflictList, vetoedObjects, canCenterInSubgraph);
			if (vgv.getRuleRegistry() != null && vgv.getRuleRegistry().getGraphRule() != null) {
				vgv.getRuleRegistry().getGraphRule().setAcceptLooseObjects(acceptLoose);
			}
		}
		else {
			insertVisualNode(vgv, vgoc, vn, conflictList, vetoedObjects, canCenterInSubgraph);
		}
	}
	
	/**
	 * Changes the selection with event bit 2 switched off. The bit is turned back on only if it
	 * was on before, so a caller's earlier disable is kept.
	 */
	final static void silentSetSelected(VisualGraphObject vgo, boolean selected) {
		// temporarily disable events of mask 2 while the selection changes
		boolean hadEvents = (vgo.getBaseComposite().getEventMask() & 2) != 0;
		vgo.getBaseComposite().disableEvents(2);
		vgo.getBaseComposite().setSelected(selected);
		if (hadEvents)
			vgo.getBaseComposite().enableEvents(2);
	}
	
	/**
	 * Collects the selected visual objects that fail the cut or copy rule and deselects them
	 * silently, so the operation that follows does not include them. Keys that are not
	 * VisualGraphObjects are ignored, and pairing this with postprocessSkipSet restores their
	 * selection.
	 */
	final static Set getSkipSet(VisualGraphView vgv, boolean isCut) {
		Map childless = getChildlessSelection(vgv);
		Set vgoSkipList = new HashSet();
		Iterator itVGO = childless.keySet().iterator();
		while (itVGO.hasNext()) {
			Object o = itVGO.next();
			if (o instanceof VisualGraphObject) {
				VisualGraphObject vgo = (VisualGraphObject)o;
				if (skipVisualGraphObject(vgv, vgo, isCut)) {
					vgoSkipList.add(vgo);
					ClipboardUtil.silentSetSelected(vgo, false);
				}
			}
		}
		return vgoSkipList;
	}
	
	/**
	 * Reselects every object in the skip set without firing selection events, undoing the
	 * deselection done by getSkipSet.
	 */
	final static void postprocessSkipSet(Set vgoSkipSet) {
		Iterator itVGO = vgoSkipSet.iterator();
		while (itVGO.hasNext()) {
			VisualGraphObject vgo = (VisualGraphObject)itVGO.next();
			ClipboardUtil.silentSetSelected(vgo, true);
		}
	}
	
	/**
	 * Returns the first node, in container iteration order, whose model node has no outgoing
	 * edges; gives null for an empty container or when every node has an outgoing edge.
	 */
	final static VisualNode getLastVisualNode(VisualGraphObjectContainer vgoc) {
		Iterator itVN = vgoc.getVisualNodes();
		while (itVN.hasNext()) {
			VisualNode vn = (VisualNode)itVN.next();
			if (vn.getNode().getOutdegree() == 0)
				return vn;
		}
		return null;
	}
	
	/**
	 * Matches by reference against the edge's visual target and returns the first match in
	 * iteration order, or null.
	 */
	final static VisualEdge getInboundVisualEdge(VisualGraphObjectContainer vgoc, VisualNode vn) {
		Iterator itVE = vgoc.getVisualEdges();
		while (itVE.hasNext()) {
			VisualEdge ve = (VisualEdge)itVE.next();
			if (ve.getVisualTarget() == vn)
				return ve;
		}
		return null;
	}
	
	/**
	 * Mirror of getInboundVisualEdge, matching on the visual source instead.
	 */
	final static VisualEdge getOutboundVisualEdge(VisualGraphObjectContainer vgoc, VisualNode vn) {
		Iterator itVE = vgoc.getVisualEdges();
		while (itVE.hasNext()) {
			VisualEdge ve = (VisualEdge)itVE.next();
			if (ve.getVisualSource() == vn)
				return ve;
		}
		return null;
	}
	
	/**
	 * Picks the edge whose starting point has the smallest x, or the smallest y when paste
	 * orientation is 2. Because the comparison is strict, ties keep the earlier edge: starts at
	 * x=30, 10, 10 select the second edge. An empty container gives null.
	 */
	final static VisualEdge getFirstVisualEdge(VisualGraphView vgv, VisualGraphObjectContainer vgoc) {
		VisualEdge veFirst = null;
		int veCurSPC = Integer.MAX_VALUE;
		Iterator itVE = vgoc.getVisualEdges();
		while (itVE.hasNext()) {
			VisualEdge ve = (VisualEdge)itVE.next();
			Coordinate coordSPT = ve.getComposite().getStartingLocation();
			int veNewSPC;
			if (vgv.getPasteOrientation() != 2)
				veNewSPC = coordSPT.components[0];
			else
				veNewSPC = coordSPT.components[1];
			if (veNewSPC < veCurSPC) {
				veFirst = ve;
				veCurSPC = veNewSPC;
			}
		}
		return veFirst;
	}
	
	/**
	 * Picks the edge whose ending point is largest along the paste axis; strict comparison again
	 * keeps the first of equal values.
	 */
	final static VisualEdge getLastVisualEdge(VisualGraphView vgv, VisualGraphObjectContainer vgoc) {
		VisualEdge veLast = null;
		int veCurSPC = Integer.MIN_VALUE;
		Iterator itVE = vgoc.getVisualEdges();
		while (itVE.hasNext()) {
			VisualEdge ve = (VisualEdge)itVE.next();
			Coordinate coordSPT = ve.getComposite().getEndingLocation();
			int veNewSPC;
			if (vgv.getPasteOrientation() != 2)
				veNewSPC = coordSPT.components[0];
			else
				veNewSPC = coordSPT.components[1];
			if (veNewSPC > veCurSPC) {
				veLast = ve;
				veCurSPC = veNewSPC;
			}
		}
		return veLast;
	}
	
	/**
	 * Works on a copy of the clipboard's nodes. It sorts them by x for orientation 1, by y for
	 * orientation 2, and keeps the collection order otherwise, then drops every node a listener
	 * vetoes for this container.
	 */
	final static ArrayList getSortedVisualNodes(VisualGraphView vgv, ClipboardItem ci,
			VisualGraphObjectContainer vgoc) {
		ArrayList vnList = new ArrayList(ci.getVisualNodesCollection());
		switch (ci.getPasteOrientation()) {
		case 1 :
			VisualOperations.xSortedVGOs(vnList);
			break;
		case 2 :
			VisualOperations.ySortedVGOs(vnList);
			break;
		default :
			break;
		}
		Iterator itVN = vnList.iterator();
		while (itVN.hasNext()) {
			VisualNode vn = (VisualNode)itVN.next();
			if (!ClipboardUtil.checkPasteVetoPass(vgv, vgoc, vn, ci.getSource()))
				itVN.remove();
		}
		return vnList;
	}

	/**
	 * Cut and copy events carry a null list; only the paste events below pass the pasted objects.
	 * Listeners are called in list order.
	 */
	final static void fireCutBegin(VisualGraphView vgv) {
		ClipboardEvent evt = new ClipboardEvent(vgv, null);
		Iterator itCL = ClipboardUtil.getClipboardListenerIterator(vgv);
		while (itCL.hasNext()) {
			ClipboardListener cl = (ClipboardListener)itCL.next();
			cl.cutBegin(evt);
		}
	}
	
	final static void fireCutEnd(VisualGraphView vgv) {
		ClipboardEvent evt = new ClipboardEvent(vgv, null);
		Iterator itCL = ClipboardUtil.getClipboardListenerIterator(vgv);
		while (itCL.hasNext()) {
			ClipboardListener cl = (ClipboardListener)itCL.next();
			cl.cutEnd(evt);
		}
	}
	
	final static void fireCopyBegin(VisualGraphView vgv) {
		ClipboardEvent evt = new ClipboardEvent(vgv, null);
		Iterator itCL = ClipboardUtil.getClipboardListenerIterator(vgv);
		while (itCL.hasNext()) {
			ClipboardListener cl = (ClipboardListener)itCL.next();
			cl.copyBegin(evt);
		}
	}
	
	final static void fireCopyEnd(VisualGraphView vgv) {
		ClipboardEvent evt = new ClipboardEvent(vgv, null);
		Iterator itCL = ClipboardUtil.getClipboardListenerIterator(vgv);
		while (itCL.hasNext()) {
			ClipboardListener cl = (ClipboardListener)itCL.next();
			cl.copyEnd(evt);
		}
	}
	
	/**
	 * Builds one event carrying the pasted list, which every listener receives before the paste.
	 */
	final static void firePasteBegin(VisualGraphView vgv, List pasted) {
		ClipboardEvent evt = new ClipboardEvent(vgv, pasted);
		Iterator itCL = ClipboardUtil.getClipboardListenerIterator(vgv);
		while (itCL.hasNext()) {
			ClipboardListener cl = (ClipboardListener)itCL.next();
			cl.pasteBegin(evt);
		}
	}
	
	final static void firePasteEnd(VisualGraphView vgv, List pasted) {
		ClipboardEvent evt = new ClipboardEvent(vgv, pasted);
		Iterator itCL = ClipboardUtil.getClipboardListenerIterator(vgv);
		while (itCL.hasNext()) {
			ClipboardListener cl = (ClipboardListener)itCL.next();
			cl.pasteEnd(evt);
		}
	}
	
	/**
	 * Reads the listener list straight from the field, so vgv must be a DefaultVisualGraphView or
	 * the cast throws ClassCastException.
	 */
	private final static Iterator getClipboardListenerIterator(VisualGraphView vgv) {
		return ((DefaultVisualGraphView)vgv).clipboardlisteners.iterator();
	}

	/**
	 * checkPasteVetoPass - determine whether any ClipboardListeners will veto the paste of vgo
	 * into vgoc.
	 * @param vgv -- target VisualGraphView
	 * @param vgoc -- target VisualGraphObjectContainer
	 * @param vgo -- VisualGraphObject to be pasted
	 * @param from -- source of vgo
	 * @return true if all checks pass, else false.
	 */
	final static boolean checkPasteVetoPass(VisualGraphView vgv, VisualGraphObjectContainer vgoc,
			VisualGraphObject vgo, VisualGraphView from) {
		// Stops at the first listener that throws a veto, so later listeners are not asked.
		List clListeners = ((DefaultVisualGraphView)vgv).getClipboardListeners();
		Iterator itCL = clListeners.iterator();
		while (itCL.hasNext()) {
			ClipboardListener cl = (ClipboardListener)itCL.next();
			try {
				cl.vetoablePaste(vgv, vgoc, vgo, from);
			}
			catch (VisualGraphEventVetoException vgeve) {
				return false;
			}
		}
		return true;
	}

	/**
	 * computeTranslation -- calculate the offset by which an item is to be displaced on a UI
	 * from where it was originally, given the known UI coordinates for the new center of the
	 * item's bounding box.
	 * @param vgv -- the VisualGraphView in which the item will be displayed
	 * @param vgoBBox -- the bounding box whose center is used if <code>offsetUI</code> is null
	 * @param vgoBBoxOrig -- the original bounding box of the item
	 * @param offsetUI -- the UI Coordinate to which the center of the item is to be moved; null
	 * if the center of <code>vgoBBox</code> is to be used
	 * @param translation -- array with room for two integers, into which the offset of <code>vgoBBoxOrig</code>
	 * in the VisualGraphView's UCS is stored
	 * @param yDisplacementVal -- some integer in pixels by which <code>vgoBBoxOrig</code> is additionally
	 * displaced in both directions if <code>offsetUI</code> is null
	 */
	final static void computeTranslation(VisualGraphView vgv, Boundary vgoBBox, Boundary vgoBBoxOrig,
			Coordinate offsetUI, int[] translation, int yDisplacementVal) {
		// Without a UI point, the target center is vgoBBox's center plus yDisplacementVal on both
		// axes. For example, an original center of (50,40), a vgoBBox center of (200,100) and a
		// displacement of 10 give a translation of (160,70).
		int xDisp = 0;
		int yDisp = 0;
		if (offsetUI == null) {
			xDisp = vgoBBox.getCenterX();
			yDisp = vgoBBox.getCenterY();
		}
		else {
			// A UI point is mapped back into view coordinates by inverting the view transform. If
			// inversion throws MathException, xDisp and yDisp stay 0, so the translation moves the
			// original center to the origin.
			Transform2D ucs2vgv = vgv.getViewTransform(null);
			double[] vuc = new double[] { offsetUI.components[0], offsetUI.components[1] };
			try {
				ucs2vgv.invert();
				ucs2vgv.apply(vuc);
				xDisp = (int)Math.round(vuc[0]);
				yDisp = (int)Math.round(vuc[1]);
			}
			catch (MathException me) {
			}
			// The extra displacement applies only when no explicit UI point is given.
			yDisplacementVal = 0;
		}
		
		translation[0] = - vgoBBoxOrig.getCenterX() + xDisp + yDisplacementVal;
		translation[1] = - vgoBBoxOrig.getCenterY() + yDisp + yDisplacementVal;
	}
	
	/**
	 * Shifts the node's current composite box by the computed translation, so the node moves as
	 * vgoBBoxOrig's center would move to the target center.
	 */
	final static void positionVisualNode(VisualGraphView vgv, Boundary vgoBBox, 
			Boundary vgoBBoxOrig, int yVal, Coordinate pos, VisualNode vn) {
	    Boundary currentBoundingBox = vn.getComposite().getBoundingBox();
		int[] translation = new int[2];
		computeTranslation(vgv, vgoBBox, vgoBBoxOrig, pos, translation, yVal);
		vn.getComposite().layout(
				currentBoundingBox.left + translation[0], currentBoundingBox.top + translation[1],
				currentBoundingBox.right + translation[0], currentBoundingBox.bottom + translation[1]);	    
	}

	/**
	 * Each point is shifted, written to the line and then shifted back. The caller's veCoords
	 * array therefore keeps its original values and can be reused for the next placement.
	 */
	final static void positionVisualEdge(VisualGraphView vgv, Boundary vgoBBox,
			Boundary vgoBBoxOrig, int yVal, Coordinate pos, VisualEdge ve, Coordinate[] veCoords) {
		int[] translation = new int[2];
		computeTranslation(vgv, vgoBBox, vgoBBoxOrig, pos, translation, yVal);
		CompositeLine vcl = ve.getComposite();
		for (int i = 0; i < veCoords.length; ++i) {
			veCoords[i].components[0] += translation[0];
			veCoords[i].components[1] += translation[1];
			vcl.setCoordinateAt(i, veCoords[i]);
			veCoords[i].components[0] -= translation[0];
			veCoords[i].components[1] -= translation[1];
		}
		// The edge's stored coordinate info is moved by the same offset as its points.
		VisualEdgeUtil.translateEdgeCoordinateInfo(ve, translation);
	}

	/**
	 * computeTranslation -- calculate the offset by which an item is to be displaced on a UI
	 * from where it was originally, given the known UI coordinates for the new center of the
	 * item's bounding box.
	 * @param vgv -- the VisualGraphView in which the item will be displayed
	 * @param vsgTarget -- the VisualSubgraph to which the item is to be displaced
	 * @param vgoBBox -- the bounding box intersected with <code>vsgTarget</code> if <code>offsetUI</code> is null
	 * @param vgoBBoxOrig -- the original bounding box of the item
	 * @param offsetUI -- the UI Coordinate to which the center of the item is to be moved; null
	 * if the offset is to be computed based on some other criteria
	 * @param translation -- array with room for two integers, into which the offset of <code>vgoBBoxOrig</code>
	 * in the VisualSubgraph's CS is stored
	 * @param yDisplacementVal -- some integer in pixels by which <code>vgoBBoxOrig</code> is additionally
	 * displaced in both directions if <code>offsetUI</code> is null
	 */
	final static void computeTranslation(VisualGraphView vgv, VisualSubgraph vsgTarget,
			Boundary vgoBBox, Boundary vgoBBoxOrig, Coordinate offsetUI, int[] translation, int yDisplacementVal) {
		// Without a UI point, the target is the center of the overlap between vgoBBox and the
		// target subgraph. If they do not overlap, the view is scrolled so the subgraph's center
		// becomes the target, and that center is expressed in UI coordinates so the shared
		// conversion below applies.
		if (offsetUI == null) {
			Boundary bBoxRW = intersectBoundary(vgv, vsgTarget, vgoBBox);
			if (bBoxRW == null) { // if this is the case, the center of the bounding box for
				// vsgTarget will not be visible in vgv, so scroll to make it so
				Boundary rwBBox = vsgTarget.getCompositeGroup().getBoundingBox();
				VisualGraphObjectContainer parent = vsgTarget.getParentContainer();
				if (parent instanceof VisualSubgraph) {
					VisualSubgraph vsgParent = (VisualSubgraph)parent;
					// The subgraph's box is in its parent's coordinate space, so for a nested
					// subgraph it is first converted out of the parent before scrolling.
					Transform2D vsg2vsp = VisualOperations.computeTransformFromVisualSubgraph(vgv, vsgParent);
					VisualOperations.convertCoordinates(rwBBox, vsg2vsp);
				}
				VisualOperations.translateViewportAroundCenter(vgv, rwBBox.getCenterX(), rwBBox.getCenterY());
				// The conversion to UI coordinates must come after the scroll, so it uses the
				// updated view transform.
				VisualOperations.convertCoordinates(rwBBox, vgv.getViewTransform(null));
				bBoxRW = rwBBox;
				offsetUI = new Coordinate(bBoxRW.getCenterX(), bBoxRW.getCenterY());
			}
			else {
				// The overlap box is converted to UI coordinates in place, and its center becomes
				// the UI point.
				VisualOperations.convertCoordinates(bBoxRW, vgv.getViewTransform(null));
				offsetUI = new Coordinate(bBoxRW.getCenterX(), bBoxRW.getCenterY());
			}
		}
		else {
			yDisplacementVal = 0;
		}

		// The UI point is taken back to view coordinates and then into the target subgraph's own
		// coordinates, so the translation is expressed in the subgraph's space. If inversion
		// fails, the UI values pass unchanged into the subgraph transform.
		double[] vuc = new double[] { offsetUI.components[0], offsetUI.components[1] };
		Transform2D vgv2ucs = vgv.getViewTransform(null);
		try {
			vgv2ucs.invert();
			vgv2ucs.apply(vuc);
		}
		catch (MathException me) {
		}
		Transform2D ucs2vsc = VisualOperations.computeTransformToVisualSubgraph(vgv, vsgTarget);
		ucs2vsc.apply(vuc);
		
		int xDisp = (int)Math.round(vuc[0]);
		int yDisp = (int)Math.round(vuc[1]);

		translation[0] = - vgoBBoxOrig.getCenterX() + xDisp + yDisplacementVal;
		translation[1] = - vgoBBoxOrig.getCenterY() + yDisp + yDisplacementVal;
	}

	final static void positionVisualNode(VisualGraphView vgv,
			VisualSubgraph vsgTarget, Boundary vgoBBox,
			Boundary vgoBBoxOrig, int yVal, Coordinate pos, VisualNode vn) {
	    // Like the view-level overload, except the translation is measured in the target
	    // subgraph's coordinates.
	    Boundary currentBoundingBox = vn.getComposite().getBoundingBox();
		int[] translation = new int[2];
		computeTranslation(vgv, vsgTarget, vgoBBox, vgoBBoxOrig, pos, translation, yVal);
		vn.getComposite().layout(
				currentBoundingBox.left + translation[0], currentBoundingBox.top + translation[1],
				currentBoundingBox.right + translation[0], currentBoundingBox.bottom + translation[1]);
	}

	final static void positionVisualEdge(VisualGraphView vgv,
			VisualSubgraph vsgTarget, Boundary vgoBBox, Boundary vgoBBoxOrig,
			int yVal, Coordinate pos, VisualEdge ve, Coordinate[] veCoords) {
		// Uses the same shift, write and unshift sequence as the view-level overload, leaving
		// veCoords unchanged for the caller.
		int[] translation = new int[2];
		computeTranslation(vgv, vsgTarget, vgoBBox, vgoBBoxOrig, pos, translation, yVal);
		CompositeLine vcl = ve.getComposite();
		for (int i = 0; i < veCoords.length; ++i) {
			veCoords[i].components[0] += translation[0];
			veCoords[i].components[1] += translation[1];
			vcl.setCoordinateAt(i, veCoords[i]);
			veCoords[i].components[0] -= translation[0];
			veCoords[i].components[1] -= translation[1];
		}
		VisualEdgeUtil.translateEdgeCoordinateInfo(ve, translation);
	}
	
	/**
	 * Intersects the target subgraph's box, converted out of a subgraph parent when there is one,
	 * with bBox. For example, (0,0,100,100) and (50,50,150,150) give (50,50,100,100); boxes that
	 * only touch give null because the checks are strict.
	 */
	private final static Boundary intersectBoundary(VisualGraphView vgv, VisualSubgraph vsgTarget, Boundary bBox) {
		VisualGraphObjectContainer parent = vsgTarget.getParentContainer();
		Boundary bBoxRW = vsgTarget.getBoundingBox();
		if (parent instanceof VisualSubgraph) {
			VisualSubgraph parentVSG = (VisualSubgraph)parent;
			VisualOperations.convertCoordinates(bBoxRW, 
					VisualOperations.computeTransformFromVisualSubgraph(vgv, parentVSG));
		}

		int left = Math.max(bBoxRW.left, bBox.left);
		int top = Math.max(bBoxRW.top, bBox.top);
		int right = Math.min(bBoxRW.right, bBox.right);
		int bottom = Math.min(bBoxRW.bottom, bBox.bottom);
		
		if (right > left && bottom > top) {
		    return new Boundary(left, top, right, bottom);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Snapshot of a copied edge: its endpoints resolved to nodes and ports inside the copied
	 * hierarchy, plus its transformed points. The constructor sets every field once.
	 */
	final static class VisualEdgeCopyInfo {
		final VisualEdge veOrig;
		
		/**
		 * Null when the endpoint is absent or no node along its wrapper chain is in the hierarchy.
		 */
		final VisualNode vnSourceOrig;
		final VisualNode vnTargetOrig;
		
		final VisualPort vpSourceOrig;
		final VisualPort vpTargetOrig;
		
		/**
		 * Null unless the edge's parent is a subgraph whose group lies outside the hierarchy; see
		 * transformCoordinates.
		 */
		final Coordinate[] veCoordinatesNew;
		
		/**
		 * True when either endpoint falls outside the hierarchy or both ends resolve to the same
		 * node.
		 */
		final boolean isolated;
		
		VisualEdgeCopyInfo(VisualEdge veOrig, CompositeHierarchy chAll) {
			this.veOrig = veOrig;
			
			VisualNode vnSource = veOrig.getVisualSource();
			VisualPort vpSource = veOrig.getVisualSourcePort();
			
			VisualNode vnTarget = veOrig.getVisualTarget();
			VisualPort vpTarget = veOrig.getVisualTargetPort();
			
			// here we are getting the FIRST source node/port whose composite is in the hierarchy
			if (vnSource != null) {
				boolean contains =
					chAll.findHierarchyPath(
							vnSource.getComposite()) != null;
				// A source subgraph outside the hierarchy is unwrapped one layer at a time through
				// its port wrappers. For example, if S wraps a port of subgraph T, T wraps a port
				// of node A, and only A is in the hierarchy, the result is A with A's port. Ports
				// on such subgraphs must be DefaultVisualPortWrapper, or the cast fails.
				if (!contains && vnSource instanceof VisualSubgraph) {
					DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper)vpSource;
					VisualPort innerSource = dvpw.getWrappedVisualPort();
					VisualNode innerNode = dvpw.getWrappedVisualNode();
					
					contains =
						chAll.findHierarchyPath(
								innerNode.getComposite()) != null;
					
					// The loop also ends at the first node that is not a subgraph; if that node is
					// outside the hierarchy, both source fields become null.
					while (!contains && innerNode instanceof VisualSubgraph) {
						dvpw = (DefaultVisualPortWrapper)innerSource;
						innerNode = dvpw.getWrappedVisualNode();
						innerSource = dvpw.getWrappedVisualPort();
						
						contains =
							chAll.findHierarchyPath(innerNode.getComposite()) != null;
					}
					
					if (contains) {
						vnSourceOrig = innerNode;
						vpSourceOrig = innerSource;
					}
					else {
						vnSourceOrig = null;
						vpSourceOrig = null;
					}
				}
				else {
					// A source already in the hierarchy is kept as is, and a plain node outside it
					// yields nulls.
					if (contains) {
						vnSourceOrig = vnSource;
						vpSourceOrig = vpSource;
					}
					else {
						vnSourceOrig = null;
						vpSourceOrig = null;
					}
				}
			}
			else {
				vnSourceOrig = null;
				vpSourceOrig = null;
			}
			// The target end is resolved by the same rules as the source end.
			if (vnTarget != null) {
				boolean contains =
					chAll.findHierarchyPath(
							vnTarget.getComposite()) != null;
				if (!contains && vnTarget instanceof VisualSubgraph) {
					DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper)vpTarget;
					VisualPort innerTarget = dvpw.getWrappedVisualPort();
					VisualNode innerNode = dvpw.getWrappedVisualNode();
					
					contains =
						chAll.findHierarchyPath(
								innerNode.getComposite()) != null;
					
					while (!contains && innerNode instanceof VisualSubgraph) {
						dvpw = (DefaultVisualPortWrapper)innerTarget;
						innerNode = dvpw.getWrappedVisualNode();
						innerTarget = dvpw.getWrappedVisualPort();
						
						contains =
							chAll.findHierarchyPath(innerNode.getComposite()) != null;
					}
					
					if (contains) {
						vnTargetOrig = innerNode;
						vpTargetOrig = innerTarget;
					}
					else {
						vnTargetOrig = null;
						vpTargetOrig = null;
					}
				}
				else {
					if (contains) {
						vnTargetOrig = vnTarget;
						vpTargetOrig = vpTarget;
					}
					else {
						vnTargetOrig = null;
						vpTargetOrig = null;
					}
				}
			}
			else {
				vnTargetOrig = null;
				vpTargetOrig = null;
			}
			
			// Computed from the resolved endpoints, so an edge whose ends both unwrap to one inner
			// node counts as isolated.
			isolated = vnSourceOrig == null || vnTargetOrig == null || vnSourceOrig == vnTargetOrig;
			
			// The point transform is chosen from the original edge's parent container, not from
			// the resolved endpoints.
			veCoordinatesNew = ClipboardUtil.transformCoordinates(chAll, veOrig);
		}
	}
}
