/*
 * Models a visual node that holds its own inner visual graph. Container queries and edits are
 * forwarded to that graph, while the node shows itself outward through a composite group proxy and
 * a list of port wrappers that expose its children's hierarchical ports. Wrappers are created when
 * a child is added and then lifted level by level along the parent chain. On removal they are
 * collected bottom-up and removed top-down, and edges held by a removed wrapper become isolated
 * edges. Each constructor binds the inner graph's back-reference, builds the proxy with a fold
 * listener, then registers an interaction handler on the underlying group.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeGroupState;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.event.CompositeGroupAdapter;
import com.fensanix.composite.event.group.GroupFoldStateChange;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.event.VetoableVisualGraphEventMediator;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualGraphEventMediator;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.event.VisualGraphListener;
import com.fensanix.graph.layout.LayoutService;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveHandler;
import com.fensanix.graph.rule.handler.VisualSubgraphRemoveInfo;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualNodeInfo;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Coordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Parent links between nested subgraphs are set by the constructors and by addVisualNodeInternal,
 * and cleared on removal. The ancestor walks in add, remove and fold handling follow that chain
 * upward until they reach a null parent.
 */
class DefaultVisualSubgraph extends DefaultVisualNode implements VisualSubgraph {


  /** holds our subgraph */
  final Subgraph subgraph;
  /** our compositegroup */
  CompositeGroup cg_proxy;
  /** our visualgraph */
  DefaultVisualGraph visualgraph;
  /** parent takes care of the hierarchy */
  DefaultVisualSubgraph parent;

  /** our oob interaction */
  final InteractionHandler interaction;

  /**
   * Creates a new DefaultVisualSubgraph
   */
  public DefaultVisualSubgraph(Subgraph subgraph, VisualGraph parent, CompositeGroup compositegroup) {
    // Delegates with no node info; parent must be a DefaultVisualGraph, because the main
    // constructor casts it.
    this(subgraph, null, parent, compositegroup);
  }

  /**
   * Creates a new DefaultVisualSubgraph
   */
  @SuppressWarnings("unchecked")
  public DefaultVisualSubgraph(Subgraph subgraph, VisualNodeInfo info, VisualGraph parent, CompositeGroup compositegroup) {
    // The superclass gets a fresh empty list; in this constructor visualports then receives one
    // wrapper for each exposed hierarchical port of the children.
    super(subgraph, new ArrayList(), info, null);

    ((DefaultVisualGraph)parent).verify();

    this.subgraph = subgraph;
    // The passed graph becomes the inner graph as is. isInVisualSubgraph points it back at this
    // subgraph, and removePortInternal reads that field on a graph to decide whether edges are
    // removed from its Graph or from the enclosing Subgraph.
    this.visualgraph = (DefaultVisualGraph) parent;
    this.visualgraph.isInVisualSubgraph = this;
    this.node.getPorts();
    // link parents
    for (Iterator pit_i = parent.getVisualNodes(); pit_i.hasNext();) {
      // Each direct child is visited once: subgraph children get this as their parent, and every
      // child's hierarchical ports get a wrapper here.
      final VisualNode node = (VisualNode) pit_i.next();

      // A VisualSubgraph child that is not a DefaultVisualSubgraph fails the cast below.
      if (node instanceof VisualSubgraph) {
        VisualSubgraph vsg = (VisualSubgraph) node;
        ((DefaultVisualSubgraph)vsg).parent = this;
      }
      // add hierarchical port wrappers of each child DefaultVisualNode
      final List ports = node.getVisualPorts();
      for (Iterator pit = ports.iterator(); pit.hasNext();) {
        final VisualPort p = (VisualPort) pit.next();
        final PortDenotation pd = p.getPort().getDenotation();
        // Only hierarchical ports are exposed at this level; all other ports stay internal to the
        // child.
        if (pd.isHierarchicalPort()) {
          // create wrapper
          final Port wrappedport = ((Subgraph) this.node).getPortByWrappedPortID(p.getID());
          // The Subgraph model was asked for its port that wraps the child's port ID; a null
          // answer means the model does not expose that port here, so no wrapper is made.
          if (wrappedport == null) continue;
          final DefaultVisualPortWrapper dvpw = new DefaultVisualPortWrapper(wrappedport, p);
          // The wrapper takes the ID of the outer model port, so ID lookups at this level use the
          // model port's ID rather than the inner one.
          dvpw.setID(wrappedport.getID());
          dvpw.setVisualNode(this);
          visualports.add(dvpw);
        }
      }
    }

    // create our proxy and hand it the composites of the visual graph
    cg_proxy = createCompositeGroupProxy(compositegroup);
    ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.setComposites(((DefaultVisualGraph)parent).composites);

    // when a subgraph is being folded, all edges that are connected
    // with that subgraph have to be reroutet.
    // Quite simply we do this by update the edge as if the source/target
    // subgraph have been moved.
    cg_proxy.addCompositeGroupListener(new FoldingListener(this));
    // c_proxy and basecomposite both point at the proxy, so composite operations of the superclass
    // act on this group; the name comes from the Subgraph label.
    c_proxy = cg_proxy;
    basecomposite = cg_proxy;
    basecomposite.setName(subgraph.getLabel());

    // The interaction handler is built on the proxied group itself, not on the proxy, and is
    // registered there; its settings are a fresh default instance.
    interaction = new InteractionHandlerVisualSubgraph(this, (DefaultVisualGraph) parent, ((DefaultAbstractCompositeGroupProxy)cg_proxy)
        .compositegroup, new InteractionSettings());
    ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.registerAdditionalInteractionHandler(interaction);

    if ((null!=getNode()) && getNode().getID()==-1) {
        // if node is unassigned here, this will assert that unassigned ports will
        // also be unassigned
        internalResetVisualPortNumbers();
    }
    verify();
  }

  /**
   * Creates a new DefaultVisualSubgraph with the given geometry.
   */
  public DefaultVisualSubgraph(Graph parent, Subgraph graphobject, GeometryDescriptor geometry) throws GeometryNotSupportedException {
    // Delegates with no node info.
    this(parent, graphobject, null, geometry);
  }

    /**
     * Creates a new DefaultVisualSubgraph with the given geometry.
     */
    public DefaultVisualSubgraph(Graph parent, Subgraph graphobject, VisualNodeInfo vni, GeometryDescriptor geometry)
            throws GeometryNotSupportedException {
        // Unlike the first constructor, this one builds a new empty inner graph, so the subgraph
        // starts with no children and no port wrappers.
        super(graphobject, new ArrayList(), vni, null);

        this.subgraph = graphobject;
        this.visualgraph = new DefaultVisualGraph(parent);
        this.visualgraph.isInVisualSubgraph = this;
        this.visualgraph.verify();

        // create an empty composite group and our proxy for it
        cg_proxy = createCompositeGroupProxy(CompositeFactory.newInstance().newCompositeGroup(
                CoordinateSystem.DEFAULT_SYSTEM));

        // when a subgraph is being folded, all edges that are connected
        // with that subgraph have to be reroutet.
        // Quite simply we do this by update the edge as if the source/target
        // subgraph have been moved.
        cg_proxy.addCompositeGroupListener(new FoldingListener(this));
        c_proxy = cg_proxy;
        basecomposite = cg_proxy;
        basecomposite.setName(graphobject.getLabel());

        // apply the geometry  info
        cg_proxy.applyGeometry(geometry);

        // The handler gets the newly created inner graph; in the first constructor the passed
        // graph plays that role.
        interaction = new InteractionHandlerVisualSubgraph(this, visualgraph, ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup,
                new InteractionSettings());
        ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.registerAdditionalInteractionHandler(interaction);

        if ((null!=getNode()) && getNode().getID() == -1) {
            // if node is unassigned here, this will assert that unassigned ports will
            // also be unassigned
            internalResetVisualPortNumbers();
        }
        verify();
    }

