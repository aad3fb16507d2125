/*
 * Moves a selection of a visual graph view to and from the system clipboard as UTF-8 XML text.
 * copyToClipboard walks the composite hierarchy twice, first for nodes and subgraphs and then for
 * edges. It serializes each model object and its visual counterpart into parallel attribute lists,
 * may add a comma-separated draw-order list of pool IDs, and writes a document with "Graph" and
 * "VisualGraph" sections as a string selection. pasteFromClipboard parses that text back into an
 * attribute tree, builds model nodes and edges, then builds visual objects, and returns them in a
 * PasteData holder. Each direction uses one InternalIDPool that maps objects to textual IDs, and
 * shares the static FormatIDMap.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.composite.persistence.FormatIDMap;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyIterator;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.BuilderUtilities;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.SerializeException;
import com.fensanix.generic.persistence.Serializer;
import com.fensanix.generic.persistence.XMLIOUtilities;
import com.fensanix.graph.defaultmodel.ModelConstants;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.persistence.GraphModelPersistenceFactory;
import com.fensanix.graph.persistence.ViewBuilderFilter;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualEdgeComposite;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectComposite;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 */
class SystemClipboardUtil {


    /**
     * Used twice: as the prolog that writeXML puts before the copied document, and as the marker
     * that containsAcceptableContents searches for in clipboard text.
     */
    private static String            xmlHeader =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";


    private SystemClipboardUtil() {
    }

