package com.fensanix.graph.layout;

import static org.junit.Assert.*;

import com.fensanix.graph.layout.controller.*;
import com.fensanix.graph.model.*;
import com.fensanix.graph.view.*;
import com.fensanix.graphics.Boundary;
import java.util.Iterator;
import org.junit.Test;

public class Probe3Test {
	@Test
	public void subgraphs() throws Exception {
		GraphModelFactory f = GraphModelFactory.newInstance();
		Graph g = f.newGraph();
		Node o = GraphModelFactory.makeDefaultNode(f, "o");
		g.addNode(o);
		Subgraph[] subs = new Subgraph[2];
		for (int k = 0; k < 2; k++) {
			Subgraph s = f.newSubgraph("s" + k, f.newGraph());
			g.addNode(s);
			Node r = GraphModelFactory.makeDefaultNode(f, "r" + k);
			s.addNode(r);
			for (int i = 0; i < 3; i++) {
				Node c = GraphModelFactory.makeDefaultNode(f, "c" + k + i);
				s.addNode(c);
				s.addEdge(f.newEdge(r, c));
			}
			g.addEdge(f.newEdge(o, s));
			subs[k] = s;
		}
		VisualGraphView view = GraphLayoutServiceTest.view(g);
		GraphLayoutController c = new GraphLayoutController();
		c.enableAnimation(false);
		view.setLayoutController(c);
		VisualSubgraph v0 = null, v1 = null;
		for (Iterator it = view.getVisualNodes(); it.hasNext();) {
			VisualNode vn = (VisualNode) it.next();
			System.out.println(vn.getClass().getSimpleName() + " " + vn.getID());
			if (vn instanceof VisualSubgraph) { if (v0 == null) v0 = (VisualSubgraph) vn; else v1 = (VisualSubgraph) vn; }
		}
		v0.setNodeLayoutContext("Tree");
		v1.setNodeLayoutContext("Hierarchical left to right");
		System.out.println(c.apply("Hierarchical") + " " + c.getErrorMessage());
		ProbeTest.dump(view);
		for (VisualSubgraph v : new VisualSubgraph[] {v0, v1}) {
			System.out.println("sub " + v.getID() + " ctx " + v.getNodeLayoutContext());
			for (Iterator it = v.getVisualNodes(); it.hasNext();) {
				VisualNode vn = (VisualNode) it.next();
				Boundary b = vn.getComposite().getBoundingBox(); System.out.println("  " + vn.getID() + " " + b.left+","+b.top+","+b.right+","+b.bottom);
			}
		}
	}
}
