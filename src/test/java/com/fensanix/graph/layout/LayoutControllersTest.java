/*
 * Runs each kind of layout controller on a view built by the Views helpers, with animation off,
 * and checks the node boxes and edge routes it writes back. The workflow controllers are checked
 * for direction. The org chart controller is checked for per-node arrangement, pinning and
 * connector flags. The swimlane controller must keep nodes inside lanes of a pool built by hand.
 * One test checks that a deep-copied view is laid out by the controller it carries while the
 * source view stays as it was.
 */
package com.fensanix.graph.layout;

import static com.fensanix.graph.layout.Views.*;
import static org.junit.Assert.*;

import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.layout.controller.FreeWorkflowLayoutController;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.layout.controller.OrgChartLayoutController;
import com.fensanix.graph.layout.controller.SwimlaneLayoutController;
import com.fensanix.graph.layout.controller.WorkflowLayoutController;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphGeneration;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.util.List;
import org.junit.Test;

public class LayoutControllersTest {

	@Test
	public void theWorkflowControllersLayerAWorkflow() throws Exception {
		WorkflowLayoutController workflow = new WorkflowLayoutController();
		VisualGraphView view = view(GraphGeneration.randomWorkflow(12), workflow);
		assertTrue(workflow.apply());
		assertNoOverlap(view);
		assertEquals(WorkflowLayoutController.LeftToRight, workflow.getDirection());
		// 1, 0 asks that each source box end left of its target box, as the default left-to-right
		// direction gives.
		assertEdgesPoint(view, 1, 0);
		// setVertical(true) turns the same controller top to bottom, checked with 0, 1 after the
		// next apply.
		workflow.setVertical(true);
		assertTrue(workflow.apply());
		assertNoOverlap(view);
		assertEdgesPoint(view, 0, 1);

		FreeWorkflowLayoutController free = new FreeWorkflowLayoutController();
		view = view(GraphGeneration.randomWorkflow(12), free);
		// The free workflow controller lays out downward without any setting.
		assertTrue(free.apply());
		assertNoOverlap(view);
		assertEdgesPoint(view, 0, 1);
	}

	@Test
	public void aCopiedViewIsLaidOutByItsOwnController() throws Exception {
		// Each controller type goes through the same check, with a fresh tree and view each round.
		for (LayoutController c : new LayoutController[] {new FreeWorkflowLayoutController(), new OrgChartLayoutController()}) {
			Graph g = GraphGeneration.treeGraph(3, 2);
			VisualGraphView view = view(g, c);
			// These are the source view's boxes before copying, compared again after the copy's
			// layout.
			List<Boundary> before = LayoutRunTest.boxes(view);
			// The copy gets its own client-server controller over g.deepCopy() rather than over g.
			VisualGraphView copy = view.deepCopy(GraphControllerFactory.newInstance().newClientServerGraphController(g.deepCopy()));
			// This is whatever controller deepCopy gave the copy. The source view's controller c
			// is never applied in this test.
			assertTrue(copy.getLayoutController().apply());
			// the copy is laid out, the source view is left alone
			assertNoOverlap(copy);
			LayoutRunTest.assertSameBoxes(before, LayoutRunTest.boxes(view));
		}
	}

	@Test
	public void theWorkflowControllerRecordsTheChildrenAlignment() throws Exception {
		WorkflowLayoutController workflow = new WorkflowLayoutController();
		// n0 has three children, n1, n2 and n3.
		VisualGraphView view = view(graph(4, 0, 1, 0, 2, 0, 3), workflow);
		assertTrue(workflow.apply());
		VisualNode n0 = node(view, "n0");
		// After the first layout n0 is level with n2.
		assertEquals(box(node(view, "n2")).top, box(n0).top);
		// setChildrenAlignment stores its choice as the node's Children Position attribute, and
		// the value 2 shows up there as Head.
		workflow.setChildrenAlignment(n0, 2);
		assertEquals("Head", n0.getLayoutAttributeSet().get("Children Position").getValue());
		assertTrue(workflow.apply());
		// level with one child, no longer centred on the middle one
		assertEquals(box(node(view, "n3")).top, box(n0).top);
	}

