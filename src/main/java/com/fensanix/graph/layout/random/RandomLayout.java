package com.fensanix.graph.layout.random;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.graph.layout.LayoutProgress;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graphics.Coordinate;

/**
 * Simple grid layout.
 */
public class RandomLayout implements NodeLayout {
    /**
     * Call order is init(), beforeAddNodeHandler(), addNode() per node, the same for edges, then
     * beforeLayoutHandler(), layout() and afterLayoutHandler(). The handlers size each array once
     * and running counters fill it.
     */
    private LayoutableNode[] nodes;
    private LayoutableEdge[] edges;

    private String errorMessage;

    private AttributeSet layoutAttributes;


    /**
     * Holds the start timestamp between beforeLayoutHandler() and afterLayoutHandler(), and the
     * elapsed milliseconds afterwards.
     */
    private long arrangingTime; // stores how long the nodes layout took

    private int addedNodeCount;
    private int addedEdgeCount;

    private LayoutProgress progressBar;

    /**
     * created default layoutAttributes
     */
    public RandomLayout() {
        AttributeFactory factory = AttributeFactory.newInstance();
        layoutAttributes = factory.newAttributeSet();
        AttributeSet area = factory.newAttributeSet();
        try {
            // Both gaps default to 1000; placeNodes() reads them back by these exact names, so the
            // keys here and there must match.
            area.add(factory.newAttribute("Horizontal distance", new Integer(1000)));
            area.add(factory.newAttribute("Vertical distance", new Integer(1000)));
            layoutAttributes.add(factory.newAttribute("Area", area));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A failure only prints the stack trace; placeNodes() still needs an "Area" entry to
            // work.
            return;
        }
    }

    public void updateAttributeSet( AttributeSet newAttributeSet ) {
    }

    /**
     * init must be called before the algorithm is used. init() initialcate the internal variables of the algorithm.
     */
    public void init() {
        // errorMessage is null until this runs, so error() and layout() require init() first.
        addedNodeCount = 0;
        addedEdgeCount = 0;
        errorMessage = "";
    }

    /**
     * Returns the name, that identifies the layout algorithm.
     * This name is also used as text that represents the algorithm.
     * @return The name.
     */
    public String getName() {
        return "Random";
    }

    /**
     * Returns the graph direction for which this layout works.
     * @return The graph direction.
     */
    public int getDirection() {
        return 0;
    }

    /**
     * @return true, the graph is suitable for this layout
     */
    public boolean isGraphSuitable() {
        return true;
    }

    /**
     * store array of nodes (which will be layouted)
     */
    public void beforeAddNodeHandler(int nodeCount) {
        nodes = new LayoutableNode[nodeCount];
    }

    /**
     * @param node
     * @return true if addition was successful
     */
    public boolean addNode(LayoutableNode node) {
        // More calls than the count given to beforeAddNodeHandler() overrun the array; init() must
        // reset the counter before a new batch.
        nodes[addedNodeCount++] = node;
        return true;
    }

    /**
     * store array of edges (which will be layouted)
     */
    public void beforeAddEdgeHandler(int edgeCount) {
        edges = new LayoutableEdge[edgeCount];
    }

    /**
     * @param edge
     * @return true if addition was successful
     */
    public boolean addEdge(LayoutableEdge edge) {
        // Same bound as addNode(): at most edgeCount calls per batch.
        edges[addedEdgeCount++] = edge;
        return true;
    }

    /**
     * Tries to use the passed attributes. If the attribute set
     * is null, an error message returned by <code>error()</code>
     * is set and the current attributes are kept.
     * @param layoutAttributes The attribute set.
     */
    public void useAttribute(AttributeSet layoutAttributes) {
        if (layoutAttributes == null) {
            this.errorMessage = "useAttribute cannot be null";
            return;
        }
        // A null set is rejected and the previous attributes stay; the error then makes every
        // later layout() return false until init() clears it.
        this.layoutAttributes = layoutAttributes;
    }

    /**
     * beforeLayout will be called before any layout handling will happen.
     * Records the start time and resets the progress.
     */
    public void beforeLayoutHandler() {
        arrangingTime = System.currentTimeMillis();
        if (progressBar != null)
            progressBar.setPercentage(0.0);
    }

    /**
     * Layouts the graph starting at the given location.
     * @param x The x position where placing starts.
     * @param y The y position where placing starts.
     * @param reassignPorts if true ports of all edges will be possibly reassigned.
     * @return true if the layout was successful.
     */
    public boolean layout( int x, int y, boolean reassignPorts ) {
        // With an error set, nothing is placed or routed.
        if (error()) {
            return false;
        }

        placeNodes(x, y);
        routeEdges(reassignPorts);

        return true;
    }

