package com.fensanix.graph.layout;

import static org.junit.Assert.*;

import com.fensanix.graph.controller.GraphControllerFactory;
import com.fensanix.graph.layout.controller.GraphLayoutController;
import com.fensanix.graph.model.*;
import com.fensanix.graph.view.*;
import com.fensanix.graphics.Boundary;
import java.util.Iterator;
import org.junit.Test;

public class ProbeTest {
	static VisualGraphView view(Graph g) throws Exception {
		GraphViewFactory.newInstance().loadResources();
		return GraphViewFactory.newInstance().newVisualGraphView(
				GraphControllerFactory.newInstance().newClientServerGraphController(g));
	}
	static void dump(VisualGraphView view) {
		for (Iterator it = view.getVisualNodes(); it.hasNext();) {
			VisualNode vn = (VisualNode) it.next();
			Boundary b = vn.getComposite().getBoundingBox(); System.out.println("  " + vn.getID() + " " + b.left+","+b.top+","+b.right+","+b.bottom);
		}
		for (Iterator it = view.getVisualEdges(); it.hasNext();) {
			VisualEdge ve = (VisualEdge) it.next();
			StringBuilder sb = new StringBuilder();
			com.fensanix.graphics.Coordinate[] c = ve.getCoordinates();
			for (int i = 0; c != null && i < c.length; i++) sb.append(c[i].components[0]).append(',').append(c[i].components[1]).append(' ');
			System.out.println("  e" + ve.getID() + " " + sb);
		}
	}
	@Test
	public void probe() throws Exception {
		Graph graph = GraphGeneration.treeGraph(2, 3);
		VisualGraphView view = view(graph);
		GraphLayoutController c = new GraphLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		for (String ctx : c.getNodeLayoutContextList()) {
			boolean ok = c.apply(ctx);
			System.out.println(ctx + " -> " + ok + " " + c.getErrorMessage());
			dump(view);
		}
		c.setNodeLayoutContext("None");
		for (String ctx : c.getEdgeLayoutContextList()) {
			c.setEdgeLayoutContext(ctx);
			boolean ok = c.apply();
			System.out.println("EDGE " + ctx + " -> " + ok + " " + c.getErrorMessage());
			dump(view);
		}
		GraphModelFactory f = GraphModelFactory.newInstance();
		Graph g = f.newGraph();
		Node a = GraphModelFactory.makeDefaultNode(f, "a"), b = GraphModelFactory.makeDefaultNode(f, "b"), d = GraphModelFactory.makeDefaultNode(f, "d");
		g.addNode(a); g.addNode(b); g.addNode(d);
		g.addEdge(f.newEdge(a, b)); g.addEdge(f.newEdge(b, d)); g.addEdge(f.newEdge(d, a));
		view = view(g);
		c = new GraphLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		System.out.println("cycle tree " + c.apply("Tree") + " " + c.getErrorMessage());
		dump(view);
	}
}
