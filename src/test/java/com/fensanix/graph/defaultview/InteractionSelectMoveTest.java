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
		h.click(120, 110);
		assertTrue(selected(h.node("a")));
		h.click(550, 430);
		assertTrue(selected(h.node("c")));
		assertFalse(selected(h.node("a")));
		h.click(800, 800);
		assertTrue(h.view.getSelection().isEmpty());
		// a drag over empty space selects what lies wholly inside the rectangle
		h.drag(50, 50, 650, 200, 0);
		assertTrue(selected(h.node("a")) && selected(h.node("b")) && h.edge().getComposite().isSelected());
		assertFalse(selected(h.node("c")));
	}

	@Test
	public void aDraggedNodeMovesWithItsEdgesAndComesBackOnUndo() throws Exception {
		InteractionHost h = new InteractionHost();
		h.drag(120, 110, 220, 310, 0);
		assertEquals(new Boundary(200, 300, 300, 360), h.node("a").getComposite().getBoundingBox());
		Coordinate[] line = h.edge().getComposite().getCoordinates();
		assertArrayEquals(new int[] {250, 330}, line[0].components);
		assertArrayEquals(new int[] {550, 130}, line[line.length - 1].components);
		assertTrue(h.view.undoPossible());
		h.view.undo();
		assertEquals(new Boundary(100, 100, 200, 160), h.node("a").getComposite().getBoundingBox());
		assertArrayEquals(new int[] {150, 130}, h.edge().getComposite().getCoordinates()[0].components);
	}

	@Test
	public void aSelectedNodeIsResizedAtItsBorderAndItsEdgeFollows() throws Exception {
		InteractionHost h = new InteractionHost();
		h.click(120, 110);
		// the edge also passes here; the selection's handle comes first
		h.drag(200, 130, 300, 130, 0);
		assertEquals(new Boundary(100, 100, 300, 160), h.node("a").getComposite().getBoundingBox());
		assertArrayEquals(new int[] {200, 130}, h.edge().getComposite().getCoordinates()[0].components);
		h.view.undo();
		assertEquals(new Boundary(100, 100, 200, 160), h.node("a").getComposite().getBoundingBox());
	}

	@Test
	public void copyOnMoveLeavesTheOriginalAndPlacesACopy() throws Exception {
		InteractionHost h = new InteractionHost();
		h.click(120, 110);
		h.drag(120, 110, 120, 310, InputEvent.CTRL_DOWN_MASK);
		assertEquals(4, h.view.getVisualNodeCount());
		assertEquals(4, h.graph.getNodeCount());
		assertEquals(new Boundary(100, 100, 200, 160), h.node("a").getComposite().getBoundingBox());
		assertEquals(1, h.view.getSelection().size());
		VisualNode copy = ((VisualNodeComposite) h.view.getSelection().get(0)).getVisualNode();
		assertNotSame(h.node("a"), copy);
		assertEquals(new Boundary(100, 300, 200, 360), copy.getComposite().getBoundingBox());
		assertFalse(h.view.isModeEnabled(8192));
		h.view.undo();
		assertEquals(3, h.view.getVisualNodeCount());
		assertEquals(3, h.graph.getNodeCount());
	}
}
