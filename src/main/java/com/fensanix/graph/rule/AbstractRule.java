/*
 * Keeps a rule's name, which may not be null, plus a RuleRegistry link that only this package can
 * set or read. equals and hashCode depend on the name alone, and subclasses extend them with their
 * own fields.
 */
package com.fensanix.graph.rule;

import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.InvalidArgumentException;

import java.io.Serializable;

/**
 * base class for all rules.
 */

abstract class AbstractRule implements Rule, Serializable {

    /**
     * Package-visible so that subclass copy constructors can read another rule's name directly.
     */
    String name;
    private RuleRegistry ruleRegistry;

    public AbstractRule(final String name) {
        if (name == null) {
            throw new InvalidArgumentException("Argument may not be null.");
        }
        this.name = name;
    }

    public AbstractRule(final AbstractRule rule) {
        // Copies only the name; the registry link is not carried over to the new rule.
        this.name = rule.name;
    }

    void setRuleRegistry(final RuleRegistry ruleRegistry) {
        this.ruleRegistry = ruleRegistry;
    }

    RuleRegistry getRuleRegistry() {
        return ruleRegistry;
    }

    public String getName() {
        return name;
    }

    public abstract String toString();

    public boolean equals(final Object obj) {
        return obj instanceof AbstractRule && Comparison.safeEquals(((AbstractRule)obj).name, this.name);
    }

    public int hashCode() {
        return Comparison.safeHashCode(name);
    }
}