	@Test
	public void theOrgChartControllerHonoursArrangementConnectorAndPin() throws Exception {
		OrgChartLayoutController c = new OrgChartLayoutController();
		// The root and its subordinates, taken from its outbound visual nodes, are the nodes the
		// test steers.
		VisualGraphView view = view(GraphGeneration.treeGraph(3, 4), c);
		VisualNode root = node(view, "root");
		List children = root.getOutboundVisualNodes();
		// LIST_LEFT is stored on the root and read back before any layout runs.
		c.setNodeArrangement(root, OrgChartLayoutController.LIST_LEFT);
		assertEquals(OrgChartLayoutController.LIST_LEFT, c.getNodeArrangement(root));
		// a pinned node stays where it is
		VisualNode pinned = (VisualNode) children.get(1);
		// The node is moved to the box (90000, 90000) to (91000, 91000) before it is pinned. Its
		// corner is checked again after apply.
		pinned.layout(90000, 90000, 91000, 91000);
		c.setNodePinned(pinned, true);
		assertTrue(c.getNodePinned(pinned));
		// an association is no line of command: its target becomes a root of its own
		VisualEdge association = (VisualEdge) root.getOutboundVisualEdges().get(0);
		c.setConnector(association, false);
		assertFalse(c.isConnector(association));
		// One apply must honour the arrangement, the pin and the connector flag together.
		assertTrue(c.apply());
		assertNoOverlap(view);
		assertEquals(90000, box(pinned).left);
		assertEquals(90000, box(pinned).top);
		assertEquals(box(root).top, box(association.getVisualTarget()).top);
		// listed: the other subordinates of the root in one column, left of the root
		for (int i = 2; i < 4; i++) {
			// Children 2 and 3 line up on child 2's left edge. Child 1 is pinned elsewhere and is
			// left out of this check.
			assertEquals(box(children.get(2)).left, box(children.get(i)).left);
			assertTrue(box(children.get(i)).right <= box(root).left);
			assertTrue(box(root).bottom <= box(children.get(i)).top);
		}
		// after a layout too, and the next layout keeps both
		VisualEdge other = (VisualEdge) root.getOutboundVisualEdges().get(1);
		// A second edge loses its connector flag after a layout, and the apply that follows must
		// keep both flags false.
		c.setConnector(other, false);
		assertFalse(c.isConnector(other));
		assertTrue(c.apply());
		assertFalse(c.isConnector(other));
		assertFalse(c.isConnector(association));
	}

