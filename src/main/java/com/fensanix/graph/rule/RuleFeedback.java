package com.fensanix.graph.rule;

/** The RuleFeedback-instance is executing the feedback applied by rules.
 * Rules are not responsible for drawing or moving any figures. They
 * are rather responsible for deciding whether the value applied is ok or
 * not. The rule only returns a boolean value (where 'true' is returned
 * if the value is allright and 'false' otherwise). All handling regarding
 * the feedback of this value is to be performed by the RuleFeedback.
 */
public interface RuleFeedback {

	/** The rule rejected a value. The RuleFeedback-instance is responsible
	 * for non-acceptance-feedback.
	 */
	public void ruleRejected(RuleRegistry ruleRegistry, Rule rule, String message);

	/** The rule accepted a value. The RuleFeedback-instance is responsible
	 * for giving the necessary feedback.
	 */
	public void rulePassed(RuleRegistry ruleRegistry, Rule rule, String message);
}
