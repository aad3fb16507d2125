package com.fensanix.graph.layout.swimlane;

import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.graph.layout.LayoutProgress;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;

/**
 * Swimlane layout that offers the attribute templates; the layout itself
 * does not move any node.
 */
public class SwimlaneLayout implements NodeLayout {
    /**
     * Only a non-null set passed to useAttribute() clears the error it set itself; any other error
     * makes layout() return false for the rest of this instance's life.
     */
    private String errorMessage = "";
    private AttributeSet layoutAttributes;
    private AttributeSet nodeAttributes;
    private AttributeSet edgeAttributes;
    private AttributeSet attributeSet;
    private int direction;

    private long arrangingTime; // time for arrangement


    /**
     * created default layoutAttributes
     */
    public SwimlaneLayout() {
        // These stay null if parsing fails, and the attributes are then built with a null
        // constraint.
        Constraint nonNegativeInteger = null;
        Constraint zeroHundred = null;
        Constraint arrangements = null;

        // creating of some useable constraints
        try {
            ConstraintParser parser = new ConstraintParser();
            nonNegativeInteger = parser.parse("value >=0");
            // Despite its name, this accepts 0 to 200; the edge rounding default of 150 depends on
            // the upper bound.
            zeroHundred = parser.parse("value >=0 && value <= 200");
            arrangements = parser.parse("value in ('" +
                    SwimlaneConstants.ARRANGEMENT_SEQUENTIAL + "' | '" +
                    SwimlaneConstants.ARRANGEMENT_SEQUENTIAL_DISTRIBUTED + "' | '" +
                    SwimlaneConstants.ARRANGEMENT_PARALLEL + "')");

        }
        catch (ConstraintParserException exec) {
            // A parse failure is recorded, but construction goes on.
            errorMessage = "creating of constrains failed: " + exec.getMessage();
        }

        // Fixed here; getDirection() returns it unchanged.
        this.direction = 2;
        AttributeFactory attributeFactory = AttributeFactory.newInstance();

        try {
            this.layoutAttributes = attributeFactory.newAttributeSet();
            AttributeSet graphAttr = attributeFactory.newAttributeSet();
            layoutAttributes.add(attributeFactory.newAttribute(SwimlaneConstants.DESCRIPTION_GRAPH_CATEGORY, graphAttr));

            // graph category
            graphAttr.add(attributeFactory.newAttribute(SwimlaneConstants.MIN_NODE_DISTANCE_DESC,
                            new Integer(SwimlaneConstants.MIN_NODE_DISTANCE_DEF),
                            nonNegativeInteger));

            graphAttr.add(attributeFactory.newAttribute(SwimlaneConstants.MIN_LAYER_DISTANCE_DESC,
                            new Integer(SwimlaneConstants.MIN_LAYER_DISTANCE_DEF),
                            nonNegativeInteger));

            graphAttr.add(attributeFactory.newAttribute(SwimlaneConstants.ARRANGEMENT_DESC,
                            SwimlaneConstants.ARRANGEMENT_SEQUENTIAL,
                            arrangements));


            // edge category
            AttributeSet edgeAttr = attributeFactory.newAttributeSet();
            layoutAttributes.add(attributeFactory.newAttribute(SwimlaneConstants.EDGE_CATEGORY_DESC, edgeAttr));
            edgeAttr.add(attributeFactory.newAttribute(SwimlaneConstants.EDGE_ROUNDING_DESC,
                            new Integer(SwimlaneConstants.EDGE_ROUNDING_DEF),
                            zeroHundred));
            edgeAttr.add(attributeFactory.newAttribute(SwimlaneConstants.EDGE_SEGMENT_DISTANCE_DESC,
                            new Integer(SwimlaneConstants.EDGE_SEGMENT_DISTANCE_DEF),
                            nonNegativeInteger));

            // Node Attribute
            nodeAttributes = attributeFactory.newAttributeSet();
            nodeAttributes.add(attributeFactory.newAttribute(SwimlaneConstants.NODE_LANE_ID_DESC,
                            new Integer(SwimlaneConstants.NODE_LANE_ID_DEF),
                            nonNegativeInteger));

            nodeAttributes.add(attributeFactory.newAttribute(SwimlaneConstants.NODE_PINNED_DESC,
                            Boolean.FALSE));

             nodeAttributes.add(attributeFactory.newAttribute(SwimlaneConstants.EXPANSION_FACTOR_DESC,
                            new Integer(SwimlaneConstants.EXPANSION_FACTOR_DEF),
                            nonNegativeInteger));

            // Swimlane category
            AttributeSet laneAttr = attributeFactory.newAttributeSet();
            // The lane category is added as an empty set.
            layoutAttributes.add(attributeFactory.newAttribute(SwimlaneConstants.LANE_CATEGORY_DESC, laneAttr));

            AttributeSet methodAttributes = attributeFactory.newAttributeSet();
            methodAttributes.add(attributeFactory.newAttribute("Random", Boolean.TRUE));
        } catch (ConstraintViolationException excp) {
            errorMessage = "creating of attributes failed: " + excp.getMessage();
        } catch (AttributeException excp) {
            // A failure here overwrites any earlier constraint error message.
            errorMessage = "creating of attributes failed: " + excp.getMessage();
        }
    }

