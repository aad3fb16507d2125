/*
 * Places the group-drop highlight composite inside a target visual subgraph while objects are
 * being pasted into it. The target's child subgraphs that are not among the incoming objects are
 * ordered along the paste axis, which is horizontal for paste orientation 2 and vertical
 * otherwise. The paste coordinate then picks the gap between them where the highlight goes, while
 * on the other axis it sits at the middle of the target's coordinate system; with no child
 * subgraphs it is centred on both axes. The chosen point goes through the optional transform, and
 * the highlight is laid out at its own size around it.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Size;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>InteractionGroupDropHighlight</code> is a helper class which positions the
 * groupDropHighlight Composite inside a target subgraph during the Graph User Interaction.<br>
 * 
 *
 */


final class InteractionGroupDropHighlight implements Serializable {

    /**
     * Adjust the composite of the groupDropHighlight to the best position at the edge/node 
     * paste cycle.
     * 
     * @param vgv
     *            <code>VisualGraphView</code> which supplies the paste orientation
     * @param transform
     *            <code>Transform2D</code> used by the embedding VisualCompositionSpace
     * @param unzoomedPasteInCoordinates
     *            <code>int[]</code> holds the paste position in model coordinates
     * @param targetVisualSubgraph
     *            <code>VisualSubgraph</code> target paste graph
     * @param incomingVisualObjects
     *            <code>List</code> with VisualGraphObjects which are part of the incoming 
     *            Elements (but not inside)
     * @param groupDropHighlight
     *            <code>Composite</code> the groupDropHighlight Composite
     */
    static final void adjustGroupDropHighlightPosition(final VisualGraphView vgv,
                                                       final Transform2D transform,
                                                       final int[] unzoomedPasteInCoordinates,
                                                       final VisualSubgraph targetVisualSubgraph,
                                                       final List incomingVisualObjects,
                                                       final Composite groupDropHighlight) {
        
        // Only child nodes that are themselves visual subgraphs and are not among the incoming
        // objects are kept as neighbours for placing the highlight.
        ArrayList nodes = new ArrayList();
        Iterator vni = targetVisualSubgraph.getVisualNodes();
        while (vni.hasNext()) {
            VisualNode actNode = (VisualNode)vni.next();
            if (actNode instanceof VisualSubgraph) {
                if (!incomingVisualObjects.contains(actNode)) {
                    nodes.add(actNode);
                }
            }
        }
        
        // The scale bounds of the target's coordinate system fix both the centre and the positions
        // of the first and last slots; ext holds the highlight's width and height.
        CoordinateSystem cs = targetVisualSubgraph.getCompositeGroup().getCoordinateSystem();
        Size size = groupDropHighlight.getSize();
        int[] ext = size.extensions;
        
        if (nodes.isEmpty()) {
            // centers the groupDropHighlight
            int[] centerBoundsCS = new int[2];
            // Midpoint of each scale axis: for example, a minimum of 0 and a maximum of 100 give
            // 50, and with ext 20 the highlight is laid out from 40 to 60.
            centerBoundsCS[0] = (int)Math.round(cs.getScaleMinimum(0) +
                    (cs.getScaleMaximum(0) -
                    cs.getScaleMinimum(0)) / 2d);
            centerBoundsCS[1] = (int)Math.round(cs.getScaleMinimum(1) +
                    (cs.getScaleMaximum(1) -
                    cs.getScaleMinimum(1)) / 2d);
            if (transform != null)
                transform.apply(centerBoundsCS);
            // The left edge is the centre minus half the extent, rounded, and the right edge adds
            // the full extent, so the width always equals ext even when it is odd: centre 50 and
            // ext 21 give 39 to 60.
            groupDropHighlight.layout(centerBoundsCS[0] - (int)Math.round(ext[0] / 2d),
                                      centerBoundsCS[1] - (int)Math.round(ext[1] / 2d),
                                      centerBoundsCS[0] - (int)Math.round(ext[0] / 2d) + ext[0],
                                      centerBoundsCS[1] - (int)Math.round(ext[1] / 2d) + ext[1]);
            return;
        }
        else {
            // paste orientation 2: horizontal
            switch (vgv.getPasteOrientation()) {
                // The slot search below walks the nodes in order along the paste axis, so it
                // relies on this ordering.
                case 2:  VisualOperations.xSortedVGOs(nodes); break;
                default: VisualOperations.ySortedVGOs(nodes);
            }
        }
        
        ArrayList upperRights = new ArrayList();
        ArrayList lowerLeftes = new ArrayList();
        Iterator noi = nodes.iterator();
        while (noi.hasNext()) {
            VisualGraphObject vgo = (VisualGraphObject)noi.next();
            // nodes holds only visual subgraphs, so the bounding box always comes from the node
            // branch.
            Boundary bounds = (vgo instanceof VisualNode) 
                                ? ((VisualNode)vgo).getComposite().getBoundingBox()
                                : ((VisualEdge)vgo).getComposite().getBoundingBox();
            // Both lists get the same bounding-box centre, passed through the transform when one
            // is given. The search compares the paste x with it for horizontal orientation and the
            // paste y otherwise.
            int[] left = new int[2];
            left[0] = bounds.getCenterX(); left[1] = bounds.getCenterY();
            if (transform != null)
                transform.apply(left);
            lowerLeftes.add(left);

            int[] right = new int[2];
            right[0] = bounds.getCenterX(); right[1] = bounds.getCenterY();
            if (transform != null)
                transform.apply(right);
            upperRights.add(right);
        } 
            
        // centers the groupDropHighlight
        int[] centerBoundsCS = new int[2];
        // Same centre as in the empty case, here computed from the scale range; it gives the
        // coordinate on the axis that is not the paste axis.
        centerBoundsCS[0] = (int)Math.round(cs.getScaleMinimum(0) + 
                                            (cs.getScaleRange(0)/2d));
        centerBoundsCS[1] = (int)Math.round(cs.getScaleMinimum(1) + 
                                            (cs.getScaleRange(1)/2d));

        
        // index becomes the first node whose centre lies beyond the paste coordinate, that is, the
        // node the highlight goes in front of. For example, with centres at y 30 and 80 and a
        // paste y of 50 it becomes 1.
        int index = -1;
        
        outer:
            for (int i = 0; i < lowerLeftes.size(); i++) {
                switch (vgv.getPasteOrientation()) {
                    case 2:
                        if (unzoomedPasteInCoordinates[0] < ((int[])upperRights.get(i))[0]) {
                            index = i; break outer;
                        }
                        break;
                    default:
                        if (unzoomedPasteInCoordinates[1] < ((int[])lowerLeftes.get(i))[1]) {
                            index = i; break outer;
                        }
                }
            }
        // A paste coordinate beyond every centre places the highlight after the last node.
        if (index == -1) index = lowerLeftes.size();
        
        // compute position of the groupDropHighlight
        int[] unzoomedDropPositionInCoordinates = { centerBoundsCS[0], centerBoundsCS[1] };
        // Before the first node the highlight moves to the scale minimum on the paste axis; after
        // the last node it moves to the scale maximum.
        if (index == 0) {
            switch (vgv.getPasteOrientation()) {
                    case 2:
                        unzoomedDropPositionInCoordinates[0] = (int)Math.round(cs.getScaleMinimum(0)); break;
                    default:
                        unzoomedDropPositionInCoordinates[1] = (int)Math.round(cs.getScaleMinimum(1)); break;
            }            
        }
        else if (index == lowerLeftes.size())
            switch (vgv.getPasteOrientation()) {
                    case 2:
                        unzoomedDropPositionInCoordinates[0] = (int)Math.round(cs.getScaleMaximum(0)); break;
                    default:
                        unzoomedDropPositionInCoordinates[1] = (int)Math.round(cs.getScaleMaximum(1)); break;
            }
        else {
         switch (vgv.getPasteOrientation()) {
            case 2:
                // Between two nodes the highlight goes to the middle of the gap between their
                // untransformed bounding boxes. For example, a left box ending at x 100 and a
                // right box starting at 140 give 120, and the integer division truncates odd gaps.
                VisualGraphObject left = (VisualGraphObject)nodes.get(index - 1);
                VisualGraphObject right = (VisualGraphObject)nodes.get(index);
                Boundary lbounds = left.getBaseComposite().getBoundingBox();
                Boundary rbounds = right.getBaseComposite().getBoundingBox();
                unzoomedDropPositionInCoordinates[0] =  lbounds.right + ((rbounds.left - lbounds.right)/2);
                break;
            default:
                left = (VisualGraphObject)nodes.get(index - 1);
                right = (VisualGraphObject)nodes.get(index);
                lbounds = left.getBaseComposite().getBoundingBox();
                rbounds = right.getBaseComposite().getBoundingBox();
                unzoomedDropPositionInCoordinates[1] =  lbounds.bottom + ((rbounds.top - lbounds.bottom)/2);
         }
        }
        
        // The drop point goes through the transform only now, after the slot coordinate is fixed,
        // and the highlight is then centred on it as in the empty case.
        if (transform != null)
            transform.apply(unzoomedDropPositionInCoordinates);
        groupDropHighlight.layout(unzoomedDropPositionInCoordinates[0]   - (int)Math.round(ext[0] / 2d),
                                  unzoomedDropPositionInCoordinates[1]   - (int)Math.round(ext[1] / 2d),
                                  unzoomedDropPositionInCoordinates[0]   - (int)Math.round(ext[0] / 2d) + ext[0],
                                  unzoomedDropPositionInCoordinates[1]   - (int)Math.round(ext[1] / 2d) + ext[1]);
    }
}