    /**
     * Cheap test, without parsing, of whether the clipboard looks like a copy made by
     * copyToClipboard. It returns false when reading fails, when there is no content, or when any
     * of the three substrings is missing. A true result does not guarantee that pasteFromClipboard
     * will succeed, since the document is never parsed here.
     */
    static final boolean containsAcceptableContents() {
        String data = null;
        try {
            data = getSystemClipboardText(null);
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        if (data == null) {
            return false;
        }
        // The markers are the XML header and the two list names that copyToClipboard writes for
        // its "Graph" and "VisualGraph" sections; the text must contain all three.
        if (data.indexOf(xmlHeader) < 0) {
            return false;
        }
        if (data.indexOf("list name=\"Graph\"") < 0) {
            return false;
        }
        if (data.indexOf("list name=\"VisualGraph\"") < 0) {
            return false;
        }
        return true;
    }

    /**
     * Result of one paste. The five lists are final references that pasteFromClipboard fills in
     * place. The other three fields keep the defaults below unless the pasted document supplies
     * the matching attribute.
     */
    final static class PasteData {
        /**
         * Model nodes and subgraphs built from the "Graph" section, in document order.
         */
        final List listNodes;
        final List listEdges;
        /**
         * Visual nodes, visual edges and isolated visual edges built from the "VisualGraph"
         * section; the edges go to two lists according to the section they came from.
         */
        final List listVNodes;
        final List listVEdges;
        final List listIsoVEdges;
        /**
         * Stays null unless the document carries a DrawOrderList; otherwise it holds one entry per
         * token of that list, in the same order.
         */
        List draworderlist = null;
        /**
         * Replaced by the value from ModelConstants.getDrawingOrder when the document has a
         * DrawOrder attribute.
         */
        int draworder = 1;
        /**
         * Replaced by the value from ModelConstants.getPasteDirection when the document has a
         * Direction attribute.
         */
        int pasteorientation = 0;

        /**
         * The capacity of 32 only sizes the backing arrays; the lists grow as needed.
         */
        PasteData() {
            listNodes = new ArrayList(32);
            listEdges = new ArrayList(32);
            listVNodes = new ArrayList(32);
            listVEdges = new ArrayList(32);
            listIsoVEdges = new ArrayList(32);
        }
    }

    /**
     * Rebuilds model and visual objects from clipboard text. It returns null when the clipboard
     * holds nothing. It throws BuildException when the text cannot be obtained, and ReadException
     * with a fixed message when parsing fails. filter may be null, in which case the VisualGraph
     * section is used unchanged.
     */
    static final PasteData pasteFromClipboard
        (final Object requestor, final ViewBuilderFilter filter)
        throws BuildException, ReadException {
        String data = null;
        try {
            data = getSystemClipboardText(requestor);
        } catch (UnsupportedFlavorException e) {
            throw new BuildException("invalid clipboard contents");
        } catch (IOException e) {
            throw new BuildException("invalid clipboard contents");
        }
        if (data == null) {
            return null;
        }
        // The local aliases refer to the same list objects inside pd, so everything added through
        // them ends up in the returned holder.
        final PasteData pd = new PasteData();
        final List listNodes = pd.listNodes;
        final List listEdges = pd.listEdges;
        final List listVNodes = pd.listVNodes;
        final List listVEdges = pd.listVEdges;
        final List listIsoVEdges = pd.listIsoVEdges;

        final GraphModelPersistenceFactory factory 
            = GraphModelPersistenceFactory.newInstance();
        // A new pool for every paste, so IDs only resolve against objects built from this one
        // document.
        final InternalIDPool pool = new InternalIDPool();

        try {
            // The text is encoded as UTF-8 to match both the header and the encoding that
            // copyToClipboard uses to turn its bytes into a string.
            final ByteArrayInputStream stream = 
                new ByteArrayInputStream(data.getBytes(Charset.forName("UTF-8")));
            final Iterator it;
            final AttributeList list = XMLIOUtilities.readXML(stream);
            // Top-level attributes are handled by name; any name other than Graph or VisualGraph
            // is ignored.
            for (it = list.iterator(); it.hasNext(); ) {
                final Attribute attr = (Attribute)it.next();
                if (attr.getName().equals("Graph")) {
                    readGraphElements(factory, pool, 
                                      (AttributeList)(attr.getValue()), 
                                      listNodes, listEdges);
                    continue;
                }
                if (attr.getName().equals("VisualGraph")) {
                    AttributeList vgcontents = (AttributeList)attr.getValue();
                    if (filter != null) {
                        // the filter only sees the graph's own attributes; the element lists are appended again afterwards
                        final Iterator itlistedges = vgcontents.remove("Edges");
                        final Iterator itlistiso = vgcontents.remove("IsolatedEdges");
                        final Iterator itlistvnodes = vgcontents.remove("Nodes");
                        filter.beforeVisualGraphViewBuild(vgcontents);
                        // The three groups are appended in the order Edges, IsolatedEdges, Nodes.
                        // Any exception while re-adding them is reported as a BuildException about
                        // the document structure.
                        try { 
                            while (itlistedges.hasNext()) vgcontents.add((Attribute)itlistedges.next());
                            while (itlistiso.hasNext()) vgcontents.add((Attribute)itlistiso.next());
                            while (itlistvnodes.hasNext()) vgcontents.add((Attribute)itlistvnodes.next());
                        } catch (Exception e) {
                            throw new BuildException("can't build VisualGraphView. reason: invalid document structure");
                        }

                    }

                    // Read before the elements are built; a missing Direction leaves
                    // pasteorientation at 0.
                    String attrv = (String)BuilderUtilities.getAttributeValueMayBeNull
                        (vgcontents, "Direction", String.class);
                    if (attrv != null) {
                        pd.pasteorientation = ModelConstants.getPasteDirection(attrv);
                    }

                    // Uses the same pool that readGraphElements filled with node IDs, so the
                    // visual builders can look up model objects by the IDs registered there.
                    readVisualGraphElements(filter, pool, vgcontents, 
                                            listVNodes, listVEdges, listIsoVEdges);

                    attrv = (String)BuilderUtilities.getAttributeValueMayBeNull
                        (vgcontents, "DrawOrder", String.class);
                    if (attrv != null) {
                        pd.draworder = ModelConstants.getDrawingOrder(attrv);
                    }

                    // Parsed only after readVisualGraphElements has run, because each token is
                    // resolved against objects built there.
                    attrv = (String)BuilderUtilities.getAttributeValueMayBeNull
                        (vgcontents, "DrawOrderList", String.class);
                    // Without a DrawOrderList, draworderlist stays null and the loop moves on to
                    // the next top-level attribute.
                    if (attrv == null) {
                        continue;
                    }

                    // StringTokenizer drops empty tokens. For example, "A,,B" gives the two tokens
                    // A and B, so the list gets one entry per non-empty ID.
                    final StringTokenizer tok = new StringTokenizer(attrv, ",");
                    pd.draworderlist = new ArrayList(tok.countTokens());



                    while (tok.hasMoreTokens()) {
                        final String t = tok.nextToken();


                        // Each token is an ID written by pool.createNodeID or pool.createEdgeID at
                        // copy time. The lookup maps it to the visual object that the builders
                        // registered under it, so the list keeps the copy-time order.
                        final VisualGraphObject vgo = pool.getVisualGraphObject(t);
                        pd.draworderlist.add(vgo);
                    }
                }
            }
        }
        catch (ReadException e) {
            // Whatever detail the original ReadException carried, callers only see this fixed
            // message.
            throw new ReadException("invalid clipboard contents");
        }
        return pd;
    }


    /**
     * Walks the "Graph" section. Each entry under "Edges" becomes an Edge through the factory's
     * edge builder. Each entry under "Nodes" becomes either a Subgraph or a Node. Both kinds of
     * node are registered in pool under their Id, while edges are only added to listEdges. Any
     * other attribute name in the section is skipped.
     */
    private static final void readGraphElements
        (final GraphModelPersistenceFactory factory, 
         final InternalIDPool pool,
         final AttributeList attrlist,
         final List listNodes, final List listEdges) 
        throws BuildException {

        Iterator it;
        for (it = attrlist.iterator(); it.hasNext(); ) {
            Attribute attr = (Attribute)it.next();
            if (attr.getName().equals("Edges")) {
                AttributeList edgelist = (AttributeList)attr.getValue();
                Iterator ite;
                for (ite = edgelist.iterator(); ite.hasNext(); ) {
                    Attribute attre = (Attribute)ite.next();
                    AttributeList eattributes = (AttributeList)attre.getValue();
                    final Edge edge = 
                        (Edge)(factory.newEdgeBuilder(pool).
                               build(eattributes));
                    listEdges.add(edge);
                }
                continue;
            }
            if (attr.getName().equals("Nodes")) {
                AttributeList nodelist = (AttributeList)attr.getValue();
                Iterator itn;
                for (itn = nodelist.iterator(); itn.hasNext(); ) {
                    Attribute attrn = (Attribute)itn.next();
                    AttributeList nattrlist = (AttributeList)attrn.getValue();
                    final String attrv = (String)BuilderUtilities.getAttributeValueMayBeNull
                        (nattrlist, "Type", String.class);
                    // Only the presence of a Type attribute is tested, not its value; any Type
                    // selects the subgraph builder.
                    if (attrv != null) {   
                        final Subgraph subgraph =
                            (Subgraph)(factory.newSubgraphBuilder(pool).
                                       build(nattrlist));
                        // Id is read with getAttributeValue rather than the MayBeNull variant, so
                        // it is required. Registration happens after the build, which is what lets
                        // later builders sharing the pool resolve this node.
                        pool.addNode((String)BuilderUtilities.getAttributeValue
                                     (nattrlist, "Id", String.class),
                                     subgraph);
                        listNodes.add(subgraph);
                    }
                    else {
                        final Node node =
                            (Node)(factory.newNodeBuilder(pool).
                                   build(nattrlist));
                        pool.addNode((String)BuilderUtilities.getAttributeValue
                                     (nattrlist, "Id", String.class),
                                     node);
                        listNodes.add(node);
                    }
                }
                continue;
            }
        }

    }

    /**
     * Walks the "VisualGraph" section. Entries under IsolatedEdges and Edges are both built by
     * VisualEdgeBuilder but go to separate lists, and entries under Nodes are built by
     * VisualNodeBuilder. The filter is handed to every builder. Attributes such as Direction,
     * DrawOrder and DrawOrderList fall through the name checks untouched.
     */
    private static final void readVisualGraphElements
        (ViewBuilderFilter filter, final InternalIDPool pool,
         final AttributeList attrlist, 
         final List listVNodes, final List listVEdges, final List listIsoVEdges) 
        throws BuildException {

        // Clearing first keeps formats left from an earlier copy or paste out of this one.
        // FormatPool is then loaded before any element is built, so the builders can find the
        // formats it defines.
        FormatIDMap.clear();

        AttributeList formatPool = (AttributeList)BuilderUtilities.getAttributeValueMayBeNull
            (attrlist, "FormatPool", AttributeList.class);
        if (formatPool != null) {
            FormatIDMap.readFormats(formatPool);
        }

        Iterator it;
        for (it = attrlist.iterator(); it.hasNext(); ) {
            Attribute attr = (Attribute)it.next();
            // Isolated edges are built the same way as ordinary edges; only the target list
            // differs, keeping the split that copyVisualEdge made.
            if (attr.getName().equals("IsolatedEdges")) {
                AttributeList edgelist = (AttributeList)attr.getValue();
                Iterator ite;
                for (ite = edgelist.iterator(); ite.hasNext(); ) {
                    Attribute attre = (Attribute)ite.next();
                    AttributeList vattributes = (AttributeList)attre.getValue();
                    listIsoVEdges.add((VisualEdge)(new VisualEdgeBuilder(filter, null, pool).
                                                   build(vattributes)));
                }
                continue;
            }
            if (attr.getName().equals("Edges")) {
                AttributeList edgelist = (AttributeList)attr.getValue();
                Iterator ite;
                for (ite = edgelist.iterator(); ite.hasNext(); ) {
                    Attribute attre = (Attribute)ite.next();
                    AttributeList vattributes = (AttributeList)attre.getValue();
                    listVEdges.add((VisualEdge)(new VisualEdgeBuilder(filter, null, pool).
                                                build(vattributes)));
                }
                continue;
            }
            if (attr.getName().equals("Nodes")) {
                AttributeList nodelist = (AttributeList)attr.getValue();
                Iterator ite;
                for (ite = nodelist.iterator(); ite.hasNext(); ) {
                    Attribute attre = (Attribute)ite.next();
                    AttributeList vattributes = (AttributeList)attre.getValue();
                    listVNodes.add((VisualNode)(new VisualNodeBuilder(filter, pool).
                                                build(vattributes)));
                }
                continue;
            }
        }

    }

    /**
     * Serializes the hierarchy's visual objects to the clipboard. It returns true once the text is
     * written. It returns false when nothing was collected or when writing or setting the
     * clipboard fails. Exceptions from the copy helpers propagate as SerializeException.
     * onlyselected is passed to ClipboardUtil.skipVisualGraphObject to decide which objects are
     * left out. The hierarchy passed in is modified.
     */
    final static boolean copyToClipboard
        (final VisualGraphView vgv,
         final CompositeHierarchy hierarchy, 
         final boolean onlyselected) throws SerializeException {

        // Applied before any iteration, so every later walk and every isParentless check sees the
        // hierarchy in its reduced form.
        hierarchy.eliminateChildren();

        final AttributeFactory fct = AttributeFactory.newInstance();
        // Five parallel lists: model nodes, model edges, visual nodes, visual edges and isolated
        // visual edges. They become the Nodes and Edges of "Graph" and the Nodes, Edges and
        // IsolatedEdges of "VisualGraph".
        final AttributeList listmNodes = fct.newAttributeList();
        final AttributeList listmEdges = fct.newAttributeList();
        final AttributeList listmVNodes = fct.newAttributeList();
        final AttributeList listmVEdges = fct.newAttributeList();
        final AttributeList listmIsoVEdges = fct.newAttributeList();

        final GraphModelPersistenceFactory factory 
            = GraphModelPersistenceFactory.newInstance();
        // One pool for the whole copy. Node IDs written by node serializers, edge Source/Target
        // values and DrawOrderList tokens are all created from it.
        final InternalIDPool pool = new InternalIDPool();



        // Collects every object that a skip test dropped, so the parent-grouping pass below can
        // leave them out.
        final HashSet vgoIgnoredComposites = new HashSet();
        try {
            CompositeHierarchyIterator coiterator = hierarchy.iterator();
            // First pass: only subgraphs and nodes. Composites of other kinds, including edges,
            // fall through without effect.
            while (coiterator.hasNext()) {
                CompositeHierarchyPath copath = coiterator.next();
                BaseComposite composite = copath.getLastPathComposite();
                if (composite instanceof VisualGraphObjectComposite) {
                    final VisualGraphObject vgo =
                        ((VisualGraphObjectComposite)composite).getVisualGraphObject();
                    if (ClipboardUtil.skipVisualGraphObject(vgv, vgo, onlyselected)) {
                        vgoIgnoredComposites.add(vgo);
                        continue;
                    }
                }
                // Tested before VisualNodeComposite, and the continue means whichever test matches
                // first decides which copy helper is used.
                if (composite instanceof VisualSubgraphComposite) {
                    final VisualSubgraph vsg = ((VisualSubgraphComposite)composite).getVisualSubgraph();
                    copyVisualSubgraph(fct, listmNodes, listmVNodes, 
                                       vsg, factory, pool);
                    continue;
                }
                if (composite instanceof VisualNodeComposite) {
                    final VisualNode vn = ((VisualNodeComposite)composite).getVisualNode();
                    copyVisualNode(fct, listmNodes, listmVNodes, vn, factory, hierarchy, pool);
                    continue;
                }
            }
            // Second pass over a fresh iterator for edges only. It runs once every node and
            // subgraph has been serialized, and it repeats the skip test because the first pass's
            // continue covered only that loop.
            coiterator = hierarchy.iterator();
            while (coiterator.hasNext()) {
                CompositeHierarchyPath copath = coiterator.next();
                BaseComposite composite = copath.getLastPathComposite();
                if (composite instanceof VisualGraphObjectComposite) {
                    final VisualGraphObject vgo =
                        ((VisualGraphObjectComposite)composite).getVisualGraphObject();
                    if (ClipboardUtil.skipVisualGraphObject(vgv, vgo, onlyselected)) {
                        vgoIgnoredComposites.add(vgo);
                        continue;
                    }
                }
                if (composite instanceof VisualEdgeComposite) {
                    VisualEdge VisualEdge = ((VisualEdgeComposite)composite).getVisualEdge();
                    copyVisualEdge(fct, listmEdges, listmVEdges, listmIsoVEdges, 
                                   VisualEdge, new ClipboardUtil.VisualEdgeCopyInfo(VisualEdge, hierarchy), 
                                   factory, pool);
                    continue;
                }
            }

            // nothing worth copying
            if (listmVEdges.size() == 0 && listmIsoVEdges.size() == 0
                && (listmNodes.size() == 0 || listmVNodes.size() == 0)) {
                // Each node copy adds to both node lists together, so this returns false only when
                // no node, subgraph or edge was copied at all.
                return false;
            }

            // The draw-order code reads fields of DefaultVisualGraphView directly, so the view
            // passed in must be that implementation.
            final DefaultVisualGraphView dvg = (DefaultVisualGraphView)vgv;
            StringBuffer drawingorderlist = null;
            // An explicit order is recorded only in free drawing mode; in the other modes
            // DrawOrderList is left out of the document.
            if (dvg.internalGetDrawingOrder() == VisualGraphView.DRAW_FREE) {
                boolean isfirst = true;
                drawingorderlist = new StringBuffer(128);
                // Follows the key iteration order of vgoproxyMap. Each proxy composite that still
                // has a path in the hierarchy adds one pool ID, so three such composites give
                // "A,B,C".
                Iterator dit = dvg.vgoproxyMap.keySet().iterator();
                while (dit.hasNext()) {
                    final BaseComposite co = (BaseComposite)dvg.vgoproxyMap.get(dit.next());
                    if (hierarchy.findHierarchyPath(co) == null) {
                        continue;
                    }
                    if (!isfirst) {
                        drawingorderlist.append(",");
                    }
                    // Subgraphs and nodes are identified by their model object and edges by the
                    // visual edge itself, matching the lookups the paste side does by ID.
                    if (co instanceof VisualSubgraphComposite) {
                        final String id = pool.createNodeID(((VisualSubgraphComposite)co).getVisualSubgraph().getSubgraph());
                        drawingorderlist.append(id);
                    } else if (co instanceof VisualNodeComposite) {
                        final String id = pool.createNodeID(((VisualNodeComposite)co).getVisualNode().getNode());
                        drawingorderlist.append(id);
                    } else if (co instanceof VisualEdgeComposite) {
                        final String id = pool.createEdgeID(((VisualEdgeComposite)co).getVisualEdge());
                        drawingorderlist.append(id);
                    }
                    isfirst = false;
                }





                // group the copied parentless objects by the subgraph that contains them
                final HashMap parents = new HashMap();
                // Every composite in the hierarchy is cast to VisualGraphObjectComposite here, so
                // this pass relies on the hierarchy containing only such composites.
                coiterator = hierarchy.iterator();
                while (coiterator.hasNext()) {
                    final CompositeHierarchyPath copath = coiterator.next();
                    final BaseComposite co = (BaseComposite)copath.getLastPathComposite();
                    final VisualGraphObject vgo = ((VisualGraphObjectComposite)co).getVisualGraphObject();
                    if (vgoIgnoredComposites.contains(vgo)) {
                        continue;
                    }

                    final VisualNode vn = vgo instanceof VisualNode ? (VisualNode)vgo : null;
                    final VisualEdge ve = vgo instanceof VisualEdge ? (VisualEdge)vgo : null;
                    // Objects whose parent is also part of the copy are skipped; only parentless
                    // ones are grouped.
                    if ( (vn != null && !ClipboardUtil.isParentless(hierarchy, vn)) ||
                         (ve != null && !ClipboardUtil.isParentless(hierarchy, ve)) ) {
                        continue;
                    }
                    VisualSubgraph parent = null;
                    if (vgo instanceof VisualNode && 
                        ClipboardUtil.isParentless(hierarchy, (VisualNode)vgo)) {
                        parent = (VisualSubgraph)vgo.getParentContainer();
                    } else if (vgo instanceof VisualEdge && 
                            ClipboardUtil.isParentless(hierarchy, (VisualEdge)vgo)) {
                        parent = (VisualSubgraph)vgo.getParentContainer();
                    }
                    // Get-or-create for the parent's bucket; putting the same list back on each
                    // hit is harmless.
                    ArrayList entries = (ArrayList)parents.get(parent);
                    if (entries == null) {
                        entries = new ArrayList(25);
                    }
                    entries.add(vgo);
                    parents.put(parent, entries);
                }

                // For each parent, its collected IDs are appended after those from the first loop,
                // with a comma only when the buffer is already non-empty. For example, a buffer
                // holding "A,B" plus one entry C becomes "A,B,C", while an empty buffer becomes
                // just "C".
                Iterator ditparents = parents.keySet().iterator();
                while (ditparents.hasNext()) {
                    final DefaultVisualSubgraph ivgt = (DefaultVisualSubgraph)ditparents.next();
                    final ArrayList entries = (ArrayList)parents.get(ivgt);
                    // One entry needs no ordering and is appended directly.
                    if (entries.size() == 1) {
                        final VisualGraphObject ivgo = (VisualGraphObject)entries.get(0);
                        final boolean isnode = ivgo instanceof VisualNode;
                        final String id = 
                            isnode ? pool.createNodeID(((VisualNode)ivgo).getNode()) : 
                                     pool.createEdgeID((VisualEdge)ivgo);
                        drawingorderlist.append(drawingorderlist.length() == 0 ? id : new StringBuffer().append(",").append(id).toString());
                    } else if (entries.size() > 1) {
                        // With several entries, they are emitted in the iteration order of the
                        // parent's own vgoMap, so their relative order follows that container.
                        // Objects in the map that are not in the bucket are skipped.
                        Iterator doit = ivgt.visualgraph.vgoMap.keySet().iterator();
                        while (doit.hasNext()) {
                            final Object gid = ivgt.visualgraph.vgoMap.get(doit.next());
                            if (!entries.contains(gid)) {
                                continue;
                            }
                            final boolean isnode = gid instanceof VisualNode;
                            final String id = 
                                isnode ? pool.createNodeID(((VisualNode)gid).getNode()) : 
                                         pool.createEdgeID((VisualEdge)gid);
                            drawingorderlist.append(drawingorderlist.length() == 0 ? id : new StringBuffer().append(",").append(id).toString());
                        }
                    }
                }
            }

            // Builds the document tree. Graph holds Nodes and Edges. VisualGraph holds Direction,
            // Nodes, Edges, IsolatedEdges and DrawOrder, then DrawOrderList when present, then
            // FormatPool. These are the names that pasteFromClipboard and
            // containsAcceptableContents look for.
            final AttributeList listGraph = fct.newAttributeList();
            final AttributeList listVisualGraph = fct.newAttributeList();
            final AttributeList listFormatPool = fct.newAttributeList();
            final AttributeList listDocument = fct.newAttributeList();

            try {
                listGraph.add(fct.newAttribute("Nodes", listmNodes));
                listGraph.add(fct.newAttribute("Edges", listmEdges));

                // The view's paste orientation is written through
                // ModelConstants.getPasteDirection; pasteFromClipboard reads it back through the
                // same method applied to the stored string.
                listVisualGraph.add(fct.newAttribute("Direction",
                                                     ModelConstants.getPasteDirection(vgv.getPasteOrientation())));

                listVisualGraph.add(fct.newAttribute("Nodes", listmVNodes));

                listVisualGraph.add(fct.newAttribute("Edges", listmVEdges));

                listVisualGraph.add(fct.newAttribute("IsolatedEdges", listmIsoVEdges));

                listVisualGraph.add(fct.newAttribute("DrawOrder", 
                                                     ModelConstants.getDrawingOrder(vgv.getDrawingOrder())));

                // Left out when empty, so an empty order yields a null draworderlist on paste
                // rather than an empty list.
                if (drawingorderlist != null && drawingorderlist.length() != 0) {
                    listVisualGraph.add(fct.newAttribute("DrawOrderList", drawingorderlist));
                }

                // Copies the formats held in FormatIDMap at this point, after all serializers have
                // run, into a FormatPool. readVisualGraphElements loads that pool before building
                // any element.
                FormatIDMap.addFormats(listFormatPool);
                listVisualGraph.add(AttributeFactory.newInstance().
                                    newAttribute("FormatPool", listFormatPool));

                listDocument.add(fct.newAttribute("Graph", listGraph));
                listDocument.add(fct.newAttribute("VisualGraph", listVisualGraph));
            }
            catch (IllegalAttributeException e) {}
            catch (IllegalNameException e) {}
            catch (IllegalValueException e) {}
            catch (ConstraintViolationException e) {}
            catch (AttributeException e) {}
            catch (SerializeException e) {}

            // Written as UTF-8 bytes and decoded with UTF-8, matching the header and the
            // re-encoding done by pasteFromClipboard. Any exception in this block leads to the
            // false return below.
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                XMLIOUtilities.writeXML(stream, xmlHeader, listDocument);
                stream.flush();
                setSystemClipboardText(stream.toString("UTF-8"));
                return true;
            } catch (Exception e) {}
            return false;
        } finally {
            // Runs on every exit, whether by return or by exception, so the shared FormatIDMap
            // never keeps this copy's formats.
            FormatIDMap.clear();
        }
    }

