/*
 * Reads XML element descriptions into an AttributeList, builds named attribute-set templates from
 * them, then builds node and edge elements and registers each under its name in the static
 * ElementPool. Templates are built first because every node and edge builder receives the map of
 * finished templates. Default edge geometry and style are set last, because they are looked up
 * from elements that must already be pooled. A second set of methods reads the "Locations" entry
 * of an element file and turns its geometry, style and rule locations into paths relative to that
 * file's directory. The class-object fields at the end are a lazily filled cache shared by all
 * methods.
 */
package com.fensanix.graph.element;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.Composite;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.Builder;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.generic.persistence.XMLParseException;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.element.persistence.CustomAttributeSetElementBuilder;
import com.fensanix.graph.element.persistence.EdgeElementBuilder;
import com.fensanix.graph.element.persistence.NodeElementBuilder;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class for {@link VisualGraphObject Element}s.
 * 
 */
public class ElementService {

    /**
     * Only static members are offered, so no instances are created.
     */
    private ElementService() {
        super();
    }

    /**
     * Adds elements from an XML-file to the element pool. Also applies default
     * settings for edges (if present in the XML-file) to the internal element
     * pool management.
     * 
     * @param fileName
     *                String
     * @param origin
     *                Class
     * @throws ReadException
     */
    public static final void loadElementsFromResource(String fileName,
            Class origin) throws ReadException {
        final AttributeList attributes;

        Map attributeSets = new HashMap();

        // With an origin class the name is read through the overload that takes that class; with
        // none it is treated as a file system path.
        try {
            if (origin != null) {
                attributes = XMLIOUtilities.readXMLFile(fileName, origin);
            }
            else {
                attributes = XMLIOUtilities.readXMLFile(new File(fileName));
            }
        }
        catch (final XMLParseException e) {
            // The parse exception is not chained; only its localized message survives in the
            // ReadException.
            throw new ReadException("nested xml parse exception caught: "
                    + e.getLocalizedMessage());
        }

        // A null list is reported as a read failure naming the file, not passed on to the
        // builders.
        if (attributes != null) {
            try {
                loadElementsFromAttributes(attributes);
            }
            catch (final BuildException e) {
                // Any BuildException from template or element building is rethrown as a
                // ReadException, so callers of this method only handle one exception type.
                throw new ReadException("read error: " + e);
            }
            return;
        }
        else {
            throw new ReadException(
                    "failed to load attributelist from file \"" + fileName
                            + "\"");
        }
    }

    /**
     * Adds the elements described by the given attributes to the element pool.
     * Also applies default settings for edges (if present) to the internal
     * element pool management.
     * 
     * @param attributes
     *                AttributeList
     * @throws BuildException
     */
    public static final void loadElementsFromAttributes(
            AttributeList attributes) throws BuildException {
        // Maps template name to its built AttributeSet; the same map is handed to every builder
        // below, so entries later in the document see the templates built before them.
        HashMap attributeSets = new HashMap();

        for (Iterator i = attributes.get("AttributesTemplate"); i
                .hasNext();) {
            Attribute templateTag = (Attribute) i.next();

            AttributeList templates = (AttributeList) templateTag.getValue();

            // The String class object is loaded and cached in stringClass on first use; later
            // calls reuse it.
            String name = (String) BuilderUtilities.getAttributeValue(
                    templates,
                    "TemplateName",
                    (stringClass == null) ? (stringClass = classForName("java.lang.String"))
                            : stringClass);

            // Each "Attributes" entry is put under the same template name, so when a template has
            // several, the last one built replaces the earlier ones.
            for (Iterator j = templates.get("Attributes"); j
                    .hasNext();) {
                AttributeList attsList = (AttributeList) ((Attribute) j.next())
                        .getValue();

                CustomAttributeSetElementBuilder sab = new CustomAttributeSetElementBuilder(
                        attributeSets);
                attributeSets.put(name, (AttributeSet) sab.build(attsList));
            }
        }

        // Node entries are processed in document order; a later entry with an already used name is
        // pooled under that name again.
        for (Iterator i = attributes.get("NodeElement"); i
                .hasNext();) {
            Attribute a = (Attribute) i.next();

            AttributeList attr = (AttributeList) a.getValue();
            // An entry with a LoadClass tag is created reflectively instead of by
            // NodeElementBuilder; when instantiateLoadClass returns null, nothing is pooled for
            // that entry and loading continues.
            if (hasLoadClass(attr)) {
                Object[] desc = instantiateLoadClass(attr);
                if (desc != null)
                    ElementPool.pool(desc[0].toString(),
                            (VisualGraphObject) desc[1]);
            }
            else {
                // The builder returns a two-slot array: the element name at index 0 and the built
                // element at index 1.
                Object[] resolvedElement = (Object[]) new NodeElementBuilder(
                        attributeSets).build(attr);
                ElementPool.pool(resolvedElement[0].toString(),
                        (VisualGraphObject) resolvedElement[1]);
            }
        }

        // Edges are handled like nodes, except that a builder result is cast to VisualEdge before
        // pooling.
        for (Iterator i = attributes.get("EdgeElement"); i
                .hasNext();) {
            Attribute a = (Attribute) i.next();

            AttributeList attr = (AttributeList) a.getValue();
            if (hasLoadClass(attr)) {
                Object[] desc = instantiateLoadClass(attr);
                if (desc != null)
                    ElementPool.pool(desc[0].toString(),
                            (VisualGraphObject) desc[1]);
            }
            else {
                Object[] resolvedElement = (Object[]) new EdgeElementBuilder(
                        attributeSets).build(attr);
                ElementPool.pool(resolvedElement[0].toString(),
                        (VisualEdge) resolvedElement[1]);
            }
        }

        // Runs after all elements are pooled, because the default edge entries refer to pooled
        // elements by name.
        applyDefaultEdgeElements(attributes);
    }

