/*
 * Strategies for choosing which visual port one end of an edge attaches to on a node, each a
 * subclass whose apply receives the graph, the edge, the node at that end, its current port and
 * whether that end is the source. Lookup strategies scan node.getVisualPorts() and match by
 * denotation name, distance to a stored coordinate, port direction and cardinality. Subgraph
 * strategies first pick a port on an inner node and then map it outward through the wrapper ports
 * of the enclosing subgraphs. Direction strategies work out an angle, fixed or from the edge's
 * endpoints, and hand it to node.reassignVisualPort in an Object[] argument array, while
 * IdPredicate looks the port up in the graph by ID.
 */
package com.fensanix.graph.view;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.MathUtil;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.DistanceOperations;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class VisualPortAssignmentPredicate
	{
	/**
	 * Called once per edge end; isSource is true when node is the edge's source end.
	 * Implementations may ignore any argument and may return null when they find no port.
	 */
	public abstract VisualPort apply(
		VisualGraph graph,
		VisualEdge edge,
		VisualNode node,
		VisualPort port,
		boolean isSource);

	/**
	 * Starts at a named port on a stored inner node and climbs the subgraph nesting, swapping the
	 * port for each level's wrapper port until it reaches the node passed to apply.
	 */
	public static final class SubgraphDeepestNodeDenotationNamePredicate
		extends VisualPortAssignmentPredicate
		{
		private final VisualSubgraph subgraph;
		
		private final VisualNode node;
		
		private final String denotationName;
		
		public SubgraphDeepestNodeDenotationNamePredicate(
			final VisualSubgraph subgraph,
			final VisualNode node,
			final String denotationName)
			{
			this.subgraph = subgraph;
			this.node = node;
			this.denotationName = denotationName;
			}
		
		/**
		 * A null port gives null without a lookup, so once a level has no wrapper, every higher
		 * level also yields null and apply returns null.
		 */
		private final VisualPort getWrapperPort(
			final VisualSubgraph subgraph,
			final VisualNode node,
			final VisualPort port)
			{
			VisualPort outPort = null;
			if (port != null)
				{
				outPort = subgraph.getVisualPortWrapperByInnerVisualNodeAndPortID(
					node,
					port.getID());
				}
			return outPort;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port,
			final boolean isSource)
			{
			VisualPort outPort = null;
			VisualSubgraph subgraph = null;
			VisualNode innerNode = null;
			VisualPort visualPort = null;
			
			subgraph = this.subgraph;
			innerNode = this.node;
			// The search starts from the stored inner node's port named denotationName; the port
			// passed to apply plays no part.
			visualPort = this.node.getVisualPortByName(denotationName);
			
			// Each pass wraps the current port in the current subgraph, then moves up one level.
			// For example, with inner node N inside subgraph A inside subgraph B and apply called
			// with node B: pass one takes A's wrapper for N's port; A is not B and its parent B is
			// a subgraph, so pass two takes B's wrapper for A's wrapper; innerNode is now B, so
			// the loop stops and returns B's wrapper.
			while (subgraph != null)
				{
				visualPort = getWrapperPort(subgraph, innerNode, visualPort);
				innerNode = subgraph;
				outPort = visualPort;
				
				final VisualGraphObjectContainer container = 
					innerNode.getParentContainer();
				// Identity comparison: the climb stops at the exact node passed to apply, or
				// earlier when the parent container is not a subgraph, so a node outside the
				// nesting is never reached.
				if (innerNode == node)
					{
					subgraph = null;
					}
				else if (container instanceof VisualSubgraph)
					{
					subgraph = (VisualSubgraph)container;
					}
				else
					{
					subgraph = null;
					}
				}
			
			// Stays null when the stored subgraph is null, because the loop never runs.
			return outPort;
			}
		}

	/**
	 * Same outward climb as the denotation-name variant, but the starting port is the inner node's
	 * port nearest the stored coordinate.
	 */
	public static final class SubgraphDeepestNodeShortestDistancePredicate
		extends VisualPortAssignmentPredicate
		{
		private final VisualSubgraph subgraph;
		
		private final VisualNode node;
		
		private final Coordinate coordinate;
		
		public SubgraphDeepestNodeShortestDistancePredicate(
			final VisualSubgraph subgraph,
			final VisualNode node,
			final Coordinate coordinate)
			{
			this.subgraph = subgraph;
			this.node = node;
			this.coordinate = coordinate;
			}
		
		private final VisualPort getWrapperPort(
			final VisualSubgraph subgraph,
			final VisualNode node,
			final VisualPort port)
			{
			VisualPort outPort = null;
			if (port != null)
				{
				outPort = subgraph.getVisualPortWrapperByInnerVisualNodeAndPortID(
					node,
					port.getID());
				}
			return outPort;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			VisualSubgraph subgraph = null;
			VisualNode innerNode = null;
			VisualPort visualPort = null;
			
			subgraph = this.subgraph;
			innerNode = this.node;
			visualPort = null;

			// The first port becomes the default, and any finite distance beats Double.MAX_VALUE,
			// so the nearest port wins; ties keep the earlier port, and a node with no ports
			// leaves the port null, which makes apply return null.
			double closestDistance = Double.MAX_VALUE;
			for (VisualPort innerPort : 
					(java.util.List<VisualPort>)this.node.getVisualPorts())
				{
				if (visualPort == null)
					{visualPort = innerPort;}

				final double distance =	
					DistanceOperations.distancePointToPoint(
						innerPort.getBoundingBoxCoordinate(),
						coordinate);
				if (distance < closestDistance)
					{
					closestDistance = distance;
					visualPort = innerPort;
					}
				}

			// Identical climb to SubgraphDeepestNodeDenotationNamePredicate: wrap per level, stop
			// at the apply node or at a non-subgraph parent.
			while (subgraph != null)
				{
				visualPort = getWrapperPort(subgraph, innerNode, visualPort);
				innerNode = subgraph;
				outPort = visualPort;
				
				final VisualGraphObjectContainer container = 
					innerNode.getParentContainer();
				if (innerNode == node)
					{
					subgraph = null;
					}
				else if (container instanceof VisualSubgraph)
					{
					subgraph = (VisualSubgraph)container;
					}
				else
					{
					subgraph = null;
					}
				}
			
			return outPort;
			}
		}

	/**
	 * Single-level variant: maps the inner node's named port to the stored subgraph's wrapper
	 * port, without climbing further.
	 */
	public static final class SubgraphInnerNodeDenotationNamePredicate
		extends VisualPortAssignmentPredicate
		{
		private final VisualSubgraph subgraph;
		
		private final VisualNode node;
		
		private final String denotationName;
		
		public SubgraphInnerNodeDenotationNamePredicate(
			final VisualSubgraph subgraph,
			final VisualNode node,
			final String denotationName)
			{
			this.subgraph = subgraph;
			this.node = node;
			this.denotationName = denotationName;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			final VisualPort wrappedPort = this.node.getVisualPortByName(denotationName);				
			// A missing named port gives null, and so does a subgraph that has no wrapper for it.
			if (wrappedPort != null)
				{
				outPort = subgraph.getVisualPortWrapperByInnerVisualNodeAndPortID(
					this.node,
					wrappedPort.getID());
				}
			return outPort;
			}
		}
	
	/**
	 * Picks the node's port with the given denotation name that also points to targetNode.
	 */
	public static final class ConstrainedDenotationNamePredicate
		extends VisualPortAssignmentPredicate
		{
		private final String denotationName;
		
		private final VisualNode targetNode;
		
		public ConstrainedDenotationNamePredicate(
			final String denotationName,
			final VisualNode targetNode)
			{
			this.denotationName = denotationName;
			this.targetNode = targetNode;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			// The first port is kept as a fallback, so when nothing matches the first port is
			// returned; null comes back only for a node with no ports. The first match ends the
			// scan.
			for (VisualPort nodePort : 
					(java.util.List<VisualPort>)node.getVisualPorts())
				{
				if (outPort == null)
					{outPort = nodePort;}
				if (nodePort.getPort().getDenotation().getName().equals(
						denotationName) &&
					nodePort.pointsToVisualNode(targetNode))
					{
					outPort = nodePort;
					break;
					}
				}
			return outPort;
			}
		}
	
	/**
	 * Unconstrained form of the name lookup: first port whose denotation name matches, else the
	 * node's first port, else null.
	 */
	public static final class DenotationNamePredicate
		extends VisualPortAssignmentPredicate
		{
		private String denotationName;
		
		public DenotationNamePredicate(final String denotationName)
			{
			this.denotationName = denotationName;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			for (VisualPort nodePort : 
					(java.util.List<VisualPort>)node.getVisualPorts())
				{
				if (outPort == null)
					{outPort = nodePort;}
				if (nodePort.getPort().getDenotation().getName().equals(
						denotationName))
					{
					outPort = nodePort;
					break;
					}
				}
			return outPort;
			}
		}

	/**
	 * Among direction-compatible ports pointing to targetNode, picks the one nearest the stored
	 * coordinate.
	 */
	public static final class ConstrainedShortestDistancePredicate
		extends VisualPortAssignmentPredicate
		{
		private Coordinate coordinate;
		
		private VisualNode targetNode;
		
		public ConstrainedShortestDistancePredicate(
			final Coordinate coordinate,
			final VisualNode targetNode)
			{
			this.coordinate = coordinate;
			this.targetNode = targetNode;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			double closestDistance = Double.MAX_VALUE;
			VisualPort outPort = null;
			for (VisualPort nodePort : 
					(java.util.List<VisualPort>)node.getVisualPorts())
				{
				// A source end only considers output ports and a target end only input ports; a
				// port that is both passes either way.
				if ((isSource &&
					!nodePort.getPort().getDenotation().isOutputPort()) ||
					(!isSource && 
					!nodePort.getPort().getDenotation().isInputPort()))
					{continue;}
				// The first compatible port is the fallback even when it does not point to
				// targetNode, so a result comes back whenever any compatible port exists.
				if (outPort == null)
					{outPort = nodePort;}
				// Only ports pointing to targetNode compete on distance; the first of these always
				// beats the initial Double.MAX_VALUE and replaces the fallback.
				if (nodePort.pointsToVisualNode(targetNode))
					{
					final double distance =	
						DistanceOperations.distancePointToPoint(
							nodePort.getBoundingBoxCoordinate(),
							coordinate);
					if (distance < closestDistance)
						{
						closestDistance = distance;
						outPort = nodePort;
						}
					}
				}
			return outPort;
			}
		}

	/**
	 * Picks the compatible port nearest the stored coordinate, skipping ports whose edge capacity
	 * is used up and ports outside allowedPorts.
	 */
	public static final class ShortestDistancePredicate
		extends VisualPortAssignmentPredicate
		{
		// Optional set of candidate ports; null allows every port.
		private Set allowedPorts = null;
				
		/**
		 * Reference point that port bounding-box coordinates are measured against.
		 */
		private Coordinate coordinate;
		
		public ShortestDistancePredicate(final Coordinate coordinate)
			{
			this.coordinate = coordinate;
			}
		
		/**
		 * allowedPorts is matched with contains, so it must hold the VisualPort objects
		 * themselves.
		 */
		public ShortestDistancePredicate(
			final Coordinate coordinate,
			final Set allowedPorts)
			{
			this.coordinate = coordinate;
			this.allowedPorts = allowedPorts;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			double closestDistance = Double.MAX_VALUE;
			VisualPort outPort = null;
			for (VisualPort nodePort : 
					(java.util.List<VisualPort>)node.getVisualPorts())
				{
				final boolean isOutputPort = 
					nodePort.getPort().getDenotation().isOutputPort();
				final boolean isInputPort = 
					nodePort.getPort().getDenotation().isInputPort();
				// Direction filter as in ConstrainedShortestDistancePredicate. The cardinality
				// checks below apply only to ports that are output-only on a source end or
				// input-only on a target end; ports that are both skip them.
				if ((isSource && !isOutputPort) || (!isSource && !isInputPort))
					{continue;}
				else if ((isSource && isOutputPort && !isInputPort))
					{
					// skip ports whose cardinality is exhausted by other edges
					final int outputCardinality = 
						nodePort.getPort().getDenotation().getOutputCardinality();
					// A cardinality of zero or less skips the check. With a cardinality of 1 and
					// one registered edge, the port is skipped unless that edge is the one being
					// placed, so an edge is never pushed off a port it already holds.
					if (outputCardinality > 0 &&
						nodePort.getRegisteredVisualEdgeCount() >= 
							outputCardinality && 
						!nodePort.isRegistered(edge))
						{continue;}
					}
				else if ((!isSource && isInputPort && !isOutputPort))
					{
					// Input-side mirror of the output cardinality rule, using the input
					// cardinality.
					final int inputCardinality = 
						nodePort.getPort().getDenotation().getInputCardinality();
					if (inputCardinality > 0 &&
						nodePort.getRegisteredVisualEdgeCount() >= 
							inputCardinality && 
						!nodePort.isRegistered(edge))
						{continue;}
					}
				// The allowed-set filter runs after the direction and capacity filters; a null set
				// lets every remaining port through.
				if (allowedPorts != null && !allowedPorts.contains(nodePort))
					{continue;}
				final double distance =	
					DistanceOperations.distancePointToPoint(
						nodePort.getBoundingBoxCoordinate(),
						coordinate);
				// Strict less-than keeps the earlier port on ties. There is no fallback: when
				// every port is filtered out the result is null.
				if (distance < closestDistance)
					{
					closestDistance = distance;
					outPort = nodePort;
					}
				}
			return outPort;
			}
		}

	/**
	 * Aims the end at the opposite endpoint and passes a read-only collection of restrictions to
	 * node.reassignVisualPort along with the stored angle and index.
	 */
	public static final class RestrictedDirectionPredicate
		extends VisualPortAssignmentPredicate
		{
		private int index;
		
		private double angle;
		
		private final Collection restrictions;
		
		public RestrictedDirectionPredicate(
			final int index,
			final double angle,
			final Collection restrictions)
			{
			this.index = index;
			this.angle = angle;
			// The unmodifiable wrapper is a view, so later changes to the caller's collection
			// still show through it.
			this.restrictions = Collections.unmodifiableCollection(restrictions);
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			Coordinate coordinate = null;
			VisualPort outPort = null;
			int sourceX = -1;
			int targetX = -1;
			int sourceY = -1;
			int targetY = -1;
			// Each endpoint is the centre of its node's composite bounding box; an end with no
			// node uses the edge's first or last coordinate instead. An edge that has neither a
			// node nor coordinates at an end cannot resolve that end.
			final VisualNode source = edge.getVisualSource();
			final VisualNode target = edge.getVisualTarget();
			if (source != null)
				{
				final Composite composite = source.getComposite();
				final Boundary boundary = composite.getBoundingBox();
				sourceX = boundary.getCenterX();
				sourceY = boundary.getCenterY();
				}
			else
				{
				coordinate = edge.getCoordinateAt(0);
				sourceX = coordinate.components[0];
				sourceY = coordinate.components[1];
				}
			
			if (target != null)
				{
				final Composite composite = target.getComposite();
				final Boundary boundary = composite.getBoundingBox();
				targetX = boundary.getCenterX();
				targetY = boundary.getCenterY();
				}
			else
				{
				coordinate = edge.getCoordinateAt(edge.getCoordinateCount() - 1);
				targetX = coordinate.components[0];
				targetY = coordinate.components[1];
				}
			
			coordinate = null;
			
			// A source end is aimed at the target point and a target end at the source point.
			// Array order is port, angle, index, aim point, edge, isSource flag, restrictions, the
			// same layout the other direction predicates use.
			if (isSource)
				{
				outPort =	
					node.reassignVisualPort(
						1, 
						new Object[]{
							port, 
							new Double(this.angle),
							new Integer(this.index),
							new Coordinate(
								targetX,
								targetY),
							edge,
							isSource ? Boolean.TRUE : Boolean.FALSE,
							this.restrictions});
				}
			else
				{
				outPort =	
					node.reassignVisualPort(
						1, 
						new Object[]{
							port, 
							new Double(this.angle),
							new Integer(this.index),
							new Coordinate(
								sourceX,
								sourceY),
							edge,
							isSource ? Boolean.TRUE : Boolean.FALSE,
							this.restrictions});
				}
			
			return outPort;
			}
		}

	/**
	 * Like RestrictedDirectionPredicate, but the last array slot carries a constraint node, and a
	 * fixed point can replace the computed endpoint.
	 */
	public static final class ConstrainedDirectionPredicate
		extends VisualPortAssignmentPredicate
		{
		private final int index;
		
		private final double angle;
				
		private final VisualNode constraint;
		
		private final Coordinate point;
		
		public ConstrainedDirectionPredicate(
			final int index,
			final double angle,
			final VisualNode constraint)
			{
			// With no point given, the aim point is worked out from the edge's endpoints on every
			// call.
			this(index, angle, constraint, null);
			}
	
		public ConstrainedDirectionPredicate(
			final int index,
			final double angle,
			final VisualNode constraint,
			final Coordinate point)
			{
			this.index = index;
			this.angle = angle;
			this.constraint = constraint;
			this.point = point;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			Coordinate coordinate = null;
			VisualPort outPort = null;
			int sourceX = -1;
			int targetX = -1;
			int sourceY = -1;
			int targetY = -1;
			// Endpoint lookup runs only when no fixed point is stored; otherwise the -1
			// placeholders are never read, because the point is used for both ends.
			if (point == null)
				{
				final VisualNode source = edge.getVisualSource();
				final VisualNode target = edge.getVisualTarget();
				if (source != null)
					{
					final Composite composite = source.getComposite();
					final Boundary boundary = composite.getBoundingBox();
					sourceX = boundary.getCenterX();
					sourceY = boundary.getCenterY();
					}
				else
					{
					coordinate = edge.getCoordinateAt(0);
					sourceX = coordinate.components[0];
					sourceY = coordinate.components[1];
					}
				if (target != null)
					{
					final Composite composite = target.getComposite();
					final Boundary boundary = composite.getBoundingBox();
					targetX = boundary.getCenterX();
					targetY = boundary.getCenterY();
					}
				else
					{
					coordinate = 
						edge.getCoordinateAt(edge.getCoordinateCount() - 1);
					targetX = coordinate.components[0];
					targetY = coordinate.components[1];
					}
				}
			
			coordinate = null;
			
			// The aim point is the fixed point if set, else the opposite endpoint's centre; the
			// constraint node fills the last array slot.
			if (isSource)
				{
				outPort =	
					node.reassignVisualPort(
						1, 
						new Object[]{
							port, 
							new Double(this.angle),
							new Integer(this.index),
							point != null ? point 
								: new Coordinate(
									targetX,
									targetY),
							edge,
							isSource ? Boolean.TRUE : Boolean.FALSE,
							this.constraint});
				}
			else
				{
				outPort =	
					node.reassignVisualPort(
						1, 
						new Object[]{
							port, 
							new Double(this.angle),
							new Integer(this.index),
							point != null ? point 
								: new Coordinate(
									sourceX,
									sourceY),
							edge,
							isSource ? Boolean.TRUE : Boolean.FALSE,
							this.constraint});
				}
			
			return outPort;
			}
		}

	/**
	 * Plain direction request: stored angle and index, aimed at the opposite endpoint, with null
	 * in the last array slot.
	 */
	public static final class DirectionPredicate
		extends VisualPortAssignmentPredicate
		{
		private final int index;
		
		private final double angle;
				
		public DirectionPredicate(
			final int index,
			final double angle)
			{
			this.index = index;
			this.angle = angle;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			Coordinate coordinate = null;
			VisualPort outPort = null;
			int sourceX = -1;
			int targetX = -1;
			int sourceY = -1;
			int targetY = -1;
			// Same endpoint resolution as the other direction predicates: node bounding-box
			// centre, or the edge's first or last coordinate when that end has no node.
			final VisualNode source = edge.getVisualSource();
			final VisualNode target = edge.getVisualTarget();
			if (source != null)
				{
				final Composite composite = source.getComposite();
				final Boundary boundary = composite.getBoundingBox();
				sourceX = boundary.getCenterX();
				sourceY = boundary.getCenterY();
				}
			else
				{
				coordinate = edge.getCoordinateAt(0);
				sourceX = coordinate.components[0];
				sourceY = coordinate.components[1];
				}
			if (target != null)
				{
				final Composite composite = target.getComposite();
				final Boundary boundary = composite.getBoundingBox();
				targetX = boundary.getCenterX();
				targetY = boundary.getCenterY();
				}
			else
				{
				coordinate = 
					edge.getCoordinateAt(edge.getCoordinateCount() - 1);
				targetX = coordinate.components[0];
				targetY = coordinate.components[1];
				}
			coordinate = null;
			if (isSource)
				{
				outPort =	
					(VisualPort)node.reassignVisualPort(
						1, 
						new Object[]{
							port, 
							new Double(this.angle),
							new Integer(this.index),
							new Coordinate(
								targetX,
								targetY),
							edge,
							isSource ? Boolean.TRUE : Boolean.FALSE,
							null
							});
				}
			else
				{
				outPort =	
					(VisualPort)node.reassignVisualPort(
						1, 
						new Object[]{
							port, 
							new Double(this.angle),
							new Integer(this.index),
							new Coordinate(
								sourceX,
								sourceY),
							edge,
							isSource ? Boolean.TRUE : Boolean.FALSE,
							null
							});
				}
			
			return outPort;
			}
		}


	/**
	 * Works out the angle from the edge geometry itself instead of taking a stored one, then
	 * passes it on with the stored index and optional constraint.
	 */
	public static final class AnglePredicate
		extends VisualPortAssignmentPredicate
		{
		private final int index;
		
		/**
		 * Null unless setConstraint is called; it must be set before apply for the constraint to
		 * reach reassignVisualPort.
		 */
		private VisualNode constraint;
		
		public AnglePredicate()
			{
			// The index defaults to 0.
			this(0);
			}
		
		public AnglePredicate(
			final int index)
			{
			this.index = index;
			}
		
		public void setConstraint(final VisualNode constraint)
			{
			this.constraint = constraint;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			double degrees = -1;
			Coordinate coordinate = null;
			VisualPort outPort = null;
			int sourceX = -1;
			int targetX = -1;
			int sourceY = -1;
			int targetY = -1;
			final VisualPort sourcePort = edge.getVisualSourcePort();
			final VisualPort targetPort = edge.getVisualTargetPort();
			VisualNode source = null;
			VisualNode target = null;
			// Each end prefers the deepest visual node behind its edge port and falls back to the
			// edge's own source or target node when that end has no port.
			if (sourcePort != null)
				{source = sourcePort.getDeepestVisualNode();}
			else
				{source = edge.getVisualSource();}
			if (targetPort != null)
				{target = targetPort.getDeepestVisualNode();}
			else
				{target = edge.getVisualTarget();}
			if (source != null)
				{
				final Composite composite = source.getComposite();
				CompositeHierarchyPath path =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(
						composite);
				// The hierarchy transform, when one is built, is applied to the bounding box
				// before its centre is read; with a null transform the untransformed box is used.
				final Transform2D transform =
					path.buildTransform(3);
				final Boundary boundary = composite.getBoundingBox();
				if (transform != null)
					{CompositeBBoxOperations.transform(transform, boundary);}
				sourceX = boundary.getCenterX();
				sourceY = boundary.getCenterY();
				}
			else
				{
				coordinate = edge.getCoordinateAt(0);
				sourceX = coordinate.components[0];
				sourceY = coordinate.components[1];
				}
			if (target != null)
				{
				final Composite composite = target.getComposite();
				CompositeHierarchyPath path =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(
						composite);
				final Transform2D transform =
					path.buildTransform(3);
				final Boundary boundary = composite.getBoundingBox();
				if (transform != null)
					{CompositeBBoxOperations.transform(transform, boundary);}
				targetX = boundary.getCenterX();
				targetY = boundary.getCenterY();
				}
			else
				{
				coordinate = 
					edge.getCoordinateAt(edge.getCoordinateCount() - 1);
				targetX = coordinate.components[0];
				targetY = coordinate.components[1];
				}
			outPort = null;
			// Only the end matching isSource gets a port: a source call needs a resolved source
			// node and a target call a resolved target node; otherwise null is returned.
			if (source != null)
				{
				if (isSource)
					{
					double yDiff = targetY - sourceY;
					double xDiff = targetX - sourceX;
					// The angle runs from the source centre to the target centre. For example,
					// xDiff 10 and yDiff 10 give atan2(-10, 10) = -π/4, which is -45 in degrees
					// and becomes 315 because yDiff >= 0; xDiff 10 and yDiff -10 give 45, which is
					// left as is.
					double angle = Math.atan2(-yDiff, xDiff);
					degrees = MathUtil.radtoDeg(angle);
					if (yDiff >= 0)
						{degrees = 360 - -degrees;}
					outPort =	
						node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(degrees),
								new Integer(this.index),
								new Coordinate(
									targetX,
									targetY),
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								this.constraint});
					}
				}
			
			if (target != null)
				{
				if (!isSource)
					{
					// Differences are reversed so the target end's angle points back toward the
					// source; the same degree adjustment follows.
					double yDiff = sourceY - targetY;
					double xDiff = sourceX - targetX;
					double angle = Math.atan2(-yDiff, xDiff);
					degrees = MathUtil.radtoDeg(angle);
					if (yDiff >= 0)
						{degrees = 360 - -degrees;}
					outPort =	
						node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(degrees),
								new Integer(this.index),
								new Coordinate(
									sourceX,
									sourceY),
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								this.constraint});
					}
				}
			
			return outPort;
			}
		}

	/**
	 * Fixed directions: a source end gets 180 and a target end 0, with no index, aim point or
	 * constraint. A null node yields null.
	 */
	public static final class RightToLeftPredicate
		extends VisualPortAssignmentPredicate
		{
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			if (node != null)
				{
				if (isSource)
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(180),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				else
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(0),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				}
			return outPort;
			}
		}

	/**
	 * Mirror of RightToLeftPredicate: a source end gets 0 and a target end 180.
	 */
	public static final class LeftToRightPredicate
		extends VisualPortAssignmentPredicate
		{
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			if (node != null)
				{
				if (isSource)
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(0),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				else
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(180),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				}
			return outPort;
			}
		}

	/**
	 * A source end gets 90 and a target end 270; index, aim point and constraint are null.
	 */
	public static final class BottomToTopPredicate
		extends VisualPortAssignmentPredicate
		{
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			if (node != null)
				{
				if (isSource)
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(90),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				else
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(270),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				}
			return outPort;
			}
		}

	/**
	 * A source end gets 270 and a target end 90; index, aim point and constraint are null.
	 */
	public static final class TopToBottomPredicate
		extends VisualPortAssignmentPredicate
		{
		VisualNode pointsTo;
		
		public TopToBottomPredicate()
			{
			}
		
		public TopToBottomPredicate(VisualNode pointsTo)
			{
			this.pointsTo = pointsTo;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			if (node != null)
				{
				if (isSource)
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(270),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				else
					{
					outPort =	
						(VisualPort)node.reassignVisualPort(
							1, 
							new Object[]{
								port, 
								new Double(90),
								null,
								null,
								edge,
								isSource ? Boolean.TRUE : Boolean.FALSE,
								null});
					}
				}
			return outPort;
			}
		}

	/**
	 * The only predicate that passes 0 as the first argument; every array slot except the port,
	 * edge and isSource flag is null.
	 */
	public static final class CenterBothPredicate
		extends VisualPortAssignmentPredicate
		{
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			VisualPort outPort = null;
			outPort =	
				(VisualPort)node.reassignVisualPort(
					0, 
					new Object[]{
						port, 
						null,
						null,
						null,
						edge,
						isSource ? Boolean.TRUE : Boolean.FALSE,
						null});
			return outPort;
			}
		}

	/**
	 * Returns the port with a fixed ID, looked up in the graph as a whole.
	 */
	public static final class IdPredicate
		extends VisualPortAssignmentPredicate
		{
		private final long portId;
		
		public IdPredicate(
			final long portId)
			{
			this.portId = portId;
			}
		
		public VisualPort apply(
			final VisualGraph graph, 
			final VisualEdge edge, 
			final VisualNode node, 
			final VisualPort port, 
			final boolean isSource)
			{
			// The lookup goes through the graph, not through the node passed in; the edge, node,
			// current port and isSource play no part in the result.
			return graph.getVisualPortByID(portId);
			}
		}
	}
