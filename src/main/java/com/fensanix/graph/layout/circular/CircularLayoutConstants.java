package com.fensanix.graph.layout.circular;

import com.fensanix.generic.util.metric.MetricExpression;

/**
 * Attribute names and default values of the circular layout
 */
public class CircularLayoutConstants {
  /**
   * This is the name returned by getName.
   */
  public static final String LAYOUT_NAME = "Circular"; 
  //graph category. here are all circular graph specific constants
  //graph -> base structure attributes
  public static final String GRAPH_CATEGORY_DESC ="GRAPH";  
  /**
   * The descriptive strings also serve as the attribute keys for lookups in the layout.
   */
  public static final String RADIUS_DESC = "Minimum Radius";
  /**
   * This is used both as the attribute default and as the fallback when the attribute is read.
   */
  public static final MetricExpression GRAPH_RADIUS_DEF = new MetricExpression(11.25,1);  
  //node ->space between nodes attributes 
  public static final String NODE_DISTANCE_DESC = "Minimum Node Distance";  
  public static final MetricExpression NODE_DISTANCE_DEF = new MetricExpression(11.25,1);
  //rotation ->rotate the arrangement attributes 
  public static final String ROTATION_DEGREE_DESC = "Rotation";  
  public static final int ROTATION_DEGREE_DEF = 0;
  //deviation -> maximum slope of branches from center vertices attributes
  public static final String DEVIATION_ANGLE_DESC = "Maximum Deviation Angle";  
  /**
   * This value also derives the allowed range, 60/6 = 10 up to max(90, 60) = 90.
   */
  public static final int DEVIATION_ANGLE_DEF = 60;
  //wage -> space between root part and its branches attributes
  public static final String WAGE_ANGLE_DESC = "Minimum Wedge Angle";  
  /**
   * This must stay within the wedge constraint range of 0 to 270.
   */
  public static final int WAGE_ANGLE_DEF = 45;
  //distribution -> equally vs. subtree weighted attributes
  public static final String DISTRIBUTION_STRATEGY_DESC = "Distribution";  
  public static final String DISTRIBUTION_SYMMETRICAL = "Symmetrical";
  /**
   * This is the default distribution. Any value other than this string is treated as symmetrical.
   */
  public static final String DISTRIBUTION_WEIGHTED = "Weighted";  
  //group biconnected subgraphs
  public static final String GROUP_BICONNECTED_DESC = "Group biconnected subgraphs";  
  public static final boolean GROUP_BICONNECTED_DEF = true;  
  /**
   * This class is not meant to be instantiated.
   */
  private CircularLayoutConstants(){}
}
