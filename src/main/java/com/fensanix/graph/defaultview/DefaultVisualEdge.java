/*
 * Pairs a graph model edge with a drawable polyline and with the source and target nodes and ports
 * it runs between. The polyline is a proxy over the supplied CompositeLine, and most geometry,
 * label and marker calls just forward to it; a pinned edge ignores setCoordinates, setCoordinateAt
 * and position updates. When ports move, updatePosition reshapes the line inside a journal bracket
 * of the top-level view by shifting its first half toward the source port and its second half
 * toward the target port. Port links change through journaling setters and are registered on the
 * port itself. Automatic assignment picks the first port with spare cardinality, while explicit
 * reassignment is handed to the root view, the subgraph or the parent container along with a
 * predicate.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.event.GraphEventMultiplexer;
import com.fensanix.graph.event.VisualEdgeEvent;
import com.fensanix.graph.event.VisualEdgeListener;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.Rule;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualEdgeInfo;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The default implementation of VisualEdge
 */
final class DefaultVisualEdge extends AbstractVisualGraphObject implements VisualEdge {
    /**
     * Proxy around the line passed to the constructor, built with this edge as its owner. It is
     * also stored in the inherited basecomposite field, so superclass code works on the same
     * object.
     */
    private   CompositeLine   composite;
    private   Edge            edge;
    private   VisualEdgeInfo  edgeInfo;
    /**
     * True only while updatePosition is running; the finally block there resets it even if a
     * strategy throws. It is read through isUpdatingPosition.
     */
    private   boolean         updating;
    private   VisualNode      visualSource;
    private   VisualNode      visualTarget;
    private   VisualPort      visualSourcePort;
    private   VisualPort      visualTargetPort;
    /**
     * Head of a listener chain built by GraphEventMultiplexer; null when nobody listens. Being
     * transient, it is not carried through Java serialization.
     */
    private   transient VisualEdgeListener visualEdgeListener;
    /**
     * Only setDetached writes this flag, and only isDetached reads it.
     */
    private   boolean detached;

    /**
     * Creates an edge without ports and without edge info.
     */
    DefaultVisualEdge(Edge e, VisualNode visualSource, VisualNode visualTarget,
                      CompositeLine line) {
        // Both ports are null, so the main constructor skips port connection and the edge starts
        // with no ports.
        this(e, visualSource, visualTarget, null, null, null, line);
    }

    DefaultVisualEdge(Edge e, VisualNode visualSource, VisualNode visualTarget,
                      VisualEdgeInfo edgeInfo,
                      CompositeLine line) {
        // Like the constructor above, but it keeps the given edge info; ports still start out
        // null.
        this(e, visualSource, visualTarget, null, null, edgeInfo, line);
    }

    DefaultVisualEdge(Edge e, VisualNode visualSource, VisualNode visualTarget,
                      VisualPort visualSourcePort, VisualPort visualTargetPort,
                      VisualEdgeInfo edgeInfo,
                      CompositeLine line) {
        super(e, null);
        // The proxy is given this edge, which ties the drawn line back to its owning visual edge.
        composite = new DefaultVisualEdgeCompositeLineProxy(this, line);
        composite.setSelectable(true);
        // Must follow the proxy creation: basecomposite has to point at the proxy rather than at
        // the raw line.
        basecomposite = composite;
        // With a null edge the composite keeps whatever name it already had.
        if (e != null) {
            basecomposite.setName(e.getLabel());
        }
        this.edge = e;
        this.graphobject = e;
        this.edgeInfo = edgeInfo;
        this.visualSource = visualSource;
        this.visualTarget = visualTarget;
        // A port is connected only when both the node and the port are given. connectSource
        // journals the change and registers the edge on the port, and it does nothing if that port
        // already lists this edge.
        if (visualSource != null && visualSourcePort != null) {
            DefaultVisualEdge.connectSource(this, visualSource, visualSourcePort);
        }
        if (visualTarget != null && visualTargetPort != null) {
            DefaultVisualEdge.connectTarget(this, visualTarget, visualTargetPort);
        }
    }

    /**
     * Deep copy of other, bound to the given edge, nodes and ports.
     */
    DefaultVisualEdge(Edge edge, VisualNode vsource, VisualNode vtarget,
                      VisualPort vsourceport, VisualPort vtargetport,
                      DefaultVisualEdge other) {
        // The superclass copy runs first; the fields below then rebind the copy to the supplied
        // edge, nodes and ports, not to those of other.
        super(other);
        this.graphobject = edge;
        this.edge = edge;
        // Edge info is deep-copied rather than shared, so changes to the copy's info do not reach
        // the original.
        edgeInfo = other.edgeInfo == null ? null : (VisualEdgeInfo)other.edgeInfo.deepCopy();
        // The proxy copy is created with this new edge as owner, so the copied line reports to the
        // copy and not to other.
        composite = (CompositeLine)((VisualEdgeComposite)other.composite).deepCopyProxy(this);
        basecomposite = composite;
        if (other.getEdge() != null) {
            basecomposite.setName(other.getEdge().getLabel());
        }
        this.visualSource = vsource;
        this.visualTarget = vtarget;
        // The ID is taken from the new graph object; with a null edge the ID is whatever the
        // superclass copy set.
        if (graphobject != null) {
            this.id = graphobject.getID();
        }
        // The updating flag is copied as is, so a copy taken in the middle of updatePosition
        // starts with it set.
        updating = other.updating;
        // With no explicit port, and only when there is no model edge, a port is picked from the
        // node's ports by assignSourcePorts. At this point visualSourcePort is still null, so that
        // method cannot return early on an existing port.
        if (vsource != null && vsourceport != null) {
            DefaultVisualEdge.connectSource(this, vsource, vsourceport);
        } else if (edge == null) {
            assignSourcePorts();
        }
        if (vtarget != null && vtargetport != null) {
            DefaultVisualEdge.connectTarget(this, vtarget, vtargetport);
        } else if (edge == null) {
            assignTargetPorts();
        }

        // Registers this visual edge for attribute-set notifications from the model edge; setEdge
        // later moves this registration when the edge is replaced.
        if (this.edge != null) {
            this.edge.addAttributableOnSetListener(this);
        }
    }

