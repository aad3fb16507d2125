package com.fensanix.graph.defaultcontroller;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.coordinate.CoordinateSystemParseException;
import com.fensanix.composite.coordinate.CoordinateSystemPool;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.controller.GraphController;
import com.fensanix.graph.event.GraphEvent;
import com.fensanix.graph.event.GraphListener;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.StrokeFormat;
import com.fensanix.graphics.StrokeFormatParseException;
import com.fensanix.graphics.primitive2D.Rect2D;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This is a model-based implementation of GraphController.
 * The controller listens to its underlying graph and keeps all
 * attached visual graphs in sync with added and removed nodes and edges.
 * After each update the registered observers are notified.
 * @see AbstractGraphController
 * @see VisualGraph
 */
class ModelBasedGraphController extends AbstractGraphController 
    implements GraphController, GraphListener, Serializable {

    /**
     * One shared empty list is handed to every visual graph to clear its selection after each
     * structural change.
     */
    private static final ArrayList emptySelection = new ArrayList(1); 

    /**
     * Registering as a graph listener makes the graph's add and remove events drive every attached
     * visual graph. The null check runs only after super(graph) has already received the argument.
     */
    ModelBasedGraphController(final Graph graph) {
        super(graph);
        if (graph == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        graph.addGraphListener(this);
    }

    /**
     * The controller stops receiving graph events once destroyed, so visual graphs are no longer
     * updated afterwards.
     */
    public void destroy() {
        super.destroy();
        this.graph.removeGraphListener(this);
    }

    /**
     * Enabling re-registers the listener; changes made to the graph while disabled are not
     * replayed.
     */
    protected void doEnable() {
        graph.addGraphListener(this);
    }

    /**
     * While disabled, graph changes are not mirrored into the visual graphs.
     */
    protected void doDisable() {
        graph.removeGraphListener(this);
    }

    /**
     * This only checks that the view is one of this controller's visual graphs and throws
     * otherwise. Nothing is stored.
     */
    public void setPriviledgedVisualGraph(VisualGraphView priviledged) {
        if (!getVisualGraphs().contains(priviledged)) {
            throw new InvalidArgumentException("no priviledged graph existing in mode-based controller.");
        }
    }

    /**
     * End nodes are looked up by node ID in each visual graph, so the matching nodeAdded must
     * already have run for both endpoints.
     */
    public void edgeAdded(GraphEvent evt) {
        // Links the existing visual end nodes by a new visual edge
        // in every visual graph.
        GraphViewFactory fact = GraphViewFactory.newInstance();
        Edge edge = evt.getSubjectEdge();
        Node source = edge.getSource();
        Node target = edge.getTarget();
        for (int i = 0; i < visualgraphs.size(); i++) {
            VisualGraphView visualGraph = (VisualGraphView)visualgraphs.get(i);
            VisualNode vsource = visualGraph.getVisualNodeByID(source.getID());
            VisualNode vtarget = visualGraph.getVisualNodeByID(target.getID());
            VisualEdge vedge = fact.newVisualEdge(edge, vsource, vtarget);
            visualGraph.addVisualEdge(vedge);
            // The selection is reset in every visual graph after each added edge.
            visualGraph.setSelection(emptySelection);
        }
        // Observers are notified once, after all visual graphs have been updated, not once per
        // visual graph.
        observable.setChanged(); 
        observable.notifyObservers();
    }

    public void edgeRemoved(GraphEvent evt) {
        evt.getSubjectEdge();
        // The visual edge is looked up by the id of the graph edge
        // instead of by its incident nodes.
        for (int i = 0; i < visualgraphs.size(); i++) {
            // The visual edge is found by the model edge's ID, so the visual edge must carry the
            // same ID as the model edge.
            VisualGraph visualGraph = (VisualGraph)visualgraphs.get(i);
            VisualEdge vedge = visualGraph.getVisualEdgeByID(evt.getSubjectEdgeID());
            // A visual graph that does not hold this edge raises IllegalEdgeException. It is
            // swallowed so the remaining visual graphs are still updated.
            try {
                visualGraph.removeVisualEdge(vedge);
            }
            catch (IllegalEdgeException ex) { }
        }
        observable.setChanged(); 
        observable.notifyObservers();
    }

    /**
     * Notifies the visual graphs about a newly added node.
     * For each visual graph a visual node is added that is based on
     * a default composite.
     */
    public void nodeAdded(GraphEvent evt) {
        GraphViewFactory fact = GraphViewFactory.newInstance();
        Node node = evt.getSubjectNode();
        for (int i = 0; i < visualgraphs.size(); i++) {
            VisualGraphView visualGraph = (VisualGraphView)visualgraphs.get(i);
            // createDefaultComposite runs once per visual graph, so no two visual graphs share a
            // composite instance.
            VisualNode visualIncidentNode = GraphViewFactory.makeDefaultVisualNode(
                fact, node, createDefaultComposite());
            visualGraph.addVisualNode(visualIncidentNode);
            visualGraph.setSelection(emptySelection);
        }
        observable.setChanged(); 
        observable.notifyObservers();
    }

    /**
     * The rectangle size comes from the scale maxima of this coordinate system. With max=200.0 on
     * both axes, Math.round gives a 200 by 200 rectangle at the origin, inside an 800 by 800
     * bounding box.
     */
    private Composite createDefaultComposite() {
        CoordinateSystem circleLayoutCoords = null;
        try {
            circleLayoutCoords = CoordinateSystemPool.parse(
                "x=Lin[min=0.0;max=200.0],y=Lin[min=0.0;max=200.0]");
        }
        catch (CoordinateSystemParseException ex) { ; }
        Primitive primitive = new Rect2D(
            0, 0, 
            (int)Math.round(
                circleLayoutCoords.getScaleMaximum(0)), 
            (int)Math.round(
                circleLayoutCoords.getScaleMaximum(1)));
        // If the stroke or paint description fails to parse, the primitive keeps its existing
        // format and the composite is still returned.
        try {
            int rgb = Color.BLACK.getRGB();
            StrokeFormat strokeFormat = 
                FormatPool.parseStrokeFormat(
                    StrokeFormat.getCanonicalDescription(
                        0, 
                        1, rgb));
            primitive.setStroke(strokeFormat);
        }
        catch (StrokeFormatParseException ex) { ; }
        try {
            int rgb = Color.GRAY.getRGB();
            int rgbF = Color.BLACK.getRGB();
            PaintFormat paintFormat = 
                FormatPool.parsePaintFormat(
                    PaintFormat.getCanonicalDescription(
                        0, 
                        rgb, rgbF,
                        0, 
                        2, 
                        50, true));
            primitive.setPaint(paintFormat);
        }
        catch (PaintFormatParseException ex) { ; }
        CompositeFactory compositeFact = CompositeFactory.newInstance();
        Composite baseComposite = compositeFact.newComposite(circleLayoutCoords);
        baseComposite.addPrimitive(primitive);
        baseComposite.setBoundingBox(0, 800, 0, 800);
        return baseComposite;
    }

    /**
     * Notifies the visual graph about a removed node.
     * The node is deleted for each defined visual graph.
     */
    public void nodeRemoved(GraphEvent evt) {
        Node node = evt.getSubjectNode();
        long nodeID = evt.getSubjectNodeID();
        for (int i = 0; i < visualgraphs.size(); i++) {
            VisualGraph visualGraph = (VisualGraph)visualgraphs.get(i);
            VisualNode vnode = visualGraph.getVisualNodeByID(nodeID);
            // In each visual graph, the incident visual edges are removed before the visual node
            // itself. Edge IDs come from the model node's inbound and outbound lists.
            for (Iterator iter = node.getInboundEdges().iterator(); iter.hasNext(); ) {
                Edge inboundEdge = (Edge)iter.next();
                VisualEdge vedge = visualGraph.getVisualEdgeByID(inboundEdge.getID());
                try {
                    visualGraph.removeVisualEdge(vedge); 
                }
                catch (IllegalEdgeException ex) { }
            }
            for (Iterator iter = node.getOutboundEdges().iterator(); iter.hasNext(); ) {
                Edge outboundEdge = (Edge)iter.next();
                VisualEdge vedge = visualGraph.getVisualEdgeByID(outboundEdge.getID());
                try {
                    visualGraph.removeVisualEdge(vedge); 
                }
                catch (IllegalEdgeException ex) { }
            }
            // A missing visual node is ignored so that the other visual graphs are still
            // processed.
            try {
                visualGraph.removeVisualNode(vnode);
            }
            catch (IllegalNodeException ex) { }
        }
        observable.setChanged(); 
        observable.notifyObservers();
    }

    /**
     * Does nothing.
     * @param evt
     */
    public void edgePreAdd(GraphEvent evt) {
        // nothing to do
    }

    /**
     * Does nothing.
     * @param evt
     */
    public void edgePreRemove(GraphEvent evt) { 
        // nothing to do
    }

    /**
     * Does nothing.
     * @param evt
     */
    public void nodePreAdd(GraphEvent evt) {
        // nothing to do
    }

    /**
     * Does nothing.
     * @param evt
     */
    public void nodePreRemove(GraphEvent evt) { 
        // nothing to do
    }

    /**
     * @see com.fensanix.graph.event.GraphListener#edgeAttachRejected
     * @param evt
     */
    public void edgeAttachRejected(GraphEvent evt) {
        // nothing to do
    }

    /**
     * @see com.fensanix.graph.event.GraphListener#edgePreSplit(GraphEvent)
     * @param evt
     */
    public void edgePreSplit(GraphEvent evt) {
        // nothing to do
    }

    /**
     * @see com.fensanix.graph.event.GraphListener#edgeSplit(GraphEvent)
     * @param evt
     */
    public void edgeSplit(GraphEvent evt) {
        // nothing to do
    }
    
    /**
     * @see com.fensanix.graph.event.GraphListener#nodePreDeleteEdgeCascade
     * @param evt
     */
    public void nodePreDeleteEdgeCascade(final GraphEvent evt) {
    	// nothing to do
    }

    /**
     * @see com.fensanix.graph.event.GraphListener#nodeDeleteEdgeCascade
     * @param evt
     */
    public void nodeDeleteEdgeCascade(final GraphEvent evt) {
    	// nothing to do
    }

    /**
     * Both synchronize variants do nothing; this controller is kept in sync only through graph
     * events.
     */
    public void synchronize() { }

    public void synchronize(final Object lockObject) { }
}
