/*
 * Animates a graph layout change by snapshotting node boxes, edge coordinates, label locations and
 * port ids before and after the layout, then replaying the change over time. One LayoutAnimator
 * serves one container: recordInitialState must run before the layout and recordFinalstate after
 * it, and animateGraph makes the second call itself. The per-index arrays run parallel to the
 * cached node and edge lists, and every later step skips entries that have been set to null in
 * those lists. animateGraph moves all animators together through three timed phases: edges
 * straighten from their start shape, then nodes slide to their end boxes, then edges bend into
 * their end shape. Each frame reports progress and signals the controller.
 */
package com.fensanix.graph.layout.controller;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.graph.layout.GraphLayoutService;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.edge.LabelPlacement;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;

import java.util.ArrayList;
import java.util.Set;

/**
 * Auxiliary class to perform animation for a graph layout
 * operation. We need to record the states of all objects
 * before and after layouting to interpolate between the two.
 *
 */
class LayoutAnimator {
    /**
     * The container whose nodes and edges are animated; whether it has a parent container decides
     * if unmoved objects are pruned in recordFinalstate.
     */
    VisualGraphObjectContainer visualGraph;
    /**
     * Coordinate arrays per edge, where index i matches visualEdges index i; they are allocated
     * only when the container has at least one node.
     */
    Coordinate[][] edgesStartCoords;
    Coordinate[][] edgesEndCoords;
    /**
     * Bounding boxes per node before and after the layout, index-aligned with visualNodes.
     */
    Boundary[] nodesStartPos;
    Boundary[] nodesEndPos;
    /**
     * Label locations per edge, taken before and after the layout; they are the fixed ends of
     * label interpolation.
     */
    Coordinate[] labelsStartPos;
    Coordinate[] labelsEndPos;
    // start and end ports
    long[][] startPorts;
    /**
     * Row i holds edge i's source port id at [i][0] and its target port id at [i][1].
     */
    long[][] endPorts;
    // cache the collection of edges and nodes
    ArrayList visualNodes;
    /**
     * Snapshots of the container's collections taken at construction, so objects added later are
     * not animated; setting an entry to null excludes that object from every later step.
     */
    ArrayList visualEdges;
    // indicate that the any of visual objects moved
    // and if not it mean that this animator could just
    // be droped
    boolean needUpdate;
    // absolute error in pixels
    int tolerance = 100;
    
    /**
     * Both collections are copied into lists so that indices stay stable while entries are later
     * nulled out.
     */
    LayoutAnimator(VisualGraphObjectContainer visualGraph) {
        this.visualGraph = visualGraph;
        visualNodes = new ArrayList(visualGraph.getVisualNodesCollection());
        visualEdges = new ArrayList(visualGraph.getVisualEdgesCollection());
    }
    
    
    /**
     * Allocates every snapshot array at the sizes of the current lists and fills the start half.
     * With no nodes it allocates nothing and the arrays stay null, and recordFinalstate skips that
     * case as well.
     */
    void recordInitialState() {
        int nNodes = visualNodes.size();
        int nEdges = visualEdges.size();
                
        if(visualNodes.size() > 0) {
            // allocate arrays
            edgesStartCoords = new Coordinate[nEdges][];
            edgesEndCoords = new Coordinate[nEdges][];
            
            labelsStartPos = new Coordinate[nEdges];
            labelsEndPos = new Coordinate[nEdges];
            
            nodesStartPos = new Boundary[nNodes];
            nodesEndPos = new Boundary[nNodes];
            
            startPorts = new long[nEdges][2];
            endPorts = new long[nEdges][2];        
            
            
            // record current state
            for(int i = 0; i < nNodes; ++i) {
                nodesStartPos[i] = 
                    ((VisualNode)visualNodes.get(i)).getBoundingBox();
            }
            for(int i = 0; i < visualEdges.size(); i++) {
                VisualEdge edge =(VisualEdge)visualEdges.get(i);
                // record label position
                labelsStartPos[i] = edge.getLabelLocation();
                // Start and end port ids are kept separately, so applyStartLayout can put the old
                // ports back and applyEndPortsAndTrimEdges can apply the new ones.
                startPorts[i][0] = edge.getSourcePortId();
                startPorts[i][1] = edge.getTargetPortId();
                edgesStartCoords[i] = edge.getCoordinates();
            }
        }
    }
    
