/*
 * Checks that drawing and printing a visual graph view give the renderer every node composite's
 * primitives. Port primitives are given only when the flag argument is 0x1000. sampleView builds a
 * small view with two nodes, an edge, a nested subgraph, links and custom attributes; the image
 * export and SVG tests use it too. Recorder only collects the primitives it receives, so the test
 * can compare them with the primitives it gathers from the composites.
 */
package com.fensanix.graph.view;

import static org.junit.Assert.*;

import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.customattribute.HRefAttribute;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;
import com.fensanix.graphics.render.RendererConfiguration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class DrawTest {

	static final GraphModelFactory F = GraphModelFactory.newInstance();

	/** A renderer that keeps every primitive it is asked to draw. */
	static class Recorder implements Renderer {
		/**
		 * The identity-based set counts each primitive object once by reference, whatever its
		 * equals method says.
		 */
		final Set<Primitive> drawn = Collections.newSetFromMap(new IdentityHashMap<>());
		final RendererConfiguration configuration = new RendererConfiguration();

		public RendererConfiguration getConfiguration() {
			return configuration;
		}

		/**
		 * Device and transform are ignored; only the primitive is recorded.
		 */
		public void render(Primitive primitive, Device device, Transform2D transform) {
			drawn.add(primitive);
		}
	}

	/**
	 * Nodes a (with a link and a custom attribute) and b joined by an edge (with a link), and a
	 * subgraph s (with a link) holding node i; the graph has a custom attribute. The content
	 * spreads over 100..1100 x 100..600.
	 */
	static VisualGraphView sampleView() throws Exception {
		GraphViewFactory gvf = GraphViewFactory.newInstance();
		assertTrue(gvf.loadResources());
		AttributeFactory af = AttributeFactory.newInstance();
		Graph g = F.newGraph();
		Node a = GraphModelFactory.makeDefaultNode(F, "a"), b = GraphModelFactory.makeDefaultNode(F, "b");
		g.addNode(a);
		g.addNode(b);
		Edge ab = F.newEdge(a, b);
		g.addEdge(ab);
		a.addCustomAttribute(af.newAttribute("weight", Integer.valueOf(7)));
		a.addCustomAttribute(new HRefAttribute("home", "http://example.org/a", "_blank"));
		ab.addCustomAttribute(new HRefAttribute("doc", "http://example.org/ab", null));
		g.addCustomAttribute(af.newAttribute("title", "sample"));
		// The view is made after a, b and their edge are in the graph, and it finds a and b by
		// name below. The subgraph s is added afterwards, and its visual subgraph is built and
		// added to the view here explicitly.
		VisualGraphView view = gvf.newVisualGraphView(GraphControllerFactory.newInstance().newClientServerGraphController(g));
		Graph inner = F.newGraph();
		Subgraph s = F.newSubgraph("s", inner);
		s.addCustomAttribute(new HRefAttribute("sub", "http://example.org/s", null));
		g.addNode(s);
		VisualSubgraph vs = gvf.newVisualSubgraph(inner, s, GeometryPool.get("DefaultEmptySubgraphGeo"));
		view.addVisualNode(vs);
		Node i = GraphModelFactory.makeDefaultNode(F, "i");
		s.addNode(i);
		vs.addVisualNode(gvf.newVisualNode(i, GeometryPool.get("DefaultViusalnodeGeo")));
		// setBoundingBox takes x minimum, x maximum, y minimum, y maximum. The boxes a 100..300 x
		// 100..300, b 500..700 x 400..600 and s 800..1100 x 100..500 together span 100..1100 x
		// 100..600.
		view.getVisualNodeByName("a").getComposite().setBoundingBox(100, 300, 100, 300);
		view.getVisualNodeByName("b").getComposite().setBoundingBox(500, 700, 400, 600);
		vs.getComposite().setBoundingBox(800, 1100, 100, 500);
		return view;
	}

	static void addPrimitives(Set<Primitive> to, PrimitiveIterator it) {
		// Drains the iterator into the set.
		while (it.hasNext())
			to.add(it.next());
	}

	@Test
	public void drawAndPrintReachEveryComposite() throws Exception {
		VisualGraphView view = sampleView();
		NodeRule rule = new NodeRule("withPorts");
		// drawPorts is set on the default node rule, yet the assertions below show port primitives
		// drawn only when the flag is 0x1000.
		rule.setDrawPorts(true);
		RuleRegistry rules = new RuleRegistry();
		rules.put(rule);
		rules.setDefaultNodeRule("withPorts");
		view.setRuleRegistry(rules);
		Set<Primitive> own = Collections.newSetFromMap(new IdentityHashMap<>());
		Set<Primitive> ports = Collections.newSetFromMap(new IdentityHashMap<>());
		VisualSubgraph vs = (VisualSubgraph) view.getVisualNodeByName("s");
		List nodes = new ArrayList(view.getVisualNodesCollection());
		nodes.addAll(vs.getVisualNodesCollection());
		// Four nodes: a, b and s from the view, plus i from inside s.
		assertEquals(4, nodes.size());
		for (Object o : nodes) {
			VisualNode vn = (VisualNode) o;
			addPrimitives(own, vn.getComposite().getPrimitiveIterator());
			for (Iterator p = vn.getVisualPorts().iterator(); p.hasNext();)
				addPrimitives(ports, ((VisualPort) p.next()).getComposite().getPrimitiveIterator());
		}
		// The expected count is fifteen distinct port primitives, written as three nodes with five
		// ports each.
		assertEquals(3 * 5, ports.size());
		// Each of the four nodes contributes at least one primitive of its own.
		assertTrue(own.size() >= 4);
		// An empty Device; Recorder never uses it.
		Device device = new Device() {
		};

		Recorder plain = new Recorder();
		view.draw(plain, device, null, 0);
		assertTrue(plain.drawn.containsAll(own));
		// With flag 0 not one port primitive reaches the renderer.
		assertTrue(Collections.disjoint(plain.drawn, ports));

		Recorder withPorts = new Recorder();
		view.draw(withPorts, device, null, 0x1000);
		assertTrue(withPorts.drawn.containsAll(own));
		assertTrue(withPorts.drawn.containsAll(ports));

		Recorder printed = new Recorder();
		// Printing must also reach every node's own primitives.
		view.print(printed, device, null, null, 0);
		assertTrue(printed.drawn.containsAll(own));
	}
}
