/*
 * Callback interface for view changes: a change of drawing order, and replacement of the rule
 * registry or layout controller, each reported with its old and new value.
 */
package com.fensanix.graph.view.event;

import com.fensanix.generic.event.EventListenerTag;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.rule.RuleRegistry;

public interface VisualGraphViewListener extends EventListenerTag {
  
  void drawingOrderChanged();
  
  void ruleRegistryChanged(RuleRegistry oldRuleRegistry, RuleRegistry newRuleRegistry);
  
  void layoutControllerChanged(LayoutController oldLayoutController, LayoutController newLayoutController);

}
