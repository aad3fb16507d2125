package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.geometry.DefaultGeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.DefaultStyleDescriptor;
import com.fensanix.composite.style.StyleDescriptor;
import com.fensanix.composite.style.StylePool;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.event.VisualGraphEvent;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeDropHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeMovedInSubgraphHandlerRegistry;
import com.fensanix.graph.rule.handler.VisualNodeOverlayIndicationHandlerRegistry;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class DefaultVisualGraphView extends DefaultVisualGraph implements
        VisualGraphView {

    /**
     * When true, setting the empty-subgraph geometry or style also pools a copy of that descriptor
     * under this view's subgraph geometry or style name. The flag is static, so it applies to
     * every view at once.
     */
    public static boolean COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE = false;
    private static int copyCounter = 0;
    private static int copyCount = 0;

    private int foldCounter = 0;

    private final VisualNodeDropHandlerRegistry dropHandlerRegistry = new VisualNodeDropHandlerRegistry();

    private final VisualNodeMovedInSubgraphHandlerRegistry movedInSubgraphHandlerRegistry = new VisualNodeMovedInSubgraphHandlerRegistry();

    private final VisualNodeOverlayIndicationHandlerRegistry nodeOverlayIndicationHandlerRegistry = new VisualNodeOverlayIndicationHandlerRegistry();

    private String foldedSubgraphGeometry;

    private Size foldedSubgraphSize;

    private String foldedSubgraphStyle;

    private String emptySubgraphGeometry = "DefaultEmptySubgraphGeo";

    private String emptySubgraphStyle = "DefaultEmptySubgraphStyle";

    private String foldedSubgraphRule;

    // true while a fold operation is in progress
    private boolean folding = false;

    public void setDefaultFoldedSubgraphRule(String rule) {
        foldedSubgraphRule = rule;
    }

    /**
     * Falls back to the registry's default node rule when no folded rule is set. This can still be
     * null when neither is available.
     */
    public String getDefaultFoldedSubgraphRule() {
        String rule = foldedSubgraphRule;
        if (rule == null && getRuleRegistry() != null) {
            rule = getRuleRegistry().getDefaultNodeRule();
        }
        return rule;
    }

    public String getDefaultFoldedSubgraphGeometry() {
        return foldedSubgraphGeometry;
    }

    public void setDefaultFoldedSubgraphGeometry(String geometryName) {
        foldedSubgraphGeometry = geometryName;
        setGeometryAttribute("FoldedGeometry", geometryName);
    }

    public String getDefaultFoldedSubgraphStyle() {
        return foldedSubgraphStyle;
    }

    public void setDefaultFoldedSubgraphStyle(String styleName) {
        foldedSubgraphStyle = styleName;
        setStyleAttribute("FoldedStyle", styleName);
    }

    public String getDefaultEmptySubgraphGeometry() {
        return emptySubgraphGeometry;
    }

    public void setDefaultEmptySubgraphGeometry(String geometryName) {
        GeometryDescriptor descr = GeometryPool.get(geometryName);
        if (descr != null) {
            emptySubgraphGeometry = geometryName;
            if (COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE) {
                // The mask clears the sign bit before incrementing, so a wrapped count restarts
                // low: Integer.MAX_VALUE + 1 wraps to MIN_VALUE, and the next call gives
                // (MIN_VALUE & 0x7FFFFFFF) + 1 = 1.
                copyCounter = (copyCounter & 0x7FFFFFFF) + 1;
                AttributeSet attributes = descr.getAttributes();
                try {
                    // If copying fails, the descriptor's own attribute set is passed on unchanged.
                    attributes = (AttributeSet) AttributeOperations
                            .getMutableCopy(attributes);
                } catch (Exception e) {
                }
                List itemList = new ArrayList();
                Iterator i = descr.iteratorItems();
                while (i.hasNext()) {
                    itemList.add(i.next());
                }
                // The copy starts from the empty geometry's attributes, so any FoldedGeometry
                // value on the subgraph descriptor has to be written again below.
                GeometryDescriptor gd = new DefaultGeometryDescriptor(
                        2, getSubgraphGeometryName(), descr
                                .getCoordinateSystem(), itemList, attributes);
                GeometryPool.pool(gd);
            }
            // This is re-applied whenever a folded geometry is set, whether or not a copy was
            // pooled above.
            String foldedSubgraphGeometry = getDefaultFoldedSubgraphGeometry();
            if (foldedSubgraphGeometry != null) {
                setGeometryAttribute("FoldedGeometry",
                        getDefaultFoldedSubgraphGeometry());
            }
            return;
        }
        // Only names already present in GeometryPool are accepted; the stored name is left
        // unchanged on failure.
        throw new InvalidArgumentException("Geometry \"" + geometryName
                + "\" is not defined!");
    }

    public String getDefaultEmptySubgraphStyle() {
        return emptySubgraphStyle;
    }

    public void setDefaultEmptySubgraphStyle(String styleName) {
        StyleDescriptor descr = StylePool.get(styleName);
        if (descr != null) {
            emptySubgraphStyle = styleName;
            if (COPY_DEFAULT_SUBGRAPH_DESCRIPTORS_FOR_USE) {
                copyCount = (copyCount & 0x7FFFFFFF) + 1;
                AttributeSet attributes = descr.getAttributes();
                try {
                    attributes = (AttributeSet) AttributeOperations
                            .getMutableCopy(attributes);
                } catch (Exception e) {
                }
                List itemList = new ArrayList();
                Iterator i = descr.iteratorItems();
                while (i.hasNext()) {
                    itemList.add(i.next());
                }
                // As with geometry, the copy replaces the subgraph style's attributes, so
                // FoldedStyle is written again below.
                StyleDescriptor sd = new DefaultStyleDescriptor(
                        3, getSubgraphStyleName(), itemList,
                        attributes);
                StylePool.pool(sd);
            }
            String foldedSubgraphStyle = getDefaultFoldedSubgraphStyle();
            if (foldedSubgraphStyle != null) {
                setStyleAttribute("FoldedStyle", getDefaultFoldedSubgraphStyle());
            }
            return;
        }
        // Only names already present in StylePool are accepted; the stored name is left unchanged
        // on failure.
        throw new InvalidArgumentException("Style \"" + styleName
                + "\" is not defined!");
    }

    /**
     * A null size fails on the field access below. The attribute is stored as "width, height":
     * extensions {120, 80} give "120, 80".
     */
    public void setDefaultFoldedSubgraphSize(Size size) {
        foldedSubgraphSize = size;
        int[] se = size.extensions;
        setGeometryAttribute("FoldedSize", "" + se[0] + ", " + se[1]);
    }

    public Size getDefaultFoldedSubgraphSize() {
        if (foldedSubgraphSize == null)
            return null;
        // Callers get a new Size instance rather than the stored field.
        return new Size(foldedSubgraphSize);
    }

    /**
     * The pooled descriptor is not edited. A new attribute set is built, and a new descriptor with
     * the same type, name, coordinate system and items is pooled under the same name. Other
     * attributes are copied with cloned values and their constraints. A replaced key keeps its old
     * constraint.
     */
    private void setGeometryAttribute(String key, Object value) {
        GeometryDescriptor geometryDescr = GeometryPool.get(getSubgraphGeometryName());
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet oldAttributes = geometryDescr.getAttributes();
        AttributeSet attributes = null;
        if (oldAttributes == null) {
            attributes = factory.newAttributeSet();
            try {
                attributes.add(factory.newAttribute(key, value));
            } catch (Throwable ex) {
            }
        }
        else {
            attributes = factory.newAttributeSet();
            Iterator i = oldAttributes.iterator();
            while (i.hasNext()) {
                Attribute attribute = (Attribute) i.next();
                try {
                    if (attribute.getName().equals(key)) {
                        attributes.add(factory.newAttribute(key, value,
                                                            attribute.
                                                            getConstraint()));
                    }
                    else {
                        attributes.add(factory.newAttribute(attribute.getName(),
                                attribute.cloneValue(), attribute.getConstraint()));
                    }
                } catch (IllegalNameException ex1) {
                } catch (IllegalValueException ex1) {
                } catch (ConstraintViolationException ex1) {
                } catch (CloneNotSupportedException ex1) {
                }catch (IllegalAttributeException ex2) {
                }
            }
            // If the key did not exist before, it is added without a constraint.
            if (attributes.get(key) == null) {
                try {
                    attributes.add(factory.newAttribute(key, value));
                } catch (IllegalAttributeException ex2) {
                } catch (IllegalNameException ex1) {
                } catch (IllegalValueException ex1) {
                } catch (ConstraintViolationException ex1) {
                }
            }
        }
        List itemList = new ArrayList();
        Iterator i = geometryDescr.iteratorItems();
        while (i.hasNext()) {
            itemList.add(i.next());
        }
        GeometryDescriptor gd = new DefaultGeometryDescriptor(geometryDescr
                .getType(), geometryDescr.getName(), geometryDescr
                .getCoordinateSystem(), itemList, attributes);
        GeometryPool.pool(gd);
    }

    /**
     * Unlike setGeometryAttribute, this changes the descriptor's existing attribute set in place
     * before re-pooling it under the same name.
     */
    private void setStyleAttribute(String key, Object value) {
        StyleDescriptor styleDescr = StylePool.get(getSubgraphStyleName());
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet attributes = styleDescr.getAttributes();
        if (attributes == null) {
            attributes = factory.newAttributeSet();
            try {
                attributes.add(factory.newAttribute(key, value));
            } catch (Throwable ex) {
            }
        }
        else {
            Attribute attribute = attributes.get(key);
            try {
                if (attribute == null) {
                    attributes.add(factory.newAttribute(key, value));
                }
                else {
                    attribute.setValue(value);
                }
            } catch (Throwable ex1) {
            }
        }
        List itemList = new ArrayList();
        Iterator i = styleDescr.iteratorItems();
        while (i.hasNext()) {
            itemList.add(i.next());
        }
        StyleDescriptor sd = new DefaultStyleDescriptor(styleDescr.getType(),
                styleDescr.getName(), itemList, attributes);
        StylePool.pool(sd);
    }

    private final CompositeView compositeView;

    LayoutController layoutController;

    private final RuleConfiguration ruleConfiguration;

    final InteractionHandlerVisualGraphView interaction;

    UndoListenerVisualGraphView undolistenerVisualGraph;

    UndoJournal undojournal;

    private boolean enabled;

    private transient VisualEdge indicatedVisualEdge;

    /**
     * Always returns a two-element array. Both entries stay null when the edge is not split.
     */
    public VisualEdge[] splitEdge(VisualEdge ve, VisualNode node) {
        VisualEdge[] res = new VisualEdge[2];
        int splittable = RuleChecks.checkEdgeRuleForEdgeInsertMode(
                ruleConfiguration, this, ve);
        // The split is attempted only for these insert-mode results. The node must also allow edge
        // splitting and accept edges both as source and as target.
        if (splittable >= 0 && splittable != 1) {
            if (RuleChecks.checkNodeRuleForProhibitEdgeSplit(
                    ruleConfiguration, this, node)) {
                return res;
            }
            if (!RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration,
                    this, node)
                    ||
                    !RuleChecks.checkNodeRuleForAttachTarget(ruleConfiguration,
                    this, node)) {
                return res;
            }
            HashMap nodesToSubgraphs = VisualOperations
                    .computeVisualNode2VisualSubgraphMap(this);
            HashMap edgesToSubgraphs = VisualOperations
                    .computeVisualEdge2VisualSubgraphMap(this);
            ArrayList vnodes = new ArrayList();
            ArrayList vedges = new ArrayList();
            vnodes.add(node);
            vedges.add(ve);
            List result = InteractionEdgeSplit.applyNodeEdgeIntersections(
                    null, nodesToSubgraphs, edgesToSubgraphs, this, vnodes,
                    vedges, new HashMap(), new ArrayList(),
                    new ArrayList(), true, -1, -1);
            for (Iterator i = result.iterator(); i.hasNext();) {
                Object o = i.next();
                // Only events with this ID are read. They carry the two edges that replace the
                // split one.
                if (o instanceof VisualGraphEvent
                        && ((VisualGraphEvent) o).getID() == 9)
                {
                    VisualGraphEvent vge = (VisualGraphEvent) o;
                    res[0] = vge.getNewSplitEdge1();
                    res[1] = vge.getNewSplitEdge2();
                }
            }
            // Cleared after a split so a pending single-position split does not carry over into
            // the next interaction.
            interaction.vePendingSinglePositionSplitMaster = null;
        }
        return res;
    }

    /**
     * Layout and the closing journal entry run even when the fold is refused. Layout undo info is
     * journaled only when the fold produced it.
     */
    public void foldSelection() {
        journalPreAction();
        Object undoInfo = foldSelectionInternal();
        if (undoInfo != null) {
            journalPreLayout((UndoInfos.StartLayoutUndoInfo) undoInfo);
        }
        performLayout();
        fireLayout();
        journalPostAction();
    }

    public void unfoldSelection() {
        journalPreAction();
        Object undoInfo = unfoldSelectionInternal();
        if (undoInfo != null) {
            journalPreLayout((UndoInfos.StartLayoutUndoInfo) undoInfo);
        }
        performLayout();
        fireLayout();
        journalPostAction();
    }

    UndoInfos.StartLayoutUndoInfo foldSelectionInternal() {
        CompositeHierarchy selection = compositeView
                .getSelectionHierarchy(1);
        // At least two selected composites are needed to form a subgraph.
        if (selection == null || selection.size() < 2) {
            return null;
        }
        boolean sameSpace = true;
        BaseCompositeContainer space = null;
        // All selected composites must share one container. The loop stops at the first mismatch.
        for (CompositeHierarchyIterator i = selection.iterator(); i.hasNext() && sameSpace;) {
            CompositeHierarchyPath path = i.next();
            BaseComposite baseComposite = path.getLastPathComposite();
            BaseCompositeContainer baseCompositeContainer = baseComposite
                    .getBaseCompositeContainer();
            if (space == null) {
                space = baseCompositeContainer;
            }
            if (baseCompositeContainer != space) {
                sameSpace = false;
            }
        }
        if (!sameSpace) {
            return null;
        }
        CompositeHierarchy selSubHier = null;
        if (space instanceof CompositeView) {
            selSubHier = CompositeHierarchyUtilities
                    .buildLeveledSelectionHierarchy((CompositeView) space,
                    1, 1);
        }
        else {
            selSubHier = CompositeHierarchyUtilities
                    .buildLeveledSelectionHierarchy((CompositeGroup) space,
                    1, 1);
        }
        List visualNodes = new ArrayList(selSubHier.size());
        String foldedRule = getDefaultFoldedSubgraphRule();
        // If the folded rule refuses loose nodes, nodes with no edges at all are left out of the
        // fold.
        boolean pRemoveUnconns = !RuleChecks
                .checkNodeRuleForAcceptLooseNodesIfGroup(ruleConfiguration,
                this, foldedRule);
        for (CompositeHierarchyIterator i = selSubHier.iterator(); i.hasNext();) {
            CompositeHierarchyPath path = i.next();
            BaseComposite bc = path.getLastPathComposite();
            VisualNode vNode = null;
            if (bc instanceof VisualSubgraphComposite) {
                vNode = ((VisualSubgraphComposite) bc).getVisualSubgraph();
            }
            else if (bc instanceof VisualNodeComposite) {
                vNode = ((VisualNodeComposite) bc).getVisualNode();
            }
            else
                continue;
            if ((vNode != null && pRemoveUnconns && vNode.getNode()
                    .getIndegree() + vNode.getNode().getOutdegree() == 0)
                    || vNode == null) {
                continue;
            }
            visualNodes.add(vNode);
        }
        // Filtering can leave fewer than two nodes, in which case nothing is folded.
        if (visualNodes == null || visualNodes.size() < 2) {
            return null;
        }
        VisualGraphObjectContainer visualTargetSpace = null;
        boolean targetNodeProhibitLooseNodes = false;
        if (space instanceof CompositeView) {
            targetNodeProhibitLooseNodes = !RuleChecks
                    .checkGraphRuleForAcceptLooseObjects(ruleConfiguration,
                    this);
            visualTargetSpace = this;
        }
        else {
            targetNodeProhibitLooseNodes = !RuleChecks
                    .checkNodeRuleForAcceptLooseNodesIfGroup(
                    ruleConfiguration, this,
                    ((VisualSubgraphComposite) space).getVisualSubgraph());
            visualTargetSpace = ((VisualSubgraphComposite) space)
                    .getVisualSubgraph();
        }
        if (targetNodeProhibitLooseNodes) {
            // the fold is refused if no selected node has an edge leading outside the selection
            boolean restricted = true;
            for (int i = visualNodes.size() - 1; i >= 0 && restricted; --i) {
                VisualNode vn = (VisualNode) visualNodes.get(i);
                VisualNodeConnectionInfo cinfo = new VisualNodeConnectionInfo(
                        this, vn);
                if (cinfo.veSource.size() != 0) {
                    for (Iterator j = cinfo.veSource.iterator(); j.hasNext();) {
                        VisualEdge e = (VisualEdge) j.next();
                        if (!visualNodes.contains(e.getVisualTarget())) {
                            restricted = false;
                            break;
                        }
                    }
                }
                if (cinfo.veTarget.size() != 0) {
                    for (Iterator j = cinfo.veTarget.iterator(); j.hasNext();) {
                        VisualEdge e = (VisualEdge) j.next();
                        if (!visualNodes.contains(e.getVisualSource())) {
                            restricted = false;
                            break;
                        }
                    }
                }
            }
            if (restricted) {
                return null;
            }
        }
        // Selection-change events stay disabled until the finally block re-enables them with the
        // saved handlers.
        Map handlerList = CompositeViewOperations
                .recursiveEventDisable_SelectionChange(this);
        VisualSubgraph vesubgraph = null;
        // The first collected node serves as the drop node for both journaling and subgraph
        // creation.
        VisualNode dropNode = (VisualNode) visualNodes.get(0);
        // The journal state is captured before any fold entries are written, so a failed fold can
        // restore it.
        UndoJournal.UndoJournalState state = null;
        if (undojournal != null) {
            state = undojournal.getState();
        }
        UndoInfos.StartLayoutUndoInfo undoInfo = null;
        ArrayList foldedStuff = new ArrayList(visualNodes);
        journalPreAction(CompositeHierarchyUtilities
                .buildCollectionFromHierarchy(selection));
        journalPreFold(foldedStuff, dropNode);
        boolean dropped = false;
        // This stays true for the whole operation and is reset in the finally block, whatever the
        // outcome.
        folding = true;
        CompositeViewOperations.recursiveSelection(this, false);
        VisualSubgraphFoldOperation vsfop = new VisualSubgraphFoldOperation(
                this, visualTargetSpace, visualNodes);
        // This runs before the try block, and reapplyConnections always runs in the finally block,
        // even when no subgraph was created.
        vsfop.removeConnections();
        try {
            vesubgraph = vsfop
                    .createSubgraph(dropNode, getSubgraphGeometryName(), getSubgraphStyleName());
            // Nodes are added to the new subgraph only after they are removed from the source
            // container.
            if (vesubgraph != null && vsfop.removeNodes()) {
                dropped = vsfop.addNodes(vesubgraph);
                if (dropped) {
                    vsfop.adjustSubgraph(vesubgraph);
                    // Layout undo info is produced only when an undo listener, a journal and a
                    // controller exist and dynamic node or edge layout is on.
                    if (undolistenerVisualGraph != null && undojournal != null
                            && layoutController != null
                            && (layoutController.isDynamicEdgeLayoutEnabled() || layoutController
                            .isDynamicNodeLayoutEnabled())) {
                        undoInfo = undolistenerVisualGraph
                                .createLayoutStartUndoInfo();
                    }
                    else {
                        undoInfo = null;
                    }
                }
            }
        }
        finally {
            if (vesubgraph != null) {
                // A subgraph that was created but not filled is removed again. Rule checks and
                // vetoes are switched off for the removal and then restored from their stacks in
                // reverse order.
                if (!dropped) {
                    ruleConfiguration.enableRuleChecksWithStack(false);
                    graph.enableVetosWithStack(false);
                    enableVetosWithStack(false);
                    try {
                        visualTargetSpace.removeVisualNode(vesubgraph);
                        visualTargetSpace.getGraphObjectContainer()
                                .removeNode(vesubgraph.getSubgraph());
                    } catch (IllegalNodeException e) {
                    } finally {
                        enableVetosFromStack();
                        graph.enableVetosFromStack();
                        ruleConfiguration.enableRuleChecksFromStack();
                    }
                }
                else {
                    // The new subgraph inherits layout contexts from an enclosing layoutable
                    // subgraph, or otherwise from the controller.
                    if (visualTargetSpace instanceof LayoutableNode) {
                        vesubgraph
                                .setNodeLayoutContext(((LayoutableNode) visualTargetSpace)
                                        .getNodeLayoutContext());
                        vesubgraph
                                .setEdgeLayoutContext(((LayoutableNode) visualTargetSpace)
                                        .getEdgeLayoutContext());
                    }
                    else if (layoutController != null) {
                        vesubgraph.setNodeLayoutContext(layoutController
                                .getNodeLayoutContext());
                        vesubgraph.setEdgeLayoutContext(layoutController
                                .getEdgeLayoutContext());
                    }
                }
            }
            vsfop.reapplyConnections(vesubgraph);
            // The composite hierarchy changed, so the composite lookups are rebuilt before
            // selecting the result.
            rehashComposites();
            // The selection was cleared before the fold, so only a successfully filled, selectable
            // subgraph ends up selected.
            if (vesubgraph != null && vesubgraph.getComposite().isSelectable()
                    && dropped) {
                vesubgraph.getComposite().setSelected(true);
            }
            folding = false;
            CompositeViewOperations.recursiveEventEnable_SelectionChange(this,
                    handlerList);
            journalPostFold(vesubgraph, vsfop.getVetoedNodes(), vsfop
                    .getVetoedEdges());
            journalPostAction(CompositeHierarchyUtilities
                    .buildCollectionFromHierarchy(compositeView
                    .getSelectionHierarchy(1)));
            updateView(true);
            // A failed fold returns the journal to the state captured before it began.
            if (!dropped && state != null) {
                undojournal.setState(state);
            }
        }
        return undoInfo;
    }
}
