/*
 * Checks folding selected nodes of a view into a new subgraph and unfolding it again, using the
 * view-building and lookup helpers imported from UndoTestViews. Most tests build a view, select
 * nodes, call foldSelection or unfoldSelection, and compare edge chains, node counts and composite
 * boxes before and after undo and redo. Fold state 1 shows the folded box and state 2 the open
 * box, as the assertions bear out.
 */
package com.fensanix.graph.defaultview;

import static com.fensanix.graph.defaultview.UndoTestViews.*;
import static org.junit.Assert.*;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.graph.persistence.GraphPersistence;
import com.fensanix.graph.rule.GraphRule;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import org.junit.Test;

public class FoldTest {

	@Test
	public void foldSelectionAndUnfoldSelectionAreUndoable() throws Exception {
		// The view holds n0, n1 and n2 with edges n0>n1 and n1>n2, as the unfolded chain " n1>n2
		// n0>n1" shows.
		VisualGraphView view = view(3, 0, 1, 1, 2);
		view.enableUndoRedo();
		select(view, node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		VisualSubgraph s = subgraph(view);
		// After the fold the view keeps n0 and the subgraph. The inner edge n1>n2 moves into the
		// subgraph and n0's edge is redirected to it, so the model graph also has two nodes.
		assertEquals(2, view.getVisualNodeCount());
		assertEquals(" n1>n2", chain(s));
		assertEquals(" n0>subgraph", chain(view));
		assertEquals(2, view.getGraph().getNodeCount());
		assertEquals(2, s.getSubgraph().getNodeCount());
		// Undo removes the subgraph and restores both original edges at the top level.
		view.undo();
		assertNull(subgraph(view));
		assertEquals(" n1>n2 n0>n1", chain(view));
		view.redo();
		// The subgraph is fetched again after redo rather than reusing the reference taken before
		// the undo.
		s = subgraph(view);
		assertEquals(" n1>n2", chain(s));

		// Unfolding needs the subgraph itself selected. Its nodes and edges return to the view,
		// giving three model nodes again.
		select(view, s);
		view.unfoldSelection();
		assertNull(subgraph(view));
		assertEquals(3, view.getGraph().getNodeCount());
		assertEquals(" n1>n2 n0>n1", chain(view));
		// Undoing the unfold brings back the folded state, with n0's edge ending on the subgraph.
		view.undo();
		assertEquals(" n1>n2", chain(subgraph(view)));
		assertEquals(" n0>subgraph", chain(view));
	}

	@Test
	public void nodesFoldAgainAfterAnUndoneFoldAndAfterAnUnfold() throws Exception {
		VisualGraphView view = view(3, 0, 1, 1, 2);
		view.enableUndoRedo();
		select(view, node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		view.undo();
		// An undone fold puts n1's composite back directly under the view, so the same two nodes
		// can be selected and folded again.
		assertSame(view, node(view, "n1").getComposite().getBaseCompositeContainer());
		select(view, node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		VisualSubgraph s = subgraph(view);
		assertEquals(" n1>n2", chain(s));
		select(view, s);
		// A fold after an unfold must also give the same inner chain.
		view.unfoldSelection();
		select(view, node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		assertEquals(" n1>n2", chain(subgraph(view)));
	}

	@Test
	public void aFoldOfOneNodeIsRefused() throws Exception {
		VisualGraphView view = view(2, 0, 1);
		view.enableUndoRedo();
		select(view, node(view, "n0"));
		// A one-node selection is refused: no subgraph appears, the model keeps both nodes and
		// nothing is put on the undo stack.
		view.foldSelection();
		assertNull(subgraph(view));
		assertEquals(2, view.getGraph().getNodeCount());
		assertFalse(view.undoPossible());
	}

	@Test
	public void aFoldWhoseSubgraphTheViewRefusesLeavesTheModelAsItWas() throws Exception {
		VisualGraphView view = view(3, 0, 1, 1, 2);
		RuleRegistry r = new RuleRegistry();
		r.put(new GraphRule("view"));
		r.put(new NodeRule("task"));
		NodeRule group = new NodeRule("group");
		// a group may only sit in a subgraph "other", so not in the view
		group.setLegalSubgraphs(Collections.singleton("other"));
		r.put(group);
		r.setDefaultNodeRule("task");
		view.setRuleRegistry(r, true);
		// The folded subgraph would get rule "group", which is legal only inside a subgraph named
		// "other", while the view's graph rule is "view".
		view.setDefaultFoldedSubgraphRule("group");
		select(view, node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		// The refused fold leaves no subgraph and all three nodes in the top model graph.
		assertNull(subgraph(view));
		assertEquals(3, view.getGraph().getNodeCount());
	}

	/**
	 * Returns the last point of the edge's polyline, its target end. The edge needs at least one
	 * coordinate or the index fails.
	 */
	static Coordinate end(VisualEdge e) {
		Coordinate[] c = e.getComposite().getCoordinates();
		return c[c.length - 1];
	}

	@Test
	public void aSubgraphCollapsesAndExpandsWithTheDefaults() throws Exception {
		// Here the edges are n0>n1 and n0>n2, so both end inside the folded group.
		VisualGraphView view = view(3, 0, 1, 0, 2);
		view.setDefaultFoldedSubgraphGeometry("Rectangle");
		view.setDefaultFoldedSubgraphStyle("TenseRectangle");
		view.setDefaultFoldedSubgraphSize(new Size(120, 80));
		// setBoundingBox takes x1, x2, y1, y2, so n2 spans 300..360 by 300..340.
		node(view, "n2").getComposite().setBoundingBox(300, 360, 300, 340);
		select(view, node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		// Undo is switched on only after the fold, so the single undo below reverts the last
		// fold-state change, not the fold.
		view.enableUndoRedo();
		CompositeGroup g = subgraph(view).getCompositeGroup();
		String open = g.getBoundingBox().toString(), geometry = g.getGeometryName(), style = g.getStyleName();
		// The open box prints as x1,y1,x2,y2, meaning 300..360 by 100..340, so its lower right
		// corner is n2's.
		assertEquals("[300,100,360,340]", open);
		// State 1 collapses the group to the default folded size 120 x 80, with the default
		// geometry and style set above.
		g.setFoldState(1);
		assertEquals(120, g.getBoundingBox().getWidth());
		assertEquals(80, g.getBoundingBox().getHeight());
		assertEquals("Rectangle", g.getGeometryName());
		assertEquals("TenseRectangle", g.getStyleName());
		// both edges now end on the folded box
		for (VisualEdge e : edges(view)) {
			assertTrue(g.getBoundingBox().contains(end(e).getX(), end(e).getY()));
		}
		// State 2 restores the open box, geometry and style recorded before collapsing. The first
		// edge again ends at (330, 120), which lies inside the open box.
		g.setFoldState(2);
		assertEquals(open, g.getBoundingBox().toString());
		assertEquals(geometry, g.getGeometryName());
		assertEquals(style, g.getStyleName());
		assertEquals(330, end(edges(view).get(0)).getX());
		assertEquals(120, end(edges(view).get(0)).getY());
		// The undo returns to state 1 with the folded size and style.
		view.undo();
		assertEquals(1, g.getFoldState());
		assertEquals(120, g.getBoundingBox().getWidth());
		assertEquals("TenseRectangle", g.getStyleName());
	}

	@Test
	public void aFoldedSubgraphUnfoldsToItsOpenBoxAfterSaveAndLoad() throws Exception {
		VisualGraphView view = view(3, 0, 1, 0, 2);
		view.setDefaultFoldedSubgraphSize(new Size(120, 80));
		node(view, "n2").getComposite().setBoundingBox(300, 360, 300, 340);
		select(view, node(view, "n1"), node(view, "n2"));
		view.foldSelection();
		CompositeGroup g = subgraph(view).getCompositeGroup();
		String open = g.getBoundingBox().toString();
		g.setFoldState(1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The collapsed view is saved to a byte array and read back as a new view.
		GraphPersistence.writeVisualGraphView(view, out, null);
		CompositeGroup loaded = subgraph(GraphPersistence.readVisualGraphView(new ByteArrayInputStream(out.toByteArray()))).getCompositeGroup();
		// The loaded group keeps the folded box, and unfolding it gives the open box from before
		// saving, so the open box survives the round trip.
		assertEquals(g.getBoundingBox().toString(), loaded.getBoundingBox().toString());
		loaded.setFoldState(2);
		assertEquals(open, loaded.getBoundingBox().toString());
	}
}
