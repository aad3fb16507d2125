/*
 * Holds a set of on/off switches for rule checks, grouped into general, edge, node and graph
 * checks, plus one master switch over all of them. Each is...Enabled query returns true only when
 * both the master switch and that check's own flag are on, so switching the master off suspends
 * every check without losing the individual settings. The master switch can be set directly, or
 * changed through a stack of saved states so that nested code can change it for a while and
 * restore it in reverse order. The copy constructor and deepCopy duplicate the master switch and
 * every individual flag.
 */
package com.fensanix.graph.rule;

import java.util.LinkedList;

/** Configuration options that determine what constraints are validated
 * and what constrants are not.
 *
 */
public class RuleConfiguration {

	/** Whether rules are checked at all?
	 */
	private boolean ruleChecksEnabled;

	/**
	 * Flags for the general operation checks; the constructor turns all five on, and each is read
	 * only together with ruleChecksEnabled.
	 */
	private boolean ruleCheckForSelectable;
	private boolean ruleCheckForDeletable;
	private boolean ruleCheckForMovable;
	private boolean ruleCheckForCopyable;
	private boolean ruleCheckForCutable;


	/**
	 * Flags for edge-specific checks; all four start out true in the default constructor.
	 */
	private boolean edgeRuleCheckForDetachSource;
	private boolean edgeRuleCheckForDetachTarget;
	private boolean edgeRuleCheckForEdgeInsertMode;
	private boolean edgeRuleCheckForSnapToPortDistance;

	/**
	 * Flags for node degree and instance-count checks; unlike the other flags, the two
	 * instance-count flags start out false.
	 */
	private boolean nodeRuleCheckForApplyDegreesHierarchical;
	private boolean nodeRuleCheckForIndegreeMinimum;
	private boolean nodeRuleCheckForIndegreeMaximum;
	private boolean nodeRuleCheckForOutdegreeMinimum;
	private boolean nodeRuleCheckForOutdegreeMaximum;
	private boolean nodeRuleCheckForMinimumInstanceCount;
	private boolean nodeRuleCheckForMaximumInstanceCount;

	/**
	 * Flags for the remaining node checks, including the handler-name checks; all start out true.
	 */
	private boolean nodeRuleCheckForLegalSubgraph;
	private boolean nodeRuleCheckForCascadeDeleteEdges;
	private boolean nodeRuleCheckForCascade11NodeDelete;
	private boolean nodeRuleCheckForApplyCascadeNodeDeleteHierarchical;
	private boolean nodeRuleCheckForDetachOnMove;
	private boolean nodeRuleCheckForApplyEdgeSplitHierarchical;
	private boolean nodeRuleCheckForProhibitEdgeSplit;
	private boolean nodeRuleCheckForAcceptOverlayEdgeCreation;
	private boolean nodeRuleCheckForAcceptLooseNodesIfGroup;
	private boolean nodeRuleCheckForAcceptPasteIfGroup;
	private boolean nodeRuleCheckForDropHandlerName;
	private boolean nodeRuleCheckForNodeMovedInSubgraphHandlerName;
	private boolean nodeRuleCheckForSubgraphRemoveHandlerName;
	private boolean nodeRuleCheckForVisualNodeOverlayHandlerName;
	private boolean nodeRuleCheckForDisallowEdgeSplitRule;
	private boolean nodeRuleCheckForOverlayEdgeCreation;

	/**
	 * Flags for graph-wide checks; all six start out true.
	 */
	private boolean graphRuleCheckForAutoSpace;
	private boolean graphRuleCheckForEdgeInsertSinglePosition;
	private boolean graphRuleCheckForEdgeSplitTolerance;
	private boolean graphRuleCheckForLegalCrossVisualSubgraphEdgeSplit;
	private boolean graphRuleCheckForAcceptLooseNodes;
	private boolean graphRuleCheckForDropHandlerName;

	// This stack is used to save the previous rule-check-enabled-status
	// when the status is temporarily changed by calling the
	// enableRuleChecksWithStack-method.
	private LinkedList ruleCheckStack;