    /**
     * Deep copy
     */
    DefaultVisualEdge(DefaultVisualEdge other) {
        // A detached copy: the model edge is deep-copied with null endpoints, and no nodes or
        // ports are set, so all four endpoint fields stay null.
        super(other);
        if (other.edge != null) {
            edge = other.edge.deepCopy(null, null);
        }
        // The listener is registered on the new model edge copy, not on other's edge.
        if (edge != null) {
            edge.addAttributableOnSetListener(this);
        }
        this.graphobject = edge;
        edgeInfo = other.edgeInfo == null ? null : (VisualEdgeInfo) other.edgeInfo.deepCopy();
        composite = (CompositeLine) ((VisualEdgeComposite) other.composite).deepCopyProxy(this);
        basecomposite = composite;
        if (other.getEdge() != null) {
            basecomposite.setName(other.getEdge().getLabel());
        }

        // Unlike the binding copy constructor, this one keeps other's ID instead of taking it from
        // the new edge.
        setID(other.getID());
        // The flag is reset, so a copy never starts out marked as updating.
        this.updating = false;

    }

    public CompositeLine getComposite() {
        return composite;
    }

    public Edge getEdge() {
        return edge;
    }


    public VisualEdgeInfo getVisualEdgeInfo() {
        return edgeInfo;
    }


    public void setVisualEdgeInfo(VisualEdgeInfo edgeinfo) {
        this.edgeInfo = edgeinfo;
    }


    public VisualNode getVisualSource() {
        return visualSource;
    }


    public VisualNode getVisualTarget() {
        return visualTarget;
    }


    public VisualPort getVisualSourcePort() {
        return visualSourcePort;
    }


    public VisualPort getVisualTargetPort() {
        return visualTargetPort;
    }


    public void addVisualEdgeListener(VisualEdgeListener vel) {
        // Adds vel to the chain; the field stays null until the first listener arrives, which lets
        // the fire methods skip building events.
        visualEdgeListener = GraphEventMultiplexer.multiplex(visualEdgeListener, vel);
    }


    public void removeVisualEdgeListener(VisualEdgeListener vel) {
        visualEdgeListener = GraphEventMultiplexer.unmultiplex(visualEdgeListener, vel);
    }


    public void updatePosition() {
        // Recomputes both ends.
        updatePosition(true, true);
    }


    /**
     * Adjust this edge to match the new positions of its endpoints and/or visual ports.
     */
    final public void updatePosition(boolean useupdatesource, boolean useupdatetarget) {
        // The graph, and with it the view, may be absent. In that case there is no journaling and
        // no acting check, but the line is still adjusted.
        DefaultVisualGraph vg = getVisualGraphInternal();
        VisualGraphView visualgraphview = vg != null ? vg.getToplevelVisualGraphView() : null;
        // A pinned edge is never moved. The edge is also left alone while the top-level view is
        // acting and this line is selected, so an ongoing interaction on the selected line is not
        // overwritten by recomputed endpoints.
        if (isPinned() || (visualgraphview != null && visualgraphview.isActing() && composite.isSelected())) {
            return;
        }
        if (visualgraphview != null) {
            // Opens a journal bracket that ignores composite changes; the closing call in the
            // finally block always pairs with it.
            visualgraphview.journalPreIgnoreCompositeChanges_CL();
        }
        updating = true;

        // Fixed at 2, so the switch runs adjustEndpoints.
        int pathstrategy = 2;
        try {
            switch (pathstrategy) {
                case 1:
                    snapEndsToPorts(useupdatesource, useupdatetarget);
                    break;
                case 2:
                    adjustEndpoints(useupdatesource, useupdatetarget);
                    break;
                case 3:
                    adjustSegments(useupdatesource, useupdatetarget);
                    break;
                default:
                    break;
            }
        } finally {
            // Resetting in finally keeps isUpdatingPosition accurate and closes the journal
            // bracket even when the adjustment throws.
            updating = false;
            if (visualgraphview != null) {
                visualgraphview.journalPostIgnoreCompositeChanges_CL();
            }
        }
    }

    public VisualEdge deepCopy(Edge e, VisualNode source, VisualNode target,
                               VisualPort sourceport, VisualPort targetport) {
        // Uses the binding copy constructor, so the result refers to the given edge, nodes and
        // ports.
        return new DefaultVisualEdge(e, source, target, sourceport, targetport, this);
    }

    public void setRule(String name) {
        // The superclass records the name first. Flags change only when the registry holds a rule
        // under that name and it is an EdgeRule; otherwise they keep their current values.
        super.setRule(name);
        Rule rule = null;
        if (ruleregistry != null && (rule = (Rule) ruleregistry.get(name)) != null) {
            if (rule instanceof EdgeRule) {
                EdgeRule rr = (EdgeRule) rule;
                composite.setDeletable(rr.isDeletable());
                // Manipulable and movable are both taken from isMovable; the rule has no separate
                // manipulable flag here.
                composite.setManipulable(rr.isMovable());
                composite.setMovable(rr.isMovable());
                composite.setSelectable(rr.isSelectable());
            }
        }
    }

    public VisualGraphObject deepCopy() {
        return new DefaultVisualEdge(this);
    }


    public int getType() {
        return composite.getType();
    }


    public void setType(int l) {
        composite.setType(l);
    }


    public LayoutableNode getSourceNode() {
        return visualSource;
    }


    public LayoutableNode getTargetNode() {
        return visualTarget;
    }


    public LayoutableNode getInnerSourceNode() {
        // With a port, the port's deepest visual node is reported, which can be a node nested
        // inside visualSource; without a port, the outer node itself.
        return visualSourcePort != null ? visualSourcePort.getDeepestVisualNode() : visualSource;
    }


    public LayoutableNode getInnerTargetNode() {
        return visualTargetPort != null ? visualTargetPort.getDeepestVisualNode() : visualTarget;
    }


    public Coordinate[] getCoordinates() {
        return composite.getCoordinates();
    }


    public void setCoordinates(Coordinate[] coordinates) {
        // Ignored while pinned; the caller gets no signal that the write was dropped.
        if (!isPinned()) {
            composite.setCoordinates(coordinates);
        }
    }


    public int getCoordinateCount() {
        return composite.getCoordinateCount();
    }


    public Coordinate getCoordinateAt(int index) {
        return composite.getCoordinateAt(index);
    }


    public void setCoordinateAt(int index, Coordinate coordinate) {
        // Also skipped while pinned, like setCoordinates.
        if (!isPinned()) {
            composite.setCoordinateAt(index, coordinate);
        }
    }


    public void insertCoordinate(int index, Coordinate coordinate) {
        composite.insertCoordinate(index, coordinate);
    }


    public void removeCoordinate(int index) {
        composite.removeCoordinate(index);
    }


