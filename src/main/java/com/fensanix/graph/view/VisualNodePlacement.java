package com.fensanix.graph.view;

import com.fensanix.composite.Composite;
import com.fensanix.graph.model.Edge;
import com.fensanix.graphics.Coordinate;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Static initial placements that set the location of each node's composite.
 */
public final class VisualNodePlacement {

    private VisualNodePlacement() {
    }

    
    /**
     * Moves all nodes of a graph to the origin.
     * 
     * @param vg the visual graph whose nodes are moved.
     */
    public static final void origin(VisualGraph vg) {
    	// Every node ends up at (0, 0). Edges are not updated here.
    	Iterator iter = vg.getVisualNodes();
        
    	while(iter.hasNext()) {
            VisualNode vn = (VisualNode) iter.next();
            Composite vnc = vn.getComposite();
            vnc.setLocation(new Coordinate(0, 0));
        }
    }   

   
    /**
     * Puts all locations of a graph to a circle.
     *
     * @param vg the visual graph whose nodes are placed.
     * @param width width of the circle.
     * @param height height of the circle.
     */
    public static final void circular(VisualGraph vg,
        double width,
        double height) {

        // Nodes are spaced evenly by angle on an ellipse centred at the origin, starting at angle
        // 0. Example: 4 nodes, width 200, height 100 give (100, 0), (0, 50), (-100, 0), (0, -50).
        // Edges are not updated here.
        double alpha = 0;
        double xRadius = width / 2;
        double yRadius = height / 2;
        
        Iterator iter = vg.getVisualNodes();
       
        while (iter.hasNext()) {
            VisualNode vn = (VisualNode)iter.next();
            Composite vnc = vn.getComposite();
            vnc.setLocation(
                new Coordinate(
                    (int) Math.round((xRadius * Math.cos(alpha))),
                    (int) Math.round(yRadius * Math.sin(alpha))));
            // The step uses the model's node count, so even spacing assumes it equals the number
            // of visual nodes iterated.
            alpha += (Math.PI * 2) / vg.getGraph().getNodeCount();
        }
    }

    /**
     * Places all nodes of a graph at random locations within the given
     * range and updates the positions of all edges.
     * 
     * @param graph the visual graph whose nodes are placed.
     * @param xOrigin X of the top level location.
     * @param yOrigin Y of the top level location.
     * @param xRange horizontal extent of the placement area.
     * @param yRange vertical extent of the placement area.
     */
    public static final void random(VisualGraph graph, double xOrigin, double yOrigin, double xRange, double yRange) {
    	
        // A fresh unseeded Random on each call, so positions differ between calls. Each x is
        // rounded and lies in [xOrigin, xOrigin + xRange]; y likewise.
        Random gen = new Random();
        Iterator iter = graph.getVisualNodes();
        
        while(iter.hasNext()) {        	
            VisualNode vn = (VisualNode)iter.next();
           
            Composite vnc = vn.getComposite();            
            vnc.setLocation(new Coordinate((int) Math.round(xOrigin + (xRange * gen.nextDouble())), 
            							   (int)Math.round(yOrigin + (yRange * gen.nextDouble()))));            
        }

        // Edges are updated only after all nodes are placed, so each edge sees both final end
        // points.
        iter = graph.getVisualEdges();

        while(iter.hasNext()) {
        	VisualEdge ve = (VisualEdge)iter.next();
        	
        	ve.updatePosition();
        }
    }
    
    public static final void random(VisualGraph graph, VisualNode vn, double xOrigin, double yOrigin, double xRange, double yRange) {
    	random(graph, vn, xOrigin, yOrigin, xRange, yRange, new Random());
    }

    
    /**
     * Places one node. Only its adjacent edges that have a visual counterpart in graph are
     * updated. Passing a seeded Random makes the placement repeatable.
     */
    public static final void random(VisualGraph graph, VisualNode vn, double xOrigin, double yOrigin, double xRange, double yRange, Random gen) {    	    	
        Composite vnc = vn.getComposite();            
        vnc.setLocation(
        	new Coordinate(
    			(int) Math.round(xOrigin + (xRange * gen.nextDouble())), 
    			(int) Math.round(yOrigin + (yRange * gen.nextDouble()))));            

        List adjEdges = vn.getNode().getAdjacentEdges();
                
		for (Iterator iter2 = adjEdges.iterator(); iter2.hasNext(); ) {
			Edge edge = (Edge)iter2.next();
			VisualEdge ve = graph.getVisualEdgeByID(edge.getID());
			
			if (ve != null)
				ve.updatePosition();
		}
    }
}
