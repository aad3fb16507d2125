package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.IndexMap;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.StableHashSet;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphEventMediator;
import com.fensanix.graph.event.GraphEventMediatorListener;
import com.fensanix.graph.event.GraphEventMultiplexer;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.GraphListener;
import com.fensanix.graph.event.NodeEvent;
import com.fensanix.graph.event.VetoableGraphEventMediator;
import com.fensanix.graph.event.VetoableGraphEventMediatorListener;
import com.fensanix.graph.event.VetoableGraphListener;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphObject;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.GraphVisitor;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalGraphException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.InappropriateGraphException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Default graph holding nodes and edges in insertion-stable sets. Nodes and edges share one ID
 * map. Every structural change bumps the version ID. Events go first to an internal mediator and
 * then to local listeners, each gated by its own event mask.
 */
class DefaultGraph implements Graph
{
  private StableHashSet  nodeSet;
  /**
   * Copied to nested graphs by enableVerify and disableVerify, and to a subgraph's inner graph
   * when it is added.
   */
  boolean                doVerify       = false;
  StableHashSet          edges;
  /**
   * Incremented on each add or remove of a node or edge. Never reset except by initCollections.
   */
  private int            versionID;
  private boolean        directed;
  private Map            idMap;
  boolean                multigraph;
  protected AttributeSet customAttributes;
  /**
   * Gates local delivery: listeners, mediator and the object's own events. Each event type checks
   * its own bit.
   */
  private int                    eventMask;
  /**
   * Gates delivery to the internal mediator only, with the same bits as eventMask.
   */
  private int                    internalEventMask;
  transient
  GraphListener                  graphListener;
  transient
  VetoableGraphListener          vgraphListener;
  /**
   * True suppresses only the vetoable receivers. Plain listeners still get pre-events.
   */
  transient
  boolean                        inhibitVetos;
  private transient
  GraphEventMediator             internalMediator;
  private transient
  GraphEventMediator             mediator;
  private transient
  VetoableGraphEventMediator     vetoableMediator;
  /**
   * Null for a top-level graph. When set, events use this subgraph as their source and addNode is
   * refused.
   */
  DefaultSubgraph                isInSubgraph;
  /**
   * Holds saved inhibit flags, is created on the first push, and is dropped again once empty.
   */
  private LinkedList             vetoStack;
  private AttributableOnSetListener               attributableListener;
  private boolean                                 attributableEventsEnabled = true;

  DefaultGraph()
  {
    initCollections();
    mediator = new GraphEventMediator();
    internalMediator = new GraphEventMediator();
    vetoableMediator = new VetoableGraphEventMediator();
    multigraph = true;
    directed = true;
    // -1 has all bits set, so every event type is delivered until bits are cleared. For example,
    // disableGraphEvents(0x40) leaves 0xFFFFFFBF.
    eventMask = -1;
    internalEventMask = -1;
  } // DefaultGraph

  DefaultGraph(DefaultGraph pGraph)
  {
    this(pGraph, true, true);
  } // DefaultGraph

  /**
   * Listeners are never copied. The copy gets fresh mediators, and only the flags, the masks, and
   * optionally the nodes and edges are taken over.
   */
  DefaultGraph(DefaultGraph pGraph, boolean copyNodes, boolean copyEdges)
  {
    initCollections();
    mediator = new GraphEventMediator();
    internalMediator = new GraphEventMediator();
    vetoableMediator = new VetoableGraphEventMediator();
    multigraph = pGraph.multigraph;
    eventMask = pGraph.eventMask;
    internalEventMask = pGraph.internalEventMask;
    doVerify = pGraph.doVerify;

    // ==========================
    // phase 1: build the nodes
    if (copyNodes)
    {
      // Phase 1 copies the nodes. A subgraph node first gets a deep copy of its inner graph, and
      // the node copy is then built around that new graph, so the copy shares no inner graph with
      // the original. A node rejected by addNode is skipped without notice.
      for (Iterator iter = pGraph.getNodes(); iter.hasNext();)
      {
        final Node origNode = (Node)iter.next();
        Node newNode;
        if (origNode instanceof DefaultSubgraph)
        {
          DefaultSubgraph sgNode = (DefaultSubgraph)origNode;
          Graph newSubgraph = sgNode.graph.deepCopy();
          newNode = sgNode.deepCopy(newSubgraph);
        }
        else
        {
          newNode = origNode.deepCopy();
        }

        try
        {
          addNode(newNode);
        }
        catch (IllegalNodeException e)
        {
         // ignored, the node is skipped
        }
      }
    }
    
    // Edges are copied only together with nodes, because each endpoint is resolved to the node of
    // this graph that has the original endpoint's ID. An edge rejected by addEdge is skipped
    // without notice.
    if (copyNodes && copyEdges)
    {
      // ==========================
      // phase 2: build the edges
      for (Iterator iter = pGraph.getEdges(); iter.hasNext();)
      {
        final Edge origEdge = (Edge)iter.next();
        final Node origSource = origEdge.getSource();
        final Node origTarget = origEdge.getTarget();
        // get the copied nodes from this graph
        final Edge newEdge = origEdge.deepCopy(getNodeByID
          (origSource.getID()), getNodeByID(origTarget.getID()));

        try
        {
          addEdge(newEdge);
        }
        catch (IllegalEdgeException e)
        {
          // ignored, the edge is skipped
        }
        catch (IllegalNodeException e)
        {
          // ignored, the edge is skipped
        }
      }
    }
    // The directed flag is taken over only here; initCollections has reset it to true.
    setDirected(pGraph.isDirected());
    // If the custom attributes cannot be cloned, the copy ends up without custom attributes
    // instead of failing.
    if (pGraph.customAttributes != null)
    {
      try
      {
        this.customAttributes = (AttributeSet)
          ((AttributeCollection)pGraph.customAttributes).clone();
      }
      catch (CloneNotSupportedException e)
      {
        this.customAttributes = null;
      }
    }
  }

  /**
   * Adds a user-defined attribute to this object and notifies the
   * attributable listeners.
   *
   * @param attribute the custom attribute to add.
   */
  public void addCustomAttribute(Attribute attribute)
  {
    // The custom set is created lazily on the first add. If the add fails, the set may stay empty
    // and no event is fired.
    if (this.customAttributes == null)
    {
      this.customAttributes = AttributeFactory.newInstance()
        .newAttributeSet();
    }
    try
    {
      this.customAttributes.add(attribute);
    }
    catch (IllegalAttributeException e)
    {
      return;
    }
    catch (ConstraintViolationException cve)
    {
      return;
    }
    // The event carries the whole custom set wrapped as one attribute named "Custom", made of
    // immutable clones so listeners cannot alter the stored attributes.
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet newVal = factory.newAttributeSet();
    AttributeSet oldVal = factory.newAttributeSet();
    AttributeSet newValAS = factory.newAttributeSet();
    AttributeSet oldValAS = factory.newAttributeSet();
    // newValAS and oldValAS are filled from the same current attributes. An attribute that fails
    // to clone or add is left out without notice.
    Iterator it = customAttributes.iterator();
    while (it.hasNext()) {
      final Attribute cAt = (Attribute)it.next();
      try {
        newValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
        oldValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
      } catch (IllegalAttributeException iae) {
      } catch (ConstraintViolationException cve) {
      } catch (CloneNotSupportedException cnse) {
      }
    }
    try {
      newVal.add(factory.immutableAttribute(factory.newAttribute
        ("Custom", factory.immutableAttributeSet(newValAS))));
      oldVal.add(factory.immutableAttribute(factory.newAttribute
        ("Custom", factory.immutableAttributeSet(oldValAS))));
    } catch (IllegalAttributeException iae) {
    } catch (IllegalNameException ine) {
    } catch (IllegalValueException ive) {
    } catch (ConstraintViolationException cve) {
    }
    fireAttributesChanged(newVal, oldVal);
  }

  /**
   * Removes a user-defined attribute from this object. If there is no such
   * attribute no event is fired; if there is no custom attribute left the
   * set of custom attributes is discarded.
   *
   * @param name the name of the custom attribute to remove.
   */
  public void removeCustomAttribute(String name)
  {
    if (this.customAttributes == null)
    {
      return;
    }
    // An event is fired only when an attribute with that name was actually removed.
    Attribute removed = this.customAttributes.remove(name);
    if (removed != null) {
      AttributeFactory factory = AttributeFactory.newInstance();
      AttributeSet newVal = factory.newAttributeSet();
      AttributeSet oldVal = factory.newAttributeSet();
      AttributeSet newValAS = factory.newAttributeSet();
      AttributeSet oldValAS = factory.newAttributeSet();
      Iterator it = customAttributes.iterator();
      while (it.hasNext()) {
        final Attribute cAt = (Attribute)it.next();
        try {
          newValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
          oldValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
        } catch (IllegalAttributeException iae) {
        } catch (ConstraintViolationException cve) {
        } catch (CloneNotSupportedException cnse) {
        }
      }
      try {
        newVal.add(factory.immutableAttribute(factory.newAttribute
          ("Custom", factory.immutableAttributeSet(newValAS))));
        oldVal.add(factory.immutableAttribute(factory.newAttribute
          ("Custom", factory.immutableAttributeSet(oldValAS))));
      } catch (IllegalAttributeException iae) {
      } catch (IllegalNameException ine) {
      } catch (IllegalValueException ive) {
      } catch (ConstraintViolationException cve) {
      }
      fireAttributesChanged(newVal, oldVal);
    }
    // The set is dropped once empty, so getCustomAttributes returns null again rather than an
    // empty set.
    if (this.customAttributes.size() == 0)
    {
      this.customAttributes = null;
    }
  }

