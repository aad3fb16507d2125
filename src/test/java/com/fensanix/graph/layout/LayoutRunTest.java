/*
 * Runs GraphLayoutController end to end. It covers the notices observers get after each kind of
 * run, how an edge follows a moved node, undo and redo of a layout, and whether an animated run
 * ends where a plain one does. boxes and assertSameBoxes, also used by LayoutControllersTest, pair
 * node boxes by position in the view's node order. Both lists must therefore come from views that
 * list their nodes alike.
 */
package com.fensanix.graph.layout;

import static com.fensanix.graph.layout.Views.*;
import static org.junit.Assert.*;

import com.fensanix.generic.util.Observable;
import com.fensanix.generic.util.Observer;
import com.fensanix.graph.layout.controller.GraphLayoutController;
import com.fensanix.graph.layout.controller.LayoutObserverPostLayoutInfo;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class LayoutRunTest {

	static List<Boundary> boxes(VisualGraphView view) {
		List<Boundary> list = new ArrayList<Boundary>();
		for (VisualNode n : nodes(view)) {
			list.add(box(n));
		}
		return list;
	}

	static void assertSameBoxes(List<Boundary> expected, List<Boundary> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			Boundary a = expected.get(i), b = actual.get(i);
			// All four sides of a box are compared at once as one int array.
			assertArrayEquals(new int[] {a.left, a.top, a.right, a.bottom}, new int[] {b.left, b.top, b.right, b.bottom});
		}
	}

	@Test
	public void observersAreToldOfEachKindOfLayout() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		final VisualGraphView view = view(GraphGeneration.treeGraph(3, 2), c);
		final List<Integer> told = new ArrayList<Integer>();
		// The observer also checks that each notice names this view. view is final so the
		// anonymous class can read it.
		c.addObserver(new Observer() {
			public void update(Observable source, Object arg) {
				assertSame(view, ((LayoutObserverPostLayoutInfo) arg).getVisualGraphView());
				told.add(((LayoutObserverPostLayoutInfo) arg).layoutType);
			}
		});
		c.apply("Tree");
		c.applyEdgeLayout();
		// Notices from the setup runs are cleared so that only the dynamic run's notices remain.
		told.clear();
		assertTrue(c.applyDynamic());
		// the dynamic run lays out the edges and then tells of itself
		assertEquals(LayoutObserverPostLayoutInfo.EDGE_LAYOUT, (int) told.get(0));
		assertEquals(LayoutObserverPostLayoutInfo.DYNAMIC_LAYOUT, (int) told.get(told.size() - 1));
		told.clear();
		c.apply("Tree");
		// A plain apply reports a node layout first.
		assertEquals(LayoutObserverPostLayoutInfo.NODE_LAYOUT, (int) told.get(0));
	}

	@Test
	public void movingANodeReroutesItsEdgeDynamically() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(GraphGeneration.treeGraph(2, 1), c);
		assertTrue(c.apply("Tree"));
		VisualEdge edge = edges(view).get(0);
		VisualNode child = (VisualNode) edge.getVisualTarget();
		// No layout runs after the move, yet the edge's last point must already lie in the child's
		// new box.
		child.layout(8000, 8000, 9000, 9000);
		Coordinate[] route = edge.getCoordinates();
		assertTrue(box(child).contains(route[route.length - 1].getX(), route[route.length - 1].getY()));
	}

	@Test
	public void aLayoutIsUndoneThroughTheViewsJournal() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(GraphGeneration.treeGraph(3, 2), c);
		// Undo is enabled before the layout, so the layout is recorded and undoPossible turns
		// true.
		view.enableUndoRedo();
		List<Boundary> before = boxes(view);
		assertTrue(c.apply("Hierarchical"));
		List<Boundary> after = boxes(view);
		assertTrue(view.undoPossible());
		view.undo();
		assertSameBoxes(before, boxes(view));
		view.redo();
		assertSameBoxes(after, boxes(view));
	}

	@Test
	public void anAnimatedLayoutEndsWhereTheLayoutPutsTheNodes() throws Exception {
		GraphLayoutController still = new GraphLayoutController();
		VisualGraphView stillView = view(GraphGeneration.treeGraph(3, 2), still);
		still.apply("Hierarchical");
		GraphLayoutController animated = new GraphLayoutController();
		// This view is built with view(graph) alone, so animation stays on, unlike for stillView.
		VisualGraphView animatedView = view(GraphGeneration.treeGraph(3, 2));
		animatedView.setLayoutController(animated);
		animated.setAnimateDuration(100);
		assertTrue(animated.isAnimationEnabled());
		assertTrue(animated.apply("Hierarchical"));
		// Both views have the same tree shape and the same engine. Once the animated apply
		// returns, its boxes match the still layout.
		assertSameBoxes(boxes(stillView), boxes(animatedView));
	}
}