  /**
   * Creates a new DefaultVisualSubgraph as deep copy.
   */
  @SuppressWarnings("unchecked")
  public DefaultVisualSubgraph(DefaultVisualSubgraph source) {
    // Deep copy: the superclass is built from null, and id, rule, layout properties, node and
    // graph object are then set field by field here.
    super((DefaultVisualNode) null);
    this.id = source.id;
    setRule(source.getRule());
    super.internalCopyLayoutProperties(source);
    // The whole Graph owning the source is copied first, so that both the copied Subgraph model
    // and the copied inner visual graph are bound to the same new graph g.
    final Graph g = source.visualgraph.getGraph().deepCopy();
    // copy the subgraph into the copied graph
    this.node = ((Subgraph) source.getNode()).deepCopy(g);
    this.graphobject = this.node;
    this.subgraph = (Subgraph)this.node;
    // The copy registers itself as an on-set listener of its new model object.
    if (graphobject != null) {
      graphobject.addAttributableOnSetListener(this);
    }
    // visual node information
    this.visualNodeInfo = source.visualNodeInfo == null ? null : source.visualNodeInfo.deepCopy();

    // update children!
    this.visualgraph = (DefaultVisualGraph) source.visualgraph.deepCopy(g);
    this.visualgraph.isInVisualSubgraph = this;
    // create cg_proxy using state
    this.cg_proxy = ((VisualSubgraphComposite) source.cg_proxy).deepCopyProxy(this);
    cg_proxy.addCompositeGroupListener(new FoldingListener(this));
    // The state of the copied proxy is read before its composites are replaced by the copied
    // graph's composites, and it is applied again afterwards. If the state does not apply, the
    // proxy keeps whatever setComposites left and construction goes on.
    final CompositeGroupState state = (CompositeGroupState) cg_proxy.getState();
    ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.setComposites(visualgraph.composites);
    try {
      cg_proxy.applyState(state);
    } catch (StateNotApplicableException se) {
      // TODO: handle exception propperly
    }
    c_proxy = cg_proxy;
    basecomposite = cg_proxy;
    basecomposite.setName((source).getSubgraph().getLabel());

    // Copied child subgraphs are given this copy as parent, which the ancestor walks in add and
    // remove follow.
    for (Iterator it = visualgraph.getVisualNodes(); it.hasNext();) {
      final VisualNode node = (VisualNode) it.next();
      if (node instanceof DefaultVisualSubgraph) {
        DefaultVisualSubgraph vsg = (DefaultVisualSubgraph) node;
        vsg.parent = this;
      }
    }

    // now ports: copy each port of the source and bind it to the
    // corresponding port of the copied subgraph
    final List existing_inner_ports = source.getVisualPorts();
    // Each source port is matched to a port of the copied model. A wrapper is matched through the
    // model port that wraps the ID of its wrapped port, and a plain port by its own ID. The copy
    // is then bound to this node.
    for (int i = 0; i<existing_inner_ports.size(); ++i) {
    	final VisualPort vp = (VisualPort) existing_inner_ports.get(i);
    	final Port p;

	    if (vp instanceof DefaultVisualPortWrapper) {
	    	DefaultVisualPortWrapper dpw = (DefaultVisualPortWrapper) vp;
	    	p = ((Subgraph)node).getPortByWrappedPortID(dpw.wrappedport.getID());
	    }else {
	      p = node.getPortByID(vp.getID());
	    }

      final VisualPort new_vp = vp.deepCopy(this, null, p);

      // an unassigned port keeps its visual port unassigned too
      if (new_vp.getPort().getID() == -1) {
      	if (new_vp instanceof DefaultVisualPort) {
      		((DefaultVisualPort) new_vp).setID(-1);
      	} else if (new_vp instanceof DefaultVisualPortWrapper) {
      		((DefaultVisualPortWrapper) new_vp).setID(-1);
      	}
      }

      // Ports are appended in the source's order, so index-based picks such as visualports.get(0)
      // in reassignVisualPort choose the same first port as in the source.
      visualports.add(new_vp);
    }



    this.interaction = new InteractionHandlerVisualSubgraph(this, visualgraph, ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup,
        new InteractionSettings());
    ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.registerAdditionalInteractionHandler(interaction);

    verify();
  }

  /**
   * Creates a copy of a VisualSubgraph for the given node, e.g. after a Graph has
   * been deep copied.
   */
  @SuppressWarnings("unchecked")
public DefaultVisualSubgraph(Node node, DefaultVisualSubgraph source) {
    // Used by deepCopy(Node) after a graph copy: node already belongs to the copied graph, and
    // only visual state is taken from source.
    super(node, (DefaultVisualNode) null);
    setRule(source.getRule());
    super.internalCopyLayoutProperties(source);
    // visual node information
    this.visualNodeInfo = source.visualNodeInfo == null ? null : source.visualNodeInfo.deepCopy();
    // Only a Subgraph node carries an inner graph; otherwise subgraph stays null and Assert.fail
    // is called.
    if (node instanceof Subgraph) {
      // The inner visual graph is copied against the node's own internal graph, not against a
      // fresh copy of the whole Graph as in the other copy constructor.
      final Graph g = ((Subgraph) node).getGraphInternal();
      this.visualgraph = (DefaultVisualGraph) source.visualgraph.deepCopy(g);
      this.subgraph = (Subgraph) node;
    } else {
     subgraph = null;
      Assert.fail();
    }

    // update children!

    // create cg_proxy using state
    this.cg_proxy = ((VisualSubgraphComposite) source.cg_proxy).deepCopyProxy(this);
    cg_proxy.addCompositeGroupListener(new FoldingListener(this));

    // As in the other copy constructor, the state is captured before the composites are replaced
    // and is reapplied after.
    final CompositeGroupState state = (CompositeGroupState) cg_proxy.getState();
    ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.setComposites(visualgraph.composites);
    try {
      cg_proxy.applyState(state);
    } catch (StateNotApplicableException se) {
      // TODO: handle exception propperly
    }
    c_proxy = cg_proxy;
    basecomposite = cg_proxy;
    basecomposite.setName((source).getSubgraph().getLabel());

    // Children copied from source are linked to this copy as parent.
    for (Iterator it = visualgraph.getVisualNodes(); it.hasNext();) {
      final VisualNode node2 = (VisualNode) it.next();
      if (node2 instanceof DefaultVisualSubgraph) {
        DefaultVisualSubgraph vsg = (DefaultVisualSubgraph) node2;
        vsg.parent = this;
      }
    }

    this.interaction = new InteractionHandlerVisualSubgraph(this, visualgraph, ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup,
        new InteractionSettings());
    ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.registerAdditionalInteractionHandler(interaction);

    // create wrappers
    this.visualgraph.isInVisualSubgraph = this;
    // Unlike the other copy constructor, source ports are not copied; wrappers are rebuilt from
    // the copied children's hierarchical ports.
    internalBuildPortWrappers();
    verify();
  }

  /**
   * Returns the proxy rather than the proxied group.
   */
  public CompositeGroup getCompositeGroup() {
    return cg_proxy;
  }

  /**
   * Reads the node through getNode, so the result reflects the node field rather than the final
   * subgraph field.
   */
  public Subgraph getSubgraph() {
    return (Subgraph) getNode();
  }

  /**
   * Null until a containing subgraph sets it, and null again after this subgraph is removed from
   * its parent.
   */
  public VisualSubgraph getParent() {
    return parent;
  }

  /**
   * Listeners attach to the inner graph, so they observe changes among this subgraph's children.
   */
  public void addVisualGraphListener(VisualGraphListener ll) {
    visualgraph.addVisualGraphListener(ll);
  }

  public void removeVisualGraphListener(VisualGraphListener ll) {
    visualgraph.removeVisualGraphListener(ll);
  }

  /**
   * keep_orphaned_edges is passed inverted as the updateComposites flag; rules are updated and the
   * other flags are off.
   */
  public void removeVisualNode(VisualNode n, boolean keep_orphaned_edges) throws IllegalNodeException {
    removeVisualNode(n, true, !keep_orphaned_edges, false, false, false);
  }