	@Test
	public void theSwimlaneControllerKeepsNodesInTheirLanes() throws Exception {
		// The view starts from an empty graph, and the pool and lanes are built by hand, in model
		// and view side by side.
		VisualGraphView view = view(F.newGraph());
		GraphViewFactory gvf = GraphViewFactory.newInstance();
		CompositeFactory cf = CompositeFactory.newInstance();
		Graph poolGraph = F.newGraph();
		Subgraph poolModel = F.newSubgraph("pool", poolGraph);
		// The pool's group is made with a null argument, whereas each lane takes the
		// DefaultEmptySubgraphGeo geometry.
		CompositeSwimLanePool poolGroup = cf.newCompositeSwimLanePool(null);
		poolGroup.setSizeAdjustment(2);
		VisualSubgraph pool = gvf.newVisualSubgraph(poolModel, gvf.newVisualGraph(poolGraph), poolGroup);
		// The model node goes into its graph before the visual node goes into the view, and every
		// lane and node below follows the same order.
		view.getGraph().addNode(poolModel);
		view.addVisualNode(pool);
		// three lanes: each one added goes below the others
		VisualSubgraph[] lanes = new VisualSubgraph[3];
		for (int k = 0; k < lanes.length; k++) {
			Graph laneGraph = F.newGraph();
			Subgraph laneModel = F.newSubgraph("lane" + k, laneGraph);
			CompositeSwimLane laneGroup = cf.newCompositeSwimLane(GeometryPool.get("DefaultEmptySubgraphGeo"));
			laneGroup.setSizeAdjustment(2);
			// the lane is as high as its weight, so it keeps its height
			laneGroup.setLaneWeight(1000);
			lanes[k] = gvf.newVisualSubgraph(laneModel, gvf.newVisualGraph(laneGraph), laneGroup);
			poolModel.addNode(laneModel);
			pool.addVisualNode(lanes[k]);
			// Two nodes per lane, each 1000 square. i = 0 spans x 0 to 1000, and i = 1 spans x
			// 2000 to 3000, both at y 0 to 1000.
			VisualNode[] pair = new VisualNode[2];
			for (int i = 0; i < 2; i++) {
				Node n = GraphModelFactory.makeDefaultNode(F, "n" + k + i);
				laneModel.addNode(n);
				lanes[k].addVisualNode(pair[i] = GraphViewFactory.makeDefaultVisualNode(gvf, n, cf.newComposite(null)));
				pair[i].layout(2000 * i, 0, 2000 * i + 1000, 1000);
			}
			// Each lane gets one edge from its first node to its second, added in model and view.
			Edge e = F.newEdge(pair[0].getNode(), pair[1].getNode());
			laneModel.addEdge(e);
			lanes[k].addVisualEdge(gvf.newVisualEdge(e, pair[0], pair[1]));
		}
		SwimlaneLayoutController c = new SwimlaneLayoutController();
		// Animation is turned off before the controller is attached, as Views.view does for the
		// other controllers.
		c.enableAnimation(false);
		view.setLayoutController(c);
		assertTrue(c.apply());
		for (int k = 0; k < lanes.length; k++) {
			// With a weight of 1000 each, the lanes stack at tops 0, 1000 and 2000 for k = 0, 1
			// and 2.
			assertEquals(1000 * k, box(lanes[k]).top);
			assertEquals(2, lanes[k].getVisualNodeCount());
			for (VisualNode n : nodes(lanes[k])) {
				// Node tops of 0 and a 2000 gap between the two left edges show each node kept its
				// place in its lane.
				assertEquals(0, box(n).top);
			}
			assertEquals(2000, Math.abs(box(nodes(lanes[k]).get(0)).left - box(nodes(lanes[k]).get(1)).left));
			VisualEdge e = edges(lanes[k]).get(0);
			Coordinate[] route = e.getCoordinates();
			// The route must start inside the source box and end inside the target box.
			assertTrue(box(e.getVisualSource()).contains(route[0].getX(), route[0].getY()));
			assertTrue(box(e.getVisualTarget()).contains(route[route.length - 1].getX(), route[route.length - 1].getY()));
			for (VisualNode n : nodes(lanes[k])) {
				// Every lane node carries the controller's node layout context.
				assertEquals(c.getNodeLayoutContext(), n.getNodeLayoutContext());
			}
		}
		// lanes higher than their content: the write-back moves nodes, and no layout follows it
		for (int k = 0; k < lanes.length; k++) {
			((CompositeSwimLane) lanes[k].getCompositeGroup()).setLaneWeight(2500);
		}
		// With weight 2500 and nodes 1000 high, each node box must lie between the lane's
		// coordinate-system minimum and maximum on scale 1, which is compared against top and
		// bottom.
		assertTrue(c.apply());
		for (int k = 0; k < lanes.length; k++) {
			assertEquals(2, lanes[k].getVisualNodeCount());
			CoordinateSystem cs = lanes[k].getCompositeGroup().getCoordinateSystem();
			for (VisualNode n : nodes(lanes[k])) {
				assertTrue(cs.getScaleMinimum(1) <= box(n).top && box(n).bottom <= cs.getScaleMaximum(1));
			}
		}
	}
}