    public void updateAttributeSet( AttributeSet newAttributeSet ) {
    }

    /**
     * init must be called before the algorithm is used.
     */
    public void init() {
    }

    /**
     * Returns the name, that identifies the layout algorithm.
     * This name is also used as text that represents the algorithm.
     * @return The name.
     */
    public String getName() {
        return SwimlaneConstants.LAYOUT_NAME;
    }

    /**
     * Returns the graph direction for which this layout works.
     * @return The graph direction.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * @return true, the graph is suitable for this layout
     */
    public boolean isGraphSuitable() {
        return true;
    }

    /**
     * records the start time of the arrangement
     */
    public void beforeAddNodeHandler(int nodeCount) {
        // The timer starts when nodes are announced, not in beforeLayoutHandler(), so the time
        // includes adding nodes and edges.
        arrangingTime = System.currentTimeMillis();
    }

    /**
     * @param node the node
     * @return true if addition was successful
     */
    public boolean addNode(LayoutableNode node) {
        // Nodes and edges are accepted and not stored.
        return true;
    }

    public void beforeAddEdgeHandler(int edgeCount) {
    }

    /**
     * @param edge
     * @return true if addition was successful
     */
    public boolean addEdge(LayoutableEdge edge) {
        return true;
    }

    /**
     * Uses the passed attributes. If the attribute set is null,
     * an error message returned by <code>error()</code> is set.
     *
     * @param attributeSet The attribute set.
     */
    public void useAttribute(AttributeSet attributeSet) {
        if (attributeSet == null) {
            // A null set still replaces the stored one, and the error blocks layout() until a non-null set is passed.
            this.errorMessage = "The parameter 'useAttribute' in the methode useAttribute cannot be null";
        } else if (this.errorMessage.equals("The parameter 'useAttribute' in the methode useAttribute cannot be null")) {
            this.errorMessage = "";
        }
        this.attributeSet = attributeSet;
    }

    public void beforeLayoutHandler() {
    }

    /**
     * @param x                The x position of the graph.
     * @param y                The y position of the graph.
     * @param reassignPorts if true ports of all edges will be possibly reassigned.
     * @return true if there was no error.
     */
    public boolean layout(int x, int y, boolean reassignPorts) {
        // Moves nothing; the result only reflects the error state.
        if (!error()) {
            return true;
        }
        return false;
    }

    /**
     * Computes the arranging time.
     */
    public void afterLayoutHandler() {
        arrangingTime = System.currentTimeMillis() - arrangingTime;
    }

    /**
     * @return the attribute, which the component offers as a template
     */
    public AttributeSet getLayoutAttributesTemplate() {
        return layoutAttributes;
    }

    /**
     * @return the attribute, which the component offers as a template
     */
    public AttributeSet getNodeAttributesTemplate() {
        return nodeAttributes;
    }

    /**
     * @return the attribute, which the component offers as a template
     */
    public AttributeSet getEdgeAttributesTemplate() {
        // edgeAttributes is never assigned, so this returns null; the edge options are part of the
        // layout set instead.
        return edgeAttributes;
    }

    /**
     * @return true if an error occured while calling one of the methods.
     */
    public boolean error() {
        if (errorMessage.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public long getEstimatedArrangingTime() {
        // Always 0.
        return 0;
    }

    /**
     * The report is always empty; arrangingTime is not included.
     */
    public AttributeSet getReport() {
        AttributeFactory af = AttributeFactory.newInstance();
        AttributeSet layoutReport = af.newAttributeSet();
        return layoutReport;
    }

    public void setProgressBar(LayoutProgress progressBar) {
    }

    public int getPreferEdgeType(AttributeSet layoutAttributes) {
        return 2;
    }
}
