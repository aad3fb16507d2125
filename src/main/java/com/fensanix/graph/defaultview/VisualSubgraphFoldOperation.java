/*
 * Moves a selection of visual nodes out of one container into a newly built visual subgraph and
 * takes their edges along, undoing any single step that a rule or graph veto refuses. The
 * constructor records the selection with one move memento per node. It then sorts the edges that
 * touch the selection into internal, crossing, isolated and ancestor-isolated lists, each with
 * parallel maps holding the rule, the deepest endpoint node and the deepest endpoint port.
 * createSubgraph builds the expanded composite group from pooled or newly pooled geometry and
 * style descriptors. removeConnections, removeNodes, addNodes and reapplyConnections then take
 * edges and nodes out and put them back into the new subgraph. Refused nodes collect in
 * vetoedNodes and refused edges in vetoedEdges, and later steps read both so that vetoed items
 * stay where they were.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.geometry.DefaultGeometryDescriptor;
import com.fensanix.composite.geometry.DefaultGeometryDescriptorItem;
import com.fensanix.composite.geometry.DefaultGeometryItem;
import com.fensanix.composite.geometry.DefaultGeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryHintLocationAdjustment;
import com.fensanix.composite.geometry.GeometryItem;
import com.fensanix.composite.geometry.GeometryItemPool;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.DefaultStyleDescriptor;
import com.fensanix.composite.style.DefaultStyleDescriptorItem;
import com.fensanix.composite.style.DefaultStyleItem;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StyleItem;
import com.fensanix.composite.style.StyleItemPool;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State only grows: vetoedNodes, vetoedEdges and the edge lists are filled but never cleared, so a
 * second run on the same instance would see the vetoes and edges of the first run.
 */
class VisualSubgraphFoldOperation
{

  /**
   * Delegates with null for both exclusion sets, so every selected node is taken and no internal
   * or isolated edge is skipped.
   */
  public VisualSubgraphFoldOperation(
    final VisualGraphView vgv, final VisualGraphObjectContainer vgoc, final List selectedNodes)
  {
    this(vgv, vgoc, selectedNodes, null, null);
  }

  /**
   * All edge classification happens here, against the graph as it is now; nodes or edges added to
   * the container later are not moved. Both exclusion sets may be null, and every later use checks
   * for null first.
   */
  public VisualSubgraphFoldOperation(
    final VisualGraphView vgv, final VisualGraphObjectContainer vgoc, final List selectedNodes,
    final Set excludedNodes, final Set excludedEdgesForAdding)
  {
    this.view = vgv;
    this.container = vgoc;

    // Holds only the non-excluded nodes, in the caller's order. It drives every later loop and the
    // membership tests in collectEdges and pointsToSelectedNode.
    this.selectedNodes = new ArrayList(10);
    this.vetoedNodes = new HashSet(11);
    this.excludedNodes = excludedNodes; // can be null!
    this.nodeMementos = new HashMap(11);

    this.vetoedEdges = new HashMap(11);
    this.excludedEdges = excludedEdgesForAdding; // can be null!

    this.internalEdges = new ArrayList(10);
    this.internalEdgeRules = new HashMap(11);
    this.internalEdgeSourceNodes = new HashMap(11);
    this.internalEdgeTargetNodes = new HashMap(11);
    this.internalEdgeSourcePorts = new HashMap(11);
    this.internalEdgeTargetPorts = new HashMap(11);

    this.isolatedEdges = new ArrayList(10);
    this.isolatedEdgeRules = new HashMap(11);
    this.isolatedEdgeSourceNodes = new HashMap(11);
    this.isolatedEdgeTargetNodes = new HashMap(11);
    this.isolatedEdgeSourcePorts = new HashMap(11);
    this.isolatedEdgeTargetPorts = new HashMap(11);

    this.crossingEdges = new ArrayList(10);
    this.crossingEdgeRules = new HashMap(11);
    this.crossingEdgeContainers = new HashMap(11);
    this.crossingEdgeSourceNodes = new HashMap(11);
    this.crossingEdgeTargetNodes = new HashMap(11);
    this.crossingEdgeSourcePorts = new HashMap(11);
    this.crossingEdgeTargetPorts = new HashMap(11);

    this.containerIsolatedEdges = new ArrayList(10);
    this.containerIsolatedEdgeRules = new HashMap(11);
    this.containerIsolatedEdgeContainers = new HashMap(11);
    this.containerIsolatedEdgeSourceNodes = new HashMap(11);
    this.containerIsolatedEdgeTargetNodes = new HashMap(11);
    this.containerIsolatedEdgeSourcePorts = new HashMap(11);
    this.containerIsolatedEdgeTargetPorts = new HashMap(11);

    // Excluded nodes get neither a list entry nor a memento. removeNodes, addNodes and
    // reinsertNode look mementos up by node, so every node they handle must have passed this
    // filter.
    for (final Iterator vnIter = selectedNodes.iterator(); vnIter.hasNext();)
    {
      final VisualNode vn = (VisualNode) vnIter.next();
      if (excludedNodes != null && excludedNodes.contains(vn))
      {
        continue;
      }
      this.selectedNodes.add(vn);
      // The memento is taken before any node or edge is moved, so each later apply and getRule
      // works from the state captured here.
      this.nodeMementos.put(vn, new VisualNodeUtil.VNMoveMemento(vn));
    }

    // Edges are classified in a second pass, once the whole selection is known. collectEdges tests
    // both ends against selectedNodes, so classifying inside the first loop would call an edge
    // between the first and the third selected node crossing. An edge joining two selected nodes
    // is met twice, once as outbound and once as inbound; the contains checks in collectEdges keep
    // it to one entry.
    for (final Iterator scvnIter = this.selectedNodes.iterator(); scvnIter.hasNext();)
    {
      final VisualNode scvn = (VisualNode) scvnIter.next();
      // All in-Edges of this node
      collectEdges(vgoc, scvn.getNode().getInboundEdges());
      // All out-Edges of this node
      collectEdges(vgoc, scvn.getNode().getOutboundEdges());
    }
    // Isolated Edge are inserted if at least one visual port
    // points to any node (deep!) that is participating in the method
    collectIsolatedEdges(vgoc);
    // Still all Edges in the complete container hierarchy must be regarded
    collectContainerEdges(vgoc.getParentContainer());
  }

