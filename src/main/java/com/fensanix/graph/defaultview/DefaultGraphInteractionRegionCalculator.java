package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.InteractionRegionCalculator;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.InvalidArgumentException;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.Size;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A reasonable implementation of an {@link InteractionRegionCalculator} for
 * graphs.
 */
class DefaultGraphInteractionRegionCalculator implements InteractionRegionCalculator {

  private DefaultVisualGraphView visualGraphView;
  /**
   * Defaults to false, so the region is computed from the composite hierarchy unless
   * setDummy(true) is called.
   */
  private boolean dummy;

  DefaultGraphInteractionRegionCalculator(DefaultVisualGraphView vgv) {
    if (vgv == null) {
      throw new InvalidArgumentException("the given VisualGraphView must not be 'null'");
    }
    visualGraphView = vgv;
  }

  /**
   * If set to true, the region is not computed from the composite hierarchy
   * but by VisualOperations.computeVisibleRegion.
   */
  void setDummy(boolean newDummy) {
    dummy = newDummy;
  }

  boolean isDummy() {
    return dummy;
  }

  /**
   * This method computes the required interaction device region. The
   * latter is needed to determine translation steps e.g. in DragNDrop and
   * Scrolling operations, which read the interaction device region to be able
   * to do translation steps BEYOND the viewport.
   *
   * To be concrete, we compute a boundary of the union of all boundaries of
   * all selected composites (plus the port markers of unselected ones), noting,
   *
   * <ul>
   *   <li>we need to respect all transformations of the composites beyond
   *       the elementary transforms for scale and orientation. For example a
   *       composite might be scaled, translated, rotated etc; for all of this
   *       we use the {@link Transform2D} taken from the transformation map.
   *   <li>we need to respect parent containers and possibly traverse the whole
   *       hierarchy of ancestors, because there may be a sequence of
   *       transformations accumulating into some absolute transformation.
   * </ul>
   */
  public Boundary calculateRegion() {
    // Skips the hierarchy, the transformation map and the margin entirely.
    if (dummy) return VisualOperations.computeVisibleRegion(visualGraphView);
    // get the current complete hierarchy
    CompositeHierarchy ch = visualGraphView.getCompleteHierarchy(0);
    // now create a Map which holds a key)composite, value)transform for
    // each composite belonging to the complete composite hierarchy
    Map transformMap = CompositeHierarchyUtilities.buildTransformationMap(ch, 3);
    // Used only for the margin added around a non-empty region.
    CoordinateSystem cs = visualGraphView.getCoordinateSystem();
    // Starts inverted so the first Math.min/Math.max replaces each side. Any extension leaves at
    // least one side off its sentinel, which is the emptiness test below.
    Boundary b = new Boundary(Integer.MAX_VALUE,
                             Integer.MAX_VALUE,
                             Integer.MIN_VALUE,
                             Integer.MIN_VALUE);
    CompositeHierarchyIterator it_ch = ch.iterator();
    while (it_ch.hasNext()) {
      CompositeHierarchyPath chp = (CompositeHierarchyPath) it_ch.next();
      BaseComposite bc = chp.getLastPathComposite();
      // Selected composites contribute their whole box and their port edges. Unselected ones
      // contribute only the markers of their ports.
      if (bc.isSelected()) {
        extendBoundaryWithComposite(b, transformMap, bc, chp.getBaseCompositeContainerArray());
      }
      else {
        extendBoundaryWithPorts(b, bc, (Transform2D) transformMap.get(bc));
      }
    }

    // if we still have a Boundary with coordinate values l=Integer.MAX_VALUE
    // and r=Integer.MIN_VALUE, nothing extended it and we reset the boundaries.
    if ((b.left != Integer.MAX_VALUE) ||
        (b.top != Integer.MAX_VALUE) ||
        (b.right != Integer.MIN_VALUE) ||
        (b.bottom != Integer.MIN_VALUE)) {

      // If we have been fortunate to get some Boundary, we build up interaction
      // areas from those. These just fringe from the real Boundaries by a
      // twentieth of the scale range.
      int x_sm = (int)(cs.getScaleRange(0) / 20.0);
      int y_sm = (int)(cs.getScaleRange(1) / 20.0);
      // With an x scale range of 2000 and a y range of 1000, the region grows by 100 on left and
      // right and 50 on top and bottom. The (int) cast truncates toward zero.
      b.left -= x_sm;
      b.top -= y_sm;
      b.right += x_sm;
      b.bottom += y_sm;
    }
    else {
      // An empty result becomes a zero-size region at the origin, so callers never see the MAX/MIN
      // sentinels.
      b.left = b.top = b.right = b.bottom = 0;
    }

    return new Boundary(b.left, b.top, b.right, b.bottom);
  }

