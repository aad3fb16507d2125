package com.fensanix.graph.view;

import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;

import java.util.Collection;
import java.util.Iterator;

/**
 * This interface defines a generic container for {@link VisualGraphObject}
 * subclasses.
 * <p/>
 * It specifically defines methods for retrieving and inserting {@link
 * VisualNode} and {@link VisualEdge} objects into the container, as well as
 * allowing both container-specific and global access.
 * <p/>
 * The root graph contains the global set of VisualNodes and VisualEdges. A
 * subgraph object holds the subset contained by the relative subgraph model
 * object, and the subset is the same as the subset contained by the respective
 * {@link GraphObjectContainer}. Child subgraphs thus contain additional subsets
 * of the global graph nodes and edges.
 * <p/>
 * Objects in the interface names have the MVC (Model-view-control) meaning, for
 * instance VisualNode refers to the nodes as they are visually represented by a
 * visual library. Similarly, the {@link com.fensanix.graph.model.GraphObject}
 * namings refer to the Model-part of the MVC pattern.
 * <p/>
 * A structural note: visual nodes are contained inside visual subgraphs in the
 * same way that nodes are contained by subgraphs in the model part. The same is
 * obviously not true for edges, which are actually contained by visual graphs,
 * but may "belong" to particular subgraphs (specifying specified insertion
 * method). A key differentiation here is the edges whose source and target port
 * belong to nodes that are in different subgraphs.
 * <p/>
 * Important redundancy: these are edges that are actually contained by the
 * visual graph, but belong to visual subgraphs. These edges would have two
 * endpoints, and they would not just be the {@link VisualNode} objects.
 * <p/>
 * An arbitrary VisualGraphObjectContainer (!) holds a set of {@link
 * VisualNode}s, {@link VisualGraph}s, and {@link VisualEdge}s, which should
 * correspond to the respective Model objects inside {@link
 * GraphObjectContainer}s.
 */
public interface VisualGraphObjectContainer
{

  /*
   * Constants describing the different types of events that can take place.
   */
  /**
   * Flag when a {@link VisualNode} is added to this container.
   */
  public static final int EVENT_MASK_VISUALNODE_ADDED = 0x0001;
  /**
   * Flag when a {@link VisualNode} is removed from this
   * container.
   */
  public static final int EVENT_MASK_VISUALNODE_REMOVED = 0x0002;
  /**
   * Flag when a {@link VisualEdge} is added to this container.
   */
  public static final int EVENT_MASK_VISUALEDGE_ADDED = 0x0004;
  /**
   * Flag when a {@link VisualEdge} is removed from this
   * container.
   */
  public static final int EVENT_MASK_VISUALEDGE_REMOVED = 0x0008;
  /**
   * Flag when an isolated {@link VisualEdge} is added to this
   * container.
   */
  public static final int EVENT_MASK_ISOLATED_VISUALEDGE_ADDED = 0x0010;
  /**
   * Flag when an isolated {@link VisualEdge} is removed from
   * this container.
   */
  public static final int EVENT_MASK_ISOLATED_VISUALEDGE_REMOVED = 0x0020;

  /**
   * Flag when a {@link VisualNode} layout is modified.
   */
  public static final int EVENT_MASK_LAYOUT = 0x0040;

  /**
   * Flag when a {@link VisualEdge} is added as a subdivision of an
   * existing {@link VisualEdge}.
   */
  public static final int EVENT_MASK_EDGESPLIT = 0x0080;

  /**
   * Flag that controls the way node removal is handled. If the bit is active,
   * then a 'cascade-node-removal' will take place to remove adjacent edges.
   * Cascade-removal means that removal happens by going through all edges of
   * the targeted node(s). <br> If the bit is inactive, only the target
   * nodes on their own will be removed, while adjacent edge(s) need to be
   * already properly removed. If they are not, an exception will be thrown.
   */
  public static final int EVENT_MASK_VISUALNODE_DELETE_CASCADE = 0x0100;

