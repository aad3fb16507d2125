/*
 * Turns a visual node, or a visual subgraph, into an AttributeList for persistence. serialize
 * picks the subgraph path when the node is a VisualSubgraph and the plain node path otherwise.
 * Both paths write the shared node attributes, then content specific to their kind, then the port
 * list, with every node and port id drawn from the InternalIDPool given at construction. An
 * optional filter gets a before-callback first and then an after-callback. The after-callback
 * receives either the finished list or, when an attribute exception is turned into a
 * SerializeException, null.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeTable;
import com.fensanix.composite.persistence.CompositeLabelSerializer;
import com.fensanix.composite.persistence.CompositeSerializer;
import com.fensanix.composite.persistence.CompositeTableSerializer;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.EntityRegistry;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.graph.persistence.ViewSerializerFilter;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;

import java.util.Iterator;
import java.util.List;

/**
 * <code>VisualNodeSerializer</code> implements the Serializer Interface for
 * Nodes.
 * 
 * 
 *  
 */
class VisualNodeSerializer implements Serializer {
    /**
     * Optional; when null, no before or after callbacks are made.
     */
    private ViewSerializerFilter filter = null;
    private VisualNode node;
    /**
     * Also handed to the nested subgraph serializer, so the elements inside a subgraph draw their
     * ids from the same pool as this node.
     */
    private final InternalIDPool idPool;

    public VisualNodeSerializer(ViewSerializerFilter filter, VisualNode vn, InternalIDPool idPool) {
        this.filter = filter;
        this.node = vn;
        this.idPool = idPool;
    }

    /**
     * @see com.fensanix.generic.persistence.Serializer#serialize()
     */
    public AttributeList serialize() throws SerializeException {
        // Tested first; a subgraph takes this path instead and is written without any Composite
        // entry.
        if (this.node instanceof VisualSubgraph) {
            return serializeSubgraph();
        } else {
            return serializeNode();
        }
    }

    /**
     * Writes the node attributes, one composite entry and the ports, in that order; the
     * after-callback sees the list only when all of them were added.
     */
    private final AttributeList serializeNode() throws SerializeException {
        AttributeFactory af = AttributeFactory.newInstance();
        AttributeList list = af.newAttributeList();
        if (this.filter != null) {
            this.filter.beforeVisualNodeSerialize(this.node);
        }
        // On any of the four attribute exceptions the filter's after-callback gets null instead of
        // the list, and a SerializeException is thrown.
        try {
            this.addNodeAttributes(this.node, list);
            Composite c = this.node.getComposite();
            // The composite's class decides the attribute name: the label proxy gives
            // "CompositeLabel", the table proxy gives "CompositeTable" (serialized as a
            // CompositeTable), and anything else gives "Composite".
            if (c instanceof DefaultVisualNodeCompositeLabelProxy) {
                list.add(af.newAttribute("CompositeLabel",
                        new CompositeLabelSerializer(c).serialize()));
            } else if (c instanceof DefaultVisualNodeCompositeTableProxy) {
                list.add(af.newAttribute("CompositeTable",
                        new CompositeTableSerializer((CompositeTable) c
                                ).serialize()));
            } else {
                list.add(af.newAttribute("Composite",
                        new CompositeSerializer(c).serialize()));
            }
            list.add(af.newAttribute("Ports", getPorts()));
            if (this.filter != null) {
                this.filter.afterVisualNodeSerialize(this.node, list);
            }
        } catch (IllegalAttributeException e) {
            if (this.filter != null)
                this.filter.afterVisualNodeSerialize(this.node, null);
            throw new SerializeException(e.getMessage());
        } catch (IllegalNameException e) {
            if (this.filter != null)
                this.filter.afterVisualNodeSerialize(this.node, null);
            throw new SerializeException(e.getMessage());
        } catch (IllegalValueException e) {
            if (this.filter != null)
                this.filter.afterVisualNodeSerialize(this.node, null);
            throw new SerializeException(e.getMessage());
        } catch (ConstraintViolationException e) {
            if (this.filter != null)
                this.filter.afterVisualNodeSerialize(this.node, null);
            throw new SerializeException(e.getMessage());
        }
        return list;
    }

