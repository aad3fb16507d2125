package com.fensanix.graph.view;

/**
 * Callback for traversing nested visual graphs. getOrder returns PRE_ORDER or POST_ORDER.
 */
public interface VisualGraphVisitor {
	public static final int PRE_ORDER  = 0;
	public static final int POST_ORDER = 1;
	
	/**
	 * 
	 * @return int
	 */
	public int getOrder();
	
	
	/**
	 * 
	 * @param sub
	 * @param graph
	 * @param mapKey
	 * @param level
	 */
	public void visit(VisualSubgraph sub, VisualGraph graph, VisualGraph mapKey, int level);
}
