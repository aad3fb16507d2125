package com.fensanix.graph.layout.controller;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.layout.EdgeLayout;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.edge.DefaultEdgeLayout;
import com.fensanix.graph.layout.swimlane.SwimlaneLayout;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controller for "swim lane" layout
 */
public class SwimlaneLayoutController extends LayoutController {
    /**
     * The associated graph
     */
    private VisualGraph graph;

    /**
     * Constructor.
     */
    public SwimlaneLayoutController() {
    }

    /**
     * Constructor.
     */
    public SwimlaneLayoutController(LayoutController other,
            VisualGraphObjectContainer visualGraphObjectContainer) {
        // The graph field is set only when the container is a VisualGraph; otherwise it stays
        // null, since nothing is taken from the other controller.
        super(other, visualGraphObjectContainer);
        if (visualGraphObjectContainer instanceof VisualGraph) {
            graph = (VisualGraph)visualGraphObjectContainer;
        }
	}
    
    /*-----------------------------------------------------*/

    /**
     * Registers the swim lane node layout and the edge layout.
     */
    protected void init() {
        // The contexts are assigned before the engines are registered, because addLayoutContext
        // below reads them.
        nodeLayoutContext = "_SwimlaneLayout";
        edgeLayoutContext = "_EdgeLayout";
        
        NodeLayout nl = new SwimlaneLayout();
        super.registerLayoutEngine(nl);
        super.addLayoutContext(nl.getName(), nodeLayoutContext);
        EdgeLayout el = new DefaultEdgeLayout();
        super.registerLayoutEngine(el);
        super.addLayoutContext(el.getName(), edgeLayoutContext);

        // Edges are laid out dynamically, nodes are not, and edge layout depends on the context.
        enableDynamicEdgeLayout(true);
        enableDynamicNodeLayout(false);
        setLayoutEdgesContextDepended(true);
    }

    /**
     * The copy gets the given container; the graph field follows it only when that container is a
     * VisualGraph.
     */
    public LayoutController deepCopy(
            VisualGraphObjectContainer visualGraphObjectContainer) {
        return new SwimlaneLayoutController(this, 
                visualGraphObjectContainer);
    }
    
    public void setVisualGraphObjectContainer(
            VisualGraphObjectContainer visualGraphObjectContainer) {
        // A container that is not a VisualGraph still goes to the superclass, but the graph field
        // keeps its previous value.
        if (visualGraphObjectContainer instanceof VisualGraph) {
            graph = (VisualGraph)visualGraphObjectContainer;
        }
        super.setVisualGraphObjectContainer(visualGraphObjectContainer);
    }

    
    /*---------------------------------------------------*/
    
