/*
 * Turns one rule into a nested AttributeList. serialize writes a Name attribute and a Type
 * attribute, then a Properties sublist. That sublist first gets the six shared flags when the rule
 * is a GraphObjectRule, then the values from whichever of addGraphRuleValues, addNodeRuleValues or
 * addEdgeRuleValues matches the rule's class. These helpers read the rule held in the field and
 * rely on serialize having already checked its type. Attribute and constraint failures are
 * rethrown as SerializeException carrying the rule name.
 */
package com.fensanix.graph.rule.persistence;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.GraphObjectRule;
import com.fensanix.graph.rule.GraphRule;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.rule.Rule;

/**
 * Serializes rules.
 * 
 * 
 */
public class RuleSerializer implements Serializer
{
    /**
     * Rule being serialized, set once by the constructor; it must be non-null, because serialize
     * calls getName on it before any type check.
     */
    private Rule rule;
    
    public RuleSerializer(Rule rule)
    {
        this.rule = rule;
    }
    
    /**
     * Builds the result in a fixed order: Name, Type, Properties. For a NodeRule named n the top
     * list is Name=n, Type="NodeRule", Properties=[shared flags if it is a GraphObjectRule, then
     * the node values].
     */
    public AttributeList serialize() 
        throws SerializeException
    {
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeList values = factory.newAttributeList();
        
        try
        {
            values.add(factory.newAttribute("Name", rule.getName()));
            // GraphRule is tested before NodeRule and EdgeRule, so the first match in this order
            // decides the Type string. Any other rule class stops here with a SerializeException
            // and nothing is returned.
            if (rule instanceof GraphRule)
                values.add(factory.newAttribute("Type", "GraphRule"));
            else if (rule instanceof NodeRule)
                values.add(factory.newAttribute("Type", "NodeRule"));
            else if (rule instanceof EdgeRule)
                values.add(factory.newAttribute("Type", "EdgeRule"));
            else
                throw new SerializeException("can't serialize rule. reason: unknown type of rule");
            
            AttributeList list = factory.newAttributeList();
            
            // These six flags are added only when the rule is also a GraphObjectRule, and they
            // come before the type-specific values in the Properties list.
            if (rule instanceof GraphObjectRule)
            {
                list.add(createBooleanAttribute("Deletable", ((GraphObjectRule) rule).isDeletable()));
                list.add(createBooleanAttribute("Moveable", ((GraphObjectRule) rule).isMovable()));
                list.add(createBooleanAttribute("Selectable", ((GraphObjectRule) rule).isSelectable()));
                list.add(createBooleanAttribute("Resizable", ((GraphObjectRule) rule).isResizable()));
                list.add(createBooleanAttribute("Copyable", ((GraphObjectRule) rule).isCopyable()));
                list.add(createBooleanAttribute("Cutable", ((GraphObjectRule) rule).isCutable()));
            }
            
            // Uses the same test order as the Type choice above, so the values written match the
            // Type string; an unknown rule cannot reach this point because it already threw.
            if (rule instanceof GraphRule)
                addGraphRuleValues(list);
            else if (rule instanceof NodeRule)    
                addNodeRuleValues(list);
            else if (rule instanceof EdgeRule)    
                addEdgeRuleValues(list);
            // The whole sublist becomes the value of one Properties attribute, giving a two-level
            // structure.
            values.add(factory.newAttribute("Properties", list));
            
            return values;
        }
        catch (AttributeException ae)
        {
            // Rewraps the failure with the rule name and the original message; only the message
            // text is carried over.
            throw new SerializeException("Cannot create AttributeSet for " + rule.getName() + ". An AttributeException" +
                    " was thrown. " + ae.getMessage());
        }
        catch (ConstraintViolationException cve)
        {
            throw new SerializeException("Cannot create AttributeSet for " + rule.getName() + ". An ConstraintViolationException" +
                    " was thrown. " + cve.getMessage());
        }
    }