    /**
     * Runs the layout on the given elements with null as third argument; returns true unless the
     * service reports an error afterwards.
     */
    public final boolean applyLayout(LayoutService lay, String algo, List elements) {
        lay.layout(elements, algo, null);

        if (!lay.error()) {
            return true;
        }
        return false;
    }

    
    /**
     * Deletes the current selection of this group. Each selected composite is mapped to its visual
     * object and checked against the deletable rule. Nested subgraphs holding their own selection
     * are handled recursively and are not deleted themselves. Deleted objects are removed from the
     * visual graph and then from the Subgraph model, and only those are unselected at the end.
     */
    public void deleteSelection() {

      final List selection = cg_proxy.getSelection();
    
    final List deletedSelection = new ArrayList();
    for (Iterator it = selection.iterator(); it.hasNext();) {
      final BaseComposite vgo_composite = (BaseComposite) it.next();
      // Composites of any other type leave vgo null and match no branch below, so they stay
      // selected.
      VisualGraphObject vgo = null;
      if (vgo_composite instanceof VisualSubgraphComposite) {
          vgo = ((VisualSubgraphComposite) vgo_composite).getVisualSubgraph();
      }
      else if (vgo_composite instanceof VisualNodeComposite) {
          vgo = ((VisualNodeComposite) vgo_composite).getVisualNode();
      }
      else if (vgo_composite instanceof VisualEdgeComposite) {
          vgo = ((VisualEdgeComposite)vgo_composite).getVisualEdge();
      }

      // The rule is checked once per item, before the type dispatch; for a subgraph with its own
      // selection the result is not used.
      final boolean checked = RuleChecks.checkRuleForDeletable(RuleUtil.resolveRuleConfig(this),visualgraph, vgo);

      if (vgo instanceof VisualSubgraph) {
        // recursive delete
        final VisualSubgraph csg = (VisualSubgraph) vgo;
        final CompositeGroup cg = csg.getCompositeGroup();
        // A nested selection takes precedence: the recursion deletes inside the child, and the
        // child itself is left in place even if it is deletable.
        if (cg.hasSelection()) {
          csg.deleteSelection();
          continue;
        } else if (checked) {
            try {
              VisualGraphObject selGO_inner = (VisualGraphObject)vgo;
              // The visual node is removed before its model node; if the visual removal throws,
              // the model is not touched and the item stays selected.
              removeVisualNode((VisualNode) selGO_inner);
              getSubgraph().removeNode(((VisualNode) selGO_inner).getNode());
              deletedSelection.add(vgo);
            } catch (IllegalNodeException inex) {
                // nothing
            }
        }
        continue;
      } 
      else if (checked && vgo instanceof VisualNode) {
        try {
          VisualGraphObject selGO_inner = (VisualGraphObject)vgo;
          
          // The remove handler name is resolved for this subgraph, not for the removed node, and
          // before the removal changes the graph.
          final String remove_handler_name2 = RuleChecks.checkNodeRuleForSubgraphRemoveHandlerName(RuleUtil.resolveRuleConfig(this),this.visualgraph, this);
          
    	  // The node's ID is kept from before removal and handed to the handler in a one-entry map
    	  // keyed by the removed node.
    	  final long node_id = selGO_inner.getID();
          
    	  removeVisualNode((VisualNode) selGO_inner);
          
          getSubgraph().removeNode(((VisualNode) selGO_inner).getNode());

          final VisualGraphObjectContainer vgog = getRootContainer();
          // Only a root that is a VisualGraphView has a handler registry. With no such view, or no
          // handler under that name, no notification is sent and the deletion still counts.
          if ((vgog!=null) && (vgog instanceof VisualGraphView)) {
              VisualGraphView vgov = (VisualGraphView) vgog;

              final VisualSubgraphRemoveHandler vsh = vgov.getVisualSubgraphRemoveHandlerRegistry().get(remove_handler_name2);
              if (vsh!=null) {
                  // notify the remove handler about the removed node
                  try {
                      VisualNode subgraph_node = (VisualNode) selGO_inner;
                      final HashMap nodeIds = new HashMap(1);
                      nodeIds.put(subgraph_node, new Long(node_id));

                      final VisualSubgraphRemoveInfo vsgri = new VisualSubgraphRemoveInfo(null, this, new VisualNode[]{ subgraph_node }, nodeIds); 
                      // A GraphException from the handler is ignored; the node is already removed
                      // and is still recorded as deleted.
                      vsh.subgraphRemove(vsgri);
                      
                  } catch (GraphException ge3) {
                      // ignored
                  }
              }
          }
          
          deletedSelection.add(vgo);
        } catch (IllegalNodeException inex) {
          // nothing
        }
      } else if (checked && vgo instanceof VisualEdge) {
        final VisualEdge selGO_inner = (VisualEdge) vgo;

        try {
          // An edge with both ends is removed from the visual graph and from the Subgraph model;
          // an edge missing an end is removed only as an isolated visual edge.
          if ((selGO_inner.getVisualSource() != null) && (selGO_inner.getVisualTarget() != null)) {
            removeVisualEdge(selGO_inner);
            getSubgraph().removeEdge(selGO_inner.getEdge());
          } else {
            removeIsolatedVisualEdge(selGO_inner);
          }
          deletedSelection.add(vgo);
        } catch (IllegalEdgeException iee) {
          // nothing
        }
      }
    }

    // Items whose removal threw, that failed the rule, or that were handled by recursion are not
    // in deletedSelection and keep their selection.
    cg_proxy.unselect(deletedSelection);
}

    
    public void verify() {
        if (visualgraph.doVerify) {
            // no checks are performed here
        }
    }

    /**
     * The top-level view is found through the inner graph; it may be null, which the callers in
     * this class check.
     */
    public VisualGraphObjectContainer getRootContainer() {
    	return visualgraph.getToplevelVisualGraphView();
    }

    /**
     * Returns the enclosing subgraph or, at the top level, the graph returned by
     * getVisualGraphInternal.
     */
    public VisualGraphObjectContainer getParentContainer() {
        if (getParent() == null) {
            return getVisualGraphInternal();
        } else {
            return getParent();
        }
    }
    
    public GraphObjectContainer getGraphObjectContainer() {
        return getSubgraph();
    }

  /**
   * This accessor and the ones below, down to getAllVisualEdges, forward to the inner graph
   * unchanged.
   */
  public Iterator getVisualGraphObjects() {
    return visualgraph.getVisualGraphObjects();
  }

  public int getVisualNodeCount() {
    return visualgraph.getVisualNodeCount();
  }

  public VisualNode getVisualNodeByID(long id) {
    return visualgraph.getVisualNodeByID(id);
  }

  public VisualNode getVisualNodeByName(String label) {
    return visualgraph.getVisualNodeByName(label);
  }

  public Iterator getVisualNodes() {
    return visualgraph.getVisualNodes();
  }
  
  public Collection getVisualNodesCollection() {
	    return visualgraph.getVisualNodesCollection();
  }

  public int getVisualEdgeCount() {
    return visualgraph.getVisualEdgecount();
  }

  public VisualEdge getVisualEdgeByID(long id) {
    return visualgraph.getVisualEdgeByID(id);
  }


  

  public Iterator getVisualEdges() {
    return visualgraph.getVisualEdges();
  }

  public Collection getVisualEdgesCollection() {
	  return visualgraph.getVisualEdgesCollection();
  }
  
  public int getIsolatedVisualEdgeCount() {
    return visualgraph.getIsolatedVisualEdgeCount();
  }

  public VisualEdge getIsolatedVisualEdgeByID(long id) {
    return visualgraph.getIsolatedVisualEdgeByID(id);
  }

  public Iterator getIsolatedVisualEdges() {
    return visualgraph.getIsolatedVisualEdges();
  }
  

  public Collection getIsolatedVisualEdgesCollection() {
	    return visualgraph.getIsolatedVisualEdgesCollection();
}
  

  public Iterator getAllVisualEdges() {
    return visualgraph.getAllVisualEdges();
  }

  /**
   * Adds with passive behaviour, composite update and rehash on. In bulk mode, the child's
   * composite is also given this proxy as its container.
   */
  public void addVisualNode(VisualNode node) {
      addVisualNodeInternal(node, true, true, true);

      if (visualgraph.bulkmodify) {
          node.getComposite().setBaseCompositeContainer(cg_proxy);

      }
  }

  /**
   * Updates rules and composites; the passive, check-mode and residual-edge flags are off.
   */
  public void removeVisualNode(VisualNode node) throws IllegalNodeException  {
	    removeVisualNode(node, true, true, false, false, false);
	  }
  

  /**
   * In bulk mode, the edge's composite is given this proxy as its container, as for added nodes.
   */
  public void addVisualEdge(VisualEdge edge) {
      visualgraph.addVisualEdgeDefaultInternal(edge);

    if (visualgraph.bulkmodify) {
      edge.getComposite().setBaseCompositeContainer(cg_proxy);
    } 
    
  }

  /**
   * Only the inner visual graph is changed; the Subgraph model edge is removed by the caller, as
   * deleteSelection does.
   */
  public void removeVisualEdge(VisualEdge edge) throws IllegalEdgeException {
    visualgraph.removeVisualEdgeDefaultInternal(edge);
  }

  public void addIsolatedVisualEdge(VisualEdge edge) {
    visualgraph.addIsolatedVisualEdgeDefaultInternal(edge);
    if (visualgraph.bulkmodify) {
      edge.getComposite().setBaseCompositeContainer(cg_proxy);
    }
  }

  /**
   * insertObject and insertBefore are forwarded to the inner graph; the bulk-mode container rule
   * matches addIsolatedVisualEdge.
   */
  void addIsolatedVisualEdgeDefaultInternal(VisualEdge edge, VisualEdge insertObject, boolean insertBefore) {
      visualgraph.addIsolatedVisualEdgeDefaultInternal(edge, insertObject, insertBefore);
    if (visualgraph.bulkmodify) {
      edge.getComposite().setBaseCompositeContainer(cg_proxy);
    }
  }

  public void removeIsolatedVisualEdge(VisualEdge edge) throws IllegalEdgeException {
    visualgraph.removeIsolatedVisualEdgeDefaultInternal(edge);
  }

  public void visitSubgraphs(VisualGraphVisitor visitor) {
    visualgraph.visitSubgraphs(visitor);
  }

  public void specificPortReassignmentVisualEdgeSource(VisualEdge ve, VisualPortAssignmentPredicate probe) {
    visualgraph.specificPortReassignmentVisualEdgeSource(ve, probe);
  }

  public void specificPortReassignmentVisualEdgeTarget(VisualEdge ve, VisualPortAssignmentPredicate probe) {
    visualgraph.specificPortReassignmentVisualEdgeTarget(ve, probe);
  }

  public void specificPortReassignmentVisualEdge(VisualEdge edge, VisualPortAssignmentPredicate source_probe,
                                               VisualPortAssignmentPredicate target_probe) {

    visualgraph.specificPortReassignmentVisualEdge(edge, source_probe, target_probe);
  }

  public void specificPortReassignmentVisualEdge(VisualEdge edge, VisualPortAssignmentPredicate probe) {
    visualgraph.specificPortReassignmentVisualEdge(edge, probe);
  }

