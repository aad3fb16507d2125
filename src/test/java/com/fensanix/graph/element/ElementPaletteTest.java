/*
 * Checks that element palettes fill the static ElementPool, either straight through ElementService
 * once geometries and styles are loaded, or through ElementPoolManager set up with paths. Because
 * the pool is static, emptyPool clears it before each test so counts start from zero. The pooled
 * elements serve as templates: the manager hands out copies that can be added to a view and
 * changed without touching the pooled element. Missing, malformed and unresolvable palettes must
 * raise ReadException.
 */
package com.fensanix.graph.element;

import static org.junit.Assert.*;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphViewUtil;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graph.view.style.GraphStyleService;
import java.io.File;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Test;

public class ElementPaletteTest {

	/**
	 * Turns a resource next to this class into a file path so palettes can also be loaded by file;
	 * a missing resource makes this throw.
	 */
	static String path(String name) throws Exception {
		return new File(ElementPaletteTest.class.getResource(name).toURI()).getPath();
	}

	@Before
	public void emptyPool() {
		// The assertion fails the test if loading the view resources reports false, and clearing
		// the pool removes elements left by earlier tests.
		assertTrue(GraphViewFactory.newInstance().loadResources());
		ElementPool.clear();
	}

	@Test
	public void aPaletteFromAResourceOrAFileFillsTheElementPool() throws Exception {
		// Geometries and styles load before the palette because its elements name TaskGeo,
		// TaskStyle, FlowGeo and FlowStyle; the last test expects an unknown geometry to be
		// refused.
		GraphGeometryService.loadGeometriesFromResource("palette-geometry.xml", getClass());
		GraphStyleService.loadStylesFromResource("palette-styles.xml", getClass());
		ElementService.loadElementsFromResource("palette.xml", getClass());
		// A TreeSet sorts the names, so the check does not depend on the pool's own order.
		assertEquals("[Flow, Group, Task]", new TreeSet(ElementPool.names()).toString());
		VisualNode task = (VisualNode) ElementPool.get("Task");
		// One string packs geometry, style, rule, description, layout context and port count into
		// a single assertion.
		assertEquals("TaskGeo/TaskStyle task one step Tree 2", task.getComposite().getGeometryName() + "/" + task.getComposite().getStyleName()
				+ " " + task.getRule() + " " + task.getNode().getDescription() + " " + task.getNodeLayoutContext() + " " + task.getVisualPorts().size());
		// the referenced template is merged in, the subset template nests its own template
		AttributeSet custom = task.getNode().getCustomAttributes();
		assertEquals(Double.valueOf(1.5), custom.get("price").getValue());
		assertFalse(custom.get("owner").isMutable());
		AttributeSet billing = (AttributeSet) custom.get("Billing").getValue();
		assertEquals(Integer.valueOf(4711), billing.get("account").getValue());
		assertNotNull(((AttributeSet) billing.get("Costs").getValue()).get("price"));
		assertTrue(ElementPool.get("Group") instanceof VisualSubgraph);
		VisualEdge flow = (VisualEdge) ElementPool.get("Flow");
		assertEquals("FlowGeo/FlowStyle flow 2", flow.getComposite().getGeometryName() + "/" + flow.getComposite().getStyleName() + " "
				+ flow.getRule() + " " + flow.getEdge().getCustomAttributes().get("weight").getValue());
		// Loading the palette is expected to make Flow's geometry and style the pool's default
		// edge look.
		assertEquals("FlowGeo/FlowStyle", ElementPool.getDefaultVisualEdgeGeometry() + "/" + ElementPool.getDefaultVisualEdgeStyle());
		ElementPool.clear();
		// With a file path and no class the same palette loads by file, again giving three
		// elements.
		ElementService.loadElementsFromResource(path("palette.xml"), null);
		assertEquals(3, ElementPool.size());
	}

	@Test
	public void thePoolManagerLoadsAPaletteAndHandsOutCopies() throws Exception {
		ElementPoolManager.setLoadClass(getClass());
		ElementPoolManager.setGeometryPaths(new String[] {"palette-geometry.xml"});
		ElementPoolManager.setStylePaths(new String[] {"palette-styles.xml"});
		ElementPoolManager.setRulePaths(new String[] {"palette-rules.xml"});
		ElementPoolManager.setElementPath("palette.xml");
		// load reads the geometry, style, rule and element paths set above through the load class.
		ElementPoolManager.load();
		assertEquals(3, ElementPool.size());
		// a file path: the locations the palette lists are read from its folder
		ElementPool.clear();
		ElementPoolManager.setLoadClass(null);
		ElementPoolManager.setRulePaths(new String[0]);
		ElementPoolManager.setElementPath(path("palette.xml"));
		// loadElementNames keeps the palette's own order, Task, Group, Flow, unlike the sorted set
		// in the test above.
		assertEquals("[Task, Group, Flow]", ElementPoolManager.loadElementNames().toString());
		assertTrue(((NodeRule) ElementPoolManager.getRuleRegistry().get("task")).isDrawPorts());

		Graph g = GraphModelFactory.newInstance().newGraph();
		VisualGraphView view = GraphViewFactory.newInstance().newVisualGraphView(GraphControllerFactory.newInstance().newClientServerGraphController(g));
		view.setRuleRegistry(ElementPoolManager.getRuleRegistry());
		// The key step maps to Task, so each resolveVisualNodeElement("step") returns a new copy
		// of the pooled Task.
		ElementPoolManager.enterKey("step", "Task");
		VisualNode[] steps = new VisualNode[2];
		for (int i = 0; i < 2; i++) {
			steps[i] = ElementPoolManager.resolveVisualNodeElement("step");
			assertNotSame(ElementPool.get("Task"), steps[i]);
			g.addNode(steps[i].getNode());
			view.addVisualNode(steps[i]);
		}
		assertEquals(2, view.getVisualNodeCount());
		// Changing the copy's price leaves the pooled Task at 1.5, which shows that the copy does
		// not share its attributes.
		steps[0].getNode().setAttributeValue("Custom.price", Double.valueOf(9));
		assertEquals(Double.valueOf(1.5), ((VisualNode) ElementPool.get("Task")).getNode().getAttributeValue("Custom.price"));
		// The view takes Flow's geometry, style and rule as its defaults, and
		// createCrossVisualEdge uses them for a new edge.
		VisualGraphViewUtil.setDefaultEdgeType(view, "Flow");
		assertEquals("FlowGeo/FlowStyle flow", view.getDefaultEdgeGeometry() + "/" + view.getDefaultEdgeStyle() + " "
				+ view.getRuleRegistry().getDefaultEdgeRule());
		assertEquals("FlowStyle", view.createCrossVisualEdge(steps[0], steps[1]).getComposite().getStyleName());
	}

	@Test
	public void missingMalformedAndUnresolvablePalettesAreRefused() throws Exception {
		// The three names cover a resource that does not exist, a malformed file and a palette
		// naming an unknown geometry; each must throw ReadException.
		for (String name : new String[] {"no-such-palette.xml", "../persistence/malformed.xml", "unknown-geometry.xml"}) {
			try {
				ElementService.loadElementsFromResource(name, getClass());
				fail(name + " loaded");
			} catch (ReadException expected) {
			}
		}
		assertNull(ElementPool.get("Ghost"));
	}
}