  /**
   * Extend a Boundary using the lines of a given Composite.
   * The bounding boxes are transformed from the client coordinate
   * system into the device coordinate system.
   * Also, we extend the given Boundary.
   */
  private final void extendBoundaryWithComposite(Boundary b,
                                                 Map transformMap,
                                                 BaseComposite composite,
                                                 BaseCompositeContainer[] compositeHierarchy) {

    // get the composite transform BY THE MAP
    Transform2D t2d_composite = (Transform2D) transformMap.get(composite);

    // get the bounding box of the current composite
    Boundary cb = composite.getBoundingBox();

    // TRANSFORM the bounding box of the current composite to the device coord
    CompositeBBoxOperations.transform(t2d_composite, cb);

    // b is widened in place. Callers pass the one Boundary that collects the union.
    b.left = Math.min(b.left, cb.left);
    b.top = Math.min(b.top, cb.top);
    b.right = Math.max(b.right, cb.right);
    b.bottom = Math.max(b.bottom, cb.bottom);

    // if we have a CompositeLine, also take into account the sign
    // boundary, but only if the sign is visible
    if (composite instanceof CompositeLine) {
      CompositeLine compositeLine = (CompositeLine) composite;
      // For lines, only the line box and the visible label are added; their primitives are not
      // iterated.
      if (compositeLine.isSignVisible()) {
        Coordinate signLoc = compositeLine.getLabelLocation();
        Size signSize = compositeLine.getLabelSize();
        // The label box is built in composite coordinates and then transformed like the line.
        // Location (10,20) with size (30,8) gives (10,20,40,28).
        cb = new Boundary(signLoc.components[0],
                          signLoc.components[1],
                          signLoc.components[0] + signSize.extensions[0],
                          signLoc.components[1] + signSize.extensions[1]);
        // TRANSFORM the bounding box of the sign to the device coord
        CompositeBBoxOperations.transform(t2d_composite, cb);
        b.left = Math.min(b.left, cb.left);
        b.top = Math.min(b.top, cb.top);
        b.right = Math.max(b.right, cb.right);
        b.bottom = Math.max(b.bottom, cb.bottom);
      }
    }
    else {
      // get all primitives belonging to the current composite and compute
      // their bounding boxes as well as the union of all bounding boxes
      PrimitiveIterator pi = composite.getPrimitiveIterator();
      // For other composites, each primitive box is added on top of the composite box.
      Primitive p = null;
      while (pi.hasNext()) {
        p = pi.next();

        // TRANSFORM the bounding box of the current primitive to the device coord
        cb = p.getBoundingBox();
        CompositeBBoxOperations.transform(t2d_composite, cb);

        b.left = Math.min(b.left, cb.left);
        b.top = Math.min(b.top, cb.top);
        b.right = Math.max(b.right, cb.right);
        b.bottom = Math.max(b.bottom, cb.bottom);
      }
    }

    // If our composite is a VisualNodeComposite or VisualSubgraphComposite,
    // we have to respect the ports of it:
    // - get the visual node/subgraph object and iterate the ports list
    // - for each port get the registered visual edges and their composites
    // - for each edge/composite get the Boundary
    // - transform the Boundary and extend b by the current Boundary of
    //   the current edge composite
    VisualNode visualNode = null;

    // Subgraph is tested first, so a composite that is both yields its visual subgraph.
    if (composite instanceof VisualSubgraphComposite) {
      visualNode = ((VisualSubgraphComposite) composite).getVisualSubgraph();
    }
    else if (composite instanceof VisualNodeComposite) {
      visualNode = ((VisualNodeComposite) composite).getVisualNode();
    }

    if (visualNode != null) {
      List visualPorts = visualNode.getVisualPorts();
      Iterator itv = visualPorts.iterator();
      while (itv.hasNext()) {
        VisualPort vp = (VisualPort) itv.next();
        // ggf. Linien bzw. deren Composites von Ports
        List reg_veds = vp.getRegisteredVisualEdges();
        Iterator itve = reg_veds.iterator();
        VisualEdge ve = null;
        while (itve.hasNext()) {
          ve = (VisualEdge) itve.next();
          // Edges at the ports are added even when not selected, each with its own transform from
          // the map rather than the node's.
          CompositeLine cl = ve.getComposite();
          cb = cl.getBoundingBox();
          // TRANSFORM the bounding box of the current composite to the device coord
          CompositeBBoxOperations.transform((Transform2D) transformMap.get(ve.getComposite()),
                                            cb);

          b.left = Math.min(b.left, cb.left);
          b.top = Math.min(b.top, cb.top);
          b.right = Math.max(b.right, cb.right);
          b.bottom = Math.max(b.bottom, cb.bottom);
        } // end of traversing the port's edge composites

        // Starts at the innermost container and walks outward through enclosing subgraphs that
        // wrap this port.
        extendBoundaryWithParentPorts(compositeHierarchy, compositeHierarchy.length-1, transformMap, vp, b);
      } // end of traversing the ports
    } // end of checking the visual node of the composite
  }

