/*
 * Exercises GraphLayoutService directly, with no layout controller. The tests register engines,
 * name layout contexts after them, run node and edge layouts on a whole view or on a list of
 * elements, and save and restore context attributes. Most tests build their service through
 * service(), which maps the hierarchical and edge engines to the contexts "layers" and "routes".
 * The others register a random or tree engine with a context of their own. Results are read back
 * from the node boxes and edge coordinates the layout writes.
 */
package com.fensanix.graph.layout;

import static com.fensanix.graph.layout.Views.*;
import static org.junit.Assert.*;

import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.graph.layout.edge.DefaultEdgeLayout;
import com.fensanix.graph.layout.hierarchical.HierarchicalLayout;
import com.fensanix.graph.layout.random.RandomLayout;
import com.fensanix.graph.layout.tree.TreeLayout;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class GraphLayoutServiceTest {

	/**
	 * addLayoutContext takes the registered engine's name first and the new context's name second.
	 * Each call is asserted to succeed, so a missing engine fails here rather than in a later
	 * layout.
	 */
	static GraphLayoutService service() {
		GraphLayoutService service = new GraphLayoutService();
		service.registerLayoutEngine(new HierarchicalLayout());
		service.registerLayoutEngine(new DefaultEdgeLayout());
		assertTrue(service.addLayoutContext("Hierarchical", "layers"));
		assertTrue(service.addLayoutContext("Edge Layout", "routes"));
		return service;
	}

	@Test
	public void theServiceLaysOutNodesAndEdgesUnderItsContexts() throws Exception {
		VisualGraphView view = view(GraphGeneration.randomWorkflow(10));
		GraphLayoutService service = service();
		// The node context comes first and the edge context second. The error flag is checked
		// next, with the service's message as the failure text.
		assertTrue(service.layout(view, "layers", "routes"));
		assertFalse(service.getErrorMessage(), service.error());
		assertNoOverlap(view);
		// 0, 1 asks that every source box end above its target box.
		assertEdgesPoint(view, 0, 1);
		// edges only: a straightened edge gets a route from border to border again
		VisualEdge edge = (VisualEdge) view.getVisualEdges().next();
		Coordinate[] routed = edge.getCoordinates();
		// Only the first and last points are kept, so the route becomes one straight segment.
		Coordinate[] straight = {routed[0], routed[routed.length - 1]};
		edge.setCoordinates(straight);
		// layoutEdges takes the edge context first and the node context second, the reverse of
		// layout.
		assertTrue(service.layoutEdges(view, "routes", "layers"));
		Boundary s = box(edge.getVisualSource()), t = box(edge.getVisualTarget());
		Coordinate[] again = edge.getCoordinates();
		// The new route leaves at the source's bottom border and arrives at the target's top
		// border.
		assertEquals(s.bottom, again[0].getY());
		assertEquals(t.top, again[again.length - 1].getY());
	}

	@Test
	public void aKeptRouteComesBack() throws Exception {
		VisualGraphView view = view(GraphGeneration.treeGraph(2, 2));
		GraphLayoutService service = service();
		service.layout(view, "layers", "routes");
		VisualEdge edge = (VisualEdge) view.getVisualEdges().next();
		Coordinate[] c = edge.getCoordinates();
		// The middle point lies 3000 left of the start at the same height, so its x can be
		// recognised when it comes back.
		Coordinate[] bent = {c[0], new Coordinate(c[0].getX() - 3000, c[0].getY()), c[c.length - 1]};
		edge.setCoordinates(bent);
		// The bent three-point route is stored before the edge is straightened again.
		// internalLoadEdgePoints then puts the stored points back.
		service.keepCurrentEdgesRoute(edge);
		edge.setCoordinates(new Coordinate[] {c[0], c[c.length - 1]});
		service.internalLoadEdgePoints(edge);
		assertEquals(3, edge.getCoordinateCount());
		assertEquals(c[0].getX() - 3000, edge.getCoordinateAt(1).getX());
		// strToCoords followed by coordsToStr must give back the same text unchanged.
		assertEquals("2 1 2 3 4 ", GraphLayoutService.coordsToStr(
				GraphLayoutService.strToCoords("2 1 2 3 4 "), '2'));
	}

	@Test
	public void aConfigurationRestoresTheAttributesOfAContext() throws Exception {
		GraphLayoutService service = service();
		Object distance = service.getLayoutAttribute("layers", "Layer Distance");
		// The snapshot is taken before Direction changes, so it holds the starting value, which
		// the assertion shows as Top to Bottom.
		AttributeSet config = service.getConfiguration(new String[] {"layers"});
		service.setLayoutAttribute("layers", "Direction", "Left to Right");
		service.setConfiguration(config);
		assertEquals("Top to Bottom", service.getLayoutAttribute("layers", "Direction").toString());
		// a service that lacks the context makes it again from its base engine
		GraphLayoutService other = new GraphLayoutService();
		other.registerLayoutEngine(new HierarchicalLayout());
		// other has the Hierarchical engine but no "layers" context. setConfiguration creates the
		// context, and matching the Layer Distance read from the first service shows the
		// attributes came along.
		other.setConfiguration(config);
		assertTrue(other.isValidLayoutContext("layers"));
		assertEquals("Hierarchical", other.getBaseLayoutEngine("layers"));
		assertEquals(distance.toString(), other.getLayoutAttribute("layers", "Layer Distance").toString());
	}

	@Test
	public void aCallerRegistersTheRandomGrid() throws Exception {
		VisualGraphView view = view(GraphGeneration.completeGraph(5));
		GraphLayoutService service = new GraphLayoutService();
		assertTrue(service.registerLayoutEngine(new RandomLayout()));
		assertTrue(service.addLayoutContext("Random", "grid"));
		// "None" is given as the edge context. The test checks only node boxes.
		assertTrue(service.layout(view, "grid", "None"));
		assertNoOverlap(view);
		// five nodes fill a grid of three columns
		int columns = 0;
		// Counts the nodes whose top matches the first node's, that node included. A count of 3
		// out of 5 means a row of three, with the other two in a further row.
		for (VisualNode n : nodes(view)) {
			if (box(n).top == box(nodes(view).get(0)).top) {
				columns++;
			}
		}
		assertEquals(3, columns);
	}

	@Test
	public void aHierarchyLaysOutASelectionWithAnEdgeLeavingIt() throws Exception {
		// The edges are n0 to n1, n0 to n2 and n2 to n3. Every node has an edge, so with three of
		// the four nodes and all three edges selected, at least one edge reaches a node outside
		// the selection.
		VisualGraphView view = view(graph(4, 0, 1, 0, 2, 2, 3));
		List<Object> elements = new ArrayList<Object>(nodes(view).subList(0, 3));
		elements.addAll(edges(view));
		// layout also accepts a plain list of nodes and edges in place of a view.
		assertTrue(service().layout(elements, "layers", "routes"));
	}

	@Test
	public void aTreeLaysOutASelectionWithAnEdgeLeavingIt() throws Exception {
		VisualGraphView view = view(graph(4, 0, 1, 0, 2, 2, 3));
		GraphLayoutService service = new GraphLayoutService();
		assertTrue(service.registerLayoutEngine(new TreeLayout()));
		// The context is named Tree like its engine, and setLayoutAttribute below addresses it by
		// that context name.
		assertTrue(service.addLayoutContext("Tree", "Tree"));
		service.setLayoutAttribute("Tree", "Style", "HV");
		List<Object> elements = new ArrayList<Object>(nodes(view).subList(0, 3));
		elements.addAll(edges(view));
		// null is passed where the other tests give an edge context.
		assertTrue(service.layout(elements, "Tree", null));
	}

	@Test
	public void aSubgraphIsLaidOutWithACallersService() throws Exception {
		// The edges are n0 to n1, n1 to n2 and n1 to n3, so n1 is the parent of n2 and n3 inside
		// the folded group.
		VisualGraphView view = view(graph(4, 0, 1, 1, 2, 1, 3));
		VisualNode n1 = node(view, "n1");
		List<Object> selection = new ArrayList<Object>();
		for (int i = 1; i < 4; i++) {
			// The selection holds the composites of n1, n2 and n3, not their visual nodes.
			// foldSelection groups them, and n1's parent container is then the new subgraph.
			selection.add(node(view, "n" + i).getComposite());
		}
		view.setSelection(selection);
		view.foldSelection();
		VisualSubgraph group = (VisualSubgraph) n1.getParentContainer();
		GraphLayoutService service = new GraphLayoutService();
		assertTrue(service.registerLayoutEngine(new TreeLayout()));
		assertTrue(service.addLayoutContext("Tree", "Tree"));
		// Only the group's own nodes and edges are handed over, and the group runs the caller's
		// service under the Tree context.
		List<Object> elements = new ArrayList<Object>(nodes(group));
		elements.addAll(edges(group));
		assertTrue(group.applyLayout(service, "Tree", elements));
		// n1 above and centred over its children n2 and n3, which stand side by side
		assertNoOverlap(group);
		assertEdgesPoint(group, 0, 1);
		Boundary b2 = box(node(group, "n2")), b3 = box(node(group, "n3"));
		assertEquals(b2.top, b3.top);
		assertEquals(box(n1).getCenterX(), (b2.getCenterX() + b3.getCenterX()) / 2);
		// ports moved before routing: still no edge context to hand them to
		service.setAttribute(GraphLayoutService.AUTO_EDGE_REASSIGNMENT_DIRECTIONDEPENDENT, Boolean.FALSE);
		assertTrue(group.applyLayout(service, "Tree", elements));
	}
}