    /**
     * Override {@link LayoutController#apply()}.
     */
    public boolean apply() {
        // The lanes must carry indices 0..n-1 with no gaps or repeats before flattening, since the
        // flat layout and the per-lane options below are keyed by lane index.
        verifySwimLaneStructure(graph);
        boolean flattenedTree = true;
        VisualSubgraph flattenedVisualTree = null;
        SwimLanePoolFlattener flattener = null;
        List swimlanes = null;
        Map nodeOriginalTreeMap = null;
        Map laneLayoutAtts = null;
        VisualGraphObjectContainer backupContainer = null;
        if (graph instanceof VisualGraphView) {
            // NOTE: this is a cludge, we need to distinguish between
            // data model changes and our artificial ones caused by the layout
            // thus, we need a concept of a "real" change and a way to filter
            // layout induced changes.
            VisualGraphView vgraph = (VisualGraphView)graph;
            // Port changes are ignored first and composite changes second; the closing calls below
            // undo them in the reverse order, so the pairs nest.
            vgraph.journalPreIgnorePortChanges();
            vgraph.journalPreIgnoreCompositeChanges();
        }
        if (flattenedTree) {
            swimlanes = new ArrayList();
            Map nodeLaneMap = new HashMap();
            nodeOriginalTreeMap = new HashMap();
            laneLayoutAtts = new HashMap();
            // flatten VisualNode hierarchy within swimlanes
            flattener = new SwimLanePoolFlattener();
            // This fills swimlanes, nodeOriginalTreeMap and nodeLaneMap, which the loops below and
            // the copy-back depend on.
            flattenedVisualTree = flattener.buildFlatVisualGraphView(graph,
                    swimlanes, nodeOriginalTreeMap, nodeLaneMap);
            // set lane ids
            for (Iterator iter = nodeLaneMap.keySet().iterator();
                    iter.hasNext(); ) {
                // Only VisualNode keys are handled; other keys in nodeLaneMap are skipped.
                Object obj = iter.next();
                // in case of composites one key points to a swim-lane
                if (obj instanceof VisualNode) {
                    // get the original node which is (!) currently added to
                    // the graph
                    VisualNode flatVisualNodeTree = (VisualNode)obj;
                    VisualNode visualNode = 
                        flattener.getOriginalVisualNode(flatVisualNodeTree);
                    AttributeSet nodeAttSet = visualNode.getLayoutAttributeSet();
                    if (nodeAttSet == null) {
                        // apply the context specific default layout options
                        AttributeSet defaultAttributes = 
                            super.getNodeDefaultLayoutAttributes(
                                    nodeLayoutContext);
                        visualNode.setLayoutAttributes(defaultAttributes);
                    }
                    // The original node is switched to the swim lane context whether or not it
                    // already had layout attributes.
                    visualNode.setLayoutContext(
                            nodeLayoutContext);
                    
                    AttributeSet layAtSet = flatVisualNodeTree
                            .getLayoutAttributeSet();
                    if (layAtSet == null) {
                        // apply the context specific default layout options
                        layAtSet = 
                            super.getNodeDefaultLayoutAttributes(
                                    nodeLayoutContext);
                        flatVisualNodeTree.setLayoutAttributes(layAtSet);
                    }
                    try {
                        // The default set must hold a "Lane ID" attribute. Its value is the lane
                        // that nodeLaneMap holds for this flat node. A value the attribute refuses
                        // is dropped, and the node keeps its previous lane id.
                        layAtSet.get("Lane ID").setValue(nodeLaneMap.get(
                                flatVisualNodeTree));
                    } catch (IllegalValueException ex) {
                         // ignore
                    } catch (ConstraintViolationException e) {
                        // ignore
                    }
                    // after the swim lane ids have been set, change the context
                    flatVisualNodeTree.setLayoutContext(
                            nodeLayoutContext);
                }
            }
            // for all composites: set node expansion
            for (Iterator iter = nodeLaneMap.keySet().iterator();
                    iter.hasNext(); ) {
                Object obj = iter.next();
                // in case of composites one key points to a swim-lane
                if (obj instanceof VisualNode) {
                    // get the original node which is (!) currently added to
                    // the graph
                    VisualNode flatVisualNodeTree = (VisualNode)obj;
                    VisualNode origVisualNodeTree = flattener.getOriginalVisualNode(flatVisualNodeTree);
                    AttributeSet leyAttSet = origVisualNodeTree.getLayoutAttributeSet();
                    AttributeSet expAttset = origVisualNodeTree.getAttributes();
                    Attribute expAttOuter = expAttset.get("Custom");
                    
                    // This loop writes into the original node's layout set, not the flat node's.
                    // The original node was given default layout attributes in the loop above if
                    // it had none.
                    if (leyAttSet != null && expAttOuter != null) {
                        // The "Custom" attribute's value must be an AttributeSet, or this cast
                        // fails.
                        AttributeSet expAttset2 = (AttributeSet)expAttOuter.getValue();
                        // TODO: warn if there is more than one
                        Attribute expAtt = expAttset2.get("ExpansionFactor");
                        if (expAtt != null) {
                            Attribute att = leyAttSet.get("Node expansion");
                            // The attribute is marked mutable before the ExpansionFactor value is
                            // copied in. A value it refuses is dropped and the previous expansion
                            // stays.
                            att.setMutable(true);
                            // try to copy the value
                            try {
                                att.setValue(expAtt.getValue());
                            } catch (IllegalValueException ex) {
                                // ignore
                            } catch (ConstraintViolationException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
            // set swim lane layout atts
            AttributeFactory cfg = AttributeFactory.newInstance();
            AttributeSet allLaneAtSets = cfg.newAttributeSet();
            // create swim lane attributes
            try {
                // An exception while building any lane's attributes ends this loop. Lanes after it
                // get no entry in laneLayoutAtts or in the combined set.
                int i = 0;
                for (Iterator iter = swimlanes.iterator(); iter.hasNext(); i++) {
                    VisualSubgraph subG = (VisualSubgraph)iter.next();
                    // Every subgraph the flattener puts into swimlanes must have a
                    // CompositeSwimLane as its composite group, or this cast fails.
                    CompositeSwimLane cSL = 
                        (CompositeSwimLane)subG.getCompositeGroup();
                    // TODO: set lane ID
                    // attributes of swim lane i
                    AttributeSet laneAtSet = cfg.newAttributeSet();
                    // meta data from composite
                    // TODO: names should be taken from key maps
                    laneAtSet.add(cfg.newAttribute(
                            "Min Lane Width",
                            new Integer(cSL.getLaneWeight())));
                    laneAtSet.add(cfg.newAttribute(
                            "Lane Margin Top",
                            new Integer(cSL.getContentBorderTop())));
                    laneAtSet.add(cfg.newAttribute(
                            "Lane Margin Bottom",
                            new Integer(cSL.getContentBorderBottom())));
                    laneAtSet.add(cfg.newAttribute(
                            "Lane Margin Left",
                            new Integer(cSL.getContentBorderLeft())));
                    // TODO: other layout options?
                    // remember
                    laneLayoutAtts.put(subG, laneAtSet);
                    // The per-lane set is filed under the lane index as a decimal string, so lane
                    // 2 is stored as "2".
                    allLaneAtSets.add(cfg.newAttribute(Integer.toString(
                            cSL.getLaneIndex()), laneAtSet));
                }
            } catch (ConstraintViolationException e) {
                // ignore
            } catch (AttributeException e) {
                // ignore
            }
            // now set the swim lanes option of the Layout Controller
            super.setLayoutAttribute(
                    nodeLayoutContext,
                    "Swimlanes Options", allLaneAtSets);
            // now apply the layout on the flat tree
            if (flattenedTree) {
                // replace the graph container with the flattened tree
                backupContainer = visualGraphObjectContainer;
                // The inherited layout runs on whatever visualGraphObjectContainer holds, so it is
                // pointed at the flat tree for the call below and set back right after it.
                visualGraphObjectContainer = flattenedVisualTree;
            }
        }
        // now we apply the layout. if we have a composite structured graph,
        // than its now flat tree is applied
        boolean result = super.apply();
        if (flattenedTree) {
            // restore
            visualGraphObjectContainer = backupContainer;
            // now apply the layout changes back to the original tree
            if (flattenedTree) {
                // written back while still active, so the moves start no layout of their own
                int lastState = state;
                state |= ACTIVE;
                flattener.applyChangesToOriginal(graph, swimlanes,
                        nodeOriginalTreeMap, laneLayoutAtts);
                state = lastState;
            }
            // now move all ISOLATED edges!!!
            graph.visitSubgraphs(
                    new VisualGraphVisitor() { 
                        // This visitor reports order 1, while the lane collector reports 0.
                        public int getOrder() {
                            return 1;
                        }
                        public void visit(VisualSubgraph visualGraph,
                                          VisualGraph root,
                                          VisualGraph parent,
                                          int depth) {
                            // move all edges
                            for (Iterator iter = visualGraph
                                    .getIsolatedVisualEdges();
                                    iter.hasNext();) {
                                VisualEdge ve = (VisualEdge)iter.next();
                                // TODO: move only if the swimlane is a composite
                                // full update because the layout has moved 
                                // dynamic points only
                                ve.updatePosition(true, true);
                            }
                        }
                    });

        }
        if (graph instanceof VisualGraphView) {
            // NOTE: this is a cludge, we need to distinguish between
            // data model changes and our artificial ones caused by the layout
            // thus, we need a concept of a "real" change and a way to filter
            // layout induced changes.
            VisualGraphView vgraph = (VisualGraphView)graph;
            // Closes the ignore pairs opened at the start of apply, composite first and then port,
            // in reverse of the opening order.
            vgraph.journalPostIgnoreCompositeChanges();
            vgraph.journalPostIgnorePortChanges();
            // The view is refreshed only after both journal pairs are closed.
            vgraph.updateView();
        }
        return result;
    }

    /**
     * Override {@link LayoutController#applyDynamic()}.
     */
    public boolean applyDynamic() {
        boolean flattenedTree = true;
        VisualSubgraph flattenedVisualTree = null;
        SwimLanePoolFlattener flattener = null;
        List swimlanes = null;
        Map nodeOriginalTreeMap = null;
        Map laneLayoutAtts = null;
        VisualGraphObjectContainer backupContainer = null;
        if (flattenedTree) {
            if (graph instanceof VisualGraphView) {
                // NOTE: this is a cludge, we need to distinguish between
                // data model changes and our artificial ones caused by the layout
                // thus, we need a concept of a "real" change and a way to filter
                // layout induced changes.
                VisualGraphView vgraph = (VisualGraphView)graph;
                // Here the ignore pairs are opened inside the flattening block, while the matching
                // closing calls below sit outside it.
                vgraph.journalPreIgnorePortChanges();
                vgraph.journalPreIgnoreCompositeChanges();
            }
            swimlanes = new ArrayList();
            Map nodeLaneMap = new HashMap();
            nodeOriginalTreeMap = new HashMap();
            laneLayoutAtts = new HashMap();
            // flatten VisualNode hierarchy within swimlanes
            flattener = new SwimLanePoolFlattener();
            flattenedVisualTree = flattener.buildFlatVisualGraphView(graph,
                    swimlanes, nodeOriginalTreeMap, nodeLaneMap);
            // set lane ids
            for (Iterator iter = nodeLaneMap.keySet().iterator();
                    iter.hasNext(); ) {
                Object obj = iter.next();
                // in case of composites one key points to a swim-lane
                if (obj instanceof VisualNode) {
                    // get the original node which is (!) currently added to
                    // the graph
                    VisualNode flatVisualNodeTree = (VisualNode)obj;
                    VisualNode visualNode = 
                        flattener.getOriginalVisualNode(flatVisualNodeTree);
                    AttributeSet nodeAttSet = visualNode.getLayoutAttributeSet();
                    if (nodeAttSet == null) {
                        // apply the context specific default layout options
                        AttributeSet defaultAttributes = 
                            super.getNodeDefaultLayoutAttributes(
                                    nodeLayoutContext);
                        visualNode.setLayoutAttributes(defaultAttributes);
                    }
                    visualNode.setLayoutContext(
                            nodeLayoutContext);
                    
                    AttributeSet layAtSet = flatVisualNodeTree
                            .getLayoutAttributeSet();
                    if (layAtSet == null) {
                        // apply the context specific default layout options
                        layAtSet = 
                            super.getNodeDefaultLayoutAttributes(
                                    nodeLayoutContext);
                        flatVisualNodeTree.setLayoutAttributes(layAtSet);
                    }
                    try {
                        // Same as in apply: the default set must hold "Lane ID", and a refused
                        // value leaves the previous lane id in place.
                        layAtSet.get("Lane ID").setValue(nodeLaneMap.get(
                                flatVisualNodeTree));
                    } catch (IllegalValueException ex) {
                         // ignore
                    } catch (ConstraintViolationException e) {
                        // ignore
                    }
                    // after the swim lane ids have been set, change the context
                    flatVisualNodeTree.setLayoutContext(
                            nodeLayoutContext);
                }
            }
            // for all composites: set node expansion
            for (Iterator iter = nodeLaneMap.keySet().iterator();
                    iter.hasNext(); ) {
                Object obj = iter.next();
                // in case of composites one key points to a swim-lane
                if (obj instanceof VisualNode) {
                    // get the original node which is (!) currently added to
                    // the graph
                    VisualNode flatVisualNodeTree = (VisualNode)obj;
                    VisualNode origVisualNodeTree = flattener.getOriginalVisualNode(flatVisualNodeTree);
                    AttributeSet leyAttSet = origVisualNodeTree.getLayoutAttributeSet();
                    AttributeSet expAttset = origVisualNodeTree.getAttributes();
                    Attribute expAttOuter = expAttset.get("Custom");
                    
                    // Writes into the original node's layout set; the "Custom" value must be an
                    // AttributeSet for the cast below.
                    if (leyAttSet != null && expAttOuter != null) {
                        AttributeSet expAttset2 = (AttributeSet)expAttOuter.getValue();
                        // TODO: warn if there is more than one
                        Attribute expAtt = expAttset2.get("ExpansionFactor");
                        if (expAtt != null) {
                            Attribute att = leyAttSet.get("Node expansion");
                            att.setMutable(true);
                            // try to copy the value
                            try {
                                att.setValue(expAtt.getValue());
                            } catch (IllegalValueException ex) {
                                // ignore
                            } catch (ConstraintViolationException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
            // set swim lane layout atts
            AttributeFactory cfg = AttributeFactory.newInstance();
            AttributeSet allLaneAtSets = cfg.newAttributeSet();
            // create swim lane attributes
            try {
                int i = 0;
                for (Iterator iter = swimlanes.iterator(); iter.hasNext(); i++) {
                    VisualSubgraph subG = (VisualSubgraph)iter.next();
                    // Every subgraph in swimlanes must have a CompositeSwimLane composite group.
                    CompositeSwimLane cSL = 
                        (CompositeSwimLane)subG.getCompositeGroup();
                    // TODO: set lane ID
                    // attributes of swim lane i
                    AttributeSet laneAtSet = cfg.newAttributeSet();
                    // meta data from composite
                    // TODO: names should be taken from key maps
                    laneAtSet.add(cfg.newAttribute(
                            "Min Lane Width",
                            new Integer(cSL.getLaneWeight())));
                    laneAtSet.add(cfg.newAttribute(
                            "Lane Margin Top",
                            new Integer(cSL.getContentBorderTop())));
                    laneAtSet.add(cfg.newAttribute(
                            "Lane Margin Bottom",
                            new Integer(cSL.getContentBorderBottom())));
                    laneAtSet.add(cfg.newAttribute(
                            "Lane Margin Left",
                            new Integer(cSL.getContentBorderLeft())));
                    // TODO: other layout options?
                    // remember
                    laneLayoutAtts.put(subG, laneAtSet);
                    // Filed under the lane index as a string, for example lane 0 as "0".
                    allLaneAtSets.add(cfg.newAttribute(Integer.toString(
                            cSL.getLaneIndex()), laneAtSet));
                }
            } catch (ConstraintViolationException e) {
                // ignore
            } catch (AttributeException e) {
                // ignore
            }
            // now set the swim lanes option of the Layout Controller
            super.setLayoutAttribute(
                    nodeLayoutContext,
                    "Swimlanes Options", allLaneAtSets);
            // now apply the layout on the flat tree
            if (flattenedTree) {
                // replace the graph container with the flattened tree
                backupContainer = visualGraphObjectContainer;
                visualGraphObjectContainer = flattenedVisualTree;
            }
        }
        // now we apply the layout. if we have a composite structured graph,
        // than its now flat tree is applied
        boolean result = super.applyDynamic();
        if (flattenedTree) {
            // restore
            visualGraphObjectContainer = backupContainer;
            // now apply the layout changes back to the original tree
            if (flattenedTree) {
                // written back while still active, so the moves start no layout of their own
                int lastState = state;
                state |= ACTIVE;
                flattener.applyChangesToOriginal(graph, swimlanes,
                        nodeOriginalTreeMap, laneLayoutAtts);
                state = lastState;
            }
            // now move all ISOLATED edges!!!
            graph.visitSubgraphs(
                    new VisualGraphVisitor() { 
                        public int getOrder() {
                            return 1;
                        }
                        public void visit(VisualSubgraph visualGraph,
                                          VisualGraph root,
                                          VisualGraph parent,
                                          int depth) {
                            // move all edges
                            for (Iterator iter = visualGraph
                                    .getIsolatedVisualEdges();
                                    iter.hasNext();) {
                                VisualEdge ve = (VisualEdge)iter.next();
                                // TODO: move only if the swimlane is a composite
                                // full update because the layout has moved 
                                // dynamic points only
                                ve.updatePosition(true, true);
                            }
                        }
                    });
        }
        if (graph instanceof VisualGraphView) {
            // NOTE: this is a cludge, we need to distinguish between
            // data model changes and our artificial ones caused by the layout
            // thus, we need a concept of a "real" change and a way to filter
            // layout induced changes.
            VisualGraphView vgraph = (VisualGraphView)graph;
            vgraph.journalPostIgnoreCompositeChanges();
            vgraph.journalPostIgnorePortChanges();
            vgraph.updateView();
        }
        return result;
    }

    /*-----------------------------------------------------*/
    /* verifySwimLaneStructure */
    /*-----------------------------------------------------*/
    
    /**
     * Helper method to validate swim lane consistency.
     * 
     * @param container The graph.
     */
    public static final void verifySwimLaneStructure(
            VisualGraphObjectContainer container) {
        ArrayList swimlanes;
        // collect swim lanes
        swimlanes = collectSwimLanes(container);
        // sort
        Collections.sort(swimlanes, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((CompositeSwimLane)o1).getLaneIndex()
                        - ((CompositeSwimLane)o2).getLaneIndex();
            }
        });
        // verify
        int len = swimlanes.size();
        // With no lanes the loop does not run and the check always passes.
        for (int ix = 0; ix < len; ix++) {
            CompositeSwimLane lane = (CompositeSwimLane)swimlanes.get(ix);
            int laneIndex = lane.getLaneIndex();
            // A gap or a repeated index makes some position differ. For example, {0,0,1} fails at
            // position 1.
            if (laneIndex != ix) {
                // dump all lanes before the assertion fails
                for (int i = 0; i < swimlanes.size(); i++) {
                    CompositeSwimLane sl = (CompositeSwimLane)swimlanes.get(i);
                    System.err.println("swimlane: " + Debug.hashcode(sl)
                            + " " + sl.getLaneIndex());
                }
            }
            // Only an index that equals the lane's position after sorting passes.
            Assert.check(laneIndex == ix);
        }
    }
    
    
    /*-----------------------------------------------------*/
    /* helper for verifySwimLaneStructure. */
    /*-----------------------------------------------------*/
    
    /**
     * Helper method for {@link #verifySwimLaneStructure(VisualGraphObjectContainer)}
     * to look up all swimlane composites.
     * 
     * @param container Graph container.
     * @return All swim lanes in the graph.
     */
    private static final ArrayList collectSwimLanes(
            VisualGraphObjectContainer container) {
        // The list is final because the anonymous visitor below adds to it.
        final ArrayList lanes = new ArrayList(8);
        // Top-level nodes are scanned here; nodes inside subgraphs are scanned by the visitor.
        for (Iterator iter = container.getVisualNodes(); iter.hasNext(); ) {
            VisualNode node = (VisualNode)iter.next();
            Composite comp = node.getComposite();
            if (comp instanceof CompositeSwimLane) {
                // A lane composite reached through more than one node is added once per node, and
                // the verify step then sees that as a repeated index.
                lanes.add(comp);
            }
        }
        container.visitSubgraphs(new VisualGraphVisitor() {
            public int getOrder() {
                return 0;
            }
            public void visit(VisualSubgraph visualGraph,
                    VisualGraph root, VisualGraph parent, int depth) {
                for (Iterator iter = visualGraph.getVisualNodes();
                        iter.hasNext(); ) {
                    VisualNode node = (VisualNode)iter.next();
                    Composite comp = node.getComposite();
                    if (comp instanceof CompositeSwimLane) {
                        lanes.add(comp);
                    }
                }
            }
        });
        return lanes;
    }
}
