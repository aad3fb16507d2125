package com.fensanix.graph.rule.persistence;

import static com.fensanix.graph.rule.persistence.RuleConstants.*;

import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.metric.Metric;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.generic.util.metric.MetricExpressionParser;
import com.fensanix.generic.util.metric.MetricExpressionParserException;
import com.fensanix.graph.rule.AbstractGraphObjectRule;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.GraphRule;
import com.fensanix.graph.rule.NodeRule;
import com.fensanix.graph.view.InteractionSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Consumer;

/**
 * Builds rules from the lists that RuleSerializer writes.
 * 
 * 
 */
public class RuleBuilder implements Builder
{
    public RuleBuilder()
    {
    }

    /**
     * Reads "Name" and "Type" (NodeRule, EdgeRule or GraphRule) and returns a new rule of that type
     * with the "Properties" applied through its setters. A property that is absent keeps the
     * default of the rule's constructor, and so does every property when "Properties" is absent.
     * A missing name or type, an unknown type or an invalid property value gives a BuildException.
     */
    public Object build(AttributeList list)
        throws BuildException
    {
        String name = (String) BuilderUtilities.getAttributeValue(list, NAME, String.class);
        String type = (String) BuilderUtilities.getAttributeValue(list, TYPE, String.class);
        AttributeList properties = (AttributeList) BuilderUtilities.getAttributeValueMayBeNull(list, PROPERTIES,
                AttributeList.class);
        if (properties == null)
            properties = AttributeFactory.newInstance().newAttributeList();
        
        try
        {
            if (type.equals(NODERULE))
                return buildNodeRule(name, properties);
            if (type.equals(EDGERULE))
                return buildEdgeRule(name, properties);
            if (type.equals(GRAPHRULE))
                return buildGraphRule(name, properties);
        }
        catch (InvalidArgumentException e)
        {
            throw new BuildException("can't build rule " + name + ". reason: " + e.getMessage());
        }
        throw new BuildException("can't build rule " + name + ". reason: unknown type of rule \"" + type + "\"");
    }

    final NodeRule buildNodeRule(String name, AttributeList p)
        throws BuildException
    {
        NodeRule r = new NodeRule(name);
        applyGraphObjectRuleValues(r, p);
        
        applyBoolean(p, APPLYDEGREESHIERARCHICAL, r::setApplyDegreesHierarchical);
        applyInteger(p, INDEGREEMIN, r::setIndegreeMinimum);
        applyInteger(p, INDEGREEMAX, r::setIndegreeMaximum);
        applyInteger(p, OUTDEGREEMIN, r::setOutdegreeMinimum);
        applyInteger(p, OUTDEGREEMAX, r::setOutdegreeMaximum);
        applyInteger(p, INSTANCEMIN, r::setInstanceMinimum);
        applyInteger(p, INSTANCEMAX, r::setInstanceMaximum);
        
        applyBoolean(p, APPLYCASCADENODEDELETEHIERARCHICAL, r::setApplyCascadeNodeDeleteHierarchical);
        applyBoolean(p, CASCADE1TO1NODEDELETE, r::setCascade11NodeDelete);
        applyBoolean(p, CASCADEDELETEEDGES, r::setCascadeDeleteEdges);
        applyBoolean(p, DRAWPORTS, r::setDrawPorts);
        applyBoolean(p, DETACHONMOVE, r::setDetachOnMove);
        applyBoolean(p, APPLYEDGESPLITHIERARCHICAL, r::setApplyEdgeSplitHierarchical);
        applyBoolean(p, PROHIBITEDGESPLITS, r::setEdgeSplitProhibited);
        applyBoolean(p, ACCEPTOVERLAYEDGECREATION, r::setAcceptOverlayEdgeCreation);
        applyBoolean(p, ACCEPTLOOSENODESIFSUBGRAPH, r::setAcceptLooseNodesIfSubgraph);
        applyBoolean(p, ACCEPTPASTEIFSUBGRAPH, r::setAcceptPasteIfSubgraph);
        
        applyString(p, DROPHANDLERNAME, r::setDropHandlerName);
        applyString(p, NODEMOVEDINSUBGRAPHHANDLERNAME, r::setNodeMovedInSubgraphHandlerName);
        applyString(p, SUBGRAPHREMOVEHANDLERNAME, r::setSubgraphRemoveHandlerName);
        applyString(p, OVERLAYHANDLERNAME, r::setVisualNodeOverlayIndicationHandlerName);
        applyString(p, LEGALSUBGRAPHS, s -> r.setLegalSubgraphs(new HashSet(split(s))));
        applyString(p, DISALLOWEDGESPLITRULE, r::setDisallowEdgeSplitRule);
        applyString(p, OVERLAYEDGECREATION, r::setOverlayEdgeCreation);
        return r;
    }

