package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>It is a helper class for unfolding operations of subgraphs which have to keep track of many tasks.</p>
 * <p>An object of this class is responsible for the following tasks:<br>
 * &nbsp;&nbsp;- removing all nodes from a subgraph which define that subgraph;<br>
 * &nbsp;&nbsp;- adding all these nodes to a container;<br>
 * &nbsp;&nbsp;- removing from a subgraph and adding to a container (if the first container is different from the second container)<br>
 * &nbsp;&nbsp;all edges which define the unfolding subgraph;<br>
 * &nbsp;&nbsp;- removing from a subgraph and adding to a container all edges which build the 'border' of that subgraph<br>
 * &nbsp;&nbsp;(or, more specific, all edges which have one source or one target which is <code>null</code>).</p>
 * <p>These tasks get more difficult when vetoes occur. So an object of this class needs
 * to know also on which objects vetoes did happen, in order to undo these tasks.</p>
 * <p>Such an object carries all of its undo information and is meant to be used for a single unfold only.</p>
 *
 */

class VisualSubgraphUnfoldOperation {

	//Operation objects;
	private final VisualGraphView graphView;
	private final VisualSubgraph unfoldedSubgraph;
	private final Transform2D unfoldTransform;
	//All nodes of the subgraph and those whose removal from the subgraph was vetoed:
	private final List visualNodes;
	private final Set failedRemovalNodes;
	//Nodes vetoed while being added to the destination container:
	private final List illegalNodes;
	private final List rejectedNodes;
	//Nodes which stay in the subgraph:
	private final Set keptNodes;
	//Information to store the graph objects' specific data:
	private final Map nodeMementos;
	//Edges vetoed on removal, mapped to their connection info:
	private final Map vetoedEdges;
	//Edges which stay in the subgraph:
	private final Set excludedEdges;
	//Edges of the subgraph with their rules, nodes and ports:
	//NOTE:
	//Isolated connections are taken into accounts in other data structures.
	private final List visualEdges;
	private final Map edgeRules;
	private final Map edgeSourceNodes;
	private final Map edgeTargetNodes;
	private final Map edgeSourcePorts;
	private final Map edgeTargetPorts;

	private final List isolatedEdges;
	private final Map isolatedEdgeRules;
	private final Map isolatedEdgeSourceNodes;
	private final Map isolatedEdgeTargetNodes;
	private final Map isolatedEdgeSourcePorts;
	private final Map isolatedEdgeTargetPorts;

	private final List containerEdges;
	private final Map containerEdgeRules;
	private final Map containerEdgeContainers;
	private final Map containerEdgeSourceNodes;
	private final Map containerEdgeTargetNodes;
	private final Map containerEdgeSourcePorts;
	private final Map containerEdgeTargetPorts;

	private final List containerIsolatedEdges;
	private final Map containerIsolatedEdgeRules;
	private final Map containerIsolatedEdgeContainers;
	private final Map containerIsolatedEdgeSourceNodes;
	private final Map containerIsolatedEdgeTargetNodes;
	private final Map containerIsolatedEdgeSourcePorts;
	private final Map containerIsolatedEdgeTargetPorts;

	public VisualSubgraphUnfoldOperation(final VisualGraphView graphView, final VisualSubgraph unfoldedSubgraph) {
		this(graphView, unfoldedSubgraph, null, null);
	}

