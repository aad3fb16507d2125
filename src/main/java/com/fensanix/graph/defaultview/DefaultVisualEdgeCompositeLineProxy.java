package com.fensanix.graph.defaultview;

import com.fensanix.composite.CompositeLine;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.customattribute.HRefAttribute;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.UnsupportedMethodException;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.CoordinateOperations;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.device.SVGDevice;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.render.Renderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A proxy implementation of the {@link CompositeLine} interface for a
 * {@link VisualEdge}.
 * The functionality for this interface is forwarded to the composite which is
 * referred by this implementation.
 */
class DefaultVisualEdgeCompositeLineProxy extends DefaultAbstractCompositeLineProxy implements VisualEdgeComposite {

  /**
   * Kept as DefaultVisualEdge. deepCopyProxy casts the new edge to this type and fails for any
   * other VisualEdge implementation.
   */
  private DefaultVisualEdge visualEdge;

  /**
   * Creates a proxy for the given CompositeLine and registers the given
   * VisualEdge as AttributableOnSetListener.
   */
  public DefaultVisualEdgeCompositeLineProxy(DefaultVisualEdge inputVE,
                                             CompositeLine hostCL) {
    super(hostCL);
    visualEdge = inputVE;
    // Called after the superclass has stored the line, with the edge that this proxy reports.
    registerVisualGraphObjectAsAttributableOnSetListener(inputVE);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(128);
    sb.append("DefaultVisualEdgeCompositeLineProxy [");
    sb.append(Debug.hashcode(this));
    sb.append("] ");
    sb.append(" cl=");
    sb.append(compositeline == null ? "null" : compositeline.toString());
    return sb.toString();
  }

  public VisualEdge getVisualEdge() {
    return visualEdge;
  }

  public VisualEdgeComposite deepCopyProxy(VisualEdge newVisualEdge) {
    // Deep-copies the wrapped line directly, because this proxy's own deepCopy always throws.
    return new DefaultVisualEdgeCompositeLineProxy((DefaultVisualEdge) newVisualEdge,
                                                   compositeline.deepCopy());
  }

  public VisualGraphObject getVisualGraphObject() {
    return visualEdge;
  }

  /**
   * Requesting a deep copy is prohibited in the context of
   * VisualEdgeComposites. Use deepCopy() of the VisualEdge instead.
   */
  public CompositeLine deepCopy() {
    throw new UnsupportedMethodException("deepCopy not possible. use deepCopy() from VisualEdge interface instead!");
  }

  public void draw(Renderer renderer, Device device, Transform2D transform) {

    // The groups wrap the delegated drawing so its SVG output nests inside them. Each enter must
    // be matched by a leave after drawing.
    if (device instanceof SVGDevice) {
      enterSvgGroups((SVGDevice) device);
    }

    // call draw for the Proxy's parent/contained composite
    bcomposite.draw(renderer, device, transform);

    if (device instanceof SVGDevice) {
      leaveSvgGroups((SVGDevice) device);
    }

  }

  public void draw(Renderer renderer, Device device, int SCRstart, int SOStart, int SCRStop, int SOStop) {

    if (device instanceof SVGDevice) {
      enterSvgGroups((SVGDevice) device);
    }

    // call draw for the Proxy's parent/contained composite
    bcomposite.draw(renderer, device, SCRstart, SOStart, SCRStop, SOStop);

    if (device instanceof SVGDevice) {
      leaveSvgGroups((SVGDevice) device);
    }
  }

  /**
   * Creates SVG specific nested groups.
   */
  private final void enterSvgGroups(SVGDevice svgDevice) {
    // One map serves both groups; keys are removed or added between the two enterGroup calls.
    Map params = new HashMap(1);

    // if the current edge contains a HRefAttribute, a link group is
    // entered for it
    AttributeSet as = null;
    Iterator it_all_ad = null;

    if (visualEdge.getEdge() != null) {
      // Only the first HRefAttribute becomes a link group. The link group is entered before the
      // edge groups, so it encloses them.
      if (((as = visualEdge.getEdge().getCustomAttributes()) != null) &&
          ((it_all_ad = AttributeOperations.getAllAttributesOfType(
              as,
              hRefAttributeClass == null ?
                  (hRefAttributeClass=loadClass("com.fensanix.generic.attribute.customattribute.HRefAttribute")) :
                  hRefAttributeClass
                  ).iterator())).hasNext()) {
        HRefAttribute hra = (HRefAttribute) it_all_ad.next();
        Object hra_val = hra.getValue();
        String hra_href_value = (String) hra_val;
        svgDevice.enterLinkGroup(hra.getName(), hra_href_value, hra.getTargetFrame());
      }
    }

    params.put("visualedgename", compositeline.getName());
    // let the device generate the appropriate <g> tags
    svgDevice.enterGroup("VisualEdge", params);

    // Removed so the Edge group gets only the edge label. Without an edge it gets an empty map.
    params.remove("visualedgename");
    if (visualEdge.getEdge() != null) {
      params.put("edgename", visualEdge.getEdge().getLabel());
    }
    // let the device generate the appropriate <g> tags
    svgDevice.enterGroup("Edge", params);

    // Custom attributes go into the Edge group, which is closed right after. Only the VisualEdge
    // group stays open during drawing.
    if (visualEdge.getEdge() != null) {
      if ((as = visualEdge.getEdge().getCustomAttributes()) != null) {
        svgDevice.addCustomInfo("CustomAttributes", visualEdge.getEdge().getCustomAttributes());
      }
    }

    // close svg group
    svgDevice.leaveGroup();
  }