    /**
     * Loads the elements from the resource given by <code>fileName</code>.
     * The element names are added to the list <code>elementNames</code>.
     * 
     * @param fileName
     *                String
     * @param origin
     *                Class
     * @param elementNames
     *                List
     * @throws ReadException
     */
    public static final void loadElementsFromResource(String fileName,
            Class origin, List elementNames) throws ReadException {
        // Same pipeline as the other overload, but written out inline: it records each pooled name
        // and sends every node and edge entry through the builders without checking for LoadClass
        // tags.
        AttributeList attributes;

        HashMap attributeSets = new HashMap();

        try {
            if (origin != null) {
                attributes = XMLIOUtilities.readXMLFile(fileName, origin);
            }
            else {
                attributes = XMLIOUtilities.readXMLFile(new File(fileName));
            }
        }
        catch (XMLParseException e) {
            throw new ReadException("nested xml parse exception caught: "
                    + e.getLocalizedMessage());
        }

        if (attributes != null) {
            // As in loadElementsFromAttributes, each template builder gets the templates built
            // before it.
            for (Iterator i = attributes.get("AttributesTemplate"); i
                    .hasNext();) {
                Attribute templateTag = (Attribute) i.next();

                AttributeList templates = (AttributeList) templateTag
                        .getValue();

                // A failure in any template stops the whole load with a ReadException; templates
                // are only kept in the local map, so nothing is pooled yet at that point.
                try {
                    String name = (String) BuilderUtilities
                            .getAttributeValue(
                                    templates,
                                    "TemplateName",
                                    (stringClass == null) ? (stringClass = classForName("java.lang.String"))
                                            : stringClass);

                    for (Iterator j = templates.get("Attributes"); j.hasNext();) {
                        AttributeList attsList = (AttributeList) ((Attribute) j
                                .next()).getValue();

                        CustomAttributeSetElementBuilder sab = new CustomAttributeSetElementBuilder(
                                attributeSets);
                        attributeSets.put(name, (AttributeSet) sab.build(attsList));
                    }
                }
                catch (BuildException e) {
                    throw new ReadException("read error: " + e);
                }

            }
            for (Iterator i = attributes.get("NodeElement"); i
                    .hasNext();) {
                AttributeList elementTag = (AttributeList) ((Attribute) i
                        .next()).getValue();
                // A fresh builder is made per entry, each sharing the single attributeSets map.
                Builder nodeElementBuilder = new NodeElementBuilder(
                        attributeSets);

                // If a later entry fails, elements pooled and names added for earlier entries stay
                // in ElementPool and in elementNames.
                try {
                    Object[] resolvedElement = (Object[]) nodeElementBuilder
                            .build(elementTag);
                    ElementPool.pool(resolvedElement[0].toString(),
                            (VisualGraphObject) resolvedElement[1]);
                    // The name is added only after pooling succeeds; elementNames must accept
                    // additions and receives node names before edge names, in document order, with
                    // repeated names added again.
                    elementNames.add(resolvedElement[0].toString());
                }
                catch (BuildException e) {
                    throw new ReadException("read error: " + e);
                }
            }
            for (Iterator i = attributes.get("EdgeElement"); i
                    .hasNext();) {
                AttributeList elementTag = (AttributeList) ((Attribute) i
                        .next()).getValue();
                Builder edgeElementBuilder = new EdgeElementBuilder(
                        attributeSets);

                try {
                    Object[] resolvedElement = (Object[]) edgeElementBuilder
                            .build(elementTag);
                    ElementPool.pool(resolvedElement[0].toString(),
                            (VisualEdge) resolvedElement[1]);
                    elementNames.add(resolvedElement[0].toString());
                }
                catch (BuildException e) {
                    throw new ReadException("read error: " + e);
                }
            }

            // Called only when the attribute list was read, after all elements of this file are
            // pooled.
            applyDefaultEdgeElements(attributes);
        }
        else {
            throw new ReadException(
                    "failed to load attributelist from file \"" + fileName
                            + "\"");
        }
    }

