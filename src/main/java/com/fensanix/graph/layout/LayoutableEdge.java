package com.fensanix.graph.layout;

import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

/**
 * 
 * This interface applies the <a href="Layoutable.html">Layoutable</a> interface
 * to edges and adds some functionalities specific to edges. 
 * 
 * @see com.fensanix.graph.view.VisualEdge
 * @see com.fensanix.graph.view.VisualGraph
 * @see com.fensanix.graph.layout.LayoutableGraph
 *  
 */
public interface LayoutableEdge extends Layoutable {
    
    /**
     * Label position codes: FREE is 0, then HEAD, TAIL and CENTER each take three consecutive
     * values for the plain, START and END variants (1 to 3, 4 to 6, 7 to 9).
     */
    public final static int LABEL_POSITION_FREE = 0;
    
    
    public final static int LABEL_POSITION_HEAD = 1;
    
    
    public final static int LABEL_POSITION_HEAD_START = 2;
    
    
    public final static int LABEL_POSITION_HEAD_END = 3;

    
    public final static int LABEL_POSITION_TAIL = 4;
    
    
    public final static int LABEL_POSITION_TAIL_START = 5;
    
    
    public final static int LABEL_POSITION_TAIL_END = 6;
    
    
    public final static int LABEL_POSITION_CENTER = 7;
    
    
    public final static int LABEL_POSITION_CENTER_START = 8;
    
    
    public final static int LABEL_POSITION_CENTER_END = 9;
    
    
    /**
     * Edge type codes 0 to 3, with DYNAMIC as 0, for getType and setType.
     * NodeLayout.getPreferEdgeType returns a preferred edge type.
     */
    public final static int EDGE_TYPE_DYNAMIC = 0;
    
    
    public final static int EDGE_TYPE_STRAIGHT = 1;
    
    
    public final static int EDGE_TYPE_ORTHOGONAL = 2;
    
    
    public final static int EDGE_TYPE_CURVE = 3;
    
    
    /**
     * LayoutUtil.getEdgeDirection reads this node for the source end. It returns NONE when this
     * node is null or when the source port id is -1.
     */
    public LayoutableNode getSourceNode();
    
    
    /**
     * Target counterpart of getSourceNode for LayoutUtil.getEdgeDirection, with the same null and
     * -1 rule applied to the target port id.
     */
    public LayoutableNode getTargetNode();
    
    
    public LayoutableNode getInnerSourceNode();
    
    
    public LayoutableNode getInnerTargetNode();
    
    
    public Coordinate[] getCoordinates();
    
    
    public void setCoordinates(Coordinate[] coordinates);
    
    
    public int getCoordinateCount();
    
    
    public Coordinate getCoordinateAt(int index);

    
    public void setCoordinateAt(int index, Coordinate coordinate);

    
    public void insertCoordinate(int index, Coordinate coordinate);
    
    
    public void insertCoordinate(int index, Coordinate coordinate, Coordinate[] path);
    
    
    public void removeCoordinate(int index);
    
    
    public void removeCoordinates(int beginIndex, int endIndex);
    
    
    public int getType();
    
    
    public void setType(int type);
    
    
    /**
     * Returns the id of the source port of this edge.
     * If this is set, then it has to(!) correspond to a layoutable from
     * the <a href="LayoutableNode.html">LayoutableNode.getPorts()</a> method.
     * 
     * @return
     */
    public long getSourcePortId();

    
    /**
     * Returns the id of the target port of this edge.
     * If this is set, then it has to(!) correspond to a layoutable from
     * the <a href="LayoutableNode.html">LayoutableNode.getPorts()</a> method.
     *  
     * @return
     */
    public long getTargetPortId();

    
    /**
     * 
     * @param portId
     * @return  true iff the source port of this edge has been successfully reassigned 
     *          to the port which corresponds to the given port ID.
     */
    public boolean reassignSourcePortByID(long portId);
    
    
    /**
     * 
     * @param portId
     * @return  true iff the target port of this edge has been successfully reassigned to 
     *          the port which corresponds to the given port ID.
     */
    public boolean reassignTargetPortByID(long portId);
    
    
    /**
     * Reassigns the source port of this edge to the first port which matches the predicate.
     * If the predicate evaluates for every port to null (which probably means that there
     * are no suitable ports at all) then the behaviour depends on the implementation:
     * Most of the edge implementations will simply do nothing in this case (as long as port 
     * re-assignment is not supported), but there are exceptions for this non-standard behaviour,
     * especially in the case where there is no port assigned yet at all:
     * If the <a href="LayoutableNode.html">LayoutableNode.getPorts()</a> method 
     * returns an empty list or an array of NULL values then the source node of this edge 
     * will have to be returned by this sourcePort method. This supports both the ideas 
     * to allow any arbitrary set of ports and the hints that there might be no ports at all.
     * 
     * @param whichPort a predicate which is used to determine the source port of this edge
     * 
     * @return  true iff the source port of this edge has been successfully reassigned to the
     *          first port which matches the predicate.
     */
    public boolean reassignSourcePortByPredicate(VisualPortAssignmentPredicate whichPort);
    
    
    /**
     * Reassigns the target port of this edge to the first port which matches the predicate.
     * If the predicate evaluates for every port to null (which probably means that there
     * are no suitable ports at all) then the behaviour depends on the implementation:
     * Most of the edge implementations will simply do nothing in this case (as long as port 
     * re-assignment is not supported), but there are exceptions for this non-standard behaviour,
     * especially in the case where there is no port assigned yet at all:
     * If the <a href="LayoutableNode.html">LayoutableNode.getPorts()</a> method 
     * returns an empty list or an array of NULL values then the target node of this edge 
     * will have to be returned by this targetPort method. This supports both the ideas 
     * to allow any arbitrary set of ports and the hints that there might be no ports at all.
     * 
     * @param whichPort a predicate which is used to determine the target port of this edge
     * 
     * @return  true iff the target port of this edge has been successfully reassigned to the
     *          first port which matches the predicate.
     */
    public boolean reassignTargetPortByPredicate(VisualPortAssignmentPredicate whichPort);
    

