package com.fensanix.graph.layout.edge;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.EdgeLayout;
import com.fensanix.graph.layout.EdgeMap;
import com.fensanix.graph.layout.LayoutUtil;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Implements an edge layouter with support of edge-overlapping avoidance,
 * edge-path-finding, edge-bending and
 * some beautifying effects.
 * The algorithm stores the edge-paths from the last layout in a cache table.
 * For incremental layouting the edges are taken from that cache (if they occur in incremental mode).
 * <p>
 * <table>
 * <tr><td>Bending of edges</td><td> - finding alternative paths, if there is an
 * obstacle in their way </td></tr>
 * <tr><td></td><td> - the path finding algorithm avoids overlapping of edges
 * - (produces "outside corners" to separate the edge and its label from the marker of the node)</td></tr>
 * <tr><td>                 </td><td> - places the edge label near to the edge
 * - supports the use of edge markers  </td></tr>
 * <tr><td>Vertical and horizontal leveling </td><td>  - the distance between
 * nodes gets equalized    </td></tr>
 * <tr><td>Dispersing of over-lappings</td><td> - separates the lines</td></tr>
 * <tr><td></td><td> - searches for a place in the edge path, where it can be corrected</td></tr>
 * <tr><td>Building bridges  </td><td>  - draws a little dint in representing a bridge, where
 * an edge intersects with an other</td></tr>
 * <tr><td>Rounding of bends</td><td>  - makes angles rounded</td></tr>
 * </table>
 */
public class DefaultEdgeLayout implements EdgeLayout {


    /**
     * number of edges to arrange
     */
    private int edgeCount;


    /**
     * layout attributes template for EdgeLayout
     */
    private AttributeSet layoutAttributes;


    /**
     * edge attributes template for EdgeLayout
     */
    private AttributeSet edgeAttributes;


    private AttributeSet attributes;


    private long totalTime, pathFindingTime, overlapTime,
            bridgeTime, bendTime, labelTime, levelingTime;


    /**
     * Bridge-specific variables
     */
    private int bridgeCount;

    /**
     * Overlap-specific variables
     */
    private int overlapCount;

    /**
     * Bend-rounding-specific variables
     */
    private int bendCount;


    /**
     * Path-finding-specific variables
     */
    private int hindranceCount;


    private int markerDistance, minNodeDistance;


    private String errorText;


    private boolean pathDetecting;

    private String routingStrategy;

    private boolean segmentLeveling, avoidOverlaps;

    private int forkOffset, forkLength, edgeDistance;

    private String footing;

    private int bridgeHeight, bridgeWidth;

    private String bridgeStyle;

    private boolean bendRounding;

    private int roundness;

    private boolean autoLabelPlacement;

    private String labelStrategy;

    private TreeMap storedEdges = new TreeMap();

    /**
     * Tolerance, that defines the difference between the connectingNodes,
     * while the change of the original edge is allowed to retain the layout
     * of the former edge.
     * (0 - the original edge path is always kept, -1 - it is never used)
     * */
    private int tolerance;

    /**
     * Specified the minimal distance between the label and a an "original" edge.
     * This distance has to be calculated in pixel.
     */
    private int labelDistance;


    /**
     * Specifies the distance between two labels, which leads to the aufteilung of the
     * label to different sides.
     */
    private int labelMargin;

    private boolean restrictEdges;

    public DefaultEdgeLayout() {
        Constraint stylesConstraint = null;
        Constraint footingConstraint = null, sizeConstraint = null;
        Constraint bendRoundingConstraints = null;
        Constraint routeStrategyConstraints = null;
        try {
            // constraints of attributes
            final ConstraintParser constraintParser = new ConstraintParser();
            // Bridge width and height must be metric expressions between 1mm and 6.6mm.
            sizeConstraint = constraintParser.parse(
                    "value instanceof com.fensanix.generic.util.metric.MetricExpression " +
                            "&& value >= 1mm && value <= 6.6mm");
            stylesConstraint = constraintParser.parse(
                    "value in ('None' | '2 Sides' | '3 Sides' | 'Square' | 'Arc')");
            footingConstraint = constraintParser.parse(
                    "value in ('Vertical lines' | 'Horizontal lines')");
            constraintParser.parse(
                    "value in ('First fit' | 'Best fit')");
            bendRoundingConstraints = constraintParser.parse(
                    "value in ('Limited' | 'Never' | 'Always')");
            routeStrategyConstraints = constraintParser.parse(
                    "value in ('Quick' | 'Minimal bends' | 'Shortest path')");
        } catch (ConstraintParserException e) {
            // A parse failure leaves the constraints not yet parsed as null; the attributes below
            // are still created with them.
            errorText = "creating of attributes failed: " + e.getMessage();
        }

        final AttributeFactory attributeFactory = AttributeFactory.newInstance();
        try {

            layoutAttributes = attributeFactory.newAttributeSet();
        
            AttributeSet pathAttr = attributeFactory.newAttributeSet();
            // Each group is an AttributeSet stored as the value of one attribute.
            // updateAttributeSet and beforeLayoutHandler look the groups and entries up by these
            // exact names.
            layoutAttributes.add(attributeFactory.newAttribute("PATH FINDING", pathAttr));
            pathAttr.add(attributeFactory.newAttribute("Path detecting",
                    EdgeLayoutConstants.AUTO_PATH_DETECTING_DEF));
            pathAttr.add(attributeFactory.
                    newAttribute("Routing strategy", "Minimal bends", routeStrategyConstraints));
            pathAttr.add(attributeFactory.newAttribute("Minimum distance to nodes",
                    new MetricExpression(EdgeLayoutConstants.MIN_DISTANCE_TO_NODE_DEF),
                    LayoutUtil.positiveMetricExpressionValue));
            pathAttr.add(attributeFactory.newAttribute("Distance to marker",
                    new MetricExpression(EdgeLayoutConstants.MIN_DISTANCE_TO_MARKER_DEF),
                    LayoutUtil.positiveMetricExpressionValue));
            // Allowed values are Limited, Never and Always, which beforeLayoutHandler turns into
            // the tolerance.
            pathAttr.add(attributeFactory.
                    newAttribute("Consider original edge path", "Limited", bendRoundingConstraints));
            pathAttr.add(attributeFactory.newAttribute("Limit of tolerance",
                    EdgeLayoutConstants.LIMIT_OF_TOLERANCE_DEF,
                    LayoutUtil.positiveMetricExpressionValue));

            AttributeSet bridgeAttributes = attributeFactory.newAttributeSet();
            layoutAttributes.add(attributeFactory.newAttribute("BRIDGE BUILDING", bridgeAttributes));
            bridgeAttributes.add(attributeFactory.
                    newAttribute("Style", "Arc", stylesConstraint));
            bridgeAttributes.add(attributeFactory.
                    newAttribute("Footing", "Horizontal lines", footingConstraint));
            bridgeAttributes.add(attributeFactory.
                    newAttribute("Width", new MetricExpression(EdgeLayoutConstants.BRIDGE_WIDTH_DEF),
                            sizeConstraint));
            bridgeAttributes.add(attributeFactory.
                    newAttribute("Height", new MetricExpression(EdgeLayoutConstants.BRIDGE_HEIGHT_DEF),
                            sizeConstraint));

            AttributeSet overlapAttributes = attributeFactory.newAttributeSet();
            layoutAttributes.add(attributeFactory.
                    newAttribute("DISPERSING OVERLAPS", overlapAttributes));
            overlapAttributes.add(attributeFactory.
                    newAttribute("Avoid Overlaps", EdgeLayoutConstants.AVOID_OVERPLAPPING_DEF));
            overlapAttributes.add(attributeFactory.
                    newAttribute("Restriction in node area", EdgeLayoutConstants.RESTRICT_EDGES_DEF));
            overlapAttributes.add(attributeFactory.
                    newAttribute("Fork length", new MetricExpression(EdgeLayoutConstants.FORK_LENGTH_DEF),
                            LayoutUtil.positiveMetricExpressionValue));
            overlapAttributes.add(attributeFactory.
                    newAttribute("Fork offset", new MetricExpression(EdgeLayoutConstants.FORK_OFFSET_DEF),
                            LayoutUtil.positiveMetricExpressionValue));
            overlapAttributes.add(attributeFactory.
                    newAttribute("Edges Distance", new MetricExpression(EdgeLayoutConstants.EDGE_SEGMENT_DISTANCE_DEF),
                            LayoutUtil.positiveMetricExpressionValue));

            AttributeSet levelAttributes = attributeFactory.newAttributeSet();
            layoutAttributes.add(attributeFactory.
                    newAttribute("SEGMENT LEVELING", levelAttributes));
            levelAttributes.add(attributeFactory.
                    newAttribute("Segment leveling", EdgeLayoutConstants.SEGMENT_LEVELING_DEF));

            AttributeSet roundAttrs = attributeFactory.newAttributeSet();
            layoutAttributes.add(attributeFactory.newAttribute("ROUNDING BENDS", roundAttrs));
            roundAttrs.add(attributeFactory.newAttribute("Bend rounding", EdgeLayoutConstants.BEND_ROUNDING_DEF));
            roundAttrs.add(attributeFactory.newAttribute("Roundness",
                    new MetricExpression(EdgeLayoutConstants.ROUNDING_VALUE_DEF),
                    LayoutUtil.positiveMetricExpressionValue));

            AttributeSet labelAttrs = attributeFactory.newAttributeSet();
            layoutAttributes.add(attributeFactory.newAttribute("LABEL PLACEMENT", labelAttrs));
            labelAttrs.add(attributeFactory.newAttribute("Auto placement", EdgeLayoutConstants.AUTO_LABEL_PLACEMENT_DEF));
            labelAttrs.add(attributeFactory.newAttribute("Distance to edge",
                    EdgeLayoutConstants.LABEL_DISTANCE_TO_EDGE_DEF,
                    LayoutUtil.positiveMetricExpressionValue));
            labelAttrs.add(attributeFactory.newAttribute("Margin",
                    EdgeLayoutConstants.LABEL_OUTER_MARGIN_DEF,
                    LayoutUtil.positiveMetricExpressionValue));
            // The edge template stays empty.
            edgeAttributes = attributeFactory.newAttributeSet();

            // set the mutable state of the dependent attributes
            updateAttributeSet(layoutAttributes);
        }
        catch (ConstraintViolationException e) {
            errorText = "creating of attributes failed: " + e.getMessage();
        } catch (AttributeException e) {
            errorText = "creating of attributes failed: " + e.getMessage();
        }
    }