  /**
   * If a composite is NOT selected we extend the boundary only by the
   * markers of its own ports.
   */
  private final void extendBoundaryWithPorts(Boundary b,
                                             BaseComposite composite,
                                             Transform2D t2d_composite) {

    VisualNode visualNode = null;
    Boundary cb = null;

    if (composite instanceof com.fensanix.graph.view.VisualSubgraphComposite) {
      visualNode = ((com.fensanix.graph.view.VisualSubgraphComposite) composite).getVisualSubgraph();
    }
    else if (composite instanceof com.fensanix.graph.view.VisualNodeComposite) {
      visualNode = ((com.fensanix.graph.view.VisualNodeComposite) composite).getVisualNode();
    }

    if (visualNode != null) {
      List visualPorts = visualNode.getVisualPorts();
      Iterator itv = visualPorts.iterator();
      while (itv.hasNext()) {
        VisualPort vp = (VisualPort) itv.next();

        // Check if we have to add a special "port marker" composite
        Composite portMarker = null;

        // Only the three states handled here create a marker. Every other state leaves the port
        // out of the region.
        switch(vp.getDrawingState()) {
        case 12:
            portMarker = InteractionComposites.createHitPortComposite(); break;
        case 10:
            portMarker = InteractionComposites.createFreePortComposite();break;
        case 11:
            portMarker = InteractionComposites.createForbiddenPortComposite();break;
        default : break; // all other states need no marker
        }

        // add the port composite
        if (portMarker != null) {
          // position composite of the port at the center of the VisualPort
          Coordinate portCoord = vp.getCoordinate();
          // combine the given composite transform with the coordinate
          // system transform of the current composite
          Transform2D t2d_portMarker_concat = new Transform2D(t2d_composite);
          Transform2D t2d_composite_coord = ((Composite) composite).getCoordinateSytemTransform(1);
          t2d_portMarker_concat.combine(t2d_composite_coord);
          // position portmarker and compute its bounding box
          portMarker.centerAtLocation(portCoord);
          cb = portMarker.getBoundingBox();
          // and really extend the current interaction region envelope
          // if necessary!
          CompositeBBoxOperations.transform(t2d_portMarker_concat, cb);

          b.left = Math.min(b.left, cb.left);
          b.top = Math.min(b.top, cb.top);
          b.right = Math.max(b.right, cb.right);
          b.bottom = Math.max(b.bottom, cb.bottom);
        }
      } // end of traversing the ports
    } // end of checking the visual node of the composite
  }

  /**
   * Das ist ein rekursiv, da wir u.U. tiefer als 1 Stufe gehen muessen!!!
   */
  private void extendBoundaryWithParentPorts(BaseCompositeContainer[] compositeHierarchy,
                                             int topIndex,
                                             Map transformMap,
                                             VisualPort vp,
                                             Boundary b) {

    // Each recursion lowers topIndex by one. Recursion stops once the index reaches 0 or the
    // container there is not a VisualSubgraphComposite, so index 0 is never examined.
    BaseCompositeContainer immediateParent = null;

    // Check if we have a parent container given (index>0) and if the 
    // parent container is a VisualSubgraphComposite which is known to 
    // have ports!
    if ((topIndex > 0) && 
        ((immediateParent = compositeHierarchy[topIndex]) instanceof VisualSubgraphComposite)) {
      // Now we have to respect the port at the parent
      VisualSubgraph parentVNode = null;
      parentVNode = ((VisualSubgraphComposite) immediateParent).getVisualSubgraph();
      // get the port of the parent subgraph which wraps the given VisualPort
      Port parentPort = parentVNode.getSubgraph().getPortByWrappedPortID(vp.getID());
      if (parentPort != null) {
        VisualPort vpp = null;
	Iterator itpp = parentVNode.getVisualPorts().iterator();
	// The first visual port whose ID matches is taken.
	while (itpp.hasNext() && (vpp == null)) {
	  VisualPort vp_i = (VisualPort) itpp.next();
	  if (vp_i.getID() == parentPort.getID()) {
	    vpp = vp_i;
          }
        }
        // the parent VisualNode may no longer have the corresponding port
        if (vpp != null) {
          // now add boundaries of the links of the parent port
          List vpp_registered_veds = vpp.getRegisteredVisualEdges();
          Iterator itve = vpp_registered_veds.iterator();
          VisualEdge ve = null;
          Boundary cb = null;
	  while (itve.hasNext()) {
	    ve = (VisualEdge) itve.next();
	    CompositeLine cl = ve.getComposite();
	    cb = cl.getBoundingBox();
	    // TRANSFORM the bounding box of the current composite to the device coord
	    CompositeBBoxOperations.transform((Transform2D) transformMap.get(ve.getComposite()),
					      cb);

	    b.left = Math.min(b.left, cb.left);
	    b.top = Math.min(b.top, cb.top);
	    b.right = Math.max(b.right, cb.right);
	    b.bottom = Math.max(b.bottom, cb.bottom);
	  }
	}

        // call parent recursively
        if (vpp != null) extendBoundaryWithParentPorts(compositeHierarchy,
                                      topIndex-1, 
                                      transformMap, 
                                      vpp,
                                      b);
      }
    }
  }
}
