package com.fensanix.graph.defaultview;

import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;

// ----------------------------------------------------------------------------
class RuleUtil {
  // --------------------------------------------------------------------------
  private RuleUtil() {}
  // --------------------------------------------------------------------------
  /**
   * Returns the {@link RuleConfiguration} that is used by the given {@link VisualNode}.
   * @param node the {@link VisualNode}
   * @return the {@link RuleConfiguration} used by the given {@link VisualNode} (may be null)
   */
  static final RuleConfiguration resolveRuleConfig(final VisualNode node) {
    // get the node's parent container
    final VisualGraphObjectContainer parent = node.getParentContainer();
    // A node outside any container has no view to take rules from, so null is returned before the
    // root container is looked up.
    if (parent == null) return null;          // node has no parent container
    // find the (root) graph view where the node is located in
    final VisualGraphObjectContainer rootview = node.getParentContainer()
        .getRootContainer();
    // Only a VisualGraphView root carries a rule configuration; any other root type yields null,
    // and so can a view that has none set.
    if (!(rootview instanceof VisualGraphView)) return null; // node is not
                                              // part of a graph view
    return ((VisualGraphView)rootview).getRuleConfiguration();
  }
  // --------------------------------------------------------------------------
}
// ----------------------------------------------------------------------------
