package com.fensanix.graph.rule;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.persistence.XMLParseException;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.rule.event.RuleRegistryListener;
import com.fensanix.graph.rule.persistence.RuleBuilder;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/** A registry that contains rules.
 */
public final class RuleRegistry implements Serializable {

	/**
	 * Rules are keyed by name, and put replaces any rule stored under the same name.
	 */
	private final StableHashMap rules;

	/**
	 * These hold rule names, not Rule instances. The setters do not check them against the stored
	 * rules, so a default may name a rule that is not in the registry.
	 */
	private String defaultNodeRule;
	private String defaultEdgeRule;
	/**
	 * Set by put whenever a GraphRule is added; the last GraphRule put wins. remove leaves this
	 * name untouched.
	 */
	private String graphRuleName;

	/**
	 * Feedback and listeners are transient, and the copy constructor does not carry them over
	 * either.
	 */
	private transient RuleFeedback ruleFeedback;

	private transient Vector ruleRegistryListeners;

	/**
	 * These classes are resolved lazily by readRegistry and cached. Being static, they are shared
	 * by all registries.
	 */
	static Class attributeListClass;
	static Class stringClass;

	/** Creates an empty registry. There is no rule for undefined nodes. There is
	 * no rule for undefined edges. There is no graph-rule.
	 */
	public RuleRegistry() {
		// A new registry has no rules, no default names and no graph rule name.
		ruleRegistryListeners = new Vector();
		rules = new StableHashMap();
	}

	/** Creates a deep-copy of the passed registry.
	 */
	public RuleRegistry(RuleRegistry source) {
		// Listeners and rule feedback are not copied, so the copy notifies nobody until listeners
		// are added to it.
		this.ruleRegistryListeners = new Vector();

		// Copy all rules.
		this.rules = new StableHashMap(source.rules.size());
		// Putting the copies into this registry attaches each copy to it and records graphRuleName
		// when a GraphRule is met. That is why graphRuleName is not assigned directly.
		for (Iterator it = source.iterator(); it.hasNext();) {
			Rule sourceRule = (Rule)it.next();

			//This also sets the ruleRegistry-parameter of the rule
			put(sourceRule.deepCopy());
		}

		this.defaultNodeRule = source.defaultNodeRule;
		this.defaultEdgeRule = source.defaultEdgeRule;
	}

	/** Adds a rule. If a rule with the same name is already contained in the
	 * registry then the existing instance is replaced by rule. The return value will
	 * be the previous rule (if any).
	 */
	public Rule put(Rule rule) {
		// instanceof is false for null, so a null rule is rejected here as well.
		if(!(rule instanceof AbstractRule)) {
			throw new InvalidArgumentException("rule must be derived from base class AbstractRule.");
		}

		// This is set before the identity check, so putting the same GraphRule again still records
		// its name.
		if(rule instanceof GraphRule) {
			this.graphRuleName = rule.getName();
		}

		// Putting the identical instance again returns that rule itself, not a previous rule, and
		// fires no event.
		if(rule != null &&
		   rules.get(rule.getName()) == rule) {

			// Rule has already been added.
			return rule;
		}

		Rule previousRule = (Rule)rules.put(rule.getName(), rule);

		((AbstractRule)rule).setRuleRegistry(this);

		// The replaced rule is detached so it no longer refers to this registry.
		if(previousRule != null) {
			((AbstractRule)previousRule).setRuleRegistry(null);
		}

		// An equal but distinct replacement fires no event. A differing replacement fires
		// ruleChanged, and a rule under a new name fires ruleAdded.
		if(!Comparison.safeEquals(previousRule, rule)) {
			if(previousRule != null) {
				fireRuleChanged(previousRule, rule);
			}
			else {
				fireRuleAdded(rule);
			}
		}

		return previousRule;
	}

	/** Returns the rule with the given name, or null if no such rule exists.
	 */
	public Rule get(String ruleName) {
		// A null name returns null without consulting the map.
		if(ruleName == null) return null;
		return (Rule)rules.get(ruleName);
	}

	/** Removes and returns the specified Rule (if any). */
	public Rule remove(Rule rule) {
		if(rule == null) return null;
		return remove(rule.getName());
	}

	/** Removes and returns the rule under the specified name (if any). */
	public Rule remove(String name) {
		// The default rule names and graphRuleName are left unchanged, even when they name the
		// removed rule.
		Rule rule = (Rule)rules.remove(name);
		if(rule != null) {
			((AbstractRule)rule).setRuleRegistry(null);
		}

		if(rule != null) {
			fireRuleRemoved(rule);
		}

		return rule;
	}