    /**
     * Adds a "Type" value of "Subgraph" and the nested "SubgraphElements" list between the node
     * attributes and the ports. Only the four attribute exceptions are caught, so a
     * SerializeException from the nested serializer propagates without the after-callback.
     */
    private final AttributeList serializeSubgraph() throws SerializeException {
        AttributeFactory af = AttributeFactory.newInstance();
        AttributeList list = af.newAttributeList();
        VisualSubgraph vsg = (VisualSubgraph) node;
        if (this.filter != null) {
            this.filter.beforeVisualSubgraphSerialize(vsg);
        }
        try {
            this.addNodeAttributes(vsg, list);
            list.add(af.newAttribute("Type", "Subgraph"));
            list.add(af.newAttribute("SubgraphElements",
                    new VisualSubgraphSerializer(this.filter,
                            (VisualSubgraph) this.node, idPool).serialize()));
            list.add(af.newAttribute("Ports", getPorts()));
            if (this.filter != null)
                this.filter.afterVisualSubgraphSerialize(vsg, list);
        } catch (IllegalAttributeException e) {
            if (this.filter != null)
                this.filter.afterVisualSubgraphSerialize(vsg,
                        null);
            throw new SerializeException(e.getMessage());
        } catch (IllegalNameException e) {
            if (this.filter != null)
                this.filter.afterVisualSubgraphSerialize(vsg,
                        null);
            throw new SerializeException(e.getMessage());
        } catch (IllegalValueException e) {
            if (this.filter != null)
                this.filter.afterVisualSubgraphSerialize(vsg,
                        null);
            throw new SerializeException(e.getMessage());
        } catch (ConstraintViolationException e) {
            if (this.filter != null)
                this.filter.afterVisualSubgraphSerialize(vsg,
                        null);
            throw new SerializeException(e.getMessage());
        }
        return list;
    }

    private final void addNodeAttributes(VisualNode vn, AttributeList list)
            throws IllegalAttributeException, IllegalNameException,
            IllegalValueException, ConstraintViolationException {
        AttributeFactory af = AttributeFactory.newInstance();
        // Id is always written; the five optional entries below appear only when their getter
        // returns non-null.
        list.add(af.newAttribute("Id", idPool.createNodeID(vn.getNode())));
        if (vn.getVisualNodeInfo() != null)
            list.add(af.newAttribute("Info", vn.getVisualNodeInfo()));
        if (vn.getNodeLayoutContext() != null)
            list.add(af.newAttribute("LayoutContext", vn.getNodeLayoutContext()));
        if (vn.getEdgeLayoutContext() != null)
            list.add(af.newAttribute("EdgeLayoutContext", vn
                    .getEdgeLayoutContext()));
        if (vn.getLayoutAttributeSet() != null)
            list.add(af.newAttribute("LayoutAttributes", vn
                    .getLayoutAttributeSet()));
        if (vn.getRule() != null)
            list.add(af.newAttribute("Rule", vn.getRule()));
    }

