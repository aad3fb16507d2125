/*
 * Tests the rule objects and the rule registry. Node, edge and graph rules are built in code and
 * their queries, deep copies and equality are checked. Setters and constructors must refuse bad
 * values with InvalidArgumentException and leave the rule as it was. A registry must store rules
 * by name, report each add, change and removal to its listener in order, and deep copy itself. The
 * refused helper is how every test here expects a refusal.
 */
package com.fensanix.graph.rule;

import static org.junit.Assert.*;

import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.rule.event.RuleRegistryListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class RuleRegistryTest {

	/** Runs the action and fails unless it throws InvalidArgumentException. */
	static void refused(String what, Runnable action) {
		// fail throws AssertionError, which this catch does not take, so an action that completes
		// without throwing fails the test with the given text.
		try {
			action.run();
			fail(what + " accepted");
		} catch (InvalidArgumentException expected) {
		}
	}

	@Test
	public void rulesInCode() {
		NodeRule task = new NodeRule("task");
		task.setIndegreeMaximum(2);
		task.setLegalSubgraphs(new HashSet(Arrays.asList("lane")));
		// The split rule is a comma-separated list of node names, so "a,b" disallows b and leaves
		// c allowed.
		task.setDisallowEdgeSplitRule("a,b");
		assertTrue(task.isLegalSubgraph("lane"));
		assertFalse(task.isLegalSubgraph("pool"));
		assertTrue(task.isDisallowedToSplitEdges("b"));
		assertFalse(task.isDisallowedToSplitEdges("c"));
		NodeRule copy = (NodeRule) task.deepCopy();
		assertEquals(task, copy);
		// A null set of legal subgraphs makes every subgraph legal, so "pool" passes on the copy.
		// The copy then no longer equals the original, which shows deepCopy gave it its own
		// settings.
		copy.setLegalSubgraphs(null);
		assertTrue(copy.isLegalSubgraph("pool"));
		assertFalse(task.equals(copy));
		// null deactivates the split rule: no names left, and the rule still compares with its copy
		task.setDisallowEdgeSplitRule(null);
		assertTrue(task.getDisallowedEdgeSplitNodes().isEmpty());
		assertEquals(task.deepCopy(), task);

		EdgeRule flow = new EdgeRule("flow");
		flow.setEdgeInsertMode(EdgeRule.EDGEINSERTMODE_EXACT);
		// A negative snap distance is stored as 0, not refused.
		flow.setSnapToPortDistance(-3);
		assertEquals(0, flow.getSnapToPortDistance());
		assertEquals(flow, flow.deepCopy());

		GraphRule view = new GraphRule("view");
		view.setAutoSpaceMode(GraphRule.AUTOSPACEMODE_VERTICAL);
		// A negative split tolerance is stored as its absolute value: -4 reads back as 4.
		view.setEdgeSplitTolerance(-4);
		assertEquals(4, view.getEdgeSplitTolerance());
		// Duplicate names collapse, so two "a" entries come back as the single string "a".
		view.setLegalCrossVisualSubgraphEdgeSplits(Arrays.asList("a", "a"));
		assertEquals("a", view.getLegalCrossVisualSubgraphEdgeSplitsAsString());
		// Converting the mode to its text and back must give the same mode constant.
		assertEquals(GraphRule.AUTOSPACEMODE_VERTICAL,
				GraphRule.string2autospaceMode(GraphRule.autospaceMode2String(view.getAutoSpaceMode())));
		GraphRule viewCopy = (GraphRule) view.deepCopy();
		assertEquals(view, viewCopy);
		// The drop handler name takes part in equals, so changing it on the copy breaks equality
		// with the original.
		viewCopy.setDropHandlerName("drop");
		assertFalse(view.equals(viewCopy));
	}

	@Test
	public void settersRefuseBadValues() {
		final NodeRule task = new NodeRule("task");
		final EdgeRule flow = new EdgeRule("flow");
		final GraphRule view = new GraphRule("view");
		refused("a negative degree", () -> task.setOutdegreeMinimum(-1));
		refused("a negative instance count", () -> task.setInstanceMaximum(-1));
		refused("no handler name", () -> task.setDropHandlerName(null));
		refused("an edge-insert mode", () -> flow.setEdgeInsertMode(7));
		refused("an autospace mode", () -> view.setAutoSpaceMode(0));
		refused("an autospace text", () -> GraphRule.string2autospaceMode("Vertical autospace"));
		refused("a rule without a name", () -> new EdgeRule((String) null));
		// Each refused call above left no partial change, so task still equals a freshly made rule
		// and the other two keep their default modes.
		assertEquals(new NodeRule("task"), task);
		assertEquals(EdgeRule.EDGEINSERTMODE_AUTOCENTER, flow.getEdgeInsertMode());
		assertEquals(GraphRule.AUTOSPACEMODE_NONE, view.getAutoSpaceMode());
	}

	@Test
	public void registryKeepsRulesAndTellsListeners() {
		final RuleRegistry r = new RuleRegistry();
		final List<String> seen = new ArrayList<String>();
		// The listener records events as "+name", "-name" and "~name" in the order they arrive.
		// The final assertion checks that sequence.
		r.addRuleRegistryListener(new RuleRegistryListener() {
			public void ruleAdded(Rule rule) {
				seen.add("+" + rule.getName());
			}
			public void ruleRemoved(Rule rule) {
				seen.add("-" + rule.getName());
			}
			public void ruleChanged(Rule oldRule, Rule newRule) {
				seen.add("~" + newRule.getName());
			}
		});
		NodeRule task = new NodeRule("task");
		r.put(task);
		r.put(new EdgeRule("flow"));
		r.put(new GraphRule("view"));
		r.setDefaultNodeRule("task");
		r.setDefaultEdgeRule("flow");
		assertSame(task, r.get("task"));
		assertEquals("view", r.getGraphRule().getName());
		// an equal replacement is silent, a different one is a change
		assertSame(task, r.put(new NodeRule("task")));
		// put returns the rule it replaces, which is why the equal replacement above yields task
		// without an event. task2 differs only in drawing ports, so putting it is reported as a
		// change.
		NodeRule task2 = new NodeRule("task");
		task2.setDrawPorts(true);
		r.put(task2);
		// The copy is taken while task2 is registered, so it keeps a task rule after the original
		// removes its own.
		RuleRegistry copy = r.deepCopy();
		assertEquals(r, copy);
		assertSame(task2, r.remove("task"));
		assertNull(r.get("task"));
		// Removing a name that is no longer present returns null and reports nothing; seen holds a
		// single "-task".
		assertNull(r.remove("task"));
		assertEquals("[+task, +flow, +view, ~task, -task]", seen.toString());

		assertEquals("view", copy.getGraphRule().getName());
		// The copy holds its own copy of task2, not the same object.
		assertNotSame(task2, copy.get("task"));
		assertEquals("flow", copy.getDefaultEdgeRule());
		// A rule that is neither a node, edge nor graph rule is refused by put.
		refused("a rule of another kind", () -> r.put(new Rule() {
			public String getName() {
				return "odd";
			}
			public String getDescription() {
				return "";
			}
			public Rule deepCopy() {
				return this;
			}
		}));
		refused("no default rule", () -> r.setDefaultNodeRule(null));
	}
}