    /**
     * Appends the NodeRule settings to list. The cast below fails for any other rule class, so
     * this is only called after serialize has matched NodeRule. A null list is rejected before
     * anything is read.
     */
    final void addNodeRuleValues(AttributeList list)
        throws IllegalAttributeException, ConstraintViolationException, IllegalValueException, IllegalNameException
    {
        if (list == null)
            throw new IllegalAttributeException("null input list specified.");
        
        NodeRule r = (NodeRule) rule;
        
        // Degree and instance bounds are written as Integer attributes; every other setting in
        // this method is written as a Boolean attribute.
        list.add(createBooleanAttribute("ApplyDegreeHierarchical", r.applyDegreesHierarchical()));    
        list.add(createIntegerAttribute("IndegreeMinimum", r.getIndegreeMinimum()));
        list.add(createIntegerAttribute("IndegreeMaximum", r.getIndegreeMaximum()));
        list.add(createIntegerAttribute("OutdegreeMinimum", r.getOutdegreeMinimum()));
        list.add(createIntegerAttribute("OutdegreeMaximum", r.getOutdegreeMaximum()));
        
        list.add(createIntegerAttribute("InstanceMinimum", r.getInstanceMinimum()));
        list.add(createIntegerAttribute("InstanceMaximum", r.getInstanceMaximum()));
        
        list.add(createBooleanAttribute("ApplyCascadeNodeDeleteHierarchical", r.applyCascadeNodeDeleteHierarchical()));
        list.add(createBooleanAttribute("Cascade1To1NodeDelete", r.isCascade11NodeDelete()));
        list.add(createBooleanAttribute("CascadeDeleteEdges", r.isCascadeDeleteEdges()));
        
        list.add(createBooleanAttribute("DrawPorts", r.isDrawPorts()));
        list.add(createBooleanAttribute("DetachOnMove", r.isDetachOnMove()));
        
        list.add(createBooleanAttribute("ApplyEdgeSplitHierarchical", r.applyEdgeSplitHierarchical()));
        list.add(createBooleanAttribute("ProhibitEdgeSplits", r.isEdgeSplitProhibited()));
        
        list.add(createBooleanAttribute("AcceptOverlayEdgeCreation", r.isAcceptOverlayEdgeCreation())); 
        
        list.add(createBooleanAttribute("AcceptLooseNodesIfSubgraph", r.isAcceptLooseNodesIfSubgraph()));
        list.add(createBooleanAttribute("AcceptPasteIfSubgraph", r.isAcceptPasteIfSubgraph()));
        
       
        
        // The four handler names and the three string settings below are optional. Each one is
        // written only when its getter returns non-null, so the list can hold any subset of these
        // keys.
        String str;
        if ((str = r.getDropHandlerName()) != null)
            list.add(AttributeFactory.newInstance().newAttribute("DropHandlerName", r.getDropHandlerName()));
        if ((str = r.getNodeMovedInSubgraphHandlerName()) != null)
            list.add(AttributeFactory.newInstance().newAttribute("MovedInSubgraphHandlerName", r.getNodeMovedInSubgraphHandlerName()));
        if ((str = r.getSubgraphRemoveHandlerName()) != null)
            list.add(AttributeFactory.newInstance().newAttribute("SubgraphRemoveHandlerName", r.getSubgraphRemoveHandlerName()));
        if ((str = r.getVisualNodeOverlayIndicationHandlerName()) != null)
            list.add(AttributeFactory.newInstance().newAttribute("OverlayHandlerName", r.getVisualNodeOverlayIndicationHandlerName()));
        
        if ( (str = r.getLegalSubgraphsAsString()) != null)
            list.add(AttributeFactory.newInstance().newAttribute("LegalSubgraphs", str));
        if ( (str = r.getDisallowEdgeSplitRule()) != null)
            list.add(AttributeFactory.newInstance().newAttribute("DisallowEdgeSplitRule", str));
        if ( (str = r.getOverlayEdgeCreation()) != null)
            list.add(AttributeFactory.newInstance().newAttribute("OverlayEdgeCreation", str));
        }
    
    /**
     * Appends the EdgeRule settings: two detach flags, the insert mode as the string from
     * edgeinsertMode2String, and the snap distance. Like the node variant, it rejects a null list
     * and assumes the rule is an EdgeRule.
     */
    final void addEdgeRuleValues(AttributeList list)
        throws IllegalAttributeException, ConstraintViolationException, IllegalValueException, IllegalNameException
    {
        if (list == null)
        {
            throw new IllegalAttributeException("null input list specified.");
        }
        AttributeFactory factory = AttributeFactory.newInstance();
        EdgeRule r = (EdgeRule) rule;
        
        list.add(createBooleanAttribute("DetachableSource", r.isDetachableSource()));
        list.add(createBooleanAttribute("DetachableTarget", r.isDetachableTarget()));
        list.add(factory.newAttribute("EdgeInsertMode", EdgeRule.edgeinsertMode2String(r.getEdgeInsertMode())));     
        // The distance is passed through Metric.SOLE_METRIC.convertMetricExpression with the
        // arguments shown and stored as the string form of the result, not as a number.
        list.add(factory.newAttribute("SnapToPortDistance", Metric.SOLE_METRIC.convertMetricExpression(r.getSnapToPortDistance(), 65536, 0).toString()));
    }

    /**
     * Appends the GraphRule settings: the autospace mode as a string, two flags, two optional
     * strings written only when non-null, and the edge split tolerance last.
     */
    final void addGraphRuleValues(AttributeList list)
        throws IllegalAttributeException, ConstraintViolationException, IllegalValueException, IllegalNameException
    {
        if (list == null)
        {
            throw new IllegalAttributeException("null input list specified.");
        }
        AttributeFactory factory = AttributeFactory.newInstance();
        GraphRule r = (GraphRule) rule;
        
        list.add(factory.newAttribute("AutoSpaceMode", GraphRule.autospaceMode2String(r.getAutoSpaceMode())));   
        list.add(createBooleanAttribute("EdgeInsertSinglePosition", r.isEdgeInsertSinglePosition()));
        list.add(createBooleanAttribute("AcceptLooseObjects", r.isAcceptLooseObjects()));    
        
        String str;
        if ((str = r.getDropHandlerName()) != null)
            list.add(factory.newAttribute("DropHandlerName", str));
        if ( (str = r.getLegalCrossVisualSubgraphEdgeSplitsAsString()) != null)
            list.add(factory.newAttribute("LegalCrossVisualSubgraphs", str));
        
        // Converted the same way as SnapToPortDistance in addEdgeRuleValues and stored as a
        // string.
        list.add(factory.newAttribute("EdgeSplitTolerance", Metric.SOLE_METRIC.convertMetricExpression(r.getEdgeSplitTolerance(), 65536, 0).toString()));
    }

    /**
     * Boxes value into an Integer so the attribute carries an object value.
     */
    final Attribute createIntegerAttribute(String name, int value) 
        throws IllegalValueException, IllegalNameException, ConstraintViolationException
    {
        return AttributeFactory.newInstance().newAttribute(name, new Integer(value));
    }
    
    /**
     * Maps the primitive to the shared Boolean.TRUE or Boolean.FALSE constant.
     */
    final Attribute createBooleanAttribute(String name, boolean value)
        throws IllegalValueException, IllegalNameException, ConstraintViolationException
    {
        return AttributeFactory.newInstance().newAttribute(name, value ? Boolean.TRUE : Boolean.FALSE);    
    }
}
