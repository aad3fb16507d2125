package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.layout.EdgeCoordinateInfo;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;

/**
 * VisualEdgeUtil is a class containing package visible utility methods
 * for the classes DefaultVisualEdge, DefaultVisualGraphView and
 * DefaultVisualSubgraph.
 */
class VisualEdgeUtil {

	/**
	 * Decides if an edge is isolated or not.
	 */
	static final boolean isIsolated(VisualEdge edge) {

		// Missing source, missing target, or a self-loop (source equal to target) all count as
		// isolated.
		if (edge.getVisualSource() == null || edge.getVisualTarget() == null
				|| edge.getVisualSource() == edge.getVisualTarget()) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the model edge from the given container, ignoring an
	 * IllegalEdgeException.
	 */
	static final void removeEdge_nothrow(GraphObjectContainer parentGraph,
			Edge edge) {
		// A null container is a no-op, and an IllegalEdgeException from the removal is swallowed.
		if (parentGraph != null) {
			try {
				parentGraph.removeEdge(edge);
			} catch (IllegalEdgeException illegalEdgeEx) {
				// ignored
			}
		}
	}
	
	/**
	 * Removes the visual edge from the given container, if any.
	 */
	static final void removeVisualEdge(VisualGraphObjectContainer parentGraph,
			VisualEdge edge) throws IllegalEdgeException {
		// A null container is a no-op; otherwise any IllegalEdgeException propagates to the
		// caller.
		if (parentGraph != null) {
			parentGraph.removeVisualEdge(edge);
		}
	}
	
	/**
	 * Removes the visual edge from the given container, ignoring an
	 * IllegalEdgeException.
	 */
	static final void removeVisualEdge_nothrow(
			VisualGraphObjectContainer parentGraph, VisualEdge edge) {
		try {
			removeVisualEdge(parentGraph, edge);
		} catch (IllegalEdgeException illegalEdgeEx) {
			// ignored
		}
	}
	
	/**
	 * Removes the isolated visual edge from the given container, if any.
	 */
	static final void removeIsolatedVisualEdge(
			VisualGraphObjectContainer parentGraph, VisualEdge edge)
			throws IllegalEdgeException {
		// A null container is a no-op; otherwise any IllegalEdgeException propagates to the
		// caller.
		if (parentGraph != null) {
			parentGraph.removeIsolatedVisualEdge(edge);
		}
	}

	/**
	 * Removes the isolated visual edge from the given container, ignoring
	 * an IllegalEdgeException.
	 */
	static final void removeIsolatedVisualEdge_nothrow(
			VisualGraphObjectContainer parentGraph, VisualEdge edge) {
		try {
			removeIsolatedVisualEdge(parentGraph, edge);
		} catch (IllegalEdgeException illegalEdgeEx) {
			// ignored
		}
	}

	/**
	 * Unconnects an edge from the given node, delegating to the
	 * implementation for the concrete container type.
	 */
	static final void unconnectVisualEdge(
			VisualGraphObjectContainer parentGraph, VisualNode visualNode,
			VisualEdge visualEdge) {
		// Container types other than these two are left unchanged.
		if (parentGraph instanceof DefaultVisualGraphView) {
			unconnectVisualEdge((DefaultVisualGraphView) parentGraph,
					visualNode, visualEdge);
		} else if (parentGraph instanceof DefaultVisualSubgraph) {
			unconnectVisualEdge((DefaultVisualSubgraph) parentGraph, visualNode,
					visualEdge);
		}
	}

	/**
	 * Unconnects an edge from the given node of a graph view.
	 */
	static final void unconnectVisualEdge(DefaultVisualGraphView parentGraph,
			VisualNode visualNode, VisualEdge edge) {

		// nothing to unconnect without a node
		if (visualNode == null) {
			return;
		}

		Graph modelgraph = parentGraph.getGraph();
		VisualNode old_source = edge.getVisualSource();
		VisualNode old_target = edge.getVisualTarget();
		VisualPort old_sourcePort = edge.getVisualSourcePort();
		VisualPort old_targetPort = edge.getVisualTargetPort();
		// The id and the old ends are read before anything is cleared, because the detach events
		// must report the edge's connected state after its fields are already null.
		long old_id = edge.getID();

		/*
		 * Handle the case that the start- and end node of the visual edge is
		 * the given node.
		 */
		if ((old_source == visualNode) && (old_target == visualNode)) {

			/*
			 * Unregister from start port and set the
			 * visual edge's start node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualSourcePort(), edge);
			((DefaultVisualEdge) edge).setVisualSourceAndPort(null, null);
			edge.getEdge().setSourceInternal(null);

			/*
			 * Unregister from end port and set the
			 * visual edge's end node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualTargetPort(), edge);
			((DefaultVisualEdge) edge).setVisualTargetAndPort(null, null);
			edge.getEdge().setTargetInternal(null);

			parentGraph.fireEdgeDetachedSource(12, edge,
					edge.getID(), parentGraph, old_sourcePort, old_source,
					old_source.getID(), old_source.getParentContainer());
			
			parentGraph.fireEdgeDetachedTarget(12, edge,
					edge.getID(), parentGraph, old_targetPort, old_target,
					old_target.getID(), old_target.getParentContainer());
		} else if ((old_source == visualNode) && (old_target == null)) {

			/*
			 * Unregister from start port and set the
			 * visual edge's start node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualSourcePort(), edge);
			((DefaultVisualEdge) edge).setVisualSourceAndPort(null, null);
			edge.getEdge().setSourceInternal(null);

			parentGraph.fireEdgeDetachedSource(12, edge,
					edge.getID(), parentGraph, old_sourcePort, old_source,
					old_source.getID(), old_source.getParentContainer());
		} else if ((old_source == null) && (old_target == visualNode)) {

			/*
			 * Unregister from end port and set the
			 * visual edge's end node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualTargetPort(), edge);
			((DefaultVisualEdge) edge).setVisualTargetAndPort(null, null);
			edge.getEdge().setTargetInternal(null);

			parentGraph.fireEdgeDetachedTarget(12, edge,
					edge.getID(), parentGraph, old_targetPort, old_target,
					old_target.getID(), old_target.getParentContainer());
		} else if (old_source == visualNode) {

			// remark: edge remains selected
			String rule = edge.getRule();
			// The rule and selection are read before removal so they can be reapplied to the
			// re-added edge. The finally block restores selection even when the sequence stops
			// early.
			boolean wasSelected = edge.getComposite().isSelected();
			try {

				/*
				 * Remove the edge from the perspective of its source
				 * and make the edge uncontained too:
				 */
				parentGraph.removeVisualEdgeInternal(edge, true, true, false);

				modelgraph.removeEdge(edge.getEdge());

				/*
				 * Unregister edge from start port and set the
				 * visual edge's start node and port to null.
				 */
				VisualPortUtil.unregisterVisualEdgeWithCheck(edge
						.getVisualSourcePort(), edge);
				((DefaultVisualEdge) edge).setVisualSourceAndPort(null, null);
				edge.getEdge().setSourceInternal(null);

				/*
				 * Re-add the edge as an isolated visual edge.
				 */
				parentGraph.fireEdgeDetachedSource(12,
						edge, old_id, parentGraph, old_sourcePort, old_source,
						old_source.getID(), old_source.getParentContainer());
				parentGraph.addIsolatedVisualEdgeDefaultInternal(edge);

				// set rule: after vgv.addIsolatedVisualEdgeDefaultInternal
				edge.setRule(rule);

			}
			catch (IllegalEdgeException e) {
			} finally {
				if (wasSelected) {
					edge.getComposite().setSelected(true);					
				}
			}
		} else if (old_target == visualNode) {

			// remark: edge remains selected
			String rule = edge.getRule();
			boolean wasSelected = edge.getComposite().isSelected();
			try {

				/*
				 * Remove the edge from the perspective of its target
				 * and make the edge uncontained too:
				 */
				parentGraph.removeVisualEdgeInternal(edge, true, false, true);

				modelgraph.removeEdge(edge.getEdge());

				/*
				 * Unregister edge from end port and set the
				 * visual edge's end node and port to null.
				 */
				VisualPortUtil.unregisterVisualEdgeWithCheck(edge
						.getVisualTargetPort(), edge);
				((DefaultVisualEdge) edge).setVisualTargetAndPort(null, null);
				edge.getEdge().setTargetInternal(null);

				/*
				 * Re-add the edge as an isolated visual edge.
				 */
				parentGraph.fireEdgeDetachedTarget(12,
						edge, old_id, parentGraph, old_targetPort, old_target,
						old_target.getID(), old_target.getParentContainer());
				parentGraph.addIsolatedVisualEdgeDefaultInternal(edge);

				// set rule: after
				// vgv.addIsolatedVisualEdgeDefaultInternal
				edge.setRule(rule);
			}
			catch (IllegalEdgeException e) {
			} finally {
				if (wasSelected) {
					edge.getComposite().setSelected(true);					
				}
			}
		}
	}

