/*
 * Implements edge splitting: a node dropped onto a connection is inserted into it, so that
 * source→target becomes source→node and node→target. scanNodeForEdgeCrossing runs during
 * interaction and only finds the best edge for one node, along with a highlight composite.
 * applyNodeEdgeIntersections runs later on parallel lists of nodes and edges and calls
 * splitEdgeAtNode once per pair. Whenever a split edge comes up again later in the list, it is
 * swapped for one of its two halves. Event masks, selection state and the deletable rule check are
 * switched off while the work runs and are restored in finally blocks, so a failed split leaves
 * them as they were.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.event.GraphEventVetoException;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.event.VisualGraphEventVetoException;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;
import com.fensanix.graphics.DistanceOperations;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * package private class. do not use directly.
 *
 */
final class InteractionEdgeSplit {

    /**
     * Unmodifiable set of rule-group name strings, built once in the static initializer below.
     */
    public static final Set denysinglepositionSplit;

    static {
        HashSet deny = new HashSet();
        deny.add("InnerNodeRuleSwitchGroup");
        deny.add("InnerNodeRuleSwitchGroup");
        // The set is wrapped as unmodifiable, so callers can read it but cannot change it.
        denysinglepositionSplit = Collections.unmodifiableSet(deny);
    }

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private InteractionEdgeSplit() {
        // do nothing
    }

