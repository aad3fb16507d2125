/*
 * Combines a model GraphObject and a drawable BaseComposite into one visual object with a single
 * attribute view, and adds view-level state of its own: a rule name, node and edge layout
 * contexts, layout attributes and a pinned flag. Attribute names are dotted paths, and the first
 * segment decides where a read or write goes: the synthesized rule box, the graph object ("Node",
 * "Edge" or "Custom") or the composite. The object listens to its graph object, its composite and
 * the composite's primitives. It forwards their change events to its DefaultVisualGraph and to its
 * own listeners, wrapped under its label. During setAttributes and setAttributesTree the
 * updatingAttributes and collect flags divert those events into the attributeschanged_* buffers
 * and old-value maps instead. After the bulk write the buffers are merged, one combined event is
 * fired and the buffers are cleared.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeCollectionVisitor;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.VisitException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.event.VetoableVisualGraphEventMediator;
import com.fensanix.graph.event.VisualGraphEventMediator;
import com.fensanix.graph.layout.Layoutable;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphObject;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.Rule;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Primitive;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class AbstractVisualGraphObject implements VisualGraphObject, Serializable, AttributableOnSetListener {
    /**
     * Taken from the graph object's ID at construction, or -1 when there is none; setID and the
     * copy constructor can overwrite it.
     */
    long id;
    GraphObject graphobject;
    BaseComposite basecomposite;
    /**
     * Name of the assigned rule; null means no rule, so getAttributes leaves out the rule box and
     * getRulesEnumConstraint returns null.
     */
    private String rule;
    RuleRegistry ruleregistry;
    /**
     * Changed only through setPinned and the copy constructor; no attribute event is fired for it.
     */
    private boolean pinned = false;
    String layoutcontext;
    String edgelayoutcontext;
    /**
     * Stored layout attributes; getLayoutAttributeSet hands out clones, so callers cannot change
     * this set through the returned value.
     */
    AttributeSet layoutattributes;
    /**
     * Owning graph; fireAttributesChanged notifies it first, and its isInVisualSubgraph decides
     * the parent container.
     */
    private DefaultVisualGraph visualGraph;
    VisualGraphEventMediator mediator;
    VisualGraphEventMediator mediatorInternal;
    VetoableVisualGraphEventMediator vmediator;
    VetoableVisualGraphEventMediator vmediatorInternal;
    /**
     * Head of the listener chain built by AttributableOnSetEventMultiplexer; while null,
     * canFireAttributableEvents is false and bulk updates allocate no change buffers.
     */
    AttributableOnSetListener attributableOnSetListener;
    /**
     * Checked by fireAttributesChanged before anything is sent; toggled together with the
     * composite's own flag.
     */
    private boolean attributableEventsEnabled = true;
    /**
     * True only while setAttributes or setAttributesTree runs; attributesChanged then buffers
     * child events and returns without forwarding them one by one.
     */
    boolean updatingAttributes = false;
    /**
     * Enables buffering of graph-object events; the buffers below must also be non-null for
     * attributesChanged to fill them.
     */
    boolean collectChangedGraphObjectAttributes = false;
    /**
     * Cloned changed attributes from graph-object events during a bulk update, later drained into
     * the flat part of the combined event.
     */
    AttributeSet attributeschanged_graphobject_tablelike;
    /**
     * Changed-attribute trees from graph-object events, each wrapped under "ModelEdge" or
     * "ModelNode", later drained into the tree part of the combined event.
     */
    AttributeSet attributeschanged_graphobject_treelike;
    boolean collectChangedCompositeAttributes = false;
    AttributeSet attributeschanged_composite_tablelike;
    AttributeSet attributeschanged_composite_treelike;
    /**
     * Old values collected from composite events during a bulk update, keyed by their plain path;
     * passed with the combined event and then set back to null.
     */
    Map attribute2oldvalue_tablelike;
    /**
     * Old tree values from composite events, keyed as label + SEPARATOR + "Composite" + SEPARATOR
     * + path.
     */
    Map attribute2oldvalue_treelike;
    /**
     * Enumeration constraint over matching rule names, rebuilt by updateRulesEnumConstraint; being
     * transient, it is not part of the serialized state.
     */
    private transient Constraint rulesEnumConstraint;
    /**
     * Taken from the shared counter at construction, so an object created later gets a larger
     * stamp than one created earlier.
     */
    final int stamp = Stamp.getNextStamp();
    /**
     * Cached by getAttributesTree for subgraphs; until then setNodeLayoutContext and
     * setEdgeLayoutContext cannot build a constrained "layout context" attribute.
     */
    private LayoutController layoutController;

    /** Hands out increasing creation stamps. */
    static class Stamp {
        /**
         * Static, so one counter is shared by every instance; the first stamp handed out is 1.
         */
        private static int current = 1;

        /**
         * Post-increment returns the old value: the first call gives 1 and leaves current at 2.
         */
        static int getNextStamp() {
            return current++;
        }

        /**
         * Returns the value the next getNextStamp call will hand out, without consuming it.
         */
        static int getCurrentStamp() {
            return current;
        }
    }

    /**
     * Registers this object as listener on the graph object, the composite and each primitive the
     * composite holds now, so their changes reach attributesChanged.
     */
    AbstractVisualGraphObject(
    GraphObject graphObject, BaseComposite basecomposite) {
        this.graphobject = graphObject;
        // Without a graph object the ID is -1, matching getUniqueID.
        this.id = (this.graphobject == null ? -1 : this.graphobject.getID());
        this.layoutcontext = "";
        this.edgelayoutcontext = "";
        this.basecomposite = basecomposite;
        if (graphObject != null) {
            graphObject.addAttributableOnSetListener(this);
        }
        if (basecomposite != null) {
            this.basecomposite.addAttributableOnSetListener(this);
            // Primitives are enumerated once here, so only the primitives present at construction
            // get this listener.
            this.registerAttributableOnSetListenersOnPrimitives();
        }
    }

    /**
     * Copies only id, rule, layout properties and the pinned flag; graph object, composite,
     * registry and listeners stay null. With a null source, even the layout contexts stay null
     * rather than "".
     */
    AbstractVisualGraphObject(AbstractVisualGraphObject that) {
        if (that != null) {
            this.id = that.id;
            this.rule = that.rule;
            this.internalCopyLayoutProperties(that);
            this.pinned = that.pinned;
        }
    }

    /**
     * Accepts any Layoutable, so layout state can be taken from another implementation and not
     * only from this class.
     */
    void internalCopyLayoutProperties(Layoutable that) {
        this.layoutcontext = that.getNodeLayoutContext();
        this.edgelayoutcontext = that.getEdgeLayoutContext();
        AttributeCollection layoutAttributes = that.getLayoutAttributeSet();
        if (layoutAttributes != null) {
            try {
                // Stores a clone instead of the source's set; if cloning fails, the method returns
                // and the previous layoutattributes stays in place.
                this.layoutattributes = (AttributeSet)layoutAttributes.clone();
            }
            catch (CloneNotSupportedException e) {
                return;
            }
        } else {
            this.layoutattributes = null;
        }
    }

    public long getID() {
        return this.id;
    }

    /**
     * Delegates to the graph object; -1 when there is none.
     */
    public long getUniqueID() {
        if (this.graphobject == null) {
            return -1;
        }
        return this.graphobject.getUniqueID();
    }

    public String getRule() {
        return this.rule;
    }

    public void setRule(String rule) {
        // No-op only when the current rule is non-null and equal to the new one. From null, even
        // setRule(null) goes on and journals a null-to-null change.
        if (this.rule == null || !this.rule.equals(rule)) {
            String oldrule = this.rule;
            this.rule = rule;
            // The root container is cast to DefaultVisualGraphView, so the rule change is
            // journaled only when the object is attached and the root is of that type.
            if (this.getVisualGraphInternal() != null && this.getVisualGraphInternal().getRootContainer() != null) {
                ((DefaultVisualGraphView)this.getVisualGraphInternal().getRootContainer()).journalRuleChange(this, oldrule, this.rule);
            }
            // The enum constraint is rebuilt on each effective rule change while a registry is
            // set.
            if (this.ruleregistry != null) {
                this.updateRulesEnumConstraint();
            }
        }
    }

    public RuleRegistry getRuleRegistry() {
        return this.ruleregistry;
    }

    /**
     * Setting null leaves the old cached constraint in the field, but getRulesEnumConstraint then
     * returns null because the registry is null.
     */
    public void setRuleRegistry(RuleRegistry ruleregistry) {
        this.ruleregistry = ruleregistry;
        if (ruleregistry != null) {
            this.updateRulesEnumConstraint();
        }
    }

    public BaseComposite getBaseComposite() {
        return this.basecomposite;
    }

    public GraphObject getGraphObject() {
        return this.graphobject;
    }

    /**
     * Returns the enclosing subgraph when the owning graph sits inside one, otherwise the graph
     * itself; null when not attached.
     */
    public VisualGraphObjectContainer getParentContainer() {
        DefaultVisualGraph ht = this.getVisualGraphInternal();
        if (ht == null) {
            return null;
        }
        if (ht.isInVisualSubgraph == null) {
            return ht;
        }
        return ht.isInVisualSubgraph;
    }

    /**
     * Null when not attached; otherwise whatever root the owning graph reports.
     */
    public VisualGraphObjectContainer getRootContainer() {
        DefaultVisualGraph ht = this.getVisualGraphInternal();
        if (ht == null) {
            return null;
        }
        return ht.getRootContainer();
    }

    public void registerVisualEventMediator(VisualGraphEventMediator mediator) {
        this.mediator = mediator;
    }

    void registerVisualEventMediatorInternal(VisualGraphEventMediator mediator) {
        this.mediatorInternal = mediator;
    }

    public void registerVetoableVisualEventMediator(VetoableVisualGraphEventMediator mediator) {
        this.vmediator = mediator;
    }

    void registerVetoableVisualEventMediatorInternal(VetoableVisualGraphEventMediator mediator) {
        this.vmediatorInternal = mediator;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public void setPinned(boolean b) {
        this.pinned = b;
    }

    /**
     * Alias of setNodeLayoutContext, kept in step with getLayoutContext.
     */
    public void setLayoutContext(String layoutContext) {
        this.setNodeLayoutContext(layoutContext);
    }

    public String getLayoutContext() {
        return this.getNodeLayoutContext();
    }

    /**
     * The field is updated before the event is built, so if building fails the new context stays
     * in place and no event is sent.
     */
    public void setNodeLayoutContext(String layoutContext) {
        if (!Comparison.safeEquals(this.layoutcontext, layoutContext)) {
            this.layoutcontext = layoutContext;
            // Only subgraphs report node-context changes; for other objects the value changes
            // silently.
            if (this.areAttributableEventsEnabled() && this instanceof VisualSubgraph) {
                try {
                    AttributeSet attributes = null;
                    // Without a cached controller, attributes stays null and
                    // notifyAttributesChanged sends an event with no attribute sets.
                    if (this.layoutController != null) {
                        AttributeFactory factory = AttributeFactory.newInstance();
                        attributes = factory.newAttributeSet();
                        AttributeSet layoutValue = factory.newAttributeSet();
                        // Builds the nested set label -> "Layout" -> "Nodes" -> "layout context",
                        // so listeners receive the value at the same path the controller uses.
                        attributes.add(factory.newAttribute(this.getVGOLabel(), layoutValue));
                        AttributeSet layoutGroup = factory.newAttributeSet();
                        layoutValue.add(factory.newAttribute("Layout", layoutGroup));
                        AttributeSet nodes = factory.newAttributeSet();
                        layoutGroup.add(factory.newAttribute("Nodes", nodes));
                        Constraint c = this.layoutController.getNodeLayoutContextConstraint();
                        nodes.add(factory.newAttribute("layout context", this.layoutcontext, c));
                    }
                    this.notifyAttributesChanged(null, attributes);
                }
                catch (Exception exception) {}
            }
        }
    }

    public String getNodeLayoutContext() {
        return this.layoutcontext;
    }

    /**
     * Unlike the node context, every kind of visual object reports edge-context changes, with the
     * entry placed under "Edges".
     */
    public void setEdgeLayoutContext(String layoutContext) {
        if (!Comparison.safeEquals(this.edgelayoutcontext, layoutContext)) {
            this.edgelayoutcontext = layoutContext;
            if (this.areAttributableEventsEnabled()) {
                try {
                    AttributeSet attributes = null;
                    if (this.layoutController != null) {
                        AttributeFactory factory = AttributeFactory.newInstance();
                        attributes = factory.newAttributeSet();
                        AttributeSet layoutValue = factory.newAttributeSet();
                        attributes.add(factory.newAttribute(this.getVGOLabel(), layoutValue));
                        AttributeSet layoutGroup = factory.newAttributeSet();
                        layoutValue.add(factory.newAttribute("Layout", layoutGroup));
                        AttributeSet edges = factory.newAttributeSet();
                        layoutGroup.add(factory.newAttribute("Edges", edges));
                        Constraint c = this.layoutController.getEdgeLayoutContextConstraint();
                        // Uses the parameter, which equals the field just assigned.
                        edges.add(factory.newAttribute("layout context", layoutContext, c));
                    }
                    this.notifyAttributesChanged(null, attributes);
                }
                catch (Exception exception) {}
            }
        }
    }

    public String getEdgeLayoutContext() {
        return this.edgelayoutcontext;
    }

    /**
     * Returns a clone, or null when no layout attributes are stored or cloning fails.
     */
    public AttributeSet getLayoutAttributeSet() {
        AttributeSet rtn = null;
        if (this.layoutattributes != null) {
            try {
                rtn = (AttributeSet)((AttributeCollection)this.layoutattributes).clone();
            }
            catch (CloneNotSupportedException e) {
                return null;
            }
        }
        return rtn;
    }

    /**
     * Replaces the whole layout attribute set; null removes it. The collected tree and flat sets
     * only serve to detect changes, and the event sent has no sets.
     */
    public void setLayoutAttributes(AttributeSet attributes) {
        AttributeFactory factory = AttributeFactory.newInstance();
        boolean hasChanges = false;
        AttributeSet attributablevalues = null;
        AttributeSet treevalues = null;
        // The change buffers exist only when a listener could receive them; otherwise
        // updateLayoutAttributes skips its reporting.
        if (this.canFireAttributableEvents()) {
            attributablevalues = factory.newAttributeSet();
            treevalues = factory.newAttributeSet();
        }
        try {
            if (attributes != null) {
                if (this.layoutattributes == null) {
                    this.layoutattributes = factory.newAttributeSet();
                } else {
                    // Clearing first means the size test below compares 0 with the new size, so
                    // any non-empty input counts as a change. For example, stored {a, b} replaced
                    // by {a} gives 0 against 1, so hasChanges is true.
                    this.layoutattributes.clear();
                }
                // Wraps the input as one attribute named "Layout", so updateLayoutAttributes
                // records its change entry under that name.
                Attribute attr = factory.newAttribute("Layout", attributes);
                if (this.layoutattributes.size() != attributes.size()) {
                    hasChanges = true;
                }
                // With replace true, the cleared set is filled from the input even though it
                // already exists.
                this.updateLayoutAttributes(attr, treevalues, attributablevalues, true);
                hasChanges = hasChanges || (treevalues != null && treevalues.size() > 0 || attributablevalues != null && attributablevalues.size() > 0);
            } else {
                // Removing counts as a change only if layout attributes existed before.
                hasChanges = this.layoutattributes != null;
                this.layoutattributes = null;
            }
        }
        catch (IllegalNameException e) {
        }
        catch (IllegalValueException e) {
        }
        catch (ConstraintViolationException e) {
        }
        if (hasChanges) {
            // The event carries no attribute sets; fireAttributesChanged lets two nulls through.
            this.notifyAttributesChanged(null, null);
        }
    }

    /**
     * Resolves a dotted name such as "Node Rule.Rule" by its first segment: the rule box is built
     * here, "Node"/"Edge"/"Custom" go to the graph object and any other first segment goes to the
     * composite.
     */
    public Attribute getAttribute(String name) {
        if (name == null) {
            throw new InvalidArgumentException("can't return attribute. reason: given attribute name must not be null");
        }
        // Callers must use '.' as the path separator; the name is rejected if it already contains
        // ':'.
        if (name.indexOf(":") != -1) {
            throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        }
        // Dots become ':' and the name is split at the first AttributeSet.SEPARATOR. With no
        // separator, the whole name is the set name and path stays "".
        String normalized = name.replace('.', ':');
        Object value = null;
        Constraint constraint = null;
        String attrSetName = name;
        String path = "";
        if (normalized.indexOf(AttributeSet.SEPARATOR) != -1) {
            attrSetName = normalized.substring(0, normalized.indexOf(AttributeSet.SEPARATOR));
            path = normalized.substring(normalized.indexOf(AttributeSet.SEPARATOR) + 1);
        }
        // Edges answer to "Edge Rule" and all other objects to "Node Rule"; the other box name
        // falls through to the composite branch.
        String boxname = this instanceof VisualEdge ? "Edge Rule" : "Node Rule";
        if (attrSetName.equals(boxname)) {
            // For "Node Rule.Rule" the value is the rule name with its enum constraint; with no
            // rule set, the value is null and the method returns null.
            if (path.equals("Rule")) {
                value = this.getRule();
                constraint = this.getRulesEnumConstraint();
            } else if (path.length() == 0) {
                try {
                    AttributeFactory factory = AttributeFactory.newInstance();
                    AttributeSet boxset = this.createRuleAttributeSet(factory);
                    value = boxset;
                }
                catch (Exception e) {
                }
            }
        } else if (attrSetName.equals(this instanceof VisualEdge ? "Edge" : "Node") || attrSetName.equals("Custom")) {
            // The graph object is asked with the original dotted name, not the ':' form; a
            // non-null result is returned directly.
            GraphObject graphobject = this.getGraphObject();
            if (graphobject != null) {
                Attribute a = graphobject.getAttribute(name);
                if (a != null) {
                    return a;
                }
            }
        } else {
            // Any other first segment, such as a composite category, is resolved by the composite
            // with the original name.
            BaseComposite bc = this.getBaseComposite();
            if (bc != null) {
                Attribute a = bc.getAttribute(name);
                if (a != null) {
                    return a;
                }
            }
        }
        // Only the rule-box branches set value, so a name the graph object or composite cannot
        // resolve ends at null.
        if (value != null) {
            try {
                AttributeFactory factory = AttributeFactory.newInstance();
                return factory.newAttribute(name, value, constraint);
            }
            catch (Exception exception) {
            }
        }
        return null;
    }

    /**
     * Only name and value are passed on; the attribute's own constraint is not applied here.
     */
    public void setAttribute(Attribute attr) throws IllegalValueException, ConstraintViolationException {
        if (attr == null) {
            throw new InvalidArgumentException("can't set attribute. reason: given attribute must not be null");
        }
        this.setAttributeValue(attr.getName(), attr.getValue());
    }

    /**
     * Null both for unknown names and for attributes whose value is null.
     */
    public Object getAttributeValue(String name) {
        Attribute a = this.getAttribute(name);
        if (a != null) {
            return a.getValue();
        }
        return null;
    }

    /**
     * Writes go through the same first-segment routing as getAttribute, except that whole
     * categories are replaced through a full getAttributes/setAttributes round trip.
     */
    public void setAttributeValue(String name, Object value) throws IllegalValueException, ConstraintViolationException {
        Attribute a;
        AttributeSet attrset;
        String attrSetName;
        String localName;
        if (name == null) {
            throw new InvalidArgumentException("can't set attribute value. reason: given attribute name must not be null");
        }
        if (name.indexOf(":") != -1) {
            throw new InvalidArgumentException("the name must not contain the AttributeSet.SEPARATOR, use '.' instead!");
        }
        // Same normalization as getAttribute; localName is the part after the first separator, or
        // the whole name when there is none.
        String normalized = name.replace('.', ':');
        attrSetName = name;
        localName = normalized;
        if (normalized.indexOf(AttributeSet.SEPARATOR) != -1) {
            attrSetName = normalized.substring(0, normalized.indexOf(AttributeSet.SEPARATOR));
            localName = normalized.substring(normalized.indexOf(AttributeSet.SEPARATOR) + 1);
        }
        // A name that currently resolves to an AttributeSet is a category. A category can only be
        // replaced by another AttributeSet.
        if (this.isKnownCategoryName(name)) {
            if (value instanceof AttributeSet) {
                attrset = this.getAttributes();
                // Finds the category inside the combined set and writes the whole set back, so a
                // single bulk event covers the change. If the path is not found, the routing below
                // runs instead.
                a = AttributeOperations.findByPath(attrset, localName);
                if (a != null) {
                    a.setValue(value);
                    this.setAttributes(attrset);
                    return;
                }
            } else {
                throw new IllegalValueException("Value must be of type AttributeSet when setting a category attribute!");
            }
        }
        // In the rule box only the "Rule" leaf is writable, and the value must be a String or the
        // cast fails; other leaves are ignored.
        if (attrSetName.equals(this instanceof VisualEdge ? "Edge Rule" : "Node Rule")) {
            if (localName.equals("Rule")) {
                this.setRule((String)value);
            }
        } else if (attrSetName.equals(this instanceof VisualEdge ? "Edge" : "Node") || attrSetName.equals("Custom")) {
            // Without a graph object the write is dropped silently.
            GraphObject graphobject = this.getGraphObject();
            if (graphobject != null) {
                graphobject.setAttributeValue(name, value);
            }
        } else {
            // The composite receives every name with another first segment; without a composite
            // the write is dropped.
            BaseComposite bc = this.getBaseComposite();
            if (bc != null) {
                bc.setAttributeValue(name, value);
            }
        }
    }

    /**
     * Always throws; attribute types are not exposed by visual objects.
     */
    public AttributeType getAttributeType(String name) {
        throw new UnsupportedMethodException("operation not supported!!");
    }

    /**
     * Merges graph object attributes, then the rule box (only when a rule is set), then a "Layout"
     * entry, then the composite's attributes. Each merge works on the result of the previous one.
     */
    public AttributeSet getAttributes() {
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet attrset = factory.newAttributeSet();
        try {
            AttributeSet layoutset;
            AttributeSet mattrset;
            AttributeSet gattrset;
            if (this.graphobject != null && (gattrset = this.graphobject.getAttributes()) != null) {
                attrset = (AttributeSet)attrset.merge(gattrset);
            }
            if (this.rule != null) {
                AttributeSet boxset = this.createRuleAttributeSet(factory);
                attrset = (AttributeSet)attrset.merge(boxset);
            }
            if ((layoutset = this.getLayoutAttributeSet()) != null) {
                // The layout set is added as one nested "Layout" attribute, not merged flat like
                // the other sources.
                attrset.add(factory.newAttribute("Layout", layoutset));
            }
            if (this.basecomposite != null && (mattrset = this.basecomposite.getAttributes()) != null) {
                attrset = (AttributeSet)attrset.merge(mattrset);
            }
        }
        catch (AttributeException e) {
        }
        catch (ConstraintViolationException e) {
        }
        // If an attribute error occurs, the set built up to the last successful step is returned.
        return attrset;
    }

    /**
     * Requires a non-null set, since attributes.get is called on it. The graph object and
     * composite emit change events back to this object while they apply the set, and these are
     * buffered and fired as one event at the end.
     */
    public void setAttributes(AttributeSet attributes) {
        // Set before any child is touched, so attributesChanged buffers instead of forwarding.
        // Leaving these flags out would fire one event per child change and then the combined one.
        this.updatingAttributes = true;
        this.collectChangedGraphObjectAttributes = true;
        this.collectChangedCompositeAttributes = true;
        AttributeFactory factory = null;
        AttributeSet attributablevalues = null;
        AttributeSet treevalues = null;
        AttributeSet gotreevalues = null;
        // Without an enabled listener, no buffers are allocated and attributesChanged skips
        // collection, but updatingAttributes still suppresses per-child forwarding.
        if (this.canFireAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributablevalues = factory.newAttributeSet();
            treevalues = factory.newAttributeSet();
            gotreevalues = factory.newAttributeSet();
            this.attributeschanged_graphobject_tablelike = factory.newAttributeSet();
            this.attributeschanged_graphobject_treelike = factory.newAttributeSet();
            this.attributeschanged_composite_tablelike = factory.newAttributeSet();
            this.attributeschanged_composite_treelike = factory.newAttributeSet();
            this.attribute2oldvalue_tablelike = new HashMap();
            this.attribute2oldvalue_treelike = new HashMap();
        }
        if (this.graphobject != null) {
            this.graphobject.setAttributes(attributes);
        }
        // The rule is read from the box's "Rule" entry through toString, so any value type is
        // accepted.
        Attribute attr = attributes.get(this instanceof VisualEdge ? "Edge Rule" : "Node Rule");
        if (attr != null && attr.getValue() instanceof AttributeSet) {
            Attribute aruleAttr;
            AttributeSet arset = (AttributeSet)attr.getValue();
            if (arset != null && (aruleAttr = arset.get("Rule")) != null) {
                this.setRule(aruleAttr.getValue().toString());
            }
        }
        // replace is false here, so this only updates layout attributes that already exist and
        // never creates them from scratch.
        if ((attr = attributes.get("Layout")) != null && attr.getValue() instanceof AttributeSet) {
            this.updateLayoutAttributes(attr, gotreevalues, attributablevalues, false);
        }
        if (this.basecomposite != null) {
            this.basecomposite.setAttributes(attributes);
        }
        // Both graph-object buffers must be non-empty before any of their entries are moved into
        // the outgoing sets; if either is empty, both are dropped.
        if (this.attributeschanged_graphobject_tablelike != null && this.attributeschanged_graphobject_tablelike.size() > 0 && this.attributeschanged_graphobject_treelike != null && this.attributeschanged_graphobject_treelike.size() > 0) {
            for (Iterator it = this.attributeschanged_graphobject_tablelike.iterator(); it.hasNext();) {
                attr = (Attribute)it.next();
                // Entries are removed while draining, and the buffers are nulled just below, so
                // nothing carries over into the next bulk update.
                it.remove();
                try {
                    attributablevalues.add(attr);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
            Iterator it = this.attributeschanged_graphobject_treelike.iterator();
            while (it.hasNext()) {
                attr = (Attribute)it.next();
                it.remove();
                try {
                    treevalues.add(attr);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
        }
        // Nulling the buffers stops later events, outside a bulk update, from being collected.
        this.attributeschanged_graphobject_tablelike = null;
        this.attributeschanged_graphobject_treelike = null;
        // Same both-non-empty rule for the composite buffers.
        if (this.attributeschanged_composite_tablelike != null && this.attributeschanged_composite_tablelike.size() > 0 && this.attributeschanged_composite_treelike != null && this.attributeschanged_composite_treelike.size() > 0) {
            for (Iterator it = this.attributeschanged_composite_tablelike.iterator(); it.hasNext();) {
                attr = (Attribute)it.next();
                it.remove();
                try {
                    attributablevalues.add(attr);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
            Iterator it = this.attributeschanged_composite_treelike.iterator();
            while (it.hasNext()) {
                attr = (Attribute)it.next();
                it.remove();
                try {
                    treevalues.add(attr);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
        }
        this.attributeschanged_composite_tablelike = null;
        this.attributeschanged_composite_treelike = null;
        // Child trees are wrapped under the object's label, e.g. label "n1" gives n1 -> {ModelNode
        // -> ..., Composite -> ...}, next to any layout entry already in gotreevalues.
        if (treevalues != null && treevalues.size() > 0) {
            try {
                if (this.graphobject != null) {
                    gotreevalues.add(factory.immutableAttribute(factory.newAttribute(this.graphobject.getLabel(), factory.immutableAttributeSet(treevalues))));
                } else {
                    gotreevalues.add(factory.immutableAttribute(factory.newAttribute(this.basecomposite.getName(), factory.immutableAttributeSet(treevalues))));
                }
            }
            catch (IllegalAttributeException e) {
            }
            catch (ConstraintViolationException e) {
            }
            catch (IllegalNameException e) {
            }
            catch (IllegalValueException e) {
            }
        }
        // Flags are cleared before firing, so listeners that react by changing this object are
        // forwarded normally instead of being buffered.
        this.collectChangedGraphObjectAttributes = false;
        this.collectChangedCompositeAttributes = false;
        this.updatingAttributes = false;
        // If either collected set is empty, fireAttributesChanged drops the event, so a bulk write
        // that changed nothing sends nothing. With no buffers, both sets are null and only the
        // owning graph is told.
        this.fireAttributesChanged(attributablevalues != null ? factory.immutableAttributeSet(attributablevalues) : null, gotreevalues != null ? factory.immutableAttributeSet(gotreevalues) : null, this.attribute2oldvalue_tablelike, this.attribute2oldvalue_treelike);
        // The old-value maps belong to this one event and are released after firing.
        this.attribute2oldvalue_tablelike = null;
        this.attribute2oldvalue_treelike = null;
    }

    /**
     * Builds label -> {ModelEdge or ModelNode, ViewEdge or ViewNode {Rule, Layout}, Composite, and
     * for subgraphs Layout}. setAttributesTree reads this same layout back.
     */
    public AttributeSet getAttributesTree() {
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet attrset = factory.newAttributeSet();
        AttributeSet vattrset = factory.newAttributeSet();
        try {
            AttributeSet gattrset;
            AttributeSet gtrset;
            AttributeSet mtrset;
            // vattrset is added empty and filled afterwards; the label comes from getVGOLabel, so
            // either a graph object or a composite must be present.
            attrset.add(factory.newAttribute(this.getVGOLabel(), vattrset));
            if (this.graphobject != null && (gtrset = this.graphobject.getAttributesTree()) != null) {
                // A graph object that is neither an Edge nor a Node is left out of the tree.
                if (this.graphobject instanceof Edge) {
                    vattrset.add(factory.newAttribute("ModelEdge", gtrset));
                } else if (this.graphobject instanceof Node) {
                    vattrset.add(factory.newAttribute("ModelNode", gtrset));
                }
            }
            gattrset = this.getLayoutAttributeSet();
            // The view box appears only when a rule or layout attributes exist; the constraint is
            // attached only when one is available.
            if (this.rule != null || gattrset != null) {
                AttributeSet boxset = factory.newAttributeSet();
                if (this.rule != null) {
                    Constraint c = this.getRulesEnumConstraint();
                    if (c != null) {
                        boxset.add(factory.newAttribute("Rule", this.rule, c));
                    } else {
                        boxset.add(factory.newAttribute("Rule", this.rule));
                    }
                }
                if (gattrset != null) {
                    boxset.add(factory.newAttribute("Layout", gattrset));
                }
                // Objects that are neither VisualEdge nor VisualNode get no view box, even when a
                // rule is set.
                if (this instanceof VisualEdge) {
                    vattrset.add(factory.newAttribute("ViewEdge", boxset));
                } else if (this instanceof VisualNode) {
                    vattrset.add(factory.newAttribute("ViewNode", boxset));
                }
            }
            if (this.basecomposite != null && (mtrset = this.basecomposite.getAttributesTree()) != null) {
                vattrset.add(factory.newAttribute("Composite", mtrset));
            }
            // Subgraphs climb through enclosing DefaultVisualSubgraph containers to reach the view
            // that owns the layout controller.
            if (this instanceof VisualSubgraph) {
                VisualGraphObjectContainer container = this.getParentContainer();
                while (container instanceof DefaultVisualSubgraph) {
                    container = container.getParentContainer();
                }
                if (container instanceof VisualGraphView) {
                    LayoutController controller = ((VisualGraphView)container).getLayoutController();
                    if (controller != null) {
                        vattrset.add(factory.newAttribute("Layout", controller.getAttributesTree(this.getLayoutContext(), this.getEdgeLayoutContext())));
                        // Caches the controller, so getAttributesTree must run before the
                        // layout-context setters can report constrained values.
                        this.setLayoutController(controller);
                    }
                }
            }
        }
        catch (AttributeException e) {
        }
        catch (ConstraintViolationException e) {
        }
        return attrset;
    }

    /**
     * Inverse of getAttributesTree: finds this object's subtree by label and applies each part,
     * buffering child events as setAttributes does. A set without an entry for this object's label
     * is ignored.
     */
    public void setAttributesTree(AttributeSet attrset) {
        Attribute myattr;
        AttributeSet myattrset = null;
        if (this.graphobject != null) {
            myattr = attrset.get(this.graphobject.getLabel());
            if (myattr != null) {
                myattrset = (AttributeSet)myattr.getValue();
            }
        } else {
            // Without a graph object, the composite's name is the key, so the composite must
            // exist.
            myattr = attrset.get(this.basecomposite.getName());
            if (myattr != null) {
                myattrset = (AttributeSet)myattr.getValue();
            }
        }
        if (myattrset == null) {
            return;
        }
        // Flags and buffers are set up only after the subtree is found, so the early return above
        // leaves the object's state untouched.
        this.updatingAttributes = true;
        this.collectChangedGraphObjectAttributes = true;
        this.collectChangedCompositeAttributes = true;
        AttributeFactory factory = null;
        AttributeSet attributablevalues = null;
        AttributeSet treevalues = null;
        AttributeSet gotreevalues = null;
        if (this.canFireAttributableEvents()) {
            factory = AttributeFactory.newInstance();
            attributablevalues = factory.newAttributeSet();
            treevalues = factory.newAttributeSet();
            gotreevalues = factory.newAttributeSet();
            this.attributeschanged_graphobject_tablelike = factory.newAttributeSet();
            this.attributeschanged_graphobject_treelike = factory.newAttributeSet();
            this.attributeschanged_composite_tablelike = factory.newAttributeSet();
            this.attributeschanged_composite_treelike = factory.newAttributeSet();
            this.attribute2oldvalue_tablelike = new HashMap();
            this.attribute2oldvalue_treelike = new HashMap();
        }
        // Subgraph layout goes to the view's controller before any other part is applied, and the
        // view is refreshed without buffering.
        if (this instanceof VisualSubgraph && (myattr = myattrset.get("Layout")) != null) {
            VisualGraphObjectContainer container = this.getParentContainer();
            // Climbs past nested subgraphs; the container found is cast to VisualGraphView and
            // then DefaultVisualGraphView, so it must be of that type.
            while (container instanceof DefaultVisualSubgraph) {
                container = container.getParentContainer();
            }
            if (container != null) {
                LayoutController controller = ((VisualGraphView)container).getLayoutController();
                if (controller != null) {
                    controller.setAttributesTree((AttributeSet)myattr.getValue(), (VisualSubgraph)((Object)this));
                    ((DefaultVisualGraphView)container).updateView(false);
                }
            }
        }
        // Both ModelEdge and ModelNode are checked whatever the graph object's type, so whichever
        // entry is present is applied.
        if ((myattr = myattrset.get("ModelEdge")) != null && this.graphobject != null) {
            AttributeSet gattrset = (AttributeSet)myattr.getValue();
            this.graphobject.setAttributesTree(gattrset);
        }
        if ((myattr = myattrset.get("ModelNode")) != null && this.graphobject != null) {
            AttributeSet gattrset = (AttributeSet)myattr.getValue();
            this.graphobject.setAttributesTree(gattrset);
        }
        AttributeSet boxset = null;
        // Only a VisualEdge reads "ViewEdge"; every other object reads "ViewNode". Node rules go
        // through toString, while edge rules are cast to String.
        if (!(this instanceof VisualEdge)) {
            myattr = myattrset.get("ViewNode");
            if (myattr != null) {
                boxset = (AttributeSet)myattr.getValue();
                Attribute aruleAttr = boxset.get("Rule");
                if (aruleAttr != null) {
                    this.setRule(aruleAttr.getValue().toString());
                }
            }
        } else {
            myattr = myattrset.get("ViewEdge");
            if (myattr != null) {
                boxset = (AttributeSet)myattr.getValue();
                Attribute aruleAttr = boxset.get("Rule");
                if (aruleAttr != null) {
                    this.setRule((String)aruleAttr.getValue());
                }
            }
        }
        // Layout inside the view box only updates existing layout attributes, because replace is
        // false.
        if (boxset != null && (myattr = boxset.get("Layout")) != null && myattr.getValue() instanceof AttributeSet) {
            this.updateLayoutAttributes(myattr, gotreevalues, attributablevalues, false);
        }
        if ((myattr = myattrset.get("Composite")) != null && this.basecomposite != null) {
            AttributeSet mtrset = (AttributeSet)myattr.getValue();
            this.basecomposite.setAttributesTree(mtrset);
        }
        // Drained under the same both-non-empty rule as in setAttributes.
        if (this.attributeschanged_graphobject_tablelike != null && this.attributeschanged_graphobject_tablelike.size() > 0 && this.attributeschanged_graphobject_treelike != null && this.attributeschanged_graphobject_treelike.size() > 0) {
            for (Iterator it = this.attributeschanged_graphobject_tablelike.iterator(); it.hasNext();) {
                Attribute myalpha = (Attribute)it.next();
                it.remove();
                try {
                    attributablevalues.add(myalpha);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
            Iterator it = this.attributeschanged_graphobject_treelike.iterator();
            while (it.hasNext()) {
                Attribute myalpha = (Attribute)it.next();
                it.remove();
                try {
                    treevalues.add(myalpha);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
        }
        this.attributeschanged_graphobject_tablelike = null;
        this.attributeschanged_graphobject_treelike = null;
        if (this.attributeschanged_composite_tablelike != null && this.attributeschanged_composite_tablelike.size() > 0 && this.attributeschanged_composite_treelike != null && this.attributeschanged_composite_treelike.size() > 0) {
            for (Iterator it = this.attributeschanged_composite_tablelike.iterator(); it.hasNext();) {
                Attribute myalpha = (Attribute)it.next();
                it.remove();
                try {
                    attributablevalues.add(myalpha);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
            Iterator it = this.attributeschanged_composite_treelike.iterator();
            while (it.hasNext()) {
                Attribute myalpha = (Attribute)it.next();
                it.remove();
                try {
                    treevalues.add(myalpha);
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
            }
        }
        this.attributeschanged_composite_tablelike = null;
        this.attributeschanged_composite_treelike = null;
        if (treevalues != null && treevalues.size() > 0) {
            try {
                if (this.graphobject != null) {
                    gotreevalues.add(factory.immutableAttribute(factory.newAttribute(this.graphobject.getLabel(), factory.immutableAttributeSet(treevalues))));
                } else {
                    gotreevalues.add(factory.immutableAttribute(factory.newAttribute(this.basecomposite.getName(), factory.immutableAttributeSet(treevalues))));
                }
            }
            catch (IllegalAttributeException e) {
            }
            catch (ConstraintViolationException e) {
            }
            catch (IllegalNameException e) {
            }
            catch (IllegalValueException e) {
            }
        }
        // Cleared before the re-layout and the event, so events raised by them are forwarded
        // normally.
        this.collectChangedGraphObjectAttributes = false;
        this.collectChangedCompositeAttributes = false;
        this.updatingAttributes = false;
        // "Layout" reaches attributablevalues only when updateLayoutAttributes reported a change,
        // and that needs buffers, so with no listener no re-layout happens here.
        if (attributablevalues != null && (myattr = attributablevalues.get("Layout")) != null) {
            // re-layout the enclosing view when layout attributes changed
            VisualGraphObjectContainer parent = this.getParentContainer();
            // Climbs through enclosing subgraphs to the view; containers of other types stop the
            // walk and no layout runs.
            while (parent instanceof VisualSubgraph) {
                parent = ((VisualSubgraph)parent).getParentContainer();
            }
            if (parent instanceof DefaultVisualGraphView) {
                DefaultVisualGraphView container = (DefaultVisualGraphView)parent;
                container.performLayout();
                container.fireLayout();
                container.updateView(false);
            }
        }
        // Same firing rule as setAttributes: an empty flat or tree part suppresses the event.
        this.fireAttributesChanged(attributablevalues != null ? factory.immutableAttributeSet(attributablevalues) : null, gotreevalues != null ? factory.immutableAttributeSet(gotreevalues) : null, this.attribute2oldvalue_tablelike, this.attribute2oldvalue_treelike);
        this.attribute2oldvalue_tablelike = null;
        this.attribute2oldvalue_treelike = null;
    }

    public void addAttributableOnSetListener(AttributableOnSetListener listener) {
        // The multiplexer merges the new listener into the chain; fireAttributesChanged calls only
        // the combined head.
        this.attributableOnSetListener = AttributableOnSetEventMultiplexer.multiplex(this.attributableOnSetListener, listener);
    }

    /**
     * Leaves whatever chain remains after removal, null once all listeners are gone.
     */
    public void removeAttributableOnSetListener(AttributableOnSetListener listener) {
        this.attributableOnSetListener = AttributableOnSetEventMultiplexer.unmultiplex(this.attributableOnSetListener, listener);
    }

    /**
     * Also toggles the composite, so its events are gated at the source; the graph object is not
     * toggled.
     */
    public void enableAttributableEvents() {
        this.attributableEventsEnabled = true;
        if (this.basecomposite != null) {
            this.basecomposite.enableAttributableEvents();
        }
    }

    public void disableAttributableEvents() {
        this.attributableEventsEnabled = false;
        if (this.basecomposite != null) {
            this.basecomposite.disableAttributableEvents();
        }
    }

    public boolean areAttributableEventsEnabled() {
        return this.attributableEventsEnabled;
    }

    /**
     * Entry point for changes from the graph object, the composite and the primitives. During a
     * bulk update it only buffers; otherwise it rewraps the change under this object's label and
     * forwards it.
     */
    public void attributesChanged(AttributableOnSetEvent evt) {
        AttributeSet folder;
        AttributeSet changedAttributes;
        AttributeSet bm;
        Iterator itev;
        AttributeFactory factory;
        AttributableOnSet aos = evt.getAttributableOnSet();
        factory = AttributeFactory.newInstance();
        // Buffering happens only while the bulk flag is on and the buffers exist, which means a
        // listener was present when the bulk update began.
        if (this.collectChangedGraphObjectAttributes && aos instanceof GraphObject && this.attributeschanged_graphobject_tablelike != null && this.attributeschanged_graphobject_treelike != null) {
            GraphObject go = (GraphObject)aos;
            changedAttributes = evt.getChangedAttributes();
            // Clones each changed attribute so later changes at the source do not alter the
            // buffered copy; attributes that fail to clone or add are skipped.
            for (itev = changedAttributes.iterator(); itev.hasNext();) {
                Attribute a = (Attribute)itev.next();
                try {
                    this.attributeschanged_graphobject_tablelike.add((Attribute)a.clone());
                    continue;
                }
                catch (IllegalAttributeException e) {
                    continue;
                }
                catch (ConstraintViolationException e) {
                }
                catch (CloneNotSupportedException e) {
                }
            }
            // The changed tree is wrapped under ModelEdge or ModelNode, matching the keys
            // getAttributesTree uses. Old values from graph-object events are not recorded.
            folder = evt.getChangedAttributesTree();
            try {
                if (go instanceof Edge) {
                    this.attributeschanged_graphobject_treelike.add(factory.immutableAttribute(factory.newAttribute("ModelEdge", folder)));
                } else if (go instanceof Node) {
                    this.attributeschanged_graphobject_treelike.add(factory.immutableAttribute(factory.newAttribute("ModelNode", folder)));
                }
            }
            catch (IllegalAttributeException e) {
            }
            catch (IllegalNameException e) {
            }
            catch (IllegalValueException e) {
            }
            catch (ConstraintViolationException e) {
            }
        }
        // Composite events also contribute old values, which the buffering branch for graph
        // objects does not collect.
        if (this.collectChangedCompositeAttributes && aos instanceof BaseComposite && this.attributeschanged_composite_tablelike != null && this.attributeschanged_composite_treelike != null) {
            changedAttributes = evt.getChangedAttributes();
            if (changedAttributes != null) {
                for (itev = changedAttributes.iterator(); itev.hasNext();) {
                    Attribute a = (Attribute)itev.next();
                    try {
                        this.attributeschanged_composite_tablelike.add((Attribute)a.clone());
                        continue;
                    }
                    catch (IllegalAttributeException e) {
                        continue;
                    }
                    catch (ConstraintViolationException e) {
                    }
                    catch (CloneNotSupportedException e) {
                    }
                }
            }
            // Old flat values are stored under their original keys in the map sent with the
            // combined event.
            if (evt.hasOldValues()) {
                for (itev = evt.iteratorOldValues(); itev.hasNext();) {
                    String key = (String)itev.next();
                    this.attribute2oldvalue_tablelike.put(key, evt.getOldValue(key));
                }
            }
            // The composite's tree is wrapped under "Composite", matching getAttributesTree.
            if ((folder = evt.getChangedAttributesTree()) != null) {
                try {
                    this.attributeschanged_composite_treelike.add(factory.immutableAttribute(factory.newAttribute("Composite", folder)));
                }
                catch (IllegalAttributeException e) {
                }
                catch (IllegalNameException e) {
                }
                catch (IllegalValueException e) {
                }
                catch (ConstraintViolationException e) {
                }
            }
            if (evt.hasOldValuesTree()) {
                // Tree old-value keys get the object's label and "Composite" in front. For
                // example, label "n1" and path p become "n1" + SEPARATOR + "Composite" + SEPARATOR
                // + p.
                String prefix = this.graphobject != null ? this.graphobject.getLabel() : this.basecomposite.getName();
                for (Iterator oitev = evt.iteratorOldValuesTree(); oitev.hasNext();) {
                    String p = (String)oitev.next();
                    this.attribute2oldvalue_treelike.put(prefix + AttributeSet.SEPARATOR + "Composite" + AttributeSet.SEPARATOR + p, evt.getOldValueTree(p));
                }
            }
        }
        // During a bulk update the method stops after buffering; the bulk method fires the
        // combined event later.
        if (this.updatingAttributes) return;
        // Graph-object changes are forwarded without old values. Both the flat part and the
        // wrapped tree must be non-empty, or fireAttributesChanged drops the event.
        if (aos instanceof GraphObject) {
            AttributeSet changes = factory.newAttributeSet();
            bm = factory.newAttributeSet();
            folder = factory.newAttributeSet();
            GraphObject go = (GraphObject)aos;
            // Attributes are cloned into a fresh set, so the forwarded event does not share the
            // source's attribute objects.
            AttributeSet changes2 = evt.getChangedAttributes();
            if (changes2 != null) {
                Iterator it = changes2.iterator();
                while (it.hasNext()) {
                    try {
                        Attribute a = (Attribute)it.next();
                        changes.add((Attribute)a.clone());
                    }
                    catch (IllegalAttributeException e) {
                    }
                    catch (ConstraintViolationException e) {
                    }
                    catch (CloneNotSupportedException e) {
                    }
                }
            }
            // The tree is nested twice, label -> ModelNode/ModelEdge -> changes, mirroring the
            // layout of getAttributesTree.
            if ((changedAttributes = evt.getChangedAttributesTree()) != null) {
                try {
                    if (go instanceof Edge) {
                        folder.add(factory.immutableAttribute(factory.newAttribute("ModelEdge", changedAttributes)));
                    } else if (go instanceof Node) {
                        folder.add(factory.immutableAttribute(factory.newAttribute("ModelNode", changedAttributes)));
                    }
                }
                catch (IllegalAttributeException e) {
                }
                catch (IllegalNameException e) {
                }
                catch (IllegalValueException e) {
                }
                catch (ConstraintViolationException e) {
                }
            }
            // An empty folder leaves bm empty, and the empty set then suppresses the event.
            if (folder.size() > 0) {
                try {
                    if (this.graphobject != null) {
                        bm.add(factory.immutableAttribute(factory.newAttribute(this.graphobject.getLabel(), factory.immutableAttributeSet(folder))));
                    } else {
                        bm.add(factory.immutableAttribute(factory.newAttribute(this.basecomposite.getName(), factory.immutableAttributeSet(folder))));
                    }
                }
                catch (IllegalAttributeException e) {
                }
                catch (ConstraintViolationException e) {
                }
                catch (IllegalNameException e) {
                }
                catch (IllegalValueException e) {
                }
            }
            this.notifyAttributesChanged(factory.immutableAttributeSet(changes), factory.immutableAttributeSet(bm));
            return;
        }
        // Composite changes are forwarded with old values. An empty part is turned into null
        // rather than an empty set, so an event with only a flat or only a tree part still gets
        // through.
        if (aos instanceof BaseComposite) {
            AttributeSet changes = factory.newAttributeSet();
            bm = factory.newAttributeSet();
            folder = factory.newAttributeSet();
            // Collects old values for the flat changes, keyed by the plain attribute path.
            final HashMap folder_oldvalues = new HashMap();
            // Collects old values for the tree changes, keyed with the label and "Composite" in
            // front; read by the visitors below.
            final HashMap map3 = new HashMap();
            final AttributableOnSetEvent sourceEvent = evt;
            changedAttributes = evt.getChangedAttributes();
            if (changedAttributes != null) {
                itev = changedAttributes.iterator();
                while (itev.hasNext()) {
                    try {
                        Attribute a = (Attribute)itev.next();
                        changes.add((Attribute)a.clone());
                    }
                    catch (IllegalAttributeException e) {
                    }
                    catch (ConstraintViolationException e) {
                    }
                    catch (CloneNotSupportedException e) {
                    }
                }
                try {
                    // Walks every changed attribute and copies any old value the event holds for
                    // it; only enterAttribute does work.
                    AttributeCollectionVisitor acv = new AttributeCollectionVisitor(){
                        private final AbstractVisualGraphObject owner;
                        private final AttributableOnSetEvent event;
                        private final Map map2;
                        {
                            this.owner = AbstractVisualGraphObject.this;
                            this.event = sourceEvent;
                            this.map2 = folder_oldvalues;
                        }

                        public void beginVisit() throws VisitException {
                        }

                        public void endVisit() throws VisitException {
                        }

                        // The key is the visitor path plus the attribute name. For example, path
                        // "Shape" and attribute "width" give "Shape" + SEPARATOR + "width", and
                        // getOldValue is asked for that key.
                        public void enterAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException {
                            Object oldvalue = this.event.getOldValue(path + AttributeSet.SEPARATOR + attribute.getName());
                            if (oldvalue != null) {
                                this.map2.put(path + AttributeSet.SEPARATOR + attribute.getName(), oldvalue);
                            }
                        }

                        public void leaveAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException {
                        }

                        public void enterAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException {
                        }

                        public void leaveAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException {
                        }

                        // Accepting every attribute makes the visitor reach nested attributes at
                        // all levels.
                        public boolean acceptFilter(Attribute attribute, int nestingLevel, String path) {
                            return true;
                        }
                    };
                    changedAttributes.visit(acv);
                }
                catch (VisitException e) {
                }
            }
            AttributeSet changedAttributesTree = evt.getChangedAttributesTree();
            if (changedAttributesTree != null) {
                try {
                    // Unlike the graph-object branch, this "Composite" wrapper is not made
                    // immutable.
                    folder.add(factory.newAttribute("Composite", changedAttributesTree));
                }
                catch (IllegalAttributeException e) {
                }
                catch (IllegalNameException e) {
                }
                catch (IllegalValueException e) {
                }
                catch (ConstraintViolationException e) {
                }
            }
            if (folder.size() > 0) {
                try {
                    AttributeCollectionVisitor acv2;
                    // The label prefix comes from the graph object when present, otherwise from
                    // the composite's name, as in getVGOLabel.
                    if (this.graphobject != null) {
                        bm.add(factory.immutableAttribute(factory.newAttribute(this.graphobject.getLabel(), factory.immutableAttributeSet(folder))));
                        try {
                            acv2 = new AttributeCollectionVisitor(){
                                private final AbstractVisualGraphObject owner;
                                private final AttributableOnSetEvent event;
                                private final Map map2;
                                {
                                    this.owner = AbstractVisualGraphObject.this;
                                    this.event = sourceEvent;
                                    this.map2 = map3;
                                }

                                public void beginVisit() throws VisitException {
                                }

                                public void endVisit() throws VisitException {
                                }

                                // Looks up the old value by the unprefixed path but stores it
                                // under label + "Composite" + path, so keys match the forwarded
                                // tree.
                                public void enterAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException {
                                    Object oldvalue = this.event.getOldValue(path + AttributeSet.SEPARATOR + attribute.getName());
                                    if (oldvalue != null) {
                                        this.map2.put(AbstractVisualGraphObject.this.graphobject.getLabel() + AttributeSet.SEPARATOR + "Composite" + AttributeSet.SEPARATOR + path + AttributeSet.SEPARATOR + attribute.getName(), oldvalue);
                                    }
                                }

                                public void leaveAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException {
                                }

                                public void enterAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException {
                                }

                                public void leaveAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException {
                                }

                                public boolean acceptFilter(Attribute attribute, int nestingLevel, String path) {
                                    return true;
                                }
                            };
                            changedAttributesTree.visit(acv2);
                        }
                        catch (VisitException e) {
                        }
                    } else {
                        // Same as the branch above, with the composite's name as prefix because
                        // there is no graph object.
                        bm.add(factory.immutableAttribute(factory.newAttribute(this.basecomposite.getName(), factory.immutableAttributeSet(folder))));
                        try {
                            acv2 = new AttributeCollectionVisitor(){
                                private final AbstractVisualGraphObject owner;
                                private final AttributableOnSetEvent event;
                                private final Map map2;
                                {
                                    this.owner = AbstractVisualGraphObject.this;
                                    this.event = sourceEvent;
                                    this.map2 = map3;
                                }

                                public void beginVisit() throws VisitException {
                                }

                                public void endVisit() throws VisitException {
                                }

                                public void enterAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException {
                                    Object oldvalue = this.event.getOldValue(path + AttributeSet.SEPARATOR + attribute.getName());
                                    if (oldvalue != null) {
                                        this.map2.put(AbstractVisualGraphObject.this.basecomposite.getName() + AttributeSet.SEPARATOR + "Composite" + AttributeSet.SEPARATOR + path + AttributeSet.SEPARATOR + attribute.getName(), oldvalue);
                                    }
                                }

                                public void leaveAttribute(Attribute attribute, int nestingLevel, String path) throws VisitException {
                                }

                                public void enterAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException {
                                }

                                public void leaveAttributeCollection(AttributeCollection collection, int nestingLevel, String path) throws VisitException {
                                }

                                public boolean acceptFilter(Attribute attribute, int nestingLevel, String path) {
                                    return true;
                                }
                            };
                            changedAttributesTree.visit(acv2);
                        }
                        catch (VisitException e) {
                        }
                    }
                }
                catch (IllegalAttributeException e) {
                }
                catch (ConstraintViolationException e) {
                }
                catch (IllegalNameException e) {
                }
                catch (IllegalValueException e) {
                }
            }
            // Empty sets become null here, so the emptiness check in fireAttributesChanged does
            // not drop a change that has only one part.
            this.fireAttributesChanged(changes.size() == 0 ? null : factory.immutableAttributeSet(changes), bm.size() == 0 ? null : factory.immutableAttributeSet(bm), folder_oldvalues, map3);
            return;
        }
        // Sources of other kinds, such as primitives that are neither a GraphObject nor a
        // BaseComposite, lead to an event with no attribute sets and no old values.
        this.notifyAttributesChanged(null, null);
    }

    /**
     * Shortcut for events that carry no old values.
     */
    private final void notifyAttributesChanged(AttributeSet attributablevalues, AttributeSet treevalues) {
        this.fireAttributesChanged(attributablevalues, treevalues, null, null);
    }

    /**
     * Sends nothing when events are disabled or when a set is given but empty; null sets pass. The
     * owning graph is told first, then the listener chain.
     */
    private final void fireAttributesChanged(AttributeSet attributablevalues, AttributeSet treevalues, Map oldvalues_tablelike, Map oldvalues_treelike) {
        if (!this.attributableEventsEnabled || attributablevalues != null && attributablevalues.size() == 0 || treevalues != null && treevalues.size() == 0) {
            return;
        }
        if (this.visualGraph != null) {
            this.visualGraph.fireAttributableOnSetChanged(this, attributablevalues, treevalues);
        }
        if (this.attributableOnSetListener != null) {
            // The new event names this visual object as its source, so listeners see it and not
            // the graph object or composite that changed.
            this.attributableOnSetListener.attributesChanged(new AttributableOnSetEvent(2, this, attributablevalues, treevalues, oldvalues_tablelike, oldvalues_treelike));
        }
    }

    /**
     * Decides whether bulk updates allocate change buffers: only when events are enabled and a
     * listener is registered.
     */
    private final boolean canFireAttributableEvents() {
        if (this.attributableEventsEnabled && this.attributableOnSetListener != null) {
            return true;
        }
        return false;
    }

    public String toString() {
        // Needs a composite; called without one, it fails with a NullPointerException.
        return "basecomposite { " + this.basecomposite.toString() + " } boundingbox { " + this.basecomposite.getBoundingBox() + "}";
    }

    /**
     * Attaching decides which graph receives forwarded events and which containers
     * getParentContainer and getRootContainer report.
     */
    void setVisualGraphInternal(DefaultVisualGraph visualGraph) {
        this.visualGraph = visualGraph;
    }

    final DefaultVisualGraph getVisualGraphInternal() {
        return this.visualGraph;
    }

    /**
     * Null when detached or when the owning graph is not inside a subgraph.
     */
    final DefaultVisualSubgraph getVisualSubgraphInternal() {
        if (this.visualGraph == null) {
            return null;
        }
        return this.visualGraph.isInVisualSubgraph;
    }

    VisualGraph getVisualGraph() {
        return this.visualGraph;
    }

    /**
     * Requires a composite; adds this listener to each primitive the composite holds at the moment
     * of the call.
     */
    protected final void registerAttributableOnSetListenersOnPrimitives() {
        PrimitiveIterator it = this.basecomposite.getPrimitiveIterator();
        while (it.hasNext()) {
            Primitive prim = it.next();
            prim.addAttributableOnSetListener(this);
        }
    }

    /**
     * Overwrites the ID taken from the graph object; getUniqueID is unaffected.
     */
    public void setID(long l) {
        this.id = l;
    }

    /**
     * Null without a rule or a registry, even if a constraint was built earlier.
     */
    Constraint getRulesEnumConstraint() {
        if (this.rule == null || this.ruleregistry == null) {
            return null;
        }
        return this.rulesEnumConstraint;
    }

    /** Builds an enumeration constraint over the names of the registered rules matching this object's kind. */
    private final void updateRulesEnumConstraint() {
        ConstraintParser parser = new ConstraintParser();
        // Builds an expression like (value in ('R1' | 'R2')). A " | " goes before every name
        // except the first, detected by the buffer still ending in '('.
        StringBuffer buf = new StringBuffer();
        buf.append("(value in (");
        Iterator it = this.ruleregistry.iterator();
        do {
            if (!it.hasNext()) break;
            Rule rule = (Rule)it.next();
            // A VisualNode takes only NodeRule entries; the check below admits only EdgeRule
            // entries for a VisualEdge, and every other combination is skipped.
            if (this instanceof VisualNode && rule instanceof NodeRule) {
                if (buf.charAt(buf.length() - 1) != '(') buf.append(" | ");
                buf.append("'").append(rule.getName()).append("'");
                continue;
            }
            if (!(this instanceof VisualEdge) || !(rule instanceof EdgeRule)) continue;
            if (buf.charAt(buf.length() - 1) != '(') buf.append(" | ");
            buf.append("'").append(rule.getName()).append("'");
        } while (true);
        // With no matching rules the text is "(value in ())".
        buf.append("))");
        try {
            // If parsing fails, the previously cached constraint is kept.
            this.rulesEnumConstraint = parser.parse(buf.toString());
        }
        catch (ConstraintParserException e) {
        }
    }

    private void setLayoutController(LayoutController controller) {
        // The identity check keeps the cached controller when the same instance is passed again.
        if (this.layoutController != controller) {
            this.layoutController = controller;
        }
    }

    /**
     * Label used as the top-level key in attribute trees: the graph object's label, or the
     * composite's name when there is no graph object, so one of them must be set.
     */
    String getVGOLabel() {
        if (this.graphobject != null) {
            return this.graphobject.getLabel();
        }
        return this.basecomposite.getName();
    }

    /**
     * Returns {"Node Rule" or "Edge Rule" -> {"Rule" -> rule}}. The constraint may be null when no
     * registry is set.
     */
    private AttributeSet createRuleAttributeSet(AttributeFactory factory) throws IllegalAttributeException, IllegalNameException, IllegalValueException, ConstraintViolationException {
        AttributeSet attrset = factory.newAttributeSet();
        AttributeSet boxset = factory.newAttributeSet();
        Constraint c = this.getRulesEnumConstraint();
        boxset.add(factory.newAttribute("Rule", this.rule, c));
        attrset.add(factory.newAttribute(this instanceof VisualEdge ? "Edge Rule" : "Node Rule", boxset));
        return attrset;
    }

    /**
     * Merges a "Layout" attribute into the stored layout set and, when something changed and
     * buffers exist, records the change in both outgoing sets.
     */
    private void updateLayoutAttributes(Attribute attr, AttributeSet treevalues, AttributeSet attributablevalues, boolean replace) {
        try {
            AttributeSet as = (AttributeSet)attr.getValue();
            boolean hasChanges = false;
            // With replace false and no stored set, nothing happens, so only setLayoutAttributes
            // can create layout attributes.
            if (replace || this.layoutattributes != null) {
                if (this.layoutattributes == null) {
                    // The first layout set is stored as a clone of the input and always counts as
                    // a change.
                    this.layoutattributes = (AttributeSet)((AttributeCollection)as).clone();
                    hasChanges = true;
                } else {
                    // AttributeOperations.updateAttributes reports whether anything changed;
                    // replace passes through the caller's mode.
                    hasChanges = AttributeOperations.updateAttributes(this.layoutattributes, as, replace);
                }
            }
            // Callers allocate treevalues and attributablevalues together, so both are present
            // whenever treevalues is.
            if (hasChanges && treevalues != null) {
                String vgoLabel = this.getVGOLabel();
                String path = vgoLabel + AttributeSet.SEPARATOR;
                String path2 = this instanceof VisualEdge ? path + "ViewEdge" : path + "ViewNode";
                // The tree entry goes under label + SEPARATOR + "ViewEdge" or "ViewNode", matching
                // where getAttributesTree places the layout set.
                AttributeOperations.updateAttributeCollection(treevalues, AttributeOperations.createAttributeSetPath(path2, (Attribute)attr.clone()), true);
                // Adds a clone of the "Layout" attribute; setAttributesTree looks for this name to
                // decide on a re-layout.
                attributablevalues.add((Attribute)attr.clone());
            }
        }
        catch (Exception ex) {
            // Any failure is printed and swallowed, leaving the layout set partly updated and no
            // change recorded.
            ex.printStackTrace();
        }
    }

    /**
     * True when the name resolves, through getAttribute routing, to an AttributeSet value. For
     * example, "Node Rule" resolves to the rule box and is a category, while "Node Rule.Rule"
     * resolves to a String and is not.
     */
    protected boolean isKnownCategoryName(String name) {
        Object nodeEdgeSet = this.getAttributeValue(name);
        if (nodeEdgeSet instanceof AttributeSet) {
            return true;
        }
        return false;
    }
}
