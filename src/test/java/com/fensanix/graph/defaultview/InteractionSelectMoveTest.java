/*
 * Checks selection by click and rectangle, moving a node with its edge, resizing at its border and
 * copying on a control-drag, each against the host's fixed boxes. Boundary takes x1, y1, x2, y2,
 * while setBoundingBox takes x1, x2, y1, y2. So a's box 1000..2000 x 1000..1600 equals
 * Boundary(1000, 1000, 2000, 1600).
 */
package com.fensanix.graph.defaultview;

import static org.junit.Assert.*;

import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.awt.event.InputEvent;
import org.junit.Test;

public class InteractionSelectMoveTest {

	static boolean selected(VisualNode vn) {
		return vn.getComposite().isSelected();
	}

	@Test
	public void clicksAndRectanglesSelect() throws Exception {
		InteractionHost h = new InteractionHost();
		// (1200, 1100) lies inside a. A click on c then replaces the selection, and a click on
		// empty space clears it.
		h.click(1200, 1100);
		assertTrue(selected(h.node("a")));
		h.click(5500, 4300);
		assertTrue(selected(h.node("c")));
		assertFalse(selected(h.node("a")));
		h.click(8000, 8000);
		assertTrue(h.view.getSelection().isEmpty());
		// a drag over empty space selects what lies wholly inside the rectangle
		h.drag(500, 500, 6500, 2000, 0);
		assertTrue(selected(h.node("a")) && selected(h.node("b")) && h.edge().getComposite().isSelected());
		assertFalse(selected(h.node("c")));
	}

	@Test
	public void aDraggedNodeMovesWithItsEdgesAndComesBackOnUndo() throws Exception {
		InteractionHost h = new InteractionHost();
		// With no click first, the drag moves a by (1000, 2000), so its box becomes 2000..3000 x
		// 3000..3600.
		h.drag(1200, 1100, 2200, 3100, 0);
		assertEquals(new Boundary(2000, 3000, 3000, 3600), h.node("a").getComposite().getBoundingBox());
		Coordinate[] line = h.edge().getComposite().getCoordinates();
		// The edge's source end follows to a's new centre (2500, 3300), while its target stays on
		// b's centre.
		assertArrayEquals(new int[] {2500, 3300}, line[0].components);
		assertArrayEquals(new int[] {5500, 1300}, line[line.length - 1].components);
		assertTrue(h.view.undoPossible());
		h.view.undo();
		assertEquals(new Boundary(1000, 1000, 2000, 1600), h.node("a").getComposite().getBoundingBox());
		assertArrayEquals(new int[] {1500, 1300}, h.edge().getComposite().getCoordinates()[0].components);
	}

	@Test
	public void aSelectedNodeIsResizedAtItsBorderAndItsEdgeFollows() throws Exception {
		InteractionHost h = new InteractionHost();
		h.click(1200, 1100);
		// the edge also passes here; the selection's handle comes first
		h.drag(2000, 1300, 3000, 1300, 0);
		assertEquals(new Boundary(1000, 1000, 3000, 1600), h.node("a").getComposite().getBoundingBox());
		assertArrayEquals(new int[] {2000, 1300}, h.edge().getComposite().getCoordinates()[0].components);
		h.view.undo();
		assertEquals(new Boundary(1000, 1000, 2000, 1600), h.node("a").getComposite().getBoundingBox());
	}

	@Test
	public void copyOnMoveLeavesTheOriginalAndPlacesACopy() throws Exception {
		InteractionHost h = new InteractionHost();
		h.click(1200, 1100);
		// Holding control during the drag copies a instead of moving it. The copy lands 2000 lower
		// and becomes the only selection, and a single undo removes it from view and model.
		h.drag(1200, 1100, 1200, 3100, InputEvent.CTRL_DOWN_MASK);
		assertEquals(4, h.view.getVisualNodeCount());
		assertEquals(4, h.graph.getNodeCount());
		assertEquals(new Boundary(1000, 1000, 2000, 1600), h.node("a").getComposite().getBoundingBox());
		assertEquals(1, h.view.getSelection().size());
		VisualNode copy = ((VisualNodeComposite) h.view.getSelection().get(0)).getVisualNode();
		assertNotSame(h.node("a"), copy);
		assertEquals(new Boundary(1000, 3000, 2000, 3600), copy.getComposite().getBoundingBox());
		assertFalse(h.view.isModeEnabled(8192));
		h.view.undo();
		assertEquals(3, h.view.getVisualNodeCount());
		assertEquals(3, h.graph.getNodeCount());
	}
}
