/*
 * Copies the nodes found inside swim lanes, and the edges between them, into one flat helper
 * subgraph on which a layout can run. It then writes the resulting node positions, edge points and
 * port choices back into the original lane hierarchy. buildFlatVisualGraphView fills the instance
 * maps, and applyChangesToOriginal reads them, so the apply step must follow a build on the same
 * instance. The build clears three of the maps before it starts. Positions move between lane-local
 * and flat coordinates through transformation maps built from the composite hierarchy. When
 * writing back, each lane is also shifted by the summed differences between the preceding lanes'
 * minimum widths and their actual sizes.
 */
package com.fensanix.graph.layout.controller;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.CompositeSwimLanePool;
import com.fensanix.composite.coordinate.DefaultMutableScaleLinear;
import com.fensanix.composite.coordinate.MutableCoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.MapReverse;
import com.fensanix.generic.util.MapReverseNotPossibleException;
import com.fensanix.graph.layout.Layoutable;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualPortAssignmentPredicate;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;
import com.fensanix.graphics.Size;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Flattener routines for swim lanes
 *
 */
public final class SwimLanePoolFlattener
{
    /**
     * Maps each original edge to its helper edge in the flat subgraph, including isolated helper
     * edges whose endpoints were not copied.
     */
    private final HashMap edgeMap = new HashMap();
    /**
     * Maps each original lane node to its deep copy; nodes that are themselves subgraphs are never
     * copied.
     */
    private final HashMap nodeCopies = new HashMap();
    /**
     * Reverse of nodeCopies (clone to original), read by getOriginalVisualNode.
     */
    private final HashMap originalNodes = new HashMap();
    /**
     * Maps each node found directly in a swim lane to that lane's VisualSubgraph; its key set
     * decides which nodes get cloned.
     */
    private final HashMap nodeContainers = new HashMap();