    // -----------------------------------------------------------------------------------
    // --- INTERFACE Layout methodes --------------------------------------------------
    // -----------------------------------------------------------------------------------

    /**
     * Updates the layout attributes. Handles changes inside of the layout attributes
     * that affects the mutable property of other attributes.
     * @param set the attribute set that containes all atributes, which are to be updated
     * @see com.fensanix.graph.layout.EdgeLayout#updateAttributeSet(AttributeSet)
     */
    public void updateAttributeSet(AttributeSet set) {

        // Each of the five groups must be present in set, because its lookup is dereferenced
        // directly. Entries inside a group may be missing and are then skipped.
        AttributeSet pathSet = (AttributeSet) set.get("PATH FINDING").getValue();
        boolean enable = LayoutUtil.getAttributeBooleanValue(pathSet,
                "Path detecting", false);
        Attribute toEnable = pathSet.get("Routing strategy");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = pathSet.get("Minimum distance to nodes");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = pathSet.get("Distance to marker");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = pathSet.get("Consider original edge path");
        if (toEnable != null) {
            toEnable.setMutable(enable);
            toEnable = pathSet.get("Limit of tolerance");
            if (toEnable != null) {
                String value = LayoutUtil.getAttributeStrValue(pathSet,
                        "Consider original edge path", "Limited");
                // The tolerance limit is editable only when path detecting is on and "Consider
                // original edge path" is "Limited".
                toEnable.setMutable(enable && value.equals("Limited"));
            }
        }

        AttributeSet bridgeSet = (AttributeSet) set.get("BRIDGE BUILDING").getValue();
        // Bridge size and footing are editable for any style other than None.
        enable = !LayoutUtil.getAttributeStrValue(bridgeSet, "Style", "None").equals("None");
        toEnable = bridgeSet.get("Width");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = bridgeSet.get("Height");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = bridgeSet.get("Footing");
        if (toEnable != null) toEnable.setMutable(enable);

        AttributeSet overlapSet = (AttributeSet) set.get("DISPERSING OVERLAPS").getValue();
        enable = LayoutUtil.getAttributeBooleanValue(overlapSet, "Avoid Overlaps", false);
        toEnable = overlapSet.get("Fork offset");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = overlapSet.get("Fork length");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = overlapSet.get("Edges Distance");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = overlapSet.get("Restriction in node area");
        if (toEnable != null) toEnable.setMutable(enable);

        AttributeSet bendSet = (AttributeSet) set.get("ROUNDING BENDS").getValue();
        enable = LayoutUtil.getAttributeBooleanValue(bendSet, "Bend rounding", false);
        toEnable = bendSet.get("Roundness");
        if (toEnable != null) toEnable.setMutable(enable);
        
        AttributeSet labelSet = (AttributeSet) set.get("LABEL PLACEMENT").getValue();
        enable = LayoutUtil.getAttributeBooleanValue(labelSet, "Auto placement", false);
        toEnable = labelSet.get("Distance to edge");
        if (toEnable != null) toEnable.setMutable(enable);
        toEnable = labelSet.get("Margin");
        if (toEnable != null) toEnable.setMutable(enable);
        // Placement strategy is never made editable, whatever the other label settings are.
        if ((toEnable = labelSet.get("Placement strategy")) != null)
            toEnable.setMutable(false);
    }

    /**
     * Clears current state of these layout.
     * @see com.fensanix.graph.layout.EdgeLayout#init()
     */
    public void init() {
        edgeCount = 0;
        // -1 marks a step that did not run; getReport leaves such steps out.
        overlapTime = pathFindingTime = totalTime = -1;
        bendTime = bridgeTime = labelTime = levelingTime = -1;
        errorText = "";
    }


    // -----------------------------------------------------------------------------------
    // --- INTERFACE EdgeLayout methodes --------------------------------------------
    // -----------------------------------------------------------------------------------

    /**
     * Returns the name of the layouter.
     * This name can be used for button labels.
     * @return the name of this layouter
     * @see com.fensanix.graph.layout.EdgeLayout#getName()
     */
    public String getName() {
        return "Edge Layout";
    }

    /**
     * Sets the current attribute set.
     * @param attrs an attribute set which contains attributes which change the layout
     * behavior
     * @see com.fensanix.graph.layout.EdgeLayout#useAttribute(AttributeSet)
     */
    public void useAttribute(AttributeSet attrs) {
        if (attrs == null)
            errorText = "The parameter 'useAttribute' in the methode useAttribute cannot be null";
        // rename attributes with outdated names
        LayoutUtil.changeAttribute(attrs, "distance to marker", "Distance to marker");
        LayoutUtil.changeAttribute(attrs, "Wdith", "Width");
        // The set is kept by reference. beforeLayoutHandler reads its groups, so a non-null set
        // must be given before that runs.
        attributes = attrs;
    }