  public int getVisualGraphEventmask() {
    return visualgraph.getVisualGraphEventmask();
  }

  public void enableVisualGraphEvents(int event_id) {
    visualgraph.enableVisualGraphEvents(event_id);
  }

  public void disableVisualGraphEvents(int event_id) {
    visualgraph.disableVisualGraphEvents(event_id);
  }

  /**
   * Bulk mode is a flag of the inner graph, which the add methods above read as
   * visualgraph.bulkmodify.
   */
  public void startBulkModify() {
    visualgraph.startBulkModify();
  }

  public void stopBulkModify() {
    visualgraph.stopBulkModify();

    // Once bulk mode ends, this subgraph is rehashed a single time through
    // InteractionUtil.rehashAll.
    InteractionUtil.rehashAll(this);
  }

  /**
   * Returns the port wrapper of this VisualSubgraph that wraps the port with the
   * given ID of the given inner VisualNode.
   */
  public VisualPort  getVisualPortWrapperByInnerVisualNodeAndPortID(VisualNode vn_i, long portID) {
      // the inner (not topmost) VisualGraph contains this
      // VisualNode
      VisualNode vn2 = getVisualNodeByID(vn_i.getNode().getID());

      // The inner node was looked up again by its model node ID among this level's children; the
      // ID must name a direct child, otherwise vn2 is null.
      final VisualPort vp_i = vn2.getVisualPortByID(portID);
      DefaultVisualPortWrapper dvw_closest = null;

      // Every visual port here is cast to a wrapper and compared by identity with the inner port;
      // the first match is returned, otherwise null.
      for (Iterator dvpw_i = getVisualPorts().iterator(); dvpw_i.hasNext(); ) {
          final DefaultVisualPortWrapper dvw = (DefaultVisualPortWrapper) dvpw_i.next();
          final VisualPort wrapped_port = dvw.wrappedport;

          if (wrapped_port == vp_i) {
              dvw_closest = dvw;
              break;
          }
      }
      return dvw_closest;
  }

  /**
   * Always throws UnsupportedMethodException.
   */
  public void setVisualPorts(List visualports) {
      throw new UnsupportedMethodException("setting a list of visualports is not supportedby VisualSubgraph");
  }

  /**
   * Operation 0 looks up the default port, operation 1 looks up a port by the
   * direction in args[1], using the fallback mode in args[2].
   */
  public VisualPort reassignVisualPort(int operation, Object[] args) {
    // Optional trailing arguments: args[4] is an edge, and args[5] is a Boolean choosing output
    // (TRUE) or input cardinality checks. args[6] is either a VisualNode that restricts ports to
    // that node, or a Collection of node labels that restricts wrappers. Absent or wrongly typed
    // entries leave that filter off.
    VisualEdge ve = null;
    if ((args.length >= 5) && (args[4] instanceof VisualEdge)) {
        ve = (VisualEdge) args[4];
    }
    // TRUE checks the output cardinality, FALSE the input cardinality
    Boolean _outso = null;
    if ((args.length >= 6) && (args[5] instanceof Boolean)) {
        _outso = (Boolean) args[5];
    }

    VisualNode vn = null;
    Collection vnc_name = null;
    if ((args.length >= 7) && (args[6] instanceof VisualNode)) {
        vn = (VisualNode) args[6];
    }
    if ((args.length >=7) && (args[6] instanceof Collection)) {
        Collection c = (Collection) args[6];
        vnc_name = c;
    }
    switch (operation) {
    case 0:
        // Operation 0 uses only the edge from args[4]; the mode passed is 2 when assigning a
        // source, else 1 when assigning a target, else 0.
        return VisualPortUtil.findDefaultPort(visualports, ve, assigningSource ? 2 : assigningTarget ? 1 : 0);
    case 1: {
          // args[1] must be a Double direction; args[2], when present, must be an Integer fallback
          // mode, which defaults to 0.
          final double direction = ((Double)args[1]).doubleValue();
          int fallback_mode = 0;
          if (args.length>=3) {
              fallback_mode = ((Integer)args[2]).intValue();
          }

          // Modes 1 and 2 filter ports the same way and differ only in the distance search run on
          // the candidates; any other mode takes the default branch.
          switch (fallback_mode) {
          case 1:
          case 2:
              VisualPort fallback1 = null;

              ArrayList visualports_ = new ArrayList(8);
              // This list exists only when vn is set; it collects each port of vn that passes the
              // earlier filters.
              List vpsBelongingToVisualNode = vn!=null ?
                      new ArrayList(8) : null;

              // the closest port. This might be a  BOUNDED! port
              double closest_bounded_distance = Double.MAX_VALUE;
              int vps_sz = visualports.size();
              for (int  i=0; i<vps_sz; ++i) {
                  final VisualPort vp = (VisualPort) visualports.get(i);

                  // skip wrappers whose deepest visual node is not among the given labels
                  if (vnc_name !=null && vp instanceof DefaultVisualPortWrapper) {
                      // Label filter: a wrapper is skipped when its deepest port's node has a
                      // label that is not in the collection. Wrappers without a deepest port, node
                      // or label pass, and so do all plain ports.
                      DefaultVisualPortWrapper vpw = (DefaultVisualPortWrapper)vp;
                      VisualPort vp_i = vpw.getDeepestVisualPort();
                      if (vp_i!= null && vp_i.getVisualNode() != null && vp_i.getVisualNode().getNode().getLabel() != null // avoid NPE scenario
                              && !vnc_name.contains(vp_i.getVisualNode().getNode().getLabel())) {
                          continue;
                      }

                  }
                	// consider port-denotation and the current cardinality...
                  if ((ve!=null) && (_outso!=null)) {
                      // Example with TRUE: a port with output cardinality 2 and outdegree 2 that
                      // does not hold ve is skipped. If it already holds ve, or its cardinality is
                      // 0, it stays a candidate.
                      final PortDenotation pd = vp.getPort().getDenotation();
                      // When an edge and a direction flag are both given, a port is skipped if all
                      // of these hold: it does not yet hold the edge, its cardinality is positive,
                      // and its current degree has already reached that cardinality. TRUE checks the
                      // output side and FALSE the input side.
                      if (_outso.booleanValue()
                              ? !vp.isRegistered(ve) && pd.getOutputCardinality()>0 && pd.getOutputCardinality()<=vp.getOutdegree(true)
                              : !vp.isRegistered(ve) && pd.getInputCardinality()>0 && pd.getInputCardinality()<=vp.getIndegree(true)) {
                          continue;
                      }
                  }

                  // if required, restrict analysis to ports which are placed at the same visual node
                  if (vn!=null) {
                      if (!vp.pointsToVisualNode(vn)) {
                          continue;
                      }else {
                          vpsBelongingToVisualNode.add(vp);
                      }
                  }
                  // Ports accepting the direction become candidates; the rest compete as fallback
                  // by how close the direction lies to an end of their bounded interval.
                  if (vp.getDenotation().isDirectionAccepted(direction)) {
                      visualports_.add(vp);
                  }else {
                      final double[] bi = vp.getDenotation().getBoundedInterval();
                      // find closest relative angle distance
                      final double local_min_dist = Math.min( Math.abs(bi[0]-direction), Math.abs(bi[1]-direction));
                      // Example: interval [90, 180] and direction 200 give min(110, 20) = 20. The
                      // difference is plain, not around the circle, so interval [0, 30] with
                      // direction 350 gives 320. With <=, a later port wins a tie.
                      if (local_min_dist<=closest_bounded_distance) {
                          closest_bounded_distance = local_min_dist;
                          fallback1 = vp;
                      }
                  }
              }
              // args[3] must hold the Coordinate to measure from. Mode 1 uses
              // findShortestDistanceVisualPort and mode 2 the Flat variant, both over the
              // accepting candidates and the root container.
              Coordinate c = (Coordinate)args[3];
              VisualPort closestVistualPort=null;
              if (fallback_mode==1) {
                  closestVistualPort = VisualPortUtil.findShortestDistanceVisualPort(getRootContainer(), c, visualports_, assigningSource, assigningTarget);
              }
              else {closestVistualPort = VisualPortUtil.findShortestDistanceVisualPortFlat(getRootContainer(), c, visualports_, assigningSource, assigningTarget);}
              // Order of preference: the nearest accepting candidate, then the closest bounded
              // fallback, then the first port kept for vn, or the first port of the whole list
              // when no vn was given.
              if (closestVistualPort != null) {
                  return closestVistualPort;
              }
              if (fallback1 !=null) {
                  return fallback1;  
              }                   

              if (vn!=null) {
                  return (VisualPort)vpsBelongingToVisualNode.get(0);
              }else {
                  return (VisualPort)visualports.get(0);
              }
          default:
              // Default mode: after the vn and cardinality filters, ports are split into
              // full-circle ports with an interval of exactly 0 to 360, of which the last one seen
              // is kept, and all others. The label filter and the coordinate are not used here.
              visualports_ = new ArrayList(10);
              VisualPort fullport = null;

              vps_sz = visualports.size();
              for (int i=0; i<vps_sz; )  {
            	  // The index advances at the top of the body, so that continue cannot skip the
            	  // increment.
            	  final VisualPort vp = (VisualPort) visualports.get(i++);

                  // if required, restrict analysis to ports which are placed at the same visual node
                  if (vn!=null) {
                      if (!vp.pointsToVisualNode(vn)) {
                          continue;
                      }
                  }
                  // consider port-denotation and the current cardinality...
                  if ((ve!=null) && (_outso!=null)) {
                      final PortDenotation pd = vp.getPort().getDenotation();
                      if (_outso.booleanValue()
                              ? !vp.isRegistered(ve) && pd.getOutputCardinality()>0 && pd.getOutputCardinality()<=vp.getOutdegree(true)
                              : !vp.isRegistered(ve) && pd.getInputCardinality()>0 && pd.getInputCardinality()<=vp.getIndegree(true)) {
                          continue;
                      }
                  }
                  double[] bi = vp.getDenotation().getBoundedInterval();

                  if ((bi!=null) && (bi[0]==0) && (bi[1]==360)) {
                      // special case: a port covering the full circle
                      fullport = vp;
                  } else {
                	  visualports_.add(vp);
                  }
              }
              // prefer ports accepting the direction that match the assigned end of the edge
              for (Iterator it_v = visualports_.iterator(); it_v.hasNext();) {
            	  final VisualPort vp = (VisualPort) it_v.next();
                  final PortDenotation pd = vp.getPort().getDenotation();

                  // The first non-full port that accepts the direction and suits the end being
                  // assigned wins: an output port when assigning a source, an input port when
                  // assigning a target.
                  if (vp.getDenotation().isDirectionAccepted(direction)
                          && (assigningSource && pd.isOutputPort() || assigningTarget && pd.isInputPort())) {
                      return vp;
                  }
              }
            // Next comes the full-circle port; last comes the first port of the whole list,
            // ignoring every filter.
            if (fullport!=null) {
            		return fullport;
            }

            return (VisualPort)visualports.get(0);
          } // end switch
      }
    // Operation values other than 0 and 1 throw; every path of case 1 returns, so it never falls
    // through to here.
    default:
      throw new DynamicException("no port found!");
    }

  }

