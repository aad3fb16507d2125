/*
 * Round-trips graph models through XML and checks what comes back. A sample graph is serialized to
 * an attribute list, written as XML bytes, parsed and rebuilt. It holds plain nodes, a subgraph
 * with its own edge, an edge with a labelled weight, and custom attributes, one of them
 * constrained and one metric. The rebuilt graph is compared through a sorted text summary of
 * labels, port counts and outgoing edges, plus direct attribute checks. Other tests rebuild node
 * by node through the persistence factory, load a hand-written model resource, check that
 * constraints refuse values before and after XML, and expect malformed or incomplete documents to
 * raise read or build exceptions.
 */
package com.fensanix.graph.persistence;

import static org.junit.Assert.*;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.graph.defaultmodel.DefaultGraphBuilder;
import com.fensanix.graph.defaultmodel.DefaultGraphSerializer;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.TreeMap;
import org.junit.Test;

public class ModelPersistenceTest {

	/**
	 * Factories shared by all tests in this class; throughXML and read are also called from the
	 * view persistence tests.
	 */
	static final GraphModelFactory F = GraphModelFactory.newInstance();
	static final AttributeFactory A = AttributeFactory.newInstance();

	/** Writes the list as an XML document and reads it back. */
	static AttributeList throughXML(AttributeList list) throws Exception {
		// The round trip stays in memory, so no file is involved; the string passed to writeXML is
		// the XML declaration written as the document header.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLIOUtilities.writeXML(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", list);
		return XMLIOUtilities.readXML(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * Parses a literal string, encoded with the platform default charset by getBytes, so tests can
	 * feed hand-written or deliberately broken documents.
	 */
	static AttributeList read(String xml) throws ReadException {
		return XMLIOUtilities.readXML(new ByteArrayInputStream(xml.getBytes()));
	}

	/** label -> "ports/out-edge labels" of every node, subgraphs with their inner graph. */
	static String shape(GraphObjectContainer g) {
		// A TreeMap sorts by label, so the result does not depend on node iteration order; two
		// nodes with the same label would leave only the later entry.
		TreeMap<String, String> m = new TreeMap<String, String>();
		for (Iterator it = g.getNodes(); it.hasNext();) {
			Node n = (Node) it.next();
			StringBuilder s = new StringBuilder(n.getPorts().size() + "/");
			for (Iterator e = n.getOutboundEdges().iterator(); e.hasNext();) {
				Edge edge = (Edge) e.next();
				// Each out-edge is written as label, weight, arrow and target label: the edge
				// labelled x<&" with weight 3 to b gives x<&"3->b.
				s.append(edge.getLabel()).append(edge.getWeight()).append("->").append(edge.getTarget().getLabel());
			}
			// Subgraphs recurse, so the inner map in braces follows the port count, as in
			// s=10/{i1=..., i2=...}.
			if (n instanceof Subgraph)
				s.append(shape((Subgraph) n));
			m.put(n.getLabel(), s.toString());
		}
		return m.toString();
	}

	/**
	 * Fixture with nodes a and b, subgraph s holding i1 -> i2, and edges a -> b and b -> s.
	 */
	static Graph sample() throws Exception {
		Graph g = F.newGraph();
		Node a = GraphModelFactory.makeDefaultNode(F, "a"), b = GraphModelFactory.makeDefaultNode(F, "b");
		g.addNode(a);
		g.addNode(b);
		Subgraph s = F.newSubgraph("s", F.newGraph());
		g.addNode(s);
		Node i1 = GraphModelFactory.makeDefaultNode(F, "i1"), i2 = GraphModelFactory.makeDefaultNode(F, "i2");
		s.addNode(i1);
		s.addNode(i2);
		s.addEdge(F.newEdge(i1, i2));
		Edge ab = F.newEdge(a, b);
		// The label holds the XML special characters <, & and a double quote, so the round trip
		// also exercises escaping.
		ab.setLabel("x<&\"");
		ab.setWeight(3);
		g.addEdge(ab);
		g.addEdge(F.newEdge(b, s));
		// Three kinds of custom attribute: a plain Integer, a dotted name set through
		// assertCustomAttribute, and a string bounded by a parsed constraint; they are read back
		// under the Custom. prefix.
		a.addCustomAttribute(A.newAttribute("weight", Integer.valueOf(7)));
		a.assertCustomAttribute("style.width", Integer.valueOf(3));
		a.addCustomAttribute(A.newAttribute("kind", "x", new ConstraintParser().parse("value in ('x'|'y')")));
		// A metric value on the edge; after loading it is compared by its text, 2mm.
		ab.addCustomAttribute(A.newAttribute("gap", MetricExpressionParser.parse("2mm")));
		g.addCustomAttribute(A.newAttribute("title", "sample"));
		a.setDescription("first");
		s.setDescription("box");
		return g;
	}

	@Test
	public void saveAndLoadAModel() throws Exception {
		Graph g = sample();
		// Writer and builder each get their own InternalIDPool.
		AttributeList doc = throughXML(new DefaultGraphSerializer(g, new InternalIDPool()).serialize());
		Graph back = (Graph) new DefaultGraphBuilder(new InternalIDPool()).build(doc);
		// The label x<&" comes back unescaped, directly followed by its weight 3.
		assertEquals("{a=5/x<&\"3->b, b=5/link1->s, s=10/{i1=5/link1->i2, i2=5/}}", shape(back));
		// Index 0 is taken to be a and index 2 below to be s, which relies on nodes coming back in
		// the order they were added.
		Node a = back.getNodeArray()[0];
		assertEquals("port1", ((Port) a.getPorts().get(0)).getDenotation().getName());
		assertEquals("sample", back.getCustomAttributes().get("title").getValue());
		assertEquals("first", a.getDescription());
		assertEquals("box", back.getNodeArray()[2].getDescription());
		assertEquals(Integer.valueOf(7), a.getAttribute("Custom.weight").getValue());
		// The dotted name style.width survives as a single attribute name behind the Custom.
		// prefix.
		assertEquals(Integer.valueOf(3), a.getAttributeValue("Custom.style.width"));
		assertEquals("2mm", ((Edge) a.getOutboundEdges().get(0)).getAttribute("Custom.gap").getValue().toString());
		// the constraint came back with the attribute and still refuses a value
		try {
			// z is outside the set ('x'|'y').
			a.getCustomAttributes().get("kind").setValue("z");
			fail("constraint lost");
		} catch (ConstraintViolationException expected) {
		}
	}

	@Test
	public void shortByteAndCharacterValuesKeepTheirType() throws Exception {
		Graph g = F.newGraph();
		Node a = GraphModelFactory.makeDefaultNode(F, "a");
		g.addNode(a);
		a.addCustomAttribute(A.newAttribute("small", Short.valueOf((short) 3)));
		a.addCustomAttribute(A.newAttribute("tiny", Byte.valueOf((byte) 4)));
		a.addCustomAttribute(A.newAttribute("letter", Character.valueOf('x')));
		AttributeList doc = throughXML(new DefaultGraphSerializer(g, new InternalIDPool()).serialize());
		Node back = ((Graph) new DefaultGraphBuilder(new InternalIDPool()).build(doc)).getNodeArray()[0];
		// assertEquals uses equals, which is false across wrapper classes, so a Short read back as
		// an Integer, or a Character as a String, fails here.
		assertEquals(Short.valueOf((short) 3), back.getAttribute("Custom.small").getValue());
		assertEquals(Byte.valueOf((byte) 4), back.getAttribute("Custom.tiny").getValue());
		assertEquals(Character.valueOf('x'), back.getAttribute("Custom.letter").getValue());
	}

	@Test
	public void saveAndLoadThroughTheFactory() throws Exception {
		Graph g = sample(), back = F.newGraph();
		GraphModelPersistenceFactory f = GraphModelPersistenceFactory.newInstance();
		// out is the writer's pool and in the reader's; each rebuilt node is registered in in
		// under the Id read from its document.
		InternalIDPool out = new InternalIDPool(), in = new InternalIDPool();
		for (Node n : g.getNodeArray()) {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			// Each node document goes through the same XML writer used for whole views and is
			// parsed back before building.
			GraphPersistence.writeVisualGraphView(f.newNodeSerializer(n, out).serialize(), xml);
			AttributeList l = XMLIOUtilities.readXML(new ByteArrayInputStream(xml.toByteArray()));
			// A subgraph needs the subgraph builder; a plain node builder is used for everything
			// else.
			Node m = (Node) (n instanceof Subgraph ? f.newSubgraphBuilder(in) : f.newNodeBuilder(in)).build(l);
			in.addNode((String) BuilderUtilities.getAttributeValue(l, "Id", String.class), m);
			back.addNode(m);
		}
		// Edges are built only after every node has been added to in, and each goes through its
		// own serializer and XML.
		for (Edge e : g.getEdgeArray())
			back.addEdge((Edge) f.newEdgeBuilder(in).build(throughXML(f.newEdgeSerializer(e, out).serialize())));
		// Comparing shape(g) with shape(back) covers labels, port counts, edge labels, weights and
		// targets, and the subgraph's inner graph.
		assertEquals(shape(g), shape(back));
		assertEquals(Integer.valueOf(7), back.getNodeArray()[0].getAttribute("Custom.weight").getValue());
		// the subgraph serializer writes the inner graph, which a graph builder reads
		Subgraph s = (Subgraph) g.getNodeArray()[2];
		AttributeList inner = throughXML(f.newSubgraphSerializer(s, out).serialize());
		// The inner document is built as a whole Graph, and its summary must equal that of the
		// subgraph.
		assertEquals(shape(s), shape((Graph) new DefaultGraphBuilder(new InternalIDPool()).build(inner)));
	}

	@Test
	public void valuesThatBreakTheirConstraintAreRefused() throws Exception {
		ConstraintParser p = new ConstraintParser();
		Attribute kind = A.newAttribute("kind", "x", p.parse("value in ('x'|'y')"));
		// y is in the set, so it is accepted.
		kind.setValue("y");
		Attribute gap = A.newAttribute("gap", MetricExpressionParser.parse("1mm"),
				p.parse("value >= 0cm && value <= 1in"));
		gap.setValue(MetricExpressionParser.parse("0mm"));
		gap.setValue(MetricExpressionParser.parse("2.5cm"));
		AttributeList list = A.newAttributeList();
		list.add(kind);
		// the constraint is written to XML with its attribute and read back
		Attribute kindBack = (Attribute) throughXML(list).get("kind").next();
		// Each pair is an attribute and a value it must refuse.
		Object[][] refused = {{kind, "z"}, {kindBack, "z"}, {gap, MetricExpressionParser.parse("-1mm")},
				{gap, MetricExpressionParser.parse("3cm")}};
		for (Object[] r : refused) {
			try {
				((Attribute) r[0]).setValue(r[1]);
				fail(r[1] + " accepted");
			} catch (ConstraintViolationException expected) {
			}
		}
		// Refused values leave the last accepted one in place, here 2.5cm.
		assertEquals("2.5cm", gap.getValue().toString());
		try {
			// The constraint is also checked when the attribute is created with its first value.
			A.newAttribute("kind", "z", p.parse("value in ('x'|'y')"));
			fail("a new attribute broke its constraint");
		} catch (ConstraintViolationException expected) {
		}
		// a graph object keeps its constrained custom value
		Node n = GraphModelFactory.makeDefaultNode(F, "n");
		n.addCustomAttribute(kind);
		// Through the node's setAttributeValue no exception is raised; the refused z leaves y in
		// place.
		n.setAttributeValue("Custom.kind", "z");
		assertEquals("y", n.getAttributeValue("Custom.kind"));
		n.setAttributeValue("Custom.kind", "x");
		assertEquals("x", n.getAttributeValue("Custom.kind"));
		// Each of these strings must fail with ConstraintParserException.
		for (String bad : new String[] {"value in ('x'", "value > 1", "value >= 2 &&"}) {
			try {
				p.parse(bad);
				fail(bad + " parsed");
			} catch (ConstraintParserException expected) {
			}
		}
	}

	@Test
	public void aHandWrittenModelLoads() throws Exception {
		// model.xml is read as a resource relative to this test class.
		Graph g = (Graph) new DefaultGraphBuilder(new InternalIDPool())
				.build(XMLIOUtilities.readXMLFile("model.xml", getClass()));
		// Expected summary of the hand-written file: a with 2 ports and one out-edge to b, and b
		// with 1 port.
		assertEquals("{a=2/go2->b, b=1/}", shape(g));
		assertEquals(Boolean.TRUE, g.getNodeArray()[0].getAttribute("Custom.done").getValue());
	}

	@Test
	public void badFilesAreRefused() throws Exception {
		try {
			// The attribute element is never closed, so the document is not well-formed XML.
			read("<list><attribute name=\"a\" value=\"1\"></list>");
			fail("malformed XML read");
		} catch (ReadException expected) {
		}
		try {
			// The constraint is checked while reading, so a value of z against ('x') already fails
			// as a ReadException.
			read("<list><attribute name=\"a\" value=\"z\"><constraint>value in ('x')</constraint></attribute></list>");
			fail("a value that breaks its constraint read");
		} catch (ReadException expected) {
		}
		try {
			// The document has a Nodes list but no Edges list, and building it must fail.
			new DefaultGraphBuilder(new InternalIDPool()).build(read("<list><list name=\"Nodes\"/></list>"));
			fail("a graph without edges built");
		} catch (BuildException expected) {
		}
	}
}
