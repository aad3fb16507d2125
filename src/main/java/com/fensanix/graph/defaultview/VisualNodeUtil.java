/*
 * Static helpers for visual nodes: they fill unset layout contexts from the parent container,
 * count input and output ports, map a node's bounding box through the composite hierarchy of its
 * enclosing subgraph, and clear or restore a node's rule and layout contexts. Several helpers can
 * switch off attributable events while they write. They switch events back on only if events were
 * on before, so a caller can batch changes without firing events. VNMoveMemento captures a node's
 * rule and contexts, can call reset, and later writes the captured values back with apply.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.PortDenotation;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.BBoxOperations;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;

import java.util.Iterator;
import java.util.List;

class VisualNodeUtil {

  private VisualNodeUtil() {}
  
  /**
   * A context counts as unset when it is null, empty or "None", which is the value reset writes.
   * Only unset contexts are filled. They come from the parent VisualGraphObject, or, for a node
   * directly in a DefaultVisualGraphView, from that view's layout controller when it has one. In
   * any other case nothing changes.
   */
  static final void assignLayoutContexts(final VisualNode vn, boolean recurse, 
                                         boolean disableAttributableEvents) {
    VisualGraphObjectContainer parent = vn.getParentContainer();
    final String
      elc = vn.getEdgeLayoutContext(),
      nlc = vn.getNodeLayoutContext();
    // Stays false when events are not managed, so the finally block then leaves the event state
    // alone; if events were already off, they also stay off.
    boolean wasActive = false;
    if(disableAttributableEvents) {
      wasActive = vn.areAttributableEventsEnabled();
      vn.disableAttributableEvents();
    }
    try {     
      if(parent instanceof VisualGraphObject) {
        if(elc == null || elc.length() == 0 || elc.equals("None")) {
          vn.setEdgeLayoutContext(
            ((VisualGraphObject) parent).getEdgeLayoutContext());
        }
        if(nlc == null || nlc.length() == 0 || nlc.equals("None")) {
          vn.setNodeLayoutContext(
            ((VisualGraphObject) parent).getNodeLayoutContext());
        }
      }
      else
      if(parent instanceof DefaultVisualGraphView) {
        DefaultVisualGraphView view = (DefaultVisualGraphView) parent;
        if(view.layoutController != null) {
          if(elc == null || elc.length() == 0 || elc.equals("None")) {
            vn.setEdgeLayoutContext(view.layoutController.getEdgeLayoutContext());
          }
          if(nlc == null || nlc.length() == 0 || nlc.equals("None")) {
            vn.setNodeLayoutContext(view.layoutController.getNodeLayoutContext());
          }
        }
      }
    }
    finally {
      if(wasActive) {
        vn.enableAttributableEvents();
      }
    }
    // Recursion runs after events are restored on this node; each child then runs the same check
    // against its own parent and manages its own events.
    if(recurse && vn instanceof VisualSubgraph) {
      final VisualSubgraph sg = (VisualSubgraph) vn;
      Iterator it = sg.getVisualNodes();
      while(it.hasNext()) {
        VisualNode n = (VisualNode) it.next();
        assignLayoutContexts(n, recurse, disableAttributableEvents);
      }
    }
  }

  
  /**
   * Counts the ports of the node's model whose denotation reports output; a null node gives 0.
   */
  static final int getOutputPorts(VisualNode vn) {
    int pc = 0;
    if(vn != null) {
      final List ports = vn.getNode().getPorts();
      for(Iterator it = ports.iterator(); it.hasNext(); ) {
        final Port port = (Port) it.next();
        final PortDenotation denotation = port.getDenotation();
        if(denotation.isOutputPort()) {
          ++pc;
        }
      }
    }
    return pc;
  }

  static final int getInputPorts(VisualNode vn) {
    int pc = 0;
    if(vn != null) {
      final List ports = vn.getNode().getPorts();
      for(Iterator it = ports.iterator(); it.hasNext(); ) {
        final Port port = (Port) it.next();
        final PortDenotation denotation = port.getDenotation();
        if(denotation.isInputPort()) {
          ++pc;
        }
      }
    }
    return pc;
  }
  
  /**
   * Returns a new box copied from the composite's bounds, so the composite itself is not moved.
   * Only a node inside a VisualSubgraph is transformed, using the hierarchy path of that
   * subgraph's composite group built with argument 1; a null transform leaves the copy as it is.
   */
  static final BoundingBox transform2view(final VisualNode vn) {
    final VisualGraphObjectContainer container = vn.getParentContainer();
    final Boundary box_ = vn.getComposite().getBoundingBox();
    final BoundingBox b = new BoundingBox(box_);
    if(container instanceof VisualSubgraph) {
      final VisualSubgraph sg = (VisualSubgraph) container;
      final CompositeGroup group = sg.getCompositeGroup();
      final CompositeHierarchyPath path = 
        CompositeHierarchyUtilities.getCompositeHierarchyFor(group);
      Transform2D transform = path.buildTransform(1);
      if(transform != null) {
        BBoxOperations.transform(transform, b);
      }
    }
    return b;
  }
  
  /**
   * Uses the same hierarchy lookup as transform2view, but builds with argument 0 and returns the
   * transform instead of applying it; null when the parent is not a VisualSubgraph.
   */
  static final Transform2D getTransform2Container(final VisualNode vn) {
    Transform2D transform = null;
    final VisualGraphObjectContainer container = vn.getParentContainer();
    if(container instanceof VisualSubgraph) {
      final VisualSubgraph sg = (VisualSubgraph) container;
      final CompositeGroup cg = sg.getCompositeGroup();
      final CompositeHierarchyPath path = 
        CompositeHierarchyUtilities.getCompositeHierarchyFor(cg);
      transform = path.buildTransform(0);
    }
    return transform;
  }

  /**
   * The flag only decides whether events are suspended during the writes. Writing "None" marks
   * both contexts as unset for assignLayoutContexts. The catch restores events and rethrows, so a
   * failing setter does not leave events disabled.
   */
  static final void reset(VisualNode vn, boolean enableAttributableEvents) {
    boolean wasActive = false;
    if(enableAttributableEvents) {
      wasActive = vn.areAttributableEventsEnabled();
      vn.disableAttributableEvents();
    }
    try {
      vn.setRule(null);
      vn.setEdgeLayoutContext("None");
      vn.setNodeLayoutContext("None");
    }
    catch(Throwable t) {
      if(wasActive) {
        vn.enableAttributableEvents();
      }
      throw t;
    }
    if(wasActive) {
      vn.enableAttributableEvents();
    }
  }
  
  /**
   * Snapshot of a node's rule and both layout contexts taken at construction. With clear set, the
   * node is reset right after the snapshot, and manageEvents also decides whether events are
   * suspended in apply.
   */
  static class  VNMoveMemento  {

    private final String rule, edgeLayoutContext, nodeLayoutContext;
    private final boolean manageEvents;
    
    public VNMoveMemento(VisualNode vn) {
      this(vn, false, false);
    }
    
    public VNMoveMemento(VisualNode vn, boolean manageEvents, 
                         boolean clear) {
      this.rule = vn.getRule(); 
      this.edgeLayoutContext = vn.getEdgeLayoutContext(); 
      this.nodeLayoutContext = vn.getNodeLayoutContext(); 
      this.manageEvents = manageEvents;
      if(clear) {
        reset(vn, manageEvents);
      }
    }

    public final String getRule() {
      return rule;
    }
    
    /**
     * Writes back only the captured values that are present: a null rule, or a null or empty
     * context, leaves the node's current value. Example: with a captured rule of null and an edge
     * context of "Tree", apply calls setEdgeLayoutContext("Tree") and makes no setRule call.
     */
    public final void apply(VisualNode vn) {
      boolean wasActive = false;
      if(manageEvents) {
        wasActive = vn.areAttributableEventsEnabled();
        vn.disableAttributableEvents();
      }
      try {
        if(rule != null) {
          vn.setRule(rule);
        }
        if(edgeLayoutContext != null && edgeLayoutContext.length() > 0) {
          vn.setEdgeLayoutContext(edgeLayoutContext);
        }
        if(nodeLayoutContext != null && nodeLayoutContext.length() > 0) {
          vn.setNodeLayoutContext(nodeLayoutContext);
        }
      }
      catch(Throwable t) {
        if(wasActive) {
          vn.enableAttributableEvents();
        }
        throw t;
      }
      if(wasActive) {
        vn.enableAttributableEvents();
      }
    }
    
  }
  
}
