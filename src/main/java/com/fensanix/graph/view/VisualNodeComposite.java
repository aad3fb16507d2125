/*
 * A composite that exposes its visual node and can make a copy proxy tied to another node.
 */
package com.fensanix.graph.view;

import com.fensanix.composite.Composite;

public interface VisualNodeComposite extends VisualGraphObjectComposite, Composite {

    /**
     * 
     * @return VisualNode
     */
	public VisualNode getVisualNode();
	
	/**
	 * 
	 * @param vn
	 * @return VisualNodeComposite
	 */
	public VisualNodeComposite deepCopyProxy(VisualNode vn);
}