    public void removeCoordinates(int index1, int count) {
        composite.removeCoordinates(index1, count);
    }


    public String toString() {
        // Collects the dump lines at depth zero and joins them with no separator.
        List l = new ArrayList();
        fillInDump(l, 0);
        StringBuffer s = new StringBuffer();
        for (Iterator i = l.iterator(); i.hasNext();) {
            s.append(i.next().toString());
        }
        return s.toString();
    }

    void fillInDump(final List l, final int depth) {
        // A missing port prints as "nil"; otherwise the name from the port's denotation is used.
        String sourceportname = visualSourcePort == null ? "nil" : visualSourcePort.getPort().getDenotation().getName();
        String targetportname = visualTargetPort == null ? "nil" : visualTargetPort.getPort().getDenotation().getName();
        String indent = DefaultVisualGraph.makeIndent(depth);
        // The proxy class name is cut after the last dot unless nothing follows that dot. Bit 0x40
        // of DefaultVisualGraph.dump_state adds the edge and graph object section, and bit 0x20
        // adds the node and port hash section.
        l.add(new StringBuffer().
                append(indent).
                append("VisualEdge [").append(Debug.hashcode(this)).
                append("]").
                append(" proxy=").append((composite.getClass().getName().length() > composite.getClass().getName().lastIndexOf(".") + 1) ? composite.getClass().getName().substring(composite.getClass().getName().lastIndexOf(".") + 1) : composite.getClass().getName()).
                append(" [").append(Debug.hashcode(composite)).
                append("] ").
                append(" id=").append(getID()).
                append((DefaultVisualGraph.dump_state & 0x40) != 0 ? new StringBuffer().append(" edge=").append(edge == null ? "nil" : Long.toString(edge.getID())).append(" [").append(Debug.hashcode(edge)).append("]").append(" graphobject [").append(Debug.hashcode(graphobject)).append("]").toString() : "").
                append((DefaultVisualGraph.dump_state & 0x20) != 0 ? new StringBuffer().append(", visualsource=").append(visualSource != null ? Long.toString(visualSource.getID()) : "null").
                                        append(" [").append(Debug.hashcode(visualSource)).append("] ").
                                        append(", visualtarget=").append(visualTarget != null ? Long.toString(visualTarget.getID()) : "null").
                                        append(" [").append(Debug.hashcode(visualTarget)).append("] ").
                                        append(", visualsourceport=").append(Debug.hashcode(visualSourcePort)).
                                        append(", visualtargetport=").append(Debug.hashcode(visualTargetPort)).toString() : "").
                       append(", sourceportname=").append(sourceportname).
                       append(", targetportname=").append(targetportname).
                       append(", rule=").append(getRule()).
                       append(", visualgraph=").append(Debug.hashcode(getVisualGraph())).
                       append(", startcoordinate=").append(composite.getStartingLocation()).
                       append(", endcoordinate=").append(composite.getEndingLocation()).
                       append(", selectable=").append(composite.isSelectable()).
                       append(", movable=").append(composite.isMovable()).
                       append(", manipulable=").append(composite.isManipulable()).
                       toString());
    }