  /**
   * Builds the model subgraph and its visual subgraph around the non-vetoed selected nodes and
   * adds both to the container, model first. It returns null if either add throws, so callers must
   * handle null; a failed visual add takes the model subgraph out again.
   */
  public final VisualSubgraph createSubgraph(final VisualGraphObject parent,
                                             final String defaultFoldedSubgraphGeometryName,
                                             final String defaultFoldedSubgraphStyleName)
  {
    // Union of the bounding boxes of the selected nodes that are not vetoed, so vetoes recorded
    // before this call shrink the box. Example: boxes (10,20)-(50,60) and (100,0)-(140,40) give
    // minX 10, minY 0, maxX 140, maxY 60. If no node qualifies, the four values keep their
    // Integer.MAX_VALUE and Integer.MIN_VALUE start values and go into createFoldedGroup
    // unchanged.
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;
    for (final Iterator vnIter = this.selectedNodes.iterator(); vnIter.hasNext();)
    {
      final VisualNode vn = (VisualNode) vnIter.next();
      if (this.vetoedNodes.contains(vn))
      {
        continue;
      }
      final Composite comp = vn.getComposite();
      final Boundary bbox = comp.getBoundingBox();
      if (bbox.left < minX)
      {
        minX = bbox.left;
      }
      if (bbox.top < minY)
      {
        minY = bbox.top;
      }
      if (bbox.right > maxX)
      {
        maxX = bbox.right;
      }
      if (bbox.bottom > maxY)
      {
        maxY = bbox.bottom;
      }
    }
    // Argument positions matter. The view's default folded geometry and style fill the first two
    // parameters of createFoldedGroup, which end up as the FoldedGeometry and FoldedStyle
    // attribute values. This method's two name parameters become the pool keys under which the
    // expanded group's descriptors are looked up or stored.
    final CompositeGroup groupComposite = createFoldedGroup(
      this.view.getDefaultFoldedSubgraphGeometry(), this.view.getDefaultFoldedSubgraphStyle(),
      defaultFoldedSubgraphGeometryName, defaultFoldedSubgraphStyleName,
      this.view.getDefaultFoldedSubgraphSize(), minX, minY, maxX, maxY);
    final GraphModelFactory modelFactory = GraphModelFactory.newInstance();
    final GraphViewFactory viewFactory = GraphViewFactory.newInstance();
    // Each fold gets a fresh model graph with a new subgraph named subgraph inside it. The visual
    // subgraph gets its own new visual graph plus the composite group built above.
    final Graph newGraph = modelFactory.newGraph();
    final Subgraph newSubgraph = modelFactory.newSubgraph("subgraph", newGraph);
    final VisualSubgraph visualSubgraph = viewFactory.newVisualSubgraph(newSubgraph,
      viewFactory.newVisualGraph(newGraph), groupComposite);
    // With a null default rule, the visual subgraph keeps the rule the factory gave it.
    final String defaultFoldedSubgraphRule = this.view.getDefaultFoldedSubgraphRule();
    if (defaultFoldedSubgraphRule != null)
    {
      visualSubgraph.setRule(defaultFoldedSubgraphRule);
    }
    try
    {
      // The model add comes first. If it is refused, IllegalNodeException goes to the last catch
      // and nothing needs undoing.
      this.container.getGraphObjectContainer().addNode(newSubgraph);
      // Only the two default container classes get a visual add. For any other container the model
      // subgraph is added and the visual subgraph is returned without a visual add.
      if (this.container instanceof DefaultVisualGraphView)
      {
        ((DefaultVisualGraphView) this.container).addVisualNodeInternal(
          visualSubgraph, parent, false, true, true, false);
      }
      else if (this.container instanceof DefaultVisualSubgraph)
      {
        ((DefaultVisualSubgraph) this.container).addVisualNodeInternal(
          visualSubgraph, parent, false, true, true, false);
      }
      return visualSubgraph;
    }
    catch (final InvalidArgumentException e)
    {
      // The visual add failed after the model add: the model subgraph is taken out again, with
      // rule checks and vetoes off as in removeNodes.
      final RuleConfiguration config = this.view.getRuleConfiguration();
      final Graph model = this.view.getGraph();
      // The three switches are turned off through their stack methods and turned back on from
      // their stacks in finally, in reverse order, even when removeNode throws.
      config.enableRuleChecksWithStack(false);
      model.enableVetosWithStack(false);
      this.view.enableVetosWithStack(false);
      try
      {
        this.container.getGraphObjectContainer().removeNode(newSubgraph);
      }
      catch (final IllegalNodeException ignore)
      {
        // cannot do anything if the model subgraph cannot be removed
      }
      finally
      {
        this.view.enableVetosFromStack();
        model.enableVetosFromStack();
        config.enableRuleChecksFromStack();
      }
      return null;
    }
    catch (final IllegalNodeException e)
    {
      // No rollback happens on this path; the caller only sees null.
      return null;
    }
  }

  /**
   * Acts only on a group that has exactly one child and whose size adjustment to a single child is
   * off; any other group is left as it is. The flag is set and reset within one step, so it ends
   * false as before, and any resizing comes from what the setter does while the flag is on.
   */
  public final void adjustSubgraph(final VisualSubgraph subgraph)
  {
    final CompositeGroup cg = subgraph.getCompositeGroup();
    if (cg.getCompositeCount() == 1 && !cg.isAdjustSizeToSingleChild())
    {
      // Toggle the size adjustment to the single child once,
      // with all events suppressed
      final int oldMask = cg.getEventMask();
      // The event mask and the attributable-event state are saved before disabling, so the finally
      // block can put them back. Attributable events are re-enabled only if they were on before.
      final boolean areAttributableEventsEnabled = cg.areAttributableEventsEnabled();
      cg.disableEvents(-1);
      cg.disableAttributableEvents();
      try
      {
        cg.setAdjustSizeToSingleChild(true);
        cg.setAdjustSizeToSingleChild(false);
      }
      finally
      {
        cg.enableEvents(oldMask);
        if (areAttributableEventsEnabled)
        {
          cg.enableAttributableEvents();
        }
      }
    }
  }

  /**
   * Returns a copy, so callers neither see later vetoes nor change this operation's set.
   */
  public final Set getVetoedNodes()
  {
    return new HashSet(this.vetoedNodes);
  }

  /**
   * Returns the field itself, keyed by VisualEdge with the VisualEdgeConnectionInfo values
   * recorded in removeConnections. A caller's changes affect reapplyConnections, which reads its
   * key set.
   */
  public final Map getVetoedEdges()
  {
    return this.vetoedEdges;
  }

  /**
   * Takes each non-excluded selected node out of the container, visual node first and model node
   * second, and returns true when at least one node left. A node whose removal is refused is put
   * back, reset from its memento and recorded in vetoedNodes. That keeps it out of addNodes and
   * out of any later createSubgraph bounding box.
   */
  public final boolean removeNodes()
  {
    // retrieve the transform for adapting the Composite instances
    // to their new position within the new container subgraph
    Transform2D compositeTransform = null;
    // A transform is built only when the source container is itself a visual subgraph, from that
    // group's hierarchy path with argument 1. For any other container it stays null and the
    // composites keep their boxes.
    if (this.container instanceof VisualSubgraph)
    {
      final VisualSubgraph subgraph = (VisualSubgraph) this.container;
      final CompositeGroup cg = subgraph.getCompositeGroup();
      final CompositeHierarchyPath path = CompositeHierarchyUtilities
        .getCompositeHierarchyFor(cg);
      compositeTransform = path.buildTransform(1);
    }
    for (final Iterator vnIter = this.selectedNodes.iterator(); vnIter.hasNext();)
    {
      final VisualNode vn = (VisualNode) vnIter.next();
      if (this.excludedNodes != null && this.excludedNodes.contains(vn))
      {
        continue;
      }
      // Records whether the visual removal succeeded, so the catch block knows whether a visual
      // re-add is needed. A refusal from removeVisualNode leaves nothing to undo visually; a
      // refusal from the model removeNode does.
      boolean nodeRemoved = false;
      try
      {
        this.container.removeVisualNode(vn);
        nodeRemoved = true;
        this.container.getGraphObjectContainer().removeNode(vn.getNode());
        // The box is transformed only after both removals succeed, so a vetoed node's box is not
        // changed here.
        if (compositeTransform != null)
        {
          final Composite composite = vn.getComposite();
          final Boundary target = composite.getBoundingBox();
          CompositeBBoxOperations.transform(compositeTransform, target);
          composite.layout(target.left, target.top, target.right, target.bottom);
        }
      }
      catch (final IllegalNodeException e)
      {
        // rule and graph vetoed the removing of the visual node; now gracefully undo
        if (nodeRemoved)
        {
          // The visual node is re-added with rule checks and vetoes off, so the re-add cannot
          // itself be refused; the switches come back from their stacks in finally.
          final RuleConfiguration config = this.view.getRuleConfiguration();
          final Graph model = this.view.getGraph();
          config.enableRuleChecksWithStack(false);
          model.enableVetosWithStack(false);
          this.view.enableVetosWithStack(false);
          try
          {
            this.container.addVisualNode(vn);
          }
          finally
          {
            this.view.enableVetosFromStack();
            model.enableVetosFromStack();
            config.enableRuleChecksFromStack();
          }
        }
        // The memento is applied whichever call refused. The node then joins vetoedNodes.
        final VisualNodeUtil.VNMoveMemento memento = (VisualNodeUtil.VNMoveMemento) this.nodeMementos
          .get(vn);
        memento.apply(vn);
        this.vetoedNodes.add(vn);
      }
    }
    // vetoedNodes holds only selected nodes, so the difference counts the removed nodes. Example:
    // four selected and one vetoed give 3 and true; four selected and four vetoed give 0 and
    // false.
    final int nrRemovedNodes = this.selectedNodes.size() - this.vetoedNodes.size();
    return nrRemovedNodes >= 1;
  }

