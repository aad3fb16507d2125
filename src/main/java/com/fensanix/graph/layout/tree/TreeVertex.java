package com.fensanix.graph.layout.tree;

import com.fensanix.graph.layout.LayoutableNode;

import java.awt.Rectangle;

/**
 * Represents an item to be placed on the tree.
 */
class TreeVertex {
	/**
	 * A reference to the layoutable node.
	 */
	LayoutableNode node;
	
	/**
	 * The ID of this vertex.
	 */
	long id;
	

	/**
	 * The coordinates of the top-left corner of the vertex in the bounds.
	 */
	int x, y;
	
	/**
	 * The dimension of the vertex.
	 */
	int dx, dy;
	
	/**
	 * The indices of the child vertices.
	 */
	int[] children;
	
	int[] parents;
	
	/**
	 * Node angle (as seen from the root)
	 */
	double angle;
	
	/**
	 * Reusable coordinate
	 */
	Rectangle crect = new Rectangle();
	
	/**
	 * The estimated bounds cost of the vertex.
	 */
	long estimatedBounds;
	
}
