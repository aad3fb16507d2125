package com.fensanix.graph.defaultview;

import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Contains all elements of a clipboard.
 * Each clipboard item contains visual representations of nodes, edges and ports.
 * 
 */
final class ClipboardItem {

    // source, the view in which the clipboard elements have been created
    private final VisualGraphView source;
    // visual elements on the clipboard
    private final List visualNodes;
    /**
     * According to the constructor docs, the endpoints of these edges are among the selected
     * nodes.
     */
    private final List visualEdges;
    /**
     * These edges may reference nodes that are not in visualNodes.
     */
    private final List isolatedVisualEdges;
    // draw order information
    private final ArrayList drawOrder;
    // paste orientation information for consecutive paste operations
    private final int pasteOrientation;


    /**
     * Creates a new clipboard item.
     * @param source source view
     * @param nodes visual nodes
     * @param edges visual edges
     * @param isolatedEdges selected edges that reference non-selected nodes.
     * @param drawOrder draw order
     * @param pasteOrientation paste orientation
     */
    ClipboardItem(VisualGraphView source,
                  List nodes,
                  List edges,
                  List isolatedEdges,
                  ArrayList drawOrder,
                  int pasteOrientation) {
        // The lists are stored exactly as passed, so later changes made by the caller show up
        // here.
        this.source = source;
        this.visualNodes = nodes;
        this.visualEdges = edges;
        this.isolatedVisualEdges = isolatedEdges;
        this.drawOrder = drawOrder;
        this.pasteOrientation = pasteOrientation;
    }


    /**
     * Returns the source view providing the original clipboard elements.
     * @return source view
     */
    final VisualGraphView getSource() {
        return source;
    }


    /**
     * Returns the paste orientation of this clipboard item.
     */
    public final int getPasteOrientation() {
        return pasteOrientation;
    }


    /**
     * Returns the clipboard nodes.
     * @return nodes
     */
    final Iterator getVisualNodes() {
        return visualNodes.iterator();
    }


    /**
     * Returns the clipboard nodes.
     * @return nodes
     */
    final Collection getVisualNodesCollection() {
        // Returns the internal list itself, not a copy.
        return visualNodes;
    }


    /**
     * Copies the clipboard nodes.
     * @param nodeMap node map
     * @param portMap port map
     * @return struct copy
     */
    final List copyVisualNodes(Map nodeMap, Map portMap) {
        // The copies come out in the same order as visualNodes.
        List<VisualNode> struct = new ArrayList<VisualNode>(visualNodes.size());
        for (VisualNode vn : (List<VisualNode>)visualNodes) {
            VisualNode vnOriginal = vn;
            VisualNode vnClone = (VisualNode)vnOriginal.deepCopy();
            Node n = vnClone.getNode();
            // copies get no id yet
            ((DefaultVisualNode)vnClone).setID(-1L);
            // This is the model node of the clone, so only the copy loses its id and the original
            // keeps its own.
            n.setID(-1L);
            // Both maps are optional, but copyVisualEdges needs them filled by this method to find
            // the cloned endpoints.
            if (nodeMap != null) nodeMap.put(vnOriginal, vnClone);
            List<VisualPort> vpsOriginal = vnOriginal.getVisualPorts();
            List<VisualPort> vpsClone = vnClone.getVisualPorts();
            // Ports are paired by index, which relies on deepCopy keeping the count and order of
            // the visual ports. For example, port 2 of the original maps to port 2 of the clone.
            for (int i = 0; i < vpsOriginal.size(); i++) {
                VisualPort vpOriginal = vpsOriginal.get(i);
                VisualPort vpClone = vpsClone.get(i);
                if (portMap != null) portMap.put(vpOriginal, vpClone);
            }
            struct.add(vnClone);
        }
        return struct;
    }


    /**
     * Returns the clipboard edges.
     * @return edges
     */
    final Iterator getVisualEdges() {
        return visualEdges.iterator();
    }