  /**
   * Moves each node that is neither excluded nor vetoed into subgraph. Its bounding box is
   * transformed into the subgraph's coordinates, its rule is restored from the memento, the model
   * node and then the visual node are added, and the memento is applied. Any refused node goes
   * back to the original container through reinsertNode. Returns true if at least one node was
   * inserted. The view must be a DefaultVisualGraphView, or the cast throws ClassCastException.
   */
  public final boolean addNodes(final VisualSubgraph subgraph)
  {
    final DefaultVisualGraphView dvgv = (DefaultVisualGraphView) this.view;
    // The journal calls bracket the whole move, including the final adjustment of the subgraph's
    // bounding box to its content.
    dvgv.journalPreIgnoreCompositeChanges_CG();
    final CompositeGroup cg = subgraph.getCompositeGroup();
    final CompositeHierarchyPath path = CompositeHierarchyUtilities.getCompositeHierarchyFor(cg);
    // retrieve the transform for adapting the Composite instances
    // to their new position within the new container subgraph
    final Transform2D compositeTransform = path.buildTransform(0);
    // Need to have the inverse transform in case the node could
    // not be inserted into the subgraph for reinsertNode(...)
    final Transform2D reverseCompositeTransform = path.buildTransform(1);
    // retrieve the transform for adapting the bounding boxes of the
    // Composite instances from the root coordinate system to the
    // coordinate system of the subgraph within which the nodes shall
    // be inserted
    Transform2D reverseContainerTransform = null;
    // The container's own path is needed only when the nodes came from a visual subgraph.
    // reinsertNode applies this transform after reverseCompositeTransform to place a refused node
    // back in that container.
    if (this.container instanceof VisualSubgraph)
    {
      final VisualSubgraph containerSubgraph = (VisualSubgraph) this.container;
      final CompositeGroup containerCG = containerSubgraph.getCompositeGroup();
      final CompositeHierarchyPath containerPath = CompositeHierarchyUtilities
        .getCompositeHierarchyFor(containerCG);
      reverseContainerTransform = containerPath.buildTransform(0);
    }
    boolean nodeInserted = false;
    for (final Iterator vnIter = this.selectedNodes.iterator(); vnIter.hasNext();)
    {
      final VisualNode vn = (VisualNode) vnIter.next();
      if ((this.excludedNodes != null && this.excludedNodes.contains(vn))
          || this.vetoedNodes.contains(vn))
      {
        continue;
      }
      try
      {
        if (compositeTransform != null)
        {
          final Composite composite = vn.getComposite();
          final Boundary bbox = composite.getBoundingBox();
          CompositeBBoxOperations.transform(compositeTransform, bbox);
          // Apply the transformed bounding box to the Composite instance
          composite.layout(bbox.left, bbox.top, bbox.right, bbox.bottom);
        }
        // The memento's rule is set before the model and visual adds, so both adds see that rule
        // rather than whatever the node carries after removal.
        final VisualNodeUtil.VNMoveMemento memento = (VisualNodeUtil.VNMoveMemento) this.nodeMementos
          .get(vn);
        vn.setRule(memento.getRule());
        // The two catches below read the exception type as telling which add failed.
        // IllegalNodeException is taken to mean the model add failed, so nothing was added.
        // InvalidArgumentException is taken to mean the visual add failed, so the model node is
        // already in the subgraph's model and native_ is true.
        subgraph.getSubgraph().addNode(vn.getNode());
        subgraph.addVisualNode(vn);
        memento.apply(vn);
        nodeInserted = true;
      }
      catch (final InvalidArgumentException e)
      {
        // Composite instances could not be inserted into the container subgraph
        // ==> Model graph still needs to be removed from the subgraph!
        reinsertNode(subgraph, vn, reverseCompositeTransform, reverseContainerTransform, true);
      }
      catch (final IllegalNodeException e)
      {
        // Model graph could not be inserted into the container subgraph's
        // model subgraph ==> Composite instances still need to be removed
        // from the container subgraph!
        reinsertNode(subgraph, vn, reverseCompositeTransform, reverseContainerTransform, false);
      }
    }
    // Adapt the subgraph bounding box to the size of the
    // contained Composite instances
    subgraph.getCompositeGroup().adjustBoundingBoxToContent();
    dvgv.journalPostIgnoreCompositeChanges_CG();
    return nodeInserted;
  }

  /**
   * Puts a node refused by the subgraph back into the original container with rule checks and
   * vetoes off. With native_ true, the model node is first taken out of the subgraph's model. The
   * composite box is then mapped back, the memento's rule restored, the model and visual node
   * re-added, the memento applied and the node recorded as vetoed.
   */
  private final void reinsertNode(final VisualSubgraph subgraph, final VisualNode vn,
                                  final Transform2D compositeTransform,
                                  final Transform2D reverseContainerTransform, final boolean native_)
  {
    final RuleConfiguration config = this.view.getRuleConfiguration();
    final Graph model = this.view.getGraph();
    config.enableRuleChecksWithStack(false);
    model.enableVetosWithStack(false);
    this.view.enableVetosWithStack(false);
    try
    {
      if (native_)
      {
        subgraph.getSubgraph().removeNode(vn.getNode());
      }
      final Composite composite = vn.getComposite();
      final Boundary target = composite.getBoundingBox();
      // Either transform may be null and is then skipped. They apply in this order: the inverse
      // subgraph transform first, then the container transform.
      if (compositeTransform != null)
      {
        CompositeBBoxOperations.transform(compositeTransform, target);
      }
      if (reverseContainerTransform != null)
      {
        CompositeBBoxOperations.transform(reverseContainerTransform, target);
      }
      composite.layout(target.left, target.top, target.right, target.bottom);
      final VisualNodeUtil.VNMoveMemento memento = (VisualNodeUtil.VNMoveMemento) this.nodeMementos
        .get(vn);
      vn.setRule(memento.getRule());
      this.container.getGraphObjectContainer().addNode(vn.getNode());
      this.container.addVisualNode(vn);
      memento.apply(vn);
      // Recording the veto is the last step inside try. If an earlier step throws
      // IllegalNodeException, the remaining steps, this record included, are skipped.
      this.vetoedNodes.add(vn);
    }
    catch (final IllegalNodeException ignore)
    {
      // cannot do anything if the node cannot be inserted into the model graph
    }
    finally
    {
      this.view.enableVetosFromStack();
      model.enableVetosFromStack();
      config.enableRuleChecksFromStack();
    }
  }