  /**
   * The PRE flags continue the EVENT_MASK_* bit sequence after DELETE_CASCADE (0x0100), from
   * 0x0200 to 0x4000 with one bit each. All fifteen flags are distinct, so any of them can be ORed
   * into a single int. Each PRE flag pairs with one added or removed flag; LAYOUT, EDGESPLIT and
   * DELETE_CASCADE have no PRE flag.
   */
  public static final int EVENT_MASK_VISUALNODE_PRE_ADD = 0x0200;
  public static final int EVENT_MASK_VISUALNODE_PRE_REMOVE = 0x0400;
  public static final int EVENT_MASK_VISUALEDGE_PRE_ADD = 0x0800;
  public static final int EVENT_MASK_VISUALEDGE_PRE_REMOVE = 0x1000;
  public static final int EVENT_MASK_ISOLATED_VISUALEDGE_PRE_ADD = 0x2000;
  public static final int EVENT_MASK_ISOLATED_VISUALEDGE_PRE_REMOVE = 0x4000;

  VisualGraphObjectContainer getRootContainer();

  VisualGraphObjectContainer getParentContainer();

  /**
   * Model container this view container mirrors; per the type comment, the node subset held here
   * matches the subset held there.
   */
  GraphObjectContainer getGraphObjectContainer();

  /*
   * GENERAL
   */

  /**
   * Retrieves an iterator for the set of visual graph objects (containers,
   * nodes, edges).
   *
   * @return an iterator for visual graph objects
   */
  Iterator getVisualGraphObjects();

  /*
   * NODES
   */

  /**
   * Retrieves the number of visual nodes inside this container.
   *
   * @return the number of nodes in the container
   */
  int getVisualNodeCount();

  VisualNode getVisualNodeByID(long nodeID);

  VisualNode getVisualNodeByName(String name);

  /**
   * Retrieves an iterator for the nodes saved in this container
   */
  Iterator getVisualNodes();

  /**
   * Retrieves the collection that holds the visual nodes inside this container.
   *
   * @return the <code> Collection</code> of visual nodes
   */
  Collection getVisualNodesCollection();

  /*
   * EDGES
   */

  /**
   * Retrieves the number of visual edges inside this container.
   *
   * @return the number of edges in the container
   */
  int getVisualEdgeCount();

  /**
   * Returns the edge registered by this container and identified by the
   * specified ID.
   */
  VisualEdge getVisualEdgeByID(long edgeID);

  /**
   * Returns all edges registered in this container.
   */
  Iterator getVisualEdges();

  /**
   * Retrieves the collection of visual edges inside this container.
   *
   * @return the <code> Collection</code> of visual edges
   */
  Collection getVisualEdgesCollection();

  /*
   * ISOLATED EDGES
   */

  /**
   * Retrieves the number of isolated visual edges inside this container.
   *
   * @return the number of isolated edges in the container
   */
  int getIsolatedVisualEdgeCount();

  /**
   * Returns the isolated edge registered by this container and identified by
   * the specified ID.
   */
  VisualEdge getIsolatedVisualEdgeByID(long edgeID);

  /**
   * Returns all isolated edges registered in this container.
   */
  Iterator getIsolatedVisualEdges();

  /**
   * Retrieves the collection of isolated visual edges inside this container.
   *
   * @return the <code> Collection</code> of isolated visual edges
   */
  Collection getIsolatedVisualEdgesCollection();

  /*
   * NODES + EDGES
   */

  /**
   * Returns iterator for all edges containing both regular and isolated visual
   * edges.
   *
   * @return a new iterator over all visual edges
   */
  Iterator getAllVisualEdges();

  /**
   * Returns the visual port of any visual node contained by this container,
   * that has a corresponding port matched with the specified id. Null is
   * returned if the searched port id has not been found.
   */
  VisualPort getVisualPortByID(long portid);

  /*
   * INSERTION AND REMOVAL
   */

  /**
   * Adds a new visual node inside the visual graph (at the top-most level -
   * {@link VisualGraph}). This node may also be located in another {@link
   * VisualGraphObjectContainer} deeper in to the visual graph structure.
   * Generation of an id for the visual node will be provided by the visual graph.
   */
  void addVisualNode(VisualNode node);

  /**
   * For regular edges. Edges whose endpoints lie in different containers are isolated and go
   * through addIsolatedVisualEdge. getVisualEdges and getIsolatedVisualEdges list the two kinds
   * separately, while getAllVisualEdges covers both.
   */
  void addVisualEdge(VisualEdge vedge);