	public VisualSubgraphUnfoldOperation(
			final VisualGraphView graphView,
			final VisualSubgraph unfoldedSubgraph,
			final Set keptNodes,
			final Set excludedEdges) {

		//Store parameters in variables:
		this.graphView = graphView;
		this.unfoldedSubgraph = unfoldedSubgraph;

		//Set initial container states:
		this.visualNodes = new ArrayList(10);
		this.failedRemovalNodes = new HashSet(11);
		this.illegalNodes = new ArrayList(10);
		this.rejectedNodes = new ArrayList(10);
		this.keptNodes = keptNodes;
		this.nodeMementos = new HashMap(11);
		this.vetoedEdges = new HashMap(11);
		this.excludedEdges = excludedEdges;
		this.visualEdges = new ArrayList(10);
		this.edgeRules = new HashMap(11);
		this.edgeSourceNodes = new HashMap(11);
		this.edgeTargetNodes = new HashMap(11);
		this.edgeSourcePorts = new HashMap(11);
		this.edgeTargetPorts = new HashMap(11);
		this.isolatedEdges = new ArrayList(10);
		this.isolatedEdgeRules = new HashMap(11);
		this.isolatedEdgeSourceNodes = new HashMap(11);
		this.isolatedEdgeTargetNodes = new HashMap(11);
		this.isolatedEdgeSourcePorts = new HashMap(11);
		this.isolatedEdgeTargetPorts = new HashMap(11);
		this.containerEdges = new ArrayList(10);
		this.containerEdgeRules = new HashMap(11);
		this.containerEdgeContainers = new HashMap(11);
		this.containerEdgeSourceNodes = new HashMap(11);
		this.containerEdgeTargetNodes = new HashMap(11);
		this.containerEdgeSourcePorts = new HashMap(11);
		this.containerEdgeTargetPorts = new HashMap(11);
		this.containerIsolatedEdges = new ArrayList(10);
		this.containerIsolatedEdgeRules = new HashMap(11);
		this.containerIsolatedEdgeContainers = new HashMap(11);
		this.containerIsolatedEdgeSourceNodes = new HashMap(11);
		this.containerIsolatedEdgeTargetNodes = new HashMap(11);
		this.containerIsolatedEdgeSourcePorts = new HashMap(11);
		this.containerIsolatedEdgeTargetPorts = new HashMap(11);

		//Set the subgraph transform, as the nodes of the subgraph will need it even before adding them:
		final CompositeHierarchyPath subgraphPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(unfoldedSubgraph.getCompositeGroup());
		// The transform is taken from the subgraph's hierarchy while the subgraph is still intact.
		// removeNodes applies it to each node's bounding box after the node has left the subgraph,
		// when the node's own hierarchy no longer leads through the subgraph.
		this.unfoldTransform = subgraphPath.buildTransform(1);


		//Add all nodes of the subgraph to the node lists:
		final Iterator nodeIterator = unfoldedSubgraph.getVisualNodes();

		while ( nodeIterator.hasNext() ) {
			final VisualNode node = (VisualNode)nodeIterator.next();
			this.visualNodes.add(node);
			// The memento is taken before anything moves. Every node in visualNodes therefore has
			// one, and the casts of nodeMementos.get(node) elsewhere never see null for these
			// nodes. It restores the node after a vetoed removal and carries the node's data into
			// the destination after an add.
			this.nodeMementos.put(node, new VisualNodeUtil.VNMoveMemento(node));
		}


		//Add all edges of the subgraph to the cleared edge lists:
		final Iterator edgeIterator = unfoldedSubgraph.getVisualEdges();

		while ( edgeIterator.hasNext() ) {
			final VisualEdge edge = (VisualEdge)edgeIterator.next();
			this.visualEdges.add(edge);
			this.edgeRules.put(edge, edge.getRule());
			// Source and target are captured now because removeConnections unconnects vetoed
			// edges. After that the edge itself no longer knows its deepest node and port, and
			// reapplyConnections needs them.
			this.edgeSourceNodes.put(edge, edge.getVisualSourcePort().getDeepestVisualNode());
			this.edgeSourcePorts.put(edge, edge.getVisualSourcePort().getDeepestVisualPort());
			this.edgeTargetNodes.put(edge, edge.getVisualTargetPort().getDeepestVisualNode());
			this.edgeTargetPorts.put(edge, edge.getVisualTargetPort().getDeepestVisualPort());
		}


		//Add all isolated edges of the subgraph to the cleared isolatedEdge lists:
		final Iterator isolatedEdgeIterator = unfoldedSubgraph.getIsolatedVisualEdges();

		while ( isolatedEdgeIterator.hasNext() ) {
			final VisualEdge edge = (VisualEdge)isolatedEdgeIterator.next();
			// An isolated edge may lack a source or a target. Only the ends that exist get map
			// entries, so a later get returns null for an end that was never connected.
			final boolean ecsOnly = edge.getVisualSource() != null;
			final boolean ectOnly = edge.getVisualTarget() != null;
			this.isolatedEdges.add(edge);
			this.isolatedEdgeRules.put(edge, edge.getRule());
			if ( ecsOnly ) {
				this.isolatedEdgeSourceNodes.put(edge, edge.getVisualSourcePort().getDeepestVisualNode());
				this.isolatedEdgeSourcePorts.put(edge, edge.getVisualSourcePort().getDeepestVisualPort());
			}
			if ( ectOnly ) {
				this.isolatedEdgeTargetNodes.put(edge, edge.getVisualTargetPort().getDeepestVisualNode());
				this.isolatedEdgeTargetPorts.put(edge, edge.getVisualTargetPort().getDeepestVisualPort());
			}
		}


		//Add all edges of all containers of the subgraph to the cleared container edge lists:
		//(climbing recursively up to the root container):
		this.collectContainerEdges(unfoldedSubgraph.getParentContainer());
	}

	/**
	 * True only if no phase run so far recorded a veto. Vetoes on container edges are swallowed in
	 * removeConnections and never appear here.
	 */
	public final boolean isCompletelyUnfolded() {
		return	this.failedRemovalNodes.size() == 0 &&
				this.rejectedNodes.size() == 0 &&
				this.illegalNodes.size() == 0 &&
				this.vetoedEdges.size() == 0;
	}

	/**
	 * Returns null, not an empty set, when nothing was vetoed, so callers must check for null. The
	 * summed size only sets the initial capacity.
	 */
	public final Set getVetoedNodes() {
		int	vetoedNodesSize = this.failedRemovalNodes.size() + this.rejectedNodes.size() + this.illegalNodes.size();

		if ( vetoedNodesSize <= 0 ) {
			return null;
		}

		Set vetoedNodes = new HashSet(vetoedNodesSize);
		vetoedNodes.addAll(this.failedRemovalNodes);
		vetoedNodes.addAll(this.rejectedNodes);
		vetoedNodes.addAll(this.illegalNodes);
		return vetoedNodes;
	}