	/** Creates a new RuleConfiguration with default-values.
	 */
	public RuleConfiguration() {
		// The master switch starts on, so a fresh configuration reports every check as enabled
		// except the two instance-count checks below. Any new flag field must also be assigned
		// here and in the copy constructor; otherwise it keeps Java's default of false in fresh
		// instances and in copies.
		ruleChecksEnabled = true;
		ruleCheckForSelectable = true;
		ruleCheckForDeletable = true;
		ruleCheckForMovable = true;
		ruleCheckForCopyable = true;
		ruleCheckForCutable = true;

		edgeRuleCheckForDetachSource = true;
		edgeRuleCheckForDetachTarget = true;
		edgeRuleCheckForEdgeInsertMode = true;
		edgeRuleCheckForSnapToPortDistance = true;

		nodeRuleCheckForApplyDegreesHierarchical = true;
		nodeRuleCheckForIndegreeMinimum = true;
		nodeRuleCheckForIndegreeMaximum = true;
		nodeRuleCheckForOutdegreeMinimum = true;
		nodeRuleCheckForOutdegreeMaximum = true;
		// These two defaults are false, so isNodeRuleCheckForMinimumInstanceCountEnabled and
		// isNodeRuleCheckForMaximumInstanceCountEnabled return false even with the master switch
		// on, until the matching enable method is called with true.
		nodeRuleCheckForMinimumInstanceCount = false;
		nodeRuleCheckForMaximumInstanceCount = false;

		nodeRuleCheckForLegalSubgraph = true;
		nodeRuleCheckForCascadeDeleteEdges = true;
		nodeRuleCheckForCascade11NodeDelete = true;
		nodeRuleCheckForApplyCascadeNodeDeleteHierarchical = true;
		nodeRuleCheckForDetachOnMove = true;
		nodeRuleCheckForApplyEdgeSplitHierarchical = true;
		nodeRuleCheckForProhibitEdgeSplit = true;
		nodeRuleCheckForAcceptOverlayEdgeCreation = true;
		nodeRuleCheckForAcceptLooseNodesIfGroup = true;
		nodeRuleCheckForAcceptPasteIfGroup = true;
		nodeRuleCheckForDropHandlerName = true;
		nodeRuleCheckForNodeMovedInSubgraphHandlerName = true;
		nodeRuleCheckForSubgraphRemoveHandlerName = true;
		nodeRuleCheckForVisualNodeOverlayHandlerName = true;
		nodeRuleCheckForDisallowEdgeSplitRule = true;
		nodeRuleCheckForOverlayEdgeCreation = true;

		graphRuleCheckForAutoSpace = true;
		graphRuleCheckForEdgeInsertSinglePosition = true;
		graphRuleCheckForEdgeSplitTolerance = true;
		graphRuleCheckForLegalCrossVisualSubgraphEdgeSplit = true;
		graphRuleCheckForAcceptLooseNodes = true;
		graphRuleCheckForDropHandlerName = true;
	}