  private final void leaveSvgGroups(SVGDevice svgDevice) {

    // close svg group for the composite
    svgDevice.leaveGroup();

    // if we had opened also an <a...> tag
    if (svgDevice.isInLinkGroup()) {
      // Closed last because it is opened before the edge groups.
      svgDevice.leaveLinkGroup();
    }
  }

  /**
   * Whenever a user action starts, the original edge coordinates are copied
   * if the CompositeLine accepted the action.
   */
  public boolean startAction(InteractionInfo ii, int leftButton) {
    // Coordinates are copied only when the line accepts the action. They are the base that
    // postActing and stopAction translate.
    boolean retval = compositeline.startAction(ii, leftButton);
    if (retval) {
      VisualEdgeUtil.copyEdgeCoordinates(visualEdge);
    }
    return retval;
  }

  /**
   * After the CompositeLine has acted, the stored line coordinates are
   * translated by the difference between the start and the current input
   * location, both transformed back by the inverted view transform.
   */
  public void postActing(InteractionInfo ii, int leftButton) {
    compositeline.postActing(ii, leftButton);

    VisualGraphObjectContainer parent = null;
    VisualGraphObjectContainer topmostVGOContainer = null;
    // The translation runs only when the edge has a parent and the root container is a VisualGraphView.
    if (((parent = visualEdge.getParentContainer()) != null) &&
        ((topmostVGOContainer = parent.getRootContainer()) instanceof VisualGraphView)) {

      // get the the current VisualGraphView / root container transform
      Transform2D phystrans = ii.getContextTransform();
      ((VisualGraphView) topmostVGOContainer).getViewTransform(phystrans);

      int[] ii_origin = {0,0};
      int[] ii_last = {0,0};

      // The inverted transform maps both input locations back before their difference is taken.
      Transform2D origin_trans = ii.getContextTransform();
      // If invert throws MathException, the edge coordinates are left untranslated.
      try {
        origin_trans.invert();

        Coordinate ii_loc_origin = ii.getLocationStart();
        Coordinate ii_loc_last = ii.getLocation();
        // These arrays are the coordinates' own components and are read only after both
        // transforms.
        int[] origin = ii_loc_origin.components;
        int[] last = ii_loc_last.components;
        CoordinateOperations.transform(origin_trans, ii_loc_origin);
        CoordinateOperations.transform(origin_trans, ii_loc_last);
        ii_origin[0]=origin[0];
        ii_origin[1]=origin[1];
        ii_last[0] = last[0];
        // A start of (100,50) and a current location of (130,40) translate every line coordinate
        // by (30,-10).
        ii_last[1] = last[1];

        // TRANSLATE ALL LINE COORDINATES BY THE DIFF-VECTOR
        VisualEdgeUtil.translateEdgeCoordinateInfo(visualEdge, new int[] {
          ii_last[0]-ii_origin[0],
          ii_last[1]-ii_origin[1]
        });
      }
      catch (MathException me) {
        // ignore
      }
    }
  }

  public void stopAction(InteractionInfo ii, int leftButton) {
    // DO CALL THE SUPER METHOD
    compositeline.stopAction(ii, leftButton);

    VisualGraphObjectContainer parent = null;
    VisualGraphObjectContainer topmostVGOContainer = null;
    // Nothing is translated for an edge without a parent or outside a VisualGraphView.
    if (((parent = visualEdge.getParentContainer()) != null) &&
        ((topmostVGOContainer = parent.getRootContainer()) instanceof VisualGraphView)) {

      // get the the current VisualGraphView / root container transform
      Transform2D phystrans = ii.getContextTransform();
      ((VisualGraphView) topmostVGOContainer).getViewTransform(phystrans);

      int[] ii_origin = {0,0};
      int[] ii_last = {0,0};

      Transform2D origin_trans = ii.getContextTransform();
      try {
        origin_trans.invert();

        Coordinate ii_loc_origin = ii.getLocationStart();
        Coordinate ii_loc_last = ii.getLocation();
        int[] origin = ii_loc_origin.components;
        int[] last = ii_loc_last.components;
        CoordinateOperations.transform(origin_trans, ii_loc_origin);
        CoordinateOperations.transform(origin_trans, ii_loc_last);
        ii_origin[0]=origin[0];
        ii_origin[1]=origin[1];
        ii_last[0] = last[0];
        ii_last[1] = last[1];

        // TRANSLATE ALL LINE COORDINATES BY THE DIFF-VECTOR
        VisualEdgeUtil.translateEdgeCoordinateInfo(visualEdge, new int[] {
          ii_last[0]-ii_origin[0],
          ii_last[1]-ii_origin[1]
        });
      }
      catch (MathException me) {
        // ignore
      }
    }
  }

  /**
   * Attribute types are not supported by this proxy.
   */
  public AttributeType getAttributeType(String name) {
    // Always throws. Callers must not query attribute types through this proxy.
    throw new UnsupportedMethodException("operation not supported!!");
  }

  public AttributeSet getAttributes() {
    return compositeline.getAttributes();
  }

  public void setAttributes(AttributeSet attributes) {
    compositeline.setAttributes(attributes);
  }

  /**
   * Loads the class with the given name.
   * @param classname
   * @return Class to the given classname
   */
  static Class loadClass(String classname) {
    // A missing class surfaces as an unchecked NoClassDefFoundError. Callers cache the result in
    // hRefAttributeClass, so the lookup runs at most once after it succeeds.
    try {
      return Class.forName(classname);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Cached HRefAttribute class, needed in AttributeOperations.getAllAttributesOfType(AttributeSet, Class) */  
  static Class hRefAttributeClass;  
}
