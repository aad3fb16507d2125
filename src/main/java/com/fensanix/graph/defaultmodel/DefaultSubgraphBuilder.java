/*
 * Builds a Subgraph from a serialized attribute list. The SubgraphElements list is first turned
 * into an inner graph by DefaultGraphBuilder, which shares the same ID pool, and that graph is
 * registered in the pool under the Id string. An optional Info string becomes node info through
 * the registered generator. The subgraph comes from GraphModelFactory, and custom attributes and a
 * Description are then applied to it. Class objects used for type lookups are loaded once and
 * cached in static fields.
 */
package com.fensanix.graph.defaultmodel;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributePersistenceUtilities;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.graph.defaultview.InternalIDPool;
import com.fensanix.graph.model.Graph;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.GraphObjectInfoGeneratorRegistry;
import com.fensanix.graph.model.NodeInfo;
import com.fensanix.graph.model.NodeInfoGenerator;
import com.fensanix.graph.model.Subgraph;

/**
 * <tt>DefaultSubgraphBuilder</tt> is the corresponding builder for the
 * <tt>DefaultSubgraphSerializer</tt>. It will build <tt>Subgraph</tt> objects
 * from attribute lists.
 */
public class DefaultSubgraphBuilder implements Builder
{

    /**
     * This holds the inner graph from the most recent build; it is null before the first build and
     * replaced by each one.
     */
    private Graph graph;
    /**
     * The pool is shared with the nested graph builder and also records the built graph under its
     * Id.
     */
    private final InternalIDPool idPool;

    public DefaultSubgraphBuilder(InternalIDPool idPool)
    {
        this.idPool = idPool;
    }

    /**
     * Builds a new Subgraph.
     */
    public Object build(AttributeList input) throws BuildException
    {
        // The class argument is fetched lazily from the static cache, loading it on first use.
        String label = (String) BuilderUtilities.getAttributeValue(
            input,
            "Label",
            stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            );

        AttributeList graphAttributes =
            (AttributeList) BuilderUtilities.getAttributeValue(
                input,
                "SubgraphElements",
                attributeListClass == null
                    ? (attributeListClass = loadClass("com.fensanix.generic.attribute.AttributeList"))
                    : attributeListClass
                );

        // The inner graph is built first because the factory needs it to create the subgraph.
        graph = (Graph) new DefaultGraphBuilder(idPool).build(graphAttributes);
        String id = (String) BuilderUtilities.getAttributeValue(
            input,
            "Id",
            stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass
            );

        idPool.addGraph(id, graph);

        String infostring = null;
        NodeInfoGenerator generator = null;
        NodeInfo info = null;

        // Info is optional. If it is missing, or no generator is registered, the subgraph is
        // created with null info.
        infostring =
            (String) BuilderUtilities.getAttributeValueMayBeNull(input, "Info", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
        if (infostring != null) {
            generator =
                GraphObjectInfoGeneratorRegistry.getNodeInfoGenerator();
            if (generator != null) {
                info = generator.generateNodeInfo(infostring);
            }
        }
        Subgraph result =
            GraphModelFactory.newInstance().newSubgraph(label, info, graph);

        AttributeSet customAttrs =
            AttributePersistenceUtilities.createCustomAttributes(input);
        if (customAttrs != null) {
            result.setCustomAttributes(customAttrs);
        }

        // work out description attribute
        AttributeSet builtinAttrSet =
            (AttributeSet) BuilderUtilities.getAttributeValue(
                input,
                "Attributes",
                attributeSetClass == null
                    ? (attributeSetClass = loadClass("com.fensanix.generic.attribute.AttributeSet"))
                    : attributeSetClass
                );
        // A Description with a null value becomes "". Any exception while reading or setting it is
        // ignored, so the description stays unchanged, as with a non-String value.
        if (builtinAttrSet != null) {
            Attribute a =
                builtinAttrSet.get("Description");
            if (a != null) {
                try {
                    String descr = (String) a.getValue();
                    result.setDescription(descr != null ? descr : "");
                } catch (Exception e) {
                    // gobble silently
                }
            }
        }
        return result;
    }

    public Graph getGraph()
    {
        return graph;
    }

    /**
     * These are lazily filled caches for the classes passed to BuilderUtilities.
     */
    static Class stringClass, attributeListClass, attributeSetClass;
    /**
     * ClassNotFoundException is turned into NoClassDefFoundError, an unchecked error, so build
     * need not declare it.
     */
    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
