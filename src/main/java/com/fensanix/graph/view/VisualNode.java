package com.fensanix.graph.view;

import com.fensanix.composite.Composite;
import com.fensanix.graph.event.VisualNodeListener;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.model.Node;

import java.util.List;

/**
 * Visual side of a model Node, usable by layouts. It exposes ports, listeners, adjacency lists and
 * degrees, both plain and in hierarchical context.
 */
public interface VisualNode extends VisualGraphObject, LayoutableNode {
    /**
     * Port kind constants.
     */
    public static final int DEFAULT_PORT                = 0;
    public static final int DIRECTION_PORT              = 1;
    
    /**
     * Argument constants. Both shortest path variants are distinct from NO_ARGUMENT, which is 0.
     */
    public static final int NO_ARGUMENT                 = 0;
    public static final int SHORTESTPATH_ARGUMENT       = 1;
    public static final int SHORTESTPATH_ARGUMENT_FLAT  = 2;
    
    
    /**
     * @return the composite of this class
     */
    public Composite getComposite();

    
    /**
     * @return the model of this class  
     */
    public Node getNode();

    
    /**
     * @param countLoops
     * @return degree of this VisualNode
     */
    public int getDegree(boolean countLoops);

    
    /**
     * 
     * @param countLoops
     * @return inDegree of this VisualNode
     */
    public int getIndegree(boolean countLoops);

    
    /**
     * 
     * @param countLoops
     * @return outDegree of this VisualNode
     */
    public int getOutdegree(boolean countLoops);
    
    
    /**
     * 
     * @param countLoops
     * @return degree of this VisualNode in hierarchical-context
     */
    public int getHierarchicalDegree(boolean countLoops);

    
    /**
     * 
     * @param countLoops
     * @return indegree of this VisualNode in hierarchical-context
     */
    public int getHierarchicalIndegree(boolean countLoops);

    
    /**
     * 
     * @param countLoops
     * @return outDegree of this VisualNode in hierarchical-context
     */
    public int getHierarchicalOutdegree(boolean countLoops);
       
    
    /**
     * @return this nodes adjacent visual edges
     */
    public List getAdjacentVisualEdges();

    
    /**
     * @return this nodes adjacent visual nodes
     */
    public List getAdjacentVisualNodes();

    
    /**
     * @return this nodes inbound visual edges
     */
    public List getInboundVisualEdges();

    
    /**
     * @return this nodes outbound visual edges
     */
    public List getOutboundVisualEdges();

    
    /**
     * @return this nodes inbound visual nodes
     */
    public List getInboundVisualNodes();

    
    /**
     * @return this nodes outbound visual nodes
     */
    public List getOutboundVisualNodes();

    
    /**
    * @return returns the VisualNodeInfo attached to this VisualNode
    */
    public VisualNodeInfo getVisualNodeInfo();
    
    
    /**
     * set VisualNodeInfo
     * 
     * @param vniNew
     */
    
    public void setVisualNodeInfo(VisualNodeInfo vniNew);

    
    /**
    * @param id the VisualPort id of the VisualPort to be retrieved from this VisualNode
    * @return the VisualPort with the given id or null if no such exists
    */
    public VisualPort getVisualPortByID(long id);

    
    /**
     * 
     * @param name
     * @return the visualPort with the given name
     */
    public VisualPort getVisualPortByName(String name);

    
    /**
    * @return the set of VisualPorts of this VisualNode
    */
    public List getVisualPorts();

    /**
     * (Re)set the graphical port representations of this node.
     * 
     * @param visualPorts
     *            list of VisualPorts
     * 
     */
    public void setVisualPorts(List visualPorts);
    
    
    /**
     * 
     * @param vnl - the VisualNodeListener to register with this VisualNode
     */
    public void addVisualNodeListener(VisualNodeListener vnl);

    
    /**
     * 
     * @param vnl - the VisualNodeListener to remove from this VisualNode
     */
    public void removeVisualNodeListener(VisualNodeListener vnl);

    
    /**
     * @param count
     * @param graphicProperties
     * 
     * @return VisualPort
     */
    public VisualPort reassignVisualPort(int count, Object[] graphicProperties);
    
    /**
     * Reposition the graphical ports of this node.
     * 
     *
     */
    public void repositionVisualPorts();

    
    /**
     * update the adjacent edges of this visual node after a change of the position
     */
    public void adjustEdges();
    
    
    /**
     * deepcopy
     * 
     * @param copyNode
     * @return VisualNode
     */
    public VisualNode deepCopy(Node copyNode);
    
    /**
     * Copies this node's ports onto copyVisualNode, given the copied graph and the copied model
     * node.
     */
    public void deepCopyPorts(VisualGraph copyGraph, VisualNode copyVisualNode, Node copyNode);
    
    public void internalResetVisualPortNumbers();
}