    /**
     * afterLayout will be called after the layout. Computes the arranging time
     * and completes the progress.
     */
    public void afterLayoutHandler() {
        // Turns the start timestamp into a duration, so this must follow beforeLayoutHandler()
        // exactly once.
        arrangingTime = System.currentTimeMillis() - arrangingTime;

        if (progressBar != null)
            progressBar.setPercentage(100.0);
    }

    /**
     * @return the attribute, which the layout offers as a template
     */
    public AttributeSet getLayoutAttributesTemplate() {
        return layoutAttributes;
    }

    /**
     * @return the attribute, which the node offers as a template
     */
    public AttributeSet getNodeAttributesTemplate() {
        return null;
    }

    /**
     * @return the attribute, which the edge offers as a template
     */
    public AttributeSet getEdgeAttributesTemplate() {
        return null;
    }

    /**
     * @return true if an error occured while calling one of the methods.
     */
    public boolean error() {
        if (errorMessage.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * returns an AttributeSet with a report which include the number of added nodes
     * and the layout Time
     * @return the layout report
     */
    public AttributeSet getReport() {
        AttributeFactory factory = AttributeFactory.newInstance();
        AttributeSet layoutReport = factory.newAttributeSet();

        try {
            layoutReport.add(factory.newAttribute("Number of arranged nodes", new Integer(addedNodeCount)));
            // The duration is narrowed to int; a failing add is reported through errorMessage
            // instead of being thrown.
            layoutReport.add(factory.newAttribute("Arranging time / ms", new Integer((int) arrangingTime)));
        }
        catch (ConstraintViolationException excp) { errorMessage = excp.getMessage(); }
        catch (AttributeException excp) { errorMessage = excp.getMessage(); }

        return layoutReport;
    }

    public long getEstimatedArrangingTime() {
        // About 0.006 per node, truncated: 1000 nodes give 6, and fewer than 167 nodes give 0.
        return (long) (0.006 * addedNodeCount);
    }

    public void setProgressBar(LayoutProgress progressBar) {
        this.progressBar = progressBar;
    }

    public int getPreferEdgeType(AttributeSet layoutAttributes) {
        return 2;
    }

    // PRIVATE ////////////////////////////////////////////////////////////////////////////////////////

    private void placeNodes( int x0, int y0 ) {
        // get layout properties
        Attribute areaAttr = layoutAttributes.get("Area");
        AttributeSet area = (AttributeSet) areaAttr.getValue();
        // Both gaps are read through toString(), so each value must print as a plain integer or
        // parseInt throws NumberFormatException.
        int horizontalDistance = Integer.parseInt(area.get("Horizontal distance").getValue().toString());
        int verticalDistance = Integer.parseInt(area.get("Vertical distance").getValue().toString());

        // start placing the nodes
        int x = x0;
        int y = y0;
        int yoffset = 0; // additional y offset depending on the highest current node

        // Nodes fill a square grid row by row: 10 nodes give 4 per row, placed as rows of 4, 4 and
        // 2. With no nodes the loops do not run.
        int nodesPerRow = (int) Math.ceil(Math.sqrt(nodes.length));
        Coordinate location = new Coordinate();

        for (int row = 0; row < nodesPerRow; ++row) {
            for (int col = 0; col < nodesPerRow; ++col) {
                int i = row * nodesPerRow + col;
                // The last row may be short, so stop once every node is placed.
                if (i == nodes.length)
                    return;

                location.setX(x);
                location.setY(y);
                nodes[i].setLocation(location);

                // The next node starts right of this one plus the gap; the row height is the
                // tallest node so far.
                x += nodes[i].getSize().extensions[0] + horizontalDistance;
                yoffset = Math.max(yoffset, nodes[i].getSize().extensions[1]);
            }
            x = x0;
            // The next row starts below the tallest node of this row plus the vertical gap.
            y += yoffset + verticalDistance;
            yoffset = 0;
        }
    }

    private void routeEdges( boolean reassignPorts ) {
        for (int i = 0; i < edges.length; ++i) {
            if (reassignPorts)
                edges[i].reassignToNextPort();

            // Each edge becomes three points: the first, a bend halfway across at the start's
            // height, and the last. From (0,0) to (100,50) the bend is at (50,0). Inner points are
            // dropped.
            Coordinate[] points = new Coordinate[3];
            points[0] = edges[i].getCoordinateAt(0);
            points[2] = edges[i].getCoordinateAt(edges[i].getCoordinateCount() - 1);
            points[1] = new Coordinate(points[0].getX() + ((points[2].getX() - points[0].getX()) / 2), points[0].getY());

            edges[i].setCoordinates(points);
        }
    }
}
