package com.fensanix.graph.rule;

/**
 * This interface defines a rule for a rule set of a graph.
 * 
 */
public interface Rule {

	/**
	 * This returns the name of the rule.
	 * 
	 * @return The name of the rule. It is never null.
	 */
	public String getName();
	
	/**
	 * This returns a human-readable text description of the rule.
	 * 
	 * @return The string containing a human-readable description of the rule. It is
	 * never null.
	 */
	public abstract String getDescription();

	/**
	 * This returns a deep copy of the rule.
	 * 
	 * @return The deep copy of the rule. It is never null.
	 */
	public abstract Rule deepCopy();

}
