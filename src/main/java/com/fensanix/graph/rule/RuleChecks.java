package com.fensanix.graph.rule;

import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Iterator;
import java.util.Set;

/**
 * supply a set of common helper methods to check rule specific estates
 */
public final class RuleChecks {

    /**
     * Only static helpers live here, so the constructor stays private. Every check runs in the
     * same order: a disabled switch on a non-null RuleConfiguration first, then a missing rule
     * registry, then a missing or wrongly typed rule. Each of these returns the same neutral
     * default. A null RuleConfiguration therefore means every check is enabled. RuleFeedback is
     * optional and never changes the returned value. The graph argument is dereferenced without a
     * null test in every method except checkNodeRuleForDetachOnMove.
     */
    private RuleChecks() {
    }

    /**
     * check if selection of the objects node is allowed
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vgo
     * @return
     */
    public static final boolean checkRuleForSelectable( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualGraphObject vgo) {
        // The switch is tested before the registry, so a disabled check never looks up a rule.
        // Selection is refused only when a GraphObjectRule explicitly forbids it.
        if( ruleConfiguration != null && !ruleConfiguration.isRuleCheckForSelectableEnabled()) {
            return true;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( vgo.getRule());
            // instanceof is false for a null rule, so an unknown rule name falls through to the
            // final true without any feedback.
            if( rule instanceof GraphObjectRule) {
                /*
                 * check selection restriction
                 */
                final GraphObjectRule objectRule = (GraphObjectRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( !objectRule.isSelectable()) {
                    // The rejection is reported before false is returned. A listener sees exactly
                    // one report, rejected or passed, per checked GraphObjectRule.
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' forbids selection");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' allows selection");
                }
            }
        }
        return true;
    }

    /**
     * check if deletion of the objects is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vgo
     * @return
     */
    public static final boolean checkRuleForDeletable( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualGraphObject vgo) {
        // Deletion is refused only when a GraphObjectRule explicitly forbids it. Every other path
        // returns true.
        if( ruleConfiguration != null && !ruleConfiguration.isRuleCheckForDeletableEnabled()) {
            return true;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( vgo.getRule());
            if( rule instanceof GraphObjectRule) {
                /*
                 * check deletion restriction
                 */
                final GraphObjectRule objectRule = (GraphObjectRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( !objectRule.isDeletable()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' forbids deletion");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' allows deletion");
                }
            }
        }
        return true;
    }

    /**
     * check if movement of the objects is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vgo
     * @return
     */
    public static final boolean checkRuleForMovable( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualGraphObject vgo) {
        // Movement is refused only when a GraphObjectRule explicitly forbids it. Every other path
        // returns true.
        if( ruleConfiguration != null && !ruleConfiguration.isRuleCheckForMovableEnabled()) {
            return true;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( vgo.getRule());
            if( rule instanceof GraphObjectRule) {
                /*
                 * check movement restriction
                 */
                final GraphObjectRule objectRule = (GraphObjectRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( !objectRule.isMovable()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' forbids movement");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' allows movement");
                }
            }
        }
        return true;
    }

    /**
     * check if copying of the objects is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vgo
     * @return
     */
    public static final boolean checkRuleForCopyable( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualGraphObject vgo) {
        // Copying is refused only when a GraphObjectRule explicitly forbids it. Every other path
        // returns true.
        if( ruleConfiguration != null && !ruleConfiguration.isRuleCheckForCopyableEnabled()) {
            return true;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( vgo.getRule());
            if( rule instanceof GraphObjectRule) {
                /*
                 * check copy restriction
                 */
                final GraphObjectRule objectRule = (GraphObjectRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( !objectRule.isCopyable()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' forbids copy");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' allows copy");
                }
            }
        }
        return true;
    }

    /**
     * check if cutting of the objects is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vgo
     * @return
     */
    public static final boolean checkRuleForCutable( RuleConfiguration ruleConfiguration,  VisualGraph graph, VisualGraphObject vgo) {
        // Cutting is refused only when a GraphObjectRule explicitly forbids it. Every other path
        // returns true.
        if( ruleConfiguration != null && !ruleConfiguration.isRuleCheckForCutableEnabled()) {
            return true;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( vgo.getRule());
            if( rule instanceof GraphObjectRule) {
                /*
                 * check cut restriction
                 */
                final GraphObjectRule objectRule = (GraphObjectRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( !objectRule.isCutable()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' forbids cut");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), objectRule,"rule '"+objectRule.getName()+"' allows cut");
                }
            }
        }
        return true;
    }

    /**
     * check if detaching the source of the edge is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param ve
     * @return
     */
    public static final boolean checkEdgeRuleForDetachSource( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualEdge ve) {
        // Detaching the source of ve is refused only when an EdgeRule forbids it. A missing rule,
        // or a rule of another type, allows it without feedback.
        if( ruleConfiguration != null && !ruleConfiguration.isEdgeRuleCheckForDetachSourceEnabled()) {
            return true;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( ve.getRule());
            if( rule == null) {
                return true;
            }
            if( rule instanceof EdgeRule) {
                /*
                 * check source detach restriction
                 */
                final EdgeRule edgeRule = (EdgeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( !edgeRule.isDetachableSource()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' forbids source detach");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' allows source detach");
                }
                return true;
            }
        }
        return true;
    }

    /**
     * check if detaching the target of the edge is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param ve
     * @return
     */
    public static final boolean checkEdgeRuleForDetachTarget( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualEdge ve) {
        // Detaching the target of ve is refused only when an EdgeRule forbids it. A missing rule,
        // or a rule of another type, allows it without feedback.
        if( ruleConfiguration != null && !ruleConfiguration.isEdgeRuleCheckForDetachTargetEnabled()) {
            return true;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( ve.getRule());
            if( rule == null) {
                return true;
            }
            if( rule instanceof EdgeRule) {
                /*
                 * check target detach restriction
                 */
                final EdgeRule edgeRule = (EdgeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( !edgeRule.isDetachableTarget()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' forbids target detach");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' allows target detach");
                }
                return true;
            }
        }
        return true;
    }

    /**
     * determine the edgeinsert mode of the edge according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param ve
     * @return
     */
    public static final int checkEdgeRuleForEdgeInsertMode( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualEdge ve) {
        // -1 is the "no mode" answer. It is returned when the switch is off, there is no registry,
        // there is no rule, or the rule is not an EdgeRule.
        if( ruleConfiguration != null && !ruleConfiguration.isEdgeRuleCheckForEdgeInsertModeEnabled()) {
            return -1;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( ve.getRule());
            final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
            // A rejection is reported only when a rule exists but is not an EdgeRule. A missing
            // rule returns -1 silently.
            if( rule == null || !(rule instanceof EdgeRule)) {
                if( ruleFeedback != null && rule != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' has no edgeinsert-mode");
                }
                return -1;
            }
            final EdgeRule edgeRule = (EdgeRule) rule;
            final int edgeinsertType = edgeRule.getEdgeInsertMode();
            // Only modes 1, 2 and 3 produce a passed report. Any other value is still returned
            // unchanged, just without feedback.
            switch( edgeinsertType) {
                case 1 :
                case 2 :
                case 3 :
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' has edgeinsert mode \""+EdgeRule.edgeinsertMode2String( edgeinsertType)+"\"");
                    }
                    break;
            }
            return edgeinsertType;
        }
        return -1;
    }

    /**
     * determine the snap-to-port distance of the edge according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param ve
     * @return
     */
    public static final int checkEdgeRuleForSnapToPortDistance( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualEdge ve) {
        // 0 is the neutral answer, returned when the switch is off, there is no registry, there is
        // no rule, or the rule is not an EdgeRule. -1 marks an EdgeRule whose distance is
        // negative.
        if( ruleConfiguration != null && !ruleConfiguration.isEdgeRuleCheckForSnapToPortDistanceEnabled()) {
            return 0;
        }
        if( graph.getRuleRegistry() != null) {
            final Rule rule = graph.getRuleRegistry().get( ve.getRule());
            if( rule == null) {
                return 0;
            }
            if( rule instanceof EdgeRule) {
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                final EdgeRule edgeRule = (EdgeRule) rule;
                final int distance = edgeRule.getSnapToPortDistance();
                // A distance of 0 from the rule is valid and reported as passed. A returned 0 may
                // therefore come either from a rule or from the neutral path.
                if( distance  >= 0) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' has snap-to-port distance of "+distance);
                    }
                    return distance;
                } 
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule,"rule '"+rule.getName()+"' has snap-to-port distance of "+distance);
                }
                // Every negative distance collapses to -1; for example, a rule distance of -7
                // returns -1.
                return -1;
            }
        }
        return 0;
    }

    /**
     * Check if the node has to apply degress hierarchical
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForApplyDegreesHierarchical( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The default here is false. Hierarchical degree counting applies only when the switch is
        // on (or there is no configuration) and a NodeRule asks for it.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForApplyDegreesHierarchicalEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return false;
        }
        final Rule rule;
        // instanceof is also false for a null rule, so no separate null test is needed.
        if( !((rule = ruleRegistry.get( vn.getRule())) instanceof NodeRule)) {
            return false;
        }
        final NodeRule nodeRule = (NodeRule) rule;
        final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
        if( nodeRule.applyDegreesHierarchical()) {
            if( ruleFeedback != null) {
                ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' applies degrees hierarchical");
            }
            return true;
        }
        if( ruleFeedback != null) {
            ruleFeedback.ruleRejected( ruleRegistry, rule, "rule '"+rule.getName()+"' doesn't apply degrees hierarchical");
        }
        return false;
    }

    /**
     * check if detachment of the objects is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForDetachTarget( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The indegree-minimum switch gates this check. true means an incoming edge may be
        // detached from vn. The disabled switch, a missing registry and a rule that is not a
        // NodeRule all allow it.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForIndegreeMinimumEnabled()) {
            return true;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return true;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            // Hierarchical counting needs both the configuration switch (or a null configuration)
            // and the rule flag. This is the same decision as
            // checkNodeRuleForApplyDegreesHierarchical, but without its feedback.
            final boolean hierarchical = (ruleConfiguration == null || ruleConfiguration.isNodeRuleCheckForApplyDegreesHierarchicalEnabled()) && nodeRule.applyDegreesHierarchical();
            final int indegree = hierarchical ? vn.getHierarchicalIndegree(true) : vn.getIndegree( true);
            // Strictly greater, so one detach still leaves the node at or above the minimum. With
            // a minimum of 2, an indegree of 3 passes and leaves 2, while an indegree of 2 is
            // rejected. With a minimum of 0, a node without incoming edges is rejected.
            if( indegree > nodeRule.getIndegreeMinimum()) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' allows indegree"+(hierarchical ? "[hierarchical]" : "")+" < "+indegree);
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry, rule, "rule '"+rule.getName()+"' forbids indegree"+(hierarchical ? "[hierarchical]" : "")+" = "+indegree);
            }                    
            return false;
        }
        return true;
    }

    /**
     * check if attachment of objects to nodes is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForAttachTarget( RuleConfiguration ruleConfiguration,VisualGraph graph, VisualNode vn) {
        // The indegree-maximum switch gates this check. true means one more incoming edge may be
        // attached to vn.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForIndegreeMaximumEnabled()) {
            return true;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return true;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final boolean hierarchical = (ruleConfiguration == null || ruleConfiguration.isNodeRuleCheckForApplyDegreesHierarchicalEnabled()) && nodeRule.applyDegreesHierarchical();
            final int indegree = hierarchical ? vn.getHierarchicalIndegree( true) : vn.getIndegree( true);
            // A maximum of 0 means unlimited. Otherwise the comparison is strictly less, so one
            // attach keeps the node at or below the maximum. With a maximum of 3, an indegree of 2
            // passes and an indegree of 3 is rejected.
            if( nodeRule.getIndegreeMaximum() == 0 || indegree < nodeRule.getIndegreeMaximum()) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' allows indegree = "+indegree);
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry,rule, "rule '"+rule.getName()+"' forbids indegree > "+indegree);
            }                    
            return false;
        }
        return true;
    }

    /**
     * check if detachment of objects from nodes according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForDetachSource( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The outdegree-minimum switch gates this check. true means an outgoing edge may be
        // detached from vn.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForOutdegreeMinimumEnabled()) {
            return true;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return true;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final boolean hierarchical = (ruleConfiguration == null || ruleConfiguration.isNodeRuleCheckForApplyDegreesHierarchicalEnabled()) && nodeRule.applyDegreesHierarchical();
            final int outdegree = hierarchical ? vn.getHierarchicalOutdegree( true) : vn.getOutdegree( true);
            // Strictly greater, so one detach leaves at least the minimum. With a minimum of 1, an
            // outdegree of 2 passes and an outdegree of 1 is rejected.
            if( outdegree > nodeRule.getOutdegreeMinimum()) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' allows outdegree = "+outdegree);
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry, rule,"rule '"+rule.getName()+"' forbids outdegree < "+outdegree);
            }                    
            return false;
        }
        return true;
    }

    /**
     * check if attachment of objects to nodes is allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForAttachSource( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The outdegree-maximum switch gates this check. true means one more outgoing edge may be
        // attached to vn.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForOutdegreeMaximumEnabled()) {
            return true;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return true;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final boolean hierarchical = (ruleConfiguration == null || ruleConfiguration.isNodeRuleCheckForApplyDegreesHierarchicalEnabled()) && nodeRule.applyDegreesHierarchical();
            final int outdegree = hierarchical ? vn.getHierarchicalOutdegree( true) : vn.getOutdegree( true);
            // A maximum of 0 means unlimited. With a maximum of 2, an outdegree of 1 passes and an
            // outdegree of 2 is rejected.
            if( nodeRule.getOutdegreeMaximum() == 0 || outdegree < nodeRule.getOutdegreeMaximum()) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' allows outdegree = "+outdegree);
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry, rule,"rule '"+rule.getName()+"' forbids outdegree > "+outdegree);
            }                    
            return false;
        }
        return true;
    }
    
    /**
     * Check if the node-object defines a minmum intance count
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForMinimumInstanceCount( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The result is inverted compared with the attach and detach checks. true means the
        // minimum instance count is violated. false means the node may go, or the check does not
        // apply. A disabled switch, a missing registry and a rule that is not a NodeRule all
        // return false, so a caller treats them as "no violation".
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForMinimumInstanceCountEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return false;
        }
        final String rule = vn.getRule();
        final Rule r;
        if( !((r = ruleRegistry.get( rule)) instanceof NodeRule)) {
            return false;
        }
        final NodeRule nodeRule = (NodeRule) r;
        final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
        int count = 0;
        // Counts every visual node in the graph whose rule name equals the name on vn. This is one
        // full pass per call, so the cost grows with the node count.
        for( final Iterator i = graph.getVisualNodes(); i.hasNext();) {
            count += rule.equals(((VisualNode)i.next()).getRule()) ? 1 : 0;
        }
        // A minimum of 0 means there is no minimum. The comparison is strictly greater, so the
        // question is whether one instance could be removed. With a minimum of 2, three instances
        // return false and two instances return true.
        if( nodeRule.getInstanceMinimum() == 0 || count > nodeRule.getInstanceMinimum()) {
            if( ruleFeedback != null) {
                ruleFeedback.rulePassed( ruleRegistry, r, "rule '"+r.getName()+"' allows instance count = "+count);
            }
            // false is the passing result of this check.
            return false;                    
        }
        if( ruleFeedback != null) {
            ruleFeedback.ruleRejected( ruleRegistry, r,"rule '"+r.getName()+"' forbids instance count < "+nodeRule.getInstanceMinimum());
        }
        // true is the rejected result of this check.
        return true;        
    }

    /**
     * Check if the node-object defines a maximum intance count
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForMaximumInstanceCount( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // Same inverted sense as the minimum check: true means the maximum is already reached. The
        // disabled and not-applicable paths return false.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForMaximumInstanceCountEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return false;
        }
        final String rule = vn.getRule();
        final Rule r;
        if( !((r = ruleRegistry.get( rule)) instanceof NodeRule)) {
            return false;
        }
        final NodeRule nodeRule = (NodeRule) r;
        final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
        int count = 0;
        for( final Iterator i = graph.getVisualNodes(); i.hasNext();) {
            count += rule.equals(((VisualNode)i.next()).getRule()) ? 1 : 0;
        }
        // A maximum of 0 means unlimited. The comparison is strictly less, so the question is
        // whether one more instance fits. With a maximum of 3, two instances return false and
        // three instances return true.
        if( nodeRule.getInstanceMaximum() == 0 || count < nodeRule.getInstanceMaximum()) {
            if( ruleFeedback != null) {
                ruleFeedback.rulePassed( ruleRegistry, r, "rule '"+r.getName()+"' allows instance count = "+count);
            }
            return false;                    
        }
        if( ruleFeedback != null) {
            ruleFeedback.ruleRejected( ruleRegistry, r,"rule '"+r.getName()+"' forbids instance count > "+nodeRule.getInstanceMaximum());
        }
        return true;        
    }

    /**
     * This matches checkNodeRuleForMaximumInstanceCount except for the comparison at the limit.
     * true means the count already exceeds the maximum.
     */
    public static final boolean checkNodeRuleForMaximumInstanceCount2( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForMaximumInstanceCountEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return false;
        }
        final String rule = vn.getRule();
        final Rule r;
        if( !((r = ruleRegistry.get( rule)) instanceof NodeRule)) {
            return false;
        }
        final NodeRule nodeRule = (NodeRule) r;
        final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
        int count = 0;
        for( final Iterator i = graph.getVisualNodes(); i.hasNext();) {
            count += rule.equals(((VisualNode)i.next()).getRule()) ? 1 : 0;
        }
        // The comparison is less-or-equal, so a count sitting exactly at the maximum still passes.
        // With a maximum of 3, three instances return false and four return true.
        if( nodeRule.getInstanceMaximum() == 0 || count <= nodeRule.getInstanceMaximum()) {
            if( ruleFeedback != null) {
                ruleFeedback.rulePassed( ruleRegistry, r, "rule '"+r.getName()+"' allows instance count = "+count);
            }
            return false;                    
        }
        if( ruleFeedback != null) {
            ruleFeedback.ruleRejected( ruleRegistry, r,"rule '"+r.getName()+"' forbids instance count > "+nodeRule.getInstanceMaximum());
        }
        return true;        
    }

    /**
     * checks if the rule on the object allows residence in this subgraph
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @param subgraph
     * @return
     */
    public static final boolean checkNodeRuleForLegalSubgraph( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn, VisualSubgraph subgraph) {
        // Residence is refused only when a NodeRule rejects the subgraph. Every other path returns
        // true.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForLegalSubgraphEnabled()) {
            return true;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return true;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) == null) {
            return true;
        }
        if( rule instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            /*
             * without a subgraph the graph rule has to be legal as well
             */
            boolean legal = nodeRule.isLegalSubgraph( subgraph == null ? null : subgraph.getRule()); 
            // With no subgraph, the rule is first asked about null. If a graph rule exists, the
            // graph rule's name must also be accepted, and &= requires both answers to be true.
            if(  subgraph == null) {
                final GraphRule graphRule = ruleRegistry.getGraphRule();
                if( graphRule != null) {
                    legal &= nodeRule.isLegalSubgraph( graphRule.getName()); 
                }
            }
            if( ruleFeedback != null) {
                if( legal) {                        
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' sets isLegalSubgraph to '"+legal);
                } else {
                    ruleFeedback.ruleRejected( ruleRegistry, rule, "rule '"+rule.getName()+"' rejects isLegalSubgraph to '"+legal);
                }
            }
            return legal;
        }
        return true;
    }
    
    /**
     * check if the node should apply cascaded edge deletion if it get's deleted
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForCascadeDeleteEdges( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The default is false: cascaded edge deletion happens only when a NodeRule asks for it.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForCascadeDeleteEdgesEnabled()) {
            return false;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( nodeRule.isCascadeDeleteEdges()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' appplies cascaded edges delete");
                    }
                    return true;
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' omits cascaded edges delete");
                }
            }
        }
        return false;
    }
 
    public static final boolean checkNodeRuleFor11NodeDelete( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // Same shape as checkNodeRuleForCascadeDeleteEdges, for the 1-1-node cascade. The default
        // is false.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForCascade11NodeDeleteEnabled()) {
            return false;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( nodeRule.isCascade11NodeDelete()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' appplies cascaded 1-1-node delete");
                    }
                    return true;
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' omits cascaded 1-1-node delete");
                }
            }
        }
        return false;
    }
 
    /**
     * check if node should apply the cascaded node delete hierarchical 
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForApplyCascadeNodeDeleteHierarchical( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The default is false: hierarchical cascaded node deletion applies only when a NodeRule
        // asks for it.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForApplyCascadeNodeDeleteHierarchicalEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return false;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            if( nodeRule.applyCascadeNodeDeleteHierarchical()) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' applies cascade node delete hierarchical");
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry,rule, "rule '"+rule.getName()+"' doesn't apply cascade node delete hierarchical");
            }
        }
        return false;
    }
    
    /**
     * returns value according to rule on the node for 
     * detach on move
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForDetachOnMove( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The default is false. This is the only check here that tolerates a null graph.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForDetachOnMoveEnabled()) {
            return false;
        }
        if( graph == null) {
            return false;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback(); 
                if( nodeRule.isDetachOnMove()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' detaches on move");
                    }
                    return true;
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' does not detach on move");
                }
            }
        }
        return false;
    }

    /**
     * check if node should apply the edge split hierarchical 
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForApplyEdgeSplitHierarchical( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The default is false: hierarchical edge splitting applies only when a NodeRule asks for
        // it.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForApplyEdgeSplitHierarchicalEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return false;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            if( nodeRule.applyEdgeSplitHierarchical()) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' applies edge split hierarchical");
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry,rule, "rule '"+rule.getName()+"' doesn't apply edge split hierarchical");
            }
        }
        return false;
    }
    
    /**
     * check if edges splittings are prohibited according to rules
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForProhibitEdgeSplit( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // true means edge splitting is prohibited, and false is the default. A passed report
        // follows the prohibition flag being set, not permission to split.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForProhibitEdgeSplitEnabled()) {
            return false;
        }
        final Rule rule;
        if( graph.getRuleRegistry() == null || (rule = graph.getRuleRegistry().get( vn.getRule())) == null) {
            return false;
        }
        if( rule instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback(); 
            if( nodeRule.isEdgeSplitProhibited()) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' prohibits edgesplit");
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' allows edgesplit");
            }
        }
        return false;        
    }

    /**
     * check if overlay creation is allowed if the subgraph contains a node with the rule
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForAcceptOverlayEdgeCreation( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // The default is true. Only a NodeRule that denies overlay edge creation returns false.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForAcceptOverlayEdgeCreationEnabled()) {
            return true;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( nodeRule.isAcceptOverlayEdgeCreation()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' accepts overlay-edge-creation if subgraph");
                    }
                    return true;
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' denies overlay-edge-creation if subgraph");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * check if loose nodes are allowed as child of the visualobject according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForAcceptLooseNodesIfGroup( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // For a node that is not a subgraph, this always returns true; a NodeRule only triggers a
        // passed report. Only subgraphs are actually tested, through the overload that takes a
        // rule name.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForAcceptLooseNodesIfGroupEnabled()) {
            return true;
        }
        // VisualSubgraph is tested before the generic path, so a subgraph reaches the name-based
        // overload instead of the plain-node branch below.
        if( vn instanceof VisualSubgraph) {
            /*
             * treat visual subgraphs separately
             */
            return checkNodeRuleForAcceptLooseNodesIfGroup( ruleConfiguration, graph, vn.getRule());
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return true;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' accepts loose nodes if subgraph");
                }
            }
        }
        return true;
    }
    
    /**
     * check if loose nodes are allowed as child of the visualsubgraph according to it's rule
     * @param ruleConfiguration
     * @param graph
     * @param ruleName
     * @return
     */
    public static final boolean checkNodeRuleForAcceptLooseNodesIfGroup( RuleConfiguration ruleConfiguration, VisualGraph graph, String ruleName) {
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForAcceptLooseNodesIfGroupEnabled()) {
            return true;
        }
        // A subgraph without a rule name accepts loose nodes.
        if( ruleName== null) {
            return true;
        }
        final RuleRegistry ruleRegistry;
        if( (ruleRegistry = graph.getRuleRegistry()) == null) {
            return true;
        }
        final Rule rule;
        if( (rule = ruleRegistry.get( ruleName)) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
                // Only a NodeRule that explicitly denies loose nodes returns false.
                if( !nodeRule.isAcceptLooseNodesIfSubgraph()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.ruleRejected( ruleRegistry, rule, "rule '"+rule.getName()+"' denies loose nodes if subgraph");
                    }
                    return false;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, rule, "rule '"+rule.getName()+"' accepts loose nodes if subgraph");
                }
            }
        }
        return true;
    }
    
    /**
     * check if paste is allowed as child of the visualobject according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkNodeRuleForAcceptPasteIfGroup( RuleConfiguration ruleConfiguration,VisualGraph graph, VisualNode vn) {
        // The default is true. Only a NodeRule that denies paste returns false.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForAcceptPasteIfGroupEnabled()) {
            return true;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                if( nodeRule.isAcceptPasteIfSubgraph()) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' accepts paste if subgraph");
                    }
                    return true;
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' denies paste if subgraph");
                }                    
                return false;
            }
        }
        return true;
    }

    /**
     * check if the rule of the node has an configured drop handler which will process dropped drawables
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final String checkNodeRuleForDropHandlerName( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // null means no handler. An empty name also counts as none, so callers only ever receive
        // null or a non-empty name.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForDropHandlerNameEnabled()) {
            return null;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                final String dropname;
                if( (dropname = nodeRule.getDropHandlerName()) != null && !dropname.equals("")) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has registered drop handler '"+dropname+"'");
                    }
                    return dropname;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has not registered drop handler");
                }                    
                return null;
            }
        }
        return null;
    }

    /**
     * check if the rule of the node has an configured nodeMovedInSubgraph handler
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final String checkNodeRuleForNodeMovedInSubgraphHandlerName( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // null means no handler. An empty name counts as none, the same as for the drop handler.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForNodeMovedInSubgraphHandlerNameEnabled()) {
            return null;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                final String dropname;
                if( (dropname = nodeRule.getNodeMovedInSubgraphHandlerName()) != null && !dropname.equals("")) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has registered nodemovedinsubgraphhandler '"+dropname+"'");
                    }
                    return dropname;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has not registered a nodemovedinsubgrpahhandler");
                }                    
                return null;
            }
        }
        return null;
    }

    /**
     * check if the rule of the node has an configured subgraph remove handler
     * @param ruleConfiguration
     * @param graph
     * @param vn
     * @return
     */
    public static final String checkNodeRuleForSubgraphRemoveHandlerName( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // null means no handler. An empty name counts as none.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForSubgraphRemoveHandlerNameEnabled()) {
            return null;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                final String removeHandlerName;
                if( (removeHandlerName = nodeRule.getSubgraphRemoveHandlerName()) != null && !removeHandlerName.equals("")) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has registered remove handler '"+removeHandlerName+"'");
                    }
                    return removeHandlerName;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has no registered remove handler");
                }                    
                return null;
            }
        }
        return null;
    }

    /**
     * check if the rule of the node has an configured node overlay handler which will provide indications
     * of the nodes (and subgraph) overlay status.
     * @param ruleConfiguration 
     * @param graph
     * @param vn
     * @return
     */
    public static final String checkNodeRuleForVisualNodeOverlayHandlerName( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // null means no handler. An empty name counts as none.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForVisualNodeOverlayHandlerNameEnabled()) {
            return null;
        }
        final Rule rule;
        if( graph.getRuleRegistry() != null && (rule = graph.getRuleRegistry().get( vn.getRule())) != null) {
            if( rule instanceof NodeRule) {
                final NodeRule nodeRule = (NodeRule) rule;
                final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
                final String indicationHandlerName;
                if( (indicationHandlerName = nodeRule.getVisualNodeOverlayIndicationHandlerName()) != null && !indicationHandlerName.equals("")) {
                    if( ruleFeedback != null) {
                        ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has registered overlay handler '"+indicationHandlerName+"'");
                    }
                    return indicationHandlerName;                    
                }
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' has no registered overlay handler");
                }                    
                return null;
            }
        }
        return null;
    }
    
    /**
     * check if edges splittings are allowed according to rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @param edgeRuleToSplit
     * @return
     */
    public static final boolean checkNodeRuleForDisallowEdgeSplitRule( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn, String edgeRuleToSplit) {
        // The result is inverted: true means vn's rule disallows splitting edges that carry
        // edgeRuleToSplit. The default is false.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForDisallowEdgeSplitRuleEnabled()) {
            return false;
        }
        final Rule rule;
        if( graph.getRuleRegistry() == null || (rule = graph.getRuleRegistry().get( vn.getRule())) == null) {
            return false;
        }
        if( rule instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
            final boolean disallowed; 
            if( disallowed = nodeRule.isDisallowedToSplitEdges( edgeRuleToSplit)) {
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' disallows edge split for rule '"+edgeRuleToSplit+"'");
                }
            } else {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' allows edge split for rule '"+edgeRuleToSplit+"'");
                }
            }
            return disallowed;
        }
        return false;
    }

    /**
     * check if the edge creation on the overlay is prohibeted
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final String checkNodeRuleForOverlayEdgeCreation( RuleConfiguration ruleConfiguration, VisualGraph graph, VisualNode vn) {
        // A non-null result means the NodeRule carries an overlay edge creation value, and this is
        // reported as rejected. null means none is set or the check does not apply. Unlike the
        // handler names, an empty string is returned as it is.
        if( ruleConfiguration != null && !ruleConfiguration.isNodeRuleCheckForOverlayEdgeCreationEnabled()) {
            return null;
        }
        final Rule rule;
        if( graph.getRuleRegistry() == null || (rule = graph.getRuleRegistry().get( vn.getRule())) == null) {
            return null;
        }
        if( rule instanceof NodeRule) {
            final NodeRule nodeRule = (NodeRule) rule;
            final RuleFeedback ruleFeedback = graph.getRuleRegistry().getRuleFeedback();
            final String overlayCreation;
            if(( overlayCreation = nodeRule.getOverlayEdgeCreation()) != null) {
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' prevents edgecreation on overlay");
                }
            } else {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( graph.getRuleRegistry(), rule, "rule '"+rule.getName()+"' triggers edgecreation on overlay");
                }
            }
            return overlayCreation;
        }
        return null;
    }
    
    /**
     * determine the autospaceMode required by the graph according to the rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @return
     */
    public static final int checkGraphRuleForAutoSpace(RuleConfiguration ruleConfiguration, final VisualGraph graph) {
        // 1 is the default mode when the switch is off or there is no registry or graph rule. A
        // mode of 0 set by the rule is still returned as 0.
        if( ruleConfiguration != null && !ruleConfiguration.isGraphRuleCheckForAutoSpaceEnabled()) {
            return 1;
        }
        final RuleRegistry ruleRegistry;
        final GraphRule graphRule;
        if( (ruleRegistry = graph.getRuleRegistry()) != null && (graphRule = ruleRegistry.getGraphRule()) != null) {
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final int autoSpaceMode;
            // The ruleFeedback == null term only routes the call into the branch that then reports
            // nothing. In effect, mode 0 is reported as rejected and any other mode as passed.
            if( (autoSpaceMode = graphRule.getAutoSpaceMode()) == 0 || ruleFeedback == null) {
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' rejects autospace mode '"+GraphRule.autospaceMode2String( autoSpaceMode));
                }
            } else {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' sets autospace mode '"+GraphRule.autospaceMode2String( autoSpaceMode));
                }
            }
            return autoSpaceMode;
        }
        return 1;
    }

    /**
     * determine if edgeinsert position lock is required according to the rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @return
     */
    public static final boolean checkGraphRuleForEdgeInsertSinglePosition( RuleConfiguration ruleConfiguration, final VisualGraph graph) {
        // The default is false when the switch is off or there is no registry or graph rule.
        if( ruleConfiguration != null && !ruleConfiguration.isGraphRuleCheckForEdgeInsertSinglePositionEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        final GraphRule graphRule;
        if( (ruleRegistry = graph.getRuleRegistry()) != null && (graphRule = ruleRegistry.getGraphRule()) != null) {
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final boolean edgeInsertSinglePosition;
            // The same pattern: true is reported as passed, false as rejected, and nothing is
            // reported without a feedback listener.
            if( (edgeInsertSinglePosition = graphRule.isEdgeInsertSinglePosition()) && ruleFeedback != null) {
                ruleFeedback.rulePassed( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' sets edgeinsert-single-position to '"+edgeInsertSinglePosition);
            } else {
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' doesn't set edgeinsert-single-position to '"+edgeInsertSinglePosition);
                }
            }
            return edgeInsertSinglePosition;
        }
        return false;
    }

    /**
     * determine the edge split tolerance according to the rules
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @return
     */
    public static final int checkGraphRuleForEdgeSplitTolerance( RuleConfiguration ruleConfiguration, final VisualGraph graph) {
        // 100 is the default when the switch is off or there is no registry or graph rule.
        // Otherwise the rule's value is returned without a range check and always reported as
        // passed.
        if( ruleConfiguration != null && !ruleConfiguration.isGraphRuleCheckForEdgeSplitToleranceEnabled()) {
            return 100;
        }
        final RuleRegistry ruleRegistry;
        final GraphRule graphRule;
        if( (ruleRegistry = graph.getRuleRegistry()) != null && (graphRule = ruleRegistry.getGraphRule()) != null) {
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final int edgeSplitTolerance = graphRule.getEdgeSplitTolerance();
            if( ruleFeedback != null) {
                ruleFeedback.rulePassed( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' set edge-split tolerance to '"+edgeSplitTolerance+"'");
            }
            return edgeSplitTolerance;
        }
        return 100;
    }

    /**
     * check if it is allowed according to the rule to split an edges so that it crosses an visual subgraph
     * including an edge with the given rule
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @param vn
     * @return
     */
    public static final boolean checkGraphRuleForLegalCrossVisualSubgrahEdgeSplit( RuleConfiguration ruleConfiguration, final VisualGraph graph, VisualNode vn) {
        // The default is false. The split is allowed only when the graph rule's set contains vn's
        // rule name.
        if( ruleConfiguration != null && !ruleConfiguration.isGraphRuleCheckForLegalCrossVisualSubgraphEdgeSplitEnabled()) {
            return false;
        }
        final RuleRegistry ruleRegistry;
        final GraphRule graphRule;
        if( (ruleRegistry = graph.getRuleRegistry()) != null && (graphRule = ruleRegistry.getGraphRule()) != null) {
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final Set legalEdgeSplits;
            // A null set, or a node without a rule name, fails before contains is called, and such
            // a case is reported as rejected.
            if( (legalEdgeSplits = graphRule.getLegalCrossVisualSubgraphEdgeSplits()) != null && vn.getRule() != null &&  legalEdgeSplits.contains( vn.getRule())) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' allows visualsubgraph crossedge for rule'"+vn.getRule()+"'");
                }
                return true;
            }
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' forbids visualsubgraph crossedge for rule'"+vn.getRule()+"'");
            }
        }
        return false;
    }
   
    /**
     * check if the graph accepts loose objects according to its rule
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @return
     */
    public static final boolean checkGraphRuleForAcceptLooseObjects( RuleConfiguration ruleConfiguration, VisualGraph graph) {
        // The default is true when the switch is off or there is no registry or graph rule.
        // Otherwise the graph rule decides.
        if( ruleConfiguration != null && !ruleConfiguration.isGraphRuleCheckForAcceptLooseNodesEnabled()) {
            return true;
        }
        final RuleRegistry ruleRegistry;
        final GraphRule graphRule;
        if( (ruleRegistry = graph.getRuleRegistry()) != null && (graphRule = ruleRegistry.getGraphRule()) != null) {
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final boolean looseObjectsAllowed;
            // true is reported as passed and false as rejected. The value from the graph rule is
            // returned either way.
            if( (looseObjectsAllowed = graphRule.isAcceptLooseObjects()) && ruleFeedback != null) {
                ruleFeedback.rulePassed( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' sets accept-loose-objects to '"+looseObjectsAllowed);
            } else {
                if( ruleFeedback != null) {
                    ruleFeedback.ruleRejected( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' sets accept-loose-objects to '"+looseObjectsAllowed);
                }
            }
            return looseObjectsAllowed;
        }
        return true;
    }
    
    /**
     * check if the rule of the grahp has an configured draphandler which will process dropped drawables
     * @param ruleConfiguration may be null, otherwise describing on which object types the rules should be applied
     * @param graph
     * @return
     */
    public static final String checkGraphRuleForDropHandlerName( RuleConfiguration ruleConfiguration, VisualGraph graph) {
        // null means no handler. An empty name counts as none.
        if( ruleConfiguration != null && !ruleConfiguration.isGraphRuleCheckForDropHandlerNameEnabled()) {
            return null;
        }
        final RuleRegistry ruleRegistry;
        final GraphRule graphRule;
        if( (ruleRegistry = graph.getRuleRegistry()) != null && (graphRule = ruleRegistry.getGraphRule()) != null) {
            final RuleFeedback ruleFeedback = ruleRegistry.getRuleFeedback();
            final String dropname;
            if( (dropname = graphRule.getDropHandlerName()) != null && !dropname.equals("")) {
                if( ruleFeedback != null) {
                    ruleFeedback.rulePassed( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' has registered drophandler '"+dropname+"'");
                }
                return dropname;
            }    
            if( ruleFeedback != null) {
                ruleFeedback.ruleRejected( ruleRegistry, graphRule, "rule '"+graphRule.getName()+"' has not registered a drophandler");
            }
        }
        return null;
    }
}