	/**
	 * Unconnects an edge from the given node of a subgraph.
	 */
	static final void unconnectVisualEdge(DefaultVisualSubgraph parentGraph,
			VisualNode visualNode, VisualEdge edge) {

		// Same sequence as the graph-view variant, but events go through parentGraph.visualgraph,
		// with the subgraph passed as the container.
		Subgraph modelgraph = parentGraph.getSubgraph();
		VisualNode old_source = edge.getVisualSource();
		VisualNode old_target = edge.getVisualTarget();
		VisualPort old_sourcePort = edge.getVisualSourcePort();
		VisualPort old_targetPort = edge.getVisualTargetPort();
		long old_id = edge.getID();

		/*
		 * Handle the case that the start- and end node of the visual edge is
		 * the given node.
		 */
		if ((old_source == visualNode) && (old_target == visualNode)) {

			/*
			 * 1) Unregister from start port and set the
			 * visual edge's start node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualSourcePort(), edge);
			((DefaultVisualEdge) edge).setVisualSourceAndPort(null, null);
			edge.getEdge().setSourceInternal(null);

			/*
			 * 2) Unregister from end port and set the
			 * visual edge's end node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualTargetPort(), edge);
			((DefaultVisualEdge) edge).setVisualTargetAndPort(null, null);
			edge.getEdge().setTargetInternal(null);

			parentGraph.visualgraph.fireEdgeDetachedSource(
					12, edge, edge.getID(), parentGraph,
					old_sourcePort, old_source, old_source.getID(), old_source
							.getParentContainer());
			
			parentGraph.visualgraph.fireEdgeDetachedTarget(
					12, edge, edge.getID(), parentGraph,
					old_targetPort, old_target, old_target.getID(), old_target
							.getParentContainer());
		} else if ((old_source == visualNode) && (old_target == null)) {

			/*
			 * Unregister from start port and set the
			 * visual edge's start node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualSourcePort(), edge);
			((DefaultVisualEdge) edge).setVisualSourceAndPort(null, null);
			edge.getEdge().setSourceInternal(null);

			parentGraph.visualgraph.fireEdgeDetachedSource(
					12, edge, edge.getID(), parentGraph,
					old_sourcePort, old_source, old_source.getID(), old_source
							.getParentContainer());
		} else if ((old_source == null) && (old_target == visualNode)) {

			/*
			 * Unregister from end port and set the
			 * visual edge's end node and port to null.
			 */
			VisualPortUtil.unregisterVisualEdgeWithCheck(edge
					.getVisualTargetPort(), edge);
			((DefaultVisualEdge) edge).setVisualTargetAndPort(null, null);
			edge.getEdge().setTargetInternal(null);

			parentGraph.visualgraph.fireEdgeDetachedTarget(
					12, edge, edge.getID(), parentGraph,
					old_targetPort, old_target, old_target.getID(), old_target
							.getParentContainer());
		} else if (old_source == visualNode) {

			// remark: edge remains selected
			String rule = edge.getRule();
			boolean wasSelected = edge.getComposite().isSelected();
			try {

				/*
				 * Remove the edge from the perspective of its source
				 * and make the edge uncontained too:
				 */
				parentGraph.visualgraph.removeVisualEdgeInternal(edge, true,
						true, false);
				
				// The model edge is removed from the subgraph model, not from the top-level graph.
				modelgraph.removeEdge(edge.getEdge());

				/*
				 * Unregister edge from start port and set the
				 * visual edge's start node and port to null.
				 */
				VisualPortUtil.unregisterVisualEdgeWithCheck(edge
						.getVisualSourcePort(), edge);
				((DefaultVisualEdge) edge).setVisualSourceAndPort(null, null);
				edge.getEdge().setSourceInternal(null);

				/*
				 * Re-add the edge as an isolated visual edge.
				 */
				parentGraph.visualgraph.fireEdgeDetachedSource(
						12, edge, old_id, parentGraph,
						old_sourcePort, old_source, old_source.getID(),
						old_source.getParentContainer());
				parentGraph.visualgraph.addIsolatedVisualEdgeDefaultInternal(edge);

				// set rule: after
				// vgv.addIsolatedVisualEdgeDefaultInternal
				edge.setRule(rule);

			}
			catch (IllegalEdgeException e) {
			} finally {
				if (wasSelected) {
					edge.getComposite().setSelected(true);					
				}
			}
		} else if (old_target == visualNode) {

			// remark: edge remains selected
			String rule = edge.getRule();
			boolean wasSelected = edge.getComposite().isSelected();
			try {

				/*
				 * Remove the edge from the perspective of its target
				 * and make the edge uncontained too:
				 */
				parentGraph.visualgraph.removeVisualEdgeInternal(edge, true,
						false, true);

				modelgraph.removeEdge(edge.getEdge());

				/*
				 * Unregister edge from end port and set the
				 * visual edge's end node and port to null.
				 */
				VisualPortUtil.unregisterVisualEdgeWithCheck(edge
						.getVisualTargetPort(), edge);
				((DefaultVisualEdge) edge).setVisualTargetAndPort(null, null);
				edge.getEdge().setTargetInternal(null);

				/*
				 * Re-add the edge as an isolated visual edge.
				 */
				parentGraph.visualgraph.fireEdgeDetachedTarget(
						12, edge, old_id, parentGraph,
						old_targetPort, old_target, old_target.getID(),
						old_target.getParentContainer());
				parentGraph.visualgraph
						.addIsolatedVisualEdgeDefaultInternal(edge);

				// set rule: after
				// vgv.addIsolatedVisualEdgeDefaultInternal
				edge.setRule(rule);
			}
			catch (IllegalEdgeException e) {
			} finally {
				if (wasSelected) {
					edge.getComposite().setSelected(true);					
				}
			}
		}
	}