    /**
     * Serializes one edge. The model edge is serialized only when the visual edge has one; the
     * visual edge always is. Endpoint references are rewritten to pool IDs taken from mappinginfo.
     * The visual entry goes to the isolated list or the ordinary list according to
     * mappinginfo.isolated. Attribute errors are turned into SerializeException.
     */
    private static final void copyVisualEdge
        (AttributeFactory fct,
         AttributeList listnodes, AttributeList listvnodes, AttributeList listacna, 
         VisualEdge VisualEdge, ClipboardUtil.VisualEdgeCopyInfo mappinginfo, 
         GraphModelPersistenceFactory factory, InternalIDPool pool) 
        throws SerializeException {

        AttributeList listman = null;
        if (VisualEdge.getEdge() != null) {
            Serializer emodelserializer =
                factory.newEdgeSerializer(VisualEdge.getEdge(), pool);
            listman = emodelserializer.serialize();
        }
        final Serializer emodel2serializer =
            new VisualEdgeSerializer(null, VisualEdge, mappinginfo.isolated, pool);
        final AttributeList listman3 = emodel2serializer.serialize();

        // Ends that mappinginfo leaves null keep empty strings, so the written Source, Target and
        // port values are empty for them.
        String source = "";
        String target = "";
        String sp = "";
        String tp = "";
        // The port is read whenever the matching node is set, so mappinginfo must supply
        // vpSourceOrig together with vnSourceOrig, and likewise for the target.
        if (mappinginfo.vnSourceOrig != null) {
            source = pool.createNodeID(mappinginfo.vnSourceOrig.getNode());
            sp = pool.createPortID(mappinginfo.vpSourceOrig.getPort());
        }
        if (mappinginfo.vnTargetOrig != null) {
            target = pool.createNodeID(mappinginfo.vnTargetOrig.getNode());
            tp = pool.createPortID(mappinginfo.vpTargetOrig.getPort());
        }
        try {
            if (listman != null) {
                Iterator it;
                if ((it = listman.get("Link")) == null) {
                }
                else {
                    if (it.hasNext()) {
                        Attribute attr = (Attribute)it.next();
                        if (attr != null) {
                            // Link becomes the two node IDs joined by a comma and a space; with
                            // source S and target T it reads "S, T".
                            attr.setValue(new StringBuffer().append(source).append(", ").append(target).toString());
                        }
                    }
                }
                listnodes.add(fct.newAttribute("Edge", listman));
            }
            Iterator it;
            // Only the first attribute of each name is rewritten, and a missing attribute leaves
            // the list unchanged. The same pattern repeats for SourcePort, Target and TargetPort.
            if ((it = listman3.get("Source")) == null) {
            }
            else {
                if (it.hasNext()) {
                    Attribute attr = (Attribute)it.next();
                    if (attr != null) {
                        attr.setValue(source);
                    }
                }
            }
            if ((it = listman3.get("SourcePort")) == null) {
            }
            else {
                if (it.hasNext()) {
                    Attribute attr = (Attribute)it.next();
                    if (attr != null) {
                        attr.setValue(sp);
                    }
                }
            }
            if ((it = listman3.get("Target")) == null) {
            }
            else {
                if (it.hasNext()) {
                    Attribute attr = (Attribute)it.next();
                    if (attr != null) {
                        attr.setValue(target);
                    }
                }
            }
            if ((it = listman3.get("TargetPort")) == null) {
            }
            else {
                if (it.hasNext()) {
                    Attribute attr = (Attribute)it.next();
                    if (attr != null) {
                        attr.setValue(tp);
                    }
                }
            }

            // When mappinginfo supplies new coordinates, the serialized point list is emptied and
            // rebuilt from them. Each point becomes a "Coordinate" string such as "3,4" for
            // components 3 and 4.
            if (mappinginfo.veCoordinatesNew != null) {
                it = listman3.findNoThrow("CompositeLine:Primitives:Primitive:Coordinates");
                if (it != null && it.hasNext()) {
                    Attribute attr = (Attribute)it.next();
                    if (attr != null) {
                        AttributeList veCoordinatesList = (AttributeList)attr.getValue();
                        veCoordinatesList.clear();
                        for (int i=0; i<mappinginfo.veCoordinatesNew.length; i++) {
                            veCoordinatesList.add
                                (fct.newAttribute("Coordinate", 
                                                  getCoordinateString(mappinginfo.veCoordinatesNew[i])));
                        }
                    }
                }
            }

            // Isolated edges go to listacna, which copyToClipboard passes as its IsolatedEdges
            // list.
            if (!mappinginfo.isolated) {
                listvnodes.add(fct.newAttribute("Edge", listman3));
            }
            else {
                listacna.add(fct.newAttribute("Edge", listman3));
            }
        }
        catch (IllegalAttributeException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute]");
        }
        catch (IllegalNameException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute name]");
        }
        catch (IllegalValueException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute value]");
        }
        catch (ConstraintViolationException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute constraint violated]");
        }
    }

    /**
     * Serializes a node and its visual node and adds one entry to each list, keeping the two node
     * lists parallel. When the node is parentless in the hierarchy, the Location and Size inside
     * its Composite are overwritten from the boundary that ClipboardUtil.transformBoundary
     * computes. Otherwise the serialized geometry is kept as is.
     */
    private static final void copyVisualNode
        (AttributeFactory fct,
         final AttributeList listnodes, 
         final AttributeList listvnodes, 
         final VisualNode vn,
         final GraphModelPersistenceFactory factory, 
         final CompositeHierarchy hierarchy,
         final InternalIDPool pool) throws SerializeException {
        final Serializer nserializer =
            factory.newNodeSerializer(vn.getNode(), pool);
        final AttributeList listn = nserializer.serialize();

        final Serializer vnserializer =
            new VisualNodeSerializer(null, vn, pool);
        final AttributeList listvn = vnserializer.serialize();
        try {
            if (ClipboardUtil.isParentless(hierarchy, vn)) {
                // For a boundary with left 5, top 7, width 40 and height 20, Location becomes
                // "5,7" and Size becomes "40,20".
                Boundary contour = ClipboardUtil.transformBoundary(hierarchy, vn);
                String coord = getCoordinateString(contour);
                String size = getSizeString(contour);
                Iterator it;
                // Composite, Location and Size are each optional; a missing one leaves the
                // serialized values unchanged.
                if ((it = listvn.get("Composite")) != null &&
                    it.hasNext()) {
                    Attribute composite = (Attribute)it.next();
                    AttributeList lcomp = (AttributeList)composite.getValue();

                    if ((it = lcomp.get("Location")) != null &&
                        it.hasNext()) {
                        Attribute location = (Attribute)it.next();
                        if (location != null) {
                            location.setValue(coord);
                        }
                    }
                    if ((it = lcomp.get("Size")) != null &&
                        it.hasNext()) {
                        Attribute locsize = (Attribute)it.next();
                        if (locsize != null) {
                            locsize.setValue(size);
                        }
                    }
                }
            }
            listnodes.add(fct.newAttribute("Node", listn));
            listvnodes.add(fct.newAttribute("Node", listvn));
        }
        catch (IllegalAttributeException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute]");
        }
        catch (IllegalNameException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute name]");
        }
        catch (IllegalValueException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute value]");
        }
        catch (ConstraintViolationException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute constraint violated]");
        }
    }

    /**
     * Same as copyVisualNode but with no geometry rewrite. The subgraph is serialized with the
     * node serializer and the VisualNodeSerializer. readGraphElements later tells the two kinds
     * apart only by a Type attribute in the serialized list.
     */
    private static final void copyVisualSubgraph
        (AttributeFactory fct,
         final AttributeList listnodes, 
         final AttributeList listvnodes, 
         final VisualSubgraph vsg,
         final GraphModelPersistenceFactory factory,
         final InternalIDPool pool) throws SerializeException {
        final Serializer nserializer =
            factory.newNodeSerializer(vsg.getSubgraph(), pool);
        final AttributeList listn = nserializer.serialize();
        final Serializer vnserializer =
            new VisualNodeSerializer(null, vsg, pool);
        final AttributeList listvn = vnserializer.serialize();
        try {
            listnodes.add(fct.newAttribute("Node", listn));
            listvnodes.add(fct.newAttribute("Node", listvn));
        }
        catch (IllegalAttributeException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute]");
        }
        catch (IllegalNameException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute name]");
        }
        catch (IllegalValueException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute value]");
        }
        catch (ConstraintViolationException e) {
            throw new SerializeException
                ("error while creating attribute hierarchy [illegal attribute constraint violated]");
        }
    }


    /**
     * Joins left and top with a comma and no spaces, using Java's default string form for each
     * number.
     */
    static String getCoordinateString(final Boundary comp) {
        String coord = "" + comp.left;
        coord += ",";
        coord += comp.top;
        return coord;
    }
    /**
     * Joins all components with commas. components[0] is read unconditionally, so the coordinate
     * must have at least one component.
     */
    static String getCoordinateString(final Coordinate coord) {
        String s = "" + coord.components[0];
        for (int i=1; i<coord.components.length; i++) {
            s += ",";
            s += coord.components[i];
        }
        return s;
    }


    /**
     * Width and height joined with a comma, the format that copyVisualNode writes into Size.
     */
    static final String getSizeString(final Boundary comp) {
        String size = "" + comp.getWidth();
        size += ",";
        size += comp.getHeight();
        return size;
    }

    /**
     * The StringSelection is also passed as the clipboard owner, so no callback of this class runs
     * when the contents are later replaced.
     */
    private static final void setSystemClipboardText(String str) {
        final StringSelection copiedtext = new StringSelection(str);
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();
        clipboard.setContents(copiedtext, copiedtext);
    }

    /**
     * Returns null when the clipboard has no contents. It throws UnsupportedFlavorException when
     * the contents cannot be given as a string. requestor is passed straight to getContents and
     * may be null.
     */
    private static final String getSystemClipboardText(final Object requestor) 
        throws UnsupportedFlavorException, IOException {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();
        final Transferable contents = clipboard.getContents(requestor);
        if (contents == null) {
            return null;
        }
        final String data;
        data = (String)contents.getTransferData(DataFlavor.stringFlavor);
        return data;
    }

}