    /**
     * Fills the end half of the snapshot and sets needUpdate when any node or edge moved beyond
     * tolerance. In a container without a parent, unmoved nodes and edges are nulled in the lists
     * so that no animation step touches them; in a container with a parent, every entry is kept
     * and animated.
     */
    void recordFinalstate() {
        needUpdate = false;
        final boolean inSubgraph;
        int nNodes;
        
        if((nNodes = visualNodes.size()) > 0) {
            inSubgraph = visualGraph.getParentContainer() != null;
            
            for(int i = 0; i < visualNodes.size(); i++) {
                nodesEndPos[i] = ((VisualNode)visualNodes.get(i)).getBoundingBox();
                
                if(isNodeMoved(i)) {
                    needUpdate = true;
                } else if(!inSubgraph) {
                    // otherwise clean up
                    visualNodes.set(i, null);
                }
            } 
            boolean nodesMoved = needUpdate;
            
            for(int i = 0; i < visualEdges.size(); i++) {
                
                VisualEdge edge =(VisualEdge)visualEdges.get(i);
                // record label position
                labelsEndPos[i] = edge.getLabelLocation();
                endPorts[i][0] = edge.getSourcePortId();
                endPorts[i][1] = edge.getTargetPortId();
                edgesEndCoords[i] = edge.getCoordinates();
                
                boolean moved;
                
                // The assignment inside the condition makes isEdgeMoved run for every edge, even
                // when inSubgraph alone would already keep the edge.
                if((moved = isEdgeMoved(i)) || inSubgraph) {
                    if(moved) {
                        needUpdate = true;
                    }
                } else {
                    // clean up
                    visualEdges.set(i, null);
                }
            }
        }
    }
    
    /**
     * Converts the graph to initial state. Initial
     * state is the state recorded by recordInitialState.
     * After the invocation of this method the graph
     * will be in the same state as before layouting.
     *
     */
    private final void applyStartLayout(Set subgraphs) {
        // layout nodes
        for(int i = 0; i < nodesStartPos.length; i++) {
            if(visualNodes.get(i) != null) {
                VisualNode node;
                
                // Subgraphs that contain nodes and are not in the given set are moved only by
                // their top-left corner, with their size coming from layoutSubgraph; every other
                // node gets its full recorded box.
                if((node = (VisualNode)visualNodes.get(i)) 
                        instanceof VisualSubgraph &&
                        (((VisualSubgraph)node).getVisualNodeCount() != 0) &&
                        !subgraphs.contains(node)) {
                    layoutSubgraph((VisualSubgraph)node,
                            nodesStartPos[i].left, nodesStartPos[i].top);
                } else {
                    node.layout(nodesStartPos[i].left,  nodesStartPos[i].top,
                            nodesStartPos[i].right, nodesStartPos[i].bottom);
                }
            }
        }
        
        VisualEdge edge = null;
        
        // layout edges
        for(int i = 0; i < edgesStartCoords.length; i++) {
            if((edge = (VisualEdge)visualEdges.get(i)) != null) {
                edge.setCoordinates(edgesStartCoords[i]);
            }
        }
        
        // adjust endpoints
        for(int i = 0; i < startPorts.length; i++) {
            if(visualEdges.get(i) != null) {
                ((VisualEdge)visualEdges.get(i)).reassignSourcePortByID(startPorts[i][0]);
                ((VisualEdge)visualEdges.get(i)).reassignTargetPortByID(startPorts[i][1]);
            }
        }
    }
    
    /**
     * Interpolate from start positions. 
     * @param alpha is a value between 0 and 1. 0 means start
     * postion, 1 - end position. Values in between - the
     * intermediate layout position.
     */
    private final void interpolateEdgesFromStart(double alpha) {
        // layout edges, here we need interpolate all curves
        for(int i = 0; i < visualEdges.size(); i++) {
            // interpolateEdgeCurve leaves edges with two or fewer points untouched, and their
            // labels too.
            if(visualEdges.get(i) != null) {
                interpolateEdgeCurve((VisualEdge)visualEdges.get(i), edgesStartCoords[i],
                        labelsStartPos[i], alpha);
            }
        }
    }
    