	/**
	 * Connects an edge to a new start node and port, unregistering it from
	 * the old start port and registering it at the new one.
	 * Nothing happens if node and port are unchanged.
	 * 
	 * @param edge       visual edge
	 * @param startNode  start node
	 * @param startPort  start port
	 */
	static final void connectVisualEdgeSource(VisualEdge edge,
			VisualNode startNode, VisualPort startPort) {
		
		/*
		 * check equalities first to avoid multiple registration:
		 */
		VisualNode oldStartNode = edge.getVisualSource();
		VisualPort oldStartPort = edge.getVisualSourcePort();
		
		// Identity comparison means that reconnecting to the same node and port changes nothing
		// and never registers the edge twice.
		if ((oldStartNode != startNode) || (oldStartPort != startPort)) {
			// unregister from the old start port the edge may be
			// registered at:
			if (oldStartPort != null && oldStartPort.isRegistered(edge)) {
				// Ports must be DefaultVisualPort or DefaultVisualPortWrapper; any other
				// VisualPort type fails the cast. The old port is unregistered before the edge is
				// pointed at the new one.
				if (oldStartPort instanceof DefaultVisualPort) {
					((DefaultVisualPort) oldStartPort).unregister(edge);
				} else {
					((DefaultVisualPortWrapper) oldStartPort).unregister(edge);
				}
			}

			((DefaultVisualEdge) edge)
					.setVisualSourceAndPort(startNode, startPort);

			/*
			 * Register visual edge at the port of the start node.
			 */
			boolean alreadyRegistered = startPort.isRegistered(edge);
			// startPort must be non-null. The check keeps a port that already holds this edge from
			// registering it a second time.
			if (!alreadyRegistered) {
				if (startPort instanceof DefaultVisualPort) {
					((DefaultVisualPort) startPort).register(edge);
				} else {
					((DefaultVisualPortWrapper) startPort).register(edge);
				}
			}
		}
	}

