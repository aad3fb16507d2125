package com.fensanix.graph.defaultview;

import static org.junit.Assert.*;

import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import org.junit.Test;

public class InteractionViewTest {

	@Test
	public void aNodeMovesIntoASubgraphAndOutAgain() throws Exception {
		InteractionHost h = new InteractionHost();
		VisualSubgraph s = h.subgraph();
		VisualNode c = h.node("c");
		h.click(550, 430);
		h.drag(550, 430, 950, 300, 0);
		assertSame(s, c.getParentContainer());
		assertSame(s.getNode(), c.getNode().getParentContainer());
		assertSame(s.getCompositeGroup(), c.getComposite().getBaseCompositeContainer());
		// the box is now in the subgraph's inner coordinates (1000 units over 300 x 400)
		assertEquals(new Boundary(333, 425, 667, 575), c.getComposite().getBoundingBox());
		h.drag(950, 300, 550, 630, 0);
		assertSame(h.view, c.getParentContainer());
		assertSame(h.graph, c.getNode().getParentContainer());
		assertEquals(new Boundary(500, 600, 600, 660), c.getComposite().getBoundingBox());
		h.view.undo();
		assertSame(s, c.getParentContainer());
		h.view.undo();
		assertSame(h.view, c.getParentContainer());
		assertSame(h.graph, c.getNode().getParentContainer());
		assertEquals(1, s.getVisualNodeCount());
	}

	@Test
	public void aRectangleDraggedInZoomModeBecomesTheViewport() throws Exception {
		InteractionHost h = new InteractionHost();
		h.view.enableMode(2048);
		h.drag(100, 100, 300, 300, 0);
		assertEquals(5.0, h.view.getScaleX(), 1e-9);
		assertEquals(5.0, h.view.getScaleY(), 1e-9);
		// the view's box (0..1000 device units) now shows the dragged world rectangle
		assertArrayEquals(new double[] {100, 100}, h.view.getViewportCoordinates(0, 0), 1e-6);
		assertArrayEquals(new double[] {300, 300}, h.view.getViewportCoordinates(1000, 1000), 1e-6);
		assertFalse(h.view.isModeEnabled(2048));
		assertTrue(h.view.getSelection().isEmpty());
	}
}