    /**
     * Replaces each remaining edge's points with only its current first and last point, so every
     * edge becomes a straight segment between its ends. This runs after the straightening phase,
     * whose last frame uses an alpha just below 1, so the interior points are removed rather than
     * left slightly off the chord.
     */
    private final void collapseEdgeCoordinates() {
        // first reduce coordinates
        for(int i = 0; i < visualEdges.size(); i++) {
            VisualEdge edge;
            
            if((edge = (VisualEdge)visualEdges.get(i)) != null) {
                Coordinate[] ce = new Coordinate[2];
                ce[0] = edge.getCoordinateAt(0);
                ce[1] = edge.getCoordinateAt(edge.getCoordinateCount() - 1);
                edge.setCoordinates(ce);
            }
        }        
    }
    
    /**
     * Switches each edge to its recorded end ports, then drops the interior points of any edge
     * that still has more than two; for a 5-point edge this calls removeCoordinates(1, 3). The
     * point count is read after the port change, so trimming acts on whatever points the
     * reassignment left.
     */
    private final void applyEndPortsAndTrimEdges() {
        // adjust endpoints
        for(int i = 0; i < startPorts.length; i++) {
            if(visualEdges.get(i) != null) {
                ((VisualEdge)visualEdges.get(i)).reassignSourcePortByID(endPorts[i][0]);
                ((VisualEdge)visualEdges.get(i)).reassignTargetPortByID(endPorts[i][1]);
            }
        }
        
        // first reduce coordinates
        for(int i = 0; i < edgesEndCoords.length; i++) {
            VisualEdge edge;
            
            if(visualEdges.get(i) != null) {
                edge = (VisualEdge)visualEdges.get(i);
                int nCoords = edge.getCoordinateCount();
                if(nCoords > 2 && (visualEdges.get(i)) != null) {
                    edge.removeCoordinates(1, nCoords - 2);
                }
            }
        }        
    }
    
    /**
     * Interpolate from start to end positions
     */
    private final void interpolateNodes(Set subgraphs, double alpha) {
        // layout nodes
        for(int i = 0; i < nodesStartPos.length; i++) {
            VisualNode node;
            
            // Each side moves linearly as start + (end - start) * alpha, truncated to int; a left
            // side going from 0 to 200 is at 50 when alpha is 0.25. Subgraphs that contain nodes
            // and are outside the set get only the interpolated top-left.
            if((node = (VisualNode)visualNodes.get(i)) != null) {
                if(node instanceof VisualSubgraph &&
                        (((VisualSubgraph)node).getVisualNodeCount() != 0) &&
                        !subgraphs.contains(node)) {
                    layoutSubgraph((VisualSubgraph)node,
                            (int)(nodesStartPos[i].left + (nodesEndPos[i].left
                                - nodesStartPos[i].left) * alpha),
                                (int)(nodesStartPos[i].top + (nodesEndPos[i].top
                                        - nodesStartPos[i].top) * alpha));
                } else {
                    node.layout((int)(nodesStartPos[i].left + (nodesEndPos[i].left
                            - nodesStartPos[i].left) * alpha),
                            (int)(nodesStartPos[i].top + (nodesEndPos[i].top
                                    - nodesStartPos[i].top) * alpha),
                                    (int)(nodesStartPos[i].right + (nodesEndPos[i].right
                                            - nodesStartPos[i].right) * alpha),
                                            (int)(nodesStartPos[i].bottom + (nodesEndPos[i].bottom
                                                    - nodesStartPos[i].bottom) * alpha));
                }
            }
        } 
    }
    
    /**
     * Places ordinary nodes and the subgraphs in the set at their exact end boxes. Subgraphs
     * outside the set are left to positionEndSubgraphs, which runs only after the final edge
     * phase.
     */
    private final void layoutEndNodes(Set subgraphs) {
        // layout nodes
        for(int i = 0; i < nodesEndPos.length; i++) {
            VisualNode node;
            if(visualNodes.get(i) != null) {
                if(!((node = (VisualNode)visualNodes.get(i)) instanceof VisualSubgraph) ||
                        subgraphs.contains(node)) {
                    node.layout(nodesEndPos[i].left, nodesEndPos[i].top, 
                            nodesEndPos[i].right, nodesEndPos[i].bottom);    
                }
            }
        } 
    }
    
