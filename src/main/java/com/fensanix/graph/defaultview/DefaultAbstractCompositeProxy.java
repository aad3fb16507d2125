/*
 * Wraps a Composite, forwards the Composite calls to it, and adds port drawing plus two helpers
 * for graph nodes. The drawports flag, false until setPortDrawingAllowed(true), decides whether
 * each port's own composite is drawn, while the markers for port drawing states are drawn either
 * way. Both drawPorts overloads look up the hierarchy path of this proxy and need a CompositeView
 * at index 0 of that path. From that view they take x and y zoom factors, scale the coordinates
 * that markers are centred on, and remove the view zoom from the drawing transform.
 * internalApplyCompositeGeometryAttributes copies optional geometry attributes into the wrapped
 * composite, and internalAdjustEdgesHierarchical re-adjusts a node's edges level by level up
 * through the subgraphs that enclose it.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeState;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.GeometryDescriptionUtilities;
import com.fensanix.composite.StateNotApplicableException;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.event.CompositeListener;
import com.fensanix.composite.event.VetoableCompositeListener;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.BoundingBox;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Size;
import com.fensanix.graphics.device.Device;
import com.fensanix.graphics.interaction.InteractionInfo;
import com.fensanix.graphics.render.Renderer;

import java.util.Iterator;
import java.util.List;

class DefaultAbstractCompositeProxy
    extends DefaultAbstractBaseCompositeProxy implements Composite
{
    /**
     * Typed handle on the wrapped composite, set only in the constructor; the forwarding methods
     * and the port-drawing code call through it. It is package-private and not final, so
     * reassigning it would split those calls from the object given to the superclass.
     */
    Composite composite;
    
    /**
     * Defaults to false, so both drawPorts overloads skip port composites until
     * setPortDrawingAllowed(true) runs; the state markers ignore this flag.
     */
    boolean drawports;
    
    /**
     * No null check; a null composite only fails when a forwarding or drawing method first uses
     * the field, unless the superclass constructor rejects it earlier.
     */
    public DefaultAbstractCompositeProxy(Composite composite)
    {
        super(composite);
        this.composite = composite;
    }
    
    public int getBackgroundCursorID()
    {
        return composite.getBackgroundCursorID();
    }

    public void setBackgroundCursorID(int backgroundCursorID)
    {
        composite.setBackgroundCursorID(backgroundCursorID);
    }

    public Coordinate getLocation()
    {
        return composite.getLocation();
    }

    public void setLocation(Coordinate location)
    {
        composite.setLocation(location);
    }

    public void addToLocation(Size size)
    {
        // Offsetting by a Size is done entirely by the wrapped composite; the proxy does not read
        // the location first.
        composite.addToLocation(size);
    }

    public void centerAtLocation(Coordinate coordinate)
    {
        composite.centerAtLocation(coordinate);
    }

    public Size getMinimumSize()
    {
        return composite.getMinimumSize();
    }

    public void setMinimumSize(Size size)
    {
        composite.setMinimumSize(size);
    }

    public Size getSize()
    {
        return composite.getSize();
    }

    public void setSize(Size size)
    {
        composite.setSize(size);
    }

    public void setBoundingBox(
        int firstX,
        int firstY,
        int secondX,
        int secondY)
    {
        // The four values go through in the order firstX, firstY, secondX, secondY; the proxy
        // neither sorts them nor computes a size.
        composite.setBoundingBox(firstX, firstY, secondX, secondY);
    }

    public void layout(
        int left, 
        int top, 
        int right, 
        int bottom)
    {
        // Unlike setBoundingBox, the order here is left, top, right, bottom; both reach the
        // wrapped composite unchanged.
        composite.layout(left, top, right, bottom);
    }

    public CompositeState getState()
    {
        return composite.getState();
    }

    public void applyState(CompositeState state)
    throws StateNotApplicableException
    {
        // A StateNotApplicableException from the wrapped composite is not caught and reaches the
        // caller unchanged.
        composite.applyState(state);
    }

    public Transform2D getTransform()
    {
        return composite.getTransform();
    }

    public void setTransform(Transform2D transform)
    {
        composite.setTransform(transform);
    }

    public CoordinateSystem getCoordinateSystem()
    {
        return composite.getCoordinateSystem();
    }

    public void setCoordinateSystem(CoordinateSystem coordinateSystem)
    {
        composite.setCoordinateSystem(coordinateSystem);
    }

    public Transform2D getCoordinateSytemTransform(
        int containerCoordinateSystem)
    {
        // The returned transform comes straight from the wrapped composite for the given container
        // coordinate system code.
        return composite.getCoordinateSytemTransform(containerCoordinateSystem);
    }

    public void addCompositeListener(CompositeListener listener)
    {
        composite.addCompositeListener(listener);
    }

    public void removeCompositeListener(CompositeListener listener)
    {
        composite.removeCompositeListener(listener);
    }

    public void addVetoableCompositeListener(VetoableCompositeListener listener)
    {
        composite.addVetoableCompositeListener(listener);
    }

    public void removeVetoableCompositeListener(
        VetoableCompositeListener listener)
    {
        composite.removeVetoableCompositeListener(listener);
    }

    public Composite deepCopy()
    {
        // The copy is the wrapped composite's own deep copy, not wrapped in a new proxy, so it
        // does not take over the drawports flag.
        return composite.deepCopy();
    }

    public boolean isResizable()
    {
        return composite.isResizable();
    }

    public void setResizable(boolean resizable)
    {
        composite.setResizable(resizable);
    }

    public BoundingBox calculateBoundingBox(InteractionInfo interactionInfo)
    {
        return composite.calculateBoundingBox(interactionInfo);
    }
    
    boolean isPortDrawingAllowed()
    {
        // Reads only the proxy's own flag; unlike the other getters, this value is not stored in
        // the wrapped composite.
        return drawports;
    }
    
    void setPortDrawingAllowed(boolean drawports)
    {
        this.drawports = drawports;
    }
    
    void drawPorts(
        Renderer renderer,
        Device device,
        Transform2D transform,
        List ports)
    {
        // The coordinate system turns the composite's bounding box, passed in left, right, top,
        // bottom order, into a transform, which is then combined with the caller's transform.
        Boundary boundary = composite.getBoundingBox();
        Transform2D t1 = composite.getCoordinateSystem().getTransform2D(
            boundary.left, boundary.right, boundary.top, boundary.bottom);
        t1 = Transform2D.combine(t1, transform);
        
        CompositeHierarchyPath hierarchyPath =
            CompositeHierarchyUtilities.getCompositeHierarchyFor(this);
        
        // Nothing at all is drawn, ports included, when there is no hierarchy path, the path has
        // length 1, or its container at index 0 is not a CompositeView; the other overload makes
        // the same check only after drawing its port composites.
        if (hierarchyPath == null || hierarchyPath.length() == 1
            || !(hierarchyPath.getBaseCompositeContainer(0) instanceof CompositeView)) {
                return;
        }
        
        CompositeView view = 
            (CompositeView)hierarchyPath.getBaseCompositeContainer(0);
        // This view transform supplies the diagonal entries, indices 0 and 4 of the 3x3 matrix,
        // that t1 takes over below.
        Transform2D tr = view.getViewTransform(null);
    
        // build the transform for figuring out the zoom factor
        Transform2D viewTransform = hierarchyPath.buildTransform(1);
        
        // apply the zoom factor only
        double[] values = view.getViewValues();
        // Worked example: a path transform with matrix[0] of 1.5 and values[2] of 2 gives an
        // xFactor of 3, so a port x of 10 becomes 30; getViewValues must return at least four
        // entries.
        double xFactor = 
            viewTransform.getMatrix33D().matrix[0] 
                * values[2];
        double yFactor = 
            viewTransform.getMatrix33D().matrix[4]
                * values[3];
            
        // eliminate the zoom factor
        t1.getMatrix33D().matrix[0] = 
            tr.getMatrix33D().matrix[0] / values[2];
        // Only t1's two diagonal entries are overwritten; its other entries keep what the combine
        // step produced. For example, a view diagonal of 4 with values[3] of 2 leaves a y scale of
        // 2.
        t1.getMatrix33D().matrix[4] =
            tr.getMatrix33D().matrix[4] / values[3];
        
        // Ports that are DefaultVisualPortWrapper instances are skipped both in this loop and in
        // the state loop below.
        if (drawports) {
            for (Iterator i = ports.iterator(); i.hasNext();) {
                VisualPort port = (VisualPort)i.next();
                if (port instanceof DefaultVisualPortWrapper) {
                    continue;
                }
                // This local composite shadows the field, so inside the loop it means the port's
                // composite, not the wrapped one.
                Composite composite = port.getComposite();
                if (composite != null) {
                    // apply zoom factor to offset size and calculate bounds
                    Coordinate offset = port.getCoordinate();
                    // The components of the Coordinate from getCoordinate are overwritten in place
                    // with scaled, rounded values; Math.round rounds halves up, so 7 × 1.5 = 10.5
                    // becomes 11.
                    offset.components[0] = (int)Math.round(offset.components[0] * xFactor);
                    offset.components[1] = (int)Math.round(offset.components[1] * yFactor);
                    // The port composite is centred on the scaled point and drawn with t1, from
                    // which the zoom has been taken out, so the zoom is carried by the offset
                    // rather than by the transform.
                    composite.centerAtLocation(offset);
                    composite.draw(renderer, device, t1); 
                }
            }
        }
        
        // draw states over anyway
        for (Iterator i = ports.iterator(); i.hasNext();)
        {
            VisualPort port = (VisualPort)i.next();
            if (port instanceof DefaultVisualPortWrapper) {
                continue;
            }
            // check for states
            Composite composite = null;
            // Drawing states other than 10, 11 or 12 leave composite null and draw no marker; each
            // marker comes from an InteractionComposites factory call made per port.
            switch (port.getDrawingState()) {
                case 10:
                    composite = InteractionComposites.createFreePortComposite();
                    break;
                case 11:
                    composite = InteractionComposites.createForbiddenPortComposite();
                    break;
                case 12:
                    composite = InteractionComposites.createHitPortComposite();
                    break;
                default:
                    break;
            }
            if (composite != null) {
                // The marker is centred on the port coordinate, scaled the same way as the port
                // composites above, and drawn with the same t1.
                Coordinate loc = port.getCoordinate();
                loc.components[0] = (int)Math.round(loc.components[0] * xFactor);
                loc.components[1] = (int)Math.round(loc.components[1] * yFactor);
                composite.centerAtLocation(loc);
                composite.draw(renderer, device, t1);
            }
        }
    }
    
    void drawPorts(
        Renderer renderer,
        Device device,
        int min,
        int max,
        int minOrd,
        int maxOrd,
        List ports)
    {
        // This overload takes the range directly, in the order min, max, minOrd, maxOrd, instead
        // of reading the wrapped composite's bounding box, and combines no outer transform.
        Transform2D t1 = composite.getCoordinateSystem().getTransform2D(
            min, max, minOrd, maxOrd);
        
        // Here port composites are drawn with t1 before its zoom adjustment, without recentring or
        // scaling their coordinates, and they are drawn even when the hierarchy check below ends
        // the method.
        if (drawports) {
            // draw ports as usual
            for (Iterator i = ports.iterator(); i.hasNext();)
            {
                VisualPort port = (VisualPort)i.next();
                if (port instanceof DefaultVisualPortWrapper) {
                    continue;
                }
                // Named portComposite, so the field composite stays visible here; the state loop
                // below shadows it with a local again.
                Composite portComposite = port.getComposite();
                if (portComposite != null) {
                    portComposite.draw(renderer, device, t1);
                }
            }
        }
        
        CompositeHierarchyPath hierarchyPath = 
            CompositeHierarchyUtilities.getCompositeHierarchyFor(this);

        // Only the state markers depend on this check; an early return skips them but not the port
        // composites already drawn.
        if (hierarchyPath == null || hierarchyPath.length() == 1
            || !(hierarchyPath.getBaseCompositeContainer(0) instanceof 
                    CompositeView)) {
                return;
        }
    
        CompositeView view = 
            (CompositeView)hierarchyPath.getBaseCompositeContainer(0);
        Transform2D tr = view.getViewTransform(null);
    
        // build the transform for figuring out the zoom factor
        Transform2D viewTransform = hierarchyPath.buildTransform(1);
        
        // apply the zoom factor only
        double[] values = view.getViewValues();
        double xFactor = 
            viewTransform.getMatrix33D().matrix[0] 
                * values[2];
        double yFactor = 
            viewTransform.getMatrix33D().matrix[4]
                * values[3];
            
        // eliminate the zoom factor
        t1.getMatrix33D().matrix[0] = 
            tr.getMatrix33D().matrix[0] / values[2];
        // As in the first overload, only t1's two diagonal entries are replaced, so markers are
        // drawn without the view zoom while their coordinates carry it.
        t1.getMatrix33D().matrix[4] =
            tr.getMatrix33D().matrix[4] / values[3];
        
        // draw states over anyway
        for (Iterator i = ports.iterator(); i.hasNext();)
        {
            VisualPort port = (VisualPort)i.next();
            if (port instanceof DefaultVisualPortWrapper) {
                continue;
            }
            // check for states
            Composite composite = null;
            // Same mapping as in the first overload: codes 10, 11 and 12 each get a factory
            // composite, and any other code draws nothing.
            switch (port.getDrawingState()) {
                case 10:
                    composite = InteractionComposites.createFreePortComposite();
                    break;
                case 11:
                    composite = InteractionComposites.createForbiddenPortComposite();
                    break;
                case 12:
                    composite = InteractionComposites.createHitPortComposite();
                    break;
                default:
                    break;
            }
            if (composite != null) {
                // apply zoom factor to offset size and calculate bounds
                Coordinate offset = port.getCoordinate();
                // Scaling overwrites the port's Coordinate object in place before the marker is
                // centred on it.
                offset.components[0] = (int)Math.round(offset.components[0] * xFactor);
                offset.components[1] = (int)Math.round(offset.components[1] * yFactor);
                composite.centerAtLocation(offset);
                composite.draw(renderer, device, t1);
            }
        }
    }

    final void internalApplyCompositeGeometryAttributes(
        GeometryDescriptor geometry)
    throws GeometryNotSupportedException
    {
        // A null attribute set applies nothing; each of the three attributes is optional and is
        // looked up by its exact key.
        AttributeSet attSet = geometry.getAttributes();
        if (attSet != null) {
            // extract minimum size
            Attribute attr = (Attribute)attSet.get("MinimumSize");
            if (attr != null) {
                // The value must be a String metric expression; nothing here catches what the
                // parser throws, so a parse failure leaves the two flag attributes after it
                // unapplied.
                Size minimumSize = 
                    GeometryDescriptionUtilities.parseMetricExpressionSize(
                        (String)attr.getValue(), 
                        "the minimum size expression cannot be parsed");
        
                composite.setMinimumSize(minimumSize);
            }
            // extract side handles
            attr = (Attribute)attSet.get("HasSideHandles");
            if (attr != null) {
                // The value must be a Boolean; any other type throws a ClassCastException, and a
                // null value throws a NullPointerException at booleanValue.
                composite.internalSetHasSideHandles(((Boolean)attr.getValue()).booleanValue());
            }
            attr = (Attribute)attSet.get("KeepAspectRatioAtCornerHandles");
            if (attr != null) {
                // Applied last, after the side-handle flag and independently of it, under the same
                // Boolean rule.
                composite.internalSetKeepAspectRatioAtCornerHandles(((Boolean)attr.getValue()).booleanValue());
            }
        }
    }

    final void internalAdjustEdgesHierarchical(DefaultVisualNode node)
    {
        // When isActing is set the whole adjustment is skipped, the node's own edges included.
        if (!isActing) {
            node.adjustEdges();
            // Walks up the parent chain while each container is a DefaultVisualSubgraph, passing
            // the original node each time; a null or any other container ends the walk. Example: a
            // node in subgraph A inside subgraph B inside a non-subgraph container triggers
            // node.adjustEdges, then A, then B, then stops.
            VisualGraphObjectContainer current = node.getParentContainer();
            while (current instanceof DefaultVisualSubgraph)
            {
                DefaultVisualSubgraph subgraph = 
                    (DefaultVisualSubgraph)current;
                subgraph.adjustEdgesForVisualNode(node);
                current = subgraph.getParentContainer();
            }
        }
    }
    
    public void internalSetHasSideHandles(boolean hasSideHandles)
    {
        // This is the same setter that internalApplyCompositeGeometryAttributes calls directly on
        // the field.
        composite.internalSetHasSideHandles(hasSideHandles);
    }

    public boolean internalGetHasSideHandles()
    {
        return composite.internalGetHasSideHandles();
    }

    public void internalSetKeepAspectRatioAtCornerHandles(
        boolean keepAspectRatio)
    {
        composite.internalSetKeepAspectRatioAtCornerHandles(keepAspectRatio);
    }

    public boolean internalGetKeepAspectRatioAtCornerHandles()
    {
        return composite.internalGetKeepAspectRatioAtCornerHandles();
    }

    public BoundingBox getBoundingBox(int i)
    {
        // The int is passed through uninterpreted, and the box returned is the wrapped
        // composite's.
        return composite.getBoundingBox(i);
    }
}