    /**
     * Fills list with each swim lane subgraph met during the visit, laneSubgraphs with lane index
     * to lane subgraph, and nodeLanes with clone to lane index. Returns the flat subgraph holding
     * the clones and helper edges. A node that sits in no lane is not copied, so an edge touching
     * it gets a null end and becomes an isolated helper edge.
     */
    public final VisualSubgraph buildFlatVisualGraphView(final VisualGraph gview, final List list, Map laneSubgraphs, Map nodeLanes){
        nodeContainers.clear();
        nodeCopies.clear();
        edgeMap.clear();

        // Edges to be replicated, mapped to their source, target and ports.
        final HashMap edgeEndpoints = new HashMap();

        // Holds the lane index of each lane node; it is copied into nodeLanes under the node's
        // clone.
        final HashMap nodeToLaneIndex = new HashMap();

        // Determine the visual edges.
        
        gview.visitSubgraphs(new VisualGraphVisitor() {
            
            public int getOrder() {
                return 1;
            }
            
            public void visit(VisualSubgraph binding, VisualGraph parentGraph, VisualGraph rootGraph, int level) {
                Composite comp = binding.getComposite();
                if (comp instanceof CompositeSwimLane) {
                    list.add(binding);
                }
                // Edges of every visited subgraph are recorded, whether or not it is a lane. The
                // top-level edges of gview are added right after the visit.
                addVisualEdges(binding, edgeEndpoints);
            }
            
        });

        addVisualEdges(gview, edgeEndpoints);

        // Now establish node containments.
        for(int i = 0; i < list.size(); ++i) {
            final VisualSubgraph binding;
            // Only entries whose composite group is a CompositeSwimLane are used. The lane index
            // from that group becomes the Integer key shared by laneSubgraphs, nodeToLaneIndex and
            // nodeLanes.
            if (!((binding = (VisualSubgraph)list.get(i)).getCompositeGroup() instanceof CompositeSwimLane)) {
                continue;
            }

            final CompositeSwimLane swim = (CompositeSwimLane)binding.getCompositeGroup();
            final Integer key = new Integer(swim.getLaneIndex());
            laneSubgraphs.put(key, binding);

            for(final Iterator nodeIterator = binding.getVisualNodes(); nodeIterator.hasNext();) {
                final VisualNode element = (VisualNode)nodeIterator.next();
                nodeToLaneIndex.put(element, key);
                nodeContainers.put(element, binding);
            }
        }

        
        CompositeHierarchy chy = null;
        // The hierarchy is built either from the whole view or from the subgraph's composite
        // group; for any other kind of VisualGraph, chy stays null.
        if (gview instanceof VisualGraphView) {
            final VisualGraphView vView = (VisualGraphView)gview;
            chy = vView.getCompleteHierarchy(0);
        }
        else if (gview instanceof VisualSubgraph) {
            final VisualSubgraph vView = (VisualSubgraph)gview;
            chy = CompositeHierarchyUtilities.buildCompleteHierarchy(vView.getCompositeGroup(), 0);
        }

        // Maps each composite in the hierarchy to a Transform2D, applied below to the lane nodes'
        // bounding boxes; applyChangesToOriginal builds its own map with argument 2 instead.
        final Map transmap = CompositeHierarchyUtilities.buildTransformationMap(chy, 1);

        // Construct the appropriate model and view graph components for doing the "flattening" work.

        final GraphModelFactory gmf = GraphModelFactory.newInstance();
        final GraphViewFactory gvf = GraphViewFactory.newInstance();

        final Graph mgraph = gmf.newGraph();
        final VisualGraph vgraph = gvf.newVisualGraph(mgraph);

        // Both axes of the helper group's coordinate system span 0 to 1000.
        final MutableCoordinateSystem cs =
            new MutableCoordinateSystem(new DefaultMutableScaleLinear(0.0, 1000.0),
                    new DefaultMutableScaleLinear(0.0, 1000.0));

        final VisualSubgraph vsub = gvf.newVisualSubgraph(gmf.newSubgraph("test", mgraph), vgraph,
                CompositeFactory.newInstance().newCompositeGroup(cs));
        // Bulk modification brackets every node and edge insertion and is closed just before
        // returning.
        vsub.startBulkModify();
        
        for(final Iterator iter = nodeContainers.keySet().iterator(); iter.hasNext();) {
            final VisualNode vnode;
            final Object valx = nodeContainers.get(vnode = (VisualNode)iter.next());
            if (vnode instanceof VisualSubgraph) {
                continue;
            }

            final VisualNode clone;
            // The clone is entered in the lane and copy maps before addNode. A clone rejected with
            // IllegalNodeException therefore still appears in nodeCopies and nodeLanes, though not
            // in the flat subgraph.
            final Composite ccomp = (clone = (VisualNode)vnode.deepCopy()).getComposite();
            try {
                nodeLanes.put(clone, nodeToLaneIndex.get(vnode));

                nodeCopies.put(vnode, clone);
                originalNodes.put(clone, vnode);                

                vsub.getSubgraph().addNode(clone.getNode());
                vsub.addVisualNode(clone);

                if (valx instanceof VisualSubgraph) {
                    final VisualSubgraph vsubx = (VisualSubgraph)valx;
                    final Transform2D trx = (Transform2D)transmap.get(vsubx.getComposite());
                    final Boundary nbb = ccomp.getBoundingBox();
                    // The clone's bounding box is transformed with its lane subgraph's transform,
                    // and the clone is laid out at the result, so its position is expressed in the
                    // flat group.
                    CompositeBBoxOperations.transform(trx, nbb);
                    ccomp.layout(nbb.left, nbb.top, nbb.right, nbb.bottom);
                }
            }
            catch (IllegalNodeException ex) {
                continue;
            }
        }

        for(final Iterator edgeIterator = edgeEndpoints.keySet().iterator(); edgeIterator.hasNext();) {
            VisualEdge cedge = null;
            VisualNode vsource = null;
            VisualNode vtarget = null;

            final VisualEdge edge;
            final Object[] oar = (Object[])edgeEndpoints.get(edge = (VisualEdge)edgeIterator.next());

            // Each end is resolved through its port's deepest visual node to that node's clone; if
            // the node was not copied, the lookup yields null.
            if(oar[0] != null && oar[2] != null) {
                final VisualPort vport = (VisualPort)oar[2];
                vsource = vport.getDeepestVisualNode();
                vsource = (VisualNode)nodeCopies.get(vsource);
            }

            if(oar[1] != null && oar[3] != null) {
                final VisualPort eport = (VisualPort)oar[3];
                vtarget = eport.getDeepestVisualNode();
                vtarget = (VisualNode)nodeCopies.get(vtarget);
            }

            Edge medge;
            // When both clones are known, a model edge joins them and the helper edge takes the
            // original edge's coordinates. A GraphException skips the edge, so it never enters
            // edgeMap.
            if(vsource != null && vtarget != null) {
                medge = gmf.newEdge(vsource.getNode(), vtarget.getNode());
                try {
                    vsub.getSubgraph().addEdge(medge);
                    cedge = gvf.newVisualEdge(medge, vsource, vtarget);

                    // Disable all events on the helper edge.
                    cedge.getComposite().disableEvents(-1);
                    vsub.addVisualEdge(cedge);
                    cedge.getComposite().setCoordinates(edge.getComposite().getCoordinates());
                }
                catch (GraphException err) {
                    continue;
                }
            }
            else {
                // Otherwise the helper edge has no model edge and is added as isolated, with
                // whichever ends were found.
                medge = null;
                cedge = gvf.newVisualEdge(medge, vsource, vtarget);

                // Disable all events on the helper edge.
                cedge.getComposite().disableEvents(-1);
                vsub.addIsolatedVisualEdge(cedge);
            }

            // Port assignments
            if (oar[2] != null) {
                final VisualPort vport = (VisualPort) oar[2];
                vsub.specificPortReassignmentVisualEdgeSource(cedge, new VisualPortAssignmentPredicate.DenotationNamePredicate(vport.getPort().getDenotation().getName()));
            }
            
            if (oar[3] != null) {
                final VisualPort vport = (VisualPort) oar[3];
                vsub.specificPortReassignmentVisualEdgeTarget(cedge, new VisualPortAssignmentPredicate.DenotationNamePredicate(vport.getPort().getDenotation().getName()));
            }
            

            edgeMap.put(edge, cedge);
        }
        
        vsub.stopBulkModify();
        return vsub;
    }
    
