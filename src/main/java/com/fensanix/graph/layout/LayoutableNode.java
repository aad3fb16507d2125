package com.fensanix.graph.layout;

import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

/**
 * 
 * This interface applies the <a href="Layoutable.html">Layoutable</a> interface
 * to nodes and adds some functionalities specific to nodes.
 * 
 * 
 * @see com.fensanix.graph.view.VisualNode
 * @see com.fensanix.graph.view.VisualGraph
 * @see com.fensanix.graph.layout.LayoutableGraph
 * 
 */
public interface LayoutableNode extends Layoutable {
    
    /**
     * Bit flags for getBoundingBox(int). Combine them with bitwise OR.
     */
    public final static int BBOXMASK_INCLUDE_EXTERNALS_LEFT = 0x00000001;

    
    public final static int BBOXMASK_INCLUDE_EXTERNALS_TOP = 0x00000002;
    
    
    public final static int BBOXMASK_INCLUDE_EXTERNALS_RIGHT = 0x00000004;
    
    
    public final static int BBOXMASK_INCLUDE_EXTERNALS_BOTTOM = 0x00000008;

    
    public final static int BBOXMASK_INCLUDE_EXTERNALS_FRONT = 0x00000010;

    
    public final static int BBOXMASK_INCLUDE_EXTERNALS_BACK = 0x00000020;

    
    public final static int BBOXMASK_INCLUDE_STROKE = 0x00000040;
    
    
    public final static int BBOXMASK_INCLUDE_MARKER = 0x00000080;
    
    
    public final static int BBOXMASK_INCLUDE_SHADOW = 0x00000100;
    
    
    /**
     * All nine flags together: 0x1FF equals 0x3F | 0x40 | 0x80 | 0x100.
     */
    public final static int BBOXMASK_INCLUDE_ALL = 0x000001FF;
    
    
    /**
     * The six EXTERNALS flags, 0x01 through 0x20 ORed together, without the stroke, marker or
     * shadow flags.
     */
    public final static int BBOXMASK_INCLUDE_EXTERNALS_ALL = 0x0000003F;
    
    
    public Coordinate getLocation();
    
    
    public void setLocation(Coordinate coordinate);
    
    
    public Size getSize();
    
    
    public Boundary getBoundingBox();
    
    
    public BoundingBox getBoundingBox(int includeMask);
    
    
    public void layout(int x, int y, int width, int height);
    
    
    /**
     * Every id an edge names as its port must have a non-null getPortDirection result. Otherwise
     * LayoutUtil.getEdgeDirection throws a DynamicException that lists the ids returned here.
     */
    public long[] getPorts();
    
    
    /**
     * This method returns an array of double values containing exactly two elements.
     * A return value of NULL or an array with other than two elements are undefined.
     * The first value is the lower angle threshold for this port returned by getPorts()
     * and the second value is a upper angle threshold for this port.
     * This LayoutableNode object has to ensure that the angle thresholds of different 
     * ports differ, i.e. that each port occupies a unique scope of angle values.
     * 
     * @param portID    the ID of the port for which the angle range is requested
     * 
     * @return 
     */
    public double[] getPortDirection(long portID);
    
    
    /**
     * The returned coordinate does not have to be attached to the edges
     * it is connected with, thus does not have to be equal to the coordinates
     * returned by the getCoordinates() method. Instead, for this and the
     * getCoordinates() operations their coordinates are just floating, the topology 
     * must be encapsuated. 
     * 
     * @param portID    the ID of the port for which the coordinate is requested
     * 
     * @return the coordinate of this port relative to the boundary of this node
     */
    public Coordinate getPortCoordinate(long portID);
    
    
}