    public VisualNode deepCopy(Node inout_node) {
        // The node copy constructor is used because inout_node already belongs to a copied graph;
        // port wrappers are rebuilt there.
        final DefaultVisualSubgraph vsg = new DefaultVisualSubgraph(inout_node, this);

        return vsg;
    }

    public VisualGraph deepCopyVisualGraph(Graph inout_graph) {
        // Copies only the inner visual graph, against the given Graph.
        return visualgraph.deepCopy(inout_graph);
      }

    public RuleRegistry getRuleRegistry() {
        return visualgraph.getRuleRegistry();
    }
    
    public void registerVisualEventMediator(VisualGraphEventMediator vgem) {
        // The mediator is registered recursively on the inner graph and on this node through the
        // superclass; the three methods below follow the same pattern.
        visualgraph.registerVisualEventMediatorRecursive(vgem);
        super.registerVisualEventMediator(vgem);
    }

    public void registerVisualEventMediatorInternal(VisualGraphEventMediator vgem) {
        visualgraph.registerVisualEventMediatorInternalRecursive(vgem);
        super.registerVisualEventMediatorInternal(vgem);
    }

    public void registerVetoableVisualEventMediator(VetoableVisualGraphEventMediator vgem) {
        visualgraph.registerVetoableVisualEventMediatorRecursive(vgem);
        super.registerVetoableVisualEventMediator(vgem);
    }

    public void registerVetoableVisualEventMediatorInternal(VetoableVisualGraphEventMediator vgem) {
        visualgraph.registerVetoableVisualEventMediatorInternalRecursive(vgem);
        super.registerVetoableVisualEventMediatorInternal(vgem);
    }

  public VisualGraphObject deepCopy() {
    // Full deep copy, which also copies the Graph that owns the subgraph.
    final DefaultVisualSubgraph vsg = new DefaultVisualSubgraph(this);

    return vsg;
  }

  public String toString() {
  	final List dump_list = new ArrayList();
  	// fillInDump adds one string per line; each is followed by a newline, including the last.
  	fillInDump(dump_list, 0);
  	final StringBuffer buffer = new StringBuffer();
  	for (Iterator grit = dump_list.iterator(); grit.hasNext(); ) {
  		buffer.append(grit.next().toString()).append("\n");
  	}
  	return buffer.toString();
  }

  void  fillInDumpSubgraph(List dump_list, int level) {
      final String level_indent = DefaultVisualGraph.makeIndent(level);
      // One header line with identity hash, ID, proxy class and the group's geometry and flags;
      // the inner graph is dumped one level deeper, followed by a closing brace at this level.
      dump_list.add(level_indent+"VisualSubgraph ["+Debug.hashcode(this)+"]"+
              " id="+getID()+
              " proxy="+cg_proxy.getClass().getName()+
              " cs="+getCompositeGroup().getCoordinateSystem()+
              " bounds="+getCompositeGroup().getBoundingBox()+
              " sA="+getCompositeGroup().getSizeAdjustment()+
              " isDragSource="+getCompositeGroup().isDragSource()+
              " isDropTarget="+getCompositeGroup().isDropTarget()+
              " horicb="+getCompositeGroup().getHorizontalContentBorder()+
              " vertcb="+getCompositeGroup().getVerticalContentBorder()+
              " interaction="+Debug.hashcode(interaction)+
              " parent-VisualSubgraph="+Debug.hashcode(parent)+
              " {");
      visualgraph.fillInDump(dump_list, level+1);
      dump_list.add(level_indent+"}");
  }