    /**
     * This method re-assigns the source port of this edge by an angular positioning
     * relative to the node located at the other side of this edge. If this edge
     * is a LOOP then the center point of the source node is used instead.
     * 
     * @param viewerAngle   the (rotated) angle from the eye viewer to the node on
     *                      the other side of this edge
     * 
     * @return the coordinate of the new port assignment.
     */
    public Coordinate reassignSourceToPortByAngle(double viewerAngle);
    
    
    /**
     * This method re-assigns the target port of this edge by an angular positioning
     * relative to the node located at the other side of this edge. If this edge
     * is a LOOP then the center point of the target node is used instead.
     * 
     * @param viewerAngle   the (rotated) angle from the eye viewer to the node on
     *                      the other side of this edge
     * 
     * @return the coordinate of the new port assignment.
     */
    public Coordinate reassignTargetToPortByAngle(double viewerAngle);
    
    
    
    /**
     * This method changes both ends of this edge to the next available ports (if any).
     * This effects a port rotation by one position, either left-handed or right-handed.
     * 
     */
    public void reassignToNextPort();
        
    
    /**
     * This method returns true iff this edge has a detached appearance which means that
     * the according edge should be shown if possibly by not connecting both ends to any
     * node but to the actual cursor location only. If a cursor location is not available 
     * for this edge then this method should behave like there is no detached appearance.
     * 
     * @return true iff this edge has a detached appearance
     */
    public boolean isDetached();
    
    
    public int getLabelPositioning();
    
    
    public int getLabelAnchor();

    
    public int getLabelPlacement();

    
    public void layoutLabel(Coordinate labelLocation);
    
    
    public boolean hasLabel();
    
    
    public Size getLabelSize();
    
    
    public Coordinate getLabelLocation();
    
    
    public int getMarkerBeginSize();
    
    
    public int getMarkerEndSize();
    
    
}
