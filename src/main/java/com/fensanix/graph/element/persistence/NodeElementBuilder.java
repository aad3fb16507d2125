/*
 * Turns one parsed attribute list into a visual node and returns it paired with its name. build
 * reads the required and optional values and has createNode make the node. createNode looks up the
 * geometry descriptor, picks the kind of node from the descriptor's type, and applies the style.
 * build then sets the optional layout contexts and copies in custom attributes from each nested
 * "Attributes" entry. The helpers switch attributable events off and back on across the composite
 * tree, the model node and the visual node around each multi-step change.
 */
package com.fensanix.graph.element.persistence;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.BaseCompositeIterator;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeFactory;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeSwimLane;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.composite.geometry.GeometryDescriptor;
import com.fensanix.composite.geometry.GeometryNotSupportedException;
import com.fensanix.composite.geometry.GeometryPool;
import com.fensanix.composite.style.StyleNotApplicableException;
import com.fensanix.composite.style.StylePool;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Primitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NodeElementBuilder implements Builder {

    /**
     * The constructor stores the caller's map as given, and the class never reads it itself; it is
     * only handed to each CustomAttributeSetElementBuilder that build creates.
     */
    private final HashMap lookupMap;

    public NodeElementBuilder(HashMap pLookupMap) {
        lookupMap = pLookupMap;
    }

    /**
     * Returns an Object[] of {name, visual node}. Throws BuildException when the geometry
     * descriptor is missing or when applying the geometry or style fails.
     */
    public Object build(AttributeList pAttributes) throws BuildException {
        // Name, Geometry and Style are read with getAttributeValue, while Rule, Description and
        // the layout contexts use getAttributeValueMayBeNull, and null from those is handled
        // below.
        String name = (String) BuilderUtilities.getAttributeValue(pAttributes,
                "Name", String.class);
        String geometryName = (String) BuilderUtilities.getAttributeValue(
                pAttributes, "Geometry", String.class);
        String styleName = (String) BuilderUtilities.getAttributeValue(
                pAttributes, "Style", String.class);
        String ruleName = (String) BuilderUtilities.getAttributeValueMayBeNull(
                pAttributes, "Rule", String.class);
        String desc = (String) BuilderUtilities.getAttributeValueMayBeNull(
                    pAttributes, "Description", String.class);
        VisualNode eln = createNode(name, geometryName, styleName, ruleName, desc);

        String nodeLayoutContext;
        // A layout context is set only when the attribute is present; otherwise the node keeps
        // whatever context it was created with.
        if ((nodeLayoutContext = (String) BuilderUtilities
                .getAttributeValueMayBeNull(pAttributes, "NodeLayout",
                        String.class)) != null) {
            eln.setNodeLayoutContext(nodeLayoutContext);
        }
        String edgeLayoutContext;
        if ((edgeLayoutContext = (String) BuilderUtilities
                .getAttributeValueMayBeNull(pAttributes, "EdgeLayout",
                        String.class)) != null) {
            eln.setEdgeLayoutContext(edgeLayoutContext);
        }

        Object[] newObject = new Object[] { name, eln };

        // Each "Attributes" entry holds a nested AttributeList, built here into an AttributeSet
        // whose attributes are added one by one to the model node. With no such entries, no custom
        // attributes are added.
        Iterator attsEt = pAttributes.get("Attributes");
        while (attsEt.hasNext()) {
            AttributeList attributes = (AttributeList) ((Attribute) attsEt.next())
                    .getValue();
            Builder csab = new CustomAttributeSetElementBuilder(lookupMap);
            Iterator attIt = ((AttributeSet) csab.build(attributes)).iterator();
            while (attIt.hasNext()) {
                eln.getNode().addCustomAttribute((Attribute) attIt.next());
            }
        }
        return newObject;
    }

    /**
     * Switches on gd.getType(). For a type that no case matches, vn stays null, the description,
     * style and rule steps are skipped, and null is returned.
     */
    private final VisualNode createNode(String name, String geometry,
            String style, String rule, String description) throws BuildException {
        GraphModelFactory gmf = GraphModelFactory.newInstance();
        GraphViewFactory gvf = GraphViewFactory.newInstance();
        // A geometry name unknown to GeometryPool ends the build with a BuildException quoting
        // that name.
        GeometryDescriptor gd = GeometryPool.get(geometry);
        if (gd == null) {
            throw new BuildException("geometry descriptor \"" + geometry
                    + "\" not found.");
        }
        VisualNode vn = null;
        try {
            switch (gd.getType()) {

            // Cases 0, 3 and 5 follow the same order: create the node, disable events, apply the
            // geometry, name the composite from the node label, lay it out, then re-enable events.
            case 0: {
                // create new composite node from descriptor
                vn = gvf.newVisualNode(gmf.newNode(name, new ArrayList(1)),
                        new ArrayList(1), CompositeFactory.newInstance()
                                .newComposite((CoordinateSystem) null));
                disableEvents(vn);
                // note: style is applied after geometry
                vn.getComposite().applyGeometry(gd);
                setCompositeName(vn);
                layoutComposite(vn);
                enableEvents(vn);
                break;
            }
            case 3: {
                // create new table node from descriptor
                vn = gvf.newVisualNode(gmf.newNode(name, new ArrayList(1)),
                        new ArrayList(1), CompositeFactory.newInstance()
                                .newCompositeTable(gd.getCoordinateSystem()));
                disableEvents(vn);
                // note: style is applied after geometry
                vn.getComposite().applyGeometry(gd);
                setCompositeName(vn);
                layoutComposite(vn);
                enableEvents(vn);
                break;
            }
            case 5: {
                // create new label node from descriptor
                vn = gvf.newVisualNode(gmf.newNode(name, new ArrayList(1)),
                        new ArrayList(1), CompositeFactory.newInstance()
                                .newCompositeLabel(gd.getCoordinateSystem()));
                disableEvents(vn);
                vn.getComposite().applyGeometry(gd);
                setCompositeName(vn);
                layoutComposite(vn);
                enableEvents(vn);
                break;
            }
            // The subgraph cases (2 and 4) only name the composite, with no layout step and no
            // event toggling here.
            case 2: {
                // create new subgraph node from descriptor
                Graph newGraph = gmf.newGraph();
                vn = gvf.newVisualSubgraph(newGraph, gmf.newSubgraph(name,
                        newGraph), gd);
                setCompositeName(vn);
                break;
            }
            case 4: {
                // create new subgraph with swimming lanes node
                CompositeSwimLane swl = CompositeFactory.newInstance()
                        .newCompositeSwimLane(gd);
                Graph newGraph = gmf.newGraph();
                // Here the model subgraph comes first and a new visual graph second, with the swim
                // lane built from gd as the composite.
                vn = gvf.newVisualSubgraph(gmf.newSubgraph(name, newGraph), gvf
                        .newVisualGraph(newGraph), swl);
                setCompositeName(vn);
            }
            default:
                break;
            }
        } catch (GeometryNotSupportedException e) {
            throw new BuildException(
                    "can't create element. reason: error while applying geometry ["
                            + geometry + "] " + "message=" + e.getMessage());
        }
        // Events are disabled again for the description, style and rule changes, and the finally
        // block re-enables them even when applying the style throws.
        if (vn != null) {
            disableEvents(vn);
            try {
                if (description != null) {
                    vn.getNode().setDescription(description);
                }
                // The style is applied only after the geometry, for every kind of node created.
                vn.getComposite().applyStyle(StylePool.get(style));
                // An empty rule string is treated the same as an absent one.
                if (rule != null && !rule.equals("")) {
                    vn.setRule(rule);
                }
            } catch (StyleNotApplicableException e) {
                throw new BuildException(
                        "can't create element. reason: error while applying style ["
                                + style + "] " + "message=" + e.getMessage());
            } finally {
                enableEvents(vn);
            }
        }
        return vn;
    }

    /**
     * Names the composite after the model node's label, and does nothing when the visual node has
     * no model node.
     */
    private static final void setCompositeName(VisualNode pNode) {
        if (pNode.getNode() != null) {
            Composite cp = pNode.getComposite();
            cp.setName(pNode.getNode().getLabel());
        }
    }

    /**
     * Lays the composite out from the origin with width and height taken from the scale ranges of
     * axes 0 and 1, each rounded to the nearest int; for example, 120.6 by 40.4 becomes 121 by 40.
     */
    private static final void layoutComposite(VisualNode pNode) {
        Composite c = pNode.getComposite();
        double devWidth = c.getCoordinateSystem().getScaleRange(0);
        double devHeight = c.getCoordinateSystem().getScaleRange(1);
        c.layout(0, 0, (int) Math.round(devWidth), (int) Math
                .round(devHeight));
    }

    /**
     * Disables events in this order: the composite tree, then the model node, then the visual
     * node; enableEvents uses the same order.
     */
    private static final void disableEvents(VisualNode pNode) {
        disableCompositeEvents(pNode.getComposite());
        pNode.getNode().disableAttributableEvents();
        pNode.disableAttributableEvents();
    }

    private static final void enableEvents(VisualNode pNode) {
        enableCompositeEvents(pNode.getComposite());
        pNode.getNode().enableAttributableEvents();
        pNode.enableAttributableEvents();
    }

    /**
     * Works depth-first: first this composite's primitives, then each child composite recursively
     * when it is a CompositeGroup, and finally the composite itself.
     */
    private static final void disableCompositeEvents(BaseComposite pBase) {
        PrimitiveIterator pit = pBase.getPrimitiveIterator();
        while (pit.hasNext()) {
            Primitive p = pit.next();
            p.disableAttributableEvents();
        }
        if (pBase instanceof CompositeGroup) {
            CompositeGroup cg = (CompositeGroup) pBase;
            BaseCompositeIterator bcit = cg.getCompositeIterator();
            while (bcit.hasNext()) {
                BaseComposite bc = bcit.next();
                disableCompositeEvents(bc);
            }
        }
        pBase.disableAttributableEvents();
    }

    private static final void enableCompositeEvents(BaseComposite pBase) {
        PrimitiveIterator pit = pBase.getPrimitiveIterator();
        while (pit.hasNext()) {
            Primitive p = pit.next();
            p.enableAttributableEvents();
        }
        if (pBase instanceof CompositeGroup) {
            CompositeGroup cg = (CompositeGroup) pBase;
            BaseCompositeIterator bcit = cg.getCompositeIterator();
            while (bcit.hasNext()) {
                BaseComposite bc = bcit.next();
                enableCompositeEvents(bc);
            }
        }
        pBase.enableAttributableEvents();
    }

}