  final VisualPort getVisualPortByWrappedPortID(long inner_pid) {
      // Compares the wrapped visual port's own ID, not the model port ID used by
      // getPortByWrappedPortID; returns the first wrapper found, or null.
      for (Iterator vp_i = visualports.iterator(); vp_i.hasNext(); ) {
          final VisualPort vp = (VisualPort) vp_i.next();
          if (vp instanceof DefaultVisualPortWrapper) {
              DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper) vp;
              if (dvpw.getWrappedVisualPort().getID()==inner_pid) {
                  return dvpw;
              }
          }
      }
      return null;
  }

  public void addVisualNodeInternal(VisualNode node, boolean behave_passive, boolean updateComposites, boolean rehash) {
      // Inserts at the default position, with no insert object.
      addVisualNodeInternal(node, null, false, behave_passive, updateComposites, rehash);
  }

  public void 	addVisualNodeInternal(VisualNode node, VisualGraphObject insertObject, boolean insertBefore, boolean behave_passive, boolean updateComposites, boolean rehash) {
    verify();

    try {
        // The inner graph signals with this exception that nothing changed; the method then
        // returns before wrappers, parent links, rehashing and the controller notification.
        visualgraph.addVisualNodeInternal(node, insertObject, insertBefore, behave_passive, updateComposites, rehash);
    } catch (VisualSubgraphUnchangedNotificationException vsgeue) {
      return;
    }
    
    // if we add this VisualNode, we may need to hook ourselves with
    // wrapper objects. Of course we must only do that for all
    // hierarchical ports that are exposed


    internalCreatePortWrappers(this, node);


    // A nested subgraph child records this as its parent before the ancestor walk below, which
    // starts from this.
    if (node instanceof DefaultVisualSubgraph) {
      DefaultVisualSubgraph vsg = (DefaultVisualSubgraph) node;
      vsg.parent = this;
    }

    DefaultVisualSubgraph _parent = null;
    // Walks up the parent chain, and each ancestor lifts the wrappers of the level below. Example:
    // adding to C inside B inside A calls B.rehashPortWrapperAfterAdd(C), then
    // A.rehashPortWrapperAfterAdd(B), and ends with _parent = A.
    DefaultVisualSubgraph child = this;
    while (child!=null) {
        _parent = child;
        child = child.parent;
        if (child!=null) {
            child.rehashPortWrapperAfterAdd(_parent);
        }
    }
    // rehash the ports of the view containing the topmost subgraph
    if (_parent!=null) {
        if (_parent.getVisualGraphInternal()!=null)
            ((DefaultVisualGraphView)_parent.getVisualGraphInternal()).rehashVisualPortsAfterAdd();
    }else {
        if (getVisualGraphInternal()!=null) {
            ((DefaultVisualGraphView)getVisualGraphInternal()).rehashVisualPortsAfterAdd();
        }
    }

    verify();

    // notify the graph controller
    VisualGraphObjectContainer vgog = getRootContainer();
    if ((vgog==null) || !(vgog instanceof VisualGraphView))
        return;

    VisualGraphView vgov = (VisualGraphView) vgog;
    GraphController grac = vgov.getGraphController();
    if (grac==null) return;
    // The controller receives the event class, loaded once and cached in visualGraphEventClass,
    // and an event with id 1 carrying this subgraph, the added node and its ID. With no view or no
    // controller, no notification is sent.
    grac.synchronize(
          new Object[] { (visualGraphEventClass==null) ?
                 (visualGraphEventClass=loadClass("com.fensanix.graph.event.VisualGraphEvent")) : visualGraphEventClass,
              new VisualGraphEvent(
                  1, this, node, node.getID())
          });

  }


  void removeVisualNode(VisualNode node, 
          boolean updateRules, 
          boolean updateComposites, 
          boolean behave_passive, 
          boolean check_mode, 
          boolean disable_residual_edge_reroot)
      throws IllegalNodeException {
      // Removal runs in two phases: the pre phase gathers connection info and may veto; only then
      // are wrappers and the node removed. An unchanged notification from these calls ends the
      // call quietly.
      try {
      	final VisualNodeRemoveInfo vnri = preRemoveVisualNodeInternal(node, updateRules, updateComposites, behave_passive, check_mode, disable_residual_edge_reroot);
      	removeVisualNodeInternal(node, vnri, updateRules, updateComposites, behave_passive, check_mode, disable_residual_edge_reroot);
      } catch (VisualSubgraphUnchangedNotificationException vsgue) {
          // do nothing
      }
  }


    VisualNodeRemoveInfo preRemoveVisualNodeInternal(VisualNode node, 
          boolean updateRules, 
          boolean updateComposites, 
          boolean behave_passive, 
          boolean check_mode, 
          boolean disable_residual_edge_reroot)
      throws IllegalNodeException {
      	
      	// updateRules is passed last to the inner graph, and the second argument is null.
      	final VisualNodeRemoveInfo vnri = visualgraph.preRemoveVisualNodeInternal(node, null, updateComposites, behave_passive, check_mode, disable_residual_edge_reroot, updateRules);
      	// fire the pre-remove event unless this is an accepted 1-1 cascade delete;
      	// a listener might veto the removal
      	if ((vnri==null) || (updateRules) || (!vnri.isCascade11DeleteOperation)|| vnri.rejectCascade) {
      		// The event is skipped only when vnri exists, rules are not being updated, and the
      		// removal is an accepted 1-1 cascade delete.
      		try {
      			visualgraph.fireVisualNodePreRemove(node);
      		} catch (VisualGraphEventVetoException vgeve) {
      			// A veto is turned into IllegalNodeException before removeVisualNodeInternal runs,
      			// so no wrapper or node of this level is removed.
      			Debug.printWarning("Veto occured in VisualNodePreRemove");
                throw new IllegalNodeException("veto has occured for removal for VisualNode ["+
                              Debug.hashcode(node)+"]");
      		}
      	}
      	
      	return vnri;
      }

    /**
     * Wrappers on all levels are removed first, while the node's ports are still in place. The
     * inner graph removes the node afterwards, and the ancestors finally drop wrappers that are
     * left without a child port.
     */
    void removeVisualNodeInternal(VisualNode node,
          VisualNodeRemoveInfo vnri,
          boolean updateRules,
          boolean updateComposites,
          boolean behave_passive,
          boolean check_mode,
          boolean disable_residual_edge_reroot)
      throws IllegalNodeException {
      // this VisualSubgraph and all of its ancestors
      final List hierarchy = new ArrayList(10);
      // hierarchy holds this subgraph first, then each ancestor up to the topmost.
      for (DefaultVisualSubgraph dvs = this; dvs != null; dvs = dvs.parent) {
          hierarchy.add(dvs);
      }
      // for each level, the wrappers of the ports of the level below
      final HashMap level_wrappers = new HashMap();
      // Bottom-up, each level records the wrappers that point to the level below: at this level,
      // wrappers of the removed node's ports; at higher levels, wrappers of those found for the
      // previous level. All lookups happen before any wrapper is removed.
      for (int i = 0; i < hierarchy.size(); ++i) {
          final DefaultVisualSubgraph dvs = (DefaultVisualSubgraph) hierarchy.get(i);
          final List vpl;
          if (this == dvs) {
              vpl = node.getVisualPorts();
          } else {
              vpl = (List) level_wrappers.get(hierarchy.get(i - 1));
          }
          level_wrappers.put(dvs, dvs.getPortWrappers(vpl));
      }
      // remove the wrappers from the topmost level down and record the detached edges
      for (int i = hierarchy.size() - 1; i >= 0; --i) {
          // Removal goes from the topmost level down, so outer wrappers are detached before the
          // wrappers they point to.
          final DefaultVisualSubgraph dvs = (DefaultVisualSubgraph) hierarchy.get(i);
          final List removed_edges;
          if (this == dvs) {
              removed_edges = dvs.rehashPortWrapperBeforeNodeRemove(node.getVisualPorts());
          } else {
              removed_edges = dvs.rehashPortWrapperBeforeNodeRemove((List) level_wrappers.get((DefaultVisualSubgraph) hierarchy.get(i - 1)));
          }
          // Edges detached at a level are sorted by the connection info: source-side edges into
          // hier_ve_out2ive_now, target-side edges into hier_ve_in2ive_now. Edges in neither set
          // are not recorded.
          if (vnri != null) {
              for (Iterator it = removed_edges.iterator(); it.hasNext(); ) {
                  final VisualEdge ve = (VisualEdge) it.next();
                  final VisualGraphObjectContainer vgoc = (VisualGraphObjectContainer) vnri.vnConInfo.ve2vgoc.get(ve);
                  if (vnri.vnConInfo.veSource.contains(ve) || vnri.vnConInfo.veSourceH.contains(ve)) {
                      vnri.hier_ve_out2ive_now.put(ve, Boolean.TRUE);
                  } else if (vnri.vnConInfo.veTarget.contains(ve) || vnri.vnConInfo.veTargetH.contains(ve)) {
                      vnri.hier_ve_in2ive_now.put(ve, Boolean.TRUE);
                  }
              }
          }
      }
      visualgraph.removeVisualNodeInternal(node, vnri, updateRules, updateComposites, behave_passive, check_mode, disable_residual_edge_reroot);
      // A removed child subgraph loses its parent link.
      if (node instanceof DefaultVisualSubgraph) {
          ((DefaultVisualSubgraph) node).parent = null;
      }
      // The ancestors, not this level, then drop wrappers whose wrapped port no longer belongs to
      // any of their children.
      DefaultVisualSubgraph ancestor = this;
      while (ancestor != null) {
          ancestor = ancestor.parent;
          if (ancestor != null) {
              ancestor.rehashPortWrapperAfterRemove();
          }
      }
    }

    void addVisualEdgeInternal(VisualEdge edge, boolean behave_passive, boolean updateComposites, boolean updateRules, boolean rehash) {
      visualgraph.addVisualEdgeInternal(edge, behave_passive, updateComposites, updateRules, rehash);
    }

    void addVisualEdgeInternal(VisualEdge edge, VisualEdge insertObject, boolean insertBefore, boolean doEvent, boolean assignSource, boolean assignTarget,
            boolean listeners) {
      visualgraph.addVisualEdgeInternal(edge, insertObject, insertBefore, doEvent, assignSource, assignTarget, listeners);
    }

    void removeVisualEdgeWithoutUnregister(VisualEdge edge, boolean updatePort, boolean updateComposites, boolean updateRules)
            throws IllegalEdgeException {
      visualgraph.removeVisualEdgeInternal(edge, updatePort, updateComposites, updateRules);
    }

    public void removeIsolatedVisualEdgeInternal(VisualEdge edge, boolean updatePort) throws IllegalEdgeException {
      visualgraph.removeIsolatedVisualEdgeInternal(edge, updatePort);
    }


    final void rehashComposites() {


      // The inner graph rebuilds its composites first, and the group then takes the rebuilt list,
      // so the order of the two calls matters.
      visualgraph.rehashCompositesInternal();
      ((DefaultAbstractCompositeGroupProxy)cg_proxy).compositegroup.setComposites(visualgraph.composites);

    }

  public final VisualPort getInnerVisualPortByID(long portID) {
    // Looks the ID up in the inner graph's port registry, not among this subgraph's wrappers.
    return visualgraph.getVisualPortByID(portID);
  }

  final void  adjustEdgesForVisualNode(VisualNode vnode_m) {
      // For every edge registered on any port of this subgraph, updates the ends whose port points
      // to vnode_m: both ends, only the source, or only the target. Edges touching vnode_m at
      // neither end are left alone. An edge held by two of these ports is updated once per port.
      for (Iterator pit = visualports.iterator(); pit.hasNext(); ) {
          final VisualPort vp = (VisualPort) pit.next();
          List ve_update = vp.getRegisteredVisualEdges();
          for (Iterator evu_i = ve_update.iterator(); evu_i.hasNext(); ) {
              final VisualEdge ve = (VisualEdge) evu_i.next();
              final VisualPort v_src = ve.getVisualSourcePort();
              final VisualPort v_trg = ve.getVisualTargetPort();

              if ((v_src!=null) && (v_trg!=null) && v_src.pointsToVisualNode(vnode_m) && v_trg.pointsToVisualNode(vnode_m))
                  ve.updatePosition(true, true);
              else if ((v_src!=null) && v_src.pointsToVisualNode(vnode_m))
                  ve.updatePosition(true, false);
              else if ((v_trg!=null) && v_trg.pointsToVisualNode(vnode_m))
                  ve.updatePosition(false, true);
          } // end ve check
      } // end vp check


    }

  
  
  /**
   * Lifts hierarchical ports up through the level, i.e. creates the correct
   * port-wrappers for the ports of the given child VisualSubgraph.
   */
  final void rehashPortWrapperAfterAdd(DefaultVisualSubgraph host) {
      // For each port of host without a wrapper here, by identity with the wrapped port, the
      // Subgraph model is asked for the port wrapping its model port ID. A null answer means the
      // port is not exposed at this level.
      final List vpitems = host.getVisualPorts();
      // find if *all* ports of vitem's graph are present in *this* VisualSubgraph
      // if not, install non-existing ones

      final List new_ports = new ArrayList();

      for (int i=0; i<vpitems.size(); ++i) {
          final VisualPort vpitem = (VisualPort) vpitems.get(i);
          boolean missing_vpw = true;
          // find if a wrapper for vpitem is already present
          for (int j=0; j<visualports.size(); ++j) {
              final VisualPort vp = (VisualPort) visualports.get(j);
              if (!(vp instanceof DefaultVisualPortWrapper)) continue;
              final DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper) vp;
              if (dvpw.wrappedport==vpitem) {
                  missing_vpw = false;
                  break;
              }
          }
          if (!missing_vpw) continue;
          // now we have to look if the item is really available within the
          // host
          final Port p = ((Subgraph)node).getPortByWrappedPortID(vpitem.getPort().getID());
          if (p!=null) {
              final DefaultVisualPortWrapper dvpw = new DefaultVisualPortWrapper(p, vpitem);
              dvpw.setVisualNode(this);
              dvpw.setID(p.getID());

      	      // New wrappers are collected and appended after the scan, so they are not compared
      	      // against later host ports.
      	      new_ports.add(dvpw);
          }
      }

      // add new host ports
      visualports.addAll(new_ports);

      // now sync with global VisualGraph
      for (Iterator it = getVisualNodes(); it.hasNext(); ) {
          // Next, every port of every direct child is put into the inner graph's port map under
          // its ID, unless the map already holds that object. An entry with the same ID but a
          // different port is replaced.
          final VisualNode vn = (VisualNode) it.next();
          final List pl = vn.getVisualPorts();
          for (Iterator it2 = pl.iterator(); it2.hasNext(); ) {
              final VisualPort vp = (VisualPort) it2.next();
              if (!visualgraph.visualports.containsValue(vp)) {
                  visualgraph.visualports.put(new Long(vp.getID()), vp);
              }
            }
      }
      visualgraph.verify();
  }

  /**
   * @param vp_uc Port items that are to be unchecked.
   */
  final List rehashPortWrapperBeforeNodeRemove(List vp_uc)  {
      // remove the wrappers of all hierarchical ports in vp_uc

      ArrayList out_removed_ports = new ArrayList(16);
      List lport2del = vp_uc;
      for (int i1=0; i1<lport2del.size(); ++i1) {
          VisualPort vp = (VisualPort) lport2del.get(i1);
          // Only hierarchical ports have wrappers, so all others are skipped.
          if (!vp.getPort().getDenotation().isHierarchicalPort()) continue;
          // The scan runs from the end; the first wrapper whose wrapped port has vp's ID is
          // removed, so at most one wrapper is removed per port.
          for (int i2=visualports.size()-1; i2>=0; --i2) {
              final VisualPort vport = (VisualPort) visualports.get(i2);
              if (!(vport instanceof DefaultVisualPortWrapper)) continue;
              final DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper) vport;
              if (dvpw.wrappedport.getID()!=vp.getID()) continue;
              // ok, now remove dvpw from all registered edges
              removePortInternal(out_removed_ports, dvpw);
              break;
          }

      }
      // Holds each edge that had both ends attached and was moved to the isolated edges by
      // removePortInternal.
      return out_removed_ports;
  }

  /**
   * Checks whether everything is ok with our wrapped visualports.
   * Called after a VisualNode has been removed from the visualgraph.
   */
  final void rehashPortWrapperAfterRemove() {
      // remove every wrapper whose wrapped port is no longer exposed by
      // any VisualNode of the visualgraph

      // CAUTION: do *not* iterate as we have to modify visualports!
      for (int i_vp=visualports.size()-1; i_vp>=0; --i_vp) {
          // Indices run from the end because removePortInternal removes the wrapper from
          // visualports; running forward would skip the element after each removal. Plain ports
          // are never removed here.
          final VisualPort vp = (VisualPort) visualports.get(i_vp);
          if (!(vp instanceof DefaultVisualPortWrapper)) continue;
          final DefaultVisualPortWrapper vpw = (DefaultVisualPortWrapper) vp;
          // find if we still have a VisualNode that exposes this Port
          boolean unchecked_port_affiliation = true;
          // Both loops stop at the first child port identical to the wrapped port.
          for (Iterator cvni = visualgraph.getVisualNodes(); cvni.hasNext() && unchecked_port_affiliation;) {
              final VisualNode cvn = (VisualNode) cvni.next();
              final List cvn_ports = cvn.getVisualPorts();
              for (int i2=0; i2<cvn_ports.size() && unchecked_port_affiliation; ++i2) {
                  final VisualPort cvn_port = (VisualPort) cvn_ports.get(i2);
                  if (vpw.wrappedport==cvn_port)
                      unchecked_port_affiliation = false;
              }
          }
          // No edges are collected for this removal.
          if (unchecked_port_affiliation) {
              // remove the wrapper
              removePortInternal(null, vpw);
          }
      }
  }

  /**
   * vgi is the graph returned by getVisualGraphInternal. For each edge registered on the port: a
   * self-loop becomes an isolated edge and is detached. An edge whose source or target is this
   * subgraph, with the other end attached, is removed from vgi and the model, re-added as
   * isolated, and reported. The edge is then unregistered, and finally the port is detached and
   * dropped from vgi and from visualports.
   */
  final void  removePortInternal(List out_removed_ports, VisualPort dvpw) {
      //////////////////////////////////////////
      // UNREGISTER ALL VISUALEDGES & VisualPort

      DefaultVisualGraph vgi = this.getVisualGraphInternal();
      // work on a copy as edges are unregistered from the port while iterating
      ArrayList fve = new ArrayList(dvpw.getRegisteredVisualEdges());
      // The loop runs over a copy of the registered edges, because the edges are unregistered from
      // the port inside the loop.
      for (Iterator vei = fve.iterator(); vei.hasNext();) {
          DefaultVisualEdge vo_ve = (DefaultVisualEdge) vei.next();
          // Equal source and target, including both null, take this branch. The edge is re-added
          // to the isolated edges and both ends cleared, but only when it still belongs to a
          // visual graph.
          if  (vo_ve.getVisualTarget()==vo_ve.getVisualSource()) {
              try {
                  if (vo_ve.getVisualGraphInternal()!=null) {
                      if (vgi!=null) {
                          vgi.removeIsolatedVisualEdgeInternal(vo_ve, true);
                          vgi.addIsolatedVisualEdgeDefaultInternal(vo_ve);
                      }
                      vo_ve.setVisualSourceAndPort(null, null);
                      vo_ve.setVisualTargetAndPort(null, null);
                  }
              } catch (IllegalEdgeException iee) {
                  // should never occur
              }
          }else if (vo_ve.getVisualSource()==this) {
              // The edge's model is removed from vgi's Graph when vgi is top level, otherwise from
              // the Subgraph of the enclosing visual subgraph. The source end is cleared even when
              // the target was already null.
              if (vo_ve.getVisualTarget()!=null) {
                  if (vgi!=null) {
                      try {
                          vgi.removeVisualEdgeInternal(vo_ve, /* update port */ true, /* update compositer */ false, /* update rule */ false);

                          if (vgi.isInVisualSubgraph==null) {
                              vgi.getGraph().removeEdge(vo_ve.getEdge());
                          }else {
                              vgi.isInVisualSubgraph.getSubgraph().removeEdge(vo_ve.getEdge());
                          }

                          vgi.addIsolatedVisualEdgeDefaultInternal(vo_ve);
                          if (out_removed_ports!=null) {
                              out_removed_ports.add(vo_ve);
                          }
                      } catch (IllegalEdgeException iee) {
                          // ignore
                      }
                  }
              }
              vo_ve.setVisualSourceAndPort(null, null);
          }else if (vo_ve.getVisualTarget()==this) {
              // Mirror of the source case, for edges ending at this subgraph.
              if (vo_ve.getVisualSource()!=null) {
                  if (vgi!=null) {
                      try {
                          vgi.removeVisualEdgeInternal(vo_ve, /* update port */ true, /* update compositer */ false, /* update rule */ false);

                          if (vgi.isInVisualSubgraph==null) {
                              vgi.getGraph().removeEdge(vo_ve.getEdge());
                          }else {
                              vgi.isInVisualSubgraph.getSubgraph().removeEdge(vo_ve.getEdge());
                          }

                          vgi.addIsolatedVisualEdgeDefaultInternal(vo_ve);
                          if (out_removed_ports!=null) {
                              out_removed_ports.add(vo_ve);
                          }
                      } catch (IllegalEdgeException iee) {
                          // ignore
                      }
                  }
              }
              vo_ve.setVisualTargetAndPort(null, null);
          }

          // Unregistering is done by concrete type; a port of any other class keeps the edge
          // registered.
          if (dvpw.isRegistered(vo_ve)) {
        	  if (dvpw instanceof DefaultVisualPort) {
        		  ((DefaultVisualPort)dvpw).unregister(vo_ve); 
        	  }else if (dvpw instanceof DefaultVisualPortWrapper) {
        		  ((DefaultVisualPortWrapper)dvpw).unregister(vo_ve);
        	  }
          }
      } // end for all edges of the port

      // detach the port from its visual node
      if (dvpw instanceof DefaultVisualPort) {
    	  ((DefaultVisualPort)dvpw).setVisualNode(null);
      }else if (dvpw instanceof DefaultVisualPortWrapper) {
    	  ((DefaultVisualPortWrapper)dvpw).setVisualNode(null);
      }
      
      if (vgi!=null) {
          if (vgi!=null) {
              vgi.removeRegisteredVisualPort(dvpw);
          }
      }
      // Removal from visualports comes last, after the edges are unregistered and the port is
      // detached.
      visualports.remove(dvpw);
      //
      ///////////////////////////////////////
  }

  private final CompositeGroup createCompositeGroupProxy(CompositeGroup cg_to_proxy) {
    // Null stays null, and a group that already is a VisualSubgraphComposite is returned as is, so
    // this method never wraps a proxy twice.
    if (cg_to_proxy==null) {
      return null;
    }
    if (cg_to_proxy instanceof VisualSubgraphComposite) {
      return (VisualSubgraphComposite) cg_to_proxy;
    }

    // assume not proxied yet
    if (cg_to_proxy instanceof CompositeTable) {
      // A CompositeTable reaches Assert.fail and, if that returns, gets the generic proxy.
      Assert.fail();
    }
    // Swim lanes are tested before pools; each gets its own proxy type, and any other group gets
    // the generic one.
    if (cg_to_proxy instanceof CompositeSwimLane) {
      return new DefaultVisualSubgraphCompositeSwimLaneProxy(this, (CompositeSwimLane)cg_to_proxy);
    } else if (cg_to_proxy instanceof CompositeSwimLanePool) {
      return new DefaultVisualSubgraphCompositeSwimLanePoolProxy(this, (CompositeSwimLanePool)cg_to_proxy);
    }

    return new DefaultVisualSubgraphCompositeGroupProxy(this, cg_to_proxy);
  }

  /**
   * Resolves the visual node and visual port named by a connection
   * definition of the form {"node[-subnode]", "port"}.
   */
  static final Object[] getNodeAndPortForConnection(String[] node2port, VisualSubgraph root) {


      // The node part is split at '-'. Example: {"A-B", "p"} finds A at the root, takes it as the
      // subgraph, finds B in it, and returns A with A's wrapper of B's port p. {"A", "p"} returns
      // A and its port p.
      String[] subnodes = GeometryUtilities.getStrings(node2port[0], "-");
      VisualSubgraph cvs = root;
      VisualNode cvn = null;
      VisualPort cvp = null;

      // Names with more than two parts are rejected.
      if (subnodes.length>2)
          throw new DynamicException("definition of edge connections in a geometry file across more than one level are not supported at the current state of development");

      for (int i=0; i<subnodes.length; ++i) {
          cvn = cvs.getVisualNodeByName(subnodes[i]);
          if (i<subnodes.length-1)
              cvs = (VisualSubgraph) cvn;
      }

      // With a nested name, if no wrapper of A wraps B's port, the result is B with a null port;
      // when several wrappers match, the last one wins.
      if (cvs!=root) {
          // get visual port for visual node
          VisualPort vp_inner = cvn.getVisualPortByName(node2port[1]);
          for (Iterator iter = cvs.getVisualPorts().iterator(); iter.hasNext();) {
              VisualPort vp = (VisualPort) iter.next();
              if (vp instanceof DefaultVisualPortWrapper) {
                  DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper)vp;
                  if (dvpw.wrappedport==vp_inner) {
                      cvp = dvpw;
                      cvn = cvs;
                  }
              }
          }
      }else {
          cvp = cvn.getVisualPortByName(node2port[1]);
      }

      return new Object[] {cvn, cvp};

  }

  // we add this VisualNode, we may need to hook ourselves with
  // wrapper objects. Of course we must only do that for all
  // hierarchical ports that are actually exposed
  static final void internalCreatePortWrappers(DefaultVisualSubgraph dvs, VisualNode iurvn) {

      // Checks each port of iurvn; a wrapper is added only for hierarchical ports that the
      // Subgraph model exposes and that no port of dvs already represents.
      for (Iterator viti = iurvn.getVisualPorts().iterator(); viti.hasNext(); ) {
          final VisualPort vitem = (VisualPort) viti.next();
          // quit if we have something of no interest
          if (!vitem.getPort().getDenotation().isHierarchicalPort()) continue;

          final Port toplevel_port = dvs.getSubgraph().getPortByWrappedPortID(vitem.getPort().getID());
          if (toplevel_port==null) continue;
          // check whether this port is already part of the
          // visualports
          boolean toplevel_registered = false;

          // Here an existing entry is recognised by its model port, whereas
          // rehashPortWrapperAfterAdd compares the wrapped visual port.
          for (Iterator iti = dvs.visualports.iterator(); !toplevel_registered && iti.hasNext(); ) {
              final VisualPort ivps = (VisualPort)iti.next();
              if (ivps.getPort()==toplevel_port) {
                  // the VisualSubgraph contains an item for this port
                  toplevel_registered = true;
              }
          }
          if (toplevel_registered) continue;
          // wrap the item
          final DefaultVisualPortWrapper dvpw = new DefaultVisualPortWrapper(toplevel_port, vitem);
          // As in the constructor, the wrapper takes the outer model port's ID.
          dvpw.setID(toplevel_port.getID());
          dvpw.setVisualNode(dvs);
          dvs.visualports.add(dvpw);
      } // end for all ports of our object

  }

  final List getPortWrappers(List tobeDeletedNode_vpl) {
      ArrayList dvpws = new ArrayList(tobeDeletedNode_vpl.size());

      // For each given port, every wrapper of this subgraph pointing to it is added; a wrapper
      // pointing to several given ports appears once for each of them.
      for (Iterator vpi_i = tobeDeletedNode_vpl.iterator(); vpi_i.hasNext(); ) {
          final VisualPort vp_i = (VisualPort) vpi_i.next();
          for (Iterator vpi = visualports.iterator(); vpi.hasNext(); ) {
              final VisualPort vpi_c = (VisualPort) vpi.next();
              if (!(vpi_c instanceof DefaultVisualPortWrapper)) continue;
              final DefaultVisualPortWrapper dvpw = (DefaultVisualPortWrapper) vpi_c;
              if (dvpw.pointsToVisualPort(vp_i))
                  dvpws.add(dvpw);
          }
      }
      return dvpws;
    }

  /**
   * Creates the port wrappers for the hierarchical ports of all contained
   * VisualNodes that are not wrapped yet.
   */
  public void internalBuildPortWrappers() {
      // Calling this again adds nothing for ports already represented, since
      // internalCreatePortWrappers skips them.
      for (Iterator vn_i = getVisualNodes(); vn_i.hasNext(); ) {
          final VisualNode vn = (VisualNode) vn_i.next();
          internalCreatePortWrappers(this, vn);
      }
  }

    /**
     * Loads the corresponding class.
     */
    static Class loadClass(String name) {
        try {
            Class ret = Class.forName(name);
            return ret;
        } catch (ClassNotFoundException er) {
            // A missing class becomes a NoClassDefFoundError carrying the same message.
            throw new NoClassDefFoundError(er.getMessage());
        }
    }

    /**
     * Filled on the first controller notification and reused after that.
     */
    static Class visualGraphEventClass = null;


  // the inner class to organize the Composite-Events
  class FoldingListener extends CompositeGroupAdapter implements Serializable {
	  
    /**
     * The subgraph whose group this listener was added to; each constructor passes this.
     */
    VisualSubgraph myVisualSubgraph;

    FoldingListener(VisualSubgraph inout_vs) {
      myVisualSubgraph = inout_vs;
    }

    /**
     * On a fold state change, the edges of this VisualSubgraph and of all
     * enclosing VisualSubgraphs are adjusted.
     */
    public void groupFoldStateChanged(GroupFoldStateChange gfs_change) {
      // update everything within this structure
      VisualGraphObjectContainer vgo = myVisualSubgraph;
      // Starting at this subgraph, adjustEdges runs on it and on each enclosing subgraph; the walk
      // stops at the first container that is not a VisualSubgraph.
      while (vgo instanceof VisualSubgraph) {
         final VisualSubgraph vgo_vs = (VisualSubgraph) vgo;
         vgo_vs.adjustEdges();
         vgo = vgo.getParentContainer();
      }
    }

  } // end spc listener


}