    /**
     * Modifies the default settings for edges, taking geometry and style from
     * the pooled elements named in the default edge entries.
     * 
     * @param attributeList
     *                AttributeList
     */
    private static final void applyDefaultEdgeElements(
            AttributeList attributeList) {
        // A null list leaves the current defaults unchanged.
        if (attributeList != null) {
            for (Iterator i = attributeList
                    .get("DefaultEdgeElement"); i.hasNext();) {
                Attribute defaultTag = (Attribute) i.next();

                // Every ElementName in every DefaultEdgeElement entry overwrites both defaults, so
                // the last name wins; with names "thin" then "bold", the defaults end up as bold's
                // geometry and style.
                for (Iterator j = ((AttributeList) defaultTag.getValue()).get(
                        "ElementName"); j.hasNext();) {
                    Attribute elementNameTag = (Attribute) j.next();

                    String elementName = (String) elementNameTag.getValue();

                    // The named element must already be in the pool, either from this load or from
                    // an earlier one.
                    VisualGraphObject vgo = ElementPool.get(elementName);

                    BaseComposite composite = vgo.getBaseComposite();

                    String defaultGeometry = composite.getGeometryName();
                    String defaultStyle = composite.getStyleName();

                    // These are static fields of ElementPool, so the new defaults apply to
                    // everything that reads them afterwards.
                    ElementPool.defaultVisualEdgeGeometry = defaultGeometry;
                    ElementPool.defaultVisualEdgeStyle = defaultStyle;
                }
            }
        }
    }

    /**
     * Checks if an XML-element file contains a Locations-Tag
     * 
     * @param fileName
     *                String
     * @throws BuildException
     * @throws ReadException
     * @throws XMLParseException
     * @return boolean
     */
    public static boolean checkLocationsTag(String fileName)
            throws BuildException, ReadException, XMLParseException {
        // Reads the file by path only, with no class-relative lookup as in
        // loadElementsFromResource.
        final AttributeList attributes = XMLIOUtilities.readXMLFile(new File(
                fileName));
        if (attributes == null) {
            return false;
        }

        // The cached AttributeList class object is filled on first use; an absent entry is checked
        // as null below.
        AttributeList locationsAtts = (AttributeList) BuilderUtilities
                .getAttributeValueMayBeNull(
                        attributes,
                        "Locations",
                        (attributeListClass == null) ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList"))
                                : attributeListClass);
        // Both an unreadable file and a file without a Locations list give false rather than an
        // exception.
        if (locationsAtts == null) {
            return false;
        }
        return true;
    }

    /**
     * @param fileName
     *                String
     * @throws BuildException
     * @throws XMLParseException
     * @throws ReadException
     * @return String
     */
    public static String getElementsName(String fileName)
            throws BuildException, XMLParseException, ReadException {
        // Returns null both when the file yields no attribute list and when it has no ElementsName
        // entry.
        final AttributeList attributes = XMLIOUtilities.readXMLFile(new File(
                fileName));
        if (attributes == null) {
            return null;
        }
        final String result = (String) BuilderUtilities.getAttributeValueMayBeNull(
                attributes, "ElementsName",
                (stringClass == null) ? (stringClass = classForName("java.lang.String"))
                        : stringClass);
        return result;
    }

