/*
 * Drives edge work through pointer calls on an InteractionHost: creating an edge between ports,
 * splitting an edge by dropping a node on it, and detaching and reattaching edge ends. It also
 * covers the rules and veto listeners that can stop each of these. Node centres follow from the
 * host's boxes: a at (1500, 1300), b at (5500, 1300), c at (5500, 4300), and the a-b edge's
 * midpoint at (3500, 1300). Each test checks both the visual edges and the model graph, and most
 * check that undo restores them.
 */
package com.fensanix.graph.defaultview;

import static org.junit.Assert.*;

import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.VetoableGraphListener;
import com.fensanix.graph.event.VetoableVisualGraphListener;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.GraphRule;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import java.util.Iterator;
import org.junit.Test;

public class InteractionEdgeTest {

	/** Rules under which nodes are "task" and edges "flow" (edge insert at the centre). */
	static NodeRule rules(InteractionHost h) {
		// A fresh registry replaces the host's rules. "task" and "flow" become the defaults for
		// every node and edge, so a change to the returned task rule touches a, b and c alike.
		RuleRegistry r = new RuleRegistry();
		r.put(new GraphRule("view"));
		NodeRule task = new NodeRule("task");
		r.put(task);
		EdgeRule flow = new EdgeRule("flow");
		r.put(flow);
		r.setDefaultNodeRule("task");
		r.setDefaultEdgeRule("flow");
		h.view.setRuleRegistry(r, true);
		return task;
	}

	/**
	 * Returns the first visual edge whose source is the named top-level node, or null if none.
	 * Only the view's own edges are searched.
	 */
	static VisualEdge edgeFrom(InteractionHost h, String source) {
		for (Iterator it = h.view.getVisualEdges(); it.hasNext();) {
			VisualEdge ve = (VisualEdge) it.next();
			if (ve.getVisualSource() == h.node(source)) {
				return ve;
			}
		}
		return null;
	}

	@Test
	public void aDragBetweenPortsInConnectModeCreatesAnEdge() throws Exception {
		InteractionHost h = new InteractionHost();
		h.view.enableMode(VisualGraphView.MODE_MASK_EDGE_CREATION);
		// The drag starts on b's centre and ends on c's centre.
		h.drag(5500, 1300, 5500, 4300, 0);
		VisualEdge bc = edgeFrom(h, "b");
		assertNotNull(bc);
		assertSame(h.node("c"), bc.getVisualTarget());
		Edge model = bc.getEdge();
		assertSame(h.model("c"), model.getTarget());
		// The model gains b>c next to a>b.
		assertEquals(2, h.graph.getEdgeCount());
		// connecting mode holds editing off; undo needs it back
		h.view.disableMode(VisualGraphView.MODE_MASK_EDGE_CREATION);
		h.view.undo();
		assertEquals(1, h.view.getVisualEdgeCount());
		assertEquals(1, h.graph.getEdgeCount());
	}

	@Test
	public void aRuleThatRefusesTheSourceStopsTheConnection() throws Exception {
		InteractionHost h = new InteractionHost();
		// Every node follows task, so each may have one outgoing edge.
		rules(h).setOutdegreeMaximum(1);
		h.view.enableMode(VisualGraphView.MODE_MASK_EDGE_CREATION);
		// a already has its one outgoing edge
		h.drag(1500, 1300, 5500, 4300, 0);
		assertEquals(1, h.view.getVisualEdgeCount());
		assertEquals(1, h.graph.getEdgeCount());
		// b has none yet
		h.drag(5500, 1300, 5500, 4300, 0);
		// b's first outgoing edge is allowed.
		assertEquals(2, h.graph.getEdgeCount());
	}

	@Test
	public void aNodeDroppedOnAnEdgeSplitsIt() throws Exception {
		InteractionHost h = new InteractionHost();
		rules(h);
		// The click selects c before the drag, and the drop point is the midpoint of the a-b edge.
		h.click(5500, 4300);
		h.drag(5500, 4300, 3500, 1300, 0);
		// The edge a>b is replaced by a>c and c>b, keeping two edges.
		assertEquals(2, h.graph.getEdgeCount());
		assertSame(h.node("c"), edgeFrom(h, "a").getVisualTarget());
		assertSame(h.node("b"), edgeFrom(h, "c").getVisualTarget());
		// Undo merges the halves back into a>b.
		h.view.undo();
		assertEquals(1, h.graph.getEdgeCount());
		assertSame(h.node("b"), edgeFrom(h, "a").getVisualTarget());
		// the undone halves are gone from c's ports too: c drags on as before
		for (Object p : h.node("c").getVisualPorts()) {
			assertTrue(((VisualPort) p).getRegisteredVisualEdges().isEmpty());
		}
		h.drag(5500, 4300, 5500, 6300, 0);
		// A move of 2000 down from c's centre gives this box, so c was back at 5000..6000 x
		// 4000..4600 after the undo.
		assertEquals(new Boundary(5000, 6000, 6000, 6600), h.node("c").getComposite().getBoundingBox());
	}

