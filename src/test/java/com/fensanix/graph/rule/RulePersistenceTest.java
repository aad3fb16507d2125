/*
 * Loads rule registries from XML resources and files, merges them, and round-trips single node,
 * edge and graph rules through RuleSerializer and RuleBuilder. Strict loading needs both default
 * rules, while adding rules into an existing registry keeps the earlier rule when names clash. The
 * round-trip test flips every Boolean and increments every Integer in the serialized Properties,
 * so that each property is shown to be read from the document.
 */
package com.fensanix.graph.rule;

import static org.junit.Assert.*;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.graph.rule.persistence.RuleBuilder;
import com.fensanix.graph.rule.persistence.RuleSerializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import org.junit.Test;

public class RulePersistenceTest {

	static AttributeList read(String xml) throws ReadException {
		return XMLIOUtilities.readXML(new ByteArrayInputStream(xml.getBytes()));
	}

	static String xml(AttributeList list) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// No header is written, and the bytes are decoded as UTF-8, so two lists can be compared
		// as plain text.
		XMLIOUtilities.writeXML(out, null, list);
		return out.toString("UTF-8");
	}

	static String file(String resource) throws Exception {
		// Turns a class-relative resource into a file system path, so the loaders can be tested
		// with a path and a null class.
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
		// lengths are kept in coordinate units, a hundred to the millimetre
		assertEquals(1000, flow.getSnapToPortDistance());
		assertEquals(GraphRule.AUTOSPACEMODE_VERTICAL, r.getGraphRule().getAutoSpaceMode());
		// The edge split tolerance of 200 is stored in coordinate units.
		assertEquals(200, r.getGraphRule().getEdgeSplitTolerance());
	}

	@Test
	public void rulesMergeFromAFile() throws Exception {
		// With a null class the name is taken as a file path.
		RuleRegistry before = RuleRegistry.loadRulesFromResource(file("rules.xml"), null);
		RuleRegistry r = RuleRegistry.addRulesFromResource(before, file("more-rules.xml"), null);
		// on a name clash the earlier rule stays
		assertFalse(((NodeRule) r.get("task")).isMovable());
		assertFalse(((NodeRule) r.get("note")).isDeletable());
		assertNotNull(r.get("flow"));
		// The default edge rule comes from the added file, while the default node rule task stays.
		assertEquals("link", r.getDefaultEdgeRule());
		assertEquals("task", r.getDefaultNodeRule());
		// Adding into null starts a new registry, and more-rules.xml on its own sets no default
		// node rule.
		assertNull(RuleRegistry.addRulesFromResource(null, "more-rules.xml", getClass()).getDefaultNodeRule());
	}

	@Test
	public void badRuleFilesAreRefused() throws Exception {
		File broken = File.createTempFile("rules", ".xml");
		broken.deleteOnExit();
		// The inner list element is never closed, so the file is malformed.
		Files.write(broken.toPath(), "<list><list name=\"Rule\"></list>".getBytes());
		// strict loading wants both default rules
		Object[][] bad = {{"more-rules.xml", getClass()}, {"missing.xml", getClass()}, {broken.getPath(), null}};
		for (Object[] b : bad) {
			try {
				RuleRegistry.loadRulesFromResource((String) b[0], (Class) b[1]);
				fail(b[0] + " loaded");
			} catch (ReadException expected) {
			}
		}
	}

	@Test
	public void aSerializedRuleBuildsAnEqualRule() throws Exception {
		NodeRule task = new NodeRule("task");
		task.setLegalSubgraphs(new HashSet(Arrays.asList("a")));
		task.setDisallowEdgeSplitRule("c");
		task.setOverlayEdgeCreation("trigger");
		task.setDropHandlerName("drop");
		task.setNodeMovedInSubgraphHandlerName("moved");
		task.setSubgraphRemoveHandlerName("remove");
		task.setVisualNodeOverlayIndicationHandlerName("overlay");
		EdgeRule flow = new EdgeRule("flow");
		flow.setEdgeInsertMode(EdgeRule.EDGEINSERTMODE_DISABLED);
		flow.setSnapToPortDistance(6);
		GraphRule view = new GraphRule("view");
		view.setAutoSpaceMode(GraphRule.AUTOSPACEMODE_HORIZONTAL);
		view.setDropHandlerName("drop");
		view.setLegalCrossVisualSubgraphEdgeSplits(Arrays.asList("x"));
		for (Rule rule : new Rule[] {task, flow, view}) {
			AttributeList list = new RuleSerializer(rule).serialize();
			// Building from the serialized list must give a rule equal to the original.
			assertEquals(rule, new RuleBuilder().build(list));
			// every flag and number turned away from the rule's value comes back through XML
			Iterator it = ((AttributeList) ((Attribute) list.get("Properties").next()).getValue()).iterator();
			while (it.hasNext()) {
				Attribute a = (Attribute) it.next();
				if (a.getValue() instanceof Boolean)
					a.setValue(!(Boolean) a.getValue());
				else if (a.getValue() instanceof Integer)
					a.setValue((Integer) a.getValue() + 1);
			}
			Rule built = (Rule) new RuleBuilder().build(read(xml(list)));
			// The built rule must differ from the original, so the changed properties reached the
			// rule.
			assertFalse(rule.equals(built));
			// Serializing the built rule again must give the same XML text as the edited list.
			assertEquals(xml(list), xml(new RuleSerializer(built).serialize()));
		}
	}

	@Test
	public void badRulesAreRefused() throws Exception {
		// In turn these lack a Name, use the unknown type PortRule, give EdgeInsertMode the word
		// sideways, and give EdgeSplitTolerance the value 2 feet; each must raise BuildException.
		String[] bad = {"<attribute name=\"Type\" value=\"NodeRule\"/>",
				"<attribute name=\"Name\" value=\"r\"/><attribute name=\"Type\" value=\"PortRule\"/>",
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
