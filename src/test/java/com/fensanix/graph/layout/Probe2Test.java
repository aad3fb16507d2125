package com.fensanix.graph.layout;

import static org.junit.Assert.*;

import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.layout.controller.*;
import com.fensanix.graph.model.*;
import com.fensanix.graph.view.*;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import java.util.Iterator;
import org.junit.Test;

public class Probe2Test {
	static void check(VisualGraphView view, String what) {
		java.util.List<VisualNode> ns = new java.util.ArrayList<>();
		for (Iterator it = view.getVisualNodes(); it.hasNext();) ns.add((VisualNode) it.next());
		int ov = 0;
		for (VisualNode a : ns) for (VisualNode b : ns) if (a != b) {
			Boundary x = a.getComposite().getBoundingBox(), y = b.getComposite().getBoundingBox();
			if (x.left < y.right && y.left < x.right && x.top < y.bottom && y.top < x.bottom) ov++;
		}
		int bad = 0, n = 0;
		for (Iterator it = view.getVisualEdges(); it.hasNext();) {
			VisualEdge e = (VisualEdge) it.next(); n++;
			Boundary s = ((VisualNode) e.getVisualSource()).getComposite().getBoundingBox();
			Boundary t = ((VisualNode) e.getVisualTarget()).getComposite().getBoundingBox();
			if (s.bottom > t.top) bad++;
		}
		System.out.println(what + ": overlaps " + ov / 2 + ", edges going up " + bad + " of " + n);
	}
	static VisualGraphView view(Graph g) throws Exception {
		GraphViewFactory.newInstance().loadResources();
		return GraphViewFactory.newInstance().newVisualGraphView(
				GraphControllerFactory.newInstance().newClientServerGraphController(g));
	}
	@Test
	public void workflow() throws Exception {
		VisualGraphView view = view(GraphGeneration.randomWorkflow(12));
		WorkflowLayoutController c = new WorkflowLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		System.out.println("wf " + c.apply() + " " + c.getErrorMessage());
		check(view, "workflow");
		ProbeTest.dump(view);
	}
	@Test
	public void freeWorkflow() throws Exception {
		VisualGraphView view = view(GraphGeneration.randomWorkflow(12));
		FreeWorkflowLayoutController c = new FreeWorkflowLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		System.out.println("fwf " + c.apply() + " " + c.getErrorMessage());
		check(view, "free workflow");
	}
	@Test
	public void hier() throws Exception {
		VisualGraphView view = view(GraphGeneration.randomWorkflow(12));
		GraphLayoutController c = new GraphLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		System.out.println("h " + c.apply("Hierarchical") + " " + c.getErrorMessage());
		check(view, "hier");
	}
	@Test
	public void orgchart() throws Exception {
		VisualGraphView view = view(GraphGeneration.treeGraph(3, 3));
		OrgChartLayoutController c = new OrgChartLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		VisualNode root = null;
		for (Iterator it = view.getVisualNodes(); it.hasNext();) { VisualNode vn = (VisualNode) it.next(); if (vn.getInboundVisualEdges().isEmpty()) root = vn; }
		c.setNodeArrangement(root, OrgChartLayoutController.LIST_LEFT);
		System.out.println("arr " + c.getNodeArrangement(root));
		System.out.println("oc " + c.apply() + " " + c.getErrorMessage());
		check(view, "orgchart");
		ProbeTest.dump(view);
	}
	@Test
	public void obstacle() throws Exception {
		GraphModelFactory f = GraphModelFactory.newInstance();
		Graph g = f.newGraph();
		Node a = GraphModelFactory.makeDefaultNode(f, "a"), b = GraphModelFactory.makeDefaultNode(f, "b"), d = GraphModelFactory.makeDefaultNode(f, "d");
		g.addNode(a); g.addNode(b); g.addNode(d);
		g.addEdge(f.newEdge(a, d));
		VisualGraphView view = view(g);
		int x = 0;
		for (Iterator it = view.getVisualNodes(); it.hasNext(); x += 3000) ((VisualNode) it.next()).layout(x, 0, x + 1000, 1000);
		GraphLayoutController c = new GraphLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		for (String ctx : c.getEdgeLayoutContextList()) {
			c.setEdgeLayoutContext(ctx);
			System.out.println(ctx + " " + c.applyEdgeLayout() + c.getErrorMessage());
			ProbeTest.dump(view);
		}
	}
}