	/** Returns true, if a rule with the given name exists.
	 */
	public boolean contains(String ruleName) {
		return rules.containsKey(ruleName);
	}

	/** Returns truen if the passed rule is contained in this registry
	 * (same name).
	 */
	public boolean contains(Rule rule) {
		if(rule == null) return false;
		return rules.containsKey(rule.getName());
	}

	/** Returns an iterator over all rules.
	 */
	public Iterator iterator() {
		return rules.values().iterator();
	}

	/** Returns an iterator over all keys, that is all rule-names. */
	public Iterator keysIterator() {
		return rules.keySet().iterator();
	}

	/**
	 * Gives the graph rule.
	 */
	public GraphRule getGraphRule() {
		// The name is looked up on every call, so this returns null if no GraphRule is stored under it.
		Rule rule = get(graphRuleName);
		return rule instanceof GraphRule ? (GraphRule)rule : null;
	}

	/** The default rule to be applied to all nodes that are of an (still)
	 * undefined type.
	 */
	public String getDefaultNodeRule() {
		return defaultNodeRule;
	}

	/** Sets the default rule to be applied to all nodes that are of an
	 * (still) undefined type. This may not be null as we need a rule for
	 * each and every node.
	 */
	public void setDefaultNodeRule(String ruleName) {
		// Null is rejected, so once set, a default cannot be cleared through this setter.
		if(ruleName == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.defaultNodeRule = ruleName;
	}

	/** The default rule to be applied to all edges that are of an (still)
	 * undefined type.
	 */
	public String getDefaultEdgeRule() {
		return defaultEdgeRule;
	}

	/** Sets the default rule to be applied to all edges that are of an
	 * (still) undefined type. This may not be null as we need a rule for
	 * each and every edge.
	 */
	public void setDefaultEdgeRule(String ruleName) {
		if(ruleName == null) {
			throw new InvalidArgumentException("Argument may not be null.");
		}
		this.defaultEdgeRule = ruleName;
	}

	public String toString() {
		return "RuleRegistry";
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		ruleRegistryListeners = new Vector();
	}

	/** Sets the RuleFeedback-object that is to be notified
	 * of any rule feedback that may be necessary.
	 */
	public void setRuleFeedback(RuleFeedback ruleFeedback) {
		this.ruleFeedback = ruleFeedback;
	}

	/** Returns the RuleFeedback-object that is to be notified
	 * of any rule feedback that may be necessary.
	 */
	public RuleFeedback getRuleFeedback() {
		return ruleFeedback;
	}

	/** Creates a deep-copy of this registry.
	 */
	public RuleRegistry deepCopy() {
		return new RuleRegistry(this);
	}

	/** Adds rules loaded from the passed resource to the given registry.
	 * The given resource must be an XML-file.
	 * @param registry the registry where the read rules should be added.
	 *   May be null if no information from a previous registry is to be maintained.
	 * @param xmlFileName the name of the rules-file.
	 * @param clzz a Class that serves for file-lookup. If null then this method
	 *   assumes that the passed filename refers to an actual absolute filename.
	 *   If not null, it is assumed that the loading of a resource be requested and
	 *   that the filename is a relative filename that can be resolved with the
	 *   passed Class.
	 * @return a RuleRegistry containing all previous and the given rules.
	 */
	public static final RuleRegistry addRulesFromResource(RuleRegistry registry,
														  String xmlFileName,
														  Class clzz) throws ReadException {

		// Defaults are optional here. The previous rules are put after the ones read, so on a name
		// clash the previous rule replaces the one from the file. The same instances are put, not
		// copies, and each now reports newRegistry as its registry.
		RuleRegistry newRegistry = readRegistry(xmlFileName, clzz, true);

		// Add the previous rules to the new registry.
		if(registry != null) {
			for (Iterator it = registry.iterator(); it.hasNext(); ) {
				Rule rule = (Rule)it.next();
				newRegistry.put(rule);
			}
		}

		// Read default node and edge rule if only from previous registry.
		if(newRegistry.getDefaultNodeRule() == null && registry != null &&
		   registry.getDefaultNodeRule() != null) {

			// A default read from the file takes precedence. The previous registry only fills a
			// missing one.
			newRegistry.setDefaultNodeRule(registry.getDefaultNodeRule());
		}

		if(newRegistry.getDefaultEdgeRule() == null && registry != null &&
		   registry.getDefaultEdgeRule() != null) {

			newRegistry.setDefaultEdgeRule(registry.getDefaultEdgeRule());
		}

		return newRegistry;
	}

	/** Loads rules from the passed resource to the given registry.
	 * The given resource must be an XML-file.
	 * @param xmlFileName the name of the rules-file.
	 * @param clzz a Class that serves for file-lookup. If null then this method
	 *   assumes that the passed filename refers to an actual absolute filename.
	 *   If not null, it is assumed that the loading of a resource be requested and
	 *   that the filename is a relative filename that can be resolved with the
	 *   passed Class.
	 * @return a RuleRegistry containing the read rules.
	 */
	public static final RuleRegistry loadRulesFromResource(String xmlFileName,
														   Class clzz) throws ReadException {

		// This is strict mode: the file must define both DefaultNodeRule and DefaultEdgeRule, or
		// ReadException is thrown.
		return readRegistry(xmlFileName, clzz, false);
	}

	private static final RuleRegistry readRegistry(String xmlFileName,
													Class clzz,
													boolean fromResource) throws ReadException {
		if(xmlFileName == null) {
			throw new ReadException("filename is null.");
		}

		AttributeList rootAttributeList = null;
		try {
			// With clzz the name is resolved as a resource relative to that class. Without it, the
			// name is opened as a plain file.
			if(clzz != null) {
				rootAttributeList = (AttributeList)XMLIOUtilities.readXMLFile(xmlFileName, clzz);
			}
			else {
				rootAttributeList = (AttributeList)XMLIOUtilities.readXMLFile(new File(xmlFileName));
			}
		}
		catch (XMLParseException ex) {
			throw new ReadException("reading of xml input failed: " + ex.getLocalizedMessage());
		}

		// Build rules.
		RuleRegistry registry = new RuleRegistry();
		RuleBuilder ruleBuilder = new RuleBuilder();
		// Rules are built in file order, and a later rule with the same name replaces an earlier
		// one. A null result is skipped, and any BuildException aborts the whole read.
		for (Iterator it = rootAttributeList.get("Rule"); it.hasNext(); ) {
			Attribute ruleAttribute = (Attribute)it.next();
			AttributeList ruleAttributeList = (AttributeList)ruleAttribute.getValue();

			Rule rule = null;
			try {
				rule = (Rule)ruleBuilder.build(ruleAttributeList);
			}
			catch (BuildException ex) {
				throw new ReadException("read exception due to buildexception: " + ex.getMessage());
			}
			if(rule != null) {
				registry.put(rule);
			}
		}

		AttributeList ruleAttributeList = null;

		String defaultEdgeRule = null;
		String defaultNodeRule = null;
		try {
			// Read default rule specifications.
			if(!fromResource) {
				// A BuildException from the edge lookups is caught below, leaving the edge
				// default null. The node lookups are still performed afterwards.
				ruleAttributeList = (AttributeList)BuilderUtilities.getAttributeValue(
					rootAttributeList, "DefaultEdgeRule",
					attributeListClass == null ?
							attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList") :
								attributeListClass);
			}
			else {
				ruleAttributeList =
					(AttributeList)BuilderUtilities.getAttributeValueMayBeNull(
							rootAttributeList, "DefaultEdgeRule",
							attributeListClass == null ? attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList") :
								attributeListClass);
			}

			if(ruleAttributeList != null) {
				defaultEdgeRule = (String) BuilderUtilities.getAttributeValue(
					ruleAttributeList, "Name",
					stringClass == null ? stringClass = classForName("java.lang.String") :
								stringClass);

			}

		} catch (BuildException be) {
			// A missing default edge rule is handled below.
		}
		try {
			// Read an (optional) default node rule.
			if(!fromResource) {
				ruleAttributeList = (AttributeList)BuilderUtilities.getAttributeValue(
					rootAttributeList, "DefaultNodeRule",
					attributeListClass == null ? attributeListClass =
							classForName("com.fensanix.generic.attribute.AttributeList") :
								attributeListClass);
			}
			else {
				ruleAttributeList =
					(AttributeList)BuilderUtilities.getAttributeValueMayBeNull(
							rootAttributeList, "DefaultNodeRule",
							attributeListClass == null ? attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList") :
							attributeListClass);
			}

			if(ruleAttributeList != null) {
				defaultNodeRule = (String) BuilderUtilities.getAttributeValue(
					ruleAttributeList, "Name",
					stringClass == null ? stringClass = classForName("java.lang.String") :
								stringClass);

			}
		} catch (BuildException be) {
			// Missing defaults are handled below.
		}


		// Only strict mode turns a missing default into an error. Otherwise the registry keeps
		// null defaults.
		if(!fromResource) {
			if(defaultNodeRule == null) {
				throw new ReadException("no default node-rule specified.");
			}
			if(defaultEdgeRule == null) {
				throw new ReadException("no default edge-rule specified.");
			}
		}

		if(defaultEdgeRule != null) {
			registry.setDefaultEdgeRule(defaultEdgeRule);
		}
		if(defaultNodeRule != null) {
			registry.setDefaultNodeRule(defaultNodeRule);
		}

		return registry;
	}

	public boolean equals(Object obj) {
		boolean returnValue = false;
		if(obj instanceof RuleRegistry) {
			RuleRegistry registry = (RuleRegistry)obj;
			// Default names, graph rule name and rule count must match. Feedback and listeners do
			// not take part.
			returnValue =
				Comparison.safeEquals(registry.defaultEdgeRule, defaultEdgeRule) &&
				Comparison.safeEquals(registry.defaultNodeRule, defaultNodeRule) &&
				Comparison.safeEquals(registry.graphRuleName, graphRuleName) &&
				registry.rules.size() == rules.size();

			if(returnValue) {
				// Equal sizes plus an equal rule here for every name in obj means both hold the
				// same names. The loop stops at the first mismatch.
				for (Iterator it = registry.rules.keySet().iterator();
					 it.hasNext() && returnValue; ) {
					Rule compRule = (Rule)registry.rules.get(it.next());
					Rule rule = (Rule)rules.get(compRule.getName());
					returnValue = returnValue && Comparison.safeEquals(compRule, rule);
				}
			}
		}

		return returnValue;
	}

	public int hashCode() {
		// Built from the same fields equals compares.
		int hashCode = Comparison.safeHashCode(defaultEdgeRule);
		hashCode += Comparison.safeHashCode(defaultNodeRule);
		hashCode += Comparison.safeHashCode(graphRuleName);
		hashCode += Comparison.safeHashCode(rules);
		return hashCode;
	}

	/** Adds an RuleRegistryListener that gets informed about RuleRegistry-changes.
	 */
	public void addRuleRegistryListener(RuleRegistryListener listener) {
		// A listener is registered at most once, as judged by equals.
		if(!ruleRegistryListeners.contains(listener)) {
			ruleRegistryListeners.add(listener);
		}
	}

	/**  Removes an RuleRegistryListener.
	 */
	public void removeRuleRegistryListener(RuleRegistryListener listener) {
		ruleRegistryListeners.remove(listener);
	}

	/** Is called if a rule was added to the RuleRegistry.
	 */
	private void fireRuleAdded(Rule rule) {
		// Listeners are called synchronously in registration order. Adding or removing a listener
		// from inside a callback modifies the Vector during iteration, and its iterator then
		// throws ConcurrentModificationException.
		for(Iterator it = ruleRegistryListeners.iterator(); it.hasNext();) {
			RuleRegistryListener listener = (RuleRegistryListener)it.next();
			listener.ruleAdded(rule);
		}
	}

	/** Is called if a rule was removed from the RuleRegistry.
	 */
	private void fireRuleRemoved(Rule rule) {
		for(Iterator it = ruleRegistryListeners.iterator(); it.hasNext();) {
			RuleRegistryListener listener = (RuleRegistryListener)it.next();
			listener.ruleRemoved(rule);
		}
	}

	/** Is called if a rule was replaced in the RuleRegistry. The old rule and
	 * the replacing rule are passed as parameters of the function.
	 */
	private void fireRuleChanged(Rule oldRule, Rule newRule) {
		for(Iterator it = ruleRegistryListeners.iterator(); it.hasNext();) {
			RuleRegistryListener listener = (RuleRegistryListener)it.next();
			listener.ruleChanged(oldRule, newRule);
		}
	}

	/**
	 * Reads the class for a String.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex) {
			// A missing class becomes an unchecked NoClassDefFoundError, so the lazy lookups in
			// readRegistry need no catch.
			NoClassDefFoundError err = new NoClassDefFoundError(ex.getMessage());

			throw err;
		}
	}
}
