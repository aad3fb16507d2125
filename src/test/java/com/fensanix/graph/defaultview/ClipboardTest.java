/*
 * Exercises the in-view clipboard together with the UndoTestViews helpers: copy, cut, paste at a
 * coordinate, before or behind a node, into a subgraph, and undo. Pasted nodes keep their labels
 * but are new view and model objects. Each paste is a single undo step.
 */
package com.fensanix.graph.defaultview;

import static com.fensanix.graph.defaultview.UndoTestViews.*;
import static org.junit.Assert.*;

import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.util.List;
import org.junit.Test;

public class ClipboardTest {

	@Test
	public void copyAndPasteMakeNewObjectsInViewAndModel() throws Exception {
		VisualGraphView view = view(2, 0, 1);
		view.enableUndoRedo();
		// Starts from an empty clipboard, so the size check after copy measures only this copy.
		view.clearClipboard();
		assertEquals(0, view.getClipboardSize());
		List<VisualNode> originals = nodes(view);
		view.selectAll();
		view.copy();
		assertTrue(view.getClipboardSize() > 0);
		view.setSelectPastedElements(true);
		view.paste();
		assertEquals(4, view.getGraph().getNodeCount());
		assertEquals(2, view.getGraph().getEdgeCount());
		List<VisualNode> pasted = nodes(view);
		pasted.removeAll(originals);
		assertEquals(2, pasted.size());
		for (VisualNode n : pasted) {
			assertTrue(n.getComposite().isSelected());
			// node() finds the original by the shared label, and the pasted node must hold a
			// different model node.
			assertNotSame(node(view, n.getNode().getLabel()).getNode(), n.getNode());
			assertTrue(list(view.getGraph().getNodes()).contains(n.getNode()));
		}
		VisualEdge copy = edges(view).get(1);
		assertTrue(pasted.contains(copy.getVisualSource()) && pasted.contains(copy.getVisualTarget()));
		assertTrue(list(view.getGraph().getEdges()).contains(copy.getEdge()));
		// The selection holds only the pasted nodes and the pasted edge.
		for (Object c : view.getSelection()) {
			assertTrue(c == copy.getComposite() || pasted.contains(((VisualNodeComposite) c).getVisualNode()));
		}

		// at a coordinate: the pasted pair is centred there, and not selected this time
		view.setSelectPastedElements(false);
		view.paste(new Coordinate(700, 500));
		// The third pair occupies positions 4 and 5 of the node list.
		List<VisualNode> third = nodes(view).subList(4, 6);
		Boundary a = third.get(0).getComposite().getBoundingBox(), b = third.get(1).getComposite().getBoundingBox();
		// The midpoint of the pair's combined bounds, using integer division, must equal the
		// target coordinate.
		assertEquals(700, (a.left + b.right) / 2);
		assertEquals(500, (a.top + b.bottom) / 2);
		assertFalse(third.get(0).getComposite().isSelected());
		// Undo removes only the latest paste, taking the count from 6 back to 4.
		view.undo();
		assertEquals(4, view.getVisualNodeCount());
		assertEquals(4, view.getGraph().getNodeCount());
		view.clearClipboard();
		assertEquals(0, view.getClipboardSize());
	}

	@Test
	public void cutTakesTheSelectionAwayAndPasteBringsACopy() throws Exception {
		VisualGraphView view = view(2, 0, 1);
		view.enableUndoRedo();
		VisualNode n0 = node(view, "n0");
		select(view, n0);
		view.cut();
		assertNull(node(view, "n0"));
		assertEquals(1, view.getGraph().getNodeCount());
		assertEquals(0, view.getGraph().getEdgeCount());
		view.paste();
		VisualNode back = node(view, "n0");
		assertNotNull(back);
		assertNotSame(n0, back);
		assertTrue(list(view.getGraph().getNodes()).contains(back.getNode()));
		view.undo();
		// The first undo removes the paste and the second restores the cut, bringing back the
		// original n0 object and its edge.
		view.undo();
		assertSame(n0, node(view, "n0"));
		assertEquals(1, view.getGraph().getEdgeCount());
	}

	/** n0 > n1 > n2 with splittable edges, and n3 on the clipboard. */
	static VisualGraphView chainView() throws Exception {
		// n0>n1>n2 form the chain, and n3 stands alone to be copied.
		VisualGraphView view = view(4, 0, 1, 1, 2);
		splittable(view);
		view.enableUndoRedo();
		select(view, node(view, "n3"));
		view.copy();
		return view;
	}

	@Test
	public void pasteBeforeAndBehindANodeSplitItsEdges() throws Exception {
		VisualGraphView view = chainView();
		view.pasteBefore(node(view, "n1"));
		// The n0>n1 edge is split around the pasted n3, so the node count goes to 5 and the edge
		// count to 3.
		assertEquals(" n1>n2 n0>n3 n3>n1", chain(view));
		view.pasteBehind(node(view, "n1"));
		// The n1>n2 edge is split in the same way, giving 6 nodes and 4 edges.
		assertEquals(" n0>n3 n3>n1 n1>n3 n3>n2", chain(view));
		assertEquals(6, view.getGraph().getNodeCount());
		assertEquals(4, view.getGraph().getEdgeCount());
		view.undo();
		view.undo();
		assertEquals(" n0>n1 n1>n2", chain(view));
		// in paste orientation 1 a paste goes behind the one selected node
		view.setPasteOrientation(1);
		select(view, node(view, "n0"));
		view.paste();
		assertEquals(" n1>n2 n0>n3 n3>n1", chain(view));
	}

	@Test
	public void pasteStartAndStopGoIntoASubgraph() throws Exception {
		VisualGraphView view = chainView();
		select(view, node(view, "n0"), node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		VisualSubgraph s = subgraph(view);
		view.pasteStart(s);
		// Gives the same result as pasteBefore(n1) in the previous test, but inside the subgraph.
		assertEquals(" n1>n2 n0>n3 n3>n1", chain(s));
		select(view, s);
		view.pasteStop();
		assertEquals(" n0>n3 n3>n1 n1>n3 n3>n2", chain(s));
		assertEquals(5, s.getSubgraph().getNodeCount());
		// a paste into the selected subgraph, centred in it
		view.setPasteToCenter(true);
		select(view, s);
		view.paste();
		// The sixth node in the subgraph is the centred paste; only its horizontal centre is
		// checked.
		Boundary in = nodes(s).get(5).getComposite().getBoundingBox();
		Boundary all = s.getCompositeGroup().getBoundingBox();
		assertEquals((all.left + all.right) / 2, (in.left + in.right) / 2);
		// a subgraph whose rule refuses pastes takes none
		NodeRule closed = new NodeRule("closed");
		closed.setAcceptPasteIfSubgraph(false);
		view.getRuleRegistry().put(closed);
		s.setRule("closed");
		view.pasteStart(s);
		// The count stays at 6, so this pasteStart added nothing.
		assertEquals(6, s.getVisualNodeCount());
	}
}
