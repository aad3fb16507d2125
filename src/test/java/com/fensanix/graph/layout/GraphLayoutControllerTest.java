/*
 * Runs each family of layout contexts of GraphLayoutController on small generated graphs and
 * checks the shape of the result rather than exact coordinates. Those shapes are no overlap, edge
 * directions, distances from a root, angles around a centre and routes that avoid a node. Each
 * test makes a fresh controller and attaches it to a view through the Views helpers. A refused
 * context makes apply return false and leaves the boxes where they were. Further tests cover
 * layout attributes, the graph position, the node distance, a context for each subgraph and how
 * LayoutUtil reads a port range that wraps past zero degrees.
 */
package com.fensanix.graph.layout;

import static com.fensanix.graph.layout.Views.*;
import static org.junit.Assert.*;

import com.fensanix.graph.layout.controller.GraphLayoutController;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.layout.orgchart.OrgChartLayoutConstants;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class GraphLayoutControllerTest {

	/**
	 * Euclidean distance between the box centres of two nodes; centres at (0,0) and (300,400) are
	 * 500 apart.
	 */
	static double distance(VisualNode a, VisualNode b) {
		Boundary x = box(a), y = box(b);
		return Math.hypot(x.getCenterX() - y.getCenterX(), x.getCenterY() - y.getCenterY());
	}

	@Test
	public void theTreeContextsPlaceParentsBeforeChildren() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(GraphGeneration.treeGraph(3, 2), c);
		for (String context : new String[] {"Tree", GraphLayoutController.TreePlan}) {
			assertTrue(c.apply(context));
			assertNoOverlap(view);
			assertEdgesPoint(view, 0, 1);
		}
		// HV: each child to the right of or below its parent
		assertTrue(c.apply(GraphLayoutController.TreeHV));
		assertNoOverlap(view);
		for (VisualEdge e : edges(view)) {
			Boundary s = box(e.getVisualSource()), t = box(e.getVisualTarget());
			// Under TreeHV each target starts at or after the source's right edge, or at or below
			// its bottom edge.
			assertTrue(s.right <= t.left || s.bottom <= t.top);
		}
		// radial and loop: the grandchildren lie farther from the root than the children
		for (String context : new String[] {GraphLayoutController.TreeRadial, GraphLayoutController.TreeLoop}) {
			assertTrue(c.apply(context));
			assertNoOverlap(view);
			VisualNode root = node(view, "root");
			for (VisualEdge e : edges(view)) {
				// Edges leaving the root are skipped, since their source lies at distance zero and
				// the check would say nothing.
				if (e.getVisualSource() != root) {
					assertTrue(distance(root, (VisualNode) e.getVisualSource()) < distance(root, (VisualNode) e.getVisualTarget()));
				}
			}
		}
	}

	@Test
	public void aTreeContextRefusesACycle() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		// Edges n0 to n1, n1 to n2 and n2 to n0 form a cycle, which the Tree context must refuse.
		VisualGraphView view = view(graph(3, 0, 1, 1, 2, 2, 0), c);
		// The box is copied before apply so the comparison is made against the old values, not
		// against the same live object.
		Boundary before = new Boundary(box(nodes(view).get(1)));
		assertFalse(c.apply("Tree"));
		assertTrue(c.getErrorMessage().contains("not a tree"));
		assertEquals(before.left, box(nodes(view).get(1)).left);
		assertEquals(before.top, box(nodes(view).get(1)).top);
	}

	@Test
	public void anUnknownContextIsRefusedAndKeepsTheLayout() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(graph(3, 0, 1, 1, 2), c);
		assertTrue(c.apply("Tree"));
		Boundary before = new Boundary(box(nodes(view).get(2)));
		// The refusal keeps Tree as the current context and names the unknown context in its
		// message.
		assertFalse(c.apply("Trees"));
		assertTrue(c.getErrorMessage(), c.getErrorMessage().contains("Trees"));
		assertEquals("Tree", c.getNodeLayoutContext());
		assertEquals(before.left, box(nodes(view).get(2)).left);
		assertEquals(before.top, box(nodes(view).get(2)).top);
	}

	@Test
	public void theHierarchicalContextsLayerAlongTheirDirection() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(GraphGeneration.randomWorkflow(12), c);
		// Each row names a context followed by the x and y direction its edges are checked
		// against.
		Object[][] directions = {{"Hierarchical", 0, 1}, {GraphLayoutController.HierarchicalToBottom, 0, 1},
				{GraphLayoutController.HierarchicalToTop, 0, -1}, {GraphLayoutController.HierarchicalToRight, 1, 0},
				{GraphLayoutController.HierarchicalToLeft, -1, 0}};
		for (Object[] d : directions) {
			assertTrue(c.apply((String) d[0]));
			assertNoOverlap(view);
			assertEdgesPoint(view, (Integer) d[1], (Integer) d[2]);
		}
		// the default node distance of the hierarchical contexts, in view units
		view = view(GraphGeneration.treeGraph(2, 3), c = new GraphLayoutController());
		c.setDefaultNodeDistance(400);
		assertTrue(c.apply(GraphLayoutController.HierarchicalToBottom));
		List<Boundary> row = new ArrayList<Boundary>();
		for (Object child : node(view, "root").getOutboundVisualNodes()) {
			row.add(box(child));
		}
		// Sorting the children left to right lets each gap be measured from one right edge to the
		// next left edge; with a distance of 400 both gaps must be 400.
		row.sort((a, b) -> a.left - b.left);
		assertEquals(400, row.get(1).left - row.get(0).right);
		assertEquals(400, row.get(2).left - row.get(1).right);
	}

	@Test
	public void theHierarchicalContextsKeepTheNodeDistanceBetweenPartsAtAGraphPosition() throws Exception {
		// two unconnected parts, side by side across the layers: one node distance (7.5mm) apart
		for (String context : new String[] {GraphLayoutController.HierarchicalToBottom, GraphLayoutController.HierarchicalToRight}) {
			GraphLayoutController c = new GraphLayoutController();
			VisualGraphView view = view(graph(4, 0, 1, 2, 3), c);
			c.setGraphPosition(5000, 7000);
			assertTrue(c.apply(context));
			Boundary first = box(node(view, "n0")), second = box(node(view, "n2"));
			// ToBottom puts the two parts side by side across x and ToRight across y, so the gap
			// is measured in that axis; the == test works because the array holds the same
			// constants.
			assertEquals(context, 750, context == GraphLayoutController.HierarchicalToBottom
					? second.left - first.right : second.top - first.bottom);
		}
	}

	@Test
	public void theOrgChartContextsHangSubordinatesBelow() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(GraphGeneration.treeGraph(3, 3), c);
		String[] contexts = {"OrgChart", GraphLayoutController.OrgChartBalanceCentered, GraphLayoutController.OrgChartBalanceLeft,
				GraphLayoutController.OrgChartBalanceRight, GraphLayoutController.OrgChartListLeft,
				GraphLayoutController.OrgChartListRight, GraphLayoutController.OrgChartListDouble};
		for (String context : contexts) {
			assertTrue(c.apply(context));
			assertNoOverlap(view);
			assertEdgesPoint(view, 0, 1);
		}
		// a list puts the subordinates into one column, one under the other
		c.apply(GraphLayoutController.OrgChartListLeft);
		VisualNode root = node(view, "root");
		for (Object child : root.getOutboundVisualNodes()) {
			assertEquals(box(root.getOutboundVisualNodes().get(0)).left, box(child).left);
		}
		// balanced center: the root above the middle of its subordinates
		c.apply(GraphLayoutController.OrgChartBalanceCentered);
		// left and right span all the children, and the root's centre must lie within one unit of
		// their midpoint.
		int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
		for (Object child : root.getOutboundVisualNodes()) {
			left = Math.min(left, box(child).left);
			right = Math.max(right, box(child).right);
		}
		assertEquals((left + right) / 2.0, box(root).getCenterX(), 1);
	}

	@Test
	public void theCompactOrgChartArrangesNodesOfOneLevel() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(graph(3), c);
		// graph(3) has no edges, so every node is isolated; this call makes the layout include
		// them.
		c.setIgnoreIsolatedNodes(false);
		assertTrue(c.setLayoutAttribute("OrgChart", OrgChartLayoutConstants.DEFAULT_NODE_ARRANGEMENT_DESC, "compact"));
		assertTrue(c.apply("OrgChart"));
		assertNoOverlap(view);
	}

	@Test
	public void circularPutsARingInOrderAroundACenterAndEnergySpreadsAGrid() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		// Edges join n0 to n5 in a ring that closes from n5 back to n0.
		VisualGraphView view = view(graph(6, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 0), c);
		assertTrue(c.apply(GraphLayoutController.Circular));
		assertNoOverlap(view);
		// The centre of the ring is taken as the mean of the six box centres.
		double cx = 0, cy = 0;
		for (VisualNode n : nodes(view)) {
			cx += box(n).getCenterX() / 6.0;
			cy += box(n).getCenterY() / 6.0;
		}
		// walking the ring turns one way around the center, a sixth of a turn per step
		double[] angle = new double[7];
		for (int i = 0; i < 7; i++) {
			Boundary b = box(node(view, "n" + i % 6));
			angle[i] = Math.atan2(b.getCenterY() - cy, b.getCenterX() - cx);
		}
		for (int i = 1; i < 7; i++) {
			// IEEEremainder folds each difference into -pi to pi, so a step across the -pi/pi seam
			// still comes out near pi/3; the sign test makes each step turn the same way as the
			// first.
			double step = Math.IEEEremainder(angle[i] - angle[i - 1], 2 * Math.PI);
			assertEquals(Math.PI / 3, Math.abs(step), 0.2);
			assertTrue(step * Math.IEEEremainder(angle[1] - angle[0], 2 * Math.PI) > 0);
		}
		// energy: a grid keeps its middle node in the middle
		view = view(GraphGeneration.gridGraph(3), c = new GraphLayoutController());
		assertTrue(c.apply(GraphLayoutController.Energy));
		assertNoOverlap(view);
		cx = cy = 0;
		for (VisualNode n : nodes(view)) {
			cx += box(n).getCenterX() / 9.0;
			cy += box(n).getCenterY() / 9.0;
		}
		VisualNode nearest = null;
		for (VisualNode n : nodes(view)) {
			// The node nearest the mean centre must have four neighbours, the middle node of the
			// grid.
			if (nearest == null || Math.hypot(box(n).getCenterX() - cx, box(n).getCenterY() - cy)
					< Math.hypot(box(nearest).getCenterX() - cx, box(nearest).getCenterY() - cy)) {
				nearest = n;
			}
		}
		assertEquals(4, nearest.getInboundVisualNodes().size() + nearest.getOutboundVisualNodes().size());
		// circular and energy start the drawing at the controller's graph position, as hierarchical does
		for (String context : new String[] {GraphLayoutController.Circular, GraphLayoutController.Energy, "Hierarchical"}) {
			c.setGraphPosition(5000, 7000);
			assertTrue(c.apply(context));
			int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
			for (VisualNode n : nodes(view)) {
				left = Math.min(left, box(n).left);
				top = Math.min(top, box(n).top);
			}
			// The leftmost box may begin up to 100 units right of 5000, but the topmost box must
			// start exactly at 7000.
			assertTrue(context, left >= 5000 && left < 5100);
			assertEquals(context, 7000, top);
		}
	}

	@Test
	public void circularPutsEveryNodeOfARingOnOneCircle() throws Exception {
		// Ring sizes 5 and 6 cover an odd and an even ring; node i links to (i + 1) % size, so the
		// last node links back to n0.
		for (int size : new int[] {5, 6}) {
			int[] pairs = new int[2 * size];
			for (int i = 0; i < size; i++) {
				pairs[2 * i] = i;
				pairs[2 * i + 1] = (i + 1) % size;
			}
			GraphLayoutController c = new GraphLayoutController();
			VisualGraphView view = view(graph(size, pairs), c);
			assertTrue(c.apply(GraphLayoutController.Circular));
			double cx = 0, cy = 0;
			for (VisualNode n : nodes(view)) {
				cx += box(n).getCenterX() / (double) size;
				cy += box(n).getCenterY() / (double) size;
			}
			// The radius is measured at n1, and every node must lie within 2 units of it.
			double radius = Math.hypot(box(node(view, "n1")).getCenterX() - cx, box(node(view, "n1")).getCenterY() - cy);
			for (VisualNode n : nodes(view)) {
				assertEquals(n.getNode().getLabel(), radius, Math.hypot(box(n).getCenterX() - cx, box(n).getCenterY() - cy), 2);
			}
		}
	}

	@Test
	public void energyTakesTheAttractionAndRejectionForces() throws Exception {
		// The star is laid out once with the default attraction of 9 and once with 9 + 81 = 90;
		// the stronger pull must make the spoke n0 to n1 more than 100 units shorter.
		double[] spoke = new double[2];
		for (int k = 0; k < 2; k++) {
			GraphLayoutController c = new GraphLayoutController();
			VisualGraphView view = view(graph(6, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5), c);
			assertEquals(9.0, c.getLayoutAttribute(GraphLayoutController.Energy, "Attraction force"));
			assertEquals(4.0, c.getLayoutAttribute(GraphLayoutController.Energy, "Rejection force"));
			assertTrue(c.setLayoutAttribute(GraphLayoutController.Energy, "Attraction force", 9.0 + 81.0 * k));
			assertEquals(9.0 + 81.0 * k, c.getLayoutAttribute(GraphLayoutController.Energy, "Attraction force"));
			assertTrue(c.apply(GraphLayoutController.Energy));
			spoke[k] = distance(node(view, "n0"), node(view, "n1"));
		}
		assertTrue(spoke[0] + " against " + spoke[1], spoke[1] < spoke[0] - 100);
	}

	@Test
	public void theEdgeLayoutsRouteAroundANodeInTheWay() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		VisualGraphView view = view(graph(3, 0, 2), c);
		for (int i = 0; i < 3; i++) {
			// Places the three nodes in a row 3000 units apart, so the edge from the first to the
			// third would run straight through n1.
			nodes(view).get(i).layout(3000 * i, 0, 3000 * i + 1000, 1000);
		}
		Boundary obstacle = box(nodes(view).get(1));
		VisualEdge edge = edges(view).get(0);
		String[] contexts = {GraphLayoutController.DefaultLinkLayout, GraphLayoutController.BunchedLinkLayout,
				GraphLayoutController.RightAngleLinkLayout, GraphLayoutController.SimpleLinkLayout};
		for (String context : contexts) {
			c.setEdgeLayoutContext(context);
			assertTrue(c.applyEdgeLayout());
			Coordinate[] route = edge.getCoordinates();
			assertTrue(route.length > 2);
			assertTrue(box(nodes(view).get(0)).contains(route[0].getX(), route[0].getY()));
			assertTrue(box(nodes(view).get(2)).contains(route[route.length - 1].getX(), route[route.length - 1].getY()));
			for (int i = 1; i < route.length; i++) {
				// no segment enters the box of the node between
				int x0 = Math.min(route[i - 1].getX(), route[i].getX()), x1 = Math.max(route[i - 1].getX(), route[i].getX());
				int y0 = Math.min(route[i - 1].getY(), route[i].getY()), y1 = Math.max(route[i - 1].getY(), route[i].getY());
				// Tests strict overlap of the segment's bounding rectangle with the obstacle, so a
				// segment that only touches its border still passes.
				assertFalse(context, x0 < obstacle.right && obstacle.left < x1 && y0 < obstacle.bottom && obstacle.top < y1);
			}
		}
	}

	@Test
	public void aPortRangeAcrossZeroDegreesFacesEast() throws Exception {
		// Both ranges, -90 to 90 and 350 wrapping round to 40, contain zero degrees and must give
		// EAST.
		for (final double[] range : new double[][] {{-90, 90}, {350, 40}}) {
			// Every method of the proxy node returns a fresh copy of range; the proxy edge answers
			// getSourceNode with that node and any other call with 1L.
			final LayoutableNode node = (LayoutableNode) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {LayoutableNode.class}, (p, m, a) -> range.clone());
			LayoutableEdge edge = (LayoutableEdge) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {LayoutableEdge.class}, (p, m, a) -> m.getName().equals("getSourceNode") ? node : 1L);
			assertEquals(LayoutUtil.EAST, LayoutUtil.getEdgeDirection(edge, true));
		}
	}

	@Test
	public void eachSubgraphIsLaidOutUnderItsOwnContext() throws Exception {
		GraphLayoutController c = new GraphLayoutController();
		// Edges n0 to n1, n1 to n2, n1 to n3, n0 to n4, n4 to n5 and n4 to n6; folding n1 to n3
		// and then n4 to n6 gives two groups, each holding a node and its two children.
		VisualGraphView view = view(graph(7, 0, 1, 1, 2, 1, 3, 0, 4, 4, 5, 4, 6), c);
		VisualSubgraph[] groups = new VisualSubgraph[2];
		for (int k = 0; k < 2; k++) {
			List<Object> selection = new ArrayList<Object>();
			for (int i = 1 + 3 * k; i < 4 + 3 * k; i++) {
				selection.add(node(view, "n" + i).getComposite());
			}
			view.setSelection(selection);
			view.foldSelection();
		}
		int k = 0;
		// Collects the two subgraphs in the view's iteration order.
		for (VisualNode n : nodes(view)) {
			if (n instanceof VisualSubgraph) {
				groups[k++] = (VisualSubgraph) n;
			}
		}
		assertEquals(3, nodes(groups[1]).size());
		// Set before the domain changes, this is the context for the top level, whose edges are
		// checked below to point down.
		c.setNodeLayoutContext(GraphLayoutController.HierarchicalToBottom);
		// a context chosen while a group is selected is that group's own
		c.setLayoutDomain(LayoutController.LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS);
		view.setSelection(Collections.singletonList(groups[0].getComposite()));
		c.setNodeLayoutContext(GraphLayoutController.TreePlan);
		view.setSelection(Collections.singletonList(groups[1].getComposite()));
		c.setNodeLayoutContext(GraphLayoutController.HierarchicalToRight);
		// With nothing selected and the domain back at LAYOUTDOMAIN_ALL, apply lays out the whole
		// view, each group under the context set for it.
		view.unselectAll();
		c.setLayoutDomain(LayoutController.LAYOUTDOMAIN_ALL);
		assertTrue(c.apply());
		assertNoOverlap(view);
		assertEdgesPoint(view, 0, 1);
		assertNoOverlap(groups[0]);
		assertEdgesPoint(groups[0], 0, 1);
		assertNoOverlap(groups[1]);
		// The edges in groups[1] must point right, (1, 0), while the top level and groups[0] point
		// down.
		assertEdgesPoint(groups[1], 1, 0);
	}
}
