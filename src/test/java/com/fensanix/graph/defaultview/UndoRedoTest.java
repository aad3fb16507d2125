/*
 * Exercises the view's undo journal through its public calls: each test builds a small row of
 * nodes with UndoTestViews, switches journalling on, changes the view and then checks that undo
 * and redo give back the earlier and later states. The changes are edits, moves, reordering inside
 * a subgraph, layout runs and custom steps. Boxes are compared as strings from box, which print
 * left, top, right, bottom. The limit tests check which steps remain once the history is capped,
 * including a cap lowered after undoing.
 */
package com.fensanix.graph.defaultview;

import static com.fensanix.graph.defaultview.UndoTestViews.*;
import static org.junit.Assert.*;

import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.graph.layout.controller.GraphLayoutController;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.CustomUndoRedo;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class UndoRedoTest {

	@Test
	public void addingAndDeletingANodeAreUndoneAndRedone() throws Exception {
		// Two nodes with one edge from n0 to n1, so deleting n0 must also remove that edge from
		// both the view and the graph.
		VisualGraphView view = view(2, 0, 1);
		view.enableUndoRedo();
		// A journal that has just been switched on holds no step yet.
		assertFalse(view.undoPossible());
		// journalPreAction and journalPostAction bracket a change made by hand, so adding the node
		// to the graph and adding its visual node become one step; the single undo below removes
		// both.
		view.journalPreAction();
		Node n = GraphModelFactory.makeDefaultNode(F, "n2");
		view.getGraph().addNode(n);
		view.addVisualNode(GraphViewFactory.newInstance().newVisualNode(n, GeometryPool.get("DefaultViusalnodeGeo")));
		view.journalPostAction();
		assertEquals(3, view.getVisualNodeCount());
		view.undo();
		assertEquals(2, view.getVisualNodeCount());
		assertEquals(2, view.getGraph().getNodeCount());
		assertTrue(view.redoPossible());
		view.redo();
		assertEquals(3, view.getGraph().getNodeCount());
		assertNotNull(node(view, "n2"));

		// deleteSelection is journalled without any pre or post call, and its undo must bring back
		// the very same VisualNode object, not a copy, with the edge attached to it again.
		VisualNode n0 = node(view, "n0");
		select(view, n0);
		view.deleteSelection();
		assertNull(node(view, "n0"));
		assertEquals(0, view.getVisualEdgeCount());
		assertEquals(0, view.getGraph().getEdgeCount());
		view.undo();
		assertSame(n0, node(view, "n0"));
		assertEquals(1, view.getVisualEdgeCount());
		assertEquals(1, view.getGraph().getEdgeCount());
		assertSame(n0, edges(view).get(0).getVisualSource());
		view.redo();
		assertNull(node(view, "n0"));
		// After the redo only n1 and n2 are left in the graph.
		assertEquals(2, view.getGraph().getNodeCount());
	}

	@Test
	public void movingAndResizingANodeAreUndoneAndRedone() throws Exception {
		// view(1) puts n0 at [100,100,160,140]. setBoundingBox takes left, right, top, bottom, so
		// (300, 360, 200, 240) prints as [300,200,360,240]; each call is one step.
		VisualGraphView view = view(1);
		view.enableUndoRedo();
		VisualNode n0 = node(view, "n0");
		n0.getComposite().setBoundingBox(300, 360, 200, 240);
		n0.getComposite().setBoundingBox(300, 400, 200, 300);
		view.undo();
		assertEquals("[300,200,360,240]", box(n0));
		view.undo();
		assertEquals("[100,100,160,140]", box(n0));
		// The two moves were the only steps, so nothing remains to undo after both are undone.
		assertFalse(view.undoPossible());
		view.redo();
		view.redo();
		assertEquals("[300,200,400,300]", box(n0));
		assertFalse(view.redoPossible());
	}

	@Test
	public void reorderingInsideASubgraphIsUndoneAndRedone() throws Exception {
		// foldSelection wraps the four selected nodes in one subgraph; labels lists its children
		// in their order there, where toFront moves a node to the end and toBack moves it to the
		// start.
		VisualGraphView view = view(4);
		view.enableUndoRedo();
		select(view, node(view, "n0"), node(view, "n1"), node(view, "n2"), node(view, "n3"));
		view.foldSelection();
		VisualSubgraph s = subgraph(view);
		assertEquals(" n0 n1 n2 n3", labels(s));
		((DefaultVisualGraphView) view).toFront(node(s, "n1").getComposite());
		assertEquals(" n0 n2 n3 n1", labels(s));
		((DefaultVisualGraphView) view).toBack(node(s, "n3").getComposite());
		assertEquals(" n3 n0 n2 n1", labels(s));
		// Each undo takes back one reorder, and the subgraph in the view stays the same object
		// rather than being rebuilt.
		view.undo();
		assertSame(s, subgraph(view));
		assertEquals(" n0 n2 n3 n1", labels(s));
		view.undo();
		assertEquals(" n0 n1 n2 n3", labels(s));
		view.redo();
		assertEquals(" n0 n2 n3 n1", labels(s));
	}

	@Test
	public void aNodeMovesForwardAndBackPastAnEdgeInFreeDrawingOrder() throws Exception {
		// Free drawing order lets moveForward and moveBackward shift a single composite past the
		// edge in the view's composites list.
		DefaultVisualGraphView view = (DefaultVisualGraphView) view(2, 0, 1);
		view.setDrawingOrder(VisualGraphView.DRAW_FREE);
		VisualNode n1 = node(view, "n1");
		VisualEdge e = edges(view).get(0);
		// n1 overlaps only its edge, which is drawn after it
		view.moveForward(n1.getComposite());
		// Comparing indexes in composites shows that n1 has passed the edge, and the next check
		// shows it has moved back again.
		assertTrue(view.composites.indexOf(n1.getComposite()) > view.composites.indexOf(e.getComposite()));
		view.moveBackward(n1.getComposite());
		assertTrue(view.composites.indexOf(n1.getComposite()) < view.composites.indexOf(e.getComposite()));
	}

	/**
	 * Joins the labels of a subgraph's children in iteration order, each with a leading space, so
	 * four children give " n0 n1 n2 n3" and an empty subgraph gives "".
	 */
	static String labels(VisualSubgraph s) {
		String l = "";
		for (VisualNode n : nodes(s)) {
			l += " " + n.getNode().getLabel();
		}
		return l;
	}

	@Test
	public void aLayoutIsUndoneAndRedone() throws Exception {
		// Edges n0 to n1 and n0 to n2 make a small tree, so the Tree context accepts it.
		VisualGraphView view = view(3, 0, 1, 0, 2);
		GraphLayoutController c = new GraphLayoutController();
		// With animation off the test reads the boxes straight after apply returns.
		c.enableAnimation(false);
		view.setLayoutController(c);
		// Lets the journal record a layout run and changes to layout options as steps; one undo is
		// expected to restore every box from before apply.
		view.enableUndoRedoLayoutController();
		view.enableUndoRedo();
		List<String> before = boxes(view);
		assertTrue(c.apply("Tree"));
		List<String> after = boxes(view);
		// before and after must differ, or the undo and redo checks below would pass without
		// anything being restored.
		assertNotEquals(before, after);
		view.undo();
		assertEquals(before, boxes(view));
		view.redo();
		assertEquals(after, boxes(view));
		// a changed layout option is journalled too
		boolean dynamic = c.isDynamicEdgeLayoutEnabled();
		c.enableDynamicEdgeLayout(!dynamic);
		view.undo();
		assertEquals(dynamic, c.isDynamicEdgeLayoutEnabled());
	}

	@Test
	public void aLayoutThatMovesNothingLeavesNoUndoStep() throws Exception {
		// The first Tree run sets the arrangement, the manual move of n0 is one step, and the
		// second Tree run is expected to leave every box where the move put it.
		VisualGraphView view = view(3);
		GraphLayoutController c = new GraphLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		view.enableUndoRedoLayoutController();
		view.enableUndoRedo();
		assertTrue(c.apply("Tree"));
		VisualNode n0 = node(view, "n0");
		// The box of n0 after the first layout, which the single undo below must restore.
		String before = box(n0);
		n0.getComposite().setBoundingBox(100, 160, 300, 340);
		List<String> moved = boxes(view);
		assertTrue(c.apply("Tree"));
		assertEquals(moved, boxes(view));
		// the layout changed nothing, so one undo takes back the move
		view.undo();
		assertEquals(before, box(n0));
	}

	/**
	 * One box string per node in the view's iteration order, so two lists are equal only when each
	 * node has the same box in the same order.
	 */
	static List<String> boxes(VisualGraphView view) {
		List<String> list = new ArrayList<String>();
		for (VisualNode n : nodes(view)) {
			list.add(box(n));
		}
		return list;
	}

	@Test
	public void theLimitKeepsTheLatestSteps() throws Exception {
		VisualGraphView view = view(1);
		// With a limit of 2 and moves to x = 200, 300 and 400, only the last two steps are kept:
		// two undos go from 400 to 300 to 200, and no further undo remains.
		view.setUndoRedoLimit(2);
		view.enableUndoRedo();
		VisualNode n0 = node(view, "n0");
		for (int x = 200; x <= 400; x += 100) {
			n0.getComposite().setBoundingBox(x, x + 60, 100, 140);
		}
		view.undo();
		view.undo();
		assertFalse(view.undoPossible());
		assertEquals("[200,100,260,140]", box(n0));
	}

	@Test
	public void aLowerLimitAfterUndoingKeepsTheCurrentStepAndTheRedos() throws Exception {
		// Five moves end at x = 600 and two undos bring n0 back to x = 400.
		VisualGraphView view = view(1);
		view.enableUndoRedo();
		VisualNode n0 = node(view, "n0");
		for (int x = 200; x <= 600; x += 100) {
			n0.getComposite().setBoundingBox(x, x + 60, 100, 140);
		}
		view.undo();
		view.undo();
		// Lowering the limit to 3 keeps the step that led to 400 and both redo steps, so one undo
		// reaches x = 300 and three redos go 400, 500 and then 600.
		view.setUndoRedoLimit(3);
		assertTrue(view.redoPossible());
		view.undo();
		assertEquals("[300,100,360,140]", box(n0));
		assertFalse(view.undoPossible());
		view.redo();
		view.redo();
		view.redo();
		assertEquals("[600,100,660,140]", box(n0));
	}

	@Test(timeout = 10000)
	public void aLimitOfMinusOneKeepsEveryStep() throws Exception {
		// x runs 200, 300 and so on up to 6100, which is (6100 - 200) / 100 + 1 = 60 moves; with
		// no limit all 60 are kept and 60 undos reach the start box.
		VisualGraphView view = view(1);
		VisualNode n0 = node(view, "n0");
		String start = box(n0);
		view.enableUndoRedo();
		view.setUndoRedoLimit(-1);
		for (int x = 200; x <= 6100; x += 100) {
			n0.getComposite().setBoundingBox(x, x + 60, 100, 140);
		}
		int undone = 0;
		// The cap of 100 ends the loop even if undoPossible never turns false, and the count then
		// fails the assertion instead of looping on.
		for (; view.undoPossible() && undone < 100; undone++) {
			view.undo();
		}
		assertEquals(60, undone);
		assertEquals(start, box(n0));
		// set before the journal exists
		VisualGraphView other = view(1);
		// Setting -1 first must not stop enableUndoRedo from switching the journal on.
		other.setUndoRedoLimit(-1);
		other.enableUndoRedo();
		assertTrue(other.isUndoRedoEnabled());
	}

	@Test
	public void customStepsAreUndoneKilledAndCleared() throws Exception {
		VisualGraphView view = view(1);
		view.enableUndoRedo();
		final StringBuilder log = new StringBuilder();
		// The custom step calls back into this object, so the log gains u for each undo and r for
		// each redo.
		view.logCustomUndoRedo(new CustomUndoRedo() {
			public void undo() {
				log.append("u");
			}

			public void redo() {
				log.append("r");
			}
		});
		view.undo();
		view.redo();
		assertEquals("ur", log.toString());
		VisualNode n0 = node(view, "n0");
		n0.getComposite().setBoundingBox(300, 360, 100, 140);
		// killRecentUndoInfo drops the newest step, the move, so the next undo runs the custom
		// step again and n0 stays at x = 300.
		view.killRecentUndoInfo();
		view.undo();
		assertEquals("[300,100,360,140]", box(n0));
		assertEquals("uru", log.toString());
		// Clearing empties the history in both directions.
		view.clearUndoRedoHistory();
		assertFalse(view.undoPossible());
		assertFalse(view.redoPossible());
	}

	@Test
	public void undoAndRedoWithAnEmptyHistoryChangeNothing() throws Exception {
		// Undo and redo on an empty journal must return quietly and leave both nodes and the start
		// box of n0 as they were.
		VisualGraphView view = view(2, 0, 1);
		view.enableUndoRedo();
		view.undo();
		view.redo();
		assertEquals(2, view.getVisualNodeCount());
		assertEquals("[100,100,160,140]", box(node(view, "n0")));
		assertFalse(view.undoPossible());
		assertFalse(view.redoPossible());
	}
}