	/**
	 * This is the internal map itself. Keys are the vetoed edges; values hold the connection
	 * captured in the constructor.
	 */
	public final Map getVetoedEdges() {
		return this.vetoedEdges;
	}

	/**
	 * Nodes in keptNodes are skipped. A node whose removal is vetoed is put back and recorded in
	 * failedRemovalNodes, and addNodes then skips it.
	 */
	public final boolean removeNodes() {
		final Iterator visualNodeIterator = this.visualNodes.iterator();
		boolean removedAny = false;


		//Remove all nodes (except the kept ones) from the subgraph:
		while ( visualNodeIterator.hasNext() ) {
			final VisualNode node = (VisualNode) visualNodeIterator.next();

			if ( this.keptNodes != null && this.keptNodes.contains(node) ) {
				continue;
			}

			boolean removedFromGraphObjectContainer = false;

			try {
				// The visual node is removed before the model node. The flag marks that the visual
				// removal succeeded, so that a veto from the model removal re-adds the visual
				// node. If removeVisualNode itself throws, there is nothing to undo.
				this.unfoldedSubgraph.removeVisualNode(node);
				removedFromGraphObjectContainer = true;
				this.unfoldedSubgraph.getGraphObjectContainer().removeNode(node.getNode());
				removedAny = true;
				// The transform runs only after both removals succeed. A vetoed node keeps its
				// subgraph geometry through the memento below.
				if ( this.unfoldTransform != null ) {
					Composite nodeComposite = node.getComposite();
					Boundary nodeBoundary = nodeComposite.getBoundingBox();
					CompositeBBoxOperations.transform(unfoldTransform, nodeBoundary);
					nodeComposite.layout(nodeBoundary.left, nodeBoundary.top, nodeBoundary.right, nodeBoundary.bottom);
				}
			} catch (final IllegalNodeException e) {
				if ( removedFromGraphObjectContainer ) {
					final RuleConfiguration ruleConfiguration = this.graphView.getRuleConfiguration();
					Graph graph = this.graphView.getGraph();

					// Rule checks and vetoes are switched off so that re-adding cannot itself be
					// vetoed. Each push is popped in the finally block, so the previous state
					// returns even if the add throws.
					ruleConfiguration.enableRuleChecksWithStack(false);
					graph.enableVetosWithStack(false);
					this.graphView.enableVetosWithStack(false);

					try {
						this.unfoldedSubgraph.addVisualNode(node);
					} finally {
						this.graphView.enableVetosFromStack();
						graph.enableVetosFromStack();
						ruleConfiguration.enableRuleChecksFromStack();
					}
				}

				VisualNodeUtil.VNMoveMemento nodeMemento = (VisualNodeUtil.VNMoveMemento) this.nodeMementos.get(node);
				nodeMemento.apply(node);
				this.failedRemovalNodes.add(node);
			}
		}

		// True only if at least one node actually left the subgraph; kept and vetoed nodes do not
		// count toward this result.
		return removedAny;
	}

	public final void addNodes(final VisualGraphObjectContainer destinationContainer) {
		// This overload discards the result telling whether any node was added.
		this.addNodes(destinationContainer, null, false);
	}

	public final boolean addNodes(
			final VisualGraphObjectContainer destinationContainer,
			final VisualGraphObject lastNestedNameNode,
			final boolean addNodesToDestinationContainer) {

		// Only these two container types receive the visual node. Any other container gets the
		// model node added but no visual add.
		final DefaultVisualGraphView destinationContainerGraphView = destinationContainer instanceof DefaultVisualGraphView ? (DefaultVisualGraphView)destinationContainer: null;
		final DefaultVisualSubgraph destinationContainerSubgraph = destinationContainer instanceof DefaultVisualSubgraph ? (DefaultVisualSubgraph)destinationContainer : null;
		final Iterator visualNodeIterator = this.visualNodes.iterator();
		VisualGraphObject namingNode = lastNestedNameNode;
		boolean modifyContainer = false;
		Transform2D destinationTransform = null;

		//If the destination container isn't the default view, then the nodes have to be transformed conform the destination subgraph:
		if ( destinationContainerSubgraph != null ) {
			CompositeHierarchyPath destinationPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(destinationContainerSubgraph.getCompositeGroup());
			// A view destination gets no transform, so its nodes keep the coordinates that
			// removeNodes gave them.
			destinationTransform = destinationPath.buildTransform(0);
		}


		//Add each node, naming it after the previously added one:
		while ( visualNodeIterator.hasNext() ) {
			final VisualNode node = (VisualNode) visualNodeIterator.next();

			// Kept nodes and nodes that never left the subgraph are not added anywhere.
			if ( (this.keptNodes != null && this.keptNodes.contains(node)) ||
				 this.failedRemovalNodes.contains(node) ) {
				continue;
			}
			try {
				Composite nodeComposite = node.getComposite();
				if ( destinationTransform != null ) {
					Boundary nodeBoundary = nodeComposite.getBoundingBox();
					CompositeBBoxOperations.transform(destinationTransform, nodeBoundary);
					nodeComposite.layout(nodeBoundary.left, nodeBoundary.top, nodeBoundary.right, nodeBoundary.bottom);
				}

				VisualNodeUtil.VNMoveMemento nodeMemento = (VisualNodeUtil.VNMoveMemento) this.nodeMementos.get(node);
				// The recorded rule is set before the model add. The full memento is applied only
				// after the visual add has succeeded.
				node.setRule(nodeMemento.getRule());
				destinationContainer.getGraphObjectContainer().addNode(node.getNode());

				if ( destinationContainerGraphView != null ) {
					destinationContainerGraphView.addVisualNodeInternal(node, namingNode, addNodesToDestinationContainer, true, true, false);
				} else if ( destinationContainerSubgraph != null ) {
					destinationContainerSubgraph.addVisualNodeInternal(node, namingNode, addNodesToDestinationContainer, true, true, false);
				}

				//Apply specific Node Data:
				nodeMemento.apply(node);

				// Each node is named after the last node that was actually added, so a vetoed node
				// does not advance the chain. The first node is named after lastNestedNameNode.
				namingNode = node;
				modifyContainer = true;
			} catch (final InvalidArgumentException e) {
				// The model add precedes the visual add. For that reason restoreNodeInContainer
				// removes rejected nodes from the destination model but leaves illegal nodes
				// alone.
				this.rejectedNodes.add(node);
			} catch (final IllegalNodeException e) {
				this.illegalNodes.add(node);
			}
		}


		return modifyContainer;
	}