  /**
   * Adds a new visual edge inside the visual graph or one subgraph ({@link
   * VisualGraphObjectContainer}).
   *
   * @param vedge the {@link VisualEdge} to be inserted into this container
   */
  void addIsolatedVisualEdge(VisualEdge vedge);

  /**
   * Removes the specified {@link VisualNode} from this container. Removing
   * objects from one's parent container should always trigger a corresponding
   * {@link VisualGraphEvent}.
   * <p/>
   * The visual node is removed by checking its id.
   *
   * @param node the visual node to remove
   * @throws IllegalNodeException if the node does not exist inside this
   *                              container.
   */
  void removeVisualNode(VisualNode node) throws IllegalNodeException;

  /**
   * Removes the specified {@link VisualEdge} from any visual graph object
   * container.
   * <p/>
   * This is the core method called by other removal* methods in this interface.
   * The operation should always trigger a visual graph event.
   *
   * @param edge the visual edge to remove
   * @throws IllegalEdgeException if the targeted visual edge does not exist in
   *                              this container
   */
  void removeVisualEdge(VisualEdge edge) throws IllegalEdgeException;

  /**
   * Removes the specified {@link VisualEdge} from this visual graph object
   * container.
   * <p/>
   * Isolated graph edges are typically contained by a particular visual graph,
   * or by a visual subgraph in the visual model structure. They are those edges
   * whose container is visual graph etc but the endpoints are in different
   * containers.
   *
   * @param isovedge the isolated visual edge to remove
   * @throws IllegalEdgeException
   */
  void removeIsolatedVisualEdge(VisualEdge isovedge) throws IllegalEdgeException;

  void visitSubgraphs(VisualGraphVisitor visitor);

  /**
   * Specifically assigns ports that belong to the specified {@link VisualNode}.
   * If there is no port, default port assignment is executed through {@link
   * VisualEdge#updatePosition}.
   */
  void specificPortReassignmentVisualEdgeSource(VisualEdge edge,
                                                VisualPortAssignmentPredicate pred);

  /**
   * Target-end counterpart of specificPortReassignmentVisualEdgeSource.
   */
  void specificPortReassignmentVisualEdgeTarget(VisualEdge edge,
                                                VisualPortAssignmentPredicate pred);

  /**
   * Takes a separate predicate for each end; the two-argument overload applies one predicate to
   * both ends.
   */
  void specificPortReassignmentVisualEdge(VisualEdge edge,
                                          VisualPortAssignmentPredicate predSrc,
                                          VisualPortAssignmentPredicate predDst);

  /**
   * Assigns a {@link VisualPortAssignmentPredicate} to both endpoints of the
   * specified edge.
   */
  void specificPortReassignmentVisualEdge(VisualEdge edge,
                                          VisualPortAssignmentPredicate pred);

  /**
   * Holds EVENT_MASK_* bits, not VisualGraph EVENTQUEUEREQUEST_* bits; the two sets differ at
   * 0x0040 (LAYOUT here, EDGESPLIT there). Test a kind with a bitwise AND: for example, 0x0005 &
   * EVENT_MASK_VISUALEDGE_ADDED is 0x0004, which is nonzero.
   */
  int getVisualGraphEventmask();

  /**
   * Events are globally enabled for the container.
   */
  void enableVisualGraphEvents(int flag);

  /**
   * Events are globally disabled for the container.
   */
  void disableVisualGraphEvents(int flag);

  /**
   * Starts a procedure of bulk modification to the visual graph. Bulk
   * modification defines a set of restrictions for some update operations (port
   * reassignment, layout, bounds computations) and VisualGraphs adjust their
   * behavior accordingly. Calls to the method must always be matched with
   * appropriate {@link #stopBulkModify()} calls. Calls can recursively
   * initialize the procedure.
   */
  void startBulkModify();

  /**
   * Stops a procedure of bulk modification to the visual graph. The time that
   * there are no more nested allocations of bulk modification, the altered
   * visual graph may perform all the activities that have been restricted
   * during the process (optimally at once).
   *
   * @see #startBulkModify
   */
  void stopBulkModify();
}