    /**
     * Moves subgraphs that contain nodes and are outside the set to their recorded end top-left,
     * using the size their group reports after layoutSubgraph adjusts its geometry.
     */
    private final void positionEndSubgraphs(Set subgraphs) {
        // layout nodes
        for(int i = 0; i < nodesEndPos.length; i++) {
            VisualNode node;
            if((node = (VisualNode)visualNodes.get(i)) != null &&
                    node instanceof VisualSubgraph &&
                    (((VisualSubgraph)node).getVisualNodeCount() != 0) &&
                    !subgraphs.contains(node)) {
                layoutSubgraph((VisualSubgraph)node, nodesEndPos[i].left,
                        nodesEndPos[i].top);    
            }
        } 
    }
    
    /**
     * Interpolate towards the end positions of the edges
     * @param alpha in range 0..1
     */
    private final void interpolateEdgesToEnd(double alpha) {
        // layout edges, here we need interpolate all curves
        for(int i = 0; i < visualEdges.size(); i++) {
            if(visualEdges.get(i) != null) {
                // Passing 1 - alpha runs the curve interpolation backwards from the end data: at
                // alpha 0 the interior points lie on the straight chord and the label sits at the
                // chord's centre, and as alpha nears 1 they approach the recorded end curve and
                // the end label position.
                interpolateEdgeCurve((VisualEdge)visualEdges.get(i), edgesEndCoords[i],
                        labelsEndPos[i], 1.0 - alpha);
            }
        }
    }
    
    /**
     * Sets the exact end coordinates and label location, replacing the last interpolated frame,
     * which stops short of the end because its alpha is always below 1.
     */
    private final void applyEndEdgeLayout() {
        for(int i = 0; i < edgesEndCoords.length; i++) {
            VisualEdge edge;
            if((edge = (VisualEdge)visualEdges.get(i)) != null) {
                // here we have correctly layouted edges
                edge.setCoordinates(edgesEndCoords[i]);
                edge.layoutLabel(labelsEndPos[i]);    
            }            
        }
    }
    