  /**
   * Returns a copy of the internally stored set of user-defined custom
   * attributes. If there is no custom attribute this method returns a null
   * pointer.
   *
   * @return the user-defined attributes.
   */
  public AttributeSet getCustomAttributes()
  {
    // Returns a clone, so changes to the result do not reach this graph. A failed clone also
    // yields null.
    if (this.customAttributes == null)
    {
      return null;
    }
    try
    {
      return (AttributeSet)
        ((AttributeCollection)this.customAttributes).clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  /**
   * Sets the custom attributes by merging the given attributes into the
   * custom attributes of this object and notifies the attributable listeners
   * about the merged attributes.
   *
   * @param attributes
   *          the attributes containing the custom attributes.
   */
  public void setCustomAttributes(AttributeSet attributes)
  {
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet newVal = factory.newAttributeSet();
    AttributeSet oldVal = factory.newAttributeSet();
    AttributeSet newValAS = factory.newAttributeSet();
    AttributeSet oldValAS = factory.newAttributeSet();
    AttributeSet merged = factory.newAttributeSet();
    // The merge returns the new custom set and reports what it merged in merged. Only those
    // attributes appear in the event.
    this.customAttributes = AttributeUtilities.mergeCustomAttributes
      (this.customAttributes, attributes, merged);
    if (merged.size() > 0) {
      Iterator it = merged.iterator();
      while (it.hasNext()) {
        final Attribute cAt = (Attribute)it.next();
        try {
          newValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
          oldValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
        } catch (IllegalAttributeException iae) {
        } catch (ConstraintViolationException cve) {
        } catch (CloneNotSupportedException cnse) {
        }
      }
    }
    // When nothing was merged both sets stay empty, newVal remains empty, and
    // fireAttributesChanged fires nothing.
    if ((newValAS.size() > 0) && (oldValAS.size() > 0)) {
      try {
        newVal.add(factory.immutableAttribute(factory.newAttribute
          ("Custom", factory.immutableAttributeSet(newValAS))));
        oldVal.add(factory.immutableAttribute(factory.newAttribute
          ("Custom", factory.immutableAttributeSet(oldValAS))));
      } catch (IllegalAttributeException iae) {
      } catch (IllegalNameException ine) {
      } catch (IllegalValueException ive) {
      } catch (ConstraintViolationException cve) {
      }
    }
    fireAttributesChanged(newVal, oldVal);
  }

  /**
   * Returns the outermost graph of this hierarchy of graphs. If this graph
   * is not contained in a subgraph, this graph is returned. Otherwise the
   * chain of parent subgraphs is followed up to the outermost one and its
   * graph is returned.
   *
   * @return the outermost graph in this hierarchy of graphs.
   */
  final Graph getToplevelGraph()
  {
    // An unwrapped graph is its own top level. Otherwise the loop climbs parent subgraphs until
    // one has no parent.
    if (isInSubgraph == null) return this;
    DefaultSubgraph sg = isInSubgraph;
    while (sg.parent != null)
    {
      sg = sg.parent;
    }
    Graph root = sg.getGraph();
    return root;
  }

  /**
   * Returns the outermost container for this graph. If a graph is wrapped inside a
   * subgraph the topmost graph is returned. Otherwise, this graph is returned.
   *
   * @return the root container for this graph.
   */
  public GraphObjectContainer getRootContainer()
  {
    return getToplevelGraph();
  } // getRootContainer

  /**
   * Returns the parent container. This method returns null, if the graph is a regular
   * graph and not wrapped inside a subgraph.
   *
   * @return the parent container for this graph.
   */
  public GraphObjectContainer getParentContainer()
  {
    // Null means this graph is not wrapped. A wrapped graph returns its subgraph's parent, which
    // may itself be null.
    if (isInSubgraph == null)
    {
      return null;
    }
    return isInSubgraph.parent;
  } // getParentContainer

  /**
   * Returns the subgraph this graph is immediate wrapped in. If the graph is
   * not wrapped in a subgraph null is returned.
   *
   * @return the subgraph for this graph.
   */
  public Subgraph getSubgraph()
  {
    return isInSubgraph;
  } // getSubgraph

  /**
   * Enables the firing of events for this graph. The graph will fire the events
   * to all registered graph listeners iff the event type is specified in the
   * eventmask (mask is OR'ed).
   *
   * @param pMask the eventmask.
   *
   * @see Graph#enableGraphEvents
   */
  public void enableGraphEvents(int pMask)
  {
    // Bits are only ever added here. enableGraphEvents(0) changes nothing, and bits already set
    // stay set.
    eventMask |= pMask;
  } // enableGraphEvents

  /**
   * Disables the firing of events for this graph. The given bits are
   * cleared from the eventmask (mask is negated and AND'ed).
   *
   * @param pMask the eventmask.
   *
   * @see Graph#disableGraphEvents
   */
  public void disableGraphEvents(int pMask)
  {
    // Clears exactly the given bits. With a mask of 0x41, both bit 0x40 and bit 0x1 are switched
    // off and the others keep their state.
    eventMask &= ~pMask;
  } // disableGraphEvents

  /**
   * This method returns the current eventmask.
   *
   * @return the current eventmask (OR'ed types).
   */
  public int getEventmask()
  {
    return eventMask;
  } // getEventmask

  /**
   * This method returns the current internal eventmask.
   *
   * @return the current internal eventmask (OR'ed types).
   */
  public int getEventmaskInternal()
  {
    return internalEventMask;
  } // getEventmaskInternal

  /**
   * Enables/disables vetoing; the previous state is pushed on a stack.
   *
   * @param enable true to enable vetoing.
   */
  public void enableVetosWithStack(boolean enable)
  {
    if (vetoStack == null)
    {
      vetoStack = new LinkedList();
    }
    // Saves the current inhibit flag, not the requested state, so enableVetosFromStack can restore
    // what was in effect before this call.
    vetoStack.add((inhibitVetos) ? Boolean.TRUE : Boolean.FALSE);
    // Vetoing is enabled by clearing the inhibit flag, which setInhibitVetos also pushes into
    // every nested subgraph's graph.
    setInhibitVetos(!enable);
  } // enableVetosWithStack

  /**
   * Restores the inhibit flag saved by the most recent enableVetosWithStack. Calls must pair up
   * with pushes; a pop on an empty or absent stack does nothing.
   */
  public void enableVetosFromStack()
  {
    if ((vetoStack == null) || (vetoStack.size() == 0)) return;
    setInhibitVetos(((Boolean)vetoStack.removeLast()).booleanValue());
    // The stack is dropped once empty, so the next push starts a new list.
    if (vetoStack.size() == 0)
    {
      vetoStack = null;
    }
  } // enableVetosFromStack

  /**
   * Enables the firing of internal events for this graph. The graph will fire the events
   * only to the internal mediator, iff the event type is specified in the eventmask
   * (mask is OR'ed).
   *
   * @param pMask the internal eventmask.
   *
   * @see Graph#enableGraphEventsInternal
   */
  public void enableGraphEventsInternal(int pMask)
  {
    internalEventMask |= pMask;
  } // enableGraphEventsInternal

  /**
   * Disables the firing of internal events for this graph. The given bits are
   * cleared from the internal eventmask (mask is negated and AND'ed).
   *
   * @param pMask the eventmask.
   *
   * @see Graph#disableGraphEventsInternal
   */
  public void disableGraphEventsInternal(int pMask)
  {
    internalEventMask &= ~pMask;
  } // disableGraphEventsInternal

  /**
   * Specify if this is a multigraph.
   *
   *   @param isMultiGraph true if multiple edges are allowed, false otherwise
   *   @throws IllegalGraphException iff the property is changed while the
   * graph is not empty
   */
  public void setMultiGraph(boolean isMultiGraph) throws IllegalGraphException
  {
    // The flag may change only while the graph holds no nodes and no edges, so existing edges
    // never break the rule they were added under.
    if (nodeSet.size()>0 || edges.size()>0)
      throw new IllegalGraphException
        ("The graph must be empty to change the multi-graph property.");
    multigraph = isMultiGraph;
  } // setMultiGraph

  /**
   * Return, if the graph is a multigraph.
   *
   */
  public boolean isMultiGraph()
  {
    return multigraph;
  } // isMultiGraph

  /**
   * Returns the node that has the given ID. If there is no such Node, null
   * is returned.
   */
  public Node getNodeByID(long pID)
  {
    // Nodes and edges share idMap, so an ID that belongs to an edge makes this cast throw
    // ClassCastException. An unknown ID yields null.
    return (Node)idMap.get(new Long(pID));
  }

  /**
   * Returns the edge that has the given ID. If there is no such Edge, null
   * is returned.
   */
  public Edge getEdgeByID(long pID)
  {
    // The same shared map as getNodeByID: an ID that belongs to a node makes this cast throw
    // ClassCastException.
    return (Edge)idMap.get(new Long(pID));
  }

  /**
   * Returns the Graphobject that has the given ID. If there is no such GraphObject, null
   * is returned.
   */
  public GraphObject getObjectByID(long pID)
  {
    return (GraphObject)idMap.get(new Long(pID));
  }

  /**
   * Enables the verify flag for this graph and all it's subgraphs.
   *
   * @see com.fensanix.graph.model.Graph#enableVerify
   */
  public void enableVerify()
  {
    // The own flag is set first, then every nested graph at every depth.
    doVerify = true;
    visitSubgraphs
      (
        new GraphVisitor()
        {
          public int getOrder()
          {
            // bottom-up
            return 1;
          } // getOrder

          public void visit(Subgraph pSubgraph, int pLevel)
          {
            DefaultGraph sgGraph = (DefaultGraph)((DefaultSubgraph)pSubgraph).graph;
            sgGraph.doVerify = true;
          } // visit
        }
      );
  } // enableVerify

  /**
   * Disables the verify flag for this graph and all it's subgraphs.
   *
   * @see com.fensanix.graph.model.Graph#disableVerify
   */
  public void disableVerify()
  {
    // Clears the own flag and then every nested graph's flag at every depth.
    doVerify = false;
    visitSubgraphs
      (
        new GraphVisitor()
        {
          public int getOrder()
          {
            // bottom-up
            return 1;
          } // getOrder

          public void visit(Subgraph pSubgraph, int pLevel)
          {
            DefaultGraph sgGraph = (DefaultGraph)((DefaultSubgraph)pSubgraph).graph;
            sgGraph.doVerify = false;
          } // visit
        }
      );
  } // disableVerify

  /**
   * Recursion covers every depth. Order 0 visits a subgraph before its nested ones and order 1
   * after them. Any other order visits nothing. Direct subgraphs get level 0 when called through
   * visitSubgraphs(GraphVisitor).
   */
  static final void visitSubgraphs(Graph pGraph, GraphVisitor pVisitor, int pLevel)
  {
    for (Iterator iter = pGraph.getNodes(); iter.hasNext();)
    {
      Node node = (Node)iter.next();
      if (node instanceof DefaultSubgraph)
      {
        DefaultSubgraph sgNode = (DefaultSubgraph)node;

        Graph sgGraph = sgNode.graph;
        switch (pVisitor.getOrder())
        {
          case 0 : // top-down
            pVisitor.visit(sgNode, pLevel);
            visitSubgraphs(sgGraph, pVisitor, pLevel + 1);
            break;
          case 1 : // bottom-up
            visitSubgraphs(sgGraph, pVisitor, pLevel + 1);
            pVisitor.visit(sgNode, pLevel);
            break;
        } // switch (pVisitor.getOrder())
      }
    } // for (Iterator iter = pGraph.getNodes(); iter.hasNext();)
  }

  /**
   * Visits all subgraphs of this graph. The GraphVisitor's visit method is called
   * for every subgraph of this graph. The order of visiting ancestors or
   * descendants is specified by the getOrder() return value.
   *
   * @param pVisitor the visitor implementation.
   *
   * @see GraphVisitor
   */
  public void visitSubgraphs(GraphVisitor pVisitor)
  {
    visitSubgraphs(this, pVisitor, 0);
  } // visitSubgraphs

  /**
   * Register the given GraphListener.
   *
   * @param pListener the listener to register.
   *
   * @see Graph#addGraphListener
   */
  public void addGraphListener(GraphListener pListener)
  {
    graphListener=
      GraphEventMultiplexer.multiplex(graphListener, pListener);
  } // addGraphListener

  /**
   * Unregister the given GraphListener.
   *
   * @param pListener the listener to unregister.
   *
   * @see Graph#removeGraphListener
   */
  public void removeGraphListener(GraphListener pListener)
  {
    graphListener=
      GraphEventMultiplexer.unmultiplex(graphListener, pListener);
  } // removeGraphListener

  /**
   * Register the given VetoableGraphListener.
   *
   * @param pListener the listener to register.
   *
   * @see Graph#addVetoableGraphListener
   */
  public void addVetoableGraphListener(VetoableGraphListener pListener)
  {
    vgraphListener = GraphEventMultiplexer
      .multiplex(vgraphListener, pListener);
  } // addVetoableGraphListener

  /**
   * Unregister the given VetoableGraphListener.
   *
   * @param pListener the listener to unregister.
   *
   * @see Graph#removeVetoableGraphListener
   */
  public void removeVetoableGraphListener(VetoableGraphListener pListener)
  {
    vgraphListener = GraphEventMultiplexer
      .unmultiplex(vgraphListener, pListener);
  } // removeVetoableGraphListener

  /**
   * Register the given GraphEventMediatorListener.
   *
   * @param pListener the listener to register.
   *
   * @see Graph#addEventMediatorListener
   */
  public void addEventMediatorListener(GraphEventMediatorListener pListener)
  {
    mediator.addMediatorListener(pListener);
  } // addEventMediatorListener

  /**
   * Unregister the given GraphEventMediatorListener.
   *
   * @param pListener the listener to unregister.
   *
   * @see Graph#removeEventMediatorListener
   */
  public void removeEventMediatorListener(GraphEventMediatorListener pListener)
  {
    mediator.removeMediatorListener(pListener);
  } // removeEventMediatorListener

  /**
   * Register the given GraphEventMediatorListener for internal events.
   *
   * @param pListener the listener to register.
   *
   * @see Graph#addEventMediatorListenerInternal
   */
  public void addEventMediatorListenerInternal(GraphEventMediatorListener pListener)
  {
    internalMediator.addMediatorListener(pListener);
  } // addEventMediatorListenerInternal

  /**
   * Unregister the given internal GraphEventMediatorListener.
   *
   * @param pListener the listener to unregister.
   *
   * @see Graph#removeEventMediatorListenerInternal
   */
  public void removeEventMediatorListenerInternal(GraphEventMediatorListener pListener)
  {
    internalMediator.removeMediatorListener(pListener);
  } // removeEventMediatorListenerInternal

  /**
   * Register the given VetoableGraphEventMediatorListener.
   *
   * @param pListener the listener to register.
   *
   * @see Graph#addVetoableEventMediatorListener
   */
  public void addVetoableEventMediatorListener(VetoableGraphEventMediatorListener pListener)
  {
    vetoableMediator.addMediatorListener(pListener);
  } // addVetoableEventMediatorListener

  /**
   * Unregister the given VetoableGraphEventMediatorListener.
   *
   * @param pListener the listener to unregister.
   *
   * @see Graph#removeVetoableEventMediatorListener
   */
  public void removeVetoableEventMediatorListener(VetoableGraphEventMediatorListener pListener)
  {
    vetoableMediator.removeMediatorListener(pListener);
  } // removeVetoableEventMediatorListener

  void registerEventMediator(GraphEventMediator pMediator)
  {
    if (mediator != null && pMediator != null) {
      /*
       * transfer listeners from old to new.
       */
      ArrayList listeners = new ArrayList(mediator.getListeners());
      // The listeners are copied into a list first because each iteration removes a listener from
      // the old mediator. Iterating the live collection while removing from it could fail.
      for (Iterator it = listeners.iterator(); it.hasNext();) {
        GraphEventMediatorListener listener = (GraphEventMediatorListener)it.next();
        pMediator.addMediatorListener(listener);
        mediator.removeMediatorListener(listener);
      }
    }
    // After the swap every edge and node already in the graph is pointed at the new mediator.
    // Passing null skips the transfer and leaves all objects without a mediator.
    mediator = pMediator;
    AbstractGraphObject egO;
    for (Iterator iter = edges.iterator(); iter.hasNext();)
    {
      egO = (AbstractGraphObject)iter.next();
      egO.registerEventMediator(pMediator);
    }
    AbstractGraphObject nO;
    for (Iterator iter = nodeSet.iterator(); iter.hasNext();)
    {
      nO = (AbstractGraphObject)iter.next();
      nO.registerEventMediator(pMediator);
    }
  } // registerEventMediator

  void registerEventMediatorInternal(GraphEventMediator pMediator)
  {
    if (internalMediator != null && pMediator != null) {
      /*
       * transfer listeners from old to new.
       */
      ArrayList listeners = new ArrayList(internalMediator.getListeners());
      for (Iterator it = listeners.iterator(); it.hasNext();) {
        GraphEventMediatorListener listener = (GraphEventMediatorListener)it.next();
        pMediator.addMediatorListener(listener);
        internalMediator.removeMediatorListener(listener);
      }
    }
    // Same pattern as registerEventMediator, for the internal mediator.
    internalMediator = pMediator;
    AbstractGraphObject egO;
    for (Iterator iter = edges.iterator(); iter.hasNext();)
    {
      egO = (AbstractGraphObject)iter.next();
      egO.registerEventMediatorInternal(pMediator);
    }
    AbstractGraphObject nO;
    for (Iterator iter = nodeSet.iterator(); iter.hasNext();)
    {
      nO = (AbstractGraphObject)iter.next();
      nO.registerEventMediatorInternal(pMediator);
    }
  } // registerEventMediatorInternal

  void registerVetoableEventMediator(VetoableGraphEventMediator pMediator)
  {
    if (vetoableMediator != null && pMediator != null) {
      /*
       * transfer listeners from old to new.
       */
      ArrayList listeners = new ArrayList(vetoableMediator.getListeners());
      for (Iterator it = listeners.iterator(); it.hasNext();) {
        VetoableGraphEventMediatorListener listener = (VetoableGraphEventMediatorListener)it.next();
        pMediator.addMediatorListener(listener);
        vetoableMediator.removeMediatorListener(listener);
      }
    }
    // Same pattern as registerEventMediator, for the vetoable mediator.
    vetoableMediator = pMediator;
    AbstractGraphObject egO;
    for (Iterator iter = edges.iterator(); iter.hasNext();)
    {
      egO = (AbstractGraphObject)iter.next();
      egO.registerVetoableEventMediator(pMediator);
    }
    AbstractGraphObject nO;
    for (Iterator iter = nodeSet.iterator(); iter.hasNext();)
    {
      nO = (AbstractGraphObject)iter.next();
      nO.registerVetoableEventMediator(pMediator);
    }
  } // registerVetoableEventMediator

  /**
   * This method returns the version ID for this graph. Using this number
   * you may detect changes to the graph structure.
   *
   * @return int the current version ID
   */
  public int getVersionID()
  {
    return versionID;
  } // getVersionID

  /**
   * Verifies the structure of the nodes and edges in this graph. This
   * implementation performs no checks.
   */
  public void verify()
  {
  } // verify

  /**
   * Returns true if the graph is directed, otherwise false.
   *
   * @return boolean true, if the graph is treated as a directed graph.
   */
  public boolean isDirected()
  {
    return directed;
  } // isDirected

  /**
   * Sets the directedness of the graph.
   *
   * @param pDirected if true, set the graph to be directed.
   */
  public void setDirected(boolean pDirected)
  {
    directed = pDirected;
  } // setDirected

  /**
   * Returns the number of nodes in the graph.
   *
   * @return int the number of nodes in the graph
   */
  public int getNodeCount()
  {
    return nodeSet.size();
  } // getNodeCount

  /**
   * Returns an Iterator object for the nodes in the graph.
   *
   * @return the Iterator on the nodes.
   */
  public Iterator getNodes()
  {
    return nodeSet.iterator();
  } // getNodes

  /**
   * Adds the specified node to a graph.
   *
   * @param pNode the node to be added
   * @throws IllegalNodeException iff one of the following situations occur:
   *      + this graph is wrapped inside a subgraph
   *      + the argument node is null
   *      + the argument node is contained already
   *      + the argument node is contained in another graph
   */
  public void addNode(Node pNode) throws IllegalNodeException
  {
    // Nodes cannot be added directly to a graph that is wrapped in a subgraph. The unchecked path
    // is addNodeInternal.
    if (isInSubgraph != null)
    {
      throw new IllegalNodeException
        ("cannot add the node to this Graph since the Graph " +
        "is wrapped inside a Subgraph");
    }
    addNodeInternal(pNode);
  } // addNode

  /**
   * Adds the specified nodes to a graph.
   *
   * @param pNodes the node array to be added
   */

  public void addNodes(Node[] pNodes) throws IllegalNodeException
  {
    if (pNodes == null)
    {
      throw new IllegalNodeException
        ("cannot add null array of nodes.");
    }

    // Nodes are added one by one. When one fails, the nodes before it stay added and the rest are
    // not tried.
    for (int i = 0; i < pNodes.length; i++)
    {
      addNode(pNodes[i]);
    }
  } // addNodes

  /**
   * Adds the specified node to a graph.
   *
   * @param pNode the node to be added
   * @throws IllegalNodeException iff one of the following situations occur:
   *      + the argument node is null
   *      + the argument node is contained already
   *      + the argument node is contained in another graph
   */
  void addNodeInternal(Node pNode) throws IllegalNodeException
  {
    if (pNode == null)
    {
      throw new IllegalNodeException
        ("cannot add null node to Graph");
    }
    if (nodeSet.contains(pNode))
    {
      throw new IllegalNodeException
        ("node object in graph already");
    }
    // A node still attached to another graph is rejected, so a node belongs to at most one graph.
    if (((DefaultNode)pNode).getGraph() != null)
    {
      throw new IllegalNodeException
        ("node object in graph already");
    }

    // The veto is asked before any state changes, so a vetoed add leaves the graph and the node
    // untouched.
    try
    {
      fireNodePreAdd(pNode);
    }
    catch (GraphEventVetoException e)
    {
      throw new IllegalNodeException("node adding was vetod");
    }

    // throw away a version ID for this modification
    versionID++;

    // put Node into Graph
    nodeSet.add(pNode);

    // register listeners
    pNode.registerEventMediator(mediator);
    pNode.registerEventMediatorInternal(internalMediator);
    pNode.registerVetoableEventMediator(vetoableMediator);
    ((DefaultNode)pNode).graphinternal = this;

    // obtain ID for the Node
    ((DefaultNodeInterface)pNode).setID();
    ((DefaultNodeInterface)pNode).setGraph(this);

    // The node gets its ID from setID() just above, so the map entry must be made after that call.
    // Nodes and edges share this map, keyed by their ID as a Long.
    idMap.put(new Long(pNode.getID()), pNode);
    // A subgraph node's inner graph takes over this graph's verify flag at insertion.
    if (pNode instanceof Subgraph)
    {
      DefaultGraph sgGraph = (DefaultGraph)((DefaultSubgraph)pNode).graph;
      sgGraph.doVerify = doVerify;
    }

    // Port IDs are assigned after the node has its ID and graph. Ports of any other type keep
    // whatever ID they have.
    for (Iterator iter = pNode.getPorts().iterator(); iter.hasNext();)
    {
      Port port = (Port)iter.next();
      if (port instanceof DefaultPort)
      {
        ((DefaultPort)port).setID();
      }
      else
        if (port instanceof DefaultPortWrapper)
        {
          ((DefaultPortWrapper)port).setID();
        }
    }
    // Fired last, so listeners see the node fully registered, with ID, graph and mediators set.
    fireNodeAdded(pNode);
  } // addNodeInternal

  /**
   * Removes the specified node from the graph.
   *
   * @param pNode the node to remove.
   *
   * @throws IllegalNodeException iff one of the following situations occur:
   *      + the specified node was null
   *      + the removal was vetoed
   *      + the specified node is not contained by this graph
   */
  public void removeNode(Node pNode) throws IllegalNodeException
  {
    removeNodeInternal(pNode);
  } // removeNode

  /**
   * Removes the specified node from the graph. This is done by removing all
   * edges between the node and its inbound and outbound neighbours.
   *
   * @param pNode the node to remove.
   */
  void removeNodeInternal(Node pNode) throws IllegalNodeException
  {
    if (pNode == null)
    {
      throw new IllegalNodeException("cannot remove null Node from Graph.");
    }
    try
    {
      fireNodePreRemove(pNode);
    }
    catch (GraphEventVetoException e)
    {
      throw new IllegalNodeException("node removing was vetod");
    }
    // This check comes after the pre-remove veto, so a pre-remove event can be fired for a node
    // that then turns out not to belong here.
    checkNodeInGraph(pNode);
    // throw away a version ID for this modification
    versionID++;

    // remove this node with all its edges
    long id = pNode.getID();
    // Edges are dropped from the neighbour's side, once for the source of every inbound edge and
    // once for the target of every outbound edge, before the node itself leaves the set.
    for (Iterator iter = new DefaultNode.DirectedNodeIterator
      (((DefaultNode)pNode).in_edges, true); iter.hasNext();)
    {
      DefaultNodeInterface tempNode =
        (DefaultNodeInterface)iter.next();
      tempNode.removeEdgesForNode(this, pNode, true);
    }
    for (Iterator iter = new DefaultNode.DirectedNodeIterator
      (((DefaultNode)pNode).out_edges, false); iter.hasNext();)
    {
      DefaultNodeInterface tempNode =
        (DefaultNodeInterface)iter.next();
      tempNode.removeEdgesForNode(this, pNode, true);
    }

    // The ID was captured before it is reset to -1, so the removed event still carries the ID the
    // node had in this graph.
    nodeSet.remove(pNode);
    idMap.remove(new Long(pNode.getID()));
    ((DefaultNode)pNode).graphinternal = null;
    ((DefaultNode)pNode).in_edges.clear();
    ((DefaultNode)pNode).out_edges.clear();
    // we set the negative invalid nodeId
    ((DefaultNodeInterface)pNode).setGraph(null);
    ((DefaultNodeInterface)pNode).setID(-1L);
    // Ports are reset to -1 as well, matching the node's removed state.
    for (Iterator iter = pNode.getPorts().iterator(); iter.hasNext();)
    {
      Port port = (Port)iter.next();
      if (port instanceof DefaultPort)
      {
        ((DefaultPort)port).setID(-1L);
      }
      else
        if (port instanceof DefaultPortWrapper)
        {
          ((DefaultPortWrapper)port).setID(-1L);
        }
    }
    // The finally block detaches the node from all mediators even when a listener throws from the
    // removed event.
    try
    {
      fireNodeRemoved(pNode, id);
    }
    finally
    {
      pNode.registerEventMediator(null);
      pNode.registerEventMediatorInternal(null);
      pNode.registerVetoableEventMediator(null);
    }
  } // removeNodeInternal

  /**
   * Returns the number of edges in the graph.
   *
   * @return int the number of edges in the graph
   */
  public int getEdgeCount()
  {
    return edges.size();
  } // getEdgeCount

  /**
   * Returns an iterator for the edges in the graph.
   *
   * @return the Iterator on edges.
   */
  public Iterator getEdges()
  {
    return edges.iterator();
  } // getEdges

  /**
   * Adds the specified edge to the graph. The source and target nodes have to be
   * present in the graph. The nodes are not acquired on the fly! Furthermore,
   * edges can only be attached to nodes which are already in the graph!
   *
   * @param pEdge the edge to add
   *
   * @throws IllegalNodeException if the source node and target node specified
   * in the argument edge is not present in the graph.
   */
  public void addEdge(Edge pEdge) throws IllegalEdgeException
    , IllegalNodeException
  {
    addEdgeInternal(pEdge);
  } // addEdge

   /**
   * Adds the specified edges to a graph.
   *
   * @param pEdges the edges array to be added
   */

  public void addEdges(Edge[] pEdges) throws IllegalEdgeException
    ,IllegalNodeException
  {
    if (pEdges == null)
    {
      throw new IllegalEdgeException
        ("cannot add null array of edges.");
    }

    // Edges are added one by one. When one fails, the edges before it stay added and the rest are
    // not tried.
    for (int i = 0; i < pEdges.length; i++)
    {
      addEdge(pEdges[i]);
    }
  } // addEdges

  /**
   * Adds the specified edge to the graph. The source and target nodes have to be
   * present in the graph. The nodes are not acquired on the fly! Furthermore,
   * edges can only be attached to nodes which are already in the graph!
   *
   * @param pEdge the edge to add
   *
   * @throws IllegalEdgeException in the following cases:
   * <ul>
   *  <li>the argument edge is null</li>
   *  <li>there is no source or no target node for the edge</li>
   *  <li>the target node and the source node are the same object</li>
   *  <li>the adding was vetoed</li>
   *  <li>the argument edge exists in this graph already</li>
   *  <li>this is not a multigraph and an edge already exists between the nodes
   *      incident to the argument edge</li>
   * </ul>
   * @throws IllegalNodeException if the source or target node of the edge is
   *  not contained in this graph.
   */
  void addEdgeInternal(Edge pEdge) throws IllegalEdgeException
    , IllegalNodeException
  {
    if (pEdge == null)
    {
      throw new IllegalEdgeException
        ("illegal argument null specified for edge addition.");
    }
    if ((pEdge.getSource() == null) || (pEdge.getTarget() == null))
    {
      throw new IllegalEdgeException
        ("the edge must have valid source and " +
        "target node pointers.");
    }
    // The check compares object identity, so an edge whose source and target are the same node is
    // always rejected, in multigraphs too.
    if (pEdge.getSource() == pEdge.getTarget())
    {
      throw new IllegalEdgeException
        ("a loop edge is not allowed in this model");
    }
    // The veto is asked before the duplicate and membership checks, so listeners may see a pre-add
    // for an edge that is then rejected.
    try
    {
      fireEdgePreAdd(pEdge);
    }
    catch (GraphEventVetoException e)
    {
      throw new IllegalEdgeException("edge adding was vetod");
    }
    // A duplicate and a forbidden parallel edge both fire attach-rejected before the exception. A
    // veto does not fire it.
    if (edges.contains(pEdge))
    {
      fireEdgeAttachRejected(pEdge);
      throw new IllegalEdgeException("edge object in graph already");
    }
    // Both endpoints must already be nodes of this graph; nodes are never added on the fly.
    checkNodeInGraph(pEdge.getSource());
    checkNodeInGraph(pEdge.getTarget());
    // Without the multigraph flag, a second edge between the same ordered pair of nodes is
    // refused. The test asks both the source and the target side.
    if (!multigraph)
    {
      if (pEdge.getSource().isConnectedToNode(pEdge.getTarget()) != null)
      {
        fireEdgeAttachRejected(pEdge);
        throw new IllegalEdgeException("trying to insert a multiedge");
      }
      if (pEdge.getTarget().isConnectedFromNode(pEdge.getSource()) != null)
      {
        fireEdgeAttachRejected(pEdge);
        throw new IllegalEdgeException("trying to insert a multiedge");
      }
    }

    // throw away a version ID for this modification
    versionID++;

    // put the edge in ourself
    edges.add(pEdge);

    // register listeners
    pEdge.registerEventMediator(mediator);
    pEdge.registerEventMediatorInternal(internalMediator);
    pEdge.registerVetoableEventMediator(vetoableMediator);
    ((DefaultEdge)pEdge).graphinternal = this;

    // obtain ID for the Edge
    ((DefaultEdgeInterface)pEdge).setID();
    // The edge's ID is assigned just above, so this put must follow setID().
    idMap.put(new Long(pEdge.getID()), pEdge);

    DefaultNodeInterface source = (DefaultNodeInterface)pEdge.getSource();
    DefaultNodeInterface target = (DefaultNodeInterface)pEdge.getTarget();
    // and in the nodes
    source.addOutboundEdge(pEdge);
    target.addInboundEdge(pEdge);

    // Fired only after the edge is in the set, registered, numbered and linked to both endpoints.
    fireEdgeAdded(pEdge);
  } // addEdgeInternal

  /**
   * Removes the specified edge from the graph. This is done by removing
   * the outbound edges from its source node, and inbound edges from its target
   * node.
   *
   * @param pEdge the edge to remove.
   *
   * @throws IllegalEdgeException iff the edge is not contained in this graph,
   * if the argument edge is null or if the removal was vetoed.
   */
  public void removeEdge(Edge pEdge) throws IllegalEdgeException
  {
    removeEdgeInternal(pEdge);
  } // removeEdge

  /**
   * Removes the specified edge from the graph. This is done by removing
   * the outbound edges from its source node, and inbound edges from its target
   * node.
   *
   * @param pEdge the edge to remove.
   *
   * @throws IllegalEdgeException iff the edge is not contained in this graph or
   * if the argument edge is null.
   */
  void removeEdgeInternal(Edge pEdge) throws IllegalEdgeException
  {
    if (pEdge == null)
    {
      throw new IllegalEdgeException
        ("illegal argument null specified for edge removal.");
    }
    // The veto is asked before membership is checked, so a pre-remove can be fired for an edge
    // that is then reported as not in the graph.
    try
    {
      fireEdgePreRemove(pEdge);
    }
    catch (GraphEventVetoException e)
    {
      throw new IllegalEdgeException("edge removing was vetod");
    }
    if (!edges.contains(pEdge))
    {
      throw new IllegalEdgeException("edge [" + Debug.hashcode(pEdge)
        + "] not in graph");
    }

    versionID++;

    // keep the id for the removed event
    long id = pEdge.getID();

    // remove this edge from its source and target nodes
    if (!(pEdge.getSource() instanceof DefaultNodeInterface))
    {
      throw new IllegalEdgeException("the sourcenode of the edge is not "+
                                     "compatible with this graph implementation");
    }
    DefaultNodeInterface source = 
      (DefaultNodeInterface)pEdge.getSource();
    if (!(pEdge.getTarget() instanceof DefaultNodeInterface))
    {
      throw new IllegalEdgeException("the targetnode of the edge is not "+
                                     "compatible with this graph implementation");
    }
    DefaultNodeInterface target = 
      (DefaultNodeInterface)pEdge.getTarget();

    // The edge is first unlinked from its endpoints and only then removed from the graph set and
    // the ID map.
    source.removeOutboundEdge(pEdge);
    target.removeInboundEdge(pEdge);

    // remove from graph
    edges.remove(pEdge);
    idMap.remove(new Long(pEdge.getID()));
    ((DefaultEdgeInterface)pEdge).setID(-1L);
    ((DefaultEdge)pEdge).graphinternal = null;
    // The finally block detaches the edge from all mediators even when a listener throws from the
    // removed event.
    try 
    {
      fireEdgeRemoved(pEdge, id);
    }
    finally
    {
      pEdge.registerEventMediator(null);
      pEdge.registerEventMediatorInternal(null);
      pEdge.registerVetoableEventMediator(null);
    }
  } // removeEdgeInternal

  /**
   * Returns whether there is an edge from the source node of the argument
   * edge to its target node, i.e. whether the argument edge is a multiedge.
   *
   * @param pEdge the edge to test.
   *
   *@return boolean true is there is a multiedge for the type of graph, false otherwise
   */
  public boolean isMultiEdge(Edge pEdge)
  {
    // The argument must be non-null and have both endpoints set, because they are dereferenced
    // without checks.
    Node source = pEdge.getSource();
    Node target = pEdge.getTarget();
    if ((source.isConnectedToNode(target) == null) &&
           (target.isConnectedFromNode(source) == null))
    {
      return false;
    }
    return true;
  } // isMultiEdge

  /**
   * Returns an edge that connects the source node of the argument edge
   * to its target node, or null if there is none.
   *
   * @param pEdge the edge to test.
   *
   *@return Edge the multiedge
   *
   */
  public Edge findMultiEdge(Edge pEdge)
  {
    Edge multiEdge;
    // The edge found from the source side wins. The target side is asked only when that lookup
    // gives null.
    if ((multiEdge = pEdge.getSource().isConnectedToNode(pEdge.getTarget())) != null)
    {
      return multiEdge;
    }
    return pEdge.getTarget().isConnectedFromNode(pEdge.getSource());
  } // findMultiEdge

  /**
   * Returns the content of the Graph as an string representation.
   *
   * @return String the string representation of the content.
   */
  public String toString()
  {
    ArrayList dump = new ArrayList();
    fillInDump(dump, 0);
    StringBuffer sb = new StringBuffer();
    // Each dump entry becomes one line, and the result ends with a newline when the dump is not
    // empty.
    for (Iterator iter = dump.iterator(); iter.hasNext();)
    {
      Object obj = iter.next();
      sb.append(obj.toString()).append("\n");
    }
    return sb.toString();
  } // toString

  /**
   * Four spaces per level. Level 2 gives 8 spaces and level 0 an empty string.
   */
  static final String makeIndent(int pLevel)
  {
    char indent[] = new char[pLevel * 4];
    for (int i = 0; i < indent.length; i++)
    {
      indent[i] = ' ';
    }
    return new String(indent);
  } // makeIndent

  /**
   * Nodes and edges are listed one level deeper than the graph header, so nested subgraph dumps
   * indent further.
   */
  void fillInDump(List pStringList, int pLevel)
  {
    String indent = makeIndent(pLevel);
    pStringList.add(indent + "Graph [" + Debug.hashcode(this) + "]");
    pStringList.add(indent + "nodes #" + nodeSet.size() + " {");
    for (Iterator iter = getNodes(); iter.hasNext();)
    {
      DefaultNode tn = (DefaultNode)iter.next();
      tn.fillInDump(pStringList, pLevel + 1);
    }
    pStringList.add(indent + "}");
    pStringList.add(indent + "edges #" + edges.size() + " {");
    for (Iterator iter = getEdges(); iter.hasNext();)
    {
      DefaultEdge te = (DefaultEdge)iter.next();
      te.fillInDump(pStringList, pLevel + 1);
    }
    pStringList.add(indent + "}");
  } // fillInDump

  /**
   * Returns the adjacency matrix for the edges of the graph.
   * The matrix is built by ordering the nodes using an index-map. For every
   * edge the cell in the row of its source node and the column of its target
   * node is incremented; for undirected graphs the matrix is kept symmetric.
   *
   * @return int[] the adjacency matrix as <code>n*n</code> integers
   * with n = number of nodes in the graph.
   *
   * @throws InappropriateGraphException if the graph has 500 nodes or more.
   *
   * @see IndexMap
   */
  public int[] buildAdjacencyMatrix()
    throws InappropriateGraphException
  {
    Map nodeMap = IndexMap.buildMap(getNodeArray());
    int nodeCount = nodeSet.size();
    // The limit keeps the matrix below 500*500 = 250000 ints. At 499 nodes it still holds 249001
    // cells.
    if (nodeCount >= 500)
    {
      throw new InappropriateGraphException("graph is too large to " + 
        "build an adjacency-matrix");
    }
    // Row-major n*n layout, where cell (s,t) sits at s*n+t. With 4 nodes the array holds 16 ints,
    // and an edge from index 2 to index 3 counts in cell 2*4+3 = 11. Parallel edges of a
    // multigraph add up in one cell.
    int[] matrix = new int[nodeCount * nodeCount];

    for (Iterator iter = edges.iterator(); iter.hasNext();)
    {
      Edge te = (Edge)iter.next();
      // Each endpoint must be a node of this graph, because the index map comes from the node
      // array and a missing node would have no row or column.
      int sourceIdx = ((Integer)nodeMap.get(te.getSource())).intValue();
      int targetIdx = ((Integer)nodeMap.get(te.getTarget())).intValue();

      // increment cell in matrix
      matrix[sourceIdx * nodeCount + targetIdx]++;

      // For undirected graphs the mirror cell is set to the forward cell's current value. With 3
      // nodes, an edge from index 1 to 2 raises cell 5, and cell 7 is then given the same value.
      if (!isDirected())
      {
        matrix[targetIdx * nodeCount + sourceIdx] =
        matrix[sourceIdx * nodeCount + targetIdx];
      }
    }
    return matrix;
  } // buildAdjacencyMatrix

  /**
   * Returns an array of the nodes. The nodes are returned in a sequence
   * that is the same as the iteration within the nodes(), but the array
   * object returned is a snapshot of the current state.
   */
  public Node[] getNodeArray()
  {
    // The array is sized from the count first, then filled in the set's iteration order. Later
    // changes to the graph do not affect it.
    Node[] nodeArray = new Node[getNodeCount()];
    Iterator niter = nodeSet.iterator();
    int i = 0;
    while (niter.hasNext())
    {
      nodeArray[i++] = (Node)niter.next();
    }
    return nodeArray;
  } // getNodeArray

  /**
   * Returns an array of the edges. The edges are returned in a sequence
   * that is the same as the iteration within the edges(), but the array
   * object returned is a snapshot of the current state.
   */
  public Edge[] getEdgeArray()
  {
    Edge[] edgeArray = new Edge[getEdgeCount()];
    Iterator niter = edges.iterator();
    int i = 0;
    while (niter.hasNext())
    {
      edgeArray[i++] = (Edge)niter.next();
    }
    return edgeArray;
  } // getEdgeArray

  /**
   * Returns a deep copy of this graph, by cloning nodes, edges and all attributes.
   * Local EventListeners are <i>not</i> copied.
   *
   * @return Graph a deep copy of this graph.
   */
  public Graph deepCopy()
  {
    return new DefaultGraph(this);
  } // deepCopy

  /**
   * Returns a deep copy of this graph, by cloning nodes and attributes
   * but not the edges.
   *
   * @return Graph a deep copy of this graph.
   */
  public Graph deepCopyWithoutEdges() throws GraphException
  {
    return new DefaultGraph(this, true, false);
  } // deepCopyWithoutEdges

  /**
   * Returns a deep copy of this graph, by cloning only the attributes
   * but discarding both the nodes and the edges.
   *
   * @return Graph a deep copy of this graph.
   */
  public Graph deepCopyWithoutNodesAndEdges() throws GraphException
  {
    return new DefaultGraph(this, false, false);
  } // deepCopyWithoutNodesAndEdges

  /**
   * Adds a (non-null) listener that is informed about changes of the
   * attributes of this object.
   *
   * @param listener the (non-null!) listener to register.
   *
   * @throws InvalidArgumentException if a null-pointer was specified.
   *
   * @see AttributableOnSetListener
   */
  public void addAttributableOnSetListener(AttributableOnSetListener listener)
  {
    // A null listener is refused here rather than left for the multiplexer.
    if (listener == null)
    {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    attributableListener =
      AttributableOnSetEventMultiplexer.multiplex(attributableListener, listener);
  } // addAttributableOnSetListener

  /**
   * Removes the given listener from this object.
   *
   * @param listener the (non-null) listener to remove.
   *
   * @throws InvalidArgumentException if a null-pointer was specified.
   *
   * @see AttributableOnSetListener
   */
  public void removeAttributableOnSetListener(AttributableOnSetListener listener)
  {
    if (listener == null)
    {
      throw new InvalidArgumentException("Argument may not be null.");
    }
    attributableListener =
      AttributableOnSetEventMultiplexer.unmultiplex(attributableListener, listener);
  } // removeAttributableOnSetListener

  /**
   * Enables firing of AttributableOnSetEvents by this object.
   *
   * @see #disableAttributableEvents
   */
  public void enableAttributableEvents()
  {
    attributableEventsEnabled = true;
  } // enableAttributableEvents

  /**
   * Disables firing of AttributableOnSetEvents by this object.
   *
   * @see #enableAttributableEvents
   */
  public void disableAttributableEvents()
  {
    attributableEventsEnabled = false;
  } // disableAttributableEvents

  /**
   * Returns whether firing of AttributableOnSetEvents by this object is enabled or not.
   *
   * @return boolean a value indicating whether events are fired for this object.
   *
   * @see #enableAttributableEvents
   * @see #disableAttributableEvents
   */
  public boolean areAttributableEventsEnabled()
  {
    return attributableEventsEnabled;
  } // areAttributableEventsEnabled

   /**
   * Get a copy of the attribute given by attributeName, named with the given
   * name. Dots in the name are treated as path separators.
   *
   * @param  attributeName  name of the object attribute
   * @return Attribute for the given name, or null if there is none
   */
  public Attribute getAttribute(String attributeName) {
    if(attributeName==null) throw new InvalidArgumentException(
      "can't return attribute. reason: given attribute name must not be null");

    AttributeSet as=getAttributes();
    try {
      // Dots in the name are turned into ':' before the lookup, so "a.b" is searched as "a:b". The
      // returned attribute keeps the dotted name given by the caller.
      Iterator it=as.find(attributeName.replace('.',':'));
      if(!it.hasNext()) return null;
      AttributeFactory attrFactory = AttributeFactory.newInstance();
      Attribute rVal=(Attribute)it.next();
      try {
        // Any failure while building the copy yields null instead of an exception.
        return attrFactory.newAttribute(attributeName,rVal.getValue(),rVal.getConstraint());
      } catch (Exception e) {
        return null;
      }
    }catch(VisitException e){
      return null;
    }
  }

   /**
   * Set the value of the attribute given as argument. If the name of the attribute does
   * not already exist in the attribute set of this object, no new attribute will be
   * created. 
   *
   * @param  attribute  Attribute for the object
   */
  public void setAttribute(Attribute attribute)
    throws IllegalValueException, ConstraintViolationException {
    if(attribute==null) throw new InvalidArgumentException(
      "can't set attribute. reason: given attribute must not be null");

    // getAttributes hands out copies, so the changed set is passed back through setAttributes
    // below to take effect.
    AttributeSet as=getAttributes();

    Iterator it;
    try{
    it=as.find(attribute.getName().replace('.',':'));
    // Only existing attributes are updated. An unknown name returns without an event or an error.
    if(!it.hasNext()) return;
    
    Attribute old= (Attribute)it.next();

    // The new value must match the old one in kind. A collection can only replace a collection,
    // and a plain value only a plain value.
    if(old.getValue() instanceof AttributeCollection
      && !(attribute.getValue() instanceof AttributeCollection)){
        throw new IllegalValueException("can't set attribute value. "
          + "reason:given value must be an instance of AttributeCollection");
    }
    if(!(old.getValue() instanceof AttributeCollection)
      && attribute.getValue() instanceof AttributeCollection){
        throw new IllegalValueException("can't set attribute value. "
          + "reason:given value must not be an instance of AttributeCollection");
    }

    old.setValue(attribute.getValue());
    
    setAttributes(as);
    }catch(VisitException v){
    }
  }

  /**
   * Get the value of the attribute given by attributeName. Dots in the name
   * are treated as path separators.
   *
   * @param  attributeName  name of the object attribute
   * @return the value of the attribute, or null if there is none
   */
  public Object getAttributeValue(String attributeName) {
    if(attributeName==null) throw new InvalidArgumentException(
      "can't return attribute value. reason: given attribute name must not be null");

    AttributeSet as=getAttributes();
    try {
      Iterator it=as.find(attributeName.replace('.', ':'));
      if(!it.hasNext()) return null;
      return ((Attribute)it.next()).getValue();
    }catch(VisitException e){
      return null;
    }
  }

  /**
   * Set the value of the attribute given as argument. If the name of the attribute does
   * not already exist in the attribute set of this object, no new attribute will be
   * created. 
   *
   * @param  attributeName  Name of the attribute
   * @param value new value of the attribute
   */
  public void setAttributeValue(String attributeName, Object value)
    throws IllegalValueException, ConstraintViolationException {
    if(attributeName==null) throw new InvalidArgumentException(
      "can't set attribute value. reason: given attribute name must not be null");

    AttributeSet as=getAttributes();
    Iterator it;
    try{
      it=as.find(attributeName.replace('.',':'));
      // An unknown name is ignored; no attribute is created.
      if(!it.hasNext()) return;
      
      Attribute old= (Attribute)it.next();

      // Same kind rule as setAttribute: collection for collection, plain value for plain value.
      if(old.getValue() instanceof AttributeCollection
        && !(value instanceof AttributeCollection))
        throw new IllegalValueException("can't set attribute value. "
          + "reason:given value must be an instance of AttributeCollection");

      if(!(old.getValue() instanceof AttributeCollection)
        && value instanceof AttributeCollection)
        throw new IllegalValueException("can't set attribute value. "
          + "reason:given value must not be an instance of AttributeCollection");

      old.setValue(value);
      setAttributes(as);
    }catch(VisitException v){
    }
  }

  /**
   * Not supported by this implementation.
   *
   * @param attributeName the name of the attribute to return the AttributeType for
   *
   * @throws UnsupportedMethodException always.
   */
  public AttributeType getAttributeType(String attributeName)
  {
    // Always throws, whatever name is given.
    throw new UnsupportedMethodException("operation not supported!");
  } // getAttributeType

  /**
   * Returns this objects attributes. The custom attributes are copied into
   * an attribute named "Custom".
   *
   * @return AttributeSet the set of attributes for this object.
   */
  public AttributeSet getAttributes()
  {
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet tattributes_ = factory.newAttributeSet();
    // we add the customAttributes just before returning
    if (customAttributes != null)
    {
      AttributeSet customVal = factory.newAttributeSet();
      Iterator iter = customAttributes.iterator();
      while (iter.hasNext())
      {
        try
        {
          final Attribute tCust = (Attribute)iter.next();
          // An attribute that fails to clone or add is left out without notice.
          customVal.add((Attribute)tCust.clone());
        }
        catch (CloneNotSupportedException e)
        {
          // ignored
        }
        catch (IllegalAttributeException iae)
        {
          // ignored
        }
        catch (ConstraintViolationException cve)
        {
          // ignored
        }
      }
      try
      {
        tattributes_.add(factory.newAttribute
          ("Custom", customVal));
      }
      catch (IllegalAttributeException iae)
      {
        // ignored
      }
      catch (IllegalNameException ine)
      {
        // ignored
      }
      catch (IllegalValueException ive)
      {
        // ignored
      }
      catch (ConstraintViolationException ioa)
      {
        // ignored
      }
    }
    return tattributes_;
  }

  public void setAttributes(AttributeSet data)
  {
    if (data == null) throw new InvalidArgumentException("Argument may not be null.");
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet newVal = factory.newAttributeSet();
    AttributeSet oldVal = factory.newAttributeSet();
    // Only the "Custom" entry is read and other entries are ignored. Its value must be an
    // AttributeSet, since it is cast without a check.
    Attribute _customAttr = data.get("Custom");
    // Without a "Custom" entry nothing changes and the empty newVal keeps the event from firing.
    if (_customAttr != null)
    {
      AttributeSet newValAS = factory.newAttributeSet();
      AttributeSet oldValAS = factory.newAttributeSet();
      AttributeSet merged = factory.newAttributeSet();
      customAttributes = AttributeUtilities.mergeCustomAttributes
        (this.customAttributes, (AttributeSet)_customAttr.getValue(), merged);
      if (merged.size() > 0) {
        Iterator it = merged.iterator();
        while (it.hasNext()) {
          final Attribute cAt = (Attribute)it.next();
          try {
            newValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
            oldValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
          } catch (IllegalAttributeException iae) {
          } catch (ConstraintViolationException cve) {
          } catch (CloneNotSupportedException cnse) {
          }
        }
      }
      if ((newValAS.size() > 0) && (oldValAS.size() > 0)) {
        try {
          newVal.add(factory.immutableAttribute(factory.newAttribute
            ("Custom", factory.immutableAttributeSet(newValAS))));
          oldVal.add(factory.immutableAttribute(factory.newAttribute
            ("Custom", factory.immutableAttributeSet(oldValAS))));
        } catch (IllegalAttributeException iae) {
        } catch (IllegalNameException ine) {
        } catch (IllegalValueException ive) {
        } catch (ConstraintViolationException cve) {
        }
      }
    }
    fireAttributesChanged(newVal, oldVal);
  }

  /**
   * Returns this objects attributes as a hierarchical tree of attribute subsets.
   * @return AttributeSet the set of attributes for this object in a hierarchical tree.
   * @see #setAttributesTree
   */
  public AttributeSet getAttributesTree()
  {
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet tattributes_ = factory.newAttributeSet();
    // we add the customAttributes just before returning
    if (customAttributes != null)
    {
      AttributeSet customVal = factory.newAttributeSet();
      Iterator iter = customAttributes.iterator();
      while (iter.hasNext())
      {
        try
        {
          final Attribute tCust = (Attribute)iter.next();
          customVal.add((Attribute)tCust.clone());
        }
        catch (CloneNotSupportedException e)
        {
          // ignored
        }
        catch (IllegalAttributeException iae)
        {
          // ignored
        }
        catch (ConstraintViolationException cve)
        {
          // ignored
        }
      }
      try
      {
        tattributes_.add(factory.newAttribute
          ("Custom", customVal));
      }
      catch (IllegalAttributeException iae)
      {
        // ignored
      }
      catch (IllegalNameException ine)
      {
        // ignored
      }
      catch (IllegalValueException ive)
      {
        // ignored
      }
      catch (ConstraintViolationException ioa)
      {
        // ignored
      }
    }
    return tattributes_;
  } // getAttributesTree

  /**
   * Sets this objects attributes as a hierarchical tree of attribute subsets.
   *
   * @param data the attribute set
   * @see #getAttributesTree
   */
  public void setAttributesTree(AttributeSet data)
  {
    if (data == null) throw new InvalidArgumentException("Argument may not be null.");
    AttributeFactory factory = AttributeFactory.newInstance();
    AttributeSet newVal = factory.newAttributeSet();
    AttributeSet oldVal = factory.newAttributeSet();
    // Same behaviour as setAttributes: only "Custom" is merged, and an absent entry changes
    // nothing.
    Attribute _customAttr = data.get("Custom");
    if (_customAttr != null)
    {
      AttributeSet newValAS = factory.newAttributeSet();
      AttributeSet oldValAS = factory.newAttributeSet();
      AttributeSet merged = factory.newAttributeSet();
      customAttributes = AttributeUtilities.mergeCustomAttributes
        (this.customAttributes, (AttributeSet)_customAttr.getValue(), merged);
      if (merged.size() > 0) {
        Iterator it = merged.iterator();
        while (it.hasNext()) {
          final Attribute cAt = (Attribute)it.next();
          try {
            newValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
            oldValAS.add(factory.immutableAttribute((Attribute)cAt.clone()));
          } catch (IllegalAttributeException iae) {
          } catch (ConstraintViolationException cve) {
          } catch (CloneNotSupportedException cnse) {
          }
        }
      }
      if ((newValAS.size() > 0) && (oldValAS.size() > 0)) {
        try {
          newVal.add(factory.immutableAttribute(factory.newAttribute
            ("Custom", factory.immutableAttributeSet(newValAS))));
          oldVal.add(factory.immutableAttribute(factory.newAttribute
            ("Custom", factory.immutableAttributeSet(oldValAS))));
        } catch (IllegalAttributeException iae) {
        } catch (IllegalNameException ine) {
        } catch (IllegalValueException ive) {
        } catch (ConstraintViolationException cve) {
        }
      }
    }
    fireAttributesChanged(newVal, oldVal);
  } // setAttributesTree
  /**
   * vetoably indicate, that the node will be added to the graph.
   *
   * @param pNode the node to be added.
   *
   * @throws GraphEventVetoException if the add of a node has not to be performed.
   *
   * @see GraphListener#nodePreAdd
   * @see GraphListener#nodeAdded
   */
  private final void fireNodePreAdd(Node pNode) throws GraphEventVetoException
  {
    // Only when at least one receiver is present is an event built. Inside a subgraph the subgraph
    // is the event source, not this inner graph.
    if ((graphListener != null) || (mediator != null)
         || (vgraphListener != null) || (vetoableMediator != null)
         || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        ge = new GraphEvent(GraphEvent.PRE_NODE_ADD, this, pNode, pNode.getID());
      }
      else
      {
        ge = new GraphEvent(GraphEvent.PRE_NODE_ADD, isInSubgraph, pNode, pNode.getID());
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_NODE_PRE_ADD) != 0) && (internalMediator != null))
      {
        internalMediator.nodePreAdd(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_NODE_PRE_ADD) != 0)
      {
        // vetos first
        if ((!inhibitVetos) && (vgraphListener != null))
        {
          vgraphListener.vetoableNodePreAdd(ge);
        }
        if ((!inhibitVetos) && (vetoableMediator != null))
        {
          vetoableMediator.vetoableNodePreAdd(ge);
        }
        if (graphListener != null)
        {
          graphListener.nodePreAdd(ge);
        }
        if (mediator != null)
        {
          mediator.nodePreAdd(ge);
        }
      }
    }
  } // fireNodePreAdd