    /**
     * Scan the node to be placed to determine if there are edges to be split. 
     * @param vnc the visual edges to test against the node
     * @param vn the node to be placed
     * @param _vol_tolerance nodes which may be split into an edge even though they are already connected
     * @param vecboundingboxesout receives the highlight composite of the chosen edge, unless scan_inheritededges is set
     * @param vesout receives the node of the chosen edge-split
     * @param vnsout receives the chosen edge-split edge
     * @param whole_tree true, if the connections are counted over the whole subtree, false if only for the node
     * @param scan_inheritededges if true, no highlight composite is handed out
     * @param useTolerance if true, the point with the rule tolerance is tested instead of the node's bounding box
     * @return true, if edges have been found for splitting
     */
    final static boolean scanNodeForEdgeCrossing(DefaultVisualGraphView vgv, DefaultVisualGraph vgv_base, DefaultVisualSubgraph vsg,
                                                 List vnc,
                                                 VisualNode vn,
                                                 List _vol_tolerance,
                                                 List vecboundingboxesout,
                                                 List vesout,
                                                 List vnsout,
                                                 boolean whole_tree,
                                                 boolean scan_inheritededges,
                                                 boolean useTolerance,
                                                 InteractionInfo ii,
                                                 int point_x, int point_y, Integer stampUpperEdit) {
        // Only a node that can act as both target and source can sit inside an edge, so nodes
        // without input or without output ports are rejected first.
        if (!InteractionUtil.hasInputPorts(vn) || !InteractionUtil.hasOutputPorts(vn)) {
            return false;
        }
        // With whole_tree set, connections of nested children count as well. A subgraph whose
        // inner node is already wired is then treated as connected, even though its own model node
        // has no edges.
        int indegree = whole_tree ? VisualOperations.computeIncountRecursively(vgv, vn) : vn.getNode().getIndegree();
        int outdegree = whole_tree ? VisualOperations.computeOutcountRecursively(vgv, vn) : vn.getNode().getOutdegree();
        // An already connected node is rejected unless it appears in the tolerance list. A null
        // list grants no exceptions.
        if ((indegree != 0 || outdegree != 0) && (_vol_tolerance == null || !_vol_tolerance.contains(vn))) {
            return false;
        }
        // The node becomes both the target of the first half and the source of the second half, so
        // both attach rules must pass.
        if (!RuleChecks.checkNodeRuleForAttachSource(vgv.getRuleConfiguration(), vgv, vn)
            || !RuleChecks.checkNodeRuleForAttachTarget(vgv.getRuleConfiguration(), vgv, vn)) {
            return false;
        }
        Composite cm_node = vn.getComposite();
        BoundingBox bbox_init;
        // mode flag 0x8000: use the hot bounding box of the interaction
        if (ii != null && (ii.getMode() & 0x8000) != 0) {
            // For nodes inside a subgraph, a new InteractionInfo is built from the same transform,
            // locations, mouse info, keymask and hotspot, instead of passing ii on directly.
            if (vn.getParentContainer() instanceof VisualSubgraph) {
                bbox_init = cm_node.calculateBoundingBox(new InteractionInfo(ii.getContextTransform(), ii.getLocation(), ii.getLocationStart(),
                                                                             ii.getMouseInfo(), ii.getKeymask(), ii.getHotspot()));
            } else {
                bbox_init = cm_node.calculateBoundingBox(ii);
            }
        } else {
            // The box is a new object built from the composite's box, so each candidate edge below
            // can take its own copy of this starting box.
            bbox_init = new BoundingBox(cm_node.getBoundingBox());
        }
        // This is the container the node will end up in. A non-movable node stays in its current
        // parent. A movable node goes to the deepest subgraph under the point, or else to the view
        // itself.
        VisualGraphObjectContainer novec;
        if (!vn.getComposite().isMovable()) {
            novec = vn.getParentContainer();
        } else {
            VisualSubgraph vsg_hit = InteractionUtil.findVisualSubgraphRecursive(vgv, null, vn, null, new int[] { point_x, point_y });
            if (vsg_hit != null) {
                novec = vsg_hit;
            } else {
                novec = vgv;
            }
        }

        // With tolerance on, a square around the point replaces the node's box. For example, point
        // (100,50) with tolerance 5 gives the box (95,45)-(105,55). Without tolerance the value is
        // 0 and no square is built.
        int tolerance_value = useTolerance ? RuleChecks.checkGraphRuleForEdgeSplitTolerance(vgv.getRuleConfiguration(), vgv) : 0;
        BoundingBox bbox_tolerance =
            useTolerance ? new BoundingBox(point_x - tolerance_value, point_y - tolerance_value,
                                           point_x + tolerance_value, point_y + tolerance_value) : null;

        // When the hierarchical rule holds, edges in any container are candidates. Otherwise only
        // edges whose parent is the target container novec are considered (checked in the loop
        // below).
        boolean compare_node = RuleChecks.checkNodeRuleForApplyEdgeSplitHierarchical(vgv.getRuleConfiguration(),
                novec instanceof DefaultVisualSubgraph ? ((DefaultVisualSubgraph)novec).visualgraph : vgv, vn);

        // The three lists stay parallel: index k holds the highlight, the node and the edge of the
        // same hit. This lets the nearest hit be taken out by one index afterwards.
        List vecbox_tmp = new ArrayList();
        List vestmp = new ArrayList();
        List vnstmp = new ArrayList();

        // search for edges which are conflicting
        for (Iterator vit = vnc.iterator(); vit.hasNext(); ) {
            VisualEdge vn_vit = (VisualEdge)vit.next();
            VisualGraphObjectContainer visual_parent = vn_vit.getParentContainer();
            if (!compare_node && novec != visual_parent) {
                continue;
            }
            // Negative insert modes and mode 1 exclude the edge. Mode 2 selects the fixed
            // highlight placement further down; other values use the midpoint placement.
            int edge_insert_mode_vn_vit = RuleChecks.checkEdgeRuleForEdgeInsertMode(vgv.getRuleConfiguration(), vgv_base, vn_vit);
            if (edge_insert_mode_vn_vit < 0 || edge_insert_mode_vn_vit == 1) {
                continue;
            }
            // When an upper stamp is given, only edges with a smaller stamp are candidates. For
            // example, with stampUpperEdit 7, an edge stamped 7 is skipped and one stamped 6 is
            // kept.
            if (stampUpperEdit != null && ((DefaultVisualEdge)vn_vit).stamp >= stampUpperEdit.intValue()) {
                continue;
            }
            // A subgraph may not be inserted into an edge drawn inside its own composite tree. The
            // full hierarchy of its group is searched for the edge's composite.
            if (vn instanceof VisualSubgraph) {
                CompositeHierarchy navi_macro = CompositeHierarchyUtilities.buildCompleteHierarchy(((VisualSubgraph)vn).getCompositeGroup(), 0);
                if (navi_macro.findHierarchyPath(vn_vit.getComposite()) != null) {
                    continue; // prohibit hierarchical insertion
                }
            }
            // An edge already ending at the node cannot be split by it.
            if ((vn_vit.getVisualSource() == vn) ||
                (vn_vit.getVisualTarget() == vn)) {
                continue;
            }
            // Dangling edges have no two ends to reconnect, so they are skipped.
            if ((vn_vit.getVisualSource() == null) ||
                (vn_vit.getVisualTarget() == null)) {
                continue;
            }
            // Ports can refer to the node indirectly. This catches edges whose port resolves to vn
            // even though the visual endpoint is a different object.
            if (((vn_vit.getVisualSourcePort() != null) && vn_vit.getVisualSourcePort().pointsToVisualNode(vn)) ||
                ((vn_vit.getVisualTargetPort() != null) && vn_vit.getVisualTargetPort().pointsToVisualNode(vn))) {
                // avoid inserting edge into node which is already connected to it
                continue;
            }
            // The prohibit rule is evaluated in the graph that owns the edge, which is the
            // subgraph's visual graph when the edge lives in a subgraph.
            if (RuleChecks.checkNodeRuleForProhibitEdgeSplit(vgv.getRuleConfiguration(),
                    visual_parent instanceof DefaultVisualSubgraph ? ((DefaultVisualSubgraph)visual_parent).visualgraph : (VisualGraph)visual_parent, vn)) {
                continue;
            }

            CompositeLine cl = vn_vit.getComposite();
            Coordinate [] coords = cl.getCoordinates();
            // The first and last points are kept here for the midpoint fallback used when no
            // half-length segment can be found.
            Coordinate cstart = coords[0];
            Coordinate cend = coords[coords.length - 1];
            double x_s = cstart.components[0];
            double y_s = cstart.components[1];
            double x_e = cend.components[0];
            double y_e = cend.components[1];

            // The tolerance square is shared across all edges. The node box is copied for each
            // edge so every test starts from the same initial bounds.
            BoundingBox boundingbox = useTolerance ? bbox_tolerance : new BoundingBox(bbox_init);

            // Edge points inside a subgraph are local to it. They are converted with the
            // subgraph's transform so they can be compared with the box.
            if (visual_parent instanceof VisualSubgraph) {
                VisualOperations.convertCoordinates(coords, VisualOperations.computeTransformFromVisualSubgraph(vgv, (VisualSubgraph)visual_parent));
            }

            if (VisualOperations.intersectionTest(coords, boundingbox)) {
                // A fresh highlight composite is created for every intersecting edge. Only the one
                // for the nearest edge is handed out at the end.
                Composite boundaries = InteractionComposites.createEdgeSplitHighlight(vgv);
                // In insert mode 2 the highlight is centred on the drop point, or on the node box
                // centre, rather than on the edge.
                boolean disable_direction = edge_insert_mode_vn_vit != -1 && edge_insert_mode_vn_vit == 2;
                if (disable_direction) {
                    Boundary bnb = boundaries.getBoundingBox();
                    int width_bbox = bnb.getWidth();
                    int height_bbox = bnb.getHeight();
                    int [] p_wc = new int[] { useTolerance ? point_x : bbox_init.getCenterX(), useTolerance ? point_y : bbox_init.getCenterY() };
                    // If the box does not contain its own centre, for example a degenerate box,
                    // this edge is dropped without a highlight.
                    if (!useTolerance && !bbox_init.contains(p_wc[0], p_wc[1])) {
                        continue;
                    }
                    // The highlight is centred on the point. For example, a 20×10 highlight at
                    // (100,50) gives px 90, py 45 and layout (90,45)-(110,55).
                    int px = p_wc[0] - (int)Math.round(width_bbox / 2.0d);
                    int py = p_wc[1] - (int)Math.round(height_bbox / 2.0d);
                    boundaries.layout(px, py, px + width_bbox, py + height_bbox);
                } else {
                    Boundary bnb = boundaries.getBoundingBox();
                    int width_bbox = bnb.getWidth();
                    int height_bbox = bnb.getHeight();
                    // find the segment containing the middle of the connection
                    int index_middle = -1;
                    if (coords.length >= 2) {
                        double total_length = 0;
                        // The first pass sums the polyline length. The second pass stops at the
                        // first segment where the running length exceeds half of it.
                        for (int k = 0, len = coords.length; k < len - 1; k++) {
                            total_length += DistanceOperations.distancePointToPoint(coords[k], coords[k + 1]);
                        }
                        double running_length = 0;
                        for (int k = 0, len = coords.length; k < len - 1; k++) {
                            running_length += DistanceOperations.distancePointToPoint(coords[k], coords[k + 1]);
                            // Example: points (0,0),(10,0),(10,30) give lengths 10 and 30, total
                            // 40, half 20. Segment 0 reaches 10, which is not more than 20;
                            // segment 1 reaches 40, so index_middle is 1 and the centre is
                            // (10,15).
                            if (running_length > total_length * 0.5d) {
                                index_middle = k;
                                break;
                            }
                        }
                    }
                    double cxp;
                    double cyp;
                    if (index_middle != -1) {
                        Coordinate c1 = coords[index_middle];
                        Coordinate c2 = coords[index_middle + 1];
                        int c1x = c1.components[0];
                        int c1y = c1.components[1];
                        int c2x = c2.components[0];
                        int c2y = c2.components[1];
                        cxp = (c1x + c2x) * 0.5d;
                        cyp = (c1y + c2y) * 0.5d;
                    } else {
                        cxp = (x_s + x_e) * 0.5d;
                        cyp = (y_s + y_e) * 0.5d;
                    }
                    // The highlight box is centred on (cxp,cyp). Its corners are rounded to ints
                    // when laid out.
                    double [] line_middle = new double[] { cxp - width_bbox / 2.0d, cyp - height_bbox / 2.0d, cxp - width_bbox / 2.0d + width_bbox, cyp - height_bbox / 2.0d + height_bbox };
                    boundaries.layout((int)Math.round(line_middle[0]), (int)Math.round(line_middle[1]), (int)Math.round(line_middle[2]), (int)Math.round(line_middle[3]));
                }
                vecbox_tmp.add(boundaries);
                vnstmp.add(vn);
                vestmp.add(vn_vit);
            }
        }

        // choose the edge closest to the point or the node's center
        int index_min = -1;
        double min_distance = Double.MAX_VALUE;
        for (int k = 0, len = vestmp.size(); k < len; k++) {
            VisualEdge vesplit = (VisualEdge)vestmp.get(k);
            CompositeLine cl_org = vesplit.getComposite();
            Coordinate c_start = cl_org.getStartingLocation();
            Coordinate c_end = cl_org.getEndingLocation();
            int [] cs = c_start.components;
            int [] ce = c_end.components;
            double distance;
            // The reference point is the drop point in tolerance mode, otherwise the centre of the
            // node's initial box.
            if (useTolerance) {
                distance = DistanceOperations.distancePointToLineSegment(point_x, point_y, cs[0], cs[1], ce[0], ce[1]);
            } else {
                distance = DistanceOperations.distancePointToLineSegment(bbox_init.getCenterX(), bbox_init.getCenterY(), cs[0], cs[1], ce[0], ce[1]);
            }
            if (distance < min_distance) {
                min_distance = distance;
                index_min = k;
            }
        }
        // At most one entry is added to each output list. vnsout gets the edge and vesout gets the
        // node, as the parameter docs describe. The highlight is withheld when inherited edges are
        // being scanned.
        if (index_min != -1) {
            if (!scan_inheritededges) {
                vecboundingboxesout.add(vecbox_tmp.get(index_min));
            }
            vnsout.add(vestmp.get(index_min));
            vesout.add(vnstmp.get(index_min));
        }

        return index_min != -1;
    }

