/*
 * Wraps a composite group as the visual form of a DefaultVisualNode, forwarding geometry, layout,
 * state and drawing calls to the superclass or the wrapped composite. After bounding box changes,
 * applied states and some interactions, the node's edges are re-routed through
 * internalAdjustEdgesHierarchical. applyGeometry also rebuilds the node's model and visual ports
 * from a geometry descriptor and moves each registered edge from an old port to the first new port
 * that accepts the old port's middle direction. Drawing to an SVG device brackets the output in
 * VisualNode and Node groups, and both deep copy methods throw.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryDescriptorItem;
import com.fensanix.composite.geometry.GeometryItemCreationException;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.render.Renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DefaultVisualNodeCompositeGroupProxy
    extends DefaultAbstractCompositeGroupProxy
    implements VisualNodeComposite
{
    /**
     * The node this proxy represents; set once in the constructor and returned by both getters.
     */
    private DefaultVisualNode visualNode;

    public DefaultVisualNodeCompositeGroupProxy(DefaultVisualNode visualNode,
                                                CompositeGroup compositegroup)
    {
        super(compositegroup);
        this.visualNode = visualNode;
        registerVisualGraphObjectAsAttributableOnSetListener(visualNode);
    }

    public VisualGraphObject getVisualGraphObject()
    {
        return visualNode;
    }

    public VisualNode getVisualNode()
    {
        return visualNode;
    }

    public VisualNodeComposite deepCopyProxy(VisualNode visualnode)
    {
            throw new UnsupportedMethodException("not yet implemented");
    }

    /**
     * The box is read before and after the change and edges are adjusted only when the two differ,
     * so setting the current box again leaves the edges untouched; this relies on Boundary.equals
     * comparing values.
     */
    public void setBoundingBox(int x, int y, int width, int height)
    {
        Boundary oldBoundary = composite.getBoundingBox();
        super.setBoundingBox(x, y, width, height);
        Boundary  newBoundary = composite.getBoundingBox();
        if (!newBoundary.equals(oldBoundary))
        {
         internalAdjustEdgesHierarchical(visualNode);
        }
    }

    /**
     * Same before/after comparison as setBoundingBox, applied to layout.
     */
    public void layout(int x, int y, int width, int height)
 {
  Boundary oldBoundary = composite.getBoundingBox();
  super.layout(x, y, width, height);
  Boundary newBoundary = composite.getBoundingBox();
  if (!newBoundary.equals(oldBoundary))
  {
   internalAdjustEdgesHierarchical(visualNode);
  }
 }

    /**
     * Unlike the geometry methods, edges are re-adjusted after every applied state without
     * comparing boxes; if super.applyState throws, no adjustment happens.
     */
    public void applyState(CompositeState compositestate)
            throws StateNotApplicableException
    {
        super.applyState(compositestate);
        internalAdjustEdgesHierarchical(visualNode);
    }

    public Composite deepCopy()
    {
        throw new UnsupportedMethodException("deepCopy not possible. use deepCopy() from VisualNode interface instead!");
    }

    /**
     * These two overloads compare the box of compositegroup, whereas setBoundingBox and layout
     * compare the box of composite.
     */
    public void adjustGeometry()
    {
        Boundary oldBoundary = compositegroup.getBoundingBox();
        super.adjustGeometry();
        Boundary newBoundary = compositegroup.getBoundingBox();
        if (!newBoundary.equals(oldBoundary))
        {
        internalAdjustEdgesHierarchical(visualNode);
        }
    }

    public void adjustGeometry(Transform2D transform, ScaleValues scaleValues)
 {
  Boundary oldBoundary = compositegroup.getBoundingBox();
  super.adjustGeometry(transform, scaleValues);
        Boundary newBoundary = compositegroup.getBoundingBox();
        if (!newBoundary.equals(oldBoundary))
        {
         internalAdjustEdgesHierarchical(visualNode);
 }
 }

    /**
     * Edges are moved to the new ports before the node's port lists are replaced, and the wrapped
     * composite receives the descriptor last.
     */
    public void applyGeometry(GeometryDescriptor geodescr)
            throws GeometryNotSupportedException
 {
     // collect the visualports created from the descriptor items together with their model ports
     ArrayList ports = new ArrayList();
     // Kept parallel to ports: entry i here is the visual port whose model port is entry i of
     // ports.
     ArrayList visualports = new ArrayList();
     for (Iterator it = geodescr.iteratorItems(); it.hasNext(); )
     {
      try
      {
       GeometryDescriptorItem item = (GeometryDescriptorItem)it.next();
       switch (item.getType())
       {
        // Items of any other type are skipped.
        case 100: // visualport item, the only type which matters here
            // A GeometryItemCreationException is caught below and ignored, so that item is
            // silently skipped; created objects that are not DefaultVisualPort are dropped as
            // well.
            Object object = GraphGeometryService.createObjectFromItem(item);
            if (object instanceof DefaultVisualPort)
            {
             DefaultVisualPort visualport = (DefaultVisualPort)object;
             ports.add(visualport.getPort());
             visualports.add(visualport);
             // Copying the model port ID keeps the verifier's rule that a visual port and its
             // model port share one ID.
             visualport.setID(visualport.getPort().getID());
             visualport.setVisualNode(visualNode);
            }
        break;
       }
      }
      catch (GeometryItemCreationException gie)
      {
      }
     }
     // move the edges registered at the old visualports to the new visualport
     // that accepts the middle direction of the old port's interval
     List oldVisualPortList = new ArrayList(visualNode.getVisualPorts());
     // The old ports are copied into a new list before setVisualPorts replaces them further down.
     for (int index = 0; index < oldVisualPortList.size(); index++)
     {
         VisualPort newVisualPort = null;
         VisualPort oldVisualPort = (VisualPort)oldVisualPortList.get(index);
         double[] interval = oldVisualPort.getDenotation().getBoundedInterval();
         int from = (int)Math.round(interval[0]);
         int to = (int)Math.round(interval[1]);
         // middle of the interval, wrapping around 360 degrees
         double direction = from <= to ? from + (to - from) / 2.0 : from + (to + 360 - from) / 2.0;
          // The first new port in descriptor order that accepts the direction wins; if none does,
          // the old port's edges are left untouched.
          for (int index2 = 0; index2 < visualports.size() && newVisualPort == null; index2++)
       {
           VisualPort test = (VisualPort)visualports.get(index2);
           if (test.getDenotation().isDirectionAccepted(direction))
                newVisualPort = test;
       }
          if (newVisualPort != null)
          {
         List visualedges = oldVisualPort.getRegisteredVisualEdges();
         for (int index2 = visualedges.size()-1; index2 >= 0; index2--) // run reverse (for unregister)
         {
          // Any registered edge that is not a DefaultVisualEdge throws ClassCastException here.
          DefaultVisualEdge visualedge = (DefaultVisualEdge)visualedges.get(index2);
                // An edge whose source is this node at the old port is moved on its source side.
                // Every other edge is moved on its target side, so each end of a self-loop moves
                // with its own port.
                if (visualedge.getSourceNode().getUniqueID() == visualNode.getUniqueID()
                        && visualedge.getVisualSourcePort() == oldVisualPort)
                {
                    // The edge is registered at the new port before it is unregistered from the
                    // old one.
                    visualedge.setVisualSourceAndPort(visualNode, newVisualPort);
                    if (newVisualPort instanceof DefaultVisualPort)
                    {
                        ((DefaultVisualPort)newVisualPort).register(visualedge);
                    } else
                    {
                        ((DefaultVisualPortWrapper)newVisualPort).register(visualedge);
                    }
                } else {
                    visualedge.setVisualTargetAndPort(visualNode, newVisualPort);
                    if (newVisualPort instanceof DefaultVisualPort)
                    {
                        ((DefaultVisualPort)newVisualPort).register(visualedge);
                    } else
                    {
                        ((DefaultVisualPortWrapper)newVisualPort).register(visualedge);
                    }
                }
                // A port that is not a DefaultVisualPort is cast to DefaultVisualPortWrapper, so
                // any other port type throws ClassCastException, both here and when registering.
                if (oldVisualPort instanceof DefaultVisualPort)
                {
                    ((DefaultVisualPort)oldVisualPort).unregister(visualedge);
                } else
                {
           ((DefaultVisualPortWrapper)oldVisualPort).unregister(visualedge);
                }
         }
          }
     }
     visualNode.getNode().setPorts(ports);
     visualNode.setVisualPorts(visualports);
     composite.applyGeometry(geodescr);
 }

 /**
  * On an SVG device the drawn output sits inside the VisualNode group opened by
  * enterVisualNodeGroup and closed after drawing.
  */
 public void draw(Renderer renderer, Device device, Transform2D transform)
  {
      if (device instanceof SVGDevice)
     enterVisualNodeGroup((SVGDevice)device);
   composite.draw(renderer, device, transform);
      if (device instanceof SVGDevice)
     leaveVisualNodeGroup((SVGDevice)device);
  }

  public void draw(Renderer renderer, Device device, int x, int y, int w, int h)
  {
       if (device instanceof SVGDevice)
     enterVisualNodeGroup((SVGDevice)device);
   composite.draw(renderer, device, x, y, w, h);
      if (device instanceof SVGDevice)
     leaveVisualNodeGroup((SVGDevice)device);
  }

  /**
   * Opens a VisualNode group, then a Node group holding the node label and any custom attributes,
   * and closes the Node group again, so only the VisualNode group stays open; leaveVisualNodeGroup
   * closes it. The map is reused, so visualnodename is removed before the Node group is entered.
   */
  private final void enterVisualNodeGroup(SVGDevice device)
    {
  Map attributes = new HashMap(1);
       attributes.put("visualnodename", composite.getName());
       device.enterGroup("VisualNode", attributes);
    attributes.remove("visualnodename");
    attributes.put("nodename", this.visualNode.getNode().getLabel());
    device.enterGroup("Node", attributes);
    if (visualNode.getNode().getCustomAttributes()!=null) device.addCustomInfo("CustomAttributes", visualNode.getNode().getCustomAttributes());
   device.leaveGroup();
  }

 private final void leaveVisualNodeGroup(SVGDevice device)
 {
   device.leaveGroup();
 }

    /**
     * In mode 0 the edges are always adjusted; in any other mode only when the detach-on-move rule
     * check returns false, so mode 1 with a passing check leaves the edges alone.
     */
    public void postActing(InteractionInfo interactioninfo, int mode)
 {
  super.postActing(interactioninfo, mode);
     if (mode == 0 ||
      !RuleChecks.checkNodeRuleForDetachOnMove(RuleUtil.resolveRuleConfig(visualNode), visualNode.getVisualGraphInternal(), visualNode))
         internalAdjustEdgesHierarchical(visualNode);
 }

}
