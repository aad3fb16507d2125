/*
 * Checks view-level pointer actions: moving a node into a subgraph and out again with undo, and
 * zooming to a dragged rectangle and then selecting at the new scale.
 */
package com.fensanix.graph.defaultview;

import static org.junit.Assert.*;

import com.fensanix.graph.view.VisualGraphView;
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
		h.click(5500, 4300);
		// c's centre (5500, 4300) goes to (9000, 3000) inside s, and the view, model and composite
		// parents all switch to s.
		h.drag(5500, 4300, 9000, 3000, 0);
		assertSame(s, c.getParentContainer());
		assertSame(s.getNode(), c.getNode().getParentContainer());
		// Inner coordinates scale world distances by 1/2 across and 1/4 down from (8000, 1000).
		// The drop centre (9000, 3000) becomes (500, 500), and c's 1000 x 600 box becomes 500 x
		// 150, so 250..750 by 425..575.
		assertSame(s.getCompositeGroup(), c.getComposite().getBaseCompositeContainer());
		// the box is now in the subgraph's inner coordinates (1000 units over 2000 x 4000)
		assertEquals(new Boundary(250, 425, 750, 575), c.getComposite().getBoundingBox());
		// Dragging back out to (5500, 6300) restores world coordinates, centred on the drop.
		h.drag(9000, 3000, 5500, 6300, 0);
		assertSame(h.view, c.getParentContainer());
		assertSame(h.graph, c.getNode().getParentContainer());
		assertEquals(new Boundary(5000, 6000, 6000, 6600), c.getComposite().getBoundingBox());
		// Each undo reverts one move; after both, s holds only i again.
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
		h.view.enableMode(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE);
		// A 2000-unit square shown in the 1000-unit device box gives scale 0.5 on both axes.
		h.drag(1000, 1000, 3000, 3000, 0);
		assertEquals(0.5, h.view.getScaleX(), 1e-9);
		assertEquals(0.5, h.view.getScaleY(), 1e-9);
		// the view's box (0..1000 device units) now shows the dragged world rectangle
		assertArrayEquals(new double[] {1000, 1000}, h.view.getViewportCoordinates(0, 0), 1e-6);
		assertArrayEquals(new double[] {3000, 3000}, h.view.getViewportCoordinates(1000, 1000), 1e-6);
		assertFalse(h.view.isModeEnabled(2048));
		assertTrue(h.view.getSelection().isEmpty());
	}

	@Test
	public void aRectangleSelectsAgainAfterAZoom() throws Exception {
		InteractionHost h = new InteractionHost();
		h.view.enableMode(VisualGraphView.MODE_MASK_ZOOM_RECTANGLE);
		h.drag(1000, 1000, 3000, 3000, 0);
		assertTrue(h.view.isModeEnabled(8));
		// at scale 0.5 from (1000, 1000) this is the world rectangle 4800..6200 x 3800..4800 around c
		h.drag(1900, 1400, 2600, 1900, 0);
		assertEquals(1, h.view.getSelection().size());
		assertTrue(h.node("c").getComposite().isSelected());
	}
}