    /**
     * Writes the layout results from the flat clones back to the originals: first node positions,
     * then edge ports and points, then the layout context, then lane and pool bounds.
     * swimLanes.size() sets how many lane indices, counted from 0, are looked up in laneSubgraphs.
     * laneAttributes must hold an AttributeSet with an Integer "Min Lane Width" for every lane
     * except the last.
     */
    public void applyChangesToOriginal(VisualGraph originalGraph, List swimLanes, Map laneSubgraphs, Map laneAttributes) {
        
        CompositeHierarchy chy = null;
        if (originalGraph instanceof VisualGraphView) {
            final VisualGraphView vView = (VisualGraphView)originalGraph;
            chy = vView.getCompleteHierarchy(0);
        }
        else if (originalGraph instanceof VisualSubgraph) {
            final VisualSubgraph vView = (VisualSubgraph)originalGraph;
            chy = CompositeHierarchyUtilities.buildCompleteHierarchy(vView.getCompositeGroup(), 0);
        }

        
        final Map trmap = CompositeHierarchyUtilities.buildTransformationMap(chy, 2);

        java.util.HashMap laneOffsets = new java.util.HashMap();
        // The offset of lane i is the sum, over lanes 0 to i-1, of the minimum width minus the
        // second size extension. Example: preceding lanes with minimum 100 and sizes 80 and 90
        // give 20 + 10 = 30, which is later subtracted from lane i's node tops and bottoms and
        // from its edge points' second component.
        for(int i = 0; i < swimLanes.size(); i++) {
            VisualSubgraph root = (VisualSubgraph)laneSubgraphs.get(new Integer(i));
            // now find sum of differences of min lane width and actual width for prev. lanes
            CompositeSwimLane test = null;
            
            int offset = 0;
            for(int j = i-1; j >= 0; j--) {
                VisualSubgraph cwsub = (VisualSubgraph)laneSubgraphs.get(new Integer(j));
                test = (CompositeSwimLane)cwsub.getCompositeGroup();
                AttributeSet attr = (AttributeSet)laneAttributes.get(cwsub);
                Attribute attribute = attr.get("Min Lane Width");
                Size size = test.getSize();
                int[] extensions = size.extensions;
                int width = extensions[1];
                int minWidth = ((Integer) attribute.getValue()).intValue();
                offset +=  minWidth - width;
            } 
            
            laneOffsets.put(root, new Integer(offset));
        
        }
        
        for(final Iterator nodeIterator = nodeCopies.keySet().iterator(); nodeIterator.hasNext(); ) {
            
            final Object val = nodeIterator.next();
            final VisualNode vnode = (VisualNode)val;
            final Composite ocomp = vnode.getComposite();
            final VisualNode vnodex = (VisualNode)nodeCopies.get(val);
            final Node modelNode = vnodex.getNode();
            final Composite comp = vnodex.getComposite();
            
            // Clones with no inbound and no outbound edges are skipped, so unconnected nodes keep
            // their original location.
            if ((modelNode.getInboundEdges().size() == 0) && (modelNode.getOutboundEdges().size() == 0))
                continue;
            
            final Boundary bbox = comp.getBoundingBox();

            final VisualGraphObjectContainer binding = (VisualGraphObjectContainer)nodeContainers.get(vnode);

            // The lane offset is applied in flat coordinates before the transform back into the
            // original node's frame; only the top-left corner of the result is used.
            if (binding instanceof VisualSubgraph) {
                Integer integer = (Integer) laneOffsets.get((VisualSubgraph)binding);
                if(integer != null) {
                    int delta  = integer.intValue();
                    bbox.top -= delta;
                    bbox.bottom -= delta;
                }
                final Transform2D trs = (Transform2D)trmap.get(vnode.getComposite());
                CompositeBBoxOperations.transform(trs, bbox);
                ocomp.setLocation(new Coordinate(bbox.left, bbox.top));
            }
        }

        Map chash = null;
        try {
            // Reversing nodeCopies gives clone to original, which is used to map helper edge ends
            // and to reach the originals for the context change.
            chash = MapReverse.reverse(nodeCopies);
        }
        catch (MapReverseNotPossibleException ex1) {
        }

        final Map chash2 = chash;
        for(final Iterator edgeIterator = edgeMap.keySet().iterator(); edgeIterator.hasNext();) {

            final VisualEdge edge = (VisualEdge)edgeIterator.next();
            final VisualEdge vnedge = (VisualEdge)edgeMap.get(edge);
            
            // The deepest container of the original edge decides where the port reassignment
            // happens: in that lane's subgraph when it is a VisualSubgraphComposite, otherwise on
            // originalGraph.
            final CompositeHierarchyPath p = chy.findHierarchyPath(edge.getComposite());
            final BaseCompositeContainer cont = p.getDeepestBaseCompositeContainer();
            
            VisualSubgraph vsubx = null;
            if (cont instanceof VisualSubgraphComposite) {
                final VisualSubgraphComposite vsc = (VisualSubgraphComposite)cont;
                vsubx = vsc.getVisualSubgraph();
            }

            final VisualNode vsource = (VisualNode)chash2.get(vnedge.getVisualSource());
            final VisualNode vtarget = (VisualNode)chash2.get(vnedge.getVisualTarget());
            // Isolated helper edges, which lack an end, leave the original edge's ports and points
            // untouched.
            if (vnedge.getVisualSource() == null || vnedge.getVisualTarget() == null) {
                continue;
            }

            if (vsubx != null) {
                // Each end is reassigned to the port whose denotation name matches the helper
                // edge's chosen port, restricted to the original node of that end.
                vsubx.specificPortReassignmentVisualEdge(edge,
                        new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(vnedge.getVisualSourcePort().getPort().getDenotation().getName(), vsource),
                        new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(vnedge.getVisualTargetPort().getPort().getDenotation().getName(), vtarget));
            }
            else {
                originalGraph.specificPortReassignmentVisualEdge(edge,
                        new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(vnedge.getVisualSourcePort().getPort().getDenotation().getName(), vsource),
                        new VisualPortAssignmentPredicate.ConstrainedDenotationNamePredicate(vnedge.getVisualTargetPort().getPort().getDenotation().getName(), vtarget));
            }            
     
            // Helper points are transformed into the original edge's frame as new Coordinate
            // objects. They are then shifted by the containing subgraph's lane offset when one
            // exists.
            final Coordinate[] coords = CoordinateOperations.transform_createnew(
            		(Transform2D)trmap.get(edge.getComposite()), 
            		vnedge.getComposite().getCoordinates());
            
            Integer integer;
            if (vsubx != null && 
                (integer = (Integer)laneOffsets.get(vsubx)) != null) {
                
                int delta = integer.intValue();
                
                for(int i=0; i<coords.length; i++) {
                	int[] cp = coords[i].components;
                	cp[1] -= delta;
                }
            }
            
            final CompositeLine cmst = edge.getComposite();
            cmst.setCoordinates(coords);
        }
        
        // Keys here are clones, and the looked-up values are their originals.
        for (Iterator iter = chash2.keySet().iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof Layoutable) {
                Layoutable layoutable = (Layoutable) chash2.get((Layoutable)obj);
                AttributeSet attrSet;
                if ((attrSet = layoutable.getLayoutAttributeSet()) == null) {
                    layoutable.setLayoutAttributes(attrSet);
                }
                // Every original node whose clone was made is switched to the controller's
                // "_SwimlaneLayout" layout context.
                layoutable.setLayoutContext("_SwimlaneLayout");
            }
        }
        
