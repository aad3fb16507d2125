package com.fensanix.graph.view;

import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.graph.event.VetoableVisualGraphEventMediatorListener;
import com.fensanix.graph.event.VetoableVisualGraphListener;
import com.fensanix.graph.event.VisualGraphEventMediatorListener;
import com.fensanix.graph.event.VisualGraphListener;
import com.fensanix.graph.layout.LayoutableGraph;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graphics.interaction.InteractionInfo;

/**
 * VisualGraph is an extension of {@link VisualGraphObjectContainer} which is
 * also a {@link LayoutableGraph}. The containment relationship determines that
 * a visual graph "has" {@link VisualGraphObject}s and at the same time it can
 * be laid out through its parentship {@link com.fensanix.graph.layout.Layout}
 * objects.
 * <p/>
 * The role of the VisualGraph is important at this point, since it is the
 * model-side component which wraps the {@link Graph} (which itself is not an
 * extension of {@link GraphObjectContainer} and thus is not allowed to have
 * {@link com.fensanix.graph.model.GraphObject}s).
 */
public interface VisualGraph
    extends VisualGraphObjectContainer, LayoutableGraph
{
  /**
   * Bit flags for enableEventQueueRequests and disableEventQueueRequests, combined with bitwise
   * OR; for example, node added plus edge added is 0x0001 | 0x0004 = 0x0005.
   */
  int EVENTQUEUEREQUEST_MASK_VISUALNODE_ADDED = 0x0001;
  int EVENTQUEUEREQUEST_MASK_VISUALNODE_REMOVED = 0x0002;
  int EVENTQUEUEREQUEST_MASK_VISUALEDGE_ADDED = 0x0004;
  int EVENTQUEUEREQUEST_MASK_VISUALEDGE_REMOVED = 0x0008;
  int EVENTQUEUEREQUEST_MASK_ISOLATED_VISUALEDGE_ADDED = 0x0010;
  int EVENTQUEUEREQUEST_MASK_ISOLATED_VISUALEDGE_REMOVED = 0x0020;
  /**
   * Here EDGESPLIT is 0x0040, but in VisualGraphObjectContainer 0x0040 is EVENT_MASK_LAYOUT and
   * EDGESPLIT is 0x0080. Only this bit differs between the two sets, so pass these constants to
   * the queue-request methods and the EVENT_MASK_* constants to the container event methods.
   */
  int EVENTQUEUEREQUEST_MASK_EDGESPLIT = 0x0040;

  /**
   * The mask takes EVENTQUEUEREQUEST_* bits, not EVENT_MASK_* bits.
   */
  void enableEventQueueRequests(int mask);

  void disableEventQueueRequests(int mask);

  void flushQueuedEvents();

  /**
   * Checks if the specified listener has been added to this graph object. The
   * method does not take into account that the actual listener may be a vetoable
   * one.<br>
   */
  boolean isVisualGraphListener(VisualGraphListener l);

  /**
   * Adds a VisualGraphListener to this visual graph in order to monitor
   * modifications made to it. This object must broadcast all its state-changing
   * events to its listeners so they can properly react.
   *
   * @param l the VisualGraphListener or VetoableVisualGraphListener to add
   */
  void addVisualGraphListener(VisualGraphListener l);

  /**
   * Removes a VisualGraphListener from this propagator.
   *
   * @param l the VisualGraphListener to remove
   */
  void removeVisualGraphListener(VisualGraphListener l);

  /**
   * Add a vetoable listener to this visual graph
   */
  void addVetoableVisualGraphListener(VetoableVisualGraphListener listener);

  /**
   * Remove a vetoable listener from this visual graph
   */
  void removeVetoableVisualGraphListener(VetoableVisualGraphListener listener);

  /**
   * Adds the specified mediator listener which is added to the VisualGraph.<br>
   * Mediator listeners allow the interception of objects which propagate events
   * to the listeners of a visual graph, such as subgraph containers inside a
   * visual graph. Restriction: if the mediator is added already it will not be
   * added anew. If the mediator is of any other type than a
   * VisualGraphEventMediatorListener, an exception will be thrown.
   *
   * @throws IllegalArgumentException if the the argument is not a
   *                                  VisualGraphEventMediatorListener
   */
  void addVisualEventMediatorListener(VisualGraphEventMediatorListener l);

  /**
   * Counterpart of addVisualEventMediatorListener.
   */
  void removeVisualEventMediatorListener(VisualGraphEventMediatorListener l);

  /**
   * @see VisualGraph#addVisualEventMediatorListener
   */
  void addVetoableVisualEventMediatorListener(
      VetoableVisualGraphEventMediatorListener l);

  /**
   * Counterpart of addVetoableVisualEventMediatorListener.
   */
  void removeVetoableVisualEventMediatorListener(
      VetoableVisualGraphEventMediatorListener l);

  /**
   * Adds an AttributableOnSet listener for the properties that are attached to
   * this object. The interface allows the VisualGraph to keep track of truly
   * executed modifications on the properties at all times.
   * <p/>
   * The contract of this method indicates that duplicate entries are to be
   * omitted, thus a listener cannot be added twice.
   *
   * @throws IllegalArgumentException if l is null
   */
  void addAttributableOnSetListener(AttributableOnSetListener l);

  /**
   * Removes the specified listener from the subgraph, if listener exists.
   *
   * @param l the listener to remove from the subgraph
   */
  void removeAttributableOnSetListener(AttributableOnSetListener l);

  /**
   * Convenience method to retrieve the graph object for this visual graph.
   *
   * @return the corresponding graph
   */
  Graph getGraph();

  /**
   * Returns a deep copy of this visual graph.
   *
   * @return a deep copy of this object
   */
  VisualGraph deepCopy(Graph leanEdgeCopy);

  /**
   * Returns a deep copy of this visual graph.
   * <p/>
   * What is the difference between deepCopy() and deepCopyWithoutNodesAndEdges()?
   * 1. deepCopy() also copies the VisualNodes and Nodes 2. deepCopy() also copies
   * the VisualEdges(corresponding to specified edges)
   */
  VisualGraph deepCopyWithoutNodesAndEdges(Graph leanEdgeCopy);

  /**
   * Allows port reassignment. A convenience method applying reassignment of port
   * positions for the entire VisualGraph
   *
   * @param pred the {@link com.fensanix.graph.view.VisualPortAssignmentPredicate}
   *             that describes the associated reassignment function
   */
  void portsReassignment(VisualPortAssignmentPredicate pred);

  /**
   * Returns the <code> RuleRegistry</code> associated with this visual graph.
   */
  RuleRegistry getRuleRegistry();

  /**
   * Assigns a global <code> RuleRegistry</code> to this visual graph. the
   * specified <code> RuleRegistry</code> can be set to <code>null</code> in
   * order to remove all rules from the visual graph.
   */
  void setRuleRegistry(RuleRegistry globalRuleRegistry);

  /**
   * Overload that also states whether the given global registry is applied.
   */
  void setRuleRegistry(RuleRegistry globalRuleRegistry,
                       boolean applyGlobalRuleRegistry);

  void updateEdges();

  /**
   * Allows further interaction (usually edge creation) involving this {@link
   * VisualNode} object to take place.
   *
   * @param support represents assistance information during the interaction's
   *      execution
   * @param newNode the existing visual node object needs to have been built
   *      entirely at this point
   * @param doExitEvent if set to true, interaction support is
   *                    {@link InteractionInfo#reset() reset}
   * @return <code> true</code> if the interaction succeeded
   * @param x the x-coordinate of the operation in Scale unit
   * @param y the y-coordinate of the operation in Scale unit
   */
  boolean internalAddVisualNodeWithInteractionExecution(
			  InteractionInfo support,
			  VisualNode newNode,
			  boolean interactive,
			  boolean doExitEvent,
			  boolean canonicalize,
			  int x, int y);
}
