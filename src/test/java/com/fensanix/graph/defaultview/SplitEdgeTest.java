/*
 * Calls splitEdge directly on a view of three nodes with the single edge n0>n1, once after
 * splittable is applied and once without it.
 */
package com.fensanix.graph.defaultview;

import static com.fensanix.graph.defaultview.UndoTestViews.*;
import static org.junit.Assert.*;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import org.junit.Test;

public class SplitEdgeTest {

	@Test
	public void aNodeSplitsAnEdgeInTwo() throws Exception {
		VisualGraphView view = view(3, 0, 1);
		splittable(view);
		VisualEdge edge = edges(view).get(0);
		VisualNode n2 = node(view, "n2");
		// The result holds the source half first and the target half second, both passing through
		// n2. The model drops the original edge.
		VisualEdge[] parts = view.splitEdge(edge, n2);
		assertSame(node(view, "n0"), parts[0].getVisualSource());
		assertSame(n2, parts[0].getVisualTarget());
		assertSame(n2, parts[1].getVisualSource());
		assertSame(node(view, "n1"), parts[1].getVisualTarget());
		assertEquals(" n0>n2 n2>n1", chain(view));
		assertEquals(2, view.getGraph().getEdgeCount());
		assertFalse(list(view.getGraph().getEdges()).contains(edge.getEdge()));
	}

	@Test
	public void anEdgeWithoutASplittableRuleStaysWhole() throws Exception {
		VisualGraphView view = view(3, 0, 1);
		// Without splittable, the call returns two nulls and leaves n0>n1 untouched.
		VisualEdge[] parts = view.splitEdge(edges(view).get(0), node(view, "n2"));
		assertNull(parts[0]);
		assertNull(parts[1]);
		assertEquals(" n0>n1", chain(view));
	}
}
