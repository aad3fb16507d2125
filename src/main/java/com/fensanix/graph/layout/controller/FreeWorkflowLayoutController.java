/*
 * Sets up a layout controller that pairs the hierarchical node engine with the default edge
 * engine, each bound to its own context name, and gives both contexts fixed starting attributes.
 */
package com.fensanix.graph.layout.controller;

import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.EdgeLayout;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.edge.DefaultEdgeLayout;
import com.fensanix.graph.layout.hierarchical.HierarchicalLayout;
import com.fensanix.graph.view.VisualGraphObjectContainer;

public class FreeWorkflowLayoutController extends LayoutController {

	public FreeWorkflowLayoutController() {
		super();
	}

	public FreeWorkflowLayoutController(LayoutController c,
			VisualGraphObjectContainer gobjc) {
		super(c, gobjc);
	}

	/**
	 * Each engine is registered and bound to its context before any attribute is set on that
	 * context name.
	 */
	protected void init() {
		this.nodeLayoutContext = "_FreeWorkflowLayout";
		this.edgeLayoutContext = "_FeeEdgeLayout";

		NodeLayout nl = new HierarchicalLayout();
		registerLayoutEngine(nl);
		addLayoutContext(nl.getName(), nodeLayoutContext);

		EdgeLayout el = new DefaultEdgeLayout();
		registerLayoutEngine(el);
		addLayoutContext(el.getName(), edgeLayoutContext);

		// set specific layout attributes
		setLayoutAttribute(nodeLayoutContext, "Layer Distance",
				new MetricExpression(20.0, 1));
		// Layer Distance is set a second time on the same context; this 10.0 call runs after the
		// 20.0 one.
		setLayoutAttribute(nodeLayoutContext, "Layer Distance",
				new MetricExpression(10.0, 1));
		setLayoutAttribute(edgeLayoutContext, "Path detecting", Boolean.TRUE);

		// Edge layout is switched to dynamic while node layout stays off.
		enableDynamicEdgeLayout(true);
		enableDynamicNodeLayout(false);

	}

	/**
	 * Hands over the given container.
	 */
	public LayoutController deepCopy(VisualGraphObjectContainer newContainer) {
		return new FreeWorkflowLayoutController(this, newContainer);
	}
}
