package com.fensanix.graph.layout.energy;

import com.fensanix.generic.util.metric.MetricExpression;

/**
 * The EnergyLayout uses a force-directed algorithm for optimizing the node layout.
 * The optimial distance between the leading nodes can be entered.
 *
 */
public class EnergyLayoutConstants {
   
        // private constructor for no instantiation
	private EnergyLayoutConstants () {}
	
    /**
     * The name of this layout.
     */
    public static final String LAYOUT_NAME = "Energy";
    
    /**
     * The group name for attributes for the whole graph.
     */
    public static final String GRAPH_CATEGORY_DESC = "GRAPH";
    
    /**
     * The name of the ideal distance between the nodes.
     */
    public static final String IDEAL_DISTANCE_DESC = "Ideal distance";
    
    /**
     * The default value of the ideal distance.
     */
    public static final MetricExpression IDEAL_DISTANCE_DEF = new MetricExpression(20.0, 1);
    
    /**
     * The name of the quality of this layout. It is a trade-off between
     * the estimated arranging time and the difficult algorithm.
     */
    public static final String LAYOUT_QUALITY_DESC = "Quality";

    /**
     * The default quality of this layout.
     */
    public static final double LAYOUT_QUALITY_DEF = 3.0;

    /**
     * The name of the concentration factor attribute.
     */
    public static final String GRAPH_CONCENTRATION_DESC = "Concentration factor";
    
    /**
     * The default value for the concentration factor.
     */
    public static final double GRAPH_CONCENTRATION_DEF = 1.0;

    /**
     * The name for rejection force, which is used in the calculation of forces.
     */
    public static final String REJECTION_FORECE_DESC = "Rejection force";

    /**
     * The default value for rejection force.
     */
    public static final double REJECTION_FORECE_DEF = 4.0;
    
    /**
     * The name for attraction force, which is used in the calculation of forces.
     */
    public static final String ATTRACTION_FORCE_DESC = "Attraction force";

    /**
     * The default value for attraction force.
     */
    public static final double ATTRACTION_FORCE_DEF = 9.0;
    
    /**
     * The name for the max. duration for this layout
     */
    public static final String MAX_DURATION_DESC = "Maximum duration";

    /**
     * Default value for the max. duration in this layout.
     */
    public static final int MAX_DURATION_DEF = 30;
    
    /**
     * The name for using the current node positions for calculation.
     */
    public static final String USE_CURRENT_POSITION_DESC = "Use current position";

    /**
     * Default value for using the current node positions for calculation.
     */
    public static final boolean USE_CURRENT_POSITION_DEF = false;
}