  /**
   * Removes the collected edges in four passes: internal, isolated, crossing, then isolated edges
   * of ancestor containers. A refused internal or isolated edge is recorded in vetoedEdges and
   * then unconnected from both ends with checks off. Refusals in the last two passes are swallowed
   * without a record. The exclusion set applies to the first two passes only.
   */
  public final void removeConnections()
  {
    for (final Iterator edgeIter = this.internalEdges.iterator(); edgeIter.hasNext();)
    {
      final VisualEdge edge = (VisualEdge) edgeIter.next();
      if (this.excludedEdges != null && this.excludedEdges.contains(edge))
      {
        continue;
      }
      try
      {
        // The visual edge goes first, then the model edge. reapplyConnections re-adds a vetoed
        // edge in the mirrored order, model first.
        this.container.removeVisualEdge(edge);
        this.container.getGraphObjectContainer().removeEdge(edge.getEdge());
      }
      catch (final IllegalEdgeException e)
      {
        // The removal of the edge was vetoed
        // 1.) Remember the complete connection of the whole edge
        // 2.) Break connection between edge's source and source
        // 3.) Break connection between edge's target and target
        this.vetoedEdges.put(
          edge,
          new VisualEdgeConnectionInfo(edge, (VisualNode) this.internalEdgeSourceNodes.get(edge),
            (VisualPort) this.internalEdgeSourcePorts.get(edge),
            (VisualNode) this.internalEdgeTargetNodes.get(edge),
            (VisualPort) this.internalEdgeTargetPorts.get(edge), null, null, null, null,
            (String) this.internalEdgeRules.get(edge), false));
        // The info record stores the deepest node and port captured at construction, not the
        // edge's current ends. reapplyConnections reads the endpoints back from the internal maps,
        // not from this record.
        final RuleConfiguration config = this.view.getRuleConfiguration();
        config.enableRuleChecksWithStack(false);
        this.view.enableVetosWithStack(false);
        this.view.getGraph().enableVetosWithStack(false);
        try
        {
          // After unconnecting, the edge references neither node. When both endpoint nodes were
          // vetoed, reapplyConnections removes it as an isolated edge of this container and
          // reconnects it.
          VisualEdgeUtil.unconnectVisualEdge(this.container, edge.getVisualSource(), edge);
          VisualEdgeUtil.unconnectVisualEdge(this.container, edge.getVisualTarget(), edge);
        }
        finally
        {
          config.enableRuleChecksFromStack();
          this.view.enableVetosFromStack();
          this.view.getGraph().enableVetosFromStack();
        }
      }
    }
    for (final Iterator edgeIter = this.isolatedEdges.iterator(); edgeIter.hasNext();)
    {
      final VisualEdge edge = (VisualEdge) edgeIter.next();
      if (this.excludedEdges != null && this.excludedEdges.contains(edge))
      {
        continue;
      }
      try
      {
        // Isolated edges are handled only on the visual side; no model edge is removed here.
        this.container.removeIsolatedVisualEdge(edge);
      }
      catch (final IllegalEdgeException e)
      {
        // Similarly to the action sequence above, all dangling references must be removed
        // but, in contrast to the action sequence above, the references must NOT be replaced
        // because the edge must point to NO node in the undo operation!
        this.vetoedEdges.put(
          edge,
          new VisualEdgeConnectionInfo(edge, (VisualNode) this.isolatedEdgeSourceNodes.get(edge),
            (VisualPort) this.isolatedEdgeSourcePorts.get(edge),
            (VisualNode) this.isolatedEdgeTargetNodes.get(edge),
            (VisualPort) this.isolatedEdgeTargetPorts.get(edge), null, null, null, null,
            (String) this.isolatedEdgeRules.get(edge), false));
        // The record may hold null nodes and ports for ends that did not point into the selection,
        // because collectIsolatedEdges fills only the maps of the matching end.
        final RuleConfiguration config = this.view.getRuleConfiguration();
        config.enableRuleChecksWithStack(false);
        this.view.enableVetosWithStack(false);
        this.view.getGraph().enableVetosWithStack(false);
        try
        {
          VisualEdgeUtil.unconnectVisualEdge(this.container, edge.getVisualSource(), edge);
          VisualEdgeUtil.unconnectVisualEdge(this.container, edge.getVisualTarget(), edge);
        }
        finally
        {
          config.enableRuleChecksFromStack();
          this.view.enableVetosFromStack();
          this.view.getGraph().enableVetosFromStack();
        }
      }
    }
    for (final Iterator edgeIter = this.crossingEdges.iterator(); edgeIter.hasNext();)
    {
      final VisualEdge edge = (VisualEdge) edgeIter.next();
      // Each crossing edge is removed from the container recorded at collection time. That is
      // this.container for edges found through the selected nodes, and the edge's own parent
      // container for edges found in ancestor containers.
      final VisualGraphObjectContainer container = (VisualGraphObjectContainer) this.crossingEdgeContainers
        .get(edge);
      try
      {
        container.removeVisualEdge(edge);
        container.getGraphObjectContainer().removeEdge(edge.getEdge());
      }
      catch (final IllegalEdgeException e)
      {
        // Similarly to the action sequence above, do nothing, all dangling references
        // must be removed but, in contrast to the action sequence above, the references
        // must NOT be replaced because the edge must point to NO node in the undo
        // operation! Here, we else do NOT NEED to remember the altered connection!!!!!!
      }
    }
    for (final Iterator edgeIter = this.containerIsolatedEdges.iterator(); edgeIter.hasNext();)
    {
      final VisualEdge edge = (VisualEdge) edgeIter.next();
      // Uses the same per-edge container lookup, here for isolated edges found in ancestor
      // containers.
      final VisualGraphObjectContainer container = (VisualGraphObjectContainer) this.containerIsolatedEdgeContainers
        .get(edge);
      try
      {
        container.removeIsolatedVisualEdge(edge);
      }
      catch (final IllegalEdgeException e)
      {
        // Similarly to the action sequence above, do nothing, all dangling references
        // must be removed but, in contrast to the action sequence above, the references
        // must NOT be replaced because the edge must point to NO node in the undo
        // operation! Here, we else do NOT NEED to remember the altered connection!!!!!!
      }
    }
  }

