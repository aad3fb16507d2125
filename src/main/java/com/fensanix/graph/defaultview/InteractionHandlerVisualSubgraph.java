/*
 * Drag handler for objects moved inside a subgraph; it relies on the top-level graph view handler
 * for its shared state. An action runs startActionAt, then actAt for each move, then stopActionAt.
 * startActionAt borrows the top-level highlights and saves edge coordinates. actAt maps the start
 * and end points to world coordinates and runs either the detach-on-move scan into the top-level
 * pending list or the overlay and detach scan. stopActionAt scans once more when mode bit 0x8000
 * is set, then resets the per-action state and discards the saved edge coordinates.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeView;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.view.InteractionSettings;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.interaction.InteractionProvider;

import java.io.Serializable;

final class InteractionHandlerVisualSubgraph 
  extends InteractionHandler 
  implements Serializable {

  InteractionHandlerVisualSubgraph(DefaultVisualSubgraph  visualsubgraph, 
                                   DefaultVisualGraph     visualgraph,
                                   InteractionProvider    interactionprovider,
                                   InteractionSettings    interactionSettings) {
    super(visualsubgraph, visualgraph, interactionprovider, interactionSettings);
  }

  
  // CompositeInteractionHandler behaviour
  public final void preAction(CompositeView     view, 
                              CompositeGroup   group, 
                              InteractionInfo  interactionInfo) {
  }

  public final void startActionAt(CompositeView     view, 
                                  CompositeGroup   group, 
                                  InteractionInfo  interactionInfo) {
    // This handler has no highlights of its own, so it borrows the top-level instance before any
    // scan can use it; saveVisualEdgeCoordinates pairs with killVisualEdgeCoordinates in
    // stopActionAt.
    highlights = toplevelview.interaction.highlights;
    visualgraph.saveVisualEdgeCoordinates();

    // The base class then decides on the space partition; a non-null group skips it.
    super.startActionAt(view, group, interactionInfo);
  }
  
  public final void preActAt() {
  }

  public final void actAt(CompositeView    view, 
                          CompositeGroup   group, 
                          InteractionInfo  interactionInfo,
                          int interactionAction) {
    int     xstart, ystart;                               //< Screen coordinates of start position (screen) 
    int     xend, yend;                                   //< Screen coordinates of end position
    int     start_world_x, start_world_y;                 //< World coordinates of start position
    int     end_world_x, end_world_y;                     //< World coordinates of end position
    double  intersection_world[];                         //< array used for intersection queries

    Transform2D  transform2d, appliedtransform2d;
    Coordinate  coordinate;

    transform2d       = interactionInfo.getContextTransform();                          
    appliedtransform2d = toplevelview.getViewTransform(null);
    coordinate         = interactionInfo.getLocationStart();
    xstart            = coordinate.components[0];
    ystart            = coordinate.components[1];
    coordinate         = interactionInfo.getLocation();
    xend              = coordinate.components[0];
    yend              = coordinate.components[1];
    /* include transform information, first step */
    intersection_world = new double[]{xstart, ystart, xend, yend};

    // Both points share one array, so a single apply maps start and end together; without a view
    // transform the world values equal the screen values.
    if (appliedtransform2d != null) {
      try {
        // The view transform is inverted before it is applied, so the screen points are mapped
        // back into world coordinates.
        appliedtransform2d.invert();
      } catch (MathException mathexc) { 
        // unable to invert
      }

      appliedtransform2d.apply(intersection_world);
    }

    /* get world coordinates */
    start_world_x = (int) Math.round(intersection_world[0]);
    // Each value is rounded to the nearest integer, e.g. 12.5 becomes 13 and -3.4 becomes -3.
    start_world_y = (int) Math.round(intersection_world[1]);
    end_world_x   = (int) Math.round(intersection_world[2]);
    end_world_y   = (int) Math.round(intersection_world[3]);
    
    // The selection map is valid only for this call and is set back to null at the end.
    setupSelectionMap();

    /* search which is active node and edgesplits/overlays */
    boolean doOverlays = (interactionAction != 0);

    // With mode bit 0x8000 set, a move only records detaching nodes into the top-level
    // pendingDetachOnMove list; otherwise a move runs scanSelectedNodes.
    if ((interactionInfo.getMode() & 0x8000) != 0) {
      
      /* check for detach */
      if (InteractionUtil.isMoveAction(interactionAction)) {
        scanSelectedNodesForDetachOnMove(
        toplevelview.interaction.pendingDetachOnMove, 
        start_world_x,
        start_world_y,
        end_world_x,
        end_world_y);
      }
      
      /* overlays highlight of current node as prepaint of a eventual completion */
    } else if (InteractionUtil.isMoveAction(interactionAction)) {
        // Overlay highlighting is requested, but scanSelectedNodes performs it only for the graph
        // view handler. Here only the detach part can run, and only for a nonzero
        // interactionAction, because doOverlays is passed as the detach switch; the null excluded
        // set is never read for the same reason.
        scanSelectedNodes(view,
                          transform2d,
                          null, 
                          interactionInfo,
                          end_world_x,
                          end_world_y,
                          xend,
                          yend,
                          true,
                          doOverlays);
    }

    // Dropping the map keeps a stale selection from being read by a later call.
    selectionmap = null;
  }

  public final void stopActionAt(CompositeView    view, 
                                 CompositeGroup   group, 
                                 InteractionInfo  interactionInfo,
                                 int interactionAction) {
    double  intersection_world[];                      // array used for intersection queries
    Transform2D transform2d, appliedtransform2d;
    Coordinate coordinate;

    transform2d            = interactionInfo.getContextTransform();                          
    appliedtransform2d     = toplevelview.getViewTransform(null);
    coordinate             = interactionInfo.getLocation();
    // Only the end point is converted; its screen coordinates are kept in rawx and rawy before the
    // array is transformed in place.
    intersection_world     = new double[]{coordinate.components[0], coordinate.components[1]};
    int rawx               = coordinate.components[0];
    int rawy               = coordinate.components[1];

    if (appliedtransform2d != null) {
      try {
        appliedtransform2d.invert();
      }   
      catch (MathException mathexc) {
        //unable to invert
      }

      appliedtransform2d.apply(intersection_world);
    }

    setupSelectionMap();

    /* on drop, scan the selected nodes once more */
    if ((interactionInfo.getMode() & 0x8000) != 0) {
      // Overlays are off and detach is on, so this pass only records cascade edges for the
      // selected nodes at the drop point.
      scanSelectedNodes(view,
                        transform2d,
                        null,
                        interactionInfo,
                        (int) Math.round(intersection_world[0]),
                        (int) Math.round(intersection_world[1]),
                        rawx,
                        rawy,
                        false,
                        true);
    }

    // The per-action state is reset here: postdrop, the selection map, the check lists and this
    // handler's own positions map.
    postdrop     = false;
    selectionmap = null;

    check_nodes = null;
    check_edges = null;

    positions.clear();
    // Discards the edge coordinates saved in startActionAt.
    visualgraph.killVisualEdgeCoordinates();
  }

  public final void postAction(CompositeView     view, 
                               CompositeGroup   group, 
                               InteractionInfo  interactionInfo) {
  }
}