  /**
   * Notify all listeners that a Node has been added to the graph.
   *
   * @param pNode the node added to this graph.
   *
   * @see GraphListener#nodeAdded
   * @see GraphListener#nodeRemoved
   */
  private final void fireNodeAdded(Node pNode)
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        ge = new GraphEvent(GraphEvent.NODE_ADDED, this, pNode, pNode.getID());
      }
      else
      {
        ge = new GraphEvent(GraphEvent.NODE_ADDED, isInSubgraph, pNode, pNode.getID());
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_NODE_ADDED) != 0) && (internalMediator != null))
      {
        internalMediator.nodeAdded(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_NODE_ADDED) != 0)
      {
        if (graphListener != null)
        {
          graphListener.nodeAdded(ge);
        }
        if (mediator != null)
        {
          mediator.nodeAdded(ge);
        }
        // now we have to throw to the graphevent of the node !
        if (isInSubgraph == null)
        {
          ((DefaultNode)pNode).fireNodeAdded(this);
        }
        else
        {
          ((DefaultNode)pNode).fireNodeAdded(isInSubgraph);
        }
      }
    }
  } // fireNodeAdded

  /**
   * Vetoably indicate, that the node will be removed from the graph.
   *
   * @param pNode the node to be removed
   *
   * @throws GraphEventVetoException if the remove of the node has not to be performed.
   *
   * @see GraphListener#nodePreRemove
   * @see GraphListener#nodeRemoved
   */
  public final void fireNodePreRemove(Node pNode) throws GraphEventVetoException
  {
    // Same ordering as fireNodePreAdd: internal mediator, then vetoable receivers, then plain
    // ones.
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        ge = new GraphEvent(GraphEvent.PRE_NODE_REMOVE, this, pNode, pNode.getID());
      }
      else
      {
        ge = new GraphEvent(GraphEvent.PRE_NODE_REMOVE, isInSubgraph, pNode, pNode.getID());
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_NODE_PRE_REMOVE) != 0) && (internalMediator != null))
      {
        internalMediator.nodePreRemove(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_NODE_PRE_REMOVE) != 0)
      {
        // vetos first
        if ((!inhibitVetos) && (vgraphListener != null))
        {
          vgraphListener.vetoableNodePreRemove(ge);
        }
        if ((!inhibitVetos) && (vetoableMediator != null))
        {
          vetoableMediator.vetoableNodePreRemove(ge);
        }
        if (graphListener != null)
        {
          graphListener.nodePreRemove(ge);
        }
        if (mediator != null)
        {
          mediator.nodePreRemove(ge);
        }
      }
    }
  } // fireNodePreRemove

  /**
   * Notify all listeners that a Node has been removed from the graph.
   *
   * @param pNode the node removed from this graph.
   * @param id the id the node had in this graph.
   *
   * @see GraphListener#nodeAdded
   * @see GraphListener#nodeRemoved
   */
  public final void fireNodeRemoved(Node pNode, long id)
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        // The ID is passed in because the node's own ID has already been reset to -1 at this
        // point.
        ge = new GraphEvent(GraphEvent.NODE_REMOVED, this, pNode, id);
      }
      else
      {
        ge = new GraphEvent(GraphEvent.NODE_REMOVED, isInSubgraph, pNode, id);
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_NODE_REMOVED) != 0) && (internalMediator != null))
      {
        internalMediator.nodeRemoved(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_NODE_REMOVED) != 0)
      {
        if (graphListener != null)
        {
          graphListener.nodeRemoved(ge);
        }
        if (mediator != null)
        {
          mediator.nodeRemoved(ge);
        }
        // now we have to throw to the graphevent of the node !
        if (isInSubgraph == null)
        {
          ((DefaultNode)pNode).fireNodeRemoved(this);
        }
        else
        {
          ((DefaultNode)pNode).fireNodeRemoved(isInSubgraph);
        }
      }
    }
  } // fireNodeRemoved

  /**
   * vetoably indicate, that the edge will be added to the graph.
   *
   * @param pEdge the edge to be added to this graph
   *
   * @throws GraphEventVetoException if the add of the edge is vetod.
   *
   * @see GraphListener#edgeAdded
   * @see GraphListener#edgeRemoved
   */
  private final void fireEdgePreAdd(Edge pEdge) throws GraphEventVetoException
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        ge = new GraphEvent(GraphEvent.PRE_EDGE_ADD, this, pEdge, pEdge.getID());
      }
      else
      {
        ge = new GraphEvent(GraphEvent.PRE_EDGE_ADD, isInSubgraph, pEdge, pEdge.getID());
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_EDGE_PRE_ADD) != 0) && (internalMediator != null))
      {
        internalMediator.edgePreAdd(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_EDGE_PRE_ADD) != 0)
      {
        // vetos first
        if ((!inhibitVetos) && (vgraphListener != null))
        {
          vgraphListener.vetoableEdgePreAdd(ge);
        }
        if ((!inhibitVetos) && (vetoableMediator != null))
        {
          vetoableMediator.vetoableEdgePreAdd(ge);
        }
        if (graphListener != null)
        {
          graphListener.edgePreAdd(ge);
        }
        if (mediator != null)
        {
          mediator.edgePreAdd(ge);
        }
      }
    }
  } // fireEdgePreAdd

  /**
   * Notify all listeners that an Edge has been added to the graph.
   *
   * @param pEdge the edge added to this graph.
   *
   * @see GraphListener#edgeAdded
   * @see GraphListener#edgeRemoved
   */
  private final void fireEdgeAdded(Edge pEdge)
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        ge = new GraphEvent(GraphEvent.EDGE_ADDED, this, pEdge, pEdge.getID());
      }
      else
      {
        ge = new GraphEvent(GraphEvent.EDGE_ADDED, isInSubgraph, pEdge, pEdge.getID());
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_EDGE_ADDED) != 0) && (internalMediator != null))
      {
        internalMediator.edgeAdded(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_EDGE_ADDED) != 0)
      {
        if (graphListener != null)
        {
          graphListener.edgeAdded(ge);
        }
        if (mediator != null)
        {
          mediator.edgeAdded(ge);
        }
        // now we have to throw to the graphevent of the edge !
        if (isInSubgraph == null)
        {
          ((DefaultEdge)pEdge).fireEdgeAdded(this);
        }
        else
        {
          ((DefaultEdge)pEdge).fireEdgeAdded(isInSubgraph);
        }
      }
    }
  } // fireEdgeAdded

  /**
   * vetod pre-remove for an edge.
   *
   * @param pEdge the edge to be removed.
   *
   * @throws GraphEventVetoException in the case that the veto is true.
   *
   * @see GraphListener#edgePreRemove
   */
  final void fireEdgePreRemove(Edge pEdge) throws GraphEventVetoException
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        ge = new GraphEvent(GraphEvent.PRE_EDGE_REMOVE, this, pEdge, pEdge.getID());
      }
      else
      {
        ge = new GraphEvent(GraphEvent.PRE_EDGE_REMOVE, isInSubgraph, pEdge, pEdge.getID());
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_EDGE_PRE_REMOVE) != 0) && (internalMediator != null))
      {
        internalMediator.edgePreRemove(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_EDGE_PRE_REMOVE) != 0)
      {
        // vetos first
        if ((!inhibitVetos) && (vgraphListener != null))
        {
          vgraphListener.vetoableEdgePreRemove(ge);
        }
        if ((!inhibitVetos) && (vetoableMediator != null))
        {
          vetoableMediator.vetoableEdgePreRemove(ge);
        }
        if (graphListener != null)
        {
          graphListener.edgePreRemove(ge);
        }
        if (mediator != null)
        {
          mediator.edgePreRemove(ge);
        }
      }
    }
  } // fireEdgePreRemove

  /**
   * notify all listeners that an Edge has been removed from the graph
   *
   * @param pEdge the edge removed from this graph.
   * @param id the id of the edge
   *
   * @see GraphListener#edgeAdded
   * @see GraphListener#edgeRemoved
   */
  final void fireEdgeRemoved(Edge pEdge, long id)
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        // The ID is passed in because the edge's ID has already been reset to -1 at this point.
        ge = new GraphEvent(GraphEvent.EDGE_REMOVED, this, pEdge, id);
      }
      else
      {
        ge = new GraphEvent(GraphEvent.EDGE_REMOVED, isInSubgraph, pEdge, id);
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_EDGE_REMOVED) != 0) && (internalMediator != null))
      {
        internalMediator.edgeRemoved(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_EDGE_REMOVED) != 0)
      {
        if (graphListener != null)
        {
          graphListener.edgeRemoved(ge);
        }
        if (mediator != null)
        {
          mediator.edgeRemoved(ge);
        }
        // now we have to throw to the graphevent of the edge !
        if (isInSubgraph == null)
        {
          ((DefaultEdge)pEdge).fireEdgeRemoved(this);
        }
        else
        {
          ((DefaultEdge)pEdge).fireEdgeRemoved(isInSubgraph);
        }
      }
    }
  } // fireEdgeRemoved

  /**
   * notify all listeners that the attach of the edge to the graph
   * was rejected.
   *
   * @param pEdge the rejected edge.
   *
   * @see GraphListener#edgeAttachRejected
   */
  private final void fireEdgeAttachRejected(Edge pEdge)
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge;
      if (isInSubgraph == null)
      {
        ge = new GraphEvent(GraphEvent.EDGE_ATTACH_REJECTED, this, pEdge, pEdge.getID());
      }
      else
      {
        ge = new GraphEvent(GraphEvent.EDGE_ATTACH_REJECTED, isInSubgraph, pEdge, pEdge.getID());
      }
      // first internal
      if (((internalEventMask & Graph.EVENT_MASK_EDGE_ATTACH_REJECTED) != 0) &&
           (internalMediator != null))
      {
        internalMediator.edgeAttachRejected(ge);
      }
      // then local
      if ((eventMask & Graph.EVENT_MASK_EDGE_ATTACH_REJECTED) != 0)
      {
        if (graphListener != null)
        {
          graphListener.edgeAttachRejected(ge);
        }
        if (mediator != null)
        {
          mediator.edgeAttachRejected(ge);
        }
      }
    }
  } // fireEdgeAttachRejected

  public void firePreEdgeSplitInternal(Node pSourceNode, long id, Edge pEdge
                              , GraphObjectContainer pEdgeParent, Edge pEdge2
                              , GraphObjectContainer pSubEdgeParent, Edge pSubEdge
                              , GraphObjectContainer pSubNodeParent)
      throws GraphEventVetoException
  {
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      // When this graph is wrapped, the graph slot is null and the subgraph slot carries the
      // wrapper. Otherwise the reverse holds.
      GraphEvent ge = new GraphEvent(GraphEvent.PRE_EDGE_SPLIT, pSourceNode.getID(),
                                     pSourceNode,
                                     (isInSubgraph == null) ? this : null,
                                     (isInSubgraph == null) ? null : isInSubgraph,
                                     id, pEdge, pEdgeParent,
                                     pEdge2, pSubEdgeParent,
                                     pSubEdge, pSubNodeParent);
      // first send it to the internal mediator
      if (((internalEventMask & Graph.EVENT_MASK_EDGE_PRE_SPLIT) != 0) && (internalMediator != null))
      {
        internalMediator.edgePreSplit(ge);
      }
      // Now send it to all listeners
      if ((eventMask & Graph.EVENT_MASK_EDGE_PRE_SPLIT) != 0)
      {
        // vetos first
        if ((!inhibitVetos) && (vgraphListener != null))
        {
          vgraphListener.vetoableEdgePreSplit(ge);
        }
        if ((!inhibitVetos) && (vetoableMediator != null))
        {
          vetoableMediator.vetoableEdgePreSplit(ge);
        }
        if (graphListener != null)
        {
          graphListener.edgePreSplit(ge);
        }
        if (mediator != null)
        {
          mediator.edgePreSplit(ge);
        }
      }
    }
  } // firePreEdgeSplitInternal

  /**
   * Fires the event signaling that an edge has been split with the new Node.
   *
   * @param pSourceNode the new node for this split
   * @param id the id passed to the event
   * @param pEdge the original edge which is splitted
   * @param pEdgeParent the parent container for the original edge
   * @param pEdge2 the new edge between the source node and the splitted node
   * @param pSubEdgeParent the parent container for the subEdge.
   * @param pSubEdge the connection for the edge target and the new node.
   * @param pSubNodeParent the parent container for the new node
   * @return the fired event, or null if there is no listener
   */
  public GraphEvent fireEdgeSplitInternal(Node pSourceNode, long id,
                               Edge pEdge, GraphObjectContainer pEdgeParent,
                               Edge pEdge2, GraphObjectContainer pSubEdgeParent,
                               Edge pSubEdge, GraphObjectContainer pSubNodeParent)
  {
    // With no receiver at all, no event is built and null is returned, so callers must accept
    // null.
    if ((graphListener == null) && (mediator == null) && (internalMediator == null))
    {
      return null;
    }
    GraphEvent ge;
    if (isInSubgraph == null)
    {
      // A null source node is reported with ID -1.
      ge = new GraphEvent(GraphEvent.EDGE_SPLIT, (pSourceNode == null)? -1L : pSourceNode.getID(),
                          pSourceNode, this,
                          null, id, pEdge,
                          pEdgeParent, pEdge2,
                          pSubEdgeParent, pSubEdge, pSubNodeParent);
    }
    else
    {
      ge = new GraphEvent(GraphEvent.EDGE_SPLIT, (pSourceNode == null)? -1L : pSourceNode.getID(),
                          pSourceNode,
                          null, isInSubgraph,
                          id, pEdge, pEdgeParent,
                          pEdge2, pSubEdgeParent,
                          pSubEdge, pSubNodeParent);
    }
    // we send it to the internal mediator first
    if (((internalEventMask & Graph.EVENT_MASK_EDGE_SPLIT) != 0) && (internalMediator != null))
    {
      internalMediator.edgeSplit(ge);
    }
    // send it to all listeners
    if ((eventMask & Graph.EVENT_MASK_EDGE_SPLIT) != 0)
    {
      if (graphListener != null)
      {
        graphListener.edgeSplit(ge);
      }
      if (mediator != null)
      {
        mediator.edgeSplit(ge);
      }
    }
    return ge;
  } // fireEdgeSplitInternal

  public void firePreCascadeNodeDeleteInternal(Node pSourceNode
                              , Edge pEdge, GraphObjectContainer pEdgeParent
                              , Edge pEdge2, GraphObjectContainer pSubEdgeParent
                              , Edge pSubEdge, GraphObjectContainer pSubNodeParent)
      throws GraphEventVetoException
  {
    // Only the local mask bit 0x800 gates delivery here. Vetoable receivers run first, unless
    // vetos are inhibited.
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      GraphEvent ge = new GraphEvent(GraphEvent.PRE_NODE_CASCADE_EDGES
                                     , (pSourceNode == null) ? -1L : pSourceNode.getID()
                                     , pSourceNode
                                     , (isInSubgraph == null) ? this : null
                                     , (isInSubgraph == null) ? null : isInSubgraph
                                     , (pEdge == null) ? -1L : pEdge.getID(), pEdge, pEdgeParent
                                     , pEdge2, pSubEdgeParent
                                     , pSubEdge, pSubNodeParent);
      // now send it to all listeners
      if ((eventMask & Graph.EVENT_MASK_PRE_CASCADE_NODE_DELETE) != 0)
      {
        // vetos first
        if ((!inhibitVetos) && (vgraphListener != null))
        {
          vgraphListener.vetoableNodePreDeleteEdgeCascade(ge);
        }
        if ((!inhibitVetos) && (vetoableMediator != null))
        {
          vetoableMediator.vetoableNodePreDeleteEdgeCascade(ge);
        }
        if (graphListener != null)
        {
          graphListener.nodePreDeleteEdgeCascade(ge);
        }
        if (mediator != null)
        {
          mediator.nodePreDeleteEdgeCascade(ge);
        }
      }
    }
  } // firePreCascadeNodeDeleteInternal

  /**
   * fires an event that indicates that edges that have a node as their
   * endpoint will be deleted - along with the node.
   *
   * @return the fired event, or null if there is no listener
   */
  public GraphEvent fireCascadeNodeDeleteInternal(Node pSourceNode
                               , Edge pEdge, GraphObjectContainer pEdgeParent
                               , Edge pEdge2, GraphObjectContainer pSubEdgeParent
                               , Edge pSubEdge, GraphObjectContainer pSubNodeParent)
  {
    GraphEvent ge = null;
    // The event stays null unless some receiver exists, so null is returned in that case.
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      ge = new GraphEvent(GraphEvent.NODE_CASCADE_EDGES
                          , (pSourceNode == null) ? -1L : pSourceNode.getID()
                          , pSourceNode
                          , (isInSubgraph == null) ? this : null
                          , (isInSubgraph == null) ? null : isInSubgraph
                          , (pEdge == null) ? -1L : pEdge.getID(), pEdge, pEdgeParent
                          , pEdge2, pSubEdgeParent
                          , pSubEdge, pSubNodeParent);
      // we send it to the internal mediator first
      if (((internalEventMask & Graph.EVENT_MASK_CASCADE_NODE_DELETE) != 0) && (internalMediator != null))
      {
        internalMediator.nodeDeleteEdgeCascade(ge);
      }
      // now send it to all listeners
      if ((eventMask & Graph.EVENT_MASK_CASCADE_NODE_DELETE) != 0)
      {
        if (graphListener != null)
        {
          graphListener.nodeDeleteEdgeCascade(ge);
        }
        if (mediator != null)
        {
          mediator.nodeDeleteEdgeCascade(ge);
        }
      }
    }
    return ge;
  } // fireCascadeNodeDeleteInternal

  /**
   * Notify the mediators and the node that a Port has been added to the Node.
   *
   * @param pNode the node the port belongs to
   * @param nodeAdded the port added to the node.
   */
  final void firePortAdded(Node pNode, Port nodeAdded)
  {
    // Port events are not gated by either event mask. They reach the mediators and then the node
    // itself.
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      NodeEvent ne;
      if (isInSubgraph == null)
      {
        ne = new NodeEvent(NodeEvent.PORT_ADDED, this, pNode, nodeAdded);
      }
      else
      {
        ne = new NodeEvent(NodeEvent.PORT_ADDED, isInSubgraph, pNode, nodeAdded);
      }
      // first internal
      if (internalMediator != null)
      {
        internalMediator.portAddedToNode(ne);
      }
      // then local
      if (mediator != null)
      {
        mediator.portAddedToNode(ne);
      }
      // now we have to throw to the port added event of the node !
      if (isInSubgraph == null)
      {
        ((DefaultNode)pNode).firePortAdded(this, nodeAdded);
      }
      else
      {
        ((DefaultNode)pNode).firePortAdded(isInSubgraph, nodeAdded);
      }
    }
  } // firePortAdded

  /**
   * Notify the mediators and the node that a Port has been removed from the Node.
   *
   * @param pNode  the node the port belongs to
   * @param nodeRemoved the port removed from the node.
   */
  final void firePortRemoved(Node pNode, Port nodeRemoved)
  {
    // Same as firePortAdded: no mask check, internal mediator first.
    if ((graphListener != null) || (mediator != null) || (internalMediator != null))
    {
      NodeEvent ge;
      if (isInSubgraph == null)
      {
        ge = new NodeEvent(NodeEvent.PORT_REMOVED, this, pNode, nodeRemoved);
      }
      else
      {
        ge = new NodeEvent(NodeEvent.PORT_REMOVED, isInSubgraph, pNode, nodeRemoved);
      }
      // first internal
      if (internalMediator != null)
      {
        internalMediator.portRemovedFromNode(ge);
      }
      // then local
      if (mediator != null)
      {
        mediator.portRemovedFromNode(ge);
      }
      // now we have to throw to the node event of the node !
      if (isInSubgraph == null)
      {
        ((DefaultNode)pNode).firePortRemoved(this, nodeRemoved);
      }
      else
      {
        ((DefaultNode)pNode).firePortRemoved(isInSubgraph, nodeRemoved);
      }
    }
  } // firePortRemoved

  /**
   * Send an AttributableOnSetEvent to all listeners to this object. If
   * events are disabled, there is no listener or one of the given sets is
   * empty, nothing is done.
   *
   * @param newVal the new value of the Attribute(s).
   * @param oldVal the old value of the Attribute(s).
   */
  private void fireAttributesChanged(AttributeSet newVal, AttributeSet oldVal)
  {
    // check if events are enabled, if there is a listener and if the sets are non-empty
    if (!attributableEventsEnabled || (attributableListener == null)
         || ((newVal != null) && (newVal.size() == 0))
         || ((newVal != null) && (oldVal.size() == 0)))
    {
      return;
    }
    // Events go only to the attributable listeners and are independent of the graph event masks.
    attributableListener.attributesChanged(new AttributableOnSetEvent
                                    (2, this, newVal, oldVal, null, null));
  } // fireAttributesChanged

  /** internal removal method from graph (no events!) */
  final void internalRemoveEdge(Edge pEdge)
  {
    idMap.remove(new Long(pEdge.getID()));
    edges.remove(pEdge);
    ((DefaultEdge)pEdge).graphinternal = null;
  } // internalRemoveEdge

  private final void initCollections()
  {
    nodeSet = new StableHashSet();
    edges = new StableHashSet();
    // The version starts at 0 and grows by one for each structural change, so equal values mean no
    // add or remove happened in between.
    versionID = 0;
    directed = true;
    // A TreeMap keeps IDs in ascending order. Nodes and edges share it.
    idMap = new TreeMap();
  } // initCollections

  private void checkNodeInGraph(Node pNode) throws IllegalNodeException
  {
    // Membership is tested on the node set by the set's equality, not by the node's graph pointer.
    if (!nodeSet.contains(pNode))
    {
      System.err.println("node: " + pNode);
      System.err.println("graph: " + this);
    }
    if (!nodeSet.contains(pNode))
    {
      throw new IllegalNodeException("node [" + Debug.hashcode(pNode) + "] with " +
                                     "id=" + pNode.getID() + " is not in graph");
    }
  } // checkNodeInGraph

  /**
   * The flag is copied into the graphs of all nested subgraphs at every depth, so a veto
   * suppression on this graph also covers nested graphs.
   */
  private final void setInhibitVetos(final boolean inhibitVetos)
  {
    this.inhibitVetos = inhibitVetos;
    visitSubgraphs
      (
        new GraphVisitor()
        {
          public int getOrder()
          {
            // bottom-up
            return 1;
          } // getOrder

          public void visit(Subgraph pSubgraph, int pLevel)
          {
            DefaultGraph sgGraph = (DefaultGraph)((DefaultSubgraph)pSubgraph).graph;
            sgGraph.inhibitVetos = inhibitVetos;
          } // visit
        }
  );
} // setInhibitVetos

}