    void fireVisualEdgeAdded(VisualGraph vs) {
        // The event is built only when a listener or the inherited mediator exists, so no object
        // is allocated when nobody listens.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(1, vs, this);
        }
        if (visualEdgeListener != null) {
            // The listener chain is told before the mediator, and both receive the same event
            // object.
            visualEdgeListener.visualEdgeAdded(ev);
        }
        if (mediator != null) {
            mediator.visualEdgeAdded(ev);
        }
    }


    void fireVisualEdgeRemoved(VisualGraph vs) {
        // Same pattern as the add event: it is built only if needed, sent to the listeners first
        // and then to the mediator.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(2, vs, this);
        }
        if (visualEdgeListener != null) {
            visualEdgeListener.visualEdgeRemoved(ev);
        }
        if (mediator != null) {
            mediator.visualEdgeRemoved(ev);
        }
    }


    void fireVisualEdgeAdded(VisualSubgraph vs) {
        // Overload for a subgraph as the event source; otherwise identical to the VisualGraph
        // version.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(1, vs, this);
        }
        if (visualEdgeListener != null) {
            visualEdgeListener.visualEdgeAdded(ev);
        }
        if (mediator != null) {
            mediator.visualEdgeAdded(ev);
        }
    }


    void fireVisualEdgeRemoved(VisualSubgraph vs) {
        // Subgraph overload of the removal event, with the same order of delivery.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(2, vs, this);
        }
        if (visualEdgeListener != null) {
            visualEdgeListener.visualEdgeRemoved(ev);
        }
        if (mediator != null) {
            mediator.visualEdgeRemoved(ev);
        }
    }


    void fireIsolatedVisualEdgeAdded(VisualGraph vg) {
        // Reports the edge through the isolated-edge callbacks instead of visualEdgeAdded. It
        // follows the same build-if-needed, listener-then-mediator order.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(3, vg, this);
        }
        if (visualEdgeListener != null) {
            visualEdgeListener.isolatedVisualEdgeAdded(ev);
        }
        if (mediator != null) {
            mediator.isolatedVisualEdgeAdded(ev);
        }
    }




    void fireIsolatedVisualEdgeRemoved(VisualGraph vg) {
        // Isolated-edge removal for a VisualGraph source.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(4, vg, this);
        }
        if (visualEdgeListener != null) {
            visualEdgeListener.isolatedVisualEdgeRemoved(ev);
        }
        if (mediator != null) {
            mediator.isolatedVisualEdgeRemoved(ev);
        }
    }


    void fireIsolatedVisualEdgeAdded(VisualSubgraph vs) {
        // Subgraph overload of the isolated-edge add event.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(3, vs, this);
        }
        if (visualEdgeListener != null) {
            visualEdgeListener.isolatedVisualEdgeAdded(ev);
        }
        if (mediator != null) {
            mediator.isolatedVisualEdgeAdded(ev);
        }
    }




    void fireIsolatedVisualEdgeRemoved(VisualSubgraph vs) {
        // Subgraph overload of the isolated-edge removal event.
        VisualEdgeEvent ev = null;
        if (visualEdgeListener != null || mediator != null) {
            ev = new VisualEdgeEvent(4, vs, this);
        }
        if (visualEdgeListener != null) {
            visualEdgeListener.isolatedVisualEdgeRemoved(ev);
        }
        if (mediator != null) {
            mediator.isolatedVisualEdgeRemoved(ev);
        }
    }


    final boolean isUpdatingPosition() {
        // Lets other classes in the package tell updatePosition's own geometry changes apart from
        // other changes.
        return updating;
    }


    private final void adjustEndpoints(boolean useupdatesource, boolean useupdatetarget) {
        Coordinate sourcecoordinate = null;
        Coordinate targetcoordinate = null;
        // A coordinate is taken only for an end that has a port; a missing port leaves that end's
        // coordinate null.
        sourcecoordinate = visualSourcePort != null ? visualSourcePort.getBoundingBoxCoordinate() : null;
        targetcoordinate = visualTargetPort != null ? visualTargetPort.getBoundingBoxCoordinate() : null;

        // Runs first, so an edge with only one port is moved as a whole to that port before the
        // per-half shifts below.
        alignDanglingEnds(sourcecoordinate, targetcoordinate);

        Coordinate[] coordinates = null;
        // Read after alignDanglingEnds, so the deltas are measured against the already moved line.
        // A line with fewer than two points is left as it is.
        if ((coordinates = composite.getCoordinates()).length > 1) {
            int inci = 0;
            int incj = 0;
            if (useupdatesource && visualSourcePort != null) {
                int i1 = 0;
                // The source half covers indices 0 to length/2-1 and the target half covers
                // length/2 to length-1, so the two ranges never overlap. For 5 points the source
                // shift moves 0..1 and the target shift moves 2..4; for 2 points they move 0 and
                // 1.
                int i2 = coordinates.length/2 - 1;
                // Delta from the first point to the port. Example: port at (100,50) and first
                // point at (90,40) give (10,10), which shifts points 0..1 of a 5-point line by
                // that amount.
                inci = sourcecoordinate.components[0] - coordinates[0].components[0];
                incj = sourcecoordinate.components[1] - coordinates[0].components[1];
                if (inci != 0 || incj != 0) {
                    composite.translatePoints(i1, i2, inci, incj);
                    // Places the start exactly on the port coordinate after the shift.
                    composite.setStartingLocation(sourcecoordinate);
                }
            }
            if (useupdatetarget && visualTargetPort != null) {
                int i1, i2;
                i1 = coordinates.length / 2;
                i2 = coordinates.length -  1;
                // Measured against the last point of the array read before the source shift.
                // Because the ranges do not overlap, the source shift never moved that index.
                inci = targetcoordinate.components[0] - coordinates[coordinates.length - 1].components[0];
                incj = targetcoordinate.components[1] - coordinates[coordinates.length - 1].components[1];
                // A zero delta skips both the translation and the set call, so an unmoved port
                // causes no composite change.
                if (inci != 0 || incj != 0) {
                    composite.translatePoints(i1, i2, inci, incj);
                    composite.setEndingLocation(targetcoordinate);
                }
            }
        }
    }




    private final void adjustSegments(boolean useupdatesource, boolean useupdatetarget) {
        Coordinate sourcecoordinate = null;
        Coordinate targetcoordinate = null;
        // This strategy keeps the segments axis-aligned while it moves the ends; ends without a
        // port get null coordinates, as in adjustEndpoints.
        sourcecoordinate = visualSourcePort != null ? visualSourcePort.getBoundingBoxCoordinate() : null;
        targetcoordinate = visualTargetPort != null ? visualTargetPort.getBoundingBoxCoordinate() : null;

        alignDanglingEnds(sourcecoordinate, targetcoordinate);

        int numcoordinates = composite.getCoordinateCount();
        Coordinate[] coordinates = composite.getCoordinates();
        Coordinate startingpoint = composite.getStartingLocation();
        Coordinate endingpoint = composite.getEndingLocation();

        // A two-point line has no bends to preserve, so its ends are set straight onto the ports.
        if (numcoordinates == 2) {
            if (useupdatesource && visualSourcePort != null) {
                composite.setStartingLocation(sourcecoordinate);
            }
            if (useupdatetarget && visualTargetPort != null) {
                composite.setEndingLocation(targetcoordinate);
            }
        } else if (numcoordinates >= 3) {
            // Arrays sized to the point count can hold every segment, since there is one segment
            // fewer than points.
            int[] horizontal = new int[coordinates.length];
            int numhorizontals = 0;
            int[] vertical = new int[coordinates.length];
            int numverticals = 0;


            // prev records the direction of the last classified segment, 1 for horizontal and 0
            // for vertical; it starts at 0.
            int prev = 0;
            // Segment i runs from point i to point i+1. Its index goes into horizontal when only x
            // changes and into vertical when only y changes. A diagonal segment is not recorded.
            for (int i = 0; i < coordinates.length - 1; i++) {
                Coordinate c1 = coordinates[i];
                Coordinate c2 = coordinates[i + 1];
                int comp1 = c2.components[0] - c1.components[0];
                int comp2 = c2.components[1] - c1.components[1];
                if (comp1 == 0 && comp2 == 0) {
                    // redundant coordinate
                    if (prev != 0) {
                        vertical[numverticals++] = i;
                        prev = 0;
                    } else {
                        horizontal[numhorizontals++] = i;
                        prev = 1;
                    }
                } else if (comp1 != 0 && comp2 == 0) {
                    // horizontal
                    horizontal[numhorizontals++] = i;
                    prev = 1;
                } else if (comp1 == 0 && comp2 != 0) {
                    // vertical
                    vertical[numverticals++] = i;
                    prev = 0;
                }
            }
            // Without at least one horizontal and one vertical segment there is no bend to anchor
            // to, so the ends are just snapped to the ports.
            if (numhorizontals < 1 || numverticals < 1) {
                if (useupdatesource && visualSourcePort != null) {
                    composite.setStartingLocation(sourcecoordinate);
                }
                if (useupdatetarget && visualTargetPort != null) {
                    composite.setEndingLocation(targetcoordinate);
                }
                return;
            }

            if (useupdatesource && visualSourcePort != null) {
                // Example: points (0,0),(0,10),(20,10),(20,30) give horizontal=[1] and
                // vertical=[0,2]. The x offset moves points 0..1 and the y offset moves point 0
                // only, so segment 0 stays vertical and segment 1 stays horizontal.
                Coordinate diff = CoordinateOperations.difference(startingpoint, sourcecoordinate);
                int dx = diff.components[0];
                int dy = diff.components[1];
                // Every point up to and including the start of the first horizontal segment shifts
                // in x. Vertical segments before it move as a whole, and that horizontal segment
                // only changes length.
                for (int i = horizontal[0]; i >= 0; i--) {
                    Coordinate c = composite.getCoordinateAt(i);
                    c.components[0] -= dx;
                    composite.setCoordinateAt(i, c);
                }
                // The same holds in y: points up to the start of the first vertical segment shift
                // vertically.
                for (int i = vertical[0]; i >= 0; i--) {
                    Coordinate c = composite.getCoordinateAt(i);
                    c.components[1] -= dy;
                    composite.setCoordinateAt(i, c);
                }
            }
            if (useupdatetarget && visualTargetPort != null) {
                Coordinate diff = CoordinateOperations.difference(endingpoint, targetcoordinate);
                int dx = diff.components[0];
                int dy = diff.components[1];
                // Shifts x from the end point of the last horizontal segment to the last point. In
                // the example above this is indices 2..3; for y it is index 3 only, the point
                // after vertical segment 2.
                for (int i = horizontal[numhorizontals - 1] + 1; i < numcoordinates; i++) {
                    Coordinate c = composite.getCoordinateAt(i);
                    c.components[0] -= dx;
                    composite.setCoordinateAt(i, c);
                }
                for (int i = vertical[numverticals - 1] + 1; i < numcoordinates; i++) {
                    Coordinate c = composite.getCoordinateAt(i);
                    c.components[1] -= dy;
                    composite.setCoordinateAt(i, c);
                }
            }

        }
    }




    private final void snapEndsToPorts(boolean useupdatesource, boolean useupdatetarget) {
        if (useupdatesource && visualSourcePort != null) {
            // Only the end points move; inner points stay put, so bends are not kept aligned with
            // the new ends.
            composite.setStartingLocation(visualSourcePort.getBoundingBoxCoordinate());
        }
        if (useupdatetarget && visualTargetPort != null) {
            composite.setEndingLocation(visualTargetPort.getBoundingBoxCoordinate());
        }
    }




    private final void alignDanglingEnds(Coordinate sc, Coordinate tc) {
        Coordinate[] coordinates = null;
        // An edge that has a target port but no source port is moved as a whole so its ending
        // location lands on the target coordinate. Example: ending at (10,10) with the port at
        // (30,15) shifts every point by (20,5).
        if (visualSourcePort == null && tc != null) {
            coordinates = composite.getCoordinates();
            Coordinate c = composite.getEndingLocation();
            int inci = c.components[0];
            int incj = c.components[1];
            inci = tc.components[0] - inci;
            incj = tc.components[1] - incj;
            composite.translatePoints(0, coordinates.length - 1, inci, incj);
        }
        // The mirror case: with only a source port, the whole line is moved so its start lands on
        // the source coordinate. When both ports or neither port exist, nothing moves here.
        if (visualTargetPort == null && sc != null) {
            coordinates = composite.getCoordinates();
            Coordinate c = composite.getStartingLocation();
            int inci = c.components[0];
            int incj = c.components[1];
            inci = sc.components[0] - inci;
            incj = sc.components[1] - incj;
            composite.translatePoints(0, coordinates.length - 1, inci, incj);
        }
    }







    // Sets the source node and port, journaling the change in the root view if there is one.
    final void setVisualSourceAndPort(VisualNode vn, VisualPort vp) {
        // Journaling happens only when the edge is in a graph with a root container; that
        // container must be a DefaultVisualGraphView, or the cast fails.
        DefaultVisualGraph vg = getVisualGraphInternal();
        VisualGraphObjectContainer vgc = vg != null ? vg.getRootContainer() : null;
        if (vgc != null) {
            ((DefaultVisualGraphView)vgc).journalPreVisualSourcePortChange(this);
        }
        // Both fields are assigned between the pre and post journal calls, so the journal records
        // the node and port change as one step. No port registration happens here; callers such as
        // connectSource do that.
        visualSource = vn;
        visualSourcePort = vp;
        if (vgc != null) {
            ((DefaultVisualGraphView)vgc).journalVisualSourcePortChange(this);
        }
    }






    // Sets the target node and port, journaling the change in the root view if there is one.
    final void setVisualTargetAndPort(VisualNode vn, VisualPort vp) {
        // Target counterpart of setVisualSourceAndPort, with the same journaling bracket and the
        // same cast precondition.
        DefaultVisualGraph vg = getVisualGraphInternal();
        VisualGraphObjectContainer vgc = vg != null ? vg.getRootContainer() : null;
        if (vgc != null) {
            ((DefaultVisualGraphView)vgc).journalPreVisualTargetPortChange(this);
        }
        visualTarget = vn;
        visualTargetPort = vp;
        if (vgc != null) {
            ((DefaultVisualGraphView)vgc).journalVisualTargetPortChange(this);
        }
    }



    void assignSourcePorts() {
        java.util.List ports = null;
        // Keeps the current port if it still belongs to the source node. The ports list is fetched
        // only when visualSource is non-null, so a null source node leaves ports null and nothing
        // below runs.
        if (visualSource != null && (ports = visualSource.getVisualPorts()) != null && visualSourcePort != null && ports.contains(visualSourcePort)) {
            return;
        }
        // Events are reported against the subgraph when there is one, and otherwise against the
        // graph.
        VisualGraphObjectContainer container = getVisualSubgraphInternal() == null ? (VisualGraphObjectContainer) getVisualGraphInternal() :
            (VisualGraphObjectContainer) getVisualSubgraphInternal();
        // Try to assign a receptive port
        if (ports != null)
        {
            int vpid = -1;
            VisualPort vp = null;
            // First pass: the first output port other than the target port whose output
            // cardinality is 0, treated as no limit, or whose outdegree is below it. For example,
            // with cardinality 2 a port with outdegree 2 is passed over and one with outdegree 1
            // is taken. vpid stops the loop at the first hit.
            for (int i = 0; i < ports.size() && vpid == -1; i++) {
                VisualPort p = (VisualPort) ports.get(i);
                PortDenotation de = p.getPort().getDenotation();
                if (p != visualTargetPort && de.isOutputPort() && (de.getOutputCardinality() == 0 ||
                    p.getOutdegree(true) < de.getOutputCardinality())) {
                    vp = p;
                    vpid = i;
                }
            }
            // Fallback when no output port has room: take the first port that is not the target
            // port, ignoring direction and cardinality. If the node has no other port, vp stays
            // null.
            if (vp == null) {
                for (int i = 0; i < ports.size() && vpid == -1; i++) {
                    VisualPort p = (VisualPort) ports.get(i);
                    if (p != visualTargetPort) {
                        vp = p;
                        vpid = i;
                    }
                }
            }
            // safeEquals also covers both being null, so an unchanged choice causes no unregister,
            // register or events.
            if (Comparison.safeEquals(vp, visualSourcePort)) {
                return;
            }

            // The old port is detached only if it actually lists this edge. Unregistering requires
            // it to be a DefaultVisualPort or a DefaultVisualPortWrapper; any other type fails the
            // cast.
            if (visualSourcePort != null) {
                if (visualSourcePort.isRegistered(this)) {
                    VisualPort oldvisualport = visualSourcePort;
                    if (visualSourcePort instanceof DefaultVisualPort) {
                        ((DefaultVisualPort) visualSourcePort).unregister(this);
                    } else {
                        ((DefaultVisualPortWrapper) visualSourcePort).unregister(this);
                    }
                    visualSourcePort = null;
                    if (getVisualGraphInternal() != null) {
                        // The source node's ID and parent are safe to read here because ports is
                        // only non-null when visualSource is non-null.
                        getVisualGraphInternal().fireEdgeDetachedSource(11,
                            this, getID(), container, oldvisualport, visualSource, visualSource.getID(),
                            visualSource.getParentContainer());
                    }
                }
            }

            // May set null when no port qualified; the edge is then left without a source port
            // after the old one has been detached.
            visualSourcePort = vp;

            if (visualSourcePort != null) {
                // Registers only if the port does not already list this edge, which avoids
                // registering the same edge twice; the same two port classes are required as for
                // unregistering.
                if (!visualSourcePort.isRegistered(this)) {
                    if (visualSourcePort instanceof DefaultVisualPort) {
                        ((DefaultVisualPort) visualSourcePort).register(this);
                    } else {
                        ((DefaultVisualPortWrapper) visualSourcePort).register(this);
                    }
                }
                if (getVisualGraphInternal() != null) {
                    // The attached event carries no old port or node, with -1 as the node ID.
                    getVisualGraphInternal().fireEdgeAttachedSource(2,
                        this, getID(), container, null, null, -1L, null);
                }

            }
        }

    }

    void assignTargetPorts() {
        java.util.List ports = null;
        // Target counterpart of assignSourcePorts: it keeps the current port if the target node
        // still has it and does nothing when the target node is null.
        if (visualTarget != null && (ports = visualTarget.getVisualPorts()) != null && visualTargetPort != null && ports.contains(visualTargetPort)) {
            return;
        }
        VisualGraphObjectContainer container = getVisualSubgraphInternal() == null ? (VisualGraphObjectContainer) getVisualGraphInternal() :
            (VisualGraphObjectContainer) getVisualSubgraphInternal();
        if (ports != null) {
            int vpid = -1;
            VisualPort vp = null;
            for (int i = 0; i < ports.size() && vpid == -1; i++) {
                VisualPort p = (VisualPort) ports.get(i);
                PortDenotation de = p.getPort().getDenotation();
                // Picks the first input port other than the source port whose input cardinality is
                // 0 or whose indegree is below it.
                if (p != visualSourcePort && de.isInputPort() && (de.getInputCardinality() == 0 || p.getIndegree(true) < de.getInputCardinality())) {
                    vp = p;
                    vpid = i;
                }
            }
            // Fallback: the first port other than the source port, whatever its direction.
            if (vp == null) {
                for (int i = 0; i < ports.size() && vpid == -1; i++) {
                    VisualPort p = (VisualPort) ports.get(i);
                    if (p != visualSourcePort) {
                        vp = p;
                        vpid = i;
                    }
                }
            }
            // Returns without any change or event when the choice matches the current target port,
            // including both being null.
            if (Comparison.safeEquals(vp, visualTargetPort)) {
                return;
            }

            if (visualTargetPort != null) {
                // Detaches the old port only if it lists this edge, then reports the target node
                // and its parent along with the old port.
                if (visualTargetPort.isRegistered(this)) {
                    VisualPort oldvisualport = visualTargetPort;
                    if (visualTargetPort instanceof DefaultVisualPort) {
                        ((DefaultVisualPort) visualTargetPort).unregister(this);
                    } else {
                        ((DefaultVisualPortWrapper) visualTargetPort).unregister(this);
                    }
                    visualTargetPort = null;
                    if (getVisualGraphInternal() != null) {
                        getVisualGraphInternal().fireEdgeDetachedTarget(11,
                            this, getID(), container, oldvisualport, visualTarget, visualTarget.getID(),
                            visualTarget.getParentContainer());
                    }
                }
            }

            // As on the source side, this may leave the target port null after detaching.
            visualTargetPort = vp;
            if (visualTargetPort != null) {
                if (!visualTargetPort.isRegistered(this)) {
                    if (visualTargetPort instanceof DefaultVisualPort) {
                        ((DefaultVisualPort) visualTargetPort).register(this);
                    } else {
                        ((DefaultVisualPortWrapper) visualTargetPort).register(this);
                    }
                }
                if (getVisualGraphInternal() != null) {
                    // Fires the attached event with no old port or node details.
                    getVisualGraphInternal().fireEdgeAttachedTarget(2,
                        this, getID(), container, null, null, -1L, null);
                }

            }
        }

    }

 static final void connectSource(VisualEdge ve, VisualNode vn, VisualPort vp) {
     // Returns early when the port already lists the edge, so a repeated connect neither journals
     // again nor registers twice. ve must be a DefaultVisualEdge, or the cast fails.
     if (vp.getRegisteredVisualEdges().contains(ve)) {
         return;
     }
     ((DefaultVisualEdge)ve).setVisualSourceAndPort(vn, vp);
     // Registration comes after the journaled field change, so the edge already points at the port
     // when the port learns of it.
     VisualPortUtil.registerVisualEdge(vp, ve);
 }

 static final void connectTarget(VisualEdge ve, VisualNode vn, VisualPort vp) {
     // Target counterpart of connectSource, with the same early return and cast requirement.
     if (vp.getRegisteredVisualEdges().contains(ve)) {
         return;
     }
     ((DefaultVisualEdge)ve).setVisualTargetAndPort(vn, vp);
     VisualPortUtil.registerVisualEdge(vp, ve);
 }

 static final void connect(VisualEdge ve, VisualNode vn1, VisualPort vp1, VisualNode vn2, VisualPort vp2) {
     // Each end is connected on its own: an end is skipped if its node or port is null or if the
     // port already lists the edge.
     if (vn1 != null && vp1 != null && !vp1.getRegisteredVisualEdges().contains(ve)) {
         ((DefaultVisualEdge)ve).setVisualSourceAndPort(vn1, vp1);
         VisualPortUtil.registerVisualEdge(vp1, ve);
     }
     if (vn2 != null && vp2 != null && !vp2.getRegisteredVisualEdges().contains(ve)) {
         ((DefaultVisualEdge)ve).setVisualTargetAndPort(vn2, vp2);
         VisualPortUtil.registerVisualEdge(vp2, ve);
     }
 }

 /**
  * Reassign this edge to a different source port, specified by its ID.
  * @param portid - The unique identifier (ID) for the VisualPort to connect to.
  */
 public boolean reassignSourcePortByID(long portid) {
     // Without a graph, nothing is checked or changed and false is returned.
     DefaultVisualGraph vg = getVisualGraphInternal();
     if (vg != null) {
         VisualNode vn = null;
         if ((vn = getVisualSource()) == null) {
             throw new InvalidArgumentException("can't reassign the VisualEdge to another port." +
                                            " reason: the VisualEdge is not connected to a source VisualNode");
         }
         // The port must belong to the source node itself; otherwise an InvalidArgumentException
         // is thrown before anything changes.
         if (vn.getVisualPortByID(portid) == null) {
             throw new InvalidArgumentException("can't reassign the VisualEdge to another port." +
                                            " reason: the destination port doesn't belong to the source VisualNode");
         }
         // The root container is cast to VisualGraphView. True is returned only when that view
         // does the reassignment; the subgraph path and the updatePosition path fall through to
         // false.
         VisualGraphView rootcontainer = (VisualGraphView)vg.getRootContainer();
         if (rootcontainer != null) {
             rootcontainer.specificPortReassignmentVisualEdgeSource(
                 this, new VisualPortAssignmentPredicate.IdPredicate(portid));
             return true;
         } else if (getVisualSubgraphInternal() != null) {
             getVisualSubgraphInternal().specificPortReassignmentVisualEdgeSource(
                 this, new VisualPortAssignmentPredicate.IdPredicate(portid));
         } else {
             // With no root view and no subgraph, only the geometry is refreshed and the port
             // stays the same.
             updatePosition();
         }
     }
     return false;
 }

 /**
  * Reassign this edge to a different target port, specified by its ID.
  * @param portid - The unique identifier (ID) for the VisualPort to connect to.
  */
 public boolean reassignTargetPortByID(long portid) {
     // Same checks as the source version, but against the target node.
     DefaultVisualGraph vg = getVisualGraphInternal();
     if (vg != null) {
         VisualNode vn = null;
         if ((vn = getVisualTarget()) == null) {
             throw new InvalidArgumentException("can't reassign the VisualEdge to another port." +
                                            " reason: the VisualEdge is not connected to a target VisualNode");
         }
         if (vn.getVisualPortByID(portid) == null) {
             throw new InvalidArgumentException("can't reassign the VisualEdge to another port." +
                                            " reason: the destination port doesn't belong to the target VisualNode");
         }
         VisualGraphView rootcontainer = (VisualGraphView)vg.getRootContainer();
         if (rootcontainer != null) {
             rootcontainer.specificPortReassignmentVisualEdgeTarget(
                 this, new VisualPortAssignmentPredicate.IdPredicate(portid));
         } else if (getVisualSubgraphInternal() != null) {
             getVisualSubgraphInternal().specificPortReassignmentVisualEdgeTarget(
                 this, new VisualPortAssignmentPredicate.IdPredicate(portid));
         } else {
             updatePosition();
         }
     }
     // Returns true whenever no exception is thrown, including when there is no graph and nothing
     // happened.
     return true;
 }

 /**
  * Like reassignSourcePortByID without the ID checks: the predicate goes to the root view, else
  * the subgraph, else only updatePosition runs. True only in the root-view case.
  */
 public boolean reassignSourcePortByPredicate(VisualPortAssignmentPredicate predicate) {
     DefaultVisualGraph vg = getVisualGraphInternal();
     if (vg != null) {
         VisualGraphView rootcontainer = (VisualGraphView)vg.getRootContainer();
         if (rootcontainer != null) {
             rootcontainer.specificPortReassignmentVisualEdgeSource(this, predicate);
             return true;
         } else if (getVisualSubgraphInternal() != null) {
             getVisualSubgraphInternal().specificPortReassignmentVisualEdgeSource(this, predicate);
         } else {
             updatePosition();
         }
     }
     return false;
 }

 /**
  * Predicate form of target reassignment; like reassignTargetPortByID it returns true on every
  * path.
  */
 public boolean reassignTargetPortByPredicate(VisualPortAssignmentPredicate predicate) {
     DefaultVisualGraph vg = getVisualGraphInternal();
     if (vg != null) {
         VisualGraphView rootcontainer = (VisualGraphView)vg.getRootContainer();
         if (rootcontainer != null) {
             rootcontainer.specificPortReassignmentVisualEdgeTarget(this, predicate);
         } else if (getVisualSubgraphInternal() != null) {
             getVisualSubgraphInternal().specificPortReassignmentVisualEdgeTarget(this, predicate);
         } else {
             updatePosition();
         }
     }
     return true;
 }

 public void reassignSourceToShortestDistancePort() {
     // Needs both ports, because the predicate is built from the opposite end's port coordinate
     // and the current port's deepest node.
     if (getVisualTargetPort() == null || getVisualSourcePort() == null) { return; }
     VisualGraphObjectContainer con = getParentContainer();
     if (con != null) {
         // The parent container does the reassignment; with no parent, nothing happens.
         con.specificPortReassignmentVisualEdgeSource(this,
                 new VisualPortAssignmentPredicate.ConstrainedShortestDistancePredicate(
                         getVisualTargetPort().getBoundingBoxCoordinate(),
                         getVisualSourcePort().getDeepestVisualNode()));
     }
 }

 public void reassignTargetToShortestDistancePort() {
     // Mirror of the source case: the source port's coordinate and the target port's deepest node
     // feed the predicate.
     if (getVisualTargetPort() == null || getVisualSourcePort() == null) { return; }
     VisualGraphObjectContainer con = getParentContainer();
     if (con != null) {
         con.specificPortReassignmentVisualEdgeTarget(this,
                 new VisualPortAssignmentPredicate.ConstrainedShortestDistancePredicate(
                         getVisualSourcePort().getBoundingBoxCoordinate(),
                         getVisualTargetPort().getDeepestVisualNode()));
     }
 }

 public Coordinate reassignSourceToPortByAngle(double angle) {
     return reassignSourceToPortByAngleInternal(angle, true);
 }

 /**
  * When erase is true and a source port exists, its deepest node is passed to the direction
  * predicate as its constraint; otherwise the constraint is null.
  */
 Coordinate reassignSourceToPortByAngleInternal(double angle, boolean erase) {
     DefaultVisualGraph vg = getVisualGraphInternal();
     if (vg != null) {
         VisualNode constraint = null;
         if (erase && getVisualSourcePort() != null) {
             constraint = getVisualSourcePort().getDeepestVisualNode();
         }
         VisualGraphView rootcontainer = (VisualGraphView)vg.getRootContainer();
         if (rootcontainer != null) {
             rootcontainer.specificPortReassignmentVisualEdgeSource(
                 this, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(
                     1, angle, constraint));
         } else if (getVisualSubgraphInternal() != null) {
             getVisualSubgraphInternal().specificPortReassignmentVisualEdgeSource(
                 this, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(
                          1, angle, constraint));
         } else {
             updatePosition();
         }

     }
     // Returns the start of the line after any reassignment; without a graph it is the unchanged
     // start.
     return composite.getStartingLocation();
 }

 public Coordinate reassignTargetToPortByAngle(double angle) {
     return reassignTargetToPortByAngleInternal(angle, true);
 }

 /**
  * Target counterpart: erase decides whether the current target port's deepest node becomes the
  * constraint.
  */
 Coordinate reassignTargetToPortByAngleInternal(double angle, boolean erase) {
     DefaultVisualGraph vg = getVisualGraphInternal();
     if (vg != null) {
         VisualNode constraint = null;
         if (erase && getVisualTargetPort() != null) {
             constraint = getVisualTargetPort().getDeepestVisualNode();
         }
         VisualGraphView rootcontainer = (VisualGraphView)vg.getRootContainer();
         if (rootcontainer != null) {
             rootcontainer.specificPortReassignmentVisualEdgeTarget(
                 this, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(
                 1, angle, constraint));
         } else if (getVisualSubgraphInternal() != null) {
             getVisualSubgraphInternal().specificPortReassignmentVisualEdgeTarget(
                 this, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(
                          1, angle, constraint));
         } else {
             updatePosition();
         }

     }
     // Returns the end of the line as it stands after the call.
     return composite.getEndingLocation();
 }

 public void reassignToNextPort() {
     VisualGraphObjectContainer con = getParentContainer();
     if (con != null) {
         // Drops every inner point and keeps only the two ends. For 5 points, 3 are removed from
         // index 1, which leaves the original first and last points.
         if (composite.getCoordinateCount() > 2) {
             composite.removeCoordinates(1, composite.getCoordinateCount() - 2);
         }
         if (visualSourcePort != null) {
             // Each end with a port is reassigned through an AnglePredicate whose constraint is
             // that port's deepest node.
             VisualPortAssignmentPredicate.AnglePredicate med = new VisualPortAssignmentPredicate.AnglePredicate(1);
             med.setConstraint(visualSourcePort.getDeepestVisualNode());
             con.specificPortReassignmentVisualEdgeSource(this, med);
         }
         if (visualTargetPort != null) {
             VisualPortAssignmentPredicate.AnglePredicate med = new VisualPortAssignmentPredicate.AnglePredicate(1);
             med.setConstraint(visualTargetPort.getDeepestVisualNode());
             con.specificPortReassignmentVisualEdgeTarget(this, med);
         }
     }
 }

 public long getSourcePortId() {
     // -1 stands for no source port.
     return visualSourcePort != null ? visualSourcePort.getID() : -1;
 }

 public long getTargetPortId() {
     return visualTargetPort != null ? visualTargetPort.getID() : -1;
 }


 final void setEdge(Edge e) {
     // Moves the attribute listener from the old model edge to the new one, so the visual edge
     // never listens to an edge it no longer holds.
     if (edge != null) {
         edge.removeAttributableOnSetListener(this);
     }
     edge = e;
     if (edge != null) {
         edge.addAttributableOnSetListener(this);
     }
     // Keeps the inherited graph object in step with the edge field.
     this.graphobject = e;
 }


 public int getLabelPositioning() {
     return composite.getLabelPositioning();
 }


 /**
  * Get the type of label anchor for the VisualEdge.
  */
 public int getLabelAnchor() {
     // Label anchor and placement are read from the composite's sign settings.
     return composite.getSignAnchor();
 }

 /**
  * Get the type of label placement for the VisualEdge.
  */
 public int getLabelPlacement() {
     return composite.getSignPlacement();
 }


 public boolean hasLabel() {
     // Reports whether the composite's sign is visible.
     return composite.isSignVisible();
 }


 public void layoutLabel(Coordinate location) {
     composite.layoutLabel(location);
 }


 public Size getLabelSize() {
     return composite.getLabelSize();
 }


 public Coordinate getLabelLocation() {
     return composite.getLabelLocation();
 }


 public int getMarkerBeginSize() {
     // A hidden marker counts as size 0.
     return composite.getMarkerBegin().isVisible() ? composite.getMarkerBegin().getSize() : 0;
 }


 public int getMarkerEndSize() {
     // As with the begin marker, a hidden end marker reports 0.
     return composite.getMarkerEnd().isVisible() ? composite.getMarkerEnd().getSize() : 0;
 }


 static final void checkVisualEdgeVisualPorts(VisualEdge ve) {
 }

 final void setDetached(boolean dodetach) {
     // Only stores the flag; nothing else in this class changes because of it.
     detached = dodetach;
 }

 public final boolean isDetached() { return detached; }

 public void setReferenceCoordinates(Coordinate[] refs) {
     // Reference coordinates and segment types are held by the composite, not by this object.
     composite.setReferenceCoordinates(refs);
 }

 public Coordinate[] getReferenceCoordinates() {
     return composite.getReferenceCoordinates();
 }

 public void setSegmentTypes(int[] types) {
     composite.setSegmentTypes(types);
 }

 public int[] getSegmentTypes() {
     return composite.getSegmentTypes();
 }

 public void translatePoints(int fromInd, int toInd, int dx, int dy) {
     // Forwards directly, with no pinned check and no journal bracket.
     composite.translatePoints(fromInd, toInd, dx, dy);
 }

 public void insertCoordinate(int index, Coordinate point, Coordinate[] locators) {
     // Forwards the point along with its locators to the composite.
     composite.insertCoordinate(index, point, locators);
 }

}