    /**
     * Builds one entry per visual port, in the order getVisualPorts returns them: a "Wrap" string
     * for a port wrapper and a "Port" attribute list for any other port.
     */
    AttributeList getPorts() throws IllegalAttributeException,
            IllegalNameException, IllegalValueException,
            ConstraintViolationException {
        final AttributeFactory af = AttributeFactory.newInstance();
        final AttributeList list = af.newAttributeList();
        List vps = this.node.getVisualPorts();
        for (Iterator vps_it = vps.iterator(); vps_it.hasNext();) {
            VisualPort vp = (VisualPort) vps_it.next();
            final AttributeList portAttr = af.newAttributeList();
            if (vp instanceof DefaultVisualPortWrapper) {
                // wrapped ports are written as "portId,wrappedPortId"
                final DefaultVisualPortWrapper vpw = (DefaultVisualPortWrapper) vp;
                // The first id comes from the wrapper's own port, the second from the port of the
                // visual port it wraps; no interval, coordinate or geometry is written for a
                // wrapper.
                list.add(af.newAttribute("Wrap", new StringBuffer().append(
                        idPool.createPortID(vpw.getPort())).append(",").append(
                        idPool.createPortID(vpw.getWrappedVisualPort()
                                .getPort())).toString()));
                // Skips the rest of the loop body, so the empty portAttr list built for this port
                // is never added.
                continue;
            }
            portAttr.add(af.newAttribute("Id", idPool.createPortID(vp.getPort())));
            // The interval's doubles are joined with commas, for example {0.0, 1.5} becomes
            // "0.0,1.5".
            Attribute boundedIntervalAttr = af.newAttribute("BoundedInterval",
                    formatBoundedInterval(vp.getDenotation().getBoundedInterval()));
           final  EntityRegistry er = EntityRegistry.getInstance();
            // Each of the interval and coordinate attributes is registered with the EntityRegistry
            // singleton under its own short key.
            er.addCandidate(boundedIntervalAttr, "bInt");
            portAttr.add(boundedIntervalAttr);
            Coordinate c = vp.getCoordinate();
            
            // Only the first two coordinate components are written, as Integer values: index 0 as
            // horizontal and index 1 as vertical.
            Attribute coordHorizontalAttr =af.newAttribute("CoordHorizontal", new Integer(c.components[0]));
            er.addCandidate(coordHorizontalAttr, "coHo");
            portAttr.add(coordHorizontalAttr);
            Attribute coordVerticalAttr =af.newAttribute("CoordVertical", new Integer(c.components[1]));
            er.addCandidate(coordVerticalAttr, "coVe");
            portAttr.add(coordVerticalAttr);
            
            
            final AttributeSet geometryValues = af.newAttributeSet();
            // The geometry value is cast to String, so a non-null value of any other type fails
            // here.
            final  String geometryName = (String) vp
                    .getGeometryValue("GeometryName");
            if (geometryName != null)
                geometryValues.add(af.newAttribute(
                        "GeometryName", geometryName));
            
            final AttributeSet geometryHints = (AttributeSet) vp
                    .getGeometryValue("GeometryHints");
            if(geometryHints!=null) {
                // Each hint is cloned into a new set, so the serialized set shares no attribute
                // objects with the port. Any hint whose clone or add throws one of the three
                // caught exceptions is silently left out.
                final AttributeSet geometryHintsClone = af.newAttributeSet();
                for(Iterator geoIt = geometryHints.iterator() ; geoIt.hasNext();) {
                    Attribute geoAttr = (Attribute)geoIt.next();
                    try {
                        geometryHintsClone.add((Attribute)geoAttr.clone());
                    } catch (IllegalAttributeException e) {
                       // gobble
                    } catch (ConstraintViolationException e) {
                        // gobble
                    } catch (CloneNotSupportedException e) {
                        // gobble
                    }
                }
                geometryValues.add(af.newAttribute(
                        "GeometryHints", geometryHintsClone));
            }
            
            // A port with neither a geometry name nor geometry hints gets no GeometryValues entry;
            // a hints set whose clones all failed still counts, because it adds an entry.
            if(geometryValues!=null && geometryValues.size()>0)
                portAttr.add(af.newAttribute(
                        "GeometryValues", geometryValues));
            
            list.add(af.newAttribute("Port", portAttr));
        }
        return list;
    }

    /**
     * Creates a textual representation of a BoundedInterval. Used by
     * Serializers.
     * 
     * @param bi
     *            An array of doubles.
     * @return A textual representation of the BoundedInterval.
     */
    private String formatBoundedInterval(double[] bi) {
        // An empty array yields an empty string. Each value is appended with Java's default
        // double-to-string form, and a comma is placed only between values.
        String rval = "";
        for (int i = 0; i < bi.length; i++) {
            double d = bi[i];
            rval = rval + d;
            if (i < bi.length - 1)
                rval = rval + ",";
        }
        return rval;
    }
}
