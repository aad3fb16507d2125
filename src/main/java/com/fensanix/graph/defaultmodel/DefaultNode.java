package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.StableHashSet;
import com.fensanix.graph.event.GraphEventMultiplexer;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.NodeEvent;
import com.fensanix.graph.event.NodeListener;
import com.fensanix.graph.model.DirectedMultiEdgeList;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphTypeException;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.NodeInfo;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.model.UndirectedEdgeList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is a default implementation of a {@link Node}.
 */
class DefaultNode extends AbstractGraphObject
  implements DefaultNodeInterface, Serializable {

  /** node info */
  NodeInfo nodeInfo;

  /** flags to store visited state etc. */
  int flags;

  /** ports of this node */
  List ports;

  /** list of outgoing edges, i.e. all edges in a directed graph
   * for which this node is the source */
  List out_edges;

  /** list of ingoing edges, i.e. all edges of a directed graph
   * for which this node is the target */
  List in_edges;

  /** The graph this node belongs to. */
  private Graph graph;

  /** Enables objects to post node events. */
  transient NodeListener nodeListener;

  // -------------------------  M E T H O D S ---------------------------

  /**
   * Default constructor.
   */
  DefaultNode() {
  }

  DefaultNode(String id, List ports, NodeInfo nodeInfo) {
    super(id);
    this.nodeInfo = nodeInfo;

    // create edge lists of default length (2)
    in_edges  = new ArrayList(2);
    out_edges = new ArrayList(2);
    flags = 0;

    // The given list is stored as is, not copied, and later calls to setPorts clear and refill
    // this same object.
    this.ports = ports;
    // Each port is pointed back at this node. Ports of any other Port type keep whatever owner
    // they had.
    for (final Object port : ports) {
      if (port instanceof DefaultPort) {
        final DefaultPort defaultPort = (DefaultPort)port;
        defaultPort.setNode(this);
      } else if (port instanceof DefaultPortWrapper) {
        final DefaultPortWrapper wrapper = (DefaultPortWrapper)port;
        wrapper.setNode(this);
      }
    }
  }

  DefaultNode(DefaultNode orig) {
    super(orig.getID(), orig);

    // this should not be copied
    in_edges  = new ArrayList(2);
    // The copy starts with no edges and no graph set, so until it is added somewhere its degree
    // methods use the raw list sizes.
    out_edges = new ArrayList(2);
    // Listeners are not carried over, so events on the copy never reach the original's listeners.
    nodeListener = null; // explicitly remove node listener
    flags = orig.flags;

    // copy ports
    ports = new ArrayList(orig.getPorts().size());
    // Each port is deep-copied with the new node as its owner, so the copy shares no port objects
    // with the original.
    for (final Port port : (List<Port>)orig.getPorts()) {
      ports.add(port.deepCopy(this));
    }

    // copy info
    this.nodeInfo = orig.nodeInfo == null ? null : orig.nodeInfo.deepCopy(this);
  }

  /**
   * Returns the degree of this node. In a directed graph this is
   * the outdegree.
   *
   * @return the degree of this node
   */
  public int getDegree() {
    // A detached node reports in plus out edges whether or not those edges are directed.
    if (graph == null) {
      return in_edges.size() + out_edges.size();
    } else if (graph.isDirected()) {
      // In a directed graph this is the outdegree, so in a multigraph parallel outgoing edges are
      // counted as getOutdegree counts them.
      return getOutdegree();
    } else {
      // In an undirected graph every stored edge counts, e.g. 2 in_edges and 3 out_edges give 5.
      return in_edges.size() + out_edges.size();
    }
  }

  /**
   * Returns number of incoming edges of this node.
   * If this node is in a directed multigraph the multiple
   * occurrence of the same edge between two nodes is counted as 1.
   *
   * @return number of incoming edges
   * @throws GraphTypeException if the graph is undirected.
   */
  public int getIndegree() {
    if (graph == null) {
      return in_edges.size();
    } else if (!graph.isDirected()) {
      throw new GraphTypeException(
        "expecting directed graph for operation.");
    } else {
      // In a multigraph the result is the size DirectedMultiEdgeList reports after taking the
      // edges, which can be smaller than in_edges.size().
      if (graph.isMultiGraph()) {
        // build directed multi-edge list, and get the size!
        return countUniqueEdges(in_edges);
      } else {
        return in_edges.size();
      }
    }
  }

  /**
   * Returns the number of outgoing edges of this node.
   *
   * If this node is in a directed multigraph the multiple
   * occurrence of the same edge between two nodes is counted as 1.
   *
   * @return number of outgoing edges
   * @throws GraphTypeException if the graph is undirected.
   */
  public int getOutdegree() {
    if (graph == null) {
      return out_edges.size();
    } else if (!graph.isDirected()) {
      throw new GraphTypeException(
        "expecting directed graph for operation.");
    } else {
      if (graph.isMultiGraph()) {
        // build directed multi-edge list, and get the size!
        return countUniqueEdges(out_edges);
      } else {
        return out_edges.size();
      }
    }
  }

  /**
   * Returns a list of the {@link Edge}s of the given graph
   * which are adjacent at this node. In a directed graph these
   * are the outbound edges.
   *
   * @return list of the edges adjacent to this node
   */
  public List getAdjacentEdges() {
    List localCopy;
    if (graph == null) {
      // A detached node always returns an empty list here, even when in_edges or out_edges are not
      // empty, unlike getDegree.
      return new ArrayList(0);
    } else if (graph.isDirected()) {
      return getOutboundEdges();
    } else {
      // The result is a fresh list, so callers may change it without touching this node's edge
      // lists.
      localCopy = new UndirectedEdgeList(
        in_edges.size() + out_edges.size());
      localCopy.addAll(in_edges);
      localCopy.addAll(out_edges);
      return localCopy;
    }
  }

  /**
   * Returns a list of the {@link Node}s of the given graph
   * which are adjacent to this node by an edge. In a directed
   * graph these are the outbound nodes.
   *
   * @return list of adjacent nodes to this node
   */
  public List getAdjacentNodes() {
    List localCopy;
    if (graph == null) {
      return new ArrayList(0);
    } else if (graph.isDirected()) {
      return getOutboundNodes();
    } else {
      localCopy = new UndirectedEdgeList(
        in_edges.size() + out_edges.size());
      localCopy.addAll(in_edges);
      localCopy.addAll(out_edges);
      return new UndirectedNodeList(localCopy, this);
    }
  } /* getAdjacentNodes() */

  /**
   * Returns the incoming edges of this node in an arbitrary
   * (unspecified) sequence.
   *
   * @return incoming edges of this node
   * @throws GraphTypeException if the graph is undirected.
   */
  public List getInboundEdges() {
    if (graph == null) {
      return Collections.unmodifiableList(in_edges);
    } else if (graph.isDirected()) {
      return Collections.unmodifiableList(in_edges);
    } else {
      throw new GraphTypeException(
        "expecting directed graph for operation.");
    }
  }

  /**
   * Returns the outgoing edges of this node in an arbitrary
   * (unspecified) sequence.
   *
   * @return outgoing edges of this node
   * @throws GraphTypeException if the graph is undirected.
   */
  public List getOutboundEdges() {
    if (graph == null) {
      return Collections.unmodifiableList(out_edges);
    } else if (graph.isDirected()) {
      return Collections.unmodifiableList(out_edges);
    } else {
      throw new GraphTypeException(
        "expecting directed graph for operation.");
    }
  }

  /**
   * Returns the source nodes of the incoming edges of
   * this node in an arbitrary (unspecified) sequence.
   *
   * @return the predecessor nodes of this node
   * @throws GraphTypeException if the graph is undirected.
   */
  public List getInboundNodes() {
    List localCopy;
    if (graph == null) {
      // This list is a live view over in_edges: later edge additions or removals show through it,
      // and its size is the edge count.
      return Collections.unmodifiableList(new DirectedNodeList(in_edges, true));
    } else if (graph.isDirected()) {
      if (graph.isMultiGraph()) {
        // In a multigraph the view wraps a separate copy, so it does not follow later changes to
        // in_edges.
        localCopy = new DirectedMultiEdgeList(in_edges.size());
        localCopy.addAll(in_edges);
        return new DirectedNodeList(localCopy, true);
      } else {
        return Collections.unmodifiableList(new DirectedNodeList(in_edges, true));
      }
    } else {
      throw new GraphTypeException(
        "expecting directed graph for operation.");
    }
  }

  /**
   * Returns the target nodes of the outgoing edges of
   * this node in an arbitrary (unspecified) sequence.
   *
   * @return the successor nodes of this node
   * @throws GraphTypeException if the graph is undirected.
   */
  public List getOutboundNodes() {
    List localCopy;
    if (graph == null) {
      return Collections.unmodifiableList(new DirectedNodeList(out_edges, false));
    } else if (graph.isDirected()) {
      if (graph.isMultiGraph()) {
        localCopy = new DirectedMultiEdgeList(out_edges.size());
        localCopy.addAll(out_edges);
        return new DirectedNodeList(localCopy, false);
      } else {
        return Collections.unmodifiableList(new DirectedNodeList(out_edges, false));
      }
    } else {
      throw new GraphTypeException(
        "expecting directed graph for operation.");
    }
  } /* getOutboundNodes() */


  /**
   * Checks whether this node is connected from the given node via
   * an edge of the underlying graph.
   * If the given graph is undirected then the check succeeds if
   * an edge is found that connects this node to the given node.
   *
   * @param node the node to be checked as the starting point
   *             of an edge
   * @return {@code null} if there is not such an edge
   *          and the edge that connects the given node to this
   *          node otherwise
   */
  public Edge isConnectedFromNode(Node node) {
    Edge edge;

    if (graph == null) {
      return null;
    } else if (graph.isDirected()) {
      // Nodes are compared by identity, not equals, and the first matching edge in list order is
      // returned.
      for (final Edge edge1 : (List<Edge>)in_edges) {
        edge = edge1;
        if (edge.getSource() == node) {
          return edge;
        }
      }
    } else {
      // In an undirected graph an edge counts in either direction, so both lists are searched and
      // the in_edges match wins when both exist.
      for (final Edge edge1 : (List<Edge>)in_edges) {
        edge = edge1;
        if (edge.getSource() == node) {
          return edge;
        }
      }
      for (final Edge edge1 : (List<Edge>)out_edges) {
        edge = edge1;
        if (edge.getTarget() == node) {
          return edge;
        }
      }
    }
    return null;
  } /* isConnectedFromNode() */


  /**
   * Checks whether this node is connected to the given node via
   * an edge of the underlying graph.
   * If the given graph is undirected then the check succeeds if
   * an edge is found that connects this node to the given node.
   *
   * @param node the node to be checked as the target point
   *             of an edge
   * @return {@code null} if there is not such an edge
   *          and the edge that connects this node to the given node
   *          otherwise
   */
  public Edge isConnectedToNode(Node node) {
    Edge edge;

    if (graph == null) {
      return null;
    } else if (graph.isDirected()) {
      for (final Edge edge1 : (List<Edge>)out_edges) {
        edge = edge1;
        if (edge.getTarget() == node) {
          return edge;
        }
      }
    } else {
      for (final Edge edge1 : (List<Edge>)in_edges) {
        edge = edge1;
        if (edge.getSource() == node) {
          return edge;
        }
      }
      for (final Edge edge1 : (List<Edge>)out_edges) {
        edge = edge1;
        if (edge.getTarget() == node) {
          return edge;
        }
      }
    }
    return null;
  }

  /**
   * Convenience method to check whether this node is adjacent to
   * the given node.
   * The adjacent (outgoing) edges of this node are checked for
   * an edge that has the given node as source or target.
   *
   * @param node the node to be checked as an adjacent node to
   *             this node
   * @return {@code null} if there is not such an edge
   *         and the edge that connects the given node to this
   *         node otherwise
   * @throws GraphTypeException if the graph is directed.
   */
  Edge isAdjacentToNode(final Node node) {
    if (graph == null) {
      return null;
    }
    if (!graph.isDirected()) {
      // In an undirected graph getAdjacentEdges returns the edges of both lists, so the test
      // matches any edge that has node at either end.
      final List adjacentEdgeList = getAdjacentEdges();
      for (final Edge edge : (List<Edge>) adjacentEdgeList) {
        if (edge.getSource() != node && edge.getTarget() != node) {
          continue;
        } else {
          return edge;
        }
      }
    } else {
      throw new GraphTypeException(
        "expecting undirected graph for operation.");
    }
    return null;
  }

  /**
   * Returns the nodeInfo of this node.
   *
   * @return the nodeInfo.
   */
  public NodeInfo getNodeInfo() {
    return this.nodeInfo;
  }

  /**
   * Sets the node info of this node.
   *
   * @param info the node info.
   */
  public void setNodeInfo(final NodeInfo info) {
    this.nodeInfo = info;
  }

  /**
   * Adds a node listener.
   */
  public void addNodeListener(final NodeListener nodeListener) {
    // Several listeners are combined into the single nodeListener field. The field is transient,
    // so after deserialization it is null and no listener is called until one is added again.
    this.nodeListener = GraphEventMultiplexer.multiplex(
      this.nodeListener, nodeListener);
  }

  /**
   * Counts unique edges in given <code>Collection</code>.<br>
   * <br>
   * Parallel edges are possible.
   *
   * @param edges <code>Collection</code> with edges to count
   * @return number of unique edges
   */
  int countUniqueEdges(final Collection edges) {
    // A new list is built on every call, so the cost grows with the number of edges each time a
    // degree is asked for.
    final DirectedMultiEdgeList localCopy =
      new DirectedMultiEdgeList(edges.size());
    localCopy.addAll(edges);
    return localCopy.size();
  }

  /**
   * Returns the port with given id.
   */
  public Port getPortByID(final long id) {
    // This is a linear scan that returns the first port with that id, or null. After
    // internalResetPortNumbers every port has id -1, so a lookup of -1 returns the first port.
    for (final Port port : (List<Port>)ports) {
      Port p;
      p = port;
      if (p.getID() == id) {
        return p;
      }
    }
    return null;
  }

  /**
   * Returns the ports of this node.
   */
  public List getPorts() {
    // This is a read-only live view, so a later setPorts shows through it.
    return Collections.unmodifiableList(ports);
  }

  /**
   * Sets the ports of this node.
   */
  public void setPorts(final List ports) {
    // Both sets are built before this.ports is cleared, because after the clear the old contents
    // can no longer be read.
    final StableHashSet oldSet = new StableHashSet(this.ports);
    final StableHashSet newSet = new StableHashSet(ports);
    // The existing list object is cleared and refilled rather than replaced, so any view returned
    // earlier by getPorts() shows the new ports.
    this.ports.clear();
    this.ports.addAll(ports);
    for (int i = 0; i < this.ports.size(); i++) {
      final Port p = (Port) this.ports.get(i);
      if (p instanceof DefaultPort) {
        final DefaultPort defaultPort = (DefaultPort)p;
        defaultPort.setNode(this);
      } else if (p instanceof DefaultPortWrapper) {
        final DefaultPortWrapper wrapper = (DefaultPortWrapper)p;
        wrapper.setNode(this);
      }
    }
    // A port present in both the old and the new list is in neither diff and fires no event.
    // Duplicates collapse in the sets, so a port listed twice fires at most once.
    final List removed = new ArrayList();
    for (final Object port : oldSet) {
      if (!newSet.contains(port)) {
        removed.add(port);
      }
    }
    final List added = new ArrayList();
    for (final Object port : newSet) {
      if (!oldSet.contains(port)) {
        added.add(port);
      }
    }
    // Events fire only while the node belongs to a graph, and that graph must be a DefaultGraph or
    // the cast throws. All removals are fired before all additions.
    if (graph != null) {
      final int rs = removed.size();
      for (int i = 0; i < rs; i++) {
        final Port port = (Port)removed.get(i);
        ((DefaultGraph)graph).firePortRemoved(this, port);
      }
      final int as = added.size();
      for (int i = 0; i < as; i++) {
        final Port port = (Port)added.get(i);
        ((DefaultGraph)graph).firePortAdded(this, port);
      }
    }
  }

  /**
   * Removes a node listener.
   */
  public void removeNodeListener(final NodeListener nodeListener) {
    this.nodeListener = GraphEventMultiplexer.unmultiplex(
      this.nodeListener, nodeListener);
  }

  /**
   * Performs a deep copy of this node.
   */

  public Node deepCopy() {
    return new DefaultNode(this);
  }

  /**
   * Resets all port ids to -1. This method must_not_ be called
   * by a client!!!
   */

  public void internalResetPortNumbers() {
    // Only DefaultPort and DefaultPortWrapper ids are reset; ports of other types keep their ids.
    for (final Port port : (List<Port>)getPorts()) {
      Port p;
      p = port;
      if (p instanceof DefaultPort) {
        final DefaultPort defaultPort = (DefaultPort)p;
        defaultPort.setID(-1);
      } else if (p instanceof DefaultPortWrapper) {
        final DefaultPortWrapper wrapper = (DefaultPortWrapper)p;
        wrapper.setID(-1);
      }
    }
  }

  /**
   * Returns info on the node.
   */
  public String toString() {
    final List s = new ArrayList();
    fillInDump(s, 0);
    final StringBuffer out = new StringBuffer();
    // Every dump line gets a trailing newline, including the last one.
    for (final Object line : s) {
      out.append(line.toString()).append("\n");
    }
    return out.toString();
  }

  public void fillInDump(final List s, final int level) {
    final String indent = DefaultGraph.makeIndent(level);
    // The sizes here are the raw list sizes, so this line never throws for undirected graphs and
    // does not collapse parallel edges.
    s.add(indent+"Node ["+Debug.hashcode(this)+"]"+
      " mediator ["+Debug.hashcode(mediator)+"]"+
      " mediatorInternal ["+Debug.hashcode(mediatorInternal)+"]"+
      " id="+getID()+" label="+getLabel()+
      " description="+getDescription()+
      " indeg="+in_edges.size()+" outdeg="+out_edges.size()+
      " ports #"+ports.size()+
      " {");
    // All DefaultPort entries are dumped before all DefaultPortWrapper entries, so the dump order
    // follows port type rather than list order. Ports of other types are left out.
    for (final Port port : (List<Port>)ports) {
      Port p;
      p = port;
      if (p instanceof DefaultPort) {
        final DefaultPort defaultPort = (DefaultPort)p;
        defaultPort.fillInDump(s, level + 1);
      }
    }
    for (final Port port : (List<Port>)ports) {
      Port p;
      p = port;
      if (p instanceof DefaultPortWrapper) {
        final DefaultPortWrapper wrapper = (DefaultPortWrapper)p;
        wrapper.fillInDump(s, level + 1);
      }
    }
    // Subgraph contents are nested one level deeper, inside this node's braces.
    if (this instanceof DefaultSubgraph) {
      final DefaultSubgraph subgraph = (DefaultSubgraph)this;
      subgraph.fillInDumpSubgraph(s, level + 1);
    }
    s.add(indent+"}");
  }

  /**
   * Sets the graph this node belongs to.
   */
  public void setGraph(final Graph graph) {
    this.graph = graph;
  }

  /**
   * Returns the graph of this node.
   * @return the graph of this node.
   */
  public Graph getGraph() {
    return graph;
  }

  /**
   * Inserts an edge to the inbound list of this node.
   *
   * @param edge the edge to be inserted into the inbound list
   */
  public void addInboundEdge(Edge edge) throws IllegalEdgeException {
    // The duplicate check uses equals and scans the whole list, and adding an edge already present
    // throws. The same rule applies to out_edges.
    if (in_edges.contains(edge))
      throw new IllegalEdgeException("edge already in graph");
    else in_edges.add(edge);
  } /* addInboundEdge() */

  /**
   * Removes a given edge from the inbound list of this node.
   *
   * @param edge the edge to be removed from the inbound list
   */
  public void removeInboundEdge(Edge edge) {
    // Only the first equal occurrence is removed, and an edge that is absent is silently ignored.
    in_edges.remove(edge);
  }

  /**
   * Inserts an edge to the outbound list of this node.
   *
   * @param edge the edge to be inserted into the outbound list
   */
  public void addOutboundEdge(Edge edge)
      throws IllegalEdgeException {
    if (out_edges.contains(edge))
      throw new IllegalEdgeException("edge already in graph");
    else out_edges.add(edge);
  } /* addOutboundEdge() */

  /**
   * Removes a given edge from the outbound list of this node.
   *
   * @param edge the edge to be removed from the outbound list
   */
  public void removeOutboundEdge(Edge edge) {
    out_edges.remove(edge);
  }

  /**
   * Removes all edges between this node and a second node
   * from a list of edges.
   */
  public void removeEdgesForNode(final DefaultGraph graph, final Node node,
                          final boolean fire) {
    // Only edges whose other end is the given node (compared by identity) are removed. A
    // GraphEventVetoException stops only that edge and the loop goes on with the next one.
    long id;
    for (final Iterator iter = in_edges.iterator(); iter.hasNext();) {
      final Edge edge = (Edge)iter.next();
      // The id is read before the edge is removed, so the removed event carries the id the edge
      // had before internalRemoveEdge ran.
      id = edge.getID();
      if (edge.getSource() != node) {
        continue;
      }
      try {
        if (fire) {
          // If a listener vetoes here, iter.remove() and internalRemoveEdge are skipped, so the
          // edge stays in both this node and the graph. No removed event is fired for it.
          graph.fireEdgePreRemove(edge);
        }
        // The edge must leave in_edges through the iterator; removing it from the list any other
        // way while this loop runs would make the next iter.next() fail with
        // ConcurrentModificationException.
        iter.remove();
        graph.internalRemoveEdge(edge);
        if (fire) {
          graph.fireEdgeRemoved(edge, id);
        }
      } catch (final GraphEventVetoException e) {
      }
    }
    // This is the mirror of the loop above for outgoing edges. A self-loop appears in both lists
    // and so is handled by both loops.
    for (final Iterator iter = out_edges.iterator(); iter.hasNext();) {
      final Edge edge = (Edge)iter.next();
      id = edge.getID();
      if (edge.getTarget() != node) {
        continue;
      }
      try {
        if (fire) {
          graph.fireEdgePreRemove(edge);
        }
        iter.remove();
        graph.internalRemoveEdge(edge);
        if (fire) {
          graph.fireEdgeRemoved(edge, id);
        }
      } catch (final GraphEventVetoException e) {
      }
    }
  }

  /**
   * Notifies the listeners that this node was added to the given graph.
   */
  void fireNodeAdded(final Graph graph) {
    NodeEvent event = null;
    // The event is created only when someone will receive it, so no object is allocated for a node
    // nobody listens to.
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(0, graph, this);
    }
    // The node listener is always notified before the mediator. A listener that throws stops the
    // mediator from being notified.
    if (nodeListener != null) {
      nodeListener.nodeAddedToGraph(event);
    }
    if (mediator != null) {
      mediator.nodeAddedToGraph(event);
    }
  }

  /**
   * Notifies the listeners that this node was removed from the given graph.
   */
  void fireNodeRemoved(final Graph graph) {
    NodeEvent event = null;
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(1, graph, this);
    }
    if (nodeListener != null) {
      nodeListener.nodeRemovedFromGraph(event);
    }
    if (mediator != null) {
      mediator.nodeRemovedFromGraph(event);
    }
  }

  /**
   * Notifies the listeners that this node was added to the given subgraph.
   */
  void fireNodeAdded(final Subgraph subgraph) {
    NodeEvent event = null;
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(0, subgraph, this);
    }
    if (nodeListener != null) {
      nodeListener.nodeAddedToGraph(event);
    }
    if (mediator != null) {
      mediator.nodeAddedToGraph(event);
    }
  }

  /**
   * Notifies the listeners that this node was removed from the given subgraph.
   */
  void fireNodeRemoved(final Subgraph subgraph) {
    NodeEvent event = null;
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(1, subgraph, this);
    }
    if (nodeListener != null) {
      nodeListener.nodeRemovedFromGraph(event);
    }
    if (mediator != null) {
      mediator.nodeRemovedFromGraph(event);
    }
  }

  /**
   * Notifies the node listener that a port was added to this node.
   */
  void firePortAdded(final Graph graph, final Port port) {
    NodeEvent event = null;
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(2, graph, this, port);
    }
    if (nodeListener != null) {
      nodeListener.portAddedToNode(event);
    }
  }

  /**
   * Notifies the node listener that a port was added to this node.
   */
  void firePortAdded(final Subgraph subgraph, final Port port) {
    NodeEvent event = null;
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(2, subgraph, this, port);
    }
    if (nodeListener != null) {
      nodeListener.portAddedToNode(event);
    }
  }

  /**
   * Notifies the node listener that a port was removed from this node.
   */
  void firePortRemoved(final Graph graph, final Port port) {
    NodeEvent event = null;
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(3, graph, this, port);
    }
    if (nodeListener != null) {
      nodeListener.portRemovedFromNode(event);
    }
  }

  /**
   * Notifies the node listener that a port was removed from this node.
   */
  void firePortRemoved(final Subgraph subgraph, final Port port) {
    NodeEvent event = null;
    if (nodeListener != null || mediator != null) {
      event = new NodeEvent(3, subgraph, this, port);
    }
    if (nodeListener != null) {
      nodeListener.portRemovedFromNode(event);
    }
  }

  /**
   * This implementation of the <code>List</code> interface
   * is a special-purpose implementation in such a way that
   * only <code>iterator()</code>, <code>size()</code>,
   * <code>isEmpty()</code> and <code>toString()</code> are
   * implemented. All other methods are not supported.
   * <p>
   * It is used as return value for <code>getAdjacentNodes()</code>
   * in undirected graphs and yields the nodes opposite to a
   * fixed node on the given edges.
   */
  public static final class UndirectedNodeList
    implements List {

    /**
     * Like DirectedNodeList, this is a live view over the given edge collection and is not a copy.
     */
    private Collection edges;
    private Node node;

    protected UndirectedNodeList(Collection edges, Node node) {
      this.edges = edges;
      this.node = node;
    }

    /**
     * Inserts the specified element at the specified position in this list.
     */
    public void add(int index,
                    Object element) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Appends the specified element to the end of this list.
     */
    public boolean add(Object o) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Appends all of the elements in the specified collection to the end of
     * this list, in the order that they are returned by the
     * specified collection's iterator.
     */
    public boolean addAll(Collection c) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Inserts all of the elements in the specified collection into
     * this list, starting at the specified position.
     */
    public boolean addAll(int index,
                          Collection c) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Removes all of the elements from this list (optional operation).
     */
    public void clear() {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns true if this list contains the specified element.
     */
    public boolean contains(Object o) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns true if this list contains all of the elements of
     * the specified collection.
     */
    public boolean containsAll(Collection c) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns the element at the specified position in this list.
     */
    public Object get(int index) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns the index in this list of the first occurrence of the specified
     * element, or -1 if this list does not contain this element.
     */
    public int indexOf(Object o) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns true if this list contains no elements.
     */
    public boolean isEmpty() {
      if (edges.size() > 0) {
        return false;
      } else {
        return true;
      }
    }

    /**
     * Returns an iterator over the elements in this list in proper sequence.
     */
    public Iterator iterator() {
      return new UndirectedNodeIterator(edges, node);
    }

    /**
     * Returns the index in this list of the last occurrence of the specified
     * element, or -1 if this list does not contain this element.
     */
    public int lastIndexOf(Object o) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns a list iterator of the elements in this list (in proper sequence).
     */
    public ListIterator listIterator() {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns a list iterator of the elements in this list (in proper sequence),
     * starting at the specified position in this list.
     */
    public ListIterator listIterator(int index) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Removes the element at the specified position in this list.
     */
    public Object remove(int index) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Removes the first occurrence in this list of the specified element.
     */
    public boolean remove(Object o) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Removes from this list all the elements that are contained in
     * the specified collection.
     */
    public boolean removeAll(Collection c) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Retains only the elements in this list that are contained in the specified
     * collection.
     */
    public boolean retainAll(Collection c) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Replaces the element at the specified position in this list with
     * the specified element (optional operation).
     */
    public Object set(int index,
                      Object element) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns the number of elements in this list.
     */
    public int size() {
      // One node is yielded per edge, so a neighbour joined by two edges appears twice and is
      // counted twice here.
      return edges.size();
    }

    /**
     * Returns a view of the portion of this list between the specified fromIndex,
     * inclusive, and toIndex, exclusive.
     */
    public List subList(int fromIndex,
                        int toIndex) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns an array containing all of the elements in this list in proper
     * sequence.
     */
    public Object[] toArray() {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Returns an array containing all of the elements in this list in proper
     * sequence; the runtime type of the returned array is that of the
     * specified array.
     */
    public Object[] toArray(Object[] a) {
      throw new UnsupportedOperationException(
          "this operation is not supported in class NodeList");
    }

    /**
     * Information about all Nodes in the list.
     */

    public String toString() {
      StringBuffer out = new StringBuffer();
      final Iterator iter = iterator();
      while (iter.hasNext()) {
        // This works even though most List methods throw here, because it only uses iterator().
        Node node = (Node)iter.next();
        out.append("node [").append(Debug.hashcode(node)).append("]").
          append(" label=").append(node.getLabel());
        if (iter.hasNext()) {
          out.append(", ");
        }
      }
      return out.toString();
    }

  }

/**
 * This implementation of the <code>List</code> interface
 * is a special-purpose implementation in such a way that
 * only <code>iterator()</code>, <code>contains()</code>,
 * <code>size()</code> and <code>isEmpty()</code> are
 * implemented. All other methods are not supported.
 * <p>
 * It yields the source nodes (inbound) or the target nodes
 * (outbound) of the given edges.
 */
public static final class DirectedNodeList
implements List {

  private List edges;
  private boolean inbound;

  protected DirectedNodeList(List edges, boolean inbound) {
    this.edges = edges;
    this.inbound = inbound;
  }

  /**
   * Inserts the specified element at the specified position in this list.
   */
  public void add(int index,
                  Object element) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Appends the specified element to the end of this list.
   */
  public boolean add(Object o) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Appends all of the elements in the specified collection to the end of
   * this list, in the order that they are returned by the
   * specified collection's iterator.
   */
  public boolean addAll(Collection c) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Inserts all of the elements in the specified collection into
   * this list, starting at the specified position.
   */
  public boolean addAll(int index,
                        Collection c) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Removes all of the elements from this list (optional operation).
   */
  public void clear() {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns true if this list contains the specified element.
   */
  public boolean contains(Object o) {
    // This is a linear scan over the nodes using equals. A null argument is never contained.
    if(o == null) return(false);
    for(final Iterator iter = iterator(); iter.hasNext(); ) {
      if(o.equals(iter.next())) return(true);
    }
    return(false);
  }

  /**
   * Returns true if this list contains all of the elements of
   * the specified collection.
   */
  public boolean containsAll(Collection c) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns the element at the specified position in this list.
   */
  public Object get(int index) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns the index in this list of the first occurrence of the specified
   * element, or -1 if this list does not contain this element.
   */
  public int indexOf(Object o) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns true if this list contains no elements.
   */
  public boolean isEmpty() {
    if (edges.size() > 0) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns an iterator over the elements in this list in proper sequence.
   */
  public Iterator iterator() {
    return new DirectedNodeIterator(edges, inbound);
  }

  /**
   * Returns the index in this list of the last occurrence of the specified
   * element, or -1 if this list does not contain this element.
   */
  public int lastIndexOf(Object o) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns a list iterator of the elements in this list (in proper sequence).
   */
  public ListIterator listIterator() {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns a list iterator of the elements in this list (in proper sequence),
   * starting at the specified position in this list.
   */
  public ListIterator listIterator(int index) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Removes the element at the specified position in this list.
   */
  public Object remove(int index) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Removes the first occurrence in this list of the specified element.
   */
  public boolean remove(Object o) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Removes from this list all the elements that are contained in
   * the specified collection.
   */
  public boolean removeAll(Collection c) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Retains only the elements in this list that are contained in the specified
   * collection.
   */
  public boolean retainAll(Collection c) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Replaces the element at the specified position in this list with
   * the specified element (optional operation).
   */
  public Object set(int index,
                    Object element) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns the number of elements in this list.
   */
  public int size() {
    return edges.size();
  }

  /**
   * Returns a view of the portion of this list between the specified fromIndex,
   * inclusive, and toIndex, exclusive.
   */
  public List subList(int fromIndex,
                      int toIndex) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns an array containing all of the elements in this list in proper
   * sequence.
   */
  public Object[] toArray() {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

  /**
   * Returns an array containing all of the elements in this list in proper
   * sequence; the runtime type of the returned array is that of the
   * specified array.
   */
  public Object[] toArray(Object[] a) {
    throw new UnsupportedOperationException(
    "this operation is not supported in class NodeList");
  }

}


/**
 * Node iterator when traversing along the edges of an undirected graph.
 */
public final static class UndirectedNodeIterator
implements Iterator {

  private final Iterator edgeIterator;
  private final Node node;

  protected UndirectedNodeIterator(Collection elements, Node fixedNode) {
    this.node = fixedNode;
    edgeIterator = elements.iterator();
  }

  public boolean hasNext()
  { return(edgeIterator.hasNext()); }

  public Object next() {
    // Each element is the end of the edge opposite the fixed node, so a self-loop yields the fixed
    // node itself.
    return(((Edge)edgeIterator.next()).getOpposite(node));
  }

  public void remove() { throw(new UnsupportedOperationException(
    "remove() not implemented in NodeIterator")); }

}

/**
 * Node iterator when traversing along the edges of a directed graph.
 */
public final static class DirectedNodeIterator
implements Iterator {

  private final Iterator edgeIterator;
  private final boolean inbound;

  protected DirectedNodeIterator(Collection elements, boolean inbound) {
    edgeIterator = elements.iterator();
    this.inbound = inbound;
  }

  public boolean hasNext()
  { return(edgeIterator.hasNext()); }

  public Object next() {
    // An inbound list yields edge sources and an outbound list yields edge targets. An exhausted
    // iterator throws NoSuchElementException from the underlying edge iterator.
    if(inbound)
      return(((Edge)edgeIterator.next()).getSource());
    else
      return(((Edge)edgeIterator.next()).getTarget());
  }

  public void remove() { throw(new UnsupportedOperationException(
    "remove() not implemented in NodeIterator")); }

}

}
