/*
 * Checks the geometry helpers of VisualOperations, VisualGraphOperations and VisualNodePlacement,
 * and the view's port reassignment, against exact coordinates. Tests apply one operation after
 * another to the same nodes and edges and compare bounding boxes and edge point lists rendered as
 * strings by box and line. Each step starts from the result of the previous one, so every later
 * expected number depends on all the steps before it.
 */
package com.fensanix.graph.view;

import static com.fensanix.graph.view.ViewEditTest.*;
import static org.junit.Assert.*;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graphics.Coordinate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

public class VisualOperationsTest {

	/**
	 * Renders the node's bounding box as text in the form [minX,minY,maxX,maxY], the form the
	 * asserts use.
	 */
	static String box(VisualNode n) {
		return n.getComposite().getBoundingBox().toString();
	}

	/**
	 * Lists the edge's points as x,y pairs separated by single spaces, first point first, using
	 * the xy helper.
	 */
	static String line(VisualEdge e) {
		StringBuilder sb = new StringBuilder();
		Coordinate[] cs = e.getComposite().getCoordinates();
		for (int i = 0; i < cs.length; i++) {
			sb.append(i > 0 ? " " : "").append(xy(cs[i]));
		}
		return sb.toString();
	}

	@Test
	public void zoomCentreFlipRotateTranslateScaleAndSpace() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 500);
		VisualEdge e = edge(g, view, a, b);
		// The nodes are 100 by 100, so the edge runs between the centres (50,50) and (350,550).
		assertEquals("50,50 350,550", line(e));

		// the content (0..400 x 0..600) fills the 1000 x 1000 view, centred across
		VisualOperations.zoomToFit(view);
		// The taller extent decides: 600 units must fit into 1000, giving 1000/600 on both axes,
		// and the 600-wide visible region centred on x 200 runs from -100 to 500.
		assertEquals(1000.0 / 600, view.getScaleX(), 1e-9);
		assertEquals(1000.0 / 600, view.getScaleY(), 1e-9);
		assertEquals("[-100,0,500,600]", VisualOperations.computeVisibleRegion(view).toString());

		VisualOperations.centerGraph(view, view.getVisualNodesCollection());
		// Centring shifts the 400 by 600 content by (300,200) into the 1000 by 1000 view: a moves
		// from [0,0,100,100] to [300,200,400,300].
		assertEquals("[300,200,400,300]", box(a));
		assertEquals("[600,700,700,800]", box(b));
		assertEquals("[300,200,700,800]", VisualOperations.computeBoundingBox(view.getVisualNodesCollection()).toString());
		assertEquals(new java.awt.Rectangle(300, 200, 400, 600), VisualOperations.computeBounds(view.getVisualNodes()));
		// the edge follows its nodes
		assertEquals("350,250 650,750", line(e));

		List comps = Arrays.asList(new Object[] {a.getComposite(), b.getComposite()});
		// Mirrors x about the middle of 0..1000 and leaves y alone: a's 300..400 becomes 600..700.
		VisualOperations.flip(comps.iterator(), -1, 1, 0, 0, 1000, 1000);
		assertEquals("[600,200,700,300]", box(a));
		assertEquals("[300,700,400,800]", box(b));
		// A quarter turn about (500,500): a's centre (650,250), offset (150,-250), maps to offset
		// (250,150), giving centre (750,650).
		VisualOperations.rotate(comps.iterator(), Math.PI / 2, 0, 0, 1000, 1000);
		assertEquals("[700,600,800,700]", box(a));
		assertEquals("[200,300,300,400]", box(b));
		VisualOperations.translate(view.getVisualNodes(), Transform2D.createTranslation(10, 20));
		assertEquals("[710,620,810,720]", box(a));
		// The edge runs from a's centre (760,670) to b's (260,370), since its end points follow
		// the translated nodes.
		assertEquals("760,670 260,370", line(e));
		// nothing selected: every composite is scaled about the centre of all
		VisualOperations.applyScale(view, 2, 2);
		// Scaling moves centres, not sizes: the centre of all is (510,520), a's centre is
		// (250,150) away, which doubles to (500,300), giving the box [960,770,1060,870].
		assertEquals("[960,770,1060,870]", box(a));
		assertEquals("[-40,170,60,270]", box(b));

		a.getComposite().setBoundingBox(0, 100, 0, 100);
		b.getComposite().setBoundingBox(50, 150, 50, 150);
		// b overlaps a at first; autospacing leaves a in place and pushes b to [100,100,200,200],
		// where the two boxes just touch.
		VisualOperations.autospaceAroundVisualNode(view, a);
		assertEquals("[0,0,100,100]", box(a));
		assertEquals("[100,100,200,200]", box(b));
	}

	@Test
	public void fitCentreAndScaleAtNegativeCoordinates() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 500);
		// the centres (50,50) and (350,550) are centred on (600,300), then scaled 3 x 1 about it
		double[] cs = {50, 50, 350, 550};
		// The node boxes span 400 by 600 against a 1200 by 600 target, so x scales by 3 and y by
		// 1: x 50 lies 150 left of 200, moves to 600 and ends 450 left of it, at 150.
		VisualOperations.fit(view.getVisualNodesCollection(), new java.awt.Rectangle(0, 0, 1200, 600)).apply(cs);
		assertEquals("[150.0, 50.0, 1050.0, 550.0]", Arrays.toString(cs));

		a.getComposite().setBoundingBox(-500, -400, -500, -400);
		b.getComposite().setBoundingBox(-300, -200, -300, -200);
		// Nothing is selected, and the bounds cover both nodes, as minX, minY, maxX, maxY.
		assertEquals("[-500.0, -500.0, -200.0, -200.0]", Arrays.toString(VisualOperations.findBoundsVisualGraphOrSelection(view)));
		cs = new double[] {0, 0};
		// The transform moves the bounds' centre (-350,-350) onto the given point (0,0), which
		// shifts every point by (350,350).
		VisualOperations.center(view.getVisualNodes(), 0, 0).apply(cs);
		assertEquals("[350.0, 350.0]", Arrays.toString(cs));
		// scaled about the centre of the bounds, (-350,-350)
		VisualOperations.applyScale(view, 2, 2);
		assertEquals("[-600,-600,-500,-500]", box(a));
		assertEquals("[-200,-200,-100,-100]", box(b));
	}

	/**
	 * Connects node a's port number pa to node b's port number pb, both indexes into the nodes'
	 * port lists.
	 */
	static VisualEdge cross(VisualGraphView view, VisualNode a, int pa, VisualNode b, int pb) {
		return VisualGraphOperations.createVisualEdge(view, a, (VisualPort) a.getVisualPorts().get(pa), b, (VisualPort) b.getVisualPorts().get(pb));
	}

	@Test
	public void edgesBetweenNodesAtDifferentDepths() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode t = node(g, view, "t", 0, 0);
		VisualSubgraph s = subgraph(g, view, "s"), u = subgraph(g, view, "u");
		VisualNode w = node(s.getSubgraph(), s, "w", 0, 0);
		VisualSubgraph b = subgraph(s.getSubgraph(), s, "b");
		VisualNode x = node(b.getSubgraph(), b, "x", 0, 0), z = node(u.getSubgraph(), u, "z", 0, 0);
		Object x0 = x.getVisualPorts().get(0), x4 = x.getVisualPorts().get(4);
		// each end is the node or its ancestor below the deepest common container, on the port
		// that wraps the original one level by level
		VisualEdge tx = cross(view, t, 0, x, 0);
		assertSame(view, tx.getParentContainer());
		assertSame(s, tx.getVisualTarget());
		assertSame(x0, tx.getVisualTargetPort().getWrappedVisualPort().getWrappedVisualPort());
		// w and x share s, so the edge lives in s, with w itself as its source and a target port
		// that wraps x0 only once.
		VisualEdge wx = cross(view, w, 0, x, 0);
		assertSame(s, wx.getParentContainer());
		assertSame(w, wx.getVisualSource());
		assertSame(x0, wx.getVisualTargetPort().getWrappedVisualPort());
		VisualEdge xt = cross(view, x, 0, t, 0);
		assertSame(view, xt.getParentContainer());
		assertSame(s, xt.getVisualSource());
		assertSame(t, xt.getVisualTarget());
		assertSame(x0, xt.getVisualSourcePort().getWrappedVisualPort().getWrappedVisualPort());
		// z and x sit in different subgraphs, so the edge joins u and s, and the model graph also
		// gets an edge under the same ID.
		VisualEdge zx = cross(view, z, 0, x, 4);
		assertSame(u, zx.getVisualSource());
		assertSame(s, zx.getVisualTargetPort().getVisualNode());
		assertSame(x4, zx.getVisualTargetPort().getWrappedVisualPort().getWrappedVisualPort());
		assertNotNull(g.getEdgeByID(zx.getID()));
	}

	@Test
	public void straightAndOrthogonalEdges() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 500);
		VisualEdge e = edge(g, view, a, b);
		e.getComposite().setCoordinates(new Coordinate[] {new Coordinate(50, 50), new Coordinate(5, 5), new Coordinate(350, 550)});
		VisualOperations.makeStraightLine(e);
		assertEquals("50,50 350,550", line(e));
		// bent at half height between the centres; the ends move to the bottom of a and the top of b
		VisualOperations.makeOrthogonalVerticalLine(view, e);
		assertEquals("50,50 50,300 350,300 350,550", line(e));
		assertSame(a.getVisualPorts().get(2), e.getVisualSourcePort());
		assertSame(b.getVisualPorts().get(1), e.getVisualTargetPort());
		// bent at half width; the ends move to the right of a and the left of b
		VisualOperations.makeOrthogonalHorizontalLine(view, e);
		assertEquals("50,50 200,50 200,550 350,550", line(e));
		assertSame(a.getVisualPorts().get(4), e.getVisualSourcePort());
		assertSame(b.getVisualPorts().get(3), e.getVisualTargetPort());
	}

	@Test
	public void placeNodesAndReassignPorts() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		VisualNode a = node(g, view, "a", 0, 0), b = node(g, view, "b", 300, 300);
		VisualEdge e = edge(g, view, a, b);
		view.portsReassignment(new VisualPortAssignmentPredicate.TopToBottomPredicate());
		// Top to bottom: the edge leaves a at its bottom middle (50,100) and enters b at its top
		// middle (350,300); left to right uses a's right middle and b's left middle instead.
		assertEquals("50,100 350,300", line(e));
		view.portsReassignment(new VisualPortAssignmentPredicate.LeftToRightPredicate());
		assertEquals("100,50 300,350", line(e));
		view.portsReassignment(new VisualPortAssignmentPredicate.CenterBothPredicate());
		assertEquals("50,50 350,350", line(e));

		// The two nodes end up on opposite sides of the origin, their boxes starting at x 500 and
		// -500 with y 0, and the edge again joins their centres.
		VisualNodePlacement.circular(view, 1000, 500);
		assertEquals("[500,0,600,100]", box(a));
		assertEquals("[-500,0,-400,100]", box(b));
		assertEquals("550,50 -450,50", line(e));
		VisualNodePlacement.origin(view);
		assertEquals("[0,0,100,100]", box(a));
		assertEquals("[0,0,100,100]", box(b));
		VisualNodePlacement.random(view, 1000, 2000, 500, 500);
		// Placement is random, so only the ranges are checked: x from 1000 to 1500 and y from 2000
		// to 2500, ends included.
		for (Iterator it = view.getVisualNodes(); it.hasNext();) {
			Coordinate c = ((VisualNode) it.next()).getComposite().getLocation();
			assertTrue(c.components[0] >= 1000 && c.components[0] <= 1500);
			assertTrue(c.components[1] >= 2000 && c.components[1] <= 2500);
		}
	}

	@Test
	public void reassignedEdgesTakePortsWithRoomLeftUnderTheirCardinality() throws Exception {
		Graph g = F.newGraph();
		VisualGraphView view = view(g);
		// a's five ports each take one edge in and one out
		List ports = new ArrayList();
		for (int i = 1; i <= 5; i++) {
			ports.add(F.newPort(F.newPortDenotation("port" + i, true, true, 1, 1)));
		}
		Node n = F.newNode("a", ports);
		g.addNode(n);
		// The node with the five limited ports gets a composite of its own, with a 0..200
		// coordinate system and a 100 by 100 box.
		Composite c = CompositeFactory.newInstance().newComposite(
				CoordinateSystemPool.parse("x=Lin[min=0.0;max=200.0],y=Lin[min=0.0;max=200.0]"));
		c.setBoundingBox(0, 100, 0, 100);
		VisualNode a = GraphViewFactory.makeDefaultVisualNode(VF, n, c);
		view.addVisualNode(a);
		VisualEdge e = edge(g, view, a, node(g, view, "b", 300, 300));
		// the first free port by direction: a's bottom port, still empty
		view.portsReassignment(new VisualPortAssignmentPredicate.TopToBottomPredicate());
		assertEquals("50,100 350,300", line(e));
		view.portsReassignment(new VisualPortAssignmentPredicate.CenterBothPredicate());
		// the nearest port by direction, as well
		view.portsReassignment(new VisualPortAssignmentPredicate.DirectionPredicate(1, 270));
		// Only the source end is compared: it is a's bottom middle again, as after the
		// top-to-bottom pass.
		assertEquals("50,100", line(e).split(" ")[0]);
	}
}
