/*
 * Drives a visual graph view, built with the helpers imported from ViewEditTest, through rule
 * registries and events. Several tests record what view listeners, rule feedback or a node's port
 * listener report into one list and compare the whole list at the end, so the sequence of
 * notifications is checked as well as their content. Rules are installed with setRuleRegistry
 * before nodes take a rule name; node rules then govern edge creation, deletion and cascading, and
 * a null registry strips every rule again.
 */
package com.fensanix.graph.view;

import static com.fensanix.graph.view.ViewEditTest.*;
import static org.junit.Assert.*;

import com.fensanix.graph.event.VisualGraphAdapter;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualNodeEvent;
import com.fensanix.graph.event.VisualNodeListenerAdapter;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.Rule;
import com.fensanix.graph.rule.RuleFeedback;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.event.VisualGraphViewListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ViewRulesAndEventsTest {

	@Test
	public void rulesKeepANodeAndLimitTheDegree() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 0), c = node(g, view, "c", 600, 0);
		// Receives both view events and rule rejections, so the final assert also fixes their
		// order: the registry change first, then the two rejections, and no drawing-order event at
		// all.
		final List told = new ArrayList();
		view.addVisualGraphViewListener(new VisualGraphViewListener() {
			public void drawingOrderChanged() {
				told.add("order");
			}

			public void ruleRegistryChanged(RuleRegistry oldRegistry, RuleRegistry newRegistry) {
				told.add("rules");
			}

			public void layoutControllerChanged(LayoutController oldController, LayoutController newController) {
			}
		});
		RuleRegistry rules = new RuleRegistry();
		NodeRule keep = new NodeRule("keep");
		// With deletion off and at most one outgoing edge, a node under this rule can keep one
		// edge and cannot be deleted.
		keep.setDeletable(false);
		keep.setOutdegreeMaximum(1);
		rules.put(keep);
		rules.setRuleFeedback(new RuleFeedback() {
			public void ruleRejected(RuleRegistry registry, Rule rule, String message) {
				told.add("rejected: " + message);
			}

			public void rulePassed(RuleRegistry registry, Rule rule, String message) {
			}
		});
		// Fires ruleRegistryChanged once, which is the "rules" entry in the recorded list.
		view.setRuleRegistry(rules);
		assertSame(rules, view.getRuleRegistry());
		a.setRule("keep");
		view.setDefaultEdgeGeometry("DefaultVisualedgeGeometry");
		view.setDefaultEdgeStyle("DefaultVisualedgeStyle");
		// The first edge out of a stays within the limit of one, so the view makes it.
		assertNotNull(view.createCrossVisualEdge(a, b));
		// a second edge out of a is one too many
		assertNull(view.createCrossVisualEdge(a, c));
		assertEquals(1, view.getVisualEdgeCount());
		// Both a and b are selected, but only b goes: a's rule forbids deletion and reports a
		// rejection, which leaves a and c in the model, hence a node count of 2.
		view.setSelection(Arrays.asList(new Object[] {a.getComposite(), b.getComposite()}));
		view.deleteSelection();
		assertSame(a, view.getVisualNodeByName("a"));
		assertNull(view.getVisualNodeByName("b"));
		assertEquals(2, g.getNodeCount());
		assertEquals(Arrays.asList(new Object[] {"rules", "rejected: rule 'keep' forbids outdegree > 1",
				"rejected: rule 'keep' forbids deletion"}), told);
	}

	@Test
	public void deletingTheMiddleOfATwoNodeCycleLeavesALoopOnTheOtherNode() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 0);
		edge(g, view, a, b);
		edge(g, view, b, a);
		RuleRegistry rules = new RuleRegistry();
		NodeRule cascade = new NodeRule("cascade");
		// With this flag on b, deleting b leaves one edge whose source and target are both a, and
		// the view lists it among its isolated edges.
		cascade.setCascade11NodeDelete(true);
		rules.put(cascade);
		view.setRuleRegistry(rules);
		b.setRule("cascade");
		view.setSelection(Arrays.asList(new Object[] {b.getComposite()}));
		view.deleteSelection();
		assertNull(view.getVisualNodeByName("b"));
		assertEquals(1, view.getIsolatedVisualEdgeCount());
		VisualEdge loop = (VisualEdge) view.getIsolatedVisualEdges().next();
		assertSame(a, loop.getVisualSource());
		assertSame(a, loop.getVisualTarget());
	}

	@Test
	public void aNullRuleRegistryRemovesAllRules() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 0);
		node(g, view, "c", 600, 0);
		edge(g, view, a, b);
		VisualSubgraph s = subgraph(g, view, "s");
		VisualNode e = node(s.getSubgraph(), s, "e", 0, 0);
		RuleRegistry rules = new RuleRegistry();
		NodeRule keep = new NodeRule("keep");
		keep.setDeletable(false);
		rules.put(keep);
		rules.put(new NodeRule("plain"));
		// Nodes with no rule of their own take the default rule, including e inside subgraph s, as
		// the asserts on b and e show.
		rules.setDefaultNodeRule("plain");
		view.setRuleRegistry(rules);
		a.setRule("keep");
		assertEquals("plain", b.getRule());
		assertEquals("plain", e.getRule());
		// Removing the registry clears the rule name and the registry reference on every node,
		// nested ones included, so the deletion of a below is no longer refused.
		view.setRuleRegistry(null);
		assertNull(view.getRuleRegistry());
		assertNull(a.getRule());
		assertNull(a.getRuleRegistry());
		assertNull(b.getRule());
		assertNull(e.getRule());
		node(g, view, "d", 900, 0);
		view.setSelection(Arrays.asList(new Object[] {a.getComposite()}));
		view.deleteSelection();
		assertNull(view.getVisualNodeByName("a"));
		assertEquals(4, view.getVisualNodeCount());
	}

	@Test
	public void listenersTheEventQueueAndVerification() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		final List told = new ArrayList();
		view.addVisualGraphListener(new VisualGraphAdapter() {
			public void visualNodeAdded(VisualGraphEvent e) {
				told.add("added " + e.getSubjectVisualNode().getNode().getLabel());
			}

			public void visualNodeRemoved(VisualGraphEvent e) {
				told.add("removed");
			}

			public void visualEdgeAdded(VisualGraphEvent e) {
				told.add("edge");
			}
		});
		view.addVisualGraphViewListener(new VisualGraphViewListener() {
			public void drawingOrderChanged() {
				told.add("order");
			}

			public void ruleRegistryChanged(RuleRegistry oldRegistry, RuleRegistry newRegistry) {
			}

			public void layoutControllerChanged(LayoutController oldController, LayoutController newController) {
			}
		});
		VisualNode a = node(g, view, "a", 0, 0);
		// From here, node-added events are held in the view's queue: b's addition is reported only
		// after flushQueuedEvents, while a's, made earlier, was reported at once.
		view.enableEventQueueRequests(VisualGraph.EVENTQUEUEREQUEST_MASK_VISUALNODE_ADDED);
		VisualNode b = node(g, view, "b", 300, 0);
		assertEquals(Arrays.asList(new Object[] {"added a"}), told);
		view.flushQueuedEvents();
		assertEquals(Arrays.asList(new Object[] {"added a", "added b"}), told);
		// With the queue request off again, the edge, the removal and the drawing-order change are
		// told immediately and in call order.
		view.disableEventQueueRequests(VisualGraph.EVENTQUEUEREQUEST_MASK_VISUALNODE_ADDED);
		view.enableVerify();
		edge(g, view, a, b);
		view.removeVisualNode(b);
		view.setDrawingOrder(VisualGraphView.DRAW_FREE);
		assertEquals(Arrays.asList(new Object[] {"added a", "added b", "edge", "removed", "order"}), told);
	}

	@Test
	public void aNodeTellsItsListenersOfRemovedAndAddedPorts() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0);
		final List told = new ArrayList();
		a.addVisualNodeListener(new VisualNodeListenerAdapter() {
			public void visualPortAdded(VisualNodeEvent e) {
				told.add("added " + e.getID());
			}

			public void visualPortRemoved(VisualNodeEvent e) {
				told.add("removed " + e.getID());
			}
		});
		// Copies the node's ports, takes out the one at index 4 and sets the shorter list, then
		// appends it and sets the full list, so the listener sees one removal followed by one
		// addition, each tagged with the event ID the node gives it.
		List ports = new ArrayList(a.getVisualPorts());
		Object right = ports.remove(4);
		a.setVisualPorts(ports);
		ports.add(right);
		a.setVisualPorts(ports);
		assertEquals(Arrays.asList(new Object[] {"removed 3", "added 2"}), told);
	}

	@Test
	public void aNodesRuleAttributeOffersTheNodeRulesWhenAnEdgeRuleComesLast() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0);
		RuleRegistry rules = new RuleRegistry();
		rules.put(new NodeRule("task"));
		// Although an edge rule is put last, the constraint on a's "Node Rule.Rule" attribute
		// lists only the node rule "task", not "flow".
		rules.put(new EdgeRule("flow"));
		rules.setDefaultNodeRule("task");
		view.setRuleRegistry(rules);
		assertEquals("(value in ('task'))", a.getAttribute("Node Rule.Rule").getConstraint().toString());
	}
}