    /**
     * Bends a stored curve toward the straight line between its own first and last point. Each
     * interior point is kept in polar form around the first point: its angle turns toward the
     * chord's angle by alpha while its distance stays fixed, so alpha 0 reproduces the stored
     * curve and alpha 1 lays every interior point on the chord. When called from
     * interpolateEdgesFromStart, endPos and labelEndPos receive the start data.
     */
    private void interpolateEdgeCurve(VisualEdge edge, Coordinate[] endPos, 
            Coordinate labelEndPos, double alpha) {
        // layout edges, here we need interpolate all curves
        int cCount;
        if((cCount = endPos.length) >  2) {
            // here a very simple case of linear interpolation
            Coordinate[] interp_arry = new Coordinate[cCount];
            
            Coordinate start = endPos[0];
            Coordinate end = endPos[endPos.length - 1];
            
            // copy this values as they stay the same
            interp_arry[0] = start;
            interp_arry[interp_arry.length - 1] = end;
            
            // Direction of the chord from the first point to the last, in radians from -PI to PI
            // as atan2 returns it.
            double angle_end = Math.atan2(end.getY() - start.getY(),
                    end.getX() - start.getX());
            
            // maximal distance
            double max_len = Math.sqrt(Math.pow(end.getY() - start.getY(), 2.0) +
                    Math.pow(end.getX() - start.getX(), 2.0))
                    - edge.getMarkerEndSize() - 
                    edge.getMarkerBeginSize();
            
            // compute maximal distance from the start
            double max_dist = 0.0;
            
            // max_dist is the distance from the start of the farthest interior point; it is
            // compared with max_len, the chord length less both marker sizes.
            for(int j = 1; j < endPos.length - 1; j++) {
                max_dist = Math.max(max_dist, Math.sqrt(Math.pow(endPos[j].getX() - start.getX(), 2.0) +
                        Math.pow(endPos[j].getY() - start.getY(), 2.0)));
            }
            
            
            for(int j = 1; j < endPos.length - 1; j++) {
                // compute angle between start and current point
                double current_angle = Math.atan2(endPos[j].getY() - start.getY(),
                        endPos[j].getX() - start.getX());
                
                // current distance
                double current_dist = Math.sqrt(Math.pow(endPos[j].getX() -
                        start.getX(), 2.0) +
                        Math.pow(endPos[j].getY() -
                                start.getY(), 2.0));
                
                // When the farthest point lies beyond max_len, every distance is scaled by max_len
                // / max_dist, so the farthest point lands exactly at max_len and the others keep
                // their proportions. For example, a chord of 100 with markers of 10 and 10 gives a
                // max_len of 80, and with a farthest point at 160, a point at 40 is pulled in to
                // 20.
                if(max_dist > max_len) {
                    // adjust
                    current_dist = current_dist / max_dist * max_len;    
                }
                
                // now interpolate depending on what angle is less
                if(Math.abs(angle_end - current_angle) > Math.PI) {
                    // adjust angles
                    if(current_angle <= 0.0)
                        current_angle += 2.0 * Math.PI;
                    // Any angle that is not positive gets 2 * PI added, so the two are compared on
                    // the same turn. With the chord at -170° and a point at 170°, the chord
                    // becomes 190° and the point turns through 180° rather than back through 0°.
                    // angle_end is changed in place and stays shifted for the points that follow.
                    if(angle_end <= 0.0)
                        angle_end += 2.0 * Math.PI;    
                }
                
                // A linear step in angle: a point at 45° above a chord at 0° ends up at 22.5° when
                // alpha is 0.5.
                current_angle += (angle_end - current_angle) * alpha;
               
                
                // now compute coordinates at that angle and distance
                interp_arry[j] = new Coordinate();
                // adjust by origin coordinates
                interp_arry[j].setX(start.getX() + (int)(current_dist * Math.cos(current_angle)));
                // Converts back to Cartesian around the first point, truncating to int; for a
                // chord from (0,0) to (100,0), a point at distance 70.7 and angle 22.5° becomes
                // (65, 27).
                interp_arry[j].setY(start.getY() + (int)(current_dist * Math.sin(current_angle)));
            }
            
            edge.setCoordinates(interp_arry);
            
            // and finally reposition label
            final int sx = interp_arry[0].getX();
            final int sy = interp_arry[0].getY();
            
            final int ex = edge.getCoordinateAt(edge.getCoordinateCount() - 1).getX();
            final int ey = edge.getCoordinateAt(edge.getCoordinateCount() - 1).getY();
            
            // The chord's centre minus half the label's width (extensions[0]) and height
            // (extensions[1]), so the label box is centred on the chord.
            final int x = sx + (ex - sx) / 2 - edge.getLabelSize().extensions[0] / 2;
            final int y = sy + (ey - sy) / 2 - edge.getLabelSize().extensions[1] / 2;
            
            // now interpolate between current position and endPostion
            
            Coordinate lr = new Coordinate(x, y);
            // Moves the label from labelEndPos at alpha 0 to the centred chord position at alpha
            // 1; an end x of 200 and a chord x of 100 give 175 at alpha 0.25.
            lr.setX((int)(labelEndPos.getX() - (labelEndPos.getX() - lr.getX()) * alpha));
            lr.setY((int)(labelEndPos.getY() - (labelEndPos.getY() - lr.getY()) * alpha));
            
            edge.layoutLabel(lr); 
        }
    }
    
    
    
    /**
     * Returns true as soon as some point present in both coordinate arrays differs in x or y by
     * more than tolerance. Points are compared by index up to the shorter array, so a change in
     * point count alone does not count as movement.
     */
    private final boolean isEdgeMoved(int edgeIndex) {
        for(int j = 0; j < edgesStartCoords[edgeIndex].length; j++) {
            if(edgeIndex>= edgesStartCoords.length || edgeIndex >= edgesEndCoords.length) return false;
            if(j >= edgesStartCoords[edgeIndex].length || j >= edgesEndCoords[edgeIndex].length) return false;
            
            if(Math.abs(edgesStartCoords[edgeIndex][j].getX() -
                    edgesEndCoords[edgeIndex][j].getX()) > tolerance ||
                    Math.abs(edgesStartCoords[edgeIndex][j].getY() -
                            edgesEndCoords[edgeIndex][j].getY()) > tolerance)
                return true;
        }
        return false;
    }
    