	/**
	 * Connects an edge to a new end node and port, unregistering it from
	 * the old end port and registering it at the new one.
	 * Nothing happens if node and port are unchanged.
	 * 
	 * @param edge
	 *            visual edge
	 * @param endNode
	 *            end node
	 * @param endPort
	 *            end port
	 */
	static final void connectVisualEdgeTarget(VisualEdge edge,
			VisualNode endNode, VisualPort endPort) {
		
		/*
		 * check equalities first to avoid multiple registration:
		 */
		VisualNode oldEndNode = edge.getVisualTarget();
		VisualPort oldEndPort = edge.getVisualTargetPort();
		// Same rules as the source side: unchanged node and port is a no-op, ports must be one of
		// the two default types, and endPort must be non-null.
		if ((oldEndNode != endNode) || (oldEndPort != endPort)) {
			// unregister from the old end port the edge may be
			// registered at:
			if (oldEndPort != null && oldEndPort.isRegistered(edge)) {
				if (oldEndPort instanceof DefaultVisualPort) {
					((DefaultVisualPort) oldEndPort).unregister(edge);
				} else {
					((DefaultVisualPortWrapper) oldEndPort).unregister(edge);
				}
			}

			((DefaultVisualEdge) edge)
					.setVisualTargetAndPort(endNode, endPort);

			/*
			 * register visual edge at the port of the end node:
			 */
			boolean alreadyRegistered = endPort.isRegistered(edge);
			if (!alreadyRegistered) {
				if (endPort instanceof DefaultVisualPort) {
					((DefaultVisualPort) endPort).register(edge);
				} else {
					((DefaultVisualPortWrapper) endPort).register(edge);
				}
			}
		}
	}
	
