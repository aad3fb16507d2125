/*
 * Renders the sample view as SVG into memory, parses it with the JDK DOM parser, and checks the
 * document. The background rectangle must cover the content bounds. The g elements must carry
 * class names for graph, node, subgraph and edge objects. Links from HRef attributes must wrap
 * their groups as a elements, and custom attributes must appear as attribute elements. The groups
 * helper finds g elements by class, and parent checks the tag of an element's parent.
 */
package com.fensanix.graph.view;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgTest {

	/** The g elements of the given class, in document order. */
	static List<Element> groups(Document doc, String name) {
		List<Element> list = new ArrayList<>();
		// getElementsByTagName lists all descendant g elements in document order, so list indexes
		// follow that order.
		NodeList all = doc.getElementsByTagName("g");
		for (int i = 0; i < all.getLength(); i++)
			if (name.equals(((Element) all.item(i)).getAttribute("class")))
				list.add((Element) all.item(i));
		return list;
	}

	static Element parent(Element e, String tag) {
		Node p = e.getParentNode();
		// Fails the test when the parent has a different tag.
		assertEquals(tag, p.getNodeName());
		return (Element) p;
	}

	@Test
	public void renderSVGWritesTheWholeViewAsAnSvgDocument() throws Exception {
		VisualGraphView view = DrawTest.sampleView();
		double[] viewValues = view.getViewValues();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		VisualGraphViewUtil.renderSVG(view, out);
		// Rendering must leave the view values as they were.
		assertArrayEquals(viewValues, view.getViewValues(), 0);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("svg", doc.getDocumentElement().getTagName());
		Element background = (Element) doc.getElementsByTagName("rect").item(0);
		// x 100, y 100, width 1000, height 500: the sample content spans 100..1100 x 100..600.
		assertEquals("100 100 1000 500", background.getAttribute("x") + " " + background.getAttribute("y") + " "
				+ background.getAttribute("width") + " " + background.getAttribute("height"));

		Element graph = groups(doc, "Graph").get(0);
		// The Graph group sits directly inside the VisualGraph group.
		assertSame(groups(doc, "VisualGraph").get(0), graph.getParentNode());
		assertEquals("title", ((Element) graph.getElementsByTagName("attribute").item(0)).getAttribute("name"));

		List<Element> visualNodes = groups(doc, "VisualNode");
		// Three VisualNode groups: a, b and i. s is written under the VisualSubgraph class
		// instead.
		assertEquals(3, visualNodes.size());
		assertEquals(3, groups(doc, "Node").size());
		Element a = visualNodes.get(0);
		assertEquals("a", a.getAttribute("visualnodename"));
		// a's link becomes an a element around its group, with the href in xlink:href and the
		// target copied.
		assertEquals("http://example.org/a", parent(a, "a").getAttribute("xlink:href"));
		assertEquals("_blank", parent(a, "a").getAttribute("target"));
		Element weight = (Element) a.getElementsByTagName("attribute").item(0);
		assertEquals("weight 7", weight.getAttribute("name") + " " + weight.getAttribute("value"));
		assertEquals("b", visualNodes.get(1).getAttribute("visualnodename"));
		// b has no link, so its group's parent is the VisualGraph group itself.
		assertEquals("VisualGraph", parent(visualNodes.get(1), "g").getAttribute("class"));

		Element subgraph = groups(doc, "VisualSubgraph").get(0);
		assertEquals("http://example.org/s", parent(subgraph, "a").getAttribute("xlink:href"));
		assertEquals("s", groups(doc, "Subgraph").get(0).getAttribute("subgraphname"));
		// Node i's group sits directly inside the subgraph's group.
		assertSame(subgraph, visualNodes.get(2).getParentNode());
		assertEquals("i", visualNodes.get(2).getAttribute("visualnodename"));

		Element edge = groups(doc, "VisualEdge").get(0);
		assertEquals("http://example.org/ab", parent(edge, "a").getAttribute("xlink:href"));
		assertEquals(1, groups(doc, "Edge").size());
	}
}