	public final void addRejectedNodes(final VisualGraphObjectContainer destinationContainer) {
		DefaultVisualGraphView destinationContainerGraphView = destinationContainer instanceof DefaultVisualGraphView ? (DefaultVisualGraphView)destinationContainer : null;
		DefaultVisualSubgraph destinationContainerSubgraph = destinationContainer instanceof DefaultVisualSubgraph ? (DefaultVisualSubgraph)destinationContainer : null;
		Transform2D destinationTransform = null;
		Transform2D subgraphTransform = null;

		//If the destination container isn't the default view, then the nodes have to be transformed back from the destination subgraph:
		if ( destinationContainerSubgraph != null ) {
			CompositeHierarchyPath destinationPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(destinationContainerSubgraph.getCompositeGroup());
			// This transform is applied before subgraphTransform in restoreNodeInContainer. The
			// order matters because the bounding box is transformed in place.
			destinationTransform = destinationPath.buildTransform(1);
		}
		//Transform of the unfolded subgraph, used to move the nodes back into it:
		CompositeHierarchyPath subgraphPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(this.unfoldedSubgraph.getCompositeGroup());
		// The subgraph transform is computed here whatever the destination type. Every restored
		// node is moved back into the unfolded subgraph.
		subgraphTransform = subgraphPath.buildTransform(0);


		//Restore all nodes that have been illegal from being added:
		Iterator illegalNodes = this.illegalNodes.iterator();
		while ( illegalNodes.hasNext() ) {
			final VisualNode node = (VisualNode)illegalNodes.next();

			this.restoreNodeInContainer(destinationContainer, node, destinationTransform, subgraphTransform, false);
		}

		//Restore all nodes that have been vetoed from being added:
		Iterator rejectedNodes = this.rejectedNodes.iterator();
		while ( rejectedNodes.hasNext() ) {
			final VisualNode node = (VisualNode)rejectedNodes.next();

			this.restoreNodeInContainer(destinationContainer, node, destinationTransform, subgraphTransform, true);
		}
	}

	/**
	 * Restores one node into the unfolded subgraph with vetoes and rule checks off. A veto still
	 * raised is swallowed, and the node is then left outside the subgraph. The finally block
	 * always re-enables the checks.
	 */
	private final void restoreNodeInContainer(
			final VisualGraphObjectContainer destinationContainer,
			final VisualNode node,
			final Transform2D destinationTransform,
			final Transform2D subgraphTransform,
			final boolean removeFromDestination) {
		final RuleConfiguration ruleConfiguration = this.graphView.getRuleConfiguration();
		final Graph graph = this.graphView.getGraph();

		ruleConfiguration.enableRuleChecksWithStack(false);
		graph.enableVetosWithStack(false);
		this.graphView.enableVetosWithStack(false);

		try {
			//Remove the node from the destination if needed, then transform it back into the subgraph:
			if ( removeFromDestination) {
				// Only nodes whose model add reached the destination are removed from it here.
				destinationContainer.getGraphObjectContainer().removeNode(node.getNode());
			}
			Composite nodeComposite = node.getComposite();
			Boundary nodeBoundary = nodeComposite.getBoundingBox();
			if ( destinationTransform != null ) {
				CompositeBBoxOperations.transform(destinationTransform, nodeBoundary);
			}
			if ( subgraphTransform != null ) {
				CompositeBBoxOperations.transform(subgraphTransform, nodeBoundary);
			}
			nodeComposite.layout(nodeBoundary.left, nodeBoundary.top, nodeBoundary.right, nodeBoundary.bottom);

			VisualNodeUtil.VNMoveMemento nodeMemento = (VisualNodeUtil.VNMoveMemento) this.nodeMementos.get(node);
			node.setRule(nodeMemento.getRule());
			// The model node is added before the visual node, the reverse of the removal order.
			this.unfoldedSubgraph.getSubgraph().addNode(node.getNode());
			this.unfoldedSubgraph.addVisualNode(node);

			//Apply specific Node Data:
			nodeMemento.apply(node);
		} catch ( IllegalNodeException e ) {
			return;
		} finally {
			this.graphView.enableVetosFromStack();
			graph.enableVetosFromStack();
			ruleConfiguration.enableRuleChecksFromStack();
		}
	}