    /**
     * Copies the clipboard edges.
     * All edges must have their corresponding nodes and ports present in the given maps.
     * @param nodeMap node map
     * @param portMap port map
     * @param edgeMap edge map
     * @return struct copy
     */
    final List copyVisualEdges(Map nodeMap, Map portMap, Map edgeMap) {
        // Call this after copyVisualNodes with the same maps. If a source or target node is
        // missing from nodeMap, the call fails with a NullPointerException at the model copy, and
        // a missing port becomes null.
        List<VisualEdge> struct = new ArrayList<VisualEdge>();
        for (VisualEdge ve : (List<VisualEdge>)visualEdges) {
            VisualEdge veOriginal = ve;
            Edge e = veOriginal.getEdge();
            VisualNode srcN = veOriginal.getVisualSource();
            VisualNode trgN = veOriginal.getVisualTarget();
            VisualPort srcP = veOriginal.getVisualSourcePort();
            VisualPort trgP = veOriginal.getVisualTargetPort();
            VisualNode srcNClone = (VisualNode)nodeMap.get(srcN);
            VisualNode trgNClone = (VisualNode)nodeMap.get(trgN);
            VisualPort srcPClone = (VisualPort)portMap.get(srcP);
            VisualPort trgPClone = (VisualPort)portMap.get(trgP);
            // The model edge is copied first so the visual copy can wrap the new edge and the
            // cloned endpoints.
            Edge eClone = e.deepCopy(srcNClone.getNode(), trgNClone.getNode());
            VisualEdge veClone = veOriginal.deepCopy(eClone, srcNClone, trgNClone, srcPClone, trgPClone);
            ((DefaultVisualEdge)veClone).setID(-1L);
            eClone.setID(-1L);
            if (edgeMap != null) edgeMap.put(veOriginal, veClone);
            struct.add(veClone);
        }
        return struct;
    }

    /**
     * Copies the isolated clipboard edges.
     * Isolated edges are edges that reference non-selected nodes.
     * @param nodeMap node map
     * @param portMap port map
     * @param edgeMap edge map
     * @return struct copy
     */
    final List copyIsolatedVisualEdges(Map nodeMap, Map portMap, Map edgeMap) {
        List<VisualEdge> struct = new ArrayList<VisualEdge>();
        for (VisualEdge ve : (List<VisualEdge>)isolatedVisualEdges) {
            VisualEdge veOriginal = ve;
            Edge e = veOriginal.getEdge();
            VisualNode srcN = veOriginal.getVisualSource();
            VisualNode trgN = veOriginal.getVisualTarget();
            VisualPort srcP = veOriginal.getVisualSourcePort();
            VisualPort trgP = veOriginal.getVisualTargetPort();
            VisualNode srcNClone = (VisualNode)nodeMap.get(srcN);
            VisualNode trgNClone = (VisualNode)nodeMap.get(trgN);
            VisualPort srcPClone = (VisualPort)portMap.get(srcP);
            VisualPort trgPClone = (VisualPort)portMap.get(trgP);
            // An isolated edge may have an endpoint or model edge missing from the clipboard. Such
            // parts become null here instead of throwing.
            Edge eClone = e != null ? e.deepCopy(srcNClone != null ? srcNClone.getNode() : null, trgNClone != null ? trgNClone.getNode() : null) : null;
            VisualEdge veClone = veOriginal.deepCopy(eClone, srcNClone, trgNClone, srcPClone, trgPClone);
            ((DefaultVisualEdge)veClone).setID(-1L);
            // The model id is reset only when a model edge was copied.
            if (eClone != null) eClone.setID(-1L);
            if (edgeMap != null) edgeMap.put(veOriginal, veClone);
            struct.add(veClone);
        }
        return struct;
    }


    /**
     * Copies the clipboard draw order information.
     * @param nodeMap node map
     * @param edgeMap edge map
     * @return draworder copy
     */
    final ArrayList copyDraworder(Map nodeMap, Map edgeMap) {
        // A null or empty draw order yields null, not an empty list.
        if (drawOrder != null && !drawOrder.isEmpty()) {
            ArrayList<VisualGraphObject> draworderCopy = new ArrayList<VisualGraphObject>(drawOrder.size());
            int n = drawOrder.size();
            for (int i = 0; i < n; i++) {
                VisualGraphObject vgo = (VisualGraphObject)drawOrder.get(i);
                VisualNode vn = vgo instanceof VisualNode ? (VisualNode)vgo : null;
                VisualEdge ve = vgo instanceof VisualEdge ? (VisualEdge)vgo : null;
                // Objects that are neither nodes nor edges are skipped. A node or edge missing
                // from its map adds null at its position, so [n1, e1] with e1 unmapped becomes
                // [clone of n1, null].
                if (vn != null) draworderCopy.add((VisualNode)nodeMap.get(vn));
                else if (ve != null) draworderCopy.add((VisualEdge)edgeMap.get(ve));
            }
            return draworderCopy;
        }
        return null;
    }
    
}
