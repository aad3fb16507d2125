package com.fensanix.graph.layout.tree;

import com.fensanix.graph.layout.edge.SimpleEdgeLayouter;

import java.awt.Rectangle;

class TreeLayoutRadial {

	private TreeGraph graph;
	
	TreeLayoutRadial(TreeGraph graph) {
		this.graph = graph;
	}
	
	void arrange(TreeVertex root, int x, int y) {
				
		// The root's children go on a full circle around the root's center. The first radius is
		// half the root's diagonal plus layerDistance. For example, a 60x80 root has a diagonal of
		// 100, so the radius is 50 + layerDistance.
		distributeSubTree(root, 0, Math.PI*2, 
						(int)Math.sqrt(Math.pow(root.dx, 2)+Math.pow(root.dy, 2))/2+
						graph.layerDistance, root.x+root.dx/2, root.y+root.dy/2);		
		// The corner starts at Integer.MAX_VALUE so the first node visited lowers it. Width and
		// height are not used.
		Rectangle trect = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
		computeMinCorner(root, trect);
		// Shifts the whole tree so that its smallest top-left corner lands exactly on (x, y).
		offsetSubTree(root, x-trect.x, y-trect.y);
		
	}
	
	private void offsetSubTree(TreeVertex node, int xd, int yd) {
		node.x += xd;
		node.y += yd;
		for (int i=0;i<node.children.length;i++) {
			offsetSubTree(graph.nodes[node.children[i]], xd, yd);
		}
	}
	
	private void computeMinCorner(TreeVertex node, Rectangle r) {
		r.x = Math.min(r.x, node.x);
		r.y = Math.min(r.y, node.y);
		for (int i=0;i<node.children.length;i++) {
			computeMinCorner(graph.nodes[node.children[i]], r);
		}
	}
	
	/**
	 * This method distributes a subtree on a given circular sector.
	 * @param root The root of the subtree.
	 * @param fromA The starting angle [0, 2*PI].
	 * @param length The angle difference [0, 2*PI].
	 * @param radius The radius on which the children are placed.
	 * @param centerX The x coordinate of the center from which the angle 0 is measured.
	 * @param centerY The y coordinate of the center from which the angle 0 is measured.
	 */
	void distributeSubTree(TreeVertex root, double fromA, double length, int radius, int centerX, int centerY) {
		int count = root.children.length;
		double[] tlenghts = new double[count];
		// A leaf has no sector to split, so it returns before any weight is computed.
		if (count==0) return;
		
		//The angular share of each child subtree
		//is proportional to its width
		double weight = 0.0;
		int maxChild = 0; //The maximum size of a child node 
		//that is used to compute biased radius 
		for (int i=0;i<count;i++) {
			TreeVertex u = graph.nodes[ root.children[i] ];
			
			//The weight of a child
			//is the subtree width
			tlenghts[i] = subTreeWidth(u);
			
			weight += tlenghts[i];
			
			//the maxChild is effectively 
			//the size of the child u
			maxChild = (int) Math.max(maxChild, 
									  Math.sqrt(u.dy*u.dy+u.dx*u.dx)); 
		}
	
			
		//The perimeter has to hold at least the total weight
		if (weight>radius*2*Math.PI) radius = (int)(weight/(2*Math.PI));
			// This runs whether or not the radius was enlarged above. It adds half of the largest
			// child's diagonal.
			radius += maxChild/2; //an additional bias 			
		
		//Angles are distributed proportionally to the weight
		for (int i=0;i<tlenghts.length;i++) { 
			// After this step the shares add up to length, so the children exactly fill the
			// sector.
			tlenghts[i] = tlenghts[i]/weight*length;
		}
		
		//Each child is centered in the middle of its sector
		double ai = 0.0;	
		for (int i=0;i<count;i++) {
			ai += tlenghts[i];
			TreeVertex u = graph.nodes[ root.children[i] ];
			
			// x and y are top-left corners, so half the node size is subtracted to center the node
			// on its point of the circle.
			u.x = (int)(radius*Math.cos( fromA+ai-tlenghts[i]/2 )) - 
				  u.dx/2 + centerX;	
			u.y = (int)(radius*Math.sin( fromA+ai-tlenghts[i]/2 )) -
				  u.dy/2 + centerY;
				
			// The child's own sector is the slice it was just centered in. Its children use the
			// same center on a larger radius.
			distributeSubTree(u, fromA+ai-tlenghts[i], tlenghts[i], radius+maxChild/2+graph.layerDistance, 
								centerX, centerY); 
		}
	}
	
	
	/**
	 * Width is the larger of the node's own width plus nodeDistance and the sum of its children's
	 * subtree widths.
	 */
	private int subTreeWidth(TreeVertex node) {
		int max = node.dx + graph.nodeDistance;
		int wco = 0;
		for (int i=0;i<node.children.length;i++) {
			wco += subTreeWidth(graph.nodes[node.children[i]]);
		}
		return Math.max(max, wco);
	}
	
	void arrangeEdges() {
		SimpleEdgeLayouter edgeLayouter = new SimpleEdgeLayouter();		
		for (int i=0;i<graph.edges.length;i++) {
				edgeLayouter.arrangeEdge(graph.edges[i].laEdge, 
										 (graph.edges[i].laEdge.getType()==1 || 
										  graph.edges[i].laEdge.getType()==0)?
										 1:
										 2
									      );
		}
	}
	
	void reassignPorts() {
		for (int i=0;i<graph.edges.length;i++) {
				graph.edges[i].laEdge.reassignToNextPort();
		}
	}
}