	/**
	 * Creates a deep copy of the passed RuleConfiguration.
	 */
	public RuleConfiguration(RuleConfiguration source) {
		// Copies every flag field by field from source. ruleCheckStack is not assigned, so the
		// copy starts with a null stack: calling enableRuleChecksFromStack on it returns without
		// change until enableRuleChecksWithStack has been called on the copy itself.
		this.ruleChecksEnabled = source.ruleChecksEnabled;
		this.ruleCheckForSelectable = source.ruleCheckForSelectable;
		this.ruleCheckForDeletable = source.ruleCheckForDeletable;
		this.ruleCheckForMovable = source.ruleCheckForMovable;
		this.ruleCheckForCopyable = source.ruleCheckForCopyable;
		this.ruleCheckForCutable = source.ruleCheckForCutable;

		this.edgeRuleCheckForDetachSource = source.edgeRuleCheckForDetachSource;
		this.edgeRuleCheckForDetachTarget = source.edgeRuleCheckForDetachTarget;
		this.edgeRuleCheckForEdgeInsertMode = source.edgeRuleCheckForEdgeInsertMode;
		this.edgeRuleCheckForSnapToPortDistance = source.edgeRuleCheckForSnapToPortDistance;

		this.nodeRuleCheckForApplyDegreesHierarchical = source.nodeRuleCheckForApplyDegreesHierarchical;
		this.nodeRuleCheckForIndegreeMinimum = source.nodeRuleCheckForIndegreeMinimum;
		this.nodeRuleCheckForIndegreeMaximum = source.nodeRuleCheckForIndegreeMaximum;
		this.nodeRuleCheckForOutdegreeMinimum = source.nodeRuleCheckForOutdegreeMinimum;
		this.nodeRuleCheckForOutdegreeMaximum = source.nodeRuleCheckForOutdegreeMaximum;
		this.nodeRuleCheckForMinimumInstanceCount = source.nodeRuleCheckForMinimumInstanceCount;
		this.nodeRuleCheckForMaximumInstanceCount = source.nodeRuleCheckForMaximumInstanceCount;
		this.nodeRuleCheckForLegalSubgraph = source.nodeRuleCheckForLegalSubgraph;
		this.nodeRuleCheckForCascadeDeleteEdges = source.nodeRuleCheckForCascadeDeleteEdges;
		this.nodeRuleCheckForCascade11NodeDelete = source.nodeRuleCheckForCascade11NodeDelete;
		this.nodeRuleCheckForApplyCascadeNodeDeleteHierarchical = source.nodeRuleCheckForApplyCascadeNodeDeleteHierarchical;
		this.nodeRuleCheckForDetachOnMove = source.nodeRuleCheckForDetachOnMove;
		this.nodeRuleCheckForApplyEdgeSplitHierarchical = source.nodeRuleCheckForApplyEdgeSplitHierarchical;
		this.nodeRuleCheckForProhibitEdgeSplit = source.nodeRuleCheckForProhibitEdgeSplit;
		this.nodeRuleCheckForAcceptOverlayEdgeCreation = source.nodeRuleCheckForAcceptOverlayEdgeCreation;
		this.nodeRuleCheckForAcceptLooseNodesIfGroup = source.nodeRuleCheckForAcceptLooseNodesIfGroup;
		this.nodeRuleCheckForAcceptPasteIfGroup = source.nodeRuleCheckForAcceptPasteIfGroup;
		this.nodeRuleCheckForDropHandlerName = source.nodeRuleCheckForDropHandlerName;
		this.nodeRuleCheckForNodeMovedInSubgraphHandlerName = source.nodeRuleCheckForNodeMovedInSubgraphHandlerName;
		this.nodeRuleCheckForSubgraphRemoveHandlerName = source.nodeRuleCheckForSubgraphRemoveHandlerName;
		this.nodeRuleCheckForVisualNodeOverlayHandlerName = source.nodeRuleCheckForVisualNodeOverlayHandlerName;
		this.nodeRuleCheckForDisallowEdgeSplitRule = source.nodeRuleCheckForDisallowEdgeSplitRule;
		this.nodeRuleCheckForOverlayEdgeCreation = source.nodeRuleCheckForOverlayEdgeCreation;

		this.graphRuleCheckForAutoSpace = source.graphRuleCheckForAutoSpace;
		this.graphRuleCheckForEdgeInsertSinglePosition = source.graphRuleCheckForEdgeInsertSinglePosition;
		this.graphRuleCheckForEdgeSplitTolerance = source.graphRuleCheckForEdgeSplitTolerance;
		this.graphRuleCheckForLegalCrossVisualSubgraphEdgeSplit = source.graphRuleCheckForLegalCrossVisualSubgraphEdgeSplit;
		this.graphRuleCheckForAcceptLooseNodes = source.graphRuleCheckForAcceptLooseNodes;
		this.graphRuleCheckForDropHandlerName = source.graphRuleCheckForDropHandlerName;
	}

	/** Returns true if rules are checked at all (and regardless of their
	 * specific setting).
	 */
	final public boolean areRuleChecksEnabled() {
		// Returns only the master switch. A true result does not mean that any particular check
		// runs, since each individual flag can still be off.
		return ruleChecksEnabled;
	}

	/** Sets whether all rules are enabled.
	 */
	final public void enableRuleChecks(boolean bool) {
		// Overwrites the master switch without touching the saved stack. If this is called between
		// enableRuleChecksWithStack and enableRuleChecksFromStack, the later pop replaces the
		// value set here with the saved one.
		ruleChecksEnabled = bool;
	}

	/** Same function as enableRuleChecks except that the previous rule
	 * check status is added to a stack so that it can be restored later.
	 */
	final public void enableRuleChecksWithStack(boolean bool) {
		// The stack is created lazily on the first push, and it is set back to null once the last
		// entry has been popped.
		if(ruleCheckStack == null) {
			ruleCheckStack = new LinkedList();
		}
		// Saves the current master value at the end of the list before it is changed. Example:
		// with checks on, calling this with false pushes TRUE; a nested call with false pushes
		// FALSE. Two later pops then restore false and finally true.
		ruleCheckStack.add(ruleChecksEnabled ? Boolean.TRUE : Boolean.FALSE);

		// Changes the master switch only after the old value has been saved, so that a matching
		// pop returns to the state before this call.
		ruleChecksEnabled = bool;
	}