    /****************************************************************************************************************/
    
    private final static VisualEdge [] splitEdgeAtNode(VisualGraphView vgv,
                                                       Map map_transaction_vo_vgo_1, Map map_transaction_vo_vgoin_1, Map map_transaction_vo_vec_1, 
                                                       VisualNode vn,
                                                       VisualEdge ve0,
                                               List vec_events_c_2, 
                                               boolean is_guru_import_mode, int import_xoffset, int import_yoffset) {
        // Replaces ve0 with two new edges: deep source→vn and vn→deep target. Returns them as
        // {first half, second half}. Null is returned when the edge is isolated and not a self
        // loop, when the pre-split event is vetoed, when the node is already connected, or when an
        // IllegalEdgeException occurs.
        VisualGraphObjectContainer novec_node = vn.getParentContainer();
        VisualGraphObjectContainer novec_edge = ve0.getParentContainer();
        // Subgraph containers are mapped to their internal visual graph, so each container is
        // paired with the graph that owns its event masks.
        DefaultVisualGraph vgv_base_node = novec_node instanceof DefaultVisualSubgraph ? ((DefaultVisualSubgraph)novec_node).visualgraph : (DefaultVisualGraph)novec_node;
        DefaultVisualGraph vgv_base_edge = novec_edge instanceof DefaultVisualSubgraph ? ((DefaultVisualSubgraph)novec_edge).visualgraph : (DefaultVisualGraph)novec_edge;
    
        // Both ends must exist and be the same object for the edge to count as a self loop. Only
        // self loops may be split while registered as isolated edges.
        boolean self_loop = (ve0.getVisualSource() != null) && (ve0.getVisualTarget() != null) && (ve0.getVisualSource() == ve0.getVisualTarget());
        if ((novec_edge.getIsolatedVisualEdgeByID(ve0.getID()) != null) && !self_loop) {
            Debug.printWarning("skipping edge-split operation. reason: edge-split on isolated edges is not allowed.");
            return null;
        }
        
        // The source and target containers are resolved as well, because their graphs also receive
        // events while the edges are rebuilt.
        VisualGraphObjectContainer novec_source = ve0.getVisualSource().getParentContainer();
        VisualGraphObjectContainer novec_target = ve0.getVisualTarget().getParentContainer();
        DefaultVisualGraph vgv_base_source = novec_source instanceof DefaultVisualSubgraph ? ((DefaultVisualSubgraph)novec_source).visualgraph : (DefaultVisualGraph)novec_source;
        DefaultVisualGraph vgv_base_target = novec_target instanceof DefaultVisualSubgraph ? ((DefaultVisualSubgraph)novec_target).visualgraph : (DefaultVisualGraph)novec_target;
    
        Composite cm_node = vn.getComposite();
        CompositeLine cl = ve0.getComposite();
        String rulez = ve0.getRule();
        
        // The pre-split event goes to the model graph or subgraph of the node's container. The two
        // halves do not exist yet, so they are passed as null.
        try {
            if (novec_node instanceof VisualGraphView) {
                ((VisualGraphView)novec_node).getGraph().firePreEdgeSplitInternal(vn.getNode(), ve0.getEdge() != null ? ve0.getEdge().getID() : -1L, ve0.getEdge(), ve0.getEdge() != null ? ve0.getEdge().getParentContainer() : null, /*ve_1*/ null, /*novec_edge_1*/ null, /*ve_2*/ null, /*novec_edge_2*/ null);
            } else {
                ((VisualSubgraph)novec_node).getSubgraph().firePreEdgeSplitInternal(vn.getNode(), ve0.getEdge() != null ? ve0.getEdge().getID() : -1L, ve0.getEdge(), ve0.getEdge() != null ? ve0.getEdge().getParentContainer() : null, /*ve_1*/ null, /*novec_edge_1*/ null, /*ve_2*/ null, /*novec_edge_2*/ null);
            }
        } catch (GraphEventVetoException exc) {
            // vetoed: move the node back to its previous container and position
            if ((map_transaction_vo_vgo_1 != null) && (map_transaction_vo_vgoin_1 != null)) {
                // The container and bounds recorded for the transaction bring the node back. If no
                // old parent was recorded, the view is used.
                VisualGraphObjectContainer parent_old = (VisualGraphObjectContainer)map_transaction_vo_vgoin_1.get(vn);
                parent_old = parent_old == null ? vgv : parent_old;
    
                VisualNodeConnectionInfo vncinfo1 = new VisualNodeConnectionInfo(novec_node, vn);
                
                Boundary bb_boundingbox = (Boundary)map_transaction_vo_vgo_1.get(vn);
                try {
                    // Selection and event bit 2 are switched off during the move and restored
                    // afterwards. Bit 2 is re-enabled only if it was set before.
                    boolean selc_status = cm_node.isSelected();
                    int eventmask_current = cm_node.getEventMask();
                        
                    cm_node.disableEvents(2);
                    cm_node.setSelected(false);
    
                    // The node is re-parented only when the veto left it in a different container
                    // than before.
                    if (parent_old != novec_node) {
                        InteractionGenericAddRemove.genericRemove(vgv, novec_node, vn);
                        InteractionGenericAddRemove.genericAdd(vgv, map_transaction_vo_vgoin_1, map_transaction_vo_vec_1, parent_old, vn, vncinfo1, null, null, true, is_guru_import_mode, import_xoffset, import_yoffset);
                    }
                    
                    // Without recorded bounds the node stays where it was dropped.
                    if (null != bb_boundingbox) {
                        vn.getComposite().layout(bb_boundingbox.left, bb_boundingbox.top, bb_boundingbox.right, bb_boundingbox.bottom);
                    }
                    cm_node.setSelected(selc_status);
                    if ((eventmask_current & 2) > 0) {
                        cm_node.enableEvents(2);
                    }
                } catch (IllegalNodeException exc_ignored) {
                }
            }
            return null;
        }
        
        // Checks the model node: a node already connected in the model is not inserted, so the
        // split stops with null.
        Node node_model = vn.getNode();
        int indegree_follower = node_model.getIndegree();
        int outdegree_follower = node_model.getOutdegree();
    
        if ((indegree_follower != 0) || (outdegree_follower != 0)) {
            return null;
        }
    
        // All eight masks are read before any of them is disabled. Even when the node, edge,
        // source and target share one graph, every saved value is that graph's original mask, and
        // the finally block restores the originals.
        int graph_flags_1 = vgv_base_node.getVisualGraphEventmask();
        int graph_flags_main_1 = vgv_base_node.getVisualGraphEventmaskInternal();
        int graph_flags_2 = vgv_base_edge.getVisualGraphEventmask();
        int graph_flags_main_2 = vgv_base_edge.getVisualGraphEventmaskInternal();
        int graph_flags_3 = vgv_base_source.getVisualGraphEventmask();
        int graph_flags_main_3 = vgv_base_source.getVisualGraphEventmaskInternal();
        int graph_flags_4 = vgv_base_target.getVisualGraphEventmask();
        int graph_flags_main_4 = vgv_base_target.getVisualGraphEventmaskInternal();

        vgv_base_node.disableVisualGraphEvents(-1);
        vgv_base_node.disableVisualGraphEventsInternal(-1);
        vgv_base_edge.disableVisualGraphEvents(-1);
        vgv_base_edge.disableVisualGraphEventsInternal(-1);
        vgv_base_source.disableVisualGraphEvents(-1);
        vgv_base_source.disableVisualGraphEventsInternal(-1);
        vgv_base_target.disableVisualGraphEvents(-1);
        vgv_base_target.disableVisualGraphEventsInternal(-1);

        // insert mode 3: center the node on the edge
        int corrindegree = RuleChecks.checkEdgeRuleForEdgeInsertMode(vgv.getRuleConfiguration(), vgv_base_edge, ve0);
        if (corrindegree != -1 && corrindegree == 3) {
            Boundary bbox_vn = cm_node.getBoundingBox();
            Coordinate [] state_edge = VisualEdgeUtil.transform2view(ve0);
            Transform2D tf = VisualNodeUtil.getTransform2Container(vn);
            if (tf != null) {
                CoordinateOperations.transform(tf, state_edge);
            }
            int [] p1_ve = state_edge[0].components;
            int [] p2_ve = state_edge[state_edge.length - 1].components;
            double p1_x = p1_ve[0];
            double p1_y = p1_ve[1];
            double p2_x = p2_ve[0];
            double p2_y = p2_ve[1];
            double ccwidth = bbox_vn.getWidth();
            double ccheight = bbox_vn.getHeight();
            // compute center coordinates
            double cx = (p1_x + p2_x) * 1/2.0d;
            double cy = (p1_y + p2_y) * 1/2.0d;
            vn.getComposite().layout((int)Math.round(cx - ccwidth * 1/2.0d), (int)Math.round(cy - ccheight * 1/2.0d), (int)Math.round(cx + ccwidth * 1/2.0d), (int)Math.round(cy + ccheight * 1/2.0d));
        }

        // The connection info is taken before ve0 is removed. The new edges need its deep source,
        // deep target and ports once ve0 is gone.
        VisualEdgeConnectionInfo vncinfo = new VisualEdgeConnectionInfo(ve0);
        long ve0_id = ve0.getID();
        long ve0_edge_id = ve0.getEdge() != null ? ve0.getEdge().getID() : -1L;
        DefaultVisualGraphView vgv2 = (DefaultVisualGraphView)vgv;
        UndoJournal uj = vgv2.undojournal;
        VisualEdge [] return_value = null;
        boolean success = false;
        try {
            // The journal is told about the split before any change, so the steps that follow can
            // be recorded as one split.
            vgv2.journalPreVisualEdgeSplit(self_loop);
            // A self loop only leaves the isolated edge list. A regular edge also removes its
            // model edge, with the model graph's split events temporarily disabled and both masks
            // restored right after.
            if (self_loop) {
                novec_edge.removeIsolatedVisualEdge(ve0);
            } else {
                novec_edge.removeVisualEdge(ve0);
                Graph graph_edge = vgv_base_edge.getGraph();
                int eventmask = graph_edge.getEventmask();
                int eventmask_internal = graph_edge.getEventmaskInternal();
                InteractionEdgeSplitEvents.disableEdgesplitGraphEvents(graph_edge);
                novec_edge.getGraphObjectContainer().removeEdge(ve0.getEdge());
                graph_edge.enableGraphEvents(eventmask);
                graph_edge.enableGraphEventsInternal(eventmask_internal);
            }

            // a---c, insert b ==> a--b, b---c
            VisualEdge ven1 = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(vgv, ve0, vncinfo.vn_source_deep, vn, vncinfo.vp_source_deep, null, false, true, false, false, false);
            VisualEdge ven2 = NestedVisualEdgeCreator.addCrossVisualEdgeToVisualSubgraph(vgv, ve0, vn, vncinfo.vn_target_deep, null, vncinfo.vp_target_deep, false, true, false, false, false);
            
            // Both halves get the model attributes of ve0 and a cleared edge info. When ve0 has no
            // model edge, only the edge info is cleared.
            AttributeSet props_edge_1 = null;
            if (null != ve0.getEdge()) {
                props_edge_1 = ve0.getEdge().getAttributes();
            }
            if (null != ven1.getEdge()) { 
                ven1.getEdge().setEdgeInfo(null); 
                if (null != props_edge_1) { 
                    ven1.getEdge().setAttributes(props_edge_1); 
                } 
            }
            if (null != ven2.getEdge()) { 
                ven2.getEdge().setEdgeInfo(null); 
                if (null != props_edge_1) { 
                    ven2.getEdge().setAttributes(props_edge_1); 
                } 
            }
            
            // Records the node, the old edge and both halves with their containers, so the split
            // can be undone as a whole.
            vgv2.journalIntermediateVisualEdgeSplit(vn, novec_node,
                                      ve0, novec_edge,
                                      ven1, ven1.getParentContainer(),
                                      ven2, ven2.getParentContainer());
            
            // The model event is fired on the node's graph. The visual event below is only queued,
            // and it is flushed only after the whole split succeeds.
            vgv_base_node.getGraph().fireEdgeSplitInternal(vn.getNode(), ve0_edge_id, ve0.getEdge(), novec_edge.getGraphObjectContainer(), 
                                          ven1.getEdge(), ven1.getEdge().getParentContainer(), 
                                          ven2.getEdge(), ven2.getEdge().getParentContainer()); 
            VisualGraphEvent vge = new VisualGraphEvent(9,
                                                        novec_node instanceof DefaultVisualSubgraph ? null : (VisualGraph)novec_node,
                                                        novec_node instanceof DefaultVisualSubgraph ? (VisualSubgraph)novec_node : null,
                                                        vn.getID(), vn,
                                                        ve0_id, ve0,
                                                        novec_edge, ven1,
                                                        ven1.getParentContainer(), ven2,
                                                        ven2.getParentContainer());
            // A self loop left the isolated list without the usual notifications, so the undo
            // listener is informed directly. A veto from it is ignored.
            if (self_loop && (vgv2.undolistenerVisualGraph != null)) {
                try {
                    vgv2.undolistenerVisualGraph.vetoableIsolatedVisualEdgePreRemove((novec_edge instanceof DefaultVisualSubgraph ? new VisualGraphEvent(16, (VisualSubgraph)novec_edge, ve0,ve0.getID()) : new VisualGraphEvent(16, (VisualGraph)novec_edge, ve0,ve0.getID())));
                } catch (VisualGraphEventVetoException exc_ignored) {
                }
                vgv2.undolistenerVisualGraph.isolatedVisualEdgeRemoved(novec_edge instanceof DefaultVisualSubgraph ? new VisualGraphEvent(6, (VisualSubgraph)novec_edge, ve0,ve0.getID()) : new VisualGraphEvent(6, (VisualGraph)novec_edge, ve0,ve0.getID()));
            }
            vec_events_c_2.add(vge);
            
            // Marks the journal size before port reassignment. Entries added after this mark are
            // moved into the event list further down.
            int undo_position_head = uj != null ? uj.getSize() : -1;
            CompositeLine cl1 = ven1.getComposite();
            CompositeLine cl2 = ven2.getComposite();
            // The halves take over the stroke, end markers and line type of ve0. The sign settings
            // of ve0 are copied to the first half.
            cl1.setStroke(cl.getStroke());
            cl1.setMarkerBegin(cl.getMarkerBegin());
            cl1.setMarkerEnd(cl.getMarkerEnd());
            cl1.setType(cl.getType());
            cl2.setStroke(cl.getStroke());
            cl2.setMarkerBegin(cl.getMarkerBegin());
            cl2.setMarkerEnd(cl.getMarkerEnd());
            cl2.setType(cl.getType());
            cl1.setSignPlacement(cl.getSignPlacement());
            cl1.setSignAnchor(cl.getSignAnchor());
            cl1.setSignVisible(cl.isSignVisible());
            cl1.getSign().setAttributesTree(cl.getSign().getAttributesTree());
            
            // compute the port direction from the paste orientation or the layout context
            LayoutController layoutcontroller = vgv.getLayoutController();
            int dir = 0;
            if (vgv.getPasteOrientation() == 1) {
               dir = 1;
            } else if (vgv.getPasteOrientation() == 2) {
               dir = 2;
            } else if ((layoutcontroller != null) && (layoutcontroller.getNodeLayoutContext() != null)) {
                String contextnode = layoutcontroller.getNodeLayoutContext();
                if (contextnode.equals("Hierarchical left to right")) {
                    dir = 1;
                } else if (contextnode.equals("Hierarchical right to left")) {
                    dir = 3;
                } else if (contextnode.equals("Hierarchical top to bottom")) {
                    dir = 2;
                } else if (contextnode.equals("Hierarchical bottom to top")) {
                    dir = 4;
                } else if (contextnode.equals("Tree Plain")) {
                    dir = 2;
                } else if (contextnode.equals("OrgChart Balanced Center")) {
                    dir = 2;
                } else if (contextnode.equals("OrgChart Balanced Center")) {
                    dir = 2;
                } else if (contextnode.equals("OrgChart Balanced Left")) {
                    dir = 2;
                } else if (contextnode.equals("OrgChart Balanced Right")) {
                    dir = 2;
                }
            }
            // Finds the leftmost, topmost, rightmost and bottommost port positions. Each pairs its
            // x with its y, and on ties the first port wins because the comparisons are strict.
            int x1_min = Integer.MAX_VALUE;
            int y1_min = Integer.MAX_VALUE;
            int x2_min = Integer.MAX_VALUE;
            int y2_min = Integer.MAX_VALUE;
            int x1_max = Integer.MIN_VALUE;
            int y1_max = Integer.MIN_VALUE;
            int x2_max = Integer.MIN_VALUE;
            int y2_max = Integer.MIN_VALUE;
            for (Iterator vvp = vn.getVisualPorts().iterator() ; vvp.hasNext() ; ) {
                VisualPort vvp_vpn = (VisualPort)vvp.next();
                Coordinate c = vvp_vpn.getBoundingBoxCoordinate();
                int x = c.components[0];
                int y = c.components[1];
                if (x < x1_min) {
                    x1_min = x; 
                    y1_min = y;
                }
                if (y < y2_min) {
                    x2_min = x; 
                    y2_min = y;
                }
                if (x > x1_max) {
                    x1_max = x; 
                    y1_max = y;
                }
                if (y > y2_max) {
                    x2_max = x; 
                    y2_max = y;
                }
            }
            // Each reference point is pushed 10 units outward from its extreme port. For example,
            // a leftmost port at (40,20) gives c_left (30,20).
            int offset = 10;
            Coordinate c_left = new Coordinate(x1_min - offset, y1_min);
            Coordinate c_right = new Coordinate(x1_max + offset, y1_max);
            Coordinate c_top = new Coordinate(x2_min, y2_min - offset);
            Coordinate c_bottom = new Coordinate(x2_max, y2_max + offset);
            switch (dir) {
                // dir 1: the first half's target port is constrained to 180° near the left point,
                // and the second half's source port to 0° near the right point.
                case 1:
                    // port 1:
                    ven1.getParentContainer().specificPortReassignmentVisualEdgeTarget(ven1, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 180.0d, null, c_left));
                    // port 2:
                    ven2.getParentContainer().specificPortReassignmentVisualEdgeSource(ven2, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 0.0d, null, c_right));
                    break;
                // dir 2 uses 90° at the top point for the incoming half and 270° at the bottom
                // point for the outgoing half.
                case 2:
                    // port 1:
                    ven1.getParentContainer().specificPortReassignmentVisualEdgeTarget(ven1, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 90.0d, null, c_top));
                    // port 2:
                    ven2.getParentContainer().specificPortReassignmentVisualEdgeSource(ven2, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 270.0d, null, c_bottom));
                    break;
                // dir 3 mirrors dir 1: the incoming half is at 0° near the right point and the
                // outgoing half at 180° near the left point.
                case 3:
                    // port 1:
                    ven1.getParentContainer().specificPortReassignmentVisualEdgeTarget(ven1, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 0.0d, null, c_right));
                    // port 2:
                    ven2.getParentContainer().specificPortReassignmentVisualEdgeSource(ven2, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 180.0d, null, c_left));
                    break;
                // dir 4 mirrors dir 2: the incoming half is at 270° near the bottom point and the
                // outgoing half at 90° near the top point.
                case 4: 
                    // port 1:
                    ven1.getParentContainer().specificPortReassignmentVisualEdgeTarget(ven1, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 270.0d, null, c_bottom));
                    // port 2:
                    ven2.getParentContainer().specificPortReassignmentVisualEdgeSource(ven2, new VisualPortAssignmentPredicate.ConstrainedDirectionPredicate(1, 90.0d, null, c_top));
                    break;
                default:
                    // Without a direction, one angle predicate constrained to vn is shared by both
                    // reassignments.
                    VisualPortAssignmentPredicate.AnglePredicate vpap = new VisualPortAssignmentPredicate.AnglePredicate(1);
                    vpap.setConstraint(vn);
                    // port 1:
                    ven1.getParentContainer().specificPortReassignmentVisualEdgeTarget(ven1, vpap);
                    // port 2:
                    ven2.getParentContainer().specificPortReassignmentVisualEdgeSource(ven2, vpap);
                    break;
            }
    
            // move the undo infos recorded since the split into the event list
            if (uj != null) {
                // removeRecentUndoInfo takes the newest entry first, and addFirst puts them back
                // in order. For example, a head of 5 with a size of 7 removes 7 then 6, which
                // yields [6,7] before they are appended to the events.
                LinkedList l = new LinkedList();
                while (uj.getSize() > undo_position_head) {
                    l.addFirst(uj.removeRecentUndoInfo());
                }
                for (Iterator it = l.iterator(); it.hasNext(); ) {
                    vec_events_c_2.add(it.next());
                }
            }
            // The positions are updated and ve0's rule is carried over once the ports are final.
            ven1.updatePosition();
            ven2.updatePosition();
    
            ven1.setRule(rulez);
            ven2.setRule(rulez);
            
            // The old edge's graph and container, and each half's container (plus its subgraph's
            // graph), are rehashed. This keeps composite lookups in line with the swapped edges.
            vgv_base_edge.rehashComposites();
            if (novec_edge instanceof DefaultVisualSubgraph) {
                DefaultVisualSubgraph vsg1 = (DefaultVisualSubgraph)novec_edge;
                vsg1.rehashComposites();
            }
            
            VisualGraphObjectContainer vgoc_1 = ven1.getParentContainer();
            if (vgoc_1 instanceof DefaultVisualSubgraph) {
                DefaultVisualSubgraph vgoc_sub_1 = (DefaultVisualSubgraph)vgoc_1;
                vgoc_sub_1.visualgraph.rehashComposites();
                vgoc_sub_1.rehashComposites();
            } else {
                DefaultVisualGraphView vgoc_def_1 = (DefaultVisualGraphView)vgoc_1;
                vgoc_def_1.rehashComposites();
            }
            VisualGraphObjectContainer vgoc_2 = ven2.getParentContainer();
            if (vgoc_2 instanceof DefaultVisualSubgraph) {
                DefaultVisualSubgraph vgoc_sub_2 = (DefaultVisualSubgraph)vgoc_2;
                vgoc_sub_2.visualgraph.rehashComposites();
                vgoc_sub_2.rehashComposites();
            } else {
                DefaultVisualGraphView vgoc_def_2 = (DefaultVisualGraphView)vgoc_2;
                vgoc_def_2.rehashComposites();
            }
            
            // re-invalidate the edge position/geometry
            VisualEdgeUtil.setInitialCoordinates(ven1);
            VisualEdgeUtil.setInitialCoordinates(ven2);
            
            cl1.adjustGeometry();
            cl2.adjustGeometry();
            
            return_value = new VisualEdge[] { ven1, ven2 };
            success = true;
        } catch (IllegalEdgeException exc) {
        } finally {
            vgv_base_node.enableVisualGraphEvents(graph_flags_1);
            vgv_base_node.enableVisualGraphEventsInternal(graph_flags_main_1);
            vgv_base_edge.enableVisualGraphEvents(graph_flags_2);
            vgv_base_edge.enableVisualGraphEventsInternal(graph_flags_main_2);
            vgv_base_source.enableVisualGraphEvents(graph_flags_3);
            vgv_base_source.enableVisualGraphEventsInternal(graph_flags_main_3);
            vgv_base_target.enableVisualGraphEvents(graph_flags_4);
            vgv_base_target.enableVisualGraphEventsInternal(graph_flags_main_4);
        }
        if (success) {
            // The queued events are flushed only after masks are back on. Then the latest node-add
            // undo entry, or failing that the split-stop entry, is told not to pre-remove the node
            // on undo.
            InteractionUtil.flushEventList(vgv2, vec_events_c_2);
            if (uj != null) {
                UndoInfos.NodeAddUndoInfo naui = uj.findRecentNodeAdd(vn.getNode());
                if (naui != null) {
                    naui.setInhibitNodePreRemove(true);
                } else {
                    UndoInfos.StopVisualEdgeSplitUndoInfo sves = uj.findRecentEdgeSplitStop(vn);
                    if (sves != null) {
                        sves.setInhibitNodePreRemove(true);
                    }
                }
            }
        }
            
        return return_value;
    }

    /**
     * Splits each edge in vecl at the node at the same index in vncl, and returns all events the
     * splits produced. Each node is also added to vec_events_c_2 before its split. The loop at the
     * start removes rejected nodes, with their paired edges, from the caller's lists. Selection
     * events and the deletable rule check are off for the whole run, and the finally block
     * restores them.
     */
    final static List applyNodeEdgeIntersections(Map map_transaction_vo_vgo_1, Map map_transaction_vo_vgoin_1, Map map_transaction_vo_vec_1, VisualGraphView vgv, java.util.ArrayList vncl, java.util.ArrayList vecl, java.util.HashMap rejectpositions, java.util.Collection rejectvn, Collection vec_events_c_2, boolean is_guru_import_mode, int import_xoffset, int import_yoffset) {

        // Holds a node's selection flag and event mask, so both can be put back after splitting.
        class NodeState {
            int modeMask;
            boolean selected;

            public NodeState(boolean selected_arg, int modeMask_arg) {
                this.modeMask = modeMask_arg;
                this.selected = selected_arg;
            }
        }

        DefaultVisualGraphView vgv2 = (DefaultVisualGraphView)vgv;
        InteractionHandlerVisualGraphView ivgo = vgv2.interaction;
        // Selection-change events are turned off across the view. The returned map is what
        // re-enables them in the finally block.
        Map map_eventstates_nodes = CompositeViewOperations.recursiveEventDisable_SelectionChange(vgv2);
        Map vn_eventstate = new HashMap();
        for (Iterator npgg_it = vncl.iterator() ; npgg_it.hasNext() ; ) {
            VisualNode vn_splittest = (VisualNode)npgg_it.next();
            // Bit 2 of each node's event mask is cleared after its state is saved, so splitting
            // does not emit selection changes for the node.
            vn_eventstate.put(vn_splittest, new NodeState(vn_splittest.getBaseComposite().isSelected(), vn_splittest.getBaseComposite().getEventMask()));
            vn_splittest.getBaseComposite().disableEvents(2);
        }
        RuleConfiguration rc = vgv2.getRuleConfiguration();
        // The deletable rule check is switched off so splits are not blocked by it. It is switched
        // back on only if it was on before.
        boolean oldcfg = rc.getRuleCheckForDeletableFlag();
        rc.enableRuleCheckForDeletable(false);
        try {
            // Both iterators advance together, so dropping a rejected node also drops its paired
            // edge and keeps the lists aligned.
            for (Iterator npg_it = vncl.iterator(), npg_it2 = vecl.iterator() ; npg_it.hasNext(); ) {
                VisualNode vn_lookup = (VisualNode)npg_it.next();
                npg_it2.next();
                if (rejectvn.contains(vn_lookup)) {
                    npg_it.remove();
                    npg_it2.remove();
                }
            }
            // Local copies are reordered or rebuilt below while the caller's lists keep their
            // order. l_dummy collects the events that are returned.
            List l_dummy = new java.util.ArrayList();
            List vncl_local = new java.util.ArrayList(vncl.size());
            List vecl_local = new java.util.ArrayList(vecl.size());
            for (Iterator npgg_it = vncl.iterator(), npgg2_it = vecl.iterator() ; npgg_it.hasNext() ; ) {
                vncl_local.add(npgg_it.next());
                vecl_local.add(npgg2_it.next());
            }
            // In single-position mode every node is chained onto one master edge. The master is
            // kept on the interaction handler across calls and is moved to the newest second half
            // after each split.
            boolean have_singleposition_node_macro_edgesplit = RuleChecks.checkGraphRuleForEdgeInsertSinglePosition(vgv.getRuleConfiguration(), vgv2); 
            if (have_singleposition_node_macro_edgesplit) {
                if ((vncl_local.size() > 0) && (vecl_local.size() > 0)) {
                    VisualEdge ve_master;
                    if (ivgo.vePendingSinglePositionSplitMaster == null) {
                        ve_master = (VisualEdge)vecl_local.get(0);
                        ivgo.vePendingSinglePositionSplitMaster = ve_master;
                    } else {
                        ve_master = ivgo.vePendingSinglePositionSplitMaster;
                    }
                    // Outside import mode the pairs are rebuilt from the deepest movable top-level
                    // selection. Each node is paired with the master edge and put back at its
                    // pre-reject bounds, if any were recorded.
                    if (!is_guru_import_mode) { 
                        vncl_local.clear();
                        vecl_local.clear();
                        StableHashMap vpd_hits = VisualOperations.computeDeepestSelection(vgv2);
                        InteractionUtil.eliminateNonMovable(vpd_hits);
                        InteractionUtil.eliminateChildren(vpd_hits);
                        for (Iterator vpdit = vpd_hits.keySet().iterator() ; vpdit.hasNext() ; ) {
                            Object vo_macronodetest = vpdit.next();
                            if (vo_macronodetest instanceof VisualNode) {
                                VisualNode vn_macronode = (VisualNode)vo_macronodetest;
                                vncl_local.add(vn_macronode);
                                vecl_local.add(ve_master);
                                Boundary bppcs = (Boundary)ivgo.prerejectpositions.get(vn_macronode); 
                                if (null != bppcs) {
                                    vn_macronode.getComposite().layout(bppcs.left, bppcs.top, bppcs.right, bppcs.bottom);
                                }
                            }
                        }
                        if (vgv2 != null) {
                            // pane orientation support
                            if (vgv2.getPasteOrientation() == 2) {
                                VisualOperations.ySortedVGOs(vncl_local);
                                VisualOperations.ySortedVGOs(vecl_local);
                            } else if (vgv2.getPasteOrientation() == 1) {
                                VisualOperations.xSortedVGOs(vncl_local);
                                VisualOperations.xSortedVGOs(vecl_local);
                            }
                        }
                    } else {
                        // In import mode the nodes are kept but only the master edge remains.
                        // Since the loop stops at the shorter list, only the first node is split.
                        vecl_local.clear();
                        vecl_local.add(ve_master);
                    }
                }
            } else {
                if (vgv2 != null) {
                    // pane orientation support
                    if (vgv2.getPasteOrientation() == 2) {
                        VisualOperations.ySortedVGOs(vncl_local);
                        VisualOperations.ySortedVGOs(vecl_local);
                    } else if (vgv2.getPasteOrientation() == 1) {
                        VisualOperations.xSortedVGOs(vncl_local);
                        VisualOperations.xSortedVGOs(vecl_local);
                    }
                }
            }
            // In single-position mode these track the first node and the most recently split node.
            // Each later node is inserted into the edge that leaves the previous one.
            DefaultVisualNode npgg_firstnode = null;
            VisualNode npgg_maxnode = null;
            HashSet ve_done = new HashSet();
            List l_events = new java.util.ArrayList();
            VisualNode [] vnowned_local = new VisualNode[vncl_local.size()];
            VisualEdge [] veowned_local = new VisualEdge[vecl_local.size()];
            vncl_local.toArray(vnowned_local);
            vecl_local.toArray(veowned_local);
            // The loop stops at the shorter of the two arrays, so extra nodes or edges are left
            // unpaired.
            for (int vb = 0; vb < vnowned_local.length && vb < veowned_local.length; vb++) {
                DefaultVisualNode vn_splittest = (DefaultVisualNode)vnowned_local[vb];
                DefaultVisualEdge ve_splittest = (DefaultVisualEdge)veowned_local[vb];
                VisualGraphObjectContainer novec_node = vn_splittest.getParentContainer();
                // Nodes without ports, or those barred by the prohibit rule of their container's
                // graph, are skipped without a split.
                DefaultVisualGraph vgv_base_node = novec_node instanceof DefaultVisualSubgraph ? ((DefaultVisualSubgraph)novec_node).visualgraph : (DefaultVisualGraphView)novec_node;
                // the node needs ports and the rule must allow edge-splitting
                if (!(vn_splittest.getVisualPorts().size() > 0)
                    || RuleChecks.checkNodeRuleForProhibitEdgeSplit(vgv.getRuleConfiguration(), vgv_base_node, vn_splittest)) {
                    continue;
                }
                if (have_singleposition_node_macro_edgesplit) {
                    // From the second node on, the paired edge is replaced by the first registered
                    // edge whose visual source is the previous node, which is the outgoing half of
                    // the last split. If none is found, the paired edge is kept.
                    if (npgg_firstnode != null) {
                        // continue on the edge leaving the previously split node
                        search:
                        for (Iterator npgg_vp_it = npgg_maxnode.getVisualPorts().iterator() ; npgg_vp_it.hasNext() ; ) {
                            VisualPort vp_npgg_maxnode = (VisualPort)npgg_vp_it.next();
                            for (Iterator npgg_ve_it = vp_npgg_maxnode.getRegisteredVisualEdges().iterator() ; npgg_ve_it.hasNext() ; ) {
                                DefaultVisualEdge ve_maxnode_01 = (DefaultVisualEdge)npgg_ve_it.next();
                                if (ve_maxnode_01.getVisualSource() == npgg_maxnode) {
                                    ve_splittest = ve_maxnode_01;
                                    break search;
                                }
                            }
                        }
                        npgg_maxnode = vn_splittest;
                    } else {
                        npgg_firstnode = vn_splittest;
                        npgg_maxnode = vn_splittest;
                    }
                }
                // A node with no internal graph, paired with an edge of the top-level view, is
                // first added to the model graph and to the view. An IllegalNodeException from
                // that is ignored.
                DefaultVisualGraph vgv_internal_node = vn_splittest.getVisualGraphInternal();
                DefaultVisualGraph vgv_internal_edge = ve_splittest.getVisualGraphInternal();
                VisualGraphObjectContainer novec_edge = ve_splittest.getParentContainer();
                int edge_insert_mode_node = RuleChecks.checkEdgeRuleForEdgeInsertMode(vgv.getRuleConfiguration(),
                        novec_edge instanceof DefaultVisualGraphView ? (DefaultVisualGraphView)novec_edge : ((DefaultVisualSubgraph)novec_edge).visualgraph, ve_splittest);
                // In insert mode 3 later pairs always follow the second half, because the node was
                // centred on the edge.
                boolean build_corrective_hierarchy = edge_insert_mode_node == 3;
                if (vgv_internal_node == null && vgv_internal_edge == vgv2) {
                    try {
                        vgv2.getGraph().addNode(vn_splittest.getNode());
                        vgv2.addVisualNode(vn_splittest);
                    } catch (IllegalNodeException exc) {
                        // can be ignored
                    }
                }
                // ve_done keeps one edge from being split twice in this call. The halves are new
                // objects, so later pairs that are redirected to them can still split.
                if (!ve_done.contains(ve_splittest)) {
                    ve_done.add(ve_splittest);
                    vec_events_c_2.add(vn_splittest);
                    VisualEdge [] ves = splitEdgeAtNode(vgv2, map_transaction_vo_vgo_1, map_transaction_vo_vgoin_1, map_transaction_vo_vec_1, vn_splittest, ve_splittest, l_events, is_guru_import_mode, import_xoffset, import_yoffset);
                    if (ves != null) {
                        if (have_singleposition_node_macro_edgesplit) {
                            // The newest outgoing half becomes the master, so the next call
                            // continues the chain from there.
                            ivgo.vePendingSinglePositionSplitMaster = ves[1];
                        }
                        // replace the split edge in all later occurences by one of its halves
                        for (int k = vb + 1; k < veowned_local.length; k++) {
                            if (ve_splittest == veowned_local[k]) {
                                if (build_corrective_hierarchy) {
                                    veowned_local[k] = ves[1];
                                } else if (edgeIntersectsNode(ves[0], vnowned_local[k])) {
                                    veowned_local[k] = ves[0];
                                } else if (edgeIntersectsNode(ves[1], vnowned_local[k])) {
                                    veowned_local[k] = ves[1];
                                } else {
                                    Coordinate sp1 = ves[0].getComposite().getStartingLocation();
                                    Coordinate ep1 = ves[0].getComposite().getEndingLocation();
                                    Coordinate sp2 = ves[1].getComposite().getStartingLocation();
                                    Coordinate ep2 = ves[1].getComposite().getEndingLocation();
                                    Coordinate cen2 = vnowned_local[k].getComposite().getBoundingBox().getCenter();
                                    double d1 = DistanceOperations.distancePointToPoint(cen2.components[0], cen2.components[1], sp1.components[0], sp1.components[1]);
                                    double d2 = DistanceOperations.distancePointToPoint(cen2.components[0], cen2.components[1], ep1.components[0], ep1.components[1]);
                                    double d3 = DistanceOperations.distancePointToPoint(cen2.components[0], cen2.components[1], sp2.components[0], sp2.components[1]);
                                    double d4 = DistanceOperations.distancePointToPoint(cen2.components[0], cen2.components[1], ep2.components[0], ep2.components[1]);
                                    double min = Math.min(Math.min(d1, d2), Math.min(d3, d4));
                                    // Ties favour the first half, since d1 and d2 are compared
                                    // first. Example: d1=30, d2=12, d3=12, d4=50 gives min 12 =
                                    // d2, so ves[0] is used.
                                    if (min == d1) {
                                        veowned_local[k] = ves[0];
                                    } else if (min == d2) {
                                        veowned_local[k] = ves[0];
                                    } else if (min == d3) {
                                        veowned_local[k] = ves[1];
                                    } else if (min == d4) {
                                        veowned_local[k] = ves[1];
                                    }
                                }
                            }
                        }
                    }
                }
                // The events of one split are moved into the result and the buffer is cleared
                // before the next pair.
                l_dummy.addAll(l_events);
                l_events.clear();
            }
            return l_dummy;
        } finally {
            if (oldcfg) {
                rc.enableRuleCheckForDeletable(true);
            }
            // Each saved node gets its selection back while bit 2 is off. Bit 2 is re-enabled only
            // if it was set when the run began.
            for (Iterator it_1 = vn_eventstate.keySet().iterator() ; it_1.hasNext() ; ) {
                VisualNode vn = (VisualNode)it_1.next();
                NodeState ns = (NodeState)vn_eventstate.get(vn);
                vn.getBaseComposite().disableEvents(2);
                vn.getBaseComposite().setSelected(ns.selected);
                if ((ns.modeMask & 2) > 0) {
                    vn.getBaseComposite().enableEvents(2);
                }
            }
            CompositeViewOperations.recursiveEventEnable_SelectionChange(vgv2, map_eventstates_nodes);
        }
    }
    
    /**
     * Tests whether the edge's polyline meets the node's bounding box. When the node or the edge
     * sits in a subgraph, its geometry is first transformed with that subgraph's hierarchy
     * transform, so both are compared in a common space.
     */
    private static final boolean edgeIntersectsNode(VisualEdge p1_first, VisualNode p2_second) {
        VisualGraphObjectContainer parent_tmp = p2_second.getParentContainer();
        VisualGraphObjectContainer parent_vec_o = p1_first.getParentContainer();
        Transform2D tf = null;
        Transform2D tf2 = null;
        Coordinate [] cm_edge = p1_first.getComposite().getCoordinates();
        Boundary bx_node = p2_second.getComposite().getBoundingBox();
        // The node box is transformed only when the node is inside a subgraph. A node at top level
        // keeps its box unchanged.
        if (parent_tmp instanceof VisualSubgraph) {
            VisualSubgraph vsg = (VisualSubgraph)parent_tmp;
            // retransform node about boundingbox:
            CompositeGroup thg = vsg.getCompositeGroup();
            CompositeHierarchyPath cotilo = CompositeHierarchyUtilities.getCompositeHierarchyFor(thg);
            tf = cotilo.buildTransform(1);
        }
        // The edge's transform is built on its own from its own parent, because the edge and the
        // node may live in different subgraphs.
        if (parent_vec_o instanceof VisualSubgraph) {
            VisualSubgraph vsg2 = (VisualSubgraph)parent_vec_o;
            CompositeGroup thg = vsg2.getCompositeGroup();
            CompositeHierarchyPath cotilo2 = CompositeHierarchyUtilities.getCompositeHierarchyFor(thg);
            tf2 = cotilo2.buildTransform(1);
        }
        if (tf != null) {
            BBoxOperations.transform(tf, bx_node);
        }
        if (tf2 != null) {
            CoordinateOperations.transform(tf2, cm_edge);
        }
        // The result comes from the same polyline-box intersection test that
        // scanNodeForEdgeCrossing uses.
        return VisualOperations.intersectionTest(cm_edge, bx_node);
    }
}
