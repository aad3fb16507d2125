/*
 * Receives notice of a rule being added, removed, or replaced, with both old and new rule given.
 */
package com.fensanix.graph.rule.event;

import com.fensanix.graph.rule.Rule;

public interface RuleRegistryListener {

    void ruleAdded(
        Rule rule);

    void ruleRemoved(
        Rule rule);

    void ruleChanged(
        Rule oldrule,
        Rule newrule);
}