	/** Restores the rule check enabled status before the last
	 * enableRuleChecksWithStack-call.
	 */
	final public void enableRuleChecksFromStack() {
		// A pop with no saved entry, because the stack was never used or is already exhausted,
		// returns silently and leaves the master switch unchanged. Every enableRuleChecksWithStack
		// call therefore needs exactly one matching enableRuleChecksFromStack call.
		if(ruleCheckStack == null ||
		   ruleCheckStack.size() == 0) {

			// Programming error.
			return;
		}

		// removeLast takes the most recently pushed value, so nested push/pop pairs unwind in
		// last-in-first-out order.
		ruleChecksEnabled = ((Boolean) ruleCheckStack.removeLast()).booleanValue();

		// Once the last saved value is restored, the list is dropped; the next push creates a new
		// one.
		if(ruleCheckStack.size() == 0) {
			ruleCheckStack = null;
		}
	}

	/**
	 * Same pattern as every is...Enabled method below: false if either the master switch or this
	 * flag is off. Example: master on and flag on gives true; master off with flag on gives false,
	 * and the flag is kept for when the master comes back on.
	 */
	final public boolean isRuleCheckForSelectableEnabled() {
		if(!ruleChecksEnabled || !ruleCheckForSelectable) {
			return false;
		}

		return true;
	}

	/**
	 * Setters in this class change only the individual flag, never the master switch, so enabling
	 * a check while the master is off has no effect on queries until the master is turned on
	 * again.
	 */
	final public void enableRuleCheckForSelectable(boolean bool) {
		ruleCheckForSelectable = bool;
	}

	final public boolean isRuleCheckForDeletableEnabled() {
		if(!ruleChecksEnabled || !ruleCheckForDeletable) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the raw deletable flag and ignores the master switch, unlike
	 * isRuleCheckForDeletableEnabled. It is the only individual flag in this class with such a
	 * direct getter.
	 */
	final public boolean getRuleCheckForDeletableFlag() {
		return ruleCheckForDeletable;
	}

	final public void enableRuleCheckForDeletable(boolean bool) {
		ruleCheckForDeletable = bool;
	}

	final public boolean isRuleCheckForMovableEnabled() {
		if(!ruleChecksEnabled || !ruleCheckForMovable) {
			return false;
		}

		return true;
	}

	final public void enableRuleCheckForMovable(boolean bool) {
		ruleCheckForMovable = bool;
	}

	final public boolean isRuleCheckForCopyableEnabled() {
		if(!ruleChecksEnabled || !ruleCheckForCopyable) {
			return false;
		}

		return true;
	}

	final public void enableRuleCheckForCopyable(boolean bool) {
		ruleCheckForCopyable = bool;
	}

	final public boolean isRuleCheckForCutableEnabled() {
		if(!ruleChecksEnabled || !ruleCheckForCutable) {
			return false;
		}

		return true;
	}

	final public void enableRuleCheckForCutable(boolean bool) {
		ruleCheckForCutable = bool;
	}

	final public boolean isEdgeRuleCheckForDetachSourceEnabled() {
		if(!ruleChecksEnabled || !edgeRuleCheckForDetachSource) {
			return false;
		}

		return true;
	}

	final public void enableEdgeRuleCheckForDetachSource(boolean bool) {
		edgeRuleCheckForDetachSource = bool;
	}

	final public boolean isEdgeRuleCheckForDetachTargetEnabled() {
		if(!ruleChecksEnabled || !edgeRuleCheckForDetachTarget) {
			return false;
		}

		return true;
	}

	final public void enableEdgeRuleCheckForDetachTarget(boolean bool) {
		edgeRuleCheckForDetachTarget = bool;
	}

	final public boolean isEdgeRuleCheckForEdgeInsertModeEnabled() {
		if(!ruleChecksEnabled || !edgeRuleCheckForEdgeInsertMode) {
			return false;
		}

		return true;
	}

	final public void enableEdgeRuleCheckForEdgeInsertMode(boolean bool) {
		edgeRuleCheckForEdgeInsertMode = bool;
	}

	final public boolean isEdgeRuleCheckForSnapToPortDistanceEnabled() {
		if(!ruleChecksEnabled || !edgeRuleCheckForSnapToPortDistance) {
			return false;
		}

		return true;
	}

	final public void enableEdgeRuleCheckForSnapToPortDistance(boolean bool) {
		edgeRuleCheckForSnapToPortDistance = bool;
	}

	/**
	 * The result depends on both the master switch and this flag, like all other node checks here.
	 */
	final public boolean isNodeRuleCheckForApplyDegreesHierarchicalEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForApplyDegreesHierarchical) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForApplyDegreesHierarchical(boolean bool) {
		nodeRuleCheckForApplyDegreesHierarchical = bool;
	}

