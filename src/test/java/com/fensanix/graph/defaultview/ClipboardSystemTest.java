/*
 * Exercises copy, cut and paste in the system clipboard mode using the UndoTestViews helpers:
 * view(count, source, target, ...) builds nodes n0.. with the listed edges, and chain lists the
 * edges. Each test is skipped on a headless JVM through assumeFalse. A copy made in one view and
 * pasted into a separate view shows that the clipboard content outlives the view that made it.
 */
package com.fensanix.graph.defaultview;

import static com.fensanix.graph.defaultview.UndoTestViews.*;
import static org.junit.Assert.*;
import static org.junit.Assume.*;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import java.awt.GraphicsEnvironment;
import java.util.List;
import org.junit.Test;

/** Clipboard mode 1 goes through the AWT system clipboard, so it needs a display (Xvfb in CI). */
public class ClipboardSystemTest {

	@Test
	public void copyCutAndPasteThroughTheSystemClipboard() throws Exception {
		assumeFalse("no display", GraphicsEnvironment.isHeadless());
		VisualGraphView view = view(2, 0, 1);
		view.setClipboardMode(VisualGraphView.SYSTEM_CLIPBOARD_MODE);
		view.enableUndoRedo();
		view.selectAll();
		view.copy();
		// In this mode the test expects exactly one clipboard entry for the two nodes and their
		// edge.
		assertEquals(1, view.getClipboardSize());
		List<VisualNode> originals = nodes(view);
		view.paste();
		assertEquals(4, view.getGraph().getNodeCount());
		assertEquals(2, view.getGraph().getEdgeCount());
		List<VisualNode> pasted = nodes(view);
		pasted.removeAll(originals);
		assertEquals(2, pasted.size());
		// The second edge is the pasted copy of n0>n1.
		VisualEdge copy = edges(view).get(1);
		assertTrue(pasted.contains(copy.getVisualSource()) && pasted.contains(copy.getVisualTarget()));
		assertTrue(list(view.getGraph().getEdges()).contains(copy.getEdge()));
		view.undo();
		assertEquals(2, view.getGraph().getNodeCount());

		// another view takes the copy from the system clipboard
		VisualGraphView other = view(0);
		other.setClipboardMode(VisualGraphView.SYSTEM_CLIPBOARD_MODE);
		other.paste();
		// The empty second view receives the whole copied pair, edge included.
		assertEquals(" n0>n1", chain(other));
		assertEquals(2, other.getGraph().getNodeCount());

		select(view, node(view, "n0"));
		view.cut();
		assertEquals(1, view.getGraph().getNodeCount());
		view.paste();
		assertEquals(2, view.getGraph().getNodeCount());
		assertNotNull(node(view, "n0"));
	}

	@Test
	public void aNodeCopiedOutOfASubgraphPastesInDrawingOrder2() throws Exception {
		assumeFalse("no display", GraphicsEnvironment.isHeadless());
		VisualGraphView view = view(3, 0, 1, 1, 2);
		view.setDrawingOrder(VisualGraphView.DRAW_FREE);
		view.setClipboardMode(VisualGraphView.SYSTEM_CLIPBOARD_MODE);
		select(view, node(view, "n0"), node(view, "n1"));
		// Folding moves n0 and n1 into a subgraph, and select(view) with no nodes clears the
		// selection. n0 is then selected inside the subgraph.
		view.foldSelection();
		VisualSubgraph s = subgraph(view);
		select(view);
		node(s, "n0").getComposite().setSelected(true);
		view.copy();
		VisualGraphView other = view(0);
		other.setDrawingOrder(VisualGraphView.DRAW_FREE);
		other.setClipboardMode(VisualGraphView.SYSTEM_CLIPBOARD_MODE);
		other.paste();
		assertEquals(1, other.getGraph().getNodeCount());
		assertNotNull(node(other, "n0"));
	}
}
