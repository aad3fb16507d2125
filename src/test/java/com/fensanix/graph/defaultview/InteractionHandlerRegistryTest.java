/*
 * Checks that the named interaction handlers of a subgraph's rule are looked up and called when
 * nodes are dropped into, moved inside, moved out of or dragged over others. setUp builds a host
 * with subgraph s under rule "group". Each test registers handlers under the names the rules refer
 * to, records their calls in calls, then checks the recorded order or last entry. setUp is called
 * by hand, not by JUnit, so a test may call it again for a fresh host, and other test classes
 * reuse it.
 */
package com.fensanix.graph.defaultview;

import static org.junit.Assert.*;

import com.fensanix.graph.rule.GraphRule;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.rule.handler.VisualNodeDropHandler;
import com.fensanix.graph.rule.handler.VisualNodeDropInfo;
import com.fensanix.graph.rule.handler.VisualNodeGroupDropHighlightInfo;
import com.fensanix.graph.rule.handler.VisualNodeMoveInSubgraphHighlightInfo;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandler;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphInfo;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationHandler;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationInfo;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandler;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveInfo;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.Test;

public class InteractionHandlerRegistryTest {

	/**
	 * Collects handler calls for the whole test. setUp does not clear it, so in the first test it
	 * spans both runs.
	 */
	final List<String> calls = new ArrayList<String>();
	InteractionHost h;
	VisualSubgraph s;
	/**
	 * The subgraph's rule, kept so tests can set handler names on it after setUp.
	 */
	NodeRule group;

	/** Nodes follow rule "task" (overlay handler "overlay"), the subgraph s rule "group". */
	void setUp() throws Exception {
		h = new InteractionHost();
		s = h.subgraph();
		RuleRegistry r = new RuleRegistry();
		GraphRule view = new GraphRule("view");
		view.setEdgeInsertSinglePosition(true);
		r.put(view);
		NodeRule task = new NodeRule("task");
		task.setVisualNodeOverlayIndicationHandlerName("overlay");
		r.put(task);
		group = new NodeRule("group");
		r.put(group);
		r.setDefaultNodeRule("task");
		h.view.setRuleRegistry(r, true);
		// s takes rule group, while every other node falls to the default task.
		s.setRule("group");
	}

	/**
	 * Concatenates the labels with no separator, so {c} gives "c" and an empty array gives "".
	 */
	static String names(VisualNode[] nodes) {
		String s = "";
		for (VisualNode vn : nodes) {
			s += vn.getNode().getLabel();
		}
		return s;
	}

	void dropHandler(final boolean veto) {
		// Names the drop handler on group and registers one under that name. A true result from
		// nodeDrop refuses the node; false lets it in.
		group.setDropHandlerName("drop");
		group.setAcceptLooseNodesIfSubgraph(false);
		h.view.getVisualNodeDropHandlerRegistry().register("drop", new VisualNodeDropHandler() {
			public boolean nodeDrop(VisualNodeDropInfo info) {
				calls.add("drop " + names(info.visualnodes) + " into " + info.visualsubgraph.getNode().getLabel());
				return veto;
			}

			public boolean showGroupDropHighlight(VisualNodeGroupDropHighlightInfo info) {
				calls.add("highlight");
				return true;
			}
		});
	}

	@Test
	public void theDropHandlerOfTheTargetSubgraphTakesOrRefusesTheNode() throws Exception {
		setUp();
		dropHandler(false);
		h.click(5500, 4300);
		// c is dragged from its centre to (9000, 3000), inside s.
		h.drag(5500, 4300, 9000, 3000, 0);
		assertTrue(calls.contains("highlight"));
		assertEquals("drop c into s", calls.get(calls.size() - 1));
		// Accepted, c is now found inside s.
		assertSame(s, s.getVisualNodeByName("c").getParentContainer());

		setUp();
		dropHandler(true);
		h.click(5500, 4300);
		h.drag(5500, 4300, 9000, 3000, 0);
		// calls still holds the first run's entries, so only the last one is checked.
		assertEquals("drop c into s", calls.get(calls.size() - 1));
		// Refused, c stays a top-level view node and s does not hold it.
		assertSame(h.view, h.node("c").getParentContainer());
		assertNull(s.getVisualNodeByName("c"));
	}

	@Test
	public void movingInsideAndOutOfASubgraphCallsItsHandlers() throws Exception {
		setUp();
		group.setNodeMovedInSubgraphHandlerName("moved");
		group.setSubgraphRemoveHandlerName("remove");
		h.view.getVisualNodeMovedInSubgraphHandlerRegistry().register("moved", new VisualNodeMovedInSubgraphHandler() {
			public void nodeMovedInSubgraph(VisualNodeMovedInSubgraphInfo info) {
				calls.add("moved " + names(info.visualnodes));
			}

			public boolean showNodeMovedInSubgraphHighlight(VisualNodeMoveInSubgraphHighlightInfo info) {
				calls.add("highlight");
				return false;
			}
		});
		h.view.getVisualSubgraphRemoveHandlerRegistry().register("remove", new VisualSubgraphRemoveHandler() {
			public void subgraphRemove(VisualSubgraphRemoveInfo info) {
				calls.add("remove " + names(info.visualnodes) + " from " + info.visualsubgraph.getNode().getLabel());
			}
		});
		// pointer positions stand for the centre of what is moved
		h.hotspot = 1;
		h.click(8400, 1800);
		// i is moved from its centre to (9600, 3800), still inside s. The drag's two moves come
		// with two highlight queries before the move is reported, and returning false there does
		// not stop the move.
		h.drag(8400, 1800, 9600, 3800, 0);
		assertEquals("[highlight, highlight, moved i]", calls.toString());
		calls.clear();
		// Dragging i out to empty space calls the remove handler rather than the moved handler,
		// and i becomes a top-level node.
		h.drag(9600, 3800, 3000, 5000, 0);
		assertEquals("[remove i from s]", calls.toString());
		assertSame(h.view, h.node("i").getParentContainer());
	}

	@Test
	public void theOverlayHandlerIsAskedAboutTheNodeBelow() throws Exception {
		setUp();
		// The overlay handler is the one named by the task rule in setUp.
		h.view.getVisualNodeOverlayIndicationHandlerRegistry().register("overlay", new VisualNodeOverlayIndicationHandler() {
			public Collection visualNodeOverlay(VisualNodeOverlayIndicationInfo info) {
				calls.add(names(info.overlayVisualNodes) + " over " + info.belowVisualNode.getNode().getLabel());
				return null;
			}

			public boolean recurseIntoVisualSubgraphs() {
				return false;
			}
		});
		h.click(5500, 4300);
		// c is dropped at (1700, 1500), inside a's box, so each query names c over a.
		h.drag(5500, 4300, 1700, 1500, 0);
		assertFalse(calls.isEmpty());
		for (String call : calls) {
			assertEquals("c over a", call);
		}
	}
}
