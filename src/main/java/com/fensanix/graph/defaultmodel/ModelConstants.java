package com.fensanix.graph.defaultmodel;

/**
 * Defines constants used in the context of the default graph model
 * implementation.
 * 
 */
public class ModelConstants {

    //
    // Generic attributes
    //
    /** Generic attribute elements. */
    public static final String ATTRIBUTES = "Attributes"; //$NON-NLS-1$

    //
    // Data container attributes
    //
    /** Inbound edges of a data container*/
    public static final String INBOUND = "Inbound"; //$NON-NLS-1$
    /** Outbound edges of a data container*/
    public static final String OUTBOUND = "Outbound"; //$NON-NLS-1$

    /** Information wrapper around a vertex, subgraph or edge*/
    public static final String INFO = "Info"; //$NON-NLS-1$

    /** Attributetype */
    public static final String TYPE = "Type"; //$NON-NLS-1$

    /** Weight attribute*/
    public static final String WEIGHT = "Weight"; //$NON-NLS-1$

    /** Count of nodes */
    public static final String NODECOUNT = "Nodecount"; //$NON-NLS-1$
    /** Count of edges */
    public static final String EDGECOUNT = "Edgecount"; //$NON-NLS-1$

    //
    // Layout and view attributes
    //

    /** Layout context save attribute */
    public static final String LAYOUTCONTEXT = "LayoutContext"; //$NON-NLS-1$
    /**
     * Edge counterpart of LAYOUTCONTEXT.
     */
    public static final String EDGELAYOUTCONTEXT = "EdgeLayoutContext";
    
    /** View context coords */
    public static final String LAYOUTATTRIBUTES = "LayoutAttributes"; //$NON-NLS-1$
    /**
     * Horizontal and vertical coordinate names inside LAYOUTATTRIBUTES.
     */
    public static final String COORDHORIZONTAL = "CoordHorizontal"; //$NON-NLS-1$
    public static final String COORDVERTICAL = "CoordVertical"; //$NON-NLS-1$

    /** Relative coordinates */
    public static final String REFERENCECOORDINATES = "ReferenceCoordinates"; //$NON-NLS-1$

    /** Flag wether a border of a subgraph shall be folded around its child elements or not */
    public static final String WRAP = "Wrap"; //$NON-NLS-1$

    /** Viewport settings */
    public static final String VIEWPORTVALUES = "ViewportValues"; //$NON-NLS-1$
    /**
     * Kept apart from VIEWPORTVALUES. The two strings are different names and are not
     * interchangeable.
     */
    public static final String VIEWVALUES = "ViewValues"; //$NON-NLS-1$

    /** Subgraph element */
    public static final String SUBGRAPH = "Subgraph"; //$NON-NLS-1$
    /** Elements of a subgraph */
    public static final String SUBGRAPHELEMENTS = "SubgraphElements"; //$NON-NLS-1$

    /** Fold state */
    public static final String FOLDSTATE = "Foldstate"; //$NON-NLS-1$

    /** Object ID*/
    public static final String ID = "Id"; //$NON-NLS-1$

    /** Link source and target*/
    public static final String SOURCE = "Source"; //$NON-NLS-1$
    /**
     * Model-level endpoints of a link. SOURCEPORT and TARGETPORT name the ports on those
     * endpoints.
     */
    public static final String TARGET = "Target"; //$NON-NLS-1$
    public static final String SOURCEPORT = "SourcePort"; //$NON-NLS-1$
    public static final String TARGETPORT = "TargetPort"; //$NON-NLS-1$

    /** Graph and subgraph elements */
    public static final String GRAPH = "Graph"; //$NON-NLS-1$
    
    /** topmost tag for the serialized visualgraph */
    public static final String VISUALGRAPH = "VisualGraph";

    /**
     * Singular names are for a single element and plural names for the element that groups them,
     * as in LINK and LINKS.
     */
    public static final String LINK = "Link"; //$NON-NLS-1$
    public static final String LINKS = "Links"; //$NON-NLS-1$
    public static final String NODE = "Node"; //$NON-NLS-1$
    public static final String NODES = "Nodes"; //$NON-NLS-1$
    public static final String EDGE = "Edge"; //$NON-NLS-1$
    public static final String EDGES = "Edges"; //$NON-NLS-1$
    /**
     * Name for edges whose endpoints were not all part of the same selection.
     */
    public static final String ISOLATEDEDGES = "IsolatedEdges"; //$NON-NLS-1$

    public static final String DRAWORDER = "DrawOrder"; //$NON-NLS-1$
    /**
     * DRAWORDER holds a single order value, and DRAWORDERLIST holds the ordered sequence of
     * objects.
     */
    public static final String DRAWORDERLIST = "DrawOrderList"; //$NON-NLS-1$

    public static final String FORMATPOOL = "FormatPool"; //$NON-NLS-1$

    public static final String PORTS = "Ports"; //$NON-NLS-1$
    public static final String PORT = "Port"; //$NON-NLS-1$

