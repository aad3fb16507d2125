package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLabel;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.StableHashSet;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.event.GraphEventMultiplexer;
import com.fensanix.graph.event.VisualNodeEvent;
import com.fensanix.graph.event.VisualNodeListener;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.Rule;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualNodeInfo;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class DefaultVisualNode extends AbstractVisualGraphObject
   implements VisualNode
{

    /**
     * the graphmodel element associated with this node
     */
    Node node;
    /**
     * deep-copyable visualnodeinfo object
     */
    VisualNodeInfo visualNodeInfo;

    /**
     * the composite proxy
     */
    Composite c_proxy;

    /**
     * the visual ports
     */
    ArrayList visualports;

    /**
     * the listener on this node
     */
    private transient VisualNodeListener visualNodeListener;

    /**
     * the workspace flags to signal the source node is currently being
     * assigned
     */
    boolean assigningSource;

    /**
     * the workspace flags to signal the target node is currently being
     * assigned
     */
    boolean assigningTarget;

    /**
     * ctor
     * 
     * @param node
     *           the graph model element
     * @param ports
     *           the list of visualports that go with it
     * @param c
     *           the composite to wrap into a proxy
     */
    DefaultVisualNode(Node node, List ports, Composite c)
    {
        this(node, ports, null, c);
    }

    /**
     *  ctor
     * 
     * @param node
     *           the graph model element
     * @param ports
     *           the list of visualports that go with it
     * @param vni
     *           the visual node info object
     * @param c
     *           the composite to wrap into a proxy
     */
    DefaultVisualNode(Node node, List ports, VisualNodeInfo vni,
       Composite c)
    {
        // The caller's port list is copied, so later changes to it do not reach this node. With a
        // null composite, c_proxy and basecomposite stay null.
        super(node, null);
        if (c != null)
        {
            this.c_proxy = wrapComposite(c);
            this.basecomposite = c_proxy;
            basecomposite.setName(node.getLabel());
        }
        this.node = node;
        this.visualNodeInfo = vni;
        this.visualports = new ArrayList(ports);

        // Only the two default port types get this node set as their owner; other port
        // implementations are kept as they are.
        Iterator it = ports.iterator();
        while (it.hasNext())
        {
            Object e = it.next();
            if (e instanceof DefaultVisualPort)
                ((DefaultVisualPort) e).setVisualNode(this);
            else if (e instanceof DefaultVisualPortWrapper)
                ((DefaultVisualPortWrapper) e).setVisualNode(this);
        }
    }

    /**
     *  ctor
     * 
     * @param node
     *           the graph model element
     * @param gd
     *           the describing geometry descriptor object
     * @throws GeometryNotSupportedException
     */
    DefaultVisualNode(Node node, GeometryDescriptor gd)
       throws GeometryNotSupportedException
    {
        this(node, null, gd);
    }

    /**
     * ctor taking geometry
     * 
     * @param node
     *           the node in the underlying graph model
     * @param vni
     *           the node info object
     * @param gd
     *           the geometry of this node
     * @throws GeometryNotSupportedException
     */
    DefaultVisualNode(Node node, VisualNodeInfo vni, GeometryDescriptor gd)
       throws GeometryNotSupportedException
    {
        super(node, null);
        CompositeFactory cf = CompositeFactory.newInstance();
        // The composite is built for the descriptor's coordinate system, wrapped, and only then
        // given the geometry.
        Composite c = cf.newComposite(gd.getCoordinateSystem());
        this.c_proxy = new DefaultVisualNodeCompositeProxy(this, c);
        this.basecomposite = c_proxy;
        basecomposite.setName(node.getLabel());
        this.node = node;
        this.visualNodeInfo = vni;
        this.visualports = new ArrayList();

        c_proxy.applyGeometry(gd);

        Iterator it = visualports.iterator();
        while (it.hasNext())
        {
            Object e = it.next();
            if (e instanceof DefaultVisualPort)
                ((DefaultVisualPort) e).setVisualNode(this);
            else if (e instanceof DefaultVisualPortWrapper)
                ((DefaultVisualPortWrapper) e).setVisualNode(this);
        }
    }

    /**
     *  deep copy ctor
     * 
     * @param node
     *           the other visualnode
     */
    DefaultVisualNode(DefaultVisualNode node)
    {
        super(node);

        if (node != null)
        {
            // Deep copy: the composite, the model node and the visual node info are all copied, so
            // the copy shares none of them with the source.
            VisualNodeComposite vnc = (VisualNodeComposite) node.c_proxy;
            this.c_proxy = vnc.deepCopyProxy(this);
            this.basecomposite = c_proxy;
            basecomposite.setName(node.getNode().getLabel());

            // graphobject and id are taken from the copied model node, not the source, and this
            // copy listens for attribute changes on that node.
            this.node = node.getNode().deepCopy();
            this.graphobject = this.node;

            this.id = this.node.getID();

            this.node.addAttributableOnSetListener(this);

            this.visualNodeInfo = node.visualNodeInfo == null ? null
               : node.visualNodeInfo.deepCopy();

            List visualPortsThere = node.getVisualPorts();
            List portsToBe = this.node.getPorts();
            this.visualports = new ArrayList(visualPortsThere
               .size());
            // Copied ports are paired with the copied node's ports by position. The copied node's
            // port list must therefore be in the same order and at least as long as the source's
            // visual port list, or get(i) throws.
            for (int i = 0; i < visualPortsThere.size(); i++)
            {
                VisualPort vp_there = (VisualPort) visualPortsThere
                   .get(i);
                Port p_tb = (Port) portsToBe.get(i);
                VisualPort visualport = vp_there.deepCopy(this, null, p_tb);
                this.visualports.add(visualport);
            }
        } else
            this.visualports = new ArrayList();

        // fix the ports
        if (getNode() != null)
            this.internalResetVisualPortNumbers();
    }

    /**
     *  standard ctor
     * 
     * @param node
     *           the graph model element
     * @param dn
     *           the other visualnode to deep copy from
     */
    DefaultVisualNode(Node node, DefaultVisualNode dn)
    {
        // Builds a visual node for a given model node, taking its look from dn. The node must not
        // be null, since its ID is read right away.
        super(dn);

        this.graphobject = node;
        this.node = node;
        this.id = this.node.getID();
        this.visualports = new ArrayList();

        if (dn != null)
        {
            VisualNodeComposite vnc = (VisualNodeComposite) dn.c_proxy;
            this.c_proxy = vnc.deepCopyProxy(this);
            this.basecomposite = c_proxy;
            basecomposite.setName(node.getLabel());

            // The copied proxy must keep the source's bounding box exactly, or the assertion
            // fails.
            if (!c_proxy.getBoundingBox().equals(
               dn.c_proxy.getBoundingBox()))
                Assert.fail("size mismatch in deep copy visualnode");

            this.visualNodeInfo = dn.visualNodeInfo == null ? null
               : dn.visualNodeInfo.deepCopy();

            List visualPortsThere = dn.getVisualPorts();
            List portsToBe = this.node.getPorts();
            this.visualports = new ArrayList(visualPortsThere
               .size());
            // Same positional pairing as the deep copy constructor, here against the given node's
            // ports.
            for (int i = 0; i < visualPortsThere.size(); i++)
            {
                VisualPort vp_there = (VisualPort) visualPortsThere
                   .get(i);
                Port p_tb = (Port) portsToBe.get(i);
                VisualPort visualport = vp_there.deepCopy(this, null, p_tb);
                this.visualports.add(visualport);
            }
        }

        // The listener is registered even when dn is null.
        node.addAttributableOnSetListener(this);
    }

    /**
     * the common accessor
     * 
     * @return the composite
     */
    public Composite getComposite()
    {
        return c_proxy;
    }

    /**
     * the node access
     * 
     * @return the node
     */
    public Node getNode()
    {
        return node;
    }

    /**
     * get the degree summed over all ports
     * 
     * @param hypergraphMode
     *           passed on to each port
     * @return the degree
     */
    public int getDegree(boolean hypergraphMode)
    {
        // Sum over all ports; a node without ports has degree 0. The other degree sums below
        // follow the same rule.
        int sum = 0;
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            sum += vp.getDegree(hypergraphMode);
        }
        return sum;
    }

    /**
     * get the indegree summed over all ports
     * 
     * @param hypergraphMode
     *           passed on to each port
     * @return the degree
     */
    public int getIndegree(boolean hypergraphMode)
    {
        int sum = 0;
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            sum += vp.getIndegree(hypergraphMode);
        }
        return sum;
    }

    /**
     * get the outdegree summed over all ports
     * 
     * @param hypergraphMode
     *           passed on to each port
     * @return the degree
     */
    public int getOutdegree(boolean hypergraphMode)
    {
        int sum = 0;
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            sum += vp.getOutdegree(hypergraphMode);
        }
        return sum;
    }

    /**
     * get the hierarchical degree summed over all ports
     * 
     * @param hypergraphMode
     *           passed on to each port
     * @return the degree
     */
    public int getHierarchicalDegree(boolean hypergraphMode)
    {
        int sum = 0;
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            sum += vp.getHierarchicalDegree(hypergraphMode);
        }
        return sum;
    }

    /**
     * get the hierarchical indegree summed over all ports
     * 
     * @param hypergraphMode
     *           passed on to each port
     * @return the degree
     */
    public int getHierarchicalIndegree(boolean hypergraphMode)
    {
        int sum = 0;
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            sum += vp.getHierarchicalIndegree(hypergraphMode);
        }
        return sum;
    }

    /**
     * get the hierarchical outdegree summed over all ports
     * 
     * @param hypergraphMode
     *           passed on to each port
     * @return the degree
     */
    public int getHierarchicalOutdegree(boolean hypergraphMode)
    {
        int sum = 0;
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            sum += vp.getHierarchicalOutdegree(hypergraphMode);
        }
        return sum;
    }

    /**
     * a convenience method that fetches all the visualedges on this visualnode
     * 
     * @return the list of visualedges
     */
    public List getAdjacentVisualEdges()
    {
        // In a directed parent only outbound edges are returned. Otherwise every registered edge
        // is listed once per port, so an edge joining two ports of this node appears twice.
        if (isParentDirected())
            return this.getOutboundVisualEdges();
        ArrayList result = new ArrayList(32);
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            List l = vp.getRegisteredVisualEdges();
            int m = l.size();
            for (int j = 0; j < m; j++)
                result.add(l.get(j));
        }
        return result;
    }

    /**
     * a convenience method that fetches the visualnodes adjacent to this
     * visualnode
     * 
     * @return the list of adjacent visualnodes
     */
    public List getAdjacentVisualNodes()
    {
        if (isParentDirected())
            return this.getOutboundVisualNodes();
        ArrayList result = new ArrayList(32);
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            // In an undirected parent a loop edge on this node yields this node itself.
            VisualPort vp = (VisualPort) visualports.get(i);
            List l = vp.getRegisteredVisualEdges();
            int m = l.size();
            for (int j = 0; j < m; j++)
            {
                VisualEdge vi = (VisualEdge) l.get(j);
                if (vi.getVisualSource() == this)
                    result.add(vi.getVisualTarget());
                else
                    result.add(vi.getVisualSource());
            }
        }
        return result;
    }

    /**
     * a convenience method to fetch inbound visualedges only
     * 
     * @return the list
     */
    public List getInboundVisualEdges()
    {
        // Inbound and outbound queries always return a new empty list unless the parent is
        // directed.
        if (!isParentDirected())
            return new ArrayList(0);

        ArrayList result = new ArrayList(32);
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            List l = vp.getRegisteredVisualEdges();
            int m = l.size();
            for (int j = 0; j < m; j++)
            {
                VisualEdge ve = (VisualEdge) l.get(j);
                if (ve.getVisualTarget() == this)
                    result.add(ve);
            }
        }
        return result;
    }

    /**
     * a convenience method to fetch outbound visualedges only
     * 
     * @return the list
     */
    public List getOutboundVisualEdges()
    {
        if (!isParentDirected())
            return new ArrayList(0);

        ArrayList result = new ArrayList(32);
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            List l = vp.getRegisteredVisualEdges();
            int m = l.size();
            for (int j = 0; j < m; j++)
            {
                VisualEdge ve = (VisualEdge) l.get(j);
                if (ve.getVisualSource() == this)
                    result.add(ve);
            }
        }
        return result;
    }

    /**
     * a convenience method to fetch inbound visualnodes only
     * 
     * @return the list
     */
    public List getInboundVisualNodes()
    {
        if (!isParentDirected())
            return new ArrayList(0);

        ArrayList result = new ArrayList(32);
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            List l = vp.getRegisteredVisualEdges();
            int m = l.size();
            for (int j = 0; j < m; j++)
            {
                VisualEdge ve = (VisualEdge) l.get(j);
                if (ve.getVisualTarget() == this)
                    result.add(ve.getVisualSource());
            }
        }
        return result;
    }

    /**
     * a convenience method to fetch outbound visualnodes only
     * 
     * @return the list
     */
    public List getOutboundVisualNodes()
    {
        if (!isParentDirected())
            return new ArrayList(0);

        ArrayList result = new ArrayList(32);
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            VisualPort vp = (VisualPort) visualports.get(i);
            List l = vp.getRegisteredVisualEdges();
            int m = l.size();
            for (int j = 0; j < m; j++)
            {
                VisualEdge ve = (VisualEdge) l.get(j);
                if (ve.getVisualSource() == this)
                    result.add(ve.getVisualTarget());
            }
        }
        return result;
    }

    private final boolean isParentDirected()
    {
        // A node with no parent, or with a parent that is neither a subgraph nor a graph view,
        // counts as undirected.
        VisualGraphObjectContainer c = getParentContainer();
        if (c instanceof VisualSubgraph)
            return ((VisualSubgraph) c).getSubgraph().isDirected();
        else if (c instanceof VisualGraphView)
            return ((VisualGraphView) c).getGraph().isDirected();
        return false;
    }

    /**
     * get the visual node info object
     * 
     * @return the vni or null
     */
    public VisualNodeInfo getVisualNodeInfo()
    {
        return this.visualNodeInfo;
    }

    /**
     * set the visual node info object
     * 
     * @param vni
     *           the new visual node info object
     */
    public void setVisualNodeInfo(VisualNodeInfo vni)
    {
        this.visualNodeInfo = vni;
    }

    /**
     * the obvious accessor
     * 
     * @param id
     *           the port id to look for
     * @return the port having the id or null
     */
    public VisualPort getVisualPortByID(long id)
    {
        // Linear search that returns the first port with the ID, or null.
        Iterator it = visualports.iterator();
        while (it.hasNext())
        {
            VisualPort vp = (VisualPort) it.next();
            if (vp.getID() == id)
                return vp;
        }
        return null;
    }

    /**
     * the obvious accessor
     * 
     * @param name
     *           the name to look for
     * @return the port having the name or null
     */
    public VisualPort getVisualPortByName(String name)
    {
        int n = visualports.size();
        for (int i = 0; i < n; i++)
        {
            // Throws when a port's denotation name is null. A null argument matches nothing, and
            // the first match wins.
            VisualPort vp = (VisualPort) visualports.get(i);
            if (vp.getPort().getDenotation().getName().equals(name))
                return vp;
        }
        return null;
    }

    /**
     * the accessor
     * 
     * @return the list of visual ports
     */
    public List getVisualPorts()
    {
        // A read-only view backed by the live list, so later changes through setVisualPorts show
        // through it.
        return Collections.unmodifiableList(visualports);
    }

    /**
     * set this nodes ports
     * 
     * @param l
     *           the list of visual ports
     */
    public void setVisualPorts(List l)
    {
        // Both sets are built before visualports is cleared in place; otherwise the old membership
        // would be lost and no port would count as removed. Duplicates in l collapse in the sets
        // but stay in visualports.
        StableHashSet shsOld = new StableHashSet(visualports);
        StableHashSet shsNew = new StableHashSet(l);

        visualports.clear();
        visualports.addAll(l);

        // reset the nodes for all ports
        for (int i = 0; i < visualports.size(); i++)
        {
            // Every new port gets this node as its owner, including ports that were already
            // present. Only the two default port types carry that back-reference.
            VisualPort v = (VisualPort) visualports.get(i);
            if (v instanceof DefaultVisualPort)
                ((DefaultVisualPort) v).setVisualNode(this);
            else if (v instanceof DefaultVisualPortWrapper)
                ((DefaultVisualPortWrapper) v).setVisualNode(this);
        }

        // now compute the ports that are not in the new set, i.e. have to be
        // deleted
        List removedPorts = new ArrayList();
        // Removed ports are those in the old set but not the new one; added ports are the reverse.
        // A port present in both is neither removed nor added, so it fires no event.
        Iterator it = shsOld.iterator();
        while (it.hasNext())
        {
            VisualPort vp = (VisualPort) it.next();
            if (!shsNew.contains(vp))
                removedPorts.add(vp);
        }
        List addedPorts = new ArrayList();
        it = shsNew.iterator();
        while (it.hasNext())
        {
            Object p = it.next();
            if (!shsOld.contains(p))
                addedPorts.add(p);
        }

        // Graph bookkeeping and events run only while the node sits in a visual graph. Removals
        // are applied and announced before additions.
        DefaultVisualGraph dvg = getVisualGraphInternal();
        if (dvg != null)
        {
            dvg.internalRemoveVisualPorts(removedPorts);
            int m = removedPorts.size();
            for (int i = 0; i < m; i++)
                dvg.fireVisualPortRemoved(this, (VisualPort) removedPorts
                   .get(i));
            dvg.internalAddVisualPorts(addedPorts);
            m = addedPorts.size();
            for (int i = 0; i < m; i++)
                dvg.fireVisualPortAdded(this, (VisualPort) addedPorts.get(i));
        }
    }

    /**
     * add the listener for this node
     * 
     * @param vnl
     *           the new visualnode listener
     */
    public void addVisualNodeListener(VisualNodeListener vnl)
    {
        // The multiplexer combines listeners into one. The field is transient, so listeners are
        // not kept through serialization.
        this.visualNodeListener = GraphEventMultiplexer.multiplex(
           this.visualNodeListener, vnl);
    }

    /**
     * remove the listener for this node
     * 
     * @param vnl
     *           the visualnode listener be gone
     */
    public void removeVisualNodeListener(VisualNodeListener vnl)
    {
        this.visualNodeListener = GraphEventMultiplexer.unmultiplex(
           this.visualNodeListener, vnl);
    }

    /**
     * pick the visual port to use for an edge end dropped on this node.
     * 
     * @param option
     *           0 for the default port, 1 for a port chosen by direction
     * @param args
     *           the arguments: argument[1] the direction as Double,
     *           argument[2] the selection mode as Integer (1 picks the
     *           nearest port), argument[3] is the real drop point as
     *           Coordinate object, argument[4] is the edge being assigned,
     *           argument[5] boolean indicator if we drop the source,
     *           argument[6] the visual node on other end, if any at all
     * @return the visual port to use in the edge being dropped
     */

    public VisualPort reassignVisualPort(int option, Object[] args)
    {
        // Port choice for an edge end dropped on this node. Trailing entries of args are optional:
        // the edge (index 4), the source flag (index 5) and the other node (index 6) stay null
        // when args is too short or holds another type there, and each filter that needs them is
        // then skipped.
        VisualEdge ve = null;
        Boolean isFrom = null;
        VisualNode otherNode = null;

        // unpack the entities we'll need
        if (args.length >= 4 + 1 && args[4] instanceof VisualEdge)
            ve = (VisualEdge) args[4];
        if (args.length >= 5 + 1 && args[5] instanceof Boolean)
            isFrom = (Boolean) args[5];
        if (args.length >= 6 + 1 && args[6] instanceof VisualNode)
            otherNode = (VisualNode) args[6];

        // Only options 0 and 1 return here; any other option falls through to the
        // UnsupportedMethodException at the end.
        switch (option)
        {
            case 0:
            {
                // The third argument is 2 while the source is being assigned, 1 while the target
                // is, and 0 otherwise. The source flag wins when both flags are set.
                return VisualPortUtil.findDefaultPort(visualports, ve,
                   assigningSource ? 2 : assigningTarget ? 1 : 0);
            }

            case 1:
            {
                // args[1] is unboxed without a check, so option 1 requires a Double there;
                // anything else throws.
                double e = ((Double) args[1]).doubleValue();
                int m = 0;
                // With fewer than three args or a null mode (the fixed-direction predicates pass
                // null) the mode stays 0 and the first-match branch below is used. A non-null
                // args[2] must be an Integer.
                if (args.length >= 2 + 1 && args[2] != null)
                    m = ((Integer) args[2]).intValue();
                switch (m)
                {
                    case 1:
                    {
                        // collect the ports first
                        ArrayList ports = new ArrayList();
                        for (int i = 1; i < visualports.size(); i++)
                        {
                            VisualPort vp = (VisualPort) visualports.get(i);
                            if (isFrom == null || ve == null)
                            {
                                // do nothing
                            } else
                            {
                                PortDenotation pd = vp.getPort()
                                   .getDenotation();
                                // A port that does not already hold this edge is passed over when
                                // its cardinality for the dropped end is positive and already
                                // reached by its current degree on that side. A cardinality of
                                // zero never rules a port out here.
                                if (isFrom.booleanValue())
                                {
                                    // outdegree
                                    if (!vp.isRegistered(ve)
                                       && pd.getOutputCardinality() > 0
                                       && pd.getOutputCardinality() <= vp
                                          .getOutdegree(true))
                                        continue;
                                } else
                                {
                                    if (!vp.isRegistered(ve)
                                       && pd.getInputCardinality() > 0
                                       && pd.getInputCardinality() <= vp
                                          .getIndegree(true))
                                        continue;
                                }
                            }
                            // With a known node on the other end, only ports that point to that
                            // node are kept.
                            if (otherNode != null
                               && !vp.pointsToVisualNode(otherNode))
                                continue;
                            if (vp.getDenotation().isDirectionAccepted(e))
                                ports.add(vp);
                        }

                        // args[3] must be a Coordinate when mode 1 is used. If no collected port
                        // qualifies, the nearest-port search may return null, and the default port
                        // is used instead.
                        Coordinate c = (Coordinate) args[3];
                        // take the collected port nearest to the drop point
                        VisualPort vp = VisualPortUtil
                           .findShortestDistanceVisualPort(
                              getRootContainer(), c, ports, assigningSource,
                              assigningTarget);
                        if (vp != null)
                            return vp;
                        return VisualPortUtil.findDefaultPort(visualports, ve,
                           assigningSource ? 2 : assigningTarget ? 1 : 0);
                    }
                    default:
                    {
                        // return the first port accepting the direction and
                        // the role being assigned, else the default port
                        for (int i = 1; i < visualports.size(); i++)
                        {
                            VisualPort vp = (VisualPort) visualports.get(i);
                            if (otherNode != null
                               && !vp.pointsToVisualNode(otherNode))
                                continue;
                            PortDenotation pd = vp.getPort().getDenotation();
                            if (isFrom == null || ve == null)
                            {
                                // do nothing
                            } else
                            {
                                if (isFrom.booleanValue())
                                {
                                    // outdegree
                                    if (!vp.isRegistered(ve)
                                       && pd.getOutputCardinality() > 0
                                       && pd.getOutputCardinality() <= vp
                                          .getOutdegree(true))
                                        continue;
                                } else
                                {
                                    if (!vp.isRegistered(ve)
                                       && pd.getInputCardinality() > 0
                                       && pd.getInputCardinality() <= vp
                                          .getIndegree(true))
                                        continue;
                                }
                            }
                            if (vp.getDenotation().isDirectionAccepted(e))
                            {
                                // Besides direction, the port must suit the role being assigned:
                                // an output port while assigning the source, an input port while
                                // assigning the target. With neither flag set, no port passes, and
                                // the default port is returned.
                                if (!(assigningSource && pd.isOutputPort())
                                   && !(assigningTarget && pd.isInputPort()))
                                    continue;
                                return vp;
                            }
                        }
                        return VisualPortUtil.findDefaultPort(visualports, ve,
                           assigningSource ? 2 : assigningTarget ? 1 : 0);
                    }
                }
            }
        }
        throw new UnsupportedMethodException("unknown specifier");
    }

    /**
     * place the named ports on the node's bounding box
     */
    public void repositionVisualPorts()
    {
        // Ports are placed on the box after it has been offset by its own left and top. Only
        // default ports with the five listed names are moved; names match case-insensitively.
        Boundary b = getBoundingBox();
        Boundary b2 = b;
        b.offset(-b.left, -b2.top);
        // determine portnames we handle
        List l = getVisualPorts();
        Iterator it = l.iterator();
        while (it.hasNext())
        {
            VisualPort vp = (VisualPort) it.next();
            String name = vp.getPort().getDenotation().getName();
            if (vp instanceof DefaultVisualPort)
            {
                DefaultVisualPort dvp = (DefaultVisualPort) vp;
                if (name.equalsIgnoreCase("CenterPort"))
                    dvp.setCoordinate(new Coordinate(b.getCenterX(), b
                       .getCenterY()));
                else if (name.equalsIgnoreCase("SouthPort"))
                    dvp
                       .setCoordinate(new Coordinate(b.getCenterX(), b.bottom));
                else if (name.equalsIgnoreCase("NorthPort"))
                    dvp.setCoordinate(new Coordinate(b.getCenterX(), b.top));
                else if (name.equalsIgnoreCase("WestPort"))
                    dvp.setCoordinate(new Coordinate(b.left, b.getCenterY()));
                else if (name.equalsIgnoreCase("EastPort"))
                    dvp.setCoordinate(new Coordinate(b.right, b.getCenterY()));
            }
        }
    }

    /**
     * adjusting edges connected to this node
     */
    public void adjustEdges()
    {
        // A loop edge whose ends are both this node moves both ends. Otherwise only the end
        // attached here moves. The null check keeps an edge with no ends from counting as a loop.
        Iterator it = visualports.iterator();
        while (it.hasNext())
        {
            VisualPort vp = (VisualPort) it.next();
            List l = vp.getRegisteredVisualEdges();
            Iterator it1 = l.iterator();
            while (it1.hasNext())
            {
                VisualEdge ve = (VisualEdge) it1.next();
                if (ve.getVisualSource() != null
                   && ve.getVisualSource() == ve.getVisualTarget())
                    ve.updatePosition(true, true);
                else if (this == ve.getVisualSource())
                    ve.updatePosition(true, false);
                else if (this == ve.getVisualTarget())
                    ve.updatePosition(false, true);
            }
        }
    }

    /**
     * deep copy the visualnode
     * 
     * @param n
     *           the node to copy for
     * @return the copy
     */
    public VisualNode deepCopy(Node n)
    {
        // Uses the given model node as it is; only the visual side is copied.
        DefaultVisualNode vn = new DefaultVisualNode(n, this);
        return vn;
    }

    /**
     * copy the ports of another visualnode
     * 
     * @param vg
     *           the visual graph handed to the port copies
     * @param vis
     *           the visualnode we use to build our ports from
     * @param tbv
     *           the node to be complete
     */
    public void deepCopyPorts(VisualGraph vg, VisualNode vis, Node tbv)
    {
        // Each copied port is matched to the target node's port with the same ID, not by position.
        List visualPortsThere = vis.getVisualPorts();
        tbv.getPorts();
        // This replaces the list object, so a view obtained earlier from getVisualPorts keeps
        // showing the old ports.
        this.visualports = new ArrayList(vis.getVisualPorts().size());
        for (int i = 0; i < vis.getVisualPorts().size(); i++)
        {
            VisualPort vp_there = (VisualPort) visualPortsThere.get(i);
            VisualPort visualport = vp_there.deepCopy(this, vg, tbv
               .getPortByID(vp_there.getID()));
            this.visualports.add(visualport);
        }
    }

    /**
     * resets the port numbers of the node and of all visual ports
     */
    public void internalResetVisualPortNumbers()
    {
        // reset our node
        this.getNode().internalResetPortNumbers();

        // also reset locally
        Iterator it = this.visualports.iterator();
        while (it.hasNext())
        {
            VisualPort vp = (VisualPort) it.next();
            if (vp instanceof DefaultVisualPort)
                ((DefaultVisualPort) vp).setID(-1);
            else if (vp instanceof DefaultVisualPortWrapper)
                ((DefaultVisualPortWrapper) vp).setID(-1);
        }
    }

    /**
     * set the rule from the list of rules available to this graph model, do
     * some last-time binding here
     * 
     * @param s
     *           the rule name to set
     */
    public void setRule(String s)
    {
        super.setRule(s);
        Rule ru;
        // Flags are applied only when the registry knows the name and it is a NodeRule. An unknown
        // name leaves the composite's flags as they were.
        if (ruleregistry != null && (ru = ruleregistry.get(s)) != null
           && ru instanceof NodeRule)
        {
            NodeRule nr = (NodeRule) ru;
            c_proxy.setDeletable(nr.isDeletable());
            c_proxy.setMovable(nr.isMovable());
            c_proxy.setResizable(nr.isResizable());
            c_proxy.setSelectable(nr.isSelectable());
            // munge new ports drawing
            ((DefaultAbstractCompositeProxy) c_proxy)
               .setPortDrawingAllowed(nr.isDrawPorts());
        }
    }

    /**
     * deep copy this visualnode
     */
    public VisualGraphObject deepCopy()
    {
        DefaultVisualNode vn = new DefaultVisualNode(this);
        return vn;
    }

    /**
     * @see VisualNode#getSize()
     */
    public Size getSize()
    {
        return c_proxy.getSize();
    }

    /**
     * @see VisualNode#getLocation()
     */
    public Coordinate getLocation()
    {
        return c_proxy.getLocation();
    }

    /**
     * @see VisualNode#setLocation(Coordinate)
     */
    public void setLocation(Coordinate c)
    {
        // Pinned nodes ignore location changes, moves and layout.
        if (!isPinned()) c_proxy.setLocation(c);
    }

    /**
     * @see VisualNode#getBoundingBox
     */
    public Boundary getBoundingBox()
    {
        return basecomposite.getBoundingBox();
    }

    /**
     * @see com.fensanix.graph.view.VisualNode#getBoundingBox(int)
     */
    public BoundingBox getBoundingBox(int depth)
    {
        // Passes through only the low nine bits of depth (0x1 to 0x100). For example, a depth of
        // 0x203 becomes 0x3.
        int cproxyDepth = 0;
        if ((depth & 0x1) != 0)
        {
            cproxyDepth |= 0x1;
        }
        if ((depth & 0x2) != 0)
        {
            cproxyDepth |= 0x2;
        }
        if ((depth & 0x4) != 0)
        {
            cproxyDepth |= 0x4;
        }
        if ((depth & 0x8) != 0)
        {
            cproxyDepth |= 0x8;
        }
        if ((depth & 0x10) != 0)
        {
            cproxyDepth |= 0x10;
        }
        if ((depth & 0x20) != 0)
        {
            cproxyDepth |= 0x20;
        }
        if ((depth & 0x40) != 0)
        {
            cproxyDepth |= 0x40;
        }
        if ((depth & 0x80) != 0)
        {
            cproxyDepth |= 0x80;
        }
        if ((depth & 0x100) != 0)
        {
            cproxyDepth |= 0x100;
        }
        return getComposite().getBoundingBox(cproxyDepth);
    }

    /**
     * @see VisualNode#addToLocation
     */
    public void addToLocation(Size s)
    {
        if (!isPinned()) c_proxy.addToLocation(s);
    }

    /**
     * @see VisualNode#layout
     */
    public void layout(int left, int top, int right,
       int bottom)
    {
        if (!isPinned()) 
            c_proxy.layout(left, top, right, bottom);
    }

    /**
     * listener attributes changed callback
     * 
     * @param e
     *           the <code>AttributableOnSetEvent</code>
     */
    public void attributesChanged(AttributableOnSetEvent e)
    {
        // Edges are readjusted when geometry position or size changes, or when any Text or Font
        // attribute changes. The Geometry value must be an AttributeSet. One change can readjust
        // edges up to three times.
        AttributeSet as = e.getChangedAttributesTree();
        if (as != null)
        {
            Attribute a;
            Iterator b;
            AttributeSet as1;
            if ((a = as.get("Geometry")) != null)
            {
                // check for component specific attributes
                as1 = (AttributeSet) a.getValue();
                if (as1.get("X") != null || as1.get("Y") != null
                   || as1.get("Width") != null || as1.get("Height") != null)
                    adjustEdges();
            }
            if ((b = as.findNoThrow("*:Text")).hasNext())
                adjustEdges();
            if ((b = as.findNoThrow("*:Font")).hasNext())
                adjustEdges();
        }
        super.attributesChanged(e);
    }

    /*
     * @see com.fensanix.graph.view.VisualNode#setAttributes(com.fensanix.generic.attribute.AttributeSet)
     */
    public void setAttributes(AttributeSet as)
    {
        // The bounds are read before and after the update, and edges are moved only when they
        // differ.
        Boundary b = getBoundingBox();
        super.setAttributes(as);
        Boundary b1 = getBoundingBox();
        if (!b.equals(b1)) adjustEdges();
    }

    /**
     * the obvious stuff
     * @return the string
     */
    public String toString()
    {
        ArrayList s = new ArrayList();
        fillInDump(s, 0);
        StringBuffer sb = new StringBuffer();
        Iterator it = s.iterator();
        while (it.hasNext())
            sb.append(it.next().toString()).append("\n");
        return sb.toString();
    }

    /**
     * the dump aux
     * 
     * @param s
     *           the list to spit in
     * @param depth
     *           the indentation depth
     */
    void fillInDump(List s, int depth)
    {
        String indent = DefaultVisualGraph.makeIndent(depth);
        // Prints the proxy's class name after its last dot, or the full name when it ends with a
        // dot. Bit 0x80 of dump_state adds the model node details and bit 0x100 adds the ports.
        s.add(indent + "VisualNode" + " [" + Debug.hashcode(this) + "]"
           + " selected=" + getComposite().isSelected() + " proxy="
           + (c_proxy.getClass().getName().length() > c_proxy.getClass()
              .getName().lastIndexOf(".") + 1 ? c_proxy.getClass().getName()
              .substring(c_proxy.getClass().getName().lastIndexOf(".") + 1)
              : c_proxy.getClass().getName()) + " [" + Debug.hashcode(c_proxy)
           + "] " + " id=" + getID() + " visualgraphinternal="
           + Debug.hashcode(getVisualGraphInternal())
           + ((DefaultVisualGraph.dump_state & 0x80) != 0 ? " node="
              + (node == null ? "nil" : Long.toString(node.getID()))
              + " ["
              + Debug.hashcode(node)
              + "]"
              + " graphobject ["
              + Debug.hashcode(graphobject)
              + "]"
              : "")
           + " rule="
           + getRule()
           + " label="
           + (this.getNode() != null ? this.getNode().getLabel() : "nil"));
        // dump ports
        if ((DefaultVisualGraph.dump_state & 0x100) != 0)
        {
            s.add(indent + "visualports #" + visualports.size() + " {");
            // All default visual ports are dumped before any wrappers, whatever their order in the
            // list.
            Iterator it = visualports.iterator();
            while (it.hasNext())
            {
                Object e = it.next();
                if (e instanceof DefaultVisualPort)
                    ((DefaultVisualPort) e).fillInDump(s, depth + 1);
            }
            it = visualports.iterator();
            while (it.hasNext())
            {
                Object e = it.next();
                if (e instanceof DefaultVisualPortWrapper)
                    ((DefaultVisualPortWrapper) e).fillInDump(s, depth + 1);
            }
            s.add(indent + "}");
        }
        // check for being a group and dump it's contents
        if (this instanceof DefaultVisualSubgraph)
            ((DefaultVisualSubgraph) this).fillInDumpSubgraph(s, depth + 1);
    }

    /**
     * standard event firing
     * 
     * @param vg
     *           the parent
     */
    void fireVisualNodeAdded(VisualGraph vg)
    {
        VisualNodeEvent e = null;
        // The event is built only when someone will receive it. Type codes are 0 for node added, 1
        // for node removed, 2 for port added and 3 for port removed.
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(0, vg, this);

        if (this.visualNodeListener != null)
            visualNodeListener.visualNodeAdded(e);
        if (this.mediator != null) mediator.visualNodeAdded(e);
    }

    /**
     * standard event firing
     * 
     * @param vsg
     *           the parent
     */
    void fireVisualNodeAdded(VisualSubgraph vsg)
    {
        VisualNodeEvent e = null;
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(0, vsg, this);

        if (this.visualNodeListener != null)
            visualNodeListener.visualNodeAdded(e);
        if (this.mediator != null) mediator.visualNodeAdded(e);
    }

    /**
     * standard event firing
     * 
     * @param vg
     *           the parent
     */
    void fireVisualNodeRemoved(VisualGraph vg)
    {
        VisualNodeEvent e = null;
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(1, vg, this);

        if (this.visualNodeListener != null)
            visualNodeListener.visualNodeRemoved(e);
        if (this.mediator != null) mediator.visualNodeRemoved(e);
    }

    /**
     * standard event firing
     * 
     * @param vsg
     *           the parent
     */
    void fireVisualNodeRemoved(VisualSubgraph vsg)
    {
        VisualNodeEvent e = null;
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(1, vsg, this);

        if (this.visualNodeListener != null)
            visualNodeListener.visualNodeRemoved(e);
        if (this.mediator != null) mediator.visualNodeRemoved(e);
    }

    /**
     * standard event firing
     * 
     * @param vg
     *           the parent
     * @param vp
     *           the visualport
     */
    void fireVisualPortAdded(VisualGraph vg, VisualPort vp)
    {
        VisualNodeEvent e = null;
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(2, vg, this, vp);

        if (this.visualNodeListener != null)
            visualNodeListener.visualPortAdded(e);
    }

    /**
     * standard event firing
     * 
     * @param vsg
     *           the parent
     * @param vp
     *           the visualport
     */
    void fireVisualPortAdded(VisualSubgraph vsg, VisualPort vp)
    {
        VisualNodeEvent e = null;
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(2, vsg, this,
               vp);

        if (this.visualNodeListener != null)
            visualNodeListener.visualPortAdded(e);
    }

    /**
     * standard event firing
     * 
     * @param vg
     *           the parent
     * @param vp
     *           the visualport
     */
    void fireVisualPortRemoved(VisualGraph vg, VisualPort vp)
    {
        VisualNodeEvent e = null;
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(3, vg, this,
               vp);

        if (this.visualNodeListener != null)
            visualNodeListener.visualPortRemoved(e);
    }

    /**
     * standard event firing
     * 
     * @param vsg
     *           the parent
     * @param vp
     *           the visualport
     */
    void fireVisualPortRemoved(VisualSubgraph vsg, VisualPort vp)
    {
        VisualNodeEvent e = null;
        if (this.visualNodeListener != null || this.mediator != null)
            e = new VisualNodeEvent(3, vsg, this,
               vp);

        if (this.visualNodeListener != null)
            visualNodeListener.visualPortRemoved(e);
    }

    /**
     * check invariants
     */
    final void verifyVisualNode()
    {
        // Every entry that is not a DefaultVisualPort is cast to the wrapper type, so any other
        // port type throws here.
        Iterator it = visualports.iterator();
        while (it.hasNext())
        {
            Object e = it.next();
            if (e instanceof DefaultVisualPort)
            {
                DefaultVisualPort dvp = (DefaultVisualPort) e;
                if (dvp.getID() != dvp.getPort().getID())
                {
                    // The mismatch is printed with a full dump before the assertion, so the
                    // details are visible even if the check aborts.
                    System.err.println("visualport inconsistent: "
                       + dvp.getID());
                    System.err.println("dump: " + this);
                }
                Assert.check(dvp.getID() == dvp.getPort().getID());
            } else
            {
                DefaultVisualPortWrapper wp = (DefaultVisualPortWrapper) e;
                if (wp.wrappedport.getID() != wp.getPort().getID())
                {
                }
            }
        }
    }

    /**
     * wrap the composite for base features located there
     * 
     * @param c
     *           the composite to wrap
     * @return the wrapping copmposite
     */
    private final Composite wrapComposite(Composite c)
    {
        // Subgraph composites are used as they are, without a proxy. Otherwise the checks run
        // table, then group, then label, so a composite of several kinds gets the first matching
        // proxy. Anything else gets the plain proxy.
        if (c == null)
            return null;
        else if (c instanceof VisualSubgraphComposite) 
            return c;
        else if (c instanceof CompositeSwimLane
           || c instanceof CompositeSwimLanePool)
            Assert.fail();
        if (c instanceof CompositeTable)
            return new DefaultVisualNodeCompositeTableProxy(this,
               (CompositeTable) c);
        else if (c instanceof CompositeGroup)
            return new DefaultVisualNodeCompositeGroupProxy(this,
               (CompositeGroup) c);
        else if (c instanceof CompositeLabel)
            return new DefaultVisualNodeCompositeLabelProxy(this,
               (CompositeLabel) c);
        return new DefaultVisualNodeCompositeProxy(this, c);
    }

    /**
     * bridge impl
     * @param portID the port
     * @return the coordinate for it
     */
    public Coordinate getPortCoordinate(long portID)
    {
        VisualPort vp;
        if ((vp = getVisualPortByID(portID)) != null)
        {
            // The coordinate is returned with the components of the port's bounding-box
            // coordinate; null means no port has the ID.
            Coordinate coord = vp.getCoordinate();
            coord.components = vp.getBoundingBoxCoordinate().components;
            return coord;
        }
        else return null;
    }

    /**
     * get the direction from the port's denotation
     * @param portID the port
     * @return the interval based direction(s)
     */
    public double[] getPortDirection(long portID)
    {
        // Null when no port has the ID.
        VisualPort vp;
        if ((vp = getVisualPortByID(portID)) != null)
            return vp.getDenotation().getBoundedInterval();
        else return null;
    }

    /**
     * port ids as array
     * @return the ids as array
     */
    public long[] getPorts()
    {
        // IDs follow the order of the visual port list.
        long[] result = new long[visualports.size()];
        for(int i = 0; i< result.length; i++)
            result[i] = ((VisualPort)visualports.get(i)).getID();
        return result;
    }

    /**
     * determine whether this visual object is a complex group
     * @return true, if it is
     */
    public boolean isGroup()
    {
        // Only subgraph nodes count as groups.
        return this instanceof DefaultVisualSubgraph;
    }
}