    /**
     * Returns true when any of the four sides changed by more than tolerance. A node shifted 100
     * pixels to the right still counts as unmoved, while a shift of 101 counts as moved.
     */
    private final boolean isNodeMoved(int nodeIndex) {
        
        for(int j = 0; j < nodesStartPos.length; j++) {
            Boundary s = nodesStartPos[nodeIndex];
            Boundary e = nodesEndPos[nodeIndex];
            
            if(Math.abs(s.left - e.left) > tolerance ||
                    Math.abs(s.top - e.top) > tolerance ||
                    Math.abs(s.right - e.right) > tolerance ||
                    Math.abs(s.bottom - e.bottom) > tolerance) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Runs label placement on every remaining edge, using a new LabelPlacement on each call.
     * animateGraph calls it once after restoring the start layout and again on every frame of the
     * node phase, as the labels follow the moving nodes.
     */
    private final void arrangeAllLabels() {
        LabelPlacement placement = 
            new LabelPlacement();
        // layout labels for all edges
        for(int i = 0; i < visualEdges.size(); i++) {
            if(visualEdges.get(i) != null) {
                placement.arrangeLabel((LayoutableEdge)visualEdges.get(i));
            }
        }    
    }
    
    // graph animation
    static void animateGraph(ArrayList animators, Set subgraphs, 
            int animationTime, LayoutController cntrl) {
        
        // Every animator is finalised first. When an animator's container is a VisualSubgraph that
        // saw no movement, that subgraph is added to the caller's set, and the other animators
        // then give it its full box instead of going through layoutSubgraph. Nothing is animated
        // unless at least one animator moved.
        boolean needAni = false;
        
        for(int i = 0; i < animators.size(); i++) {
            ((LayoutAnimator)animators.get(i)).recordFinalstate();
            
            if(((LayoutAnimator)animators.get(i)).needUpdate) {
                needAni = true;
            } else if(((LayoutAnimator)animators.get(i)).visualGraph 
                    instanceof VisualSubgraph) {
                subgraphs.add(((LayoutAnimator)animators.get(i)).visualGraph);
            }
        }
        
        // Splits the total time into an edge-straightening phase of 1/8, a final edge phase of
        // 1/6, and a node phase that takes the rest; 2400 ms gives 300, 400 and 1700 ms.
        double transition_part = animationTime/8.0;
        double interpolation_part = animationTime/6.0;
        double node_transition = animationTime - (transition_part +
                interpolation_part);
        
        
        if(needAni) {
            for(int i = 0; i < animators.size(); i++) {
                // Each moving animator is returned to its recorded start, so the animation begins
                // from the picture before the layout.
                if(((LayoutAnimator)animators.get(i)).needUpdate) {
                    ((LayoutAnimator)animators.get(i)).applyStartLayout(subgraphs);
                    ((LayoutAnimator)animators.get(i)).arrangeAllLabels();
                }
            }
                    
            double accumulated = 0;
            
            // first transition
            long t0 = System.currentTimeMillis();
            long ct;
            
            // Progress is the share of animationTime elapsed since t0, as a percentage, measured
            // across all three phases.
            setProgress(cntrl, 
                    (System.currentTimeMillis() - t0) / 
                    (double)animationTime * 100.0);
            
            ct = System.currentTimeMillis(); 
            
            // Frames run back to back on the calling thread without pausing, and the body always
            // runs at least once. Alpha is the elapsed time at the end of the previous frame
            // divided by the phase length, so it starts at 0 and stays below 1.
            do  {
                for(int i = 0; i < animators.size(); i++) {
                    if(((LayoutAnimator)animators.get(i)).needUpdate) {
                        ((LayoutAnimator)animators.get(i)).interpolateEdgesFromStart((double)accumulated/(double)transition_part);
                    }
                    setProgress(cntrl, (System.currentTimeMillis() 
                            - t0) / (double)animationTime * 100.0);
                }
                
                cntrl.setChanged();
                
                accumulated = System.currentTimeMillis() - ct;
            } while(accumulated < transition_part);
            
            // After straightening, the edges are cut to their endpoints and moved to their end
            // ports before the nodes start moving.
            for(int i = 0; i < animators.size(); i++) {
                if(((LayoutAnimator)animators.get(i)).needUpdate) {
                    ((LayoutAnimator)animators.get(i)).collapseEdgeCoordinates();    
                }
            }      
            for(int i = 0; i < animators.size(); i++) {
                if(((LayoutAnimator)animators.get(i)).needUpdate) {
                    ((LayoutAnimator)animators.get(i)).applyEndPortsAndTrimEdges();
                }
            }    
            // here we relocate nodes
            accumulated = 0;
            ct = System.currentTimeMillis(); 
            do  {
                for(int i = 0; i < animators.size(); i++) {
                    if(((LayoutAnimator)animators.get(i)).needUpdate) {
                        ((LayoutAnimator)animators.get(i)).interpolateNodes(subgraphs, (double)accumulated/(double)node_transition);
                        ((LayoutAnimator)animators.get(i)).arrangeAllLabels();
                    }
                    setProgress(cntrl, (System.currentTimeMillis()
                            - t0) / (double)animationTime * 100.0);
                }
                
                cntrl.setChanged();
                
                accumulated = System.currentTimeMillis() - ct;
            } while(accumulated < node_transition);
            
            
            // Ordinary nodes snap to their exact end boxes before the final edge phase, because
            // the last node frame stopped short of alpha 1.
            for(int i = 0; i < animators.size(); i++) {
                if(((LayoutAnimator)animators.get(i)).needUpdate) {
                    ((LayoutAnimator)animators.get(i)).layoutEndNodes(subgraphs);
                }
            }
            
            accumulated = 0;
            
            ct = System.currentTimeMillis();
            
            do  {
                for(int i = 0; i < animators.size(); i++) {
                    if(((LayoutAnimator)animators.get(i)).needUpdate) {
                        ((LayoutAnimator)animators.get(i)).interpolateEdgesToEnd((double)accumulated/(double)interpolation_part);
                    }
                    setProgress(cntrl, (System.currentTimeMillis()
                            - t0) / (double)animationTime * 100.0);
                }
                
                cntrl.setChanged();
                
                accumulated = System.currentTimeMillis() - ct;
            } while(accumulated < interpolation_part);
            
            // Subgraphs that contain nodes are placed last, and then the edges get their exact end
            // shapes.
            for(int i = 0; i < animators.size(); i++) {
                if(((LayoutAnimator)animators.get(i)).needUpdate) {
                    ((LayoutAnimator)animators.get(i)).positionEndSubgraphs(subgraphs);
                }
            }
            
            for(int i = 0; i < animators.size(); i++) {
                if(((LayoutAnimator)animators.get(i)).needUpdate) {
                    ((LayoutAnimator)animators.get(i)).applyEndEdgeLayout();
                }
            }
            
            // repaint
            cntrl.setChanged();
            // Progress is reset to 0 once the animation is done.
            setProgress(cntrl, 0.0);
        }    
    }
    
    /**
     * Recomputes the subgraph group's geometry while some events are masked, then passes the mask
     * read beforehand back to enableEvents. It then lays the group out with its top-left at (x,
     * y).
     */
    private void layoutSubgraph(VisualSubgraph subgraph, int x, int y) {
        final CompositeGroup graph = subgraph.getCompositeGroup();
        final int mask = graph.getEventMask();
        // suspend these events while the geometry is adjusted
        graph.disableEvents(6144);
        graph.adjustGeometry();
        graph.enableEvents(mask);            
        final Size size = graph.getSize();
        // The size is read after adjustGeometry, so the box matches the adjusted content: the
        // width comes from extensions[0] and the height from extensions[1].
        graph.layout(x, y, x + size.extensions[0], y + size.extensions[1]);
    }
    
    /**
     * Reports progress through the controller's layout service; if that service is not a
     * GraphLayoutService, the cast throws a ClassCastException.
     */
    private static final void setProgress(LayoutController cntrl, double val) {
        ((GraphLayoutService)cntrl.getLayoutService()).setPercentage(val);
    }
}