    final EdgeRule buildEdgeRule(String name, AttributeList p)
        throws BuildException
    {
        EdgeRule r = new EdgeRule(name);
        applyGraphObjectRuleValues(r, p);
        
        applyBoolean(p, DETACHABLESOURCE, r::setDetachableSource);
        applyBoolean(p, DETACHABLETARGET, r::setDetachableTarget);
        // An unknown mode name maps to -1, which the setter rejects.
        applyString(p, EDGEINSERTMODE, s -> r.setEdgeInsertMode(InteractionSettings.string2edgeinsertMode(s)));
        applyLength(p, SNAPTOPORTDISTANCE, r::setSnapToPortDistance);
        return r;
    }

    final GraphRule buildGraphRule(String name, AttributeList p)
        throws BuildException
    {
        GraphRule r = new GraphRule(name);
        
        applyString(p, AUTOSPACEMODE, s -> r.setAutoSpaceMode(GraphRule.string2autospaceMode(s)));
        applyBoolean(p, EDGEINSERTSINGLEPOSITION, r::setEdgeInsertSinglePosition);
        applyBoolean(p, ACCEPTLOOSEOBJECTS, r::setAcceptLooseObjects);
        applyString(p, DROPHANDLERNAME, r::setDropHandlerName);
        applyString(p, LEGALCROSSVISUALSUBGRAPHEDGES, s -> r.setLegalCrossVisualSubgraphEdgeSplits(split(s)));
        applyLength(p, EDGESPLITTOLERANCE, r::setEdgeSplitTolerance);
        return r;
    }

    /**
     * The six flags shared by node and edge rules; "Moveable" sets the movable flag.
     */
    final void applyGraphObjectRuleValues(AbstractGraphObjectRule r, AttributeList p)
        throws BuildException
    {
        applyBoolean(p, DELETABLE, r::setDeletable);
        applyBoolean(p, MOVEABLE, r::setMovable);
        applyBoolean(p, SELECTABLE, r::setSelectable);
        applyBoolean(p, RESIZABLE, r::setResizable);
        applyBoolean(p, COPYABLE, r::setCopyable);
        applyBoolean(p, CUTABLE, r::setCutable);
    }

    /**
     * The names of a comma-separated list, trimmed; empty names are dropped, so "" gives none.
     */
    static final List split(String names)
    {
        List result = new ArrayList();
        for (StringTokenizer st = new StringTokenizer(names, ","); st.hasMoreTokens();)
        {
            String token = st.nextToken().trim();
            if (token.length() > 0)
                result.add(token);
        }
        return result;
    }

    static final void applyBoolean(AttributeList p, String key, Consumer<Boolean> setter)
        throws BuildException
    {
        Boolean value = (Boolean) BuilderUtilities.getAttributeValueMayBeNull(p, key, Boolean.class);
        if (value != null)
            setter.accept(value);
    }

    static final void applyInteger(AttributeList p, String key, Consumer<Integer> setter)
        throws BuildException
    {
        Integer value = (Integer) BuilderUtilities.getAttributeValueMayBeNull(p, key, Integer.class);
        if (value != null)
            setter.accept(value);
    }

    static final void applyString(AttributeList p, String key, Consumer<String> setter)
        throws BuildException
    {
        String value = (String) BuilderUtilities.getAttributeValueMayBeNull(p, key, String.class);
        if (value != null)
            setter.accept(value);
    }

    /**
     * Applies a length given as a metric expression such as "0.5cm" (or a MetricExpression value),
     * converted to coordinate units and rounded.
     */
    static final void applyLength(AttributeList p, String key, Consumer<Integer> setter)
        throws BuildException
    {
        Object value = BuilderUtilities.getAttributeValueMayBeNull(p, key, Object.class);
        if (value == null)
            return;
        try
        {
            MetricExpression length = value instanceof MetricExpression ? (MetricExpression) value
                    : MetricExpressionParser.parse(value.toString());
            setter.accept((int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(length, 65536)));
        }
        catch (MetricExpressionParserException e)
        {
            throw new BuildException("invalid length for " + key + ": " + e.getMessage());
        }
    }
}
