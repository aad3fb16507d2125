/*
 * Builds the default view's implementations of the visual graph types (ports, nodes, subgraphs,
 * edges, graphs, graph views and port denotations), each by a direct constructor call with the
 * arguments passed through. The edge overloads that take no CompositeLine all end in the
 * six-argument info overload, which makes a new line of its own. loadResources pools an
 * edge-creation icon and then loads geometry and style definitions from XML resources, reporting
 * the first failure as false. The Class objects used to anchor those resource loads are looked up
 * by name once and cached in static fields.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.style.StyleService;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLParseException;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeInfo;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeInfo;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortDenotation;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.ImagePool;
import com.fensanix.graphics.ImagePoolingException;

import java.util.List;

public class GraphViewFactoryImpl extends GraphViewFactory {
	
	public VisualPort newVisualPort(VisualPortDenotation denotation,
			int internalPortIndex, int externalPortID, Port wrappedPort) {
		return new DefaultVisualPort(denotation, internalPortIndex, externalPortID, wrappedPort);
	}
	
	public VisualNode newVisualNode(Node wrappedNode, List visualPorts, Composite composite) {
		return new DefaultVisualNode(wrappedNode, visualPorts, composite);
	}

	public VisualNode newVisualNode(Node wrappedNode, List visualPorts, VisualNodeInfo info, Composite composite) {
		return new DefaultVisualNode(wrappedNode, visualPorts, info, composite);
	}

	public VisualNode newVisualNode(Node wrappedNode, GeometryDescriptor descriptor) throws GeometryNotSupportedException {
		return new DefaultVisualNode(wrappedNode, descriptor);
	}

	public VisualNode newVisualNode(Node wrappedNode, VisualNodeInfo info, GeometryDescriptor descriptor)
			throws GeometryNotSupportedException {
		return new DefaultVisualNode(wrappedNode, info, descriptor);
	}

	public VisualSubgraph newVisualSubgraph(Subgraph wrappedSubgraph, VisualGraph visualGraph, CompositeGroup compositeGroup) {
		return new DefaultVisualSubgraph(wrappedSubgraph, visualGraph, compositeGroup);
	}

	public VisualSubgraph newVisualSubgraph(Subgraph wrappedSubgraph, VisualNodeInfo info, VisualGraph visualGraph, CompositeGroup compositeGroup) {
		return new DefaultVisualSubgraph(wrappedSubgraph, info, visualGraph, compositeGroup);
	}

	public VisualSubgraph newVisualSubgraph(Graph parentGraph, Subgraph wrappedSubgraph, GeometryDescriptor descriptor)
			throws GeometryNotSupportedException {
		return new DefaultVisualSubgraph(parentGraph, wrappedSubgraph, descriptor);
	}

	public VisualSubgraph newVisualSubgraph(Graph parentGraph, Subgraph wrappedSubgraph, VisualNodeInfo info,
			GeometryDescriptor descriptor) throws GeometryNotSupportedException {
		return new DefaultVisualSubgraph(parentGraph, wrappedSubgraph, info, descriptor);
	}

	public VisualEdge newVisualEdge(Edge wrappedEdge, VisualNode visualSourceNode, VisualNode visualTargetNode, CompositeLine compositeLine) {
		return new DefaultVisualEdge(wrappedEdge, visualSourceNode, visualTargetNode, compositeLine);
	}

	public VisualEdge newVisualEdge(Edge wrappedEdge, VisualNode visualSourceNode, VisualNode visualTargetNode, VisualEdgeInfo info, CompositeLine compositeLine) {
		return new DefaultVisualEdge(wrappedEdge, visualSourceNode, visualTargetNode, info, compositeLine);
	}

	/**
	 * The cast to VisualEdgeInfo is needed because a bare null would match both this overload's
	 * info and CompositeLine siblings, which is a compile-time ambiguity; with the cast the call
	 * reaches the info overload below.
	 */
	public VisualEdge newVisualEdge(Edge wrappedEdge, VisualNode visualSourceNode, VisualNode visualTargetNode) {
		return newVisualEdge(wrappedEdge, visualSourceNode, visualTargetNode, (VisualEdgeInfo)null);
	}
	
	/**
	 * Source and target ports are passed as null, and because info is typed VisualEdgeInfo the
	 * six-argument call resolves to the overload that creates its own line rather than the one
	 * taking a CompositeLine.
	 */
	public VisualEdge newVisualEdge(Edge wrappedEdge, VisualNode visualSourceNode, VisualNode visualTargetNode, VisualEdgeInfo info) {
		return newVisualEdge(wrappedEdge, visualSourceNode, visualTargetNode, null, null, info);
	}

	/**
	 * Every call gets a new factory and a new line whose endpoints are fixed at (0,0) and
	 * (200,200); nothing here ties them to the positions of the two nodes or ports.
	 */
	public VisualEdge newVisualEdge(Edge wrappedEdge, VisualNode visualSourceNode, VisualNode visualTargetNode,
			VisualPort visualSourcePort, VisualPort visualTargetPort, VisualEdgeInfo info) {
		CompositeFactory factory = CompositeFactory.newInstance();
		CompositeLine line = factory.newCompositeLine();
		line.setStartingLocation(new Coordinate(0, 0));
		line.setEndingLocation(new Coordinate(200, 200));
		return new DefaultVisualEdge(wrappedEdge, visualSourceNode, visualTargetNode, visualSourcePort, visualTargetPort, info, line);
	}

	/**
	 * Passes a null VisualEdgeInfo, so the edge is built with the given line and no info.
	 */
	public VisualEdge newVisualEdge(Edge wrappedEdge, VisualNode visualSourceNode, VisualNode visualTargetNode,
			VisualPort visualSourcePort, VisualPort visualTargetPort, CompositeLine compositeLine) {
		return new DefaultVisualEdge(wrappedEdge, visualSourceNode, visualTargetNode, visualSourcePort, visualTargetPort, null, compositeLine);
	}

	public VisualEdge newVisualEdge(Edge wrappedEdge, VisualNode visualSourceNode, VisualNode visualTargetNode,
			VisualPort visualSourcePort, VisualPort visualTargetPort, VisualEdgeInfo info, CompositeLine compositeLine) {
		return new DefaultVisualEdge(wrappedEdge, visualSourceNode, visualTargetNode, visualSourcePort, visualTargetPort, info, compositeLine);
	}

	public VisualGraph newVisualGraph(Graph wrappedGraph, String defaultNodeGeometry, String defaultNodeStyle, String defaultEdgeStyle) {
		return new DefaultVisualGraph(wrappedGraph, defaultNodeGeometry,
				defaultNodeStyle, defaultEdgeStyle);
	}

	public VisualGraph newVisualGraph(Graph wrappedGraph) {
		return new DefaultVisualGraph(wrappedGraph);
	}

	public VisualGraphView newVisualGraphView(GraphController controller) {
		return new DefaultVisualGraphView(controller);
	}
	
	public VisualGraphView newVisualGraphView(GraphController controller, String coordinateSystemNameWithReflection,
			String coordinateSystemNameWithoutReflection, String defaultEdgeStyle) {
		return new DefaultVisualGraphView(controller, coordinateSystemNameWithReflection, coordinateSystemNameWithoutReflection, defaultEdgeStyle);
	}

	/**
	 * The parameter array goes to DefaultVisualPortDenotation as given; its meaning and expected
	 * length are defined there.
	 */
	public VisualPortDenotation newVisualPortDenotation(double[] param) {
	    return new DefaultVisualPortDenotation(param);
	}
	
	/**
	 * Delegates to the static variant so resources can also be loaded without a factory instance.
	 */
	public boolean loadResources() {
		return internalLoadResources();
	}

	/**
	 * Steps run in order and stop at the first failure: if the icon cannot be pooled, geometries
	 * and styles are not loaded, and a read or parse error in geometry.xml skips styles.xml. The
	 * result is true only when all three loads succeed; exceptions other than the caught ones
	 * propagate.
	 */
	public static final boolean internalLoadResources() {
		try {
			ImagePool.loadAndPool(getGraphViewFactoryImplClass(), "OverlayEdgeCreationIcon", "resource/icons/plus.gif");
		} catch (ImagePoolingException ipe) {
			return false;
		}
		try {
			GraphGeometryService.loadGeometriesFromResource("resource/geometry.xml", getDefaultVisualGraphViewClass(), false);
			StyleService.loadStylesFromResource("resource/styles.xml", getDefaultVisualGraphViewClass(), false);
		} catch (ReadException | XMLParseException re) {
			return false;
		}
		return true;
	}

	/**
	 * Null until getGraphViewFactoryImplClass first runs; after that it holds the looked-up Class.
	 */
	static Class graphViewFactoryImplClass;

	/**
	 * Lazy lookup with no synchronization, so concurrent first calls may each call loadClass
	 * before the field is set.
	 */
	static Class getGraphViewFactoryImplClass()
	{
		if (graphViewFactoryImplClass == null)
		{
			graphViewFactoryImplClass = loadClass("com.fensanix.graph.defaultview.GraphViewFactoryImpl");
		}
		return graphViewFactoryImplClass;
	}

	/**
	 * Null until getDefaultVisualGraphViewClass first runs; it anchors both XML resource loads in
	 * internalLoadResources.
	 */
	static Class defaultVisualGraphViewClass;

	static Class getDefaultVisualGraphViewClass()
	{
		if (defaultVisualGraphViewClass == null)
		{
			defaultVisualGraphViewClass = loadClass("com.fensanix.graph.defaultview.DefaultVisualGraphView");
		}
		return defaultVisualGraphViewClass;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers need no throws
	 * clause; only the message is carried over, not the cause.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

}
