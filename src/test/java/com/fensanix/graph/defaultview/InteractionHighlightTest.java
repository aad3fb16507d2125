/*
 * Checks the visual feedback shown while dragging: extra primitives for an edge insert, a group
 * drop or a move in a subgraph, and highlighted ports near a dragged edge end. Feedback is
 * measured by counting the view's render calls or the drawing state of ports, before, during and
 * after the drag.
 */
package com.fensanix.graph.defaultview;

import static org.junit.Assert.*;

import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.rule.handler.VisualNodeMoveInSubgraphHighlightInfo;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandler;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphInfo;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import java.util.Iterator;
import org.junit.Test;

public class InteractionHighlightTest {

	/** The number of primitives the view draws now (composites, then indicators such as highlights). */
	static int drawn(VisualGraphView view) {
		// A one-element array lets the anonymous renderer count into a local. Each render call
		// counts one primitive, and the device does nothing.
		final int[] drawn = {0};
		view.draw(new Renderer() {
			final RendererConfiguration configuration = new RendererConfiguration();

			public RendererConfiguration getConfiguration() {
				return configuration;
			}

			public void render(Primitive primitive, Device device, Transform2D transform) {
				drawn[0]++;
			}
		}, new Device() {
		}, null, 0);
		return drawn[0];
	}

	static int highlightedPorts(VisualNode vn) {
		int n = 0;
		for (Iterator it = vn.getVisualPorts().iterator(); it.hasNext();) {
			// A port with a non-zero drawing state counts as highlighted.
			n += ((VisualPort) it.next()).getDrawingState() != 0 ? 1 : 0;
		}
		return n;
	}

	/**
	 * Drags c onto (x, y) and checks that something more is drawn there; the highlight goes when the
	 * pointer moves on to (x1, y1) and the drag ends.
	 */
	static void highlightedOnTheWay(InteractionHost h, int x, int y, int x1, int y1) {
		// The baseline is taken before c is clicked, so after the drop the view must draw exactly
		// as many primitives as before the selection and drag.
		int before = drawn(h.view);
		h.click(5500, 4300);
		h.press(5500, 4300, 0);
		h.moveTo(x, y, 0);
		// Hovering at (x, y) must draw more.
		assertTrue(drawn(h.view) > before);
		h.moveTo(x1, y1, 0);
		h.release(x1, y1, 0);
		assertEquals(before, drawn(h.view));
	}

	@Test
	public void anEdgeInsertAndAGroupDropAreHighlightedWhileDragging() throws Exception {
		InteractionHost h = new InteractionHost();
		InteractionEdgeTest.rules(h);
		// c hovers over the a-b edge midpoint but is released back on its own centre, so no split
		// happens and one edge remains.
		highlightedOnTheWay(h, 3500, 1300, 5500, 4300);
		assertEquals(1, h.graph.getEdgeCount());
		// The handler test's setUp and drop handler give a second host with subgraph s. There, c
		// is hovered and dropped at (9000, 3000) inside s and lands there.
		InteractionHandlerRegistryTest groups = new InteractionHandlerRegistryTest();
		groups.setUp();
		groups.dropHandler(false);
		highlightedOnTheWay(groups.h, 9000, 3000, 9000, 3000);
		assertTrue(groups.calls.contains("highlight"));
		assertNotNull(groups.s.getVisualNodeByName("c"));
	}

	@Test
	public void aMoveInsideASubgraphIsHighlightedWithHotspotZero() throws Exception {
		final InteractionHandlerRegistryTest groups = new InteractionHandlerRegistryTest();
		// hotspot keeps its default 0 here, unlike the hotspot 1 used in the handler test.
		groups.setUp();
		groups.group.setNodeMovedInSubgraphHandlerName("moved");
		groups.h.view.getVisualNodeMovedInSubgraphHandlerRegistry().register("moved", new VisualNodeMovedInSubgraphHandler() {
			public void nodeMovedInSubgraph(VisualNodeMovedInSubgraphInfo info) {
				groups.calls.add("moved " + InteractionHandlerRegistryTest.names(info.visualnodes));
			}

			public boolean showNodeMovedInSubgraphHighlight(VisualNodeMoveInSubgraphHighlightInfo info) {
				groups.calls.add("highlight " + InteractionHandlerRegistryTest.names(info.visualnodes));
				return true;
			}
		});
		groups.h.click(8400, 1800);
		groups.h.drag(8400, 1800, 9600, 3800, 0);
		// A true highlight result is still followed by the move report.
		assertEquals("[highlight i, highlight i, moved i]", groups.calls.toString());
	}

	@Test
	public void portsNearADraggedEdgeEndAreHighlightedUntilTheDrop() throws Exception {
		InteractionHost h = new InteractionHost();
		// The click on the a-b midpoint selects the edge, and the press on b's centre grabs its
		// target end.
		h.click(3500, 1300);
		h.press(5500, 1300, 0);
		h.moveTo(5500, 4300, 0);
		assertTrue(highlightedPorts(h.node("c")) > 0);
		h.release(5500, 4300, 0);
		// After the drop no port of c or b is left highlighted, and the edge ends on c.
		assertEquals(0, highlightedPorts(h.node("c")));
		assertEquals(0, highlightedPorts(h.node("b")));
		assertSame(h.node("c"), h.edge().getVisualTarget());
	}
}
