/*
 * Builds, in its constructor, a fixed snapshot of what removing a visual node from a container
 * would involve. It gathers the node's connection info and derives three things from it and from
 * rule checks against the owning visual graph: whether the attached edges are cascade-deleted,
 * whether the single cascade node delete applies, and whether that cascade is rejected because a
 * selected, deletable edge takes part. When the cascade is not rejected, it records the incoming
 * edge with its source node and port, and the outgoing edge with its target node and port, in a
 * VisualEdgeCascadeInfo. All fields are final and set once.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class VisualNodeRemoveInfo {
    /**
     * Source of every edge collection and edge-keyed map read by the constructor.
     */
    final VisualNodeConnectionInfo vnConInfo;

    /**
     * True only when the edge-cascade gate below lets the check through and at least one of the
     * seven edge collections is non-empty.
     */
    final boolean isCascadeDeleteEdgesOperation;
    final boolean isCascade11DeleteOperation;
    final boolean isCascadeNodeDeleteHierarchical;
    final VisualEdgeCascadeInfo veCascadeInfo;
    /**
     * True only when the single cascade applies, the caller asked for selection-based rejection,
     * and a taking-part edge is deletable and selected.
     */
    final boolean rejectCascade;
    /**
     * Keyed by each edge in veSource and veSourceH; every value is Boolean.FALSE after
     * construction.
     */
    final Map hier_ve_out2ive_now;
    /**
     * Keyed by each edge in veTarget and veTargetH, all mapped to Boolean.FALSE at construction.
     */
    final Map hier_ve_in2ive_now;

    VisualNodeRemoveInfo(VisualGraphObjectContainer vgoc, VisualNode vn,
            boolean respectRules, boolean omitCascadeNodeDelete11,
            boolean omitCascadeDeleteEdges,
            boolean rejectCascadeDueToSelectedElement, boolean useAsFEP) {

        vnConInfo = new VisualNodeConnectionInfo(vgoc, vn, useAsFEP);

        hier_ve_in2ive_now = new HashMap(11);
        hier_ve_out2ive_now = new HashMap(11);

        if (vgoc == null) {
            int i = 0;
            i++;
        }
        // Takes the container itself when it is a VisualGraph; otherwise the container must be a
        // DefaultVisualSubgraph, and its owning visualgraph is used for the rule checks.
        VisualGraph vg = (vgoc instanceof VisualGraph) ? (VisualGraph) vgoc
                : ((DefaultVisualSubgraph) vgoc).visualgraph;

        for (Iterator ive_it = vnConInfo.veSource.iterator(); ive_it.hasNext();) {
            // Because the edges are map keys, an edge found in both veSource and veSourceH ends up
            // with a single entry.
            hier_ve_out2ive_now.put(ive_it.next(), Boolean.FALSE);
        }
        for (Iterator ive_it = vnConInfo.veSourceH.iterator(); ive_it.hasNext();) {
            hier_ve_out2ive_now.put(ive_it.next(), Boolean.FALSE);
        }
        for (Iterator ive_it = vnConInfo.veTarget.iterator(); ive_it.hasNext();) {
            hier_ve_in2ive_now.put(ive_it.next(), Boolean.FALSE);
        }
        for (Iterator ive_it = vnConInfo.veTargetH.iterator(); ive_it.hasNext();) {
            hier_ve_in2ive_now.put(ive_it.next(), Boolean.FALSE);
        }

        // Trace: with omitCascadeDeleteEdges false and respectRules false, the value is false.
        // With omitCascadeDeleteEdges false and respectRules true, the value depends on the node
        // rule passing. With omitCascadeDeleteEdges true, only the edge counts decide.
        if (!omitCascadeDeleteEdges
                && (!respectRules || !RuleChecks
                        .checkNodeRuleForCascadeDeleteEdges(
                                RuleUtil.resolveRuleConfig(vn),
                                vg,
                                vn)))
            isCascadeDeleteEdgesOperation = false;
        else
            isCascadeDeleteEdgesOperation = (vnConInfo.veTarget.size() >= 1
                    || vnConInfo.veTargetH.size() >= 1
                    || vnConInfo.veSource.size() >= 1
                    || vnConInfo.veSourceH.size() >= 1
                    || vnConInfo.iveTarget.size() >= 1
                    || vnConInfo.iveSource.size() >= 1 || vnConInfo.iveLoop
                    .size() >= 1);

        // Evaluated whatever the flags are, because the single-delete decision below takes it as
        // input; the graph passed is cast to DefaultVisualGraph.
        isCascadeNodeDeleteHierarchical = RuleChecks.checkNodeRuleForApplyCascadeNodeDeleteHierarchical(
                RuleUtil.resolveRuleConfig(vn), vgoc instanceof DefaultVisualGraph ? (DefaultVisualGraph)vgoc :
                    (DefaultVisualGraph)((DefaultVisualSubgraph)vgoc).visualgraph,
                vn);

        // Same gate shape as the edge cascade: with omitCascadeNodeDelete11 false, the value is
        // false unless respectRules is true and the node rule passes.
        if (!omitCascadeNodeDelete11
                && (!respectRules || !RuleChecks
                        .checkNodeRuleFor11NodeDelete(
                                RuleUtil.resolveRuleConfig(vn), vg, vn)))
            isCascade11DeleteOperation = false;
        else
            isCascade11DeleteOperation = VisualNodeCascadeNodeDeleteOperation
                    .isCascade11NodeDelete(vnConInfo,
                            isCascadeNodeDeleteHierarchical);
        
        // Both edges are looked up only when the single cascade applies; otherwise they stay null,
        // and every later check sees null.
        final VisualEdge ve_in = isCascade11DeleteOperation ? VisualNodeCascadeNodeDeleteOperation
                .getVEIn(vnConInfo)
                : null;
        final VisualEdge ve_out = isCascade11DeleteOperation ? VisualNodeCascadeNodeDeleteOperation
                .getVEOut(vnConInfo)
                : null;

        VisualGraphObjectContainer ve_in_parent = ve_in != null ? ve_in.getParentContainer() : null;
                VisualGraphObjectContainer ve_out_parent = ve_out != null ? ve_out.getParentContainer() : null;

        // The rule check needs the graph that holds the edge. A parent that is a
        // DefaultVisualGraphView is used directly; otherwise the parent must be a
        // DefaultVisualSubgraph, and its owning graph is used. A null edge counts as not
        // deletable.
        final boolean ve_in_deletable = ve_in!=null ? RuleChecks
                .checkRuleForDeletable(
                        RuleUtil.resolveRuleConfig(vn),
                        (ve_in_parent instanceof DefaultVisualGraphView ? (DefaultVisualGraphView)ve_in_parent
                                : (DefaultVisualGraph)((DefaultVisualSubgraph)(ve_in_parent)).visualgraph)
            , ve_in) : false;
        final boolean ve_out_deletable = ve_out!=null? RuleChecks
                .checkRuleForDeletable(
                        RuleUtil.resolveRuleConfig(vn),
                        (ve_out_parent instanceof DefaultVisualGraphView ? (DefaultVisualGraphView)ve_out_parent
                                : (DefaultVisualGraph)((DefaultVisualSubgraph)(ve_out_parent)).visualgraph)
            , ve_out) : false;

        // Example: the cascade applies, the reject flag is set, ve_in is deletable but not
        // selected, and ve_out is deletable and selected; then rejectCascade is true.
        rejectCascade = (isCascade11DeleteOperation && rejectCascadeDueToSelectedElement && ((ve_in != null
                && ve_in_deletable && ve_in.getComposite().isSelected()) || (ve_out != null
                && ve_out_deletable && ve_out.getComposite().isSelected())));
        // Null unless the cascade applies and is not rejected; each remaining argument is read
        // from the connection info maps keyed by ve_in or ve_out.
        veCascadeInfo = isCascade11DeleteOperation && !rejectCascade ? new VisualEdgeCascadeInfo(
                ve_in, (String) vnConInfo.ve2rule.get(ve_in),
                (VisualNode) vnConInfo.veTarget2vnSource.get(ve_in),
                (VisualPort) vnConInfo.veTarget2vpSource.get(ve_in),
                (VisualGraphObjectContainer) vnConInfo.ve2vgoc.get(ve_in),
                ve_out, (String) vnConInfo.ve2rule.get(ve_out),
                (VisualNode) vnConInfo.veSource2vnTarget.get(ve_out),
                (VisualPort) vnConInfo.veSource2vpTarget.get(ve_out),
                (VisualGraphObjectContainer) vnConInfo.ve2vgoc.get(ve_out))
                : null;
    }
}
