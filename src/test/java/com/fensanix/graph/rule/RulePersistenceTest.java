package com.fensanix.graph.rule;

import static org.junit.Assert.*;

import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.graph.rule.persistence.RuleBuilder;
import com.fensanix.graph.rule.persistence.RuleSerializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class RulePersistenceTest {

	static AttributeList read(String xml) throws ReadException {
		return XMLIOUtilities.readXML(new ByteArrayInputStream(xml.getBytes()));
	}

	static String file(String resource) throws Exception {
		return new File(RulePersistenceTest.class.getResource(resource).toURI()).getPath();
	}

	@Test
	public void rulesLoadFromAResource() throws Exception {
		RuleRegistry r = RuleRegistry.loadRulesFromResource("rules.xml", getClass());
		assertEquals("task", r.getDefaultNodeRule());
		assertEquals("flow", r.getDefaultEdgeRule());
		NodeRule task = (NodeRule) r.get("task");
		assertFalse(task.isMovable());
		assertEquals(2, task.getIndegreeMaximum());
		assertEquals(1, task.getInstanceMinimum());
		assertTrue(task.isDrawPorts());
		assertEquals(new HashSet(Arrays.asList("lane", "pool")), task.getLegalSubgraps());
		assertEquals("drop", task.getDropHandlerName());
		EdgeRule flow = (EdgeRule) r.get("flow");
		assertFalse(flow.isDetachableTarget());
		assertEquals(EdgeRule.EDGEINSERTMODE_EXACT, flow.getEdgeInsertMode());
		// lengths are kept in coordinate units, four to the millimetre
		assertEquals(40, flow.getSnapToPortDistance());
		assertEquals(GraphRule.AUTOSPACEMODE_VERTICAL, r.getGraphRule().getAutoSpaceMode());
		assertEquals(8, r.getGraphRule().getEdgeSplitTolerance());
	}

	@Test
	public void rulesMergeFromAFile() throws Exception {
		RuleRegistry before = RuleRegistry.loadRulesFromResource(file("rules.xml"), null);
		RuleRegistry r = RuleRegistry.addRulesFromResource(before, file("more-rules.xml"), null);
		// on a name clash the earlier rule stays
		assertFalse(((NodeRule) r.get("task")).isMovable());
		assertFalse(((NodeRule) r.get("note")).isDeletable());
		assertNotNull(r.get("flow"));
		assertEquals("link", r.getDefaultEdgeRule());
		assertEquals("task", r.getDefaultNodeRule());
		assertNull(RuleRegistry.addRulesFromResource(null, "more-rules.xml", getClass()).getDefaultNodeRule());
	}

	@Test
	public void strictLoadingWantsBothDefaults() throws Exception {
		String[] bad = {"more-rules.xml", "missing.xml"};
		for (String name : bad) {
			try {
				RuleRegistry.loadRulesFromResource(name, getClass());
				fail(name + " loaded");
			} catch (ReadException expected) {
			}
		}
	}

	@Test
	public void aSerializedRuleBuildsAnEqualRule() throws Exception {
		NodeRule task = new NodeRule("task");
		task.setOutdegreeMaximum(3);
		task.setCascadeDeleteEdges(true);
		task.setLegalSubgraphs(new HashSet(Arrays.asList("a", "b")));
		task.setDisallowEdgeSplitRule("c");
		task.setOverlayEdgeCreation("trigger");
		task.setSubgraphRemoveHandlerName("remove");
		EdgeRule flow = new EdgeRule("flow");
		flow.setCutable(false);
		flow.setEdgeInsertMode(EdgeRule.EDGEINSERTMODE_DISABLED);
		flow.setSnapToPortDistance(6);
		GraphRule view = new GraphRule("view");
		view.setAutoSpaceMode(GraphRule.AUTOSPACEMODE_HORIZONTAL);
		view.setAcceptLooseObjects(false);
		view.setLegalCrossVisualSubgraphEdgeSplits(Arrays.asList("x", "y"));
		for (Rule rule : new Rule[] {task, flow, view}) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLIOUtilities.writeXML(out, null, new RuleSerializer(rule).serialize());
			AttributeList list = XMLIOUtilities.readXML(new ByteArrayInputStream(out.toByteArray()));
			assertEquals(rule, new RuleBuilder().build(list));
		}
	}

	@Test
	public void badRulesAreRefused() throws Exception {
		String[] bad = {"<attribute name=\"Type\" value=\"NodeRule\"/>",
				"<attribute name=\"Name\" value=\"r\"/><attribute name=\"Type\" value=\"PortRule\"/>",
				"<attribute name=\"Name\" value=\"r\"/><attribute name=\"Type\" value=\"NodeRule\"/>"
						+ "<list name=\"Properties\"><attribute name=\"IndegreeMinimum\" value=\"-1\"/></list>",
				"<attribute name=\"Name\" value=\"r\"/><attribute name=\"Type\" value=\"EdgeRule\"/>"
						+ "<list name=\"Properties\"><attribute name=\"EdgeInsertMode\" value=\"sideways\"/></list>",
				"<attribute name=\"Name\" value=\"r\"/><attribute name=\"Type\" value=\"GraphRule\"/>"
						+ "<list name=\"Properties\"><attribute name=\"EdgeSplitTolerance\" value=\"2 feet\"/></list>"};
		for (String rule : bad) {
			try {
				new RuleBuilder().build(read("<list>" + rule + "</list>"));
				fail(rule + " built");
			} catch (BuildException expected) {
			}
		}
	}
}
