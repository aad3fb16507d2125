package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeInteractionHandler;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCoordinates;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.geometry.GeometryService;
import com.fensanix.composite.geometry.GeometryUtilities;
import com.fensanix.composite.geometry.persistence.GeometryPersistenceUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The DefaultVisualSubgraphCompositeSwimLanePoolProxy class is the model for a
 * VisualSubGraphCompositeProxy. Internally it delegates almost every 
 * operation to the included CompositeSwimLanePool. 
 *
 */
class DefaultVisualSubgraphCompositeSwimLanePoolProxy extends
        DefaultAbstractCompositeSwimLanePoolProxy implements
        VisualSubgraphComposite {

    /**
     * the VisualSubgraph the CompositeSwimLanePool is attached to
     */
    private DefaultVisualSubgraph visualSubgraph;

    /**
     * creates a new DefaultVisualSubgraphCompositeSwimLanePoolProxy using the
     * given VisualSubgraph and the given CompositeSwimLanePool
     * 
     * @param visualsubgraph
     *            the VisualSubgraph the CompositeSwimLanePool is attached to
     * @param compositeswimlanepool
     *            the CompositeSwimLanePool used for this
     *            VisualSubgraphCompositeProxy
     */
    public DefaultVisualSubgraphCompositeSwimLanePoolProxy( DefaultVisualSubgraph visualsubgraph, 
                                                            CompositeSwimLanePool compositeswimlanepool) {
        // The swim lane pool passed in becomes the delegate for almost every operation of this
        // proxy.
        super(compositeswimlanepool);
        this.visualSubgraph = visualsubgraph;
        // Registers the visual subgraph as an attribute listener on this composite.
        registerVisualGraphObjectAsAttributableOnSetListener(this.visualSubgraph);
    }

    /**
     * returns the VisualSubgraph associated with this VisualSubgraphComposite
     * 
     * @return the VisualSubgraph associated with this VisualSubgraphComposite
     */
    public VisualSubgraph getVisualSubgraph() {
        return visualSubgraph;
    }

    /**
     * returns a deep copy proxy of this VisualSubgraphComposite.
     * 
     * @param newvisualsubgraph
     *            the VisualSubgraph the new VisualSubgraphComposite is attached
     *            to
     * @return a deep copy proxy of this VisualSubgraphComposite
     */
    public VisualSubgraphComposite deepCopyProxy( VisualSubgraph newvisualsubgraph) {
        // The argument must be a DefaultVisualSubgraph, or the cast throws ClassCastException. The
        // pool is deep-copied with the flag false.
        return new DefaultVisualSubgraphCompositeSwimLanePoolProxy( (DefaultVisualSubgraph) newvisualsubgraph, 
                                                                    (CompositeSwimLanePool) swimlanepool.deepCopy(false));
    }

    public void registerAdditionalInteractionHandler( CompositeInteractionHandler handler) {
        // Always throws. The Graph API installs the additional interaction handler itself.
        throw new UnsupportedMethodException(   "registration of an additional interaction handler is not " + 
                                                "allowed. reason : the Graph API uses the additional interaction " + 
                                                "handler by itself");
    }

    /**
     * This operation is disabled. this method is not allowed because this
     * composite is no more just a single Composite but a container Composite
     * for a whole Node/Edge hierarchie and thus can't handle other modifying
     * Composites.
     */
    public void addComposite( com.fensanix.composite.BaseComposite arg0) {
        throw new UnsupportedMethodException(   "adding of a composite is not allowed. use " + 
                                                "addVisualNode() or addVisualEdge() from VisualSubgraph interface instead!");
    }

    /**
     * This operation is disabled. this method is not allowed because this
     * composite is no more just a single Composite but a container Composite
     * for a whole Node/Edge hierarchie and thus can't handle other modifying
     * Composites.
     */
    public void removeComposite( com.fensanix.composite.BaseComposite arg0) {
        throw new UnsupportedMethodException(   "removing of a composite is not allowed. use " + 
                                                "removeVisualNode() or removeVisualEdge from VisualSubgraph interface instead!");
    }

    /**
     * This operation is disabled. this method is not allowed because this
     * composite is no more just a single Composite but a container Composite
     * for a whole Node/Edge hierarchie and thus can't handle other modifying
     * Composites.
     */
    public void addComposites( java.util.List arg0) {
        throw new UnsupportedMethodException(   "adding of composites is not allowed. use " + 
                                                "addVisualNode() or addVisualEdge() from VisualSubgraph interface instead!");
    }

    /**
     * This operation is disabled. this method is not allowed because this
     * composite is no more just a single Composite but a container Composite
     * for a whole Node/Edge hierarchie and thus can't handle other modifying
     * Composites.
     */
    public void removeComposites( java.util.List arg0) {
        throw new UnsupportedMethodException(   "removing of composites is not allowed. use " + 
                                                "removeVisualNode() or removeVisualEdge from VisualSubgraph interface instead!");
    }

    /**
     * This operation is disabled. this method is not allowed because this
     * composite is no more just a single Composite but a container Composite
     * for a whole Node/Edge hierarchie and thus can't handle other modifying
     * Composites.
     */
    public void setComposites( java.util.List arg0) {
        throw new UnsupportedMethodException(   "setting of composites is not allowed. reason : the Graph API " +
                                                "handles this by itself");
    }

    /**
     * Not allowed for this Composite. A ContainerNodsVisual has to have at
     * least the CompositeSwimLanePool as its main Composites and would run into
     * problems if this was removed.
     */
    public void removeAllComposites() {
        throw new UnsupportedMethodException("removing all composites is not allowed. reason : the Graph API handles this by itself");
    }

    public void setBoundingBox( int x, int y, int width, int height) {
        // The bounds are set before the edges are adjusted, so the edges follow the new box. The
        // edges of this subgraph are adjusted first, then the edges across the hierarchy.
        super.setBoundingBox(x, y, width, height);
        this.visualSubgraph.adjustEdges();
        internalAdjustEdgesHierarchical(this.visualSubgraph);
    }

    public void layout(int left, int top, int width, int height) {
        // Same order as setBoundingBox: layout first, then the edges of this subgraph, then the
        // edges across the hierarchy.
        super.layout(left, top, width, height);
        this.visualSubgraph.adjustEdges();
        internalAdjustEdgesHierarchical(this.visualSubgraph);
    }

    /**
     * This operation is disabled. this method is not allowed because this
     * composite is no more just a single Composite but a container Composite
     * for a whole Node/Edge hierarchie and thus can't be cloned because of the
     * listener mechanism.
     */
    public Composite deepCopy() {
        // Always throws. Use deepCopyProxy to copy this composite together with its subgraph.
        throw new UnsupportedMethodException("deepCopy not possible. use deepCopy() from VisualNode interface instead!");
    }

    /**
     * applies a geometry descriptor to this CompositeSwimLanePool. all nodes
     * and edges of the subgraph are removed and recreated from the items of
     * the descriptor.
     * 
     * @param desc
     *            the GeometryDescriptor
     * @throws GeometryNotSupportedException
     *             if a created node or subgraph could not be added
     */
    public void applyGeometry(GeometryDescriptor desc) throws GeometryNotSupportedException {
        // The coordinate system is replaced before anything is rebuilt, so the nodes, edges and
        // primitives created below are placed in the descriptor's coordinate system.
        this.compositegroup.setCoordinateSystem(CoordinateSystemUtilities.convertToMutableCoordinateSystem(desc.getCoordinateSystem()));

        // The model node of a visual subgraph is a Subgraph, so the cast holds here.
        Subgraph subgraphmodel = (Subgraph) this.visualSubgraph.node;

        Iterator iterator_edges = subgraphmodel.getEdges();

        // Model edges are removed before model nodes, then visual edges before visual nodes. An
        // IllegalEdgeException or IllegalNodeException ends the removal at that point, and the
        // method still goes on to verify and rebuild.
        try {
            // internally remove all items
            while (iterator_edges.hasNext()) {
                subgraphmodel.removeEdge((Edge) iterator_edges.next());
            }
            Iterator iterator_nodes = subgraphmodel.getNodes();
            while (iterator_nodes.hasNext()) {
                subgraphmodel.removeNode((Node) iterator_nodes.next());
            }

            iterator_edges = this.visualSubgraph.visualgraph.getVisualEdges();
            while (iterator_edges.hasNext()) {
                this.visualSubgraph.visualgraph.removeVisualEdgeInternal((VisualEdge) iterator_edges.next());
            }

            Iterator iterator_nodes2 = this.visualSubgraph.visualgraph.getVisualNodes();
            while (iterator_nodes2.hasNext()) {
                this.visualSubgraph.visualgraph.removeVisualNodeInternal((VisualNode) iterator_nodes2.next());
            }
        } catch (IllegalEdgeException e) {
        } catch (IllegalNodeException e) {
        }

        // Checks the emptied visual graph before any new content is added to it.
        this.visualSubgraph.visualgraph.verify();

        AttributeSet descriptorset = desc.getAttributes();

        if (descriptorset != null) {
            // set the border for the content
            Attribute attr;
            // "VerticalBorderToContent" and "HorizontalBorderToContent" must hold Integer values,
            // and "Foldable" must hold a Boolean. A value of another type throws
            // ClassCastException.
            if ((attr = (Attribute) descriptorset.get("VerticalBorderToContent")) != null) {
                this.compositegroup.setVerticalContentBorder(((Integer) (attr.getValue())).intValue());
            }

            if ((attr = (Attribute) descriptorset.get("HorizontalBorderToContent")) != null) {
                this.compositegroup.setHorizontalContentBorder(((Integer) (attr.getValue())).intValue());
            }

            if ((attr = (Attribute) descriptorset.get("Foldable")) != null) {
                this.compositegroup.setFoldable(((Boolean) (attr.getValue())).booleanValue());
            }

            if ((attr = (Attribute) descriptorset.get("FoldedSize")) != null) {
                try {
                    // Parses a string of integers into the folded size. On a NumberFormatException
                    // the current size is kept.
                    int[] ints = GeometryPersistenceUtilities.getIntegers((String) attr.getValue());
                    this.compositegroup.setFoldStateSize(1,
                            new Size(ints));
                } catch (NumberFormatException e) {
                }
            }

            if ((attr = (Attribute) descriptorset.get("FoldStateButtonSize")) != null) {
                try {
                    // Same parsing as "FoldedSize". A malformed value leaves the button size
                    // unchanged.
                    int[] ints = GeometryPersistenceUtilities.getIntegers((String) attr.getValue());
                    this.compositegroup.setFoldStateButtonSize(new Size(ints));
                } catch (NumberFormatException e) {
                }
            }
        }

        // create useful structures
        GraphModelFactory model_factory = GraphModelFactory.newInstance();

        List ports = new ArrayList();

        Iterator iterator = desc.iteratorItems();
        while (iterator.hasNext()) {
            GeometryDescriptorItem desc_item;
            try {
                desc_item = (GeometryDescriptorItem) iterator.next();
                AttributeSet itemset = desc_item.getAttributes();
                // Item type 5 refers to a pooled element and is built as a node, an edge or a
                // subgraph. Type 100 is handed to GraphGeometryService. Every other type becomes a
                // primitive through the default branch.
                switch (desc_item.getType()) {
                case 5: {
                    // element
                    AttributeSet elementset = desc_item.getItem().getAttributes();
                    Attribute id_attribute = (Attribute) elementset.get("ElementName");
                    // A GeometryItemCreationException is caught at the end of the loop, so an
                    // element without a name is skipped and the remaining items are still
                    // processed.
                    if (id_attribute == null) {
                        throw new GeometryItemCreationException( "can't create element. reason : no element name is given");
                    }

                    GeometryDescriptor elementdesc;
                    // The element descriptor is looked up by name in the shared GeometryPool.
                    elementdesc = GeometryPool.get((String) id_attribute.getValue());
                    // creating the new element. this is done slightly
                    // different
                    // for each element type

                    // read out coordinates
                    GeometryItemCoordinates coords = desc_item.getCoordinates();
                    int[] componentsx = coords.getComponentsX();
                    int[] componentsy = coords.getComponentsY();

                    VisualNode sourcenode = null;
                    VisualPort sourceport = null;
                    VisualNode targetnode = null;
                    VisualPort targetport = null;

                    VisualNode newvisualnode = null;
                    Node newnode = null;
                    Subgraph newsubgraph = null;
                    VisualEdge newvisualedge = null;
                    Edge newedge = null;
                    CompositeLine newcompositeline = null;

                    Composite temp_composite = null;

                    // look what we got
                    switch (elementdesc.getType()) {
                    case 0: {
                        // we got a normal node
                        Attribute nodeattr = (Attribute) itemset.get(   "Name");
                        newnode = model_factory.newNode((String) nodeattr.getValue(),  new ArrayList());
                        newvisualnode = new DefaultVisualNode(newnode, elementdesc);
                        // componentsx and componentsy each need at least two entries here. A
                        // shorter array throws an index exception that the loop does not catch.
                        newvisualnode.getComposite().setBoundingBox(componentsx[0],  componentsx[1], 
                                                                    componentsy[0], componentsy[1]);
                        // The model node is added before its visual node. An IllegalNodeException
                        // is turned into GeometryNotSupportedException, which is not caught by the
                        // loop and aborts the whole method.
                        try {
                            subgraphmodel.addNode(newnode);
                            this.visualSubgraph.addVisualNode(newvisualnode);
                        } catch (com.fensanix.graph.model.IllegalNodeException e) {
                            throw new GeometryNotSupportedException("error while adding a created node");
                        }
                        // The rule is set only after the node has been added to the subgraph.
                        Attribute ruleAttr = (Attribute) itemset.get("Rule");
                        if (ruleAttr != null) {
                            newvisualnode.setRule(ruleAttr.getValue().toString());
                        }
                        break;
                    }
                    case 1: {
                        // we got an edge
                        // process the source (in graphics also called first
                        // anchor) node
                        Attribute tempattr = (Attribute) itemset.get("Source");
                        if (tempattr != null) {
                            // The "Source" value is split at commas and resolved against this
                            // subgraph to a node and a port.
                            Object[] obj = DefaultVisualSubgraph.getNodeAndPortForConnection(GeometryUtilities.getStrings( (String) tempattr.getValue(), ","), this.visualSubgraph);

                            sourcenode = (VisualNode) obj[0];
                            sourceport = (VisualPort) obj[1];
                            if (sourceport == null) {
                                // error invalid model port could not be
                                // found
                            }
                        }

                        // process the target (in graphics also called last
                        // anchor) node
                        tempattr = (Attribute) itemset.get("Target");
                        if (tempattr != null) {
                            Object[] obj = DefaultVisualSubgraph.getNodeAndPortForConnection(GeometryUtilities.getStrings((String) tempattr.getValue(), ","), this.visualSubgraph);

                            targetnode = (VisualNode) obj[0];
                            targetport = (VisualPort) obj[1];
                            if (targetport == null) {
                                // error invalid model port could not be
                                // found
                            }
                        }

                        // create the composite first we need for every edge
                        // type
                        CompositeFactory newfactory = CompositeFactory.newInstance();
                        // An end counts as connected only when both its node and its port were
                        // found. A node without a port is treated like a missing end.
                        if (    sourcenode != null && sourceport != null && 
                                targetnode != null && targetport != null) {
                            // we got both src and target
                            newedge = model_factory.newEdge(sourcenode.getNode(), targetnode.getNode());
                            newvisualedge = new DefaultVisualEdge(  newedge, sourcenode, targetnode, 
                                                                    newfactory.newCompositeLine());
                            DefaultVisualEdge.connect(  newvisualedge, sourcenode, sourceport, 
                                                        targetnode, targetport);
                        } else if ( sourcenode != null && sourceport != null) {
                            // we given just source
                            newedge = model_factory.newEdge(sourcenode.getNode(), null);
                            newvisualedge = new DefaultVisualEdge(  newedge, sourcenode, null, 
                                                                    newfactory.newCompositeLine());
                            DefaultVisualEdge.connect(  newvisualedge, sourcenode, sourceport, 
                                                        targetnode, targetport);
                        } else if ( targetnode != null && targetport != null) {
                            // we given just target
                            newedge = model_factory.newEdge(null, targetnode.getNode());
                            newvisualedge = new DefaultVisualEdge(  newedge, null, targetnode, 
                                                                    newfactory.newCompositeLine());
                            DefaultVisualEdge.connect(  newvisualedge, sourcenode, sourceport, 
                                                        targetnode, targetport);
                        } else {
                            // ok, no source and no target nodes given
                            // at all...
                            newedge = model_factory.newEdge(null, null);
                            newvisualedge = new DefaultVisualEdge(  newedge, null, null, 
                                                                    newfactory.newCompositeLine());
                        }

                        // set the geometry and the coordinates of the
                        // currently newly created composite
                        newcompositeline = (CompositeLine) newvisualedge.getComposite();
                        // The geometry is applied first and its coordinates are then cleared, so
                        // the line ends up holding only the descriptor's points. componentsy must
                        // be at least as long as componentsx.
                        newcompositeline.applyGeometry(elementdesc);
                        newcompositeline.removeCoordinates( 0, newcompositeline.getCoordinateCount());
                        for (int i = 0; i < componentsx.length; i++) {
                            newcompositeline.addCoordinate( new Coordinate( componentsx[i], componentsy[i]));
                        }
                        // Runs after the coordinates are set, so the edge position reflects the
                        // new points.
                        newvisualedge.updatePosition();

                        // Only an edge connected at both ends goes into the graph model. A partly
                        // connected or unconnected edge is kept only as an isolated visual edge.
                        if (    sourcenode != null && sourceport != null && 
                                targetnode != null && targetport != null) {
                            // add the edge to the graph

                            try {
                                // If adding fails with IllegalEdgeException or
                                // IllegalNodeException, the whole method is aborted, as for nodes.
                                subgraphmodel.addEdge(newedge);
                                this.visualSubgraph.addVisualEdgeInternal(  newvisualedge, true,
                                                                            false, false, true);
                            } catch (IllegalEdgeException e) {
                                throw new GeometryNotSupportedException("error while adding a created edge");
                            } catch (IllegalNodeException e) {
                                throw new GeometryNotSupportedException("error while adding a created edge");
                            }

                        } else {
                            // just add to container
                            this.visualSubgraph.addIsolatedVisualEdge(  newvisualedge);
                        }
                        tempattr = (Attribute) itemset.get("Rule");
                        if (tempattr != null) {
                            newvisualedge.setRule(tempattr.getValue()
                                    .toString());
                        }
                        break;
                    }
                    case 2: {
                        // we got a subgraph
                        Attribute nodeattr = (Attribute) itemset.get("Name");
                        Graph newgraph = model_factory.newGraph();

                        newsubgraph = model_factory.newSubgraph((String) nodeattr.getValue(), newgraph);

                        // The new subgraph gets its own empty graph model. The new visual subgraph
                        // is verified before its bounds are set, and this subgraph is verified
                        // before the child is added.
                        newvisualnode = new DefaultVisualSubgraph(newgraph, newsubgraph, elementdesc);

                        temp_composite = newvisualnode.getComposite();

                        ((VisualSubgraph) newvisualnode).verify();

                        temp_composite.setBoundingBox(  componentsx[0], componentsx[1], 
                                                        componentsy[0], componentsy[1]);

                        this.visualSubgraph.verify();
                        try {
                            subgraphmodel.addNode(newvisualnode.getNode());
                            this.visualSubgraph.addVisualNode(newvisualnode);
                        } catch (com.fensanix.graph.model.IllegalNodeException e) {
                            // Like a failed node, this aborts the whole method rather than only
                            // skipping the item.
                            throw new GeometryNotSupportedException(    "error " + "while adding a created subgraph");
                        }
                        Attribute ruleAttr = (Attribute) itemset.get("Rule");
                        if (ruleAttr != null) {
                            newvisualnode.setRule(ruleAttr.getValue()
                                    .toString());
                        }
                        break;
                    }
                    } // end switch
                    break;
                }
                  // A null primitive is ignored, so the item adds nothing.
                  default: {
                	  Primitive temp_primitive;
                	  temp_primitive = GeometryService.createPrimitiveFromItem(desc_item);

                	  if (temp_primitive != null) {
                		  // internally set the primitive
                		  addPrimitive(temp_primitive);
                	  }
                      break;
                  }
                  
                  // This case follows default in the source but is still matched by its value.
                  // Only VisualPort results are kept; any other object is dropped.
                  case 100: {
                	  Object temp_object = GraphGeometryService.createObjectFromItem(desc_item);
                	  
                	  if (temp_object instanceof VisualPort) {
                		  // The model port is collected for the single setPorts call after the
                		  // loop, and the visual port is registered right away.
                		  ports.add(((VisualPort) temp_object).getPort());
                		  this.visualSubgraph.visualports.add(temp_object);
                	  }
                      break;
                  }      
                } 
            } catch (GeometryItemCreationException ge) {
            }
        } // end while
        // The geometry name is set only after every item has been processed.
        this.compositegroup.internalSetGeometryName(desc.getName());
        // while finished set the ports and adjust composites and rules and
        // so on ...
        this.visualSubgraph.node.setPorts(ports);
        // Runs last, once all nodes, edges and ports exist.
        this.visualSubgraph.rehashComposites();
    } // end apply()

    /**
     * draws the composite using the given world transform
     */
    public void draw(Renderer renderer, Device device, Transform2D worldTransform) {
        // Drawing goes to the wrapped composite, while interaction goes to compositegroup.
        this.composite.draw(renderer, device, worldTransform);
    }

    /**
     * draws the composite bounded by the given constraints
     */
    public void draw(   Renderer renderer, Device device, int constraintwidth, int constraintheight, 
                        int viewAreaLeft, int viewAreaTop) {
        this.composite.draw(renderer, device, constraintwidth, constraintheight, viewAreaLeft, viewAreaTop);
    }

    /**
     * as this composite is a compositecontainer all actions are forwarded to it
     */
    public int actAt(com.fensanix.graphics.interaction.InteractionInfo arg0) {
        int actact;
        // The returned value is passed back by the caller as actact to postActing.
        actact = this.compositegroup.actAt(arg0);
        return actact;
    }

    /**
     * forwards the post acting to the superclass and adjusts the edges of the
     * hierarchy unless the subgraph is detached on move by its rule
     */
    public void postActing( com.fensanix.graphics.interaction.InteractionInfo iaf, int actact) {
        super.postActing(iaf, actact);
        // The check is short-circuited, so the rule is evaluated only when actact is not 0. The
        // edges are adjusted when actact is 0 or when the rule does not detach this subgraph on
        // move.
        if (actact == 0 || 
                !RuleChecks.checkNodeRuleForDetachOnMove(   RuleUtil.resolveRuleConfig(this.visualSubgraph), 
                                                            this.visualSubgraph.getVisualGraphInternal(),
                                                            this.visualSubgraph)) {
            internalAdjustEdgesHierarchical(this.visualSubgraph);
        }
    }

	public VisualGraphObject getVisualGraphObject() {
		// Returns the same object as getVisualSubgraph.
		return this.visualSubgraph;
	}

}