	@Test
	public void aVetoedSplitPutsTheNodeBackIntoItsSubgraph() throws Exception {
		InteractionHost h = new InteractionHost();
		VisualSubgraph s = h.subgraph();
		rules(h);
		// The listener sits on the top model graph and vetoes every edge split there.
		h.graph.addVetoableGraphListener(new VetoableGraphListener() {
			public void vetoableNodePreAdd(GraphEvent e) {}
			public void vetoableNodePreRemove(GraphEvent e) {}
			public void vetoableEdgePreAdd(GraphEvent e) {}
			public void vetoableEdgePreRemove(GraphEvent e) {}
			public void vetoableEdgePreSplit(GraphEvent e) throws GraphEventVetoException {
				throw new GraphEventVetoException("no", e);
			}
			public void vetoableNodePreDeleteEdgeCascade(GraphEvent e) {}
		});
		// i leaves s for the edge a-b, whose split is vetoed
		h.click(8400, 1800);
		h.drag(8400, 1800, 3500, 1300, 0);
		assertEquals(1, h.graph.getEdgeCount());
		// After the veto, i is not a top-level node and is back inside s.
		assertNull(h.node("i"));
		assertSame(s, s.getVisualNodeByName("i").getParentContainer());
	}

	@Test
	public void withCompositesHeldWhileDraggingTheDropStillSplitsAndDetaches() throws Exception {
		InteractionHost h = new InteractionHost();
		// Detach-on-move applies to every node through the default rule, and fixing composites
		// keeps boxes still until the drop.
		rules(h).setDetachOnMove(true);
		h.view.enableFixingCompositesOnInteraction(true);
		h.click(5500, 4300);
		h.press(5500, 4300, 0);
		h.moveTo(3500, 1300, 0);
		// Mid-drag, c still has its starting box.
		assertEquals(new Boundary(5000, 4000, 6000, 4600), h.node("c").getComposite().getBoundingBox());
		h.release(3500, 1300, 0);
		// At release c is placed at the drop, 2000 left and 3000 up, and the edge is split.
		assertEquals(new Boundary(3000, 1000, 4000, 1600), h.node("c").getComposite().getBoundingBox());
		assertEquals(2, h.graph.getEdgeCount());
		// a node whose rule detaches on move leaves its edges behind at the drop
		h.click(1200, 1100);
		h.drag(1200, 1100, 1200, 3100, 0);
		// a leaves its edge a>c behind, so only c>b remains in the model.
		assertNull(edgeFrom(h, "a"));
		assertEquals(1, h.graph.getEdgeCount());
	}

	@Test
	public void anEdgeEndDraggedOffItsNodeDetachesAndAttachesWhereItIsDropped() throws Exception {
		InteractionHost h = new InteractionHost();
		rules(h);
		VisualEdge ab = h.edge();
		// The click on the edge's midpoint selects it, so the drag from b's centre grabs its
		// target end.
		h.click(3500, 1300);
		h.drag(5500, 1300, 3500, 4000, 0);
		// Loose in empty space, the edge counts as isolated, not as a visual edge, and the model
		// holds no edge.
		assertEquals(0, h.view.getVisualEdgeCount());
		assertEquals(1, h.view.getIsolatedVisualEdgeCount());
		assertNull(ab.getVisualTarget());
		assertEquals(0, h.graph.getEdgeCount());
		// Dropping the loose end on c's centre reattaches it in both view and model.
		h.drag(3500, 4000, 5500, 4300, 0);
		assertSame(h.node("c"), ab.getVisualTarget());
		assertSame(h.model("c"), ab.getEdge().getTarget());
		// The first undo reverts the attach, the second the detach.
		h.view.undo();
		assertNull(ab.getVisualTarget());
		h.view.undo();
		assertSame(h.node("b"), ab.getVisualTarget());
		assertSame(h.model("b"), ab.getEdge().getTarget());
	}

	@Test
	public void aLooseEdgeDroppedOnASubgraphThatVetoesItGoesBackToTheView() throws Exception {
		InteractionHost h = new InteractionHost();
		VisualSubgraph s = h.subgraph();
		rules(h);
		VisualEdge ab = h.edge();
		// both ends dragged off: ab lies loose from 3500,3000 to 3500,4000
		h.click(3500, 1300);
		h.drag(5500, 1300, 3500, 4000, 0);
		// (2500, 2650) is the midpoint between the source end (1500, 1300) and the loose target
		// end (3500, 4000). The click reselects the edge before its source end is dragged.
		h.click(2500, 2650);
		h.drag(1500, 1300, 3500, 3000, 0);
		((DefaultVisualSubgraph) s).visualgraph.addVetoableVisualGraphListener(new VetoableVisualGraphListener() {
			public void vetoableVisualNodePreAdd(VisualGraphEvent e) {}
			public void vetoableVisualNodePreRemove(VisualGraphEvent e) {}
			public void vetoableVisualEdgePreAdd(VisualGraphEvent e) {}
			public void vetoableVisualEdgePreRemove(VisualGraphEvent e) {}
			public void vetoableIsolatedVisualEdgePreAdd(VisualGraphEvent e) throws VisualGraphEventVetoException {
				throw new VisualGraphEventVetoException("no", e);
			}
			public void vetoableIsolatedVisualEdgePreRemove(VisualGraphEvent e) {}
		});
		// Clicks the loose edge at its midpoint (3500, 3500) and drags it into s.
		h.click(3500, 3500);
		h.drag(3500, 3500, 9000, 3000, 0);
		// The vetoed edge stays in the view, and its first point is still (3500, 3000), so the
		// drop left it where it was.
		assertSame(h.view, ab.getParentContainer());
		assertEquals(1, h.view.getIsolatedVisualEdgeCount());
		assertArrayEquals(new int[] {3500, 3000}, ab.getComposite().getCoordinates()[0].components);
	}
}
