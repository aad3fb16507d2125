/*
 * Generates class diagrams for a small nested type hierarchy and checks which classes and
 * inheritance edges appear, how many primitives each class box holds, and how the hierarchical
 * layout routes edges. diagram reduces a view to sorted short names so it can be compared as one
 * string. primitives counts a box's primitives while asserting that each lies inside the box.
 * config loads the view resources before building each configuration.
 */
package com.fensanix.graph.classdiagram;

import static org.junit.Assert.*;

import com.fensanix.composite.Composite;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.graph.layout.controller.GraphLayoutController;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;
import org.junit.Test;

public class ClassDiagramTest {

	/**
	 * Circle and Square extend the abstract Base, which implements Shape. Only Circle also
	 * implements Named and declares a private method, which gives known supertypes and method
	 * counts.
	 */
	interface Shape {
		double area();
	}

	interface Named {
		String name();
	}

	abstract static class Base implements Shape {
	}

	static class Circle extends Base implements Named {
		public double area() {
			return 3;
		}

		public String name() {
			return "circle";
		}

		/**
		 * The public-only filter below drops this method, which turns 3 + 3 primitives into 3 + 2.
		 */
		private void secret() {
		}
	}

	static class Square extends Base {
		public double area() {
			return 1;
		}
	}

	static String shortName(String label) {
		// Keeps the text after the last '.' or '$'. For example, "java.lang.Object" becomes
		// "Object", and a nested class name ending in "$Circle" becomes "Circle". With neither
		// character, -1 + 1 = 0 keeps the whole label.
		return label.substring(Math.max(label.lastIndexOf('.'), label.lastIndexOf('$')) + 1);
	}

	static ClassDiagramConfiguration config() {
		assertTrue(GraphViewFactory.newInstance().loadResources());
		return new ClassDiagramConfiguration("shapes", Arrays.asList(Circle.class, Square.class));
	}

	/** "nodes | edges", each sorted by short class name. */
	static String diagram(VisualGraphView view) {
		// The sets sort the names and merge duplicates, so the string does not depend on iteration
		// order.
		TreeSet nodes = new TreeSet(), edges = new TreeSet();
		for (Iterator it = view.getVisualNodes(); it.hasNext();)
			nodes.add(shortName(((VisualNode) it.next()).getNode().getLabel()));
		for (Iterator it = view.getVisualEdges(); it.hasNext();) {
			VisualEdge ve = (VisualEdge) it.next();
			// Each edge is written as superclass > subclass, because the superclass is the source.
			edges.add(shortName(ve.getEdge().getSource().getLabel()) + ">" + shortName(ve.getEdge().getTarget().getLabel()));
		}
		return nodes + " | " + edges;
	}

	/** The number of primitives, all of which must lie inside the class box. */
	static int primitives(VisualGraphView view, Class clazz) {
		int n = 0;
		Composite box = view.getVisualNodeByName(clazz.getName()).getComposite();
		for (PrimitiveIterator it = box.getPrimitiveIterator(); it.hasNext(); n++) {
			Boundary b = it.next().getBoundingBox();
			// Each primitive must lie within the box's coordinate range on axes 0 and 1.
			assertTrue(b.left >= 0 && b.top >= 0 && b.right <= box.getCoordinateSystem().getScaleMaximum(0)
					&& b.bottom <= box.getCoordinateSystem().getScaleMaximum(1));
		}
		return n;
	}

	@Test
	public void makeClassTreeDrawsTheSuperclassTree() throws Exception {
		VisualGraphView view = new ClassDiagramGenerator().makeClassTree(config());
		// Object appears as the root, because the tree follows superclasses above the configured
		// classes.
		assertEquals("[Base, Circle, Object, Square] | [Base>Circle, Base>Square, Object>Base]", diagram(view));
		assertNotNull(view.getVisualNodeByName(Circle.class.getName()));
		// the box, the title label and the class marker
		assertEquals(3, primitives(view, Circle.class));
	}

	@Test
	public void aSecondMakeClassTreeAddsToTheSameDiagram() throws Exception {
		ClassDiagramConfiguration config = config();
		ClassDiagramGenerator generator = new ClassDiagramGenerator();
		// Reusing the generator adds to the same diagram. The second call adds Square, Base and
		// Object but does not duplicate Circle, giving 4 nodes and 3 edges.
		generator.makeClassTree(new ClassDiagramConfiguration("circle", Arrays.asList(Circle.class)));
		VisualGraphView view = generator.makeClassTree(config);
		assertEquals("[Base, Circle, Object, Square] | [Base>Circle, Base>Square, Object>Base]", diagram(view));
		assertEquals(4, view.getVisualNodeCount());
		assertEquals(3, view.getVisualEdgeCount());
	}

	@Test
	public void interfacesAndClassesAreSwitchedSeparately() throws Exception {
		ClassDiagramConfiguration config = config();
		config.setDoInterfaces(true);
		assertEquals("[Base, Circle, Named, Object, Shape, Square] | [Base>Circle, Base>Square, Named>Circle, Object>Base, Shape>Base]",
				diagram(new ClassDiagramGenerator().makeClassTree(config)));
		config.setDoClasses(false);
		// With classes off, Base, Shape and Object disappear. Named remains, as the only interface
		// Circle implements directly.
		assertEquals("[Circle, Named, Square] | [Named>Circle]", diagram(new ClassDiagramGenerator().makeClassTree(config)));
	}

	@Test
	public void methodsGetLabelsAndTheFilterDropsClassesAndMethods() throws Exception {
		ClassDiagramConfiguration config = config();
		config.setDoMethods(true);
		// The three base primitives plus one per declared method of Circle: area, name and secret.
		assertEquals(3 + 3, primitives(new ClassDiagramGenerator().makeClassTree(config), Circle.class));
		config.setClassDiagramFilter(new ClassDiagramFilter() {
			public boolean filter(Class clazz) {
				return clazz != Object.class;
			}

			public boolean filter(Method method) {
				return Modifier.isPublic(method.getModifiers());
			}
		});
		VisualGraphView view = new ClassDiagramGenerator().makeClassTree(config);
		// The filter removes Object and its edge to Base.
		assertEquals("[Base, Circle, Square] | [Base>Circle, Base>Square]", diagram(view));
		assertEquals(3 + 2, primitives(view, Circle.class));
	}

	@Test
	public void theDiagramIsLaidOutWithEdgesFromBottomToTop() throws Exception {
		VisualGraphView view = new ClassDiagramGenerator().makeClassTree(config());
		GraphLayoutController layout = new GraphLayoutController();
		view.setLayoutController(layout);
		assertTrue(layout.apply("Hierarchical"));
		VisualNode object = view.getVisualNodeByName(Object.class.getName());
		VisualEdge edge = (VisualEdge) object.getOutboundVisualEdges().get(0);
		Boundary s = object.getBoundingBox(), t = edge.getVisualTarget().getBoundingBox();
		Coordinate[] route = edge.getCoordinates();
		// Comparing "x,y" strings checks both coordinates at once. The route starts at the bottom
		// centre of the Object box and ends at the top centre of Base's box.
		assertEquals(s.getCenterX() + "," + s.bottom, route[0].getX() + "," + route[0].getY());
		Coordinate end = route[route.length - 1];
		assertEquals(t.getCenterX() + "," + t.top, end.getX() + "," + end.getY());
		// The superclass box sits wholly above its subclass.
		assertTrue(s.bottom < t.top);
	}
}
