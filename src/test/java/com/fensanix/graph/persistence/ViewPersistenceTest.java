/*
 * Saves graph views, meaning the model plus visual layout, rules, layout configuration and mode
 * paint, and loads them back. Each view is compared through a sorted summary of geometry, style,
 * bounds, rule, custom attribute count, port count, fold state and the ports each edge uses.
 * sampleView builds the fixture every test starts from, and shape recurses into subgraphs. Tests
 * cover file and stream round trips, laid-out views, serializer and builder filters given as
 * dynamic proxies, documents extended with geometry, style and image pools and a page format, the
 * per-object factory serializers and builders, and refused input. GeometryPool, StylePool and
 * ImagePool are static, so pools loaded by one test stay for later ones.
 */
package com.fensanix.graph.persistence;

import static org.junit.Assert.*;

import com.fensanix.composite.Composite;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.WriteException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.defaultmodel.DefaultGraphBuilder;
import com.fensanix.graph.defaultmodel.DefaultGraphSerializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.layout.controller.GraphLayoutController;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.ImagePool;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewPersistenceTest {

	static final GraphModelFactory F = GraphModelFactory.newInstance();
	static final AttributeFactory A = AttributeFactory.newInstance();

	/**
	 * TemporaryFolder gives each test a fresh directory that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Nodes a, b (a -> b from a's centre to b's bottom port, a moved and with a rule and a custom
	 * attribute), subgraph s holding s1, s2 (moved), folded subgraph t holding t1, t2; a rule
	 * registry, a layout controller whose configuration is saved, a mode paint.
	 */
	static VisualGraphView sampleView() throws Exception {
		GraphViewFactory gvf = GraphViewFactory.newInstance();
		// The default geometries and styles must be loaded before any visual node is made by
		// geometry name below.
		assertTrue(gvf.loadResources());
		Graph g = F.newGraph();
		Node a = GraphModelFactory.makeDefaultNode(F, "a"), b = GraphModelFactory.makeDefaultNode(F, "b");
		g.addNode(a);
		g.addNode(b);
		g.addEdge(F.newEdge(a, b));
		a.addCustomAttribute(A.newAttribute("weight", Integer.valueOf(7)));
		// The view is made over the graph with a and b; the inner nodes added later get their
		// visual nodes by hand.
		VisualGraphView view = gvf.newVisualGraphView(GraphControllerFactory.newInstance().newClientServerGraphController(g));
		for (String name : new String[] {"s", "t"}) {
			List<Composite> selection = new ArrayList<Composite>();
			// Two inner nodes per pass are added to both model and view, and their composites are
			// collected as the selection to fold.
			for (int k = 1; k <= 2; k++) {
				Node i = GraphModelFactory.makeDefaultNode(F, name + k);
				g.addNode(i);
				VisualNode vi = gvf.newVisualNode(i, GeometryPool.get("DefaultViusalnodeGeo"));
				view.addVisualNode(vi);
				selection.add(vi.getComposite());
			}
			VisualNode[] inner = {view.getVisualNodeByName(name + 1), view.getVisualNodeByName(name + 2)};
			// Two edges per pass: one between the inner nodes and one from b to the first inner
			// node, so the folded group has an edge crossing its border.
			VisualNode[][] ends = {inner, {view.getVisualNodeByName("b"), inner[0]}};
			for (VisualNode[] e : ends) {
				Edge edge = F.newEdge(e[0].getNode(), e[1].getNode());
				g.addEdge(edge);
				view.addVisualEdge(gvf.newVisualEdge(edge, e[0], e[1]));
			}
			view.setSelection(selection);
			// foldSelection wraps the selection in a new visual subgraph that is then found under
			// the name subgraph and relabelled s or t; the second pass finds its own group by that
			// name only because the first one was already renamed.
			view.foldSelection();
			view.getVisualNodeByName("subgraph").getNode().setLabel(name);
		}
		VisualSubgraph t = (VisualSubgraph) view.getVisualNodeByName("t");
		t.getCompositeGroup().setFoldedGeometry("Rectangle");
		// t is left folded, so its fold state and folded geometry must survive saving.
		t.getCompositeGroup().setFoldState(1);
		VisualNode va = view.getVisualNodeByName("a");
		// a gets a non-default box, so a lost position shows up in shape.
		va.getComposite().setBoundingBox(100, 300, 50, 250);
		for (Iterator it = ((VisualSubgraph) view.getVisualNodeByName("s")).getVisualNodes(); it.hasNext();)
			((VisualNode) it.next()).getComposite().setBoundingBox(10, 60, 20, 70);
		VisualEdge ab = (VisualEdge) view.getVisualEdges().next();
		// The a -> b edge is moved to b's port named port3, which shape records as the edge's
		// target port.
		view.specificPortReassignmentVisualEdgeTarget(ab, new VisualPortAssignmentPredicate.DenotationNamePredicate("port3"));
		RuleRegistry rules = new RuleRegistry();
		NodeRule rule = new NodeRule("boxed");
		rule.setDrawPorts(true);
		rules.put(rule);
		rules.put(new NodeRule("plain"));
		// plain is the registry's default, while a is given boxed, whose drawPorts flag is checked
		// after loading.
		rules.setDefaultNodeRule("plain");
		view.setRuleRegistry(rules);
		va.setRule("boxed");
		GraphLayoutController lc = new GraphLayoutController();
		lc.enableDynamicNodeLayout(true);
		lc.setNodeLayoutContext("Tree");
		view.setLayoutController(lc);
		// Without this flag the layout controller's configuration is not written; the filter test
		// reads it back from the document.
		view.setSaveLayoutConfiguration(true);
		// After loading, the paint is compared by its canonical description.
		view.setModePaint(FormatPool.parsePaintFormat("Paint[style=0;color=#FF102030;color2=#FF102030;pattern=0;gradient=0;texture=;midpoint=50;cyclic=false]"), 4096);
		return view;
	}

	/** label -> geometry/style@box, rule, custom attributes, ports and fold state, with the edges. */
	static String shape(VisualGraphObjectContainer g) {
		TreeMap<String, String> m = new TreeMap<String, String>();
		for (Iterator it = g.getVisualNodes(); it.hasNext();) {
			VisualNode vn = (VisualNode) it.next();
			Composite c = vn.getComposite();
			Boundary b = c.getBoundingBox();
			String s = c.getGeometryName() + "/" + c.getStyleName() + "@" + b.left + "," + b.top + "," + b.right + ","
					+ b.bottom + " " + vn.getRule() + " " + (vn.getNode().getCustomAttributes() == null ? 0 : vn.getNode().getCustomAttributes().size()) + " ports=" + vn.getVisualPorts().size();
			if (vn instanceof VisualSubgraph)
				s += " fold=" + ((VisualSubgraph) vn).getCompositeGroup().getFoldState() + shape((VisualSubgraph) vn);
			m.put(vn.getNode().getLabel(), s);
		}
		// Edges are keyed by source and target labels and record the port name at each end and the
		// composite's geometry and style; two edges between the same labels would share one entry.
		for (Iterator it = g.getVisualEdges(); it.hasNext();) {
			VisualEdge e = (VisualEdge) it.next();
			m.put(e.getVisualSource().getNode().getLabel() + "->" + e.getVisualTarget().getNode().getLabel(),
					e.getVisualSourcePort().getPort().getDenotation().getName() + "->" + e.getVisualTargetPort().getPort().getDenotation().getName()
					+ " " + e.getComposite().getGeometryName() + "/" + e.getComposite().getStyleName());
		}
		return m.toString();
	}

	@Test
	public void aViewIsSavedAndLoadedBack() throws Exception {
		VisualGraphView view = sampleView();
		File file = folder.newFile("view.xml");
		// The view is written to a file in the temporary folder and read back from that same file.
		GraphPersistence.writeVisualGraphView(view, file);
		VisualGraphView back = GraphPersistence.readVisualGraphView(file);
		assertEquals(shape(view), shape(back));
		assertEquals(Integer.valueOf(7), back.getVisualNodeByName("a").getNode().getAttribute("Custom.weight").getValue());
		assertTrue(((NodeRule) back.getRuleRegistry().get("boxed")).isDrawPorts());
		assertEquals("plain", back.getRuleRegistry().getDefaultNodeRule());
		// The mode paint set in sampleView has to come back with the same canonical description.
		assertEquals(view.getModePaint(VisualGraphView.MODE_MASK_AUTOLAYOUT).getCanonicalDescription(), back.getModePaint(VisualGraphView.MODE_MASK_AUTOLAYOUT).getCanonicalDescription());
	}

	@Test
	public void aLaidOutViewKeepsItsEdgeRoutes() throws Exception {
		VisualGraphView view = sampleView();
		GraphLayoutController layout = new GraphLayoutController();
		// A fresh controller replaces the sample's, and the test needs apply to report success for
		// Hierarchical.
		view.setLayoutController(layout);
		assertTrue(layout.apply("Hierarchical"));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// With a null filter the view is written to the stream unchanged.
		GraphPersistence.writeVisualGraphView(view, xml, null);
		VisualGraphView back = GraphPersistence.readVisualGraphView(new ByteArrayInputStream(xml.toByteArray()));
		// After layout, nodes and edges have moved, so equal summaries show the laid-out positions
		// were stored.
		assertEquals(shape(view), shape(back));
	}

	@Test
	public void aLoadedViewKnowsItsRecentLayoutContext() throws Exception {
		VisualGraphView view = sampleView();
		// A new view has no recent layout context; after applying Circular the name must be stored
		// and restored.
		assertNull(view.getRecentLayoutContext());
		GraphLayoutController layout = new GraphLayoutController();
		view.setLayoutController(layout);
		assertTrue(layout.apply("Circular"));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		GraphPersistence.writeVisualGraphView(view, xml, null);
		VisualGraphView back = GraphPersistence.readVisualGraphView(new ByteArrayInputStream(xml.toByteArray()));
		assertEquals("Circular", back.getRecentLayoutContext());
	}

	@Test
	public void filtersAddToTheDocumentAndRestoreTheLayoutController() throws Exception {
		VisualGraphView view = sampleView();
		// the serializer filter marks every plain node, the builder filter reads the marks back
		ViewSerializerFilter out = (ViewSerializerFilter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ViewSerializerFilter.class}, (proxy, m, args) -> {
					if (m.getName().equals("afterVisualNodeSerialize"))
						((AttributeList) args[1]).add(A.newAttribute("Mark", ((VisualNode) args[0]).getNode().getLabel() + "!"));
					return null;
				});
		TreeMap<String, String> marks = new TreeMap<String, String>();
		// The builder filter records each node's Mark, and once the whole view is built it
		// restores the layout controller from the document's LayoutConfiguration section.
		ViewBuilderFilter in = (ViewBuilderFilter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ViewBuilderFilter.class}, (proxy, m, args) -> {
					if (m.getName().equals("afterVisualNodeBuild"))
						marks.put(((VisualNode) args[1]).getNode().getLabel(), (String) ((Attribute) ((AttributeList) args[0]).get("Mark").next()).getValue());
					if (m.getName().equals("afterVisualGraphViewBuild")) {
						LayoutController lc = new GraphLayoutController();
						lc.setConfiguration((AttributeSet) ((Attribute) ((AttributeList) args[0]).get("LayoutConfiguration").next()).getValue());
						((VisualGraphView) args[1]).setLayoutController(lc);
					}
					return null;
				});
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		GraphPersistence.writeVisualGraphView(view, xml, out);
		// document receives the parsed document list while reading, and it is checked afterwards.
		Attribute document = A.newAttribute("document", A.newAttributeList());
		VisualGraphView back = GraphPersistence.readVisualGraphView(new ByteArrayInputStream(xml.toByteArray()), in, document);
		assertEquals(shape(view), shape(back));
		// Every plain node, inner ones included, went through both filters; the subgraphs s and t
		// have no entry.
		assertEquals("{a=a!, b=b!, s1=s1!, s2=s2!, t1=t1!, t2=t2!}", marks.toString());
		assertTrue(back.getLayoutController().isDynamicNodeLayoutEnabled());
		// These settings come from sampleView's controller and reach the loaded view only through
		// the builder filter.
		assertEquals("Tree", back.getLayoutController().getNodeLayoutContext());
		AttributeList doc = (AttributeList) document.getValue();
		assertNotNull(GraphPersistence.getLayoutConfiguration(doc, false));
	}

	@Test
	public void aDocumentCarriesPoolsAndAPageFormat() throws Exception {
		VisualGraphView view = sampleView();
		AttributeList pageFormat = A.newAttributeList(), page = A.newAttributeList();
		page.add(A.newAttribute("Orientation", "landscape"));
		pageFormat.add(A.newAttribute(GraphPersistence.PAGEFORMAT, page));
		// With null targets the document list is returned instead of written; the page format
		// section is part of it.
		AttributeList doc = GraphPersistence.writeVisualGraphView(view, null, null, pageFormat, null);
		// Entries from pools.xml are appended to the document before it goes through XML.
		for (Iterator it = XMLIOUtilities.readXMLFile("pools.xml", getClass()).iterator(); it.hasNext();)
			doc.add((Attribute) it.next());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		GraphPersistence.writeVisualGraphView(doc, xml);
		doc = XMLIOUtilities.readXML(new ByteArrayInputStream(xml.toByteArray()));
		// DocBox is not in the pool yet, so finding it after reading proves the document's pools
		// were loaded.
		assertNull(GeometryPool.get("DocBox"));
		VisualGraphView back = GraphPersistence.readVisualGraphView(doc, null);
		assertEquals(shape(view), shape(back));
		// the document's pools were loaded before the view
		assertEquals("DocRect", ((GeometryDescriptorItem) GeometryPool.get("DocBox").iteratorItems().next()).getItem().getName());
		assertNotNull(StylePool.get("DocStyle"));
		assertNotNull(ImagePool.get("DocDot"));
		assertEquals("landscape", ((Attribute) GraphPersistence.getPageFormat(doc, false).get("Orientation").next()).getValue());
		assertEquals("plain", GraphPersistence.readRules(GraphPersistence.getRules(doc, false)).getDefaultNodeRule());
		// with delete a section is handed out once
		assertEquals(1, GraphPersistence.getImages(doc, true).size());
		assertEquals(0, GraphPersistence.getImages(doc, false).size());
		assertNotNull(GraphPersistence.getGeometries(doc, true));
		assertNull(GraphPersistence.getGeometries(doc, false));
		assertNotNull(GraphPersistence.getStyles(doc, true));
		assertNull(GraphPersistence.getStyles(doc, false));
		assertNotNull(GraphPersistence.getLayoutConfiguration(doc, true));
		assertNull(GraphPersistence.getLayoutConfiguration(doc, false));
		assertNotNull(GraphPersistence.getPageFormat(doc, true));
		assertNull(GraphPersistence.getPageFormat(doc, false));
	}

	@Test
	public void theFactoryHandsOutWorkingSerializersAndBuilders() throws Exception {
		VisualGraphView view = sampleView();
		GraphViewPersistenceFactory f = GraphViewPersistenceFactory.newInstance();
		InternalIDPool out = new InternalIDPool(), in = new InternalIDPool();
		// The model is rebuilt through the default serializer and builder using the same out and
		// in pools that the visual serializers and builders below use.
		Graph g = (Graph) new DefaultGraphBuilder(in).build(ModelPersistenceTest.throughXML(new DefaultGraphSerializer(view.getGraph(), out).serialize()));
		VisualGraphView back = GraphViewFactory.newInstance().newVisualGraphView(GraphControllerFactory.newInstance().newClientServerGraphController(g));
		// The visual edges and nodes the new view made on its own are removed, edges first,
		// iterating over copies so the view's collections are not changed while they are walked.
		for (Object e : new ArrayList(back.getVisualEdgesCollection()))
			back.removeVisualEdge((VisualEdge) e);
		for (Object n : new ArrayList(back.getVisualNodesCollection()))
			back.removeVisualNode((VisualNode) n);
		for (Iterator it = view.getVisualNodes(); it.hasNext();) {
			VisualNode vn = (VisualNode) it.next();
			boolean sub = vn instanceof VisualSubgraph;
			// Subgraphs use the subgraph serializer and builder, and every document goes through
			// XML.
			AttributeList l = ModelPersistenceTest.throughXML((sub ? f.newVisualSubgraphSerializer(vn, out) : f.newVisualNodeSerializer(vn, out)).serialize());
			back.addVisualNode((VisualNode) (sub ? f.newVisualSubgraphBuilder(in) : f.newVisualNodeBuilder(in)).build(l));
		}
		// Visual edges are rebuilt only after every visual node has been added.
		for (Iterator it = view.getVisualEdges(); it.hasNext();)
			back.addVisualEdge((VisualEdge) f.newVisualEdgeBuilder(in).build(ModelPersistenceTest.throughXML(f.newVisualEdgeSerializer((VisualEdge) it.next(), out).serialize())));
		assertEquals(shape(view), shape(back));
	}

	@Test
	public void missingFilesAndBrokenDocumentsAreRefused() throws Exception {
		try {
			// none.xml is never created in the folder.
			GraphPersistence.readVisualGraphView(new File(folder.getRoot(), "none.xml"));
			fail("a missing file read");
		} catch (ReadException expected) {
		}
		try {
			GraphPersistence.readVisualGraphView(getClass().getResourceAsStream("malformed.xml"));
			fail("malformed XML read");
		} catch (ReadException expected) {
		}
		try {
			// The document has Graph and VisualGraph sections, but VisualGraph is empty, so
			// building must fail.
			GraphPersistence.readVisualGraphView(ModelPersistenceTest.read("<list><list name=\"Graph\"><list name=\"Nodes\"/>"
					+ "<list name=\"Edges\"/></list><list name=\"VisualGraph\"/></list>"), null);
			fail("a view without its values built");
		} catch (BuildException expected) {
		}
		try {
			// The target is the temporary folder itself, a directory, so the write must fail.
			GraphPersistence.writeVisualGraphView(sampleView(), folder.getRoot());
			fail("a folder written as a file");
		} catch (WriteException expected) {
		}
	}
}
