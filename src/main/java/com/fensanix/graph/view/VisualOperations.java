package com.fensanix.graph.view;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.CompositeViewRuler;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.math.Vector2;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.generic.util.DynamicException;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.algorithm.BFS;
import com.fensanix.graph.algorithm.BFSVisitorAdapter;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphOperations;
import com.fensanix.graph.model.Node;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.FormatPool;
import com.fensanix.graphics.Intersection;
import com.fensanix.graphics.PaintFormat;
import com.fensanix.graphics.PaintFormatParseException;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A collection of useful operations declared as static methods.
 */
public final class VisualOperations {
    /**
     * No instances; every member is static.
     */
    private VisualOperations() {
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Count degrees of nodes
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Computes the indegree of a node. The method traverses the edge list
     * including edges that lead to hidden sub-graphs by default.
     */
    public static final int computeIncount(final VisualNode vn) {
        int incount = 0;
        for (final Iterator p_it = vn.getVisualPorts().iterator(); p_it.hasNext();) {
            final VisualPort vp = (VisualPort)p_it.next();
            for (final Iterator e_it = vp.getRegisteredVisualEdges().iterator(); 
                 e_it.hasNext();) {
                final VisualEdge ve = (VisualEdge)e_it.next();
                // An edge is counted only while visiting the port it targets.
                if (ve.getVisualTargetPort() == vp)
                    ++incount;
            } // END iterate over registered edges
        } // END iterate over node ports
        return incount;
    } // END computeIncount

    /**
     * Computes the indegree of a node with respect to a specific VisualGraph.
     * Edges whose source are objects that do not belong to the given graph are
     * not included in the computed value.
     */
    public static final int computeIndegree(final VisualGraph graph, final VisualNode vn) {
        int indegree = 0;
        for (final Iterator p_it = vn.getVisualPorts().iterator(); p_it.hasNext();) {
            final VisualPort vp = (VisualPort)p_it.next();
            for (final Iterator e_it = vp.getRegisteredVisualEdges().iterator(); 
                 e_it.hasNext();) {
                final VisualEdge ve = (VisualEdge)e_it.next();
                if (ve.getVisualTargetPort() == vp) {
                    // Only edges the given graph can find by ID are counted.
                    if (graph.getVisualEdgeByID(ve.getID()) != null) {
                        ++indegree;
                    } // END if
                } //END if
            } // END iterate over registered edges
        } // END iterate over node ports
        return indegree;
    } // END computeIndegree

    /**
     * Returns the list of in-bound edges for a node. The method traverses the
     * edge list including edges that lead to hidden sub-graphs by default.
     */
    public static final ArrayList computeIncountList(final VisualNode vn) {
        final ArrayList in_list = new ArrayList();
        for (final Iterator p_it = vn.getVisualPorts().iterator(); p_it.hasNext();) {
            final VisualPort vp = (VisualPort)p_it.next();
            for (final Iterator e_it = vp.getRegisteredVisualEdges().iterator(); 
                 e_it.hasNext();) {
                final VisualEdge ve = (VisualEdge)e_it.next();
                if (ve.getVisualTargetPort() == vp) {
                    in_list.add(ve);
                }
            } // END iterate over registered edges
        } // END iterate over node ports
        return in_list;
    } // END computeIncountList

    /**
     * Computes the outdegree of a node. The method traverses the edge list
     * including edges that lead to hidden sub-graphs by default.
     */
    public static final int computeOutcount(final VisualNode vn) {
        int outcount = 0;
        for (final Iterator p_it = vn.getVisualPorts().iterator(); p_it.hasNext();) {
            final VisualPort vp = (VisualPort)p_it.next();
            for (final Iterator e_it = vp.getRegisteredVisualEdges().iterator(); 
                 e_it.hasNext();) {
                final VisualEdge ve = (VisualEdge)e_it.next();
                // An edge is counted only while visiting the port it starts from.
                if (ve.getVisualSourcePort() == vp)
                    ++outcount;
            } // END iterate over registered edges
        } // END iterate over node ports
        return outcount;
    } // END computeOutcount

    /**
     * Computes the outdegree of a node with respect to a specific VisualGraph.
     * Edges whose target are objects that do not belong to the given graph are
     * not included in the computed value.
     */
    public static final int computeOutdegree(final VisualGraph graph, final VisualNode vn) {
        int outdegree = 0;
        for (final Iterator p_it = vn.getVisualPorts().iterator(); p_it.hasNext();) {
            final VisualPort vp = (VisualPort)p_it.next();
            for (final Iterator e_it = vp.getRegisteredVisualEdges().iterator(); 
                 e_it.hasNext();) {
                final VisualEdge ve = (VisualEdge)e_it.next();
                if (ve.getVisualSourcePort() == vp) {
                    // Only edges the given graph can find by ID are counted.
                    if (graph.getVisualEdgeByID(ve.getID()) != null) {
                        ++outdegree;
                    } // END if
                } // END if
            } // END iterate over registered edges
        } // END iterate over node ports
        return outdegree;
    } // END computeOutdegree

    /**
     * Returns a list of out-bound edges for a node. The method traverses the
     * edge list including edges that lead to hidden sub-graphs by default.
     */
    public static final ArrayList computeOutcountList(final VisualNode vn) {
        final ArrayList out_list = new ArrayList();
        for (final Iterator p_it = vn.getVisualPorts().iterator(); p_it.hasNext();) {
            final VisualPort vp = (VisualPort)p_it.next();
            for (final Iterator e_it = vp.getRegisteredVisualEdges().iterator(); 
                 e_it.hasNext();) {
                final VisualEdge ve = (VisualEdge)e_it.next();
                if (ve.getVisualSourcePort() == vp) {
                    out_list.add(ve);
                }
            } // END iterate over registered edges
        } // END iterate over node ports
        return out_list;
    } // END computeOutcountList

    /**
     * Computes the recursive incount of a node. In contrast to, e.g.
     * function computeIncount<code>this</code> method recurses into sub-graphs
     * and includes any matching in-bound edges in the calculation.
     * <p>
     * @param g the graph view whose edges and subgraph edges are searched
     * @param vn a node
     * @return the number of in-bound edges of the node inside the view or one
     * of its subgraphs
     */
    public static final int computeIncountRecursively(final VisualGraphView g,
                                                      final VisualNode vn) {
        // A local class gives the anonymous visitor a mutable counter, since it can only capture
        // final locals.
        final class Wrap { int count; }
        final Wrap wrap = new Wrap();

        // count edges of the main graph
        for (final Iterator iter = g.getVisualEdges(); iter.hasNext(); ) {
            final VisualEdge ve = (VisualEdge)iter.next();
            final VisualPort vp = ve.getVisualTargetPort();
            if (vp != null) {
                if (vp.pointsToVisualNode(vn)) {
                    ++wrap.count;
                } // END points to object
            } // END have a valid target port
        } // END iterate over edges of the main graph

        // count edges in subgraphs
        g.visitSubgraphs(new VisualGraphVisitor() {
            private final VisualNode node;
            private final Wrap counter;
            {
                node = vn;
                counter = wrap;
            }

            public int getOrder() {
                return 1;
            }

            /**
             * Computes the edge count recursively.
             */
            public void visit(VisualSubgraph subgraph,
                              VisualGraph recurse_graph,
                              VisualGraph main_graph,
                              int depth) {

                for (final Iterator iter = subgraph.getVisualEdges(); iter.hasNext(); ) {
                    final VisualEdge ve = (VisualEdge)iter.next();
                    final VisualPort vp = ve.getVisualTargetPort();
                    if (vp != null) {
                        if (vp.pointsToVisualNode(node)) {
                            ++counter.count;
                        } // END points to object
                    } // END have a valid target port
                } // END iterate over edges of the subgraph
            } // END method visit
        } );

        // An edge returned both by the view and by a subgraph is counted each time it is seen. The
        // Collection variants below collapse such duplicates in their HashSet.
        return wrap.count;
    } // END computeIncountRecursively

    /**
     * Computes the recursive outcount of a node. In contrast to, e.g.
     * function computeOutcount<code>this</code> method recurses into sub-graphs
     * and includes any matching out-bound edges in the calculation.
     * <p>
     * @param g the graph view whose edges and subgraph edges are searched
     * @param vn a node
     * @return the number of out-bound edges of the node inside the view or one
     * of its subgraphs
     */
    public static final int computeOutcountRecursively(final VisualGraphView g,
                                                       final VisualNode vn) {
        final class Wrap { int count; }
        final Wrap wrap = new Wrap();

        // count edges of the main graph
        for (final Iterator iter = g.getVisualEdges(); iter.hasNext(); ) {
            final VisualEdge ve = (VisualEdge)iter.next();
            final VisualPort vp = ve.getVisualSourcePort();
            if (vp != null) {
                if (vp.pointsToVisualNode(vn)) {
                    ++wrap.count;
                } // END points to object
            } // END have a valid source port
        } // END iterate over edges of the main graph

        // count edges in subgraphs
        g.visitSubgraphs(new VisualGraphVisitor() {
            private final VisualNode node;
            private final Wrap counter;
            {
                node = vn;
                counter = wrap;
            }

            public int getOrder() {
                return 1;
            }

            /**
             * Computes the edge count recursively.
             */
            public void visit(VisualSubgraph subgraph,
                              VisualGraph recurse_graph,
                              VisualGraph main_graph,
                              int depth) {

                for (final Iterator iter = subgraph.getVisualEdges(); iter.hasNext(); ) {
                    final VisualEdge ve = (VisualEdge)iter.next();
                    final VisualPort vp = ve.getVisualSourcePort();
                    if (vp != null) {
                        if (vp.pointsToVisualNode(node)) {
                            ++counter.count;
                        } // END points to object
                    } // END have a valid source port
                } // END iterate over edges of the subgraph
            } // END method visit
        } );

        // As for the incount, an edge seen in both passes is counted twice.
        return wrap.count;
    } // END computeOutcountRecursively

    /**
     * Computes a collection of edges that represent the in-bounds of a node
     * inside a view graph or one of its subgraphs, recursively.
     * <p>
     * @param g a graph view
     * @param vn a node
     * @return an unmodifiable collection of edges that is up-to-date the moment
     * it is returned to the caller
     */
    public static final Collection computeInboundCollectionRecursively(final VisualGraphView g,
                                                                       final VisualNode vn) {

        // The HashSet keeps each edge once, even if the view and a subgraph both return it.
        final HashSet edge_set = new HashSet();
        final Iterator edge_iter = g.getVisualEdges();
        while (edge_iter.hasNext()) {
            final VisualEdge ve = (VisualEdge)edge_iter.next();
            final VisualPort vp = ve.getVisualTargetPort();
            if (vp != null) {
                if (vp.pointsToVisualNode(vn)) {
                    edge_set.add(ve);
                } // END points to object
            } // END if
        } // END iterate over edges

        // collect edges in subgraphs
        g.visitSubgraphs(new VisualGraphVisitor() {
            private final VisualNode node;
            private final HashSet edges;
            {
                node = vn;
                edges = edge_set;
            }

            public int getOrder() {
                return 1;
            }

            /**
             * Collects the edges recursively.
             */
            public void visit(VisualSubgraph subgraph,
                              VisualGraph recurse_graph,
                              VisualGraph main_graph,
                              int depth) {

                for (final Iterator iter = subgraph.getVisualEdges(); iter.hasNext(); ) {
                    final VisualEdge ve = (VisualEdge)iter.next();
                    final VisualPort vp = ve.getVisualTargetPort();
                    if (vp != null) {
                        if (vp.pointsToVisualNode(node)) {
                            edges.add(ve);
                        } // END points to object
                    } // END have a valid target port
                } // END iterate over edges of the subgraph
            } // END method visit
        } );

        // Read-only view of a set referenced nowhere else.
        return Collections.unmodifiableCollection(edge_set);
    } // END computeInboundCollectionRecursively

    /**
     * Computes a collection of edges that represent the out-bounds of a node
     * inside a view graph or one of its subgraphs, recursively.
     * <p>
     * @param g a graph view
     * @param vn a node
     * @return an unmodifiable collection of edges that is up-to-date the moment
     * it is returned to the caller
     */
    public static final Collection computeOutboundCollectionRecursively(final VisualGraphView g,
                                                                        final VisualNode vn) {

        final HashSet edge_set = new HashSet();
        final Iterator edge_iter = g.getVisualEdges();
        while (edge_iter.hasNext()) {
            final VisualEdge ve = (VisualEdge)edge_iter.next();
            final VisualPort vp = ve.getVisualSourcePort();
            if (vp  != null) {
                if (vp.pointsToVisualNode(vn)) {
                    edge_set.add(ve);
                } // END points to object
            } // END if
        } // END iterate over edges

        // collect edges in subgraphs
        g.visitSubgraphs(new VisualGraphVisitor() {
            private final VisualNode node;
            private final HashSet edges;
            {
                node = vn;
                edges = edge_set;
            }

            public int getOrder() {
                return 1;
            }

            /**
             * Collects the edges recursively.
             */
            public void visit(VisualSubgraph subgraph,
                              VisualGraph recurse_graph,
                              VisualGraph main_graph,
                              int depth) {

                for (final Iterator iter = subgraph.getVisualEdges(); iter.hasNext(); ) {
                    final VisualEdge ve = (VisualEdge)iter.next();
                    final VisualPort vp = ve.getVisualSourcePort();
                    if (vp != null) {
                        if (vp.pointsToVisualNode(node)) {
                            edges.add(ve);
                        } // END points to object
                    } // END have a valid source port
                } // END iterate over edges of the subgraph
            } // END method visit
        } );

        return Collections.unmodifiableCollection(edge_set);
    } // END computeOutboundCollectionRecursively

    //////////////////////////////////////////////////////////////////////////////////////
    // Moving and rotating view objects
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Flips visual objects horizontally or vertically.
     * <p>
     * @param it an iterator over baseComposite objects
     * @param scalex the horizontal scale
     * @param scaley the vertical scale
     * @param left the selection/view left edge
     * @param top the selection/view top edge
     * @param right the selection/view right edge
     * @param bottom the selection/view bottom edge
     */
    public static final void flip(Iterator it,
                                  double scalex,
                                  double scaley,
                                  double left,
                                  double top,
                                  double right,
                                  double bottom) {
        // Builds a scale about the region's center. Only each object's center moves; its size
        // stays, since every edge is shifted by the same rounded delta. Example: region 0..200 and
        // scalex -1 move a box at 20..60 (center 40) to 140..180.
        final Vector2 center = new Vector2((left + right) * 0.5,
                                           (top + bottom) * 0.5);
        final Transform2D transform = new Transform2D();
        transform.translate(center.x, center.y);
        transform.scale(scalex, scaley);
        transform.translate(-center.x, -center.y);
        while (it.hasNext()) {
            final BaseComposite bc = (BaseComposite)it.next();
            final Boundary b = bc.getBoundingBox();
            final Vector2 c = new Vector2(b.getCenterX(), b.getCenterY());
            final Vector2 oc = new Vector2(c);
            transform.apply(c);
            final Vector2 dc = new Vector2();
            dc.sub(c, oc);
            // BaseComposites that are not Composites keep their place.
            if (bc instanceof Composite) {
                final Composite co = (Composite)bc;
                co.setBoundingBox(b.left + (int)Math.round(dc.x),
                                  b.right + (int)Math.round(dc.x),
                                  b.top + (int)Math.round(dc.y),
                                  b.bottom + (int)Math.round(dc.y));
            }
        }
    }
    
    /**
     * Flips visual objects horizontally or vertically.
     * <p>
     * @param it an iterator over baseComposite objects
     * @param scalex the horizontal scale
     * @param scaley the vertical scale
     * @param left the selection/view left edge
     * @param top the selection/view top edge
     * @param right the selection/view right edge
     * @param bottom the selection/view bottom edge
     */
    public static final void flip(BaseCompositeIterator it,
                                  double scalex,
                                  double scaley,
                                  double left,
                                  double top,
                                  double right,
                                  double bottom) {
        // Same as the Iterator overload, for a BaseCompositeIterator.
        final Vector2 center = new Vector2((left + right) * 0.5,
                                           (top + bottom) * 0.5);
        final Transform2D transform = new Transform2D();
        transform.translate(center.x, center.y);
        transform.scale(scalex, scaley);
        transform.translate(-center.x, -center.y);
        while (it.hasNext()) {
            final BaseComposite bc = it.next();
            final Boundary b = bc.getBoundingBox();
            final Vector2 c = new Vector2(b.getCenterX(), b.getCenterY());
            final Vector2 oc = new Vector2(c);
            transform.apply(c);
            final Vector2 dc = new Vector2();
            dc.sub(c, oc);
            if (bc instanceof Composite) {
                final Composite co = (Composite)bc;
                co.setBoundingBox(b.left + (int)Math.round(dc.x),
                                  b.right + (int)Math.round(dc.x),
                                  b.top + (int)Math.round(dc.y),
                                  b.bottom + (int)Math.round(dc.y));
            }
        }
    }
    
    /**
     * Moves the centers of visual objects as if rotated by the given angle
     * around the center of the given region.
     * <p>
     * @param it an iterator over baseComposite objects
     * @param angle rotation angle
     * @param left the selection/view left edge
     * @param top the selection/view top edge
     * @param right the selection/view right edge
     * @param bottom the selection/view bottom edge
     */
    public static final void rotate(Iterator it,
                                    double angle,
                                    double left,
                                    double top,
                                    double right,
                                    double bottom) {
        final Vector2 center = new Vector2((left + right) * 0.5,
                                           (top + bottom) * 0.5);
        final Transform2D transform = new Transform2D();
        transform.translate(center.x, center.y);
        // Rotates object centers about the region's center. The objects are only moved, not
        // turned, and keep their size.
        transform.rotate(angle);
        transform.translate(-center.x, -center.y);
        while (it.hasNext()) {
            final BaseComposite bc = (BaseComposite)it.next();
            final Boundary b = bc.getBoundingBox();
            final Vector2 c = new Vector2(b.getCenterX(), b.getCenterY());
            final Vector2 oc = new Vector2(c);
            transform.apply(c);
            final Vector2 dc = new Vector2();
            dc.sub(c, oc);
            // Only Composites are moved, each edge by the same rounded delta.
            if (bc instanceof Composite) {
                final Composite co = (Composite)bc;
                co.setBoundingBox(b.left + (int)Math.round(dc.x),
                                  b.right + (int)Math.round(dc.x),
                                  b.top + (int)Math.round(dc.y),
                                  b.bottom + (int)Math.round(dc.y));
            }
        }
    }
    
    /**
     * Moves the centers of visual objects as if rotated by the given angle
     * around the center of the given region.
     * <p>
     * @param it an iterator over baseComposite objects
     * @param angle rotation angle
     * @param left the selection/view left edge
     * @param top the selection/view top edge
     * @param right the selection/view right edge
     * @param bottom the selection/view bottom edge
     */
    public static final void rotate(BaseCompositeIterator it,
                                    double angle,
                                    double left,
                                    double top,
                                    double right,
                                    double bottom) {
        final Vector2 center = new Vector2((left + right) * 0.5,
                                           (top + bottom) * 0.5);
        final Transform2D transform = new Transform2D();
        transform.translate(center.x, center.y);
        transform.rotate(angle);
        // Same as the Iterator overload, for a BaseCompositeIterator.
        transform.translate(-center.x, -center.y);

        while (it.hasNext()) {
            final BaseComposite bc = it.next();
            final Boundary b = bc.getBoundingBox();
            final Vector2 c = new Vector2(b.getCenterX(), b.getCenterY());
            final Vector2 oc = new Vector2(c);
            transform.apply(c);
            final Vector2 dc = new Vector2();
            dc.sub(c, oc);
            if (bc instanceof Composite) {
                final Composite co = (Composite)bc;
                co.setBoundingBox(b.left + (int)Math.round(dc.x),
                                  b.right + (int)Math.round(dc.x),
                                  b.top + (int)Math.round(dc.y),
                                  b.bottom + (int)Math.round(dc.y));
            }
        }
    }
    
    // Computes a transform that scales and moves the nodes into a rect.
    public static final Transform2D goodfit(Collection nodes, Rectangle rect) {
        final Rectangle b = computeBounds(nodes.iterator());

        final double tx =  rect.x - b.x;
        final double ty =  rect.y - b.y;
        // Example: nodes bounded by 100x50 at (10, 10) and rect (0, 0, 400, 100) give scales 4 and
        // 2 and a translation of (-10, -10).
        final double scale_x = (double)rect.width / (double)b.width;
        final double scale_y = (double)rect.height / (double)b.height;

        final Transform2D tf = new Transform2D();
        tf.setToIdentity();
        // The scale and translate calls do not commute. Their order decides whether the
        // translation is itself scaled.
        tf.scale(scale_x, scale_y);
        tf.translate(tx, ty);
        
        return tf;
    }
    
    public static final void translate(Iterator nodes, Transform2D trans) {
        for (final Iterator it = nodes; it.hasNext(); ) {
            final VisualGraphObject obj = (VisualGraphObject)it.next();
            if (obj instanceof VisualNode) {
                final VisualNode node = (VisualNode) obj;
                final Composite comp = node.getComposite();
                final Boundary b = comp.getBoundingBox();
                // Only the center goes through trans, and width and height are kept, so a scaling
                // transform spreads nodes apart without resizing them. Objects other than
                // VisualNodes are skipped.
                final Vector2 pt = new Vector2(b.getCenterX(), b.getCenterY());
                trans.apply(pt);
                
                final double w = b.getWidth();
                final double h = b.getHeight();
                final double left = pt.x - 0.5 * w;
                final double right = pt.x + 0.5 * w;
                
                final double top = pt.y - 0.5 * h;
                final double bottom = pt.y + 0.5 * h;
                
                comp.setBoundingBox((int)Math.round(left),(int)Math.round(right),
                                    (int)Math.round(top),(int)Math.round(bottom));
            } // END type vgo == vnode
        } // END iterate over all nodes
    } // END function translate
    
    /**
     * Computes the translation that centers the nodes on the point (x, y).
     */
    public static final Transform2D center(final Iterator nodes, final double y, final double x) {
		double min_x = Double.MAX_VALUE, min_y = Double.MAX_VALUE;
		double max_x = -Double.MAX_VALUE, max_y = -Double.MAX_VALUE;

		for (final Iterator it = nodes; it.hasNext(); ) {
			final VisualGraphObject obj = (VisualGraphObject)it.next();
			final BaseComposite comp = obj.getBaseComposite();
			final Boundary      bb1 = comp.getBoundingBox();

			final double cx1 = bb1.getCenterX();
			final double cy1 = bb1.getCenterY();

			if (cx1 < min_x) min_x = cx1;
			if (cy1 < min_y) min_y = cy1;
			if (cx1 > max_x) max_x = cx1;
			if (cy1 > max_y) max_y = cy1;
		} // END iterate over nodes
		
		// Moves the midpoint of the extent of the centers onto the target. Example: centers at x
		// 10 and 50 with x = 100 give delta_x = 70.
		final double delta_x = x - 0.5 * (max_x + min_x);
		final double delta_y = y - 0.5 * (max_y + min_y);
        
		return Transform2D.createTranslation(delta_x, delta_y);
	}
    
    /* Computes a transform that scales the nodes to the rect and centers them in it */
    public static final Transform2D fit(Collection nodes, Rectangle rect) {
        final Rectangle b = computeBounds(nodes.iterator());
        
        final double cx =  rect.getCenterX();
        final double cy =  rect.getCenterY();

        final double sx = (double)rect.width / b.width;
        final double sy = (double)rect.height / b.height;

        final Transform2D tf = new Transform2D();
        tf.setToIdentity();
        // Scales around the rectangle's center, independent of where the nodes lie. The centering
        // translation is combined afterwards.
        tf.translate(cx, cy);
        tf.scale(sx, sy);
        tf.translate(-cx, -cy);

        tf.combine(center(nodes.iterator(), rect.getCenterY(), rect.getCenterX()));
        return tf;
    }

    /**
     * Axis-aligned rectangle around the objects' bounding boxes in view coordinates. An empty
     * iterator leaves the infinities, which round and cast to Rectangle(-1, -1, 0, 0).
     */
    public static final Rectangle computeBounds(Iterator nodes) {
        double smin_x = Double.POSITIVE_INFINITY;
        double smin_y = Double.POSITIVE_INFINITY;
        double smax_x = Double.NEGATIVE_INFINITY;
        double smax_y = Double.NEGATIVE_INFINITY;

        for (final Iterator it = nodes; it.hasNext(); ) {
            final VisualGraphObject obj = (VisualGraphObject)it.next();

            final BaseComposite bc = obj.getBaseComposite();
            final Boundary b = bc.getBoundingBox();

            final VisualGraphObjectContainer cont = obj.getParentContainer();
            // Only boxes of objects inside a VisualSubgraph under a VisualGraphView are converted.
            // All others are taken as already in view coordinates.
            if (cont instanceof VisualSubgraph) {
                final VisualGraphObjectContainer cont2 = obj.getRootContainer();
                if (cont2 instanceof VisualGraphView) {
                    final VisualGraphView view = (VisualGraphView)cont2;

                    final VisualSubgraph sub = (VisualSubgraph)cont;
                    // convert the boundary from subgraph into view coordinates
                    final double[] corners = new double[4];
                    corners[0] = b.left;
                    corners[1] = b.top;
                    corners[2] = b.right;
                    corners[3] = b.bottom;

                    // The converted corners are written back into b before it is compared below.
                    final Transform2D tf = computeTransformFromVisualSubgraph(view, sub);
                    tf.apply(corners);
                    b.left = (int) Math.round(corners[0]);
                    b.top = (int) Math.round(corners[1]);
                    b.right = (int) Math.round(corners[2]);
                    b.bottom = (int) Math.round(corners[3]);
                } // END if we got the root container
            } // END of if we got the parent node

            if (b.left < smin_x) smin_x = b.left;
            if (b.top < smin_y) smin_y = b.top;
            if (b.right > smax_x) smax_x = b.right;
            if (b.bottom > smax_y) smax_y = b.bottom;
        } // END iterate over nodes
        return new Rectangle((int)Math.round(smin_x),
                             (int)Math.round(smin_y),
                             (int)Math.round(smax_x - smin_x),
                             (int)Math.round(smax_y - smin_y));
    }

    public static final Vector2 barycenter(List list) {
        final Vector2 bary = new Vector2();

        final int size = list.size();

        // An empty list gives (0, 0).
        if (size == 0) return bary;

        for (final Iterator it = list.iterator(); it.hasNext(); ) {
            final VisualGraphObject obj = (VisualGraphObject)it.next();

            if (obj instanceof VisualNode) {
                final VisualNode node = (VisualNode)obj;
                final Composite comp = node.getComposite();
                final Coordinate coord = comp.getLocation();
                final int[] ints = coord.components;
                bary.add((double)ints[0], (double)ints[1]);
            } // END if we consider a vnode
        } // END iterate over list

        // Divides by the full list size, so entries that are not VisualNodes count as (0, 0). Uses
        // each composite's location, not its center. Example: nodes at (0, 0) and (10, 20) plus
        // one edge give (10/3, 20/3).
        bary.scale(1.0 / (double)size);
        return bary;
    } // END method barycenter

    public static final double minimumDistance(List list) {
        final Vector2 dist = new Vector2();

        double min_dist = Double.MAX_VALUE;

        int oidx1 = 0;
        for (final Iterator it = list.iterator(); it.hasNext(); ++oidx1) {
            final VisualGraphObject obj1 = (VisualGraphObject)it.next();
            if (obj1 instanceof VisualNode) {
                final VisualNode node1 = (VisualNode)obj1;
                final Composite comp1 = node1.getComposite();
                final Coordinate coord1 = comp1.getLocation();
                final int[] ints1 = coord1.components;
                int oidx2 = 0;

                for (final Iterator it2 = list.iterator(); it2.hasNext(); ++oidx2) {
                    final VisualGraphObject obj2 = (VisualGraphObject)it2.next();

                    // Entries are skipped by list index, not identity, so a node listed twice
                    // yields a distance of 0. Each pair is measured twice, once in each order.
                    if (oidx1 == oidx2) continue;

                    if (obj2 instanceof VisualNode) {
                        final VisualNode node2 = (VisualNode)obj2;
                        final Composite comp2 = node2.getComposite();
                        final Coordinate coord2 = comp2.getLocation();
                        final int[] ints2 = coord2.components;
                        
                        dist.set((double)ints1[0], (double)ints1[1]);
                        dist.sub((double)ints2[0], (double)ints2[1]);
                        final double len = dist.length();

                        if (len < min_dist)
                            min_dist = len;
                    } // END if right node is a vnode
                } // END iterate over right nodes
            } // END if left node is a vnode
        } // END iterate over left nodes

        // With fewer than two VisualNodes no pair exists and Double.MAX_VALUE is returned.
        return min_dist;
    } // END method minimumDistance

    public static final double maximumDistance(List list) {
        final Vector2 dist = new Vector2();

        double max_dist = Double.MIN_VALUE;

        int oidx1 = 0;
        for (final Iterator it = list.iterator(); it.hasNext(); ++oidx1) {
            final VisualGraphObject obj1 = (VisualGraphObject)it.next();
            if (obj1 instanceof VisualNode) {
                final VisualNode node1 = (VisualNode)obj1;
                final Composite comp1 = node1.getComposite();
                final Coordinate coord1 = comp1.getLocation();
                final int[] ints1 = coord1.components;
                int oidx2 = 0;

                for (final Iterator it2 = list.iterator(); it2.hasNext(); ++oidx2) {
                    final VisualGraphObject obj2 = (VisualGraphObject)it2.next();

                    if (oidx1 == oidx2) continue;

                    if (obj2 instanceof VisualNode) {
                        final VisualNode node2 = (VisualNode)obj2;
                        final Composite comp2 = node2.getComposite();
                        final Coordinate coord2 = comp2.getLocation();
                        final int[] ints2 = coord2.components;
                        
                        dist.set((double)ints1[0], (double)ints1[1]);
                        dist.sub((double)ints2[0], (double)ints2[1]);
                        final double len = dist.length();

                        if (len > max_dist)
                            max_dist = len;
                    } // END if right node is a vnode
                } // END iterate over right nodes
            } // END if left node is a vnode
        } // END iterate over left nodes

        // With fewer than two VisualNodes, Double.MIN_VALUE, the smallest positive double, is
        // returned.
        return max_dist;
    } // END method maximumDistance


    //////////////////////////////////////////////////////////////////////////////////////
    // Convenience and eye candy
    //////////////////////////////////////////////////////////////////////////////////////

    public static final void fancyVisualTree(final VisualGraph graph,
                                             final String geometry_name,
                                             final String style_name) {
        final Graph model = graph.getGraph();
        final Node root = GraphOperations.findRoot(model);
        if (root != null) {
            final BFS visitor = new BFS();
            // A one-element array holds the depth because the anonymous visitor can only capture
            // final locals. It stays -1 if the traversal visits nothing.
            final int[] local_depth_holder = new int[]{-1};
            try {
                visitor.apply(model, new BFSVisitorAdapter() {
                    private final int[] maxDepth = local_depth_holder;
                    /**
                     * It just computes the depth of the tree.
                     */
                    public void visitNode(Graph graph,
                                          final Node node,
                                          final Node father,
                                          final int depth) {
                        maxDepth[0] = Math.max(depth, maxDepth[0]);
                    }
                }, root);
            } catch (GraphException exc) {}
            
            // Shading needs a maximum depth of at least 2, that is, three levels. A GraphException
            // from either traversal is ignored.
            if (local_depth_holder[0] > 1) {
                // One format for each depth from 0 to the maximum. The second traversal meets the
                // same depths, so depth % palette.length below equals depth.
                final PaintFormat[] formats = new PaintFormat[local_depth_holder[0] + 1];
                // Greys run upwards from 80 in equal integer steps. Example: a maximum depth of 4
                // gives 5 formats, step 34, and greys 80, 114, 148, 182, 216.
                final int step = 170 / formats.length;
                int start = 80;
                for (int i = 0; i < formats.length; ++i) {
                    try {
                        // Shifts bind tighter than |, so start lands in each of the three low
                        // bytes next to an opaque alpha byte, giving equal red, green and blue.
                        formats[i] = FormatPool.parsePaintFormat(PaintFormat.
                                                                 getCanonicalDescription(0, 0xFF000000 |
                                                                                         start << 16 |
                                                                                         start << 8 |
                                                                                         start,
                                                                                         -1, 0, 0, 50, false));
                        // A failed parse leaves formats[i] null and does not advance start, so the
                        // next level reuses the same grey.
                        start += step;
                    } catch (PaintFormatParseException exc) {}
                }

                try {
                    visitor.apply(model, new BFSVisitorAdapter() {
                        private final VisualGraph visualGraph;
                        private final String geometry;
                        private final String style;
                        private final PaintFormat[] palette;

                        {
                            // The fields copy the outer parameters because visitNode's own
                            // parameter named graph hides the outer VisualGraph.
                            visualGraph = graph;
                            geometry = geometry_name;
                            style = style_name;
                            palette = formats;
                        }
                        /**
                         * Applies specified geometry and style and shades the nodes by depth.
                         */
                        public void visitNode(Graph graph,
                                              Node node,
                                              Node father,
                                              int depth) {

                            final long id = node.getID();
                            // Every node reached from the root needs a VisualNode with the same ID
                            // in this graph; a missing one fails at getComposite.
                            final VisualNode vnode = visualGraph.getVisualNodeByID(id);
                            final Composite comp = vnode.getComposite();

                            try {
                                // Geometry and style failures are ignored per node, and shading
                                // still runs.
                                comp.applyGeometry(GeometryPool.get(geometry));
                            } catch (GeometryNotSupportedException exc) {}

                            try {
                                comp.applyStyle(StylePool.get(style));
                            } catch (StyleNotApplicableException exc) {}

                            final PrimitiveIterator iter = comp.getPrimitiveIterator();
                            while (iter.hasNext()) {
                                final Primitive prim = iter.next();
                                prim.setPaint(palette[depth % palette.length]);
                            } // END apply shades of grey per level
                        }
                    }, root);
                } catch (GraphException exc) {}
            } // END if a tree structure can be traversed
        } // END if root can be found
    } // END function fancyVisualTree

    /**
     * Computes the visible region of a composite view. The region is given in
     * absolute coordinates, meaning that a view of size 20x20 with a non-zero
     * offset and a zoom factor will yield values different from 20x20.
     * <p>
     * @param v a composite view
     * @return a boundary representing the CALLING, not the reference, view area.
     */
    public static final Boundary computeVisibleRegion(final CompositeView v) {
        final Boundary b = new Boundary();

        // Find view offset and scale
        final double viewport_values[] = v.getViewportValues();
        final double view_values[] = v.getViewValues();

        // compute and set the rectangular region that is currently visible
        b.left = (int)Math.round(viewport_values[0]);
        // The left and top of the region are the viewport offsets, rounded.
        b.top = (int)Math.round(viewport_values[1]);

        final int size;

        // compute magic value corrected for the ruler if it is visible
        final CoordinateSystem abs_cs = v.getReferenceCoordinateSystem();
        double width = abs_cs.getScaleRange(0);
        double height = abs_cs.getScaleRange(1);

        // Any exception while reading the ruler is swallowed and the uncorrected range is kept.
        try {
            final CompositeViewRuler ruler = v.getRuler();
            if (ruler != null && ruler.isVisible()) {
                size = ruler.getSize();
                final Boundary bbox = v.getBoundingBox();
                
                final Transform2D tf = abs_cs.getTransform2D(bbox.left, bbox.right,
                                                             bbox.top, bbox.bottom);
                // The inverted transform's diagonal entries convert the ruler's size into
                // coordinate units, which are taken off the visible range. A non-invertible
                // transform leaves the range uncorrected.
                if (tf.getMatrix33D().isInvertible()) {
                    tf.invert();

                    final double corr_x = size * tf.getMatrix33D().matrix[0];
                    final double corr_y = size * tf.getMatrix33D().matrix[4];

                    width -= corr_x;
                    height -= corr_y;
                } // END if transformation is invertible
            } // END if the ruler is visible
        } catch (Exception exc) {}

        // Both the viewport scale and the view scale shrink the visible extent. Example: a range
        // of 1000, no visible ruler, viewport scale 1 and view scale 2 give a width of 500.
        b.setWidth((int)Math.round(width / viewport_values[2] / view_values[2]));
        b.setHeight((int)Math.round(height / viewport_values[3] / view_values[3]));

        return b;
    }

    public static final void translateViewportAccordingToComposite(CompositeView view,
                                                                   Composite comp) {
        // Same as translateViewportAccordingToBoundary with clamping and a view update.
        translateViewportAccordingToBoundary(view, comp.getBoundingBox());
    }

    public static final void translateViewportAccordingToGraph(VisualGraphView view) {
        // return immediately for an empty view
        if (view.getCompositeCount() == 0)
            return;

        // get current viewport
        final Boundary vb = computeViewportBounds(view);

        // get current bounding box (without ruler)
        final Boundary b = new Boundary(view.getCompositeBoundingBox());

        // return if we have undefined composite bounding box
        if (b.left == Integer.MAX_VALUE ||
            b.top == Integer.MAX_VALUE ||
            b.right == Integer.MIN_VALUE ||
            b.bottom == Integer.MIN_VALUE) {
            return;
        } // END if b contains bogus values

        // Sides are compared in the coordinates returned by computeViewportBounds, which adds the
        // viewport offset to the scale minimum.
        final boolean move_left = b.left < vb.left;
        final boolean move_up = b.top < vb.top;
        final boolean move_right = b.right > vb.right;
        final boolean move_down = b.bottom > vb.bottom;

        // changed values
        final double[] viewport_values = view.getViewportValues();

        // an axis smaller than the viewport is centered
        final boolean small_in_y = b.getHeight() < vb.getHeight();
        final boolean small_in_x = b.getWidth() < vb.getWidth();

        // Each axis is handled on its own. Content smaller than the viewport is centered. Content
        // sticking out only on the left gets its right edge on the viewport's right edge. Content
        // sticking out only on the right starts at the viewport's left edge. Content sticking out
        // on both sides, or on neither, keeps the offset. Example: content 500..700 in a viewport
        // 400 wide gives center 600 and viewport_values[0] = 600 - 200 = 400.
        if (small_in_x) {
            viewport_values[0] = b.getCenterDX() - vb.getWidth() / 2.0;
        } else if (move_left && !move_right) {
            viewport_values[0] = b.right - vb.getWidth();
        } else if (move_right && !move_left) {
            viewport_values[0] = b.left;
        } // END if move in x necessary

        if (small_in_y) {
            viewport_values[1] = b.getCenterDY() - vb.getHeight() / 2.0;
        } else if (move_up && !move_down) {
            viewport_values[1] = b.bottom - vb.getHeight();
        } else if (move_down && !move_up) {
            viewport_values[1] = b.top;
        } // END if move in y necessary

        // Only the viewport values are set; no view update is triggered here.
        view.setViewportValues(viewport_values);
    } // END method translateViewportAccordingToGraph

    private final static Boundary computeViewportBounds(final VisualGraphView view) {
        final CoordinateSystem in_cs = view.getCoordinateSystem();
        final CoordinateSystem ou_cs = view.getReferenceCoordinateSystem();

        final Boundary b = new Boundary();
        // changed values
        final double[] viewport_values = view.getViewportValues();
        final double[] view_values = view.getViewValues();

        // left corner of the viewport on the REFERENCE(!) coordinate system
        b.left = (int)Math.round(in_cs.getScaleMinimum(0) +
                                 viewport_values[0]);
        // left and top are the scale minimum of the view's coordinate system shifted by the
        // viewport offset.
        b.top = (int)Math.round(in_cs.getScaleMinimum(1) +
                                viewport_values[1]);
        // The extent is the reference range divided by the view scale. Example: a range of 800
        // with view_values[2] = 2 gives a viewport 400 wide.
        b.right = (int)Math.round(b.left +
                                  ou_cs.getScaleRange(0) *
                                  // account for xview
                                  (1 / view_values[2]));
        b.bottom = (int)Math.round(b.top +
                                   ou_cs.getScaleRange(1) *
                                   // account for yview
                                   (1 / view_values[3]));
        return b;
    }

    public static final void translateViewportAccordingToBoundary(final CompositeView view,
                                                                  final Boundary b) {
        // Clamps the viewport and updates the view.
        translateViewportAccordingToBoundary(view, b, true);
    }

   public static final void translateViewportAccordingToBoundary(final CompositeView view,
                                                                  final Boundary b,
                                                                  final boolean clamp) {
       // Updates the view after translating.
       translateViewportAccordingToBoundary(view, b, clamp, true);
   }

    /**
     * Sets a specified boundary into the current viewport of a composite view.
     * In case the boundary lies 'before' or 'behind' the view region, the view
     * is replaced to reflect the boundary. In case the boundary is completely
     * inside the view region nothing happens. If a boundary is only partially
     * inside the region then it is also translated. <code>param clamp</code> determines
     * whether the new viewport is kept inside the coordinate system and whether
     * boundaries with a corner outside of it are ignored.
     * Be aware of possible clamping conditions before you set <code>param clamp</code>
     * to false.
     */
    public static final void translateViewportAccordingToBoundary(final CompositeView view,
                                                                  final Boundary b,
                                                                  boolean clamp,
                                                                  boolean updateInBetweenButLater) {
        // normalize works on the caller's Boundary, so the passed object may come back changed.
        b.normalize();

        // take left top corner of the Boundary
        final int x = b.left;
        final int y = b.top;

        // get current coordinate system
        final CoordinateSystem abs_cs = view.getCoordinateSystem();

        // get view and offset scale values
        final double[] view_values = view.getViewportValues();

        // get currently visible region
        final Boundary vr = computeVisibleRegion(view);

        // Check if we have a boundary to set - if some of the following apply
        // then the viewport is left unmodified.
        // a: the boundary is already visible
        // b: when clamping, the corner lies outside of the coordinate system
        if (vr.contains(b) ||
            (
                clamp &&
                (x < abs_cs.getScaleMinimum(0) || x >= abs_cs.getScaleMaximum(0) ||
                 y < abs_cs.getScaleMinimum(1) || y >= abs_cs.getScaleMaximum(1))
                ) // END a
            ) {
            // Returns when the whole boundary is already visible, or, when clamping, when its
            // top-left corner lies outside the coordinate system. The maximum is exclusive, so a
            // corner exactly on it also returns.
            return;
        } // END if no translation necessary

        // move the top left corner of the boundary into the center of view
        int new_x = x - vr.getWidth() / 2;
        // Puts the top-left corner of b, not its center, into the middle of the visible region,
        // using integer halves.
        int new_y = y - vr.getHeight() / 2;

        // Pushes the viewport back inside the coordinate system, left and top first, then right
        // and bottom. Example with a scale of 0..1000 and a visible width of 400: x = 100 gives
        // new_x = -100, moved to 0. x = 950 gives new_x = 750, whose right end 1150 is pulled back
        // to 600. If the visible region is wider than the whole system, the right and bottom
        // correction wins.
        if (clamp) {
            final double mdx = abs_cs.getScaleMinimum(0);
            final double mdy = abs_cs.getScaleMinimum(1);

            int overlap = new_x - (int)Math.round(mdx);

            if (overlap < 0) {
                new_x -= overlap;
            } // END if fix left

            overlap = new_y - (int)Math.round(mdy);

            if (overlap < 0) {
                new_y -= overlap;
            } // END if fix top
            
            final int nd_x = new_x + vr.getWidth();
            final int nd_y = new_y + vr.getHeight();

            final double mdx2 = abs_cs.getScaleMaximum(0);
            final double mdy2 = abs_cs.getScaleMaximum(1);

            overlap = (int)Math.round(mdx2 - nd_x);

            if (overlap < 0) {
                new_x += overlap;
            } // END if fix right

            overlap = (int)Math.round(mdy2 - nd_y);

            if (overlap < 0) {
                new_y += overlap;
            } // END if fix bottom
        } // END if 

        view_values[0] = (double)new_x;
        view_values[1] = (double)new_y;
        view.setViewportValues(view_values);

        // Redraws only when updateInBetweenButLater is true; callers passing false update the view
        // themselves.
        if (updateInBetweenButLater)
            view.updateView();
    }


    /**
     * Translates the viewport so that the given position lies in the center of
     * the visible region, then updates the view.
     * <p>
     * @param view a view object
     * @param dx horizontal position
     * @param dy vertical position
     */
    public static final void translateViewportAroundCenter(final CompositeView view,
                                                           final double dx,
                                                           final double dy) {
        final double view_values[] = view.getViewportValues();

        final Boundary vr = computeVisibleRegion(view);
        final double x = vr.getCenterX();
        final double y = vr.getCenterY();

        // Moves the viewport by the gap between the visible center and the target. Example: a
        // visible center of (400, 300) and a target of (500, 300) give delta_x -100, so the offset
        // grows by 100.
        final double delta_x = x - dx;
        final double delta_y = y - dy;
        view_values[0] -= delta_x;
        view_values[1] -= delta_y;

        view.setViewportValues(view_values);
        view.updateView();
    }

    /**
     * Chosen over the CompositeView overload whenever the static type is VisualGraphView. It ends
     * with updateView(false) instead of updateView().
     */
    public static final void translateViewportAroundCenter(final VisualGraphView view,
                                                           final double dx,
                                                           final double dy) {
        final double view_values[] = view.getViewportValues();

        final Boundary vr = computeVisibleRegion(view);
        final double x = vr.getCenterX();
        final double y = vr.getCenterY();

        final double delta_x = x - dx;
        final double delta_y = y - dy;
        view_values[0] -= delta_x;
        view_values[1] -= delta_y;

        view.setViewportValues(view_values);
        view.updateView(false);
    }

    /**
     * Applies a transformation around the center of a composite's coordinate
     * system, combining it with any transformation the composite already has,
     * and transforms the composite's bounding box around its center.
     */
    public static final void applyTransformToCenterOfComposite(Composite object,
                                                               final Transform2D src_tf) {
        final CoordinateSystem cs = object.getCoordinateSystem();
        // Center of the composite's own coordinate system: scale minimum plus half the range, so
        // 0..1000 gives 500.
        final double cx = cs.getScaleMinimum(0) + cs.getScaleRange(0) * 0.5;
        final double cy = cs.getScaleMinimum(1) + cs.getScaleRange(1) * 0.5;
        final Transform2D tf = new Transform2D();
        tf.translate(cx, cy);
        // src_tf sits between a translation to the center and one back, so it acts around (cx, cy)
        // instead of the origin.
        tf.combine(src_tf);
        tf.translate(-cx, -cy);
        
        final Transform2D a = object.getTransform();
        if (a == null)
            object.setTransform(tf);
        else {
            // An existing transform is combined in place and set again. Without one, tf becomes
            // the transform.
            a.combine(tf);
            object.setTransform(a);
        }

        // also transform the boundary
        final Boundary b = object.getBoundingBox();
        final double cx2 = b.getCenterX();
        final double cy2 = b.getCenterY();
        final Transform2D tf2 = new Transform2D();
        tf2.translate(cx2, cy2);
        tf2.combine(src_tf);
        tf2.translate(-cx2, -cy2);

        // The corners (left, top), (left, bottom), (right, top) and (right, bottom), transformed
        // about the box center. The new box is their axis-aligned hull. Example: a box at 0..100,
        // 0..50 turned a quarter turn about (50, 25) becomes 25..75, -25..75.
        final double sx[] = new double[]{b.left, b.left, b.right, b.right};
        final double sy[] = new double[]{b.top, b.bottom, b.top, b.bottom};
        tf2.apply2(sx, sy);
        object.setBoundingBox((int)Math.round(Math.min(sx[0],
                                                       Math.min(sx[1],
                                                                Math.min(sx[2], sx[3])))),
                                  (int)Math.round(Math.max(sx[0],
                                                           Math.max(sx[1],
                                                                    Math.max(sx[2], sx[3])))),
                                  (int)Math.round(Math.min(sy[0],
                                                           Math.min(sy[1],
                                                                    Math.min(sy[2], sy[3])))),
                                  (int)Math.round(Math.max(sy[0],
                                                           Math.max(sy[1],
                                                                    Math.max(sy[2], sy[3])))));
    }

    /**
     * Finds a subset of a given list of objects that overlap with the boundary
     * of a specified object.
     * <p>
     * @param object a VGO
     * @param coll an iterator over VGOs to check
     * @return an iterator over the VGOs that intersect the first object
     */
    public static final Iterator findIntersections(final VisualGraphObject object,
                                                   final Iterator coll) {
        final ArrayList overlapping = new ArrayList();
        final Boundary ob = object.getBaseComposite().getBoundingBox();
        while (coll.hasNext()) {
            final VisualGraphObject vgo = (VisualGraphObject)coll.next();
            // The object itself is skipped by identity. coll is used up, and the result iterates
            // over a new list.
            if (vgo == object)
                continue;
            else {
                final Boundary b = vgo.getBaseComposite().getBoundingBox();
                if (b.intersect(ob)) {
                    overlapping.add(vgo);
                }
            }
        } // END iterate over collection
        return overlapping.iterator();
    } // END function findIntersections

    private final static void separateIntersectingNodes(final VisualGraph graph,
                                                        final VisualNode vn,
                                                        final boolean do_x,
                                                        final boolean do_y) {
        final Iterator intersect = findIntersections(vn, graph.getVisualNodes());
        final Composite center_c = vn.getComposite();
        final Boundary center_b = center_c.getBoundingBox();
        // Nothing overlaps vn, so no node is moved.
        if (!intersect.hasNext()) return;
    
        final int center_cx = center_b.getCenterX();
        final int center_cy = center_b.getCenterY();
    
        // do all collected nodes and find minimum coordinates
        int min_x = 0;
        int min_y = 0;
        int max_x = 0;
        int max_y = 0;
        // The shifts start at 0 and only grow outwards, so a side without overlapping neighbours
        // leaves its nodes in place.
        while (intersect.hasNext()) {
            final VisualNode vni = (VisualNode)intersect.next();
            if (vni == vn) continue;
            final Composite compi = vni.getComposite();
            final Boundary bi = compi.getBoundingBox();
    
            final int cx = bi.getCenterX();
            final int cy = bi.getCenterY();
    
            // find maximum centers in x, y
            if (do_x) {
                // Overlap depth on the side the neighbour lies on. Example: vn spans x 0..100. A
                // neighbour spanning 80..180 (center 130) gives dx = 100 - 80 = 20. One spanning
                // -60..30 (center -15) gives dx = 0 - 30 = -30. The extremes over all neighbours
                // become the shift amounts.
                if (center_cx < cx) {
                    final int dx = center_b.right - bi.left;
                    max_x = Math.max(max_x, dx);
                }
                else {
                    final int dx = -bi.right + center_b.left;
                    min_x = Math.min(min_x, dx);
                }
            } // END if we separate in x-direction
    
            if (do_y) {
                if (center_cy < cy) {
                    final int dy = center_b.bottom - bi.top;
                    max_y = Math.max(max_y, dy);
                }
                else {
                    final int dy = -bi.bottom + center_b.top;
                    min_y = Math.min(min_y, dy);
                }
            } // END if we separate in y-direction
        } // END iteration over intersections
    
        // force shift in x, y
        final Iterator vgos = graph.getVisualNodes();
        while (vgos.hasNext()) {
            final VisualNode vn2 = (VisualNode)vgos.next();
            final Composite comp2 = vn2.getComposite();
            if (vn2 == vn) 
                continue;
            final Boundary b2 = comp2.getBoundingBox();
            final int center_cx2 = b2.getCenterX();
            final int center_cy2 = b2.getCenterY();
    
            // Every node of the graph except vn is shifted, not only the overlapping ones. Nodes
            // whose center lies right of (below) vn's center move by max_x (max_y). All others,
            // including those with an equal center, move by min_x (min_y). The max values are
            // never negative and the min values never positive, so each side only moves away from
            // vn.
            final Size s = new Size(center_cx <
                                    center_cx2 ? max_x : min_x,
                                    center_cy < center_cy2 ? max_y : min_y);
            comp2.addToLocation(s);
        }
    } // END method separateIntersectingNodes

    public static final void autospaceAroundVisualNode(VisualGraph graph,
                                                       VisualNode vn) {
        separateIntersectingNodes(graph, vn, true, true);
    }

    public static final void autospaceHorizontalAroundVisualNode(VisualGraph graph,
                                                                 VisualNode vn) {
        separateIntersectingNodes(graph, vn, true, false);
    }

    public static final void autospaceVerticalAroundVisualNode(VisualGraph graph,
                                                               VisualNode vn) {
        separateIntersectingNodes(graph, vn, false, true);
    }


    /**
     * Centers all graph objects in a given collection.
     * <p>
     * @param view a view object
     * @param objects a collection of visual graph objects
     */
    public static final void centerGraph(final VisualGraphView view,
                                         final Collection objects) {

        final Rectangle bounds = computeBounds(objects.iterator());

        final double l1 = ((CoordinateSystem)view.getCoordinateSystem()).getScaleMinimum(0);
        final double t1 = ((CoordinateSystem)view.getCoordinateSystem()).getScaleMinimum(1);
        
        final double l2 = ((CoordinateSystem)view.getCoordinateSystem()).getScaleMaximum(0);
        final double t2 = ((CoordinateSystem)view.getCoordinateSystem()).getScaleMaximum(1);
        
        // Middle of the coordinate system's scale. Only VisualNodes move, all by the same rounded
        // delta; edges are not touched here.
        final double bx = (l2 + l1) / 2;
        final double by = (t2 + t1) / 2;

        final double delta_x = bx - bounds.getCenterX();
        final double delta_y = by - bounds.getCenterY();
        
        // translate all visual nodes
        for (final Iterator iter = objects.iterator(); iter.hasNext();) {
            final Object o = iter.next();
            if (o instanceof VisualNode) {
                final Composite composite = ((VisualNode)o).getComposite();
                composite.addToLocation(new Size((int)Math.round(delta_x),
                                                 (int)Math.round(delta_y)));
            }
        } // END iterate over collection

    } // END method centerGraph


    /**
     * Turns each of the given edges into a straight line, see
     * {@link #makeStraightLine(VisualEdge)}.
     * <p>
     * @param edges an iterator over edge objects
     */
    public static final void makeStraightLines(final Iterator edges) {
        while (edges.hasNext()) {
            final VisualEdge edge = (VisualEdge)edges.next();
            makeStraightLine(edge);
        } // END iterate over edges
    }

    /**
     * Removes all coordinates between the first and the last one from the
     * line of the given VisualEdge object. Lines with two coordinates or less
     * are left unchanged.
     * <p>
     * However, the method <b>does not</b> update the edge.
     * <p>
     * @param edge the visual edge that changes its shape
     */
    public final static void makeStraightLine(final VisualEdge edge) {
        final CompositeLine comp = edge.getComposite();

        // get the number of shape coordinates and quit if not enough
        final int num_coords = comp.getCoordinateCount();
        // The loop removes at index 1 exactly num_coords - 2 times; i only counts removals.
        // Example: 5 coordinates lose 3, keeping the first and the last.
        if (num_coords > 2) {

            // remove all coordinates between index 0 and last index
            for (int i = 1; i < num_coords - 1; ++i)
                comp.removeCoordinate(1);

        } // END if we have enough coordinates to change the line    
    } // END method makeStraightLine

    /*
     * Lays out each of the given edges as an orthogonal vertical line.
     * <p>
     * @param edges an iterator over edge objects
     */
    public final static void makeOrthogonalVerticalLines(final VisualGraphView view,
														 final Iterator edges) {
        // The edge-to-subgraph map is built again from the whole view for every edge.
        while (edges.hasNext()) {
            final VisualEdge edge = (VisualEdge)edges.next();
            makeOrthogonalVerticalLine(view, edge);
        } // END iterate over edges
    }

    /**
     * Transforms a line into a straight line, layout it as a vertical flow.
     * <p>
     * @param edge a visual edge
     */
    public final static void makeOrthogonalVerticalLine(final VisualGraphView view,
                                           				final VisualEdge edge) {
        // translate edge into straight line
        final CompositeLine comp = edge.getComposite();

        // find the last visual subgraph of the edge
        final HashMap map = computeVisualEdge2VisualSubgraphMap(view);
        // An edge with no entry maps to null, and the view itself then takes the port
        // reassignment.
        final VisualSubgraph sub = (VisualSubgraph)map.get(edge);
        final VisualGraphObjectContainer container = sub == null ? view : sub;
        
        makeStraightLine(edge);
        
        // Layout edges inside
        container.specificPortReassignmentVisualEdge(edge, 
                                                     new VisualPortAssignmentPredicate
                                                     .DenotationNamePredicate("CenterPort"));
        // The edge is first straightened and moved to its center ports. updateEdges must run
        // before the end points are read below, so that the starting and ending locations are the
        // center-port positions used to pick the sides.
        view.updateEdges();
        
        // take first and last coordinate, ordered to be along y
        final Coordinate first = comp.getStartingLocation();
        final Coordinate last = comp.getEndingLocation();
        // When y grows from first to last, the source takes the port matched by direction 270 and
        // the target the one matched by 90; otherwise the two swap. The points used below are
        // still the center-port positions read before this reassignment.
        if (first.components[1] < last.components[1]) {
            container.specificPortReassignmentVisualEdgeSource(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 270.0));
            container.specificPortReassignmentVisualEdgeTarget(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 90.0));   
        } else {
            container.specificPortReassignmentVisualEdgeSource(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 90.0));
            container.specificPortReassignmentVisualEdgeTarget(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 270.0));   
        } // END if up-to-bottom

        // Compute normalized case rects
        final int x1 = first.components[0];
        final int y1 = first.components[1];

        final int x2 = last.components[0];
        final int y2 = last.components[1];

        // Four points with the middle segment at half the height. Example: first (10, 20) and last
        // (50, 100) give dy = 80 and the path (10,20), (10,60), (50,60), (50,100). dy / 2 is
        // integer division truncating towards zero, so dy = -7 puts the bend 3 units above y1.
        final int dy = y2 - y1;
        // set new line with 90 degree segment
        comp.setCoordinates(new Coordinate[]{new Coordinate(x1, y1),
                                              new Coordinate(x1, y1 + dy / 2),
                                              new Coordinate(x2, y1 + dy / 2),
                                              new Coordinate(x2, y2)});
    } // END method makeOrthogonalVerticalLine


    /*
     * Lays out each of the given edges as an orthogonal horizontal line.
     * <p>
     * @param edges an iterator over edge objects
     */
    public final static void makeOrthogonalHorizontalLines(final VisualGraphView view,
														   final Iterator edges) {
        // Like the vertical variant, each call rebuilds the edge-to-subgraph map.
        while (edges.hasNext()) {
            final VisualEdge edge = (VisualEdge)edges.next();
            makeOrthogonalHorizontalLine(view, edge);
        } // END iterate over edges
    }

    /**
     * Transforms a line into a straight line, layout it as a horizontal flow.
     * <p>
     * @param edge a visual edge
     */
    public final static void makeOrthogonalHorizontalLine(final VisualGraphView view,
                                             			  final VisualEdge edge) {
        // translate edge into straight line
        final CompositeLine comp = edge.getComposite();

        // find the last visual subgraph of the edge
        final HashMap map = computeVisualEdge2VisualSubgraphMap(view);
        final VisualSubgraph sub = (VisualSubgraph)map.get(edge);
        final VisualGraphObjectContainer container = sub == null ? view : sub;
        
        makeStraightLine(edge);

        // Layout edges inside
        container.specificPortReassignmentVisualEdge(edge, 
                                                     new VisualPortAssignmentPredicate
                                                     .DenotationNamePredicate("CenterPort"));
        view.updateEdges();

        // take first and last coordinate, ordered to be along x
        final Coordinate first = comp.getStartingLocation();
        final Coordinate last = comp.getEndingLocation();
        
        final int x1 = first.components[0];
        final int x2 = last.components[0];
        
        // Left to right, the source gets the port matched by direction 0 and the target the one
        // matched by 180; otherwise the two swap. As in the vertical case, the points were read
        // before this reassignment and are reused below.
        if (x1 < x2) {
            container.specificPortReassignmentVisualEdgeSource(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 0.0));
            container.specificPortReassignmentVisualEdgeTarget(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 180.0));   
        } else {
            container.specificPortReassignmentVisualEdgeSource(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 180.0));
            container.specificPortReassignmentVisualEdgeTarget(edge, 
                                                               new VisualPortAssignmentPredicate.
                                                               DirectionPredicate(1, 0.0));   
        } // END if right-to-left

        // Compute normalized case rects
        final int x3 = first.components[0];
        final int y3 = first.components[1];
        
        final int x4 = last.components[0];
        final int y4 = last.components[1];

        // x3 and x4 hold the same values as x1 and x2. Example: first (10, 20) and last (90, 60)
        // give dx = 80 and the path (10,20), (50,20), (50,60), (90,60).
        final int dx = x2 - x1;
        // set new line with 90 degree segment
        comp.setCoordinates(new Coordinate[]{ new Coordinate(x3, y3),
                                               new Coordinate(x3 + dx / 2, y3),
                                               new Coordinate(x3 + dx / 2, y4),
                                               new Coordinate(x4, y4) });
    } // END method makeOrthogonalHorizontalLine


    //////////////////////////////////////////////////////////////////////////////////////
    // Zoom functionality
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Scales the view by the ratio of its reference coordinate system to its
     * coordinate system and centers the composites along the other axis.
     * <p>
     * @param view a non-null graph view instance
     */
    public static final void zoomToFitNoMagnification(VisualGraphView view) {
        // Zoom along x
        double zoom_x = view.getReferenceCoordinateSystem().getScaleRange(0) /
            view.getCoordinateSystem().getScaleRange(0);
        double zoom_y = view.getReferenceCoordinateSystem().getScaleRange(1) /
            view.getCoordinateSystem().getScaleRange(1);

        double zoom = Double.MAX_VALUE;
        // default
        double max = 1D;
        if (zoom_x <= max && zoom_y <= max)
            zoom = Math.min(zoom_x, zoom_y);
        else
            zoom = Math.min(zoom_x, zoom_y);

        // The zoom is the smaller of the two range ratios, so the whole coordinate system fits
        // along both axes.
        view.setScaleX(zoom);
        view.setScaleY(zoom);

        final CoordinateSystem ics = view.getReferenceCoordinateSystem();
        final Boundary b = view.getCompositeBoundingBox();

        final int item_w = b.getWidth();
        final int item_h = b.getHeight();

        final double item_dx = ics.getScaleRange(0);
        final double item_dy = ics.getScaleRange(1);
        // mod_w and mod_h are the reference range at the chosen zoom, that is, the visible width
        // and height in content units.
        final double mod_w = item_dx / zoom;
        final double mod_h = item_dy / zoom;

        double mod_x = 0;
        double mod_y = 0;

        // Only the axis whose ratio was not chosen gets a margin, splitting the leftover space
        // evenly. Example: zoom 0.5 taken from zoom_x with a reference height of 600 gives mod_h
        // 1200. Content 800 high then gives mod_y 200, and the offset -200 centers it. With equal
        // ratios neither axis is offset.
        if (zoom != zoom_x) {
            mod_x = (mod_w - item_w) / 2;
        }
        if (zoom != zoom_y) {
            mod_y = (mod_h - item_h) / 2;
        }

        final double[] values = view.getViewportValues();
        values[0] = -mod_x;
        values[1] = -mod_y;

        view.setViewportValues(values);
    }

    /**
     * Fits every node, edge and isolated edge of the view.
     */
    public static final void zoomToFitProportional(final VisualGraphView view, final Boundary b) {
        zoomToFitProportional(view, 
                              new CombinedCollection
                              (new CombinedCollection(view.getVisualNodesCollection(), 
                                                      view.getVisualEdgesCollection()),
                               view.getIsolatedVisualEdgesCollection()), b);
    }
    
    /**
     * Scales the view such that all objects of the supplied collection fit into
     * the given boundary. Thus the long side of the collection will
     * adjust to the short side of the boundary.
     * <p>
     * @param view a non-null graph view instance
     */
    public static final void zoomToFitProportional(final VisualGraphView view,
                                                   final Collection objects,
                                                   final Boundary b) {
        final Rectangle bounds = computeBounds(objects.iterator());
        final double scale_x = b.getWidth() / bounds.getWidth();
        final double scale_y = b.getHeight() / bounds.getHeight();
        
        // Both axes take the same, smaller factor, so proportions stay. The current scales are
        // multiplied, not replaced. Example: a boundary of 400x300 and objects of 800x300 give
        // factors 0.5 and 1.0, so both scales are halved.
        if (scale_x <= scale_y) {
            view.setScaleX(view.getScaleX() * scale_x);
            view.setScaleY(view.getScaleY() * scale_x);
        } else {
            view.setScaleX(view.getScaleX() * scale_y);
            view.setScaleY(view.getScaleY() * scale_y);
        }
        translateViewportAroundCenter(view, bounds.getCenterX(), bounds.getCenterY());
    }
    
    /**
     * Sets a view zoom factor so that all composite objects can fit inside
     * the visible region of the view.
     * <p>
     * @param view a full graph view
     */
    public static final void zoomToFit(final VisualGraphView view) {
        zoomToFit(view, (Boundary) null);
    }

    public static final void zoomToFit(final VisualGraphView view, final Boundary b) {
        zoomToFit(view, b, 0);
    }

    public static final void zoomToFit(final VisualGraphView view, final Boundary b, double maxZoom) {
        // A view without composites is left unchanged.
        if (view.getCompositeCount() > 0) {
            final BoundingBox bbox = CompositeViewOperations.getViewBoundingBox(view, 1023);
            zoomToFit(view, new Rectangle(bbox.coordsX[0], bbox.coordsY[0], bbox.getWidth(), bbox.getHeight()), b, maxZoom, false);
        }
    }

    public static final void zoomToFit(final VisualGraphView view,
                                       final Collection coll) {
        zoomToFit(view, coll, null);
    }
 
    public static final void zoomToFit(final VisualGraphView view,
                                       final Collection coll,
                                       final Boundary b) {
        zoomToFit(view, coll, b, 0);
    }
    
    public static final void zoomToFit(final VisualGraphView view,
                                       final Collection coll,
                                       final Boundary b,
                                       double maxZoom) {
    	zoomToFit(view, coll, b, maxZoom, false);
    }
    
    public static void zoomToFit(final VisualGraphView view,
			                         final Collection coll,
			                         final Boundary margin,
			                         final double maxZoom,
			                         final boolean shrinkOnly) {
    	
        // An empty collection does nothing, so computeBounds never runs here without objects.
        if (coll.size() > 0) {
            final Rectangle r = computeBounds(coll.iterator());
            zoomToFit(view, r, margin, maxZoom, shrinkOnly);
        }
    }

    public static final void zoomToFit(final VisualGraphView view,
    								   final Rectangle r,
    								   final Boundary margin) {
    	zoomToFit(view, r, margin, 0, false);
    }
    
    public static final void zoomToFit(final VisualGraphView view, final Rectangle r, 
                                       final Boundary margin, double maxZoom,
                                       final boolean shrinkOnly) {
        // margin widens r in place, so the caller's Rectangle is changed.
        if (margin != null) {
            r.x -= margin.left;
            r.y -= margin.top;
            r.width += margin.left + margin.right;
            r.height += margin.top + margin.bottom;
        } // END if b set

        // currently visible region
        final Boundary b = computeVisibleRegion(view);
        final double scale_x = (double)b.getWidth() / (double)r.getWidth();
        final double scale_y = (double)b.getHeight() / (double)r.getHeight();
        // The smaller ratio lets both axes fit. Example: visible 800x600 and r 1600x600 give
        // scale_x 0.5, scale_y 1.0 and scale 0.5.
        final double scale = Math.min(scale_x, scale_y);
        // With shrinkOnly the zoom changes only when the content does not fit (scale below 1). The
        // viewport is recentered on r either way.
        if(!shrinkOnly || scale < 1.0) {
        	double zoomX = validateZoom(view.getScaleX() * scale);
        	// A maxZoom of 0 means no limit. Otherwise it caps only a zoom that grows, after
        	// validateZoom has clamped it to 0.01..10.
        	if(maxZoom != 0 && zoomX > view.getScaleX()) {
        		zoomX = Math.min(zoomX, maxZoom);
        	}
            view.setScaleX(zoomX);
        
        	double zoomY = validateZoom(view.getScaleY() * scale);
        	if(maxZoom != 0 && zoomY > view.getScaleY()) {
        		zoomY = Math.min(zoomY, maxZoom);
        	}
        	view.setScaleY(zoomY);
        }
        translateViewportAroundCenter(view, r.getCenterX(), r.getCenterY());
        view.updateView(false);
    } // END method zoomToFit
    
    //////////////////////////////////////////////////////////////////////////////////////
    // Transformations and intermediate data structures
    //////////////////////////////////////////////////////////////////////////////////////

    public static final Transform2D computeTransformToVisualSubgraph(final VisualGraphView view,
                                                                     final VisualSubgraph _sub) {
        // check if the object belongs to the (recursive) set of subgraphs
        boolean found = false;
        // Same early exit as in computeTransformFromVisualSubgraph: the exception ends the
        // traversal at the first subgraph identical to _sub.
        try {
            view.visitSubgraphs(new VisualGraphVisitor() {
                    final private VisualSubgraph target;
                    {
                        target = _sub;
                    }

                    public int getOrder() {
                        return 0;
                    }
                    
                    public void visit(final VisualSubgraph sub,
                                      final VisualGraph sub_graph,
                                      final VisualGraph graph,
                                      final int depth) {
                        if (target == sub)
                            throw new LongjmpException("found");
                    } // END method visit
                } );
        } catch (LongjmpException exc) { found = true; }

        // Same chain as in computeTransformFromVisualSubgraph, outermost subgraph first and _sub
        // last.
        final LinkedList visual_subgraphs = new LinkedList();
        visual_subgraphs.addLast(_sub);
        VisualSubgraph other = _sub;
        while (true) {
            other = other.getParent();
            if (other == null) {
                break;
            }
            
            visual_subgraphs.addFirst(other);
        }

        Transform2D tf = new Transform2D();

        for (final Iterator iter = visual_subgraphs.iterator(); iter.hasNext(); ) {
            final VisualSubgraph sub = (VisualSubgraph)iter.next();

            final CompositeGroup group = sub.getCompositeGroup();
            final Boundary b = group.getBoundingBox();

            final CoordinateSystem src_cs = group.getCoordinateSystem();
            final Transform2D itf = src_cs.getTransform2D_inverse(b.left, b.right, b.top, b.bottom);
            // Each level's inverse transform is appended after the levels above it. This is the
            // mirror of the prepending done in computeTransformFromVisualSubgraph.
            tf = Transform2D.combine(tf, itf);
        }

        return tf;
    }

    /**
     * Convenience method that computes the transform from a subgraph into the
     * coordinates of the view.
     * Say you have a top-level graph A.
     * It contains a node B which has a level one sub-graph S.
     * The sub-graph S contains a level two sub-graph S'.
     * The method then computes the transform from S' to A:
     *            A
     *          /
     *         B
     *        /
     *       S
     *        \
     *         S'.
     * <p>
     * @return a transformation from the subgraph's into the view's coordinates
     */
    public static final Transform2D computeTransformFromVisualSubgraph(final VisualGraphView view,
                                                                       final VisualSubgraph _sub) {
        // check if the object belongs to the (recursive) set of subgraphs
        boolean found = false;
        // visit throws LongjmpException to stop visitSubgraphs at the first match. Catching it is
        // the only way found becomes true. The transform below is computed whether or not _sub was
        // found.
        try {
            view.visitSubgraphs(new VisualGraphVisitor() {
                    final private VisualSubgraph target;
                    {
                        target = _sub;
                    }

                    public int getOrder() {
                        return 0;
                    }
                    
                    public void visit(final VisualSubgraph sub,
                                      final VisualGraph sub_graph,
                                      final VisualGraph graph,
                                      final int depth) {
                        if (target == sub)
                            throw new LongjmpException("found");
                    } // END method visit
                } );
        } catch (LongjmpException exc) { found = true; }

        // Builds the chain from the outermost ancestor down to _sub. _sub is added last, each
        // parent is pushed to the front, and the loop ends when getParent returns null. _sub must
        // not be null.
        final LinkedList visual_subgraphs = new LinkedList();
        visual_subgraphs.addLast(_sub);
        VisualSubgraph other = _sub;
        while (true) {
            other = other.getParent();
            if (other == null) {
                break;
            }
            
            visual_subgraphs.addFirst(other);
        }

        Transform2D tf = new Transform2D();

        for (final Iterator iter = visual_subgraphs.iterator(); iter.hasNext(); ) {
            final VisualSubgraph sub = (VisualSubgraph)iter.next();

            final CompositeGroup group = sub.getCompositeGroup();
            final Boundary b = group.getBoundingBox();

            final CoordinateSystem src_cs = group.getCoordinateSystem();
            final Transform2D atf = src_cs.getTransform2D(b.left, b.right, b.top, b.bottom);
            // The operands are the reverse of combine(tf, itf) in
            // computeTransformToVisualSubgraph. The list runs from the outermost subgraph down to
            // _sub, so the two methods chain the per-level transforms in opposite order. Swapping
            // the operands here changes which nesting level is applied first.
            tf = Transform2D.combine(atf, tf);
        }
        return tf;
    }
    
    /**
     * A convenience method that constructs a HashMap for easy reverse look-up
     * of parent VisualSubgraphs or the view itself, whereas the latter
     * is indicated by a null value.
     */
    public static final HashMap computeVisualNode2VisualSubgraphMap(final VisualGraphView view) {
        final HashMap map = new HashMap();

        view.visitSubgraphs(new VisualGraphVisitor() {
                private final HashMap target;
                {
                    target = map;
                }

                public int getOrder() {
                    return 1;
                }

                public void visit(final VisualSubgraph vs,
                                  final VisualGraph g,
                                  final VisualGraph p,
                                  final int depth) {
                    for (final Iterator iter = vs.getVisualNodes(); iter.hasNext(); ) {
                        final VisualNode vn = (VisualNode)iter.next();
                        target.put(vn, vs);
                    }
                } // END method visit
            } );

        // Top-level nodes are put after the subgraph pass, so a node returned by both ends up
        // mapped to null, the view.
        for (final Iterator iter = view.getVisualNodes(); iter.hasNext(); ) {
            final VisualNode vn = (VisualNode)iter.next();
            map.put(vn, null);
        }

        return map;
    } // END method computeVisualNode2VisualSubgraphMap

    /**
     * A convenience method that constructs a HashMap for easy reverse look-up
     * of parent VisualSubgraphs or the view itself, whereas the latter
     * is indicated by a null value.
     */
    public static final HashMap computeVisualEdge2VisualSubgraphMap(final VisualGraphView view) {
        final HashMap map = new HashMap();

        view.visitSubgraphs(new VisualGraphVisitor() {
                private final HashMap target;
                {
                    target = map;
                }

                public int getOrder() {
                    return 1;
                }

                public void visit(final VisualSubgraph vs,
                                  final VisualGraph g,
                                  final VisualGraph p,
                                  final int depth) {
                    for (final Iterator iter = vs.getAllVisualEdges(); iter.hasNext(); ) {
                        final VisualEdge ve = (VisualEdge)iter.next();
                        target.put(ve, vs);
                    }
                } // END method visit
            } );

        // As for nodes, top-level edges overwrite subgraph entries with null.
        for (final Iterator iter = view.getAllVisualEdges(); iter.hasNext(); ) {
            final VisualEdge ve = (VisualEdge)iter.next();
            map.put(ve, null);
        }

        return map;
    } // END method computeVisualEdge2VisualSubgraphMap

    /**
     * Maps each object of the deepest selection to the VisualSubgraph that
     * contains it, or to null if it does not lie inside a subgraph.
     * <p>
     * @param view a graph view
     * @return a map from selected objects to their parent VisualSubgraphs
     */
    public final static StableHashMap computeDeepestSelection(final VisualGraphView view) {
        final StableHashMap fn = new StableHashMap();

        final CompositeHierarchy h = view.getSelectionHierarchy(0);
        
        // go down selection to find VisualSubgraph elements
        for (final CompositeHierarchyIterator sel_iter = h.iterator(); sel_iter.hasNext(); ) {
            final CompositeHierarchyPath pcpath = (CompositeHierarchyPath)sel_iter.next();
            // Only the last composite of each selection path counts. Its direct container decides
            // the value: the subgraph of an enclosing VisualSubgraphComposite, otherwise null.
            // Composites of other types are not added.
            final BaseComposite bc = pcpath.getLastPathComposite();
            final BaseCompositeContainer container = bc.getBaseCompositeContainer();
            if (bc instanceof VisualSubgraphComposite) {
                final VisualSubgraphComposite vsc = (VisualSubgraphComposite)bc;
                fn.put(vsc.getVisualSubgraph(), container instanceof VisualSubgraphComposite ?
                                                    ((VisualSubgraphComposite)container).getVisualSubgraph() : null);
            } else if (bc instanceof VisualNodeComposite) {
                final VisualNodeComposite vnc = (VisualNodeComposite)bc;
                fn.put(vnc.getVisualNode(), container instanceof VisualSubgraphComposite ?
                                                    ((VisualSubgraphComposite)container).getVisualSubgraph() : null);
            } else if (bc instanceof VisualEdgeComposite) {
                final VisualEdgeComposite vec = (VisualEdgeComposite)bc;
                fn.put(vec.getVisualEdge(), container instanceof VisualSubgraphComposite ?
                                                    ((VisualSubgraphComposite)container).getVisualSubgraph() : null);
            }
        }

        return fn;
    } // END computeDeepestSelection

    /**
     * Computes a collection of VisualGraphObjects that lie in the deep selection
     * of a VisualGraph.
     * <p>
     * @param view a graph view
     * @return a collection of objects (maybe empty)
     */
    public final static Collection getDeepSelection(final VisualGraphView view) {

        // The keys of the selection map; an empty selection gives an empty collection.
        final StableHashMap fn = computeDeepestSelection(view);
        return fn.keySet();
    } // END method getDeepSelection

    public final static void convertCoordinates(final Composite comp,
                                                final Transform2D tf) {
        final Boundary b = comp.getBoundingBox();
        // The array holds the corners (left, top) and (right, bottom).
        final double sx[] = new double[]{b.left, b.top, b.right, b.bottom};
        tf.apply(sx);
        // layout takes left, top, right, bottom, unlike setBoundingBox above, which takes left,
        // right, top, bottom.
        comp.layout((int)Math.round(sx[0]),
                        (int)Math.round(sx[1]),
                        (int)Math.round(sx[2]),
                        (int)Math.round(sx[3]));
    }

    public final static void convertCoordinates(final VisualEdge ve,
                                                final Transform2D tf) {
        final CompositeLine comp = ve.getComposite();

        for (int i = 0, size = comp.getCoordinateCount(); i < size; ++i) {
            final Coordinate c = comp.getCoordinateAt(i);
            // Coordinates with two or three components are transformed; any other length is left
            // unchanged.
            if (c.components.length == 2) {
                final double sx[] = new double[]{c.components[0], c.components[1]};
                tf.apply(sx);
                comp.setCoordinateAt(i, new Coordinate((int)Math.round(sx[0]),
                                                       (int)Math.round(sx[1])));
            } else if (c.components.length == 3) {
                final double sx[] = new double[]{c.components[0], c.components[1],
                                                 c.components[2] };
                tf.apply(sx);
                comp.setCoordinateAt(i, new Coordinate((int)Math.round(sx[0]),
                                                       (int)Math.round(sx[1]),
                                                       (int)Math.round(sx[2])));
            }
        }

        // Reference coordinates are changed in place in the elements of the returned array, not
        // set back on the line.
        final Coordinate[] baseCoords = comp.getReferenceCoordinates();
        if(baseCoords != null) {
            for (int i = 0; i < baseCoords.length; ++i) {
                if (baseCoords[i].components.length == 2) {
                    final double[] sx = new double[]{baseCoords[i].components[0],
                                                     baseCoords[i].components[1]};
                    tf.apply(sx);
                    baseCoords[i].components[0] = (int)Math.round(sx[0]);
                    baseCoords[i].components[1] = (int)Math.round(sx[1]);
                } else  if (baseCoords[i].components.length == 3) {
                    final double[] sx = new double[]{ baseCoords[i].components[0],
                                                      baseCoords[i].components[1],
                                                      baseCoords[i].components[2] };
                    tf.apply(sx);
                    baseCoords[i].components[0] = (int)Math.round(sx[0]);
                    baseCoords[i].components[1] = (int)Math.round(sx[1]);
                    baseCoords[i].components[2] = (int)Math.round(sx[2]);
                }
            } // END iterate over coordinates
        }
    }

    public final static void convertCoordinates(final Coordinate[] coords,
                                                final Transform2D tf) {
        for (int i = 0; i < coords.length; ++i) {
            final Coordinate c = coords[i];
            // Only two-component coordinates are changed, in place; others are left as they are.
            if (c.components.length == 2) {
                final double sx[] = new double[]{c.components[0], c.components[1]};
                tf.apply(sx);
                c.components[0] = (int)Math.round(sx[0]);
                c.components[1] = (int)Math.round(sx[1]);
            }
        }
    }

    public final static void convertCoordinates(final CompositeLine comp,
                                                final Transform2D tf) {

        for (int i = 0, size = comp.getCoordinateCount(); i < size; ++i) {
            final Coordinate c = comp.getCoordinateAt(i);
            if (c.components.length == 2) {
                final double sx[] = new double[]{c.components[0], c.components[1]};
                tf.apply(sx);
                comp.setCoordinateAt(i, new Coordinate((int)Math.round(sx[0]),
                                                       (int)Math.round(sx[1])));
            } else {
                // Every coordinate without exactly two components is read as having three.
                final double sx[] = new double[]{c.components[0], c.components[1],
                                                 c.components[2] };
                tf.apply(sx);
                comp.setCoordinateAt(i, 
                                     new Coordinate((int)Math.round(sx[0]),
                                                    (int)Math.round(sx[1]),
                                                    (int)Math.round(sx[2])));
            }
        }
    }

    public final static void convertCoordinates(final Boundary b,
                                                final Transform2D tf) {
        // Same corner layout as for a Composite; the result is written back with set.
        final double sx[] = new double[]{b.left, b.top, b.right, b.bottom};
        tf.apply(sx);

        b.set((int)Math.round(sx[0]), (int)Math.round(sx[1]),
              (int)Math.round(sx[2]), (int)Math.round(sx[3]));
    }

    public final static boolean intersectionTest(Coordinate[] coords,
                                                 final Boundary b) {
        // Tests each consecutive pair as a segment. A segment crossing the boundary or lying
        // inside it counts. Fewer than two coordinates give false.
        for (int i = 0; i < coords.length - 1; ++i) {
            final Coordinate c1 = coords[i];
            final Coordinate c2 = coords[i + 1];
            final int x1 = c1.components[0];
            final int y1 = c1.components[1];
            final int x2 = c2.components[0];
            final int y2 = c2.components[1];
            if (Intersection.intersectLineBoundary(x1, y1, x2, y2, b) ||
                Intersection.boundaryContainsLineSegment(x1, y1, x2, y2, b))
                return true;
        }
        return false;
    }

    public final static boolean intersectionTest(Coordinate[] coords,
                                                 final BoundingBox b) {
        // Same segment test against a BoundingBox.
        for (int i = 0; i < coords.length - 1; ++i) {
            final Coordinate c1 = coords[i];
            final Coordinate c2 = coords[i + 1];
            final int x1 = c1.components[0];
            final int y1 = c1.components[1];
            final int x2 = c2.components[0];
            final int y2 = c2.components[1];
            if (Intersection.intersectLineBBox(x1, y1, x2, y2, b) ||
                Intersection.containsBBoxLineSegment(x1, y1, x2, y2, b))
                return true;
        }
        return false;
    }

    /**
     * Computes a boundary that represents the bounding box of a composite hierarchy.
     * <p>
     * @param h a composite hierarchy
     * @return a non-null boundary
     */
    public final static Boundary computeBoundingBox(final CompositeHierarchy h) {
        // Starts inverted so the first box replaces it. An empty hierarchy returns these extremes
        // unchanged.
        final Boundary dst = new Boundary(Integer.MAX_VALUE,
                                          Integer.MAX_VALUE,
                                          Integer.MIN_VALUE,
                                          Integer.MIN_VALUE);
        
        final Map map = CompositeHierarchyUtilities.buildTransformationMap(h, 3);

        // find out the coordinates in base coordinate system
        
        for (final CompositeHierarchyIterator iter = h.iterator(); iter.hasNext(); ) {
            final CompositeHierarchyPath space_path = (CompositeHierarchyPath) iter.next();
            final Boundary src = space_path.getLastPathComposite().getBoundingBox();
            // Every last-path composite needs an entry in the transformation map.
            final Transform2D tf = (Transform2D)map.get(space_path.getLastPathComposite());
                
            final double[] sx = new double[]{src.left, src.top, src.right, src.bottom};
            tf.apply(sx);
            if (((int) Math.round(sx[0])) < dst.left)
                dst.left = (int) Math.round(sx[0]);
            if (((int) Math.round(sx[2])) > dst.right)
                dst.right = (int) Math.round(sx[2]);
            if (((int) Math.round(sx[1])) < dst.top)
                dst.top = (int) Math.round(sx[1]);
            if (((int) Math.round(sx[3])) > dst.bottom)
                dst.bottom = (int) Math.round(sx[3]);
        }        
        
        return dst;
    }
    
    /**
     * Computes the absolute bounding box of a collection that is supposed to
     * contain {@link VisualGraphObject} instances only.
     * <p>
     * @param coll a collection of selected objects
     * @return a <b>non-null</b> boundary that reflects the minimum and maximum
     * x and y values of all objects inside the collection.
     */
    public final static Boundary computeBoundingBox(final Collection coll) {
        // Boxes are taken as the composites report them, without subgraph conversion. An empty
        // collection ends as all zeros through the checks below.
        final Boundary dst = new Boundary(Integer.MAX_VALUE,
                                          Integer.MAX_VALUE,
                                          Integer.MIN_VALUE,
                                          Integer.MIN_VALUE);
        
        for (final Iterator iter = coll.iterator(); iter.hasNext(); ) {
            final VisualGraphObject vgo = (VisualGraphObject)iter.next();
            final Boundary src = vgo.getBaseComposite().getBoundingBox();
            if (src.left < dst.left)
                dst.left = src.left;
            if (src.right > dst.right)
                dst.right = src.right;
            if (src.top < dst.top)
                dst.top = src.top;
            if (src.bottom > dst.bottom)
                dst.bottom = src.bottom;
        } // END iterate over collection

        if(dst.bottom < dst.top) {
            dst.top = 0;
            dst.bottom = 0;
        } // END handle empty/null numbers

        if(dst.right < dst.left) {
            dst.left = 0;
            dst.right = 0;
        } // END handle empty/null numbers

        return dst;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Selection
    //////////////////////////////////////////////////////////////////////////////////////

    public final static void recursiveSelection(final VisualGraphView view,
                                                final boolean select) {

        final boolean events = view.areEventsEnabled(16);
        List old_selection = null;
        if (events) {
            // suppress events - a single event is fired at the end
            old_selection = view.getSelection();
            view.disableEvents(16);
        }

        // Subgraph objects are selected by the visitor, top-level ones by the loop after it.
        view.visitSubgraphs(new VisualGraphVisitor() {
                private final boolean selected;
                {
                    this.selected = select;
                }

                public int getOrder() {
                    return 0;
                } // END method getOrder

                public void visit(final VisualSubgraph g,
                                  final VisualGraph graph,
                                  final VisualGraph parent,
                                  final int depth) {

                    final CompositeGroup cg = g.getCompositeGroup();
                    
                    // suppress events from the inside
                    final boolean events = cg.areEventsEnabled(16777216);
                    List old_selection = null;
                    if (events) {
                        old_selection = cg.getSelection();
                        cg.disableEvents(16777216);
                    } // END if events enabled

                    for (final Iterator iter = g.getVisualGraphObjects();
                         iter.hasNext(); ) {
                        final VisualGraphObject vgo = (VisualGraphObject)iter.next();
                        final BaseComposite bc = vgo.getBaseComposite();
                        bc.setSelected(selected);
                    }

                    // restore events
                    if (events) {
                        cg.enableEvents(16777216);
                        cg.internalFireSelectionChangeEvent(old_selection);
                    } // END restore events
                } // END method visit
            } );
        // select the top level objects too, the visitor only covers subgraphs
        for (final Iterator iter = view.getVisualGraphObjects(); iter.hasNext(); ) {
            final VisualGraphObject vgo = (VisualGraphObject)iter.next();
            final BaseComposite bc = vgo.getBaseComposite();
            bc.setSelected(select);
        }

        // restore all events
        if (events) {
            // Events are re-enabled and fired only if they were enabled on entry.
            view.enableEvents(16);
            view.internalFireSelectionChangeEvent(old_selection);
        }
    } // END function recursiveSelection

    //////////////////////////////////////////////////////////////////////////////////////
    // SORTING
    //////////////////////////////////////////////////////////////////////////////////////

    public final static void xSortedVGOs(final List list) {
        Collections.sort(list, new Comparator() {
                /**
                 * Compares two objects by the x center of their bounding boxes.
                 */
                public final int compare(final Object o1,
                                         final Object o2) {
                    final VisualGraphObject vgo1 = (VisualGraphObject)o1;
                    final VisualGraphObject vgo2 = (VisualGraphObject)o2;
                    final BaseComposite c1 = vgo1.getBaseComposite();
                    final BaseComposite c2 = vgo2.getBaseComposite();
                    final Boundary b1 = c1.getBoundingBox();
                    final Boundary b2 = c2.getBoundingBox();

                    // Subtracts int centers, which holds while the difference fits in an int.
                    // Collections.sort is stable and works in place, so equal centers keep their
                    // list order.
                    return b1.getCenterX() - b2.getCenterX();
                }
            } );
    } // END function xSortedVGOs

    public final static void ySortedVGOs(final List list) {
        Collections.sort(list, new Comparator() {
                /**
                 * Compares two objects by the y center of their bounding boxes.
                 */
                public final int compare(final Object o1,
                                         final Object o2) {
                    final VisualGraphObject vgo1 = (VisualGraphObject)o1;
                    final VisualGraphObject vgo2 = (VisualGraphObject)o2;

                    final BaseComposite c1 = vgo1.getBaseComposite();
                    final BaseComposite c2 = vgo2.getBaseComposite();

                    final Boundary b1 = c1.getBoundingBox();
                    final Boundary b2 = c2.getBoundingBox();

                    // Same rules as xSortedVGOs, along y.
                    return b1.getCenterY() - b2.getCenterY();
                }
            } );
    } // END function ySortedVGOs


    //////////////////////////////////////////////////////////////////////////////////////
    // Zoom + scale
    //////////////////////////////////////////////////////////////////////////////////////

    public static void applyScale(VisualGraphView view, double xFactor, double yFactor) {

        // With several or no selected objects, everything (no selection) or the selection is
        // scaled about the center of their common bounds through flip. A single selected Composite
        // is scaled about its own center. A single selection of another type is only redrawn.
        if ((view.hasMultiSelection() || view.getSelection().isEmpty()) ) {
            final double ds[] = findBoundsVisualGraphOrSelection(view);

            if (!view.hasSelection()) {
                final BaseCompositeIterator it = view.getCompositeIterator();
                flip(it, xFactor, yFactor, ds[0], ds[1], ds[2], ds[3]);
            }
            else {
                final Iterator it = view.getSelection().iterator();
                flip(it, xFactor, yFactor, ds[0], ds[1], ds[2], ds[3]);
            }

        } else if (view.getSelection().get(0) instanceof Composite) {
            // a single selected composite is scaled around its own center
            applyTransformToCenterOfComposite((Composite)view.getSelection().get(0),
                                              Transform2D.createScale(xFactor, yFactor));
        }
        view.updateView();
    }

    public static double[] findBoundsVisualGraphOrSelection(VisualGraphView view) {
        double sx_min = java.lang.Double.MAX_VALUE;
        double sy_min = java.lang.Double.MAX_VALUE;
        double sx_max = -java.lang.Double.MAX_VALUE;
        double sy_max = -java.lang.Double.MAX_VALUE;


        // Without a multi-selection all composites of the view are measured, also when exactly one
        // object is selected.
        if (!view.hasMultiSelection()) {
            final BaseCompositeIterator iter = view.getCompositeIterator();
            while (iter.hasNext()) {
                final BaseComposite bc = iter.next();
                final Boundary b = bc.getBoundingBox();

                if (b.left < sx_min) sx_min = b.left;
                if (b.top < sy_min) sy_min = b.top;
                if (b.right > sx_max) sx_max = b.right;
                if (b.bottom > sy_max) sy_max = b.bottom;
            }
        }
        else {
            for (java.util.Iterator it = view.getSelection().iterator(); it.hasNext(); ) {
                Object o = it.next();
                final BaseComposite bc = (BaseComposite)o;
                final Boundary b = bc.getBoundingBox();

                if (b.left < sx_min) sx_min = b.left;
                if (b.top < sy_min) sy_min = b.top;
                if (b.right > sx_max) sx_max = b.right;
                if (b.bottom > sy_max) sy_max = b.bottom;

            }
        }

        // Order is minimum x, minimum y, maximum x, maximum y, matching flip's left, top, right,
        // bottom.
        return new double[]{sx_min, sy_min, sx_max, sy_max};
    }

    /**
     * Clamps to 0.01..10: 25 becomes 10 and 0.001 becomes 0.01.
     */
    static public double validateZoom(double zoom) {
        double c = 10;
        zoom = Math.min(c, zoom);
        c = .01;
        zoom = Math.max(c, zoom);
        return zoom;
    } // END method validateZoom

    // Thrown to leave the subgraph visit early once the subgraph is found.
    private static final class LongjmpException extends DynamicException {
        LongjmpException(String s) {
            super(s);
        }
    }

} // END class VisualOperations
