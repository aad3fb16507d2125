/*
 * Turns one attribute list into a NodeRule, EdgeRule or GraphRule. build reads the required name
 * and type and the optional property list, then dispatches on the type to a builder. Each builder
 * constructs the rule and copies each present property through its setter, using the generic apply
 * helper for plain values and applyLength for metric lengths. Node and edge rules also receive the
 * six shared flags from applyGraphObjectRuleValues; graph rules do not. Setter errors surface as
 * BuildException, so callers deal with a single exception type.
 */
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
    /**
     * The builder holds no fields, so one instance can build any number of lists.
     */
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
        // An empty list stands in for a missing one, so the builders can call apply without
        // checking for null.
        AttributeList properties = (AttributeList) BuilderUtilities.getAttributeValueMayBeNull(list, PROPERTIES,
                AttributeList.class);
        if (properties == null)
            properties = AttributeFactory.newInstance().newAttributeList();
        
        // Only the builders run inside the try. An InvalidArgumentException raised by a setter is
        // rethrown as a BuildException that names the rule.
        try
        {
            // The match is exact and case-sensitive, so "noderule" in place of NODERULE falls
            // through to the unknown-type error.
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
        // Reached only when none of the three type names matched.
        throw new BuildException("can't build rule " + name + ". reason: unknown type of rule \"" + type + "\"");
    }

    final NodeRule buildNodeRule(String name, AttributeList p)
        throws BuildException
    {
        NodeRule r = new NodeRule(name);
        applyGraphObjectRuleValues(r, p);
        
        apply(p, APPLYDEGREESHIERARCHICAL, Boolean.class, r::setApplyDegreesHierarchical);
        apply(p, INDEGREEMIN, Integer.class, r::setIndegreeMinimum);
        apply(p, INDEGREEMAX, Integer.class, r::setIndegreeMaximum);
        apply(p, OUTDEGREEMIN, Integer.class, r::setOutdegreeMinimum);
        apply(p, OUTDEGREEMAX, Integer.class, r::setOutdegreeMaximum);
        apply(p, INSTANCEMIN, Integer.class, r::setInstanceMinimum);
        apply(p, INSTANCEMAX, Integer.class, r::setInstanceMaximum);
        
        apply(p, APPLYCASCADENODEDELETEHIERARCHICAL, Boolean.class, r::setApplyCascadeNodeDeleteHierarchical);
        apply(p, CASCADE1TO1NODEDELETE, Boolean.class, r::setCascade11NodeDelete);
        apply(p, CASCADEDELETEEDGES, Boolean.class, r::setCascadeDeleteEdges);
        apply(p, DRAWPORTS, Boolean.class, r::setDrawPorts);
        apply(p, DETACHONMOVE, Boolean.class, r::setDetachOnMove);
        apply(p, APPLYEDGESPLITHIERARCHICAL, Boolean.class, r::setApplyEdgeSplitHierarchical);
        apply(p, PROHIBITEDGESPLITS, Boolean.class, r::setEdgeSplitProhibited);
        apply(p, ACCEPTOVERLAYEDGECREATION, Boolean.class, r::setAcceptOverlayEdgeCreation);
        apply(p, ACCEPTLOOSENODESIFSUBGRAPH, Boolean.class, r::setAcceptLooseNodesIfSubgraph);
        apply(p, ACCEPTPASTEIFSUBGRAPH, Boolean.class, r::setAcceptPasteIfSubgraph);
        
        apply(p, DROPHANDLERNAME, String.class, r::setDropHandlerName);
        apply(p, NODEMOVEDINSUBGRAPHHANDLERNAME, String.class, r::setNodeMovedInSubgraphHandlerName);
        apply(p, SUBGRAPHREMOVEHANDLERNAME, String.class, r::setSubgraphRemoveHandlerName);
        apply(p, OVERLAYHANDLERNAME, String.class, r::setVisualNodeOverlayIndicationHandlerName);
        // Duplicates collapse in the set. For example, "x, y,x" splits to [x, y, x] and is stored
        // as {x, y}.
        apply(p, LEGALSUBGRAPHS, String.class, s -> r.setLegalSubgraphs(new HashSet(split(s))));
        apply(p, DISALLOWEDGESPLITRULE, String.class, r::setDisallowEdgeSplitRule);
        apply(p, OVERLAYEDGECREATION, String.class, r::setOverlayEdgeCreation);
        return r;
    }

    final EdgeRule buildEdgeRule(String name, AttributeList p)
        throws BuildException
    {
        EdgeRule r = new EdgeRule(name);
        applyGraphObjectRuleValues(r, p);
        
        apply(p, DETACHABLESOURCE, Boolean.class, r::setDetachableSource);
        apply(p, DETACHABLETARGET, Boolean.class, r::setDetachableTarget);
        // An unknown mode name maps to -1, which the setter rejects.
        apply(p, EDGEINSERTMODE, String.class, s -> r.setEdgeInsertMode(InteractionSettings.string2edgeinsertMode(s)));
        // The distance is stored as rounded coordinate units, not as the original expression.
        applyLength(p, SNAPTOPORTDISTANCE, r::setSnapToPortDistance);
        return r;
    }

    final GraphRule buildGraphRule(String name, AttributeList p)
        throws BuildException
    {
        // Unlike node and edge rules, a graph rule is not given the six shared flags.
        GraphRule r = new GraphRule(name);
        
        apply(p, AUTOSPACEMODE, String.class, s -> r.setAutoSpaceMode(GraphRule.string2autospaceMode(s)));
        apply(p, EDGEINSERTSINGLEPOSITION, Boolean.class, r::setEdgeInsertSinglePosition);
        apply(p, ACCEPTLOOSEOBJECTS, Boolean.class, r::setAcceptLooseObjects);
        apply(p, DROPHANDLERNAME, String.class, r::setDropHandlerName);
        // Kept as a list, so duplicate names survive here, unlike the set used for legal
        // subgraphs.
        apply(p, LEGALCROSSVISUALSUBGRAPHEDGES, String.class, s -> r.setLegalCrossVisualSubgraphEdgeSplits(split(s)));
        applyLength(p, EDGESPLITTOLERANCE, r::setEdgeSplitTolerance);
        return r;
    }

    /**
     * The six flags shared by node and edge rules; "Moveable" sets the movable flag.
     */
    final void applyGraphObjectRuleValues(AbstractGraphObjectRule r, AttributeList p)
        throws BuildException
    {
        apply(p, DELETABLE, Boolean.class, r::setDeletable);
        apply(p, MOVEABLE, Boolean.class, r::setMovable);
        apply(p, SELECTABLE, Boolean.class, r::setSelectable);
        apply(p, RESIZABLE, Boolean.class, r::setResizable);
        apply(p, COPYABLE, Boolean.class, r::setCopyable);
        apply(p, CUTABLE, Boolean.class, r::setCutable);
    }

    /**
     * The names of a comma-separated list, trimmed; empty names are dropped, so "" gives none.
     */
    static final List split(String names)
    {
        List result = new ArrayList();
        // StringTokenizer already skips empty text between adjacent commas. Trimming then drops
        // blank tokens, so " a, ,b" gives tokens " a", " " and "b", and the result is [a, b].
        for (StringTokenizer st = new StringTokenizer(names, ","); st.hasMoreTokens();)
        {
            String token = st.nextToken().trim();
            if (token.length() > 0)
                result.add(token);
        }
        return result;
    }

    static final <T> void apply(AttributeList p, String key, Class<T> type, Consumer<T> setter)
        throws BuildException
    {
        // type.cast passes null through. A missing key therefore skips the setter and leaves the
        // constructor's default in place.
        T value = type.cast(BuilderUtilities.getAttributeValueMayBeNull(p, key, type));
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
        // Object.class accepts any stored value. It is either used directly as a MetricExpression
        // or parsed from its toString().
        Object value = BuilderUtilities.getAttributeValueMayBeNull(p, key, Object.class);
        if (value == null)
            return;
        try
        {
            MetricExpression length = value instanceof MetricExpression ? (MetricExpression) value
                    : MetricExpressionParser.parse(value.toString());
            // Math.round rounds halves upward: 2.5 becomes 3 and -2.5 becomes -2. The long result
            // is then cast to int for the setter.
            setter.accept((int) Math.round(Metric.SOLE_METRIC.convertMetricExpressionValue(length, 65536)));
        }
        catch (MetricExpressionParserException e)
        {
            // The message names the key, so the offending property can be found in the list.
            throw new BuildException("invalid length for " + key + ": " + e.getMessage());
        }
    }
}