    /**
     * Reads the layout settings from the current attribute set
     * and starts the time measurement.
     * @see com.fensanix.graph.layout.EdgeLayout#beforeLayoutHandler()
     */
    public void beforeLayoutHandler() {
        // Holds the start timestamp until afterLayoutHandler turns it into the duration.
        totalTime = System.currentTimeMillis();

        /**
         *  path finding
         */
        // number of pixels, that an edge must be away from the end of his node
        AttributeSet pathSet = (AttributeSet) attributes.get("PATH FINDING").getValue();
        minNodeDistance = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                pathSet, "Minimum distance to nodes", EdgeLayoutConstants.DEFAULT_ZERO_LENGTH));
        // number of pixels, that an edge must be away from an edge end marker
        markerDistance = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                pathSet, "Distance to marker", EdgeLayoutConstants.MIN_DISTANCE_TO_MARKER_DEF));

        pathSet = (AttributeSet) attributes.get("PATH FINDING").getValue();
        pathDetecting = LayoutUtil.getAttributeBooleanValue(pathSet, "Path detecting",
                false);
        // tolerance stays 0 (stored paths kept) when path detecting is off. "Always" also leaves
        // it at 0, "Never" turns the path cache off with -1, and "Limited" uses the converted
        // limit.
        tolerance = 0;
        if (pathDetecting) {
            String value;
            if ((value = LayoutUtil.getAttributeStrValue(pathSet,
                    "Consider original edge path", "Limited")).equals("Never"))
            {
                tolerance = -1;
            } else if (value.equals("Limited")) {
                tolerance = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                        pathSet, "Limit of tolerance", EdgeLayoutConstants.LIMIT_OF_TOLERANCE_DEF));
            }
            // Read only with path detecting on; planPaths uses it only in that case.
            routingStrategy = LayoutUtil.getAttributeStrValue(pathSet, "Routing strategy", "Minimal bends");
        }

        /**
         *   Segment leveling
         */
        AttributeSet levelAttrs = (AttributeSet) attributes.get("SEGMENT LEVELING").getValue();
        segmentLeveling = LayoutUtil.getAttributeBooleanValue(levelAttrs, "Segment leveling",
                false);

        /**
         *  overlaps dispersing
         */
        AttributeSet overlapSet = (AttributeSet) attributes.get("DISPERSING OVERLAPS").getValue();
        avoidOverlaps = LayoutUtil.getAttributeBooleanValue(overlapSet,
                "Avoid Overlaps", false);
        // Fork and distance settings are read only when overlap avoidance is on; otherwise the
        // fields keep their values from an earlier run.
        if (avoidOverlaps) {
            restrictEdges = LayoutUtil.getAttributeBooleanValue(overlapSet,
                    "Restriction in node area", false);

            // number of pixels, that must be between each end of a fork
            forkOffset = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                    overlapSet, "Fork offset", EdgeLayoutConstants.DEFAULT_ZERO_LENGTH));
            // number of pixels, that a z line is long
            forkLength = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                    overlapSet, "Fork length", EdgeLayoutConstants.DEFAULT_ZERO_LENGTH));
            // specifies the minimum distance between two edges
            edgeDistance = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                    overlapSet, "Edges Distance", EdgeLayoutConstants.DEFAULT_ZERO_LENGTH));
        }

        /**
         * bridge building
         */
        AttributeSet bridgeSet = (AttributeSet) attributes.get("BRIDGE BUILDING").getValue();
        bridgeStyle = LayoutUtil.getAttributeStrValue(bridgeSet, "Style", "None");
        // Bridge sizes and footing are read only for a style other than None; otherwise the
        // earlier values remain.
        if (!bridgeStyle.equals("None")) {
            bridgeWidth = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                    bridgeSet, "Width", EdgeLayoutConstants.BRIDGE_WIDTH_DEF));
            bridgeHeight = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                    bridgeSet, "Height", EdgeLayoutConstants.BRIDGE_HEIGHT_DEF));
            footing = LayoutUtil.getAttributeStrValue(bridgeSet, "Footing", "Horizontal lines");
        }

        /**
         *  bend smoothing
         */
        AttributeSet bendSet = (AttributeSet) attributes.get("ROUNDING BENDS").getValue();
        bendRounding = LayoutUtil.getAttributeBooleanValue(bendSet, "Bend rounding", false);
        // Roundness is read only with bend rounding on; otherwise the earlier value remains.
        if (bendRounding) {
            roundness = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(
                    bendSet, "Roundness", EdgeLayoutConstants.DEFAULT_ZERO_LENGTH));
        }

        /**
         *  label placement
         */         
        AttributeSet labelSet = (AttributeSet) attributes.get("LABEL PLACEMENT").getValue();
        // Unlike the other switches, auto placement defaults to on.
        autoLabelPlacement = LayoutUtil.getAttributeBooleanValue(labelSet, "Auto placement",
                true);
        labelDistance = LayoutUtil.convertMetricValue(LayoutUtil.
                getAttributeMetricValue(labelSet, "Distance to edge",
                EdgeLayoutConstants.LABEL_DISTANCE_TO_EDGE_DEF));
        labelMargin = LayoutUtil.convertMetricValue(LayoutUtil.getAttributeMetricValue(labelSet,
                "Margin", EdgeLayoutConstants.LABEL_OUTER_MARGIN_DEF));
        // Any value other than "First fit" selects strategy 1 in placeLabels.
        labelStrategy = LayoutUtil.getAttributeStrValue(labelSet, "Placement strategy", "Best fit");
    }

    public boolean storePreferEdgePoints(ArrayList edges) {
        // A null list clears the whole cache and returns false.
        if (edges == null) {
            storedEdges.clear();
            return false;
        }
        for (int i = 0; i < edges.size(); ++i) {
            // Each edge replaces its earlier cache entry.
            storePreferEdgePoints((LayoutableEdge) edges.get(i), true);
        }
        return true;
    }

    public boolean storePreferEdgePoints(LayoutableEdge edge, boolean removeOlder) {
        // With tolerance -1 ("Never"), nothing is stored or removed. tolerance comes from the last
        // beforeLayoutHandler call and is 0 before the first one.
        if (tolerance != -1) {
            Long id = new Long(edge.getUniqueID());
            if (removeOlder) {
                storedEdges.remove(id);
            }
            // Edges with only their two endpoints are not cached. With removeOlder, their former
            // entry is gone after this call, so such an edge is rearranged later instead of
            // restored.
            if (edge.getCoordinateCount() > 2) {
                storedEdges.put(id, new StoredEdgeInfo(edge));
            }
        }
        return true;
    }

    /**
     * Rearranges the passed edge set to prevent crossings.
     * @param edges the edge maps of the edges, that have to be layouted
     * @param mapElements the bounds of the nodes as int arrays, with the node id at index 4
     * @param boundary the boundary which must never be exceeded
     * in layouting
     * @see com.fensanix.graph.layout.EdgeLayout#relayout(ArrayList, ArrayList, Boundary)
     */
    public boolean relayout(ArrayList edges, ArrayList mapElements, Boundary boundary) {

        doLayout(edges, mapElements, boundary);
        return true;
    }

    /**
     * Finishes the time measurement of the layout.
     * @see com.fensanix.graph.layout.EdgeLayout#afterLayoutHandler()
     */
    public void afterLayoutHandler() {
        totalTime = System.currentTimeMillis() - totalTime;
    }

    /**
     * Returns the layout attributes that are required for the layout.
     * This attributes should be placed on the default panel.
     * @return the attributes
     * @see com.fensanix.graph.layout.EdgeLayout#getLayoutAttributesTemplate()
     */
    public AttributeSet getLayoutAttributesTemplate() {
        return layoutAttributes;
    }

    /**
     * Returns the edge attributes that are required for the layout.
     * This attributes should be placed near the edges.
     * @return the attributes
     * @see com.fensanix.graph.layout.EdgeLayout#getEdgeAttributesTemplate()
     */
    public AttributeSet getEdgeAttributesTemplate() {
        return edgeAttributes;
    }

    /**
     * Returns true, if there are errors, else false.
     * @return the error state
     * @see com.fensanix.graph.layout.EdgeLayout#error()
     */
    public boolean error() {
        return (errorText.length() > 0);
    }

    /**
     * Returns a message that describes the current error state.
     * @return the error message
     * @see com.fensanix.graph.layout.EdgeLayout#getErrorMessage()
     */
    public String getErrorMessage() {
        // we have no very complicated logic, so it does not makes much sence to
        // return a good description at moment.
        return null;
    }

    /**
     * Returns some statistics about this edge layout.
     *
     * Providing from this are:
     *  * what layout steps were meaked
     *  * how long it took them
     * @return the profiling statistics
     * @see com.fensanix.graph.layout.EdgeLayout#getReport()
     */
    public AttributeSet getReport() {
        AttributeFactory attrFactory = AttributeFactory.newInstance();
        AttributeSet report = attrFactory.newAttributeSet();
        try {
            report.add(attrFactory.newAttribute("Arranging edges", ""));
            report.add(attrFactory.newAttribute("   - number of edges", new Integer(edgeCount)));
            if (pathFindingTime != -1) {
                report.add(attrFactory.newAttribute("Path finding", ""));
                report.add(attrFactory.newAttribute("   - number of hindrance ", new Integer(hindranceCount)));
                // Times are truncated to int milliseconds.
                report.add(attrFactory.newAttribute("   - time / ms", new Integer((int) pathFindingTime)));
            }
            if (labelTime != -1) {
                report.add(attrFactory.newAttribute("Labeling", ""));
                // The time labels differ only in trailing spaces, which keeps every entry name in
                // the report distinct.
                report.add(attrFactory.newAttribute("   - time / ms  ", new Integer((int) labelTime)));
            }
            if (bridgeTime != -1) {
                report.add(attrFactory.newAttribute("Bridge building", ""));
                report.add(attrFactory.newAttribute("   - number of bridges ", new Integer(bridgeCount)));
                report.add(attrFactory.newAttribute("   - time / ms   ", new Integer((int) bridgeTime)));
            }
            if (levelingTime != -1) {
                report.add(attrFactory.newAttribute("Segment leveling", ""));
                report.add(attrFactory.newAttribute("   - time / ms    ", new Integer((int) levelingTime)));
            }
            if (overlapTime != -1) {
                report.add(attrFactory.newAttribute("Segment separating", " "));
                report.add(attrFactory.newAttribute("   - number of overlaps", new Integer(overlapCount)));
                report.add(attrFactory.newAttribute("   - time / ms     ", new Integer((int) overlapTime)));
            }
            if (bendTime != -1) {
                report.add(attrFactory.newAttribute("Rounding bends", ""));
                report.add(attrFactory.newAttribute("   - number of bends", new Integer(bendCount)));
                report.add(attrFactory.newAttribute("   - time / ms      ", new Integer((int) bendTime)));
            }
            report.add(attrFactory.newAttribute(" ", ""));
            // totalTime is a duration only after afterLayoutHandler; before that it holds the
            // start timestamp.
            report.add(attrFactory.newAttribute("Total time", new Integer((int) totalTime)));
        }
        catch (ConstraintViolationException e) {
            errorText = e.getMessage();
        }
        catch (AttributeException e) {
            errorText = e.getMessage();
        }
        return report;
    }

    /**
     * Does the initiation of the collision avoidance calculations by solving the shortest path problem.
     * @param elements the edges, that has to be layouted
     * @param vertexList the bounds of the nodes
     */
    private void planPaths(EdgeElement[] elements, ArrayList vertexList) {

        if (pathDetecting) {
            pathFindingTime = System.currentTimeMillis();
            PathPlanner pathDetector = new PathPlanner();
            // Any strategy other than "Quick" or "Shortest path" uses MINIMIZED_BEND.
            if (routingStrategy.equals("Quick"))
                pathDetector.strategy = PathPlanner.QUICK_SEARCH;
            else if (routingStrategy.equals("Shortest path"))
                pathDetector.strategy = PathPlanner.SHORTEST_PATH;
            else pathDetector.strategy = PathPlanner.MINIMIZED_BEND;
            hindranceCount = pathDetector.getPath(elements, vertexList);
            pathFindingTime = System.currentTimeMillis() - pathFindingTime;
        }
    }

    /**
     * leveles all found nodes and edges
     * @param elements the edges
     * @param vertexList the vertices
     */
    private void levelSegments(EdgeElement[] elements, ArrayList vertexList) {

        if (segmentLeveling) {
            levelingTime = System.currentTimeMillis();
            SegmentLeveler leveler = new SegmentLeveler();
            // When this runs, the node bounds in vertexList already include the margins added by
            // applyMargins.
            leveler.minDistanceToNode = 0;
            leveler.arrange(elements, vertexList);
            levelingTime = System.currentTimeMillis() - levelingTime;
        }
    }

    private void separateEdges(EdgeElement[] elements, ArrayList vertexList, Boundary boundary) {

        if (avoidOverlaps) {
            overlapTime = System.currentTimeMillis();
            EdgeSeparator separator = new EdgeSeparator();
            separator.restrictEdges = restrictEdges;
            overlapCount = separator.expand(elements, vertexList, edgeDistance, forkOffset, forkOffset, forkLength);
            overlapTime = System.currentTimeMillis() - overlapTime;
        }
    }

    private int buildBridges2(EdgeElement[] elements) {

        // The count is reset on every call. With style None, bridgeTime keeps -1 and the report
        // omits bridges.
        bridgeCount = 0;
        if (!bridgeStyle.equals("None")) {
            bridgeTime = System.currentTimeMillis();
            bridgeCount = new BridgeBuilder().buildBridges(elements, bridgeStyle, bridgeWidth, bridgeHeight,
                    footing.equals("Vertical lines"));
            bridgeTime = System.currentTimeMillis() - bridgeTime;
        }
        return bridgeCount;
    }

    private void roundBends2(EdgeElement[] elements) {

        // A roundness of 0 skips rounding even when rounding is switched on.
        if (bendRounding && roundness > 0) {
            bendTime = System.currentTimeMillis();
            bendCount = new BendSmoother().roundBends(elements, roundness);
            bendTime = System.currentTimeMillis() - bendTime;
        }
    }

    private void placeLabels(EdgeElement[] elements, ArrayList vertexList) {

        // Runs on every layout, also with auto placement off; the flag is passed on to
        // arrangeLabels.
        LabelPlacement placer = new LabelPlacement();
        placer.strategy = (labelStrategy.equals("First fit") ? 0 : 1);
        placer.distanceToLine = labelDistance;
        placer.distanceBetweenLabels = labelMargin;
        labelTime = System.currentTimeMillis();
        placer.arrangeLabels(elements, vertexList, autoLabelPlacement);
        labelTime = System.currentTimeMillis() - labelTime;
    }

    private final Coordinate[] getStoredCoordinates(LayoutableEdge le) {
        if (tolerance != -1) {
            StoredEdgeInfo sedge = (StoredEdgeInfo) storedEdges.get(new Long(le.getUniqueID()));
            // A cached path is used only for the same id, the same source and target node objects
            // and the same type. The cached array itself is returned; adaptStoredCoordinates
            // copies it before any change.
            if (sedge != null && sedge.isValidEdge(le)) {
                return sedge.coords;
            }
        }
        return null;
    }

    private final boolean hasEndpoints(LayoutableEdge le) {
        return (le.getSourceNode() != null && le.getTargetNode() != null && !le.isDetached());
    }

    private void updateEndpoints(LayoutableEdge le) {
        // Detached edges keep their coordinates. Otherwise each end that has a node moves to that
        // node's port coordinate.
        if (!le.isDetached()) {
            Coordinate coord;
            LayoutableNode n = le.getSourceNode();
            if (n != null) {
            	coord = n.getPortCoordinate(le.getSourcePortId());
                le.setCoordinateAt(0, coord);
            }
            if ((n = le.getTargetNode()) != null) {
            	coord = n.getPortCoordinate(le.getTargetPortId());
                le.setCoordinateAt(le.getCoordinateCount() - 1, coord);
            }
        } else return;
    }

    /**
     * Arranges the edges of the passed edge maps.
     */
    private final void doLayout(ArrayList edges, ArrayList mapElements, Boundary boundary) {

        int elementCount = 0;
        int obstacleCounter = 0;
        Coordinate oldLabelPosition = null;
        BendSmoother smoother = new BendSmoother();
        SimpleEdgeLayouter edgeArranger = new SimpleEdgeLayouter();

        // Sized for all edges. Only connected edges of type 2 become elements; the rest are
        // arranged here and written straight back to their edge.
        EdgeElement[] elements = new EdgeElement[edges.size()];

        for (int i = 0; i < edges.size(); ++i) {
            LayoutableEdge le = ((EdgeMap) edges.get(i)).edge;
            // Endpoints are moved to the current ports first, so the stored-path comparison and
            // the arrangement both see the current node positions.
            updateEndpoints(le);
            boolean connected = hasEndpoints(le);
            // Type 2 is handled as an edge with endpoints on parallel sides; every other type as
            // diagonal.
            boolean parallel = ((EdgeMap) edges.get(i)).type == 2;
            if (connected) {
                Coordinate[] coordinates = getStoredCoordinates(le);
                if (parallel) {
                    // endpoints on parallel side
                    if (coordinates != null) // use old edge geometry e.g. with fork
                    {
                        coordinates = adaptStoredCoordinates(le, parallel, coordinates, le.getCoordinates());
                    }
                    // coordinates may be null here. Such elements get their path later, once the
                    // node margins are known.
                    EdgeElement element = new EdgeElement(le, ((EdgeMap) edges.get(i)).offset, coordinates);
                    element.sourceDirection = LayoutUtil.getEdgeDirection(le, true);
                    element.targetDirection = LayoutUtil.getEdgeDirection(le, false);
                    elements[elementCount++] = element;
                } else {
                    // endpoints on diagonal side
                    if (coordinates != null) // use old edge geometry e.g. with fork
                    {
                        coordinates = adaptStoredCoordinates(le, parallel, coordinates, le.getCoordinates());
                    } else // do simple arrangment
                    {
                        // Without a stored path, a diagonal edge is arranged directly. Each end
                        // keeps at least minNodeDistance, or its marker size if that is larger.
                        coordinates = edgeArranger.getArrangedCoords(le,
                                le.getCoordinates(), Math.max(le.getMarkerBeginSize(), minNodeDistance),
                                Math.max(le.getMarkerEndSize(), minNodeDistance), 1);
                    }
                    le.setCoordinates(coordinates);
                }
            } else {
                // Unconnected edges are rearranged only when diagonal and attached, or when
                // parallel with a diagonal end segment.
                if ((!parallel && !le.isDetached()) || (parallel && hasDiagonalEnd(le))) {
                    edgeArranger.minDistanceToMarker = markerDistance + 2;
                    le.setCoordinates(edgeArranger.getArrangedCoords(le,
                            le.getCoordinates(), Math.max(le.getMarkerBeginSize(), minNodeDistance),
                            Math.max(le.getMarkerEndSize(), minNodeDistance), parallel ? 2 : 1));
                }
                // Unconnected parallel edges never become elements, so roundBends2 does not reach
                // them; their bends are rounded here.
                if (parallel && !connected && bendRounding && roundness > 0) {
                    smoother.roundBends(le, roundness);
                }
            }
        }
        // truncate array
        if (elementCount < edges.size()) {
            // Shrinks the array so later steps can use elements.length as the element count.
            EdgeElement[] ne = new EdgeElement[elementCount];
            System.arraycopy(elements, 0, ne, 0, elementCount);
            elements = ne;
        }

        // Sorts mapElements by node id in place; every later step sees the sorted list.
        int[][] nodeMargins = computeMargins(elements, mapElements);

        // Must follow computeMargins, because it uses hs, ht and the margins of each element's
        // source and target sides.
        for (int i = 0; i < elementCount; ++i) {
            if (elements[i].coords == null) {
                edgeArranger.minDistanceToMarker = 2;
                LayoutableEdge le = elements[i].ledge;
                le.setCoordinates(edgeArranger.getArrangedCoords(le,
                        le.getCoordinates(), nodeMargins[elements[i].hs][directionIndex(elements[i].sourceDirection)],
                        nodeMargins[elements[i].ht][directionIndex(elements[i].targetDirection)], 2));
                elements[i].updateCoordinates();
            }
        }

        // do the layout
        if (elementCount > 0) {
            //  correct the source and target x/y's
            applyMargins(elements, mapElements, nodeMargins);

            //  now do the path planning
            planPaths(elements, mapElements);

            //  now do the segment leveling
            levelSegments(elements, mapElements);

            //  now do the edge separation
            separateEdges(elements, mapElements, boundary);

            //  clamp the edges to the boundary
            clampToBoundary(elements, boundary);

            //	now place markers again.
            applyMarkerOffsets(elements);
            //  now do the label placement
            placeLabels(elements, mapElements);
            //	now bridge the intersections
            buildBridges2(elements);
            //	now round the angles
            roundBends2(elements);
            // Runs only when there is at least one element. The label location is read before
            // release(), then reduced by the element's X and Y offsets before layoutLabel.
            for (int i = 0; i < elements.length; ++i) {

                Coordinate coords = elements[i].ledge.getLabelLocation();

                elements[i].release();
                coords.components[0] -= elements[i].getOffsetX();
                coords.components[1] -= elements[i].getOffsetY();
                elements[i].ledge.layoutLabel(coords);
            }
        }
    }


    /**
     * Finds the needet free space around the nodes, where the edges and their markers belong to.
     * @param elements the EdgeElement data structure, which may be changed by the layouting
     * @param vertexList the bounds of the nodes, which get sorted by node id
     * @return the margin of free space, where edges can lay.
     * For each node there must be 4 values of margin
     */
    private int[][] computeMargins(EdgeElement[] elements, ArrayList vertexList) {

        // One row per node, in vertexList order after the sort below. Columns 0..3 are the sides
        // of directions 1..4, as mapped by directionIndex.
        int[][] nodeMargins = new int[vertexList.size()][4];

        // Insertion sort of the caller's list by the node id at index 4, in place. findIndexById
        // relies on this ascending order, and applyMargins relies on the rows of the margin table
        // matching it. Equal ids keep their relative order.
        for (int i = 1; i < vertexList.size(); i++) {
            // array to be sorted
            if (((int[]) vertexList.get(i))[4] < ((int[]) vertexList.get(i - 1))[4]) {
                int j;
                int[] nodeBounds = (int[]) vertexList.get(i);
                for (j = i - 1; j >= 0 && nodeBounds[4] < ((int[]) vertexList.get(j))[4]; j--)
                    vertexList.set(j + 1, vertexList.get(j));
                vertexList.set(j + 1, nodeBounds);
            }
        }

        for (int i = 0; i < elements.length; i++) {
            // determine the node at the source of the element
            int hs = findIndexById(vertexList, elements[i].ledge.getInnerSourceNode().getUniqueID());
            // An element whose inner node is missing from vertexList gets no hs or ht and adds no
            // margin.
            if (hs != -1) {
                elements[i].hs = hs;
                int markerSize = elements[i].ledge.getMarkerBeginSize();
                if (markerSize > 0) {
                    // A side's margin is its largest marker plus markerDistance. Example: markers
                    // 6 and 8 with markerDistance 3 give 11.
                    markerSize = markerSize + markerDistance;
                    int[] node = (int[]) vertexList.get(hs);
                    int ods = directionIndex(elements[i].sourceDirection);
                    nodeMargins[hs][ods] = Math.max(nodeMargins[hs][ods], markerSize);
                }
            }
            // determine the node at the target of the element
            int ht = findIndexById(vertexList, elements[i].ledge.getInnerTargetNode().getUniqueID());
            if (ht != -1) {
                elements[i].ht = ht;
                int markerSize = elements[i].ledge.getMarkerEndSize();
                if (markerSize > 0) {
                    markerSize = markerSize + markerDistance;
                    int[] node = (int[]) vertexList.get(ht);
                    int ods = directionIndex(elements[i].targetDirection);
                    nodeMargins[ht][ods] = Math.max(nodeMargins[ht][ods], markerSize);
                }
            }
        }

        //  expand the margins to the minimum size
        for (int i = 0; i < nodeMargins.length; i++) {
            // Every side gets at least minNodeDistance, including sides without markers. Example:
            // with minNodeDistance 15, the 11 above becomes 15.
            nodeMargins[i][0] = Math.max(nodeMargins[i][0], minNodeDistance);
            nodeMargins[i][1] = Math.max(nodeMargins[i][1], minNodeDistance);
            nodeMargins[i][2] = Math.max(nodeMargins[i][2], minNodeDistance);
            nodeMargins[i][3] = Math.max(nodeMargins[i][3], minNodeDistance);
        }
        return nodeMargins;
    }

    /**
      * Finds the index in the ArrayList where the ID matches the passed id.
      * @return the array index if matching was succesful or -1, if no matching ID is found
      */
    private int findIndexById(ArrayList list, long id) {

        // Binary search on index 4, so the list must be sorted ascending by that id. With
        // duplicate ids, any one of them may be returned. The long id is compared with the int
        // stored at index 4.
        int bottom = 0, top = list.size() - 1, middle;
        while (top >= bottom) {
            middle = (bottom + top) / 2;
            if (((int[]) list.get(middle))[4] == id) return middle;
            if (((int[]) list.get(middle))[4] > id) top = middle - 1;
            else bottom = middle + 1;
        }
        return -1;
    }


    /**
     * correct the source and target x/y's for the given direction and thier given marker sizes
     * @param elements  the EdgeElement data structure, which may be changed by the layouting
     * @param margins  the margins around a node, that can be used by an edge
     * to reach alignment with the "oppenents"
     */
    private void applyMargins(EdgeElement[] elements, ArrayList vertexList, int[][] margins) {

        // An empty element list leaves the node bounds unchanged.
        if (elements.length == 0) return;

        // Node bounds are enlarged in place, so planPaths, levelSegments and separateEdges route
        // around the margins as part of the node. node[0] and node[1] shrink by the margins of
        // directions 1 and 3; node[2] and node[3] grow by those of directions 2 and 4. margins[i]
        // must belong to vertexList.get(i), which holds in the order computeMargins sorted it
        // into.
        for (int i = 0; i < margins.length; i++) {
            int node[] = (int[]) vertexList.get(i);
            node[0] -= margins[i][0];
            node[1] -= margins[i][2];
            node[2] += margins[i][1];
            node[3] += margins[i][3];
        }

        int marginX = 0;
        for (int i = 0; i < elements.length; i++) {
            LayoutableNode source = elements[i].ledge.getSourceNode();
            LayoutableNode innerSource = elements[i].ledge.getInnerSourceNode();
            // apply to source
            switch (elements[i].sourceDirection) {
                // Direction 1 moves the start point left by the side's margin. When the edge
                // starts on its outer node, the distance from the port to the box's left edge is
                // added so the point clears the node. Example: port X 40, box left 30 and margin
                // 11 give marginX 21 and a start X of 19. The final marginX becomes
                // beginMarkerSize, which applyMarkerOffsets uses to move the point back.
                case 1:
                    marginX = margins[elements[i].hs][0];
                    if (source == innerSource)
                        marginX += (source.getPortCoordinate(elements[i].ledge.getSourcePortId()).getX() -
                                source.getBoundingBox(0).coordsX[0]);
                    // A first segment perpendicular to the exit side is moved together with the
                    // start point, so it stays axis-parallel.
                    if (elements[i].coords[0].components[0] == elements[i].coords[1].components[0])
                        elements[i].coords[1].components[0] -= marginX;
                    elements[i].coords[0].components[0] -= marginX;
                    break;
                case 2:
                    marginX = margins[elements[i].hs][1];
                    if (source == innerSource)
                        marginX += (source.getBoundingBox(0).coordsX[1] -
                                source.getPortCoordinate(elements[i].ledge.getSourcePortId()).getX());
                    if (elements[i].coords[0].components[0] == elements[i].coords[1].components[0])
                        elements[i].coords[1].components[0] += marginX;
                    elements[i].coords[0].components[0] += marginX;
                    break;
                case 3:
                    marginX = margins[elements[i].hs][2];
                    if (source == innerSource)
                        marginX += (source.getPortCoordinate(elements[i].ledge.getSourcePortId()).getY() -
                                source.getBoundingBox(0).coordsY[0]);
                    if (elements[i].coords[0].components[1] == elements[i].coords[1].components[1])
                        elements[i].coords[1].components[1] -= marginX;
                    elements[i].coords[0].components[1] -= marginX;
                    break;
                case 4:
                    marginX = margins[elements[i].hs][3];
                    if (source == innerSource)
                        marginX += (source.getBoundingBox(0).coordsY[1] -
                                source.getPortCoordinate(elements[i].ledge.getSourcePortId()).getY());
                    if (elements[i].coords[0].components[1] == elements[i].coords[1].components[1])
                        elements[i].coords[1].components[1] += marginX;
                    elements[i].coords[0].components[1] += marginX;
                    break;
            }
            // set the begin marker offset (to be applied later)
            if (elements[i].sourceDirection != 0)
                elements[i].beginMarkerSize = marginX;
            else
                elements[i].beginMarkerSize = elements[i].beginMarkerSize + markerDistance; // for diagonal lines only

            // apply to target
            LayoutableNode target = elements[i].ledge.getTargetNode();
            LayoutableNode innerTarget = elements[i].ledge.getInnerTargetNode();
            // The target cases below need at least two points per element.
            int coordCount = elements[i].coords.length;
            switch (elements[i].targetDirection) {
                case 1:
                    // Mirrors the source side. The last point, and the second-to-last if
                    // perpendicular, moves out by the target side's margin plus the port-to-box
                    // distance. The final marginX becomes endMarkerSize.
                    marginX = margins[elements[i].ht][0];
                    if (target == innerTarget)
                        marginX += (target.getPortCoordinate(elements[i].ledge.getTargetPortId()).getX() -
                                target.getBoundingBox(0).coordsX[0]);
                    if (elements[i].coords[coordCount - 1].components[0] == elements[i].coords[coordCount - 2].components[0])
                        elements[i].coords[coordCount - 2].components[0] -= marginX;
                    elements[i].coords[coordCount - 1].components[0] -= marginX;
                    break;
                case 2:
                    marginX = margins[elements[i].ht][1];
                    if (target == innerTarget)
                        marginX += (target.getBoundingBox(0).coordsX[1] -
                                target.getPortCoordinate(elements[i].ledge.getTargetPortId()).getX());
                    if (elements[i].coords[coordCount - 1].components[0] == elements[i].coords[coordCount - 2].components[0])
                        elements[i].coords[coordCount - 2].components[0] += marginX;
                    elements[i].coords[coordCount - 1].components[0] += marginX;
                    break;
                case 3:
                    marginX = margins[elements[i].ht][2];
                    if (target == innerTarget)
                        marginX += (target.getPortCoordinate(elements[i].ledge.getTargetPortId()).getY() -
                                target.getBoundingBox(0).coordsY[0]);
                    if (elements[i].coords[coordCount - 1].components[1] == elements[i].coords[coordCount - 2].components[1])
                        elements[i].coords[coordCount - 2].components[1] -= marginX;
                    elements[i].coords[coordCount - 1].components[1] -= marginX;
                    break;
                case 4:
                    marginX = margins[elements[i].ht][3];
                    if (target == innerTarget)
                        marginX += (target.getBoundingBox(0).coordsY[1] -
                                target.getPortCoordinate(elements[i].ledge.getTargetPortId()).getY());
                    if (elements[i].coords[coordCount - 1].components[1] == elements[i].coords[coordCount - 2].components[1])
                        elements[i].coords[coordCount - 2].components[1] += marginX;
                    elements[i].coords[coordCount - 1].components[1] += marginX;
                    break;
            }
            // set the end marker offset (to be applied later)
            if (elements[i].targetDirection != 0)
                elements[i].endMarkerSize = marginX;
            else
                elements[i].endMarkerSize = elements[i].endMarkerSize + markerDistance; // for diagonal lines only

        } // end for
    }

    //----------------------------------------------------------------------------------
    //----- Final Step ------------------------------------------------------
    //----------------------------------------------------------------------------------
    // Moves the start and end points of the elements by their begin and end marker sizes.
    private void applyMarkerOffsets(EdgeElement[] elements) {

        // Reverses the endpoint shift of applyMargins once path finding, leveling, separation and
        // clamping are done. Each end moves back toward its node by its stored marker size, in the
        // opposite direction. Example: direction 1 moved the start 21 pixels left, so here it gets
        // +21. Ends with an offset of 0 stay as they are.
        for (int i = 0; i < elements.length; i++) {
            int offset;
            // add beginMarker offset to x/y of the start point
            if ((offset = elements[i].beginMarkerSize) != 0)
            {
                // Direction 0 and any value outside 1..4 leave the start point unchanged.
                switch (elements[i].sourceDirection) {
                    case 1:
                        // fall through
                    case 2:
                        // If the first segment runs perpendicular to the exit side, the start
                        // point cannot slide along it. A copy of the first point is prepended
                        // instead, and its X is set to the edge's start X plus the element's X
                        // offset. This adds a short horizontal stub at the node.
                        if (elements[i].coords[0].getX() == elements[i].coords[1].getX()) {
                            Coordinate[] coords = new Coordinate[elements[i].coords.length + 1];
                            System.arraycopy(elements[i].coords, 0, coords, 1, elements[i].coords.length);
                            coords[0] = new Coordinate(coords[1]);
                            elements[i].coords = coords;
                            Coordinate pos = elements[i].ledge.getCoordinateAt(0);
                            // set X value to the same as the endpoint to the offset later
                            elements[i].coords[0].components[0] = pos.getX();
                            if (elements[i].offset != null)
                                elements[i].coords[0].components[0] = elements[i].coords[0].components[0] + elements[i].offset[0];
                        } else if (elements[i].sourceDirection == 1)
                            elements[i].coords[0].components[0] = elements[i].coords[0].components[0] + offset;
                        else
                            elements[i].coords[0].components[0] = elements[i].coords[0].components[0] - offset;
                        break;
                    case 3:
                        // fall through
                    case 4:
                        // Same for the top and bottom sides: a vertical stub is prepended, using
                        // the edge's start Y plus the element's Y offset.
                        if (elements[i].coords[0].getY() == elements[i].coords[1].getY()) {
                            Coordinate[] coords = new Coordinate[elements[i].coords.length + 1];
                            System.arraycopy(elements[i].coords, 0, coords, 1, elements[i].coords.length);
                            coords[0] = new Coordinate(coords[1]);
                            elements[i].coords = coords;
                            Coordinate pos = elements[i].ledge.getCoordinateAt(0);
                            // set Y value to the same as the endpoint to the offset later
                            elements[i].coords[0].components[1] = pos.getY();
                            if (elements[i].offset != null)
                                elements[i].coords[0].components[1] = elements[i].coords[0].components[1] + elements[i].offset[1];
                        } else if (elements[i].sourceDirection == 3)
                            elements[i].coords[0].components[1] = elements[i].coords[0].components[1] + offset;
                        else
                            elements[i].coords[0].components[1] = elements[i].coords[0].components[1] - offset;
                        break;
                }
            }

            // add endMarker offset to x/y of the end point
            if ((offset = elements[i].endMarkerSize) != 0)
            {
                switch (elements[i].targetDirection) {
                    case 1:
                        // fall through
                    case 2:
                        // At the target end a copy of the last point is appended instead. Its X
                        // comes from the edge's last coordinate shifted by getOffsetX().
                        if (elements[i].coords[elements[i].coords.length - 1].getX() ==
                                elements[i].coords[elements[i].coords.length - 2].getX()) {
                            Coordinate[] coords = new Coordinate[elements[i].coords.length + 1];
                            System.arraycopy(elements[i].coords, 0, coords, 0, elements[i].coords.length);
                            coords[elements[i].coords.length] = new Coordinate(coords[elements[i].coords.length - 1]);
                            elements[i].coords = coords;
                            Coordinate pos = elements[i].ledge.getCoordinateAt(
                                    elements[i].ledge.getCoordinateCount() - 1);
                            pos.components[0] = pos.components[0] + elements[i].getOffsetX();
                            elements[i].coords[elements[i].coords.length - 1].components[0] = pos.getX();
                        } else if (elements[i].targetDirection == 1)
                            elements[i].coords[elements[i].coords.length - 1].components[0] =
                                    elements[i].coords[elements[i].coords.length - 1].components[0] + offset;
                        else
                            elements[i].coords[elements[i].coords.length - 1].components[0] =
                                    elements[i].coords[elements[i].coords.length - 1].components[0] - offset;
                        break;
                    case 3:
                        // fall through
                    case 4:
                        // Vertical counterpart of the target stub, shifted by getOffsetY().
                        if (elements[i].coords[elements[i].coords.length - 1].getY() ==
                                elements[i].coords[elements[i].coords.length - 2].getY()) {
                            Coordinate[] coords = new Coordinate[elements[i].coords.length + 1];
                            System.arraycopy(elements[i].coords, 0, coords, 0, elements[i].coords.length);
                            coords[elements[i].coords.length] = new Coordinate(coords[elements[i].coords.length - 1]);
                            elements[i].coords = coords;
                            Coordinate pos = elements[i].ledge.getCoordinateAt(
                                    elements[i].ledge.getCoordinateCount() - 1);
                            pos.components[1] = pos.components[1] + elements[i].getOffsetY();
                            elements[i].coords[elements[i].coords.length - 1].components[1] = pos.getY();
                        } else if (elements[i].targetDirection == 3)
                            elements[i].coords[elements[i].coords.length - 1].components[1] =
                                    elements[i].coords[elements[i].coords.length - 1].components[1] + offset;
                        else
                            elements[i].coords[elements[i].coords.length - 1].components[1] =
                                    elements[i].coords[elements[i].coords.length - 1].components[1] - offset;
                        break;
                }
            }
        }
    }

    /**
     * Predicate, returns true if the passed edge starts/ends with a diagonal line,
     * which means, that both source or both target points of the line
     * have different x and y values.
     * @param edgeC the edge
     */
    private boolean hasDiagonalEnd(LayoutableEdge edgeC) {
        // Needs at least two coordinates. A segment counts as diagonal only if its ends differ in
        // both X and Y.
        Coordinate p2 = edgeC.getCoordinateAt(0);
        Coordinate p1 = edgeC.getCoordinateAt(1);
        if (p2.getX() != p1.getX() && p2.getY() != p1.getY()) return true;
        // assume 2 arrays, otherwise: here subsceipt out of bounds will occur
        int count = edgeC.getCoordinateCount();
        p2 = edgeC.getCoordinateAt(count - 2);
        p1 = edgeC.getCoordinateAt(count - 1);
        if (p2.getX() != p1.getX() && p2.getY() != p1.getY()) return true;
        return false;
    }

    /**
     * Adapts the passed coordinate array with regards to the current tolerance value.
     * @param le the edge to layout
     * @param parallel true, if there are parallel lines (i.e. endpoints on perpendicular sides)
     * @param coords the array to adapt
     * @param curr2 the current edge geometry
     */
    private Coordinate[] adaptStoredCoordinates(LayoutableEdge le, boolean parallel,
                                                Coordinate[] coords, Coordinate[] curr2) {

        // tolerance is never -1 here, because getStoredCoordinates returns no stored path in that
        // case. A value of 0 keeps the stored path however the endpoints moved. A positive value
        // limits how differently the two endpoints may have moved.
        int tol = tolerance;

        boolean sourceMoved = !curr2[0].equals(coords[0]);
        boolean targetMoved = !curr2[curr2.length - 1].equals(coords[coords.length - 1]);
        // With both endpoints unchanged, the stored path is returned as a fresh copy, so later
        // steps can move its points without touching the cached array.
        if (!targetMoved && !sourceMoved) {
            Coordinate[] demandedCoords = new Coordinate[coords.length];
            for (int k = 0; k < demandedCoords.length; ++k) {
                demandedCoords[k] = new Coordinate(coords[k]);
            }
            return demandedCoords;
        }

        // Deltas are the stored position minus the current one. A source stored at (50,20) and now
        // at (40,20) gives deltaSX = 10 and deltaSY = 0. An endpoint that did not move keeps a
        // delta of 0.
        int deltaSX = 0, deltaSY = 0, deltaEX = 0, deltaEY = 0;

        if (sourceMoved) {
            deltaSX = coords[0].getX() - curr2[0].getX();
            deltaSY = coords[0].getY() - curr2[0].getY();
        }
        if (targetMoved) {
            deltaEX = coords[coords.length - 1].getX() - curr2[curr2.length - 1].getX();
            deltaEY = coords[coords.length - 1].getY() - curr2[curr2.length - 1].getY();
        }

        // The path is rebuilt when the two endpoints moved by amounts that differ by more than the
        // tolerance on either axis, or when the stored path has only its two endpoints. Example:
        // with tol 5, deltaSX 10 and deltaEX 4 give |10 - 4| = 6 > 5, so the path is rebuilt; with
        // deltaEX 7 the stored path is kept.
        if (tol != 0 && ((Math.abs(deltaSX - deltaEX) > tol) ||
                (Math.abs(deltaSY - deltaEY) > tol) || (coords.length == 2))) {
            SimpleEdgeLayouter edgeArranger = new SimpleEdgeLayouter();
            edgeArranger.minDistanceToMarker = 0;
            return edgeArranger.getArrangedCoords(le, curr2, Math.max(le.getMarkerBeginSize(), minNodeDistance),
                    Math.max(le.getMarkerEndSize(), minNodeDistance), parallel ? 2 : 1);
        } else {
            Coordinate[] demandedCoords = new Coordinate[coords.length];
            for (int k = 0; k < demandedCoords.length; ++k) {
                demandedCoords[k] = new Coordinate(coords[k]);
            }
            // Inner points follow only when both endpoints moved, and then by the smaller delta
            // per axis. Example: deltaS (10,4) and deltaE (6,8) subtract (6,4) from every inner
            // point.
            if (sourceMoved && targetMoved && demandedCoords.length > 2) {
                deltaSX = Math.min(deltaSX, deltaEX);
                deltaSY = Math.min(deltaSY, deltaEY);
                for (int k = 1; k < demandedCoords.length - 1; ++k) {
                    demandedCoords[k].components[0] -= deltaSX;
                    demandedCoords[k].components[1] -= deltaSY;
                }
            }
            // For parallel edges, the second and second-to-last points are realigned to the
            // current endpoints so the end segments keep their stored orientation. A vertical
            // first segment gets the source's current X, a horizontal one its current Y.
            if (parallel) {
                if (sourceMoved) {
                    if (coords[0].getX() == coords[1].getX())
                        demandedCoords[1].setX(curr2[0].getX());
                    else demandedCoords[1].setY(curr2[0].getY());
                }
                if (targetMoved) {
                    if (coords[demandedCoords.length - 1].getX() ==
                            coords[coords.length - 2].getX())
                        demandedCoords[demandedCoords.length - 2].setX(curr2[curr2.length - 1].getX());
                    else demandedCoords[demandedCoords.length - 2].setY(curr2[curr2.length - 1].getY());
                }
            }
            // The endpoints are the current edge's own Coordinate objects, placed here without
            // copying.
            demandedCoords[0] = curr2[0];
            demandedCoords[demandedCoords.length - 1] = curr2[curr2.length - 1];
            // Removes redundant bends next to the ends. While at least three points remain, point
            // 1 is dropped if points 0..2 share an X or a Y; otherwise the second-to-last point is
            // dropped if the last three share an X or a Y. The loop stops at the first end that
            // has a real bend. Example: (0,0),(0,5),(0,9),(4,9) becomes (0,0),(0,9),(4,9).
            while (demandedCoords.length >= 3) {
                if ((demandedCoords[1].getX() == demandedCoords[0].getX() && demandedCoords[1].getX() ==
                        demandedCoords[2].getX()) || (demandedCoords[1].getY() == demandedCoords[0].getY() &&
                        demandedCoords[1].getY() == demandedCoords[2].getY())) {
                    Coordinate[] newArray = new Coordinate[demandedCoords.length - 1];
                    newArray[0] = demandedCoords[0];
                    System.arraycopy(demandedCoords, 2, newArray, 1, demandedCoords.length - 2);
                    demandedCoords = newArray;
                } else if ((demandedCoords[demandedCoords.length - 1].getX() == demandedCoords[demandedCoords.length - 2].getX() &&
                        demandedCoords[demandedCoords.length - 1].getX() == demandedCoords[demandedCoords.length - 3].getX())
                        || (demandedCoords[demandedCoords.length - 1].getY() == demandedCoords[demandedCoords.length - 2].getY() &&
                        demandedCoords[demandedCoords.length - 1].getY() == demandedCoords[demandedCoords.length - 3].getY())) {
                    Coordinate[] newArray = new Coordinate[demandedCoords.length - 1];
                    newArray[newArray.length - 1] = demandedCoords[demandedCoords.length - 1];
                    System.arraycopy(demandedCoords, 0, newArray, 0, demandedCoords.length - 2);
                    demandedCoords = newArray;
                } else break;
            }
            return demandedCoords;
        }
    }

    /**
     * Transforms from directions to array index.
     * @param direction the direction to transform in array index
     * @return the array index which corresponds to the passed direction
     */
    private int directionIndex(int direction) {
        // Directions 1..4 map to columns 0..3. 0 and any other value fall back to column 0,
        // sharing the margin of direction 1.
        int index = 0;
        switch (direction) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * Clamps passed array of elements to boundary.
     * @param elements the elements to be clamped
     * @param boundary the boundary to which the elements must be clamped to
     */
    private void clampToBoundary(EdgeElement[] elements, Boundary boundary) {
        // A null boundary leaves all paths unchanged.
        if (boundary != null) {
            for (int i = 0; i < elements.length; ++i) {
                for (int j = 0; j < elements[i].coords.length - 1; ++j) {
                    //	if both endpoints are inside the boundary, then clamp it.
                    LayoutableNode source = elements[i].ledge.getSourceNode();
                    Coordinate outerSourceCoord = source.getPortCoordinate(elements[i].ledge.getSourcePortId());
                    LayoutableNode target = elements[i].ledge.getTargetNode();
                    Coordinate outerTargetCoord = target.getPortCoordinate(elements[i].ledge.getTargetPortId());
                    // Only edges whose two outer ports both lie inside the boundary are clamped;
                    // edges reaching outside it are left as they are.
                    if (boundary.contains(outerSourceCoord.getX(), outerSourceCoord.getY()) &&
                            boundary.contains(outerTargetCoord.getX(), outerTargetCoord.getY())) {
                        // A horizontal segment is moved as a whole vertically into [top, bottom],
                        // and any other segment horizontally into [left, right], so it stays
                        // axis-parallel. Example: a horizontal segment at Y -5 with top 0 moves to
                        // Y 0 at both ends. Segments are handled in order, so clamping segment j
                        // also moves the start of segment j + 1.
                        if (elements[i].coords[j].getY() == elements[i].coords[j + 1].getY()) {
                            if (elements[i].coords[j].getY() < boundary.top) {
                                elements[i].coords[j].setY(boundary.top);
                                elements[i].coords[j + 1].setY(boundary.top);
                            }
                            if (elements[i].coords[j].getY() > boundary.bottom) {
                                elements[i].coords[j].setY(boundary.bottom);
                                elements[i].coords[j + 1].setY(boundary.bottom);
                            }
                        } else {
                            if (elements[i].coords[j].getX() < boundary.left) {
                                elements[i].coords[j].setX(boundary.left);
                                elements[i].coords[j + 1].setX(boundary.left);
                            }
                            if (elements[i].coords[j].getX() > boundary.right) {
                                elements[i].coords[j].setX(boundary.right);
                                elements[i].coords[j + 1].setX(boundary.right);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Defines and stores all informations about a single edge item.
     */
    class StoredEdgeInfo {

        long id;
        Coordinate[] coords;
        LayoutableNode source;
        LayoutableNode target;
        int type;

        StoredEdgeInfo(LayoutableEdge le) {
            id = le.getUniqueID();
            coords = le.getCoordinates();
            source = le.getSourceNode();
            target = le.getTargetNode();
            type = le.getType();
        }

        public boolean isValidEdge(LayoutableEdge le) {
            // Nodes are compared by identity; the coordinates are not compared at all.
            if (id != le.getUniqueID()) {
                return false;
            }
            if (source != le.getSourceNode()) {
                return false;
            }
            if (target != le.getTargetNode()) {
                return false;
            }
            if (type != le.getType()) {
                return false;
            }
            return true;
        }

        public boolean equals(Object ob) {
            if (ob instanceof StoredEdgeInfo) {
                StoredEdgeInfo p = (StoredEdgeInfo) ob;
                // Unlike isValidEdge, this also compares the coordinates element by element.
                return (
                        p.id == id &&
                                Comparison.safeEquals(p.source, source) &&
                                Comparison.safeEquals(p.target, target) &&
                                (p.type == type) &&
                                (Arrays.equals(p.coords, coords))
                );
            }
            return false;
        }

        public int hashCode() {
            // Uses only fields that equals also compares, so equal objects hash alike. The modulo
            // keeps large ids in int range: id 2147483652 contributes 5.
            return (int) (id % Integer.MAX_VALUE) + 16 * type +
                    Comparison.safeHashCode(source) + Comparison.safeHashCode(target);
        }

    } // class StoredEdgeInfo
}