    /**
     * Reads the locations entry from the resource specified by
     * <code>fileName</code>.
     * 
     * @param fileName
     *                String
     * @throws BuildException
     * @throws XMLParseException
     * @throws ReadException
     * @return Locations
     */
    public static Locations getLocations(String fileName)
            throws BuildException, ReadException, XMLParseException {
        // load resource
        final AttributeList attributes = XMLIOUtilities.readXMLFile(new File(
                fileName));
        // A null list gives null, but a missing Locations entry is an error below, unlike in
        // checkLocationsTag, which returns false.
        if (attributes == null) {
            return null;
        }
        // obtain locations
        AttributeList locationsAtts = (AttributeList) BuilderUtilities
                .getAttributeValueMayBeNull(
                        attributes,
                        "Locations",
                        (attributeListClass == null) ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList"))
                                : attributeListClass);
        if (locationsAtts == null) {
            throw new ReadException(
                    "failed to read locations entry from attribute with key \""
                            + "Locations" + "\".");
        }
        // Locations are resolved against the directory of the element file, so relative entries
        // point next to it.
        return buildLocations(locationsAtts, getPath(fileName));
    }

    /**
     * Returns a path from the given fileName (cuts the absolute path at the
     * position where the file name starts).
     * 
     * @param fileName
     *                String
     * @return String
     */
    public static String getPath(String fileName) {
        final File file = new File(fileName);
        final String completePath = file.getAbsolutePath();
        // Cuts at the last occurrence of the file name in the absolute path. Example:
        // "/res/elements.xml" gives "/res/", with the trailing separator kept so resolveUrls can
        // append relative locations directly. A relative fileName is first made absolute against
        // the current working directory.
        return completePath.substring(0, completePath.lastIndexOf(file.getName()));
    }

    /**
     * Holds the available styles, geometries and rules
     * 
     */
    public static class Locations {

        /**
         * Holds each array exactly as passed to its setter; getters return the same array objects.
         */
        private String[] styleURLs;

        private String[] geometryURLs;

        /**
         * Null when the locations entry had no Rules list, as set in buildLocations.
         */
        private String[] ruleURLs;

        public String[] getGeometryURLs() {
            return geometryURLs;
        }

        public String[] getStyleURLs() {
            return styleURLs;
        }

        /**
         * @param geometryURLs
         *                String[]
         */
        public void setGeometryURLs(String[] geometryURLs) {
            this.geometryURLs = geometryURLs;
        }

        /**
         * @param styleURLs
         *                String[]
         */
        public void setStyleURLs(String[] styleURLs) {
            this.styleURLs = styleURLs;
        }

        /**
         * Returns the ruleURLs.
         * 
         * @return String[]
         */
        public String[] getRuleURLs() {
            return ruleURLs;
        }

        /**
         * Sets the ruleURLs.
         * 
         * @param ruleURLs
         *                The ruleURLs to set
         */
        public void setRuleURLs(String[] ruleURLs) {
            this.ruleURLs = ruleURLs;
        }
    }

    /**
     * Creates the geometry, style and rule URLs for the locations. Each
     * location is prefixed with <code>basePath</code>.
     * 
     * @param locationsAttributes
     *                AttributeList
     * @param basePath
     *                String
     * @throws BuildException
     * @return Locations
     */
    private static Locations buildLocations(AttributeList locationsAttributes,
            String basePath) throws BuildException {
        // Geometries and Styles are read with getAttributeValue, while Rules goes through
        // getAttributeValueMayBeNull and is null-checked, so only Rules is handled here as
        // optional.
        Locations result = new Locations();
        // read geometry urls
        result
                .setGeometryURLs(resolveUrls(
                        (AttributeList) BuilderUtilities
                                .getAttributeValue(
                                        locationsAttributes,
                                        "Geometries",
                                        (attributeListClass == null) ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList"))
                                                : attributeListClass),
                        basePath));
        // read style urls
        result.setStyleURLs(resolveUrls(
                (AttributeList) BuilderUtilities
                        .getAttributeValue(
                                locationsAttributes,
                                "Styles",
                                (attributeListClass == null) ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList"))
                                        : attributeListClass), basePath));

        // read rules
        final AttributeList ruleAttributes = (AttributeList) BuilderUtilities
                .getAttributeValueMayBeNull(
                        locationsAttributes,
                        "Rules",
                        (attributeListClass == null) ? (attributeListClass = classForName("com.fensanix.generic.attribute.AttributeList"))
                                : attributeListClass);
        // An absent Rules list leaves ruleURLs null rather than an empty array, so readers of
        // getRuleURLs must check for null.
        if (ruleAttributes != null) {
            result.setRuleURLs(resolveUrls(ruleAttributes, basePath));
        }
        else {
            result.setRuleURLs(null);
        }
        return result;
    }