	final public boolean isNodeRuleCheckForIndegreeMinimumEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForIndegreeMinimum) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForIndegreeMinimum(boolean bool) {
		nodeRuleCheckForIndegreeMinimum = bool;
	}

	final public boolean isNodeRuleCheckForIndegreeMaximumEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForIndegreeMaximum) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForIndegreeMaximum(boolean bool) {
		nodeRuleCheckForIndegreeMaximum = bool;
	}

	final public boolean isNodeRuleCheckForOutdegreeMinimumEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForOutdegreeMinimum) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForOutdegreeMinimum(boolean bool) {
		nodeRuleCheckForOutdegreeMinimum = bool;
	}

	final public boolean isNodeRuleCheckForOutdegreeMaximumEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForOutdegreeMaximum) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForOutdegreeMaximum(boolean bool) {
		nodeRuleCheckForOutdegreeMaximum = bool;
	}

	/**
	 * Returns false under the default constructor's settings, because this flag starts out off.
	 */
	final public boolean isNodeRuleCheckForMinimumInstanceCountEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForMinimumInstanceCount) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForMinimumInstanceCount(boolean bool) {
		nodeRuleCheckForMinimumInstanceCount = bool;
	}

	/**
	 * Also false by default; the flag must be turned on explicitly before this can return true.
	 */
	final public boolean isNodeRuleCheckForMaximumInstanceCountEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForMaximumInstanceCount) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForMaximumInstanceCount(boolean bool) {
		nodeRuleCheckForMaximumInstanceCount = bool;
	}

	final public boolean isNodeRuleCheckForLegalSubgraphEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForLegalSubgraph) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForLegalSubgraph(boolean bool) {
		nodeRuleCheckForLegalSubgraph = bool;
	}

	final public boolean isNodeRuleCheckForCascadeDeleteEdgesEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForCascadeDeleteEdges) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForCascadeDeleteEdges(boolean bool) {
		nodeRuleCheckForCascadeDeleteEdges = bool;
	}

	final public boolean isNodeRuleCheckForCascade11NodeDeleteEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForCascade11NodeDelete) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForCascade11NodeDelete(boolean bool) {
		nodeRuleCheckForCascade11NodeDelete = bool;
	}

	final public boolean isNodeRuleCheckForApplyCascadeNodeDeleteHierarchicalEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForApplyCascadeNodeDeleteHierarchical) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForApplyCascadeNodeDeleteHierarchical(boolean bool) {
		nodeRuleCheckForApplyCascadeNodeDeleteHierarchical = bool;
	}

	final public boolean isNodeRuleCheckForDetachOnMoveEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForDetachOnMove) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForDetachOnMove(boolean bool) {
		nodeRuleCheckForDetachOnMove = bool;
	}

	final public boolean isNodeRuleCheckForApplyEdgeSplitHierarchicalEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForApplyEdgeSplitHierarchical) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForApplyEdgeSplitHierarchical(boolean bool) {
		nodeRuleCheckForApplyEdgeSplitHierarchical = bool;
	}

	final public boolean isNodeRuleCheckForProhibitEdgeSplitEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForProhibitEdgeSplit) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForProhibitEdgeSplit(boolean bool) {
		nodeRuleCheckForProhibitEdgeSplit = bool;
	}

	final public boolean isNodeRuleCheckForAcceptOverlayEdgeCreationEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForAcceptOverlayEdgeCreation) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForAcceptOverlayEdgeCreation(boolean bool) {
		nodeRuleCheckForAcceptOverlayEdgeCreation = bool;
	}

	final public boolean isNodeRuleCheckForAcceptLooseNodesIfGroupEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForAcceptLooseNodesIfGroup) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForAcceptLooseNodesIfGroup(boolean bool) {
		nodeRuleCheckForAcceptLooseNodesIfGroup = bool;
	}

	final public boolean isNodeRuleCheckForAcceptPasteIfGroupEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForAcceptPasteIfGroup) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForAcceptPasteIfGroup(boolean bool) {
		nodeRuleCheckForAcceptPasteIfGroup = bool;
	}

	final public boolean isNodeRuleCheckForDropHandlerNameEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForDropHandlerName) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForDropHandlerName(boolean bool) {
		nodeRuleCheckForDropHandlerName = bool;
	}

	final public boolean isNodeRuleCheckForNodeMovedInSubgraphHandlerNameEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForNodeMovedInSubgraphHandlerName) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForNodeMovedInSubgraphHandlerName(boolean bool) {
		nodeRuleCheckForNodeMovedInSubgraphHandlerName = bool;
	}

	final public boolean isNodeRuleCheckForSubgraphRemoveHandlerNameEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForSubgraphRemoveHandlerName) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForSubgraphRemoveHandlerName(boolean bool) {
		nodeRuleCheckForSubgraphRemoveHandlerName = bool;
	}

	final public boolean isNodeRuleCheckForVisualNodeOverlayHandlerNameEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForVisualNodeOverlayHandlerName) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForVisualNodeOverlayHandlerName(boolean bool) {
		nodeRuleCheckForVisualNodeOverlayHandlerName = bool;
	}

	/**
	 * Read independently of nodeRuleCheckForProhibitEdgeSplit; the two flags have separate setters
	 * and are not tied to each other in this class.
	 */
	final public boolean isNodeRuleCheckForDisallowEdgeSplitRuleEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForDisallowEdgeSplitRule) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForDisallowEdgeSplitRule(boolean bool) {
		nodeRuleCheckForDisallowEdgeSplitRule = bool;
	}

	final public boolean isNodeRuleCheckForOverlayEdgeCreationEnabled() {
		if(!ruleChecksEnabled || !nodeRuleCheckForOverlayEdgeCreation) {
			return false;
		}

		return true;
	}

	final public void enableNodeRuleCheckForOverlayEdgeCreation(boolean bool) {
		nodeRuleCheckForOverlayEdgeCreation = bool;
	}

	/**
	 * Graph checks follow the same pattern: true only when the master switch is on and this flag
	 * is on.
	 */
	final public boolean isGraphRuleCheckForAutoSpaceEnabled() {
		if(!ruleChecksEnabled || !graphRuleCheckForAutoSpace) {
			return false;
		}

		return true;
	}

	final public void enableGraphRuleCheckForAutoSpace(boolean bool) {
		graphRuleCheckForAutoSpace = bool;
	}

	final public boolean isGraphRuleCheckForEdgeInsertSinglePositionEnabled() {
		if(!ruleChecksEnabled || !graphRuleCheckForEdgeInsertSinglePosition) {
			return false;
		}

		return true;
	}

	final public void enableGraphRuleCheckForEdgeInsertSinglePosition(boolean bool) {
		graphRuleCheckForEdgeInsertSinglePosition = bool;
	}

	final public boolean isGraphRuleCheckForEdgeSplitToleranceEnabled() {
		if(!ruleChecksEnabled || !graphRuleCheckForEdgeSplitTolerance) {
			return false;
		}

		return true;
	}

	final public void enableGraphRuleCheckForEdgeSplitTolerance(boolean bool) {
		graphRuleCheckForEdgeSplitTolerance = bool;
	}

	final public boolean isGraphRuleCheckForLegalCrossVisualSubgraphEdgeSplitEnabled() {
		if(!ruleChecksEnabled || !graphRuleCheckForLegalCrossVisualSubgraphEdgeSplit) {
			return false;
		}

		return true;
	}

	final public void enableGraphRuleCheckForLegalCrossVisualSubgraphEdgeSplit(boolean bool) {
		graphRuleCheckForLegalCrossVisualSubgraphEdgeSplit = bool;
	}

	final public boolean isGraphRuleCheckForAcceptLooseNodesEnabled() {
		if(!ruleChecksEnabled || !graphRuleCheckForAcceptLooseNodes) {
			return false;
		}

		return true;
	}

	final public void enableGraphRuleCheckForAcceptLooseNodes(boolean bool) {
		graphRuleCheckForAcceptLooseNodes = bool;
	}

	/**
	 * Kept apart from isNodeRuleCheckForDropHandlerNameEnabled; changing one of the two
	 * drop-handler flags does not affect the other.
	 */
	final public boolean isGraphRuleCheckForDropHandlerNameEnabled() {
		if(!ruleChecksEnabled || !graphRuleCheckForDropHandlerName) {
			return false;
		}

		return true;
	}

	final public void enableGraphRuleCheckForDropHandlerName(boolean bool) {
		graphRuleCheckForDropHandlerName = bool;
	}

	/**
	 * Create a deep copy of this RuleConfiguration.
	 */
	final public RuleConfiguration deepCopy() {
		// Delegates to the copy constructor, so the result carries the master switch and every
		// flag, but not the saved stack of master states.
		return new RuleConfiguration(this);
	}
}