  /**
   * Restores connections after the nodes have moved, with each endpoint taken from the deepest
   * node and port captured at construction. Internal edges whose removal was vetoed are
   * reconnected in place, at the ends whose nodes stayed behind. Other internal edges and all
   * crossing edges are recreated through NestedVisualEdgeCreator, and their ports are then
   * reassigned by denotation name. Isolated edges are added to the new subgraph and reconnected at
   * their recorded ends.
   */
  public final void reapplyConnections(final VisualSubgraph subgraph)
  {
    // Now, add internal Edges before the isolated
    // and the external edges are added
    final Set edgesThatVetoed = this.vetoedEdges != null ? this.vetoedEdges.keySet() : null;
    for (final Iterator edgeIter = this.internalEdges.iterator(); edgeIter.hasNext();)
    {
      final VisualEdge edge = (VisualEdge) edgeIter.next();
      if (this.excludedEdges != null && this.excludedEdges.contains(edge))
      {
        continue;
      }
      final VisualNode s1 = (VisualNode) this.internalEdgeSourceNodes.get(edge);
      final VisualNode s2 = (VisualNode) this.internalEdgeTargetNodes.get(edge);
      final VisualPort p1 = (VisualPort) this.internalEdgeSourcePorts.get(edge);
      final VisualPort p2 = (VisualPort) this.internalEdgeTargetPorts.get(edge);
      if (edgesThatVetoed != null && edgesThatVetoed.contains(edge))
      {
        // An end counts as vetoed only when its node is in vetoedNodes, that is, it stayed in the
        // original container; ends whose nodes moved stay unconnected. Example: source vetoed and
        // target moved give s1Vetoed true and s2Vetoed false, so only the source is reconnected
        // and the edge is not added to the model.
        final boolean s1Vetoed = s1 != null && this.vetoedNodes.contains(s1);
        final boolean s2Vetoed = s2 != null && this.vetoedNodes.contains(s2);
        final RuleConfiguration config = this.view.getRuleConfiguration();
        config.enableRuleChecksWithStack(false);
        this.view.enableVetosWithStack(false);
        this.view.getGraph().enableVetosWithStack(false);
        try
        {
          // IMPORTANT SEQUENCE, NOT CHANGEABLE!!!!!
          if (s1Vetoed && s2Vetoed)
          {
            // When both nodes stayed, the edge is first taken out as an isolated edge, so that the
            // model and visual adds below insert it as a normal edge again.
            this.container.removeIsolatedVisualEdge(edge);
          }
          if (s1Vetoed)
          {
            VisualEdgeUtil.connectVisualEdgeSource(edge, s1, p1);
          }
          if (s2Vetoed)
          {
            VisualEdgeUtil.connectVisualEdgeTarget(edge, s2, p2);
          }
          if (s1Vetoed && s2Vetoed)
          {
            // IMPORTANT; ORDER MUST BE MIRRORED HERE!!!!!
            container.getGraphObjectContainer().addEdge(edge.getEdge());
            // This visual add follows the model add just above, the reverse of the
            // visual-then-model removal in removeConnections. The unqualified container here is
            // the field this.container.
            container.addVisualEdge(edge);
          }
        }
        catch (final IllegalNodeException ignore)
        {
          // cannot do anything if the node cannot be reconnected
        }
        catch (final IllegalEdgeException ignore)
        {
          // cannot do anything if the edge cannot be inserted into the model graph
        }
        finally
        {
          config.enableRuleChecksFromStack();
          this.view.enableVetosFromStack();
          this.view.getGraph().enableVetosFromStack();
        }
        // Reach for next edge
        continue;
      }
      // A null result from the creator means no edge was built, and the edge is skipped silently.
      // The rule and the port reassignment go to the returned ve1, and ve1's parent container
      // performs the reassignment.
      final String rule = (String) this.internalEdgeRules.get(edge);
      final VisualEdge ve1 = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this.view,
        edge, s1, s2, null, null, false, false, false, true, false);
      if (ve1 != null)
      {
        ve1.setRule(rule);
        final VisualGraphObjectContainer vgoc = ve1.getParentContainer();
        // Ports are reassigned end by end. An end whose deepest node is a VisualSubgraph is
        // matched through the node wrapped by its recorded port, which must be a
        // DefaultVisualPortWrapper or the cast throws, together with the port's denotation name.
        // Any other end is matched by denotation name, constrained to that node. The same four-way
        // branch repeats for crossing edges below, so keep both in step.
        if (s1 instanceof VisualSubgraph && s2 instanceof VisualSubgraph)
        {
          final VisualSubgraph vs1 = (VisualSubgraph) s1;
          final VisualNode vn1 = ((DefaultVisualPortWrapper) p1).getWrappedVisualNode();
          final VisualSubgraph vs2 = (VisualSubgraph) s2;
          final VisualNode vn2 = ((DefaultVisualPortWrapper) p2).getWrappedVisualNode();
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs1, vn1,
              p1.getPort().getDenotation().getName()),
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs2, vn2,
              p2.getPort().getDenotation().getName()));
        }
        else if (s1 instanceof VisualSubgraph)
        {
          final VisualSubgraph vs1 = (VisualSubgraph) s1;
          final VisualNode vn1 = ((DefaultVisualPortWrapper) p1).getWrappedVisualNode();
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs1, vn1,
              p1.getPort().getDenotation().getName()),
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p2.getPort()
              .getDenotation().getName(), s2));
        }
        else if (s2 instanceof VisualSubgraph)
        {
          final VisualSubgraph vs2 = (VisualSubgraph) s2;
          final VisualNode vn2 = ((DefaultVisualPortWrapper) p2).getWrappedVisualNode();
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p1.getPort()
              .getDenotation().getName(), s1),
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs2, vn2,
              p2.getPort().getDenotation().getName()));
        }
        else
        {
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p1.getPort()
              .getDenotation().getName(), s1),
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p2.getPort()
              .getDenotation().getName(), s2));
        }
      }
    }
    // Add the isolated edges to the new subgraph and reconnect
    // them before the external edges are added
    for (final Iterator edgeIter = this.isolatedEdges.iterator(); edgeIter.hasNext();)
    {
      final VisualEdge edge = (VisualEdge) edgeIter.next();
      // Isolated edges whose removal was vetoed stay unconnected in the original container and are
      // skipped here.
      if ((this.excludedEdges != null && this.excludedEdges.contains(edge))
          || (edgesThatVetoed != null && edgesThatVetoed.contains(edge)))
      {
        continue;
      }
      final VisualNode s1 = (VisualNode) this.isolatedEdgeSourceNodes.get(edge);
      final VisualNode s2 = (VisualNode) this.isolatedEdgeTargetNodes.get(edge);
      final VisualPort p1 = (VisualPort) this.isolatedEdgeSourcePorts.get(edge);
      final VisualPort p2 = (VisualPort) this.isolatedEdgeTargetPorts.get(edge);
      final String rule = (String) this.isolatedEdgeRules.get(edge);
      // Only ends recorded by collectIsolatedEdges are reconnected. An end that did not point into
      // the selection reads as null and stays open, and the two updatePosition flags name the ends
      // that were connected.
      final boolean src = s1 != null;
      final boolean tgt = s2 != null;
      subgraph.addIsolatedVisualEdge(edge);
      edge.setRule(rule);
      if (src && tgt)
      {
        InteractionUtil.connectSource(edge, s1, p1);
        InteractionUtil.connectTarget(edge, s2, p2);
        edge.updatePosition(true, true);
      }
      else if (src)
      {
        InteractionUtil.connectSource(edge, s1, p1);
        edge.updatePosition(true, false);
      }
      else if (tgt)
      {
        InteractionUtil.connectTarget(edge, s2, p2);
        edge.updatePosition(false, true);
      }
    }
    // Now, add the external edges so that they get
    // properly sorted into the constructed subgraph
    for (final Iterator edgeIter = this.crossingEdges.iterator(); edgeIter.hasNext();)
    {
      // Crossing edges are recreated with no veto or exclusion check. The creator picks the
      // container, and ve1.getParentContainer then supplies the container used for port
      // reassignment.
      final VisualEdge edge = (VisualEdge) edgeIter.next();
      final VisualNode s1 = (VisualNode) this.crossingEdgeSourceNodes.get(edge);
      final VisualNode s2 = (VisualNode) this.crossingEdgeTargetNodes.get(edge);
      final VisualPort p1 = (VisualPort) this.crossingEdgeSourcePorts.get(edge);
      final VisualPort p2 = (VisualPort) this.crossingEdgeTargetPorts.get(edge);
      final String rule = (String) this.crossingEdgeRules.get(edge);
      final VisualEdge ve1 = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(this.view,
        edge, s1, s2, null, null, false, false, false, true, false);
      if (ve1 != null)
      {
        ve1.setRule(rule);
        final VisualGraphObjectContainer vgoc = ve1.getParentContainer();
        if (s1 instanceof VisualSubgraph && s2 instanceof VisualSubgraph)
        {
          final VisualSubgraph vs1 = (VisualSubgraph) s1;
          final VisualNode vn1 = ((DefaultVisualPortWrapper) p1).getWrappedVisualNode();
          final VisualSubgraph vs2 = (VisualSubgraph) s2;
          final VisualNode vn2 = ((DefaultVisualPortWrapper) p2).getWrappedVisualNode();
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs1, vn1,
              p1.getPort().getDenotation().getName()),
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs2, vn2,
              p2.getPort().getDenotation().getName()));
        }
        else if (s1 instanceof VisualSubgraph)
        {
          final VisualSubgraph vs1 = (VisualSubgraph) s1;
          final VisualNode vn1 = ((DefaultVisualPortWrapper) p1).getWrappedVisualNode();
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs1, vn1,
              p1.getPort().getDenotation().getName()),
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p2.getPort()
              .getDenotation().getName(), s2));
        }
        else if (s2 instanceof VisualSubgraph)
        {
          final VisualSubgraph vs2 = (VisualSubgraph) s2;
          final VisualNode vn2 = ((DefaultVisualPortWrapper) p2).getWrappedVisualNode();
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p1.getPort()
              .getDenotation().getName(), s1),
            new VisualPortAssignmentPredicate.SubgraphDeepestNodeDenotationNamePredicate(vs2, vn2,
              p2.getPort().getDenotation().getName()));
        }
        else
        {
          vgoc.specificPortReassignmentVisualEdge(ve1,
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p1.getPort()
              .getDenotation().getName(), s1),
            new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(p2.getPort()
              .getDenotation().getName(), s2));
        }
      }
    }
  }

  /**
   * Looks up the visual edge for each model edge by ID in vgoc and classifies it by whether its
   * visual source and target are selected. Both selected make an internal edge; exactly one makes
   * a crossing edge, recorded against this.container; neither is skipped. The endpoint maps store
   * each port's deepest visual node and port, not the direct ends, so later reconnection reaches
   * the innermost node.
   */
  private final void collectEdges(final VisualGraphObjectContainer vgoc, final List edges)
  {
    for (final Iterator edgeIter = edges.iterator(); edgeIter.hasNext();)
    {
      final Edge edge = (Edge) edgeIter.next();
      final VisualEdge vedge = vgoc.getVisualEdgeByID(edge.getID());
      final VisualNode s = vedge.getVisualSource();
      final VisualNode t = vedge.getVisualTarget();
      final boolean src = this.selectedNodes.contains(s);
      final boolean tgt = this.selectedNodes.contains(t);
      if (src && tgt)
      {
        // Internal edge: GOOD!!! All nodes selected which the edge connects
        if (!this.internalEdges.contains(vedge))
        {
          final VisualPort vp1 = vedge.getVisualSourcePort();
          final VisualPort vp2 = vedge.getVisualTargetPort();
          this.internalEdges.add(vedge);
          this.internalEdgeRules.put(vedge, vedge.getRule());
          this.internalEdgeSourceNodes.put(vedge, vp1.getDeepestVisualNode());
          this.internalEdgeTargetNodes.put(vedge, vp2.getDeepestVisualNode());
          this.internalEdgeSourcePorts.put(vedge, vp1.getDeepestVisualPort());
          this.internalEdgeTargetPorts.put(vedge, vp2.getDeepestVisualPort());
        }
      }
      else if (src && !tgt || !src && tgt)
      {
        // Crossing edge: BAD!!! Only one node selected which the edge connects
        if (!this.crossingEdges.contains(vedge))
        {
          final VisualPort vp1 = vedge.getVisualSourcePort();
          final VisualPort vp2 = vedge.getVisualTargetPort();
          this.crossingEdges.add(vedge);
          this.crossingEdgeRules.put(vedge, vedge.getRule());
          this.crossingEdgeContainers.put(vedge, this.container);
          this.crossingEdgeSourceNodes.put(vedge, vp1.getDeepestVisualNode());
          this.crossingEdgeTargetNodes.put(vedge, vp2.getDeepestVisualNode());
          this.crossingEdgeSourcePorts.put(vedge, vp1.getDeepestVisualPort());
          this.crossingEdgeTargetPorts.put(vedge, vp2.getDeepestVisualPort());
        }
      }
    }
  }

  /**
   * Scans vgoc's isolated edges and keeps those with at least one end pointing into the selection.
   * Ports are read only for connected ends, and pointsToSelectedNode treats a null port as not
   * pointing. Only a pointing end gets source or target entries. Example: an edge whose target
   * points into the selection and whose source does not gets no source entry, and its source reads
   * back as null later.
   */
  private final void collectIsolatedEdges(final VisualGraphObjectContainer vgoc)
  {
    for (final Iterator isolatedVEIter = vgoc.getIsolatedVisualEdges(); isolatedVEIter.hasNext();)
    {
      final VisualEdge ve = (VisualEdge) isolatedVEIter.next();
      final VisualPort vp1 = ve.getVisualSource() != null ? ve.getVisualSourcePort() : null;
      final VisualPort vp2 = ve.getVisualTarget() != null ? ve.getVisualTargetPort() : null;
      final boolean src = pointsToSelectedNode(vp1);
      final boolean tgt = pointsToSelectedNode(vp2);
      if (!(src || tgt))
      {
        // Independently from a potential connection, the edge does not reference any selected node
        continue;
      }
      // Else, at least one node of the subgraph is referenced
      if (!this.isolatedEdges.contains(ve))
      {
        this.isolatedEdges.add(ve);
        this.isolatedEdgeRules.put(ve, ve.getRule());
        if (src)
        {
          this.isolatedEdgeSourceNodes.put(ve, vp1.getDeepestVisualNode());
          this.isolatedEdgeSourcePorts.put(ve, vp1.getDeepestVisualPort());
        }
        if (tgt)
        {
          this.isolatedEdgeTargetNodes.put(ve, vp2.getDeepestVisualNode());
          this.isolatedEdgeTargetPorts.put(ve, vp2.getDeepestVisualPort());
        }
      }
    }
  }

  /**
   * Walks up from the given container through getParentContainer until it reaches null. At each
   * level it tests every visual edge and every isolated edge for a port that points into the
   * selection. Regular edges join the crossing list, with their own parent container recorded for
   * removal; isolated edges join containerIsolatedEdges. Ports of regular edges are read without a
   * null check, while ports of isolated edges are read only for connected ends.
   */
  private final void collectContainerEdges(final VisualGraphObjectContainer vgoc)
  {
    // Could be the base level Container in Graphs
    // or an overlaying subgraph
    if (vgoc != null)
    {
      for (final Iterator veIter = vgoc.getVisualEdges(); veIter.hasNext();)
      {
        final VisualEdge ve = (VisualEdge) veIter.next();
        final VisualPort vp1 = ve.getVisualSourcePort();
        final VisualPort vp2 = ve.getVisualTargetPort();
        final boolean src = pointsToSelectedNode(vp1);
        final boolean tgt = pointsToSelectedNode(vp2);
        if (!(src || tgt))
        {
          // Independently from a potential connection, the edge does not reference any selected node
          continue;
        }
        // Else, at least one node of the subgraph is referenced
        if (!this.crossingEdges.contains(ve))
        {
          this.crossingEdges.add(ve);
          this.crossingEdgeRules.put(ve, ve.getRule());
          this.crossingEdgeContainers.put(ve, ve.getParentContainer());
          this.crossingEdgeSourceNodes.put(ve, vp1.getDeepestVisualNode());
          this.crossingEdgeTargetNodes.put(ve, vp2.getDeepestVisualNode());
          this.crossingEdgeSourcePorts.put(ve, vp1.getDeepestVisualPort());
          this.crossingEdgeTargetPorts.put(ve, vp2.getDeepestVisualPort());
        }
      }
      for (final Iterator isolatedVEIter = vgoc.getIsolatedVisualEdges(); isolatedVEIter.hasNext();)
      {
        final VisualEdge ve = (VisualEdge) isolatedVEIter.next();
        final VisualPort vp1 = ve.getVisualSource() != null ? ve.getVisualSourcePort() : null;
        final VisualPort vp2 = ve.getVisualTarget() != null ? ve.getVisualTargetPort() : null;
        final boolean src = pointsToSelectedNode(vp1);
        final boolean tgt = pointsToSelectedNode(vp2);
        if (!(src || tgt))
        {
          // Independently from a potential connection, the edge does not reference any selected node
          continue;
        }
        // Else, at least one node of the subgraph is referenced
        if (!this.containerIsolatedEdges.contains(ve))
        {
          this.containerIsolatedEdges.add(ve);
          this.containerIsolatedEdgeRules.put(ve, ve.getRule());
          this.containerIsolatedEdgeContainers.put(ve, ve.getParentContainer());
          if (src)
          {
            this.containerIsolatedEdgeSourceNodes.put(ve, vp1.getDeepestVisualNode());
            this.containerIsolatedEdgeSourcePorts.put(ve, vp1.getDeepestVisualPort());
          }
          if (tgt)
          {
            this.containerIsolatedEdgeTargetNodes.put(ve, vp2.getDeepestVisualNode());
            this.containerIsolatedEdgeTargetPorts.put(ve, vp2.getDeepestVisualPort());
          }
        }
      }
      // One recursion level per ancestor container; it ends when getParentContainer returns null.
      collectContainerEdges(vgoc.getParentContainer());
    }
  }

  /**
   * Scans selectedNodes in order and returns true at the first node the port points to according
   * to pointsToVisualNode. A null port gives false, and each test costs one check per selected
   * node.
   */
  private final boolean pointsToSelectedNode(final VisualPort vp)
  {
    if (vp == null)
    {
      // No visual port => it can't point to a visual node
      return false;
    }
    for (final Iterator vnIter = this.selectedNodes.iterator(); vnIter.hasNext();)
    {
      final VisualNode vn = (VisualNode) vnIter.next();
      if (vp.pointsToVisualNode(vn))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the expanded composite group for a fold. Its coordinate system spans the selection box
   * plus 200 in each direction, its geometry and style descriptors come from the pools or are
   * newly pooled, and its bounding box lies 100 outside the selection on every side. Example: minX
   * 10, minY 0, maxX 140, maxY 60 give scales 0..330 and 0..260 and a box from -90 to 240
   * horizontally and -100 to 160 vertically, whose width 330 and height 260 match the scales.
   */
  private final static CompositeGroup createFoldedGroup(final String defaultFoldedSubgraphGeometryName,
                  final String defaultFoldedSubgraphStyleName, final String foldedSubgraphGeometryName,
                  final String foldedSubgraphStyleName, final Size size, final int minX, final int minY,
                  final int maxX, final int maxY)
  {
    final MutableCoordinateSystem coords = new MutableCoordinateSystem(
      new DefaultMutableScaleLinear(0.0, maxX - minX + 200),
      new DefaultMutableScaleLinear(0.0, maxY - minY + 200));

    final GeometryDescriptor gd = createFoldedGeometry(coords, defaultFoldedSubgraphGeometryName,
      foldedSubgraphGeometryName, size, minX, minY, maxX, maxY);
    final StyleDescriptor sd = createFoldedStyle(defaultFoldedSubgraphStyleName,
      foldedSubgraphStyleName);

    // The size is read from the descriptor's own coordinate system, not from coords. A descriptor
    // found in the pool keeps the system of the fold that first pooled it, so its ranges can
    // differ from this selection's.
    final CoordinateSystem coords2 = gd.getCoordinateSystem();
    final CompositeFactory compositeFactory = CompositeFactory.newInstance();
    final CompositeGroup group = compositeFactory.newCompositeGroup(coords);
    try
    {
      group.applyGeometry(gd);
      final int xRange = (int) Math.round(coords2.getScaleRange(0));
      final int yRange = (int) Math.round(coords2.getScaleRange(1));
      final Size size2 = new Size(xRange, yRange);
      // Reached only when applyGeometry succeeds; if it throws, no size is set here, and the style
      // is still applied below.
      group.setSize(size2);
    }
    catch (final GeometryNotSupportedException e)
    {
      // ignored
    }
    try
    {
      group.applyStyle(sd);
    }
    catch (final StyleNotApplicableException e)
    {
      // ignored
    }
    // The fold's own coordinate system is set again after geometry and style, so the group ends
    // with coords.
    group.setCoordinateSystem(coords);
    // The box arguments go in as minX-100, maxX+100, minY-100, maxY+100. The margin of 100 on each
    // side adds up to the 200 added to the scale ranges.
    group.setBoundingBox(minX - 100, maxX + 100, minY - 100, maxY + 100);
    group.enableChildSelection(true);
    group.enableChildMovement(true);
    group.enableChildManipulation(true);
    group.setDragSource(true);
    group.setSizeAdjustment(2);
    group.setFoldPlacement(2);
    return group;
  }

  /**
   * Returns the descriptor pooled under geometryName when there is one, and then ignores coords,
   * size and bounds. Otherwise it builds a descriptor with one Background rectangle item spanning
   * the enlarged box plus the fold attributes, pools it under geometryName and returns it. The
   * first fold under a name therefore fixes the geometry for later folds with that name.
   */
  private final static GeometryDescriptor createFoldedGeometry(final CoordinateSystem coords,
              final String defaultFoldedSubgraphGeometryName, final String geometryName, final Size size,
              final int minX, final int minY, final int maxX, final int maxY)
  {
    GeometryDescriptor gd = GeometryPool.get(geometryName);
    if (gd != null)
    {
      return gd;
    }
    final AttributeFactory factory = AttributeFactory.newInstance();
    final AttributeSet attSet = factory.newAttributeSet();
    // A failure on any add skips the remaining adds of this block, and the descriptor is built
    // with whatever attributes got in.
    try
    {
      attSet.add(factory.newAttribute("LocationAdjustmentX1", GeometryHintLocationAdjustment
        .toString(3)));
      attSet.add(factory.newAttribute("LocationAdjustmentY1", GeometryHintLocationAdjustment
        .toString(5)));
      attSet.add(factory.newAttribute("LocationAdjustmentX2", GeometryHintLocationAdjustment
        .toString(4)));
      attSet.add(factory.newAttribute("LocationAdjustmentY2", GeometryHintLocationAdjustment
        .toString(6)));
      attSet.add(factory.newAttribute("PrintFilling", Boolean.FALSE));
    }
    catch (final IllegalAttributeException e)
    {
      // ignored
    }
    catch (final IllegalNameException e)
    {
      // ignored
    }
    catch (final IllegalValueException e)
    {
      // ignored
    }
    catch (final ConstraintViolationException e)
    {
      // ignored
    }
    // The DefaultRect geometry item carries an empty attribute set and is pooled on every call
    // that gets this far. The location and print attributes travel on the descriptor item instead.
    final GeometryItem item = new DefaultGeometryItem(1, "DefaultRect", factory.newAttributeSet());
    // Item coordinates run from 0 to the box width and height plus 200, for example 0..330 and
    // 0..260 for the example box, matching the scale ranges of coords.
    final DefaultGeometryDescriptorItem item2 = new DefaultGeometryDescriptorItem("Background",
      item.getName(), new DefaultGeometryItemCoordinates(new int[] { 0, maxX - minX + 200 },
        new int[] { 0, maxY - minY + 200 }), attSet);
    GeometryItemPool.pool(item);
    final ArrayList itemList = new ArrayList(1);
    itemList.add(item2);
    AttributeSet attSet2 = null;
    try
    {
      attSet2 = factory.newAttributeSet();
      // Both content borders come from the class constants, 100 each.
      attSet2.add(factory.newAttribute("VerticalBorderToContent", new Integer(VERTICALCONTENTBORDER)));
      attSet2.add(factory.newAttribute("HorizontalBorderToContent", new Integer(
        HORIZONTALCONTENTBORDER)));
      attSet2.add(factory.newAttribute("Foldable", Boolean.TRUE));
      if (defaultFoldedSubgraphGeometryName != null)
      {
        attSet2.add(factory.newAttribute("FoldedGeometry", defaultFoldedSubgraphGeometryName));
      }
      // FoldedSize is added only when a size is given and a geometry is pooled under the folded
      // geometry name. It is written as the two extensions joined by a comma and a space, so
      // extensions 120 and 80 give 120, 80.
      if (size != null && GeometryPool.get(defaultFoldedSubgraphGeometryName) != null)
      {
        int[] extensions = size.extensions;
        attSet2.add(factory.newAttribute("FoldedSize", extensions[0] + ", " + extensions[1]));
      }
    }
    catch (final IllegalAttributeException e)
    {
      // ignored
    }
    catch (final IllegalNameException e)
    {
      // ignored
    }
    catch (final IllegalValueException e)
    {
      // ignored
    }
    catch (final ConstraintViolationException e)
    {
      // ignored
    }
    // attSet2 is null here only if the exception came before its assignment. An exception on a
    // later add keeps the set with the attributes added so far.
    if (attSet2 != null)
    {
      gd = new DefaultGeometryDescriptor(2, geometryName, coords, itemList, attSet2);
    }
    else
    {
      gd = new DefaultGeometryDescriptor(2, geometryName, coords, itemList);
    }
    GeometryPool.pool(gd);
    return gd;
  }

  /**
   * Returns the style pooled under styleName when present. Otherwise it builds one Background item
   * referring to a newly pooled DefaultRect style item with a border and a fill, and adds a
   * FoldedStyle attribute when the folded style name is non-null and already pooled. It then pools
   * the result under styleName and returns it.
   */
  private final static StyleDescriptor createFoldedStyle(
    final String defaultFoldedSubgraphStyleName, final String styleName)
  {
    StyleDescriptor sd = StylePool.get(styleName);
    if (sd != null)
    {
      return sd;
    }
    final AttributeFactory factory = AttributeFactory.newInstance();
    final AttributeSet attSet = factory.newAttributeSet();
    try
    {
      // Each format is parsed from its canonical description; on a parse failure the library's
      // default stroke or white paint format is added instead. An attribute exception from a
      // border add jumps to the outer catches and leaves the fill out.
      try
      {
        attSet.add(factory.newAttribute("Border", FormatPool.parseStrokeFormat(StrokeFormat
          .getCanonicalDescription(0, -1, -4144960))));
      }
      catch (final StrokeFormatParseException e)
      {
        attSet.add(factory.newAttribute("Border", StrokeFormat.DEFAULT_STROKE_FORMAT));
      }
      try
      {
        attSet.add(factory.newAttribute("Fill", FormatPool.parsePaintFormat(PaintFormat
          .getCanonicalDescription(-1, -1, 0xFF000000, 0, 0, 80, true))));
      }
      catch (final PaintFormatParseException e)
      {
        attSet.add(factory.newAttribute("Fill", PaintFormat.DEFAULT_PAINT_FORMAT_WHITE));
      }
    }
    catch (final IllegalAttributeException e)
    {
      // ignored
    }
    catch (final IllegalNameException e)
    {
      // ignored
    }
    catch (final IllegalValueException e)
    {
      // ignored
    }
    catch (final ConstraintViolationException e)
    {
      // ignored
    }
    final StyleItem item = new DefaultStyleItem(2, "DefaultRect", attSet);
    final DefaultStyleDescriptorItem item2 = new DefaultStyleDescriptorItem("Background",
      item.getName());
    StyleItemPool.pool(item);
    final ArrayList itemList = new ArrayList(1);
    itemList.add(item2);
    AttributeSet attSet2 = null;
    try
    {
      // FoldedStyle only ever names a style already in the pool. With a null or unpooled name,
      // attSet2 stays null and the descriptor is built without attributes.
      if (defaultFoldedSubgraphStyleName != null)
      {
        if (StylePool.get(defaultFoldedSubgraphStyleName) != null)
        {
          attSet2 = factory.newAttributeSet();
          attSet2.add(factory.newAttribute("FoldedStyle", defaultFoldedSubgraphStyleName));
        }
      }
    }
    catch (final IllegalAttributeException e)
    {
      // ignored
    }
    catch (final IllegalNameException e)
    {
      // ignored
    }
    catch (final IllegalValueException e)
    {
      // ignored
    }
    catch (final ConstraintViolationException e)
    {
      // ignored
    }
    if (attSet2 == null)
    {
      sd = new DefaultStyleDescriptor(3, styleName, itemList);
    }
    else
    {
      sd = new DefaultStyleDescriptor(3, styleName, itemList, attSet2);
    }
    StylePool.pool(sd);
    return sd;
  }

  /**
   * View whose rule configuration, model graph and veto switches are toggled during undo steps,
   * and whose defaults feed createSubgraph.
   */
  private final VisualGraphView view;
  /**
   * Container the selection is taken from; vetoed or refused nodes and edges are put back here.
   */
  private final VisualGraphObjectContainer container;
  /**
   * Selected nodes minus the excluded ones, in the caller's order.
   */
  private final List selectedNodes;
  /**
   * Selected nodes that stayed in the container or were sent back to it; filled by removeNodes and
   * reinsertNode.
   */
  private final Set vetoedNodes;
  /**
   * The caller's set of excluded nodes, possibly null, kept as passed.
   */
  private final Set excludedNodes;
  /**
   * One move memento per entry of selectedNodes, keyed by node.
   */
  private final Map nodeMementos;
  /**
   * Internal and isolated edges whose removal was vetoed, mapped to their
   * VisualEdgeConnectionInfo.
   */
  private final Map vetoedEdges;
  /**
   * The caller's set of excluded edges, possibly null; consulted for internal and isolated edges
   * only.
   */
  private final Set excludedEdges;
  /**
   * Edges with both ends selected. The five maps below are keyed by these edges and hold the rule,
   * the deepest source and target node, and the deepest source and target port.
   */
  private final List internalEdges;
  private final Map internalEdgeRules;
  private final Map internalEdgeSourceNodes;
  private final Map internalEdgeTargetNodes;
  private final Map internalEdgeSourcePorts;
  private final Map internalEdgeTargetPorts;
  /**
   * Isolated edges of the container with at least one end pointing into the selection; their end
   * maps have entries only for those ends.
   */
  private final List isolatedEdges;
  private final Map isolatedEdgeRules;
  private final Map isolatedEdgeSourceNodes;
  private final Map isolatedEdgeTargetNodes;
  private final Map isolatedEdgeSourcePorts;
  private final Map isolatedEdgeTargetPorts;
  /**
   * Edges with one end in the selection, found in the container or in any ancestor container; the
   * containers map gives the container each edge is removed from.
   */
  private final List crossingEdges;
  private final Map crossingEdgeRules;
  private final Map crossingEdgeContainers;
  private final Map crossingEdgeSourceNodes;
  private final Map crossingEdgeTargetNodes;
  private final Map crossingEdgeSourcePorts;
  private final Map crossingEdgeTargetPorts;
  /**
   * Isolated edges of ancestor containers that point into the selection, with their parent
   * container and their pointing ends.
   */
  private final List containerIsolatedEdges;
  private final Map containerIsolatedEdgeRules;
  private final Map containerIsolatedEdgeContainers;
  private final Map containerIsolatedEdgeSourceNodes;
  private final Map containerIsolatedEdgeTargetNodes;
  private final Map containerIsolatedEdgeSourcePorts;
  private final Map containerIsolatedEdgeTargetPorts;

  /**
   * Content borders written into the geometry attributes VerticalBorderToContent and
   * HorizontalBorderToContent.
   */
  static final int VERTICALCONTENTBORDER = 100;
  static final int HORIZONTALCONTENTBORDER = 100;

}