	/**
	 * Initializes the edges default coordinates (initial layout)
	 * based only on edge type and port bounds.
	 * 
	 */
	static final void setInitialCoordinates(VisualEdge edge) {
		VisualNode src = edge.getVisualSource();
		VisualNode targ = edge.getVisualTarget();
		VisualPort srcport = edge.getVisualSourcePort();
		VisualPort targport = edge.getVisualTargetPort();
		// Dangling edges and self-loops keep their existing coordinates.
		if (srcport == null || targport == null || src == targ) {
			// cannot compute geometry
			return;
		}
		Coordinate sc = srcport.getBoundingBoxCoordinate();
		Coordinate tc = targport.getBoundingBoxCoordinate();
		// Component 0 is x and component 1 is y.
		int[] sca = sc.components;
		int[] tca = tc.components;

		int sx = sca[0];
		int sy = sca[1];
		int tx = tca[0];
		int ty = tca[1];

		int deltaX = Math.abs(tx - sx);
		int deltaY = Math.abs(ty - sy);

		// Types 0 and 2 route orthogonally, 1 draws a straight line, and 3 draws a curve. Any
		// other type leaves coordinates untouched.
		switch (edge.getComposite().getType()) {
		case 0:
		case 2:
			// orthogonal routing
			if (deltaX >= deltaY) {
				if (sy == ty) {
					edge.getComposite().setCoordinates(new Coordinate[] { sc,
							tc });
				} else {
					edge.getComposite().setCoordinates(
							new Coordinate[] { sc,
									new Coordinate((sx + tx) / 2, sy),
									new Coordinate((sx + tx) / 2, ty), tc });
				}
			} else {
				// The mostly vertical case uses a horizontal middle leg at the y midpoint. For
				// example, (0,0) to (30,100) gives (0,0), (0,50), (30,50), (30,100).
				if (sx == tx) {
					edge.getComposite().setCoordinates(new Coordinate[] { sc,
							tc });
				} else {
					edge.getComposite().setCoordinates(
							new Coordinate[] { sc,
									new Coordinate(sx, (sy + ty) / 2),
									new Coordinate(tx, (sy + ty) / 2), tc });
				}
			}
			break;
		case 1:
			edge.getComposite().setCoordinates(new Coordinate[] { sc, tc });
			break;
		case 3:
			// curved edge with two control points
			if (deltaX >= deltaY) {
				edge.getComposite()
						.setCoordinates(
								new Coordinate[] {
										sc,
										new Coordinate((int) Math
												.round(sx + (tx - sx) * 0.25),
												(int) Math.round(sy
														+ (ty - sy) * 0.45)),
										new Coordinate((int) Math
												.round(sx + (tx - sx) * 0.75),
												(int) Math.round(sy
														+ (ty - sy) * 0.55)), tc });
			} else {
				edge.getComposite()
						.setCoordinates(
								new Coordinate[] {
										sc,
										new Coordinate((int) Math
												.round(sx + (tx - sx) * 0.45),
												(int) Math.round(sy
														+ (ty - sy) * 0.25)),
										new Coordinate((int) Math
												.round(sx + (tx - sx) * 0.55),
												(int) Math.round(sy
														+ (ty - sy) * 0.75)), tc });
			}
			// One segment type is needed for each of the three segments between the four points.
			// Other edge types keep their current segment types.
			edge.getComposite().setSegmentTypes(
					new int[] { 2, 2, 2 });
			break;
		}
	}
	