	/**
	 * Vetoes on subgraph edges are recorded, with the ends captured in the constructor, for
	 * reapplyConnections. Vetoes on container edges are swallowed and not recorded.
	 */
	public final void removeConnections() {
		Iterator edges;
		VisualEdge edge;


		//Remove all relations from visual subgraph and create the 'vetoedEdges' Collection:
		edges = this.visualEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			if ( this.excludedEdges != null && this.excludedEdges.contains(edge) ) {
				continue;
			}
			try {
				this.unfoldedSubgraph.removeVisualEdge(edge);
				this.unfoldedSubgraph.getSubgraph().removeEdge(edge.getEdge());
			} catch ( IllegalEdgeException e ) {
				// The recorded nodes and ports come from the constructor snapshot, because
				// unconnecting below clears them on the edge.
				this.vetoedEdges.put(
						edge,
						new VisualEdgeConnectionInfo(
								edge,
								(VisualNode)this.edgeSourceNodes.get(edge),
								(VisualPort)this.edgeSourcePorts.get(edge),
								(VisualNode)this.edgeTargetNodes.get(edge),
								(VisualPort)this.edgeTargetPorts.get(edge),
								null, null, null, null,
								(String)this.edgeRules.get(edge),
								false));
				//Unconnection (of just this edge):
				RuleConfiguration ruleConfiguration = this.graphView.getRuleConfiguration();
				ruleConfiguration.enableRuleChecksWithStack(false);
				this.graphView.enableVetosWithStack(false);
				this.graphView.getGraph().enableVetosWithStack(false);
				try {
					// A vetoed edge is detached from both ends with vetoes off, so it no longer
					// points at nodes that may leave the subgraph. The isolated branch below
					// guards against null ends; this branch does not.
					VisualEdgeUtil.unconnectVisualEdge(this.unfoldedSubgraph, edge.getVisualSource(), edge);
					VisualEdgeUtil.unconnectVisualEdge(this.unfoldedSubgraph, edge.getVisualTarget(), edge);
				} finally {
					ruleConfiguration.enableRuleChecksFromStack();
					this.graphView.enableVetosFromStack();
					this.graphView.getGraph().enableVetosFromStack();
				}
			}
		}
		//Remove all isolated edges from the subgraph:
		edges = this.isolatedEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			if ( this.excludedEdges != null && this.excludedEdges.contains(edge) ) {
				continue;
			}
			// The path is built before the edge is removed, so it still describes the edge inside
			// the subgraph.
			CompositeHierarchyPath subgraphPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(edge.getComposite());
			try {
				//Transform geometry to new parent:
				Coordinate[] coords = edge.getComposite().getCoordinates();

				this.unfoldedSubgraph.removeIsolatedVisualEdge(edge);

				Transform2D subgraphTransform = subgraphPath.buildTransform(3);
				CoordinateOperations.transform(subgraphTransform, coords);
				edge.getComposite().setCoordinates(coords);

			} catch ( IllegalEdgeException e ) {
				this.vetoedEdges.put(
						edge,
						new VisualEdgeConnectionInfo(
								edge,
								(VisualNode)this.isolatedEdgeSourceNodes.get(edge),
								(VisualPort)this.isolatedEdgeSourcePorts.get(edge),
								(VisualNode)this.isolatedEdgeTargetNodes.get(edge),
								(VisualPort)this.isolatedEdgeTargetPorts.get(edge),
								null, null, null, null,
								(String)this.isolatedEdgeRules.get(edge),
								false));
				RuleConfiguration ruleConfiguration = this.graphView.getRuleConfiguration();
				ruleConfiguration.enableRuleChecksWithStack(false);
				this.graphView.enableVetosWithStack(false);
				this.graphView.getGraph().enableVetosWithStack(false);
				try {
					if ( edge.getVisualSource() != null ) {
						VisualEdgeUtil.unconnectVisualEdge(this.unfoldedSubgraph, edge.getVisualSource(), edge);
					}
					if ( edge.getVisualTarget() != null ) {
						VisualEdgeUtil.unconnectVisualEdge(this.unfoldedSubgraph, edge.getVisualTarget(), edge);
					}
				} finally {
					ruleConfiguration.enableRuleChecksFromStack();
					this.graphView.enableVetosFromStack();
					this.graphView.getGraph().enableVetosFromStack();
				}
			}
		}

		//Remove all relations from visual container of the subgraph:
		edges = this.containerEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			// Each container edge is removed from the container it was found in by
			// collectContainerEdges, not from the subgraph.
			VisualGraphObjectContainer parentContainer = (VisualGraphObjectContainer)this.containerEdgeContainers.get(edge);
			try {
				parentContainer.removeVisualEdge(edge);
				parentContainer.getGraphObjectContainer().removeEdge(edge.getEdge());
			} catch ( IllegalEdgeException e ) {
				edges.remove();
			}
		}
		//Remove all isolated edges leading into the subgraph from their containers:
		edges = this.containerIsolatedEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			VisualGraphObjectContainer parentContainer = (VisualGraphObjectContainer)this.containerIsolatedEdgeContainers.get(edge);
			CompositeHierarchyPath subgraphPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(edge.getComposite());
			try {
				//Transform geometry to new parent:
				Coordinate[] coords = edge.getComposite().getCoordinates();

				parentContainer.removeIsolatedVisualEdge(edge);

				Transform2D subgraphTransform = subgraphPath.buildTransform(3);
				CoordinateOperations.transform(subgraphTransform, coords);
				edge.getComposite().setCoordinates(coords);

			} catch ( IllegalEdgeException e ) {
				edges.remove();
			}
		}
	}

	public void reapplyConnections() {
		Iterator edges;
		VisualEdge edge;
		VisualNode sourceNode;
		VisualNode targetNode;
		VisualPort sourcePort;
		VisualPort targetPort;

		//The edges whose removal was vetoed:
		final Set vetoedEdgesSet = this.vetoedEdges != null ? this.vetoedEdges.keySet() : null;


		//Reconnect all relations of the visual subgraph which have been unconnected from it:
		edges = this.visualEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			if ( this.excludedEdges != null && this.excludedEdges.contains(edge) ) {
				continue;
			}
			sourceNode = (VisualNode)this.edgeSourceNodes.get(edge);
			targetNode = (VisualNode)this.edgeTargetNodes.get(edge);
			sourcePort = (VisualPort)this.edgeSourcePorts.get(edge);
			targetPort = (VisualPort)this.edgeTargetPorts.get(edge);

			//Conditional reapplication of vetoed edges:
			if ( vetoedEdgesSet != null && vetoedEdgesSet.contains(edge) ) {
				// Only the ends whose nodes also stayed in the subgraph, or were restored to it,
				// are reconnected. The other ends stay unconnected.
				boolean failedSource = this.failedRemovalNodes.contains(sourceNode) || this.illegalNodes.contains(sourceNode) || this.rejectedNodes.contains(sourceNode);
				boolean failedTarget = this.failedRemovalNodes.contains(targetNode) || this.illegalNodes.contains(targetNode) || this.rejectedNodes.contains(targetNode);

				RuleConfiguration ruleConfiguration = this.graphView.getRuleConfiguration();
				ruleConfiguration.enableRuleChecksWithStack(false);
				this.graphView.enableVetosWithStack(false);
				this.graphView.getGraph().enableVetosWithStack(false);
				try {
					// When both ends stayed, the edge leaves the isolated list and is added again
					// as a full edge, model first and then visual.
					if ( failedSource && failedTarget ) {
						//Remove the edge from 'isolated' edges for the repair:
						this.unfoldedSubgraph.removeIsolatedVisualEdge(edge);
					}
					if ( failedSource ) {
						VisualEdgeUtil.connectVisualEdgeSource(edge, sourceNode, sourcePort);
					}
					if ( failedTarget ) {
						VisualEdgeUtil.connectVisualEdgeTarget(edge, targetNode, targetPort);
					}
					if ( failedSource && failedTarget ) {
						this.unfoldedSubgraph.getSubgraph().addEdge(edge.getEdge());
						this.unfoldedSubgraph.addVisualEdge(edge);
					}
				} catch ( IllegalNodeException e ) {
				} catch ( IllegalEdgeException e ) {
				} finally {
					ruleConfiguration.enableRuleChecksFromStack();
					this.graphView.enableVetosFromStack();
					this.graphView.getGraph().enableVetosFromStack();
				}
				// Vetoed edges never reach the cross-edge creation below.
				continue;
			}
			
			String edgeRule = (String)this.edgeRules.get(edge);
			
			// An edge that was removed is not re-added itself. A cross edge is created between the
			// recorded deepest nodes.
			VisualEdge createdEdge = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(
					this.graphView,
					edge,
					sourceNode, targetNode,
					null, null,
					false, false, false, true, false);
			//The edge creation may fail and return null:
			if ( createdEdge != null ) {
				createdEdge.setRule(edgeRule);
				VisualGraphObjectContainer container = createdEdge.getParentContainer();
				// The new edge's ports are chosen by the denotation name of the recorded port,
				// restricted to the recorded node. Both ports must be non-null here; regular
				// subgraph edges always have both ends recorded.
				VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate sourcePortPredicate = new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(sourcePort.getPort().getDenotation().getName(), sourceNode);
				VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate targetPortPredicate = new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(targetPort.getPort().getDenotation().getName(), targetNode);
				container.specificPortReassignmentVisualEdge(createdEdge, sourcePortPredicate, targetPortPredicate);
			}
		}
		//Move all isolated edges from the subgraph to the new parent container:
		edges = this.isolatedEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			if ( this.excludedEdges != null && this.excludedEdges.contains(edge) ) {
				continue;
			}
			sourceNode = (VisualNode)this.isolatedEdgeSourceNodes.get(edge);
			targetNode = (VisualNode)this.isolatedEdgeTargetNodes.get(edge);
			sourcePort = (VisualPort)this.isolatedEdgeSourcePorts.get(edge);
			targetPort = (VisualPort)this.isolatedEdgeTargetPorts.get(edge);

			//Conditional reapplication of vetoed edges:
			if ( vetoedEdgesSet != null && vetoedEdgesSet.contains(edge) ) {
				// A null node means that end was unconnected when the operation was created, so it
				// is never reconnected.
				boolean failedSource = sourceNode != null && (this.failedRemovalNodes.contains(sourceNode) || this.illegalNodes.contains(sourceNode) || this.rejectedNodes.contains(sourceNode));
				boolean failedTarget = targetNode != null && (this.failedRemovalNodes.contains(targetNode) || this.illegalNodes.contains(targetNode) || this.rejectedNodes.contains(targetNode));

				if ( failedSource ) {
					VisualEdgeUtil.connectVisualEdgeSource(edge, sourceNode, sourcePort);
				}
				if ( failedTarget ) {
					VisualEdgeUtil.connectVisualEdgeTarget(edge, targetNode, targetPort);
				}
				continue;
			}
			
			// Isolated edges go to the unfolded subgraph's parent container, whatever container
			// the nodes were added to.
			VisualGraphObjectContainer parentContainer = this.unfoldedSubgraph.getParentContainer();
			String edgeRule = (String)this.isolatedEdgeRules.get(edge);
			boolean connectedSource = sourceNode != null;
			boolean connectedTarget = targetNode != null;
			
			//Transform geometry to new parent:
			Coordinate[] coords = edge.getComposite().getCoordinates();
			
			parentContainer.addIsolatedVisualEdge(edge);
			
			CompositeHierarchyPath newParentPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(edge.getComposite());
			Transform2D subgraphTransform = newParentPath.buildTransform(2);
			CoordinateOperations.transform(subgraphTransform, coords);
			
			edge.getComposite().setCoordinates(coords);
			
			edge.setRule(edgeRule);

			// Only ends recorded in the constructor are reconnected. An edge with neither end
			// recorded is just moved.
			if ( connectedSource && connectedTarget ) {
				InteractionUtil.connectSource(edge, sourceNode, sourcePort);
				InteractionUtil.connectTarget(edge, targetNode, targetPort);
				edge.updatePosition(true, true);
			} else if ( connectedSource ) {
				InteractionUtil.connectSource(edge, sourceNode, sourcePort);
				edge.updatePosition(true, false);
			} else if ( connectedTarget ) {
				InteractionUtil.connectTarget(edge, targetNode, targetPort);
				edge.updatePosition(false, true);
			} 
		}
		
		//Reconnect all relations to the visual container of the subgraph which have been unconnected from it:
		edges = this.containerEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			sourceNode = (VisualNode)this.containerEdgeSourceNodes.get(edge);
			targetNode = (VisualNode)this.containerEdgeTargetNodes.get(edge);
			sourcePort = (VisualPort)this.containerEdgeSourcePorts.get(edge);
			targetPort = (VisualPort)this.containerEdgeTargetPorts.get(edge);
			
			// Outer edges that reached into the subgraph are re-created like the subgraph edges,
			// with ports chosen by the recorded denotation names.
			String	edgeRule = (String)this.containerEdgeRules.get(edge);
			VisualEdge createdEdge = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(
					this.graphView,
					edge,
					sourceNode, targetNode,
					null, null,
					false, false, false, true, false);
			//The edge creation may fail and return null:
			if ( createdEdge != null ) {
				createdEdge.setRule(edgeRule);
				VisualGraphObjectContainer container = createdEdge.getParentContainer();
				VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate sourcePortPredicate = new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(sourcePort.getPort().getDenotation().getName(), sourceNode);
				VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate targetPortPredicate = new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(targetPort.getPort().getDenotation().getName(), targetNode);
				container.specificPortReassignmentVisualEdge(createdEdge, sourcePortPredicate, targetPortPredicate);
			}
		}
		//Add all isolated edges leading into the subgraph to the container of their connected node:
		edges = this.containerIsolatedEdges.iterator();
		while(edges.hasNext()){
			edge = (VisualEdge)edges.next();
			sourceNode = (VisualNode)this.containerIsolatedEdgeSourceNodes.get(edge);
			targetNode = (VisualNode)this.containerIsolatedEdgeTargetNodes.get(edge);
			sourcePort = (VisualPort)this.containerIsolatedEdgeSourcePorts.get(edge);
			targetPort = (VisualPort)this.containerIsolatedEdgeTargetPorts.get(edge);
			
			String edgeRule = (String)this.containerIsolatedEdgeRules.get(edge);
			VisualGraphObjectContainer parentContainer = null;
			boolean connectedSource = sourceNode != null;
			boolean connectedTarget = targetNode != null;
			
			// With both ends recorded, the edge goes into the source node's container.
			if ( connectedSource && connectedTarget ) {
				parentContainer = sourceNode.getParentContainer();
				targetNode.getParentContainer();
			} else if ( connectedSource ) {
				parentContainer = sourceNode.getParentContainer();
			} else if ( connectedTarget ) {
				parentContainer = targetNode.getParentContainer();
			}
			// collectContainerEdges stores only edges with at least one recorded end. A null here
			// therefore means the recorded node has no parent container, and the edge is not
			// re-added.
			if ( parentContainer != null ) {
				//Transform geometry to new parent:
				Coordinate[] coords = edge.getComposite().getCoordinates();
				
				parentContainer.addIsolatedVisualEdge(edge);
				
				CompositeHierarchyPath newParentPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(edge.getComposite());
				Transform2D subgraphTransform = newParentPath.buildTransform(2);
				CoordinateOperations.transform(subgraphTransform, coords);
				
				edge.getComposite().setCoordinates(coords);
				
				edge.setRule(edgeRule);
				
				if ( connectedSource && connectedTarget ) {
					InteractionUtil.connectSource(edge, sourceNode, sourcePort);
					InteractionUtil.connectTarget(edge, targetNode, targetPort);
					edge.updatePosition(true, true);
				} else if ( connectedSource ) {
					InteractionUtil.connectSource(edge, sourceNode, sourcePort);
					edge.updatePosition(true, false);
				} else if ( connectedTarget ) {
					InteractionUtil.connectTarget(edge, targetNode, targetPort);
					edge.updatePosition(false, true);
				} 
			}
		}
	}

	//Collects the edges of the given container and its ancestors that lead into the subgraph:
	private final void collectContainerEdges(VisualGraphObjectContainer actualContainer) {
		// The recursion stops above the root, whose parent container is null. Its depth equals the
		// nesting depth of the subgraph.
		if ( actualContainer != null ) {
			Iterator edges;
			VisualEdge edge;

			//Add all edges of the container to the cleared container edge list:
			edges = actualContainer.getVisualEdges();
			while(edges.hasNext()){
				edge = (VisualEdge)edges.next();
				// Only edges with at least one end resolving into the unfolded subgraph are
				// collected. Regular edges are assumed to have both ports.
				final boolean ecsInside = edge.getVisualSourcePort().pointsToVisualNode(this.unfoldedSubgraph);
				final boolean ectInside = edge.getVisualTargetPort().pointsToVisualNode(this.unfoldedSubgraph);

				if ( !ecsInside && !ectInside ) {
					continue;
				}

				this.containerEdges.add(edge);
				// The edge's own container is stored, because removeConnections removes the edge
				// from there.
				this.containerEdgeContainers.put(edge, edge.getParentContainer());
				this.containerEdgeRules.put(edge, edge.getRule());
				this.containerEdgeSourceNodes.put(edge, edge.getVisualSourcePort().getDeepestVisualNode());
				this.containerEdgeSourcePorts.put(edge, edge.getVisualSourcePort().getDeepestVisualPort());
				this.containerEdgeTargetNodes.put(edge, edge.getVisualTargetPort().getDeepestVisualNode());
				this.containerEdgeTargetPorts.put(edge, edge.getVisualTargetPort().getDeepestVisualPort());
			}

			//Add all isolated edges of the container to the cleared container isolated edge list:
			edges = actualContainer.getIsolatedVisualEdges();
			while(edges.hasNext()){
				edge = (VisualEdge)edges.next();
				VisualNode ecs = edge.getVisualSource();
				VisualPort ecsPort = edge.getVisualSourcePort();
				VisualNode ect = edge.getVisualTarget();
				VisualPort ectPort = edge.getVisualTargetPort();
				
				// Isolated edges may lack an end, so the node and the port are both checked before
				// resolving.
				boolean ecsInside = ecs != null && ecsPort != null && ecsPort.pointsToVisualNode(this.unfoldedSubgraph);
				boolean ectInside = ect != null && ectPort != null && ectPort.pointsToVisualNode(this.unfoldedSubgraph);

				if ( !ecsInside && !ectInside ) {
					continue;
				}

				this.containerIsolatedEdges.add(edge);
				this.containerIsolatedEdgeRules.put(edge, edge.getRule());
				this.containerIsolatedEdgeContainers.put(edge, edge.getParentContainer());
				if ( ecsInside ) {
					this.containerIsolatedEdgeSourceNodes.put(edge, edge.getVisualSourcePort().getDeepestVisualNode());
					this.containerIsolatedEdgeSourcePorts.put(edge, edge.getVisualSourcePort().getDeepestVisualPort());
				}
				if ( ectInside ) {
					this.containerIsolatedEdgeTargetNodes.put(edge, edge.getVisualTargetPort().getDeepestVisualNode());
					this.containerIsolatedEdgeTargetPorts.put(edge, edge.getVisualTargetPort().getDeepestVisualPort());
				}
			}

			this.collectContainerEdges(actualContainer.getParentContainer());
		}
	}
}