        // Each lane is fitted to its content before the pool, so the pool is fitted after its
        // lanes have been updated.
        for (Iterator iter = swimLanes.iterator(); iter.hasNext();) {    
            VisualSubgraph swim1 = (VisualSubgraph)  iter.next();
            CompositeSwimLane swim = (CompositeSwimLane) swim1.getCompositeGroup();
            
            swim.adjustBoundingBoxToContent();
        }
        
        Iterator topLevelLanes = originalGraph.getVisualNodes();
        // Expects the first visual node of originalGraph to be the pool subgraph whose composite
        // group is a CompositeSwimLanePool; anything else makes the casts throw.
        VisualSubgraph swimPool = (VisualSubgraph) topLevelLanes.next();
        CompositeSwimLanePool swimPoolComposite = (CompositeSwimLanePool) swimPool.getCompositeGroup();
        swimPoolComposite.adjustBoundingBoxToContent();
    }
    
    /**
     * Maps a clone made by buildFlatVisualGraphView back to its original; an unknown node gives
     * null.
     */
    public VisualNode getOriginalVisualNode(VisualNode visualNode)
    {
        return (VisualNode) originalNodes.get(visualNode);
    }

    /**
     * Records each edge of the container as an array of source, target, source port and target
     * port, in that order, which buildFlatVisualGraphView reads by indices 0 to 3. An edge
     * recorded again overwrites its earlier entry.
     */
    static final void addVisualEdges(VisualGraphObjectContainer binding, HashMap facts) {
        for (Iterator iter = binding.getVisualEdges(); iter.hasNext();) {
            VisualEdge edge = (VisualEdge) iter.next();
            facts.put(edge, new Object[]{edge.getVisualSource(), edge.getVisualTarget(), edge.getVisualSourcePort(), edge.getVisualTargetPort()});
        }
    }
    
    
    
}