    /**
     * Creates the urls for the given locations. Every entry labeled by
     * "Location" within <code>urlAttributes</code> is prefixed with
     * <code>basePath</code>.
     * 
     * @param urlAttributes
     *                Attributelist
     * @param basePath
     *                String
     * @return String[]
     */
    private static String[] resolveUrls(AttributeList urlAttributes,
            String basePath) {
        // Each Location value is appended to basePath as plain text in document order; with
        // basePath "/res/" and "styles/a.xml" the result is "/res/styles/a.xml". No Location
        // entries give an empty array.
        List locations = new ArrayList();
        Iterator locIter = urlAttributes.get("Location");
        while (locIter.hasNext()) {
            Attribute locAttr = (Attribute) locIter.next();
            locations.add(basePath + (String) locAttr.getValue());
        }
        return (String[]) locations.toArray(new String[locations.size()]);
    }

    /**
     * True only when the get call returns an iterator that has at least one LoadClass entry; a
     * null iterator counts as none.
     */
    private static final boolean hasLoadClass(AttributeList attr) {
        Iterator lc;
        if ((lc = attr.get("LoadClass")) != null
                && lc.hasNext())
            return true;
        return false;
    }

    private static final Object[] instantiateLoadClass(AttributeList attr) {
        // The first Name entry supplies the pool key returned at index 0.
        String name = (String) ((Attribute) attr.get("Name")
                .next()).getValue();

        // Class names are tried in order: the first that instantiates as a Composite is returned,
        // an instance that is not a Composite ends the search with null at once, and a reflective
        // failure is logged before the next name is tried.
        for (Iterator i = attr.get("LoadClass"); i
                .hasNext();) {
            String loadClassName = (String) ((Attribute) i.next()).getValue();

            Debug.printDebugInfo("dynamically link element ["
                    + loadClassName + "]");

            try {
                // getConstructor finds only a public no-argument constructor, so the class must
                // declare one or inherit the implicit default.
                Object comp = Class.forName(loadClassName).getConstructor()
                        .newInstance();

                if (comp instanceof Composite) {
                    Composite composite = (Composite) comp;
                    // The composite is wrapped in a VisualNode built from a default model node
                    // named "DynamicNode", using new model and view factory instances.
                    GraphModelFactory fact = GraphModelFactory.newInstance();
                    final VisualNode node = GraphViewFactory
                            .makeDefaultVisualNode(GraphViewFactory
                                    .newInstance(), GraphModelFactory
                                    .makeDefaultNode(fact, "DynamicNode"),
                                    composite);

                    Debug.printDebugInfo("dynamic linkage of element successful ==> "
                            + name + "=" + Debug.hashcode(node));

                    return new Object[] { name, node };
                }
                else {
                    Debug.printDebugInfo("dynamic linkage of element failed. reason: element is not an instance of Composite");
                    return null;
                }

            } catch (ClassNotFoundException e) {
                Debug.printDebugInfo(
                        "dynamic linkage of element failed. reason: class not found");
            } catch (SecurityException e) {
                Debug.printDebugInfo(
                        "dynamic linkage of element failed. reason: access denied");
            } catch (NoSuchMethodException e) {
                Debug.printDebugInfo("dynamic linkage of element failed. reason: no default constructor found");
            } catch (IllegalArgumentException e) {
                Debug.printDebugInfo("dynamic linkage of element failed. reason: wrong parameters for constructor");
            } catch (InstantiationException e) {
                Debug.printDebugInfo(
                        "dynamic linkage of element failed. reason: instantiation failed");
            } catch (IllegalAccessException e) {
                Debug.printDebugInfo(
                        "dynamic linkage of element failed. reason: constructor not accesseble");
            } catch (InvocationTargetException e) {
                Debug.printDebugInfo(
                        "dynamic linkage of element failed. reason: invocation target exception ???");
            }
        }

        // Reached when there are no LoadClass entries or every one failed reflectively.
        return null;
    }

    /**
     * Auxiliary method to discharge callers from handling
     * <code>ClassNotFoundExceptions</code> by translating them into a
     * <code>NoClassDefFoundError</code> instead.
     * 
     * @param s
     *                String
     * @return Class
     */
    static Class classForName(String s) {
        // Used by the cached class fields, so their use sites need no checked-exception handling.
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // fields for caching class objects
    static Class stringClass;

    /**
     * Null until the first use site loads it through classForName; later uses reuse the cached
     * object.
     */
    static Class attributeListClass;
}