    public static final String RULES = "Rules"; //$NON-NLS-1$
    public static final String PORTDENOTATION = "PortDenotation"; //$NON-NLS-1$
    /**
     * The names from PORTDENOTATION through OUTPUTCARDINALITY mirror the arguments of the
     * factory's newPortDenotation overloads.
     */
    public static final String BOUNDEDINTERVAL = "BoundedInterval"; //$NON-NLS-1$
    public static final String PORTDENOTATIONNAME = "PortDenotationName"; //$NON-NLS-1$
    public static final String HIERARCHICAL = "Hierarchical"; //$NON-NLS-1$
    public static final String INPUT = "Input"; //$NON-NLS-1$
    public static final String OUTPUT = "Output"; //$NON-NLS-1$
    public static final String INPUTCARDINALITY = "InputCardinality"; //$NON-NLS-1$
    public static final String OUTPUTCARDINALITY = "OutputCardinality"; //$NON-NLS-1$

    //
    // Paste controller attributes
    //
    /** paste direction for repeated pasteing */
    public static final String PASTEDIRECTION = "Direction"; //$NON-NLS-1$

    //
    // Undo
    //
    /** Marks undoredo stuff*/
    public static final String UNDOREDO = "Undoredo"; //$NON-NLS-1$

    //
    // Layout controllers
    //
    /** Layout controller context */
    public static final String LAYOUTCONTROLLER_CONTEXT = "LayoutControllerContext"; //$NON-NLS-1$
    /**
     * Edge counterpart of LAYOUTCONTROLLER_CONTEXT.
     */
    public static final String LAYOUTCONTROLLER_EDGECONTEXT = "LayoutControllerEdgeContext"; //$NON-NLS-1$
    public static final String AUTOMATIC_LAYOUT = "AutomaticLayout"; //$NON-NLS-1$
    public static final String LAYOUT_CONFIGURATION = "LayoutConfiguration"; //$NON-NLS-1$
    
    //Default Settings
    public static final String DEFAULTVISUALEDGESTYLE = "DefaultVisualEdgeStyle"; //$NON-NLS-1$
    public static final String DEFAULTVISUALEDGEGEOMETRY = "DefaultVisualEdgeGeometry"; //$NON-NLS-1$
    public static final String DEFAULTVISUALEDGERULE = "DefaultVisualEdgeRule"; //$NON-NLS-1$
    /**
     * Lower case unlike the other values, because this is a default label text and not an element
     * name.
     */
    public static final String DEFAULTEDGELABEL = "link"; //$NON-NLS-1$
    /**
     * The only non-string constant. It is the weight an edge gets when none is given.
     */
    public static final int DEFAULTEDGEWEIGHT = 1;
    
    /**
     * Private constructor: this class holds only constants and static helpers.
     */
    private ModelConstants() {
    }

    /**
     * Returns a String representation of a direction for paste operations.
     * @param direction 0 = none, 1 = left to right, 2 = top to bottom
     * @return String 
     */
    public final static String getPasteDirection(int direction) {
        // The inverse of getPasteDirection(String). Only codes 0 to 2 are valid, and anything else
        // throws an IllegalArgumentException.
        switch (direction) {
        case 0:
            return "none"; //$NON-NLS-1$
        case 1:
            return "leftToRight"; //$NON-NLS-1$
        case 2:
            return "topToBottom"; //$NON-NLS-1$
        default:
            throw new IllegalArgumentException("Unknown direction : " + direction); //$NON-NLS-1$
        }
    }

    /**
     * Returns the direction code for the given String representation of a paste direction.
     * @param direction direction
     * @return int 
     */
    public final static int getPasteDirection(String direction) {
        // The match ignores case, so "leftToRight" from the int form maps back to 1. A null
        // argument throws a NullPointerException, not an IllegalArgumentException.
        if (direction.equalsIgnoreCase("none")) {
            return 0;
        } else if (direction.equalsIgnoreCase("lefttoright")) {
            return 1;
        } else if (direction.equalsIgnoreCase("toptobottom")) {
            return 2;
        } else {
            throw new IllegalArgumentException("Unknown direction : " + direction); //$NON-NLS-1$
        }
    }

    /**
     * Returns the String representation of the given drawing order.
     * @param order 0 = edges first, 1 = nodes first, 2 = free
     * @return String
     */
    public final static String getDrawingOrder(int order) {
        // The codes are 0 for edges first, 1 for nodes first and 2 for free. Any other value
        // throws.
        switch (order) {
        case 0:
            return "DrawEdgesFirst"; //$NON-NLS-1$
        case 1:
            return "DrawNodesFirst"; //$NON-NLS-1$
        case 2:
            return "DrawFree"; //$NON-NLS-1$
        default:
            throw new IllegalArgumentException("Unknown drawing order : " + order); //$NON-NLS-1$
        }
    }

    /**
     * Returns the drawing order code for the given String representation.
     * @param string
     * @return int 
     */
    public final static int getDrawingOrder(String string) {
        // The names are tested in a different order than their codes, which is harmless because
        // the three names are distinct. Case is ignored, and null throws a NullPointerException.
        if (string.equalsIgnoreCase("DrawNodesFirst")) {
            return 1;
        } else if (string.equalsIgnoreCase("DrawEdgesFirst")) {
            return 0;
        } else if (string.equalsIgnoreCase("DrawFree")) {
            return 2;
        } else {
            throw new IllegalArgumentException("Unknown drawing order : " + string); //$NON-NLS-1$
        }
    }

}
