package com.fensanix.graph.view;

import com.fensanix.composite.Composite;
import com.fensanix.composite.geometry.PunctualGeometryItem;
import com.fensanix.graph.model.Port;
import com.fensanix.graphics.Coordinate;

import java.util.List;

/**
 * Connection point on a VisualNode to which VisualEdges register. A port may wrap another across
 * supergraph and subgraph levels. getDepth counts that chain, and the deepest methods resolve it.
 * DRAWINGSTATE_FREE, FORBIDDEN and HIT are 10 to 12, apart from NONE, which is 0.
 */
public interface VisualPort extends PunctualGeometryItem {
    /** DRAWINGSTATE_NONE state constant. */
    public static final int DRAWINGSTATE_NONE         = 0;
    /** DRAWINGSTATE_FREE state constant. */
    public static final int DRAWINGSTATE_FREE         = 10;
    /** DRAWINGSTATE_FORBIDDEN state constant. */
    public static final int DRAWINGSTATE_FORBIDDEN    = 11;
    /** DRAWINGSTATE_HIT state constant. */
    public static final int DRAWINGSTATE_HIT          = 12;
    	
	/**
	 * @return the id of this class 
	 */
	public long getID();
	
	/**
	 * @return the graphical attributes of this class 
	 */
	public VisualPortDenotation getDenotation();
	
	/**
	 * @return the model of this class 
	 */
	public Port getPort();
	
	/**
	 * @return the visual node to which this class is currently attached
	 */
	public VisualNode getVisualNode();
	
	/**
	 * @return the global drawing coordinate of this class 
	 */
	public Coordinate getCoordinate();
	
	/**
	 * @return the coordinate of the boundingbox of this class.
	 */
	public Coordinate getBoundingBoxCoordinate();
	
	/**
	 * @return composite for this Class
	 */
	public Composite getComposite();
	   
    /**
     * @return degree of this VisualPort
     */
    public int getDegree(boolean countLoops);

    
    /**
     * 
     * @return inDegree of this VisualPort
     */
    public int getIndegree(boolean countLoops);

    
    /**
     * 
     * @return outDegree of this VisualPort
     */
    public int getOutdegree(boolean countLoops);
    
    
    /**
     * 
     * @return degree of this VisualPort in hierarchical-context
     */
    public int getHierarchicalDegree(boolean countLoops);

    
    /**
     * 
     * @return indegree of this VisualPort in hierarchical-context
     */
    public int getHierarchicalIndegree(boolean countLoops);

    
    /**
     * 
     * @return outDegree of this VisualPort in hierarchical-context
     */
    public int getHierarchicalOutdegree(boolean countLoops);

    
	/**
	 * @param ve
	 * @return true if ve is a registered VisualEdge 
	 */
	public boolean isRegistered(VisualEdge ve);
	
	/**
	 * @return a copy of the Collection of registered VisualEdges of this VisualPort
	 */
	public List getRegisteredVisualEdges();
	
	/**
	 * @return the number of the registered VisualEdges
	 */
	public int getRegisteredVisualEdgeCount();
	
	/**
	 * get the drawing state of this vgo
	 * @return drawing state
	 */
	public int getDrawingState();
	
	
	/**
	 * set drawing state of this class
	 * 
	 * @param drawingState
	 */
	public void setDrawingState(int drawingState);

	/**
	 * Returns the deepest wrapped VisualPort instance. 
	 * @warning Only legal if epsVisualNode is a Supergraph
	 * @return VisualPort
	 */
	public VisualPort getWrappedVisualPort();
	
	/**
	 * @return the deepest wrapped VisualNode of the epsVisualNode.
	 * @warning Only legal if epsVisualNode is a Subgraph
	 */
	public VisualNode getWrappedVisualNode();
	
	/**
	 * Returns true if the deepest wrapped VisualPort instance refers to vp.
	 * @return boolean
	 */
	public boolean pointsToVisualPort(VisualPort vp);
	
	/**
	 * @return true if the deepest wrapped VisualNode instance refers to vn.
	 */
	public boolean pointsToVisualNode(VisualNode vn);
		
	/**
	 * @return the depth of a Supergraph/Subgraph chain starting from a deeper
	 * 		   instance of VisualPort in respect to the actual instance.
	 */	
	public int getDepth();
	
	/**
	 * @return the deepest epsVisualPort in egVisualPort
	 */
	public VisualPort getDeepestVisualPort();
	
	/**
	 * @return the deepest epsVisualNode in egVisualPort
	 */
	public VisualNode getDeepestVisualNode();
	
	/**
	 * Create a deep copy of this port.
	 * 
	 * @param vnDeepCopy
	 * @param vgDeepCopy
	 * @param portDeepCopy
	 * @return the copied VisualPort
	 */
	public VisualPort deepCopy(VisualNode vnDeepCopy, 
			                   VisualGraph vgDeepCopy,
			                   Port portDeepCopy);	
}
