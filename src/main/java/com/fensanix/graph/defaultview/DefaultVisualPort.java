/*
 * Models a port drawn on a visual node: it holds the port's coordinate, a composite with a 200 by
 * 200 outlined rectangle centred on that coordinate, a free-form map of geometry values and the
 * list of visual edges registered on it. Degree queries count the registered edges, and the
 * hierarchical variants climb through enclosing subgraphs by way of their wrapper ports. The copy
 * constructors deep-copy the denotation, geometry values and composite; one of them also rebinds
 * edges through a target graph by ID. The owning node must be set before any bounding-box
 * coordinate or dump is requested.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.composite.coordinate.CoordinateSystemUtilities;
import com.fensanix.composite.coordinate.ScaleUtilities;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortDenotation;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class DefaultVisualPort implements VisualPort, Serializable {
    private final VisualPortDenotation denotation;
    private final Port port;
    /**
     * Holds VisualEdge objects added by register and removed by unregister; every degree count
     * iterates this list, and since add does no check, the same edge can be counted twice.
     */
    private final List visualEdges;
    private VisualNode visualNode;
    private long id;
    /**
     * Never replaced after construction: getCoordinate hands out copies and setCoordinate writes
     * into its components in place.
     */
    private Coordinate coordinate;
    /**
     * Free-form per-port store; the copy constructors replace it with a map of cloned entries.
     */
    private Map geometryValues = new HashMap();
    private int drawingState;
    /**
     * Drawing of the port, built in the first constructor and deep-copied with events disabled in
     * the others.
     */
    private Composite composite;

    /**
     * The same x and y become both the stored coordinate and the centre of the composite, so the
     * two start out in sync.
     */
    DefaultVisualPort(VisualPortDenotation visualPortDenotation, int x, int y, Port port) {
        this.denotation = visualPortDenotation;
        this.coordinate = new Coordinate(x, y);
        this.port = port;
        visualEdges = new ArrayList();
        CompositeFactory compositeFactory = CompositeFactory.newInstance();
        try {
            // The rectangle and both linear scales of the coordinate system span 0 to 200, so one
            // rectangle unit equals one scale unit.
            int width = 200, height = 200;
            Rect2D rect2D = new Rect2D(0, 0, width, height);
            rect2D.setStroke(StrokeFormat.DEFAULT_STROKE_FORMAT);
            rect2D.setPaint(PaintFormat.DEFAULT_PAINT_FORMAT_BLACK);
            composite = compositeFactory.newComposite(CoordinateSystemPool.parse(CoordinateSystemUtilities.getCanonicalDescription(
                    ScaleUtilities.getCanonicalDescription("Lin", 0.0, (double) width),
                    ScaleUtilities.getCanonicalDescription("Lin", 0.0, (double) height))));
            composite.disableAttributableEvents();
            // With height 200, both half-height arguments evaluate to 100.
            composite.setBoundingBox(0, height / 2, 0, height / 2);
            composite.centerAtLocation(new Coordinate(x, y));
            composite.addPrimitive(rect2D);
        } catch (CoordinateSystemParseException e) {
        }
        drawingState = 0;
        // The visual port takes its ID from the model port.
        this.id = port.getID();
    }

    /**
     * Copy used by the package-level deepCopy: keeps the source ID, takes a fresh Coordinate copy
     * and leaves the edge list empty, so edges must be registered again afterwards.
     */
    DefaultVisualPort(Port port, VisualNode visualNode, DefaultVisualPort source) {
        this.id = source.id;
        this.denotation = source.getDenotation().deepCopy();
        this.coordinate = source.getCoordinate();
        internalDeepCopyGeometryValues(source.geometryValues);
        this.port = port;
        this.visualNode = visualNode;
        this.visualEdges = new ArrayList();
        drawingState = 10;
        this.composite = source.composite.deepCopy();
        composite.disableAttributableEvents();
    }

    /**
     * Copy used by the public deepCopy; with a graph given, it rebinds each source edge to the
     * edge with the same ID in that graph.
     */
    DefaultVisualPort(Port port, VisualNode visualNode, VisualGraph visualGraph, DefaultVisualPort source) {
        this.id = source.id;
        this.denotation = source.getDenotation().deepCopy();
        this.coordinate = source.getCoordinate();
        internalDeepCopyGeometryValues(source.geometryValues);
        this.port = port;
        this.visualNode = visualNode;
        this.visualEdges = new ArrayList();
        // With a null graph, the copy has no registered edges.
        if (visualGraph != null) {
            for (int i = 0; i < source.visualEdges.size(); i++) {
                VisualEdge edge = (VisualEdge) source.visualEdges.get(i);
                VisualEdge vedge;
                // A regular edge wins over an isolated one with the same ID; if neither lookup
                // finds the ID, the null result is still added, so the list stays index-aligned
                // with the source.
                if ((vedge = visualGraph.getVisualEdgeByID(edge.getID())) == null) {
                    vedge = visualGraph.getIsolatedVisualEdgeByID(edge.getID());
                }
                this.visualEdges.add(vedge);
            }
        }
        this.composite = source.composite.deepCopy();
        composite.disableAttributableEvents();
    }

    public long getID() {
        return id;
    }

    public VisualPortDenotation getDenotation() {
        return denotation;
    }

    public Port getPort() {
        return port;
    }

    public VisualNode getVisualNode() {
        return visualNode;
    }

    /**
     * Uses the owning node's current bounding box, so visualNode must be non-null; the first
     * constructor leaves it unset until setVisualNode is called.
     */
    public Coordinate getBoundingBoxCoordinate() {
        return getBoundingBoxCoordinate(visualNode.getComposite().getBoundingBox());
    }

    public Composite getComposite() {
        return composite;
    }

    /**
     * With dangling edges excluded, edges lacking a source or a target are skipped; for example
     * three registered edges, one with a null target, give 2 here and 3 when dangling edges are
     * included.
     */
    public int getDegree(boolean withDanglingEdges) {
        int degree = 0;
        if (withDanglingEdges == false) {
            for (Iterator iter = visualEdges.iterator(); iter.hasNext(); ) {
                VisualEdge edge = (VisualEdge) iter.next();
                if (edge.getVisualSource() == null || edge.getVisualTarget() == null) {
                    continue;
                }
                degree++;
            }
        } else {
            degree = visualEdges.size();
        }
        return degree;
    }

    /**
     * Matches this port by identity against each edge's target port; a self-loop on this port
     * counts once here and once in getOutdegree, yet only once in getDegree.
     */
    public int getIndegree(boolean withDanglingEdges) {
        int indegree = 0;
        if (withDanglingEdges == false) {
            for (Iterator iter = visualEdges.iterator(); iter.hasNext(); ) {
                VisualEdge edge = (VisualEdge) iter.next();
                if (edge.getVisualSource() == null || edge.getVisualTarget() == null) {
                    continue;
                }
                if (this == edge.getVisualTargetPort()) {
                    indegree++;
                }
            }
        } else {
            for (Iterator iter = visualEdges.iterator(); iter.hasNext(); ) {
                VisualEdge edge = (VisualEdge) iter.next();
                if (this == edge.getVisualTargetPort()) {
                    indegree++;
                }
            }
        }
        return indegree;
    }

    /**
     * Mirror of getIndegree, matching this port against each edge's source port instead.
     */
    public int getOutdegree(boolean withDanglingEdges) {
        int outdegree = 0;
        if (withDanglingEdges == false) {
            for (Iterator iter = visualEdges.iterator(); iter.hasNext(); ) {
                VisualEdge edge = (VisualEdge) iter.next();
                if (edge.getVisualSource() == null || edge.getVisualTarget() == null) {
                    continue;
                }
                if (this == edge.getVisualSourcePort()) {
                    outdegree++;
                }
            }
        } else {
            for (Iterator iter = visualEdges.iterator(); iter.hasNext(); ) {
                VisualEdge edge = (VisualEdge) iter.next();
                if (this == edge.getVisualSourcePort()) {
                    outdegree++;
                }
            }
        }
        return outdegree;
    }

    /**
     * Starts from this port's own degree, then, while the parent container is a subgraph holding a
     * wrapper port for the current node and port ID, adds the wrapper's degree and moves up one
     * level. For example, 2 local edges plus a wrapper with 1 edge, whose node sits directly in a
     * plain graph, give 3.
     */
    public int getHierarchicalDegree(boolean withDanglingEdges) {
        VisualGraphObjectContainer parent = visualNode.getParentContainer();
        VisualNode currentVisualNode = visualNode;
        VisualPort wrapper;
        VisualPort currentVisualPort = this;
        int degree = getDegree(withDanglingEdges);
        while (parent instanceof VisualSubgraph && (wrapper = ((VisualSubgraph) parent).getVisualPortWrapperByInnerVisualNodeAndPortID(currentVisualNode, currentVisualPort.getID())) != null) {
            currentVisualNode = wrapper.getVisualNode();
            currentVisualPort = wrapper;
            parent = currentVisualNode.getParentContainer();
            degree += wrapper.getDegree(withDanglingEdges);
        }
        return degree;
    }

    /**
     * Same upward walk as getHierarchicalDegree, summing indegrees of this port and of each
     * wrapper port found.
     */
    public int getHierarchicalIndegree(boolean withDanglingEdges) {
        VisualGraphObjectContainer parent = visualNode.getParentContainer();
        VisualNode currentVisualNode = visualNode;
        VisualPort wrapper;
        VisualPort currentVisualPort = this;
        int indegree = getIndegree(withDanglingEdges);
        while (parent instanceof VisualSubgraph && (wrapper = ((VisualSubgraph) parent).getVisualPortWrapperByInnerVisualNodeAndPortID(currentVisualNode, currentVisualPort.getID())) != null) {
            currentVisualNode = wrapper.getVisualNode();
            currentVisualPort = wrapper;
            parent = currentVisualNode.getParentContainer();
            indegree += wrapper.getIndegree(withDanglingEdges);
        }
        return indegree;
    }

    /**
     * Same upward walk as getHierarchicalDegree, summing outdegrees of this port and of each
     * wrapper port found.
     */
    public int getHierarchicalOutdegree(boolean withDanglingEdges) {
        VisualGraphObjectContainer parent = visualNode.getParentContainer();
        VisualNode currentVisualNode = visualNode;
        VisualPort wrapper;
        VisualPort currentVisualPort = this;
        int outdegree = getOutdegree(withDanglingEdges);
        while (parent instanceof VisualSubgraph && (wrapper = ((VisualSubgraph) parent).getVisualPortWrapperByInnerVisualNodeAndPortID(currentVisualNode, currentVisualPort.getID())) != null) {
            currentVisualNode = wrapper.getVisualNode();
            currentVisualPort = wrapper;
            parent = currentVisualNode.getParentContainer();
            outdegree += wrapper.getOutdegree(withDanglingEdges);
        }
        return outdegree;
    }

    public boolean isRegistered(VisualEdge visualEdge) {
        return visualEdges.contains(visualEdge);
    }

    /**
     * A read-only view of the live list, so later register and unregister calls show through it.
     */
    public List getRegisteredVisualEdges() {
        return Collections.unmodifiableList(visualEdges);
    }

    public int getRegisteredVisualEdgeCount() {
        return visualEdges.size();
    }

    public int getDrawingState() {
        return drawingState;
    }

    public void setDrawingState(int state) {
        this.drawingState = state;
    }

    /**
     * A plain port wraps nothing, which fits getDepth returning 0 and getDeepestVisualPort
     * returning this.
     */
    public VisualNode getWrappedVisualNode() {
        return null;
    }

    public VisualPort getWrappedVisualPort() {
        return null;
    }

    /**
     * Compares by identity, not equals.
     */
    public final boolean pointsToVisualPort(VisualPort port) {
        if (this == port) {
            return true;
        }
        return false;
    }

    public final boolean pointsToVisualNode(VisualNode visualNode) {
        if (this.visualNode == visualNode) {
            return true;
        }
        return false;
    }

    public final int getDepth() {
        return 0;
    }

    public final VisualPort getDeepestVisualPort() {
        return this;
    }

    public final VisualNode getDeepestVisualNode() {
        return visualNode;
    }

    /**
     * Delegates to the constructor that rebinds edges through the given graph.
     */
    public VisualPort deepCopy(VisualNode visualNode, VisualGraph visualGraph, Port port) {
        return new DefaultVisualPort(port, visualNode, visualGraph, this);
    }

    /**
     * Delegates to the constructor that copies no edges.
     */
    final VisualPort deepCopy(VisualNode visualNode, Port port) {
        return new DefaultVisualPort(port, visualNode, this);
    }

    public final boolean hasGeometryValue(Object key) {
        return geometryValues.containsKey(key);
    }

    public final void addGeometryValue(Object key, Object value) {
        geometryValues.put(key, value);
    }

    public final Object getGeometryValue(Object key) {
        return geometryValues.get(key);
    }

    /**
     * Returns a copy, so callers cannot move the port by mutating the result.
     */
    public final Coordinate getCoordinate() {
        return new Coordinate(coordinate);
    }

    /**
     * Only the first two components are copied into the existing object; the composite is
     * recentred so the drawing follows the port.
     */
    public final void setCoordinate(Coordinate coordinate) {
        this.coordinate.components[0] = coordinate.components[0];
        this.coordinate.components[1] = coordinate.components[1];
        this.composite.centerAtLocation(coordinate);
    }

    /**
     * Calls getBoundingBoxCoordinate, so it needs the owning node to be set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("VisualPort ").append("(").append(Debug.hashcode(this)).append(") ").append("id=").append(id);
        sb.append(", mport_id=").append(port.getID());
        sb.append(", mport_name=").append("" + getPort().getDenotation().getName());
        sb.append(", visualedges= { ");
        Iterator iter = visualEdges.iterator();
        while (iter.hasNext()) {
            VisualEdge edge = (VisualEdge) iter.next();
            sb.append("id=").append(edge.getID()).append("(").append(Debug.hashcode(edge)).append(")");
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append(" }");
        sb.append(" c=").append(getCoordinate()).append(" c_bbox=").append(getBoundingBoxCoordinate());
        sb.append("]");
        return sb.toString();
    }

    /**
     * Adds one line per call at the given indent; the edge list is included only when bit 0x10 of
     * DefaultVisualGraph.dump_state is set.
     */
    void fillInDump(List dump, int level) {
        String indent = DefaultVisualGraph.makeIndent(level);
        StringBuffer sbMPorts = new StringBuffer();
        Iterator iter = visualEdges.iterator();

        while (iter.hasNext()) {
            VisualEdge edge = (VisualEdge) iter.next();
            sbMPorts.append("id=").append(edge.getID()).append(" ").append("[").append(Debug.hashcode(edge)).append("]").append(iter.hasNext() ? ", " : "");
        }

        dump.add(indent + "VisualPort [" + Debug.hashcode(this) + "]" + " id=" + id + " name=" + port.getDenotation().getName() + " port=" + port.getID() + " [" + Debug.hashcode(port) + "]" + " portname=" + port.getDenotation().getName() + " visualportdenoation=" + denotation.toString() + " visualnode=" + visualNode.getID() + " [" + Debug.hashcode(visualNode) + "]" + ((DefaultVisualGraph.dump_state & 0x10) == 0 ? "" : " visualedges { " + sbMPorts.toString() + " }") + " coordinate=" + getCoordinate() + " bboxcoordinate=" + getBoundingBoxCoordinate());
    }


    /**
     * Replaces the map only when src is non-null; an entry is dropped whenever either its key or
     * its value clones to null.
     */
    protected final void internalDeepCopyGeometryValues(Map src) {
        if (src != null) {
            geometryValues = new HashMap();
            for (Iterator it = src.keySet().iterator(); it.hasNext();) {
                Object key = it.next();
                Object value = src.get(key);
                Object keyClone = cloneValue(key);
                Object valueClone = cloneValue(value);
                if (keyClone != null && valueClone != null) {
                    geometryValues.put(keyClone, valueClone);
                }
            }
        }
    }

    // Copies a geometry value; falls back to a reflective clone() and returns null if that fails.
    private final Object cloneValue(Object o) {
        // Strings and every Number subclass are shared rather than copied.
        if (o instanceof String || o instanceof Number) {
            return o;
        }
        // If clone throws CloneNotSupportedException, the value falls through to the reflective
        // clone below.
        if (o instanceof AttributeCollection) {
            AttributeCollection map = (AttributeCollection) o;
            try {
                return map.clone();
            } catch (CloneNotSupportedException exc) {
            }
        } else if (o instanceof Boolean) {
            return o;
        } else if (o instanceof Integer) {
            return o;
        } else if (o instanceof Long) {
            return o;
        } else if (o instanceof Float) {
            return o;
        } else if (o instanceof Double) {
            return o;
        } else if (o instanceof String) {
            return new String((String) o);
        }
        // getMethod finds only a public clone(); for a class relying on the protected
        // Object.clone() it throws NoSuchMethodException and the result is null.
        Method method = null;
        try {
            final Class clazz = o.getClass();
            method = clazz.getMethod("clone", null);
            try {
                return method.invoke(o, null);
            } catch (IllegalAccessException exc) {
                // do nothing...
            } catch (IllegalArgumentException exc) {
                // do nothing...
            } catch (InvocationTargetException exc) {
                // do nothing...
            } catch (NullPointerException exc) {
                // do nothing...
            } catch (ExceptionInInitializerError exc) {
                // do nothing...
            }
        } catch (NoSuchMethodException exc) {
            // do nothing...
        } catch (SecurityException exc) {
            // do nothing...
        }
        // A null result makes internalDeepCopyGeometryValues drop the entry.
        return null;
    }

    /**
     * Scales the port's x with axis 0 over left to right and its y with axis 1 over top to bottom
     * of the given box, in the owning node's coordinate system, and rounds each result to an int.
     */
    final Coordinate getBoundingBoxCoordinate(Boundary boundingBox) {
        final Composite composite = visualNode.getComposite();
        final CoordinateSystem coordinateSystem = composite.getCoordinateSystem();
        return new Coordinate((int) Math.round(coordinateSystem.scale(0, boundingBox.left, boundingBox.right, this.coordinate.components[0])),
                (int) Math.round(coordinateSystem.scale(1, boundingBox.top, boundingBox.bottom, this.coordinate.components[1])));
    }

    /**
     * Transform from the owning node's coordinate system onto that node's current bounding box.
     */
    final Transform2D getTransform2DFlat() {
        final Composite composite = this.visualNode.getComposite();
        final Boundary boundingBox = composite.getBoundingBox();
        final Transform2D transform2d = composite.getCoordinateSystem().getTransform2D(boundingBox.left, boundingBox.right, boundingBox.top, boundingBox.bottom);
        return transform2d;
    }

    /**
     * No duplicate check; unregister removes only the first matching occurrence, via
     * List.remove(Object).
     */
    final void register(VisualEdge visualEdge) {
        visualEdges.add(visualEdge);
    }

    final void unregister(VisualEdge visualEdge) {
        visualEdges.remove(visualEdge);
    }

    final void setID(long id) {
        this.id = id;
    }

    /**
     * Must be called before bounding-box or dump methods on ports made by the first constructor.
     */
    void setVisualNode(VisualNode visualNode) {
        this.visualNode = visualNode;
    }
}