	/**
	 * Transforms the edge coordinates from the absolute coordinate
	 * system into the coordinate system of the current nesting level
	 * (the parent visual subgraph, if any).
	 * 
	 */
	static final Coordinate[] transform2view(VisualEdge ve) {
		VisualGraphObjectContainer parent = ve.getParentContainer();
		Coordinate[] coords = ve.getCoordinates();
		// Only edges inside a visual subgraph are transformed, in place. Top-level edges, or a
		// null transform, return the coordinates unchanged.
		if (parent instanceof VisualSubgraph) {
			CompositeGroup cg = ((VisualSubgraph) parent).getCompositeGroup();
			CompositeHierarchyPath cph =
				CompositeHierarchyUtilities.getCompositeHierarchyFor(cg);
			Transform2D abs2view = cph.buildTransform(1);
			if (abs2view != null) {
				CoordinateOperations.transform(abs2view, coords);
			}
		}
		return coords;
	}
	
	/**
	 * Copies the preferred edge coordinates, if available.
	 * 
	 */
	static final void copyEdgeCoordinates(VisualEdge edge) {
		DefaultVisualEdge edgeImpl = (DefaultVisualEdge) edge;
		// layout attribut available
		AttributeSet as = edgeImpl.layoutattributes;
		// A missing attribute set or a missing "preferredCoords" entry makes this a no-op.
		if (as == null) {
			return;
		}
		// coordinate info available
		Attribute att = as.get("preferredCoords");
		if (att == null) {
			return;
		}
		// The stored value must be an EdgeCoordinateInfo, otherwise the cast fails.
		EdgeCoordinateInfo eci = (EdgeCoordinateInfo) att.getValue();
		eci.copyCoordinates();
	}
	
	/**
	 * Translates the preferred edge coordinates by the given offset.
	 * If a copy of the coordinates exists, the offset is applied to
	 * the copied base coordinates.
	 * 
	 */
	static final void translateEdgeCoordinateInfo(VisualEdge e, int[] translate) {
		DefaultVisualEdge edge = (DefaultVisualEdge) e;
		// layout attribut available
		AttributeSet as = edge.layoutattributes;
		if (as == null) {
			return;
		}
		// coordinate info available
		Attribute att = as.get("preferredCoords");
		if (att == null) {
			return;
		}
		EdgeCoordinateInfo eci = (EdgeCoordinateInfo) att.getValue();
		
		Coordinate c;
		Coordinate cc;
		// With a saved copy, each coordinate is rebuilt from the copy plus the offset, so repeated
		// calls do not add up. For example, copy x=10 translated by 5 twice gives 15 both times.
		// Without a copy the offset is added cumulatively (10, then 15, then 20). The copy must
		// have at least as many entries as coords, and translate at least two.
		if (eci.coordsCopy != null) {
			for (int i = 0; i < eci.coords.length; i++) {
				c = eci.coords[i];
				cc = eci.coordsCopy[i];
				c.components[0] = cc.components[0] + translate[0];
				c.components[1] = cc.components[1] + translate[1];
			}
		} else {
			for (int i = 0; i < eci.coords.length; i++) {
				c = eci.coords[i];
				c.components[0] += translate[0];
				c.components[1] += translate[1];
			}
		}
	}

	/**
	 * returns a longer description of a visual edge
	 * @return description of the edge, its parent, source and target
	 */
	static final String longDescription(VisualGraph vg, VisualSubgraph vsub,
			VisualEdge e, VisualNode source, VisualPort sourcePort,
			VisualNode target, VisualPort targetPort) {
		// Sample output: " ve[h] parent=vgv[h] source=label[h],port target=null,null". Null ends
		// print "null," and null ports print "null", so every field position is always present.
		StringBuffer strBuf = new StringBuffer(128);
		strBuf.append(" ve["+Debug.hashcode(e)+"]");
		strBuf.append(" parent=");
		// A null vsub means the edge belongs directly to the graph view.
		if (vsub == null) {
			strBuf.append("vgv["+Debug.hashcode(vg)+"]");
		} else {
			strBuf.append("vsg["+Debug.hashcode(vsub)+"]");			
		}
		strBuf.append(" source=");
		if (source == null) {
			strBuf.append("null,");
		} else {
			strBuf.append(source.getNode().getLabel()+"["+Debug.hashcode(source)+"],");
		}
		if (sourcePort == null) {
			strBuf.append("null");
		} else {
			strBuf.append(sourcePort.getPort().getDenotation().getName());
		}
		strBuf.append(" target=");
		if (target == null) {
			strBuf.append("null,");
		} else {
			strBuf.append(target.getNode().getLabel()+"["+Debug.hashcode(target)+"],");
		}
		if (targetPort == null) {
			strBuf.append("null");
		} else {
			strBuf.append(targetPort.getPort().getDenotation().getName());
		}
		return strBuf.toString();
	}

}
